/*
 * Builds the composite-mode sign list. Online and offline records are each sorted by time, marked
 * as composite titles with alternating point info, given the first rule's fields, and joined with
 * online first. An empty result gets default points; otherwise only the last record may be updated
 * and a composite point is appended. The list goes to the model as type 1, and the title is
 * enabled when there were no records or the last entry is a START point.
 */
package com.galvonex.checkin.homepage.strategy;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.checkin.homepage.model.DailyAttendPersistenceModel;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;

import java.util.ArrayList;
import java.util.List;

public class CompositeSignStrategy implements SignListStrategy {

    @Override
    public void fillList(CheckInModel model, List<DASignFinalData> success, List<PointBean> pointList) {
        if (null == model || null == model.getPersistenceModel()){
            return;
        }
        DailyAttendPersistenceModel pm = model.getPersistenceModel();
        List<PointBean> pointList1 = model.getPointList();
        // Offline records are matched against the model's own point list; the pointList argument
        // is only forwarded to showSignResult.
        List<DASignFinalData> failure = CheckinDataUtils.buildOfflineSignList(pm.getTodaySignOffline(), pointList1);

        //是否有离线记录
        boolean hasOffline = !CheckinDataUtils.isEmptyCollection(failure);
        //是否为休息日(默认false)
        boolean isEnd = false;
        PointBean pointBean = null;
        //第一条规则,没有规则则用默认
        if (pointList1 != null && pointList1.size() > 0) {
            // Only the first point supplies rule fields and the rest-day flag; with no points,
            // pointBean stays null.
            pointBean = pointList1.get(0);
            //如果为休息日
            if (TextUtils.equals(pointBean.getPointType(), "REST")) {
                isEnd = true;
            }
        }
        boolean hasOnline = !CheckinDataUtils.isEmptyCollection(success);
        List<DASignFinalData> resultList = new ArrayList<>();

        if (hasOnline) {
            //排序成功的打卡记录
            CheckinDataUtils.sortByTimeAsc(success);
            int succCount = success.size();
            for (int i = 0; i < succCount; i++) {
                DASignFinalData succ = success.get(i);
                succ.setComposite(true);
                succ.setPointTitle(true);
                CheckinHelper.fillPointInfo(i % 2 == 0, succ);
                CheckinDataUtils.copyRuleFields(succ, pointBean);
            }
            resultList.addAll(success);
        }

        //离线列表
        if (hasOffline) {
            CheckinDataUtils.sortByTimeAsc(failure);
            int failCount = failure.size();
            int succSize = resultList.size();

            for (int i = 0; i < failCount; i++) {
                DASignFinalData data = failure.get(i);
                data.setSupportUpdate(false);
                data.setComposite(true);
                data.setPointTitle(true);
                // Continues the alternation after the online records: with 3 online records, the
                // first offline one gets (3+0)%2=1, so false, following the last online one at
                // index 2, which got true.
                CheckinHelper.fillPointInfo((succSize + i) % 2 == 0, data);
                CheckinDataUtils.copyRuleFields(data, pointBean);
                resultList.add(data);
            }
        }

        int finalSize = resultList.size();
        if (finalSize <= 0) {
            // isEnd (first point is REST) is used only here, to choose the default points.
            CheckinDataUtils.addDefaultPoints(resultList, pointBean, isEnd);
        } else {
            //只有最后一条记录支持更新
            resultList.get(finalSize - 1).setSupportUpdate(true);
            CheckinHelper.addCompositePoint(resultList,finalSize,pointBean);
        }

        model.showSignResult(resultList, pointList, 1);
        if (!ResourceUtils.isEmpty(resultList)) {
            boolean isPointEnd = TextUtils.equals(resultList.get(resultList.size() - 1).getPointType(), "START");
            // finalSize is counted before addCompositePoint, so the START check reads the last
            // entry after that append.
            boolean enable = finalSize == 0 || isPointEnd;
            model.updateTitle(enable);
        }
    }
}
