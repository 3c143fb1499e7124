/*
 * Shows an article's images as a swipeable pager, one page per ImageInfo, with a header, footer
 * and info panel that share one banner visibility flag. onCreate reads the image list from the
 * article, builds the footer and adapter, then moves to a page taken from saved state or from an
 * "imageInfoId" extra. Each page change updates currentIndex, the title counter, the description
 * text and the link label. currentIndex drives sharing, saving, the more dialog and the saved
 * instance state. currentOrintation decides how pages are sized, whether a tap toggles the banner,
 * whether the footer shows and whether the link label appears.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ArticleLink;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.List;

/**
 * 帖子画廊模式
 */
public class ArticleGallaryActivity extends ArticleActivityFrame {

	private final static String TAG = "ArticleGallaryActivity";
	
	/**
	 * Key under which onSaveInstanceState stores the page index and onCreate reads it back.
	 */
	private final static String BUNDLE_PAGER_INDEX = "bundle_pager_index";

	/**
	 * Zero-based position of the page on screen; only onPageSelected changes it, and sharing,
	 * saving, the title and the more dialog all read it.
	 */
	private int currentIndex = 0;

	private ViewPager gallaryPager;
	private TextView title, text, label;
	private View header, infoHolder;
	private List<ImageInfo> imageInfos;
	private DisplayMetrics displayMetrics;
	/**
	 * Last known orientation, set in onCreate and onConfigurationChanged; the adapter reads it
	 * each time it builds a page.
	 */
	private int currentOrintation;
	/**
	 * True while header, footer and info holder are shown; a single tap on a page flips it through
	 * gotoImgOnClick.
	 */
	private boolean isBannerVisible = true;

	/**
	 * Formats a one-based position and a total, so the third of five images shows "3 / 5".
	 */
	private static final String titleFromat = "%1$d / %2$d";

	/**
	 * Lets the superclass share the image on screen rather than a fixed one.
	 */
	@Override
	protected int getShareImageIndex() {
		return currentIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_gallary);
		// The sliding menu must exist before the next line sets its touch mode.
		super.initSlidingMenu();
		// sliding menu touch mode for the first page
		menu.setTouchModeAbove(0);
		setOldLikeStat(getArticle().getUserStat().getLiked());

		// The list must hold at least one image, because the description and label below read
		// index 0 directly.
		imageInfos = getArticle().getContent().getImageInfos();
		// Runs before any paging, with currentIndex still 0, so the title starts as "1 / n".
		setTitleView(currentIndex);
		header = findViewById(R.id.header);
		infoHolder = findViewById(R.id.info_holder);
		title = (TextView) findViewById(R.id.article_gallary_footer_title);
		text = (TextView) findViewById(R.id.article_gallary_footer_text);
		label = (TextView) findViewById(R.id.label_taobao_tag);
		// The footer constructor looks up footer_more through findViewById, so it needs the
		// content view set above.
		footer = new FooterView();
		initFooter();
		// Orientation is read before setLabel and before the adapter builds pages, since both
		// consult it.
		currentOrintation = getResources().getConfiguration().orientation;
		title.setText(getArticle().getTitle());
		text.setText(imageInfos.get(0).getDesc());
		setLabel(imageInfos.get(0));
		gallaryPager = (ViewPager) findViewById(R.id.gallary_pager);
		gallaryPager.setAdapter(new GallaryPagerAdapter());
		gallaryPager.setOnPageChangeListener(new GallaryPageChangeListener());

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		displayMetrics = application.getDisplayMetrics();

