/*
 * Wraps the user-manager sign-in, score and profile loads, and the share reports of ZhiyueModel in
 * one-off GenericAsyncTask instances. Each method overrides query to fill result.result and hands
 * the caller's callback to the task before execute, so outcomes arrive through that callback. The
 * score and user loads query the user with REMOTE_FIRST, passing on the navigation flags.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;

public class UserScore {

	final ZhiyueModel zhiyueModel;

	public UserScore(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * 用户签到
	 */
	public void userSign(
			GenericAsyncTask.Callback<VoUserSign> callback) {

		new GenericAsyncTask<VoUserSign>() {

			@Override
			protected void query(Result result) throws Exception {
				// Sign-in goes through the user manager rather than directly through the model.
				result.result = zhiyueModel.getUserManager().userSign();
			}

		}.setCallback(callback).execute();
	}

	public void loadUserScore(final boolean isNav, final boolean fixNav,
			GenericAsyncTask.Callback<VoScore> callback) {

		new GenericAsyncTask<VoScore>() {
			@Override
			protected void query(Result result) throws Exception {
				// REMOTE_FIRST tries the server before any local copy. isNav and fixNav are passed
				// through unchanged.
				User user = zhiyueModel.queryUser(
						ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, isNav, fixNav);
				// Only the score part of the fetched user is delivered. A null user would throw
				// here instead of delivering null.
				result.result = user.getScore();
			}
		}.setCallback(callback).execute();
	}

	public void loadUser(final boolean isNav, final boolean fixNav,
			GenericAsyncTask.Callback<User> callback) {

		new GenericAsyncTask<User>() {
			@Override
			protected void query(Result result) throws Exception {
				User user = zhiyueModel.queryUser(
						ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, isNav, fixNav);
				result.result = user;
			}
		}.setCallback(callback).execute();
	}
	
	public void shareApp(final String text, final String target,
			GenericAsyncTask.Callback<ActionMessage> callback) {

		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				ActionMessage message = zhiyueModel.shareApp(
						text, target);
				result.result = message;
			}
		}.setCallback(callback).execute();
	}
	
	/**
	 * shareType and shareImageId are forwarded unchanged to the model. The returned ActionMessage
	 * is delivered as the result.
	 */
	public void shareArticle(final String articleId,final String target, final String text, final String shareImageId, final int shareType,
			GenericAsyncTask.Callback<ActionMessage> callback) {

		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				ActionMessage message = zhiyueModel.shareArticle(
						articleId, target, text, shareImageId, shareType);
				result.result = message;
			}
		}.setCallback(callback).execute();
	}
	
	public void shareCoupon(final String couponId,final String target, final String text, final String shareImageId, final int shareType,
			GenericAsyncTask.Callback<ActionMessage> callback) {

		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				ActionMessage message = zhiyueModel.shareCoupon(
						couponId, target, text, shareImageId, shareType);
				result.result = message;
			}
		}.setCallback(callback).execute();
	}
	
}
