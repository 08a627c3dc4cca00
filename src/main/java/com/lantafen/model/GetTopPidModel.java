/*
 * Holds the point_out, flag, pid and sinakey strings of one response. The getters and setters
 * store and return each value unchanged, null included, with no checks.
 */
package com.lantafen.model;

/** 推广pid与微博开关 */
public class GetTopPidModel {
	private String point_out;
	private String flag;
	private String pid;
	private String sinakey;

	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSinakey() {
		return sinakey;
	}

	public void setSinakey(String sinakey) {
		this.sinakey = sinakey;
	}
}
