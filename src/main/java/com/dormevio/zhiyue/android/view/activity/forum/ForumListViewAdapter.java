/*
 * Feeds a list view of forum posts from one card link: an optional 16:9 headline pager first,
 * then, when the list starts with pinned articles, a grey spacer, the pinned rows, a second grey
 * spacer, and the rest as normal rows. setData and notifyDataSetChanged count the leading pinned
 * atoms into pinItemCount, which getCount, getItemViewType and getCardMetaAtomByPosition use to
 * map list positions to atoms. getView reuses or inflates a row per type and binds it through the
 * holder kept in the view's tag. The headline controller is built lazily, and
 * pauseHeadLine/resumeHeadLine do nothing until it exists.
 */
package com.dormevio.zhiyue.android.view.activity.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumListViewAdapter extends BaseAdapter {

	static final String TAG = "ForumListViewAdapter";

	private static final int TYPE_ITEM = 0;

	private static final int TYPE_GREY_SPACE = 1; // 灰色留白

	private static final int TYPE_PIN = 2; // 置顶

	private static final int TYPE_HEADLINE = 3;

	final MainFrameContext context;

	private CardLinkWrapper cardData;

	/**
	 * Number of consecutive pinned atoms at the start of the list; zero means no pin rows and no
	 * spacer rows.
	 */
	private int pinItemCount = 0;
	// 头图控件
	private MainListHeadLine headLineController;
	
	final MainListHeadLine.Listerner headlineListerner;

	public boolean hasHeadLine() {
		return cardData.hasHeadLine();
	}

	/**
	 * Builds the headline controller on first call from the current card link and returns the same
	 * instance afterwards.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(
					context.getContext(), context.getDisplayMetrics().widthPixels,4000,context.getImageFetcher(),headlineListerner);
			// Keeps the pager at 16:9 of screen width, e.g. 1080 px wide gives (int) 607.5 = 607
			// px high.
			int h = (int) (context.getDisplayMetrics().widthPixels * 0.5625f); // 0.5625
			// 16:9
			headLineController.setPagerHeight(h);
			CardLink cardLink = cardData.getCardLink();
			cardLink.splitHeadline(true);
			headLineController.setData(cardLink.getHeadLines());
		}
		return headLineController;
	}

	public void pauseHeadLine() {
		if (headLineController != null)
			headLineController.onPause();
	}

	public void resumeHeadLine() {
		if (headLineController != null)
			headLineController.onResume();
	}

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	IMainFrameEvent frameEvent;

	public ForumListViewAdapter(MainFrameContext context,
			IMainFrameEvent frameEvent,MainListHeadLine.Listerner listerner) {
		this.context = context;
		// The wrapper starts with no card link until setData supplies one.
		cardData = new CardLinkWrapper(null);
		this.frameEvent = frameEvent;
		this.headlineListerner=listerner;
		imageOnClickListener = null;
		// Thumbnail edge of 50 dp in pixels, e.g. density 2.0 gives 100 px.
		imageSize = (int) (50 * context.getDisplayMetrics().density);
	}

	@Override
	public int getItemViewType(int position) {
		// With a headline and pinItemCount 2, positions map to 0 headline, 1 grey, 2-3 pin, 4
		// grey, 5 and up item; with no pins everything after the headline is an item.
		int viewType = TYPE_ITEM;
		if (position == 0 && hasHeadLine()) {
			viewType = TYPE_HEADLINE;
		} else if (this.pinItemCount != 0) {
			// Removes the headline offset so the pin and spacer checks count from the first row
			// below it.
			if (hasHeadLine())
				position--;
			if (position > 0 && position <= this.pinItemCount) {
				viewType = TYPE_PIN;
			} else if (position <= (this.pinItemCount + 1)) {
				viewType = TYPE_GREY_SPACE;
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// One type for each of the four TYPE constants.
		return 4;
	}

	@Override
	public int getCount() {
		int count = 0;
		// The two extra rows are the grey spacers around the pinned block.
		if (this.pinItemCount > 0)
			count = cardData.getListAtomCount() + 2;
		else
			count = cardData.getListAtomCount();
		if (hasHeadLine())
			count++;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an atom; getCardMetaAtomByPosition gives the atom.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 为头图赋值
	 */
	@Override
	public void notifyDataSetChanged() {
		// Refreshes the headline only if the controller already exists; otherwise it is built
		// later from the current data.
		if (headLineController != null) {
			CardLink cardLink = cardData.getCardLink();
			if (cardLink != null)
				cardLink.splitHeadline(true);
			getHeadLineController().setData(
					cardLink != null ? cardLink.getHeadLines() : null);
			getHeadLineController().notifyDataSetChanged();
		}
		this.pinItemCount = 0;

		int count = cardData.getListAtomCount();
		// Stops at the first non-pinned atom or atom without an article, so pinned atoms after a
		// normal one are not counted.
		for (int i = 0; i < count; i++) {
			CardMetaAtom cardMetaAtom = cardData.getListAtom(i);
			if (cardMetaAtom == null || cardMetaAtom.getArticle() == null)
				break;
			if (cardMetaAtom.isPin())
				this.pinItemCount++;
			else
				break;
		}

		// Runs after the recount so the list view reads counts and types from the new
		// pinItemCount.
		super.notifyDataSetChanged();
	}

	public void clear() {
		setData(null);
		notifyDataSetChanged();
	}

	/**
	 * Stores the card link and recounts pins but does not notify the list view; callers such as
	 * clear call notifyDataSetChanged afterwards.
	 */
	public ForumListViewAdapter setData(CardLink cardLink) {

		if (cardLink != null)
			cardLink.splitHeadline(true);

		// hasHeadLine still reads the previous card link here; the check after setCardLink reads
		// the new one.
		if (hasHeadLine())
			getHeadLineController().setData(
					cardLink == null ? null : cardLink.getHeadLines());
		cardData.setCardLink(cardLink);
		if (hasHeadLine())
			getHeadLineController().setData(
					cardLink != null ? cardLink.getHeadLines() : null);
		// Same leading-pin count as notifyDataSetChanged.
		this.pinItemCount = 0;

		int count = cardData.getListAtomCount();
		for (int i = 0; i < count; i++) {
			CardMetaAtom cardMetaAtom = cardData.getListAtom(i);
			if (cardMetaAtom == null || cardMetaAtom.getArticle() == null)
				break;
			if (cardMetaAtom.isPin())
				this.pinItemCount++;
			else
				break;
		}

		return this;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		int itemType = getItemViewType(position);
		if (itemType == TYPE_HEADLINE) {
			// A reused normal row is dropped for the headline, so its image views are recycled
			// first.
			if (convertView != null)
				if ((convertView.getTag() != null)
						&& (convertView.getTag() instanceof NormalViewHolder))
					ImageWorker.recycleImageViewChilds(convertView);
			// Every headline position gets the controller's one view, never convertView.
			view = getHeadLineController().getView();
			ImageWorker.hasRecycledImageViewChilds(view);
		} else {
			int position_int = position;
			// Shifts the position so it matches the numbering getCardMetaAtomByPosition expects,
			// which excludes the headline.
			if (hasHeadLine())
				position_int--;

			view = convertView;
			if (view != null)
				ImageWorker.recycleImageViewChilds(view);

			// A reused view whose holder belongs to another row type is replaced by a fresh one.
			if (view == null || view.getTag() == null
					|| !checkViewHolderMatch(view.getTag(), itemType)) {
				view = createView(itemType);
			}

			// Spacer positions give null, which GreySpaceViewHolder ignores.
			CardMetaAtom cardMetaAtom = getCardMetaAtomByPosition(position_int);

			ForumViewHolder holder = (ForumViewHolder) view.getTag();
			holder.setData(cardMetaAtom);

		}
		return view;
	}

	/**
	 * Takes a position without the headline; with pinItemCount 2, positions 1-2 return atoms 0-1,
	 * 0 and 3 return null, and position 5 returns atom 3.
	 */
	public CardMetaAtom getCardMetaAtomByPosition(int position) {
		if (this.pinItemCount == 0)
			return cardData.getCardLink().getAtom(position);
		else if (position == 0 || position == this.pinItemCount + 1) {
			return null;
		} else if (position <= this.pinItemCount) {
			return cardData.getCardLink().getAtom((position - 1));
		} else {
			return cardData.getCardLink().getAtom((position - 2));
		}
	}

	/**
	 * Inflates the layout for the type and stores its holder as the tag that getView and
	 * checkViewHolderMatch read; any other type gets the grey spacer.
	 */
	private View createView(int itemType) {
		ForumViewHolder holder = null;
		View view = null;

		if (itemType == TYPE_ITEM) {
			view = context.getInflater().inflate(R.layout.forum_item_normal,
					null);
			holder = new NormalViewHolder(view);
		} else if (itemType == TYPE_PIN) {
			view = context.getInflater().inflate(R.layout.forum_item_pin, null);
			holder = new PinViewHolder(view);
		} else {
			view = context.getInflater().inflate(
					R.layout.forum_item_grey_space, null);
			holder = new GreySpaceViewHolder(view);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * TYPE_HEADLINE never matches, since getView handles the headline row separately.
	 */
	private boolean checkViewHolderMatch(Object tag, int itemType) {
		boolean isMatch = false;
		if (itemType == TYPE_ITEM && tag instanceof NormalViewHolder) {
			isMatch = true;
		} else if (itemType == TYPE_PIN && tag instanceof PinViewHolder) {
			isMatch = true;
		} else if (itemType == TYPE_GREY_SPACE
				&& tag instanceof GreySpaceViewHolder) {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * Common binding contract for every row type built by createView.
	 */
	private interface ForumViewHolder {
		void setData(CardMetaAtom cardMetaAtom);
	}

	private class GreySpaceViewHolder implements ForumViewHolder {

		public GreySpaceViewHolder(View view) {
		}

		@Override
		public void setData(CardMetaAtom cardMetaAtom) {

		}
	}

	class PinViewHolder implements ForumViewHolder {
		View view;
		TextView text_title;

		public PinViewHolder(View view) {
			this.view = view;

			text_title = (TextView) view.findViewById(R.id.text_title);
		}

		public void setData(CardMetaAtom cardMetaAtom) {
			text_title.setText(cardMetaAtom.getArticleTitle());
		}
	}

	private class NormalViewHolder implements ForumViewHolder {
		View view;

		TextView text_title;

		LinearLayout lay_images;
		FrameLayout frame_image_1;
		ImageView image_1;
		TextView text_images_count;

		FrameLayout lay_user_avatar;
		ImageView image_user_avatar;
		TextView text_user_name;
		TextView text_date;
		TextView text_comments_count;

		public NormalViewHolder(View view) {
			this.view = view;

			text_title = (TextView) view.findViewById(R.id.text_title);
			lay_images = (LinearLayout) view.findViewById(R.id.lay_images);

			image_1 = (ImageView) view.findViewById(R.id.image_1);
			frame_image_1 = (FrameLayout) view.findViewById(R.id.frame_image_1);
			image_1.setDrawingCacheEnabled(false);
			text_images_count = (TextView) view
					.findViewById(R.id.text_images_count);

			lay_user_avatar = (FrameLayout) view
					.findViewById(R.id.lay_user_avatar);
			image_user_avatar = (ImageView) view
					.findViewById(R.id.image_user_avatar);
			text_user_name = (TextView) view.findViewById(R.id.text_user_name);
			text_date = (TextView) view.findViewById(R.id.text_date);
			text_comments_count = (TextView) view
					.findViewById(R.id.text_comments_count);
		}

		/**
		 * Expects an atom with an article, as getCardMetaAtomByPosition returns for pin and item
		 * positions.
		 */
		public void setData(CardMetaAtom cardMetaAtom) {
			resetView();
			text_title.setText(cardMetaAtom.getArticleTitle());

			Article article = cardMetaAtom.getArticle();

			// Image area stays hidden unless the article's image id is found in its content's
			// image map.
			lay_images.setVisibility(View.GONE);

			if (StringUtils.isNotBlank(article.getImageId())) {
				if (article.getContent() != null) {
					HashMap<String, ImageInfo> images = article.getContent()
							.getImages();
					ImageInfo imageInfo = images.get(article.getImageId());
					if (imageInfo != null) {
						lay_images.setVisibility(View.VISIBLE);
						List<String> imageUrls = new ArrayList<String>(0);
						setImage(image_1, frame_image_1, imageInfo, imageUrls,
								0, article);
						// Counts all image infos of the content, not only the one shown.
						int imageCount = 0;
						if (article.getContent().getImageInfos() == null) {
							imageCount = 0;
						} else {
							imageCount = article.getContent().getImageInfos()
									.size();
						}
						text_images_count
						.setText(String.format(context.getApplication()
								.getString(R.string.forum_images_count), imageCount));
						// INVISIBLE keeps the label's space, so row layout does not shift when
						// only one image exists.
						if (imageCount > 1) {
							text_images_count.setVisibility(View.VISIBLE);
						} else {
							text_images_count.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			// Without a creator the row shows the admin name string and the app icon as avatar.
			if (article.getCreator() != null) {
				lay_user_avatar.setVisibility(View.VISIBLE);
				text_user_name.setVisibility(View.VISIBLE);
				image_user_avatar.setVisibility(View.VISIBLE);
				text_user_name.setText(article.getCreator().getName());
				context.getImageFetcher().loadCroppedAvatar(
						article.getCreator().getAvatar(), 0, 0,
						image_user_avatar);
			} else {
				// 系统用户
				text_user_name.setVisibility(View.VISIBLE);
				image_user_avatar.setVisibility(View.VISIBLE);
				lay_user_avatar.setVisibility(View.VISIBLE);
				text_user_name.setText(R.string.admin_name);
				context.getImageFetcher().loadCroppedAppIcon(
						context.context, image_user_avatar);
			}

			// The comment count is read from the article's stat.
			text_date.setText(DateUtils.friendDate(article.getUpdateTime()));
			text_comments_count.setText(Integer.toString(article.getStat()
					.getCommentCount()));
		}

		/**
		 * Clears both images before binding so a reused row does not show the previous post's
		 * pictures while new ones load.
		 */
		private void resetView() {
			ImageWorker.recycleImageViewChilds(image_user_avatar);
			image_user_avatar.setImageResource(R.drawable.default_avatar);
			ImageWorker.recycleImageViewChilds(image_1);
			image_1.setImageResource(0);
		}

		private void setImage(ImageView img, FrameLayout frame, ImageInfo item,
				List<String> imageUrls, int index, Article atom) {
			img.destroyDrawingCache();
			// Forces the thumbnail to a square of imageSize before measuring.
			img.getLayoutParams().width = imageSize;
			img.getLayoutParams().height = imageSize;
			// A missing image info or blank image id hides the frame but keeps its space.
			if (item == null || StringUtils.isBlank(item.getImageId())) {
				frame.setVisibility(View.INVISIBLE);
			} else {
				frame.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = img.getLayoutParams();
				ViewGroup.LayoutParams imgFrameLp = frame.getLayoutParams();
				// Computes the drawn size from the frame and image layout params and the source
				// width and height, bounded by imageSize, and loads the image at that size.
				ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
						imgFrameLp, 0, 0, lp, item.getWidth(),
						item.getHeight(), imageSize, imageSize);
				context.getImageFetcher().loadImage(item.getImageId(),
						drawInfo.imageWidth, drawInfo.imageHeight, img);
			}

		}
	}

	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}

	View.OnClickListener imageOnClickListener;

	int imageSize;

}
