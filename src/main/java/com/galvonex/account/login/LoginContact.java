/*
 * Models one profile contact field and converts between three forms. JSON objects kept in user
 * prefs are turned into contacts by parse, and getMyContactsFromJson groups them by type. Device
 * SDK contact items go to a flat list through dealwith, or to a ContactPayload JSON through
 * getJson. The object's own JSON comes from toJson. transformFromSDK is the shared mapper from an
 * SDK item's numeric type and subtype to a type code, a localized label and a value, while company
 * items (type 4) bypass it and split into company, department and job-title parts. Predicates on
 * fieldType, inputType and permission tell the UI how a field may be edited.
 */
package com.galvonex.account.login;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrofen.sdk.ContactInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.JsonEntity;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.ContactPayload;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginContact extends JsonEntity implements IProguardKeeper,Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Codes stored in type: getMyContactsFromJson keeps only P, E and O, and SDK conversion
     * produces N, P, E, CA and, for company items in dealwith, C.
     */
    public static final String TYPE_PHONE = "P";
    public static final String TYPE_NAME = "N";
    public static final String TYPE_EMAIL = "E";
    public static final String TYPE_COMPANY = "C";
    public static final String TYPE_COMPANY_ADDRESS = "CA";
    public static final String TYPE_OTHER = "O";
    public static final String PERMISSION_READONLY = "R";
    public static final String PERMISSION_WRITABLE = "W";
    // 显示类型除了文本外，还有日期类型，例如生日
    public static final String MIMETYPE_DATE = "date";
    public static final String MIMETYPE_SCHEMA = "schema";
    /**
     * The "Filed" predicates below compare fieldType against these values.
     */
    public static final String FILED_TYPE_TEXT = "_TEXT";
    public static final String FILED_TYPE_TIME = "_TIME";
    public static final String FILED_TYPE_RADIO = "_RADIO";
    public static final String FILED_TYPE_CHECKBOX = "_CHECKBOX";
    public static final String FILED_TYPE_NUMBER = "_NUMBER";

    public String type; // 联系人类型，电话、邮件、或company等
    public String value; // 联系人实际内容
    public String name; // 联系人显示名称
    public String publicid;
    /**
     * The writable default holds only for constructed objects; parse overwrites it with the JSON
     * value, which is "" when the key is missing, and that makes isWritable false.
     */
    public String permission = PERMISSION_WRITABLE;
    public String inputType; // 显示的类型
    public String uri;
    public String fieldType;//自定义字段的类型
    public String key;//自定义字段与用户选项对应
    /**
     * These defaults match the fallbacks in parse; both fields, plus fieldType and key, are left
     * out of toJson.
     */
    public int decimalDigit = 0;
    public int limitType = 1;

    public LoginContact() {
    }

    public LoginContact(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public LoginContact(String type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns null if the stored string is not a JSON array. If a later element throws, the map
     * exists but stays empty because the puts are never reached. Example: [{type:"P"},{type:"N"}]
     * gives E→[], P→[the phone], O→[], and the N entry is dropped.
     */
    public static ArrayMap<String, List<LoginContact>> getMyContactsFromJson() {
        ArrayMap<String, List<LoginContact>> contacts = null;
        String contactLoginJson = UserPrefs.getContactLoginJson();
        try {
            JSONArray jsonArray = new JSONArray(contactLoginJson);
            contacts = new ArrayMap<>();
            List<LoginContact> emails = new ArrayList<>();
            List<LoginContact> phones = new ArrayList<>();
            List<LoginContact> others = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                LoginContact contact = parse(object);
                if (contact != null) {
                    // type is never null here because parse uses optString, which yields "" for a
                    // missing key; "" matches no case and is skipped.
                    switch (contact.type) {
                        case LoginContact.TYPE_PHONE:
                            phones.add(contact);
                            break;
                        case LoginContact.TYPE_EMAIL:
                            emails.add(contact);
                            break;
                        case LoginContact.TYPE_OTHER:
                            others.add(contact);
                            break;
                    }
                }
            }

            contacts.put(TYPE_EMAIL, emails);
            contacts.put(TYPE_PHONE, phones);
            contacts.put(TYPE_OTHER, others);
        } catch (Exception e) {
        }

        return contacts;
    }

    //交换中文名和英文名的位置
    public static void sortChineseNamefirst(List<LoginContact> LoginContacts) {
        int chineseIndex = -1;
        int englishIndex = -1;
        for (int i = 0; i < LoginContacts.size(); i++) {
            if (LoginContacts.get(i).name.equals(NameTypes.CHINESE_NAME)) {
                chineseIndex = i;
            }
            if (LoginContacts.get(i).name.equals(NameTypes.ENGLISH_NAME)) {
                englishIndex = i;
            }
        }
        if (chineseIndex != -1 && englishIndex != -1) {
            Collections.swap(LoginContacts, chineseIndex, englishIndex);
        }
    }

    private static ContactPayload.CompanyPayload getCompanyBean(ContactInfo.ContactItem prop){
        ContactPayload.CompanyPayload companyPayload=new ContactPayload.CompanyPayload();
        ContactInfo.CompanyItem property = (ContactInfo.CompanyItem) prop;
        // Empty parts are skipped, so a company item with all three empty still adds an empty
        // CompanyPayload to the list.
        if (!StringUtils2.isEmpty(property.getCompany())) {
            companyPayload.setCompany(new ContactPayload.ContactPayloadItem(CompanyTypes.COMPANY, property.getCompany()));
        }
        if (!StringUtils2.isEmpty(property.getDepartment())) {
            companyPayload.setDepartment(new ContactPayload.ContactPayloadItem(CompanyTypes.DEPARTMENT, property.getDepartment()));
        }
        if (!StringUtils2.isEmpty(property.getTitle())) {
            companyPayload.setJobtitle(new ContactPayload.ContactPayloadItem(CompanyTypes.JOB_TITLE, property.getTitle()));
        }
        return companyPayload;
    }

    public static String getJson(List<ContactInfo.ContactItem> properties) {
        List<ContactPayload.CompanyPayload> companyPayload=new ArrayList<>();
        List<ContactPayload.ContactPayloadItem> names=new ArrayList<>();
        List<ContactPayload.ContactPayloadItem> phones=new ArrayList<>();
        List<ContactPayload.ContactPayloadItem> emails=new ArrayList<>();
        List<ContactPayload.ContactPayloadItem> addresses=new ArrayList<>();

        // properties must be non-null; items are bucketed by category while keeping input order
        // within each bucket.
        for (ContactInfo.ContactItem prop : properties) {
            // 4: 公司信息
            if(prop.getType()==4) {
                companyPayload.add(getCompanyBean(prop));
            }else {
                // Items that transformFromSDK rejects come back as a contact with an empty type,
                // which matches none of the branches below and is dropped.
                final LoginContact loginContact = getLoginContactWithoutCompany(prop);
                if(loginContact.type.equals(LoginContact.TYPE_PHONE)){
                    phones.add(new ContactPayload.ContactPayloadItem(loginContact.name,loginContact.value));
                }
                if(loginContact.type.equals(LoginContact.TYPE_NAME)){
                    names.add(new ContactPayload.ContactPayloadItem(loginContact.name,loginContact.value));
                }
                if(loginContact.type.equals(LoginContact.TYPE_EMAIL)){
                    emails.add(new ContactPayload.ContactPayloadItem(loginContact.name,loginContact.value));
                }
                if(loginContact.type.equals(LoginContact.TYPE_COMPANY_ADDRESS)){
                    addresses.add(new ContactPayload.ContactPayloadItem(loginContact.name,loginContact.value));
                }
            }
        }
        ContactPayload contactPayload=new ContactPayload();
        // A setter is called only for a non-empty category, so empty categories are never set on
        // the payload.
        if(!companyPayload.isEmpty()){
            contactPayload.setCompanys(companyPayload);
        }
        if(!names.isEmpty()){
            contactPayload.setNames(names);
        }
        if(!phones.isEmpty()){
            contactPayload.setPhones(phones);
        }
        if(!emails.isEmpty()){
            contactPayload.setEmails(emails);
        }
        if(!addresses.isEmpty()){
            contactPayload.setAddresses(addresses);
        }
        return new Gson().toJson(contactPayload);
    }

    /**
     * Builds a flat list in input order; a company item expands into up to three TYPE_COMPANY
     * entries, and rejected items are skipped.
     */
    public static List<LoginContact> dealwith(List<ContactInfo.ContactItem> properties) {
        List<LoginContact> result = new ArrayList<>();
        for (ContactInfo.ContactItem prop : properties) {
            // 4: 公司信息
            if(prop.getType()==4) {
                getLoginContactWithCompany(prop,result);
            }else {
                getLoginContactWithoutCompany(prop,result);
            }
        }
        return result;
    }

    private static void getLoginContactWithCompany(ContactInfo.ContactItem prop,List<LoginContact> result){
        ContactInfo.CompanyItem property = (ContactInfo.CompanyItem) prop;
        if (!StringUtils2.isEmpty(property.getCompany())) {
            result.add(new LoginContact(TYPE_COMPANY, CompanyTypes.COMPANY, property.getCompany()));
        }

        if (!StringUtils2.isEmpty(property.getDepartment())) {
            result.add(new LoginContact(TYPE_COMPANY, CompanyTypes.DEPARTMENT, property.getDepartment()));
        }

        if (!StringUtils2.isEmpty(property.getTitle())) {
            result.add(new LoginContact(TYPE_COMPANY, CompanyTypes.JOB_TITLE, property.getTitle()));
        }
    }


    /**
     * Unlike the overload below, this one never returns null, which lets getJson read type without
     * a null check.
     */
    private static LoginContact getLoginContactWithoutCompany(ContactInfo.ContactItem prop){
        final LoginContact loginContact = transformFromSDK(prop);
        return loginContact==null?new LoginContact("","",""):loginContact;
    }

    private static void getLoginContactWithoutCompany(ContactInfo.ContactItem prop,List<LoginContact> result){
        final LoginContact loginContact = transformFromSDK(prop);
        if (loginContact != null) {
            result.add(loginContact);
        }
    }


    /**
     * Returns null when the content ends up blank or an English name fails the English-text check.
     * An unlisted type, including 4 if passed here, leaves the content "" and so returns null.
     */
    private static LoginContact transformFromSDK(ContactInfo.ContactItem prop) {
        String contactType = "";
        String contactContent = "";
        String contactDisplay = "";
        int propertyType = prop.getType();
        switch (propertyType) {
            case 5: // 地址
                // An unlisted subtype leaves the label "" but the address is still kept.
                switch (prop.getSubType()) {
                    case 1:
                        contactDisplay = AddressTypes.HOME_ADDRESS;
                        break;
                    case 2:
                        contactDisplay = AddressTypes.COMPANY_ADDRESS;
                        break;
                    case 3:
                        contactDisplay = AddressTypes.OTHER_ADDRESS;
                        break;
                    default:
                        break;
                }

                contactContent = prop.getValue();
                contactType = TYPE_COMPANY_ADDRESS;
                break;
            case 3: // 电话
                // Example: type 3 with subtype 10 gives type P, label TELEPHONE and the raw
                // number; subtype 2 or 17 gives WORK_PHONE.
                switch (prop.getSubType()) {
                    case 2:
                    case 17:
                        contactDisplay = PhoneTypes.WORK_PHONE;
                        break;
                    case 3:
                    case 10:
                    case 12:
                        contactDisplay = PhoneTypes.TELEPHONE;
                        break;
                    case 4:
                    case 5:
                        contactDisplay = PhoneTypes.FAX;
                        break;
                    default:
                        break;
                }

                contactContent = prop.getValue();
                contactType = TYPE_PHONE;
                break;
            case 2: // 邮箱
                contactDisplay = EmailTypes.EMAIL;
                contactContent = prop.getValue();
                contactType = TYPE_EMAIL;
                break;
            case 1: // 中文名
                contactDisplay = NameTypes.CHINESE_NAME;
                ContactInfo.NameItem chineseNameProp = (ContactInfo.NameItem) prop;
                // Parts that are null or the literal text "null" in any case are skipped, and the
                // rest are joined last, middle, first with no separator, e.g. "Li" + null + "Ming"
                // gives "LiMing".
                if (chineseNameProp.getLastName() != null && !"null".equalsIgnoreCase(chineseNameProp.getLastName())) {
                    contactContent += chineseNameProp.getLastName();
                }
                if (chineseNameProp.getMiddleName() != null && !"null".equalsIgnoreCase(chineseNameProp.getMiddleName())) {
                    contactContent += chineseNameProp.getMiddleName();
                }
                if (chineseNameProp.getFirstName() != null && !"null".equalsIgnoreCase(chineseNameProp.getFirstName())) {
                    contactContent += chineseNameProp.getFirstName();
                }
                contactType = TYPE_NAME;
                break;

            case 11: // 英文名
                contactDisplay = NameTypes.ENGLISH_NAME;
                contactContent = prop.getValue();
                contactType = TYPE_NAME;
                // A non-English value is rejected even when non-empty, so the name list only ever
                // holds an English name that passes this check.
                if (!StringUtils2.isEnglishText(contactContent)) {
                    return null;
                }
                break;

            default:

                break;
        }

        // Blank content yields null, so callers get either null or a contact with a non-blank
        // value.
        if (StringUtils2.isNullOrBlank(contactContent)) {
            return null;
        }

        return new LoginContact(contactType, contactDisplay, contactContent);
    }

    /**
     * Missing string keys become "" rather than null, and a missing number falls back to 0 or 1.
     * The default permission is overwritten by the JSON value.
     */
    public static LoginContact parse(JSONObject obj) {
        LoginContact contact = null;
        try {
            contact = new LoginContact();
            contact.name = obj.optString("name");
            contact.type = obj.optString("type");
            contact.value = obj.optString("value");
            contact.publicid = obj.optString("publicid");
            contact.permission = obj.optString("permission");
            contact.inputType = obj.optString("inputType");
            contact.uri = obj.optString("uri");
            contact.fieldType = obj.optString("fieldType");
            contact.key = obj.optString("key");
            contact.decimalDigit = obj.optInt("decimalDigit", 0);
            contact.limitType = obj.optInt("limitType", 1);
        } catch (Exception e) {
        }

        return contact;
    }

    public boolean isNumberFiled() {
        return TextUtils.equals(FILED_TYPE_NUMBER, fieldType);
    }
    public boolean isTimeFiled() {
        return TextUtils.equals(FILED_TYPE_TIME, fieldType);
    }
    public boolean isTextFiled() {
        return TextUtils.equals(FILED_TYPE_TEXT, fieldType);
    }
    public boolean isRadioFiled() {
        return TextUtils.equals(FILED_TYPE_RADIO, fieldType);
    }
    public boolean isCheckboxFiled() {
        return TextUtils.equals(FILED_TYPE_CHECKBOX, fieldType);
    }

    public boolean isDateType() {
        // True when inputType is "date" or the name contains the localized birthday text, so a
        // birthday field is treated as a date even without inputType.
        return TextUtils.equals(inputType, MIMETYPE_DATE) || (name != null && name.contains(ResourceUtils.getString(R.string.userinfo_operate_birthday))) ? true : false;
    }

    public boolean isWritable() {
        return TextUtils.equals(PERMISSION_WRITABLE, permission);
    }

    public boolean isJumpToUserOptions() {
        // Needs a non-empty fieldType and key, and only the number, radio and checkbox field types
        // qualify; text and time never do.
        return !TextUtils.isEmpty(fieldType) && !TextUtils.isEmpty(key) && (isNumberFiled()||isRadioFiled()||isCheckboxFiled());
    }

    @Override
    public String toJson() {
        // These four field names are dropped from the output; the static constants are excluded by
        // Gson's default handling of static fields.
        final String[] innerFields = {"decimalDigit", "fieldType", "key", "limitType"};
        return new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                for (String string : innerFields) {
                    if (string.equals(f.getName())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create().toJson(this);
    }

    /**
     * The labels are read from string resources once, when each holder class is first loaded, so
     * they reflect the resources at that moment; the name comparisons in sortChineseNamefirst and
     * isDateType depend on them.
     */
    public static class NameTypes {
        public static final String CHINESE_NAME = ResourceUtils.getString(R.string.outside_friends_invite_list_item_colleague_join_text_text);
        public static final String ENGLISH_NAME = ResourceUtils.getString(R.string.english_name);
    }

    public static class CompanyTypes {
        public static final String COMPANY = ResourceUtils.getString(R.string.setting_layout_set_company_left_text);
        public static final String DEPARTMENT = ResourceUtils.getString(R.string.trusted_device_list_header_tv_account_safe_devicename_text);
        public static final String JOB_TITLE = ResourceUtils.getString(R.string.setting_layout_set_job_left_text);
        public static final String TITLE = ResourceUtils.getString(R.string.title);
        public static final String OFFICE = ResourceUtils.getString(R.string.contact_office);
    }

    public static class EmailTypes {
        public static final String EMAIL = ResourceUtils.getString(R.string.contact_email);
    }

    public static class PhoneTypes {
        public static final String WORK_PHONE = ResourceUtils.getString(R.string.act_userinfo_department_item_contact_text_text);
        public static final String TELEPHONE = ResourceUtils.getString(R.string.telphone);
        public static final String FAX = ResourceUtils.getString(R.string.fax);
    }

    public static class AddressTypes {
        public static final String HOME_ADDRESS = ResourceUtils.getString(R.string.home_add);
        public static final String COMPANY_ADDRESS = ResourceUtils.getString(R.string.company_add);
        public static final String OTHER_ADDRESS = ResourceUtils.getString(R.string.other_address);
    }
}
