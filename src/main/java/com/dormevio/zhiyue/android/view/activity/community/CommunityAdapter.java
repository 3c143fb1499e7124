/*
 * Adapts a ContribList of community posts to a ListView, one CommunityItemView per row. All rows
 * share the item context and a single PostCommentItemViewFactory. Callers set click and check
 * callbacks once, and getView hands them to every row it builds. Deleting a post and blocking a
 * user go through the inner DeleteCallback and BlockUserCallback, from a row's more menu or from
 * outside via onDeleted and onUserBlocked, and each change is followed by notifyDataSetChanged.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

import java.util.List;

/**
 * 讨论区帖子列表
 */
public class CommunityAdapter extends BaseAdapter {

	/**
	 * May be null; the row count is then 0, and updates and deletions leave it alone.
	 */
	ContribList contribList;
	final CommunityItemView.Context context;
	/**
	 * Built once and shared by every row.
	 */
	final PostCommentItemViewFactory postCommentItemViewFactory;
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	View.OnClickListener contentOnClickListener;
	View.OnClickListener imageOnClickListener;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareOnShareCallback;

	public CommunityAdapter(ContribList contribList, CommunityItemView.Context context) {
		this.contribList = contribList;
		this.context = context;
		postCommentItemViewFactory = new PostCommentItemViewFactory(context.getContext(), context.getZhiyueModel(),
				context.getPlayers());
	}

	/**
	 * Replaces the list whole and redraws; null empties the view.
	 */
	public void resetContribList(ContribList contribList) {
		this.contribList = contribList;
		notifyDataSetChanged();
	}

	/**
	 * Updates only the first post whose id matches, setting its comments and comment count; an
	 * unknown id changes nothing and skips the redraw.
	 */
	public void updateComment(String articleId, List<ArticleComment> comments, int commentCount) {
		if (contribList == null)
			return;
		for (ContribItem item : contribList) {
			if (item.getId().equals(articleId)) {
				item.setComments(comments);
				item.getStat().setCommentCount(commentCount);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// Zero rows for a null list, so getView is not asked to read one.
		return contribList == null ? 0 : contribList.size();
	}

	@Override
	public Object getItem(int position) {
		return contribList == null ? null : contribList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}

	public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener) {
		this.likeOnNotBindedlistener = likeOnNotBindedlistener;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback) {
		this.commentOnVenderCheckCallback = commentOnVenderCheckCallback;
	}

	public void setWeiboNotBindOnShareOnShareCallback(
			ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareOnShareCallback) {
		this.weiboNotBindOnShareOnShareCallback = weiboNotBindOnShareOnShareCallback;
	}

	public void setContentOnClickListener(View.OnClickListener contentOnClickListener) {
		this.contentOnClickListener = contentOnClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityItemView itemView;
		// A new row inflates community_clip_item; a recycled row's tag holds the CommunityItemView
		// built for it.
		if (convertView == null) {
			itemView = new CommunityItemView(context, R.layout.community_clip_item, parent, postCommentItemViewFactory);
		} else {
			itemView = (CommunityItemView) convertView.getTag();
			// Images of the post the row showed before are recycled first, then a new
			// CommunityItemView is built on the old one's views.
			ImageWorker.recycleImageViewChilds(itemView.getChilds().getImageViewGroup());
			itemView = new CommunityItemView(itemView);
		}
		itemView.setData(contribList.get(position), null, contentOnClickListener, imageOnClickListener);
		itemView.setLikeOnNotBindedCallback(likeOnNotBindedlistener);
		// Fresh callback objects per row; both act on this adapter's list.
		itemView.setMoreListener(new DeleteCallback(), new BlockUserCallback());
		itemView.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallback);
		itemView.setWeiboNotBindOnShareCallback(weiboNotBindOnShareOnShareCallback);
		View view = itemView.getRootView();
		ImageWorker.hasRecycledImageViewChilds(view);
		return view;
	}

	public void onDeleted(CommunityItem item) {
		// Deletions made elsewhere take the same path as the row menu.
		new DeleteCallback().onDeleteSuccess(item);
	}

	public void onUserBlocked(String userId) {
		new BlockUserCallback().onBlockUser(userId);
	}

	class DeleteCallback implements CommunityItemView.DeleteCallback {
		@Override
		public void onDeleteSuccess(CommunityItem item) {
			// delete reports whether the post was found; the view redraws only then.
			if (contribList != null && contribList.delete(item.getId()))
				notifyDataSetChanged();
		}
	}

	class BlockUserCallback implements MoreDialog.BlockUserCallback {
		@Override
		public void onBlockUser(String userId) {
			// The user's posts are removed from the model's contrib managers as well as from this
			// adapter's list.
			context.getZhiyueModel().getContribManagers().removeContribByUser(userId);
			if (contribList != null)
				contribList.removeContribByUser(userId);
			// Redraw even when this adapter has no list.
			notifyDataSetChanged();
		}
	}
}
