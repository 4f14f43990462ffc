/*
 * Saves person records through a content provider, with update(Object) routing into an upsert.
 * upsertPerson turns a PersonDetail into ContentValues, derives the sortLetter and sortLetterSort
 * columns from pinyin, tries an update keyed by personId and inserts only when no row changed. The
 * constructor flag chooses which provider URI getContentUri reports. findPerson returns null, and
 * the delete methods return 0 without querying.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTPersonDataContentProviderHelper extends AbstractDataHelper {

    private Context context;
    /**
     * Overwritten by every constructor; true selects MelvenixProvider.OUT_PERSON_URI.
     */
    private boolean useMelvenixUri = true;

    public XTPersonDataContentProviderHelper(Context context) {
        // Uses the MelvenixProvider person URI by default.
        this(context, true);
    }

    /**
     * isLoadData is read only to select the content URI.
     */
    public XTPersonDataContentProviderHelper(Context context, boolean isLoadData) {
        super(context);
        this.context = context;
        this.useMelvenixUri = isLoadData;
    }

    @Override
    public void bulkInsert(List list) {

    }

    @Override
    public Object query(String id) {
        // Forwards to findPerson, which returns null here.
        return findPerson(id);
    }

    public PersonDetail findPerson(String id) {
        PersonDetail p = null;

        return p;
    }


    @Override
    public int delelteItem(Object obj) {
        // The cast throws ClassCastException unless obj is a PersonDetail.
        PersonDetail p = (PersonDetail) obj;
        return deletePerson(p);
    }

    public int deletePerson(PersonDetail p) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int limit) {
        return 0;
    }

    @Override
    public int update(Object obj) {
        PersonDetail p = (PersonDetail) obj;
        return updatePerson(p);
    }

    /**
     * Updating a person with no stored row inserts it, because this goes through upsertPerson.
     */
    public int updatePerson(PersonDetail p) {
        return upsertPerson(p);
    }

    /**
     * Inserts or updates a person.
     *
     * @param person The person to be inserted or updated;
     * @return The number of rows updated, 0 when the person was inserted, -1 when saving failed;
     */
    public int upsertPerson(PersonDetail person) {
        // A null person writes nothing and returns 0, the same value a successful insert returns,
        // so 0 alone does not show that a row was written.
        if (person == null) {
            return 0;
        }
        try {
            String id = person.id;
            ContentValues values = new ContentValues();
            // These columns are put on every call, so each update overwrites their stored values.
            // name is also trimmed.
            values.put("personId", StringUtils2.nullToEmpty(person.id));
            values.put("wbUserId", StringUtils2.nullToEmpty(person.wbUserId));
            values.put("name", StringUtils2.nullToEmpty(person.name).trim());

            // pinyin, jobTitle, clientId and lastUseTime are put only when present, so an update
            // keeps what the row already holds for them.
            if (!StringUtils2.isEmpty(person.pinyin)) {
                values.put("pinyin", StringUtils2.nullToEmpty(person.pinyin).trim());
            }
            values.put("defaultPhone", StringUtils2.nullToEmpty(person.defaultPhone));
            values.put("department", StringUtils2.nullToEmpty(person.department));

            if (!StringUtils2.isEmpty(person.jobTitle)) {
                values.put("jobTitle", StringUtils2.nullToEmpty(person.jobTitle));
            }

            values.put("photoId", StringUtils2.nullToEmpty(person.photoId));
            values.put("photoUrl", StringUtils2.nullToEmpty(person.photoUrl));
            values.put("hasOpened", person.hasOpened);
            values.put("status", person.status);

            if (!StringUtils2.isEmpty(person.clientId)) {
                values.put("clientId", person.clientId);
            }

            values.put("menu", StringUtils2.nullToEmpty(person.menuStr));
            values.put("note", StringUtils2.nullToEmpty(person.note));
            values.put("subscribe", person.subscribe);
            values.put("share", person.share);
            values.put("extstatus", person.extstatus);
            values.put("fold", person.fold);
            values.put("manager", person.manager);
            values.put("reply", person.reply);
            values.put("canUnsubscribe", person.canUnsubscribe);
            values.put("i18nNames", StringUtils2.nullToEmpty(person.i18nNames));
            values.put("activeTime", person.activeTime);

            values.put("greeted", person.greeted);
            values.put("oid", person.oid);
            values.put("eid", person.eid);
            values.put("gender", person.gender);

            values.put("friendRemarks", person.friendRemarks);
            values.put("remindRegisterTime", person.remindRegisterTime);

            values.put("remark_name", person.remark_name);
            values.put("remark_companyname", person.remark_companyname);
            values.put("remark", person.remark);
            values.put("company", person.company);

            // 最后使用时间
            if (!StringUtils2.isEmpty(person.lastUseTime)) {
                values.put("lastUseTime", person.lastUseTime);
            }

            // 拼音
            values.put("sortLetter", "#");
            values.put("sortLetterSort", "Z#");
            // With pinyin already present, only the columns are set; person.sortLetter on the
            // object is left unchanged, unlike in the branch below.
            if (!TextUtils.isEmpty(person.pinyin)) {
                // Example: pinyin 'zhang' gives 'Z' for both columns. A pinyin starting with a
                // digit keeps the defaults.
                String c = person.pinyin.substring(0, 1).toUpperCase();
                if (c.matches("[A-Z]")) {
                    values.put("sortLetter", c);
                    values.put("sortLetterSort", c);
                }
            } else {
                // 没有pinyin，去取一个
                if (!StringUtils2.isBlank(person.name)) {
                    // This branch writes the computed pinyin, and a matching sortLetter, back onto
                    // the passed person, so the caller's object changes.
                    person.pinyin = PinyinUtils.toPinyin(person.name);
                    values.put("pinyin", person.pinyin);//更新拼音
                    // toPinyin never returns an empty string: a name without letters gives "#".
                    String c = person.pinyin.substring(0, 1).toUpperCase();
                    if (c.matches("[A-Z]")) {
                        person.sortLetter = c;
                        values.put("sortLetter", c);
                        values.put("sortLetterSort", c);
                    }
                }
            }

            String where = "personId=?";
            String[] args = new String[]{person.id};
            // The update runs first. When no row matches, the insert runs and the method still
            // returns 0. Example: an existing person returns 1, a new person returns 0.
            int count = update(values, where, args);
            if (count <= 0) {
                insert(values);
            }
            return count;
        } catch (Exception ex) {
            // All failures, including an insert failure, are reported as -1.
            return -1;
        }
    }

    @Override
    protected Uri getContentUri() {
        // true selects MelvenixProvider.OUT_PERSON_URI; false selects
        // YZJkdweiboProvider.PERSON_URI.
        if (useMelvenixUri)
            return MelvenixProvider.OUT_PERSON_URI;
        else
            return YZJkdweiboProvider.PERSON_URI;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

}
