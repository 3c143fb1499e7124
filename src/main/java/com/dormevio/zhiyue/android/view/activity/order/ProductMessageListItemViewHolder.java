/*
 * Binds one product message, an ArticleComment, to a row layout and lets the user toggle its like.
 * setItem fills in the name, the friendly date and the text, bolding and colouring the quoted name
 * in replies. It also sets the like count and icon, then puts a click handler on the like view.
 * The handler starts an OrderAsyncTask whose LikeCommentCallback flips isLiked, updates the count
 * and icon, and writes the new state back into the same comment object. isCommiting is set in
 * onBegin and cleared when the response is handled or when the like animation ends, so taps in
 * between only show a notice.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ProductMessageListItemViewHolder {

	// 评论像
	ImageView avatar_user;
	// 用户名
	TextView user_name;
	// 评论时间
	TextView message_time;
	// 评论内容
	EmoticonTextView product_message_text;
	// 点赞
	TextView zan;
	/**
	 * Overlay shown only while the like animation plays; it is hidden again when the animation
	 * ends.
	 */
	TextView zan_changing;
	// 分割线
	View itemLine;
	// 判断是否有点赞
	boolean isLiked;
	// 判断是否正在提交
	boolean isCommiting;

	Context context;
	ArticleComment comment;
	ZhiyueModel zhiyueModel;

	/**
	 * Each row view is looked up once here, so the layout must contain every id used below.
	 */
	ProductMessageListItemViewHolder(Context context, View convertView,
			ZhiyueModel zhiyueModel) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		itemLine = convertView.findViewById(R.id.item_line);
		avatar_user = (ImageView) convertView.findViewById(R.id.avatar_user);
		user_name = (TextView) convertView.findViewById(R.id.user_name);
		message_time = (TextView) convertView.findViewById(R.id.message_time);
		product_message_text = (EmoticonTextView) convertView
				.findViewById(R.id.product_message_text);
		zan = (TextView) convertView.findViewById(R.id.zan);
		zan_changing = (TextView) convertView.findViewById(R.id.zan_changing);
		zan.setClickable(true);
	}

	public void showItemLine(boolean isShow) {
		itemLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setItem(final ArticleComment comment,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.comment = comment;
		user_name.setText(comment.getUserName());
		message_time.setText(DateUtils.friendDate(comment.getCreateTime()));
		if (comment.getQuote() != null) {
			String reply = comment.getText();
			// Finds the first place the quoted user's name appears in the reply; -1 means it is
			// absent and no span is added.
			int fstart = reply.indexOf(comment.getQuote().getName());
			// The span ends one character past the name, clipped to the text length: for reply
			// "xTom hi" and name "Tom", fstart is 1 and fend is min(1+3+1, 7) = 5, covering "Tom
			// ".
			int fend = Math.min(comment.getQuote().getName().length() + fstart + 1,
					reply.length());
			SpannableStringBuilder style = new SpannableStringBuilder(reply);
			if (fstart >= 0) {
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.text)), fstart, fend,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(new StyleSpan(Typeface.BOLD), fstart, fend,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			product_message_text.setText(style);
		} else {
			product_message_text.setText(comment.getText());
		}
		// The count is stored as plain digits because the like callback parses it back with
		// Integer.valueOf.
		zan.setText(comment.getLikes() + "");
		// A liked value other than 0 or 1 leaves isLiked and the icon as they were.
		switch (comment.getLiked()) {
		case 0:// 没有点赞
			isLiked = false;
			zan.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_message_unuseful, 0, 0, 0);
			break;
		case 1:// 有点赞
			isLiked = true;
			zan.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_message_useful, 0, 0, 0);
			break;
		}
		String userImageId = comment.getUserImageId();
		if (StringUtils.isNotBlank(userImageId))
			imageFetcher.loadCroppedAvatar(userImageId, 0, 0, avatar_user);
		else
			avatar_user.setImageResource(R.drawable.default_avatar_v1);
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCommiting) {
					Notice.notice(context, "正在提交中...");
				} else {
					// The current state is sent as the flag, 1 when liked and 0 when not, and each
					// tap gets a fresh callback bound to this holder.
					if (isLiked) {
						new OrderAsyncTask(zhiyueModel).likeComment(
								comment.getId(), 1, new LikeCommentCallback());
					} else {
						new OrderAsyncTask(zhiyueModel).likeComment(
								comment.getId(), 0, new LikeCommentCallback());
					}
				}
			}
		});
	}

	class LikeCommentCallback implements GenericAsyncTask.Callback<LikeCommentMeta> {

		@Override
		public void onBegin() {
			isCommiting = true;
		}

		@Override
		public void handle(Exception ex, LikeCommentMeta result, int cmd) {
			if (ex == null && result != null) {
				switch (result.getCode()) {
				case 0:
					// Code 0 means the toggle was accepted, so the local state flips before the
					// views change.
					isLiked = !isLiked;
					if (isLiked) {
						// When the result is a like, the icon and count only change when the
						// animation ends, so isCommiting stays true while zan_changing animates.
						Animation animation = AnimationUtils.loadAnimation(
								context, R.anim.zan_changing);
						if (animation != null) {
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											isCommiting = false;
											zan_changing
													.setVisibility(View.GONE);
											zan.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.product_message_useful,
													0, 0, 0);
											// Adds one to the displayed count and copies that
											// value into the comment, so "4" becomes "5" and likes
											// is set to 5.
											zan.setText(String.valueOf(Integer
													.valueOf(zan.getText()
															.toString()) + 1));
											comment.setLiked(1);
											comment.setLikes(Integer.valueOf(zan
													.getText().toString()));
										}
									});
						}
						zan_changing.setVisibility(View.VISIBLE);
						zan_changing.setAnimation(animation);
					} else {
						// An unlike is applied at once: the count drops by one, liked becomes 0
						// and a new tap is allowed.
						zan.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.product_message_unuseful, 0, 0, 0);
						zan.setText(String.valueOf(Integer.valueOf(zan.getText()
								.toString()) - 1));
						comment.setLiked(0);
						comment.setLikes(Integer.valueOf(zan.getText()
								.toString()));
						isCommiting = false;
					}
					break;
				// Code -1 also opens the VIP login screen.
				case -1:
					Notice.notice(context, result.getMessage());
					VipLoginActivity.start(context);
					isCommiting = false;
					// falls through
				default:
					Notice.notice(context, result.getMessage());
					isCommiting = false;
					break;
				}
			} else {
				// An exception or a null result gets a generic failure notice.
				Notice.notice(context, "操作失败");
				isCommiting = false;
			}
		}
	}
}
