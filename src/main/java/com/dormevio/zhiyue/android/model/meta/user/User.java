/*
 * Client-side user model built from the API's VoUserMe. The constructor copies each field, turns
 * int flags into booleans and wraps vendors in a Vendors list that points back to this user. The
 * admin, VIP and anonymous checks all go through the private expiry test, which compares the
 * current time in seconds with createTime plus expireSeconds; -1 means no expiry.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class User {

    public static int USER_NOT_CREATED_SHOP = 0;
    public static int USER_HAVE_CREATED_SHOP = 1;

    public static int USER_NOT_VERIFY_COUPON = 0;
    public static int USER_HAVE_VERIFY_COUPON = 1;

    String id;

    /** 用户名 */
    String name;

    /** 头像地址 */
    String avatar;

    /** 用户创建时间 */
    long createTime;

    /**
     * This is the stored flag only; isAnonymous also returns true once the account has expired.
     */
    boolean anonymous;

    /** 是否不允许发评论(1：不允许) */
    int blockComment;

    /** 角色(1：管理员) */
    int role;

    /** 有效期 */
    long expireSeconds;

    /** Vip标志(1：为vip) */
    int vip;

    /** 绑定的第三方账号 */
    Vendors vendors;

    /** 用户描述 */
    String desc;

    /** 是否被禁言 */
    boolean blocked;

    /**
     * Separate from blocked: this one is copied from VoUserMe.getBlock, while blocked comes from
     * getBlocked.
     */
    boolean block;

    /** 手机号 */
    String phone;

    /** 我是否已关注该用户 */
    boolean following;

    /** 行政区域 */
    PortalRegion region;

    /** 详细地址 */
    String addr;

    /** 是否已创建商铺 */
    int shop;

    /** 抵用券验证标志 */
    int coupon;

    /** weibo id */
    String weiboId;

    /** 第三方认证 */
    String provider;

    /** 积累的分数 */
    VoScore score;

    /** 用户级别 */
    int level;

    public PortalRegion getRegion() {
        return region;
    }

    /**
     * Returns "" instead of null when no region is set.
     */
    public String getRegionName() {
        return region == null ? "" : region.getName();
    }

    public void setRegion(PortalRegion region) {
        this.region = region;
    }

    public User() {
    }

    public int getShop() {
        return shop;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBlockComment(int blockComment) {
        this.blockComment = blockComment;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public void setVendors(Vendors vendors) {
        this.vendors = vendors;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public int getVip() {
        return vip;
    }

    @JsonIgnore
    public boolean isVip() {
        // True only for vip 1 on an unexpired account. For example, vip 1 with an expired time
        // gives false, while getVip still returns 1.
        return vip == 1 && !expired();
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Any nonzero int becomes true for blocked, block and following, but anonymous needs exactly
     * 1. For example, an anonymous value of 2 gives false, while a blocked value of 2 gives true.
     * voUserMe must be non-null.
     */
    public User(VoUserMe voUserMe) {
        this.id = voUserMe.getUserId();
        this.name = voUserMe.getName();
        this.avatar = voUserMe.getAvatar();
        this.createTime = voUserMe.getCreateTime();
        this.anonymous = voUserMe.getAnonymous() == 1;
        this.blockComment = voUserMe.getBlockComment();
        this.role = voUserMe.getRole();
        this.expireSeconds = voUserMe.getExpireSeconds();
        this.vip = voUserMe.getVip();
        // A null vendor list stays null; otherwise each VoVendor is wrapped and the list keeps a
        // reference back to this user.
        this.vendors = voUserMe.getVendors() == null ? null : new Vendors(voUserMe.getVendors(), this);
        this.desc = voUserMe.getDesc();
        this.blocked = voUserMe.getBlocked() == 0 ? false : true;
        this.block = voUserMe.getBlock() == 0 ? false : true;
        this.phone = voUserMe.getPhone();
        this.following = voUserMe.getFollowing() == 0 ? false : true;
        this.region = voUserMe.getRegion();
        this.addr = voUserMe.getAddr();
        this.shop = voUserMe.getShop();
        this.coupon = voUserMe.getCoupon();
        this.weiboId = voUserMe.getWeiboId();
        this.provider = voUserMe.getProvider();
        this.score = voUserMe.getScore();
        this.level = voUserMe.getLevel();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * True only when avatar equals the literal "defaultavatar"; a null or blank avatar gives
     * false.
     */
    public boolean isDefaultAvatar() {
        return StringUtils.isNotBlank(avatar)
                && StringUtils.equals(avatar, "defaultavatar");
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * An expired account counts as anonymous even when the stored flag is false.
     */
    public boolean isAnonymous() {
        return anonymous || expired();
    }

    public int getBlockComment() {
        return blockComment;
    }

    public int getRole() {
        return role;
    }

    /** 是否为未过期的管理员 */
    public boolean isAdmin() {
        return role == 1 && !expired();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * An expireSeconds of -1 means the account never expires. Otherwise, with createTime 1000,
     * expireSeconds 3600 and now 5000 seconds, the age is 4000, which is more than 3600, so the
     * account is expired. An age exactly equal to expireSeconds is not expired. createTime must be
     * in seconds, because it is subtracted from the current time in seconds.
     */
    private boolean expired() {
        if (getExpireSeconds() == -1) {
            return false;
        }
        return System.currentTimeMillis() / 1000 - createTime > getExpireSeconds();
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public VoScore getScore() {
        return score;
    }

    public void setScore(VoScore score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
