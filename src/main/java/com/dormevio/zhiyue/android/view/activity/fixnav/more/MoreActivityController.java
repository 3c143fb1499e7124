/*
 * Builds the "more" menu screen and handles the results that come back to it. onCreate reads the
 * app's "more" clips from the model, drops the publish entry when publishing is hidden, and binds
 * the rest to the list with id dt through the nested Adapter. Each row's icon, label and click
 * action depend on the clip's column type, and every click is handed to one shared MenuAction,
 * which receives the request codes declared here. In region apps, or when region is enabled, the
 * adapter can add one extra last row that shows the current region and opens a region picker.
 * onActivityResult sends order-login results, region changes and share-binding results on to
 * whichever object handles them; a region result goes to the adapter because the adapter owns the
 * region row.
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

import com.dormevio.zhiyue.android.AppParams.AppType;
import com.dormevio.zhiyue.android.AppParams.FixNavType;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.ArrayList;

/**
 * Controller for the list of "more" items
 *
 */
public class MoreActivityController extends ActivityController {

	/**
	 * onActivityResult tells requests apart by their integer value alone, so codes 1 to 10 must
	 * stay distinct from each other and from the share-binding codes 11 to 13.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;// 到登陆框去
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;// 到登陆框去
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	private static final int REQUEST_LOGIN_FOR_ORDER = 8;
	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 10;
	private static final int REQUEST_CODE_CHANGE_REGION = 9;

	/**
	 * These three codes go to ShareAppController, and onActivityResult passes any result carrying
	 * one of them back to that controller.
	 */
	static final int BIND_SINA_FOR_SHARE_FLAG = 11;
	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 12;
	static final int BIND_RENREN_FOR_SHARE_FLAG = 13;

	/**
	 * Becomes true only when onCreate finishes binding the list, and isCreated reports it; a
	 * failed onCreate leaves it false.
	 */
	private boolean created = false;
	private MenuAction menuAction;
	ShareAppController shareAppController;


