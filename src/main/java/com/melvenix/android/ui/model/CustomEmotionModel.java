/*
 * Keeps the user's collected emotions in step with the server and a local database, and reports
 * each outcome to registered listeners as an UpdateType. Add, remove, update and sync each send
 * one request and end in a SUCCESS or FAIL notification, which dispatchEvent turns into a
 * CustomEmotionListener call. A sync sends the user's stored sync time, writes the returned
 * additions and removals to the database on an io thread, and then, on the main thread, stores the
 * new time and notifies. EmotionChangedEvent posts on the bus are passed on as
 * EMOTION_DATA_SOURCE_CHANGE.
 */
package com.melvenix.android.ui.model;

import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.event.EmotionChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.openapi.customemotion.AddEmotionRequest;
import com.dornemex.eas.eclite.message.openapi.customemotion.AddEmotionResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.EmotionDetail;
import com.dornemex.eas.eclite.message.openapi.customemotion.RemoveEmotionsRequest;
import com.dornemex.eas.eclite.message.openapi.customemotion.RemoveEmotionsResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.SyncEmotionRequest;
import com.dornemex.eas.eclite.message.openapi.customemotion.SyncEmotionResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.UpdateEmotionsRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomEmotionModel extends WeakRefModel<CustomEmotionModel.CustomEmotionListener, CustomEmotionModel.UpdateType> {
    /**
     * Marked volatile so that, under double-checked locking, a thread that reads a non-null
     * instance outside the lock sees a fully built object.
     */
    private static volatile CustomEmotionModel instance;

    /**
     * The second null check inside the lock matters when two threads both pass the first check.
     * Without it, each would build an instance, and each instance registers its own bus
     * subscriber.
     */
    public static CustomEmotionModel getInstance() {
        if (instance == null) {
            synchronized (CustomEmotionModel.class) {
                if (instance == null) {
                    instance = new CustomEmotionModel();
                }
            }
        }
        return instance;
    }

    private EmotionDataHelper emotionDataHelper;

    /**
     * Every instance registers itself with the bus here, so each one receives EmotionChangedEvent.
     * Going through getInstance keeps this to a single registration.
     */
    public CustomEmotionModel() {
        emotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
        BusProvider.getBus().register(this);
    }

    /**
     * Maps each UpdateType passed to notifyListeners onto the listener method of the same name.
     * None of these events carries data, so params is not read.
     */
    @Override
    protected void dispatchEvent(CustomEmotionListener listener, UpdateType message, Object... params) {
        switch (message) {
            case ADD_EMOTION_SUCCESS:
                listener.onAddEmotionSuccess();
                break;
            case ADD_EMOTION_FAIL:
                listener.onAddEmotionFail();
                break;
            case REMOVE_EMOTION_SUCCESS:
                listener.onRemoveEmotionSuccess();
                break;
            case REMOVE_EMOTION_FAIL:
                listener.onRemoveEmotionFail();
                break;
            case UPDATE_EMOTION_SUCCESS:
                listener.onUpdateEmotionSuccess();
                break;
            case UPDATE_EMOTION_FAIL:
                listener.onUpdateEmotionFail();
                break;
            case SYNC_EMOTION_SUCCESS:
                listener.onSyncEmotionSuccess();
                break;
            case SYNC_EMOTION_FAIL:
                listener.onSyncEmotionFail();
                break;
            case EMOTION_DATA_SOURCE_CHANGE:
                listener.onEmotionDataSourceChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }


    /**
     * 删除表情
     *
     * @param emotionIds 表情ID列表
     */
    public void removeEmotions(List<String> emotionIds) {
        // All given IDs are copied into the request's own list, and an empty list still sends a
        // request. On a refused response the server's error text is shown as a toast before FAIL
        // is sent; addEmotion only notifies.
        RemoveEmotionsRequest request = new RemoveEmotionsRequest();
        request.getEmotionIds().addAll(emotionIds);
        NetClient.send(request, new RemoveEmotionsResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    CustomEmotionModel.this.notifyListeners(UpdateType.REMOVE_EMOTION_SUCCESS);
                } else {
                    ToastUtils2.show(MelvenixApplication.getContext(), response.getError());
                    CustomEmotionModel.this.notifyListeners(UpdateType.REMOVE_EMOTION_FAIL);
                }
            }
        });
    }


    /**
     * 更新表情
     *
     * @param emotionIds 表情ID列表
     */
    public void updateEmotions(List<String> emotionIds) {
        // Uses the NetworkManager request and callback style instead of NetClient. onError toasts
        // the exception's message and sends UPDATE_EMOTION_FAIL, and onSuccess sends
        // UPDATE_EMOTION_SUCCESS. The IDs are set before send so that they go out with the
        // request.
        UpdateEmotionsRequest request = new UpdateEmotionsRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils2.show(MelvenixApplication.getContext(), e.getErrorMessage());
                notifyListeners(UpdateType.UPDATE_EMOTION_FAIL);
            }

            @Override
            protected void onSuccess(Void data) {
                notifyListeners(UpdateType.UPDATE_EMOTION_SUCCESS);
            }
        });
        request.setEmotionIds(emotionIds);
        NetworkManager.getInstance().send(request);
    }

    /**
     * 同步用户收藏的表情
     **/
    public void syncCustomEmotions() {
        // The sync time is stored per user id, so each user resumes from their own time. The
        // stored value is sent as the last modified time so that the server returns only later
        // changes.
        String lastSyncTime = AppPrefs.getEmotionSyncTime(Me.get().getUserId());
        SyncEmotionRequest request = new SyncEmotionRequest();
        request.setLastModifiedTime(lastSyncTime);
        NetClient.send(request, new SyncEmotionResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResponse(final NetResponse response) {
                if (response.isOk()) {
                    if (response instanceof SyncEmotionResponse) {
                        // The database writes run on Schedulers.io(), and the result is observed
                        // on the main thread. As a result, the preference write and the listener
                        // callbacks happen on the main thread.
                        Observable.create(new ObservableOnSubscribe<SyncEmotionResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<SyncEmotionResponse> emitter) throws Exception {
                                SyncEmotionResponse syncEmotionsResponse = (SyncEmotionResponse) response;

                                // Additions are inserted before removals are deleted. Either list
                                // may be null, and a null list is skipped.
                                List<EmotionDetail> add = syncEmotionsResponse.getResult().getAdd();
                                if (null != add) {
                                    List<EmotionDBEntity> adds = convertToDbEntities(add);
                                    emotionDataHelper.insertEmotions(adds);
                                }
                                List<EmotionDetail> remove = syncEmotionsResponse.getResult().getRemove();
                                if (null != remove) {
                                    List<EmotionDBEntity> deletes = convertToDbEntities(remove);
                                    emotionDataHelper.deleteEmotions(deletes);
                                }
                                // The response is emitted only after both database steps finish.
                                // If either step throws, the error consumer runs instead.
                                emitter.onNext(syncEmotionsResponse);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<SyncEmotionResponse>() {
                                    @Override
                                    public void accept(SyncEmotionResponse value) throws Exception {
                                        // The new sync time is stored only here, after the
                                        // database has taken the changes. A failed write therefore
                                        // keeps the old time, and the next sync asks for the same
                                        // changes again.
                                        AppPrefs.setEmotionSyncTime(Me.get().getUserId(), value.getResult().getLastModifiedTime());
                                        notifyListeners(UpdateType.SYNC_EMOTION_SUCCESS);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        // An answer without data fails the sync like a refused one.
                                        Logger.e("CustomEmotionModel syncCustomEmotion " + e);
                                        notifyListeners(UpdateType.SYNC_EMOTION_FAIL);
                                    }
                                });
                    }
                } else {
                    // A refused response is logged and reported as SYNC_EMOTION_FAIL, and the
                    // stored sync time is left unchanged.
                    Logger.e("CustomEmotionModel syncCustomEmotion " + response.getError());
                    notifyListeners(UpdateType.SYNC_EMOTION_FAIL);
                }
            }
        });
    }


    /**
     * 收藏图片作为表情
     *
     * @param fileName 文件名，为空时使用 "original"
     * @param fileId   作为表情ID的文件ID
     */
    public void addEmotion(String fileName, String fileId) {
        // The file ID doubles as the emotion ID, so collecting the same file twice gives the same
        // ID. An empty or null name is sent as "original": for example, fileName "" with fileId
        // "f1" sends emotion ID "f1" named "original".
        AddEmotionRequest request = new AddEmotionRequest();
        request.setEmotionId(fileId);
        request.setFileName(TextUtils.isEmpty(fileName) ? "original" : fileName);
        NetClient.send(request, new AddEmotionResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    CustomEmotionModel.this.notifyListeners(UpdateType.ADD_EMOTION_SUCCESS);
                } else {
                    CustomEmotionModel.this.notifyListeners(UpdateType.ADD_EMOTION_FAIL);
                }
            }
        });
    }

    /**
     * Otto subscriber. Any EmotionChangedEvent posted to the bus is forwarded to listeners without
     * its content being read.
     */
    @com.squareup.otto.Subscribe
    public void onEmotionDataSourceChange(EmotionChangedEvent subType) {
        notifyListeners(UpdateType.EMOTION_DATA_SOURCE_CHANGE);
    }

    /**
     * Each method matches the UpdateType of the same name and takes no arguments, so a callback
     * learns only which outcome happened.
     */
    public interface CustomEmotionListener {
        void onAddEmotionSuccess();

        void onAddEmotionFail();

        void onRemoveEmotionSuccess();

        void onRemoveEmotionFail();

        void onUpdateEmotionSuccess();

        void onUpdateEmotionFail();

        void onSyncEmotionSuccess();

        void onSyncEmotionFail();

        void onEmotionDataSourceChange();
    }

    public enum UpdateType {
        ADD_EMOTION_SUCCESS,
        ADD_EMOTION_FAIL,
        REMOVE_EMOTION_SUCCESS,
        REMOVE_EMOTION_FAIL,
        UPDATE_EMOTION_SUCCESS,
        UPDATE_EMOTION_FAIL,
        SYNC_EMOTION_SUCCESS,
        SYNC_EMOTION_FAIL,
        EMOTION_DATA_SOURCE_CHANGE
    }


    /**
     * Builds one database row per server detail, stamped with the user id and pack key "0", the
     * key that EmotionEditModel counts and queries. The numeric time becomes a decimal string, so
     * 12345 becomes "12345". An empty input gives an empty list.
     */
    private List<EmotionDBEntity> convertToDbEntities(List<EmotionDetail> details) {
        List<EmotionDBEntity> emotionDBEntities = new ArrayList<>();
        for (EmotionDetail emotionDetail : details) {
            EmotionDBEntity entity = new EmotionDBEntity();
            entity.setUserId(Me.get().getUserId());
            entity.setEmotionPack("0");
            entity.setType(emotionDetail.getType());
            entity.setTime(String.valueOf(emotionDetail.getTime()));
            entity.setEmotionId(emotionDetail.getEmojiId());
            entity.setStaticThumbnailId(emotionDetail.getSThumbnailId());
            entity.setDynmicThumbnailId(emotionDetail.getDThumbnailId());
            emotionDBEntities.add(entity);
        }
        return emotionDBEntities;
    }
}
