/*
 * Lists departments in a RecyclerView, with each row showing only the final "/"-separated part of
 * the department's name. The list given to the constructor is held by reference and never replaced
 * here. Rows are created and bound through the public createItemViewHolder and bindItem, which the
 * adapter overrides call.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class DepartmentBottomAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<OrgInfo> departments;

    public DepartmentBottomAdapter(Context context, List<OrgInfo> departments) {
        this.context = context;
        this.departments = departments;
    }

    @Override
    public int getItemCount() {
        // The constructor's list must not be null, or this throws.
        return departments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because createItemViewHolder only ever creates DepartmentViewHolder.
        bindItem((DepartmentViewHolder) holder, position);
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        DepartmentViewHolder(View view) {
            super(view);
            nameView=view.findViewById(R.id.tv_depname);
        }
    }

    public DepartmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.department_select_bottom_item, parent, false);
        return new DepartmentViewHolder(view);
    }

    /**
     * A null department or empty name leaves the row blank.
     */
    public void bindItem(final DepartmentViewHolder holder, final int position) {
        OrgInfo orgInfo = departments.get(position);
        if (orgInfo == null || StringUtils2.isEmpty(orgInfo.getName())) {
            holder.nameView.setText("");
            return;
        }
        // show only the last segment of a "/"-separated department path
        String[] nameSplit = orgInfo.name.split("/");
        // "A/B/C" splits to three parts and shows "C", while "A/" splits to ["A"] and shows "A". A
        // name of just "/" splits to an empty array, so the else branch shows "/" itself.
        if (nameSplit.length > 0) {
            holder.nameView.setText(nameSplit[nameSplit.length-1]);
        }else {
            holder.nameView.setText(orgInfo.getName());
        }
    }


}
