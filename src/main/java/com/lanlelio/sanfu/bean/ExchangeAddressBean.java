package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ExchangeAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdId;
	private String fdConsignee;
	private String fdSex;
	private String fdTel;
	private String fdAddress;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdConsignee() {
		return fdConsignee;
	}

	public void setFdConsignee(String fdConsignee) {
		this.fdConsignee = fdConsignee;
	}

	public String getFdSex() {
		return fdSex;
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
