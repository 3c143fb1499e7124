/*
 * Builds the intents that open the three order preview screens and reads their extras back, with
 * the string keys below as the contract between sender and receiver. The list screen gets only a
 * selected item id. The place screen gets either a title and id, or an order item written as JSON.
 * The product screen gets the full set of order, owner, image and location fields, filled in by
 * setIntentBase. Each launch applies the same push-right-in/fade-out transition right after
 * starting, and two result helpers carry an item id and liked flag back in a bare intent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivityFactory {
	/**
	 * Extra keys shared by the builders and getters below; a getter only finds a value if its
	 * builder used the same constant.
	 */
	final static String ImageDraft = "ImageDraft";
	final static String ImageId = "ImageId";
	final static String ExtraImageDraft = "ExtraImageDraft";
	final static String Products = "Products";
	final static String IsFromLikeList = "isFromLikeList";
	final static String ClipId = "ClipId";
	final static String TagId = "TagId";
	final static String CreateTime = "CreateTime";
	final static String OrderItemId = "orderItemId";
	final static String OrderTitle = "orderTitle";
	final static String OrderMemo = "orderMemo";
	final static String OwnerName = "ownerName";
	final static String OwnerPhone = "ownerPhone";
	final static String OwnerAddress = "ownerAddress";
	final static String OwnerMemo = "ownerMemo";
	final static String SelectedFields = "selectedFields";
	final static String OrderItemMeta = "orderItemMeta";
	
	final static String OpenTime = "openTime";
	final static String CloseTime = "closeTime";
	final static String CanMessage = "canMessage";
	final static String Lat = "lat";
	final static String Lng = "lng";
	
	final static String IsLiked = "isLiked";

	public static void startForList(Activity currentActivity, String selectedOrderItemId, int requestCode) {
		Intent intent = new Intent(currentActivity, OrderListPreviewActivity.class);
		intent.putExtra(OrderItemId, selectedOrderItemId);

		// Started for a result so the caller gets a reply under requestCode; the transition
		// override follows the start call so it applies to this launch.
		currentActivity.startActivityForResult(intent, requestCode);
		currentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		
	}

	public static void start(Activity currentActivity, OrderItemMeta orderItemMeta) {
		Intent intent = buildIntent(currentActivity, orderItemMeta, false);
		// buildIntent returns null, after showing a notice, when the item cannot be written as
		// JSON, so nothing is started in that case.
		if (null != intent) {
			currentActivity.startActivity(intent);
			currentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		}

	}
	
	public static void startForLiked(Activity currentActivity, OrderItemMeta orderItemMeta, int requestCode) {
		// Same as start(Activity, OrderItemMeta), but marks the intent as coming from the liked
		// list and waits for a result under requestCode.
		Intent intent = buildIntent(currentActivity, orderItemMeta, true);
		if (null != intent) {
			currentActivity.startActivityForResult(intent, requestCode);
			currentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		}
	}


	/**
	 * Build the result intent carrying the order item id and its liked state
	 */
	public static Intent buildIntentForResult(String orderItemId, Boolean isLiked) {
		// No component is set: this intent only carries the item id and liked state back to the
		// caller, which reads them with getOrderItemIdForResult and getIsLikedForResult.
		Intent intent = new Intent();
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(IsLiked, isLiked);
		return intent;
	}

	public static String getOrderItemIdForResult(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}
	
	public static boolean getIsLikedForResult(Intent intent) {
		// A reply without the liked flag reads as liked (true).
		return intent.getBooleanExtra(IsLiked, true);
	}

	public static Intent buildIntent(Context currentActivity, String orderTitle, String selectedOrderItemId) {
		// Defaults isFromLikeList to false.
		return buildIntent(currentActivity, orderTitle, selectedOrderItemId, false);
	}

	public static Intent buildIntent(Context currentActivity, String orderTitle, String selectedOrderItemId, Boolean isFromLikeList) {
		Intent intent = new Intent(currentActivity, OrderPlacePreviewActivity.class);
		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderItemId, selectedOrderItemId);
		intent.putExtra(IsFromLikeList, isFromLikeList);
		return intent;
	}
	
	public static Intent buildIntent(Context context, OrderItemMeta orderItemMeta, Boolean isFromLikeList) {
		Intent intent = new Intent(context, OrderPlacePreviewActivity.class);
		
		try {
			// The item travels as a JSON string, not as an object, and getOrderItemMeta hands back
			// this raw text for the receiver to parse.
			String orderItemMetaJson = JsonWriter.writeValue(orderItemMeta);
			intent.putExtra(OrderItemMeta, orderItemMetaJson);
		} catch (Exception e) {
			// On any serialization failure the user is notified and null is returned; both launch
			// methods that call this check for null before starting anything.
			Notice.notice(context, R.string.shop_json_failed);
			return null;
		}
		intent.putExtra(IsFromLikeList, isFromLikeList);
		
		return intent;
	}

	public static boolean start(Activity currentActivity, String selectedOrderItemId,
			String orderTitle, String orderMemo, 
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, 
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft, List<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, long createTime,
			String openTime, String closeTime, boolean canMessage, String lat, String lng,
			int requestCode) {
		// Opens the product preview and returns true once the activity has been started.
		Intent intent = new Intent(currentActivity, OrderProductPreviewActivity.class);
		// setIntentBase takes createTime before clipId and tagId, unlike this method's own
		// parameters, so argument positions must be kept matched whenever either list changes.
		setIntentBase(intent, selectedOrderItemId, orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress, ownerMemo, 
				selectedFields, imageDraft, extraImageDrafts, createTime, clipId, tagId, openTime, closeTime, canMessage, lat, lng);

		if (null == intent) {
			return false;
		}

		currentActivity.startActivityForResult(intent, requestCode);
		currentActivity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean hasImageId(Intent intent) {
		// Present only when setIntentBase got a non-local image draft; the value is that draft's
		// path.
		return intent.hasExtra(ImageId);
	}
	
	public static String getImageId(Intent intent) {
		return intent.getStringExtra(ImageId);
	}

	
	public static boolean hasImageDraft(Intent intent) {
		return intent.hasExtra(ImageDraft);
	}
	
	
	public static boolean hasExtraImageDraft(Intent intent) {
		return intent.hasExtra(ExtraImageDraft);
	}
	
	
	public static List<ImageDraftImpl> getExtraImageDraft(Intent intent) {
		List<ImageDraftImpl> imageDraftList = null;
		
		try {
			String extraImageDraftJson = intent.getStringExtra(ExtraImageDraft);
			// The list arrives as JSON written by setIntentBase; if parsing throws, an empty list
			// is returned instead of null.
			imageDraftList = JsonParser.getArrayEx(extraImageDraftJson, ImageDraftImpl.class);
		} catch (Exception e) {
			imageDraftList = new ArrayList<ImageDraftImpl>(0);
		}
		return imageDraftList;
	}

	public static ImageDraftImpl getImageDraft(Intent intent) {
		// Cast back from the object stored under ImageDraft; yields null when no draft was put or
		// a null one was passed.
		return (ImageDraftImpl) intent.getSerializableExtra(ImageDraft);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(ClipId);
	}

	public static String getTagId(Intent intent) {
		return intent.getStringExtra(TagId);
	}

	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}
	
	public static Boolean getIsFromLikeList(Intent intent) {
		// A missing flag reads as false, matching the default used by the three-argument
		// buildIntent.
		return intent.getBooleanExtra(IsFromLikeList, false);
	}
	
	public static String getOrderItemMeta(Intent intent) {
		return intent.getStringExtra(OrderItemMeta);
	}
	
	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(OrderTitle);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(OrderMemo);
	}
	
	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(OwnerName);
	}
	
	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(OwnerPhone);
	}
	
	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(OwnerAddress);
	}
	
	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(OwnerMemo);
	}
	
	public static String getOpenTime(Intent intent) {
		return intent.getStringExtra(OpenTime);
	}
	
	public static String getCloseTime(Intent intent) {
		return intent.getStringExtra(CloseTime);
	}

	public static long getCreateTime(Intent intent) {
		// -1 marks a missing creation time.
		return intent.getLongExtra(CreateTime, -1);
	}

	public static boolean getCanMessage(Intent intent) {
		// A missing flag defaults to true, so messaging is allowed unless the sender turned it
		// off.
		return intent.getBooleanExtra(CanMessage, true);
	}
	
	public static String getLat(Intent intent) {
		return intent.getStringExtra(Lat);
	}
	
	public static String getLng(Intent intent) {
		return intent.getStringExtra(Lng);
	}
	
	public static ArrayList<String> getSelectedFields(Intent intent) {
		return intent.getStringArrayListExtra(SelectedFields);
	}

	/**
	 * Copies every product preview field into the intent under its key; null strings are stored as
	 * they are, so the matching getters return null for them.
	 */
	private static void setIntentBase(Intent intent, String selectedOrderItemId,
			String orderTitle, String orderMemo, 
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, 
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft, List<ImageDraftImpl> extraImageDrafts,
			long createTime, String clipId, String tagId, String openTime, String closeTime, 
			boolean canMessage, String lat, String lng) {
		intent.putExtra(OrderItemId, selectedOrderItemId);
		intent.putExtra(OwnerPhone, ownerPhone);
		
		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderMemo, orderMemo);
		intent.putExtra(OwnerName, ownerName);
		intent.putExtra(OwnerPhone, ownerPhone);
		intent.putExtra(OwnerAddress, ownerAddress);
		intent.putExtra(OwnerMemo, ownerMemo);
		
		intent.putStringArrayListExtra(SelectedFields, selectedFields);
		intent.putExtra(ImageDraft, imageDraft);
		// Only a draft that is not local has its path copied under ImageId, which hasImageId and
		// getImageId then expose.
		if (imageDraft != null && !imageDraft.isLocal())
			intent.putExtra(ImageId, imageDraft.getPath());
		
		// Extra drafts are written as one JSON string, and only when the list has items; if
		// writing fails the extra is left out, so hasExtraImageDraft reports false.
		if (extraImageDrafts != null && extraImageDrafts.size() > 0) {
			try {
				String extraImageDraftJson = JsonWriter.writeValue(extraImageDrafts);
				intent.putExtra(ExtraImageDraft, extraImageDraftJson);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		
		intent.putExtra(ClipId, clipId);
		intent.putExtra(TagId, tagId);
		
		intent.putExtra(CreateTime, createTime);
		
		intent.putExtra(OpenTime, openTime);
		intent.putExtra(CloseTime, closeTime);
		intent.putExtra(CanMessage, canMessage);
		
		intent.putExtra(Lat, lat);
		intent.putExtra(Lng, lng);
	}

}
