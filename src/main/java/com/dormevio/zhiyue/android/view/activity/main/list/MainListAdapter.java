/*
 * Adapts a card feed of articles into list rows, with an optional headline pager as row 0. setData
 * stores the card in a CardLinkWrapper, and getCount and getItemViewType read it through that
 * wrapper. getView either returns the lazily built headline controller's view, or inflates or
 * recycles an article row through a ViewHolder tag. It then fills that row as a three-image strip,
 * a single title image or text only. setListPicStyle must be called before the first article row
 * is built, because the row layout and the title image slot size both switch on that style.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.List;

public class MainListAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay below getViewTypeCount, which is
	 * 2, as the framework requires.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADLINE = 1;

	final MainFrameContext context;
	/**
	 * Precomputed pixel sizes for title widths and image frames, derived once from the display
	 * metrics given at construction.
	 */
	final MainListDrawInfo drawInfo;

	/**
	 * Starts wrapping a null card, so every read below goes through the wrapper rather than a raw
	 * CardLink field.
	 */
	private CardLinkWrapper cardData;

	// 是否需要延展列表(即3图并排列表)
	private boolean needExtendImgList;

	// 是否需要头条
	private boolean needHeadline;

	/**
	 * Created only on first use by getHeadLineController; while it is null, notifyDataSetChanged,
	 * pauseHeadLine and resumeHeadLine skip headline work.
	 */
	private MainListHeadLine headLineController;
	final MainListHeadLine.Listerner headlineListerner;

	// 列表图片风格：左图，右图
	private MainListPicStyle listPicStyle;

	// 是否支持视频
	private boolean supportVideo;

	/**
	 * Receives article-open requests when a title image without playable video is tapped.
	 */
	IMainFrameEvent frameEvent;

	public MainListAdapter(MainFrameContext context,
			MainListHeadLine.Listerner headlineListerner,
			IMainFrameEvent frameEvent) {
		super();
		this.context = context;
		this.drawInfo = new MainListDrawInfo(context.getContext(),
				context.getDisplayMetrics());
		this.cardData = new CardLinkWrapper(null);
		this.headlineListerner = headlineListerner;

		this.frameEvent = frameEvent;
	}

	public void setNeedExtendImgList(boolean needExtendImgList) {
		this.needExtendImgList = needExtendImgList;
	}

	public void setNeedHeadline(boolean needHeadline) {
		this.needHeadline = needHeadline;
	}

	public void setSupportVideo(boolean supportVideo) {
		this.supportVideo = supportVideo;
	}

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	/**
	 * Log tag for the image loading and missing-image messages below.
	 */
	static final String TAG = "MainListAdapter";

	public MainListAdapter setListPicStyle(MainListPicStyle listPicStyle) {
		this.listPicStyle = listPicStyle;
		return this;
	}

	/**
	 * Only position 0 can be the headline, and only when headlines are wanted and the current card
	 * has them; every other position is an article row.
	 */
	public int getItemViewType(int position) {
		if (position == 0 && hasHeadLine()) {
			return TYPE_HEADLINE;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// The count source depends on needHeadline alone, while getView offsets positions by
		// hasHeadLine, which also requires the card to hold headlines.
		return needHeadline ? cardData.getListCount() : cardData
				.getListAtomCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the article, so callers must look up data through
		// getCardData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Headline data is pushed only to a controller that already exists; the card is split
		// again first so the controller gets a fresh headline list.
		if (headLineController != null) {
			CardLink cardLink = cardData.getCardLink();
			if (cardLink != null) {
				cardLink.splitHeadline(false);
			}
			getHeadLineController().setData(
					cardLink != null ? cardLink.getHeadLines() : null);
			getHeadLineController().notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}

	public void clear() {
		// Clearing goes through setData with null, so headline data is also reset before the list
		// is redrawn.
		setData(null);
		notifyDataSetChanged();
	}

	public MainListAdapter setData(CardLink cardLink) {
		if (cardLink != null) {
			cardLink.splitHeadline(false);
		}

		// This check runs before the new card is stored, so it reflects the card still in the
		// wrapper.
		if (hasHeadLine()) {
			getHeadLineController().setData(
					cardLink == null ? null : cardLink.getHeadLines());
		}
		cardData.setCardLink(cardLink);

		// After the new card is stored, the headline controller is fed again so that it matches
		// the new card.
		if (hasHeadLine()) {
			getHeadLineController().setData(
					cardLink != null ? cardLink.getHeadLines() : null);
		}
		return this;
	}

	public boolean hasHeadLine() {
		return needHeadline && cardData.hasHeadLine();
	}

	/**
	 * Builds the controller on first call and loads headlines from the card currently held by the
	 * wrapper, so the wrapper must hold a non-null card at that moment.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(context.getContext(),
					context.getDisplayMetrics().widthPixels, 4000,
					context.getImageFetcher(), headlineListerner);

			// The pager is 9:16 of the screen width, so a 1080 px wide screen gives 1080 * 0.5625
			// = 607.5, truncated to 607 px.
			int imageHeight = (int) (context.getDisplayMetrics().widthPixels * 0.5625F);
			headLineController.setPagerHeight(imageHeight);

			CardLink cardLink = cardData.getCardLink();
			cardLink.splitHeadline(false);
			headLineController.setData(cardLink.getHeadLines());
		}
		return headLineController;
	}

	/**
	 * Forwards pause to the pager only if it was ever built; otherwise there is nothing to stop.
	 */
	public void pauseHeadLine() {
		if (headLineController != null)
			headLineController.onPause();
	}

	public void resumeHeadLine() {
		if (headLineController != null)
			headLineController.onResume();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The headline row is the controller's single view, so convertView is ignored for it.
		if (getItemViewType(position) == TYPE_HEADLINE) {
			view = getHeadLineController().getView();
			ImageWorker.hasRecycledImageViewChilds(view);
		} else {
			// With a headline row present, list positions are shifted by one: position 3 shows
			// atom 2.
			int idx = hasHeadLine() ? position - 1 : position;
			final CardMetaAtom article = cardData.getCardLink().getAtom(idx);
			view = convertView;

			// A tag marks a view built by createView, and only such views are reset and reused;
			// any other view is replaced with a new inflation.
			if (view != null && view.getTag() != null) {
				// re-use
				resetView(view);
			} else {
				if (view != null && view.getTag() == null) {
				}

				view = createView();
			}

			// Safe cast because both branches above leave a ViewHolder in the tag.
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.articleId = article.getArticleId();
			// Measures the title as a single line at the title font size; setTitle compares this
			// width to the available width to decide whether to split the title.
			float titleTextWidth = ViewUtils.getDesiredWidthOfTextView(
					context.getSystemManagers().getDimensionPixelSize(
							R.dimen.font_size_title), article
							.getArticleTitle());

			// Hot-count views exist only in some layouts, so the whole block is skipped when they
			// are absent.
			if (holder.articleHotIcon != null && holder.articleHotCount != null) {
				if (article.getHotCount() > 0) {
					if (holder.articleHotRoot != null)
						holder.articleHotRoot.setVisibility(View.VISIBLE);
					holder.articleHotIcon.setVisibility(View.VISIBLE);
					holder.articleHotCount.setVisibility(View.VISIBLE);
					holder.articleHotCount.setText(String.valueOf(article
							.getHotCount()));
				} else {
					// With no hot count, the root collapses but the icon and count stay INVISIBLE,
					// keeping their space if the root is missing from the layout.
					if (holder.articleHotRoot != null)
						holder.articleHotRoot.setVisibility(View.GONE);
					holder.articleHotIcon.setVisibility(View.INVISIBLE);
					holder.articleHotCount.setVisibility(View.INVISIBLE);
				}
			}

			if (article.isPin())
				holder.articlePin.setVisibility(View.VISIBLE);
			else
				holder.articlePin.setVisibility(View.GONE);
			holder.articleTime.setText(DateUtils.friendDate(article
					.getArticle().getArticleTime()));
			// The owner note row is shown only for a non-blank note; a null note or a blank one
			// hides it.
			if (article.getArticle().getNote() != null) {
				String note = article.getArticle().getNote().getNoteText();
				if (StringUtils.isNotBlank(note)) {
					holder.ownerField.setVisibility(View.VISIBLE);
					holder.ownerMsg.setText(note);
				} else {
					holder.ownerField.setVisibility(View.GONE);
				}
			} else {
				holder.ownerField.setVisibility(View.GONE);
			}

			TextView titleTextView = holder.articleTitle;

			int showType = article.getArticle().getShowType();
			List<ImageInfo> imageInfos = article.getArticle().getContent()
					.getImageInfos();
			// The strip needs all of these: the extended list enabled, show type 1, and at least
			// three images, because setExtendList reads indexes 0 to 2.
			boolean showList = needExtendImgList && imageInfos != null
					&& imageInfos.size() >= 3 && showType == 1;
			if (showList) {
				holder.articleTitleImageFrame.setVisibility(View.GONE);
				setExtendList(holder, imageInfos);
				setTitle(titleTextView, titleTextWidth, article.getArticleTitle(), false);
			} else if (StringUtils.isNotBlank(article.getArticle().getImageId())
					|| (imageInfos != null && imageInfos.size() >= 1)) {
				if (holder.articleImagesHolder != null)
					holder.articleImagesHolder.setVisibility(View.GONE);
				setArticleTitleImage(holder, article);
				setTitle(titleTextView, titleTextWidth, article.getArticleTitle(), true);
			} else {
				if (holder.articleImagesHolder != null)
					holder.articleImagesHolder.setVisibility(View.GONE);
				holder.articleTitleImageFrame.setVisibility(View.GONE);
				setTitle(titleTextView, titleTextWidth, article.getArticleTitle(), false);
			}

			// Only the topic layout checks for video here; the other styles leave the video icon
			// as it is.
			if (listPicStyle == MainListPicStyle.PIC_TOPIC)
				setArticleVideoImage(article, holder);

			/**
			 * set articleItemSource and articleItemAction
			 */
			if (holder.articleItemSource != null
					&& holder.articleItemAction != null) {
				holder.articleItemSource.setText(article.getClip().getMeta()
						.getName());
				holder.articleItemAction.setText("的更新");
				// The listener is replaced on every bind because recycled rows would otherwise
				// open the previous article's clip.
				holder.articleItemSource
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Clip clip = article.getClip();
								if (clip == null)
									return;
								ClipMeta clipMeta = clip.getMeta();
								if (clipMeta == null)
									return;
								// The clip template picks the show type, with the application's
								// default show type as the fallback, and the main view is then
								// reloaded as that clip's feed.
								CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta
										.getTemplate(), context
										.getApplication().getDefaultShowType());
								Reloader reloader = new Reloader(
										context.getContext());
								reloader.reload(showType, clipMeta.getName(),
										IReLoadableMainActivity.DataType.CLIP_FEED, clipMeta.getId(),
										clipMeta.getFirstTag(),
										clipMeta.getSub(), clipMeta.isLbs(),
										false, false, clipMeta.getTags(),
										false, clipMeta.getParams());
							}
						});
			}
			// Same call as for the headline row, made on the finished article row before it is
			// returned.
			ImageWorker.hasRecycledImageViewChilds(view);
		}
		return view;
	}

	public void setArticleVideoImage(final CardMetaAtom article,
			final ViewHolder holder) {
		// The video icon is optional in layouts, so a missing view is skipped in both branches.
		if (article.getArticle().getContent().containsVideo()) {
			if (holder.videoIcon != null)
				holder.videoIcon.setVisibility(View.VISIBLE);
		} else {
			if (holder.videoIcon != null)
				holder.videoIcon.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void setArticleTitleImage(final ViewHolder holder, final CardMetaAtom atom) {
		holder.articleTitleImageFrame.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams paramsFrame = holder.articleTitleImageFrame
				.getLayoutParams();
		ViewGroup.LayoutParams paramsImg = holder.articleTitleImage
				.getLayoutParams();
		// Tapping the title image plays video only when video is enabled and the content has
		// video; otherwise it opens the article through frameEvent.
		if (supportVideo && atom.getArticle().getContent().containsVideo()) {
			holder.articleTitleImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoPlayer.startPlay(atom, context.context);
				}
			});
		} else {
			holder.articleTitleImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameEvent.gotoArticle(atom);
				}
			});
		}
		String imageId = null;
		ImageInfo imageInfo = null;
		// An explicit image id wins and its info is looked up from the article; without one, the
		// first content image supplies both the id and its info.
		imageId = atom.getArticle().getImageId();
		List<ImageInfo> imageInfos = atom.getArticle().getContent()
				.getImageInfos();
		if (StringUtils.isNotBlank(imageId)) {
			imageInfo = atom.getArticle().getImageInfo(imageId);
		} else if (imageInfos != null && imageInfos.size() >= 1) {
			imageInfo = imageInfos.get(0);
			imageId = imageInfo.getImageId();
		}
		if (imageInfo != null) {
			// Passes the frame and image layout params, frame padding, the source image size and
			// the style's slot size to ImageUtils; the returned draw info gives the size to fetch.
			ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils
					.fixRectOptimizeDrawInfoForStart(paramsFrame, drawInfo
							.getFrameImgFramePaddingOnX(), drawInfo
							.getFrameImgFramePaddingOnY(), paramsImg,
							imageInfo.getWidth(), imageInfo.getHeight(),
							getTitleImgWidth(), getTitleImgHeight());
			context.getImageFetcher().loadImage(imageId,
					imageDrawInfo.imageFetcherWidth,
					imageDrawInfo.imageFetcherHeight, holder.articleTitleImage);
		} else {
			Log.d(TAG, "setArticleTitleImage, image not found, id = "
					+ atom.getArticle().getImageId());
			// Without image info there is no source size, so the fetch asks for twice the slot
			// size: a slot of 100 x 80 fetches 200 x 160.
			context.getImageFetcher().loadImage(atom.getArticle().getImageId(),
					getTitleImgWidth() * 2, getTitleImgHeight() * 2,
					holder.articleTitleImage);
		}

		setImageCount(holder, atom);
	}

	/**
	 * 设置图片张数
	 * 
	 * @param holder
	 * @param atom
	 */
	private void setImageCount(final ViewHolder holder, final CardMetaAtom atom) {
		// The count label exists only in some layouts; five images show as "5图".
		if (holder.imgCount != null) {
			List<ImageInfo> imageInfos = atom.getArticle().getContent()
					.getImageInfos();
			if (imageInfos != null && imageInfos.size() > 0) {
				holder.imgCount.setText(imageInfos.size() + "图");
			} else {
				holder.imgCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caller guarantees at least three images; all three frames get the same width and the holder
	 * row gets the frame height from drawInfo.
	 */
	private void setExtendList(ViewHolder holder, List<ImageInfo> imageInfos) {
		holder.articleTitleImageFrame.setVisibility(View.GONE);
		holder.articleImagesHolder.setVisibility(View.VISIBLE);
		holder.articleImagesHolder.getLayoutParams().height = drawInfo
				.getFrameImgFrameHeight();
		holder.articleImageFrame1.getLayoutParams().width = drawInfo
				.getFrameImgFrameWidth();
		holder.articleImageFrame2.getLayoutParams().width = drawInfo
				.getFrameImgFrameWidth();
		holder.articleImageFrame3.getLayoutParams().width = drawInfo
				.getFrameImgFrameWidth();
		setExtendListItem(holder.articleImage1, holder.articleImageFrame1,
				imageInfos.get(0));
		setExtendListItem(holder.articleImage2, holder.articleImageFrame2,
				imageInfos.get(1));
		setExtendListItem(holder.articleImage3, holder.articleImageFrame3,
				imageInfos.get(2));
	}

	private void setExtendListItem(ImageView imgView, FrameLayout imgFrame,
			ImageInfo imageInfo) {

		ViewGroup.LayoutParams imgLp = imgView.getLayoutParams();
		ViewGroup.LayoutParams imgFrameLp = imgFrame.getLayoutParams();

		// Fits each picture into its frame the same way as the single title image, but with the
		// strip's fixed image size as the target.
		ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils
				.fixRectOptimizeDrawInfoForStart(imgFrameLp, drawInfo
						.getFrameImgFramePaddingOnX(), drawInfo
						.getFrameImgFramePaddingOnY(), imgLp, imageInfo
						.getWidth(), imageInfo.getHeight(), drawInfo
						.getFrameImgWidth(), drawInfo.getFrameImgHeight());

		Log.d(TAG, "setExtendListItem, imageId = " + imageInfo.getImageId());
		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherWidth = "
				+ imageDrawInfo.imageFetcherWidth);
		Log.d(TAG, "setExtendListItem, imageDrawInfo.imageFetcherHeight = "
				+ imageDrawInfo.imageFetcherHeight);

		// Fetches at the computed size into the given view; resetView clears these views before
		// reuse.
		context.getImageFetcher().loadImage(imageInfo.getImageId(),
				imageDrawInfo.imageFetcherWidth,
				imageDrawInfo.imageFetcherHeight, imgView);
	}

	private void setTitle(TextView tView, float desiredWidth,
			String titleText, boolean pic) {
		float titleWidth = 0;
		// A title next to a picture gets less width than a title on a text-only row.
		if (pic) {
			titleWidth = drawInfo.getTitleWidthWithPic();
		} else {
			titleWidth = drawInfo.getTitleWidthWithoutPic();
		}

		final int titleLittleSize = context.getResources()
				.getDimensionPixelSize(R.dimen.font_size_little_large);
		// The title is drawn at the little-large size, even though its width was measured at the
		// title font size in getView.
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLittleSize);

		// A title longer than one line is cut to fit two lines minus three characters' worth of
		// space: with width 500 and size 40, the limit becomes 1000 - 120 = 880.
		if (desiredWidth > titleWidth) {
			desiredWidth = titleWidth * 2 - 3 * titleLittleSize;

			String splitedTitle = ViewUtils.getSplitedTitle(tView, titleText,
					desiredWidth);
			tView.setText(splitedTitle);
		} else {
			tView.setText(titleText);
		}
	}

	/**
	 * Caches the row's child views found once in createView; fields for views absent from the
	 * chosen layout stay null, so callers check them first.
	 */
	private class ViewHolder {
		public String articleId;
		public ImageView articleImage1;
		public ImageView articleImage2;
		public ImageView articleImage3;
		public FrameLayout articleImageFrame1;
		public FrameLayout articleImageFrame2;
		public FrameLayout articleImageFrame3;
		public LinearLayout articleImagesHolder;
		public TextView articleItemAction;
		public TextView articleItemSource;
		public TextView articlePin;
		public TextView articleHotCount;
		public ImageView articleHotIcon;
		public ImageView videoIcon;
		public View articleHotRoot;
		public TextView imgCount;

		public TextView articleTime;
		public TextView articleTitle;
		public ImageView articleTitleImage;
		public FrameLayout articleTitleImageFrame;

		public View ownerField;
		public TextView ownerMsg;
	}

	private View createView() {
		// Inflates without a parent, so the layout's root layout params are not applied from a
		// parent here.
		View view = context.getInflater().inflate(getListItemLayoutResourceId(), null);

		ViewHolder holder = new ViewHolder();

		holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);

		holder.articleTitle = (TextView) view
				.findViewById(R.id.article_item_title);
		holder.articleHotCount = (TextView) view
				.findViewById(R.id.hit_count_num);
		holder.articleHotIcon = (ImageView) view
				.findViewById(R.id.hit_count_ico);
		holder.articleHotRoot = view.findViewById(R.id.article_hot);
		holder.articlePin = (TextView) view.findViewById(R.id.article_item_pin);
		holder.articleTime = (TextView) view
				.findViewById(R.id.article_item_time);
		holder.articleTitleImage = (ImageView) view
				.findViewById(R.id.article_item_img);
		// Drawing cache is turned off on every image view that receives fetched bitmaps.
		holder.articleTitleImage.setDrawingCacheEnabled(false);
		holder.articleTitleImageFrame = (FrameLayout) view
				.findViewById(R.id.img_frame);
		holder.ownerField = view.findViewById(R.id.owner_field);
		holder.ownerMsg = (TextView) view.findViewById(R.id.owner_msg);
		holder.imgCount = (TextView) view.findViewById(R.id.article_item_img_count);

		holder.articleImagesHolder = (LinearLayout) view
				.findViewById(R.id.article_images_holder);
		holder.articleImageFrame1 = (FrameLayout) view
				.findViewById(R.id.img_frame1);
		holder.articleImageFrame2 = (FrameLayout) view
				.findViewById(R.id.img_frame2);
		holder.articleImageFrame3 = (FrameLayout) view
				.findViewById(R.id.img_frame3);
		holder.articleImage1 = (ImageView) view
				.findViewById(R.id.article_item_img1);
		if (holder.articleImage1 != null)
			holder.articleImage1.setDrawingCacheEnabled(false);
		holder.articleImage2 = (ImageView) view
				.findViewById(R.id.article_item_img2);
		if (holder.articleImage2 != null)
			holder.articleImage2.setDrawingCacheEnabled(false);
		holder.articleImage3 = (ImageView) view
				.findViewById(R.id.article_item_img3);
		if (holder.articleImage3 != null)
			holder.articleImage3.setDrawingCacheEnabled(false);

		holder.articleItemSource = (TextView) view
				.findViewById(R.id.article_item_source);
		holder.articleItemAction = (TextView) view
				.findViewById(R.id.article_item_action);
		// The tag is what getView relies on to recognise a reusable row.
		view.setTag(holder);
		return view;
	}

	/**
	 * Prepares a recycled row: the old bitmaps are recycled, the title image falls back to the
	 * default avatar, and the strip is hidden and re-sized before the new article is bound.
	 */
	private void resetView(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();

		ImageWorker.recycleImageViewChilds(holder.articleTitleImage);
		holder.articleTitleImage.setImageResource(R.drawable.default_avatar);
		holder.articleTitleImage.setVisibility(View.VISIBLE);
		if (holder.articleImagesHolder != null) {
			holder.articleImagesHolder.setVisibility(View.GONE);
			holder.articleImagesHolder.getLayoutParams().height = drawInfo
					.getFrameImgFrameHeight();
		}
		ImageWorker.recycleImageViewChilds(holder.articleImage1);
		ImageWorker.recycleImageViewChilds(holder.articleImage2);
		ImageWorker.recycleImageViewChilds(holder.articleImage3);
		if (holder.articleImage1 != null) {
			// Resource 0 clears the drawable so a recycled strip image does not briefly show the
			// previous article.
			holder.articleImage1.setImageResource(0);
		}
		if (holder.articleImage2 != null) {
			holder.articleImage2.setImageResource(0);
		}
		if (holder.articleImage3 != null) {
			holder.articleImage3.setImageResource(0);
		}
	}

	private int getListItemLayoutResourceId() {
		// Switching on a null style throws NullPointerException, so the style must be set before
		// any article row is inflated.
		switch (listPicStyle) {
		case PIC_LEFT:
			return R.layout.in_article_item;
		case PIC_RIGHT:
			return R.layout.in_article_item_v2;
		case PIC_TOPIC:
			return R.layout.in_article_item_sptopic;
		default:
			return -1;
		}
	}

	/**
	 * Slot width for the single title image per style; it is 0 for any other style value.
	 */
	private int getTitleImgWidth() {
		switch (listPicStyle) {
		case PIC_LEFT:
			return drawInfo.getTitleLeftImgWidth();
		case PIC_RIGHT:
			return drawInfo.getTitleRigthImgWidth();
		case PIC_TOPIC:
			return drawInfo.getTitleSpTopicImgWidth();
		default:
			return 0;
		}
	}

	/**
	 * Slot height matching getTitleImgWidth, also 0 for any other style value.
	 */
	private int getTitleImgHeight() {
		switch (listPicStyle) {
		case PIC_LEFT:
			return drawInfo.getTitleLeftImgHeight();
		case PIC_RIGHT:
			return drawInfo.getTitleRigthImgHeight();
		case PIC_TOPIC:
			return drawInfo.getTitleSpTopicImgHeight();
		default:
			return 0;
		}
	}

}
