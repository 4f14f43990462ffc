/*
 * Holds the reply to the bonus request that follows a sign-in: a success flag and a data block
 * with an id, a picture id and a list of buttons. Each button carries its location, two background
 * styles, a text with its own styles and an appendage with a title, content, picture id and url.
 * The nested types only group these values and expose getters, and nothing in this file sets a
 * field, so every value stays null or false until the reply is read into it.
 */
package com.galvonex.checkin.data;

import java.util.List;

/**
 * Response of the bonus (ad) request made after a sign-in.
 */
public class DABonusNetBean {
    /**
     * Nothing in this class ties the presence of data to this flag, so check data for null even
     * when the flag is true.
     */
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String picId;
        /**
         * May be null or empty when the reply has no buttons; the getter returns this same list
         * rather than a copy.
         */
        private List<ButtonsBean> buttons;

        public String getId() {
            return id;
        }

        public String getPicId() {
            return picId;
        }

        public List<ButtonsBean> getButtons() {
            return buttons;
        }

        public static class ButtonsBean {
            private String location;
            private String normalBackgroundStyle;
            private String pressedBackgroundStyle;
            /**
             * text and appendage are separate nested objects and can each be null independently of
             * the other.
             */
            private TextBean text;
            private AppendageBean appendage;

            public String getLocation() {
                return location;
            }

            public String getNormalBackgroundStyle() {
                return normalBackgroundStyle;
            }

            public String getPressedBackgroundStyle() {
                return pressedBackgroundStyle;
            }

            public TextBean getText() {
                return text;
            }

            public AppendageBean getAppendage() {
                return appendage;
            }
        }

        public static class TextBean {
            private String content;
            private String normalStyle;
            private String pressedStyle;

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

        public static class AppendageBean {
            private String title;
            private String content;
            private String picId;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getPicId() {
                return picId;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
