/*
 * Plain bean for one related article, holding an id, a title and an int action, each read and
 * written through getters and setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class RelatedArticle {

	String id;
	String title;
	int action;

	public RelatedArticle() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
