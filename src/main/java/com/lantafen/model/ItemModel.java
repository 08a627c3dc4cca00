/*
 * Holds item detail strings: title, seller, price, three fees, picture, num, location and more.
 * Every field has only a setter, so values written here cannot be read back through this class.
 */
package com.lantafen.model;

/** 商品详情，只由 ItemConn.getItem 填写，没有界面读取 */
public class ItemModel {
	private String flag;
	private String click_url;
	private String title;
	private String seller_name;
	/**
	 * Price and the three fee fields are strings, so no number format is checked or converted
	 * here.
	 */
	private String price;
	private String express_fee;
	private String post_fee;
	private String ems_fee;
	private String pic_url;
	/**
	 * num is also kept as a string; any parsing falls to whoever supplies or uses the text.
	 */
	private String num;
	private String intoduction;
	private String location;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}

	public void setPost_fee(String post_fee) {
		this.post_fee = post_fee;
	}

	public void setEms_fee(String ems_fee) {
		this.ems_fee = ems_fee;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setIntoduction(String intoduction) {
		this.intoduction = intoduction;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
