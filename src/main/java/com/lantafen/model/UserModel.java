/*
 * Holds a user's profile as thirteen string fields, with setters that store each value unchanged
 * and getters for all but two of them.
 */
package com.lantafen.model;

/** 用户信息 */
public class UserModel {
	private String point_out;
	/**
	 * address and code have setters but no getters, so once set they cannot be read back through
	 * this class.
	 */
	private String address;
	private String code;
	private String email;
	/**
	 * flag is a plain string here, as it is in GetTopPidModel and ItemModel.
	 */
	private String flag;
	private String head_img;
	/**
	 * level and integral are strings; a caller comparing or adding them must parse them first and
	 * handle null or non-numeric text.
	 */
	private String level;
	private String name;
	private String nickname;
	private String phone;
	private String qq;
	private String sign;
	private String integral;

	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
