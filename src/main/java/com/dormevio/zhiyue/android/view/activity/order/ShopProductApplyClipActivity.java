/*
 * Lets the user choose which clips a product, or a batch of products, should be applied to, and
 * submits that choice. onCreate reads a single product id or an id list from the intent and, when
 * either is present, loadData fetches the full clip catalog. For a single product a second request
 * fetches the product's current clip status and initData builds the list; for a list, initView
 * builds rows with nothing checked. Both builders refill listCheckBox and set canChangeCheckbox,
 * which row taps and the confirm button read to decide whether checks may change and which clip
 * ids are sent.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ShopProductApplyClipActivity extends FrameActivityBase {

	/**
	 * Intent extra keys shared by the two start overloads and onCreate.
	 */
	static final String CanPay = "CanPay";
	static final String PRODUCT_ID = "PRODUCT_ID";
	static final String ProductIdList = "ProductIdList";
	// one week in milliseconds
	static final long APPLY_THRESHOLD = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Set only by the single-product start; null on the batch path.
	 */
	String productId;
	List<String> productIdList;
	boolean canPay;
	ZhiyueModel zhiyueModel;
	ArrayList<CheckBox> listCheckBox;
	/**
	 * Row taps toggle a checkbox only while this is true; it turns false once the current
	 * application is locked or a submit succeeds.
	 */
	boolean canChangeCheckbox = true;

	/**
	 * Opens the screen for one product; the caller receives the outcome in onActivityResult under
	 * requestCode.
	 */
	public static void start(Activity activity, String productId,
			boolean canPay, int requestCode) {
		Intent i = new Intent(activity, ShopProductApplyClipActivity.class);
		i.putExtra(PRODUCT_ID, productId);
		i.putExtra(CanPay, canPay);
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * The cast requires the passed list to be Serializable at runtime, such as an ArrayList, or
	 * putExtra throws ClassCastException.
	 */
	public static void start(Activity activity, List<String> productIdList,
			boolean canPay, int requestCode) {
		Intent i = new Intent(activity, ShopProductApplyClipActivity.class);
		i.putExtra(ProductIdList, (Serializable) productIdList);
		i.putExtra(CanPay, canPay);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_clip_list);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.product_apply_clip_title);
		initSlidingMenu(true);
		// Defaults to false when the caller set no flag; finish hands this value back unchanged.
		canPay = getIntent().getBooleanExtra(CanPay, false);
		productId = getIntent().getStringExtra(PRODUCT_ID);
		productIdList = (List<String>) getIntent().getSerializableExtra(
				ProductIdList);

		// With neither extra present nothing is loaded and the screen keeps its bare layout.
		if (productId != null || productIdList != null) {
			zhiyueModel = ((ZhiyueApplication) getApplication())
					.getZhiyueModel();
			loadData();
		}
	}

	/**
	 * First fetches the clip catalog; the rows are built only after that succeeds, and on the
	 * single-product path only after a second status request also succeeds.
	 */
	private void loadData() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		orderAsyncTask.loadProductClips(new GenericAsyncTask.Callback<List<ClipMeta>>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_body).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception e, final List<ClipMeta> result1, int arg2) {
				// On failure the progress bar is hidden but the body stays hidden.
				if (e != null) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					notice(getString(R.string.action_fail) + e.getMessage());
				} else if (result1 != null && result1.size() > 0) {

					// The catalog list is final so the nested callback can pass it to initData
					// together with the status result.
					if (productId != null) {
						OrderAsyncTask productListClipsAsyncTask = new OrderAsyncTask(
								zhiyueModel);
						productListClipsAsyncTask.productListClips(productId,
								new GenericAsyncTask.Callback<ProductListClipsMeta>() {

									@Override
									public void onBegin() {
										findViewById(R.id.header_progress)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.lay_body)
												.setVisibility(View.GONE);
									}

									@Override
									public void handle(Exception e,
											ProductListClipsMeta result2,
											int arg2) {
										if (e != null) {
											notice(getString(R.string.action_fail)
													+ e.getMessage());
										} else {
											initData(result1, result2);
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											findViewById(R.id.lay_body)
													.setVisibility(View.VISIBLE);
										}
									}
								});
					}

					// The batch path needs no status, so it builds rows straight from the catalog.
					if (productIdList != null) {
						initView(result1);
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						findViewById(R.id.lay_body)
								.setVisibility(View.VISIBLE);
					}
				} else {
					// A null or empty catalog is reported as a failure without a message.
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					notice(getString(R.string.action_fail));
				}
			}
		});
	}

	/**
	 * Status 0 takes getClips, status 1 takes getApproved and status 2 takes no list; any other
	 * status leaves currentList null and the status text empty.
	 */
	private void initData(List<ClipMeta> clipMetas,
			ProductListClipsMeta productListClipsMeta) {

		// canChangeCheckbox is read at tap time, so locking later also freezes rows that are
		// already shown.
		OnClickListener itemListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canChangeCheckbox) {
					CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.check_clip);
					if (checkBox != null) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				}
			}
		};

		listCheckBox = new ArrayList<CheckBox>();
		String appClipsName = "";

		LayoutInflater inflater = getLayoutInflater();
		boolean first = true;

		// Keyed by clip id, so each catalog row checks in one lookup whether it is already chosen.
		TreeMap<String, ClipBasic> selectedMap = new TreeMap<String, ClipBasic>();
		List<ClipBasic> currentList = null;
		String clipStatus = "";

		if (productListClipsMeta.getStatus() == 0) {
			currentList = productListClipsMeta.getClips();
			if (currentList != null && currentList.size() > 0) {
				clipStatus = getString(R.string.product_apply_clip_confirm);
			} else {
				clipStatus = getString(R.string.product_apply_clip_none);
			}
		} else if (productListClipsMeta.getStatus() == 1) {
			currentList = productListClipsMeta.getApproved();
		} else if (productListClipsMeta.getStatus() == 2) {
			currentList = null;
			clipStatus = getString(R.string.product_apply_clip_none);
		}

		if (currentList != null && currentList.size() > 0) {
			for (ClipBasic each : currentList) {
				selectedMap.put(each.getId(), each);
			}
		}

		// Rows follow catalog order; each checkbox carries its clip id as tag, which the confirm
		// handler reads back.
		for (ClipMeta each : clipMetas) {
			View view = inflater.inflate(R.layout.shop_product_clip_list_item,
					null);
			((TextView) view.findViewById(R.id.text_clip)).setText(each
					.getName());
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_clip);
			checkBox.setTag(each.getId());

			if (selectedMap != null && selectedMap.containsKey(each.getId())) {
				checkBox.setChecked(true);
				// Names build up with a trailing space, e.g. chosen clips A and B give "A B ".
				appClipsName += each.getName() + " ";
			}

			view.setOnClickListener(itemListener);
			listCheckBox.add(checkBox);

			if (first) {
				view.findViewById(R.id.line_space).setVisibility(View.GONE);
			}
			first = false;

			((ViewGroup) findViewById(R.id.lay_clip)).addView(view);
		}

		// For status 1 the status line shows the approved clip names built above instead of a
		// fixed string.
		if (productListClipsMeta.getStatus() == 1) {
			clipStatus = appClipsName;
		}

		((TextView) findViewById(R.id.text_product_clip_status))
				.setText(clipStatus);

		// Locks when status 0 has requested clips, or status 1 was applied under a week ago; e.g.
		// approved 3 days ago stays locked, 8 days ago opens again, and status 2 or an empty
		// status 0 is always open.
		if ((productListClipsMeta.getStatus() == 0
				&& productListClipsMeta.getClips() != null
				&& productListClipsMeta.getClips().size() > 0)
				|| (productListClipsMeta.getStatus() == 1 && !isThroughThreshold(productListClipsMeta
						.getApplyTime()))) {
			findViewById(R.id.btn_confirm).setBackgroundResource(
					R.drawable.shape_radius_dark_grey);
			// Removing the listener is what makes the grey button inert.
			findViewById(R.id.btn_confirm).setOnClickListener(null);
			canChangeCheckbox = false;
		} else {
			canChangeCheckbox = true;
			findViewById(R.id.btn_confirm).setBackgroundResource(
					R.drawable.shape_radius_green);
			findViewById(R.id.btn_confirm).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Disabled at once so repeated taps cannot send duplicate requests; it
							// is re-enabled on an empty selection or a failed request.
							findViewById(R.id.btn_confirm).setEnabled(false);

							ArrayList<String> listClips = new ArrayList<String>();
							if (listCheckBox != null && listCheckBox.size() > 0) {
								for (CheckBox each : listCheckBox) {
									if (each.isChecked()) {
										listClips.add((String) each.getTag());
									}
								}
							}

							// At least one clip must be checked before anything is sent.
							if (listClips.size() <= 0) {
								notice(R.string.product_apply_clip_need);
								findViewById(R.id.btn_confirm)
										.setEnabled(true);
							} else {
								// productApplyClip takes a list, so the single id is wrapped in
								// one.
								List<String> productListId = new ArrayList<String>();
								productListId.add(productId);

								OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
										zhiyueModel);
								orderAsyncTask.productApplyClip(productListId,
										listClips,
										new GenericAsyncTask.Callback<ActionMessage>() {

											@Override
											public void onBegin() {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.VISIBLE);
											}

											@Override
											public void handle(Exception e,
													ActionMessage result,
													int arg2) {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.GONE);
												// A request counts as failed on an exception, a null
												// result or any non-zero code; the notice joins both
												// messages where present.
												if (e != null
														|| result == null
														|| result.getCode() != 0) {
													findViewById(R.id.btn_confirm).setEnabled(true);
													notice(getString(R.string.action_fail)
															+ (e != null ? e
																	.getMessage()
																	: "")
															+ (result != null ? result
																	.getMessage()
																	: ""));
												} else {
													// On success the button stays disabled and grey and
													// the rows lock.
													notice(R.string.product_apply_clip_confirm_notice);
													((TextView) findViewById(R.id.text_product_clip_status))
															.setText(R.string.product_apply_clip_confirm);
													findViewById(
															R.id.btn_confirm)
															.setBackgroundResource(
																	R.drawable.shape_radius_dark_grey);
													canChangeCheckbox = false;
												}
											}
										});
							}
						}
					});
		}

	}

	/**
	 * Builds the batch rows like initData but with no prior selection: selectedMap stays empty, so
	 * every row starts unchecked and confirm is always active.
	 */
	private void initView(List<ClipMeta> clipMetas) {
		OnClickListener itemListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canChangeCheckbox) {
					CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.check_clip);
					if (checkBox != null) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				}
			}
		};

		listCheckBox = new ArrayList<CheckBox>();
		String appClipsName = "";

		LayoutInflater inflater = getLayoutInflater();
		boolean first = true;

		TreeMap<String, ClipBasic> selectedMap = new TreeMap<String, ClipBasic>();

		for (ClipMeta each : clipMetas) {
			View view = inflater.inflate(R.layout.shop_product_clip_list_item,
					null);
			((TextView) view.findViewById(R.id.text_clip)).setText(each
					.getName());
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_clip);
			checkBox.setTag(each.getId());

			if (selectedMap != null && selectedMap.containsKey(each.getId())) {
				checkBox.setChecked(true);
				appClipsName += each.getName() + " ";
			}

			view.setOnClickListener(itemListener);
			listCheckBox.add(checkBox);

			if (first) {
				view.findViewById(R.id.line_space).setVisibility(View.GONE);
			}
			first = false;

			((ViewGroup) findViewById(R.id.lay_clip)).addView(view);
		}

		canChangeCheckbox = true;
		findViewById(R.id.btn_confirm).setBackgroundResource(
				R.drawable.shape_radius_green);
		findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_confirm).setEnabled(false);

				ArrayList<String> listClips = new ArrayList<String>();
				if (listCheckBox != null && listCheckBox.size() > 0) {
					for (CheckBox each : listCheckBox) {
						if (each.isChecked()) {
							listClips.add((String) each.getTag());
						}
					}
				}

				if (listClips.size() <= 0) {
					notice(R.string.product_apply_clip_need);
					findViewById(R.id.btn_confirm).setEnabled(true);
				} else {
					OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
							zhiyueModel);
					// Sends the whole id list with the checked clip ids in one request.
					orderAsyncTask.productApplyClip(productIdList, listClips,
							new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception e,
										ActionMessage result, int arg2) {
									findViewById(R.id.header_progress)
											.setVisibility(View.GONE);
									if (e != null || result == null
											|| result.getCode() != 0) {
										findViewById(R.id.btn_confirm).setEnabled(true);
										notice(getString(R.string.action_fail)
												+ (e != null ? e.getMessage()
														: "")
												+ (result != null ? result
														.getMessage() : ""));
									} else {
										notice(R.string.product_apply_clip_confirm_notice);
										((TextView) findViewById(R.id.text_product_clip_status))
												.setText(R.string.product_apply_clip_confirm);
										findViewById(R.id.btn_confirm)
												.setBackgroundResource(
														R.drawable.shape_radius_dark_grey);
										canChangeCheckbox = false;
										// -1 equals RESULT_OK; finish later replaces this result
										// with one that also carries the pay flag.
										setResult(-1);
									}
								}
							});
				}
			}
		});
	}

	/**
	 * True only when strictly more than a week has passed since applyTime, both measured as epoch
	 * milliseconds; e.g. applied 8 days ago gives true, 6 days ago false.
	 */
	private boolean isThroughThreshold(long applyTime) {
		long currentTime = System.currentTimeMillis();
		return currentTime > (applyTime + APPLY_THRESHOLD) ? true : false;
	}

	@Override
	public void finish() {
		// Every exit returns RESULT_OK with ONLINE_PAY_ENABLE, whether or not a submit happened.
		Intent data = new Intent();
		data.putExtra("ONLINE_PAY_ENABLE", canPay);
		setResult(RESULT_OK, data);
		super.finish();
	}

}
