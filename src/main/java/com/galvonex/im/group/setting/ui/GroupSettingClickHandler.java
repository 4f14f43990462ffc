/*
 * Routes taps on the four search entries of the settings screen to the presenter and logs
 * analytics events. File and picture entries share openGroupFiles with argument 0 or 1 and log
 * their function name after the switch. The history entry logs its own events and the app entry
 * logs none; both return early.
 */
package com.galvonex.im.group.setting.ui;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.AnalyticsUtils;

public class GroupSettingClickHandler implements View.OnClickListener {

    private GroupSettingActivity activity;
    private GroupSettingPresenter presenter;

    public GroupSettingClickHandler(GroupSettingActivity activity, GroupSettingPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void bindClicks() {
        this.activity.findViewById(R.id.chat_search_file).setOnClickListener(this);
        this.activity.findViewById(R.id.chat_search_pic).setOnClickListener(this);
        this.activity.findViewById(R.id.chat_search_app).setOnClickListener(this);
        this.activity.findViewById(R.id.chat_conversation_history).setOnClickListener(this);
        // The red marker is visible only while the preference reports the first use of group file
        // multi-select.
        this.activity.findViewById(R.id.iv_red_point).setVisibility(AppPrefs.isFirstUseGroupFileMultiSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        String funcName;
        switch (v.getId()) {
            // History search logs two events before delegating to the model's openMessageSearch.
            case R.id.chat_conversation_history:
                AnalyticsUtils.traceEvent("session_setting_func_open", "搜索");
                AnalyticsUtils.traceEvent("session_filter", "搜索");
                this.presenter.getModel().openMessageSearch();
                return;
            case R.id.chat_search_app:
                this.presenter.openSearchMessages();
                return;
            case R.id.chat_search_file:
                this.presenter.openGroupFiles(0);
                funcName = "文件";
                break;
            case R.id.chat_search_pic:
                this.presenter.openGroupFiles(1);
                funcName = "图片";
                break;
            default:
                return;
        }
        // Reached only by the file and picture cases, which set funcName before breaking.
        AnalyticsUtils.traceEvent("session_setting_func_open", funcName);
    }

    public void refresh() {

    }
}
