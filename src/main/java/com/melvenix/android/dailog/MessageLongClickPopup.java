/*
 * Builds and positions the long-press menu for a chat message. The menu is a full-screen
 * transparent PopupWindow whose inner panel holds an action grid, two six-cell quick-expression
 * rows and a scrollable grid of all expressions. The constructor inflates the layout, hides every
 * section and sizes the panel for the chosen style. show() then reads the recorded touch point,
 * decides whether the panel opens above or below it, and reveals the sections for that side.
 * ExpandToggleListener swaps the action grid for the expression grid with height, alpha and margin
 * animations. The host activity must implement PopupInsetsCallback, because show() and the toggle
 * cast it.
 */
package com.melvenix.android.dailog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.MessageChangeHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.group.setting.ui.SimpleGridView;
import com.galvonex.utils.ExprUtils;

import java.util.List;

/**
 * 聊天消息长按的菜单
 */
public class MessageLongClickPopup {

    /**
     * Six quick-expression names shared by all instances. Each constructor overwrites them, so the
     * most recently built popup decides what every QuickExprGridAdapter reads. The last slot holds
     * either a sixth expression (style 2) or the "_expand_" marker that becomes the expand arrow.
     */
    private static String[] expressionNames;
    /**
     * Vertical gap in pixels between the touch point and the panel edge, 16dp. It is also static
     * and reset by every constructor.
     */
    private static int gapPx;
    private Activity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private ViewGroup contentRoot;
    private SimpleGridView mainGrid;
    private SimpleGridView topUpGrid;
    private SimpleGridView topDownGrid;
    private View topDivider;
    private View bottomDivider;
    private RecyclerView exprRecycler;
    /**
     * Raw screen coordinates of the press, in pixels. When it is null, show() does nothing.
     */
    private Point touchPoint;
    private RecMessageItem message;
    private View anchorView;
    private View messageContentView;
    /**
     * 样式，0:只列出图标。1:列出图标和常用表情（常用表情可展开）。 2:上方列出常用表情，下方列出全部表情。
     */
    private int style;
    /**
     * Rows the action grid needs. calcGridHeight turns it into the collapsed height used by show()
     * and by both panel animations.
     */
    private int exprRowCount;

