/*
 * Feeds a ListView from a ContribMessageList that mixes single comment messages and merged likes.
 * The class of each position's item picks one of two row layouts. A row is inflated once, keeps
 * its holder in the view tag and is refilled when reused. The list is swapped as a whole through
 * resetContribList, and every row gets the same click listener.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 讨论区消息列表：别人对我帖子的评论和喜欢
 */
public class ContribMessageAdapter extends BaseAdapter {

	/**
	 * View type ids must lie between 0 and getViewTypeCount() minus one, which is why the two
	 * types are 0 and 1.
	 */
	static final int VIEW_COMMENT = 0;
	static final int VIEW_LIKE = 1;

	final Activity context;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Starts empty, so getCount is 0 before the first reset.
	 */
	ContribMessageList messages = new ContribMessageList();
	View.OnClickListener itemClickListener;

	public ContribMessageAdapter(Activity context, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher) {
		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Keeps the given list itself, not a copy; notifyDataSetChanged makes the ListView query
	 * counts and rows again.
	 */
	public void resetContribList(ContribMessageList messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the branch in getView, or a recycled row of one layout would be cast to
		// the other holder type.
		return messages.get(position) instanceof ContribLikeMessage ? VIEW_LIKE : VIEW_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = messages.get(position);
		if (item instanceof ContribLikeMessage) {
			// The ListView only passes a non-null convertView of the same view type, so the tag
			// cast below matches the layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contrib_message_like_item, null);
				convertView.setTag(new ContribLikeMessageViewHolder(convertView));
			}
			setLikeView((ContribLikeMessageViewHolder) convertView.getTag(), (ContribLikeMessage) item);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contrib_message_comment_item, null);
				convertView.setTag(new ContribCommentMessageViewHolder(convertView));
			}
			setCommentView((ContribCommentMessageViewHolder) convertView.getTag(), (ContribMessageBvo) item);
		}
		// Set on each bind, reused rows included, so a later setItemClickListener reaches rows
		// already on screen once they are rebound.
		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}

	private void setCommentView(ContribCommentMessageViewHolder holder, ContribMessageBvo message) {
		holder.contribMessageBvo = message;
		// A missing actor gives a blank name and the placeholder avatar.
		UserInfo user = message.getActionUser();
		holder.userName.setText(user == null ? "" : user.getName());
		loadAvatar(user, holder);
		if (message.getComment() != null) {
			// createTime is in seconds and is scaled to milliseconds for friendDate, e.g.
			// 1400000000 becomes 1400000000000.
			holder.time.setText(DateUtils.friendDate(message.getComment().getCreateTime() * 1000L));
			// Voice comments show a fixed label instead of their text; an unknown type code counts
			// as text.
			holder.text.setText(CommentBvoType.VOICE == CommentBvoType.getByCode(message.getComment().getType()) ? context
					.getString(R.string.contrib_message_voice) : message.getComment().getText());
		} else {
			// With no comment object the time is cleared and a deleted notice is shown, so a
			// reused row does not keep the old time.
			holder.time.setText("");
			holder.text.setText(R.string.contrib_message_comment_deleted);
		}
		holder.post.setText(postSummary(message.getPost()));
	}

	private void setLikeView(ContribLikeMessageViewHolder holder, ContribLikeMessage message) {
		holder.msgLike = message;
		// Names are joined with "、", e.g. users A, B and C give "A、B、C", which then goes into the
		// like format string.
		StringBuilder names = new StringBuilder();
		for (UserInfo user : message.getUsers()) {
			if (names.length() > 0)
				names.append("、");
			names.append(user.getName());
		}
		holder.userNames.setText(context.getString(R.string.contrib_message_like, names));
		// Only the first liker's avatar is shown; no users or a blank avatar URL gives the dark
		// placeholder, which also replaces a recycled image.
		if (!message.getUsers().isEmpty() && StringUtils.isNotBlank(message.getUsers().get(0).getAvatar()))
			imageFetcher.loadCroppedAvatar(message.getUsers().get(0).getAvatar(), 0, 0, holder.avatar);
		else
			holder.avatar.setImageResource(R.drawable.texture_dark);
		holder.post.setText(postSummary(message.getPost()));
	}

	private void loadAvatar(UserInfo user, ContribCommentMessageViewHolder holder) {
		if (user != null && StringUtils.isNotBlank(user.getAvatar()))
			imageFetcher.loadCroppedAvatar(user.getAvatar(), 0, 0, holder.avatar);
		else
			holder.avatar.setImageResource(R.drawable.texture_dark);
	}

	/**
	 * A null post gives an empty string; a post with blank text is described as an image post, and
	 * either text is wrapped in the post format string.
	 */
	private String postSummary(ContribBvo post) {
		if (post == null)
			return "";
		String text = StringUtils.isNotBlank(post.getText()) ? post.getText() : context
				.getString(R.string.contrib_message_image_post);
		return context.getString(R.string.contrib_message_post, text);
	}
}
