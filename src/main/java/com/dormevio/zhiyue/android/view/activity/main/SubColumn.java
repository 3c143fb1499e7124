/*
 * Builds and drives a row of sub-column tabs with one tab per clip tag, optionally preceded by an
 * "all" tab. The row starts collapsed to zero size. reset fills it from a tag list, expands it,
 * marks one tab as selected and shows the right arrow when the row is at least as wide as the
 * screen. A single click listener, shared by every tab, moves the selection and reports the chosen
 * tag id to the callback. lastTextView holds the current selection, and getCurrentTagId reads it
 * back.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class SubColumn {

    public interface Callback {
        boolean onClicked(String clipTagId);
    }


    /**
     * The currently selected tab, kept disabled so it cannot be tapped again; it stays null until
     * reset or a click sets it.
     */
    protected TextView lastTextView = null;
    LayoutInflater inflater = null;
    // 二级栏目根布局
    protected RelativeLayout subColumnLayout = null;
    // 二级栏目列表
    ViewGroup textViewRoot;
    // 二级栏目点击回调
    Callback callback ;
    // 二级栏目向右箭头
    ImageView rightImg;

    // 二级栏目显示与不显示
    private boolean   showSubColumnLayout = false;
    // “全部”栏目
    private View allColumnTextView;



    /**
     * Stored as each tab TextView's view tag, this pairs a tag id with the border view that marks
     * the tab as selected; the "all" tab carries a null id.
     */
    private class TagItem {

        String id;
        View viewBorder;



        public TagItem(String id, View viewBorder) {
            super();
            this.id = id;
            this.viewBorder = viewBorder;
        }

    }

    /**
     * Every tab shares this listener, and the clicked view must be a TextView carrying a TagItem.
     * The old tab is restored before the new one is disabled, so exactly one tab stays disabled
     * after a click. The callback runs last, after lastTextView is updated, so a getCurrentTagId
     * call inside the callback already returns the new id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TextView textView = (TextView)v;

            // 把上一个点TextBiew设为可以点击模式
            if (lastTextView != null) {
                lastTextView.setEnabled(true);
                lastTextView.setClickable(true);
                TagItem tag = (TagItem) lastTextView.getTag();
                if(tag != null && tag.viewBorder != null){
                    tag.viewBorder.setVisibility(View.INVISIBLE);
                }
            }

            String tagId = null;
            View borderView = null;
            // 提取TAG
            TagItem tag =  (TagItem)textView.getTag();
            if(tag != null){
                tagId = tag.id;
                borderView = tag.viewBorder;
            }

            if (borderView != null) {
                borderView.setVisibility(View.VISIBLE);
            }

            // 当前选中TextView置灰，不能再次点击
            textView.setEnabled(false);
            textView.setClickable(false);


            lastTextView = textView;

            // callback must be non-null; the constructor stores it without a check.
            callback.onClicked(tagId);
        }
    };

    public SubColumn(LayoutInflater inflater,
                     RelativeLayout subColumnLayout,
                     ViewGroup textViewRoot, ImageView rightImg,
                     Callback callback) {
        super();
        this.inflater = inflater;
        this.subColumnLayout = subColumnLayout;
        this.textViewRoot = textViewRoot;
        this.callback = callback;
        this.rightImg = rightImg;

        // Zero-size layout params hide the row until reset receives a non-empty tag list;
        // showSubColumnLayout tracks this state so layout params are replaced only when the state
        // changes.
        subColumnLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        showSubColumnLayout = false;
        // The "all" tab is inflated only once, here. Every reset reuses it, and removeAllViews
        // detaches it along with the other tabs.
        initAllColumnTextView();
    }

    /**
     * 初始化栏目选择TEXTVIEW
     *
     * @param tags
     *            子栏目集合
     * @param screenWidth
     *            屏幕宽度
     * @param none
     *            不显示"全部"栏目，默认选中第一个子栏目
     */
    public  void  reset(List<ClipMeta.Tag> tags, int screenWidth, boolean none){



            // A null or empty list clears and collapses the row only when it is currently shown;
            // otherwise nothing changes.
            if (tags != null && tags.size() > 0) {
                textViewRoot.removeAllViews();
                if (!showSubColumnLayout) {
                    // 显示二级栏目
                    subColumnLayout
                            .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    showSubColumnLayout = true;
                }

                // When the "all" tab is wanted, it goes first in the row and becomes the
                // selection, disabled so it cannot be tapped again.
                if(!none){
                    // 当前选择TEXT（显示不使能点击）
                    TextView curSelect = (TextView) allColumnTextView.findViewById(R.id.sub_column_name);
                    curSelect.setEnabled(false);
                    curSelect.setClickable(false);
                    lastTextView = curSelect;
                    textViewRoot.addView(allColumnTextView);



                }

                // Selects only the first tag's tab, and only when none is true; when none is
                // false, no tag tab is selected and the "all" tab stays the selection.
                boolean first = true;
                for (ClipMeta.Tag tag:tags) {
                    View textView = inflater.inflate(R.layout.sub_column_item, null);
                    TextView text = (TextView) textView
                            .findViewById(R.id.sub_column_name);
                    text.setText(tag.getName());

                    // The TagItem goes on the inner TextView rather than on the inflated root,
                    // because both the listener and getCurrentTagId read it from the TextView.
                    TagItem ti = new TagItem(tag.getId(), textView.findViewById(R.id.sub_column_border));
                    text.setTag(ti);
                    text.setOnClickListener(listener);

                    // 添加二级栏目
                    textViewRoot.addView(textView);


                if(none && first){
                    first = false;
                    textView.findViewById(R.id.sub_column_border).setVisibility(
                            View.VISIBLE);
                    // 当前选择TEXT（显示不使能点击）
                    text.setEnabled(false);
                    text.setClickable(false);
                    lastTextView = text;
                }


                }
                // 如果二级栏目超出屏幕宽度,显示箭头


                subColumnLayout.measure(0, 0);
                // measure(0, 0) passes unspecified specs, so this is the row's full natural width.
                // With screenWidth 1080, a width of 900 hides the arrow, while 1200 or exactly
                // 1080 shows it.
                if (subColumnLayout.getMeasuredWidth() < screenWidth) {
                    rightImg.setVisibility(View.INVISIBLE);
                } else {
                    rightImg.setVisibility(View.VISIBLE);
                }

            } else {
                if (showSubColumnLayout) {
                    textViewRoot.removeAllViews();
                    // 隐藏二级栏目
                    subColumnLayout
                            .setLayoutParams(new RelativeLayout.LayoutParams(
                                    0, 0));
                    showSubColumnLayout = false;
                }
            }


    }

    /**
     * 设置"全部"栏目
     *
     */
    private void initAllColumnTextView() {
        allColumnTextView = inflater.inflate(R.layout.sub_column_item, null);
        TextView text = (TextView) allColumnTextView
                .findViewById(R.id.sub_column_name);
        text.setText(R.string.post_clip_home_page);
        allColumnTextView.findViewById(R.id.sub_column_border).setVisibility(
                View.VISIBLE);

        TagItem ti = new TagItem(null, allColumnTextView.findViewById(R.id.sub_column_border));
        text.setTag(ti);

        text.setOnClickListener(listener);
    }


    /**
     * Returns the selection's TagItem id: null for the "all" tab, and also null before any tab has
     * been selected.
     */
    public String getCurrentTagId(){
        if (lastTextView != null && lastTextView.getTag() != null) {
            TagItem tag = (TagItem) lastTextView.getTag();
             return tag.id;
        }
        return null;
    }

}
