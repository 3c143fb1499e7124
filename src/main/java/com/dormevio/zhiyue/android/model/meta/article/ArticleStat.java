/*
 * ArticleStat holds four counters for an article: views, likes, shares and comments. Article reads
 * the likes through getLikeCount and swaps the whole object in merger.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleStat {
    int viewCount;
    int likeCount;
    int shareCount;
    int commentCount;

    public ArticleStat() {
    }

    /**
     * Stores the values as given, so unlike setLikeCount, a negative likes argument such as -3 is
     * kept as -3 here.
     */
    public ArticleStat(int viewCount, int likeCount, int shareCount, int commentCount) {
        super();
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        this.commentCount = commentCount;
    }

    /**
     * Prints one name = value line per counter, each ending in a newline.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("viewCount = " + viewCount + "\n");
        sb.append("likeCount = " + likeCount + "\n");
        sb.append("shareCount = " + shareCount + "\n");
        sb.append("commentCount = " + commentCount + "\n");
        return sb.toString();
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        // 负数归零
        if (this.likeCount < 0)
            this.likeCount = 0;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * No clamping here or in the view and share setters. Only likes are kept non-negative, and
     * only by their setter.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
