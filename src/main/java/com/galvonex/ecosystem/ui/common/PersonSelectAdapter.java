/*
 * Binds one user row into a CommonListItem contact view. The name is the title, department and job
 * title form the subtitle, and the avatar comes from the photo URL. The check icon is tied to a
 * shared EcoCheckState. Tapping the row adds the user to that state or removes them, then redraws
 * the icon. With checkDisabled the icon shows a disabled image and no click listener is set.
 * Subclasses supply isForViewType.
 */
package com.galvonex.ecosystem.ui.common;

import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.selection.EcoCheckState;
import com.galvonex.resources.app.AppResource;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

public abstract class PersonSelectAdapter<E extends AbsSpaceItemView> implements RecyclerItemDelegate<AbsSpaceItemView> {

    private boolean checkDisabled;
    /**
     * Shared selection state; the checked status is read from it on each bind and each click,
     * never kept on the row.
     */
    private EcoCheckState userSelector;

    public PersonSelectAdapter(boolean checkDisabled, EcoCheckState userSelector) {
        this.checkDisabled = checkDisabled;
        this.userSelector = userSelector;
    }

    private void bindCheck(final ContactInfoHolder infoHolder, boolean checked) {
        infoHolder.setCheckIcon(checked ? AppResource.Drawable2.common_select_check : AppResource.Drawable2.common_select_uncheck);
    }

    @Override
    public void convert(final ViewHolder holder, AbsSpaceItemView originItem, int position) {
        // The cast relies on the subclass claiming only EcoUser rows.
        final EcoUser user = (EcoUser) originItem;
        final ContactInfoHolder infoHolder = ((CommonListItem) holder.getView(
                AppResource.Id.item_person_selected_cli)).getContactInfoHolder();
        // 0 is View.VISIBLE, so both the avatar and the check icon are shown.
        infoHolder.setAvatarVisibility(0);
        infoHolder.setCheckIconVisibility(0);
        infoHolder.setTitle(user.getName());
        // Hides the subtitle only when both department and job title are empty; otherwise the
        // non-empty ones are joined with a space.
        if (TextUtils.isEmpty(user.getDepartment()) && TextUtils.isEmpty(user.getJobTitle())) {
            infoHolder.setSubtitleVisibility(View.GONE);
        } else {
            infoHolder.setSubtitleVisibility(View.VISIBLE);
            // For example, department "Sales" with an empty job title gives "Sales"; department
            // "Sales" and job title "Lead" give "Sales Lead".
            infoHolder.setSubtitle(TextUtils.isEmpty(user.getDepartment()) ? user.getJobTitle()
                    : TextUtils.isEmpty(user.getJobTitle()) ? user.getDepartment()
                    : user.getDepartment() + " " + user.getJobTitle());
        }
        infoHolder.setAvatarUrl(ImageLoaderUtils.appendSpecParam(user.getPhotoUrl(), 180));
        if (checkDisabled) {
            infoHolder.setCheckIcon(AppResource.Drawable2.common_btn_check_disable);
        } else {
            // Membership is checked by the user's tag data, not by object identity.
            bindCheck(infoHolder, userSelector.containsTag(user.getEcoTagData()));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The state is read again at click time, so the tap flips whatever the
                    // selector holds now, even if it changed elsewhere after binding.
                    boolean isChecked = !userSelector.containsTag(user.getEcoTagData());
                    if (isChecked) {
                        userSelector.addUser(user);
                    } else {
                        userSelector.removeUser(user);
                    }
                    // The icon is redrawn only after the selector is updated, so the two stay in
                    // step.
                    bindCheck(infoHolder, isChecked);
                }
            });
        }
    }

    @Override
    public int getItemLayoutId() {
        return AppResource.Layout2.item_cli_contact;
    }
}
