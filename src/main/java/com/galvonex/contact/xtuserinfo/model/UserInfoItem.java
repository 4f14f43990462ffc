/*
 * Describes one row of a user information list: its text (title, subtitle, content), icons given
 * as Drawables or resource ids, a badge count, a linked LoginContact and many display flags. The
 * row kind comes from CommonItemType. Every field is plain mutable state. The setters store values
 * without checks, and two pairs of setters write the same field. New rows start visible, and every
 * other flag starts false.
 */
package com.galvonex.contact.xtuserinfo.model;

import android.graphics.drawable.Drawable;

import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoCommonViewProvider;

public class UserInfoItem {
    private String personId;
    private String title;
    private String subtitle;
    private Drawable leftIcon;
    /**
     * Starts at -1 rather than 0; setLeftIconResId replaces it independently of the leftIcon
     * Drawable, so both can be set at once.
     */
    private int leftIconResId = -1;
    private Drawable rightIcon;
    private boolean showDivider = false;
    private boolean clickable = false;
    private boolean selected = false;
    /**
     * A row whose type is never set reports CommonItemType.Default.
     */
    private XTUserInfoCommonViewProvider.CommonItemType itemType = XTUserInfoCommonViewProvider.CommonItemType.Default;
    private boolean hasArrow = false;
    /**
     * visible is the only flag that starts true.
     */
    private boolean visible = true;
    private boolean disabled = false;
    private boolean checked = false;
    private String content;
    private boolean showLine = false;
    private int contentColor = 0;
    private int contentIcon = 0;
    private boolean showMove = false;

    public boolean isSelected() {
        return selected;
    }

    public XTUserInfoCommonViewProvider.CommonItemType getItemType() {
        return itemType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Declared after some methods, yet still set to -1 and false when the object is built, since
     * field initializers run before any method can be called.
     */
    private int badgeCount = -1;
    private boolean required = false;

    public LoginContact getLoginContact() {
        return loginContact;
    }

    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public int getLeftIconResId() {
        return leftIconResId;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isRequired() {
        return required;
    }

    public void setLoginContact(LoginContact loginContact) {
        this.loginContact = loginContact;
    }

    /**
     * Written by both setLoginContact and setContact, so either call replaces the same contact.
     */
    private LoginContact loginContact;

    public void setItemType(XTUserInfoCommonViewProvider.CommonItemType itemType) {
        this.itemType = itemType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPersonId() {
        return personId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setLeftIconResId(int leftIconResId) {
        this.leftIconResId = leftIconResId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**
     * Has the same effect as setHasArrow: both write hasArrow, which hasArrow() reads.
     */
    public void setShowArrow(boolean showArrow) {
        this.hasArrow = showArrow;
    }

    public void setContact(LoginContact contact) {
        this.loginContact = contact;
    }

    /**
     * A colour resource for the content text; 0 keeps the default colour.
     */
    public int getContentColor() {
        return contentColor;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    /**
     * A drawable resource shown after the content; 0 shows none.
     */
    public int getContentIcon() {
        return contentIcon;
    }

    public void setContentIcon(int contentIcon) {
        this.contentIcon = contentIcon;
    }

    public boolean isShowMove() {
        return showMove;
    }

    public void setShowMove(boolean showMove) {
        this.showMove = showMove;
    }
}
