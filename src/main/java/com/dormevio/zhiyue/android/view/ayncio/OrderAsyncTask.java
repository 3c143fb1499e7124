/*
 * Wraps the order, shop, product, review, membership and seller-account operations of
 * ZhiyueModel's managers in asynchronous tasks, so each public method, except getCancelReasons,
 * starts one task and reports back through a callback instead of returning a value. The task
 * classes declared here share one cycle: onPreExecute calls the callback's onBegin, doInBackground
 * calls a manager and stores either its return value or the caught exception in a small result
 * holder, and onPostExecute hands that holder's contents to handle. Paged lists use a loadNew and
 * loadMore pair on the same manager: a new load, optionally after clearing that manager's list,
 * returns the first page, while a further load asks the manager for more and then re-reads the
 * whole list. Local image drafts are uploaded inside the task before the request that needs their
 * ids, so an upload failure stops that request from being sent.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.model.meta.order.PlaceProductData;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.MapTask.MapCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only the model reference plus constants, so one instance can start any number of tasks;
 * every task reads the same zhiyueModel.
 */
public class OrderAsyncTask {

	/**
	 * Page size for defined-order, shop, liked, product and street pages; the list tasks also
	 * compare a returned count against it to decide hasMore when no list object came back.
	 */
	static final int ORDER_ITEM_SIZE_INT = 20;
	/**
	 * Page size for placed-order pages; the review list task uses it as its hasMore threshold too.
	 */
	static final int ORDER_ORDER_SIZE_INT = 20;
	/**
	 * String form of the page size, here "20", because the managers take page sizes as strings.
	 */
	static final String ORDER_ITEM_SIZE = String
			.valueOf(ORDER_ITEM_SIZE_INT);
	/**
	 * Same conversion for the placed-order page size, giving "20".
	 */
	static final String ORDER_ORDER_SIZE = String
			.valueOf(ORDER_ORDER_SIZE_INT);
	/**
	 * Gateway to every manager used below; set once in the constructor and read by all tasks.
	 */
	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Runs GetDefaultsTask, so the callback gets onBegin, then either the defaults or the
	 * exception from the defined-list manager.
	 */
	public void getDefaults(GetDefaultsCallback callback) {
		new GetDefaultsTask().setCallback(callback).execute();
	}

	/**
	 * First page of defined orders; with remote true the defined-list manager is cleared before
	 * loadNew runs.
	 */
	public void loadNewDefinedOrders(final DefinedOrderListCallback callback,
			boolean remote) {
		new DefinedOrderListTask(null, true, remote).setCallback(callback)
				.execute();
	}

	/**
	 * Passes remote as false because DefinedOrderListTask only checks remote on a new load;
	 * lastOrders is handed to the manager's loadMore.
	 */
	public void loadMoreDefinedOrders(OrderItemMetas lastOrders,
			final DefinedOrderListCallback callback) {
		new DefinedOrderListTask(lastOrders, false, false).setCallback(callback)
				.execute();
	}

