package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 购买数量：减号、数量、加号；数量在 1 和上限之间
 */
public class IncreaseDecreaseCountView extends LinearLayout {

	public interface CountViewCallback {
		void handle(int count);
	}

	public interface CountChangeListener {
		void onCountChangeListener(String count);
	}

	final View btnDecrease;
	final View btnIncrease;
	final TextView countText;
	int count = 1;
	int maxCount = Integer.MAX_VALUE;
	CountViewCallback callBack;
	CountChangeListener countChangeListener;

	public IncreaseDecreaseCountView(Context context) {
		this(context, null);
	}

	public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.increase_decrease_count, this, true);
		btnDecrease = findViewById(R.id.btn_count_decrease);
		btnIncrease = findViewById(R.id.btn_count_increase);
		countText = (TextView) findViewById(R.id.text_count);
		btnDecrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(count - 1);
			}
		});
		btnIncrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(count + 1);
			}
		});
		show();
	}

	private void changeCount(int newCount) {
		if (newCount < 1 || newCount > maxCount || newCount == count) {
			return;
		}
		count = newCount;
		show();
		if (callBack != null) {
			callBack.handle(count);
		}
		if (countChangeListener != null) {
			countChangeListener.onCountChangeListener("" + count);
		}
	}

	private void show() {
		countText.setText("" + count);
		btnDecrease.setEnabled(isEnabled() && count > 1);
		btnIncrease.setEnabled(isEnabled() && count < maxCount);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		show();
	}

	public int getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count == null ? 1 : count;
		show();
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount == null || maxCount <= 0 ? Integer.MAX_VALUE : maxCount;
		show();
	}

	public void setCallBack(CountViewCallback callBack) {
		this.callBack = callBack;
	}

	public void setOnCountChangeListener(CountChangeListener countChangeListener) {
		this.countChangeListener = countChangeListener;
	}
}
