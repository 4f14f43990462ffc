/*
 * Opens a unified live meeting from the route URL by handing the parsed Uri to MeetingCallFactory.
 */
package com.galvonex.router.action;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zennoria.meeting.call.MeetingCallFactory;

public class MeetingCallHandler implements CallHandler {
    @Override
    public void open(Context context, String url, String callbackId, Bundle data) {
        // Any context that is not a FragmentActivity makes the call do nothing.
        if (context instanceof FragmentActivity) {
            Uri uri = Uri.parse(url);
            MeetingCallFactory.INSTANCE.createUnifyLiveMeeting().startFromUri((FragmentActivity) context, uri);
        }
    }
}
