/*
 * Represents one outgoing chat message, built from what the user picked in the UI, from a received
 * message, or from a shared file, video, news item or web link. Each factory method fills the
 * public fields and stores extra attributes in the JSON string param.
 * parseNotifyParamsByMarkBlocks can first work out notifyIds and isAtAll from the mark blocks, and
 * buildSendMessageItemParam then merges mention, importance and reply data into param. After
 * sending, changeToRec turns the item into a RecMessageItem for local display and renames local
 * voice and video files to match the acknowledgement. Items are mutable: clone makes shallow
 * copies, and the async mention path writes notifyIds from a worker thread.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.log.Logger;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要发送的消息体,一般点击发送时,根据界面选择的内容生成这个对象
 */
public class SendMessageItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 2843821277598571968L;

    public String groupId;

    public String toUserId;

    public String publicId;

    public String content;

    /**
     * Length value for the message; fromFileForShare sets it to the file name's character count,
     * and changeFromRecMessageItem falls back to param's "msgLen" when this is 0.
     */
    public int msgLen;

    public int msgType;

    /**
     * JSON object text holding type-specific attributes; it may be null, and the builders parse
     * it, add keys and write it back as a string.
     */
    public String param;

    public boolean important = false;

    /**
     * When true, changeToRec replaces the content with TRACELESS_NORMAL_CONTENT and the type with
     * 14, and fromFileForShare skips image and video detection.
     */
    public boolean traceless = false;

    /**
     * Created lazily by getBundle; changeFromRecMessageItem stores the copied voice file path
     * under "Voice".
     */
    public Bundle bundle;

    public int groupType;

    /**
     * Starts as a random UUID; changeFromRecMessageItem overwrites it with the received id, and
     * changeToRec replaces it with the acknowledged id when an ack is present.
     */
    public String msgId;

    public int isGif;

    public String sendTime;

    public String localPath;

    public String name;

    public boolean isVideo;

    public String ext;

    public String size;

    /**
     * Filled by changeFromRecMessageItem from param's "filePath" array, keeping only the String
     * entries.
     */
    public List<String> filePath;

    public String forwardGroupName;

    public String forwardPersonName;

    public String replyMsgId;

    public String replyPersonName;

    public String replyPersonId;

    public String replyRootMsgId;

    public String replySummary;

    public int replyType;

    public String replyTitle;

    public String replyImgUrl;

    public String replyURI;

    public String forwardSendTime;

    /**
     * Ids to notify in the mark-block path; handleMentionByMarkBlocks merges them with the replied
     * person into "notifyTo".
     */
    public Set<String> notifyIds;//新的提醒方式使用

    /**
     * Set to 1 by handleMentionByPersonName whenever any name is mentioned, even when no notify
     * keys end up in the JSON.
     */
    private int notifyType;//提醒类型（@）

    /**
     * Appended to by handleMentionByPersonName and never cleared there, so calling it again on the
     * same item adds the ids again.
     */
    private List<String> notifyTo;//被提醒者

    /**
     * When non-empty, a name match in handleMentionByPersonName counts only if the matched
     * person's id is in this list, and same-name people are then all accepted.
     */
    private List<String> mMentionIds;//被提醒者id

    /**
     * Written by parseNotifyParamsByMarkBlocks on every call and read by handleMentionByMarkBlocks
     * to choose between notifying everyone and notifying a list.
     */
    public boolean isAtAll;

    /**
     * Serialized under KEY_MENTION by handleMentionByMarkBlocks and scanned for "at" blocks by
     * parseNotifyParamsByMarkBlocks.
     */
    public List<MarkBlock> markBlocks;

    public int forwardType;

    public SendMessageItem() {
        // Each new item gets a unique id at once, so even an item that never goes through a
        // factory can be told apart locally.
        this.msgId = UUID.randomUUID().toString();
        // Writes the full call stack to the log on every construction, and factory methods
        // construct items often.
        Logger.db("yzj-im", "SMI ctor, call stack: " + Log.getStackTraceString(new Throwable("foo")));
    }

    public static final int TRACELESS_MAX_INPUT = 140;
    /**
     * These placeholders are resolved once, when the class is first loaded, so they keep the text
     * of the resource lookup at that moment.
     */
    public static final String TRACELESS_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_273);
    public static final String VOICE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_274);
    public static final String IMAGE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_275);
    public static final String FILE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_276);
    public static final String FILE_SEC_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_277);

    /**
     * JSON key under which the mark blocks are sent.
     */
    private static final String KEY_MENTION = "desc";

    /**
     * Uses the non-forward, non-first-parse path, so mentions are resolved by matching person
     * names against group members.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem ins) {
        return buildSendMessageItemParam(ins, false, false);
    }

    /**
     * Changes ins in place and returns the same object. It parses param, or starts from an empty
     * object when param is null, and adds mention keys only for non-empty content. isFirstParse
     * picks the mark-block path, which expects parseNotifyParamsByMarkBlocks to have run already;
     * otherwise it looks up names. Reply fields follow, local-only keys are stripped, and the
     * result is written back. If param is not valid JSON, or a put fails, the JSONException is
     * caught and param stays exactly as it was.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem ins, boolean isForward, boolean isFirstParse) {
        if (isForward) {//转发的消息保持原样
            // Forwarded items keep their param untouched, including any local-only keys.
            return ins;
        }
        try {
            JSONObject json = null;
            if (ins.param != null) {
                json = new JSONObject(ins.param);
            } else {
                json = new JSONObject();
            }
            // An empty content, for example a pure image message, skips all mention handling, so
            // no notify or "desc" keys are added.
            boolean isTextMsg = !StringUtils2.isEmpty(ins.content);
            if (isTextMsg) {
                if (isFirstParse) {
                    handleMentionByMarkBlocks(json, ins);
                } else {
                    handleMentionByPersonName(json, ins);
                }
            }

            if (ins.important) {
                json.put("important", ins.important);//重要消息标记
            }
            // replyMsgId is the trigger: the four id and name fields plus replyType are always
            // written, while summary, title, image URL and URI are written only when non-empty.
            if (!TextUtils.isEmpty(ins.replyMsgId)) {//回复消息的单独处理
                json.put("replyMsgId", ins.replyMsgId);//回复消息的ID（不是根消息的）
                json.put("replyPersonName", ins.replyPersonName);//回复消息的人的姓名
                json.put("replyPersonId", ins.replyPersonId);//回复消息的人的ID
                json.put("replyRootMsgId", ins.replyRootMsgId);//根消息的ID
                if (!TextUtils.isEmpty(ins.replySummary)) {
                    json.put("replySummary", ins.replySummary);
                }
                if (!TextUtils.isEmpty(ins.replyTitle)) {
                    json.put("replyTitle", ins.replyTitle);
                }
                if (!TextUtils.isEmpty(ins.replyImgUrl)) {
                    json.put("replyImgUrl", ins.replyImgUrl);
                }
                if (!TextUtils.isEmpty(ins.replyURI)) {
                    json.put("replyURI", ins.replyURI);
                }
                json.put("replyType", ins.replyType);

            }

            // 移除仅在本地使用的参数
            json.remove("LocalDrawableKey");
            // Removed last, so keys added earlier or already in the incoming param that are meant
            // only for the device are never serialized into the outgoing message.
            json.remove("__android_local_param");

            ins.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ins;
    }

    /**
     * 把接受的消息转换为的要发送的消息
     *
     * @param msg
     * @return
     */
    public static SendMessageItem changeFromRecMessageItem(RecMessageItem msg) {
        // Unlike fromRecMsgForShare, this keeps the received msgId and sendTime, so the result
        // stands for the same message and not a new one.
        if (null == msg) {
            return null;
        }
        SendMessageItem out = new SendMessageItem();
        out.msgId = msg.msgId;
        out.sendTime = msg.sendTime;

        out.msgType = msg.msgType;
        // Type 10 is changed to 8, so the later checks in isNeedUpload and the file handling in
        // changeToRec see it as type 8.
        if (out.msgType == 10) {
            out.msgType = 8;
        }
        out.content = msg.content;
        out.msgLen = msg.msgLen;
        out.isGif = msg.isGif;
        out.localPath = msg.localPath;
        out.important = msg.important;
        // 语音消息需要加载声音
        if (out.msgType == 3) {
            // For type 3 the playable voice file is needed: if it is missing it is copied from the
            // source path, and only a successful copy records its path in the bundle.
            File file = new File(MessageFileUtils.getVoiceFilePath(msg.msgId));
            if (!file.exists()) {
                File srcFile = new File(MessageFileUtils.getVoiceSourcePath(msg
                        .msgId));
                if (srcFile.exists()) {
                    try (FileInputStream srcIn = new FileInputStream(srcFile);
                         FileOutputStream dstOut = new FileOutputStream(file)) {
                        MessageFileUtils.copyStream(srcIn, dstOut);
                        out.getBundle()
                                .putString("Voice", file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy deletes the partial target file, so a later call does not
                        // mistake it for a complete voice file.
                        file.delete();
                    }
                }
            } else {
                out.getBundle().putString("Voice", file.getAbsolutePath());
            }
        }
        // param is copied as is; for types 8 and 4 it is also read for isVideo, size and filePath,
        // and "msgLen" is used only when the received length is 0.
        if (msg.paramJson != null) {
            out.param = msg.paramJson;
            if (out.msgType == 8
                    || out.msgType == 4) {
                try {
                    JSONObject json = new JSONObject(msg.paramJson);
                    out.isVideo = json.optBoolean("isVideo");
                    if (out.msgLen == 0) {
                        out.msgLen = json.optInt("msgLen");
                    }
                    out.size = json.optString("size");
                    JSONArray jsonArray = json.optJSONArray("filePath");
                    List<String> filePathList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (String.class.isInstance(jsonArray.get(i))) {
                                filePathList.add((String) jsonArray.get(i));
                            }
                        }
                        // filePath is set only when the array key exists; a parse error is ignored
                        // and leaves the fields already read in place.
                        out.filePath = filePathList;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return out;
    }

    /**
     * 发送第三方应用的文件类
     *
     * @param xTMessage
     * @return
     */
    public static SendMessageItem fromFileForShare(KdFileInfo xTMessage) {
        // With no template, fromFileForShare starts from two fresh items, so no group, traceless
        // flag or content is inherited.
        return fromFileForShare(xTMessage,null);
    }

    /**
     * out is a shallow clone of the template and is returned, while in is the template itself and
     * is used to read traceless, content and groupId. Smart documents become type 17 with an
     * online-document payload. Other files are sorted by extension into image, video or plain
     * file, and every one of them ends as type 8 with an "ftype" in param. The template's param is
     * kept and extended. A JSONException leaves out.param as cloned from the template.
     */
    public static SendMessageItem fromFileForShare(KdFileInfo xTMessage, SendMessageItem sendMessageItemOld) {
        if (xTMessage == null) {
            return null;
        }
        SendMessageItem out = null;
        SendMessageItem in = null;
        if(sendMessageItemOld == null){
            out = new SendMessageItem();
            in = new SendMessageItem();
        }else{
            out = (SendMessageItem)sendMessageItemOld.clone();
            in = sendMessageItemOld;
        }
        try {
            JSONObject paramJson = null;
            if (out.param != null) {
                paramJson = new JSONObject(out.param);
            } else {
                paramJson = new JSONObject();
            }


            String fileName = xTMessage.getFileName();

            if (xTMessage.isSmartDoc()) {
                String docType = "unknow";
                // Commons IO returns the text after the last dot. "doc", "xls" and "ppt" match as
                // substrings (so "docx" maps to "doc"), "txt" and "pdf" must match exactly, and
                // anything else stays "unknow".
                String ext = FilenameUtils.getExtension(fileName);
                if (ext != null) {
                    if (ext.contains("doc")) {
                        docType = "doc";
                    } else if (ext.contains("xls")) {
                        docType = "xls";
                    } else if (ext.contains("ppt")) {
                        docType = "ppt";
                    } else if (ext.equals("txt")) {
                        docType = "txt";
                    } else if (ext.equals("pdf")) {
                        docType = "pdf";
                    }
                }
                paramJson.put("appName", ResourceUtils.getString(R.string.office_online));
                paramJson.put("fileId", xTMessage.getFileId());
                paramJson.put("fileName", fileName);
                paramJson.put("lightAppId", "10882");

                String thumbUrl = "https://www.app-host.example/online-docs/img/" + docType + ".png";
                paramJson.put("thumbUrl", thumbUrl);
                paramJson.put("title", fileName);
                paramJson.put("unreadMonitor", "1");
                paramJson.put("webpageUrl", "fileId=" + xTMessage.getFileId());

                // Content is the localized online-document label in brackets followed by the file
                // name, formatted with Locale.US.
                out.content = String.format(Locale.US, "[%s]%s", ResourceUtils.getString(R.string.office_online), fileName);
                out.msgType = 17;
            } else {

                String fileExt = xTMessage.getFileExt();


                //阅后即焚模式不能发图片
                if((in==null || !in.traceless)){
                        if(TextUtils.equals(fileExt,"png")){
                        out.msgType = 4;
                    }
                    if(TextUtils.equals(fileExt,"jpg") || TextUtils.equals(fileExt,"gif")
                            ){
                        out.msgType = 4;
                    }
                    if(TextUtils.equals(fileExt,"mp4")){
                        out.isVideo = true;
                    }
                }
                out.ext = fileExt;
                paramJson.put("ext", fileExt);

                paramJson.put("size", String.valueOf(xTMessage.getFileLength()));
                paramJson.put("file_id", xTMessage.getFileId());
                paramJson.put("isEncrypted", xTMessage.isEncrypted());
                // Example: "a.gif" sets msgType 4, so ftype 2 and emojiType "original" are
                // written, then msgType becomes 8. For "a.png" ftype is 1.
                if (out.msgType == 4) {
                    if (TextUtils.equals(fileExt, "gif")) {
                        paramJson.put("ftype", 2);
                        paramJson.put("emojiType", "original");
                    } else {
                        paramJson.put("ftype", 1);
                    }
                    // out.ext was just set to fileExt, so this jpg fallback is reached only when
                    // the template already had msgType 4 and the file has no extension.
                    if (TextUtils.isEmpty(out.ext)) {
                        paramJson.put("ext", "jpg");
                        paramJson.put("name", ResourceUtils.getString(R.string.ext_468));
                    } else {
                        paramJson.put("ext", out.ext);
                        paramJson.put("name", String.format(ResourceUtils.getString(R.string.ext_469), out.ext));
                    }
                    // The default image content is used only when the template had none; otherwise
                    // the template's content, copied by clone, is kept.
                    if (TextUtils.isEmpty(in.content)) {
                        out.content = ResourceUtils.getString(R.string.ext_470);
                    }
                    out.msgType = 8;
                } else if(out.msgType == 8 && out.isVideo ){
                    if(TextUtils.isEmpty(fileExt)){
                        paramJson.put("ext", "mp4");
                        paramJson.put("name", fileName + ".mp4");
                    }
                    out.content = ResourceUtils.getString(R.string.ext_471);
                    out.msgType = 8;
                }  else {
                    paramJson.put("ftype", 0);
                    out.content = String.format(ResourceUtils.getString(R.string.ext_472), fileName);
                    out.msgType = 8;
                    paramJson.put("name", fileName);
                    paramJson.put("unreadMonitor", "1");
                }
            }
            out.groupId = in.groupId;
            if(fileName!=null){
                // Example: "report.pdf" gives msgLen 10; the parse of the length text only returns
                // the same length.
                out.msgLen = Integer.parseInt(fileName.length()+"");
            }
            out.param = paramJson.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * sendMessageItemOld must not be null because it is cloned at once. Unlike fromFileForShare,
     * param is built from scratch, so keys in the template's param are not carried over. The size
     * comes from the template when it has one, otherwise from the file length, and the type is
     * always 8 with the given ftype and preview id.
     */
    public static SendMessageItem fromVideoForShare(KdFileInfo xTMessage, String previewUrl, int ftype, SendMessageItem sendMessageItemOld) {

        if (xTMessage == null) {
            return null;
        }
        SendMessageItem out = (SendMessageItem)sendMessageItemOld.clone();
        try {
            JSONObject paramJson = new JSONObject();

            String fileName = xTMessage.getFileName();


            paramJson.put("name", xTMessage.getFileName());

            String ext = xTMessage.getFileExt();
            // When the file has no extension field, the last dot-separated part of the name is
            // used, for example "clip.v2.mp4" gives "mp4".
            if(TextUtils.isEmpty(xTMessage.getFileExt()) && !TextUtils.isEmpty(fileName) && fileName.contains(".")){
                String[] split = fileName.split("\\.");
                ext = split[split.length - 1];
            }
            paramJson.put("ext", ext);
            paramJson.put("size", TextUtils.isEmpty(sendMessageItemOld.size) ? String.valueOf(xTMessage.getFileLength()) : sendMessageItemOld.size);
            paramJson.put("file_id", xTMessage.getFileId());
            paramJson.put("isEncrypted", xTMessage.isEncrypted());
            paramJson.put("previewId",previewUrl);
            paramJson.put("ftype", ftype);


            out.msgType = 8;
            out.groupId = sendMessageItemOld.groupId;
            out.content =  MelvenixApplication.getContext().getString(R.string.multexpression_item_video);
            // Content is the localized video label wrapped in square brackets.
            out.content = "[" + out.content+"]";

            out.param = paramJson.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * 发送第三方应用的图文消息，带多条
     *
     * @param appName
     * @param recMessageItem
     * @param index
     * @param group
     * @return
     */
    public static SendMessageItem fromNewsForShare(String appName, RecMessageItem recMessageItem, int index,
                                                   Group group) {
        // Only image-text entities are accepted; for anything else null is returned. An index past
        // the end of the attachments falls back to 0. Attachment fields map to the link payload of
        // type 7, and the thumbnail comes from the attachment image or, for the first item of a
        // public account group, from the group header.
        SendMessageItem out = new SendMessageItem();
        JSONObject json = new JSONObject();
        ImageTextMsgEntity imgTxtMsg;
        if (recMessageItem instanceof ImageTextMsgEntity) {
            imgTxtMsg = new ImageTextMsgEntity(recMessageItem);
        } else {
            return null;
        }
        out.content = imgTxtMsg.content;
        if (imgTxtMsg.attaches.size() <= index) {
            index = 0;
        }
        try {
            json.put("title", imgTxtMsg.attaches.get(index).title);
            if (!TextUtils.isEmpty(imgTxtMsg.attaches.get(index).imageUrl)) {
                json.put("thumbUrl", imgTxtMsg.attaches.get(index).imageUrl);

            } else if (group != null && group.isPublicAccount() && !TextUtils.isEmpty(group.headerUrl) && index == 0) {
                json.put("thumbUrl", group.headerUrl);
            }
            json.put("thumbData", imgTxtMsg.attaches.get(index).imageUrl);
            json.put("appName", appName);
            json.put("webpageUrl", imgTxtMsg.attaches.get(index).url);
            json.put("content", imgTxtMsg.attaches.get(index).text);
            json.put("lightAppId", imgTxtMsg.attaches.get(index).appid);
            out.msgType = 7;
            out.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first attachment keeps the entity's own content as the text; any later one uses its
        // own title.
        if (index > 0) {
            out.content = imgTxtMsg.attaches.get(index).title;
        }
        return out;
    }

    /**
     * 转发接收到的消息，回复消息会去掉其中的回复参数
     *
     * @param RecMessageItemForShare
     * @param menuIndex
     * @return
     */
    public static SendMessageItem fromRecMsgForShare(RecMessageItem RecMessageItemForShare, int menuIndex) {
        // A new msgId is generated, not copied, so the forward is a separate message. The received
        // type (10 changed to 8), content and media flags are carried over. For a reply message
        // the reply keys are removed from the copied param; other params are copied verbatim.
        if (null == RecMessageItemForShare) {
            return null;
        }
        SendMessageItem out = new SendMessageItem();


        out.msgType = RecMessageItemForShare.msgType;
        if (out.msgType == 10) {
            out.msgType = 8;
        }
        out.content = RecMessageItemForShare.content;
        out.isGif = RecMessageItemForShare.isGif;
        out.isVideo = RecMessageItemForShare.isVideo;
        out.msgLen = RecMessageItemForShare.msgLen;
        out.localPath = RecMessageItemForShare.localPath;
        if (RecMessageItemForShare.paramJson != null) {
            JSONObject jsonObject = null;
            String longJson = null;
            if(RecMessageItemForShare.isReplyMsg()) {
                try {
                     jsonObject = new JSONObject(RecMessageItemForShare.paramJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonObject==null){
                    // If a reply message's param cannot be parsed, the item is returned with param
                    // still null.
                    return out;
                }
                jsonObject.remove("replyMsgId");
                jsonObject.remove("replyRootMsgId");
                jsonObject.remove("replyPersonId");
                jsonObject.remove("replyPersonName");
                jsonObject.remove(("replyType"));
                jsonObject.remove(("replySummary"));
                jsonObject.remove(("replyTitle"));
                jsonObject.remove(("replyImgUrl"));
                jsonObject.remove(("replyURI"));
                longJson = jsonObject.toString();
            }else{
                longJson = RecMessageItemForShare.paramJson;
            }
            out.param = longJson;
        }
        return out;
    }

    /**
     * 发送第三方应用的链接消息，无多条
     *
     * @param webpageUrl
     * @param title
     * @param content
     * @param thumbUrl
     * @param package_name
     * @return
     */
    public static SendMessageItem fromWebForShare(String webpageUrl, String title, String content, String thumbUrl, String package_name) {
        // Builds a type-7 link message whose content is the title. A blank description is replaced
        // by a localized text formatted with the page URL.
        SendMessageItem out = new SendMessageItem();
        JSONObject json = new JSONObject();
        out.content = title;
        if (StringUtils2.isBlank(content)) {
            content = String.format(ResourceUtils.getString(R.string.ext_476), webpageUrl);
        }
        try {
            json.put("title", title);
            json.put("thumbData", thumbUrl);
            // thumbData is first set to the given URL, and both thumbnail keys are overwritten
            // with a default image when that URL is blank.
            if (StringUtils2.isBlank(thumbUrl)) {
                json.put("thumbUrl", "http://app-host.example/home/mobile/images/logo2.png");
                json.put("thumbData", "http://app-host.example/home/mobile/images/logo2.png");
            }
            json.put("appName", package_name);
            json.put("webpageUrl", webpageUrl);
            json.put("content", content);
            out.msgType = 7;
            out.param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Builds the image request from the message id and GIF flag. Thumbnail dimensions are added
     * unless bgType equals "1" (compared ignoring case), in which case the size is left unset.
     */
    public static String getMsgImageUrl(final RecMessageItem recMessageItem) {
        if (null == recMessageItem) {
            return null;
        }
        ImageController.Image img = new ImageController.Image();
        img.msgId = recMessageItem.msgId;
        img.isGif = recMessageItem.isGif;
        if (!"1".equalsIgnoreCase(recMessageItem.bgType)) {
            img.width = ImageController.thumbSize.x;
            img.height = ImageController.thumbSize.y;
        }
        return ImageUtils.getImageUrl(img);
    }

    @Override
    public Object clone() {
        SendMessageItem o = null;
        try {
            o = (SendMessageItem) super.clone();

        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    /**
     * With a null sendAck the record stands for an unacknowledged local message: it keeps this
     * msgId, has an empty sendTime and status 3. With an ack it takes the ack's msgId, sendTime
     * and group id and status 1, and local files are renamed or removed. The sender id becomes the
     * external id when the resolved group id is external.
     */
    public RecMessageItem changeToRec(SendAck sendAck) {

        RecMessageItem rec = new RecMessageItem();

        rec.content = traceless ? TRACELESS_NORMAL_CONTENT : this.content;
        if (sendAck != null) {
            rec.groupId = sendAck.getGroupId();
        }
        // The ack's group id wins when present; otherwise the item's own group id is used for the
        // external-group check.
        String groupId = TextUtils.isEmpty(rec.groupId) ? this.groupId : rec.groupId;
        rec.fromUserId = Me.get().id;
        if (!TextUtils.isEmpty(groupId) && ChatIdUtils.isExtGroupId(groupId)) {
            rec.fromUserId = Me.get().getExtId();
        }
        rec.msgId = sendAck == null ? this.msgId : sendAck.getMsgId();
        rec.msgType = traceless ? 14 : this.msgType;
        rec.msgLen = this.msgLen;
        rec.sendTime = sendAck == null ? "" : sendAck.getSendTime();
        rec.status = sendAck == null ? 3 : 1;
        rec.direction = 1;
        rec.isGif = this.isGif;
        rec.isVideo = this.isVideo;

        rec.paramJson = this.param;
        rec.localPath = this.localPath;
        rec.important = this.important;

        rec.replyMsgId = this.replyMsgId;
        rec.replyPersonName = this.replyPersonName;
        rec.replyPersonId = this.replyPersonId;
        rec.replySummary = this.replySummary;
        rec.replyType = this.replyType;
        rec.replyImgUrl = this.replyImgUrl;
        rec.replyTitle = this.replyTitle;
        rec.replyURI = this.replyURI;
        rec.replyRootMsgId = this.replyRootMsgId;
        // For types 10, 8 and 15 the file extension is read from param, and image extensions mark
        // the record as an image.
        if (this.msgType == 10 || this.msgType == 8 || this.msgType == 15) {
            FileMsgEntity fileMsgEntity = new FileMsgEntity();
            fileMsgEntity.paramJson = this.param;
            fileMsgEntity.parseParam();
            if (ImageUitls.isImageFileName(fileMsgEntity.ext)) {
                rec.setIsImg(true);
            }
        }

        // A traceless message that has no param and no ack gets a param holding its original type
        // and content, so isTracelessText-style readers can still find the source type.
        if (null == sendAck && rec.msgType == 14 && null == param) {
            try {
                JSONObject json = new JSONObject();
                json.put("msgType", this.msgType);
                json.put("content", this.content);
                rec.paramJson = json.toString();
            } catch (Exception e) {
            }
        }
        if (sendAck != null) {
            if (this.msgType == 8 && !TextUtils.isEmpty(param)) {
                int fileType = -1;
                try {
                    JSONObject jsonObj = new JSONObject(param);
                    fileType = jsonObj.optInt("ftype");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // ftype 3 files are renamed through the factory, and a file still in the
                // send-video directory is moved into the video cache dir under the same name.
                if (fileType == 3) {
                    MessageItemFactory.renameVideoFiles(sendAck.getSendMessageItem());
                    //将发送端视频转存到缓存目录
                    if (null != localPath && localPath.startsWith(PathUtils.getSendVideoDir())) {
                        String fileName = FilenameUtils.getName(this.localPath);
                        if (!TextUtils.isEmpty(fileName)) {
                            rec.localPath = PathUtils.getVideoCacheDir() + fileName;
                            File tempFile = new File(this.localPath);
                            tempFile.renameTo(new File(rec.localPath));
                        }
                    }
                }
            } else if (this.msgType == 3) {//语音文件按新的消息ID改名
                String path = localPath;
                if (!StringUtils2.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The voice file and its source file are moved from paths keyed by the old
                        // local msgId to paths keyed by the acknowledged id.
                        file.renameTo(new File(MessageFileUtils.getVoiceFilePath(rec.msgId)));
                        new File(MessageFileUtils.getVoiceSourcePath(msgId)).renameTo(new File(MessageFileUtils.getVoiceSourcePath(rec.msgId)));
                    }
                }
            } else if (this.msgType == 14) {
                // After acknowledgement, the local file of a type-14 item is deleted.
                if (!TextUtils.isEmpty(localPath)) {
                    try {
                        File file = new File(localPath);
                        file.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        rec = MessageUtils.transMsg(rec);


        return rec;
    }

    /**
     * 存放图片中的位置等bundle参数
     *
     * @return
     */
    public Bundle getBundle() {
        // Lazy creation means callers always get a non-null bundle, even on items deserialized
        // without one.
        if (null == this.bundle) {
            this.bundle = new Bundle();
        }
        return this.bundle;
    }

    /**
     * Returns true for type 4 and for type 8 marked as video. Other type-8 items are checked by
     * the ftype in param: 0, 1 and 3 need upload and 2 does not. A param without "ftype" reads as
     * 0 and needs upload, while unparsable JSON returns false.
     */
    public boolean isNeedUpload() {
        if (this.msgType == 4
                || (this.msgType == 8 && this.isVideo)) {
            return true;
        } else if (this.msgType == 8 && !TextUtils.isEmpty(param)) {
            int fileType = -1;
            try {
                JSONObject jsonObj = new JSONObject(param);
                fileType = jsonObj.optInt("ftype");
                //fileType:0代表普通文件，1代表图片，2代表gif,3代表视频
                if (fileType == 1 || fileType == 3 || fileType == 0) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 用于判断阅后即焚中的图片
     *
     * @return
     */
    public boolean isTracelessImage() {
        // As a side effect, an unset traceless flag is copied from param's "traceless". A missing
        // key, null param or bad JSON is caught and returns false.
        try {
            JSONObject paramJson = new JSONObject(param);
            //更新阅后即焚状态
            if (!traceless) {
                traceless = paramJson.getBoolean("traceless");
            }
            return traceless && paramJson.optInt("msgType") == 4;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否阅后即焚的文字消息
     *
     * @return
     */
    public boolean isTracelessText() {
        // The original message type is read from param's "msgType"; only type 2 counts, and a
        // parse failure returns false.
        if (traceless || msgType == 14) {
            try {
                JSONObject json = new JSONObject(param);
                int sourceMsgType = json.optInt("msgType");
                return sourceMsgType == 2;

            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Clears only the target and text fields; msgId, param, bundle and the mention fields are
     * kept, so resetMsgId is needed for a new id.
     */
    public void reset() {
        groupId = null;
        toUserId = null;
        content = null;
        msgLen = 0;
        msgType = 0;
    }

    public void resetMsgId() {
        msgId = UUID.randomUUID().toString();
    }

    /**
     * When isAtAll is set, everyone is notified and the list is left empty. Otherwise the replied
     * person, unless it is the current user, and notifyIds are merged in a set, so duplicates
     * collapse, and notifyTo is written only when the set is non-empty. "desc" is always written,
     * as an empty array when the blocks produce none.
     */
    private static void handleMentionByMarkBlocks(JSONObject json, SendMessageItem ins) throws JSONException {
        if (ins.isAtAll) {
            json.put("notifyType", 1);
            json.put("notifyToAll", true);
            json.put("notifyTo", new JSONArray());
        } else {
            Set<String> notifySet = new HashSet<>();
            if (!TextUtils.isEmpty(ins.replyMsgId) && !Me.get().isCurrentMe(ins.replyPersonId))//被回复的人提醒一下
            {
                notifySet.add(ins.replyPersonId);
            }

            if (ins.notifyIds != null && !ins.notifyIds.isEmpty()) {
                notifySet.addAll(ins.notifyIds);
            }

            if (notifySet.size() > 0) {
                json.put("notifyType", 1);
                JSONArray jsonArray = new JSONArray(notifySet);
                json.put("notifyTo", jsonArray);
            }
        }
        JSONArray meBlocks = MentionMarkHelper.toJsonArray(ins.markBlocks);
        if (null == meBlocks) {
            meBlocks = new JSONArray();
        }
        json.put(KEY_MENTION, meBlocks);
    }

    /**
     * 旧的处理逻辑：根据@的人名在群成员中查找对应的人并赋予notifyTo
     *
     * @param json
     * @param ins
     * @throws JSONException
     */
    private static void handleMentionByPersonName(JSONObject json, SendMessageItem ins) throws JSONException {
        // 计算手动输入@
        List<String> atList = TextUtil.extractMentions(ins.content);
        if (!TextUtils.isEmpty(ins.replyMsgId))//被回复的人提醒一下
        {
            if (atList == null) {
                atList = new ArrayList<>();
                atList.add(ins.replyPersonName);
            } else {
                atList.add(0, ins.replyPersonName);
            }
        }
        if (atList != null && !atList.isEmpty()) {
            ins.notifyType = 1;

            // Any "ALL" entry takes this branch, so the named mentions in the same text are not
            // resolved.
            if (atList.contains("ALL")) {
                if (ins.groupId != null) {
                    XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext());
                    xtMessageDataHelper.setUseGlobalStore(ChatIdUtils.isExtGroupId(ins.groupId));
                    Group g = xtMessageDataHelper.getGroupById(ins.groupId);
                    if (g != null) {
                        //自己是管理员，或者没有开启只有管理员可以@全体
                        if (g.isGroupManagerIsMe()
                                || (!g.isOnlyManagerCanAtAll())) {
                            json.put("notifyType", ins.notifyType);
                            json.put("notifyToAll", true);
                            json.put("notifyTo", new JSONArray());
                        }
                    }

                }

            } else {
                // Robots are added as pseudo participants with name and id, so mentioning a robot
                // by name resolves like mentioning a person.
                List<PersonDetail> participants = XTMessageDataHelper.loadPaticipant(ins.groupId);

                List<RobotCtoModel> queryGroupRobots = GroupRobotCache.queryGroupRobots(ins.groupId);
                if (queryGroupRobots != null && queryGroupRobots.size() > 0) {
                    for (RobotCtoModel robot : queryGroupRobots) {
                        if (robot != null) {
                            PersonDetail robotDetail = new PersonDetail();
                            robotDetail.name = robot.getRobotName();
                            robotDetail.id = robot.getRobotId();
                            participants.add(robotDetail);
                        }
                    }
                }

                if (participants == null || participants.isEmpty()) {
                    // NOTHING TO DO
                } else {
                    List<String> personIdList = new ArrayList<>();
                    for (String atStr : atList) {
                        if (atStr != null) {
                            personIdList.clear();
                            for (PersonDetail pd : participants) {
                                if (pd != null && atStr.equals(pd.name)) {
                                    if (ins.mMentionIds != null && ins.mMentionIds.size() > 0) {
                                        if (ins.mMentionIds.contains(pd.id)) {
                                            if (ins.notifyTo == null) {
                                                ins.notifyTo = new ArrayList<>();
                                            }
                                            ins.notifyTo.add(pd.id);
                                        }
                                    } else {
                                        personIdList.add(pd.id);
                                    }
                                }
                            }
                            if (personIdList.size() == 1) {//为1，避免两个人一样的话，弄不清楚是指哪个人
                                if (ins.notifyTo == null) {
                                    ins.notifyTo = new ArrayList<>();
                                }
                                ins.notifyTo.addAll(personIdList);
                            }
                        }
                    }
                }
                // Keys are written only when at least one id matched; otherwise param gets no
                // notify fields even though notifyType was set on the item.
                if (ins.notifyTo != null) {
                    json.put("notifyType", ins.notifyType);
                    json.put("notifyTo", new JSONArray(ins.notifyTo));
                }
            }
        }
    }

    /**
     * Runs the lookup on the caller's thread with no callback.
     */
    public static void parseNotifyParamsByMarkBlocks(final SendMessageItem ins, final String groupId) {
        parseNotifyParamsByMarkBlocks(ins, groupId, true, null);
    }

    /**
     * 根据markBlocks计算@提醒对象
     *
     * @param ins
     */
    public static void parseNotifyParamsByMarkBlocks(final SendMessageItem ins, final String groupId, boolean syncComputation, final ValueCallback<SendMessageItem> onDone) {
        final Set<String> innerGroupAtWbUserIdSet = new HashSet<>();//需要转换为personId的wbUserId
        boolean isAtAll = false;
        if (ins.markBlocks != null) {
            if (ChatIdUtils.isInnerGroupId(groupId)) {//自己家里
                for (int i = 0; i < ins.markBlocks.size(); i++) {
                    MarkBlock mb = ins.markBlocks.get(i);
                    if (mb != null && "at".equals(mb.getType())) {
                        String bData = mb.getData();
                        if ("all".equals(bData)) {
                            // Ids already added to notifyIds before the "all" block stay there,
                            // but handleMentionByMarkBlocks ignores them once isAtAll is true.
                            innerGroupAtWbUserIdSet.clear();//直接清空加@对象，直接@全体，
                            isAtAll = true;
                            break;
                        } else if (!TextUtils.isEmpty(bData)) {
                            if (IdCheckUtils.isXtId(bData)) {
                                if (ins.notifyIds == null) {
                                    ins.notifyIds = new HashSet<>();
                                }
                                ins.notifyIds.add(bData);
                            } else {
                                innerGroupAtWbUserIdSet.add(mb.getData());
                            }
                        }
                    }
                }
            } else if (ChatIdUtils.isExtGroupId(groupId)) {//聊聊，需要添加后缀
                Set<String> outerGroupAtIdSet = new HashSet<>();
                for (int i = 0; i < ins.markBlocks.size(); i++) {
                    MarkBlock mb = ins.markBlocks.get(i);
                    if (mb != null && "at".equals(mb.getType())) {
                        if ("all".equals(mb.getData())) {
                            outerGroupAtIdSet.clear();
                            isAtAll = true;
                            break;
                        }
                        if (!TextUtils.isEmpty(mb.getData())) {
                            String s = mb.getData() + "_ext";
                            outerGroupAtIdSet.add(s);
                        }
                    }
                }
                //wbuserId_ext
                ins.notifyIds = isAtAll ? null : outerGroupAtIdSet;
            }
        }
        // Always assigned, so an earlier true value is cleared when the blocks no longer contain
        // "all".
        ins.isAtAll = isAtAll;
        // The person lookup and merge happen only when there are ids that need converting; the
        // found person ids are added to any existing notifyIds.
        if (!innerGroupAtWbUserIdSet.isEmpty()) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    Set<String> personIdSet = null;
                    List<PersonDetail> list = PersonCacheHelper.getInstance().queryByWbUserIds(new ArrayList<>(innerGroupAtWbUserIdSet), false, false);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            PersonDetail pd = list.get(i);
                            if (pd != null && !TextUtils.isEmpty(pd.id)) {
                                if (personIdSet == null) {
                                    personIdSet = new HashSet<>();
                                }
                                personIdSet.add(pd.id);
                            }
                        }
                    }
                    if (personIdSet != null) {
                        if (ins.notifyIds == null) {
                            ins.notifyIds = new HashSet<>();
                        }
                        ins.notifyIds.addAll(personIdSet);
                    }
                }
            };
            // In async mode the lookup runs on the IM executor and onDone is posted to the main
            // looper, and the method returns at once with notifyIds not yet updated.
            if (!syncComputation) {//异步计算后在主线程回调
                IMExecutors.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        r.run();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (onDone != null) {
                                    onDone.onReceiveValue(ins);
                                }
                            }
                        });
                    }
                });
                return;
            }
            // In sync mode the lookup finishes before onDone is called on the caller's thread.
            r.run();
            if (onDone == null) {
                return;
            }
        } else if (onDone == null) {
            return;
        }


        onDone.onReceiveValue(ins);
    }

}
