/*
 * Keeps drafts in one in-memory list, loaded lazily from ZhiyueModel.getDraftHistory for every
 * DraftType on first use. Changes go through synchronized methods; resolveDraft and settle write
 * the list back with flush, which stores each type's drafts separately, while addDraft alone only
 * changes memory.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 草稿箱：保存还没发出去或发送失败的草稿，按类型存在本地
 */
public class DraftManager {

    final ZhiyueModel zhiyueModel;
    List<Draft> drafts;

    public DraftManager(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /**
     * Not synchronized itself; it is only called from the synchronized methods, which guard the
     * lazy load.
     */
    private List<Draft> drafts() {
        if (drafts == null) {
            drafts = new ArrayList<Draft>();
            for (DraftType type : DraftType.values()) {
                drafts.addAll(zhiyueModel.getDraftHistory(type));
            }
        }
        return drafts;
    }

    /**
     * 加入草稿箱，同一草稿（发帖时间相同）替换旧的
     */
    public synchronized void addDraft(Draft draft) {
        List<Draft> all = drafts();
        // Matching relies on Draft.equals; a match is replaced in place and keeps its position.
        int pos = all.indexOf(draft);
        if (pos >= 0) {
            all.set(pos, draft);
        } else {
            all.add(draft);
        }
    }

    /**
     * 上传结束：成功的移出草稿箱，失败的留下并标为失败
     */
    public synchronized void resolveDraft(Draft draft, UploadStat uploadStat) {
        if (uploadStat == UploadStat.UPLOAD_SUCCESS) {
            // A success is removed by equals; any other stat is recorded on the draft, which is
            // then added or replaced.
            drafts().remove(draft);
        } else {
            draft.setUploadStat(uploadStat);
            addDraft(draft);
        }
        flush();
    }

    public synchronized int getFailed() {
        int failed = 0;
        for (Draft draft : drafts()) {
            if (draft.getUploadStat() == UploadStat.UPLOAD_FAILED) {
                failed++;
            }
        }
        return failed;
    }

    /**
     * 草稿箱里的草稿，新的在前
     */
    public synchronized List<Draft> getViewDraftList() {
        List<Draft> list = new ArrayList<Draft>(drafts());
        // Sorts a copy, so callers can change the returned list without touching the stored
        // drafts.
        Collections.sort(list, new DraftComparator(0));
        return list;
    }

    /**
     * 草稿箱改为给定的草稿（删除、清空之后）
     */
    public synchronized void settle(List<Draft> list) {
        // Copies the list, so later changes to the caller's list are not seen.
        drafts = new ArrayList<Draft>(list);
        flush();
    }

    public synchronized void flush() {
        for (DraftType type : DraftType.values()) {
            // Every type is stored, including types with no drafts, which get an empty list.
            List<Draft> ofType = new ArrayList<Draft>();
            for (Draft draft : drafts()) {
                if (draft.type() == type) {
                    ofType.add(draft);
                }
            }
            zhiyueModel.storeDraft(ofType, type);
        }
    }
}
