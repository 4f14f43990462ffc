/*
 * Shows and edits the managers of a department group. onCreate first builds the views and the
 * adapter around the managers list. initData then reads the manager ids and the org id from the
 * intent, and loads the matching people from the person cache through a background task. Every
 * change to the list goes to that same object and is followed by a redraw, a count label update,
 * and enabling or disabling the add row by Group.MAX_MANAGER_COUNT. Changes come from the cache
 * load, the picker result, a long-click removal, or a removal by bus event. Leaving by the back
 * arrow or the back key returns the current list as the result.
 */
package com.galvonex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactSelectAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示群管理员列表界面
 */

public class ShowDeptGroupManagersActivity extends SwipeBackActivity {
    ListView managersListView;

    TextView managersCountView;

    LinearLayout addManagerLayout;

    TextView addManagerText;

    ContactSelectAdapter managersAdapter;

    /**
     * The two modes the title bar's right button toggles between. Edit mode makes the adapter
     * editable and disables the add row.
     */
    private final int MODE_VIEW = 1;
    private final int MODE_EDIT = 2;

    private final int maxManagerCount = 10;

    /**
     * Starts in view mode; only switchMode changes it.
     */
    private int currentMode = MODE_VIEW;

    /**
     * initData replaces this with the intent's id list, which may be null; loadManagers then
     * returns without loading.
     */
    List<String> managerIds = new ArrayList<>();
    /**
     * The adapter is built on this list object. It must therefore be changed in place (clear,
     * addAll, remove) and not reassigned, or the list view would not show the changes.
     */
    List<PersonDetail> managers = new ArrayList<>();

    public final int defaultMode = MODE_VIEW;

    public String orgId;

    /**
     * Runs after initViews, because the load ends in updateManagers, which uses the adapter and
     * the views. Without an intent, nothing is loaded and the list stays empty.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        managerIds = intent.getStringArrayListExtra("intent_dept_group_managerids");
        orgId = intent.getStringExtra("intent_dept_group_orgid");

        loadManagers(managerIds);
    }

    private void initViews() {
        managersCountView = findViewById(R.id.tv_managers);
        managersListView = findViewById(R.id.listview_managers);
        addManagerLayout = findViewById(R.id.ll_add_group_manager);
        addManagerText = findViewById(R.id.tv_add_group_manager);

        // Gets the same managers list object and starts out non-editable.
        managersAdapter = new ContactSelectAdapter(this, managers, null);
        managersAdapter.setEditable(false);
        managersAdapter.setShowSelection(true);
        managersListView.setAdapter(managersAdapter);

        addManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The current managers go to the picker as its preselected people. The picker's
                // answer comes back in onActivityResult under request code 1.
                intent.putExtra("intent_deptgroup_selected_persons", (Serializable) managers);
                intent.putExtra("intent_is_from_editmodel", true);
                intent.putExtra("intent_deptgroup_orgid", orgId);
                intent.setClass(ShowDeptGroupManagersActivity.this, DeptGroupCommonPersonsActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        managersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonDetail personDetail = managers.get(position);
                if (personDetail == null) {
                    return;
                }

                // Opens the info screen of the tapped manager. A null entry is ignored.
                ActivityIntentTools.openPersonInfoActivity(ShowDeptGroupManagersActivity.this, personDetail);
            }
        });

        managersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A group must keep at least one manager, so with one left the long click only
                // shows a notice and removes nothing. Returning true consumes the long click, so
                // no normal click follows it.
                if (managers.size() == 1) {
                    DialogUtils.showConfirmDialog(ShowDeptGroupManagersActivity.this, "", getString(R.string.deptgroup_manager_less_1), getString(R.string.extfriend_recommend_confirm), null);
                    return true;
                }

                DialogUtils.showConfirmDialog(
                        ShowDeptGroupManagersActivity.this,
                        "",
                        getString(R.string.deptgroup_manager_delete_warning),
                        getString(R.string.cancel), null,
                        getString(R.string.extfriend_recommend_confirm),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                // position was captured when the long click happened and is used
                                // later, when the confirm button is pressed.
                                if (position < 0) {
                                    return;
                                }

                                if (managers.size() > 0) {
                                    managers.remove(position);
                                    managersAdapter.notifyDataSetChanged();
                                    managersCountView.setText(getString(R.string.deptgroup_manager_size, managers.size(), Group.MAX_MANAGER_COUNT));

                                    // Example: if the list holds the maximum, the add row gets
                                    // color fc3 and is disabled. After one removal the size drops
                                    // below the maximum, so the row gets fc5 and is enabled again.
                                    if (managers.size() >= Group.MAX_MANAGER_COUNT) {
                                        addManagerText.setTextColor(getResources().getColor(R.color.fc3));
                                        addManagerLayout.setEnabled(false);
                                    } else {
                                        addManagerText.setTextColor(getResources().getColor(R.color.fc5));
                                        addManagerLayout.setEnabled(true);
                                    }
                                }
                            }
                        });
                return true;
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(getString(R.string.deptgroup_manager_setting));

        titleBar.setRightBtnText(getString(R.string.contact_edit));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through finishWithResult so the caller receives the list,
                // not just a closed screen.
                finishWithResult();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchMode receives the current mode and flips it: view mode goes to edit mode,
                // and any other value goes to view mode.
                switchMode(currentMode);
            }
        });
    }

    /**
     * Reports RESULT_OK with the current list on every exit, whether or not anything changed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_deptgroup_select_resultback", (Serializable) managers);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key also returns the list, so the caller gets the edits made here.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_groupmanagers);

        initSwipeBack(this);

        // Views come first, because initData starts the load that fills them.
        initViews();

        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles request code 1 (the add row's picker) when it comes with RESULT_OK and
        // data. isRefresh is true, so the picked list replaces the managers entirely; the picker's
        // result is the complete new set.
        if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            //update group managers list
            List<PersonDetail> result = (List<PersonDetail>) data.getSerializableExtra("intent_select_persons_result");
            if (result != null) {
                updateManagers(result, true);
            }
        }
    }

    private void loadManagers(final List<String> managerIds) {
        if (managerIds == null) {
            return;
        }

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Kept as a field of the callback so the query result from run can be read in
            // onSuccess.
            List<PersonDetail> persons;

            @Override
            public void run(Object o) throws AbsException {
                persons = PersonCacheHelper.getInstance().queryActiveByIds(managerIds, false);
            }

            @Override
            public void onSuccess(Object o) {
                if (persons != null) {
                    updateManagers(persons, true);
                }
            }

            @Override
            public void onError(Object o, AbsException e) {

            }
        });
    }

    /**
     * The parameter shadows the field with the same name. The field is updated only through
     * this.currentMode at the end of each branch.
     */
    private void switchMode(int currentMode) {
        if (currentMode == MODE_VIEW) {
            titleBar.setRightBtnText(getString(R.string.contact_complete));
            managersAdapter.setEditable(true);
            managersAdapter.notifyDataSetChanged();
            // In edit mode the add row is disabled and colored fc3. View mode enables it again
            // with fc5.
            addManagerLayout.setEnabled(false);
            addManagerText.setTextColor(getResources().getColor(R.color.fc3));
            this.currentMode = MODE_EDIT;
        } else {
            titleBar.setRightBtnText(getString(R.string.contact_edit));
            managersAdapter.setEditable(false);
            managersAdapter.notifyDataSetChanged();
            addManagerLayout.setEnabled(true);
            addManagerText.setTextColor(getResources().getColor(R.color.fc5));
            this.currentMode = MODE_VIEW;
        }
    }

