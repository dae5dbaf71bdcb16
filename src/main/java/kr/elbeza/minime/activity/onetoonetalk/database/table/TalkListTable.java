/*
 * Owns the local talk_list table, which holds one summary row per conversation partner keyed by
 * mid, and converts talk-list items to and from that table. Constructing an instance opens the
 * shared writable database and adds the du and eu columns if the stored table predates them, so
 * later reads and writes can rely on both columns. Writes either replace a partner's row
 * (insertOrUpdate), add one only when the mid is absent (insertIfNotExists), or patch single
 * fields by mid. Reads return raw cursors that the caller must close and that
 * TalkListRow.generateFromCursor turns back into items.
 */
package kr.elbeza.minime.activity.onetoonetalk.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.database.DatabaseOpenHelper;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class TalkListTable {

    private static final String TAG = TalkListTable.class.getSimpleName();
    public static final String NAME = "talk_list";

    /**
     * Shared writable handle from DatabaseOpenHelper, set once in the constructor and used by
     * every instance method.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Builds the CREATE TABLE statement from the Column entries in declaration order, with each
     * name followed by its SQL type. The ctime index helps the newest-first ordering used by
     * getAll.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(NAME).append("(");
        builder.append(Column.ID.getName()).append(" ").append(Column.ID.getType()).append(",");
        builder.append(Column.MSGID.getName()).append(" ").append(Column.MSGID.getType()).append(",");
        builder.append(Column.MAILID.getName()).append(" ").append(Column.MAILID.getType()).append(",");
        builder.append(Column.MID.getName()).append(" ").append(Column.MID.getType()).append(",");
        builder.append(Column.FUID.getName()).append(" ").append(Column.FUID.getType()).append(",");
        builder.append(Column.FCID.getName()).append(" ").append(Column.FCID.getType()).append(",");
        builder.append(Column.NICKNAME.getName()).append(" ").append(Column.NICKNAME.getType()).append(",");
        builder.append(Column.STARID.getName()).append(" ").append(Column.STARID.getType()).append(",");
        builder.append(Column.DETAIL.getName()).append(" ").append(Column.DETAIL.getType()).append(",");
        builder.append(Column.ISFRIEND.getName()).append(" ").append(Column.ISFRIEND.getType()).append(",");
        builder.append(Column.READMAXID.getName()).append(" ").append(Column.READMAXID.getType()).append(",");
        builder.append(Column.MSGCNT.getName()).append(" ").append(Column.MSGCNT.getType()).append(",");
        builder.append(Column.CTIME.getName()).append(" ").append(Column.CTIME.getType()).append(",");
        builder.append(Column.IS_RESIGNED.getName()).append(" ").append(Column.IS_RESIGNED.getType()).append(",");
        builder.append(Column.IS_BLOCKED.getName()).append(" ").append(Column.IS_BLOCKED.getType()).append(",");
        builder.append(Column.FBID.getName()).append(" ").append(Column.FBID.getType()).append(",");
        builder.append(Column.DU.getName()).append(" ").append(Column.DU.getType()).append(",");
        builder.append(Column.EU.getName()).append(" ").append(Column.EU.getType());
        builder.append(")");
        db.execSQL(builder.toString());

        String indexSQL = "CREATE INDEX " + Column.CTIME.getName() + " ON " + NAME + "(" + Column.CTIME.getName() + ")";
        db.execSQL(indexSQL);
    }

    /**
     * Reads the current column set through getAll's cursor and adds du and eu when they are
     * missing. The cursor is closed in finally even if an ALTER TABLE fails.
     */
    public void checkNewColumn() {
        if (mDatabase != null) {
            Cursor cursor = getAll();
            if (cursor != null) {
                try {
                    insertColumn(mDatabase, cursor, Column.DU.getName());
                    insertColumn(mDatabase, cursor, Column.EU.getName());
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Only "du" and "eu" resolve through Column.getName and Column.getType; any other name yields
     * empty strings in the ALTER statement.
     */
    public void insertColumn(SQLiteDatabase db, Cursor cursor, String columnName) {
        if (!this.checkColumnExistsWithColumn(cursor, columnName)) {
            String sql = "ALTER TABLE " + NAME + " ADD COLUMN " + Column.getName(columnName) + " " + Column.getType(columnName);
            db.execSQL(sql);
        }
    }

    /**
     * Relies on the cursor having been queried with a null projection, so its columns are the
     * table's full current column set.
     */
    public boolean checkColumnExistsWithColumn(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) != -1;
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(NAME, null, null);
    }

    /**
     * Each entry pairs a SQL column name with its declared type. The UNIQUE constraints on msgid
     * and mid let SQLite reject or replace rows that share either value.
     */
    public enum Column {
        ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        MSGID("msgid", "INTEGER UNIQUE"),
        @Deprecated MAILID("mailid", "INTEGER"),
        MID("mid", "INTEGER UNIQUE"),
        @Deprecated FUID("fuid", "INTEGER"),
        @Deprecated FCID("fcid", "INTEGER"),
        NICKNAME("nickname", "TEXT"),
        STARID("starid", "INTEGER"),
        DETAIL("detail", "TEXT"),
        ISFRIEND("isfriend", "INTEGER"),
        @Deprecated READMAXID("readmaxid", "INTEGER"),
        MSGCNT("msgcnt", "INTEGER"),
        CTIME("ctime", "INTEGER"),
        IS_RESIGNED("is_resigned", "INTEGER DEFAULT 0"),
        IS_BLOCKED("is_blicked", "INTEGER DEFAULT 0"),
        FBID("fbid", "TEXT"),
        DU("du", "INTEGER DEFAULT 0"),
        EU("eu", "INTEGER DEFAULT 0");

        private String mActualName;
        private String mType;

        Column(String actualName, String type) {
            this.mActualName = actualName;
            this.mType = type;
        }

        public String getName() {
            return this.mActualName;
        }

        public String getType() {
            return  this.mType;
        }

        /**
         * Maps only "du" and "eu" to their column names. Any other input returns an empty string.
         */
        public static String getName(String name) {
            String columnName = "";

            switch (name) {
                case "du":
                    columnName = Column.DU.getName();
                    break;
                case "eu":
                    columnName = Column.EU.getName();
                    break;
                default:
                    break;
            }

            return columnName;
        }

        /**
         * Counterpart of getName(String): returns the declared type for "du" or "eu" and an empty
         * string for anything else.
         */
        public static String getType(String name) {
            String columnType = "";

            switch (name) {
                case "du":
                    columnType = Column.DU.getType();
                    break;
                case "eu":
                    columnType = Column.EU.getType();
                    break;
                default:
                    break;
            }

            return columnType;
        }
    }

    /**
     * The schema check runs here so that every query after construction can already see the du and
     * eu columns.
     */
    public TalkListTable(Context context) {
        mDatabase = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
        this.checkNewColumn();
    }

    /**
     * Returns every partner except the logged-in user's own mid, newest ctime first. The caller
     * owns and must close the cursor.
     */
    public Cursor getAll() {
        int loginMid = PocketColonyDirector.getInstance().getMyMid();
        String selection = Column.MID.getName() + "!=?";
        String[] selectionArgs = { String.valueOf(loginMid) };
        String sortOrder = Column.CTIME + " DESC";

        return mDatabase.query(NAME, null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Flags are stored as 1/0. When a row for this mid exists it is updated in place and 0 is
     * returned. Otherwise the row is inserted with CONFLICT_REPLACE, so a clash on the unique
     * msgid replaces the older row, and the new rowid is returned. A SQLiteException is logged and
     * also yields 0.
     */
    public long insertOrUpdate(OneToOneTalkM.TalkListResultData.Item item) {
        ContentValues values = new ContentValues();
        values.put(Column.MSGID.getName(), item.msgno);
        values.put(Column.MID.getName(), item.friendinfo.mid);
        values.put(Column.NICKNAME.getName(), item.friendinfo.nickname);
        values.put(Column.STARID.getName(), item.friendinfo.starsignid);
        values.put(Column.DETAIL.getName(), item.lmd);
        values.put(Column.ISFRIEND.getName(), item.friendinfo.isFriend() ? 1 : 0);
        values.put(Column.MSGCNT.getName(), item.nmc);
        values.put(Column.CTIME.getName(), item.ut);
        values.put(Column.IS_RESIGNED.getName(), item.friendinfo.isRetired() ? 1 : 0);
        values.put(Column.IS_BLOCKED.getName(), item.friendinfo.isBlock() ? 1 : 0);
        values.put(Column.FBID.getName(), item.friendinfo.fbid);
        values.put(Column.DU.getName(), item.du ? 1 : 0);
        values.put(Column.EU.getName(), item.eu ? 1 : 0);

        long id = 0;
        Cursor cursor = null;

        try {
            // The lookup narrows mid to int, while the update below matches on the full long
            // value.
            cursor = this.findByMid((int)item.friendinfo.mid);
            if (cursor != null && cursor.getCount() > 0) {
                String selection = Column.MID.getName() + "=?";
                String[] selectionArgs = {String.valueOf(item.friendinfo.mid)};

                mDatabase.update(TalkListTable.NAME, values, selection, selectionArgs);
            } else {
                // insertWithOnConflict returns -1 if the insert fails without throwing, and that
                // value is passed straight back to the caller.
                id = mDatabase.insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Writes the item only when no row has its mid and returns the new rowid. It returns 0 when a
     * row already exists, and insert yields -1 on failure, such as a plain-insert clash with an
     * existing msgid.
     */
    public long insertIfNotExists(OneToOneTalkM.TalkListResultData.Item item) {
        Cursor c = this.findByMid((int)item.friendinfo.mid);
        long result = 0;
        // The existence result is taken before closing so that the cursor is released on both
        // paths.
        boolean exists = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }

        if (exists) {
            return result;
        } else {
            ContentValues values = new ContentValues();
            values.put(Column.MSGID.getName(), item.msgno);
            values.put(Column.MID.getName(), item.friendinfo.mid);
            values.put(Column.NICKNAME.getName(), item.friendinfo.nickname);
            values.put(Column.STARID.getName(), item.friendinfo.starsignid);
            values.put(Column.DETAIL.getName(), item.lmd);
            values.put(Column.ISFRIEND.getName(), item.friendinfo.isFriend() ? 1 : 0);
            values.put(Column.MSGCNT.getName(), item.nmc);
            values.put(Column.CTIME.getName(), item.ut);
            values.put(Column.IS_RESIGNED.getName(), item.friendinfo.isRetired() ? 1 : 0);
            values.put(Column.IS_BLOCKED.getName(), item.friendinfo.isBlock() ? 1 : 0);
            values.put(Column.FBID.getName(), item.friendinfo.fbid);
            values.put(Column.DU.getName(), item.du ? 1 : 0);
            values.put(Column.EU.getName(), item.eu ? 1 : 0);

            try {
                result = mDatabase.insert(NAME, null, values);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Matches every column of rows with this mid. Since mid is UNIQUE, the cursor holds at most
     * one row, and the caller must close it.
     */
    public Cursor findByMid(int targetMid) {
        String selection = Column.MID+"=?";
        String[] selectionArgs = { String.valueOf(targetMid) };

        return mDatabase.query(NAME, null, selection, selectionArgs, null, null, null);
    }

    /**
     * Deletes by message id, not by partner, and returns the number of rows removed, which is 0 or
     * 1 because msgid is UNIQUE.
     */
    public int delete(long msgId) {
        String selection = Column.MSGID + "=?";
        String[] selectionArgs = { String.valueOf(msgId) };

        return mDatabase.delete(NAME, selection, selectionArgs);
    }

    /**
     * Refreshes only the last-message detail and time for one partner and returns the rows
     * changed, which is 0 if the mid is absent or the update throws.
     */
    public int updateByMid(long targetMid, String detail, long ctime) {
        int affectCount = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(Column.DETAIL.getName(), detail);
            values.put(Column.CTIME.getName(), ctime);

            String where = Column.MID.getName()+"=?";
            String[] whereArgs = { String.valueOf(targetMid) };
            affectCount = mDatabase.update(TalkListTable.NAME, values, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return affectCount;
    }

    /**
     * The booleans are put as Boolean values and stored as 1/0, which matches the == 1 test in
     * TalkListRow. It returns the affected row count, or 0 on SQLiteException.
     */
    public int updateIsBlockAndIsRetiredByMid(int targetMid, boolean isBlocked, boolean isRetired) {
        ContentValues values = new ContentValues();
        values.put(Column.IS_BLOCKED.getName(), isBlocked);
        values.put(Column.IS_RESIGNED.getName(), isRetired);

        String where = Column.MID.getName() + "=?";
        String[] whereArgs = { String.valueOf(targetMid) };
        int affectCount = 0;

        try {
            affectCount = mDatabase.update(NAME, values, where, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return affectCount;
    }

    /**
     * Subtracts the given count from the stored msgcnt instead of overwriting it. It returns 1
     * when the row exists and was updated, and 0 when no row has this mid.
     */
    public int updateUnreadCountByMid(int targetMid, int totalUnreadCount) {
        int affectCount = 0;

        String[] columns = {
                Column.MSGCNT.getName()
        };

        String selection = Column.MID.getName() + "=?";
        String[] selectionArgs = { String.valueOf(targetMid) };
        Cursor cursor = mDatabase.query(NAME, columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // For example, a stored 5 with totalUnreadCount 2 leaves 3. A total larger than
                // the stored value leaves a negative count.
                int localUnreadCount = cursor.getInt(cursor.getColumnIndex(Column.MSGCNT.getName())) - totalUnreadCount;
                ContentValues values = new ContentValues();
                values.put(Column.MSGCNT.getName(), localUnreadCount);
                affectCount = mDatabase.update(TalkListTable.NAME, values, selection, selectionArgs);
            }

            cursor.close();
        }

        return affectCount;
    }
}
