/*
 * Keeps one contact table per account inside a shared SQLite database and maps its rows to and
 * from ChatUser objects. The constructor builds the table name from the account, registers the
 * helper with DatabaseManager and creates the table if it is absent. After that, every method
 * fetches the connection again from DatabaseManager and stores it in the shared database field
 * before running its SQL. The save and update-or-insert methods first call queryUser to decide
 * between an UPDATE and an INSERT, so userId acts as the row key even though the schema does not
 * enforce uniqueness.
 */
package com.ralvodor.chat.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.database.DatabaseManager;

import java.util.LinkedList;
import java.util.List;

public class ChatUserTable {
	/**
	 * Holds only the prefix until the constructor appends the account; for account "42" the table
	 * becomes "user_42".
	 */
	private String tableName = "user_";
	private UserDbHelper dbHelper;
	/**
	 * Reassigned by each method from DatabaseManager; close() only checks that it was set at least
	 * once.
	 */
	private SQLiteDatabase database;

	public ChatUserTable(Context context, String userAccount) {
		// The account is concatenated straight into the table name, so it must be text that SQLite
		// accepts as an identifier.
		tableName = tableName + userAccount;
		dbHelper = new UserDbHelper(context, tableName);
		// The helper must be registered with DatabaseManager before getInstance() is called on the
		// next line.
		DatabaseManager.initialize(dbHelper);
		database = DatabaseManager.getInstance().openDatabase();
		// The helper's onCreate does nothing, so this statement is what creates the table; IF NOT
		// EXISTS lets a second instance for the same account reuse the existing table and its
		// rows.
		database.execSQL("CREATE table IF NOT EXISTS "
				+ tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId TEXT, nick TEXT, img TEXT, huanxinId TEXT, _group TEXT, "
				+ "remarkname TEXT, descr TEXT,classid INTEGER,classname TEXT,phoneNum INTEGER,isConttacts INTEGER)");
	}

	/**
	 * 根据userId查询联系人，不存在时返回null
	 * 
	 * @param userId
	 *            用户ID
	 * @return convers
	 */
	public ChatUser queryUser(String userId) {

		// Only the first matching row is read, and its userId column is not copied into the
		// result; callers inside this class use the result only as a null or non-null existence
		// test.
		ChatUser convers = new ChatUser();
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + tableName + " where userId=?";
			cursor = database.rawQuery(sql, new String[] { userId });
			if (cursor.moveToFirst()) {
				convers.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				convers.setHeadIcon(cursor.getString(cursor
						.getColumnIndex("img")));
				convers.setHuanxinId(cursor.getString(cursor
						.getColumnIndex("huanxinId")));
				convers.setGroup(cursor.getInt(cursor
						.getColumnIndex("_group")));
				convers.setRemarkname(cursor.getString(cursor
						.getColumnIndex("remarkname")));
				convers.setdescr(cursor.getString(cursor
						.getColumnIndex("descr")));
				convers.setClassid(cursor.getInt(cursor
						.getColumnIndex("classid")));
				convers.setClassname(cursor.getString(cursor
						.getColumnIndex("classname")));
				convers.setIsConttacts(cursor.getInt(cursor
						.getColumnIndex("isConttacts")));
				convers.setPhoneNum(cursor.getString(cursor
						.getColumnIndex("phoneNum")));
			} else {
				// No row matches, so null tells the caller to insert; the finally block still runs
				// after this return.
				cursor.close();
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// On an exception the stack trace is printed and the object is returned with whatever
		// fields were set before the failure.
		return convers;
	}

	/**
	 * 多条插入或更新
	 * 
	 * @param list
	 */
	public void saveUsers(List<ChatUser> list) {
		database = DatabaseManager.getInstance().openDatabase();
		for (ChatUser user_ : list) {
			// Each element is checked against the table separately; if the list holds two entries
			// with userId "7" and none is stored yet, the first is inserted and the second then
			// finds that row and updates it.
			if (queryUser(user_.getUserId()) != null) {
				updateUser(user_);
			} else {
				// The eleven placeholders are bound in the same order as the column list; the _id
				// column is left out so SQLite assigns it.
				database.execSQL(
						"insert into "
								+ tableName
								+ " (userId,nick,img,huanxinId,_group,remarkname"
								+ ",descr,classid,classname,phoneNum,isConttacts) values(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { user_.getUserId(), user_.getNick(),
								user_.getHeadIcon(), user_.getHuanxinId(),
								user_.getGroup(), user_.getRemarkname(),
								user_.getdescr(), user_.getClassid(),
								user_.getClassname(), user_.getPhoneNum(),
								user_.getIsConttacts() });
			}
		}
	}

