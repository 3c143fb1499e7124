/*
 * Feeds one page of stickers to a grid or list view. The count and items come from the
 * EmoticonStickerPage, and each cell shows that sticker's local image resource.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonStickerPage;

/**
 * 贴图面板一页里的贴图
 */
class EmoticonStickerAdapter extends BaseAdapter {

    final LayoutInflater inflater;
    final EmoticonStickerPage page;

    EmoticonStickerAdapter(Context context, EmoticonStickerPage page) {
        this.inflater = LayoutInflater.from(context);
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.getCount();
    }

    @Override
    public Object getItem(int position) {
        return page.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position within the page doubles as the id, so ids restart at 0 on every page.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given, and inflates only new cells. The image is set
        // on every call, so a reused cell never keeps the previous sticker.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.cutt_emoticon_sticker_item, parent, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(page.get(position).getResId());
        return view;
    }
}
