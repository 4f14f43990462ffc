/*
 * Keeps one list of pending in-app notices and shows the newest of them as a floating banner over
 * whichever activity is in front. fetchInAppNotifications adds items that arrive from the server
 * and redraws. Activity resume and pause calls show or hide the banner window. Taps go through
 * NotificationClickListener, which changes the shared list and then redraws. One banner view is
 * kept per activity, held only through weak references, and is rebound on every refresh so that it
 * shows the last list entry. Each item's status field tracks a request that failed, so the right
 * button can turn into a retry button.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.GeneralGETRequest;
import com.galvonex.request.InAppNotificationDialogRequest;
import com.galvonex.web.ui.WebLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.collections.CollectionUtils;

/**
 * 应用内消息管理器
 */
public class InAppNotificationManager {
    /**
     * Eagerly created singleton; every caller shares the same data list and view cache.
     */
    private final static InAppNotificationManager instance = new InAppNotificationManager();

    public static InAppNotificationManager getInstance() {
        return instance;
    }

    private InAppNotificationManager() {
    }

    /**
     * Pending items in arrival order. Only the last entry is displayed; items whose request failed
     * are appended again, so they become the shown one.
     */
    private List<NotificationItem> data = new ArrayList<>();

    //缓存每个Activity的通知浮窗view引用，避免重复创建
    private WeakHashMap<Activity, WeakReference<View>> activityViewCache = new WeakHashMap<>();

    /**
     * Re-adds and rebinds the banner, so a notice removed on pause comes back when the activity
     * returns.
     */
    public void onActivityResumed(Activity activity) {
        refreshNotification(activity);
    }

    public void onActivityPaused(Activity activity) {
        // The view is detached from the window but stays in the cache, so the next resume can
        // re-add the same instance.
        WeakReference<View> weakReference = activityViewCache.get(activity);
        if (weakReference != null && weakReference.get() != null) {
            if (ViewCompat.isAttachedToWindow(weakReference.get())) {
                WindowManager systemService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (systemService != null) {
                    systemService.removeView(weakReference.get());
                }
            }
        }
    }

