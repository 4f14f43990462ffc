/*
 * Process-wide singleton that uploads this week's stored failed attendance records as one batch.
 * startUploadAll checks a lock-guarded `uploading` flag so only one batch runs. It queries the
 * model, then on an RxThreads worker sends each record according to its clockInType, deletes it
 * locally on success and emits a RescueResult. The consumer counts results, posts a HomepageEvent
 * and a ClearFlagEvent for each, and reports finish with success only when every record succeeded.
 * Alarm scheduling is forwarded to DAttendRescueReceiver.
 */
package com.galvonex.checkin.homepage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.event.HomepageEvent;
import com.galvonex.checkin.homepage.model.DAttendRescueModel;
import com.galvonex.checkin.receiver.DAttendRescueReceiver;
import com.galvonex.log.Logger;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RescueAlarmHolder {

    /**
     * Guards only the busy check and the start of a batch; `uploading` is cleared later in the
     * consumer without this lock.
     */
    private static final Object LOCK = new Object();
    private PendingIntent mPendingIntent;
    private DAttendRescueModel model;
    /**
     * True from the start of a batch until the consumer handles its last result; a call made in
     * between returns without invoking its callback.
     */
    private boolean uploading = false;

    public interface RescueUploadCallback {
        void onUploadStart();
        void onUploadProgress(int room, int count);
        void onUploadFinished(boolean result);
    }

    private void notifyProgress(RescueUploadCallback cb, int room, int count) {
        if (cb != null) {
            cb.onUploadProgress(room, count);
        }
    }

    private void notifyFinished(boolean result, RescueUploadCallback cb) {
        if (cb != null) {
            cb.onUploadFinished(result);
        }
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call; the constructor creates the model from the
         * application context.
         */
        private static final RescueAlarmHolder INSTANCE = new RescueAlarmHolder();
    }

    public static RescueAlarmHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DAttendRescueModel getModel() {
        // The constructor already sets `model` and nothing here clears it, so this normally
        // returns the existing one.
        if (model == null) {
            model = new DAttendRescueModel(MelvenixApplication.getContext());
        }
        return model;
    }

    public static DAttendRescueModel getModelInstance() {
        return getInstance().getModel();
    }

    private void postResult(RescueResult result) {
        EventBus.getDefault().post(new HomepageEvent(result));
        // One ClearFlagEvent with code 101 is posted for every record result; RescuePresenter
        // posts code 102 after a manual delete.
        EventBus.getDefault().post(new ClearFlagEvent(101));
    }

    private RescueAlarmHolder() {
        initData(MelvenixApplication.getContext());
    }

    private void notifyStart(RescueUploadCallback cb) {
        if (cb != null) {
            cb.onUploadStart();
        }
    }

    private void initData(Context context) {

        model = new DAttendRescueModel(context);
    }

    public void startUploadAll(RescueUploadCallback cb) {
        Logger.d("DAttendUploadManager", "startUploadAllFailureAttend.");
        synchronized (LOCK) {
            // A busy or modelless holder returns silently, without onUploadStart or
            // onUploadFinished.
            if (null == model || uploading) return;
            Logger.d("DAttendUploadManager", "startUploadAllFailureAttend uploading.");
            uploading = true;

            notifyStart(cb);

            final List<DASignOfflineData> list = model.queryCurrentWeekRecords();
            // One-element arrays let the anonymous consumer update the counters; only the consumer
            // touches them.
            final int[] consumeIndex = {0};
            final int[] resultIndex = {0};
            final int finalCount = list.size();

            // An empty week finishes at once with false, so callers see a failure when there is
            // nothing to upload.
            if (ResourceUtils.isEmpty(list)) {
                uploading = false;
                notifyFinished(false, cb);
                return;
            }
            RxThreads.subscribeAsync(new ObservableOnSubscribe<RescueResult>() {
                @Override
                public void subscribe(ObservableEmitter<RescueResult> emitter) throws Exception {
                    int i = 0;
                    try {
                        for (; i < list.size(); i++) {
                            DASignOfflineData attend = list.get(i);
                            boolean resultSuccess = false;
                            RescueResult result = null;
                            // Types 1 and 3 sign in, 2 and 4 sign out, and 5 and 6 go through
                            // photo sign. Any other type fails without an upload attempt, so its
                            // record stays stored.
                            switch (attend.clockInType) {
                                case 1:
                                case 3:
                                    resultSuccess = model.rescueSignIn(attend);
                                    if (resultSuccess) {
                                        model.deleteRescueRecord(attend);
                                    }
                                    result = new RescueResult(resultSuccess, attend);
                                    break;
                                case 2:
                                case 4:
                                    resultSuccess = model.rescueSignOut(attend);
                                    if (resultSuccess) {
                                        model.deleteRescueRecord(attend);
                                    }
                                    result = new RescueResult(resultSuccess, attend);
                                    break;
                                case 5:
                                case 6:
                                    resultSuccess = model.rescuePhotoSign(attend);
                                    if (resultSuccess) {
                                        model.deleteRescueRecord(attend);
                                    }
                                    result = new RescueResult(resultSuccess, attend);
                                    break;
                                default:
                                    result = new RescueResult(false, attend);
                                    break;
                            }
                            // Exactly one result is emitted per record, in list order, which is
                            // what lets the consumer's count reach finalCount.
                            emitter.onNext(result);
                        }
                    } catch (Exception e) {
                        Logger.e("DAttendUploadManager", e.getMessage());
                        // `i` still points at the record that threw, so it and every later record
                        // are reported as failed. For example, 5 records with a throw at index 2
                        // emit results for 0 and 1 normally, then false for 2, 3 and 4, still 5 in
                        // total.
                        for (; i < list.size(); i++) {
                            emitter.onNext(new RescueResult(false, list.get(i)));
                        }
                    }
                    // Reached even when an exception ends the loop early; the catch reports the
                    // remaining records as failed.
                    emitter.onComplete();
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onResult((RescueResult)o);
                }

                public void onResult(RescueResult result) throws Exception {
                    // Every result counts toward completion; only successful ones count toward the
                    // success total.
                    consumeIndex[0] = consumeIndex[0] + 1;
                    if (result != null) {
                        boolean signOutResult = result.isSuccess();
                        Logger.i("DAttendUploadManager", "consume attend: signOutResult " + signOutResult);
                        if (signOutResult) {
                            resultIndex[0] = resultIndex[0] + 1;
                        }
                        //同步界面数据.
                        postResult(result);
                    }
                    notifyProgress(cb, finalCount, consumeIndex[0]);
                    // The batch ends when all results are consumed and succeeds only if all of
                    // them did. For example, 3 records with 2 successes reports false.
                    if (consumeIndex[0] == finalCount) {
                        uploading = false;
                        notifyFinished(consumeIndex[0] == resultIndex[0], cb);
                    }
                }
            });
        }
    }

    public void scheduleAlarm(Context context) {
        DAttendRescueReceiver.cancelRescueAlarm(context,
                (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }

    public void setAutoUpload(boolean enable) {
        // Forwards the flag to DAttendRescueReceiver.scheduleRescue with the application context.
        DAttendRescueReceiver.scheduleRescue(MelvenixApplication.getContext(), enable);
    }

    /**
     * The intent is only stored here for getPendingIntent.
     */
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }
}
