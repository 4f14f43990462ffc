package com.galvonex.im.chat.ui;
import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.util.Pair;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.DialogShareSuccessActivity;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.camera.CameraPicker;
import com.galvonex.common.util.TextCodec;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.ShareImageBean;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.presenter.CallPhonePresenter;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.view2.EmptyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends SwipeBackActivity
        implements ChatMenuView, PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {
    private ChatViewModel chatViewModel;
    private boolean isHistoryLoaded;
    private boolean important = false;
    private SendMessageItem quote = null;
    private boolean inputRestricted = false;
    private FunctionPanel bottomPanel;
    private PersonDetail personDetail;
    private List<AppItem> appList = new ArrayList<>();
    /**
     * It starts at -1. Only the value 0 triggers the delayed keyboard hide when input is banned.
     */
    private int inputMode2 = -1;
    private Handler uiHandler = null;

    private View goToTagView;

    private CallPhonePresenter announcementPresenter;
    /**
     * 新的组公告弹出窗
     */
    private AnnouncementDialog announcementDialog;
    /**
     * 底部拉起弹窗
     */
    private DialogBottom bottomDialog;
    private AnnouncementPopupWindow announcementPopup;

    /**
     * This acts only while the popup is showing. A created but hidden popup keeps its reference.
     * The title button goes back to the search icon when group search is enabled, otherwise to the
     * announcement icon.
     */
    private void dismissAnnouncementPopup() {
        if (announcementPopup != null && announcementPopup.isShowing()) {
            announcementPopup.dismiss();
            announcementPopup = null;
            titleBar.setAnnouncementBackgroup(AppDataConfig.TeamPrefs.isGroupSearchEnabled() ? R.drawable.selector_nav_btn_search : R.drawable.selector_announcement_title);
        }
    }

    private void dismissAnnouncementDialog() {
        if (announcementDialog != null && announcementDialog.isShowing()) {
            announcementDialog.dismiss();
            // The reference is dropped after dismissing, so the next show creates a new dialog.
            announcementDialog = null;
        }
    }

    private void dismissBottomDialog() {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    /**
     * 变更@按钮状态
     */
    private void updateAtButtonState() {
        // The person is resolved in this order: personId, then userId, then the first participant
        // of a groupType 1 group who is not me. When personId is already set, this returns before
        // the @ button visibility is touched.
        if (!TextUtils.isEmpty(personId)) {
            loadPersonDetail(personId);
            return;
        }

        if (!TextUtils.isEmpty(userId)) {
            loadPersonDetail(userId);
            personId = userId;
        } else {
            // If every participant id equals mine, personId stays empty and no detail is loaded.
            if (group != null && group.groupType == 1 && group.paticipantIds != null) {
                // 取第一个不是自己的参与人
                for (int i = 0; i < group.paticipantIds.size(); i++) {
                    if (!TextUtils.equals(Me.get().id, group.paticipantIds.get(i))) {
                        personId = group.paticipantIds.get(i);
                        loadPersonDetail(personId);
                        break;
                    }
                }
            }
        }

        // The @ button shows only when the group has more than one participant. A null group or a
        // null list hides it.
        if (group != null && group.paticipantIds != null && group.paticipantIds.size() > 1) {
            atButton.setVisibility(View.VISIBLE);
        } else {
            atButton.setVisibility(View.GONE);
        }
    }

    // 更新群参与人
    private void loadParticipantIds() {

        if (group != null) {
            // The participant ids are read in the background task and applied in onSuccess. The
            // task result string is never used.
            BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback() {
                private List<String> paticipantIds = null;

                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void onFail(Object result, AbsException e) {
                    onError((String) result, e);
                }

                @Override
                public void run(Object params) throws AbsException {
                    loadParticipants((String) params);
                }

                // Failures are dropped, and the participant list and @ button stay as they were.
                public void onError(String requestType, AbsException e) {

                }

                public void handleResult(String result) {
                    // A null or empty read leaves group.paticipantIds unchanged, so a failed
                    // lookup never clears the known participants.
                    if (paticipantIds != null && !paticipantIds.isEmpty()) {
                        // 强制更新到会话组参与人中去
                        group.paticipantIds = paticipantIds;
                        // The top title is refreshed only for groupType 2. The @ button state is
                        // refreshed for every group type.
                        if (group.groupType == 2) {
                            updateTopTitle(group, personDetail, avatarClickListener);
                        }
                        updateAtButtonState();
                    }
                }

                public void loadParticipants(String result) throws AbsException {
                    paticipantIds = XTMessageDataHelper.getParticipantIds(group.groupId);
                }

            });
        }
    }

    /**
     * 控制输入框区域的状态
     * 如：我是群主、集团管理员，则可以发消息，其他角色和人员不可以
     */
    private void updateGroupBanState() {
        if (group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            showUnreadCount(0);
            if (inputMode2 == 0) {
                // Focus and keyboard hiding run 200 ms later on uiHandler, which must be non-null
                // whenever inputMode2 is 0 here.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("CheckFocus", String.valueOf(inputEditText.requestFocus()));
                        ActivityUtils.hideKeyboard(ChatActivity.this);
                    }
                }, 200);
            }
            if (bottomPanel.isShow()) {
                bottomPanel.hide();
            }

            //聊天对象被禁言了，清除草稿
            inputEditText.setText("");
            saveDraft();
            // setFocusable(false) also clears focusable-in-touch-mode, so the unbanned branch
            // below must turn touch-mode focus back on itself.
            inputEditText.setFocusable(false);
            findViewById(R.id.bottom_mask).setVisibility(View.VISIBLE);
            inputEditText.setEnabled(false);
            atButton.setEnabled(false);
            picButton.setEnabled(false);
            faceButton.setEnabled(false);
            bigInputButton.setEnabled(false);
            moreButton.setEnabled(false);
            return;
        }
        findViewById(R.id.bottom_mask).setVisibility(View.GONE);
        // Touch-mode focus is restored before setFocusable(true) because the banned branch cleared
        // both flags; without this the field could not take focus from a tap.
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.setFocusable(true);
        inputEditText.setEnabled(true);
        atButton.setEnabled(true);
        picButton.setEnabled(true);
        faceButton.setEnabled(true);
        bigInputButton.setEnabled(true);
        moreButton.setEnabled(true);
    }

    /**
     * This does nothing until personDetail has loaded. The presenter is created and attached to
     * this activity only once.
     */
    private void showPersonPresenter() {
        if (personDetail == null) {
            return;
        }
        if (announcementPresenter == null) {
            announcementPresenter = new CallPhonePresenter();
            announcementPresenter.attachView(this);
        }
        announcementPresenter.callPhone(personDetail);
    }

    /**
     * 添加主要菜单
     */
    private void buildMainMenu() {
        LayoutInflater flater = LayoutInflater.from(this);
        // One LayoutParams instance with weight 1 is shared by every item, so the items split the
        // bar's width equally.
        LinearLayout.LayoutParams menuItemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Old items are removed first so that repeated builds do not stack duplicate menu items.
        menuLayout.removeAllViews();
        for (int i = 0; i < this.menu.size(); ++i) {
            XtMenu xtMenu = this.menu.get(i);
            View view = flater.inflate(R.layout.xt_menu_item_h, null);
            View relativelayout = view.findViewById(R.id.menuBtnLayout);
            TextView textView = (TextView) view.findViewById(R.id.menuBtn);
            textView.setText(xtMenu.getName());
            relativelayout.setTag(xtMenu);
            relativelayout.setOnClickListener(menuClickListener);
            menuItemParams.gravity = Gravity.CENTER;
            view.setLayoutParams(menuItemParams);
            menuLayout.addView(view);
            // 检查是否有子菜单
            if ("menu".equals(xtMenu.getType())
                    && xtMenu.getSub().size() != 0) {
                Drawable nav_up = getResources().getDrawable(R.drawable.message_tip_situation);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                textView.setCompoundDrawables(nav_up, null, null, null);
                MenuPopup menuPopup = new MenuPopup(this, menuClickListener, xtMenu.getSub());
                menuPopups.put(xtMenu.getId(), menuPopup);
            }
        }
    }

    /**
     * 来自分享，去分享成功页面
     */
    private boolean openShareSuccessIfNeeded() {
        if (mUri != null && mUri.toString().startsWith("cloudhub://chat") && !TextUtils.isEmpty(SchemeRouter.getQueryParam(mUri, "token"))) {
            Intent it = new Intent();
            it.setData(mUri);
            it.setClass(this, DialogShareSuccessActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return false;
    }

    /**
     * Shared items are sent in list order by type: a Uri becomes an image path under imageDir, a
     * String becomes a type 2 text message, a KdFileInfo is sent as a one-file list, and a
     * ShareImageBean is sent by its path. Any other type is skipped.
     */
    private void sendPendingShareItems() {
        if (chatItems != null && !chatItems.isEmpty()) {
            for (int i = 0; i < chatItems.size(); i++) {
                Object obj = chatItems.get(i);
                if (obj instanceof Uri) {
                    String path = TextCodec.getPath(this, (Uri) obj, CommonConstants.imageDir);
                    sendImageByPath(path, true);
                } else if (obj instanceof String) {
                    showUnreadCount(0);
                    SendMessageItem item = new SendMessageItem();
                    item.groupId = groupId;
                    item.toUserId = userId;
                    item.msgType = 2;
                    item.content = (String) obj;
                    sendMessage(item);
                } else if (obj instanceof KdFileInfo) {
                    List<KdFileInfo> files = new ArrayList<KdFileInfo>();
                    files.add((KdFileInfo) obj);
                    chatViewModel.sendFiles(files);
                } else if (obj instanceof ShareImageBean) {
                    ShareImageBean shareImageBean = (ShareImageBean) obj;
                    String imagePath = shareImageBean.getPath();
                    sendImageByPath(imagePath, true);
                }

            }
            // The list is cleared afterwards so that a second call does not send the same items
            // again.
            chatItems.clear();
        }
    }

    private void showTracelessMenu() {
        LinkedHashMap<Integer, Pair<Integer, String>> map = new LinkedHashMap<>();
        map.put(R.string.multexpression_item_image_traceless, new Pair<>(R.drawable.inbox_btn_picture_normal,
                getString(R.string.multexpression_item_image_traceless)));
        map.put(R.string.multexpression_item_camera_traceless, new Pair<>(R.drawable.inbox_btn_traceless_normal,
                getString(R.string.multexpression_item_camera_traceless)));
        map.put(R.string.multexpression_item_traceless_exit, new Pair<>(R.drawable.inbox_btn_traceless_out_normal,
                getString(R.string.multexpression_item_traceless_exit)));
        // Each call builds a new FunctionPanel and replaces bottomPanel. The LinkedHashMap keeps
        // the three entries in insertion order, and each key is the string id matched in the click
        // switch below.
        bottomPanel = new FunctionPanel(this, inputEditText, map, null, true);
        bottomPanel.setExtraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The panel's extra button acts as backspace by sending a delete key event.
                ActivityUtils.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        });
        bottomPanel.setEmotionPickListener(new FunctionPanel.EmotionPickListener() {

            @Override
            public void onEmotionPicked(String emoji, String id, String name) {
                sendEmojiMessage(emoji, id, name);
            }
        });
        bottomPanel.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
                // 菜单项的id存放在子View的tag中
                int tag = (Integer) ((View) arg1.getTag()).getTag();
                switch (tag) {
                    case R.string.multexpression_item_image_traceless: {
                        bottomPanel.hide();
                        showInputTip();
                        break;
                    }
                    case R.string.multexpression_item_camera_traceless: {
                        // If storage is not mounted, this returns without hiding the panel, so the
                        // user stays on the menu after the toast.
                        if (!ImageCaptureUtil
                                .isExternalStorageMounted()) {
                            ToastUtils2.showToast(ChatActivity.this,
                                    ResourceUtils.getString2(R.string.toast_57), Toast.LENGTH_LONG);
                            return;
                        }
                        bottomPanel.hide();
                        openCamera();
                        break;
                    }
                    case R.string.multexpression_item_traceless_exit: {
                        // Leaving traceless mode rebuilds the normal extension panel before
                        // unlocking input, so bottomPanel is replaced again.
                        showExtensionMenu();
                        unlockInput();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        bottomPanel.setPanelListener(keyboardListener);
    }

    /**
     * 显示底部菜单
     */
    private void showExtensionMenu() {
        // 初始更新弹出菜单
        LinkedHashMap<String, Pair<Object, Object>> appsMap = new LinkedHashMap<>();
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                // Apps are keyed by name. A second app with the same name replaces the first one's
                // value but keeps the first one's position, because LinkedHashMap keeps the
                // original insertion order on re-put.
                appsMap.put(appList.get(i).getAppName(), new Pair<Object, Object>(appList.get(i).getIconUrl(), appList.get(i)));
            }

            if (null != group && group.isGroupManagerIsMe()) {
                AppItem appitem = new AppItem();
                appitem.setIconUrl("inbox_btn_add_normal");
                appitem.setAppUrl("cloudhub://lightapp?appid=10541");
                appitem.setAppName(getString(R.string.sessison_func_add_light_app));
                appsMap.put("", new Pair<Object, Object>("inbox_btn_add_normal", appitem));
            }
        }

        LinkedHashMap<Integer, Pair<Integer, String>> map = new LinkedHashMap<>();
        // The built-in items (image, camera, video, cloud files) are added only when there are no
        // apps at all. With any app present, the panel gets the apps map and an empty item map.
        if (appsMap.size() <= 0) {
            map.put(R.string.multexpression_item_image, new Pair<>(R.drawable.inbox_btn_picture_normal,
                    getString(R.string.multexpression_item_image)));
            map.put(R.string.multexpression_item_camera, new Pair<>(R.drawable.inbox_btn_camera_normal,
                    getString(R.string.multexpression_item_camera)));
            map.put(R.string.multexpression_item_video, new Pair<>(R.drawable.selector_inbox_btn_video,
                    getString(R.string.multexpression_item_video)));
            map.put(R.string.multexpression_item_yunpan, new Pair<>(R.drawable.inbox_btn_document_yunpan,
                    getString(R.string.multexpression_item_yunpan)));
        }
        bottomPanel = new FunctionPanel(this, inputEditText, map, appsMap, false);
        // Custom emotions are cleared only the first time the panel is built for this activity.
        // Later rebuilds keep them.
        if (!isHistoryLoaded) {
            bottomPanel.clearCustomEmotion();
            isHistoryLoaded = true;
        }

        bottomPanel.setExtraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityUtils.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        });
        bottomPanel.setEmotionPickListener(new FunctionPanel.EmotionPickListener() {

            @Override
            public void onEmotionPicked(String emoji, String id, String name) {
                sendEmojiMessage(emoji, id, name);
            }
        });
        bottomPanel.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1,
                                    int arg2, long arg3) {
                // 菜单项的id存放在子View的tag中
                switch ((Integer) ((View) arg1.getTag()).getTag()) {
                    case R.string.multexpression_item_camera: {
                        if (!ImageCaptureUtil
                                .isExternalStorageMounted()) {
                            ToastUtils2.showToast(ChatActivity.this,
                                    ResourceUtils.getString2(R.string.toast_57), Toast.LENGTH_LONG);
                            return;
                        }
                        bottomPanel.hide();
                        openCamera();
                        break;
                    }
                    case R.string.multexpression_item_file:
                    case R.string.multexpression_item_yunpan: {
                        bottomPanel.hide();
                        openMyFile();
                        break;
                    }
                    case R.string.multexpression_item_image: {
                        bottomPanel.hide();
                        showInputTip();
                        break;
                    }
                    case R.string.multexpression_item_video: {
                        // Without all three permissions this only requests them with code 1005 and
                        // does not start capture. With them, capture starts with request code 13.
                        if (!PermissionUtils.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtils.requestPermissions(ChatActivity.this, 1005, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            runWithPermission(new PermissionCallback() {
                                @Override
                                public void onPermissionsGranted(int requestCode, List<String> mPermissionList) {
                                    CameraPicker.startVideoCapture(ChatActivity.this, 13);
                                }

                                @Override
                                public void onPermissionsDenied(int requestCode, List<String> mPermissionList) {

                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        });
        bottomPanel.setPanelListener(keyboardListener);
        setInputEnabled(true);
    }

    private void initViews() {
        addButton = (ImageButton) findViewById(R.id.chat_bottom_btn_mode);
        picButton = (ImageButton) findViewById(R.id.chat_bottom_btn_voice);
        moreButton = (ImageButton) findViewById(R.id.chat_bottom_btn_more);
        atButton = (ImageButton) findViewById(R.id.chat_bottom_btn_aite);
        faceButton = (ImageButton) findViewById(R.id.chat_bottom_btn_face);

        bigInputButton = (ImageButton) findViewById(R.id.chat_bottom_btn_pic);
        inputEditText = ((EditText) findViewById(R.id.chat_bottom_edit_input));
        atBarLayout = ((RelativeLayout) findViewById(R.id.chat_bottom_rl_input));
        // The text watcher is added before the mention mark watcher, so both see every edit in
        // that order.
        inputEditText.addTextChangedListener(mTextWatcher);
        MentionMarkHelper.bindMarkBlockWatcher(inputEditText, this);

        inputContainer = (FrameLayout) findViewById(R.id.fl_enter_big_input);
        bannerImage = (ImageView) findViewById(R.id.iv_enter_big_input);
        bannerTitle = (TextView) findViewById(R.id.tv_enter_big_input_draft);
        bottomLayout2 = ((LinearLayout) findViewById(R.id.chat_bottom_ll_tab));
        menuLayout = (LinearLayout) findViewById(R.id.chat_bottom_ll_mainMenu);
        sendButton = ((Button) findViewById(R.id.chat_bottom_btn_send));
        forwardTextView = (TextView) findViewById(R.id.chat_bottom_btn_voice_send);

        bottomLayout = ((LinearLayout) findViewById(R.id.msg_bottom));
        bottomBar = ((LinearLayout) findViewById(R.id.msg_more_bottom));
        deleteButtonLayout = (FrameLayout) findViewById(R.id.delete_msg);
        mergeButtonLayout = (FrameLayout) findViewById(R.id.merge_msg);
        forwardMsgLayout = (FrameLayout) findViewById(R.id.forward_msg);
        atPanelContainer = (FrameLayout) findViewById(R.id.collection_msg);
        deleteIcon = (ImageView) findViewById(R.id.delete_msg_image_view);
        mergeIcon = (ImageView) findViewById(R.id.merge_msg_image_view);
        collectionIcon = (ImageView) findViewById(R.id.collection_msg_image_view);
        forwardMsgText = (TextView) findViewById(R.id.forward_msg_text_view);
        bottomFrame = (FrameLayout) findViewById(R.id.session_function_item_layout);
        bottomTagLayout = (RelativeLayout) findViewById(R.id.tag_bottom);
        bottomTagLayout2 = (RelativeLayout) findViewById(R.id.collection_banner);

        goToTagView = findViewById(R.id.go_to_tag);
        goToTagView.setOnClickListener(toolbarClickListener);
        deleteButtonLayout.setOnClickListener(toolbarClickListener);
        mergeButtonLayout.setOnClickListener(toolbarClickListener);
        forwardMsgLayout.setOnClickListener(toolbarClickListener);
        atPanelContainer.setOnClickListener(toolbarClickListener);
        bannerImage.setOnClickListener(toolbarClickListener);
        bannerTitle.setOnClickListener(toolbarClickListener);
        // The extension panel is built last because it needs inputEditText, which is bound above.
        showExtensionMenu();
    }

    private void openMyFile() {
        AnalyticsUtils.trackEvent("msg_myfile");
        Intent myfile = new Intent(ChatActivity.this, MyFileActivity.class);
        myfile.putExtra("selectFileMode", true);

        boolean extraShowSecFile = true;
        // The secure-file option is hidden for this specific user id, for ids ending with
        // AppConfig.extSuffix, and for external groups. A null userId skips only the first check.
        if (userId != null && (userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586") || userId.endsWith(AppConfig.extSuffix))) {
            extraShowSecFile = false;
        }

        if (extraShowSecFile && group != null && group.isExtGroup()) {
            extraShowSecFile = false;
        }

        myfile.putExtra("extra_show_secfile", extraShowSecFile);
        // The picked files come back with request code 4.
        startActivityForResult(myfile, 4);
    }

    private void resetInputMode() {
        quote = null;
        // The hint is kept in traceless mode so its hint stays visible. Otherwise it is cleared
        // along with the quote.
        if (!inputRestricted) {
            inputEditText.setHint("");
        }
    }

    private boolean hasQuotedMessage() {
        return this.quote != null;
    }

    /**
     * 切换重要或取消重要聊天
     */
    private void toggleImportantMode() {
        AnalyticsUtils.trackEvent("msg_important");
        // The quote is dropped before toggling, so important mode and a quoted message are never
        // both active from this path.
        resetInputMode();
        important = !important;
        if (important)// 重要
        {

            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_important);
            inputEditText.setHint(R.string.message_important_tip);
        } else// 不是重要
        {

            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");
        }
    }

    /**
     * 取消重要聊天
     */
    private void clearImportantMode() {
        // This does nothing when important mode is already off.
        if (important) {

            important = false;
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");
        }

    }

    /**
     * 切换无痕或非无痕聊天
     */
    private void toggleTracelessMode() {
        AnalyticsUtils.trackEvent("msg_notrace");
        // Traceless mode always clears the important flag. The background and hint below overwrite
        // the important styling in both branches.
        important = false;
        inputRestricted = !inputRestricted;
        if (inputRestricted)// 无痕
        {
            showUnreadCount(3);
            picButton.setEnabled(false);
            // The int setAlpha on the image button takes 0 to 255. A value of 115 is about 45%
            // opacity, and 255 below restores it fully.
            picButton.setAlpha(115);
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_traceless);

            inputContainer.setVisibility(View.GONE);
            inputEditText.setHint(
                    R.string.message_traceless_hint);
            // setFilters replaces all existing filters. The 140-character limit applies to later
            // edits, and text already longer than that is left as it is.
            inputEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(140)});// 设置最大输入字数

        } else// 无痕 -》普通
        {
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");

            inputContainer.setVisibility(View.VISIBLE);
            picButton.setAlpha(255);
            picButton.setEnabled(true);
            inputEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10000)});// 设置最大输入字数
        }
    }


    private ImageButton addButton;
    private ImageButton picButton;
    private ImageButton moreButton;
    private ImageButton atButton;
    private ImageButton faceButton;

    private ImageButton bigInputButton;
    private EditText inputEditText;
    private RelativeLayout atBarLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private FrameLayout deleteButtonLayout;
    private FrameLayout mergeButtonLayout;
    private FrameLayout forwardMsgLayout;
    private FrameLayout atPanelContainer;
    private ImageView deleteIcon;
    private ImageView mergeIcon;
    private ImageView collectionIcon;
    private TextView forwardMsgText;
    private TextView forwardTextView;
    private Button sendButton;
    /**
     * It may be null. Items are consumed and cleared by sendPendingShareItems.
     */
    private ArrayList<Object> chatItems;
    private Group group;
    private String groupId;
    private Uri mUri;
    private String userId;
    private String personId;
    private LinearLayout menuLayout; // 自定义菜单区域
    private List<XtMenu> menu; // 菜单

    private Map<String, MenuPopup> menuPopups = new HashMap<>(); // 自定义菜单popup

    private FrameLayout inputContainer;
    private ImageView bannerImage;
    private TextView bannerTitle;

    private FrameLayout bottomFrame;
    private RelativeLayout bottomTagLayout;
    private RelativeLayout bottomTagLayout2;

}
