/*
 * Hosts a WebView page inside the app's frame, with an optional
 * refresh/back/forward/open-externally footer and a header title, all configured from the
 * launching Intent. Link taps pass through shouldOverrideUrlLoading, which may finish the activity
 * with a result for the caller, hand the URL to a JsApiController or another app, or reload it
 * with the application's headers. Page file-upload requests open a PictureDialogBuilder dialog,
 * and the picked image returns through onActivityResult to the waiting WebView callback. Request
 * codes 100 to 500 are kept for the JS API controller, and the picture flags 1 and 2 lie outside
 * that range.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UriUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InternalBrowser extends FrameActivity implements
		FrameActivity.FrameHeader1btn, FrameActivity.FrameFooter {

	private static final String TAG = "InternalBrowser";

	/**
	 * Created in onCreate and destroyed in onDestroy; the lifecycle and footer methods assume it
	 * is set.
	 */
	private WebView web;
	/**
	 * Stays null until a jsapi link is tapped, and is replaced by a new controller on each such
	 * link.
	 */
	private JsApiController jsApiController;
	final static int TAKE_PICTURE_FLAG = 1;
	final static int PEEK_PICTURE_FLAG = 2;
	PictureDialogController pictureDialogController;
	PictureDialogBuilder pictureDialogBuilder;

	static final int JS_API_REQUEST_CODE_BEGIN = 100;
	static final int JS_API_REQUEST_CODE_END = 500;

	/**
	 * Pending upload callback from the page's file chooser; it is set when the chooser opens and
	 * cleared once a value or null has been delivered.
	 */
	ValueCallback<Uri> mUploadMessage;

	/**
	 * Last URL reported by onPageStarted, used by the open-externally footer button; null before
	 * any page starts.
	 */
	private String currentUrl;

	private String columnId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A code in the JS API range goes to the controller only if one exists, otherwise it falls
		// through to the upload branch. The picture codes 1 and 2 always take the upload branch.
		if (requestCode >= JS_API_REQUEST_CODE_BEGIN
				&& requestCode <= JS_API_REQUEST_CODE_END && jsApiController != null) {
			jsApiController.onActivityResult(requestCode, resultCode, data);
		} else {
			if (mUploadMessage != null) {
				List<ImageDraftImpl> selectedImageInfos = pictureDialogController
						.onActivityResult(requestCode, resultCode, data);

				boolean delivered = false;
				if (selectedImageInfos != null) {
					// Only the first non-null image is delivered, because the callback takes a
					// single Uri. Each null entry before it shows a "failed to select image"
					// notice.
					for (ImageDraftImpl imageDraftImpl : selectedImageInfos) {
						if (imageDraftImpl != null) {
							mUploadMessage.onReceiveValue(Uri.fromFile(new File(
									imageDraftImpl.getPath())));
							delivered = true;
							break;
						} else {
							notice("选择图片失败");
						}
					}
				}
				// The callback gets null when nothing was delivered, so the page's upload request
				// is still answered.
				if (!delivered) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}
		}
	};

	private static final int MAX_TITLE_LENGTH = 12;
	private final static int REQUST_CODE_FILECHOOSER_RESULTCODE = 1;
	public static final String TARGET_ID = "TARGET_ID";
	/**
	 * Result codes the caller receives when an auth link finishes this activity; TARGET_ID is the
	 * extra key sent with RESULT_NEED_BIND_PHONE.
	 */
	public static final int RESULT_AUTH_DUPLICATE = 10;
	public static final int RESULT_NEED_BIND_PHONE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.internal_browser);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent i = getIntent();

		columnId = InternalBrowserFactory.getInputIsColumn(i);

		Boolean enableFooter = InternalBrowserFactory.getInputEnableFooter(i);
		if (enableFooter) {
			super.initFooter(R.drawable.ico_browser_refresh,
					R.drawable.ico_browser_back, R.drawable.ico_browser_forward,
					R.drawable.ico_browser_openurl);
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.footer).setVisibility(View.GONE);
		}

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		pictureDialogController = new PictureDialogController(this,
				application.getSystemManager(), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG);
		pictureDialogBuilder = new PictureDialogBuilder(this,
				pictureDialogController);

		String title = InternalBrowserFactory.getInputTitle(i);
		TextView headTitle = (TextView) findViewById(R.id.header_title);
		if (title != null && title.length() > 0) {
			// A 15-character title becomes its first 12 characters plus "...", 15 characters in
			// all.
			if (title.length() > MAX_TITLE_LENGTH) {
				title = title.substring(0, MAX_TITLE_LENGTH);
				title += "...";
			}
			headTitle.setText(title);
		} else
			headTitle.setVisibility(View.INVISIBLE);
		String startUrl = InternalBrowserFactory.getInputUrl(i);
		Log.d(TAG, "load startUrl = " + startUrl);
		web = (WebView) findViewById(R.id.inter_web);
		web.setVisibility(View.VISIBLE);
		web.getSettings().setJavaScriptEnabled(true);
		// Called after JavaScript is turned on, so the page never gets the searchBoxJavaBridge_
		// interface.
		this.removeJavascriptInterface();
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setPluginsEnabled(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDatabaseEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		if (InternalBrowserFactory.getInputScale(i)) {
			Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == true");
			web.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			web.getSettings()
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == false");
		}

		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.header_progress);

		progressbar.setVisibility(View.VISIBLE);

		CookieSyncManager.createInstance(this.getActivity());

		CookieManager cookieManager = CookieManager.getInstance();

		// The launching Intent decides whether this WebView accepts cookies.
		cookieManager.setAcceptCookie(InternalBrowserFactory
				.getInputEnableCookie(i));

		web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {

				try {

					Uri mydownloads = Uri.parse(url);

					// Downloads are passed to whichever app views the URL; if that fails, the
					// error is ignored and nothing happens.
					Intent webIntent = new Intent(Intent.ACTION_VIEW,
							mydownloads);

					startActivity(webIntent);

				} catch (Exception e) {
				}
			}
		});

		setHardwareAccelerate();

		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d(TAG, "load startUrl progress = " + newProgress);
				if (newProgress >= 100) {
					progressbar.setVisibility(View.INVISIBLE);
				}
			}

			// The one- and two-argument forms pass nulls to the three-argument form, so every
			// variant takes the same path.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, null, null);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;

				// Opens the picture dialog with custom selection on, a limit of one image and no
				// preselected images. Cancelling answers the page with null.
				pictureDialogBuilder.show(true, 1, new ArrayList<ImageDraftImpl>(), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if( mUploadMessage != null )
							mUploadMessage.onReceiveValue(null);
					}
				});
			}
		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so a page with a bad certificate is
				// never shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished " + url);
				progressbar.setVisibility(View.INVISIBLE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progressbar.setVisibility(View.VISIBLE);

				currentUrl = url;
				Log.d(TAG, "onPageStarted " + url);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(TAG, "shouldOverrideUrlLoading " + url);

				// The prefix and the one character after it are removed, and the rest is split on
				// "[?]". Piece 0 holds the path and piece 1, if present, the query parameters.
				if (url.startsWith(ZhiyueUrl.auth0())) {

					String[] arrayUrl = StringUtils.split(
							url.substring(ZhiyueUrl.auth0().length() + 1), "[?]");

					if (arrayUrl.length > 1 && arrayUrl[1] != null) {
						HashMap<String, String> mapUrlParam = UriUtils
								.getUrlParamMap(arrayUrl[1]);
						// phone=1 takes priority over the token: the caller gets
						// RESULT_NEED_BIND_PHONE along with the targetId value, and no token is
						// stored.
						if (mapUrlParam.containsKey("phone")
								&& StringUtils.equals("1",
										mapUrlParam.get("phone"))) {
							Intent intent = new Intent();
							intent.putExtra(TARGET_ID,
									mapUrlParam.get("targetId"));
							getActivity().setResult(RESULT_NEED_BIND_PHONE,
									intent);
							getActivity().finish();
							return true;
						}
					}

					if (arrayUrl.length > 0 && arrayUrl[0] != null) {
						String[] keys = StringUtils.split(arrayUrl[0], "/");
						// In the path, the segment at index 1 is stored as the new token when it
						// is not blank. The activity still finishes with RESULT_OK even if no
						// token was found.
						if( keys.length>= 2) {
							String key = keys[1];
							if (StringUtils.isNotBlank(key)) {
								ZhiyueApplication app = (ZhiyueApplication) getApplication();
								app.getZhiyueModel().setNewToken(key);
							}
						}
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
						return true;
					}
				}
				if (url.startsWith(ZhiyueUrl.auth1())) {
					getActivity().setResult(RESULT_AUTH_DUPLICATE);
					getActivity().finish();
					return true;
				} else if (url.startsWith(ZhiyueUrl.baiduUMap())) {
					// Baidu map URLs are left to the WebView
					return false;
				} else if (url.startsWith(ZhiyueUrl.jsapi())) {
					// The controller's request codes start at JS_API_REQUEST_CODE_BEGIN, so its
					// activity results come back through the JS API branch of onActivityResult.
					jsApiController = new JsApiController(getActivity(),
							application.createScopedImageFetcher(),
							application.getZhiyueModel(),
							application.getArticleContentTransform(),
							getActivity().getLayoutInflater(),
							JS_API_REQUEST_CODE_BEGIN);
					// Removes the prefix and its slash, leaving "name/param..." for the controller
					// to split.
					String jsApiUrl = url.replace(ZhiyueUrl.jsapi() + "/", "");
					jsApiController.runJsApiUrl(jsApiUrl);
					return true;
				} else if (url.startsWith(ZhiyueUrl.weixin())) {

					try {
						// The URL is parsed as an intent: URI and started in another app. It is
						// consumed even when parsing or starting fails, so the WebView never loads
						// it.
						Intent i = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						view.getContext().startActivity(i);
					} catch (Exception e) {
					}
					return true;
				} else if (isTrustedHost(url)) {
					// Trusted hosts are loaded again by this code with the application's extra
					// headers. Returning false for other URLs lets the WebView load them without
					// those headers.
					web.loadUrl(url, application.getWebviewHeader());
					return true;
				}
				return false;
			}
		});

		web.loadUrl(startUrl, application.getWebviewHeader());
	}

	private boolean isTrustedHost(String url) {
		// The authority must equal the host or end with "." plus the host, ignoring case. With
		// host a.com, "m.a.com" matches but "xa.com" does not. The authority includes any port, so
		// "a.com:8080" does not match.
		String h = Uri.parse(url).getAuthority();
		return h != null && (h.equalsIgnoreCase(ZhiyueUrl.host)
				|| h.toLowerCase().endsWith("." + ZhiyueUrl.host.toLowerCase()));
	}

	private void setHardwareAccelerate() {
		// The window flag is looked up by reflection from API 11 on, and any lookup failure is
		// only printed.
		if (SystemManagers.sdkVersion() >= 11) {
			try {
				Field f = WindowManager.LayoutParams.class
						.getField("FLAG_HARDWARE_ACCELERATED");
				if (f != null) {
					int flagNum = f.getInt(null);
					getWindow().setFlags(flagNum, flagNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeJavascriptInterface() {
		try {
			// Done by reflection so that a platform without this method just skips the call.
			Class.forName("android.webkit.WebView")
					.getMethod("removeJavascriptInterface", String.class)
					.invoke(web, "searchBoxJavaBridge_");
		} catch (ClassNotFoundException | NoSuchMethodException
				| IllegalAccessException | InvocationTargetException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebView("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebView("onResume");
	}

	/**
	 * Calls a no-argument WebView method by name through reflection, so the page is paused and
	 * resumed with the activity; a missing method or failed call is ignored.
	 */
	private void invokeWebView(String method) {
		try {
			Class.forName("android.webkit.WebView").getMethod(method)
					.invoke(web, (Object[]) null);
		} catch (ClassNotFoundException | NoSuchMethodException
				| IllegalAccessException | InvocationTargetException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void btnActionFooter0(View v) {
		web.reload();
	}

	@Override
	public void btnActionFooter1(View v) {
		web.goBack();
	}

	@Override
	public void btnActionFooter2(View v) {
		web.goForward();
	}

	@Override
	public void btnActionFooter3(View v) {
		// Opens currentUrl in an external app; a null URL or no matching app ends in the error
		// notice.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(currentUrl));
			startActivity(browserIntent);
		} catch (Exception e) {
			this.notice(R.string.errmsg_internal_browser_activity_uri_unavailable);
		}
	}

	@Override
	public void onDestroy() {
		if (web != null) {
			// Loading is stopped and the WebView destroyed before the superclass tears the
			// activity down.
			web.stopLoading();
			web.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// A column exit is logged only when the Intent supplied a non-blank column id.
		if (StringUtils.isNotBlank(columnId)) {
			ZhiyueApplication app = (ZhiyueApplication) getApplication();
			app.getZhiyueModel().log(LoggerProvider.Type.column,
					LoggerProvider.Action.exit, columnId, null, null);
		}
	}
}
