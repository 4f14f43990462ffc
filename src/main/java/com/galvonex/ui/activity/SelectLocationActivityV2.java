/*
 * Lets the user pick a place by panning an AMap view under a fixed pin and choosing from nearby
 * points of interest listed below it. The map starts at the supplied initial location or at a
 * one-shot device fix. Each time the camera settles, its target goes into locationLiveData, whose
 * observer runs a POI search and selects the first hit. selectedPoiLiveData holds the current
 * choice; list taps change it and the adapter rebinds to move the indicator. Confirming, or
 * returning from the search screen in restricted mode, finishes with the chosen place as a
 * YZJLocation under the "location" extra.
 */
package com.galvonex.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.ui.view.BaseEndlessAdapter;
import com.galvonex.ui.view.SimpleEndlessAdapter;
import com.galvonex.utils.StatusBarHelper;

public class SelectLocationActivityV2 extends SwipeBackActivity implements BaseEndlessAdapter.LoadMoreListener {
    private SelectLocationActivityV2 activity = this;
    private AMap aMap;
    private MapView mapView;
    private RecyclerView recyclerView;
    private PoiAdapter adapter;

    /**
     * Holds the map centre from the last finished camera move; its observer starts page 0 of the
     * POI search, and onLoadMore and openSearchActivity read it later.
     */
    private MutableLiveData<YZJLocation> locationLiveData = new MutableLiveData<>();
    /**
     * Holds the chosen POI. bind compares against it by poiId, and confirmSelection returns it.
     */
    private MutableLiveData<PoiItem> selectedPoiLiveData = new MutableLiveData<>();

