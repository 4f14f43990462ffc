/*
 * Shows one lab entry, passed in the template_param extra, with its title, description, image and
 * an on/off switch. Tapping the row or its switch flips the stored preference for the entry's id.
 * The switch is then redrawn from the stored value, and for some entries the new state is reported
 * to the server with NewFeaturesRequest. Views are looked up first, then listeners attached, and
 * only then is the entry read and the screen filled, because initView needs both the views and the
 * entry.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ScreenShotUploader;
import com.galvonex.domain.LabEntry;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.NewFeaturesRequest;
import com.galvonex.ui.common.CommonListItem;

/**
 * 描述：灰度实验管理
 */
public class SwitchSettingActivity extends SwipeBackActivity {
    /**
     * One listener serves both the whole row and the switch widget, so either tap toggles the same
     * setting once.
     */
    private View.OnClickListener switchListener;
    private CommonListItem switchItem;
    private TextView contentView;
    private ImageView imageView;
    /**
     * Set in initView from the intent. The click listener reads it only when tapped, so the
     * listener can be attached before the entry is known.
     */
    private LabEntry labEntry;

    private void initViews() {
        switchItem = (CommonListItem) findViewById(R.id.switch_id);
        contentView = (TextView) findViewById(R.id.tv_content);
        imageView = (ImageView) findViewById(R.id.image);
    }

    private void initListeners() {
        switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bResult carries the new state and jsonKey the server field; a null jsonKey means
                // no request is sent. Example: with voice transfer off, bResult becomes true and
                // voiceTransfer=true is sent.
                boolean bResult = true;
                String jsonKey = null;
                switch (labEntry.getId()) {
                    case LabEntry.GROUP_FILTER:
                        jsonKey = "msgClassify";
                        // Group filtering counts as on when the group_filter key exists at all, so
                        // the new state is the opposite of the key's presence.
                        bResult = !TeamPrefs.hasKey("group_filter");
                        if (bResult) {
                            AnalyticsUtils.traceEvent("lab_msgclassify_open");
                        }
                        TeamPrefs.putBoolean("group_filter", bResult);
                        break;
                    case LabEntry.VOICE_TRANSFER:
                        jsonKey = "voiceTransfer";
                        bResult = !TeamPrefs.isVoiceTransferEnabled();
                        TeamPrefs.setVoiceTransfer(bResult);
                        break;
                    case LabEntry.VOICE_ASSISTANT:
                        // The voice assistant setting is only stored locally; jsonKey stays null.
                        bResult = !TeamPrefs.isVoiceAssistantWakeUp();
                        TeamPrefs.setVoiceAssistantWakeUp(bResult);
                        break;
                    case LabEntry.AUTO_UPLOAD_SCREENSHOT:
                        // The screenshot setting is flipped, read back, applied to the uploader,
                        // and its tip flag is set. Nothing is sent to the server.
                        UserPrefs.setEnableAutoUploadScreenshot(!UserPrefs.isEnableAutoUploadScreenshot());
                        boolean isEnable = UserPrefs.isEnableAutoUploadScreenshot();
                        ScreenShotUploader.setEnabled(isEnable, true);
                        UserPrefs.setEnableAutoUploadScreenshotTip(true);
                        bResult = false;
                        jsonKey = null;
                        break;
                    default:
                        // Unknown ids change nothing and skip the redraw.
                        return;
                }
                // The switch is redrawn from storage before any request, so it shows the local
                // value whatever the network outcome.
                refreshSwitch();
                if (TextUtils.isEmpty(jsonKey)) {
                    return;
                }
                NewFeaturesRequest request = new NewFeaturesRequest(null);
                request.setParam(jsonKey, bResult);
                // Subscribed with no handlers, so the result and any error are not handled and the
                // local change stays either way.
                NetworkManager.getInstance().rxRequest(request).subscribe();
            }
        };
        switchItem.setOnClickListener(switchListener);
        switchItem.getSingleHolder()
                .setSwitchClickListener(switchListener);
    }

    /**
     * Reads the switch position back from storage rather than from the click, using the same
     * source per id as the listener. Unknown ids show the switch off.
     */
    private void refreshSwitch() {
        boolean aBoolean = false;
        switch (labEntry.getId()) {
            case LabEntry.GROUP_FILTER:
                aBoolean = TeamPrefs.hasKey("group_filter");
                break;
            case LabEntry.VOICE_TRANSFER:
                aBoolean = TeamPrefs.isVoiceTransferEnabled();
                break;
            case LabEntry.VOICE_ASSISTANT:
                aBoolean = TeamPrefs.isVoiceAssistantWakeUp();
                break;
            case LabEntry.AUTO_UPLOAD_SCREENSHOT:
                aBoolean = UserPrefs.isEnableAutoUploadScreenshot();
                break;
            default:
                break;
        }
        switchItem.getSingleHolder()
                .setSwitchCheck(aBoolean);
    }

    /**
     * The entry is put in the intent as an extra and read back with getSerializableExtra in
     * initView.
     */
    public static void launch(Activity activity, LabEntry labEntry) {
        Intent intent = new Intent(activity, SwitchSettingActivity.class);
        intent.putExtra("template_param", labEntry);
        activity.startActivity(intent);
    }

    private void initView() {
        // Expects the extra to be present. The entry then drives the title, tip text, description,
        // image and the first switch state.
        labEntry = (LabEntry) getIntent().getSerializableExtra("template_param");
        titleBar.setTopTitle(labEntry.getLabTitle());
        switchItem.getSingleHolder()
                .setSwitchTips(labEntry.getSwitchTips());
        contentView.setText(labEntry.getInfo());
        imageView.setImageResource(labEntry.getBigResId());
        refreshSwitch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_switch_setting);
        bindTitleBar(this);
        initViews();
        initListeners();
        initView();
    }
}
