/*
 * Acts on a pending launch action stored on a community meta. A notice JSON takes precedence and
 * is passed to an attached-event processor that can open an article. Otherwise a draft value opens
 * the draft screen. Each jump is posted to a Handler with a 200 ms delay. Once the jump runs, the
 * draft and notice fields are cleared so the action does not repeat.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.os.Handler;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class CommunityAttachedEventController {
  
  MetaParser metaParser = new MetaParser(new JsonParser());
  private final CommunityMeta communityMeta;
  private final CommunityContext context;
  VenderLoader.AnonymousCheckCallback2 checkCallback2;
  
  public CommunityAttachedEventController(CommunityMeta metaData,CommunityContext context,VenderLoader.AnonymousCheckCallback2 checkCallback2) {
    this.communityMeta = metaData;
    this.context = context;
    this.checkCallback2 = checkCallback2;
  }

  
  /**
   * The draft is tried only when no notice JSON is present, so a single call never triggers both
   * jumps.
   */
  public void tryJump() {
    if (!tryJumpToArticle()) {
      tryJumpToDraf();
    }
  }
  protected void removeJumpData() {
    // Both fields are cleared together, even when only one of them was set.
    if (null!=communityMeta&&(!StringUtils.isBlank(communityMeta.getDraft()) || !StringUtils.isBlank(communityMeta.getNoticeJson()))) {
      communityMeta.setDraft(null);
      communityMeta.setNoticeJson(null);
    }
  }
  
  private boolean tryJumpToDraf() {
    if (null!=communityMeta&&StringUtils.isNotBlank(communityMeta.getDraft())) {
      // A Handler made with no arguments binds to the calling thread's Looper, so tryJump must run
      // on a thread that has one, such as the main thread.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          DraftActivityFactory.start(context.getContext());
          removeJumpData();
        }
      }, 200L);
      return true;
    }
    return false;
  }

  private boolean tryJumpToArticle() {
    if (null!=communityMeta&&StringUtils.isNotBlank(communityMeta.getNoticeJson())) {
      final ZhiyueApplication application = context.getApplication();
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          // getContext must return an Activity here, or the cast throws ClassCastException.
          AttachedEventProcess attachedEventProcess = new AttachedEventProcess(metaParser,
              (Activity) context.getContext(),
              application, checkCallback2) {
            @Override
            public void gotoArticle(CardMetaAtom atom) {
              context.gotoArticle(atom);
            }

          };
          // The notice JSON is read when the runnable runs, not when it was posted.
          attachedEventProcess.process(communityMeta.getNoticeJson());
          removeJumpData();
        }
      }, 200L);
      return true;
    }
    return false;
  }
}
