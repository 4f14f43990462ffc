/*
 * Gathers the string keys used to pass share payloads between screens and external callers, plus
 * small checks that report whether a share channel has an id configured. The two enums carry the
 * wire values for share type and visibility scope, and each one exposes that value through
 * value().
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

public class ShareConstants {
    public static boolean isWXShareConfig() {
        // The tested string is a non-empty literal, so this check always returns true.
        if (android.text.TextUtils.isEmpty("YOUR_WX_APP_ID")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isWeiboShareConfig() {
        // The result depends only on whether this local id string is non-empty.
        String tokenSDKId = "";
        if (android.text.TextUtils.isEmpty(tokenSDKId)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isQQShareConfig() {
        // This follows the same pattern as isWeiboShareConfig, using its own local id string.
        String tokenSDKId = "";
        if (android.text.TextUtils.isEmpty(tokenSDKId)) {
            return false;
        } else {
            return true;
        }
    }

    public static final String MELVENIX_CONTENT = "content";

    public static final String MELVENIX_PICTURES = "pictures";

    public static final String MELVENIX_SOURCE = "source";

    public static final String MELVENIX_FROM = "from";

    public static final String MELVENIX_TYPE = "type";

    public static final String MELVENIX_TITLE = "title";

    public static final String MELVENIX_WEBPAGEURL = "webpageUrl";

    public static final String MELVENIX_ATTACHMENTS = "attachments";

    public static final String MELVENIX_ATTACHMENTS_NAMES = "attachmentsNames";

    public static final String MELVENIX_IMAGEDATA = "imageData";

    /**
     * Several of these keys have the same string values as the MELVENIX_ constants above, such as
     * content, title, imageData and webpageUrl, so the two sets of names can be used for the same
     * payload entries.
     */
    public static final String callbackUrl = "callbackUrl";
    public static final String text = "text";
    public static final String imageData = "imageData";
    public static final String title = "title";
    public static final String content = "content";
    public static final String cellContent = "cellContent";
    public static final String webpageUrl = "webpageUrl";
    public static final String thumbData = "thumbData";
    public static final String shareType = "shareType";
    public static final String thumbUrl = "thumbUrl";
    public static final String pubAccId = "pubAccId";
    public static final String appId = "appId";
    public static final String lightAppId = "lightAppId";
    public static final String appName = "appName";
    public static final String redpkgExtType = "redpkgExtType";
    public static final String redpkgTemplateId = "redpkgTemplateId";
    /**
     * The constant name differs from its key: it maps to "users".
     */
    public static final String exclusivePerson = "users";
    public static final String contentUrl = "contentUrl";
    /**
     * The key string is camel-cased as "clientTime", even though the constant name is all lower
     * case.
     */
    public static final String clienttime = "clientTime";
    public static final String theme = "theme";
    public static final String primaryContent = "primaryContent";
    public static final String customStyle = "customStyle";
    public static final String imageDataFile = "imageDataFile";
    public static final String cmdFinish = "cmdFinish";
    public static final String groupClass = "groupClass";

    public static final String toChat = "toChat";
    /**
     * 只为外部调用传递
     */
    public static final String selectedGroupId = "selectedGroupId";
    /**
     * 只为外部调用传递
     */
    public static final String selectedPersonId = "selectedPersonId";

    /**
     * webview中通过jsbridge来选人，带了去调jsbridge的callback
     * */
    public static final String unreadMonitor = "unreadMonitor";
    /**
     * H5原始调用OpenSDK时，会调用delegate，增加此参数选人供业务方调用
     * */
    public static final String SELECTED_PERSON_KEY = "selected_person_key";

    public static final String EffectiveDuration = "effectiveDuration";
    /**
     * 分享类型，作为枚举的值
     */
    public enum ShareTypes {

        /**
         * Codes are strings rather than ints, and the sequence jumps from 5 to 9, so look up a
         * type's code through value() instead of relying on ordinal().
         */
        TEXT("1"), IMAGE("2"), NEWS("3"), LIGHT_APP("4"), REDPACKET("5"), MINIPROGRAM("9");

        private String _value;

        ShareTypes(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * 可见对象
     * 字段为可选参数时，默认都可见，字段不存在;如果字段必填，不允许为空
     */
    public enum SharedObject {
        /**
         * 所有人可见，text 不填 或者 为all
         */
        ALL("all"),
        /**
         * 指定群可见，text 为 群id
         */
        GROUP("group"),
        /**
         * 指定人可见，text 为 人员id:分隔
         */
        PERSON("person");

        private String _value;

        /**
         * Each constant stores the lower-case scope string that value() returns.
         */
        SharedObject(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }
    }
}
