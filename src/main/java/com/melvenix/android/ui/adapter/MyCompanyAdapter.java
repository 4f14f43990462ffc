/*
 * Shows the user's work circles from a cursor over the local circle table. Each row shows the
 * circle's logo and name, a tag for the current or common circle, and buttons to set it as common,
 * exit or dissolve it. newView inflates the row, and bindView turns the cursor row into a
 * CompanyContact and wires the buttons. The buttons forward to an OnCompanyOperateListener that
 * the page sets.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;

/**
 * 我的工作圈列表（来自本地工作圈表的 cursor）：每行是圈子的 Logo、名称，标出当前所在和常用的圈子，
 * 并带“设为常用”“退出”按钮；管理模式下（只有一个圈子且自己是管理员）创建者还可“解散”。
 */
public class MyCompanyAdapter extends CursorAdapter {

    public interface OnCompanyOperateListener {
        /** isCreator: the current user created this circle (a creator cannot simply leave it). */
        void onExitClick(CompanyContact contact, boolean isCreator);

        void onDestroyClick(CompanyContact contact);

        void onSetCommonClick(CompanyContact contact);
    }

    private OnCompanyOperateListener listener;
    private boolean adminMode;

    public MyCompanyAdapter(Context context) {
        // Starts with no cursor and flags 0, so there is no automatic requery. Rows appear only
        // after a cursor is supplied through CursorAdapter's cursor methods.
        super(context, null, 0);
    }

    public void setOnCompanyOperateListener(OnCompanyOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh rows already bound, so the caller must notify for the dissolve buttons to
     * change.
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    @Override
    public Object getItem(int position) {
        // CursorAdapter's getItem returns the cursor moved to that row. Here it is turned into a
        // CompanyContact, so callers receive a contact rather than a cursor.
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : MyCompanyDataHelper.cursorToContact(cursor);
    }

    /**
     * True only when a current user exists, the circle has a non-empty creator id, and that id
     * equals the user's id.
     */
    static boolean isCreator(CompanyContact contact) {
        Me me = Me.get();
        return me != null && !TextUtils.isEmpty(contact.creatorId) && contact.creatorId.equals(me.userId);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.act_my_company_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A row whose contact cannot be built is left without being bound.
        final CompanyContact contact = MyCompanyDataHelper.cursorToContact(cursor);
        if (contact == null) {
            return;
        }
        ImageView logo = (ImageView) view.findViewById(R.id.my_company_item_logo);
        TextView name = (TextView) view.findViewById(R.id.my_company_item_name);
        TextView tag = (TextView) view.findViewById(R.id.my_company_item_tag);
        View setCommon = view.findViewById(R.id.my_company_item_set_common);
        View exit = view.findViewById(R.id.my_company_item_exit);
        View destroy = view.findViewById(R.id.my_company_item_destroy);

        ImageLoaderUtils.displayRoundedDefault(context, contact.networkPhotoUrl, logo, R.drawable.changeteam_tip_placeholder);
        name.setText(contact.networkName);

        // The current circle is found by comparing its network id with the one stored in
        // UserPrefs.
        boolean current = contact.networkId != null && contact.networkId.equals(UserPrefs.getNetworkId());
        boolean common = contact.defNetwork == 1;
        // "Current" takes precedence over "common": a circle that is both shows only the current
        // tag.
        if (current) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(R.string.my_company_current);
        } else if (common) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(R.string.my_company_common);
        } else {
            tag.setVisibility(View.GONE);
        }

        final boolean creator = isCreator(contact);
        // The set-common button is hidden once defNetwork is 1. The exit button's visibility is
        // never changed here.
        setCommon.setVisibility(common ? View.GONE : View.VISIBLE);
        // Dissolve shows only in admin mode, and only on circles the user created.
        destroy.setVisibility(adminMode && creator ? View.VISIBLE : View.GONE);
        // Listeners are rebound on every bind so a recycled row acts on its new contact. The
        // listener field is read at click time, so one set after binding still receives clicks.
        setCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetCommonClick(contact);
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The creator flag computed at bind time is passed along so the page can treat
                    // a creator's exit differently.
                    listener.onExitClick(contact, creator);
                }
            }
        });
        destroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDestroyClick(contact);
                }
            }
        });
    }
}
