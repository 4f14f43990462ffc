/*
 * Builds GifInfo view models from chat messages and resolves a message's original emotion url.
 * toGifInfo copies the image size and local path. For file messages it also fills in the original
 * url from getOriginalEmotionUrl and decides whether the emotion may be saved.
 * getOriginalEmotionUrl searches the loaded emotion sets for a matching file id, and otherwise
 * builds a download url from the file id.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.data.emoticon.item.BasicEmotionSet;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.dornemex.eas.eclite.model.GifInfo;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.List;

public class GifInfoConverter {
    public static GifInfo toGifInfo(RecMessageItem entity) {
        GifInfo info = null;
        // A null message gives null rather than an empty GifInfo.
        if (entity == null) {
            return info;
        }
        info = new GifInfo();
        // Width and height are copied only for image messages; other types leave them unset.
        if (entity instanceof ImageMsgEntity) {
            ImageMsgEntity imgEntity = (ImageMsgEntity) entity;
            info.setInitHeight(imgEntity.height);
            info.setInitWidth(imgEntity.width);
        }
        // 设置本地路径
        info.setLocalFilePath(entity.localPath);
        // 处理下载、原图
        if (entity.isFileMsg()) {
            FileMsgEntity fileEntity = new FileMsgEntity(entity);
            info.setOriginUrl(getOriginalEmotionUrl(entity));
            EmotionEditModel model = new EmotionEditModel();
            // 是否可以收藏表情
            long size = 0;
            // If the size cannot be parsed, it stays 0, so a bad size string never blocks saving.
            try {
                size = Long.parseLong(fileEntity.size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saving is allowed only if the emotion is not already stored and the size is at most
            // 1024*1024*10 = 10485760 bytes. A size of "20000000" therefore gives false.
            info.setCanSaveMyEmotion(!(model
                    .isEmotionExists(fileEntity.fileId) || size > 1024 * 1024 * 10));
        }
        // Favouriting is enabled for every non-null message, file or not.
        info.setSupportFavor(true);
        info.setEntity(entity);
        return info;
    }

    public static String getOriginalEmotionUrl(RecMessageItem entity) {
        String url = null;
        // A null or non-file message returns null without reaching the download-url fallback.
        if (entity == null || !entity.isFileMsg()) {
            return url;
        }
        FileMsgEntity fileEntity = new FileMsgEntity(entity);
        if (entity instanceof ImageMsgEntity) {
            ImageMsgEntity imageMsgEntity = (ImageMsgEntity) entity;
            if (!TextUtils.isEmpty(imageMsgEntity.fileId)) {
                if (imageMsgEntity.paramJson != null) {
                    // The set search runs only for image messages that have a file id and
                    // paramJson, and are marked as original emoji or have ftype 2.
                    if (imageMsgEntity.isOriginalEmoji() || imageMsgEntity.ftype == 2) {
                        String fileId = imageMsgEntity.fileId;
                        List<EmotionSet> list = EmotionDataManager.getInstance()
                                .getAllEmotionSets();
                        for (EmotionSet set : list) {
                            // Sets without emotions and basic sets are skipped, so only the other
                            // sets can supply a url.
                            if (set.getEmotions() == null
                                    || set instanceof BasicEmotionSet) {
                                continue;
                            }
                            for (EmotionItem item : set.getEmotions()) {
                                if (fileId.equals(item.getFileId())) {
                                    url = set.getBaseUri() + item.getGifPicture();
                                    // break leaves only the inner loop. Later sets are still
                                    // searched, so a match in a later set replaces an earlier one.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no set matched, the url is built from the wrapped entity's file id with the
        // ORIGINAL download type.
        if (url == null) {
            url = YzjRemoteUrlAssembler.getDownloadUrl(fileEntity.fileId,
                    YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong");
        }
        return url;
    }
}
