/*
 * Builds the member avatar grid and the member count label on the settings screen.
 * refreshParticipants rebuilds the persons list from the presenter's group in a fixed order: the
 * current user, then up to a limit of other participants, then optional "+add" and "-del"
 * placeholder entries. The grid adapter is rebuilt after each step. Each cell, when tapped, opens
 * the add flow, opens the removal screen for request 112, or opens the person's profile. bindViews
 * must run before any refresh, because notifyDataSetChanged uses the grid it looks up.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringResolver;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.look.LookGroupMemberActivity;
import com.galvonex.group.remove.RemoveGroupMemberActivity;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsPanel implements View.OnClickListener {
    private boolean isExpanded;
    private List<PersonDetail> persons;
    private GroupSettingActivity activity;
    private GroupSettingPresenter presenter;
    private SimpleGridView participantsGrid;
    private TextView countText;

    ParticipantsPanel(GroupSettingActivity activity, GroupSettingPresenter presenter) {
        this.isExpanded = true;
        this.persons = new ArrayList<>();

        this.activity = activity;
        this.presenter = presenter;
    }

    private void fillParticipants(Group group) {
        this.persons.clear();
        // The list was just cleared, so this check is false here and the current user always
        // becomes the first entry.
        if (!containsMe(this.persons)) {
            this.persons.add(getMe());
        }

        if (this.persons != null && this.persons.size() > 0 && group.paticipant != null && group.paticipant.size() > 0) {
            List<PersonDetail> otherPersons = limitParticipants(group, group.paticipant);
            if (otherPersons != null) {
                this.persons.addAll(otherPersons);
            }
        }
        notifyDataSetChanged();
    }

    private void addAddItem() {
        PersonDetail detail = new PersonDetail();
        detail.id = "+add";
        this.persons.add(detail);
        notifyDataSetChanged();
    }

    private void addDeleteItem() {
        PersonDetail detail = new PersonDetail();
        detail.id = "-del";
        this.persons.add(detail);
        notifyDataSetChanged();
    }

    private void updateActionItems() {
        // The add cell appears when the current user is manager of a manager-only group or when
        // anyone may add; the two conditions exclude each other, so it is added at most once. Only
        // managers get the delete cell.
        if (this.presenter.getGroup().isGroupManagerIsMe() && this.presenter.getGroup().isOnlyManagerCanAddMember()) {
            addAddItem();
        }

        if (!this.presenter.getGroup().isOnlyManagerCanAddMember()) {
            addAddItem();
        }

        if (this.presenter.getGroup().isGroupManagerIsMe()) {
            addDeleteItem();
        }
    }

    private List<PersonDetail> limitParticipants(Group group, List<PersonDetail> source) {
        ArrayList<PersonDetail> filtered = new ArrayList<>();
        if (group == null || source == null || source.size() <= 0) {
            return null;
        }

        // The limit keeps the grid at 14 cells, two rows of 7: a manager gets 11 others plus self,
        // add and delete; an open-group member gets 12 plus self and add; a restricted-group
        // member gets 13 plus self.
        int limit = 12;
        if (group.isGroupManagerIsMe()) {
            limit = 11;
        } else if (group.isOnlyManagerCanAddMember()) {
            limit = 13;
        }
        // Within the limit, the source list itself is returned and appended as is.
        if (source.size() <= limit) {
            return source;
        }

        for (int i = 0; i < limit; i++) {
            filtered.add(source.get(i));
        }
        return filtered;
    }


    private boolean containsMe(List<PersonDetail> list) {
        if (list == null) {
            return false;
        }
        for (PersonDetail detail : list) {
            if (detail != null && detail.id != null && Me.get().isCurrentMe(detail.id)) {
                return true;
            }
        }
        return false;
    }

    private PersonDetail getMe() {
        Me me = Me.get();
        PersonDetail meDetail = new PersonDetail();
        meDetail.id = me.id;
        meDetail.name = me.name;
        meDetail.photoId = me.photoId;
        meDetail.photoUrl = me.photoUrl;
        meDetail.hasOpened = 1;
        meDetail.status = 3;
        meDetail.logoBitmap = me.logoBitmap;

        return meDetail;
    }


    private class ParticipantAdapter implements SimpleGridView.GridAdapter {

        @Override
        public View createItemView(int position, ViewGroup parent) {
            // Inflated without attaching, because SimpleGridView adds the cell to its row itself.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.group_detail_participants_item, participantsGrid, false);

            final ImageView personImage = (ImageView) itemView.findViewById(R.id.image);
            final PersonDetail person = persons.get(position);
            if (person == null) {
                return itemView;
            }
            ((TextView) itemView.findViewById(R.id.name)).setText(person.name);

            // Changes the shared PersonDetail object, so the new status remains after this cell is
            // built.
            if (person.status == 0 && person.isExtPerson()) {
                person.status = 1;
            }

            // The placeholder ids select fixed icons; real members get their photo URL with the
            // 180 size parameter passed to the image loader.
            if ("+add".equals(person.id)) {
                personImage.setImageResource(R.drawable.detail_icon_more);
            } else if ("-del".equals(person.id)) {
                personImage.setImageResource(R.drawable.detail_icon_minus);
            } else {
                final String avatarUrl = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
                ImageLoaderUtils.displayPeopleImage(activity, avatarUrl, personImage);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s1 = person.id;
                    if (s1.equals("+add")) {
                        if (presenter.getGroup().groupType == Group.MULTI_GROUP) {
                            presenter.openAddMembers(2);
                        } else {
                            presenter.openAddMembers(1);
                        }
                        AnalyticsUtils.trackEvent("session_settings_adduser");
                    } else if (s1.equals("-del")) {
                        RemoveGroupMemberActivity.startForResult(activity, presenter.getGroup().groupId, 112);
                        AnalyticsUtils.trackEvent("session_settings_deleteuser");
                    } else {
                        // The profile opens in linked mode when the group is a linked space group
                        // or the user is a space main user.
                        final boolean isLinked = presenter.getGroup().isLinkSpaceGroup() || presenter.getModel().isSpaceMainUser();
                        ActivityIntentTools.openPersonInfoLinked(activity, person, isLinked);
                    }
                }
            });

            return itemView;
        }

        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }
    }


    private void notifyDataSetChanged() {
        // setAdapter clears and recreates every cell, so each add step redraws the whole grid;
        // this is skipped once the activity is finishing.
        if (!this.activity.isFinishing()) {
            this.participantsGrid.setAdapter(new ParticipantAdapter());
        }
    }

    public void refreshParticipants() {
        fillParticipants(this.presenter.getGroup());
        updateActionItems();
        if (this.countText != null) {
            TextView textView = this.countText;
            String countContent = "";
            if (!(this.presenter.getGroup() == null || this.presenter.getGroup().paticipant == null)) {
                // The count adds one to the full participant list for the self entry, so it can
                // exceed the grid: 20 participants show 21 while at most 13 others are drawn.
                countContent = String.format(StringResolver.getString(R.string.ext_502), new Object[]{Integer.valueOf(this.presenter.getGroup().paticipant.size() + 1)});
            }
            textView.setText(countContent);
        }
    }

    public void bindViews() {
        this.participantsGrid = (SimpleGridView) this.activity.findViewById(R.id.simple_grid_participants);
        // Seven columns is the width that the limits in limitParticipants are sized for.
        this.participantsGrid.setNumColumns(7);
        this.countText = (TextView) this.activity.findViewById(R.id.group_participant_count);
        this.activity.findViewById(R.id.group_participant_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group_participant_layout) {
            if (this.presenter.getModel() == null) {
                return;
            }
            Group group = this.presenter.getGroup();
            if (group == null) {
                return;
            }
            Intent intent;

            // A fake group is passed as the Group object; otherwise the member list is opened by
            // groupId and userId, with the result expected under request 113.
            if (group.isFake) {
                intent = LookGroupMemberActivity.newIntentForGroup(this.activity, group, this.presenter.getModel().isSpaceMainUser());
            } else {
                intent = LookGroupMemberActivity.newIntentForActivity(this.activity, group.groupId, this.presenter.getUserId(), group.isLinkSpaceGroup() || this.presenter.getModel().isSpaceMainUser());
            }
            this.activity.startActivityForResult(intent, 113);
        }
    }

    public void refresh() {
        refreshParticipants();
    }
}
