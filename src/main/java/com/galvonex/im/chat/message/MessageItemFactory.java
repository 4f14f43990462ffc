/*
 * Builds outgoing SendMessageItem objects from files, URIs, share beans, recordings and received
 * messages, and decides which received messages may be shown. Message kinds are numeric msgType
 * codes; file details go into a JSON param string. Voice attachments live at paths derived from
 * msgId, so creating or cloning a voice message moves files on disk to the new id's paths. The
 * class also resolves sender display names from caches and writes a group row through
 * XTMessageDataHelper.
 */
package com.galvonex.im.chat.message;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.TextCodec;
import com.galvonex.domain.PersonBrief;
import com.galvonex.domain.ShareImageBean;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息内部类转换工具
 */
public class MessageItemFactory {

    /**
     * 对RecMessageItem消息进行再次过滤，是否需要屏蔽文件或图片
     */
    public static RecMessageItem filterDisplayableMessage(RecMessageItem item, boolean hideFileAndImage) {
        // Null means "do not display"; isDisplayableMessage depends on this. Each check below
        // returns null as soon as it matches, so order only decides which rule rejects an item
        // first.
        if (item == null) {
            return null;
        }

        int msgType = item.msgType;

        // These four types are rejected whatever hideFileAndImage says.
        if (msgType == 13 ||
                msgType == 14 ||
                msgType == 16 ||
                msgType == 23) {
            return null;
        }

        if (item.status == 5) {
            return null;
        }
        //过滤旧版emoji
        if (MessageUtils.isOriginalEmoji(item)) {
            return null;
        }

        // ftype 2 is always rejected, while ftype 3 is rejected only in the non-hiding branch
        // below.
        if (item.ftype == 2) {
            return null;
        }

        // When hiding, message types 3, 7 and 5 are rejected and ftype 3 items pass. When not
        // hiding, those types pass and ftype 3 items are rejected.
        if (hideFileAndImage) {
            if (msgType == 3 || msgType == 7 || msgType == 5) {
                return null;
            }
        } else {
            if (item.ftype == 3) {
                return null;
            }
        }
        return item;
    }

    /**
     * Returns null for null info. Otherwise the item's param holds the file metadata, and msgType
     * is 8, or 15 when the file is encrypted.
     */
    public static SendMessageItem createFileMessage(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }

        SendMessageItem messageInfo = new SendMessageItem();
        String fileName = fileInfo.getFileName();
        String fileExt = fileInfo.getFileExt();
        // Size is stored as a decimal string, e.g. length 2048 becomes "2048".
        String fileSize = String.valueOf(fileInfo.getFileLength());
        String fileId = fileInfo.getFileId();
        String mTime = fileInfo.getUploadDate();
        String folderId = fileInfo.getFolderId();
        String folderName = fileInfo.getFolderName();
        boolean isEncrypted = fileInfo.isEncrypted();
        try {
            messageInfo.msgType = 8;
            JSONObject json = new JSONObject();
            json.put("name", fileName);
            json.put("ext", fileExt);
            json.put("size", fileSize);
            json.put("file_id", fileId);
            json.put("mtime", mTime);
            json.put("isEncrypted", isEncrypted);
            if (!TextUtils.isEmpty(folderId)) {
                json.put("folderId", folderId);
            }
            if (!TextUtils.isEmpty(folderName)) {
                json.put("folderName", folderName);
            }
            // Image extensions get ftype 1; every other file gets ftype 0 plus unreadMonitor "1".
            if (ImageUitls.isImageFileName(fileExt)) {
                json.put("ftype", 1);
            } else {
                json.put("ftype", 0);
                json.put("unreadMonitor", "1");
            }
            if (isEncrypted) {//密级文件
                messageInfo.msgType = 15;
            }
            if (fileName != null) {
                // msgLen is the file name's character count, e.g. "a.pdf" gives 5; it stays at its
                // default when the name is null.
                messageInfo.msgLen = Integer.parseInt("" + fileName.length());
            }
            // Content is the normal or encrypted file prefix, a colon, then the name.
            messageInfo.content = (isEncrypted ? SendMessageItem.FILE_SEC_NORMAL_CONTENT : SendMessageItem.FILE_NORMAL_CONTENT) + ":" + fileName;
            messageInfo.param = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageInfo;
    }

