/*
 * Resolves a downloaded file's local path and opens or shares it by firing Android intents, and
 * also provides size and percent formatting, storage and file-type checks. The public open methods
 * look up the cached path for a file record, confirm the file exists, and then route it.
 * Office-type files go to the first installed office-viewer package, and other files go to a
 * generic VIEW or SEND intent. Each public open method catches exceptions and reports failures
 * through toasts. The class holds no state, so every method can be called on its own in any order.
 */
package com.galvonex.filemanager.icon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileExtUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.resources.app.AppResources;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.log.Logger;
import com.galvonex.utils.FileTypeMap;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.YZJFileType;

import java.io.File;
import java.net.URLConnection;
import java.text.NumberFormat;

/**
 * Stateless static helper; every member is static and reads files, package data or user data at
 * call time.
 */
public class FileOpener {

    public static boolean canPreview(KdFileInfo kdFileInfo) {
        return DownloadCacheManager.isDownloaded(kdFileInfo);
    }

    /**
     * Returns null rather than a path when the cached file is absent, so callers must null-check
     * before opening.
     */
    public static String getExistingLocalPath(KdFileInfo kdFileInfo) {
        String path = DownloadCacheManager.getFinalFilePath(kdFileInfo);
        if (new File(path).exists()) {
            return path;
        }
        return null;
    }

    // ---------------- Format helpers ----------------

    public static String formatSizeBinary(double byteLen) {
        // Divides by 1024 while the result stays at least 1, so 1536 becomes 1.5 at index 1 and
        // gives "1.5KB", while 500 stays at index 0 and gives "500B" without decimals.
        // String.format uses the default locale, so the decimal separator can be a comma.
        String[] units = {"B", "KB", "MB", "GB"};
        int index = 0;
        while (true) {
            double dbTemp = byteLen / (double) 1024;
            if (dbTemp >= 1 && index < units.length - 1) {
                byteLen = dbTemp;
                index++;
            } else {
                break;
            }
        }
        // The loop stops dividing at GB, and the index is clamped to the last unit. Beyond that
        // the number just grows, e.g. 2 TB prints as "2048.0GB".
        index = Math.min(index, units.length - 1);
        if (index == 0) {
            return String.format("%.0f%s", byteLen, units[index]);
        }
        return String.format("%.1f%s", byteLen, units[index]);
    }

    public static String formatSizeShort(double byteLen) {
        // Same scaling as formatSizeBinary but with one-letter units, e.g. 3145728 gives "3.0M".
        String[] units = {"B", "K", "M", "G"};
        int index = 0;
        while (true) {
            double dbTemp = byteLen / (double) 1024;
            if (dbTemp >= 1 && index < units.length - 1) {
                byteLen = dbTemp;
                index++;
            } else {
                break;
            }
        }
        index = Math.min(index, units.length - 1);
        if (index == 0) {
            return String.format("%.0f%s", byteLen, units[index]);
        }
        return String.format("%.1f%s", byteLen, units[index]);
    }

    public static String formatPercent(float percent) {
        // A percent instance multiplies by 100, so 0.256f formats as "25.6%" and 1f as "100.0%".
        // There is always exactly one fraction digit, and the integer part has one to four digits.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMaximumIntegerDigits(4);
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMinimumIntegerDigits(1);
        return numberFormat.format(percent);
    }

    // ---------------- MIME type ----------------

    private static String getMimeType(File file) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        if (TextUtils.isEmpty(type)) {
            String extension = FileExtUtils.getFileExtension(file.getName());
            if (!TextUtils.isEmpty(extension)) {
                String mimeType = FileExtUtils.getMimeTypeFromExtension(extension);
                if (!TextUtils.isEmpty(mimeType)) {
                    type = mimeType;
                }
            }
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        return type;
    }

    private static boolean isOfficeDocument(File file) {
        // The extension is lower-cased before matching, so "DOCX" and "docx" both count. Files
        // with no extension are never treated as office documents.
        String extension = FileUtils2.getExtension(file);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        extension = extension.toLowerCase();
        // Plain text, PDF and CSV are included, so these also go through the office viewer instead
        // of the generic VIEW intent.
        return extension.equals("doc")
                || extension.equals("docx")
                || extension.equals("wps")
                || extension.equals("dot")
                || extension.equals("wpt")
                || extension.equals("xls")
                || extension.equals("xlsx")
                || extension.equals("et")
                || extension.equals("ppt")
                || extension.equals("pptx")
                || extension.equals("dps")
                || extension.equals("txt")
                || extension.equals("pdf")
                || extension.equals("csv");
    }

