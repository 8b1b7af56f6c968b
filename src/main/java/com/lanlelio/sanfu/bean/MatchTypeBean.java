package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class MatchTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int matchStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMatchStatus() {
		return matchStatus;
	}

	public void setMatchStatus(int matchStatus) {
		this.matchStatus = matchStatus;
	}

}
