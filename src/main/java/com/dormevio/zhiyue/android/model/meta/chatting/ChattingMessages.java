/*
 * Holds a conversation's loaded messages, the cursor to an earlier page, and, separately, the last
 * system message.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个会话已加载的消息，按时间先后排列；prev 为更早一页的位置
 */
public class ChattingMessages {
	List<ChattingMessage> messages;
	String prev;
	ChattingMessage lastSystemMessage;

	public ChattingMessages(List<ChattingMessage> messages, String prev) {
		// A null list becomes an empty one, so getLastMessage and remove never meet a null list.
		this.messages = messages == null ? new ArrayList<ChattingMessage>() : messages;
		this.prev = prev;
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public ChattingMessage getLastMessage() {
		// Newest message is the tail entry; null when nothing is loaded.
		return messages.size() == 0 ? null : messages.get(messages.size() - 1);
	}

	public ChattingMessage getLastSystemMessage() {
		return lastSystemMessage;
	}

	public void setLastSystemMessage(ChattingMessage lastSystemMessage) {
		this.lastSystemMessage = lastSystemMessage;
	}

	public void remove(long msgId) {
		Iterator<ChattingMessage> it = messages.iterator();
		while (it.hasNext()) {
			// Removes every message with that id, so remove(-1) drops all unsent local messages at
			// once.
			if (it.next().getId() == msgId) {
				it.remove();
			}
		}
	}
}
