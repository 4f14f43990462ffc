/*
 * Plays a local audio file for a JavaScript bridge request and can report twice: playStatus 0 when
 * playback starts and playStatus 1 when the shared player service calls onCompletion. handle
 * checks the localId path, then attaches a view-less lifecycle fragment to the host Activity, so
 * stopping or destroying the page stops that file and removes the listener. A rejected request and
 * onCompletion each unregister the listener directly.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.IPlayVoiceService;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.VoicePlayerService;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVoiceOperation extends BaseJsOperation implements IPlayVoiceService.PlayVoiceListener {
    private VoicePlayerService voiceService;
    /**
     * Main-looper handler used to post fragment transactions when attaching is called off the main
     * thread.
     */
    private Handler MAIN_HANDLER;

    public PlayVoiceOperation(Activity activity) {
        super(activity);
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
        voiceService = ServiceLocator.getVoicePlayerService();
        // Listener registration happens once, here in the constructor. It is undone when the
        // request is rejected, in onCompletion, or when the lifecycle fragment stops or is destroyed.
        voiceService.register(this);
    }

    /*
     * 防止声音未播放完，Activity就已经关闭了，所以绑定Fragment控制
     */
    private Object attachFragmentToContext(Context context, VoicePlayerService voiceService,
                                           IPlayVoiceService.PlayVoiceListener callback, String localId) {
        // Non-Activity contexts get no fragment and the method returns null; handle ignores the
        // returned object.
        Object result = null;
        if (context instanceof Activity) {
            // FragmentActivity is tested first because it is also an Activity: it gets the
            // androidx fragment, and a plain Activity gets the framework one.
            if (context instanceof FragmentActivity) {
                result = attachSupportFragment((FragmentActivity) context,
                        voiceService, callback, localId);
            } else {
                result = attachFragment((Activity) context, voiceService, callback, localId);
            }
        }
        return result;
    }

    private Object attachFragment(Activity context, VoicePlayerService voiceService,
                                           IPlayVoiceService.PlayVoiceListener callback, String localId) {
        final android.app.FragmentManager fragmentManager = context.getFragmentManager();
        // The fixed tag allows one fragment per Activity. An existing fragment is reused with the
        // localId and callback passed now.
        LifeFragment lifeFragment = (LifeFragment) fragmentManager
                .findFragmentByTag("PlayVoiceOperationTAG");
        // commitAllowingStateLoss lets the add go through even after the Activity has saved its
        // state, so the fragment may be missing if that state is later restored.
        if (lifeFragment == null) {
            lifeFragment = new PlayVoiceOperation.LifeFragment(voiceService, callback, localId);
            final LifeFragment finalFragment = lifeFragment;
            // Transactions are committed on the main thread: directly when already there,
            // otherwise posted through MAIN_HANDLER. Until the post runs, the tag lookup still
            // returns null.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction()
                        .add(finalFragment, "PlayVoiceOperationTAG")
                        .commitAllowingStateLoss();
            } else {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction()
                                .add(finalFragment, "PlayVoiceOperationTAG")
                                .commitAllowingStateLoss();
                    }
                });
            }
        } else {
            // Reusing overwrites the stored values, so the fragment stops only the most recently
            // attached localId.
            lifeFragment.voiceService = voiceService;
            lifeFragment.callback = callback;
            lifeFragment.localId = localId;
        }
        return lifeFragment;
    }

    private Object attachSupportFragment(FragmentActivity context, VoicePlayerService voiceService,
                                                  IPlayVoiceService.PlayVoiceListener callback, String localId) {
        final androidx.fragment.app.FragmentManager fragmentManager = context.getSupportFragmentManager();
        SupportLifeFragment LifeFragment = (SupportLifeFragment) fragmentManager
                .findFragmentByTag("PlayVoiceOperationTAG");
        if (LifeFragment == null) {
            LifeFragment = new SupportLifeFragment(voiceService, callback, localId);
            final SupportLifeFragment finalFragment = LifeFragment;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction()
                        .add(finalFragment, "PlayVoiceOperationTAG")
                        .commitAllowingStateLoss();
            } else {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction()
                                .add(finalFragment, "PlayVoiceOperationTAG")
                                .commitAllowingStateLoss();
                    }
                });
            }
        } else {
            LifeFragment.voiceService = voiceService;
            LifeFragment.callback = callback;
            LifeFragment.localId = localId;
        }
        return LifeFragment;
    }

    /**
     * A fragment re-created through the empty constructor has null fields, so the null checks in
     * its callbacks skip stop and unregister.
     */
    public static class LifeFragment extends Fragment {

        private VoicePlayerService voiceService;
        private String localId;
        private IPlayVoiceService.PlayVoiceListener callback;

        public LifeFragment() {
        }

        public LifeFragment(VoicePlayerService service, IPlayVoiceService.PlayVoiceListener callback, String localId) {
            this.localId = localId;
            voiceService = service;
            this.callback = callback;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // onStop does the same work, so when the page stops and is then destroyed, stop and
            // unregister run twice for the same localId.
            if (voiceService != null) {
                voiceService.stop(localId);
                voiceService.unregister(callback);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            // Acting in onStop rather than onPause lets playback continue while the page is only
            // partly covered and ends it once the page is no longer visible.
            super.onStop();
            if (voiceService != null) {
                voiceService.stop(localId);
                voiceService.unregister(callback);
            }
        }


    }

    /**
     * Same lifecycle behavior as LifeFragment, for androidx hosts; attachSupportFragment reuses it
     * under the same tag.
     */
    public static class SupportLifeFragment extends androidx.fragment.app.Fragment {

        private VoicePlayerService voiceService;
        private String localId;
        private IPlayVoiceService.PlayVoiceListener callback;

        public SupportLifeFragment() {
        }

        public SupportLifeFragment(VoicePlayerService service, IPlayVoiceService.PlayVoiceListener callback, String localId) {
            this.localId = localId;
            voiceService = service;
            this.callback = callback;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (voiceService != null) {
                voiceService.stop(localId);
                voiceService.unregister(callback);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (voiceService != null) {
                voiceService.stop(localId);
                voiceService.unregister(callback);
            }
        }


    }
    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        // The response is marked pending before any result is sent. A successful start sends
        // playStatus 0 here, and onCompletion later sends playStatus 1 through the same response
        // field.
        this.response.setPending(true);
        JSONObject params = request.getParams();
        String localId = null;
        // optString with a null fallback makes a missing key and an empty value both fail
        // TextUtils.isEmpty. The assignment inside the condition leaves localId set for the checks
        // below, and a rejection here reports error code -1.
        if (params == null || TextUtils.isEmpty(localId = params.optString("localId", null))) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(-1);
            this.response.sendResult();
            voiceService.unregister(this);
            return;
        }

        // localId is used directly as a file path; a file that does not exist gets error code 1.
        File file = new File(localId);

        if (!file.exists()) {
            response.setSuccess(false);
            response.setErrorCode(1);
            response.setError(ResourceUtils.getString2(R.string.local_file_not_exist));
            this.response.sendResult();
            voiceService.unregister(this);
            return;
        }
        // The fragment is attached before play, so a page stopped right after playback begins
        // still stops this file.
        attachFragmentToContext(mActivity, voiceService, this, localId);
        if (voiceService.play(localId)) {
            response.setSuccess(true);
            JSONObject data = new JSONObject();
            try {
                data.put("playStatus", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.response.setData(data);
        } else {
            // A false return from play sends a failure with no error code or message, and the
            // listener stays registered.
            response.setSuccess(false);
        }
        this.response.sendResult();
    }

    @Override
    public void onCompletion() {
        // Second result for the same request: playStatus 1 marks the end of playback. The listener
        // is removed afterwards, so later completions from the shared service no longer reach this
        // operation.
        response.setSuccess(true);
        JSONObject data = new JSONObject();
        try {
            data.put("playStatus", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setData(data);
        response.sendResult();
        voiceService.unregister(this);
    }
}
