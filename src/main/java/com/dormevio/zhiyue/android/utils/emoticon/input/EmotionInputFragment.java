/*
 * Hosts an input panel whose tab row switches one shared container between an emoticon pager and a
 * sticker pager, while a third tab forwards backspace presses to the host activity. The host
 * activity must implement OnEmoticonBackspaceClickedListener; onAttach stores it and onDetach
 * clears it, and its needSticker answer decides whether the sticker tab is shown. The static input
 * and backspace helpers edit an EditText directly, replacing the selection with an emoticon's text
 * or sending a delete key event.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

public class EmotionInputFragment extends Fragment {

    private static final String TAG = "EmotionInputFragment";

    public interface OnEmoticonBackspaceClickedListener {
        void onEmoticonBackspaceClicked(View v);

        boolean needSticker();
    }

    private OnEmoticonBackspaceClickedListener mOnEmoticonBackspaceClickedListener;

    LinearLayout panelsView;
    View switchToStricker;
    /**
     * Records which pager fills panelsView: -1 for none yet, 0 for emoticons, 1 for stickers.
     */
    int showIngType = -1;

    private View createEmoticonView(LayoutInflater inflater) {
        View view = null;
        // The panel is rebuilt only when switching from another panel, so tapping the active tab
        // does nothing and returns null.
        if (showIngType != 0) {
            showIngType = 0;
            view = inflater.inflate(R.layout.cutt_emoticon_input_panel, null, false);
            // The previous pager's view is dropped before the new manager wires up the freshly
            // inflated panel.
            panelsView.removeAllViews();
            new EmotionPagerManager(getActivity(), getFragmentManager(), view);
            panelsView.addView(view);
        }
        return view;
    }

    private View createStickerView(LayoutInflater inflater) {
        View view = null;
        if (showIngType != 1) {
            showIngType = 1;
            view = inflater.inflate(R.layout.cutt_emoticon_input_panel, null, false);
            panelsView.removeAllViews();
            new StrickerPagerManager(getActivity(), getFragmentManager(), view);
            panelsView.addView(view);
        }
        return view;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cutt_emoticon_input, container, false);
        panelsView = (LinearLayout) view.findViewById(R.id.panels);

        createEmoticonView(inflater);

        View switchToEmoticons = view.findViewById(R.id.cutt_emotion_tab_emoticon);
        ((ImageView) switchToEmoticons.findViewById(R.id.image)).setImageResource(R.drawable.cutt_emoticon_tab_emoticon);
        switchToEmoticons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEmoticonView(inflater);
            }
        });
        switchToStricker = view.findViewById(R.id.cutt_emotion_tab_stricker);
        ((ImageView) switchToStricker.findViewById(R.id.image)).setImageResource(R.drawable.cutt_emoticon_tab_stricker);
        switchToStricker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createStickerView(inflater);
            }
        });
        // This covers the case where the activity was attached before the view existed; onAttach
        // covers the reverse order.
        if (mOnEmoticonBackspaceClickedListener != null) {
            switchToStricker.setVisibility(mOnEmoticonBackspaceClickedListener.needSticker() ? View.VISIBLE : View.GONE);
        }

        View switchToBackspace = view.findViewById(R.id.cutt_emotion_tab_backspace);
        ((ImageView) switchToBackspace.findViewById(R.id.image)).setImageResource(R.drawable.cutt_emoticon_tab_backspace);
        switchToBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEmoticonBackspaceClickedListener.onEmoticonBackspaceClicked(v);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(getActivity() instanceof OnEmoticonBackspaceClickedListener)) {
            throw new IllegalArgumentException(activity + " must implement interface " + OnEmoticonBackspaceClickedListener.class.getSimpleName());
        }
        mOnEmoticonBackspaceClickedListener = (OnEmoticonBackspaceClickedListener) getActivity();

        // switchToStricker stays null until onCreateView has run, so the visibility is applied
        // here only when the view already exists.
        if (switchToStricker != null) {
            switchToStricker.setVisibility(mOnEmoticonBackspaceClickedListener.needSticker() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDetach() {
        mOnEmoticonBackspaceClickedListener = null;
        super.onDetach();
    }

    public static void input(EditText editText, Emoticon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        long begin = System.currentTimeMillis();
        Log.d(TAG, begin + "");
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means the field has no cursor, so the emoticon text goes at
        // the end.
        if (start < 0) {
            editText.append(emojicon.getEmoticon());
        } else {
            String str = editText.getText().toString();
            // the selection may have been made backwards
            int selStart = Math.min(start, end);
            int selEnd = Math.max(start, end);
            // Example: text abcd with start 3 and end 1 gives selStart 1 and selEnd 3; inserting X
            // yields aXd, and the cursor lands at 1 + 1 = 2, right after X.
            str = str.substring(0, selStart) + emojicon.getEmoticon() + str.substring(selEnd);
            // The rebuilt value is a plain String, so any spans on the previous text are not
            // carried over.
            editText.setText(str);
            editText.setSelection(selStart + emojicon.getEmoticon().length());
        }
        long end2 = System.currentTimeMillis();
        Log.d(TAG, "input cost = " + (end2 - begin));
    }

    public static void backspace(EditText editText) {
        // Builds a single key-down event (action 0) for KEYCODE_DEL, flagged as coming from the
        // soft keyboard, so the EditText handles it as a delete key press; no key-up event
        // follows.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

}
