/*
 * A Serializable holder for one order's fields, with its goods as a list of
 * OrderGoodsDetailEntity, so a whole order can be passed between screens. Every value, including
 * ids, amounts, fees and times, is kept as a String, so any arithmetic or formatting happens where
 * the values are read.
 */
package com.valnofen.change.cxh.entity;

import java.io.Serializable;
import java.util.List;

/** One order as the order list hands it to the order detail screen. */
public class OrderDetailEntity implements Serializable {

	/**
	 * Keeping this fixed at 1 lets serialized copies read back while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderStatus;
	private String orderNum;
	private String orderTime;
	private String recvName;
	private String recvTel;
	private String recvAddress;
	/**
	 * Money values are Strings, so adding or comparing them needs a parse first.
	 */
	private String order_amount;
	private String goodsAmount;
	private String shippingFee;
	private String postscript;
	private String allow_return_order;
	/**
	 * Serializing needs every goods entry, and the List itself, to be Serializable.
	 * OrderGoodsDetailEntity is, and so are the common List classes.
	 */
	private List<OrderGoodsDetailEntity> goodsList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getRecvName() {
		return recvName;
	}

	public void setRecvName(String recvName) {
		this.recvName = recvName;
	}

	public String getRecvTel() {
		return recvTel;
	}

	public void setRecvTel(String recvTel) {
		this.recvTel = recvTel;
	}

	public String getRecvAddress() {
		return recvAddress;
	}

	public void setRecvAddress(String recvAddress) {
		this.recvAddress = recvAddress;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getAllow_return_order() {
		return allow_return_order;
	}

	public void setAllow_return_order(String allow_return_order) {
		this.allow_return_order = allow_return_order;
	}

	public List<OrderGoodsDetailEntity> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderGoodsDetailEntity> goodsList) {
		// The list is stored as given, so later changes to the caller's list show up here.
		this.goodsList = goodsList;
	}
}
