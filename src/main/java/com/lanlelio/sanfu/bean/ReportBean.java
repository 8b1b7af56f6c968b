package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ReportBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topicId;
	private String replyId;
	private String tipsterId;
	private String module;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getTipsterId() {
		return tipsterId;
	}

	public void setTipsterId(String tipsterId) {
		this.tipsterId = tipsterId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

}
