/*
 * Shows a shared PPT for one channel in a full-screen window that keeps the screen on, with
 * display and paging handled by SharePPTPresenter. start packs the channel id, the PPT info and
 * two flags into extras under the keys declared here. onCreate sets the window flags and layout,
 * creates and starts the presenter, then registers an event-bus receiver; onDestroy undoes these
 * steps in reverse order. The receiver closes the screen on a close event. For page events in the
 * presenter's channel, it either refreshes the page or reports that sharing stopped and then
 * closes.
 */
package com.galvonex.meeting.audio.ui.sharePPT;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.event.PPTCloseEvent;
import com.galvonex.meeting.audio.event.PPTPageEvent;
import com.galvonex.meeting.audio.request.bean.PPTInfoBean;
import com.galvonex.meeting.common.helper.ContactManager;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class SharePPTActivity extends MelveNixFragmentActivity {

    public static String CHANNEL_ID = "channelId";
    public static String KEY_PPT_INFO = "ppt_info";
    public static String KEY_IS_CONTROLLER = "is_controller";
    public static String KEY_IS_FIRST = "is_first";

    private SharePPTPresenter presenter;
    private PPTEventReceiver eventReceiver = new PPTEventReceiver();

    public static void start(Activity activity, String channelId, PPTInfoBean pptInfo, boolean isController, boolean isFirst) {
        Intent intent = new Intent();
        intent.setClass(activity, SharePPTActivity.class);
        intent.putExtra(CHANNEL_ID, channelId);
        intent.putExtra(KEY_PPT_INFO, pptInfo);
        intent.putExtra(KEY_IS_CONTROLLER, isController);
        intent.putExtra(KEY_IS_FIRST, isFirst);

        activity.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes only the orientation constant on, to the presenter created in onCreate.
        presenter.onOrientationChanged(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so the window is
        // already full screen when the content is set.
        setFullScreen(true);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(AudioResIds.LayoutRes.meetting_share_ppt_layout);

        presenter = new SharePPTPresenter(this);
        presenter.start();

        // Registration comes after the presenter exists, since the page handler reads it and
        // updates it.
        EventBusHelper.register(eventReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before release keeps events from reaching a released presenter.
        EventBusHelper.unregister(eventReceiver);
        presenter.release();
        super.onDestroy();
    }

    private class PPTEventReceiver {

        @Subscribe
        public void onPPTCloseEvent(PPTCloseEvent event) {
            // Any close event finishes the screen, with no channel check.
            finish();
        }

        @Subscribe
        public void onPPTPageUpdateEvent(PPTPageEvent event) {

            // Page events for other channels are ignored.
            if (!presenter.channelId.equals(event.getChannelId()))
                return;
            // For status 4 the presenter is reset before the event's file id, current page and
            // page count are applied.
            if (event.getStatus() == 4) {
                presenter.reset();
                presenter.updatePage(event.getFileId(), event.getCurrentPage(), event.getPageCount());
            } else if (event.getStatus() == 5) {
                // 共享已停止，提示后关闭页面
                String defName = StringResUtils.getString(AudioResIds.StringRes2.ext_56);
                PersonDetail detail = ContactManager.getInstance().getPersonProvider().getPerson(event.getFromUserId());
                // Falls back to the default name string when the sender is not found or has an
                // empty name.
                String name = (detail != null && !TextUtils.isEmpty(detail.name)) ? detail.name : defName;
                DialogUtils.showConfirmDialog(SharePPTActivity.this, "", StringResUtils.formatString(AudioResIds.StringRes2.ppt_share_stop, name),
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_ok), new MyDialogBase.ButtonClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                // Tapping the confirm button closes the screen.
                                finish();
                            }
                        }, false, false);
            }
        }
    }
}
