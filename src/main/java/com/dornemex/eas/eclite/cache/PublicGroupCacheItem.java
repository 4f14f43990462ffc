/*
 * Reads public-account group records from the shared StoreManager database and also declares that
 * table's schema and index. loadGroup queries rows by groupId, and cursor2groups turns them into
 * Group objects with a small subset of the columns filled. The first match then gets its last
 * message from MsgCacheItem and is passed to GroupCacheItem.loadPaticipant before it is returned.
 */
package com.dornemex.eas.eclite.cache;

import android.database.Cursor;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;

import java.util.LinkedList;
import java.util.List;

/**
 * 公共账号群组信息缓存记录
 * 
 */
public class PublicGroupCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();

	/**
	 * Walks the cursor exactly getCount() times and maps only nine columns; every other schema
	 * column keeps the Group default. The cursor is always closed here, so callers must not reuse
	 * it. Any exception discards the partial list and returns null, which is different from an
	 * empty list for zero rows.
	 */
	private static List<Group> cursor2groups(Cursor c) {
		List<Group> groups = new LinkedList<Group>();
		try {
			final int len = c.getCount();
			// On an empty cursor len is 0, so the loop never reads the unpositioned row.
			c.moveToFirst();
			for (int i = 0; i < len; i++) {
				Group g = new Group();
				g.groupId = c.getString(c.getColumnIndex("groupId"));
				g.groupType = c.getInt(c.getColumnIndex("groupType"));
				g.groupName = c.getString(c.getColumnIndex("groupName"));
				g.status = c.getInt(c.getColumnIndex("status"));
				g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
				g.lastMsgSendTime = c.getString(c
						.getColumnIndex("lastMsgSendTime"));
				g.lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
				g.managerIds = c.getString(c.getColumnIndex("managerIds"));
				g.updateFlag = c.getString(c.getColumnIndex("updateFlag"));
				groups.add(g);
				c.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			groups = null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return groups;
	}
	
	public static Group loadGroup(String groupId) {
		StoreManager sm = StoreManager.getInstance();
		String sql = "SELECT * FROM PublicGroupCacheItem WHERE groupId=?";
		String[] args = new String[] { groupId };
		// cursor2groups returns null on failure, so null is checked before isEmpty here.
		List<Group> paticipants = cursor2groups(sm.getReadableDatabase().rawQuery(sql, args));
		if (paticipants == null || paticipants.isEmpty()) {
			return null;
		}
		// groupId is not unique in the schema, so if several rows match, only the first returned
		// row is used.
		Group g = paticipants.get(0);

		// lastMsg is left unset when lastMsgId is null or empty, so no message lookup is
		// attempted.
		if (!StringUtils2.isEmpty(g.lastMsgId)) {
			g.lastMsg = MsgCacheItem.loadMsg(g.groupId, g.lastMsgId);
		}

		// The return value is ignored, so any effect on the result comes through the group object
		// that is passed in.
		GroupCacheItem.loadPaticipant(g);

		return g;
	}

	/**
	 * 建表sql
	 */
	@Override
	public String getCreateSQL() {
		// Columns such as publicId, tag, fold and the draft fields are defined here but are not
		// read by cursor2groups.
		return "CREATE TABLE PublicGroupCacheItem ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "groupId VARCHAR NOT NULL ,"
				+ "publicId VARCHAR,"
				+ "groupType INTEGER NOT NULL  DEFAULT 1, "
				+ "groupName VARCHAR, "
				+ "unreadCount INTEGER NOT NULL  DEFAULT 0, " // for message
				+ "unreadVdCount INTEGER NOT NULL  DEFAULT 0, " // for message
				+ "status INTEGER NOT NULL  DEFAULT 0, "
				+ "lastMsgId VARCHAR,"
				+ "lastMsgContent VARCHAR,"
				+ "lastMsgSendTime VARCHAR," + "lastUpdateTime VARCHAR,"
				+ "tag VARCHAR," // Tag of group in the list
				+ "manager INTEGER NOT NULL  DEFAULT 0," // 是否是管理员
				+ "subTag VARCHAR," // SubTag of group in the list
				+ "fold INTEGER NOT NULL  DEFAULT 0, " // Flag shows whether the
														// group's item is folded
														// in the list
				+ "menu VARCHAR,"
				+ "delFlag VARCHAR DEFAULT 0, "
				+ "paticipantCache VARCHAR,"
				+ "lastChangedTime VARCHAR, "
				+ "draftContent VARCHAR, "
				+ "notifyDesc VARCHAR, "
				+ "notifyType INTEGER, "
				+ "mentionUnreadCount INTEGER, "
				+ "stickFlag INTEGER DEFAULT 0, "
				+ "headerUrl VARCHAR, "
				+ "inputType INTEGER DEFAULT 0,"
				+ "mCallStatus INTEGER DEFAULT 0, "
				+ "mCallStartTime INTEGER DEFAULT 0, "
				+ "mCallPreStartTime INTEGER DEFAULT 0, "
				+ "mCallOrganizer VARCHAR, "
				+ "channelId VARCHAR, "
				+ "outFlag INTEGER NOT NULL  DEFAULT 0 , "
				+ "micDisable INTEGER NOT NULL  DEFAULT 0 ," 
				+ "managerIds VARCHAR,"
				+ "groupClass VARCHAR," 
				+ "appUpdateTime VARCHAR,"
				+ "extendUpdateTime VARCHAR, "
				+ "lastMsgType INTEGER NOT NULL DEFAULT -1," 
				+ "lastUnReadCount INTEGER NOT NULL DEFAULT 0,"
				+ "classifyId VARCHAR ,"
				+ "preFetchStatus INTEGER NOT NULL DEFAULT 0,"

				+ "participantsMD5 VARCHAR," // 群成员列表
				+ "param VARCHAR," // 扩展字段
				+ "updateFlag VARCHAR,"
				+ "robotUpdateTime INTEGER,"

				+ "syncedRobotUpdateTime INTEGER,"
				+ "lastMsgFromUserId VARCHAR,"

				+ "bigInputDraft VARCHAR,"

				+ "smallDraftDescriptor VARCHAR,"
				+ "bigDraftDescriptor VARCHAR,"

				+ "lastReadMsgId VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		// The composite index fits lookups that filter by publicId and list the newest
		// lastMsgSendTime first.
		return "CREATE INDEX PublicGroupCacheItemPID ON PublicGroupCacheItem(publicId, lastMsgSendTime desc);";
	}

}
