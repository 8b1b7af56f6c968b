package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class RankingFansSearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdUserId;
	private String fdUserName;
	private String fdHeadUrl;

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdUserName() {
		return fdUserName;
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

}
