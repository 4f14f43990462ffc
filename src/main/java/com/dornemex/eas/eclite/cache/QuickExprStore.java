/*
 * Stores quick expressions on messages as rows of message id, expression and person id, in the
 * account database picked by group id. The table has no group column, so the group id only chooses
 * the database. getAndAttachToMsgList reads the rows for a batch of messages and groups them onto
 * each message; saveOneAction applies a single add or delete; swapAllByMsgId replaces a message's
 * full set inside a transaction.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;
import com.galvonex.imsdk.entity.MessageChangeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickExprStore extends Store{

	public static final QuickExprStore DUMY = new QuickExprStore();
	
	/**
	 * Returns early without changing any message when groupId is empty or the list is null or
	 * empty.
	 */
	public static void getAndAttachToMsgList(String groupId, List<RecMessageItem> msgList){
		if(TextUtils.isEmpty(groupId)){
			return ;
		}
		if(msgList == null || msgList.size() == 0){
			return ;
		}
		long start = System.currentTimeMillis();
		// Builds a quoted IN list. For example, ids m1 and o'k give ('m1','o''k'); a null msgId
		// becomes the text 'null'.
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < msgList.size() ; i++) {
			RecMessageItem item = msgList.get(i);
			if(item != null){
				// 转义单引号，避免拼接的 SQL 被破坏
				sb.append("'").append(String.valueOf(item.msgId).replace("'", "''")).append("'");
				sb.append(",");
			}
		}
		// Replaces the trailing comma left by the loop with the closing parenthesis.
		sb.replace(sb.length()-1, sb.length(), ")");
		
		String selection = "msgId in " + sb;
				
		SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
		Cursor c = null;
		Map<String, List<MsgQuickExpr>> msg2ExprMap = new HashMap<>();
		try {
			c = db.query(DUMY.getStoreName(), null, selection, null, null, null, null);
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
			// runs.
			c.moveToFirst();
			while(!c.isAfterLast()){
				String msgId = c.getString(c.getColumnIndex("msgId"));
				String expr = c.getString(c.getColumnIndex("expr"));
				String personId = c.getString(c.getColumnIndex("personId"));
				// Groups rows by msgId, keeping database order within each message's list.
				List<MsgQuickExpr> exprList = msg2ExprMap.get(msgId);
				if(exprList == null){
					exprList = new ArrayList<>();
					msg2ExprMap.put(msgId, exprList);
				}
				exprList.add(new MsgQuickExpr(expr, personId));
				c.moveToNext();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(c != null){
				try {
					c.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		for (int i = 0; i < msgList.size() ; i++) {
			RecMessageItem item = msgList.get(i);
			if(item != null){
				// This overwrites quickExprs every time, so a message with no rows gets null
				// rather than an empty list.
				item.quickExprs = msg2ExprMap.get(item.msgId);
			}
		}
		// Logs the elapsed milliseconds for the whole read-and-attach pass.
		Logger.info("yzj-im","QuickExprStore getAndAttachToMsgList cost: " + (System.currentTimeMillis() - start));
	}
	
	public static void saveOneAction(MessageChangeInfo changeInfo){
		// 检查参数
		if(changeInfo == null || changeInfo.quickExpr == null){
			return ;
		}
		// All five fields must be non-empty, otherwise the change is silently ignored.
		if( TextUtils.isEmpty(changeInfo.groupId) || TextUtils.isEmpty(changeInfo.msgId) ||
				TextUtils.isEmpty(changeInfo.quickExpr.action) || TextUtils.isEmpty(changeInfo.quickExpr.expr) ||
				TextUtils.isEmpty(changeInfo.quickExpr.personId) ){
			return ;
		}

		SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(changeInfo.groupId, true);
		String[] whereArgs = new String[]{changeInfo.msgId, changeInfo.quickExpr.expr, changeInfo.quickExpr.personId};
		// For add, the existence check and the insert run in one transaction, so the same msgId,
		// expr and personId triple is not stored twice by this path. Actions other than add and
		// del do nothing.
		if("add".equals(changeInfo.quickExpr.action)){
			Cursor c = null;
			String[] needColumn = new String[1];
			needColumn[0] = "msgId";
			db.beginTransaction();
			try {
				try {
					c = db.query(DUMY.getStoreName(), needColumn, "msgId = ? and expr = ? and personId = ?", whereArgs, null, null, null);
					if(c.getCount() == 0){
						ContentValues cv = new ContentValues();
						cv.put("msgId", changeInfo.msgId);
						cv.put("expr", changeInfo.quickExpr.expr);
						cv.put("personId", changeInfo.quickExpr.personId);
						db.insert(DUMY.getStoreName(), null, cv);
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					if(c != null){
						try {
							c.close();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
		}else if("del".equals(changeInfo.quickExpr.action)){
			// Removes every row matching the triple, without a transaction.
			db.delete(DUMY.getStoreName(), "msgId = ? and expr = ? and personId = ?", whereArgs);
			
		}
		
	}
	
	/**
	 * A caller can pass an open database, for example one already inside its own transaction; null
	 * falls back to the account database for groupId.
	 */
	public static void swapAllByMsgId(SQLiteDatabase db, String groupId, String msgId, List<MsgQuickExpr> exprs){
		if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)){
			return ;
		}
		if(db == null){
			db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
		}
		// The delete and the inserts commit together. An exception thrown before
		// setTransactionSuccessful rolls back, so the old set is kept.
		db.beginTransaction();
		try {
			// Matches on msgId alone, so rows for that id are cleared whatever group wrote them
			// into this database.
			db.delete(DUMY.getStoreName(), "msgId = ?", new String[]{msgId});
			// A null list just clears the message. Entries missing expr or personId are skipped,
			// and the rest are still saved.
			if(exprs != null){
				for (int i = 0 ; i < exprs.size(); i++) {
					MsgQuickExpr e = exprs.get(i);
					
					//数据有问题，不入库
					if(e == null || TextUtils.isEmpty(e.expr) || TextUtils.isEmpty(e.personId)){
						continue;
					}
					
					ContentValues cv = new ContentValues();
					cv.put("msgId", msgId);
					cv.put("expr", e.expr);
					cv.put("personId", e.personId);
					db.insert(DUMY.getStoreName(), null, cv);
				}
			}
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
		
	}
	
	@Override
	public String getCreateSQL() {
		// With no unique constraint, duplicate triples are kept out only by the check in
		// saveOneAction.
		return "CREATE TABLE " + getStoreName() +" ( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"msgId TEXT, " +
				"expr Text, " +
				"personId Text " +
				")";
	}
	
	@Override
	public String getPostCreatSQL() {
		return getCreateIndexSQL();
	}
	
	private String getCreateIndexSQL(){
		// The msgId index serves the IN lookup and the msgId-based deletes.
		return "create index i1 on " + getStoreName() + " (msgId)";
	}
	
}