    /**
     * Only prepares the popup; nothing is displayed until show(). Every section starts GONE
     * because show() and the toggle decide which ones are visible. A null itemList counts as zero
     * actions.
     */
    public MessageLongClickPopup(Activity activity, int style, View anchorView, RecMessageItem msg, List<ShareOtherDialog.ShareItem> itemList) {
        this.activity = activity;
        this.style = style;
        this.anchorView = anchorView;
        this.message = msg;
        expressionNames = new String[6];
        expressionNames[0] = activity.getResources().getString(R.string.emj_108_shoudao);
        expressionNames[1] = activity.getResources().getString(R.string.emj_67_good);
        expressionNames[2] = activity.getResources().getString(R.string.emj_66_666);
        expressionNames[3] = activity.getResources().getString(R.string.emj_65_ding);
        expressionNames[4] = activity.getResources().getString(R.string.emj_111_plus1);
        if (this.style == 2) {
            expressionNames[5] = activity.getResources().getString(R.string.emj_8_guzhang);
        } else {
            expressionNames[5] = "_expand_";
        }
        gapPx = dpToPx(activity, 16);

        contentView = LayoutInflater.from(this.activity).inflate(R.layout.popup_chat_msg_long_click, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the whole screen, so a click that reaches the root view rather than a
        // clickable item closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(this.activity.getResources().getDrawable(R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        contentRoot = contentView.findViewById(R.id.actual_root);
        mainGrid = contentView.findViewById(R.id.grid);
        topUpGrid = contentView.findViewById(R.id.sgv_fix_top_exprs_up);
        topDownGrid = contentView.findViewById(R.id.sgv_fix_top_exprs_down);
        topDivider = contentView.findViewById(R.id.divider1);
        bottomDivider = contentView.findViewById(R.id.divider2);
        exprRecycler = contentView.findViewById(R.id.rview_expr);

        mainGrid.setVisibility(View.GONE);
        topUpGrid.setVisibility(View.GONE);
        topDownGrid.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        exprRecycler.setVisibility(View.GONE);

        exprRecycler.setHasFixedSize(true);

        exprRecycler.setLayoutManager(new GridLayoutManager(this.activity, 6));

        exprRecycler.setAdapter(new QuickExprRecyclerAdapter());

        // 设置宽度，样式1、2的最大宽度为450dp
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        // Screen width converted to dp, so it compares in the same unit as the 450 and 54
        // constants below.
        final int screenWidth = (int) (metrics.widthPixels / metrics.density);
        final int itemCount = itemList == null ? 0 : itemList.size();
        final int numColumns;

        switch (this.style) {
            case 0:
                numColumns = Math.min(6, itemCount);
                ViewGroup.LayoutParams params0 = contentRoot.getLayoutParams();
                params0.width = WindowManager.LayoutParams.WRAP_CONTENT;
                contentRoot.setLayoutParams(params0);

                // Style 0 sizes the grid at 54dp per column, capped at the screen width minus
                // 32dp. For example, 4 actions on a 360dp screen give min(216, 328) = 216dp. With
                // no actions numColumns is 0 and the width is 0.
                int gridWidth = Math.min(numColumns * 54, screenWidth - 32);
                ViewGroup.LayoutParams params = mainGrid.getLayoutParams();
                params.width = dpToPx(this.activity, gridWidth);
                mainGrid.setLayoutParams(params);
                break;
            case 1:
                numColumns = 6;
                // Styles 1 and 2 keep the panel's layout width and only cap it at 450dp on wider
                // screens.
                if (screenWidth > 450) {
                    ViewGroup.LayoutParams params1 = contentRoot.getLayoutParams();
                    params1.width = dpToPx(this.activity, 450);
                    contentRoot.setLayoutParams(params1);
                }
                break;
            default:
                // Style 2 shows no action grid, so zero columns also makes exprRowCount zero.
                numColumns = 0;
                if (screenWidth > 450) {
                    ViewGroup.LayoutParams lp = contentRoot.getLayoutParams();
                    lp.width = dpToPx(this.activity, 450);
                    contentRoot.setLayoutParams(lp);
                }
                break;
        }

        messageContentView = MessageLongClickMenu.findAncestorById(anchorView, R.id.message_content);
        if (messageContentView != null) {
            // The raw down position is read as a Point tag on the message content view. When the
            // view or the tag is missing, touchPoint stays null and show() returns null.
            touchPoint = (Point) messageContentView.getTag(R.id.tag_action_down_raw_xy);
        }

        // Ceiling division, guarded against zero columns. 8 actions in 6 columns give 8 % 6 = 2,
        // so 8 / 6 + 1 = 2 rows; 6 actions give exactly 1 row.
        exprRowCount = numColumns == 0 ? 0 : itemCount % numColumns == 0 ? itemCount / numColumns : itemCount / numColumns + 1;

        mainGrid.setNumColumns(numColumns);
        mainGrid.setLineSpacePx(dpToPx(this.activity, 24));
        mainGrid.setAdapter(new SimpleGridView.GridAdapter() {
            @Override
            public int getCount() {
                return itemCount;
            }

            @Override
            public View createItemView(int position, ViewGroup parent) {
                View view = LayoutInflater.from(MessageLongClickPopup.this.activity).inflate(
                        R.layout.item_chat_msg_long_click, parent, false);
                // itemList is only read when getCount() is positive, so a null list never reaches
                // this call.
                final ShareOtherDialog.ShareItem item = itemList.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.clickListener.onClick(v);
                        // Runs the item's own listener first, then closes the menu.
                        popupWindow.dismiss();
                    }
                });
                TextView text = view.findViewById(androidx.media.R.id.text);
                text.setText(MessageLongClickPopup.this.activity.getString(item.labelRes));
                ImageView img = view.findViewById(R.id.image);
                img.setImageResource(item.iconRes);
                return view;
            }
        });
        // The up row is built with down=true and the down row with down=false. That flag is passed
        // on to the row's ExpandToggleListener and picks its arrow drawable.
        topUpGrid.setNumColumns(6);
        topUpGrid.setAdapter(new QuickExprGridAdapter(true));
        topDownGrid.setNumColumns(6);
        topDownGrid.setAdapter(new QuickExprGridAdapter(false));

        // Clears the selected highlight that show() puts on the message.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (messageContentView != null) {
                    messageContentView.setSelected(false);
                }
            }
        });
    }

    /**
     * Full physical display height in pixels, system bars included, which matches the raw touch
     * coordinates used for positioning.
     */
    private int getRealScreenHeight() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return outPoint.y;
    }

    /**
     * 展开常用表情，高度从图标区高度变为239dp。
     */
    private ValueAnimator showExprPanel(final boolean animMargin, final int srcMargin, final int destMargin) {

        // Starts fully transparent so the fade-in below begins from nothing.
        exprRecycler.setAlpha(0);

        // 背景放大
        ValueAnimator bgAnimator = ValueAnimator.ofFloat(dpToPx(activity, calcGridHeight(exprRowCount)), dpToPx(activity, 239));
        // On each frame, sets the recycler height to the animated pixel value, which runs from the
        // collapsed grid height to 239dp, and uses the animated fraction as alpha. When animMargin
        // is set, the bottom margin moves linearly from srcMargin to destMargin; for example, 1948
        // to 1332 at fraction 0.5 gives 1640.
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                exprRecycler.setAlpha(progress);

                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = exprRecycler.getLayoutParams();
                params.height = (int) value;
                exprRecycler.setLayoutParams(params);

                if (animMargin) {
                    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) contentRoot.getLayoutParams();
                    params1.bottomMargin = (int) (srcMargin + (destMargin - srcMargin) * progress);

                    contentRoot.setLayoutParams(params1);
                }
            }
        });
        bgAnimator.setInterpolator(new DecelerateInterpolator());
        bgAnimator.setDuration(200);
        bgAnimator.start();

        // Returned so ExpandToggleListener can cancel it if the arrow is tapped again
        // mid-animation.
        return bgAnimator;
    }

    /**
     * Pixel height of the panel with the action grid: grid height plus 30dp and two 1dp lines,
     * plus 61dp more when the quick-expression row is included. Two rows with the row give 140 +
     * 30 + 2 + 1 + 60 = 233dp.
     */
    private static int getGridPanelHeight(Context context, int rowCount, boolean top) {
        int dp = calcGridHeight(rowCount)
                + 30
                + 2  // 上下各1dp的线
                + (top ? 1 : 0) // 顶部图标下面的1dp的线
                + (top ? 60 : 0); // 顶部图标的高度
        return dpToPx(context, dp);
    }

    /**
     * 332dp equals the 239dp expression grid plus the same 30 + 2 + 1 + 60dp that
     * getGridPanelHeight adds for the expression row, so it is the panel height while the
     * expression grid is at full size. show() uses it for style 2, and the toggle uses it when
     * expanding.
     */
    private static int getCollapsedPanelHeight(Context context) {
        return dpToPx(context, 332);
    }

    /**
     * Reverse of showExprPanel: shrinks the recycler from 239dp to the action-grid height while
     * fading it out and the action grid in, with the same optional margin interpolation.
     */
    private ValueAnimator hideExprPanel(final boolean animMargin, final int srcMargin, final int destMargin) {
        // The caller has already set the recycler GONE, so it is made visible again for the
        // shrinking frames.
        exprRecycler.setVisibility(View.VISIBLE);
        final float alphaStart = dpToPx(activity, 239);
        final float alphaEnd = dpToPx(activity, calcGridHeight(exprRowCount));
        // 背景缩小
        ValueAnimator bgAnimator = ValueAnimator.ofFloat(alphaStart, alphaEnd);
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float progress = animation.getAnimatedFraction();
                exprRecycler.setAlpha(1 - progress);
                mainGrid.setAlpha(progress);

                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = exprRecycler.getLayoutParams();
                params.height = (int) value;
                exprRecycler.setLayoutParams(params);

                // Only the frame that lands exactly on the end height hides the recycler and
                // restores its alpha, leaving it ready for the next expansion.
                if (value == alphaEnd) {
                    exprRecycler.setAlpha(1);
                    exprRecycler.setVisibility(View.GONE);
                }

                if (animMargin) {
                    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) contentRoot.getLayoutParams();
                    params1.bottomMargin = (int) (srcMargin + (destMargin - srcMargin) * progress);

                    contentRoot.setLayoutParams(params1);
                }
            }
        });
        bgAnimator.setInterpolator(new DecelerateInterpolator());
        bgAnimator.setDuration(200);
        bgAnimator.start();

        return bgAnimator;
    }

    /**
     * Action-grid height in dp: 32dp padding, 42dp per row and 24dp between rows. 2 rows give 32 +
     * 84 + 24 = 140dp, and 0 rows give 32dp.
     */
    private static int calcGridHeight(int rowCount) {
        int dp = 32 // 图标的上下内边距
                + 42 * rowCount // 图标的高度
                + 24 * Math.max(rowCount - 1, 0); // 图标的行间距
        return dp;
    }

    /**
     * Rounds to the nearest pixel. For example, 16dp at density 2.75 is 44.0 + 0.5, which
     * truncates to 44.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the shown window, or returns null without showing anything when no touch point was
     * recorded.
     */
    public PopupWindow show() {
        if (touchPoint == null) {
            return null;
        }

        if (messageContentView != null) {
            messageContentView.setSelected(true);
        }

        // Estimated panel height for the chosen style, used only to pick the side. Style 0 has no
        // expression row, style 1 has one, and style 2 shows the full expression grid.
        int popupHeight = style == 0 ? getGridPanelHeight(activity, exprRowCount, false)
                : style == 1 ? getGridPanelHeight(activity, exprRowCount, true) :
                getCollapsedPanelHeight(activity);

        // Opens above when the press y minus the panel height, gap and status-bar inset stays
        // non-negative. At density 3, y = 1200 with a 233dp panel (699px), a 48px gap and a 72px
        // inset gives 381, so the panel goes above.
        if (touchPoint.y - popupHeight - gapPx - ((PopupInsetsCallback) activity).getSystemWindowInsetTop() >= 0) {
            // 长按点上方空间足够，菜单弹在长按点上方。

            if (style == 0) {
                mainGrid.setVisibility(View.VISIBLE);
            } else if (style == 1) {
                mainGrid.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                // Above the press, style 1 puts its expression row below the action grid,
                // separated by the bottom divider.
                topDownGrid.setVisibility(View.VISIBLE);
            } else {
                topUpGrid.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.VISIBLE);
                exprRecycler.setVisibility(View.VISIBLE);
            }

            // 调整位置
            int marginBottom = getRealScreenHeight() - touchPoint.y + gapPx;

            // The panel is bottom-anchored, and its bottom margin is measured from the real screen
            // bottom, so its lower edge sits gapPx above the press: 2400 - 1200 + 48 = 1248px.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentRoot.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = marginBottom;
            contentRoot.setLayoutParams(params);

            popupWindow.setAnimationStyle(R.style.popup_float_up_appear);
        } else {
            // 长按点上方空间不足，菜单弹在长按点下方。
            if (style == 0) {
                mainGrid.setVisibility(View.VISIBLE);
            } else if (style == 1) {
                topUpGrid.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.VISIBLE);
                mainGrid.setVisibility(View.VISIBLE);
            } else {
                topUpGrid.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.VISIBLE);
                exprRecycler.setVisibility(View.VISIBLE);
            }

            // 调整位置
            int translation = touchPoint.y + gapPx;
            // Below the press, the panel is shifted down by y + gapPx, so its top sits one gap
            // under the press point.
            contentRoot.setTranslationY(translation);

            popupWindow.setAnimationStyle(R.style.popup_float_down_appear);
        }

        // Offsets are zero because the window fills the screen; the panel's own margin or
        // translation does the placement.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

        ((PopupInsetsCallback) activity).onPopupShown(popupWindow);
        return popupWindow;
    }

    /**
     * Fills one six-cell quick-expression row from expressionNames. down identifies which row it
     * serves and is passed on to the expand arrow.
     */
    class QuickExprGridAdapter implements SimpleGridView.GridAdapter {
        boolean down;

        public QuickExprGridAdapter(boolean down) {
            this.down = down;
        }

        @Override
        public View createItemView(final int position, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.long_click_menu_quick_expr_item, parent, false);

            ImageView iv = view.findViewById(R.id.iv);

            final String name = expressionNames[position];

            // The marker cell becomes the expand arrow instead of an expression, and its selector
            // depends on the row's side.
            if ("_expand_".equals(name)) {

                iv.setBackgroundResource(0);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(down ? R.drawable.selector_message_quickemoji_down : R.drawable.selector_message_quickemoji_up);
                iv.setOnClickListener(new ExpandToggleListener(down));
            } else {
                Integer res = ExprUtils.emojiCodeMap.get(name);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A name missing from ExprUtils.emojiCodeMap falls back to resource 0, which
                // leaves the icon empty.
                iv.setImageResource(res != null ? res : 0);

                iv.setOnClickListener(new QuickExprClickListener(name));
            }
            return view;
        }

        @Override
        public int getCount() {
            // Fixed at six to match the length of expressionNames.
            return 6;
        }
    }

    /**
     * One instance per expand arrow. It holds that arrow's expanded state and its running
     * animators, so repeated taps cancel animations instead of stacking them.
     */
    class ExpandToggleListener implements View.OnClickListener {

        boolean down;

        // 全部表情是否已展开
        boolean expanded;

        ValueAnimator heightAnimator;

        ObjectAnimator arrowAnimator;

        public ExpandToggleListener(boolean down) {
            this.down = down;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // The local expanded is the state after this tap; the field still holds the old state
            // until it is flipped below.
            boolean expanded = !this.expanded;
            boolean animMargin = true;
            int srcMargin = 0;
            int destMargin = 0;

            // 调节箭头方向
            if (arrowAnimator != null && arrowAnimator.isRunning()) {
                // A tap during the 150ms rotation cancels it, so the new rotation starts from its
                // fixed start angle.
                arrowAnimator.cancel();
            }
            if (expanded) {
                arrowAnimator = ObjectAnimator.ofFloat(v, "rotation", 0, 180);
            } else {
                arrowAnimator = ObjectAnimator.ofFloat(v, "rotation", 180, 0);
            }
            arrowAnimator.setDuration(150);
            arrowAnimator.start();

            // 调节位置：修改弹窗的底部间距。
            int popupHeight = this.expanded ? getGridPanelHeight(context, exprRowCount, true) : getCollapsedPanelHeight(context);
            // popupHeight above is computed from the old state: expanding uses the 332dp full
            // height, and collapsing uses the action-grid height. Only the down=false row, whose
            // panel is bottom-anchored above the press, has its margin rechecked.
            if (!down && touchPoint != null) {
                int screenHeight = getRealScreenHeight();
                // If the panel's top would go past the status bar, the margin is lowered so the
                // top sits just under it. With screen 2400, y 500 and gap 48 the margin is 1948;
                // with a 996px height and 72px inset, 3016 > 2400, so the margin becomes 2400 -
                // 996 - 72 = 1332.
                int bottomMargin = screenHeight - touchPoint.y + gapPx;

                if (bottomMargin + popupHeight + ((PopupInsetsCallback) activity).getSystemWindowInsetTop() <= screenHeight) {
                    // 底部间距足够，不需要改变
                } else {
                    // 底部间距不够，改为顶部紧贴状态栏下沿显示
                    bottomMargin = screenHeight - popupHeight - ((PopupInsetsCallback) activity).getSystemWindowInsetTop();
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentRoot.getLayoutParams();
                // An unchanged margin skips the margin part of the animation.
                if (bottomMargin == params.bottomMargin) {
                    animMargin = false;
                } else {
                    srcMargin = params.bottomMargin;
                    destMargin = bottomMargin;
                }
            } else {
                animMargin = false;
            }

            // 常用表情、图标显示
            if (expanded) {
                mainGrid.setVisibility(View.GONE);
                exprRecycler.setVisibility(View.VISIBLE);
            } else {
                mainGrid.setVisibility(View.VISIBLE);
                exprRecycler.setVisibility(View.GONE);
            }
            // Only the divider between the expression row and the rest of the panel stays visible,
            // and which one depends on the row's side.
            topDivider.setVisibility(down ? View.VISIBLE : View.GONE);
            bottomDivider.setVisibility(down ? View.GONE : View.VISIBLE);

            // Flipped before the animation starts, so a tap during the animation toggles back from
            // the new state.
            this.expanded = !this.expanded;

            if (expanded) {
                // The previous height animation is cancelled so two animators never write the
                // recycler height at the same time.
                if (heightAnimator != null && heightAnimator.isRunning()) {
                    heightAnimator.cancel();
                }
                heightAnimator = showExprPanel(animMargin, srcMargin, destMargin);
            } else {
                if (heightAnimator != null && heightAnimator.isRunning()) {
                    heightAnimator.cancel();
                }
                heightAnimator = hideExprPanel(animMargin, srcMargin, destMargin);
            }
        }
    }

    /**
     * Sends the chosen expression name, together with the message, to
     * MessageChangeHelper.toggleQuickExpr and closes the menu. It is shared by the quick rows and
     * the full grid.
     */
    class QuickExprClickListener implements View.OnClickListener {

        String expr;

        public QuickExprClickListener(String expr) {
            this.expr = expr;
        }

        @Override
        public void onClick(View v) {
            MessageChangeHelper.toggleQuickExpr(message, expr);
            popupWindow.dismiss();
        }
    }

    /**
     * Feeds the six-column expression recycler with one cell per ExprUtils.emojiNames entry,
     * reusing the quick-expression item layout.
     */
    class QuickExprRecyclerAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createExprHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ExprViewHolder instances.
            bindExpr((ExprViewHolder) holder, position);
        }

        public void bindExpr(ExprViewHolder holder, int position) {
            String name = ExprUtils.emojiNames[position];

            Integer res = ExprUtils.emojiCodeMap.get(name);
            holder.iconView.setImageResource(res != null ? res : 0);

            // A new listener on every bind keeps each recycled cell tied to the name at its
            // current position.
            holder.iconView.setOnClickListener(new QuickExprClickListener(name));
        }

        public ExprViewHolder createExprHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.long_click_menu_quick_expr_item, parent, false);
            return new ExprViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return ExprUtils.emojiNames.length;
        }

        class ExprViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;

            public ExprViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv);
            }
        }
    }

}
