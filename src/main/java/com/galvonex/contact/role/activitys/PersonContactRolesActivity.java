/*
 * Lists the roles of an app's role group, or roles passed in by a JS bridge call. A tap on a role
 * adds that role's persons to the selection, or takes them out again. onRoleTagsLoaded and
 * onRoleMembersLoaded are the view callbacks that fill the role list and the selection. A tap
 * first fetches the role's person ids from the server. toggleRole then merges them with the
 * current selection and hands the merged ids to the presenter, whose answer replaces the
 * selection. The selection goes back through ObjectHolder2 on confirm or back, except that back
 * from a JS call cancels.
 */
package com.galvonex.contact.role.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.RolePersonInfo;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.role.presenter.PersonContactRolesPresenter;
import com.galvonex.contact.role.requests.GetPersonByRoleIdRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;
import com.galvonex.ui.view2.RoleTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按岗位选人：列出一个应用岗位组的岗位（或 JS 指定的岗位），点一个岗位就把它的人员加入已选，
 * 再点一次（其人员都已选中时）就移出。已选人员经 ObjectHolder2 带进来、带回去；
 * 结果 RESULT_OK，确定时带 intent_is_confirm_to_end=true。
 */
public class PersonContactRolesActivity extends SwipeBackActivity implements RoleTagView {

    /**
     * Person ids this selection leaves out (intent_from_ignores_person_ids); screens opened from
     * here read them as well.
     */
    public static List<String> filterOids;

    private PersonContactRolesPresenter presenter;
    /**
     * roles and roleNames are parallel lists: the name at each position belongs to the role at the
     * same index, which the list click handler relies on.
     */
    private final List<CompanyRoleTagInfo> roles = new ArrayList<>();
    private final List<String> roleNames = new ArrayList<>();
    /**
     * The current selection. Its size drives the confirm button, and its oids are the base that
     * toggleRole merges with.
     */
    private final List<PersonDetail> selectedPersons = new ArrayList<>();
    private ArrayAdapter<String> roleAdapter;
    private TextView confirmButton;
    private TextView emptyView;

