/*
 * Starts a share into one conversation from outside the chat. It turns shared objects into send
 * messages and shows a forward dialog built from them. When the first message is text, the dialog
 * is only shown here. Otherwise, pressing send uploads the local files with progress. The uploaded
 * files are turned into file messages and handed to ChatForwarder with the typed text, and the
 * request is cancelled when the dialog is dismissed. ShareCallback keeps the dialog reference and
 * the request tag so that the later callbacks can reach them.
 */
package com.galvonex.im.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.util.Pair;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.common.util.TextCodec;
import com.galvonex.domain.ShareImageBean;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForwardHelper {
    /**
     * grp must not be null, since its fake flag is read before any check. Nothing happens when
     * there are no share items or none of them converts into a message.
     */
    public static void shareToForward(final Activity activity, final ArrayList<Object> shareItems,
                                      Group grp, boolean openChat, int transparency,
                                      final ShareCallback callback) {
        if (shareItems == null || shareItems.size() == 0) {
            return;
        }

        List<SendMessageItem> msgs = MessageItemFactory.createSendItems(shareItems, activity);
        if (msgs.size() == 0) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("BundleShareManyMsgAlone", (Serializable) msgs);

        List<ForwardTarget> targets = new ArrayList<>();
        // A fake group is wrapped as a PersonDetail with its id, name and header URL.
        // ChatForwarder then addresses it by groupId, as for a group.
        if (grp.isFake) {
            PersonDetail personDetail = new PersonDetail();
            personDetail.id = grp.groupId;
            personDetail.name = grp.groupName;
            personDetail.photoUrl = grp.headerUrl;
            targets.add(personDetail);
        } else {
            targets.add(grp);
        }

        // Only the first message's type picks the path. With type 2, no send listener is set here.
        if (msgs.get(0).msgType == 2) {
            ForwardDialog dialog = ForwardDialogFactory.create(activity, targets, intent, transparency);
            callback.onDialogReady(new WeakReference<>(dialog));
        } else {
            final ForwardDialog dialog = ForwardDialogFactory.create(activity, targets, intent, transparency);
            callback.onDialogReady(new WeakReference<>(dialog));
            dialog.setSendListener(new ForwardDialog.ForwardSendListener() {
                @Override
                public void onSend(String content) {
                    // Disables sending and closing, and shows progress, while the upload runs.
                    // Only the send button is enabled again on failure.
                    final View view = dialog.getSendButton();
                    view.setEnabled(false);
                    final ProgressBar progressBar = dialog.getProgressBar();
                    dialog.setCloseEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);

                    final ArrayList<String> imgs = new ArrayList<>();
                    final Map<String, Pair<Integer, Integer>> szs = new HashMap<>();
                    collectSharePaths(activity, shareItems, imgs, szs);

                    SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback() {
                        @Override
                        protected boolean isCanceled() {
                            // Results are dropped once the activity is finishing.
                            return ActivityUtils.isActivityFinishing(activity);
                        }

                        @Override
                        protected void onSuccess(Object obj) {
                            handleUploadResult((List<KdFileInfo>) obj);
                        }

                        protected void handleUploadResult(final List<KdFileInfo> kdFiles) {
                            dialog.dismiss();
                            // An empty or null file list is treated as a failure. The dialog is
                            // dismissed before either outcome.
                            if (kdFiles != null && !kdFiles.isEmpty()) {

                                List<SendMessageItem> items = new ArrayList<>();
                                buildFileMessages(kdFiles, szs, items);
                                ChatForwarder forwarder = new ChatForwarder();
                                forwarder.setOpenChat(openChat);
                                forwarder.setContext(activity);
                                List<ForwardTarget> targets = new ArrayList<>();
                                // The target list is rebuilt here rather than reusing the outer
                                // one, and with the same fake-group rule.
                                if (grp.isFake) {
                                    PersonDetail personDetail = new PersonDetail();
                                    personDetail.id = grp.groupId;
                                    personDetail.name = grp.groupName;
                                    personDetail.photoUrl = grp.headerUrl;
                                    targets.add(personDetail);
                                } else {
                                    targets.add(grp);
                                }

                                forwarder.setTargets(targets);
                                // An empty groupId makes createMergeItem return null. Several
                                // files therefore reach one target only through the one-by-one
                                // path, unless mergeMode is set, which this call leaves off.
                                forwarder.setMessages(items, "");
                                forwarder.buildPendingMessage(content, callback.getDialogRef());
                                forwarder.doForward();
                                ToastUtils2.showMessage(activity, activity.getString(R.string.share_dialog_success_tv_share_text));
                                MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
                                ResourceUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));

                            } else {
                                ToastUtils2.showMessage(activity, activity.getString(R.string.file_send_fail));
                                view.setEnabled(true);
                            }
                        }

                        @Override
                        protected void onFail(NetworkException networkException) {
                            ToastUtils2.showMessage(activity, activity.getString(R.string.file_send_fail));
                            dialog.dismiss();
                            view.setEnabled(true);
                        }
                    });
                    request.setProgressListener(new NetworkListeners.ProgressListener() {
                        @Override
                        public void onRequestProgress(final int progress) {
                            // Progress callbacks are posted to the UI thread before they touch the
                            // progress bar.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                        }
                    });
                    request.setFilePaths(imgs);
                    request.setBizType("xuntong");
                    String tag = NetworkManager.getInstance().enqueueRequest(request);
                    // The tag is stored through the callback, so that the dismiss listener below
                    // can cancel this request.
                    callback.onRequestId(tag);
                }
            });

            dialog.setDismissListener(new ForwardDialog.ForwardDismissListener() {
                @Override
                public void dismiss() {
                    NetworkManager.getInstance().cancelRequest(callback.getRequestTag());
                }
            });
        }
    }

    /**
     * Reverses the fake-person wrapping. A fake PersonDetail becomes a Group with its id as
     * groupId and its photo as headerUrl, and the name is not copied. Any other target is returned
     * unchanged.
     */
    public static ForwardTarget unwrapFakeTarget(ForwardTarget target) {
        if (target instanceof PersonDetail && target.isFake()) {
            Group group = new Group();
            PersonDetail pd = (PersonDetail) target;
            group.headerUrl = pd.photoUrl;
            group.groupId = pd.id;
            target = group;
        }
        return target;
    }

    /**
     * Fills paths with local file paths and szs with image sizes keyed by file name. A Uri is
     * resolved into the image directory, and its path is added even when it is null. For a non-GIF
     * image, buildImageUrlForSize writes width and height into bounds. When it returns a path,
     * that path replaces the original, and its size is recorded. GIFs, or a null result, keep the
     * original path and record no size. Other item types are skipped.
     */
    public static void collectSharePaths(Context context, List<Object> shareItems, List<String> paths, Map<String, Pair<Integer, Integer>> szs) {
        for (int i = 0; i < shareItems.size(); ++i) {
            String path = null;
            Object item = shareItems.get(i);
            if (item instanceof Uri) {
                path = TextCodec.getPath(context, (Uri) item, CommonConstants.imageDir);
            } else if (item instanceof ShareImageBean) {
                path = ((ShareImageBean) item).getPath();
                int[] bounds = new int[2];
                String tmp = null;
                if (path != null && !path.endsWith(".gif")) {
                    tmp = ImageUtils.buildImageUrlForSize(path, bounds);
                }
                if (tmp != null) {
                    szs.put(FilenameUtils.getName(tmp), new Pair<>(bounds[0], bounds[1]));
                    paths.add(tmp);
                    continue;
                }
            } else {
                continue;
            }
            paths.add(path);
        }
    }

    /**
     * Pairs each uploaded file with a recorded size by exact file name. Example: a "photo.jpg"
     * entry of (800, 600) seeds a param of {"picWidth":800,"picHeight":600}. Files without a match
     * get a null seed. Null files and null results are skipped, and items keeps its existing
     * entries.
     */
    public static void buildFileMessages(List<KdFileInfo> kdFiles, Map<String, Pair<Integer, Integer>> szs, List<SendMessageItem> items) {
        for (KdFileInfo kdFile : kdFiles) {
            if (kdFile == null) {
                continue;
            }

            SendMessageItem sendItem = null;
            Pair<Integer, Integer> bounds = szs.get(kdFile.getFileName());
            if (bounds != null) {
                JSONObject param = new JSONObject();
                try {
                    param.put("picWidth", bounds.first);
                    param.put("picHeight", bounds.second);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendItem = new SendMessageItem();
                sendItem.param = param.toString();
            }
            SendMessageItem item = SendMessageItem.fromFileForShare(kdFile, sendItem);
            if (item != null) {
                items.add(item);
            }
        }
    }


    /**
     * The caller keeps the dialog reference from onDialogReady and the tag from onRequestId, and
     * returns them from the getters. The getters must return these values so that the typed text
     * can reach the forwarder and a dismiss can cancel the upload.
     */
    public interface ShareCallback {
        void onDialogReady(WeakReference<ForwardDialog> dialogRef);

        void onRequestId(String tag);

        WeakReference<ForwardDialog> getDialogRef();

        String getRequestTag();
    }
}
