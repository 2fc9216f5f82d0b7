/*
 * A friend group, holding its id, its name and its members. FragmentPal adds up the sizes of
 * userList across all groups to get the friend count, and counts a null list as zero.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 好友分组
 */
public class GroupEntity implements Serializable {
	private String groid;
	private String name;
	private List<Doctor> userList;

	public String getGroid() {
		return groid;
	}

	public void setGroid(String groid) {
		this.groid = groid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Doctor> getUserList() {
		return userList;
	}

	public void setUserList(List<Doctor> userList) {
		this.userList = userList;
	}
}