    public static SendMessageItem cloneWithRecognizedText(RecMessageItem item, String fixedText) {
        SendMessageItem messageItem = null;
        try {
            // The copy gets a fresh UUID msgId. Voice files are stored by msgId, so the voice and
            // amr files are renamed from the old id's paths to the new id's paths.
            messageItem = SendMessageItem.changeFromRecMessageItem(item);
            messageItem.msgId = UUID.randomUUID().toString();
            File srcFile = new File(MessageFileUtils.getVoiceFilePath(item.msgId));
            if (srcFile.exists()) {
                String tarFilePath = MessageFileUtils.getVoiceFilePath(messageItem.msgId);
                srcFile.renameTo(new File(tarFilePath));
                // The amr rename is attempted whenever the voice file existed; File.renameTo just
                // returns false when the amr file is absent.
                File file = new File(MessageFileUtils.getAmrFilePath(item.msgId));
                file.renameTo(new File(MessageFileUtils.getAmrFilePath(messageItem.msgId)));
                messageItem.localPath = tarFilePath;
            }

            JSONObject json;
            // The emptiness test reads item.paramJson, but a non-empty case parses the copied
            // messageItem.param. Both branches then add the corrected text and mark it as fixed.
            if (TextUtils.isEmpty(item.paramJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(messageItem.param);
            }
            json.put("recognizedText", fixedText);
            json.put("recognizedTextIsFixed", true);
            messageItem.param = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageItem;
    }

    /**
     * 屏幕宽高获取
     *
     * @return int[0]为宽，int[1]为高
     */
    public static int[] getScreenMeasureSpecs(Context context, int mode) {

        // The width spec uses the caller's mode, while the height spec is always UNSPECIFIED.
        // Element 0 is width and element 1 is height.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, mode);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.UNSPECIFIED);
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /**
     * Each row may be a String path, a Uri (resolved to a path through FILE_CACHE_DIR) or a
     * ShareImageBean. Any other type keeps the empty path and is skipped, as is any row whose path
     * resolves empty.
     */
    public static List<SendMessageItem> createSendItems(ArrayList<Object> uriRows, Context context) {
        List<SendMessageItem> result = new ArrayList<>();
        int index = 0;
        while (index < uriRows.size()) {
            Object obj = uriRows.get(index);
            String path = "";
            if (obj instanceof String) {
                path = (String) obj;
            } else if (obj instanceof Uri) {
                Uri uri = (Uri) obj;
                path = TextCodec.getPathFromUri(context, uri, CommonConstants.FILE_CACHE_DIR);
            } else if (obj instanceof ShareImageBean) {
                ShareImageBean bean = (ShareImageBean) obj;
                path = bean.getPath();
            }

            if (!TextUtils.isEmpty(path)) {
                SendMessageItem messageItem = new SendMessageItem();
                File file = new File(path);
                //不存在的文件转成文字形式
                if (!file.exists()) {
                    messageItem.content = path;
                    messageItem.msgType = 2;
                } else {
                    messageItem.content = ChatMsgConstants.FILE_NORMAL_CONTENT + file.getName();
                    messageItem.localPath = path;
                    messageItem.msgType = 8;
                    JSONObject voiceJson = new JSONObject();
                    // The path is lowercased first, so "IMG.JPG" yields "jpg" and matches the
                    // image list.
                    String ext = FileUtils2.getFileExtension(path.toLowerCase());
                    if (TextUtils.equals(ext, "png") ||
                            TextUtils.equals(ext, "jpeg") ||
                            TextUtils.equals(ext, "bmp") ||
                            TextUtils.equals(ext, "webp") ||
                            TextUtils.equals(ext, "jpg") ||
                            TextUtils.equals(ext, "gif")) {
                        try {
                            voiceJson.put("ext", ext);
                            voiceJson.put("ftype", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Image rows switch to type 4 but keep the file-prefixed content set
                        // above; non-images stay type 8 with the file name in param.
                        messageItem.msgType = 4;
                    } else {
                        try {
                            voiceJson.put("ftype", 0);
                            voiceJson.put("name", file.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    messageItem.param = voiceJson.toString();
                }
                result.add(messageItem);
            }
            index++;
        }
        return result;
    }

    /**
     * Unlike createSendItems, a String row here is sent as text content rather than treated as a
     * path. Null or empty input returns an empty list.
     */
    public static List<SendMessageItem> createSendItemsForGroup(ArrayList<Object> uriRows, String groupId) {
        List<SendMessageItem> result = new ArrayList<>();
        if (uriRows == null || uriRows.isEmpty()) {
            return result;
        }
        int index = 0;
        while (index < uriRows.size()) {
            // The index advances as each row is read, so every continue below still moves to the
            // next row.
            Object obj = uriRows.get(index++);

            SendMessageItem messageItem = null;
            if (obj instanceof Uri) {
                Uri uri = (Uri) obj;
                // Uses the application context because no Context is passed in.
                String path = TextCodec.getPathFromUri(MelvenixApplication.getContext(), uri, CommonConstants.FILE_CACHE_DIR);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                messageItem = createLocalFileItem(path, groupId);
                if (messageItem == null) {
                    continue;
                }
            } else if (obj instanceof String) {
                messageItem = new SendMessageItem();
                messageItem.groupId = groupId;
                messageItem.msgType = 2;
                messageItem.content = (String) obj;
                result.add(messageItem);
                continue;
            } else if (obj instanceof ShareImageBean) {
                String path = ((ShareImageBean) obj).getPath();
                messageItem = createLocalFileItem(path, groupId);
                if (messageItem == null) {
                    continue;
                }
            } else {
                continue;
            }
            result.add(messageItem);
        }
        return result;
    }

    /**
     * Moves recorded videos into the video cache dir and names them after the uploaded file's name
     * and file_id from param. Missing keys give empty strings via optString, e.g. "_.mp4".
     */
    public static void renameVideoFiles(SendMessageItem item) {
        if (null == item || TextUtils.isEmpty(item.param)) {
            return;
        }

        try {
            List<String> filePaths = item.filePath;
            JSONObject json = new JSONObject(item.param);
            String fileId = json.optString("file_id");
            String name = json.optString("name");
            String videoCachePath = PathUtils.getVideoCacheDir();

            //更改文件名为当前返回的fileId
            for (String path : filePaths) {
                // Only files under the video record dir with an mp4 or mov extension, compared
                // case-insensitively, are renamed.
                if (TextUtils.isEmpty(path) || !path.startsWith(PathUtils.getVideoRecordDir())) {
                    continue;
                }
                String ext = FilenameUtils.getExtension(path).toLowerCase();
                if (!TextUtils.equals("mp4", ext) && !TextUtils.equals("mov", ext)) {
                    continue;
                }

                File videoFile = new File(path);
                if (videoFile.exists()) {
                    String[] strings = path.split("\\.");
                    // The extension keeps its original case. Example: a.MOV with name "clip" and
                    // file_id "f1" becomes <cacheDir>clip_f1.MOV.
                    String pathName = videoCachePath + name + "_" + fileId + "." + strings[strings.length - 1];
                    videoFile.renameTo(new File(pathName));
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null filePath list, is printed and ends the
            // remaining renames.
            e.printStackTrace();
        }
    }

    /**
     * Returns the sender's PersonDetail and, through ouTypeResult[0] when given, a display alias.
     * An empty id, or an id missing from Cache, gives null for both.
     */
    public static PersonDetail resolvePersonDetail(String fromUserId, HashMap<String, PersonBrief> personExtensionCache, HashMap<String, String> markNameCache,String[] ouTypeResult) {
        PersonDetail personDetail = null;
        String aliasName = null;
        if (Me.get().isCurrentMe(fromUserId)) {
            // The current user returns early, so ouTypeResult is left untouched in this case.
            personDetail = Me.get().getMe();
            applyAliasToDetail(personDetail, markNameCache);
            return personDetail;
        } else if (!TextUtils.isEmpty(fromUserId)) {
            personDetail = Cache.getPersonDetail(fromUserId);
            if (personDetail != null) {
                // The mark name, if any, overwrites the name on the returned object before it
                // becomes the alias.
                applyAliasToDetail(personDetail, markNameCache);
                aliasName = personDetail.name;
            }

            // For external persons found in the brief cache, workStatus is copied across. A team
            // name different from the name is appended, e.g. "Li" and "Sales" give "Li(Sales)".
            if (personDetail != null && personDetail.isExtPerson() && personExtensionCache != null) {
                PersonBrief brief = personExtensionCache.get(personDetail.wbUserId);
                if (brief != null) {
                    personDetail.workStatus = brief.workStatus;
                    if (!TextUtils.isEmpty(brief.teamName) && !brief.teamName.equals(personDetail.name)) {
                        aliasName = personDetail.name + "(" + brief.teamName + ")";
                    }
                }
            }
        }

        if (ouTypeResult != null && ouTypeResult.length > 0) {
            ouTypeResult[0] = aliasName;
        }
        return personDetail;
    }

    /**
     * Mutates personDetail.name in place when markNameCache has a non-empty entry for its id. A
     * null detail or a null cache is a no-op.
     */
    public static void applyAliasToDetail(PersonDetail personDetail, HashMap<String, String> markNameCache) {
        if (personDetail != null && markNameCache != null) {
            String aliasName = markNameCache.get(personDetail.id);
            if (!TextUtils.isEmpty(aliasName)) {
                personDetail.name = aliasName;
            }
        }
    }

    /**
     * Builds a text message (type 2) that quotes item.
     */
    public static SendMessageItem createReplyItem(RecMessageItem item, HashMap<String, PersonBrief> cache) {
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.msgType = 2;
        sendMessageItem.replyMsgId = item.msgId;
        // The root is inherited when item already has one. If item is not a reply, item itself
        // becomes the root. A reply without a root leaves replyRootMsgId unset.
        if (!TextUtils.isEmpty(item.replyRootMsgId)) {
            sendMessageItem.replyRootMsgId = item.replyRootMsgId;
        } else if (TextUtils.isEmpty(item.replyMsgId)) {
            sendMessageItem.replyRootMsgId = item.msgId;
        }
        String personName = null;
        // The quoted sender's name comes from the group robot cache for bot ids other than the one
        // excluded id. For the current user it comes from the group nickname or the user's own
        // name. For anyone else it comes from the group nickname or the resolved detail.
        if (IdCheckUtils.isBotId(item.fromUserId) && !"BOT-11000".equals(item.fromUserId)) {
            RobotCtoModel robotModel = GroupRobotCache.queryRobot(item.groupId, item.fromUserId);
            if (robotModel != null) {
                personName = robotModel.getRobotName();
            }
        } else if (Me.get().isCurrentMe(item.fromUserId)) {
            personName = GroupNicknameStore.getNicknameByGroupIdPersonId(item.groupId, item.fromUserId);
            if (TextUtils.isEmpty(personName)) {
                boolean isTempGroup = ChatIdUtils.isTempGroup(item.groupId);
                personName = Me.get().getMeName(isTempGroup);
            }
        } else {
            String nickname = GroupNicknameStore.getNicknameByGroupIdPersonId(item.groupId, item.fromUserId);
            if (!TextUtils.isEmpty(nickname)) {
                personName = nickname;
            } else {
                // No mark-name cache is passed, so no alias replaces the cached name here.
                PersonDetail customer = resolvePersonDetail(item.fromUserId, cache,null,null);
                if (customer != null) {
                    personName = customer.name;
                }
            }
        }
        sendMessageItem.replyPersonName = personName;
        sendMessageItem.replyPersonId = item.fromUserId;

        // Types 8 and 15 become an image reply (type 2 with a download URL) when ftype is 1 or the
        // extension is an image. They become a file reply (type 3 with a preview URI) when ftype
        // is -1 or 0. Other ftype values leave replyType unset.
        if (item.msgType == 8 || item.msgType == 15) {
            FileMsgEntity file = new FileMsgEntity(item);
            if (item.ftype == 1
                    || ImageUitls.isImageFileName(file.ext)) {
                sendMessageItem.replyType = 2;
                sendMessageItem.replyImgUrl = YzjRemoteUrlAssembler
                        .getDownloadUrl(file.fileId,
                                YzjRemoteUrlAssembler.DownloadType.NONE, "xuntong");
                sendMessageItem.replySummary = ResourceUtils.getString(R.string.reply_image_summary);
            } else if (item.ftype == -1 || item.ftype == 0) {
                sendMessageItem.replyType = 3;
                sendMessageItem.replySummary = file.name;
                sendMessageItem.replyTitle = ResourceUtils.getString(R.string.file_type_name);
                String sb = "cloudhub://filepreview?fileid=" +
                        file.fileId +
                        "&filename=" +
                        UrlUtils2.encodeURL(file.name) +
                        "&filesize=" + file.size +
                        "&fileext=" + file.ext;
                sendMessageItem.replyURI = sb;
            }
        } else if (item.msgType == 7) {
            sendMessageItem.replyType = 3;
            AppShareMsgEntity shareInfo = new AppShareMsgEntity(item);
            // The title is the app name in square brackets, or a default string when appName is
            // empty.
            sendMessageItem.replyTitle = TextUtils.isEmpty(shareInfo.appName) ? ResourceUtils.getString(R.string.default_reply_title) : "[" + shareInfo.appName + "]";
            sendMessageItem.replyURI = "cloudhub://lightapp?appid=" + shareInfo.lightAppId + "&urlparam=" + UrlUtils2.encodeURL(shareInfo.webpageUrl);
            sendMessageItem.replySummary = shareInfo.title;
        } else if (item.msgType == 22) {
            sendMessageItem.replyType = 3;
            MiniProgramMsgEntity miniProgramEntity = new MiniProgramMsgEntity(item);
            sendMessageItem.replyTitle = "[" + ResourceUtils.getString(R.string.mini_program) + "]";
            sendMessageItem.replyURI = miniProgramEntity.webpageUrl;
            sendMessageItem.replySummary = miniProgramEntity.miniProgramTitle;
        } else if (item.msgType == 3) {
            VoiceMsgEntity entity = new VoiceMsgEntity(item);
            sendMessageItem.replyType = 1;
            // The summary is the voice prefix plus any recognized text. Returning early without
            // text gives the same item as falling through.
            sendMessageItem.replySummary = ChatMsgConstants.VOICE_NORMAL_CONTENT;
            if (TextUtils.isEmpty(entity.recognizedText)) {
                return sendMessageItem;
            }
            sendMessageItem.replySummary += entity.recognizedText;
        } else {
            sendMessageItem.replyType = 1;
            // All other types use the received item's own reply summary.
            sendMessageItem.replySummary = item.getSendReplySummary();
        }
        return sendMessageItem;
    }

    /**
     * Returns null for an empty path, a length below 1, or a missing or empty recording. Otherwise
     * the recording is copied to the msgId's voice path, the original is moved to the msgId's amr
     * path, and a sibling .xtp file is moved along with it.
     */
    public static SendMessageItem createVoiceMessage(String amrPath, String recognizedText, int msgLen, String msgId) {
        if (TextUtils.isEmpty(amrPath)) {
            return null;
        }
        if (msgLen < 1) {
            return null;
        }
        File srcFile = new File(amrPath);
        if (!srcFile.exists() || srcFile.length() <= 0L) {
            return null;
        }
        SendMessageItem messageItem = new SendMessageItem();
        messageItem.msgId = msgId;
        messageItem.msgLen = msgLen;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            messageItem.msgType = 3;
            //复制录音文件到消息的语音路径，原文件移到消息的amr路径
            File voiceFile = new File(MessageFileUtils.getVoiceFilePath(messageItem.msgId));
            in = new FileInputStream(srcFile);
            // The copy is made before the rename, so localPath points to the copy while the
            // original ends up at the amr path.
            out = new FileOutputStream(voiceFile);
            MessageFileUtils.copyStream(in, out);
            messageItem.content = ChatMsgConstants.VOICE_NORMAL_CONTENT;
            // param is only set when recognized text exists.
            if (!TextUtils.isEmpty(recognizedText)) {
                JSONObject json = new JSONObject();
                json.put("recognizedText", recognizedText);
                messageItem.param = json.toString();
            }
            messageItem.localPath = voiceFile.getAbsolutePath();
            srcFile.renameTo(new File(MessageFileUtils.getAmrFilePath(messageItem.msgId)));
            moveXtpFile(amrPath, messageItem.msgId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during copy or JSON building discards the item. Streams are still closed
            // in finally, and errors from close are swallowed.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return messageItem;
    }

    private static void moveXtpFile(String amrPath, String msgId) {
        // String.replace swaps every ".amr" occurrence, e.g. "/r/a.amr" gives "/r/a.xtp". Only an
        // existing non-empty .xtp file is moved to the msgId's xtp path.
        String xtpPath = amrPath.replace(".amr", ".xtp");
        if (TextUtils.isEmpty(xtpPath)) {
            return;
        }
        File xtpFile = new File(xtpPath);
        if (xtpFile.exists() && xtpFile.length() > 0L) {
            xtpFile.renameTo(new File(MessageFileUtils.getXtpFilePath(msgId)));
        }
    }

    /**
     * Builds an image (type 4) or file (type 8) item for one local path; every branch shown
     * returns a non-null item.
     */
    private static SendMessageItem createLocalFileItem(String path, String groupId) {
        SendMessageItem messageItem = new SendMessageItem();
        messageItem.groupId = groupId;
        messageItem.localPath = path;
        File file = new File(messageItem.localPath);
        String name = file.getName();
        // ext is the text after the last dot of the whole path, e.g. "/sdcard/x/photo.png" gives
        // "png". The check that the file name contains a dot keeps a dot in a directory name from
        // being used.
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            //xxx.png
            String[] split = messageItem.localPath.split("\\.");
            messageItem.ext = split[split.length - 1];
        }
        if (ImageUitls.isImageFileName(messageItem.ext)) {
            messageItem.msgType = 4;
            messageItem.content = ChatMsgConstants.IMAGE_NORMAL_CONTENT;
            String url = ImageUtils.getDefaultImageUrl(path);
            if (url != null) {
                // localPath may be replaced by a default image path from ImageUtils.
                messageItem.localPath = url;
            }
            messageItem.isGif = ActivityIntentTools.isGifUri(MelvenixApplication.getContext(), path) ? 1 : 0;
            // name and size describe the file at the possibly substituted localPath, while oriPath
            // keeps the input path.
            File imgFile = new File(messageItem.localPath);
            try {
                JSONObject json = new JSONObject();

                json.put("isEncrypted", false);
                json.put("name", imgFile.getName());
                json.put("size", imgFile.length());
                json.put("ftype", 1);//图片需要
                json.put("ext", messageItem.ext);
                json.put("oriPath", path);
                json.put("sendOriginImg", true);
                messageItem.param = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageItem.msgType = 8;
            messageItem.content = ChatMsgConstants.FILE_NORMAL_CONTENT + file.getName();
            try {
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("size", file.length());
                json.put("ftype", 0);
                json.put("ext", messageItem.ext);
                json.put("unreadMonitor", "1");
                messageItem.param = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageItem;
    }

    /**
     * No-op for a null group or an empty groupId. Otherwise lastUnReadCount is set to 1 on the
     * caller's object before its values are built and saved.
     */
    public static void saveGroupToDatabase(Group group) {
        if (group != null && !TextUtils.isEmpty(group.groupId)) {
            group.lastUnReadCount = 1;
            List<Group> groupList = new ArrayList<>();
            groupList.add(group);
            XTMessageDataHelper regularHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
            ContentValues groupValue = regularHelper.buildValuesWithLastUnread(group);
            regularHelper.bulkInsertValues(new ContentValues[]{groupValue});
            regularHelper.bulkSaveGroups(groupList, true);
            // Only external groups are also written through a second helper built with 4, reusing
            // the same ContentValues.
            if (!group.isExtGroup()) {
                return;
            }

            XTMessageDataHelper externalHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
            externalHelper.bulkInsertValues(new ContentValues[]{groupValue});
            externalHelper.bulkSaveGroups(groupList, true);
        }
    }

    public static boolean isDisplayableMessage(RecMessageItem item, boolean hideFileAndImage) {
        // True exactly when filterDisplayableMessage keeps the item.
        return filterDisplayableMessage(item, hideFileAndImage) != null;
    }
}
