/*
 * Displays one announcement passed in the launching Intent. Depending on the extras, the title
 * bar's right button either opens the announcement list or, for an admin, deletes the
 * announcement. onCreate reads the extras before building the views, because the view setup reads
 * both the entity and the params. Deletion sends the notice id, shows a loading dialog while the
 * request runs, and on success posts AnnouncementChangedEvent on the bus, sets RESULT_OK and
 * finishes. A failed response shows its error message in a toast.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.AnnouncementChangedEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.V9LoadingDialog;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DelAnnouncementRequest;
import com.galvonex.utils.dialog.DialogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class AnnouncementDetailActivity extends SwipeBackActivity {

    /**
     * Non-null exactly while a loading dialog is on screen; showLoadingDialog checks it to avoid
     * stacking a second dialog.
     */
    private V9LoadingDialog loadingDialog = null;

    private TextView titleView;
    private TextView contentView;

    private TextView publisherView;
    private TextView publishTimeView;

    /**
     * Read from the "show_more_btn" extra, default false; setTitle uses it to choose between the
     * list-opening button and the admin delete button.
     */
    private boolean showMoreButton;

    private AnnouncementEntity announcement;
    private AnnouncementParams announcementParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_detail);
        initTitleBar(this);
        initParams();
        initView();
    }

    /**
     * Must run before initView, which reads announcement for the texts and announcementParam in
     * setTitle.
     */
    private void initParams() {
        announcementParam = getIntent().getParcelableExtra(AnnouncementParams.class.getName());
        announcement = getIntent().getParcelableExtra("announcement_detail");
        showMoreButton = getIntent().getBooleanExtra("show_more_btn", false);
    }

    private void deleteAnnouncement() {
        showLoadingDialog(getString(R.string.delete_announcement_loading));

        // The request carries only the notice id taken from announcementParam.
        DelAnnouncementRequest delAnnouncementRequest = new DelAnnouncementRequest(null);
        delAnnouncementRequest.setParam(announcementParam.getNoticeId());
        NetworkManager.getInstance()
                .rxRequest(delAnnouncementRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<DelAnnouncementRequest.DelAnnouncementResult>>() {
                    @Override
                    public void accept(Response<DelAnnouncementRequest.DelAnnouncementResult> result)
                            throws Exception {

                        // The response can arrive after the user has left; returning early skips
                        // UI work, and onDestroy dismisses the dialog instead.
                        if (isFinishing()) {
                            return;
                        }

                        dismissLoadingDialog();

                        // A null response closes the dialog but leaves the screen open with no
                        // message.
                        if (result == null) {
                            return;
                        }

                        if (result.isSuccess()) {
                            // The bus event lets subscribers refresh their lists, and RESULT_OK
                            // informs a caller that started this screen for a result.
                            BusProvider.postOnMain(new AnnouncementChangedEvent());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils2.showToast(AnnouncementDetailActivity.this, result.getError().getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Unlike the adapter's version, empty text leaves the view's existing text untouched, which is
     * enough here because each view is filled once.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.announcement_title);
        contentView = (TextView) findViewById(R.id.announcement_content);

        publisherView = (TextView) findViewById(R.id.announcement_publisher);
        publishTimeView = (TextView) findViewById(R.id.announcement_publish_time);
        // Lets long content scroll inside its TextView.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        setTextIfNotEmpty(titleView, announcement.getTitle());
        setTextIfNotEmpty(contentView, announcement.getContent());

        // Without a publisher, the publish time is shown in the publisher's place
        if (TextUtils.isEmpty(announcement.getPublisher())) {
            setTextIfNotEmpty(publisherView, announcement.getPublishTime());
        } else {
            setTextIfNotEmpty(publisherView, announcement.getPublisher());
            setTextIfNotEmpty(publishTimeView, announcement.getPublishTime());
        }

        setTitle();

        // Makes the content text selectable so the user can copy it.
        contentView.setTextIsSelectable(true);
    }

    /**
     * Configures the right title-bar button from showMoreButton and the admin flag.
     */
    private void setTitle() {
        if (showMoreButton) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText(getString(R.string.more_announcement));
            mTitleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The same params are passed on to the list screen, and finish removes this
                    // detail screen from the back stack.
                    Intent intent = new Intent(AnnouncementDetailActivity.this, AnnouncementListActivity.class);
                    intent.putExtra(AnnouncementParams.class.getName(), announcementParam);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            if (announcementParam.isAdmin()) {
                mTitleBar.setRightBtnStatus(View.VISIBLE);
                // Passes a color resource id.
                mTitleBar.setRightBtnTextColor(R.color.fc4);
                mTitleBar.setRightBtnText(getString(R.string.group_announcement_del));
            } else {
                // Non-admins without the more button get no visible right button, so the delete
                // listener from onPreCreateLayout cannot be triggered.
                mTitleBar.setRightBtnStatus(View.GONE);
            }
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(getString(R.string.group_announcement_detail));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is recorded before the request is sent, whatever its
                // outcome.
                AnalyticsUtils.trackEvent("groupnotice_delete");
                deleteAnnouncement();
            }
        });
    }

    /**
     * While a dialog is open, later calls do nothing, so only the first call's text is shown.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            this.loadingDialog = DialogUtils.createLoadingDialog(this, text);
            loadingDialog.show();
        }
    }

    /**
     * Nulling the field lets a later showLoadingDialog create a fresh dialog, and a repeated call
     * does nothing, so both the callback and onDestroy can call it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the response callback returned early because the activity was
        // finishing.
        dismissLoadingDialog();
    }
}
