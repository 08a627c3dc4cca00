/*
 * Holds the point_out, url, version and content strings of one update response, with getters and
 * setters that store values unchanged.
 */
package com.lantafen.model;

/** 版本更新信息 */
public class UpdateModel {
	private String point_out;
	private String url;
	/**
	 * version is a string, so ordering versions needs parsing by the caller.
	 */
	private String version;
	private String content;

	public String getPoint_out() {
		return point_out;
	}

	public void setPoint_out(String point_out) {
		this.point_out = point_out;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
