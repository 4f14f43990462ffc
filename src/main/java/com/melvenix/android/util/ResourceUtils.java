/*
 * Gathers static helpers for resources, package info, connectivity, clipboard, screen metrics,
 * bitmaps and closing streams. Two static fields carry shared state: context, which setContext
 * must set before any helper that reads it, and a weak reference to the current activity set by
 * setCurrentActivity. String lookups go through getString2 and getFormattedString, which prefer
 * the current activity's Resources while that activity is still reachable and fall back to context
 * otherwise. Many public methods and the nested subclasses only delegate to another helper under a
 * second name.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

/**
 * 资源工具类 封装常用的资源获取等
 * 
 */
public class ResourceUtils {
	/**
	 * Weak, so holding the current activity here does not keep it alive after it is gone; lookups
	 * then fall back to context.
	 */
	private static WeakReference<Activity> activityRef = null;
	/**
	 * Set by setContext; every method that reads it throws NullPointerException if called before
	 * that.
	 */
	private static Context context;

	public static void setCurrentActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public static boolean openLocationSettings(Activity activity) {
		try {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 将文本内容放入剪切板
	 */
	public static void copyToClipboard(Context context, String content) {
		if (content == null) {
			return;
		}
		try {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb != null) {
				cmb.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断app是否安装
	 * 
	 * @return true安装 false未安装
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		// Null or empty names report not installed without asking PackageManager.
		if (null == pkgName || "".equals(pkgName))
			return false;
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (NameNotFoundException e) {
			// PackageManager signals an unknown package by throwing NameNotFoundException, which
			// maps to false.
			return false;
		}
		return true;
	}

	public static void openUrl(Context context, String url) {
		try {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Context getContext() {
		return context;
	}

	private static Activity getCurrentActivity() {
		Activity mActivity = null;
		if (activityRef != null) {
			mActivity = activityRef.get();
		}
		return mActivity;
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 可用存储空间
	 */
	public static long getAvailableStorage() {
		// Free bytes on the data partition, as available blocks times block size, e.g. 1,000,000
		// blocks of 4096 bytes gives 4,096,000,000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize, availableBlocks;
		// Below API 18 only the int getters exist; from there on the long getters are used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		} else {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}
		return availableBlocks * blockSize;
	}

	/**
	 * 得到格式化的字符串
	 */
	public static String getFormattedStrings(int formatId, int... resIds) {
		// Each resource id is first turned into its string, and those strings fill the format's
		// placeholders, e.g. a format "%1$s / %2$s" with two ids yields both texts joined by a
		// slash; with no ids the format string comes back unformatted.
		if (resIds != null && resIds.length > 0) {
			String[] args = new String[resIds.length];
			for (int i = 0; i < resIds.length; i++) {
				args[i] = getString2(resIds[i]);
			}
			return getFormattedString(formatId, args);
		}
		return getString2(formatId);
	}

	/**
	 * 获得格式化String
	 */
	public static String getStr(int id) {
		return getString(id);
	}

	public static String getFormattedString(int formatId, Object... args) {
		Activity mActivity = getCurrentActivity();
		Resources resources = mActivity != null ? mActivity.getResources() : context
				.getResources();
		return resources.getString(formatId, args);
	}

	/**
	 * 设置view大小
	 */
	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Zero or negative sizes leave that dimension unchanged, so one axis can be set alone; the
		// view must already have layout params.
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public static <T> T cast(Object obj) {
		return (T) obj;
	}

	public static void setContext(Context mContext) {
		context = mContext;
	}

	public static String getClipboardText(Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = null;
		if (clipboardManager != null) {
			text = clipboardManager.getText();
		}
		// Returns an empty string instead of null when there is no clipboard service or no text.
		return text != null ? text.toString() : "";
	}

	public static int getScaledDimen(Context context) {

		// Index 0 is the screen width in pixels, scaled by 248/750: a 1080-pixel width gives
		// round(357.12) = 357, and 248 is used if the result is not positive.
		int bannerHeight = ScreenUtils.getScreenSize()[0];
		int dim = Math.round(bannerHeight * 1.0F / 750 * 248);
		if (dim <= 0) {
			dim = 248;
		}
		return dim;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(context.LOCATION_SERVICE);
		boolean isGPSProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkProvider = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either the GPS or the network provider being on counts as location enabled.
		return isGPSProvider || isNetworkProvider;
	}

	public static boolean isEmpty(Collection list) {
		if (list == null || list.size() <= 0) {
			return true;
		}
		return false;
	}

	public static int getColor(int id) {
		int color = context.getResources().getColor(id);
		return color;
	}

	/**
	 * 获取包名
	 */
	public static String getPackageName() {
		String packageName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	public static String getUUID() {
		UUID uuid = UUID.randomUUID();// 使用的UUID 算法生成GUID
		String uuidStr = uuid.toString();
		// Removing the dashes leaves 32 hex characters.
		uuidStr = uuidStr.replaceAll("-", "");
		uuidStr = uuidStr.replaceAll("_", "");
		return uuidStr;// 不带'-'号码的GUID
	}

	public static int getVersionCode() {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 0 when the package info cannot be read.
		return 0;
	}

	public static String getVersionName() {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to "3.0.0", while NetworkUtils.getVersionName falls back to an empty string.
		return "3.0.0";
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager == null ? false : locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Reports the active network's isAvailable, meaning connectivity is possible, unlike
	 * NetworkUtils.isNetworkAvailable, which checks isConnected; a null context, no active network
	 * or any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isAvailable = false;
		if (context != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager != null ? connectivityManager
						.getActiveNetworkInfo() : null;
				if (networkInfo != null) {
					isAvailable = networkInfo.isAvailable();
				} else {
					isAvailable = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAvailable;
	}

	/**
	 * 字符串转换成long型，安全操作
	 */
	public static long parseLongSafe(String s) {
		// -1 for null, empty or unparsable input, e.g. "12a" gives -1 and "42" gives 42.
		long id = -1;
		try {
			if (!TextUtils
					.isEmpty(s)) {
				id = Long.parseLong(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 判断package 是否安装
	 */
	public static boolean isPackageInstalled(String packageName) {
		// Uses the stored context, unlike isAppInstalled, and prints the lookup failure before
		// returning false.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = packageManager.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return false;
		} else {
			return true;
		}
	}

	public static void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getString2(int id) {
		// getCurrentActivity returns null once the activity has been collected, so context is used
		// then.
		Activity mActivity = getCurrentActivity();
		Resources resources = mActivity != null ? mActivity.getResources() : context
				.getResources();
		return resources.getString(id);
	}

	public static class ScreenUtils {
		/**
		 * 获取屏幕宽高
		 */
		public static int[] getScreenSize() {
			DisplayMetrics displayMetrics = getDisplayMetrics();

			int wStr = displayMetrics.widthPixels;
			int hStr = displayMetrics.heightPixels;

			return new int[] { wStr, hStr };
		}

		public static DisplayMetrics getDisplayMetrics2() {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			return displayMetrics;
		}

		public static DisplayMetrics getDisplayMetrics() {
			return getDisplayMetrics2();
		}

		/**
		 * The cast truncates toward zero: 1.5 dp at density 2.75 is 4.125 px and returns 4.
		 */
		public static int dpToPx(float dpValue) {
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dpValue, context.getResources().getDisplayMetrics());
			return (int) px;
		}
	}

	public static class NetworkUtils {

		public static String getWifiSsid() {
			NetworkInfo info = getActiveNetworkInfo();
			if (isWifi(info)) {
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
					// android 8.1解决方案
					String extraInfo = info.getExtraInfo();
					return extraInfo != null ? extraInfo.replace("\"" , "") : "";
				}

				WifiManager wifiManager = (WifiManager) context
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiManager == null) {
					return "";
				}
				// SSIDs from WifiManager come wrapped in double quote marks, which are removed, so
				// a quoted Office becomes Office.
				String ssid = wifiManager.getConnectionInfo().getSSID();

				return ssid.replace("\"" , "");
			}
			return "";
		}

		public static boolean isWifiConnected() {
			NetworkInfo info = getActiveNetworkInfo();
			return isWifi(info);
		}

		private static NetworkInfo getActiveNetworkInfo() {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				return connectivityManager != null ? connectivityManager
						.getActiveNetworkInfo() : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public static String getDeviceModel() {
			return Build.MODEL;
		}

		private static boolean isWifi(NetworkInfo info) {
			// Needs a connected network of Wi-Fi type; null info counts as not Wi-Fi.
			return info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_WIFI;
		}

		public static String getVersionName() {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				return pi.versionName;
			} catch (NameNotFoundException e) {
				return "";
			}
		}

        public static boolean isNetworkAvailable() {
            final NetworkInfo info = getActiveNetworkInfo();
            // Requires an actual connection, not just a network that is available.
            return info != null && info.isConnected();
        }

		public static boolean isNetworkConnected() {
			return isNetworkAvailable();
		}

		public static boolean isWifi() {
			return isWifiConnected();
		}

		public static String getWifiName() {
			return getWifiSsid();
		}
	}

	/**
	 * These subclasses add nothing; they expose the parent's static helpers under another name.
	 */
	public static class Network extends NetworkUtils {
	}

	public static class DisplayHelper extends ScreenUtils {
	}

	public static class DisplayInfo extends ScreenUtils {
	}

	@Deprecated
	public static class BitmapUtils {

		public static Bitmap decodeBitmap(byte[] bytes) {
			// An empty array gives null; BitmapFactory itself returns null for bytes that are not
			// an image.
			if (bytes.length != 0) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} else {
				return null;
			}
		}

		public static byte[] bitmapToBytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// The input bitmap is recycled after encoding, so callers must not draw or reuse it
			// afterwards.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			return baos.toByteArray();
		}

		public static byte[] toBytes(Bitmap bm) {
			return bitmapToBytes(bm);
		}
	}

	public static class BitmapHelper extends BitmapUtils {
	}

	public static class BitmapDecoder extends BitmapUtils {
	}

	public static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}

	}

	public static Context getAppContext() {
		return context;
	}

	public static Activity getTopActivity() {
		return getCurrentActivity();
	}

	public static String getString(int id, Object... args) {
		// With no args the string is returned as stored; with args it is formatted through
		// getFormattedString.
		return args == null || args.length == 0 ? getString2(id) : getFormattedString(id, args);
	}

	public static String getResString(int id) {
		return getString2(id);
	}

	public static String getStringById(int id) {
		return getString2(id);
	}

	public static String formatString(int formatId, Object... args) {
		return getFormattedString(formatId, args);
	}

	public static String format(int formatId, Object... args) {
		return getFormattedString(formatId, args);
	}

	public static String formatWithResIds(int formatId, int... resIds) {
		return getFormattedStrings(formatId, resIds);
	}

	/**
	 * Identifies data this app wrote (its package name).
	 */
	public static String getIdPrefix() {
		return context.getPackageName();
	}

	public static boolean isAppInstalled(String pkgName) {
		return isAppInstalled(context, pkgName);
	}

	public static boolean isLocationServiceEnabled(Context context) {
		return isLocationEnabled(context);
	}

	public static boolean openGpsSettings(Activity activity) {
		return openLocationSettings(activity);
	}

	public static void copyText(Context context, String content) {
		copyToClipboard(context, content);
	}

	public static void openInBrowser(Context context, String url) {
		openUrl(context, url);
	}

	public static LocalBroadcastManager getLocalBroadcastManager() {
		return LocalBroadcastManager.getInstance(context);
	}

	public static LocalBroadcastManager getBroadcastManager() {
		return getLocalBroadcastManager();
	}

	/**
	 * Shows the message that came with a server reply, if there is one.
	 */
	public static void handleResponse(String message) {
		if (!TextUtils.isEmpty(message)) {
			showToast(message);
		}
	}

	public static void logError(String message) {
		Log.e("ResourceUtils", String.valueOf(message));
	}

	/**
	 * Milliseconds of a server time: a number of milliseconds, or "yyyy-MM-dd HH:mm:ss"; 0 when
	 * it is neither.
	 */
	public static long parseToMillis(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// A plain number of milliseconds is tried first, after trimming, e.g. " 1500 " gives
			// 1500.
			return Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			try {
				// Otherwise the text is parsed with the pattern in the device's default time zone;
				// text matching neither form gives 0.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.trim()).getTime();
			} catch (Exception ignored) {
				return 0;
			}
		}
	}

	public static void close(Closeable closeable) {
		// Exceptions from close are swallowed, so this helper never throws one.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		close(closeable);
	}

}
