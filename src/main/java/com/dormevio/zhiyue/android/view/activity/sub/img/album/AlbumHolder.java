/*
 * Holds, for one album cell, its text and image views together with the AlbumItem shown in it;
 * every field starts null until it is set.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumHolder {

    private TextView text;

    private ImageView image;

    private AlbumItem albumItem;

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public AlbumItem getAlbumItem() {
        return albumItem;
    }

    public void setAlbumItem(AlbumItem albumItem) {
        this.albumItem = albumItem;
    }

}
