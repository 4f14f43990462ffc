package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of video.upload: the local id of a recorded or chosen video, compressed first when
 * compress is set.
 */
public class VideoUploadData implements IProguard {
    public String localId;
    public boolean compress;
}
