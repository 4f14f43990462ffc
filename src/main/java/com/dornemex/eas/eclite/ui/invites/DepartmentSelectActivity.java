/*
 * Lets the user pick one department or several from an organisation tree and returns the choice to
 * the caller through setResult. Tapping a row drills into it, while the back key, the title bar
 * and the breadcrumb climb back up. orgIdStack (current level at index 0), deptPath and
 * breadcrumbOrgs move in step with that navigation. Org lists come from the presenter callbacks or
 * the DIYOrgData extra and pass through loadOrgs, which applies the blacklist and whitelist.
 * Selection lives in multiSelectedOrgs, selectedOrgs and selectedOrgInfos, and message 16 to the
 * handler re-evaluates the confirm button after each change.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.DepartmentEntry;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.DepartmentBottomAdapter;
import com.melvenix.android.ui.adapter.DepartmentTreeAdapter2;
import com.melvenix.android.ui.adapter.OrgSelectAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.Presenter.DepartmentSelectedPresenter;
import com.galvonex.contact.Presenter.OrgSelectContract;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DepartmentSelectActivity extends SwipeBackActivity implements
        View.OnClickListener , OrgSelectContract.OrgSelectListener{
    private Activity activity = this;

    /**
     * 组织结构 依次入栈
     */
    private List<String> orgIdStack = null;

    private ListView departmentListView;
    /**
     * Value of extra_from, or -1 when absent; only 25 makes confirmSelection add department_names
     * to the result.
     */
    private int from;
    // 选中部门时,需要返回部门名称
    private String departmentName;

    /**
     * Single-choice path text: each deptPath name followed by "!" and then the chosen name, so
     * path A, B with choice "C" gives "A!B!C".
     */
    private String departmentNames;
    private String departmentId;
    /**
     * Set by every selection and by select-all; for from 25 it decides whether department_names is
     * returned at all.
     */
    private boolean hasSelected = false;

    private TextView bottomButton;

    private OrgSelectAdapter departmentAdapter;

    private boolean isMultipleChoice = false;
    /**
     * The same list object is passed to OrgSelectAdapter in initAdapters, so it is only ever
     * mutated in place, never reassigned.
     */
    private ArrayList<OrgInfo> multiSelectedOrgs = null;

    // 黑名单ID
    private ArrayList<String> blacklistIds = null;
    // 白名单ID
    private ArrayList<String> whitelistIds = null;
    /**
     * When non-empty, this list is shown instead of presenter data at the root, and breadcrumb,
     * search and select-all are hidden.
     */
    private ArrayList<OrgInfo> diyOrgs;
    // 是否是编辑同事的部门选择
    private boolean isEditColleague = false;
    /**
     * Id preselected in the adapter and, together with initialDepartment, seeded as an already
     * selected org.
     */
    private String editPersonOrgId;

    TextView searchButton;
    EditText searchEdit;
    ImageView clearSearchButton;

    private HorizontalListView breadcrumbListView;
    /**
     * Shared by reference with DepartmentTreeAdapter2, so add and remove here must be followed by
     * notifyDataSetChanged.
     */
    private List<OrgInfo> breadcrumbOrgs;

    private DepartmentTreeAdapter2 breadcrumbAdapter;
    private DepartmentBottomAdapter bottomAdapter;

    private RecyclerView bottomRecyclerView;

    /**
     * Selection handed in by the caller through INTENT_SELECT_ORGINFOS; toggle and select-all keep
     * it in sync, and each load copies it into selectedOrgs.
     */
    private List<OrgInfo> selectedOrgInfos;

    /**
     * Shown in the bottom bar by DepartmentBottomAdapter, which holds this same list, and returned
     * as intent_select_dept_list.
     */
    private List<OrgInfo> selectedOrgs;

    String initialDepartment;


    //全选,取消全选按钮
    private ImageView selectAllIcon;
    private LinearLayout selectAllLayout;
    //标记是否选中所有
    private boolean isAllSelected = false;

    /**
     * When true, selectOrg ignores any org whose isBussinessUnti() is false.
     */
    private boolean isFromBusinessUnit = false;
    /**
     * Passed to the presenter and adapter; with 1, select-all picks only business units.
     */
    private int reqDeptTypes = 0; //1: 只能选择公司
    private List<OrgInfo> businessUnitList = null;
    /**
     * Lets the confirm button be enabled with nothing chosen and, in single choice, lets a second
     * tap on the chosen org clear it.
     */
    private boolean isAllowEmpty = false;

    /**
     * Last list from onOrgsLoaded after blacklist filtering; select-all works on this list, not on
     * displayedOrgs.
     */
    List<OrgInfo> allOrgs;

    DepartmentEntry currentDeptEntry;
    private List<DepartmentEntry> deptPath;
    /**
     * List currently in departmentAdapter, rebuilt by loadOrgs from the blacklist-filtered input.
     */
    private List<OrgInfo> displayedOrgs;

    public OrgSelectContract.OrgSelectView presenter;

    /**
     * Copies every option from the launching intent and creates the working lists; findViews and
     * initAdapters rely on these being non-null.
     */
    private void readIntentExtras() {
        this.from = getIntent().getIntExtra("extra_from", -1);
        isMultipleChoice = getIntent().getBooleanExtra("is_multiple_choice",
                false);
        blacklistIds = getIntent().getStringArrayListExtra(
                "extra_blacklist_lightapp");
        whitelistIds = getIntent().getStringArrayListExtra(
                "extra_whitelist_lightapp");

        diyOrgs = (ArrayList<OrgInfo>) getIntent().getSerializableExtra(
                "DIYOrgData");
        isEditColleague = getIntent().getBooleanExtra(
                "intent_isfrom_edit_colleague", false);
        editPersonOrgId = getIntent().getStringExtra(
                "intent_edit_person_orgid");

        initialDepartment = getIntent().getStringExtra("extra_department");

        // A missing extra becomes an empty list so later contains, add and remove calls need no
        // null checks.
        selectedOrgInfos = (List<OrgInfo>) getIntent().getSerializableExtra("INTENT_SELECT_ORGINFOS");
        if (selectedOrgInfos == null) {
            selectedOrgInfos = new ArrayList<OrgInfo>();
        }

        isFromBusinessUnit = getIntent().getBooleanExtra("intent_is_from_business_unit", false);
        reqDeptTypes = getIntent().getIntExtra("intent_req_dept_types", 0);
        isAllowEmpty = getIntent().getBooleanExtra("intent_is_allow_empty", false);

        multiSelectedOrgs = new ArrayList<OrgInfo>();

        orgIdStack = new LinkedList<String>();
        deptPath = new ArrayList<>();
        breadcrumbOrgs = new ArrayList<OrgInfo>();
        selectedOrgs = new ArrayList<OrgInfo>();
        allOrgs = new ArrayList<>();
        // The "" entry marks the root: goBack finishes the screen once only this entry remains,
        // and popToOrg never pops past it.
        orgIdStack.add("");

        // Editing a colleague with both an id and a name preselects a synthetic OrgInfo, so the
        // current department starts out selected.
        if (!StringUtils2.isEmpty(editPersonOrgId) && !StringUtils2.isEmpty(initialDepartment)) {
            OrgInfo org = new OrgInfo();
            org.id = editPersonOrgId;
            org.name = initialDepartment;
            selectedOrgs.add(org);
            multiSelectedOrgs.add(org);
        }
    }

    /**
     * Runs after initAdapters because the presenter callbacks write into the adapters; diyOrgs
     * bypass the presenter entirely.
     */
    private void initData() {
        presenter = new DepartmentSelectedPresenter(this);
        presenter.setView(this);
        presenter.setMode(reqDeptTypes);

        if (!CollectionUtils2.isEmpty(diyOrgs)) {
            showResult(diyOrgs, false);
        } else {
            // null with needed true asks the presenter for the root list, and loadOrgs then adds
            // its first org as the root breadcrumb.
            presenter.showResult(null, true);
        }

    }

    /**
     * onTextChanged shows the clear icon only while text is present; afterTextChanged passes the
     * trimmed text to presenter.showError.
     */
    private void addSearchListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = searchEdit.getText().toString();
                if (text != null && text.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String filter = s.toString().trim();
                presenter.showError(filter);
            }
        });
    }

    // 面包屑滑动到末尾
    private void scrollBreadcrumbToEnd() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                breadcrumbListView.setSelection(breadcrumbListView
                        .getChildCount());
                breadcrumbListView.scrollTo(breadcrumbListView.getMeasuredWidth());
            }
        }, 100);
    }

    /**
     * Routes the title-bar back button through goBack so it climbs one level just like the
     * hardware back key.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(getString(R.string.org_root_title));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Climbs one level. Example: stack ["B","A",""] loses "B", "A" is passed to
     * presenter.showToast, and deptPath and breadcrumbOrgs each drop their last entry.
     */
    private void goBack() {
        if (orgIdStack.size() <= 1) {
            finish();
        } else {
            if (orgIdStack.size() > 1) {
                orgIdStack.remove(0);
            }

            if (orgIdStack.isEmpty()) {
                finish();
                return;
            }

            String orgId = orgIdStack.get(0);
            // Back at the root with a custom list, the diyOrgs are shown again because the
            // presenter never supplied them.
            if ("".equals(orgId) && !CollectionUtils2.isEmpty(diyOrgs)) {
                showResult(diyOrgs, false);
            } else {
                presenter.showToast(orgId);
            }

            if ((deptPath != null) && (!deptPath.isEmpty())) {
                int last = deptPath.size();
                deptPath.remove(last - 1);
            }

            // At least one crumb is kept, so the root crumb stays visible.
            if (breadcrumbOrgs != null && breadcrumbOrgs.size() > 1) {
                breadcrumbOrgs.remove(breadcrumbOrgs.size() - 1);
                breadcrumbAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the result intent from the current selection, sets RESULT_OK and closes.
     */
    private void confirmSelection() {
        Intent intent = new Intent();

        if (from == 25) {
            if (hasSelected) {
                intent.putExtra("department_names", departmentNames);
            }
        }
        // Multi choice returns the full OrgInfo list; single choice returns one name and id.
        if (isMultipleChoice) {
            // remove root tag
            if (multiSelectedOrgs != null && !multiSelectedOrgs.isEmpty()) {
                for (int i = 0; i < multiSelectedOrgs.size(); i++) {
                    // Keeps the text after the last "/", so "Head/Sales/East" becomes "East"; the
                    // OrgInfo objects themselves are renamed.
                    String[] name = multiSelectedOrgs.get(i).name.split("/");
                    if (name != null && name.length > 0) {
                        String s = name[name.length - 1];
                        multiSelectedOrgs.get(i).name = s;
                    }
                }
            }

            intent.putExtra("department_names_list", multiSelectedOrgs);
        } else {
            intent.putExtra("department_name", departmentName);

            // The id is taken from the first entry of selectedOrgs and is left out when it is
            // empty.
            if (selectedOrgs != null && selectedOrgs.size() > 0) {
                String departId = selectedOrgs.get(0).getId();
                if (!StringUtils2.isEmpty(departId)) {
                    intent.putExtra("department_id", selectedOrgs.get(0).getId());
                }
            }
        }
        // addWhitelistOrgs removes each id it matched, so only ids that never matched a loaded org
        // are sent back.
        if (whitelistIds != null) {
            intent.putExtra("extra_whitelist_lightapp", whitelistIds);
        }

        if (selectedOrgs != null) {
            intent.putExtra("intent_select_dept_list", (Serializable) selectedOrgs);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Flips one org in multi choice. Removing also drops it from selectedOrgs; adding reaches
     * selectedOrgs through updateSelectedList at the end.
     */
    private void toggleMultiSelect(OrgInfo org) {
        if (org == null) {
            return;
        }

        if (multiSelectedOrgs != null) {
            // Membership here uses OrgInfo equality, while updateSelectedList matches by id.
            if (multiSelectedOrgs.contains(org)) {
                multiSelectedOrgs.remove(org);
                selectedOrgs.remove(org);
            } else {
                multiSelectedOrgs.add(org);
            }

            // Mirrors the new state into selectedOrgInfos, so later reloads restore the same
            // selection.
            if (!multiSelectedOrgs.contains(org)) {
                selectedOrgInfos.remove(org);
            } else if (!selectedOrgInfos.contains(org)) {
                selectedOrgInfos.add(org);
            }

            departmentAdapter.notifyDataSetChanged();


            //如果多选列表中选中的和该列表中的所有项相等则全选按钮变为已选中状态
            if (presenter.isSameOrgList(displayedOrgs, multiSelectedOrgs)) {
                isAllSelected = true;
                selectAllIcon.setImageResource(R.drawable.common_select_check);
            } else {
                isAllSelected = false;
                selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
            }
            updateSelectedList(multiSelectedOrgs, true);

        }
    }

    /**
     * Replaces the contents of selectedOrgs in place, keeping the bottom adapter's reference
     * valid; null or empty input leaves the selection unchanged.
     */
    private void updateSelectedOrgs(List<OrgInfo> selectedOrgs) {
        if (selectedOrgs == null || selectedOrgs.isEmpty()) {
            return;
        }
        if (this.selectedOrgs != null) {
            this.selectedOrgs.clear();
            this.selectedOrgs.addAll(selectedOrgs);
        }
        // In single choice, one selected org is highlighted in the list.
        if (!isMultipleChoice && selectedOrgs.size() == 1) {
            OrgInfo org = selectedOrgs.get(0);
            departmentAdapter.setSelectedId(org.getId());

        }
    }

    /**
     * Returns the input itself when there is nothing to filter, otherwise a new list. Example: ids
     * a, b, c with blacklist [b] gives a, c.
     */
    private List<OrgInfo> filterBlacklist(List<OrgInfo> input) {
        List<OrgInfo> orgInfos = input;
        if (input != null && input.size() > 0 && blacklistIds != null
                && blacklistIds.size() > 0) {
            orgInfos = new ArrayList<OrgInfo>();

            for (OrgInfo org : input) {
                if (!blacklistIds.contains(org.getId())) {
                    orgInfos.add(org);
                }
            }
        }
        return orgInfos;
    }

    /**
     * Each org whose id is in whitelistIds is appended to multiSelectedOrgs and that id is
     * removed. Example: whitelist [x] and orgs x, y add x once and leave the whitelist empty, so
     * reloads do not add x again.
     */
    private void addWhitelistOrgs(List<OrgInfo> input) {
        if (input != null && !input.isEmpty() && whitelistIds != null
                && !whitelistIds.isEmpty()) {
            for (OrgInfo orgInfo : input) {
                for (String s : whitelistIds) {
                    if (s.equals(orgInfo.getId())) {
                        multiSelectedOrgs.add(orgInfo);
                        // The break right after removing leaves the whitelist loop before it
                        // iterates the changed list again.
                        whitelistIds.remove(s);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Select-all appears only in multi choice once the stack holds more than the root entry; at
     * the root, stack [""] has size 1 and hides it. With diyOrgs it stays as findViews set it.
     */
    private void updateSelectAllVisibility(List<String> orgIds) {
        if (!CollectionUtils2.isEmpty(diyOrgs)) {
            return;
        }
        if (isMultipleChoice && orgIds != null && orgIds.size() > 1) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Applies the select-all toggle to allOrgs, then sends message 16 to refresh the confirm
     * button.
     */
    private void selectAllOrgs(boolean isAllSelected) {
        if (isAllSelected) {
            if (reqDeptTypes == 1) {
                //如果是只能选公司的情况, 把公司筛选出来
                businessUnitList = new ArrayList<>();
                // With reqDeptTypes 1 only business units are added, and entries already present
                // are skipped, so nothing is duplicated.
                if (allOrgs != null && !allOrgs.isEmpty()) {
                    for (int i = 0; i < allOrgs.size(); i++) {
                        if (allOrgs.get(i).isBussinessUnti()) {
                            if (!multiSelectedOrgs.contains(allOrgs.get(i))) {
                                multiSelectedOrgs.add(allOrgs.get(i));
                            }
                            businessUnitList.add(allOrgs.get(i));

                            if (!selectedOrgInfos.contains(allOrgs.get(i))) {
                                selectedOrgInfos.add(allOrgs.get(i));
                            }
                        }
                    }
                }
                updateSelectedList(businessUnitList, isAllSelected);
            } else {
                if (allOrgs != null) {
                    // removeAll before addAll keeps each org once and puts all of allOrgs at the
                    // end.
                    multiSelectedOrgs.removeAll(allOrgs);
                    multiSelectedOrgs.addAll(allOrgs);
                    selectedOrgInfos.removeAll(allOrgs);
                    selectedOrgInfos.addAll(allOrgs);
                }
                updateSelectedList(allOrgs, isAllSelected);
            }
        } else {
            // Deselects the entries of allOrgs. Stepping i back rechecks the element that shifted
            // into slot i: with [a,b] both in allOrgs, a goes at 0, i returns to 0, then b goes.
            for (int i = 0; i < multiSelectedOrgs.size(); i++) {
                if (allOrgs.contains(multiSelectedOrgs.get(i))) {
                    multiSelectedOrgs.remove(i);
                    i = i - 1;
                }

            }
            selectedOrgInfos.removeAll(allOrgs);
            updateSelectedList(allOrgs, isAllSelected);
        }

        handler.obtainMessage(16).sendToTarget();
        hasSelected = true;

    }

    /**
     * Feeds a list to the department adapter through BackgroundTask: run builds displayedOrgs from
     * the input, and success resyncs the selection and refreshes all three adapters.
     */
    private void loadOrgs(List<OrgInfo> input, boolean needed) {
        BackgroundTask.execute(null,
                new BackgroundTask.NetworkTaskCallback<Object>() {

                    @Override
                    public void success(Object response) {
                        updateSelectedOrgs(selectedOrgInfos);
                        departmentAdapter.setOrgs(displayedOrgs);
                        departmentAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        // needed is true for a fresh drill-down, so the first displayed org
                        // becomes the next crumb; fail only resyncs the selection.
                        if (needed) {
                            if (displayedOrgs != null && displayedOrgs.size() > 0) {
                                breadcrumbOrgs.add(displayedOrgs.get(0));
                            }
                            breadcrumbAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        displayedOrgs = filterBlacklist(input);
                        addWhitelistOrgs(displayedOrgs);
                    }

                    @Override
                    public void fail(Object object,
                                             AbsException exception) {
                        updateSelectedOrgs(selectedOrgInfos);
                    }
                });

    }

    /**
     * Jumps back to a tapped crumb. Ids are popped until the top equals orgId or is the "" root:
     * stack ["C","B","A",""] with "A" becomes ["A",""].
     */
    private void popToOrg(String orgId) {
        if (StringUtils2.isEmpty(orgId)) {
            return;
        }
        if (orgIdStack == null || orgIdStack.size() <= 0) {
            return;
        }
        if (orgIdStack.size() > 1) {
            while (orgIdStack.size() > 0 && !StringUtils2.isEmpty(orgIdStack.get(0)) && !orgIdStack.get(0).equals(orgId)) {
                orgIdStack.remove(0);
            }
        }
        // The new top id is passed to presenter.showToast, the same call used when drilling in.
        presenter.showToast(orgIdStack.get(0));

        if ((deptPath != null) && (!deptPath.isEmpty())) {
            // deptPath is trimmed from the end down to the matching entry; with no match it
            // empties completely.
            for (int i = deptPath.size() - 1; i >= 0; i--) {
                if (!deptPath.get(i).orgId.equals(orgId)) {
                    deptPath.remove(i);
                } else {
                    break;
                }
            }
        }

        // Crumbs are trimmed the same way, but only when more than one exists.
        if (breadcrumbOrgs != null && breadcrumbOrgs.size() > 1) {
            for (int i = breadcrumbOrgs.size() - 1; i >= 0; i--) {
                if (!breadcrumbOrgs.get(i).getId().equals(orgId)) {
                    breadcrumbOrgs.remove(i);
                } else {
                    break;
                }
            }

            breadcrumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges by id into the bottom-bar list. With b true, each org whose id is missing is
     * appended; with false, the last entry matching each id is removed. Example: selection [a,b]
     * with false and [b] leaves [a].
     */
    private void updateSelectedList(List<OrgInfo> selectedOrgs, boolean b) {
        if(selectedOrgs == null || selectedOrgs.size()<=0 || this.selectedOrgs == null)
            return;

        if (b) {
            for (int i = 0; i < selectedOrgs.size(); i++) {
                boolean found = false;
                for (int j = 0; j < this.selectedOrgs.size(); j++) {
                    if (this.selectedOrgs.get(j).getId().equals(selectedOrgs.get(i).getId()))
                        found = true;
                }

                if (!found)
                    this.selectedOrgs.add(selectedOrgs.get(i));
            }
        } else {
            for (int i = 0; i < selectedOrgs.size(); i++) {
                int index = 0;
                boolean found = false;
                for (int j = 0; j < this.selectedOrgs.size(); j++) {
                    if (this.selectedOrgs.get(j).getId().equals(selectedOrgs.get(i).getId())) {
                        found = true;
                        index = j;
                    }
                }

                if (found)
                    this.selectedOrgs.remove(index);
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so updates from message 16 run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 16:
                    // Multi choice enables confirm when something is chosen or empty is allowed,
                    // and clears the single-choice highlight.
                    if (isMultipleChoice) {
                        if ((selectedOrgs != null && selectedOrgs.size() > 0) || isAllowEmpty) {
                            bottomButton.setEnabled(true);
                        } else {
                            bottomButton.setEnabled(false);
                        }
                        departmentAdapter.setSelectedId("");
                        departmentAdapter.notifyDataSetChanged();
                        bottomAdapter.notifyDataSetChanged();
                        scrollBreadcrumbToEnd();
                    } else {
                        // Single choice enables confirm when a name is chosen, highlighting
                        // departmentId; an empty name enables it only with isAllowEmpty.
                        if (!StringUtils2.isEmpty(departmentName)) {
                            bottomButton.setEnabled(true);
                            departmentAdapter.setSelectedId(departmentId);
                            departmentAdapter.notifyDataSetChanged();
                        } else if (isAllowEmpty) {
                            bottomButton.setEnabled(true);
                        } else {
                            bottomButton.setEnabled(false);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Needs findViews and readIntentExtras first; the adapters share multiSelectedOrgs,
     * breadcrumbOrgs and selectedOrgs by reference.
     */
    public void initAdapters() {
        displayedOrgs = new ArrayList();
        departmentAdapter = new OrgSelectAdapter(activity, isMultipleChoice, multiSelectedOrgs, reqDeptTypes);
        departmentAdapter.setSelectedId(editPersonOrgId);
        departmentListView.setAdapter(departmentAdapter);
        breadcrumbAdapter = new DepartmentTreeAdapter2(this, breadcrumbOrgs);
        breadcrumbListView.setAdapter(breadcrumbAdapter);
        bottomAdapter = new DepartmentBottomAdapter(this, selectedOrgs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomRecyclerView.setLayoutManager(linearLayoutManager);
        bottomRecyclerView.setAdapter(bottomAdapter);

        // Confirm stays disabled until the first message 16 re-evaluates the selection.
        bottomButton.setEnabled(false);

        departmentAdapter.setListener(new OrgSelectAdapter.OrgSelectListener() {
            @Override
            public void onOrgCheck(OrgInfo orgInfo) {
                selectOrg(orgInfo);
            }

            @Override
            public void onOrgClick(OrgInfo org, boolean isBottom) {
                if (!isBottom) {
                    orgIdStack.add(0, org.id);
                    presenter.showToast(org.id);
                    currentDeptEntry = new DepartmentEntry();
                    currentDeptEntry.deptName = org.name;
                    currentDeptEntry.orgId = org.id;
                    deptPath.add(currentDeptEntry);
                    breadcrumbOrgs.add(org);
                    breadcrumbAdapter.notifyDataSetChanged();
                    scrollBreadcrumbToEnd();
                } else {
                    selectOrg(org);
                }
            }

            // Handles a check or a bottom-row tap; multi choice toggles, single choice replaces
            // the selection and rebuilds departmentName and departmentNames.
            private void selectOrg(OrgInfo org) {
                if (isFromBusinessUnit && !org.isBussinessUnti()) {
                    return;
                }

                departmentAdapter.setSelectedId("");

                if (isMultipleChoice) {
                    toggleMultiSelect(org);
                } else {
                    departmentId = org.id;
                    //以"/"分割，取最后一段作为部门名称
                    String[] name = org.name.split("/");
                    // "Head/Sales" gives "Sales"; a name of only "/" splits to no parts, and the
                    // whole name is kept.
                    if (name != null && name.length > 0) {
                        String s = name[name.length - 1];
                        departmentName = s;
                    } else {
                        departmentName = org.name;
                    }
                    departmentAdapter.notifyDataSetChanged();
                    StringBuilder builderPath = new StringBuilder();
                    if (selectedOrgs != null) {
                        // With empty allowed, tapping the org that is already selected clears the
                        // selection, departmentId and departmentName.
                        if (isAllowEmpty && selectedOrgs.contains(org)) {
                            selectedOrgs.clear();
                            departmentId = "";
                            departmentName = "";
                        } else {
                            selectedOrgs.clear();
                            selectedOrgs.add(org);
                        }
                        bottomAdapter.notifyDataSetChanged();


                    }

                    // Example: deptPath Head, Sales and name "East" build "Head!Sales!East".
                    if (deptPath != null && (!deptPath.isEmpty())) {
                        for (DepartmentEntry entry : deptPath) {
                            builderPath.append(entry.deptName);
                            builderPath.append("!");
                        }

                    }
                    builderPath.append(departmentName);

                    // A cleared selection leaves the name empty, so departmentNames becomes ""
                    // instead of a path.
                    departmentNames = StringUtils2.isEmpty(departmentName) ? "" : builderPath.toString();
                }

                handler.obtainMessage(16).sendToTarget();
                hasSelected = true;

            }
        });

        breadcrumbAdapter
                .setListener(new DepartmentTreeAdapter2.TreeItemClickListener() {

                    // A tapped crumb pops the stack back to its org and scrolls the strip to the
                    // end.
                    @Override
                    public void onItemClick(OrgInfo originInfo, int currPosition) {
                        if (originInfo != null) {
                            popToOrg(originInfo.id);
                            scrollBreadcrumbToEnd();
                        }
                    }
                });

        addSearchListener();

        //组织的全选
        selectAllIcon.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }


    /**
     * Reads isMultipleChoice, orgIdStack and diyOrgs, so it must run after readIntentExtras.
     */
    public void findViews() {
        departmentListView = (ListView) findViewById(R.id.department_list_view);
        bottomButton = (TextView) findViewById(R.id.tv_department_bottom_btn_new);
        breadcrumbListView = (HorizontalListView) findViewById(R.id.listview_department);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        bottomRecyclerView = findViewById(R.id.listview_department_bottom);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_selectall_root);

        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_search_orgs_name);
        clearSearchButton = (ImageView) findViewById(R.id.search_header_clear);
        if(isMultipleChoice) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }

        //是否可全选
        updateSelectAllVisibility(orgIdStack);

        // A custom list has no tree, so breadcrumb, search and select-all are hidden.
        if (!CollectionUtils2.isEmpty(diyOrgs)) {
            breadcrumbListView.setVisibility(View.GONE);
            findViewById(R.id.rl_search_root).setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces allOrgs from the presenter, applies the blacklist and whitelist, and resyncs the
     * selection. allOrgs is reassigned because filterBlacklist may return a new list; with null
     * input the adapter keeps the previous list.
     */
    @Override
    public void onOrgsLoaded(List<OrgInfo> orgInfos) {
        if (allOrgs != null && orgInfos != null) {
            allOrgs.clear();
            allOrgs.addAll(orgInfos);
            allOrgs = filterBlacklist(allOrgs);
            addWhitelistOrgs(allOrgs);
            updateSelectedOrgs(selectedOrgInfos);//添加选中组织的信息
        }
        departmentAdapter.setOrgs(allOrgs);
        departmentAdapter.notifyDataSetChanged();
        handler.obtainMessage(16).sendToTarget();
        // The icon starts checked only when the presenter reports allOrgs and selectedOrgs as the
        // same.
        if (presenter.isSameOrgList(allOrgs, selectedOrgs)) {
            isAllSelected = true;
            selectAllIcon.setImageResource(R.drawable.common_select_check);
        } else {
            isAllSelected = false;
            selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
        }

        //是否可全选
        updateSelectAllVisibility(orgIdStack);
    }

    /**
     * On success, hands off to ActivityIntentTools.openMyCompanyAndClear.
     */
    @Override
    public void onLoadComplete(boolean isSuccease) {
        if (isSuccease) {
            ActivityIntentTools.openMyCompanyAndClear(this, "", false);
        }
    }

    /**
     * Search results and drill-down results both go through loadOrgs, with needed controlling
     * whether a crumb is added.
     */
    @Override
    public void onSearchResult(List<OrgInfo> orgInfos, boolean needed) {
        showResult(orgInfos, needed);
    }

    public void showResult(List<OrgInfo> orgInfos, boolean needed) {
        loadOrgs(orgInfos, needed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A successful request 101 reloads from the presenter with needed false, so no crumb is
        // added; other successful codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    presenter.showResult(null, false);
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Select-all flips the flag and icon before applying; clearing sets empty text, which
        // fires the search watcher.
        final boolean isSelected;
        switch (v.getId()) {
            case R.id.iv_selectAll:

                if (isAllSelected) {
                    isAllSelected = false;
                    isSelected = false;
                    selectAllIcon.setImageResource(R.drawable.common_select_uncheck);
                } else {
                    isAllSelected = true;
                    isSelected = true;
                    selectAllIcon.setImageResource(R.drawable.common_select_check);
                }
                selectAllOrgs(isSelected);
                break;
            case R.id.search_header_clear:
                searchEdit.setText("");
                break;
            case R.id.tv_department_bottom_btn_new:
                // Moving a colleague asks for confirmation before the result is returned.
                if (isEditColleague) {
                    DialogUtils.showConfirmDialog(this,
                            getString(R.string.warm_tips_im),
                            getString(R.string.contact_make_sure_to_move_colleague_dept),
                            getString(R.string.cancel),
                            null,
                            getString(R.string.confirm),
                            new MyDialogBase.ButtonClickListener() {

                                @Override
                                public void onBtnClick(View dialog) {
                                    confirmSelection();
                                }
                            });
                } else {
                    confirmSelection();
                }
                break;
        }
    }

    /**
     * Order matters: intent extras feed findViews, views feed initAdapters, and adapters must
     * exist before initData triggers loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_select_layout);
        initActionBar(this);
        readIntentExtras();
        findViews();
        initAdapters();
        initData();
    }

    /**
     * Back is consumed and climbs one level; the screen closes only at the root.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
