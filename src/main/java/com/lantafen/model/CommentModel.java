/*
 * Holds one comment as five strings (picture, nickname, date, text and uid), set and read through
 * plain accessors.
 */
package com.lantafen.model;

/** 评论信息 */
public class CommentModel {
	private String user_pic;
	private String user_nick;
	private String date;
	private String context;
	/**
	 * uid has a setter but no getter, so a value set here cannot be read back through this class.
	 */
	private String uid;

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
