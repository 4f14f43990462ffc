/*
 * Lists developer and diagnostic settings as simple rows and acts on taps. onCreate sets the
 * layout and title bar, and initList attaches the shared CommonAdapter to the RecyclerView.
 * buildItems then fills settingItems with CommonItem rows, each holding a SettingItem whose type
 * is a string resource id, with an optional current Boolean value and the shared itemListener. The
 * listener switches on that resource id to flip AppPrefs or TeamPrefs flags, open other screens,
 * delete mini-app resources or reconnect the IM client. onPreCreateLayout also installs a
 * multi-click title gesture, for one specific account, that toggles the login
 * device-authentication skip flag.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jgxxjs.yzj.R;
import com.melvenix.android.coloreggs.PrivateEnvCheckActivity;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.TrafficMobileBytesActivity;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.config.AppConfig;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.XlogUploadManager;
import com.galvonex.ui.adapter.CommonAdapter;
import com.galvonex.ui.adapter.viewholder.ItemActionListener;
import com.galvonex.ui.adapter.viewholder.ViewHolderFactory;
import com.galvonex.ui.adapter.wrapper.CommonItem;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ColorEggsActivity extends SwipeBackActivity {

    /**
     * Assigned in initList, and also used as the anchor view for the mini-app Snackbar.
     */
    private RecyclerView settingListView;
    /**
     * Created with the field so initList can attach it before buildItems supplies any data.
     */
    private CommonAdapter settingAdapter = new CommonAdapter();
    private List<CommonItem> settingItems = new ArrayList<>();

    /**
     * Every row uses TYPE_SIMPLE, and its string resource id also serves as the key the listener
     * switches on, so rows must not share a string. The value slot is null for navigation rows and
     * holds the preference read once here for toggle rows. The private-environment check row is
     * added only when AppConfig.isMixed() returns true. settingItems is only appended to, so each
     * call adds a full set of rows.
     */
    private void buildItems() {
        //推送配置
        CommonItem<SettingItem> pushItem = new CommonItem<>();
        pushItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        pushItem.data = new SettingItem(R.string.about_findbugs_tv_pushsetting_text, null, itemListener);
        settingItems.add(pushItem);
        //流量统计
        CommonItem<SettingItem> mobilebytesItem = new CommonItem<>();
        mobilebytesItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        mobilebytesItem.data = new SettingItem(R.string.about_findbugs_tv_mobilebytes_text, null, itemListener);
        settingItems.add(mobilebytesItem);
        //环境包添加地址测试页面
        if (AppConfig.isMixed()) {
            CommonItem<SettingItem> prviteCheckItem = new CommonItem<>();
            prviteCheckItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
            prviteCheckItem.data = new SettingItem(R.string.about_findbugs_tv_private_check_text, null, itemListener);
            settingItems.add(prviteCheckItem);
        }
        //web 调试入口
        CommonItem<SettingItem> webListItem = new CommonItem<>();
        webListItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        webListItem.data = new SettingItem(R.string.web_core, null, itemListener);
        settingItems.add(webListItem);
        //混合代開發者測試頁面
        CommonItem<SettingItem> hybridItem = new CommonItem<>();
        hybridItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        hybridItem.data = new SettingItem(R.string.hybrid_setting, null, itemListener);
        settingItems.add(hybridItem);
        //文件下载方式
        CommonItem<SettingItem> downloadFileItem = new CommonItem<>();
        downloadFileItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        downloadFileItem.data = new SettingItem(R.string.about_findbugs_use_yzj_file_download_text, AppPrefs.isUseYzjFileDownloadEnabled(), itemListener);
        settingItems.add(downloadFileItem);
        //支持下载ffmpeg
        CommonItem<SettingItem> downFFmpegFileItem = new CommonItem<>();
        downFFmpegFileItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        downFFmpegFileItem.data = new SettingItem(R.string.about_findbugs_use_ffmpeg_download_text, AppPrefs.isDownloadFfmpegEnabled(), itemListener);
        settingItems.add(downFFmpegFileItem);
        //小程序
        CommonItem<SettingItem> miniappItem = new CommonItem<>();
        miniappItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        miniappItem.data = new SettingItem(R.string.about_findbugs_clear_miniapp, null, itemListener);
        settingItems.add(miniappItem);
        //Mars备用端口
        CommonItem<SettingItem> mmCommItem = new CommonItem<>();
        mmCommItem.viewType = ViewHolderFactory.Defaults.TYPE_SIMPLE;
        mmCommItem.data = new SettingItem(R.string.about_findbugs_use_mars_backup_ports, AppPrefs.isUseBackupPorts(), itemListener);
        settingItems.add(mmCommItem);

        // Data is handed over only after all rows are appended, and notifyDataSetChanged redraws
        // the list already attached in initList.
        settingAdapter.setData(settingItems);
        settingAdapter.notifyDataSetChanged();
    }

    private void initList() {
        settingListView = (RecyclerView)findViewById(R.id.rv_setting_list);

        settingListView.setLayoutManager(new LinearLayoutManager(this));
        settingListView.setAdapter(settingAdapter);
    }

    private void initExtras() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(this);
        }
    }

    /**
     * One listener serves every row. The action argument is ignored, and only item.type selects
     * the behavior. Toggle cases flip the stored preference directly and do not update the row's
     * mValue.
     */
    private ItemActionListener<SettingItem> itemListener = new ItemActionListener<SettingItem>() {
        @Override
        public void onItemAction(SettingItem item, int action) {
            switch (item.type) {
                case R.string.about_findbugs_use_yzj_file_download_text:
                    AppPrefs.setUseYzjFileDownloadEnabled(!AppPrefs.isUseYzjFileDownloadEnabled());
                    break;
                case R.string.about_findbugs_tv_pushsetting_text:
                    ActivityIntentTools.openActivity(ColorEggsActivity.this, PushSettingActivity.class);
                    break;
                case R.string.about_findbugs_tv_private_check_text:
                    ActivityIntentTools.openActivity(ColorEggsActivity.this, PrivateEnvCheckActivity.class);
                    break;
                case R.string.about_findbugs_tv_mobilebytes_text:
                    ActivityIntentTools.openActivity(ColorEggsActivity.this, TrafficMobileBytesActivity.class);
                    break;
                case R.string.about_findbugs_js_bridge_test_text:
                    WebLauncher.openUrl(ColorEggsActivity.this, "file:///android_asset/js/index.html");
                    break;
                case R.string.about_findbugs_use_fps_trace_text:
                    Toast.makeText(ColorEggsActivity.this, "非 debug 模式的包不可开启！", Toast.LENGTH_SHORT).show();
                    break;
                case R.string.webview_remote_debug_mode:
                    TeamPrefs.setWebViewRemoteDebug(!TeamPrefs.isWebViewRemoteDebugOpen());
                    break;
                case R.string.web_core:
                    WebSettingActivity.launch(ColorEggsActivity.this);
                    break;
                case R.string.hybrid_setting:
                    startActivity(new Intent(ColorEggsActivity.this, HybridColorEggsActivity.class));
                    break;
                case R.string.about_findbugs_use_ffmpeg_download_text:
                    AppPrefs.setDownloadFfmpegEnabled(!AppPrefs.isDownloadFfmpegEnabled());
                    break;
                case R.string.about_findbugs_clear_miniapp:
                    // Deletes the folder named after the current user's open_eid inside the
                    // mini-app directory. The message tells the user to kill and restart the app
                    // before opening a mini app again.
                    File file = new File(PathUtils.getMiniAppDir(), Me.get().open_eid);
                    FileUtils2.deleteFile(file);
                    Snackbar.make(settingListView, "资源包已清除，请杀进程重启应用后尝试打开小程序。", Snackbar.LENGTH_LONG).show();
                    break;
                case R.string.about_findbugs_use_mars_backup_ports:
                    // The new port preference is saved first, then Mars is reconnected and
                    // connect() is called so the change applies immediately.
                    AppPrefs.setUseBackupPorts(!AppPrefs.isUseBackupPorts());
                    ImClientManager.getInstance().reconnectMars();
                    ImClientManager.getInstance().connect();
                    break;
                // From M on, asks the system to exempt this package from battery optimizations
                // unless it is already exempt, in which case a dialog confirms success. A null
                // PowerManager counts as not exempt, so the request is still launched. Below M, a
                // dialog says no setting is needed.
                case R.string.about_findbugs_add_yzj_to_battery_optimize_whitelist: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        boolean ignoring = pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
                        if (!ignoring) {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            // The settings action expects a "package:" Uri naming this app's own
                            // package.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } else {
                            //已在白名单中
                            AlertDialog.Builder builder = new AlertDialog.Builder(ColorEggsActivity.this);
                            builder.setMessage("已成功设置");
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                        }
                    } else {
                        //系统版本低于M无需设置
                        AlertDialog.Builder builder = new AlertDialog.Builder(ColorEggsActivity.this);
                        builder.setMessage("您的系统版本无需进行设置");
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    }
                }
                break;
                case R.string.xlog_upload_open: {
                    // Starts an immediate log upload; control then runs into default, which only
                    // breaks.
                    XlogUploadManager.getInstance().uploadLogsNow(ColorEggsActivity.this);
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_develop_setting_open);
        // The title gesture is installed only when the signed-in user's open_eid equals this fixed
        // value. Other accounts get a plain title.
        if ("14504481".equals(Me.get().open_eid)) {
            titleBar.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only when CommonUtil.isMultiClick(view, 10, 2000) returns true. Each
                    // trigger flips the skip flag and then re-reads it to pick the toast: enabling
                    // the skip shows close_login_device_check, and disabling it shows
                    // open_login_device_check.
                    if (CommonUtil.isMultiClick(view, 10, 2000)) {
                        AppPrefs.setLoginSkipAuthDevice(!AppPrefs.isLoginSkipAuthDevice());
                        if (AppPrefs.isLoginSkipAuthDevice()) {
                            ToastUtils2.showToast(ColorEggsActivity.this, ResourceUtils.getString2(R.string.close_login_device_check));
                        } else {
                            ToastUtils2.showToast(ColorEggsActivity.this, ResourceUtils.getString2(R.string.open_login_device_check));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTitleBar and initList look up views, and the adapter
        // is attached before buildItems fills it.
        setContentView(R.layout.act_color_eggs);
        initTitleBar(this);

        initList();
        initExtras();

        buildItems();
    }

    /**
     * The request code that onActivityResult checks for an overlay-permission result.
     */
    private static final int ACTION_MANAGE_OVERLAYPERMISSION_REQUESTCODE = 2;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("matrix", String.format("requestCode:%s resultCode:%s", requestCode, resultCode));
        if (requestCode == ACTION_MANAGE_OVERLAYPERMISSION_REQUESTCODE && !hasOverlayPermission()) {
            Toast.makeText(this, "fail to request ACTION_MANAGE_OVERLAY_PERMISSION", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Row payload for the settings list. type is the string resource id the listener switches on,
     * and mValue is the optional current value (a Boolean for toggle rows, null otherwise).
     * listener is the raw ItemActionListener that receives taps.
     */
    public static class SettingItem<Value> {

        public int type;
        public ItemActionListener listener;
        public Value mValue;

        public SettingItem(int type, Value value, ItemActionListener listener) {
            this.type = type;
            this.mValue = value;
            this.listener = listener;
        }

    }

}