	public MoreActivityController(Activity activity, ViewGroup container) {
		super(activity, container);

		// The codes are passed by position, so reordering the arguments would change which code
		// MenuAction uses for each action.
		menuAction = new MenuAction(activity, new Reloader(activity),
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
				REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER,REQUEST_LOGIN_FOR_SHAREAPP);

		// The same ShareAppController instance goes to the adapter, so results that arrive here
		// for its binding codes reach the object that started the binding.
		shareAppController = new ShareAppController(activity, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object args) {

		// Returns false without touching the view when buildData yields null, which happens when
		// the model has no app clips yet.
		ZhiyueApplication myApp = (ZhiyueApplication) activity
				.getApplication();

		ArrayList<MoreItemMeta> data = buildData(myApp);
		if (data == null)
			return false;

		LayoutInflater inflater = activity.getLayoutInflater();
		// The adapter keeps the User passed here; nothing in this class ever reassigns its user
		// field later.
		Adapter adapter = new Adapter(activity, menuAction, inflater,
				data, myApp.getZhiyueModel().getUser(), shareAppController);

		ListView listView = (ListView) findViewById(R.id.dt);
		listView.setAdapter(adapter);

		// The assignment records success and also supplies the true return value.
		return created = true;
	}

	/**
	 * Returns null when the model holds no app clips; otherwise it returns the "more" clips in
	 * their original order, which may be an empty list. For example, clips [setting, publish,
	 * search] with showPublish false become [setting, search]. The capacity of 3 is only an
	 * initial size.
	 */
	private ArrayList<MoreItemMeta> buildData(ZhiyueApplication myApp) {

		ZhiyueModel zhiyueModel = myApp
				.getZhiyueModel();

		ClipMetaList appClips = zhiyueModel.getAppClips();
		if (appClips == null)
			return null;

		boolean showPublish = myApp.showPublish();
		ArrayList<MoreItemMeta> data = new ArrayList<MoreItemMeta>(3);

		ArrayList<ClipMeta> clips = appClips.getMoreClip();
		for (final ClipMeta meta : clips) {
			final MoreItemMeta imIt = new MoreItemMeta(meta);

			// 发投稿
			if (imIt.getType() == ClipMeta.ColumnType.publish && !showPublish)
				continue;

			data.add(imIt);
		}

		return data;
	}

	@Override
	public void onResume(Object obj, boolean firstResume) {

	}

	@Override
	public void finish() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is compared with the literal 1, which equals Activity.RESULT_FIRST_USER
		// and not RESULT_OK; only then does the order editor open.
		if (requestCode == REQUEST_LOGIN_FOR_ORDER
				&& resultCode == 1) {
			OrderDetailEditActivity.start(getActivity(), null, 0);
		} else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
			// The region row and its label belong to the adapter, so the result is forwarded to
			// whatever adapter is bound to the list; the instanceof test also rejects null.
			ListView listView = (ListView) findViewById(R.id.dt);
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null && listAdapter instanceof Adapter) {
				Adapter adapter = (Adapter) listAdapter;
				adapter.onActivityResult(requestCode, resultCode, data);
			}
		}else if (requestCode == BIND_SINA_FOR_SHARE_FLAG ||
			requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG ||
			requestCode == BIND_RENREN_FOR_SHARE_FLAG) {

			shareAppController.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * Rows are moreData in list order, followed by the region row moreView when hasMore is true.
	 * Row views are reused through ViewHolder tags, and each bind resets the row's visibility,
	 * icon, label and click listener.
	 */
	public static class Adapter extends BaseAdapter {
		final Activity context;
		final MenuAction menuAction;
		final LayoutInflater inflater;
		ArrayList<MoreItemMeta> moreData;
		User user;
		boolean hasMore;
		PortalRegion region;
		View moreView;
		private boolean district = false;
		ShareAppController shareAppController;

		public Adapter(Activity context, MenuAction menuAction,
				LayoutInflater inflater, ArrayList<MoreItemMeta> moreData,
				User user, ShareAppController shareAppController) {
			super();
			this.context = context;
			this.menuAction = menuAction;
			this.inflater = inflater;
			this.moreData = moreData;
			this.user = user;
			this.shareAppController = shareAppController;
			ZhiyueApplication myApp = (ZhiyueApplication) context.getApplication();
			// Decides whether the extra region row exists. If the user has a region, the row shows
			// it. If not, but region is enabled, it shows a placeholder region built from the app
			// id and the "undefined" string. A region-type app with region disabled and no user
			// region gets no extra row. region must be set before createOtherView runs, because
			// that method reads its name.
			if (myApp.getBaseAppParams().appType().equals(AppType.REGION)
					|| myApp.getAppParams().isRegionEnabled()) {
				if (user != null && user.getRegion() != null) {
					hasMore = true;
					this.region = user.getRegion();
					moreView = createOtherView();
				} else if (myApp.getAppParams().isRegionEnabled()) {
					hasMore = true;
					this.region = new PortalRegion(myApp.getAppId(), context.getString(R.string.undefined));
					moreView = createOtherView();
				} else {
					hasMore = false;
				}
			} else {
				hasMore = false;
			}

			// The district flag makes each set* method choose the district icon set.
			if (myApp.getFixNavType() == FixNavType.DISTRICT.ordinal())
				district = true;
		}

		@Override
		public int getCount() {
			// For example, 4 clips with a region row give a count of 5.
			return hasMore ? moreData.size() + 1 : moreData.size();
		}

		@Override
		public Object getItem(int position) {
			// A position at or beyond the clip count, meaning the region row, returns null.
			return position >= moreData.size() ? null : moreData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The region row is not recycled: the same moreView instance, built in the
			// constructor, is returned every time.
			if (position == moreData.size() && hasMore)
				return moreView;
			convertView = createView(convertView);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final MoreItemMeta simpleItem = moreData.get(position);

			// Rows are reused, so both branches are needed: only the first row shows the cuttor
			// divider and line_more, and every other row hides them again.
			if (position == 0) {
				convertView.findViewById(R.id.cuttor).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.line_more).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cuttor).setVisibility(View.GONE);
				convertView.findViewById(R.id.line_more).setVisibility(
						View.GONE);
			}
			setView(simpleItem, holder);
			// The badge is registered again on each bind, so the reused view follows the clip it
			// shows now.
			BadgeRegister.registerMenuItemBadge(context, (ViewGroup) convertView, simpleItem.getMeta());
			return convertView;
		}

		public void setView(MoreItemMeta simpleItem, ViewHolder holder) {
			// Visibility is reset first because a reused row may have been hidden by the setting,
			// search or qr case in district mode.
			holder.root.setVisibility(View.VISIBLE);
			// A switch on a null enum throws NullPointerException, so an item with no type is
			// handled here and only gets its label.
			if (simpleItem.getType() == null) {
				set(simpleItem, holder);
				return;
			}
			switch (simpleItem.getType()) {
			case publish:
				setPublish(simpleItem, holder);
				break;
			case setting:
				// In district navigation the setting, search and qr rows stay in the list but
				// their views are GONE.
				ZhiyueApplication myApp = (ZhiyueApplication) context.getApplication();
				if (myApp.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else
					setSetting(simpleItem, holder);
				break;
			case usercenter:
				setUserCenter(simpleItem, holder);
				break;
			case article:
				setArticle(simpleItem, holder);
				break;
			case post:
				setPost(simpleItem, holder);
				break;
			case order:
				setOrder(simpleItem, holder);
				break;
			case chatting:
				setChatting(simpleItem, holder);
				break;
			case search:
				ZhiyueApplication myApp1 = (ZhiyueApplication) context.getApplication();
				if (myApp1.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else
					setSearch(simpleItem, holder);
				break;
			case contrib:
				setContrib(simpleItem, holder);
				break;
			case user:
				setMyLiked(simpleItem, holder);
				break;
			case plugin:
				setPlugin(simpleItem, holder);
				break;
			case privated:
				setPrivated(simpleItem, holder);
				break;
			case normal:
				setGotoClip(simpleItem, holder);
				break;
			case qr:
				ZhiyueApplication myApp11 = (ZhiyueApplication) context.getApplication();
				if (myApp11.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
					holder.root.setVisibility(View.GONE);
				} else
					setQrScan(simpleItem, holder);
				break;
			case sp:
				setSp(simpleItem, holder);
				break;
			case shareApp:
				setShareApp(simpleItem, holder);
				break;
			default:
				set(simpleItem, holder);
				break;
			}
		}

		private void set(final MoreItemMeta simpleItem, ViewHolder holder) {
			holder.text.setText(simpleItem.getMeta().getName());
		}

		/**
		 * Each setter follows the same pattern. It uses the district icon when district is true
		 * and the nav_fix icon otherwise, passes it through getImgResId so the theme can
		 * substitute it, sets the label, and replaces the row's click listener with one that
		 * captures this item.
		 */
		private void setQrScan(final MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.qrscan_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_qrappscan_cancel));
			}

			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoQrScan(simpleItem.getMeta().getUrl(), simpleItem.getMeta()
							.getId(), simpleItem.getMeta().getName());
				}
			});
		}

		/**
		 * Private clips and normal clips both open through gotoClip with true; normal clips borrow
		 * the plugin icons.
		 */
		private void setPrivated(final MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.privated_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_privated_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoClip(simpleItem.getMeta(), true);
				}
			});
		}

		private void setGotoClip(final MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.plugin_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						menuAction.gotoClip(simpleItem.getMeta(), true);
				}
			});
		}

		/**
		 * Plugins open by the clip's URL, id and name rather than by the ClipMeta itself.
		 */
		private void setPlugin(final MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.plugin_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoPlugin(simpleItem.getMeta().getUrl(), simpleItem.getMeta().getId(), simpleItem.getMeta().getName());
				}
			});
		}

		/**
		 * Shown for the user column type, opening the liked list for this clip.
		 */
		private void setMyLiked(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.like_more));
			} else {
				holder.img.setImageResource(getImgResId(R.drawable.nav_fix_like_cancel));
			}
			final ClipMeta meta = simpleItem.getMeta();
			holder.text.setText(meta.getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoMyLike(meta, true);
				}
			});
		}

		private void setContrib(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.community_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_community_cancel));
			}
			final ClipMeta meta = simpleItem.getMeta();
			holder.text.setText(meta.getName());

			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoContriblist(meta, true);
				}
			});
		}

		private void setSearch(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.search_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_search_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						menuAction.gotoSearch();
				}
			});
		}

		private void setChatting(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img
						.setImageResource(getImgResId(R.drawable.chatting_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_chatting_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoChatting(null);
				}
			});
		}

		/**
		 * Uses the same icon in both modes. A later REQUEST_LOGIN_FOR_ORDER result with code 1 is
		 * handled by the controller, which opens the order editor.
		 */
		private void setOrder(MoreItemMeta simpleItem, ViewHolder holder) {
			holder.img.setImageResource(getImgResId(R.drawable.order_more));
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoPublishOrder();
				}
			});
		}

		/**
		 * Outside district mode the icon is find_near, and the action uses the clip's item id
		 * instead of its id.
		 */
		private void setSp(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.sp_more));
			} else {
				holder.img.setImageResource(getImgResId(R.drawable.find_near));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoSp(simpleItem.getMeta().getItemId(), simpleItem.getMeta().getName());
				}
			});
		}

		private void setPost(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.tougao_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_tougao_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoTougao();
				}
			});
		}

		/**
		 * Article rows use one icon in both modes and open the user feed for this clip.
		 */
		private void setArticle(MoreItemMeta simpleItem, ViewHolder holder) {
			holder.img
					.setImageResource(getImgResId(R.drawable.nav_fix_article_cancel));

			final ClipMeta meta = simpleItem.getMeta();
			holder.text.setText(meta.getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoUserFeed(meta, true);
				}
			});
		}

		/**
		 * Login state is checked when the row is clicked, not when it is bound. Anonymous users go
		 * to login and everyone else goes to the VIP info page.
		 */
		private void setUserCenter(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.vip_more));
			} else {
				holder.img
						.setImageResource(getImgResId(R.drawable.nav_fix_vip_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					ZhiyueApplication myApp = (ZhiyueApplication) context
							.getApplication();
					ZhiyueModel zhiyueModel = myApp.getZhiyueModel();

					// 用户中心
					if (zhiyueModel.isUserAnonymous()) {
						menuAction.gotoLogin();
					} else {
						menuAction.gotoShowVipInfo(null);
					}

				}
			});
		}

		/**
		 * Only reached outside district mode, because setView hides setting rows otherwise; the
		 * icon is therefore always the nav_fix variant.
		 */
		private void setSetting(MoreItemMeta simpleItem, ViewHolder holder) {
			holder.img
					.setImageResource(getImgResId(R.drawable.nav_fix_setting_cancel));
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoSetting();
				}
			});
		}

		private void setPublish(MoreItemMeta simpleItem, ViewHolder holder) {
			if (district) {
				holder.img.setImageResource(getImgResId(R.drawable.publish_more));
			} else {
				holder.img.setImageResource(getImgResId(R.drawable.nav_fix_publish_cancel));
			}
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoPublish();
				}
			});
		}

		/**
		 * Passes the shared ShareAppController so that binding results routed through the
		 * controller reach the same object.
		 */
		private void setShareApp(MoreItemMeta simpleItem, ViewHolder holder) {
			holder.img.setImageResource(getImgResId(R.drawable.nav_fix_shareapp_cancel));
			holder.text.setText(simpleItem.getMeta().getName());
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuAction.gotoShareApp(shareAppController);
				}
			});
		}
		/**
		 * Each icon resource id goes through ThemeUtils with this activity, so the theme decides
		 * the final drawable.
		 */
		private int getImgResId(int resId) {
			return ThemeUtils.themingResInFrame(context, resId);
		}

		/**
		 * Reuses convertView only if its tag is a ViewHolder; otherwise it inflates a fresh row
		 * without a parent and attaches a new holder as the tag.
		 */
		private View createView(View convertView) {
			if (convertView == null
					|| convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater
						.inflate(R.layout.nav_fix_more_item, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			return convertView;
		}

		/**
		 * Called only from the constructor after region has been set. Each click recomputes region
		 * from the stored user, so a region later written onto that same User object is picked up.
		 * It then opens the region picker with the current region id under
		 * REQUEST_CODE_CHANGE_REGION; if neither branch applies, the earlier region is kept.
		 */
		private View createOtherView() {
			View convertView = inflater.inflate(R.layout.region_show, null);
			TextView textRegion = (TextView) convertView.findViewById(R.id.text_region);
			textRegion.setText(region.getName());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZhiyueApplication myApp = (ZhiyueApplication) context.getApplication();
					if (user != null && user.getRegion() != null) {
						region = user.getRegion();
					} else if (myApp.getAppParams().isRegionEnabled()) {
						region = new PortalRegion(myApp.getAppId(), context.getString(R.string.undefined));
					}
					PortalRegionListActivity.startForResult(context,
							REQUEST_CODE_CHANGE_REGION, null, region.getId());
				}
			});
			return convertView;
		}

		/**
		 * Acts only on a RESULT_OK region result that carries data and decodes to a region. The
		 * label is updated in place on moreView, so no data-set notification is needed. The local
		 * region shadows the field, and the field is refreshed from the user on the next click.
		 * With no current user, only the label changes.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_CODE_CHANGE_REGION
					&& resultCode == Activity.RESULT_OK && data != null) {
				PortalRegion region = PortalRegionListActivity
						.getPortalRegionForResult(data);
				if (region != null) {
					TextView textRegion = (TextView) moreView.findViewById(R.id.text_region);
					textRegion.setText(region.getName());
					ZhiyueApplication myApp = (ZhiyueApplication) context.getApplication();
					if (myApp.getZhiyueModel().getUser() != null) {
						myApp.getZhiyueModel().getUser().setRegion(region);
						// onUserChanged runs after the region is stored on the model's user, so
						// other listeners see the new region.
						myApp.onUserChanged();
					}
				}
			}
		}

		/**
		 * Caches the row's img and desc views so a reused row needs no findViewById; createView
		 * stores it as the view tag and getView reads it back.
		 */
		class ViewHolder {
			final View root;
			final ImageView img;
			final TextView text;

			ViewHolder(View root) {
				super();
				this.root = root;
				img = (ImageView) root.findViewById(R.id.img);
				text = (TextView) root.findViewById(R.id.desc);

			}
		}

	}

}
