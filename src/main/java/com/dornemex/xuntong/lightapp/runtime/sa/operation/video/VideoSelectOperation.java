package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes;

/**
 * video.select: picks a video from the gallery and answers with the localId of the app's copy.
 */
public class VideoSelectOperation extends VideoStartRecordOperation {

    @Override
    protected Intent buildIntent(Params params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        return intent;
    }

    @Override
    protected int requestCode() {
        return RequestCodes.requestCodeSlot39;
    }
}
