/*
 * Shows a local notification telling the user that sending to a group failed. pushGroupMessage
 * loads the group on a new thread and turns it into a JSON push payload. On the main thread it
 * then parses that payload as a PushMessage and posts the notification built from it. An empty id,
 * a group that is not cached, or a payload that cannot be built ends the chain without a
 * notification.
 */
package com.galvonex.im.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {
    public static void pushGroupMessage(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> emitter) throws Exception {
                // A null group emits nothing, so the stream just completes and no later stage
                // runs.
                Group g = Cache.loadGroup(groupId);
                if (g != null) {
                    emitter.onNext(g);
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .flatMap(new Function<Group, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Group group) throws Exception {
                        // A null or empty payload becomes an empty stream instead of passing null
                        // downstream, which RxJava does not allow.
                        String payload = buildPushPayload(group);
                        if (TextUtils.isEmpty(payload)) {
                            return Observable.empty();
                        }
                        return Observable.just(payload);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s != null) {
                            PushMessage msg = PushMessage.parseMessage(s);
                            Context ctx = MelvenixApplication.getContext();
                            // The same id from PushRegistrar is used both to build and to post,
                            // and notify replaces any shown notification that has that id.
                            int notificationID = PushRegistrar.getNotificationId(msg);
                            Notification notification = NotifyManager.getInstance()
                                    .buildNotification(ctx, msg, notificationID, false);
                            // buildNotification may return null, in which case nothing is posted.
                            if (notification != null) {
                                NotificationManager notificationManager = (NotificationManager) ctx
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(notificationID, notification);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from any stage end up here and are only printed.
                        throwable.printStackTrace();
                    }
                });
    }

    // Builds a local push payload telling the user that sending to the group failed.
    private static String buildPushPayload(Group g) {
        // The payload nests alert, badge and sound under aps and puts mode, groupId and t at the
        // top level; badge and mode are numbers, while t is the string "1".
        JSONObject payloadJo = new JSONObject();
        JSONObject apsJo = new JSONObject();
        try {
            apsJo.put("alert", ResourceUtils.getString(R.string.send_failed));
            apsJo.put("badge", 1);
            apsJo.put("sound", "default");

            payloadJo.put("aps", apsJo);
            payloadJo.put("mode", 1);
            payloadJo.put("groupId", g.groupId);
            payloadJo.put("t", "1");
            return payloadJo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
