/*
 * Builds one vCard as text in a single StringBuilder. The main constructor resolves version,
 * mIsDoCoMo mode, the byte charset and the CHARSET parameter from the type flags, then clear()
 * writes BEGIN and VERSION. Many append methods collect TYPE values into a list and pass them to
 * appendLine, which writes the name, the parameters, optional CHARSET and quoted-printable
 * markers, then the value run through encodeQuotedPrintable or escapeCharacters. Those two markers
 * are decided per value from its ASCII content and the builder's flags. toString() closes the card
 * once with optional AUTHOR, mIsDoCoMo and END lines; clear() starts a new card.
 */
package com.pelrofen.vcard;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * The class which lets users create their own vCard String. Typical usage is:
 * </p>
 * <ul>
 * <li>Call {@link #VCardBuilder()} (or its variants) with appropriate flags.</li>
 * <li>Call append~ methods as much as you like.</li>
 * <li>Call {@link #toString()}. All the inputs from
 * append~ methods are converted to a vCard style String.</li>
 * </ul>
 */
public class VCardBuilder {
    private static final String LOG_TAG = "VCardBuilder";

    private static final String VCARD_DATA_VCARD = "VCARD";
    private static final String VCARD_DATA_SEPARATOR = ":";
    private static final String VCARD_ITEM_SEPARATOR = ";";
    private static final String VCARD_WS = " ";
    private static final String VCARD_PARAM_SEPARATOR = ";";
    private static final String VCARD_PARAM_EQUAL = "=";
    private static final String VCARD_PARAM_ENCODING_QP = "ENCODING=QUOTED-PRINTABLE";
    /**
     * The two base64 markers are chosen by version in appendPhotoLine: ENCODING=B for 3.0 and 4.0,
     * ENCODING=BASE64 otherwise.
     */
    private static final String VCARD_PARAM_ENCODING_BASE64_V21 = "ENCODING=BASE64";
    private static final String VCARD_PARAM_ENCODING_BASE64_AS_B = "ENCODING=B";
    /**
     * Every property line written by this class, including BEGIN and END, ends with this CRLF
     * pair; encodeQuotedPrintable and appendPhotoLine insert their own CRLF breaks inside long
     * values.
     */
    private static final String VCARD_END_OF_LINE = "\r\n";
    private static final String VCARD_DATA_PUBLIC = "PUBLIC";

    private static final String SHIFT_JIS = "SHIFT_JIS";

    /**
     * Raw type flags from the constructor; version checks, name order, phone formatting and
     * type-parameter style are read from it through VCardConfig each time they are needed.
     */
    private final int mVCardType;
    /**
     * True for 3.0 or 4.0; switches the escaping of backslash and comma, the photo encoding marker
     * and the folding of photo lines.
     */
    private final boolean mIsV30OrV40;
    /**
     * When set, the CHARSET parameter is fixed to the SHIFT_JIS name, escapeCharacters escapes
     * angle brackets and (in 2.1) backslashes, pager types become VOICE, the N value takes the
     * display name, and toString adds extra closing lines.
     */
    private final boolean mIsDoCoMo;

    /**
     * Makes appendTypeParameter write TYPE= before each type outside mIsDoCoMo mode even when the
     * version is not 3.0 or 4.0.
     */
    private final boolean mAppendTypeParamName;
    /**
     * False only for version 3.0 with the default utf-8 charset; it gates CHARSET just for name
     * properties through shouldAppendCharsetParam, while other lines that add CHARSET decide from
     * content alone.
     */
    private final boolean mShouldAppendCharsetParam;

    /**
     * Charset used when no other charset is given.
     */
    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * Put in front of custom labels that pass containsOnlyAlphaDigitHyphen, and in front of IM
     * when an IM type has no name.
     */
    private final static String VCARD_X_TAG = "";

    /**
     * Charset name used by encodeQuotedPrintable to turn values into bytes; under mIsDoCoMo it may
     * differ from what mVCardCharsetParameter announces.
     */
    private final String mCharset;

    /**
     * Text for the AUTHOR line that toString writes before END; null means no AUTHOR line.
     */
    private String mEndMark = null;
    /**
     * Full CHARSET=... parameter text, built once in the constructor and reused by every line that
     * needs a charset.
     */
    private final String mVCardCharsetParameter;

    /**
     * Holds the whole card text; it is created only in clear().
     */
    private StringBuilder mBuilder;

    /**
     * Set by the first toString so the AUTHOR, closing and END lines are written only once per
     * card.
     */
    private boolean mEndAppended;

    /**
     * Turns quoted-printable on for values holding non-printable-ASCII or CR/LF characters; N and
     * FN use mRefrainsQPToNameProperties instead.
     */
    private boolean mShouldUseQuotedPrintable;
    /**
     * When true, N and FN values are always escaped instead of quoted-printable encoded, whatever
     * mShouldUseQuotedPrintable says.
     */
    private boolean mRefrainsQPToNameProperties;

    /**
     * Carries the encoded ADR value with its two encoding decisions, so appendPostalLine can write
     * CHARSET and ENCODING parameters before a value that was encoded earlier.
     */
    private static class PostalStruct {
        final boolean reallyUseQuotedPrintable;
        final boolean appendCharset;
        final String addressData;

        public PostalStruct(boolean reallyUseQuotedPrintable,
                            boolean appendCharset, String addressData) {
            this.reallyUseQuotedPrintable = reallyUseQuotedPrintable;
            this.appendCharset = appendCharset;
            this.addressData = addressData;
        }
    }

    /**
     * Default builder with the same type flags as the other short constructors and utf-8. The
     * fields are set after this(...) returns, so they override what the main constructor chose,
     * turning quoted-printable off and forcing escaped names; the end mark survives the
     * constructor's clear() for the same reason.
     */
    public VCardBuilder() {
        this(-1073741824, DEFAULT_CHARSET);
        mEndMark = "ExampleVendor_Android";
        mShouldUseQuotedPrintable = false;
        mRefrainsQPToNameProperties = true;
    }

    /**
     * Uses the given end mark but keeps the quoted-printable and name settings the main
     * constructor derived from the flags.
     */
    public VCardBuilder(final String endMark) {
        this(-1073741824, DEFAULT_CHARSET);
        mEndMark = endMark;
    }

    /**
     * @param vCardType vCard type flags
     */
    public VCardBuilder(final int vCardType) {
        // Keeps quoted-printable on as set by the main constructor and adds the fixed end mark.
        this(vCardType, DEFAULT_CHARSET);
        mEndMark = "ExampleVendor_Android";
    }

    /**
     * @param vCardType vCard type flags
     * @param charset charset used for the exported values
     */
    public VCardBuilder(final int vCardType, final String charset) {
        // Every other constructor delegates here, and only here are the final fields and the BEGIN
        // and VERSION lines set up.
        mVCardType = vCardType;

        mIsV30OrV40 = VCardConfig.isVersion30(vCardType)
                || VCardConfig.isVersion40(vCardType);
        mIsDoCoMo = VCardConfig.isDoCoMo(vCardType);
        mShouldUseQuotedPrintable = true;
        mRefrainsQPToNameProperties = VCardConfig
                .shouldRefrainQPToNameProperties(vCardType);
        mAppendTypeParamName = VCardConfig.appendTypeParamName(vCardType);
        // Example: 3.0 with "UTF-8" gives false because the comparison ignores case, 3.0 with
        // "Big5" gives true, and any type that is not 3.0 gives true.
        mShouldAppendCharsetParam = !VCardConfig.isVersion30(vCardType)
                || !DEFAULT_CHARSET.equalsIgnoreCase(charset);

        // In mIsDoCoMo mode the announced charset is always the SHIFT_JIS name; the byte charset
        // in mCharset is resolved through CharsetUtils, falling back to the name as given when the
        // lookup throws UnsupportedCharsetException.
        if (VCardConfig.isDoCoMo(vCardType)) {
            String tmpCharset = SHIFT_JIS;
            if (SHIFT_JIS.equalsIgnoreCase(charset)) {
                if (mIsDoCoMo) {
                    final String vendorSpecificCharset = "docomo";
                    try {
                        tmpCharset = CharsetUtils.charsetForVendor(
                                SHIFT_JIS, vendorSpecificCharset).name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.e(LOG_TAG, "DoCoMo-specific SHIFT_JIS was not found. Use SHIFT_JIS as is.");
                    }
                } else {
                    try {
                        tmpCharset = CharsetUtils.charsetForVendor(SHIFT_JIS).name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.e(LOG_TAG, "Career-specific SHIFT_JIS was not found. Use SHIFT_JIS as is.");
                    }
                }
            } else {
                Log.w(LOG_TAG,
                        "The charset \"" + charset + "\" is used while "
                                + SHIFT_JIS + " is needed to be used.");
                // An empty charset falls back to SHIFT_JIS bytes rather than the default utf-8.
                if (TextUtils.isEmpty(charset)) {
                    tmpCharset = SHIFT_JIS;
                } else {
                    try {
                        tmpCharset = CharsetUtils.charsetForVendor(charset).name();
                    } catch (final UnsupportedCharsetException e) {
                        Log.i(LOG_TAG, "Career-specific \"" + charset + "\" was not found (as usual). Use it as is.");
                        tmpCharset = charset;
                    }
                }
            }
            mCharset = tmpCharset;
            // The parameter names SHIFT_JIS even when mCharset was resolved to another name above.
            mVCardCharsetParameter = "CHARSET=" + SHIFT_JIS;
        } else { // non-DoCoMo
            // Outside mIsDoCoMo, an empty charset means utf-8 both for the bytes and for the
            // parameter.
            if (TextUtils.isEmpty(charset)) {
                Log.i(LOG_TAG,
                        "Use the charset \"" + DEFAULT_CHARSET + "\" for export.");
                mCharset = DEFAULT_CHARSET;
                mVCardCharsetParameter = "CHARSET=" + mCharset;
            } else {
                // Starts with the given name so a failed vendor lookup keeps it; for example a
                // lookup that throws for "Big5" leaves mCharset as "Big5" and the parameter as
                // "CHARSET=big5".
                String tmpCharset = charset;
                try {
                    tmpCharset = CharsetUtils.charsetForVendor(charset).name();
                } catch (final UnsupportedCharsetException e) {
                    Log.i(LOG_TAG, "Career-specific \"" + charset
                            + "\" was not found (as usual). Use it as is.");
                }
                mCharset = tmpCharset;
                // Lowercased only in the parameter; mCharset keeps its case for getBytes.
                mVCardCharsetParameter = "CHARSET=" + tmpCharset.toLowerCase();
            }
        }

        // Writes BEGIN and VERSION; clear() also sets mEndMark to null, so any end mark has to be
        // set after this call, as the other constructors do.
        clear();
    }

    /**
     * isExport only decides whether the end mark is set; in both cases quoted-printable is turned
     * off and name properties are always escaped.
     */
    public VCardBuilder(final boolean isExport) {
        this(-1073741824, DEFAULT_CHARSET);
        if (isExport) {
            mEndMark = "ExampleVendor_Android";
        }
        mShouldUseQuotedPrintable = false;
        mRefrainsQPToNameProperties = true;
    }

    /**
     * Writes one EMAIL line with parameters in the order PREF, type, then whatever extraData adds;
     * the value goes through appendLineWithCharsetAndQPDetection, so CHARSET and quoted-printable
     * follow its content.
     */
    private void appendEmailLine(final int type, final String label, final String value,
            final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        final String typeAsString;
        switch (type) {
            case 1: {
                typeAsString = "HOME";
                break;
            }
            case 2: {
                typeAsString = "WORK";
                break;
            }
            case 3: {
                typeAsString = "OTHER";
                break;
            }
            case 4: {
                typeAsString = "CELL";
                break;
            }
            // Custom type 0: a label recognised as mobile becomes CELL, a label of only letters,
            // digits and hyphens gets VCARD_X_TAG in front, and any other label is used unchanged;
            // for example "Work-2" becomes VCARD_X_TAG + "Work-2".
            case 0: {
                if (VCardUtils.isMobilePhoneLabel(label)) {
                    typeAsString = "CELL";
                } else if (!TextUtils.isEmpty(label)
                        && VCardUtils.containsOnlyAlphaDigitHyphen(label)) {
                    typeAsString = VCARD_X_TAG + label;
                } else {
                    typeAsString = label;
                }
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown Email type: " + type);
                // An unknown type leaves typeAsString null, so no type parameter is added and only
                // a log line records it.
                typeAsString = null;
                break;
            }
        }
        final List<String> parameterList = new ArrayList<String>();
        if (isPrimary) {
            parameterList.add("PREF");
        }
        if (!TextUtils.isEmpty(typeAsString)) {
            parameterList.add(typeAsString);
        }
        if (extraData != null) {
            extraData.build(parameterList);
        }
        appendLineWithCharsetAndQPDetection("EMAIL",
                parameterList, value);
    }

    /**
     * Writes ORG with three value parts, organisation;department;title, always joined by two
     * semicolons even when parts are empty. Example: orgName "Acme", no department and title "CEO"
     * give ORG:Acme;;CEO, and with all three empty ORG:;; is still written.
     */
    private void appendOrgLine(final int type, final String label, final String orgName,
            final String departmentName, final String titleName,
            final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        // orgLine joins only the non-empty parts and is used solely to decide CHARSET and
        // quoted-printable; the line itself is written from the three parts separately below.
        boolean first = true;
        final StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(orgName)) {
            stringBuilder.append(orgName);
            first = false;
        }
        if (!TextUtils.isEmpty(departmentName)) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(VCARD_ITEM_SEPARATOR);
            }
            stringBuilder.append(departmentName);
        }
        if (!TextUtils.isEmpty(titleName)) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(VCARD_ITEM_SEPARATOR);
            }
            stringBuilder.append(titleName);
        }
        final String orgLine = stringBuilder.toString();
        boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable
                && !VCardUtils.containsOnlyNonCrLfPrintableAscii(orgLine));
        // Unlike name properties, this ignores mShouldAppendCharsetParam: any part that is not
        // printable ASCII adds CHARSET.
        final boolean reallyAppendCharsetParameter = !VCardUtils
                .containsOnlyPrintableAscii(orgLine);
        final String encodingAsString;
        if (reallyUseQuotedPrintable) {
            encodingAsString = VCARD_PARAM_ENCODING_QP;
        } else {
            encodingAsString = null;
        }

        // It is valid for "ORG" field not to have "TYPE" attribute.
        final String typeAsString;
        // ORG parameters go extraData first, then PREF, then the type, the reverse of the EMAIL
        // order.
        final List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }
        if (isPrimary) {
            parameterList.add("PREF");
        }
        switch (type) {
            case 1: {
                typeAsString = "WORK";
                parameterList.add(typeAsString);
                break;
            }
            case 2: {
                typeAsString = "OTHER";
                parameterList.add(typeAsString);
                break;
            }
            case 0: {
                if (!TextUtils.isEmpty(label)&& VCardUtils.containsOnlyAlphaDigitHyphen(label)) {
                    typeAsString = VCARD_X_TAG + label;
                    parameterList.add(typeAsString);
                }
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown StructuredPostal type: " + type);
                break;
            }
        }

        mBuilder.append("ORG");
        if (!parameterList.isEmpty()) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(parameterList);
        }

        if (reallyAppendCharsetParameter) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }
        final String orgNameAsString;
        final String departmentNameAsString;
        final String titleNameAsString;
        // Each part is encoded on its own, so the semicolons between parts stay literal separators
        // instead of being escaped or encoded.
        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(encodingAsString);
            orgNameAsString = encodeQuotedPrintable(orgName);
            departmentNameAsString = encodeQuotedPrintable(departmentName);
            titleNameAsString = encodeQuotedPrintable(titleName);
        } else {
            orgNameAsString = escapeCharacters(orgName);
            departmentNameAsString = escapeCharacters(departmentName);
            titleNameAsString = escapeCharacters(titleName);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(orgNameAsString);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(departmentNameAsString);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(titleNameAsString);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    /**
     * Writes into mBuilder; the two-argument form lets appendPhotoLine write into its own buffer.
     */
    private void appendTypeParameter(final String type) {
        appendTypeParameter(mBuilder, type);
    }

    private void appendTypeParameter(final StringBuilder builder, final String type) {
        // The explicit "TYPE=" prefix is written for vCard 4.0, and for vCard 3.0
        // or type-param-name mode outside DoCoMo.
        if (VCardConfig.isVersion40(mVCardType)) {
            builder.append("TYPE").append(VCARD_PARAM_EQUAL);
        } else if ((VCardConfig.isVersion30(mVCardType) || mAppendTypeParamName) && !mIsDoCoMo) {
            builder.append("TYPE").append(VCARD_PARAM_EQUAL);
        }

        // So the same type comes out either as TYPE=HOME or as bare HOME; in mIsDoCoMo mode with
        // version 3.0 it stays bare.
        builder.append(type);
    }

    /**
     * Writes the given types separated by semicolons; the caller must already have written the
     * separator between the property name and the first type.
     */
    private void appendTypeParameters(final List<String> types) {
        boolean first = true;
        for (String typeValue : types) {
            // For 3.0 each value is rewritten by toStringAsV30ParamValue and an empty result is
            // dropped without a separator, so a list of PREF and a value that becomes empty yields
            // just PREF; other versions write every value as given.
            if (VCardConfig.isVersion30(mVCardType)) {
                typeValue = VCardUtils.toStringAsV30ParamValue(typeValue);
                if (TextUtils.isEmpty(typeValue)) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                }
            } else {
                if (first) {
                    first = false;
                } else {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                }
            }
            appendTypeParameter(typeValue);
        }
    }

    /**
     * Fallback when appendTelLine collected no parameters: mIsDoCoMo writes VOICE directly,
     * otherwise the name from getPhoneTypeString is written as a type parameter, or only a log
     * line is made when there is no name.
     */
    private void appendUncommonPhoneType(final StringBuilder builder, final Integer type) {
        if (mIsDoCoMo) {
            builder.append("VOICE");
        } else {
            final String typeString = VCardUtils.getPhoneTypeString(type);
            if (typeString != null) {
                appendTypeParameter(typeString);
            } else {
                Log.e(LOG_TAG, "Unknown or unsupported (by vCard) Phone type: " + type);
            }
        }
    }

    /**
     * Quotes the given String using "quoted printable" encoding; every byte
     * of the value in the current charset is written as "=XX".
     */
    private String encodeQuotedPrintable(final String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Encodes every byte, plain ASCII letters included, so "A" in utf-8 becomes =41 and "é"
        // becomes =C3=A9; String.format on a Byte prints negative bytes as their unsigned
        // two-digit hex.
        final StringBuilder tmpBuilder = new StringBuilder();
        int index = 0;
        int lineCount = 0;
        byte[] strArray = null;

        try {
            strArray = str.getBytes(mCharset);
        } catch (final UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Charset " + mCharset + " cannot be used. "
                    + "Try default charset");
            // Falls back to the platform default charset for the bytes.
            strArray = str.getBytes();
        }
        while (index < strArray.length) {
            tmpBuilder.append(String.format("=%02X", Byte.valueOf(strArray[index])));
            index += 1;
            lineCount += 3;

            // Each byte adds three characters, so the break comes after 23 bytes, at 69
            // characters, the first count at or above 67; with the trailing = each full encoded
            // line is 70 characters before its CRLF, and a value of exactly 23 bytes ends in a
            // soft break.
            if (lineCount >= 67) {
                // Soft line break before the line gets too long.
                tmpBuilder.append("=\r\n");
                lineCount = 0;
            }
        }

        return tmpBuilder.toString();
    }

    /**
     * Escapes a plain-text value for the current version. Example: a,b;c\d becomes a\,b\;c\\d in
     * 3.0 and a,b\;c\d in 2.1 outside mIsDoCoMo; a CRLF becomes the two characters backslash and n
     * in every version.
     */
    private String escapeCharacters(final String unescaped) {
        if (TextUtils.isEmpty(unescaped)) {
            return "";
        }

        final StringBuilder tmpBuilder = new StringBuilder();
        final int length = unescaped.length();
        for (int index = 0; index < length; index++) {
            final char ch = unescaped.charAt(index);
            String val = null;
            switch (ch) {
                // Backslash is doubled for 3.0 and 4.0; in 2.1 only mIsDoCoMo doubles it, and
                // otherwise it is written once.
                case '\\': {
                    if (mIsV30OrV40) {
                        val = "\\\\";
                    } else {
                        if (mIsDoCoMo) {
                            tmpBuilder.append('\\');
                        }
                        tmpBuilder.append(ch);
                        continue;
                    }
                    break;
                }
                // A CR followed by LF is skipped so the pair becomes one \n; a lone CR, including
                // one at the very end, becomes \n itself.
                case '\r': {
                    if ((index + 1) < length) {
                        if (unescaped.charAt(index + 1) != '\n') {
                            val = "\\n";
                        } else {
                            // CR of a CRLF pair: the following LF writes the line break.
                            continue;
                        }
                    } else {
                        val = "\\n";
                    }
                    break;
                }
                case '\n': {
                    val = "\\n";
                    break;
                }
                // Semicolons are escaped in every version because they separate the parts of
                // structured values.
                case ';': {
                    tmpBuilder.append('\\');
                    tmpBuilder.append(ch);
                    continue;
                }
                // Commas are escaped only in 3.0 and 4.0.
                case ',': {
                    if (mIsV30OrV40) {
                        val = "\\,";
                    } else {
                        tmpBuilder.append(ch);
                        continue;
                    }
                    break;
                }
                // Angle brackets get a backslash only in mIsDoCoMo mode.
                case '>':
                case '<':{
                    if (mIsDoCoMo) {
                        tmpBuilder.append('\\');
                    }
                    tmpBuilder.append(ch);
                    continue;
                }
                default: {
                    tmpBuilder.append(ch);
                    continue;
                }
            }
            // Only cases that set val and break reach here; every other case has already written
            // its output and continued.
            tmpBuilder.append(val);
        }

        return tmpBuilder.toString();
    }

    /**
     * Decides CHARSET for N and FN only: false straight away when mShouldAppendCharsetParam is
     * off, otherwise true as soon as any value holds something other than printable ASCII, and
     * false when none does.
     */
    private boolean shouldAppendCharsetParam(final String... propertyValueList) {
        if (!mShouldAppendCharsetParam) {
            return false;
        }
        for (final String propertyValue : propertyValueList) {
            if (!VCardUtils.containsOnlyPrintableAscii(propertyValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the ADR value from map keys 6, 7, 2, 3, 4, 1 and 5 in that order, or from key 8 alone
     * when all seven are empty; returns null when that fallback is empty too, which lets
     * appendPostalLine skip the line.
     */
    private PostalStruct tryConstructPostalStruct(final HashMap<Integer, String> addressToUsing) {
        final String pobox = addressToUsing.get(6);
        final String neighborhood = addressToUsing.get(7);
        final String street = addressToUsing.get(2);
        final String locality = addressToUsing.get(3);
        final String region = addressToUsing.get(4);
        final String postalCode = addressToUsing.get(1);
        final String country = addressToUsing.get(5);

        final String[] dataArray = new String[] {
                pobox, neighborhood, street, locality, region, postalCode, country
        };
        if (VCardUtils.areAllEmpty(dataArray)) {
            // No structured fields: fall back to the formatted address.
            final String address = addressToUsing.get(8);
            if (TextUtils.isEmpty(address)) {
                return null;
            }
            final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable && !VCardUtils
                    .containsOnlyNonCrLfPrintableAscii(address));
            final boolean reallyAppendCharset = !VCardUtils.containsOnlyPrintableAscii(address);
            final String escapedAddress;
            if (reallyUseQuotedPrintable) {
                escapedAddress = encodeQuotedPrintable(address);
            } else {
                escapedAddress = escapeCharacters(address);
            }
            // The fallback puts the whole formatted address into the second of seven parts: "1
            // Main St" becomes ;1 Main St;;;;; with one separator before it and five after.
            return new PostalStruct(reallyUseQuotedPrintable, reallyAppendCharset,
                    VCARD_ITEM_SEPARATOR
                            + escapedAddress
                            + VCARD_ITEM_SEPARATOR + VCARD_ITEM_SEPARATOR
                            + VCARD_ITEM_SEPARATOR + VCARD_ITEM_SEPARATOR
                            + VCARD_ITEM_SEPARATOR);
        }

        // One decision covers all seven parts: a single part with non-ASCII or CR/LF switches the
        // whole line to quoted-printable.
        final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable && !VCardUtils
                .containsOnlyNonCrLfPrintableAscii(dataArray));
        final boolean reallyAppendCharsetParameter = !VCardUtils
                .containsOnlyPrintableAscii(dataArray);
        final String encodedPobox;
        final String encodedNeighborhood;
        final String encodedStreet;
        final String encodedLocality;
        final String encodedRegion;
        final String encodedPostalCode;
        final String encodedCountry;
        if (reallyUseQuotedPrintable) {
            encodedPobox = encodeQuotedPrintable(pobox);
            encodedStreet = encodeQuotedPrintable(street);
            encodedLocality = encodeQuotedPrintable(locality);
            encodedRegion = encodeQuotedPrintable(region);
            encodedPostalCode = encodeQuotedPrintable(postalCode);
            encodedCountry = encodeQuotedPrintable(country);
            encodedNeighborhood = encodeQuotedPrintable(neighborhood);
        } else {
            encodedPobox = escapeCharacters(pobox);
            encodedStreet = escapeCharacters(street);
            encodedLocality = escapeCharacters(locality);
            encodedRegion = escapeCharacters(region);
            encodedPostalCode = escapeCharacters(postalCode);
            encodedCountry = escapeCharacters(country);
            encodedNeighborhood = escapeCharacters(neighborhood);
        }
        // Seven parts and six separators; empty parts keep their slots, so a street alone gives
        // ;;street;;;; with the box and neighbourhood slots before it.
        return new PostalStruct(reallyUseQuotedPrintable, reallyAppendCharsetParameter,
                new StringBuilder()
                        .append(encodedPobox).append(VCARD_ITEM_SEPARATOR) // Box number
                        .append(encodedNeighborhood).append(VCARD_ITEM_SEPARATOR)
                        // Street
                        .append(encodedStreet).append(VCARD_ITEM_SEPARATOR)
                        // Locality
                        .append(encodedLocality).append(VCARD_ITEM_SEPARATOR)
                        // Region
                        .append(encodedRegion).append(VCARD_ITEM_SEPARATOR)
                        .append(encodedPostalCode).append(VCARD_ITEM_SEPARATOR)
                        .append(encodedCountry)
                        .toString());
    }

    /**
     * CHARSET is added whenever the value is not all printable ASCII; quoted-printable only when
     * mShouldUseQuotedPrintable is on and the value has non-ASCII or CR/LF. So with
     * quoted-printable off, "Zoë" gets CHARSET but is escaped, not encoded.
     */
    public void appendLineWithCharsetAndQPDetection(final String propertyName, final String value) {
        appendLine(propertyName, null,
                value, !VCardUtils.containsOnlyPrintableAscii(value),
                mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(value));
    }

    /**
     * Same detection as the two-argument form, with the type list written before CHARSET.
     */
    public void appendLineWithCharsetAndQPDetection(final String propertyName,
            final List<String> typeList, final String value) {
        appendLine(propertyName, typeList,
                value, !VCardUtils.containsOnlyPrintableAscii(value),
                mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(value));
    }

    /**
     * Writes the number in decimal, so 90 gives X-IS-ANGLE:90.
     */
    public VCardBuilder appendAngle(final int ANGLE) {
        appendLine("X-IS-ANGLE", String.valueOf(ANGLE));
        return this;
    }

    public VCardBuilder appendAnniversary(final int type, final String label, final String date) {
        return appendAnniversary(type, label, date, null);
    }

    /**
     * Skips empty dates; extraData parameters come before the type, and types other than 0 to 3
     * add no type.
     */
    public VCardBuilder appendAnniversary(final int type, final String label, final String date,
            VCardEntry.ExtraData extraData) {
        if (!TextUtils.isEmpty(date)) {
            final List<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }
            switch (type) {
                case 1: {
                    parameterList.add("WEDDING");
                    break;
                }
                case 2: {
                    parameterList.add("OTHER");
                    break;
                }
                case 3: {
                    parameterList.add("BIRTHDAY");
                    break;
                }
                case 0: {
                    if (!TextUtils.isEmpty(label)) {
                        parameterList.add(label);
                    }
                    break;
                }
            }

            // Written with neither CHARSET nor quoted-printable, only escaped, whatever the
            // content.
            appendLine("X-ANNIVERSARY", parameterList, date, false, false);
        }
        return this;
    }

    public VCardBuilder appendBackAngle(final int B_ANGLE) {
        appendLine("X-IS-BACK-ANGLE", String.valueOf(B_ANGLE));
        return this;
    }

    public VCardBuilder appendBackCardPhoto(final String B_PHOTO) {
        if (!TextUtils.isEmpty(B_PHOTO)) {
            appendLine("X-IS-BACK-PHOTO", B_PHOTO);
        }
        return this;
    }

    public VCardBuilder appendBirthday(final String birthday) {
        return appendBirthday(birthday, null);
    }

    /**
     * Only extraData parameters; the value is escaped without CHARSET or quoted-printable.
     */
    public VCardBuilder appendBirthday(final String birthday, VCardEntry.ExtraData extraData) {
        if (!TextUtils.isEmpty(birthday)) {
            List<String> paramList = new ArrayList<String>();

            if (extraData != null) {
                extraData.build(paramList);
            }
            appendLine("BDAY", paramList, birthday, false, false);
        }
        return this;
    }

    public VCardBuilder appendCardInfo(final String INFO) {
        if (!TextUtils.isEmpty(INFO)) {
            appendLine("X-IS-INFO", INFO);
        }
        return this;
    }

    /**
     * Writes the front and back photo strings as separate lines, each only when not empty, so
     * either can appear without the other.
     */
    public VCardBuilder appendCardPhoto(final String PHOTO,final String B_PHOTO) {
        if (!TextUtils.isEmpty(PHOTO)) {
            appendLine("X-IS-CARD-PHOTO", PHOTO);
        }
        if (!TextUtils.isEmpty(B_PHOTO)) {
            appendLine("X-IS-BACK-PHOTO", B_PHOTO);
        }
        return this;
    }

    public VCardBuilder appendCardSource(final int SOURCE) {
        appendLine("X-IS-SOURCE", String.valueOf(SOURCE));
        return this;
    }

    public VCardBuilder appendCardSourceID(final long SOURCE_ID,final long SOURCE_ID2) {
        // appendLine escapes the semicolon, so 12 and 34 are written as X-IS-SOURCE-ID:12\;34.
        appendLine("X-IS-SOURCE-ID", SOURCE_ID + ";" + SOURCE_ID2);
        return this;
    }

    public VCardBuilder appendCardSourceID(final String SOURCE_ID) {
        if (!TextUtils.isEmpty(SOURCE_ID)) {
            appendLine("X-IS-SOURCE-ID", SOURCE_ID);
        }
        return this;
    }

    public VCardBuilder appendCardState(final String STATE) {
        if (!TextUtils.isEmpty(STATE)) {
            appendLine("X-IS-CARD-STATE", STATE);
        }
        return this;
    }

    public VCardBuilder appendCardTemplate(final String TEMPLATE) {
        if (!TextUtils.isEmpty(TEMPLATE)) {
            appendLine("X-IS-CARD-TEMPLATE", TEMPLATE);
        }
        return this;
    }

    public VCardBuilder appendCardTime(final long TIME_CREATE) {
        // With SUPPORT_TIME_MS the milliseconds are written as they are; otherwise as seconds with
        // three decimals, so 1500 gives 1.500. Locale.ENGLISH keeps the decimal point a dot under
        // any default locale.
        appendLine("X-IS-TIME-CREATE", VCardConfig.SUPPORT_TIME_MS ? (TIME_CREATE + "") : String.format(Locale.ENGLISH, "%.3f", TIME_CREATE / 1000.0));
        return this;
    }

    public VCardBuilder appendCardURL(final String URL) {
        if (!TextUtils.isEmpty(URL)) {
            appendLine("X-IS-CARD-URL", URL);
        }
        return this;
    }

    public VCardBuilder appendCid(final String CID) {
        if (!TextUtils.isEmpty(CID)) {
            appendLine("X-IS-CID", CID);
        }
        return this;
    }

    public VCardBuilder appendCloudCheckOwner(final String OWNER) {
        if (!TextUtils.isEmpty(OWNER)) {
            appendLine("X-IS-CLOUD-CHECK-OWNER", OWNER);
        }
        return this;
    }

    public VCardBuilder appendCloudState(final int STATE) {
        appendLine("X-IS-CLOUD-CHECK", String.valueOf(STATE));
        return this;
    }

    public VCardBuilder appendCropSort(final String CORP_SORT) {
        if (!TextUtils.isEmpty(CORP_SORT)) {
            appendLine("X-IS-CORP-SORT", CORP_SORT);
        }
        return this;
    }

    public VCardBuilder appendEXID(final String EXID) {
        if (!TextUtils.isEmpty(EXID)) {
            appendLine("X-IS-EXID", EXID);
        }
        return this;
    }

    public VCardBuilder appendEmail(final int type, final String label, String address,
            final boolean isPrimary) {
        return appendEmail(type, label, address, isPrimary, null);
    }

    public VCardBuilder appendEmail(final int type, final String label, String address,
            final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        // Trimmed first, so an address of only spaces writes nothing.
        if (address != null) {
            address = address.trim();
        }
        if (TextUtils.isEmpty(address)) {
            return this;
        }
        appendEmailLine(type, label, address, isPrimary, extraData);
        return this;
    }

    /**
     * Escaped without CHARSET or quoted-printable, like the birthday.
     */
    public VCardBuilder appendExchangeDate(final String exchangeDate) {
        if (!TextUtils.isEmpty(exchangeDate)) {
            appendLine("EXCHANGEDATE", null, exchangeDate, false, false);
        }
        return this;
    }

    public VCardBuilder appendFrongCardPhoto(final String F_PHOTO) {
        if (!TextUtils.isEmpty(F_PHOTO)) {
            appendLine("X-IS-CARD-PHOTO", F_PHOTO);
        }
        return this;
    }

    public VCardBuilder appendGid(final String GID) {
        if (!TextUtils.isEmpty(GID)) {
            appendLine("X-IS-GID", GID);
        }
        return this;
    }

    public VCardBuilder appendGps(final double latitude, final double longitude, final float accuracy) {
        // Written through appendLine, so both semicolons are escaped: 1.5, 2.0 and 10.0f give
        // X-IS-GPS-CREATE:1.5\;2.0\;10.0.
        appendLine("X-IS-GPS-CREATE", latitude + ";" + longitude + ";" + accuracy);
        return this;
    }

    public VCardBuilder appendHyperCardID(final String CID_5D) {
        if (!TextUtils.isEmpty(CID_5D)) {
            appendLine("X-IS-5D-CID", CID_5D);
        }
        return this;
    }

    @Deprecated
    public VCardBuilder appendIm(final int type, final String typeCustom,
            final int protocol, final String data, final boolean isPrimary) {
        // The property name comes from getPropertyNameForIm(protocol); types 0 to 3 map to a
        // custom label or HOME, WORK and OTHER, and any other type leaves no type parameter.
        final String propertyName = VCardUtils.getPropertyNameForIm(protocol);
        final Integer typeInteger = type;

        String typeAsString = null;

        // See the other appendIm.
        final int typeValue = (typeInteger != null ? typeInteger
                : 3);
        switch (typeValue) {
            case 1: {
                typeAsString = "HOME";
                break;
            }
            case 2: {
                typeAsString = "WORK";
                break;
            }
            case 0: {
                if (typeCustom != null) {
                    typeAsString = VCARD_X_TAG + typeCustom;
                }
                break;
            }
            case 3: {
                typeAsString = "OTHER";
                break;
            }
        }

        final List<String> parameterList = new ArrayList<String>();
        if (!TextUtils.isEmpty(typeAsString)) {
            parameterList.add(typeAsString);
        }

        appendLineWithCharsetAndQPDetection(propertyName, parameterList, data);

        return this;
    }

    public VCardBuilder appendIm(final int type, final String typeCustom,final String data,final boolean isPrimary) {
        return appendIm(type, typeCustom, data, isPrimary, null);
    }

    /**
     * Always writes X-IS-IM. A non-zero type is named by getImTypeString and type 0 takes
     * typeCustom; when that gives null, VCARD_X_TAG + "IM" is used. The type comes before
     * extraData parameters.
     */
    public VCardBuilder appendIm(final int type, final String typeCustom, final String data, final boolean isPrimary,
            VCardEntry.ExtraData extraData) {
        String typeAsString;

        if (type != 0)  {
            typeAsString = VCardUtils.getImTypeString(type);
        }else{
            typeAsString = typeCustom;
        }

        if (typeAsString == null) {
            typeAsString = VCARD_X_TAG + "IM";
        }

        List<String> parameterList = new ArrayList<String>();
        if (!TextUtils.isEmpty(typeAsString)) {
            parameterList.add(typeAsString);
        }
        if (extraData != null){
            extraData.build(parameterList);
        }

        appendLineWithCharsetAndQPDetection("X-IS-IM", parameterList, data);
        return this;
    }

    public VCardBuilder appendLargePhotoType(final int Large_Photo_type) {
        appendLine("X-IS-LARGE-AVATAR",String.valueOf(Large_Photo_type));
        return this;
    }

    /**
     * Escapes the value and adds no parameters, CHARSET or quoted-printable; most single-value
     * appenders here use it, so their non-ASCII values are written without a CHARSET parameter.
     */
    public void appendLine(final String propertyName, final String rawValue) {
        appendLine(propertyName, rawValue, false, false);
    }

    public void appendLine(final String propertyName,
            final String rawValue, final boolean needCharset, final boolean reallyUseQuotedPrintable) {
        appendLine(propertyName, null, rawValue, needCharset, reallyUseQuotedPrintable);
    }

    /**
     * Core line writer: name, then types, CHARSET and ENCODING=QUOTED-PRINTABLE in that order,
     * then the colon, the value and CRLF. The two flags are taken as given, and the value is
     * either encoded or escaped, never both; for example ("URL", null, "a;b", false, false) gives
     * URL:a\;b.
     */
    public void appendLine(final String propertyName, final List<String> parameterList,
            final String rawValue, final boolean reallyAppendCharsetParameter,
            final boolean reallyUseQuotedPrintable) {
        mBuilder.append(propertyName);
        if (!(parameterList == null || parameterList.size() == 0)) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(parameterList);
        }

        if (reallyAppendCharsetParameter) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }

        final String encodedValue;
        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);
            encodedValue = encodeQuotedPrintable(rawValue);
        } else {
            encodedValue = escapeCharacters(rawValue);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(encodedValue);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public VCardBuilder appendMyCardBindState(final String State) {
        if (!TextUtils.isEmpty(State)) {
            appendLine("X-IS-Task-State", State);
        }
        return this;
    }

    /**
     * Method for 'N' field
     */
    public VCardBuilder appendNameProperties(final HashMap<Integer, String> elements) {
        return appendNameProperties(elements, null);
    }

    /**
     * Writes N and FN for versions 2.1 and 3.0; version 4.0 is handed to appendNamePropertiesV40
     * before anything is read here.
     */
    public VCardBuilder appendNameProperties(final HashMap<Integer, String> elements,
            VCardEntry.ExtraData extraData) {

        if (VCardConfig.isVersion40(mVCardType)) {
            return appendNamePropertiesV40(elements);
        }

        final String familyName;
        final String middleName;
        final String givenName;
        final String prefix;
        final String suffix;
        String displayName;

        // A null or empty map is treated as all parts empty, which leads to the empty-name branch
        // below.
        if (elements == null || elements.isEmpty()) {
            familyName = "";
            middleName = "";
            givenName = "";
            prefix = "";
            suffix = "";
            displayName = "";
        } else {
            familyName = elements.get(Contacts.StructuredName.FAMILY_NAME);
            middleName = elements.get(Contacts.StructuredName.MIDDLE_NAME);
            givenName = elements.get(Contacts.StructuredName.GIVEN_NAME);
            // Prefix and suffix are read from literal keys 7 and 8, while the other parts use the
            // Contacts.StructuredName constants.
            prefix = elements.get(7);
            suffix = elements.get(8);
            displayName = elements.get(Contacts.StructuredName.DISPLAY_NAME);
        }

        {
            // N needs a family or given name to carry structured parts; without either, only the
            // display name can be written.
            if (TextUtils.isEmpty(familyName)
                    && TextUtils.isEmpty(givenName)) {
                if (!TextUtils.isEmpty(displayName)) {
                    // Name properties use mRefrainsQPToNameProperties, not
                    // mShouldUseQuotedPrintable, to decide quoted-printable.
                    final boolean reallyUseQuotedPrintable = !mRefrainsQPToNameProperties
                            && !VCardUtils.containsOnlyNonCrLfPrintableAscii(displayName);

                    final String formattedValue;

                    if (reallyUseQuotedPrintable) {
                        formattedValue = encodeQuotedPrintable(displayName);
                    } else {
                        formattedValue = escapeCharacters(displayName);
                    }

                    // N gets the same CHARSET and ENCODING parameters as FN, but its value is just
                    // four separators, five empty parts; the display name appears only in FN.
                    mBuilder.append("N");
                    if (shouldAppendCharsetParam(displayName)) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(mVCardCharsetParameter);
                    }
                    if (reallyUseQuotedPrintable) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(VCARD_PARAM_ENCODING_QP);
                    }

                    mBuilder.append(VCARD_DATA_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_END_OF_LINE);

                    mBuilder.append("FN");
                    if (shouldAppendCharsetParam(displayName)) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(mVCardCharsetParameter);
                    }
                    if (reallyUseQuotedPrintable) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(VCARD_PARAM_ENCODING_QP);
                    }

                    mBuilder.append(VCARD_DATA_SEPARATOR);
                    mBuilder.append(formattedValue);
                    mBuilder.append(VCARD_END_OF_LINE);
                } else {
                    //append empty value with different style of denoting 'N' and 'FN'
                    //based on vCard version
                    if (VCardConfig.isVersion30(mVCardType)) {
                        // 3.0 writes both N and FN even when empty; other versions write only an
                        // empty N in mIsDoCoMo mode and nothing otherwise.
                        appendLine("N", "");
                        appendLine("FN", "");
                    } else {
                        if (mIsDoCoMo) {
                            appendLine("N", "");
                        }
                    }
                }
            } else {
                // CHARSET for N looks at all five parts, but only when mShouldAppendCharsetParam
                // allows it.
                final boolean reallyAppendCharsetParameter = shouldAppendCharsetParam(
                        familyName, givenName, middleName, prefix, suffix);
                final boolean reallyUseQuotedPrintable = !mRefrainsQPToNameProperties && (!VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(familyName)
                        || !VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(givenName)
                        || !VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(middleName)
                        || !VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(prefix)
                        || !VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(suffix));

                final String escapedFamily;
                final String escapedGiven;
                final String escapedMiddle;
                final String escapedPrefix;
                final String escapedSuffix;

                // A missing display name is composed from the parts in the name order read from
                // the type flags, so FN is still written.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = (VCardUtils.constructNameFromElements(
                            VCardConfig.getNameOrderType(mVCardType),
                            familyName, middleName, givenName, prefix, suffix));
                }

                // FN gets its own CHARSET and quoted-printable decisions, since the display name
                // can differ in content from the parts.
                final boolean reallyAppendCharsetParameterForDisplayName = shouldAppendCharsetParam(displayName);
                final boolean reallyUseQuotedPrintableForDisplayName = !mRefrainsQPToNameProperties && !VCardUtils.
                        containsOnlyNonCrLfPrintableAscii(displayName);

                if (reallyUseQuotedPrintable) {
                    escapedFamily = encodeQuotedPrintable(familyName);
                    escapedGiven = encodeQuotedPrintable(givenName);
                    escapedMiddle = encodeQuotedPrintable(middleName);
                    escapedPrefix = encodeQuotedPrintable(prefix);
                    escapedSuffix = encodeQuotedPrintable(suffix);
                } else {
                    escapedFamily = escapeCharacters(familyName);
                    escapedGiven = escapeCharacters(givenName);
                    escapedMiddle = escapeCharacters(middleName);
                    escapedPrefix = escapeCharacters(prefix);
                    escapedSuffix = escapeCharacters(suffix);
                }
                final String formattedValue;
                if (reallyUseQuotedPrintableForDisplayName) {
                    formattedValue = encodeQuotedPrintable(displayName);
                } else {
                    formattedValue = escapeCharacters(displayName);
                }

                mBuilder.append("N");
                // This extraData overload writes straight into mBuilder right after N, before any
                // CHARSET or ENCODING parameter.
                if (extraData != null) {
                    extraData.build(mBuilder);
                }

                if (mIsDoCoMo) {
                    if (reallyAppendCharsetParameter) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(mVCardCharsetParameter);
                    }

                    if (reallyUseQuotedPrintable) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(VCARD_PARAM_ENCODING_QP);
                    }

                    mBuilder.append(VCARD_DATA_SEPARATOR);
                    // In mIsDoCoMo mode the N value is the display name as it stands, in the first
                    // part, followed by four empty parts; the escaped parts are not used here.
                    mBuilder.append(displayName);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                } else {
                    if (reallyAppendCharsetParameter) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(mVCardCharsetParameter);
                    }

                    if (reallyUseQuotedPrintable) {
                        mBuilder.append(VCARD_PARAM_SEPARATOR);
                        mBuilder.append(VCARD_PARAM_ENCODING_QP);
                    }

                    // The order on the line is family;given;middle;prefix;suffix, so family Doe
                    // and given Jane with nothing else give N:Doe;Jane;;;.
                    mBuilder.append(VCARD_DATA_SEPARATOR);
                    mBuilder.append(escapedFamily);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(escapedGiven);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(escapedMiddle);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(escapedPrefix);
                    mBuilder.append(VCARD_ITEM_SEPARATOR);
                    mBuilder.append(escapedSuffix);
                }
                mBuilder.append(VCARD_END_OF_LINE);


                // FN always follows N in this branch and carries the display name escaped or
                // encoded by its own decision.
                mBuilder.append("FN");
                if (reallyAppendCharsetParameterForDisplayName) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(mVCardCharsetParameter);
                }

                if (reallyUseQuotedPrintableForDisplayName) {
                    mBuilder.append(VCARD_PARAM_SEPARATOR);
                    mBuilder.append(VCARD_PARAM_ENCODING_QP);
                }

                mBuilder.append(VCARD_DATA_SEPARATOR);
                mBuilder.append(formattedValue);
                mBuilder.append(VCARD_END_OF_LINE);
            }
        }

        return this;
    }

    public VCardBuilder appendNamePropertiesV40(final HashMap<Integer, String> elems) {
        return this;
    }

    public VCardBuilder appendNickName(final String name) {
        return appendNickName(name, null);
    }

    /**
     * Skips an empty nickname; only extraData parameters, with CHARSET and quoted-printable
     * detected from the text.
     */
    public VCardBuilder appendNickName(final String name, final VCardEntry.ExtraData extraData) {
        if (!TextUtils.isEmpty(name)) {
            List<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }
            appendLineWithCharsetAndQPDetection("NICKNAME", parameterList,
                    name);
        }
        return this;
    }

    public VCardBuilder appendNote(final String noteText) {
        return appendNote(noteText, null);
    }

    /**
     * Detects CHARSET and quoted-printable from the note, so a multi-line note is quoted-printable
     * encoded when mShouldUseQuotedPrintable is on and escaped with \n otherwise.
     */
    public VCardBuilder appendNote(final String noteText, final VCardEntry.ExtraData extraData) {
        if (!TextUtils.isEmpty(noteText)) {
            final boolean reallyAppendCharsetParameter = !VCardUtils
                    .containsOnlyPrintableAscii(noteText);
            final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable
                    && !VCardUtils.containsOnlyNonCrLfPrintableAscii(noteText));
            List<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }

            appendLine("NOTE", parameterList, noteText, reallyAppendCharsetParameter, reallyUseQuotedPrintable);
        }
        return this;
    }

    /**
     * Same detection as appendNote, but writes NOTE2 and takes no extraData parameters.
     */
    public VCardBuilder appendNote2(final String noteText) {
        if (!TextUtils.isEmpty(noteText)) {
            final boolean reallyAppendCharsetParameter = !VCardUtils
                    .containsOnlyPrintableAscii(noteText);
            final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable
                    && !VCardUtils.containsOnlyNonCrLfPrintableAscii(noteText));
            appendLine("NOTE2", null, noteText, reallyAppendCharsetParameter, reallyUseQuotedPrintable);
        }
        return this;
    }

    public VCardBuilder appendOrganization(final int type, final String label, final String orgName,
            final String departmentName, final String titleName, final boolean isPrimary) {
        return appendOrganization(type, label, orgName, departmentName, titleName, isPrimary, null);
    }

    public VCardBuilder appendOrganization(final int type, final String label, final String orgName,
            final String departmentName, final String titleName, final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        // The ORG line is written even when all parts are empty, and the title appears both as the
        // third ORG part and, below, in its own TITLE line.
        appendOrgLine(type, label, orgName, departmentName, titleName, isPrimary, extraData);
        if (!TextUtils.isEmpty(titleName)) {
            // TITLE has no type parameters; CHARSET and quoted-printable are detected from the
            // title alone.
            appendLine("TITLE", titleName, !VCardUtils
                    .containsOnlyPrintableAscii(titleName),
                    mShouldUseQuotedPrintable
                            && !VCardUtils
                            .containsOnlyNonCrLfPrintableAscii(titleName));
        }
        return this;
    }

    @Deprecated
    public VCardBuilder appendOrganization(String company, String department, String title) {
        // Parts are trimmed first, and here the title goes only to TITLE, not into ORG.
        if (company != null) {
            company = company.trim();
        }
        if (department != null) {
            department = department.trim();
        }
        if (title != null) {
            title = title.trim();
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            builder.append(company);
        }

        if(!TextUtils.isEmpty(department)) {
            if (builder.length() > 0) {
                builder.append(VCARD_ITEM_SEPARATOR);
            }
            builder.append(department);
        }

        String orgValue = builder.toString();
        // The joined value passes through appendLine's escaping, so Acme and Sales come out as
        // ORG:Acme\;Sales, or with the semicolon as =3B under quoted-printable; an empty ORG line
        // is still written.
        appendLine("ORG", orgValue,
                !VCardUtils.containsOnlyPrintableAscii(orgValue),
                mShouldUseQuotedPrintable
                        && !VCardUtils.containsOnlyNonCrLfPrintableAscii(orgValue));

        if (!TextUtils.isEmpty(title)) {
            appendLine("TITLE", title, !VCardUtils
                    .containsOnlyPrintableAscii(title),
                    mShouldUseQuotedPrintable
                            && !VCardUtils
                            .containsOnlyNonCrLfPrintableAscii(title));
        }
        return this;
    }

    public VCardBuilder appendPhone(final int type, final String label, final String number, final boolean isPrimary) {
        return appendPhone(type, label, number, isPrimary, null);
    }

    public VCardBuilder appendPhone(final int type, final String label, final String number,
            final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        final String phoneNumber;
        final Integer typeAsObject;
        // Type 6 and the refrain flag keep the number exactly as given; otherwise PhoneNumberUtils
        // reformats it with the format chosen from the type flags.
        if (type == 6
                || VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
            // The Pager number should not be formatted.
            phoneNumber = number;
            typeAsObject = type;
        } else {
            typeAsObject = type;
            phoneNumber = PhoneNumberUtils.formatNumber(number,
                    VCardUtils.getPhoneNumberFormat(mVCardType));
        }
        appendTelLine(typeAsObject, label, phoneNumber, isPrimary, extraData);
        return this;
    }

    public VCardBuilder appendPhoto(final byte[] photoBytes) {
        if (photoBytes == null) {
            return this;
        }
        // Nothing is written for null bytes or when guessImageType cannot name the format; the
        // guessed name becomes the type parameter.
        final String photoType = VCardUtils.guessImageType(photoBytes);
        if (photoType == null) {
            return this;
        }
        // The whole image becomes one base64 string that appendPhotoLine may fold.
        final String photoBytesAsString = new String(Base64.encode(photoBytes, 2));
        if (!TextUtils.isEmpty(photoBytesAsString)) {
            appendPhotoLine(photoBytesAsString, photoType);
        }
        return this;
    }

    /**
     * Builds the PHOTO line in a separate buffer so it can be folded before it is added to
     * mBuilder.
     */
    public void appendPhotoLine(final String encodedValue, final String photoType) {
        StringBuilder tmpBuilder = new StringBuilder();
        tmpBuilder.append("PHOTO");
        tmpBuilder.append(VCARD_PARAM_SEPARATOR);
        tmpBuilder.append(mIsV30OrV40 ? VCARD_PARAM_ENCODING_BASE64_AS_B
                : VCARD_PARAM_ENCODING_BASE64_V21);
        tmpBuilder.append(VCARD_PARAM_SEPARATOR);

        // The image type follows the same TYPE= rule as every other type parameter.
        appendTypeParameter(tmpBuilder, photoType);
        tmpBuilder.append(VCARD_DATA_SEPARATOR);
        tmpBuilder.append(encodedValue);

        String tmpStr = tmpBuilder.toString();
        tmpBuilder = new StringBuilder();

        // 3.0 and 4.0 fold the line: CRLF and one space follow the 74th character, then every 73
        // more, so each physical line, continuation space included, is 74 characters; 2.1 writes
        // one unfolded line.
        if (mIsV30OrV40) {
            final int length = tmpStr.length();
            int size = 73;
            int lines = 0;

            for (int i = 0; i < length; i++) {
                tmpBuilder.append(tmpStr.charAt(i));
                lines += 1;
                if (lines > size) {
                    tmpBuilder.append("\r\n"
                            + VCARD_WS);
                    lines = 0;
                    size = 72;
                }
            }
        } else {
            tmpBuilder.append(tmpStr);
        }
        mBuilder.append(tmpBuilder.toString());
        // The second CRLF leaves a blank line after the photo data.
        mBuilder.append(VCARD_END_OF_LINE);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public VCardBuilder appendPid(final String PID) {
        if (!TextUtils.isEmpty(PID)) {
            appendLine("X-IS-PID", PID);
        }
        return this;
    }

    public VCardBuilder appendPostal(final int type, final String label,
            final HashMap<Integer, String> elements, final boolean isPrimary) {
        return appendPostal(type, label, elements, isPrimary, null);
    }

    public VCardBuilder appendPostal(final int type, final String label,
            final HashMap<Integer, String> addressToUsing,
            final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        // Both branches call appendPostalLine with emptyOnNull false, so an entry without address
        // data writes no ADR line in either mode.
        if (mIsDoCoMo){
            appendPostalsForDoCoMo(type, label, addressToUsing, isPrimary, extraData);
        }else{
            appendPostalsForGeneric(type, label, addressToUsing, isPrimary, extraData);
        }
        return this;
    }

    /**
     * Writes one ADR line from tryConstructPostalStruct; a null result either ends the call or,
     * with emptyOnNull, writes ADR with an empty value and no CHARSET or ENCODING.
     */
    public void appendPostalLine(final int type, final String label, final HashMap<Integer, String> addressToUsing,
            final boolean isPrimary, final boolean emptyOnNull, final VCardEntry.ExtraData extraData) {
        final PostalStruct postalStruct = tryConstructPostalStruct(addressToUsing);
        final boolean reallyUseQuotedPrintable;
        final boolean appendCharset;
        final String addressValue;

        if (postalStruct == null){
            if (emptyOnNull) {
                reallyUseQuotedPrintable = false;
                appendCharset = false;
                addressValue = "";
            } else {
                return;
            }
        } else {
            reallyUseQuotedPrintable = postalStruct.reallyUseQuotedPrintable;
            appendCharset = postalStruct.appendCharset;
            addressValue = postalStruct.addressData;
        }

        final String typeAsString;
        // Parameter order is extraData, PREF, then the type, as for ORG.
        final List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }
        if (isPrimary) {
            parameterList.add("PREF");
        }
        switch (type) {
            case 1: {
                typeAsString = "HOME";
                parameterList.add(typeAsString);
                break;
            }
            case 2: {
                typeAsString = "WORK";
                parameterList.add(typeAsString);
                break;
            }
            case 3: {
                typeAsString = "OTHER";
                parameterList.add(typeAsString);
                break;
            }
            case 0: {
                if (!TextUtils.isEmpty(label)&& VCardUtils.containsOnlyAlphaDigitHyphen(label)) {
                    typeAsString = VCARD_X_TAG + label;
                    parameterList.add(typeAsString);
                }
                break;
            }
            default: {
                Log.e(LOG_TAG, "Unknown StructuredPostal type: " + type);
                break;
            }
        }

        // CHARSET and ENCODING come from PostalStruct because the value was already encoded when
        // it was built.
        mBuilder.append("ADR");
        if (!parameterList.isEmpty()) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            appendTypeParameters(parameterList);
        }

        if (appendCharset) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }

        if (reallyUseQuotedPrintable) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(VCARD_PARAM_ENCODING_QP);
        }

        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(addressValue);
        mBuilder.append(VCARD_END_OF_LINE);

    }

    public void appendPostalsForDoCoMo(final int type, final String label,
            final HashMap<Integer, String> addressToUsing, final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        appendPostalLine(type, label, addressToUsing, isPrimary, false, extraData);
    }

    public void appendPostalsForGeneric(final int type, final String label,
            final HashMap<Integer, String> addressToUsing, final boolean isPrimary, final VCardEntry.ExtraData extraData) {
        appendPostalLine(type, label, addressToUsing, isPrimary, false, extraData);
    }

    /**
     * Unlike most appenders here there is no emptiness check, so this line is written on every
     * call.
     */
    public VCardBuilder appendProfileKey(final String PROFILE_KEY) {
        appendLine("X-IS-PROFILE-KEY", PROFILE_KEY);
        return this;
    }

    public VCardBuilder appendPyCorp(final String CORP_PINYIN) {
        if (!TextUtils.isEmpty(CORP_PINYIN)) {
            appendLine("X-IS-PY-CORP", CORP_PINYIN);
        }
        return this;
    }

    /**
     * Written straight to mBuilder without escaping or parameters, as first;last; empty inputs
     * become empty parts, so both empty give X-IS-PY-NAME:;.
     */
    public VCardBuilder appendPyName(String FIRST_PINYIN,String LAST_PINYIN) {
        final String firstPYName = TextUtils.isEmpty(FIRST_PINYIN) ? "" : FIRST_PINYIN;
        final String lastPYName = TextUtils.isEmpty(LAST_PINYIN) ? "" : LAST_PINYIN;
        mBuilder.append("X-IS-PY-NAME");
        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(firstPYName);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(lastPYName);
        mBuilder.append(VCARD_END_OF_LINE);
        return this;
    }

    public VCardBuilder appendSNS(int protocol, String typeCustom, String data) {
        return appendSNS(protocol, typeCustom, data, null);
    }

    /**
     * Skips empty data. Protocol 0 uses typeCustom when present, codes 1 to 24 and 999 map to
     * fixed uppercase names, and any other code adds no type; the value is escaped with no CHARSET
     * or quoted-printable.
     */
    public VCardBuilder appendSNS(int protocol, String typeCustom, String data,
            VCardEntry.ExtraData extraData) {

        if (!TextUtils.isEmpty(data)) {

            List<String> parameterList = new ArrayList<String>();
            if (extraData != null) {
                extraData.build(parameterList);
            }

            switch (protocol) {
                case 0:
                    if (!TextUtils.isEmpty(typeCustom)) {
                        parameterList.add(typeCustom);
                    }
                    break;
                case 1:
                    parameterList.add("FACEBOOK");
                    break;
                case 2:
                    parameterList.add("TWITTER");
                    break;
                case 3:
                    parameterList.add("LINKEDIN");
                    break;
                case 4:
                    parameterList.add("MYSPACE");
                    break;
                case 5:
                    parameterList.add("FLICKR");
                    break;
                case 6:
                    parameterList.add("BEBO");
                    break;
                case 7:
                    parameterList.add("ORKUT");
                    break;
                case 8:
                    parameterList.add("STUDIVZ");
                    break;
                case 9:
                    parameterList.add("XING");
                    break;
                case 10:
                    parameterList.add("SKYROCK");
                    break;
                case 11:
                    parameterList.add("TUENTI");
                    break;
                case 12:
                    parameterList.add("NETLOG");
                    break;
                case 13:
                    parameterList.add("BADOO");
                    break;
                case 14:
                    parameterList.add("RENREN");
                    break;
                case 15:
                    parameterList.add("WEIBO");
                    break;
                case 16:
                    parameterList.add("KAIXIN");
                    break;
                case 17:
                    parameterList.add("WRETCH");
                    break;
                case 18:
                    parameterList.add("MIXI");
                    break;
                case 19:
                    parameterList.add("GREE");
                    break;
                case 20:
                    parameterList.add("CYWORLD");
                    break;
                case 21:
                    parameterList.add("ME2DAY");
                    break;
                case 22:
                    parameterList.add("GOOGLE+");
                    break;
                case 23:
                    parameterList.add("WECHAT");
                    break;
                case 24:
                    parameterList.add("WHATSAPP");
                    break;
                case 999:
                    parameterList.add("OTHER");
                    break;
            }
            appendLine("X-IS-SNS", parameterList, data, false, false);
        }
        return this;
    }

    /**
     * Writes X-IS-TAKE-ADR as latitude;longitude;name, skipping the line only when both
     * coordinates are exactly 0.
     */
    public VCardBuilder appendTakeAddr(final double LATITUDE, final double LONGITUDE,final String NAME) {
        if (LATITUDE == 0 && LONGITUDE == 0) {
            return this;
        }

        // Coordinates use StringBuilder.append(double), the same text as Double.toString, so 31.2
        // stays 31.2.
        final String latitude = new StringBuilder().append(LATITUDE).toString();
        final String longitude = new StringBuilder().append(LONGITUDE).toString();
        final String addressName = NAME == null ? "" : NAME;
        // CHARSET and quoted-printable depend on the name only; a null name becomes an empty part.
        final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable && !VCardUtils.containsOnlyNonCrLfPrintableAscii(addressName));
        final boolean needCharset = !VCardUtils.containsOnlyPrintableAscii(addressName);

        final String encodingAsString;
        final String latitudeAsString;
        final String longitudeAsString;
        final String addressNameAsString;

        mBuilder.append("X-IS-TAKE-ADR");
        if (needCharset) {
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(mVCardCharsetParameter);
        }
        if (reallyUseQuotedPrintable) {
            encodingAsString = VCARD_PARAM_ENCODING_QP;
            mBuilder.append(VCARD_PARAM_SEPARATOR);
            mBuilder.append(encodingAsString);

            // Under quoted-printable the coordinates are encoded too, so 1.5 becomes =31=2E=35.
            latitudeAsString = encodeQuotedPrintable(latitude);
            longitudeAsString = encodeQuotedPrintable(longitude);
            addressNameAsString = encodeQuotedPrintable(addressName);
        }else{
            encodingAsString = null;

            latitudeAsString = escapeCharacters(latitude);
            longitudeAsString = escapeCharacters(longitude);
            addressNameAsString = escapeCharacters(addressName);
        }

        // The separators between the three parts are written here, outside the encoding, so they
        // stay literal.
        mBuilder.append(VCARD_DATA_SEPARATOR);
        mBuilder.append(latitudeAsString);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(longitudeAsString);
        mBuilder.append(VCARD_ITEM_SEPARATOR);
        mBuilder.append(addressNameAsString);
        mBuilder.append(VCARD_END_OF_LINE);

        return this;
    }

    /**
     * Does nothing for null data; the fields are passed on as they are.
     */
    public VCardBuilder appendTakeAddr(final VCardEntry.TakeAddrData data) {
        if (data != null){
            appendTakeAddr(data.latitude, data.longtitude, data.addressName);
        }
        return this;
    }

    /**
     * Writes a TEL line: a fixed mapping from phone type to TYPE values, then PREF last, then the
     * number. Unlike EMAIL, PREF comes after the type and extraData parameters.
     */
    public void appendTelLine (
            final Integer typeAsObject, final String label,
            final String encodedValue, boolean isPrimary, final VCardEntry.ExtraData extraData) {
        // The separator after TEL is written before any parameter is known, so every TEL line
        // carries it.
        mBuilder.append("TEL");
        mBuilder.append(VCARD_PARAM_SEPARATOR);

        List<String> parameterList = new ArrayList<String>();

        int type = 0;
        if (typeAsObject == null) {
            // For unknown type, use 7 (will be "OTHER").
            type = 7;
        } else {
            type = typeAsObject;
        }

        if (extraData != null) {
            extraData.build(parameterList);
        }

        // Several types add two values, for example 5 gives HOME and FAX and 17 gives WORK and
        // CELL; types 6 and 18 use VOICE instead of PAGER in mIsDoCoMo mode.
        switch (type) {
            case 1: {
                List<String> tmpList = Arrays.asList("HOME");
                parameterList.addAll(tmpList);
                break;
            }
            case 3: {
                List<String> tmpList = Arrays.asList("WORK");
                parameterList.addAll(tmpList);
                break;
            }
            case 7: {
                parameterList.add("OTHER");
                break;
            }
            // Custom type 0 without a label adds nothing. A mobile label gives CELL; in 3.0 or
            // 4.0, or for a label valid in 2.1, the label is used as is; otherwise only a label of
            // letters, digits and hyphens is kept, with VCARD_X_TAG in front.
            case 0: {
                if (!TextUtils.isEmpty(label)) {
                    if (VCardUtils.isMobilePhoneLabel(label)) {
                        parameterList.add("CELL");
                    } else if (mIsV30OrV40 ||
                    		VCardUtils.isValidInV21ButUnknownToContactsPhoteType(label)) {
                        parameterList.add(label);
                    } else if (VCardUtils.containsOnlyAlphaDigitHyphen(label)) {
                        parameterList.add(VCARD_X_TAG + label);
                    }
                }
                break;
            }
            case 5: {
                List<String> tmpList = Arrays.asList("HOME", "FAX");
                parameterList.addAll(tmpList);
                break;
            }
            case 4: {
                List<String> tmpList = Arrays.asList("WORK", "FAX");
                parameterList.addAll(tmpList);
                break;
            }
            case 2: {
                parameterList.add("CELL");
                break;
            }
            case 6: {
                if (mIsDoCoMo) {
                    parameterList.add("VOICE");
                } else {
                    parameterList.add("PAGER");
                }
                break;
            }
            case 9: {
                List<String> tmpList = Arrays.asList("CAR");
                parameterList.addAll(tmpList);
                break;
            }
            // Type 10 forces PREF along with WORK, and type 12 forces PREF with no type, whatever
            // isPrimary was.
            case 10: {
                parameterList.add("WORK");
                isPrimary = true;
                break;
            }
            case 11: {
                List<String> tmpList = Arrays.asList("ISDN");
                parameterList.addAll(tmpList);
                break;
            }
            case 12: {
                isPrimary = true;
                break;
            }
            case 13: {
                List<String> tmpList = Arrays.asList("OTHER", "FAX");
                parameterList.addAll(tmpList);
                break;
            }
            case 15: {
                List<String> tmpList = Arrays.asList("TLX");
                parameterList.addAll(tmpList);
                break;
            }
            case 17: {
                List<String> tmpList = Arrays.asList("WORK", "CELL");
                parameterList.addAll(tmpList);
                break;
            }
            case 18: {
                List<String> tmpList = Arrays.asList("WORK");
                parameterList.addAll(tmpList);
                if (mIsDoCoMo) {
                    parameterList.add("VOICE");
                } else {
                    parameterList.add("PAGER");
                }
                break;
            }
            case 20: {
                List<String> tmpList = Arrays.asList("MSG");
                parameterList.addAll(tmpList);
                break;
            }
        }

        if (isPrimary) {
            parameterList.add("PREF");
        }

        // With no extraData parameters, a type missing from the switch and isPrimary false leave
        // the list empty, and appendUncommonPhoneType then chooses the parameter.
        if (parameterList.isEmpty()) {
            appendUncommonPhoneType(mBuilder, type);
        } else {
            appendTypeParameters(parameterList);
        }
        mBuilder.append(VCARD_DATA_SEPARATOR);
        // The number is appended without escapeCharacters, as appendPhone gave it.
        mBuilder.append(encodedValue);
        mBuilder.append(VCARD_END_OF_LINE);
    }

    public VCardBuilder appendUID(final String UID) {
        if (!TextUtils.isEmpty(UID)) {
            appendLine("X-IS-UID", UID);
        }
        return this;
    }

    /**
     * Appends DATA verbatim with no escaping and no line end, so DATA must hold its own complete
     * CRLF-ended lines.
     */
    public VCardBuilder appendUnknownData(final String DATA) {
        if (!TextUtils.isEmpty(DATA)) {
            mBuilder.append(DATA);
        }
        return this;
    }

    public VCardBuilder appendWebsite(final int type, final String typeCustom, final String website) {
        return appendWebsite(type, typeCustom, website, null);
    }

    /**
     * Trims, adds extraData parameters then the type, and writes URL only when the trimmed address
     * is not empty; type codes outside 0 to 7 add no type.
     */
    public VCardBuilder appendWebsite(final int type, final String typeCustom, String website,
            final VCardEntry.ExtraData extraData) {

        if (website != null) {
            website = website.trim();
        }
        List<String> parameterList = new ArrayList<String>();
        if (extraData != null) {
            extraData.build(parameterList);
        }
        switch (type) {
            case 0: {
                if (!TextUtils.isEmpty(typeCustom)) {
                    parameterList.add(typeCustom);
                }
                break;
            }
            case 1: {
                parameterList.add("HOMEPAGE");
                break;
            }
            case 2: {
                parameterList.add("BLOG");
                break;
            }
            case 3: {
                parameterList.add("PROFILE");
                break;
            }
            case 4: {
                parameterList.add("HOME");
                break;
            }
            case 5: {
                parameterList.add("WORK");
                break;
            }
            case 6: {
                parameterList.add("FTP");
                break;
            }
            case 7: {
                parameterList.add("OTHER");
                break;
            }
        }

        // CHARSET and quoted-printable are detected from the website text.
        final boolean reallyUseQuotedPrintable = (mShouldUseQuotedPrintable &&
                !VCardUtils.containsOnlyNonCrLfPrintableAscii(website));
        final boolean reallyAppendCharset = !VCardUtils.containsOnlyPrintableAscii(website);

        if (!TextUtils.isEmpty(website)) {
            appendLine("URL", parameterList, website, reallyAppendCharset, reallyUseQuotedPrintable);
        }

        return this;
    }

    /**
     * @see #appendWebsite(int, String, String, VCardEntry.ExtraData)
     * @deprecated Use
     * {@link #appendWebsite(int, String, String, VCardEntry.ExtraData)} instead
     */
    @Deprecated
    public VCardBuilder appendWebsite(String website) {
        // Trimmed, written without parameters, with CHARSET and quoted-printable detected through
        // appendLineWithCharsetAndQPDetection.
        if (website != null) {
            website = website.trim();
        }

        if (!TextUtils.isEmpty(website)) {
            appendLineWithCharsetAndQPDetection("URL", website);
        }
        return this;
    }

    /**
     * Starts a new card in a fresh buffer with BEGIN and VERSION; it also sets mEndMark to null,
     * so a card started by calling clear() after construction gets no AUTHOR line.
     */
    public void clear() {
        mBuilder = new StringBuilder();
        mEndAppended = false;
        mEndMark = null;
        appendLine("BEGIN", VCARD_DATA_VCARD);

        final String versionString;
        // 4.0 is checked before 3.0 and 2.1; flags matching none still get VERSION 2.1, with a
        // warning logged.
        if (VCardConfig.isVersion40(mVCardType)) {
            versionString = "4.0";
        } else if (VCardConfig.isVersion30(mVCardType)) {
            versionString = "3.0";
        } else if (VCardConfig.isVersion21(mVCardType)) {
            versionString = "2.1";
        } else {
            Log.w(LOG_TAG, "Unknown vCard version detected.");
            versionString = "2.1";
        }

        appendLine("VERSION", versionString);
    }

    /**
     * Size in bytes, under the platform default charset, of the text so far, before the closing
     * lines toString adds; each call copies the whole buffer.
     */
    public int getCurrentSize() {
        return mBuilder.toString().getBytes().length;
    }

    @Override
    public String toString() {
        // The closing lines are added on the first call only; later calls return the same text,
        // and anything appended after that call ends up after END:VCARD.
        if (!mEndAppended) {
            if (mEndMark != null) {
                // AUTHOR is written directly with the end mark, without escaping.
                mBuilder.append("AUTHOR:" + mEndMark + VCARD_END_OF_LINE);
            }
            // mIsDoCoMo cards get four extra closing properties, three of them with empty values.
            if (mIsDoCoMo) {
                appendLine("X-CLASS", VCARD_DATA_PUBLIC);
                appendLine("X-REDUCTION", "");
                appendLine("X-NO", "");
                appendLine("X-DCM-HMN-MODE", "");
            }
            appendLine("END", VCARD_DATA_VCARD);
            mEndAppended = true;
        }
        return mBuilder.toString();
    }
}