    /**
     * With isRefresh true, the list is cleared first, so the new people replace it; with false,
     * they are appended. Example: with three managers, passing two people leaves two when
     * isRefresh is true and five when it is false.
     */
    private void updateManagers(List<PersonDetail> updatePersonDetails, boolean isRefresh) {
        if (managers == null) {
            managers = new ArrayList<>();
        }

        if (managers != null) {
            if (isRefresh) {
                managers.clear();
            }
            managers.addAll(updatePersonDetails);
            managersAdapter.notifyDataSetChanged();
            // The count label shows the current size against Group.MAX_MANAGER_COUNT.
            managersCountView.setText(getString(R.string.deptgroup_manager_size, managers.size(), Group.MAX_MANAGER_COUNT));

            if (managers.size() >= Group.MAX_MANAGER_COUNT) {
                addManagerText.setTextColor(getResources().getColor(R.color.fc3));
                addManagerLayout.setEnabled(false);
            } else {
                addManagerText.setTextColor(getResources().getColor(R.color.fc5));
                addManagerLayout.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bus subscription only lasts while the screen is resumed. DeletePersonEvent posts
        // made while it is paused do not reach remoteDeleteManager.
        BusProvider.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
    }

    @Subscribe
    public void remoteDeleteManager(DeletePersonEvent event) {
        if (event != null && !StringUtils2.isEmpty(event.personId)) {
            if (managers != null) {
                if (managers.size() == 1) {
                    DialogUtils.showConfirmDialog(ShowDeptGroupManagersActivity.this, "", getString(R.string.deptgroup_manager_less_1), getString(R.string.extfriend_recommend_confirm), null);
                    return;
                }
                DialogUtils.showConfirmDialog(
                        ShowDeptGroupManagersActivity.this,
                        "",
                        getString(R.string.deptgroup_manager_delete_warning),
                        getString(R.string.cancel), null,
                        getString(R.string.extfriend_recommend_confirm),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                if (managers.size() > 0) {
                                    // Starts at -1, and the loop overwrites it with the index of
                                    // the first manager whose id matches.
                                    int needToDelPos = -1;

                                    for (int i = 0; i < managers.size(); i++) {
                                        // Compares each manager's id with the event's personId.
                                        if (managers.get(i).id.equals(event.personId)) {
                                            needToDelPos = i;
                                            break;
                                        }
                                    }

                                    // If no manager has that id, the list and the views stay
                                    // unchanged.
                                    if (needToDelPos < 0) {
                                        return;
                                    }

                                    managers.remove(needToDelPos);
                                    managersAdapter.notifyDataSetChanged();
                                    managersCountView.setText(getString(R.string.deptgroup_manager_size, managers.size(), Group.MAX_MANAGER_COUNT));

                                    if (managers.size() >= Group.MAX_MANAGER_COUNT) {
                                        addManagerText.setTextColor(getResources().getColor(R.color.fc3));
                                        addManagerLayout.setEnabled(false);
                                    } else {
                                        addManagerText.setTextColor(getResources().getColor(R.color.fc5));
                                        addManagerLayout.setEnabled(true);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
