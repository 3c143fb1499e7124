/*
 * Shows one page of stickers in a grid inside the sticker pager. newInstance stores the page index
 * and page size in the fragment arguments, and onViewCreated reads them back to build the grid
 * adapter from an EmoticonStickerPage over the full sticker list. A tap on a grid cell hands the
 * chosen Sticker to the host activity, which must implement OnStickerClickedListener.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonSticker;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonStickerPage;
import com.dormevio.zhiyue.android.utils.emoticon.meta.StickerEncode;

public class StickerGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String PAGE_IDX = "pageIdx";
    private static final String MAX_PAGE_SIZE = "maxPageSize";

    public static StickerGridFragment newInstance(int maxPageSize, int pageIdx) {
        StickerGridFragment fragment = new StickerGridFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_IDX, pageIdx);
        args.putInt(MAX_PAGE_SIZE, maxPageSize);
        fragment.setArguments(args);
        return fragment;
    }

    private int pageIdx;
    private int maxPageSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cutt_emoticon_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.sticker_grid);
        // The values are read from the arguments set in newInstance, not from savedInstanceState.
        Bundle args = getArguments();
        pageIdx = args.getInt(PAGE_IDX);
        maxPageSize = args.getInt(MAX_PAGE_SIZE);
        gridView.setAdapter(new EmoticonStickerAdapter(view.getContext(), new EmoticonStickerPage(StickerEncode.getStickers(), maxPageSize, pageIdx)));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE_IDX, pageIdx);
        outState.putInt(MAX_PAGE_SIZE, maxPageSize);
    }

    private StickerGridFragment.OnStickerClickedListener mOnStickerClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws an IllegalArgumentException at once when the host activity cannot receive sticker
        // taps.
        if (!(activity instanceof OnStickerClickedListener)) {
            throw new IllegalArgumentException(activity + " must implement interface " + OnStickerClickedListener.class.getSimpleName());
        }
        mOnStickerClickedListener = (OnStickerClickedListener) activity;
    }

    @Override
    public void onDetach() {
        // The reference is cleared so the fragment holds no reference to the activity after
        // detaching.
        mOnStickerClickedListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is null after onDetach, so taps arriving then are dropped.
        if (mOnStickerClickedListener != null) {
            // Relies on the grid adapter returning EmoticonSticker items from getItemAtPosition.
            EmoticonSticker emoticon = (EmoticonSticker) parent.getItemAtPosition(position);
            mOnStickerClickedListener.onStickerClicked(emoticon.getSticker());
        }
    }

    public interface OnStickerClickedListener {
        void onStickerClicked(Sticker stricker);
    }


}
