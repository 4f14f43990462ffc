/*
 * Pages through the external images collection for rows with a positive size, newest modification
 * first, and maps each row to a PictureFile. A row is converted only when its path has a known
 * image extension. Other rows become null and queryPage drops them, so a page can return fewer
 * items than its size.
 */
package com.galvonex.mediapicker.query;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;

/**
 * Describe : 查询照片
 */
public class ImageQuery extends AbstractMediaQuery{

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getSortOrder() {
        return MediaStore.Images.Media.DATE_MODIFIED+" desc";
    }

    @Override
    protected String getLimitClause(int pageSize, int pageNumber) {
        // Appended straight after " desc"; for example, (30, 60) gives " limit 30 offset 60".
        return " limit "+pageSize+" offset "+pageNumber;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED
        };
    }

    @Override
    protected String getSelection() {
        // Uses a literal column name with no placeholders, which is why getSelectionArgs returns
        // null.
        return "_size > 0";
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected Object mapCursor(Cursor cursor) {
        return buildFile(cursor);
    }
    protected BMediaFile buildFile(Cursor cursor){
        long localId=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String mime=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        String folderId=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        // Every column is resolved by name, so each one must be present in getProjection, or
        // getColumnIndex returns -1.
        String folderName=cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
        long dateTaken=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
        long fileSize=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        long dateModify=cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

        BMediaFile mediaFile=null;
        // There is no video branch here, unlike FileQuery: only image extensions produce an
        // object.
        if(MediaFileUtils.isImageFile(path)){
            mediaFile=new PictureFile();
            mediaFile.setPath(path);
            mediaFile.setMime(mime);
            mediaFile.setFolderId(folderId);
            mediaFile.setFolderName(folderName);
            mediaFile.setDateToken(dateTaken);
            mediaFile.setLocalId(localId);
            mediaFile.setSize(fileSize);
            mediaFile.setDataModify(dateModify);
        }
        return mediaFile;
    }
}
