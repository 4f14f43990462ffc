/*
 * Lists PersonInfo entries, each with a circular avatar, a name, a job title and an invite check
 * image, so that several people can be picked at once. bindItem draws each row from personList and
 * marks it from checkedList. Taps on the check image go to the InviteClickListener with the person
 * and position. The adapter never edits either list itself, so whoever owns the listener must
 * change checkedList and then refresh the adapter.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonInfo;

import java.util.List;

public class OneKeyAddExtFriendsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PersonInfo> personList;
    private List<PersonInfo> checkedList;
    private InviteClickListener inviteClickListener;

    public OneKeyAddExtFriendsAdapter(Context context, List<PersonInfo> personList, List<PersonInfo> checkedList, InviteClickListener inviteClickListener) {
        this.context = context;
        this.personList = personList;
        this.checkedList = checkedList;
        this.inviteClickListener = inviteClickListener;
    }

    public void bindItem(OneKeyViewHolder holder, final int position) {
        // A null or empty list leaves the recycled holder as it was.
        if (personList == null || personList.size() <= 0) {
            return;
        }
        final PersonInfo person = personList.get(position);
        // Loads photoUrl as a circle, with common_img_people as the default image.
        ImageLoaderUtils.displayDefaultCircle(context, person.photoUrl, holder.photoView, R.drawable.common_img_people);
        //职务 OR 公司
        if (TextUtils.isEmpty(person.jobTitle)) {
            holder.companyText.setVisibility(View.GONE);
        } else {
            holder.companyText.setVisibility(View.VISIBLE);
            holder.companyText.setText(person.jobTitle);
        }
        // Same rule for the name: hidden when empty, shown otherwise.
        if (TextUtils.isEmpty(person.name)) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.name);
        }
        // The check image shows checked only when checkedList contains the person.
        // Membership uses PersonInfo.equals, so a different but equal object counts as
        // checked.
        if (checkedList != null && checkedList.contains(person)) {
            holder.checkBox.setBackgroundResource(R.drawable.onekey_invite_checked);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.onekey_invite_uncheck);
        }

        // inviteClickListener is called with no null check, so the constructor must be given a
        // non-null listener.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteClickListener.onInviteClick(person, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Needs a non-null personList, although bindItem tolerates null.
        return personList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OneKeyAddExtFriendsAdapter.OneKeyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public OneKeyAddExtFriendsAdapter.OneKeyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new OneKeyAddExtFriendsAdapter.OneKeyViewHolder(LayoutInflater.from(context).inflate(R.layout.onekey_invite_recycle_item, parent, false));
    }

    public class OneKeyViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView nameText;
        TextView companyText;
        ImageView checkBox;

        public OneKeyViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_famous_photo);
            checkBox = itemView.findViewById(R.id.iv_onekey_invite_check);
            nameText = itemView.findViewById(R.id.tv_famous_name);
            companyText = itemView.findViewById(R.id.tv_famous_company);
        }
    }

    public interface InviteClickListener {
        void onInviteClick(PersonInfo person, int position);
    }
}
