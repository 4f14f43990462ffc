/*
 * Builds the rows and actions for an external contact's profile screen: remark, contact and
 * extra-info rows, the acceptance note, sharing, moving to CRM and deleting the friendship.
 * Callers must register an ExtPersonCallback through setCallback before using the load and build
 * methods, because those methods report their rows through it without a null check. Remarks flow
 * from loadRemarks, which falls back to buildRemarkJson when the person has none, through
 * sortRemarks, which orders them by type, into buildContactItems, which turns them into rows for
 * onInfoItems. Network actions enqueue requests and answer through the callback, toasts or by
 * finishing the host, so their context must be an Activity. After the first successful fetch,
 * share info is kept in fields so later shares reuse it.
 */
package com.galvonex.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.XTPersonDataContentProviderHelper;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.UrlUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.DeleteExtFriendRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.RemarkBean;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.extfriends.EditExtraFriendRemarkActivity;
import com.galvonex.contact.extfriends.ExtFriendNameCardActivity;
import com.galvonex.contact.xtuserinfo.model.UserInfoItem;
import com.galvonex.contact.xtuserinfo.model.UserMessage;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoCommonViewProvider;
import com.galvonex.domain.ExtUserAcceptDetail;
import com.galvonex.domain.ExtUserAcceptResult;
import com.galvonex.contact2.ShareInfo;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.ChangeUserRequest;
import com.galvonex.request.GetExtUserAcceptDetailRequest;
import com.galvonex.request.GetShareWeixinLinkRequest;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.ContactJsonUtils;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.web.ui.WebLauncher;
import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: XTUserInfoExtPersonModel
 * </p>
 * <p>
 * Description: 外部联系人model
 * </p>
 */
public class XTUserInfoExtPersonModel {

    /**
     * Used as a plain Context for strings, toasts and Glide, and cast to Activity for dialogs,
     * results and starting screens, so the menu, delete and share paths need an Activity here.
     */
    private Context context;
    /**
     * Performs the actual share in shareLink; it is built once from the same context in the
     * constructor.
     */
    private SharedUtil sharedUtil;
    public final int modeDefault = 1;
    private final int modeAlternate = 2;
    /**
     * Kept as a field so the selection listener can dismiss the menu; each showMoreMenu call
     * replaces it with a new dialog.
     */
    private DialogBottom bottomDialog = null;
    /**
     * App id handed to WebLauncher.openAppUrl when the CRM change-person entry is chosen.
     */
    private String crmAppId = "YOUR_CRM_APP_ID";
    /**
     * Filled by buildRemarkJson; loadRemarks reads it right after that call as the fallback remark
     * list.
     */
    private List<LoginContact> remarkContacts;//备注联系信息
    private XTPersonDataContentProviderHelper personProviderHelper = null;
    /**
     * JSON form of the remarks, set by loadRemarks and passed to the remark editor from
     * showMoreMenu.
     */
    private String remarkJson;//备注json
    public String extraText;
    /**
     * Cache filled by the first successful fetchShareLink; while it is non-null, shareToWechat
     * shares it directly instead of fetching again.
     */
    private ShareInfo shareInfo;//分享信息
    private String shareUrl;//分享链接地址
    private String shareTitle;//分享标题
    private String shareContent;//分享内容
    /**
     * Each row list is cleared and rebuilt in place, and the same list instance goes to the
     * callback, so a receiver that keeps the reference sees it change on the next build.
     */
    private List<UserInfoItem> infoItems = new ArrayList<>();
    private List<UserInfoItem> contactItems = new ArrayList<>();
    private List<UserInfoItem> extraItems = new ArrayList<>();
    public ExtPersonCallback callback;

    /**
     * Receives the model's results; the build methods call it synchronously, while accept-detail
     * and move results arrive from the request callbacks.
     */
    public interface ExtPersonCallback {

        void onAcceptMessage(UserMessage userMessage);

        void onInfoItems(List<UserInfoItem> items);

        void onContactItems(List<UserInfoItem> items);

        void onExtraItems(List<UserInfoItem> items);

        /**
         * True only when the accept result's status is 2; false for any other status, a null
         * result or a failed request.
         */
        void onAcceptStatus(boolean acceptStaus);

        /**
         * Only ever called with true, from the success branch of moveToCrm.
         */
        void onMoveResult(boolean moveStatus);
    }

    public XTUserInfoExtPersonModel(Context context) {
        this.context = context;
        sharedUtil = new SharedUtil(context);
    }

