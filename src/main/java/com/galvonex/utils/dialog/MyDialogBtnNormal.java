/*
 * Shows a message dialog with an optional title, an icon above the message, and up to three
 * buttons (left, center, right) split by dividers. initViews binds the views, hides the center
 * button and its divider, and makes each button dismiss before calling its stored listener. The
 * show methods call show first so the views exist, then fill or hide each part and store the
 * listeners. showWithCenter also applies the message gravity and line limit held in fields, so
 * setGravity, setMaxLines and their display wrappers take effect only if called before it.
 */
package com.galvonex.utils.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.galvonex.app.context.AppResources;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;

public class MyDialogBtnNormal extends MyDialogBase {

    protected TextView leftButton, rightButton;
    protected TextView centerButton;
    protected View divider, divider1;
    protected ButtonClickListener leftListener = null,
            rightListener = null, centerListener = null;
    /**
     * Applied to the message by showWithCenter; it stays CENTER unless changed.
     */
    private int gravity = Gravity.CENTER;
    /**
     * 0 means no limit is applied; any other value caps the message's lines in showWithCenter.
     */
    private int maxLines = 0;

    public MyDialogBtnNormal(Context context) {
        super(context);
    }

    /**
     * Does nothing before the views are bound by the first show.
     */
    public void setCenterButtonText(String centerButtonText) {
        if (centerButton != null) {
            centerButton.setText(centerButtonText);
        }
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutIds.mydialog_btn_normal;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(AppResources.ViewIds.mydialog_title);
        contentView = (TextView) findViewById(AppResources.ViewIds.mydialog_content);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        leftButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_left);
        divider1 = findViewById(AppResources.ViewIds.mydialog_btn_diver1);
        centerButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_center);
        divider = findViewById(AppResources.ViewIds.mydialog_btn_diver);
        rightButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_right);
        // The center button and its divider start hidden; only showWithCenter with non-empty
        // center text brings them back.
        divider1.setVisibility(View.GONE);
        centerButton.setVisibility(View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so anything the listener opens appears after
                // this dialog is dismissed.
                MyDialogBtnNormal.this.dismiss();
                if (leftListener != null) {
                    leftListener.onBtnClick(v);
                }
            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialogBtnNormal.this.dismiss();
                if (centerListener != null) {
                    centerListener.onBtnClick(v);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialogBtnNormal.this.dismiss();
                if (rightListener != null) {
                    rightListener.onBtnClick(v);
                }
            }
        });
    }

    /**
     * Unlike showWithCenter, this leaves the center button, gravity and line limit untouched.
     */
    public void showWithIcon(String title, int iconResId, String content,
                             String leftText, ButtonClickListener leftListener,
                             String rightText, ButtonClickListener rightListener) {
        // A failure in show is only logged and setup continues.
        try {
            show();
        } catch (Exception e) {
            Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitle(title);
        }
        // An empty message is set to an empty string instead of being hidden, so the icon drawn
        // above the text stays visible.
        setContentIcon(iconResId);
        if (TextUtils.isEmpty(content)) {
            setContent("");
        } else {
            setContentVisibility(View.VISIBLE);
            setContent(content);
        }
        if (TextUtils.isEmpty(leftText)) {
            setLeftButtonVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            setRightButtonBackground(AppResources.DrawableRes.selector_mydialog_btn_single);
        } else {
            setLeftButtonVisibility(View.VISIBLE);
            setLeftButtonText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);
            setRightButtonText(rightText);
        }
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public void showWithLeftRight(String title, String content,
                                  String leftText, ButtonClickListener leftListener,
                                  String rightText, ButtonClickListener rightListener) {
        // Null center text and a null listener hide the center button and its divider.
        showWithCenter(title, content, leftText, leftListener, null, null,
                rightText, rightListener);
    }

    /**
     * Used by DialogBuilder.create and showWithLeftRight. Example: left "Cancel", empty center and
     * right "OK" give left and right buttons with the center and divider1 hidden.
     */
    public void showWithCenter(String title, String content, String leftText,
                               ButtonClickListener leftListener, String centerText,
                               ButtonClickListener centerListener, String rightText,
                               ButtonClickListener rightListener) {
        try {
            show();
        } catch (Exception e) {
            Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitle(title);
        }

        // A null or empty text hides its part; the title, message and all three buttons are
        // handled the same way.
        if (TextUtils.isEmpty(content)) {
            setContentVisibility(View.GONE);
        } else {
            setContentVisibility(View.VISIBLE);
            setContent(content);
        }

        // With no left text, its divider is hidden and the right button switches to the
        // single-button background.
        if (TextUtils.isEmpty(leftText)) {
            setLeftButtonVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            setRightButtonBackground(AppResources.DrawableRes.selector_mydialog_btn_single);
        } else {
            setLeftButtonVisibility(View.VISIBLE);
            setLeftButtonText(leftText);
        }

        // divider1 follows the center button's visibility in both branches.
        if (TextUtils.isEmpty(centerText)) {
            setCenterButtonVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else {
            setCenterButtonVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            setCenterButtonText(centerText);
        }

        if (TextUtils.isEmpty(rightText)) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);
            setRightButtonText(rightText);
        }

        // Gravity and the line limit come from fields set beforehand; applyAlternateLayout called
        // afterwards overrides the gravity.
        contentView.setGravity(gravity);

        if (maxLines != 0) {
            contentView.setMaxLines(maxLines);
        }

        // Listeners are stored after show and read on each click, so the latest call's listeners
        // are the ones used.
        this.leftListener = leftListener;
        this.centerListener = centerListener;
        this.rightListener = rightListener;
    }

    public void setRightButtonColor() {
        // Reads the color through the application's resources; rightButton must already be bound,
        // so call this after a show method.
        rightButton.setTextColor(ResourcesCompat.getColor(AppContextHolder.getApplication().getResources(),
                AppResources.ColorRes.fc5, null));
    }

    public void setLeftButtonText(String str) {
        if (leftButton != null)
            leftButton.setText(str);
    }

    public void setRightButtonText(String str) {
        if (rightButton != null)
            rightButton.setText(str);
    }

    public void setLeftButtonVisibility(int visibility) {
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
        }
    }

    public void setRightButtonVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setRightButtonBackground(int resid) {
        if (rightButton != null) {
            rightButton.setBackgroundResource(resid);
        }
    }

    /**
     * The message shows at most that many lines (scrolling beyond).
     */
    public void setDisplayMode(int maxLines) {
        setMaxLines(maxLines);
    }

    /**
     * Gravity of the message, e.g. Gravity.LEFT.
     */
    public void setDisplayStyle(int gravity) {
        setGravity(gravity);
    }

    /**
     * The message reads from the start of the line instead of centred; call after a show method.
     */
    public void applyAlternateLayout() {
        // Has no effect before the first show, since contentView is bound in initViews.
        if (contentView != null) {
            contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Takes effect at the next showWithCenter.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setCenterButtonVisibility(int visibility) {
        if (centerButton != null) {
            centerButton.setVisibility(visibility);
        }
    }
}
