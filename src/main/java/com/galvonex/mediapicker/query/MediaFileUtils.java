/*
 * Classifies files by extension, filters query results against the file system and the picker
 * configuration, and groups the results into folders for display. groupFiles takes a map that it
 * extends rather than replaces. Calling it again with the same map appends the new items to the
 * aggregate and bucket folders it already holds.
 */
package com.galvonex.mediapicker.query;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.manage.GalleryMConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MediaFileUtils {

    /**
     * The entries are lowercase because the path's extension is lowercased before an
     * exact-equality match.
     */
    public static final String[] VIDEO_EXTENSIONS  =
            new String[]{
                    "mpg", "mp4", "mpeg", "mov","avi", "wmv", "mkv", "rmvb", "mts", "flv", "rm", "amv"
    };

    public static final String[] IMAGE_EXTENSIONS  =
            new String[]{
                    "png", "jpeg", "jpg", "bmp", "gif", "webp", "heif","heic"
    };

    /**
     * Returns false for a path with no extension. Matching ignores case on the path side, so an
     * extension MP4 is lowered to mp4 and matches.
     */
    public static boolean isVideoFile(String path) {
        String extension = FileUtils2.getFileExtension(path);
        if (!TextUtils.isEmpty(extension)) {
            String ex = extension.toLowerCase();
            for (String l : VIDEO_EXTENSIONS) {
                if (TextUtils.equals(l, ex)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same scan as isVideoFile against the image list; heic and heif count as images.
     */
    public static boolean isImageFile(String path) {
        String extension = FileUtils2.getFileExtension(path);
        if (!TextUtils.isEmpty(extension)) {
            String ex = extension.toLowerCase();
            for (String l : IMAGE_EXTENSIONS) {
                if (TextUtils.equals(l, ex)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 过滤不存在或不符合条件的文件
     */
    public static List<BMediaFile> filterValidFiles(List<BMediaFile> data, GalleryMConfig config){
        // A new list is returned each time, empty when data is empty; the input list is left
        // unchanged.
        List<BMediaFile> result=new ArrayList<>();
        if(!ResourceUtils.isEmpty(data)){
            //仅在视频相关模式且设置了时长范围时过滤视频时长
            boolean needSplit=config!=null&&(config.showMode==2||config.showMode==1)
                    &&(config.minVideoDuration!=0||config.maxVideoDuration!= Integer.MAX_VALUE);
            for (BMediaFile file:data) {
               String path= file.getPath();
               // Every item is checked on disk, so entries the media store still indexes but that
               // were deleted from storage are dropped here.
               if(TextUtils.isEmpty(path)||! new File(path).exists()){
                  Logger.d("MediaPicker","fetch media: file not exist ="+path);
                   continue;
               }
               // A picture passes once the MIME check succeeds; a picture with an empty MIME type
               // is kept.
               if(file instanceof PictureFile){
                   String mime=((PictureFile) file).getMime();
                   //屏蔽 webp 及 video/mpeg 类型
                   if(!TextUtils.isEmpty(mime)&&(mime.endsWith("webp")||mime.endsWith("video/mpeg"))){
                       Logger.d("MediaPicker","fetch media: pic file mime="+mime+",path ="+path);
                       continue;
                   }
                   result.add(file);
               }else{
                   if(file instanceof VideoFile){
                       // A VideoFile whose path lacks a video extension is dropped, even though
                       // the query already typed it as a video.
                       if(!isVideoFile(path))
                           continue;
                       // needSplit is false when config is null, when showMode is neither 1 nor 2,
                       // or when the range is still 0 to Integer.MAX_VALUE.
                       if(needSplit){
                           //过滤视频时长
                           VideoFile videoFile=((VideoFile) file);
                           // Both bounds are inclusive: with min 3000 and max 60000, durations of
                           // 3000 and 60000 are kept and 2999 is dropped. The config values are
                           // compared directly with getDuration, so they must be in the same unit.
                           if(videoFile.getDuration()<config.minVideoDuration||videoFile.getDuration()>config.maxVideoDuration){
                               continue;
                           }
                       }
                   }
                   // Reached by videos that passed and by any other BMediaFile subtype, which is
                   // kept without checks.
                   result.add(file);
               }
            }
        }
        return result;
    }
    // 封面类型：4097 图片，4098 视频
    public static ConcurrentHashMap<String, MediaFolder>groupFiles(ConcurrentHashMap<String, MediaFolder>targets, List<BMediaFile> data, int mediaInGroup){
        // A null map returns null, and an empty batch returns the map untouched, so an empty page
        // creates no folder.
        if(targets==null||ResourceUtils.isEmpty(data))
            return targets;
        // mediaInGroup chooses the aggregate folders. With 1, every item goes to ALL_MEDIA and
        // only the videos go to ALL_VIDEO. With 2, every item goes to ALL_VIDEO. Any other value
        // puts every item in ALL_IMAGE. Bucket folders are filled afterwards in every case.
        if(mediaInGroup==1){
            List<BMediaFile> videoFiles=new ArrayList<>();
            for (BMediaFile file:data){
                if(file instanceof VideoFile){
                    videoFiles.add(file);
                }
            }
            MediaFolder folder= targets.get("ALL_MEDIA");
            if(folder==null) {
                //添加"所有媒体文件"
                BMediaFile first=data.get(0);
                // The first batch's list itself becomes the folder's list, and its first item
                // supplies the cover and cover type. Later batches are appended to that same list,
                // so the caller's first list grows as well.
                folder=new MediaFolder("ALL_MEDIA", ResourceUtils.getString2(MediaPickerResources.string.mp_image_and_video),first.getPath(),data);
                // Rank 101 puts this folder above the rank-100 aggregates and the rank-0 buckets
                // under compareTo's descending order.
                folder.setRank(101);
                int itemType=first instanceof VideoFile?4098: 4097;
                folder.setCoverType(itemType);
                targets.put("ALL_MEDIA",folder);
            }else{
                //追加到已有文件夹
                if(folder.getMediaFileList()==null){
                    folder.setMediaFileList(new ArrayList<>(data));
                }else{
                    folder.getMediaFileList().addAll(data);
                }
            }
            //添加"所有视频文件"
            if(!ResourceUtils.isEmpty(videoFiles)){
                MediaFolder folderVideo= targets.get("ALL_VIDEO");
                if(folderVideo==null){
                    BMediaFile first=videoFiles.get(0);
                    folderVideo = new MediaFolder("ALL_VIDEO", ResourceUtils.getString2(MediaPickerResources.string.mp_all_videos),first.getPath(), videoFiles);
                    folderVideo.setRank(100);
                    folderVideo.setCoverType(4098);
                    targets.put("ALL_VIDEO",folderVideo);
                }else{
                    if(folderVideo.getMediaFileList()==null){
                        folderVideo.setMediaFileList(new ArrayList<>(videoFiles));
                    }else{
                        folderVideo.getMediaFileList().addAll(videoFiles);
                    }
                }
            }
        }else if(mediaInGroup==2){
            //添加"所有视频文件"
            if(!ResourceUtils.isEmpty(data)){
                MediaFolder folderVideo= targets.get("ALL_VIDEO");
                if(folderVideo==null){
                    BMediaFile first=data.get(0);
                    // In this mode the items are added without a type check, so data is expected
                    // to hold only videos.
                    folderVideo = new MediaFolder("ALL_VIDEO", ResourceUtils.getString2(MediaPickerResources.string.mp_all_videos),first.getPath(), data);
                    folderVideo.setRank(100);
                    folderVideo.setCoverType(4098);
                    targets.put("ALL_VIDEO",folderVideo);
                }else{
                    if(folderVideo.getMediaFileList()==null){
                        folderVideo.setMediaFileList(new ArrayList<>(data));
                    }else{
                        folderVideo.getMediaFileList().addAll(data);
                    }
                }
            }
        }else {
            //添加"所有图片文件"
            if(!ResourceUtils.isEmpty(data)){
                MediaFolder folderImage= targets.get("ALL_IMAGE");
                if(folderImage==null){
                    BMediaFile first=data.get(0);
                    // Every item in the batch is added here, and the cover type is fixed to 4097,
                    // the picture type.
                    folderImage = new MediaFolder("ALL_IMAGE", ResourceUtils.getString2(MediaPickerResources.string.mp_all_images),first.getPath(),data);
                    folderImage.setRank(100);
                    folderImage.setCoverType(4097);
                    targets.put("ALL_IMAGE",folderImage);
                }else{
                    if(folderImage.getMediaFileList()==null){
                        folderImage.setMediaFileList(new ArrayList<>(data));
                    }else{
                        folderImage.getMediaFileList().addAll(data);
                    }

                }
            }
        }
        // Each item is also added to its media store bucket folder, keyed by folder id. Items
        // without an id or a name appear only in the aggregate folders.
        for (BMediaFile item: data){
            String folderId=item.getFolderId();
            String folderName=item.getFolderName();
            if(TextUtils.isEmpty(folderId)||TextUtils.isEmpty(folderName))
                continue;
            MediaFolder folder= targets.get(folderId);
            if(folder==null){
                // A new bucket folder takes this item's path as cover and rank 0, so it sorts
                // after every aggregate folder. Anything that is not a PictureFile gets cover type
                // 4098.
                folder=new MediaFolder(folderId,folderName,item.getPath(),new ArrayList<BMediaFile>());
                folder.setCoverType(item instanceof PictureFile? 4097: 4098);
                folder.setRank(0);
                folder.getMediaFileList().add(item);
                targets.put(folderId,folder);
            }else{
                if(folder.getMediaFileList()==null){
                    folder.setMediaFileList(new ArrayList<BMediaFile>());
                }
                // There is no duplicate check, so grouping the same batch twice adds each file
                // twice.
                folder.getMediaFileList().add(item);
            }
        }
        return targets;
    }
}
