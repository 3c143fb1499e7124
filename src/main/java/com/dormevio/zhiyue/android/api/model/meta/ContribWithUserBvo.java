/*
 * Page of posts with a next value, a MyFeedback counts object and a map of creators.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子列表，createrMap 以用户 id 为键给出发帖人
 */
public class ContribWithUserBvo {

	List<ContribBvo> contribs;
	String next;
	MyFeedback counts;
	/**
	 * Declared as HashMap rather than Map, so the setter takes only a HashMap or subclass; lookups
	 * give null for ids not in it.
	 */
	HashMap<String, UserInfo> createrMap;

	public ContribWithUserBvo() {
	}

	public List<ContribBvo> getContribs() {
		return contribs;
	}

	public void setContribs(List<ContribBvo> contribs) {
		this.contribs = contribs;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public HashMap<String, UserInfo> getCreaterMap() {
		return createrMap;
	}

	public void setCreaterMap(HashMap<String, UserInfo> createrMap) {
		this.createrMap = createrMap;
	}
}
