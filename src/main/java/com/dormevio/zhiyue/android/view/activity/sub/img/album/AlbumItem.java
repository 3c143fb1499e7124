/*
 * Plain data for one album: its name, the source of its cover image and its list of image drafts.
 * Each is set and read through accessors without checks, so any of them may be null.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.ArrayList;

class AlbumItem {

    private String name;

    private String coverImgSrc;

    private ArrayList<ImageDraftImpl> imgList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImgSrc() {
        return coverImgSrc;
    }

    public void setCoverImgSrc(String coverImgSrc) {
        this.coverImgSrc = coverImgSrc;
    }

    public ArrayList<ImageDraftImpl> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<ImageDraftImpl> imgList) {
        this.imgList = imgList;
    }

}
