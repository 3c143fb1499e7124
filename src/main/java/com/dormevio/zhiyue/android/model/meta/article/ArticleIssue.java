/*
 * ArticleIssue groups an issue's own ArticleBvo with the ArticleBvo items it contains and a list
 * of related entries. It only stores these references and returns them as they are, with no
 * checks.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

import java.util.ArrayList;

public class ArticleIssue {
    ArticleBvo issue;
    ArrayList<ArticleBvo> items;
    ArrayList<ArticleRelated> related;

    public ArticleBvo getIssue() {
        return issue;
    }

    public void setIssue(ArticleBvo issue) {
        this.issue = issue;
    }

    public ArrayList<ArticleBvo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArticleBvo> items) {
        this.items = items;
    }

    public ArrayList<ArticleRelated> getRelated() {
        return related;
    }

    public void setRelated(ArrayList<ArticleRelated> related) {
        this.related = related;
    }

}
