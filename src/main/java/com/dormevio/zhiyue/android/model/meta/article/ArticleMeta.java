/*
 * ArticleMeta holds the listing-level fields of an article, and Article extends it with content,
 * counters and comments. Most fields are package-private so same-package classes can read them
 * directly, while cat and entity are private and reached only through their accessors. The full
 * constructor copies each argument into the field of the same name without checks, so nulls and
 * any integer values pass through unchanged. isTradeClosed is the only accessor that derives a
 * value.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

public class ArticleMeta {
    static final String TAG = "ArticleMeta";

    String id;
    String itemId;
    /** 标题 */
    String title;
    /** 文章时间 */
    long articleTime;
    /** 修改时间 */
    long updateTime;
    /** 地址 */
    String url;
    /** 分享的时候使用的文字 */
    String shareText;
    /** 源名 */
    String sourceName;
    /** 引用封面 */
    String imageId;
    /** 引用显示方式 */
    int showType;
    String shareUrl;
    // article type
    int type;
    /**
     * cmtAble, likeAble and closed are int flags stored as received. Only closed is interpreted
     * here, by isTradeClosed.
     */
    int cmtAble;
    int likeAble;
    int closed;

    // 行为
    int action;

    /**
     * Private, unlike the fields around it, so even Article must use getCat, setCat, getEntity and
     * setEntity.
     */
    private int cat;
    private String entity;

    // 引用类型
    int href;
    // 转发
    int share;
    // 置顶
    int pin;
    /**
     * sellItem, creator, direct, orgUrl and clipId are stored as passed. Null is allowed and is
     * not replaced by a default.
     */
    SellItem sellItem;
    /**
     * Holds a UserInfo object, separate from Article's string creater field. The two are set
     * independently and nothing here keeps them in agreement.
     */
    UserInfo creator;
    int direct;
    String orgUrl;
    String clipId;

    public UserInfo getCreator() {
        return creator;
    }

    public SellItem getSellItem() {
        return sellItem;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public ArticleMeta() {
    }

    /**
     * Arguments are assigned in a different order than they are listed, but each one goes to its
     * same-named field, so the assignment order has no effect. The signature has no ad parameter;
     * Article takes ad separately and forwards the rest.
     */
    public ArticleMeta(String id, String itemId, String title, long articleTime, long updateTime, String url,
                       String shareText, String sourceName,
                       String imageId, int showType, String shareUrl, int type, int href, int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin, SellItem sellItem,
                       UserInfo creator, int direct, String orgUrl, String clipId, int closed) {
        super();
        this.cmtAble = cmtAble;
        this.likeAble = likeAble;
        this.closed = closed;
        this.action = action;
        this.cat = cat;
        this.entity = entity;
        this.id = id;
        this.itemId = itemId;
        this.title = title;
        this.articleTime = articleTime;
        this.updateTime = updateTime;
        this.url = url;
        this.shareText = shareText;
        this.sourceName = sourceName;
        this.imageId = imageId;
        this.showType = showType;
        this.shareUrl = shareUrl;
        this.type = type;
        this.href = href;
        this.share = share;
        this.pin = pin;
        this.sellItem = sellItem;
        this.creator = creator;
        this.direct = direct;
        this.orgUrl = orgUrl;
        this.clipId = clipId;
    }


    public void setCat(int cat) {
        this.cat = cat;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public int getCat() {
        return cat;
    }

    public String getEntity() {
        return entity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSellItem(SellItem sellItem) {
        this.sellItem = sellItem;
    }

    public void setCreator(UserInfo creator) {
        this.creator = creator;
    }

    public int getCmtAble() {
        return cmtAble;
    }

    public void setCmtAble(int cmtAble) {
        this.cmtAble = cmtAble;
    }

    public int getLikeAble() {
        return likeAble;
    }

    public void setLikeAble(int likeAble) {
        this.likeAble = likeAble;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    /**
     * Compares against exactly 1, so closed values of 0, 2 or -1 all count as open. Because it
     * goes through getClosed, an override of getClosed would change this result.
     */
    public boolean isTradeClosed() {
        return getClosed() == 1;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getHref() {
        return href;
    }

    public void setHref(int href) {
        this.href = href;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }


}
