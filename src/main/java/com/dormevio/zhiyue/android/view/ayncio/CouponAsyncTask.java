/*
 * Runs each coupon action in the background and reports through one of four callback types.
 * CouponItemCallback serves single coupons, CouponListCallback serves lists with a count,
 * ActionCallback serves shop removal, and GenericAsyncTask's Callback serves clip lists. Each
 * public method builds an anonymous task whose query() calls a manager reached through
 * ZhiyueModel, then sets the callback and executes it. The private task bases call onBegin first,
 * catch anything query throws, and pass the error or result to handle. Creating or updating a
 * coupon first uploads any local images and joins the image ids into one string.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;

import java.io.IOException;
import java.util.List;

/**
 * 优惠券：店铺发券、改券、删券，顾客领券、删券，店主验券，优惠券栏目和我的优惠券
 */
public class CouponAsyncTask {

	/**
	 * Source of every manager used below; each task reaches it from inside query.
	 */
	final ZhiyueModel zhiyueModel;

	public CouponAsyncTask(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * handle gets a null meta whenever e is set, because the result is never assigned after a
	 * throw.
	 */
	public static interface CouponItemCallback {
		public void onBegin();

		public void handle(Exception e, CouponItemMeta message);
	}

	/**
	 * count is the number of items read, worked out by CouponListTask.
	 */
	public static interface CouponListCallback {
		public void onBegin();

		public void handle(Exception e, CouponItemMetas result, int count);
	}

	// 店主

	public void createCoupon(final String shopItemId, final String title, final List<ImageDraftImpl> imageDrafts,
			final String desc, final String from, final String to, final int total, final String startTime,
			CouponItemCallback callback) {
		// Images are uploaded inside query, so an upload failure reaches handle as the exception
		// and createCoupon is never called.
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getCouponListManager()
						.createCoupon(shopItemId, title, uploadImages(imageDrafts), desc, from, to, total, startTime);
			}
		}.setCallback(callback).execute();
	}

	public void updateCoupon(final String shopItemId, final String couponId, final String title,
			final List<ImageDraftImpl> imageDrafts, final String desc, final String from, final String to,
			final int total, CouponItemCallback callback) {
		// Same flow as creation, with the coupon id added and no start time.
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getCouponListManager()
						.updateCoupon(shopItemId, couponId, title, uploadImages(imageDrafts), desc, from, to, total);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Removal yields an ActionMessage, so it uses ActionTask instead of the coupon tasks.
	 */
	public void removeCoupon(final String shopItemId, final int status, final String couponId,
			ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getCouponListManager()
						.removeCoupon(shopItemId, status, couponId);
			}
		}.setCallback(callback).execute();
	}

	public void loadShopCoupons(final String shopItemId, final int status, CouponListCallback callback,
			final boolean remote) {
		new CouponListTask() {

			@Override
			protected CouponItemMetas query() throws Exception {
				if (remote) {
					// When remote is true, the manager's cache is cleared before getItems is asked
					// for the list.
					zhiyueModel.getOrderManagers().getCouponListManager().clear();
				}
				// No count is set here, so CouponListTask reports the size of the returned list.
				return zhiyueModel.getOrderManagers().getCouponListManager().getItems(shopItemId, status);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 店主所有店铺未删除的优惠券，验券页用
	 */
	public void loadAllShopCoupons(CouponListCallback callback) {
		new CouponListTask() {

			@Override
			protected CouponItemMetas query() throws Exception {
				// Count again comes from the size of the returned list.
				return zhiyueModel.getAllCouponExcludeDeleted();
			}
		}.setCallback(callback).execute();
	}

	public void getCouponInfo(final String couponId, CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				return zhiyueModel.getCouponInfo(couponId);
			}
		}.setCallback(callback).execute();
	}

	public void updateCouponParam(final String couponId, final String name, final String val,
			CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				return zhiyueModel.updateCouponParam(couponId, name, val);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 按券号查顾客的优惠券（扫码或推送）
	 */
	public void previewCoupon(final String couponNum, CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				// Only reads the coupon behind a number; verifyCoupon below is the call that uses
				// it up.
				return zhiyueModel.previewCoupon(couponNum);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 店主验券，券用掉
	 */
	public void verifyCoupon(final String couponNum, CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				return zhiyueModel.verifyCoupon(couponNum);
			}
		}.setCallback(callback).execute();
	}

	// 顾客

	public void getCouponForCustomer(final String couponId, final String lat, final String lng,
			CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				// The coordinates are passed through as strings, unparsed.
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager().takeCoupon(couponId, lat, lng);
			}
		}.setCallback(callback).execute();
	}

	public void removeCouponForCustomer(final String couponNum, final int status, CouponItemCallback callback) {
		new CouponItemTask() {

			@Override
			protected CouponItemMeta query() throws Exception {
				// Addressed by the coupon number and a status, unlike the shop removal, which also
				// takes the shop id.
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager().removeCoupon(couponNum, status);
			}
		}.setCallback(callback).execute();
	}

	public void loadMyCouponsNew(final int status, CouponListCallback callback) {
		new CouponListTask() {

			@Override
			protected CouponItemMetas query() throws Exception {
				// Remote-first load of the first page; the count comes from the returned items.
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager()
						.loadNew(ExcuteType.REMOTE_FIRST, status);
			}
		}.setCallback(callback).execute();
	}

	public void loadMyCouponsMore(final int status, CouponListCallback callback) {
		new CouponListTask() {

			@Override
			protected CouponItemMetas query() throws Exception {
				// Setting count makes the callback report what loadMore returned, not the size of
				// the list that getItems gives back.
				count = zhiyueModel.getMyExtensionDataManager().getMyCouponManager().loadMore(status);
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager().getItems(status);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 优惠券栏目：isNew 读第一页（remote 时先丢掉缓存），否则接着读下一页；结果带上各券店铺
	 */
	public void loadClipCoupons(final String clipId, final String tagId, final boolean isNew, final boolean remote,
			Callback<CouponClipMetas> callback) {
		new GenericAsyncTask<CouponClipMetas>() {

			@Override
			protected void query(Result result) throws Exception {
				// For the first page, count is the size of the list returned; for later pages, it
				// is what loadMore returned.
				if (isNew) {
					if (remote)
						zhiyueModel.getOrderManagers().getCouponClipManager().clear(clipId, tagId);
					result.result = zhiyueModel.getOrderManagers().getCouponClipManager().loadNew(clipId, tagId);
					result.count = result.result == null || result.result.getItems() == null ? 0 : result.result
							.getItems().size();
				} else {
					// loadMore runs before getItems, so the returned list already includes the
					// page just read.
					result.count = zhiyueModel.getOrderManagers().getCouponClipManager().loadMore(clipId, tagId);
					result.result = zhiyueModel.getOrderManagers().getCouponClipManager().getItems(clipId, tagId);
				}
			}
		}.setCallback(callback).execute();
	}

	// 本地图片先上传，图片 id 用 ';' 连起来
	private String uploadImages(List<ImageDraftImpl> images) throws IOException {
		// Example: a local image uploaded as id x followed by a remote image with path y gives
		// "x;y"; a null or empty list gives an empty string.
		String imageIds = "";
		if (images != null && images.size() > 0) {
			for (ImageDraftImpl imageDraft : images) {
				if (imageDraft.isLocal()) {
					// A local draft is uploaded and replaced by the returned id; a remote draft
					// keeps its path as its id.
					imageIds += uploadImage(imageDraft);
				} else {
					imageIds += imageDraft.getPath();
				}
				imageIds += ";";
			}
			// Drops the ';' that was appended after the last image.
			imageIds = imageIds.substring(0, imageIds.length() - 1);
		}
		return imageIds;
	}

	private String uploadImage(ImageDraftImpl imageDraft) throws IOException {
		// A new uploader is built for each image, given the app image directory's absolute path.
		SyncImageUploader draftUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir()
				.getAbsolutePath(), new DraftImageUploader(zhiyueModel));
		ImagePostResult postResult = draftUploader.execute(imageDraft).postResult;
		// A missing result or a non-zero code throws and aborts the whole coupon call; on success,
		// the message text is taken as the image id.
		if (postResult == null || postResult.getActionMessage().getCode() != 0) {
			// The exception message is null when there was no result at all.
			throw new IOException(postResult == null ? (String) null : postResult.getActionMessage().getMessage());
		}
		return postResult.getActionMessage().getMessage();
	}

	/**
	 * Same shape as ActionTask, but typed for one CouponItemMeta; the callback is called only when
	 * it has been set.
	 */
	private abstract class CouponItemTask extends AsyncTask<Void, Void, CouponItemResult> {

		CouponItemCallback callback;

		public CouponItemTask setCallback(CouponItemCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected CouponItemResult doInBackground(Void... params) {
			CouponItemResult result = new CouponItemResult();
			try {
				// On failure result.result stays null, so handle receives (e, null).
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(CouponItemResult result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(result.e, result.result);
		}

		protected abstract CouponItemMeta query() throws Exception;
	}

	/**
	 * Carries data from doInBackground to onPostExecute: e is set on failure, result otherwise.
	 */
	class CouponItemResult {
		Exception e;
		CouponItemMeta result;
	}

	private abstract class CouponListTask extends AsyncTask<Void, Void, CouponListResult> {

		CouponListCallback callback;
		// 读到的条数；没设时取结果的条数
		int count = -1;

		/**
		 * Returns this so that execute() can be chained.
		 */
		public CouponListTask setCallback(CouponListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected CouponListResult doInBackground(Void... params) {
			CouponListResult result = new CouponListResult();
			try {
				result.result = query();
				// -1 means query set no count, so the result's item count is used instead; a null
				// result or a null item list counts as 0.
				if (count >= 0)
					result.count = count;
				else
					result.count = result.result == null || result.result.getItems() == null ? 0 : result.result
							.getItems().size();
			} catch (Exception e) {
				// On failure count keeps the 0 from CouponListResult, so handle receives (e, null,
				// 0).
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(CouponListResult result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(result.e, result.result, result.count);
		}

		protected abstract CouponItemMetas query() throws Exception;
	}

	class CouponListResult {
		Exception e;
		CouponItemMetas result;
		/**
		 * This zero is the count that handle gets when query throws.
		 */
		int count = 0;
	}
}
