/*
 * ArticleComment holds one comment on an article: the author id, display name and avatar id, the
 * text, timestamps, integer flags, a quoted comment, a floor label, attached images, the author's
 * level and like counters. It is filled either through setters or through the all-fields
 * constructor, which normalises the text and splits the image list. The user field is not set by
 * the constructor; ArticleComments.setUsers attaches it afterwards by matching creater against the
 * page's users.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.CommentQuoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class ArticleComment {
    String id;
    String creater;
    String userName;
    String userImageId;
    String text;
    long createTime;
    int source;
    int type;
    long second;
    /**
     * Stored as an array. The constructor builds it by splitting one semicolon-delimited string,
     * while setImages stores a given array as it is.
     */
    String[] images;
    int blocked;
    int pin;
    CommentQuoteBvo quote;
    String floor;
    /**
     * Filled in by ArticleComments.setUsers from the page's user list, keyed by creater, and stays
     * null when no match is found.
     */
    UserInfo user;
    int userLevel;
    int likes;
    int liked;
    int hot;

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    /**
     * Leaves every field at its default, so text and images may be null here, unlike with the full
     * constructor.
     */
    public ArticleComment() {
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The argument order differs from the field order: source comes before createTime, and images
     * arrives as one string rather than an array, so positional calls must follow this signature
     * exactly.
     */
    public ArticleComment(String id, String creater, String userName, String userImageId, String text, int source, long createTime, int type, long second, int blocked, int pin, CommentQuoteBvo quote, String floor, String images, int userLevel, int likes, int liked, int hot) {
        this.id = id;
        this.creater = creater;
        this.userName = userName;
        this.userImageId = userImageId;
        this.text = text;
        // A null text is stored as the empty string, so comments built here never return null from
        // getText; setText does not apply this rule.
        if (text == null) {
            this.text = "";
        }
        this.createTime = createTime;
        this.type = type;
        this.second = second;
        this.source = source;
        this.blocked = blocked;
        this.pin = pin;
        this.quote = quote;
        this.floor = floor;
        this.images = StringUtils.split(images, ";");
        this.userLevel = userLevel;
        this.likes = likes;
        this.liked = liked;
        this.hot = hot;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImageId(String userImageId) {
        this.userImageId = userImageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageId() {
        return userImageId;
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public long getSecond() {
        return second;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public CommentQuoteBvo getQuote() {
        return quote;
    }

    public void setQuote(CommentQuoteBvo quote) {
        this.quote = quote;
    }
}
