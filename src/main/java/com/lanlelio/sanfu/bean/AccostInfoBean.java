/*
 * Serializable data holder for one list entry: poster identity, text, image and video URLs,
 * counters and a PK record. Each field has a plain getter and setter, with no validation or
 * conversion. Unset fields keep Java defaults: null for strings, 0 for the counts and false for
 * fdReplyShow. Java serialization writes all of these fields as one object.
 */
package com.lanlelio.sanfu.bean;

import java.io.Serializable;

/**
 * 搭讪页主页面列表成员类
 */
public class AccostInfoBean implements Serializable {

	/**
	 * The fixed UID keeps serialized copies readable across compatible field changes; changing it
	 * makes older copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -6798344064072695420L;
	private String id;
	private String userId;
	private String userName;
	private String userHeadUrl;
	private String talkName;
	private String content;
	private String imgUrl;
	private int likeNum;
	private int replyNum;
	/**
	 * Held as received text; no date parsing happens here.
	 */
	private String datetime;
	private int viewCount;
	private String pkId;
	private String pkImgUrl;
	private String fdChatType;
	private String fdVideoUrl; // 视频URL
	/**
	 * Kept as text rather than a boolean; no conversion happens in this class.
	 */
	private String fdIsPK; // 是否是pk
	private int failCount;
	private int winCount;
	/**
	 * Set independently of likeNum; neither value is derived from the other.
	 */
	private int fdLikes;// 点赞数
	private boolean fdReplyShow;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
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

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getTalkName() {
		return talkName;
	}

	public void setTalkName(String talkName) {
		this.talkName = talkName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getPkImgUrl() {
		return pkImgUrl;
	}

	public void setPkImgUrl(String pkImgUrl) {
		this.pkImgUrl = pkImgUrl;
	}

	public String getFdChatType() {
		return fdChatType;
	}

	public void setFdChatType(String fdChatType) {
		this.fdChatType = fdChatType;
	}

	public String getFdVideoUrl() {
		return fdVideoUrl;
	}

	public void setFdVideoUrl(String fdVideoUrl) {
		this.fdVideoUrl = fdVideoUrl;
	}

	public String getFdIsPK() {
		return fdIsPK;
	}

	public void setFdIsPK(String fdIsPK) {
		this.fdIsPK = fdIsPK;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getWinCount() {
		return winCount;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}

	public int getFdLikes() {
		return fdLikes;
	}

	public void setFdLikes(int fdLikes) {
		this.fdLikes = fdLikes;
	}

	public boolean isFdReplyShow() {
		return fdReplyShow;
	}

	public void setFdReplyShow(boolean fdReplyShow) {
		this.fdReplyShow = fdReplyShow;
	}

	/**
	 * Lists all twenty fields for logging; unset string fields print as "null".
	 */
	@Override
	public String toString() {
		return "AccostInfoBean [id=" + id + ", userId=" + userId + ", userName="
				+ userName + ", userHeadUrl=" + userHeadUrl + ", talkName="
				+ talkName + ", content=" + content + ", imgUrl=" + imgUrl
				+ ", likeNum=" + likeNum + ", replyNum=" + replyNum
				+ ", datetime=" + datetime + ", viewCount=" + viewCount
				+ ", pkId=" + pkId + ", pkImgUrl=" + pkImgUrl
				+ ", fdChatType=" + fdChatType + ", fdVideoUrl=" + fdVideoUrl
				+ ", fdIsPK=" + fdIsPK + ", failCount=" + failCount
				+ ", winCount=" + winCount + ", fdLikes=" + fdLikes
				+ ",fdReplyShow" + fdReplyShow + "]";
	}

}
