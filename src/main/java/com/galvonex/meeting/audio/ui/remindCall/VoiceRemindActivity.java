/*
 * Opens a screen whose work is done by VoiceRemindPresenter. start packs the group, the selected
 * list and, when given, the full id list into intent extras. onCreate sets the layout and action
 * bar before it creates and starts the presenter with this activity.
 */
package com.galvonex.meeting.audio.ui.remindCall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;

import java.util.ArrayList;
import java.util.List;

public class VoiceRemindActivity extends MelveNixFragmentActivity {

    private VoiceRemindPresenter presenter;

    public static void start(Activity activity, XVoiceGroup xcallGroup,
                             ArrayList<String> selectedList, List<String> eids) {
        Intent i = new Intent();
        i.setClass(activity, VoiceRemindActivity.class);
        i.putExtra("xcallgroup", xcallGroup);
        i.putStringArrayListExtra("meetingInList", selectedList);
        // When eids is null the meetingAllList extra is left out. Otherwise the list is copied
        // into an ArrayList, the type putStringArrayListExtra takes.
        if (eids != null) {
            i.putStringArrayListExtra("meetingAllList",
                    new ArrayList<String>(eids));
        }
        activity.startActivity(i);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title bar's background, text color and title all come from resource ids.
        getTitleBar().setTitleBgColorAndStyle(AudioResIds.ColorRes2.titlebar_common_background, true, true);
        getTitleBar().setTopTextColor(AudioResIds.ColorRes2.black);
        getTitleBar().setTopTitle(AudioResIds.StringRes2.voicemeeting_notin_person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AudioResIds.LayoutRes.xt_voice_remind_layout);
        initActionBar(this);
        presenter = new VoiceRemindPresenter(this);
        presenter.start();
    }
}
