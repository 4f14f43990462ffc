/*
 * Collects one contact from parsed vCard properties and exposes it through getters and setters. A
 * parser fills a Property with a name, a parameter map, a value list and optional bytes, then
 * passes it to addProperty. addProperty branches on the property name. Standard fields become
 * typed data objects in lists created on first use; X-IS-* extensions land in plain string or
 * number fields; unrecognized names are written back out as vCard lines in an unknown-data buffer.
 * handleExtraParam copies X-POS, X-ID, X-EDIT, X-HASH, X-LOCATION and X-AUTHORISED onto each
 * created item, and consolidateFields or the first getDisplayName call derives the display name.
 */
package com.pelrofen.vcard;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mutable, unsynchronized holder for one parsed contact. mVCardType is fixed at construction and
 * steers phone formatting, name composition, address order, escaping and value splitting through
 * VCardConfig and VCardUtils. Item lists stay null until their first item arrives, so every list
 * getter can return null and callers must check.
 */
public class VCardEntry {
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final int DEFAULT_ORGANIZATION_TYPE = 1;
    private static final String GOOGLE_MY_CONTACTS_GROUP = "System Group: My Contacts";
    private static final String LOG_TAG = "VCardEntry";

    /**
     * Global mutable switch read by addProperty. While it is false, an X-IS-TAKE-ADR property does
     * not fill mTakeAddrData and falls through to the unknown-data branch instead. It is static,
     * so changing it affects parsing in every instance in the process.
     */
    public static boolean NEED_PARSE_TAKE_ADDR = false;

    /**
     * Shared immutable empty list that handleOrgValue substitutes for a null organization list, so
     * the size switch below needs no separate null case.
     */
    private static final List<String> sEmptyList = Collections.unmodifiableList(new ArrayList<String>(0));

    /**
     * Common base for per-field items. It carries the extension parameters that handleExtraParam
     * loads from a property's parameter map, and build writes them back out. The default
     * isSimilarTo answers false, so a subclass without its own override never counts as similar to
     * anything.
     */
    public static abstract class BaseData {

        /**
         * Each of these string fields holds the first value of the matching X- parameter, or null
         * when that parameter was absent; handleExtraParam assigns all of them every time it runs.
         */
        public String location;

        public String edit;

        public String hash;

        public String pos;

        /**
         * Set only when X-AUTHORISED equals YES exactly; handleExtraParam never clears it once it
         * is true.
         */
        public boolean authorised = false;

        public String id;

        /**
         * Appends one KEY=value string per set extension field, always in the order POS,
         * AUTHORISED, EDIT, LOCATION, HASH, ID. Empty fields are left out, so an item without
         * extras adds nothing. Example: pos "2" and id "a" add "X-POS=2" and then "X-ID=a".
         */
        public void build(List<String> list) {
            if (!TextUtils.isEmpty(pos)) {
                list.add("X-POS=" + pos);
            }
            if (authorised) {
                list.add("X-AUTHORISED=YES");
            }
            if (!TextUtils.isEmpty(edit)) {
                list.add("X-EDIT=" + edit);
            }
            if (!TextUtils.isEmpty(location)) {
                list.add("X-LOCATION=" + location);
            }
            if (!TextUtils.isEmpty(hash)) {
                list.add("X-HASH=" + hash);
            }
            if (!TextUtils.isEmpty(id)) {
                list.add("X-ID=" + id);
            }
        }

        /**
         * Writes the same fields in the same order as the list form, each preceded by a semicolon
         * so the result can follow a property name as a parameter list. Example: pos "2" with
         * authorised set gives ";X-POS=2;X-AUTHORISED=YES". Nothing is written when no field is
         * set.
         */
        public void build(StringBuilder sb) {
            if (!TextUtils.isEmpty(pos)) {
                sb.append(";");
                sb.append("X-POS=" + pos);
            }
            if (authorised) {
                sb.append(";");
                sb.append("X-AUTHORISED=YES");
            }
            if (!TextUtils.isEmpty(edit)) {
                sb.append(";");
                sb.append("X-EDIT=" + edit);
            }
            if (!TextUtils.isEmpty(location)) {
                sb.append(";");
                sb.append("X-LOCATION=" + location);
            }
            if (!TextUtils.isEmpty(hash)) {
                sb.append(";");
                sb.append("X-HASH=" + hash);
            }
            if (!TextUtils.isEmpty(id)) {
                sb.append(";");
                sb.append("X-ID=" + id);
            }
        }

        public boolean isSimilarTo(BaseData vData) {
            return false;
        }

        public boolean isAuthorised() {
            return authorised;
        }

        public void setAuthorised(boolean authorised) {
            this.authorised = authorised;
        }

        public void setEdit(String edit) {
            this.edit = edit;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        /**
         * Debug text listing the extension fields; subclasses append it after their own
         * description.
         */
        @Override
        public String toString() {
            return "[Extra param: id:" + this.id + ", pos:" + this.pos
                    + ", edit:" + this.edit + ", hash:" + this.hash
                    + ", location:" + this.location + "]";
        }

    }

    /**
     * Concrete BaseData with no fields of its own, for a value that needs only the extension
     * parameters.
     */
    public static class ExtraData extends BaseData {
    }

    /**
     * One email address with a type code, an optional custom label and a primary flag. equals
     * compares all four fields exactly, while isSimilarTo compares only the address and ignores
     * case.
     */
    public static class EmailData extends BaseData {

        public static final int TYPE_CUSTOM = 0;

        public static final int TYPE_HOME = 1;

        public static final int TYPE_WORK = 2;

        public static final int TYPE_OTHER = 3;

        public static final int TYPE_MOBILE = 4;

        /**
         * One of the TYPE_* codes above; addProperty's EMAIL branch falls back to TYPE_OTHER when
         * no TYPE word sets it.
         */
        public final int type;

        public final String data;

        /**
         * Carries the custom type word when type is TYPE_CUSTOM; the EMAIL branch leaves it null
         * when there is no TYPE parameter.
         */
        public final String label;

        public boolean isPrimary;

        /**
         * @param type one of TYPE_*
         * @param data
         * @param label can be null unless TYPE_CUSTOM is used
         * @param isPrimary
         */
        public EmailData(int type, String data, String label, boolean isPrimary) {
            // Stores the arguments as given; the address is not trimmed or normalized here.
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        /**
         * Exact match on type, address, label (null matches only null) and primary flag. The
         * address is dereferenced directly, so this side's data must be non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EmailData)) {
                return false;
            }
            EmailData emailData = (EmailData) obj;
            return (this.type == emailData.type)
                    && this.data.equals(emailData.data)
                    && (this.label != null ? this.label.equals(emailData.label)
                    : emailData.label == null)
                    && (this.isPrimary == emailData.isPrimary);
        }

        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof EmailData)) {
                return false;
            }
            final String dataStr = ((EmailData) data).data;
            return (dataStr != null && dataStr.equalsIgnoreCase(this.data));
        }

        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s",
                    type, data, label, isPrimary) + super.toString();
        }
    }

    /**
     * Structured postal address. It holds up to ADDR_MAX_DATA_SIZE components in vCard ADR order:
     * post-office box, extended address, street, localty, region, postal code, country. The raw
     * array and the named final fields carry the same values.
     */
    public static class PostalData extends BaseData {

        public static final int TYPE_CUSTOM = 0;

        public static final int TYPE_HOME = 1;

        public static final int TYPE_WORK = 2;

        public static final int TYPE_OTHER = 3;

        /**
         * Number of ADR components kept; values past the seventh in the source list are dropped.
         */
        public static final int ADDR_MAX_DATA_SIZE = 7;

        public final int type;

        /**
         * Always exactly ADDR_MAX_DATA_SIZE slots long, with unused trailing slots null. equals
         * and getFormattedAddress read this array instead of the named fields.
         */
        private final String[] dataArray;

        public final String pobox;
        public final String extendedAddress;
        public final String street;
        public final String localty;
        public final String region;
        public final String postalCode;
        public final String country;

        public final String label;

        public boolean isPrimary;

        /**
         * Copies at most seven values from propValueList in iteration order and sets the remaining
         * slots to null. Example: a three-element list fills slots 0 to 2, leaving extended
         * address, street, localty and the later slots as given or null. An empty list copies
         * nothing, so all seven slots end null.
         */
        public PostalData(int type, List<String> propValueList, String label, boolean isPrimary) {
            this.type = type;
            this.dataArray = new String[ADDR_MAX_DATA_SIZE];

            int size = propValueList.size();
            if (size > ADDR_MAX_DATA_SIZE) {
                size = ADDR_MAX_DATA_SIZE;
            }
            int i = 0;
            // We assume that the list has elements from start to end,
            // which size() method will return appropriate number.
            for (String dataElement : propValueList) {
                this.dataArray[i] = dataElement;
                i++;
                // The check comes after the copy and increment, so a list longer than seven stops
                // after exactly seven stored values.
                if (i >= size) {
                    break;
                }
            }
            // Pads the remaining slots so indexes 0 to 6 are all defined before the named fields
            // read them.
            for (; i < ADDR_MAX_DATA_SIZE; i++) {
                this.dataArray[i] = null;
            }

            // Named fields read fixed slot positions, so the order of the ADR values decides which
            // field gets which text.
            this.pobox = this.dataArray[0];
            this.extendedAddress = this.dataArray[1];
            this.street = this.dataArray[2];
            this.localty = this.dataArray[3];
            this.region = this.dataArray[4];
            this.postalCode = this.dataArray[5];
            this.country = this.dataArray[6];

            this.label = label;
            this.isPrimary = isPrimary;
        }

        /**
         * Compares all seven components, the type and the primary flag. The label matters only
         * when the type is TYPE_CUSTOM, so two TYPE_HOME addresses with different labels are still
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PostalData)) {
                return false;
            }
            final PostalData postalData = (PostalData) obj;
            return (Arrays.equals(this.dataArray, postalData.dataArray))
                    && (this.type == postalData.type && (this.type != TYPE_CUSTOM
                    || TextUtils.equals(this.label, postalData.label)))
                    && (this.isPrimary == postalData.isPrimary);
        }

        /**
         * Joins the non-empty components with single spaces. When VCardConfig.isJapaneseDevice
         * accepts the type, the walk goes from country back to post-office box; otherwise it
         * follows array order. Example: street "1 Main", localty "Town", country "X" give "1 Main
         * Town X" normally and "X Town 1 Main" reversed. constructDisplayName uses this for
         * contacts that have only an address.
         */
        public String getFormattedAddress(int vcardType) {
            final StringBuilder builder = new StringBuilder();
            final boolean reverse = VCardConfig.isJapaneseDevice(vcardType);
            // Stays true until the first component is written, so no separator comes before it.
            boolean first = true;
            if (reverse) {
                for (int i = dataArray.length - 1; i >= 0; i--) {
                    final String addressPart = dataArray[i];
                    if (!TextUtils.isEmpty(addressPart)) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(' ');
                        }
                        builder.append(addressPart);
                    }
                }
            } else {
                for (final String addressPart : dataArray) {
                    if (!TextUtils.isEmpty(addressPart)) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(' ');
                        }
                        builder.append(addressPart);
                    }
                }
            }
            // Separators are only placed between parts, so trim removes only whitespace that the
            // outer components carried themselves.
            return builder.toString().trim();
        }

