/*
 * Serializable holder for one message: id, text, time, read flag, type and topic id. All are plain
 * strings with getters and setters and no parsing.
 */
package com.lanlelio.sanfu.bean;

import java.io.Serializable;

/**
 * 系统消息成员Bean类
 */
public class SystemMsgBean implements Serializable {

	/**
	 * Fixed UID so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 513325556239348987L;

	private String id;

	private String content;

	private String datetime;

	/**
	 * The read flag is kept as text as received; no boolean conversion happens here.
	 */
	private String has_read;

	private String fdType;

	private String fdTopicId;

	public String getId() {
		return id;
	}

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

	public String getHas_read() {
		return has_read;
	}

	public void setHas_read(String has_read) {
		this.has_read = has_read;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdTopicId() {
		return fdTopicId;
	}

	public void setFdTopicId(String fdTopicId) {
		this.fdTopicId = fdTopicId;
	}

	/**
	 * Lists all six fields for logging; unset fields print as "null".
	 */
	@Override
	public String toString() {
		return "SystemMsgBean [id=" + id + ", content=" + content
				+ ", datetime=" + datetime + ", has_read=" + has_read
				+ ", fdType=" + fdType + ", fdTopicId=" + fdTopicId + "]";
	}

}
