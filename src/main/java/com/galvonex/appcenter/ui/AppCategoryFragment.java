package com.galvonex.appcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.adapter.AppCategoryAdapterNew;
import com.galvonex.appcenter.entity.AppCategory;
import com.galvonex.appcenter.entity.AppCategoryEntity;
import com.galvonex.appcenter.entity.AppCategoryWrapper;
import com.galvonex.appcenter.entity.LightAppBrand;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.appcenter.model.AdModel;
import com.galvonex.appcenter.model.AppCenterModel;
import com.galvonex.appcenter.view.AppBannerContainer;
import com.galvonex.newappcenter.itemtype.ItemType;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.service.appmodule.AppWebNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>应用首页分类fragment</p>
 */

public class AppCategoryFragment extends KDBaseFragment implements AdModel.AdCallback,AppCenterModel.RecommendAppListener, AppCenterModel.CategoryAppListener {

    /**
     * Created with the fragment; its callback is registered in onCreateView and unregistered in
     * onDestroy.
     */
    private AdModel adModel = new AdModel();
    /**
     * Created in onCreateView, so it is null before the view exists; the bus subscriber checks for
     * that.
     */
    private AppCenterModel appCenterModel;

    // 首页广告条
    private AppBannerContainer<CommonAd> bannerContainer;

    private RecyclerView recyclerView;
    private View noDataView;
    private View headerView;

    private AppCategoryAdapterNew categoryAdapter;

    /**
     * Latest recommended apps; buildItems shows only the first 10 in the boutique block.
     */
    private List<AppEntity> appEntities = new ArrayList<>();
    /**
     * Latest category groups; buildItems turns each into one NORMAL row, in list order.
     */
    private List<AppCategoryEntity> appGroups = new ArrayList<>();
    /**
     * Registered on the bus in onCreateView and unregistered in onDestroy.
     */
    private AppChangeSubscriber appChangeSubscriber = new AppChangeSubscriber();

    private void initViews(View view) {
        // 初始化首页广告条
        bannerContainer = new AppBannerContainer<CommonAd>(mActivity) {

            @Override
            public void onItemClick(CommonAd item) {
                handleAdClick(item);
            }

            @Override
            public void onItemClose(CommonAd item, int position) {
                closeAd(item, position);
            }

            public void closeAd(CommonAd item, int position) {
                AppModuleServiceFacade.getAppAdProvider().onAdClose(item);
            }

            public void handleAdClick(CommonAd item) {
                AnalyticsUtils.trackEvent("pinpaiClick");
                // A null ad is ignored after the click is tracked, so the event is counted even
                // when nothing opens.
                if (item != null) {
                    AppModuleServiceFacade.getJumpProvider().openUrl(AppCategoryFragment.this.mActivity, item.detailUrl, null, null, item.title, null);
                    AppModuleServiceFacade.getAppAdProvider().onAdClick(item);
                }
            }

            @Override
            public void bindItemView(CommonAd item, ImageView icon, View bannerClose) {
                // Each bind loads the picture with a placeholder and shows the close button only
                // for closable ads. It also reports a show to the ad provider, so rebinding
                // reports again.
                ImageUtils.loadImage(AppCategoryFragment.this.mActivity, item.pictureUrl, icon,
                        R.drawable.appstore_img_bannerplaceholder);
                if (item.canClose) {
                    bannerClose.setVisibility(View.VISIBLE);
                } else {
                    bannerClose.setVisibility(View.GONE);
                }
                AppModuleServiceFacade.getAppAdProvider().onAdShow(item);
            }
        };
        noDataView = view.findViewById(R.id.app_category_nodata);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_app_category_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        categoryAdapter = new AppCategoryAdapterNew();
        recyclerView.setAdapter(categoryAdapter);

        // Inflated with no parent, bound to the banner and set as the adapter header; onAdLoaded
        // toggles its visibility.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.fag_common_app_header_diver,null);
        //分割线不要这个，隐藏
        View tvDividerLine = headerView.findViewById(R.id.tv_divider_line);
        tvDividerLine.setVisibility(View.GONE);
        bannerContainer.bindView(headerView);
        categoryAdapter.setHeaderView(headerView);
    }

