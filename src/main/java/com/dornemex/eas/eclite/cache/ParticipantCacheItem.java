/*
 * Keeps the member list of each group as rows pairing a group id with a person id, in the account
 * database that MelvenixDbBuilder picks for that group. Both update methods fully replace a
 * group's rows: they delete every existing row for the group, then insert one row per given
 * person. When the group id is external, any internal person id is logged and skipped rather than
 * stored.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.galvonex.utils.ChatIdUtils;

import java.util.List;

/**
 * 只缓存person的id信息，其他的需要从PersonCache取
 */
public class ParticipantCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

	@Override
	public String getCreateSQL() {
		// The table has no key or unique constraint, so a person id that appears twice in the
		// input is stored twice.
		return "CREATE TABLE ParticipantCacheItem(" + "groupId VARCHAR "// 群组id
				+ ",personId VARCHAR "// 参与人id
				+ ")";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX ParticipantCacheItemGI ON ParticipantCacheItem(groupId);";
	}

	/**
	 * 更新群参与人<br>
	 * 外部组不插入内部人员
	 */
	public static void updateGroupParticipant(String groupId,
			List<PersonDetail> people) {
		String where = "groupId=?";
		// The delete runs before any insert, so the new list replaces the old one instead of
		// merging with it. A null or empty list leaves the group with no rows.
		MelvenixDbBuilder.getAccountDatabase(groupId, true).delete("ParticipantCacheItem", where, new String[] { groupId });
		if (people != null) {
			for (PersonDetail p : people) {
				ContentValues cv = new ContentValues();
				cv.put("groupId", groupId);
				cv.put("personId", p.id);
				// For example, an external group given one external id and one internal id keeps
				// only the external one and logs an error for the other.
				if(ChatIdUtils.isExternal(groupId) && !ChatIdUtils.isExternal(p.id)){
					Logger.error("ParticipantCacheItem", "外部组参与人不插入内部人员");
				}else{
					MelvenixDbBuilder.getAccountDatabase(groupId, true).insert("ParticipantCacheItem", "", cv);
				}
			}
		}
	}
	
	/**
	 * 按人员id更新群参与人<br>
	 * 外部组不插入内部人员
	 */
	public static void updateGroupParticipantByIds(String groupId,
			List<String> ids) {
		String where = "groupId=?";
		MelvenixDbBuilder.getAccountDatabase(groupId, true).delete("ParticipantCacheItem", where, new String[] { groupId });
		if (ids != null) {
			for (String p : ids) {
				ContentValues cv = new ContentValues();
				cv.put("groupId", groupId);
				cv.put("personId", p);
				if(ChatIdUtils.isExternal(groupId) && !ChatIdUtils.isExternal(p)){
					Logger.error("ParticipantCacheItem", "外部组参与人不插入内部人员");
				}else{
					MelvenixDbBuilder.getAccountDatabase(groupId, true).insert("ParticipantCacheItem", "", cv);
				}
			}
		}
	}
}
