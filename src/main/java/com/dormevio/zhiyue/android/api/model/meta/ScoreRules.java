/*
 * Indexes a list of score rules by type once, at construction, so each later lookup is a plain map
 * read.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分规则，按规则名（ScoreRuleItem.type）查找
 */
public class ScoreRules {

	List<ScoreRuleItem> scoreRuleItemList;

	Map<String, ScoreRuleItem> scoreRuleItemMap;

	public ScoreRules(List<ScoreRuleItem> items) {
		// A null list becomes an empty one, so neither getter returns null.
		scoreRuleItemList = items == null ? new ArrayList<ScoreRuleItem>(0) : items;
		scoreRuleItemMap = new HashMap<String, ScoreRuleItem>(scoreRuleItemList.size());
		for (ScoreRuleItem item : scoreRuleItemList) {
			// Null items or items with a null type stay in the list but are left out of the map;
			// for duplicate types the last one wins.
			if (item != null && item.getType() != null)
				scoreRuleItemMap.put(item.getType(), item);
		}
	}

	public ScoreRuleItem getScoreRuleItem(String type) {
		return scoreRuleItemMap.get(type);
	}

	public List<ScoreRuleItem> getScoreRuleItemList() {
		return scoreRuleItemList;
	}

	public Map<String, ScoreRuleItem> getScoreRuleItemMap() {
		return scoreRuleItemMap;
	}
}
