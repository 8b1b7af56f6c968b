package com.lanlelio.sanfu.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fdIsPK;
	private String name;
	private String headUrl;
	private String code;
	private int identity;
	private String tel;
	private String sex;
	private String area;
	private String areaName;
	private int integral;
	private String cityId;
	private String cityName;
	private String birthday;
	private String school;
	private String profession;
	private String broker;
	private String constellation;
	private String fdIsCommentNotice;
	private int todayPraiseCount;
	private int totalPraiseCount;
	private int chatCount;
	private int chatPkCount;
	private int matchCount;
	private int myAttertionCount;
	private int beAttertionCount;

	public void setId(String id) {
		this.id = id;
	}

	public String getFdIsPK() {
		return fdIsPK;
	}

	public void setFdIsPK(String fdIsPK) {
		this.fdIsPK = fdIsPK;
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getBroker() {
		return broker;
	}

	public void setBroker(String broker) {
		this.broker = broker;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getFdIsCommentNotice() {
		return fdIsCommentNotice;
	}

	public void setFdIsCommentNotice(String fdIsCommentNotice) {
		this.fdIsCommentNotice = fdIsCommentNotice;
	}

	public void setTodayPraiseCount(int todayPraiseCount) {
		this.todayPraiseCount = todayPraiseCount;
	}

	public void setTotalPraiseCount(int totalPraiseCount) {
		this.totalPraiseCount = totalPraiseCount;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}

	public void setChatPkCount(int chatPkCount) {
		this.chatPkCount = chatPkCount;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public void setMyAttertionCount(int myAttertionCount) {
		this.myAttertionCount = myAttertionCount;
	}

	public void setBeAttertionCount(int beAttertionCount) {
		this.beAttertionCount = beAttertionCount;
	}

}
