/*
 * Edits the remark fields, CRM type, tags and business-card picture of one external contact, then
 * saves them through a chain of network requests. onCreate builds the views, reads the intent
 * extras, turns the remark JSON into contact rows, starts loading any remote card image and binds
 * the click listeners. Typed rows live in dynamicAddLayout, where each row writes its edits
 * straight into its LoginContact, and existingContacts collects them. Free-form rows live in
 * extraRemarkLayout and are read back from their views only at save time. Saving runs an optional
 * card upload, then UpdateExtUserRequest, then SetTagRequest, and then closes the screen with
 * RESULT_OK.
 */
package com.galvonex.contact.extfriends;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.pelrofen.sdk.ContactInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.config.AppConfig;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetCrmTypeRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.SetTagRequest;
import com.galvonex.request.UpdateExtUserRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.BcrCardRecognizer;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑外部扫描联系人标签
 */
public class EditExtraFriendRemarkActivity extends SwipeBackActivity implements View.OnClickListener {
    private LinearLayout belongCustomerLayout;
    private LinearLayout dynamicAddLayout;
    private RelativeLayout tagsLayout;
    private TextView tagsTitleView;
    private TextView tagsValueView;
    /**
     * Name shown in the belong-customer row, but only when the selected CRM type equals the
     * contact_customer string.
     */
    private String customerBelong;
    private LinearLayout extraRemarkLayout;
    private ImageView addMoreRemarkView;
    /**
     * Cache of CRM type names; it is filled by the first non-empty server reply and reused after
     * that.
     */
    private String[] crmTypes;
    private LinearLayout crmTypeLayout;
    private TextView crmTypeView;
    private String customerType;
    private ImageView cardImageView;
    private RelativeLayout cardShowLayout;
    private LinearLayout addCardLayout;
    /**
     * Local path of a card image taken with the camera or picked from the gallery; when it is
     * non-empty, saving uploads this file first.
     */
    private String cardImagePath;
    /**
     * Remote picture id passed in by the caller; it is used to download and show the existing
     * card.
     */
    private String cardPicId;
    /**
     * Working list that feeds refreshContactViews; rendered entries are removed from it during
     * each refresh.
     */
    private List<LoginContact> contactList;
    private String personId;
    /**
     * Every typed row that refreshContactViews has shown, in display order; it is serialized as
     * the custom remark on save.
     */
    private List<LoginContact> existingContacts;
    private LoginContact currentContact;            // 当前被编辑的LoginContact
    private View currentItemView;                   // 当前被编辑View
    private List<String> extTags;                   // 外部联系人分组
    /**
     * JSON array text of remark objects, read from the intent and parsed once in onCreate.
     */
    private String remarkJson;
    /**
     * Request code shared by the camera launch in onClick and the matching case in
     * onActivityResult.
     */
    private final int CARD_REQUEST_CODE = 101;

