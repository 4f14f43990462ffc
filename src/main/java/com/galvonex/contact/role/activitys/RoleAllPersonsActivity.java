/*
 * Shows the persons holding one role. onCreate ties a plain text list to the names list and starts
 * loadPersons, whose callback hands the result, or null on error, to showPersons. The persons and
 * names lists run side by side, so a row's position picks the person whose profile a tap opens.
 * The request is tied to this screen through isCanceled.
 */
package com.galvonex.contact.role.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.domain.RolePersonInfo;
import com.galvonex.contact.role.requests.GetPersonByRoleIdRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位下的全部人员：标题是岗位名，列表是持有该岗位的人，点一行打开其个人资料。
 * 由岗位组详情页打开（extras intent_rolename、intent_roleid、intent_appid）。
 */
public class RoleAllPersonsActivity extends SwipeBackActivity {

    /**
     * Loaded persons in list order; index i here matches index i of names, and the click handler
     * depends on that match.
     */
    private final List<RolePersonInfo> persons = new ArrayList<>();
    /**
     * The ArrayAdapter's backing list; changing it and then calling notifyDataSetChanged is how
     * the rows refresh.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getIntent().getStringExtra("intent_rolename"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_all_persons);
        initActionBar(this);
        emptyView = (TextView) findViewById(R.id.tv_empty_data);
        ListView listView = (ListView) findViewById(R.id.lv_role_persons);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes persons directly, which is valid only because showPersons fills
                // both lists in the same order.
                ActivityIntentTools.openPersonInfoById(RoleAllPersonsActivity.this, persons.get(position).getPersonId());
            }
        });
        loadPersons(getIntent().getStringExtra("intent_appid"), getIntent().getStringExtra("intent_roleid"));
    }

    private void loadPersons(String appId, String roleId) {
        GetPersonByRoleIdRequest request = new GetPersonByRoleIdRequest(new Response.ResponseCallback<List<RolePersonInfo>>() {
            @Override
            protected void onSuccess(List<RolePersonInfo> result) {
                showPersons(result);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showToast(RoleAllPersonsActivity.this, error.getErrorMessage());
                // After the error toast, passing null clears any old rows and shows the empty
                // text.
                showPersons(null);
            }

            @Override
            protected boolean isCanceled() {
                // The request counts as canceled as soon as this activity is finishing.
                return isFinishing();
            }
        });
        // The company comes from the signed-in user; the app and role come from the extras read in
        // onCreate.
        request.setEid(Me.get().open_eid);
        request.setAppId(appId);
        request.setRoleId(roleId);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * The request gives null for a role without persons; the empty text shows then.
     */
    void showPersons(List<RolePersonInfo> result) {
        // Both lists are emptied first, so a later result replaces the rows rather than adding to
        // them; a null result leaves them empty.
        persons.clear();
        names.clear();
        if (result != null) {
            for (RolePersonInfo person : result) {
                persons.add(person);
                names.add(person.getName());
            }
        }
        adapter.notifyDataSetChanged();
        // A null result and an empty one both show the empty text: zero persons gives VISIBLE,
        // three gives GONE.
        emptyView.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
