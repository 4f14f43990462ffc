/*
 * Lists the teams or companies the current person belongs to, lets the user mark one, and returns
 * the marked one when the title bar's right button is pressed. The list created in initData is
 * handed to the adapter in initViews, and the network callback later refills that same list in
 * place. Because of that, the adapter keeps reading the same object. The company name passed in
 * the intent is marked at first, and each tap moves the mark to the tapped entry.
 */
package com.galvonex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.contact.adapters.CompanyNameAdapter;
import com.galvonex.contact.domain.PersonTeamInfo;
import com.galvonex.contact.request.GetActivePersonInfoRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示当前人参与的团队/企业列表
 */
public class ShowCurrentPersonCompanyListActivity extends SwipeBackActivity {
    private ListView mListView;
    private List<PersonTeamInfo> teamInfoList;
    private Intent mIntent;
    private CompanyNameAdapter companyAdapter;

    private String currentCompanyName = null;
    private PersonTeamInfo selectedTeamInfo = null;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_choose_company_list_title);
        titleBar.setRightBtnText(getString(R.string.contact_edit_namecard_save));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // selectedTeamInfo stays null until an entry is tapped, so pressing save without a
                // tap returns RESULT_OK with a null extra.
                intent.putExtra("intent_result_back_teaminfo", selectedTeamInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_personal_company_list);

        initSwipeBack(this);

        //initdata
        initData();

        //initviews
        initViews();

        //load company infos list
        loadActivePersonInfo();
    }

    /**
     * Must run before initViews: it creates the list and reads the current company name, and the
     * adapter is built from both.
     */
    private void initData() {
        teamInfoList = new ArrayList<PersonTeamInfo>();
        mIntent = getIntent();
        if (mIntent != null) {
            currentCompanyName = mIntent.getStringExtra("intent_from_current_companyname");
        }
    }

    private void initViews() {
        mListView = findViewById(R.id.lv_company_list);
        companyAdapter = new CompanyNameAdapter(this, teamInfoList);
        // The adapter marks an entry by company name. The tap handler calls the same setter to
        // move the mark.
        companyAdapter.setCurrentCompanyName(currentCompanyName);
        mListView.setAdapter(companyAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is missing or the position is negative.
                if (teamInfoList == null || position < 0) {
                    return;
                }

                PersonTeamInfo teamInfo = teamInfoList.get(position);
                if (teamInfo == null) {
                    return;
                }

                // The tapped entry becomes the result, and its company name replaces the marked
                // name. notifyDataSetChanged then redraws the rows so the mark moves.
                selectedTeamInfo = teamInfo;

                //refresh adapter
                companyAdapter.setCurrentCompanyName(selectedTeamInfo.getCompanyName());
                companyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadActivePersonInfo() {
        GetActivePersonInfoRequest request = new GetActivePersonInfoRequest(new Response.ResponseCallback<List<PersonTeamInfo>>() {
            @Override
            protected void onSuccess(List<PersonTeamInfo> result) {
                onListLoaded(result);
            }

            @Override
            protected void onError(NetworkException error) {
                // A failed load shows the server's error message as a toast and leaves the list as
                // it was.
                ToastUtils2.show(ShowCurrentPersonCompanyListActivity.this, error.getErrorMessage());
            }

            protected void onListLoaded(List<PersonTeamInfo> result) {
                // A null result changes nothing. Otherwise the contents are replaced with clear
                // and addAll, not by reassigning the field, because the adapter holds this list
                // instance.
                if (result != null) {
                    teamInfoList.clear();
                    teamInfoList.addAll(result);
                    companyAdapter.notifyDataSetChanged();
                }
            }
        });
        NetworkManager.getInstance().execute(request);
    }
}
