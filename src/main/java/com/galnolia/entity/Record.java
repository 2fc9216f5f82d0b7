/*
 * Extends TopicRecord with references to an Android View, a MyProgressBar, a TopicViewHolder, an
 * OSS PutObjectRequest and an OSSAsyncTask, each reached through a plain getter and setter.
 * Because all five fields are transient, Java serialization writes none of them, and a
 * deserialized Record comes back with every one of these fields null. A caller must set them again
 * after such a round trip before using them.
 */
package com.galnolia.entity;

import android.view.View;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.galnolia.adapter.TopicViewHolder;
import com.galnolia.view.MyProgressBar;

import java.io.Serializable;

public class Record extends TopicRecord implements Serializable{
	/**
	 * These Android views and OSS objects are transient: Gson and serialization leave them out.
	 */
	private transient View view;
	private transient MyProgressBar mProgress;
	private transient TopicViewHolder holder;
	private transient PutObjectRequest put;
	private transient OSSAsyncTask task;

	public MyProgressBar getmProgress() {
		return mProgress;
	}

	public void setmProgress(MyProgressBar mProgress) {
		this.mProgress = mProgress;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public TopicViewHolder getHolder() {
		return holder;
	}

	public void setHolder(TopicViewHolder holder) {
		this.holder = holder;
	}

	public PutObjectRequest getPut() {
		return put;
	}

	public void setPut(PutObjectRequest put) {
		this.put = put;
	}

	public OSSAsyncTask getTask() {
		return task;
	}

	public void setTask(OSSAsyncTask task) {
		this.task = task;
	}
}
