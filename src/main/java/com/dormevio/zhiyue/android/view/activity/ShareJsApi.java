/*
 * A JavaScript bridge command named "share" that reads six positional parameters (type, entity id,
 * title, text, url, image) and opens ShareAction with them. doJsApi builds an ArticleShareInfo for
 * type "1" or a TextShareInfo for type "0"; any other type shares nothing. The built share is kept
 * in a field so that onActivityResult can resume it after the user binds a weibo account through
 * the three request codes.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.TextShareInfo;

import java.util.List;

public class ShareJsApi extends JsApi {
	/**
	 * Share built by the latest doJsApi call; null means no share is pending.
	 */
	ShareInfo shareInfo = null;
	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;
	ZhiyueModel zhiyueModel;
	ArticleContentTransform articleContentTransform;
	LayoutInflater layoutInflater;
	int request_code_sina_bind;
	int request_code_qq_weibo_bind;
	int request_code_renren_bind;

	public ShareJsApi(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel ZhiyueModel, ArticleContentTransform articleContentTransform, LayoutInflater layoutInflater,
			int request_code_sina_bind, int request_code_qq_weibo_bind, int request_code_renren_bind) {
		super("share", PARA_COUNT);

		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.zhiyueModel = ZhiyueModel;
		this.articleContentTransform = articleContentTransform;
		this.layoutInflater = layoutInflater;

		this.request_code_sina_bind = request_code_sina_bind;
		this.request_code_qq_weibo_bind = request_code_qq_weibo_bind;
		this.request_code_renren_bind = request_code_renren_bind;
	}

	/**
	 * Getters read indexes 0 to 5, matching this count.
	 */
	static int PARA_COUNT = 6;

	public String getParamType() {
		return getApiParam(0);
	}

	public String getParamEntityId() {
		return getApiParam(1);
	}

	public String getParamTitle() {
		return getApiParam(2);
	}

	public String getParamText() {
		return getApiParam(3);
	}

	public String getParamUrl() {
		return getApiParam(4);
	}

	public String getParamImage() {
		return getApiParam(5);
	}

	public void doJsApi() {
		String title = getParamTitle();
		String text = getParamText();
		String link = getParamUrl();
		// Combined share text: title "A", text "B" and link "u" give "AB【u】"; a null part appears
		// as "null".
		String arg = title + text + "【" + link + "】";
		String entityId = getParamEntityId();
		String imageFileName = getParamImage();
		String imageFullyQualifiedUrl = null;
		if (imageFileName.contains("http://")) {
			imageFullyQualifiedUrl = imageFileName;
		} else {
			imageFullyQualifiedUrl = articleContentTransform.getImageUrl(
					imageFileName, null);
		}

		List<ImageInfo> imageInfoList = null;
		// The list is built from the raw parameter, not from the resolved URL.
		if (StringUtils.isNotBlank(imageFileName))
			imageInfoList = ShareInfo.buildSingleImageList(imageFileName);

		// Cleared first so an unknown type leaves nothing for onActivityResult to resume.
		shareInfo = null;
		String type = getParamType();
		if (StringUtils.equals("1", type)) {
			shareInfo = new ArticleShareInfo(
					title,
					entityId,
					arg,
					0,
					link,
					imageInfoList,
					((ZhiyueApplication) activity.getApplication())
							.getBaseAppParams().appChName(), text, arg);
		} else if (StringUtils.equals("0", type)) {
			shareInfo = new TextShareInfo(
					title,
					entityId,
					arg,
					0,
					link,
					imageInfoList,
					((ZhiyueApplication) activity.getApplication())
							.getBaseAppParams().appChName(), text, arg);
		}
		// The resolved URL is set here because neither constructor takes it.
		if (shareInfo != null) {
			shareInfo.setImageUrl(imageFullyQualifiedUrl);

			new ShareAction(activity, shareInfo, imageFetcher, zhiyueModel,
					articleContentTransform, layoutInflater,
					new ShareAction.WeiboNotBindOnShareCallback() {

						@Override
						public void onNotBind(ShareInfo shareInfo,
								String venderId) {
							ShareAction.gotoBindSns(activity, venderId,
									request_code_sina_bind, request_code_qq_weibo_bind,
									request_code_renren_bind);

						}

					});
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Matching the request code against the bind codes is left to ShareAction.
		if (shareInfo != null) {
			ShareAction.onActivityResult(requestCode, resultCode, data, activity,shareInfo,request_code_sina_bind,request_code_qq_weibo_bind,request_code_renren_bind);
		}
	}
}
