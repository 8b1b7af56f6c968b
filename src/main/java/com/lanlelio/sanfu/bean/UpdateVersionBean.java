package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class UpdateVersionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String version;
	private int force;
	private int mustLogin;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public void setMustLogin(int mustLogin) {
		this.mustLogin = mustLogin;
	}

}
