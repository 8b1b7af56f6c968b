/*
 * Serializable holder for one ad: its id, topic id, type, link fields and a count. It also carries
 * a nested KnowledgeInfoBean, and each field has a plain getter and setter.
 */
package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class PKAdBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String fdAdId;//广告ID  
	private String fdTopicId;//话题ID  
	private String fdType;//广告类型
	private String url;//广告链接  
	private String webUrl;//页面链接  
	private String fdUrlType;
	private int count;
	/**
	 * This bean is serialized together with the enclosing one; if it is set and its class is not
	 * Serializable, serialization throws NotSerializableException.
	 */
	private KnowledgeInfoBean knowledgeInfoBean;
	
	public String getFdAdId() {
		return fdAdId;
	}
	public void setFdAdId(String fdAdId) {
		this.fdAdId = fdAdId;
	}
	public String getFdTopicId() {
		return fdTopicId;
	}
	public void setFdTopicId(String fdTopicId) {
		this.fdTopicId = fdTopicId;
	}
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public String getFdUrlType() {
		return fdUrlType;
	}
	public void setFdUrlType(String fdUrlType) {
		this.fdUrlType = fdUrlType;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public KnowledgeInfoBean getKnowledgeInfoBean() {
		return knowledgeInfoBean;
	}
	public void setKnowledgeInfoBean(KnowledgeInfoBean knowledgeInfoBean) {
		this.knowledgeInfoBean = knowledgeInfoBean;
	}
	/**
	 * Includes the nested bean through its own toString, or "null" when it is unset.
	 */
	@Override
	public String toString() {
		return "PKAdBean [fdAdId=" + fdAdId + ", fdTopicId=" + fdTopicId
				+ ", fdType=" + fdType + ", url=" + url + ", webUrl=" + webUrl
				+ ", fdUrlType=" + fdUrlType + ", count=" + count
				+ ", knowledgeInfoBean=" + knowledgeInfoBean + "]";
	}
	
	
}
