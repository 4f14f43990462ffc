/*
 * Lists leaders in groups set by fromType. Entries with fromType 1 sit under a default-leader
 * title and have a switch; other entries sit under an assign-leader title without one.
 * bindLeaderRow compares a row's fromType with the row above to decide whether the row starts a
 * group (divider and title shown) or continues it. Tapping the switch sends a
 * SaveSubUsersDefaultParentsReq for that leader along with personId, and on failure turns the
 * switch back and shows a toast. When showDelete is set, entries other than fromType 1 show a
 * delete button that passes the person to a LeaderDeleteListener.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.SaveSubUsersDefaultParentsReq;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import java.util.List;

public class LeaderListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context context;
    List<PersonInfo2> list;

    /**
     * Optional; when it is not set, a delete tap does nothing.
     */
    private LeaderDeleteListener listener;
    /**
     * Recomputed on every getView by scanning the whole list for an entry with fromType 2.
     */
    private boolean hasExternalMember = false;
    /**
     * Read on every bind, so the list must be redrawn for delete buttons to appear or hide after
     * this changes.
     */
    private boolean showDelete = false;
    /**
     * Sent as the request's personId when a switch is toggled; it is null until setPersonId is
     * called.
     */
    private String personId;

    public LeaderListAdapter(List<PersonInfo2> list, Context context) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(LeaderDeleteListener listener) {
        this.listener = listener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_establish_leader_item, null);
            holder = new LeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LeaderViewHolder) convertView.getTag();
        }
        // The full list is scanned for each row bound, so drawing n rows checks up to n times the
        // list length.
        hasExternalMember = hasExternalMember(list);
        bindLeaderRow(list, position, holder);

        return convertView;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * Stops at the first entry with fromType 2; a null or empty list gives false. Example:
     * fromTypes [1, 2, 3] return true after two checks.
     */
    private boolean hasExternalMember(List<PersonInfo2> list) {
        if (list == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).fromType == 2) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A row starts a group when it is at position 0 or when the entry above has a different
     * fromType. Example: fromTypes [1, 1, 3] give a default-leader title on row 0, no title on row
     * 1 and an assign-leader title on row 2. If entries of one fromType are not next to each
     * other, their title appears again.
     */
    private void bindLeaderRow(final List<PersonInfo2> list, final int position, final LeaderViewHolder holder) {
        if (list == null || list.size() <= 0) {
            return;
        }
        int fromType = list.get(position).fromType;
        // A lone entry always starts its group, so this branch draws the same result as the
        // position 0 branch below.
        if (list.size() == 1) {
            if (fromType == 1) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(R.string.contact_leader_default_leader);
                holder.titleSuffixView.setVisibility(View.VISIBLE);
                holder.titleSuffixView.setText(R.string.contact_leader_report_to_default_leaders);
                holder.nameView.setText(list.get(position).personName);
                ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                holder.switchView.setVisibility(View.VISIBLE);
                // The switch is on only when the entry's type is 1; any other type shows it off.
                holder.switchView.setChecked(list.get(position).type == 1);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(context.getString(R.string.contact_leader_assign_leader));
                holder.titleSuffixView.setVisibility(View.GONE);
                holder.nameView.setText(list.get(position).personName);
                ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                holder.switchView.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {// 某一组的第一个
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.VISIBLE);
                if (fromType == 1) {
                    holder.titleView.setText(context.getString(R.string.contact_leader_default_leader));
                    holder.titleSuffixView.setVisibility(View.VISIBLE);
                    holder.titleSuffixView.setText(context.getString(R.string.contact_leader_report_to_default_leaders));
                    holder.nameView.setText(list.get(position).personName);
                    ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                    holder.switchView.setVisibility(View.VISIBLE);
                    holder.switchView.setChecked(list.get(position).type == 1);
                } else {
                    holder.titleView.setText(R.string.contact_leader_assign_leader);
                    holder.titleSuffixView.setVisibility(View.GONE);
                    holder.nameView.setText(list.get(position).personName);
                    ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                    holder.switchView.setVisibility(View.GONE);
                }
            } else {
                // The row continues the group above, so the divider and title are hidden and the
                // title texts are left untouched. Only the name, the photo and, for fromType 1,
                // the switch are set.
                if (list.get(position - 1).fromType == fromType) {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.titleLayout.setVisibility(View.GONE);
                    holder.nameView.setText(list.get(position).personName);
                    ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                    if (fromType == 1) {
                        holder.switchView.setVisibility(View.VISIBLE);
                        holder.switchView.setChecked(list.get(position).type == 1);
                    } else {
                        holder.switchView.setVisibility(View.GONE);
                    }
                } else {
                    if (fromType == 1) {
                        holder.dividerView.setVisibility(View.VISIBLE);
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(context.getString(R.string.contact_leader_default_leader));
                        holder.titleSuffixView.setVisibility(View.VISIBLE);
                        holder.titleSuffixView.setText(context.getString(R.string.contact_leader_report_to_default_leaders));
                        holder.nameView.setText(list.get(position).personName);
                        ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                        holder.switchView.setVisibility(View.VISIBLE);
                        holder.switchView.setChecked(list.get(position).type == 1);
                    } else {
                        holder.dividerView.setVisibility(View.VISIBLE);
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleView.setText(context.getString(R.string.contact_leader_assign_leader));
                        holder.titleSuffixView.setVisibility(View.GONE);
                        holder.nameView.setText(list.get(position).personName);
                        ImageLoaderUtils.displayDefaultPeopleImage(context, list.get(position).photoUrl, holder.iconView);
                        holder.switchView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // 默认直接汇报对象不显示删除按钮
        if (showDelete && fromType != 1) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind so that a recycled row's handlers use this row's
        // position and holder. An OnClickListener, unlike a checked-change listener, does not fire
        // on the setChecked calls made while binding, so binding sends no requests.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDefaultLeader(context, holder.switchView, position);
            }
        });


        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The person is read from the list at tap time, at the position captured when
                    // the row was bound.
                    listener.onLeaderDelete(list.get(position));
                }
            }
        });
    }

    /**
     * Called from the switch's click listener. By then the switch has already toggled, so
     * isChecked is the state the tap produced. Checked gives newType 1 and unchecked gives 0.
     */
    private void toggleDefaultLeader(Context context, final SwitchCompat toggle, final int position) {
        // With a null list or an entry with no personId, nothing is sent and the switch keeps the
        // position the tap gave it.
        if (list == null || StringUtils2.isEmpty(list.get(position).personId)) {
            return;
        }
        final int newType;
        if (toggle.isChecked()) {
            newType = 1;
        } else {
            newType = 0;
        }
        SaveSubUsersDefaultParentsReq request = new SaveSubUsersDefaultParentsReq();
        // defaultParentId is the tapped leader, ptype the new type and personId the adapter's
        // person.
        request.defaultParentId = list.get(position).personId;
        request.ptype = newType;
        request.personId = personId;
        // The callback casts its result to NetResponse before checking for success.
        NetClient.sendRequest(request, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((NetResponse) result);
            }

            public void handleResponse(NetResponse response) {
                if (response.isSuccess()) {
                    // Stores the type that was sent, so later binds draw the same
                    // check. The entry updated is whatever sits at position when the response
                    // arrives.
                    list.get(position).type = newType;
                } else {
                    // Undoes the tap on failure: a failed check (newType 1) is set back to
                    // unchecked, and a failed uncheck back to checked. The entry's type is left as
                    // it was, so later binds draw the old state.
                    toggle.setChecked(newType == 1 ? false : true);
                    ToastUtils2.show(context, context.getString(R.string.contact_error_server));
                }
            }
        });

    }

    /**
     * Looks up all eight row views once per inflated row; the holder is then reused through the
     * row tag.
     */
    private class LeaderViewHolder {
        public TextView dividerView;
        public LinearLayout titleLayout;
        public TextView titleView;
        public TextView titleSuffixView;
        public ImageView iconView;
        public TextView nameView;
        public SwitchCompat switchView;
        public TextView deleteView;

        public LeaderViewHolder(View convertView) {
            dividerView = (TextView) convertView
                    .findViewById(R.id.tv_leader_divide_line);
            titleLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_leader_title);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            titleSuffixView = (TextView) convertView
                    .findViewById(R.id.tv_title_suffix);
            iconView = (ImageView) convertView
                    .findViewById(R.id.iv_leader_icon);
            nameView = (TextView) convertView
                    .findViewById(R.id.tv_leader_name);
            switchView = (SwitchCompat) convertView
                    .findViewById(R.id.switch_choose_defaultleader);
            deleteView = (TextView) convertView
                    .findViewById(R.id.right_btn_delete);
        }
    }

    /**
     * Gets the person whose delete button was tapped; the adapter itself does not change its list.
     */
    public interface LeaderDeleteListener {
        void onLeaderDelete(PersonInfo2 person);
    }
}
