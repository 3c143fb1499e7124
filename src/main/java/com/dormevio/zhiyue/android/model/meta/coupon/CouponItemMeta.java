/*
 * Describes a coupon, a picked coupon, or the server's reply to a coupon action, depending on
 * which fields are filled. Rush timing arrives as seconds relative to the server reply. The two
 * reFresh methods turn those seconds into device-clock times, and getCouponRushState compares the
 * results with the current time. The refresh methods must run before the state is read; otherwise
 * both client times stay 0 and the state comes out END.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.order.ShopInfoMeta;

import java.util.List;
import java.util.Map;

/**
 * 优惠券；领到的优惠券另有 num、qr 和领取人 user。服务端也以它回答对优惠券的操作（result、message）
 */
public class CouponItemMeta {

	/**
	 * 抢券状态：INVALID 不是抢券，WAIT 等待开始，BEGIN 正在抢，END 已结束
	 */
	public enum CouponRushStateType {
		INVALID, WAIT, BEGIN, END
	}

	int result;
	String message;
	String id;
	/**
	 * 商店 id
	 */
	String itemId;
	String title;
	String desc;
	List<ImageInfo> images;
	/**
	 * 有效期 yyyy-MM-dd，为空时长期有效
	 */
	String from;
	String to;
	/**
	 * 总数，-1 不限
	 */
	int total;
	int left;
	int picked;
	int used;
	/**
	 * 优惠券 0 有效，1 失效；领到的券 0 未使用，1 已使用，2 已过期
	 */
	int status;
	/**
	 * 抢券开始时间，0 不是抢券
	 */
	long startTime;
	/**
	 * 距抢券开始、结束的秒数，-1 没有
	 */
	long remainSeconds;
	long endSeconds;
	/**
	 * 本机时钟上的抢券开始、结束时间，-1 没有
	 */
	long clientStartTime;
	long clientEndTime;
	boolean enableLbs;
	String url;
	Map<String, String> params;
	ShopInfoMeta shop;
	String num;
	String qr;
	UserInfo user;

	public void reFreshClientStartTime() {
		// Example: remainSeconds 90 read at device time T gives T + 90000 ms; a negative value
		// means there is no rush start and stores -1.
		clientStartTime = remainSeconds < 0 ? -1 : System.currentTimeMillis() + remainSeconds * 1000L;
	}

	public void reFreshClientEndTime() {
		// Same conversion for the rush end; -1 means the rush has no end time.
		clientEndTime = endSeconds < 0 ? -1 : System.currentTimeMillis() + endSeconds * 1000L;
	}

	/**
	 * Checks in order: no start time gives INVALID, before the start gives WAIT, then BEGIN until
	 * the end time (or indefinitely when there is none), else END. Example with start at T+60s and
	 * end at T+120s: at T+30s WAIT, at T+90s BEGIN, at T+150s END.
	 */
	public CouponRushStateType getCouponRushState() {
		long now = System.currentTimeMillis();
		if (clientStartTime < 0) {
			return CouponRushStateType.INVALID;
		} else if (now < clientStartTime) {
			return CouponRushStateType.WAIT;
		} else if (clientEndTime < 0 || now < clientEndTime) {
			return CouponRushStateType.BEGIN;
		}
		return CouponRushStateType.END;
	}

	/**
	 * 有人领券时通知商家
	 */
	public boolean canNotify() {
		// Only the exact string "1" under key notify enables this; a missing params map or key
		// gives false.
		return params != null && "1".equals(params.get("notify"));
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getPicked() {
		return picked;
	}

	public int getUsed() {
		return used;
	}

	public int getStatus() {
		return status;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public long getEndSeconds() {
		return endSeconds;
	}

	public long getClientStartTime() {
		return clientStartTime;
	}

	public void setClientStartTime(long clientStartTime) {
		this.clientStartTime = clientStartTime;
	}

	public long getClientEndTime() {
		return clientEndTime;
	}

	public void setClientEndTime(long clientEndTime) {
		this.clientEndTime = clientEndTime;
	}

	public boolean isEnableLbs() {
		return enableLbs;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public ShopInfoMeta getShop() {
		return shop;
	}

	public void setShop(ShopInfoMeta shop) {
		this.shop = shop;
	}

	public String getNum() {
		return num;
	}

	public String getQr() {
		return qr;
	}

	public UserInfo getUser() {
		return user;
	}
}
