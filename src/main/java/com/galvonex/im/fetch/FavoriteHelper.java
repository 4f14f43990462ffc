/*
 * Sends chat messages to the server's favorites through FavoriteRequest. It handles one message, a
 * batch from one chat, or one message looked up by group and message id. Each entry point
 * validates its input and shows a toast on rejection, then opens a loading dialog, reads the
 * source group's type and name from Cache, and fills the request. It subscribes with results
 * observed on the Android main thread. The response handler toasts the server error or a generic
 * failure, reports success through the optional FavoriteCallback or a success toast, and dismisses
 * the dialog.
 */
package com.galvonex.im.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.FavoriteRequest;
import com.galvonex.utils.dialog.DialogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: IM消息收藏的辅助类
 */
public class FavoriteHelper {

    /**
     * 清理无需收藏的参数,如：本地参数
     */
    private static RecMessageItem stripLocalParams(RecMessageItem recMessageItem) {
        //消息的本地参数需要被清除，如：原图参数等
        String param = recMessageItem.paramJson;
        // Removes oriPath, sendOriginImg, msgType, width and height from paramJson. The item is
        // changed in place and the same reference is returned, so the caller's object carries the
        // stripped params afterwards.
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject paramJsonObj = new JSONObject(param);
                if (paramJsonObj.has("oriPath")) {
                    paramJsonObj.remove("oriPath");
                }
                if (paramJsonObj.has("sendOriginImg")) {
                    paramJsonObj.remove("sendOriginImg");
                }
                if (paramJsonObj.has("msgType")) {
                    paramJsonObj.remove("msgType");
                }

                if (paramJsonObj.has("width")) {
                    paramJsonObj.remove("width");
                }
                if (paramJsonObj.has("height")) {
                    paramJsonObj.remove("height");
                }
                param = paramJsonObj.toString();
            } catch (JSONException e) {
            }
        }
        // An empty or unparsable paramJson is written back as it was; otherwise e.g.
        // {"oriPath":"/x","text":"hi"} becomes {"text":"hi"}.
        recMessageItem.paramJson = param;
        return recMessageItem;
    }

    /**
     * 收藏消息
     */
    public static void favoriteMessage(final Context context, RecMessageItem rmi,
                                       final FavoriteCallback callback) {
        // Delegates with null source and owner.
        favoriteMessageWithParams(context, rmi, null, null, callback);
    }

    /**
     * Favorites one message, passing the optional source and owner on to FavoriteRequest.setParam.
     */
    public static void favoriteMessageWithParams(final Context context, RecMessageItem rmi, String source, String owner, final FavoriteCallback callback) {
        // Null items and items in state 5, the failed-send state cacheAfterSend writes, are
        // rejected before the dialog opens, so nothing needs dismissing.
        if (rmi == null) {
            ToastUtils2.show(context, context.getString(R.string.collection_fail));
            return;
        }
        if (rmi.status == 5) {
            ToastUtils2.show(context, context.getString(R.string.send_fail_cannot_collection));
            return;
        }

        final V9LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.favorite_loading));
        loadingDialog.show();

        // An uncached group leaves type 0 and an empty name. The name is filled only for
        // MULTI_GROUP groups; other types send an empty name.
        String groupName = "";
        int groupType = 0;
        Group group = Cache.loadGroup(rmi.groupId);
        if (group != null) {
            groupType = group.groupType;
            if (group.groupType == Group.MULTI_GROUP) {
                groupName = group.groupName;
            }
        }

        FavoriteRequest request = new FavoriteRequest(null);

        // stripLocalParams mutates rmi itself, so the caller's item loses its local keys even if
        // the request later fails.
        RecMessageItem rmiTemp = stripLocalParams(rmi);
        request.setParam(rmiTemp, source, owner);
        request.setSourceGroupProperties(groupName, groupType);
        NetworkManager.getInstance().rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<FavoriteRequest.FavoriteResult>>() {
                    @Override
                    public void accept(Response<FavoriteRequest.FavoriteResult> response) throws Exception {
                        // A null response toasts the generic failure, and an unsuccessful one
                        // shows the server's error message. In each outcome handled here the
                        // dialog is dismissed last.
                        if (response != null) {
                            if (!response.isSuccess()) {
                                ToastUtils2.show(context, response.getError()
                                        .getErrorMessage());
                            } else {
                                // With a callback the success toast is skipped, and the caller
                                // decides what to show.
                                if (callback != null) {
                                    callback.favoriteMsgSucc();
                                } else {
                                    //收藏成功提示
                                    ToastUtils2.show(context, context.getString(R.string.collection_succ));
                                }
                            }
                        } else {
                            ToastUtils2.show(context, context.getString(R.string.collection_fail));
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 收藏消息
     */
    public static void favoriteMessages(final Context context, List<RecMessageItem> recMessageItemList,
                                        String chatGroupId, String source, String owner,
                                        final FavoriteCallback callback) {
        // Only a null list or an empty chat group id is rejected; an empty list passes and is sent
        // through the batch request.
        if (recMessageItemList == null || TextUtils.isEmpty(chatGroupId)) {
            ToastUtils2.show(context, context.getString(R.string.collection_fail));
            return;
        }

        // A single item goes through favoriteMessage, which uses null source and owner and the
        // message's own groupId rather than chatGroupId.
        if (recMessageItemList.size() == 1) {
            //只有一条消息时，调用单条收藏方法
            favoriteMessage(context, recMessageItemList.get(0), callback);
            return;
        }

        final V9LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.favorite_loading));
        loadingDialog.show();

        String groupName = "";
        int groupType = 0;
        // Unlike the single-message paths, the group name is sent whatever the group type; an
        // uncached group sends type 0 and an empty name.
        Group group = Cache.loadGroup(chatGroupId);
        if (group != null) {
            groupType = group.groupType;
            groupName = group.groupName;
        }

        FavoriteRequest request = new FavoriteRequest(null);

        // stripLocalParams is not applied to batch items here.
        request.setParam(recMessageItemList, chatGroupId, source, owner);
        request.setSourceGroupProperties(groupName, groupType);
        NetworkManager.getInstance().rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<FavoriteRequest.FavoriteResult>>() {
                    @Override
                    public void accept(Response<FavoriteRequest.FavoriteResult> response) throws Exception {
                        if (response != null) {
                            if (!response.isSuccess()) {
                                ToastUtils2.show(context, response.getError()
                                        .getErrorMessage());
                            } else {
                                if (callback != null) {
                                    callback.favoriteMsgSucc();
                                } else {
                                    //收藏成功提示
                                    ToastUtils2.show(context, context.getString(R.string.collection_succ));
                                }
                            }
                        } else {
                            ToastUtils2.show(context, context.getString(R.string.collection_fail));
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Favorites a message loaded from the local cache by group and message id. It takes no
     * callback, so a success always shows the toast.
     */
    public static void favoriteMessageById(final Context context, String chatGroupId, String msgid) {
        if (TextUtils.isEmpty(chatGroupId) || TextUtils.isEmpty(msgid)) {
            ToastUtils2.show(context, context.getString(R.string.collection_fail));
            return;
        }

        // The dialog opens before the cache lookup, so each early return below dismisses it before
        // toasting.
        final V9LoadingDialog loadingDialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.favorite_loading));
        loadingDialog.show();

        RecMessageItem rmi = MsgCacheItem.loadMsg(chatGroupId, msgid);
        if (rmi == null) {
            loadingDialog.dismiss();
            ToastUtils2.show(context, context.getString(R.string.collection_fail));
            return;
        }
        if (rmi.status == 5) {
            loadingDialog.dismiss();
            ToastUtils2.show(context, context.getString(R.string.send_fail_cannot_collection));
            return;
        }

        RecMessageItem rmiTemp = stripLocalParams(rmi);
        String groupName = "";
        int groupType = 0;
        Group group = Cache.loadGroup(chatGroupId);
        if (group != null) {
            groupType = group.groupType;
            if (group.groupType == Group.MULTI_GROUP) {
                groupName = group.groupName;
            }
        }

        FavoriteRequest request = new FavoriteRequest(null);

        // Only the stripped item and the group properties are set; no source or owner is supplied.
        request.setParam(rmiTemp);
        request.setSourceGroupProperties(groupName, groupType);

        NetworkManager
                .getInstance()
                .rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<FavoriteRequest.FavoriteResult>>() {
                    @Override
                    public void accept(Response<FavoriteRequest.FavoriteResult> response) throws Exception {
                        if (response != null) {
                            if (!response.isSuccess()) {
                                ToastUtils2.show(context, response.getError()
                                        .getErrorMessage());
                            } else {
                                //收藏成功提示
                                ToastUtils2.show(context, context.getString(R.string.collection_succ));
                            }
                        } else {
                            ToastUtils2.show(context, context.getString(R.string.collection_fail));
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Invoked on the main thread after a successful favorite; when supplied, it replaces the
     * default success toast.
     */
    public interface FavoriteCallback {
        void favoriteMsgSucc();
    }
}
