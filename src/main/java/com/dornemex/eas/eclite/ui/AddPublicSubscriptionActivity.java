/*
 * Lists public accounts loaded from the local cache and lets the user subscribe to one over the
 * network or open its info screen. loadData fills the list field in the background and refreshes
 * the adapter and the empty view. It runs once in onCreate and again when the info screen returns
 * RESULT_OK for request 1001. A successful subscribe, or a reload after the info screen, sets
 * RESULT_OK on this activity so its caller learns something changed.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AddSubscriptionAdapter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.publicaccount.EmptyResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import java.util.ArrayList;
import java.util.List;

public class AddPublicSubscriptionActivity extends SwipeBackActivity {
    private RecyclerView mRecyclerView;
    private AddSubscriptionAdapter subscriptionAdapter;
    /**
     * The adapter is given this list object once in onCreate. loadData refills the same object
     * instead of replacing it, then notifies the adapter.
     */
    private List<PersonDetail> list = new ArrayList<>();
    private ImageView emptyIcon;
    private TextView emptyTips, emptyDetail;

    /**
     * When flag is true, the three empty-state views are shown and the list is hidden; false does
     * the opposite, so only one side is visible at a time.
     */
    private void setEmptyViewVisible(boolean flag) {
        emptyIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        emptyTips.setVisibility(flag ? View.VISIBLE : View.GONE);
        emptyDetail.setVisibility(flag ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        getTitleBar().setRightBtnStatus(0);
        getTitleBar().setTopTitle(R.string.app_subscription);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Written in run and read in onSuccess, so the loaded data travels through this field
            // rather than through onSuccess's argument.
            List<PersonDetail> persons;

            @Override
            public void run(Object input) throws AbsException {
                persons = Cache.loadSubscribedAccounts(1);
            }


            @Override
            public void onSuccess(Object result) {
                // The list is replaced only on a non-empty result. On a null or empty result it
                // keeps its previous items, and only the empty view is switched on.
                if (persons != null && persons.size() > 0) {
                    list.clear();
                    list.addAll(persons);
                    // Only the adapter notification is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionAdapter.notifyDataSetChanged();
                        }
                    });
                }
                setEmptyViewVisible(persons == null || persons.size() <= 0);
            }


            @Override
            public void onFail(Object result, AbsException exception) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by openPublicInfo. A RESULT_OK from that screen is passed
        // on to this activity's caller and triggers a reload.
        if (requestCode == 1001 && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_act_public_subscription);
        initActionBar(this);
        convertActivityFromTranslucent(this);

        emptyIcon = findViewById(R.id.common_nodata_view_icon);
        emptyTips = findViewById(R.id.empty_view_tips);
        emptyDetail = findViewById(R.id.empty_view_detail);

        mRecyclerView = findViewById(R.id.recyclerview);
        // Replaces the layout's own params: full width, wrapped height, no margins, placed below
        // the title bar view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.titlebar);
        mRecyclerView.setLayoutParams(lp);
        subscriptionAdapter = new AddSubscriptionAdapter(this);
        subscriptionAdapter.setItems(list);
        subscriptionAdapter.setListener(new AddSubscriptionAdapter.SubscriptionListener() {
            @Override
            public void onSubscribe(PersonDetail person) {
                subscribe(person);
            }

            @Override
            public void onItemClick(final PersonDetail person) {
                openPublicInfo(person);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The divider is sized by its intrinsic dimensions; the same height is reserved in
            // getItemOffsets and painted in onDraw.
            Drawable mDivider = getResources().getDrawable(R.drawable.bg_list_view_divider_96px);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves the divider height below every item, including the last.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Stops one short of childCount: with 3 visible children, dividers are drawn under
                // the first 2 only, so the last visible row gets the gap but no line.
                for (int i = 0; i < childCount - 1; i++) {
                    View childAt = parent.getChildAt(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                    int left = childAt.getLeft() - lp.leftMargin;
                    // The right edge is extended past the child's right margin by the divider's
                    // intrinsic width.
                    int right = childAt.getRight() + lp.rightMargin + mDivider.getIntrinsicWidth();
                    int top = childAt.getBottom() + lp.bottomMargin;
                    int bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        });
        mRecyclerView.setAdapter(subscriptionAdapter);
        // First load; later loads come only from onActivityResult.
        loadData();
    }

    private void openPublicInfo(final PersonDetail person) {
        // Nothing opens for a null person or a negative hasOpened.
        if (person == null || person.hasOpened < 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, PublicInfoActivity.class);
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        // Request code 1001 ties this launch to the reload in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    private void subscribe(final PersonDetail person) {
        // With no network the tap is ignored: no request is sent and no message is shown.
        if (!ResourceUtils.NetworkUtils.isNetworkAvailable()) {
            return;
        }
        SubscribePublicAccountRequest request = new SubscribePublicAccountRequest();
        request.setId(person.id);
        request.setData(1);
        NetClient.send(this, request, new EmptyResponse(), new NetCallback() {
            public void handleResponse(NetResponse response) {
                // Only a response that is both successful and free of client exceptions changes
                // state; other outcomes get no feedback here.
                if (response.isOk()) {
                    setResult(RESULT_OK);
                    ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.subscribe_success));
                    // The in-memory person and the person cache are both updated, but the list is
                    // not reloaded here.
                    person.subscribe = 0;
                    AnalyticsUtils.trackEvent("pubacc_favorite_on");
                    PersonCacheHelper.getInstance().updateSubscribe(person);
                }
            }

            @Override
            public void onResponse(Object result) {
                // The callback result is cast to NetResponse, and handleResponse holds the logic.
                handleResponse((NetResponse) result);
            }
        });
    }
}
