/*
 * Static helpers for Android views and system intents that keep no state between calls, each
 * acting only on the view, activity or context it is given. They cover a live character counter
 * with a length cap, sizing a list view to show every row, showing or hiding the soft keyboard,
 * measuring and shortening text to a width, and a loading field found by fixed ids in an activity.
 * They also cover a left sliding menu whose opening closes the activity, enter and exit
 * animations, dial, call and SMS intents, call state listening, capped badge text, and temporarily
 * disabling a view.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.slidingmenu.lib.SlidingMenu;

public class ViewUtils {

	public final static int MAX_BADGE_NUMBER = 99;
	final static String TAG = "ViewUtils";

	/**
	 * Built from the cap, so it reads "99+"; badgeNumberBuilder returns it for any count above 99.
	 */
	private final static String MAX_BADGE_NUMBER_STRING = MAX_BADGE_NUMBER
			+ "+";

	public static float oldY = 0;

	/**
	 * The hint is set once now, so it is right before the first edit, and again after every edit,
	 * always from the text's current length and the fixed limit.
	 */
	public static void addTextCountUpdater(final TextView editText,
			final TextView hint, final int limit, final Context context) {

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The format resource receives the current length first and the limit second.
				hint.setText(String.format(
						context.getString(R.string.text_char_count_hint),
						editText.getText().toString().length(), limit));
			}
		};
		editText.addTextChangedListener(textWatcher);
		hint.setText(String.format(
				context.getString(R.string.text_char_count_hint), editText
						.getText().toString().length(), limit));
		// setFilters replaces any filters the view already had, and the length filter refuses
		// input past limit characters, so with limit 140 the counter can reach 140 but not 141.
		InputFilter[] filters = { new InputFilter.LengthFilter(limit) };
		editText.setFilters(filters);
	}

	/**
	 * Each row is built fresh through getView with no recycled view and measured with a zero spec,
	 * which is the unspecified mode, so every row reports its natural height; three rows of 50px
	 * with a 2px divider give 150 + 2 × 2 = 154.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Rows the adapter returns as null add nothing to the total.
				if (listItem != null) {
					listItem.measure(0, 0); // 计算子项View的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Hiding uses the view's window token; showing both requests the keyboard for the view and
	 * toggles it with forced-show and implicit-only hide flags.
	 */
	public static void hideSoftInputMode(View view, Context ctx, boolean isHide) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isHide) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Assumes every row is itemHeigths pixels tall instead of measuring them, so 4 rows of 60px
	 * with a 1px divider give 240 + 3 = 243.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,
			int itemHeigths) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int numItems = listAdapter.getCount();
			// 获取ListView的布局参数
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// 计算最终ListView的高度
			params.height = (itemHeigths * numItems)
					+ (listView.getDividerHeight() * (numItems - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 获取TextPaint在某个文字大小下，文字内容的显示的宽度
	 */
	public static float getDesiredWidthOfTextView(float textSize, String str) {
		// A new paint with only its size set, given in pixels, so the width ignores any typeface
		// or style a real TextView would apply.
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		// Null, empty or blank text measures as 0.
		return StringUtils.isNotBlank(str) ? textPaint.measureText(str) : 0;
	}

	/**
	 * 获取TextView内容的宽度
	 */
	public static float getDesiredWidthOfTextView(TextView textView, String str) {
		// Uses the view's own paint, so font, style and size match what the view draws.
		TextPaint textPaint = textView.getPaint();
		return StringUtils.isNotBlank(str) ? textPaint.measureText(str) : 0;
	}

	/**
	 * Cuts characters off the end until the text fits maxWidth, with no ellipsis added. The
	 * pre-increment makes the first cut remove two characters and each later pass one more, so
	 * "abcdef" tries "abcd", then "abc". Blank input gives "".
	 */
	public static String getSplitedTitle(TextView textView, String str,
			float maxWidth) {
		float length;
		String retStr;
		if (StringUtils.isNotBlank(str)) {
			int originLen = str.length();
			retStr = str;
			int desiredSpace = 1;
			length = getDesiredWidthOfTextView(textView, retStr);
			while (length > maxWidth) {
				retStr = str.substring(0, originLen - ++desiredSpace);
				length = getDesiredWidthOfTextView(textView, retStr);
			}
		} else {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * The loading field and its text are looked up by fixed ids in the activity's current layout,
	 * so that layout must contain them; the other overloads set the text before returning the
	 * field.
	 */
	public static View getLoadingField(Activity activity) {
		return activity.findViewById(R.id.loading_field);
	}

	public static View getLoadingField(Activity activity, String content) {
		setLoadingFieldText(activity, content);
		return activity.findViewById(R.id.loading_field);
	}

	public static View getLoadingField(Activity activity, int resId) {
		setLoadingFieldText(activity, resId);
		return activity.findViewById(R.id.loading_field);
	}

	public static void showLoadingField(Activity activity) {

		getLoadingField(activity).setVisibility(View.VISIBLE);

	}

	/**
	 * GONE also removes the field from layout, so nothing keeps space for it.
	 */
	public static void hideLoadingField(Activity activity) {

		getLoadingField(activity).setVisibility(View.GONE);

	}

	/**
	 * The cast needs the view with the loading_text id to be a TextView.
	 */
	public static void setLoadingFieldText(Activity activity, String content) {
		((TextView) activity.findViewById(R.id.loading_text)).setText(content);
	}

	public static void setLoadingFieldText(Activity activity, int strId) {
		((TextView) activity.findViewById(R.id.loading_text)).setText(strId);
	}

	/**
	 * Builds a new left menu attached over the activity's content, taking touches across the whole
	 * screen, with shadow, offset and width from dimension resources and a 0.35 fade.
	 */
	public static void initSlidingMenu(final Activity activity,
			SlidingMenu menu) {
		SlidingMenu sm = new SlidingMenu(activity);
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);

		sm.setShadowDrawable(R.drawable.shadow_sliding);

		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		sm.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

		sm.setBehindWidthRes(R.dimen.slidingmenu_return_menu_width);

		sm.setMenu(R.layout.menu_finish);

		// Once the menu has fully opened the activity is finished, so swiping the menu open works
		// as a gesture to leave the screen.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				activity.finish();
			}
		});
	}

	/**
	 * Must be called straight after startActivity or finish for the transition to apply.
	 */
	public static void AnimActivityIn(Activity activity) {
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	public static void AnimActivityOut(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
	}

	/**
	 * Only a view that has a drawing cache has it destroyed; null views are ignored.
	 */
	public static void recycleTextView(TextView tv) {
		if (tv != null) {
			Bitmap bitmap = tv.getDrawingCache();
			if (bitmap != null) {
				tv.destroyDrawingCache();
			}
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. The string is parsed as a URI
	 * unchanged, so the caller must pass a full "tel:" URI, and any exception, such as no app to
	 * handle it, shows a notice instead.
	 */
	public static void startTelephone(Context context, String telephone) {
		try {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			Log.d(TAG, "call " + telephone);
			intent.setData(Uri.parse(telephone));

			context.startActivity(intent);
		} catch (Exception e) {
			Notice.notice(context, "无法调用拨号程序");
		}
	}
	/**
	 * ACTION_CALL places the call at once and needs the call permission; any exception, including
	 * a denied permission, shows a notice instead.
	 */
	public static void callTelephone(Context context, String telephone) {
		try {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			Log.d(TAG, "call " + telephone);
			intent.setData(Uri.parse(telephone));

			context.startActivity(intent);
		} catch (Exception e) {
			Notice.notice(context, "无法拨打");
		}
	}

	public static boolean startMessage(Context context, String number,
			String body) {
		boolean result = true;
		try {
			// Unlike the two call methods, the "smsto:" scheme is added here, so number is a bare
			// phone number.
			Uri smsToUri = Uri.parse("smsto:" + number);

			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

			// The message text goes in the "sms_body" extra; the method returns false only when
			// starting the activity threw.
			mIntent.putExtra("sms_body", body);

			context.startActivity(mIntent);

		} catch (Exception e) {
			Notice.notice(context, "无法调用短信程序");
			result = false;
		}
		return result;
	}

	/**
	 * Passing LISTEN_NONE with the same listener instance stops the call state callbacks that an
	 * earlier call with listen true started.
	 */
	public static void listenPhoneCall(Activity activity, PhoneStateListener l,
			boolean listen) {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (listen) {
			tm.listen(l, PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			tm.listen(l, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * 99 gives "99", 100 gives "99+", and zero or negative counts are shown as they are.
	 */
	public static String badgeNumberBuilder(int count) {
		return (count > MAX_BADGE_NUMBER) ? maxNumberString() : count + "";
	}

	public static String maxNumberString() {
		return MAX_BADGE_NUMBER_STRING;
	}

	public static BadgeView makeBadge(Context context, View view, String text) {
		return makeBadge(context, view, text, R.drawable.shape_flag_badge);
	}

	/**
	 * Text size is 10 in dip units and the 3dp side padding is turned into pixels for the screen
	 * density; the badge is returned without being shown.
	 */
	private static BadgeView makeBadge(Context context, View view, String text,
			int resId) {
		BadgeView bv = new BadgeView(context, view);

		bv.setText(text);

		bv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

		bv.setBackgroundResource(resId);

		bv.setPadding(DensityUtil.dp2px(context, 3), 0,
				DensityUtil.dp2px(context, 3), 0);
		return bv;
	}

	/**
	 * Zero or negative maxLine leaves the view unchanged; the end ellipsis is only set when the
	 * SDK version is above 8.
	 */
	public static void setTextViewMaxLines(TextView tv, int maxLine) {
		if (maxLine > 0) {
			tv.setMaxLines(maxLine);

			if (SystemManagers.sdkVersion() > 8) {
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}

	public static void setViewHideSoftInputModeOnCancel(final View view,
			final Context ctx) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a cancelled gesture hides the keyboard; every event still goes to the
				// view's own onTouchEvent, so normal touch handling continues.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ViewUtils.hideSoftInputMode(view, ctx, true);
				}
				return v.onTouchEvent(event);
			}
		});
	}

	public static void setViewPause(final View view) {
		view.setEnabled(false);
		// The Handler binds to the calling thread's looper, so this must run on a thread that has
		// one, usually the main thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Re-enabled 3000 ms after the call, even if something else changed the enabled
				// state in between.
				view.setEnabled(true);
			}
		}, 3000);
	}

	/**
	 * 内容为空时使用blankSp字号，有内容时使用notBlankSp字号。
	 */
	public static void setTextSizeChange(final TextView textView,
			final int blankSp, final int notBlankSp) {
		// Sizes are in sp; they change only after an edit, so the size the view starts with stays
		// until the text first changes.
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (StringUtils.isBlank(textView.getText().toString())) {
					textView.setTextSize(blankSp);
				} else {
					textView.setTextSize(notBlankSp);
				}
			}
		});
	}
}
