/*
 * Binds one article comment onto a list row. rebuild finds the row's child views once and caches
 * them in a ViewHolder stored as the view's tag, then fills in the name, level, source icon, time,
 * avatar, avatar click, pin flag and comment body. The body and its audio player go to
 * CommentItemViewFactoryBase, which resetAudioState also reaches through the same cached content
 * view. create inflates comment_list_item when no recycled view is given and then calls rebuild,
 * so any view passed in must use that layout or one with the same ids.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ArticleCommentItemViewFactory extends CommentItemViewFactoryBase {
    final ZhiyueScopedImageFetcher imageFetcher;
    final LayoutInflater inflater;

    public ArticleCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players, LayoutInflater inflater) {
        super(context, zhiyueModel, players);
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
    }

    /**
     * Caches the child lookups for a row, so findViewById runs only the first time a view is
     * bound; later calls read the holder back from the tag.
     */
    private class ViewHolder {
        ImageView imageView;

        TextView userNameView;
        TextView userLevelView;
        ImageView sns_source;

        TextView commentTimeView;
        View commentContentView;

        View pinView;


    }

    @Override
    public View rebuild(View view, ArticleComment articleComment, int limitTextLines) {
        // Runs before any rebinding, while the row may still hold images from its previous
        // comment. It is paired with hasRecycledImageViewChilds at the end of the method.
        ImageWorker.recycleImageViewChilds(view);

        // A null tag means this view has never been bound. Any other tag is cast to this class's
        // ViewHolder, so other code must not put its own tags on these views.
        Object tag = view.getTag();
        ViewHolder viewHolder;
        if (tag == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.user_avatar);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.user_name);
            viewHolder.userLevelView = (TextView) view.findViewById(R.id.user_level);
            viewHolder.sns_source = (ImageView) view.findViewById(R.id.user_icon);
            viewHolder.commentTimeView = (TextView) view.findViewById(R.id.comment_time);
            viewHolder.commentContentView = view.findViewById(R.id.comment_field);

            // findViewById returns null when the layout lacks an id, which is why sns_source and
            // pinView are checked before use below.
            viewHolder.pinView = view.findViewById(R.id.flag_top);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        String userNameString = articleComment.getUserName();
        viewHolder.userNameView.setText(userNameString);

        int level = articleComment.getUserLevel();
        // The level_text resource is a format string that takes the level as its single argument.
        String levelText = String.format(context.getString(R.string.level_text), level);
        viewHolder.userLevelView.setText(levelText);

        // Concatenating with the empty string gives a non-null String even when getSource returns
        // null, so the comparisons below never call a method on null.
        String sns_Source = "" + articleComment.getSource();

        if (viewHolder.sns_source != null) {
            if (sns_Source.equalsIgnoreCase(Vender.SINA_WEIBO_TAG)) {
                viewHolder.sns_source.setImageResource(R.drawable.sns_small_sinaweibo);
                viewHolder.sns_source.setVisibility(View.VISIBLE);
            } else if (sns_Source.equalsIgnoreCase(Vender.TENGXUN_WEIBO_TAG)) {
                viewHolder.sns_source.setImageResource(R.drawable.sns_small_qqweibo);
                viewHolder.sns_source.setVisibility(View.VISIBLE);

            } else {
                viewHolder.sns_source.setVisibility(View.GONE);


            }
        }

        String currentTime = DateUtils.friendDate(articleComment.getCreateTime());
        viewHolder.commentTimeView.setText(currentTime);

        String userImageId = articleComment.getUserImageId();
        // A blank image id falls back to the bundled default avatar instead of requesting a fetch.
        if (StringUtils.isNotBlank(userImageId)) {
            imageFetcher.loadCroppedAvatar(userImageId, 0, 0, viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.default_avatar_v1);
        }

        // Comments from either weibo source get their click listener cleared. This matters because
        // a reused view may still carry a listener from an earlier row. All other comments open
        // the author's user info through the base class.
        if (StringUtils.equals(sns_Source, Vender.SINA_WEIBO_TAG) ||
                StringUtils.equals(sns_Source, Vender.TENGXUN_WEIBO_TAG)) {
            viewHolder.imageView.setOnClickListener(null);
        } else {
            super.setAvatarClickEvent(viewHolder.imageView, articleComment.getCreater(), userImageId, userNameString);
        }

        if (viewHolder.pinView != null) {
            int pinStat = articleComment.getPin();
            // Any non-zero pin value shows the top flag; zero hides it.
            if (pinStat != 0) {
                viewHolder.pinView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pinView.setVisibility(View.GONE);
            }
        }
        super.initCommentContent(viewHolder.commentContentView, articleComment, limitTextLines);

        ImageWorker.hasRecycledImageViewChilds(view);

        return view;
    }

    @Override
    public void resetAudioState(View view, ArticleComment articleComment) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // A view that never went through rebuild has no holder, so there is nothing to reset.
        if (viewHolder != null) {
            super.resetAudioState(viewHolder.commentContentView, articleComment);
        }
    }

    public View create(View view, ArticleComment articleComment) {
        if (view == null) {
            view = inflater.inflate(R.layout.comment_list_item, null);
        }
        // -1 is passed as limitTextLines, the same value resetAudioState in the base class uses.
        return rebuild(view, articleComment, -1);
    }


}
