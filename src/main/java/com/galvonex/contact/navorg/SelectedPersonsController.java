/*
 * Manages the bottom bar of selected people in a person picker activity: it shows or hides the
 * bar, binds the selection list to a horizontal avatar strip, and keeps the confirm button's label
 * and enabled state in step with the list size. Changes go through togglePerson, togglePersons or
 * setSelectedPersons. Each mutates the list object the caller passed in, then refreshes the strip
 * and button, and asks the host OrganSearchActivity to redraw. Tapping an avatar deselects that
 * person, and the confirm button finishes the activity with result 0.
 */
package com.galvonex.contact.navorg;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class SelectedPersonsController {
    // 已选中的人
    private List<PersonDetail> selectedPersons;
    // 已选中的人的个数
    private TextView confirmButton;
    private RecyclerView searchListView;

    private HorizontalListView selectedPersonsList;
    private SelectedPersonAdapter selectedAdapter;

    // 排除在外的人员列表
    private List<String> excludedIds = new ArrayList<>();

    private Activity activity;

    /**
     * With a null activity nothing is bound, and every field except excludedIds stays null.
     */
    public SelectedPersonsController(Activity activity, boolean showBottom, List<PersonDetail> selectedPersons) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        if (showBottom) {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.VISIBLE);
            searchListView = activity.findViewById(R.id.search_listview);
            // Gives the search list a 50dp bottom margin while the bar is visible; the cast
            // requires the list's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchListView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ImageCaptureUtil.dip2px(activity, 50.0F));
            searchListView.setLayoutParams(layoutParams);
            this.selectedPersons = selectedPersons;
            confirmButton = activity.findViewById(R.id.confirm_btn);
            selectedPersonsList = activity.findViewById(R.id.hlv_selected_person);
            // The adapter shares the selection list, so notifyDataSetChanged in
            // refreshConfirmButton is enough to show in-place changes.
            selectedAdapter = new SelectedPersonAdapter(activity, this.selectedPersons);
            selectedPersonsList.setAdapter(selectedAdapter);
            selectedPersonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 选中状态下，点击 头像,删除选中列表中人
                    if (selectedPersons == null || position >= selectedPersons.size()) {
                        return;
                    }
                    PersonDetail pDetail = selectedPersons.get(position);
                    if (pDetail != null) {
                        // The tapped person is already in the list, so passing false lets the
                        // toggle remove them.
                        togglePerson(pDetail, false);
                    }
                }
            });

            // Sets the starting label, using the same rule as refreshConfirmButton.
            if (this.selectedPersons != null && this.selectedPersons.size() > 0) {
                confirmButton.setText(String.format(ResourceUtils.getString2(R.string.personcontactselect_btn_text_with_size_confirm),
                        this.selectedPersons.size()));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setText(ResourceUtils.getString2(R.string.confirm));
                confirmButton.setEnabled(false);
            }

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the host to OrganSearchActivity, so the controller only works inside
                    // that activity.
                    if (SelectedPersonsController.this.activity != null) {
                        ((OrganSearchActivity) SelectedPersonsController.this.activity).finishWithResult(0);
                    }
                }
            });
        } else {
            activity.findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
        }
    }

    // 刷新确认键
    public void refreshConfirmButton() {
        // Redraws the avatar strip first, because every mutation path calls this method after
        // changing the shared list.
        selectedAdapter.notifyDataSetChanged();
        // With 3 people selected, the count format string receives 3 and the button is enabled. An
        // empty or null list shows the plain confirm text and disables the button.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setText(String.format(ResourceUtils.getString2(R.string.personcontactselect_btn_text_with_size_confirm),
                    selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(ResourceUtils.getString2(R.string.confirm));
            confirmButton.setEnabled(false);
        }
    }

    public List<PersonDetail> getSelectedPersons() {
        return selectedPersons;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the adapter and any caller
     * holding the list see the new content. A null or empty argument leaves the selection empty.
     */
    public void setSelectedPersons(List<PersonDetail> stldList) {
        selectedPersons.clear();
        if (stldList != null && stldList.size() > 0) {
            selectedPersons.addAll(stldList);
        }
        refreshConfirmButton();
        ((OrganSearchActivity) activity).notifyDataSetChanged();
    }

    /**
     * Adds the person at the front if absent, or removes them if present unless onlyAddOp is true;
     * contains and remove rely on PersonDetail.equals. Excluded ids return early without a
     * refresh, but an add-only call for someone already selected still refreshes.
     */
    public void togglePerson(PersonDetail personDetail, boolean onlyAddOp) {
        // 检测需要排除的人員列表
        if (excludedIds != null && excludedIds.size() > 0 && excludedIds.contains(personDetail.id)) {
            return;
        }
        if (selectedPersons != null && selectedPersons.contains(personDetail)) {
            if (!onlyAddOp) {
                selectedPersons.remove(personDetail);
            }
        } else {
            if (personDetail != null && selectedPersons != null) {
                // New picks go to index 0, so the strip shows the latest choice first.
                selectedPersons.add(0, personDetail);
            }
        }

        refreshConfirmButton();

        ((OrganSearchActivity) activity).notifyDataSetChanged();
    }

    /**
     * The flag sets one direction for the whole batch: false removes each listed person, true adds
     * each one not yet selected at index 0. Adding A, B, C therefore puts them as C, B, A ahead of
     * the earlier picks. excludedIds is not checked, and a null or empty batch returns without
     * refreshing.
     */
    public void togglePersons(List<PersonDetail> persons, boolean onlyAddOp) {
        if (persons == null || persons.size() <= 0) {
            return;
        }
        for (PersonDetail p : persons) {
            if (selectedPersons != null && p != null) {
                if (!onlyAddOp) {
                    selectedPersons.remove(p);
                } else {
                    if (!selectedPersons.contains(p)) {
                        selectedPersons.add(0,p);
                    }
                }
            }
        }
        refreshConfirmButton();

        ((OrganSearchActivity) activity).notifyDataSetChanged();
    }
}
