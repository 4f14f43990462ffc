package com.dornemex.xuntong.lightapp.runtime.jsparams;

/**
 * Parameters of defTitleBar: the left button and the two right buttons of the title bar.
 */
public class DefTitleBarParams {
    private BtnDefParam left;
    private BtnDefParam right;
    private BtnDefParam right2;

    public BtnDefParam getLeft() {
        return left;
    }

    public BtnDefParam getRight() {
        return right;
    }

    public BtnDefParam getRight2() {
        return right2;
    }

    /**
     * type 0 shows the icon number resId, 1 shows text, -1 (left only) shows the unread count;
     * visible 1 shows the button.
     */
    public static class BtnDefParam {
        public int type;
        public int resId;
        public String text;
        public int visible;
        public String callbackId;
        public int unReadCount;
    }
}
