/*
 * Holds one order as a plain bean: an int shoptype and nine string fields, each stored and
 * returned through accessors that leave values unchanged.
 */
package com.lantafen.model;

/** 订单信息 */
public class OrderMedel {
	/**
	 * shoptype is the only int field. It has a setter but no getter, so it cannot be read back
	 * through this class, and it stays 0 until set.
	 */
	private int shoptype;
	private String dealid;
	private String comm_num;
	/**
	 * Price and time are strings; no parsing, rounding or date handling happens here.
	 */
	private String deal_price;
	private String deal_time;
	private String shopname;
	private String title;
	private String status;
	private String uid;
	private String num_iid;

	public void setShoptype(int shoptype) {
		this.shoptype = shoptype;
	}

	public String getDealid() {
		return dealid;
	}

	public void setDealid(String dealid) {
		this.dealid = dealid;
	}

	public String getComm_num() {
		return comm_num;
	}

	public void setComm_num(String comm_num) {
		this.comm_num = comm_num;
	}

	public String getDeal_price() {
		return deal_price;
	}

	public void setDeal_price(String deal_price) {
		this.deal_price = deal_price;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}
}