    /**
     * The right title button is the only entry point for saving.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getString(R.string.extfriend_edit_remark));
        titleBar.setBtnStyleDark(true);
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark();
            }
        });
    }

    /**
     * initViews runs before loadIntentExtras, so crmTypeView first shows the default customer
     * text; parseRemarkJson later overwrites it. parseRemarkJson must come after loadIntentExtras
     * because it fills contactList, which that method creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_extrafriend_remark_edit);
        initActionBar(this);

        initViews();
        loadIntentExtras();
        parseRemarkJson(remarkJson);
        loadCardImage();
        bindClickListeners();
    }

    /**
     * A missing tags extra becomes an empty list, so later calls to clear, add and the
     * Serializable cast never see null. contactList is always a fresh list.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            remarkJson = intent.getStringExtra("extra_friends_remark_json");
            customerBelong = intent.getStringExtra("extra_friends_customer_belong");
            customerType = intent.getStringExtra("extra_friends_customer_type");
            cardPicId = intent.getStringExtra("extra_friends_card_pic_id");
            personId = intent.getStringExtra("extra_friends_personid");
            extTags = (List<String>) intent.getSerializableExtra("ext_friend_tags");
        }
        if (extTags == null) {
            extTags = new ArrayList<>();
        }
        contactList = new ArrayList<>();
    }

    /**
     * Only looks up views. In mixed mode both card areas start hidden.
     */
    private void initViews() {
        crmTypeLayout = findViewById(R.id.items_crm_type);
        dynamicAddLayout = findViewById(R.id.ll_dynamic_add);
        tagsLayout = findViewById(R.id.ll_item_tags);
        tagsTitleView = findViewById(R.id.tv_tags_title);
        tagsValueView = findViewById(R.id.tv_tags_value);
        belongCustomerLayout = findViewById(R.id.item_belong_customer);
        extraRemarkLayout = findViewById(R.id.ll_extra_remark);
        addMoreRemarkView = findViewById(R.id.iv_add_moreremark);
        cardShowLayout = findViewById(R.id.rl_card_show);
        cardImageView = findViewById(R.id.iv_card);
        addCardLayout = findViewById(R.id.ll_click_2_add_card);

        crmTypeView = findViewById(R.id.tv_crm_type);
        crmTypeView.setText(StringUtils2.isEmpty(customerType) ? getString(R.string.contact_customer) : customerType);

        if (AppConfig.isMixed()) {
            cardShowLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every listener goes to onClick, which dispatches on the view id.
     */
    private void bindClickListeners() {
        addMoreRemarkView.setOnClickListener(this);
        crmTypeLayout.setOnClickListener(this);
        tagsLayout.setOnClickListener(this);
        cardShowLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    /**
     * Builds one free-form remark row. Its value has no TextWatcher, so collectExtraRemarks reads
     * the key and value from the views when saving. Tapping the key opens the tag picker in mode
     * "O" with request code 100, and currentItemView records which row to rename when the result
     * comes back.
     */
    private void addExtraRemarkItem(LoginContact contact) {
        final View itemView = getContentView();
        itemView.setTag(contact);
        final EditText valueEdit = itemView.findViewById(R.id.et_value);
        TextView valueView = itemView.findViewById(R.id.tv_value);
        ImageView deleteView = itemView.findViewById(R.id.iv_delete);
        View dividerView = itemView.findViewById(R.id.tv_divider);
        final TextView keyView = itemView.findViewById(R.id.tv_key);

        deleteView.setVisibility(View.VISIBLE);
        keyView.setVisibility(View.VISIBLE);
        keyView.setText(contact.name);
        valueEdit.setVisibility(View.VISIBLE);
        valueEdit.setHint(getString(R.string.extfriend_input_hint) + contact.name);
        valueEdit.setText(contact.value);
        dividerView.setVisibility(View.VISIBLE);
        keyView.setText(contact.name);

        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemView = itemView;
                Intent intent = new Intent(EditExtraFriendRemarkActivity.this, SettingContactTagsActivity.class);
                intent.putExtra("extra_contact_tag", keyView.getText().toString());
                intent.putExtra("extra_contact_mode", "O");
                startActivityForResult(intent, 100);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the container once the last row is deleted, so an empty block is not left
                // on screen.
                extraRemarkLayout.removeView(itemView);
                if (extraRemarkLayout.getChildCount() == 0) {
                    extraRemarkLayout.setVisibility(View.GONE);
                }
            }
        });

        // The container is shown before the first row is added, which pairs with the hiding done
        // on delete.
        if (extraRemarkLayout.getChildCount() == 0) {
            extraRemarkLayout.setVisibility(View.VISIBLE);
        }
        extraRemarkLayout.addView(itemView);
    }

    /**
     * Builds one typed row. The view is inflated against dynamicAddLayout so it gets that parent's
     * layout params, but it is not attached until the end. The passed list is the one the delete
     * button removes the contact from, and refreshContactViews passes existingContacts here.
     */
    private void addContactItem(final LoginContact contact, final List<LoginContact> contacts) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View itemView = inflater.inflate(R.layout.card_contact_item, dynamicAddLayout, false);
        itemView.setTag(contact);
        final EditText valueEdit = itemView.findViewById(R.id.et_value);
        TextView valueView = itemView.findViewById(R.id.tv_value);
        ImageView deleteView = itemView.findViewById(R.id.iv_delete);
        View dividerView = itemView.findViewById(R.id.tv_divider);
        final TextView keyView = itemView.findViewById(R.id.tv_key);

