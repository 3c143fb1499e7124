/*
 * Lets a shop owner create or edit a sellable product, either as a group-buy item or as a regular
 * item with an optional time-limited rush sale. The two static start methods pack shop and product
 * fields into Intent extras. onCreate reads them, and initActivityView builds the shared name,
 * description and image widgets before initGroupView or initRushView fills the fields for that
 * mode. The preview and confirm buttons run checkIsProductInfoValid, parse the form into prices,
 * counts and date strings, and then either open the preview screen or call submit, whose
 * UpdateProductCallback records the server reply and finishes. Picked or taken images pass through
 * ImageCropController, which crops them one at a time across onActivityResult round trips and
 * keeps its progress in an ImageCropContext that onSaveInstanceState serializes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountPayModeActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The listeners and callbacks below are inner classes that read and write these fields directly,
 * so a field changed in one callback is seen by every later handler and by finish.
 */
public class OrderProductDetailEditActivity extends FrameActivity {

	/**
	 * Bundle keys used only by onSaveInstanceState and onCreate to carry the crop file list, the
	 * serialized image drafts, the crop progress and the updated flag across activity recreation.
	 */
	private static final String CropList = "CropList";
	private static final String ImageControllerTag = "ImageControllerTag";
	private static final String ImageCropControllerTag = "ImageCropControllerTag";
	private static final String Updated = "Updated";

	/**
	 * Intent extra keys written by the start methods and read back in onCreate, initGroupView and
	 * initRushView; ShopCanPayOnline is also reused as a saved-state key for the current pay flag.
	 */
	static final String ShopCanPayOnline = "ShopCanPayOnline";
	static final String ShopCashPayEnable = "ShopCashPayEnable";
	static final String IsGroup = "IsGroup";
	static final String GroupMinAmount = "GroupMinAmount";
	static final String GroupMaxAmount = "GroupMaxAmount";
	static final String GroupLimit = "GroupLimit";
	static final String GroupStart = "GroupStart";
	static final String GroupClose = "GroupClose";
	static final String GroupNotice = "GroupNotice";
	static final String GroupStatus = "GroupStatus";
	static final String OrderProductId = "orderProductId";
	static final String ShopImageId = "shopImageId";
	static final String ShopName = "shopName";
	static final String ShopSalesVolume = "shopSalesVolume";
	static final String ShopScore = "shopScore";
	static final String OrderProductItemId = "orderProductItemId";
	static final String OrderProductImageId = "orderProductImageId";
	static final String OrderProductTitle = "orderProductTitle";
	static final String OrderProductDesc = "orderProductDesc";
	static final String OrderProductPrice = "orderProductPrice";
	static final String OrderProductRegularPrice = "orderProductRegularPrice";
	static final String OrderProductStock = "orderProductStock";
	static final String OrderProductTop = "OrderProductTop";
	static final String RushType = "RushType";
	static final String GroupPrice = "GroupPrice";
	static final String IsEditable = "IsEditable";
	/**
	 * Limits passed to ViewUtils.addTextCountUpdater and shown as the maximum in the character
	 * count hints for the name and description fields.
	 */
	static final int product_Name_Max_Length = 30;
	static final int product_Desc_Max_Length = 150;

	/**
	 * Holds the image drafts shown in post_img_holder; it is created in initActivityView, so every
	 * method that touches it relies on initActivityView having run first.
	 */
	DraftImageController imageController;
	/**
	 * A blank value puts the screen in create mode and hides the pin buttons; after a successful
	 * save it is replaced by the id in the server reply and returned to the caller by finish.
	 */
	String orderProductId;
	String itemId;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	TextView textProductNameFixedHint;
	AutoHideSoftInputEditView textProductName;
	AutoHideSoftInputEditView textProductOriginalPrice;
	AutoHideSoftInputEditView textProductStock;
	TextView textProductDescFixedHint;
	AutoHideSoftInputEditView textProductDesc;
	AutoHideSoftInputEditView textGroupPrice;
	AutoHideSoftInputEditView textGroupMinAmount;
	AutoHideSoftInputEditView textGroupLimit;
	TextView textGroupStart;
	TextView textGroupClose;
	AutoHideSoftInputEditView textGroupNotice;
	CheckBox checkRush;
	/**
	 * Taken from the server reply after a save; finish opens ShopProductApplyClipActivity only
	 * when it is false.
	 */
	boolean cliped;
	/**
	 * Starts from the intent, may be overwritten by saved state and by the pay-mode screen's
	 * result, and decides whether the group and rush features open directly or first show the
	 * pay-online dialog.
	 */
	boolean shopCanPayOnline;
	boolean shopCashPayEnable;
	// 是否开团
	boolean isGroup;
	boolean isEditable;
	/**
	 * Kept in a field so the time dialog opened by the rush time listener stays reachable after
	 * the listener returns.
	 */
	MyTimePickerDialog timeDialog;
	/**
	 * Shared by the two dialogs of the rush time listener: the date callback stores strMonth and
	 * strDay here, and the time callback later reads them together with year to build the full
	 * date-time text.
	 */
	Integer year;
	String strMonth;
	String strDay;
	String hourStr;
	String minStr;
	/**
	 * Becomes true after a successful pin, unpin or save and survives recreation through saved
	 * state; finish returns RESULT_OK only when it is true.
	 */
	boolean updated = false;
	/**
	 * Paths of crop output files that were put into the live image drafts; clearCropedImage
	 * deletes those whose path contains crop- once the product is saved.
	 */
	private ArrayList<String> cropedImages;
	/**
	 * Null until a camera or gallery result arrives, or rebuilt from saved state; a crop result is
	 * ignored while it is null.
	 */
	ImageCropController imageCropController;
	/**
	 * Camera and gallery request codes handed to DraftImageController; onActivityResult routes
	 * both back to it and then starts cropping.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int PRODUCT_CLIPED_CODE = 1;
	static final int REQUEST_PREVIEW = 0;
	/**
	 * Request code for ShopProductApplyClipActivity, started from finish when a saved product is
	 * not yet clipped.
	 */
	static final int REQUEST_CODE_CLIP_PRODUCT = 3;
	/**
	 * Request code for the crop activity launched by ImageCropController.goOn; its result is
	 * passed to onCroped.
	 */
	static final int REQUEST_CODE_CHANGE_AVATAR = 4;
	/**
	 * Request code for ShopAccountPayModeActivity; a RESULT_OK reply updates shopCanPayOnline in
	 * onActivityResult.
	 */
	static final int REQUEST_SHOP_SET_PAY_MODE = 5;

