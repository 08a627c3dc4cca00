/*
 * Holds one reviewed item as ten string fields, each with a getter and setter that store the value
 * unchanged.
 */
package com.lantafen.model;

/** 点评商品信息 */
public class PingItemModel {
	private String cid;
	private String comment;
	/**
	 * comment_num and like_num are strings, so a caller needing numbers must parse them and handle
	 * null or non-numeric text.
	 */
	private String comment_num;
	private String intro;
	private String like_num;
	/**
	 * num_iid uses the same name and type as the field in OrderMedel.
	 */
	private String num_iid;
	private String pic_url;
	private String promotion_price;
	private String title;
	/**
	 * shop_type is a string here, while OrderMedel keeps its shoptype as an int, so matching the
	 * two needs a conversion.
	 */
	private String shop_type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPromotion_price() {
		return promotion_price;
	}

	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}
}