        /**
         * Like getFormattedAddress, except that the non-reversed branch uses a fixed order:
         * country, region, localty, street, extended address, post-office box, then postal code.
         * isSimilarTo compares addresses through this form. Example: region "R", street "S" and
         * postal code "9" yield "R S 9".
         */
        public String getFormattedAddress2(int vcardType) {
            final StringBuilder builder = new StringBuilder();
            boolean first = true;
            final boolean reverse = VCardConfig.isJapaneseDevice(vcardType);

            if (reverse) {
                for (int i = dataArray.length - 1; i >= 0; i--) {
                    final String addressPart = dataArray[i];
                    if (!TextUtils.isEmpty(addressPart)) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(' ');
                        }
                        builder.append(addressPart);
                    }
                }
            } else {
                // Each present part gets a single space before it unless it is the first one
                // written, mirroring the array loops above.
                if (!TextUtils.isEmpty(country)) {
                    builder.append(country);
                    first = false;
                }
                if (!TextUtils.isEmpty(region)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(region);
                }
                if (!TextUtils.isEmpty(localty)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(localty);
                }
                if (!TextUtils.isEmpty(street)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(street);
                }
                if (!TextUtils.isEmpty(extendedAddress)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(extendedAddress);
                }
                if (!TextUtils.isEmpty(pobox)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(pobox);
                }
                if (!TextUtils.isEmpty(postalCode)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(postalCode);
                }

            }
            return builder.toString().trim();
        }

        /**
         * Requires equal types, then accepts either field-by-field agreement or identical
         * getFormattedAddress2 strings built with the default vCard type. Country, extended
         * address and localty use VCardEntry.equals, so blank and missing match; postal code,
         * region and street use TextUtils.equals. The post-office box is not in the field-by-field
         * branch, so addresses that differ only there still match through it.
         */
        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof PostalData)) {
                return false;
            }
            PostalData postalData = (PostalData) data;
            return this.type == postalData.type
                    && ((VCardEntry.equals(this.country, postalData.country)
                    && VCardEntry.equals(this.extendedAddress, postalData.extendedAddress)
                    && VCardEntry.equals(this.localty, postalData.localty)
                    && TextUtils.equals(this.postalCode, postalData.postalCode)
                    && TextUtils.equals(this.region, postalData.region)
                    && TextUtils.equals(this.street, postalData.street))
                    || postalData.getFormattedAddress2(VCardConfig.VCARD_TYPE_DEFAULT)
                    .equals(getFormattedAddress2(VCardConfig.VCARD_TYPE_DEFAULT)));
        }

        @Override
        public String toString() {
            return String.format("type: %d, label: %s, isPrimary: %s",
                            type, label, isPrimary) + super.toString();
        }

    }

    /**
     * Free-text NOTE value plus extension parameters. It overrides neither equals nor isSimilarTo,
     * so Object identity and the base false answer apply.
     */
    public static class NoteData extends BaseData {
        public String note;

        public NoteData(String note) {
            this.note = note;
        }

        @Override
        public String toString() {
            return this.note + super.toString();
        }
    }

    /**
     * Nickname text. equals compares it exactly, while isSimilarTo goes through VCardEntry.equals,
     * so two blank nicknames count as similar.
     */
    public static class NickNameData extends BaseData {
        public String nickName;

        public NickNameData(String nickName) {
            this.nickName = nickName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NickNameData) {
                final NickNameData nicknameData = (NickNameData) obj;
                return this.nickName.equals(nicknameData.nickName);
            }
            return false;
        }

        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof NickNameData)) {
                return false;
            }
            return VCardEntry.equals(((NickNameData) data).nickName, this.nickName);
        }

        @Override
        public String toString() {
            return this.nickName + super.toString();
        }
    }

    /**
     * Phone number as stored by addPhone, after any formatting. The type code comes from
     * VCardUtils.getPhoneTypeFromStrings or from fixed values in addProperty; only TYPE_CUSTOM is
     * named here.
     */
    public static class PhoneData extends BaseData {

        public static final int TYPE_CUSTOM = 0;

        public final int type;

        public final String data;

        public final String label;

        public boolean isPrimary;

        /**
         * @param type phone type, 0 for a custom one
         * @param data
         * @param label can be null unless TYPE_CUSTOM is used
         * @param isPrimary
         */
        public PhoneData(int type, String data, String label, boolean isPrimary) {
            // Stores the arguments unchanged; all trimming and formatting happen in addPhone
            // before this constructor runs.
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        /**
         * Exact match on type, number text, label and primary flag. isSimilarTo compares only the
         * number text, so the same number written with different formatting is neither equal nor
         * similar.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhoneData)) {
                return false;
            }
            final PhoneData phoneData = (PhoneData) obj;
            return ((this.type == phoneData.type) && this.data.equals(phoneData.data)
                    && (this.label != null ? this.label.equals(phoneData.label)
                    : phoneData.label == null) && (this.isPrimary == phoneData.isPrimary));
        }

        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof PhoneData)) {
                return false;
            }
            return VCardEntry.equals(((PhoneData) data).data, this.data);
        }

        @Override
        public String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s",
                    type, data, label, isPrimary) + super.toString();
        }
    }

    /**
     * Instant-messaging handle. protocol is an integer code from sImMap or
     * VCardUtils.getImProtocolFromStrings, customProtocol a free label, and type a numeric
     * category. All fields are final, including isPrimary, which the other item classes keep
     * mutable.
     */
    public static class ImData extends BaseData {
        public final int type;

        public final int protocol;

        public final String customProtocol;

        public final String data;

        public final boolean isPrimary;

        public ImData(int protocol, String customProtocol, int type, String propValue,
                boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol = customProtocol;
            this.type = type;
            this.data = propValue;
            this.isPrimary = isPrimary;
        }

        /**
         * Compares every field with null-tolerant checks on the custom protocol and the handle;
         * isSimilarTo below looks only at the handle text.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ImData)) {
                return false;
            }
            final ImData imData = (ImData) obj;
            return (this.type == imData.type && this.protocol == imData.protocol
                    && (this.customProtocol != null ? this.customProtocol
                    .equals(imData.customProtocol) : imData.customProtocol == null)
                    && (this.data != null ? this.data.equals(imData.data)
                    : imData.data == null) && (this.isPrimary == imData.isPrimary));
        }

        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof ImData)) {
                return false;
            }
            return VCardEntry.equals(((ImData) data).data, this.data);
        }

        @Override
        public String toString() {
            return String
                    .format("type: %d, protocol: %d, custom_protcol: %s, data: %s, isPrimary: %s",
                            type, protocol, customProtocol, data, isPrimary) + super.toString();
        }
    }

    /**
     * Company, department and title from an ORG property, plus a phonetic name from its SORT-AS
     * parameter. Company, department, title, label and isPrimary stay mutable so handleOrgValue
     * and handleTitleValue can fill gaps in an entry that already exists.
     */
    public static class OrganizationData extends BaseData {

        public static final int TYPE_CUSTOM = 0;

        public static final int TYPE_WORK = 1;

        public static final int TYPE_OTHER = 2;

        public final int type;

        public String label;

        public String companyName;

        public String departmentName;

        public String titleName;

        public final String phoneticName;

        public boolean isPrimary;

        public OrganizationData(int type, String label, String companyName, String departmentName,
                String titleName, String phoneticName, boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.companyName = companyName;
            this.departmentName = departmentName;
            this.titleName = titleName;
            this.phoneticName = phoneticName;
            this.isPrimary = isPrimary;
        }

        /**
         * Ignores label and phoneticName; compares type, the three name parts through
         * TextUtils.equals, and the primary flag.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof OrganizationData)) {
                return false;
            }
            final OrganizationData organizationData = (OrganizationData) obj;
            return (this.type == organizationData.type
                    && TextUtils.equals(this.companyName, organizationData.companyName)
                    && TextUtils.equals(this.departmentName, organizationData.departmentName)
                    && TextUtils.equals(this.titleName, organizationData.titleName)
                    && (this.isPrimary == organizationData.isPrimary));
        }

        /**
         * Joins the non-empty company, department and title with ", ". Example: company "North",
         * no department, title "Lead" gives "North, Lead". Returns an empty string when all three
         * are empty, which constructDisplayName can end up using.
         */
        public String getFormattedString() {
            final StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(companyName)) {
                builder.append(companyName);
            }
            if (!TextUtils.isEmpty(departmentName)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(departmentName);
            }
            if (!TextUtils.isEmpty(titleName)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(titleName);
            }
            return builder.toString();
        }

        /**
         * Matches when all three parts agree with blanks treated as equal, or when the joined
         * strings are identical. Type, label and primary flag are not compared.
         */
        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof OrganizationData)) {
                return false;
            }
            final OrganizationData organizationData = (OrganizationData) data;
            return (VCardEntry.equals(this.companyName, organizationData.companyName)
                    && VCardEntry.equals(this.departmentName, organizationData.departmentName)
                    && VCardEntry.equals(this.titleName, organizationData.titleName))
                    || organizationData.getFormattedString()
                    .equals(getFormattedString());
        }

        @Override
        public String toString() {
            return String.format(
                    "type: %d, label:%s company: %s, department: %s, title: %s, isPrimary: %s",
                    type, label, companyName, departmentName, titleName, isPrimary)
                    + super.toString();
        }
    }

    /**
     * Embedded image bytes from a PHOTO or LOGO property, with an optional format name. It does
     * not extend BaseData, so it has no extension parameters, and addPhotoBytes does not pass it
     * to handleExtraParam.
     */
    public static class PhotoData {
        public static final String FORMAT_FLASH = "SWF";

        public final int type;

        public final String formatName;

        public final byte[] photoBytes;

        public final boolean isPrimary;

        public PhotoData(int type, String formatName, byte[] photoBytes,
                boolean isPrimary) {
            this.type = type;
            this.formatName = formatName;
            this.photoBytes = photoBytes;
            this.isPrimary = isPrimary;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoData)) {
                return false;
            }
            final PhotoData photoData = (PhotoData) obj;
            // Compares the image bytes by content with Arrays.equals, so two separate arrays
            // holding the same image are equal.
            return ((this.type == photoData.type)
                    && (this.formatName != null ? this.formatName
                    .equals(photoData.formatName) : photoData.formatName == null)
                    && Arrays.equals(this.photoBytes, photoData.photoBytes) && (this.isPrimary == photoData.isPrimary));
        }

        /**
         * Reports the byte count rather than the bytes, and 0 when there are none. The superclass
         * is Object, so the appended text is the default class-and-hash string.
         */
        @Override
        public String toString() {
            final String formatDescription = String.format(
                    "type: %d, format: %s: size: %d, isPrimary: %s",
                    this.type, this.formatName, (this.photoBytes != null ? this.photoBytes.length : 0),
                    this.isPrimary);
            return formatDescription + super.toString();
        }
    }

    /**
     * URL with a numeric type set by addProperty's URL branch and an optional label for custom
     * types. It has no primary flag.
     */
    public static class WebSiteData extends BaseData {
        public final int type;

        public final String data;

        public final String label;

        public WebSiteData(int type, String data, String label) {
            this.type = type;
            this.data = data;
            this.label = label;
        }

        /**
         * The URL goes through VCardEntry.equals, so blank URLs match, while the label must match
         * exactly.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof WebSiteData)) {
                return false;
            }
            final WebSiteData websiteData = (WebSiteData) obj;
            return ((this.type == websiteData.type) && VCardEntry.equals(websiteData.data, this.data)
                    && (this.label != null ? this.label.equals(websiteData.label)
                    : websiteData.label == null));
        }

        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof WebSiteData)) {
                return false;
            }
            return VCardEntry.equals(((WebSiteData) data).data, this.data);
        }

        @Override
        public String toString() {
            return String
                    .format("type: %d, data: %s, label: %s", type, data, label)
                    + super.toString();
        }
    }

    /**
     * Structured N property parts. The entry creates one instance at construction, and
     * handleNProperty fills it in place.
     */
    public static class NameData extends BaseData {

        public String familyName;

        public String middleName;

        public String givenName;

        public String prefix;

        public String suffix;

        /**
         * True only when all five parts are empty; nameFieldsAreEmpty builds on it.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(familyName)
                    && TextUtils.isEmpty(middleName)
                    && TextUtils.isEmpty(givenName)
                    && TextUtils.isEmpty(prefix)
                    && TextUtils.isEmpty(suffix);
        }

        /**
         * Compares family, given and middle names with blanks treated as equal. Prefix and suffix
         * are ignored, so a name with a title prefix matches the same name without one.
         */
        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof NameData)) {
                return false;
            }
            final NameData another = (NameData) data;
            return VCardEntry.equals(another.familyName, this.familyName)
                    && VCardEntry.equals(another.givenName, this.givenName)
                    && VCardEntry.equals(another.middleName, this.middleName);
        }

        /**
         * Colon-separated prefix, family, given, middle and suffix; a null part prints as "null".
         */
        @Override
        public String toString() {
            return this.prefix + ":" + this.familyName + ":" + this.givenName
                    + ":" + this.middleName + ":" + this.suffix + super.toString();
        }
    }

    /**
     * Dated event such as a birthday or an anniversary, stored in the entry's mAnniversary list.
     * data holds the date text exactly as received; no date parsing happens here.
     */
    public static class EventData extends BaseData {
        public static final int TYPE_CUSTOM = 0;
        public static final int TYPE_BIRTHDAY = 3;
        public static final int TYPE_ANNIVERSARY = 1;
        public static final int TYPE_OTHER = 2;

        public final int type;

        public final String data;

        public final String label;

        public boolean isPrimary;

        /**
         * @param type one of TYPE_*
         * @param data
         * @param label can be null unless TYPE_CUSTOM is used
         * @param isPrimary
         */
        public EventData(int type, String data, String label, boolean isPrimary) {
            // Stores the arguments unchanged; for BDAY the caller always passes a null label and
            // marks the event primary.
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EventData)) {
                return false;
            }
            final EventData eventData = (EventData) obj;
            return (this.type == eventData.type)
                    && this.data.equals(eventData.data)
                    && (this.label != null ? this.label.equals(eventData.label)
                    : eventData.label == null)
                    && (this.isPrimary == eventData.isPrimary);
        }

        /**
         * Compares only the date text, so a birthday and an anniversary on the same date count as
         * similar.
         */
        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof EventData)) {
                return false;
            }
            return VCardEntry.equals(((EventData) data).data, this.data);
        }

        @Override
        public String toString() {
            return String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s",
                    type, data, label, isPrimary)
                    + super.toString();
        }
    }
    
    /**
     * Social-network account with a numeric network type. TYPE_CUSTOM with a label covers network
     * names that addProperty does not recognize, and TYPE_OTHER is the fallback when no TYPE word
     * gives one.
     */
    public static class SnsData extends BaseData {

        public static final int TYPE_FACEBOOK = 1;
        public static final int TYPE_TWITTER = 2;
        public static final int TYPE_LINKEDIN = 3;
        public static final int TYPE_MYSPACE = 4;
        public static final int TYPE_FLICKR = 5;
        public static final int TYPE_BEBO = 6;
        public static final int TYPE_ORKUT = 7;
        public static final int TYPE_STUDIVZ = 8;
        public static final int TYPE_XING = 9;
        public static final int TYPE_SKYROCK = 10;
        public static final int TYPE_TUENTI = 11;
        public static final int TYPE_NETLOG = 12;
        public static final int TYPE_BADOO = 13;

        public static final int TYPE_RENREN = 14;
        public static final int TYPE_WEIBO = 15;
        public static final int TYPE_KAIXIN = 16;
        public static final int TYPE_WRETCH = 17;
        public static final int TYPE_MIXI = 18;

        public static final int TYPE_GREE = 19;

        public static final int TYPE_CYWORLD = 20;

        public static final int TYPE_ME2DAY = 21;

        public static final int TYPE_GOOGLE_PLUS = 22;
        public static final int TYPE_WECHAT = 23;
        public static final int TYPE_WHATSAPP = 24;
        
        public static final int TYPE_CUSTOM = 0;

        public static final int TYPE_OTHER = 999;

        public final int type;

        public final String label;

        public final String data;

        public boolean isPrimary;

        /**
         * @param type one of TYPE_*
         * @param label can be null unless TYPE_CUSTOM is used
         * @param data
         * @param isPrimary
         */
        public SnsData(int type, String label, String data, boolean isPrimary) {
            this.type = type;
            this.label = label;
            this.data = data;
            this.isPrimary = isPrimary;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SnsData)) {
                return false;
            }
            SnsData snsData = (SnsData) obj;
            return (this.type == snsData.type)
                    && this.data.equals(snsData.data)
                    && (this.label != null ? this.label.equals(snsData.label)
                            : snsData.label == null)
                    && (this.isPrimary == snsData.isPrimary);
        }

        /**
         * Compares only the account text, so the same handle listed under two network types counts
         * as similar.
         */
        @Override
        public boolean isSimilarTo(BaseData data) {
            if (!(data instanceof SnsData)) {
                return false;
            }
            SnsData snsData = (SnsData) data;
            return VCardEntry.equals(snsData.data, this.data);
        }

        @Override
        public String toString() {
            return String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s",
                    type, data, label, isPrimary)
                    + super.toString();
        }
    }

    /**
     * Coordinates and a place name parsed from X-IS-TAKE-ADR while NEED_PARSE_TAKE_ADDR is on. It
     * is the only item class here that declares Serializable.
     */
    public static class TakeAddrData extends BaseData implements Serializable {
        public double latitude;

        public double longtitude;

        public String addressName;

        public TakeAddrData(double multiLati, double multiLong,
                String addrName) {
            latitude = multiLati;
            longtitude = multiLong;
            addressName = addrName;
        }

        /**
         * Semicolon-joined latitude, longitude and name, in the same order as the three
         * X-IS-TAKE-ADR values; extension fields are not included.
         */
        @Override
        public String toString() {
            return latitude + ";" + longtitude + ";" + addressName;
        }
    }

    /**
     * Collects unrecognized properties as vCard lines, each ending in CRLF; stays null until the
     * first one arrives.
     */
    private StringBuilder mUnknownData;

    /**
     * Created eagerly, unlike the item lists, so the name getters find a holder unless setNameData
     * replaces it.
     */
    private NameData mNameData = new NameData();
    private String mPhoneticFamilyName;
    private String mPhoneticMiddleName;
    private String mPhoneticGivenName;
    /**
     * Set from SORT-STRING or from a single-component SOUND value that does not split into two or
     * three words; consolidateFields trims it.
     */
    private String mPhoneticFullName;
    private List<NickNameData> mNickNameList;
    private List<NoteData> mNoteList;
    /**
     * Holds every EventData, including birthdays from BDAY and events from X-ANNIVERSARY, not only
     * anniversaries.
     */
    private List<EventData> mAnniversary;
    /**
     * Raw BDAY text; the same BDAY also adds a primary birthday EventData, so the date is stored
     * twice.
     */
    private String mBirthday;
    /**
     * One entry per X-ANDROID-CUSTOM property, each being that property's value split by
     * VCardUtils.constructListFromValue.
     */
    private List<List<String>> mAndroidCustomPropertyList;

    /**
     * Reusable buffer for one parsed property. A parser fills it and hands it to addProperty,
     * which reads its private fields directly; clear resets it for the next property.
     */
    static class Property {

        private Map<String, Collection<String>> mParameterMap = new HashMap<String, Collection<String>>();

        private List<String> mPropertyValueList = new ArrayList<String>();

        /**
         * Raw binary value, used by the PHOTO and LOGO branches; null for text properties.
         */
        private byte[] mPropertyBytes;

        private String mPropertyName;

        public void setPropertyBytes(byte[] mPropertyBytes) {
            this.mPropertyBytes = mPropertyBytes;
        }

        /**
         * Creates the value collection on the first use of a parameter name and appends to it
         * afterwards. Because TYPE values go into a HashSet, the loops in addProperty see them in
         * hash order rather than source order, which matters wherever the last matching word wins.
         * paramName must be non-null, since equals is called on it.
         */
        public void addParameter(String paramName, String paramValue) {
            final Collection<String> values;
            if (!mParameterMap.containsKey(paramName)) {
                if (paramName.equals("TYPE")) {
                    // TYPE values are kept as a set, other parameters as a list.
                    values = new HashSet<String>();
                } else {
                    values = new ArrayList<String>();
                }
                mParameterMap.put(paramName, values);
            } else {
                values = mParameterMap.get(paramName);
            }


            values.add(paramValue);
        }

        /**
         * Resets all four parts. A reused instance must be cleared between properties, or
         * parameters and values from the previous property carry over into the next.
         */
        public void clear() {
            mPropertyName = null;
            mParameterMap.clear();
            mPropertyValueList.clear();
            mPropertyBytes = null;
        }

        /**
         * Returns the live collection, or null when the parameter never appeared.
         */
        public final Collection<String> getParameters(String paramName) {
            return mParameterMap.get(paramName);
        }

        /**
         * Returns the live list, not a copy, so changes made through it show up in the Property.
         */
        public final List<String> getPropertyValueList() {
            return mPropertyValueList;
        }

        public void setPropertyName(String propertyName) {
            mPropertyName = propertyName;
        }

        public void addToPropertyValueList(String propertyValue) {
            mPropertyValueList.add(propertyValue);
        }
    }

    /**
     * Configuration flags passed to VCardConfig and VCardUtils for every formatting, escaping and
     * splitting decision; fixed for the life of the entry.
     */
    private final int mVCardType;
    private List<EmailData> mEmailList;
    private List<PostalData> mPostalList;
    private List<PhoneData> mPhoneList;
    private List<ImData> mImList;
    private List<PhotoData> mPhotoList;
    private List<WebSiteData> mWebsiteList;
    private List<OrganizationData> mOrganizationList;
    private List<SnsData> mSNSList;

    /**
     * Creation location from X-IS-GPS-CREATE or setExchangeGPSLocation; latitude, longitude and
     * accuracy stay 0 until set.
     */
    private double mLatitude;

    private double mLongitude;

    private float mAccuracy;

    private String mCid;

    private String mCloudCheckOwner;

    private String mPid; // 包含分隔符patition id

    private String mInfo;

    private String mCardPhoto; // 名片图片

    private String mBackPhoto; // 卡片背面名片

    private String mPyCorp; // 拼音公司

    private String mPyFamilyName; // 拼音姓名

    private String mPyGivenName; // 拼音姓名

    private int mAngle; // 照片旋转角度

    private int mBackAngle; // 背面照片旋转角度

    private String mCorpSort;

    private String mTimeCreate; // 创建时间

    private String mCardState;// 卡片状态

    private String mTSUID; // 本地唯一ID

    private int mCloudState; // 云备份状态

    private String mDisplayName;

    private String mEXID;

    private String mCardSourceUid = null; // 云端名片同步--联系人ID

    private String mCardSourceCid = null; // 云端名片同步--VCARD ID

    private String mCardURL; // 保存名片快照

    private String mGidList; // 分组ID可以有多个拼装成逗号分隔的字符串

    /**
     * Starts at 1 and changes only through a parseable X-IS-SOURCE value or setCardSource.
     */
    private int mCardSource = 1;

    private String mCardTemplate; // 保存名片模板

    private String mMyCardIndex; // 我的名片表里面的_ID

    /**
     * FN value, or NAME when no FN or NAME has been seen yet; constructDisplayName prefers it over
     * every other source.
     */
    private String mFormattedName;

    private String mHyperCardId; // 超级名片CID

    private String mMyCardBindState; // 我的名片是否已和超级名片绑定

    private int mLargePhotoType = 0; //是否有高清头像

    private String mProfileKey = null; //签名KEY，判断头像是否已下载

    private String mNote2;

    private String mExchangeDate;

    /**
     * Stays null unless X-IS-TAKE-ADR is parsed with NEED_PARSE_TAKE_ADDR on, or setTakeAddrData
     * is called.
     */
    private TakeAddrData mTakeAddrData = null;


    public VCardEntry() {
        // Delegates with a fixed default type value, which then governs every VCardConfig and
        // VCardUtils call made for this entry.
        this(-1073741824);
    }

    public VCardEntry(final int vcardType) {
        mVCardType = vcardType;
    }

    /**
     * Appends the given values in order, dropping null ones and the "" literal; a null array adds
     * nothing. getMemberStrings calls it once per group of fields.
     */
    private void addStrsToMemberStrings(List<String> memberStrList, String...strs) {
        if (strs == null) {
            return;
        }
        for (String str : strs) {
            if (str != null && str != "") {
                memberStrList.add(str);
            }
        }
    }

    /**
     * Turns the first SORT-AS value into one phonetic string: VCardUtils.constructListFromValue
     * splits it, and the pieces are concatenated with no separator. Example: a value that splits
     * into "ab" and "cd" yields "abcd". Returns null when the map is null or has no SORT-AS
     * values.
     */
    private String buildSinglePhoneticNameFromSortAsParam(final Map<String, Collection<String>> paramMap) {
        if (paramMap == null) {
            return null;
        }
        final Collection<String> sortAsCollection = paramMap.get("SORT-AS");
        if (sortAsCollection != null && sortAsCollection.size() != 0) {
            if (sortAsCollection.size() > 1) {
                // SORT-AS is kept in a list, so the first value in source order is the one used;
                // any further values are only logged.
                Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: "
                        + Arrays.toString(sortAsCollection.toArray()));
            }
            final List<String> sortNameList = VCardUtils.constructListFromValue(
                    sortAsCollection.iterator().next(), mVCardType);
            final StringBuilder builder = new StringBuilder();
            for (final String elem : sortNameList) {
                builder.append(elem);
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Takes the first source available, in priority order: formatted name, composed structured
     * name, composed phonetic name, first email, first phone, first formatted address, first
     * organization string. When no source exists, an earlier value such as one from
     * addDisplayNames is kept and only null becomes "". isIgnorable treats the empty result as a
     * contact without content.
     */
    private void constructDisplayName() {
        // FullName (created by vCard) is prefered than constructed one by EntryElement list.
        if (!TextUtils.isEmpty(mFormattedName)) {
            mDisplayName = mFormattedName;
        } else if (!(TextUtils.isEmpty(mNameData.familyName)
                && TextUtils.isEmpty(mNameData.givenName))) {
            // Reached when the family or given name has text; a middle name, prefix or suffix
            // alone does not qualify. VCardUtils composes the parts according to mVCardType.
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType,
                    this.mNameData.familyName, this.mNameData.middleName,
                    this.mNameData.givenName, this.mNameData.prefix,
                    this.mNameData.suffix);
        } else if (!(TextUtils.isEmpty(mPhoneticFamilyName)
                && TextUtils.isEmpty(mPhoneticGivenName))) {
            // Phonetic parts are composed without prefix or suffix, and likewise need a family or
            // given part to qualify.
            mDisplayName = VCardUtils.constructNameFromElements(mVCardType,
                    this.mPhoneticFamilyName, this.mPhoneticMiddleName,
                    this.mPhoneticGivenName);
        } else if (mEmailList != null && mEmailList.size() > 0) {
            // Contacts without any name fall back to their first email, phone, address or
            // organization, in that order, taking the first list item only.
            mDisplayName = mEmailList.get(0).data;
        } else if (mPhoneList != null && mPhoneList.size() > 0) {
            mDisplayName = mPhoneList.get(0).data;
        } else if (mPostalList != null && mPostalList.size() > 0) {
            mDisplayName = mPostalList.get(0).getFormattedAddress(mVCardType);
        } else if (mOrganizationList != null && mOrganizationList.size() > 0) {
            mDisplayName = mOrganizationList.get(0).getFormattedString();
        }

        // Guarantees a non-null result, so getDisplayName and isIgnorable can call length without
        // a null check.
        if (mDisplayName == null) {
            mDisplayName = "";
        }
    }

    /**
     * Encodes every byte of the UTF-8 form as =XX, including plain ASCII, and inserts a soft line
     * break once a run reaches 67 characters. At 3 characters per byte that happens after every 23
     * bytes (69 characters). Example: the two UTF-8 bytes C3 A9 of an accented letter become
     * "=C3=A9". Returns "" for empty input.
     */
    private String encodeQuotedPrintable(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        final StringBuilder tmpBuilder = new StringBuilder();
        {
            byte[] strArray = null;
            try {
                strArray = str.getBytes("utf-8");
            } catch (UnsupportedEncodingException e1) {
                Log.e(LOG_TAG, "Charset " + "utf-8" + " cannot be used. "
                        + "Try default charset");
                // UTF-8 support is mandatory on the Java platform, so this fallback to the default
                // charset is not expected to run.
                strArray = str.getBytes();
            }
            int lineCount = 0;
            for (int i=0; i < strArray.length; i++) {
                final byte b = strArray[i];
                // Formatting a Byte with %02X yields the unsigned value, so a negative byte such
                // as -61 is written as "=C3".
                tmpBuilder.append(String.format("=%02X", b));
                lineCount += 3;
                // Once a line holds 67 or more characters, a soft line break "=" follows.
                if (lineCount >= 67) {
                    tmpBuilder.append("=\r\n");
                    lineCount = 0;
                }
            }
        }
        return tmpBuilder.toString();
    }

    /**
     * Text comparison used by the isSimilarTo methods and WebSiteData.equals. When
     * TextUtils.isEmpty reports both values empty they match even if one is null and the other is
     * not; otherwise TextUtils.equals decides.
     */
    public static boolean equals(CharSequence lhs, CharSequence rhs) {
        boolean bothAreNullOrEmpty = TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs);
        return bothAreNullOrEmpty || TextUtils.equals(lhs, rhs);
    }

    /**
     * Escape characters for a field which should be more formal. Used in key-value properties.
     */
    private String escapeCharacters(String unescapedText) {
        // Returns "" for empty input; otherwise walks the text one char at a time, relying on
        // switch fall-through between cases.
        if (TextUtils.isEmpty(unescapedText)) {
            return "";
        }
        final boolean doCoMo = VCardConfig.isDoCoMo(mVCardType);
        final StringBuilder tmpBuilder = new StringBuilder();
        for (int i = 0; i < unescapedText.length(); i++) {
            final char ch = unescapedText.charAt(i);
            switch (ch) {
                // Semicolons separate structured values, so each one gets a backslash in front.
                case ';':
                    tmpBuilder.append('\\');
                    tmpBuilder.append(ch);
                    break;
                // A CR directly before an LF is skipped, so CRLF becomes one "\n" escape when the
                // LF case runs. A lone CR falls through to the LF case and also becomes "\n".
                case '\r':
                    if (i + 1 < unescapedText.length()) {
                        if (unescapedText.charAt(i + 1) == '\n') {
                            continue;
                        }
                    }
                case '\n':
                    tmpBuilder.append("\\n");
                    break;
                // Angle brackets and backslash get a backslash only when VCardConfig.isDoCoMo
                // accepts the type; the case then falls through to default, which appends the
                // character itself. Example: "a<b" becomes "a\<b" under that configuration and
                // stays "a<b" otherwise.
                case '>':
                case '<':
                case '\\':
                    if (doCoMo) {
                        tmpBuilder.append('\\');
                    }
                default:
                    tmpBuilder.append(ch);
                    break;
            }
        }
        return tmpBuilder.toString();
    }

    public void addBackPhoto(String imgPath) {
        mBackPhoto = imgPath;
    }

    public void addCardTemplate(String imgPath) {
        mCardTemplate = imgPath;
    }

    public void addCID(String cid) {
        mCid = cid;
    }

    /**
     * Sets the display name directly. getDisplayName then returns it without recomputing, but
     * consolidateFields replaces it whenever any name or contact source is present.
     */
    public void addDisplayNames(String str) {
        mDisplayName = str;
    }

    /**
     * Creates the list on first use and returns the stored item so the caller can attach extension
     * parameters to it.
     */
    public EmailData addEmail(int type, String data, String label, boolean isPrimary) {
        if (mEmailList == null) {
            mEmailList = new ArrayList<EmailData>();
        }
        EmailData emailData = new EmailData(type, data, label, isPrimary);
        mEmailList.add(emailData);
        return emailData;
    }

    /**
     * Birthdays, anniversaries and custom events all share this one list.
     */
    public EventData addEvent(int type, String data, String label, boolean isPrimary) {
        if (mAnniversary == null) {
            mAnniversary = new ArrayList<EventData>();
        }
        EventData event = new EventData(type, data, label, isPrimary);
        mAnniversary.add(event);
        return event;
    }

    /**
     * Appends a group id to the comma-separated mGidList and ignores empty input. Example: an
     * existing "3" plus "7" gives "3,7". Duplicates are not filtered.
     */
    public void addGID(String priGid) {
        if (TextUtils.isEmpty(priGid)) {
            return;
        }

        if (!TextUtils.isEmpty(mGidList)) {
            priGid = mGidList + "," + priGid;
        }
        mGidList = priGid;
    }

    /**
     * Creates the list on first use; the item is returned so the X-IS-IM branch can pass it to
     * handleExtraParam.
     */
    public ImData addIm(int protocol, String customProtocol, int type, String data,
            boolean isPrimary) {
        if (mImList == null) {
            mImList = new ArrayList<ImData>();
        }
        final ImData imData = new ImData(protocol, customProtocol, type, data, isPrimary);
        mImList.add(imData);
        return imData;
    }

    /**
     * Maps IM property names to protocol codes for addProperty's IM branch. A property goes to
     * that branch only when its exact, case-sensitive name is a key here.
     */
    private static final Map<String, Integer> sImMap = new HashMap<String, Integer>();
    static {
        sImMap.put("X-AIM", 1);
        sImMap.put("X-MSN", 2);
        sImMap.put("X-YAHOO", 3);
        sImMap.put("X-ICQ", 7);
        sImMap.put("X-JABBER", 8);
        sImMap.put("X-SKYPE-USERNAME", 4);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-GOOGLE-TALK", 6);
        sImMap.put("X-QQ", 5);
    }

    /**
     * Overwrites all five parts of the shared NameData, including with null, instead of merging
     * with earlier values.
     */
    public void addNames(String familyName, String givenName, String middleName, String suffix,
            String prefix) {
        mNameData.givenName = givenName;
        mNameData.middleName = middleName;
        mNameData.familyName = familyName;
        mNameData.suffix = suffix;
        mNameData.prefix = prefix;
    }

    /**
     * Appends without looking for an existing entry; handleOrgValue and handleTitleValue do that
     * search before calling it.
     */
    public void addNewOrganization(int type, String label, String companyName,
            String departmentName, String titleName, String phoneticName, boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        mOrganizationList.add(new OrganizationData(type, label, companyName, departmentName,
                titleName, phoneticName, isPrimary));
    }

    public NickNameData addNickName(String nickName) {
        if (mNickNameList == null) {
            mNickNameList = new ArrayList<NickNameData>();
        }
        final NickNameData nickNameData = new NickNameData(nickName);
        mNickNameList.add(nickNameData);
        return nickNameData;
    }

    public NoteData addNote(String note) {
        if (mNoteList == null) {
            mNoteList = new ArrayList<NoteData>(1);
        }
        final NoteData noteData = new NoteData(note);
        mNoteList.add(noteData);
        return noteData;
    }

    /**
     * Takes company, department and title from positions 0, 1 and 2 of the ORG value list, leaving
     * missing ones null and ignoring any beyond the third; the phonetic name comes from SORT-AS.
     * Example: ["Co", "Sales"] gives company "Co", department "Sales" and a null title.
     */
    public OrganizationData addOriganization(int type, String label, List<String> orgNameList,
            Map<String, Collection<String>> paramMap, boolean isPrimary) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<OrganizationData>();
        }
        final String phoneticName = buildSinglePhoneticNameFromSortAsParam(paramMap);
        final String companyName = (orgNameList.size() > 0 ? orgNameList.get(0) : null);
        final String departmentName = (orgNameList.size() > 1 ? orgNameList.get(1) : null);
        final String titleName = (orgNameList.size() > 2 ? orgNameList.get(2) : null);

        OrganizationData organizationData = new OrganizationData(type, label, companyName,
                departmentName, titleName, phoneticName, isPrimary);
        mOrganizationList.add(organizationData);
        return organizationData;
    }

    /**
     * Trims the number and then keeps it raw or lets PhoneNumberUtils format it in the style
     * VCardUtils picks for mVCardType. data must be non-null, since trim is called on it. The
     * stored item is returned for extension parameters.
     */
    public PhoneData addPhone(int type, String data, String label, boolean isPrimary) {
        if (mPhoneList == null) {
            mPhoneList = new ArrayList<PhoneData>();
        }

        final StringBuilder tmpBuilder = new StringBuilder();
        final String phoneNumber = data.trim();
        // Type 6 numbers and configurations that refrain from formatting keep the raw number.
        if (type == 6
                || VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
            tmpBuilder.append(phoneNumber);
        } else {
            tmpBuilder.append(PhoneNumberUtils.formatNumber(phoneNumber,
                    VCardUtils.getPhoneNumberFormat(mVCardType)));
        }

        final PhoneData phoneData = new PhoneData(type, tmpBuilder.toString(), label, isPrimary);
        mPhoneList.add(phoneData);
        return phoneData;
    }

    public void addPhoto(String imgPath) {
        mCardPhoto = imgPath;
    }

    /**
     * Always stores photo type 0; the format name and primary flag come from the PHOTO or LOGO
     * TYPE words.
     */
    public void addPhotoBytes(String formatName, byte[] photoBytes, boolean isPrimary) {
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<PhotoData>(1);
        }
        final PhotoData photoData = new PhotoData(0, formatName, photoBytes,
                isPrimary);
        mPhotoList.add(photoData);
    }

    /**
     * Passes the ADR value list straight to PostalData, which keeps at most the first seven
     * values.
     */
    public PostalData addPostal(int type, List<String> propValueList, String label,
            boolean isPrimary) {
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }
        PostalData postalData = new PostalData(type, propValueList, label, isPrimary);
        mPostalList.add(postalData);
        return postalData;
    }

    /**
     * Builds a seven-slot list in ADR order from named parts, always leaving the post-office box
     * null, and does not return the item. The parameter order differs from the slot order: country
     * comes before postalCode here but after it in the array.
     */
    public void addPostal(int type, String street, String extended, String localty, String region,
            String country, String postalCode, String label, boolean isPrimary) {
        if (mPostalList == null) {
            mPostalList = new ArrayList<PostalData>(0);
        }
        final List<String> dataList = new ArrayList<String>();
        dataList.add(null);
        dataList.add(extended);
        dataList.add(street);
        dataList.add(localty);
        dataList.add(region);
        dataList.add(postalCode);
        dataList.add(country);
        final PostalData postalData = new PostalData(type, dataList, label, isPrimary);
        mPostalList.add(postalData);
    }

    /**
     * Joins the value list into one trimmed string, then branches on the exact, case-sensitive
     * property name. A property with an empty value list is dropped before any branch, so a PHOTO
     * whose value list is empty is discarded even if it has bytes. Branches that create items
     * usually pass them to handleExtraParam; unmatched names are written into mUnknownData.
     */
    public void addProperty(final Property property) {
        final String propName = property.mPropertyName;
        final Map<String,Collection<String>> paramMap = property.mParameterMap;
        final List<String> propValList = property.getPropertyValueList();
        final byte[] propBytes = property.mPropertyBytes;

        if (propValList.size() == 0) {
            return;
        }

        // Example: values ["a", "b"] give "a;b"; a single value is used as it is and then trimmed.
        final String propValue = listToString(propValList).trim();

        if (propName.equals("VERSION")){
            // vCard version. Ignore this.
        } else if (propName.equals("FN")
                || (propName.equals("NAME") && mFormattedName == null)) {
            // FN always replaces the value; NAME is used only while no FN or NAME has been seen,
            // so an FN after a NAME still wins.
            mFormattedName = propValue;
        } else if (propName.equals("N")) {
            // N gets the raw value list, not the joined string, so each component keeps its
            // position.
            handleNProperty(propValList, paramMap);
        } else if (propName.equals("SORT-STRING")) {
            mPhoneticFullName = propValue;
        } else if (propName.equals("NICKNAME")
                || propName.equals("X-NICKNAME")) {
            // NICKNAME and X-NICKNAME each add their own item; the joined value keeps any
            // semicolons between values.
            handleExtraParam(addNickName(propValue), paramMap);
        } else if (propName.equals("SOUND")) {
            // Note: vCard 2.1 specifies "SOUND" as Sound Description.
            // But some vCard composer emits non-standard "SOUND" field.
            // e.g. Japanese expression corresponding to X-PHONETIC-* or
            // self defined ones.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            // Only SOUND values typed X-IRMC-N are read, and only as phonetic name parts; other
            // SOUND properties are dropped without any record.
            if (typeCollection != null && typeCollection.contains("X-IRMC-N")) {
                handlePhoneticNameFromSound(VCardUtils.constructListFromValue(propValue,
                        mVCardType));
            }
        } else if (propName.equals("ADR")) {
            // An address whose elements are all empty is ignored.
            boolean allEmpty = true;
            for (String elem : propValList) {
                // Each value is dereferenced here, so the value list must not contain null.
                if (elem.length() > 0) {
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) {
                return;
            }
            // Because TYPE values come from a set, iteration order is not source order, and when
            // several type words appear the last one visited sets type and label. An X- word loses
            // its prefix only while no type is set yet; X-VACATION alone gives custom label
            // "VACATION". Without a recognized word the address defaults to TYPE_HOME with an
            // empty label.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            String label = "";
            int type = -1;
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (String elem : typeCollection) {
                    if (elem.equals("PREF")) {
                        isPrimary = true;
                    } else if (elem.equals("HOME")) {
                        label = "";
                        type = PostalData.TYPE_HOME;
                    } else if (elem.equals("OTHER")) {
                        label = "";
                        type = PostalData.TYPE_OTHER;
                    } else if (elem.equals("WORK") || elem.equalsIgnoreCase("COMPANY")) {
                        label = "";
                        type = PostalData.TYPE_WORK;
                    } else if (elem.equals("PARCEL") || elem.equals("DOM")
                            || elem.equals("INTL")) {
                        // These types do not change the address type.
                    } else {
                        label = (elem.startsWith("X-") && type < 0) ? elem.substring(2) : elem;
                        type = PostalData.TYPE_CUSTOM;
                    }
                }
            }
            handleExtraParam(addPostal(type < 0 ? PostalData.TYPE_HOME : type, propValList, label,
                    isPrimary), paramMap);
        } else if (propName.equals("EMAIL")) {
            // Follows the ADR pattern but has no default label: without a TYPE parameter the label
            // is null and the address is not primary, and an unset type becomes TYPE_OTHER. CELL
            // maps to TYPE_MOBILE.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final String label;
            final boolean isPrimary;
            int type = -1;
            if (typeCollection != null) {
                String typeStr = null;
                boolean tmpIsPrimary = false;

                for (String elem : typeCollection) {
                    if (elem.equals("PREF")) {
                        tmpIsPrimary = true;
                    } else if (elem.equals("HOME")) {
                        type = EmailData.TYPE_HOME;
                    } else if (elem.equals("WORK")) {
                        type = EmailData.TYPE_WORK;
                    } else if (elem.equals("CELL")) {
                        type = EmailData.TYPE_MOBILE;
                    } else if (elem.equals("OTHER")) {
                        type = EmailData.TYPE_OTHER;
                    } else if (elem.startsWith("X-") && type < 0) {
                        typeStr = elem.substring(2);
                        type = EmailData.TYPE_CUSTOM;
                    } else {
                        type = EmailData.TYPE_CUSTOM;
                        typeStr = elem;
                    }
                }
                label = typeStr;
                isPrimary = tmpIsPrimary;
            } else {
                label = null;
                isPrimary = false;
            }

            handleExtraParam(addEmail(type < 0 ? EmailData.TYPE_OTHER : type, propValue, label,
                    isPrimary), paramMap);
        } else if (propName.equals("ORG")) {
            // Type words map to OrganizationData types with TYPE_WORK as the default. The raw
            // value list, not the joined string, is passed on so that company, department and
            // title stay separate.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final int type;
            final String label;
            final boolean isPrimary;
            if (typeCollection != null) {
                String typeStr = null;
                int tmpType = -1;
                boolean tmpIsPrimary = false;
                for (String elem : typeCollection) {
                    if (elem.equals("PREF")) {
                        tmpIsPrimary = true;
                    } else if (elem.equals("OTHER")) {
                        tmpType = OrganizationData.TYPE_OTHER;
                    } else if (elem.equals("WORK")) {
                        tmpType = OrganizationData.TYPE_WORK;
                    } else if (elem.startsWith("X-") && (tmpType < 0)) {
                        tmpType = OrganizationData.TYPE_CUSTOM;
                        typeStr = elem.substring(2);
                    } else {
                        tmpType = OrganizationData.TYPE_CUSTOM;
                        typeStr = elem;
                    }
                }
                type = tmpType;
                label = typeStr;
                isPrimary = tmpIsPrimary;
            } else {
                type = -1;
                label = null;
                isPrimary = false;
            }

            handleExtraParam(addOriganization((type < 0 ? OrganizationData.TYPE_WORK : type),
                    label, propValList, paramMap, isPrimary), paramMap);
        } else if (propName.equals("TITLE")
                || propName.equals("ROLE")) {
            // Titles are taken from the ORG property; these properties are ignored.
            return;
        } else if (propName.equals("PHOTO") ||
                propName.equals("LOGO")) {
            final Collection<String> paramMapValue = paramMap.get("VALUE");
            if (paramMapValue != null && paramMapValue.contains("URL")) {
                // Currently vCard parses do not try to download contents from given URIs.
                return;
            }
            // The first TYPE word other than PREF, in the set's iteration order, becomes the
            // format name; the image is taken from the property's bytes, which may be null.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            boolean isPrimary = false;
            String formatName = null;
            if (typeCollection != null) {
                for (String elem : typeCollection) {
                    if ("PREF".equals(elem)) {
                        isPrimary = true;
                    } else if (formatName == null) {
                        formatName = elem;
                    }
                }
            }
            addPhotoBytes(formatName, propBytes, isPrimary);
        } else if (propName.equals("TEL")) {
            // VCardUtils.getPhoneTypeFromStrings returns either an Integer type, or an object
            // whose text becomes the label with TYPE_CUSTOM. PREF anywhere in TYPE marks the
            // number primary.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final Object tmpObj = VCardUtils.getPhoneTypeFromStrings(typeCollection, propValue);
            final int type;
            final String label;
            if (tmpObj instanceof Integer) {
                type = (Integer) tmpObj;
                label = null;
            } else {
                type = PhoneData.TYPE_CUSTOM;
                label = tmpObj.toString();
            }
            final boolean isPrimary = (typeCollection != null && typeCollection.contains("PREF"));
            handleExtraParam(addPhone(type, propValue, label, isPrimary), paramMap);
        } else if (propName.equals("X-SKYPE-PSTNNUMBER")) {
            // This extension is stored as a phone with the fixed type 7 and no label; PREF still
            // marks it primary.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final boolean isPrimary = (typeCollection != null && typeCollection.contains("PREF"));
            handleExtraParam(addPhone(7, propValue, null, isPrimary), paramMap);
        } else if (sImMap.containsKey(propName)) {
            // The protocol code comes from sImMap. Only the first HOME or WORK word (any case)
            // sets the type, as 1 or 2, and 1 is the default. This item is not passed to
            // handleExtraParam, so its extension fields stay unset.
            int protocolType = sImMap.get(propName);
            final Collection<String> typeCollection = paramMap.get("TYPE");

            final int type;
            boolean isPrimary = false;
            int tmpType = -1;
            if (typeCollection != null) {
                for (String elem : typeCollection) {
                    if (elem.equals("PREF")) {
                        isPrimary = true;
                    } else if (tmpType < 0) {
                        if (elem.equalsIgnoreCase("HOME")) {
                            tmpType = 1;
                        } else if (elem.equalsIgnoreCase("WORK")) {
                            tmpType = 2;
                        }
                    }
                }
            }
            type = ((tmpType < 0) ? 1 : tmpType);

            addIm(protocolType, null, type, propValue, isPrimary);
        } else if (propName.equals("X-IS-IM")) {
            // The protocol comes from VCardUtils.getImProtocolFromStrings. TYPE words are scanned
            // only when it is 0: type starts at 2 and each HOME, WORK or OTHER word overwrites it,
            // so the last one in set order wins. The item is always stored as not primary.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int protocol = VCardUtils.getImProtocolFromStrings(typeCollection);
            String customType = null;
            int type = 2;
            if (protocol == 0 && typeCollection != null) {
                String imTypeStr = null;
                String unknownTypeStr = null;
                for (String typeCollectionElem : typeCollection) {
                    if (typeCollectionElem.equals("HOME")) {
                        imTypeStr = typeCollectionElem;
                        type = 1;
                    } else if (typeCollectionElem.equals("WORK")) {
                        imTypeStr = typeCollectionElem;
                        type = 2;
                    } else if (typeCollectionElem.equals("OTHER")) {
                        imTypeStr = typeCollectionElem;
                        type = 3;
                    } else {
                        if (unknownTypeStr == null) {
                            unknownTypeStr = typeCollectionElem;
                        }
                    }
                }
                // The first unrecognized type wins over HOME, WORK or OTHER.
                customType = unknownTypeStr == null ? imTypeStr : unknownTypeStr;
            }
            handleExtraParam(addIm(protocol, customType, type, propValue, false), paramMap);
        } else if (propName.equals("NOTE")) {
            // Each NOTE adds its own item, so several notes are kept in arrival order.
            handleExtraParam(addNote(propValue), paramMap);
        } else if (propName.equals("URL")) {
            // Unrecognized words give type 0 with the word as label; the X- prefix is stripped
            // only while no type is set. Without any TYPE the default is 7, the same code OTHER
            // maps to.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            int type = -1;
            String label = null;
            if (typeCollection != null) {
                for (String typeCollectionElem : typeCollection) {
                    if (typeCollectionElem.equals("HOME")) {
                        type = 4;
                    } else if (typeCollectionElem.equals("WORK")) {
                        type = 5;
                    } else if (typeCollectionElem.equals("BLOG")) {
                        type = 2;
                    } else if (typeCollectionElem.equals("PROFILE")) {
                        type = 3;
                    } else if (typeCollectionElem.equals("HOMEPAGE")) {
                        type = 1;
                    } else if (typeCollectionElem.equals("FTP")) {
                        type = 6;
                    } else if (typeCollectionElem.equals("OTHER")) {
                        type = 7;
                    } else if (typeCollectionElem.startsWith("X-") && (type < 0)) {
                        label = typeCollectionElem.substring(2);
                        type = 0;
                    } else {
                        label = typeCollectionElem;
                        type = 0;
                    }
                }
            }
            if (type < 0) {
                type = 7;
            }

            handleExtraParam(addWebSite(type, label, propValue), paramMap);
        } else if (propName.equals("BDAY")) {
            // The date is kept both as mBirthday and as a primary birthday event in mAnniversary.
            mBirthday = propValue;
            handleExtraParam(addEvent(EventData.TYPE_BIRTHDAY, propValue, null, true), paramMap);
        } else if (propName.equals("ANNIVERSARY")) {
            // Stored as a non-primary TYPE_ANNIVERSARY event without a label.
            if (mAnniversary == null) {
                mAnniversary = new ArrayList<EventData>();
            }
            handleExtraParam(addEvent(EventData.TYPE_ANNIVERSARY, propValue, null, false), paramMap);
        } else if (propName.equals("X-PHONETIC-FIRST-NAME")) {
            // These set phonetic parts directly. When they arrive before N, they stop a vCard 3.0
            // SORT-AS on N and any SOUND value from overriding them; arriving later, they override
            // those values.
            mPhoneticGivenName = propValue;
        } else if (propName.equals("X-PHONETIC-MIDDLE-NAME")) {
            mPhoneticMiddleName = propValue;
        } else if (propName.equals("X-PHONETIC-LAST-NAME")) {
            mPhoneticFamilyName = propValue;
        } else if (propName.equals("X-ANDROID-CUSTOM")) {
            // The value is split into its components and kept as one list per property.
            final List<String> customPropertyList = VCardUtils.constructListFromValue(propValue,
                    mVCardType);
            handleAndroidCustomProperty(customPropertyList);
        } else if (propName.equals("X-IS-CID")) {
            // From here most X-IS-* values are stored as joined, trimmed strings, and a repeated
            // property overwrites the earlier value.
            mCid = propValue;
        } else if (propName.equals("X-IS-PID")) {
            mPid = propValue;
        } else if (propName.equals("X-IS-GID")) {
            // Replaces the whole group list, unlike addGID, which appends to it.
            mGidList = propValue;
        } else if (propName.equals("X-IS-CARD-PHOTO")) {
            mCardPhoto = propValue;
        } else if (propName.equals("X-IS-BACK-PHOTO")) {
            mBackPhoto = propValue;
        } else if (propName.equals("X-IS-PY-CORP")) {
            mPyCorp = propValue;
        } else if (propName.equals("X-IS-PY-NAME")) {
            // Uses the first two raw values for mPyFamilyName and mPyGivenName; further values are
            // ignored.
            if (propValList.size() > 0) {
                mPyFamilyName = propValList.get(0);
            }
            if (propValList.size() > 1) {
                mPyGivenName = propValList.get(1);
            }
        } else if (propName.equals("X-IS-INFO")) {
            mInfo = propValue;
        } else if (propName.equals("X-IS-ANGLE")) {
            // A non-numeric value has its stack trace printed and leaves the previous angle;
            // X-IS-BACK-ANGLE below does the same and also returns early on empty text.
            try {
                if (!TextUtils.isEmpty(propValue)) {
                    mAngle = Integer.parseInt(propValue);
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } else if (propName.equals("X-IS-BACK-ANGLE")) {
            if (TextUtils.isEmpty(propValue)) {
                return;
            }
            try {
                mBackAngle = Integer.parseInt(propValue);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } else if (propName.equals("X-IS-CORP-SORT")) {
            mCorpSort = propValue;
        } else if (propName.equals("X-IS-MYCARD-INDEX")) {
            mMyCardIndex = propValue;
        } else if (propName.equals("X-IS-TIME-CREATE")) {
            mTimeCreate = propValue;
        } else if (propName.equals("X-IS-CARD-STATE")) {
            mCardState = propValue;
        } else if (propName.equals("X-IS-CARD-URL")) {
            mCardURL = propValue;
        } else if (propName.equals("X-IS-UID")) {
            mTSUID = propValue;
        } else if (propName.equals("X-IS-EXID")) {
            mEXID = propValue;
        } else if (propName.equals("X-IS-CLOUD-CHECK-OWNER")) {
            mCloudCheckOwner = propValue;
        } else if (propName.equals("X-IS-CARD-TEMPLATE")) {
            mCardTemplate = propValue;
        } else if (propName.equals("X-IS-SNS")) {
            // Upper-case network names in TYPE map to SnsData codes. An X- word becomes a custom
            // label only while no type is set, any other unknown word always does, and a missing
            // TYPE gives TYPE_OTHER. As in the other loops, the last matching word in set order
            // decides.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final int type;
            final boolean isPrimary;
            final String label;
            if (typeCollection != null) {
                int tmpType = -1;
                String tmpLabel = null;
                boolean tmpIsPrimary = false;
                for (String typeStr : typeCollection) {
                    if (typeStr.equals("PREF")) {
                        tmpIsPrimary = true;
                    } else if (typeStr.equals("BADOO")) {
                        tmpType = SnsData.TYPE_BADOO;
                    } else if (typeStr.equals("BEBO")) {
                        tmpType = SnsData.TYPE_BEBO;
                    } else if (typeStr.equals("CYWORLD")) {
                        tmpType = SnsData.TYPE_CYWORLD;
                    } else if (typeStr.equals("FACEBOOK")) {
                        tmpType = SnsData.TYPE_FACEBOOK;
                    } else if (typeStr.equals("FLICKR")) {
                        tmpType = SnsData.TYPE_FLICKR;
                    } else if (typeStr.equals("GREE")) {
                        tmpType = SnsData.TYPE_GREE;
                    } else if (typeStr.equals("KAIXIN")) {
                        tmpType = SnsData.TYPE_KAIXIN;
                    } else if (typeStr.equals("LINKEDIN")) {
                        tmpType = SnsData.TYPE_LINKEDIN;
                    } else if (typeStr.equals("ME2DAY")) {
                        tmpType = SnsData.TYPE_ME2DAY;
                    } else if (typeStr.equals("MIXI")) {
                        tmpType = SnsData.TYPE_MIXI;
                    } else if (typeStr.equals("MYSPACE")) {
                        tmpType = SnsData.TYPE_MYSPACE;
                    } else if (typeStr.equals("NETLOG")) {
                        tmpType = SnsData.TYPE_NETLOG;
                    } else if (typeStr.equals("ORKUT")) {
                        tmpType = SnsData.TYPE_ORKUT;
                    } else if (typeStr.equals("RENREN")) {
                        tmpType = SnsData.TYPE_RENREN;
                    } else if (typeStr.equals("SKYROCK")) {
                        tmpType = SnsData.TYPE_SKYROCK;
                    } else if (typeStr.equals("STUDIVZ")) {
                        tmpType = SnsData.TYPE_STUDIVZ;
                    } else if (typeStr.equals("TUENTI")) {
                        tmpType = SnsData.TYPE_TUENTI;
                    } else if (typeStr.equals("TWITTER")) {
                        tmpType = SnsData.TYPE_TWITTER;
                    } else if (typeStr.equals("WEIBO")) {
                        tmpType = SnsData.TYPE_WEIBO;
                    } else if (typeStr.equals("WRETCH")) {
                        tmpType = SnsData.TYPE_WRETCH;
                    } else if (typeStr.equals("XING")) {
                        tmpType = SnsData.TYPE_XING;
                    } else if (typeStr.equals("OTHER")) {
                        tmpType = SnsData.TYPE_OTHER;
                    } else if (typeStr.equals("GOOGLE+")) {
                        tmpType = SnsData.TYPE_GOOGLE_PLUS;
                    } else if (typeStr.equals("WECHAT")) {
                        tmpType = SnsData.TYPE_WECHAT;
                    } else if (typeStr.equals("WHATSAPP")) {
                        tmpType = SnsData.TYPE_WHATSAPP;
                    } else if (typeStr.startsWith("X-") && (tmpType < 0)) {
                        tmpType = SnsData.TYPE_CUSTOM;
                        tmpLabel = typeStr.substring(2);
                    } else {
                        tmpType = SnsData.TYPE_CUSTOM;
                        tmpLabel = typeStr;
                    }
                }
                type = tmpType;
                label = tmpLabel;
                isPrimary = tmpIsPrimary;
            } else {
                type = -1;
                label = null;
                isPrimary = false;
            }
            int inType = (type < 0 ? SnsData.TYPE_OTHER : type);
            handleExtraParam(addSns(inType, propValue, label, isPrimary), paramMap);
        } else if (propName.equals("X-ANNIVERSARY")) {
            // WEDDING maps to TYPE_ANNIVERSARY and BIRTHDAY to TYPE_BIRTHDAY, and without a
            // recognized word the event becomes TYPE_OTHER. Unlike BDAY, a birthday arriving here
            // does not set mBirthday.
            final Collection<String> typeCollection = paramMap.get("TYPE");
            final int type;
            final boolean isPrimary;
            final String label;
            if (typeCollection != null) {
                int tmpType = -1;
                String tmpLabel = null;
                boolean tmpIsPrimary = false;
                for (String typeStr : typeCollection) {
                    if (typeStr.equals("PREF")) {
                        tmpIsPrimary = true;
                    } else if (typeStr.equals("WEDDING")) {
                        tmpType = EventData.TYPE_ANNIVERSARY;
                    } else if (typeStr.equals("BIRTHDAY")) {
                        tmpType = EventData.TYPE_BIRTHDAY;
                    } else if (typeStr.equals("OTHER")) {
                        tmpType = EventData.TYPE_OTHER;
                    } else if (typeStr.startsWith("X-") && (tmpType < 0)) {
                        tmpType = EventData.TYPE_CUSTOM;
                        tmpLabel = typeStr.substring(2);
                    } else {
                        tmpType = EventData.TYPE_CUSTOM;
                        tmpLabel = typeStr;
                    }
                }
                type = tmpType;
                label = tmpLabel;
                isPrimary = tmpIsPrimary;
            } else {
                type = -1;
                label = null;
                isPrimary = false;
            }
            int anniversaryType = (type < 0 ? EventData.TYPE_OTHER : type);
            handleExtraParam(addEvent(anniversaryType, propValue, label, isPrimary), paramMap);
        } else if (propName.equals("X-IS-CLOUD-CHECK")) {
            // Integer.valueOf throws on non-numeric text; the exception is printed and the
            // previous state kept. X-IS-SOURCE and X-IS-LARGE-AVATAR below handle bad input the
            // same way.
            try {
                mCloudState = Integer.valueOf(propValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propName.equals("X-IS-SOURCE")) {
            try {
                mCardSource = Integer.valueOf(propValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propName.equals("X-IS-SOURCE-ID")) {
            // Accepted only with exactly two values, stored as mCardSourceUid and then
            // mCardSourceCid; any other count is ignored.
            if (propValList.size() != 2) {
                return;
            }
            mCardSourceUid = propValList.get(0);
            mCardSourceCid = propValList.get(1);
        } else if (propName.equals("X-IS-GPS-CREATE")) {
            // Needs exactly three values: latitude, longitude, accuracy. A failure partway leaves
            // the fields parsed before it updated; a bad accuracy still keeps the new latitude and
            // longitude.
            if (propValList.size() != 3) {
                return;
            }
            try {
                mLatitude = Double.valueOf(propValList.get(0));
                mLongitude = Double.valueOf(propValList.get(1));
                mAccuracy = Float.valueOf(propValList.get(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (propName.equals("AUTHOR")) {
            // 不作处理
        } else if (propName.equals("X-IS-5D-CID")) {
            // Stored verbatim, like the other X-IS-* strings; X-IS-Task-State below is matched
            // with its mixed case exactly.
            mHyperCardId = propValue;
        } else if (propName.equals("X-IS-Task-State")) {
            mMyCardBindState = propValue;
        } else if (propName.equals("X-IS-LARGE-AVATAR")) {
            try {
                mLargePhotoType = Integer.valueOf(propValue.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propName.equals("X-IS-PROFILE-KEY")) {
            mProfileKey = propValue;
        } else if (propName.equals("EXCHANGEDATE")) {
            mExchangeDate = propValue;
        } else if (propName.equals("NOTE2")) {
            mNote2 = propValue;
        } else if (propName.equals("X-IS-TAKE-ADR") && NEED_PARSE_TAKE_ADDR) {
            // Parsed only while NEED_PARSE_TAKE_ADDR is true and exactly three values are present;
            // a bad number leaves mTakeAddrData unchanged.
            if (propValList.size() != 3) {
                return;
            }
            try {
                mTakeAddrData = new TakeAddrData(Double.valueOf(propValList.get(0)),
                        Double.valueOf(propValList.get(1)), propValList.get(2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Writes the property back as a vCard line: the name, each TYPE value as ";value",
            // optional CHARSET and ENCODING parameters, then ":" and the value followed by CRLF.
            // Parameters other than TYPE are dropped. On the escaping path, two values "x" and "y"
            // come out as x\;y, because the joining semicolon gets escaped.
            if (mUnknownData == null) {
                mUnknownData = new StringBuilder();
            }
            mUnknownData.append(propName);

            final Collection<String> paramMapValue = paramMap.get("TYPE");

            if (paramMapValue != null) {
                for (final String typeValue : paramMapValue) {
                    mUnknownData.append(";" + typeValue);
                }
            }
            final String strValue = propValue;
            final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(strValue);
            // A value that fails the CR/LF-free printable check is written as quoted-printable,
            // which needs no semicolon escaping; every other value goes through escapeCharacters.
            final boolean reallyUseQuotedPrintable = !VCardUtils.containsOnlyNonCrLfPrintableAscii(strValue);
            if (needCharset) {
                mUnknownData.append(";" + "CHARSET=utf-8");
            }
            if (reallyUseQuotedPrintable) {
                mUnknownData.append(";" + "ENCODING=QUOTED-PRINTABLE");
            }
            final String finalValue = (reallyUseQuotedPrintable ? encodeQuotedPrintable(strValue)
                    : escapeCharacters(strValue));
            mUnknownData.append(":" + finalValue + "\r\n");
        }
    }

    /**
     * Creates the list on first use and keeps each custom property's components as a separate
     * entry.
     */
    private void handleAndroidCustomProperty(final List<String> customPropertyList) {
        if (mAndroidCustomPropertyList == null) {
            mAndroidCustomPropertyList = new ArrayList<List<String>>();
        }
        mAndroidCustomPropertyList.add(customPropertyList);
    }

    /**
     * Copies the first value of each X- extension parameter onto the item. The setters are called
     * even when a parameter is absent, so fields set earlier on the same item are reset to null.
     * X-AUTHORISED sets the flag only for exactly "YES" and never clears it. paramMap must be
     * non-null.
     */
    private void handleExtraParam(BaseData data, final Map<String, Collection<String>> paramMap) {
        final String pos = loadExtraParam(paramMap, "X-POS");
        final String id = loadExtraParam(paramMap, "X-ID");
        final String edit = loadExtraParam(paramMap, "X-EDIT");
        final String hash = loadExtraParam(paramMap, "X-HASH");
        final String location = loadExtraParam(paramMap, "X-LOCATION");
        final String authorised = loadExtraParam(paramMap, "X-AUTHORISED");

        data.setEdit(edit);
        data.setHash(hash);
        data.setId(id);
        data.setLocation(location);
        data.setPos(pos);
        if ("YES".equals(authorised)) {
            data.setAuthorised(true);
        }
    }

    /**
     * Applies SORT-AS first, then copies up to five N components into mNameData, falling through
     * from suffix down to given name; the family name always comes from position 0. Example:
     * ["Lee", "Ann"] sets given "Ann" and family "Lee" and leaves middle, prefix and suffix as
     * they were. Extension parameters on N land on mNameData itself.
     */
    private void handleNProperty(final List<String> elems, final Map<String, Collection<String>> paramMap) {
        tryHandleSortAsName(paramMap);

        if (elems == null) {
            return;
        }
        final int size = elems.size();
        if (size < 1) {
            return;
        }
        // Components past the fifth are ignored.
        final int realSize = size > 5 ? 5 : size;

        handleExtraParam(mNameData, paramMap);
        switch (realSize) {
            case 5:
                mNameData.suffix = elems.get(4);
            case 4:
                mNameData.prefix = elems.get(3);
            case 3:
                mNameData.middleName = elems.get(2);
            case 2:
                mNameData.givenName = elems.get(1);
            default: break;
        }
        mNameData.familyName = elems.get(0);
    }

    /**
     * Splits an organization value list into a company (first element) and a department (the
     * remaining elements joined with spaces). It then fills the first existing organization whose
     * company and department are both null, or appends a new one. Example: ["Co", "R&D", "Lab"]
     * gives company "Co" and department "R&D Lab". An empty list gives company "" and no
     * department.
     */
    private void handleOrgValue(final int type, final String label, List<String> orgList,
            final Map<String, Collection<String>> paramMap, boolean isPrimary) {
        final String phoneticName = buildSinglePhoneticNameFromSortAsParam(paramMap);
        if (orgList == null) {
            orgList = sEmptyList;
        }

        String companyName = null, departmentName = null;
        final int size;
        switch (size = orgList.size()) {
            case 0: {
                companyName =  "";
                departmentName = null;
                break;
            }
            case 1: {
                companyName = orgList.get(0);
                departmentName = null;
                break;
            }
            default: {
                companyName = orgList.get(0);
                final StringBuilder builder = new StringBuilder();
                // The space goes before every element after the first department part, so no
                // separator leads or trails.
                for (int i = 1; i < size; i++) {
                    if (i > 1) {
                        builder.append(' ');
                    }
                    builder.append(orgList.get(i));
                }
                departmentName = builder.toString();
                break;
            }
        }

        if (mOrganizationList == null) {
            addNewOrganization(type, label, companyName, departmentName, null,
                    phoneticName, isPrimary);
            return;
        }

        // Filling an existing entry leaves its type, label and phonetic name unchanged, so entries
        // created by handleTitleValue keep their TYPE_WORK type.
        for (final OrganizationData organizationData : mOrganizationList) {
            if (organizationData.companyName == null && organizationData.departmentName == null) {
                organizationData.companyName = companyName;
                organizationData.departmentName = departmentName;
                organizationData.isPrimary = isPrimary;
                return;
            }
        }

        addNewOrganization(type, label, companyName, departmentName, null, phoneticName, isPrimary);
    }

    /**
     * Fills the phonetic name from the elements of a {@code SOUND;X-IRMC-N} property.
     * Does nothing when a phonetic family, middle or given name is already set.
     */
    private void handlePhoneticNameFromSound(final List<String> elems) {
        // (X-)PHONETIC-(FIRST|MIDDLE|LAST)-NAME has already been set.
        if (!TextUtils.isEmpty(mPhoneticFamilyName)
                || !TextUtils.isEmpty(mPhoneticMiddleName)
                || !TextUtils.isEmpty(mPhoneticGivenName)) {
            return;
        }
        if (elems == null) {
            return;
        }
        // Only the first three components are examined.
        int size = elems.size();
        if (size < 1) {
            return;
        }
        size = (size > 3 ? 3 : size);

        // When only the first component has text, it is split on single spaces: three words give
        // family, middle and given, two give family and given, and any other count keeps the whole
        // text as mPhoneticFullName. Example: "A B" sets family "A" and given "B".
        if (elems.get(0).length() > 0) {
            boolean onlyFirstWithoutAnyOthers = true;
            for (int i = 1; i < size; i++) {
                if (elems.get(i).length() > 0) {
                    onlyFirstWithoutAnyOthers = false;
                    break;
                }
            }
            if (onlyFirstWithoutAnyOthers) {
                final String[] namePropertyArray = elems.get(0).split(" ");
                final int namePropertyArrayLength = namePropertyArray.length;
                if (namePropertyArrayLength == 3) {
                    mPhoneticFamilyName = namePropertyArray[0];
                    mPhoneticMiddleName = namePropertyArray[1];
                    mPhoneticGivenName = namePropertyArray[2];
                } else if (namePropertyArrayLength == 2) {
                    mPhoneticFamilyName = namePropertyArray[0];
                    mPhoneticGivenName = namePropertyArray[1];
                } else {
                    mPhoneticFullName = elems.get(0);
                }
                return;
            }
        }
        // Otherwise components map by position with fall-through: index 2 to middle, 1 to given, 0
        // to family. Empty components still overwrite, with "".
        switch (size) {
            case 3: {
                mPhoneticMiddleName = elems.get(2);
            }  // Fall through
            case 2: {
                mPhoneticGivenName = elems.get(1);
            }  // Fall through
            default: {
                mPhoneticFamilyName = elems.get(0);
            }
        }
    }

    /**
     * Puts a title into the first organization without one, or appends a TYPE_WORK organization
     * that holds only the title.
     */
    private void handleTitleValue(final String title) {
        if (mOrganizationList == null) {
            addNewOrganization(OrganizationData.TYPE_WORK, null, null, null, title, null, false);
            return;
        }
        for (OrganizationData elem : mOrganizationList) {
            if (elem.titleName == null) {
                elem.titleName = title;
                return;
            }
        }
        addNewOrganization(OrganizationData.TYPE_WORK, null, null, null, title, null, false);
    }

    /**
     * Splits the first SORT-AS value and assigns up to three parts by position, falling through
     * from middle to given to family; ["A", "B"] sets given "B" and family "A". In vCard 3.0 it
     * yields to phonetic parts already set, but otherwise it overwrites them. handleNProperty
     * calls it before reading the N components.
     */
    private void tryHandleSortAsName(final Map<String, Collection<String>> paramMap) {
        // In vCard 3.0 an already set phonetic name takes precedence over SORT-AS.
        if (VCardConfig.isVersion30(mVCardType)
                && (!TextUtils.isEmpty(mPhoneticFamilyName)
                || !TextUtils.isEmpty(mPhoneticMiddleName)
                || !TextUtils.isEmpty(mPhoneticGivenName))) {
            return;
        }
        final Collection<String> sortAsCollection = paramMap.get("SORT-AS");
        if (sortAsCollection != null && sortAsCollection.size() != 0) {
            if (sortAsCollection.size() > 1) {
                Log.w(LOG_TAG, "Incorrect multiple SORT_AS parameters detected: "
                        + Arrays.toString(sortAsCollection.toArray()));
            }
            final List<String> sortNames = VCardUtils.constructListFromValue(
                    sortAsCollection.iterator().next(), mVCardType);
            int size = sortNames.size();
            if (size > 3) {
                size = 3;
            }
            switch (size) {
                case 3:
                    mPhoneticMiddleName = sortNames.get(2);
                case 2:
                    mPhoneticGivenName = sortNames.get(1);
                default:
                    mPhoneticFamilyName = sortNames.get(0);
                    break;
            }
        }
    }

    /**
     * The argument order differs from the SnsData constructor: data comes before label here.
     */
    public SnsData addSns(int type, String data, String label, boolean isPrimary) {
        if (mSNSList == null) {
            mSNSList = new ArrayList<SnsData>();
        }
        SnsData snsData = new SnsData(type, label, data, isPrimary);
        mSNSList.add(snsData);
        return snsData;
    }

    /**
     * The label comes before the URL here, while WebSiteData takes the URL first.
     */
    public WebSiteData addWebSite(int type, String label, String propValue) {
        if (mWebsiteList == null) {
            mWebsiteList = new ArrayList<WebSiteData>();
        }
        WebSiteData webSiteData = new WebSiteData(type, propValue, label);
        mWebsiteList.add(webSiteData);
        return webSiteData;
    }

    public void clearGidList() {
        mGidList = null;
    }

    /**
     * Finishes derived fields once all properties are added: recomputes the display name from the
     * current data and trims the phonetic full name. Calling it again after later changes
     * recomputes the name.
     */
    public void consolidateFields() {
        constructDisplayName();
        if (mPhoneticFullName != null) {
            mPhoneticFullName = mPhoneticFullName.trim();
        }
    }

    /**
     * Joins values with ";" and adds no trailing separator; one value is returned as it is and an
     * empty list gives "". Values are not escaped first, so a value that already contains ";"
     * cannot be told apart from two values after joining.
     */
    private String listToString(List<String> list) {
        final int size = list.size();
        if (size > 1) {
            final StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String type : list) {
                builder.append(type);
                // The post-increment compares the position before it advances, so the separator is
                // skipped only after the last element.
                if (i++ < size - 1) {
                    builder.append(";");
                }
            }
            return builder.toString();
        } else if (size == 1) {
            return list.get(0);
        } else {
            return "";
        }
    }

    /**
     * Returns the first value of the named parameter, or null when the parameter is missing or has
     * no values; later values are ignored.
     */
    private String loadExtraParam(final Map<String, Collection<String>> paramMap, final String paramName) {
        final Collection<String> paramCollection = paramMap.get(paramName);
        final String param;
        if (paramCollection != null) {
            Iterator<String> entrys = paramCollection.iterator();
            if (entrys.hasNext()) {
                param = entrys.next();
            } else {
                param = null;
            }
        } else {
            param = null;
        }
        return param;
    }

    /**
     * True only when the structured, formatted and phonetic names are all empty.
     */
    private boolean nameFieldsAreEmpty() {
        return mNameData.isEmpty()
                && TextUtils.isEmpty(mFormattedName)
                && TextUtils.isEmpty(mPhoneticFamilyName)
                && TextUtils.isEmpty(mPhoneticMiddleName)
                && TextUtils.isEmpty(mPhoneticGivenName)
                && TextUtils.isEmpty(mPhoneticFullName);
    }

    /**
     * Prints a debug dump of most fields to standard output. It goes through getDisplayName, so it
     * can compute and store the display name as a side effect.
     */
    public void dumy() {
        System.out.println("Names: " + mNameData.toString());
        System.out.println("mPhoneticFamilyName: " + mPhoneticFamilyName);
        System.out.println("mPhoneticFullName: " + mPhoneticFullName);

        System.out.println("mNickNameList: "
                + (mNickNameList == null ? 0 : mNickNameList.size()));
        if (mNickNameList != null) {
            for (final NickNameData nickName : mNickNameList) {
                System.out.println("mNickNameList: " + nickName);
            }
        }

        System.out.println("mBirthday: " + mBirthday);

        System.out
                .println("mNoteList: " + (mNoteList == null ? 0 : mNoteList.size()));
        if (mNoteList != null) {
            for (final NoteData note : mNoteList) {
                System.out.println("mNoteList: " + note);
            }
        }

        System.out
                .println("mPhoneList: " + (mPhoneList == null ? 0 : mPhoneList.size()));
        if (mPhoneList != null) {
            for (final PhoneData phone : mPhoneList) {
                System.out.println("mPhoneList: " + phone.toString());
            }
        }

        System.out
        .println("mEmailList: " + (mEmailList == null ? 0 : mEmailList.size()));
        if (mEmailList != null) {
            for (final EmailData email : mEmailList) {
                System.out.println("mEmailList: " + email.toString());
            }
        }

        System.out.println("mPostalList: "
                + (mPostalList == null ? 0 : mPostalList.size()));
        if (mPostalList != null) {
            for (final PostalData postal : mPostalList) {
                System.out.println("mPostalList: " + postal.toString());
            }
        }

        System.out.println("mOrganizationList: "
                + (mOrganizationList == null ? 0 : mOrganizationList.size()));
        if (mOrganizationList != null) {
            for (final OrganizationData org : mOrganizationList) {
                System.out.println("mOrganizationList: " + org.toString());
            }
        }

        System.out
                .println("mImList: " + (mImList == null ? 0 : mImList.size()));
        if (mImList != null) {
            for (final ImData im : mImList) {
                System.out.println("mImList: " + im.toString());
            }
        }

        System.out.println("mPhotoList: "
                + (mPhotoList == null ? 0 : mPhotoList.size()));
        if (mPhotoList != null) {
            for (PhotoData photo : mPhotoList) {
                System.out.println("mPhotoList: " + photo.toString());
            }
        }
        System.out.println("mWebsiteList: "
                + (mWebsiteList == null ? 0 : mWebsiteList.size()));
        if (mWebsiteList != null) {
            for (final WebSiteData webSite : mWebsiteList) {
                System.out.println("mWebsiteList: " + webSite.toString());
            }
        }
        System.out.println("mDisplayName: " + getDisplayName());
        System.out.println("mCID: " + mCid);
        System.out.println("mPid: " + mPid);
        System.out.println("mCardPhoto: " + mCardPhoto);
        System.out.println("mBackPhoto: " + mBackPhoto);
        System.out.println("mPyCorp: " + mPyCorp);
        System.out.println("mPyName: " + mPyFamilyName + ";" + mPyGivenName);
        System.out.println("mInfo: " + mInfo);
        System.out.println("mAngle: " + mAngle);
        System.out.println("mTimeCreate: " + mTimeCreate);
        System.out.println("mCardState: " + mCardState);
        System.out.println("mCloudState: " + mCloudState);
        System.out.println("mCardURL: " + mCardURL);
        System.out.println("mTSUID: " + mTSUID);
        System.out.println("mSNSList: "
                + (mSNSList == null ? 0 : mSNSList.size()));
        if (mSNSList != null) {
            for (SnsData sns : mSNSList) {
                System.out.println("mSNSList: " + sns.toString());
            }
        }
        System.out.println("mAnniversary: "
                + (mAnniversary == null ? 0 : mAnniversary.size()));
        if (mAnniversary != null) {
            for (final EventData event : mAnniversary) {
                System.out.println("mAnniversary: " + event.toString());
            }
        }
        System.out.println("mGidList: " + mGidList);
        System.out.println("mCardTemplate: " + mCardTemplate);
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getAngle() {
        return mAngle;
    }

    /**
     * Returns the live list or null; it also holds birthdays and custom events.
     */
    public final List<EventData> getAnniversaryList() {
        return mAnniversary;
    }

    public int getBackAngle() {
        return mBackAngle;
    }

    public String getBackPhoto() {
        return mBackPhoto;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getCardPhoto() {
        return mCardPhoto;
    }

    public int getCardSource() {
        return mCardSource;
    }

    public String getCardSourceCid() {
        return mCardSourceCid;
    }

    public String getCardSourceUid() {
        return mCardSourceUid;
    }

    public String getCardState() {
        return mCardState;
    }

    public String getCardTemplate() {
        return mCardTemplate;
    }

    public String getCid() {
        return mCid;
    }

    public String getCloudCheckOwner() {
        return mCloudCheckOwner;
    }

    public int getCloudState() {
        return mCloudState;
    }

    public String getCorpSort() {
        return mCorpSort;
    }

    /**
     * Computes the name on first call only; later changes do not refresh it until
     * consolidateFields runs. Once computed, it is never null.
     */
    public String getDisplayName() {
        if (mDisplayName == null) {
            constructDisplayName();
        }
        return mDisplayName;
    }

    public String getEXid() {
        return mEXID;
    }

    public final List<EmailData> getEmailList() {
        return mEmailList;
    }

    public String getExchangeDate() {
        return mExchangeDate;
    }

    public String getFamilyName() {
        return mNameData.familyName;
    }

    /**
     * Returns null when both family and given names are empty. When TextUtils.isWestChars accepts
     * both, the parts are joined with spaces in the order prefix, given, middle, family, suffix.
     * Otherwise the separator is empty and family and given swap places, so family "A" and given
     * "B" give "AB".
     */
    public String getFormatName() {
        if (TextUtils.isEmpty(mNameData.familyName) && TextUtils.isEmpty(mNameData.givenName)) {
            return null;
        }
        String familyName;
        String givenName;
        String middleName;
        String splitStr;
        if (TextUtils.isWestChars(mNameData.familyName)
                && TextUtils.isWestChars(mNameData.givenName)) {
            splitStr = " ";
            familyName = mNameData.familyName;
            givenName = mNameData.givenName;
            middleName = mNameData.middleName;
        } else {
            splitStr = "";
            givenName = mNameData.familyName;
            familyName = mNameData.givenName;
            middleName = mNameData.middleName;
        }

        // Every part after the prefix gets its separator in front, so without a prefix the result
        // starts with a space that the final trim removes.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(mNameData.prefix)) {
            builder.append(mNameData.prefix);
        }
        if (!TextUtils.isEmpty(givenName)) {
            builder.append(splitStr);
            builder.append(givenName);
        }
        if (!TextUtils.isEmpty(middleName)) {
            builder.append(splitStr);
            builder.append(middleName);
        }
        if (!TextUtils.isEmpty(familyName)) {
            builder.append(splitStr);
            builder.append(familyName);
        }
        if (!TextUtils.isEmpty(mNameData.suffix)) {
            builder.append(splitStr);
            builder.append(mNameData.suffix);
        }
        return builder.toString().trim();
    }

    public String getFullName() {
        return mFormattedName;
    }

    public String getGidList() {
        return mGidList;
    }

    public String getGivenName() {
        return mNameData.givenName;
    }

    public String getHyperCardId() {
        return mHyperCardId;
    }

    public final List<ImData> getImList() {
        return mImList;
    }

    public String getInfo() {
        return mInfo;
    }

    public int getLargePhotoType() {
        return mLargePhotoType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Flattens nearly every field into one list of strings in a fixed order: names, formatted and
     * phonetic names, display name, ids and paths, numeric fields as decimal text, then the items
     * of each list. The numeric fields always add text even when 0, so the list is never empty.
     * mDisplayName is read directly and is missing from the list until it has been computed.
     */
    public List<String> getMemberStrings() {
        List<String> memberStrList = new ArrayList<String>();
        if (mNameData != null) {
            addStrsToMemberStrings(memberStrList, mNameData.familyName, mNameData.givenName,
                    mNameData.middleName, mNameData.prefix, mNameData.suffix);
        }
        addStrsToMemberStrings(memberStrList, mFormattedName, mPhoneticFamilyName,
                mPhoneticGivenName, mPhoneticMiddleName);
        addStrsToMemberStrings(memberStrList, mDisplayName, mBirthday);
        addStrsToMemberStrings(memberStrList, mCid, mPid, mGidList, mCardPhoto, mBackPhoto, mPyCorp,
                mPyFamilyName, mInfo);
        addStrsToMemberStrings(memberStrList, mAngle + "", mBackAngle + "", mCorpSort, mTimeCreate,
                mCardState, mCardURL, mTSUID);
        addStrsToMemberStrings(memberStrList, mCardTemplate, mVCardType + "", mCloudState + "",
                mCardSource + "", mCardSourceUid, mCardSourceCid);
        addStrsToMemberStrings(memberStrList, mMyCardIndex, mLatitude + "", mLongitude + "",
                mAccuracy + "");
        if (mNickNameList != null) {
            for (final NickNameData nickName : mNickNameList) {
                addStrsToMemberStrings(memberStrList, nickName.nickName);
            }
        }
        if (mNoteList != null) {
            for (final NoteData note : mNoteList) {
                addStrsToMemberStrings(memberStrList, note.note);
            }
        }
        if (mAnniversary != null) {
            for (final EventData event : mAnniversary) {
                addStrsToMemberStrings(memberStrList, event.type + "", event.data, event.label);
            }
        }
        if (mSNSList != null) {
            for (SnsData sns : mSNSList) {
                addStrsToMemberStrings(memberStrList, sns.type + "", sns.data, sns.label);
            }
        }
        if (mPhoneList != null) {
            for (final PhoneData phone : mPhoneList) {
                addStrsToMemberStrings(memberStrList, phone.type + "", phone.data, phone.label);
            }
        }
        if (mEmailList != null) {
            for (final EmailData email : mEmailList) {
                addStrsToMemberStrings(memberStrList, email.type + "", email.data, email.label);
            }
        }
        if (mPostalList != null) {
            for (final PostalData postal : mPostalList) {
                addStrsToMemberStrings(memberStrList, postal.type + "", postal.country,
                        postal.extendedAddress, postal.label, postal.localty, postal.pobox,
                        postal.postalCode, postal.region, postal.street);
                addStrsToMemberStrings(memberStrList, postal.dataArray);
            }
        }
        if (mOrganizationList != null) {
            for (final OrganizationData organization : mOrganizationList) {
                addStrsToMemberStrings(memberStrList, organization.type + "", organization.companyName,
                        organization.departmentName, organization.label, organization.phoneticName,
                        organization.titleName);
            }
        }
        if (mImList != null) {
            for (final ImData im : mImList) {
                addStrsToMemberStrings(memberStrList, im.type + "", im.customProtocol, im.data,
                        im.protocol + "");
            }
        }
        if (mPhotoList != null) {
            for (final PhotoData photo : mPhotoList) {
                addStrsToMemberStrings(memberStrList, photo.type + "", photo.formatName);
            }
        }
        if (mWebsiteList != null) {
            for (final WebSiteData site : mWebsiteList) {
                addStrsToMemberStrings(memberStrList, site.type + "", site.data, site.label);
            }
        }
        return memberStrList;
    }

    public String getMiddleName() {
        return mNameData.middleName;
    }

    public String getMyCardBindState() {
        return mMyCardBindState;
    }

    public String getMyCardIndex() {
        return mMyCardIndex;
    }

    public NameData getNameData() {
        return mNameData;
    }

    /**
     * Returns a new list of the nickname texts, or null when none were added; changes to it do not
     * affect the entry. getNotes below follows the same pattern.
     */
    public final List<String> getNickNameList() {
        if (mNickNameList != null) {
            final List<String> nickNames = new ArrayList<String>(mNickNameList.size());
            for (final NickNameData nickname : mNickNameList) {
                nickNames.add(nickname.nickName);
            }
            return nickNames;
        } else {
            return null;
        }
    }

    public final List<NickNameData> getNickNames() {
        return mNickNameList;
    }

    public String getNote2() {
        return mNote2;
    }

    public final List<String> getNotes() {
        if (mNoteList != null) {
            final List<String> notes = new ArrayList<String>(mNoteList.size());
            for (final NoteData note : mNoteList) {
                notes.add(note.note);
            }
            return notes;
        } else {
            return null;
        }
    }
    
    public final List<NoteData> getNotesList() {
        return mNoteList;
    }

    /**
     * Sorts the stored list in place before returning it, so every call reorders
     * mOrganizationList. A null list is returned as is.
     */
    public final List<OrganizationData> getOrganizationList() {
        if (mOrganizationList != null) {
            Collections.sort(mOrganizationList, new Comparator<OrganizationData>() {

                // When either score reaches 20 (a company and a title both present), the higher
                // score comes first; otherwise the longer company name does. Example: A with
                // company and title scores 20 or 21 and B with only a company scores 10, so A
                // comes before B. Collections.sort is stable, so ties keep their order.
                @Override
                public int compare(OrganizationData lhs, OrganizationData rhs) {
                    final int lhsSize = size(lhs);
                    final int rhsSize = size(rhs);
                    int max = Math.max(lhsSize, rhsSize);
                    if (max >= 20) {
                        return rhsSize > lhsSize ? 1 : lhsSize == rhsSize ? 0 : -1;
                    } else {
                        int s1 = hasCmp(lhs);
                        int s2 = hasCmp(rhs);
                        return s2 > s1 ? 1 : s1 == s2 ? 0 : -1;
                    }

                }

                // Company name length, with 0 for a null company.
                int hasCmp(OrganizationData data) {
                    if (data.companyName == null) {
                        return 0;
                    }
                    return data.companyName.length();
                }

                // Scores 10 for a company, 1 for a department and 10 for a title, giving values
                // from 0 to 21.
                int size(OrganizationData data) {
                    int s = 0;
                    if (!TextUtils.isEmpty(data.companyName)) {
                        s += 10;
                    }
                    if (!TextUtils.isEmpty(data.departmentName)) {
                        s += 1;
                    }
                    if (!TextUtils.isEmpty(data.titleName)) {
                        s += 10;
                    }
                    return s;
                }

            });
        }
        return mOrganizationList;
    }

    public final List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public String getPhoneticFamilyName() {
        return mPhoneticFamilyName;
    }

    public String getPhoneticFullName() {
        return mPhoneticFullName;
    }

    public String getPhoneticGivenName() {
        return mPhoneticGivenName;
    }

    public String getPhoneticMiddleName() {
        return mPhoneticMiddleName;
    }

    public final List<PhotoData> getPhotoList() {
        return mPhotoList;
    }

    public String getPid() {
        return mPid;
    }

    public final List<PostalData> getPostalList() {
        return mPostalList;
    }

    public String getPrefix() {
        return mNameData.prefix;
    }

    public String getProfileKey() {
        return mProfileKey;
    }

    public String getPyCorp() {
        return mPyCorp;
    }

    public String getPyFamilyName() {
        return mPyFamilyName;
    }

    public String getPyGivenName() {
        return mPyGivenName;
    }

    public final List<SnsData> getSnsList() {
        return mSNSList;
    }

    public String getSuffix() {
        return mNameData.suffix;
    }

    public TakeAddrData getTakeAddrData() {
        return mTakeAddrData;
    }

    /**
     * mTimeCreate holds seconds as text. With VCardConfig.SUPPORT_TIME_MS the text is parsed as a
     * whole number; otherwise it is scaled from seconds to milliseconds, so "1.234" gives 1234.
     * Empty text gives 0 in the second mode only.
     */
    public long getTimeCreate() {
        if (VCardConfig.SUPPORT_TIME_MS) {
            return Long.parseLong(mTimeCreate);
        } else if (!TextUtils.isEmpty(mTimeCreate)) {
            // setTimeCreate formats with the default locale, which can use a comma as decimal
            // mark, so it is turned into a dot and written back to the field.
            mTimeCreate = mTimeCreate.replace(",", ".");
            return (long) (1000 * Double.parseDouble(mTimeCreate));
        }
        return 0;
    }

    public String getUid() {
        return mTSUID;
    }

    /**
     * Returns the collected lines as one string, or null when no unknown property was seen.
     */
    public String getUnknownData() {
        return mUnknownData != null ? mUnknownData.toString() : null;
    }

    public final List<WebSiteData> getWebsiteList() {
        return mWebsiteList;
    }

    /**
     * True when getDisplayName yields "", which happens when no name, email, phone, address or
     * organization gave any text and no display name was set directly.
     */
    public boolean isIgnorable() {
        return getDisplayName().length() == 0;
    }

    public void setAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    public final void setAnniversaryList(List<EventData> mAnniversary) {
        this.mAnniversary = mAnniversary;
    }

    public void setBackAngle(int mBackAngle) {
        this.mBackAngle = mBackAngle;
    }

    public void setCardSource(int mCardSource) {
        this.mCardSource = mCardSource;
    }

    /**
     * Stores the int as decimal text, since X-IS-CARD-STATE fills the same field with the
     * property's text.
     */
    public void setCardState(int mCardState) {
        this.mCardState = String.valueOf(mCardState);
    }

    public void setCardTemplate(String mCardTemplate) {
        this.mCardTemplate = mCardTemplate;
    }

    public void setCid(String mCid) {
        this.mCid = mCid;
    }

    /**
     * Like the other list setters, it keeps the caller's list as is, so later changes through
     * either reference are shared.
     */
    public final void setEmailList(List<EmailData> mEmailList) {
        this.mEmailList = mEmailList;
    }

    public void setExchangeGPSLocation(double latitude, double longitude, float accuracy) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAccuracy = accuracy;
    }

    public void setHyperCardId(String mHyperCardId) {
        this.mHyperCardId = mHyperCardId;
    }

    public final void setImList(List<ImData> mImList) {
        this.mImList = mImList;
    }

    /**
     * Replaces the holder that N parsing and the name getters use; it must be non-null for them to
     * work.
     */
    public void setNameData(NameData nameData) {
        this.mNameData = nameData;
    }

    public final void setNickNames(List<NickNameData> mNickNameList) {
        this.mNickNameList = mNickNameList;
    }

    public final void setOrganizationList(List<OrganizationData> mOrganizationList) {
        this.mOrganizationList = mOrganizationList;
    }

    public final void setPhoneList(List<PhoneData> mPhoneList) {
        this.mPhoneList = mPhoneList;
    }

    public final void setPhotoList(List<PhotoData> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public final void setPostalList(List<PostalData> mPostalList) {
        this.mPostalList = mPostalList;
    }

    public void setProfileKey(String profileKey) {
        mProfileKey = profileKey;
    }

    public final void setSnsList(List<SnsData> mSNSList) {
        this.mSNSList = mSNSList;
    }

    public void setSourceId(String mCardSourceUid, String mCardSourceCid) {
        this.mCardSourceUid = mCardSourceUid;
        this.mCardSourceCid = mCardSourceCid;
    }

    public void setTakeAddrData(TakeAddrData mTakeAddrData) {
        this.mTakeAddrData = mTakeAddrData;
    }

    /**
     * Stores milliseconds as seconds with three decimals, so 1234 becomes "1.234" or "1,234"
     * depending on the default locale; getTimeCreate's non-SUPPORT_TIME_MS path accepts either.
     */
    public void setTimeCreate(long time) {
        this.mTimeCreate = String.format("%.3f", time / 1000d);
    }

    public void setUid(String mTSUID) {
        this.mTSUID = mTSUID;
    }

    public final void setWebsiteList(List<WebSiteData> mWebsiteList) {
        this.mWebsiteList = mWebsiteList;
    }

}
