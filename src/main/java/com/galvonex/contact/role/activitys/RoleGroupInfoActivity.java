/*
 * Shows the roles of one group, taken from the intent's group and app ids, and lets the user pick
 * roles before returning them to the caller. The activity is the view and a
 * RoleGroupsInfoPresenter does the loading, filtering and selection, then calls back showRoles and
 * showSelectedRoles. The selectedRoles list is shared by the role list adapter and the bottom
 * strip adapter, and it is the list returned in the result, so it is changed in place and never
 * replaced. The onCreate steps must run in order: views are found first, then data and listeners
 * use them, and the presenter is built last from the state initData reads.
 */
package com.galvonex.contact.role.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.role.adapter.RoleAdapter;
import com.galvonex.contact.role.adapter.RoleBottomAdapter;
import com.galvonex.contact.role.presenter.RoleGroupsInfoContract;
import com.galvonex.contact.role.presenter.RoleGroupsInfoPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色列表 控制层P  显示控制V
 */
public class RoleGroupInfoActivity extends SwipeBackActivity implements View.OnClickListener, RoleGroupsInfoContract.View2 {

    /**
     * Only used to post the delayed scroll of the bottom strip; handleMessage acts on no message
     * type.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private String bottomBtnText = ResourceUtils
            .getString(R.string.personcontactselect_default_btnText);
    private ListView mListView;
    private HorizontalListView departmentBottomList;
    /**
     * Created once in initData and refilled in place, because both adapters and finishWithResult
     * hold this same reference.
     */
    private List<RoleInfo> selectedRoles;// 已经选中的角色

    private RoleGroupsInfoContract.Presenter presenter;
    private List<RoleInfo> roleInfos;
    private RoleAdapter roleAdapter;
    private RoleBottomAdapter bottomAdapter;
    /**
     * Roles already chosen by the caller; they are copied into selectedRoles before the presenter
     * is created.
     */
    private List<RoleInfo> whiteList;
    /**
     * Roles the presenter is told to leave out of the list.
     */
    private List<RoleInfo> blackList;
    private boolean multiSelect = false;// 默认不是多选
    private String groupId;
    private String appId;
    private TextView confirmButton;

    private EditText searchEdit;
    private ImageView searchClear;
    private TextView emptyDataView;
    private LinearLayout selectAllRoot;// 全选框
    private LinearLayout selectAllButton;// 全选框
    private ImageView selectAllIcon;
    /**
     * Holds the value the next tap on select-all sends to the presenter, then flips; the icon
     * shows the checked image when the tap sends true.
     */
    private boolean selectAllChecked = true;//true表示没有全选 false表示全选

