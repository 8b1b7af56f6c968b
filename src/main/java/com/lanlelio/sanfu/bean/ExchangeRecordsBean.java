package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ExchangeRecordsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdId;
	private String fdThumbnailUrl;
	private String fdImageUrl;
	private String fdGoodsName;
	private int fdIntegral;
	private String fdOrderNo;
	private String fdGoodsId;
	private String fdAddressId;
	private String fdGoodsNo;
	private String fdExpressName;
	private String fdExpressNo;
	private String fdStatus;
	private String fdConsignee;
	private String fdSex;
	private String fdTel;
	private String fdAddress;

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdThumbnailUrl() {
		return fdThumbnailUrl;
	}

	public void setFdThumbnailUrl(String fdThumbnailUrl) {
		this.fdThumbnailUrl = fdThumbnailUrl;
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

	public String getFdOrderNo() {
		return fdOrderNo;
	}

	public void setFdOrderNo(String fdOrderNo) {
		this.fdOrderNo = fdOrderNo;
	}

	public void setFdGoodsId(String fdGoodsId) {
		this.fdGoodsId = fdGoodsId;
	}

	public void setFdAddressId(String fdAddressId) {
		this.fdAddressId = fdAddressId;
	}

	public void setFdGoodsNo(String fdGoodsNo) {
		this.fdGoodsNo = fdGoodsNo;
	}

	public String getFdExpressName() {
		return fdExpressName;
	}

	public void setFdExpressName(String fdExpressName) {
		this.fdExpressName = fdExpressName;
	}

	public String getFdExpressNo() {
		return fdExpressNo;
	}

	public void setFdExpressNo(String fdExpressNo) {
		this.fdExpressNo = fdExpressNo;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdConsignee() {
		return fdConsignee;
	}

	public void setFdConsignee(String fdConsignee) {
		this.fdConsignee = fdConsignee;
	}

	public void setFdSex(String fdSex) {
		this.fdSex = fdSex;
	}

	public String getFdTel() {
		return fdTel;
	}

	public void setFdTel(String fdTel) {
		this.fdTel = fdTel;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

}
