/*
 * Plain holder for one post: publisher details, text, time, comment and like values kept as
 * strings, picture urls and the isLike flag. Nothing is parsed or checked, so each getter returns
 * just what its setter stored, and every field stays null, or false for the flag, until it is set.
 */
package com.telnorix.risk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题内容（班级圈 / 话题圈的一条发布）
 */
public class TopicContent {
	private String id;
	private String publisher;
	private String publisherName;
	private String publisherphoto;
	private String publisherSex;
	private String publisherType;
	private String content;
	private String time;
	/**
	 * comment and like stay raw strings, and nothing here turns them into numbers.
	 */
	private String comment;
	private String like;
	/**
	 * Picture urls; stays null when the topic has no picture.
	 */
	private List<String> pic;
	private boolean isLike;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublisherphoto() {
		return publisherphoto;
	}

	public void setPublisherphoto(String publisherphoto) {
		this.publisherphoto = publisherphoto;
	}

	public String getPublisherSex() {
		return publisherSex;
	}

	public void setPublisherSex(String publisherSex) {
		this.publisherSex = publisherSex;
	}

	public String getPublisherType() {
		return publisherType;
	}

	public void setPublisherType(String publisherType) {
		this.publisherType = publisherType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public List<String> getPic() {
		return pic;
	}

	/**
	 * The list passed in is stored itself, not copied, so later changes to it show through getPic.
	 * The parameter is an ArrayList, while the field and the getter use List.
	 */
	public void setPic(ArrayList<String> pic) {
		this.pic = pic;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}
}
