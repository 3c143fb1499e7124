/*
 * Feeds a list with community posts taken from a CardLink, with an optional headline pager row
 * ahead of them at position 0. setAtomList turns the link's atoms into CommunityCardMetaAtom
 * items, both at construction and in resetContribList. Whenever a headline exists, each position
 * lookup shifts down by one. Item rows rebind a recycled CommunityItemView with the listeners
 * stored through the setters, and attach delete and block-user callbacks that remove entries from
 * both atomList and the CardLink before refreshing the list.
 */
package com.dormevio.zhiyue.android.view.activity.community.clip;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityCardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommunityClipAdapter extends BaseAdapter {

	static final String TAG = "CommunityClipAdapter";
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADLINE = 1;
	List<CommunityCardMetaAtom> atomList;
	CardLink cardLink;
	final CommunityItemView.Context context;
	final PostCommentItemViewFactory postCommentItemViewFactory;
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	View.OnClickListener contentOnClickListener;
	View.OnClickListener imageOnClickListener;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareOnShareCallback;
	/**
	 * True once an atom list has been built; setAtomList returns early on a null CardLink, which
	 * leaves any earlier atomList in place.
	 */
	boolean valid;
	DisplayMetrics displayMetrics;
	private CardLinkWrapper cardData;
	final MainListHeadLine.Listerner headlineListerner;
	private MainListHeadLine headLineController;
	MainMeta mainMeta;

	public CommunityClipAdapter(final CardLink cardLink, MainMeta mainMeta, CommunityItemView.Context context,
								final DisplayMetrics displayMetrics, final MainListHeadLine.Listerner headlineListerner) {
		this.context = context;
		postCommentItemViewFactory = new PostCommentItemViewFactory(context.getContext(), context.getZhiyueModel(),
				context.getPlayers());
		this.cardLink = cardLink;
		// Assigned before setAtomList runs, because hasHeadLine and getHeadLineController both
		// read cardData.
		cardData = new CardLinkWrapper(cardLink);
		this.displayMetrics = displayMetrics;
		this.headlineListerner = headlineListerner;
		setAtomList(cardLink);
		likeOnNotBindedlistener = null;
		commentOnVenderCheckCallback = null;
		contentOnClickListener = null;
		imageOnClickListener = null;
		weiboNotBindOnShareOnShareCallback = null;
		valid = atomList != null;
		this.mainMeta=mainMeta;
	}

	public boolean hasHeadLine() {
		return cardData.hasHeadLine();
	}

	/**
	 * The controller is created on first use and then kept, so pauseHeadLine and resumeHeadLine do
	 * nothing until a headline row has been requested. The pager height is 0.5625 of the screen
	 * width, so a 1080-pixel width gives 607.5, which the int cast truncates to 607.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(context.getContext(), displayMetrics.widthPixels, 4000,
					context.getImageFetcher(), headlineListerner);
			headLineController.setPagerHeight((int) (displayMetrics.widthPixels * 0.5625f));
			CardLink cardLink = cardData.getCardLink();
			cardLink.splitHeadline(false);
			headLineController.setData(cardLink.getHeadLines());
		}
		return headLineController;
	}

	public void pauseHeadLine() {
		if (headLineController != null) {
			headLineController.onPause();
		}
	}

	public void resumeHeadLine() {
		if (headLineController != null) {
			headLineController.onResume();
		}
	}

	/**
	 * Rebuilds the items from the new link and refreshes the list; a null link keeps the previous
	 * items and the previous valid flag.
	 */
	public void resetContribList(CardLink cardLink) {
		this.cardLink = cardLink;
		setAtomList(cardLink);
		valid = atomList != null;
		super.notifyDataSetChanged();
	}

	public CardLink getCardData() {
		return cardLink;
	}

	/**
	 * The headline data is pushed once while cardData still wraps the earlier link, and again
	 * after cardData is replaced with a wrapper for this link. Null atoms are skipped, so atomList
	 * can end up shorter than getListAtomCount.
	 */
	private void setAtomList(CardLink cardLink) {
		if (cardLink == null) {
			return;
		}
		if (cardLink != null) {
			cardLink.splitHeadline(false);
		}
		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink == null ? null : cardLink.getHeadLines());
		}
		CardLinkWrapper cardData = new CardLinkWrapper(cardLink);	
		this.cardData = cardData;
		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink != null ? cardLink.getHeadLines() : null);
		}
		int count = cardData.getListAtomCount();
		atomList = new ArrayList<CommunityCardMetaAtom>(count);
		for (int i = 0; i < count; i++) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom == null) {
				continue;
			}
			CommunityCardMetaAtom item = CommunityCardMetaAtom.build(atom);
			atomList.add(item);
		}
	}

	/**
	 * Only the first item whose id equals itemId is updated, and the list is refreshed only in
	 * that case; an unknown id changes nothing.
	 */
	public void updateComment(String itemId, List<ArticleComment> comments, int commentCount) {
		if (atomList == null || atomList.size() <= 0) {
			return;
		}
		for (CommunityCardMetaAtom item : atomList) {
			if (item.getId().equals(itemId)) {
				item.setComments(comments);
				item.getStat().setCommentCount(commentCount);
				super.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the headline row, and only while the current card has a headline.
		return position == 0 && hasHeadLine() ? TYPE_HEADLINE : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// The headline adds one row to the posts, so five atoms plus a headline give a count of 6.
		int count = valid ? atomList.size() : 0;
		if (hasHeadLine()) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 of a headline list has no data object and returns null; otherwise positions
		// move down by one, so position 3 reads atomList index 2.
		if (hasHeadLine()) {
			if (position == 0) {
				return null;
			} else {
				position--;
			}
		}
		return valid ? atomList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so the same post gets a different id after a row above it
		// is removed.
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
		int type = getItemViewType(position);
		View view;
		if (type == TYPE_HEADLINE) {
			// The headline row always returns the controller's single view and ignores
			// convertView.
			view = getHeadLineController().getView();
			ImageWorker.hasRecycledImageViewChilds(view);
		} else {
			if (hasHeadLine()) {
				position--;
			}
			CommunityItemView itemView = getView(convertView, parent);
			CommunityItem item = atomList.get(position);
			itemView.setData(item,mainMeta, contentOnClickListener, imageOnClickListener);
			itemView.setLikeOnNotBindedCallback(likeOnNotBindedlistener);
			// Fresh callback instances are created on each bind; they act on this adapter's shared
			// atomList and cardLink.
			itemView.setMoreListener(new DeleteCallback(), new BlockUserCallback());
			itemView.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallback);
			itemView.setWeiboNotBindOnShareCallback(weiboNotBindOnShareOnShareCallback);
			view = itemView.getRootView();
			ImageWorker.hasRecycledImageViewChilds(view);
		}
		return view;
	}

	/**
	 * Lets the host run the same removal that a delete from inside a row performs.
	 */
	public void onDeleted(CommunityItem item) {
		new DeleteCallback().onDeleteSuccess(item);
	}

	/**
	 * Lets the host run the same removal that a block from a row's more dialog performs.
	 */
	public void onUserBlocked(String userId) {
		new BlockUserCallback().onBlockUser(userId);
	}

	/**
	 * A recycled convertView is expected to carry its CommunityItemView as the tag. Its image
	 * views are recycled first, and then a new CommunityItemView is built from the old one.
	 */
	private CommunityItemView getView(View convertView, ViewGroup parent) {
		CommunityItemView itemView;
		if (convertView == null) {
			itemView = new CommunityItemView(context, R.layout.community_clip_item, parent, postCommentItemViewFactory);
		} else {
			itemView = (CommunityItemView) convertView.getTag();
			ImageWorker.recycleImageViewChilds(itemView.getChilds().getImageViewGroup());
			itemView = new CommunityItemView(itemView);
		}
		return itemView;
	}

	/**
	 * Removes the first post whose id matches, and drops its atom from cardLink so the card stays
	 * in step with the list. The break directly after remove ends the for-each loop before its
	 * iterator can advance over the changed list.
	 */
	class DeleteCallback implements CommunityItemView.DeleteCallback {
		@Override
		public void onDeleteSuccess(CommunityItem item) {
			for (CommunityCardMetaAtom it : atomList) {
				if (it.getId().equals(item.getId())) {
					atomList.remove(it);
					cardLink.removeAtom(it.getAtomId());
					CommunityClipAdapter.this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Clears the user's posts from the model's contrib managers first, then removes every matching
	 * atom from the list and from cardLink. Iterator.remove is used because several posts may
	 * share one creator. The list is refreshed once after the loop, even when nothing matched.
	 */
	class BlockUserCallback implements MoreDialog.BlockUserCallback {
		@Override
		public void onBlockUser(String userId) {
			context.getZhiyueModel().getContribManagers().removeContribByUser(userId);
			Iterator<CommunityCardMetaAtom> it = atomList.iterator();
			while (it.hasNext()) {
				CommunityCardMetaAtom atom = it.next();
				if (StringUtils.equals(atom.getCreater(), userId)) {
					it.remove();
					cardLink.removeAtom(atom.getAtomId());
				}
			}
			CommunityClipAdapter.this.notifyDataSetChanged();
		}
	}

}