        // 显示的逻辑
        // 默认姓名条目不可删除
        if (contact.name.equals(LoginContact.NameTypes.CHINESE_NAME)) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

        // key显示逻辑
        if (contact.type.equals("CA")) {
            // Rows of type "CA" get a fixed 40dp key column.
            keyView.getLayoutParams().width = ImageCaptureUtil.dip2px(this, 40.0F);
        }

        // value显示逻辑
        if (contact.type.equals("P")) {
            valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        if (contact.type.equals("E")) {
            valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        keyView.setVisibility(View.VISIBLE);
        keyView.setText(contact.name);
        valueEdit.setVisibility(View.VISIBLE);
        valueEdit.setText(contact.value);

        // Copies every edit into contact.value. Typed rows are serialized from these objects, not
        // read back from their views.
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contact.value = valueEdit.getText().toString();
            }
        });

        // Only rows of type "C" and "P" show a divider and let the key be renamed. currentContact
        // is stored so that case 102 in onActivityResult can rename the object directly.
        if ("C".equals(contact.type) || "P".equals(contact.type)) {
            dividerView.setVisibility(View.VISIBLE);

            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentItemView = itemView;
                    currentContact = contact;
                    Intent intent = new Intent(EditExtraFriendRemarkActivity.this, SettingContactTagsActivity.class);
                    intent.putExtra("extra_contact_tag", keyView.getText().toString());
                    intent.putExtra("extra_contact_mode", contact.type);
                    intent.putExtra("is_show_tag", false);
                    startActivityForResult(intent, 102);
                }
            });
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicAddLayout.removeView(itemView);
                contacts.remove(contact);
            }
        });

        dynamicAddLayout.addView(itemView);
    }

    /**
     * A card counts as present if either a remote id or a local path exists. With neither, the add
     * prompt is shown, except in mixed mode, where both areas stay hidden.
     */
    private void updateCardVisibility() {
        boolean noPicId = StringUtils2.isEmpty(cardPicId);
        boolean noCardImage = StringUtils2.isEmpty(cardImagePath);
        if (noPicId && noCardImage) {
            addCardLayout.setVisibility(AppConfig.isMixed() ? View.GONE : View.VISIBLE);
            cardShowLayout.setVisibility(View.GONE);
        } else {
            addCardLayout.setVisibility(View.GONE);
            cardShowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after parseRemarkJson, which may already have made the card area visible through
     * updateCardVisibility. Here the area is hidden again until the bitmap arrives. The download
     * URL uses the BIG size and the "common" type, with no_photo as the placeholder. Nothing
     * happens without a remote id.
     */
    private void loadCardImage() {
        if (!StringUtils2.isEmpty(cardPicId)) {
            cardShowLayout.setVisibility(View.GONE);
            ImageLoaderUtils.loadBitmapWithProgress(this, YzjRemoteUrlAssembler.getDownloadUrl(cardPicId, YzjRemoteUrlAssembler.DownloadType.BIG, "common"),
                    R.drawable.no_photo, new ImageLoaderUtils.BitmapProgressCallback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            cardImageView.setImageBitmap(bitmap);
                            cardShowLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onConnecting() {
                        }

                        @Override
                        public void onDownloaded() {
                        }

                        @Override
                        public void onDelivered() {
                        }

                        @Override
                        public void onProgress(long current, long total) {
                        }
                    });
        }
    }

    /**
     * Reads each free-form row back into the LoginContact stored in its tag, trimming both key and
     * value. Each one is forced to type "O" and permission "W". The tagged objects are changed in
     * place and collected into a new list. Children without a tag are skipped, and an empty
     * container gives an empty list.
     */
    private List<LoginContact> collectExtraRemarks() {
        List<LoginContact> allRemarks = new ArrayList<>();
        int childCount = extraRemarkLayout.getChildCount();
        if (childCount <= 0) {
            return allRemarks;
        }
        for (int i = 0; i < childCount; i++) {
            View remarkView = extraRemarkLayout.getChildAt(i);
            if (remarkView == null) {
                continue;
            }
            LoginContact contact = (LoginContact) remarkView.getTag();
            if (contact != null) {
                contact.name = ((TextView) remarkView.findViewById(R.id.tv_key)).getText().toString().trim();
                contact.value = ((EditText) remarkView.findViewById(R.id.et_value)).getText().toString().trim();
                contact.type = "O";
                contact.permission = "W";
                allRemarks.add(contact);
            }
        }
        return allRemarks;
    }

    /**
     * The loading dialog opened here is closed by finishWithResult at the end of the chain, or
     * earlier by the upload failure paths. Without a local card path, the remark is sent with an
     * empty picture id.
     */
    private void saveRemark() {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, getString(R.string.extfriend_remark_saving));
        if (StringUtils2.isEmpty(cardImagePath)) {
            submitRemark("");
        } else {
            uploadCardImage();
        }
    }

    /**
     * Uploads the single local card file to the host that MixcloudManager returns for the current
     * mode. The file id from the first result is passed into submitRemark. If the server reports
     * failure, the chain stops with a toast. If the request itself fails, the chain continues with
     * an empty picture id.
     */
    private void uploadCardImage() {
        String uploadHost = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "common");
        final SendShareLocalFileRequest uploadRequest = new SendShareLocalFileRequest(null, uploadHost);
        List<String> uploadImages = new ArrayList<>();
        uploadImages.add(cardImagePath);
        uploadRequest.setFilePaths(uploadImages);
        uploadRequest.setBizType("common");
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Carries the response from the background run() to onSuccess.
            private Response<List<KdFileInfo>> response;

            @Override
            public void run(Object param) throws AbsException {
                response = NetworkManager.getInstance().performRequest(uploadRequest);
            }

            @Override
            public void onSuccess(Object result) {
                List<KdFileInfo> kdFileInfoList = response.getResult();
                if (response.isSuccess()) {
                    if (kdFileInfoList != null && kdFileInfoList.size() > 0) {
                        KdFileInfo kdFileInfo = kdFileInfoList.get(0);
                        submitRemark(kdFileInfo.getFileId());
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    ToastUtils2.showText(EditExtraFriendRemarkActivity.this, ResourceUtils.getString2(R.string.ext_213));
                }
            }

            @Override
            public void onFail(Object param, AbsException excp) {
                LoadingDialogHelper.getInstance().dismissLoading();
                submitRemark("");
            }
        });
    }

    /**
     * Last step of every save path that reaches the tags stage; the result intent carries no
     * extras.
     */
    private void finishWithResult() {
        LoadingDialogHelper.getInstance().dismissLoading();
        Intent res = new Intent();
        setResult(RESULT_OK, res);
        finish();
    }

    @Override
    public void onClick(View clickView) {
        // Dispatches clicks for the five views bound in bindClickListeners.
        switch (clickView.getId()) {
            case R.id.ll_item_tags:
                Intent intent = new Intent();
                // Both branches mark the tags screen as opened from this editor. The current list
                // is passed only when the shown tag text is non-empty, and the answer returns as
                // request code 1.
                if (StringUtils2.isEmpty(tagsValueView.getText().toString())) {
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                } else {
                    intent.putExtra("intent_is_from_editextfriend_remark", true);
                    intent.putExtra("intent_is_from_remark_no_null", true);
                    intent.putExtra("intent_tags_list", (Serializable) extTags);
                }
                intent.setClass(this, SetExtFriendTags.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.items_crm_type:
                loadCrmTypes();
                break;
            case R.id.iv_add_moreremark:
                // A new free-form row starts with the WeChat label as its key and no value. It is
                // only sent when saving if a value is typed.
                LoginContact contact = new LoginContact();
                contact.name = getString(R.string.contact_wechat);
                contact.permission = "W";
                addExtraRemarkItem(contact);
                break;
            case R.id.rl_card_show:
                openMediaPicker();
                break;
            case R.id.ll_click_2_add_card:
                String permission = Manifest.permission.CAMERA;
                // Without camera permission, this only asks for it with request code 1004 and
                // returns. The user must tap again after granting it.
                if (!PermissionUtils.hasPermission(this, permission)) {
                    PermissionUtils.requestPermission(this, 1004, permission);
                    return;
                }
                CameraFetureBizActivity.startFromType(this, CARD_REQUEST_CODE, 302);
                break;
        }
    }

    /**
     * The first non-empty server reply is copied into crmTypes and shown. A failure or an empty
     * reply shows nothing, and the next tap asks the server again.
     */
    private void loadCrmTypes() {
        // 加载缓存
        if (crmTypes != null && crmTypes.length > 0) {
            showCrmTypeDialog(crmTypes);
            return;
        }

        GetCrmTypeRequest request = new GetCrmTypeRequest(new Response.ResponseCallback<List<String>>() {
            @Override
            protected void onSuccess(List<String> data) {
                if (data != null && data.size() > 0) {
                    crmTypes = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        crmTypes[i] = data.get(i);
                    }
                    showCrmTypeDialog(crmTypes);
                }
            }

            @Override
            protected void onFail(NetworkException error) {

            }
        });
        // The request is scoped by the open_eid of the current Me.
        request.setEid(Me.get().open_eid);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Choosing an item shows it as the CRM type. The belong-customer row appears only when the
     * choice equals the contact_customer string and customerBelong is non-empty.
     */
    private void showCrmTypeDialog(final String[] items) {
        DialogUtils.createAlertBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        crmTypeView.setText(items[which]);
                        if (getString(R.string.contact_customer).equals(items[which])
                                && !StringUtils2.isEmpty(customerBelong)) {
                            TextView belongCustomer = belongCustomerLayout.findViewById(R.id.item_belong_customer_value);
                            belongCustomer.setText(customerBelong);
                            belongCustomerLayout.setVisibility(View.VISIBLE);
                        } else {
                            belongCustomerLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .show();
    }

    /**
     * Resets existingContacts, draws the tags, sets up the CRM type and belong rows, and then
     * builds the typed rows from the JSON.
     */
    private void parseRemarkJson(String remarkJson) {
        existingContacts = new ArrayList<>();
        updateTagsText(extTags);
        if (!StringUtils2.isEmpty(customerType)) {
            crmTypeView.setText(customerType);
        }

        // Example: with no customerType extra, the text is still the contact_customer default from
        // initViews, so a non-empty customerBelong fills the belong row. This branch leaves the
        // row's visibility as the layout sets it.
        if (!StringUtils2.isEmpty(crmTypeView.getText().toString())
                && getString(R.string.contact_customer).equals(crmTypeView.getText().toString())
                && !StringUtils2.isEmpty(customerBelong)) {
            TextView belongCustomer = belongCustomerLayout.findViewById(R.id.item_belong_customer_value);
            belongCustomer.setText(customerBelong);
        } else {
            belongCustomerLayout.setVisibility(View.GONE);
        }

        try {
            // A null or empty string skips parsing, but refreshContactViews still runs, so the
            // default rows appear. Any exception here, including malformed JSON, is swallowed
            // before refreshContactViews is reached, so no typed rows are built.
            if (!StringUtils2.isNullOrEmpty(remarkJson)) {
                JSONArray jsonArray = new JSONArray(remarkJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LoginContact contact = LoginContact.parse(jsonArray.getJSONObject(i));
                    contactList.add(contact);
                }
            }
            refreshContactViews(contactList);
        } catch (Exception e) {
        }
    }

    /**
     * Tags are joined with a full-width comma, so ["A", "B", "C"] shows as "A，B，C". An empty or
     * null list clears the text and sets the hint.
     */
    private void updateTagsText(List<String> data) {
        if (data != null && data.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                sb.append(data.get(i));
                if (i != data.size() - 1) {
                    sb.append("，");
                }
            }
            tagsValueView.setText(sb.toString());
        } else {
            tagsValueView.setText("");
            tagsValueView.setHint(getString(R.string.extfriend_set_tags));
        }
    }

    /**
     * Callers must reset existingContacts first, because this method only appends to it. Rows of
     * types N, P, E, C and CA are drawn in that order. Each addContactsOfType pass removes what it
     * drew from contacts, so addAllContacts then draws only entries of other types.
     */
    private void refreshContactViews(List<LoginContact> contacts) {
        updateCardVisibility();
        dynamicAddLayout.removeAllViews();
        normalizeContactTypes(contacts);
        addDefaultContacts(contacts);
        addContactsOfType(contacts, existingContacts, "N");
        addContactsOfType(contacts, existingContacts, "P");
        addContactsOfType(contacts, existingContacts, "E");
        addContactsOfType(contacts, existingContacts, "C");
        addContactsOfType(contacts, existingContacts, "CA");
        addAllContacts(contacts, existingContacts);
    }

    /**
     * Inserts the default rows by name when they are missing. Each one goes in front of the first
     * entry of its type. Example: from an empty list, the P rows end up in the order telephone,
     * fax, work phone, and the C rows in the order job title, department, company, which is the
     * reverse of the call order within each type.
     */
    private void addDefaultContacts(List<LoginContact> contacts) {
        addContactIfAbsent(contacts, "N", LoginContact.NameTypes.CHINESE_NAME);
        addContactIfAbsent(contacts, "P", LoginContact.PhoneTypes.WORK_PHONE);
        addContactIfAbsent(contacts, "P", LoginContact.PhoneTypes.FAX);
        addContactIfAbsent(contacts, "P", LoginContact.PhoneTypes.TELEPHONE);
        addContactIfAbsent(contacts, "C", LoginContact.CompanyTypes.COMPANY);
        addContactIfAbsent(contacts, "C", LoginContact.CompanyTypes.DEPARTMENT);
        addContactIfAbsent(contacts, "C", LoginContact.CompanyTypes.JOB_TITLE);
        addContactIfAbsent(contacts, "CA", LoginContact.AddressTypes.COMPANY_ADDRESS);
    }

    /**
     * Sets the type of parsed entries from their localized names. The enterprise-name entry is
     * also renamed to the contact_company text. Entries that match none of these names keep the
     * type they were parsed with.
     */
    private void normalizeContactTypes(List<LoginContact> contacts) {
        for (LoginContact contact : contacts) {
            if (contact.name.equals(getString(R.string.contact_name))) {
                contact.type = "N";
            }
            if (contact.name.equals(getString(R.string.contact_phone))) {
                contact.type = "P";
            }
            if (contact.name.equals(getString(R.string.contact_enterpirse_name))) {
                contact.name = getString(R.string.contact_company);
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_department))) {
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_jobtitle))) {
                contact.type = "C";
            }
            if (contact.name.equals(getString(R.string.contact_email))) {
                contact.type = "E";
            }
            if (contact.name.equals(getString(R.string.contact_offical_phone))) {
                contact.type = "P";
            }
        }
    }

    /**
     * Matches on name only. A new entry goes before the first entry of the same type, or at the
     * head of the list if there is none.
     */
    private void addContactIfAbsent(List<LoginContact> contacts, String type, String name) {
        int index = indexOfName(contacts, name);
        if (index == -1) {
            LoginContact contact = new LoginContact();
            contact.type = type;
            contact.name = name;
            int insertIndex = indexOfType(contacts, type);
            contacts.add(insertIndex == -1 ? 0 : insertIndex, contact);
        }
    }

    /**
     * Draws every contact of one type, moves it into existingContacts and removes it from the
     * source through the iterator. After every third "C" row, an 8dp spacer is added and the
     * counter resets. Any other nonzero count gets one trailing spacer. Example: four C rows give
     * a spacer after the third row and another after the fourth.
     */
    private void addContactsOfType(List<LoginContact> sourceContacts, List<LoginContact> existingContacts, String type) {
        int contactsAdded = 0;
        Iterator<LoginContact> sourceIterator = sourceContacts.iterator();
        while (sourceIterator.hasNext()) {
            LoginContact sourceContact = sourceIterator.next();
            if (sourceContact.type.equals(type)) {
                addContactItem(sourceContact, existingContacts);
                existingContacts.add(sourceContact);
                sourceIterator.remove();
                contactsAdded++;
                if (sourceContact.type.equals("C") && contactsAdded == 3) {
                    View spaceView = new View(this);
                    LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageCaptureUtil.dip2px(this, 8.0F));
                    dynamicAddLayout.addView(spaceView, spaceParams);
                    contactsAdded = 0;
                }
            }
        }
        if (contactsAdded != 0) {
            View spaceView = new View(this);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageCaptureUtil.dip2px(this, 8.0F));
            dynamicAddLayout.addView(spaceView, spaceParams);
        }
    }

    /**
     * An empty or null list finishes at once without a request. Success and failure both finish,
     * so a tag error never keeps the screen open.
     */
    private void submitTags(final List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            finishWithResult();
            return;
        }
        SetTagRequest setTagRequest = new SetTagRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                finishWithResult();
            }

            @Override
            protected void onFail(NetworkException error) {
                finishWithResult();
            }
        });
        setTagRequest.setPersonId(personId);
        JSONArray jsTags = new JSONArray();
        for (int i = 0; i < tags.size(); i++) {
            jsTags.put(tags.get(i));
        }
        setTagRequest.setTags(jsTags);
        NetworkManager.getInstance().enqueue(setTagRequest);
    }

    /**
     * Both outcomes move on to submitTags, so tags are still saved and the screen still closes
     * when the remark update fails. The CRM type is taken from the shown text, not from
     * customerType.
     */
    private void submitRemark(String picId) {
        UpdateExtUserRequest request = new UpdateExtUserRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                submitTags(extTags);
            }

            @Override
            protected void onFail(NetworkException error) {
                submitTags(extTags);
            }
        });
        request.setContactExtId(personId);
        request.setCrmType(crmTypeView.getText().toString());
        request.setPicId(picId);
        // 组装标记
        List<LoginContact> allContact = collectExtraRemarks();
        // The free-form rows are appended to existingContacts so they are serialized together with
        // the typed rows.
        if (allContact.size() > 0) {
            existingContacts.addAll(collectExtraRemarks());
        }
        request.setCustomRemark(buildRemarkJson(existingContacts));
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Returns null for an empty list. Entries with an empty value are skipped, so untouched
     * default rows are not sent. An exception while building one object drops only that entry.
     */
    private JSONArray buildRemarkJson(List<LoginContact> contacts) {
        if (contacts == null || contacts.size() <= 0) {
            return null;
        }
        JSONArray jsRemarks = new JSONArray();
        for (int i = 0; i < contacts.size(); i++) {
            LoginContact contact = contacts.get(i);
            if (contact == null || StringUtils2.isEmpty(contact.value)) {
                continue;
            }
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("name", contact.name);
                jsObj.put("value", contact.value);
                jsObj.put("permission", contact.permission);
                jsObj.put("publicid", contact.publicid);
                jsObj.put("type", contact.type);
                jsObj.put("uri", contact.uri);
                jsRemarks.put(jsObj);
            } catch (Exception e) {
                //ignore
            }
        }
        return jsRemarks;
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied. This is used
     * only for free-form rows.
     */
    private View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(R.layout.card_contact_item, null);
    }

    /**
     * Linear scan that returns the first entry with an equal name, or -1.
     */
    private int indexOfName(List<LoginContact> contacts, String name) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan that returns the first entry with an equal type, or -1.
     */
    private int indexOfType(List<LoginContact> contacts, String type) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).type.equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the remaining entries in list order with no spacer and records each in resData.
     */
    private void addAllContacts(List<LoginContact> srcData, List<LoginContact> resData) {
        for (LoginContact contact : srcData) {
            addContactItem(contact, resData);
            resData.add(contact);
        }
    }

    /**
     * Opens a single-type gallery with both bars hidden; the pick comes back as request code 258.
     */
    public void openMediaPicker() {
        GalleryBuilder.create(this)
                .setSingleType(true)
                .setHideBottomBar(true)
                .setHideTopBar(true)
                .startForResult(258);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        String imagePath = "";
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String newTag = data.getStringExtra("intent_new_tags_back");
                    List<String> tagsList = (List<String>) data.getSerializableExtra("intent_tags_list_back");
                    // A returned list replaces all tags. Without one, the tags become only the
                    // single new tag.
                    if (tagsList != null) {
                        extTags.clear();
                        extTags.addAll(tagsList);
                    } else {
                        extTags.clear();
                        extTags.add(newTag);
                    }
                    updateTagsText(extTags);
                }
                break;
            case 100:
                if (data != null) {
                    String key = data.getStringExtra("extra_contact_tag");
                    // Only the free-form row's key text and hint change here. Its LoginContact
                    // picks up the new name later, in collectExtraRemarks.
                    if (!TextUtils.isEmpty(key) && currentItemView != null) {
                        TextView keyView = currentItemView.findViewById(R.id.tv_key);
                        keyView.setText(key);
                        EditText valueEdit = currentItemView.findViewById(R.id.et_value);
                        valueEdit.setHint(getString(R.string.extfriend_input_hint) + key);
                    }
                }
                break;
            case CARD_REQUEST_CODE:
                ContactInfo info = (ContactInfo) data.getSerializableExtra("tag_contact_info");
                cardImagePath = data.getStringExtra("tag_img_path");
                // Merges the scanned card into the current rows. Entries with no value are dropped
                // first, and the rest are copied into contactList. Recognized items whose value
                // equals any kept value are discarded. Example: kept phone "123" and scanned items
                // "123" and "a@b" leave only "a@b" to append. existingContacts is cleared because
                // refreshContactViews rebuilds it and adds the defaults back.
                Iterator<LoginContact> existingIterator = existingContacts.iterator();
                while (existingIterator.hasNext()) {
                    LoginContact existing = existingIterator.next();
                    if (StringUtils2.isEmpty(existing.value)) {
                        existingIterator.remove();
                    }
                }
                contactList.clear();
                contactList.addAll(existingContacts);
                // 去掉重复数据
                List<LoginContact> structItems = LoginContact.dealwith(info.getItems());

                for (LoginContact oldContact : contactList) {
                    Iterator<LoginContact> iterator = structItems.iterator();
                    while (iterator.hasNext()) {
                        LoginContact newContact = iterator.next();
                        if (newContact.value.equals(oldContact.value)) {
                            iterator.remove();
                        }
                    }
                }

                contactList.addAll(structItems);
                existingContacts.clear();
                // cardImagePath now points at the scanned file, so the next save uploads it.
                Bitmap bm = ImageUtils.loadBitmap(this, cardImagePath);
                cardImageView.setImageBitmap(bm);
                cardShowLayout.setVisibility(View.VISIBLE);
                refreshContactViews(contactList);
                break;
            case 102:
                if (data != null) {
                    String key = data.getStringExtra("extra_contact_tag");
                    if (!TextUtils.isEmpty(key) && currentItemView != null) {
                        TextView keyView = currentItemView.findViewById(R.id.tv_key);
                        keyView.setText(key);
                        EditText valueEdit = currentItemView.findViewById(R.id.et_value);
                        valueEdit.setHint(getString(R.string.extfriend_input_hint) + key);
                        // Typed rows are serialized from their objects, so the rename is also
                        // written into currentContact here.
                        currentContact.name = key;
                    }
                }
                break;
            case 258:
                List<BMediaFile> result = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
                // If several files come back, the last path is the one used.
                for (BMediaFile bMediaFile : result) {
                    imagePath = bMediaFile.getPath();
                }
                LoadingDialogHelper.getInstance().showLoadingMessage(this, ResourceUtils.getString2(R.string.ext_89));
                BcrCardRecognizer cardRecognizer = new BcrCardRecognizer(new BcrCardRecognizer.RecognitionCallback() {
                    @Override
                    public void onRecognized(ContactInfo info, String imagePath) {
                        // Only the image path is forwarded, and the handler updates the card
                        // picture.
                        Message message = new Message();
                        message.obj = imagePath;
                        handler.sendMessage(message);
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }

                    @Override
                    public void onFailed() {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        ToastUtils2.showTextRes(EditExtraFriendRemarkActivity.this, R.string.card_recognize_error);
                    }
                });
                cardRecognizer.start(imagePath);
                break;
        }
    }

    /**
     * Created by the activity, so handleMessage runs on the thread that created it. It stores the
     * recognized image path for the next upload and shows the bitmap in the card view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cardImagePath = (String) msg.obj;
            Bitmap bm = ImageUtils.loadBitmap(EditExtraFriendRemarkActivity.this, cardImagePath);
            cardImageView.setImageBitmap(bm);
        }
    };
}
