package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class AccostTagBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String seqNo;
	private String createTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
