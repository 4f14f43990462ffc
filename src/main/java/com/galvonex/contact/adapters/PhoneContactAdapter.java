/*
 * Binds a list of PhonePeople to Android list rows, each showing the name and fixed number, a
 * section header, a check mark and an invite button, and maps the letters of an index string to
 * list positions for the section indexer. The contacts are given to the constructor. The index
 * letters, selection lists, selectable flag, button flag and listener are set through setters, and
 * getView reads all of that state on every bind. Headers assume the contacts are already ordered
 * by sort key, because a row gets a header only when its key differs from the row before it. Taps
 * on a row's right button report that row's position to the OnInviteClickListener.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.group.contactselect.GroupContactSelector;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    List<PhonePeople> contacts;
    /**
     * Letters offered by the section indexer, one section per char. It starts empty, so
     * getSections returns no sections until setSectionIndex is called.
     */
    private String sectionIndex = "";
    private boolean selectable = false;
    private boolean showInviteButton = true;
    private LayoutInflater mInflater;
    private OnInviteClickListener itemClickListener;
    /**
     * Contacts matched against each row by id; null or empty means the id check leaves every row
     * unchecked.
     */
    private List<PhonePeople> selectedByIdList;
    /**
     * Contacts matched against each row by fixed number; when non-empty, this match decides the
     * check mark instead of the id match.
     */
    private List<PhonePeople> selectedByNumberList;

    /**
     * Holder of the row most recently bound. getView reassigns it on every call, so it only has
     * meaning inside one getView call.
     */
    ViewHolder2 holder = null;

    public PhoneContactAdapter(Context c, List<PhonePeople> contacts) {
        this.context = c;
        this.contacts = contacts;

        // The inflater is fetched once here and reused for every new row view in getView.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Plain char code comparison, so 'b' is at or after 'B' because lowercase codes are higher.
     * getPositionForSection uses it to find the first item at or after a section letter.
     */
    public static boolean isGreaterOrEqualChar(char word, char letter) {
        if (word >= letter) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when any entry has the same fixed number as people, compared with equals on
     * people's number, so that number must be non-null whenever the list has entries.
     */
    private boolean containsByNumber(PhonePeople people, List<PhonePeople> list) {
        if (people == null || list == null) {
            return false;
        }

        int size = list.size();
        if (size <= 0) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (people.getNumberFixed().equals(list.get(i).getNumberFixed())) {
                return true;
            }
        }

        return false;
    }

    private boolean containsById(PhonePeople people, List<PhonePeople> list) {
        if (people == null || list == null) {
            return false;
        }

        int size = list.size();
        if (size <= 0) {
            return false;
        }

        // A contact with no id never matches by id.
        if (StringUtils2.isEmpty(people.getId())) {
            return false;
        }

        // The ids in the list carry the "_yzjend" suffix, so the row's id is brought to that form
        // before comparing: "123" becomes "123_yzjend" and "123_yzjend" stays as it is. List
        // entries with empty ids are skipped.
        String peopleId = people.getId();
        if (!peopleId.endsWith("_yzjend")) {
            peopleId = peopleId + "_yzjend";
        }

        String id;
        for (int i = 0; i < size; i++) {
            id = list.get(i).getId();
            if (StringUtils2.isEmpty(id)) {
                continue;
            }

            if (id.equals(peopleId)) {
                return true;
            }
        }

        return false;
    }

    public void setItemClickListener(OnInviteClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedByIdList(List<PhonePeople> list) {
        this.selectedByIdList = list;
    }

    public void setSelectedByNumberList(List<PhonePeople> list) {
        this.selectedByNumberList = list;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Tries the requested section first and then earlier ones. For '#' it returns the first item
     * whose sort key starts with '#'. For any other letter it returns the first item, special
     * characters excluded, whose first char is at or after the letter. With sectionIndex "#ABC",
     * section 2 ('B') and keys ["A","A","C"], the result is 2 because 'C' >= 'B'. Because the test
     * is at-or-after, earlier sections are only reached when no later item exists. Items whose key
     * is the administrator title are skipped. The result is -1 when nothing matches.
     */
    public int getPositionForSection(int section) {
        // If there is no item for current section, previous section will be
        // selected
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                PhonePeople item = contacts.get(j);
                if (GroupContactSelector.AdminTitleHolder.administratorTitle
                        .equals(item.getSort_key())) {
                    continue;
                }
                if (sectionIndex.charAt(i) == '#') {
                    if (item.getSort_key().charAt(0) == sectionIndex.charAt(i)) {
                        return j;
                    }
                } else {
                    if (StringUtils2.isSpecialChar(item.getSort_key().charAt(0))) {
                        continue;
                    }
                    if (isGreaterOrEqualChar(item.getSort_key().charAt(0), sectionIndex.charAt(i))) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, whatever its sort key.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per index letter, so "#AB" gives ["#","A","B"].
        String[] sections = new String[sectionIndex.length()];
        for (int i = 0; i < sectionIndex.length(); i++) {
            sections[i] = String.valueOf(sectionIndex.charAt(i));
        }
        return sections;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A view is inflated, and its holder stored as the tag, only when no
        // view is passed in; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.localmobile_contact_item, null);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        PhonePeople contact = contacts.get(position);
        holder.commonItemHolder.setSecondLineTextOrEmpty(contact.getNumberFixed());
        holder.commonItemHolder.setFirstLineTextOrEmpty(contact.getName());
        // The divider and header are reset first because a recycled view may still carry the state
        // of the row it last showed.
        holder.divider.setVisibility(View.VISIBLE);
        holder.titleContainer.setVisibility(View.GONE);

        // The first row always gets a header. Later rows get one only when their sort key differs
        // from the previous row's, so keys A, A, B put headers at positions 0 and 2. A one-item
        // list shows its single header.
        if (contacts.size() > 1) {
            if (position == 0) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.sectionTitle.setText(contact.getSort_key());
            } else if (position > 0 && position < contacts.size() - 1) {
                PhonePeople pre = contacts.get(position - 1);
                if (contact.getSort_key().equals(pre.getSort_key())) {
                    holder.titleContainer.setVisibility(View.GONE);
                } else {
                    holder.titleContainer.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(contact.getSort_key());
                }
            } else if (position == contacts.size() - 1) {
                PhonePeople pre = contacts.get(position - 1);
                if (!contact.getSort_key().equals(pre.getSort_key())) {
                    holder.titleContainer.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(contact.getSort_key());
                }
            }
        } else if (contacts.size() == 1) {
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(contact.getSort_key());
        }

        // Only the last row hides its divider.
        if (position == contacts.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // 是否支持多选
        if (selectable) {
            holder.commonItemHolder.setLeftCheckVisibility(View.VISIBLE);

            // 设置多选按钮状态，是否选中
            if (selectedByIdList != null && selectedByIdList.size() > 0
                    && containsById(contact, selectedByIdList)) {
                holder.commonItemHolder
                        .setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.commonItemHolder
                        .setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }

            // When the number list has entries, its result replaces the id-based check set above.
            // A contact selected only by id therefore shows unchecked if the number list is
            // non-empty but lacks its number.
            if (selectedByNumberList != null && selectedByNumberList.size() > 0) {
                if (containsByNumber(contact, selectedByNumberList)) {
                    holder.commonItemHolder
                            .setLeftCheckImageRes(R.drawable.common_select_check);
                } else {
                    holder.commonItemHolder
                            .setLeftCheckImageRes(R.drawable.common_select_uncheck);
                }
            }
        } else {
            holder.commonItemHolder.setLeftCheckVisibility(View.GONE);
        }

        // 设置按钮是否显示，按钮文字
        if (showInviteButton) {
            holder.commonItemHolder.setRightButtonVisibility(View.VISIBLE);
            // The button has three states. An unconfirmed contact gets a disabled grey button with
            // the unconfirm text. An already added contact (isNotNeedInvite) gets a disabled grey
            // button on a transparent background with the have-add text. Any other contact gets an
            // enabled button with the add text and the button selector background.
            if (contact.isNotConfirm()) {
                holder.commonItemHolder
                        .setRightButtonText(context
                                .getString(R.string.extfriend_recommend_unconfirm));
                holder.commonItemHolder.getRightButton().setEnabled(false);
                holder.commonItemHolder.getRightButton().setTextColor(
                        context.getResources().getColor(R.color.fc2));
                holder.commonItemHolder.getRightButton().setBackgroundResource(
                        R.drawable.transparent_background);
            } else {
                holder.commonItemHolder
                        .setRightButtonText(contact.isNotNeedInvite()
                                ? context.getString(R.string.extfriend_recommend_have_add)
                                : context.getString(R.string.extfriend_recommend_add));
                holder.commonItemHolder.getRightButton().setEnabled(!contact.isNotNeedInvite());

                holder.commonItemHolder.getRightButton().setTextColor(
                        contact.isNotNeedInvite() ? context.getResources().getColor(R.color.fc2)
                                : context.getResources().getColor(R.color.fc6));
                holder.commonItemHolder.getRightButton().setBackgroundResource(
                        contact.isNotNeedInvite() ? R.drawable.transparent_background
                                : R.drawable.v10_btn2_selector);
            }
        } else {
            holder.commonItemHolder.setRightButtonVisibility(View.GONE);
        }

        // The listener is attached on every bind, even when the button is hidden, and captures
        // this row's position. itemClickListener must be set before a tap reaches it.
        holder.commonItemHolder.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onInviteClick(position);
            }
        });

        return convertView;
    }

    public void setShowInviteButton(boolean showInviteButton) {
        this.showInviteButton = showInviteButton;
    }

    public void setSectionIndex(String sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

    }

    /**
     * getSections is called before notifying, but its result is discarded; the indexer letters
     * come only from sectionIndex.
     */
    public void notifyDataSetChanged() {
        this.getSections();
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views of one inflated row, so findViewById runs once per inflated view instead of
     * once per bind.
     */
    private class ViewHolder2 {
        public ContactInfoHolder commonItemHolder;
        public ImageView divider;
        public TextView sectionTitle;
        public LinearLayout titleContainer;

        public ViewHolder2(View view) {
            commonItemHolder = ((CommonListItem) view.findViewById(R.id.common_list_item)).getContactInfoHolder();
            sectionTitle = (TextView) view.findViewById(R.id.title);
            titleContainer = (LinearLayout) view.findViewById(R.id.titleLayout);
            divider = (ImageView) view.findViewById(R.id.iv_listview_divider);
        }
    }

    /**
     * Receives the adapter position of the row whose button was tapped; getItem maps it back to
     * the contact.
     */
    public interface OnInviteClickListener {
        void onInviteClick(int position);
    }
}
