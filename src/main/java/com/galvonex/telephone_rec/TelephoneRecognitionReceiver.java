/*
 * Reacts to call-state broadcasts from CallStateListener. Nothing happens unless someone is logged
 * in with an open token, the user toggle is on and overlay permission is held. When a call is
 * ringing with a known number, it looks up the caller off the main thread and shows
 * RecognitionWindow. Any other state hides the window. The static generation counter drops the
 * result of any lookup that finishes after a newer show or hide.
 */
package com.galvonex.telephone_rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenix.android.config.ContactNumbers;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.config.AppConfig;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.activity.result.ActivityResultHelper;
import com.galvonex.log.Logger;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class TelephoneRecognitionReceiver extends BroadcastReceiver {
    private static final String TAG = TelephoneRecognitionReceiver.class.getSimpleName();

    // Advanced on every show or hide, so only the newest lookup may show its result.
    private static volatile int sCallGeneration;

    /**
     * Sends an explicit broadcast to this receiver. The "state" and "phoneNumber" keys must match
     * the ones read in onReceive.
     */
    public static void sendCallStateBroadcast(Context context, int state, String phoneNumber) {
        Intent intent = new Intent(context, TelephoneRecognitionReceiver.class);
        intent.putExtra("state", state);
        intent.putExtra("phoneNumber", phoneNumber);
        context.sendBroadcast(intent);
    }

    /**
     * Holds either a preset tip for a known service number, or a person together with an outsider
     * flag.
     */
    private static class CallerInfo {
        private PersonDetail personDetail;
        private boolean isOutsider;
        private String presetTip;

        private CallerInfo(PersonDetail personDetail, boolean isOutsider) {
            this.personDetail = personDetail;
            this.isOutsider = isOutsider;
        }

        private CallerInfo(String presetTip) {
            this.presetTip = presetTip;
        }

    }

    private void showRecognitionWindow(String phoneNumber) {
        Logger.d(TAG, "readyToShowWindow: ");

        // Hides the previous window before the new lookup starts.
        RecognitionWindow.getInstance().hide();
        // Example: a ring gets generation 5, a hang-up raises the counter to 6, and then the
        // lookup finishes. Since 5 is not 6, its result is dropped.
        final int generation = ++sCallGeneration;
        RxThreads.subscribeAsync(new ObservableOnSubscribe<CallerInfo>() {
            @Override
            public void subscribe(ObservableEmitter<CallerInfo> emitter) throws Exception {

                // Preset numbers are checked only when the app is not mixed. Reminder numbers are
                // checked before customer-service numbers, and the first match returns at once.
                if (!AppConfig.isMixed()) {
                    for (String phone : ContactNumbers.remindPhones) {
                        if (TextUtils.equals(phone, phoneNumber)) {
                            CallerInfo callerInfo = new CallerInfo(ContactNumbers.remindCall);
                            emitter.onNext(callerInfo);
                            emitter.onComplete();
                            return;
                        }
                    }
                    for (String phone : ContactNumbers.customerServicePhones) {
                        if (TextUtils.equals(phone, phoneNumber)) {
                            CallerInfo callerInfo = new CallerInfo(ContactNumbers.customerServiceCall);
                            emitter.onNext(callerInfo);
                            emitter.onComplete();
                            return;
                        }
                    }

                }

                // If several cached people share this default phone, the first row is used and
                // marked as internal.
                List<PersonDetail> personDetails = PersonCacheHelper.getInstance()
                        .queryByColumn("sychFlag=1 and (status&1)==1 and defaultPhone=? ", phoneNumber);
                if (personDetails.isEmpty()) {
                    // The fallback lookup marks the caller as an outsider, which makes the window
                    // show the company name.
                    PersonDetail personDetail = PersonCacheHelper.getInstance().findByPhone(phoneNumber, true);
                    if (personDetail != null) {
                        Logger.d(TAG, "subscribe: outPerson");
                        CallerInfo callerInfo = new CallerInfo(personDetail, true);
                        emitter.onNext(callerInfo);
                    } else {
                        // Completes without emitting anything, so the consumer never runs and no
                        // window appears.
                        Logger.d(TAG, "subscribe: outPerson empty");
                    }
                } else {
                    Logger.d(TAG, "subscribe: inner");
                    CallerInfo callerInfo = new CallerInfo(personDetails.get(0), false);
                    emitter.onNext(callerInfo);
                }
                emitter.onComplete();
            }
        }, new Consumer<CallerInfo>() {
            @Override
            public void accept(CallerInfo callerInfo) throws Exception {
                // Stale lookups return here without touching the window.
                if (generation != sCallGeneration) {
                    return;
                }
                new RecognitionWindow.RecognitionWindowBuilder()
                        .setUseCompanyName(callerInfo.isOutsider)
                        .setTipText(callerInfo.presetTip)
                        .setPersonDetail(callerInfo.personDetail)
                        .show();
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive: ");

        // A missing state defaults to 0, which is CALL_STATE_IDLE, so the event is handled as a
        // hide.
        final int state = intent.getIntExtra("state", 0);
        final String phoneNumber = intent.getStringExtra("phoneNumber");
        // Without a login and an open token, every broadcast is ignored, including those that
        // would hide the window.
        if (!AppPrefs.isLogin() || TextUtils.isEmpty(EmpAccountManager.getInstance().getOpenToken())) {
            // 无人登录不接受任何处理
            return;
        }
        if (!UserPrefs.isEnablePhoneReceiver() || !ActivityResultHelper.hasOverlayPermission(AppContextHolder.getApplication())) {
            return;
        }
        Logger.d(TAG, "onReceive: process");

        // A ringing state with an empty number, for example a withheld number, falls through to
        // the hide branch.
        if (state == TelephonyManager.CALL_STATE_RINGING
                && !TextUtils.isEmpty(phoneNumber)) {
            showRecognitionWindow(phoneNumber);
        } else {
            // The counter is raised before hiding, which makes any lookup still running drop its
            // result.
            sCallGeneration++;
            RecognitionWindow.getInstance().hide();
        }
    }
}
