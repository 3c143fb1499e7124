/*
 * Defines the read-only view a community feed entry exposes: creator details, timing, pin state,
 * content, statistics, comments and sharing. Card atoms and contribution items both implement it.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.List;

// 社区可用的动态接口

public interface CommunityItem {

	public String getCreater();

	public String getLoc();

	public String getItemId();

	public String getTarget();

	public String getId();

	public String getCreaterName();

	public String getCreaterImageId();

	public int getCreaterLevel();

	public long getCreateTime();

	public int getBlocked();

	public String getShareText();

	/**
	 * In ContribItem this builds a fresh article through ArticleBuilder, whereas getArticle
	 * returns the stored one or a placeholder.
	 */
	public Article toArticle();

	public Article getArticle();

	public String getShareUrl();

    public String getTitle();
    
    public int getType();
    
	public boolean isPin();

	public long getUpdateTime();
    
	public ContribContent getContent();

	public ArticleStat getStat();

	public UserStat getUserStat();
	
	public List<ArticleComment> getComments();

}
