/*
 * Upload result that pairs the uploaded key with its list position; both fields are set only.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 文件上传结果：上传后的key及所在位置
 */
public class ResultEntity implements Serializable {
	private String result;
	private Integer postion;

	public void setResult(String result) {
		this.result = result;
	}

	public void setPostion(Integer postion) {
		this.postion = postion;
	}
}