    private TextView searchButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_group_main);
        // Views must be found before initData and initListeners touch them, and initPresenter
        // comes last because it reads multiSelect, blackList and selectedRoles set in initData.
        initTitleBar(this);
        initViews();
        initSearchViews();
        initData();
        initListeners();
        initPresenter();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_role_main_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving through the title bar still returns the current picks, but marked as not
                // confirmed.
                finishWithResult(false);
            }
        });
    }

    private void initData() {
        roleInfos = new ArrayList<>();
        selectedRoles = new ArrayList<>();
        roleAdapter = new RoleAdapter(this, roleInfos, selectedRoles);
        roleAdapter.setMultiSelect(true);
        roleAdapter.setOnRoleClickListener(new RoleAdapter.OnRoleClickListener() {
            @Override
            public void onRoleClick(RoleInfo roleInfo) {
                if (presenter != null) {
                    // Selection changes go through the presenter; the list is updated only when it
                    // calls showSelectedRoles.
                    presenter.toggleRoleSelection(roleInfo);
                }
            }
        });
        mListView.setAdapter(roleAdapter);
        bottomAdapter = new RoleBottomAdapter(this, selectedRoles);
        departmentBottomList.setAdapter(bottomAdapter);
        groupId = getIntent().getStringExtra("intent_groupid");
        appId = getIntent().getStringExtra("intent_appid");
        multiSelect = getIntent().getBooleanExtra("intent_ismulti", false);

        // This overrides the VISIBLE set in initViews, so select-all shows only when the caller
        // asked for multi-select.
        if (multiSelect) {
            selectAllRoot.setVisibility(View.VISIBLE);
        } else {
            selectAllRoot.setVisibility(View.GONE);
        }
        whiteList = (List<RoleInfo>) getIntent().getSerializableExtra("intent_white_list");
        if (whiteList != null && !whiteList.isEmpty()) {
            selectedRoles.addAll(whiteList);
            bottomAdapter.notifyDataSetChanged();
        }
        blackList = (List<RoleInfo>) getIntent().getSerializableExtra("intent_black_list");
        // The confirm button is enabled only when something is picked, and its label carries the
        // count, e.g. two white-listed roles give the label followed by "(2)".
        if (selectedRoles == null || selectedRoles.isEmpty()) {
            confirmButton.setEnabled(false);
            confirmButton.setText(bottomBtnText);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        }
    }

    private void initPresenter() {
        presenter = new RoleGroupsInfoPresenter(this);
        presenter.setView(this);
        presenter.setMultiSelect(multiSelect);
        presenter.setExcludedRoles(blackList);
        // The presenter is given the preselected roles so its own selection starts in step with
        // the screen.
        presenter.addSelectedRoles(selectedRoles);
        presenter.loadRolesByGroup(appId, groupId);
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.mListView);
        departmentBottomList = (HorizontalListView) findViewById(R.id.listview_department_bottom);
        confirmButton = (TextView) findViewById(R.id.tv_department_bottom_btn_new);
        selectAllRoot = (LinearLayout) findViewById(R.id.ll_selectall_root);
        selectAllButton = (LinearLayout) findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        selectAllRoot.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    private void initListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Header rows shift positions, so the row index is rebuilt by subtracting them,
                // and taps on a header are ignored.
                int headerCount = mListView.getHeaderViewsCount();
                int realPosition = position - headerCount;
                if (realPosition < 0) {
                    return;
                }
                // Tapping a role row opens the list of people in that role rather than selecting
                // it; selection is done through the adapter's role click listener.
                RoleInfo roleInfo = roleInfos.get(realPosition);
                Intent intent = new Intent();
                intent.setClass(RoleGroupInfoActivity.this, RoleAllPersonsActivity.class);
                intent.putExtra("intent_rolename", roleInfo.getRolename());
                intent.putExtra("intent_roleid", roleInfo.getId());
                intent.putExtra("intent_appid", roleInfo.getAppId());
                startActivity(intent);
            }
        });
        departmentBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //选择。或者取消
                if (presenter != null) {
                    int headerCount = mListView.getHeaderViewsCount();
                    int realPosition = position - headerCount;
                    if (realPosition < 0) {
                        return;
                    }
                    // The strip shows selectedRoles, so the tapped item is looked up there and
                    // handed to the presenter to toggle.
                    RoleInfo roleInfo = selectedRoles.get(realPosition);
                    presenter.toggleRoleSelection(roleInfo);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strSearch = searchEdit.getText().toString();
                // While a query is typed, select-all is hidden and the clear icon shown; with an
                // empty box, the empty-data text is hidden and select-all comes back only in
                // multi-select mode.
                if (strSearch != null && strSearch.length() > 0) {
                    selectAllRoot.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                    emptyDataView.setVisibility(View.GONE);
                    selectAllRoot.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed before filtering, so "  sales " filters by "sales", and a
                // blank query filters by "".
                String strSearch = s.toString().trim();
                presenter.filterRoles(strSearch);
            }
        });

        searchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which restores the unfiltered view
                // through filterRoles("").
                searchEdit.setText("");
            }
        });
    }

    private void initSearchViews() {
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // The separate search button is hidden because filtering runs as the user types.
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_role_search_hint);
        searchClear = (ImageView) findViewById(R.id.search_header_clear);
        emptyDataView = (TextView) findViewById(R.id.tv_empty_data);
    }

    /**
     * 滚动至末尾项
     */
    private void scrollBottomListToEnd() {
        // Posted 100 ms later so the selection applies after the strip has taken the adapter
        // change; with 3 items it selects index 2, and with none it does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bottomAdapter != null && bottomAdapter.getCount() > 0)
                    departmentBottomList
                            .setSelection(bottomAdapter.getCount() - 1);
            }
        }, 100);
    }


    private void finishWithResult(boolean confirmEnd) {
        Intent i = new Intent();
        // The result code is always RESULT_OK; callers tell a confirm from a back-out by the
        // intent_confirm_end flag.
        i.putExtra("intent_selected_back", (Serializable) selectedRoles);// 返回已选项
        i.putExtra("intent_confirm_end", confirmEnd);
        setResult(RESULT_OK, i);
        finish();
    }


    // ################################################
    // 控制通讯录返回进行接口
    // ################################################
    @Override
    public void showRoles(List<RoleInfo> roles) {
        if (roles != null) {
            // A null list keeps the previous rows but still refreshes the adapter.
            roleInfos.clear();
            roleInfos.addAll(roles);
        }
        roleAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSelectedRoles(List<RoleInfo> roles) {
        if (roles != null) {
            // Cleared and refilled rather than reassigned, so the adapters and the returned result
            // keep seeing the same list.
            selectedRoles.clear();
            selectedRoles.addAll(roles);
        }
        if (selectedRoles == null || selectedRoles.isEmpty()) {
            confirmButton.setEnabled(false);
            confirmButton.setText(bottomBtnText);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        }
        bottomAdapter.notifyDataSetChanged();
        // The role list is refreshed too, since its adapter draws checked state from
        // selectedRoles.
        roleAdapter.notifyDataSetChanged();
        scrollBottomListToEnd();
    }

    @Override
    public void showEmptyState(boolean show) {
        if (show) {
            emptyDataView.setVisibility(View.VISIBLE);
        } else {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            // The dialog is shown with an empty message.
            LoadingDialogHelper.getInstance().show(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismiss();
        }
    }



    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive the picks.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_department_bottom_btn_new:
                // Only this path returns with confirmEnd true.
                finishWithResult(true);
                break;
            case R.id.ll_select_all:
                if (presenter != null) {
                    if (selectAllChecked) {
                        selectAllIcon.setImageResource(R.drawable.common_select_check);
                    } else {
                        selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                    }
                    // On the first tap true is sent and the flag becomes false, so the second tap
                    // sends false; the icon is updated here before the presenter replies.
                    presenter.selectAllRoles(selectAllChecked);
                    selectAllChecked = !selectAllChecked;
                }
                break;
        }
    }
}
