/*
 * Holds the rows of the info card. The row list has a setter, but SFeatureInfo has only private
 * fields with getters, so its values can only be set by reflection.
 */
package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * Card "info": a list of features, each with a logo, title, description and link.
 */
public class SCardTypeInfoListBean extends SCardTypeDataBase {
    /**
     * Stays null until it is set or filled in, so readers must handle a null list.
     */
    private List<SFeatureInfo> data;

    public List<SFeatureInfo> getData() {
        return data;
    }

    public void setData(List<SFeatureInfo> data) {
        this.data = data;
    }

    public static class SFeatureInfo implements IProguardKeeper {
        private String title;
        private String description;
        private String logo;
        private String logoStyle;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLogo() {
            return logo;
        }

        public String getLogoStyle() {
            return logoStyle;
        }

        public String getUrl() {
            return url;
        }
    }
}
