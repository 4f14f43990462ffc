/*
 * Gates the app behind the stored gesture pattern. The LockPatternView reports each finished
 * drawing to onPatternEntered, which checks it through LockPatternUtils. A match closes the screen
 * with RESULT_OK and resets the shared unlock flag and lock timer. A miss shows the tries left and
 * wipes the drawing one second later. Running out of tries, or tapping forget, goes through
 * forgetAndRelogin instead.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.activity.LoginActivity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ImageCaptureUtil;

import java.util.List;

/**
 * 手势解锁页：手势锁开启时，应用回到前台（或锁屏后）打开它。画对图案就关闭并复位锁屏计时；连续画错
 * {@link #MAX_ATTEMPTS} 次或点“忘记手势密码”，则关掉手势锁、记下“手势锁已丢失”（重新登录后首页会引导重设），
 * 退出登录并打开登录页。返回键不能绕过它：只把应用退到后台。
 */
public class UnlockGesturePasswordActivity extends MelveNixFragmentActivity {

    /**
     * Misses of four or more cells count against this limit; the miss that reaches it logs the
     * user out rather than showing a count.
     */
    public static final int MAX_ATTEMPTS = 5;

    private LockPatternView lockPatternView;
    private TextView tipText;
    private int failedAttempts;

    /**
     * Posted after a wrong pattern to wipe it from the view. The listener cancels it as soon as a
     * new drawing starts or the view resets, so a fresh attempt is never wiped midway.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);
        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        tipText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        TextView nameText = (TextView) findViewById(R.id.gesturepwd_unlock_name);
        ImageView avatar = (ImageView) findViewById(R.id.gesturepwd_unlock_face);
        Me me = Me.get();
        if (me != null) {
            nameText.setText(me.name);
            ImageLoaderUtils.displayCircleImageDefault(this, me.photoUrl, avatar);
        }
        tipText.setText(R.string.gesture_unlock_draw);
        lockPatternView.setTactileFeedbackEnabled(true);
        lockPatternView.setOnPatternListener(patternListener);
        findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetAndRelogin();
            }
        });
    }

    /**
     * Only a finished pattern is acted on; cell-by-cell progress is ignored.
     */
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternReset() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            onPatternEntered(pattern);
        }
    };

    /** Checks the drawn pattern: unlocks, counts a failure, or gives up after the last attempt. */
    void onPatternEntered(List<LockPatternView.Cell> pattern) {
        // A match skips the failure count entirely, so earlier misses no longer matter.
        if (LockPatternUtils.getInstance(this).checkPattern(pattern)) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            unlock();
            return;
        }
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // A pattern shorter than 4 cells is no attempt: no stored pattern can be that short.
        if (pattern != null && pattern.size() >= 4) {
            failedAttempts++;
        }
        // With failedAttempts at 4, left is 1 and the tip shows one try left; a fifth long miss
        // makes left 0 and ends in forgetAndRelogin. A short miss leaves both values unchanged.
        int left = MAX_ATTEMPTS - failedAttempts;
        if (left <= 0) {
            forgetAndRelogin();
            return;
        }
        tipText.setText(getString(R.string.gesture_unlock_wrong, left));
        // Cancelling any pending clear first keeps a single delayed clear queued, timed from this
        // miss.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 1000);
    }

    private void unlock() {
        AppConfig2.gestureUnlockRequired = false;
        // Below the lock threshold, so the next resume does not lock again at once.
        AppConfig2.screenLockTimeout = ImageCaptureUtil.defaultRequestCode - 1;
        ImageCaptureUtil.cancelCountdown();
        // Only this path sets RESULT_OK; forgetAndRelogin finishes without a result.
        setResult(RESULT_OK);
        super.finish();
    }

    /** Turns the gesture lock off, marks it lost, logs out and opens the login screen. */
    void forgetAndRelogin() {
        // The stored pattern and every lock flag are reset before logout, so the screens opened
        // afterwards find the gesture lock already off.
        LockPatternUtils.getInstance(this).clearLock();
        AppPrefs.setIslock(false);
        UserPrefs.setEnableGestureStatus(false);
        AppPrefs.setLostLock(true);
        AppConfig2.gestureUnlockRequired = false;
        LoginHelper.logout(getApplicationContext());
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before the login screen starts, so back cannot
        // return to any screen behind the lock.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.finish();
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    @Override
    public void onBackPressed() {
        // Back must not reveal the locked screens: the whole app goes to the background instead.
        moveTaskToBack(true);
    }
}