    /**
     * 对标签根据类型分组
     *
     * @param contacts
     * @param type
     * @return
     */
    private List<LoginContact> filterContactsByType(List<LoginContact> contacts, String type) {
        // Returns the entries of the given type that have a non-empty value and removes them from
        // the passed list, so the input shrinks; sortRemarks depends on this to keep only the
        // unmatched leftovers. Example: [N "A", P "", P "1"] with type P returns [P "1"] and
        // leaves [N "A", P ""].
        List<LoginContact> loginContacts = new ArrayList<>();
        for (Iterator list = contacts.iterator(); list.hasNext(); ) {
            LoginContact loginContact = (LoginContact) list.next();
            if (type.equals(loginContact.type) && !StringUtils2.isEmpty(loginContact.value)) {
                loginContacts.add(loginContact);
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // loop is still walking the same list.
                list.remove();
            }
        }
        return loginContacts;
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        // Returns null for a null bitmap or when an IOException is caught; otherwise the JPEG
        // bytes that shareToYzj Base64-encodes.
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {

            if (null != bitmap) {
                bos = new ByteArrayOutputStream();
                // Quality 100 gives the largest JPEG; the format and quality fix the size of the
                // encoded picture that is forwarded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                // Reading after close still works, because closing a ByteArrayOutputStream has no
                // effect on its buffer.
                bytes = bos.toByteArray();

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bos) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }


    private void shareLink(ShareInfo shareInfo) {

        // A null share info leads to no share at all and no user feedback.
        if (shareInfo == null) {
            return;
        }
        ShareData data = new ShareData();
        data.shareTitle = shareInfo.getTitle();
        data.shareUrl = shareInfo.getUrl();
        // Content is set only when non-empty, so otherwise ShareData keeps its own default.
        if (!StringUtils2.isEmpty(shareInfo.getContent())) {
            data.shareContent = shareInfo.getContent();
        }
        data.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        data.shareStatisticsType = 3;
        data.shareTarget = 2;
        // The icon URL is sized through appendSpecParam with 180 before SharedUtil receives it.
        data.shareIconUrl = ImageLoaderUtils.appendSpecParam(
                "http://share.example/home/mobile/images/logo2.png", 180);
        sharedUtil.share(data);

    }

    private void fetchShareLink(PersonInfo person, final int shareMode) {

        // Without a person id no request is made, and the cache stays empty.
        if (person == null || StringUtils2.isEmpty(person.id)) {
            return;
        }
        GetShareWeixinLinkRequest request = new GetShareWeixinLinkRequest(
                new Response.ResponseCallback<ShareInfo>() {
                    @Override
                    protected void onSuccess(ShareInfo shareInfo) {
                        handleShareInfo(shareInfo);
                    }

                    @Override
                    protected void onFail(final NetworkException e) {
                        // On failure only a generic server-error toast shows; shareInfo stays
                        // null, so the next shareToWechat fetches again.
                        ToastUtils2.show(context, context.getString(R.string.contact_error_server));
                    }

                    protected void handleShareInfo(ShareInfo shareInfo) {
                        // A null success result is ignored; no toast and no cache update.
                        if (shareInfo != null) {
                            XTUserInfoExtPersonModel.this.shareInfo = shareInfo;
                            shareUrl = shareInfo.getUrl();
                            shareTitle = shareInfo.getTitle();
                            shareContent = shareInfo.getContent();
                            // Only mode 1 shares as soon as the link arrives; any other mode just
                            // fills the cache for a later share.
                            if (shareMode == 1) {
                                shareLink(shareInfo);
                            }
                        }
                    }
                });
        request.setExtId(person.id);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 按类型对当前用户为该外部联系人自定义的备注排序
     *
     * @param customRemarks
     */
    private void sortRemarks(List<LoginContact> customRemarks) {
        // Null or empty input returns without calling buildContactItems, so onInfoItems is not
        // called and earlier rows stay as they were.
        if (customRemarks == null) {
            return;
        }
        if (customRemarks.isEmpty()) {
            return;
        }

        try {
            List<LoginContact> personRemarks = new ArrayList<>();
            // 复制一份 原先的数据，这样不会干涉原始数据
            List<LoginContact> customRemarkCopy = new ArrayList<>();
            // Collections.copy needs a destination at least as long as the source, so the copy is
            // first padded with nulls of the same size; the copy is shallow, so it holds the same
            // LoginContact objects and only the list differs.
            Collections.addAll(customRemarkCopy, new LoginContact[customRemarks.size()]);
            Collections.copy(customRemarkCopy, customRemarks);

            // 1. 获取名字
            List<LoginContact> nameRemarks = filterContactsByType(customRemarkCopy, "N");
            if (nameRemarks != null && !nameRemarks.isEmpty()) {
                personRemarks.addAll(nameRemarks);
            }

            // 2. 获取手机号
            List<LoginContact> phoneRemarks = filterContactsByType(customRemarkCopy, "P");
            if (phoneRemarks != null && !phoneRemarks.isEmpty()) {
                personRemarks.addAll(phoneRemarks);
            }

            // 3. 获取邮箱
            List<LoginContact> emailRemarks = filterContactsByType(customRemarkCopy, "E");
            if (emailRemarks != null && !emailRemarks.isEmpty()) {
                personRemarks.addAll(emailRemarks);
            }

            //4. 获取公司
            List<LoginContact> companyRemarks = filterContactsByType(customRemarkCopy, "C");
            if (companyRemarks != null && !companyRemarks.isEmpty()) {
                personRemarks.addAll(companyRemarks);
            }

            // 5. 获取地址
            List<LoginContact> addressRemarks = filterContactsByType(customRemarkCopy, "CA");
            if (addressRemarks != null && !addressRemarks.isEmpty()) {
                personRemarks.addAll(addressRemarks);
            }
            // 6. 剩余的其它自定义字段
            if (!customRemarkCopy.isEmpty()) {
                personRemarks.addAll(customRemarkCopy);
            }

            // Any exception in the sorting is swallowed here, in which case no rows are reported.
            buildContactItems(personRemarks);
        } catch (Exception e) {

        }
    }

    private void buildContactItems(List<LoginContact> personRemarks) {

        // Empty input still reports, with a cleared list, so the screen drops old remark rows.
        if (personRemarks == null || personRemarks.isEmpty()) {
            infoItems.clear();
            callback.onInfoItems(infoItems);
            return;
        }

        infoItems.clear();
        int personRemarkCount = personRemarks.size();
        // A divider marks the start of each run of same-typed rows; starting with an empty string
        // makes the first typed row always get one.
        String currentType = "";
        for (int i = 0; i < personRemarkCount; i++) {
            LoginContact remark = personRemarks.get(i);
            if (remark == null) {
                continue;
            }
            UserInfoItem item = new UserInfoItem();
            item.setTitle(remark.name);
            item.setContent(remark.value);
            item.setShowLine(true);
            // Rows with an empty type keep their line, and only the first of them gets a divider.
            if (!StringUtils2.isEmpty((remark.type))) {

                if (!remark.type.equals(currentType)) {

                    currentType = remark.type;
                    item.setShowDivider(true);

                } else {

                    // The i == 0 branch can only be reached when the first type equals the empty
                    // start value, which the emptiness check above already excludes.
                    if (i != 0) {
                        item.setShowDivider(false);
                    } else {
                        item.setShowDivider(true);
                    }

                }

                int nextVal = i + 1;
                if (nextVal <= personRemarkCount) {
                    // A row loses its bottom line when it is the last row or when the next row has
                    // a different, non-empty type. Example: types [N, P, P] give dividers [true,
                    // true, false] and lines [false, true, false].
                    if (nextVal != personRemarkCount) {
                        String nextType = (personRemarks.get(nextVal)).type;
                        // When the next row's type is empty the line stays, so a typed row
                        // followed by an untyped one keeps it.
                        if (!StringUtils2.isEmpty(nextType)) {
                            if (!remark.type.equals(nextType)) {
                                item.setShowLine(false);
                            }
                        }
                    } else {
                        item.setShowLine(false);
                    }
                }

            } else {

                if (i == 0) {
                    item.setShowDivider(true);
                } else {
                    item.setShowDivider(false);
                }

            }
            infoItems.add(item);
        }
        callback.onInfoItems(infoItems);
    }

    private String joinTags(List<String> customTags) {
        // Joins the tags with a full-width comma; null or empty input gives "", which
        // loadExtraItems treats as no tags row. Example: [A, B, C] gives "A，B，C".
        StringBuilder sb = new StringBuilder();
        int len = 0;
        if (customTags != null && customTags.size() > 0) {
            len = customTags.size();
            for (int i = 0; i < len; i++) {
                sb.append(customTags.get(i));
                if (i != (len - 1)) {
                    sb.append("，");
                }
            }
        }
        return sb.toString();

    }

    private String buildAcceptMessages(List<ExtUserAcceptDetail> detailList) {

        // Null or empty input returns null; a list whose messages are all empty returns ""
        // instead, and both count as no message in loadAcceptDetail.
        String str = null;
        if (detailList == null || detailList.isEmpty()) {
            return str;
        }

        List<String> acceptLabels = new ArrayList<>();

        //控制拼接说明文字的总行数不得超过4行(最小1行)
        int lineCount = 0;
        // Each kept entry costs one line, or two when its text is longer than 24 by
        // StringUtils2.getTextLength, and is added only while the running total stays at most 4.
        // Example: costs 1, 2, 2 give totals 1, 3, 5, so the third entry is dropped and the loop
        // stops at the next pass.
        for (int i = 0; i < detailList.size(); i++) {

            //最多只显示4行
            if (lineCount > 4) {
                break;
            }

            ExtUserAcceptDetail detail = detailList.get(i);
            //筛选备注数据
            if (StringUtils2.isEmpty(detail.getMsg())) {
                continue;
            }

            StringBuilder sb = new StringBuilder();
            // The prefix is the from-me text only when fromUserId is non-empty and equals the
            // current user's id; an empty sender counts as someone else.
            if (!StringUtils2.isEmpty(detail.getFromUserId()) && Me.get().getUserId().equals(detail.getFromUserId())) {
                sb.append(context.getString(R.string.xt_userinfo_extperson_fromme));
            } else {
                sb.append(context.getString(R.string.xt_userinfo_extperson_fromother));
            }

            sb.append(detail.getMsg());

            if (StringUtils2.getTextLength(sb.toString()) > 24) {
                //超过24个字符按两行计算
                lineCount += 2;
            } else {
                lineCount += 1;
            }
            sb.append("\n");
            //最多只显示4行
            if (lineCount <= 4) {
                acceptLabels.add(sb.toString());
            }

        }

        StringBuilder outSb = new StringBuilder();
        if (!acceptLabels.isEmpty()) {
            // The kept entries are joined in reverse order, so the last one kept comes first; each
            // already ends with a newline.
            for (int i = acceptLabels.size() - 1; i >= 0; i--) {
                String acceptLabel = acceptLabels.get(i);
                outSb.append(acceptLabel.toString());
            }
        }

        return outSb.toString();
    }

    /**
     * 将个人信息转为json
     *
     * @param person
     * @return
     */
    private String buildRemarkJson(PersonInfo person) {


        // Both null cases return null and leave remarkContacts as it was.
        if (person == null) {
            return null;
        }
        if (person.remarkBean == null) {
            return null;
        }
        // remarkContacts is replaced before the fields are checked, so a bean with all fields
        // empty leaves it as an empty list.
        remarkContacts = new ArrayList<>();
        RemarkBean remarkBean = person.remarkBean;
        String personName = remarkBean.name;
        String companyName = remarkBean.companyName;
        String jobTitle = remarkBean.jobTitle;

        if (!StringUtils2.isEmpty(personName)) {
            // The name is stored as type N, and company name and job title both as type C, so
            // sortRemarks places them in the name and company groups.
            remarkContacts.add(ContactJsonUtils
                    .createContact(LoginContact.NameTypes.CHINESE_NAME, personName, "N"));
        }

        if (!StringUtils2.isEmpty(companyName)) {
            remarkContacts.add(ContactJsonUtils
                    .createContact(LoginContact.CompanyTypes.COMPANY, companyName, "C"));
        }

        if (!StringUtils2.isEmpty(jobTitle)) {
            remarkContacts.add(ContactJsonUtils
                    .createContact(LoginContact.CompanyTypes.JOB_TITLE, jobTitle, "C"));
        }
        JSONArray array = ContactJsonUtils.contactsToJson(remarkContacts);
        if (array != null) {
            return array.toString();
        } else {
            // Returns "" when contactsToJson yields null; loadRemarks treats that the same as null
            // and stops.
            return "";
        }

    }

    public void deleteExtFriend(final PersonDetail detail) {
        if (detail == null) {
            return;
        }
        // The loading message shows before the request; the success and failure branches both
        // dismiss it.
        LoadingDialogHelper.getInstance()
                .showLoadingMessage(context, context.getString(R.string.userinfo_delete_extfriend));
        String extId = detail.id;
        DeleteExtFriendRequest req = new DeleteExtFriendRequest();
        req.extId = extId;
        // NetClient.send needs an Activity here, so the cast fails for a non-Activity context.
        NetClient.send((Activity) context, req, new AddOrgMembersResponse(),
                new NetCallback() {
                    @Override
                    public void onResult(Object result) {
                        NetResponse response = (NetResponse) result;
                        if (response.isSuccess()) {
                            Intent intent = new Intent();
                            intent.putExtra("to_userinfo_persondetail", detail);
                            intent.putExtra("delete_extfriend", true);
                            // extstatus is set to 0 before the person is saved to the cache and
                            // the content provider, so screens that read those stores see the
                            // updated status.
                            detail.extstatus = 0;
                            PersonCacheHelper.getInstance().save(detail);

                            // The provider helper is created on the first successful delete and
                            // reused after that.
                            if (personProviderHelper == null) {
                                personProviderHelper = new XTPersonDataContentProviderHelper(context, true);
                            }
                            personProviderHelper.updatePerson(detail);

                            LoadingDialogHelper.getInstance().dismissLoading();
                            ToastUtils2.show(context, context.getString(R.string.userinfo_delete_extfriend_success));
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        } else {
                            LoadingDialogHelper.getInstance().dismissLoading();
                            return;
                        }

                    }
                });

        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    public void moveToCrm(PersonInfo person, PersonDetail detail) {

        // The event is tracked before validation, so taps that fail the checks below are counted
        // too.
        AnalyticsUtils.trackEvent(context.getResources().getString(R.string.umenkey_about_crm),
                context.getResources().getString(R.string.extpersonInfo_crm_move),
                "exfriend_detail_open_CRM");

        // Missing person id, customerId or detail id ends the call silently, with no request and
        // no callback.
        if (person == null || StringUtils2.isEmpty(person.id)) {
            return;
        }

        if (StringUtils2.isEmpty(person.customerId)) {
            return;
        }
        if (detail == null || StringUtils2.isEmpty(detail.id)) {
            return;
        }
        ChangeUserRequest request = new ChangeUserRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(final NetworkException e) {
                // Failures show the server's error text and do not call onMoveResult.
                ToastUtils2.show(context, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                callback.onMoveResult(true);
                ToastUtils2.show(context, context.getString(R.string.userinfo_extfriend_move_success));
            }
        });
        try {

            // A null or malformed customRemarkStr throws here; the catch below only logs it, and
            // the request is never enqueued.
            JSONArray customRemark = new JSONArray(person.customRemarkStr);
            request.setCrmCompany(person.crmCompany);
            request.setCrmType(person.crmType);
            request.setCustomRemark(customRemark);
            request.setCustomerId(person.customerId);
            request.setCustomerPersonId(detail.id);
            request.setCustomerUserOid(detail.oid);
            request.setCustomerUserid(detail.wbUserId);
            JSONObject phones = new JSONObject();
            // The phones object maps the default phone to the person's name; a null defaultPhone
            // also makes put throw, which the same catch handles.
            phones.put(person.defaultPhone, person.name);
            request.setPhones(phones);

            NetworkManager.getInstance().enqueue(request);
        } catch (Exception e) {
            Logger.d("remoteMoveCrmCompany", e.getMessage());
        }

    }

    public void showMoreMenu(final PersonInfo person, final PersonDetail detail, boolean isCrmCompany) {
        if (person == null) {
            return;
        }
        // Only the regular-contact menu is tracked here; the CRM entry tracks its own event when
        // chosen.
        if (!isCrmCompany) {
            AnalyticsUtils.trackEvent(context.getResources().getString(R.string.extpersoninfo_menu),
                    context.getResources().getString(R.string.extpersoninfo_editclick),
                    "exfriend_detail_open_menu");
        }
        // A new dialog is built on every call, replacing the field that the listener below
        // dismisses.
        bottomDialog = new DialogBottom(context);
        List<Integer> paths = new ArrayList<>();
        // Regular contacts get edit remarks, send and delete entries, CRM companies only the
        // change-person entry, and a cancel entry closes both lists.
        if (!isCrmCompany) {
            paths.add(R.string.edit_remarks);
            paths.add(R.string.edit_send_yzj);
            paths.add(R.string.delete_extra_friend);
        } else {
            paths.add(R.string.extpersonInfo_crm_changePerson);
        }
        paths.add(R.string.btn_dialog_cancel);

        bottomDialog.showResIds(paths,
                new DialogBottom.ResIdSelectListener() {
                    @Override
                    public void onResIdSelected(int resId) {
                        // The menu is dismissed first on every choice; choosing cancel matches no
                        // case and so only closes the menu.
                        bottomDialog.dismiss();
                        switch (resId) {
                            case R.string.delete_extra_friend:
                                AnalyticsUtils.trackEvent(context.getResources().getString(R.string.extpersoninfo_menu), context.getResources().getString(R.string.extpersoninfo_edit_delete), "exfriend_detail_open_menu");
                                // Only the destroy button runs deleteExtFriend; the cancel button
                                // has a null listener and just closes the confirm dialog.
                                DialogUtils.showConfirmDialog((Activity) context,
                                        context.getString(R.string.userinfo_destory_extfriendship),
                                        context.getString(R.string.userinfo_destory_extfriendship_content),
                                        context.getString(R.string.cancel),
                                        null,
                                        context.getString(R.string.userinfo_destory),
                                        new MyDialogBase.ButtonClickListener() {
                                            @Override
                                            public void onBtnClick(View which) {
                                                //解除好友关系
                                                deleteExtFriend(detail);
                                            }
                                        });

                                break;
                            case R.string.edit_remarks:
                                AnalyticsUtils.trackEvent(context.getResources().getString(R.string.extpersoninfo_menu), context.getResources().getString(R.string.extpersoninfo_edit_remark), "exfriend_detail_open_menu");
                                Intent intent = new Intent();
                                intent.putExtra("extra_friends_personid", person.id);
                                intent.putExtra("extra_friends_remark_json", remarkJson);
                                intent.putExtra("extra_friends_customer_type", person.crmType);
                                intent.putExtra("extra_friends_customer_belong", person.crmCompany);
                                intent.putExtra("extra_friends_card_pic_id", person.picId);
                                if (person != null && person.extTags != null) {
                                    intent.putExtra("ext_friend_tags", (Serializable) person.extTags);
                                }
                                intent.setClass(context, EditExtraFriendRemarkActivity.class);
                                ((Activity) context).startActivityForResult(intent, 11012);
                                bottomDialog.dismiss();
                                break;
                            case R.string.edit_send_yzj:
                                shareToYzj(person);
                                break;
                            case R.string.save_namecard_tolocal:
                                if (bottomDialog.isShowing()) {
                                    bottomDialog.dismiss();
                                }
                                if (person == null) {
                                    return;
                                }
                                Intent nameCardIntent = new Intent();
                                nameCardIntent.setClass(context, ExtFriendNameCardActivity.class);
                                nameCardIntent.putExtra(ExtFriendNameCardActivity.EXTRA_PERSON_INFO, person);
                                ((Activity) context).startActivity(nameCardIntent);
                                break;
                            case R.string.share_to_wechat:
                                shareToWechat(person);
                                break;
                            case R.string.extpersonInfo_crm_changePerson:
                                AnalyticsUtils.trackEvent(context.getResources().getString(R.string.umenkey_about_crm), context.getResources().getString(R.string.extpersonInfo_crm_changePerson), "exfriend_detail_open_CRM");
                                // Builds the CRM create path from the raw detail id and name, then
                                // URL-encodes the whole path into a redirectUrl parameter for
                                // WebLauncher.
                                String url = "/crmlight/vue/contact.html#!/create/wxExtFriend/" + detail.id + "/" + detail.name + "/";
                                url = "redirectUrl=" + UrlUtils2.encodeURL(url);
                                WebLauncher.openAppUrl((Activity) context, crmAppId, url);
                                break;
                        }
                    }
                });
        // The dialog is shown only if it is not already showing.
        if (!bottomDialog.isShowing()) {
            bottomDialog.show();
        }
    }

    public void setCallback(ExtPersonCallback callback) {
        this.callback = callback;
    }

    public void loadAcceptDetail(final String userId, final int gender) {

        // An empty userId reports a null message without sending a request, and onAcceptStatus is
        // not called.
        if (StringUtils2.isEmpty(userId)) {
            callback.onAcceptMessage(null);
            return;
        }

        GetExtUserAcceptDetailRequest req = new GetExtUserAcceptDetailRequest(new Response.ResponseCallback<ExtUserAcceptResult>() {
            @Override
            protected void onSuccess(ExtUserAcceptResult userAcceptResult) {
                handleAcceptResult(userAcceptResult);
            }

            @Override
            protected void onFail(final NetworkException e) {
                // A failed request reports both a null message and a false status, so the screen
                // clears both.
                callback.onAcceptMessage(null);
                callback.onAcceptStatus(false);
            }

            protected void handleAcceptResult(ExtUserAcceptResult userAcceptResult) {

                if (userAcceptResult == null) {
                    callback.onAcceptMessage(null);
                    callback.onAcceptStatus(false);
                    return;
                }

                List<ExtUserAcceptDetail> acceptInfoList = userAcceptResult.getExtUserAcceptDetailInfoList();
                String msg = buildAcceptMessages(acceptInfoList);
                //接收状态
                if (userAcceptResult.getStatus() == 2) {
                    callback.onAcceptStatus(true);
                } else {
                    callback.onAcceptStatus(false);
                }

                if (StringUtils2.isEmpty(msg)) {
                    callback.onAcceptMessage(null);
                    return;
                }

                //接收说明
                UserMessage message = new UserMessage();
                message.setMsg(msg);
                message.setToUserId(userId);
                message.setFromUserId(Me.get().id);
                message.setGender(gender);
                callback.onAcceptMessage(message);

            }

        });
        req.setUserId(userId);
        NetworkManager.getInstance().enqueue(req);
    }

    public void shareToYzj(final PersonInfo perInfo) {
        if (perInfo == null) {
            return;
        }

        // Glide loads the photo as a Bitmap; a failed load calls onResourceReady with null, so the
        // default people drawable is used and the share still goes out.
        Glide.with(context).load(ImageUtils.getPhotoUrl(perInfo.photoUrl)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                if (null == bitmap) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_img_people);
                }

                // The bitmap is JPEG-encoded by bitmapToBytes and then Base64-encoded, and the
                // result travels inside the message as its picture.
                String picId = com.dornemex.eas.eclite.ui.utils.Base64Codec.encode(bitmapToBytes(bitmap));

                String header = context.getString(R.string.contact_extfriends);
                // The link is the app's personinfo scheme carrying the person id, which identifies
                // the contact when the forwarded card is opened.
                String url = String.format("cloudhub://personinfo?id=%s", perInfo.id);
                String title = perInfo.name;
                String detail = context.getString(R.string.userinfo_extfriend_share);
                // 将名片信息转换成名片格式
                SendMessageItem smi = SendMessageItem.fromWebForShare(url, header, title, picId, detail);
                // 转发名片消息
                ActivityIntentTools.forwardMessage(context, smi, true, false);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                onResourceReady(null, null);
            }
        });

    }

    public void buildDetailItems(PersonDetail personDetail, boolean isCrmCompany) {

        // Nothing is reported for a null detail or for an internal person, so the previous contact
        // rows remain.
        if (personDetail == null) {
            return;
        }

        if (!personDetail.isExtPerson()) {
            return;
        }

        contactItems.clear();


        // Friends and contact friends with a phone get a real phone row that carries a type-P
        // LoginContact and the highlight color; other non-friends outside a CRM company get a row
        // with a tips text instead of a number, and all other cases get no phone row.
        if ((personDetail.isExtFriend() || personDetail.isContactFriend) && !StringUtils2.isEmpty((personDetail.defaultPhone))) {

            UserInfoItem phoneItem = new UserInfoItem();
            LoginContact loginContact = new LoginContact();
            loginContact.type = "P";
            loginContact.value = personDetail.defaultPhone;
            loginContact.name = context.getString(R.string.contact_phone);
            phoneItem.setPersonId(personDetail.id);
            phoneItem.setContact(loginContact);

            phoneItem.setShowLine(false);
            phoneItem.setTitle(context.getString(R.string.contact_phone));
            phoneItem.setContent((personDetail.defaultPhone));
            phoneItem.setContentColor(R.color.theme_fc18);
            phoneItem.setShowDivider(true);
            contactItems.add(phoneItem);

        } else if (!personDetail.isExtFriend() && !isCrmCompany) {
            //展示该外部人的手机号批注是否显示
            UserInfoItem phoneItem = new UserInfoItem();
            phoneItem.setShowLine(false);
            phoneItem.setTitle(context.getString(R.string.contact_phone));
            phoneItem.setContent(context.getString(R.string.userinfo_extperson_phone_tips));
            phoneItem.setShowDivider(true);
            contactItems.add(phoneItem);
        }

        // The mobile-contact name row appears only for a non-friend who is not the current user,
        // is a contact friend and has a stored contact name.
        if ((personDetail.isExtPerson() && !personDetail.isExtFriend()) && !Me.get().isCurrentMe(personDetail.id) && personDetail.isContactFriend && !TextUtils.isEmpty(personDetail.contactName)) {
            UserInfoItem pItem = new UserInfoItem();
            pItem.setShowLine(false);
            pItem.setTitle(context.getString(R.string.extfriend_mobile_contact));
            pItem.setContent((personDetail.contactName));
            pItem.setShowDivider(true);
            contactItems.add(pItem);
        }

        UserInfoItem item = new UserInfoItem();
        item.setShowLine(true);
        item.setTitle(context.getString(R.string.enter_org));

        // The company field is parsed as a JSON object only to read isAuth; invalid JSON is
        // printed and the row is still added without the icon.
        if (!StringUtils2.isEmpty(personDetail.company)) {
            try {
                JSONObject object = new JSONObject(personDetail.company);
                boolean isAuth = object.optBoolean("isAuth", false);//获取是否有认证
                if (isAuth) {
                    item.setContentIcon(R.drawable.authentication_tip_mark);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The company row is always added, with a not-opened text when company_name is empty;
        // otherwise the name gets two trailing spaces.
        item.setContent(StringUtils2.isEmpty(personDetail.company_name) ? ResourceUtils.getString2(R.string.xtuserinfo_extperson_header_unopen) : personDetail.company_name + "  ");
        item.setShowDivider(true);
        item.setShowLine(true);
        contactItems.add(item);
        if (!StringUtils2.isEmpty(personDetail.department)) {
            UserInfoItem jItem = new UserInfoItem();
            jItem.setShowLine(true);
            jItem.setTitle(context.getString(R.string.contact_department));
            jItem.setContent(personDetail.department);
            // The department row has no divider, so it joins the company row's group.
            jItem.setShowDivider(false);
            contactItems.add(jItem);
        }

        callback.onContactItems(contactItems);
    }

    public void shareToWechat(PersonInfo person) {
        // The first call fetches the link with mode 1 so it shares once it arrives; later calls
        // share the cached info right away.
        if (shareInfo == null) {
            fetchShareLink(person, 1);
        } else {
            shareLink(shareInfo);
        }
    }

    public void loadRemarks(PersonInfo person) {

        if (person == null) {
            return;
        }
        // Non-external persons are skipped, and no remark rows are reported for them.
        if (!person.isExtPerson(person.id)) {
            return;
        }

        List<LoginContact> customRemarks = person.customRemarks;
        // remarkJson is set to the custom remark string before the fallback, and keeps that value
        // if the fallback finds nothing.
        remarkJson = person.customRemarkStr;
        if (customRemarks == null || customRemarks.size() <= 0) {

            // With no custom remarks, the name, company and job title from remarkBean are used
            // instead; if they give no JSON or no entries, the method returns without reporting
            // rows.
            String remarkjson = buildRemarkJson(person);
            if (StringUtils2.isEmpty(remarkjson)) {
                return;
            }
            remarkJson = remarkjson;
            customRemarks = remarkContacts;

            if (customRemarks == null || customRemarks.size() <= 0) {
                return;
            }
        }

        sortRemarks(customRemarks);

    }

    public void loadExtraItems(PersonInfo person) {

        if (person == null) {
            return;
        }
        if (!person.isExtPerson(person.id)) {
            return;
        }

        // Once past the checks, the list is always reported, even when it is empty.
        extraItems.clear();
        String tags = joinTags(person.extTags);
        if (!StringUtils2.isEmpty(tags)) {
            UserInfoItem tItem = new UserInfoItem();
            tItem.setTitle(context.getString(R.string.userinfo_extfriend_tags));
            tItem.setContent(tags);
            tItem.setShowDivider(true);
            extraItems.add(tItem);
        }

        if (!StringUtils2.isEmpty(person.crmType)) {

            UserInfoItem cItem = new UserInfoItem();
            cItem.setTitle(context.getString(R.string.userinfo_extfriend_type));
            cItem.setContent(person.crmType);
            cItem.setShowDivider(true);
            extraItems.add(cItem);

            // The belonging-company row is added only when the CRM type equals the customer string
            // and a company is set; the move flag decides whether it shows a move control.
            if (person.crmType.equals(context.getString(R.string.contact_customer)) && !StringUtils2.isEmpty(person.crmCompany)) {

                UserInfoItem sItem = new UserInfoItem();
                sItem.setItemType(XTUserInfoCommonViewProvider.CommonItemType.CrmCompany);
                sItem.setTitle(context.getString(R.string.userinfo_extfriend_companyBelong));

                sItem.setContent((person.crmCompany));
                sItem.setShowDivider(true);
                if (person.move) {
                    sItem.setShowMove(true);
                }
                extraItems.add(sItem);
            }
        }
        callback.onExtraItems(extraItems);
    }

}
