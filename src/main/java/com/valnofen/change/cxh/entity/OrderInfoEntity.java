/*
 * Holds one submitted order as plain strings (ids, goods, amounts, receiver and address) that are
 * only stored here, never parsed or checked. Values go in through the setters only, and the class
 * is Serializable, so a filled instance can be handed on as one serialized object.
 */
package com.valnofen.change.cxh.entity;

import java.io.Serializable;

/** A just-submitted order with its address, passed on to the order confirmation. */
public class OrderInfoEntity implements Serializable {

	/**
	 * The version stays fixed at 1, so a serialized instance still reads back after fields are
	 * added. Changing the number makes data written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String order_id;
	private String order_sn;
	private String goodsName;
	private String goodsImg;
	/**
	 * Count, price, shipping fee and total are kept as text exactly as set, so "12.50" and "12.5"
	 * stay different strings and no arithmetic happens here.
	 */
	private String goodsNum;
	private String goodsPrice;
	private String shipping_fee;
	private String total;
	private String userName;
	private String userPhone;
	private String addressCon;
	private String rematrk;

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setAddressCon(String addressCon) {
		this.addressCon = addressCon;
	}

	public void setRematrk(String rematrk) {
		this.rematrk = rematrk;
	}
}
