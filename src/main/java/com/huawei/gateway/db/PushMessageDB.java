/*
 * Stores push messages in a private SQLite table and serves them through one shared instance.
 * getInstance opens or creates the database on first use. saveMsg inserts rows, getAllMsg and
 * getUnReadCount read them, and setMessageRead and the delete methods change them. close releases
 * the handle and clears the shared instance, so the next getInstance call reopens the file.
 */
package com.huawei.gateway.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PushMessageDB {

	private SQLiteDatabase db;
	private static PushMessageDB mPushMessageDB;
	public static final String MSG_DBNAME = "pushmessage.db";  
	public static final String TABLE_NAME = "msg";

	public static class MessageCloums {
		public static final String C_ID = "_id"; //主键
		public static final String C_MESSAGE = "message";
		public static final String C_TIMESTMP = "timestmp";
		public static final String C_READ = "read";
	}

	private PushMessageDB(Context context) {
		// The path is built by replacing "files" with "databases" in the app files directory path
		// and appending the database name.
		db = context.openOrCreateDatabase(
				context.getFilesDir().getAbsolutePath().replace("files", "databases")+ File.separator+ MSG_DBNAME, Context.MODE_PRIVATE, null);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS msg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "message TEXT, timestmp TEXT ,read INTEGER)");
	}

	public static PushMessageDB getInstance(Context context) {
		// Created lazily, so the context passed on the first call decides the database; later
		// contexts are ignored until close clears the instance.
		if (mPushMessageDB == null) {
			mPushMessageDB = new PushMessageDB(context);
		}
		return mPushMessageDB;
	}

	public void saveMsg(PushMessage entity) {
		db.execSQL("insert into msg (message,timestmp,read) values(?,?,?)", new Object[] {
				entity.getMessage(), entity.getTimestmp(), entity.getRead() });
	}

	public List<PushMessage> getAllMsg() {
		List<PushMessage> list = new LinkedList<PushMessage>();
		Cursor cursor = db
				.rawQuery("SELECT * from msg ORDER BY timestmp DESC", null);
		if (cursor != null) {
			try {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty list is returned. If a read throws, the rows gathered so
				// far are still returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(MessageCloums.C_ID));
					String message = cursor.getString(cursor.getColumnIndex(MessageCloums.C_MESSAGE));
					long timestmp = cursor.getLong(cursor.getColumnIndex(MessageCloums.C_TIMESTMP));
					int read  = cursor.getInt(cursor.getColumnIndex(MessageCloums.C_READ));
					PushMessage entity = new PushMessage(id,message,timestmp,read);
					list.add(entity);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
	
	public int getUnReadCount() {
		Cursor cursor = db
				.rawQuery("SELECT read from msg where read = 1", null);
		int count = 0;
		if (cursor != null) {
			// A read value of 1 marks an unread message; setMessageRead stores 0.
			count = cursor.getCount();
			cursor.close();
		}
	    return count;
	}
	

	/**
	 * 删除多行
	 * @param handler 列表为空时收到消息0，删除完成后收到消息1
	 */
	public void deleteMul(final List<PushMessage> deleteList, final Handler handler) {
		if (handler == null) {
			return;
		}
		// Only a null list yields message 0 here; an empty list takes the thread path and yields 1
		// at once.
		if (deleteList == null) {
			handler.sendEmptyMessage(0);
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					for (PushMessage pm : deleteList) {
						if (pm != null) {
							deleteMessage(pm.getId());
						}
					}
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	/**
	 * @param id
	 * 根据id更改对一条消息的阅读方式
	 */
	public void setMessageRead(int id) {	    
		db.execSQL("UPDATE msg set read = 0  where _id = " + id);
	}

	public void deleteMessage(int id) {
		db.execSQL("DELETE FROM  msg where _id = " + id);
	}

	public void deleteAllMessage() {
		// saveMsg never supplies _id, so AUTOINCREMENT keys are positive and this condition
		// matches every row.
		db.execSQL("DELETE FROM  msg where _id != -1");
	}

	public void close() {
		if (db != null) {
			db.close();
		}
		db = null;
		mPushMessageDB = null;
	}

}
