/*
 * Shows the screen for an active mirroring session and closes it whenever that session is no
 * longer live. onCreate exits at once if HpplayManager reports no mirroring. Otherwise it fills in
 * the connected device name, wires the close button and registers a listener whose stop and error
 * callbacks finish the activity. The listener added to the shared HpplayManager is removed again
 * in onDestroy. A one-time hint dialog appears on the first successful use, tracked by a flag in
 * AppPrefs.
 */
package com.galvonex.cast.connected;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.cast.R;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.listener.MirrorCallbackAdapter;
import com.galvonex.hpplay.listener.OnMirrorListener;
import com.galvonex.utils.ViewClickBinder;
import com.galvonex.utils.dialog.DialogUtils;

public class CastConnectedActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CastConnectedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        // The close icon replaces the default left title-bar button.
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
    }

    private MirrorStateListener mirrorListener = new MirrorStateListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_act_connected);

        initActionBar(this);

        // With no active mirror the screen has nothing to show, so it closes before any view is
        // set up or any listener is added.
        if (!HpplayManager.getInstance().isMirroring()) {
            //未连接
            finish();
            return;
        }

        initView();

        initCloseButton();

        HpplayManager.getInstance().addMirrorListener(mirrorListener);

        // The flag is set before the dialog is shown, so the tip appears on only the first
        // connected screen, even if this one is closed before the dialog is dismissed.
        if (!AppPrefs.isUseProjectionSuccess()) {
            AppPrefs.markUseProjectionSuccess();
            DialogUtils.showSimpleDialog(this, ResourceUtils.getString(R.string.cast_connected_tip),
                    ResourceUtils.getString(R.string.cast_connected_tip_known),
                    null);
        }
    }

    private void initCloseButton() {
        ViewClickBinder.bindClickById(getWindow().getDecorView(), R.id.cast_act_connected_close, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // Ending the session from here stops mirroring and leaves this screen right away.
                HpplayManager.getInstance().stopMirror();
                finish();
            }
        });
    }

    private void initView() {
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.cast_f6f7f8, true);

        TextView deviceNameView = findViewById(R.id.cast_act_connected_device);
        String deviceName = HpplayManager.getInstance().getConnectedName();
        // A null or empty name hides the line, so the format string is never shown with a blank
        // name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceNameView.setVisibility(View.GONE);
        } else {
            deviceNameView.setVisibility(View.VISIBLE);
            // The coloured range runs from offset 5 to 5 plus the name length, so the format
            // string must place the name at offset 5. For example, a 6-character name colours
            // offsets 5 to 11.
            com.textspan.builder.SampleSpanBuilder.from(deviceNameView, getString(R.string.cast_connected_format_device, deviceName))
                    .color(R.color.meeting_13bbad, 5, deviceName.length() + 5)
                    .build();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HpplayManager.getInstance().removeMirrorListener(mirrorListener);
    }

    /**
     * A normal stop and an error both end the session, so each one closes this screen. The super
     * calls are kept so the adapter's own handling still runs.
     */
    private class MirrorStateListener extends MirrorCallbackAdapter {
        @Override
        public void onMirrorStop(LelinkServiceInfo serviceInfo, OnMirrorListener.StopInfo stopInfo) {
            super.onMirrorStop(serviceInfo, stopInfo);

            finish();
        }

        @Override
        public void onMirrorError(OnMirrorListener.ErrorInfo errorInfo) {
            super.onMirrorError(errorInfo);

            finish();
        }
    }
}
