/*
 * Shows a small badge, either a dot or short text, laid over a target view. When a target is given
 * at construction, it is moved into a new FrameLayout that takes its place in the parent and holds
 * both the target and the hidden badge. A TabWidget target instead gets that container added
 * inside the chosen tab. Each show method sets text, background and margins; displayBadge then
 * builds FrameLayout parameters from badgePosition and the margins and makes the badge visible.
 * Without a target the badge shows itself at once.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.appcompat.widget.AppCompatTextView;

import com.galvonex.common.ui.R;

public class BadgeView extends AppCompatTextView {
    private final static int defaultBadgeColor = Color.parseColor("#f35959");

    private View target;
    private int badgePosition;
    private int tabIndex;
    private int horizontalBadgeMargin;
    private int verticalBadgeMargin;
    private int badgeBackgroundColor;
    private Context context;

    private boolean badgeVisible;

    /**
     * Static, so each new badge replaces the animations that every badge shares.
     */
    private static Animation fadeInAnimation;

    private static Animation fadeOutAnimation;

    /**
     * Cached rounded default background, used only when the view has no background of its own.
     */
    private ShapeDrawable backgroundDrawable;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle,
            View target, int tabIndex) {
        super(context, attrs, defStyle);
        initBadge(context, target, tabIndex);
    }

    /**
     * Wraps the target straight away, so unless it is a TabWidget, the target must already be
     * attached to a ViewGroup parent.
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    /*
     * Encapsulates the given view (which is the target the badge is attached to) into a new
     * FrameLayout. The new FrameLayout is put in the view hierarchy in the exact same position and
     * with the same layout parameters, and contains the view plus the badge.
     */
    private void wrapTarget(View target) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        // For a TabWidget, the badge goes on the tab at tabIndex, which becomes the stored target;
        // the container is added inside that tab view rather than replacing it.
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(tabIndex);
            this.target = target;

            ((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            this.setVisibility(View.GONE);
            container.addView(this);

        }
        else {
            ViewGroup group = (ViewGroup) parent;
            // The slot index is read before removal, so the container goes back into the same
            // position with the target's own layout parameters.
            int index = group.indexOfChild(target);

            group.removeView(target);
            group.addView(container, index, params);

            container.addView(target);

            // The badge starts hidden until a show method runs.
            this.setVisibility(View.GONE);
            container.addView(this);

            group.invalidate();
        }

    }

    /**
     * Defaults are position 2 (top right), 5dp margins, 5dp horizontal padding and white text.
     */
    private void initBadge(Context context, View target, int tabIndex) {
        this.context = context;
        this.target = target;
        this.tabIndex = tabIndex;
        badgePosition = 2;
        horizontalBadgeMargin = verticalBadgeMargin = dpToPx(5);
        badgeBackgroundColor = defaultBadgeColor;

        int paddingPixels = dpToPx(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200);
        badgeVisible = false;

        this.setGravity(Gravity.CENTER);
        if (this.target != null) {
            wrapTarget(this.target);
        }
        else {
            show();
        }

    }

    /**
     * The default rounded background is applied only when nothing else has set a background. Every
     * call replaces the layout parameters with ones built from badgePosition and the margins.
     */
    private void displayBadge(boolean animate, Animation animation) {
        if (getBackground() == null) {
            if (backgroundDrawable == null) {
                backgroundDrawable = getDefaultBackground();
            }
            setBackgroundDrawable(backgroundDrawable);
        }
        applyLayoutParams();

        if (animate) {
            this.startAnimation(animation);
        }
        this.setVisibility(View.VISIBLE);
        badgeVisible = true;
    }

    /**
     * Margins go on the sides the badge is anchored to: position 2 with 5dp margins puts 5dp at
     * the top and 5dp at the right. A position outside 1 to 5 keeps the default gravity and no
     * margins.
     */
    private void applyLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        switch (badgePosition) {
            case 1: // top left
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.setMargins(horizontalBadgeMargin, verticalBadgeMargin, 0, 0);
                break;
            case 2: // top right
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                layoutParams.setMargins(0, verticalBadgeMargin, horizontalBadgeMargin, 0);
                break;
            case 3: // bottom left
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                layoutParams.setMargins(horizontalBadgeMargin, 0, 0, verticalBadgeMargin);
                break;
            case 4: // bottom right
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, horizontalBadgeMargin, verticalBadgeMargin);
                break;
            case 5: // center
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                break;
        }

        setLayoutParams(layoutParams);
    }

    private void hideBadge(boolean animate, Animation animation) {
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(animation);
        }
        badgeVisible = false;
    }

    /**
     * Eight radii give the x and y radius for each of the four corners, all 8dp.
     */
    private ShapeDrawable getDefaultBackground() {
        int r = dpToPx(8);
        float[] outerRadii = new float[] { r, r, r, r, r, r, r, r };
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(badgeBackgroundColor);
        return drawable;
    }

    /**
     * The int cast truncates: 5dp at density 2.75 is 13.75, which becomes 13 pixels.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * right and top become the horizontal and vertical margins, converted from dp. The min width
     * and min height both become minHeightWidth dp.
     */
    public void setRedDot(int minHeightWidth, int top, int right) {
        setText("");
        setBackgroundResource(R.drawable.little_red_dot);
        setTextSize(1);

        setBadgeMargin(dpToPx(right), dpToPx(top));
        setPadding(0, 0, 0, 0);

        setMinHeight(dpToPx(minHeightWidth));
        setMinWidth(dpToPx(minHeightWidth));
        displayBadge(false, null);
    }

    /**
     * @param width  宽度
     * @param height 高度
     */
    public void applySize(int width, int height) {
        setSize(width, height);
    }

    public void showDefaultDot() {
        showDot(true);
    }

    /**
     * @param width  宽度
     * @param height 高度
     */
    public void setSize(int width, int height) {

        // Centers the badge at a fixed pixel size and makes it visible without going through
        // displayBadge. That way applyLayoutParams does not replace this width and height with
        // WRAP_CONTENT.
        setTextAppearance(context, R.style.AvatarTipsView);
        setBadgePosition(5);
        setPadding(0, 0, 0, 0);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(new BadgeBackgroundDrawable(
                    width, height, context.getResources()
                            .getColor(R.color.transparent_white_75percent)));
        }
        else {
            setBackgroundDrawable(new BadgeBackgroundDrawable(
                    width, height, context.getResources()
                            .getColor(R.color.transparent_white_75percent)));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        params.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
        setBadgeMargin(dpToPx(2));
        this.setVisibility(View.VISIBLE);
        badgeVisible = true;
    }

    /**
     * paddingDp is used for both badge margins, not for padding.
     */
    public void showResourceBadge(int paddingDp, int backgroundDrawable) {
        setBackgroundResource(backgroundDrawable);
        setTextColor(getResources().getColor(R.color.fc6));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        setBadgeMargin(dpToPx(paddingDp));
        displayBadge(false, null);
    }

    /**
     * @param leftright 左右间距 dp
     * @param topDp 本质是上下一样间距
     */
    public void showCustomDot(boolean autoMatchLayoutMarins, int leftright,
            int topDp) {
        setText("1");
        setBackgroundResource(R.drawable.common_tip_dot_small);
        setTextColor(defaultBadgeColor);
        setTextSize(6);

        if (autoMatchLayoutMarins) {
            setBadgeMargin(dpToPx(leftright), dpToPx(topDp));
        }
        else {
            setBadgeMargin(0);
        }
        displayBadge(false, null);
    }

    /**
     * 在右上角显示小圆点
     *
     * @param autoMatchLayoutMargins true 自动适应 布局文件中设置的 margins
     */
    public void showDot(boolean autoMatchLayoutMargins) {
        // Uses 5dp margins when autoMatchLayoutMargins is true.
        showSmallDot(autoMatchLayoutMargins, 5);
    }

    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    public int getHorizontalBadgeMargin() {
        return horizontalBadgeMargin;
    }

    public View getTarget() {
        return target;
    }

    public int getVerticalBadgeMargin() {
        return verticalBadgeMargin;
    }

    public void hide() {
        hideBadge(false, null);
    }

    /**
     * @param autoMatchLayoutMargins true 自动适应 布局文件中设置的 margins
     * @param dp                     本质是上下一样间距 dp
     */
    public void showSmallDot(boolean autoMatchLayoutMargins, int dp) {
        setText("1");
        setBackgroundResource(R.drawable.common_tip_dot_small);
        setTextColor(defaultBadgeColor);
        setTextSize(7);
        if (autoMatchLayoutMargins) {
            setBadgeMargin(dpToPx(dp));
        }
        else {
            setBadgeMargin(0);
        }
        displayBadge(false, null);
    }

    /**
     * True only when the view and its ancestors are visible and badgeVisible is also set.
     */
    @Override
    public boolean isShown() {
        return super.isShown() && badgeVisible;
    }

    /**
     * Rebuilds the cached default background; it takes effect only on a later displayBadge while
     * the view has no background.
     */
    public void setBadgeBackgroundColor(int badgeBackgroundColor) {
        this.badgeBackgroundColor = badgeBackgroundColor;
        this.backgroundDrawable = getDefaultBackground();
    }

    /**
     * One value for both margins, read by applyLayoutParams on the next display.
     */
    public void setBadgeMargin(int badgeMargin) {
        this.horizontalBadgeMargin = badgeMargin;
        this.verticalBadgeMargin = badgeMargin;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalBadgeMargin = horizontal;
        this.verticalBadgeMargin = vertical;
    }

    /**
     * Values 1 to 5; takes effect on the next displayBadge.
     */
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    public void show() {
        show(R.drawable.common_tip_dot_big);
    }

    /**
     * Zero margins, so the badge sits flush against the edges named by badgePosition.
     */
    public void show(int backgroundResource) {
        setBadgeMargin(0);
        setBackgroundResource(backgroundResource);
        displayBadge(false, null);
    }
}