	/**
	 * Opens the screen without any product content extras, so the form starts from its defaults;
	 * the result set in finish goes back to the caller under requestCode.
	 */
	public static void start(Activity context, String orederProductId, String itemId, String shopImageId,
			String shopName, String shopSalesVolume, String shopScore, boolean shopCanPayOnline, boolean shopCashEnable,
			boolean isGroup, int requestCode) {
		Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
		intent.putExtra(OrderProductId, orederProductId);
		intent.putExtra(OrderProductItemId, itemId);
		intent.putExtra(ShopImageId, shopImageId);
		intent.putExtra(ShopName, shopName);
		intent.putExtra(ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopScore, shopScore);
		intent.putExtra(ShopCanPayOnline, shopCanPayOnline);
		intent.putExtra(ShopCashPayEnable, shopCashEnable);
		intent.putExtra(IsGroup, isGroup);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the screen with a full product to edit; when orderProductId is not blank,
	 * initGroupView or initRushView reads these extras back to fill the form.
	 */
	public static void start(Activity context, String orederProductId, String itemId, String shopImageId,
			String shopName, String shopSalesVolume, String shopScore, boolean shopCanPayOnline,
			boolean shopCashPayEnable, List<ImageInfo> orderProductImages, String orderProductTitle,
			String orderProductDesc, String orderProductPrice, String orderProductRegularPrice,
			String orderProductStock, boolean top, boolean isGroup, boolean rushType, String groupPricce,
			int groupMinAmount, int groupMaxAmount, int groupLimit, String groupStart, String groupClose,
			String groupNotice, int groupStatus, boolean isEditable, int requestCode) {
		Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
		intent.putExtra(OrderProductId, orederProductId);
		intent.putExtra(OrderProductItemId, itemId);
		intent.putExtra(ShopImageId, shopImageId);
		intent.putExtra(ShopName, shopName);
		intent.putExtra(ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopScore, shopScore);
		intent.putExtra(ShopCanPayOnline, shopCanPayOnline);
		intent.putExtra(ShopCashPayEnable, shopCashPayEnable);
		// Image ids are joined with a semicolon after each one, e.g. ids a and b give a;b;, which
		// setImages splits again; null entries are skipped and a null list leaves an empty string.
		String orderProductImageId = "";
		if (orderProductImages != null) {
			for (ImageInfo image : orderProductImages) {
				if (image != null) {
					orderProductImageId += image.getImageId();
					orderProductImageId += ";";
				}
			}
		}

		intent.putExtra(OrderProductImageId, orderProductImageId);
		intent.putExtra(OrderProductTitle, orderProductTitle);
		intent.putExtra(OrderProductDesc, orderProductDesc);
		intent.putExtra(OrderProductPrice, orderProductPrice);
		intent.putExtra(OrderProductRegularPrice, orderProductRegularPrice);
		intent.putExtra(OrderProductStock, orderProductStock);
		intent.putExtra(OrderProductTop, top);
		intent.putExtra(IsGroup, isGroup);
		intent.putExtra(RushType, rushType);
		intent.putExtra(GroupPrice, groupPricce);
		intent.putExtra(GroupMinAmount, groupMinAmount);
		intent.putExtra(GroupMaxAmount, groupMaxAmount);
		intent.putExtra(GroupLimit, groupLimit);
		intent.putExtra(GroupStart, groupStart);
		intent.putExtra(GroupClose, groupClose);
		intent.putExtra(GroupNotice, groupNotice);
		intent.putExtra(GroupStatus, groupStatus);
		intent.putExtra(IsEditable, isEditable);

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * The header back button runs the same discard check as the hardware back key.
	 */
	@Override
	public void btnActionHeaderLeft(View v) {
		checkAndConfirmFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed here; returning true stops the default
		// back handling so the discard prompt can appear before the screen closes.
		if (((keyCode == KeyEvent.KEYCODE_BACK)) && event.getAction() == KeyEvent.ACTION_DOWN) {
			checkAndConfirmFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes at once when nothing looks entered; otherwise shows a confirm dialog where only the
	 * OK callback calls finish, since the second callback passed is null.
	 */
	private void checkAndConfirmFinish() {
		if (checkProductModified()) {
			CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
					getString(R.string.order_confirm_cancel), "", getString(R.string.btn_ok),
					getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
		} else {
			finish();
		}
	}

	/**
	 * @return 说明正在编辑的商品已经有改动，需要确认是否放弃
	 */
	private boolean checkProductModified() {
		// Any image draft counts as a change, so the text fields are checked only when the image
		// list is empty.
		if (!imageController.isEmpty()) {
			return true;
		}
		// Group and rush layouts use different view ids for the price and count fields, so the set
		// of fields checked depends on isGroup; date and notice fields are not part of the check.
		// In edit mode the fields are filled from the extras, so a filled field counts as modified
		// even if the user typed nothing.
		if (isGroup) {
			if (StringUtils.isNotBlank(textProductName.getText().toString())
					|| StringUtils.isNotBlank(textProductDesc.getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_product_original_price)).getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_price)).getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_count)).getText().toString())) {
				return true;
			}
		} else {
			if (StringUtils.isNotBlank(textProductName.getText().toString())
					|| StringUtils.isNotBlank(textProductDesc.getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_order_product_original_price)).getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_price)).getText().toString())
					|| StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_max_amount)).getText().toString())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Always returns orderProductId and the current online-pay flag under ONLINE_PAY_ENABLE, so a
	 * caller can see a pay mode changed on this screen even when the product was not saved.
	 */
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(OrderProductId, orderProductId);
		if (updated) {
			// A saved product the server reports as not clipped also opens
			// ShopProductApplyClipActivity with the new id before super.finish closes this screen.
			if (cliped) {
				intent.putExtra("ONLINE_PAY_ENABLE", shopCanPayOnline);
				setResult(RESULT_OK, intent);
			} else {
				intent.putExtra("ONLINE_PAY_ENABLE", shopCanPayOnline);
				setResult(RESULT_OK, intent);
				ShopProductApplyClipActivity.start(getActivity(), orderProductId, shopCanPayOnline,
						REQUEST_CODE_CLIP_PRODUCT);
			}
		} else {
			intent.putExtra("ONLINE_PAY_ENABLE", shopCanPayOnline);
			setResult(RESULT_CANCELED, intent);
		}
		super.finish();
	}

	/**
	 * Image drafts and crop progress are written as JSON strings inside one try block; if
	 * imageCropController is null the second write throws and is skipped, while the crop list,
	 * updated flag and pay flag below are saved in every case.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		try {
			String imageInfoListSerialized = JsonWriter.writeValue(imageController.getImageInfos());
			outState.putString(ImageControllerTag, imageInfoListSerialized);
			String imageCropContext = JsonWriter.writeValue(imageCropController.context);
			outState.putString(ImageCropControllerTag, imageCropContext);
		} catch (Exception e) {
		}
		outState.putStringArrayList(CropList, cropedImages);
		outState.putBoolean(Updated, updated);
		outState.putBoolean(ShopCanPayOnline, shopCanPayOnline);
		super.onSaveInstanceState(outState);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results first go to imageController, then a fresh ImageCropController
		// starts at index 0 over all current drafts and launches a crop for the first local
		// non-square image, if any.
		if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
			// A successful gallery pick clears the existing drafts before imageController handles
			// the new result, so the pick replaces the images already shown.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
				imageController.clearImages(false);
			}
			imageController.onActivityResult(requestCode, resultCode, data);
			imageCropController = new ImageCropController(imageController.getImageInfos(), null);
			imageCropController.goOn();
		} else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
			// Crop results resume the existing controller, which after recreation was rebuilt in
			// onCreate from the saved ImageCropContext.
			if (imageCropController != null) {
				imageCropController.onCroped(data);
			}
		}
		else if (requestCode == REQUEST_SHOP_SET_PAY_MODE) {
			// On success the pay-mode screen's flag replaces shopCanPayOnline, and in rush mode
			// the checkbox and rush layout are switched on, completing the tap that led to the
			// pay-mode screen.
			if (resultCode == RESULT_OK) {
				shopCanPayOnline = data.getBooleanExtra("ONLINE_PAY_ENABLE", false);
				if (!isGroup) {
					checkRush.setChecked(true);
					findViewById(R.id.lay_rush).setVisibility(View.VISIBLE);
				}
			}
			// If group mode still lacks online pay, initActivityView runs again, and initGroupView
			// shows the pay-online dialog once more.
			if (isGroup && !shopCanPayOnline) {
				initActivityView();
			}
		}
	}

	/**
	 * Runs after a successful save: empties the drafts, then deletes each recorded path containing
	 * crop-, ignoring any deletion error so one failed delete does not stop the rest.
	 */
	private void clearCropedImage() {
		imageController.clearImages(false);
		for (String imgPath : cropedImages) {
			if (imgPath != null && imgPath.contains("crop-")) {
				try {
					FileUtils.deleteFile(new File(imgPath));
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_edit);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		orderProductId = (String) getIntent().getStringExtra(OrderProductId);
		itemId = (String) getIntent().getStringExtra(OrderProductItemId);
		shopImageId = (String) getIntent().getStringExtra(ShopImageId);
		shopName = (String) getIntent().getStringExtra(ShopName);
		shopSalesVolume = (String) getIntent().getStringExtra(ShopSalesVolume);
		shopScore = (String) getIntent().getStringExtra(ShopScore);
		shopCanPayOnline = getIntent().getBooleanExtra(ShopCanPayOnline, false);
		shopCashPayEnable = getIntent().getBooleanExtra(ShopCashPayEnable, false);
		// checkRush must be found before initActivityView, because initRushView attaches its click
		// listener to it and setRushData checks or unchecks it.
		checkRush = (CheckBox) findViewById(R.id.check_rush);
		// Runs before saved state is read, so the drafts it adds from the extras are replaced by
		// restored drafts on recreation.
		initActivityView();

		// Created after the view setup and replaced by the saved list when the activity is
		// recreated.
		cropedImages = new ArrayList<String>();
		if (savedInstanceState != null) {
			cropedImages = savedInstanceState.getStringArrayList(CropList);
			updated = savedInstanceState.getBoolean(Updated);
			// The saved pay flag takes precedence over the intent value because the pay-mode
			// screen may have changed it; it is restored after initActivityView, so the dialogs
			// shown during view setup used the intent value.
			shopCanPayOnline = savedInstanceState.getBoolean(ShopCanPayOnline, shopCanPayOnline);
			String imageInfoListSerialized = savedInstanceState.getString(ImageControllerTag);
			try {
				// A parse failure or missing string leaves the drafts from initActivityView in
				// place.
				List<ImageDraftImpl> imageInfoList = JsonParser.getArrayEx(imageInfoListSerialized,
						ImageDraftImpl.class);
				if (imageInfoList != null) {
					imageController.resetImageInfos(imageInfoList);
				}
			} catch (Exception e) {
			}
			String imageCropContext = savedInstanceState.getString(ImageCropControllerTag);
			try {
				// Crop progress is rebuilt against the restored drafts; a null parse result gets a
				// fresh context from the constructor, while a thrown exception leaves
				// imageCropController null so a pending crop result is ignored.
				ImageCropContext context = JsonParser.getValueEx(imageCropContext, ImageCropContext.class);
				imageCropController = new ImageCropController(imageController.getImageInfos(), context);
			} catch (Exception e) {
			}
		}
		// isGroup is set inside initActivityView, so the group header title can only be chosen
		// here, and it replaces the edit title set there.
		if (isGroup) {
			((TextView) findViewById(R.id.text_header_title)).setText(R.string.shop_group_create_text);
		}
	}

	/**
	 * Recycles the bitmaps held by the image views inside post_img_holder once the activity is
	 * being destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		View v = findViewById(R.id.post_img_holder);
		ImageWorker.recycleImageViewChilds(v);
	}

	/**
	 * Runs from onCreate and again from onActivityResult when group mode still lacks online pay,
	 * each time re-binding listeners and replacing imageController with a new instance.
	 */
	private void initActivityView() {
		// Touching the form body hides the keyboard on ACTION_DOWN; returning false lets normal
		// touch handling continue.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
		textProductNameFixedHint = (TextView) findViewById(R.id.text_order_product_name_fixed_hint);
		textProductDescFixedHint = (TextView) findViewById(R.id.text_order_product_desc_fixed_hint);
		textProductName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_name);
		ViewUtils.addTextCountUpdater(textProductName, textProductNameFixedHint, product_Name_Max_Length, getActivity());
		textProductDesc = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_desc);
		ViewUtils
				.addTextCountUpdater(textProductDesc, textProductDescFixedHint, product_Desc_Max_Length, getActivity());
		// Consumes Enter key actions in the description so they are not passed on to the default
		// handling.
		textProductDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// Sets the count hints before any typing from the current length and the limit, e.g. an
		// empty name gives 0 and 30 to the text_char_count_hint format.
		textProductNameFixedHint.setText(String.format(getString(R.string.text_char_count_hint), textProductName
				.getText().toString().length(), product_Name_Max_Length));
		textProductDescFixedHint.setText(String.format(getString(R.string.text_char_count_hint), textProductDesc
				.getText().toString().length(), product_Desc_Max_Length));
		// The controller gets the post_img_holder layout, the add button, both request codes and 8
		// as arguments, and its callback rewrites text_image_hint with the current and max counts
		// whenever the image count changes.
		imageController = new DraftImageController(this,
				((ZhiyueApplication) getApplication()).getSystemManager(),
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false, 8,
				new ImageUploadControllerBase.ImageChangeCallback() {
					@Override
					public void onNewCount(int max, int current) {
						((TextView) (findViewById(R.id.text_image_hint))).setText(String.format(
								getString(R.string.image_count_hint), current, max));
					}
				});
		// Read here rather than in onCreate because the mode-specific setup just below depends on
		// it.
		isGroup = getIntent().getBooleanExtra(IsGroup, false);
		if (isGroup) {
			initGroupView();
		} else {
			initRushView();
		}
		initActivityBtn();
		// A blank id means create mode, so both pin buttons are hidden; otherwise the header shows
		// the edit title and both pin handlers are bound.
		if (StringUtils.isBlank(orderProductId)) {
			findViewById(R.id.btn_top).setVisibility(View.GONE);
			findViewById(R.id.btn_untop).setVisibility(View.GONE);

		} else {
			// 编辑界面
			((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_product_edit);
			findViewById(R.id.btn_top).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Calls productPin with true; the progress indicator shows during the request,
					// and on success both pin buttons are hidden and updated is set so finish
					// returns RESULT_OK.
					new OrderAsyncTask((((ZhiyueApplication) getApplicationContext()).getZhiyueModel()))
							.productPin(itemId, orderProductId, true, new GenericAsyncTask.Callback<ActionMessage>() {
								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int method) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									// Only code 0 counts as success; a failure shows action_fail
									// followed by the exception message and the server message
									// when each exists.
									if (ex != null || message == null || message.getCode() != 0) {
										longNotice(getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "")
												+ (message != null ? message.getMessage() : ""));
									} else {
										longNotice(R.string.top_success);
										findViewById(R.id.btn_top).setVisibility(View.GONE);
										findViewById(R.id.btn_untop).setVisibility(View.GONE);
										updated = true;
									}
								}
							});
				}
			});
			findViewById(R.id.btn_untop).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as pinning, but productPin receives false and success shows
					// untop_success.
					new OrderAsyncTask((((ZhiyueApplication) getApplicationContext()).getZhiyueModel()))
							.productPin(itemId, orderProductId, false, new GenericAsyncTask.Callback<ActionMessage>() {
								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int method) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (ex != null || message == null || message.getCode() != 0) {
										longNotice(getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "")
												+ (message != null ? message.getMessage() : ""));
									} else {
										longNotice(R.string.untop_success);
										findViewById(R.id.btn_top).setVisibility(View.GONE);
										findViewById(R.id.btn_untop).setVisibility(View.GONE);
										updated = true;
									}
								}
							});
				}
			});
			if (getIntent().getBooleanExtra(OrderProductTop, false)) {
				findViewById(R.id.btn_top).setVisibility(View.GONE);
				findViewById(R.id.btn_untop).setVisibility(View.GONE);
			} else {
				findViewById(R.id.btn_top).setVisibility(View.GONE);
				findViewById(R.id.btn_untop).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the group fields and hides the rush fields; without online pay a dialog offers to
	 * enable it, where OK fetches account info and opens ShopAccountPayModeActivity and the other
	 * button finishes the screen.
	 */
	private void initGroupView() {
		findViewById(R.id.lay_select_group).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_select_rush).setVisibility(View.GONE);
		if (!shopCanPayOnline) {
			CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
					getString(R.string.order_product_group_pay_online_notice_tilte),
					getActivity().getString(R.string.order_product_group_pay_online_notice),
					getActivity().getString(R.string.msg_clear_confirm),
					getActivity().getString(R.string.msg_clear_cancel), false, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							new OrderAsyncTask((((ZhiyueApplication) getApplicationContext()).getZhiyueModel()))
									.getAccountInfo(itemId, new GenericAsyncTask.Callback<AccountInfoMeta>() {

										@Override
										public void onBegin() {
											longNotice(R.string.loading);
										}

										@Override
										public void handle(Exception ex, AccountInfoMeta result, int method) {
											// Account info must return the string code 0; the
											// pay-mode screen then also receives whether a
											// non-blank account string exists.
											if (ex != null || result == null
													|| !StringUtils.equals(result.getCode(), "0")) {
												longNotice(getString(R.string.load_data_failed)
														+ (ex != null ? ex.getMessage() : "")
														+ (result != null ? result.getMessage() : ""));
											}
											else {
												ShopAccountPayModeActivity.startForResult(getActivity(), itemId, shopCanPayOnline, shopCashPayEnable, 
														StringUtils.isNotBlank(result.getAccount()), REQUEST_SHOP_SET_PAY_MODE);
											}
											
										}
									});
						}
					}, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
		textGroupPrice = (AutoHideSoftInputEditView) findViewById(R.id.text_group_price);
		textGroupMinAmount = (AutoHideSoftInputEditView) findViewById(R.id.text_group_min_amount);
		textGroupLimit = (AutoHideSoftInputEditView) findViewById(R.id.text_group_limit);
		textGroupStart = (TextView) findViewById(R.id.text_group_start);
		textGroupClose = (TextView) findViewById(R.id.text_group_close);
		textGroupNotice = (AutoHideSoftInputEditView) findViewById(R.id.text_group_notice);
		// Every group input, including the original price and count fields, gets
		// ViewUtils.setTextSizeChange with the values 12 and 17.
		ViewUtils.setTextSizeChange(textGroupPrice, 12, 17);
		ViewUtils.setTextSizeChange(textGroupMinAmount, 12, 17);
		ViewUtils.setTextSizeChange(textGroupLimit, 12, 17);
		ViewUtils.setTextSizeChange(textGroupStart, 12, 17);
		ViewUtils.setTextSizeChange(textGroupClose, 12, 17);
		ViewUtils.setTextSizeChange(textGroupNotice, 12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_product_original_price), 12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_group_count), 12, 17);
		// Edit mode fills the form from the extras; a missing GroupStatus defaults to 1 and a
		// missing IsEditable to false.
		if (StringUtils.isNotBlank(orderProductId)) {
			String title = getIntent().getStringExtra(OrderProductTitle);
			String desc = getIntent().getStringExtra(OrderProductDesc);
			String images = getIntent().getStringExtra(OrderProductImageId);
			String regularPrice = getIntent().getStringExtra(OrderProductRegularPrice);
			int maxCount = getIntent().getIntExtra(GroupMaxAmount, 0);
			String price = getIntent().getStringExtra(GroupPrice);
			int minCount = getIntent().getIntExtra(GroupMinAmount, 0);
			int limit = getIntent().getIntExtra(GroupLimit, 0);
			String start = getIntent().getStringExtra(GroupStart);
			String close = getIntent().getStringExtra(GroupClose);
			String notice = getIntent().getStringExtra(GroupNotice);
			int groupStatus = getIntent().getIntExtra(GroupStatus, 1);
			boolean isEditable = getIntent().getBooleanExtra(IsEditable, false);
			setGroupData(title, desc, images, regularPrice, maxCount, price, minCount, limit, start, close, notice,
					groupStatus, isEditable);
		} else {
			// New group defaults: start shows today as yyyy-MM-dd, and close is formatted from a
			// calendar shifted by zero months, so both fields show the same date.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			Calendar calender = Calendar.getInstance();
			calender.setTime(curDate);
			calender.add(Calendar.MONTH, 0);
			findViewById(R.id.lay_group).setVisibility(View.VISIBLE);
			textGroupStart.setText(formatter.format(curDate));
			textGroupClose.setText(formatter.format(calender.getTime()));
		}
	}

	/**
	 * Empty or non-positive values leave their field empty, e.g. a minCount of 0 shows nothing; a
	 * blank start defaults to today and a blank close to one month ahead, both as yyyy-MM-dd.
	 */
	private void setGroupData(String title, String desc, String images, String regularPrice, int maxCount,
			String price, int minCount, int limit, String start, String close, String notice, int groupStatus,
			boolean isEditable) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		Calendar calender = Calendar.getInstance();
		calender.setTime(curDate);
		calender.add(Calendar.MONTH, 1);
		textProductName.setText(title);
		if (groupStatus == 3) {
			textProductName.setEnabled(false);
		}
		((TextView) findViewById(R.id.text_product_original_price)).setText(regularPrice);
		((TextView) findViewById(R.id.text_group_price)).setText(StringUtils.isBlank(price) ? "" : price);
		((TextView) findViewById(R.id.text_group_min_amount)).setText(minCount <= 0 ? "" : minCount + "");
		((TextView) findViewById(R.id.text_group_limit)).setText(limit <= 0 ? "" : limit + "");
		((TextView) findViewById(R.id.text_group_count)).setText(maxCount <= 0 ? "" : maxCount + "");
		((TextView) findViewById(R.id.text_group_start)).setText(StringUtils.isBlank(start) ? formatter.format(curDate)
				: start);
		((TextView) findViewById(R.id.text_group_close)).setText(StringUtils.isBlank(close) ? formatter
				.format(calender.getTime()) : close);
		((TextView) findViewById(R.id.text_group_notice)).setText(StringUtils.isBlank(notice) ? "" : notice);
		((TextView) findViewById(R.id.text_order_product_desc)).setText(desc == null ? "" : desc);
		// Adds the semicolon-separated image ids as remote drafts in imageController.
		setImages(images);
		// Only the lay_select_group view itself is disabled when the product is not editable.
		if (!isEditable) {
			findViewById(R.id.lay_select_group).setEnabled(false);
		}
		findViewById(R.id.lay_group).setVisibility(View.VISIBLE);

	}

	/**
	 * When online pay is on, the rush checkbox just shows or hides lay_rush; otherwise it shows
	 * the pay-online dialog and is unchecked at once, so the rush section opens only when
	 * onActivityResult checks it after a successful pay-mode result.
	 */
	private void initRushView() {
		findViewById(R.id.lay_select_rush).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_select_group).setVisibility(View.GONE);
		checkRush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (shopCanPayOnline) {
					if (checkRush.isChecked()) {
						findViewById(R.id.lay_rush).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.lay_rush).setVisibility(View.GONE);
					}
				} else {
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
							getString(R.string.order_product_group_pay_online_notice_tilte),
							getActivity().getString(R.string.order_product_rush_pay_online_notice),
							getActivity().getString(R.string.msg_clear_confirm),
							getActivity().getString(R.string.msg_clear_cancel), false, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									new OrderAsyncTask((((ZhiyueApplication) getApplicationContext()).getZhiyueModel()))
											.getAccountInfo(itemId, new GenericAsyncTask.Callback<AccountInfoMeta>() {

												@Override
												public void onBegin() {
													longNotice(R.string.loading);
												}

												@Override
												public void handle(Exception ex, AccountInfoMeta result, int method) {
													if (ex != null || result == null
															|| !StringUtils.equals(result.getCode(), "0")) {
														longNotice(getString(R.string.load_data_failed)
																+ (ex != null ? ex.getMessage() : "")
																+ (result != null ? result.getMessage() : ""));
													}
													else {
														ShopAccountPayModeActivity.startForResult(getActivity(), itemId, shopCanPayOnline, shopCashPayEnable, StringUtils.isNotBlank(result.getAccount()), REQUEST_SHOP_SET_PAY_MODE);
													}
												}
											});
								}
							}, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									// Declining here runs the discard check instead of finishing
									// directly as the group dialog does.
									checkAndConfirmFinish();
								}
							});
					checkRush.setChecked(false);
				}
			}
		});
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_order_product_original_price),
				12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_order_product_stock), 12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_rush_price), 12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_rush_limit), 12, 17);
		ViewUtils.setTextSizeChange((AutoHideSoftInputEditView) findViewById(R.id.text_rush_max_amount), 12, 17);
		ViewUtils.setTextSizeChange(((TextView) findViewById(R.id.text_rush_start)), 12, 17);
		ViewUtils.setTextSizeChange(((TextView) findViewById(R.id.text_rush_close)), 12, 17);

		// Rush fields reuse the group extras: GroupPrice for the rush price, GroupMaxAmount for
		// the max amount, and GroupLimit, GroupStart and GroupClose for limit and times.
		if (StringUtils.isNotBlank(orderProductId)) {
			String orderProductTitle = getIntent().getStringExtra(OrderProductTitle);
			String orderProductDesc = getIntent().getStringExtra(OrderProductDesc);
			String orderProductImages = getIntent().getStringExtra(OrderProductImageId);
			String orderProductPrice = getIntent().getStringExtra(OrderProductPrice);
			String orderProductStock = getIntent().getStringExtra(OrderProductStock);
			boolean rushType = getIntent().getBooleanExtra(RushType, false);
			String groupPrice = getIntent().getStringExtra(GroupPrice);
			int groupMaxCount = getIntent().getIntExtra(GroupMaxAmount, 0);
			int groupLimit = getIntent().getIntExtra(GroupLimit, 0);
			String groupStart = getIntent().getStringExtra(GroupStart);
			String groupClose = getIntent().getStringExtra(GroupClose);
			int groupStatus = getIntent().getIntExtra(GroupStatus, 1);
			boolean isEditable = getIntent().getBooleanExtra(IsEditable, false);
			setRushData(orderProductTitle, orderProductDesc, orderProductImages, orderProductPrice, orderProductStock,
					rushType, groupPrice, groupMaxCount, groupLimit, groupStart, groupClose, groupStatus, isEditable);
		} else {
			// New product: the rush section is hidden and both rush times show the current moment
			// as yyyy-MM-dd HH:mm:ss, the same shape the time picker writes.
			findViewById(R.id.lay_rush).setVisibility(View.GONE);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calender = Calendar.getInstance();
			((TextView) findViewById(R.id.text_rush_start)).setText(formatter.format(calender.getTime()));
			((TextView) findViewById(R.id.text_rush_close)).setText(formatter.format(calender.getTime()));
		}
	}

	/**
	 * The stored price goes to the original price field; rush values are shown only when rushType
	 * is true, and otherwise the rush dates fall back to today and one month ahead as yyyy-MM-dd.
	 */
	private void setRushData(String title, String desc, String images, String price, String stock, boolean rushType,
			String groupPrice, int maxCount, int limit, String start, String close, int groupStatus, boolean isEditable) {
		textProductName.setText(title);

		((TextView) findViewById(R.id.text_order_product_original_price)).setText(price);
		((TextView) findViewById(R.id.text_order_product_stock)).setText(stock == null ? "" : stock);
		textProductDesc.setText(desc == null ? "" : desc);
		setImages(images);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		Calendar calender = Calendar.getInstance();
		calender.setTime(curDate);
		calender.add(Calendar.MONTH, 1);

		if (rushType) {
			checkRush.setChecked(true);
			findViewById(R.id.lay_rush).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_rush_price)).setText(StringUtils.isBlank(groupPrice) ? "" : groupPrice);
			((TextView) findViewById(R.id.text_rush_max_amount)).setText(maxCount <= 0 ? "" : "" + maxCount);
			((TextView) findViewById(R.id.text_rush_limit)).setText(limit <= 0 ? "" : "" + limit);
			((TextView) findViewById(R.id.text_rush_start)).setText(StringUtils.isBlank(start) ? formatter.format(curDate)
					: start);
			((TextView) findViewById(R.id.text_rush_close)).setText(StringUtils.isBlank(close) ? formatter
					.format(calender.getTime()) : close);
		} else {
			findViewById(R.id.lay_rush).setVisibility(View.GONE);
			checkRush.setChecked(false);
			((TextView) findViewById(R.id.text_rush_start)).setText(formatter.format(curDate));
			((TextView) findViewById(R.id.text_rush_close)).setText(formatter.format(calender.getTime()));
		}
		if (!isEditable) {
			findViewById(R.id.lay_select_rush).setEnabled(false);
		}
	}

	/**
	 * String.split drops trailing empty strings, so the list a;b; built by the start method yields
	 * exactly two ids, each added as a remote image.
	 */
	private void setImages(String images) {
		String[] imgesArr = images.split(";");
		for (int i = 0; i < imgesArr.length; i++) {
			imageController.addRemoteImage(imgesArr[i]);
		}
	}

	private void initActivityBtn() {
		((Button) (findViewById(R.id.btn_preview))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview reads the drafts but, unlike confirm, does not require any image.
				List<ImageDraftImpl> list = imageController.getImageInfos();
				if (checkIsProductInfoValid()) {
					// type is 2 for group, 1 for a checked rush and 0 otherwise, matching the
					// values sent by confirm.
					double regularPrice = 0, price = 0, groupPrice = 0;
					int type = 0, minAmount = 0;
					String strStart = "", strClose = "", strNotice = "";
					if (isGroup) {
						// Group mode leaves price at 0 and uses the original price as
						// regularPrice; a blank group price falls back to it, and a blank minimum
						// becomes 0.
						regularPrice = Double.valueOf(((TextView) findViewById(R.id.text_product_original_price))
								.getText().toString());
						if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_price)).getText()
								.toString())) {
							groupPrice = Double.valueOf(((TextView) findViewById(R.id.text_group_price)).getText()
									.toString());
						} else {
							groupPrice = regularPrice;
						}
						type = 2;

						if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_min_amount)).getText()
								.toString())) {
							minAmount = Integer.valueOf(((TextView) findViewById(R.id.text_group_min_amount)).getText()
									.toString());
						} else {
							minAmount = 0;
						}
						strStart = ((TextView) findViewById(R.id.text_group_start)).getText().toString();
						strClose = ((TextView) findViewById(R.id.text_group_close)).getText().toString();
						strNotice = ((TextView) findViewById(R.id.text_group_notice)).getText().toString();
					} else {
						// Regular mode sets price and regularPrice from the same field, e.g. 25
						// gives 25 for both; a blank rush price falls back to that value.
						price = Double.valueOf(((TextView) findViewById(R.id.text_order_product_original_price))
								.getText().toString());
						regularPrice = price;
						if (checkRush.isChecked()) {
							type = 1;
							if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_price)).getText()
									.toString())) {
								groupPrice = Double.valueOf(((TextView) findViewById(R.id.text_rush_price)).getText()
										.toString());
							} else {
								groupPrice = regularPrice;
							}
							strStart = ((TextView) findViewById(R.id.text_rush_start)).getText().toString();
							strClose = ((TextView) findViewById(R.id.text_rush_close)).getText().toString();
						}
					}
					try {
						// Times default to OrderProductMeta.TIME_VALID; group start and close go
						// through genTimeMillis and genDayMaxMillis, and rush times are converted
						// only when both strings are non-blank. Any exception shows
						// error_data_format instead of opening the preview.
						long start = OrderProductMeta.TIME_VALID, close = OrderProductMeta.TIME_VALID;
						if (isGroup) {
							start = DateUtils.genTimeMillis(strStart);
							close = DateUtils.genDayMaxMillis(strClose);
						} else {
							if (checkRush.isChecked()) {
								if (StringUtils.isNotBlank(strStart) && StringUtils.isNotBlank(strClose)) {
									start = DateUtils.genTimeMillisForDateTime(strStart);
									close = DateUtils.genTimeMillisForDateTime(strClose);
								}
							}
						}
						OrderProductDetailPreviewActivity.start(getActivity(), null, textProductName.getText()
								.toString(), textProductDesc.getText().toString(), price, regularPrice, shopImageId,
								shopName, shopSalesVolume, shopScore, list, type, groupPrice, strStart, strClose,
								minAmount, strNotice, 1, 0, 0, start, close, 0);
					} catch (Exception e) {
						longNotice(R.string.error_data_format);
					}
				}
			}
		});
		((Button) (findViewById(R.id.btn_confirm))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm needs at least one image and moves focus to the add-image button when
				// there is none.
				List<ImageDraftImpl> list = imageController.getImageInfos();
				if (list.size() == 0) {
					longNotice(R.string.order_product_img_necessary);
					((ImageView) (findViewById(R.id.btn_add_img))).requestFocus();
				} else {
					if (checkIsProductInfoValid()) {
						double price = 0, regularPrice = 0, groupPrice = 0;
						// Every optional count stays 0 when its field is blank, e.g. an empty
						// group limit is sent as 0.
						int type = 0, groupMinAmount = 0, groupMaxAmount = 0, groupLimit = 0, stockAmount = 0;
						String strStart = "", strClose = "", strNotice = "";

						if (isGroup) {
							regularPrice = Double.valueOf(((TextView) findViewById(R.id.text_product_original_price))
									.getText().toString());
							if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_price)).getText()
									.toString())) {
								groupPrice = Double.valueOf(((TextView) findViewById(R.id.text_group_price)).getText()
										.toString());
							} else {
								groupPrice = regularPrice;
							}
							type = 2;

							if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_min_amount)).getText()
									.toString())) {
								groupMinAmount = Integer
										.valueOf(((TextView) findViewById(R.id.text_group_min_amount)).getText()
												.toString());
							} else {
								groupMinAmount = 0;
							}

							if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_count)).getText()
									.toString())) {
								groupMaxAmount = Integer.valueOf(((TextView) findViewById(R.id.text_group_count))
										.getText().toString());
							} else {
								groupMaxAmount = 0;
							}

							if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_group_limit)).getText()
									.toString())) {
								groupLimit = Integer.valueOf(((TextView) findViewById(R.id.text_group_limit)).getText()
										.toString());
							} else {
								groupLimit = 0;
							}
							strStart = ((TextView) findViewById(R.id.text_group_start)).getText().toString();
							strClose = ((TextView) findViewById(R.id.text_group_close)).getText().toString();
							strNotice = ((TextView) findViewById(R.id.text_group_notice)).getText().toString();
						} else {
							price = Double.valueOf(((TextView) findViewById(R.id.text_order_product_original_price))
									.getText().toString());
							regularPrice = price;
							// Stock is parsed without a blank check because
							// checkIsProductInfoValid has already rejected blank or non-numeric
							// stock for regular items.
							stockAmount = Integer.valueOf(((TextView) findViewById(R.id.text_order_product_stock))
									.getText().toString());
							// 限定时间
							if (checkRush.isChecked()) {
								type = 1;
								if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_price)).getText()
										.toString())) {
									groupPrice = Double.valueOf(((TextView) findViewById(R.id.text_rush_price))
											.getText().toString());
								} else {
									groupPrice = regularPrice;
								}

								if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_max_amount))
										.getText().toString())) {
									groupMaxAmount = Integer.valueOf(((TextView) findViewById(R.id.text_rush_max_amount))
											.getText().toString());
								} else {
									groupMaxAmount = 0;
								}

								if (StringUtils.isNotBlank(((TextView) findViewById(R.id.text_rush_limit)).getText()
										.toString())) {
									groupLimit = Integer.valueOf(((TextView) findViewById(R.id.text_rush_limit))
											.getText().toString());
								} else {
									groupLimit = 0;
								}
								strStart = ((TextView) findViewById(R.id.text_rush_start)).getText().toString();
								strClose = ((TextView) findViewById(R.id.text_rush_close)).getText().toString();
							}
						}

						// groupPrice is sent as a string built from the double, e.g. 12.5 gives
						// 12.5 and 12 gives 12.0.
						submit(orderProductId, itemId, imageController.getImageInfos(), textProductName.getText()
								.toString(), textProductDesc.getText().toString(), price, regularPrice, stockAmount,
								type, groupPrice + "", groupMinAmount, groupMaxAmount, groupLimit, strStart, strClose,
								strNotice);
					}
				}
			}
		});
		// Seeds a date picker from the view's text split on -, decreasing the month by one for
		// DatePickerDialog; if parsing fails, the current calendar fields are used. The picked
		// month is increased by one and both parts are zero-padded, e.g. month index 2 and day 5
		// are written as 03 and 05.
		View.OnClickListener dateTextClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String[] endTimeArr = ((TextView) v).getText().toString().split("-");
				Integer year = null, mouth = null, day = null;
				try {
					year = Integer.parseInt(endTimeArr[0]);
					mouth = Integer.parseInt(endTimeArr[1]);
					day = Integer.parseInt(endTimeArr[2]);
				} catch (Exception e) {
					Calendar curDate = Calendar.getInstance();
					year = curDate.get(Calendar.YEAR);
					mouth = curDate.get(Calendar.MONTH);
					day = curDate.get(Calendar.DAY_OF_MONTH);
				}
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						int selectedMonth = monthOfYear + 1;
						String strMonth = Integer.toString(selectedMonth);
						if (selectedMonth < 10) {
							strMonth = "0" + strMonth;
						}
						String strDay = Integer.toString(dayOfMonth);
						if (dayOfMonth < 10) {
							strDay = "0" + strDay;
						}
						((TextView) v).setText(year + "-" + strMonth + "-" + strDay);
					}
				}, year, mouth - 1, day).show();
			}
		};
		// Rush times need a date and a time: the time dialog is shown first and the date dialog is
		// shown after it. The date callback only stores the padded strMonth and strDay, and the
		// time callback builds year, those fields and the padded hour and minute into the text
		// with seconds fixed at 00, so the date has to be chosen before the time.
		View.OnClickListener timeTextClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String[] endTimeArr = ((TextView) v).getText().toString().split("-");
				Integer mouth = null, day = null, hour = null, minute = null;
				try {
					year = Integer.parseInt(endTimeArr[0]);
					mouth = Integer.parseInt(endTimeArr[1]);
					day = Integer.parseInt(endTimeArr[2]);
					hour = Integer.parseInt(endTimeArr[3]);
					minute = Integer.parseInt(endTimeArr[4]);
				} catch (Exception e) {
					Calendar curDate = Calendar.getInstance();
					year = curDate.get(Calendar.YEAR);
					mouth = curDate.get(Calendar.MONTH);
					day = curDate.get(Calendar.DAY_OF_MONTH);
					hour = curDate.get(Calendar.HOUR_OF_DAY);
					minute = curDate.get(Calendar.MINUTE);
				}
				TimePickerDialog.OnTimeSetListener TimePickerListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						hourStr = Integer.toString(hourOfDay);
						minStr = Integer.toString(minute);
						if (hourOfDay < 10) {
							hourStr = "0" + hourStr;
						}
						if (minute < 10) {
							minStr = "0" + minStr;
						}
						((TextView) v).setText(year + "-" + strMonth + "-" + strDay + " " + hourStr + ":" + minStr
								+ ":00");
					}
				};
				timeDialog = new MyTimePickerDialog(getActivity(), TimePickerListener, hour, minute, true);
				timeDialog.setCancelable(true);
				timeDialog.setCanceledOnTouchOutside(true);
				timeDialog.show();
				new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						int selectedMonth = monthOfYear + 1;
						strMonth = Integer.toString(selectedMonth);
						if (selectedMonth < 10) {
							strMonth = "0" + strMonth;
						}
						strDay = Integer.toString(dayOfMonth);
						if (dayOfMonth < 10) {
							strDay = "0" + strDay;
						}
					}
				}, year, mouth, day).show();
			}
		};
		// Group dates use the date-only picker and rush times use the date-and-time picker.
		findViewById(R.id.text_group_start).setOnClickListener(dateTextClickListener);
		findViewById(R.id.text_group_close).setOnClickListener(dateTextClickListener);
		findViewById(R.id.text_rush_start).setOnClickListener(timeTextClickListener);
		findViewById(R.id.text_rush_close).setOnClickListener(timeTextClickListener);
	}

	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onStop() {
			// Intentionally does not call super.onStop()
		}
	}

	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		protected void onStop() {
			super.onStop();
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure, showing a notice and in most
	 * cases focusing the field; it returns true only after every check for the current mode
	 * passes.
	 */
	private boolean checkIsProductInfoValid() {
		if (StringUtils.isBlank(textProductName.getText().toString())) {
			longNotice(R.string.order_product_name_necessary);
			textProductName.setFocusable(true);
			textProductName.requestFocus();
			return false;
		}
		double price = 0;
		int stock = 0;
		if (isGroup) {
			if (StringUtils.isBlank(((TextView) findViewById(R.id.text_product_original_price)).getText().toString())) {
				longNotice(R.string.order_product_price_necessary);
				((TextView) findViewById(R.id.text_product_original_price)).setFocusable(true);
				((TextView) findViewById(R.id.text_product_original_price)).requestFocus();
				return false;
			}
			try {
				price = Double.valueOf(((TextView) findViewById(R.id.text_product_original_price)).getText().toString());
			} catch (Exception e) {
				longNotice(R.string.order_product_price_invalid);
				return false;
			}
			// Prices must be above 0 and at most 9999999, e.g. 0 and 10000000 are both rejected.
			if (price <= 0 || price > 9999999) {
				longNotice(R.string.order_product_price_invalid);
				((TextView) findViewById(R.id.text_product_original_price)).setFocusable(true);
				((TextView) findViewById(R.id.text_product_original_price)).requestFocus();
				return false;
			}
			if (StringUtils.isBlank(((TextView) findViewById(R.id.text_group_price)).getText().toString())) {
				longNotice(R.string.group_product_price_necessary);
				((TextView) findViewById(R.id.text_group_price)).setFocusable(true);
				((TextView) findViewById(R.id.text_group_price)).requestFocus();
			} else {
				try {
					price = Double.valueOf(((TextView) findViewById(R.id.text_group_price)).getText().toString());
				} catch (Exception e) {
					longNotice(R.string.group_product_price_invalid);
					return false;
				}
				if (price <= 0 || price > 9999999) {
					longNotice(R.string.group_product_price_invalid_larger);
					((TextView) findViewById(R.id.text_group_price)).setFocusable(true);
					((TextView) findViewById(R.id.text_group_price)).requestFocus();
					return false;
				}
				// Group price must be strictly below the original price, e.g. 100 against 100 is
				// rejected while 99 passes.
				if (Double.valueOf(((TextView) findViewById(R.id.text_product_original_price)).getText().toString()) <= Double
						.valueOf(((TextView) findViewById(R.id.text_group_price)).getText().toString())) {
					longNotice(R.string.group_product_price_invalid_text);
					return false;
				}
			}
			// The group count is optional; when given it must be 1 to 9999 and becomes stock for
			// the limit checks below, while a blank count leaves stock at 0 so those comparisons
			// are skipped.
			if (StringUtils.isNotBlank((((TextView) findViewById(R.id.text_group_count))).getText().toString())) {
				try {
					stock = Integer.valueOf(((TextView) findViewById(R.id.text_group_count)).getText().toString());
				} catch (Exception e) {
					longNotice(R.string.group_product_stock_invalid_text);
					return false;
				}
				if (stock <= 0 || stock > 9999) {
					longNotice(R.string.group_product_stock_invalid_text);
					((TextView) findViewById(R.id.text_group_count)).setFocusable(true);
					((TextView) findViewById(R.id.text_group_count)).requestFocus();
					return false;
				}
			}
			if (StringUtils.isNotBlank((((TextView) findViewById(R.id.text_group_limit))).getText().toString())) {
				try {
					int limit = Integer.valueOf(((TextView) findViewById(R.id.text_group_limit)).getText().toString());
					// With a count of 50, a limit of 60 fails and 50 passes; with no count, any
					// positive limit passes.
					if (limit <= 0 || (limit > stock && stock != 0)) {
						longNotice(R.string.rush_product_group_limit_invalid);
						((TextView) findViewById(R.id.text_group_limit)).setFocusable(true);
						((TextView) findViewById(R.id.text_group_limit)).requestFocus();
						return false;
					}
				} catch (Exception e) {
					longNotice(R.string.order_product_group_limit_invalid);
					return false;
				}
			}
			if (StringUtils.isNotBlank((((TextView) findViewById(R.id.text_group_min_amount))).getText().toString())) {
				try {
					int groupMinAmount = Integer.valueOf(((TextView) findViewById(R.id.text_group_min_amount))
							.getText().toString());
					// The minimum amount follows the same rule as the limit, e.g. 60 fails against
					// a count of 50.
					if (groupMinAmount <= 0 || (groupMinAmount > stock && stock != 0)) {
						longNotice(R.string.rush_product_group_min_amount_invalid);
						((TextView) findViewById(R.id.text_group_min_amount)).setFocusable(true);
						((TextView) findViewById(R.id.text_group_min_amount)).requestFocus();
						return false;
					}
				} catch (Exception e) {
					longNotice(R.string.order_product_group_min_amount_invalid);
					return false;
				}
			}
		} else {
			if (StringUtils.isBlank(((TextView) findViewById(R.id.text_order_product_original_price)).getText()
					.toString())) {
				longNotice(R.string.order_product_price_necessary);
				findViewById(R.id.text_order_product_original_price).setFocusable(true);
				findViewById(R.id.text_order_product_original_price).requestFocus();
				return false;
			}
			try {
				price = Double.valueOf(((TextView) findViewById(R.id.text_order_product_original_price)).getText()
						.toString());
			} catch (Exception e) {
				longNotice(R.string.order_product_price_invalid);
				return false;
			}
			if (price <= 0 || price > 9999999) {
				longNotice(R.string.order_product_price_invalid);
				((TextView) findViewById(R.id.text_order_product_original_price)).setFocusable(true);
				((TextView) findViewById(R.id.text_order_product_original_price)).requestFocus();
				return false;
			}
			// Regular items must have a stock of 1 to 9999; a blank field makes Integer.valueOf
			// throw, which shows order_product_stock_invalid.
			try {
				stock = Integer.valueOf(((TextView) findViewById(R.id.text_order_product_stock)).getText().toString());
			} catch (Exception e) {
				longNotice(R.string.order_product_stock_invalid);
				return false;
			}
			if (stock <= 0 || stock > 9999) {
				longNotice(R.string.order_product_stock_invalid);
				((TextView) findViewById(R.id.text_order_product_stock)).setFocusable(true);
				((TextView) findViewById(R.id.text_order_product_stock)).requestFocus();
				return false;
			}
			// Rush checks run only when the checkbox is on; an unchecked rush needs only name,
			// price and stock.
			if (checkRush.isChecked()) {
				if (StringUtils.isBlank(((TextView) findViewById(R.id.text_rush_price)).getText().toString())) {
					longNotice(R.string.rush_product_price_invalid);
					((TextView) findViewById(R.id.text_rush_price)).setFocusable(true);
					((TextView) findViewById(R.id.text_rush_price)).requestFocus();
					return false;
				}
				try {
					price = Double.valueOf(((TextView) findViewById(R.id.text_rush_price)).getText().toString());
				} catch (Exception e) {
					longNotice(R.string.rush_product_price_invalid);
					return false;
				}
				if (price <= 0 || price > 9999999) {
					longNotice(R.string.rush_product_price_invalid_text);
					((TextView) findViewById(R.id.text_rush_price)).setFocusable(true);
					((TextView) findViewById(R.id.text_rush_price)).requestFocus();
					return false;
				}
				// Rush price must be strictly below the original price, compared by parsing both
				// fields again.
				if (Double.valueOf(((TextView) findViewById(R.id.text_order_product_original_price)).getText()
						.toString()) <= Double.valueOf(((TextView) findViewById(R.id.text_rush_price)).getText()
						.toString())) {
					longNotice(R.string.rush_product_original_price_larger);
					return false;
				}

				// The rush max amount is optional; when set it must be 1 to 9999 and not above
				// stock, e.g. stock 20 rejects 30.
				if (StringUtils.isNotBlank((((TextView) findViewById(R.id.text_rush_max_amount))).getText().toString())) {
					try {
						int rushMaxAmount = Integer.valueOf(((TextView) findViewById(R.id.text_rush_max_amount))
								.getText().toString());
						if (rushMaxAmount <= 0 || rushMaxAmount > 9999) {
							longNotice(R.string.rush_product_stock_invalid);
							return false;
						} else {
							if (stock < rushMaxAmount) {
								longNotice(R.string.rush_product_max_amount_stock_larger);
								return false;
							}
						}
					} catch (Exception e) {
						longNotice(R.string.rush_product_stock_invalid);
						return false;
					}
				}

				// The rush limit, when given, must be positive and not above stock, e.g. stock 10
				// accepts 10 and rejects 11.
				String rushLimit = ((TextView) findViewById(R.id.text_rush_limit)).getText().toString();
				if (StringUtils.isNotBlank(rushLimit)) {
					try {
						int limit = Integer.valueOf(rushLimit);
						if ((limit <= 0) || stock < limit) {
							longNotice(R.string.rush_product_limit_invalid);
							return false;
						}
					} catch (Exception e) {
						longNotice(R.string.order_product_group_limit_invalid);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sends the form through OrderAsyncTask.createProduct with orderProductId as given, which is
	 * blank for a new product; the reply goes to UpdateProductCallback.
	 */
	private void submit(String orderProductId, String itemId, List<ImageDraftImpl> images, String name, String desc,
			double price, double regularPrice, int stock, int productType, String groupPrice, int groupMinAmount,
			int groupMaxAmount, int groupLimit, String groupStart, String groupClose, String groupNotice) {
		new OrderAsyncTask((((ZhiyueApplication) getApplicationContext()).getZhiyueModel())).createProduct(
				orderProductId, itemId, images, name, desc, price, regularPrice, stock, productType, groupPrice,
				groupMinAmount, groupMaxAmount, groupLimit, groupStart, groupClose, groupNotice, new UpdateProductCallback());
	}

	/**
	 * Disables confirm while the request runs so it cannot be sent twice, and enables it again on
	 * any failure.
	 */
	class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			((Button) (findViewById(R.id.btn_confirm))).setEnabled(false);
		}

		@Override
		public void handle(Exception ex, OrderProductMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (ex != null) {
				Notice.noticeException(getActivity(), ex);
				((Button) (findViewById(R.id.btn_confirm))).setEnabled(true);
			} else if (message == null || message.getCode() != 0) {
				longNotice(getString(R.string.action_fail) + (message != null ? " " + message.getMessage() : ""));
				((Button) (findViewById(R.id.btn_confirm))).setEnabled(true);
			} else {
				// On success the crop files are deleted, the clip flag and returned id are stored,
				// and updated is set before finish reports them to the caller.
				longNotice(R.string.action_success);
				clearCropedImage();
				cliped = message.isProductCliped();
				orderProductId = message.getId();
				updated = true;
				finish();
			}
		}
	}

	/**
	 * Crops each local non-square image to a square, one crop activity at a time; its progress
	 * (index, current image, output file and per-image cancel flags) lives in ImageCropContext so
	 * it can be serialized and resumed.
	 */
	class ImageCropController {
		List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>();
		ImageCropContext context;

		/**
		 * Copies the drafts into its own list so removals stay local until resetImageInfos; a
		 * missing context, or one without a cancel array, gets an all-zero array sized to the
		 * list.
		 */
		ImageCropController(List<ImageDraftImpl> imageDraftList, ImageCropContext context) {
			if (imageDraftList != null) {
				this.imageDraftList.addAll(imageDraftList);
			}
			this.context = context;
			if (this.context == null) {
				this.context = new ImageCropContext();
				this.context.setIndex(0);
				int[] cancel = new int[this.imageDraftList.size()];
				this.context.setCanceledList(cancel);
			}
			if (this.context.getCanceledList() == null) {
				int[] cancel = new int[this.imageDraftList.size()];
				this.context.setCanceledList(cancel);
			}
		}

		/**
		 * Walks forward from the stored index: remote and already-square images are marked kept
		 * and skipped, while the first other image launches the crop activity and returns, and
		 * onCroped later calls goOn again.
		 */
		void goOn() {
			while (context.getIndex() < imageDraftList.size()) {
				context.setCurImage(imageDraftList.get(context.getIndex()));
				if (!context.getCurImage().isLocal()) {
					context.setCanceledList(context.getIndex(), 0);
					context.setIndex(context.getIndex() + 1);
					continue;
				}
				BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(context.getCurImage().getPath());
				int width = options.outWidth;
				int height = options.outHeight;
				if (width == height) {
					context.setCanceledList(context.getIndex(), 0);
					context.setIndex(context.getIndex() + 1);
					continue;
				}
				// The crop side is the shorter edge capped at 1080, e.g. 3000x2000 gives 1080 and
				// 800x600 gives 600.
				int need = Math.min(Math.min(height, width), 1080);
				File imageDir = (((ZhiyueApplication) getApplication())).getSystemManager().getAppImageDir();
				// The output goes into the app image directory as crop- plus the current
				// milliseconds, the prefix clearCropedImage looks for.
				context.setCropedFileName(imageDir.getAbsolutePath() + File.separator + "crop-"
						+ System.currentTimeMillis());
				longNotice(String.format(getString(R.string.msg_crop_images), context.getIndex() + 1));
				ImageCrop.cropImageUri(getActivity(), Uri.fromFile(new File(context.getCurImage().getPath())),
						Uri.fromFile(new File(context.getCropedFileName())), need, need, REQUEST_CODE_CHANGE_AVATAR);
				return;
			}
			// After the last image, drafts whose crop was cancelled are removed going backwards so
			// earlier indexes stay valid, e.g. flags 0,1,0 remove only the second draft; the
			// trimmed list then replaces the controller's drafts and the context is cleared.
			int size = Math.min(imageDraftList.size(), context.getCanceledList().length);
			for (int i = size - 1; i >= 0; i--) {
				if (context.getCanceledList()[i] == 1) {
					context.getCanceledList()[i] = 0;
					imageDraftList.remove(i);
				}
			}
			imageController.resetImageInfos(imageDraftList);
			context = null;
			((EditText) findViewById(R.id.et_none)).requestFocus();
		}

		/**
		 * Null data means the crop was cancelled, so the image is flagged 1 and dropped when goOn
		 * finishes. Otherwise the local draft becomes the cropped file, and the live draft in
		 * imageController is repointed only if it still has the original path, in which case the
		 * new file is recorded for later deletion.
		 */
		void onCroped(Intent data) {
			if (data != null) {
				ImageDraftImpl newImage = new ImageDraftImpl(context.getCropedFileName(), true);
				imageDraftList.set(context.getIndex(), newImage);
				List<ImageDraftImpl> inuseImageDrafts = imageController.getImageInfos();
				if (inuseImageDrafts.get(context.getIndex()).getPath().equals(context.getCurImage().getPath())) {
					inuseImageDrafts.get(context.getIndex()).setPath(context.getCropedFileName());
					cropedImages.add(new String(context.getCropedFileName()));
				}
				context.setCanceledList(context.getIndex(), 0);
				context.setIndex(context.getIndex() + 1);
			} else {
				context.setCanceledList(context.getIndex(), 1);
				context.setIndex(context.getIndex() + 1);
			}
			goOn();
		}
	}
}
