/*
 * Quantity picker built in code from a minus button, a count label and a plus button. Clicks go
 * through changeCount, which clamps through setCount and then notifies both the int callback and
 * the string listener. Direct calls to setCount and setMaxCount update the display without
 * notifying anyone. showCount keeps the label and both buttons' enabled state in step with count,
 * maxCount and the view's own enabled flag.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 购买数量选择控件：减号、数量、加号；数量在 0 到最大数量之间
 */
public class IncreaseDecreaseCountView extends LinearLayout {

	public interface CountViewCallback {
		void handle(int count);
	}

	public interface CountChangeListener {
		void onCountChangeListener(String count);
	}

	int count;
	/**
	 * The count has no upper limit until setMaxCount is called.
	 */
	int maxCount = Integer.MAX_VALUE;
	final Button btnDecrease;
	final Button btnIncrease;
	final TextView textCount;
	CountViewCallback callBack;
	CountChangeListener countChangeListener;

	public IncreaseDecreaseCountView(Context context) {
		this(context, null);
	}

	public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		btnDecrease = new Button(context);
		btnDecrease.setText("-");
		textCount = new TextView(context);
		textCount.setGravity(Gravity.CENTER);
		textCount.setMinEms(2);
		btnIncrease = new Button(context);
		btnIncrease.setText("+");
		addView(btnDecrease);
		addView(textCount);
		addView(btnIncrease);
		btnDecrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click guards, together with the disabled buttons, keep count within 0 and
				// maxCount.
				if (count > 0)
					changeCount(count - 1);
			}
		});
		btnIncrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count < maxCount)
					changeCount(count + 1);
			}
		});
		showCount();
	}

	private void changeCount(int newCount) {
		setCount(newCount);
		if (callBack != null)
			callBack.handle(count);
		if (countChangeListener != null)
			countChangeListener.onCountChangeListener(Integer.toString(count));
	}

	private void showCount() {
		textCount.setText(Integer.toString(count));
		btnDecrease.setEnabled(isEnabled() && count > 0);
		btnIncrease.setEnabled(isEnabled() && count < maxCount);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// Clamps into the range 0 to maxCount: with maxCount 5, setCount(8) gives 5 and
		// setCount(-1) gives 0.
		this.count = Math.max(0, Math.min(count, maxCount));
		showCount();
	}

	public void setMaxCount(int maxCount) {
		// A negative limit becomes 0, and a count above the new limit is pulled down to it without
		// notifying listeners.
		this.maxCount = Math.max(0, maxCount);
		if (count > this.maxCount)
			count = this.maxCount;
		showCount();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Rerunning showCount makes disabling the whole view disable both buttons as well.
		super.setEnabled(enabled);
		showCount();
	}

	public void setCallBack(CountViewCallback callBack) {
		this.callBack = callBack;
	}

	public void setOnCountChangeListener(CountChangeListener countChangeListener) {
		this.countChangeListener = countChangeListener;
	}
}
