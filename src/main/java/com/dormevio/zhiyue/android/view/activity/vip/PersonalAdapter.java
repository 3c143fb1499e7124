/*
 * Adapts a list for the personal pages, drawing each row in the one style fixed by the Type given
 * to the constructor: replies to me, system messages, liked or saved articles, or my or a user's
 * comments. createView inflates the layout for that type and tags it with a matching holder.
 * getView reuses a tagged view, casts both the holder and the list element to the type's classes,
 * and binds them. A row tap clears the reply view. It then opens a reply or view-article menu for
 * a CommentMessage, or jumps to the article for other ArticleJumpable items except Message2Me. The
 * list is held by reference: append adds into it and setList swaps it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.personal.ArticleJumpable;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.CommentImageView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {

	/**
	 * Declaration order matters, because getType maps integers to these constants by ordinal.
	 */
	public enum Type {
		reply_comment, // 回复我的
		message, // 系统消息
		article, // 我赞过的, 我收藏的
		my_comment, // 我的评论
		user_comment, // 用户评论

		/**
		 * Must stay last: its ordinal is the upper bound getType checks against.
		 */
		unknown
	}

	Type type;

	LoadMoreListView listView;

	CommentReservedView commentReservedView;

	/**
	 * A raw list whose elements must match the type: CommentMessage for reply_comment,
	 * MyCommentBvo for the two comment types, LikedArticle for article, and Message2Me otherwise.
	 * Any other element fails the cast in getView.
	 */
	List personalBvoList;

	LayoutInflater layoutInflater;

	Activity context;

	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	ZhiyueApplication application;

	AudioPlayMap audioPlayMap;

	ArticleJumper articleJumper;

	/**
	 * Valid values are 0 to 4. For example, 3 gives my_comment, while -1 or 5 gives unknown.
	 */
	public static Type getType(int v) {
		return (v >= 0 && v < Type.unknown.ordinal()) ? Type.values()[v]
				: Type.unknown;
	}

	public PersonalAdapter(LoadMoreListView listView, List personalBvoList,
			LayoutInflater layoutInflater, Activity context,
			ZhiyueScopedImageFetcher zhiyueScopedImageFetcher,
			ZhiyueApplication application, Type type,
			CommentReservedView commentReservedView, AudioPlayMap audioPlayMap) {

		this.type = type;
		this.listView = listView;
		this.commentReservedView = commentReservedView;
		this.personalBvoList = personalBvoList;
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.audioPlayMap = audioPlayMap;
		this.zhiyueScopedImageFetcher = zhiyueScopedImageFetcher;
		this.application = application;
		articleJumper = new ArticleJumper(context, application.showAd());

		// Only the three comment types set a custom empty-list text. The others keep whatever the
		// list view already has.
		switch (type) {
		case reply_comment:
		case my_comment:
		case user_comment:
			this.listView.setNoDataText("还没有评论");
			break;
		}
	}

	/**
	 * Adds straight into the held list, so the list the caller passed in grows as well.
	 */
	public void append(List result) {
		personalBvoList.addAll(result);
		notifyDataSetChanged();
	}

	public void setList(List list) {
		this.personalBvoList = list;
		notifyDataSetChanged();
	}

	public List getList() {
		return this.personalBvoList;
	}

	/**
	 * Holds the most recently built menu so that its item listener can dismiss it.
	 */
	private AlertDialog processDialog;

	/**
	 * 回复评论对话框
	 * 
	 * @param commentMessage
	 */
	private void showReplyAndJumpDialog(final CommentMessage commentMessage,
			final int positon) {
		// The indexes 0, 1 and 2 of these items are the cases of the switch below.
		final CharSequence[] items = { "回复", "查看原文", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				// 回复评论
				case 0:
					commentReservedView.show(commentMessage, false);
					// Scrolls the list to the tapped row while the reply input is shown for that
					// comment.
					listView.getRefreshableView().setSelection(positon);
					processDialog.dismiss();
					break;
				case 1:
					String articleId = commentMessage.getJumpingArticleId();
					articleJumper.gotoArticleAction(articleId);
					processDialog.dismiss();
					break;
				case 2:
					processDialog.dismiss();
					break;
				}
			}
		});

		processDialog = builder.create();
		processDialog.setCanceledOnTouchOutside(true);
		processDialog.show();
	}

	@Override
	public int getCount() {
		return personalBvoList.size();
	}

	@Override
	public Object getItem(int position) {
		return personalBvoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		// Only untagged views are rebuilt. Since the type is fixed for each adapter, a tagged
		// recycled view always carries the holder class this switch casts to.
		if (view == null || view.getTag() == null) {
			ImageWorker.recycleImageViewChilds(view);
			view = createView();
		}

		switch (type) {
		case my_comment:
		case user_comment:
			MyCommentViewHolder myCommentholder = (MyCommentViewHolder) view
					.getTag();
			myCommentholder.setData((MyCommentBvo) this.personalBvoList.get(i));
			break;
		case article:
			ArticleViewHolder articleViewHolder = (ArticleViewHolder) view
					.getTag();
			articleViewHolder.setData((LikedArticle) this.personalBvoList
					.get(i));
			break;
		case reply_comment:
			CommentViewHolder holder = (CommentViewHolder) view.getTag();
			holder.setData((CommentMessage) this.personalBvoList.get(i));
			break;
		default:
			MessageViewHolder messageViewHolder = (MessageViewHolder) view
					.getTag();
			messageViewHolder.setData((Message2Me) this.personalBvoList.get(i));
			break;
		}

		// The listener is rebuilt on each bind so it captures the current position i, not the
		// position the view first showed.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentReservedView != null) {
					// 重置回复状态
					commentReservedView.clear();
				}
				Object object = personalBvoList.get(i);
				if (object instanceof CommentMessage) {
					showReplyAndJumpDialog((CommentMessage) object, i);
				} else if (object instanceof ArticleJumpable
						&& !(object instanceof Message2Me)) {
					articleJumper
							.gotoArticleAction(((ArticleJumpable) object)
									.getJumpingArticleId());
				}
			}
		});

		return view;
	}

	private View createView() {
		View view = null;
		Object holder = null;
		switch (type) {
		case reply_comment:
			view = layoutInflater.inflate(R.layout.vip_comment_item, null);
			holder = new CommentViewHolder(view);
			break;
		case my_comment:
		case user_comment:
			view = layoutInflater.inflate(R.layout.vip_profile_item, null);
			holder = new MyCommentViewHolder(view);
			break;
		case article:
			view = layoutInflater.inflate(R.layout.in_article_item, null);
			holder = new ArticleViewHolder(view);
			break;
		default:
			view = layoutInflater.inflate(R.layout.vip_message_item, null);
			holder = new MessageViewHolder(view);
			break;
		}
		// This tag is what getView checks to decide whether a view can be reused.
		view.setTag(holder);
		return view;
	}

	/**
	 * 我收藏的与我赞过的文章
	 */
	private class ArticleViewHolder {
		TextView articleTitle;
		TextView articleHotCount;
		TextView articleTime;
		ImageView articleTitleImage;
		View img_frame;

		public ArticleViewHolder(View view) {
			articleTitle = (TextView) view.findViewById(R.id.article_item_title);
			articleHotCount = (TextView) view.findViewById(R.id.hit_count_num);
			articleTime = (TextView) view.findViewById(R.id.article_item_time);
			articleTitleImage = (ImageView) view
					.findViewById(R.id.article_item_img);
			img_frame = view.findViewById(R.id.img_frame);
			articleTitleImage.setDrawingCacheEnabled(false);
			// The owner field of this shared article layout is hidden in this list.
			view.findViewById(R.id.owner_field).setVisibility(View.GONE);
		}

		public void setData(LikedArticle likedArticle) {
			articleTitle.setText(likedArticle.getTitle());
			articleTime.setText(DateUtils.friendDate(likedArticle
					.getCreateTime()));
			int hotCount = likedArticle.getHotCount();
			// A hot count of 0 hides the counter, and any other value shows it as plain digits.
			if (hotCount == 0) {
				articleHotCount.setVisibility(View.GONE);
			} else {
				articleHotCount.setVisibility(View.VISIBLE);
				articleHotCount.setText(hotCount + "");
			}
			if (StringUtils.isNotBlank(likedArticle.getImageId())) {
				img_frame.setVisibility(View.VISIBLE);
				// Passes the ImageView's current size, which is 0 by 0 before the view has been
				// laid out.
				zhiyueScopedImageFetcher.loadImage(likedArticle.getImageId(),
						articleTitleImage.getWidth(),
						articleTitleImage.getHeight(), articleTitleImage);
			} else {
				img_frame.setVisibility(View.GONE);
			}
		}
	}

	class CommentViewHolder {
		View view;

		ImageView user_avatar;

		TextView user_name;

		TextView comment_time;

		TextView comment_text;

		TextView msg_is_from;

		CommentAudioView commentAudioView;

		View audioView;

		public CommentViewHolder(View v) {
			this.view = v;
			msg_is_from = (TextView) v.findViewById(R.id.msg_is_from);
			user_avatar = (ImageView) v.findViewById(R.id.user_avatar);
			user_name = (TextView) v.findViewById(R.id.user_name);
			comment_time = (TextView) v.findViewById(R.id.comment_time);
			comment_text = (TextView) v.findViewById(R.id.comment_text);
			audioView = v.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(v);
		}

		public void setData(CommentMessage commentMessage) {
			// Visibility is reset on every bind because recycled views can arrive in any earlier
			// state.
			msg_is_from.setVisibility(View.VISIBLE);
			user_avatar.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			msg_is_from.setVisibility(View.VISIBLE);

			msg_is_from.setText(String.format(context.getResources().getString(
					R.string.vip_message_from), commentMessage.getTitle()));
			zhiyueScopedImageFetcher.loadCroppedAvatar(
					commentMessage.getAvatar(), 0, 0, user_avatar);
			// A full-width colon is appended after the name.
			user_name.setText(commentMessage.getDisplayName() + "：");
			comment_time.setText(DateUtils.friendDate(commentMessage
					.getCreateTime()));
			// Only type 0 is shown as text; any other value is drawn as an audio comment.
			if (commentMessage.getCommentType() == 0) {// 文本类型
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(commentMessage.getText());
			} else {// 音频类型
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(commentMessage.getText());
				commentAudioView.setAudioLength(AudioRecorder
						.formatSecond(commentMessage.getSeconds()));
				// Playback is registered under the comment id as a string in the shared
				// audioPlayMap.
				commentAudioView.getView().registePlayEvent(context,
						audioPlayMap, null,
						commentMessage.getCommentId() + "", false);
			}
		}
	}

	class MessageViewHolder {
		View view;

		ImageView user_avatar;

		TextView comment_time;

		TextView comment_text;

		TextView link;

		View links;

		public MessageViewHolder(View v) {
			this.view = v;
			user_avatar = (ImageView) v.findViewById(R.id.user_avatar);
			comment_time = (TextView) v.findViewById(R.id.comment_time);
			comment_text = (TextView) v.findViewById(R.id.text);
			link = (TextView) v.findViewById(R.id.link);
			links = v.findViewById(R.id.links);
		}

		public void setData(final Message2Me message2Me) {
			comment_time.setText(DateUtils.friendDate(message2Me
					.getCreateTime()));

			final String title = message2Me.getJumpingArticleTitle();
			comment_text.setText(message2Me.getText());

			// 文章标题不为空时显示标题并绑定跳转事件
			if (StringUtils.isNotBlank(title)) {
				// The link area appears only for a non-blank title, with the whole title
				// underlined.
				links.setVisibility(View.VISIBLE);
				SpannableString content = new SpannableString(title);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				link.setText(content);
				link.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						articleJumper.gotoArticleAction(message2Me
								.getJumpingArticleId());
					}
				});
			} else {
				// A blank title hides the link area, so any listener left from an earlier row
				// cannot be reached.
				links.setVisibility(View.GONE);
			}
		}
	}

	private class MyCommentViewHolder {
		TextView comment_text;

		TextView item_clip_name;

		TextView articleTime;

		CommentAudioView commentAudioView;

		View audioView;

		CommentImageView commentImageView;

		public MyCommentViewHolder(View v) {
			comment_text = (TextView) v.findViewById(R.id.comment_text);
			audioView = v.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(v);
			item_clip_name = (TextView) v.findViewById(R.id.item_clip_name);
			articleTime = (TextView) v.findViewById(R.id.item_date);
			commentImageView = new CommentImageView(v, context,
					zhiyueScopedImageFetcher, application);
		}

		public void setData(final MyCommentBvo myCommentBvo) {
			comment_text.setText(myCommentBvo.getText());
			articleTime.setText(DateUtils.dateFormat(myCommentBvo
					.getCreateTime() * 1000L));
			item_clip_name.setText(myCommentBvo.getArticleTitle());
			// Only type 0 is text; any other value is treated as audio, the same as in
			// CommentViewHolder.
			if (myCommentBvo.getType() == 0) {// 文本类型
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(myCommentBvo.getText());
			} else {// 音频类型
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(myCommentBvo.getText());
				commentAudioView.setAudioLength(AudioRecorder
						.formatSecond(myCommentBvo.getSeconds()));
				commentAudioView.getView().registePlayEvent(context,
						audioPlayMap, null, myCommentBvo.getId(), false);
			}
			// Clears any images left from a recycled row before new ones are set.
			commentImageView.resetView();
			if (StringUtils.isNotBlank(myCommentBvo.getImages())) {
				// Image ids are separated by semicolons, so "a;b" gives two images, which are
				// passed on with the value 20.
				String images[] = StringUtils.split(myCommentBvo.getImages(),
						";");
				commentImageView.setImages(images, 20);
				// When images exist and the text is blank, the empty text view is hidden so only
				// the images show.
				if (StringUtils.isBlank(myCommentBvo.getText())) {
					comment_text.setVisibility(View.GONE);
				}
			}

		}
	}
}
