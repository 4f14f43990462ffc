/*
 * Shows company role tags in ListView rows, with the role name on the left and the person count on
 * the right. Rows reuse a RoleViewHolder stored in each view's tag. The icon and centre text are
 * hidden on every bind.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;

import java.util.List;

public class RoleTagAdapter extends BaseAdapter {

    List<CompanyRoleTagInfo> roleTags;
    Context context;


    public RoleTagAdapter(Context context, List<CompanyRoleTagInfo> roleTags) {
        this.roleTags = roleTags;
        this.context = context;
    }

    @Override
    public int getCount() {
        return roleTags.size();
    }

    @Override
    public Object getItem(int position) {
        return roleTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleViewHolder viewHolder = null;
        // Inflates a new row and caches its holder only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v8_single_list_item, parent, false);
            viewHolder = new RoleViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (RoleViewHolder) convertView.getTag();
        }
        viewHolder.leftText.setText(roleTags.get(position).getRolename());
        viewHolder.leftIcon.setVisibility(View.GONE);
        viewHolder.centerText.setVisibility(View.GONE);

        // An empty person count clears the right text explicitly, so a recycled row does not keep
        // the previous role's count. A count of "12" is shown as is.
        if(StringUtils2.isEmpty(roleTags.get(position).getPersonCount())){
            viewHolder.rightText.setText("");
        }else{
            viewHolder.rightText.setText(roleTags.get(position).getPersonCount());
        }
        return convertView;
    }


    /**
     * Holds the row's child views. The arrow is looked up but never changed by the adapter.
     */
    class RoleViewHolder {

        ImageView leftIcon;
        TextView leftText;
        TextView centerText;
        ImageView rightArrow;
        TextView rightText;

        public RoleViewHolder(View view) {
            leftIcon = view.findViewById(R.id.left_icon);
            rightArrow = view.findViewById(R.id.right_arrow);
            leftText = view.findViewById(R.id.left_text);
            centerText = view.findViewById(R.id.center_text);
            rightText = view.findViewById(R.id.right_text);
        }

    }


}
