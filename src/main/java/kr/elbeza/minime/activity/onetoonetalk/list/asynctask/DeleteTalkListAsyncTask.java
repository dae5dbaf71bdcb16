/*
 * Deletes one talk-list row by message id on a background thread, then sends a local broadcast so
 * registered receivers can react. The id comes from the constructor and the Context from the first
 * execute argument; a null Context skips both the delete and the broadcast.
 */
package kr.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class DeleteTalkListAsyncTask extends AsyncTask<Context, Void, Void>
{
	private static final String TAG = "DeleteTalkListAsyncTask";
	private long mMsgid = 0;
	
	public static final String ACTION_DELETE_TALK_LIST_COMPLETE = "action_delete_talk_list_complete";
	
	public DeleteTalkListAsyncTask(long msgid)
	{
		mMsgid = msgid;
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
		talkListTable.delete(mMsgid);
		
		Intent intent = new Intent(ACTION_DELETE_TALK_LIST_COMPLETE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		return null;
	}
}
