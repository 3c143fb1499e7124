/*
 * Runs the online payment step for one order. The caller passes the order id, the amount shown and
 * whether to open the order detail screen on exit. show() loads the pay channels and builds the
 * channel picker, and pay() fetches signed parameters from the server for the chosen channel.
 * Channel "101" goes to the Alipay SDK on a worker thread, with the result posted back through
 * mHandler. Channel "102" goes to the WeChat SDK, whose result is picked up later in onResume. A
 * client-side success is reported to the server by handlePayedSuccess, whose reply sets
 * paySuccess; finish() turns that into RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.OrderWxPayResultManager;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParam;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.alipay.PayResult;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class OrderPayActivity extends FrameActivityBase {
	static final String ORDERID = "ORDERID";
	static final String ITEMACCOUNT = "ITEMACCOUNT";
	static final String SHOW_ORDER_DETAIL = "SHOW_ORDER_DETAIL";
	String orderId;
	float itemAccount;

	/**
	 * When true, finish() opens OrderPlacedDetailActivity for this order after closing this
	 * screen.
	 */
	boolean showOrderDetail;
	/**
	 * Set only when the server confirms payment (code 0 or 1); finish() reads it to return
	 * RESULT_OK.
	 */
	boolean paySuccess;

	/**
	 * Same as the five-argument overload with showOrderDetail false.
	 */
	public static void startForResult(Activity act, String orderId, float itemAccount, int reqCode) {
		startForResult(act, orderId, itemAccount, false, reqCode);
	}

	public static void startForResult(Activity act, String orderId, float itemAccount, boolean showOrderDetail, int reqCode) {
		Intent intent = new Intent(act, OrderPayActivity.class);
		intent.putExtra(ORDERID, orderId);
		intent.putExtra(ITEMACCOUNT, itemAccount);
		intent.putExtra(SHOW_ORDER_DETAIL, showOrderDetail);
		act.startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_custormer_pay_online_channel_select);
		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_order_custormer_pay_order);

		initSlidingMenu(true);

		// show() reads the intent extras, so orderId is set here before onResume first runs.
		show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat result is read from a per-order store rather than a callback on this
		// activity, so it is checked whenever the screen comes back to the foreground.
		OrderWxPayResultManager manager = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderWxPayResultManager();
		ActionMessage result = manager.getItem(orderId);
		if (result != null) {
			// The entry is cleared before it is handled, so a later resume does not report the
			// same result twice.
			manager.clear(orderId);
			// Code 0 counts as success and is confirmed with the server as channel "102"; any
			// other code is shown as a failure, passing the code as text, for example -2 becomes
			// "-2".
			if (result.getCode() == 0)
				handlePayedSuccess("102");
			else
				handlePayedFailed("" + result.getCode(), "102");
		}
	}

	@Override
	public void btnActionHeaderLeft(View btn) {
		// Leaving needs confirmation; only the confirm callback finishes, and dismissing keeps the
		// payment screen open.
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_cancel), "", getString(R.string.pay_cancel_confirm), getString(R.string.btn_cancel),
				false, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View contentView) {
						OrderPayActivity.this.finish();
					}
				}, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only ACTION_DOWN opens the dialog and marks the back key handled. Other keys, and
			// back events with another action, fall through to the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_cancel), "", getString(R.string.pay_cancel_confirm), getString(R.string.btn_cancel),
						false, new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View contentView) {
								OrderPayActivity.this.finish();
							}
						}, null);
				handled = true;
			}
			break;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Maps the SDK error code to a message, but only for the channel that produced it. Codes not
	 * listed keep the generic unknown-failure text, so "6001" under "102" still gives the generic
	 * message.
	 */
	private void handlePayedFailed(String error, String payId) {
		String errMsg = getString(R.string.order_pay_fail_unknow);
		if (StringUtils.equals("101", payId)) {
			if (StringUtils.equals("8000", error)) {
				errMsg = getString(R.string.order_pay_fail_apli_doing);
			} else if (StringUtils.equals("4000", error)) {
				errMsg = getString(R.string.order_pay_fail_apli_error);
			} else if (StringUtils.equals("6001", error)) {
				errMsg = getString(R.string.order_pay_fail_apli_cancel);
			} else if (StringUtils.equals("6002", error)) {
				errMsg = getString(R.string.order_pay_fail_apli_network);
			}
		} else if (StringUtils.equals("102", payId)) {
			if (StringUtils.equals("-1", error)) {
				errMsg = getString(R.string.order_pay_fail_wx_error);
			} else if (StringUtils.equals("-2", error)) {
				errMsg = getString(R.string.order_pay_fail_wx_cancel);
			}
		}

		// The retry callback is empty, so the activity stays open and the user can press pay
		// again; the cancel callback closes the screen.
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_failed), getString(R.string.pay_failed_reason) + ":" + errMsg,
				getString(R.string.pay_retry), getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View contentView) {
					}
				}, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View contentView) {
						finish();
					}
				});
	}

	private void handlePayedSuccess(String payId) {
		// Reports the payment to the server by order id and channel id. The pay button is hidden
		// during the request so it cannot be pressed again.
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderPayResult(orderId, payId, new GenericAsyncTask.Callback<ActionMessage>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_pay).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception ex, ActionMessage result, int accessStage) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (ex != null) {
					// A request error or a null reply closes the screen with a notice, without
					// setting paySuccess.
					notice(getString(R.string.action_fail) + ex.getMessage());
					OrderPayActivity.this.finish();
					return;
				}
				if (result == null) {
					notice(getString(R.string.action_fail));
					OrderPayActivity.this.finish();
					return;
				}
				findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
				// Both 0 and 1 from the server count as paid. The alert's only button finishes,
				// and finish() then returns RESULT_OK.
				if (result.getCode() == 0 || result.getCode() == 1) {
					paySuccess = true;
					CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), result.getMessage(), "", getString(R.string.btn_ok), false, false, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View contentView) {
							finish();
						}
					});
				} else {
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_failed),
							getString(R.string.pay_failed_reason) + ":" + result.getMessage(), getString(R.string.pay_retry), getString(R.string.btn_cancel), false,
							new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View contentView) {
								}
							}, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View contentView) {
									finish();
								}
							});
				}
			}
		});
	}

	@Override
	public void finish() {
		// The result has to be set before super.finish() so it reaches the caller.
		if (paySuccess)
			setResult(RESULT_OK);
		super.finish();
		// The detail screen opens after this one closes, whether or not the payment succeeded.
		if (showOrderDetail)
			OrderPlacedDetailActivity.start(OrderPayActivity.this.getActivity(), orderId, "1");
	}

	private void show() {
		orderId = getIntent().getStringExtra(ORDERID);
		// A missing amount defaults to 0 and is shown as 0.
		itemAccount = getIntent().getFloatExtra(ITEMACCOUNT, 0f);
		showOrderDetail = getIntent().getBooleanExtra(SHOW_ORDER_DETAIL, false);

		String wxKey = ((ZhiyueApplication) getApplication()).getBaseWxKey();
		// The WeChat API object is created before the channel list loads, because the list
		// callback uses isWXAppInstalled and wxpay() uses it to send the request.
		msgApi = WXAPIFactory.createWXAPI(this, wxKey);

		((TextView) findViewById(R.id.text_order_account)).setText(StringUtils.formatPrice(itemAccount) + getString(R.string.pay_account_unit));

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		new GenericAsyncTask<List<AppPayItem>>() {
			protected void query(GenericAsyncTask<List<AppPayItem>>.Result result) throws Exception {
				// LOCAL_FIRST lets a cached channel list be used before the network.
				result.result = application.getZhiyueModel().getAppPay(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
			}
		}.setCallback(new GenericAsyncTask.Callback<List<AppPayItem>>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_pay).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception ex, List<AppPayItem> result, int accessStage) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (ex != null) {
					notice(getString(R.string.action_fail) + ex.getMessage());
					OrderPayActivity.this.finish();
					return;
				}
				// With no channels there is nothing to pay with, so the screen closes, as it does
				// on an error.
				if (result == null || result.size() <= 0) {
					notice(getString(R.string.action_fail));
					OrderPayActivity.this.finish();
					return;
				}
				findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
				final OrderPayOnlineChannelSelectView payChannelView = new OrderPayOnlineChannelSelectView(getLayoutInflater());
				// Alipay is always offered, while WeChat is offered only when its app is
				// installed.
				payChannelView.init(result, ((ViewGroup) findViewById(R.id.lay_pay_channel_select)), true, msgApi.isWXAppInstalled());
				findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						ViewUtils.setViewPause(v);
						// The selected item is null until the user taps a channel row, which gives
						// the "not selected" notice.
						final AppPayItem appPayItem = payChannelView.getSelectPayItem();
						if (appPayItem == null)
							notice(R.string.pay_order_channel_no_selectd);
						else
							pay(appPayItem.getId());
					}
				});
			}
		}).execute();
	}

	private void pay(final String payId) {
		new AsyncTask<Void, Void, OrderPayParams>() {
			@Override
			protected OrderPayParams doInBackground(Void... params) {
				try {
					// Any exception here yields null, which onPostExecute shows as the generic
					// parameter failure.
					return ((ZhiyueApplication) getApplication()).getZhiyueModel().getPayParams(orderId, payId);
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(OrderPayParams appPay) {
				super.onPostExecute(appPay);

				// The three checks run in order: no reply, a server code other than 0 with the
				// server's message, then missing parameters. Only after all three pass is the call
				// routed by channel id. An id other than "101" or "102" does nothing.
				if (appPay == null) {
					Notice.notice(getActivity(), "获取支付参数失败");
				} else if (appPay.getCode() != 0) {
					Notice.notice(getActivity(), appPay.getMessage());
				} else if (appPay.getQueryParams() == null) {
					Notice.notice(getActivity(), "获取支付参数出现未知错误");
				} else {
					if (StringUtils.equals("101", payId))
						aplipay(null, appPay);
					else if (StringUtils.equals("102", payId))
						wxpay(orderId, appPay);
				}
			}
		}.execute();
	}

	private void aplipay(OrderOrderMeta order, final OrderPayParams payQueryString) {
		// The server parameters are joined into the quoted key=value string passed to PayTask.pay.
		String payInfo = getOrderInfo(payQueryString);
		final String orderInfo = payInfo;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The
				// result string is sent to mHandler to be handled on the UI thread.
				PayTask alipay = new PayTask(getActivity());
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void wxpay(final String orderId2, final OrderPayParams payQueryString) {
		String appid = null;
		String partnerid = null;
		String noncestr = null;
		String prepayid = null;
		String _package = null;
		String timestamp = null;
		String sign = null;
		// Unknown keys are ignored; if a key repeats, the last value wins.
		for (OrderPayParam p : payQueryString.getQueryParams()) {
			if ("appid".equals(p.getK()))
				appid = p.getV();
			else if ("noncestr".equals(p.getK()))
				noncestr = p.getV();
			else if ("package".equals(p.getK()))
				_package = p.getV();
			else if ("partnerid".equals(p.getK()))
				partnerid = p.getV();
			else if ("prepayid".equals(p.getK()))
				prepayid = p.getV();
			else if ("timestamp".equals(p.getK()))
				timestamp = p.getV();
			else if ("sign".equals(p.getK()))
				sign = p.getV();
		}

		// All seven fields are required; if any is blank, nothing is sent to WeChat.
		if (StringUtils.isBlank(appid) || StringUtils.isBlank(noncestr) || StringUtils.isBlank(_package) || StringUtils.isBlank(sign) || StringUtils.isBlank(partnerid)
				|| StringUtils.isBlank(prepayid) || StringUtils.isBlank(timestamp)) {
			notice("获取支付参数失败");
			return;
		}

		final PayReq req = genPayReq(appid, partnerid, noncestr, prepayid, _package, timestamp, sign, orderId2);
		// The app id comes from the server reply and is registered just before the request is
		// sent.
		msgApi.registerApp(appid);
		msgApi.sendReq(req);
	}

	/**
	 * extData carries the order id along with the request.
	 */
	private PayReq genPayReq(String appid, String partnerid, String noncestr, String prepayid, String _package, String timestamp, String sign, String extData) {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = _package;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		req.extData = extData;
		return req;
	}

	IWXAPI msgApi;

	public String getOrderInfo(OrderPayParams payQueryString) {
		String orderInfo = "";
		// Each pair becomes k="v", and pairs after the first are prefixed with "&"; for example
		// (a,1),(b,2) gives a="1"&b="2". An empty list returns "".
		for (OrderPayParam nameValuePair : payQueryString.getQueryParams()) {
			if (StringUtils.isNotBlank(orderInfo))
				orderInfo += "&";
			// 拼接键值对
			orderInfo += nameValuePair.getK() + "=" + "\"" + nameValuePair.getV() + "\"";
		}
		return orderInfo;
	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created when the activity is constructed, so it runs on the main thread, where
	 * handlePayedSuccess and handlePayedFailed can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					OrderPayActivity.this.handlePayedSuccess("101");
				} else {
					// resultStatus 为非“9000”则代表可能支付失败
					OrderPayActivity.this.handlePayedFailed(resultStatus, "101");
				}
			}
				break;
			default:
				break;
			}
		};
	};
}
