/*
 * Shows the contact fields read from a scanned business card as editable rows, and lets the user
 * correct, delete, relabel or add fields, then submits them through an InviteContract presenter.
 * launch passes the card ContactInfo, the image path and a jump type as extras. onCreate builds
 * views, attaches listeners and then runs initData, which fills the form through showContact and
 * asks the presenter for CRM types. Each row's LoginContact is kept in the contacts list and
 * edited in place, and submitCard reads that list together with the extra remark rows. Presenter
 * callbacks then update the form, navigate away or show toasts. A jump type of "type_jump_crm"
 * retitles the screen, hides tags, locks the CRM type picker and makes the customer field
 * mandatory.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrofen.sdk.ContactInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.account.login.LoginContact;
import com.galvonex.ui.model.CompanyComparator;
import com.galvonex.ui.presenter.ContactCardPresenter;
import com.galvonex.ui.presenter.InviteContract;
import com.galvonex.web.ui.WebLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新加的外部联系人 名片扫描
 */
public class AddExtFriendByCardActivity extends SwipeBackActivity implements InviteContract.View2 {

    private static final String TAG = "AddExtFriendByCardActivity";
    private ImageView cardImage;
    private LinearLayout extraRemarkContainer;
    private ScrollView itemsScroll;
    private LinearLayout loadingView;
    private RelativeLayout tagsItem;

    private TextView tagsValue;
    /**
     * Row whose key label was last tapped, so onActivityResult knows which row's label to replace
     * for request codes 100 and 102.
     */
    private View pendingItemView;
    /**
     * Contact behind a company or phone row whose label is being changed; only the 102 path sets
     * and reads it, so the returned label also reaches the submitted data.
     */
    private LoginContact pendingContact;
    /**
     * LoginContacts behind the rows in dynamicItemsContainer, in display order; delete buttons
     * remove entries and text watchers update their values, so submitCard sees the edited state.
     */
    private List<LoginContact> contacts;
    private LinearLayout dynamicItemsContainer;
    private LinearLayout belongCustomerItem;
    private TextView belongCustomerKey;
    private LinearLayout crmTypeContainer;
    /**
     * Tags picked on the tag screen; replaced wholesale on result code 1 and sent with the invite.
     */
    private List<String> extTags;
    /**
     * initData overwrites this default with the intent extra stored under "tag_img_path".
     */
    private String jumpType = "type_jump_personal_info";

    private TextView crmTypeValue;
    private String cardImagePath;

    private InviteContract.Presenter presenter;

    /**
     * Packs the three extras read in initData; the jump type travels under the key "tag_img_path".
     */
    public static void launch(Context activity, ContactInfo contactInfos, String imgPath, String jumpType) {
        Intent itt = new Intent(activity, AddExtFriendByCardActivity.class);
        itt.putExtra("contact_info", contactInfos);
        itt.putExtra("CONTACT_INFO_IMG_PATH", imgPath);
        itt.putExtra("tag_img_path", jumpType);
        activity.startActivity(itt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_add_ext_friend_by_biz_card);
        initTitleBar(this);
        // Views must be looked up before listeners are attached and data is shown, since both use
        // the fields set here.
        initViews();
        bindClickListeners();
        // Runs after bindClickListeners so that disableCrmTypeClick can clear the listener set
        // there.
        initData();
        AnalyticsUtils.trackEvent("scan_card_enter");
    }

    private void initData() {
        extTags = new ArrayList<>();
        presenter = new ContactCardPresenter(this, this);
        cardImagePath = getIntent().getStringExtra("CONTACT_INFO_IMG_PATH");
        jumpType = getIntent().getStringExtra("tag_img_path");
        // CRM mode changes the title and the customer label, and hides the tag row because tags
        // are not offered for clients.
        if (jumpType.equals("type_jump_crm")) {
            titleBar.setTopTitle(R.string.add_client);
            belongCustomerKey.setText(R.string.crmcontact_customer_name);
            tagsItem.setVisibility(View.GONE);
        }
        disableCrmTypeClick();
        loadCardImage();
        ContactInfo contactInfo = (ContactInfo) getIntent().getSerializableExtra("contact_info");
        // Builds all editable rows and enables the save button.
        showContact(contactInfo);
        // The returned type names reach crmTypeValue's tag through showSuggestions, where the type
        // picker reads them.
        presenter.loadCrmTypes();
    }

