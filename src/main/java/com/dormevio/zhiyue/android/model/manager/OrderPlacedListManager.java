/*
 * Wraps ZhiyueApi calls for placed orders, refunds, cancellations and product reviews, and keeps
 * no local cache of orders. Paged lists use a server cursor. loadNew and getReviews fetch a page.
 * loadMore and getMoreReviews fetch the next page from the cursor stored in the list the caller
 * passes in, then append to that list. placeOrder also records the order data string in
 * UserSettings for the signed-in user.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderPlacedListManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	final UserManager userManager;
	final UserSettings userSettings;

	public OrderPlacedListManager(ZhiyueApi api, UserManager userManager,
			UserSettings userSettings) {
		this.api = api;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	public void clear() {
	}

	public OrderOrderMetas loadNew(String type, String status, String size)
			throws HttpException, DataParserException {
		// "0" is the cursor for the first page; loadMore continues from the cursor held in the
		// returned list.
		return api.getOrderOrders(type, status, "0", size);
	}

	public void removeItem(String type, String status, String orderId) {

	}

	

	public ProductReviewMetas getReviews(String productId, String next,
			boolean hasLike) throws HttpException, DataParserException {
		return api.getReviews(productId, next, hasLike);
	}

	/**
	 * metas must be non-null because its cursor is read before the call. A null or empty page
	 * leaves metas and its cursor untouched. Otherwise the new items are appended in place and the
	 * cursor advanced, and the same object is returned either way.
	 */
	public ProductReviewMetas getMoreReviews(String productId,
			ProductReviewMetas metas, boolean hasLike) throws HttpException,
			DataParserException {
		ProductReviewMetas more = api
				.getReviews(productId, metas.getNext(), hasLike);
		if (more == null || more.size() == 0)
			return metas;
		metas.getItems().addAll(more.getItems());
		metas.setNext(more.getNext());
		return metas;
	}

	public OrderOrderMeta placeOrder(String itemId, String rev,
			String data, String pids, String amounts, String types, String payMethod) throws HttpException,
			DataParserException {
		// If orderPlace throws, nothing is saved. Otherwise data is stored under the current
		// user's id whatever the returned meta contains.
		OrderOrderMeta ret = api.orderPlace(itemId, rev, data, pids, amounts, types, payMethod);
		// The user is checked for null before its id is read, so an order placed with no user
		// still returns the result but saves no data.
		if (userManager.getUser()!=null)
		{
			userSettings.setOrderUserData(userManager.getUser().getId(), data);
		}
		return ret;
	}

	/**
	 * The order, refund, cancel and review actions from here on return the server reply unchanged
	 * and update nothing locally.
	 */
	public OrderOrderMeta confirmOrder(String orderId) throws HttpException,
			DataParserException {
		OrderOrderMeta m = api.orderConfirm(orderId);
		return m;
	}

	public ActionMessage finishOrder(String orderId) throws HttpException,
			DataParserException {
		ActionMessage m = api.finishOrder(orderId);
		return m;
	}

	public OrderOrderMeta previewOrder(String data) throws HttpException,
			DataParserException {
		return api.previewOrder(data);
	}

	public ActionMessage postOrder(String orderId) throws HttpException,
			DataParserException {
		ActionMessage m = api.postOrder(orderId);
		return m;
	}

	public ActionMessage refundApply(String orderId) throws HttpException,
			DataParserException {
		ActionMessage m = api.refundApply(orderId);
		return m;
	}

	public ActionMessage refundComplain(String orderId, String reason)
			throws HttpException, DataParserException {
		ActionMessage m = api.refundComplain(orderId, reason);
		return m;
	}

	public ActionMessage refundConfirm(String orderId) throws HttpException,
			DataParserException {
		ActionMessage m = api.refundConfirm(orderId);
		return m;
	}

	public ActionMessage refundDeny(String orderId) throws HttpException,
			DataParserException {
		ActionMessage m = api.refundDeny(orderId);
		return m;
	}

	public ActionMessage orderCancel(String orderId, String reason, String remark)
			throws HttpException, DataParserException {
		ActionMessage m = api.orderCancel(orderId, reason, remark);
		return m;
	}

	public List<String> getCancelReasons() throws HttpException,
			DataParserException {
		return api.getCancelReasons();
	}

	public ActionMessage addReview(String productId, String orderId,
			String review, String images, int rate) throws HttpException,
			DataParserException {
		ActionMessage m = api.addReview(productId, orderId, review,
				images, rate);
		return m;
	}

	public ActionMessage removeReview(String productId, String reviewId)
			throws HttpException, DataParserException {
		ActionMessage m = api.removeReview(productId, reviewId);
		return m;
	}

	public OrderOrderMeta findOrder(String type, String orderId) {
		return null;
	}

	/**
	 * Same paging rule as getMoreReviews: the caller's list is extended in place and returned. An
	 * empty page returns it unchanged with its old cursor kept.
	 */
	public OrderOrderMetas loadMore(String type, String status,
			OrderOrderMetas metas, String size) throws HttpException,
			DataParserException {
		OrderOrderMetas more = api.getOrderOrders(type, status,
				metas.getNext(), size);
		if (more == null || more.size() == 0)
			return metas;
		metas.getItems().addAll(more.getItems());
		metas.setNext(more.getNext());
		return metas;
	}

}
