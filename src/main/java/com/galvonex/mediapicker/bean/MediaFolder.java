/*
 * Groups media files under one folder entry for the picker's folder list, with a display name,
 * cover path, cover type and selected flag. MediaFileUtils.groupFiles creates and fills these
 * entries. compareTo orders folders by descending rank, so the higher-ranked aggregate folders
 * sort ahead of rank-0 bucket folders. copy duplicates the fields but shares the file list, so
 * release on either instance clears the list both of them see.
 */
package com.galvonex.mediapicker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaFolder implements Serializable,Comparable<MediaFolder> {

    /**
     * 文件夹ID
     */
    private String folderId;

    /**
     * 文件夹排序
     */
    private int rank;

    /**
     * 文件夹名称
     */
    private String folderName;

    /**
     * 封面图片
     */
    private String folderCover;

    /**
     *包含的图片，视频类型
     */
    private List<BMediaFile> mediaFileList;

    /**
     *是否被选中
     */
    private boolean isCheck;

    /**
     * 封面类型
     */
    private int coverType;

    public MediaFolder(){

    }

    public MediaFolder(String folderId, String folderName,String folderCover,List<BMediaFile> mediaFileList) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.folderCover = folderCover;
        this.mediaFileList=mediaFileList;
    }

    @Override
    public int compareTo(MediaFolder o) {
        // The arguments are swapped to give descending order: rank 101 sorts before 100, which
        // sorts before 0.
        return Integer.compare(o.rank,this.rank);
    }

    /**
     * Shallow copy: mediaFileList is the same list object, so adding to or clearing it through the
     * copy changes the original too.
     */
    public MediaFolder copy(){
        MediaFolder folder=new MediaFolder();
        folder.coverType=coverType;
        folder.folderName=folderName;
        folder.folderId=folderId;
        folder.rank=rank;
        folder.isCheck=isCheck;
        folder.folderCover=folderCover;
        folder.mediaFileList=mediaFileList;
        return folder;
    }
    public int getCoverType() {
        return coverType;
    }

    public String getFolderCover() {
        return folderCover;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<BMediaFile> getMediaFileList() {
        return mediaFileList;
    }

    public int getRank() {
        return rank;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Empties the list in place and keeps the reference, so any copy or caller holding the same
     * list also sees it emptied.
     */
    public void release(){
        if(mediaFileList!=null){
            mediaFileList.clear();
        }
    }
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setFolderCover(String folderCover) {
        this.folderCover = folderCover;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Accepts only an ArrayList, though the field and the constructor take any List.
     */
    public void setMediaFileList(ArrayList<BMediaFile> mediaFileList) {
        this.mediaFileList = mediaFileList;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
