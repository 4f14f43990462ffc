/*
 * Holds the two sides of a hand-written signature call: RequestParams carries the page's settings
 * in, ResponseParams carries the result out. Neither class checks or converts any value; each
 * field keeps what is put in it.
 */
package com.dornemex.xuntong.lightapp.runtime.jsparams;

/**
 * Parameters and answer of iAppRevision (hand-written signature).
 */
public class SignParams {

    /**
     * Read-only: there are no setters, so a field keeps its default (0, false or null) unless
     * something outside these methods writes it.
     */
    public static class RequestParams {
        /**
         * maxWidth/maxHeight and webWidth/webHeight are separate size pairs; nothing here relates
         * one pair to the other.
         */
        private int maxWidth;
        private int maxHeight;
        private int penType;
        private int penColor;
        private int penWidth;
        /**
         * stampString is returned by its getter whether or not addStamp is true.
         */
        private boolean addStamp;
        private String stampString;
        private int webWidth;
        private int webHeight;
        private int orientation;
        private String url;
        private String userName;
        private String recordId;
        private String fieldName;

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getPenType() {
            return penType;
        }

        public int getPenColor() {
            return penColor;
        }

        public int getPenWidth() {
            return penWidth;
        }

        public boolean isAddStamp() {
            return addStamp;
        }

        public String getStampString() {
            return stampString;
        }

        public int getWebWidth() {
            return webWidth;
        }

        public int getWebHeight() {
            return webHeight;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getUrl() {
            return url;
        }

        public String getUserName() {
            return userName;
        }

        public String getRecordId() {
            return recordId;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * Setters only; no method in this class reads the values back.
     */
    public static class ResponseParams {
        private String bitmap;
        private int width;
        private int height;

        public void setBitmap(String bitmap) {
            this.bitmap = bitmap;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
