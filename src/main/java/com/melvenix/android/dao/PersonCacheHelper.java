/*
 * Caches person records in a table named PersonCacheItem, kept in one of two databases:
 * getDatabase returns CacheDatabase when isXt is true and SwitchableDatabase otherwise, and many
 * methods set that flag by checking whether an id ends with AppConfig.XT_SUFFIX. Writes turn a
 * PersonDetail into ContentValues through buildValues or saveDetail, which also derive pinyin and
 * the sortLetter/sortLetterSort pair used for alphabetical grouping. Reads go through queryPersons
 * and then cursorToDetail, which tolerates missing columns and parses the company and menu JSON.
 * The singleton instance and the synced-row count cached in AppConfig2.syncedCount are the only
 * shared state. The bulk writers use transactions and post a PersonChangedEvent on the main
 * thread; PersonTableSchema declares the table's columns.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.dbcache.CacheDatabase;
import com.galvonex.dbcache.SqlExecutor;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.domain.PersonBrief;
import com.galvonex.im.group.event.PersonChangedEvent;
import com.galvonex.log.Logger;
import com.galvonex.utils.SystemNameTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员缓存操作类
 */
public final class PersonCacheHelper {
	/**
	 * Created lazily by getInstance; it is read without the lock first and only assigned while
	 * holding the class lock.
	 */
	private static PersonCacheHelper instance;
	private static final String TAG = "j";

	private PersonCacheHelper() {
	}

	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one.
	 */
	public static PersonCacheHelper getInstance() {
		if (instance == null) {
			synchronized (PersonCacheHelper.class) {
				if (instance == null) {
					instance = new PersonCacheHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the cached count when it is positive and otherwise counts rows in the non-isXt
	 * database that are synced (sychFlag=1), have status>=0 and whose personId does not match
	 * 'EXT_%' or 'XT_%'. In LIKE, '_' matches any single character, so 'XT_%' covers every id that
	 * starts with XT and has at least one more character. A count of 0 is never reused, because
	 * the early return only fires for positive values, so the next call queries again. On an
	 * exception the error is logged and 0 is returned.
	 */
	private int countSynced() {
		if (AppConfig2.syncedCount > 0) {
			return AppConfig2.syncedCount;
		} else {
			int count = 0;
			Cursor c = null;
			try {
				SqlExecutor db = getDatabase(false, false);
				c = db.rawQuery2(
						"select count(*) from PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.status>=0 and p.sychFlag=1",
						null);
				// A null cursor or a result with no rows counts as zero.
				if (c == null || !c.moveToFirst()) {
					count = 0;
				} else {
					count = c.getInt(0);
					// Storing 0 here has no lasting effect, since only a positive cached value
					// short-circuits the next call.
					AppConfig2.syncedCount = count;
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
			} finally {
				ResourceUtils.close(c);
			}

			return count;
		}
	}

	/**
	 * The null projection selects all columns, which is what cursorToDetail expects. groupBy,
	 * having and orderBy pass straight to the query.
	 */
	private static Cursor queryPersons(SqlExecutor db, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query2("PersonCacheItem", null, selection, selectionArgs, groupBy, having,
				orderBy);
	}

	/**
	 * Reads only the first matching row. moveToFirst's result is not checked, so when nothing
	 * matches, any exception raised while reading is logged and null is returned.
	 */
	private PersonDetail queryOne(String selection, String[] selectionArgs, boolean isXt) {
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(isXt, false);
			c = queryPersons(db, selection, selectionArgs, null, null, null);
			c.moveToFirst();
			return cursorToDetail(c);
		} catch (Exception e) {
			Logger.e(e.getMessage());
			return null;
		} finally {
			ResourceUtils.close(c);
		}
	}

	/**
	 * Builds strings to go inside SQL IN (...), each a comma-separated list of single-quoted
	 * wbUserIds. Embedded quotes are doubled, so O'Hara becomes 'O''Hara'. An ext person without a
	 * wbUserId falls back to getExtPersonWbUserId, and entries that are null or still have no id
	 * are skipped. Returns null for null or empty input.
	 */
	private static List<String> buildIdInClauses(List<PersonDetail> personDetails) {
		if (personDetails == null || personDetails.isEmpty()) {
			return null;
		}
		List<String> idInList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		String clause = null;
		int pageSize = 50;
		// Up to 50 entries produce a single string. More than 50 are split into groups of 50 list
		// entries.
		boolean overSize = personDetails.size() > pageSize ? true : false;
		if (!overSize) {
			for (int i = 0; i < personDetails.size(); i++) {
				PersonDetail detail = personDetails.get(i);
				if (detail != null) {
					String wbUserId = detail.wbUserId;
					if (TextUtil.isEmpty(wbUserId)
							&& detail.isExtPerson()) {
						wbUserId = detail.getExtPersonWbUserId();
					}
					if (!TextUtil.isEmpty(wbUserId)) {
						sb.append("'" + wbUserId.replace("'", "''") + "'");
						sb.append(",");
					}
				}
			}
			// Cuts the trailing comma. The one element is null when no entry yielded an id.
			idInList.add(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null);
			return idInList;
		} else {
			// count counts list entries, including skipped ones, so a group covers 50 entries
			// rather than 50 ids. For 120 entries, strings are emitted after entries 50 and 100,
			// and then at the last index, 119, with the remaining 20.
			int count = 0;
			for (int i = 0; i < personDetails.size(); i++) {
				count++;
				PersonDetail detail = personDetails.get(i);
				if (detail != null) {
					String wbUserId = detail.wbUserId;
					if (TextUtil.isEmpty(wbUserId)
							&& detail.isExtPerson()) {
						wbUserId = detail.getExtPersonWbUserId();
					}
					if (!TextUtil.isEmpty(wbUserId)) {
						sb.append("'" + wbUserId.replace("'", "''") + "'");
						sb.append(",");
					}
				}
				// While the group is not full, a string is emitted only at the final entry, so a
				// partial last group is not lost.
				if (count < pageSize) {
					if (i == personDetails.size() - 1) {
						if (sb.length() > 0) {
							clause = sb.substring(0, sb.length() - 1);
						}
						idInList.add(clause);
					}
				} else {
					// The group is full: it is emitted, and the buffer and counter restart for the
					// next 50 entries.
					if (sb.length() > 0) {
						clause = sb.substring(0, sb.length() - 1);
					}
					idInList.add(clause);
					sb = new StringBuffer();
					count = 0;
				}
			}
			return idInList;
		}
	}

	/**
	 * Overwrites the row whose personId equals detail.id with the full buildValues output and
	 * returns the number of rows changed.
	 */
	private int updateRow(PersonDetail detail, boolean isXt) {
		ContentValues values = buildValues(detail, false);
		return getDatabase(isXt, true).update("PersonCacheItem", values, "personId=?",
				new String[] { detail.id });
	}

	private ContentValues toContentValues(PersonDetail detail) {
		return buildValues(detail, true);
	}

	/**
	 * Goes through bulkWrite with replace=false, so when updateFirst is true each row is updated
	 * by personId and inserted if nothing matched. When it is false, every row is inserted.
	 */
	private void bulkSave(List<ContentValues> items, boolean updateFirst, boolean isXt) {
		bulkWrite(items, updateFirst, isXt, false);
	}

	/**
	 * Returns the primary-key column name of the database that matches isXt. The integer-id
	 * searches and getByPositionId query by this column.
	 */
	private String idColumn(boolean isXt) {
		if (isXt) {
			return CacheDatabase.getInstance().getPrimaryKeyName();
		} else {
			return SwitchableDatabase.getInstance().getPrimaryKeyName();
		}
	}

	/**
	 * Returns 0 for an empty column name or a column that is absent from the cursor, so partial
	 * projections still map.
	 */
	private int getIntColumn(Cursor c, String columnName) {
		if (TextUtils.isEmpty(columnName))
			return 0;

		int colIndex = c.getColumnIndex(columnName);
		if (-1 != colIndex) {
			return c.getInt(colIndex);
		} else {
			return 0;
		}
	}

	/**
	 * Writes personId onto itself, so no data changes. The returned row count only tells whether a
	 * row with that id exists, and bulkInsertOrUpdate uses it to insert new people without
	 * overwriting existing ones.
	 */
	private int updateById(PersonDetail detail, boolean isXt) {
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils2.nullToEmpty(detail.id));
		int r = getDatabase(isXt, true).update("PersonCacheItem", values, "personId=?",
				new String[] { detail.id });
		return r;
	}

	/**
	 * Maps every persisted field, turning null strings into "". pinyin, jobTitle, clientId,
	 * lastUseTime, work_status and workStatusJson are put only when non-empty, so an update with
	 * blanks leaves those stored columns as they were. The setDefaultSchSort argument does not
	 * change the output.
	 */
	private ContentValues buildValues(PersonDetail detail, boolean setDefaultSchSort) {
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils2.nullToEmpty(detail.id));
		values.put("wbUserId", StringUtils2.nullToEmpty(detail.wbUserId));
		values.put("name", StringUtils2.nullToEmpty(detail.name).trim());
		if (!StringUtils2.isEmpty(detail.pinyin)) {
			values.put("pinyin", StringUtils2.nullToEmpty(detail.pinyin).trim());
		}
		values.put("defaultPhone",
				StringUtils2.nullToEmpty(detail.defaultPhone));
		values.put("department", StringUtils2.nullToEmpty(detail.department));
		if (!StringUtils2.isEmpty(detail.jobTitle)) {
			values.put("jobTitle", StringUtils2.nullToEmpty(detail.jobTitle));
		}
		values.put("photoId", StringUtils2.nullToEmpty(detail.photoId));
		values.put("photoUrl", StringUtils2.nullToEmpty(detail.photoUrl));
		values.put("hasOpened", detail.hasOpened);
		if (!StringUtils2.isEmpty(detail.clientId)) {
			values.put("clientId", detail.clientId);
		}
		values.put("menu", StringUtils2.nullToEmpty(detail.menuStr));
		values.put("note", StringUtils2.nullToEmpty(detail.note));
		values.put("subscribe", detail.subscribe);
		values.put("share", detail.share);
		values.put("extstatus", detail.extstatus);
		values.put("status", detail.status);
		values.put("fold", detail.fold);
		values.put("manager", detail.manager);
		values.put("reply", detail.reply);
		values.put("canUnsubscribe", detail.canUnsubscribe);
		values.put("i18nNames", StringUtils2.nullToEmpty(detail.i18nNames));
		values.put("activeTime", detail.activeTime);
		values.put("greeted", detail.greeted);
		values.put("oid", detail.oid);
		values.put("eid", detail.eid);
		values.put("gender", detail.gender);
		values.put("friendRemarks", detail.friendRemarks);
		if (!StringUtils2.isEmpty(detail.lastUseTime)) {
			values.put("lastUseTime", detail.lastUseTime);
		}
		values.put("remindRegisterTime", detail.remindRegisterTime);
		values.put("remark_name", detail.remark_name);
		values.put("remark_companyname", detail.remark_companyname);
		values.put("remark", detail.remark);
		values.put("company", detail.company);
		if (!TextUtils.isEmpty(detail.workStatus)) {
			values.put("work_status", detail.workStatus);
		}

		if (!TextUtils.isEmpty(detail.workStatusJson)) {
			values.put("workStatusJson", detail.workStatusJson);
		}
		// Derives the index letter. Pinyin "zhang" gives "Z" and pinyin "3d" gives "#". With no
		// pinyin but a non-blank name, pinyin is computed from the name, written back to the
		// detail and into the values, and only in that branch is detail.sortLetter also set.
		String firstLetter = "#";
		if (!TextUtils.isEmpty(detail.pinyin)) {
			String sortString = detail.pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				firstLetter = sortString;
			}
		} else if (!StringUtils2.isBlank(detail.name)) {
			String pinyin = PinyinUtils.getPinyin(detail.name);
			detail.pinyin = pinyin;
			values.put("pinyin",
					StringUtils2.nullToEmpty(detail.pinyin).trim());
			String firstLetterStr = detail.pinyin.substring(0, 1).toUpperCase();
			if (firstLetterStr.matches("[A-Z]")) {
				firstLetter = detail.sortLetter = firstLetterStr;
			}
		}

		values.put("sortLetter", firstLetter);
		// Stores "#" as "Z#" in the sort column. "Z#" shares the prefix "Z" but is longer, so an
		// ascending sort puts it after "Z" and the "#" group ends up last.
		if (firstLetter.equals("#")) {
			firstLetter = "Z#";
		}
		values.put("sortLetterSort", firstLetter);
		return values;
	}

	/**
	 * Same lookup pattern as queryOne, matching on the exact defaultPhone string and returning
	 * only the first row.
	 */
	private PersonDetail queryByDefaultPhone(boolean isXt, String defaultPhone) {
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(isXt, false);
			c = queryPersons(db, "defaultPhone=?", new String[] { defaultPhone }, null, null, null);
			c.moveToFirst();
			return cursorToDetail(c);
		} catch (Exception e) {
			Logger.e(e.getMessage());
			return null;
		} finally {
			ResourceUtils.close(c);
		}

	}