    private boolean fromJs;
    private boolean isMultipleChoice;
    private boolean isShowMe;
    /**
     * Both default to -1 when the caller gives no value. With minSelect at -1, any non-empty
     * selection can be confirmed.
     */
    private int maxSelect;
    private int minSelect;
    private String bottomText;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_role_main_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_contact_roles);
        initActionBar(this);
        Intent intent = getIntent();
        fromJs = intent.getBooleanExtra("intent_is_from_select_persons_in_role_js", false);
        isMultipleChoice = intent.getBooleanExtra("is_multiple_choice", true);
        isShowMe = intent.getBooleanExtra("intent_is_showme", true);
        maxSelect = intent.getIntExtra("intent_maxselect_person_count", -1);
        minSelect = intent.getIntExtra("intent_from_mini_selected", -1);
        bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = getString(R.string.confirm);
        }
        // The cast is unchecked and the value is null when the caller passes no list, which
        // toggleRole treats as no exclusions. Being static, the list stays set after this screen
        // closes, until the next onCreate overwrites it.
        filterOids = (List<String>) intent.getSerializableExtra("intent_from_ignores_person_ids");

        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        ListView roleListView = (ListView) findViewById(R.id.lv_roles);
        roleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, roleNames);
        roleListView.setAdapter(roleAdapter);
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes roles directly, because the adapter shows roleNames, which is
                // built in the same order.
                loadRolePersons(roles.get(position));
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        // Runs before any selection arrives, so the button starts disabled and shows the plain
        // text.
        refreshConfirmButton();

        presenter = new PersonContactRolesPresenter(this);
        presenter.bindView(this);
        // The caller's selection comes in through ObjectHolder2 (RoleGroupsMainActivity) or as
        // ids (the JS bridge).
        presenter.clear();
        if (fromJs) {
            presenter.showName(intent.getStringExtra("intent_selected_role_ids"));
            presenter.showIds((List<String>) intent.getSerializableExtra("intent_from_selected_person_ids"));
        } else {
            presenter.showOrg(null, intent.getStringExtra("intent_groupid"), intent.getStringExtra("intent_appid"));
        }
    }

    @Override
    public void onRoleTagsLoaded(List<CompanyRoleTagInfo> tags) {
        roles.clear();
        roleNames.clear();
        for (CompanyRoleTagInfo tag : tags) {
            roles.add(tag);
            // A role with a person count shows the count in brackets: rolename finance with count
            // 3 reads finance(3). An empty count shows the name alone.
            roleNames.add(TextUtils.isEmpty(tag.getPersonCount()) ? tag.getRolename()
                    : tag.getRolename() + "(" + tag.getPersonCount() + ")");
        }
        roleAdapter.notifyDataSetChanged();
        emptyView.setVisibility(roles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRoleMembersLoaded(List<PersonDetail> members) {
        // The presenter's result replaces the whole selection instead of adding to it, because
        // toggleRole already sent the full merged id list.
        selectedPersons.clear();
        if (members != null) {
            selectedPersons.addAll(members);
        }
        refreshConfirmButton();
    }

    private void loadRolePersons(CompanyRoleTagInfo role) {
        GetPersonByRoleIdRequest request = new GetPersonByRoleIdRequest(new Response.ResponseCallback<List<RolePersonInfo>>() {
            @Override
            protected void onSuccess(List<RolePersonInfo> result) {
                toggleRole(result);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showToast(PersonContactRolesActivity.this, error.getErrorMessage());
            }

            @Override
            protected boolean isCanceled() {
                // A reply that arrives after the screen has begun finishing is dropped.
                return isFinishing();
            }
        });
        // The role's persons are asked for under the current user's open eid and the role's own
        // app id.
        request.setEid(Me.get().open_eid);
        request.setAppId(role.getAppid());
        request.setRoleId(role.getId());
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * A role whose persons are all selected already is taken out of the selection; otherwise its
     * persons are added (single choice: they replace it). Ignored ids, and me unless shown, are
     * left out. The presenter looks the persons up in the local cache.
     */
    void toggleRole(List<RolePersonInfo> rolePersons) {
        List<String> roleIds = new ArrayList<>();
        if (rolePersons != null) {
            for (RolePersonInfo person : rolePersons) {
                String oid = person.getPersonId();
                // Empty ids, ignored ids and, when isShowMe is false, the user's own oid are
                // dropped before the comparison.
                if (TextUtils.isEmpty(oid) || (filterOids != null && filterOids.contains(oid))
                        || (!isShowMe && oid.equals(Me.get().oId))) {
                    continue;
                }
                roleIds.add(oid);
            }
        }
        // When nothing is left, the selection stays untouched and a toast says the role has no
        // persons.
        if (roleIds.isEmpty()) {
            ToastUtils2.showToast(this, getString(R.string.contact_role_no_persons));
            return;
        }
        List<String> selectedIds = new ArrayList<>();
        for (PersonDetail person : selectedPersons) {
            selectedIds.add(person.oid);
        }
        List<String> ids = new ArrayList<>();
        // Every person of the role is already selected, so the role is removed. For example,
        // selected a,b,c with role b,c leaves a.
        if (selectedIds.containsAll(roleIds)) {
            for (String id : selectedIds) {
                if (!roleIds.contains(id)) {
                    ids.add(id);
                }
            }
        } else {
            // In single choice the old selection is dropped, so the role's persons replace it. In
            // multiple choice the old ids come first and new ones are appended without duplicates:
            // selected a,b with role b,d gives a,b,d.
            if (isMultipleChoice) {
                ids.addAll(selectedIds);
            }
            for (String id : roleIds) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            // The limit is checked on the merged count only when adding. When the checker returns
            // true, the toggle is abandoned and the selection is unchanged.
            if (SelectLimitChecker.getInstance().warnSelectionLimit(this, maxSelect, null, String.valueOf(ids.size()))) {
                return;
            }
        }
        // An empty id list, which is everything removed, clears the selection directly instead of
        // asking the presenter to resolve no ids.
        if (ids.isEmpty()) {
            onRoleMembersLoaded(null);
        } else {
            presenter.showIds(ids);
        }
    }

    private void refreshConfirmButton() {
        // The button is enabled only with at least one person and at least minSelect persons; with
        // minSelect 2 and one person it stays off. The label appends the count, so three persons
        // read bottomText(3).
        boolean enabled = !selectedPersons.isEmpty() && selectedPersons.size() >= minSelect;
        confirmButton.setEnabled(enabled);
        confirmButton.setText(selectedPersons.isEmpty() ? bottomText : bottomText + "(" + selectedPersons.size() + ")");
    }

    /**
     * The selection goes back through ObjectHolder2, also when leaving with back; isEnd tells the
     * caller whether to end the whole selection.
     */
    private void finishWithResult(boolean isEnd) {
        // A copy is handed over, so later changes to selectedPersons do not reach the caller.
        ObjectHolder2.getInstance().setObject(new ArrayList<>(selectedPersons));
        Intent intent = new Intent();
        // True from the confirm button, false from back.
        intent.putExtra("intent_is_confirm_to_end", isEnd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The JS bridge reads RESULT_OK as a choice, so leaving its screen is a cancel.
        if (fromJs) {
            // ObjectHolder2 is not set on this path, so no selection is handed back.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            finishWithResult(false);
        }
    }
}
