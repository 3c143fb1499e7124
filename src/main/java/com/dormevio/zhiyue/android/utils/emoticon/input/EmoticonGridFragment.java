/*
 * Shows one page of the emoticon list in a grid and passes taps to the host activity. The page
 * index and page size come from the arguments set by newInstance, and onViewCreated slices the
 * full list by them. The host must implement the click listener, which is checked on attach, and
 * the reference is dropped on detach.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonEncode;

import java.util.Arrays;

/**
 * 表情面板的一页，点击表情交给所在的 Activity
 */
public class EmoticonGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String PAGE_IDX = "pageIdx";
    private static final String MAX_PAGE_SIZE = "maxPageSize";

    public static EmoticonGridFragment newInstance(int maxPageSize, int pageIdx) {
        EmoticonGridFragment fragment = new EmoticonGridFragment();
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
        return inflater.inflate(R.layout.cutt_emoticon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.emoticon_grid);
        Bundle args = getArguments();
        pageIdx = args.getInt(PAGE_IDX);
        maxPageSize = args.getInt(MAX_PAGE_SIZE);
        Emoticon[] all = EmoticonEncode.getEmoticons();
        // Both bounds are clamped to the list length: with 50 emoticons and a page size of 20,
        // page 2 covers 40 to 50 (10 items), and page 3 starts at 50 and is empty.
        int start = Math.min(all.length, pageIdx * maxPageSize);
        Emoticon[] page = Arrays.copyOfRange(all, start, Math.min(all.length, start + maxPageSize));
        // ArrayAdapter puts each emoticon's toString() into the text view of the item layout.
        gridView.setAdapter(new ArrayAdapter<Emoticon>(view.getContext(), R.layout.cutt_emoticon_item, page));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys the arguments carry; onViewCreated reads its values from the
        // arguments.
        outState.putInt(PAGE_IDX, pageIdx);
        outState.putInt(MAX_PAGE_SIZE, maxPageSize);
    }

    private OnEmojiconClickedListener mOnEmojiconClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnEmojiconClickedListener)) {
            // Fails when the fragment attaches rather than on the first tap.
            throw new IllegalArgumentException(activity + " must implement interface " + OnEmojiconClickedListener.class.getSimpleName());
        }
        mOnEmojiconClickedListener = (OnEmojiconClickedListener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment does not hold the activity; onItemClick checks for null.
        mOnEmojiconClickedListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnEmojiconClickedListener != null) {
            // The item is the Emoticon at the tapped position in this page's adapter.
            mOnEmojiconClickedListener.onEmojiconClicked((Emoticon) parent.getItemAtPosition(position));
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emoticon emoticon);
    }
}
