/*
 * Builds the tip-mode sign list. Online and offline records are combined, and a single no-sign tip
 * is added when both are empty. The list is sorted newest first before going to the model as type
 * 2.
 */
package com.galvonex.checkin.homepage.strategy;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.checkin.homepage.model.DailyAttendPersistenceModel;
import com.galvonex.checkin.utils.CheckinDataUtils;

import java.util.ArrayList;
import java.util.List;

public class TipSignStrategy implements SignListStrategy {

    @Override
    public void fillList(CheckInModel model, List<DASignFinalData> success, List<PointBean> pointList) {
        if (null == model || null == model.getPersistenceModel()){
            return;
        }
        DailyAttendPersistenceModel pm = model.getPersistenceModel();
        List<PointBean> pointList1 = model.getPointList();
        // Here offline records are matched against the pointList argument, while the model's own
        // point list is the one passed on to showSignResult.
        List<DASignFinalData> failure = CheckinDataUtils.buildOfflineSignList(pm.getTodaySignOffline(), pointList);
        boolean hasOnline = !CheckinDataUtils.isEmptyCollection(success);
        //是否有离线记录
        boolean hasOffline = !CheckinDataUtils.isEmptyCollection(failure);

        List<DASignFinalData> resultList = new ArrayList<>();

        if (hasOnline) {
            resultList.addAll(success);
        }

        if (hasOffline) {
            resultList.addAll(failure);
        }

        int count = resultList.size();
        String desc = null;
        if (!ResourceUtils.isEmpty(pointList)) {
            desc = pointList.get(0).getPointDesc();
        }
        if (count == 0) {
            // The tip text is the first point's description, or the string resource when there are
            // no points or that description is empty.
            CheckinDataUtils.addNoSignTip(resultList, TextUtils.isEmpty(desc)
                    ? ResourceUtils.getString2(R.string.checkin_empty_no_sign_tip) : desc);
        }
        CheckinDataUtils.sortByTimeDesc(resultList);
        model.showSignResult(resultList, pointList1, 2);
    }
}
