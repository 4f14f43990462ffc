/*
 * Maps content URIs under the com.jgxxjs.yzj.xt authority to MIME types and table names. The
 * static block gives each path an integer match code. getType and getTableName both switch on
 * uriMatcher.match(uri), so a code needs a case in both switches for its URI to work for typing
 * and for table access. The public Uri constants are what data helpers hand out, for example
 * XTMsgCacheDataHelper.getContentUri and XTParticipantDataHelper.getContentUri.
 */
package com.melvenix.android.dao;

import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.galvonex.checkin.data.database.DASignConfigOfflineItem;
import com.galvonex.checkin.data.database.DASignItem;
import com.galvonex.checkin.data.database.DASignOfflineItem;
import com.galvonex.checkin.data.database.DASignPointItem;
import com.galvonex.filestore.database.FileDownloadStoreItem;

public class XTMelvenixProvider extends XTBaseProvider {

    /**
     * Match code 13; getTableName resolves it to the store name of GroupCacheItem.
     */
    public static final Uri messageUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_message");

    /**
     * Match code 14, backed by MsgCacheItem's store; XTMsgCacheDataHelper reports this URI when
     * its useMelvenixUri flag is false.
     */
    public static final Uri msgCacheUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_msg_cache");

    /**
     * Match code 15, backed by ParticipantCacheItem's store; XTParticipantDataHelper reports it
     * unless setUseMelvenixUri(true) was called.
     */
    public static final Uri participantUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_participant");

    /**
     * Match code 17, backed by PublicGroupCacheItem's store.
     */
    public static final Uri publicGroupUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_public_group");

    public static final Uri tagUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_tag");
    /**
     * Codes 20 and 21 have a case in getType but none in getTableName, so resolving a table for
     * these URIs throws IllegalArgumentException.
     */
    public static final Uri todoNoticeTagUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_todo_notice_tag");
    public static final Uri todoNoticeNewUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_todo_notice_new");
    /**
     * Match code 25; getTableName returns the literal table name HybridStorage instead of a store
     * item's name.
     */
    public static final Uri hybridStorageUri = Uri.parse("content://com.jgxxjs.yzj.xt/HybridStorage");

    /**
     * Match code 22, resolved to DASignConfigOfflineItem's store.
     */
    public static final Uri checkinConfigUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_checkin_config");

    /**
     * Match code 23, resolved to DASignItem's store.
     */
    public static final Uri checkinSignUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_checkin_sign");

    /**
     * Match code 26, resolved to DASignPointItem's store.
     */
    public static final Uri checkinPointUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_checkin_point");

    /**
     * Match code 24, resolved to DASignOfflineItem's store.
     */
    public static final Uri checkinSignOfflineUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_checkin_sign_offline");

    /**
     * Match code 27, resolved to FileDownloadStoreItem's store.
     */
    public static final Uri fileStorageDownloadUri = Uri.parse("content://com.jgxxjs.yzj.xt/xt_file_storage_download");

    static {
        // Codes are not in path order but must stay unique. Renumbering one means changing the
        // matching case in both getType and getTableName.
        registerUri("xt_message", 13);
        registerUri("xt_msg_cache", 14);
        registerUri("xt_participant", 15);
        registerUri("xt_public_group", 17);
        // xt_todo_notice has no Uri constant in this class, and its code 18 is handled only by
        // getType.
        registerUri("xt_todo_notice", 18);
        registerUri("xt_todo_notice_new", 21);
        registerUri("xt_todo_notice_tag", 20);
        registerUri("HybridStorage", 25);
        registerUri("xt_checkin_config", 22);
        registerUri("xt_checkin_sign", 23);
        registerUri("xt_checkin_sign_offline", 24);
        registerUri("xt_checkin_point", 26);
        registerUri("xt_file_storage_download", 27);

    }

    /**
     * 类型，比如vnd.android.cursor.dir/test
     */
    @Override
    public String getType(Uri uri) {
        // Every known code reports a vnd.android.cursor.dir type, so each URI stands for a set of
        // rows rather than one item. Anything unmatched reaches the default and throws.
        switch (uriMatcher.match(uri)) {
            case 13:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_message";

            case 14:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_msg_cache";

            case 15:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_participant";

            case 17:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_public_group";

            case 18:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice";

            case 20:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_tag";

            case 21:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_new";

            case 25:
                return "vnd.android.cursor.dir/vnd.melvenix.HybridStorage";

            case 22:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_config";

            case 23:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign";

            case 24:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign_offline";

            case 26:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_point";
            case 27:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_file_storage_download";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected String getTableName(Uri uri) {
        // Most cases return getStoreName() of a store item's DUMY instance, so the item class owns
        // the table name. Codes 18, 20 and 21 fall to the default here and throw.
        switch (uriMatcher.match(uri)) {
            case 13:
                // The xt_message path (13) reads and writes GroupCacheItem's store.
                return GroupCacheItem.DUMY.getStoreName();

            case 14:
                return MsgCacheItem.DUMY.getStoreName();

            case 15:
                return ParticipantCacheItem.DUMY.getStoreName();

            case 17:
                return PublicGroupCacheItem.DUMY.getStoreName();


            case 25:
                return "HybridStorage";
            case 26:
                return DASignPointItem.DUMY.getStoreName();

            // The checkin config path reads the offline config item's store.
            case 22:
                return DASignConfigOfflineItem.DUMY.getStoreName();

            case 23:
                return DASignItem.DUMY.getStoreName();

            case 24:
                return DASignOfflineItem.DUMY.getStoreName();
            case 27:
                return FileDownloadStoreItem.DUMY.getStoreName();
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
