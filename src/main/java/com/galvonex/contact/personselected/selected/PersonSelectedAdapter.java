/*
 * RecyclerView adapter that binds each PersonDetail to a contact row showing the name, an
 * external-person tag and the avatar, plus a remove button. Tapping remove deletes that person
 * from the adapter's data list, animates the removal and reports the new size to the optional
 * listener. PersonSelectedActivity reads the edited list back through getDatas.
 */
package com.galvonex.contact.personselected.selected;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.ui.common.ContactInfoHolder;
import com.galvonex.ui.common.CommonListItem;

import java.util.List;

public class PersonSelectedAdapter extends CommonAdapter<PersonDetail> {

    protected interface ItemRemoveListener {
        void onItemRemoved(int size);
    }

    /**
     * Optional; if it is null, removals still happen but nobody is told.
     */
    private PersonSelectedAdapter.ItemRemoveListener itemRemoveListener;

    public PersonSelectedAdapter(Context mContext, List<PersonDetail> mDatas) {
        super(mContext, R.layout.item_cli_contact, mDatas);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, View rootView) {
        super.onViewHolderCreated(holder, rootView);
        CommonListItem item = (CommonListItem) holder.getView(R.id.item_person_selected_cli);
        item.getContactInfoHolder().getRemoveView().setVisibility(View.VISIBLE);

        item.getContactInfoHolder().setDepartmentVisibility(View.GONE);
        item.getContactInfoHolder().setArrowVisibility(View.GONE);
        item.getContactInfoHolder().setCheckboxVisibility(View.GONE);
    }

    @Override
    protected void convert(ViewHolder holder, PersonDetail item, int position) {

        CommonListItem contactListItem = (CommonListItem) holder.getView(R.id.item_person_selected_cli);
        ContactInfoHolder personInfoHolder = contactListItem.getContactInfoHolder();

        String nameStr = item.name;
        // A name that is null, empty or the literal text "null" is shown blank.
        if (TextUtils.isEmpty(nameStr) || TextUtils.equals("null", nameStr)) {
            nameStr = "";
        }
        personInfoHolder.setName(nameStr);
        personInfoHolder.setExtPersonTagVisibility(item.isExtPerson() ? View.VISIBLE : View.GONE);

        String imgId = item.photoUrl;
        //头像所取比例大小
        imgId = ImageLoaderUtils.appendSpecParam(imgId, 180);
        //设置头像
        personInfoHolder.setAvatarUrl(imgId);

        // The tag holds the holder, not the position, so a click reads the current adapter
        // position even after earlier removals have shifted the rows.
        personInfoHolder.getRemoveView().setTag(holder);
        personInfoHolder.getRemoveView().setOnClickListener(removeClickListener);
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            // Skips clicks when the holder has no valid position, which getAdapterPosition reports
            // as -1, or the position is out of range. Example: in a list of 3, removing row 1
            // leaves 2 items and the listener gets 2.
            if (position >= 0 && position < getDatas().size()) {
                getDatas().remove(position);
                notifyItemRemoved(position);

                if (null != itemRemoveListener) {
                    itemRemoveListener.onItemRemoved(getDatas().size());
                }
            }
        }
    };

    public void setItemRemoveListener(ItemRemoveListener listener) {
        this.itemRemoveListener = listener;
    }

}
