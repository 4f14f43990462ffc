/*
 * Backs a person list that can be filtered, grouped by letter and given check boxes. shown()
 * rebuilds the visible list from persons and keyword on each call. getCount, getItem, getView and
 * the three SectionIndexer methods all read that list, so every position refers to the filtered
 * rows. Display flags take effect at the next getView. Only setKeyword and setSelectedPersons call
 * notifyDataSetChanged themselves, so the caller must refresh after any other setter. letterOf
 * supplies the letter that both the row headers and the sections group by.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择列表：每行一个人（头像、名字、职位或部门），可带字母分组头、左侧勾选框，编辑模式下带删除按钮。
 * 勾选状态读自 selectedPersons（与调用方共用同一个 list）；编辑模式下点删除按钮会在 BusProvider 上发
 * {@link DeletePersonEvent}，由页面把人移出列表。
 */
public class ContactSelectAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<PersonDetail> persons;
    /**
     * Not final because setSelectedPersons swaps it. When it is null, isSelected reports no one as
     * selected.
     */
    private List<PersonDetail> selectedPersons;
    private final String groupId;

    private boolean showCheckBox;
    private boolean readOnly;
    private boolean editMode;
    private boolean showSectionHeader;
    private boolean showDepartment;
    /**
     * Every other flag starts false, so by default there are no check boxes, headers, count or
     * edit buttons. Rows start out selectable.
     */
    private boolean selectable = true;
    private boolean showCount;
    /**
     * A null or empty keyword means no filtering.
     */
    private String keyword;

    public ContactSelectAdapter(Context context, List<PersonDetail> persons, List<PersonDetail> selectedPersons) {
        this(context, persons, selectedPersons, null);
    }

    /**
     * groupId is the group the list belongs to (null for none); its persons are shown as they are.
     */
    public ContactSelectAdapter(Context context, List<PersonDetail> persons, List<PersonDetail> selectedPersons,
                                String groupId) {
        this.context = context;
        // A null list becomes an empty one so counting and filtering need no null checks. A given
        // list is kept as it is, so the caller's later changes show after a refresh.
        this.persons = persons != null ? persons : new ArrayList<PersonDetail>();
        this.selectedPersons = selectedPersons;
        this.groupId = groupId;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Alias of setShowCheckBox; like the other aliases below, it does not refresh the list.
     */
    public void setShowSelection(boolean showSelection) {
        setShowCheckBox(showSelection);
    }

    /** Read only: the check boxes are shown disabled and clicks on them do nothing. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Edit mode shows a delete button on each row instead of the check box. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEditable(boolean editable) {
        setEditMode(editable);
    }

    public void setShowSectionHeader(boolean showSectionHeader) {
        this.showSectionHeader = showSectionHeader;
    }

    public void setSectionEnabled(boolean enabled) {
        setShowSectionHeader(enabled);
    }

    public void setShowHeader(boolean showHeader) {
        setShowSectionHeader(showHeader);
    }

    /** The second line shows the department (else the job title). */
    public void setShowDepartment(boolean showDepartment) {
        this.showDepartment = showDepartment;
    }

    public void setShowDetail(boolean showDetail) {
        setShowDepartment(showDetail);
    }

    /** The header of the first row carries the number of persons. */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    /** Only persons whose name contains the keyword are listed (empty: all). */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setSelectedPersons(List<PersonDetail> selectedPersons) {
        this.selectedPersons = selectedPersons;
        notifyDataSetChanged();
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * With a keyword set, a new list is built on each call. Matching is a case-sensitive substring
     * test: keyword "Li" keeps "Li Ming" but not "li ming". Null persons and persons with null
     * names are dropped only while filtering. With no keyword, the original list is returned as it
     * is.
     */
    private List<PersonDetail> shown() {
        if (TextUtils.isEmpty(keyword)) {
            return persons;
        }
        List<PersonDetail> result = new ArrayList<>();
        for (PersonDetail person : persons) {
            if (person != null && person.name != null && person.name.contains(keyword)) {
                result.add(person);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public PersonDetail getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isSelected(PersonDetail person) {
        // Membership uses List.contains, so it follows PersonDetail's equals rather than identity.
        return selectedPersons != null && selectedPersons.contains(person);
    }

    /**
     * Expects a non-null person. sortLetter "zhang" gives "Z". An empty sortLetter with the name
     * "amy" gives "A". If both are empty, the result is "#". Only the first character is kept and
     * upper-cased.
     */
    private static String letterOf(PersonDetail person) {
        String letter = person.sortLetter;
        if (TextUtils.isEmpty(letter) && !TextUtils.isEmpty(person.name)) {
            letter = person.name.substring(0, 1);
        }
        return TextUtils.isEmpty(letter) ? "#" : letter.substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItemHolder holder;
        if (convertView == null) {
            // A holder is created only with a fresh row and is then reused through the view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.colleague_list_item, parent, false);
            holder = new ContactItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItemHolder) convertView.getTag();
        }
        // The list is taken once, so the position, the previous-row check and the count all refer
        // to the same snapshot.
        List<PersonDetail> list = shown();
        final PersonDetail person = list.get(position);

        // A header appears on the first row and wherever the letter changes from the row above.
        // Letters A, A, B give headers at rows 0 and 2. If the list is not sorted by letter, the
        // same letter can get more than one header.
        boolean header = showSectionHeader
                && (position == 0 || !letterOf(person).equals(letterOf(list.get(position - 1))));
        if (holder.titleLayout != null) {
            holder.titleLayout.setVisibility(header ? View.VISIBLE : View.GONE);
        }
        if (holder.titleView != null) {
            holder.titleView.setVisibility(header ? View.VISIBLE : View.GONE);
            String title = letterOf(person);
            // With showCount, row 0's title becomes the count of the filtered list (12 rows pass
            // 12 into the string). It is visible only when that row also has a header.
            if (showCount && position == 0) {
                title = context.getString(R.string.contact_select_count, list.size());
            }
            holder.titleView.setText(title);
        }

        holder.contactInfoHolder.setFirstLineTextOrEmpty(person.name);
        // The department is used only when it is asked for and is non-empty; otherwise the job
        // title is used. An empty result hides the second line.
        String second = showDepartment && !TextUtils.isEmpty(person.department) ? person.department : person.jobTitle;
        holder.contactInfoHolder.setSecondLineVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        holder.contactInfoHolder.setSecondLineTextOrEmpty(second);
        holder.contactInfoHolder.loadPeopleAvatar(person.getPhotoUrl(), person.workStatus);
        holder.contactInfoHolder.setRightArrowVisibility(View.GONE);

        // Edit mode hides the check box even when showCheckBox is set.
        if (showCheckBox && !editMode) {
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
            // A read-only or unselectable row gets the disabled icon whatever its selection state.
            if (readOnly || !selectable) {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            } else {
                holder.contactInfoHolder.setLeftCheckImageRes(isSelected(person)
                        ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
            }
        } else {
            holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }

        View deleteButton = holder.contactInfoHolder.getContactPersonDeleteButton();
        if (deleteButton != null) {
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The listener is cleared outside edit mode, so a recycled row does not keep posting
            // deletes. The final person ties each click to the person bound here.
            deleteButton.setOnClickListener(editMode ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeletePersonEvent event = new DeletePersonEvent();
                    event.setPersonDetail(person);
                    // The event carries both the person object and its id.
                    event.personId = person.id;
                    BusProvider.post(event);
                }
            } : null);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Returns the distinct letters in order of first appearance, recomputed from the filtered
        // list on every call.
        List<String> sections = new ArrayList<>();
        for (PersonDetail person : shown()) {
            String letter = letterOf(person);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        // An out-of-range section index maps to row 0.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return 0;
        }
        List<PersonDetail> list = shown();
        // Returns the first row whose letter matches the section.
        for (int i = 0; i < list.size(); i++) {
            if (letterOf(list.get(i)).equals(sections[sectionIndex])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        List<PersonDetail> list = shown();
        // An out-of-range position maps to section 0.
        if (position < 0 || position >= list.size()) {
            return 0;
        }
        Object[] sections = getSections();
        String letter = letterOf(list.get(position));
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(letter)) {
                return i;
            }
        }
        return 0;
    }
}
