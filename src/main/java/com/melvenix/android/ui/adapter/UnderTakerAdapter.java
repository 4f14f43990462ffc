/*
 * Shows a list of undertaker entries, each as a row with an avatar loaded through the image loader
 * and a name. The entries are held in an internal list that setData replaces as a whole. Rows are
 * inflated from the application context and reused through a holder stored in the view's tag.
 */
package com.melvenix.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.viewholder.IconTextViewHolder;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;

import java.util.ArrayList;
import java.util.List;

public class UnderTakerAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setData supplies entries.
     */
    private List<GetActionUnderTakerParams.UnderTaker> underTakers = new ArrayList<>();

    @Override
    public int getCount() {
        return underTakers.size();
    }

    @Override
    public Object getItem(int position) {
        return underTakers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconTextViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.item_img_word, null);
            holder = new IconTextViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IconTextViewHolder) convertView.getTag();
        }

        // The image loads into the holder's icon, with the common placeholder drawable passed for
        // both drawable arguments.
        ImageLoaderUtils.displayMaskedImage(MelvenixApplication.getContext(), underTakers.get(position).icon, holder.icon, R.drawable.common_img_place_pic, R.drawable.common_img_place_pic, true);
        holder.name.setText(underTakers.get(position).name);
        return convertView;
    }

    /**
     * A null list is ignored and keeps the old entries. This method does not call
     * notifyDataSetChanged, so the caller must call it for the rows to redraw.
     */
    public void setData(List<GetActionUnderTakerParams.UnderTaker> datas) {
        if (datas != null) {
            underTakers.clear();
            underTakers.addAll(datas);
        }
    }
}
