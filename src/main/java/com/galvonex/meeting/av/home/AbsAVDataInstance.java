/*
 * Holds the LiveData channels through which the meeting view model pushes UI events to the page.
 * These cover dialogs, toasts, close, exit, message text, data updates, connection loss, destroy,
 * upgrade and status. The MutableLiveData fields keep their last value and hand it to any observer
 * that subscribes later. The getters for dialogs, exit, messages and updates are package-private,
 * so only classes in this package, such as AbsAVMeetingActivity, can reach them.
 */
package com.galvonex.meeting.av.home;

import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import com.galvonex.livedata.SingleLiveEvent;

public class AbsAVDataInstance {
    /**
     * Dialog kinds that the meeting activity passes, with the paired String, to
     * CommonDialogFactory to build the dialog it shows.
     */
    public enum CommonDialogType {
        DESTROY,
        EXIT,
        INIT_FAIL,
        UPGRADE_REMIND,
        ROOM_DISCONNECT,
        ASKED_EXIT
    }
    /**
     * 弹窗数据监听
     */
    private SingleLiveEvent<Pair<CommonDialogType, String>> commonDialogEvent = new SingleLiveEvent<>();
    /**
     * Toast text channel, reachable from outside the package.
     */
    private MutableLiveData<String> toastData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> closeEvent = new SingleLiveEvent<>();
    /**
     * 退出监听
     */
    private MutableLiveData<Boolean> exitData = new MutableLiveData<>();
    /**
     * 会议信息监听
     */
    private MutableLiveData<String> messageData = new MutableLiveData<>();
    /**
     * 数据更新监听
     */
    private MutableLiveData<Boolean> updateData = new MutableLiveData<>();
    /**
     * The meeting activity observes this forever with its FinishObserver, so any value posted
     * here, true or false, finishes the page.
     */
    private MutableLiveData<Boolean> connectionData = new MutableLiveData<>();
    /**
     * A Void payload only signals that the event happened, and the value delivered is null;
     * upgradeEvent works the same way.
     */
    private MutableLiveData<Void> destroyEvent = new MutableLiveData<>();
    private MutableLiveData<Void> upgradeEvent = new MutableLiveData<>();
    /**
     * Integer status channel with public access.
     */
    private MutableLiveData<Integer> statusData = new MutableLiveData<>();

    public MutableLiveData<String> getToastData() {
        return toastData;
    }

    public SingleLiveEvent<Boolean> getCloseEvent() {
        return closeEvent;
    }

    SingleLiveEvent<Pair<CommonDialogType, String>> getCommonDialogEvent() {
        return commonDialogEvent;
    }


    MutableLiveData<Boolean> getExitData() {
        return exitData;
    }

    MutableLiveData<String> getMessageData() {
        return messageData;
    }

    MutableLiveData<Boolean> getUpdateData() {
        return updateData;
    }

    public MutableLiveData<Boolean> getConnectionData() {
        return connectionData;
    }

    public MutableLiveData<Void> getDestroyEvent() {
        return destroyEvent;
    }

    public MutableLiveData<Void> getUpgradeEvent() {
        return upgradeEvent;
    }

    public MutableLiveData<Integer> getStatusData() {
        return statusData;
    }
}
