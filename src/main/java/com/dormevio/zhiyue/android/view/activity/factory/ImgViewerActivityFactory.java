/*
 * Launches the image viewer activity and gives the viewer a way to read back what it was sent.
 * Callers pass URL strings, an Article, image drafts or ready Image entries. Each form becomes a
 * list of Image entries tagged as file or URL, and buildIntent writes that list as a JSON string
 * extra next to the offset, title and sharing extras. The getters read the same keys on the
 * viewer's side: they parse the JSON back into Image objects and supply defaults for absent
 * extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class ImgViewerActivityFactory {

	private static final String KEY_IMAGE_URLS = "imgUrls";
	private static final String KEY_IMAGE_OFFSET = "imgOffset";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHARE_TEXT = "shareText";
	private static final String KEY_ARTICLEID = "articleId";
	private static final String KEY_NEED_SHARE = "needShare";

	/**
	 * Returns null when the image list cannot be written as JSON, and the start methods check for
	 * null so nothing launches in that case. A blank article id, title or share text is left out
	 * entirely, so the matching getter returns null rather than an empty string.
	 */
	private static Intent buildIntent(Context from, List<Image> imgUrls,
			int imgOffset, String articleId, String title, String shareText,
			boolean needShare) {
		Intent intht = null;
		try {
			intht = new Intent(from, ImgViewerActivity.class);
			String imgUrlJson = JsonWriter.writeValue(imgUrls);
			intht.putExtra(KEY_IMAGE_URLS, imgUrlJson);
			intht.putExtra(KEY_IMAGE_OFFSET, imgOffset);
			if (StringUtils.isNotBlank(articleId))
				intht.putExtra(KEY_ARTICLEID, articleId);
			if (StringUtils.isNotBlank(title))
				intht.putExtra(KEY_TITLE, title);
			if (StringUtils.isNotBlank(shareText))
				intht.putExtra(KEY_SHARE_TEXT, shareText);
			intht.putExtra(KEY_NEED_SHARE, needShare);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			intht = null;
		}
		return intht;
	}

	public static boolean getNeedShare(Intent intent) {
		// Defaults to true, so an intent that lacks this extra still enables sharing.
		return intent.getBooleanExtra(KEY_NEED_SHARE, true);
	}

	public static String getInputShareText(Intent intent) {
		return intent.getStringExtra(KEY_SHARE_TEXT);
	}

	public static String getInputImgTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLEID);
	}

	/**
	 * Reverses the JSON encoding done in buildIntent. Returns null when the extra is missing or
	 * cannot be parsed, so the viewer has to cope with a null list.
	 */
	public static List<Image> getInputImageUrls(Intent intent) {
		String json = intent.getStringExtra(KEY_IMAGE_URLS);
		try {
			return JsonParser.getArrayEx(json, Image.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getInputImageOffset(Intent intent) {
		// The offset indexes the image list; when the extra is absent it is 0, which opens the
		// first image.
		return intent.getIntExtra(KEY_IMAGE_OFFSET, 0);
	}

	public static void supperStart(Context from, List<Image> imgUrls,
			int imgOffset, String articleId, String title, String shareText,
			boolean needShare) {
		Intent intht = buildIntent(from, imgUrls, imgOffset, articleId, title,
				shareText, needShare);
		if (intht != null)
			from.startActivity(intht);
	}

	public static void start(Context from, String imgUrl, String articleId,
			String title, String shareText, boolean needShare) {
		// A single URL becomes a one-element list opened at offset 0.
		List<String> imgs1 = new ArrayList<String>(1);
		imgs1.add(imgUrl);
		start(from, imgs1, 0, articleId, title, shareText, needShare);
	}

	public static void start(Context from, Article article, int imgOffset,
			boolean needShare) {
		// Every image of the article's content is passed as a URL, and the article's own id, title
		// and share text fill the optional extras.
		List<String> pics = article.getContent().getImageUrls();
		Intent intht = buildIntent(from, toUrlList(pics), imgOffset,
				article.getId(), article.getTitle(), article.getShareText(),
				needShare);
		if (intht != null)
			from.startActivity(intht);
	}

	public static void start(Context from, List<String> imgUrls, int imgOffset,
			String articleId, String title, String shareText, boolean needShare) {
		Intent intht = buildIntent(from, toUrlList(imgUrls), imgOffset,
				articleId, title, shareText, needShare);
		if (intht != null)
			from.startActivity(intht);
	}

	public static void start(Context from, List<ImageDraftImpl> imgUrls,
			int imgOffset, String articleId, String title, String shareText,
			boolean needShare, int screenWidth) {
		Intent intht = buildIntent(from,
				toDraftImageList(imgUrls, screenWidth), imgOffset, articleId,
				title, shareText, needShare);
		if (intht != null)
			from.startActivity(intht);
	}

	private static List<Image> toUrlList(List<String> imgs) {
		return transform(imgs, ImageType.URL);
	}

	/**
	 * Local drafts keep their file path. Remote drafts are turned into a URL sized for the given
	 * screen width through ZhiyueUrl.genImageUrl0, with 0 as the last argument.
	 */
	private static List<Image> toDraftImageList(List<ImageDraftImpl> imgs,
			int screenWidth) {
		List<Image> result = new ArrayList<>(imgs.size());
		for (ImageDraftImpl img : imgs) {
			if (img.isLocal()) {
				result.add(new Image(ImageType.FILE, img.getPath()));
			} else {
				result.add(new Image(ImageType.URL, ZhiyueUrl.genImageUrl0(
						img.getPath(), screenWidth, 0)));
			}
		}
		return result;
	}

	private static List<Image> toFileList(List<String> imgs) {
		return transform(imgs, ImageType.FILE);
	}

	/**
	 * Tags each string with the same type and keeps list order, so imgOffset still points at the
	 * same image.
	 */
	private static List<Image> transform(List<String> imgs, ImageType type) {
		List<Image> result = new ArrayList<>(imgs.size());
		for (String img : imgs) {
			result.add(new Image(type, img));
		}
		return result;
	}

	/**
	 * Travels through the intent as JSON, so its public fields and accessors are what the writer
	 * and parser work with. rotate is 0 for every entry this factory builds.
	 */
	public static class Image {

		public ImageType type;
		public int rotate;

		public Image() {
		};

		public ImageType getType() {
			return type;
		}

		public int getRotate() {
			return rotate;
		}

		public void setRotate(int rotate) {
			this.rotate = rotate;
		}

		public void setType(ImageType type) {
			this.type = type;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String img;

		public Image(ImageType type, String img) {
			super();
			this.type = type;
			this.img = img;
			rotate = 0;
		}

		@Override
		public String toString() {
			return img;
		}
	}

	public static enum ImageType {
		FILE, URL;
	}

}