	/**
	 * First page of shops for one clipId and tag pair; with remote true the shop list for that
	 * same pair is cleared first.
	 */
	public void loadNewShops(String clipId, String tag, boolean remote,
			final DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, null, true, remote)
				.setCallback(callback).execute();
	}

	/**
	 * Next page of shops for the same clipId and tag; they must match the pair used for the first
	 * page, because the full list is re-read by that pair.
	 */
	public void loadMoreShops(String clipId, String tag,
			OrderItemMetas last, final DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, last, false, false).setCallback(
				callback).execute();
	}

	/**
	 * Looks up one item's status through an anonymous StatusTask whose query reads the order
	 * status manager.
	 */
	public void getStatus(final String itemId, StatusCallback callback) {
		new StatusTask() {

			@Override
			protected OrderStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager()
						.get(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Batch variant: the status manager's query returns a map, passed as a whole to the MapTask
	 * callback.
	 */
	public void getStatus(final List<String> ids, MapCallback callback) {
		new MapTask() {

			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager()
						.query(ids);
			}
		}.setCallback(callback).execute();
	}

	
	/**
	 * Previews an order by its number; any exception from previewOrder propagates out of query and
	 * is left to GenericAsyncTask.
	 */
	public void previewOrder(final String orderNum, final Callback<OrderOrderMeta> callback){
		new GenericAsyncTask<OrderOrderMeta>() {

			@Override
			protected void query(
					GenericAsyncTask<OrderOrderMeta>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers()
						.getOrderPlacedListManager().previewOrder(orderNum);

			}
		}.setCallback(callback).execute();
	}
	
	
	/**
	 * Same shape as getStatus, but reads the member status manager and reports through
	 * MemberStatusCallback.
	 */
	public void getMemberStatus(final String itemId, MemberStatusCallback callback) {
		new MemberStatusTask() {

			@Override
			protected OrderMemberStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager()
						.get(itemId);
			}
		}.setCallback(callback).execute();
	}
	/**
	 * Batch member status; the ids list is read only inside query, so it should not be changed by
	 * the caller until the task has run.
	 */
	public void getMemberStatus(final List<String> ids, MapCallback callback) {
		new MapTask() {

			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager()
						.query(ids);
			}
		}.setCallback(callback).execute();
	}	

	
	/**
	 * Likes an item; the ActionMessage from the like manager is delivered to the callback.
	 */
	public void likeOrder(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager()
						.orderLike(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Reverse of likeOrder, through the same like manager.
	 */
	public void unlikeOrder(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager()
						.orderUnlike(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * First page of liked items; remote true clears the like manager before loadNew.
	 */
	public void loadNewLiked(final DefinedOrderListCallback callback,
			boolean remote) {
		new LikedListTask(null, true, remote).setCallback(callback).execute();
	}

	/**
	 * Next page of liked items after lastOrders; the whole list is then read back with getData.
	 */
	public void loadMoreLiked(OrderItemMetas lastOrders,
			final DefinedOrderListCallback callback) {
		new LikedListTask(lastOrders, false, false).setCallback(callback).execute();
	}

	/**
	 * First page of placed orders filtered by type and status; unlike the other lists there is no
	 * remote flag, so nothing is cleared first.
	 */
	public void loadNewPlacedOrders(String type, String status,
			PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, status, null, true).setCallback(callback).execute();
	}
	
	/**
	 * Appends after lastOrders; lastOrders must not be null here, because the task subtracts its
	 * size to count the new rows.
	 */
	public void loadMorePlacedOrders(String type, String status, OrderOrderMetas lastOrders,
			PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, status, lastOrders, false).setCallback(callback).execute();
	}
	
	/**
	 * remote picks the source: true asks the model directly, false reads the item manager's copy.
	 */
	public void getOrderInfo(final String itemId, final boolean remote,
			OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				if (remote)
					return zhiyueModel.getOrderItem(itemId);
				else
					return zhiyueModel.getOrderManagers().getOrderItemManager()
							.getOrderItem(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Catches inside query and stores the exception in result.e, so nothing propagates out of
	 * query for this call.
	 */
	public void removeOrderInfo(final String itemId, final String withdraw, 
			Callback<OrderRemoveMeta> callback) {
		
		new GenericAsyncTask<OrderRemoveMeta>() {

			@Override
			protected void query(Result result) {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderDefinedListManager().removeItem(itemId, withdraw);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Opens membership on an item with an intro text and returns the updated item meta through
	 * OrderItemCallback.
	 */
	public void openMember(final String itemId, final String intro,
							OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager()
						.orderOpenMember(itemId, intro);
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Joins membership through the member card manager under the user's extension data, not the
	 * order managers.
	 */
	public void joinMember(final String itemId,
			ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager()
						.getMyMemberCardManager().orderJoinMember(itemId);
			}

		}.setCallback(callback).execute();
	}
	
	/**
	 * Counterpart of joinMember, using orderRemoveMember on the same member card manager.
	 */
	public void unjoinMember(final String itemId,
			ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager()
						.getMyMemberCardManager().orderRemoveMember(itemId);
			}

		}.setCallback(callback).execute();
	}
	
	/**
	 * Uses an inline AsyncTask instead of DefinedOrderListTask because the member card manager has
	 * its own loadNew, loadMore and getData calls.
	 */
	public void myMember(final boolean isNew,
			final DefinedOrderListCallback callback) {
		new AsyncTask<Void, Void, DefinedOrderListResult>() {

			@Override
			protected void onPostExecute(DefinedOrderListResult result) {
				super.onPostExecute(result);

				if (callback != null) {
					// hasMore starts false here and turns true only when the list reports a
					// positive next value; a null list always gives false, unlike the list tasks
					// below.
					boolean hasMore = false;
					if (result.result != null) {
						if (result.result.getLongNext() > 0) {
							hasMore = true;
						}
					}

					// Passes the exception and the list together; on failure result.result is null
					// and count is 0.
					callback.handle(result.e, result.result, result.count,
							hasMore);

				}
			}

			@Override
			protected DefinedOrderListResult doInBackground(Void... params) {
				DefinedOrderListResult result = new DefinedOrderListResult();
				try {
					// A new load takes the first page and counts its size; null gives 0.
					if (isNew) {
						result.result = zhiyueModel
								.getMyExtensionDataManager()
								.getMyMemberCardManager().loadNew();
						result.count = result.result == null ? 0 : result.result
								.size();
					} else {
						// loadMore's return value becomes the count, then getData supplies the
						// whole list kept by the manager.
						result.count = zhiyueModel.getMyExtensionDataManager()
								.getMyMemberCardManager().loadMore();
						result.result = zhiyueModel.getMyExtensionDataManager()
								.getMyMemberCardManager().getData();
					}
				} catch (Exception e) {
					result.e = e;
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null)
					callback.onBegin();
			}
		}.execute();
	}

	/**
	 * Sends a notice text to the member group of itemId through the model.
	 */
	public void memberGroupNotice(final String text, final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.memberGroupNotice(text, itemId);
			}

		}.setCallback(callback).execute();
	}
	
	// product manage

	private String uploadImage(ImageDraftImpl imageDraft, SystemManagers systemManagers) 
			throws IOException{
		// Starts as empty, so a null draft or a draft without a path yields "" and nothing is
		// uploaded.
		String path = "";
		if (imageDraft != null) {
			if (imageDraft.getPath() != null){
				// Uploads into the app image directory using a DraftImageUploader bound to this
				// model.
				SyncImageUploader draftUploader = new SyncImageUploader(
						systemManagers.getAppImageDir().getAbsolutePath(),
						new DraftImageUploader(zhiyueModel));

				ImagePostResult postResult = draftUploader.execute(imageDraft).postResult;
				// Any non-zero code, or no post result at all, counts as failure.
				if (postResult == null || 
						postResult.getActionMessage().getCode() != 0) {
					// The server's message becomes the exception text; when there is no post
					// result the message is null.
					throw new IOException(postResult == null ? null
							: postResult.getActionMessage().getMessage());
				} 
				else {
					// On success the uploaded image's id is taken from the action message's
					// message text.
					path = postResult.getActionMessage().getMessage();
				}
			}
		}
		return path;
	}

	// Uploads local drafts and joins the resulting image ids with ';'
	private String uploadImages(List<ImageDraftImpl> images) throws IOException{
		// Returns "" for a null or empty list.
		String imageIds = "";
		if (images != null && images.size() > 0) {
			for (ImageDraftImpl imageDraft : images) {
				// Only local drafts are uploaded; the others already carry a server id in getPath
				// and are appended as they are.
				if (imageDraft.isLocal()) {
					// A local draft whose path is null contributes "", leaving an empty slot, as
					// in "a;;b".
					imageIds += uploadImage(imageDraft, zhiyueModel.getSystemManagers());
				} else {
					imageIds += imageDraft.getPath();
				}
				// Every entry is followed by ';', so "a" and "b" first give "a;b;".
				imageIds += ";";
			}
			if (imageIds.length() > 0) {
				// Drops the trailing ';', turning "a;b;" into "a;b"; an IOException from any
				// upload aborts the whole join.
				imageIds = imageIds.substring(0, imageIds.length() - 1);
			}
		}

		return imageIds;
	}
	
	/**
	 * Creates or updates a product with an already uploaded imageId; the three prices are sent as
	 * strings with two decimals, e.g. 12.5 becomes "12.50" and 3.456 becomes "3.46".
	 */
	public void createProduct(final String productId, final String itemId,
			final String imageId, final String name, 
			final String desc, final double price,final double regularPrice,final int stock,final int type,
			final double groupPrice,
			final int groupMaxAmount,final int groupMinAmount,final int groupLimit,
			final String groupStart, final String groupClose,final String groupNotice,
				OrderProductCallback callback) {
		new OrderProductTask() {

			@Override
			protected OrderProductMeta query() throws Exception {
				return zhiyueModel
						.getOrderManagers()
						.getOrderProductManager()
						.createProduct(productId, itemId, imageId, name, 
								desc, String.format("%.2f", price),String.format("%.2f", regularPrice),
								stock,type,
								String.format("%.2f", groupPrice),groupMaxAmount,groupMinAmount,groupLimit,
								groupStart,groupClose,groupNotice);
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Takes groupMinAmount before groupMaxAmount, the reverse of the other overload, yet passes
	 * max then min to the manager as that overload does; groupPrice arrives already as a string
	 * and is sent unformatted.
	 */
	public void createProduct(final String productId, final String itemId,
			final List<ImageDraftImpl> drafts, final String name, 
			final String desc, final double price,final double regularPrice,final int stock,final int type,
			String groupPrice,
			int groupMinAmount,int groupMaxAmount,int groupLimit,
			String groupStart, String groupClose,String groupNotice,
				OrderProductCallback callback) {
		new OrderProductTask() {
			@Override
			protected OrderProductMeta query() throws Exception {
				// The drafts are uploaded first, when the arguments are evaluated, so an
				// IOException from uploadImages ends the task before createProduct is called.
				return zhiyueModel
						.getOrderManagers()
						.getOrderProductManager()
						.createProduct(productId, itemId,
								uploadImages(drafts), name, 
								desc, String.format("%.2f", price),String.format("%.2f", regularPrice),
								stock,type,
								groupPrice,groupMaxAmount,groupMinAmount,groupLimit,
								groupStart,groupClose,groupNotice);
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Removes one product of itemId; the manager's ActionMessage is the result.
	 */
	public void productRemove(final String productId, final String itemId,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productRemove(productId, itemId);				
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Sends both the map and a comma list of its keys.
	 */
	public void productBatchRemove(final Map<String, String> productIdList,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				// Keys are taken in the map's iteration order; for keys p1 and p2 the joined
				// string is "p1,p2".
				List<String> idList = new ArrayList<String>();
				for (String productId : productIdList.keySet()) {
					idList.add(productId);
				}
				String productIds = StringUtils.join(idList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productBatchRemove(productIdList, productIds);				
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Pins or unpins one product of itemId according to pin.
	 */
	public void productPin(final String itemId, final String productId, final boolean pin,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productPin(itemId, productId, pin);				
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Same key-joining scheme as productBatchRemove; pin applies to every product in the map.
	 */
	public void productBatchPin(final Map<String, String> idList, final boolean pin,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result)
					throws Exception {
				List<String> productIdList = new ArrayList<String>();
				for (String productId : idList.keySet()) {
					productIdList.add(productId);
				}
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productBatchPin(idList, productIds, pin);				
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Same scheme again; off is passed through to productBatchOnline unchanged.
	 */
	public void productBatchOnline(final Map<String, String> idList, final boolean off,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result)
					throws Exception {
				List<String> productIdList = new ArrayList<String>();
				for (String productId : idList.keySet()) {
					productIdList.add(productId);
				}
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productBatchOnline(idList, productIds, off);				
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Lists the clips a product belongs to.
	 */
	public void productListClips(final String productId, 
			Callback<ProductListClipsMeta> callback) {
		new GenericAsyncTask<ProductListClipsMeta>() {
			@Override
			protected void query(
					GenericAsyncTask<ProductListClipsMeta>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productListClips(productId);				
			}
		}.setCallback(callback).execute();

	}

	
	/**
	 * Joins both lists with commas, e.g. clips c1 and c2 become "c1,c2", then applies every listed
	 * clip to every listed product in one call.
	 */
	public void productApplyClip(final List<String> productIdList, final List<String> clipIds, 
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result)
					throws Exception {
				String clipId = StringUtils.join(clipIds, ",");
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.productApplyClip(productIds, clipId);				
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Reads full product details for productId.
	 */
	public void productInfo(final String productId, 
			Callback<OrderProductMeta> callback) {
		new GenericAsyncTask<OrderProductMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
							.productInfo(productId);								
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Sends action for productId to productRequestNotice; action is passed through unchanged.
	 */
	public void productRequestNotice(final String productId, final int action, 
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result =zhiyueModel.getOrderManagers().getOrderProductManager()
							.productRequestNotice(productId, action);		
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Reports a notice for productId through productReceiveNotice.
	 */
	public void productReceiveNotice(final String productId,
			Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result =zhiyueModel.getOrderManagers().getOrderProductManager()
							.productReceiveNotice(productId);		
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Paged products of one item; order, asc, type and status go to the manager as given and must
	 * stay the same between first and later pages.
	 */
	public void loadOrderProducts(final String itemId, final boolean deleted,
			final boolean isNew,
			final boolean forceRemote, final String order, final String asc, final String type, 
			final String status,
			Callback<OrderProductMetas> callback) {

		new GenericAsyncTask<OrderProductMetas>() {

			@Override
			protected void query(Result result) throws Exception {
				// Always uses the shared page size of 20.
				final String loadSize = ORDER_ITEM_SIZE;
				if (isNew) {
					// forceRemote only matters for a new load; the item's product list is cleared
					// before loadNew.
					if (forceRemote)
						zhiyueModel.getOrderManagers().getOrderProductManager()
								.clear(itemId);
					result.result = zhiyueModel.getOrderManagers()
							.getOrderProductManager()
							.loadNew(itemId, deleted, loadSize, order, asc, type, status);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					// loadMore returns the count; getItems then gives the full list for itemId,
					// not just the new page.
					result.count = zhiyueModel.getOrderManagers()
							.getOrderProductManager()
							.loadMore(itemId,  deleted, loadSize, order, asc, type, status);
					result.result = zhiyueModel.getOrderManagers()
							.getOrderProductManager().getItems(itemId);
				}

			}
		}.setCallback(callback).execute();

	}

	
	/**
	 * Loads the product clips in one call; count is the list size, 0 when null.
	 */
	public void loadProductClips(Callback<List<ClipMeta>> callback) {
		new GenericAsyncTask<List<ClipMeta>>() {
			@Override
			protected void query(Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
						.loadProductClips();	
				result.count = result.result == null? 0:result.result.size();
			}
		}.setCallback(callback).execute();
	}

	// simple

	public void defineSimpleOrder(final String name, final String tel,
			final String qq, final String email, final String address,
			final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final ImageDraftImpl imageDraft,
			final String clipId, final String tagId,
			final String openTime, String closeTime,
			final boolean canMsg, final List<ImageDraftImpl> extraImages,
			final String lat, final String lng,
			OrderItemCallback callback) {

		// Creates a simple order item; the main image and the extra images are uploaded inside
		// query before submitNewSimpleItem is called.
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				// fields must not be null; each name is followed by ';' with the trailing one
				// kept, so "size" and "color" give "size;color;".
				String fieldsStr = "";
				for (OrderFieldMeta meta: fields) {
					fieldsStr += meta.getName();
					fieldsStr += ";";
				}
				// Arguments evaluate left to right, so the main image uploads before the extras;
				// canMsg becomes "1" or "0".
				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitNewSimpleItem(
								name,
								tel,
								qq,
								email,
								address,
								memo,
								fieldsStr,
								title,
								desc,
								uploadImage(imageDraft, zhiyueModel.getSystemManagers()),
								clipId,
								tagId,
								openTime,
								closeTime,
								canMsg ? "1" : "0",
								uploadImages(extraImages), lat, lng);
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Update with an existing imageId; only the extra images are uploaded here.
	 */
	public void updateSimpleOrder(final String name, final String tel,
			final String qq, final String email, final String address, final String memo,
			final List<OrderFieldMeta> fields, final String title, final String desc, final String itemId,
			final String imageId,final String clipId,final String tagId, final String openTime, String closeTime,
			final boolean canMsg, final List<ImageDraftImpl> extraImages,
			final String lat, final String lng,
			OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				// Same field string as defineSimpleOrder, trailing ';' included.
				String fieldsStr = "";
				for (OrderFieldMeta meta: fields) {
					fieldsStr += meta.getName();
					fieldsStr += ";";
				}
				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitUpdateSimpleItem(
								name,
								tel,
								qq,
								email,
								address,
								memo,
								fieldsStr,
								title,
								desc, 
								itemId, 
								imageId,
								clipId,
								tagId,
								openTime,
								closeTime,
								canMsg ? "1" : "0",
								uploadImages(extraImages), lat, lng);
			}
		}.setCallback(callback).execute();

	}
	
	
	/**
	 * Update that takes an image draft instead of an id; a null draft sends "" as the image.
	 */
	public void updateSimpleOrder(final String name, final String tel,
			final String qq, final String email, final String address, final String memo,
			final List<OrderFieldMeta> fields, final String title, final String desc, 
			final String itemId, final ImageDraftImpl imageDraft, final String clipId,
			 final String tagId,final String openTime, String closeTime,
			final boolean canMsg, final List<ImageDraftImpl> extraImages,
			final String lat, final String lng,
			OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				// Built the same way as in the other two simple-order methods, so they send the
				// same format.
				String fieldsStr = "";
				for (OrderFieldMeta meta: fields) {
					fieldsStr += meta.getName();
					fieldsStr += ";";
				}
				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitUpdateSimpleItem(
								name,
								tel,
								qq,
								email,
								address,
								memo,
								fieldsStr,
								title,
								desc, 
								itemId, 
								uploadImage(imageDraft, zhiyueModel.getSystemManagers()),
						 		clipId,
						 		tagId,
								openTime,
								closeTime,
								canMsg ? "1" : "0",
								uploadImages(extraImages),
								lat, lng);
			}
		}.setCallback(callback).execute();

	}


	// order

	public void getOrderOrderInfo(final String orderId, OrderOrderCallback callback) {
		// Loads one order by id straight from the model, outside the order managers.
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Places an order; dataValueMap is sent as JSON and the product map as three parallel ';'
	 * lists.
	 */
	public void placeOrder(final String itemId, final String rev,final Map<String, String> dataValueMap,
			final Map<String, PlaceProductData> productDataMap,
			final String payMethod,
			OrderOrderCallback callback) {
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				
				// Serialises the form values into one JSON string for the data parameter.
				String data= JsonWriter.writeValue(dataValueMap);
				Iterator<Entry<String, PlaceProductData>> ite = productDataMap
						.entrySet().iterator();
				String products = "";
				String amounts = "";
				String types = "";
				while (ite.hasNext()) {
					Entry<String, PlaceProductData> entry = ite.next();
					// A ';' is added only when the string so far is non-blank, so a blank first
					// value would shift the lists out of line.
					if (!StringUtils.isBlank(products)) {
						products += ";";
					}
					// For entries p1 (amount 2, type 0) then p2 (amount 1, type 1), the loop gives
					// "p1;p2", "2;1" and "0;1", in the map's iteration order.
					products += entry.getKey();
					PlaceProductData placeProductData = entry.getValue();
					if (!StringUtils.isBlank(amounts)) {
						amounts += ";";
					}
					amounts += placeProductData.getAmount();
					
					if (!StringUtils.isBlank(types)) {
						types += ";";
					}
					types += placeProductData.getType();
				}
				return zhiyueModel
						.getOrderManagers()
						.getOrderPlacedListManager()
						.placeOrder(itemId, rev, data, products, amounts, types, payMethod);
			}
		}.setCallback(callback).execute();
	}

	
	/**
	 * Confirms an order and returns the updated order meta through OrderOrderCallback.
	 */
	public void confirmOrder(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel
						.getOrderManagers()
						.getOrderPlacedListManager()
						.confirmOrder(orderId);
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Marks an order finished; the placed-list manager's ActionMessage is the result.
	 */
	public void finishOrder(final String orderId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.finishOrder(orderId);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Calls postOrder on the placed-list manager for orderId; the same ActionMessage shape as
	 * finishOrder.
	 */
	public void postOrder(final String orderId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.postOrder(orderId);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Starts a refund request for orderId.
	 */
	public void refundApply(final String orderId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.refundApply(orderId);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Refuses the refund requested for orderId.
	 */
	public void refundDeny(final String orderId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.refundDeny(orderId);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Accepts the refund requested for orderId.
	 */
	public void refundConfirm(final String orderId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.refundConfirm(orderId);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Files a complaint about a refund, sending reason with it.
	 */
	public void refundComplain(final String orderId, final String reason, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.refundComplain(orderId, reason);		
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Cancels an order, sending reason and remark to the manager.
	 */
	public void orderCancel(final String orderId, final String reason, final String remark, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.orderCancel(orderId, reason, remark);		
			}
		}.setCallback(callback).execute();
		
	}

	/**
	 * The only method that calls a manager directly on the caller's thread and throws its
	 * exception instead of using a task.
	 */
	public List<String> getCancelReasons() throws Exception {
		return zhiyueModel.getOrderManagers().getOrderPlacedListManager()
				.getCancelReasons();		
	}
	
	
	/**
	 * Reports the pay result of orderId for payMethodId through the model.
	 */
	public void orderPayResult(final String orderId, final String payMethodId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel.orderPayResult(orderId, payMethodId);		
			}
		}.setCallback(callback).execute();
		
	}

	// review

	public void getReviews(
			final String id, final boolean isNew,
			final ProductReviewMetas old, final boolean isProductId,
			ProductReviewListCallback callback) {
		// Delegates to ProductReviewListTask; isProductId tells the manager whether id names a
		// product.
		new ProductReviewListTask(id, old, isNew, isProductId)
				.setCallback(callback).execute();
	}

	/**
	 * Uploads the review images before addReview; a failed upload throws out of query and the
	 * review is not sent.
	 */
	public void addReview(final String productId, final String orderId,final String review, final List<ImageDraftImpl> drafts,
			final int rate, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel
						.getOrderManagers()
						.getOrderPlacedListManager()
						.addReview(productId, orderId,review, uploadImages(drafts), rate);
			}
		}.setCallback(callback).execute();

	}
	
	/**
	 * Deletes one review of productId.
	 */
	public void removeReview(final String productId,final String reviewId, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				result.result = zhiyueModel
						.getOrderManagers()
						.getOrderPlacedListManager()
						.removeReview(productId, reviewId);
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Paged shops owned by userId with a fixed page size of 50; loadMore's return is the count and
	 * getItems the full list.
	 */
	public void loadUserShops(final String userId, final boolean isNew,
			final boolean remote, Callback<OrderItemMetas> callback) {

		new GenericAsyncTask<OrderItemMetas>() {

			@Override
			protected void query(Result result) throws Exception {
				final String loadSize = "50";
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers()
							.getUserOrderManager()
							.loadNew(userId, loadSize);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					result.count = zhiyueModel.getOrderManagers()
							.getUserOrderManager()
							.loadMore(userId, loadSize);
					result.result = zhiyueModel.getOrderManagers()
							.getUserOrderManager().getItems();
				}

			}
		}.setCallback(callback).execute();

	}

	// account

	public void getAccountInfo(final String itemId, Callback callback) {
		// Catches inside query, so a failure is stored in result.e instead of propagating out of
		// query.
		new GenericAsyncTask<AccountInfoMeta>() {
			@Override
			protected void query(
					GenericAsyncTask<AccountInfoMeta>.Result result)
					throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.accountInfo(itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
		
	}
	
	/**
	 * Asks the account manager to send a verification SMS, storing any failure in result.e.
	 */
	public void accountSms(Callback callback) {
		new GenericAsyncTask<VoSendSmsResult>() {
			@Override
			protected void query(
					GenericAsyncTask<VoSendSmsResult>.Result result)
					throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.accountSms();
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
		
	}
	
	
	
	/**
	 * Sends itemId, amount and password to withdrawApply; failures are stored in result.e.
	 */
	public void withdrawApply(final String itemId, final Float amount, 
			final String password,Callback callback) {
		new GenericAsyncTask<ActionMessage>()  {
			@Override
			protected void query(
					GenericAsyncTask<ActionMessage>.Result result)
					throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.withdrawApply(itemId, amount, password);
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
		
	}

	
	/**
	 * Loads the banks available for withdrawal as a list.
	 */
	public void withdrawBanks(Callback callback) {
		new GenericAsyncTask<List<BankInfoMeta>> () {
			@Override
			protected void query(
					GenericAsyncTask<List<BankInfoMeta>>.Result result)
					throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.withdrawBanks();
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
		
	}
	

	/**
	 * Turns online payment on or off for itemId through the defined-list manager.
	 */
	public void orderSetOnlinePay(final String itemId, final boolean enable,
			Callback callback) {
		new GenericAsyncTask<ActionMessage> () {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderDefinedListManager()
							.orderSetOnlinePay(itemId, enable);
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Same as orderSetOnlinePay, but for cash payment.
	 */
	public void orderSetCashPay(final String itemId, final boolean enable,
			Callback callback) {
		new GenericAsyncTask<ActionMessage> () {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderDefinedListManager()
							.orderSetCashPay(itemId, enable);
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	
	
	/**
	 * Paged withdraw records with page size 50; the same -1 goes to loadNew, loadMore and
	 * getItems, so all three read the same list.
	 */
	public void loadOrderWithdrawRecords(final String itemId,
			final boolean isNew,
			Callback<OrderWithdrawMetas> callback) {
		new GenericAsyncTask<OrderWithdrawMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				final String loadSize = "50";
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.loadNew(itemId, -1,loadSize);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					result.count = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.loadMore(itemId, -1, loadSize);
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager().getItems(-1);
				}

			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Saves the payout account details for itemId and returns the updated account info.
	 */
	public void accountSet(final String itemId, final String account, final String name, final String bankName,
			final String branchName, final String code, Callback callback) {
		
		new GenericAsyncTask<AccountInfoMeta> () {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers()
							.getOrderAccountManager()
							.accountSet(itemId, account, name, bankName, branchName, code);
							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Requests an SMS check for phone; on success count is set to 1, on failure it stays at its
	 * default and result.e is set.
	 */
	public void smsCheck(final String phone, Callback callback) {
		new GenericAsyncTask<VoSendSmsResult> () {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.smsCheck(phone);
					result.count = 1;							
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
		
	}
	
	

	/**
	 * Paged products of a clip, keyed by clipId and order; remote only clears on a new load.
	 */
	public void loadClipProducts(final String clipId, final String order, final String lbs,
			final boolean isNew, final boolean remote, final String productType,
			final ProductClipMetas clipMetas,
			Callback<ProductClipMetas> callback) {

		new GenericAsyncTask<ProductClipMetas>() {

			@Override
			protected void query(Result result) throws Exception {				
				if (isNew) {
					if (remote)
						zhiyueModel.getOrderManagers().getProductClipManager()
								.clear(clipId, order);
					// A new load always sends "0" as the last argument and null for the fourth.
					result.result = zhiyueModel.getOrderManagers()
							.getProductClipManager()
							.loadNew(clipId, order, lbs, null, productType, "0");
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					// clipMetas must not be null here; its getNextStatus value is passed as the
					// last argument of loadMore.
					result.count = zhiyueModel.getOrderManagers()
							.getProductClipManager()
							.loadMore(clipId, order, lbs, null, productType, clipMetas.getNextStatus());
					// Reads back the full list for the same clipId and order pair.
					result.result = zhiyueModel.getOrderManagers()
							.getProductClipManager().getItems(clipId, order);
				}

			}
		}.setCallback(callback).execute();

	}

	/**
	 * Paged street data for one type; status is passed through to the manager on both loads.
	 */
	public void loadAppStreet(final String type, final String lbs,
			final boolean isNew, final boolean remote, final ContentProviderTemplateMethod.ExcuteTrace status,
			Callback<StreetMeta> callback) {

		new GenericAsyncTask<StreetMeta>() {

			@Override
			protected void query(Result result) throws Exception {
				final String loadSize = ORDER_ITEM_SIZE;
				if (isNew) {
					if (remote)
						zhiyueModel.getOrderManagers().getStreetManager()
								.clear(type);
					// remote is passed to loadNew too, besides deciding whether the type is
					// cleared first.
					result.result = zhiyueModel.getOrderManagers()
							.getStreetManager()
							.loadNew(type, loadSize, lbs, remote, status);
					// Counts the products inside the result, 0 when either the result or its
					// product list is null.
					result.count = result.result == null || result.result.getProducts() == null ? 0 : result.result.getProducts()
							.size();
				} else {
					result.count = zhiyueModel.getOrderManagers()
							.getStreetManager()
							.loadMore(type, loadSize, lbs, status);
					result.result = zhiyueModel.getOrderManagers()
							.getStreetManager().getItems(type);
				}

			}
		}.setCallback(callback).execute();

	}

	
	/**
	 * Submits recommendation words for a product; a failure is stored in result.e.
	 */
	public void commitProductRecommend(final String words, final String productId,
			Callback callback) {
		new GenericAsyncTask<ProductRecommendMeta>() {
			@Override
			protected void query(
					GenericAsyncTask<ProductRecommendMeta>.Result result) {
				try {
					result.result = zhiyueModel.commitProductRecommend(words,
							productId);
				} catch (Exception e) {
					result.e = e;
				}

			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Sends action for one comment to the model's likeComment.
	 */
	public void likeComment(final String commentId, final int action,
			Callback callback) {
		new GenericAsyncTask<LikeCommentMeta>(){

			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.likeComment(commentId, action);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Reads the delivery settings of itemId.
	 */
	public void getOrderDelivery(final String itemId, Callback callback) {
		new GenericAsyncTask<OrderDeliveryMeta>(){

			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderDelivery(itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	/**
	 * Saves meta as the delivery settings of itemId.
	 */
	public void setOrderDelivery(final String itemId, final OrderDeliveryMeta meta,
								  Callback callback) {
		new GenericAsyncTask<ActionMessage>(){

			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.setOrderDelivery(itemId, meta);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * Base for tasks that produce one OrderItemMeta; subclasses supply only query.
	 */
	private abstract class OrderItemTask extends
			AsyncTask<Void, Void, OrderItemResult> {

		OrderItemCallback callback;

		/**
		 * Returns this so setCallback can be chained straight into execute.
		 */
		public OrderItemTask setCallback(OrderItemCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderItemResult result) {
			super.onPostExecute(result);

			// Without a callback the result is dropped.
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderItemResult doInBackground(Void... params) {
			// A fresh holder per run; exactly one of its fields is set unless query returns null.
			OrderItemResult result = new OrderItemResult();
			try {
				// Any exception from query is caught and stored, so the callback always receives
				// one handle call.
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// onBegin comes before the query runs.
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		protected abstract OrderItemMeta query() throws Exception;
	}

	/**
	 * Carries either the exception or the item from doInBackground to onPostExecute.
	 */
	class OrderItemResult {
		Exception e;
		OrderItemMeta result;
	}

	/**
	 * onBegin is called first, then handle once with either an exception or a result.
	 */
	public static interface OrderItemCallback {
		public void handle(Exception e, OrderItemMeta result);

		public void onBegin();
	}

	/**
	 * Fixed-query task for the order defaults, built the same way as OrderItemTask.
	 */
	private class GetDefaultsTask extends
			AsyncTask<Void, Void, GetDefaultsResult> {

		GetDefaultsCallback callback;

		public GetDefaultsTask setCallback(GetDefaultsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(GetDefaultsResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected GetDefaultsResult doInBackground(Void... params) {
			GetDefaultsResult result = new GetDefaultsResult();
			try {
				// The defaults come from the defined-list manager.
				result.result = zhiyueModel.getOrderManagers()
						.getOrderDefinedListManager().getOrderDefaults();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}

	/**
	 * Holds the exception or the defaults between doInBackground and onPostExecute.
	 */
	class GetDefaultsResult {
		Exception e;
		OrderDefaultsMeta result;
	}

	/**
	 * onBegin first, then handle with the exception or the defaults.
	 */
	public static interface GetDefaultsCallback {
		public void handle(Exception e, OrderDefaultsMeta result);

		public void onBegin();
	}

	/**
	 * Loads defined orders page by page; old, isNew and remote are fixed at construction.
	 */
	private class DefinedOrderListTask extends
			AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		OrderItemMetas old = null;
		boolean isNew = false;
		boolean remote = false;

		private DefinedOrderListTask(OrderItemMetas old, boolean isNew,
				boolean remote) {
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public DefinedOrderListTask setCallback(
				DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				// With a list, hasMore is false once its next value is 0 or less; with no list, a
				// count under 20 ends paging.
				boolean hasMore = true;
				if (result.result != null) {
					if (result.result.getLongNext() <= 0) {
						hasMore = false;
					}
				} else if (result.count < ORDER_ITEM_SIZE_INT) {
					hasMore = false;
				}

				callback.handle(result.e, result.result, result.count, hasMore);

			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {

				if (isNew) {
					// Clearing happens before loadNew, so the first page is loaded into an emptied
					// list.
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderDefinedListManager()
								.clear();
					}
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderDefinedListManager()
							.loadNew(ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					// loadMore's return becomes the count; getItems then returns the whole list,
					// not only the new page.
					result.count = zhiyueModel.getOrderManagers()
							.getOrderDefinedListManager()
							.loadMore(old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers()
							.getOrderDefinedListManager().getItems();
				}

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}

	/**
	 * Shared by the defined, shop, liked and member lists; count defaults to 0 when no value is
	 * set.
	 */
	class DefinedOrderListResult {
		Exception e;
		OrderItemMetas result;
		int count = 0;
	}

	/**
	 * count is the number reported for this load; hasMore tells whether another page should be
	 * requested.
	 */
	public static interface DefinedOrderListCallback {
		public void handle(Exception e, OrderItemMetas result, int count,
				boolean hasMore);

		public void onBegin();
	}

	/**
	 * Same paging rules as DefinedOrderListTask, but every manager call is keyed by clipId and
	 * tagId.
	 */
	private class ShopListTask extends
	AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		String clipId = null;
		String tagId = null;
		OrderItemMetas old = null;
		boolean isNew = false;
		boolean remote = false;

		private ShopListTask(String clipId, String tag, OrderItemMetas old, boolean isNew,
				boolean remote) {
			this.clipId = clipId;
			this.tagId = tag;
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public ShopListTask setCallback(
				DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				boolean hasMore = true;
				if (result.result != null) {
					if (result.result.getLongNext() <= 0) {
						hasMore = false;
					}
				} else if (result.count < ORDER_ITEM_SIZE_INT) {
					hasMore = false;
				}

				callback.handle(result.e, result.result, result.count, hasMore);

			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {

				if (isNew) {
					if (remote) {
						// Only the list for this clipId and tagId pair is cleared.
						zhiyueModel.getOrderManagers().getOrderShopsManager()
								.clear(clipId,tagId);
					}
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderShopsManager()
							.loadNew(clipId,tagId, ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					result.count = zhiyueModel.getOrderManagers()
							.getOrderShopsManager()
							.loadMore(clipId,tagId,old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers()
							.getOrderShopsManager().getItems(clipId,tagId);
				}

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}
	
	/**
	 * Same paging rules as DefinedOrderListTask, on the like manager.
	 */
	private class LikedListTask extends
			AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		OrderItemMetas old = null;
		boolean isNew = false;
		boolean remote = false;

		private LikedListTask(OrderItemMetas old, boolean isNew, boolean remote) {
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public LikedListTask setCallback(
				DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				boolean hasMore = true;
				if (result.result != null) {
					if (result.result.getLongNext() <= 0) {
						hasMore = false;
					}
				} else if (result.count < ORDER_ITEM_SIZE_INT) {
					hasMore = false;
				}

				callback.handle(result.e, result.result, result.count, hasMore);

			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {

				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderLikeManager()
								.clear();
					}
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderLikeManager()
							.loadNew(ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					result.count = zhiyueModel.getOrderManagers()
							.getOrderLikeManager()
							.loadMore(old, ORDER_ITEM_SIZE);
					// getData returns the complete liked list after the new page is added.
					result.result = zhiyueModel.getOrderManagers()
							.getOrderLikeManager().getData();
				}

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}
	
	/**
	 * Pages placed orders by type and status; there is no clearing step.
	 */
	private class PlacedOrderListTask extends
			AsyncTask<Void, Void, PlacedOrderListResult> {

		PlacedOrderListCallback callback;
		String type = null;
		OrderOrderMetas old = null;
		String status = null;
		boolean isNew = false;

		private PlacedOrderListTask(String type, String status, OrderOrderMetas old, boolean isNew) {
			this.type = type;
			this.status = status;
			this.old = old;
			this.isNew = isNew;
		}

		public PlacedOrderListTask setCallback(
				PlacedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(PlacedOrderListResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				boolean hasMore = true;
				// Threshold here is the placed-order page size, also 20.
				if (result.result != null) {
					if (result.result.getLongNext() <= 0) {
						hasMore = false;
					}
				} else if (result.count < ORDER_ORDER_SIZE_INT) {
					hasMore = false;
				}

				callback.handle(result.e, result.result, result.count, hasMore);

			}
		}

		@Override
		protected PlacedOrderListResult doInBackground(Void... params) {
			PlacedOrderListResult result = new PlacedOrderListResult();
			try {

				if (isNew) {
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderPlacedListManager()
							.loadNew(type, status, ORDER_ORDER_SIZE);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					// loadMore returns the whole list, not a count.
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderPlacedListManager()
							.loadMore(type, status, old, ORDER_ORDER_SIZE);
					
					// The count is derived: a list grown from 20 to 35 gives 15 new orders; old
					// must not be null on this branch.
					result.count = result.result == 
							null ? 0 : result.result.size() - old.size();
				}

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}

	/**
	 * Same holder shape as DefinedOrderListResult, for placed orders.
	 */
	class PlacedOrderListResult {
		Exception e;
		OrderOrderMetas result;
		int count = 0;
	}

	/**
	 * handle gets the list, the new-row count and the paging flag.
	 */
	public static interface PlacedOrderListCallback {
		public void handle(Exception e, OrderOrderMetas result, int count,
				boolean hasMore);

		public void onBegin();
	}
	
	/**
	 * Pages reviews for a product or for another id, chosen by isProductId.
	 */
	private class ProductReviewListTask extends
			AsyncTask<Void, Void, ProductReviewListResult> {

		ProductReviewListCallback callback;
		String id = null;
		ProductReviewMetas old = null;
		boolean isNew = false;
		boolean isProductId = false;
		private ProductReviewListTask(String id, ProductReviewMetas old, boolean isNew, boolean isProductId) {
			this.id = id;
			this.old = old;
			this.isNew = isNew;
			this.isProductId = isProductId;
		}

		public ProductReviewListTask setCallback(
				ProductReviewListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(ProductReviewListResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				boolean hasMore = true;
				if (result.result != null) {
					if (result.result.getLongNext() <= 0) {
						hasMore = false;
					}
				} else if (result.count < ORDER_ORDER_SIZE_INT) {
					hasMore = false;
				}

				callback.handle(result.e, result.result, result.count, hasMore);

			}
		}

		@Override
		protected ProductReviewListResult doInBackground(Void... params) {
			ProductReviewListResult result = new ProductReviewListResult();
			try {

				if (isNew) {
					// A new load passes "" as the second argument, where a later load passes the
					// old list.
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderPlacedListManager()
							.getReviews(id, "", isProductId);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					result.result = zhiyueModel
							.getOrderManagers()
							.getOrderPlacedListManager()
							.getMoreReviews(id, old, isProductId);
					
					// Like the placed-order task, the count is the growth over old, e.g. 10 to 18
					// gives 8.
					result.count = result.result == 
							null ? 0 : result.result.size() - old.size();
				}

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}

	/**
	 * Holder for the review list, its count and any exception.
	 */
	class ProductReviewListResult {
		Exception e;
		ProductReviewMetas result;
		int count = 0;
	}

	/**
	 * handle gets the reviews, the new-row count and the paging flag.
	 */
	public static interface ProductReviewListCallback {
		public void handle(Exception e, ProductReviewMetas result, int count,
				boolean hasMore);

		public void onBegin();
	}

	/**
	 * Base for tasks that produce one OrderOrderMeta; same cycle as OrderItemTask.
	 */
	private abstract class OrderOrderTask extends
			AsyncTask<Void, Void, OrderOrderResult> {

		OrderOrderCallback callback;

		public OrderOrderTask setCallback(OrderOrderCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderOrderResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderOrderResult doInBackground(Void... params) {
			OrderOrderResult result = new OrderOrderResult();
			try {
				// Exceptions from query are caught and handed to the callback.
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		protected abstract OrderOrderMeta query() throws Exception;
	}

	/**
	 * Holds the exception or the order meta.
	 */
	class OrderOrderResult {
		Exception e;
		OrderOrderMeta result;
	}

	/**
	 * onBegin first, then one handle call with the exception or the order.
	 */
	public static interface OrderOrderCallback {
		public void handle(Exception e, OrderOrderMeta result);

		public void onBegin();
	}

	/**
	 * Base for tasks that return a product list together with the indexes given at construction.
	 */
	private abstract class OrderProductsTask extends
			AsyncTask<Void, Void, OrderProductsResult> {

		OrderProductsCallback callback;
		/**
		 * Passed back to the callback unchanged with the result.
		 */
		int[] indexes;

		protected OrderProductsTask(int[] indexes) {
			super();
			this.indexes = indexes;
		}

		public OrderProductsTask setCallback(OrderProductsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductsResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				// The callback receives the same indexes array object that was passed to the
				// constructor.
				callback.handle(result.e, indexes, result.result);
			}
		}

		@Override
		protected OrderProductsResult doInBackground(Void... params) {
			OrderProductsResult result = new OrderProductsResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		protected abstract List<OrderProductMeta> query() throws Exception;
	}

	/**
	 * Holds the exception or the product list.
	 */
	class OrderProductsResult {
		Exception e;
		List<OrderProductMeta> result;
	}

	/**
	 * handle receives the indexes next to the product list or the exception.
	 */
	public static interface OrderProductsCallback {
		public void handle(Exception e, int[] indexes,
				List<OrderProductMeta> result);

		public void onBegin();
	}
	
	/**
	 * Base for tasks that produce one product, used by both createProduct overloads.
	 */
	private abstract class OrderProductTask extends
			AsyncTask<Void, Void, OrderProductResult> {

		OrderProductCallback callback;

		public OrderProductTask setCallback(OrderProductCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductResult result) {
			super.onPostExecute(result);

			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderProductResult doInBackground(Void... params) {
			OrderProductResult result = new OrderProductResult();
			try {
				// Includes any IOException from image uploads, which the callback then receives as
				// e.
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		protected abstract OrderProductMeta query() throws Exception;
	}

	/**
	 * Holds the exception or the product meta.
	 */
	class OrderProductResult {
		Exception e;
		OrderProductMeta result;
	}

	/**
	 * onBegin first, then handle with the product or the exception.
	 */
	public static interface OrderProductCallback {
		public void handle(Exception e,
				OrderProductMeta result);

		public void onBegin();
	}
	
	/**
	 * Base for one-item status lookups on the order status manager.
	 */
	private abstract class StatusTask extends
			AsyncTask<Void, Void, StatusResult> {

		StatusCallback callback;

		public StatusTask setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}

		}

		@Override
		protected StatusResult doInBackground(Void... params) {
			StatusResult result = new StatusResult();
			try {
				// The status is stored in the status field, not a field named result.
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderStatusManager.Status query() throws Exception;
	}

	/**
	 * Holds the exception or the order status.
	 */
	class StatusResult {
		Exception e;
		OrderStatusManager.Status status;
	}

	/**
	 * onBegin first, then handle with the status or the exception.
	 */
	public static interface StatusCallback {
		public void handle(Exception e, OrderStatusManager.Status status);

		public void onBegin();
	}
	
	/**
	 * Same cycle as StatusTask, typed for the member status manager.
	 */
	private abstract class MemberStatusTask extends
			AsyncTask<Void, Void, MemberStatusResult> {

		MemberStatusCallback callback;

		public MemberStatusTask setCallback(MemberStatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(MemberStatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}

		}

		@Override
		protected MemberStatusResult doInBackground(Void... params) {
			MemberStatusResult result = new MemberStatusResult();
			try {
				// Any exception from the member status lookup is caught here and stored in
				// result.e.
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderMemberStatusManager.Status query() throws Exception;
	}

	/**
	 * Holds the exception or the member status.
	 */
	class MemberStatusResult {
		Exception e;
		OrderMemberStatusManager.Status status;
	}

	/**
	 * onBegin first, then handle with the member status or the exception.
	 */
	public static interface MemberStatusCallback {
		public void handle(Exception e, OrderMemberStatusManager.Status status);

		public void onBegin();
	}


}
