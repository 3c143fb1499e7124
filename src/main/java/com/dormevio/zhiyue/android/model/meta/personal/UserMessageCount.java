/*
 * Holds per-user count fields as plain getters and setters with no checks. totalPersonalCount is
 * the only derived value, so it reflects whatever the setters last stored for messages and
 * comments.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

public class UserMessageCount {
    private int badge; //未读消息数量
    private int msg;
    private int messages; // 消息数量
    private int comments; // 专属待回复的数量
    private int level; // 专属等级
    private int levelGap; // 距离下个等级还要多少积分

    private int shops;

    private int orders;

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getMsg() {
        return msg;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    /**
     * Sums messages and comments only; badge, msg, shops and orders are not included. For example,
     * messages 3 and comments 2 give 5.
     */
    public int totalPersonalCount() {
        return messages + comments;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelGap() {
        return levelGap;
    }

    public void setLevelGap(int levelGap) {
        this.levelGap = levelGap;
    }

    public int getShops() {
        return shops;
    }

    public void setShops(int shops) {
        this.shops = shops;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
