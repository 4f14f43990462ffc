package com.zennoria.meeting.call.ui.action;

public class ActionItem {

    private int textRes;
    private int iconRes;
    private int labelRes;
    private int tag;

    /**
     * Private constructor, so items can only be made through ofText or ofIcon.
     */
    private ActionItem() {

    }

    /**
     * ofText leaves iconRes at 0, and ofIcon leaves textRes at 0.
     */
    public static ActionItem ofText(int labelRes, int textRes, int tag) {
        ActionItem actionItem = new ActionItem();
        actionItem.labelRes = labelRes;
        actionItem.textRes = textRes;
        actionItem.tag = tag;
        return actionItem;
    }

    public static ActionItem ofIcon(int labelRes, int iconRes, int tag) {
        ActionItem actionItem = new ActionItem();
        actionItem.labelRes = labelRes;
        actionItem.iconRes = iconRes;
        actionItem.tag = tag;
        return actionItem;
    }

    public int getTextRes() {
        return textRes;
    }

    /**
     * tag is handed back unchanged so onActionSelected can tell items apart.
     */
    public int getTag() {
        return tag;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
