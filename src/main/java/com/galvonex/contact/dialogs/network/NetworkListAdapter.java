/*
 * Shows each network as a list row with its icon, its name, a check mark on the row whose id
 * matches the stored current network id, and a dimmed look with a status label for frozen
 * companies. The adapter keeps the list reference it is given and does not copy it, so the owner
 * can refill that list and call notifyDataSetChanged to redraw.
 */
package com.galvonex.contact.dialogs.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.List;

public class NetworkListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the popup's own list object, which NetworkPopup clears and refills in place; rows
     * always reflect its current contents.
     */
    private List<CompanyContact> networks;

    private CompanyContact selectedContact = null;

    public NetworkListAdapter(Context context, List<CompanyContact> networks) {
        this.networks = networks;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkViewHolder holder;

        // Recycled rows reuse the holder stored as the view tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_mynetwork_item, parent, false);
            holder = new NetworkViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NetworkViewHolder) convertView.getTag();
        }

        // The ListView's header is not counted in this position, so it indexes the list directly.
        CompanyContact cc = networks.get(position);
        // Set the contact's icon and name to the ViewHolder

        ImageLoaderUtils.displayTransformedImage(mContext, cc.networkPhotoUrl,
                holder.iconView, R.drawable.changeteam_tip_placeholder, true);
        holder.nameView.setText(cc.networkName);

        // 根据ID显示默认选中网络
        boolean isActiveNetwork = !TextUtils.isEmpty(UserPrefs.getNetworkId()) &&
                !TextUtils.isEmpty(cc.networkId) &&
                UserPrefs.getNetworkId().equals(cc.networkId);
        // Both ids must be non-empty, so rows with an empty id never match an empty stored id; for
        // example, a stored id "n1" puts the check only on the row whose networkId is "n1".
        boolean isSelected = isActiveNetwork;
        boolean isFrozenCompany = cc.isFrozenCompany();
        // Show or hide checkbox based on selection
        holder.checkView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (isSelected) {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.theme_fc18));
        }
        // Both branches set the status label, the icon alpha and the text color, because a
        // recycled row may still carry the frozen styling of an earlier row.
        if (isFrozenCompany) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.iconView.setAlpha(0.5f);
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.fc3));
        } else{
            holder.statusView.setVisibility(View.GONE);
            holder.iconView.setAlpha(1f);
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.fc1));
        }

        return convertView;
    }

    // ViewHolder class for efficient list item rendering
    class NetworkViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;
        TextView statusView;

        /**
         * The ids are looked up in popwindow_mynetwork_item, the layout that getView inflates.
         */
        public NetworkViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_network_name);
            iconView = view.findViewById(R.id.iv_network_icon);
            checkView = view.findViewById(R.id.iv_network_check);
            statusView = view.findViewById(R.id.tv_network_status);
        }
    }

}
