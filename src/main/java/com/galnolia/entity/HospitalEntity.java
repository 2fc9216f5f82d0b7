/*
 * Shared dictionary entry for hospitals, departments, job titles and schools, with one id field
 * for each kind and a common name. depid and schid have getters only; hosid, jobid and name can
 * also be set.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 字典项：医院、科室、职称、学校
 */
public class HospitalEntity implements Serializable {
	private String hosid;
	private String depid;
	private String jobid;
	private String schid;
	private String name;

	public String getHosid() {
		return hosid;
	}

	public void setHosid(String hosid) {
		this.hosid = hosid;
	}

	public String getDepid() {
		return depid;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getSchid() {
		return schid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
