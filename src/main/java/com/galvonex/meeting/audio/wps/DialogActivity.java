/*
 * Shows a two-button prompt that asks the user to join a file share. The message first names the
 * meeting host, or a default string when the host's detail is not in the person cache. An async
 * lookup then replaces it with a message naming the person passed in the "share_file_person_id"
 * extra. The activity is registered on the event bus from onCreate to onDestroy. A join event
 * starts a new name lookup, and a leave by the tracked person stops the share for the current
 * channel and closes the dialog. The right button checks support and joins, and the left one only
 * records the click before closing.
 */
package com.galvonex.meeting.audio.wps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.network.NetworkTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.event.AudioMemberEvent;
import com.galvonex.meeting.audio.manager.AudioMeetingManager;
import com.galvonex.meeting.common.contact.ContactManager;

public class DialogActivity extends MelveNixFragmentActivity implements View.OnClickListener {


    private TextView contentText;
    private TextView btnLeft;
    private TextView btnRight;

    /**
     * Person whose name the message shows; leave events are compared against it to decide whether
     * to close.
     */
    private String mPersonId;
    /**
     * Id returned by the last NetworkTask.execute, cancelled in onDestroy; each fetch overwrites
     * it, and it stays 0 when no fetch was started.
     */
    private int requestId;


    /**
     * A null or empty id returns before mPersonId changes or any request starts, so the message
     * already shown stays.
     */
    private void fetchPersonName(String personId) {
        if (TextUtils.isEmpty(personId)) {
            return;
        }
        mPersonId = personId;
        // run loads the detail into personDetail, and onSuccess then formats it into contentText;
        // onFailure does nothing, which leaves the earlier message in place.
        requestId = NetworkTask.execute(null, new NetworkTask.NetworkTaskCallback<Object>() {
            private PersonDetail personDetail;

            @Override
            public void run(Object o) throws AbsException {
                personDetail = ContactManager.getInstance().getPersonCache().getPersonDetail(mPersonId);
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onSuccess(Object o) {
                // No matching person or no name keeps the message already shown.
                if (personDetail != null && personDetail.name != null) {
                    String res = String.format(getString(AudioResIds.StringRes2.ext_312), personDetail.name);
                    contentText.setText(res);
                }
            }

            @Override
            public void onFailure(Object o, AbsException e) {

            }
        });
    }

    @Subscribe
    public void onBrocastEvent(final AudioMemberEvent event) {
        // Posted to the UI thread because the handler may change contentText through a fetch or
        // finish the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String personId = event.getPersonId();
                // Any member who joins with a non-empty id becomes the tracked person, so a later
                // leave closes the dialog only for the latest joiner.
                if (event.isMemberJoined()) {
                    fetchPersonName(personId);
                } else if (event.isMemberLeft()) {
                    // The comparison is null-safe, and leaves by other members are ignored.
                    if (personId != null && personId.equals(mPersonId)) {
                        WpsShareManager.getInstance().stopShare(AudioMeetingManager.getInstance().getChannelId());
                        DialogActivity.this.finish();
                    }
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AudioResIds.IdRes.mydialog_btn_left) {
            TrackUtils.traceEvent("fileshare_messagebox_cancel");
        } else if (id == AudioResIds.IdRes.mydialog_btn_right) {
            TrackUtils.traceEvent("fileshare_messagebox_join");
            // When support is missing this returns before finish, so the dialog stays open.
            boolean support = WpsShareManager.checkSupport(this, true);
            if (!support) {
                return;
            }
            WpsShareManager.getInstance().joinShare();
        } else {
            // Clicks from any other view neither record an event nor close the dialog.
            return;

        }

        // Reached after a cancel and after a join that passed the support check.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AudioResIds.LayoutRes.mydialog_btn_normal);
        EventBusHelper.register(this);

        contentText = (TextView) findViewById(AudioResIds.IdRes.mydialog_content);
        btnLeft = (TextView) findViewById(AudioResIds.IdRes.mydialog_btn_left);
        btnRight = (TextView) findViewById(AudioResIds.IdRes.mydialog_btn_right);

        findViewById(AudioResIds.IdRes.mydialog_title).setVisibility(View.GONE);
        btnLeft.setText(AudioResIds.StringRes2.btn_dialog_cancel);
        btnRight.setText(AudioResIds.StringRes2.btn_dialog_ok);
        // Fallback name, used when the host's detail is not cached.
        String defaultName = getString(AudioResIds.StringRes2.ext_56);
        PersonDetail pDetail = ContactManager.getInstance().getPersonCache().getPersonDetail(AudioMeetingManager.getInstance().getHostPersonId());
        String personName = defaultName;
        if (pDetail != null) {
            personName = pDetail.name;
        }
        String title = String.format(getString(AudioResIds.StringRes2.ext_57), personName);
        contentText.setText(title);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // Starts the lookup that may replace the host message with one naming the sharer.
        fetchPersonName(getIntent().getStringExtra("share_file_person_id"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Cancels the request whose id the last fetch saved.
        NetworkTask.getInstance().getTaskManager().cancel(requestId, true);
    }


}
