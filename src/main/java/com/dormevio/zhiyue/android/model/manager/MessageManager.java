/*
 * Caches message pages per message-type key for one user. queryNewUserMessages fetches a first
 * page and stores it under its type. queryMoreUserMessage reads the stored page's cursor under the
 * read lock, drops the lock during the network call, then concatenates into that same stored
 * object under the write lock. setOrderStatus changes order status in place on the cached "all"
 * page.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MessageManager {
	public static final String MESSAGES_ALL = "-1";
	public static final String MESSAGES_COMMENT = "3";

	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi zhiyueApi;
	final String uid;
	/**
	 * Keyed by the type string passed in, such as MESSAGES_ALL or MESSAGES_COMMENT.
	 */
	final HashMap<String, Messages> messages = new HashMap<String, Messages>();

	public MessageManager(ZhiyueApi zhiyueApi, String uid) {
		this.zhiyueApi = zhiyueApi;
		this.uid = uid;
	}

	public Messages getUserMessages(String type) {
		try {
			rwLocker.readLock().lock();
			return messages.get(type);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public Messages queryNewUserMessages(ExcuteType excuteType, String type,
			String count) throws HttpException, NetworkUnusableException,
			DataParserException, IOException {
		// The request runs outside the lock; only storing the page is guarded, and a new page
		// replaces any earlier one for that type.
		Messages msgs = zhiyueApi.userMessages(excuteType, uid, type, null,
				count);
		try {
			rwLocker.writeLock().lock();
			messages.put(type, msgs);
			return msgs;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int queryMoreUserMessage(String type, String count)
			throws HttpException, IOException, DataParserException,
			NetworkUnusableException {
		Messages msgs = null;
		try {
			rwLocker.readLock().lock();
			msgs = messages.get(type);
			// Without a first page there is no cursor, so nothing is fetched and 0 is returned.
			if (msgs == null)
				return 0;
			if (msgs.getNext().equals("-1"))
				return 0;
		} finally {
			rwLocker.readLock().unlock();
		}
		Messages result = zhiyueApi.userMessages(ExcuteType.REMOTE_ONLY, uid,
				type, msgs.getNext(), count);
		try {
			rwLocker.writeLock().lock();
			if (result == null)
				return 0;
			// msgs is the object held in the map, so concatenating updates the cached page
			// directly.
			msgs.concat(result);
			return result.getItems().size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	// 设置已下单订单的状态
	public void setOrderStatus(String orderId, OrderMessageMeta.OrderStatus orderStatus) {
		// Only pages stored under MESSAGES_ALL are searched.
		Messages messages = getUserMessages(MESSAGES_ALL);
		List<Message> listMessage = messages.getItems();
		for (int i = 0; i < listMessage.size(); i++) {
			Message message = listMessage.get(i);
			Message.MessageType type = message.getEnumType();
			if (type == Message.MessageType.placed_order && message.getOrder() != null
					&& StringUtils.equals(message.getOrder().getId(), orderId)) {
				// The enum ordinal is stored as the status value.
				message.getOrder().setStatus(orderStatus.ordinal());
			}
		}
	}
}
