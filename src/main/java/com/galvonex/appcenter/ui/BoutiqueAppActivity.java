/*
 * Lists recommended apps from AppCenterModel in a vertical RecyclerView and turns each row's
 * actions into add, open, scope-change or detail flows. onCreate builds the views, registers an
 * Otto subscriber, then registers with the model and asks it for the list. The model answers
 * through onRecommendAppListLoaded, which replaces the adapter's data. Every ItemType event on the
 * bus triggers a reload from the same model, and both registrations are undone in onDestroy.
 */
package com.galvonex.appcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.adapter.BoutiqueAppAdapter;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.appcenter.model.AppCenterModel;
import com.galvonex.newappcenter.itemtype.ItemType;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppWebNavigator;

import java.util.List;

public class BoutiqueAppActivity extends SwipeBackActivity implements AppCenterModel.RecommendAppListener {
    private RecyclerView recyclerView;
    private AppCenterModel appCenterModel;
    private BoutiqueAppAdapter adapter;
    /**
     * Created with the activity so that the same instance is registered and unregistered.
     */
    private BoutiqueAppChangeSubscriber changeSubscriber = new BoutiqueAppChangeSubscriber();

    public class BoutiqueAppChangeSubscriber {
        @Subscribe
        public void onAppChangeEvent(ItemType changeEvent) {
            // Needed because the subscriber is registered in onCreate before appCenterModel is
            // created. An event arriving in between would otherwise hit a null model.
            if (appCenterModel != null) {
                appCenterModel.loadRecommendAppList();
            }
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_app_list);
        LinearLayoutManager manager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        adapter = new BoutiqueAppAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new BoutiqueAppAdapter.OnBoutiqueActionListener() {
            @Override
            public void onOpen(int pos, final AppEntity app) {
                if (StringUtils2.isEmpty(app.getAppId())) {//没有应用id时不处理
                    return;
                }
                // 0、2：添加应用；1：打开受控页面或修改可见范围；3：已添加则直接打开
                switch (app.getOpenStatus()) {
                    case 0:
                    case 2:
                        // Only onFinished acts: it sets request status 2 on the row and redraws
                        // the whole list. It does this without reading isSuccess or the messages.
                        AppOpenHelper.addAppToUser(
                                BoutiqueAppActivity.this,
                                app,
                                new AppOpenHelper.AppOpenCallback() {
                                    @Override
                                    public void onSuccess(String successMsg) {
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                    }

                                    @Override
                                    public void onFinished(boolean isSuccess) {
                                        app.setReqStatus(2);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        );
                        break;
                    case 1:
                        // An app under access control opens its web entry through AppWebNavigator
                        // only when it also has a non-empty index URL. Otherwise the scope screen
                        // opens for this app.
                        if (app.getAccessControl()
                                && !TextUtils.isEmpty(app.getAccessControlIndexUrl())) {
                            AppWebNavigator.openAppWithParams(BoutiqueAppActivity.this, app);
                        } else {
                            AppModifyScopeActivity.start(BoutiqueAppActivity.this, app.getAppId(), app.getAppName(), true);
                        }
                        break;
                    case 3:
                        // Request status 2 launches the app directly. Any other status goes
                        // through the same add flow as cases 0 and 2. Example: the first tap with
                        // status 0 adds the app, onFinished sets 2, and the next tap launches it.
                        if (app.getReqStatus() == 2) {
                            AppLauncher.launchApp(
                                    BoutiqueAppActivity.this,
                                    app
                            );
                        } else {
                            AppOpenHelper.addAppToUser(
                                    BoutiqueAppActivity.this,
                                    app,
                                    new AppOpenHelper.AppOpenCallback() {
                                        @Override
                                        public void onSuccess(String successMsg) {
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                        }

                                        @Override
                                        public void onFinished(boolean isSuccess) {
                                            app.setReqStatus(2);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                            );
                        }
                        // Open statuses outside 0 to 3 match no case, so the tap does nothing.
                        break;
                }
            }

            @Override
            public void onDetail(int pos, AppEntity app) {
                AppDetailActivity.start(BoutiqueAppActivity.this, app, false);
            }

            @Override
            public void onShare(int pos, AppEntity app) {
                AppLauncher.launchApp(BoutiqueAppActivity.this, app);
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.app_boutique);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_center_boutique);
        initActionBar(this);
        initViews();
        BusProvider.register(changeSubscriber);

        // The model is created after initViews, so the adapter exists before any result arrives.
        // It is registered before loadRecommendAppList so the result has a listener to reach.
        appCenterModel = new AppCenterModel();
        appCenterModel.register(this);
        appCenterModel.loadRecommendAppList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appCenterModel.unregister(this);
        BusProvider.unregister(changeSubscriber);
    }

    @Override
    public void onRecommendAppListLoaded(List<AppEntity> apps) {
        // Each result replaces the whole data set and redraws every row.
        adapter.setData(apps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecommendAppListFail() {

    }

}