    /**
     * When false, a touch mask covers the map and a search result finishes the screen at once
     * instead of recentring the map.
     */
    private boolean allowFullMap;
    private YZJLocation initLocation;
    private ObjectAnimator pinAnimator;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(android.R.string.ok));
        titleBar.setTopTitle(R.string.chat_select_location_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // The status bar is made transparent in onCreate, so the title bar's parent is padded by
        // the top inset to keep the bar below it.
        ViewCompat.setOnApplyWindowInsetsListener(titleBar,
                (view, windowInsetsCompat) -> {
                    ViewGroup vg = (ViewGroup) view.getParent();
                    vg.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, 0);
                    return windowInsetsCompat;
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is also used for the permission request, but permission results arrive
        // in onRequestPermissionsResult, so the two do not collide here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            YZJLocation location = (YZJLocation) data.getSerializableExtra("location_data");
            if(location != null){
                // In full-map mode the result only recentres the map, and the user still confirms
                // a POI there; otherwise the searched location is returned directly.
                if(allowFullMap){
                    moveMapTo(location);
                }else {
                    finishWithLocation(location);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_v2);
        initActionBar(this);

        StatusBarHelper helper = new StatusBarHelper();
        helper.setStatusBarMode(1);
        helper.setStatusBarColor(Color.TRANSPARENT);
        helper.setDarkIcon(true);
        helper.apply(this);

        // Both extras are written by createIntent; a null initial location makes the screen locate
        // the device instead.
        initLocation = (YZJLocation)this.getIntent().getSerializableExtra("init_location");
        allowFullMap = this.getIntent().getBooleanExtra("allow_full_map", false);

        mapView = findViewById(R.id.map_view);
        recyclerView = findViewById(R.id.recycler_view);
        View searchBar = findViewById(R.id.search_bar);
        View mapMask = findViewById(R.id.view_map_touch_mask);
        TextView search = findViewById(R.id.txtSearchedit);
        View pin = findViewById(R.id.iv_pin_point);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchActivity();
            }
        });

        // The mask is shown only when full-map mode is off.
        mapMask.setVisibility(allowFullMap ? View.GONE : View.VISIBLE);

        search.setHint(R.string.ext_158);
        // Bounces the pin up by 24dp converted to pixels and back to rest over 600 ms; on a 2x
        // density screen it peaks at -48 px.
        pinAnimator = ObjectAnimator
                .ofFloat(pin, "translationY", 0, 0 - ImageCaptureUtil.dip2px(this, 24), 0);
        pinAnimator.setDuration(600);

        // MapView must receive onCreate before getMap is used; the other lifecycle callbacks below
        // forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Ending a running bounce first jumps it to its final value, so a fast second pan
                // restarts from the rest position.
                if (pinAnimator.isStarted()) {
                    pinAnimator.end();
                }

                pinAnimator.start();
                // The settled camera target becomes the new search centre, and the observer below
                // then reloads the list.
                YZJLocation location = new YZJLocation(cameraPosition.target.latitude, cameraPosition.target.longitude);
                locationLiveData.setValue(location);
            }
        });

        adapter = new PoiAdapter();
        // Start page 0 and size 10 match the page and size the searches below pass to searchPois.
        adapter.setStartPage(0);
        adapter.setPageSize(10);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(adapter.getScroller(this));
        recyclerView.setAdapter(adapter);

        // An explicit initial location wins; without one, a device fix is requested, asking for
        // permission first where the platform requires it.
        if(initLocation == null){
            if(PermissionUtils.hasPermissions(this, PermissionConstants.LOCATION_PERMISSIONS)){
                requestLocation();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionConstants.LOCATION_PERMISSIONS, 100);
            }
        }else {
            moveMapTo(initLocation);
        }

        locationLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLocationChanged((YZJLocation) o);
            }

            public void onLocationChanged(YZJLocation location) {
                // Each new centre replaces the list with page 0 of the nearby results.
                adapter.showLoading();

                searchPois(location, 0, 10, new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int rCode) {
                        // Codes 0 and 1000 are treated as success; any other code, or a missing
                        // result or list, shows the failed state.
                        if (rCode == 0 || rCode == 1000) {
                            if (poiResult == null || poiResult.getPois() == null) {
                                adapter.showLoadFailed();
                            } else {
                                // The first result is auto-selected so confirm works without a
                                // tap; an empty page leaves the previous selection in place.
                                if (poiResult.getPois().size() > 0) {
                                    selectedPoiLiveData.setValue(poiResult.getPois().get(0));
                                }

                                // Scrolling to the top before replacing the data keeps the new
                                // first item in view; updateData receives 0 here, whereas
                                // onLoadMore passes 1.
                                recyclerView.scrollToPosition(0);
                                adapter.updateData(0, poiResult.getPois());
                            }
                        } else {
                            adapter.showLoadFailed();
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItemDetail, int i) {

                    }
                });
            }
        });

        selectedPoiLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPoiSelected((PoiItem)o);
            }

            public void onPoiSelected(PoiItem poiItem){
                // A full rebind is used so that both the old and the new row refresh their
                // selection indicator.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops any location request still running from requestLocation.
        LocationLog.getInstance().stopLocating();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Ending rather than cancelling leaves the pin at its rest translation of 0.
        if (pinAnimator.isStarted()) {
            pinAnimator.end();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; a denial shows a dialog that cannot be dismissed
        // without pressing OK, which closes the screen.
        if(requestCode == 100 && grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                requestLocation();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ext_483);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.create().show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore(int page) {
        adapter.showLoading();
        searchPois(locationLiveData.getValue(), page, 10, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (rCode == 0 || rCode == 1000) {
                    if (poiResult == null || poiResult.getPois() == null) {
                        adapter.showLoadFailed();
                    } else {
                        adapter.updateData(1, poiResult.getPois());
                    }
                } else {
                    adapter.showLoadFailed();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItemDetail, int i) {

            }
        });
    }

    /**
     * Shows every POI with a single row type; the paging state and the data list come from
     * SimpleEndlessAdapter.
     */
    class PoiAdapter extends SimpleEndlessAdapter<PoiItem> {
        @Override
        public int getDataViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.select_location_item, parent, false);

            return new PoiViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            PoiViewHolder poiViewHolder = (PoiViewHolder)holder;
            poiViewHolder.bind(position);
        }

        class PoiViewHolder extends RecyclerView.ViewHolder {
            TextView featureText, addressText;
            View selectedIndicator;

            PoiViewHolder(View itemView) {
                super(itemView);
                // The row's location icon is hidden in this screen.
                itemView.findViewById(R.id.iv_loc).setVisibility(View.GONE);
                featureText = itemView.findViewById(R.id.tv_feature);
                addressText = itemView.findViewById(R.id.tv_address);
                selectedIndicator = itemView.findViewById(R.id.select_area);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row only changes the selection; the result is returned when
                        // the title bar's confirm button is pressed.
                        selectedPoiLiveData.setValue(data.get(getLayoutPosition()));
                    }
                });
            }

            void bind(int position) {
                PoiItem poiItem = data.get(position);
                featureText.setText(poiItem.getTitle());

                // Province, city and snippet are joined with no separator and empty parts are
                // skipped, so "P", "" and "S" give "PS".
                StringBuilder addressBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(poiItem.getProvinceName())) {
                    addressBuilder.append(poiItem.getProvinceName());
                }

                if (!TextUtils.isEmpty(poiItem.getCityName())) {
                    addressBuilder.append(poiItem.getCityName());
                }

                if (!TextUtils.isEmpty(poiItem.getSnippet())) {
                    addressBuilder.append(poiItem.getSnippet());
                }

                addressText.setText(addressBuilder.toString());

                // The selection is matched by poiId, not by object identity, so the same place on
                // a reloaded page still shows as selected.
                if (selectedPoiLiveData.getValue() != null && selectedPoiLiveData.getValue().getPoiId().equals(poiItem.getPoiId())) {
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    selectedIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Runs an asynchronous POI query with an empty keyword and city, filtered by the
     * pipe-separated type list, for the given page and page size; results arrive on the listener.
     */
    private void searchPois(YZJLocation location, int startPage, int pageSize, PoiSearch.OnPoiSearchListener listener) {
        String action = "公司企业|政府机构及社会团体|商务住宅|科教文化服务|金融保险服务|医疗保健服务|生活服务|体育休闲服务|购物服务|住宿服务|风景名胜|餐饮服务|交通设施服务|道路附属设施|地名地址信息|汽车服务|汽车销售|汽车维修|摩托车服务|公共设施";
        PoiSearch.Query querySearch = new PoiSearch.Query("", action, "");
        querySearch.setPageNum(startPage);
        querySearch.setPageSize(pageSize);

        PoiSearch poiSearch = new PoiSearch(this, querySearch);

        // A fix with either coordinate at 0 is not used as a centre, and the query then runs
        // without the 500 m circular bound.
        if (location.getLongitude() != 0 && location.getLatitude() != 0) {
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(),
                    location.getLongitude()), 500);
            poiSearch.setBound(bound);
        }

        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }

    private void openSearchActivity(){
        // Tapping the search bar does nothing until the first camera move has set a centre for the
        // search screen.
        if(locationLiveData.getValue() != null){
            Intent intent = SearchLocationActivityV2
                    .createIntent(this, locationLiveData.getValue(), allowFullMap);
            startActivityForResult(intent, 100);
        }
    }

    private void confirmSelection(){
        PoiItem selectedPoi = selectedPoiLiveData.getValue();
        // Confirm is ignored while nothing is selected, for example before the first search
        // returns results.
        if(selectedPoi != null){
            finishWithLocation(CheckinLocationHelper.fromPoiItem(selectedPoi));
        }
    }


    private void requestLocation() {
        // The one-shot fix only moves the camera; the list then reloads through the camera-change
        // listener.
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener(){


            @Override
            public void onReceivedOnceLocation(int i, LocationConfig locationConfig, YZJLocation location) {
                moveMapTo(location);
            }

            @Override
            public void onError(int i, LocationConfig locationConfig, int i1, String s) {

            }
        });
    }

    private void finishWithLocation(YZJLocation location){
        Intent data = new Intent();
        // Callers read the chosen place from the "location" extra.
        data.putExtra("location", location);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    /**
     * Builds the launch intent; initLocation may be null, and allowFullMap decides whether the map
     * can be panned and whether a search result is returned immediately.
     */
    public static Intent createIntent(Context context, YZJLocation initLocation,  boolean allowFullMap){
        Intent intent = new Intent(context, SelectLocationActivityV2.class);
        intent.putExtra("init_location", initLocation);
        intent.putExtra("allow_full_map", allowFullMap);

        return intent;
    }


    /**
     * Centres on the location at zoom level 17 with no tilt or bearing; the list reloads once the
     * camera-change listener receives the new target.
     */
    private void moveMapTo(YZJLocation location){
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(),
                        location.getLongitude()), 17, 0, 0));
        aMap.moveCamera(cameraUpdate);
    }
}
