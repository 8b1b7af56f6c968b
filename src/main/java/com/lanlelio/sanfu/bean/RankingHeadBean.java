package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class RankingHeadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String headUrl;
	private String praise;
	private int rankings;
	private String signature;
	private String talk;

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

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setRankings(int rankings) {
		this.rankings = rankings;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

}