	/**
	 * 单个插入或更新
	 * 
	 * @param user_
	 */
	public void saveUser(ChatUser user_) {
		// Same update-or-insert rule as saveUsers, applied to one object.
		if (queryUser(user_.getUserId()) != null) {
			updateUser(user_);
		} else {
			database = DatabaseManager.getInstance().openDatabase();
			database.execSQL(
					"insert into "
							+ tableName
							+ " (userId,nick,img,huanxinId,_group,remarkname"
							+ ",descr,classid,classname,phoneNum,isConttacts) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { user_.getUserId(), user_.getNick(),
							user_.getHeadIcon(), user_.getHuanxinId(),
							user_.getGroup(), user_.getRemarkname(),
							user_.getdescr(), user_.getClassid(),
							user_.getClassname(), user_.getPhoneNum(),
							user_.getIsConttacts() });
		}
	}

	/**
	 * 单个插入，不判断是否存在
	 * 
	 * @param user_
	 */
	public void insertUser(ChatUser user_) {
		// Skips the existence check, so calling this twice with the same userId leaves two rows,
		// and later lookups by userId read only the first.
		database = DatabaseManager.getInstance().openDatabase();
		database.execSQL("insert into "
				+ tableName
				+ " (userId,nick,img,huanxinId,_group,remarkname"
				+ ",descr,classid,classname,phoneNum,isConttacts) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { user_.getUserId(), user_.getNick(),
						user_.getHeadIcon(), user_.getHuanxinId(),
						user_.getGroup(), user_.getRemarkname(),
						user_.getdescr(), user_.getClassid(),
						user_.getClassname(), user_.getPhoneNum(),
						user_.getIsConttacts() });
	}

	/**
	 * 根据UserId查询User
	 * 
	 * @param userId
	 * @return user_
	 */
	public ChatUser findUserByUserId(String userId) {
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ "  where userId=?", new String[] { userId });
		// On a fresh cursor moveToNext lands on the first row, so only the first match is
		// returned; the cursor is closed on both the found and the not-found path.
		if (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			cursor.close();
			return user_;
		}
		cursor.close();
		return null;
	}

	/**
	 * 根据环信Id查询User
	 * 
	 * @param huanxinId
	 * @return user_
	 */
	public ChatUser findUserByHuanxinId(String huanxinId) {
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ "  where huanxinId=?", new String[] { huanxinId });
		// huanxinId is not unique in the schema; if several rows share it, the first one in the
		// cursor is returned.
		if (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			cursor.close();
			return user_;
		}
		cursor.close();
		return null;
	}

	/**
	 * 根据环信Id查名称等简略信息
	 * 
	 * @param huanxinId
	 * @return user_
	 */
	public ChatUser findBriefUserByHuanxinId(String huanxinId) {
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ "  where huanxinId=?", new String[] { huanxinId });
		// Only nick, img and remarkname are filled in; userId, huanxinId and every other field
		// keep the defaults of a new ChatUser.
		if (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			cursor.close();
			return user_;
		}
		cursor.close();
		return null;
	}

	/**
	 * 覆盖所有联系人
	 * 
	 * @param lists
	 */
	public void replaceAll(List<ChatUser> lists) {

		// An empty list leaves the table as it is; only a non-empty list clears every row and then
		// writes the new ones.
		if (lists.size() > 0) {
			delete();
			saveUsers(lists);
		}
	}

	/**
	 * 获取所有联系人
	 * 
	 * @return lists
	 */
	public List<ChatUser> getAllUsers() {
		database = DatabaseManager.getInstance().openDatabase();
		List<ChatUser> lists = new LinkedList<ChatUser>();
		// No WHERE or ORDER BY, so rows come back in the order SQLite scans them; an empty table
		// gives an empty list, never null.
		Cursor cursor = database.rawQuery("select * from " + tableName, null);
		while (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			lists.add(user_);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 按isConttacts标记获取联系人
	 * 
	 * @return lists
	 */
	public List<ChatUser> getContactUsers(int flag) {
		database = DatabaseManager.getInstance().openDatabase();
		List<ChatUser> lists = new LinkedList<ChatUser>();
		// flag is an int, so it is appended to the SQL as a number; for flag 1 the filter reads
		// "isConttacts = 1".
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ " where isConttacts = " + flag, null);
		while (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			lists.add(user_);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 获取某班级的所有联系人
	 * 
	 * @param classId
	 * @return lists
	 */
	public List<ChatUser> getUsersByClassId(int classId) {
		database = DatabaseManager.getInstance().openDatabase();
		List<ChatUser> lists = new LinkedList<ChatUser>();
		// Rows are matched by classid; an unknown class yields an empty list.
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ " where classid = " + classId, null);
		while (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			lists.add(user_);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 根据姓名或备注搜索所有联系人
	 * 
	 * @param keyword
	 * @return lists
	 */
	public List<ChatUser> searchUsers(String keyword) {
		database = DatabaseManager.getInstance().openDatabase();

		List<ChatUser> lists = new LinkedList<ChatUser>();
		String sql = "select * from " + tableName + " where "
				+ "nick like ?" + " or "
				+ "remarkname like ?";
		// The keyword is wrapped in % on both sides, so "li" matches any nick or remark containing
		// "li". A % or _ inside the keyword also acts as a wildcard, and a null keyword becomes
		// the text "%null%".
		String pattern = "%" + keyword + "%";
		Cursor cursor = database.rawQuery(sql, new String[] { pattern, pattern });
		while (cursor.moveToNext()) {
			ChatUser user_ = new ChatUser();
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));

			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));

			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			lists.add(user_);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 更新单个user
	 * 
	 * @param user_
	 */
	public void updateUser(ChatUser user_) {
		// Every column except _id and userId is overwritten; userId only selects the rows, so a
		// userId with no row changes nothing.
		database = DatabaseManager.getInstance().openDatabase();

		database.execSQL(
				"update "
						+ tableName
						+ " set nick=?,img=?,_group=?,remarkname=?,descr=?,classid=?,classname=? "
						+ ",phoneNum=? ,isConttacts=? ,huanxinId=? where userId=?",
				new Object[] { user_.getNick(), user_.getHeadIcon(),
						user_.getGroup(), user_.getRemarkname(),
						user_.getdescr(), user_.getClassid(),
						user_.getClassname(), user_.getPhoneNum(),
						user_.getIsConttacts(), user_.getHuanxinId(),
						user_.getUserId() });
	}

	/**
	 * 更新昵称和头像，不存在时插入
	 * 
	 * @param user
	 */
	public void updateUserProfile(ChatUser user) {
		// When a row exists only nick and img change and the other columns keep their stored
		// values; otherwise the whole object is inserted.
		if (queryUser(user.getUserId()) != null) {
			database = DatabaseManager.getInstance().openDatabase();
			database.execSQL("update " + tableName
					+ "  set nick=?,img=? where userId=?", new Object[] {
					user.getNick(), user.getHeadIcon(), user.getUserId() });
		} else {
			insertUser(user);
		}
	}

	/**
	 * 更新某个联系人的isConttacts标记，不存在时插入
	 * 
	 * @param user
	 */
	public void updateContactFlag(ChatUser user) {
		// When a row exists only isConttacts is written; otherwise the whole object is inserted.
		if (queryUser(user.getUserId()) != null) {
			database = DatabaseManager.getInstance().openDatabase();
			database.execSQL("update " + tableName
					+ " set isConttacts=? where userId=?", new Object[] {
					user.getIsConttacts(), user.getUserId() });
		} else {
			insertUser(user);
		}
	}

	/**
	 * 获取最后一个联系人
	 * 
	 * @return user_
	 */
	public ChatUser getLastUser() {
		database = DatabaseManager.getInstance().openDatabase();
		ChatUser user_ = new ChatUser();
		Cursor cursor = database.rawQuery("select * from " + tableName, null);
		// With no ORDER BY, "last" means the final row in SQLite's scan order; an empty table
		// skips this block and returns a ChatUser with default fields, never null.
		if (cursor.moveToLast()) {
			user_.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user_.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user_.setHeadIcon(cursor.getString(cursor.getColumnIndex("img")));
			user_.setHuanxinId(cursor.getString(cursor
					.getColumnIndex("huanxinId")));
			user_.setGroup(cursor.getInt(cursor.getColumnIndex("_group")));
			user_.setRemarkname(cursor.getString(cursor
					.getColumnIndex("remarkname")));
			user_.setdescr(cursor.getString(cursor.getColumnIndex("descr")));
			user_.setClassid(cursor.getInt(cursor.getColumnIndex("classid")));
			user_.setClassname(cursor.getString(cursor
					.getColumnIndex("classname")));
			user_.setIsConttacts(cursor.getInt(cursor
					.getColumnIndex("isConttacts")));
			user_.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
		}
		cursor.close();
		return user_;
	}

	/**
	 * 删除某个联系人
	 * 
	 * @param user
	 */
	public void deleteUser(ChatUser user) {
		database = DatabaseManager.getInstance().openDatabase();
		// Removes every row with that userId, including duplicates left by insertUser.
		database.execSQL("delete from " + tableName + " where userId=?",
				new Object[] { user.getUserId() });
	}

	/**
	 * 删除某班级的所有成员
	 * 
	 * @param user_
	 */
	public void deleteUsersByClass(ChatUser user_) {
		database = DatabaseManager.getInstance().openDatabase();
		// Only the classid of the argument is used; all rows with that classid are removed.
		database.execSQL("delete from " + tableName + " where classid=?",
				new Object[] { user_.getClassid() });
	}

	/**
	 * 删除isConttacts为1或2的联系人
	 * 
	 */
	public void deleteContactUsers() {
		database = DatabaseManager.getInstance().openDatabase();
		// Rows whose isConttacts is 0 or any value other than 1 or 2 are kept.
		database.execSQL("delete from " + tableName
				+ " where isConttacts=? or isConttacts=?", new Integer[] {
				Integer.valueOf(1), Integer.valueOf(2) });
	}

	/**
	 * 清除表所有联系人
	 * 
	 */
	public void delete() {
		database = DatabaseManager.getInstance().openDatabase();
		// Removes all rows but keeps the table, so later inserts need no new CREATE.
		database.execSQL("delete from " + tableName);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Does nothing if no method has opened the connection yet.
		if (database != null)
			DatabaseManager.getInstance().closeDatabase();
	}
}
