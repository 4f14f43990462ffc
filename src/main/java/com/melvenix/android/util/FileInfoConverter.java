/*
 * Copies a server-side KdFileInfo into a touch-gallery ImageInfo, marks it as coming from the
 * server, flags GIFs by a case-insensitive extension check and passes isShangwu through as
 * isSecFile.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.KdFileInfo;

import ru.truba.touchgallery.bean.ImageInfo;

import java.util.Locale;

public class FileInfoConverter {
    public static ImageInfo toImageInfo(KdFileInfo kdFileInfo,boolean isShangwu) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.idOnServer = kdFileInfo.getFileId();
        // The extension must be non-null; both "GIF" and ".gif" end in gif after lowercasing.
        if(kdFileInfo.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif")){
            imageInfo.isGifType = 1;
        }else{
            imageInfo.isGifType = 0;
        }
        imageInfo.mSize =kdFileInfo.getFileLength();
        imageInfo.fromServer = 1;
        imageInfo.isSecFile = isShangwu;
        imageInfo.fileId=kdFileInfo.getFileId();
        imageInfo.ext=kdFileInfo.getFileExt();
        imageInfo.fileName=kdFileInfo.getFileName();
        imageInfo.time=kdFileInfo.getUploadDate();
        imageInfo.ownerId=kdFileInfo.getOwnerId();
        imageInfo.ownerName=kdFileInfo.getOwnerName();
        return  imageInfo;
    }
}
