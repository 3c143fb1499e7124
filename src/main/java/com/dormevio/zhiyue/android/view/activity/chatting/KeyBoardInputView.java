/*
 * Wraps a chat input bar: a text field, an emoticon panel toggle, a voice switch, a send button
 * and an add button. The emoticon panel and the soft keyboard are kept apart: opening the panel
 * hides the keyboard, while focus changes or touches on the field hide the panel.
 * registerTextInputEvent wires sending. The send button shows only while the field has non-blank
 * text, and both that button and the keyboard's send or done action run a block check and then
 * tryPostText, which trims trailing newlines, clears the field and hands the text to the poster.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 键盘输入界面
 * 
 * 
 */
public class KeyBoardInputView {

	/**
	 * Its visibility is the state hiding() reports, set by show and hide.
	 */
	final View root;
	final InputMethodManager imm;
	final LinearLayout emoticonInputView;

	final ImageView switch2Voice;
	final ImageView openEmoticon;
	final EmoticonTextEdit editText;
	final Button postTextButton;
	/**
	 * Checked for null before each use, so the layout may omit it.
	 */
	final ImageButton addImageButton;

	public KeyBoardInputView(View root,
			LinearLayout emoticonContainer, InputMethodManager imm) {
		this.root = root;
		this.imm = imm;
		this.emoticonInputView = emoticonContainer;

		this.switch2Voice = (ImageView) root
				.findViewById(R.id.btn_switch_to_voice);
		this.openEmoticon = (ImageView) root
				.findViewById(R.id.btn_open_emoticon);
		this.editText = (EmoticonTextEdit) root
				.findViewById(R.id.text);
		this.postTextButton = (Button)root.findViewById(R.id.post_comment);
		this.addImageButton = (ImageButton) root.findViewById(R.id.btn_add);

		// 设置聊天表情的开启事件
		openEmoticon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel; the keyboard is hidden only when the panel opens, so the two
				// never cover the screen together.
				if (emoticonInputView.getVisibility() == View.GONE) {
					emoticonInputView.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
				} else {
					emoticonInputView.setVisibility(View.GONE);
				}
			}
		});

		// hide emoticons when focus changes
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emoticonInputView.setVisibility(View.GONE);
			}
		});

		// 监听事件
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 将聊天表情隐藏
				emoticonInputView.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the field still handles it
				// normally after the panel is hidden.
				editText.requestFocus();
				return false;
			}
		});
	}

	/**
	 * 填充emojicon到输入框
	 * 
	 * @param emojicon
	 */
	public void onEmojiconClicked(Emoticon emojicon) {
		EmotionInputFragment.input(editText, emojicon);
	}

	/**
	 * 执行删除事件
	 * 
	 * @param emoticonView
	 */
	public void onEmoticonBackspaceClicked(View emoticonView) {
		EmotionInputFragment.backspace(editText);
	}

	/**
	 * 显示键盘输入
	 * 
	 * @param show
	 */
	public void show(boolean show) {
		// The bar is made visible in both cases; the flag only chooses between focusing with the
		// keyboard forced open and clearing focus with the keyboard hidden.
		root.setVisibility(View.VISIBLE);
		if (show) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			editText.clearFocus();
			imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
		}
	}

	/**
	 * 键盘输入隐藏
	 */
	public void hide() {
		// Hides the bar, the keyboard and the emoticon panel together, so hiding() being true
		// means none of them is left showing.
		root.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
		emoticonInputView.setVisibility(View.GONE);
	}
	
	public boolean hiding() {
		return root.getVisibility()==View.GONE;
	}

	public void setSwitch2VoiceListener(View.OnClickListener switch2VoiceListener) {
		this.switch2Voice.setOnClickListener(switch2VoiceListener);
	}

	/**
	 * addTextChangedListener adds a watcher on each call, so calling this twice stacks watchers,
	 * while the editor-action and click listeners are simply replaced.
	 */
	public void registerTextInputEvent(final Context context, final User user, final TextMessagePoster poster) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// show the postTextButton only when there is text
				if (StringUtils.isBlank(editText.getText().toString())) {
					postTextButton.setVisibility(View.GONE);
					if (null != addImageButton) {
						addImageButton.setVisibility(View.VISIBLE);
					}
				} else {
					postTextButton.setVisibility(View.VISIBLE);
					if (null != addImageButton) {
						addImageButton.setVisibility(View.GONE);
					}
				}
			}
		});

		// post message on IME_ACTION_SEND or IME_ACTION_DONE clicked
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// A blocked user's action is consumed by returning true, so nothing is posted and
				// the keyboard does not act on it either.
				if (VenderLoader.checkBlocked(user, context)) {
					return true; 
				}
				
				// Any other action returns false so the field's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
					return tryPostText(context, poster);
				} else {
					return false;
				}
			}
		});

		// post message when clicking the postTextButton
		this.postTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VenderLoader.checkBlocked(user, context)) {
					return;
				}
				tryPostText(context, poster);
			}
		});
	}
	
	/**
	 * Strips a trailing run of newlines, but only when the string is longer than one character.
	 * For "hi\n\n", i starts at 3 and moves back to 1, where 'i' differs, giving "hi". Index 0 is
	 * never removed, so "\n\n" becomes "\n" and a lone "\n" is returned unchanged. Spaces are not
	 * trimmed.
	 */
	private static String trimTail(String value) {
		if (value.length() > 0 && value.length() > 1 && value.endsWith("\n")) {

			// 取字符串尾部的某个值
			int i = value.length() - 1;
			char ignoreChar = value.charAt(i);

			// 向前移动直到找到一个不一样的
			while (i > 0 && value.charAt(i) == ignoreChar) {
				i--;
			}

			// 取有用的部分
			value = value.substring(0, i + 1);
		}
		
		return value;
	}

	private boolean tryPostText(Context context, TextMessagePoster poster) {
		
		String text = trimTail(editText.getText().toString());

		if (text.length() > 0) {
			// The field is cleared before posting, even when poster is null and the text is then
			// dropped; returning true tells the editor-action caller that the action was handled.
			editText.setText("");
			if (poster != null)
				poster.post(new String(text));
			return true;

		} else {
			// Empty text shows a notice and returns false, leaving the field as it was.
			Notice.notice(context, "内容不能为空");
			return false;
		}
	}

	/**
	 * Puts the cursor at the end of the new text and focuses the field; s must not be null because
	 * its length is read.
	 */
	public void setEditText(String s) {
		editText.setText(s);
		editText.setSelection(s.length());
		editText.requestFocus();
	}
	
	public static interface TextMessagePoster {
		public void post(String text);
	}
}
