/*
 * Image button that draws a short word over its image and widens itself to fit that word. The word
 * is resolved when the image is set: the constructor reads android:src from the XML attributes and
 * the view id, and setImageResource re-resolves it. onMeasure and onDraw both read the same chosen
 * word.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 在图片上写一个字的图片按钮：替身图标只是纯色形状，看不出按钮做什么。
 * 字取字符串 word_图片名，没有时取 word_控件 id 名，再没有时取控件说明
 */
public class LabeledImageButton extends ImageButton {

	/**
	 * The namespace used to read the raw android:src resource id from the layout attributes.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String idWord;
	private String imageWord;

	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text size is 12 sp converted to pixels, so it follows the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		imageWord = word(attrs.getAttributeResourceValue(ANDROID, "src", 0));
		// An id of 0 or below (no id set) gets no id word.
		idWord = getId() > 0 ? word(getId()) : null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		imageWord = word(resId);
		// The new word may be wider, so measurement must run again.
		requestLayout();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A drawable carries no resource name, so the image word is dropped and the id word or
		// description takes over.
		imageWord = null;
	}

	private String word(int resId) {
		if (resId == 0) {
			return null;
		}
		try {
			// For a drawable entry named "icon_send", this looks up the string resource
			// "word_icon_send" in the app's package; a missing string returns 0 and gives null.
			int wordId = getResources().getIdentifier("word_" + getResources().getResourceEntryName(resId), "string",
					getContext().getPackageName());
			return wordId == 0 ? null : getResources().getString(wordId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private CharSequence word() {
		// The precedence is image word, then id word, then content description; null means nothing
		// is drawn or measured.
		return imageWord != null ? imageWord : idWord != null ? idWord : getContentDescription();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence text = word();
		int width = text == null ? 0 : (int) paint.measureText(text.toString()) + getPaddingLeft() + getPaddingRight();
		// The width is only ever enlarged; resolveSize keeps an exact width spec and caps an
		// at-most spec.
		if (getMeasuredWidth() < width) {
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence text = word();
		if (text != null) {
			// 白字写在形状上，深色字写在按钮底上
			boolean onShape = getDrawable() != null;
			paint.setColor(onShape ? Color.WHITE : 0xFF212121);
			paint.setShadowLayer(3, 0, 0, onShape ? Color.BLACK : Color.WHITE);
			// The baseline centres the text vertically because ascent is negative: for a height of
			// 48, ascent -11 and descent 3, y = (48 + 11 - 3) / 2 = 28.
			canvas.drawText(text.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
