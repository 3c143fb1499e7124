/*
 * Scans barcodes from the live camera preview with the ZBar scanner and sends the decoded content
 * on to a follow-up screen. onCreate claims the camera through a static flag so only one instance
 * scans at a time, configures the scanner and attaches a CameraPreview that feeds frames to
 * previewCb and drives autofocus. On a hit the preview stops and the content is dispatched by QR
 * type to a URL prompt, the internal browser, an article, an app splash, a coupon check or an
 * order lookup. Paths that stay on this screen call restart to resume scanning. onPause and
 * onResume release and reopen the camera, and onDestroy drops the static claim.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifiedResultActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifyPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrScanActivity extends ZhiyueActivity {

	static {
		// Runs once when the class is initialised, before any instance scans a frame.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	ImageScanner scanner;

	private String title;
	/**
	 * Taken from the intent, or else from the application; when it is blank, non-URL codes resume
	 * scanning instead of opening the browser.
	 */
	private String urlBase; // 二维码内容转URL的默认前缀

	/**
	 * Set for each decoded symbol; restart does nothing unless it is true, so scanning is only
	 * re-armed after a real hit.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates doAutoFocus so the focus loop stops once a code is found or the camera is released.
	 */
	private boolean previewing = true;

	/**
	 * Posted again by autoFocusCB one second after every focus attempt, which forms a repeating
	 * focus loop while previewing is true.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				try {
					mCamera.autoFocus(autoFocusCB);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	};

	/**
	 * Static, so it is shared by every instance: set in onCreate, cleared when opening fails or in
	 * onDestroy.
	 */
	static boolean cameraInUse = false;
	/**
	 * True only for the instance that actually opened the camera; the lifecycle methods skip all
	 * camera work otherwise.
	 */
	boolean useCamera = false;

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (!cameraInUse) {
				return;
			}

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			if (size == null) {
				return;
			}

			// Y800 treats the frame's leading bytes as an 8-bit greyscale plane of width by
			// height, so a 640x480 preview is read as its first 307200 bytes.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = 0;
			// scanImage returns the number of symbols found, so any nonzero value means at least
			// one code was decoded.
			result = scanner.scanImage(barcode);

			if (result != 0) {
				// The callback is detached and the preview stopped first, so no further frames are
				// scanned while the result is handled; restart reattaches both.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				boolean qrSupportApp = app.isQrSupportApp();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					barcodeScanned = true;
					int barcodeType = sym.getType();

					switch (barcodeType) {
					case Symbol.QRCODE:
						// parseQrMeta classifies the raw text, with the application's qrSupportApp
						// setting passed along to it, and getMeta carries the part each branch
						// needs.
						QrScanActivityFactory.QrMeta qrMeta = QrScanActivityFactory.parseQrMeta(
								sym.getData(), qrSupportApp);
						switch (qrMeta.getType()) {
						case NORMAL_URL:
							onGotUrl(qrMeta.getMeta());
							break;
						case NOT_URL:
							// Plain text is appended to the prefix, so content ABC with prefix P
							// opens P followed by ABC.
							if (StringUtils.isNotBlank(urlBase)) {
								InternalBrowserFactory.start(getActivity(),
										urlBase + qrMeta.getMeta(), title);
								finish();
							} else {
								restart();
							}
							break;
						case ARTICLE:
							new ArticleJumper(getActivity())
									.gotoArticleAction(qrMeta.getMeta());
							finish();
							break;
						case APP:
							SquareSplashActivityFactory.start(getActivity(),
									qrMeta.getMeta());
							finish();
							break;
						case COUPON:
							// 优惠券二维码
							processCoupon(qrMeta.getMeta());
							break;
						case ORDER:
							processOrder(qrMeta.getMeta());
							break;
						}
						break;
					// Barcodes of other types follow the same prefix rule as NOT_URL, using the
					// raw symbol data.
					default:
						if (StringUtils.isNotBlank(urlBase)) {
							InternalBrowserFactory.start(getActivity(), urlBase
									+ sym.getData(), title);
							finish();
						} else {
							restart();
						}
					}
				}
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Focus is retried 1000 ms after every attempt, whether or not it succeeded.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	static final int PEEK_PICTURE_FLAG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrscan);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		title = QrScanActivityFactory.getTitle(getIntent());
		if (StringUtils.isNotBlank(title)) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
		}

		// 关闭按钮
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 隐藏相册按钮
		findViewById(R.id.album).setVisibility(View.GONE);

		// A prefix passed in the intent wins; the application's bar URL is only the fallback.
		urlBase = QrScanActivityFactory.getUrlBase(getIntent());
		if (StringUtils.isBlank(urlBase)) {
			ZhiyueApplication app = (ZhiyueApplication) this.getApplication();
			urlBase = app.getBarUrl();
		}

		autoFocusHandler = new Handler();

		// A second scanner opened while another holds the camera closes at once.
		if (cameraInUse) {
			finish();
			return;
		}

		cameraInUse = true;
		mCamera = getCameraInstance();

		// When the camera cannot be opened, an alert whose button closes the screen is shown, and
		// the claim is released so a later launch can try again.
		if (mCamera == null) {
			CuttDialog.createAlertDialog(this, getLayoutInflater(),
					getString(R.string.alert_camera_fail), "",
					getString(R.string.btn_close), false, false, new CuttDialog.ConfirmCallback() {

						@Override
						public void onClick(View button) {
							finish();
						}
					});
			cameraInUse = false;
			return;
		} else {
			useCamera = true;
		}

		scanner = new ImageScanner();
		// Config 0 applies to all symbologies; a density of 3 scans every third row and column,
		// which trades some accuracy for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		TextView descView = (TextView) findViewById(R.id.desc);
		// The description text is replaced only when no prefix is available.
		if (StringUtils.isBlank(urlBase)) {
			descView.setText(R.string.qr_scan_desc);
		}

		new CameraCurtain(findViewById(R.id.body));

	}

	/**
	 * Reattaches the frame callback, restarts the preview and calls autoFocus, which also starts
	 * the one-second focus loop again.
	 */
	private void restart() {
		if (barcodeScanned) {
			barcodeScanned = false;
			try {
				mCamera.setPreviewCallback(previewCb);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.d("DBG", "Error starting camera preview: " + e.getMessage());
			}
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending focus runnables are removed before release so none calls into a released camera;
		// the preview view is dropped so onResume can build a new one.
		if (useCamera) {
			autoFocusHandler.removeCallbacks(doAutoFocus);
			releaseCamera();
			if (mPreview != null) {
				((FrameLayout) findViewById(R.id.cameraPreview)).removeView(mPreview);
				mPreview = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause leaves cameraInUse set, so this reopens the camera for the same instance without
		// going through the claim check in onCreate.
		if (useCamera && mCamera == null) {
			mCamera = getCameraInstance();
			if (mCamera != null) {
				previewing = true;
				mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
				((FrameLayout) findViewById(R.id.cameraPreview)).addView(mPreview);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (useCamera) {
			releaseCamera();
			cameraInUse = false;
			useCamera = false;
		}
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Camera.open() with no argument opens the first back-facing camera and yields null on
			// a device that has none.
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// previewing is cleared first so a pending doAutoFocus does nothing; errors during
			// release are ignored, and the null field marks the camera as released for onResume.
			previewing = false;
			try {
				mCamera.setPreviewCallback(null);
				mCamera.release();
			} catch (Exception e) {
			}
			mCamera = null;
		}
	}

	private void processCoupon(final String couponNum) {

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		User user = app.getZhiyueModel().getUser();

		// Users with no shop who may not verify coupons get a notice, and scanning resumes after
		// three seconds.
		if (user != null
				&& user.getShop() == User.USER_NOT_CREATED_SHOP
				&& user.getCoupon() == User.USER_NOT_VERIFY_COUPON) {
			notice(R.string.qr_scan_coupon_can_not_verify);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// mCamera is null once onPause has released it, so no restart is attempted on
					// a paused screen.
					if (mCamera != null) {
						restart();
					}
				}
			}, 3000);
			return;
		}

		if (StringUtils.isNotBlank(couponNum)) {
			new CouponAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel())
					.previewCoupon(couponNum,
							new CouponAsyncTask.CouponItemCallback() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception e,
										CouponItemMeta message) {
									findViewById(R.id.header_progress)
											.setVisibility(View.GONE);
									if (e == null && message != null) {
										// A nonzero result shows a failure screen with the
										// server's message; this branch does not call finish, so
										// the scanner stays beneath it.
										if (message.getResult() != 0) {
											CouponManageDetailVerifiedResultActivity
													.start(getActivity(), "",
															false,
															message.getMessage(),
															0, 3);
										} else {

											// Status 2 leads to a result screen for an already
											// verified coupon; any other status opens the
											// verification preview.
											if (message.getStatus() == 2) {
												// 优惠券已经被验证
												CouponManageDetailVerifiedResultActivity
														.start(getActivity(),
																"", false,
																message.getMessage(),
																message.getStatus(),
																2);
												finish();

											} else {
												CouponManageDetailVerifyPreviewActivity
														.start(getActivity(),
																message, 3);
												finish();
											}
										}
									} else {
										// An exception or a null response shows a generic failure
										// result.
										CouponManageDetailVerifiedResultActivity
												.start(getActivity(), "", false,
														"", 0, 1);
										finish();
									}
								}
							});
		}
	}

	/**
	 * Only the shop check applies here, and the parameter carries the scanned order code.
	 */
	private void processOrder(final String couponNum) {

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		User user = app.getZhiyueModel().getUser();

		if (user != null && user.getShop() == User.USER_NOT_CREATED_SHOP) {
			notice(R.string.qr_scan_coupon_can_not_verify);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mCamera != null) {
						restart();
					}
				}
			}, 3000);
			return;
		}

		if (StringUtils.isNotBlank(couponNum)) {
			new OrderAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel())
					.previewOrder(couponNum,
							new GenericAsyncTask.Callback<OrderOrderMeta>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception e,
										OrderOrderMeta result, int what) {
									findViewById(R.id.header_progress)
											.setVisibility(View.GONE);
									// Success needs both no exception and a code of 0; the order
									// screen is then opened by the returned order ID.
									if (e == null && result.getCode() == 0) {
										OrderPlacedDetailActivity.start(
												getActivity(),
												result.getOrderId(), "0");
										finish();
									} else {
										// The first callback resumes scanning and the second
										// closes the screen.
										CuttDialog.createConfirmDialog(
												getActivity(),
												getLayoutInflater(),
												getString(R.string.group_pay_error),
												null,
												getString(R.string.btn_ok),
												new CuttDialog.ConfirmCallback() {

													@Override
													public void onClick(
															View button) {
														restart();
													}
												},
												new CuttDialog.ConfirmCallback() {
													@Override
													public void onClick(
															View button) {
														finish();
													}
												});
									}
								}
							});
		}
	}

	private String getAlertTitle(String url) {
		// The prompt reads as the localized label, a colon and the full URL.
		return getString(R.string.qr_scan_url_open_in_browser) + ":" + url;
	}

	/**
	 * Asks before opening a scanned URL: confirming opens it in the internal browser with the
	 * screen title and closes the scanner, and cancelling resumes scanning.
	 */
	private void onGotUrl(final String url) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CuttDialog.createConfirmDialog(getActivity(), inflater,
				getAlertTitle(url), "", "确定", new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View button) {
						InternalBrowserFactory.start(getActivity(), url, title);
						finish();
					}
				}, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View button) {
						restart();
					}
				});
	}
}
