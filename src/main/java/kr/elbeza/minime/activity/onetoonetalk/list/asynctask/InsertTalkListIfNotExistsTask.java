/*
 * Builds a talk-list entry for a chat partner and stores it on a background thread through the
 * table's insert-if-not-exists call. It combines identity fields from a friend record with the
 * block, friend and retired flags of a message-list result. Both constructor arguments are first
 * read in doInBackground, so they must be non-null, with friendinfo set, by then. A null Context
 * returns without writing.
 */
package kr.elbeza.minime.activity.onetoonetalk.list.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Calendar;

import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class InsertTalkListIfNotExistsTask extends AsyncTask<Context, Void, Void>
{
	
	private static final String TAG = "InsertTalkListIfNotExistsTask";
	private FriendM.FriendItem mPartner;
	private OneToOneTalkM.MessageListResultData mMessageListResultData;
	
	
	public InsertTalkListIfNotExistsTask(FriendM.FriendItem partner, OneToOneTalkM.MessageListResultData messageListResultData)
	{
		mPartner = partner;
		mMessageListResultData = messageListResultData;
	}
	
	@Override
	protected Void doInBackground(Context... params)
	{
		Context context = params[0];
		if(context == null)
		{
			return null;
		}
		// The partner's mid doubles as the entry's msgno, and ut is stamped with the current epoch
		// milliseconds when the task runs, not when it was created.
		OneToOneTalkM.TalkListResultData.Item talkItem = new OneToOneTalkM.TalkListResultData.Item();
		talkItem.msgno = mPartner.mid;
		talkItem.ut = Calendar.getInstance().getTimeInMillis();
		talkItem.friendinfo = new OneToOneTalkM.FriendInfo();
		talkItem.friendinfo.mid = mPartner.mid;
		talkItem.friendinfo.nickname = mPartner.nickname;
		talkItem.friendinfo.starsignid = mPartner.starsignid;
		talkItem.friendinfo.isblock = mMessageListResultData.friendinfo.isblock;
		talkItem.friendinfo.isfriend = mMessageListResultData.friendinfo.isfriend;
		talkItem.friendinfo.isretired = mMessageListResultData.friendinfo.isretired;
		TalkListTable talkListTable = new TalkListTable(context);
		talkListTable.insertIfNotExists(talkItem);
		return null;
	}
}
