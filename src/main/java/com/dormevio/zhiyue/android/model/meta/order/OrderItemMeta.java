/*
 * Holds one orderable item: title, owner contact, order form fields, times and status, location,
 * opening hours, flag parameters, pictures and statistics. size and get delegate to the fields
 * list, the owner getters turn a missing owner or user into an empty string, and the can checks
 * read string flags from params. assgin refreshes an existing instance from a newer copy, and
 * getDataMap turns the JSON text in data into a map.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemMeta implements Serializable {

	String title;

	String itemId;

	String memo;

	String type;

	OrderOwnerMeta owner;

	List<OrderFieldMeta> fields;

	long updateTime;

	long createTime;

	int status;

	String data;

	int times;

	String imageId;

	ClipBasic clip;

	List<ClipMeta.Tag> tags;

	String rev;

	SellStatMeta sellStat;

	// 经度
	String lng;

	// 纬度
	String lat;

	String openTime; //营业时间

	String closeTime; // 打烊时间

	/**
	 * String flags keyed by the PARAM_ constants; the can methods treat the value "1" as enabled.
	 */
	Map<String, String> params;

	List<ImageInfo> pics;

	ArticleStatBvo stat;
	
	String cuttURL;
	
	public static final String PARAM_MSG = "msg";
	
	public static final String PARAM_PAY = "pay";
	
	public static final String PARAM_CASH = "cash";
	
	public static final String PARAM_COUPON = "coupon";
	
	public static final String PARAM_COUPON_DISABLED = "coupon_disabled";
	
	public static final String PARAM_MEMBER_ENABLED = "member_enabled";
	
	public static final String PARAM_MEMBER = "member";
	
	public static final String PARAM_MEMBERINTRO = "memberIntro";
	
	/**
	 * Value 11, the same number as ORDER_DONE in OrderOrderMeta.OrderOrderMetaStatus.
	 */
	public static final int ORDER_ITEM_STATUS_WAIT_CONFIRM = 11;

	public OrderItemMeta() {
		super();
	}

	/**
	 * A null list becomes an empty one so size and get work; the no-argument constructor leaves
	 * fields null, where size would throw NullPointerException.
	 */
	public OrderItemMeta(List<OrderFieldMeta> fields) {
		super();
		this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
	}

	/**
	 * Overwrites every field except itemId with updateItem's values, so this instance keeps its
	 * own id. Lists, map and nested objects are shared by reference, not copied. A null updateItem
	 * throws NullPointerException.
	 */
	public void assgin(OrderItemMeta updateItem) {
		owner = updateItem.owner;
		title = updateItem.title;
		memo = updateItem.memo;
		createTime = updateItem.createTime;
		updateTime = updateItem.updateTime;
		status = updateItem.status;
		type = updateItem.type;
		data = updateItem.data;
		times = updateItem.times;
		fields = updateItem.fields;
		imageId = updateItem.imageId;
		clip = updateItem.clip;
		tags = updateItem.tags;
		rev = updateItem.rev;
		lng = updateItem.lng;
		lat = updateItem.lat;
		openTime = updateItem.openTime;
		closeTime = updateItem.closeTime;
		params = updateItem.params;
		pics = updateItem.pics;
		cuttURL = updateItem.cuttURL;
		stat = updateItem.stat;
		sellStat = updateItem.sellStat;
	}

	public int size() {
		return fields.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public OrderFieldMeta get(int index) {
		return fields.get(index);
	}

	public List<ClipMeta.Tag> getTags() {
		return tags;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getTimes() {
		return times;
	}

	public String getRev() {
		return rev;
	}

	public ClipBasic getClip() {
		return clip;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	/**
	 * Returns "" rather than null when there is no clip.
	 */
	public String getClipId() {
		return clip == null ? "" : clip.getId();
	}

	public String getClipName() {
		return clip == null ? "" : clip.getName();
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public List<ImageInfo> getPics() {
		return pics;
	}

	/**
	 * Permissive by default: true when params or its msg entry is missing, so only a value other
	 * than "1" turns messaging off. Example: {msg:"0"} gives false, while {} and null params give
	 * true.
	 */
	public boolean canMessage() {
		return params == null || params.get(PARAM_MSG) == null || params.get(PARAM_MSG).equals("1");
	}
	
	/**
	 * Opposite default to canMessage: false unless the pay entry is exactly "1"; a missing map or
	 * entry gives false.
	 */
	public boolean canPay() {
		return params != null && params.get(PARAM_PAY) != null && StringUtils.equals(params.get(PARAM_PAY),"1") ;
	}
	
	/**
	 * Same rule as canPay, applied to the cash entry.
	 */
	public boolean canCash() {
		return params != null && params.get(PARAM_CASH) != null && StringUtils.equals(params.get(PARAM_CASH),"1");
	}
	
	public OrderOwnerMeta getOwner() {
		return owner;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getItemId() {
		return itemId;
	}

	public String getData() {
		return data;
	}

	/**
	 * Parses data as a JSON object; blank data, or any exception from parsing, leaves the empty
	 * HashMap created first as the result.
	 */
	public Map<String, String> getDataMap() {
		Map<String, String> map = new HashMap<>();
		try {
			if (StringUtils.isNotBlank(data)) {
				map = JsonParser.getValueEx(data, Map.class);
			}
		} catch (Exception e) {
		}
		return map;
	}

	public List<OrderFieldMeta> getFields() {
		return fields;
	}

	/**
	 * The owner getters return "" when owner, or for user values owner.getUser(), is null; if the
	 * owner's own field is null, that null is still returned.
	 */
	public String getOwnerName() {
		return owner == null ? "" : owner.getName();
	}

	public String getOwnerAvatar() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser()
				.getAvatar();
	}

	public String getOwnerMemo() {
		return owner == null ? "" : owner.getMemo();
	}

	public String getOwnerTel() {
		return owner == null ? "" : owner.getTel();
	}

	public String getOwnerQq() {
		return owner == null ? "" : owner.getQq();
	}

	public String getOwnerAddress() {
		return owner == null ? "" : owner.getAddress();
	}

	public String getOwnerEmail() {
		return owner == null ? "" : owner.getEmail();
	}

	public String getOwnerUserName() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser()
				.getName();
	}

	public String getOwnerUserId() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser()
				.getUserId();
	}

	/**
	 * Unlike the string getters, returns null when there is no owner.
	 */
	public VoUserMe getOwnerUser() {
		return owner == null ? null : owner.getUser();
	}

	

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public SellStatMeta getSellStat() {
		return sellStat;
	}

	public void setSellStat(SellStatMeta sellStat) {
		this.sellStat = sellStat;
	}

}
