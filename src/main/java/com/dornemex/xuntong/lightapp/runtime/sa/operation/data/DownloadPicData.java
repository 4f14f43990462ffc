/*
 * Carries the one parameter of cloudoffice.downloadPic, the picture's URL.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of cloudoffice.downloadPic.
 */
public class DownloadPicData implements IProguard {
    public String picUrl;
}
