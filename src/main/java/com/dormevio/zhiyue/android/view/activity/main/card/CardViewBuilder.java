/*
 * Builds the article cards of the main feed. CardTypeDecider picks one of three card types from
 * the article image's size: a full background picture, a picture on the right, or text only. The
 * inner ViewFactory then inflates or reuses the matching layout, shows either the owner note or
 * the summary, and asks the scoped image fetcher for a picture sized to fit the card. The
 * constructor measures the screen once and caches the pixel sizes, fonts and colors that the
 * layout math reads later. Callers get a view from selectViewTemplate, then pass the ViewHolder
 * kept as that view's tag to setViewText and setArticleVideoImage.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class CardViewBuilder {

	static final String TAG = "CardViewBuilder";
	/**
	 * Summaries longer than this many characters are cut to their first 100 characters in
	 * setViewText; the note text is never cut.
	 */
	private static final int MAX_ABS_LENGTH = 100;

	/**
	 * The chosen type decides which layout is inflated and which child views the ViewHolder gets;
	 * only the same type lets a recycled view be reused.
	 */
	public enum CardType {
		/**
		 * 背景图文
		 */
		FULL_PIC,

		/**
		 * 右侧图文
		 */
		HALF_PIC,

		/**
		 * 纯文本
		 */
		PURE_TEXT,
	}

	/**
	 * Filled from the default display in the constructor; its widthPixels gives maxImageWidth and
	 * the text line widths.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private Activity context;
	private LayoutInflater inflater; // 只需要创建一次
	private ZhiyueScopedImageFetcher imageFetcher;

	private SystemManagers systemManager;

	private ViewFactory viewFactory;

	private int cardHeight; // 卡片区域高度
	/**
	 * Static, so the static getImgResizedHeight and CardTypeDecider read the same value; every
	 * constructor call overwrites it with the screen width, and it stays 0 until the first builder
	 * is created, which makes every resized height 0.
	 */
	private static int maxImageWidth; // 图片最大宽度
	private int headLineTopHeight; // 热区块高度
	private int headLineHeight; // 热区块文字高度
	private int timeHeight; // 时间高度
	private int imgFramHeight; // 图片框高度
	private int imgFramWidth; // 图片框宽度

	private int noteLeftWidth; // 说明文字左边距
	private int noteRightWidth; // 说明文字右边距
	private int noteSplitorWidth; // 说明文字垂直分隔线宽度

	private int splitorHeight; // 分隔线高度

	private int normalEdgeWidth;
	private int noteEdgeWidth;

	private int titleFontSize;
	private int titleColor;
	private int noteFontSize;
	private int noteColor;
	private int absFontSize;
	private int absColor;

	/**
	 * Fits the image into a box of screen width by card height; cardHeight is the value cached at
	 * construction.
	 */
	public ImageUtils.ImageDrawInfo getFullPicDrawInfo(ImageInfo imageInfo) {
		return ImageUtils.fixRectOptimizeDrawInfoForStart(
				imageInfo.getWidth(), imageInfo.getHeight(),
				CardViewBuilder.maxImageWidth, cardHeight);
	}

	/**
	 * Fits the image to the screen width alone, with no height bound.
	 */
	public ImageUtils.ImageDrawInfo getHalfPicDrawInfo(ImageInfo imageInfo) {
		return ImageUtils.fixWidthOptimizeDrawInfoForStart(
				imageInfo.getWidth(), imageInfo.getHeight(),
				CardViewBuilder.maxImageWidth);
	}

	/**
	 * Caches the child views of one card layout and is stored as that view's tag, so a recycled
	 * view can be filled without repeating the lookups; fields the layout lacks stay null, for
	 * example videoIcon and articleImageFrame in a text-only card.
	 */
	public static class ViewHolder {
		public TextView articleTitle; // 文章标题
		public TextView articleAbstract; // 文章摘要
		public TextView articleTime; // 发布的时间
		public TextView articleHotCount; // 热度
		public TextView articlePin; // 是否置顶
		public ImageView articleImage; // 文章图片
		public ImageView articleHotIcon; // 热度图标
		public ViewGroup articleImageFrame; // 图片框
		/**
		 * Written by setViewText from the article's image id.
		 */
		public String imageId; // 图片id:记录上一个加载的id
		public ImageView videoIcon; // 视频图标提示

		public TextView headTextView; // 头条上面的"头条"Textview

		/**
		 * 背景色带作者的一行信息
		 */
		public View ownerField;

		/**
		 * 背景色带作者信息栏的内容
		 */
		public TextView ownerMsg;

		/**
		 * 卡片类型
		 */
		public CardType cardType;
	}

	/**
	 * A non-static inner class, so it reads the sizes, fonts and fetcher that the outer
	 * constructor fills in; it must only be used after that constructor has run.
	 */
	private class ViewFactory {
		/**
		 * Caps on the lines counted for the title, note and summary when card heights are
		 * estimated.
		 */
		static final int MAX_TITLE_LINE = 2;
		static final int MAX_NOTE_LINE = 3;
		static final int MAX_ABS_LINE = 3;

		public View getView(View reusedView, boolean headLine,
				CardType cardType, ImageInfo imageInfo, String title,
				ArticleNote note, String content, ImageWorker.ImageQuery.Callback callback) {
			View ret = null;

			// Recomputes the card height when the cached value is zero or negative, for example if
			// the frame was not yet measured when the builder was created.
			if (cardHeight <= 0) {
				cardHeight = getCardHeight();
			}

			switch (cardType) {
			case FULL_PIC:
				ret = getFullPicView(reusedView);
				ViewHolder viewHolder = (ViewHolder) ret.getTag();

				// The draw info sizes the background image to the screen width and card height;
				// its fetcher width and height are the decode size passed to the image fetcher
				// below.
				ImageUtils.ImageDrawInfo bgPicDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
								viewHolder.articleImage.getLayoutParams(),
								imageInfo.getWidth(),
								imageInfo.getHeight(),
								CardViewBuilder.maxImageWidth,
								cardHeight);
				imageFetcher.loadImage(
						imageInfo.getImageId(),
						bgPicDrawInfo.imageFetcherWidth,
						bgPicDrawInfo.imageFetcherHeight,
						viewHolder.articleImage, callback);

				// A non-blank note replaces the summary; the note text is drawn in white on this
				// card type.
				if ((note != null) && StringUtils.isNotBlank(note.getNoteText())) {
					showNote(viewHolder);
					viewHolder.ownerMsg.setTextColor(context.getResources()
							.getColor(R.color.font_white));
				} else {
					hideNoteAndSummary(viewHolder);
				}
				break;

			case HALF_PIC:
				ret = getPicView(reusedView);
				viewHolder = (ViewHolder) ret.getTag();

				// The title's estimated line count is also set as its maximum lines, so the drawn
				// text matches the height used in the spacing math below.
				TextDrawInfo titleInfo = getTitleDrawInfo(title, titleFontSize,
						titleColor);
				int titleHeight = titleInfo.totalHeight;
				viewHolder.articleTitle.setMaxLines(titleInfo.lines);

				int contentHeight = 0;
				// The note wins over the summary, and only the section that is shown adds to
				// contentHeight; with neither, contentHeight stays 0 and the picture gets the
				// freed space.
				if ((note != null) && StringUtils.isNotBlank(note.getNoteText())) {
					TextDrawInfo noteInfo = getNoteDrawInfo(note.getNoteText(),
							noteFontSize, noteColor);
					contentHeight = noteInfo.totalHeight;
					viewHolder.ownerMsg.setMaxLines(noteInfo.lines);
					showNote(viewHolder);
				} else if (StringUtils.isNotBlank(content)) {
					TextDrawInfo absInfo = getAbsDrawInfo(content, absFontSize,
							absColor);
					contentHeight = absInfo.totalHeight;
					viewHolder.articleAbstract.setMaxLines(absInfo.lines);
					showSummary(viewHolder);
				} else {
					hideNoteAndSummary(viewHolder);
				}

				// 卡片动态间距算法
				int midHeight = (cardHeight - (timeHeight + 2 * splitorHeight))
						- (2 * splitorHeight + titleHeight) - contentHeight;

				// The headline label takes its own text height plus top and bottom padding; with
				// label height 40 and edge 20, the 590 above drops to 510.
				if (headLine) {
					viewHolder.headTextView.setVisibility(View.VISIBLE);
					// 右上角的头条 与 文章标题字体大小默认一样，多添加的两个高度用来设置上下的padding
					midHeight = midHeight - (headLineHeight + 2 * headLineTopHeight);
				} else {
					viewHolder.headTextView.setVisibility(View.GONE);
				}

				int resizeheight = getImgResizedHeight(imageInfo);// 调整后的图片高度
				// If there is more room than the image needs at screen width, the height is cut to
				// the image's resized height; otherwise the frame's top and bottom insets are
				// taken from the room left.
				if (midHeight > resizeheight) {
					midHeight = resizeheight;
					// 平分
					int hh = (midHeight - resizeheight) / 2;
					viewHolder.articleTitle.setPadding(0, hh, 0, 0);
				} else {
					midHeight = midHeight - imgFramHeight;
				}

				android.view.ViewGroup.LayoutParams frameParams = viewHolder.articleImageFrame
						.getLayoutParams();
				android.view.ViewGroup.LayoutParams picParams = viewHolder.articleImage
						.getLayoutParams();

				// The picture is bounded by the screen width minus the frame's left and right
				// insets, and by midHeight; the frame and image layout params go to the helper
				// along with these bounds.
				ImageUtils.ImageDrawInfo pictureInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
								frameParams, imgFramHeight, imgFramWidth,
								picParams, imageInfo.getWidth(),
								imageInfo.getHeight(), maxImageWidth - imgFramWidth,
								midHeight);
				imageFetcher.loadImage(imageInfo.getImageId(),
						pictureInfo.imageFetcherWidth,
						pictureInfo.imageFetcherHeight,
						viewHolder.articleImage, callback);
				break;

			case PURE_TEXT:
			default:
				ret = getPureTextView(reusedView);
				viewHolder = (ViewHolder) ret.getTag();

				// Text-only cards use the fixed note line cap, with no height estimate, since no
				// picture has to share the space.
				if ((note != null) && StringUtils.isNotBlank(note.getNoteText())) {
					showNote(viewHolder);
					viewHolder.ownerMsg.setMaxLines(MAX_NOTE_LINE);
				} else if (StringUtils.isNotBlank(content)) {
					showSummary(viewHolder);
				} else {
					hideNoteAndSummary(viewHolder);
				}
				break;

			}
			return ret;
		}

		/**
		 * The estimated line count and pixel height of a text block, used by the right-picture
		 * card's spacing math.
		 */
		private class TextDrawInfo {
			final int lines;
			final int totalHeight;

			private TextDrawInfo(int lines, int totalHeight) {
				this.lines = lines;
				this.totalHeight = totalHeight;
			}
		}

		private TextDrawInfo getTitleDrawInfo(String text, int fontSize,
				int color) {
			return getTextDrawInfo(text, fontSize, color, MAX_TITLE_LINE,
					normalEdgeWidth);
		}

		private TextDrawInfo getNoteDrawInfo(String text, int fontSize,
				int color) {
			return getTextDrawInfo(text, fontSize, color, MAX_NOTE_LINE,
					noteEdgeWidth);
		}

		private TextDrawInfo getAbsDrawInfo(String text, int fontSize, int color) {
			return getTextDrawInfo(text, fontSize, color, MAX_ABS_LINE,
					normalEdgeWidth);
		}

		/**
		 * Height is the line count times the height of a single line of this text in this font, so
		 * an empty or blank text gives 0.
		 */
		private TextDrawInfo getTextDrawInfo(String text, int fontSize,
				int color, int maxLines, int lineWidth) {
			int lines = getTextLines(text, fontSize, color, maxLines, lineWidth);
			int height = lines
					* SystemManagers.getTextHeight(text, fontSize, color);
			return new TextDrawInfo(lines, height);
		}

		/**
		 * Counts how many widths of splitSize the drawn text length spans, capped at maxLines.
		 * Example: length 950, width 300 and a cap of 2 give 2 lines; a cap of 5 would give 4
		 * lines; length 0 gives 0 lines.
		 */
		private int getTextLines(String text, int fontSize, int color,
				int maxLines, int splitSize) {
			int lines = 0;
			int length = SystemManagers.getTextLength(text, fontSize, color);
			while (length > 0 && lines < maxLines) {
				lines++;
				length -= splitSize;
			}

			return lines;
		}

		private View getFullPicView(View reusedView) {
			View ret = null;
			ViewHolder viewHolder = null;
			// A reused view is released in every case, even when its holder matches and the view
			// is kept, so old bitmaps and text are recycled before it is filled again.
			if (reusedView != null) {
				ViewHolder tmp = (ViewHolder) reusedView.getTag();
				// Only a holder of the same card type proves the view came from this layout; any
				// other view is dropped and a fresh one is inflated.
				if ((tmp != null) && (tmp.cardType == CardType.FULL_PIC)) {
					ret = reusedView;
					viewHolder = tmp;
				}
				releaseView(reusedView);
			}

			if (ret == null) {
				ret = inflater.inflate(R.layout.in_card_pic_1, null);
			}

			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			// The child views are looked up again even for a reused holder, so every field points
			// into this view.
			viewHolder.articleTitle = (TextView) ret
					.findViewById(R.id.feed_title);
			viewHolder.articleAbstract = (TextView) ret
					.findViewById(R.id.feed_abs);
			viewHolder.articleHotIcon = (ImageView) ret
					.findViewById(R.id.hit_count_ico);
			viewHolder.articleHotCount = (TextView) ret
					.findViewById(R.id.hit_count_num);
			viewHolder.articleImage = (ImageView) ret
					.findViewById(R.id.feed_img);
			viewHolder.ownerField = ret.findViewById(R.id.owner_field);
			viewHolder.ownerMsg = (TextView) ret.findViewById(R.id.owner_msg);

			viewHolder.articlePin = (TextView) ret.findViewById(R.id.feed_pin);
			viewHolder.articleTime = (TextView) ret.findViewById(R.id.feed_date);
			viewHolder.videoIcon = (ImageView) ret.findViewById(R.id.video_icon);

			viewHolder.cardType = CardType.FULL_PIC;
			ret.setTag(viewHolder);

			return ret;
		}

		private View getPicView(View reusedView) {
			View ret = null;
			ViewHolder viewHolder = null;
			if (reusedView != null) {
				ViewHolder tmp = (ViewHolder) reusedView.getTag();
				if ((tmp != null) && (tmp.cardType == CardType.HALF_PIC)) {
					ret = reusedView;
					viewHolder = tmp;
				}
				releaseView(reusedView);
			}

			if (ret == null) {
				ret = inflater.inflate(R.layout.in_card_pic_2, null);
			}

			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			viewHolder.articleTitle = (TextView) ret
					.findViewById(R.id.feed_title);
			// Only this layout has the headline label and the image frame; getView reads both for
			// right-picture cards.
			viewHolder.headTextView = (TextView) ret
					.findViewById(R.id.label_headline);

			viewHolder.articleAbstract = (TextView) ret
					.findViewById(R.id.feed_abs);
			viewHolder.articleHotIcon = (ImageView) ret
					.findViewById(R.id.hit_count_ico);
			viewHolder.articleHotCount = (TextView) ret
					.findViewById(R.id.hit_count_num);

			viewHolder.articleImage = (ImageView) ret
					.findViewById(R.id.feed_img);

			viewHolder.ownerField = ret.findViewById(R.id.owner_field);
			viewHolder.ownerMsg = (TextView) ret.findViewById(R.id.owner_msg);

			viewHolder.articleImageFrame = (ViewGroup) ret
					.findViewById(R.id.img_frame);
			viewHolder.articlePin = (TextView) ret.findViewById(R.id.feed_pin);
			viewHolder.articleTime = (TextView) ret.findViewById(R.id.feed_date);
			viewHolder.videoIcon = (ImageView) ret.findViewById(R.id.video_icon);
			viewHolder.cardType = CardType.HALF_PIC;
			ret.setTag(viewHolder);
			return ret;
		}

		private View getPureTextView(View reusedView) {
			ViewHolder viewHolder = null;
			View ret = null;
			if (reusedView != null) {
				ViewHolder tmp = (ViewHolder) reusedView.getTag();
				if ((tmp != null) && (tmp.cardType == CardType.PURE_TEXT)) {
					ret = reusedView;
					viewHolder = tmp;
				}
				releaseView(reusedView);
			}

			if (ret == null) {
				ret = inflater.inflate(R.layout.in_card_txt, null);
			}

			if (viewHolder == null) {
				viewHolder = new ViewHolder();
			}
			// No video icon, image or frame is looked up here, so those holder fields stay null
			// for text-only cards.
			viewHolder.articleTitle = (TextView) ret
					.findViewById(R.id.feed_title);
			viewHolder.articleAbstract = (TextView) ret
					.findViewById(R.id.feed_abs);
			viewHolder.articleHotIcon = (ImageView) ret
					.findViewById(R.id.hit_count_ico);
			viewHolder.articleHotCount = (TextView) ret
					.findViewById(R.id.hit_count_num);
			viewHolder.ownerField = ret.findViewById(R.id.owner_field);
			viewHolder.ownerMsg = (TextView) ret.findViewById(R.id.owner_msg);

			viewHolder.articlePin = (TextView) ret.findViewById(R.id.feed_pin);
			viewHolder.articleTime = (TextView) ret.findViewById(R.id.feed_date);

			viewHolder.cardType = CardType.PURE_TEXT;
			ret.setTag(viewHolder);

			return ret;
		}

		/**
		 * The summary and the owner note row are mutually exclusive; each of these three helpers
		 * sets the visibility of both.
		 */
		private void showSummary(ViewHolder viewHolder) {
			viewHolder.articleAbstract.setVisibility(View.VISIBLE);
			viewHolder.ownerField.setVisibility(View.GONE);
		}

		private void showNote(ViewHolder viewHolder) {
			viewHolder.articleAbstract.setVisibility(View.GONE);
			viewHolder.ownerField.setVisibility(View.VISIBLE);
		}

		private void hideNoteAndSummary(ViewHolder viewHolder) {
			viewHolder.articleAbstract.setVisibility(View.GONE);
			viewHolder.ownerField.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the card type from the image's size alone; it is static and keeps its own card
	 * height, separate from the builder's.
	 */
	public static class CardTypeDecider {
		public enum CardMode {
			STANDARD, PURE_PIC
		}

		private DisplayMetrics displayMetrics = new DisplayMetrics();

		private CardMode cardMode;

		private float cardHeight;
		private float minHeight;
		private int minWidth;

		/**
		 * A null mode falls back to STANDARD; the size floors of 300 px wide and 200 px high apply
		 * only in STANDARD mode.
		 */
		public CardTypeDecider(Activity context, CardMode cardMode,
				int cardHeight) {
			if (cardMode == null) {
				this.cardMode = CardMode.STANDARD;
			} else {
				this.cardMode = cardMode;
			}
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			this.cardHeight = cardHeight;
			this.minHeight = 200f;
			this.minWidth = 300;
		}

		/**
		 * 决定卡片类型规则：
		 * 
		 * 1）ImageInfo==null，返回defaultType()
		 * 
		 * 2）视频文章，返回右侧图文卡片
		 * 
		 * 3）图片宽度小于最小宽度minWidth，返回纯文本卡片
		 * 
		 * 4）图片高度小于最小高度minHeight，返回纯文本卡片
		 * 
		 * 5）图片长宽比大于4，返回纯文本卡片
		 * 
		 * 6）拉伸后的高度小于cardHeight的0.9，返回右侧图文卡片
		 * 
		 * 7）其他条件，返回背景图文卡片
		 * 
		 * @param imageInfo
		 *            图片信息
		 */
		public CardType decideType(ImageInfo imageInfo, boolean isVideo) {
			CardType ret;
			switch (cardMode) {
			case PURE_PIC:
				ret = decideTypeOfPurePicMode(imageInfo);
				break;

			case STANDARD:
			default:
				ret = decideTypeOfStandardMode(imageInfo, isVideo);
				break;
			}
			return ret;
		}

		/**
		 * In picture mode there are no size filters: an image whose screen-width height is below
		 * the full card height goes on the right side, and any other goes full.
		 */
		private CardType decideTypeOfPurePicMode(ImageInfo imageInfo) {
			if (imageInfo == null) {
				return defaultType();
			}

			int finalHeight = getImgResizedHeight(imageInfo);

			if (finalHeight < cardHeight) {
				return CardType.HALF_PIC;
			} else {
				return CardType.FULL_PIC;
			}
		}

		private CardType decideTypeOfStandardMode(ImageInfo imageInfo,
				boolean isVideo) {
			if (imageInfo == null) {
				return CardType.PURE_TEXT;
			}

			if (isVideo) {
				return CardType.HALF_PIC;
			}

			// 过滤条件
			if ((imageInfo.getWidth() < minWidth)
					|| (imageInfo.getHeight() < minHeight))
				return CardType.PURE_TEXT;

			// Height over width above 4 counts as too tall. Example: a 300 x 1500 image has a
			// ratio of 5 and becomes text only.
			if (imageInfo.getHeight() / (float) imageInfo.getWidth() > 4) {
				return CardType.PURE_TEXT;
			}

			int finalHeight = getImgResizedHeight(imageInfo);

			double weight = 0.9;

			// Example with card height 1000 and screen width 1080: a 600 x 400 image resizes to a
			// height of 720, which is below 900, so it gets HALF_PIC; a 400 x 600 image resizes to
			// 1620 and gets FULL_PIC.
			if (finalHeight < (cardHeight * weight)) {
				return CardType.HALF_PIC;
			} else {
				return CardType.FULL_PIC;
			}

		}

		public CardType defaultType() {
			return CardType.PURE_TEXT;
		}
	}

	/**
	 * Throws IllegalArgumentException on a null activity; the application must be a
	 * ZhiyueApplication, or the casts below fail.
	 */
	public CardViewBuilder(Activity context) {
		if (context == null) {
			throw new IllegalArgumentException("context should not be null");
		}
		this.context = context;
		this.context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		this.systemManager = ((ZhiyueApplication) context.getApplication())
				.getSystemManager();
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageFetcher = ((ZhiyueApplication) this.context.getApplication()).createScopedImageFetcher();

		if (viewFactory == null) {
			viewFactory = new ViewFactory();
		}

		// Sums of the image frame's insets, top plus bottom and left plus right, which are later
		// taken from the space left for the right-side picture.
		imgFramHeight = getDimensionPixelSize(R.dimen.card_pic2_image_frame_bottom)
				+ getDimensionPixelSize(R.dimen.card_pic2_image_frame_top);
		imgFramWidth = getDimensionPixelSize(R.dimen.card_pic2_image_frame_left)
				+ getDimensionPixelSize(R.dimen.card_pic2_image_frame_right);
		cardHeight = getCardHeight();
		maxImageWidth = displayMetrics.widthPixels;

		headLineTopHeight = getDimensionPixelSize(R.dimen.card_edge_size);
		headLineHeight = calcHeadlineHeight();
		timeHeight = calcTimeHeight();

		noteLeftWidth = getDimensionPixelSize(R.dimen.card_edge_size);
		noteRightWidth = getDimensionPixelSize(R.dimen.card_edge_size);
		noteSplitorWidth = getDimensionPixelSize(R.dimen.card_edge_splitor)
				+ getDimensionPixelSize(R.dimen.card_edge_splitor_marginRight);
		// The splitter height reuses the card edge size.
		splitorHeight = noteLeftWidth;

		// Text line widths are the screen width minus the side margins; a note also loses its
		// vertical bar and margin. Example: width 1080 with edges of 30 gives 1020, and with a bar
		// of 4 plus a margin of 10 the note width is 1006.
		normalEdgeWidth = displayMetrics.widthPixels - noteLeftWidth
				- noteRightWidth;
		noteEdgeWidth = displayMetrics.widthPixels - noteLeftWidth
				- noteRightWidth - noteSplitorWidth;

		titleFontSize = getDimensionPixelSize(R.dimen.font_size_large);
		Resources res = context.getResources();
		titleColor = res.getColor(R.color.main_card_text_title);

		noteFontSize = getDimensionPixelSize(R.dimen.font_size_normal);
		noteColor = res.getColor(R.color.main_card_ownerfield_text);

		absFontSize = getDimensionPixelSize(R.dimen.font_size_normal);
		absColor = res.getColor(R.color.main_card_text_sub);
	}

	/**
	 * Recycles the image views under the given view and the title and summary text views in its
	 * holder; a null view or a missing tag skips the text views.
	 */
	public void releaseView(View view) {
		ImageWorker.recycleImageViewChilds(view);
		if (view != null && view.getTag() != null) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			ViewUtils.recycleTextView(viewHolder.articleTitle);
			ViewUtils.recycleTextView(viewHolder.articleAbstract);
		}
	}

	private int getFrameHeight() {
		return ((ZhiyueApplication) context.getApplication())
				.getSystemManager().getUserFrameHeight();
	}

	/**
	 * The frame height minus the banner; in fixed-nav mode the footer's measured height is also
	 * taken off. measure(0, 0) measures it unconstrained, and a missing footer counts as 0.
	 */
	public int getCardHeight() {
		int ret;
		if (((ZhiyueApplication) context.getApplication()).getAppContext()
				.getAppParams().isFixNav()) {
			int height = 0;
			View view = context.findViewById(R.id.nav_fix_footer);
			if (view != null) {
				view.measure(0, 0);
				height = view.getMeasuredHeight();
			}
			ret = getFrameHeight() - getDimensionPixelSize(R.dimen.banner_height)
					- height;
		} else {
			ret = getFrameHeight() - getDimensionPixelSize(R.dimen.banner_height);
		}

		return ret;
	}

	private int getDimensionPixelSize(int res) {
		return systemManager.getDimensionPixelSize(res);
	}

	// 计算"头条"的textview 高度
	private int calcHeadlineHeight() {
		Resources res = context.getResources();
		int fontSize = getDimensionPixelSize(R.dimen.font_size_normal);
		String text = res.getString(R.string.label_headline);
		int color = res.getColor(R.color.font_white);
		return SystemManagers.getTextHeight(text, fontSize, color);
	}

	// 计算时间高度
	private int calcTimeHeight() {
		Resources res = context.getResources();

		int fontSize = getDimensionPixelSize(R.dimen.font_size_small);
		String text = res.getString(R.string.test_data);
		int color = res.getColor(R.color.main_card_feedpart_feed_info_sub);
		int h1 = SystemManagers.getTextHeight(text, fontSize, color);
		int h2 = getDimensionPixelSize(R.dimen.btn_fontsize_small_padding_top)
				+ getDimensionPixelSize(R.dimen.btn_fontsize_normal);
		return h2 > h1 ? h2 : h1;
	}

	/**
	 * Logs the dimensions that feed the layout math.
	 */
	private void dump() {
		Resources res = context.getResources();
		Log.d(TAG, "getFrameHeight() = " + getFrameHeight());
		Log.d(TAG,
				"getDimension(resources, R.dimen.font_size_large) = "
						+ getDimensionPixelSize(R.dimen.font_size_large));
		Log.d(TAG,
				"getDimension(resources, R.dimen.font_size_normal) = "
						+ getDimensionPixelSize(R.dimen.font_size_normal));
		Log.d(TAG,
				"getDimension(resources, R.dimen.banner_height) = "
						+ getDimensionPixelSize(R.dimen.banner_height));
		Log.d(TAG,
				"getDimension(resources, R.dimen.font_size_small) = "
						+ getDimensionPixelSize(R.dimen.font_size_small));
		Log.d(TAG,
				"getDimension(resources, R.dimen.btn_fontsize_normal) = "
						+ getDimensionPixelSize(R.dimen.btn_fontsize_normal));
		Log.d(TAG,
				"getDimension(resources, R.dimen.btn_fontsize_small_padding_top) = "
						+ getDimensionPixelSize(R.dimen.btn_fontsize_small_padding_top));
		Log.d(TAG,
				"getDimension(resources, R.dimen.card_edge_size) = "
						+ getDimensionPixelSize(R.dimen.card_edge_size));
		Log.d(TAG,
				"getDimension(resources, R.dimen.card_edge_splitor_marginRight) = "
						+ getDimensionPixelSize(R.dimen.card_edge_splitor_marginRight));
		Log.d(TAG, "timeHeight = " + calcTimeHeight());
		Log.d(TAG, "noteLeftWidth = " + noteLeftWidth);
		Log.d(TAG, "noteRightWidth = " + noteRightWidth);
		Log.d(TAG, "noteSplitorWidth = " + noteSplitorWidth);
	}

	public View selectViewTemplate(View contextView, CardMetaAtom cardAtom,
			boolean isHeadLine, CardTypeDecider decider, ImageWorker.ImageQuery.Callback callback) {
		// The image shown is the article's image info for its own image id; it may be null, which
		// the decider turns into a text-only card.
		ImageInfo imageInfo = cardAtom.getArticle().getImageInfo(
				cardAtom.getArticle().getImageId());

		CardType cardType = decider.decideType(imageInfo, cardAtom.getArticle().getContent().containsVideo());

		return viewFactory.getView(contextView, isHeadLine, cardType, imageInfo,
				cardAtom.getArticleTitle(), cardAtom.getNote(),
				cardAtom.getArticle().getContent().getSummary(), callback);
	}

	/**
	 * The ViewHolder must come from a view returned by selectViewTemplate. Pin and hot-count views
	 * are always set, and a non-blank note on the article returns early, so the summary text is
	 * then left untouched.
	 */
	public void setViewText(CardMetaAtom cardAtom, ViewHolder viewHolder) {
		viewHolder.articleTitle.setText(cardAtom.getArticleTitle());
		if (cardAtom.isPin()) {
			viewHolder.articlePin.setVisibility(View.VISIBLE);
		} else {
			viewHolder.articlePin.setVisibility(View.GONE);
		}

		viewHolder.articleTime.setText(DateUtils.friendDate(cardAtom
				.getArticle().getArticleTime()));
		viewHolder.imageId = cardAtom.getArticle().getImageId();

		if (cardAtom.getHotCount() > 0) {
			viewHolder.articleHotIcon.setVisibility(View.VISIBLE);
			viewHolder.articleHotCount.setVisibility(View.VISIBLE);
			viewHolder.articleHotCount.setText(String.valueOf(cardAtom
					.getHotCount()));
		} else {
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not a count is
			// shown.
			viewHolder.articleHotIcon.setVisibility(View.INVISIBLE);
			viewHolder.articleHotCount.setVisibility(View.INVISIBLE);
		}

		ArticleNote note = cardAtom.getArticle().getNote();
		if (note != null) {
			String noteText = note.getNoteText();
			if (StringUtils.isNotBlank(noteText)) {
				viewHolder.ownerMsg.setText(noteText);
				return;
			}
		}

		String content = cardAtom.getArticle().getContent().getSummary();
		if (StringUtils.isNotBlank(content) && content.length() > MAX_ABS_LENGTH) {
			content = content.substring(0, MAX_ABS_LENGTH);
		}
		viewHolder.articleAbstract.setText(content);
	}

	/**
	 * The null checks matter because text-only card holders have no video icon.
	 */
	public void setArticleVideoImage(CardMetaAtom cardAtom,
			ViewHolder viewHolder) {
		if (cardAtom.getArticle().getContent().containsVideo()) {
			if (viewHolder.videoIcon != null) {
				viewHolder.videoIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (viewHolder.videoIcon != null) {
				viewHolder.videoIcon.setVisibility(View.GONE);
			}
		}
	}

	private void setImageView(String id, int width, int height,
			ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
		imageFetcher.loadImage(id, width, height, imageView, callback);
	}

	/**
	 * The image's height when scaled to the screen width, or 0 when there is no image or its width
	 * is 0. Example: on a screen 1080 wide, a 600 x 400 image gives 1080 * 400 / 600 = 720.
	 */
	protected static int getImgResizedHeight(ImageInfo imageInfo) {
		if (imageInfo == null || imageInfo.getWidth() == 0) {
			return 0;
		}

		return (CardViewBuilder.maxImageWidth * imageInfo.getHeight())
				/ imageInfo.getWidth();
	}

}
