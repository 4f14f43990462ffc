/*
 * Defines View2, the screen callbacks that DailyAttendController calls with results from the
 * model. They cover location updates and in/out state, the sign button state item, and the sign
 * list with its collapsed-state map. They also cover sign results, errors and success, progress,
 * loading, toasts, the map position and GPS settings.
 */
package com.galvonex.checkin.homepage;

import android.util.SparseBooleanArray;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.control.CheckinStateView;
import com.galvonex.checkin.homepage.control.DailyAttendAMapCtrl;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.location.data.YZJLocation;

import java.util.List;

public interface DailyAttendContract {

    interface View2 {

        void onLocationChanged(YZJLocation location, int allowLocationCache);

        void showLocationState(boolean b, YZJLocation location, int signType);

        void setSignView(CheckinStateView.StateItem signView);

        CheckinStateView.StateItem getSignView();

        void showSignList(List<DASignFinalData> allList, List<PointBean> pointList, int state, SparseBooleanArray mCollapsedStatus);

        void showSignResult(DASignFinalData result, int signType);

        void showProgress(boolean enabled);

        void showMapLocation(LatLng last, DailyAttendAMapCtrl.OnCompanyInsideListener companyInsideListener);

        void onMapCenterChanged(LatLng pos);

        void showGpsSets(List<DGpsAttendSetsBean> gpses);

        /**
         * Location checking is handed to the view, which reports back through the callback
         * supplied by CheckInModel.
         */
        void checkLocation(YZJLocation location, int signType, CheckInModel.SignLocationCallback callback);

        /**
         * Also reached from the controller's three-argument addSignData, which passes a null
         * errorMsg and puts a sign type in the errorCode slot.
         */
        void showSignError(DASignFinalData dataBean, String errorMsg, int errorCode);

        void showSignSuccess();

        void hideLoading();

        void showToast(String msg);
    }
}
