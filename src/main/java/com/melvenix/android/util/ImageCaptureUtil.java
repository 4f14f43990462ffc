package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.utils.FileUriUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers for photos (camera, crop, gallery pick, photo preview), small text and list checks, and
 * the screen-lock countdown. The countdown: when the app goes to the background, startCountdown
 * runs for the lock timeout; when it runs out, AppConfig2.screenLockTimeout becomes 0, which the
 * next resume reads as "lock the screen". defaultRequestCode is the lock timeout in milliseconds
 * (5 minutes); a timeout at or above it also means "lock".
 */
public final class ImageCaptureUtil {
    public static final int defaultRequestCode = 300000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Runnable LOCK = new Runnable() {
        @Override
        public void run() {
            AppConfig2.screenLockTimeout = 0;
        }
    };
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private ImageCaptureUtil() {
    }

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Matcher {
        boolean matches(Object item);
    }

    public static void startCountdown(int timeoutMillis) {
        MAIN.removeCallbacks(LOCK);
        MAIN.postDelayed(LOCK, Math.max(timeoutMillis, 0));
    }

    public static void cancelCountdown() {
        MAIN.removeCallbacks(LOCK);
    }

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the camera; the photo is written to the file and the result comes on requestCode.
     */
    public static void takePhoto(Activity activity, int requestCode, File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.fromFile(file));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils2.showToast(activity, e.getMessage());
        }
    }

    /**
     * CaptureHelper.openCamera under another name: the custom camera when it is chosen, else the
     * system one, into the file.
     */
    public static void checkCameraAndTakePhoto(Activity activity, int requestCode, File file,
                                               boolean videoEnabled, int videoMaxLength) {
        CaptureHelper.openCamera(activity, requestCode, file, videoEnabled, videoMaxLength);
    }

    /**
     * The system crop screen for the image at input, cropping a square into output. With
     * grantWrite the crop app may also write to the input Uri (a photo just taken).
     */
    public static Intent createCropIntent(Context context, File output, Uri input, boolean grantWrite) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | (grantWrite ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }

    public static Intent createPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Opens PhotoFilterActivity on the picture at position; it hands back the list ("sl") and the
     * changed position ("mdp") on requestCode.
     */
    public static void openPhotoFilter(Activity activity, List<? extends Serializable> pictures,
                                       int requestCode, int position) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("sl", new ArrayList<>(pictures));
        intent.putExtra("ipl", position);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void previewPictures(Activity activity, List<? extends Serializable> pictures,
                                       int requestCode, int position) {
        openPhotoFilter(activity, pictures, requestCode, position);
    }

    /**
     * The file path behind a file:// or MediaStore content:// Uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResourceUtils.closeCursor(cursor);
        }
        return null;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /**
     * {width, height} of the image file, read from its header only; {0, 0} when it is no image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        return isExternalStorageMounted();
    }

    public static boolean isBlankText(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * A file or folder name without the characters file systems refuse.
     */
    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && PHONE.matcher(number.trim()).matches();
    }

    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The parameter names of a query string ("a=1&b=2" gives [a, b]), each once, in order.
     */
    public static List<String> parseQueryParams(String query) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(query)) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq >= 0 ? pair.substring(0, eq) : pair;
                if (!name.isEmpty()) {
                    names.add(Uri.decode(name));
                }
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * The values of the keys in a JSON object text (null for a missing key), or null when the text
     * is no JSON object.
     */
    public static Object[] getJsonValues(String json, String... keys) {
        try {
            JSONObject object = new JSONObject(json);
            Object[] values = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                values[i] = object.opt(keys[i]);
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text with every occurrence of each keyword in the given colour.
     */
    public static CharSequence highlightKeywords(int color, String text, String[] keywords) {
        SpannableString span = new SpannableString(text);
        if (keywords != null) {
            for (String keyword : keywords) {
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                int from = text.indexOf(keyword);
                while (from >= 0) {
                    span.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    from = text.indexOf(keyword, from + keyword.length());
                }
            }
        }
        return span;
    }

    /**
     * Text colours for the states normal, pressed, focused and disabled.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int disabled) {
        int[][] states = new int[][]{
                {android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_focused, android.R.attr.state_enabled},
                {-android.R.attr.state_enabled},
                {}};
        return new ColorStateList(states, new int[]{pressed, focused, disabled, normal});
    }

    public static <T> int indexOf(List<T> list, Predicate predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (predicate.test(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T> int indexOfFirst(List<T> list, Predicate predicate) {
        return indexOf(list, predicate);
    }

    public static <T> T findFirst(List<T> list, Predicate predicate) {
        int index = indexOf(list, predicate);
        return index < 0 ? null : list.get(index);
    }

    public static <T> T findMatching(List<T> list, Predicate predicate) {
        return findFirst(list, predicate);
    }

    public static Object find(List<?> list, Matcher matcher) {
        if (list != null) {
            for (Object item : list) {
                if (matcher.matches(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
