/*
 * Reads and writes chat messages in the local SQLite table Inbox_Table through static methods that
 * get the database from DatabaseUtil and release it with DatabaseUtil.closeResource in a finally
 * block. Rows are tagged with currentUserid, the logged-in id from SharedPreferenceUtil, so
 * GETMESSAGES and GETCONVERSATION_LIST return only the current user's chats. Errors are printed
 * and swallowed: readers return the rows gathered so far, and addMessag returns false. addMessag
 * first runs validateImage, whose update path posts MessageActivity.refreshList when that screen
 * is open.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import com.zaltedor.android.storage.DatabaseUtil;
import com.zaltedor.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDao {

	/**
	 * OR REPLACE only replaces an existing row when a unique constraint of the table conflicts;
	 * otherwise each call adds a row.
	 */
	private static final String INSERT_MESSAGE = "INSERT OR REPLACE INTO Inbox_Table (sender_id,message,creation_date,"
											  + "user_id,friendname,profile_image,status,received,conversion,currentUserid)"
											  + "values(?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Matches both directions of a chat, with the friend as sender or as recipient, for the
	 * logged-in user only.
	 */
	private static final String GET_MESSAGEDATA = "SELECT * FROM Inbox_Table WHERE (sender_id = ? OR  user_id = ?) "
			+ "AND currentUserid = ? ORDER BY creation_date";
	
	private static final String GET_MESSAGE ="SELECT * FROM Inbox_Table WHERE sender_id = ? ";
	
	/**
	 * GROUP BY conversion gives one row per chat; SQLite fills the other columns from an arbitrary
	 * row of each group.
	 */
	private static final String GETCONVERSATION ="SELECT * FROM Inbox_Table WHERE currentUserid = ? GROUP BY conversion Order by creation_date";
	public static String DELETE_MESSAGE = "DELETE FROM Inbox_Table WHERE message_id = ? ";
	public static String DELETE_CONVERSATION = "DELETE FROM Inbox_Table WHERE sender_id = ? OR user_id = ?";

	
	/**
	 * A single shared list: each GETCONVERSATION_LIST call clears and refills it, so a reference
	 * kept by a caller changes on the next call.
	 */
	public static ArrayList<HashMap<String, String>> conversationList = new ArrayList<HashMap<String, String>>();
	
	
	public static boolean addMessag(HashMap<String, String> hm) {
		
		// Runs before the insert, so the new row is not yet among the rows it checks.
		validateImage(hm.get("profile_image"), hm.get("userId"));
		
		 boolean success = false;
		 SQLiteStatement stmt = null;
		 SQLiteDatabase db = null;
		 try {
			 db = DatabaseUtil.getDatabaseInstance();
		     stmt = db.compileStatement(INSERT_MESSAGE);
		     // The map's userId becomes sender_id and its friendId becomes user_id;
		     // MessageActivity passes its own id as userId, so the current user is the sender.
		     stmt.bindString(1, hm.get("userId"));
		     stmt.bindString(2, hm.get("message"));
		     stmt.bindString(3, hm.get("Date"));
		     stmt.bindString(4, hm.get("friendId"));
		     stmt.bindString(5, hm.get("friendname"));
		     stmt.bindString(6, hm.get("profile_image"));		     
		     // The status column is always written as "1" here.
		     stmt.bindString(7, "1");
		     stmt.bindString(8, hm.get("recived"));
		     stmt.bindString(9, hm.get("conversion"));
		     // Tags the row with the logged-in user so readers filter by it.
		     stmt.bindString(10, SharedPreferenceUtil.getString("id", ""));		    
		     stmt.execute();  
		     success = true;
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 DatabaseUtil.closeResource(null, stmt, null);
		 }
			return success;
	  }
	/**
	 * Rewrites the sender's stored photo when it differs from url. GETIMAGES is queried again on
	 * each pass, so with three rows holding an old photo the first pass updates all of them and
	 * the next two then match, giving one UPDATE.
	 */
	protected static void validateImage(String url, String frindid) {
		
		for (int i = 0; i < GETIMAGES(frindid).size(); i++) {
			   if (!url.equalsIgnoreCase(GETIMAGES(frindid).get(i).get("profile_image"))) {
				   updateDivebuddiesprofileImage(url,frindid);
			    }
		   }
	}
	
	private static void updateDivebuddiesprofileImage(String url,
			final String frindid) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		String updateDivebuddiesprofileImage = "UPDATE Inbox_Table SET profile_image = ? WHERE sender_id = ?";
		Log.e("", updateDivebuddiesprofileImage);
		try {				
			db = DatabaseUtil.getDatabaseInstance();
			// Changes the photo on every row this sender sent, whatever currentUserid the row has.
			db.execSQL(updateDivebuddiesprofileImage, new Object[] {url, frindid});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(db, null, cursor);
		}
		
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one; the refresh then runs after the current work on that thread.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (MessageActivity.MessageActivyOpen)
					MessageActivity.refreshList(frindid);	
			}
		});
		
	}
	public static ArrayList<HashMap<String, String>> GETIMAGES(String friendid) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {
			db = DatabaseUtil.getDatabaseInstance();
			// Only profile_image is read, one map per row sent by this sender.
			cursor = db.rawQuery(GET_MESSAGE,new String[]{friendid});
			list.clear();
			while (cursor.moveToNext()) {
				HashMap<String, String> data = new HashMap<String, String>();
				
			    data.put("profile_image", cursor.getString(cursor.getColumnIndex("profile_image")));
						
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(db, null, cursor);
		}
		return list;
	}
	
	/**
	 * GETMESSAGES is queried again on every pass, and each row whose text matches ignoring case
	 * triggers one UPDATE of the same statement.
	 */
	protected static void validateMessageStatus(String msg, String friendId,String status) {		
		for (int i = 0; i < GETMESSAGES(friendId).size(); i++) {
			   if (msg.equalsIgnoreCase(GETMESSAGES(friendId).get(i).get("message"))) {
				   updateMessageStatus(msg,friendId,status);
			    }
		   }		
	}
	
	private static void updateMessageStatus(String msg,
			final String frindid, String status) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;		
		
		// Updates every row with this text, in any chat, not just the friend's.
		String updateMessageStatus = "UPDATE Inbox_Table SET received = ? WHERE message = ?";
		try {				
			db = DatabaseUtil.getDatabaseInstance();
			db.execSQL(updateMessageStatus, new Object[] {status, msg});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(db, null, cursor);
		}
	}
	public static ArrayList<HashMap<String, String>> GETMESSAGES(String friendid) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		try {
			db = DatabaseUtil.getDatabaseInstance();
			// The friend's id fills both placeholders, and the logged-in id fills the third.
			cursor = db.rawQuery(GET_MESSAGEDATA,	new String[] {friendid,friendid,SharedPreferenceUtil.getString("id", "")});
			list.clear();
			while (cursor.moveToNext()) {
				HashMap<String, String> data = new HashMap<String, String>();
				
				data.put("message_id", cursor.getString(cursor.getColumnIndex("message_id")));
				data.put("sender_id", cursor.getString(cursor.getColumnIndex("sender_id")));
				data.put("friendname", cursor.getString(cursor.getColumnIndex("friendname")));
			    data.put("profile_image", cursor.getString(cursor.getColumnIndex("profile_image")));
			    data.put("message", cursor.getString(cursor.getColumnIndex("message")));
			    data.put("creation_date", cursor.getString(cursor.getColumnIndex("creation_date")));
			    data.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
			    // status is always reported as "1", not read from the table.
			    data.put("status", "1");
			    data.put("received", cursor.getString(cursor.getColumnIndex("received")));
			    data.put("conversion", cursor.getString(cursor.getColumnIndex("conversion")));
				
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(db, null, cursor);
		}
		return list;
	}
	/**
	 * Deletes the single row with this message_id, as read by GETMESSAGES.
	 */
	public static void deletMessage(String messageid) {
		  SQLiteStatement stmt = null;
		  SQLiteDatabase db = null;
	     try {
	     	db = DatabaseUtil.getDatabaseInstance();
	        stmt = db.compileStatement(DELETE_MESSAGE);
	        stmt.bindString(1, messageid);
	        stmt.execute();
	      
	     } catch (Exception e) {
	         
	        e.printStackTrace();
	    } finally {
	    	
	    	DatabaseUtil.closeResource(db, stmt, null);
	    }
	}
	/**
	 * One map per chat, in creation_date order of the row SQLite picked for each group.
	 */
	public static ArrayList<HashMap<String, String>> GETCONVERSATION_LIST() {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		conversationList.clear();
		try {
			db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GETCONVERSATION,	new String[] {SharedPreferenceUtil.getString("id", "")});
			while (cursor.moveToNext()) {
				HashMap<String, String> data = new HashMap<String, String>();
				
				data.put("message", cursor.getString(cursor.getColumnIndex("message")));
				data.put("status", "1");
				data.put("friendname", cursor.getString(cursor.getColumnIndex("friendname")));
			    data.put("sender_id", cursor.getString(cursor.getColumnIndex("sender_id")));
			    data.put("creation_date", cursor.getString(cursor.getColumnIndex("creation_date")));
			    data.put("profile_image", cursor.getString(cursor.getColumnIndex("profile_image")));	
			    data.put("conversion", cursor.getString(cursor.getColumnIndex("conversion")));
				
				conversationList.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(db, null, cursor);
		}
		return conversationList;
	}
	/**
	 * Removes every row the friend sent or received, with no currentUserid filter, so the chat is
	 * removed for every user stored on the device.
	 */
	public static void deletMessageFromLocalDatabase(String friendid) {
		  SQLiteStatement stmt = null;
		  SQLiteDatabase db = null;
	     try {
	     	db = DatabaseUtil.getDatabaseInstance();
	        stmt = db.compileStatement(DELETE_CONVERSATION);
	        stmt.bindString(1, friendid);
	        stmt.bindString(2, friendid);
	        stmt.execute();
	     } catch (Exception e) {	         
	        e.printStackTrace();
	    } finally {
	    	
	    	DatabaseUtil.closeResource(db, stmt, null);
	    }
	}
}
