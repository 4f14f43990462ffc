package com.melvenix.android.ui.itemView;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.RefreshEvent;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.galvonex.todonoticenew.TodoNoticeActivity;
import com.galvonex.todonoticenew.data.TodoNotice;
import com.galvonex.todonoticenew.event.TodoEventTracker;
import com.galvonex.todonoticenew.shortcut.TodoShortcutItem;
import com.galvonex.todonoticenew.shortcut.TodoShortcutManager;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class TodoShortcutBar {
    private Context mContext;
    private View rootView;
    private LinearLayout container;
    private SparseArray<ImageView> iconViews = new SparseArray<>();
    private SparseArray<Badge> badgeViews = new SparseArray<>();
    /**
     * Set by buildShortcuts and read by updateBadges to choose the icon set for type 0.
     */
    private boolean isNewStyle = false;
    /**
     * Stays null until setNotice is called. Taps and rebuilds skip the count work while it is
     * null.
     */
    private TodoNotice notice;

    public static TodoShortcutBar create(Context context) {
        TodoShortcutBar bar = new TodoShortcutBar();
        bar.init(context);
        return bar;
    }

    /**
     * Each badge starts at zero at the top end of its target. Setting a number through
     * setBadgeCount later shows or hides the count.
     */
    private Badge createBadge(View targetView) {
        return new QBadgeView(mContext).bindTarget(targetView)
                .setBadgeBackgroundColor(mContext.getResources().getColor(R.color.fc31))
                .setBadgePadding(7, true)
                .setBadgeNumber(0)
                .setBadgeGravity(Gravity.TOP | Gravity.END)
                .setShowShadow(false)
                .setOnDragStateChangedListener(null)
                .setGravityOffset(18, 0, true);
    }

    public void init(Context context) {
        mContext = context;
        // Inflated with no parent, so the root's layout params from the XML are not applied until
        // the caller adds the view to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.todo_group_list_item, null);
        container = (LinearLayout) rootView.findViewById(R.id.todo_shortcuts_container);

        buildShortcuts();
    }

    private void setShortcutClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TodoShortcutItem item = (TodoShortcutItem) v.getTag();
                    // Type 4 opens the web app and returns early. For that type the notice count
                    // is not cleared and no RefreshEvent is posted.
                    if (4 == item.getTodoType()) {
                        WebLauncher.open(mContext, new WebParams.WebParamsBuilder()
                                .setAppId("10104")
                                .setUrlParams("fromAppHome=true")
                        );
                        return;
                    } else {
                        Intent intent = new Intent(mContext, TodoNoticeActivity.class);
                        intent.putExtra("intent_key_todo_type", item.getTodoType());
                        intent.putExtra("todoTitle", item.getDisplayName());
                        mContext.startActivity(intent);

                        // report
                        TodoEventTracker.trackShowLater(item.getTodoType());
                    }

                    // The count for other types is cleared locally before the refresh event, so
                    // the bar does not keep showing it while the refresh runs.
                    if (null != notice) {
                        notice.clearTodoCount(item.getTodoType());
                    }

                    BusProvider.post(new RefreshEvent());
                }
            });
        }
    }

    public void buildShortcuts() {
        List<TodoShortcutItem> shortcutItems = TodoShortcutManager.getInstance().getShortcuts();
        // The new style applies only when the preference equals 1. Any other value falls through
        // to the old style.
        isNewStyle = (TeamPrefs.getNewWorkflow() == 1);
        // The new style maps type 1 to type 4, and the old style maps type 4 to type 1. For
        // example, under the new style an item of type 1 becomes type 4 named 流程中心, and its taps
        // open the web app.
        if (isNewStyle) {
            for (TodoShortcutItem shortcutItem : shortcutItems) {
                if (shortcutItem.getTodoType() == 0) {
                    shortcutItem.setName("通知中心");
                    shortcutItem.setNameEn("Notifications");
                }

                if (shortcutItem.getTodoType() == 1) {
                    shortcutItem.setName("流程中心");
                    shortcutItem.setNameEn("Flow");
                    shortcutItem.setTodoType(4);
                }
            }
        } else {
            for (TodoShortcutItem shortcutItem : shortcutItems) {
                if (shortcutItem.getTodoType() == 0) {
                    shortcutItem.setName("待办通知");
                    shortcutItem.setNameEn("To-Dos");
                }

                if (shortcutItem.getTodoType() == 4) {
                    shortcutItem.setName("待审批");
                    shortcutItem.setNameEn("Approvals");
                    shortcutItem.setTodoType(1);
                }
            }
        }

        // Clearing the old children and both maps lets buildShortcuts run again without leaving
        // duplicate views or stale entries behind.
        container.removeAllViews();
        iconViews.clear();
        badgeViews.clear();
        for (TodoShortcutItem shortcutItem : shortcutItems) {
            View child = LayoutInflater.from(mContext).inflate(R.layout.todo_group_item_child, null);
            child.setTag(shortcutItem);
            ImageView iconView = (ImageView) child.findViewById(R.id.todo_shortcut_icon);
            iconViews.append(shortcutItem.getTodoType(), iconView);
            TextView nameView = (TextView) child.findViewById(R.id.todo_shortcut_name);
            nameView.setText(shortcutItem.getDisplayName());
            setShortcutClickListeners(child);

            // Width 0 with weight 1 gives every shortcut an equal share of the bar's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
            container.addView(child, layoutParams);

            Badge badgeView = createBadge(child);
            badgeViews.append(shortcutItem.getTodoType(), badgeView);
        }

        // A rebuild reapplies the last stored counts, so badges do not fall back to zero.
        if (null != notice) {
            updateBadges(notice);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setNotice(TodoNotice notice) {
        this.notice = notice;
    }

    /**
     * Each of types 0, 1, 4, -1 and 3 follows one pattern. A positive count gives a bright icon
     * and shows the number. Otherwise the badge is set to 0, and the icon is bright only if the
     * pending item is effective, or, for type 4, if flowCenterHighlight is set. Types with no
     * shortcut are skipped by the null checks, so under the new style, where no item keeps type 1,
     * waitApprovalCount has no effect on the bar.
     */
    public void updateBadges(TodoNotice todoNotice) {
        // Only type 0 has separate new-style icons. The other types use the same drawables in both
        // styles.
        int closeResId = isNewStyle ? R.drawable.todo_shortcut_notify_icon_gray_new : R.drawable.todo_shortcut_notify_icon_gray;
        int openResId = isNewStyle ? R.drawable.todo_shortcut_notify_icon_bright_new : R.drawable.todo_shortcut_notify_icon_bright;
        if (todoNotice.waitReadCount > 0) {
            setIcon(0, openResId);
            setBadgeCount(0, todoNotice.waitReadCount);
        } else {
            setBadgeCount(0, 0);
            if (null != todoNotice.waitReadUndealtodo && todoNotice.waitReadUndealtodo.isEffective()) {
                setIcon(0, openResId);
            } else {
                setIcon(0, closeResId);
            }

        }

        if (todoNotice.waitApprovalCount > 0) {
            setIcon(1, R.drawable.todo_shortcut_approvals_icon_bright);
            setBadgeCount(1, todoNotice.waitApprovalCount);
        } else {
            setBadgeCount(1, 0);
            if (null != todoNotice.waitApprovalUndealtodo && todoNotice.waitApprovalUndealtodo.isEffective()) {
                setIcon(1, R.drawable.todo_shortcut_approvals_icon_bright);
            } else {
                setIcon(1, R.drawable.todo_shortcut_approvals_icon_gray);
            }
        }

        if (todoNotice.flowCenterCount > 0) {
            setIcon(4, R.drawable.todo_shortcut_flow_icon_bright);
            setBadgeCount(4, todoNotice.flowCenterCount);
        } else {
            setBadgeCount(4, 0);
            if (todoNotice.flowCenterHighlight) {
                setIcon(4, R.drawable.todo_shortcut_flow_icon_bright);
            } else {
                setIcon(4, R.drawable.todo_shortcut_flow_icon_gray);
            }
        }

        if (todoNotice.atCount > 0) {
            setIcon(-1, R.drawable.todo_shortcut_at_icon_bright);
            setBadgeCount(-1, todoNotice.atCount);
        } else {
            setBadgeCount(-1, 0);
            if (null != todoNotice.atUndealtodo && todoNotice.atUndealtodo.isEffective()) {
                setIcon(-1, R.drawable.todo_shortcut_at_icon_bright);
            }else{
                setIcon(-1, R.drawable.todo_shortcut_at_icon_gray);
            }
        }

        if (todoNotice.laterProcessCount > 0) {
            setIcon(3, R.drawable.todo_shortcut_later_icon_bright);
            setBadgeCount(3, todoNotice.laterProcessCount);
        } else {
            setBadgeCount(3, 0);
            if (null != todoNotice.laterProcesstodo && todoNotice.laterProcesstodo.isEffective()) {
                setIcon(3, R.drawable.todo_shortcut_later_icon_bright);
            } else {
                setIcon(3, R.drawable.todo_shortcut_later_icon_gray);
            }
        }
    }

    private void setIcon(int todoType, int todoIcon) {
        // A type with no shortcut in the current bar leaves this null, and the call does nothing.
        ImageView imageView = iconViews.get(todoType);
        if (null != imageView) {
            imageView.setImageResource(todoIcon);
        }
    }

    private void setBadgeCount(int todoType, int count) {
        // As with setIcon, a type without a badge is ignored. Passing a count of 0 clears the
        // shown number.
        Badge badge = badgeViews.get(todoType);
        if (null != badge) {
            badge.setBadgeNumber(count);
        }
    }
}
