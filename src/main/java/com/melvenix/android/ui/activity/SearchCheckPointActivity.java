/*
 * Lets the user search for a place by keyword and hands the chosen location back to the calling
 * screen. A search starts from the keyboard action and goes through searchPoi to an asynchronous
 * AMap POI search, whose results come back in onPoiSearched. If AMap finds places, they are
 * converted and shown at once. If it finds none, searchNearbyLocations sends a network request
 * around the check-in coordinates that arrived as extras. Its callbacks refill the shared
 * locations list and post messages to a main-looper handler, which either pushes a copy of the
 * list to the adapter or shows a toast. Tapping a row returns that location with RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectLocationAddressAdapter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.request.DAttendSearchPOIRequest;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchCheckPointActivity extends SwipeBackActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Read from the launching intent in initViews, and left at 0 when there are no extras, since
     * getDouble also returns 0.0 for a missing key. These are the centre of the fallback nearby
     * search.
     */
    public double checkinLat = 0;
    public double checkinLon = 0;
    private SelectLocationAddressAdapter adapter;
    /**
     * Only the nearby-search callbacks fill this list, and handler message 1 reads it. AMap
     * results bypass it and go straight to the adapter.
     */
    private List<YZJLocation> locations = new ArrayList<YZJLocation>();

    /**
     * Holds the last non-empty keyword so that onPoiSearched can reuse it for the fallback search,
     * because the AMap callback does not carry the keyword.
     */
    public String keyword = "";

    /**
     * Bound to the main looper, so the adapter update and the toast always run on the UI thread
     * whichever thread posts the message. Message 1 refreshes the list and message 2 shows the
     * no-result toast.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The copy gives the adapter its own list, so later callbacks that clear and
                    // refill locations do not change the rows it is showing.
                    List<YZJLocation> lList = new ArrayList<YZJLocation>();
                    lList.addAll(locations);
                    adapter.setLocations(lList);
                    break;
                case 2:
                    ToastUtils2.showToastWithDuration(getApplicationContext(), getString(R.string.ext_151), 1);
                    break;
                default:
                    break;
            }
        }
    };

    private void searchPoi(String keyword) {
        // An empty keyword only shows a toast. No search starts, and this.keyword keeps its
        // previous value.
        if (StringUtils2.isEmpty(keyword)) {
            ToastUtils2.showToast(this, getString(R.string.ext_152));
            return;
        }

        this.keyword = keyword;

        // The second argument limits results to the pipe-separated set of POI types, and the third
        // is the city filter.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "公司企业|政府机构及社会团体|商务住宅|科教文化服务|金融保险服务|医疗保健服务|生活服务|体育休闲服务|购物服务|住宿服务|风景名胜|餐饮服务|交通设施服务|道路附属设施|地名地址信息|汽车服务|汽车销售|汽车维修|摩托车服务|公共设施", "");

        // Only the first page of 20 results is requested, and no later pages are fetched.
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Because this activity is the listener, the results arrive in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.search_btn);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    public void initViews() {
        ListView listview = (ListView) findViewById(R.id.list_search_address);
        adapter = new SelectLocationAddressAdapter(this);
        adapter.setShowCheckBox(true);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null location for the tapped position is ignored and the screen stays open.
                YZJLocation location = adapter.getLocation(position);
                if (location == null) {
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the chosen YZJLocation under this key, and finish() then
                // returns control to it.
                intent.putExtra("setcheckpointsearchitemkey", location);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        // The button next to the field works as Cancel: it closes the screen without setting a
        // result, so the caller gets the default RESULT_CANCELED.
        searchBtn.setText(R.string.cancel);

        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches with the field's current text, and returning true
                // consumes the event.
                String keyword = searchEdit.getText().toString();
                searchPoi(keyword);
                return true;
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            checkinLat = extras.getDouble("checkin_location_lat");
            checkinLon = extras.getDouble("checkin_location_lon");
        }
    }

    /**
     * Here r is the search centre and bFirstPage decides whether earlier results are replaced or
     * appended. onPoiSearched calls this with page 1, size 200 and bFirstPage true.
     */
    public void searchNearbyLocations(YZJLocation r, String key, int pageIndex, int size, final boolean bFirstPage) {
        if (r == null) {
            return;
        }
        // Passed to createUrl together with the centre, page size, page index and keyword.
        int range = 500;

        String url = DAttendSearchPOIRequest.createUrl(r, size, pageIndex, key, range);

        DAttendSearchPOIRequest req = new DAttendSearchPOIRequest(url, new Response.ResponseCallback<DAttendSearchPOIRequest.SearchResult>() {
            protected void handleResult(DAttendSearchPOIRequest.SearchResult result) {
                if (bFirstPage && locations != null) {
                    locations.clear();
                }
                // A null result or null POI list posts nothing, so the list and the screen are
                // both left as they were.
                if (result != null && result.getPois() != null) {
                    locations.addAll(result.getPois());
                    // If nothing was added, message 1 first sets the adapter to the empty list,
                    // then message 2 shows the toast, and the handler processes them in the order
                    // sent.
                    if (locations.size() <= 0) {
                        resultHandler.sendEmptyMessage(1);
                        Message msg = new Message();
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        resultHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (locations != null) {
                    if (locations.isEmpty()) {
                        ;
                    } else {
                        // Clearing here does not refresh the adapter by itself. The message 1 sent
                        // below does that for a first page.
                        if (bFirstPage) {
                            locations.clear();
                        }
                    }
                }
                // On failure, a first page pushes the cleared (or already empty) list to the
                // adapter, and every failure then posts the toast.
                if (bFirstPage) {
                    resultHandler.sendEmptyMessage(1);
                }

                Message msg = new Message();
                msg.what = 2;
                resultHandler.sendMessage(msg);
            }

            @Override
            protected void onSuccess(DAttendSearchPOIRequest.SearchResult result) {
                handleResult(result);
            }
        });

        NetworkManager.getInstance().sendRequest(req);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkpoint_search);
        initActionBar(this);
        initViews();

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItemDetail, int rcode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        // If AMap returns nothing, the search falls back to the nearby request around the check-in
        // coordinates with the same keyword. The rcode value is not checked on either path.
        if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
            YZJLocation location = new YZJLocation();
            location.setLatitude(checkinLat);
            location.setLongitude(checkinLon);
            searchNearbyLocations(location, keyword, 1, 200, true);
        } else {
            // Each PoiItem is converted to a YZJLocation and shown directly, replacing whatever
            // the adapter held before.
            List<YZJLocation> dest = new ArrayList<>();
            List<PoiItem> src = poiResult.getPois();
            for (PoiItem item : src) {
                dest.add(CheckinLocationHelper.fromPoiItem(item));
            }
            adapter.setLocations(dest);
        }
    }
}
