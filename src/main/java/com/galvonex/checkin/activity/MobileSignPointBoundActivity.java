/*
 * Lets the user pick an allowed sign-point distance from five fixed meter values, showing a check
 * mark beside the value passed in. A row tap stores that row's label and finishes at once. Because
 * finish is overridden, every path that calls it returns RESULT_OK with the current label, which
 * is the preselected one if nothing was tapped.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;

import java.util.ArrayList;

public class MobileSignPointBoundActivity extends SwipeBackActivity {

    private ArrayList<String> boundOptions = new ArrayList<>();
    private ListView boundListView;
    private BoundAdapter adapter;

    private String selectedBound;

    /**
     * The value is read from the tapped row's own label text, so it matches the formatted strings
     * built in loadBoundOptions exactly.
     */
    private void setupListeners() {
        boundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.tv_sign_boundvalue);
                selectedBound = tv.getText().toString();
                adapter.notifyDataSetChanged();
                finish();
            }
        });
    }

    private void initAdapter() {
        adapter = new BoundAdapter(this);
        boundListView.setAdapter(adapter);
    }

    /**
     * 设置允许误差范围
     */
    private void loadBoundOptions() {
        // The preselected value is matched to rows by string equality, so it must be the output of
        // the same format string used below (for example the label for 100) or no row is checked.
        Bundle bundle = getIntent().getExtras();
        selectedBound = bundle.getString("preboundsvalue");

        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 50));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 100));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 200));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 300));
        boundOptions.add(getString(R.string.checkin_sign_point_bound_meter, 500));
        adapter.setDataList(boundOptions);
    }

    private void initViews() {
        boundListView = (ListView) findViewById(R.id.managment_setcheckpointbound_listview);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.checkin_sign_point_range);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * The result is always RESULT_OK, so the caller cannot tell a tap apart from a plain back
     * exit; both carry the label, which may be null if none was passed in.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("forresultpreboundsvalue", selectedBound);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The adapter must exist before loadBoundOptions calls setDataList on it, and the list view
     * must be found before the adapter and listener are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_selectbound);
        bindTitleBar(this);
        initViews();
        initAdapter();
        setupListeners();
        loadBoundOptions();
    }

    /**
     * Inner class, so bindItem reads the activity's selectedBound each time a row is drawn.
     */
    private class BoundAdapter extends CommonListAdapter<String> {

        public BoundAdapter(Context context) {
            super(context, R.layout.checkpoint_boundselect_item);
        }

        @Override
        protected void bindItem(String item, View convertView, int position) {
            // Row views are cached in a holder stored as the view's tag, so a recycled row skips
            // the findViewById lookups.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.labelText = (TextView) convertView.findViewById(R.id.tv_sign_boundvalue);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.im_sign_bound);
                convertView.setTag(holder);
            }
            holder.labelText.setText(item);
            if (item.equals(selectedBound)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            TextView labelText;
            ImageView checkIcon;
        }
    }
}