    /**
     * Opens the file only through the office viewer. Missing files, unsupported types, a false
     * result and any thrown exception each end in a distinct toast.
     */
    public static void openFileInternal(Context context, KdFileInfo kdFileInfo) {
        try {
            String path = DownloadCacheManager.getFinalFilePath(kdFileInfo);
            File file = new File(path);
            if (file.exists()) {
                if (isOfficeDocument(file)) {
                    boolean result = openWithWps(context, file);
                    if (!result) {
                        ToastUtils2.showToast(context, AppResources.string.fm_open_file_error);
                    }
                } else {
                    ToastUtils2.showToast(context, AppResources.string.fm_file_preview_unsupported);
                }
            } else {
                ToastUtils2.showToast(context, AppResources.string.fm_file_not_exist);
            }
        } catch (Exception e) {
            ToastUtils2.showToast(context, AppResources.string.fm_open_file_error);
        }
    }

    /**
     * When sharing, failures stay silent, but a missing file still shows the not-exist toast.
     */
    public static void openFileOrOther(Context context, KdFileInfo kdFileInfo, boolean forShare) {
        try {
            String path = DownloadCacheManager.getFinalFilePath(kdFileInfo);
            File file = new File(path);
            if (file.exists()) {
                openOrshareFile(context, file, forShare);
            } else {
                ToastUtils2.showToast(context, AppResources.string.fm_file_not_exist);
            }
        } catch (Exception e) {
            if (!forShare) {
                ToastUtils2.showToast(context, AppResources.string.fm_open_file_error);
            }
        }
    }

