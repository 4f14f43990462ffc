/*
 * Holds assistant-wide settings and the calls that open or refresh a voice session. The single
 * instance is reached through getInstance. The static helpers read the current user and the user
 * preferences. createSession and updateSession each build a request carrying the location, send it
 * through NetworkManager, and report the outcome to an optional SessionCallback. Neither session
 * call stores the returned model. robotUser changes only when a caller passes it to setRobotUser.
 */
package com.galvonex.assistant;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.assistant.net.SVoiceNewSessionRequest;
import com.galvonex.assistant.net.SVoiceUpdateSessionRequest;
import com.galvonex.assistant.net.model.SRobotUserModel;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

/**
 * UserConfig
 */
public class AssistantConfig {

    /**
     * Only setRobotUser assigns this field, so it stays null until some caller passes in a session
     * result.
     */
    private SRobotUserModel robotUser;
    private AssistantConfig() {
    }

    public static AssistantConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * True only when erpId is non-empty and is not the literal "100". For example, "" gives false,
     * "100" gives false and "2001" gives true.
     */
    public static boolean isErpUser() {
        return !TextUtils.isEmpty(Me.get().erpId) && !TextUtils.equals(Me.get().erpId, "100");
    }

    /**
     * Returns the stored isVoiceAssistantMute preference unchanged. setWakeupEnabled writes that
     * same preference, so the two methods read and write one flag.
     */
    public static boolean isWakeupEnabled() {
        return UserPrefs.isVoiceAssistantMute();
    }

    public static void setWakeupEnabled(boolean enabled) {
        UserPrefs.setVoiceAssistantMute(enabled);
    }

    /**
     * Holder idiom: the JVM builds INSTANCE the first time getInstance touches this class, and
     * class initialization is thread-safe.
     */
    private static class InstanceHolder {
        private static final AssistantConfig INSTANCE = new AssistantConfig();
    }

    public void setRobotUser(SRobotUserModel robotUser) {
        this.robotUser = robotUser;
    }

    /**
     * callback may be null, in which case the result is dropped. On failure the callback receives
     * (false, null, e); on success it receives (true, model, null). The location must be set on
     * the request before send.
     */
    public void createSession(YZJLocation location, final SessionCallback callback) {
        SVoiceNewSessionRequest req = new SVoiceNewSessionRequest(
                new Response.ResponseCallback<SRobotUserModel>() {
                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onSessionResult(false, null, e);
                        }
                    }

                    @Override
                    protected void onSuccess(SRobotUserModel model) {
                        handleModel(model);
                    }

                    protected void handleModel(SRobotUserModel model) {
                        if (callback != null) {
                            callback.onSessionResult(true, model, null);
                        }
                    }
                });

        req.setLocation(location);

        NetworkManager.getInstance().send(req);
    }

    public SRobotUserModel getRobotUser() {
        return robotUser;
    }

    /**
     * Same flow as createSession but with the update request. The null-callback and argument
     * conventions are identical.
     */
    public void updateSession(YZJLocation location, final SessionCallback callback) {
        SVoiceUpdateSessionRequest req = new SVoiceUpdateSessionRequest(
                new Response.ResponseCallback<SRobotUserModel>() {

                    @Override
                    protected void onError(NetworkException e) {
                        if (callback != null) {
                            callback.onSessionResult(false, null, e);
                        }
                    }

                    @Override
                    protected void onSuccess(SRobotUserModel model) {
                        handleModel(model);
                    }

                    protected void handleModel(SRobotUserModel model) {
                        if (callback != null) {
                            callback.onSessionResult(true, model, null);
                        }
                    }
                }
        );
        req.setLocation(location);

        NetworkManager.getInstance().send(req);
    }

    /**
     * Exactly one of model or e is non-null, matching the success flag.
     */
    public interface SessionCallback {
        void onSessionResult(boolean success, SRobotUserModel model, NetworkException e);
    }
}
