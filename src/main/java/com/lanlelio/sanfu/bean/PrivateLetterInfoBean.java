package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class PrivateLetterInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String datetime;
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
