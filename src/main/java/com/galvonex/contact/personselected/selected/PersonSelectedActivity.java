/*
 * Screen that lists the selected persons, each row with a remove control, under a title showing
 * the count. The list does not travel in the intent: start puts it in ObjectHolder2 before
 * launching, and initView reads it from there. On back, the edited list goes back into the holder
 * and the result is RESULT_OK with intent_is_confirm_to_end false. If the activity is recreated
 * from saved state and the holder is empty, listMissing is set and back returns RESULT_CANCELED
 * instead.
 */
package com.galvonex.contact.personselected.selected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.DividerDecorations;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中联系人列表页面
 */
public class PersonSelectedActivity extends SwipeBackActivity {

    private PersonSelectedAdapter adapter;

    private boolean listMissing;

    public static void start(Activity act, List<PersonDetail> pds, int requestCode) {
        Intent intent = new Intent(act, PersonSelectedActivity.class);
        ObjectHolder2.getInstance().setObject(pds);
        act.startActivityForResult(intent, requestCode);
    }

    private void initView() {
        // The holder is read once and cleared right away; the list is put back when state is saved,
        // so a recreated activity finds it again.
        Object obj = ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().clear();
        List<PersonDetail> pds = null;
        if (null != obj) {
            pds = (List<PersonDetail>) obj;
        }
        // No list in the holder gives an empty list, so the adapter never gets null.
        if (null == pds) {
            pds = new ArrayList<>();
        }

        adapter = new PersonSelectedAdapter(this, pds);
        RecyclerView rv = findViewById(R.id.act_person_selected_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(DividerDecorations.createHeaderFooterDivider(this, 0, 0));
        rv.setAdapter(adapter);
        adapter.setItemRemoveListener(new PersonSelectedAdapter.ItemRemoveListener() {
            @Override
            public void onItemRemoved(int size) {
                updateTitle(size);
            }
        });
        // The title starts from the item count and is then updated from each removal callback.
        updateTitle(adapter.getItemCount());
    }

    private void updateTitle(int size) {
        titleBar.setTopTitle(ResourceUtils.formatString(R.string.personcontact_select_common_view_title, new Object[]{String.valueOf(size)}));
    }

    @Override
    public void onBackPressed() {
        // Cancels with no data instead of handing back the empty list built in initView.
        if (listMissing) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent();
        // The result list goes back through the holder; the intent only carries the flag.
        ObjectHolder2.getInstance().setObject(adapter.getDatas());
        intent.putExtra("intent_is_confirm_to_end", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_selected);

        initTitleBar(this);
        titleBar.getTopLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must be worked out before initView, which clears the holder. It is true only for a
        // restored activity that finds nothing in the holder.
        listMissing = null != savedInstanceState && null == ObjectHolder2.getInstance().getObject();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != adapter && !listMissing) {
            ObjectHolder2.getInstance().setObject(adapter.getDatas());
        }
    }

}
