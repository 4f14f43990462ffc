/*
 * Drives a vertical RecyclerView of attendance records and scrolls the list so that an added
 * record ends at the top of the view. init must run first; it wires the adapter, a
 * SmoothScrollLayoutManager and this object as scroll listener. addRecord inserts the record,
 * schedules the scroll, updates the host activity's status and broadcasts a completion intent. A
 * target below the visible rows takes two steps: a smooth scroll brings it into view, then
 * onScrollStateChanged corrects by the child's top offset once scrolling is idle.
 * pendingScrollPosition and needScrollAfterIdle carry state between these two steps.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.DailyAttendController;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.homepage.DailyAttendRecordAdapter;
import com.galvonex.checkin.widget.SmoothScrollLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DailyAttendRecordCtrl extends RecyclerView.OnScrollListener {
    private DailyAttendRecordAdapter adapter;
    private RecyclerView recyclerView;
    private SmoothScrollLayoutManager layoutManager;
    private Activity mAct;


    /**
     * Set in scrollToPosition and read once the list goes idle; the flag is set only for targets
     * below the visible range.
     */
    private int pendingScrollPosition;  // 待滚动的目标位置
    private boolean needScrollAfterIdle; // 是否需要在滚动停止后执行位置调整

    /**
     * Three cases by adapter position. For example, with rows 3–7 visible, position 5 scrolls by
     * the top of child 2, position 1 uses smoothScrollToPosition alone, and position 10 also sets
     * the flag for a second step.
     */
    private void scrollToPosition(RecyclerView rv, int position) {
        // 保存待滚动的目标位置
        pendingScrollPosition = position;

        // 获取当前可见的第一个和最后一个位置
        int firstVisible = rv.getChildLayoutPosition(rv.getChildAt(0));
        int lastVisible = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));

        if (position < firstVisible) {
            // 目标在上方，直接滚动
            rv.smoothScrollToPosition(position);
        } else if (position <= lastVisible) {
            // 目标在可见范围内，直接计算偏移
            int offset = position - firstVisible;
            if (offset >= 0 && offset < rv.getChildCount()) {
                int offsetTop = rv.getChildAt(offset).getTop();
                rv.smoothScrollBy(0, offsetTop);
            }
        } else {
            // 目标在下方，需要二次滚动
            rv.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            needScrollAfterIdle = true;
        }
    }

    public void init(Activity act, RecyclerView recyclerView, DailyAttendController controller) {
        // The adapter starts empty and receives both the controller and this object.
        ArrayList<DASignFinalData> records = new ArrayList<>();
        this.mAct = act;
        adapter = new DailyAttendRecordAdapter(act, records, controller,this);
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(adapter);
        layoutManager = new SmoothScrollLayoutManager(act, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(this);
    }

    public List<DASignFinalData> getRecords() {
        if (this.adapter != null) {
            return this.adapter.getRecords();
        }
        return null;
    }

    public void addRecord(DASignFinalData record, final String remindMessage) {
        adapter.addRecord(record, remindMessage);
        // The adapter is notified before the index lookup and the scroll. The zero-delay post runs
        // the scroll on a later message loop pass.
        adapter.notifyDataSetChanged();
        final int position = adapter.indexOfRecord(record);
        if (position != -1) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(recyclerView, position);
                }
            }, 0);

        }
        //设置显示状态
        if (mAct instanceof DailyAttendHomePageActivity && record.isComposite()) {
            DailyAttendHomePageActivity activity = (DailyAttendHomePageActivity) mAct;
            if (record.isSignOffline()) {
                activity.setStatusText(remindMessage);
            }
            activity.setLocationRefreshEnabled(!TextUtils.equals(record.getPointType(), "START"));
        }

        //告知外部打卡完成的结果
        Intent intentChecked = new Intent("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
        // The intelligent flag is true only when the record type equals 7.
        intentChecked.putExtra("extra_attend_is_intelligent", record.getType() == 7);
        intentChecked.putExtra("extra_attend_work_type",record.getPointType());
        LocalBroadcastManager.getInstance(mAct).sendBroadcast(intentChecked);
    }

    public void setRecords(List<DASignFinalData> records, List<PointBean> favMarkers, SparseBooleanArray favRecords) {
        // Replaces all data at once and redraws the whole list.
        adapter.setData(records, favMarkers,favRecords);
        adapter.notifyDataSetChanged();
    }

    public void removeRecord(DASignFinalData record) {
        adapter.removeRecord(record);
        adapter.notifyDataSetChanged();
        // For composite records, removal also makes the host activity reload its data.
        if (mAct instanceof DailyAttendHomePageActivity && record.isComposite()) {
            DailyAttendHomePageActivity activity = (DailyAttendHomePageActivity) mAct;
            activity.reloadData();
        }
    }

    public void scrollToRecord(DASignFinalData record) {
        // Uses indexOfPoint rather than indexOfRecord and jumps without animation; -1 is ignored.
        int position = adapter.indexOfPoint(record);
        if (position != -1) {
            recyclerView.scrollToPosition(position);
        }
    }


    public void refreshItem(int position) {
        // Delegates to the adapter's setMode and does nothing before init has created the adapter.
        if(adapter!=null){
            adapter.setMode(position);
        }
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The flag is cleared when the scroll state first becomes idle after it was set. The
        // correction uses an unanimated scrollBy. It is skipped if the target is still
        // not among the attached children.
        if (needScrollAfterIdle && newState == RecyclerView.SCROLL_STATE_IDLE) {
            needScrollAfterIdle = false;
            // 重新获取目标位置的ViewHolder
            int targetPos = pendingScrollPosition - layoutManager.findFirstVisibleItemPosition();
            if (targetPos >= 0 && targetPos < recyclerView.getChildCount()) {
                View targetView = recyclerView.getChildAt(targetPos);
                int offSet = targetView.getTop();
                recyclerView.scrollBy(0, offSet);
            }
        }
    }

    /**
     * Pixel heights converted from dp once at class load through the application context.
     */
    public static final int LARGE_HEIGHT_DP = DensityUtils.dip2px(MelvenixApplication.getContext(), 160f);
    public static final int MEDIUM_HEIGHT_DP = DensityUtils.dip2px(MelvenixApplication.getContext(), 100f);
    public static final int SMALL_HEIGHT_DP = DensityUtils.dip2px(MelvenixApplication.getContext(), 64f);
}
