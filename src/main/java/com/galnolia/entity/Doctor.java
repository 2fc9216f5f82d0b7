/*
 * Serializable user record used for the current user, for friends, for group members and for
 * search hits; which fields are filled depends on the source. sex, star, msg, typeid, appid and
 * friend have getters only. It also carries two list selection states: a primitive checkbox for
 * invite lists and a boxed flag for search lists.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 医生（用户、好友、群成员、搜索结果）
 */
public class Doctor implements Serializable {
	/**
	 * Can be null in friend records, where the other user's id is in friend instead; FragmentPal
	 * falls back to friend in that case.
	 */
	private String userid;
	private String realname;
	/** 性别：0男 1女 */
	private Integer sex;
	private String mobile;
	private String email;
	/** 头像的OSS对象key */
	private String headurl;
	/** 职称 */
	private String job;
	/**
	 * Each id field pairs with a display-name field. deptid can be set but has no getter.
	 */
	private String jobid;
	/** 教学职称 */
	private String teachjob;
	private String teachjobid;
	private String hospital;
	private String hospitalid;
	/** 科室 */
	private String dept;
	private String deptid;
	/** 擅长 */
	private String brief;
	/** 星级 */
	private Integer star;
	/** 好友备注 */
	private String note;
	/** 好友分组名 */
	private String group;
	private String groupid;
	/** 好友申请的附加消息 */
	private String msg;
	/** 好友申请的来源 */
	private String typeid;
	/** 状态：0等待 1同意 2已忽略；群成员邀请中1为已在群中 */
	private Integer status;
	/** 申请id */
	private String appid;
	/** 好友的用户id */
	private String friend;
	/** 邀请列表中是否勾选 */
	private boolean checkbox;
	/** 搜索列表中是否勾选 */
	private Boolean flag;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Integer getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * May hold an OSS object key or a full URL. OSSService.getImageUrl turns a key into a URL and
	 * returns a URL unchanged.
	 */
	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getTeachjob() {
		return teachjob;
	}

	public void setTeachjob(String teachjob) {
		this.teachjob = teachjob;
	}

	public String getTeachjobid() {
		return teachjobid;
	}

	public void setTeachjobid(String teachjobid) {
		this.teachjobid = teachjobid;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Integer getStar() {
		return star;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * This typeid is a String, unlike the Integer typeid fields in the message and topic classes.
	 */
	public String getTypeid() {
		return typeid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAppid() {
		return appid;
	}

	public String getFriend() {
		return friend;
	}

	/**
	 * Being primitive, checkbox starts as false and is never null, whereas getFlag can return null
	 * until setFlag is called.
	 */
	public boolean getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
}
