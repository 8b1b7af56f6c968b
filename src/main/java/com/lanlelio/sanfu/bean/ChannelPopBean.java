package com.lanlelio.sanfu.bean;

import java.util.ArrayList;
import java.io.Serializable;

public class ChannelPopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private ArrayList<ChannelPopItemBean> itemBean;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ChannelPopItemBean> getItemBean() {
		return itemBean;
	}

	public void setItemBean(ArrayList<ChannelPopItemBean> itemBean) {
		this.itemBean = itemBean;
	}

}
