/*
 * Shows the current user's level and experience progress. onCreate hides the body, then asks
 * UserScore to load the score. The callback fills the avatar, name, level, experience bar and
 * daily counts, wires links to the rules and grade-effect screens, and only then reveals the body.
 * A failed load or a missing or anonymous user leaves the body hidden.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;

public class VipExprInfoActivity extends FrameActivityBase {

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, VipExprInfoActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Created in onCreate from the application; it loads the cropped avatar.
	 */
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_expr_info);

		initSlidingMenu(true);

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// Kept hidden until the score arrives so the empty fields are not shown.
		findViewById(R.id.lay_body).setVisibility(View.GONE);

		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		new UserScore(application.getZhiyueModel()).loadUserScore(
				application.isNav(), application.isFixNav(),
				new GenericAsyncTask.Callback<VoScore>() {

					@Override
					public void onBegin() {
						// Shown when loading begins and hidden first thing in handle, whatever the
						// outcome.
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e, VoScore result, int newCount) {

						// Daily experience cap from the score rules, shown beside today's gain.
						int scoreDayMax = application.getZhiyueModel()
								.getScoreRulesManager().getExprDayMax();

						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// A failure shows the load-failed text, plus the exception message when
						// there is one, then stops.
						if (e != null || result == null) {
							notice(getString(R.string.load_data_failed)
									+ (e == null ? "" : e.getMessage()));
							return;
						}

						User user = application.getZhiyueModel().getUser();
						// Without a signed-in, non-anonymous user nothing is filled and the body
						// stays hidden.
						if (user == null || user.isAnonymous())
							return;

						zhiyueScopedImageFetcher.loadCroppedAvatar(
								user.getAvatar(),
								0,
								0,
								(ImageView) findViewById(R.id.user_avatar));

						((TextView) findViewById(R.id.text_user_name))
								.setText(user.getName());
						((TextView) findViewById(R.id.text_user_level))
								.setText("Lv."
										+ (result == null ? 0 : result
												.getLevel()));
						// The bar's maximum is current experience plus the gap to the next level.
						// For example, expr 120 and gap 80 give a maximum of 200 with progress at
						// 120, and the text format receives 120 and 200.
						int maxExpr = result.getExpr() + result.getGap();
						((TextView) findViewById(R.id.text_expr_current))
								.setText(String.format(
										getString(R.string.vip_expr_current),
										result.getExpr(), maxExpr));
						((ProgressBar) findViewById(R.id.progress_level_up))
								.setMax(maxExpr);
						((ProgressBar) findViewById(R.id.progress_level_up))
								.setProgress(result.getExpr());
						((TextView) findViewById(R.id.text_gap)).setText(String
								.valueOf(result.getGap()));

						((TextView) findViewById(R.id.vip_expr_today))
								.setText(String.valueOf(result.getExprToday()));
						((TextView) findViewById(R.id.vip_expr_day_max2))
								.setText(scoreDayMax + "点)");

						// These listeners are attached only after a successful load.
						findViewById(R.id.lay_expr_rules).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										VipExprRulesActivity.start(getActivity());
									}
								});
						findViewById(R.id.lay_expr_behoof).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										VipGradeEffectActivity
												.start(getActivity());
									}
								});

						// Revealed last, once every field is set.
						findViewById(R.id.lay_body).setVisibility(View.VISIBLE);

					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and passes the body layout to ImageWorker so its image view
		// children are recycled.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.lay_body));
	}

}
