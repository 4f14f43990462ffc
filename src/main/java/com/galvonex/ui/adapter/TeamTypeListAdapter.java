/*
 * Drives a RecyclerView from a list of string maps. A map with a non-null "type" value becomes a
 * header row, and any other map becomes an item row that reads its "name" value. Headers pick an
 * icon by comparing the type with two localized strings and "temp"; "temp" hides both the icon and
 * the text. Item rows show the part of the name before "##" and keep the full name as the view
 * tag. The adapter itself is the click listener for item views, and it forwards that tag to the
 * ItemClickListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Map;

public class TeamTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Starts empty, so the list has no rows until setItems is called.
     */
    private ArrayList<Map<String,String>> items = new ArrayList<>();
    private ItemClickListener listener = null;

    /**
     * The values returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int TYPE_HEADER = 0;  // Header
    private final int TYPE_ITEM = 1;    // Normal item

    public TeamTypeListAdapter(Context mContext) {
        this.context= mContext;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null "type" value counts as a header, even when the map also has a "name".
        return items.get(position).get("type")!=null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == TYPE_HEADER){
            String type = items.get(position).get("type");

            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            // Both views are made visible first because a recycled header may have been a "temp"
            // header that hid them.
            headerViewHolder.iconView.setVisibility(View.VISIBLE);
            headerViewHolder.textView.setVisibility(View.VISIBLE);

            if(ResourceUtils.getString2(R.string.enterprise_im).equals(type)){
                headerViewHolder.iconView.setBackgroundResource(R.drawable.create_btn_enterprise);
            }
            else if(ResourceUtils.getString2(R.string.other_org_ext).equals(type)){
                headerViewHolder.iconView.setBackgroundResource(R.drawable.create_btn_others);
            }
            else if("temp".equals(type)){
                headerViewHolder.iconView.setVisibility(View.GONE);
                headerViewHolder.textView.setVisibility(View.GONE);
            }else{
                headerViewHolder.iconView.setBackgroundResource(R.drawable.create_btn_government);
            }
            headerViewHolder.textView.setText(type + "");
        }else{
            String name = items.get(position).get("name");
            ListViewHolder listViewHolder = (ListViewHolder)holder;
            // The full name is stored as the tag, and onClick hands it to the listener, so the
            // listener gets the part after "##" as well.
            listViewHolder.itemView.setTag(name);

            // For example, "Sales##42" shows "Sales", and a name without "##" is shown whole. The
            // name must be non-null, or split throws.
            String[] strs = name.split("##");
            String text ="";
            if(strs != null){
                text = strs[0];
            }
            listViewHolder.textView.setText(text + "");
        }
    }

    @Override
    public void onClick(View view) {
        if(this.listener != null){
            this.listener.onItemClick(view,(String)view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if(viewType == TYPE_HEADER){
            View view = inflater.inflate(R.layout.item_rv_type_list_header,parent,false);
            holder = new HeaderViewHolder(view);
        }else{
            View view = inflater.inflate(R.layout.item_rv_type_list,parent,false);
            // One adapter-wide listener is attached at creation, and the tag set in
            // onBindViewHolder tells rows apart.
            view.setOnClickListener(this);
            holder = new ListViewHolder(view);
        }
        return holder;
    }

    /**
     * Takes a raw ArrayList, which must hold Map<String,String> entries. Null is ignored and the
     * previous list stays. Otherwise the given list object is kept and every row is redrawn.
     */
    public void setItems(ArrayList items){
        if(items == null)
            return;

        this.items = items;
        notifyDataSetChanged();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView textView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.im_item_rv_list_header);
            textView = (TextView) itemView.findViewById(R.id.tv_item_rv_list_header);
        }
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        public ListViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_rv_type_list);
        }
    }

    public interface ItemClickListener{
        void onItemClick(View v,String tag);
    }
}
