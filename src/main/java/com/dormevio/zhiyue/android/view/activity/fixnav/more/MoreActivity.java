/*
 * Shows a "more" screen: a ListView of extra navigation entries built from the app's clip
 * metadata, with each row's click wired to a shared MenuAction. start() builds the static
 * MenuAction from the launching activity before starting this one, and onCreate builds one only if
 * none exists yet. buildData turns the model's more-clips into MoreItemMeta rows, and in district
 * fix-nav mode onCreate drops qr, setting and search rows. The nested Adapter binds rows by column
 * type and may append a trailing region row. onActivityResult routes results back either to that
 * adapter or to the static ShareAppController, which the adapter fills in when it binds a shareApp
 * row.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.ArrayList;

public class MoreActivity extends FrameActivity {

	/**
	 * Request codes handed to MenuAction and the region picker. onActivityResult dispatches on
	 * them, so they must stay distinct from each other and from the share bind flags 11 to 13.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;

	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;

	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;

	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;

	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;

	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;

	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;

	private static final int REQUEST_LOGIN_FOR_ORDER = 8;

	private static final int REQUEST_CODE_CHANGE_REGION = 9;

	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 10;

	/**
	 * Bind request codes given to each ShareAppController built in setShareApp. Results carrying
	 * these codes are forwarded to the static shareAppController.
	 */
	static final int BIND_SINA_FOR_SHARE_FLAG = 11;

	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 12;

	static final int BIND_RENREN_FOR_SHARE_FLAG = 13;

	/**
	 * Static, so it outlives a single instance. start() replaces it with one bound to the caller
	 * on every launch, and onCreate fills it only while it is still null.
	 */
	private static MenuAction menuAction;

	private boolean created = false;

	/**
	 * Null until Adapter.setShareApp binds a shareApp row and stores its controller here. onCreate
	 * passes the current value, possibly null, to the adapter, and onActivityResult null-checks it
	 * before forwarding.
	 */
	static ShareAppController shareAppController;

	public static void start(Activity getActivity) {
		// The MenuAction is built with the calling activity as its context before the intent is
		// sent, so navigation started from rows runs against that caller.
		menuAction = new MenuAction(getActivity, new Reloader(getActivity),
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
				REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER,
				REQUEST_LOGIN_FOR_SHAREAPP);
		Intent in = new Intent(getActivity, MoreActivity.class);
		getActivity.startActivity(in);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reached when the activity is created without start(), for example when the system
		// recreates it; this activity is then used as the MenuAction context.
		if (menuAction == null) {
			menuAction = new MenuAction(this, new Reloader(this),
					REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
					REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
					REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
					REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER,
					REQUEST_LOGIN_FOR_SHAREAPP);
		}

		setContentView(R.layout.layout_more);

		initSlidingMenu();

		TextView titleView = (TextView) this.findViewById(R.id.header_title);
		titleView.setText(R.string.more);

		ZhiyueApplication application = (ZhiyueApplication) getActivity()
				.getApplication();
		// An empty list comes back when the model has no app clips yet, which gives an empty list
		// view.
		ArrayList<MoreItemMeta> moreItemMetas = buildData(application);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		Adapter moreAdapter = null;
		ArrayList<MoreItemMeta> moreItemMetaList = new ArrayList<MoreItemMeta>();
		// In district mode the qr, setting and search rows are removed. Example: more-clips of
		// publish, qr, order and search give publish and order.
		if (application.getFixNavType() == AppParams.FixNavType.DISTRICT
				.ordinal()) {
			for (MoreItemMeta item : moreItemMetas) {
				if (item.getType() == ColumnType.qr) {
					continue;
				}
				if (item.getType() == ColumnType.setting) {
					continue;
				}
				if (item.getType() == ColumnType.search) {
					continue;
				}
				moreItemMetaList.add(item);
			}
			moreAdapter = new Adapter(getActivity(), menuAction, inflater,
					moreItemMetaList, application.getZhiyueModel().getUser(),
					shareAppController);
		} else {
			moreAdapter = new Adapter(getActivity(), menuAction, inflater,
					moreItemMetas, application.getZhiyueModel().getUser(),
					shareAppController);
		}

		ListView more = (ListView) findViewById(R.id.dt);
		more.setAdapter(moreAdapter);
	}

	/**
	 * Converts each more-clip into a MoreItemMeta in server order. The only filter is publish,
	 * which is skipped when the application says publishing is hidden.
	 */
	private ArrayList<MoreItemMeta> buildData(ZhiyueApplication application) {
		ZhiyueModel model = application.getZhiyueModel();
		ClipMetaList appClips = model.getAppClips();
		if (appClips == null) {
			return new ArrayList<MoreItemMeta>();
		}

		boolean isShowPublish = application.showPublish();

		// 3 is only the initial capacity; the list grows with the number of more-clips.
		ArrayList<MoreItemMeta> metaList = new ArrayList<MoreItemMeta>(3);
		ArrayList<ClipMeta> moreClip = appClips.getMoreClip();
		for (ClipMeta meta : moreClip) {
			MoreItemMeta more = new MoreItemMeta(meta);
			if (more.getType() == ColumnType.publish && !isShowPublish) {
				continue;
			}
			metaList.add(more);
		}

		return metaList;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dispatches on the request code. A login for an order that returns result 1 opens order
	 * editing. Region changes go to the list's adapter, and share binding or share-app login
	 * results go to the shared controller. Any other code, such as the chatting or tougao login
	 * codes, is not handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 登陆成功后还要执行的操作 **/
		if (requestCode == REQUEST_LOGIN_FOR_ORDER
				&& resultCode == 1) {
			OrderDetailEditActivity.start(getActivity(), null, 0);
		} else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
			Adapter adapter = null;

			ListView more = (ListView) findViewById(R.id.dt);
			// The result is forwarded only when the list's adapter is this Adapter class, since
			// only it knows the region row.
			if (more.getAdapter() != null) {
				ListAdapter listAdapter = more.getAdapter();
				if (listAdapter != null && listAdapter instanceof Adapter) {
					adapter = (Adapter) listAdapter;
					adapter.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else if (requestCode == BIND_SINA_FOR_SHARE_FLAG
				|| requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG
				|| requestCode == BIND_RENREN_FOR_SHARE_FLAG) {
			// The controller exists only after a shareApp row has been bound, so results arriving
			// before that are dropped.
			if (shareAppController != null) {
				shareAppController.onActivityResult(requestCode, resultCode, data);
			}

		} else if (requestCode == REQUEST_LOGIN_FOR_SHAREAPP) {
			if (shareAppController != null) {
				shareAppController.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * List adapter whose positions 0 to size-1 are moreData rows. When hasMore is set, one extra
	 * position at the end holds the prebuilt region row.
	 */
	public static class Adapter extends BaseAdapter {

		final Activity context;
		final LayoutInflater inflater;
		ArrayList<MoreItemMeta> moreData;
		final MenuAction menuAction;
		ShareAppController shareAppController;
		User user;
		/**
		 * Whether the trailing region row exists. Decided once in the constructor and never
		 * changed afterwards.
		 */
		boolean hasMore;
		/**
		 * Region shown on the trailing row and whose id is passed to the region picker.
		 * createOtherView recomputes it from the user on each click.
		 */
		PortalRegion region;
		/**
		 * Region row built once in the constructor and returned as is for the last position. It
		 * carries no ViewHolder tag.
		 */
		View moreView;
		/**
		 * Chooses the icon set: the *_more drawables in district mode, otherwise the nav_fix_*
		 * variants.
		 */
		private boolean district = false;

		public Adapter(Activity context, MenuAction menuAction,
				LayoutInflater inflater, ArrayList<MoreItemMeta> moreData,
				User user, ShareAppController shareAppController) {
			this.context = context;
			this.menuAction = menuAction;
			this.inflater = inflater;
			this.moreData = moreData;
			this.user = user;
			this.shareAppController = shareAppController;
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplication();

			// The region row appears for REGION-type apps or when regions are enabled. The user's
			// region wins. Without one, a placeholder named by the "undefined" string and keyed by
			// the app id is used, but only if regions are enabled. A REGION app with no user
			// region and regions disabled gets no row.
			if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION)
					|| application.getAppParams().isRegionEnabled()) {
				if (user != null && user.getRegion() != null) {
					hasMore = true;
					this.region = user.getRegion();
					// region must be set before this call, because createOtherView reads its name
					// right away.
					moreView = createOtherView();
				} else if (application.getAppParams().isRegionEnabled()) {
					hasMore = true;
					this.region = new PortalRegion(application.getAppId(),
							context.getString(R.string.undefined));
					moreView = createOtherView();
				} else {
					hasMore = false;
				}
			} else {
				hasMore = false;
			}

			if (application.getFixNavType() == AppParams.FixNavType.DISTRICT
					.ordinal()) {
				district = true;
			}
		}

		@Override
		public int getCount() {
			// Example: four data rows with hasMore give a count of 5, and position 4 is the region
			// row.
			return hasMore ? moreData.size() + 1 : moreData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the region row position, since it has no MoreItemMeta.
			return position < moreData.size() ? moreData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This check has to come before moreData.get, because the region position equals
			// moreData.size() and would be out of range.
			if (position == moreData.size() && hasMore) {
				return moreView;
			} else {
				convertView = createView(convertView);
				ViewHolder holder = (ViewHolder) convertView.getTag();
				MoreItemMeta itemMeta = moreData.get(position);
				// Only the first row shows the top divider views. Both branches set visibility,
				// because a recycled view keeps whatever an earlier position left.
				if (position == 0) {
					convertView.findViewById(R.id.cuttor).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.line_more).setVisibility(
							View.VISIBLE);
				} else {
					convertView.findViewById(R.id.cuttor).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.line_more).setVisibility(
							View.GONE);
				}
				// Text, icon and click handler are bound first, then the badge is registered on
				// the same row for the item's ClipMeta.
				setView(itemMeta, holder);
				// 角标
				BadgeRegister.registerMenuItemBadge(context,
						(ViewGroup) convertView, itemMeta.getMeta());

				return convertView;
			}
		}

		/**
		 * Picks a binder by column type. A null type, or any type not listed, only gets its name
		 * text, with no icon or click handler set here.
		 */
		public void setView(MoreItemMeta itemMeta, ViewHolder holder) {
			if (itemMeta.getType() == null) {
				set(itemMeta, holder);
				return;
			}
			switch (itemMeta.getType()) {

			case order:// 订单
				setOrder(itemMeta, holder);
				break;

			case chatting:// 微聊
				setChatting(itemMeta, holder);
				break;

			case contrib:// 圈子
				setContrib(itemMeta, holder);
				break;

			case usercenter:// 会员特权
				setUserCenter(itemMeta, holder);
				break;

			case plugin:// 插件
				setPlugin(itemMeta, holder);
				break;
			case normal:
				setGotoClip(itemMeta, holder);
				break;
			case privated:
				setPrivated(itemMeta, holder);
				break;
			case sp:
				setSp(itemMeta, holder);
				break;
			case article:
				setArticle(itemMeta, holder);
				break;
			case setting:
				// The setting, search and qr cases hide the whole row in district mode. onCreate
				// already filters these types out, so this only matters for data that was not
				// filtered.
				if (((ZhiyueApplication) context.getApplication())
						.getFixNavType() == AppParams.FixNavType.DISTRICT
						.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else {
					setSetting(itemMeta, holder);
				}
				break;
			case publish:
				setPublish(itemMeta, holder);
				break;
			case search:
				if (((ZhiyueApplication) context.getApplication())
						.getFixNavType() == AppParams.FixNavType.DISTRICT
						.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else {
					setSearch(itemMeta, holder);
				}
				break;
			case qr:
				if (((ZhiyueApplication) context.getApplication())
						.getFixNavType() == AppParams.FixNavType.DISTRICT
						.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else {
					setQrScan(itemMeta, holder);
				}
				break;
			case user:
				setMyLiked(itemMeta, holder);
				break;
			case post:
				setPost(itemMeta, holder);
				break;
			case shareApp:
				setShareApp(itemMeta, holder);
				break;
			default:
				set(itemMeta, holder);
				break;

			}
		}

		private void set(final MoreItemMeta itemMeta, final ViewHolder holder) {
			holder.text.setText(itemMeta.getMeta().getName());
		}

		/**
		 * Opens QR scanning, passing the clip's url, id and name captured when the row was bound.
		 */
		private void setQrScan(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.qrscan_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_qrappscan_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoQrScan(itemMeta.getMeta().getUrl(),
							itemMeta.getMeta().getId(), itemMeta.getMeta()
									.getName());
				}

			});
		}

		/**
		 * Same click target as setGotoClip, gotoClip with true, but with the privated icons.
		 */
		private void setPrivated(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.privated_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_privated_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoClip(itemMeta.getMeta(), true);
				}
			});
		}

		private void setGotoClip(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.plugin_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoClip(itemMeta.getMeta(), true);
				}
			});
		}

		/**
		 * Plugin rows send url, id and name to gotoPlugin, while setGotoClip sends the whole
		 * ClipMeta to gotoClip.
		 */
		private void setPlugin(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.plugin_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoPlugin(itemMeta.getMeta().getUrl(),
							itemMeta.getMeta().getId(), itemMeta.getMeta()
									.getName());
				}
			});
		}

		private void setMyLiked(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.like_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_like_cancel));
			}

			final ClipMeta clipMeta = itemMeta.getMeta();
			holder.text.setText(clipMeta.getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoMyLike(clipMeta, true);
				}
			});
		}

		private void setContrib(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.community_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_community_cancel));
			}

			final ClipMeta clipMeta = itemMeta.getMeta();
			holder.text.setText(clipMeta.getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoContriblist(clipMeta, true);
				}
			});
		}

		private void setSearch(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.search_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_search_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoSearch();
				}
			});
		}

		private void setChatting(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.chatting_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_chatting_cancel));
			}

			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoChatting(null);
				}
			});
		}

		/**
		 * The order icon does not depend on district. Clicking goes through gotoPublishOrder, and
		 * a login it triggers returns under REQUEST_LOGIN_FOR_ORDER.
		 */
		private void setOrder(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			holder.img.setImageResource(getImgResId(R.drawable.order_more));
			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoPublishOrder();
				}
			});
		}

		/**
		 * Uses getItemId() of the clip rather than getId(). The non-district icon is find_near,
		 * not a nav_fix_* variant.
		 */
		private void setSp(final MoreItemMeta itemMeta, final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.sp_more));
			} else {
				holder.img.setImageResource(getImgResId(R.drawable.find_near));
			}
			holder.text.setText(itemMeta.getMeta().getName());

			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoSp(itemMeta.getMeta().getItemId(), itemMeta
							.getMeta().getName());
				}
			});
		}

		private void setPost(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.tougao_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_tougao_cancel));
			}
			holder.text.setText(itemMeta.getMeta().getName());

			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoTougao();
				}
			});
		}

		/**
		 * The article icon does not depend on district. Clicking opens the user feed for this
		 * clip.
		 */
		private void setArticle(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			holder.img
					.setImageResource(getImgResId(R.drawable.nav_fix_article_cancel));
			final ClipMeta clipMeta = itemMeta.getMeta();
			holder.text.setText(clipMeta.getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoUserFeed(clipMeta, true);
				}
			});
		}

		/**
		 * The anonymous check runs at click time, not at bind time, so a login made after binding
		 * is taken into account.
		 */
		private void setUserCenter(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.vip_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_vip_cancel));
			}
			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ZhiyueApplication application = (ZhiyueApplication) context
							.getApplication();
					if (application.getZhiyueModel().isUserAnonymous()) {
						menuAction.gotoLogin();
					} else {
						menuAction.gotoShowVipInfo(null);
					}
				}
			});
		}

		private void setSetting(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			holder.img
					.setImageResource(getImgResId(R.drawable.nav_fix_setting_cancel));
			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoSetting();
				}
			});
		}

		private void setPublish(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.publish_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_publish_cancel));
			}
			holder.text.setText(itemMeta.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoPublish();
				}
			});
		}

		/**
		 * Every bind creates a new controller and publishes it to MoreActivity.shareAppController,
		 * so the activity forwards results to the latest one. The click handler reads the adapter
		 * field when clicked, so it uses that same latest controller.
		 */
		private void setShareApp(final MoreItemMeta itemMeta,
				final ViewHolder holder) {
			holder.img
					.setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
			holder.text.setText(itemMeta.getMeta().getName());
			shareAppController = new ShareAppController(context,
					BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG,
					BIND_RENREN_FOR_SHARE_FLAG);
			MoreActivity.shareAppController = shareAppController;
			holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuAction.gotoShareApp(shareAppController);

				}
			});
		}

		/**
		 * Each row icon is resolved by passing its default drawable and this context to
		 * ThemeUtils.themingResInFrame.
		 */
		private int getImgResId(int defaultResId) {
			return ThemeUtils.themingResInFrame(context, defaultResId);
		}

		/**
		 * A convertView is reused only if its tag is a ViewHolder. The region row has no tag, so
		 * if the list offers it for recycling, a fresh item layout is inflated instead.
		 */
		private View createView(View convertView) {
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(R.layout.nav_fix_more_item,
						null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * Builds the region row, labelled with the current region's name. On click, region is
		 * taken again from the user, or from the placeholder when regions are enabled. Otherwise
		 * the previous value is kept, and its id is sent to the region picker under
		 * REQUEST_CODE_CHANGE_REGION.
		 */
		private View createOtherView() {
			View view = inflater.inflate(R.layout.region_show, null);
			((TextView) view.findViewById(R.id.text_region)).setText(region
					.getName());
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ZhiyueApplication application = (ZhiyueApplication) context
							.getApplication();
					if (user != null && user.getRegion() != null) {
						region = user.getRegion();
					} else if (application.getAppParams().isRegionEnabled()) {
						region = new PortalRegion(application.getAppId(),
								context.getString(R.string.undefined));
					}
					PortalRegionListActivity.startForResult(context,
							REQUEST_CODE_CHANGE_REGION, null, region.getId());
				}
			});
			return view;
		}

		/**
		 * Acts only on an OK result with data and a region parsed from it. The label always
		 * updates, but the region is stored and onUserChanged called only when the model has a
		 * user. The local region shadows the field, which is refreshed from the user on the next
		 * click.
		 */
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (requestCode == REQUEST_CODE_CHANGE_REGION
					&& resultCode == Activity.RESULT_OK && data != null) {
				PortalRegion region = PortalRegionListActivity
						.getPortalRegionForResult(data);
				if (region != null) {
					((TextView) moreView.findViewById(R.id.text_region))
							.setText(region.getName());
					ZhiyueApplication application = (ZhiyueApplication) context
							.getApplication();
					if (application.getZhiyueModel().getUser() != null) {
						application.getZhiyueModel().getUser()
								.setRegion(region);
						application.onUserChanged();
					}
				}
			}
		}

		/**
		 * Caches the row root, icon and label so bind methods skip repeated findViewById calls. It
		 * is stored as the row's tag by createView.
		 */
		class ViewHolder {

			final View root;
			final TextView text;
			final ImageView img;

			ViewHolder(View root) {
				this.root = root;
				img = (ImageView) root.findViewById(R.id.img);
				text = (TextView) root.findViewById(R.id.desc);
			}

		}

	}

}
