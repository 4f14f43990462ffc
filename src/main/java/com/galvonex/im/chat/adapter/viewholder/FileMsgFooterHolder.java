/*
 * Fills the footer strip under file-related chat messages. Depending on the message type and its
 * parsed entities, it shows a preview-only label, a clickable "from folder" link, or an app name.
 * Clicking the folder link checks that the group exists and is enabled. It then asks the server
 * where the file now sits through a FileInFolderRequest, and either opens that folder or warns
 * that the file has moved. The holder keeps the activity for dialogs, toasts and screen launches.
 * The MsgViewContext passed to bind is captured by the click listener and used again inside the
 * network callback.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.FileInFolderRequest;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.chatfile.ui.FolderDetailActivity;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import org.json.JSONObject;

public class FileMsgFooterHolder {

    public ImageView footerLogo;
    public TextView footerText;
    public TextView extraText;
    public View footerView;
    private Activity activity;

    public FileMsgFooterHolder(Activity activity, View view) {
        this.activity = activity;
        footerView = view.findViewById(R.id.chatting_msg_item_footer);
        footerText = (TextView) view.findViewById(R.id.chatting_msg_item_footer_text);
        footerLogo = (ImageView) view.findViewById(R.id.chatting_msg_item_footer_logo);
        extraText = (TextView) view.findViewById(R.id.extra_text);
    }

    /**
     * Shows a loading dialog, sends the request with the group id, file id and message id, and
     * resolves the reply in the callback. Both the success and the error paths dismiss the dialog.
     * It expects ctx.group to be non-null, which checkFolderAndOpen ensures before calling.
     */
    private void openFileFolder(FileMsgEntity fileEntity, MsgViewContext ctx) {
        LoadingDialogHelper manager = LoadingDialogHelper.getInstance();
        manager.showLoadingRes(activity, R.string.ext_256);
        FileInFolderRequest request = new FileInFolderRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                // The response data is cast straight to JSONObject, so the request has to deliver
                // a JSON object here.
                onFileInfo((JSONObject) data);
            }

            @Override
            protected void onError(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(activity, ResourceUtils.getString2(R.string.ext_495));
            }

            protected void onFileInfo(JSONObject result) {
                LoadingDialogHelper.getInstance().dismissLoading();
                String folderId = result.optString("fileId");
                // A folder id of "0" stands for the root, which gets the localized root title
                // instead of the server's fileName.
                String folderTitle = "0".equals(folderId) ? ResourceUtils.getString2(R.string.root_foler) : result.optString("fileName");
                // If the server still reports the folder recorded in the message, that folder
                // opens at once. Otherwise the user first sees a dialog naming the file and the
                // folder it is now in.
                if (folderId.equals(fileEntity.folderId)) {
                    FolderDetailActivity.start(activity, folderId, ctx.group.isGroupManagerIsMe(), folderTitle, ctx.group.groupId, -1);
                } else {
                    DialogUtils.showConfirmDialog(activity, null, String.format(activity.getString(R.string.file_has_moved), fileEntity.name, folderTitle), ResourceUtils.getString2(R.string.ext_580), null, activity.getString(R.string.go_immediately), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            // The root goes to the group file main screen; any other folder goes
                            // to its detail screen with the title resolved above.
                            if ("0".equals(folderId)) {
                                GroupFileMainActivity.start(activity, ctx.groupId, ctx.group.isGroupManagerIsMe(), 0);
                            } else {
                                FolderDetailActivity.start(activity, folderId, ctx.group.isGroupManagerIsMe(), folderTitle, ctx.group.groupId, -1);
                            }
                        }
                    });
                }
            }
        });
        request.setParams(ctx.groupId, fileEntity.fileId, fileEntity.msgId);
        NetworkManager.getInstance().sendRequest(request);
    }

    private void checkFolderAndOpen(FileMsgEntity fileEntity, MsgViewContext ctx) {
        AnalyticsUtils.traceEvent(null, "groupfile_sysmessage_folder");
        // A missing or disabled group stops here with the not-in-group dialog, so openFileFolder
        // never gets a null group.
        if (ctx.group != null && ctx.group.isEnable()) {
            openFileFolder(fileEntity, ctx);
        } else {
            DialogUtils.showConfirmDialog(activity, "", activity.getResources().getString(R.string.not_in_group_tips), activity.getResources().getString(R.string.confirm), null);
        }
    }

    public void bind(RecMessageItem msg, MsgViewContext ctx) {
        // Every view is reset first because the same holder is bound again for different messages
        // and could still show an earlier message's footer.
        footerView.setVisibility(View.GONE);
        footerLogo.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
        extraText.setVisibility(View.GONE);

        // Types other than 4, 8 and 15 end here with the footer fully hidden.
        if (msg.msgType != 4 && msg.msgType != 8 && msg.msgType != 15) {
            return;
        }
        if (15 == msg.msgType) {
            footerView.setVisibility(View.VISIBLE);
            footerLogo.setVisibility(View.VISIBLE);
            footerLogo.setImageResource(R.drawable.fag_chatfile_jiami);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.only_preview);
            footerText.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc5));
        } else if ("10204".equals(msg.fromClientId) && msg.isLeftShow() && !MessageUtils.isEmojiOriginal(msg)) {
            footerView.setVisibility(View.GONE);
        }

        // 来自哪个文件夹
        final FileMsgEntity fileEntity = new FileMsgEntity(msg);
        // Only type 8 messages that carry a folder id get the "from folder" label and a clickable
        // folder name. An empty folder name shows blank text but still links.
        if (!TextUtils.isEmpty(fileEntity.folderId) && 8 == msg.msgType) {
            footerView.setVisibility(View.VISIBLE);
            footerLogo.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
            footerText.setText(R.string.come_from_foler);

            extraText.setVisibility(View.VISIBLE);
            String folderName = fileEntity.folderName;
            extraText.setText(TextUtils.isEmpty(folderName) ? "" : folderName);
            extraText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkFolderAndOpen(fileEntity, ctx);
                }
            });
        }

        // A non-empty app name replaces the footer text but keeps the color and logo state set by
        // the branches above.
        if (msg instanceof ImageMsgEntity) {
            ImageMsgEntity temp = new ImageMsgEntity(msg);
            if (!TextUtils.isEmpty(temp.appName)) {
                footerView.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(temp.appName);
            }
        }
    }
}
