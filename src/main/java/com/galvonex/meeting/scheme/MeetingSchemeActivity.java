/*
 * Entry activity started from a URI that picks a meeting-creation implementation from the URI's
 * "type" query parameter and hands itself to it. start() reuses a caller's intent, so its data and
 * extras reach this activity. onCreate finishes immediately if there is no URI or the type is not
 * recognised. Otherwise it sets a listener that overrides nothing and calls startFromUri. Tapping
 * the root view also finishes the activity.
 */
package com.galvonex.meeting.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.zennoria.meeting.call.MeetingCallFactory;
import com.zennoria.meeting.call.unify.VideoCreateMeetingImpl;

/**
 * 功能：会议发起获取方式参数
 */
public class MeetingSchemeActivity extends MelveNixFragmentActivity {

    /**
     * The intent is copied so that setClass does not alter the caller's object. The copy keeps the
     * data URI, action and extras but is redirected to this activity.
     */
    public static void start(Context context, Intent intent) {
        Intent sourceIntent = new Intent(intent);
        sourceIntent.setClass(context, MeetingSchemeActivity.class);
        context.startActivity(sourceIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meeting_scheme);

        // Any tap on the root layout closes the activity.
        findViewById(R.id.act_meeting_scheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri = getIntent().getData();
        // With no data URI there is nothing to choose a meeting type from.
        if (uri == null) {
            finish();
            return;
        }
        // 未指定 type 时按 "1" 处理
        String type = uri.getQueryParameter("type");
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }
        AbsCreateMeetingImpl createMeetingImpl = null;
        // Example: "type=1" or no type uses the factory's unified voice meeting. "2" and "3" both
        // create a VideoCreateMeetingImpl. "4" leaves the variable null, so the activity finishes
        // below.
        switch (type) {
            case "1":
                createMeetingImpl = MeetingCallFactory.INSTANCE.createUnifyVoiceMeeting();
                break;
            case "2":
                createMeetingImpl = new VideoCreateMeetingImpl();
                break;
            case "3":
                createMeetingImpl = new VideoCreateMeetingImpl();
                break;
            default:
                break;
        }
        if (createMeetingImpl == null) {
            finish();
            return;
        }
        createMeetingImpl.setListener(new AbsCreateMeetingImpl.CreateListener() {
        });
        // The activity is passed as the host, and the second argument is null.
        createMeetingImpl.startFromUri(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
