/*
 * Domain form of a post-sign-in ad, with public fields that converting code can fill directly and
 * getters for readers. It has the same nesting as the bonus reply: an ad holds buttons, and each
 * button holds a text and an appendage. Some fields, such as title, content and location, have no
 * getter and can only be reached as public fields.
 */
package com.galvonex.checkin.domain;

import java.util.List;

/**
 * An ad shown after a sign-in: its picture and its buttons (the first one is shown). Styles are
 * "a,r,g,b" colour strings.
 */
public class CheckinAd {
    public String id;
    public String title;
    public String content;
    public String picId;
    /**
     * May be null or empty; code that takes the first button should check both before indexing.
     */
    public List<Button> buttons;

    public String getId() {
        return id;
    }

    public String getPicId() {
        return picId;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    /**
     * location has no getter here, unlike the style, text and appendage fields.
     */
    public static class Button {
        public String location;
        public String normalBackgroundStyle;
        public String pressedBackgroundStyle;
        public Text text;
        public Appendage appendage;

        public String getNormalBackgroundStyle() {
            return normalBackgroundStyle;
        }

        public String getPressedBackgroundStyle() {
            return pressedBackgroundStyle;
        }

        public Text getText() {
            return text;
        }

        public Appendage getAppendage() {
            return appendage;
        }
    }

    public static class Text {
        public String content;
        public String normalStyle;
        public String pressedStyle;

        public String getContent() {
            return content;
        }

        public String getNormalStyle() {
            return normalStyle;
        }

        public String getPressedStyle() {
            return pressedStyle;
        }
    }

    /**
     * What a button opens.
     */
    public static class Appendage {
        /**
         * title, content and picId have no getters; only url is exposed through one.
         */
        public String title;
        public String content;
        public String picId;
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
