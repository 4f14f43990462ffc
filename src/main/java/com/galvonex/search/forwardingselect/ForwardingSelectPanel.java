/*
 * Drives the bottom bar for picking several people to forward to, inside the search screen of the
 * given Activity. The constructor wires the bar only when the search is multi-select and otherwise
 * hides it. The panel keeps the caller's list of chosen people and a list of group-participant ids
 * that can never be picked. selectPerson toggles a person in that list, enforces the count limit,
 * refreshes the strip and the confirm button, and then asks the Activity to redraw. The Activity
 * must be a SearchCommonActivity, because confirm, loadParticipants and selectPerson cast to it.
 */
package com.galvonex.search.forwardingselect;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.search.SearchParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部转发选择面板。
 */

public class ForwardingSelectPanel {

    /**
     * Holds the list passed to the constructor, not a copy, so additions and removals are visible
     * to whoever owns it. New picks go in at index 0. When it is null, selectPerson cannot add or
     * remove anyone.
     */
    private List<PersonDetail> selectedPersons;// 当前已选择的人员
    /**
     * Ids of people already in the group. selectPerson returns early for any of them, and only
     * loadParticipants fills this list.
     */
    private List<String> selectedIds = new ArrayList<>();// 过滤的已选择的人员id list
    private ListView mListView;
    private TextView confirmButton;
    private HorizontalListView selectedPersonsView;
    private SelectedPersonAdapter selectedAdapter;
    private Activity activity;
    private SearchParam searchParam;


    /**
     * If the activity is null, the constructor returns at once and leaves every field null. In
     * single-select mode it only hides the bottom bar.
     */
    public ForwardingSelectPanel(Activity activity, SearchParam searchParam, List<PersonDetail> persons) {
        if (activity == null) {
            return;
        }
        this.searchParam = searchParam;
        this.activity = activity;
        if (searchParam.isMultiSelect()) {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.VISIBLE);
            mListView = (ListView) activity.findViewById(R.id.search_listview);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            // Converts 50dp to pixels for the screen density and uses it as the list's bottom
            // margin, which leaves room for the bottom bar made visible above.
            params.setMargins(0, 0, 0, ImageCaptureUtil.dip2px(activity, 50.0F));
            mListView.setLayoutParams(params);
            selectedPersons = persons;
            confirmButton = (TextView) activity.findViewById(R.id.confirm_btn);
            selectedPersonsView = (HorizontalListView) activity.findViewById(R.id.hlv_selected_person);
            selectedAdapter = new SelectedPersonAdapter(activity, selectedPersons);
            selectedPersonsView.setAdapter(selectedAdapter);
            selectedPersonsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A tapped chip is always in selectedPersons, so selectPerson(p, false) takes
                    // the removal branch and deselects it. The size check skips a position that is
                    // out of range for the current list.
                    if (selectedPersons != null && i < selectedPersons.size()) {
                        PersonDetail p = selectedPersons.get(i);
                        if (p != null) {
                            selectPerson(p, false);
                        }
                    }
                }
            });
            if (selectedPersons != null
                    && selectedPersons.size() > 0) {
                // The label shows the count, e.g. 3 chosen people are formatted into the ext_113
                // string. The button stays enabled while the list is non-empty and is disabled
                // with the ext_212 text when it is empty or null.
                confirmButton.setText(String.format(
                        ResourceUtils.getString2(R.string.ext_113),
                        selectedPersons.size() ));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setText(R.string.ext_212);
                confirmButton.setEnabled(false);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        ((SearchCommonActivity) activity).finishSelection(true);
                    }

                }
            });
            // Group participants are loaded only when the search carries a group id, so that they
            // are excluded from selection from the start.
            if(!TextUtils.isEmpty(searchParam.getGroupId())){
                loadParticipants(searchParam.getGroupId());
            }
        } else {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
        }

    }

    /**
     * Appends the id of each cached participant of the group, without removing duplicates. It then
     * hands the list to the activity even when nothing was found.
     */
    private void loadParticipants(String groupId){
        if(!StringUtils2.isBlank(groupId)){
            List<PersonDetail> pes = Cache.getGroupParticipants(groupId);
            if(pes!=null&&pes.size() > 0){
                for(PersonDetail p:pes){
                    selectedIds.add(p.id);
                }
            }
        }

        ((SearchCommonActivity)activity).setSelectedIds(selectedIds);
    }

    public List<PersonDetail> getSelectedPersons() {
        return selectedPersons;
    }

    /**
     * Runs in three steps. An id in selectedIds is ignored. A person already in the list is
     * removed unless forceSelect is set. Otherwise the person is added at the front, subject to
     * the limit. After a change it refreshes the strip, the confirm label and the activity.
     */
    public void selectPerson(PersonDetail conversation,
                             boolean forceSelect) {
        // This exclusion check comes first, so a group participant can be neither added nor
        // removed here. Note that conversation.id is read before any null check on conversation.
        if (selectedIds != null && selectedIds.size() > 0 && selectedIds.contains(conversation.id)) {
            return;
        }
        if (selectedPersons != null && selectedPersons
                .contains(conversation)) {

            // 如果已经选择，就取消选择
            if (!forceSelect) {
                int index = selectedPersons
                        .indexOf(conversation);
                selectedPersons.remove(index);
            }
        } else {
            if (conversation != null && selectedPersons != null) {
                if (searchParam != null && searchParam.isMultiSelect()) {
                    // 选择的人员不允许超过某一个人数上限
                    if (selectedPersons != null
                            && selectedPersons.size() >= 9 && !searchParam.isConfirmToEnd() && !searchParam.isNoSelectLimit()) {
                        Toast.makeText(activity, R.string.forward_max_count, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                // Inserting at 0 shows the newest pick first in the horizontal strip.
                selectedPersons.add(0, conversation);
            }
        }

        selectedAdapter.notifyDataSetChanged();
        if (selectedPersons != null
                && selectedPersons.size() > 0) {
            confirmButton.setText(String.format(
                    ResourceUtils.getString2(R.string.ext_113),
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(ResourceUtils
                    .getString2(R.string.ext_212));
            confirmButton.setEnabled(false);
        }
        ((SearchCommonActivity) activity).notifyDataSetChanged();
    }
}
