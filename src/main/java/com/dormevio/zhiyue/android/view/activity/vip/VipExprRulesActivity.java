/*
 * Shows the experience-point rules as a list. onCreate sets up the header and a
 * GenericListController whose callback draws each row, then fills it with rows built by
 * getListItems from the application's cached score rules. Each row is an ExprRuleListItem tagged
 * with a type. One shared row layout holds a section for every type, and the callback hides all
 * sections before showing the one that matches the row. getListItems fixes the order: an optional
 * daily-max row, then a title, the rule rows and a footer.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.commen.GenericListController;

import java.util.ArrayList;
import java.util.List;

public class VipExprRulesActivity extends FrameActivityBase {

	/**
	 * Opens this screen from the given activity; no extras are passed, since all data is read from
	 * the application model.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, VipExprRulesActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Shows the rows from getListItems in the list view; assigned in onCreate.
	 */
	GenericListController<ExprRuleListItem> listController;

	private enum ExprRuleListItemType {
		DAY_MAX, TITLE, RULE_ITEM, FOOTER
	}

	/**
	 * One list row: type picks which section of the row layout is shown, item supplies numbers and
	 * text (null for TITLE and FOOTER rows), and firstItem marks the first rule row so its divider
	 * can be hidden.
	 */
	private class ExprRuleListItem {

		private ExprRuleListItem(ExprRuleListItemType type, ScoreRuleItem item,
				boolean firstItem) {
			super();
			this.type = type;
			this.item = item;
			this.firstItem = firstItem;
		}

		ExprRuleListItemType type;
		ScoreRuleItem item;
		boolean firstItem;

		public ExprRuleListItemType getType() {
			return type;
		}

		public void setType(ExprRuleListItemType type) {
			this.type = type;
		}

		public ScoreRuleItem getItem() {
			return item;
		}

		public void setItem(ScoreRuleItem item) {
			this.item = item;
		}

		public boolean isFirstItem() {
			return firstItem;
		}

		public void setFirstItem(boolean firstItem) {
			this.firstItem = firstItem;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_score_rules);
		initSlidingMenu(true);

		// Nothing loads asynchronously on this screen, so the header progress indicator is hidden
		// at once.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		TextView headerTitle = ((TextView) findViewById(R.id.text_header_title));
		headerTitle.setText(R.string.vip_expr_rules);

		listController = new GenericListController<>(getActivity(),
				R.layout.vip_expr_rule_list_item, null, null,
				((ListView) findViewById(R.id.list)),
				new GenericListController.SetViewCallBack<VipExprRulesActivity.ExprRuleListItem>() {
					@Override
					public void setData(View convertView,
							ExprRuleListItem data) {
						// All four sections are hidden first, so only the section for this row's
						// type ends up visible, whatever state the view had before.
						if (data != null) {
							convertView.findViewById(R.id.lay_day_max)
									.setVisibility(View.GONE);
							convertView.findViewById(R.id.lay_title)
									.setVisibility(View.GONE);
							convertView.findViewById(R.id.lay_rule)
									.setVisibility(View.GONE);
							convertView.findViewById(R.id.lay_footer)
									.setVisibility(View.GONE);

							switch (data.getType()) {
							case DAY_MAX:
								// A DAY_MAX row with no item shows no section at all.
								if (data.getItem() != null) {
									convertView.findViewById(R.id.lay_day_max)
											.setVisibility(View.VISIBLE);
									((TextView) convertView
											.findViewById(R.id.text_day_max))
											.setText(Integer.toString(data
													.getItem().getExpr()));
								}
								break;
							case TITLE:
								convertView.findViewById(R.id.lay_title)
										.setVisibility(View.VISIBLE);
								((TextView) convertView
										.findViewById(R.id.text_title))
										.setText(R.string.vip_expr_title);
								break;
							case RULE_ITEM:
								// Shows the rule text and its points; the points are turned into a
								// string and put into the vip_expr pattern, so an expr of 5 fills
								// it with "5".
								if (data.getItem() != null) {
									convertView.findViewById(R.id.lay_rule)
											.setVisibility(View.VISIBLE);
									// The first rule row comes right after the title, so its
									// divider is hidden.
									if (data.isFirstItem()) {
										convertView
												.findViewById(
														R.id.line_item_divider)
												.setVisibility(View.GONE);
									}
									((TextView) convertView
											.findViewById(R.id.text_expr_text))
											.setText(data.getItem().getText());
									((TextView) convertView
											.findViewById(R.id.text_rule_expr))
											.setText(String.format(
													getString(R.string.vip_expr),
													Integer.toString(data
															.getItem()
															.getExpr())));
								}
								break;
							case FOOTER:
								convertView.findViewById(R.id.lay_footer)
										.setVisibility(View.VISIBLE);
								break;

							default:
								break;
							}
						}
					}
				});

		// getListItems never returns null, so setData gets at least an empty list.
		List<ExprRuleListItem> items = getListItems();
		listController.setData(items);

		findViewById(R.id.list).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the rows in display order. Example: a map whose dayMax entry has expr 50, and a list
	 * holding that same object plus A (expr 10), B (expr 0) and C (expr 5), gives DAY_MAX 50,
	 * TITLE, RULE_ITEM A (first), RULE_ITEM C, FOOTER.
	 */
	private List<ExprRuleListItem> getListItems() {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		ScoreRules scoreRules = app.getZhiyueModel().getScoreRulesManager()
				.getScoreRules();
		List<ExprRuleListItem> items = null;
		if (scoreRules != null && scoreRules.getScoreRuleItemMap() != null) {
			// Capacity is the map size plus two, for the title and the footer.
			items = new ArrayList<>(scoreRules.getScoreRuleItemMap().size() + 2);

			ScoreRuleItem dayItem = scoreRules.getScoreRuleItemMap().get(
					"dayMax");
			if (dayItem != null) {
				items.add(new ExprRuleListItem(ExprRuleListItemType.DAY_MAX,
						dayItem, false));
			}

			boolean firstItem = true;
			for (ScoreRuleItem scoreRuleItem : scoreRules.getScoreRuleItemList()) {
				// A rule is skipped when it is the same instance as the dayMax map entry, or when
				// it gives no positive points.
				if (scoreRuleItem != dayItem && scoreRuleItem.getExpr() > 0) {
					// The title is added only before the first rule that passes, so no title
					// appears when no rule passes.
					if (firstItem) {
						items.add(new ExprRuleListItem(
								ExprRuleListItemType.TITLE, null, false));
					}
					items.add(new ExprRuleListItem(
							ExprRuleListItemType.RULE_ITEM, scoreRuleItem,
							firstItem));
					firstItem = false;
				}
			}
			// The footer is added whenever any row exists, even when only the DAY_MAX row is
			// present.
			if (items.size() > 0) {
				items.add(new ExprRuleListItem(ExprRuleListItemType.FOOTER,
						null, false));
			}

		} else {
			// With no rules loaded, the list is empty and shows no rows.
			items = new ArrayList<VipExprRulesActivity.ExprRuleListItem>();
		}
		return items;
	}

}
