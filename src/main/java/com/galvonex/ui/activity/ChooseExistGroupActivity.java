/*
 * Lets the user pick an existing chat group whose participants match a given MD5, or choose to
 * create a new group instead. newIntent packs the MD5 and the external-group flag, which onCreate
 * reads to query XTMessageDataHelper. The resulting cursor feeds ChooseGroupCursorAdapter and is
 * closed in onDestroy. Both choices finish with RESULT_OK: a group tap adds the group under the
 * "group" extra, while the create row returns no data.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ChooseGroupCursorAdapter;
import com.dornemex.eas.eclite.model.Group;

public class ChooseExistGroupActivity extends SwipeBackActivity {

    private ChooseGroupCursorAdapter groupAdapter;
    private Cursor groupCursor;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent newIntent(Context context, String md5, boolean isExternalGroup) {
        Intent intent = new Intent(context, ChooseExistGroupActivity.class);
        intent.putExtra("extra_participants_md5", md5);
        intent.putExtra("extra_participants_ext_group", isExternalGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_group);
        String md5 = getIntent().getStringExtra("extra_participants_md5");
        // Defaults to false when the extra is missing.
        boolean isExtGroup = getIntent().getBooleanExtra("extra_participants_ext_group", false);
        initActionBar(this);
        View view = findViewById(R.id.ll_create_group);
        ListView lv_group = (ListView) findViewById(R.id.lv_group_list);

        titleBar.setTopTitle(R.string.create_group_choose);
        Cursor cursor = XTMessageDataHelper.queryGroupsByParticipantsMd5(isExtGroup, md5);
        // Kept in a field so onDestroy can close it.
        groupCursor = cursor;
        groupAdapter = new ChooseGroupCursorAdapter(this, cursor);
        lv_group.setAdapter(groupAdapter);

        // RESULT_OK with no data tells the caller to create a new group instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object ret = groupAdapter.getItem(i);
                // Rows whose item is not a Group are ignored and the screen stays open.
                if (ret instanceof Group) {
                    Group group = (Group) ret;
                    Intent data = new Intent();
                    data.putExtra("group", group);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked so a cursor that is already closed is not closed again.
        if (groupCursor != null && !groupCursor.isClosed()) {
            groupCursor.close();
        }
    }
}
