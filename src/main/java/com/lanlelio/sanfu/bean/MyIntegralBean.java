/*
 * Serializable holder for one entry of a points list: goods name, images, description, creation
 * date, a points value and a price. Each field has a plain getter and setter, with no checks.
 * Unset strings stay null and an unset fdIntegral reads as 0.
 */
package com.lanlelio.sanfu.bean;

import java.io.Serializable;

/**
 * 我的积分页，积分列表成员bean 
 */
public class MyIntegralBean implements Serializable {

	/**
	 * Fixed UID so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private String fdId;
	private String fdThumbnailUrl;
	private String fdImageUrl;
	private String fdGoodsName;
	/**
	 * Points are an int while the price stays a String, so any numeric handling of the price
	 * happens outside this class.
	 */
	private int fdIntegral;
	private String fdPrice;
	private String fdGoodsDesc;
	private String fdCreateDate;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdThumbnailUrl() {
		return fdThumbnailUrl;
	}

	public void setFdThumbnailUrl(String fdThumbnailUrl) {
		this.fdThumbnailUrl = fdThumbnailUrl;
	}

	public String getFdImageUrl() {
		return fdImageUrl;
	}

	public void setFdImageUrl(String fdImageUrl) {
		this.fdImageUrl = fdImageUrl;
	}

	public String getFdGoodsName() {
		return fdGoodsName;
	}

	public void setFdGoodsName(String fdGoodsName) {
		this.fdGoodsName = fdGoodsName;
	}

	public int getFdIntegral() {
		return fdIntegral;
	}

	public void setFdIntegral(int fdIntegral) {
		this.fdIntegral = fdIntegral;
	}

	public String getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
	}

	public String getFdGoodsDesc() {
		return fdGoodsDesc;
	}

	public void setFdGoodsDesc(String fdGoodsDesc) {
		this.fdGoodsDesc = fdGoodsDesc;
	}

	public String getFdCreateDate() {
		return fdCreateDate;
	}

	public void setFdCreateDate(String fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}
	
	/**
	 * Lists all eight fields for logging; unset strings print as "null".
	 */
	@Override
	public String toString() {
		return "MyIntegralBean [fdId=" + fdId + ", fdThumbnailUrl="
				+ fdThumbnailUrl + ", fdImageUrl=" + fdImageUrl + ", fdGoodsName=" + fdGoodsName
				+ ", fdIntegral=" + fdIntegral + ", fdPrice=" + fdPrice
				+ ", fdGoodsDesc=" + fdGoodsDesc + ", fdCreateDate=" + fdCreateDate + "]";
	}

	

}
