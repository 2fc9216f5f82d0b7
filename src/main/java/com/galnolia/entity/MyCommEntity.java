/*
 * Holds two lists of HospitalEntity, named dict and other, behind plain getters and setters that
 * store and return the given list references.
 */
package com.galnolia.entity;

import java.util.List;

public class MyCommEntity {
	private List<HospitalEntity> dict;
	private List<HospitalEntity> other;

	public List<HospitalEntity> getDict() {
		return dict;
	}

	public void setDict(List<HospitalEntity> dict) {
		this.dict = dict;
	}

	public List<HospitalEntity> getOther() {
		return other;
	}

	public void setOther(List<HospitalEntity> other) {
		this.other = other;
	}

}
