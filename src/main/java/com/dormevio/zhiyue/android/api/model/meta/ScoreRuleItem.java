/*
 * Plain bean for one score rule: the type string is the key ScoreRules indexes by, alongside an
 * int score, an int expr and the text.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 积分规则：type 为规则名，text 为规则说明
 */
public class ScoreRuleItem {

	String type;
	int score;
	int expr;
	String text;

	public ScoreRuleItem() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getExpr() {
		return expr;
	}

	public void setExpr(int expr) {
		this.expr = expr;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