    private void bindClickListeners() {
        // Opens a bottom list of the CRM types stored in the tag; with no list, or an empty one,
        // the tap does nothing.
        crmTypeContainer.setOnClickListener(v -> {
            List strings = (List) crmTypeValue.getTag();
            if (strings != null && !strings.isEmpty()) {
                DialogBottom listDialog = new DialogBottom(AddExtFriendByCardActivity.this);
                listDialog.showStrings(strings, which -> {
                    String selected = (String) strings.get(which);
                    crmTypeValue.setText(selected);
                    // The belonging-customer field only appears when the chosen type is the
                    // contact_customer string, and is hidden again for any other choice.
                    belongCustomerItem.setVisibility(ResourceUtils.getString2(R.string.contact_customer).equals(selected)
                            ? View.VISIBLE : View.GONE);
                });
                listDialog.show();
            }
        });
        // Adds a blank writable remark row with a default label; its name and value are read from
        // the views only at submit time.
        findViewById(R.id.iv_add_moreremark).setOnClickListener(v -> {
            LoginContact contact = new LoginContact();
            contact.name = getString(R.string.ext_264);
            contact.permission = "W";
            addRemarkItem(contact);
        });
    }

    private void initViews() {
        cardImage = (ImageView) findViewById(R.id.iv_card);
        itemsScroll = (ScrollView) findViewById(R.id.sl_items);
        tagsItem = (RelativeLayout) findViewById(R.id.ll_item_tags);
        tagsValue = (TextView) findViewById(R.id.tv_tags_value);
        extraRemarkContainer = (LinearLayout) findViewById(R.id.ll_extra_remark);
        dynamicItemsContainer = (LinearLayout) findViewById(R.id.ll_dynamic_add);
        belongCustomerItem = (LinearLayout) findViewById(R.id.item_belong_customer);
        belongCustomerKey = (TextView) findViewById(R.id.item_belong_customer_key);
        crmTypeContainer = (LinearLayout) findViewById(R.id.items_crm_type);
        crmTypeValue = (TextView) crmTypeContainer.findViewById(R.id.tv_crm_type);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);