    /**
     * 根据当前上下文显示通知，没有则移除
     * @param activity 当前activity
     */
    private void refreshNotification(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // With nothing pending, any banner still attached to this activity is taken off, for
        // example after the last item is closed.
        if (CollectionUtils.isEmpty(data)) {
            WeakReference<View> weakReference = activityViewCache.get(activity);
            if (weakReference != null && weakReference.get() != null) {
                if (ViewCompat.isAttachedToWindow(weakReference.get())) {
                    WindowManager systemService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (systemService != null) {
                        systemService.removeView(weakReference.get());
                    }
                }
            }
            return;
        }
        // Nothing is shown on StartActivity; other activities get a banner.
        if (canShowOn(activity)) {
            View view;
            WeakReference<View> weakReference = activityViewCache.get(activity);

            // The cache holds the view only weakly, so a detached banner may have been collected;
            // in that case a fresh one is inflated and cached.
            if (weakReference != null && weakReference.get() != null) {
                view = weakReference.get();
            } else {
                view = View.inflate(activity, R.layout.float_toast_in_app_noti, null);
                WeakReference<View> toRef = new WeakReference<>(view);
                activityViewCache.put(activity, toRef);
            }

            // Both checks guard against adding a view that already belongs to a window, which
            // WindowManager rejects.
            if (!ViewCompat.isAttachedToWindow(view) && view.getParent() == null) {//判断了两次，防止重复add浮窗
                try {
                    addOverlayView(activity, view);
                } catch (Exception e) {
                    e.printStackTrace();
                    com.galvonex.log.Logger.writeLog("yzj-im", Log.getStackTraceString(e), true);
                }
            }

            // The newest item wins; older entries wait until it is removed from the list.
            NotificationItem notificationItem = data.get(data.size() - 1);
            bindNotificationView(activity, view, notificationItem);

            String channel;
            try {
                // A null resp here lands in the catch and is tracked with an empty channel.
                channel = data.get(data.size() - 1).resp.channel;
            } catch (NullPointerException e) {
                e.printStackTrace();
                channel = null;
            }
            if (channel == null) {
                channel = "";
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("channel", channel);
            // A "time_show" event is sent on every refresh that displays the banner, including
            // each resume.
            AnalyticsUtils.track("time_show", params);
        }

    }

    private boolean canShowOn(Activity activity) {
        if (activity instanceof StartActivity) {
            return false;
        }
        return true;
    }

    /**
     * 获取App端公告拉取
     *
     * @param lastCheckTime 上次拉取时间
     */
    public void fetchInAppNotifications(final long lastCheckTime) {
        // Nothing is requested while logged out.
        if (!AccountCheck.isLoggedIn()) {
            return;
        }
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.enqueue(new InAppNotificationDialogRequest(lastCheckTime, new Response.ResponseCallback<List<InAppNotificationDialogRequest.Resp>>() {
            @Override
            protected void onError(NetworkException exception) {
            }

            @Override
            protected void onSuccess(List<InAppNotificationDialogRequest.Resp> result) {
                handleList(result);
            }

            protected void handleList(List<InAppNotificationDialogRequest.Resp> list) {
                // Every returned item is appended in order, so the last one returned is shown, on
                // the activity the application reports as current.
                if (CollectionUtils.isNotEmpty(list)) {
                    for (int x = 0; x < list.size(); x++) {
                        data.add(new NotificationItem(list.get(x)));
                    }
                    MelvenixApplication melvenixApplication = (MelvenixApplication) MelvenixApplication.getContext();
                    refreshNotification(melvenixApplication.getCurrentActivity());
                }
            }

        }));
    }

    /**
     * 绑定通知浮窗UI
     *
     * @param activity         view所在的activiy
     * @param view             通知浮窗view
     * @param notificationItem 需要显示的notification
     */
    private void bindNotificationView(final Activity activity, View view, final NotificationItem notificationItem) {
        InAppNotificationDialogRequest.Resp resp = notificationItem.resp;
        ImageView icon = view.findViewById(R.id.iv_icon);
        TextView tvType = view.findViewById(R.id.tv_type);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvTopBtn = view.findViewById(R.id.tv_top_btn);
        LinearLayout llBtnBar = view.findViewById(R.id.ll_btn_bar);
        View ivAlert = view.findViewById(R.id.iv_red_alert);

        ImageLoaderUtils.displayRoundedImageCorner(activity, resp.iconUrl, icon, 0, ImageCaptureUtil.dip2px(activity, 2f));
        tvType.setText(resp.appName);
        tvTitle.setText(resp.title);
        tvContent.setText(resp.content);
        tvTime.setText(resp.time);

        // status -1 is the normal state. A top button is shown only when it has a name; an
        // unparseable colour keeps fc2, and the pressed state always uses fc2_50.
        if (notificationItem.status < 0) {//普通状态
            ivAlert.setVisibility(View.GONE);
            if (resp.topButton != null && !TextUtils.isEmpty(resp.topButton.name)) {
                int color = activity.getResources().getColor(R.color.fc2);
                try {
                    color = Color.parseColor(resp.topButton.color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                };
                int[] colors = new int[]{
                        activity.getResources().getColor(R.color.fc2_50),
                        color
                };
                ColorStateList topbtn_color = new ColorStateList(states, colors);
                tvTopBtn.setVisibility(View.VISIBLE);
                tvTopBtn.setTextColor(topbtn_color);
                tvTopBtn.setText(resp.topButton.name);
                tvTopBtn.setOnClickListener(new NotificationClickListener(resp.topButton.name, resp.topButton.action, resp.topButton.url, 0, notificationItem, activity));
            } else {
                tvTopBtn.setVisibility(View.GONE);
                tvTopBtn.setOnClickListener(null);
            }

        } else {//响应动作失败状态
            // Any status of 0 or more means an earlier request failed: the red alert and the
            // failure text appear, and the top button stops reacting to taps.
            ivAlert.setVisibility(View.VISIBLE);
            tvTopBtn.setVisibility(View.VISIBLE);
            tvTopBtn.setTextColor(activity.getResources().getColor(R.color.fc4));
            tvTopBtn.setText(activity.getString(R.string.in_app_noti_response_fail));
            tvTopBtn.setOnClickListener(null);
        }

        // The view is reused between items, so the button bar is rebuilt from scratch on each
        // bind.
        llBtnBar.removeAllViews();
        // The default close button is added to resp.buttons itself, so later binds of the same
        // item find the list non-empty and do not add it again. Its colour string does not parse,
        // so bindButton catches the error and the button keeps its layout colour.
        if (CollectionUtils.isEmpty(resp.buttons)) {//按钮组为空则默认添加一个确认关闭按钮
            InAppNotificationDialogRequest.Resp.Button defaultButton = new InAppNotificationDialogRequest.Resp.Button();
            defaultButton.action = "close";
            defaultButton.color = "zzz";
            defaultButton.name = activity.getResources().getString(android.R.string.ok);
            if (resp.buttons == null) {
                resp.buttons = new ArrayList<>();
            }
            resp.buttons.add(defaultButton);
        }

        //绑定按钮组
        for (int i = 0; i < resp.buttons.size(); i++) {
            // Inflating with llBtnBar as root attaches the button and returns the bar, so the new
            // button is read back as the bar's last child. A divider follows every button except
            // the last.
            View.inflate(activity, R.layout.float_toast_in_app_noti_btn_bar_btn, llBtnBar);
            Button currentBtn = (Button) llBtnBar.getChildAt(llBtnBar.getChildCount() - 1);
            if (i != resp.buttons.size() - 1) {
                View.inflate(activity, R.layout.float_toast_in_app_noti_btn_bar_divider, llBtnBar);
            }
            bindButton(currentBtn, i, notificationItem, activity);
        }

        //绑定根视图（选Action=open的作为Click跳转)
        final InAppNotificationDialogRequest.Resp.Button clickButton = CollectionUtils.isNotEmpty(resp.buttons) ?
                ImageCaptureUtil.findFirst(resp.buttons, new ImageCaptureUtil.Predicate<InAppNotificationDialogRequest.Resp.Button>() {
            public boolean isOpenAction(InAppNotificationDialogRequest.Resp.Button button) {
                return "open".equals(button.action);
            }

            @Override
            public boolean test(InAppNotificationDialogRequest.Resp.Button button) {
                return isOpenAction(button);
            }
        }) : null;
        // The first button whose action is "open" makes the whole card open its target. Otherwise
        // a no-op listener is set. Either way this replaces the dismiss-on-tap listener that
        // addOverlayView installed.
        if (clickButton != null) {
            view.setOnClickListener(new NotificationClickListener(clickButton.name, clickButton.action, clickButton.url, -1, notificationItem, activity));
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //no-op
                }
            });
        }

    }

    /**
     * Status codes: -1 is normal, 0 means the top button's request failed, and k > 0 means the
     * request of button k-1 failed. For buttons [A, B], tapping B passes 2 as nextIndex. If that
     * request fails, status becomes 2, and on the next bind B (index 1, 1+1 == 2) shows as retry.
     */
    private void bindButton(Button button, final int btnIndex, final NotificationItem notificationItem, final Activity activity) {
        InAppNotificationDialogRequest.Resp.Button buttonVo = notificationItem.resp.buttons.get(btnIndex);
        // Status 0 comes only from the top button's listener, so topButton is set here, and the
        // last button retries the top button's action.
        if (notificationItem.status == 0 && btnIndex == notificationItem.resp.buttons.size() - 1) {//重试
            button.setText(activity.getString(R.string.retry));
            try {
                button.setTextColor(Color.parseColor(buttonVo.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new NotificationClickListener(notificationItem.resp.topButton.name, notificationItem.resp.topButton.action,
                    notificationItem.resp.topButton.url, notificationItem.status, notificationItem, activity));
        } else if (notificationItem.status > 0 && btnIndex + 1 == notificationItem.status) {//重试
            button.setText(activity.getString(R.string.retry));
            try {
                button.setTextColor(Color.parseColor(buttonVo.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retrying passes the same status again, so a second failure leaves the same button in
            // the retry state.
            button.setOnClickListener(new NotificationClickListener(buttonVo.name, buttonVo.action, buttonVo.url, notificationItem.status, notificationItem, activity));
        } else {
            button.setText(buttonVo.name);
            try {
                button.setTextColor(Color.parseColor(buttonVo.color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the status the item takes if this button's request fails.
            int statusCode = btnIndex + 1;
            button.setOnClickListener(new NotificationClickListener(buttonVo.name, buttonVo.action, buttonVo.url, statusCode, notificationItem, activity));
        }
    }

    /**
     * 添加浮动通知view到windows
     *
     * @param activity 当前Activity
     * @param view     浮动通知view
     */
    private void addOverlayView(Activity activity, final View view) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        if (wm != null) {
            // Full width and content height. A non-focusable window lets the activity keep input
            // focus, and FLAG_LAYOUT_NO_LIMITS allows the banner to extend past the screen insets
            // at the top edge.
            WindowManager.LayoutParams p = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            p.gravity = Gravity.START | Gravity.TOP;
            p.x = 0;
            p.y = 0;
            p.windowAnimations = R.style.in_app_head_notification_animation;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wm.removeView(view);
                }
            });
            wm.addView(view, p);
        }
    }

    /**
     * @param status 为status大于等于0时为响应失败，在状态列表中显示重试按钮
     */
    static class NotificationItem {
        /**
         * -1 is normal; 0 or more marks which action failed, as decoded in bindButton.
         */
        int status = -1;
        InAppNotificationDialogRequest.Resp resp;

        NotificationItem(InAppNotificationDialogRequest.Resp resp) {
            this.status = -1;
            this.resp = resp;
        }
    }

    /**
     * Inner class, so it changes the manager's shared data list directly. nextIndex is the status
     * given to item if a "request" action fails: -1 for the card itself, 0 for the top button, or
     * the button index plus 1.
     */
    private class NotificationClickListener implements View.OnClickListener {
        String title;
        String btnAction;
        String url;
        int nextIndex;
        InAppNotificationManager.NotificationItem item;
        Activity activity;

        NotificationClickListener(String title, String btnAction, String url, int nextIndex, NotificationItem item, Activity activity) {
            this.title = title;
            this.btnAction = btnAction;
            this.url = url;
            this.nextIndex = nextIndex;
            this.item = item;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", title == null ? "" : title);
            AnalyticsUtils.track("time_click", params);
            // NotificationItem does not override equals, so remove matches this exact instance.
            switch (btnAction) {
                case "close":
                    data.remove(item);
                    break;
                case "open":
                    if (SchemeRouter.isSchemeUrl(url)) {
                        // Scheme URLs go to the in-app router; anything else opens as a web page
                        // of the item's app.
                        SchemeRouter.openScheme(activity, url, null);
                    } else {
                        WebLauncher.openAppPage(activity, item.resp.appId, item.resp.appName, url);
                    }
                    // Opening a link drops every pending notice, not just this one.
                    data.clear();
                    break;
                case "request":
                    NetworkManager networkManager = NetworkManager.getInstance();
                    networkManager.enqueue(new GeneralGETRequest(url, new Response.ResponseCallback<String>() {
                        @Override
                        protected void onError(NetworkException exception) {
                            // On failure the item is stored with this button's status and appended
                            // at the end, so it is shown again with its retry button.
                            item.status = nextIndex;
                            data.add(item);
                            MelvenixApplication melvenixApplication = (MelvenixApplication) MelvenixApplication.getContext();
                            refreshNotification(melvenixApplication.getCurrentActivity());
                        }

                        @Override
                        protected void onSuccess(String result) {
                        }
                    }));
                    // The item leaves the list right away and comes back only if the request
                    // fails; on success it stays removed.
                    data.remove(item);
                    break;
                default:
                    // Unknown actions return before the redraw, so the list and the banner stay as
                    // they are.
                    return;
            }
            // Redraws after the change: the next pending item is shown, or the banner is removed
            // when the list is empty.
            refreshNotification(activity);
        }
    }
}
