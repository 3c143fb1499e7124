/*
 * Holds the data for one share action (text, title, URL, candidate images, bitmap and a type code)
 * and derives from it the text and image each share channel needs. The shorter constructors all
 * chain into the thirteen-argument one, which is the only one that assigns most fields, filling in
 * defaults for what they omit. Subclasses must supply buildMessageBody and may override the QQ and
 * WeChat texts, while the email title and body are built here from the same getters.
 * loadCurrentShareImageInfo chooses the image to share from the type code, the optional imageUrl
 * and the candidate list at shareImageIndex.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareInfo {

	public static final int SHARE_TYPE_ARTICLE = 1;
	public static final int SHARE_TYPE_SHOP = 2;
	public static final int SHARE_TYPE_COUPON = 3;

	/**
	 * Checked by isShareApp, and it changes how loadCurrentShareImageInfo builds the image.
	 */
	public static final int SHARE_TYPE_APP = -1;

	public static final int SHARE_TYPE_TEXT = 0;

	private static final String TAG = "ShareAction";

	private String detail;
	private final Bitmap shareBitmap;
	private final String title;
	private final String articleId;
	private final String description;
	private final String shareText;
	private String imageUrl;
	private final int shareImageIndex;
	private final String shareUrl;
	private List<ImageInfo> candiateImages;
	private final String couponId;
	private String appName;
	private String sms;
	private String email;
	// 1:为文章分享，2：为商店分享,3：优惠券分享，-1：应用分享，0：文字分享
	private int shareType;

	/**
	 * Chains with type SHARE_TYPE_ARTICLE, an empty description and a null couponId, and the
	 * twelve-argument constructor then adds an empty sms.
	 */
	public ShareInfo(String detail, String title, String articleId,
			String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, Bitmap shareBitmap, String appName) {
		this(detail, title, articleId, shareText, shareImageIndex, shareUrl,
				candiateImages, shareBitmap, SHARE_TYPE_ARTICLE, "", null,
				appName);
	}

	/**
	 * imageUrl and email are not set here and stay null unless a setter or the app-share
	 * constructor assigns them.
	 */
	public ShareInfo(String detail, String title, String articleId,
			String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, Bitmap shareBitmap, int shareType,
			String description, String couponId, String appName, String sms) {
		this.detail = detail;
		this.title = title;
		this.articleId = articleId;
		this.shareImageIndex = shareImageIndex;
		this.shareText = shareText;
		this.shareUrl = shareUrl;
		this.candiateImages = candiateImages;
		this.shareBitmap = shareBitmap;
		this.description = description;
		this.shareType = shareType;
		this.couponId = couponId;
		this.appName = appName;
		this.sms = sms;
	}
	
	public ShareInfo(String detail, String title, String articleId,
			String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, Bitmap shareBitmap, int shareType,
			String description, String couponId, String appName) {
		this(detail, title, articleId, shareText, shareImageIndex, shareUrl,
				candiateImages, shareBitmap, shareType, description, couponId,
				appName, "");

	}

	/**
	 * Chains through the article constructor, so shareType starts as SHARE_TYPE_ARTICLE and must
	 * be overwritten after this(...) returns. The candidate list holds one "qr" entry and the
	 * index is 0, so loadCurrentShareImageInfo finds a non-null entry and reaches the app branch.
	 */
	public ShareInfo(String shareTitle, String shareText, String imageUrl,
			String shareUrl, String sms, String email, String appName) {
		this("", shareTitle, "", shareText, 0, shareUrl, buildQrImageList(),
				null, appName);
		this.imageUrl = imageUrl;
		this.shareType = -1;
		this.sms = sms;
		this.email = email;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public static List<ImageInfo> buildQrImageList() {
		return buildSingleImageList("qr");
	}

	/**
	 * Adds one ImageInfo for each non-blank URL, with its id taken from
	 * ArticleContentTransform.getImageId. Blank URLs are skipped, so output positions can differ
	 * from input positions. A null list throws NullPointerException on size().
	 */
	public static List<ImageInfo> buildImageList(List<String> imageUrls) {
		List<ImageInfo> images = new ArrayList<ImageInfo>(imageUrls.size());
		for (String imageUrl : imageUrls) {
			if (!StringUtils.isBlank(imageUrl)) {
				ImageInfo imageInfo = new ImageInfo();
				String imageId = ArticleContentTransform.getImageId(imageUrl);
				imageInfo.setImageId(imageId);
				images.add(imageInfo);
			}
		}
		return images;
	}

	public static List<ImageInfo> buildSingleImageList(String imageId) {
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageId(imageId);
		List<ImageInfo> images = new ArrayList<ImageInfo>(1);
		images.add(imageInfo);
		return images;
	}

	// 分享的内容
	public String getDetail() {
		return detail;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getShareText() {
		return shareText;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<ImageInfo> getCandiateImages() {
		return candiateImages;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	public int getShareType() {
		return shareType;
	}

	public boolean isShareApp() {
		return shareType == SHARE_TYPE_APP;
	}

	public boolean isShareArticle() {
		return shareType == SHARE_TYPE_ARTICLE;
	}

	public boolean isShareShop() {
		return shareType == SHARE_TYPE_SHOP;
	}

	public boolean isShareCoupon() {
		return shareType == SHARE_TYPE_COUPON;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getCouponId() {
		return couponId;
	}

	public abstract String buildMessageBody();

	/**
	 * Returns null when there are no candidates or the selected entry is null. shareImageIndex
	 * must be within the list, or get throws IndexOutOfBoundsException.
	 */
	public ShareImageInfo loadCurrentShareImageInfo(
			ArticleContentTransform articleContentTransform) {
		ShareImageInfo info = null;
		if (candiateImages == null || candiateImages.isEmpty())
			return info;
		ImageInfo imageInfo = candiateImages.get(getShareImageIndex());
		if (imageInfo != null) {
			// 分享应用时，创建构造一个ImageInfo 返回
			if (isShareApp() || !StringUtils.isBlank(imageUrl)) {
				if (isShareApp()) {
					ImageInfo tempImageInfo = new ImageInfo();
					tempImageInfo.setImageId(imageUrl);
					tempImageInfo.setWidth(200);
					tempImageInfo.setHeight(200);
					info = new ShareImageInfo(articleContentTransform
							.getLocalImageFileName(tempImageInfo),
							articleContentTransform.getImageUrl(
									tempImageInfo.getImageId(), tempImageInfo));

				} else {
					info = new ShareImageInfo(
							articleContentTransform
									.getLocalImageFileName(imageUrl), imageUrl);
				}
			} else {
				info = new ShareImageInfo(
						articleContentTransform.getLocalImageFileName(imageInfo),
						articleContentTransform.getImageUrl(
								imageInfo.getImageId(), imageInfo));
			}
		}
		return info;
	}

	public String buildQQShareText() {
		return "";
	}

	public String buildWxShareText() {
		return getShareText() != null ? getShareText() : "";
	}

	/**
	 * Formats once to measure the length, and if it exceeds 140 characters it shortens only the
	 * description and then formats again. Example: the first result is 160 characters, so
	 * cutLength = 160 - 140 + 3 = 23. A 50-character description keeps 50 - 23 - 1 = 26 characters
	 * plus "...", making the text 139 characters. A description of 23 characters or fewer becomes
	 * just "...".
	 */
	public static String buildShopShareText(Context context, String name,
			String description, String url, String sourceName) {
		// 内容长度控制
		String tempString = String.format(
				context.getString(R.string.shop_share_text), name, description,
				url, sourceName);
		String ellipsis = "...";// 省略号
		if (tempString.length() > 140) {
			int cutLength = tempString.length() - 140 + ellipsis.length();
			if (description.length() > cutLength) {
				description = description.substring(0,
						description.length() - cutLength - 1)
						+ ellipsis;
			} else {
				description = ellipsis;
			}
		}
		return String.format(
				context.getString(R.string.shop_share_text), name, description,
				url, sourceName);
	}

	/**
	 * Uses the same 140-character shortening of the description as buildShopShareText, applied to
	 * the coupon string resource.
	 */
	public static String buildCouponShareText(Context context, String name,
			String description, String url, String sourceName) {

		// 控制长度
		String tempString = String.format(
				context.getString(R.string.coupon_share_text), name,
				description, url, sourceName);
		String ellipsis = "...";// 省略号
		if (tempString.length() > 140) {
			int cutLength = tempString.length() - 140 + ellipsis.length();
			if (description.length() > cutLength) {
				description = description.substring(0,
						description.length() - cutLength - 1)
						+ ellipsis;
			} else {
				description = ellipsis;
			}
		}
		return String.format(
				context.getString(R.string.coupon_share_text), name,
				description, url, sourceName);

	}

	/**
	 * Pairs the local cache file name with the remote URL of the chosen image. Because it is an
	 * inner class, each instance belongs to a ShareInfo.
	 */
	public class ShareImageInfo {
		String imageLocalFileName;
		String imageRemoteUrl;

		public ShareImageInfo(String imageLocalFileName, String imageRemoteUrl) {
			this.imageLocalFileName = imageLocalFileName;
			this.imageRemoteUrl = imageRemoteUrl;
		}
	}

	public static final int MAX_TEXT_LENGTH_IN_EMAIL_TITLE = 20;

	/**
	 * Uses the title when it is non-blank. Otherwise it uses the share text, and when that is
	 * longer than max_len it keeps max_len - 1 characters plus "...". For example, with 20 and a
	 * 30-character text, 19 characters plus "..." gives 22. A blank or null result becomes "".
	 */
	protected String buildEmailSubTittle(int max_len) {
		String subTitle = null;
		if (StringUtils.isBlank(this.getTitle())) {
			if (this.getShareText() != null) {
				if (this.getShareText().length() > max_len) {
					subTitle = this.getShareText().substring(0, max_len - 1)
							+ "...";
				} else {
					subTitle = this.getShareText();
				}
			}
		} else {
			subTitle = this.getTitle();
		}
		if (StringUtils.isBlank(subTitle)) {
			subTitle = "";
		}
		return subTitle;
	}

	public String buildEmailTitle() {
		String subTitle = buildEmailSubTittle(MAX_TEXT_LENGTH_IN_EMAIL_TITLE);
		return subTitle + "【分享自" + appName + "】";
	}

	/**
	 * Adds the bold title, the detail and the share text as paragraphs, each only when non-blank,
	 * then a break and a link to the share URL. Html.fromHtml turns this markup into styled text.
	 */
	public Spanned buildEmailBody() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getTitle())) {
			sb.append("<p>").append("<b>").append(getTitle()).append("</b>")
					.append("</p>");
		}
		if (StringUtils.isNotBlank(getDetail())) {
			sb.append("<p>" + getDetail() + "</p>");
		}
		if (StringUtils.isNotBlank(getShareText())) {
			sb.append("<p>" + getShareText() + "</p>");
		}
		sb.append("<br />");
		sb.append("<p>" + "<a href=\"").append(getShareUrl())
				.append("\">" + "查看原文" + "</a>" + "</p>");
		Spanned spanned = Html.fromHtml(sb.toString());
		Log.d(TAG, spanned.toString());
		return spanned;
	}

}
