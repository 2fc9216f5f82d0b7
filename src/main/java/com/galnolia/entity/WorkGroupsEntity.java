/*
 * Work group record used both for real groups and, in FragmentGroup's list, for placeholder rows.
 * An empty teaid marks a section title, and "-1" marks an empty-section prompt whose isjoin tells
 * which section it belongs to: 0 for admin, 1 for joined. The owner fields describe the group's
 * owner, the counters are boxed, and memberList and BBSList hold members and topics when loaded.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 工作群
 */
public class WorkGroupsEntity implements Serializable {
	/** 群id */
	private String teaid;
	/** 群主id */
	private String userid;
	/** 群主名字 */
	private String realname;
	/** 群主职称 */
	private String job;
	private String headurl;
	private String name;
	private String brief;
	/** 成员数 */
	private Integer member;
	/** 话题数 */
	private Integer topic;
	/** 未读数 */
	private Integer num;
	/** -2非成员 -1申请中 0成员 1管理员 2群主 */
	private Integer isadmin;
	/** 0公开 1内部 */
	private Integer isallow;
	private Integer isjoin;
	private List<Doctor> memberList;
	private List<BBSEntity> BBSList;

	public String getTeaid() {
		return teaid;
	}

	public void setTeaid(String teaid) {
		this.teaid = teaid;
	}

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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Integer getMember() {
		return member;
	}

	public void setMember(Integer member) {
		this.member = member;
	}

	public Integer getTopic() {
		return topic;
	}

	public void setTopic(Integer topic) {
		this.topic = topic;
	}

	/**
	 * FragmentGroup increments this on each new reply and treats null as 0. Any value above 0
	 * lights the group tab badge.
	 */
	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Integer getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(Integer isadmin) {
		this.isadmin = isadmin;
	}

	public Integer getIsallow() {
		return isallow;
	}

	public void setIsallow(Integer isallow) {
		this.isallow = isallow;
	}

	/**
	 * FragmentGroup sets this only on prompt rows: 0 marks the admin section and 1 the joined
	 * section.
	 */
	public Integer getIsjoin() {
		return isjoin;
	}

	public void setIsjoin(Integer isjoin) {
		this.isjoin = isjoin;
	}

	public List<Doctor> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Doctor> memberList) {
		this.memberList = memberList;
	}

	public List<BBSEntity> getBBSList() {
		return BBSList;
	}

	public void setBBSList(List<BBSEntity> BBSList) {
		this.BBSList = BBSList;
	}
}
