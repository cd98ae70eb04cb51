/*
 * Holds one comment: the writer's name, comment text and portrait, pet details, content, two time
 * fields and a total, all as strings, plus a list of picture URLs and a list of further Comment
 * objects. All fields stay null until a setter assigns them.
 */
package com.ralsadex.xiaohuaidan.model;

import java.util.ArrayList;

public class Comment {
	private String id;
	private String customerName;
	private String customerComment;
	private String customerPortrait;
	private String petName;
	private String petAge;
	private String content;
	/**
	 * create_time and timeDiff are stored separately, and nothing here derives one from the other;
	 * the setter keeps the underscore in its name, setCreate_time.
	 */
	private String create_time;
	private String timeDiff;
	private String total;
	/**
	 * The list reference is stored as given, so later changes to the caller's list show through
	 * here.
	 */
	private ArrayList<String> pics;
	/**
	 * Each element is itself a Comment, so replies can nest to any depth; getComments returns null
	 * until setComments is called.
	 */
	private ArrayList<Comment> comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerComment() {
		return customerComment;
	}

	public void setCustomerComment(String customerComment) {
		this.customerComment = customerComment;
	}

	public String getCustomerPortrait() {
		return customerPortrait;
	}

	public void setCustomerPortrait(String customerPortrait) {
		this.customerPortrait = customerPortrait;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public void setPetAge(String petAge) {
		this.petAge = petAge;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
