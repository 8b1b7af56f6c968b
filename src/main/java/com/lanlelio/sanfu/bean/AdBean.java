package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String adUrl;
	private String webUrl;

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
