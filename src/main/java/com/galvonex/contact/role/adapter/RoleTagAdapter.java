/*
 * Lists role groups in two-line rows: the group name on top and, below it, the name of the app the
 * group belongs to. The app name comes from appNameOf, which scans the per-app entries in
 * tagDetails for the first one whose tag list holds this tag.
 */
package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.contact.domain.RoleTagItem;
import com.galvonex.contact.domain.TagItem;

import java.util.List;

/**
 * The role groups (tags) of the company's apps: each row shows the group name and, below it, the
 * app it belongs to (looked up in the groups by app). The lists are shared with the screen.
 */
public class RoleTagAdapter extends BaseAdapter {
    private final Context context;
    private final List<TagItem> tags;
    private final List<RoleTagItem> tagDetails;
    private boolean selectable;

    public RoleTagAdapter(Context context, List<TagItem> tags, List<RoleTagItem> tagDetails) {
        this.context = context;
        this.tags = tags;
        this.tagDetails = tagDetails;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public TagItem getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; in both cases both texts are rewritten
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TagItem tag = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(tag.getGroupName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(appNameOf(tag));
        return convertView;
    }

    private String appNameOf(TagItem tag) {
        // Linear search in which the first entry whose tags contain the tag wins, going by
        // TagItem's equals. For entries A {t1, t2} and B {t3}, t3 gives B's app name.
        for (int i = 0; tagDetails != null && i < tagDetails.size(); i++) {
            if (tagDetails.get(i).getTagItems().contains(tag)) {
                return tagDetails.get(i).getAppName();
            }
        }
        // A tag found in no entry, or a null tagDetails, gets an empty second line.
        return "";
    }
}