        // Opens the tag editor with request code 1; when tags are already shown, the current
        // extTags list is passed so the editor starts from it.
        tagsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt;
                if (StringUtils2.isBlank(tagsValue.getText().toString())) {
                    itt = new Intent();
                    itt.putExtra("intent_is_from_editextfriend_remark", true);
                } else {
                    itt = new Intent();
                    itt.putExtra("intent_is_from_editextfriend_remark", true);
                    itt.putExtra("intent_is_from_remark_no_null", true);
                    itt.putExtra("intent_tags_list", (Serializable) extTags);
                }
                itt.setClass(AddExtFriendByCardActivity.this, SetExtFriendTags.class);
                startActivityForResult(itt, 1);
            }
        });
    }

    private void loadCardImage() {
        // With no path the image view keeps whatever the layout shows.
        if (StringUtils2.isEmpty(cardImagePath)) {
            return;
        }
        Bitmap m = ImageUtils.loadBitmap(this, cardImagePath);
        cardImage.setImageBitmap(m);
    }

    /**
     * Collects one name and one phone number, the CRM type, an optional customer, every field row
     * and the remark rows, then sends them as a "CARD" invite; a missing phone or, in CRM mode, a
     * blank customer stops with a toast.
     */
    private void submitCard() {
        Map<String, String> phoneMap = new HashMap<>();
        String nameValue = "";
        String phoneValue;
        String crmType;
        String receiver = null;
        String remark = "";

        LoginContact nameContact = null;
        // No break, so if several rows are Chinese-name rows, the last one gives the name.
        for (LoginContact c : contacts) {
            if (c.type.equals("N") && c.name.equals(LoginContact.NameTypes.CHINESE_NAME)) {
                nameContact = c;
            }
        }
        if (nameContact != null) {
            nameValue = nameContact.value;
        }
        phoneValue = "";
        // Takes the value of the first work-phone row, even if it is empty.
        for (LoginContact c : contacts) {
            if (c.type.equals("P") && c.name.equals(LoginContact.PhoneTypes.WORK_PHONE)) {
                phoneValue = c.value;
                break;
            }
        }
        // If the first work-phone row is empty, say two work-phone rows with the first left blank,
        // this loop skips rows whose numbers fail the validity check and takes the first valid
        // one, here the second.
        if (StringUtils2.isEmpty(phoneValue)) {
            //找不到时，取第一个号码有效的工作电话
            for (LoginContact c : contacts) {
                if (c.type.equals("P") && c.name.equals(LoginContact.PhoneTypes.WORK_PHONE)) {
                    if (ImageCaptureUtil.isValidPhoneNumber(c.value)) {
                        phoneValue = c.value;
                        break;
                    }
                }
            }
        }
        if (StringUtils2.isEmpty(phoneValue)) {
            ToastUtils2.showToast(this, ResourceUtils.getString2(R.string.input_right_number));
            return;
        }
        // The map carries exactly one entry, phone to name; the name may be "" when no
        // Chinese-name row exists.
        phoneMap.put(phoneValue, nameValue);
        crmType = crmTypeValue.getText().toString();
        // The customer is only read while its row is shown, otherwise receiver stays null.
        if (belongCustomerItem.getVisibility()
                == View.VISIBLE) {
            receiver = ((EditText) belongCustomerItem.findViewById(R.id.item_belong_customer_value)).getText().toString();
        }
        // CRM mode always reads the customer field, even when its row is hidden, and refuses to
        // submit without it.
        if (jumpType.equals("type_jump_crm")) {
            receiver = ((EditText) belongCustomerItem.findViewById(R.id.item_belong_customer_value)).getText().toString();
            if (StringUtils2.isBlank(receiver)) {
                ToastUtils2.showToast(this, getString(R.string.input_belong_client));
                return;
            }
        }
        if (phoneMap.isEmpty()) {
            ToastUtils2.showToast(this, ResourceUtils.getString2(R.string.input_name_and_phone));
            return;
        }
        List<LoginContact> allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        // Remark rows are appended after the parsed rows and get their type and permission from
        // collectExtraRemarks.
        allContacts.addAll(collectExtraRemarks());
        presenter.submitInvite("CARD", remark, phoneMap, allContacts, crmType, receiver, cardImagePath, extTags);

        Resources resource = this.getResources();
        AnalyticsUtils.trackEventWithAttribute(resource.getString(R.string.extfriend_invite_umengkey), "成功添加人次：" + resource.getString(R.string.extfriend_invite_scancard), "exfriend_invite");
    }

    /**
     * Rebuilds each remark row's LoginContact from its views, using the label and trimmed value,
     * type "O" and permission "W". Remark rows have no text watcher, so this is where their edits
     * are picked up. Returns an empty list when no remark rows exist.
     */
    private List<LoginContact> collectExtraRemarks() {
        int childCount = extraRemarkContainer.getChildCount();
        List<LoginContact> allContacts = new ArrayList<>();
        if (childCount <= 0) {
            return allContacts;
        }
        for (int i = 0; i < childCount; i++) {
            View itemView = extraRemarkContainer.getChildAt(i);
            if (itemView != null) {
                LoginContact contact = (LoginContact) itemView.getTag();
                if (contact != null) {
                    contact.name = ((TextView) itemView.findViewById(R.id.tv_key)).getText().toString().trim();
                    contact.value = ((EditText) itemView.findViewById(R.id.et_value)).getText().toString().trim();
                    contact.type = "O";
                    contact.permission = "W";
                    allContacts.add(contact);
                }
            }
        }
        return allContacts;
    }

    /**
     * In CRM mode the type picker is locked by removing its click listener.
     */
    private void disableCrmTypeClick() {
        if (jumpType.equals("type_jump_crm")) {
            crmTypeContainer.setOnClickListener(null);
        }
    }

    /**
     * Acts only when a non-blank personId is returned. Personal-info mode opens that user's
     * profile with request code 101; other modes open url2 if present or show a toast. The screen
     * closes in each of these three cases.
     */
    @Override
    public void showSearchResult(String personId, String url2, String openId) {
        if (!StringUtils2.isBlank(personId)) {
            if (jumpType.equals("type_jump_personal_info")) {
                ActivityIntentTools.openUserInfoForResult(this, personId, 101);
            } else if (!StringUtils2.isBlank(url2)) {
                WebLauncher.openAppUrl(this, url2, openId);
            } else {
                ToastUtils2.showToastRes(this, R.string.ext_495);
            }
            finish();
        }
    }

    /**
     * Sorts the card items with CompanyComparator, converts them to LoginContacts, moves the
     * Chinese name first and adds an empty work phone if none exists. It then creates rows group
     * by group in the order name, phone, email, company, "CA", so contacts of any other type get
     * no row and are left out of this.contacts. Finally it swaps the loading view for the form and
     * enables saving.
     */
    @Override
    public void showContact(ContactInfo contactInfo) {
        ArrayList contactItems = contactInfo.getItems();
        Collections.sort(contactItems, new CompanyComparator());
        List<LoginContact> contacts = LoginContact.dealwith(contactItems);

        LoginContact.sortChineseNamefirst(contacts);
        ensurePhoneContact(contacts);
        List<LoginContact> allContacts = new ArrayList<>();
        // The field points to the same list the delete buttons remove from, so deleted rows never
        // reach submitCard.
        this.contacts = allContacts;
        addItemsByType(contacts, allContacts, "N");
        addItemsByType(contacts, allContacts, "P");
        addItemsByType(contacts, allContacts, "E");
        addItemsByType(contacts, allContacts, "C");
        addItemsByType(contacts, allContacts, "CA");
        itemsScroll.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        titleBar.setRightBtnEnable(true);
    }

    /**
     * Adds a row for each contact of the given type and an 8dp spacer after the group; groups with
     * no match get no spacer. Company rows also get a spacer after every third row. For example,
     * five company rows give a spacer after the third (index reset to 0), then index 2 at the end
     * adds a closing spacer, while exactly three rows end with index 0 and add none.
     */
    private void addItemsByType(List<LoginContact> contacts, List<LoginContact> allContacts, String type) {
        int index = 0;
        for (LoginContact contact : contacts) {
            if (contact.type.equals(type)) {
                addContactItem(contact, allContacts);
                allContacts.add(contact);
                index++;
                if ("C".equals(contact.type) && index == 3) {
                    dynamicItemsContainer.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageCaptureUtil.dip2px(this, 8)));
                    // 每三个公司项后加间隔并重新计数
                    index = 0;
                }
            }
        }
        if (index != 0) {
            dynamicItemsContainer.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageCaptureUtil.dip2px(this, 8)));
        }
    }

    /**
     * Inflates one editable row bound to the contact; the view's tag holds the contact. A text
     * watcher copies every edit into contact.value, so the shared list always has current values.
     */
    private void addContactItem(final LoginContact contact, final List<LoginContact> allContacts) {
        final View itemView = LayoutInflater.from(this).inflate(R.layout.card_contact_item, dynamicItemsContainer, false);
        itemView.setTag(contact);
        final EditText etValue = (EditText) itemView.findViewById(R.id.et_value);
        final TextView tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_delete);
        final View vDivider = itemView.findViewById(R.id.tv_divider);
        final TextView tvKey = (TextView) itemView.findViewById(R.id.tv_key);
        // The Chinese-name row has no delete button, so the name row cannot be removed.
        if (contact.name.equals(LoginContact.NameTypes.CHINESE_NAME)) {
            ivDel.setVisibility(View.GONE);
        } else {
            ivDel.setVisibility(View.VISIBLE);
        }
        if (contact.type.equals("CA")) {
            // "CA" rows use a narrower 40dp key column.
            tvKey.getLayoutParams().width = ImageCaptureUtil.dip2px(this, 40);
        }
        tvKey.setVisibility(View.VISIBLE);
        tvKey.setText(contact.name);
        // Multi-line text is the default, and the two checks below switch phone rows to a phone
        // keypad and email rows to email input.
        etValue.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etValue.setHint(String.format(getString(R.string.ext_263), contact.name));
        if (contact.type.equals("P")) {
            etValue.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (contact.type.equals("E")) {
            etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        etValue.setVisibility(View.VISIBLE);
        etValue.setText(contact.value);
        etValue.setSingleLine(false);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = etValue.getText().toString();
                contact.value = value;
            }
        });
        // Only company and phone rows let the user tap the label to pick another label, which
        // returns with request code 102.
        if ("C".equals(contact.type) || "P".equals(contact.type)) {
            vDivider.setVisibility(View.VISIBLE);
            tvKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingItemView = itemView;
                    pendingContact = contact;
                    Intent itt = new Intent(AddExtFriendByCardActivity.this, SettingContactTagsActivity.class);
                    itt.putExtra("extra_contact_tag", tvKey.getText().toString());
                    itt.putExtra("extra_contact_mode", contact.type);
                    itt.putExtra("is_show_tag", false);
                    startActivityForResult(itt, 102);
                }
            });
        }
        // Deleting removes both the view and the contact from the shared list; spacers added by
        // addItemsByType stay in place.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicItemsContainer.removeView(itemView);
                allContacts.remove(contact);

            }
        });
        dynamicItemsContainer.addView(itemView);
    }

    /**
     * Adds an extra remark row to extraRemarkContainer, showing the container before its first
     * child. Tapping the label asks for a new label with request code 100 without setting
     * pendingContact, so the result only changes the label text, which collectExtraRemarks reads
     * at submit. Deleting the last row hides the container again.
     */
    private void addRemarkItem(LoginContact contact) {
        final View itemView = LayoutInflater.from(this).inflate(R.layout.card_contact_item, extraRemarkContainer, false);
        itemView.setTag(contact);
        EditText etValue = (EditText) itemView.findViewById(R.id.et_value);
        TextView tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_delete);
        View vDivider = itemView.findViewById(R.id.tv_divider);
        final TextView tvKey = (TextView) itemView.findViewById(R.id.tv_key);
        ivDel.setVisibility(View.VISIBLE);
        tvKey.setVisibility(View.VISIBLE);

        tvKey.setText(contact.name);
        etValue.setVisibility(View.VISIBLE);
        etValue.setText(contact.value);
        etValue.setHint(String.format(getString(R.string.ext_263), contact.name));
        vDivider.setVisibility(View.VISIBLE);

        tvKey.setText(contact.name);
        tvKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingItemView = itemView;
                Intent itt = new Intent(AddExtFriendByCardActivity.this, SettingContactTagsActivity.class);
                itt.putExtra("extra_contact_tag", tvKey.getText().toString());
                itt.putExtra("extra_contact_mode", "O");
                startActivityForResult(itt, 100);
            }
        });

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraRemarkContainer.removeView(itemView);
                if (extraRemarkContainer.getChildCount() == 0) {
                    extraRemarkContainer.setVisibility(View.GONE);
                }
            }
        });
        // Counted before addView, so the container becomes visible exactly when the first row is
        // added.
        if (extraRemarkContainer.getChildCount() == 0) {
            extraRemarkContainer.setVisibility(View.VISIBLE);
        }

        extraRemarkContainer.addView(itemView);
    }

    /**
     * Matches on the contact's name, not its type, and returns the first match's value, or "" when
     * no contact matches.
     */
    private String findContactValue(String type) {
        String value = "";
        for (LoginContact c : contacts) {
            if (c.name.equals(type)) {
                value = c.value;
                break;
            }
        }
        return value;
    }

    /**
     * The match is on name alone. If no work-phone entry exists, an empty one is added so the form
     * always offers a phone row to fill in, which submitCard requires.
     */
    private void ensurePhoneContact(List<LoginContact> contacts) {
        boolean hasPhone = false;
        for (LoginContact c : contacts) {
            if (c.name.equals(LoginContact.PhoneTypes.WORK_PHONE)) {
                hasPhone = true;
                break;
            }
        }
        if (!hasPhone) {
            LoginContact phone = new LoginContact();
            phone.type = "P";
            phone.name = LoginContact.PhoneTypes.WORK_PHONE;
            contacts.add(phone);
        }
    }

    /**
     * Joins tags with a full-width comma, so ["A", "B"] shows as "A，B"; a null or empty list
     * clears the text and shows the set-tags hint instead.
     */
    private void showTags(List<String> newTags) {
        if (newTags != null && newTags.size() > 0) {
            StringBuilder tags = new StringBuilder();
            for (int i = 0; i < newTags.size(); i++) {
                tags.append(newTags.get(i));
                if (i != newTags.size() - 1) {
                    tags.append("，");
                }
            }
            tagsValue.setText(tags.toString());
        } else {
            tagsValue.setText("");
            tagsValue.setHint(ResourceUtils.getString2(R.string.extfriend_set_tags));
        }
    }

    @Override
    public void showHint(String hint) {
        ToastUtils2.showToast(this, hint);
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so the presenter may call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.getInstance().showLoadingRes(AddExtFriendByCardActivity.this, R.string.processing);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Recognition failed: the form is still shown and saving enabled so the user can type the
     * fields by hand.
     */
    @Override
    public void showEmptyView() {
        ToastUtils2.showToast(this, ResourceUtils.getString2(R.string.recognize_auto_error));
        itemsScroll.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        titleBar.setRightBtnEnable(true);
    }

    /**
     * Hides the form and leaves the loading view on screen.
     */
    @Override
    public void showNoNetwork() {
        itemsScroll.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void showSuccessView() {
        // After a successful submit the customer row is hidden.
        setBelongCustomer(null);
    }

    @Override
    public void showMessage(String desc) {
        // Falls back to the generic save-error text when the message is null or empty.
        ToastUtils2.showToast(this, android.text.TextUtils.isEmpty(desc) ? ResourceUtils.getString2(R.string.save_error) : desc);
    }

    /**
     * null hides the customer row; a value fills its field but does not change visibility.
     */
    private void setBelongCustomer(String customer) {
        if (customer == null) {
            belongCustomerItem.setVisibility(View.GONE);
        } else {
            EditText etBelongCustomer = (EditText) belongCustomerItem.findViewById(R.id.item_belong_customer_value);
            etBelongCustomer.setText(customer);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        // Saving stays disabled here until showContact or showEmptyView enables it. Tapping save
        // logs an analytics event only in CRM mode and then runs submitCard.
        super.onPreCreateLayout();
        titleBar.setTopTitle(ResourceUtils.getString2(R.string.new_outer_friend));
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.dialog_intersected_save_btn_text));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInviteEnabled()) {
                    AnalyticsUtils.trackEvent("contact_customer_scancard_save_button_click");
                }
                submitCard();
            }
        });
        titleBar.setRightBtnEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * True only in CRM mode.
     */
    @Override
    public boolean isInviteEnabled() {
        if (jumpType.equals("type_jump_crm")) {
            return true;
        }
        return false;
    }

    /**
     * Only handled in CRM mode, where the screen closes after either opening the result through
     * WebLauncher or, with a blank personId, showing a toast; in other modes the call does
     * nothing.
     */
    @Override
    public void showRelation(String personId, String url) {
        if (jumpType.equals("type_jump_crm")) {
            if (!StringUtils2.isBlank(personId)) {
                WebLauncher.openAppUrl(this, personId, url);
            } else {
                ToastUtils2.showToastRes(this, R.string.ext_495);
            }
            finish();
        }
    }

    @Override
    public void showSuggestions(List<String> suggestions) {
        // Stores the CRM type names where the type picker's click listener looks for them.
        this.crmTypeValue.setTag(suggestions);
    }

    /**
     * true fills the customer field with the first contact named as a company; false hides the
     * customer row.
     */
    @Override
    public void setLoadingState(boolean loading) {
        //自动带出公司名
        setBelongCustomer(loading ? findContactValue(LoginContact.CompanyTypes.COMPANY) : null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Remark label result: only the row's label and hint change, and the new label is read
            // from the view at submit.
            case 100://设置标签返回
                if (data != null) {
                    String tag = data.getStringExtra("extra_contact_tag");
                    if (!TextUtils.isEmpty(tag)) {
                        if (pendingItemView != null) {
                            final TextView tvKey = (TextView) pendingItemView.findViewById(R.id.tv_key);
                            tvKey.setText(tag);
                            final EditText etValue = (EditText) pendingItemView.findViewById(R.id.et_value);
                            etValue.setHint(ResourceUtils.getString2(R.string.extfriend_input_hint) + tag);
                        }
                    }
                }
                break;
            // Company or phone label result: besides the label and hint, the row's contact name is
            // updated, since these rows are submitted from the contact objects.
            case 102://设置标签返回
                if (data != null) {
                    String tag = data.getStringExtra("extra_contact_tag");
                    if (!TextUtils.isEmpty(tag)) {
                        if (pendingItemView != null) {
                            final TextView tvKey = (TextView) pendingItemView.findViewById(R.id.tv_key);
                            tvKey.setText(tag);
                            pendingContact.name = tag;
                            final EditText etValue = (EditText) pendingItemView.findViewById(R.id.et_value);
                            etValue.setHint(ResourceUtils.getString2(R.string.extfriend_input_hint) + tag);
                        }
                    }
                }
                break;
            // Tag result replaces extTags with the returned list, or, when no list comes back,
            // with a one-item list holding the intent_new_tags_back string, then redraws the tag
            // summary.
            case 1://标签
                if (data != null) {
                    String extremark = data.getStringExtra("intent_new_tags_back");
                    List<String> newTags = (List<String>) data.getSerializableExtra("intent_tags_list_back");
                    if (newTags != null) {
                        extTags.clear();
                        extTags.addAll(newTags);
                    } else {
                        extTags.clear();
                        extTags.add(extremark);
                    }
                    showTags(extTags);
                }
                break;
        }
    }

    /**
     * Forwards to setPresenter, whose body is empty, so the presenter field keeps the one created
     * in initData.
     */
    @Override
    public void accept(InviteContract.Presenter presenter) {
        setPresenter(presenter);
    }

    public void setPresenter(InviteContract.Presenter presenter) {
    }
}
