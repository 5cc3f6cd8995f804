/*
 * A Serializable holder for one goods row of an order: ids, name, image, count, price, points and
 * shipping details, all kept as Strings. It travels inside OrderDetailEntity's goods list, which
 * is why it must be Serializable.
 */
package com.valnofen.change.cxh.entity;

import java.io.Serializable;

/** One goods row of an order (order_goods_data) for the order detail screen. */
public class OrderGoodsDetailEntity implements Serializable {

	/**
	 * A fixed version id keeps the parent order's serialized form readable while this class's
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String goodsName;
	private String goodsImg;
	/**
	 * Count and price are Strings, so a line total needs both parsed first.
	 */
	private String goodsNum;
	private String goodsPrice;
	private String integral;
	private String exchange_integral;
	private String expressNo;
	private String express_name;
	private String express_content;
	private String allowComment;
	/**
	 * order_id lets a single goods row be matched back to its order by itself.
	 */
	private String order_id;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	/**
	 * Setter with no matching getter in this class.
	 */
	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getExchange_integral() {
		return exchange_integral;
	}

	public void setExchange_integral(String exchange_integral) {
		this.exchange_integral = exchange_integral;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getExpress_name() {
		return express_name;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public String getExpress_content() {
		return express_content;
	}

	public void setExpress_content(String express_content) {
		this.express_content = express_content;
	}

	/**
	 * Setter with no matching getter in this class.
	 */
	public void setAllowComment(String allowComment) {
		this.allowComment = allowComment;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
