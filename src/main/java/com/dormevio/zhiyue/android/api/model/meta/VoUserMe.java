/*
 * Bean for a user's full profile as the server returns it, covering identity, account flags,
 * vendor bindings, contact, region, score, level and the user's own columns. Every field is a
 * plain value with a getter and a setter and no logic, so defaults apply to any field never set: 0
 * for the int flags and counters, 0 for the long times, and null for strings, lists and objects.
 * VoSendSmsResult reuses this type for the other user that already holds a phone number.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import java.util.List;

/**
 * 用户信息（user/me、user/info），navi 为用户的栏目
 */
public class VoUserMe {

	String userId;
	String appId;
	String name;
	String avatar;
	/**
	 * createTime and expireSeconds are longs, and this class does not convert their units.
	 */
	long createTime;
	/**
	 * anonymous, blockComment, role, vip, blocked, block, following, shop and coupon are ints
	 * rather than booleans, so callers compare numbers instead of testing truth.
	 */
	int anonymous;
	int blockComment;
	int role;
	long expireSeconds;
	int vip;
	/**
	 * Third-party accounts; each VoVendor may carry a key that holds a secret.
	 */
	List<VoVendor> vendors;
	String desc;
	/**
	 * blocked and block are separate ints, and neither is derived from the other here.
	 */
	int blocked;
	int block;
	String phone;
	int following;
	/**
	 * Same PortalRegion type as UserInfo.region, so the value can be handed across directly.
	 */
	PortalRegion region;
	String addr;
	int shop;
	int coupon;
	String weiboId;
	String provider;
	/**
	 * Stays null unless it is set.
	 */
	VoScore score;
	int level;
	/**
	 * navi uses the same ClipMeta type as the column lists in AppClipManager.
	 */
	List<ClipMeta> navi;

	public VoUserMe() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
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

	public void setVip(int vip) {
		this.vip = vip;
	}

	public List<VoVendor> getVendors() {
		return vendors;
	}

	public void setVendors(List<VoVendor> vendors) {
		this.vendors = vendors;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public List<ClipMeta> getNavi() {
		return navi;
	}

	public void setNavi(List<ClipMeta> navi) {
		this.navi = navi;
	}
}
