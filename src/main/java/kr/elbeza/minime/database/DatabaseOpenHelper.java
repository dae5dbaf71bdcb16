/*
 * Keeps one process-wide SQLiteOpenHelper for app.db at schema version 1 and hands it out through
 * getInstance. The first open of a missing database runs onCreate, which builds the talk list
 * table. removeDatabase reuses the same instance to clear that table through its writable
 * database.
 */
package kr.elbeza.minime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseOpenHelper.class.getSimpleName();
	
	private static final String	DB_NAME		= "app.db";
	private static final int	DB_VERSION	= 1;
	
	/**
	 * Created by the first getInstance call. The Context given then is the one kept, and later
	 * Context arguments are ignored.
	 */
	private static DatabaseOpenHelper sInstance;
	
	/**
	 * DatabaseOpenHelper 인스턴스를 사용합니다.
	 */
	public static synchronized DatabaseOpenHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseOpenHelper(context);
		}
		return sInstance;
	}
	
	/**
	 * Despite its name, this only calls TalkListTable.deleteAll on the writable database.
	 */
	public static synchronized void removeDatabase(Context context) {
		DatabaseOpenHelper db = getInstance(context);
		
		// 모든 테이블을 delete 시킵니다.
		TalkListTable.deleteAll(db.getWritableDatabase());
	}
	
    private DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // 테이블을 생성합니다.
        TalkListTable.createTable(database);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	
    }
    
}
