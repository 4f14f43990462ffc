/*
 * Runs an app-update check from an Activity, shows a loading dialog while it runs, and turns the
 * numeric status codes reported back into tip dialogs. The dialog is shown and dismissed only
 * through mHandler: message 17 carries the dialog text, message 18 dismisses it, and status 4 is
 * the only status that sends 18. checkUpdate picks one of two update managers: non-login checks
 * whose upgrade type is not 2 go to AppUpdateManager on the "beta" channel with an inner callback,
 * and every other check goes to UpdateManager with this object as the callback. Static helpers
 * build the local APK path for a version and decide whether an APK already on disk can be reused.
 */
package com.galvonex.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.update.UpdateCallback;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class UpdateChecker implements UpdateCallback {

    public Activity mActivity;
    private V9LoadingDialog loadingDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this checker, so
     * it must be built on a thread with a Looper, normally the main thread, and both dialog
     * messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17: {
                    // The text arrives in msg.obj and goes through String.valueOf, so a null obj
                    // would become the text "null".
                    String dialogMsg = String.valueOf(msg.obj);
                    if (mActivity != null) {
                        loadingDialog = DialogUtils.createLoadingDialog(mActivity, dialogMsg);
                    }
                    loadingDialog.show();
                    break;
                }

                case 18:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        // Clearing the field makes a second message 18 a no-op.
                        loadingDialog = null;
                    }
                    break;
            }
        }
    };

    public UpdateChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * 获取本地路径
     */
    public static String getApkPath(String version) {
        // The name is appended straight after the download directory, e.g. version "5.2" gives
        // that directory followed by "yzj_5.2.apk".
        return PathUtils.getDownloadDir() + getApkFileName(version);
    }

    /**
     * 获取本地下载文件
     */
    private static String getApkFileName(String version) {
        return "yzj_" + version + ".apk";
    }

    /**
     * 给出版本更新的提示
     */
    private void showTipDialog(String content) {
        DialogUtils.showConfirmDialog(mActivity, mActivity.getString(R.string.tip),
                content, mActivity.getString(R.string.confirm),
                null);

    }

    /**
     * 获取下个渠道
     */
    static String getNextChannel(String currentChannel) {
        // Channels move up one step: "dev" gives "beta" and "beta" gives "release". "release", any
        // other value and null all give null.
        if (TextUtils.equals(currentChannel, "dev")) {
            return "beta";
        } else if (TextUtils.equals(currentChannel, "beta")) {
            return "release";
        } else {
            return null;
        }
    }

    /**
     * 检查更新包是否有效
     */
    public static boolean isLocalApkValid(String versionCode, String channel, String md5) {
        //渠道匹配检查
        if (!TextUtils.equals(EmpAccountManager.getInstance().getDownloadVersionCode(channel), versionCode)) {
            // The version saved for this channel after a finished download must equal versionCode,
            // or the local file is treated as stale and its hash is never read.
            return false;
        }
        //文件检查
        File file = new File(getApkPath(versionCode));
        if (!file.exists()) {
            return false;
        }
        //md5检查
        return checkMd5(file, md5);
    }

    /**
     * 字节数组转成字符串
     */
    private static String toHexString(byte[] b) {
        // Each byte becomes two hex characters, high nibble first. Masking before the shift avoids
        // sign extension, so byte -1 (0xff) maps to indices 15 and 15.
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            sb.append(UpdateStatus.HEX_DIGITS[(value & 0xf0) >>> 4]);
            sb.append(UpdateStatus.HEX_DIGITS[value & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Md5校验文件
     */
    static boolean checkMd5(File file, String checkMd5) {
        // A null or empty expected hash skips verification and accepts the file as it is.
        if (TextUtils.isEmpty(checkMd5)) {
            return true;
        }

        String fileMd5 = getMD5(file.getAbsolutePath());
        if (TextUtils.isEmpty(fileMd5)) {
            // A null digest means reading or hashing failed, so the file counts as invalid.
            return false;
        }

        // The comparison ignores case, so upper- and lower-case hex from the server both match.
        return checkMd5.equalsIgnoreCase(fileMd5);
    }

    /*
     * MD5校验方式
     */
    private static String getMD5(String filePath) {
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest messageDigest;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            messageDigest = MessageDigest.getInstance("MD5");
            // The file is read in 1 KB chunks, so it never has to fit in memory. The loop stops
            // when read returns -1 at end of file.
            while ((len = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            // Any I/O or digest exception gives null, which checkMd5 treats as a failed check.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return toHexString(messageDigest.digest());
    }

    @Override
    public void onStatusChanged(int status) {
        // Statuses are ignored once the activity is destroyed, because the tip and loading dialogs
        // need a live window.
        if (ActivityUtils.isActivityDestroyed(mActivity)) {
            return;
        }
        // Codes 3 and 7 show the same text, code 4 only dismisses the loading dialog, and any code
        // not listed does nothing.
        switch (status) {
            case 1: {
                showTipDialog(mActivity.getString(R.string.ext_197));
                break;
            }
            case 2: {
                showTipDialog(mActivity.getString(R.string.ext_198));
                break;
            }
            case 3: {
                showTipDialog(mActivity.getString(R.string.ext_199));
                break;
            }
            case 5: {
                showTipDialog(mActivity.getString(R.string.ext_200));
                break;
            }
            case 7: {
                showTipDialog(mActivity.getString(R.string.ext_199));
                break;
            }
            case 8: {
                showTipDialog(mActivity.getString(R.string.ext_201));
                break;
            }
            case 9: {
                showTipDialog(mActivity.getString(R.string.ext_202));
                break;
            }
            case 4: {
                mHandler.obtainMessage(18).sendToTarget();
                break;
            }
        }

    }

    /**
     * 版本检测实现
     */
    public void checkUpdate(boolean isLoginType) {
        // The loading dialog goes up before either manager starts and is dismissed only when a
        // callback reports status 4.
        mHandler.obtainMessage(17, ResourceUtils.getString(R.string.download_update_check)).sendToTarget();
        if (!isLoginType && TeamPrefs.getUpgradeType() != 2) {

            //检查更新
            AppUpdateManager manager = AppUpdateManager.getInstance();
            manager.setChannel("beta");
            manager.setUpdateCallback(new UpdateCallback() {
                @Override
                public void onStatusChanged(int status) {
                    if (ActivityUtils.isActivityDestroyed(mActivity)) {
                        return;
                    }
                    // The default text stays for codes 3 and 7, which break out without changing
                    // it.
                    int dialogMsgRes = R.string.ext_199;
                    switch (status) {
                        case 1: {
                            dialogMsgRes = R.string.ext_197;
                            break;
                        }
                        case 2: {
                            dialogMsgRes = R.string.ext_198;
                            break;
                        }
                        case 3: {
                            break;
                        }
                        case 5: {
                            dialogMsgRes = R.string.ext_200;
                            break;
                        }
                        case 7: {
                            break;
                        }
                        case 8: {
                            dialogMsgRes = R.string.ext_201;
                            break;
                        }
                        case 9: {
                            dialogMsgRes = R.string.ext_202;
                            break;
                        }
                        case 4: {
                            mHandler.obtainMessage(18).sendToTarget();
                            return;
                        }
                        // Unlisted codes return before any tip dialog is shown, just as code 4
                        // does after dismissing the loading dialog.
                        default: {
                            return;
                        }
                    }
                    showTipDialog(ResourceUtils.getString(dialogMsgRes));
                }
            });
            manager.checkUpdate(mActivity, false, 2);
        } else {
            // Login checks, and checks with upgrade type 2, send their statuses to this object's
            // onStatusChanged.
            UpdateManager.getInstance().setUpdateCallback(UpdateChecker.this);
            UpdateManager.getInstance().checkUpdate(mActivity);
        }
    }
}
