/*
 * Lets the user tick department members as group managers and returns the ticked people when the
 * title bar's confirm button is pressed. The caller's preselected people start in selectedPersons.
 * The presenter supplies rows through showPersons and reports an empty result through
 * showEmptyView, and the search box passes its trimmed text to presenter.showHint. Two parallel
 * lists back the list view: shownPersons holds the people and shownNames the labels the
 * ArrayAdapter draws, so index i in one matches index i in the other. Check marks are recomputed
 * from selectedPersons by id instead of being left to the list view.
 */
package com.galvonex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.presenter.DeptGroupCommonPersonsPresenter;
import com.galvonex.ui.view.ViewPerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从部门成员里选部门群管理员：列出部门的人（已是管理员的排在最前并勾上），可按姓名、手机、拼音查找，
 * 确定后以 intent_select_persons_result 返回勾选的人。数据在 DeptGroupCommonPersonsPresenter 里。
 * 由群管理员页打开（intent_deptgroup_selected_persons、intent_deptgroup_orgid）。
 */
public class DeptGroupCommonPersonsActivity extends SwipeBackActivity implements ViewPerson {

    private DeptGroupCommonPersonsPresenter presenter;
    /**
     * Parallel to shownNames: the person at index i is the one whose name is drawn as row i, so a
     * click position indexes straight into this list.
     */
    private final List<PersonDetail> shownPersons = new ArrayList<>();
    private final List<String> shownNames = new ArrayList<>();
    /**
     * The people to return, in the order they were added: preselected people first, then taps. Its
     * ArrayList type makes the Serializable cast in the confirm handler hold.
     */
    private final ArrayList<PersonDetail> selectedPersons = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.deptgroup_manager_setting);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.confirm);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The whole selection is returned as it stands, including untouched preselected
                // people, even when nothing was changed.
                result.putExtra("intent_select_persons_result", (Serializable) selectedPersons);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deptgroup_common_persons);
        initActionBar(this);
        // The caller's managers are copied into the selection, and their ids are gathered
        // separately so they can be handed to the presenter.
        List<PersonDetail> preselected = (List<PersonDetail>) getIntent().getSerializableExtra("intent_deptgroup_selected_persons");
        List<String> preselectedIds = new ArrayList<>();
        if (preselected != null) {
            selectedPersons.addAll(preselected);
            for (PersonDetail person : preselected) {
                preselectedIds.add(person.id);
            }
        }

        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        listView = (ListView) findViewById(R.id.lv_dept_persons);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter draws shownNames directly, so showPersons refills that same list in place
        // instead of replacing it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shownNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position is used unchanged as the
                // index.
                togglePerson(shownPersons.get(position));
            }
        });
        ((EditText) findViewById(R.id.txtSearchedit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.showHint(s.toString().trim());
            }
        });

        presenter = new DeptGroupCommonPersonsPresenter(this);
        presenter.bindView(this);
        // The managers stay in the list, marked and moved to the front.
        presenter.showSelected(preselectedIds);
        presenter.setSelectAll(false);
        presenter.showTitle(getIntent().getStringExtra("intent_deptgroup_orgid"));
    }

    void togglePerson(PersonDetail person) {
        // Selection is matched by id, not by object, because entries that came through the intent
        // are different instances from the rows the presenter supplies. Removal uses the stored
        // instance found here.
        PersonDetail chosen = findSelected(person.id);
        if (chosen != null) {
            selectedPersons.remove(chosen);
        } else {
            selectedPersons.add(person);
        }
        // With multiple choice, the list view flips the row's check itself on click; this pass
        // overwrites that state, so the marks follow selectedPersons.
        refreshChecks();
    }

    private PersonDetail findSelected(String id) {
        for (PersonDetail person : selectedPersons) {
            if (person.id != null && person.id.equals(id)) {
                return person;
            }
        }
        return null;
    }

    private void refreshChecks() {
        for (int i = 0; i < shownPersons.size(); i++) {
            // A row is checked exactly when its person's id is in the selection. For example, with
            // three rows and only row 1's person selected, row 1 is checked and rows 0 and 2 are
            // cleared.
            listView.setItemChecked(i, findSelected(shownPersons.get(i).id) != null);
        }
    }

    @Override
    public void showPersons(List<PersonDetail> persons) {
        shownPersons.clear();
        shownNames.clear();
        for (PersonDetail person : persons) {
            shownPersons.add(person);
            shownNames.add(person.name);
        }
        adapter.notifyDataSetChanged();
        // Checks are applied again after each new row set, because a filtered list puts different
        // people at each position.
        refreshChecks();
    }

    @Override
    public void showEmptyView(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
