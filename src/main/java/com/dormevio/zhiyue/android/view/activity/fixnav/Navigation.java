/*
 * Builds and runs a fixed bottom navigation bar inside the activity's nav_fix_footer container.
 * The constructor sorts the application's fixed clips by hpos and asks the NavDataController for
 * each clip's NavData. It then adds one equally wide item per usable clip, plus a trailing "more"
 * item when the controller supplies one. Each item view carries its NavData as its tag, and the
 * selection methods read that tag back to find items by position or type. Selection state lives in
 * curNavData and curSelectView, which the click handlers and setSelected/setUnselected share; on a
 * change the controller's swithFrom runs for the old item before swithTo runs for the new one.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Navigation {

	/**
	 * Receives the previously selected type (null when nothing was selected), the newly chosen
	 * NavData and its clip meta, which is null for the "more" item.
	 */
	public interface SwitchListener {
		void swithTo(NavType pre, NavData next, ClipMeta meta);
	}

	public static enum NavType {
		ARTICLE, COMMUNITY, VIPCENTER, CHATTING, MORE, LOGIN, MYLIKE, PRIVATED, PLUGIN, SEACH, POST, QRSCAN, ORDER, SQUARE,SP,SHAREAPP, STREET,MAX
	};

	/**
	 * Pairs the drawable ids for the selected and unselected states; both are passed through
	 * ThemeUtils.themingResInFrame before they are shown.
	 */
	public static class SelectableRes {

		int selectResId;
		int cancelResid;

		public SelectableRes() {
		}

		SelectableRes(int selectResId, int cancelResid) {
			this.selectResId = selectResId;
			this.cancelResid = cancelResid;
		}

		public int getSelectResId() {
			return selectResId;
		}

		public void setSelectResId(int selectResId) {
			this.selectResId = selectResId;
		}

		public int getCancelResid() {
			return cancelResid;
		}

		public void setCancelResid(int cancelResid) {
			this.cancelResid = cancelResid;
		}
	}

	/**
	 * The type is what items are matched by and what marks a click on the current item as a no-op;
	 * descResId is the label only for an item built without clip meta.
	 */
	public static class NavData {
		NavType type;
		String title;
		SelectableRes res;
		int descResId;

		public NavData() {
		}

		public NavData(int descResId, SelectableRes res, NavType type) {
			this.descResId = descResId;
			this.res = res;
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public NavType getType() {
			return type;
		}

		public void setType(NavType type) {
			this.type = type;
		}

		public SelectableRes getRes() {
			return res;
		}

		public void setRes(SelectableRes res) {
			this.res = res;
		}

		public int getDescResId() {
			return descResId;
		}

		public void setDescResId(int descResId) {
			this.descResId = descResId;
		}
	}

	/**
	 * A null from getNavData makes the constructor skip that clip, and a null from getMoreNavData
	 * means no "more" item is added; init runs once per built item, before it is added to the bar.
	 */
	public interface NavDataController {
		NavData getNavData(ClipMeta.ColumnType columnType);

		NavData getMoreNavData();

		void init(NavItemView navItemView);

		void swithTo(NavItemView navItemView);

		void swithFrom(NavItemView navItemView);
	}

	final Context context;
	final SwitchListener switchListener;

	NavDataController navDataController;
	final InputMethodManager imm;
	final ViewGroup root;

	View view;
	/**
	 * curSelectView and curNavData describe the same item and are always updated together; both
	 * stay null until something is selected.
	 */
	View curSelectView;
	NavData curNavData;
	ZhiyueApplication application;
	/**
	 * Holds only the last item built by the constructor.
	 */
	NavItemView navItemView;

	public Navigation(Context context, NavDataController navDataController, SwitchListener switchListener) {
		this.context = context;
		this.switchListener = switchListener;
		this.navDataController = navDataController;
		this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The context must be an Activity, and its layout must contain nav_fix_footer, or the cast
		// and the later addView calls fail.
		final Activity act = (Activity) context;
		root = (ViewGroup) act.findViewById(R.id.nav_fix_footer);
		application = (ZhiyueApplication) (act.getApplication());
		SystemManagers systemManager = application.getSystemManager();
		DisplayMetrics metric = systemManager.getDisplayMetrics();

		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		ArrayList<ClipMeta> fixClip = appClips.getFixClip();

		// With no fixed clips the bar stays empty and curNavData stays null, so getCurNavData
		// returns null.
		if (fixClip == null || fixClip.size() == 0){
			return;
		}

		// 排序
		Collections.sort(fixClip, new Comparator<ClipMeta>() {

			@Override
			public int compare(ClipMeta first, ClipMeta second) {
				return first.getHpos() - second.getHpos();
			}
		});

		// Whether a "more" item exists decides how many slots the width is divided into.
		NavData moreNavData = navDataController.getMoreNavData();

		if (moreNavData == null) {

			// Uses the shorter screen side, so a 1920x1080 landscape screen sizes items the same
			// as 1080x1920 portrait: 1080 either way.
			int width;
			if (metric.widthPixels > metric.heightPixels) {
				width = metric.heightPixels;
			} else {
				width = metric.widthPixels;
			}
			Log.i("LSJ BIG IMG", "LSJ Width" + Integer.toString(width));
			Log.i("LSJ BIG IMG", "LSJ Height" + Integer.toString(metric.heightPixels));
			// Integer division, so any remainder is left unused: 1080 over 5 clips gives 216 per
			// item.
			final int itemNavWidth = width / fixClip.size();
			Log.i("LSJ BIG IMG", "LSJ ItemNavWidth" + Integer.toString(itemNavWidth));
			final LayoutInflater layoutInflater = act.getLayoutInflater();
			ClipMeta meta;
			ClipMeta.ColumnType columnType;
			NavData kindFixNavData;
			for (int i = 0; i < fixClip.size(); i++) {
				meta = fixClip.get(i);
				columnType = meta.getColumnType();
				// Skipped clips were already counted in itemNavWidth, so their share of the width
				// stays empty.
				if (columnType == null) {
					continue;
				}
				kindFixNavData = navDataController.getNavData(columnType);
				if (kindFixNavData == null) {
					continue;
				}
				// Mutates the NavData object the controller returned.
				kindFixNavData.setTitle(meta.getName());
				navItemView = new NavItemView(application, meta, kindFixNavData, itemNavWidth);
				navDataController.init(navItemView);
				view = navItemView.getView();
				// Only index 0 becomes current, so if the first clip is skipped nothing starts
				// selected; the item is marked only through the controller, because its icon and
				// text keep the unselected resources set while it was built.
				if (i == 0) {
					curNavData = kindFixNavData;
					navDataController.swithTo(navItemView);
					curSelectView = view;
				}
				root.addView(view);
				BadgeRegister.registerMenuItemBadge(context, (ViewGroup) view, meta);
			}
		} else {
			int width;
			if (metric.widthPixels > metric.heightPixels) {
				width = metric.heightPixels;
			} else {
				width = metric.widthPixels;
			}
			Log.i("LSJ BIG IMG", "LSJ Width" + Integer.toString(width));
			Log.i("LSJ BIG IMG", "LSJ Height" + Integer.toString(metric.heightPixels));
			// One extra slot is reserved for "more": 4 clips on a 1080 side give 1080 / 5 = 216.
			final int itemNavWidth = width / (fixClip.size() + 1);
			Log.i("LSJ BIG IMG", "LSJ ItemNavWidth" + Integer.toString(itemNavWidth));
			final LayoutInflater layoutInflater = act.getLayoutInflater();
			ClipMeta meta;
			ClipMeta.ColumnType columnType;
			NavData kindFixNavData;
			for (int i = 0; i < fixClip.size(); i++) {
				meta = fixClip.get(i);
				columnType = meta.getColumnType();
				if (columnType == null) {
					continue;
				}
				kindFixNavData = navDataController.getNavData(columnType);
				if (kindFixNavData == null) {
					continue;
				}
				kindFixNavData.setTitle(meta.getName());
				navItemView = new NavItemView(application, meta, kindFixNavData, itemNavWidth);
				navDataController.init(navItemView);
				view = navItemView.getView();
				if (i == 0) {
					curNavData = kindFixNavData;
					navDataController.swithTo(navItemView);
					curSelectView = view;
				}
				root.addView(view);
				BadgeRegister.registerMenuItemBadge(context, (ViewGroup) view, meta);
			}

			// Built with null meta, so its label comes from descResId and its click passes null
			// meta to the listener.
			NavItemView moreItemView = new NavItemView(application, null, moreNavData, itemNavWidth);
			navDataController.init(moreItemView);
			View more = moreItemView.getView();
			// The round cue image inside the item layout serves as the badge for "more".
			final ImageView moreBadgeImg = (ImageView) more.findViewById(R.id.cue_round);
			BadgeRegister.registerFixNavMore(context, moreBadgeImg);
			root.addView(more);
		}
	}

	/**
	 * 考虑主题色调
	 */
	private int getColor(int resId) {
		// Resolves the themed resource id first, then its color.
		return context.getResources().getColor(ThemeUtils.themingResInFrame(context, resId));
	}

	public NavData getCurNavData() {
		return curNavData;
	}

	/**
	 * Only resets the icon and text color; curNavData and the controller are left untouched, and a
	 * pos beyond the child count is ignored.
	 */
	public void setUnselected(int pos) {
		if (root.getChildCount() > pos) {
			View child = root.getChildAt(pos);
			NavData nav = (NavData) child.getTag();

			ImageView img = (ImageView) child.findViewById(R.id.img);
			img.setImageResource(ThemeUtils.themingResInFrame(context, nav.res.cancelResid));
			TextView desc = (TextView) child.findViewById(R.id.desc);
			desc.setTextColor(getColor(R.color.nav_fix_footer_font_cancel_black));
		}
	}

	/**
	 * Unlike a click, this does not call the SwitchListener; the previous item is restored only
	 * through the controller's swithFrom, before swithTo runs for the new one.
	 */
	public void setSelected(int pos) {
		if (root.getChildCount() > pos) {
			View child = root.getChildAt(pos);
			NavData nav = (NavData) child.getTag();

			ImageView img = (ImageView) child.findViewById(R.id.img);
			img.setImageResource(ThemeUtils.themingResInFrame(context, nav.res.selectResId));
			// 装配到底部通栏
			if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
				TextView desc = (TextView) child.findViewById(R.id.desc);
				desc.setTextColor(getColor(R.color.iOS7_c0));
			} else {
				TextView desc = (TextView) child.findViewById(R.id.desc);
				desc.setTextColor(getColor(R.color.nav_fix_footer_font_select_black));
			}

			// 恢复之前选中的View
			if (curSelectView != null) {
				navDataController.swithFrom(new NavItemView(curSelectView));
			}
			navDataController.swithTo(new NavItemView(child));
			curNavData = nav;
			curSelectView = child;
		}
	}

	/**
	 * Linear scan that relies on every child carrying a NavData tag, which the constructor
	 * guarantees for the items it adds.
	 */
	public boolean contain(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = root.getChildAt(i);
				NavData nav = (NavData) child.getTag();
				if (nav.type == type) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Falls back first to MORE, then to the last child; with ARTICLE, COMMUNITY, MORE, a call with
	 * LOGIN resets index 2. It recurses at most twice, and an empty bar does nothing.
	 */
	public void setUnselected(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = root.getChildAt(i);
				NavData nav = (NavData) child.getTag();
				if (nav.type == type) {
					setUnselected(i);
					return;
				}
			}
			if (type != NavType.MORE) {
				// 逐次向更多回退
				setUnselected(NavType.MORE);
				return;
			}
			// 更多也没有向最后一个回退
			setUnselected(count - 1);
		}
	}

	/**
	 * Same fallback as setUnselected(NavType): an unknown type selects MORE, and without MORE it
	 * selects the last child.
	 */
	public void setSelected(NavType type) {
		int count = root.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = root.getChildAt(i);
				NavData nav = (NavData) child.getTag();
				if (nav.type == type) {
					setSelected(i);
					return;
				}
			}
			if (type != NavType.MORE) {
				// 逐次向更多回退
				setSelected(NavType.MORE);
				return;
			}
			// 更多也没有向最后一个回退
			setSelected(count - 1);
		}
	}

	/**
	 * An inner class, so it reads and writes the bar's selection fields directly; one constructor
	 * inflates and binds a new item, the other only wraps an existing view for the controller
	 * callbacks.
	 */
	public class NavItemView {
		View view;

		public NavItemView(ZhiyueApplication application, ClipMeta meta, NavData navData, int itemNavWidth) {
			final LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
				// Inflating with a null parent leaves the view without layout params, which
				// setViewNavigationItem then creates.
				view = layoutInflater.inflate(R.layout.nav_fix_item_white, null);
			} else {
				view = layoutInflater.inflate(R.layout.nav_fix_item, null);
			}
			setViewNavigationItem(application, meta, navData, itemNavWidth);
		}

		public NavItemView(View fixNavItemView) {
			view = fixNavItemView;
		}

		private void setViewNavigationItem(final ZhiyueApplication application, final ClipMeta meta, final NavData navData, int width) {
			if (navData == null) {
				return;
			}
			// Fixes the item width to the computed share and makes the height match the bar.
			final ViewGroup.LayoutParams par = view.getLayoutParams();
			if (par == null) {
				final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(layoutParams);
			} else {
				par.width = width;
			}
			// This tag is what the selection methods and contain() read back.
			view.setTag(navData);
			final ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(ThemeUtils.themingResInFrame(context, navData.res.cancelResid));
			final TextView desc = (TextView) view.findViewById(R.id.desc);

			if (meta == null) {
				desc.setText(navData.descResId);
			} else {
				desc.setText(meta.getHtext());
			}
			desc.setTextColor(getColor(R.color.nav_fix_footer_font_cancel_black));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compares types, not instances, so a second item of the current type is
					// ignored too.
					if (curNavData != null && curNavData.type == navData.type) {
						return;
					}
					// These types are forwarded to the listener without moving the highlight, so
					// the bar stays on the previous item.
					switch (navData.type) {
					case PLUGIN:
					case SEACH:
					case POST:
					case QRSCAN:
						// 如果是插件类型
						if (switchListener != null) {
							switchListener.swithTo(curNavData != null ? curNavData.type : null, navData, meta);
						}
						return;
					}
					NavType preType = null;
					if (curNavData != null) {
						preType = curNavData.type;
						// curSelectView is expected to be set whenever curNavData is set.
						assert curSelectView != null;

						ImageView img = (ImageView) curSelectView.findViewById(R.id.img);
						img.setImageResource(ThemeUtils.themingResInFrame(context, curNavData.res.cancelResid));
						TextView desc = (TextView) curSelectView.findViewById(R.id.desc);
						desc.setTextColor(getColor(R.color.nav_fix_footer_font_cancel_black));
						// 恢复之前选中的View
						navDataController.swithFrom(new NavItemView(curSelectView));
					}
					// Without a listener, the previous item is cleared but the new one is not
					// highlighted and curNavData does not change.
					if (switchListener != null) {
						// img and desc here are the clicked item's views captured from the
						// enclosing method, not the locals of the block above.
						img.setImageResource(ThemeUtils.themingResInFrame(context, navData.res.selectResId));

						// 装配到底部通栏
						if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
							desc.setTextColor(getColor(R.color.iOS7_c0));
						} else {
							desc.setTextColor(getColor(R.color.nav_fix_footer_font_select_black));
						}

						// The state is updated before the callbacks, so the controller and
						// listener already see the new current item, while preType still carries
						// the old one.
						curNavData = navData;
						curSelectView = v;
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						navDataController.swithTo(new NavItemView(v));
						switchListener.swithTo(preType, navData, meta);
					}
				}
			});
		}

		public View getView() {
			return view;
		}

		/**
		 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
		 */
		public void showLine(int show) {
			View bottom_line = view.findViewById(R.id.bottom_line);
			bottom_line.setVisibility(show);
		}
	}

	// 过滤系统不支持的类型
	public static boolean supportedType(ClipMeta.ColumnType columnType) {
		// Switching on a null enum throws NullPointerException; any type not listed returns false.
		switch (columnType) {
		case usercenter:
		case chatting:
		case contrib:
		case article:
		case user:
		case privated:
		case plugin:
		case search:
		case post:
		case qr:
		case order:
		case square:
		case sp:
		case shareApp:
		case street:
			return true;
		}
		return false;
	}

}
