/*
 * Holder for a request to open another light app, carrying its name, id, callback id and URL
 * parameter, exposed through getters only.
 */
package com.dornemex.xuntong.lightapp.runtime.jsparams;

public class GotoLightAppParams {

    public class RequestParams{

        private String appName;



        private String appId;

        private String callbackId;

        private String urlParam;

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public String getUrlParam() {
            return urlParam;
        }

    }

}
