/*
 * Stores a gesture unlock pattern as a Base64 SHA-1 digest of its digit string, in a private
 * preferences file, under a key built from the current user id. A drawn pattern is checked by
 * hashing it the same way and comparing the two strings. Static methods reach the preferences
 * through the singleton's application context once getInstance has run, and through
 * AppContextHolder before that.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galvonex.app.context.AppContextHolder;
import com.melvenix.android.data.prefs.UserPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的存取：图案只存它的 SHA-1 摘要（按当前用户分开存），校验时比较摘要。
 * 图案与字符串互转时每个点写成一位数字 row * 3 + column。
 */
public class LockPatternUtils {

    private static final String PREFS_NAME = "lock_pattern";
    private static final String KEY_PATTERN = "_gesture_pattern";
    private static LockPatternUtils instance;

    private final Context context;

    private LockPatternUtils(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LockPatternUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LockPatternUtils(context);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key() {
        // Prefixing the user id keeps each account's pattern apart within the one preferences
        // file.
        return UserPrefs.getWbUserId() + KEY_PATTERN;
    }

    private static Context appContext() {
        return instance != null ? instance.context : AppContextHolder.getContext();
    }

    /** "0125" and the like: one digit per cell, row * 3 + column; null for a null pattern. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // For example, row 1 and column 2 give 5, so the three top cells followed by the
            // middle-right cell give "0125".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    /** The reverse of {@link #patternToString}; characters that are no cell digit are skipped. */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            // A digit is mapped back through index / 3 and index % 3, so '5' gives row 1, column
            // 2. A '9' or a letter falls outside 0 to 8 and is dropped.
            if (index >= 0 && index <= 8) {
                result.add(LockPatternView.Cell.of(index / 3, index % 3));
            }
        }
        return result;
    }

    static String hash(List<LockPatternView.Cell> pattern) {
        String plain = patternToString(pattern);
        if (plain == null) {
            return null;
        }
        try {
            // The digit string is hashed and then encoded without line breaks, so the stored value
            // is one compact string.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return plain;
        }
    }

    /** Stores the pattern of the current user; a null pattern removes it. */
    public static void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SharedPreferences.Editor editor = prefs(appContext()).edit();
        // An empty pattern is treated like null: it deletes the stored value rather than saving a
        // digest.
        if (pattern == null || pattern.isEmpty()) {
            editor.remove(key());
        } else {
            editor.putString(key(), hash(pattern));
        }
        // apply writes to disk asynchronously, but a read in the same process still sees the new
        // value at once.
        editor.apply();
    }

    /** Whether the drawn pattern is the one stored for the current user; false when none is stored. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String stored = prefs(context).getString(key(), null);
        // A match needs the same cells in the same order, because the digit string depends on
        // both.
        return stored != null && pattern != null && stored.equals(hash(pattern));
    }

    public boolean savedPatternExists() {
        return prefs(context).contains(key());
    }

    public void clearLock() {
        saveLockPattern(null);
    }
}
