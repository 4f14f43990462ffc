/*
 * Contract for turning online records and points into the displayed sign list; each shown
 * implementation sends its result to model.showSignResult rather than returning it.
 */
package com.galvonex.checkin.homepage.strategy;

import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.model.CheckInModel;

import java.util.List;

public interface SignListStrategy {
    /**
     * @param model      CheckInModel 提供数据和能力
     * @param success    在线打卡成功列表（可能为空）
     */
    void fillList(CheckInModel model,
                  List<DASignFinalData> success,
                  List<PointBean> pointList);

}
