/*
 * Turns a light-app share request into a Bundle and opens a picker activity for choosing
 * recipients. handle reads the top-level share fields and an optional nested "params" object. It
 * falls back to an AppIdProvider argument for missing app ids, and moves large base64 images into
 * a file. When a "selected" array is given, the contact picker opens with white and black lists;
 * otherwise the forwarding picker opens with people preselected by parsePersonDetails. A non-blank
 * openId is first resolved to a person id by OpenIdResolver, and the activity then starts from its
 * callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.utils.BitmapUtils;
import com.galvonex.utils.OpenIdResolver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用分享：打开人员或会话选择界面
 */

public class OpenSharePickerOperation extends BaseJsOperation {
    public OpenSharePickerOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * Resolves person ids to cached PersonDetail objects from either a JSON array string or a
     * comma-separated list. Ids with no cache entry, or that belong to the current user, are
     * dropped. Returns null for blank input and a possibly empty list otherwise; for example,
     * "a,b" with only a cached yields a one-element list.
     */
    private ArrayList<PersonDetail> parsePersonDetails(String paarsePersonIds) {
        if (!StringUtils2.isBlank(paarsePersonIds)) {
            // Any '[' sends the whole string through JSONArray parsing, and a parse error keeps
            // whatever was collected before it.
            boolean isJsonArray = paarsePersonIds.contains("[");
            ArrayList<PersonDetail> arrayList = new ArrayList<>();
            if (isJsonArray) {
                try {
                    JSONArray personArray = new JSONArray(paarsePersonIds);
                    if (personArray.length() > 0) {
                        for (int i = 0; i < personArray.length(); i++) {
                            String personid = personArray.optString(i);
                            if (!StringUtils2.isBlank(personid)) {
                                PersonDetail detail = Cache.getPersonDetail(personid);
                                if (detail != null && !Me.get().isCurrentMe(personid)) {
                                    arrayList.add(detail);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // 解析失败时返回已收集的人员
                }
            } else {
                if (paarsePersonIds.indexOf(",") != -1) {
                    String[] pIds = paarsePersonIds.split(",");
                    for (String personid : pIds) {
                        PersonDetail detail = Cache.getPersonDetail(personid);
                        if (detail != null && !Me.get().isCurrentMe(personid)) {
                            arrayList.add(detail);
                        }
                    }
                } else {
                    // Without a comma, the whole string is treated as a single id.
                    PersonDetail detail = Cache.getPersonDetail(paarsePersonIds);
                    if (detail != null && !Me.get().isCurrentMe(paarsePersonIds)) {
                        arrayList.add(detail);
                    }
                }
            }
            return arrayList;
        } else {
            return null;
        }
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        // This is null when no AppIdProvider was passed in, and both app-id fallbacks below then
        // keep the value from params.
        AppIdProvider appIdProvider = (AppIdProvider) findArg(AppIdProvider.class);

        JSONObject jsonObject = request.getParams();
        // Without params there is nothing to share, so the request fails with the generic bridge
        // error and no activity opens.
        if (jsonObject == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        // -1 means "not given", so customStyle is put in the bundle only when params gives one.
        int customStyle = -1;

        final String personIds = jsonObject.optString("personIds");
        final JSONArray ignoreArray = jsonObject.optJSONArray("ignore");
        final JSONArray selectedArray = jsonObject.optJSONArray("selected");
        final String theme = jsonObject.optString("theme");
        final String text = jsonObject.optString("text");
        final String imageData = jsonObject.optString("imageData", "");
        String lightAppId = jsonObject.optString("lightAppId");
        // An empty lightAppId or appId in params falls back to the provider's single app id, so
        // both can end up with the same value.
        if (TextUtils.isEmpty(lightAppId) && appIdProvider != null) {
            lightAppId = appIdProvider.getAppId();
        }
        final String resolvedLightAppId = lightAppId;
        String shareType = jsonObject.optString("shareType");
        String appId = jsonObject.optString("appId");
        if (TextUtils.isEmpty(appId) && appIdProvider != null) {
            appId = appIdProvider.getAppId();
        }
        final String resolvedAppId = appId;
        String appName = jsonObject.optString("appName");
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String thumbData = jsonObject.optString("thumbData");
        if (!TextUtils.isEmpty(thumbData)) {
            thumbData = BitmapUtils.thumbnailBase64(thumbData);
        }
        String thumbUrl = jsonObject.optString("thumbUrl");
        String webpageUrl = jsonObject.optString("webpageUrl");
        String cellContent = jsonObject.optString("cellContent");
        String sharedObject = jsonObject.optString("sharedObject");
        String callbackUrl = jsonObject.optString("callbackUrl");
        String openId = null;
        JSONObject params = null;
        String selectedGroupId = null;
        String selectedPersonId = null;
        String groupClass = null;
        JSONArray usersArray = null;
        // unreadMonitor defaults to "1" when params omits it.
        String unreadMonitor = jsonObject.optString("unreadMonitor","1");

        boolean toChat = jsonObject.optBoolean("toChat");

        String redpkgExtType = null;
        String redpkgTemplateId = null;

        String primaryContent = null;
        String contentUrl = null;

        List<ExclusiveRedPacketPerson> users = new ArrayList<>();

        boolean isShowExt = jsonObject.optBoolean("isShowExt", true);

        // The nested "params" object carries the target and red-packet options. If it is not an
        // object, or a users entry is not an object, the JSONException is logged and the fields
        // read so far stay set.
        if (jsonObject.has("params")) {
            try {
                params = jsonObject.getJSONObject("params");
                selectedGroupId = params.optString("groupId");
                selectedPersonId = params.optString("personId");
                groupClass = params.optString("groupClass");
                openId = params.optString("openId");
                usersArray = params.optJSONArray("users");
                // Each users entry becomes an ExclusiveRedPacketPerson with avatarUrl, wbUseId and
                // name, and a missing key becomes an empty string.
                if (usersArray != null && usersArray.length() > 0) {
                    for (int i = 0; i < usersArray.length(); i++) {
                        ExclusiveRedPacketPerson person = new ExclusiveRedPacketPerson();
                        person.avatarUrl = usersArray.getJSONObject(i).optString("avatarUrl");
                        person.wbUseId = usersArray.getJSONObject(i).optString("wbUseId");
                        person.name = usersArray.getJSONObject(i).optString("name");
                        users.add(person);
                    }
                }
                redpkgExtType = params.optString("redpkgExtType");
                // redpkgTemplateId stays null unless the key is present, whereas the other
                // optString reads give an empty string when the key is absent.
                if (params.has("redpkgTemplateId")) {
                    redpkgTemplateId = params.optString("redpkgTemplateId");
                }
                customStyle = params.optInt("customStyle", -1);
                primaryContent = params.optString("primaryContent");
                contentUrl = params.optString("contentUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("shareType", shareType);
        bundle.putString("appId", resolvedAppId);
        bundle.putString("appName", appName);

        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("thumbData", thumbData);    // base64
        bundle.putString("webpageUrl", webpageUrl);
        bundle.putString("cellContent", cellContent);
        bundle.putString("sharedObject", sharedObject);

        bundle.putString("callbackUrl", callbackUrl);

        bundle.putString("lightAppId", resolvedLightAppId);

        bundle.putBoolean("toChat", toChat);

        bundle.putString("thumbUrl", thumbUrl);

        bundle.putString("text", text);
        // The limit counts base64 characters: 128 * 1024 = 131072. A 200000-character imageData is
        // decoded and written to a .jpg under the logo directory; only its path goes into the
        // bundle, and imageData is cleared.
        if (imageData.length() > 128 * 1024) {
            //如果图片太大，采用传地址的方式
            byte[] bytes = Base64Codec.decode(imageData);
            // The file name is the MD5 of the base64 text followed by the current thread's time
            // from SystemClock.currentThreadTimeMillis. A file that already has that name is
            // reused rather than overwritten.
            String fileName = Md5Utils.encryptMD5ToString(imageData) + SystemClock.currentThreadTimeMillis();
            File imageFile = new File(ImageUitls.ImageDirs.logoDir + fileName + ".jpg");
            if (!imageFile.exists()) {
                FileUtils.writeByteArrayToFile(imageFile, bytes);
            }
            bundle.putString("imageDataFile", imageFile.getAbsolutePath());
            bundle.putString("imageData", "");    // base64
        } else {
            // An image share with empty imageData fails silently before any picker opens. Empty
            // data always reaches this branch because its length is 0.
            if (shareType != null && ShareConstants.ShareTypes.IMAGE.value().equals(shareType) && TextUtils.isEmpty(imageData)) {
                response.failSilently(ResourceUtils.getString(R.string.return_result_image_null));
                return;
            }
            bundle.putString("imageData", imageData);    // base64
        }

        bundle.putString("theme", theme);
        bundle.putString("unreadMonitor", unreadMonitor);

        // A group id wins over a person id, so at most one of the two preselection keys is set
        // here.
        if (!TextUtil.isEmpty(selectedGroupId)) {
            bundle.putString("selectedGroupId", selectedGroupId);
        } else if (!TextUtil.isEmpty(selectedPersonId)) {
            bundle.putString("selectedPersonId", selectedPersonId);
        }
        bundle.putString("groupClass", groupClass);

        if (users.size() > 0) {
            bundle.putSerializable("users", (Serializable) users);
        }
        if (!StringUtils2.isEmpty(redpkgExtType)) {
            bundle.putString("redpkgExtType", redpkgExtType);
        }
        if (!TextUtils.isEmpty(redpkgTemplateId)) {
            bundle.putString("redpkgTemplateId", redpkgTemplateId);
        }
        if (!TextUtils.isEmpty(primaryContent)) {
            bundle.putString("primaryContent", primaryContent);
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            bundle.putString("contentUrl", contentUrl);
        }
        // This is skipped when params gave no customStyle, which matches the -1 default above.
        if (customStyle != -1) {
            bundle.putInt("customStyle", customStyle);
        }

        bundle.putBoolean("intent_extra_extfriend", isShowExt);

        // The presence of "selected", even as an empty array, chooses the contact-picker path and
        // ends handle there, so personIds is never resolved.
        if (selectedArray != null) {
            ArrayList<String> blackList = new ArrayList<>();
            ArrayList<String> whiteList = new ArrayList<>();
            for (int i = 0; i < selectedArray.length(); i++) {
                String pid = selectedArray.optString(i);
                if (!StringUtils2.isBlank(pid)) {
                    // Blank entries and entries equal to Me.get().oId are left out of the
                    // whitelist.
                    if (!Me.get().oId.equals(pid)) {
                        whiteList.add(pid);
                    }
                }
            }
            if (!whiteList.isEmpty()) {
                bundle.putStringArrayList("extra_whitelist_lightapp", whiteList);
            }
            // The ignore array is read only on this path, so it has no effect when "selected" is
            // absent.
            if (ignoreArray != null) {
                for (int i = 0; i < ignoreArray.length(); i++) {
                    String pid = ignoreArray.optString(i);
                    if (!StringUtils2.isBlank(pid)) {
                        blackList.add(pid);
                    }
                }
                if (!blackList.isEmpty()) {
                    bundle.putStringArrayList("extra_blacklist_lightapp", blackList);
                }
            }
            if (StringUtils2.isBlank(openId)) {
                ActivityIntentTools.openActivityWithFlags(mActivity, PersonContactsSelectActivity.class, bundle);
            } else {
                // The picker opens only after the openId resolves, and the resolved id replaces
                // any selectedPersonId put in the bundle earlier. A lookup failure reported with
                // true sets the openid_not_exist error; with false, nothing is set.
                OpenIdResolver personSelector = new OpenIdResolver(mActivity, new OpenIdResolver.OpenIdCallback() {
                    @Override
                    public void onPersonSelected(String personId) {
                        bundle.putString("selectedPersonId", personId);
                        ActivityIntentTools.openActivityWithFlags(mActivity, PersonContactsSelectActivity.class, bundle);
                    }

                    @Override
                    public void onLookupFailed(boolean result) {
                        if (result) {
                            response.setSuccess(false);
                            response.setError(ResourceUtils.getString(R.string.openid_not_exist));
                        }
                    }
                });
                personSelector.start(openId);
            }
            return;
        }

        // Ids that cannot be resolved are dropped, and the key is omitted when none remain or when
        // personIds was blank.
        List<PersonDetail> data = parsePersonDetails(personIds);
        if (data != null && data.size() > 0) {
            bundle.putSerializable("selected_person_key", (Serializable) data);
        }
        bundle.putBoolean("is_from_light_app", true);

        if (StringUtils2.isBlank(openId)) {
            ActivityIntentTools.openActivityWithFlags(mActivity, ForwardingSelectActivity.class, bundle);
        } else {
            // This is the same openId resolution as on the contact path, but it launches the
            // forwarding picker instead.
            OpenIdResolver personSelector = new OpenIdResolver(mActivity, new OpenIdResolver.OpenIdCallback() {
                @Override
                public void onPersonSelected(String personId) {
                    bundle.putString("selectedPersonId", personId);
                    ActivityIntentTools.openActivityWithFlags(mActivity, ForwardingSelectActivity.class, bundle);
                }

                @Override
                public void onLookupFailed(boolean result) {
                    if (result) {
                        response.setSuccess(false);
                        response.setError(ResourceUtils.getString(R.string.openid_not_exist));
                    }
                }
            });
            personSelector.start(openId);
        }
    }
}
