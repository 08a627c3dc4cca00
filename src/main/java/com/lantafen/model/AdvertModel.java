/*
 * Holds the home advert bar data as plain strings: one point_out value and three numbered slots,
 * each with an image, a time, a text and a type. Every accessor stores or returns its field
 * unchanged, so null and empty values pass through as given.
 */
package com.lantafen.model;

/** 首页广告栏信息 */
public class AdvertModel {
	/**
	 * point_out stands apart from the slots; nothing in this class reads or interprets it.
	 */
	private String point_out;
	/**
	 * Slot 01 begins here. Slots 02 and 03 repeat the same four fields in the same order, so
	 * adding a slot means four fields and eight accessors.
	 */
	private String advertisement_img_01;
	/**
	 * The name advertisement_time_01 is also the key string that DatabaseModel.returnTime01
	 * returns. The 02 and 03 time fields match returnTime02 and returnTime03 the same way.
	 */
	private String advertisement_time_01;
	private String advertisement_txt_01;
	private String advertisement_type_01;
	/**
	 * Slot 02 has the same four fields as slot 01.
	 */
	private String advertisement_img_02;
	private String advertisement_time_02;
	private String advertisement_txt_02;
	private String advertisement_type_02;
	/**
	 * Slot 03 is the last one; there is no list, so a fourth advert has no field to go in.
	 */
	private String advertisement_img_03;
	private String advertisement_time_03;
	private String advertisement_txt_03;
	private String advertisement_type_03;

	/**
	 * Getters return null for any field never set, since no defaults are assigned.
	 */
	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public String getAdvertisement_img_01() {
		return advertisement_img_01;
	}

	public void setAdvertisement_img_01(String advertisement_img_01) {
		this.advertisement_img_01 = advertisement_img_01;
	}

	public String getAdvertisement_time_01() {
		return advertisement_time_01;
	}

	public void setAdvertisement_time_01(String advertisement_time_01) {
		this.advertisement_time_01 = advertisement_time_01;
	}

	public String getAdvertisement_txt_01() {
		return advertisement_txt_01;
	}

	public void setAdvertisement_txt_01(String advertisement_txt_01) {
		this.advertisement_txt_01 = advertisement_txt_01;
	}

	public String getAdvertisement_type_01() {
		return advertisement_type_01;
	}

	public void setAdvertisement_type_01(String advertisement_type_01) {
		this.advertisement_type_01 = advertisement_type_01;
	}

	public String getAdvertisement_img_02() {
		return advertisement_img_02;
	}

	public void setAdvertisement_img_02(String advertisement_img_02) {
		this.advertisement_img_02 = advertisement_img_02;
	}

	public String getAdvertisement_time_02() {
		return advertisement_time_02;
	}

	public void setAdvertisement_time_02(String advertisement_time_02) {
		this.advertisement_time_02 = advertisement_time_02;
	}

	public String getAdvertisement_txt_02() {
		return advertisement_txt_02;
	}

	public void setAdvertisement_txt_02(String advertisement_txt_02) {
		this.advertisement_txt_02 = advertisement_txt_02;
	}

	public String getAdvertisement_type_02() {
		return advertisement_type_02;
	}

	public void setAdvertisement_type_02(String advertisement_type_02) {
		this.advertisement_type_02 = advertisement_type_02;
	}

	public String getAdvertisement_img_03() {
		return advertisement_img_03;
	}

	public void setAdvertisement_img_03(String advertisement_img_03) {
		this.advertisement_img_03 = advertisement_img_03;
	}

	public String getAdvertisement_time_03() {
		return advertisement_time_03;
	}

	public void setAdvertisement_time_03(String advertisement_time_03) {
		this.advertisement_time_03 = advertisement_time_03;
	}

	public String getAdvertisement_txt_03() {
		return advertisement_txt_03;
	}

	public void setAdvertisement_txt_03(String advertisement_txt_03) {
		this.advertisement_txt_03 = advertisement_txt_03;
	}

	public String getAdvertisement_type_03() {
		return advertisement_type_03;
	}

	public void setAdvertisement_type_03(String advertisement_type_03) {
		this.advertisement_type_03 = advertisement_type_03;
	}
}
