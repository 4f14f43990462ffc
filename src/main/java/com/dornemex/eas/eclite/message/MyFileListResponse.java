package com.dornemex.eas.eclite.message;

/**
 * The files a person sent in a group, as KdFileInfo.
 */
public class MyFileListResponse extends FileListResponse {
}