    private void setListeners() {
        categoryAdapter.setBoutiqueListener(new AppCategoryAdapterNew.BoutiqueActionListener() {
            @Override
            public void onAddClick(int boutiqueItemPosition, AppEntity app) {
                // An app without an id does nothing on add.
                if (StringUtils2.isEmpty(app.getAppId())) {
                    return;
                }
                // The add action is chosen in order. Types 5 and 3 are added directly. A free flag
                // of 1 with an app-manager user and order state 1, 4 or 5 opens the buy page.
                // Access control with an index URL opens the app with params. Anything else opens
                // the visibility-scope page. Example: type 2, free flag 1, manager, order state 4
                // gives the buy page.
                if (app.getAppType() == 5
                        || app.getAppType() == 3) {//这两种类型直接添加
                    AppOpenHelper.addAppToUser(getContext(), app, new AppOpenHelper.AppOpenCallback() {
                        @Override
                        public void onError(String message) {

                        }

                        @Override
                        public void onSuccess(String appId) {

                        }

                        @Override
                        public void onFinished(boolean isSuccess) {
                            // Refreshes the list after the add finishes, whether or not it
                            // succeeded.
                            categoryAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (app.getFIsFree() == 1 && TeamPrefs.isAppManager()
                        && (app.getOrderState() == 1 || app.getOrderState() == 4 || app.getOrderState() == 5)) {

                    //跳转到开通页面
                    AppWebNavigator.openAppWebPage(getActivity(), ResourceUtils.getString2(R.string.buy_app), app);

                } else if (app.getAccessControl() && !TextUtils.isEmpty(app.getAccessControlIndexUrl())) {//开启自定义访问权限
                    AppWebNavigator.openAppWithParams(getContext(),app);
                } else {
                    //进入修改可见范围页
                    AppModifyScopeActivity.start(mActivity, app.getAppId(), app.getAppName(), true);
                }
            }

            @Override
            public void onMoreClick(AppCategoryWrapper wrapper) {
                Intent intent = new Intent();
                intent.setClass(mActivity, BoutiqueAppActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int appItemPosition, AppEntity app) {
                AppDetailActivity.start(getActivity(), app, false);
            }

            @Override
            public void onOpenClick(int openItemPosition, AppEntity app) {
                AppLauncher.launchApp(getActivity(), app);
            }
        });

        categoryAdapter.setCategoryListener(new AppCategoryAdapterNew.CategoryActionListener() {
            @Override
            public void onMoreClick(AppCategoryWrapper wrapper) {
                // Brand rows open AppCategoryActivity with a LightAppBrand under
                // "bundle_extra_lightapp", the key that activity reads. The brand is built from
                // the entity's brand id and tag name. Other rows open AppCenterActivityOld with
                // show type 1 and an AppCategory whose id is the tag id turned into a string.
                if ("brand".equals(wrapper.getAppCategoryEntity().getKey())) {
                    Bundle bundle = new Bundle();
                    LightAppBrand brand = new LightAppBrand();
                    brand.brandId = wrapper.getAppCategoryEntity().getBrandId();
                    brand.brandName = wrapper.getAppCategoryEntity().getTagName();
                    bundle.putSerializable("bundle_extra_lightapp", brand);
                    Intent intent2 = new Intent(mActivity, AppCategoryActivity.class);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                } else {
                    AppCategory category = new AppCategory();
                    category.categoryId = wrapper.getAppCategoryEntity().getTagId()+"";
                    category.categoryName = wrapper.getAppCategoryEntity().getTagName();
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_SHOW_TYPE", 1);
                    bundle.putSerializable("BUNDLE_APP_CATEGORY", category);
                    Intent intent = new Intent(mActivity, AppCenterActivityOld.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(int appItemPosition, AppEntity app) {
                AppDetailActivity.start(getActivity(), app, false);
            }
        });
    }

    /**
     * The boutique wrapper comes first and only when there are recommended apps, then one wrapper
     * per group. Example: 14 recommended apps and 3 groups give 4 wrappers, and the boutique holds
     * apps 0 to 9. The method also toggles the no-data view as a side effect.
     */
    private List<AppCategoryWrapper> buildItems() {
        List<AppCategoryWrapper> list = new ArrayList<>();

        if (appEntities.size() > 0) {
            AppCategoryWrapper wrapper = new AppCategoryWrapper();
            AppCategoryEntity boutiqueEntity = new AppCategoryEntity();
            boutiqueEntity.setTagName(ResourceUtils.getString2(R.string.app_category_1));
            List<AppEntity> tempList = new ArrayList<>();
            if(appEntities.size() > 10){
                // subList returns a view backed by appEntities, so copying it keeps the boutique
                // list intact when appEntities is cleared on a later reload.
                tempList.addAll(appEntities.subList(0,10));
            }else{
                tempList.addAll(appEntities);
            }

            boutiqueEntity.setAppList(tempList);
            wrapper.setViewType(AppCategoryWrapper.ViewType.BOUTIQUE);
            wrapper.setAppCategoryEntity(boutiqueEntity);
            list.add(wrapper);
        }

        for (int i = 0; i < appGroups.size(); i++) {
            AppCategoryWrapper wrapper = new AppCategoryWrapper();
            wrapper.setViewType(AppCategoryWrapper.ViewType.NORMAL);
            wrapper.setAppCategoryEntity(appGroups.get(i));
            list.add(wrapper);
        }

        noDataView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        return list;
    }

    @Override
    public void onAdLoaded(List<CommonAdList> ads) {
        // Ads from every slot are flattened and kept only if the provider judges them valid. The
        // header is shown whenever the slot list is non-empty, even if no ad passes the check.
        if (ads != null && ads.size() > 0) {
            // 收集所有广告位中的有效广告
            List<CommonAd> items = new ArrayList<>();
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i) != null && ads.get(i).ads != null) {
                    for (int j = 0; j < ads.get(i).ads.size(); j++) {
                        CommonAd commonAd = ads.get(i).ads.get(j);
                        if (AppModuleServiceFacade.getAppAdProvider().isAdValid(commonAd)) {
                            items.add(commonAd);
                        }
                    }
                }
            }
            bannerContainer.setBanners(items);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdFail() {

    }

    @Override
    public void onRecommendAppListLoaded(List<AppEntity> appGroups) {
        // The parameter shadows the field appGroups but holds recommended apps, so it goes into
        // appEntities.
        appEntities.clear();
        appEntities.addAll(appGroups);
        categoryAdapter.setData(buildItems());
        categoryAdapter.notifyDataSetChanged();
        // The category load starts only after the recommend result arrives, so category rows
        // always follow the boutique data.
        appCenterModel.loadCategoryAppList();
    }

    @Override
    public void onRecommendAppListFail() {
        // A failed recommend load still goes on to the category load, so category rows can appear
        // without a boutique block.
        appCenterModel.loadCategoryAppList();
    }

    @Override
    public void onCategoryAppListLoaded(List<AppCategoryEntity> appGroups) {
        // this. is needed here because the parameter shadows the field.
        this.appGroups.clear();
        this.appGroups.addAll(appGroups);
        categoryAdapter.setData(buildItems());
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryAppListFail() {

    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatusBarUtils.setStatusBarColorRes(getActivity(), R.color.bg2);

        // The loads start here rather than in onCreateView, after the view and appCenterModel
        // exist.
        appCenterModel.loadRecommendAppList();
        adModel.loadAds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fag_app_category_layout, container, false);
        appCenterModel = new AppCenterModel();
        appCenterModel.register(this);
        initViews(rootView);
        setListeners();
        BusProvider.register(appChangeSubscriber);
        adModel.register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appCenterModel.unregister(this);
        adModel.unregister(this);
        BusProvider.unregister(appChangeSubscriber);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The banner is torn down on detach; the null check covers a fragment whose view was never
        // created.
        if (bannerContainer != null) {
            bannerContainer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the pause to the banner container.
        if (bannerContainer != null) {
            bannerContainer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the resume to the banner container.
        if (bannerContainer != null) {
            bannerContainer.onResume();
        }
    }

    /**
     * Any ItemType event posted on the bus reloads the recommended apps, which in turn reloads the
     * categories.
     */
    public class AppChangeSubscriber {
        @Subscribe
        public void onAppChangeEvent(ItemType event) {
            if (null != appCenterModel) {
                appCenterModel.loadRecommendAppList();
            }
        }
    }
}
