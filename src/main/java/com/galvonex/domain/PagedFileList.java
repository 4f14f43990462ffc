/*
 * Paging state for a file list: the loaded files, an all-loaded flag and a page number starting at
 * 1.
 */
package com.galvonex.domain;

import com.melvenix.android.domain.KdFileInfo;

import java.util.ArrayList;
import java.util.List;

public class PagedFileList {
    public List<KdFileInfo> fileInfoList = new ArrayList<>();
    public boolean isLoadAll = false;
    public Integer pageNum = 1;
}
