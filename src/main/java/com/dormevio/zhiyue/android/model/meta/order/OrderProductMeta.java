/*
 * Holds one product as the shared object mapper reads it from JSON and JsonWriter writes it back,
 * with a nested Tag value type. Raw server fields such as type, groupStatus, remainSeconds,
 * endSeconds, stock and the group amounts feed derived checks. The two refresh methods turn
 * countdown seconds into absolute client times. getCurrentGroupStatus compares those times with
 * the clock, and isSellOut combines stock with group sales limits. Call reFreshClientStartTime and
 * reFreshClientEndTime after loading and before reading the current stage, because the stage reads
 * only the stored client times.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class OrderProductMeta implements Serializable {

	public static final int PRODUCT_STATUS_CONFIRMING_FLAG = 2;// 操作未确认完整，显示灰色状态
	public static final int PRODUCT_STATUS_OFFLINE_FLAG = 1;// 下架状态，显示灰色状态

	/**
	 * Type codes read by getProductTypeGroup and getProductTypeRush; ProductClipMetas.filter drops
	 * items whose type is any other value.
	 */
	public static final int PRODUCT_TYPE_NORMAL = 0;// 普通商品
	public static final int PRODUCT_TYPE_RUSH = 1;// 限时抢购类型商品
	public static final int PRODUCT_TYPE_GROUP = 2;// 团购商品

	/**
	 * getCurrentGroupStatus compares groupStatus against the literals 3, 2 and 1, which match
	 * these values, so editing the constants here does not change that method.
	 */
	public static final int PRODUCT_RUSH_STATUS_WAITING = 1;// 限时抢购状态：等待抢购
	public static final int PRODUCT_RUSH_STATUS_DOING = 2;// 限时抢购状态 ：正在抢购
	public static final int PRODUCT_RUSH_STATUS_CLOSED = 3;// 限时抢购状态 ：抢购结束

	public static final int PRODUCT_GROUP_STATUS_WAITING = 1;// 团购抢购状态：等待抢购
	public static final int PRODUCT_GROUP_STATUS_DOING = 2;// 团购购状态 ：正在抢购
	public static final int PRODUCT_GROUP_STATUS_CLOSED = 3;// 团购抢购状态 ：抢购结束


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 商品状态，1为下架
	 */
	int status;

	/**
	 * 商品图片地址，可以有多张，第一张为主图
	 */
	List<ImageInfo> images;

	public List<ImageInfo> getImages() {
		return images;
	}

	String itemId;

	public String getItemId() {
		return itemId;
	}

	/**
	 * 商品价格
	 */
	String price;

	public String getRegularPrice() {
		return regularPrice;
	}

	String regularPrice;

	String pin;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * True only when pin is exactly the string "1"; null or any other text gives false.
	 */
	public boolean isProductPin() {
		return StringUtils.equals(pin, "1");
	}

	/**
	 * 获取价格，转成了浮点数
	 */
	public Double getDoublePrice() {
		// A null price makes Double.valueOf throw NullPointerException and text such as "abc"
		// throws NumberFormatException; both give 0.0, while "12.50" gives 12.5.
		Double price;
		try {
			price = Double.valueOf(this.price);
		} catch (NumberFormatException | NullPointerException e) {
			price = 0d;
		}
		return price;
	}

	/**
	 * 商品id
	 */
	String id;
	/**
	 * 商品图片集合的id
	 */
	String imageId;

	public String getImageId() {

		// The first entry of images takes precedence, and the imageId field is returned only when
		// images is null or empty.
		if (images != null && images.size() > 0) {
			return images.get(0).getImageId();
		}
		return imageId;
	}

	/**
	 * 商品名
	 */
	String name;

	/**
	 * 商品备注
	 */
	String desc;

	/**
	 * 库存
	 */
	int stock;

	public int getStock() {
		return stock;
	}

	/**
	 * 统计数据 评论数目等信息
	 */
	OrderProductStateMeta stat;

	/**
	 * Returns null for null or blank input and when the mapper throws an IOException, which is
	 * only printed, so callers must check the result for null.
	 */
	public static OrderProductMeta parserFromJsonString(String jsonContent) {
		OrderProductMeta meta = null;
		if (StringUtils.isNotBlank(jsonContent)) {
			try {
				meta = JsonObjectMapper.getObjectMapper().readValue(jsonContent, OrderProductMeta.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return meta;
	}

	/**
	 * Failures surface as JsonFormaterException to the caller, unlike parsing, which swallows its
	 * errors.
	 */
	public String toJsonString() throws JsonFormaterException {
		return JsonWriter.writeValue(this);
	}

	/**
	 * Always false; no field of this class marks a product as deleted.
	 */
	public boolean isDeleted() {
		return false;
	}

	public OrderProductStateMeta getStat() {
		return stat;
	}

	public void setStat(OrderProductStateMeta stat) {
		this.stat = stat;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * 所属店铺信息 被简化
	 */
	OrderItemMeta shop;

	public OrderItemMeta getShop() {
		return shop;
	}

	public void setShop(OrderItemMeta shop) {
		this.shop = shop;
	}

	/**
	 * 最近评论
	 */
	List<ProductReviewMeta> reviews;

	public List<ProductReviewMeta> getReviews() {
		return reviews;
	}

	public void setReviews(List<ProductReviewMeta> reviews) {
		this.reviews = reviews;
	}

	int distance;

	/**
	 * 商品类型，0 普通商品 1 限时抢购 2 团购
	 */
	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	// 评论列表
	List<CommentBvo> comments;

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	//团购价
	String groupPrice;
	public String getGroupPrice() {
		return groupPrice;
	}

	public void setGroupPrice(String groupPrice) {
		this.groupPrice = groupPrice;
	}

	//限购数量
	int groupLimit;

	public int getGroupLimit() {
		return groupLimit;
	}

	public void setGroupLimit(int groupLimit) {
		this.groupLimit = groupLimit;
	}

	//开始时间
	String groupStartTime;

	public String getGroupStartTime() {
		return groupStartTime;
	}

	public void setGroupStartTime(String groupStartTime) {
		this.groupStartTime = groupStartTime;
	}

	//结束时间
	String groupCloseTime;

	public String getGroupCloseTime() {
		return groupCloseTime;
	}

	public void setGroupCloseTime(String groupCloseTime) {
		this.groupCloseTime = groupCloseTime;
	}

	//团购提示
	String groupNotice;

	public String getGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}

	//最低销售数量
	int groupMinAmount;

	public int getGroupMinAmount() {
		return groupMinAmount;
	}

	public void setGroupMinAmount(int groupMinAmount) {
		this.groupMinAmount = groupMinAmount;
	}

	//当前团购已销售量
	int groupSellAmount;

	public int getGroupSellAmount() {
		return groupSellAmount;
	}

	public void setGroupSellAmount(int groupSellAmount) {
		this.groupSellAmount = groupSellAmount;
	}

	// 当前业务所处阶段
	int groupStatus;

	public int getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(int groupStatus) {
		this.groupStatus = groupStatus;
	}

	//预购数量
	int groupWantAmount;

	public int getGroupWantAmount() {
		return groupWantAmount;
	}

	public void setGroupWantAmount(int groupWantAmount) {
		this.groupWantAmount = groupWantAmount;
	}

	/**
	 * Based only on type, so a group product gives false from getProductTypeRush but true from
	 * getProductTypeGroupOrRush.
	 */
	public boolean getProductTypeGroup() {
		return getType() == PRODUCT_TYPE_GROUP;
	}

	public boolean getProductTypeRush() {
		return getType() == PRODUCT_TYPE_RUSH;
	}

	public boolean getProductTypeGroupOrRush() {
		return getProductTypeRush() || getProductTypeGroup();
	}

	//团购开始前剩余秒
	long remainSeconds;

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
	}
	// 团购结束前剩余秒
	long endSeconds;

	public long getEndSeconds() {
		return endSeconds;
	}

	public void setEndSeconds(long endSeconds) {
		this.endSeconds = endSeconds;
	}

	//客户端用实际刷新时间
	long clientStartTime;

	public long getClientStartTime() {
		return clientStartTime;
	}

	public void setClientStartTime(long clientStartTime) {
		this.clientStartTime = clientStartTime;
	}

	/**
	 * Converts the server countdown into an absolute wall-clock time: remainSeconds 30 stores now
	 * plus 30000 ms, while -1 or any negative value stores TIME_VALID. The stored time does not
	 * follow later changes to remainSeconds, so call this again after resetting it.
	 */
	public void reFreshClientStartTime() {
		long startTime = TIME_VALID;
		if (getRemainSeconds() != TIME_VALID && getRemainSeconds() >= 0) {
			startTime = System.currentTimeMillis() + getRemainSeconds() * 1000;
		}
		setClientStartTime(startTime);
	}

	/**
	 * Sentinel -1 for an unknown time, checked against the countdowns and stored as the result by
	 * both refresh methods.
	 */
	public static long TIME_VALID = -1;
	long clientEndTime;

	public long getClientEndTime() {
		return clientEndTime;
	}

	public void setClientEndTime(long clientEndTime) {
		this.clientEndTime = clientEndTime;
	}

	/**
	 * Same conversion from endSeconds into clientEndTime; endSeconds 0 stores the current moment,
	 * which getCurrentGroupStatus already treats as finished.
	 */
	public void reFreshClientEndTime() {
		long endTime = TIME_VALID;
		if (getEndSeconds() != TIME_VALID && getEndSeconds() >= 0) {
			endTime = System.currentTimeMillis() + getEndSeconds() * 1000;
		}
		setClientEndTime(endTime);
	}

	int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	SimpleShopMeta simpleShop;

	public SimpleShopMeta getSimpleShop() {
		return simpleShop;
	}

	public void setSimpleShop(SimpleShopMeta simpleShop) {
		this.simpleShop = simpleShop;
	}

	/**
	 * 商品推荐信息
	 */
	ProductRecommendInfoMeta recommend;

	public ProductRecommendInfoMeta getRecommend() {
		return recommend;
	}

	public void setRecommend(ProductRecommendInfoMeta recommend) {
		this.recommend = recommend;
	}

	// 0 业务未开始 1业务等待 2 业务进行中 3 业务结束
	public int getCurrentGroupStatus() {
		final int WHAIT = 0;
		final int STATR = 1;
		final int PROCESSING = 2;
		final int FINISHED = 3;

		// Stays 0 only for products whose type is neither group nor rush.
		int currentStatus = WHAIT;
		long currentTimeMillis  = System.currentTimeMillis();
		if(this.type == OrderProductMeta.PRODUCT_TYPE_GROUP	|| this.type == OrderProductMeta.PRODUCT_TYPE_RUSH) { //抢购商品
			// Branch order matters and the first match wins, so groupStatus 3 or a clock at or
			// past clientEndTime gives 3 even when groupStatus is 2. clientEndTime is 0 until
			// reFreshClientEndTime runs and -1 when the end is unknown, and either value yields 3
			// here.
			if(this.groupStatus == 3 || currentTimeMillis >= this.clientEndTime ){
				currentStatus =  FINISHED;
			}else if(this.groupStatus == 2 || (currentTimeMillis >= this.clientStartTime && currentTimeMillis < this.clientEndTime)) {
				currentStatus =  PROCESSING;
			}else if(this.groupStatus == 1 || (currentTimeMillis < this.clientStartTime)) {
				currentStatus =  STATR;
			}
		}

		return currentStatus;
	}

	// 免费领抢购状态
	int groupWanted;

	public int getGroupWanted() {
		return groupWanted;
	}

	public void setGroupWanted(int groupWanted) {
		this.groupWanted = groupWanted;
	}

	/**
	 * True only for groupWanted 1; any other value, including 0 when the field is absent, gives
	 * false.
	 */
	public boolean isGroupWanted() {
		return groupWanted == 1;
	}

	//关联商品
	List<OrderProductMeta> relatedProducts;

	public List<OrderProductMeta> getRelatedProducts() {
		return relatedProducts;
	}

	public void setRelatedProducts(List<OrderProductMeta> relatedProducts) {
		this.relatedProducts = relatedProducts;
	}

	//商品编辑状态与是否被挑出的标记

	ProductAdminMeta admin;

	public ProductAdminMeta getAdmin() {
		return admin;
	}

	public void setAdmin(ProductAdminMeta admin) {
		this.admin = admin;
	}

	/**
	 * A missing admin block counts as editable, while an editable value of 0 or below blocks
	 * editing.
	 */
	public boolean isProductEditable(){
		return admin == null || admin.getEditable() >= 1;
	}

	/**
	 * Without an admin block the product is never clipped; otherwise cliped must be 1 or more.
	 */
	public boolean isProductCliped(){
		return admin != null ? admin.getCliped() >= 1: false;
	}

	String refId;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	//限时抢购最大抢购数量，0 表示没限制
	int groupMaxAmount;

	public int getGroupMaxAmount() {
		return groupMaxAmount;
	}

	public void setGroupMaxAmount(int groupMaxAmount) {
		this.groupMaxAmount = groupMaxAmount;
	}

	/**
	 * Id and name pair compared by value: equals and hashCode both use the two fields and treat
	 * two nulls as equal.
	 */
	public static class Tag{
		private String id;
		private String name;

		public Tag(){

		}
		public Tag(String id,String name){
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Tag tag = (Tag)o;

			if (id != null ? !id.equals(tag.id) : tag.id != null)
				return false;
			return name != null ? name.equals(tag.name) : tag.name == null;
		}

		@Override
		public int hashCode() {
			// Null fields contribute 0, consistent with equals matching null to null; the factor
			// 31 mixes id and name so their order matters.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * && binds tighter than ||, so a product is sold out in two cases. The first is a normal or
	 * rush product with stock 0 or less. The second is a group or rush product whose sales reached
	 * a positive groupMaxAmount. Example: a group product with stock 0, groupSellAmount 10 and
	 * groupMaxAmount 0 is not sold out, since 0 means no limit.
	 */
	public boolean isSellOut() {
		boolean sellOut = false;
		if (stock <= 0 && !getProductTypeGroup()
				|| (getProductTypeGroupOrRush()
				&& groupSellAmount >= groupMaxAmount
				&& groupMaxAmount > 0)) {
			sellOut = true;
		}
		return sellOut;
	}

}
