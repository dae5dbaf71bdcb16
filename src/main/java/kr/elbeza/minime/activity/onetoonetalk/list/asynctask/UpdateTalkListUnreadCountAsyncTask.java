/*
 * Writes a new unread count to the talk-list row matching a member id, on a background thread. The
 * Context comes as the first execute argument; when it is null nothing is updated and nothing
 * reports the skip.
 */
package kr.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class UpdateTalkListUnreadCountAsyncTask extends AsyncTask<Context, Void, Void>
{

	private static final String TAG = "UpdateTalkListUnreadCountAsyncTask";
	private int mMId = 0;
	private int mUnreadCount;
	
	public UpdateTalkListUnreadCountAsyncTask(int mid, int unreadCount)
	{
		mMId = mid;
		mUnreadCount = unreadCount;;
	}
	
	@Override
	protected Void doInBackground(Context... params)
	{
		Context context = params[0];
		if(context == null)
		{
			return null;
		}
		TalkListTable talkListTable = new TalkListTable(context);
		talkListTable.updateUnreadCountByMid(mMId, mUnreadCount);
		return null;
	}
	
}
