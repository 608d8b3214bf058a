/*
 * Plain mutable holder for one reply's fields. All fields are strings exposed through direct
 * getters and setters with no validation, conversion or defaults, so a field never set reads as
 * null.
 */
package com.telnorix.risk.model;

/**
 * 回复内容
 */
public class CommentInfo {
	private String commentId;
	private String commentPersonLogo;
	private String commentPersonName;
	private String commentReplayName;
	private String commentPersonSex;
	private String commentPersonProperty;
	/**
	 * The time stays a string, and nothing here parses or checks its format.
	 */
	private String commentPersonReplaytime;
	private String commentContent;
	/**
	 * commentPersonId is kept separately from commentId, and the two are set independently.
	 */
	private String commentPersonId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentPersonLogo() {
		return commentPersonLogo;
	}

	public void setCommentPersonLogo(String commentPersonLogo) {
		this.commentPersonLogo = commentPersonLogo;
	}

	public String getCommentPersonName() {
		return commentPersonName;
	}

	public void setCommentPersonName(String commentPersonName) {
		this.commentPersonName = commentPersonName;
	}

	public String getCommentReplayName() {
		return commentReplayName;
	}

	public void setCommentReplayName(String commentReplayName) {
		this.commentReplayName = commentReplayName;
	}

	public String getCommentPersonSex() {
		return commentPersonSex;
	}

	public void setCommentPersonSex(String commentPersonSex) {
		this.commentPersonSex = commentPersonSex;
	}

	public String getCommentPersonProperty() {
		return commentPersonProperty;
	}

	public void setCommentPersonProperty(String commentPersonProperty) {
		this.commentPersonProperty = commentPersonProperty;
	}

	public String getCommentPersonReplaytime() {
		return commentPersonReplaytime;
	}

	public void setCommentPersonReplaytime(String commentPersonReplaytime) {
		this.commentPersonReplaytime = commentPersonReplaytime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentPersonId() {
		return commentPersonId;
	}

	public void setCommentPersonId(String commentPersonId) {
		this.commentPersonId = commentPersonId;
	}
}
