/*
 * Static UI and device helpers: screen size, click throttling and counting, keyboard-aware
 * scrolling, dash layout for phone-number input, network type, lookup of an exported activity, and
 * recursive deletion. The click helpers keep their state on the View itself through setTag under
 * fixed resource ids, so each view is tracked separately. The dash helpers share one layout,
 * xxx-xxxx-xxxx, with dashes only at indices 3 and 8.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jgxxjs.yzj.R;

import java.io.File;
import java.util.List;

public class CommonUtil {
	public static int counter;

	public interface ClickCounterListener{
        void onCountChanged(View v, int count);
        void onCountFinished(View v, int count);
    }
	
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}
	
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static long MAX_CACHE_SIZE = 5 * 1024 * 1024;

	/**
	 * isReset is true here, so every click, even a rejected one, restarts the 500 ms window.
	 */
	public static boolean isQuickClick(View v) {
		//是否快速单击，需要确保500ms内过快的多次单击会当作一次
		return isClickTooFrequent(v, 500,true);
	}
	
	/**
	 * The count lives in the parentRelative tag and one CountDownTimer2 per view in the
	 * pb_progress tag. Each call increments the count, reports it to onCountChanged and calls
	 * start again with a new callback. On finish, onCountFinished gets the stored count and the
	 * tag is reset to 0. The return value is 0 on every call, so the count reaches callers only
	 * through the listener.
	 */
	public static int trackClickCount(final View v, final int time, final ClickCounterListener listener){
		Integer count = (Integer) v.getTag(R.id.parentRelative);
    	CountDownTimer2 timer = (CountDownTimer2) v.getTag(R.id.pb_progress);
    	if(count==null){
    		count = 0;
    	}
    	if(timer==null){
    		timer = new CountDownTimer2();
    		v.setTag(R.id.pb_progress,timer );
    	}
		count++;
		v.setTag(R.id.parentRelative, count);
		if(listener!=null){
			listener.onCountChanged(v, count);
		}
		timer.start(time, new CountDownTimer2.TickCallback() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				if(listener!=null){
					listener.onCountFinished(v, (Integer) v.getTag(R.id.parentRelative));
				}
				v.setTag(R.id.parentRelative, 0);
			}
		});
		return 0;
		
	}
	
	public static void moveCursorToEnd(EditText editText) {
		Editable s = editText.getText();
		Selection.setSelection(s, s.length());
	}

    public static void autoScrollOnKeyboard(final ScrollView sv) {
        if (sv == null) {
            return;
        }
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
				// A gap of more than 100 px between the root view and the ScrollView is treated as
				// the soft keyboard being open; the view then scrolls to the bottom after 100 ms.
				int heightDiff = sv.getRootView().getHeight() - sv.getHeight();
                if (heightDiff > 100) {
                    sv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideSoftKeyboard(sv.getContext());
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // while the keyboard is hidden.
                return false;
            }
        });
    }
    /*
     * 判断时长内是否重复点击
    */
	public static boolean isClickTooFrequent(View v, int time, boolean isReset) {
		if (v == null) {
			return false;
		}
		Long last_click_time = (Long) v.getTag(R.id.on_view_click);
		if (last_click_time == null) {
			last_click_time = 0L;
		}
		long current_click_time = System.currentTimeMillis();
		// With isReset the stored time updates on every call; without it, only when the click is
		// accepted. Example with time 500, clicks at 0, 300 and 600 ms: false, true, then true
		// with isReset (600-300 is within 500) but false without it (600-0 exceeds 500). A view
		// with no stored time uses 0, so its first click is accepted.
		if(isReset){
			v.setTag(R.id.on_view_click, current_click_time);
		}
		
		if (Math.abs(current_click_time - last_click_time) > time) {
			if(!isReset){
				v.setTag(R.id.on_view_click, current_click_time);
			}
			return false;
		}
		
		return true;
	}

    public static String getDeviceInfo() {
        return new StringBuilder().append(Build.MODEL).append(",").append(Build.VERSION.SDK).append(",").append(Build.VERSION.RELEASE).toString();
    }

    public static String getAndroidVersion() {
        return "ANDROID " + Build.VERSION.RELEASE;
    }

    /**
     * The one tag holds the last click time and the only_month_view tag the running count. With
     * clickTimes 3, a first click stores count 1 and returns false, a quick second stores 2 and
     * returns false, and a quick third reaches 3, resets both tags to 0 and returns true. A click
     * slower than clickDuration restarts the count at 1.
     */
    public static boolean isMultiClick(View view, int clickTimes, int clickDuration) {
        if (clickTimes < 2) {
            return true;
        }
        boolean result = false;
        Long last_click_time = (Long) view.getTag(R.id.one);
        Integer times = (Integer) view.getTag(R.id.only_month_view);
        if (last_click_time == null) {
            last_click_time = Long.valueOf(0);
        }
        if (times == null) {
            times = Integer.valueOf(0);
        }
        long current_click_time = System.currentTimeMillis();
        view.setTag(R.id.one, Long.valueOf(current_click_time));
        view.setTag(R.id.only_month_view, Integer.valueOf(times.intValue() + 1));
        if (Math.abs(current_click_time - last_click_time.longValue()) > ((long) clickDuration)) {
            if (last_click_time.longValue() != 0) {
                view.setTag(R.id.only_month_view, Integer.valueOf(1));
            }
            return false;
        }
        if (times.intValue() + 1 >= clickTimes) {
            view.setTag(R.id.one, Long.valueOf(0));
            view.setTag(R.id.only_month_view, Integer.valueOf(0));
            result = true;
        }
        return result;
    }

    /**
     * 连字符格式检查，比如010-86666666，手机号格式xxx-xxxx-xxxx
     */
    public static void formatDashedInput(EditText editText) {
        if (editText == null) {
            return;
        }

        Editable s = editText.getEditableText();
        int editIndex;
        // Each call repairs at most one fault: 1 deletes the first misplaced dash, 2 and 3 insert
        // the missing dash at 3 or 8, and 4 drops the last character. Example: 1381 gives type 2
        // and becomes 138-1.
        switch (getDashErrorType(s.toString())) {
        case 1:
        	editIndex = findMisplacedDash(s.toString());
            s.delete(editIndex,editIndex+1);
            break;
        case 2:
            s.insert(3, String.valueOf('-'));
            break;
        case 3:
            s.insert(8, String.valueOf('-'));
            break;
        case 4:
        	//删除末尾多余的字符
        	editIndex = s.length() - 1;
            s.delete(editIndex,editIndex+1);
            break;
        
        }
    }

    /**
     * 检查连字符格式是否正确
     */
    public static int getDashErrorType(String txt) {
        if (txt == null) {
            return -1;
        }
        if (findMisplacedDash(txt) != -1) {
            return 1;
        }
        // Checks run in priority order, so a misplaced dash is reported before a missing one.
        if (txt.length() > 3 && txt.charAt(3) != '-') {
            return 2;
        }
        if (txt.length() > 8 && txt.charAt(8) != '-') {
            return 3;
        }
        // Reaching here with length 4 or 9 means the text ends just after a dash, as in 138-, so
        // the trailing dash is dropped; over 13 characters exceeds xxx-xxxx-xxxx.
        if (txt.length() == 4 || txt.length() == 9) {
            return 4;
        }
        if (txt.length() > 13) {
            return 4;
        }
        return 0;
    }
    
    public static int findMisplacedDash(String txt) {
        if (txt == null) {
            return -1;
        }
        for (int i = 0; i < txt.length(); i++) {
            if (i != 3 && i != 8) {
                if (txt.charAt(i) == '-') {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String getDigitsText(EditText editText) {
        if (editText == null) {
            return null;
        }
        String txt = editText.getText().toString();
        txt = txt.trim();
        // The hyphen is used as a regex but matches only itself, so every dash is removed;
        // getPlainText gives the same result.
        return txt.replaceAll(String.valueOf('-'), "");
    }

    public static String getPlainText(EditText editText) {
        if (editText == null) {
            return null;
        }
        return editText.getText().toString().trim().replaceAll(String.valueOf('-'), "");
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Without a connected active network the result is empty; Wi-Fi gives WIFI, any type other
        // than mobile gives other, and mobile gives the extra info, which may be null.
        if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return "";
        }
        String typeName = networkInfo.getTypeName();
        if (typeName != null && typeName.toUpperCase().equals("WIFI")) {
            return "WIFI";
        }
        if (typeName == null || !typeName.toLowerCase().equals("mobile")) {
            return "other";
        }
        return networkInfo.getExtraInfo();
    }

    public static String[] findExportedActivity(Context ctx, String packageNameFragment, String activityNameFragment) {
        if (TextUtils.isEmpty(packageNameFragment)) {
            return null;
        }
        String[] out = new String[2];
        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return null;
        }
        // Flag 1 is PackageManager.GET_ACTIVITIES, which fills pack.activities for the scan below.
        List<PackageInfo> packs = pm.getInstalledPackages(1);
        if (packs == null || packs.isEmpty()) {
            return null;
        }
        // The first package whose name contains packageNameFragment and that has an exported
        // activity whose name contains activityNameFragment wins; out holds the package name, then
        // the activity class name.
        for (PackageInfo pack : packs) {
            if (pack != null) {
                String pkgName = pack.packageName;
                if (pkgName.contains(packageNameFragment) && pack.activities != null) {
                    for (ActivityInfo collution : pack.activities) {
                        if (collution.name != null && collution.name.contains(activityNameFragment) && collution.exported) {
                            out[0] = pkgName;
                            out[1] = collution.name;
                            return out;
                        }
                    }
				}
            }
        }
		// Only when nothing matched on a Meizu-branded device is a fixed calendar edit activity
		// returned.
		if (Build.BRAND.equalsIgnoreCase("Meizu")) {
			out[0] = "com.android.calendar";
			out[1] = "com.meizu.flyme.calendar.events.ui.EditEventActivity";
			return out;
		}
        return null;
    }

    /**
     * Unlike CacheCleaner's walk, this removes each folder after its contents, so the whole tree
     * goes; a plain file is simply deleted.
     */
    public static void deleteFileRecursive(File folder) {
        File[] children = folder.isDirectory() ? folder.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    deleteFileRecursive(child);
                }
            }
        }
        folder.delete();
    }
}
