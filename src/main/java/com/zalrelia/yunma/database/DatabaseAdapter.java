/*
 * Wraps one SQLite database holding video, book and per-book video id tables. Each read or write
 * method first calls openDB, which reuses the shared db handle while it is open and otherwise gets
 * a writable one from the helper, so calling open beforehand is not required. Query methods return
 * the cursor kept in the shared myCursor field. Deletes and updates match one column against one
 * bound value.
 */
package com.zalrelia.yunma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter  {
 
    private static final String DATABASE_NAME = "yunmaDatabase";
    private static final int DATABASE_VERSION = 105;
 
    private Context mCtx = null;
    public SQLiteDatabase db = null;
    Cursor myCursor = null;
 
 
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME , null, DATABASE_VERSION);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	 
        }
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate only when the database file does not yet exist, so
			// these statements never alter the tables of an existing database.
			db.execSQL("CREATE TABLE  IF NOT EXISTS `video_table` (`id` Integer primary key autoincrement,`bookId` varchar(20) NOT NULL ,`quesitionId` varchar(20) NOT NULL ,`videoFileName` varchar(100) NOT NULL,`videoSize` varchar(20) NOT NULL,`downloadUrl` varchar(100) NOT NULL,`name` varchar(50) NOT NULL,`definition` varchar(10) NOT NULL,`downloadPotency` varchar(10) NOT NULL,`questionContents` varchar(50) NOT NULL,`downloadStatus` Integer NOT NULL);");
			db.execSQL("CREATE TABLE  IF NOT EXISTS `book_table` (`id` Integer primary key autoincrement,`bookId` varchar(20) NOT NULL ,`name` varchar(20) NOT NULL ,`imageUrl` varchar(20) NOT NULL ,`downloadStatus` varchar(20) NOT NULL ,`definition` varchar(20) NOT NULL ,`definitionValue` varchar(20) NOT NULL ,`videoCount` varchar(100) NOT NULL);");
			db.execSQL("CREATE TABLE  IF NOT EXISTS `videoIdForBook_table` (`id` Integer primary key autoincrement,`bookId` varchar(20) NOT NULL ,`quesitionId` varchar(20) NOT NULL ,`downloadStatus` varchar(100) NOT NULL);");
		}
    }
 
    public DatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
        // Creating the helper does not open the database; the first open or openDB call does.
        dbHelper = new DatabaseHelper(mCtx);
    }
 
    private DatabaseHelper dbHelper;
    
    /**
     * 获得表的全部信息
     * */
    public Cursor retTable(String tableName) {
    	// The cursor is stored in a shared field, so a later query on this adapter overwrites it.
    	// It is cleared first, so that a failed query returns null.
    	myCursor = null;
    	openDB();
    	try {
			myCursor = db.query(tableName, null,null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myCursor;
	}
    
    /**
     * 获得表的查询到的信息
     * @param query   查询语句
     * */
    public Cursor retTable(String tableName,String query,String orderStr) {
    	myCursor = null;
    	openDB();
    	try {
    		// A null query selects every row, and a null orderStr leaves the order to SQLite;
    		// query is used as the WHERE clause with no bound arguments.
    		myCursor =db.query(tableName, null, query, null, null, null, orderStr);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return myCursor;
	}
    
    /**
     * 向数据库进行插入操功
     */
    public long insert(ContentValues values,String tableName){
    	
    	openDB();
    	// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
    	return db.insert(tableName, null, values);
    	
    }
    
    /**
     * 根据字段删除
    */
   public void deleteSql(String field,String value,String tableName){
	   openDB();
	   // For field "bookId" and value "12" this deletes the rows where bookId equals 12, with the
	   // value bound to the placeholder rather than written into the SQL.
	   String condition = field + "=?";
       String[] valueArray = {value};
       db.delete(tableName, condition, valueArray);
   }
   
   /**
    * 批量删除
    */
   public void deleteAllSql(String tableName){
	   openDB();
	   // Removes every row but keeps the table.
	   db.execSQL("delete from "+tableName);
   }
   
   
   
   public Cursor goSQLReTable(String str) {
    	// Cleared first, so that a failed query returns null.
    	myCursor = null;
    	openDB();
    	try {
    		myCursor =db.rawQuery(str, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return myCursor;
	}
    
    
    public void update(String fieldName,String fieldValue,ContentValues values,String tableName) {
    	openDB();   
        String condition = fieldName + "=?";
        String[] valueArray = {fieldValue};
        // Changes only the columns present in values, in every row whose fieldName equals
        // fieldValue.
        db.update(tableName, values, condition, valueArray);
    }
    
    
    public DatabaseAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }
 
    public void close() {
        // Closes through the helper, whereas closeDB closes only the current handle.
        dbHelper.close();
    }
    
    public void closeDB() {
    	if(db !=null &&db.isOpen()) {
    		db.close();
    	}
    }
    public void openDB() {
    	// A closed or never-opened handle is replaced, so calls after closeDB still work.
    	if(db ==null ||!db.isOpen()) {
    		db = dbHelper.getWritableDatabase();
    	}
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
}
