/*
 * Drives the sign group management screen. It owns a SignGroupPresenter for loading and deleting
 * groups, feeds the results into a GroupListAdapter on the activity's ListView, switches an
 * empty-state container on and off, and can show a full-screen setup tip. onShow must run before
 * any results arrive, because it looks up the views, creates the adapter and starts the first
 * load, and the listener callbacks depend on emptyContainer and groupAdapter. Groups are loaded
 * ten at a time, a new page is requested when scrolling stops at the end of the list, and
 * isLoading prevents overlapping loads.
 */
package com.galvonex.checkin.viewholder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.activity.CheckinGroupAddActivity;
import com.galvonex.checkin.activity.CheckinGroupAddAndModifyActivity;
import com.galvonex.checkin.activity.CheckinGroupManageActivity;
import com.galvonex.checkin.activity.CheckinGroupSetupActivity;
import com.galvonex.checkin.adapter.GroupListAdapter;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.homepage.SignGroupPresenter;
import com.galvonex.checkin.widget.DAGroupManageFixedItemView;
import com.galvonex.checkin.widget.DAGroupManageShiftItemView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.lang.reflect.Method;
import java.util.List;

public class SignGroupManagePresenter extends BaseViewHolder implements
        View.OnClickListener, SignGroupPresenter.GroupInfoListener, SignGroupPresenter.GroupListListener {

    /**
     * Set by loadGroups and cleared at the very start of onGroupsLoaded, before the activity
     * check. A failed or late load therefore still lets paging continue.
     */
    private boolean isLoading = false;
    private SignGroupPresenter presenter;
    private GroupListAdapter groupAdapter;
    private CheckinGroupManageActivity activity;
    private LinearLayout emptyContainer;
    private PopupWindow tipPopup;

    /**
     * Registers this object for both presenter callbacks; no views are touched until onShow.
     */
    public SignGroupManagePresenter(CheckinGroupManageActivity act) {
        this.activity = act;
        presenter = new SignGroupPresenter();
        presenter.setGroupInfoListener(this);
        presenter.setGroupListListener(this);
    }

    private TranslateAnimation createArrowAnimation() {
        // The pointer moves vertically from -8 to 6 pixels over 250 ms, then back, and repeats
        // forever.
        TranslateAnimation trans = new TranslateAnimation(0, 0, -8, 6);
        trans.setRepeatCount(Animation.INFINITE);
        trans.setRepeatMode(Animation.REVERSE);
        trans.setDuration(250);

        return trans;
    }

    /**
     * The group is deleted only on confirm; cancel just closes the dialog. The result arrives in
     * onGroupQueried.
     */
    private void confirmDeleteGroup(final SignGroupInfo group) {
        final String groupName = group.getSignGroupName();

        DialogUtils.createNormalDialog(activity, ResourceUtils.getString2(R.string.sign_delete_group),
                ResourceUtils.getFormattedString(R.string.sign_delete_format, groupName),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {

                    }
                },
                ResourceUtils.getString2(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        presenter.deleteGroup(group);
                    }
                },
                true, true);
    }

    /**
     * Callers pass 0 for the first page and the adapter's current count afterwards, with 10 as the
     * page size.
     */
    private void loadGroups(int lastItemIndex) {
        isLoading = true;
        presenter.loadPageRange(lastItemIndex, 10);
    }

    public void showSetupTip() {
        // Everything, including the reflective call, sits inside one try block. Any failure is
        // printed and the tip may simply not appear.
        try {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_sign_group_setup_tip, null);
            contentView.findViewById(R.id.tv_sign_group_setup).setOnClickListener(this);
            contentView.findViewById(R.id.sign_group_set_dismiss).setOnClickListener(this);

            contentView.findViewById(R.id.im_pointer).startAnimation(createArrowAnimation());

            tipPopup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tipPopup.setFocusable(false);
            tipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));

            // 通过反射让弹窗铺满整个屏幕
            Class c = Class.forName("android.widget.PopupWindow");
            Method method = c.getMethod("setLayoutInScreenEnabled", new Class[]{boolean.class});
            method.invoke(tipPopup, true);

            // Anchored at the top-left of the decor view with no offset, so together with
            // MATCH_PARENT it covers the window.
            tipPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissSetupTip() {
        // Does nothing when the tip was never created or is no longer showing.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public void onShow() {
        emptyContainer = activity.findViewById(R.id.empty_container);
        // Stays hidden until the first load result decides whether the list is empty.
        emptyContainer.setVisibility(View.GONE);

        activity.findViewById(R.id.tv_add_sign_group).setOnClickListener(this);
        activity.findViewById(R.id.tv_add_sign_group_2).setOnClickListener(this);

        groupAdapter = new GroupListAdapter(activity, new DAGroupManageFixedItemView.OnFixedItemClickListener() {
            @Override
            public void onDeleteClick(SignGroupInfo signGroupInfo) {
                confirmDeleteGroup(signGroupInfo);
            }

            @Override
            public void onEditClick(SignGroupInfo signGroupInfo) {
                CheckinGroupAddAndModifyActivity.startWithGroup(activity, "fromEdit", signGroupInfo, 100);
            }
        }, new DAGroupManageShiftItemView.OnShiftItemClickListener() {
            @Override
            public void onShiftClick(SignGroupInfo signGroupInfo) {
                // Opens a scheduling guide page on AppConfig.host in the web view.
                WebLauncher.openUrl(activity, AppConfig.host + "/attendancelight/guidance/schedule-guidance.html");
            }
        });

        ListView groupList = activity.findViewById(R.id.group_list);
        // The 8dp header spacer takes ListView position 0, which shifts every group one position
        // down; the end-of-list check below depends on that shift.
        View headerSpace = new View(activity);
        headerSpace.setLayoutParams(new AbsListView.LayoutParams(0, ImageCaptureUtil.dip2px(activity, 8)));
        headerSpace.setBackgroundColor(activity.getResources().getColor(R.color.bg1));
        groupList.addHeaderView(headerSpace);

        groupList.setAdapter(groupAdapter);
        groupList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last visible ListView position seen in onScroll. It is only refreshed while the
            // network is available, so offline it keeps its old value.
            int lastVisiblePosition;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!AppConfig2.isNetworkAvailable()) {
                    return;
                }

                lastVisiblePosition = groupList.getLastVisiblePosition();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE || isLoading) {
                    return;
                }

                int adapterCount = groupAdapter.getCount();
                // Because of the header, the last group's ListView position equals the adapter
                // count. For example, with 10 groups the positions are 0 to 10, so a last visible
                // position of 10 triggers loadGroups(10).
                if (groupAdapter.isEmpty() || lastVisiblePosition != adapterCount) {
                    return;
                }

                loadGroups(adapterCount);
            }
        });

        // Loads the first page.
        loadGroups(0);
    }

    @Override
    public void onGroupQueried(boolean isOperateSucceed, SignGroupInfo group) {
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }

        ToastUtils2.showToast(MelvenixApplication.getContext(),
                isOperateSucceed ? R.string.sign_delete_group_success : R.string.sign_delete_group_failed);

        if (isOperateSucceed) {
            groupAdapter.removeGroup(group);

            if (groupAdapter.isEmpty()) {
                emptyContainer.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
                // The list is refreshed only when groups remain; when it is empty, the empty view
                // is shown instead.
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGroupsLoaded(boolean isLoadSucceed, List<SignGroupInfo> groupInfoList) {
        isLoading = false;

        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }

        if (isLoadSucceed) {
            // New groups are appended. A failed load adds nothing but still updates the empty
            // state from whatever is already listed.
            groupAdapter.addGroups(groupInfoList);
        }

        if (groupAdapter.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_group_set_dismiss:
                dismissSetupTip();
                break;
            // Opens the setup screen and leaves the tip showing.
            case R.id.tv_sign_group_setup:
                CheckinGroupSetupActivity.start(activity);
                break;
            case R.id.tv_add_sign_group:
            // Both add buttons open the same screen.
            case R.id.tv_add_sign_group_2:
                CheckinGroupAddActivity.launch(activity);
                break;
            default:
                break;
        }
    }
}
