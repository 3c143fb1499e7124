/*
 * Builds card views for a feed by handing every request to one CardViewBuilder, which is created
 * from the activity and kept for the life of this factory. createView gets a template view,
 * reusing the given view where the builder allows, and then fills in the image and the text
 * through the ViewHolder stored in the view's tag. The other methods pass straight through to the
 * builder.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

public class CardViewFactory {
    private final String TAG = "CardViewFactory";
    private CardViewBuilder cardViewBuilder;


    public CardViewFactory(Activity context) {
        cardViewBuilder = new CardViewBuilder(context);
    }

    public void releaseView(View view) {
        cardViewBuilder.releaseView(view);
    }
    public ImageUtils.ImageDrawInfo getFullPicDrawInfo(ImageInfo imageInfo) {
        return cardViewBuilder.getFullPicDrawInfo(imageInfo);

    }
    public ImageUtils.ImageDrawInfo  getHalfPicDrawInfo(ImageInfo imageInfo) {
        return cardViewBuilder.getHalfPicDrawInfo(imageInfo);
    }

    public int getCardHeight() {
        return cardViewBuilder.getCardHeight();
    }

    public View createView(View reuse, final CardMetaAtom atom, boolean isHighQuality, CardViewBuilder.CardTypeDecider decider, final ImageWorker.ImageQuery.Callback callback) {
        View v = cardViewBuilder.selectViewTemplate(reuse, atom, isHighQuality, decider, callback);
        // The view returned by selectViewTemplate must carry a CardViewBuilder.ViewHolder as its
        // tag, or this cast throws.
        CardViewBuilder.ViewHolder h = (CardViewBuilder.ViewHolder) v.getTag();
        cardViewBuilder.setArticleVideoImage(atom, h);
        cardViewBuilder.setViewText(atom, h);
        return v;
    }
}
