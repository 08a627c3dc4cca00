/*
 * Holds one post as sixteen string fields and two ints, dan and hua. Each field has a getter and
 * setter that store the value unchanged.
 */
package com.lantafen.model;

/** 街拍与晒单信息 */
public class PingJiepaiModel {
	private String id;
	private String address;
	private String content;
	/**
	 * dan and hua are ints, so unset they read as 0, not null, unlike every other field here.
	 */
	private int dan;
	private int hua;
	private String pic;
	/**
	 * price and time are strings; any number or date handling falls to the caller.
	 */
	private String price;
	private String tag;
	private String time;
	private String title;
	private String type;
	private String uid;
	/**
	 * userimg and username sit beside uid, but nothing here checks that the three describe the
	 * same user.
	 */
	private String userimg;
	private String username;
	/**
	 * pingNum is a string, unlike dan and hua, so a caller that needs a number must parse it and
	 * handle null.
	 */
	private String pingNum;
	/**
	 * user1 to user3 are three fixed fields, not a list; any that are not set stay null.
	 */
	private String user1;
	private String user2;
	private String user3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDan() {
		return dan;
	}

	public void setDan(int dan) {
		this.dan = dan;
	}

	public int getHua() {
		return hua;
	}

	public void setHua(int hua) {
		this.hua = hua;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPingNum() {
		return pingNum;
	}

	public void setPingNum(String pingNum) {
		this.pingNum = pingNum;
	}

	public String getUser1() {
		return user1;
	}

	public void setUser1(String user1) {
		this.user1 = user1;
	}

	public String getUser2() {
		return user2;
	}

	public void setUser2(String user2) {
		this.user2 = user2;
	}

	public String getUser3() {
		return user3;
	}

	public void setUser3(String user3) {
		this.user3 = user3;
	}
}
