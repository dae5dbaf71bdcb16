/*
 * Rebuilds one talk-list item from the current row of a cursor over the talk_list table, reversing
 * what TalkListTable writes. Integer flag columns become the "Y"/"N" strings that FriendInfo
 * holds, and the local row key is kept in id.
 */
package kr.elbeza.minime.activity.onetoonetalk.database.table;

import android.database.Cursor;

import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class TalkListRow extends OneToOneTalkM.TalkListResultData.Item {

    private static final String TAG = TalkListRow.class.getSimpleName();

    /**
     * Local SQLite _id of the row, kept alongside the fields inherited from the server item.
     */
    public long id;

    /**
     * The cursor must already be positioned on a row; only that row is read and the cursor is
     * neither moved nor closed. Columns are found by name, so any projection order works.
     */
    public static TalkListRow generateFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(TalkListTable.Column.ID.getName());
        int msgIdIndex = cursor.getColumnIndex(TalkListTable.Column.MSGID.getName());
        int midIndex = cursor.getColumnIndex(TalkListTable.Column.MID.getName());
        int nicknameIndex = cursor.getColumnIndex(TalkListTable.Column.NICKNAME.getName());
        int starsignIndex = cursor.getColumnIndex(TalkListTable.Column.STARID.getName());
        int detailIndex = cursor.getColumnIndex(TalkListTable.Column.DETAIL.getName());
        int isFriendIndex = cursor.getColumnIndex(TalkListTable.Column.ISFRIEND.getName());
        int msgCntIndex = cursor.getColumnIndex(TalkListTable.Column.MSGCNT.getName());
        int updateTimeIndex = cursor.getColumnIndex(TalkListTable.Column.CTIME.getName());
        int isResignedIndex = cursor.getColumnIndex(TalkListTable.Column.IS_RESIGNED.getName());
        int isBlockedIndex = cursor.getColumnIndex(TalkListTable.Column.IS_BLOCKED.getName());
        int fbidIndex = cursor.getColumnIndex(TalkListTable.Column.FBID.getName());
        int duIndex = cursor.getColumnIndex(TalkListTable.Column.DU.getName());
        int euIndex = cursor.getColumnIndex(TalkListTable.Column.EU.getName());

        TalkListRow item = new TalkListRow();
        item.friendinfo = new OneToOneTalkM.FriendInfo();
        item.id = cursor.getLong(columnIndex);
        item.msgno = cursor.getLong(msgIdIndex);
        item.friendinfo.mid = cursor.getLong(midIndex);
        item.friendinfo.nickname = cursor.getString(nicknameIndex);
        item.friendinfo.starsignid = cursor.getInt(starsignIndex);
        item.lmd = cursor.getString(detailIndex);
        // A stored 1 becomes "Y" and any other value, including 0, becomes "N"; the same mapping
        // is used for the blocked and resigned flags below.
        item.friendinfo.isfriend = cursor.getInt(isFriendIndex) == 1 ? "Y" : "N";
        item.nmc = cursor.getInt(msgCntIndex);
        item.ut = cursor.getLong(updateTimeIndex);
        item.friendinfo.isblock = cursor.getInt(isBlockedIndex) == 1 ? "Y" : "N";
        item.friendinfo.isretired = cursor.getInt(isResignedIndex) == 1 ? "Y" : "N";
        item.friendinfo.fbid = cursor.getString(fbidIndex);

        // getColumnIndex returns -1 when a cursor lacks du or eu, and the field then keeps its
        // default instead of being read from a bad index.
        if (duIndex != -1) {
            item.du = cursor.getInt(duIndex) != 0;
        }

        if (euIndex != -1) {
            item.eu = cursor.getInt(euIndex) != 0;
        }

        return item;
    }
}
