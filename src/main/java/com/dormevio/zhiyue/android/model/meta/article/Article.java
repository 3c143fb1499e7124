/*
 * Article extends the listing fields of ArticleMeta with the loaded parts of an article: content,
 * counters, a note, comments, a user-stat record, an ad, related lists and a user map. Image
 * lookups go through the content's image map, so they return null until content is present. merger
 * folds a newly fetched copy into this instance part by part.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Article extends ArticleMeta {
    ArticleContent content;
    ArticleStat stat;
    ArticleNote note;
    String creater;
    UserStat userStat;

    Map<String, User> users;

    List<ArticleComment> comment;
    Ad ad;

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    List<RelatedArticleList> related;

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public List<RelatedArticleList> getRelated() {
        return related;
    }

    public void setRelated(List<RelatedArticleList> related) {
        this.related = related;
    }

    public Article() {
    }

    /**
     * Forwards every argument but ad to ArticleMeta and starts comment as an empty list, which the
     * no-argument constructor does not do; content, stat, note and userStat stay null until they
     * are set or merged in.
     */
    public Article(String id, String itemId, String title, long articleTime, long updateTime, String url, String shareText, String sourceName, String imageId, int showType, String shareUrl, int type, int href, int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin, SellItem sellItem, UserInfo creator, int direct, String orgUrl, String clipId, Ad ad, int closed) {
        super(id, itemId, title, articleTime, updateTime, url, shareText, sourceName, imageId, showType, shareUrl, type, href, share, cmtAble, likeAble, action, cat, entity, pin, sellItem, creator, direct, orgUrl, clipId, closed);
        this.comment = new ArrayList<ArticleComment>(0);
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }

    public UserStat getUserStat() {
        return userStat;
    }

    public List<ArticleComment> getComment() {
        return comment;
    }

    public ImageInfo getMainImageInfo() {
        return getImageInfo(getImageId());
    }

    /**
     * Returns null when the id is null, when no content is loaded, when the content has no image
     * map, or when the map has no entry for the id.
     */
    public ImageInfo getImageInfo(String imageId) {
        if (imageId == null || content == null) {
            return null;
        }
        HashMap<String, ImageInfo> images = content.getImages();
        if (images == null) {
            return null;
        }
        return images.get(imageId);
    }


    /**
     * Each incoming part replaces the local one only when it is non-null, so a copy with counters
     * but no content updates stat and keeps the current body. A userStat present on both sides is
     * merged into the existing object through meger rather than replaced. Inherited meta fields,
     * users and related are not touched. The argument must be non-null because its id is logged
     * first.
     */
    public void merger(Article article) {
        Log.d("Article", "merger article " + article.getId());
        if (article.getContent() != null) {
            content = article.getContent();
        }

        if (article.getStat() != null) {
            stat = article.getStat();
        }

        if (article.getNote() != null) {
            note = article.getNote();
        }

        if (article.getComment() != null) {
            comment = article.getComment();
        }

        if (article.getUserStat() != null) {
            if (userStat == null) {
                setUserStat(article.getUserStat());
            } else {
                userStat.meger(article.getUserStat());
            }
        }

        if (article.getAd() != null) {
            ad = article.getAd();
        }

    }

    public void setComment(List<ArticleComment> comment) {
        this.comment = comment;
    }

    public void setContent(ArticleContent content) {
        this.content = content;
    }

    public void setStat(ArticleStat stat) {
        this.stat = stat;
    }

    public void setNote(ArticleNote note) {
        this.note = note;
    }

    /**
     * Gives 0 when no stat is loaded, so callers need no null check.
     */
    public int getLikeCount() {
        return stat == null ? 0 : stat.getLikeCount();
    }

    public ArticleContent getContent() {
        return content;
    }

    public ArticleStat getStat() {
        return stat;
    }

    public ArticleNote getNote() {
        return note;
    }

}
