/*
 * Shows the child brands of one brand, passed in the intent as a LightAppBrand under
 * "bundle_extra_lightapp". onCreate reads that brand and builds the list, then sends an
 * AppGetChildBrandListRequest for its brandId. The request's callback either fills the adapter or
 * shows the no-data view. Tapping a row opens AppCenterNetActivity with show type 1 and the tapped
 * item. The title bar's search button opens AppCenterActivityOld with show type 2.
 */
package com.galvonex.appcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.adapter.LightAppBrandAdapter;
import com.galvonex.appcenter.entity.LightAppBrand;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.appcenter.request.AppGetChildBrandListRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.io.Serializable;
import java.util.List;

public class AppCategoryActivity extends SwipeBackActivity {

    private ListView listView;
    private View noDataView;
    private LightAppBrandAdapter adapter;
    /**
     * Set from the intent in handleIntent and read in onCreate; it stays null when the extra is
     * absent.
     */
    private LightAppBrand lightAppBrand;

    private void initViews() {
        noDataView = findViewById(R.id.app_category_nodata);
        listView = (ListView) findViewById(R.id.app_category_listview);
        adapter = new LightAppBrandAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_SHOW_TYPE", 1);
                // The adapter item is cast to Serializable so it can go in the bundle, so the
                // adapter's items must be Serializable or the tap throws ClassCastException.
                bundle.putSerializable("bundle_extra_lightapp", (Serializable) adapter.getItem(position));
                ActivityIntentTools.gotoActivity(AppCategoryActivity.this, AppCenterNetActivity.class, bundle);
            }
        });
    }

    private void loadBrandApps(LightAppBrand item) {
        AppGetChildBrandListRequest request = new AppGetChildBrandListRequest(new Response.ResponseCallback() {
            @Override
            protected void onError(NetworkException exception) {
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(Object o) {
                // The request's success payload is treated as a List<LightAppBrand>; this
                // unchecked cast fails only later, when an element is read as a LightAppBrand.
                onBrandsLoaded((List<LightAppBrand>) o);
            }

            protected void onBrandsLoaded(List<LightAppBrand> brands) {
                // A null and an empty list are handled alike: the no-data view is shown and the
                // adapter keeps whatever it held.
                if (brands == null || brands.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setDataList(brands);
                }
            }
        });
        // The brand id is set on the request after the callback is built but before send, so the
        // request carries the id of the brand taken from the intent.
        request.brandId = item.brandId;
        NetworkManager.getInstance().send(request);
    }

    private void handleIntent(Intent intent) {
        if (null == intent) {
            // finish() does not end onCreate, so onCreate still runs on; lightAppBrand stays null
            // and the no-data view is shown.
            finish();
            return;
        }

        lightAppBrand = (LightAppBrand) intent.getSerializableExtra("bundle_extra_lightapp");
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The default title depends on the team setting; onCreate replaces it with the brand name
        // when one is present.
        titleBar.setTopTitle(TeamPrefs.isAppCenterType3() ? R.string.ext_54 : R.string.app_center);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_SHOW_TYPE", 2);
                ActivityIntentTools.gotoActivity(AppCategoryActivity.this, AppCenterActivityOld.class, bundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_app_category);

        initTitleBar(this);

        titleBar.setVisibility(View.VISIBLE);

        handleIntent(getIntent());

        // initViews must run before the null check below, because that branch uses noDataView.
        initViews();
        if (lightAppBrand == null) {
            noDataView.setVisibility(View.VISIBLE);
            return;
        }
        loadBrandApps(lightAppBrand);
        if(lightAppBrand.brandName != null){
            titleBar.setTopTitle(lightAppBrand.brandName);
        }
    }
}
