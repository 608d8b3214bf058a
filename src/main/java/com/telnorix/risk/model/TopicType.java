/*
 * Plain holder for one topic category: id, name, description, icon and two string flags, istop and
 * state. Nothing is parsed or checked, so every field is null until its setter runs.
 */
package com.telnorix.risk.model;

/**
 * 话题类别
 */
public class TopicType {
	private String id;
	private String name;
	private String content;
	private String icon;
	/**
	 * "1" = 置顶话题
	 */
	private String istop;
	/**
	 * 加入者 USERID, blank when the user has not joined the topic.
	 */
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * istop stays the raw string, so a check for a top topic compares it with "1" as text.
	 */
	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
