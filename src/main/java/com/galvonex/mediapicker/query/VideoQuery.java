/*
 * Pages through the external video collection for rows with a positive size whose duration lies
 * strictly between a configurable minimum and maximum, newest modification first. Each row is
 * mapped to a VideoFile. A row is kept only when its path has a known video extension, and the row
 * id doubles as the thumbnail id.
 */
package com.galvonex.mediapicker.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.VideoFile;

/**
 * Describe :查询视频
 */
public class VideoQuery extends AbstractMediaQuery{

    /**限制视频的最小时长*/
    private int minDuration=0;
    /**限制视频的最大时长*/
    private int maxDuration=Integer.MAX_VALUE;
    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getSortOrder() {
        return MediaStore.Video.Media.DATE_MODIFIED+" desc";
    }

    @Override
    protected String getLimitClause(int pageSize, int pageNumber) {
        // Example: (20, 0) yields " limit 20 offset 0".
        return " limit "+pageSize+" offset "+pageNumber;
    }

    /**
     * Must be called before queryPage, because getSelectionArgs reads both fields when the query
     * is built. The values are compared with the duration column, which the media store keeps in
     * milliseconds.
     */
    public void setDurationRange(int min,int max){
        this.minDuration=min;
        this.maxDuration=max;
    }
    @Override
    protected String[] getProjection() {
        return new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN,
               MediaStore.Video.Media.DATE_MODIFIED
        };
    }

    @Override
    protected String getSelection() {
        // The comparisons are strict. With the defaults 0 and Integer.MAX_VALUE, a video with a
        // duration of 0 or none is excluded. After setDurationRange(3000, 60000), a duration of
        // exactly 3000 is excluded too.
        return "_size > 0 AND duration > ? AND duration < ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Bound in order to the two placeholders, minimum first.
        return new String[]{String.valueOf(minDuration),String.valueOf(maxDuration)};
    }

    @Override
    protected Object mapCursor(Cursor cursor) {
        return buildFile(cursor);
    }
    protected BMediaFile buildFile(Cursor cursor){
        long localId=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        String mime=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        String folderId=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        String folderName=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        // The stored duration is used as is, with no fallback to reading the file as in FileQuery;
        // the selection already guarantees it is above minDuration.
        long videoDuration=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        long dateTaken=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        long dateModify=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        long fileSize=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

        BMediaFile mediaFile=null;
        if(MediaFileUtils.isVideoFile(path)){
            mediaFile=new VideoFile();
            mediaFile.setPath(path);
            mediaFile.setMime(mime);
            mediaFile.setFolderId(folderId);
            mediaFile.setFolderName(folderName);
            mediaFile.setDuration(videoDuration);
            mediaFile.setDateToken(dateTaken);
            mediaFile.setDataModify(dateModify);
            mediaFile.setLocalId(localId);
            ((VideoFile) mediaFile).setVideoThumbId(localId);
            mediaFile.setSize(fileSize);
        }
        return mediaFile;
    }
}
