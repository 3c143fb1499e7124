/*
 * Holds a user's score and sign-in counters as plain fields, and works out from the stored last
 * sign date whether the user has already signed today.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class VoScore {
	int score;
	int expr;
	int level;
	int gap;
	int signedDays;
	String lastSignedDate;
	int scoreToday;
	int exprToday;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public int getSignedDays() {
		return signedDays;
	}

	public void setSignedDays(int signedDays) {
		this.signedDays = signedDays;
	}

	public String getLastSignedDate() {
		return lastSignedDate;
	}

	public void setLastSignedDate(String lastSignedDate) {
		this.lastSignedDate = lastSignedDate;
	}

	public int getScoreToday() {
		return scoreToday;
	}

	public void setScoreToday(int scoreToday) {
		this.scoreToday = scoreToday;
	}

	public int getExprToday() {
		return exprToday;
	}

	public void setExprToday(int exprToday) {
		this.exprToday = exprToday;
	}

	/**
	 * Parses lastSignedDate as a yyyy-MM-dd date and compares it with today's date. A blank value,
	 * or any exception caught below such as a parse failure, yields false.
	 */
	public boolean IsSignedToday() {
		boolean bIsSigned = false;

		String dateFmt = "yyyy-MM-dd";
		if (!StringUtils.isBlank(lastSignedDate))
			try {
				Date lastDate = java.sql.Date.valueOf(lastSignedDate);
				Date today = new java.sql.Date(System.currentTimeMillis());
				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
						dateFmt);
				// Formatting today and parsing it back drops the time of day, so both sides
				// compare as plain dates and the same calendar day does not count as after.
				today = java.sql.Date.valueOf(dateFormat.format(today));

				// A last date equal to or later than today counts as signed.
				bIsSigned = !today.after(lastDate);
			} catch (Exception e) {
				bIsSigned = false;
			}

		return bIsSigned;
	}
}
