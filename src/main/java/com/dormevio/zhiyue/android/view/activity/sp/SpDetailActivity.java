/*
 * Shows the details of one SpItem that arrives as JSON in the launch intent: image, name, address,
 * memo, phone, comment count and a like/unlike toggle. start and startForResult pack their
 * arguments into extras through buildIntent, and the private static getters read those extras
 * back. onCreate decodes the item and hands it to initView, which fills the views, wires the click
 * handlers and settles the like state before showLikeButton reveals one button. isLiked is shared
 * by all the like callbacks, survives recreation through the saved state, and is compared in
 * finish with the launch flag to decide the result code.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.MapTask;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpDetailActivity extends ZhiyueActivity {
	/**
	 * Current like state; set by initView from saved state, the intent or the server query, then
	 * flipped by the like/unlike callbacks.
	 */
	private boolean isLiked = false;

	private final static String SPCAT = "SPCAT";
	private final static String SPLIKED = "SPLIKED";
	private final static String FROMLIST = "FROMLIST";
	private final static String SPLBS = "SPLBS";
	private final static String SPITEMLIST = "SPITEMLIST";
	private final static String SPITEM = "SPITEM";
	private final static String ISLIKED = "ISLIKED";
	/**
	 * Passed to OrderCommentsActivity.start as its request code and matched in onActivityResult,
	 * so both places must use this same value.
	 */
	private final static int REQUEST_CODE_COMMENTS = 1;

	/**
	 * Packs all launch arguments as extras; the item and, when lbs is true, the item list travel
	 * as JSON strings, and any serialization exception is swallowed.
	 */
	private static Intent buildIntent(Context context, String catId,
			SpItem spItem, boolean isLiked, boolean lbs,
			List<SpItem> lbsItemList, boolean fromList) {
		Intent intent = new Intent(context, SpDetailActivity.class);

		String content = "";
		try {
			content = JsonWriter.writeValue(spItem);
		} catch (Exception e) {
		}
		intent.putExtra(SPCAT, catId);
		intent.putExtra(SPITEM, content);
		intent.putExtra(SPLIKED, isLiked);
		intent.putExtra(FROMLIST, fromList); 

		intent.putExtra(SPLBS, lbs);

		// SPITEMLIST is written only for lbs launches; getLbsItemList still reads it on any launch
		// and turns a parse exception into an empty list.
		if (lbs) {
			try {
				content = JsonWriter.writeValue(lbsItemList);
			} catch (Exception e) {
			}
			intent.putExtra(SPITEMLIST, content);
		}

		return intent;
	}

	public static void start(Context context, String catId, SpItem spItem,
			boolean isLiked, boolean lbs, List<SpItem> lbsItemList,
			boolean fromList) {
		Intent intent = buildIntent(context, catId, spItem, isLiked, lbs,
				lbsItemList, fromList);
		context.startActivity(intent);
	}

	/**
	 * Callers using this receive result code 1 from finish when the user changed the like state
	 * here.
	 */
	public static void startForResult(Activity context, String catId,
			SpItem spItem, boolean isLiked, boolean lbs,
			List<SpItem> lbsItemList, boolean fromList, int requestCode) {
		Intent intent = buildIntent(context, catId, spItem, isLiked, lbs,
				lbsItemList, fromList);
		context.startActivityForResult(intent, requestCode);
	}

	private static String getCatId(Intent intent) {
		return intent.getStringExtra(SPCAT);
	}

	private static boolean getItemLiked(Intent intent) {
		return intent.getBooleanExtra(SPLIKED, false);
	}

	private static boolean getItemLbs(Intent intent) {
		return intent.getBooleanExtra(SPLBS, false);
	}

	/**
	 * Any exception from parsing the JSON list is caught, and a new empty ArrayList is returned
	 * instead.
	 */
	private static List<SpItem> getLbsItemList(Intent intent) {
		List<SpItem> spItem;
		try {
			spItem = JsonParser.getArrayEx(
					intent.getStringExtra(SPITEMLIST), SpItem.class);
		} catch (Exception e) {
			spItem = new ArrayList<SpItem>();
		}
		return spItem;
	}

	/**
	 * Any exception while decoding the item yields a fresh SpItem, which onCreate then passes to
	 * initView like a real one.
	 */
	private static SpItem getSpItem(Intent intent) {
		SpItem spItem;
		try {
			spItem = JsonParser.getValueEx(
					intent.getStringExtra(SPITEM),
					SpItem.class);
		} catch (Exception e) {
			spItem = new SpItem();
		}
		return spItem;
	}
	
	private static boolean getFromList(Intent intent) {
		return intent.getBooleanExtra(FROMLIST, false); 
	}

	/**
	 * Decoded in onCreate; read by the comment listener installed in onActivityResult, which also
	 * updates its comment stat.
	 */
	SpItem spItem;

	/**
	 * Sets result 1 only when isLiked differs from the SPLIKED launch flag. For example, opened
	 * with liked=false and then liked here, 1 is returned; liking and then unliking leaves it
	 * equal, so no result is set and the Android default of RESULT_CANCELED applies.
	 */
	@Override
	public void finish() {
		if (isLiked != getItemLiked(getIntent()))
			setResult(1);

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_detail);
		new MenuSetter(getActivity()).initSlidingMenu(0);
		spItem = getSpItem(getIntent());
		initView(spItem, savedInstanceState);
	 
	}

	/**
	 * Acts only on the comments request with non-null data and result 1. It shows the new count
	 * and swaps in a listener capturing that count, because the initView listener holds the count
	 * from launch time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_COMMENTS && data != null) {
			if (resultCode == 1) {

				final int newCommentCount = data.getIntExtra(
						"comment_count", 0);
				TextView countText = (TextView) findViewById(R.id.text_comments_count);
				countText.setText("(" + Integer.toString(newCommentCount) + ")");

				findViewById(R.id.lay_sp_comments).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderCommentsActivity.start(
										SpDetailActivity.this.getActivity(),
										spItem.getId(), newCommentCount,
										REQUEST_CODE_COMMENTS);
							}
						});
				// When the item has no stat object, the new count appears on screen but is not
				// stored in the item.
				if (spItem.getStat() != null) {
					spItem.getStat().setComments(newCommentCount);
				}
			}
		}
	}

	/**
	 * The spItem parameter shadows the field; the listeners below capture this parameter.
	 */
	private void initView(final SpItem spItem, Bundle savedInstanceState) {
		if (spItem != null) {
			ImageInfo imageInfoSp = spItem.getImage();
			final ImageView imageViewSp = (ImageView) findViewById(R.id.image_sp);
			// With no image or a blank image id the whole image frame is hidden; otherwise the
			// image is fetched at the full screen width.
			if (imageInfoSp == null || !StringUtils.isNotBlank(imageInfoSp.getImageId())) {
				((FrameLayout) findViewById(R.id.lay_sp_image))
						.setVisibility(View.GONE);
			} else {
				final ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication())
						.createScopedImageFetcher();
				final int width = ((ZhiyueApplication) getApplication())
						.getSystemManager().getDisplayMetrics().widthPixels;
				imageFetcher.loadImage(imageInfoSp.getImageId(), width, 0,
						imageViewSp, new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery imageQuery,
									Bitmap bitmap) {
								// The progress bar is hidden and the view resized only when a
								// bitmap arrives; on a null bitmap the spinner stays visible.
								if (bitmap != null) {
									((ProgressBar) findViewById(R.id.progress_bar_image_sp))
											.setVisibility(View.GONE);
									// Sets the height to a 640:360 ratio of the screen width,
									// using integer division: a width of 1080 gives 1080*360/640 =
									// 607.
									imageViewSp.getLayoutParams().height = width
											* 360 / 640;
								}
							}
						});
			}

			

			((TextView) findViewById(R.id.text_header_title)).setText(spItem
					.getName());
			((TextView) findViewById(R.id.text_sp_name)).setText(spItem
					.getName());
			((TextView) findViewById(R.id.text_sp_address)).setText(spItem
					.getAddress());
			// A blank memo shows the no_comments string instead.
			if (StringUtils.isNotBlank(spItem.getMemo())) {
				((TextView) findViewById(R.id.text_sp_detail)).setText(spItem
						.getMemo());
			} else {
				((TextView) findViewById(R.id.text_sp_detail))
						.setText(getString(R.string.no_comments));
			}
			// The address row responds to clicks only when the item has a location; otherwise the
			// location button is made invisible and no listener is set.
			if (!StringUtils.isBlankLoc(spItem.getLat(), spItem.getLng())) {
				((RelativeLayout) findViewById(R.id.lay_sp_address))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When not launched from a list, a click just finishes this
								// screen. From a list it opens SpMapDetailActivity with the
								// current isLiked and fromList=false.
								if(!getFromList(getIntent())){
									SpDetailActivity.this.finish();
								}else{
									SpMapDetailActivity.start(
											SpDetailActivity.this.getActivity(),
											getCatId(getIntent()), spItem, isLiked,
											getItemLbs(getIntent()),
											getLbsItemList(getIntent()), false);
								} 
							}
						});
			} else {
				((ImageButton) findViewById(R.id.btn_sp_location))
						.setVisibility(View.INVISIBLE);
			}

			// With no phone number, the placeholder text is shown and the call count and call
			// button are hidden. The phone row then gets no click listener.
			if (StringUtils.isBlank(spItem.getTel())) {
				((TextView) findViewById(R.id.text_sp_tel))
						.setText(getString(R.string.no_comments));
				((TextView) findViewById(R.id.text_sp_tel_count))
						.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
			} else {
				((TextView) findViewById(R.id.text_sp_tel)).setText(spItem
						.getTel());
				((TextView) findViewById(R.id.text_sp_tel_count)).setText(String
						.format(getString(R.string.sp_tel_called_count),
								spItem.getTimes()));
				findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
				// A click asks for confirmation, then dials the first number and reports the call
				// through UserClickCommiter.
				findViewById(R.id.lay_sp_tel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CuttDialog
										.createConfirmDialog(
												getActivity(),
												getLayoutInflater(),
												getString(R.string.called_action_title),
												String.format(
														getString(R.string.called_action_content),
														spItem.getFirstTel()),
												getString(R.string.called_action),
												true,
												new CuttDialog.ConfirmCallback() {
													@Override
													public void onClick(
															View btnOk) {
														ViewUtils
																.callTelephone(
																		getActivity(),
																		"tel:"
																				+ spItem.getFirstTel());
														// The report sends the full tel string, the item id
														// and the category id from the intent.
														new UserClickCommiter(
																(ZhiyueApplication) getApplication())
																.commitSpTel(
																		spItem.getTel(),
																		spItem.getId(),
																		getCatId(getIntent()),
																		spItem,
																		new UserClickCommiter.UserClickCommiterCallback() {
																			@Override
																			public void handle(
																					Exception e,
																					ActionMessage am) {
																				// Errors or an empty reply are ignored silently, so
																				// the count text keeps what it showed before; on
																				// success it is rewritten with called_count.
																				if (e != null
																						|| am == null) {
																				} else {
																					((TextView) findViewById(R.id.text_sp_tel_count))
																							.setText(String
																									.format(getString(R.string.called_count),
																											spItem.getTimes()));
																					findViewById(
																							R.id.text_sp_tel_count)
																							.setVisibility(
																									View.VISIBLE);
																				}
																			}
																		});
													}
												});

							}
						});
			}

			((Button) findViewById(R.id.btn_like)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_unlike)).setVisibility(View.GONE);
			// Captured once here; onActivityResult replaces the listener when the count changes
			// later.
			final int commentCount = spItem.getStat() != null ? spItem
					.getStat().getComments() : 0;
			findViewById(R.id.lay_sp_comments).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderCommentsActivity.start(getActivity(),
									spItem.getId(), commentCount,
									REQUEST_CODE_COMMENTS);
						}
					});
			((TextView) findViewById(R.id.text_comments_count)).setText("("
					+ Integer.toString(commentCount) + ")");

			// The like state is taken first from saved state, then from a true launch flag. Only
			// when both are absent is the server asked. Both like buttons were just set GONE, so
			// neither is visible until showLikeButton runs.
			if (savedInstanceState != null) {
				isLiked = savedInstanceState.getBoolean(ISLIKED);
				showLikeButton(spItem, isLiked);
			} else {
				if (getItemLiked(getIntent())) {
					isLiked = true;
					showLikeButton(spItem, isLiked);
				} else {
					SpTask asyncTask = new SpTask(
							((ZhiyueApplication) getApplication())
									.getZhiyueModel());
					// If the status query fails or returns a null map, showLikeButton is never
					// called and both buttons stay hidden.
					asyncTask.getStatus(getCatId(getIntent()), spItem.getId(),
							new MapTask.MapCallback() {
								@Override
								public void onBegin() {
								}

								@Override
								public void handle(Exception e,
										Map<String, String> message) {
									if (e != null) {
									} else if (message != null) {
										// The reply map is keyed by item id; only the value "1"
										// counts as liked, and a missing entry counts as not
										// liked.
										String res = message.get(spItem.getId());
										isLiked = "1".equals(res) ? true : false;
										showLikeButton(spItem, isLiked);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Installs listeners on both buttons and then makes only the button for the current state
	 * visible. It never hides the other one, so it relies on initView having set both to GONE
	 * first.
	 */
	private void showLikeButton(final SpItem spItem, boolean liked) {
		((Button) findViewById(R.id.btn_like))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpTask asyncTask = new SpTask(
								((ZhiyueApplication) getApplication())
										.getZhiyueModel());
						// onBegin disables the like button and shows the header spinner. On error
						// or a null reply the button is re-enabled and the failure is reported. On
						// success isLiked becomes true and the unlike button replaces the like
						// button, both left clickable.
						asyncTask.like(getCatId(getIntent()), spItem,
								new ActionTask.ActionCallback() {
									@Override
									public void onBegin() {
										((Button) findViewById(R.id.btn_like))
												.setClickable(false);
										((ProgressBar) findViewById(R.id.header_progress))
												.setVisibility(View.VISIBLE);
										SpDetailActivity.this
												.notice(R.string.shop_like_doing);
									}

									@Override
									public void handle(Exception e,
											ActionMessage message) {
										((ProgressBar) findViewById(R.id.header_progress))
												.setVisibility(View.INVISIBLE);
										if (e != null || message == null) {
											((Button) findViewById(R.id.btn_like))
													.setClickable(true);
											if (e != null) {
												Notice.noticeException(getActivity(), e);
											} else {
												SpDetailActivity.this
														.notice(R.string.shop_like_failed);
											}
										} else {
											isLiked = true;
											((Button) findViewById(R.id.btn_like))
													.setVisibility(View.GONE);
											((Button) findViewById(R.id.btn_like))
													.setClickable(true);
											((Button) findViewById(R.id.btn_unlike))
													.setVisibility(View.VISIBLE);
											((Button) findViewById(R.id.btn_unlike))
													.setClickable(true);
										}
									}
								});
					}
				});
		((Button) findViewById(R.id.btn_unlike))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpTask asyncTask = new SpTask(
								((ZhiyueApplication) getApplication())
										.getZhiyueModel());
						// This mirrors the like flow; on success isLiked becomes false and the
						// like button returns.
						asyncTask.unlike(getCatId(getIntent()), spItem,
								new ActionTask.ActionCallback() {
									@Override
									public void onBegin() {
										((Button) findViewById(R.id.btn_unlike))
												.setClickable(false);
										((ProgressBar) findViewById(R.id.header_progress))
												.setVisibility(View.VISIBLE);
										SpDetailActivity.this
												.notice(R.string.shop_unlike_doing);
									}

									@Override
									public void handle(Exception e,
											ActionMessage message) {
										((ProgressBar) findViewById(R.id.header_progress))
												.setVisibility(View.INVISIBLE);
										if (e != null || message == null) {
											((Button) findViewById(R.id.btn_unlike))
													.setClickable(true);
											if (e != null) {
												// Unlike errors are shown as the failure text joined
												// with the exception message, not through
												// Notice.noticeException as the like flow does.
												notice(getString(R.string.shop_undo_like_failed) + ":" + e.getMessage());
											} else {
												SpDetailActivity.this
														.notice(R.string.shop_undo_like_failed);
											}
										} else {
											isLiked = false;
											((Button) findViewById(R.id.btn_unlike))
													.setVisibility(View.GONE);
											((Button) findViewById(R.id.btn_unlike))
													.setClickable(true);
											((Button) findViewById(R.id.btn_like))
													.setVisibility(View.VISIBLE);
											((Button) findViewById(R.id.btn_like))
													.setClickable(true);
										}
									}
								});
					}
				});
		if (!liked) {
			((Button) findViewById(R.id.btn_like))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.btn_unlike))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Storing isLiked lets initView skip the server query when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ISLIKED, isLiked);
	}

	@Override
	protected void onDestroy() {
		// The image view is recycled before super.onDestroy, while the layout can still be looked
		// up by id.
		ImageWorker.recycleImageView((ImageView) findViewById(R.id.image_sp));
		super.onDestroy();
	}
}
