/*
 * Describes what one main-screen frame shows: the feed's data type, clip id and tag, title, show
 * type, sub-column tags and extra string params, along with flags and pending notice and draft
 * data. Instances are mutable and reused: reset points one at a new feed and clears its notice
 * data, clone copies it, and clearJumpData drops the notice and draft together.
 * MainFrameContext.gotoArticle reads its dataType, showType and title.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;
import java.util.Map;

public class MainMeta {
    /**
     * Every field is public and also has a getter, so callers can use either route.
     */
    public  String noticeType;
    public  IReLoadableMainActivity.DataType dataType;
    public  String title;
    public  String clipId;
    public  String tag;
    public  String draft;
    public  String noticeJson;
    public  CardLink.ShowType showType;
    public  boolean privated;
    public  boolean main;
    public  boolean isRemote;
    public  boolean hideOpenMenu;
    public  List<ClipMeta.Tag> tags;
    public  String userId;
    public  int sub;
    public  boolean lbs;
    /**
     * Extra string parameters; null means none, and isProductSelected and isProductGroup both
     * treat null as false.
     */
    public Map<String, String> params = null;

    public MainMeta() {}

    /**
     * Copies all seventeen fields, but shallowly: the tags list and params map are shared with the
     * copy, so a change made through either object shows up in both.
     */
    public MainMeta clone() {
        MainMeta mainMeta = new MainMeta(clipId, title, dataType, showType, main, privated, tags, params);
        mainMeta.setTag(tag);
        mainMeta.setDraft(draft);
        mainMeta.setNoticeJson(noticeJson);
        mainMeta.setNoticeType(noticeType);
        mainMeta.setUserId(userId);
        mainMeta.setRemote(isRemote);
        mainMeta.setHideOpenMenu(hideOpenMenu);
        mainMeta.setSub(sub);
        mainMeta.setLbs(lbs);
        return mainMeta;
    }

    /**
     * Fields that are not passed in keep their Java defaults: tag, draft, noticeJson, noticeType
     * and userId are null, sub is 0 and isRemote is false.
     */
    public MainMeta(String clipId, String title,
                    IReLoadableMainActivity.DataType dataType,
                    CardLink.ShowType showType, boolean main, boolean privated,
                    List<ClipMeta.Tag> tags, Map<String, String> params) {
        this.clipId = clipId;
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.main = main;
        this.privated = privated;
        this.tags = tags;
        hideOpenMenu = false;
        lbs = false;
        this.params = params;
    }

    /**
     * Reuses this object for a new feed and returns it for chaining. noticeJson and noticeType are
     * cleared and hideOpenMenu goes back to false. main, isRemote, userId and draft keep their
     * previous values, so stale draft data survives unless clearJumpData runs.
     */
    public MainMeta reset(String clipId, String tag, String title,
                          IReLoadableMainActivity.DataType dataType,
                          CardLink.ShowType showType, boolean privated,
                          List<ClipMeta.Tag> tags, int sub , boolean lbs, Map<String, String> params) {
        this.clipId = clipId;
        this.setTag(tag);
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.privated = privated;
        this.tags = tags;
        this.noticeJson = null;
        this.noticeType = null;
        this.hideOpenMenu = false;
        this.sub = sub;
        this.lbs = lbs;
        this.params = params;
        return this;
    }

    public boolean isLbs() {
        return lbs;
    }

    public void setLbs(boolean lbs) {
        this.lbs = lbs;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public boolean isHideOpenMenu() {
        return hideOpenMenu;
    }

    /**
     * Returns this so calls can be chained; the other setters return nothing.
     */
    public MainMeta setHideOpenMenu(boolean hideOpenMenu) {
        this.hideOpenMenu = hideOpenMenu;
        return this;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ClipMeta.Tag> getTags() {
        return tags;
    }

    public void setTags(List<ClipMeta.Tag> tags) {
        this.tags = tags;
    }

    public boolean isPrivated() {
        return privated;
    }

    public void setPrivated(boolean privated) {
        this.privated = privated;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getNoticeJson() {
        return noticeJson;
    }

    public void setNoticeJson(String noticeJson) {
        this.noticeJson = noticeJson;
    }

    /**
     * Clears the notice type, notice JSON and draft at once, and leaves the feed description
     * fields untouched.
     */
    public void clearJumpData(){
        noticeType=null;
        noticeJson=null;
        draft=null;
    }
    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IReLoadableMainActivity.DataType getDataType() {
        return dataType;
    }

    public void setDataType(IReLoadableMainActivity.DataType dataType) {
        this.dataType = dataType;
    }

    public CardLink.ShowType getShowType() {
        return showType;
    }

    public void setShowType(CardLink.ShowType showType) {
        this.showType = showType;
    }

    /**
     * Picks a key by feed type: the clip id for a clip feed, fixed strings for the user and liked
     * feeds, and null for any other type. dataType must be set first, because a switch on a null
     * enum throws NullPointerException.
     */
    public String getCurLastUpdateName(){
        switch (dataType) {
            case CLIP_FEED:
                return clipId;
            case USER_FEED:
                return "user-feed";
            case MYLIKE_FEED:
                return "my-liked";
            default:
                return null;
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * True only when params maps streetType to exactly "1". isProductGroup does the same check for
     * "2", so at most one of the two can be true.
     */
    public boolean isProductSelected() {
        return params == null ? false : "1".equals(params.get("streetType"));
    }

    public boolean isProductGroup() {
        return params == null ? false : "2".equals(params.get("streetType"));
    }
}
