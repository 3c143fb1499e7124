/*
 * Holds one push notification as received. The type, taskid and articleContent can be replaced
 * after loading; the other fields are only read.
 */
package com.dormevio.zhiyue.android.model.meta.push;

/**
 * 一条推送：type 为通知类型，pid 为应用，aid 为文章、订单或商品，taskid 为会话，qmid 为消息
 */
public class PushVO {
	String ct;
	int type;
	String msg;
	long pid;
	long aid;
	String taskid;
	long qmid;
	/**
	 * 推送的文章正文（json），打开通知时取得
	 */
	String articleContent;

	public String getCt() {
		return ct;
	}

	public int getType() {
		return type;
	}

	/**
	 * Overwrites the type code after parsing; nothing here checks the value.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public long getPid() {
		return pid;
	}

	public long getAid() {
		return aid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public long getQmid() {
		return qmid;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
}
