/*
 * ArticleComments is one page of comments: the items, a total and a next cursor kept as strings,
 * and the users who wrote the comments. setUsers also links each comment to its author's UserInfo,
 * so items must be set before users for that link to happen.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArticleComments {
    String total;
    String next;
    List<UserInfo> users;
    List<ArticleComment> items;

    public ArticleComments() {
    }

    public ArticleComments(List<ArticleComment> list) {
        // A null list becomes an empty one, so size and get work on an instance built this way.
        this.items = list == null ? new ArrayList<ArticleComment>(0) : list;
    }

    public int size() {
        return items.size();
    }

    public ArticleComment get(int idx) {
        return items.get(idx);
    }

    public List<ArticleComment> getItems() {
        return items;
    }

    public void setItems(List<ArticleComment> items) {
        this.items = items;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNext() {
        return next;
    }

    /**
     * Parses next as a long and returns -1 when next is null or not a number, so "abc" gives -1
     * and "120" gives 120.
     */
    public long getLongNext() {
        long n = -1;
        try {
            n = Long.valueOf(next);
        } catch (NumberFormatException ignored) {
        }
        return n;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
        // merge user info
        Map<String, UserInfo> userMap = new TreeMap<String, UserInfo>();
        if (users != null) {
            for (UserInfo user : users) {
                if (StringUtils.isNotBlank(user.getUserId()))
                    userMap.put(user.getUserId(), user);
            }
        }
        if (items != null) {
            for (ArticleComment comment : items) {
                // Only comments with a non-blank avatar id get linked. A comment whose creater has
                // no matching user keeps its current user.
                if (StringUtils.isNotBlank(comment.getUserImageId())) {
                    UserInfo info = userMap.get(comment.getCreater());
                    if (info != null)
                        comment.setUser(info);
                }
            }
        }
    }
}
