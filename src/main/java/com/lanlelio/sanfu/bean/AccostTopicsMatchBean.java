/*
 * Serializable holder of six string fields, each with a plain getter and setter. There is no
 * toString override, so printing an instance shows only the class name and hash.
 */
package com.lanlelio.sanfu.bean;

import java.io.Serializable;

/**
 * 搭讪话题比赛成员类
 */
public class AccostTopicsMatchBean implements Serializable {

	/**
	 * Fixed UID so serialized copies stay readable across compatible changes; altering it breaks
	 * loading of older copies.
	 */
	private static final long serialVersionUID = 132464654864L;

	private String fdId;
	private String fdName;
	private String fdFileUrl;
	/**
	 * Kept as text; this class does not interpret it as a flag.
	 */
	private String fdHasAdUrl;
	private String fdAdUrl;
	private String fdDesc;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdFileUrl() {
		return fdFileUrl;
	}

	public void setFdFileUrl(String fdFileUrl) {
		this.fdFileUrl = fdFileUrl;
	}

	public String getFdHasAdUrl() {
		return fdHasAdUrl;
	}

	public void setFdHasAdUrl(String fdHasAdUrl) {
		this.fdHasAdUrl = fdHasAdUrl;
	}

	public String getFdAdUrl() {
		return fdAdUrl;
	}

	public void setFdAdUrl(String fdAdUrl) {
		this.fdAdUrl = fdAdUrl;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

}
