package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class PersonFunClubBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String userId;
	private String userName;
	private String replyNum;
	private String viewCount;
	private String createTime;
	private String userHead;
	private String credit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

}
