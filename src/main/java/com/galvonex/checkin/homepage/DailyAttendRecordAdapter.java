/*
 * Holds the daily attendance records shown in a recycler list, drawn by nine item delegates that
 * all share one callback. The full record and point lists live in `records` and `points`. The
 * displayed list `mDatas` is rebuilt from them, under a static lock, whenever data is set, a sign
 * is added or removed, or a point is selected. How it is rebuilt depends on `mode`: 0 groups and
 * highlights through CheckinDataUtils, 1 places or merges records and writes the result back into
 * `records`, and 2 appends. The public mutators do not call notifyDataSetChanged; only the
 * callback's click and data-changed handlers do.
 */
package com.galvonex.checkin.homepage;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.control.DailyAttendRecordCtrl;
import com.galvonex.checkin.homepage.view.CheckinFeatureDetailItem;
import com.galvonex.checkin.homepage.view.CheckinFeatureTagItem;
import com.galvonex.checkin.homepage.view.CheckinPhotoInnerItem;
import com.galvonex.checkin.homepage.view.CheckinPhotoOuterItem;
import com.galvonex.checkin.homepage.view.EmptyRecordDelegate;
import com.galvonex.checkin.homepage.view.ExpandRecordDelegate;
import com.galvonex.checkin.homepage.view.FeatureRecordDelegate;
import com.galvonex.checkin.homepage.view.IntelligentRecordDelegate;
import com.galvonex.checkin.homepage.view.SignRecordDelegate;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DailyAttendRecordAdapter extends MultiItemTypeAdapter<DASignFinalData> {

    /**
     * Set to true only by refreshAllRecords and never reset here; it is passed to every
     * group-and-highlight or add-new-sign rebuild.
     */
    private boolean isAllShown;
    /**
     * Set to true by the first mode-0 addRecord and never cleared here, so every later mode-0
     * rebuild gets it as true.
     */
    private boolean hasNewRecord;
    /**
     * Point indexes the user has selected; selectPoint only adds true entries, and setData may
     * replace the whole array with the caller's own instance.
     */
    private SparseBooleanArray selectedPoints = new SparseBooleanArray();
    /**
     * Selects the rebuild strategy: 0, 1 and 2 have branches, and with any other value addRecord
     * and removeRecord do nothing while setData still copies the lists.
     */
    private int mode;
    /**
     * Static, so every adapter instance shares this one lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Source list for rebuilds; in mode 1 it is overwritten with each rebuilt display list, so
     * later placements and merges start from the current screen.
     */
    private List<DASignFinalData> records;
    private List<PointBean> points;
    private DailyAttendController listener;
    private DailyAttendRecordCtrl controller;


    public DailyAttendRecordAdapter(Activity context, List<DASignFinalData> data, DailyAttendController listener, DailyAttendRecordCtrl controller) {
        super(context, data);
        // The constructor's `data` goes only to the superclass; `records` and `points` start empty
        // until setData fills them.
        this.records = Collections.synchronizedList(new ArrayList<DASignFinalData>());
        this.points = Collections.synchronizedList(new ArrayList<PointBean>());
        this.listener = listener;
        this.controller = controller;
        ItemCallback cb = createItemCallback();
        addItemViewDelegate(new EmptyRecordDelegate(cb));
        addItemViewDelegate(new SignRecordDelegate(context, cb));
        addItemViewDelegate(new CheckinFeatureDetailItem(context, cb));
        addItemViewDelegate(new IntelligentRecordDelegate(context, cb));
        addItemViewDelegate(new FeatureRecordDelegate(context, cb));
        addItemViewDelegate(new CheckinFeatureTagItem(context, cb));
        addItemViewDelegate(new CheckinPhotoInnerItem(context, cb));
        addItemViewDelegate(new CheckinPhotoOuterItem(context, cb));
        addItemViewDelegate(new ExpandRecordDelegate(cb));
    }

    private ItemCallback createItemCallback() {
        return new ItemCallback() {
            @Override
            public void onCopyRequested(int position, View view, DASignFinalData item) {
                // The popup is shown only when there is tip text and the activity is not
                // finishing, since a popup needs a live window.
                String info = CheckinDataUtils.getSignTipText(item);
                if (!TextUtils.isEmpty(info) && !ActivityUtils.isContextFinishing(mContext)) {
                    CheckinDataUtils.showHintPopup(mContext, view, info);
                }
            }

            @Override
            public void onPointClick(int position, DASignFinalData sign) {
                if (listener == null || sign == null) {
                    return;
                }
                // Null listener or null sign makes the point click a no-op.
                listener.addSignData(sign);
            }

            @Override
            public void onSignClick(View view, DASignFinalData item, int position) {
                // The selection and rebuild happen before the notify and scroll, so the controller
                // scrolls against the already highlighted list.
                selectPoint(item.getPointIndex());
                notifyDataSetChanged();
                controller.scrollToRecord(item);
            }

            @Override
            public void onDataChanged() {
                // Switching to show-all rebuilds mDatas from `records` before the list is redrawn.
                refreshAllRecords();
                notifyDataSetChanged();
            }

            @Override
            public void onDeleteRequested(int position, final DASignFinalData item) {
                // An offline record exists only on the device, so its removal is reported to the
                // listener right away, with or without a network connection. Any other record is
                // deleted on the server first, and the listener hears about it only on success.
                if (item.isSignOffline()) {
                    if (listener != null) {
                        listener.onSignResult(item, mode);
                    }
                } else {
                    CheckinHelper.deleteRecord(item.getRecordId(), new CheckinHelper.ResultCallback2() {
                        @Override
                        public void onResult(boolean result, Object headerData, String msg) {
                            if (result) {
                                if (listener != null) {
                                    listener.onSignResult(item, mode);
                                }
                            } else {
                                // On failure the listener is not told, so the record stays in the
                                // list.
                                ToastUtils2.showToast(mContext, R.string.delete_fail);
                            }
                        }
                    });
                }
            }
        };
    }

    private void refreshAllRecords() {
        synchronized (LOCK) {
            isAllShown = true;
            // Runs the rebuild from the stored lists while the lock is already held.
            applyFilter(records, points);
        }
    }

    private void applyFilter(List<DASignFinalData> dataList, List<PointBean> pointList) {
        // Takes no lock itself; every caller holds LOCK so the clear and refill are seen together.
        mDatas.clear();
        List<DASignFinalData> temp = CheckinDataUtils.groupAndHighlight(dataList, pointList,
                selectedPoints, isAllShown, hasNewRecord);
        mDatas.addAll(temp);
    }

    private void selectPoint(int pointIndex) {
        synchronized (LOCK) {
            // Selections accumulate: a repeated index stays true and nothing here removes an
            // index.
            selectedPoints.append(pointIndex, true);
            List<DASignFinalData> temp = CheckinDataUtils.groupAndHighlight(records, points,
                    selectedPoints, isAllShown, hasNewRecord);
            mDatas.clear();
            mDatas.addAll(temp);
        }
    }

    public void addRecord(DASignFinalData sign, String pointId) {
        synchronized (LOCK) {
            List<DASignFinalData> temp;
            // Mode 0: when the new sign needs point data filled in, the whole set is reloaded
            // through the listener and mDatas is left untouched; otherwise only mDatas is
            // replaced.
            if (mode == 0) {
                hasNewRecord = true;
                if (CheckinDataUtils.needsPointFill(sign, points)) {
                    listener.refreshSignData();
                    return;
                }
                temp = CheckinDataUtils.addNewSign(records, points, sign, selectedPoints, isAllShown);
                mDatas.clear();
                mDatas.addAll(temp);
                return;
            }
            if (mode == 1) {
                // Mode 1: the placed result replaces both mDatas and `records`; `pointId` is used
                // only in this branch.
                temp = CheckinDataUtils.placeSignRecord(records, pointId, sign, points);
                mDatas.clear();
                mDatas.addAll(temp);
                records.clear();
                records.addAll(temp);
                return;
            }
            // Mode 2 appends through addSignRecord and leaves `records` as it is.
            if (mode != 2) return;
            temp = CheckinDataUtils.addSignRecord(records, sign);
            mDatas.clear();
            mDatas.addAll(temp);
        }
    }

    public void setData(List<DASignFinalData> dataList, List<PointBean> pointList, SparseBooleanArray sp) {
        synchronized (LOCK) {
            // A null array keeps the current selection.
            if (sp != null) {
                selectedPoints = sp;
            }
            // `dataList` and `pointList` must be different objects from `records` and `points`,
            // for example not the list from getRecords, because the clear runs before the copy.
            records.clear();
            records.addAll(dataList);
            points.clear();
            points.addAll(pointList);
            if (mode == 0) {
                // Mode 0 filters the new lists; modes 1 and 2 show them unchanged.
                applyFilter(dataList, pointList);
                return;
            }
            if (mode == 1) {
                mDatas.clear();
                mDatas.addAll(dataList);
                return;
            }
            if (mode != 2) return;
            mDatas.clear();
            mDatas.addAll(dataList);
        }
    }

    public void removeRecord(DASignFinalData sign) {
        synchronized (LOCK) {
            // Only mode 1 supports removal; other modes ignore the call.
            if (mode != 1) {
                return;
            }
            // As in addRecord's mode 1, the merged result becomes both the displayed and the
            // stored list.
            List<DASignFinalData> temp = CheckinDataUtils.mergeSignRecord(records, sign, points);
            mDatas.clear();
            mDatas.addAll(temp);
            records.clear();
            records.addAll(temp);
        }
    }

    /**
     * Mode 2 always answers 0. Otherwise a record with an id gets the first item with the same id;
     * one without an id gets the last item with the same point id, for example position 4 when
     * positions 3 and 4 share it. -1 means no match, and no lock is taken.
     */
    public int indexOfRecord(DASignFinalData data) {
        int index = -1;
        String recordId = data.getRecordId();
        if (mode == 2) {
            return 0;
        }
        if (!TextUtils.isEmpty(data.getRecordId())) {
            for (int i = 0; i < mDatas.size(); i++) {
                DASignFinalData item = mDatas.get(i);
                if (TextUtils.equals(recordId, item.getRecordId())) {
                    index = i;
                    break;
                }
            }
        } else {
            String pointId = data.getPointId();
            for (int i = 0; i < mDatas.size(); i++) {
                DASignFinalData item = mDatas.get(i);
                if (TextUtils.equals(pointId, item.getPointId())) {
                    index = i;
                }
            }
        }
        return index;
    }

    public int indexOfPoint(DASignFinalData data) {
        int index = -1;
        int pointIndex = data.getPointIndex();
        // A START point stops at the first item with the same point index; any other type runs on
        // and keeps the last one. For example, with index 2 at positions 1 and 2, START gives 1
        // and otherwise 2.
        boolean isStart = TextUtils.equals(data.getPointType(), "START");
        for (int i = 0; i < mDatas.size(); i++) {
            DASignFinalData bean = mDatas.get(i);
            if (pointIndex == bean.getPointIndex()) {
                index = i;
                if (isStart) {
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an item's id changes whenever it moves.
        return position;
    }

    public List<DASignFinalData> getRecords() {
        // Returns the live synchronized list, not a copy.
        return records;
    }

    public void setMode(int mode) {
        // Does not rebuild anything; the new mode applies from the next mutator or lookup.
        this.mode = mode;
    }

    /**
     * Events raised by the item delegates, all handled by the single instance from
     * createItemCallback.
     */
    public interface ItemCallback {
        void onCopyRequested(int position, View view, DASignFinalData item);

        void onPointClick(int position, DASignFinalData sign);

        void onSignClick(View view, DASignFinalData item, int position);

        void onDataChanged();

        void onDeleteRequested(int position, final DASignFinalData item);
    }
}
