package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefTitleBarParams;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarViews;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge operation that sets up the title bar's left, right and right2 buttons from JS parameters.
 * Button clicks answer the page through the same pending response, passing the button's
 * callBackId.
 */
public class DefTitleBarOperation extends BaseJsOperation {

    public enum ButtonType {
        SEARCH(0),
        EDIT(1),
        RING_NORMAL(2),
        RING_RED(3),
        SETTING(4),
        EMAIL(5);

        /**
         * The int argument is not stored. buttonIcons is keyed by ordinal(), so reordering these
         * constants changes which icon a JS resId selects.
         */
        ButtonType(int value) {}
    }

    private WebNavigator webViewController;
    private TitleBar titleBar;
    /**
     * Maps a ButtonType ordinal to a pair of drawables. The first is used for the normal style and
     * the second when titleBar.lightStyle is set.
     */
    private Map<Integer, Pair<Integer, Integer>> buttonIcons = new HashMap<>();

    public DefTitleBarOperation(Activity activity, Object... titleBarViews) {
        super(activity, titleBarViews);
        buttonIcons.put(ButtonType.SEARCH.ordinal(), new Pair<>(R.drawable.selector_nav_btn_search, R.drawable.selector_nav_btn_search_light));
        buttonIcons.put(ButtonType.EDIT.ordinal(), new Pair<>(R.drawable.selector_nav_btn_edit_dark, R.drawable.selector_nav_btn_edit_dark));
        buttonIcons.put(ButtonType.RING_NORMAL.ordinal(), new Pair<>(R.drawable.nav_btn_ring_normal, R.drawable.nav_btn_ring_normal));
        buttonIcons.put(ButtonType.RING_RED.ordinal(), new Pair<>(R.drawable.nav_btn_ring_red, R.drawable.nav_btn_ring_red));
        buttonIcons.put(ButtonType.SETTING.ordinal(), new Pair<>(R.drawable.ic_fellow_setting, R.drawable.ic_fellow_setting));
        buttonIcons.put(ButtonType.EMAIL.ordinal(), new Pair<>(R.drawable.ic_fellow_email, R.drawable.ic_fellow_email));
    }

