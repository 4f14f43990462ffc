package com.galvonex.domain;

import com.melvenix.android.domain.KdFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state of one file list tab: the next page to load (from 1), whether all pages are in,
 * and the files loaded so far.
 */
public class FileTypeState {
    public int pageNum = 1;
    public boolean isLoadAll;
    public List<KdFileInfo> fileInfoList = new ArrayList<>();
}
