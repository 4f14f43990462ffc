/*
 * A RelativeLayout that turns itself into one of five list-row kinds, chosen by the mode XML
 * attribute. The constructor reads the attribute into a MODE and inflates the matching layout into
 * this view. It then wraps that layout in the matching BaseHolder subclass and hands the attribute
 * set to the holder's bindAttributes. The mode is fixed once construction ends. Callers reach the
 * row's views through typed getters, and each getter returns null unless the holder is of its
 * type.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvonex.base.res.R;

public class CommonListItem extends RelativeLayout {
    private Context mContext;
    private BaseHolder holder;
    /**
     * Stays CONTACT when there are no attributes, when the attribute is missing, or when the value
     * is unknown.
     */
    private MODE mode = MODE.CONTACT;
    /**
     * Set only when attributes exist. An item created in code leaves it null, and bindAttributes
     * then receives null.
     */
    private AttributeSet attributeSet;

    public CommonListItem(Context context) {
        // With null attributes the mode stays CONTACT, so the contact layout is inflated.
        this(context, null);
    }

    public CommonListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        init(attributeSet);
    }

    private void init(AttributeSet attributeSet) {
        // This order is required: initView branches on mode and passes on attributeSet, and
        // parseAttributes sets both.
        parseAttributes(attributeSet);
        initView();
    }

    private void parseAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet, R.styleable
                    .CommonListItem);
            if (typedArray != null) {
                // The XML integers map as 0 CONTACT, 1 SINGLE, 2 GROUP, 3 APP_CENTER, 4 TITLE.
                // This differs from the enum's declaration order, so mode 2 yields GROUP, whose
                // ordinal is 1. Do not replace the switch with an ordinal lookup.
                int typeIndex = typedArray.getInt(R.styleable.CommonListItem_mode, 0);
                switch (typeIndex) {
                    case 0:
                        mode = MODE.CONTACT;
                        break;
                    case 1:
                        mode = MODE.SINGLE;
                        break;
                    case 2:
                        mode = MODE.GROUP;
                        break;
                    case 3:
                        mode = MODE.APP_CENTER;
                        break;
                    case 4:
                        mode = MODE.TITLE;
                        break;
                    default:
                        mode = MODE.CONTACT;
                        break;
                }
                // The TypedArray is recycled only after the mode value has been read from it.
                typedArray.recycle();
            }
            this.attributeSet = attributeSet;
        }
    }

    private void initView() {
        if (this.mode == MODE.CONTACT) {
            // inflate with a non-null root attaches the layout to this item and returns this item,
            // so the holder's lookups search the whole row.
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_contact_list_item, this);
            this.holder = new ContactInfoHolder(mContext, view);
        } else if (this.mode == MODE.SINGLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_single_list_item, this);
            this.holder = new CommonItemHolder(mContext, view);
        } else if (this.mode == MODE.GROUP) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_group_list_item, this);
            this.holder = new GroupItemHolder(mContext, view);
        } else if (this.mode == MODE.APP_CENTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_app_center_list_item, this);
            this.holder = new AppCenterHolder(mContext, view);
        } else if (this.mode == MODE.TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_small_title_item, this);
            this.holder = new IndexItemHolder(mContext, view);
        }
        // holder is never null here, because each of the five MODE values has its own branch
        // above.
        this.holder.bindAttributes(attributeSet);
    }

    /**
     * Typed accessors return null instead of throwing when the mode differs. For example,
     * getAppCenterHolder on a CONTACT item returns null, so callers must check.
     */
    public AppCenterHolder getAppCenterHolder() {
        if (holder instanceof AppCenterHolder) {
            return (AppCenterHolder) holder;
        } else {
            return null;
        }
    }

    public ContactInfoHolder getContactInfoHolder() {
        if (holder instanceof ContactInfoHolder) {
            return (ContactInfoHolder) holder;
        } else {
            return null;
        }
    }

    public GroupItemHolder getGroupHolder() {
        if (holder instanceof GroupItemHolder) {
            return (GroupItemHolder) holder;
        } else {
            return null;
        }
    }

    public BaseHolder getHolder() {
        return holder;
    }

    public CommonItemHolder getSingleHolder() {
        if (holder instanceof CommonItemHolder) {
            return (CommonItemHolder) holder;
        } else {
            return null;
        }
    }

    public IndexItemHolder getSmallTitleHolder() {
        if (holder instanceof IndexItemHolder) {
            return (IndexItemHolder) holder;
        } else {
            return null;
        }
    }

    /**
     * The declaration order differs from the XML integer order used in parseAttributes.
     */
    public enum MODE {
        CONTACT, GROUP, SINGLE, APP_CENTER, TITLE
    }
}
