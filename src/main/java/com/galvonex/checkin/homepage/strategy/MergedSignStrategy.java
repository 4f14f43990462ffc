/*
 * Builds the merged sign list from online then offline records, plus an empty type 0 placeholder
 * for every point in pointList that no record refers to. The whole list is then sorted by
 * DASignFinalData's own ordering. Real records are marked as yesterday's signs against server
 * time, and the result goes to the model as type 0.
 */
package com.galvonex.checkin.homepage.strategy;

import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.checkin.homepage.model.DailyAttendPersistenceModel;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.networksdk.NetworkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergedSignStrategy implements SignListStrategy {

    @Override
    public void fillList(CheckInModel model, List<DASignFinalData> success, List<PointBean> pointList) {
        if (null == model || null == model.getPersistenceModel()) {
            return;
        }
        //离线列表
        DailyAttendPersistenceModel pm = model.getPersistenceModel();
        // Offline records are matched against the model's point list, while the missing points
        // below are found from the pointList argument.
        List<DASignFinalData> failure = CheckinDataUtils.buildOfflineSignList(pm.getTodaySignOffline(),
                model.getPointList());
        //是否有离线记录
        boolean hasOffline = !CheckinDataUtils.isEmptyCollection(failure);
        //是否有在线记录
        boolean hasOnline = !CheckinDataUtils.isEmptyCollection(success);
        List<DASignFinalData> resultList = new ArrayList<>();
        if (hasOnline) {
            resultList.addAll(success);
        }
        if (hasOffline) {
            resultList.addAll(failure);
        }

        //已有记录的打卡点，以及需追加的打卡点
        List<String> newPointId = new ArrayList<>();
        List<String> removePointIds = new ArrayList<>();
        int size = resultList.size();

        //如果有打卡记录
        if (size > 0) {
            for (DASignFinalData finalData : resultList) {
                if (!newPointId.contains(finalData.getPointId())) {
                    newPointId.add(finalData.getPointId());
                }
            }
        }
        //找出漏掉的打卡点
        for (PointBean point : pointList) {
            String pointId = point.getPointId();
            // removePointIds collects the points that still lack a record. Example: records on A,
            // A, B and points A, B, C give newPointId [A, B] and removePointIds [C]. pointList
            // must be non-null, as it is iterated directly.
            if (!newPointId.contains(pointId) && !removePointIds.contains(pointId)) {
                removePointIds.add(pointId);
            }
        }
        //追加到列表中
        if (removePointIds.size() > 0) {
            for (int i = 0; i < removePointIds.size(); i++) {
                DASignFinalData signData1 = new DASignFinalData();
                PointBean point = CheckinDataUtils.findPointById(removePointIds.get(i),pointList);
                // If the id is not found, the placeholder stays blank but is still added.
                if (null != point){
                    CheckinDataUtils.fillFromPoint(point,signData1);
                }
                signData1.setType(0);
                resultList.add(signData1);
            }
        }

        if (!CheckinDataUtils.isEmptyCollection(resultList)) {
            Collections.sort(resultList);
            long currentTime = NetworkConfig.getInstance().getServerTime();
            for (DASignFinalData dataBean : resultList) {
                //按服务器时间标记是否为前一天的打卡
                if (dataBean.getType() != 0) {
                    dataBean.setYesterdaySign(CheckinDataUtils.isSignEarlierThan(dataBean, currentTime));
                }
            }
        }
        model.showSignResult(resultList, pointList, 0);
    }
}
