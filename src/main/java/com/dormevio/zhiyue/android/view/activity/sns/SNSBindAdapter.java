/*
 * Builds the rows of the vendor-binding list from the vendors in ZhiyueModel, leaving out those
 * marked isSnsSpaceForbade. Each row's layout and icon depend on whether the vendor is bound,
 * expired or is the user's sign-in provider. A tap opens the binding browser with the host's
 * request code, or runs UnbindCommiter to unbind in the background. The list snapshot and user are
 * reread on every notifyDataSetChanged. The button's tag ("true" while unbinding, "false"
 * otherwise) keeps a second unbind from starting.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

public class SNSBindAdapter extends BaseAdapter {

	/**
	 * Filtered copy of the model's vendors, rebuilt by loadVendersList; getView indexes into it
	 * directly.
	 */
	ArrayList<Vender> listVender;
	final ZhiyueModel zhiyueModel;
	/**
	 * Snapshot of the current user, compared with each vendor id to find the sign-in provider.
	 */
	User user;
	ZhiyueApplication zhiyueApplication;
	Activity activity;
	/**
	 * Supplied by the host activity so that the codes used to launch binding match the ones its
	 * onActivityResult checks.
	 */
	final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO;
	final int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO;
	final int ACTIVITY_REQUESTCODE_BIND_QQ;
	final int ACTIVITY_REQUESTCODE_BIND_RENREN;
	/**
	 * Button tag values. "true" is also what doInBackground returns on success, and the only
	 * result onPostExecute accepts.
	 */
	private static final String unbinding = "true";
	private static final String notUnbinding = "false";
	View.OnClickListener logOutListtener;
	public SNSBindAdapter(ZhiyueApplication zhiyueApplication,
                          ZhiyueModel zhiyueModel, Activity activity,
                          int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO,
                          int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                          int ACTIVITY_REQUESTCODE_BIND_QQ,
                          int ACTIVITY_REQUESTCODE_BIND_RENREN,
                          View.OnClickListener logOutListtener) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.zhiyueApplication = zhiyueApplication;
		this.activity = activity;
		this.ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO;
		this.ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO;
		this.ACTIVITY_REQUESTCODE_BIND_QQ = ACTIVITY_REQUESTCODE_BIND_QQ;
		this.ACTIVITY_REQUESTCODE_BIND_RENREN = ACTIVITY_REQUESTCODE_BIND_RENREN;
		loadVendersList();
		user = zhiyueModel.getUser();
		this.logOutListtener = logOutListtener;
	}

	/**
	 * Rebuilds the vendor list and user before the base notification, so any refresh request from
	 * outside picks up the latest model state.
	 */
	@Override
	public void notifyDataSetChanged() {
		loadVendersList();
		user = zhiyueModel.getUser();
		super.notifyDataSetChanged();
	}

	/**
	 * A null or empty vendor collection gives an empty list, so getCount returns 0. The capacity
	 * is the full vendor count, even though forbidden vendors are skipped.
	 */
	private void loadVendersList() {
		if (zhiyueModel.getVendors() != null && zhiyueModel.getVendors().size() > 0) {
			listVender = new ArrayList<Vender>(zhiyueModel.getVendors().size());
			for (Vender vendor : zhiyueModel.getVendors()) {
				if (!vendor.isSnsSpaceForbade())
					listVender.add(vendor);
			}
		} else {
			listVender = new ArrayList<Vender>();
		}
	}

	@Override
	public int getCount() {
		return listVender == null ? 0 : listVender.size();
	}

	@Override
	public Object getItem(int position) {
		return null == listVender ? null : listVender.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is passed along but never reused.
		final Vender voVendor = listVender.get(position);
		Boolean isProvider = StringUtils.equals(voVendor.getId(), user.getProvider());
		final ViewGroup item = getViewGroup(convertView, parent, voVendor.isOriginalBinded(), voVendor.expired(), isProvider);
		ImageView snsImageView = (ImageView) item.findViewById(R.id.sns_avatar);
		int resourceId = getImageResourceId(voVendor.getId(),
				voVendor.isOriginalBinded(), voVendor.expired());
		// An unknown vendor id gives -1, and the layout's default image is kept.
		if (resourceId != -1)
			snsImageView.setImageResource(resourceId);

		TextView snsName = (TextView) item.findViewById(R.id.sns_name);
		snsName.setText(voVendor.getName());

		final Button bindor = (Button) item.findViewById(R.id.btn_sns_connect);
		// The sign-in provider's row only shows the button, without a click listener, so that
		// vendor cannot be bound or unbound from here.
		if (isProvider) {
			bindor.setVisibility(View.VISIBLE);
		} else {
			// Each row bind resets the tag to "false", meaning no unbind is running for this
			// button.
			bindor.setTag(notUnbinding);
			bindor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unbound vendors, and bound ones whose authorization expired, go to the
					// binding page. The result returns to the host activity's onActivityResult
					// under the code from getRequestCode.
					if (!voVendor.isOriginalBinded()
							|| (voVendor.isOriginalBinded() && voVendor
							.expired())) {
						// 调用绑定服务,绑定到原生
						InternalBrowserFactory.startForResult(activity,
								"绑定" + voVendor.getName(), voVendor.getUrl(),
								getRequestCode(voVendor.getId()), voVendor.needCookie());
					} else {
						String unbinddingTag = (String) bindor.getTag();
						// Any tag other than "false", including null, means an unbind is in
						// progress, so only a notice is shown.
						if (null == unbinddingTag || !unbinddingTag.equals("false")) {
							Notice.notice(activity,
									R.string.unbinding);
						} else {
							// The tag is marked before the task starts, so a further tap sees an
							// unbind in progress.
							bindor.setTag(unbinding);
							new UnbindCommiter(bindor, voVendor.getId(),
									zhiyueModel).execute();
						}
					}
				}

				// Maps the four known vendor ids to the host's request codes and returns -1 for
				// any other id.
				private int getRequestCode(String venderId) {
					return venderId.equals(Vender.SINA_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO
							: (venderId.equals(Vender.TENGXUN_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
							: (venderId.equals(Vender.QQ_TAG) ? ACTIVITY_REQUESTCODE_BIND_QQ
							: (venderId.equals(Vender.RENREN_TAG) ? ACTIVITY_REQUESTCODE_BIND_RENREN
							: -1)));
				}
			});
		}
		return item;
	}

	/**
	 * Layout choice: not bound gives item_0; when bound, provider takes precedence over expired,
	 * which takes precedence over item_1. Example: bound, expired and provider gives the provider
	 * layout.
	 */
	private ViewGroup getViewGroup(View convertView, ViewGroup parent,
			boolean isOriginalBinded, boolean expired, boolean isProvider) {
		Context context = parent.getContext();
		LayoutInflater vi = LayoutInflater.from(context);
		ViewGroup item;
		int id;
		if (isOriginalBinded) {
			if (isProvider) {
				id = R.layout.setting_sns_connection_item_provider;
			} else if (expired) {
				id = R.layout.setting_sns_connection_item_expired;
			} else {
				id = R.layout.setting_sns_connection_item_1;
			}
		} else {
			id = R.layout.setting_sns_connection_item_0;
		}

		item = (ViewGroup) vi.inflate(id, null);
		return item;
	}

	/**
	 * The active icon is used only when the vendor is bound and not expired; a bound but expired
	 * vendor gets the inactive icon.
	 */
	private int getImageResourceId(String venderId, boolean isOriginalBinded,
			boolean expired) {
		int resourceId = venderId.equals(Vender.SINA_WEIBO_TAG) ? (isOriginalBinded && !expired ? R.drawable.sns_sina_active__ios7
				: R.drawable.sns_sina__ios7)
				: (venderId.equals(Vender.TENGXUN_WEIBO_TAG) ? (isOriginalBinded && !expired ? R.drawable.sns_tengxun_active__ios7
				: R.drawable.sns_tengxun__ios7)
				: (venderId.equals(Vender.QQ_TAG) ? (isOriginalBinded && !expired ? R.drawable.sns_qq_active__ios7
				: R.drawable.sns_qq__ios7)
				: (venderId.equals(Vender.RENREN_TAG) ? (isOriginalBinded
				&& !expired ? R.drawable.sns_renren_active__ios7
				: R.drawable.sns_renren__ios7) : -1)));
		return resourceId;
	}

	/**
	 * Forces a server fetch, which is used after a successful unbind.
	 */
	public void updateVendors() {
		InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE);
		loadTask.execute();
	}

	public class InnerVenderLoader extends VenderLoader {

		public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType type) {
            super(zhiyueModel, type, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
        }


		/**
		 * notifyDataSetChanged calls loadVendersList itself, so the list is rebuilt twice here.
		 */
		@Override
		protected void onPostExecute(Vendors voVendors) {
			super.onPostExecute(voVendors);
			loadVendersList();
			notifyDataSetChanged();
		}

	}

	/**
	 * Runs zhiyueModel.unbind off the main thread and reports the outcome as a string.
	 */
	private class UnbindCommiter extends AsyncTask<Void, Void, String> {

		final Button bindor;
		final String target;
		final ZhiyueModel zhiyueModel;

		private UnbindCommiter(Button bindor, String target,
                               ZhiyueModel zhiyueModel) {
			super();
			this.bindor = bindor;
			this.target = target;
			this.zhiyueModel = zhiyueModel;
			// The button is disabled as soon as the task is created and re-enabled only in
			// onPostExecute.
			bindor.setClickable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return zhiyueModel.unbind(target, false, zhiyueApplication.isNav(), zhiyueApplication.isFixNav()) ? SNSBindAdapter.unbinding
						: SNSBindAdapter.notUnbinding;
			} catch (DataParserException e) {
				return e.getMessage();
			} catch (HttpException e) {
				return e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				e.printStackTrace();
			}
			return "";
		}


		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			// Only "true" counts as success; it updates the user, shows a notice and reloads
			// vendors from the server. Any other value is appended to the failure notice, so a
			// null message shows as "null".
			if (msg != null && msg.equalsIgnoreCase("true")) {
				zhiyueApplication.onUserChanged();
				Notice.notice(activity, R.string.unbind_success);
				updateVendors();
			} else {
				Notice.notice(activity,
						activity.getText(R.string.unbind_fail)
								+ ":" + msg);
			}
			// Runs on both outcomes so the button can start another unbind.
			bindor.setTag(notUnbinding);
			bindor.setClickable(true);
		}
	}
}
