/*
 * Collects the pushes of one display category and turns them into a single push object and a
 * single line of text to show. NoticeManager keeps one instance per ShowType and appends a
 * NoticeMeta for each arriving push, in order of arrival. megerToPush and formatMessage then read
 * that list, and clear empties it. When a batch holds several notices, merging keeps the newest
 * push and, for chat and comment-reply batches, blanks a field whose value differs across the
 * batch. Formatting gives either a count summary or the single notice's own message.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

//消息上报管理器，负责消息过滤，合并等
public  class Notice{

	//各种通知处理逻辑区别
	public enum ShowType {
		ARTICLE,// 文章
		NEW_MESSAGE, //新消息
		COMMENT_REPLY, //评论回复
		SYSTEM_MESSAGE, //系统消息
		COUPON, //优惠劵
		ORDER, //分享 团购 优惠
		MAX
	}

	/**
	 * Chosen once at construction; it selects the merge and format branches.
	 */
	final ShowType showType;
	/**
	 * Kept in the order add was called, so the last element is the newest notice.
	 */
	final List<NoticeMeta> notices = new ArrayList<NoticeMeta>();

	public Notice(ShowType showType) {
		this.showType = showType;
	}

	public void add(NoticeMeta notice) {
		notices.add(notice);
	}

	public void clear(){
		notices.clear();
	}

	/**
	 * With no notices the result is null, and with one it is that notice's push unchanged. With
	 * two or more, the per-category merge below runs.
	 */
	public PushVO megerToPush() {
		PushVO pushvo;
		switch (notices.size()) {
		case 0:
			pushvo = null;
			break;
		case 1:
			pushvo = notices.get(0).getPush();
			break;
		default:
			pushvo = megerMultiNotice();
		}

		return pushvo;
	}

	/**
	 * Returns the id of the most recently added notice, or -1 when the batch is empty.
	 */
	public int getLastNoticeId(){
		if(notices.size() >= 1) {
			NoticeMeta noticeMeta = notices.get(notices.size() - 1);
			return noticeMeta.getNoticeId();
		}
		return -1;
	}

	/**
	 * Each ShowType except MAX has a branch here; for MAX the result stays null.
	 */
	public String formatMessage(){

		if(notices == null) {
			return null;
		}

		String msg = null;
		switch (showType) {
			case ARTICLE:
				msg = formatArticle();
				break;
			case NEW_MESSAGE:
				msg = formatNewMessage();
				break;
			case COMMENT_REPLY:
				msg =  formatCommentReply();
				break;
			case SYSTEM_MESSAGE:
				msg =  formatSystemMessage();
				break;
			case COUPON:
			case ORDER:
				msg = formatOrder();
				break;
		}
		return msg;
	}

	private PushVO megerMultiNotice(){
		PushVO  pushvo = null;
		switch (showType) {
			case ARTICLE:
				pushvo =  megerArticle();
				break;
			case NEW_MESSAGE:
				pushvo = megerNewMessage();
				break;
			case COMMENT_REPLY:
				pushvo = megerCommentReply();
				break;
			case SYSTEM_MESSAGE:
				pushvo = megerSystemMessage();
				break;
			case COUPON:
			case ORDER:
				pushvo = megerOrder();
		}
		return  pushvo;
	}

	private PushVO megerArticle(){
		assert notices.size() == 0;
		return notices.get(notices.size() - 1).getPush();
	}

	private PushVO megerOrder(){
		assert notices.size() == 0;
		return notices.get(notices.size() - 1).getPush();
	}

	private PushVO megerSystemMessage(){
		assert notices.size() > 1;

		PushVO pushVO = notices.get(notices.size() - 1).getPush();

		return pushVO;
	}

	/**
	 * Returns the newest push. Its type is set to -1 as soon as any notice in the batch has a
	 * different raw type. For example, pushes of type 3 and type 4 both fall under COMMENT_REPLY,
	 * so the merged push gets type -1.
	 */
	private PushVO megerCommentReply(){
		assert notices.size() > 1;

		PushVO pushVO = notices.get(notices.size() - 1).getPush();
		int type = pushVO.getType();

		for (NoticeMeta notice : notices) {
			if (type != notice.getPush().getType()) {
				pushVO.setType(-1);
				break;
			}
		}
		return pushVO;
	}

	/**
	 * The newest push keeps its task id only when every notice in the batch carries that same task
	 * id; otherwise the id is set to null.
	 */
	private PushVO megerNewMessage(){
		assert notices.size() > 1;
		PushVO pushVO = notices.get(notices.size() - 1).getPush();

		String taskid = pushVO.getTaskid();
		for (NoticeMeta notice : notices){
			if(!StringUtils.equals(taskid, notice.getPush().getTaskid())) {
				pushVO.setTaskid(null);	//合并消息不用taskid

				break;
			}
		}
		return pushVO;
	}

	private String formatSystemMessage(){
		// For example, three notices give "你有3条新的系统通知". A single notice gets the text without a
		// count.
		return (notices.size() > 1) ?  "你有" + notices.size() + "条新的系统通知"  : "你有新的系统通知";
	}

	private String formatCommentReply(){
		return (notices.size() > 1) ?  "你有" + notices.size() + "条新的评论回复"  : "你有新的评论回复";
	}

	private String formatArticle(){
		assert notices.size() == 1;
		NoticeMeta noticeMeta = notices.get(0);
		return noticeMeta.getPush().getMsg();
	}

	private String formatOrder(){
		assert notices.size() == 1;
		NoticeMeta noticeMeta = notices.get(0);
		return noticeMeta.getPush().getMsg();
	}

	/**
	 * With several notices the text is a count, for example 5 gives "你有5条新消息". With exactly one
	 * notice, that push's own message is used.
	 */
	private String formatNewMessage(){

		String msg;
		if(notices.size() > 1){
			msg =  "你有" + notices.size() + "条新消息";
		}else{

			NoticeMeta noticeMeta = notices.get(0);
			msg = noticeMeta.getPush().getMsg();
		}
		return msg;
	}


}