	/**
	 * Makes personId unique in the table. "if not exists" lets the call repeat harmlessly. A
	 * failure is only logged, so the caller continues without the index.
	 */
	public static void createIndex(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
		} catch (Exception e) {
			Logger.i("DB_Operate_Utils", "创建索引失败" + e.getMessage());
		}
	}

	/**
	 * Only isXt decides which database comes back. Both branches return shared singletons, so
	 * callers never open or close them.
	 */
	private SqlExecutor getDatabase(boolean isXt, boolean isWrite) {
		if (isXt) {
			return CacheDatabase.getInstance();
		} else {
			return SwitchableDatabase.getInstance();
		}
	}

	/**
	 * Counts ext friends (extstatus=1) in the isXt database. It returns -1 when nothing matches or
	 * the query fails, so 0 is never returned.
	 */
	public int countExtFriends() {
		int res = -1;
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(true, false);
			c = queryPersons(db, "extstatus=1", null, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return -1;
			} else {
				return c.getCount();
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}

		return res;
	}

	/**
	 * Orders by sortLetterSort and then pinyin, which groups people by letter with "#" last.
	 * Returns null, not an empty list, when there are no rows or the query fails.
	 */
	public List<PersonDetail> listExtFriends() {
		Cursor c = null;
		List<PersonDetail> details = null;
		try {
			SqlExecutor db = getDatabase(true, false);

			c = queryPersons(db, "extstatus is not null and extstatus = 1", null, null, null,
					"sortLetterSort ASC,pinyin ASC");

			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int count = c.getCount();
				details = new ArrayList<PersonDetail>(count);
				PersonDetail detail;
				for (int i = 0; i < count; i++) {
					detail = cursorToDetail(c);
					if (detail != null)
						details.add(detail);

					c.moveToNext();
				}
				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * The assembled statement deletes every row whose personId starts with "XT-" from the non-isXt
	 * database. Errors are logged and swallowed.
	 */
	public void deleteXtPersons() {
		try {
			SqlExecutor db = getDatabase(false, true);
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ");
			sql.append("PersonCacheItem");
			sql.append(" where personId like 'XT");
			sql.append("-");
			sql.append("%'");
			db.execSQL(sql.toString());
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * The database is chosen by the XT_SUFFIX of personId, and both values are bound as
	 * parameters. No exception is caught here, so database errors reach the caller.
	 */
	public void updateLastUseTime(String personId, String lastUseTime) {
		SqlExecutor db = getDatabase(personId != null && personId.endsWith(AppConfig.XT_SUFFIX),
				true);
		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append("PersonCacheItem");
		sql.append(" set ");
		sql.append("lastUseTime");
		sql.append("=? where ");
		sql.append("personId");
		sql.append("=?");
		db.execSQL(sql.toString(), new Object[] { lastUseTime, personId });
	}

	/**
	 * The selection must hold exactly one "?" for selectionArg, and only the non-isXt database is
	 * searched. The result is never null: no match or an error gives an empty list.
	 */
	public List<PersonDetail> queryByColumn(String selection, String selectionArg) {
		List<PersonDetail> ret = new LinkedList<PersonDetail>();
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = queryPersons(db, selection, new String[] { selectionArg }, null, null, null);
			c.moveToFirst();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				ret.add(cursorToDetail(c));
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Overwrites the row matching detail.id with the full mapped values. A return of 0 means no
	 * such row, which is how bulkInsertOrUpdate decides to insert.
	 */
	public int updateDetail(PersonDetail detail, boolean isXt) {
		ContentValues values = toContentValues(detail);
		return getDatabase(isXt, true).update("PersonCacheItem", values, "personId=?",
				new String[] { detail.id });
	}

	/**
	 * Looks up each id and keeps nulls for people who are not cached, so the result stays
	 * position-aligned with personIds. In an ext group, the current user's entry is swapped for
	 * Me.get().id before the lookup.
	 */
	public LinkedList<PersonDetail> resolveGroupMembers(Group group, List<String> personIds) {
		LinkedList<PersonDetail> details = new LinkedList<PersonDetail>();
		String id;
		for (String pId : personIds) {
			id = pId;
			if (Me.get().isCurrentMe(pId) && group.isExtGroup()) {
				id = Me.get().id;
			}
			details.add(getPersonDetail(id));
		}

		return details;
	}

	/**
	 * Acts only on ext groups. Each member that is not an ext person has its id replaced in place
	 * with getPersonExtId, which changes the caller's objects. Members with a blank id are
	 * dropped, and the rest are saved one by one through insertOrUpdate.
	 */
	public void saveGroupMembers(List<PersonDetail> details, Group group) {
		if (group == null || !group.isExtGroup() || details == null) {
			return;
		}

		List<PersonDetail> extDetails = new ArrayList<PersonDetail>();
		for (PersonDetail d : details) {
			if (!d.isExtPerson()) {
				d.id = d.getPersonExtId(d);
			}
			if (StringUtils2.isBlank(d.id)) {
				continue;
			}

			extDetails.add(d);
		}

		insertOrUpdate(extDetails);
	}

	/**
	 * Tries an update per detail first, and collects those that matched no row for insertion. Only
	 * the inserts run inside one transaction; the updates are committed one by one beforehand. A
	 * failure during the inserts rolls them all back, and the exception is logged.
	 * PersonChangedEvent is posted in every case except empty input.
	 */
	public void bulkInsertOrUpdate(List<PersonDetail> details, boolean byPersonId, boolean isXt) {
		if (details == null || details.isEmpty())
			return;

		ArrayList<ContentValues> insertOnUpdateFailed = new ArrayList<ContentValues>();
		SqlExecutor db = getDatabase(isXt, true);
		try {
			ContentValues values;
			for (PersonDetail detail : details) {
				if (detail == null) {
					continue;
				}
				int update;
				// byPersonId picks between an existence check that leaves existing rows untouched
				// (updateById) and a full overwrite (updateDetail).
				if (byPersonId)
					update = updateById(detail, isXt);
				else
					update = updateDetail(detail, isXt);
				// A non-zero count means the row exists. With updateDetail it has already been
				// rewritten, so the detail is not queued.
				if (0 != update) {
					continue;
				}
				/** 按 personId 写入时生成头像地址 */
				if (byPersonId) {
					detail.photoUrl = AppConfig.getPhotoUrl(detail.wbUserId);
				}
				values = toContentValues(detail);

				insertOnUpdateFailed.add(values);
			}
			// The transaction starts only after the update loop. If an update throws first,
			// endTransaction still runs in finally with no transaction open, which is why its own
			// exception is swallowed.
			db.beginTransaction();
			for (Iterator<ContentValues> iterator = insertOnUpdateFailed.iterator(); iterator.hasNext();) {
				values = iterator.next();
				db.insert("PersonCacheItem", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("bulkInsertOrUpdate-->PersonDetail", "" + e.getMessage());
		} finally {
			try {
				db.endTransaction();
			} catch (Exception ex) {
			}
		}
		// Posted after the transaction ends, whether the inserts committed or rolled back.
		BusProvider.postOnMain(new PersonChangedEvent());
	}

	/**
	 * Writes all values inside one transaction, adding sychFlag=1 to each ContentValues passed in.
	 * With insertOnDefaultPhone and replace, each row goes through replace. With
	 * insertOnDefaultPhone alone, each row is updated by personId and inserted when 0 rows
	 * matched. Otherwise num stays 0 and every row is inserted. Any exception rolls back the whole
	 * batch.
	 */
	public void bulkWrite(List<ContentValues> values, boolean insertOnDefaultPhone,
			boolean isXt, boolean replace) {
		if (values == null || values.size() == 0) {
			return;
		}
		long tempTime = System.currentTimeMillis();
		SqlExecutor db = getDatabase(isXt, true);
		try {
			ContentValues value;

			db.beginTransaction();
			for (Iterator<ContentValues> iterator = values.iterator(); iterator.hasNext();) {
				value = iterator.next();
				value.put("sychFlag", 1);
				int num = 0;
				String personId = value.getAsString("personId");
				if (insertOnDefaultPhone) {
					if (replace) {
						// replace resolves a clash on the unique personId index by replacing the
						// old row, so no separate update is needed.
						db.replace("PersonCacheItem", null, value);
						continue;
					} else {
						num = db.update("PersonCacheItem", value,
								"personId=?", new String[] { personId });
					}
				}
				if (num == 0) {
					db.insert("PersonCacheItem", null, value);
				}
			}
			db.setTransactionSuccessful();
			Logger.v("XTPersonDataHelper", "bulkUpdateALL == "
					+ (System.currentTimeMillis() - tempTime) + " ms");
		} catch (Exception e) {
			Logger.e("bulkUpdateALL-->PersonDetail", e.getMessage());
		} finally {
			// Without setTransactionSuccessful, for example after an exception, ending the
			// transaction rolls back every row in this batch. The event is still posted.
			db.endTransaction();
			BusProvider.postOnMain(new PersonChangedEvent());
		}
	}

	/**
	 * Writes to the isXt database in update-then-insert mode. Null or empty input is a no-op.
	 */
	public void bulkUpdate(List<ContentValues> values) {
		if (values == null || values.size() == 0) {
			return;
		}
		try {
			bulkSave(values, true, true);
		} catch (Exception e) {
			Logger.e("bulkUpdateALL-->PersonDetail", e.getMessage());
		}
	}

	/**
	 * Resolves integer keys through Cache.getCachedPersonDetail and skips misses, so the result
	 * can be shorter than the input. Returns null for null or empty input.
	 */
	public List<String> idsToPersonIds(List<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		List<String> personIds = new ArrayList<String>();
		for (Integer id : ids) {
			PersonDetail d = Cache.getCachedPersonDetail(id);
			if (d != null)
				personIds.add(d.id);
		}
		return personIds;
	}

	/**
	 * Runs one query per oid against the non-isXt database and keeps only the first match for
	 * each. Oids that are not found or that fail are skipped, so result positions do not match the
	 * input.
	 */
	public LinkedList<PersonDetail> getByOids(List<String> oids) {
		if (oids == null) {
			return null;
		}
		LinkedList<PersonDetail> ret = new LinkedList<PersonDetail>();
		Cursor c = null;
		for (int i = 0; i < oids.size(); i++) {
			try {
				SqlExecutor db = getDatabase(false, false);
				c = queryPersons(db, "oid=?", new String[] { oids.get(i) },
						null, null, null);
				c.moveToFirst();
				if (c.getCount() > 0) {
					ret.add(cursorToDetail(c));
					c.moveToNext();
				}
			} catch (Exception e) {
				Logger.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
			} finally {
				ResourceUtils.close(c);
			}
		}
		return ret;
	}

	@Deprecated
	public LinkedList<PersonDetail> getPersonDetails(List<String> personIds) {
		LinkedList<PersonDetail> details = new LinkedList<PersonDetail>();
		for (String id : personIds) {
			PersonDetail detail = getPersonDetail(id);
			if (detail != null)
				details.add(detail);
		}
		return details;
	}

	/**
	 * Deletes in chunks of 50 ids. For example, 120 ids delete [0,50), [50,100) and [100,120). The
	 * chunks go through deleteByIds with isExt=true, so they target the XT database. Rows with
	 * extstatus 1 are kept. An exception is logged and ends the deletes.
	 */
	public void deleteNonExt(final List<String> personIds) {
		try {
			if (personIds != null && personIds.size() > 0) {
				if (personIds.size() <= 50) {
					deleteByIds(personIds, true);
				} else {
					int index = 0;
					int range = 50;
					while (index < personIds.size()) {
						// end is clamped to the list size, so the last chunk may be shorter than
						// 50.
						int end = index + range;
						deleteByIds(
								personIds.subList(index, end > personIds.size() ? personIds.size()
										: end), true);
						index = index + range;
					}
				}
			}
		} catch (Exception e) {
			Logger.e("deleteNonExt-->PersonDetail", "" + e.getMessage());
		}

	}

	/**
	 * Splits ids by XT_SUFFIX, queries each database through queryByIds and returns the non-isXt
	 * matches first, then the isXt ones. Empty ids and ids that are not found are dropped, and
	 * input order is not kept. Null is returned only for null or empty input.
	 */
	public List<PersonDetail> getMixedDetails(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}

		List<PersonDetail> resDetail = new ArrayList<PersonDetail>();
		List<PersonDetail> mContacts;
		List<PersonDetail> mXintongContacts;
		List<String> xintongContacts = new ArrayList<String>();
		List<String> contacts = new ArrayList<String>();

		boolean isXt = false;
		for (int i = 0; i < ids.size(); i++) {
			if (TextUtils.isEmpty(ids.get(i)))
				continue;
			isXt = ids.get(i).endsWith(AppConfig.XT_SUFFIX);
			if (isXt) {
				xintongContacts.add(ids.get(i));
			} else {
				contacts.add(ids.get(i));
			}
		}

		mXintongContacts = queryByIds(xintongContacts, true, false);
		mContacts = queryByIds(contacts, false, false);

		if (mContacts != null) {
			resDetail.addAll(mContacts);
		}
		if (mXintongContacts != null) {
			resDetail.addAll(mXintongContacts);
		}

		return resDetail;

	}

	/**
	 * Returns null for an empty column name or a column that is absent from the cursor. That lets
	 * the cursor mappers read narrow projections and leave unknown fields null.
	 */
	public String getStringColumn(Cursor c, String columnName) {
		if (TextUtils.isEmpty(columnName))
			return null;

		int colIndex = c.getColumnIndex(columnName);
		if (-1 != colIndex) {
			return c.getString(colIndex);
		} else {
			return null;
		}
	}

	/**
	 * Reads the row count through the "rows" alias. It returns 0 when the query fails.
	 */
	public int countAll(boolean isXt) {
		int ret = 0;
		SqlExecutor db = getDatabase(isXt, false);
		Cursor c = null;
		try {
			c = db.rawQuery2("SELECT count(*) AS rows FROM PersonCacheItem", null);
			c.moveToFirst();
			ret = c.getInt(c.getColumnIndex("rows"));
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Concatenates the distinct sortLetter values in sortLetterSort order. For example, rows with
	 * letters A, C and "#" give "AC#", because "#" sorts as "Z#". The isXt branch covers ext
	 * friends. The other covers synced rows with status bit 0 set, excluding 'XT-10000' and ids
	 * matching 'EXT_%' or 'XT_%'. Returns "" when nothing is found or the query fails.
	 */
	public String getSortLetters(boolean isXt) {
		Cursor c = null;
		StringBuilder builder = new StringBuilder();
		try {
			SqlExecutor db;
			String sql;
			if (isXt) {
				db = getDatabase(true, false);
				sql = "select sortLetter from PersonCacheItem where extstatus is not null and extstatus =1 group by sortLetter order by sortLetterSort asc";
			} else {
				db = getDatabase(false, false);
				sql = "select sortLetter from PersonCacheItem where personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%' group by sortLetter order by sortLetterSort asc";
			}
			c = db.rawQuery2(sql, null);
			if (c != null && c.moveToFirst()) {
				String letter = "";
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					letter = c.getString(c.getColumnIndex("sortLetter"));
					if (!TextUtils.isEmpty(letter)) {
						builder.append(letter);
					}
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return builder.toString();
	}

	/**
	 * Queries in pages of 200 bound placeholders. With 450 ids, pageNum = ceil(2.25) = 3, covering
	 * [0,200), [200,400) and [400,450) because 450 % 200 = 50. With exactly 400 ids the last page
	 * ends at 200 + 200 = 400. A failing page is logged and skipped while the other pages still
	 * run. Row order follows the database, not the input.
	 */
	public List<PersonDetail> queryByIds(List<String> ids, boolean isXt, boolean onlyActived) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		int maxSize = 200;
		List<PersonDetail> resPersonDetail = new LinkedList<PersonDetail>();
		int subIds = ids.size();
		int pageNum = (int) Math.ceil(subIds * 1.0 / maxSize);
		Cursor cursor = null;
		for (int i = 0; i < pageNum; i++) {
			int startIndex = i * maxSize;
			int endIndex;
			if (i == pageNum - 1) {
				if (subIds % maxSize == 0) {
					endIndex = maxSize + startIndex;
				} else {
					endIndex = subIds % maxSize + startIndex;
				}
			} else {
				endIndex = (i + 1) * maxSize;
			}
			// Copies the page so the bound arguments do not depend on the caller's list.
			List<String> subList = new ArrayList<String>(ids.subList(startIndex, endIndex));
			StringBuilder sb = new StringBuilder("(");
			String[] selectionArgs = new String[subList.size()];
			for (int j = 0; j < subList.size(); j++) {
				sb.append("?,");
				selectionArgs[j] = subList.get(j);
			}
			// Drops the trailing comma, so three ids turn "(?,?,?," into "(?,?,?)".
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			try {
				SqlExecutor db = isXt ? getDatabase(true, false) : getDatabase(false, false);
				String sql = "personId in " + sb.toString();
				cursor = queryPersons(db, sql, selectionArgs, null, null, null);
				// The cursor starts before the first row, so moveToNext visits every row starting
				// with the first.
				while (cursor.moveToNext()) {
					PersonDetail detail = PersonCacheHelper.getInstance().cursorToDetail(cursor);
					// onlyActived keeps only details whose isAcitived() is true. Null details are
					// always dropped.
					if (onlyActived) {
						if (detail != null && detail.isAcitived()) {
							resPersonDetail.add(detail);
						}
					} else {
						if (detail != null) {
							resPersonDetail.add(detail);
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
			} finally {
				ResourceUtils.close(cursor);
			}
		}
		return resPersonDetail;
	}

	/**
	 * Same paging and filtering as queryByIds, but matches on wbUserId instead of personId.
	 */
	public List<PersonDetail> queryByWbUserIds(List<String> ids, boolean isXt, boolean onlyActived) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		int maxSize = 200;
		List<PersonDetail> resPersonDetail = new LinkedList<PersonDetail>();
		int subIds = ids.size();
		int pageNum = (int) Math.ceil(subIds * 1.0 / maxSize);
		Cursor cursor = null;
		for (int i = 0; i < pageNum; i++) {
			int startIndex = i * maxSize;
			int endIndex;
			if (i == pageNum - 1) {
				if (subIds % maxSize == 0) {
					endIndex = maxSize + startIndex;
				} else {
					endIndex = subIds % maxSize + startIndex;
				}
			} else {
				endIndex = (i + 1) * maxSize;
			}
			List<String> subList = new ArrayList<String>(ids.subList(startIndex, endIndex));
			StringBuilder sb = new StringBuilder("(");
			String[] selectionArgs = new String[subList.size()];
			for (int j = 0; j < subList.size(); j++) {
				sb.append("?,");
				selectionArgs[j] = subList.get(j);
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			try {
				SqlExecutor db = isXt ? getDatabase(true, false) : getDatabase(false, false);
				String sql = "wbUserId in " + sb.toString();
				cursor = queryPersons(db, sql, selectionArgs, null, null, null);
				while (cursor.moveToNext()) {
					PersonDetail detail = PersonCacheHelper.getInstance().cursorToDetail(cursor);
					if (onlyActived) {
						if (detail != null && detail.isAcitived()) {
							resPersonDetail.add(detail);
						}
					} else {
						if (detail != null) {
							resPersonDetail.add(detail);
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
			} finally {
				ResourceUtils.close(cursor);
			}
		}
		return resPersonDetail;
	}

	public void save(PersonDetail detail) {
		saveDetail(detail, true);
	}

	/**
	 * Builds its own values, which differ from buildValues: workStatusJson is always written, so a
	 * null clears it, and work_status is never written. The database is chosen by the XT_SUFFIX of
	 * the id, and the row is updated, or inserted when 0 rows matched. Errors are logged, not
	 * thrown.
	 */
	public void saveDetail(PersonDetail detail, boolean saveExt) {
		try {

			String id = detail.id;
			ContentValues values = new ContentValues();
			values.put("personId", StringUtils2.nullToEmpty(detail.id));
			values.put("wbUserId", StringUtils2.nullToEmpty(detail.wbUserId));
			values.put("name", StringUtils2.nullToEmpty(detail.name).trim());
			if (!StringUtils2.isEmpty(detail.pinyin)) {
				values.put("pinyin",
						StringUtils2.nullToEmpty(detail.pinyin).trim());
			}
			values.put("defaultPhone",
					StringUtils2.nullToEmpty(detail.defaultPhone));
			values.put("department",
					StringUtils2.nullToEmpty(detail.department));
			if (!StringUtils2.isEmpty(detail.jobTitle)) {
				values.put("jobTitle",
						StringUtils2.nullToEmpty(detail.jobTitle));
			}
			values.put("photoId", StringUtils2.nullToEmpty(detail.photoId));
			values.put("photoUrl", StringUtils2.nullToEmpty(detail.photoUrl));
			values.put("hasOpened", detail.hasOpened);
			values.put("status", detail.status);
			if (!StringUtils2.isEmpty(detail.clientId)) {
				values.put("clientId", detail.clientId);
			}
			values.put("menu", StringUtils2.nullToEmpty(detail.menuStr));
			values.put("note", StringUtils2.nullToEmpty(detail.note));
			values.put("subscribe", detail.subscribe);
			values.put("share", detail.share);
			values.put("extstatus", detail.extstatus);
			values.put("fold", detail.fold);
			values.put("manager", detail.manager);
			values.put("reply", detail.reply);
			values.put("canUnsubscribe", detail.canUnsubscribe);
			values.put("i18nNames", StringUtils2.nullToEmpty(detail.i18nNames));
			values.put("activeTime", detail.activeTime);
			values.put("greeted", detail.greeted);
			values.put("oid", detail.oid);
			values.put("eid", detail.eid);
			values.put("gender", detail.gender);
			values.put("friendRemarks", detail.friendRemarks);
			values.put("remindRegisterTime", detail.remindRegisterTime);
			values.put("remark_name", detail.remark_name);
			values.put("remark_companyname", detail.remark_companyname);
			values.put("remark", detail.remark);
			values.put("company", detail.company);
			values.put("workStatusJson", detail.workStatusJson);
			if (!StringUtils2.isEmpty(detail.lastUseTime)) {
				values.put("lastUseTime", detail.lastUseTime);
			}
			// Defaults to the "#" group. The defaults are overwritten below only when the first
			// pinyin letter is A–Z.
			values.put("sortLetter", "#");
			values.put("sortLetterSort", "Z#");
			if (!TextUtils.isEmpty(detail.pinyin)) {
				String sortString = detail.pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					values.put("sortLetter", sortString);
					values.put("sortLetterSort", sortString);
				}
			} else if (!StringUtils2.isBlank(detail.name)) {
				// Pinyin computed from the name is written back to the detail as well, so the
				// caller sees it afterwards.
				String pinyin = PinyinUtils.getPinyin(detail.name);
				detail.pinyin = pinyin;
				values.put("pinyin", pinyin);
				String sortString = detail.pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					detail.sortLetter = sortString;
					values.put("sortLetter", sortString);
					values.put("sortLetterSort", sortString);
				}
			}

			boolean isXt = false;
			if (detail.id != null && detail.id.endsWith(AppConfig.XT_SUFFIX)) {
				isXt = true;
			}
			int num = getDatabase(isXt, true).update("PersonCacheItem", values,
					"personId=?", new String[] { detail.id });
			// No row had this personId, so the same values are inserted as a new row.
			if (num == 0) {
				values.put("personId", detail.id);
				getDatabase(isXt, true).insert("PersonCacheItem", "", values);
			} else if (saveExt) {
				if (detail.id != null && !detail.id.endsWith(AppConfig.XT_SUFFIX)) {
					detail.id = Me.getExtId(detail.wbUserId);

					/** 存储外部人员 */
					if (!TextUtils.isEmpty(detail.id)) {
						updateRow(detail, true);
					}
				}
			}

			// Puts back the caller's id, which the ext write above replaced.
			detail.id = id;
		} catch (Exception e) {
			Logger.e("insertOrUpdate-->PersonDetail", "" + e.getMessage());
		}
	}

	/**
	 * With byPersonId=false, existing rows are fully overwritten and missing ones are inserted.
	 */
	public void bulkSaveDetails(List<PersonDetail> details, boolean isXt) {
		bulkInsertOrUpdate(details, false, isXt);
	}

	/**
	 * Writes only to the non-isXt database, binding subscribe and personId. Errors are not caught
	 * here.
	 */
	public void updateSubscribe(PersonDetail detail) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append("PersonCacheItem");
		sql.append(" set ");
		sql.append("subscribe");
		sql.append("=? where ");
		sql.append("personId");
		sql.append("=?");
		getDatabase(false, true).execSQL(sql.toString(),
				new Object[] { detail.subscribe, detail.id });
	}

	/**
	 * 删除 extstatus 不为 1 的人员
	 * 
	 * @param personIds
	 */
	public void deleteByIds(List<String> personIds, boolean isExt) {
		// Null or empty input is a no-op. In SQL, NULL <> 1 is not true, so rows with a NULL
		// extstatus are also kept, along with rows where it is 1.
		if (personIds == null || personIds.isEmpty()) {
			return;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("extstatus");
		sql.append("<> 1 and ");
		sql.append("personId");
		sql.append(" in (");
		sql.append(TextUtil.joinQuoted(personIds));
		sql.append(")");

		getDatabase(isExt, true).delete("PersonCacheItem", sql.toString(), null);
	}

	/**
	 * Only the first row for the phone is checked, and it must have extstatus 1. No row gives
	 * false.
	 */
	public boolean isExtFriendByPhone(boolean isXt, String phone) {
		PersonDetail detail = queryByDefaultPhone(isXt, phone);
		if (detail != null && detail.extstatus == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Spaces are removed, and the key is matched as a substring of defaultPhone or of pinyin with
	 * spaces removed. For example, "138 00" becomes "%13800%". Returns null when no row matches.
	 * The list can be empty when rows match but none passes isExtFriend.
	 */
	public List<PersonDetail> searchExtByPhone(String phone) {
		Cursor c = null;
		List<PersonDetail> details = null;
		phone = phone.replace(" ", "");
		try {
			SqlExecutor db = getDatabase(true, false);
			c = queryPersons(db, "defaultPhone like ? or trim("
					+ "replace(pinyin,' ','')) like ?", new String[] {
					"%" + phone + "%", "%" + phone + "%" }, null, null, "pinyin asc");
			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int count = c.getCount();
				details = new ArrayList<PersonDetail>(count);
				PersonDetail detail;
				for (int i = 0; i < count; i++) {
					detail = cursorToDetail(c);
					if (detail != null && detail.isExtFriend())
						details.add(detail);

					c.moveToNext();
				}
				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * Returns null for an empty name or no match. Otherwise it does a substring match on the name
	 * with spaces removed in the isXt database and keeps only ext friends.
	 */
	public List<PersonDetail> searchExtByName(String name) {
		Cursor c = null;
		List<PersonDetail> details = null;
		try {
			if (TextUtils.isEmpty(name)) {
				return null;
			}
			name = name.replace(" ", "");

			SqlExecutor db = getDatabase(true, false);
			c = queryPersons(db, "name like ?",
					new String[] { "%" + name + "%" }, null, null,
					"pinyin asc");
			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int count = c.getCount();
				details = new ArrayList<PersonDetail>(count);
				PersonDetail detail;
				for (int i = 0; i < count; i++) {
					detail = cursorToDetail(c);
					if (detail != null && detail.isExtFriend())
						details.add(detail);

					c.moveToNext();
				}

				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * Substring name search in the non-isXt database. It leaves out the current user's own row and
	 * returns null for an empty name or no match.
	 */
	public List<PersonDetail> searchByName(String name) {
		Cursor c = null;
		List<PersonDetail> details = null;
		try {
			if (TextUtils.isEmpty(name)) {
				return null;
			}

			name = name.replace(" ", "");

			SqlExecutor db = getDatabase(false, false);
			c = queryPersons(db, "name like ?",
					new String[] { "%" + name + "%" }, null, null,
					"pinyin asc");
			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int count = c.getCount();
				details = new ArrayList<PersonDetail>(count);
				PersonDetail detail;
				for (int i = 0; i < count; i++) {
					detail = cursorToDetail(c);
					if (detail != null && !TextUtils.equals(detail.id, Me.get().id))
						details.add(detail);

					c.moveToNext();
				}
				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * Same phone-or-pinyin substring match as searchExtByPhone, but in the non-isXt database,
	 * keeping everyone except the current user.
	 */
	public List<PersonDetail> searchByPhoneOrPinyin(String key) {
		Cursor c = null;
		List<PersonDetail> details = null;
		key = key.replace(" ", "");
		try {
			SqlExecutor db = getDatabase(false, false);
			c = queryPersons(db, "defaultPhone like ? or trim("
					+ "replace(pinyin,' ','')) like ?", new String[] {
					"%" + key + "%", "%" + key + "%" }, null, null, "pinyin asc");
			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int count = c.getCount();
				details = new ArrayList<PersonDetail>(count);
				PersonDetail detail;
				for (int i = 0; i < count; i++) {
					detail = cursorToDetail(c);
					if (detail != null && !TextUtils.equals(detail.id, Me.get().id))
						details.add(detail);

					c.moveToNext();
				}
				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * Exact name match. Only the personId of the first matching row is returned, and null is
	 * returned when nothing matches.
	 */
	public String getIdByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		com.tencent.wcdb.Cursor c = null;
		String ret = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = db.query2("PersonCacheItem", new String[] { "personId" },
					"name=?", new String[] { name }, null, null, null);
			if (c != null && c.moveToFirst()) {
				ret = c.getString(0);
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Delegates with isXt=false, so only the non-isXt database is searched.
	 */
	public PersonDetail getXtByWbUserId(String wbUserId) {
		return getByWbUserId(false, wbUserId);
	}

	/**
	 * The database is chosen by the XT_SUFFIX of the oid. Returns the first matching row, or null.
	 */
	public PersonDetail getByOid(String oid) {
		Cursor c = null;
		PersonDetail ret = null;
		try {
			SqlExecutor db = getDatabase(
					oid != null && oid.endsWith(AppConfig.XT_SUFFIX), false);
			c = queryPersons(db, "oid=?", new String[] { oid }, null,
					null, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				ret = cursorToDetail(c);
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Returns primary-key values, ordered by name, of synced rows with status bit 0 set whose name
	 * contains the text. Ids matching 'XT-%' or 'EXT_%' are excluded. Returns an empty list when
	 * nothing matches or the query fails.
	 */
	public List<Integer> searchIdsByName(String name) {
		List<Integer> ids = new LinkedList<Integer>();
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = db.query2(
					"PersonCacheItem",
					new String[] { idColumn(false) },
					"sychFlag=1 and (status&1)==1 and personId not like 'XT-%' and personId not like 'EXT_%' and name like ?",
					new String[] { "%" + name + "%" }, null, null, "name asc");
			c.moveToFirst();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				ids.add(c.getInt(0));
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ids;
	}

	/**
	 * Same key-only result as searchIdsByName but matches a defaultPhone substring, with no
	 * id-prefix exclusions and no ordering.
	 */
	public List<Integer> searchIdsByPhone(String phone) {
		List<Integer> ids = new LinkedList<Integer>();
		Cursor c = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = db.query2("PersonCacheItem", new String[] { idColumn(false) },
					"sychFlag=1 and (status&1)==1 and defaultPhone like ?",
					new String[] { "%" + phone + "%" }, null, null, null);
			c.moveToFirst();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				ids.add(c.getInt(0));
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ids;
	}

	/**
	 * Writing NULL takes the row out of getRecentExtFriends, which only reads rows where
	 * lastUseTime is not null.
	 */
	public void clearLastUseTime(String personId) {
		updateLastUseTime(personId, null);
	}

	public PersonDetail getByWbUserId(boolean isXt, String wbUserId) {
		Cursor c = null;
		PersonDetail ret = null;
		try {
			SqlExecutor db = getDatabase(isXt, false);
			c = queryPersons(db, "wbUserId=?",
					new String[] { wbUserId }, null, null, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				ret = cursorToDetail(c);
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * For each id, the non-isXt database is tried first. The isXt database is checked only when
	 * checkExt is set. Ids found in neither are skipped.
	 */
	public LinkedList<PersonDetail> getByWbUserIds(List<String> wbUserIds, boolean checkExt) {
		LinkedList<PersonDetail> ret = new LinkedList<PersonDetail>();

		PersonDetail detail;
		PersonDetail exDetail;
		for (String wbUserId : wbUserIds) {
			detail = getXtByWbUserId(wbUserId);
			if (detail != null) {
				ret.add(detail);
			} else if (checkExt) {
				exDetail = getByWbUserId(true, wbUserId);
				if (exDetail != null) {
					ret.add(exDetail);
				}
			}
		}

		return ret;
	}

	/**
	 * The database is chosen by the XT_SUFFIX of personId, and the name passes through
	 * SystemNameTranslator.translate before returning. Null means not found or an error.
	 */
	public PersonDetail getPersonDetail(String personId) {
		Cursor c = null;
		PersonDetail detail = null;
		try {
			SqlExecutor db = getDatabase(
					personId != null && personId.endsWith(AppConfig.XT_SUFFIX), false);
			c = queryPersons(db, "personId=?",
					new String[] { personId }, null, null, null);
			if (c.moveToFirst()) {
				detail = cursorToDetail(c);
				detail.name = SystemNameTranslator.translate(detail.name);
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return detail;
	}

	public List<PersonDetail> queryActiveByIds(List<String> ids, boolean isXt) {
		return queryByIds(ids, isXt, true);
	}

	/**
	 * Takes up to count rows from the isXt database that have a lastUseTime, newest first. The
	 * limit is appended to the order clause. Because isExtFriend filtering happens afterwards,
	 * fewer than count may come back. The TEXT column orders by string comparison.
	 */
	public List<PersonDetail> getRecentExtFriends(int count) {
		Cursor c = null;
		List<PersonDetail> details = null;
		try {
			SqlExecutor db = getDatabase(true, false);
			c = queryPersons(db, "lastUseTime is not null", null, null, null,
					"lastUseTime DESC limit " + String.valueOf(count));

			if (c == null || !c.moveToFirst()) {
				return null;
			} else {
				int cnt = c.getCount();
				details = new ArrayList<PersonDetail>(cnt);
				PersonDetail detail;
				for (int i = 0; i < cnt; i++) {
					detail = cursorToDetail(c);
					if (detail != null && detail.isExtFriend())
						details.add(detail);

					c.moveToNext();
				}
				return details;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		} finally {
			ResourceUtils.close(c);
		}
		return details;
	}

	/**
	 * Looks up one row by the primary key of the non-isXt database, passing the int as a string
	 * argument.
	 */
	public PersonDetail getByPositionId(int positionId) {
		Cursor c = null;
		PersonDetail ret = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = queryPersons(db, idColumn(false) + "=?", new String[] { ""
					+ positionId }, null, null, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				ret = cursorToDetail(c);
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Rows with status bit 0 set, ordered by activeTime as text, capped at limit. Returns an empty
	 * list for no rows, and null if the query itself fails.
	 */
	public List<PersonDetail> getTopActive(int limit) {
		Cursor c = null;
		List<PersonDetail> ret = null;
		try {
			SqlExecutor db = getDatabase(false, false);
			c = db.rawQuery2(
					"select * from PersonCacheItem where status & 1=1 order by activeTime desc limit "
							+ limit, null);
			c.moveToFirst();
			ret = new LinkedList<PersonDetail>();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				ret.add(cursorToDetail(c));
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
		} finally {
			ResourceUtils.close(c);
		}
		return ret;
	}

	/**
	 * Because countSynced returns a positive cached value unchanged, the answer stays fixed until
	 * AppConfig2.syncedCount is reset elsewhere. For example, a cached 8 against a minimum of 10
	 * returns true.
	 */
	public boolean needsRefresh(int minimumMemberCount) {
		AppConfig2.syncedCount = countSynced();
		return AppConfig2.syncedCount < minimumMemberCount;
	}

	/**
	 * Saves each detail through save, with no transaction and no change event. It stops as soon as
	 * GlobalState.lastSelectedEnabled is false, which skips the remaining details and the timing
	 * log.
	 */
	public void insertOrUpdate(List<PersonDetail> details) {
		if (details == null)
			return;
		long timings = System.currentTimeMillis();
		int total;
		total = details.size();
		for (PersonDetail detail : details) {
			if (!GlobalState.lastSelectedEnabled)
				return;
			save(detail);
		}
		timings = System.currentTimeMillis() - timings;
		if (total > 0)
			Logger.i("CACHE", "cache person(" + total + ") use:" + timings);
	}

	/**
	 * Loads participants when the group has none, turns their wbUserIds into IN groups of up to
	 * 50, and maps each matching row with status bit 0 set by wbUserId. Rows lacking wbUserId or
	 * personId are skipped. The result is null when the group is null, no IN list can be built, or
	 * any group's query fails.
	 */
	public HashMap<String, PersonBrief> getGroupMemberBriefs(Group group) {
		if (group == null)
			return null;
		HashMap<String, PersonBrief> resPersonDetail = new HashMap<String, PersonBrief>();
		if (group.paticipant == null || group.paticipant.isEmpty()) {
			XTMessageDataHelper.loadPaticipant(group);
		}

		List<String> idInList = buildIdInClauses(group.paticipant);
		if (idInList == null) {
			return null;
		}
		Cursor c = null;
		PersonBrief briefDetail;
		for (String id : idInList) {
			try {
				SqlExecutor db = getDatabase(false, false);
				// The IN list is already quoted by buildIdInClauses and is concatenated in
				// directly. A null group becomes "in (null)", which matches no row.
				c = db.rawQuery2(
						"select wbUserId, personId, work_status,name,department from  PersonCacheItem where (status&1)==1 and wbUserId in ("
								+ id + ")", null);
				int count = c.getCount();
				c.moveToFirst();
				for (int i = 0; i < count; i++) {
					if (c.getString(0) != null && c.getString(1) != null) {
						briefDetail = new PersonBrief();
						briefDetail.wbUserId = c.getString(0);
						briefDetail.personId = c.getString(1);
						briefDetail.workStatus = c.getString(2);
						// teamName is filled from the name column.
						briefDetail.teamName = c.getString(3);
						briefDetail.department = c.getString(4);
						resPersonDetail.put(c.getString(0), briefDetail);
					}
					c.moveToNext();
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
				return null;
			} finally {
				ResourceUtils.close(c);
			}
		}
		return resPersonDetail;
	}

	/**
	 * Maps a smaller set of fields than cursorToDetail: no menu, sychFlag or subscription flags,
	 * and only the "pid" fallback for the id.
	 */
	public PersonDetail cursorToBrief(Cursor c) {
		if (c == null)
			return null;

		PersonDetail detail;
		detail = new PersonDetail();
		detail.id = c.getString(c.getColumnIndex("personId"));

		if (detail.id == null && c.getColumnIndex("pid") >= 0)
			detail.id = c.getString(c.getColumnIndex("pid"));
		detail.wbUserId = getStringColumn(c, "wbUserId");
		detail.name = StringUtils2.nullToEmpty(getStringColumn(c, "name"))
				.trim();
		detail.pinyin = getStringColumn(c, "pinyin");
		detail.defaultPhone = getStringColumn(c, "defaultPhone");
		detail.department = getStringColumn(c, "department");
		detail.jobTitle = getStringColumn(c, "jobTitle");
		detail.photoUrl = getStringColumn(c, "photoUrl");
		detail.photoId = getStringColumn(c, "photoId");
		detail.hasOpened = getIntColumn(c, "hasOpened");
		detail.status = getIntColumn(c, "status");
		detail.extstatus = getIntColumn(c, "extstatus");
		detail.oid = getStringColumn(c, "oid");
		detail.gender = getIntColumn(c, "gender");
		detail.remindRegisterTime = getStringColumn(c, "remindRegisterTime");
		detail.remark_name = getStringColumn(c, "remark_name");
		detail.remark_companyname = getStringColumn(c, "remark_companyname");
		detail.remark = getStringColumn(c, "remark");
		detail.company = getStringColumn(c, "company");

		detail.lastUseTime = getStringColumn(c, "lastUseTime");
		detail.workStatus = getStringColumn(c, "work_status");
		detail.sortLetter = getStringColumn(c, "sortLetter");
		detail.contactName = getStringColumn(c, "contactName");
		detail.workStatusJson = getStringColumn(c, "workStatusJson");
		if (TextUtils.isEmpty(detail.sortLetter))
			detail.sortLetter = "#";

		if (!StringUtils2.isBlank(detail.company)) {
			try {
				JSONObject jObj = new JSONObject(detail.company);
				detail.company_name = jObj.optString("name");
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}

		return detail;
	}

	/**
	 * Maps the cursor's current row, skipping any column that is absent. The id falls back from
	 * personId to pid to participantId, so cursors from other tables also map. company is read as
	 * JSON, and optString("name") gives "" when the key is missing. menu is read as a JSON array
	 * of XtMenu entries; a parse error stops at the failing element and keeps the earlier ones.
	 */
	public PersonDetail cursorToDetail(Cursor c) {
		if (c == null)
			return null;
		PersonDetail detail;
		detail = new PersonDetail();
		detail.id = c.getString(c.getColumnIndex("personId"));

		if (detail.id == null && c.getColumnIndex("pid") >= 0)
			detail.id = c.getString(c.getColumnIndex("pid"));
		if (detail.id == null && c.getColumnIndex("participantId") >= 0)
			detail.id = c.getString(c.getColumnIndex("participantId"));
		detail.wbUserId = getStringColumn(c, "wbUserId");
		detail.name = StringUtils2.nullToEmpty(getStringColumn(c, "name"))
				.trim();
		detail.pinyin = getStringColumn(c, "pinyin");
		detail.defaultPhone = getStringColumn(c, "defaultPhone");
		detail.department = getStringColumn(c, "department");
		detail.jobTitle = getStringColumn(c, "jobTitle");
		detail.photoUrl = getStringColumn(c, "photoUrl");
		detail.photoId = getStringColumn(c, "photoId");
		detail.hasOpened = getIntColumn(c, "hasOpened");
		detail.status = getIntColumn(c, "status");
		detail.clientId = getStringColumn(c, "clientId");
		detail.sychFlag = getIntColumn(c, "sychFlag");
		detail.subscribe = getIntColumn(c, "subscribe");
		detail.share = getIntColumn(c, "share");
		detail.extstatus = getIntColumn(c, "extstatus");
		detail.fold = getIntColumn(c, "fold");
		detail.manager = getIntColumn(c, "manager");
		detail.reply = getIntColumn(c, "reply");
		detail.canUnsubscribe = getIntColumn(c, "canUnsubscribe");
		detail.i18nNames = getStringColumn(c, "i18nNames");
		detail.note = getStringColumn(c, "note");
		detail.menuStr = getStringColumn(c, "menu");
		detail.activeTime = getStringColumn(c, "activeTime");
		detail.greeted = getIntColumn(c, "greeted");
		detail.oid = getStringColumn(c, "oid");
		detail.eid = getStringColumn(c, "eid");
		detail.gender = getIntColumn(c, "gender");
		detail.friendRemarks = getStringColumn(c, "friendRemarks");
		detail.remindRegisterTime = getStringColumn(c, "remindRegisterTime");
		detail.remark_name = getStringColumn(c, "remark_name");
		detail.remark_companyname = getStringColumn(c, "remark_companyname");
		detail.remark = getStringColumn(c, "remark");
		detail.company = getStringColumn(c, "company");

		detail.lastUseTime = getStringColumn(c, "lastUseTime");
		detail.workStatus = getStringColumn(c, "work_status");
		detail.sortLetter = getStringColumn(c, "sortLetter");
		detail.contactName = getStringColumn(c, "contactName");
		detail.workStatusJson = getStringColumn(c, "workStatusJson");
		// Empty letters get "#", the same default the write paths use.
		if (TextUtils.isEmpty(detail.sortLetter))
			detail.sortLetter = "#";

		if (!StringUtils2.isBlank(detail.company)) {
			try {
				JSONObject jObj = new JSONObject(detail.company);
				detail.company_name = jObj.optString("name");
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}

		try {
			if (detail.menuStr != null && !"".equals(detail.menuStr)) {
				JSONArray ja = new JSONArray(detail.menuStr);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					detail.menu.add(XtMenu.parse(jsonObject));
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		return detail;
	}

	public PersonDetail getByPersonId(String personId, boolean isXt) {
		return queryOne("personId=?", new String[] { personId }, isXt);
	}

	public PersonDetail findByWbUserId(String wbUserId, boolean isXt) {
		return queryOne("wbUserId=?", new String[] { wbUserId }, isXt);
	}

	/**
	 * Returns a match only when the phone belongs to a row with extstatus 1.
	 */
	public PersonDetail findByPhone(String defaultPhone, boolean isXt) {
		return queryOne("defaultPhone=? and extstatus=1", new String[] { defaultPhone }, isXt);
	}

	/**
	 * Column list for PersonCacheItem. personId is NOT NULL. share and subscribe default to 1, and
	 * fold, reply, canUnsubscribe and manager default to 0. Uniqueness of personId comes from
	 * createIndex, not from this definition.
	 */
	public static final class PersonTableSchema implements TableSchema {
		public static final TableDefinition TABLE = new TableBuilder("PersonCacheItem")
				.addColumn("personId", Column.DataType.TEXT, "NOT NULL")
				.addColumn("wbUserId", Column.DataType.TEXT)
				.addColumn("name", Column.DataType.TEXT)
				.addColumn("pinyin", Column.DataType.TEXT)
				.addColumn("share", Column.DataType.INTEGER, "NOT NULL DEFAULT 1")
				.addColumn("defaultPhone", Column.DataType.TEXT)
				.addColumn("department", Column.DataType.TEXT)
				.addColumn("jobTitle", Column.DataType.TEXT)
				.addColumn("photoId", Column.DataType.TEXT)
				.addColumn("photoUrl", Column.DataType.TEXT)
				.addColumn("lastUseTime", Column.DataType.TEXT)
				.addColumn("hasOpened", Column.DataType.INTEGER)
				.addColumn("subscribe", Column.DataType.INTEGER, "NOT NULL DEFAULT 1")
				.addColumn("fold", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("reply", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("canUnsubscribe", Column.DataType.INTEGER,
						"NOT NULL DEFAULT 0")
				.addColumn("i18nNames", Column.DataType.TEXT)
				.addColumn("menu", Column.DataType.TEXT)
				.addColumn("manager", Column.DataType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("note", Column.DataType.TEXT)
				.addColumn("status", Column.DataType.INTEGER)
				.addColumn("activeTime", Column.DataType.TEXT)
				.addColumn("greeted", Column.DataType.INTEGER)
				.addColumn("oid", Column.DataType.TEXT)
				.addColumn("eid", Column.DataType.TEXT)
				.addColumn("contact2", Column.DataType.TEXT)
				.addColumn("parttimejob", Column.DataType.TEXT)
				.addColumn("sychFlag", Column.DataType.INTEGER)
				.addColumn("clientId", Column.DataType.TEXT)
				.addColumn("extstatus", Column.DataType.INTEGER)
				.addColumn("gender", Column.DataType.INTEGER)
				.addColumn("friendRemarks", Column.DataType.TEXT)
				.addColumn("remindRegisterTime", Column.DataType.TEXT)
				.addColumn("remark_name", Column.DataType.TEXT)
				.addColumn("remark_companyname", Column.DataType.TEXT)
				.addColumn("remark", Column.DataType.TEXT)
				.addColumn("company", Column.DataType.TEXT)
				.addColumn("work_status", Column.DataType.TEXT)
				.addColumn("sortLetter", Column.DataType.TEXT)
				.addColumn("sortLetterSort", Column.DataType.TEXT)
				.addColumn("workStatusJson", Column.DataType.TEXT);
	}

}
