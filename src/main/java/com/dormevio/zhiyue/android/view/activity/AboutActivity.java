/*
 * Shows an about screen whose title, about text, version and QR image come from either the portal
 * or the base application data, chosen by the app type. onCreate sets isPortal, appShareMaker and
 * the image fetcher before calling displayVersionName and displayQr, which read those fields.
 * Tapping the short version reveals the full version line, and tapping the logo opens an image
 * viewer with the share text.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppShareTextLoader;

public class AboutActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private static final String TAG = "AboutActivity";

	protected ZhiyueScopedImageFetcher imageFetcher = null;

	private AppShareMaker appShareMaker;
	
	private ImageView qrImage;
	/**
	 * Set once in onCreate before either display method runs; every later choice between portal
	 * and base data reads it.
	 */
	private boolean isPortal=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.about);
		
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		if (application.getBaseAppParams().appType().equals(AppParams.AppType.PORTAL)){
			isPortal = true;
		}
		// Must be assigned before displayQr, whose click handlers read appShareMaker.appInfo.
		appShareMaker = isPortal?application.getAppShareMaker():application.getBaseAppShareMaker();
		
		super.initHeader1Btn(R.string.title_activity_about,
				R.drawable.ico_arrowleft);
		String appName = isPortal?application.getAppParams().appChName():application.getBaseAppParams().appChName();
		super.setHeaderTitle("关于" + appName);

		String about = isPortal?application.getAboutText():application.getBaseAboutText();
		Log.d(TAG, about);
		((TextView) super.findViewById(R.id.about_text)).setText(about);

		super.initSlidingMenu();

		// Created before displayQr, which uses it to load the QR image; creating it later would
		// leave imageFetcher null there.
		imageFetcher = application.createScopedImageFetcher();

		displayVersionName();
		
		displayQr();
	}

	private void displayVersionName() {
		// Both strings stay empty if the package lookup fails, so the two views then show empty
		// text.
		String version = "";
		String fullVersion = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = packageInfo.versionName;

			// Joins the package name, the app id (portal only), the version name and a version
			// code in parentheses; the portal path takes the code from getVersionCode, the base
			// path from getBaseVersionCode.
			fullVersion = getPackageName() + (isPortal?((ZhiyueApplication) getApplication()).getAppId():"") + ", 完整版本号："
					+ versionName + "("
					+ (isPortal?((ZhiyueApplication) getApplication()).getVersionCode():((ZhiyueApplication) getApplication()).getBaseVersionCode()) + ")";
			version = "v " + StringUtils.formatVersion(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tv = (TextView) super.findViewById(R.id.version);
		tv.setText(version);

		final TextView fullv = (TextView) super.findViewById(R.id.full_version);
		fullv.setText(fullVersion);

		// The full version view's starting visibility comes from the layout; this listener only
		// ever makes it visible.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullv.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void displayQr() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// A null share text means the model has none yet, so the else branch loads it.
		final AppShareText appShareText =isPortal? application.getZhiyueModel().getAppShareText():application.getBaseZhiyueModel().getAppShareText();
		this.qrImage = (ImageView) super.findViewById(R.id.logo);

		if (appShareText != null) {
			String qrImageUrl = appShareMaker.appInfo.appQrImage;
			imageFetcher.loadImage(qrImageUrl, qrImage);
			qrImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImgViewerActivityFactory.start(AboutActivity.this,
							appShareMaker.appInfo.imageRemote, "0", "应用二维码",
							appShareText.getWeibo(), true);
				}
			});
		} else {
			// The loader fetches the share text asynchronously; on a non-null result it attaches
			// the viewer click handler, but this branch never loads an image into qrImage.
			new AppShareTextLoader(isPortal?application.getZhiyueModel():application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(final AppShareText text) {
							// A null result leaves the logo with no click handler.
							if (text != null) {
								qrImage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ImgViewerActivityFactory.start(
												AboutActivity.this,
												appShareMaker.appInfo.imageRemote, "0",
												"应用二维码", text.getWeibo(), true);
									}
								});
							}
						}
					}).execute();
		}
	}

}