    @Override
    public void handle(final BridgeRequest request, JsResponse response) throws Exception {
        // Both views and the navigator come from the constructor varargs, and a missing one aborts
        // the call with an exception.
        TitleBarViews titleBarViews = (TitleBarViews) findArg(TitleBarViews.class);
        if (titleBarViews == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(mActivity.getString(R.string.not_support_use, "ITitleBarLeftBtn"));
        }

        webViewController = (WebNavigator) findArg(WebNavigator.class);
        if (webViewController == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(mActivity.getString(R.string.not_support_use, "IWebViewOperation"));
        }

        JSONObject obj = request.getParams();
        // The response is marked pending before any exit, so both the failSilently call and later
        // click answers go through it.
        response.setPending(true);
        if (obj == null) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // Fields absent from the JSON keep Gson defaults: 0 for ints and null for objects.
        final DefTitleBarParams params = new Gson().fromJson(obj.toString(), DefTitleBarParams.class);
        final TextView leftView = titleBarViews.getLeftTextView();
        final TextView rightCenterView = titleBarViews.getCenterTextView();
        final TextView rightView = titleBarViews.getRightTextView();

        titleBar = titleBarViews.getTitleBar();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params.getLeft() != null) {
                    // Type -1 uses the custom content view (unread badge and avatar) in place of
                    // the left text view, which is hidden but keeps its space.
                    if (params.getLeft().type == -1) {
                        if (leftView != null)
                            leftView.setVisibility(View.INVISIBLE);
                        if (titleBarViews.getContentView() != null) {
                            // Only visible == 1 shows the content view and gives it a click
                            // callback. Every other value hides it.
                            titleBarViews.getContentView().setVisibility(params.getLeft().visible == 1 ? View.VISIBLE : View.INVISIBLE);
                            if (params.getLeft().visible == 1) {
                                titleBarViews.getContentView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("callBackId", params.getLeft().callbackId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        DefTitleBarOperation.this.response.setError("0");
                                        DefTitleBarOperation.this.response.respond(jsonObject);
                                    }
                                });
                            }
                            if (params.getLeft().visible == 0) {
                                bindBackButton(leftView);
                            }
                            TextView tvUnread = (TextView) titleBarViews.getContentView().findViewById(R.id.tv_unread);
                            if (tvUnread != null) {
                                if (params.getLeft().unReadCount > 0) {
                                    tvUnread.setVisibility(View.VISIBLE);
                                    // Counts above 99 are capped, so 120 shows "99+" and 5 shows
                                    // "5". Zero or negative counts hide the badge.
                                    tvUnread.setText(params.getLeft().unReadCount > 99 ? "99+" : (params.getLeft().unReadCount + ""));
                                } else {
                                    tvUnread.setVisibility(View.INVISIBLE);
                                }
                            }
                            ImageView ivAvatar = (ImageView) titleBarViews.getContentView().findViewById(R.id.iv_avatar);
                            if (ivAvatar != null) {
                                loadAvatar(ivAvatar);
                            }
                        }
                    } else if (leftView != null) {
                        // Left visible 0 turns the left text view into a back button and hides the
                        // content view if it was showing.
                        if (params.getLeft().visible == 0) {
                            bindBackButton(leftView);

                            if (titleBarViews.getContentView() != null && titleBarViews.getContentView().getVisibility() == View.VISIBLE) {
                                titleBarViews.getContentView().setVisibility(View.INVISIBLE);
                            }
                        } else {
                            leftView.setVisibility(View.VISIBLE);
                            // Only the left button passes true, so only it can fall back to a back
                            // button.
                            bindButton(leftView, params.getLeft(), true);
                        }
                    }
                }

                if (params.getRight() != null) {
                    if (rightCenterView != null)
                        bindButton(rightCenterView, params.getRight(), false);
                }

                if (params.getRight2() != null) {
                    if (rightView != null)
                        bindButton(rightView, params.getRight2(), false);
                }
            }
        });
        // This answers the call at once, before the posted runnable has updated the views. Later
        // clicks answer again with their callBackId.
        this.response.respond(null);
    }

    private void bindButton(TextView button
            , DefTitleBarParams.BtnDefParam param, boolean backWhenNotAssigned) {
        // Type 0 shows an icon from buttonIcons indexed by resId, and type 1 shows text only.
        // Other types keep the current content but still get visibility and a click handler.
        switch (param.type) {
            case 0: {
                // If resId is out of range, no icon is set, but the text is still cleared.
                if (param.resId >= 0 && param.resId < buttonIcons.size()) {
                    Pair<Integer, Integer> pair = buttonIcons.get(param.resId);
                    if (pair != null) {
                        int resId = (titleBar != null && titleBar.lightStyle) ?
                                pair.second : pair.first;
                        Drawable drawable = mActivity.getResources().getDrawable(resId);
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // the bounds are set to its intrinsic minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        button.setCompoundDrawables(drawable, null, null, null);
                    }
                }
                button.setText("");
            }
            break;
            case 1:
                button.setText(param.text);
                button.setCompoundDrawables(null, null, null, null);
                break;
        }

        // Any value other than 1 makes the button INVISIBLE, which keeps its layout space.
        button.setVisibility(param.visible == 1 ? View.VISIBLE : View.INVISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("callBackId", param.callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The error code "0" together with the callBackId lets the page tell which button
                // was tapped.
                DefTitleBarOperation.this.response.setError("0");
                DefTitleBarOperation.this.response.respond(jsonObject);
            }
        });

        // This must run after the click listener above. bindBackButton replaces that listener, so
        // a left button with visible 0 always becomes a visible back arrow.
        if (backWhenNotAssigned) {
            if (param.visible == 0) {
                bindBackButton(button);
            }
        }

    }

    /**
     * 绑定后退动作
     */
    private void bindBackButton(TextView button) {
        // The button is forced visible regardless of the requested visibility.
        button.setVisibility(View.VISIBLE);
        button.setText("");
        Drawable drawable = mActivity.getResources().getDrawable(
                (titleBar != null && titleBar.lightStyle) ? R.drawable.selector_nav_btn_back_light:
                        R.drawable.selector_nav_btn_back_dark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the navigator stored by the most recent handle call.
                webViewController.clearHistory();
            }
        });
    }


    /**
     * Reads the current user's work status from the person cache on a background thread, then
     * draws the user's photo with size spec 180 on the main thread.
     */
    private void loadAvatar(final ImageView iv_avatar) {
        if (iv_avatar == null) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // Starts empty and is reset to empty when the cache has a null status, so
            // setWorkStatus never receives null from here.
            private String cachedWorkStatus = "";

            @Override
            public void run(Object result) throws AbsException {
                PersonDetail person = PersonCacheHelper.getInstance().getPersonDetail(Me.get().id);
                if (person != null) {
                    cachedWorkStatus = person.workStatus;
                }
                if (cachedWorkStatus == null) {
                    cachedWorkStatus = "";
                }
            }

            @Override
            public void onSuccess(Object result) {
                // Skips drawing once the activity is gone, so no image is loaded into a dead view.
                if (ActivityUtils.isActivityGone(mActivity)) {
                    return;
                }
                String url = ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180);
                ImageLoaderUtils.displayAppCenterImage(
                        MelvenixApplication.getContext(),
                        url,
                        iv_avatar,
                        R.drawable.common_img_people,
                        false,
                        "",
                        12,
                        19,
                        32);
                // The avatar is drawn first, and then Me's work status is replaced by the cached
                // value. The failure path instead passes Me's current status to the draw call.
                Me.get().setWorkStatus(cachedWorkStatus);
            }

            @Override
            public void onFail(Object result, AbsException e) {
                if (ActivityUtils.isActivityGone(mActivity)) {
                    return;
                }
                String url = ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180);
                ImageLoaderUtils.displayAppCenterImage(
                        MelvenixApplication.getContext(),
                        url,
                        iv_avatar,
                        R.drawable.common_img_people,
                        false,
                        Me.get().workStatus,
                        12,
                        19,
                        32);
            }
        });
    }
}
