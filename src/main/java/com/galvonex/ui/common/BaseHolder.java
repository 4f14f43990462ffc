/*
 * Base for list-row view holders. It keeps the Context and an optional BadgeView, and gives static
 * and instance helpers that show or hide a status badge. updateBadge picks the badge for a
 * PersonDetail and delegates to the leave and not-opened helpers. Subclasses implement
 * bindAttributes, which CommonListItem calls right after creating the holder.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.base.res.R;

public abstract class BaseHolder {
    public BadgeView badgeView;
    public Context mContext;

    public BaseHolder(Context context) {
        this.mContext = context;
    }

    /**
     * 未开通标识
     */
    private static void setUnactivedBadge(BadgeView badge, boolean isActived, int marginRight) {
        // A null badge makes every helper here a no-op.
        if (badge == null) {
            return;
        }

        if (isActived) {
            badge.hide();
        } else {
            badge.setText(R.string.user_status_unactived);
            badge.applySize(marginRight, marginRight);
        }
    }

    /**
     * Shows the badge with the text of resource textRes, or hides it when isShow is false.
     */
    public static void showBadgeText(BadgeView badge, boolean isShow, int textRes,
                                     int marginRight) {
        if (badge == null) {
            return;
        }

        if (isShow) {
            badge.setText(textRes);
            badge.applySize(marginRight, marginRight);
        } else {
            badge.hide();
        }
    }

    /**
     * Shows the not-opened badge when show is true, hides it otherwise.
     */
    public static void showInactiveBadge(BadgeView badge, boolean show, int marginRight) {
        // The negation adapts show to the isActived parameter of setUnactivedBadge, which shows
        // the text only when that parameter is false.
        setUnactivedBadge(badge, !show, marginRight);
    }

    /**
     * 离职标识
     */
    public static void setLeaveBadge(BadgeView badge, boolean isActived, int marginRight) {
        if (badge == null) {
            return;
        }

        // The flag works the opposite way to setUnactivedBadge: true shows the leave text and
        // false hides the badge. updateBadge always passes true.
        if (!isActived) {
            badge.hide();
        } else {
            badge.setText(R.string.user_is_leave);
            badge.applySize(marginRight, marginRight);
        }
    }

    public abstract void bindAttributes(AttributeSet attributeSet);

    public void hideBadge(BadgeView badge) {
        if (badge == null) {
            return;
        }
        badge.hide();
    }

    /**
     * A null badge or null tag returns without touching the badge, so an earlier badge stays
     * visible. The checks run in order: leave first, then not opened. A person who is neither
     * activated nor opened therefore shows the leave text. A person with an empty name always ends
     * up hidden.
     */
    public void updateBadge(BadgeView badge, PersonDetail tag, int marginRight) {

        if (badge == null) {
            return;
        }

        if (tag == null) {
            return;
        }

        // tag.id is null-checked first, so a tag without an id skips the self test instead of
        // throwing.
        if (tag.id != null && tag.id.equals(Me.get().id)) {
            // 自己不显示
            badge.hide();
            return;
        }

        // Clears any badge left from a previous bind before one of the branches below may set new
        // text.
        badge.hide();

        // <1> 判断离职
        // <2> 判断未开通
        // <3> 判断其他
        if (!tag.isAcitived() && !StringUtils2.isEmpty(tag.name)) {
            setLeaveBadge(badge, true, marginRight);
        } else if (!tag.hasOpened() && !StringUtils2.isEmpty(tag.name)) {
            setUnactivedBadge(badge, false, marginRight);
        } else {
            badge.hide();
        }
    }

    /**
     * badgeView is not assigned in this class, and while it is null this call does nothing.
     */
    public void updatePersonBadge(PersonDetail tag, int marginRight) {
        updateBadge(badgeView, tag, marginRight);
    }

}
