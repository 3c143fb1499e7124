/*
 * Abstract base for screens that share a header (a title plus up to three buttons) and a
 * four-button footer. A subclass calls one of the init helpers once its layout exists; each helper
 * finds the header or footer views by fixed ids and fills them through setImageButtonSrc,
 * setButtonSrc or setButtonText, which pass every resource id through ThemeUtils.themingResInFrame
 * before applying it. The nested interfaces declare the click handlers a screen supplies for the
 * buttons it shows, and simpleAlert gives a one-button message dialog.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;

public abstract class FrameActivity extends FrameActivityBase {

	static final String TAG = "FrameActivity";

	protected ImageButton vHeaderBtn1;
	protected Button vHeaderBtn2;
	protected Button vHeaderBtn3;
	protected ImageButton vFooterBtn1;
	protected ImageButton vFooterBtn2;
	protected ImageButton vFooterBtn3;
	protected ImageButton vFooterBtn4;
	protected ImageView vHeaderTitleImg;

	public interface FrameFooter {
		public void btnActionFooter0(View v);

		public void btnActionFooter1(View v);

		public void btnActionFooter2(View v);

		public void btnActionFooter3(View v);
	}

	public interface FrameHeader1btn {

		public void btnActionHeaderLeft(View v);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		super.btnActionHeaderLeft(v);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		public void btnActionHeaderRight0(View v);
	}

	public interface FrameHeader3btn extends FrameHeader1btn {

		public void btnActionHeaderRight0(View v);

		public void btnActionHeaderRight1(View v);
	}

	protected void initHeader(int resId_header_title) {
		setHeaderTitle(resId_header_title);
	}

	/**
	 * Variants differ in which header slots they fill and whether a slot is an ImageButton
	 * (drawable only) or a Button (text style and label); the cast has to match the widget the
	 * layout declares under that id, or the cast fails at runtime.
	 */
	protected void initHeader1Btn(int resId_header_title, int resId_left) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
	}

	protected void initHeader1BtnSP(int resId_header_title, int resId_left, int stringId_left) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
	}

	protected void initHeader2Btn(int resId_header_title, int resId_left, int resId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right);
	}

	/**
	 * The right slot only gets a label; its text style stays as the layout defines it.
	 */
	protected void initHeader2BtnSP(int resId_header_title, int resId_left, int stringId_right) {
		setHeaderTitle(resId_header_title);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
		setButtonText((Button) findViewById(R.id.btn_header_right_0), stringId_right);
	}

	protected void initHeader2BtnSP2(int resId_header_title, int resId_left, int stringId_left, int resId_right,
			int stringId_right) {
		setHeaderTitle(resId_header_title);
		setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
		setButtonSrc((Button) findViewById(R.id.btn_header_right_0), resId_right, stringId_right);
	}

	/**
	 * Does nothing at all unless the layout contains header_title_img, so on a screen without that
	 * view the header is left untouched.
	 */
	protected void initHeader3Btn(String headTitle, int resId_left, int resId_right_0, int resId_right_1) {
		ImageView vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(headTitle);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_left), resId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	/**
	 * Same guard as initHeader3Btn, but the found title image is also kept in the vHeaderTitleImg
	 * field.
	 */
	protected void initHeader3BtnSP(int resId_header_title, int resId_left, int stringId_left, int resId_right_0,
			int resId_right_1) {
		vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (vHeaderTitleImg != null) {
			setHeaderTitle(resId_header_title);
			setButtonSrc((Button) findViewById(R.id.btn_header_left), resId_left, stringId_left);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_0), resId_right_0);
			setImageButtonSrc((ImageButton) findViewById(R.id.btn_header_right_1), resId_right_1);
		}
	}

	/**
	 * Passing 0 for a slot keeps that footer button's layout drawable, because setImageButtonSrc
	 * skips non-positive ids.
	 */
	protected void initFooter(int resId_0, int resId_1, int resId_2, int resId_3) {
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_0), resId_0);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_1), resId_1);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_2), resId_2);
		setImageButtonSrc((ImageButton) findViewById(R.id.btn_footer_3), resId_3);
	}

	protected void setHeaderTitle(int resId_header_title) {
		new TitleSetter(this).setHeaderTitle(resId_header_title);
	}
	
	protected void setHeaderTitle(String title) {
		new TitleSetter(this).setHeaderTitle(title);
	}

	/**
	 * Skips when the id is 0 or negative or the layout lacks the button; otherwise the id is first
	 * mapped to its themed counterpart.
	 */
	protected void setImageButtonSrc(ImageButton btn, int resId) {
		if (resId > 0 && btn != null)
			btn.setImageResource(ThemeUtils.themingResInFrame(this, resId));
	}

	/**
	 * resId here is a text appearance style, not a drawable; style and label are each applied only
	 * when their id is non-zero, so either can be left as the layout set it.
	 */
	protected void setButtonSrc(Button btn, int resId, int stringId) {
		if (btn != null) {
			if (resId != 0)
				btn.setTextAppearance(this, ThemeUtils.themingResInFrame(this, resId));
			if (stringId != 0)
				btn.setText(stringId);
		}
	}

	protected void setButtonText(Button btn, int stringId) {
		if (btn != null) {
			if (stringId != 0)
				btn.setText(stringId);
		}
	}

	/**
	 * The message becomes the dialog title; the single negative button has no listener and only
	 * closes the dialog.
	 */
	protected void simpleAlert(String msg) {
		new AlertDialog.Builder(getActivity()).setTitle(msg)
				.setNegativeButton(R.string.btn_return, null).create()
				.show();
	}

	protected void simpleAlert(int msgId) {
		simpleAlert(getString(msgId));
	}
}
