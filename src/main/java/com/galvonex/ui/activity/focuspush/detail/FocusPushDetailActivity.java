/*
 * Runs the do-not-disturb detail screen. onCreate inflates the layout, wires the views and the
 * event bus, then builds the presenter, which reads the Intent and drives this class through View2
 * callbacks. Page type 0 shows the status panel with an exit button. Types 1 and 2 show a
 * RecyclerView of options: type 1 waits for the title bar's confirm button, and type 2 saves as
 * soon as an option is tapped. Results go back through setResult, and a FocusPushStateEvent can
 * close the screen.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.adapter.AdvancedSettingAdapter;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.event.FocusPushStateEvent;
import com.galvonex.utils.StatusBarHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 免打扰详情设置页面
 */
public class FocusPushDetailActivity extends SwipeBackActivity implements View.OnClickListener, AdvancedSettingAdapter.OnSettingClickListener, FocusPushContract.View2 {
    private TextView closeTipText;
    private TextView openText;
    private ImageView openIcon;
    private RecyclerView workdayList;
    private View detailLayout;
    private View advancedLayout;
    private View exitButton;
    private View closeButton;
    private AdvancedSettingAdapter adapter;
    /**
     * Set once by initData from the Intent and used to choose each branch below; 0 until then.
     */
    private int pageType;

    private FocusPushContract.Presenter presenter;

    /**
     * Must run after initViews, because handleIntent synchronously calls back switchPanel,
     * setTitleForType and showAdvancedList, which touch those views. This field is only assigned
     * after handleIntent returns, so those callbacks receive the type as a parameter.
     */
    private void initData() {
        presenter = new FocusPushDetailPresenter(this);

        pageType = presenter.handleIntent(getIntent());
    }

    /**
     * Pushes the close button and the title bar below the status bar by setting their top margin
     * to the system window top inset; the casts require both to sit in a LinearLayout.
     */
    private void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(closeButton, new OnApplyWindowInsetsListener() {

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v,
                                                          WindowInsetsCompat insets) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                params.topMargin = insets.getSystemWindowInsetTop();
                return insets;
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(titleBar, new OnApplyWindowInsetsListener() {

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v,
                                                          WindowInsetsCompat insets) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                params.topMargin = insets.getSystemWindowInsetTop();
                return insets;
            }
        });
    }

    private void onDurationPicked(BaseConfigInfo info) {
        presenter.saveDuration(info);
    }

    /**
     * Only acts on the workday page, where the adapter always exists because type 1 goes through
     * loadItemList. The selection string is passed through mergeWithStored, and the presenter
     * sends both values.
     */
    private void saveWorkdays() {
        if (pageType != 1) {
            return;
        }
        String saveIndexes = adapter.getSelectedIndexes();
        String currentWorkDays = FocusPushUtils.mergeWithStored(false, saveIndexes);
        presenter.saveWorkdays(saveIndexes, currentWorkDays);
    }

    private void initViews(View view) {
        advancedLayout = view.findViewById(R.id.ll_advanced_setting);
        detailLayout = view.findViewById(R.id.rl_detail);
        workdayList = view.findViewById(R.id.rv_select_workdays);
        closeTipText = view.findViewById(R.id.tv_focus_push_close_tip);
        openText = view.findViewById(R.id.tv_focus_push_open);
        openIcon = view.findViewById(R.id.iv_focus_push_open);
        exitButton = view.findViewById(R.id.tv_exit_focus_push);
        closeButton = view.findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(FocusPushDetailActivity.this);
        workdayList.setLayoutManager(manager);
        // Registered here and unregistered in onDestroy, so updateFocusPushState only fires while
        // the activity is alive.
        EventBus.getDefault().register(FocusPushDetailActivity.this);
        applyWindowInsets();
    }

    @Override
    public void finishWithResult(int resultCode, Intent data) {
        // Only records the result; closing happens in a separate closeView call.
        setResult(resultCode, data);
    }

    @Override
    public void onSettingClick(BaseConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        // Rebinds every row so each one shows its item's current state after the tap.
        adapter.notifyDataSetChanged();
        if (pageType == 2) {
            onDurationPicked(configInfo);
        } else if (pageType == 1) {
            // Confirm is enabled only while at least one weekday is selected, i.e. while the
            // selection string is non-empty.
            titleBar.getTopRightBtn().setEnabled(!TextUtils.isEmpty(adapter.getSelectedIndexes()));
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showOpenState(boolean isWorking) {
        // Both branches read the same stored focus time, and isWorking only picks the label and
        // the icon. The duration inside the formatted tip is enlarged to 16sp at its first
        // occurrence; e.g. with duration "1h", the span covers the two characters where "1h" first
        // appears.
        String format = ResourceUtils.getString2(R.string.tip_focus_push_close);
        final String duration;
        final String tipInfo;
        final String openTip;
        if (isWorking) {
            duration = FocusPushUtils.getStoredFocusTime();
            tipInfo = String.format(format, duration);
            openTip = ResourceUtils.getString2(R.string.focus_push_meeting);
            openIcon.setImageResource(R.drawable.message_meeting_big);
        } else {
            duration = FocusPushUtils.getStoredFocusTime();
            tipInfo = String.format(format, duration);
            openTip = ResourceUtils.getString2(R.string.focus_push_working);
            openIcon.setImageResource(R.drawable.message_offwork_big);
        }
        SpannableString spannableString = new SpannableString(tipInfo);
        int pos = tipInfo.indexOf(duration);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 16)), pos, pos + duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        closeTipText.setText(spannableString);
        openText.setText(openTip);
    }

    @Override
    public void showAdvancedList(List<BaseConfigInfo> itemList, int pageType) {
        // A new adapter replaces any earlier one, and its type comes from the parameter, not the
        // field.
        adapter = new AdvancedSettingAdapter(itemList, FocusPushDetailActivity.this, pageType);
        workdayList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The title bar's right button only gets this listener on the workday page, in
        // setTitleForType.
        if (v == titleBar.getTopRightBtn()) {
            saveWorkdays();
        } else if (v == closeButton) {
            finish();
        } else if (v == exitButton) {
            presenter.exitFocusPush();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(FocusPushDetailActivity.this, R.layout.act_no_disturb_detail, null);
        setContentView(contentView);
        // Transparent status bar with dark icons; applyWindowInsets then moves the top views below
        // it.
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);
        initActionBar(FocusPushDetailActivity.this);

        initViews(contentView);
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(FocusPushDetailActivity.this);
        super.onDestroy();
    }

    @Override
    public void switchPanel(int pageType) {
        // Type 0 shows the status panel and asks the presenter to fill it; any other type shows
        // the option list.
        if (pageType == 0) {
            detailLayout.setVisibility(View.VISIBLE);
            advancedLayout.setVisibility(View.GONE);
            presenter.refreshPanel();
        } else {
            detailLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitleForType(int pageType) {

        // Only the workday page gets a confirm button, because the duration page saves on tap.
        if (pageType == 1) {
            titleBar.setTopTitle(R.string.title_select_workday);
            titleBar.setRightBtnText(R.string.confirm);
            titleBar.setTopRightClickListener(this);
        } else if (pageType == 2) {
            titleBar.setTopTitle(R.string.meeting_duration);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFocusPushState(FocusPushStateEvent state) {
        // On the status page (type 0) the screen closes when focus mode is reported off; on the
        // option pages it closes when focus mode is reported on.
        boolean isWorking = pageType == 0 ? !state.isOpen : state.isOpen;
        if (isWorking) {
            closeView();
        }
    }
}
