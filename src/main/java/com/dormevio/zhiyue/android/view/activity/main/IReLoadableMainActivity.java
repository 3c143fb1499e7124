/*
 * Contract for a main screen that rebuilds its community content in place. It takes the show type,
 * user, data type, navigation URL, pending draft, notice type code, relogin, token and download
 * flags, backup tags and extra key-value data in one call.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;
import java.util.Map;

public interface IReLoadableMainActivity {
  /**
   * Feed sources that reload can be asked to show through its dataType argument.
   */
  public enum DataType {
    USER_FEED, CLIP_FEED, MYLIKE_FEED, CUTT_USER_DATA_LIKE, CUTT_USER_DATA_COMMENT, CUTT_USER_DATA_POST,
  }

  /**
   * 重新加载社区
   */
  void reload(CardLink.ShowType showType, String userId, DataType dataType, String navUrl, String draft, int noticeTypeCode,
      boolean isRelogin, boolean needRefreshToken, boolean forceDownload,
      List<ClipMeta.Tag> backUp, boolean isAutoClip, Map<String, String> otherData);
}
