/*
 * Sits between the attendance home screen and CheckInModel. Calls from the activity (lifecycle,
 * permission and activity results, clicks, switches) go to the model. The model reports back
 * through this controller, which passes each result straight to View2. Its only state of its own
 * is the first-load flag: it makes listener attachment happen once and keeps the model's resume
 * work from running until that first load has happened.
 */
package com.galvonex.checkin.homepage;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.event.FaceEnrollEvent;
import com.galvonex.checkin.homepage.control.CheckinStateView;
import com.galvonex.checkin.homepage.control.DailyAttendAMapCtrl;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;

import java.util.List;

/**
 * 考勤首页 MVP Controller
 * <p>
 * 在视图（DailyAttendContract.View2）与 Model 层（CheckInModel）之间转发调用。
 */
public class DailyAttendController {

    private DailyAttendContract.View2 view;
    private CheckInModel model;
    /**
     * Stays true until loadOnce runs; onResume checks it, so the model is not resumed before its
     * listeners are attached.
     */
    private boolean isFirstLoad = true;

    /** 创建 Controller，并用 Activity 创建 Model 层 */
    DailyAttendController(DailyAttendHomePageActivity activity, DailyAttendContract.View2 view) {
        this.view = view;
        // The model keeps this controller to report results back; view is assigned first so any
        // callback arriving during model construction already has a target.
        this.model = new CheckInModel(activity,this);
    }

    public void showMapLocation(LatLng latLng,DailyAttendAMapCtrl.OnCompanyInsideListener companyInsideListener){
        view.showMapLocation(latLng,companyInsideListener);
    }

    public void addSignData(DASignFinalData signData){
        // Hands the record to the model's clickUpdateSignInRecord, unlike the three-argument
        // overload, which goes straight to the view.
        model.clickUpdateSignInRecord(signData);
    }

    /**
     * Adds the record of a sign made on another screen to the list, in place of removeRecordId.
     */
    public void addSignData(DASignFinalData signData, String removeRecordId, int signType) {
        signData.setRemoveRecordId(removeRecordId);
        // The record travels through the error display path with a null message and signType in
        // the errorCode slot; removeRecordId is set first because it rides on the record itself.
        view.showSignError(signData, null, signType);
    }

    public void checkLocation(YZJLocation location, int signType, CheckInModel.SignLocationCallback callback) {
        view.checkLocation(location, signType,callback);
    }

    public CheckinStateView.StateItem getSignView() {
        return view.getSignView();
    }

    public void hideLoading() {
        view.hideLoading();
    }

    public void loadData(){
        //刷新打卡
        model.refreshSignButton();
    }

    public List<DWifiAttendSetsBean> getWifiSets() {
       return model.getWifiSettings();
    }

    public void reloadSignList() {
        // Asks the model for a fresh location; no records are reloaded directly here.
        model.refreshLocation();
    }


    void refreshSignList() {
        model.clearCache();
    }

    public void updateSignListFromLocal() {
        Logger.i("DailyAttendPresenter", "updateSignListFromLocal: >>> ");
        model.loadPointList();
    }

    public void refreshSignData() {
        model.refreshConfig();
    }

    public void startLocating() {
        model.onLocationAction();
    }

    public void stopLocating() {
        // Forwards to the model's openSignRecord; no location call is made here.
        model.openSignRecord();
    }

    public void showSignSuccess() {
        view.showSignSuccess();
    }

    public DAFaceEnrollWrapper getFaceEnrollWrapper() {
        return model.getFaceEnrollWrapper();
    }

    public void onSignClick(View v) {
        model.onSignClick(v,null,false);
    }

    public void showSignError(DASignFinalData dataBean, String errorMsg, int errorCode) {
        view.showSignError(dataBean,errorMsg,errorCode);
    }

    // ========== 签到回调派发 ==========

    public void onSignResult(DASignFinalData result, int signType) {
        view.showSignResult(result, signType);
        // The view shows the result first, and only then is the same object passed to the model's
        // deleteSignRecord.
        model.deleteSignRecord(result);
    }

    public void showSignList(List<DASignFinalData> currentItems, List<PointBean> pointList, int type, SparseBooleanArray mCollapsedStatus) {
        view.showSignList(currentItems,pointList,type,mCollapsedStatus);
    }

    public void showLocationState(boolean in, YZJLocation location, int type) {
        view.showLocationState(in,location,type);
    }

    public void setSignView(CheckinStateView.StateItem signView) {
        view.setSignView(signView);
    }

    public void onLocationChanged(YZJLocation location, int signType) {
        view.onLocationChanged(location,signType);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        model.onActivityResult(requestCode,resultCode,data);
    }

    public void showGpsSets(List<DGpsAttendSetsBean> gpses) {
        view.showGpsSets(gpses);
    }

    public void onMapCenterChanged(LatLng pos) {
        view.onMapCenterChanged(pos);
    }

    public void handleFaceRecognizeSignIn(FaceCompareWrapper result) {
        model.onFaceCompared(result);
    }

    public void showProgress(boolean enabled) {
        view.showProgress(enabled);
    }

    public void loadOnce(boolean pendingOpenSign) {
        // Only the first call attaches the model's listeners, and pendingOpenSign from later calls
        // is ignored; for example, loadOnce(true) then loadOnce(false) attaches once with true.
        if (isFirstLoad){
            isFirstLoad = false;
            model.attachListeners(pendingOpenSign);
        }
    }

    public void setUpdateEnabled(boolean enabled) {
        // Drives the model's updateTitle, the same method CompositeSignStrategy calls after
        // building its list.
        model.updateTitle(enabled);
    }

    public void setSignEnabled(boolean enabled) {
        // Maps the sign switch to the model's location switch handler.
        model.onLocationSwitch(enabled);
    }

    public void setFaceEnabled(boolean enabled) {
        // Maps the face switch to the model's Wi-Fi switch handler.
        model.onWifiSwitch(enabled);
    }


    public void onCreate() {
        Logger.i("DailyAttendPresenter", "onCreate: >>> ");
        model.onCreate();
    }

    public void onDestroy() {
        Logger.i("DailyAttendPresenter", "onDestroy: >>> ");
        model.onDestroy();
    }

    public void onPause() {
        Logger.i("DailyAttendPresenter", "onPause: >>> ");
        model.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        model.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void onResume() {
        Logger.i("DailyAttendPresenter", "onResume: >>> ");
        //第一次过来不用重载
        if (!isFirstLoad){
            model.onResume();
        }
    }

    public void showToast(String msg) {
        view.showToast(msg);
    }

    public void setMessage(String msg) {
        // The message string is passed as the argument of the model's removeOfflineRecord.
        model.removeOfflineRecord(msg);
    }

    public void updateFaceVerify(FaceEnrollEvent event) {
        model.updateFaceVerify(event);
    }

}
