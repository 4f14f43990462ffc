/*
 * Builds the media picker's album list and per-album media cursors from the device media store,
 * without blocking the UI thread. Both loaders build a selection string from the requested
 * AlbumType, query on an RxJava io thread and deliver the result to a ResultCallback on the main
 * thread. loadAlbums puts synthetic "all pictures" and "all videos" rows ahead of the per-bucket
 * rows and tags the video one with bucket id -2. loadMedia reads that -2 (and -1) back as "every
 * item of the type" instead of a real bucket id.
 */
package com.melvenix.android.ui.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.gallery.FolderInfo;
import com.galvonex.utils.MediaFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryModel extends BaseModel<GalleryModel.ResultCallback, GalleryModel.UpdateType> {

    /**
     * loadMedia branches on every constant; loadAlbums handles only IMAGE and VIDEO and treats
     * every other value as the image-plus-video case.
     */
    public enum AlbumType{
        ALL,//全部
        IMAGE_AND_VIDEO,//图片、视频
        IMAGE,//图片
        VIDEO,//视频
        AUDIO,//音频
        IMAGE_ALBUM_ID,//某一个相册内的图片
        VIDEO_ALBUM_ID,//某一个相册内的视频
        AUDIO_ALBUM_ID,
        IMAGE_AND_VIDEO_ALBUM_ID,//某一个相册内的图片、视频
    }

    /**
     * Delivers one FolderInfo per media bucket, led by the synthetic "all" entries, through
     * callback.onSuccess on the main thread; a failure is only printed, and the callback is not
     * told.
     */
    public void loadAlbums(final Context context, final AlbumType albumType, final int maxDuration, final int minDuration, final ResultCallback<List<FolderInfo>> callback) {
        Observable.create(new ObservableOnSubscribe<List<FolderInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FolderInfo>> emitter) throws Exception {
                String bucket;
                String[] selectionArg;
                boolean isIncludeVideo = false;
                switch (albumType) {
                    case IMAGE:
                        // The selection closes the parenthesis that the provider wraps around it,
                        // so the query ends in GROUP BY (bucket_id) and each returned row stands
                        // for one bucket rather than one file.
                        bucket = "media_type=? AND _size>0) GROUP BY (bucket_id";
                        selectionArg = ru.truba.touchgallery.loader.AlbumLoader.selectionArgs(1);
                        break;
                    case VIDEO:
                        bucket = "media_type=? AND _size>0 AND duration<? AND duration>?) GROUP BY (bucket_id";
                        // The two duration bounds are exclusive, because the selection uses strict
                        // less-than and greater-than.
                        selectionArg = ru.truba.touchgallery.loader.AlbumLoader.selectionArgs(3, maxDuration, minDuration);
                        isIncludeVideo = true;
                        break;
                    case IMAGE_AND_VIDEO:
                    default:
                        bucket = "(media_type=? OR media_type=?) AND _size>0) GROUP BY (bucket_id";
                        selectionArg = ru.truba.touchgallery.loader.AlbumLoader.SELECTION_ALL_ARGS;
                        isIncludeVideo = true;
                }
                String orderBy = "date_modified DESC";
                Cursor allMedia = MelvenixApplication.getContext().getContentResolver().query(ru.truba.touchgallery.loader.AlbumLoader.QUERY_URI, ru.truba.touchgallery.loader.AlbumLoader.PROJECTION,
                        bucket, selectionArg, orderBy);

                MatrixCursor imageCursor = new MatrixCursor(ru.truba.touchgallery.loader.AlbumLoader.COLUMNS);
                MatrixCursor videoCursor = new MatrixCursor(ru.truba.touchgallery.loader.AlbumLoader.COLUMNS);

                Cursor mCursor = null;
                if (isIncludeVideo) {
                    // The synthetic cursors come first so the "all" entries lead the list. The
                    // layout of COLUMNS and PROJECTION must agree, because indices read through this
                    // merge cursor are also applied directly to allMedia.
                    mCursor = new MergeCursor(new Cursor[]{imageCursor, videoCursor, allMedia});
                } else {
                    mCursor = new MergeCursor(new Cursor[]{imageCursor, allMedia});
                }
                final int columnBucketId = mCursor.getColumnIndex("bucket_id");
                final int columnBucketName = mCursor
                        .getColumnIndex("bucket_display_name");
                final int columnData = mCursor.getColumnIndex("_data");
                final int columnMediaType = mCursor.getColumnIndex("media_type");
                final int columnCount = mCursor.getColumnIndex("count");
                String bucketName = "";
                String bucketData = "";
                int mediaType = -1;
                long bucketId = -1;
                int count = 0;
                if (allMedia != null) {
                    // Adds the count column over all bucket rows to get the total for the "all"
                    // entry. Example: buckets with 12, 5 and 3 items give 20.
                    while (allMedia.moveToNext()) {
                        //计数统计
                        if (columnCount != -1) {
                            count += allMedia.getInt(columnCount);
                        }
                    }

                    // Rewinds after the summing loop so the cover path comes from the first row of
                    // the date_modified DESC result.
                    if (allMedia.moveToFirst()) {
                        if (columnData != -1) {
                            bucketData = allMedia.getString(columnData);
                        } else {
                            bucketData = null;
                        }
                    }
                }

                // Reads from the first row, where moveToFirst left the cursor; mediaType stays -1
                // when the result is empty.
                if (allMedia != null && allMedia.getCount() > 0 && columnMediaType != -1) {
                    mediaType = allMedia.getInt(columnMediaType);
                }
                //插入全部照片相册
                imageCursor.addRow(ru.truba.touchgallery.loader.AlbumLoader.allAlbumRow(MelvenixApplication.getInstance().getString(
                        R.string.image_choose_all_picture), bucketData, count, mediaType + ""));

                //插入全部视频相册
                Cursor allVideos = null;
                if (isIncludeVideo) {
                    String orderBy2 = "date_modified DESC";
                    // This second query is not grouped, so it covers every matching video across
                    // all buckets, within the same duration bounds as the VIDEO album case.
                    allVideos = MelvenixApplication.getContext().getContentResolver().query(ru.truba.touchgallery.loader.AlbumLoader.QUERY_URI, ru.truba.touchgallery.loader.AlbumLoader.PROJECTION,
                            "media_type=? AND _size>0 AND duration<? AND duration>? AND mime_type IS NOT NULL", ru.truba.touchgallery.loader.MediaLoader.videoArgs(maxDuration, minDuration), orderBy2);

                    // Resets the values left over from the image total, so the video entry does
                    // not inherit the picture count or cover.
                    bucketData = "";
                    count = 0;
                    if (allVideos != null) {
                        // Indices come from the merged cursor, so they are only valid for
                        // allVideos if its PROJECTION puts these columns at the same positions as
                        // COLUMNS.
                        final int columnCountVideo = mCursor.getColumnIndex("count");
                        final int columnDataVideo = mCursor.getColumnIndex("_data");


                        while (allVideos.moveToNext()) {
                            //计数统计
                            if (columnCountVideo != -1) {
                                count += allVideos.getInt(columnCountVideo);
                            }
                        }

                        if (allVideos.moveToFirst()) {

                            if (columnDataVideo != -1) {
                                bucketData = allVideos.getString(columnDataVideo);
                            } else {
                                bucketData = null;
                            }
                        }
                    }

                    // Tagged with media type "3", which is matched again when the list is
                    // reordered below.
                    videoCursor.addRow(ru.truba.touchgallery.loader.AlbumLoader.allAlbumRow(MelvenixApplication.getInstance()
                            .getString(R.string.image_choose_all_video), bucketData, count, "3"));
                }

                List<FolderInfo> albums = new ArrayList<FolderInfo>();

                if (mCursor.moveToFirst()) {
                    do {

                        // Reset for each row so that a column missing from the cursor gives null
                        // or -1 rather than the previous bucket's value.
                        bucketName = null;
                        bucketData = null;
                        mediaType = -1;
                        bucketId = -1;
                        count = 0;

                    /*获取图集名称*/
                        if (columnBucketName != -1) {
                            bucketName = mCursor.getString(columnBucketName);
                        }
                    /*获取图集封面*/
                        if (columnData != -1) {
                            bucketData = mCursor.getString(columnData);
                        }

                        // 获取媒体类型
                        if (columnMediaType != -1) {
                            mediaType = mCursor.getInt(columnMediaType);
                        }

                    /*获取图集ID*/
                        if (columnBucketId != -1) {
                            bucketId = mCursor.getLong(columnBucketId);
                        }

                    /*获取图片数量*/
                        if (columnCount != -1) {

                            count = mCursor.getInt(columnCount);
                        }
                        FolderInfo albumsFolderInfo = new FolderInfo();
                        albumsFolderInfo.bucketDisplayName = bucketName;
                        albumsFolderInfo.count = count;
                        albumsFolderInfo.bucketId = bucketId;
                        albumsFolderInfo.data = bucketData;
                        // Folder of the cover file; the Camera check below depends on it.
                        albumsFolderInfo.galleryPath = parentDirectory(bucketData);
                        albumsFolderInfo.mediaType = mediaType;
                        albums.add(albumsFolderInfo);
                    } while (mCursor.moveToNext());
                }

                //将照片相册放在第一位
                for (int i = 0; i < albums.size(); ++i) {
                    FolderInfo _temp = albums.get(i);
                    // Moves a bucket named Camera that lies under the external DCIM folder to
                    // index 1, right after the "all pictures" entry. Example: [All, Screenshots,
                    // Camera] becomes [All, Camera, Screenshots].
                    if ("Camera".equals(_temp.bucketDisplayName) && _temp.galleryPath != null
                            && _temp.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DCIM")) {
                        albums.remove(i);
                        albums.add(1, _temp);
                    } else if (MelvenixApplication.getInstance().getString(R.string.image_choose_all_video)
                            .equals(_temp.bucketDisplayName)) {
                        _temp.bucketId = -2;//全部视频标识
                        _temp.mediaType = 3;
                    }
                }

                // Closing the MergeCursor also closes the cursors it wraps, so the isClosed checks
                // below stop allMedia from being closed twice. allVideos was never merged and
                // needs its own close.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                if (isIncludeVideo && allVideos != null && !allVideos.isClosed()) {
                    allVideos.close();
                }
                if (allMedia != null && !allMedia.isClosed()) {
                    allMedia.close();
                }

                emitter.onNext(albums);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FolderInfo>>() {
                    @Override
                    public void accept(List<FolderInfo> folderInfos) throws Exception {
                        callback.onSuccess(folderInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
    //判断是否支持相机
    public static boolean hasCameraFeature(Context activity) {
        return activity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    /**
     * Emits one cursor over the matching media rows, newest first, optionally led by a capture
     * row. This method never closes that cursor. bucketId is compared as a string: "-1" and "-2"
     * mean "no bucket filter" in the album cases.
     */
    public void loadMedia(final Context context, final AlbumType albumType,final boolean includeCamera,final String bucketId, final int maxDuration, final int minDuration, final ResultCallback<Cursor> callback) {
        Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                String bucket;
                String[] selectionArg;
                // The capture row is added only when the caller asks for it and the device reports
                // a camera.
                boolean hasCamera = includeCamera && hasCameraFeature(context);
                switch (albumType) {
                    case IMAGE:
                        bucket = "media_type=? AND _size>0 AND mime_type IS NOT NULL";
                        selectionArg = ru.truba.touchgallery.loader.MediaLoader.selectionArgs(1);
                        break;
                    case IMAGE_AND_VIDEO:
                        bucket = "(media_type=? OR media_type=?) AND _size>0 AND mime_type IS NOT NULL";
                        selectionArg = ru.truba.touchgallery.loader.MediaLoader.SELECTION_ALL_ARGS;
                        break;
                    case VIDEO:
                        bucket = "media_type=? AND _size>0 AND duration<? AND duration>? AND mime_type IS NOT NULL";
                        selectionArg = ru.truba.touchgallery.loader.MediaLoader.videoArgs(maxDuration, minDuration);
                        break;
                    case IMAGE_ALBUM_ID:
                        // "-1" is the id of the synthetic "all pictures" entry, so the query drops
                        // the bucket filter.
                        if ("-1".equals(bucketId)) { //全部图片
                            bucket = "media_type=? AND _size>0 AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.selectionArgs(1);
                        } else {
                            bucket = "media_type=? AND  bucket_id=? AND _size>0 AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.albumArgs(1, bucketId);
                        }
                        break;
                    case VIDEO_ALBUM_ID:
                        // Both ids fall back to every video within the duration bounds, so the -2
                        // set by loadAlbums also works here.
                        if ("-1".equals(bucketId) || "-2".equals(bucketId)) {//全部视频
                            bucket = "media_type=? AND _size>0 AND duration<? AND duration>? AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.videoArgs(maxDuration, minDuration);
                        } else {
                            bucket = "media_type=? AND  bucket_id=? AND _size>0 AND duration<? AND duration>? AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.albumArgs(3, bucketId, maxDuration, minDuration);
                        }
                        break;
                    case AUDIO:
                        // Only audio rows of the queried URI are returned.
                        bucket = "media_type=? AND _size>0 AND mime_type IS NOT NULL";
                        selectionArg = ru.truba.touchgallery.loader.MediaLoader.selectionArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                        break;
                    case IMAGE_AND_VIDEO_ALBUM_ID:
                        if ("-1".equals(bucketId)) { //全部图片、视频
                            bucket = "(media_type=? OR media_type=?) AND _size>0 AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.SELECTION_ALL_ARGS;
                        } else if ("-2".equals(bucketId)) {//全部视频
                            bucket = "media_type=? AND _size>0 AND duration<? AND duration>? AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.videoArgs(maxDuration, minDuration);
                        } else {
                            bucket = "(media_type=? OR media_type=?) AND  bucket_id=? AND _size>0 AND mime_type IS NOT NULL";
                            selectionArg = ru.truba.touchgallery.loader.MediaLoader.albumArgs(bucketId);
                        }
                        break;
                    case AUDIO_ALBUM_ID:
                        // A null selection and null arguments return every row of the queried URI
                        // without filtering.
                        bucket = null;
                        selectionArg = null;
                        break;
                    case ALL:
                    default:
                        bucket = "(media_type=? OR media_type=?) AND _size>0 AND mime_type IS NOT NULL";
                        selectionArg = ru.truba.touchgallery.loader.MediaLoader.SELECTION_ALL_ARGS;
                        break;
                }

                String orderBy = "date_modified DESC";

                Cursor mCursor = MelvenixApplication.getContext().getContentResolver().query(ru.truba.touchgallery.loader.MediaLoader.QUERY_URI, ru.truba.touchgallery.loader.MediaLoader.PROJECTION, bucket, selectionArg, orderBy);
                // Checks every row's _data path on disk. For each file that is gone it asks for a
                // rescan, then requeries once at the end, so the emitted cursor reflects the
                // rescan requests.
                if (mCursor != null && mCursor.getCount() > 0) {
                    boolean isUpdate = false;
                    if (mCursor.moveToFirst()) {
                        do {
                            int indexData = mCursor.getColumnIndex("_data");
                            if (indexData > -1) {
                                String fileDir = mCursor.getString(indexData);
                                if (!TextUtils.isEmpty(fileDir)) {
                                    File mediaFile = new File(fileDir);
                                    if (!mediaFile.exists()) {
                                        MediaFileUtils.scanMediaFile(fileDir);//通知刷新数据
                                        isUpdate = true;
                                    }
                                }
                            }
                        } while (mCursor.moveToNext());
                    }
                    if (isUpdate) {
                        mCursor.requery();
                    }
                }
                Cursor rMergeCursor = null;
                if (hasCamera) {
                    // The capture row uses the same projection as the real rows, so column indices
                    // stay valid across the merged cursor.
                    MatrixCursor matrixCursor = new MatrixCursor(ru.truba.touchgallery.loader.MediaLoader.PROJECTION);
                    matrixCursor.addRow(ru.truba.touchgallery.loader.MediaLoader.CAPTURE_ROW);

                    rMergeCursor = new MergeCursor(new Cursor[]{matrixCursor, mCursor});
                    // Positioned on the first row before it is emitted, so the receiver starts at
                    // the capture row.
                    rMergeCursor.moveToFirst();
                    emitter.onNext(rMergeCursor);
                } else {
                    if (mCursor != null)
                        mCursor.moveToFirst();
                    emitter.onNext(mCursor);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null && throwable != null){
                            callback.onFail(throwable.getMessage());
                        }
                    }
                })
                .subscribe(new Consumer<Cursor>() {
                    @Override
                    public void accept(Cursor cursor) throws Exception {
                        if (callback != null){
                            callback.onSuccess(cursor);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * No messages are handled here; results go straight to the per-call callbacks.
     */
    @Override
    protected void handleMessage(Message message) {

    }

    @Override
    protected void notifyCallback(ResultCallback callback, UpdateType updateType, Object... datas) {

    }

    /**
     * Returns the directory part of a path. Example: "/sdcard/DCIM/Camera/a.jpg" gives
     * "/sdcard/DCIM/Camera". A null path, a path with no slash, or one whose only slash is at
     * index 0 gives "".
     */
    private String parentDirectory(String path) {
        if (path == null) return "";
        int index = path.lastIndexOf("/");
        if (index > 0)
            return path.substring(0, index);
        return "";
    }

    /**
     * Result hook for the loaders: loadAlbums only ever calls onSuccess, while loadMedia calls
     * either method, each after checking that the callback is not null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFail(String errorMsg);
    }

    /**
     * Has no constants, so the base class's update path carries nothing for this model.
     */
    public enum UpdateType {
        ;
    }
}
