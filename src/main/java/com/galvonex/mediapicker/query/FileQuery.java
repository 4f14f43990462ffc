/*
 * Queries the external files collection for image or video rows that have a positive size and a
 * MIME type, newest modification first, one page at a time. buildFile chooses PictureFile or
 * VideoFile from the path's extension, not from the media type column. Rows with any other
 * extension map to null, and queryPage drops them. For a video without a positive stored duration,
 * the length is read from the file itself.
 */
package com.galvonex.mediapicker.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import com.galvonex.common.util.FileUtils2;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;

/**
 * Describe :查询图片和视频的文件信息
 */
public class FileQuery extends AbstractMediaQuery{

    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    protected String[] getProjection() {
        // The index comments only mark positions; buildFile looks columns up by name, so
        // reordering this array does not break the mapping.
        return new String[]{
                MediaStore.Images.Media._ID,//0
                MediaStore.Files.FileColumns.MEDIA_TYPE,//1
                MediaStore.Files.FileColumns.DATA,//2
                MediaStore.Files.FileColumns.MIME_TYPE,//3
                MediaStore.Files.FileColumns.BUCKET_ID,//4
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,//5
                MediaStore.Video.Media.DURATION,//6
                MediaStore.Files.FileColumns.SIZE,//7
                MediaStore.Files.FileColumns.DATE_MODIFIED,//8
                MediaStore.Images.Media.DATE_TAKEN,//9
        };
    }

    @Override
    protected String getSelection() {
        // getSelectionArgs binds the two placeholders in order to the image and video media type
        // constants.
        return "("+FileColumns.MEDIA_TYPE+"=? OR "+
                MediaStore.Files.FileColumns.MEDIA_TYPE+
                "=?)"+
                " AND "+MediaStore.Files.FileColumns.SIZE+">0"+
                " AND "+FileColumns.MIME_TYPE+" IS NOT NULL";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};
    }

    @Override
    protected String getSortOrder() {
        return MediaStore.Images.Media.DATE_MODIFIED+" desc";
    }

    @Override
    protected String getLimitClause(int pageSize, int pageNumber) {
        // Example: (20, 40) yields " limit 20 offset 40". The leading space keeps it apart from
        // the "desc" it is appended to.
        return " limit "+pageSize+" offset "+pageNumber;
    }

    @Override
    protected Object mapCursor(Cursor cursor) {
        return buildFile(cursor);
    }
    protected BMediaFile buildFile(Cursor cursor){
        long localId=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        int mediaType=cursor.getInt(cursor.getColumnIndex(FileColumns.MEDIA_TYPE));
        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String mime=cursor.getString(cursor.getColumnIndex(FileColumns.MIME_TYPE));
        String folderId=cursor.getString(cursor.getColumnIndex(FileColumns.BUCKET_ID));
        String folderName=cursor.getString(cursor.getColumnIndex(FileColumns.BUCKET_DISPLAY_NAME));
        long videoDuration=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        long fileSize=cursor.getLong(cursor.getColumnIndex(FileColumns.SIZE));
        long dateTaken=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
        long dateModify=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

        BMediaFile mediaFile=null;
       // The image extension is checked first. A path that matches neither list leaves mediaFile
       // null.
       if(MediaFileUtils.isImageFile(path)){
           mediaFile=new PictureFile();
           mediaFile.setPath(path);
           mediaFile.setMime(mime);
           mediaFile.setFolderId(folderId);
           mediaFile.setFolderName(folderName);
           mediaFile.setDateToken(dateTaken);
            mediaFile.setDataModify(dateModify);
           mediaFile.setLocalId(localId);
           mediaFile.setSize(fileSize);
       }else if (MediaFileUtils.isVideoFile(path)){
           // Unlike images, videos also get a duration and a thumbnail id equal to the row id.
           mediaFile=new VideoFile();
           mediaFile.setPath(path);
           mediaFile.setMime(mime);
           mediaFile.setFolderId(folderId);
           mediaFile.setFolderName(folderName);
           //时长无效时从文件读取（秒转毫秒）
           if(videoDuration<=0&&!TextUtils.isEmpty(path)){
               // Example: a file reported as 12 seconds stores 12000. The long literal keeps the
               // multiplication in long arithmetic.
               videoDuration=FileUtils2.getVideoDurationSeconds(path)*1000L;
           }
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
