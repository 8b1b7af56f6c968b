package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ChannelPopItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;
	private String itemName;
	private String itemUrl;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

}
