/*
 * Binds OrganStructMembersViewItem rows into a shared contact list item showing avatar, name, job
 * line, badges and a left selection circle. With a PersonDetail, the row shows that person's data,
 * and the second line comes from the OrgInfo job. Without one, the name, icons, second line and
 * avatar are reset to blank. The circle follows the item's SelectCircleType. A click forwards the
 * item to the listener set through setItemClickListener.
 */
package com.galvonex.contact.navorg.providers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem;
import com.galvonex.ui.common.BaseHolder;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import yzj.multitype.ItemViewProvider;

public class OrganStructMembersProvider  extends ItemViewProvider {
    private Context mContext;
    /**
     * Must be set before any row is clicked, because the click handler calls it without a null
     * check.
     */
    private MembersItemClickListener itemClickListener;
    public OrganStructMembersProvider(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindMembers((OrganStructMembersViewHolder) holder, (OrganStructMembersViewItem) item);
    }

    protected void bindMembers(OrganStructMembersViewHolder holder, final OrganStructMembersViewItem item) {
        holder.commonListItem.setVisibility(View.VISIBLE);
        holder.contactInfoHolder.setAvatarVisibility(View.VISIBLE);
        holder.contactInfoHolder.setFirstLineTextSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_font_fs2));
        holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
        PersonDetail personDetail = item.getPersonDetail();
        OrgInfo orgInfo = item.getOrgInfo();
        if(personDetail!= null){
            holder.contactInfoHolder.setRightArrowVisibility(View.VISIBLE);
            // The badge size comes from dimen_36, cut from float to int.
            holder.contactInfoHolder.updateBadge(holder.contactInfoHolder.badgeView,personDetail,(int)mContext.getResources().getDimension(R.dimen.dimen_36));
            holder.contactInfoHolder.setFirstLineTextOrEmpty(personDetail.name);
            String personAvatarUrl = PersonDetailHelper.getPersonAvatar(personDetail);
            // Only manager == 1 shows the manager icon.
            holder.contactInfoHolder.setManagerIconShown(personDetail.manager == 1);
            // The part-time mark and the job line are updated only when OrgInfo exists.
            if(orgInfo != null){
                //是否显示兼职
                holder.contactInfoHolder.setPartTimeVisible(orgInfo.isParttimeJob());
                //显示任职
                if(TextUtils.isEmpty(orgInfo.job)){
                    // With no job, a named person gets the navorg_list_undefing string as the
                    // second line, while a person with an empty name gets no second line.
                    holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
                    if(!StringUtils2.isEmpty(personDetail.name)){
                        holder.contactInfoHolder.setSecondLineTextOrEmpty(mContext.getResources().getString(R.string.navorg_list_undefing));
                    }else{
                        holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
                    }

                }else{
                    holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
                    holder.contactInfoHolder.setSecondLineTextOrEmpty(orgInfo.job);
                }
            }
            holder.contactInfoHolder.loadPeopleAvatar(personAvatarUrl, personDetail.workStatus);
            // The PC-online icon is cleared in the else branch so that a reused row does not keep
            // it.
            if (personDetail.pcOnline) {
                holder.contactInfoHolder.setFirstLineDrawableRes(R.drawable.icon_pc_online);
            } else {
                holder.contactInfoHolder.clearFirstLineDrawables();
            }

        }else{
            // Placeholder branch: the leave badge is turned off at the app_main_item_head_height
            // size, and the text, manager and part-time marks, avatar and drawables are all reset.
            holder.contactInfoHolder.setRightArrowVisibility(View.VISIBLE);
            BaseHolder.setLeaveBadge(holder.contactInfoHolder.badgeView,false,(int)mContext.getResources().getDimension(R.dimen.app_main_item_head_height));
            holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
            holder.contactInfoHolder.setFirstLineTextOrEmpty("");
            holder.contactInfoHolder.setManagerIconShown(false);
            holder.contactInfoHolder.setPartTimeVisible(false);
            holder.contactInfoHolder.loadPeopleAvatar(null, "");
            holder.contactInfoHolder.clearFirstLineDrawables();
        }

        // The circle is shown first and hidden only for GONE, through the default branch; for
        // example, SELECT shows common_select_check.
        holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
        switch (item.getSelectCircleType()){
            case SELECT:
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
                break;
            case UN_SELECT:
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
               break;

            case DISABLE:
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
                break;
            default:
                holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }
        if(item.isShowDiverLine()){
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind, so a click reports the item currently bound to
        // the holder.
        holder.commonListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClicked(item);
            }
        });
    }

    public void setItemClickListener(MembersItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface MembersItemClickListener {
        void onItemClicked(OrganStructMembersViewItem item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createMembersHolder(layoutInflater, parent);
    }

    protected OrganStructMembersViewHolder createMembersHolder(LayoutInflater inflater, ViewGroup parent){
        View view = inflater.inflate(R.layout.v8_nav_org_normal_list_item, parent, false);
        return new OrganStructMembersViewHolder(view);
    }

    /**
     * Holds the row's CommonListItem, its ContactInfoHolder, and the divider, which starts visible
     * until a bind sets it.
     */
    public class  OrganStructMembersViewHolder extends RecyclerView.ViewHolder{
        private CommonListItem commonListItem;

        private ContactInfoHolder contactInfoHolder;

        private View divider;

        public OrganStructMembersViewHolder(View view) {
            super(view);
            commonListItem = view.findViewById(R.id.common_list_item);
            contactInfoHolder = commonListItem.getContactInfoHolder();
            divider = view.findViewById(R.id.common_item_withavatar_diverline);
            divider.setVisibility(View.VISIBLE);
        }
    }
}
