/*
 * Keeps a like button and its count label in step with an article's like state. reset() shows the
 * unliked icon and a themed text color. setLiked() shows the liked icon and the liked color.
 * setLikeCount() writes the number. The two icon resources are held so that either state can be
 * drawn again at any time.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

public class LikeView {
    final View container;
    final ImageButton likeButton;
    final TextView likeCount;
    int likeButtonRes;
    int likedButtonRes;
    /**
     * When true, a count of zero or less is shown as "0" instead of an empty label.
     */
    boolean visibleLikeCountZero = false;

    public LikeView(View container, ImageButton likeButton, TextView likeCount,
            int likeButtonRes, int likedButtonRes) {
        super();
        this.container = container;
        this.likeButton = likeButton;
        this.likeCount = likeCount;
        this.likeButtonRes = likeButtonRes;
        this.likedButtonRes = likedButtonRes;

        // Draws the unliked state at once, so a new view starts unliked until setLiked() is
        // called.
        reset();
    }

    public LikeView(View container, ImageButton likeButton, TextView likeCount,
            int likeButtonRes, int likedButtonRes, boolean visibleLikeCountZero) {
        this(container, likeButton, likeCount, likeButtonRes, likedButtonRes);
        // This is set after reset() has run, which does no harm because only setLikeCount() reads
        // the flag.
        this.visibleLikeCountZero = visibleLikeCountZero;
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
        likeButton.setVisibility(visibility);
        likeCount.setVisibility(visibility);
    }

    public void setLikeCount(int likes) {
        // Example: 12 shows "12", while 0 or -3 shows "0" or nothing, depending on
        // visibleLikeCountZero.
        if (likes > 0)
            likeCount.setText("" + likes);
        else {
            if(visibleLikeCountZero)
            likeCount.setText("0");
            else
                likeCount.setText("");
        }
    }

    public void setLiked() {
        int itemPressedColor = likeCount.getContext().getResources()
                .getColor(R.color.article_liked);
        likeCount.setTextColor(itemPressedColor);
        likeButton.setImageResource(likedButtonRes);
    }

    public void reset() {
        // The color resource is first resolved through ThemeUtils for the current theme, and only
        // then is its color value read.
        int colorResID = ThemeUtils.themingResInFrame(likeCount.getContext(),
                R.color.iOS7_b);
        int itemColor = likeCount.getContext().getResources()
                .getColor(colorResID);
        likeCount.setTextColor(itemColor);
        likeButton.setImageResource(likeButtonRes);
    }

    public ImageButton getImageButton() {
        return likeButton;
    }

    public void setImageButtonResource(int imageresource) {
        // Only stores the resource; the button image changes on the next reset() call.
        likeButtonRes = imageresource;
    }
}
