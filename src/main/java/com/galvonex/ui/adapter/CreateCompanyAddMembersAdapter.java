/*
 * Lists the people picked while creating a company, each with a two-character badge, a name and a
 * delete button. The caller owns the persons list and registers an OnItemDeleteListener. A delete
 * click only reports the position, so removing the person and refreshing are the caller's job.
 * RecyclerView drives createHolder and bindItem through the standard adapter callbacks. The
 * current user's own row is shown without a delete button.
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
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class CreateCompanyAddMembersAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PersonDetail> persons;
    OnItemDeleteListener listener;

    public interface OnItemDeleteListener {
        public void onItemDelete(int position);
    }

    /**
     * Five badge backgrounds, one of which bindAvatar picks at random on each bind.
     */
    int[] bgResIds = {R.drawable.bg_shape_createcompany_member,
            R.drawable.bg_shape_createcompany_member1,
            R.drawable.bg_shape_createcompany_memmber2
            , R.drawable.bg_shape_createcompany_memmber3,
            R.drawable.bg_shape_createcompany_memmber4};

    /**
     * Leaves context and persons null, so createHolder and getItemCount need the two-argument
     * constructor to have been used.
     */
    public CreateCompanyAddMembersAdapter() {
    }

    public CreateCompanyAddMembersAdapter(Context context, List<PersonDetail> persons) {
        this.context = context;
        this.persons = persons;
    }

    /**
     * The badge text is the last two characters of the phone, e.g. "13800001234" gives "34". A
     * phone of two or fewer characters gives an empty badge.
     */
    private void bindAvatar(TextView tv, String phone) {
        String shownName = "";
        if (!StringUtils2.isEmpty(phone) && phone.length() > 2) {
            shownName = phone.substring(phone.length() - 2, phone.length());
        }

        // Math.random() is below 1, so the index is 0 to 4 and always within bgResIds. Because it
        // is drawn on every bind, a row's color can change when the row is rebound.
        int rndPos = (int) (Math.random() * 5);

        tv.setText(shownName);
        tv.setBackgroundResource(bgResIds[rndPos]);
    }

    public void bindItem(ViewHolder holder, final int pos) {
        // With no list or a null entry, the row keeps whatever the recycled holder last showed.
        if (persons == null) {
            return;
        }
        PersonDetail contact = persons.get(pos);
        if (contact == null) {
            return;
        }

        // the current user cannot remove themselves
        int visible = View.VISIBLE;
        // && binds tighter than ||, so the button hides when either the id equals Me.get().id or
        // the default phone equals UserPrefs.getCurrentInputUserName().
        if (!StringUtils2.isEmpty(contact.id) && contact.id.equals(Me.get().id)
                || !StringUtils2.isEmpty(contact.defaultPhone)
                && UserPrefs.getCurrentInputUserName().equals(contact.defaultPhone)) {
            visible = View.GONE;
        }

        holder.deleteButton.setVisibility(visible);


        // The badge is built from the phone, not the name, so two people with the same last two
        // digits look alike apart from color.
        bindAvatar(holder.avatarText, contact.defaultPhone);
        holder.nameView.setText(StringUtils2.isEmpty(contact.name) ? "" : contact.name);

        // The listener is called without a null check, so setOnItemDeleteListener must run before any click.
        // The position is the one captured at bind time.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemDelete(pos);
            }
        });
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.createcompany_recycle_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView avatarText;
        public TextView nameView;
        public ImageView deleteButton;

        public ViewHolder(View view) {
            super(view);
            avatarText = (TextView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_mid_1st_name);
            deleteButton = (ImageView) view.findViewById(R.id.iv_member_del_btn);
        }
    }
}
