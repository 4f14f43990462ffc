/*
 * Adds an app to the current user through a background network request and reports the outcome
 * through AppOpenCallback. The request's run method records the result in fields of the task
 * object, and onSuccess reads those fields to choose a callback. When the result code is 4001, the
 * user is shown a confirmation dialog. Confirming sends an app message, with the app logo loaded
 * by Glide when one exists. That path reports the sent id through onSuccess instead of onFinished.
 */
package com.galvonex.appcenter.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.request.AppAddToUserRequest;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class AppOpenHelper {

    public interface AppOpenCallback {

        void onSuccess(String appId);

        void onFinished(boolean isSuccess);

        void onError(String errorMsg);
    }

    public static void addAppToUser(final Context context,
            final AppEntity appEntity,
            final AppOpenCallback callback) {
        // A null app returns silently, and no callback method is invoked.
        if (appEntity == null) {
            return;
        }
        BackgroundTask.runInBackground(appEntity, new BackgroundTask.NetworkTaskCallback<AppEntity>() {

            // Filled by requestAddToUser during run and read by dispatchResult in onSuccess. Each
            // addAppToUser call creates its own task object, so calls never share these fields.
            private boolean success = false;
            private int errorCode = 0;
            private String errorMsg = "";

            @Override
            public void run(AppEntity entity) throws AbsException {
                requestAddToUser(entity);
            }

            @Override
            public void onSuccess(AppEntity entity) {
                dispatchResult(entity);
            }

            @Override
            public void onFail(AppEntity entity, AbsException exception) {
                // An exception thrown during the request reports only onFinished(false); onError
                // is not called.
                if (callback != null) {
                    callback.onFinished(false);
                }
            }

            // Picks exactly one outcome. Success calls onFinished(true). Code 4001 opens the
            // confirmation dialog. Anything else calls onError with the recorded message. A null
            // response leaves success false and errorCode 0, so onError receives the initial empty
            // message.
            public void dispatchResult(AppEntity entity) {
                if (callback != null) {
                    if (success) {
                        callback.onFinished(success);
                    } else {
                        if (errorCode == 4001) {
                            // On this path the context is cast to Activity, so addAppToUser must
                            // be given an Activity when a 4001 result is possible.
                            showConfirmThenSend((Activity) context,
                                    appEntity,
                                    AppContextHolder.getApplication().getString(AppCenterR.StringRes.apply_dredge_app_content_user),
                                    AppCenterR.StringRes.add_app_permission_error_msg, new ResultCallback() {
                                        @Override
                                        public void onResult(String sendAppId) {
                                            // onSuccess is reached only through the dialog's
                                            // confirm button. The message text 4001 returned is
                                            // not passed on.
                                            callback.onSuccess(sendAppId);
                                        }
                                    });
                        } else {
                            callback.onError(errorMsg);
                        }
                    }
                }
            }

            // Code 4001 is treated as a refusal even though the response reports success. Any
            // other code in a successful response counts as added.
            public void requestAddToUser(AppEntity entity) throws AbsException {
                String msg = "";
                // Sends the single id of the app, which run receives as the entity handed to the
                // task.
                AppAddToUserRequest request = new AppAddToUserRequest(null);
                request.setAppIds(entity.getAppId());
                Response<AppAddToUserRequest.AddToUserResult> response =
                        NetworkManager.getInstance().performRequest(request);
                if (response != null && response.isSuccess()) {
                    if (response.getResult().code != 4001) {
                        success = true;
                        return;
                    } else {
                        msg = response.getResult().msg;
                        success = false;
                        errorCode = 4001;
                    }
                } else if (response != null) {
                    // For a failed response, the error's message becomes what onError later
                    // receives.
                    msg = response.getError().getErrorMessage();
                } else {
                    // A null response returns early and records nothing, so every field keeps its
                    // initial value.
                    return;
                }
                errorMsg = msg;
            }
        });
    }

    public interface ResultCallback {

        void onResult(String sendAppId);
    }

    /**
     * message is the text that is later sent, while msgResId supplies the dialog's own wording;
     * the two are separate. Nothing is sent unless the confirm button is pressed.
     */
    public static void showConfirmThenSend(final Activity activity,
            final AppEntity appEntity,
            final String message,
            int msgResId,
            final ResultCallback callback) {

        DialogUtils.showConfirmDialog(activity, null,
                AppContextHolder.getApplication().getString(msgResId),
                ResourceUtils
                        .getString2(AppCenterR.StringRes.m_app_center_account_60),
                null,
                ResourceUtils
                        .getString2(AppCenterR.StringRes.m_app_center_account_61),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // The confirm button's listener runs the send, so the callback fires only
                        // after the user confirms.
                        sendAppMessage(activity, appEntity, message, callback);
                    }
                });
    }

    /**
     * appEntity must be non-null because its logo is read first. Each path calls
     * AppModuleServiceFacade.sendMessage once and passes the returned id to the optional callback.
     */
    public static void sendAppMessage(final Activity activity,
            final AppEntity appEntity,
            final String message,
            final ResultCallback callback) {
        // With no logo there is nothing to load, so the message is sent immediately with a null
        // bitmap.
        if (TextUtils.isEmpty(appEntity.getAppLogo())) {
            String sendAppId = AppModuleServiceFacade
                    .sendMessage(activity, null, message, appEntity);
            if (callback != null) {
                callback.onResult(sendAppId);
            }
        } else {
            // Loads the logo as a bitmap and sends the message only once loading has ended, with a
            // default drawable as placeholder and error image.
            Glide.with(AppContextHolder.getApplication())
                    .load(appEntity.getAppLogo())
                    .asBitmap()
                    .placeholder(AppCenterR.DrawableRes.app_img_app_normal)
                    .error(AppCenterR.DrawableRes.app_img_app_normal)
                    .listener(new RequestListener<String, Bitmap>() {
                        // If loading fails, the message still goes out, with a null bitmap.
                        // Returning false leaves Glide's own error handling in place.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                boolean isFirstResource) {
                            String sendAppId = AppModuleServiceFacade
                                    .sendMessage(activity, null, message, appEntity);
                            if (callback != null) {
                                callback.onResult(sendAppId);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, String model,
                                Target<Bitmap> target, boolean isFromMemoryCache,
                                boolean isFirstResource) {
                            // Returning false passes the bitmap on to the target below, which
                            // performs the send.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        // Sends the message with the loaded logo.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            String sendAppId = AppModuleServiceFacade
                                    .sendMessage(activity, resource, message, appEntity);
                            if (callback != null) {
                                callback.onResult(sendAppId);
                            }
                        }
                    });
        }
    }
}
