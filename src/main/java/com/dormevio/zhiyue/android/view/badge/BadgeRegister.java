/*
 * Registers badge views with the application's badge receiver, each paired with a counter that
 * reads its number from the badge tree. Image cues only toggle their visibility, while text badges
 * also show the number. Both kinds are drawn once when registered and again on every refresh. The
 * private helpers skip registration when the view or the receiver is missing.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivityController;

/**
 * 把界面上的角标控件登记到应用的角标接收器，角标数变化时随之刷新
 */
public class BadgeRegister {

	/**
	 * 侧边菜单按钮上的提示点：有任何更新或未读时显示
	 */
	public static void registerMenuHome(Context context, ImageView cue) {
		// Counts the whole home total, so any clip update, chat, community message or user-centre
		// unread lights this cue.
		registerCue(context, cue, new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				return tree.homeTotal();
			}
		});
	}

	public static void registerFixNavMore(Context context, ImageView cue) {
		// Uses the menu-home counter, so this cue follows exactly the same total.
		registerMenuHome(context, cue);
	}

	public static void registerUserCenterBadgeView(Context context, ImageView cue) {
		// Stored counts are never negative, so this lights whenever any user-centre message, order
		// or shop count is positive.
		registerCue(context, cue, new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				return tree.userCenterTotal();
			}
		});
	}

	/**
	 * 菜单项的角标：私信、个人中心、社区栏目显示各自的未读，其他栏目在有更新时显示
	 */
	public static void registerMenuItemBadge(Context context, ViewGroup itemView, final ClipMeta clipMeta) {
		if (itemView == null || clipMeta == null) {
			return;
		}
		TextBadgeView.BadgeCounter counter = new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				// The column type is read each time the counter runs, not once at registration.
				ClipMeta.ColumnType type = clipMeta.getColumnType();
				if (type == ClipMeta.ColumnType.chatting) {
					return tree.total(BadgeType.chatting);
				} else if (type == ClipMeta.ColumnType.usercenter) {
					return tree.userCenterTotal();
				} else if (type == ClipMeta.ColumnType.contrib) {
					return tree.total(BadgeType.contrib_lable);
				}
				// Any other column counts only the entry stored under its own clip id.
				return tree.get(BadgeType.clip, clipMeta.getId());
			}
		};
		// The number text view wins; the plain cue image is used only when the item has no such
		// text view.
		View number = itemView.findViewById(R.id.cue_number);
		if (number instanceof TextView) {
			registerText(context, new TextBadgeView((TextView) number), counter);
			return;
		}
		View cue = itemView.findViewById(R.id.cue);
		if (cue instanceof ImageView) {
			registerCue(context, (ImageView) cue, counter);
		}
	}

	public static void registerContribLabel(Context context, TextView view) {
		// The label's own badge class decides how the community-message total is displayed.
		registerText(context, new CommunityActivityController.ContribLabelBadge(context, view),
				new TextBadgeView.BadgeCounter() {
					@Override
					public int count(BadgeTypeTree tree) {
						return tree.total(BadgeType.contrib_lable);
					}
				});
	}

	public static void resisterUserCenterMessage(Context context, Button button) {
		// This button's count sums the message, comment and msg types together.
		registerText(context, new TextBadgeView(button), new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				return tree.userCenterMessages();
			}
		});
	}

	public static void resisterUserCenterOrders(Context context, Button button) {
		// Counts only the orders type.
		registerText(context, new TextBadgeView(button), new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				return tree.total(BadgeType.user_center_orders);
			}
		});
	}

	public static void resisterUserCenterShops(Context context, Button button) {
		// Counts only the shops type.
		registerText(context, new TextBadgeView(button), new TextBadgeView.BadgeCounter() {
			@Override
			public int count(BadgeTypeTree tree) {
				return tree.total(BadgeType.user_center_shops);
			}
		});
	}

	private static void registerCue(Context context, ImageView cue, TextBadgeView.BadgeCounter counter) {
		BadgeBroadcastReceiver receiver = BadgeBroadcastReceiver.of(context);
		if (cue != null && receiver != null) {
			receiver.addCue(cue, counter);
		}
	}

	private static void registerText(Context context, TextBadgeView badge, TextBadgeView.BadgeCounter counter) {
		BadgeBroadcastReceiver receiver = BadgeBroadcastReceiver.of(context);
		// The counter is attached before addTextBadge, because that call refreshes at once and
		// would treat a null counter as zero.
		if (badge.view != null && receiver != null) {
			badge.counter = counter;
			receiver.addTextBadge(badge.view, badge);
		}
	}
}
