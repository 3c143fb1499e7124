/*
 * Shows one button for each of four social-network vendors and keeps targets, a string of vendor
 * ids each followed by a comma, in step with which buttons are active. initShareController reads
 * the model's vendors and sets each button's visibility, icon and click listener. A click toggles
 * a bound vendor in or out of targets; for an unbound vendor it opens an in-app browser at the
 * vendor's binding page. Each change to targets is reported through Callback.onUpdateTargets.
 * After a binding, bindVenderSuccess adds the vendor, reloads vendors remotely, and the loader
 * runs initShareController again with the new data.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class ShareController {
	private final ZhiyueModel zhiyueModel;
	private final ImageView sinaWeiBoBtn;
	private final ImageView tengXunWeiBoBtn;
	private final ImageView qqBtn;
	private final ImageView renrenBtn;
	/**
	 * Optional: without it, target changes are not reported, and clicks on unbound buttons do
	 * nothing.
	 */
	Callback callback;
	/**
	 * Every id is stored with a trailing comma, for example "a,b,", so membership is tested as id
	 * plus comma.
	 */
	private String targets;
	private Activity activity;

	public ShareController(Activity activity, ImageView sinaWeiBoBtn, ImageView tengXunWeiBoBtn, ImageView qqBtn, ImageView renrenBtn, ZhiyueModel zhiyueModel, String targets) {
		this.activity = activity;
		this.sinaWeiBoBtn = sinaWeiBoBtn;
		this.tengXunWeiBoBtn = tengXunWeiBoBtn;
		this.qqBtn = qqBtn;
		this.renrenBtn = renrenBtn;
		this.zhiyueModel = zhiyueModel;
		this.targets = targets;
	}

	public String getTargets() {
		return targets;
	}

	public ShareController setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Returns this for chaining; if the model has no vendors, every button is left untouched.
	 */
	public ShareController initShareController() {
		Vendors vendors = zhiyueModel.getVendors();

		if (vendors != null) {
			Vender sinaWeiBo = vendors.getVendor(Vender.SINA_WEIBO_TAG);
			initImageView(sinaWeiBo, sinaWeiBoBtn);

			Vender tengxunWeiBo = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
			initImageView(tengxunWeiBo, tengXunWeiBoBtn);

			Vender qq = vendors.getVendor(Vender.QQ_TAG);
			initImageView(qq, qqBtn);

			Vender renren = vendors.getVendor(Vender.RENREN_TAG);
			initImageView(renren, renrenBtn);
		}

		return this;
	}

	/**
	 * The tag is added as active before the reload, so the next initShareController keeps the
	 * button active once the vendor reports itself bound.
	 */
	public void bindVenderSuccess(String tag) {
		updateTargets(tag, true);
		updateVenders();
	}

	private void updateVenders() {
		new InnerVenderLoader(ExcuteType.REMOTE).execute();
	}

	private void initImageView(Vender vender, ImageView imageView) {
		if (imageView != null) {
			// A missing vendor or one whose space is forbidden hides its button.
			if (vender == null || vender.isSnsSpaceForbade()) {
				imageView.setVisibility(View.GONE);
			} else {
				boolean active = false;

				boolean binded = vender.isBinded();
				String vendorId = vender.getId();
				String vendorIdWithComma = vendorId + ",";
				// Active needs both a listing in targets and a binding, so the following
				// updateTargets drops ids that are listed but not bound.
				if (targets.contains(vendorIdWithComma) && binded) {
					active = true;
				}

				updateImageView(imageView, vender, active, binded);
				updateTargets(vendorId, active);
			}
		}
	}

	private void updateImageView(ImageView imageVew, Vender vender, Boolean active, Boolean binded) {
		int drawable = getImageResourceId(vender.getId(), active);
		imageVew.setImageResource(drawable);
		bindListener(imageVew, vender, active, binded);
	}

	/**
	 * Example: with targets "a,", calling this for "b" with active true gives "a,b,", and calling
	 * it for "a" with false gives "". The callback fires only when targets actually changes.
	 * replaceAll treats the vendor id as a regular expression.
	 */
	private void updateTargets(String vendorname, Boolean active) {
		String vendorIdWithComma = vendorname + ",";
		boolean hasContains = targets.contains(vendorIdWithComma);

		if (active != hasContains) {
			if (active) {
				targets += (vendorname + ",");
			} else {
				targets = targets.replaceAll(vendorIdWithComma, "");
			}

			if (callback != null) {
				callback.onUpdateTargets(targets);
			}
		}
	}

	/**
	 * updateImageView runs this on every toggle, so each click replaces the listener with the one
	 * for the opposite state.
	 */
	private void bindListener(final ImageView imageVew, final Vender vender, final boolean active, final boolean binded) {
		if (active) {
			imageVew.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					updateImageView(imageVew, vender, false, true);
					updateTargets(vender.getId(), false);
				}
			});
		} else {
			if (binded) {
				imageVew.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						updateImageView(imageVew, vender, true, true);
						updateTargets(vender.getId(), true);
					}

				});
			} else {
				imageVew.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (callback != null) {
							// Reports the current targets before the browser opens, using a
							// request code the callback picks for this vendor id.
							callback.onUpdateTargets(targets);
							InternalBrowserFactory.startForResult(activity, "绑定" + vender.getName(), vender.getUrl(), callback.getRequestCode(vender.getId()),
									vender.needCookie());
						}
					}
				});
			}
		}
	}

	private int getImageResourceId(String imgTag, boolean active) {
		if (Vender.SINA_WEIBO_TAG.equals(imgTag)) {
			if (active) {
				return R.drawable.sns_sina_active__ios7;
			} else {
				return R.drawable.sns_sina__ios7;
			}
		} else if (Vender.TENGXUN_WEIBO_TAG.equals(imgTag)) {
			if (active) {
				return R.drawable.sns_tengxun_active__ios7;
			} else {
				return R.drawable.sns_tengxun__ios7;
			}
		} else if (Vender.QQ_TAG.equals(imgTag)) {
			if (active) {
				return R.drawable.sns_qq_active__ios7;
			} else {
				return R.drawable.sns_qq__ios7;
			}
		} else if (Vender.RENREN_TAG.equals(imgTag)) {
			if (active) {
				return R.drawable.sns_renren_active__ios7;
			} else {
				return R.drawable.sns_renren__ios7;
			}
		}

		// Any id outside the four known tags yields -1.
		return -1;
	}

	/**
	 * Loads vendors in the background and, once loading is done, rebuilds the buttons from the
	 * refreshed model.
	 */
	private class InnerVenderLoader extends VenderLoader {
		public InnerVenderLoader(ExcuteType synType) {
			super(zhiyueModel, synType, ((ZhiyueApplication) activity.getApplication()).isNav(), ((ZhiyueApplication) activity.getApplication()).isFixNav());
		}

		@Override
		protected void onPostExecute(Vendors voVendors) {
			super.onPostExecute(voVendors);
			initShareController();
		}
	}

	/**
	 * Implemented by the host screen: it supplies the browser request code for each vendor and
	 * receives every new targets string.
	 */
	public static interface Callback {
		int getRequestCode(String tag);

		void onUpdateTargets(String targets);
	}
}
