/*
 * Serves as the base for slide-up chat screens where the soft keyboard and an emoji panel share
 * one area. A global-layout listener on the content view infers keyboard show and hide from
 * changes in the visible window height. It stores that change as the panel height and calls
 * onKeyboardShown or onKeyboardHidden. Those hooks, the emoji button and the back key resize the
 * panel container. After each layout pass, updateExpressionState picks the button icon and fades
 * the emoji pager in or out, while emoji taps edit the input field's text directly.
 */
package com.galvonex.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.item.ResourceEmotionItem;
import com.melvenix.android.ui.view.emotion.EmotionItemSelectListener;
import com.melvenix.android.ui.view.emotion.EmotionPackageViewPager;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ScreenUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.im.recentemoji.RecentEmojiManager;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.utils.StatusBarHelper;

import io.reactivex.schedulers.Schedulers;

public abstract class ChatSlideUpDownActivity extends BaseSlideUpDownActivity {

    EditText inputEditText;

    EmotionPackageViewPager expressionPager;

    ViewGroup expressionContainer;

    ImageView expressionButton;

    /**
     * Height in pixels the panel opens to, taken from the last keyboard height change; 0 until one
     * is measured.
     */
    int panelHeight;

    /**
     * True between a detected keyboard show and the next hide.
     */
    boolean keyboardVisible;

    /**
     * When true, a keyboard hide also closes the panel. onClickExpr sets it false once so the
     * panel stays open after switching from keyboard to emoji.
     */
    boolean suppressPanelToggle = true;

    class ExpressionClickListener implements EmotionItemSelectListener {

        @Override
        public void onEmotionItemSelected(final View emotionView, int emotionLabelIndex,
                                          int emotionItemIndex, EmotionItem item) {
            // A type of -2 is the delete key, sent as a DEL key event instead of inserting text.
            if (item.getType() == -2) {// 删除键的点击事件
                ActivityUtils.sendKeyEvent(KeyEvent.KEYCODE_DEL);
                return;
            }

            // A null info inserts nothing but still removes any selected text.
            String desc = item.getInfo();
            if (desc == null) {
                desc = "";
            }

            // The selection ends are ordered because a selection made backwards has its start
            // after its end: for start 5 and end 2, text 2..5 is replaced. With no selection both
            // equal the cursor, so the text is inserted there.
            int start = Math.min(inputEditText.getSelectionStart(), inputEditText.getSelectionEnd());
            int end = Math.max(inputEditText.getSelectionStart(), inputEditText.getSelectionEnd());
            Editable editable = inputEditText.getText();
            editable.replace(start, end, desc);

            // Only resource emoji are recorded as recently used; the record runs on the io
            // scheduler with no result handling.
            if (item instanceof ResourceEmotionItem) {
                String path = item.getInfo();
                RecentEmojiManager
                        .getInstance()
                        .recordUse(Me.get().userId, path)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
        }
    }

