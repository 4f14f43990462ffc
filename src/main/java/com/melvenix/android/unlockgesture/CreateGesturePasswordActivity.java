/*
 * Runs a screen where the user draws an unlock gesture twice and then stores it. Each Stage
 * carries a suggestion text and whether drawing is allowed, and applyStage applies both and then
 * runs the stage's own step. The pattern listener picks the next stage from the length of the
 * first drawing and from whether the second drawing matches it. The stage and the first pattern
 * are written to the saved state and read back in onCreate. When the drawings match, saveAndFinish
 * stores the pattern, updates the preferences, returns a result and closes.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class CreateGesturePasswordActivity extends MelveNixFragmentActivity {
    /**
     * The first accepted drawing, held as a copy; null until one of at least four cells is drawn,
     * then compared with the confirming drawing.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;
    private EditText passwordInput;
    private LockPatternView lockPatternView;
    protected TextView suggestionText;
    /**
     * Current stage, set at the start of applyStage; its ordinal is what onSaveInstanceState
     * stores.
     */
    private Stage stage = Stage.Introduction;
    /**
     * Indexed [row][column] to match the drawn cells, and filled by initPreviewViews.
     */
    private View[][] previewViews = new View[3][3];
    /**
     * Posted by scheduleClearPattern and removed when a new drawing starts or resets, so a pending
     * clear cannot erase fresh input.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    /**
     * Stores the stage before anything else, so the switch and the listener see the new value. The
     * text and input state come from the stage fields. Display mode goes back to Correct each
     * time, so a Wrong look from an earlier stage does not linger.
     */
    private void applyStage(Stage newStage) {
        stage = newStage;
        Stage previousStage = Stage.ChoiceTooShort;
        suggestionText.setText(newStage.suggestion);
        if (newStage.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

        switch (stage) {
            case Introduction:
                lockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
            case ConfirmWrong:
                // Error stages show the rejected drawing in Wrong mode and leave input enabled, so
                // the user can draw again once it clears.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                scheduleClearPattern();
                break;
            case FirstChoiceValid:
                // The nested call overwrites stage, so once this returns the resting stage is
                // NeedToConfirm, never FirstChoiceValid.
                applyStage(Stage.NeedToConfirm);//快速状态跳跃到 NeedToConfirm状态
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                // Clears the board for the second drawing and lights the chosen cells in the small
                // preview grid.
                showChosenPatternPreview();
                break;
            case ChoiceConfirmed:
                // Reached only from a matching second drawing; closing happens inside
                // saveAndFinish.
                saveAndFinish();
                break;
            default:
        }

    }

    /**
     * Preview ids run row by row, so preview_n goes to [n / 3][n % 3]; for example, preview_5
     * lands at [1][2].
     */
    private void initPreviewViews() {
        previewViews = new View[3][3];
        previewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        previewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        previewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        previewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        previewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        previewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        previewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        previewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        previewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    private void showChosenPatternPreview() {
        if (chosenPattern == null)
            return;
        for (com.melvenix.android.unlockgesture.LockPatternView.Cell cell : chosenPattern) {
            // Row and column are used directly as array indexes, so they must be within 0 to 2.
            previewViews[cell.getRow()][cell.getColumn()].setVisibility(View.VISIBLE);
            previewViews[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.bg_unlockivew_guidecircle_press);
        }
    }

    private void scheduleClearPattern() {
        // Removing before posting keeps one clear pending at most; a second error within 500 ms
        // restarts the delay.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 500);
    }

    private LockPatternUtils lockPatternUtils;
    /**
     * Result code passed to setResult after a successful save.
     */
    public static int gestureResultCode = 0x01;

    /**
     * The analytics event is sent only when the feature flag is not disabled. The pattern is
     * stored through the static LockPatternUtils call, and lock flags are set in both preference
     * stores. super.finish is called so the overridden finish, with its confirmation dialog, is
     * skipped.
     */
    private void saveAndFinish() {
        if (!AppPrefs.isFeatureDisabled()) {
            AnalyticsUtils.traceEvent("settings_gesturepassword", "开启状态");
        }
        LockPatternUtils.saveLockPattern(chosenPattern);
        ImageCaptureUtil.cancelCountdown();
        AppPrefs.setIslock(true);
        UserPrefs.setEnableGestureStatus(true);
        Intent retIntent = new Intent();
        retIntent.putExtra("string_safe_lock", ResourceUtils.getString2(R.string.gesture_password_2));
        setResult(gestureResultCode, retIntent);
        super.finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The back button goes through the overridden finish, so it may ask for confirmation.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title depends on the feature flag; onStart and onResume apply the disabled-case
        // title again.
        if (AppPrefs.isFeatureDisabled()) {
            titleBar.setTopTitle(R.string.gesture_password_2);
        } else {
            titleBar.setTopTitle(R.string.gesture_password_3);
        }
    }

    @Override
    public void finish() {
        // Only when opened from HomeMain with the feature enabled does closing ask for
        // confirmation. saveAndFinish closes through the superclass after a successful save, so
        // it never asks.
        if ("HomeMain".equals(getIntent().getStringExtra("from"))) {
            if (!AppPrefs.isFeatureDisabled()) {
                // The negative button does nothing, so the screen stays open; the positive one
                // calls the superclass finish directly, so the dialog cannot reopen.
                DialogUtils.showTwoButtonDialog(this, "", ResourceUtils.getString2(R.string.gesture_password_1), ResourceUtils.getString2(R.string.btn_dialog_no), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View byView) {

                                    }
                                }, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View byView) {
                                        CreateGesturePasswordActivity.super.finish();
                                    }
                                }, true, true);
                // Returning here keeps the activity open until the user chooses a button.
                return;
            }
        }
        super.finish();
    }

    /**
     * Moves between stages when the view reports that a drawing has finished.
     */
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        private void onPatternCleared() {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;
            // List.equals compares element by element in order, so the same cells drawn in another
            // order count as a mismatch.
            if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
                if (chosenPattern == null)
                    throw new IllegalStateException(
                            "null chosen pattern in stage 'need to confirm");
                if (chosenPattern.equals(pattern)) {
                    applyStage(Stage.ChoiceConfirmed);
                } else {
                    applyStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort) {
                // Fewer than four cells is rejected. For example, a three-cell drawing gives
                // ChoiceTooShort: Wrong mode, then a clear after 500 ms.
                if (pattern.size() < 4) {
                    applyStage(Stage.ChoiceTooShort);
                } else {
                    // A copy is kept, so the stored pattern does not depend on the list object the
                    // view passed in.
                    chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    applyStage(Stage.FirstChoiceValid);
                }
            } else {
                // FirstChoiceValid and ChoiceConfirmed disable input, so a drawing finished in
                // either of them throws.
                throw new IllegalStateException("Unexpected stage " + stage
                        + " when entering the pattern.");
            }
        }

        @Override
        public void onPatternReset() {
            // Cancels a pending clear so it does not act on the next drawing.
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternStart() {
            // Stops a scheduled clear from wiping the drawing the user has just begun.
            lockPatternView.removeCallbacks(clearPatternRunnable);
            onPatternCleared();
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern2) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        bindTitleBar(this);
        lockPatternUtils = LockPatternUtils.getInstance(this);
        passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        suggestionText = (TextView) findViewById(R.id.gesturepwd_create_text);
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        initPreviewViews();
        // Defaults to Introduction and is replaced by the saved stage when the activity is
        // recreated.
        Stage uiStage = Stage.Introduction;
        if (savedInstanceState != null) {
            String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = LockPatternUtils.stringToPattern(patternString);
            }
            // The saved ordinal indexes Stage.values(), so reordering the constants changes which
            // stage is restored. A missing key gives 0, which is Introduction.
            uiStage = Stage.values()[savedInstanceState.getInt("uiStage")];
        }
        // On a restore into NeedToConfirm, this also redraws the preview from the restored
        // pattern.
        applyStage(uiStage);
        if (savedInstanceState == null) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            applyStage(Stage.Introduction);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppPrefs.isFeatureDisabled()) {
            titleBar.setTopTitle(R.string.gesture_password_2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal is always saved; the pattern is saved only once a first choice exists, as a
        // string from LockPatternUtils.
        outState.putInt("uiStage", stage.ordinal());
        if (chosenPattern != null) {
            outState.putString("chosenPattern",
                    LockPatternUtils.patternToString(chosenPattern));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the disabled-case title each time the screen becomes visible.
        if (AppPrefs.isFeatureDisabled()) {
            titleBar.setTopTitle(R.string.gesture_password_2);
        }
    }

    /**
     * Label key and enabled state of each create mode.
     */
    enum CreateGestureMode {
        Cancel("cancel", true),
        CancelDisabled("cancel", false), Retry("createagain", true), RetryDisabled(
                "createagain", false), Gone("empty", false);

        private String text;
        private boolean enabled;

        CreateGestureMode(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

    }


    /**
     * The different stages we can be in.
     */
    protected enum Stage {

        /**
         * Suggestion strings are resolved once, when the enum is first used, so later changes to
         * the resources are not picked up while the process lives.
         */
        Introduction(ResourceUtils.getString2(R.string.gesture_password_4), CreateGestureMode.Cancel, "empty", true),

        ChoiceTooShort(ResourceUtils.getString2(R.string.gesture_password_5), CreateGestureMode.Retry, "empty", true),

        FirstChoiceValid(ResourceUtils.getString2(R.string.gesture_password_6), CreateGestureMode.Retry, "empty", false),

        NeedToConfirm(ResourceUtils.getString2(R.string.gesture_password_7), CreateGestureMode.Cancel, "empty", true),

        ConfirmWrong(ResourceUtils.getString2(R.string.gesture_password_8), CreateGestureMode.Cancel, "empty", true),

        ChoiceConfirmed(ResourceUtils.getString2(R.string.gesture_password_9), CreateGestureMode.Cancel, "empty", false);

        private CreateGestureMode createMode;
        private String empty;
        private String suggestion;
        /**
         * Read by applyStage to enable or disable drawing; it is false only for FirstChoiceValid
         * and ChoiceConfirmed.
         */
        private boolean patternEnabled;

        Stage(String suggestion, CreateGestureMode mode, String empty,
              boolean patternEnabled) {
            this.empty = empty;
            this.createMode = mode;
            this.suggestion = suggestion;
            this.patternEnabled = patternEnabled;
        }
    }
}
