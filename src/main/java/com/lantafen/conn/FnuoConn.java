/*
 * Builds every server address by appending a fixed path to one root read from the system property
 * fnuo.server, which falls back to a local address. The key and the licence domain and secret come
 * from their own system properties.
 */
package com.lantafen.conn;

/**
 * 服务器地址与密钥，根地址取自系统属性 fnuo.server
 */
public class FnuoConn {

	/**
	 * The property is read again on each call, so a change made at runtime affects later calls.
	 * The root must end with a slash, because each path is appended without one.
	 */
	private String root() {
		return System.getProperty("fnuo.server", "http://127.0.0.1:8080/");
	}

	/** 接口地址 */
	public String returnURL() {
		return root() + "api?from=app";
	}

	/** 接口密钥 */
	public String returnKey() {
		return System.getProperty("fnuo.key", "");
	}

	/** 首页广告图片目录 */
	public String returnHomeURL() {
		return root() + "home/";
	}

	/** 上传图片目录，后接 "/uid/pic" */
	public String returnImageURL() {
		return root() + "upload";
	}

	/** 商品分享链接 */
	public String returnShoppingURL() {
		return root() + "shopping?from=app";
	}

	/** 授权验证地址 */
	public String returnShouquanURL() {
		return root() + "licence";
	}

	/** 授权域名 */
	public String returnShouquanDn() {
		return System.getProperty("fnuo.dn", "");
	}

	/** 授权密钥 */
	public String returnShouquanSecret() {
		return System.getProperty("fnuo.secret", "");
	}
}
