/*
 * Binds PersonDetail rows into a contact list item, reusing a holder kept as the view tag. The
 * constructor flags decide whether the second text line, an alphabet title and a right arrow are
 * shown. Two setters add a per-person job title override and a transparent row background. getView
 * picks the background, then bindPerson fills the avatar, manager icon, title, name, job title and
 * badge through the ContactInfoHolder of the shared ContactItemHolder.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.HashMap;
import java.util.List;

/**
 * 人员列表
 *
 */
public class PersonListAdapter extends BaseAdapter {

    private List<PersonDetail> personList;

    private final int pageSize = 10;

    private Context mContext;
    /**
     * Keyed by person id. A non-empty value here replaces the person's own jobTitle.
     */
    private HashMap<String, String> jobTitleMap;
    private boolean showLeftIcon = false;
    private boolean showAlphabetTitle = false;
    private boolean showCheckBox = false;
    private boolean transparentBackground = false;

    public PersonListAdapter(Context ctx,
                             List<PersonDetail> personList,
                             boolean showLeftIcon,
                             boolean showAlphabetTitle,
                             boolean showCheckBox) {
        this.mContext = ctx;
        this.personList = personList;
        this.showLeftIcon = showLeftIcon;
        this.showAlphabetTitle = showAlphabetTitle;
        this.showCheckBox = showCheckBox;
    }

    /**
     * Takes effect on the next bind. Call notifyDataSetChanged to redraw rows already shown.
     */
    public void setJobTitleMap(HashMap<String, String> map) {
        jobTitleMap = map;
    }

    public void setTransparent(boolean transparent) {
        this.transparentBackground = transparent;
    }

    @Override
    public int getCount() {
        return personList != null ? personList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return personList != null ? personList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonDetail person = personList.get(position);
        PersonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item, null);
            holder = new PersonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        // Set on every getView so a recycled row follows the current transparency setting.
        if (transparentBackground) {
            holder.contactHolder.contactInfoHolder.setRootBackgroundRes(mContext.getResources().getColor(R.color.transparent));
        } else {
            holder.contactHolder.contactInfoHolder.setRootBackgroundRes(R.drawable.selector_listview_item);
        }
        bindPerson(holder, person, position);
        return convertView;
    }

    private void bindPerson(PersonViewHolder holder, final PersonDetail person, int position) {
        String name = person.name;
        String jobTitle = person.jobTitle;
        // The map wins only when it holds a non-empty title for this id. A missing or empty entry
        // keeps person.jobTitle.
        if (jobTitleMap != null && !TextUtils.isEmpty(jobTitleMap.get(person.id))) {
            jobTitle = jobTitleMap.get(person.id);
        }
        String url = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
        holder.contactHolder.contactInfoHolder.loadPeopleAvatar(url, person.workStatus);
        // showLeftIcon sets the second line's visibility here. An empty job title further down
        // still hides it, so this is only the starting state.
        if (showLeftIcon) {
            holder.contactHolder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
        } else {
            holder.contactHolder.contactInfoHolder.setSecondLineVisibility(View.GONE);
        }
        // The manager icon appears only when manager equals 1.
        if (person.manager == 1) {
            holder.contactHolder.contactInfoHolder.setManagerIconVisibility(View.VISIBLE);
        } else {
            holder.contactHolder.contactInfoHolder.setManagerIconVisibility(View.GONE);
        }
        // Position 0 always shows the title. Later rows show it only when isFirstAlphabet is set,
        // so a list grouped by letter gets one header per group. titleView gets person.stort even
        // when its layout ends up hidden.
        if (showAlphabetTitle) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(person.stort);
            holder.titleLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.titleLayout.setVisibility(person.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        }
        if (showCheckBox) {
            holder.contactHolder.contactInfoHolder.setRightArrowVisibility(View.VISIBLE);
        } else {
            holder.contactHolder.contactInfoHolder.setRightArrowVisibility(View.GONE);
        }
        // A blank name or the literal "null" gives an empty first line; other names are trimmed.
        if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
            holder.contactHolder.contactInfoHolder.setFirstLineTextOrEmpty(name.trim());
        } else {
            holder.contactHolder.contactInfoHolder.setFirstLineTextOrEmpty("");
        }
        if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
            holder.contactHolder.contactInfoHolder.setSecondLineTextOrEmpty(jobTitle.trim());
        } else {
            holder.contactHolder.contactInfoHolder.setSecondLineTextOrEmpty("");
            // This runs after the showLeftIcon step, so it hides the second line for persons
            // without a job title even when showLeftIcon is set.
            holder.contactHolder.contactInfoHolder.setSecondLineVisibility(View.GONE);
        }
        // The badge size comes from the dimen_36 resource, which getDimension converts to pixels
        // and the cast cuts to an int.
        holder.contactHolder.contactInfoHolder.updateBadge(holder.contactHolder.contactInfoHolder.badgeView
                , person, (int) mContext.getResources().getDimension(R.dimen.dimen_36));
    }

    private class PersonViewHolder {
        LinearLayout titleLayout;
        TextView titleView;

        ContactItemHolder contactHolder;

        /**
         * Both this holder and ContactItemHolder read their views from the same
         * colleague_list_item root.
         */
        public PersonViewHolder(View view) {
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            titleView = (TextView) view.findViewById(androidx.media.R.id.title);

            contactHolder = new ContactItemHolder(view);
        }
    }
}
