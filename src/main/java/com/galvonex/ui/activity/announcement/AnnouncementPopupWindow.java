/*
 * Popup shown from a chat that displays the current announcement banner, or an empty state when
 * there is none. showBanner fills in the title and content, resolves the publisher's name from the
 * person cache or by fetching it in the background, and formats the creation time for the language
 * setting. Tapping the banner opens the detail page. In the admin empty state, the quick-create
 * button opens the edit page for a result on the host activity. setParams must be called before
 * either action does anything. The context must be an Activity, because dismiss and openEditPage
 * cast it.
 */
package com.galvonex.ui.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.language.LanguageSettings;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.TimeFormatter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnouncementPopupWindow extends PopupWindow {

    private Context         mContext;

    private TextView    titleView;
    private TextView    contentText;
    private TextView    publisherView;
    private String      publisher;
    private String      createTimeText;
    private View        noDataView;
    private View        managerNoDataView;
    private ChatBannerBean banner;
    private AnnouncementParams params;
    private View        quickCreateButton;

    /**
     * initView must run after setContentView, because every view it looks up lives inside the
     * inflated content.
     */
    public AnnouncementPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.announcement_popup_window, null));
        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        initView();
    }

    /**
     * Attached to the whole layout. Taps do nothing until setParams has been called, and they open
     * the detail page only while a banner is shown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (params == null) {
                return;
            }
            if (banner != null) {
                openDetailPage();
            }
        }
    };

    /**
     * 打开添加通知页面
     */
    private void openEditPage() {
        // Only admins may create. The result for request code 99 goes to the host activity's
        // onActivityResult, not to this popup.
        if (params != null && params.isAdmin()) {
            // 打开添加公告页面
            Intent intent = new Intent(mContext, AnnouncementEditActivity.class);
            intent.putExtra(AnnouncementParams.class.getName(), params);
            ((Activity) mContext).startActivityForResult(intent, 99);
            dismiss();
        }
    }

    private void openDetailPage() {
        AnalyticsUtils.traceEvent("session_groupnotice_detail");
        Intent intent = new Intent(mContext, AnnouncementDetailActivity.class);
        // Builds the detail entity from the banner fields instead of loading it. The publisher may
        // still be null if the background name fetch has not finished.
        AnnouncementEntity entity = new AnnouncementEntity();
        entity.setId(banner.getSourceId());
        entity.setTitle(banner.getTitle());
        entity.setContent(banner.getContent());
        // publisher is filled from the person cache in showBanner, or once the name has been
        // loaded asynchronously.
        entity.setPublisher(publisher);
        entity.setPublishTime(Long.valueOf(banner.getCreateTime()));
        intent.putExtra("announcement_detail", entity);
        // Changes the caller's params in place so that the detail page receives the banner's
        // source id as the notice id.
        params.setNoticeId(banner.getSourceId());
        intent.putExtra(AnnouncementParams.class.getName(), params);
        intent.putExtra("show_more_btn", true);
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * Hides the announcement body. Admins get the manager empty view and everyone else gets the
     * plain one, so exactly one of the two is visible.
     */
    private void showEmptyView() {
        if (params == null) {
            return;
        }
        getContentView().findViewById(R.id.announcement_layout).setVisibility(View.GONE);
        if (params.isAdmin()) {
            managerNoDataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            managerNoDataView.setVisibility(View.GONE);
        }
    }

    private void clearData() {
        setTextIfNotEmpty(titleView, "");
        setTextIfNotEmpty(contentText, "");
    }

    /**
     * Leaves the view's current text untouched when text is null or empty. For example, a banner
     * with no content keeps whatever contentText showed before.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textView.setText(text);
    }

    private void initView() {
        titleView = getContentView().findViewById(R.id.announcement_title);
        contentText = getContentView().findViewById(R.id.announcement_content);
        publisherView = getContentView().findViewById(R.id.publisher);
        noDataView = getContentView().findViewById(R.id.no_data_view);
        managerNoDataView = getContentView().findViewById(R.id.manager_no_data_view);
        getContentView().findViewById(R.id.layout).setOnClickListener(clickListener);
        quickCreateButton = getContentView().findViewById(R.id.quick_create_announcement);
        quickCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("session_groupnotice_set");
                openEditPage();
            }
        });
    }

    /**
     * Fetches the details of one person by wrapping the id in a single-item list. A null result is
     * not emitted, and the stream just completes.
     */
    private void loadPublisherName(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<PersonDetail>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PersonDetail>> emitter) throws Exception {
                List<String> list = new ArrayList<>();
                list.add(id);
                List<PersonDetail> array = ActivityIntentTools.fetchPersonDetails(list);
                if (array != null) {
                    emitter.onNext(array);
                }
                emitter.onComplete();
            }
        }, new Consumer<List<PersonDetail>>() {
            @Override
            public void accept(List<PersonDetail> result) throws Exception {
                // Only the first entry is used. An empty result leaves publisher null and the
                // time-only text in place. The label is built from createTimeText, which
                // showBanner sets after it starts this fetch.
                if (result != null && result.size() > 0) {
                    PersonDetail detail = result.get(0);
                    if (detail != null) {
                        publisher = detail.name;
                        if (TextUtils.isEmpty(detail.name)) {
                            // createTimeText is the time as formatted for the language setting.
                            setTextIfNotEmpty(publisherView, createTimeText);
                        } else {
                            setTextIfNotEmpty(publisherView, detail.name + " " + createTimeText);
                        }
                    }
                }
            }
        });
    }

    public void setParams(AnnouncementParams params) {
        this.params = params;
    }

    /**
     * Tells a ChatActivity host that the popup has closed; other hosts are only cast to Activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Activity activity = (Activity) mContext;
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).onAnnouncementPopupDismissed();
        }
    }

    /**
     * A null banner is stored as well, which disables tap-to-detail, and then switches to the
     * empty view.
     */
    public void showBanner(ChatBannerBean banner) {
        this.banner = banner;
        if (banner == null) {
            showEmptyView();
            return;
        }
        // Called before any banner getter is read below.
        banner.parseParam();
        managerNoDataView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        getContentView().findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
        setTextIfNotEmpty(titleView, banner.getTitle());
        setTextIfNotEmpty(contentText, banner.getContent());
        // Resets the publisher so that the previous banner's name cannot carry over. A cache hit
        // fills it in at once; a miss starts the background fetch, which rewrites publisherView
        // later.
        publisher = null;
        if (!TextUtils.isEmpty(banner.getPersonId())) {
            PersonDetail detail = PersonCacheHelper.getInstance().getPersonDetail(banner.getPersonId());
            if (detail != null) {
                publisher = detail.name;
            } else {
                this.loadPublisherName(banner.getPersonId());
            }
        }

        try {
            String time;
            SimpleDateFormat detailSdf = TimeFormatter.getDateTimeSecondFormat();
            // Formats the millisecond timestamp and parses it back, so the Date keeps only what
            // that format prints before the pretty format is applied.
            Date date2 = detailSdf.parse(detailSdf.format(Long.valueOf(banner.getCreateTime())));
            if (LanguageSettings.isChinese()) {
                time = TimeFormatter.getPrettyFormatCn().format(date2);
                // The Chinese pretty text may start with a space, which is removed so the label
                // lines up.
                if (time.startsWith(" ")) {
                    time = time.substring(1, time.length());
                }
            } else {
                time = TimeFormatter.getPrettyFormatIso().format(date2);
            }
            // Kept so the background publisher fetch can rebuild the label as "name time".
            createTimeText = time;
            if (TextUtils.isEmpty(publisher)) {
                setTextIfNotEmpty(publisherView, time);
            } else {
                setTextIfNotEmpty(publisherView, publisher + " " + time);
            }
        } catch (Exception e) {
            setTextIfNotEmpty(publisherView, "");
        }
        getContentView().findViewById(R.id.announcement_icon).setVisibility(View.VISIBLE);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        clearData();
    }
}
