package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class MatchContestantsInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String userId;
	private String name;
	private String headUrl;
	private String seriesId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

}
