/*
 * Response holder carrying the list of selected photo URLs, filled through setUrls.
 */
package com.dornemex.xuntong.lightapp.runtime.jsparams;

import java.util.List;

public class SelectPhotosParams {

    public static class ResponseParams {
        private List<String> urls;

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

    }
}
