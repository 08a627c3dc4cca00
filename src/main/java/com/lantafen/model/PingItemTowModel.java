/*
 * Holds three entries side by side. Each entry is an image, a name and a ping string, tied
 * together by the suffixes 1 to 3.
 */
package com.lantafen.model;

/** 商品最新三条点评 */
public class PingItemTowModel {
	/**
	 * The entries are fixed fields, not a list. With fewer than three, the remaining fields stay
	 * null, and a fourth entry has nowhere to go.
	 */
	private String img1;
	private String img2;
	private String img3;
	/**
	 * The suffix links the fields: img1, name1 and ping1 belong to the same entry, and likewise
	 * for 2 and 3.
	 */
	private String name1;
	private String name2;
	private String name3;
	private String ping1;
	private String ping2;
	private String ping3;

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getName3() {
		return name3;
	}

	public void setName3(String name3) {
		this.name3 = name3;
	}

	public String getPing1() {
		return ping1;
	}

	public void setPing1(String ping1) {
		this.ping1 = ping1;
	}

	public String getPing2() {
		return ping2;
	}

	public void setPing2(String ping2) {
		this.ping2 = ping2;
	}

	public String getPing3() {
		return ping3;
	}

	public void setPing3(String ping3) {
		this.ping3 = ping3;
	}
}