		// The listener is registered above, so moving to the restored page also updates the title,
		// text and label through onPageSelected.
		if (savedInstanceState != null) {
			gallaryPager.setCurrentItem(savedInstanceState
					.getInt(BUNDLE_PAGER_INDEX));
		}
		Intent intent = getIntent();
		// Runs after the restore, so an image id passed in the intent takes precedence over the
		// saved index.
		setPositionByIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		do {
			switch(requestCode) {
			// Results of the share-account binding screens are forwarded together with the current
			// article.
			case BIND_SINA_FOR_SHARE_FLAG:
			case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
			case BIND_RENREN_FOR_SHARE_FLAG:
				onShareBindActivityResult(requestCode, resultCode, data, getArticle());
				break;
				
			case REQUEST_COMMENTS:
				if (resultCode != RESULT_OK)
					break;

				// The comment list comes back indirectly: the intent carries only a long key, and
				// the list itself is fetched from ZhiyueBundle.
				long commentsId = data.getLongExtra(
						"bundle_comment_list", 0);
				List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(commentsId);
				// A missing or empty list leaves the footer and the article untouched.
				if (comments == null || comments.size() <= 0)
					break;

				data.getStringExtra("article_id");
				// If the count extra is absent, the article's current comment count is kept.
				int commentCount = data
						.getIntExtra(
								"bundle_comment_count",
								curAtom.getArticle().getStat().getCommentCount());

				// Updates both the footer display and the article held by curAtom, so the new
				// comments and count stay with the article.
				footer.setCommentCount(commentCount);
				curAtom.getArticle().setComment(comments);
				curAtom.getArticle().getStat().setCommentCount(commentCount);
				break;
				
			default:
				break;
			}
		} while(false);
	}

	private class GallaryPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			setTitleView(currentIndex);
			// first and last page use a different sliding menu touch mode
			if (currentIndex == 0 || currentIndex == imageInfos.size() - 1) {
				menu.setTouchModeAbove(0);
			} else {
				menu.setTouchModeAbove(2);
			}
			text.setText(imageInfos.get(position).getDesc());
			setLabel(imageInfos.get(position));
		}
	}
	
	/**
	 * With no intent, or a blank image id, the pager stays where it is.
	 */
	private void setPositionByIntent(Intent intent) {
		if (intent == null)
			return;
		String imgId = intent.getStringExtra("imageInfoId");
		if (!StringUtils.isBlank(imgId))
			gallaryPager.setCurrentItem(getIndex(imgId));
	}

	/**
	 * Linear search comparing the trimmed id with each image's id, so " abc " finds an image whose
	 * id is "abc". Returns -1 for a blank id, an empty or null list, or no match.
	 */
	private int getIndex(String imgId) {
		if(StringUtils.isBlank(imgId))
			return -1;
		
		if(imageInfos == null || imageInfos.size() == 0)
			return -1;
			
		for(int i = 0; i < imageInfos.size(); ++i) {
			ImageInfo imgInfo = imageInfos.get(i);
			if(imgInfo.getImageId() != null && imgId.trim().equals(imgInfo.getImageId()))
				return i;
		}
		
		return -1;
	}

	/**
	 * Builds a fresh view for each image page.
	 */
	private class GallaryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageInfos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View sourceView = inflater.inflate(R.layout.article_gallary_item, null);
			ImageInfo imgInfo = imageInfos.get(position);
			String url = articleContentTransform.getImageUrl(imgInfo.getImageId(), imgInfo);
			final ImageView imageView = (ImageView) sourceView
					.findViewById(R.id.img);
			final View progressBar = sourceView.findViewById(R.id.progressBar);
			// Outside landscape, pages fit the image to the screen and a single tap toggles the
			// banner; landscape pages get neither.
			if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
				((ImageViewTouch) imageView).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				((ImageViewTouch) imageView)
						.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
							@Override
							public void onSingleTapConfirmed() {
								gotoImgOnClick(imageView);
							}
						});
			}
			ImageWorker.ImageQuery.DefaultCallback defaultCallback = new ImageWorker.ImageQuery.DefaultCallback(
					displayMetrics, new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery q, Bitmap bitmap) {
							// On a null bitmap the progress bar stays visible and the image stays
							// empty.
							if (bitmap == null) {
								return;
							}
							progressBar.setVisibility(View.GONE);
							imageView.setImageBitmap(bitmap);
							// In landscape the width becomes the display's heightPixels and the
							// height keeps the bitmap's aspect ratio. For example, an 800x600
							// bitmap with heightPixels 1280 gets 1280 wide and 600/800*1280 = 960
							// high.
							if (currentOrintation == Configuration.ORIENTATION_LANDSCAPE) {
								int newWidth = displayMetrics.heightPixels;
								imageView.getLayoutParams().width = newWidth;
								imageView.getLayoutParams().height = (int) (bitmap
										.getHeight()
										/ (float) bitmap
												.getWidth() * newWidth);
							}
						}
					});
			imageFetcher.loadImageByUrl(url, imageView, defaultCallback);
			container.addView(sourceView);
			ImageWorker.hasRecycledImageViewChilds(sourceView);
			return sourceView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Bitmaps inside the page are recycled before the view leaves the container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how an orientation
		 * change reapplies the sizing and tap rules.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmaps still held by the pager's children before the superclass teardown.
		ImageWorker.recycleImageViewChilds(gallaryPager);		
		super.onDestroy();
	}

	/**
	 * The label appears only in portrait and only when the image has at least one link, and it
	 * uses just the first link. Type 0 dials the target and reports the call with the article and
	 * image ids, type 1 opens the target in the internal browser, and other types do nothing.
	 */
	private void setLabel(ImageInfo imgInfo) {
		final String imageId = imgInfo.getImageId();
		if (currentOrintation == Configuration.ORIENTATION_PORTRAIT
				&& imgInfo.getLinks() != null && imgInfo.getLinks().size() > 0) {
			label.setVisibility(View.VISIBLE);
			final ArticleLink articleLink = imgInfo.getLinks().get(0);
			label.setText(articleLink.getDesc());
			label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (articleLink.getType()) {
					case 0:
						ViewUtils.startTelephone(ArticleGallaryActivity.this, "tel:"
								+ articleLink.getTarget());
						UserClickCommiter userClickCommiter = new UserClickCommiter(
								zhiyueApplication);
						userClickCommiter.commitTel(
								articleLink.getTarget(), getArticle().getId(),
								imageId);
						break;
					case 1:
						InternalBrowserFactory.start(ArticleGallaryActivity.this, " ",
								articleLink.getTarget(), false, true, null, true);
						break;
					default:
						break;
					}
				}

			});
			
		} else {
			label.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Converts the zero-based index to the one-based counter text.
	 */
	private void setTitleView(int currentIndex) {
		setTitleView(String.format(titleFromat, currentIndex + 1,
				imageInfos.size()));
	}

	public void onSaveClick(View view) {
		onSave();
	}

	public void onFinishClick(View view) {
		finish();
	}

	/**
	 * Ends with the banner shown (the footer only outside landscape) and every page rebuilt under
	 * the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		currentOrintation = newConfig.orientation;
		if (isBannerVisible) {
			hideBanner();
		}
		showBanner();
		gallaryPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Saving needs mounted external storage and a local copy of the image, located by a file name
	 * derived from the image URL. Otherwise it shows a notice and returns; a null file name
	 * returns without a notice.
	 */
	private void onSave() {
		// 检测存储卡
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			notice("没检查到存储卡");
			return;
		}
		ImageInfo imgInfo = imageInfos.get(currentIndex);
		String fullImageUrl = articleContentTransform.getImageUrl(imgInfo.getImageId(), imgInfo);
		String srcFilename = articleContentTransform
				.getLocalImageFileName(fullImageUrl);
		if (srcFilename == null)
			return;

		// 检查原图
		File srcFile = new File(srcFilename);
		if (!srcFile.exists()) {
			notice("图片暂未下载成功");
			return;
		}

		// save
		String newFileName = null;
		if (title != null) {
			// Example: a title "Trip" on index 2 gives "Trip_2".
			newFileName = title.getText() + "_" + currentIndex;
		} else {
			newFileName = MD5String.getMD5(fullImageUrl + "_" + currentIndex);
			if (newFileName == null)
				newFileName = currentIndex + "";
		}
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		application
				.getAppContext()
				.getImageSaveStorage()
				.save(ArticleGallaryActivity.this, srcFilename, newFileName);
	}

	public void gotoImgOnClick(View view) {
		if (isBannerVisible) {
			hideBanner();
		} else {
			showBanner();
		}
	}

	private void showBanner() {
		header.setVisibility(View.VISIBLE);
		// The footer stays hidden in landscape even when the banner is shown.
		if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE)
			footer.footer.setVisibility(View.VISIBLE);
		infoHolder.setVisibility(View.VISIBLE);
		isBannerVisible = true;
	}

	private void hideBanner() {
		header.setVisibility(View.GONE);
		footer.footer.setVisibility(View.GONE);
		infoHolder.setVisibility(View.GONE);
		isBannerVisible = false;
	}

	@Override
	protected LikeView getLikeView() {
		return this.footer.getLikeView();
	}

	// 底部菜单设定
	protected class FooterView extends FooterViewBase {

		LinearLayout more;

		/**
		 * Applies the like, share and comment flags first, so the views exist before their icons
		 * are swapped for the gallery's.
		 */
		FooterView() {
			setNeedLikeAndShare(needLike, needShare, needComment);
			setMore();
			commentView.getImageButton().setImageResource(
					R.drawable.ico_imgviewer_comment);
			likeView.getImageButton().setImageResource(
					R.drawable.ico_imgviewer_like);
			likeView.setImageButtonResource(R.drawable.ico_imgviewer_like);
		}
		
		/**
		 * Shows the footer's more button; tapping it opens a MoreDialog for the article with its
		 * image list and currentIndex. clipId stays empty unless the clip and its meta are
		 * present.
		 */
		private boolean setMore() {
			more = (LinearLayout) findViewById(R.id.footer_more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Article article = getArticle();
					String articleId = article.getId();
					String userId = article.getCreater();
					String rawArticle = article.getContent().getRawText();
					String clipId = "";
					Clip clip = getClip();

					if (clip != null && clip.getMeta() != null)
						clipId = clip.getMeta().getId();

					MoreDialog moreDialog = new MoreDialog(getActivity(),
							zhiyueModel, article.getItemId(), clipId, null,
							articleId, userId, rawArticle,
							article.getContent().getImageInfos(), currentIndex,
						 getArticleType(), new DestoryPostAsyncTask.Callback() {
								@Override
								public void handle(ActionMessage result) {
									// A result code of 0 shows a success notice; any other code
									// shows the message carried by the result.
									if (result.getCode() == 0) {
										Notice.notice(getActivity(), "删除成功");
									} else {
										Notice.notice(getActivity(), result.getMessage());
									}

								}
							}, new MoreDialog.BlockUserCallback() {
								@Override
								public void onBlockUser(String userId) {
								}
							});
					moreDialog.show();
				}

			});
			return true;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored so a recreated activity returns to the same page.
		outState.putInt(BUNDLE_PAGER_INDEX, currentIndex);
		super.onSaveInstanceState(outState);
	}
}
