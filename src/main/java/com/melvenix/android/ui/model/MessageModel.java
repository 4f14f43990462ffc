package com.melvenix.android.ui.model;

import android.text.TextUtils;

import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ScreenShotUploader;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.fetch.SendMsgManager;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends pictures as image messages without a chat screen open: the screenshots the user sends to
 * his computer. It also takes the screenshots ScreenShotUploader posts on the bus.
 */
public class MessageModel {

    /** The chat with the user's own computer (the file transfer assistant). */
    public static final String COMPUTER_USER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

    public interface SendCallback {
        void onSent(List<SendMessageItem> items);
    }

    private static MessageModel instance;

    public static synchronized MessageModel getInstance() {
        if (instance == null) {
            instance = new MessageModel();
            BusProvider.register(instance);
        }
        return instance;
    }

    @Subscribe
    public void onUploadRequest(ScreenShotUploader.UploadRequest request) {
        sendImages(new ArrayList<Object>(request.paths), false, true, null);
    }

    /**
     * images are local file paths. toComputer sends them to the user's computer, the only target
     * a picture is sent to from here; sendOriginal keeps the pictures uncompressed.
     */
    public List<SendMessageItem> sendImages(List<Object> images, boolean sendOriginal, boolean toComputer, SendCallback callback) {
        List<SendMessageItem> sent = new ArrayList<>();
        if (images == null || !toComputer) {
            return sent;
        }
        for (Object image : images) {
            if (!(image instanceof String) || TextUtils.isEmpty((String) image) || !new File((String) image).exists()) {
                continue;
            }
            SendMessageItem item = buildImageItem((String) image, sendOriginal);
            item.toUserId = COMPUTER_USER_ID;
            SendMsgManager.getInstance().sendMessage(item);
            sent.add(item);
        }
        if (callback != null) {
            callback.onSent(sent);
        }
        return sent;
    }

    static SendMessageItem buildImageItem(String path, boolean sendOriginal) {
        SendMessageItem item = new SendMessageItem();
        item.msgType = 4;
        item.content = SendMessageItem.IMAGE_NORMAL_CONTENT;
        item.localPath = path;
        String name = new File(path).getName();
        if (name.contains(".")) {
            item.ext = name.substring(name.lastIndexOf('.') + 1);
        }
        if (!sendOriginal) {
            String compressed = ImageUtils.getDefaultImageUrl(path);
            if (compressed != null) {
                item.localPath = compressed;
            }
        }
        try {
            JSONObject param = new JSONObject();
            param.put("isEncrypted", false);
            param.put("name", name);
            param.put("ext", item.ext);
            param.put("size", new File(item.localPath).length());
            param.put("ftype", 1);
            param.put("msgType", 4);
            param.put("oriPath", path);
            param.put("sendOriginImg", sendOriginal);
            item.param = param.toString();
        } catch (JSONException e) {
            item.param = null;
        }
        return item;
    }
}
