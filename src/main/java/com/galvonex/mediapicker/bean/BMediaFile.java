/*
 * Holds the attributes every picture or video row from the media store shares: id, path, MIME
 * type, size, bucket folder, timestamps and duration. The query classes fill it through the
 * setters, and PictureFile and VideoFile extend it. An integer-keyed map lets callers attach extra
 * values to an item without adding fields.
 */
package com.galvonex.mediapicker.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Describe :视频、图片的基础文件属性
 *
 */
public class BMediaFile implements Serializable {

    /**
     * Media store row id; the video query classes also reuse it as the thumbnail id.
     */
    private long localId;

    private String path;

    private String mime;

    private long size;

    private String folderId;

    private String folderName;

    /**
     * 图片或视频的时间。 精确到 毫秒
     */
    private long dateToken;

    private long dataModify;

    /**用于扩展属性*/
    private Map<Integer,Object> mTags=new HashMap<>();
    public long getDataModify() {
        return dataModify;
    }

    public void setDataModify(long dataModify) {
        this.dataModify = dataModify;
    }

    /**
     * Video length; FileQuery stores milliseconds, converting from seconds when the store gives no
     * positive value.
     */
    private long duration;

    public long getDateToken() {
        return dateToken;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    /**
     * Formats dateToken as year and month joined by a slash, using an English locale. Returns null
     * when no positive time is set, and builds a new formatter on each call.
     */
    public String getDisplayDateModify(){
        if(dateToken<=0)
            return null;
        Date date=new Date(dateToken);
        SimpleDateFormat format=new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
        return format.format(date);
    }
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The cast is unchecked, so the type the caller assigns to decides T. A mismatch surfaces as
     * ClassCastException at that assignment, and a missing key yields null.
     */
    public <T> T getTag(int key){
        return (T) mTags.get(key);
    }
    public <T> void setTag(int key,T value){
        this.mTags.put(key ,value);
    }
}
