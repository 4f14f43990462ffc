/*
 * Lets the user search places by keyword around a given location and returns the tapped one to the
 * caller as "location_data" with RESULT_OK. Typed text goes into queryLiveData; its observer
 * resets firstPage and calls search(), and endless scrolling calls onLoadMore for later pages.
 * searchPoi uses the AMap POI search when isFullMap is set or firstPage is true, bounded by the
 * sign-out radius unless full map, and otherwise a server request. At startup a reverse geocode of
 * the center fills cityCode for the AMap query, and searchSeq drops results of superseded
 * searches.
 */
package com.galvonex.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.request.DAttendSearchPOIRequest;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.view.BaseEndlessAdapter;
import com.galvonex.ui.view.SimpleEndlessAdapter;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SearchLocationActivityV2 extends SwipeBackActivity implements BaseEndlessAdapter.LoadMoreListener {

    /**
     * Read from the intent, and the screen closes if it is missing. Its coordinates centre the
     * bounded search, the server request and the reverse geocode.
     */
    private YZJLocation centerLocation;
    private boolean isFullMap;
    /**
     * Stays null until the reverse geocode succeeds, so an earlier AMap query is sent with a null
     * city.
     */
    private String cityCode;

    private RecyclerView recyclerView;
    private LocationAdapter locationAdapter;
    private EditText searchInput;
    private TextView searchButton;
    private View clearView;
    /**
     * Chooses both the source in searchPoi and the start page from pageOffset. Every new query
     * sets it back to true.
     */
    boolean firstPage = true;
    /**
     * Incremented by each non-empty search(); a callback whose captured copy no longer matches is
     * ignored.
     */
    private int searchSeq;
    private Dialog loadingDialog;

    private MutableLiveData<String> queryLiveData = new MutableLiveData<>();

    /**
     * The location is read back with getSerializableExtra, so YZJLocation must be Serializable.
     */
    public static Intent createIntent(Context context, YZJLocation centerLocation, boolean isFullMap) {
        Intent intent = new Intent(context, SearchLocationActivityV2.class);
        intent.putExtra("location", centerLocation);
        intent.putExtra("is_full_map", isFullMap);
        return intent;
    }

    /**
     * Both branches report through callback: success with a list that may be null or empty, or
     * failure with null.
     */
    private void searchPoi(String keyword,
                           final int page,
                           int size,
                           final SearchCallback callback) {
        if (isFullMap || firstPage) {
            // The type argument limits results to a fixed set of POI categories joined by "|".
            PoiSearch.Query query = new PoiSearch.Query(keyword, "公司企业|政府机构及社会团体|商务住宅|科教文化服务|金融保险服务|医疗保健服务|生活服务|" +
                    "体育休闲服务|购物服务|住宿服务|风景名胜|餐饮服务|交通设施服务|道路附属设施|地名地址信息|汽车服务|汽车销售|汽车维修|摩托车服务|公共设施", cityCode);
            query.setPageNum(page);
            query.setPageSize(size);
            PoiSearch searcher = new PoiSearch(this, query);
            // The search is bounded to the sign-out radius around the center only when not full
            // map and both coordinates are nonzero.
            if (!isFullMap && centerLocation.getLatitude() != 0 && centerLocation.getLongitude() != 0) {
                PoiSearch.SearchBound bound = new PoiSearch.SearchBound(
                        new LatLonPoint(centerLocation.getLatitude(), centerLocation.getLongitude())
                        , TeamPrefs.getSignOutSearchRadius());
                searcher.setBound(bound);
            }
            searcher.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int code) {
                    // Codes 0 and 1000 count as success, the same rule the reverse geocode uses.
                    if (code != 0 && code != 1000) {
                        callback.onResult(false, null);
                        return;
                    }
                    ArrayList<PoiItem> items = poiResult.getPois();
                    ArrayList<YZJLocation> locations = new ArrayList<>();
                    if (items != null) {
                        for (PoiItem poiItem : items) {
                            // Null POI entries are skipped rather than converted.
                            if (poiItem != null) {
                                YZJLocation location = CheckinLocationHelper.fromPoiItem(poiItem);
                                locations.add(location);
                            }
                        }
                    }
                    callback.onResult(true, locations);
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItemDetail, int i) {
                }
            });
            searcher.searchPOIAsyn();
        } else {
            // Reached only when not full map and after the first page, which is the fallback after
            // the bounded AMap page.
            String feature = keyword;
            int radius = TeamPrefs.getSignOutSearchRadius();
            String url = DAttendSearchPOIRequest.createUrl(centerLocation, size, page, feature, radius);
            NetworkManager.getInstance().enqueue(new DAttendSearchPOIRequest(url, new Response.ResponseCallback<DAttendSearchPOIRequest.SearchResult>() {

                @Override
                protected void onSuccess(DAttendSearchPOIRequest.SearchResult searchResult) {
                    // A null response body is still reported as success, with a null list.
                    List<YZJLocation> results = searchResult == null ? null : searchResult.getPois();
                    callback.onResult(true, results);
                }

                @Override
                protected void onFail(NetworkException e) {
                    callback.onResult(false, null);
                }
            }));
        }
    }

    /**
     * Gives 0 for the first AMap page and 1 once firstPage is false; it is used both as the
     * adapter's start page and as the page requested.
     */
    private int pageOffset() {
        return firstPage ? 0 : 1;
    }

    private void search() {
        String query = queryLiveData.getValue();
        // An empty query only resets the list; no request is made and searchSeq is not advanced.
        if (TextUtils.isEmpty(query)) {
            locationAdapter.reset();
        } else {
            locationAdapter.showLoading();
            locationAdapter.setStartPage(pageOffset());
            // The sequence number is captured before the request so the callback can tell whether
            // a newer search has started since.
            final int seq = ++searchSeq;
            searchPoi(query, pageOffset(), 20, new SearchCallback() {
                @Override
                public void onResult(boolean succeed, List<YZJLocation> results) {
                    if (seq != searchSeq) {
                        return;
                    }
                    if (succeed) {
                        // Example: not full map, and the bounded AMap page returns 0 items.
                        // firstPage becomes false, and search() sends seq+1 to the server with
                        // page 1. That second result is shown even if empty, because firstPage is
                        // now false.
                        if (!CollectionUtils.isEmpty(results) || isFullMap || !firstPage) {
                            // Fresh searches pass 0 as the first argument, while onLoadMore passes
                            // 1.
                            locationAdapter.updateData(0, results);
                        } else {
                            // 没有数据且是第一页,加载下一页
                            firstPage = false;
                            search();
                        }
                    } else {
                        // A failed first bounded page also falls through to the server search
                        // instead of showing a failure.
                        if (isFullMap || !firstPage) {
                            locationAdapter.showLoadFailed();
                        } else {
                            firstPage = false;
                            search();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_v2);

        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(0);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);

        centerLocation = (YZJLocation) getIntent().getSerializableExtra("location");
        isFullMap = getIntent().getBooleanExtra("is_full_map", false);
        // Without a location the screen finishes with a toast and returns before any views are
        // wired.
        if (centerLocation == null) {
            finish();
            ToastUtils2.showMessage(this, "数据错误");
            return;
        }

        searchInput = findViewById(R.id.txtSearchedit);
        clearView = findViewById(R.id.search_header_clear);
        searchButton = findViewById(R.id.searchBtn);

        recyclerView = findViewById(R.id.recycler_view);
        // The search bar's top margin is set to the status bar inset. The cast needs its parent to
        // be a FrameLayout.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.search_bar), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                layoutParams.topMargin = insets.getSystemWindowInsetTop();
                v.setLayoutParams(layoutParams);
                return insets;
            }
        });


        locationAdapter = new LocationAdapter();
        // This gives 0 here, since firstPage starts true.
        locationAdapter.setStartPage(pageOffset());
        locationAdapter.setPageSize(20);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // This adapter scroller is what calls onLoadMore on this activity when the end is reached.
        recyclerView.addOnScrollListener(locationAdapter.getScroller(this));
        recyclerView.setAdapter(locationAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The keyboard is hidden when the list content scrolls up (dy > 0).
                if (dy > 0) {
                    ActivityUtils.hideKeyboard(SearchLocationActivityV2.this);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit becomes a new query, which the observer turns into a fresh first-page
                // search.
                queryLiveData.setValue(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action reruns the search from the first page even if the text has
                // not changed.
                firstPage = true;
                search();
                ActivityUtils.hideKeyboard(SearchLocationActivityV2.this);
                return true;
            }
        });

        searchButton.setText(R.string.cancel);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text empties the query, so the observer resets the list.
                searchInput.setText("");
            }
        });
        // The observer is tied to this activity's lifecycle. Each value shows or hides the clear
        // button, resets firstPage and searches.
        queryLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                clearView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                firstPage = true;
                search();
            }
        });
        // An empty query is seeded so the list starts reset and the clear button hidden.
        queryLiveData.setValue("");

        // The loading dialog stays up until the reverse geocode answers.
        loadingDialog = DialogUtils.createLoadingDialog(this, null);
        loadingDialog.show();
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // The dialog is dismissed on every outcome, but cityCode is set only on a success
                // code.
                loadingDialog.dismiss();
                if (i == 0 || i == 1000) {
                    cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Reverse-geocodes the center with radius 200, with coordinates given as "gps".
        geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
                new LatLonPoint(centerLocation.getLatitude(), centerLocation.getLongitude())
                , 200, "gps"));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so a still-open dialog is not leaked when the activity is
        // destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The source follows the current firstPage, so pages after a successful AMap first page stay
     * on AMap. These callbacks are not checked against searchSeq.
     */
    @Override
    public void onLoadMore(int page) {
        locationAdapter.showLoading();
        searchPoi(queryLiveData.getValue(), page, 20, new SearchCallback() {
            @Override
            public void onResult(boolean succeed, List<YZJLocation> results) {
                if (succeed) {
                    locationAdapter.updateData(1, results);
                } else {
                    locationAdapter.showLoadFailed();
                }
            }
        });
    }


    /**
     * Rows come from the inherited data list; a tap on a row ends the screen with that location as
     * the result.
     */
    class LocationAdapter extends SimpleEndlessAdapter<YZJLocation> {

        class LocationViewHolder extends RecyclerView.ViewHolder {

            TextView featureText;
            TextView addressText;
            View selectArea;

            LocationViewHolder(@NonNull View itemView) {
                super(itemView);
                // The location icon and the selection mark are hidden, so each row shows only the
                // name and address.
                itemView.findViewById(R.id.iv_loc).setVisibility(View.GONE);
                featureText = itemView.findViewById(R.id.tv_feature);
                addressText = itemView.findViewById(R.id.tv_address);
                selectArea = itemView.findViewById(R.id.select_area);
                selectArea.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current layout position picks the location that is returned.
                        YZJLocation location = data.get(getLayoutPosition());
                        Intent intent = new Intent();
                        intent.putExtra("location_data", location);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            void bind(int position) {
                YZJLocation location = data.get(position);
                featureText.setText(location.getFeatureName());
                addressText.setText(location.getAddress());
            }
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_location_item, parent, false);
            return new LocationViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((LocationViewHolder) holder).bind(position);
        }

        @Override
        public int getDataViewType(int position) {
            // All data rows use a single view type, 0.
            return 0;
        }
    }

    /**
     * Used by both search sources: succeed false always comes with a null list.
     */
    interface SearchCallback {
        void onResult(boolean succeed, List<YZJLocation> results);
    }
}
