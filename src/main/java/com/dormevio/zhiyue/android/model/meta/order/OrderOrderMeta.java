/*
 * Holds one order: its ids, buyer, item, product counts, amount, payment, group, status and the
 * result code and message. Status values are the ints in the inner OrderOrderMetaStatus holder,
 * which also keeps the filter codes for listing orders by buyer or shop. updateItem refreshes the
 * changing parts from a newer copy of the same order, leaving ids and the buyer in place.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.List;
import java.util.Map;

public class OrderOrderMeta {
    String orderId;
    String partnerId;
    long createTime;
    long confirmTime;
    List<OrderProductCountMeta> products;
    /**
     * Result code and message carried with the order, separate from status and statusMessage,
     * which hold the order state.
     */
    int code;
    String message;
    int status;
    String statusMessage;
    String reason;
    String title;
    OrderItemMeta item;
    VoUserMe buyer;
    /**
     * Kept as a String; this class does no numeric parsing of it.
     */
    String amount;
    String itemId;
    int type;
    String num;
    Map<String, String> data;
    OrderGroupMeta group;
    
    public static final String QRCODE_PREFIX = "order://";
    
    
    /**
     * Holds only int constants. Values 0 to 3 cover online, offline and shop confirmation, 10 to
     * 15 buyer confirmation, cancel and review, and 20 to 26 refund, complaint, freeze and remit.
     * -99, 101 to 105 and 201 to 204 are list filters for buyer and shop, and 10003 marks joined
     * group buys not yet formed. Reach them as OrderOrderMeta.OrderOrderMetaStatus.NAME.
     */
    public class OrderOrderMetaStatus {
        /**
         * 订单未被付款，已被抛弃
         */
        public static final int FREEZED = 25;
        /**
         * 离线订单
         */
        public static final int USER_OFFLINE = 0;
        /**
         * 在线订单，买家付款后返回的状态
         */
        public static final int USER_ONLINE = 2;
        /**
         * 订单被接受,商家确认接单
         */
        public static final int SHOP_CONFIRMED = 1;
        /**
         * 订单未被接受，商家未确认
         */
        public static final int SHOP_UNCONFIRM = 3;
        /**
         * 订单退款
         */
        public static final int REFUNDING = 20;
        /**
         * 已经打款
         */
        public static final int REMIT_DONE = 26;
        /**
         * 商家同意退单
         */
        public static final int SHOP_REFUND = 21;
        /**
         * 商家不同意退单
         */
        public static final int SHOP_UNREFUND = 22;
        /**
         * Value 23, within the 20 to 26 range of refund, complaint, freeze and remit states.
         */
        public static final int REFUNDED = 23;
        /**
         * 商家或系统判定订单投诉
         */
        public static final int USER_COMPLAIN = 24;
        /**
         * 已经取消
         */
        public static final int USER_CANCEL = 12;
        /**
         * 确认购买
         */
        public static final int ORDER_DONE = 11;
        /**
         * 确认离线购买
         */
        public static final int USER_CONFIRMED = 10;
        
        /**
         * 商家取消此单
         */
        public static final int SHOP_CANCEL = 13;
        
        
        
        
     // 追单未评论
        public static final int USER_UNREVIEW = 14;

        // 评论完成
        public static final int USER_REVIEWED = 15;

        // 全部订单
        public static final int QUERY_CUSTOMER_ALL = -99;

        // 消费者已购
        public static final int QUERY_CUSTOMER_BUYING = 201;
        
        // 消费者已退单
        public static final int QUERY_CUSTOMER_REFUNDING = 202;

        // 消费者已完成
        public static final int QUERY_CUSTOMER_CLOSED = 203;

        // 消费者待评论
        public static final int QUERY_CUSTOMER_REVIEW = 204;

        // 商家未确认
        public static final int QUERY_SHOPER_UNCONFIRM = 101;

        // 商家已确认
        public static final int QUERY_SHOPER_CONFIRMED = 102;

        // 商家已完成，已兑付
        public static final int QUERY_SHOPER_DONE = 103;

        // 商家已完成，已退单
        public static final int QUERY_SHOPER_CLOSED = 104;
        // 商家已结束，已退款
        public static final int QUERY_SHOPER_REFUNDING = 105;
        
        //未拼团已参与的
        public static final int UNGROUP_BUYING = 10003;
    }

    /**
     * 线下支付
     */
    public static final int TYPE_CASH = 0;

    /**
     * 在线支付
     */
    public static final int TYPE_ONLINE_PAY = 1;
    
    /**
     * Type codes separate from TYPE_CASH and TYPE_ONLINE_PAY; ORDER_RUSH_TYPE has the same value 1
     * as TYPE_ONLINE_PAY, so a bare 1 only means something against the set its caller expects.
     */
    public static final int ORDER_GROUP_TYPE = 2;
    public static final int ORDER_RUSH_TYPE = 1;
    /**
     * Payment details plus seller memo and notice text, each with a getter and a setter.
     */
    OrderPayMeta pay;
    String sellerMemo;
    String notice;


    /**
     * Copies only status, createTime, confirmTime, item, title and amount from order; ids, buyer,
     * products, data, pay, group, type and the messages keep their current values. The item
     * reference is shared, not copied, and a null order throws NullPointerException.
     */
    public void updateItem(OrderOrderMeta order) {
        status = order.status;
        createTime = order.createTime;
        confirmTime = order.confirmTime;
        item = order.item;
        title = order.title;
        amount = order.amount;
    }
    public String getOrderId() {
        return orderId;
    }

    public OrderItemMeta getItem() {
        return item;
    }

    public VoUserMe getBuyer() {
        return buyer;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getItemId() {
        return itemId;
    }

    public List<OrderProductCountMeta> getProducts() {
        return products;
    }

    public String getAmount() {
        return amount;
    }

    public OrderPayMeta getPay() {
        return pay;
    }

    public void setPay(OrderPayMeta pay) {
        this.pay = pay;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSellerMemo() {
        return sellerMemo;
    }

    public void setSellerMemo(String sellerMemo) {
        this.sellerMemo = sellerMemo;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String sMessage) {
        this.statusMessage = sMessage;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
    public OrderGroupMeta getGroup() {
        return group;
    }

    public void setGroup(OrderGroupMeta group) {
        this.group = group;
    }

	
}
