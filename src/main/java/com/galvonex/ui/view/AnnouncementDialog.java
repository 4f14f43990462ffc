/*
 * Shows one group announcement banner in a modal dialog and fills its text only when the dialog is
 * shown. Callers set the banner, group id and manager flag before show(). show() makes the dialog
 * impossible to cancel by the back key or an outside touch, then copies the banner into the views
 * that initView() found during onCreate. The close and "more" controls both end by dismissing the
 * dialog. adjustLayoutSize() is a separate step, run after layout, that caps the content height
 * against a fixed width-to-height ratio and moves the close control to match.
 */
package com.galvonex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.ui.activity.announcement.AnnouncementListActivity;
import com.galvonex.ui.activity.announcement.AnnouncementParams;

import java.text.SimpleDateFormat;

public class AnnouncementDialog extends Dialog {
    /**
     * 更多公告
     */
    private View moreView;
    /**
     * 公告标题
     */
    private TextView titleView;
    /**
     * 公告内容
     */
    private TextView contentView;
    /**
     * 发布人
     */
    private TextView publisherView;
    /**
     * 发布时间
     */
    private TextView publishTimeView;
    /**
     * 关闭
     */
    private View closeView;
    /**
     * 底层渐变view
     */
    private View gradientView;
    private String groupId;
    private boolean isManager;
    private ChatBannerBean banner;
    /**
     * Assigned only by the two-argument constructor; the click listener uses it to start the list
     * activity, and adjustLayoutSize uses it for dp conversion.
     */
    private Context context;
    private View rootView;
    /**
     * Both handled ids fall through to dismiss(), while any other id returns early so the dialog
     * stays open. The "more" branch sends the group id, the admin flag and the banner's source id
     * (an empty string when there is no banner) to the list screen in one AnnouncementParams
     * extra, keyed by that class's name.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    AnalyticsUtils.trackEvent("groupnotice_notice_close");
                    break;
                case R.id.more_announcement:
                    AnalyticsUtils.trackEvent("groupnotice_notice_more");
                    Intent intent = new Intent(context, AnnouncementListActivity.class);
                    AnnouncementParams param = new AnnouncementParams();
                    param.setGroupId(groupId);
                    param.setAdmin(isManager);
                    param.setNoticeId(banner != null ? banner.getSourceId() : "");
                    intent.putExtra(AnnouncementParams.class.getName(), param);
                    context.startActivity(intent);
                    break;
                default:
                    return;
            }
            dismiss();
        }
    };

    public AnnouncementDialog(Context context) {
        super(context);
    }

    public AnnouncementDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Called from show(), so every show re-reads the banner; a field with an empty value keeps
     * whatever text the layout or an earlier show left in it.
     */
    private void bindBanner() {
        if (banner == null) {
            return;
        }
        setTextIfNotEmpty(titleView, banner.getTitle());
        setTextIfNotEmpty(contentView, banner.getContent());
        // The publisher name comes from the local person cache, looked up by the banner's person
        // id; with no cached entry the publisher view is left untouched.
        PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(banner.getPersonId());
        if (p != null) {
            setTextIfNotEmpty(publisherView, p.name);
        }
        // createTime is parsed as epoch milliseconds and shown as month-day hour:minute with no
        // year, in the default time zone. A non-numeric value throws, the exception is swallowed,
        // and the time view keeps its previous text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            setTextIfNotEmpty(publishTimeView, sdf.format(Long.valueOf(banner.getCreateTime())));
        } catch (Exception e) {
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so neither replaces existing text.
     */
    private void setTextIfNotEmpty(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        view.setText(text);
    }

    private void initView() {
        moreView = findViewById(R.id.more_announcement);
        titleView = (TextView) findViewById(R.id.announcement_title);
        contentView = (TextView) findViewById(R.id.announcement_content);
        publisherView = (TextView) findViewById(R.id.announcement_publisher);
        publishTimeView = (TextView) findViewById(R.id.announcement_publish_time);
        closeView = findViewById(R.id.close);
        gradientView = findViewById(R.id.gradient_view);
        // Lets long content scroll inside its own view once adjustLayoutSize has fixed the view's
        // height.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        rootView = findViewById(R.id.root);
        closeView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
    }

    /**
     * Posted to rootView so the sizes are read after the dialog is laid out; it needs onCreate to
     * have run first, because rootView and the other views are assigned in initView.
     */
    public void adjustLayoutSize() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int realWidth = rootView.getWidth();
                // The target height is width × 85 / 67 with integer division; for example, a root
                // 670 px wide gives 850 px.
                int realHeight = realWidth * 85 / 67;
                //控件区域的最大高度
                int maxHeightLarge = realHeight - ImageCaptureUtil.dip2px(context, 165) - titleView.getHeight() - publisherView.getHeight();
                int maxHeightSmall = realHeight - ImageCaptureUtil.dip2px(context, 210) - titleView.getHeight() - publisherView.getHeight();
                // Content shorter than the small limit fits as it is, so nothing changes.
                if (contentView.getHeight() < maxHeightSmall) {
                    return;
                }
                // Between the two limits the content keeps its height, and the close control's top
                // margin takes up the rest. With the numbers above and content 380: 850 − 330 −
                // 100 − 380 = 40. A height exactly equal to either limit matches none of the three
                // branches.
                if (contentView.getHeight() < maxHeightLarge && contentView.getHeight() > maxHeightSmall) {
                    int topMargin = realHeight - maxHeightSmall - titleView.getHeight() - publisherView.getHeight() - contentView.getHeight();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                    lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
                    closeView.setLayoutParams(lp);
                }

                // Taller content is clamped to maxHeightLarge and scrolls. The gradient overlay
                // appears, the close control gets a 2 dp top margin, and the root is pinned to the
                // computed width and height.
                if (contentView.getHeight() > maxHeightLarge) {
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.width = contentView.getWidth();
                    layoutParams.height = maxHeightLarge;
                    contentView.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                    gradientView.setVisibility(View.VISIBLE);
                    lp.setMargins(lp.leftMargin, ImageCaptureUtil.dip2px(context, 2), lp.rightMargin, lp.bottomMargin);
                    closeView.setLayoutParams(lp);


                    ViewGroup.LayoutParams lp2 = rootView.getLayoutParams();
                    lp2.width = realWidth;
                    lp2.height = realHeight;
                    rootView.setLayoutParams(lp2);
                }
            }
        });

    }

    /**
     * parseParam() runs here, before show() binds the banner. A null banner makes bindBanner leave
     * every view unchanged.
     */
    public void setBanner(ChatBannerBean banner) {
        this.banner = banner;
        if (banner != null) {
            this.banner.parseParam();
        }
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_announcement_group);
        initView();
        getWindow().setWindowAnimations(R.style.dialog_zoom);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void show() {
        super.show();
        // These flags are set after super.show(), so the user can close the dialog only through
        // the close or "more" controls.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindBanner();
    }
}
