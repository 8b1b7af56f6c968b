package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class ChannelItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String typeId;
	private String fdIsVideo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getFdIsVideo() {
		return fdIsVideo;
	}

	public void setFdIsVideo(String fdIsVideo) {
		this.fdIsVideo = fdIsVideo;
	}

}
