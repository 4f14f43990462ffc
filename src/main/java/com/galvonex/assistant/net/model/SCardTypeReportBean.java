/*
 * Models the report card as nested beans. The card holds entries, each entry holds a list of
 * items, and each item carries an item type string with its texts, amount and unit. None of the
 * classes has setters, so the fields are only filled by reflection.
 */
package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * Card "report1": a report title and its rows of figures.
 */
public class SCardTypeReportBean extends SCardTypeDataBase {
    private String title;
    private List<EntryItemBean> entry;

    public String getTitle() {
        return title;
    }

    public List<EntryItemBean> getEntry() {
        return entry;
    }

    public static class EntryItemBean implements IProguardKeeper {
        /**
         * A primitive, so it reads false when it was never set.
         */
        private boolean dline;
        private List<SubReportItemBean> items;

        public boolean isDline() {
            return dline;
        }

        public List<SubReportItemBean> getItems() {
            return items;
        }
    }

    public static class SubReportItemBean implements IProguardKeeper {
        private String itemType;
        private String text;
        /**
         * Kept as a string, so figures arrive here as text and nothing is parsed as a number.
         */
        private String amount;
        private String unit;
        private String text1;
        private String text2;

        public String getItemType() {
            return itemType;
        }

        public String getText() {
            return text;
        }

        public String getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }
    }
}
