package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ConInfoImgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private int reply;
	private String seqNo;
	private int good;
	private String replyId;
	private String imgId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

}
