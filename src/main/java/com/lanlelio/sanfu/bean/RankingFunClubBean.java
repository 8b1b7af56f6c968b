package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class RankingFunClubBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String fdId;
	private String fdName;
	private String fdUserId;
	private String fdUserName;
	private String fdHeadUrl;
	private String fdFollows;
	private String fdTopic;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdHeadUrl() {
		return fdHeadUrl;
	}

	public void setFdHeadUrl(String fdHeadUrl) {
		this.fdHeadUrl = fdHeadUrl;
	}

	public String getFdFollows() {
		return fdFollows;
	}

	public void setFdFollows(String fdFollows) {
		this.fdFollows = fdFollows;
	}

	public String getFdTopic() {
		return fdTopic;
	}

	public void setFdTopic(String fdTopic) {
		this.fdTopic = fdTopic;
	}

}
