/*
 * Maps integer tab keys to string resources: tabTitles gives each tab's title, and emptyHints the
 * text shown when that tab has no data. Keys run from -2 to 3. Key -2 has a title but no empty
 * hint, so get(-2) on emptyHints returns 0 unless the caller passes a default.
 */
package com.galvonex.todonoticenew.model;

import android.util.SparseIntArray;

import com.galvonex.todo.res.R;

public final class TodoTabConfig {
    public static final SparseIntArray tabTitles;
    public static final SparseIntArray emptyHints;

    static {
        // SparseIntArray.append handles keys that are not ascending by falling back to put, so the
        // out-of-order -2 is still stored correctly.
        tabTitles = new SparseIntArray();
        tabTitles.append(-1, R.string.todo_tab_title_at_me);
        tabTitles.append(0, R.string.todo_tab_title_notifications);
        tabTitles.append(1, R.string.todo_tab_title_approvals);
        tabTitles.append(2, R.string.todo_tab_title_processed);
        tabTitles.append(3, R.string.todo_tab_title_later);
        tabTitles.append(-2, R.string.todo_tab_title_important_msgs);


        emptyHints = new SparseIntArray();

        emptyHints.append(-1, R.string.todo_notice_nodata_at_me);
        emptyHints.append(0, R.string.todo_notice_nodata_notifications);
        emptyHints.append(1, R.string.todo_notice_nodata_approvals);
        emptyHints.append(2, R.string.todo_notice_nodata_processed);
        emptyHints.append(3, R.string.todo_notice_nodata_later);

    }

}
