/*
 * Binds WiFi attendance entries into rows of checkin_group_wifi_item, showing each entry's SSID
 * and BSSID. bindView looks up the two text views once per row view, caches them in the view's
 * tag, and sets their text on every bind.
 */
package com.galvonex.checkin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.galvonex.checkin.data.DWifiAttendSetsBean;

public class DAttendWiFiListAdapter extends CommonListAdapter<DWifiAttendSetsBean> {

    public DAttendWiFiListAdapter(Context context) {
        super(context, R.layout.checkin_group_wifi_item);
    }


    @Override
    protected void bindView(DWifiAttendSetsBean wifiAttendBean, View convertView, int position) {

        ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
        // A row view without a holder is new; later binds of the same recycled view reuse the
        // cached text views.
        if (viewHolder == null) {
            viewHolder = new ViewHolder2();

            viewHolder.ssidView = (TextView) convertView
                    .findViewById(R.id.tv_wifi_name);
            viewHolder.bssidView = (TextView) convertView
                    .findViewById(R.id.tv_wifi_address);

            convertView.setTag(viewHolder);
        }
        // A null bean leaves whatever text the recycled view already shows.
        if (wifiAttendBean != null) {
            viewHolder.ssidView.setText(wifiAttendBean.getSsid());
            viewHolder.bssidView.setText(wifiAttendBean.getBssid());
        }
    }

    class ViewHolder2 {
        /** SSID 名称 */
        TextView ssidView;
        /** SSID 地址 */
        TextView bssidView;
    }
}