    /**
     * Returns 0 when the save path is empty, does not exist, or StatFs throws, so 0 can mean
     * either full or unknown.
     */
    public static long getAvailableStorageBytes() {
        String storageDir = PathUtils.getSavePath();
        long sizeAvailable = 0;
        try {
            if (!TextUtils.isEmpty(storageDir) && new File(storageDir).exists()) {
                StatFs stat = new StatFs(storageDir);
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                // Free bytes are the block size times the number of blocks available to the app,
                // e.g. 4096 × 1000 = 4096000.
                sizeAvailable = blockSize * availableBlocks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeAvailable;
    }

    private static boolean isPkgInstalled(Context ctx, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // The flag also matches packages that were uninstalled but kept their data, so these
            // count as installed here.
            ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openOrshareFile(Context context, File file, boolean forShare) {
        if (forShare) {
            shareFile(context, file);
        } else {
            openWithViewIntent(context, file);
        }
    }

    /**
     * Searches the cache dir first, then the primary and then the secondary storage dir, and
     * returns the first match.
     */
    public static File findLocalFile(String cacheDir, String fileName) {
        File file = getFileInDir(cacheDir, fileName);
        if (file.exists()) {
            return file;
        }

        File dir = new File(PathUtils.getPrimaryStorageDir());
        if (dir.exists()) {
            file = new File(dir, fileName);
            if (file.exists()) {
                return file;
            }
        }
        dir = new File(PathUtils.getSecondaryStorageDir());
        if (dir.exists()) {
            file = new File(dir, fileName);
            if (file.exists()) {
                return file;
            }
        }
        // The last fallback is a path built from the bare name, and it may not exist, so callers
        // must still check exists().
        file = new File(fileName);
        return file;
    }

    private static File getFileInDir(String parentPath, String fileName) {
        return new File(PathUtils.getFileDir(parentPath), fileName);
    }

    private static void openWithViewIntent(Context context, File file) {
        Intent intent = new Intent();
        intent.putExtra("is_from_yzj_file_open", true);
        // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String mimeType = getMimeType(file);
        // A wildcard type is not used for VIEW. The generic binary type is used instead.
        if (TextUtils.equals("*/*", mimeType)) {
            mimeType = "application/octet-stream";
        }
        String fileExt = FileExtUtils.getFileExtension(file.getName());

        try {
            // If this startActivity throws, the catch falls through and the same intent is resent
            // below with the URI from FileUriUtils, which replaces the data set here.
            if (!TextUtils.isEmpty(fileExt) && "ofd".equalsIgnoreCase(fileExt)) {
                // OFD files are opened with a plain file URI first
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            // fallback
        }

        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = FileUriUtils.getUriForFile(context, file);
        intent.setDataAndType(fileUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Unlike the OFD attempt, this call is not caught, so its exceptions reach the calling
        // public method.
        context.startActivity(intent);
    }

    private static void shareFile(Context context, File file) {
        Intent intent = new Intent();
        intent.putExtra("is_from_yzj_file_open", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String mimeType = getMimeType(file);
        if (TextUtils.equals("*/*", mimeType)) {
            mimeType = "application/octet-stream";
        }
        intent.setAction(Intent.ACTION_SEND);
        // Puts the file name in a "body" extra next to an empty "subject". The file content itself
        // goes in EXTRA_STREAM.
        intent.putExtra("subject", "");
        intent.putExtra("body", file.getName());
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Returns false when no listed package is installed, when the file is missing, or when the
     * activity is not found. Other exceptions propagate to openFileInternal.
     */
    private static boolean openWithWps(Context context, File file) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // These extras are handed to the office viewer with the host package name and save path.
        bundle.putBoolean("HomeKeyDown", true);
        bundle.putBoolean("BackKeyDown", true);
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putString("ThirdPackage", context.getPackageName());
        bundle.putString("SavePath", PathUtils.getSavePath());

        // NEW_TASK is always set here, whatever kind of context is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // Use the first installed WPS package
        String targetPkg;
        // Packages are checked in a fixed order and the first installed one wins, so the order
        // decides which viewer opens the file.
        if (isPkgInstalled(context, "cn.norvavio.moffice_ent")) {
            targetPkg = "cn.norvavio.moffice_ent";
        } else if (isPkgInstalled(context, "cn.norvavio.moffice")) {
            targetPkg = "cn.norvavio.moffice";
        } else if (isPkgInstalled(context, "cn.norvavio.moffice_eng")) {
            targetPkg = "cn.norvavio.moffice_eng";
        } else if (isPkgInstalled(context, "com.kingsoft.moffice_ent")) {
            targetPkg = "com.kingsoft.moffice_ent";
        } else if (isPkgInstalled(context, "com.kingsoft.moffice_pro")) {
            targetPkg = "com.kingsoft.moffice_pro";
        } else if (isPkgInstalled(context, "com.kingsoft.moffice_pro_hw")) {
            targetPkg = "com.kingsoft.moffice_pro_hw";
        } else {
            return false;
        }

        // Targets one fixed activity class in whichever package was chosen.
        intent.setClassName(targetPkg, "cn.norvavio.moffice.documentmanager.PreStartActivity2");
        if (file != null && file.exists()) {
            Uri uri = FileUriUtils.fromFile(file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(uri);
            intent.putExtras(bundle);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            Logger.d("sort", "第三方打开wps");
            return true;
        }
        return false;
    }

    /**
     * Always opens, never shares. An exception is printed and reported with the open-error toast.
     */
    public static void openFileReportError(final Context ctx,
                                           KdFileInfo kdFileInfo) {
        try {
            String path = DownloadCacheManager.getFinalFilePath(kdFileInfo);
            File file = new File(path);
            if (file.exists()) {
                openOrshareFile(ctx, file, false);
            } else {
                ToastUtils2.showToast(ctx, AppResources.string.fm_file_not_exist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showToast(ctx, AppResources.string.fm_open_file_error);
        }
    }

    public static boolean isOwnedByOthers(KdFileInfo kdFileInfo) {
        // A null record or a missing owner id counts as owned by someone else.
        if (kdFileInfo == null || TextUtils.isEmpty(kdFileInfo.getOwnerId())) {
            return true;
        }
        // Compares with the signed-in user's id, which Me.get() returns at call time.
        return !TextUtils.equals(kdFileInfo.getOwnerId(), Me.get().getUserId());
    }

    public static void deleteCachedFile(String path) {
        DownloadCacheManager.deleteByPath(path);
    }

    public static boolean isVideoPath(String path) {
        return FileTypeMap.getFileType(path) == YZJFileType.VIDEO;
    }

    public static boolean isImagePath(String fileName) {
        return FileTypeMap.getFileType(fileName) == YZJFileType.IMAGE;
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. When the file can't be
     * decoded the dimensions stay non-positive, so the method returns false.
     */
    public static boolean isDecodableImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return (options.outWidth > 0 && options.outHeight > 0);
    }
}
