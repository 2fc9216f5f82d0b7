/*
 * Read-only, serializable enrollment order in which every field has only a getter. The status and
 * payment state are boxed codes.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 报名订单
 */
public class CRRecordEntity implements Serializable {
	/** 订单号 */
	private String no;
	private String goods;
	private String category;
	/**
	 * The price is kept as text, not as a number.
	 */
	private String price;
	/** 0已取消 1有效 2已失效 */
	private Integer status;
	/** 0未支付 1已支付 2支付中 */
	private Integer ispay;

	public String getNo() {
		return no;
	}

	public String getGoods() {
		return goods;
	}

	public String getCategory() {
		return category;
	}

	public String getPrice() {
		return price;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getIspay() {
		return ispay;
	}
}
