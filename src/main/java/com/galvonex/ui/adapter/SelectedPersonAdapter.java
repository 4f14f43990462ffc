/*
 * Shows each PhonePeople as an avatar and a name. getView inflates act_selected_person_item only
 * when no recycled row is offered and caches its two views in SelectedPersonViewHolder as the
 * row's tag. It then loads the photo and sets the name for the item at that position.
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
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.List;

public class SelectedPersonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so edits to the caller's list appear once notifyDataSetChanged is called
     * on this adapter.
     */
    private List<PhonePeople> users;




    public SelectedPersonAdapter(Context context,  List<PhonePeople> users){
        this.context = context;
        this.users = users;
        mInflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectedPersonViewHolder holder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
            holder = new SelectedPersonViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SelectedPersonViewHolder) convertView.getTag();
        }

        PhonePeople user = users.get(position);
        // The raw photourl field and the value 180 go through appendSpecParam before loading;
        // displayDefaultPeopleImage then draws into the cached avatar view.
        String photoUrl = ImageLoaderUtils.appendSpecParam(user.photourl, 180);
        ImageLoaderUtils.displayDefaultPeopleImage(context, photoUrl, holder.avatarView);
        holder.nameView.setText(user.getName());
        return convertView;
    }

    class SelectedPersonViewHolder {
        ImageView avatarView;
        TextView nameView;

        /**
         * Looks up both views once per inflated row, so rebinding a recycled row needs no
         * searches.
         */
        public SelectedPersonViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        }
    }
}
