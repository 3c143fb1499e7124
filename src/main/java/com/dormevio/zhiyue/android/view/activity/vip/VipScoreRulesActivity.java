/*
 * Lists the point rules as one flat list of typed rows. getListItems reads the locally held
 * ScoreRules and orders the rows: an optional daily-cap row, then a heading and every rule that
 * adds points, then a heading and every rule that takes points away. The list controller's setData
 * callback hides all three sections of a row view and shows only the one that matches the row
 * type.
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

public class VipScoreRulesActivity extends FrameActivityBase{

	/**
	 * DAY_MAX and RULE_ITEM rows carry a ScoreRuleItem, while the two title rows carry null.
	 */
	private enum ScoreRuleListItemType{
		DAY_MAX, INCREASE_TITLE, RULE_ITEM, DECREASE_TITLE,
	}
	
	private class ScoreRuleListItem{
		ScoreRuleListItemType type;
		ScoreRuleItem item;
		
		private ScoreRuleListItem(ScoreRuleListItemType type, ScoreRuleItem item) {
			super();
			this.type = type;
			this.item = item;
		}
		
		public ScoreRuleListItemType getType() {
			return type;
		}
		public void setType(ScoreRuleListItemType type) {
			this.type = type;
		}
		public ScoreRuleItem getItem() {
			return item;
		}
		public void setItem(ScoreRuleItem item) {
			this.item = item;
		}
		
		
	}
	
	GenericListController<ScoreRuleListItem> listController;
	
	public static void start(Activity context){
		
		Intent intent = new Intent(context, VipScoreRulesActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_score_rules);
		initSlidingMenu(true);
		
		// The rules are read directly from the manager with no request in flight, so the spinner
		// is hidden at once.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		
		listController = new GenericListController<ScoreRuleListItem>(getActivity(), R.layout.vip_score_rule_list_item, null, null, (ListView) findViewById(R.id.list), new GenericListController.SetViewCallBack<ScoreRuleListItem>() {

			@Override
			public void setData(View item, ScoreRuleListItem data) {
				if(data != null){
					// Each call starts with every section hidden, so a reused view never shows a
					// section left over from another row type.
					item.findViewById(R.id.lay_day_max).setVisibility(View.GONE);
					item.findViewById(R.id.lay_title).setVisibility(View.GONE);
					item.findViewById(R.id.lay_rule).setVisibility(View.GONE);
					switch (data.getType()) {
						case DAY_MAX:
							// A DAY_MAX or RULE_ITEM row with a null item leaves all sections
							// hidden and draws as an empty row.
							if(data.getItem() != null){
								item.findViewById(R.id.lay_day_max).setVisibility(View.VISIBLE);
								((TextView)item.findViewById(R.id.text_day_max)).setText(String.format(getString(R.string.vip_score_day_max), Integer.toString(data.getItem().getScore())));
							}
							break;
							
						case INCREASE_TITLE:
							item.findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
							((TextView)item.findViewById(R.id.text_title)).setText(R.string.vip_score_increase_title);
							break;
							
						case DECREASE_TITLE:
							item.findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
							((TextView)item.findViewById(R.id.text_title)).setText(R.string.vip_score_decrease_title);
							break;

						case RULE_ITEM:
							if(data.getItem() != null){
								item.findViewById(R.id.lay_rule).setVisibility(View.VISIBLE);
								((TextView)item.findViewById(R.id.text_rule_text)).setText(data.getItem().getText());
								((TextView)item.findViewById(R.id.text_rule_score)).setText(String.format(getString(R.string.vip_score), Integer.toString(data.getItem().getScore())));
							}
							break;
					default:
						break;
					}
				}
			}
		});
		List<ScoreRuleListItem> items = getListItems();
		listController.setData(items);
		
		findViewById(R.id.list).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Example: with a dayMax entry and rules scoring +5, -2 and +3, the result is DAY_MAX,
	 * INCREASE_TITLE, +5, +3, DECREASE_TITLE, -2.
	 */
	private List<ScoreRuleListItem> getListItems() {
		
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		
		ScoreRules scoreRules = application.getZhiyueModel().getScoreRulesManager().getScoreRules();
		
		List<ScoreRuleListItem> listItems;
		// Missing rules or a missing rule map give an empty list, so the screen shows no rows.
		if(scoreRules == null || scoreRules.getScoreRuleItemMap() == null){
			listItems = new ArrayList<ScoreRuleListItem>();
		}else{
			// This is only a starting capacity: up to three extra rows (the cap row and two
			// titles) besides the rules.
			int itemCount = 3 + scoreRules.getScoreRuleItemMap().size();
			listItems = new ArrayList<ScoreRuleListItem>(itemCount);
			ScoreRuleItem scoreDayMax = scoreRules.getScoreRuleItemMap().get("dayMax");
			if(scoreDayMax != null){
				listItems.add(new ScoreRuleListItem(ScoreRuleListItemType.DAY_MAX, scoreDayMax));
			}
			{
				//按照加积分和减积分来
				{
					boolean first = true;
					for(ScoreRuleItem scoreRuleItem : scoreRules.getScoreRuleItemList()){
						// The daily-cap entry is skipped by identity, so it appears once, in its
						// own row at the top.
						if(scoreRuleItem == scoreDayMax){//上下限无须单理出
							continue;
						}
						if(scoreRuleItem.getScore() > 0){
							// The heading is added only when the first positive rule is found, so
							// an empty section gets no title.
							if(first){
								first = false;
								listItems.add(new ScoreRuleListItem(ScoreRuleListItemType.INCREASE_TITLE, null));
							}
							listItems.add(new ScoreRuleListItem(ScoreRuleListItemType.RULE_ITEM, scoreRuleItem));
						}
					}
				}
				{
					boolean first = true;
					for(ScoreRuleItem scoreRuleItem : scoreRules.getScoreRuleItemList()){
						if(scoreRuleItem == scoreDayMax){//上下限无须单理出
							continue;
						}
						// This second pass keeps list order for negative rules; a rule scoring
						// exactly zero matches neither pass and is never listed.
						if(scoreRuleItem.getScore() < 0){
							if(first){
								first = false;
								listItems.add(new ScoreRuleListItem(ScoreRuleListItemType.DECREASE_TITLE, null));
							}
							listItems.add(new ScoreRuleListItem(ScoreRuleListItemType.RULE_ITEM, scoreRuleItem));
						}
					}
				}
			}
		}

		return listItems;
	}


}
