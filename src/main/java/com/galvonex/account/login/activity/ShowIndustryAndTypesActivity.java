/*
 * Shows a tappable list of company scales, industries or industry types and returns the tapped
 * entry to the caller. Boolean extras choose the list: scale wins over industry, and otherwise the
 * types under the given parent id load. Each loader sends its request with a progress dialog and
 * appends the returned entries to the shared industryList behind the adapter, or shows a toast if
 * it fails. A tap sends the IndustryBean back with RESULT_OK and closes the screen.
 */
package com.galvonex.account.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.IndustryBean;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.IndustryAdapter;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.IndustryCodeRequest;
import com.dornemex.eas.eclite.message.openserver.IndustryListResponse;
import com.dornemex.eas.eclite.message.openserver.IndustryTypeRequest;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import java.util.ArrayList;
import java.util.List;

public class ShowIndustryAndTypesActivity extends SwipeBackActivity {
    /**
     * industryList is the adapter's backing list: the loaders append to it and item clicks read
     * from it by position.
     */
    ListView listView;
    IndustryAdapter adapter;
    List<IndustryBean> industryList;
    //是否显示规模大小列表
    private boolean showScale = false;
    //是否显示行业类型列表
    private boolean showIndustry = false;
    //是否显示事物类型列表
    private boolean showType = false;

    //父id
    private String industryId;

    private void initListView() {
        listView = (ListView) this.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes straight into industryList, the same list the adapter
                // displays.
                IndustryBean b = industryList.get(position);
                // A null entry is ignored and the screen stays open.
                if (b != null) {
                    Intent intent = new Intent();
                    // The chosen bean goes back under "intent_get_industry_bean" together with
                    // RESULT_OK.
                    intent.putExtra("intent_get_industry_bean", b);
                    setResult(RESULT_OK, intent);
                    ShowIndustryAndTypesActivity.this.finish();
                }
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // All flags default to false, so without extras the type list loads.
        this.showScale = intent.getBooleanExtra("intent_get_scale", false);
        this.showIndustry = intent.getBooleanExtra("intent_get_industry", false);
        this.showType = intent.getBooleanExtra("intent_get_type", false);
        // Used only as the parent id of the type list. It may be null.
        this.industryId = intent.getStringExtra("intent_get_industry_id");
    }

    private void loadData() {
        // The adapter is bound to an empty list before the request, so results appear once the
        // loader appends to it and calls notifyDataSetChanged.
        industryList = new ArrayList<IndustryBean>();
        adapter = new IndustryAdapter(industryList, this);
        listView.setAdapter(adapter);

        // showScale takes priority over showIndustry. Otherwise (showType, or no flag) the types
        // under industryId load.
        if (showScale) {
            loadScales();
        } else if (showIndustry) {
            loadIndustries();
        } else {
            loadTypes(industryId);
        }

    }

    /**
     * 获取行业
     */
    private void loadIndustries() {
        IndustryCodeRequest request = new IndustryCodeRequest();
        // This code, "industry", selects the industry list. loadScales sends the same request type
        // with "scale".
        request.code = "industry";
        NetClient.executeWithDialog(ShowIndustryAndTypesActivity.this, request, new IndustryListResponse(), new NetCallback() {
            @Override
            public void onResult(Object result) {
                NetResponse netResponse = (NetResponse) result;
                handleResult(netResponse);
            }

            public void handleResult(NetResponse netResponse) {

                if (netResponse.isSuccess()) {
                    IndustryListResponse response = (IndustryListResponse) netResponse;
                    // A null or empty list adds nothing, leaving the list blank without any
                    // message.
                    if (response != null && response.industryList != null && response.industryList.size() > 0) {
                        industryList.addAll(response.industryList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The default text is replaced by the server's error whenever that error is
                    // non-empty.
                    String errorMsg = ResourceUtils.getString2(R.string.get_industry_info_error);
                    if (!StringUtils2.isNullOrEmpty(netResponse.getError())) {
                        errorMsg = netResponse.getError();
                    }
                    ToastUtils2.showToast(ShowIndustryAndTypesActivity.this, errorMsg);
                }
            }
        });
    }


    /**
     * 获取规模
     */
    private void loadScales() {
        IndustryCodeRequest request = new IndustryCodeRequest();
        request.code = "scale";
        NetClient.executeWithDialog(ShowIndustryAndTypesActivity.this, request, new IndustryListResponse(), new NetCallback() {
            @Override
            public void onResult(Object result) {
                NetResponse netResponse = (NetResponse) result;
                handleResult(netResponse);
            }

            public void handleResult(NetResponse netResponse) {

                if (netResponse.isSuccess()) {
                    IndustryListResponse response = (IndustryListResponse) netResponse;
                    if (response != null && response.industryList != null && response.industryList.size() > 0) {
                        industryList.addAll(response.industryList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMsg = ResourceUtils.getString2(R.string.get_industry_scale_error);
                    if (!StringUtils2.isNullOrEmpty(netResponse.getError())) {
                        errorMsg = netResponse.getError();
                    }
                    ToastUtils2.showToast(ShowIndustryAndTypesActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * @param pid 父行业id
     */
    private void loadTypes(String pid) {
        IndustryTypeRequest request = new IndustryTypeRequest();
        // pid is whatever was passed as "intent_get_industry_id", which may be null.
        request.pid = pid;
        NetClient.executeWithDialog(ShowIndustryAndTypesActivity.this, request, new IndustryListResponse(), new NetCallback() {
            @Override
            public void onResult(Object result) {
                NetResponse netResponse = (NetResponse) result;
                handleResult(netResponse);
            }

            public void handleResult(NetResponse netResponse) {

                if (netResponse.isSuccess()) {
                    IndustryListResponse response = (IndustryListResponse) netResponse;
                    if (response != null && response.industryList != null && response.industryList.size() > 0) {
                        industryList.addAll(response.industryList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMsg = ResourceUtils.getString2(R.string.get_industry_type_error);
                    if (!StringUtils2.isNullOrEmpty(netResponse.getError())) {
                        errorMsg = netResponse.getError();
                    }
                    ToastUtils2.showToast(ShowIndustryAndTypesActivity.this, errorMsg);
                }
            }
        });
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Titles follow the same priority as loadData: scale, then industry, else type.
        if (showScale) {
            this.titleBar.setTopTitle(ResourceUtils.getString2(R.string.contact_please_input_company_scale));
        } else if (showIndustry) {
            this.titleBar.setTopTitle(ResourceUtils.getString2(R.string.choose_industry));
        } else {
            this.titleBar.setTopTitle(ResourceUtils.getString2(R.string.contact_please_input_company_type));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_industry_and_type);
        // Extras are read first so loadData sees the flags and parent id.
        readIntentExtras();
        initTitleBar(this);
        initListView();
        loadData();
    }


}
