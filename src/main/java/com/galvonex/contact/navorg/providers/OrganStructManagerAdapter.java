/*
 * Horizontal adapter that shows each manager as an avatar with a badge and a name. The list is
 * replaced as a whole through setManagers, which refreshes every row, and a null list shows no
 * rows. Tapping an avatar opens that person's info screen for a result with request code 2, so the
 * context must be an Activity.
 */
package com.galvonex.contact.navorg.providers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.utils.ContactUtils;

import java.util.List;

public class OrganStructManagerAdapter extends RecyclerView.Adapter {

    List<PersonDetail> managers;
    Context context;
    /**
     * Reassigned on every bind, so it refers only to the badge of the row bound most recently.
     */
    public BadgeView badgeView;

    public OrganStructManagerAdapter(List<PersonDetail> managers, Context context) {

        this.context = context;
        this.managers = managers;
    }


    /**
     * Draws the icon at its minimum size to the right of the text with 8 px of padding, and
     * removes any left, top or bottom drawables.
     */
    private void setRightDrawable(TextView tv, int drawbleId) {
        Drawable drawable = tv.getContext().getResources().getDrawable(drawbleId);
        tv.setCompoundDrawablePadding(8);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    private void clearRightDrawable(TextView tv) {
        tv.setCompoundDrawables(null, null, null, null);
    }

    public void bindPerson(ViewHolder viewHolder, int postion) {
        if (managers == null) {
            return;
        }
        // A null entry returns before anything in the row is bound.
        final PersonDetail person = managers.get(postion);
        if (person == null) {
            return;
        }
        String photoUrl = PersonDetailHelper.getPersonAvatar(person);

        // Loads the avatar once with a circular default, then again with the person's workStatus;
        // both calls use common_img_people as the placeholder.
        ImageLoaderUtils.displayDefaultCircle(context, photoUrl, viewHolder.photo, R.drawable.common_img_people);

        //设置小角标显示
        badgeView = new BadgeView(context, viewHolder.photo);
        ContactUtils.updateBadge(badgeView, person);
        ImageLoaderUtils.displayAppCenterImage(MelvenixApplication.getContext(), photoUrl, viewHolder.photo, R.drawable.common_img_people, false, person.workStatus, 10, 14, 20);

        viewHolder.nameView.setVisibility(View.VISIBLE);
        // The name is trimmed. Without a name the default phone is shown, and with neither,
        // setText is not called.
        if (!StringUtils2.isEmpty(person.name)) {
            viewHolder.nameView.setText(person.name.trim());
        } else if (!StringUtils2.isEmpty(person.defaultPhone)) {
            viewHolder.nameView.setText(person.defaultPhone);
        }
        // The icon is cleared in the else branch, so a recycled row does not keep a stale
        // PC-online mark.
        if (person.pcOnline) {
            setRightDrawable(viewHolder.nameView, R.drawable.icon_pc_online);
        } else {
            clearRightDrawable(viewHolder.nameView);
        }
        viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityIntentTools.openPersonInfoForResult((Activity) context, person, 2);
            }
        });

    }

    public void setManagers(List<PersonDetail> managers) {
        this.managers = managers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return managers == null ? 0 : managers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        bindPerson(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The view type is ignored, so every row uses the same layout.
     */
    public ViewHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.xt_nav_org_quick_person_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView photo;
        LinearLayout photoLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            photoLayout = itemView.findViewById(R.id.Layout_Photo);
            photo = itemView.findViewById(R.id.photo);
            nameView = itemView.findViewById(R.id.person_name);

        }
    }
}
