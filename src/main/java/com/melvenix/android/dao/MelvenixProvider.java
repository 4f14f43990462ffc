/*
 * Maps content URIs under the authority provider.example to integer codes through the inherited
 * registerUri and uriMatcher, then turns those codes into table names and MIME types. The static
 * block registers every path once, at class load, before either override can run. getTableName and
 * getType both switch on uriMatcher.match(uri) and throw IllegalArgumentException when a code has
 * no case. Codes 0 to 12 have MIME types but no table names, so getTableName throws for them. The
 * public Uri constants spell out the paths for callers such as EmotionDataHelper.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class MelvenixProvider extends BaseProvider {

    /**
     * Each constant's path must equal a string registered in the static block, or the matcher
     * gives no code for it. Example: EMOTION_URI's path "Emotion" is registered as 23.
     */
    public static final Uri TODO_URI = Uri.parse("content://provider.example/todo");
    public static final Uri MY_COMPANY_URI = Uri.parse("content://provider.example/mycompany");
    public static final Uri PHONE_PEOPLE_URI = Uri.parse("content://provider.example/phonepeople");


    public static final Uri OUT_GROUP_LIST_URI = Uri.parse("content://provider.example/out_grouplist");
    public static final Uri OUT_MSG_LIST_URI = Uri.parse("content://provider.example/out_msglist");
    public static final Uri OUT_MSG_UNREAD_URI = Uri.parse("content://provider.example/out_msgunread");
    public static final Uri OUT_PARTICIPANT_URI = Uri.parse("content://provider.example/out_participant");
    public static final Uri OUT_PERSON_URI = Uri.parse("content://provider.example/out_person");
    public static final Uri EMOTION_URI = Uri.parse("content://provider.example/Emotion");
    public static final Uri CONTACT_PERSON_URI = Uri.parse("content://provider.example/contact_person");


    static {
        // Codes 16 and 17 are not registered, and contact_person uses 24 even though it is listed
        // beside 14 and 15. Any new path needs a new code here plus a case in both switches.
        registerUri("status", 0);
        registerUri("groupstatus", 1);
        registerUri("groups", 2);
        registerUri("user", 3);
        registerUri("inbox", 4);
        registerUri("todo", 5);
        registerUri("draft", 6);
        registerUri("topic", 7);
        registerUri("network", 8);
        registerUri("dmthread", 9);
        registerUri("dm", 10);
        registerUri("sign", 11);
        registerUri("directmessagelion", 12);
        registerUri("searchhistory", 13);

        registerUri("mycompany", 14);
        registerUri("phonepeople", 15);
        registerUri("contact_person", 24);


        registerUri("out_grouplist", 18);
        registerUri("out_msglist", 19);
        registerUri("out_msgunread", 20);
        registerUri("out_participant", 21);
        registerUri("out_person", 22);
        registerUri("Emotion", 23);
    }

    @Override
    protected String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 14:
                return "MyCompany";
            case 15:
                return "PhonePeople";

            case 18:
                return "GroupCacheItem";
            case 19:
                return "MsgCacheItem";
            case 20:
                return "MsgUnreadCacheItem";
            case 21:
                return "ParticipantCacheItem";
            case 22:
                return "PersonCacheItem";
            case 23:
                return "Emotion";

            case 24:
                return "XTContactExtPersonCacheItem";
            case 13:
                return "SearchHistory";
        // Codes 0 to 12, and URIs that match no registered path, land here.
        default:
            throw new IllegalArgumentException("Unknown URI "+uri);
        }
    }

    /**
     * Every registered code from 0 to 15 and 18 to 24 returns a directory type of the form
     * vnd.android.cursor.dir/vnd.melvenix.<name>. The name part does not always match the path's
     * case; code 13 gives SEARCHHISTORY and code 18 gives Out_GroupList.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.melvenix.status";
            case 1:
                return "vnd.android.cursor.dir/vnd.melvenix.groupstatus";
            case 2:
                return "vnd.android.cursor.dir/vnd.melvenix.groups";
            case 3:
                return "vnd.android.cursor.dir/vnd.melvenix.user";
            case 4:
                return "vnd.android.cursor.dir/vnd.melvenix.inbox";
            case 5:
                return "vnd.android.cursor.dir/vnd.melvenix.todo";
            case 6:
                return "vnd.android.cursor.dir/vnd.melvenix.draft";
            case 7:
                return "vnd.android.cursor.dir/vnd.melvenix.topic";
            case 8:
                return "vnd.android.cursor.dir/vnd.melvenix.network";
            case 9:
                return "vnd.android.cursor.dir/vnd.melvenix.dmthread";
            case 10:
                return "vnd.android.cursor.dir/vnd.melvenix.dm";
            case 11:
                return "vnd.android.cursor.dir/vnd.melvenix.sign";
            case 12:
                return "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";

            case 13:
                return "vnd.android.cursor.dir/vnd.melvenix.SEARCHHISTORY";

            case 14:
                return "vnd.android.cursor.dir/vnd.melvenix.MyCompany";
            case 15:
                return "vnd.android.cursor.dir/vnd.melvenix.PhonePeople";

            case 18:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_GroupList";
            case 19:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_MsgList";
            case 20:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_MsgUnread";
            case 21:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_Participant";
            case 22:
                return "vnd.android.cursor.dir/vnd.melvenix.Out_Person";
            case 23:
                return "vnd.android.cursor.dir/vnd.melvenix.Emotion";

            case 24:
                return "vnd.android.cursor.dir/vnd.melvenix.contact_person";
        }
        // Reached only for codes without a case, because every case returns.
        throw new IllegalArgumentException("Unknown URI "+uri);
    }


}