    /**
     * Calls onShow with the drop in visible height and onHide with the rise. For example, if the
     * view is 1800 px and the keyboard opens so the visible height falls to 1100, onShow gets 700;
     * when it closes and the height returns to 1800, onHide gets 700. Equal heights call nothing.
     */
    private static void observeKeyboardVisibility(final Activity activity, final ValueCallback<Integer> onShow, final ValueCallback<Integer> onHide) {
        FrameLayout contentRoot = (FrameLayout) activity.findViewById(android.R.id.content);
        final View contentView = contentRoot.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                // In a fullscreen layout the frame's top is added back, so the height is counted
                // from the window's top like the content view itself.
                if (StatusBarHelper.isLayoutFullscreen(activity)){
                    visibleHeight += r.top;
                }
                // On the first pass the tag is empty, so the comparison uses the view's own
                // height.
                int oldHeight = contentView.getHeight();
                if (contentView.getTag() != null
                        && contentView.getTag() instanceof Integer) {
                    oldHeight = (int) contentView.getTag();
                }
                // The tag is overwritten on every layout pass, so each change is measured from the
                // previous pass.
                contentView.setTag(visibleHeight);

                int diff;
                if (visibleHeight > oldHeight) {
                    diff = Math.abs(visibleHeight - oldHeight);
                    onHide.onReceiveValue(diff);
                } else if (visibleHeight < oldHeight) {
                    diff = Math.abs(visibleHeight - oldHeight);
                    onShow.onReceiveValue(diff);
                }
            }
        });
    }

    /**
     * Opens the panel at panelHeight and focuses the input so typing continues in the same field.
     */
    private void showExpressionPanel() {
        if (panelHeight > 0) {

            if (inputEditText != null) {
                inputEditText.requestFocus();
            }

            ViewGroup.LayoutParams layoutParams = expressionContainer.getLayoutParams();
            layoutParams.height = panelHeight;
            expressionContainer.setLayoutParams(layoutParams);
            // 等布局更新后再刷新面板状态
            expressionContainer.post(new Runnable() {
                @Override
                public void run() {
                    updateExpressionState();
                }
            });
        } else {
            // 高度未知时取估计的键盘高度，至少 240dp
            panelHeight = Math.max(MsgChgTimestamps.getGuessSoftKBHeight(),
                    ScreenUtils.dip2px(ChatSlideUpDownActivity.this, 240));
            showExpressionPanel();
        }
    }

    private void hideExpressionPanel() {
        ViewGroup.LayoutParams layoutParams = expressionContainer.getLayoutParams();
        layoutParams.height = 0;
        expressionContainer.setLayoutParams(layoutParams);
        // 等布局更新后再刷新面板状态
        expressionContainer.post(new Runnable() {
            @Override
            public void run() {
                updateExpressionState();
            }
        });
    }

    /**
     * Skips the relayout when the panel is already collapsed.
     */
    private void hideExpressionPanelIfShown() {
        if (expressionContainer.getHeight() > 0) {
            hideExpressionPanel();
        }
    }

    /**
     * The selected icon and the visible pager appear only when the container has height and the
     * keyboard is down; in every other case the normal icon shows and the pager fades out.
     */
    private void updateExpressionState() {
        boolean showPanel = expressionContainer.getHeight() > 0;
        if (!keyboardVisible && showPanel) {
            if (expressionButton != null) {
                expressionButton.setImageResource(R.drawable.message_btn_smile_select);
            }
            fadeInExpressionPager();
        } else {
            if (expressionButton != null) {
                expressionButton.setImageResource(R.drawable.message_btn_smile_normal);
            }
            fadeOutExpressionPager();
        }
    }

    private void fadeInExpressionPager() {
        expressionPager.setVisibility(View.VISIBLE);
        ObjectAnimator
                .ofFloat(expressionPager, "alpha", 0f, 1f)
                .setDuration(200)
                .start();
    }

    /**
     * Alpha is reset to 1 after hiding so the pager is fully opaque when next made visible.
     */
    private void fadeOutExpressionPager() {
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(expressionPager, "alpha", 1f, 0f)
                .setDuration(200);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expressionPager.setAlpha(1);
                expressionPager.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * While the keyboard is up, the container is resized to the keyboard's height, so the panel
     * keeps that height after the keyboard goes away.
     */
    protected void onKeyboardShown() {
        updateExpressionState();
        showExpressionPanel();
    }

    /**
     * A normal keyboard hide also collapses the panel. After onClickExpr has cleared the flag, the
     * panel stays open at the keyboard's height and the flag is set back for the next hide.
     */
    protected void onKeyboardHidden() {
        updateExpressionState();
        if (suppressPanelToggle) {
            hideExpressionPanelIfShown();
        } else {
            suppressPanelToggle = true;
        }
    }

    /**
     * Closing the screen drops both the keyboard and the panel.
     */
    @Override
    public void onCloseRequested() {
        hideKeyboard();
        hideExpressionPanelIfShown();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    void showKeyboard() {
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The first back press collapses an open panel; only a later one reaches the base handling.
     */
    @Override
    public void onBackPressed() {
        if (expressionContainer.getHeight() > 0) {
            hideExpressionPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Covers three cases. With the keyboard up, it hides the keyboard and keeps the container,
     * switching to the panel. With the panel open, it brings the keyboard back. With neither
     * showing, it opens the panel.
     */
    public void onClickExpr(View view) {
        if (keyboardVisible) {
            hideKeyboard();
            suppressPanelToggle = false;
        } else {
            if (expressionContainer.getHeight() > 0) {
                showKeyboard();
            } else {
                showExpressionPanel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expressionContainer = (ViewGroup) findViewById(R.id.vg_expr_container);
        expressionPager = (EmotionPackageViewPager) findViewById(R.id.expr_pager);
        inputEditText = (EditText) findViewById(R.id.et);
        expressionButton = (ImageView) findViewById(R.id.iv_expr);

        // Touches on the emoji area are kept out of dragLayout's handling.
        dragLayout.addTouchExcludeView(expressionContainer);

        expressionPager.setItemClickListener(new ExpressionClickListener());

        // Both callbacks store the height change in panelHeight and update keyboardVisible before
        // calling the hook, so the hooks see the new values.
        ChatSlideUpDownActivity.observeKeyboardVisibility(this, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer panelHeight) {
                ChatSlideUpDownActivity.this.panelHeight = panelHeight;
                keyboardVisible = true;
                onKeyboardShown();
            }
        }, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer panelHeight) {
                ChatSlideUpDownActivity.this.panelHeight = panelHeight;
                keyboardVisible = false;
                onKeyboardHidden();
            }
        });
    }
}
