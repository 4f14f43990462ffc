/*
 * Keeps pending route callbacks in static maps, keyed by a string, until a result arrives or their
 * owner is destroyed. register files each callback under a tag and returns its key; removeCallback
 * takes one out by key, and removeCallbacksByTag drops all callbacks under a tag. With no tag and
 * an Activity context, a headless fragment added to that activity serves as the tag, and its
 * onDestroy clears the callbacks.
 */
package com.galvonex.framework.router;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调中心类
 */
class CallbackCenter {

    /**
     * Key to (tag, callback); the tag is null when no tag was passed and the context is not an
     * Activity.
     */
    private static Map<String, Pair<Object, RouterCallback>> pendingCallbacks
            = new ConcurrentHashMap<>();
    /**
     * Reverse index from tag to its keys, kept in step with pendingCallbacks.
     */
    private static Map<Object, List<String>> keysByTag
            = new ConcurrentHashMap<>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Also drops the key from its tag's list. Returns null for a null or unknown key, so a second
     * delivery for the same key finds nothing.
     */
    static RouterCallback removeCallback(String key) {
        if (key == null) return null;
        Pair<Object, RouterCallback> pair = pendingCallbacks.remove(key);
        if (pair != null) {
            if (pair.first != null) {
                List<String> keys = keysByTag.get(pair.first);
                if (keys != null) keys.remove(key);
            }
            return pair.second;
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException through checkNotDestroyed for an Activity already destroyed
     * on API 17 or higher.
     */
    static String register(Context context, RouterCallback callback, Object tag) {
        if (callback == null) return null;
        if (tag == null) {
            tag = obtainLifeFragment(context);
        }
        String key = callback.toString();
        if (tag != null) {
            List<String> keys = keysByTag.get(tag);
            if (keys == null) {
                keys = new ArrayList<>();
                keysByTag.put(tag, keys);
            }
            keys.add(key);
        }
        pendingCallbacks.put(key, new Pair<>(tag, callback));
        return key;
    }

    /**
     * Returns the removed callbacks without invoking them, or null for a null tag or for a tag
     * with no list.
     */
    static List<RouterCallback> removeCallbacksByTag(Object tag) {
        if (tag == null) return null;

        List<String> keys = keysByTag.remove(tag);
        Log.d("CallbackCenter", "clear callback by tag:"+tag+",callback keys:"+keys);
        if (keys != null) {
            List<RouterCallback> results = new ArrayList<>();
            for (String key : keys) {
                Pair<Object, RouterCallback> pair = pendingCallbacks.remove(key);
                if (pair != null) results.add(pair.second);
            }
            return results;
        }
        return null;
    }

    /**
     * Returns null for a non-Activity context such as an Application, which leaves the callback
     * tied to no lifecycle.
     */
    private static Object obtainLifeFragment(Context context) {
        Object tag = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            checkNotDestroyed(activity);
            if (context instanceof FragmentActivity) {
                tag = getSupportLifeFragment((FragmentActivity) context);
            } else {
                tag = getLifeFragment(activity);
            }
        }
        return tag;
    }

    private static void checkNotDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }

    /**
     * Headless fragment whose onDestroy drops every callback registered with it as tag.
     */
    public static class LifeFragment extends Fragment {
        @Override
        public void onDestroy() {
            removeCallbacksByTag(this);
            super.onDestroy();
        }
    }

    public static class SupportLifeFragment extends androidx.fragment.app.Fragment {
        @Override
        public void onDestroy() {
            removeCallbacksByTag(this);
            super.onDestroy();
        }
    }

    private static Object getLifeFragment(Activity activity) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        // An already added fragment is reused, so registrations from one activity share its tag
        // and key list.
        LifeFragment fragment = (LifeFragment) fragmentManager.findFragmentByTag("CALLBACK_LIFE_FRAG_TAG");
        if (fragment == null) {
            fragment = new LifeFragment();
            // On the main thread the add is committed at once; otherwise it is posted, and the
            // returned fragment is not attached until that runnable runs. commitAllowingStateLoss
            // avoids the exception a plain commit throws after the activity has saved its state.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction().add(fragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
            } else {
                final LifeFragment pendingFragment = fragment;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(pendingFragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });
            }
        }
        return fragment;
    }

    /**
     * Same lookup and thread handling as getLifeFragment, done on the androidx fragment manager.
     */
    private static Object getSupportLifeFragment(FragmentActivity activity) {
        final androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SupportLifeFragment fragment = (SupportLifeFragment) fragmentManager.findFragmentByTag("CALLBACK_LIFE_FRAG_TAG");
        if (fragment == null) {
            fragment = new SupportLifeFragment();
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction().add(fragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
            } else {
                final SupportLifeFragment pendingFragment = fragment;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction().add(pendingFragment, "CALLBACK_LIFE_FRAG_TAG").commitAllowingStateLoss();
                    }
                });
            }
        }
        return fragment;
    }
}
