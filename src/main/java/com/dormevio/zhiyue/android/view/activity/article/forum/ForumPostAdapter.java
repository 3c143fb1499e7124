/*
 * Feeds a list view with forum replies, optionally preceded by a fixed header view that takes
 * position 0 and shifts every reply index down by one. A reply row is inflated only when no
 * reusable row is offered, and it is reused through a ViewHolder kept in the row's tag. Binding
 * fills the author header, the text or voice body, the image strip and the quoted reply. The
 * comment list is shared by reference through getComments, so changes made elsewhere appear after
 * notifyDataSetChanged. Long-pressing a row opens a more-actions dialog; a successful delete
 * removes the reply here and notifies the owner.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.widget.AudioView;

import java.util.ArrayList;
import java.util.List;

public class ForumPostAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference: appendData and deletions change it in place, so it must be
	 * modifiable, while setData swaps it outright.
	 */
	List<ArticleComment> comments;
	final Activity activity;
	CommentInputViewV2Controller commentInputViewController;
	/**
	 * Passed to each voice row's registePlayEvent together with that reply's id.
	 */
	final AudioPlayMap players;

	ForumPostItemMoreDialog.OnReplyClickListener replyClickListener;
	ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback;

	/**
	 * When non-null, this view is shown at position 0 and every reply position is offset by one.
	 */
	View headerViewItem;

	UserInfo owner;

	/**
	 * Created per adapter from the application and shared by all rows for avatars and post images.
	 */
	ZhiyueScopedImageFetcher imageFetcher;

	public ForumPostAdapter(Activity act, View headerViewItem, CommentInputViewV2Controller commentInputViewController,
			UserInfo owner, AudioPlayMap players, List<ArticleComment> comments,
			ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
			ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback) {
		super();
		this.activity = act;
		this.headerViewItem = headerViewItem;
		this.commentInputViewController = commentInputViewController;
		this.players = players;
		this.comments = comments;
		this.replyClickListener = replyClickListener;
		this.deletedCommentCallback = deletedCommentCallback;
		this.owner = owner;
		this.imageFetcher = ((ZhiyueApplication) act.getApplication()).createScopedImageFetcher();
	}

	public List<ArticleComment> getComments() {
		return this.comments;
	}

	/**
	 * Replaces the list without copying it and redraws; callers must pass a non-null list because
	 * getCount calls size() on it.
	 */
	void setData(List<ArticleComment> comments) {
		this.comments = comments;

		notifyDataSetChanged();
	}

	public void appendData(List<ArticleComment> comments) {
		// Null or empty pages are ignored, so no needless redraw happens; otherwise the page is
		// added to the end of the shared list.
		if (comments == null || comments.size() <= 0) {
			return;
		}

		this.comments.addAll(comments);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: with a header and 5 replies the list shows 6 rows; without a header it shows 5.
		return headerViewItem != null ? (comments.size() + 1) : comments.size();
	}

	@Override
	public Object getItem(int position) {
		// getView binds from the list directly, so no item object is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused reply row has its image children passed to recycleImageViewChilds before it is
		// rebound; the header view has no ViewHolder tag and is skipped.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			ImageFetcher.recycleImageViewChilds(convertView);
		}

		// The header is returned as it is, whatever convertView holds, so it is never bound as a
		// reply.
		if (position == 0 && headerViewItem != null) {
			convertView = headerViewItem;
		} else {
			// Converts the list position to a comment index: with a header, position 3 becomes
			// index 2.
			position = headerViewItem != null ? position - 1 : position;
			// Only a view tagged with a ViewHolder can be reused; a header view passed back here
			// has no such tag and gets a fresh row instead.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = createView();
			}
			final ArticleComment comment = comments.get(position);
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.setData(comment, position);
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any press on a reply hides the keyboard and cancels a pending reply;
					// returning false lets clicks and long clicks still reach the row.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ViewUtils.hideSoftInputMode(v, activity.getApplicationContext(), true);
						commentInputViewController.onCancelReplyComment();
					}
					return false;
				}
			});
		}
		return convertView;
	}

	private View createView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.forum_post, null);

		ViewHolder vh = new ViewHolder(v);

		v.setTag(vh);

		return v;
	}

	/**
	 * Holds one reply row's views; because it extends AudioView, the inherited root, play, pause,
	 * continue, length label and progress bar are wired up here for voice replies.
	 */
	class ViewHolder extends AudioView {

		EmoticonTextView text;
		View voice;
		LinearLayout images;
		View view;
		ForumHeaderView headerView;
		ImageView replyButton;

		// 被引用回复评论
		View lay_comment_quote;
		TextView text_quote_name;
		TextView text_quote_message;

		ViewHolder(View v) {
			super();

			view = v;
			root = v;
			text = (EmoticonTextView) v.findViewById(R.id.post_text);
			voice = v.findViewById(R.id.post_voice);

			playButton = (ImageView) voice.findViewById(R.id.btn_play);
			pauseButton = (ImageView) voice.findViewById(R.id.btn_pause);
			continueButton = (ImageView) voice.findViewById(R.id.btn_continue);
			audioSecond = (EmoticonTextView) voice.findViewById(R.id.comment_length);
			progressBar = (ProgressBar) voice.findViewById(R.id.progressBar);

			images = (LinearLayout) view.findViewById(R.id.post_images);

			headerView = new ForumHeaderView(v);

			replyButton = (ImageView) v.findViewById(R.id.image_reply);

			lay_comment_quote = v.findViewById(R.id.lay_comment_quote);
			text_quote_name = (TextView) v.findViewById(R.id.text_quote_name);
			text_quote_message = (TextView) v.findViewById(R.id.text_quote_message);

			super.initDefaultAnimation(activity);
		}

		void setData(final ArticleComment comment, final int position) {
			if (comment == null) {
				// A null comment hides the row and leaves the rest of its views as they were last
				// bound.
				view.setVisibility(View.GONE);
				return;
			}
			// a recycled view may have been hidden by an earlier binding
			view.setVisibility(View.VISIBLE);
			// Thumbnails are rebuilt on every bind, so a recycled row's old set must be cleared
			// first.
			images.removeAllViews();

			// 显示用户信息
			UserInfo userInfo = comment.getUser();
			// Region, address, level and the tap-to-profile handler come only from a non-null
			// user; otherwise those header fields get null, null and 0.
			if (userInfo != null) {
				// The floor number is formatted into the forum_replayer_no string, and the
				// creation time goes through DateUtils.friendDate.
				headerView.setDataReplayer(imageFetcher, owner, comment.getUserName(), comment.getUserImageId(),
						DateUtils.friendDate(comment.getCreateTime()), String.format(
								activity.getString(R.string.forum_replayer_no), comment.getFloor()),
						userInfo.getRegion(), userInfo.getAddr(), userInfo.getLevel());
				view.findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoActivityFactory.start(activity, comment.getCreater(), comment.getUserImageId(), comment.getUserName(), false);
					}
				});
			} else {
				headerView.setDataReplayer(imageFetcher, owner, comment.getUserName(), comment.getUserImageId(),
						DateUtils.friendDate(comment.getCreateTime()), String.format(
								activity.getString(R.string.forum_replayer_no), comment.getFloor()), null, null, 0);
			}

			replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (replyClickListener != null) {
						replyClickListener.onReply(comment.getId(), comment.getUserName());
					}
				}
			});

			this.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ForumPostItemMoreDialog.create(activity, comment, replyClickListener, activity.getLayoutInflater(),
							new ArticleCommentDeleter.Callback() {
								@Override
								public void handle(Exception e, ActionMessage actionMessage) {
									// A delete counts only with no exception and server code 0;
									// the reply at the index captured at bind time is then
									// removed, the owner is told, and the list redraws.
									if (e == null && actionMessage.getCode() == 0) {
										Notice.notice(activity, activity.getString(R.string.comment_delete_success));
										comments.remove(position);
										if (deletedCommentCallback != null) {
											deletedCommentCallback.onDeletedComment();
										}
										notifyDataSetChanged();
									} else {
										Notice.notice(activity, activity.getString(R.string.comment_delete_fail));
									}
								}
							}).show();
					return true;
				}
			});

			// Type 0 is a text reply with optional images and type 1 a voice reply; any other type
			// hides the row.
			switch (comment.getType()) {
			case 0: {
				text.setText(comment.getText());
				text.setVisibility(View.VISIBLE);
				voice.setVisibility(View.GONE);

				// When the application's image setting is off, the strip stays hidden even if the
				// reply has image ids.
				final boolean articleNeedImage = ((ZhiyueApplication) activity.getApplication()).isArticleNeedImage();
				if (articleNeedImage) {
					final String[] ids = comment.getImages();
					if (ids != null && ids.length > 0) {

						// URLs for all images, sized to the screen width, are built before the
						// thumbnails so that each thumbnail can open the viewer over the whole
						// set.
						final List<String> imageUrls = new ArrayList<String>(ids.length);
						final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();

						for (String id : ids) {
							imageUrls.add(ZhiyueUrl.genImageUrl0(id,
									application.getSystemManager().getDisplayMetrics().widthPixels, 0));
						}

						int index = 0;

						for (final String id : ids) {
							// Per-image copy of the counter for the click handler: tapping the
							// third thumbnail opens the viewer at offset 2.
							final int finalOffset = index;
							final ImageView imageShow = inflateImageView(id);
							imageShow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ImgViewerActivityFactory.start(activity, imageUrls, finalOffset, null, null,
											null, false);
								}
							});
							images.addView(imageShow);

							index++;
						}

					}
					// Shown even when there are no image ids; the container was emptied above, so
					// it then holds nothing.
					images.setVisibility(View.VISIBLE);
				} else {
					images.setVisibility(View.GONE);
				}
				break;
			}
			case 1: {
				images.setVisibility(View.GONE);
				int version = SystemManagers.sdkVersion();
				// Voice playback is wired only on API level 12 or higher; older systems show a
				// text notice in place of the player.
				if (version >= 12) { // API 12+
					registePlayEvent(activity, players, null, comment.getId(), false);
					text.setVisibility(View.GONE);
					voice.setVisibility(View.VISIBLE);
					// The reply's length in seconds is formatted by AudioRecorder.formatSecond for
					// the player's length label.
					super.setAudioLength(AudioRecorder.formatSecond(comment.getSecond()));
				} else {
					text.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					text.setText(R.string.voice_view_system_version_too_low);
				}
				break;
			}
			default: {
				// An unknown type hides the row, but the quote section below is still bound.
				view.setVisibility(View.GONE);
				break;
			}
			}

			// 处理被引用评论
			if (comment.getQuote() != null) {
				lay_comment_quote.setVisibility(View.VISIBLE);
				text_quote_name.setText(String.format(activity.getString(R.string.forum_comment_quote_name), comment.getQuote().getName()));
				text_quote_message.setText(comment.getQuote().getMessage());
			} else {
				lay_comment_quote.setVisibility(View.GONE);
			}
		}

		/**
		 * Builds one thumbnail whose width is the screen width less 70dp and whose height is
		 * fitted to the bitmap's aspect ratio once it loads.
		 */
		private ImageView inflateImageView(String id) {
			DisplayMetrics dm = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics();

			// 设置图片的宽高
			final int needWidth = (int) (dm.widthPixels - 70 * dm.density);
			// Height bound handed to the fetcher: twice the width, the same limit the callback
			// applies.
			final int needHeight = needWidth * 2;
			// The thumbnail starts square and keeps that size until the bitmap arrives and the
			// callback resizes it.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(needWidth, needWidth);
			lpIv.setMargins(0, (int) (5 * dm.density), 0, 0);
			final ImageView imageShow = new ImageView(activity);
			imageShow.setLayoutParams(lpIv);
			imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageShow.setFocusable(false);

			imageFetcher.loadImage(id, needWidth, needHeight, imageShow, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bmp) {
					if (bmp != null) {
						imageShow.getLayoutParams().width = needWidth;
						// Keeps the bitmap's aspect ratio at the target width, capped at twice
						// that width. Example: width 1000 and a bitmap 400 wide and 1200 tall give
						// 3000, capped to 2000; one 800 wide and 400 tall gives 500.
						int finalHeight = bmp.getHeight() * needWidth / bmp.getWidth();
						if (finalHeight > 2 * needWidth) {
							finalHeight = 2 * needWidth;
						}
						imageShow.getLayoutParams().height = finalHeight;
					}
				}
			});

			return imageShow;
		}

	};

}
