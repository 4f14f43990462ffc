/*
 * Shows a list of three organisation types, each with a tip, and opens EnterpriseAuthInputActivity
 * with the type the user taps. onCreate fills the adapter with two-element rows. bindView shows
 * index 0 as the heading and index 1 as the tip, and passes index 0 on when the row is tapped.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.OrgTypeConfig;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证类型选择页面
 */
public class EnterpriseAuthTypeActivity extends MelveNixFragmentActivity {

    private Activity mAct;
    private String businessLicenseTip = ResourceUtils.getString2(R.string.contact_apply_company_business_license_if_you_have);
    private String governmentTip = ResourceUtils.getString2(R.string.contact_government_organization_should_apply_organization_license);
    private String organizationTip = ResourceUtils.getString2(R.string.contact_apply_organization_license_if_do_not_belong_government);

    private ListView listView;


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTopTitle(R.string.contact_please_choose_team_tyle);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the adapter's click listener can start the next activity with this activity as
        // the context.
        mAct = this;
        setContentView(R.layout.act_enterauth_type);
        bindTitleBar(this);

        listView = findViewById(R.id.listview);
        AuthTypeAdapter adapter = new AuthTypeAdapter(mAct, R.layout.list_auth_type_item);
        listView.setAdapter(adapter);
        List<String[]> data = new ArrayList<>();
        // Each row is {type name, tip}; the type name is both the heading and the value handed to
        // the input screen.
        data.add(new String[]{OrgTypeConfig.enterpriseImType, businessLicenseTip});
        data.add(new String[]{OrgTypeConfig.institutionsType, governmentTip});
        data.add(new String[]{OrgTypeConfig.otherOrgType, organizationTip});
        adapter.setData(data);
    }

    class AuthTypeAdapter extends CommonListAdapter<String[]> {

        public AuthTypeAdapter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        protected void bindView(String[] item, View view, int position) {
            // The holder is cached in the view tag, so the findViewById lookups run only the first
            // time a row view is bound; recycled views reuse it.
            AuthTypeViewHolder viewHolder = (AuthTypeViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new AuthTypeViewHolder(view);
                view.setTag(viewHolder);
            }
            viewHolder.headView.setText(item[0]);
            viewHolder.contentView.setText(item[1]);
            // A new listener is set on every bind, replacing the one a recycled view carried, so a
            // tap always uses the type of the item now shown.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnterpriseAuthInputActivity.start(mAct, item[0]);
                }
            });

        }

        private class AuthTypeViewHolder {
            public View view;
            public TextView headView, contentView;

            public AuthTypeViewHolder(View view) {
                // The tap target is the inner ll_clicked layout, not the whole row view.
                this.view = view.findViewById(R.id.ll_clicked);
                headView = view.findViewById(R.id.tv_head);
                contentView = view.findViewById(R.id.tv_content);
            }
        }
    }
    
}
