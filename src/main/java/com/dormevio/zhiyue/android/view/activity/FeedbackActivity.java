/*
 * Collects free-text feedback plus an optional contact and sends it through the model off the main
 * thread. The header's right button starts a submit. Blank feedback is ignored without a message,
 * and a non-blank contact is appended after a newline. Both fields are kept across activity
 * recreation through the saved bundle. Success shows a thanks notice and closes the screen;
 * failure shows an error notice and keeps the input.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import org.apache.http.HttpException;

public class FeedbackActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	private final static String BUNDLE_FEEDBACK_TEXT = "bundle_feedback_text";
	private final static String BUNDLE_FEEDBACK_CONTACT = "bundle_feedback_contact";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.initHeader2BtnSP(R.string.title_activity_feedback,
				R.drawable.ico_arrowleft,
				R.string.btn_submit);
		this.initSlidingMenu();

		// When the activity is being recreated, both fields are refilled from the values saved in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			((AutoHideSoftInputEditView) (findViewById(R.id.edit_feedback)))
					.setText(savedInstanceState
							.getString(BUNDLE_FEEDBACK_TEXT));
			((AutoHideSoftInputEditView) (findViewById(R.id.edit_email)))
					.setText(savedInstanceState
							.getString(BUNDLE_FEEDBACK_CONTACT));
		}
		// Touching empty body area hides the keyboard on ACTION_DOWN; returning false lets the
		// touch carry on to other handlers.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(
							v,
							FeedbackActivity.this.getApplicationContext(),
							true);
				}
				return false;
			}
		});
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		feedback();
	}

	private void feedback() {
		AutoHideSoftInputEditView email = (AutoHideSoftInputEditView) findViewById(R.id.edit_email);
		String emailText = email.getText().toString();
		AutoHideSoftInputEditView feedBackInput = (AutoHideSoftInputEditView) findViewById(R.id.edit_feedback);
		String feedBackText = feedBackInput.getText().toString();
		// Only the feedback text is required; a blank body stops here with no notice shown.
		if (!StringUtils.isNotBlank(feedBackText)) {
			return;
		}
		if (StringUtils.isNotBlank(emailText)) {
			// With feedback "Nice" and contact "X", the text sent is "Nice\nX".
			feedBackText += "\n" + emailText;
		}
		new FeedBackCommiter(feedBackText).execute();
	}

	private void onFinishFeedback(boolean result) {
		if (!result) {
			// The fields keep their text, so the user can submit again.
			notice(R.string.action_fail);
			return;
		}
		notice(R.string.text_thanks_feedback);
		this.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both fields are saved under the keys that onCreate reads back.
		outState.putString(BUNDLE_FEEDBACK_TEXT,
				((AutoHideSoftInputEditView) (findViewById(R.id.edit_feedback)))
						.getText().toString());
		outState.putString(BUNDLE_FEEDBACK_CONTACT,
				((AutoHideSoftInputEditView) (findViewById(R.id.edit_email)))
						.getText().toString());

		super.onSaveInstanceState(outState);
	}

	private class FeedBackCommiter extends AsyncTask<Void, Void, Boolean> {
		final String text;

		public FeedBackCommiter(String text) {
			this.text = text;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// getApplication belongs to the enclosing activity.
			ZhiyueApplication app = (ZhiyueApplication) getApplication();
			ZhiyueModel model = app.getZhiyueModel();
			try {
				return model.feedback(text);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (DataParserException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the result callback can show notices and finish the
			// activity.
			onFinishFeedback(result);
		}
	}
}
