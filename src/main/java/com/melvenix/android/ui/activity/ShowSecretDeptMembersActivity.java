/*
 * Shows a searchable, indexed list of the people attached to a department and lets the user toggle
 * an edit mode, add people through a contact picker and open a person's profile. Loading,
 * searching, removing and applying picker results all go through a MemberSelectViewModel built
 * from the launching intent. The view model pushes lists back through showPersons, which refills
 * the one members list the adapter reads. Lists go to the picker and back to the caller through
 * the ObjectHolder2 singleton, not through intent extras. Views are created before listeners are
 * attached, and both happen before the view model starts.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactSelectAdapter;
import com.melvenix.android.ui.iview.MemberSelectView;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.viewmodel.MemberSelectViewModel;
import com.melvenix.android.ui.viewmodel.MemberSelectViewModelImpl;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowSecretDeptMembersActivity extends SwipeBackActivity implements MemberSelectView {
    private TextView addMembersView;
    private TextView searchBtn;
    EditText searchEdit;
    private IndexableListView memberListView;
    private MemberSelectViewModel presenter;

    ContactSelectAdapter adapter;

    /**
     * Backing list shared with the adapter. It is created once in initViews and afterwards only
     * cleared and refilled, so the adapter always reads this same instance.
     */
    private List<PersonDetail> members;

    private final int MODE_VIEW = 1;
    private final int MODE_EDIT = 2;

    /**
     * Holds the mode the next toggle switches into, not the mode on screen. It starts at
     * MODE_EDIT, so the first tap or long press turns edit mode on and then stores MODE_VIEW.
     */
    private int currentMode = MODE_EDIT;

    /**
     * Called last from onCreate. The view model gets the activity and its intent, is given this
     * view for callbacks, and only then is started.
     */
    private void initPresenter() {
        presenter = new MemberSelectViewModelImpl(this, getIntent());
        presenter.setView(this);
        presenter.start();
    }

    private void initViews() {
        members = new ArrayList<PersonDetail>();
        memberListView = (IndexableListView) findViewById(R.id.mListView);
        memberListView.setFastScrollEnabled(true);
        memberListView.setDivider(null);
        memberListView.setDividerHeight(0);
        addMembersView = (TextView) findViewById(R.id.tv_addmembers);

        searchBtn = (TextView) this.findViewById(R.id.searchBtn);
        searchBtn.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_search_hint);
        // The adapter wraps the same members list, so later changes appear after
        // notifyDataSetChanged without replacing the adapter.
        adapter = new ContactSelectAdapter(this, members, null, null);
        adapter.setShowSectionHeader(true);
        adapter.setShowDepartment(true);
        memberListView.setAdapter(adapter);
    }

    private void initListeners() {
        addMembersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The people already on screen are passed to the picker as its preselection.
                openPersonSelect(members);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (members == null) {
                    return;
                }
                // The click position is used directly as an index into members, which matches the
                // row only while the list has no header rows.
                PersonDetail user = members.get(position);
                if (user != null) {
                    ActivityIntentTools.openPersonInfoActivity(ShowSecretDeptMembersActivity.this, user);
                }

            }
        });

        memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any row toggles the mode exactly as the title bar's right button
                // does; the pressed row itself is not used.
                switchMode(currentMode);
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends the full current text to the view model, including an empty
                // string once the field is cleared.
                presenter.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Opens the contact picker with the given people preselected. The list travels through the
     * ObjectHolder2 singleton, while the UI options and the request to get a person list back go
     * as extras. The result comes back to onActivityResult under request code 11.
     */
    private void openPersonSelect(List<PersonDetail> decodeSelectedPersonList) {
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        intent.putExtra("is_initselectpersononcreate_choice", true);
        ObjectHolder2.getInstance().setObject(decodeSelectedPersonList);
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        personContactUIInfo.setTitle(getResources().getString(R.string.navorg_hide_person_text));
        personContactUIInfo.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowGroupView(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);
        PersonContactResultBackType personContactResultBackType = new PersonContactResultBackType();
        personContactResultBackType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", personContactResultBackType);
        startActivityForResult(intent, 11);
    }

    /**
     * Applies the given mode and then stores the opposite one. MODE_EDIT turns on the adapter's
     * edit mode, hides the add button and shows the confirm label. MODE_VIEW reverses all three
     * and shows the edit label.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case MODE_VIEW:
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                addMembersView.setVisibility(View.VISIBLE);
                titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_edit));
                currentMode = MODE_EDIT;
                break;

            case MODE_EDIT:
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                addMembersView.setVisibility(View.GONE);
                titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_confirm));
                currentMode = MODE_VIEW;
                break;
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getResources().getString(R.string.secret_dept_title));
        // The right button starts with the edit label, matching currentMode starting at MODE_EDIT.
        titleBar.setRightBtnText(getResources().getString(R.string.secret_dept_edit));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the possibly edited member list back to the caller through ObjectHolder2
                // and reports RESULT_OK. Without a list the activity just finishes.
                if (members != null) {
                    Intent intent = new Intent();
                    ObjectHolder2.getInstance().setObject(members);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(currentMode);
            }
        });
    }

    @Override
    public void showPersons(List<PersonDetail> persons) {
        // Replaces the contents rather than the list reference, so the adapter keeps its data
        // source. A null list leaves the current members untouched.
        if (persons == null || members == null) {
            return;
        }
        members.clear();
        members.addAll(persons);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void doRevomeMembers(DeletePersonEvent event) {
        // The Otto event is forwarded as is to the view model's removePerson.
        presenter.removePerson(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are dropped. Everything else, including the
        // picker's request code 11, is left to the view model to interpret.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initViews looks up its widgets.
        setContentView(R.layout.act_show_secretdept_members);
        bindTitleBar(this);

        initViews();

        initListeners();

        initPresenter();

    }

}
