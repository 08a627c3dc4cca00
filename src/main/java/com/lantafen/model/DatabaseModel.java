/*
 * Returns the fixed storage file name and the key strings, so every caller uses one spelling for
 * each key.
 */
package com.lantafen.model;

/**
 * 本地储存(SharedPreferences)的文件名与各项键名
 */
public class DatabaseModel {

	/** 储存文件名 */
	public String returnTag() {
		// Each method returns a fixed literal. Changing one string means values saved under the
		// old key are no longer found under the new one.
		return "midatia";
	}

	/** 顶部主题 "1".."4" */
	public String returnTheme() {
		return "theme";
	}

	/** 是否首次运行 (boolean) */
	public String returnFirst() {
		return "first";
	}

	/** 是否有新版本 (boolean) */
	public String returnUpdate() {
		return "update";
	}

	/** 登录用户名 */
	public String returnUsername() {
		return "username";
	}

	/** 登录密码 */
	public String returnPwd() {
		return "pwd";
	}

	/** 淘宝推广pid */
	public String returnTopPid() {
		return "toppid";
	}

	/** toptype 的 flag */
	public String returnTopType() {
		return "toptype";
	}

	/** 微博分享开关 "1" 显示 */
	public String returnSinaKey() {
		return "sinakey";
	}

	/** 网页地址 */
	public String returnURL() {
		return "url";
	}

	/** 网页标题 */
	public String returnTimu() {
		return "timu";
	}

	/** 广告栏01图片更新时间 */
	public String returnTime01() {
		// These three keys are the same strings as the time field names in AdvertModel.
		return "advertisement_time_01";
	}

	/** 广告栏02图片更新时间 */
	public String returnTime02() {
		return "advertisement_time_02";
	}

	/** 广告栏03图片更新时间 */
	public String returnTime03() {
		return "advertisement_time_03";
	}
}
