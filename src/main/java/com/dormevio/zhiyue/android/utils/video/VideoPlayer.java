/*
 * Opens a video URL in whichever installed app handles video, using an ACTION_VIEW intent.
 */
package com.dormevio.zhiyue.android.utils.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 交给系统的播放器播放视频
 */
public class VideoPlayer {

	public static void startPlay(String url, Context context) {
		if (StringUtils.isBlank(url))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// NEW_TASK lets the intent start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app accepts the video intent; the exception does not
			// propagate.
			Notice.notice(context, "没有可以播放视频的应用");
		}
	}

	/**
	 * 播放文章里的视频
	 */
	public static void startPlay(CardMetaAtom atom, Context context) {
		// Each link of the chain is checked, so an atom without an article, content or video hint
		// does nothing. A blank src is then dropped by the URL overload.
		if (atom == null || atom.getArticle() == null || atom.getArticle().getContent() == null
				|| atom.getArticle().getContent().getVideoHint() == null)
			return;
		startPlay(atom.getArticle().getContent().getVideoHint().getSrc(), context);
	}
}
