/*
 * Renders participant avatars in a grid, where entries with two sentinel ids stand for add and
 * remove buttons instead of people. Each bind resets the row's horizontal margins and either picks
 * the button icon or loads the avatar. It then tags the row with its PersonDetail so the shared
 * click handler can pass that person to OnParticipantClickListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class ParticipantRecyclerViewAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;

    private int totalWidth;
    private List<PersonDetail> persons;
    private Context mContext;

    public ParticipantRecyclerViewAdapter(Context context, List<PersonDetail> persons, int totalWidth) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.persons = persons;
        this.totalWidth = totalWidth;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        View layout;

        ViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.photo);
            layout = view.findViewById(R.id.layout);
        }
    }

    private int margin;

    public void bindParticipant(final ViewHolder holder, final int position){
        PersonDetail person = persons.get(position);
        if(person == null){
            return;
        }
        if(margin == 0){
            margin = (totalWidth - holder.photoView.getWidth() * 7) / 6;
        }
        // Requires GridLayoutManager layout params; left and right margins are zeroed while top
        // and bottom keep their values.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.layout.getLayoutParams();
        params.setMargins(0, params.topMargin, 0, params.bottomMargin);
        holder.layout.setLayoutParams(params);
        // The photo is tagged with the id and the layout with the whole person; click handling
        // reads the layout's tag.
        holder.photoView.setTag(person.id);

        // External people with status 0 are raised to status 1 on the model object itself, so the
        // change outlives this row.
        if (null != person && person.status == 0 && person.isExtPerson()) {
            person.status = 1;
        }
        // Sentinel ids: "+add" shows the more icon and "-del" the minus icon; every other id loads
        // its photo.
        if ("+add".equals(person.id)) {
            holder.photoView.setImageResource(R.drawable.detail_icon_more);
        } else if ("-del".equals(person.id)) {
            holder.photoView.setImageResource(R.drawable.detail_icon_minus);
        } else {
            // Adds the spec parameter 180 to the photo URL before loading.
            String url = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
            ImageLoaderUtils.displayDefaultPeopleImage(mContext, url, holder.photoView);
        }
        holder.layout.setTag(person);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still receives clicks.
                if(onItemClickListener != null){
                    onItemClickListener.onParticipantClick(v, (PersonDetail)v.getTag());
                }
            }
        });
    }

    public interface OnParticipantClickListener{
        void onParticipantClick(View view, PersonDetail person);
    }

    private OnParticipantClickListener onItemClickListener;

    public void setOnParticipantClickListener(OnParticipantClickListener listener) {
        onItemClickListener = listener;
    }

    public ViewHolder createParticipantViewHolder(final ViewGroup parent, int viewType){
        View contentView = mLayoutInflater.inflate(R.layout.v8_fag_xtchat_setting_participant, parent, false);
        return new ViewHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return null == persons ? 0 : persons.size();
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindParticipant((ViewHolder) holder, position);
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                         int viewType) {
        return createParticipantViewHolder(parent, viewType);
    }

}
