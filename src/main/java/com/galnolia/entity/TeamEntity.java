/*
 * Holds one team record as a Serializable bean: a list of Doctor members plus string and Integer
 * fields such as ids, a theme, a diagnosis, the last text, sex, age and a real name. Each field is
 * reached through a plain getter and setter. No field is computed or checked, and every setter
 * stores the value as given.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

public class TeamEntity implements Serializable {
	/**
	 * Nothing keeps this list in step with the member count below, so member and MemberList.size()
	 * can disagree.
	 */
	private List<Doctor> MemberList;
    private String headurl;
	/**
	 * The Integer fields typeid, member, istop, sex and age are boxed, so each may be null;
	 * unboxing an unset one into an int, as in int a = getAge(), throws NullPointerException.
	 */
	private Integer typeid;
	/**
	 * Kept as the raw string given; no date parsing or format check happens here.
	 */
	private String addtime;
	private String teaid;
	private Integer member;
	private String diagnosis;
	private String theme;
	private String doctor;
	private String lasttext;
	private Integer istop;
	private String userid;
	private String patientid;
	private Integer sex;
	private Integer age;
	private String  realname;

	public Integer getIstop() {
		return istop;
	}

	public void setIstop(Integer istop) {
		this.istop = istop;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getLasttext() {
		return lasttext;
	}

	public void setLasttext(String lasttext) {
		this.lasttext = lasttext;
	}

	public Integer getTypeid() {
		return typeid;
	}

	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getTeaid() {
		return teaid;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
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

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public List<Doctor> getMemberList() {
		return MemberList;
	}

	public void setMemberList(List<Doctor> MemberList) {
		this.MemberList = MemberList;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public Integer getMember() {
		return member;
	}

	public void setMember(Integer member) {
		this.member = member;
	}
}
