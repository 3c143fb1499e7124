/*
 * Orders drafts by post time: sort 0 puts later posts first, and any other value puts earlier ones
 * first.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;

import java.util.Comparator;

public class DraftComparator implements Comparator<Draft> {

    int sort;


    public DraftComparator(int sort)     // 0 为倒排序， 1为正排序
    {
        this.sort = sort;
    }

    @Override
    public int compare(Draft obj1, Draft obj2) {

        long lSort = obj2.getPost_time() - obj1.getPost_time();

        // For example, with times 100 and 200 and sort 0, the draft with 200 comes first.
        return sort == 0 ? Long.signum(lSort) : -Long.signum(lSort);
    }
}
