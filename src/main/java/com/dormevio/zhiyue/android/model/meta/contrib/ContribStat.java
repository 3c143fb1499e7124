/*
 * Gives contribution statistics their own type over ArticleStat's four counts.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

public class ContribStat extends ArticleStat {

	public ContribStat(int views, int likes, int shares, int comments) {
		super(views, likes, shares, comments);
	}

}
