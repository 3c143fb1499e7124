/*
 * Shows the signed-in user's points. The body stays hidden until loadUserScore returns a result,
 * with the header spinner shown only while the request runs. On success it fills in the current
 * total, today's points and the daily cap taken from the score-rules manager, links the rules row
 * to VipScoreRulesActivity, and then reveals the body; on failure it shows a notice instead.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;

public class VipScoreInfoActivity extends FrameActivityBase {

	public static void start(Activity context){
		
		Intent intent = new Intent(context, VipScoreInfoActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_score_info);
		initSlidingMenu(true);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// Hidden first so empty fields are never seen; only a successful load makes the body
		// visible.
		findViewById(R.id.lay_body).setVisibility(View.GONE);

		UserScore userScore = new UserScore(application.getZhiyueModel());
		userScore.loadUserScore(application.isNav(), application.isFixNav(),
				new GenericAsyncTask.Callback<VoScore>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, VoScore result,
							int unreadTotal) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (ex == null && result != null) {
							((TextView) findViewById(R.id.text_score_current))
									.setText(Integer.toString(result.getScore()));
							((TextView) findViewById(R.id.text_score_today))
									.setText(Integer.toString(result
											.getScoreToday()));
							// The daily cap comes from locally held score rules rather than from
							// the loaded result.
							int dayMax = application.getZhiyueModel()
									.getScoreRulesManager().getScoreDayMax();
							((TextView) findViewById(R.id.text_score_day_max))
									.setText(String.format(
											getString(R.string.vip_score_day_max_des),
											dayMax));

							findViewById(R.id.lay_score_rules)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											VipScoreRulesActivity
													.start(getActivity());
										}
									});
							findViewById(R.id.lay_body).setVisibility(
									View.VISIBLE);
						} else {
							// The exception text is added only when there is one; a null result
							// with no exception shows only the generic failure text.
							notice(getString(R.string.load_data_failed)
									+ ((ex == null) ? "" : ex.getMessage()));
						}
					}
				});
	}
}
