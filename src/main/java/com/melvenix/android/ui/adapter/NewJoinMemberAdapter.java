/*
 * Lists newly joined members with an avatar, name, job title and a greet button. getView inflates
 * a row or reuses one with its holder in the tag, and bindPerson fills it. Pressing the button
 * marks the person as greeted and refreshes the list so the button restyles. It then writes the
 * person to the cache and asks the hosting activity to open a chat.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.fragment.ColleagueNewMembersActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 新加入成员列表
 *
 */
public class NewJoinMemberAdapter extends BaseAdapter {

    private List<PersonDetail> personList;

    /**
     * Must be a ColleagueNewMembersActivity, because the button click casts it to open a chat.
     */
    private Activity activity;
    private final int pageSize = 10;

    public NewJoinMemberAdapter(Activity activity,
                                List<PersonDetail> persons) {
        this.activity = activity;
        this.personList = persons;
    }

    /**
     * Replaces only the list reference. The list redraws after notifyDataSetChanged.
     */
    public void setPersons(List<PersonDetail> persons) {
        personList = persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for any rows.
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
        NewJoinViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_member_newjoin_item, null);
            holder = new NewJoinViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewJoinViewHolder) convertView.getTag();
        }
        bindPerson(holder, person, position);
        return convertView;
    }

    private void bindPerson(NewJoinViewHolder holder, final PersonDetail person, int position) {
        String name = person.name;
        String jobTitle = person.jobTitle;

        String url = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
        ImageLoaderUtils.displayPeopleImage(activity, url, holder.avatarView);

        // Blank names and the literal text "null" both show as empty; other names are trimmed.
        if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
            holder.nameView.setText(name.trim());
        } else {
            holder.nameView.setText("");
        }

        // join button
        if (person.greeted == 1) {
            // A greeted value of 1 gives the white button with fc2 text. Any other value falls to
            // the default style with fc6.
            holder.joinButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
            holder.joinButton.setTextColor(activity.getResources().getColor(R.color.fc2));
        } else {
            holder.joinButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
            holder.joinButton.setTextColor(activity.getResources().getColor(R.color.fc6));
        }
        // Without a usable job title the line is set to GONE, so it takes no space under the name.
        if (StringUtils2.isNotEmpty(jobTitle) && !"null".equals(jobTitle)) {
            holder.departmentView.setVisibility(View.VISIBLE);
            holder.departmentView.setText(jobTitle.trim());
        } else {
            holder.departmentView.setText("");
            holder.departmentView.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so a click always sees the person at the current
        // position, not one from an earlier use of the row.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (person != null) {
                    AnalyticsUtils.trackEvent("sayhello");

                    // Setting greeted before notifyDataSetChanged makes the rebind pick the white
                    // style.
                    person.greeted = 1;
                    notifyDataSetChanged();
                    PersonCacheHelper.getInstance().updateDetail(person, false);
                    ((ColleagueNewMembersActivity) activity).openChat(person);
                }
            }
        });
    }

    private class NewJoinViewHolder {
        ImageView avatarView;
        TextView nameView;
        Button joinButton;
        TextView departmentView;

        public NewJoinViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.common_member_item_iv_avatar);
            nameView = (TextView) view.findViewById(R.id.common_member_item_tv_name);
            joinButton = (Button) view.findViewById(R.id.colleague_join_confirm_btn);
            departmentView = (TextView) view.findViewById(R.id.common_member_item_tv_department);
        }
    }
}
