/*
 * Builds and drives the article page's WebView. The inner ArticleView sets up the WebView, turns
 * article content into HTML and loads it. After each page finishes it applies the stored font
 * size, fetches the article's image URLs in the background and swaps each finished file into the
 * page by script. Clicked links are routed in shouldOverrideUrlLoading by prefix and a one-letter
 * action code to the image viewer, the dialer, user, article or group screens, or the in-app
 * browser. Subclasses must call init(root) first, because onResume, onPause and the loaders use
 * articleView and imageLoader; initBaiduAd adds an ad banner to a given layout.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.baidu.ssp.mobile.AdBaiduLayout;
import com.baidu.ssp.mobile.AdBaiduListener;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.FontSizeMap;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.chatting.GroupInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class ArticleActivityView extends ArticleActivityFrame {

	static final String TAG = "ArticleActivityView";

	/**
	 * Slot ids that initBaiduAd compares by string equality; a match fetches an ad through
	 * zhiyueModel instead of creating an AdBaiduLayout.
	 */
	static final String INVALID_SLOT_ID_1 = "40813";
	static final String INVALID_SLOT_ID_2 = "2002915";
	static final String INVALID_SLOT_ID_3 = "6168";

	/**
	 * Owns the article WebView and its link button; init builds the single instance kept in
	 * articleView, and all loading, image swapping and video calls go through it.
	 */
	protected class ArticleView {

		WebView webView;
		/**
		 * Cleared the first time progress reaches 100, so the image switch in onProgressChanged
		 * runs at most once per view.
		 */
		boolean blockLoadingNetworkImage = true;
		final Button articleLink;
		boolean fontSizeSeted = false;
		/**
		 * loadVideo only sends its script while this is false, and pauseVideo only while it is
		 * true.
		 */
		boolean playingVideo = false;

		private ArticleView(View root) {
			webView = (WebView) root
					.findViewById(R.id.article_content_field);
			articleLink = (Button) root.findViewById(R.id.article_link_btn);
			if (showLink) {
				Log.d(TAG, "need link");
				articleLink.setVisibility(View.VISIBLE);
			} else {
				Log.d(TAG, "not need link");
				articleLink.setVisibility(View.GONE);
			}

			webView.setPadding(0, 0, 0, 0);
			// A scale of 0 leaves the initial zoom to the WebView's default.
			webView.setInitialScale(0);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Exceptions here are swallowed so a zoom setting failure cannot stop construction.
			try {
				webView.getSettings().setSupportZoom(true);
			} catch (Exception e) {
			}
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setLoadsImagesAutomatically(true);

			removeJavascriptInterface();

			// The hardware acceleration window flag exists only from API 11 on.
			if (SystemManagers.sdkVersion() >= 11) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			}

			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);

			// Injects HostJsScope under the name "video_play" for page script; the progress
			// override also turns image loading on once the page reports 100.
			webView.setWebChromeClient(new CustomChromeClient("video_play",
					HostJsScope.class) {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					Log.d(TAG, "webView - newProgress = " + newProgress);
					if (newProgress >= 100
							&& blockLoadingNetworkImage
							&& webView != null
							&& webView.getSettings() != null) {
						webView.getSettings().setLoadsImagesAutomatically(true);
						blockLoadingNetworkImage = false;
					}
				}
			});

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					Log.d(TAG, "webView - onLoadResource - :" + url);
				}

				// Any certificate error cancels the load instead of proceeding.
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel();
				}

				// On each finished page: reapply the stored font size, record every article image
				// URL as pending in resetImageUrls, start fetching them, then on API 11+ ask the
				// page's ZY script to load video.
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d(TAG, "webView - onPageFinished - :" + url);
					setFontSizeViaJS(view,
							getFontsizeIndex(zhiyueApplication
									.getArticleFontSize()));

					// Assumes curAtom holds an article with content at this point; the dereference
					// chain has no null checks.
					List<String> imageUrls = curAtom.getArticle().getContent()
							.getImageUrls();
					if (imageUrls != null && imageUrls.size() > 0) {
						resetImageUrls = new HashSet<String>(imageUrls);
						asyncLoadPageImage(imageUrls);
					}
					// API 11 及以上版本加载html5视频
					if (SystemManagers.sdkVersion() >= 11) {
						articleView.loadVideo(view);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.d(TAG, "webView - onPageStarted - :" + url);
				}

				// Returning true keeps the WebView from navigating; returning false lets it load
				// the URL itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView v, String url) {
					Log.d(TAG, "webView - shouldOverrideUrlLoading - :" + url);
					// Image-viewer links open the viewer only when the app allows article images,
					// but they are consumed either way.
					if (url.startsWith(ZhiyueUrl.viewImageUrlBase())) {
						boolean needImg = ((ZhiyueApplication) getApplication())
								.isArticleNeedImage();
						if (needImg) {
							boolean isShare = curAtom.getArticle().getShare() != 0;
							String hint = HtmlBuilder
									.getImageHint(url);
							// findPos maps the hint taken from the link to an index among the
							// content's image infos, which becomes the viewer's starting image.
							int pos = HtmlBuilder.findPos(hint,
									curAtom.getArticle().getContent()
											.getImageInfos());
							ImgViewerActivityFactory.start(getActivity(),
									curAtom.getArticle(), pos, isShare);
						}
						return true;
					} else if (url.startsWith("tel:")) {
						ViewUtils.startTelephone(getActivity(), url);
						// Example: "tel:12345" gives mobile "12345", which is reported as a click
						// together with the article id.
						String mobile = url.substring("tel:".length());
						new UserClickCommiter(zhiyueApplication).commitTel(
								mobile, getArticle().getId(), null);
						return true;
					} else if (url.startsWith("file://")) {
						return true;
					} else if (url.startsWith("local:")) {
						// The "local:" prefix is stripped and the rest opens in the internal
						// browser.
						String realUrl = url.substring("local:".length());
						InternalBrowserFactory.start(getActivity(), " ",
								realUrl, false, true, null, true);
						return true;
					} else {
						// Site links have the form domain, action letter, '/', id, and anything
						// after the next slash is dropped. Example: with domain D, "Du/42/x" gives
						// action 'u' and rest "42".
						final String domain = ZhiyueUrl.domain();
						// The length check keeps both charAt calls below in range.
						if (url.startsWith(domain)
								&& url.length() >= (domain.length() + 2)) {
							char action = url.charAt(domain.length());
							if (url.charAt(domain.length() + 1) == '/') {
								String rest = url.substring(domain.length() + 2);
								int endPos = rest.indexOf("/");
								// When rest starts with '/', endPos is 0 and rest is kept whole.
								if (endPos > 0) {
									rest = rest.substring(0, endPos);
								}
								switch (action) {
								// Uses the avatar and name from the article's users map when the
								// id is present there; otherwise only the id is passed.
								case 'u':
									Map<String, User> users = getArticle()
											.getUsers();
									if (users != null) {
										User user = users.get(rest);
										if (user != null) {
											UserInfoActivityFactory.start(
													getActivity(), rest,
													user.getAvatar(),
													user.getName(), false);
										} else {
											UserInfoActivityFactory.start(
													getActivity(), rest, false);
										}
									} else {
										UserInfoActivityFactory.start(
												getActivity(), rest, false);
									}
									return true;
								case 'i':
									// 'i' and 'p' both go to the article jumper with the id,
									// differing only in the second argument, 0 or 1.
									articleJumper.gotoArticleAction(rest, 0);
									return true;
								case 'g':
									GroupInfoActivityFactory.start(
											getActivity(), rest);
									return true;
								// For an anonymous user, the id is remembered in orderId and a
								// login prompt is shown; confirming starts VipLoginActivity with
								// request code 10. The link is consumed in every case.
								case 'f':
									// 如果是匿名用户
									if (zhiyueModel.getUser().isAnonymous()) {
										orderId = rest;
										CuttDialog
												.createConfirmDialog(
														getActivity(),
														getLayoutInflater(),
														getString(R.string.ask_login),
														getString(R.string.action_ask_login),
														getString(R.string.btn_login),
														true,
														new CuttDialog.ConfirmCallback() {
															@Override
															public void onClick(
																	View messageLayout) {
																VipLoginActivity
																		.startForResult(
																				getActivity(),
																				10);
															}
														});
										return true;
									}
									return true;
								case 'p':
									articleJumper.gotoArticleAction(rest, 1);
									return true;
								// Unknown action letters fall through to the generic site-link
								// handling below.
								default:
									break;
								}
							}

							// Any other site link with a slash after the action position opens in
							// the internal browser and is reported as a URL click; all remaining
							// URLs return false.
							if (url.length() >= (domain.length() + 2)
									&& url.charAt(domain.length() + 1) == '/') {
								InternalBrowserFactory.start(getActivity(),
										" ", url, false, true, null, true);
								new UserClickCommiter(zhiyueApplication)
										.commitUrlClick(url,
												getArticle().getId());
								return true;
							}
						}
						Log.d(TAG, "webView - not need overrideUrlLoading - :"
								+ url);
						return false;
					}
				}
			});
			// Starts hidden; setData makes the view visible after content is loaded.
			hide();
		}

		/**
		 * Each override passes straight to InjectedChromeClient, so behavior is that of the base
		 * class.
		 */
		public class CustomChromeClient extends InjectedChromeClient {

			public CustomChromeClient(String injectedName, Class injectedCls) {
				super(injectedName, injectedCls);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

		}

		/**
		 * Runs ZY.load() in the page's script; a null view or a video flagged as playing skips it.
		 */
		public void loadVideo(WebView view) {
			if (!playingVideo && view != null) {
				view.loadUrl("javascript:ZY.load()");
			}
		}

		/**
		 * Sends ZY.pause() and clears the flag; it does nothing once the WebView has been
		 * destroyed.
		 */
		public void pauseVideo() {
			if (playingVideo) {
				if (webView != null) {
					webView.loadUrl("javascript:ZY.pause()");
					playingVideo = false;
				}
			}
		}

		// 通过反射移除系统注入的 searchBoxJavaBridge_ 接口
		public void removeJavascriptInterface() {
			// Reflection failures are ignored silently; any other exception is printed, and
			// construction continues in both cases.
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("removeJavascriptInterface", String.class)
						.invoke(webView, "searchBoxJavaBridge_");
			} catch (ClassNotFoundException cnfe) {
			} catch (NoSuchMethodException nsme) {
			} catch (InvocationTargetException ite) {
			} catch (IllegalAccessException iae) {
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * webView is set to null so the image callbacks, which check it, skip their work after
		 * destroy.
		 */
		public void destroy() {
			if (webView != null) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.stopLoading();
				webView.destroy();
			}
			webView = null;
		}

		/**
		 * Maps SMALLER to 0, NORMAL to 1, LARGER to 2 and anything else to 1;
		 * FontSizeMap.getScript takes this index. A null size throws in the switch.
		 */
		private int getFontsizeIndex(WebSettings.TextSize fontSize) {
			int fontSizeIndex = 0;
			switch (fontSize) {
			case SMALLER:
				fontSizeIndex = 0;
				break;

			case NORMAL:
				fontSizeIndex = 1;
				break;

			case LARGER:
				fontSizeIndex = 2;
				break;

			default:
				fontSizeIndex = 1;
				break;
			}
			return fontSizeIndex;
		}

		/**
		 * Sends the script only when the requested index differs from the stored one. The new size
		 * is not saved here, and onPageFinished applies zhiyueApplication's stored size.
		 */
		public void setFontSize(WebSettings.TextSize fontSize) {
			int oFontsize = getFontsizeIndex(zhiyueApplication
					.getArticleFontSize());
			int fontsize = getFontsizeIndex(fontSize);
			if (oFontsize != fontsize) {
				if (oFontsize > fontsize) {
					setFontSizeViaJS(articleView.webView,
							getFontsizeIndex(fontSize));
				} else {
					setFontSizeViaJS(articleView.webView,
							getFontsizeIndex(fontSize));
				}
			}
		}

		/**
		 * The script runs in the current page through loadUrl.
		 */
		private void setFontSizeViaJS(WebView view, int fontSize) {
			view.loadUrl(FontSizeMap.getScript(fontSize));
		}

		private void hide() {
			articleLink.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}

		private void visible() {
			if (showLink) {
				articleLink.setVisibility(View.VISIBLE);
			} else {
				articleLink.setVisibility(View.GONE);
			}
			webView.setVisibility(View.VISIBLE);
		}

		/**
		 * Retries the images still pending, meaning those not yet swapped in, such as ones
		 * cancelled by onPause. The set is copied to a list because the load callbacks remove
		 * entries from resetImageUrls.
		 */
		public void loadRestImage() {
			Log.d(TAG, "loadRestImage()");
			if (resetImageUrls != null && resetImageUrls.size() > 0) {
				Log.d(TAG, "loadRestImage() size = " + resetImageUrls.size());
				List<String> imageUrls = new ArrayList<String>(
						resetImageUrls.size());
				imageUrls.addAll(resetImageUrls);
				webView.getSettings().setLoadsImagesAutomatically(true);
				asyncLoadPageImage(imageUrls);
			}
		}

		/**
		 * Nothing is fetched when the app disables article images or the list is empty. Otherwise
		 * the load starts 100 ms later on a Handler bound to the calling thread's looper.
		 */
		private void asyncLoadPageImage(final List<String> imageUrls) {
			Log.d(TAG, "asyncLoadPageImage");
			if (zhiyueApplication.isArticleNeedImage() && imageUrls != null
					&& imageUrls.size() > 0) {
				Log.d(TAG, "asyncLoadPageImage size = " + imageUrls.size());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						imageLoader.load(imageUrls, new ArticleImageLoader.Callback() {

							@Override
							public void finished(boolean success, String url,
									File localFile) {
								if (success && webView != null) {
									webView.getSettings()
											.setLoadsImagesAutomatically(true);
									// Only URLs whose file arrived leave the pending set, so
									// failed ones are retried on the next onResume.
									resetImageUrls.remove(url);
									String fileUrl = "file://"
											+ localFile.getAbsolutePath();
									String md5Url = MD5String.getMD5(fileUrl);
									webView.loadUrl(HtmlBuilder
											.buildchangeImageSrcScript(md5Url,
													fileUrl));
								}
							}

						});
					}
				}, 100);
			} else {
				Log.d(TAG, "asyncLoadPageImage = " + imageUrls);
			}
		}

		/**
		 * The transform's imageUrlBase is the base URL, so relative references in the generated
		 * HTML resolve against it.
		 */
		private void loadArticle(String transformed_html) {
			webView.loadDataWithBaseURL(
					articleContentTransform.imageUrlBase(),
					transformed_html, "text/html", "UTF-8", null);
		}

		/**
		 * A null article or content leaves the view unchanged and still hidden. Raw content is
		 * transformed and then loaded, transformed HTML is loaded as is, and any other type is
		 * rebuilt by transformFromHtml and loaded with the site domain as base.
		 */
		public void setData(ArticleMeta article, ArticleContent content) {
			if (article == null || content == null) {
				return;
			}
			ArticleContent.Type type = content.getType();
			Log.d(TAG, "type: " + type);
			switch (type) {
			case RAW_WITH_IMAGE:
			case RAW_WITH_NOIMAGE:
				tranformToHtml(content);
				loadArticle(content.getHtmlContent());
				break;
			case TRANSFORMED_HTML:
				loadArticle(content.getHtmlContent());
				break;
			default:
				transformFromHtml(content);
				webView.loadDataWithBaseURL(ZhiyueUrl.domain(),
						content.getHtmlContent(), "text/html", "UTF-8", null);
				break;
			}
			visible();
		}

		/**
		 * The target width is the screen width in dp minus 40. Example: 1080 px at density 3 gives
		 * 360 - 40 = 320. The transform fills imageUrls, which is then stored with the HTML on the
		 * content.
		 */
		public void tranformToHtml(ArticleContent content) {

			List<String> imageUrls = new ArrayList<String>(content.getImages()
					.size());
			int reqWidth = 0;
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			DisplayMetrics dm = application.getDisplayMetrics();
			reqWidth = (int) (dm.widthPixels / dm.density) - 40;
			String transformed_html = articleContentTransform.transform(
					content, imageUrls, reqWidth);
			content.setImageUrls(imageUrls);
			content.setHtmlContent(transformed_html);
		}

		/**
		 * Keeps image URLs already stored on the content. Otherwise it generates remote URLs from
		 * the image infos and stores them, so onPageFinished can find them.
		 */
		public void transformFromHtml(ArticleContent content) {
			List<String> imageUrls = content.getImageUrls();
			if (imageUrls == null || imageUrls.size() == 0) {
				imageUrls = articleContentTransform.genRemoteImageUrls(content
						.getImageInfos());
				Log.d("articleContent", "remoteImageUrls.size = "
						+ imageUrls.size());
				content.setImageUrls(imageUrls);
			}
			content.setHtmlContent(articleContentTransform
					.transformHtml(content));
		}

	}

	protected ArticleView articleView = null;
	protected ArticleImageLoader imageLoader;
	/**
	 * Image URLs not yet swapped into the page; replaced on every page finish and drained by
	 * successful loads.
	 */
	protected HashSet<String> resetImageUrls;
	protected ArticleJumper articleJumper;
	/**
	 * Set from an 'f' link when the user is anonymous.
	 */
	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * imageFetcher comes from the frame; the jumper receives the intent's need-ad flag.
	 */
	protected void init(View root) {
		articleView = new ArticleView(root);
		imageLoader = new ArticleImageLoader(imageFetcher);
		articleJumper = new ArticleJumper(this,
				ArticleActivityFactory.getInputNeedAd(getIntent()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries images left pending, for example those cancelled by onPause.
		articleView.loadRestImage();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(), cancel all image load task");
		// Pending image loads are cancelled and video paused before the superclass pauses.
		imageLoader.cancelAll();
		articleView.pauseVideo();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Guards against destroy arriving before init has run.
		if (articleView != null) {
			articleView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Any exception is swallowed, so ad setup can never break the article page.
	 */
	protected void initBaiduAd(final RelativeLayout layout, String adId) {
		try {
			if (StringUtils.equals(adId, INVALID_SLOT_ID_1)
					|| StringUtils.equals(adId, INVALID_SLOT_ID_2)
					|| StringUtils.equals(adId, INVALID_SLOT_ID_3)) {
				new GenericAsyncTask<AdItemMetas>() {

					@Override
					protected void query(
							GenericAsyncTask<AdItemMetas>.Result result)
							throws Exception {
						result.result = zhiyueModel.getAd();
					}
				}.setCallback(new GenericAsyncTask.Callback<AdItemMetas>() {

					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception ex, AdItemMetas r, int result) {
						// Only the first ad item is used, and it needs both a non-blank image id
						// and a non-blank URL.
						if (ex != null || r == null || r.getItems() == null
								|| r.getItems().size() == 0) {
							return;
						}
						String imgUrl = r.getItems().get(0).getImageId();
						final String url = r.getItems().get(0).getUrl();
						if (StringUtils.isNotBlank(imgUrl)
								&& StringUtils.isNotBlank(url)) {
							DisplayMetrics dm = ((ZhiyueApplication) getApplication())
									.getDisplayMetrics();
							ImageView imageView = new ImageView(getActivity());
							// Keeps a 640:100 ratio to the screen width using integer math.
							// Example: 1080 px wide gives 108000 / 640 = 168 px.
							int height = dm.widthPixels * 100 / 640;
							imageFetcher.loadImage(imgUrl, dm.widthPixels,
									height, imageView);

							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									dm.widthPixels, height);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Tapping the banner opens the ad's URL in the internal
									// browser.
									InternalBrowserFactory.start(getActivity(),
											url, "");
								}
							});
							layout.addView(imageView, layoutParams);
						}
					}

				}).execute();
			} else {
				// Any other id gets an SDK ad view added right away. If no ad is received, the
				// whole container is hidden.
				AdBaiduLayout baidulayout = new AdBaiduLayout(this, adId);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.addView(baidulayout, layoutParams);
				baidulayout.setAdListener(new AdBaiduListener() {

					@Override
					public void onReceiveAd() {
					}

					@Override
					public void onFailedReceiveAd(String content) {
						layout.setVisibility(View.GONE);
					}

					@Override
					public void onClickAd() {
					}

				});
			}
		} catch (Exception e) {
		}
	}

}
