/*
 * Shows the latest push messages as a list in a window that can appear over the lock screen and
 * turn the screen on. Each time it resumes, updateMessages adds the message from the current
 * intent, which onNewIntent replaces, to a map keyed by group id and rebuilds the adapter list
 * from it. Tapping a row opens the home activity with that message and tries to get past the
 * keyguard; the close button, a PushDialogFinishEvent on the bus, or the user leaving all finish
 * it. Screenshot callbacks are registered only between onResume and onPause.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.event.PushDialogFinishEvent;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.model.MessageModel;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ScreenShotUploader;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PushDialogActivity extends Activity implements ScreenShotModel.ScreenShotListener {

    /**
     * Keyed by group id in insertion order, so a newer message from a group already present
     * replaces the old one without moving it, and the oldest group is the first evicted.
     */
    private LinkedHashMap<String, PushMessage> map = new LinkedHashMap<String, PushMessage>();

    private PushMessageAdapter adapter;
    private ImageView closeButton;

    private boolean isVisible = true;

    private KeyguardManager.KeyguardLock keyguardLock;

    private KeyguardManager keyguardManager;

    /**
     * Cleared and refilled from map on every update, then handed to the adapter.
     */
    private List<PushMessage> pushList = new ArrayList<PushMessage>();

    private ListView listView;

    /**
     * Lets the window show above the keyguard and turns the screen on when it appears.
     */
    private void showOverLockScreen() {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Called from onResume, so a message delivered through onNewIntent shows up once the activity
     * resumes.
     */
    private void updateMessages() {
        PushMessage msg = (PushMessage) getIntent().getSerializableExtra(
                "pushdialogbpmkey");

        if (msg != null) {
            map.put(msg.groupId, msg);
        }

        Iterator<String> itr = map.keySet().iterator();

        // 只保留最近的4条
        while (map.size() > 4 && itr.hasNext()) {
            itr.next();
            itr.remove();
        }

        if (pushList != null && !pushList.isEmpty()) {
            pushList.clear();
        }

        while (itr.hasNext()) {
            pushList.add(map.get(itr.next()));
        }

        adapter.setDataList(pushList);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override()
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                PushMessage pm = adapter.getItem(position);
                openMessage(pm);
            }
        });
    }

    private void setupAdapter() {
        adapter = new PushMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Asks the hidden lock-pattern utility whether a secure lock is set; any failure, such as the
     * class or method being absent, leaves the result false.
     */
    private boolean isSecure() {
        boolean result = false;

        try {
            // LockPatternUtils 是隐藏 API, 只能通过反射调用
            Class<?> lockUtilsClass = Class
                    .forName("com.android.internal.widget.LockPatternUtils");

            Constructor<?> lockPatternUtilsConstructor = lockUtilsClass
                    .getConstructor(Context.class);

            Object obj = lockPatternUtilsConstructor
                    .newInstance(getApplicationContext());
            result = (Boolean) lockUtilsClass.getMethod("isSecure").invoke(obj);

        } catch (Exception e) {

        }

        return result;
    }

    private void openMessage(PushMessage pm) {
        Intent intent = new Intent();
        intent.setClass(this, HomeMainFragmentActivity.class);
        PushMessage.helpPutIntentExtra(intent, pm);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除掉在HomeMainFragmentActivity之上的所有Activity。
        // The data URI's scheme is "emp" followed by the configured suffix.
        intent.setData(Uri.parse("emp" + AppConfig.schemeSuffix + "://embeded"));
        startActivity(intent);
        isVisible = false;

        // Only when no secure lock is found, the keyguard is disabled and then dismissed; the
        // callback re-enables it whatever the exit result, so the lock is back in place
        // afterwards.
        if (!isSecure()) {
            keyguardLock.disableKeyguard();
            keyguardManager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {

                @Override
                public void onKeyguardExitResult(boolean arg0) {
                    keyguardLock.reenableKeyguard();
                }
            });
        }

        finish();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.pushdialog_close);
        listView = (ListView) findViewById(R.id.lv_pushdialog);

        // The lock is named after the package and is used only in openMessage.
        keyguardManager = (KeyguardManager) getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager
                .newKeyguardLock(getPackageName());
    }

    @Override
    public void onScreenShot(final String fileUrl) {
        // With auto-upload on, the screenshot is sent at once as a one-image message.
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            List<Object> imageList = new ArrayList<Object>();
            imageList.add(fileUrl);
            MessageModel.getInstance().sendImages(imageList, false, true, null);
        } else {
            // With auto-upload off, the prompt appears only while the tip flag is unset; both
            // buttons set it, so once either is pressed this method does nothing for later
            // screenshots until auto-upload is turned on.
            if (!UserPrefs.isEnableAutoUploadScreenshotTip()) {
                DialogUtils.showTwoButtonDialog(
                        PushDialogActivity.this,
                        null,
                        PushDialogActivity.this.getString(R.string.setting_auto_upload_screenshot_tip_content),
                        PushDialogActivity.this.getString(R.string.setting_auto_upload_screenshot_tip_btn_left),
                        new MyDialogBase.ButtonClickListener() {

                            @Override
                            public void onBtnClick(View button) {
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                ScreenShotUploader.uploadScreenshots(false, true);
                            }
                        },
                        PushDialogActivity.this.getString(R.string.setting_auto_upload_screenshot_tip_btn_right),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View button) {
                                // The right button turns auto-upload on and also sends this
                                // screenshot, which the left button does not.
                                ScreenShotUploader.uploadScreenshots(true, true);
                                UserPrefs.setEnableAutoUploadScreenshot(true);
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                List<Object> imageList = new ArrayList<Object>();
                                imageList.add(fileUrl);
                                MessageModel.getInstance().sendImages(imageList, false, true, null);
                            }
                        }, false, false).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showOverLockScreen();

        setContentView(R.layout.act_pushdialog);
        initViews();
        setupAdapter();
        bindListeners();
        // Registered here and unregistered in onDestroy so onFinish can close the dialog from
        // anywhere that posts the event.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFinish(PushDialogFinishEvent event) {
        isVisible = false;
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets updateMessages in the following onResume read the new message
        // rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessages();

        ((MelvenixApplication) this.getApplication()).acquireWakeLock();
        ((MelvenixApplication) this.getApplication()).releaseWakeLock();

        ScreenShotModel.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen, such as by pressing Home, closes the dialog rather than keeping it
        // in the back stack.
        finish();
        super.onUserLeaveHint();
    }

    /**
     * Binds each message to a row, caching the looked-up views in the row's tag so reused rows
     * skip the findViewById calls.
     */
    private class PushMessageAdapter extends CommonListAdapter<PushMessage> {

        public PushMessageAdapter(Context context) {
            super(context, R.layout.pushdialog_item);
        }

        @Override
        protected void bindView(PushMessage item, View convertView, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) convertView
                    .getTag();
            if (itemViewHolder == null) {
                itemViewHolder = new ItemViewHolder();

                itemViewHolder.layout = ((LinearLayout) convertView
                        .findViewById(R.id.layout_pushdialog));

                itemViewHolder.contentText = ((TextView) convertView
                        .findViewById(R.id.tv_pushcontent));
                itemViewHolder.timeText = ((TextView) convertView
                        .findViewById(R.id.tv_pushtime));
                itemViewHolder.groupNameText = ((TextView) convertView
                        .findViewById(R.id.tv_pushgroupname));
                itemViewHolder.unreadText = ((TextView) convertView
                        .findViewById(R.id.tv_pushunread));

                convertView.setTag(itemViewHolder);
            }

            // The last row gets its own background selector and every other row the shared one.
            if (position == getCount() - 1) {
                itemViewHolder.layout
                        .setBackgroundResource(R.drawable.selector_bg_pushdialog_lastitem);
            } else {
                itemViewHolder.layout
                        .setBackgroundResource(R.drawable.selector_bg_pushdialog_item);
            }

            // Messages without a group name hide that field so no empty line is left in the row.
            if (!StringUtils2.isBlank(item.groupName)) {
                itemViewHolder.groupNameText.setVisibility(View.VISIBLE);
                itemViewHolder.groupNameText.setText(item.groupName);
            } else {
                itemViewHolder.groupNameText.setVisibility(View.GONE);
            }

            itemViewHolder.contentText.setText(item.content);
            itemViewHolder.timeText.setText(item.date);
        }

        class ItemViewHolder {
            LinearLayout layout;
            TextView groupNameText;
            TextView contentText;
            TextView unreadText;
            TextView timeText;
        }
    }
}
