/*
 * Screen listing groups that can be bound to an organization's department. A list header holds a
 * search box and a create-group entry, and a footer shows paging state. onCreate reads the org
 * data from the intent, builds the list, wires up search and finally creates the presenter, which
 * requests the first page at once. The presenter answers through this class's view methods: group
 * list, footer state, loading dialog and empty states. Tapping a row sends that group with the org
 * id, name and member count to the presenter to bind. Scrolling to the end asks it for the next
 * page.
 */
package com.dornemex.eas.eclite.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.ui.contact.Presenter.CreateDeptGroupContract;
import com.dornemex.eas.eclite.ui.contact.Presenter.CreateDeptGroupPresenter;
import com.dornemex.eas.eclite.ui.contact.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreateDeptGroupNewActivity extends SwipeBackActivity
        implements CreateDeptGroupContract.CreateDeptGroupViewContract {
    private GroupListAdapter adapter;
    /**
     * The adapter holds this same list object. showGroups replaces its contents in place rather
     * than assigning a new list, so the adapter keeps seeing the data.
     */
    private List<Group> groups;

    private String orgId;
    private String orgName;
    private Intent mIntent;
    /**
     * Parsed from a string extra. It stays 0 when the extra is missing or blank.
     */
    private int currentPersonsCount;
    private OrgPeronsResponse orgPersons;

    private LinearLayout emptyLayout;
    private LinearLayout headerView;
    private TextView bindTip;
    EditText searchEdit;
    TextView searchBtn;
    ImageView searchClear;
    private RelativeLayout searchRoot;
    private LinearLayout createGroupLayout;
    private ListView mListView;

    private CreateDeptGroupContract.CreateDeptGroupPresenterContract presenter;
    private LoadingFooter footer;
    TextView emptyText;


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.navorg_create_dept_title);
        mTitleBar.setTitleRightImageVisible(true);

        // The right title image reopens the same help dialog that is shown automatically on first
        // entry.
        mTitleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.createDeptGroupDialog(CreateDeptGroupNewActivity.this).show();
                    }
                }
        );
    }

    @Override
    public void showLoadMore() {
        footer.setState(LoadingFooter.State.Loading);
    }

    @Override
    public void hideLoadMore() {
        footer.setState(LoadingFooter.State.Idle);
    }

    @Override
    public void showGroups(List<Group> groups) {
        // A null list leaves the rows as they are. An empty list clears them.
        if (groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setLoading(boolean loading) {
        if (loading)
            LoadingDialogHelper.getInstance().showLoadingMessage(CreateDeptGroupNewActivity.this, "");
        else
            LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only the false case acts: it closes the loading dialog. Passing true shows nothing.
        if (!refreshing)
            LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // true shows the search bar and the bind tip, false hides both.
        this.searchRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.bindTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSearchEmptyVisible(boolean visible) {
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_deptgroup_new);
        initStatusBar(this);
        // The order matters. initListView inflates the header that holds the search views
        // initSearch uses. The presenter comes last because the listeners call it and its first
        // load drives the footer.
        initData();
        initListView();
        initSearch();
        initPresenter();

        // The help dialog appears automatically only once, because the flag is cleared right after
        // it is shown.
        if (TeamPrefs.canShowDepartmentGroupHelpNew()) {
            DialogFactory.createDeptGroupDialog(this).show();
            TeamPrefs.setDepartmentGroupHelpNew(false);
        }
    }

    private void initData() {
        groups = new ArrayList<>();
        adapter = new GroupListAdapter(groups, this);

        mIntent = getIntent();
        if (mIntent != null) {
            orgId = mIntent.getStringExtra("intent_fron_orgid");
            String persons = mIntent.getStringExtra("intent_from_current_persons_count");
            // Any non-blank value must be numeric, or parseInt throws here.
            if (!StringUtils2.isBlank(persons))
                currentPersonsCount = Integer.parseInt(persons);
            orgName = mIntent.getStringExtra("intent_from_org_name");
            orgPersons = (OrgPeronsResponse) mIntent.getSerializableExtra("intent_from_org_orgperonsresponse");
        }
    }

    private void initPresenter() {
        presenter = new CreateDeptGroupPresenter(this);
        presenter.setView(this);
        // First page request. Later pages come from the scroll listener.
        presenter.loadMoreGroups();
    }

    private void initListView() {
        mListView =  findViewById(R.id.list_group);
        emptyText = findViewById(R.id.tv_groups_search_empty);

        initHeaderView();

        footer = new LoadingFooter(this);
        footer.setState(LoadingFooter.State.Idle);
        // The footer is added as not selectable, so taps on it never reach the item click
        // listener.
        mListView.addFooterView(footer.getView(), null, false);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header, or any tap while no groups are loaded, are ignored.
                if (view == headerView || groups.size() <= 0)
                    return;
                // List positions count header rows. With one header, position 1 maps to groups
                // index 0.
                int trueposition = position - mListView.getHeaderViewsCount();
                if (trueposition < 0)
                    return;

                Group group = groups.get(trueposition);
                if (group != null) {
                    presenter.bindGroup(orgId, group.groupId, group.groupName, orgName, currentPersonsCount);
                }
            }
        });

        //listview滚动到最后
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!AppConfig2.isNetworkAvailable())
                    return;
                //底部提示加载更多
                if (footer.getState() == LoadingFooter.State.Loading || footer.getState() == LoadingFooter.State.TheEnd)
                    return;
                // Fires when the last visible row reaches the total and the list holds more than
                // the header and footer. With one header and one footer, a total of 2 means no
                // groups, so nothing loads.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount()) {
                    // getCount includes header and footer rows. One header, 18 groups and one
                    // footer make 20, which is enough to page. Fewer rows means the first page was
                    // not full.
                    if (mListView.getCount() >= 20) {
                        presenter.loadMoreGroups();
                    }
                }
            }
        });
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text hides the header's empty layout and shows the clear button. Empty text
                // restores the hint and the empty layout.
                String editorString = searchEdit.getText().toString();
                if (editorString != null && editorString.length() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setHint(R.string.contact_dept_group_search_hint);
                    emptyLayout.setVisibility(View.VISIBLE);
                    searchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed key goes to the presenter after every edit, including clearing the
                // box.
                String key = s.toString().trim();
                presenter.onSearchTextChanged(key);
            }
        });
    }

    private void initHeaderView() {
        // Inflated with no parent; addHeaderView then attaches it to the list.
        headerView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.act_create_deptgroup_new_headerview, null);
        emptyLayout = headerView.findViewById(R.id.ll_header_contain_root);
        createGroupLayout = (LinearLayout) headerView.findViewById(R.id.ll_create_deptgroup);
        mListView.addHeaderView(headerView);

        searchRoot = (RelativeLayout) headerView.findViewById(R.id.rl_search_root);
        searchEdit = (EditText) headerView.findViewById(R.id.txtSearchedit);
        searchBtn = (TextView) headerView.findViewById(R.id.searchBtn);
        searchClear = (ImageView) headerView.findViewById(R.id.search_header_clear);
        searchBtn.setVisibility(View.GONE);
        searchEdit.setHint(R.string.contact_dept_group_search_hint);

        bindTip = (TextView) headerView.findViewById(R.id.tv_bint_groups_tip);
        createGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.createGroup(orgPersons);
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which restores the hint and sends an empty
                // key to the presenter.
                searchEdit.setText("");
            }
        });
    }

}
