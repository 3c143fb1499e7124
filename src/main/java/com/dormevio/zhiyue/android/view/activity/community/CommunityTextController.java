/*
 * Keeps a post draft's text in step with an edit box: bindListener copies any draft text into the
 * box, then mirrors every later edit into the draft.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.text.Editable;
import android.text.TextWatcher;

import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 发帖的文字：编辑草稿时先填上草稿的文字，之后输入的都记到草稿里
 */
public class CommunityTextController {

	final AutoHideSoftInputEditView editText;
	final PostDraft postDraft;

	public CommunityTextController(AutoHideSoftInputEditView editText, PostDraft postDraft) {
		this.editText = editText;
		this.postDraft = postDraft;
	}

	public void bindListener() {
		// Blank draft text leaves the box as it is.
		if (StringUtils.isNotBlank(postDraft.getPostText())) {
			editText.setText(postDraft.getPostText());
			// Cursor after the last character so typing continues the draft.
			editText.setSelection(postDraft.getPostText().length());
		}
		// Attached after the prefill, so it sees only the user's edits; clearing the box stores an
		// empty string.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				postDraft.setPostText(s.toString());
			}
		});
	}
}
