/*
 * Shows the list of one-to-one talk threads, keeping a local table in step with the server. In
 * onActivityCreated the stored last-update time is cleared and a loader shows the rows already
 * stored. The first onResume then asks the server for changes since that time. The fetch listener
 * writes each item into TalkListTable, saves the largest update time and sends a local broadcast.
 * The receiver restarts the loader, and onLoadFinished swaps the cursor and switches between the
 * list and the empty view. Deletes go from the adapter's button to a confirm dialog, then a server
 * call, then a local delete task.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListRow;
import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import kr.elbeza.minime.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.asynctask.DeleteTalkListAsyncTask;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class TalkListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
																													  View.OnClickListener,
																													  TalkListAdapter.OnDeleteButtonClickListener,
																													  OnListScrollListener.OnListScrollDerectionDetectLIstener{
	public static final String FRAGMENT_TAG = TalkListFragment.class.getCanonicalName();

	private static final String TAG = TalkListFragment.class.getCanonicalName();
	/**
	 * Sent by the fetch listener once the table has been updated; the receiver restarts the loader
	 * when it arrives.
	 */
	private static final String ACTION_GET_TALK_LIST_COMPLETE = "action_get_talk_list_complete";
	/**
	 * Holds the largest update time from the last fetch, which becomes the starting point of the
	 * next fetch; removing it makes the next fetch start from 0.
	 */
	public static final String PREF_KEY_LAST_UT = TAG + ".pref_key_last_ut";
	public static final String ACTION_CANCEL_BUTTON_CLICK = "action_cancel_button_click";
	public static final String ACTION_EDIT_BUTTON_CLICK = "action_edit_button_click";
	private static final int LOADER_ID_LOAD_TALK_LIST = 200;
	private static final int REQUEST_CODE_GET_TALK_LIST = 100;
	private static final int REQUEST_CODE_DELETE_TALK_LIST = 110;
	/**
	 * A scroll down fetches more once the last visible row is within this many rows of the end.
	 * For example, with 20 items, first 12 and 4 visible, 16 > 15, so a fetch starts.
	 */
	private static final int RELOAD_POSITION = 5;
	private TalkListAdapter mAdapter;
	private OnListScrollListener mOnListScrollListener;
	private OnStartTalkButtonClickListener mOnStartTalkButtonClickListener;
	private OnTalkListEnterListener mOnTalkListEnterListener;
	private PocketColonyListener mTalkListPocketColonyListener;
	private ImageButton mTalkPlusButton;
	private View mEmptyView;
	/**
	 * Message number waiting for delete confirmation; -1 means none is pending.
	 */
	private long mDeketedMsgNo = -1;
	private PocketColonyCompleteListener mDeleteMessageListCompleteListener;
	/**
	 * Limits the server fetch to the first onResume after onActivityCreated resets it, not every
	 * resume.
	 */
	private boolean mFirst = true;
	private OnTalkThreadItemClickListener mOnTalkThreadItemClickListener;
	private OnLoadTalkListCompleteListener mOnLoadTalkListCompleteListener;

	public static TalkListFragment getInstance() {
		return new TalkListFragment();
	}

	public interface OnStartTalkButtonClickListener {
		void onStartTalkButtonClick();
	}
	
	public interface OnTalkThreadItemClickListener {
		void onTalkThreadItemClickListener(FriendM.FriendItem friendItem, int nmc);
	}
	
	public interface OnTalkListEnterListener {
		void onTalkListEnter();
	}
	
	public interface OnLoadTalkListCompleteListener {
		void onLoadTalkListComplete(int count, TalkListAdapter.Mode mode);
	}
	
	/**
	 * Each callback stays null if the activity does not implement its interface. The two server
	 * listeners are built only for an IAbsoluteActivity; otherwise fetch and delete calls get a
	 * null listener.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnStartTalkButtonClickListener) {
			mOnStartTalkButtonClickListener = (OnStartTalkButtonClickListener) activity;
		}
		if(activity instanceof OnTalkThreadItemClickListener){
			mOnTalkThreadItemClickListener = (OnTalkThreadItemClickListener) activity;
		}
		if(activity instanceof OnTalkListEnterListener){
			mOnTalkListEnterListener = (OnTalkListEnterListener) activity;
		}
		if(activity instanceof OnLoadTalkListCompleteListener){
			mOnLoadTalkListCompleteListener = (OnLoadTalkListCompleteListener) activity;
		}
		if(activity instanceof IAbsoluteActivity){
			mTalkListPocketColonyListener = new TalkListPocketColonyListener(activity);
			mDeleteMessageListCompleteListener = new DeleteTalkPocketColonyListener(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final Activity activity = getActivity();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GET_TALK_LIST_COMPLETE);
		intentFilter.addAction(ACTION_EDIT_BUTTON_CLICK);
		intentFilter.addAction(ACTION_CANCEL_BUTTON_CLICK);
		intentFilter.addAction("action_delete_talk_list_complete");
		// Registered only while resumed, so broadcasts sent while paused are not received, and the
		// list keeps its last cursor until the next restart.
		LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver, intentFilter);
		if (mFirst) {
			mFirst = false;
			fetchTalkList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View RootView = inflater.inflate(R.layout.fragment_talk_list, container, false);
		fitLayout(RootView);
		return RootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmptyView = view.findViewById(android.R.id.empty);
		mEmptyView.setVisibility(View.GONE);
		mOnListScrollListener = new OnListScrollListener(this);
		getListView().setOnScrollListener(mOnListScrollListener);
		mTalkPlusButton = (ImageButton) view.findViewById(R.id.talk_plus_button);
		mTalkPlusButton.setVisibility(View.VISIBLE);
		mTalkPlusButton.setOnClickListener(this);

		final View startTalkButton = view.findViewById(R.id.start_talk_button);
		startTalkButton.setOnClickListener(this);
		
		if(mOnTalkListEnterListener != null){
			mOnTalkListEnterListener.onTalkListEnter();
		}
	}

	/**
	 * Rebuilds a FriendItem from the clicked cursor row and passes it to the activity with the
	 * row's nmc; friendstatus is "friend" or "none" from isFriend().
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		TalkListRow row = TalkListRow.generateFromCursor(c);
		int nmc = row.nmc;
		FriendM.FriendItem friendItem = new FriendM.FriendItem();
		friendItem.mid = (int) row.friendinfo.mid;
		friendItem.nickname = row.friendinfo.nickname;
		friendItem.starsignid = row.friendinfo.starsignid;
		if(row.friendinfo.isFriend()){
			friendItem.friendstatus = "friend";
		} else {
			friendItem.friendstatus = "none";
		}
		if(mOnTalkThreadItemClickListener != null){
			mOnTalkThreadItemClickListener.onTalkThreadItemClickListener(friendItem, nmc);
		}
		
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset here so the following onResume runs the first fetch.
		mFirst = true;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = prefs.edit();
		// Removing the saved time makes fetchTalkList read the default 0, so the first fetch
		// covers the whole list; commit writes synchronously before onResume reads it.
		editor.remove(PREF_KEY_LAST_UT);
		editor.commit();
		mAdapter = new TalkListAdapter(getActivity(), null, this);
		setListAdapter(mAdapter);
		// Shows the locally stored rows right away, before the server reply arrives.
		loadTalkList();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_DELETE_TALK_LIST:
			// The dialog returns the pressed button constant as resultCode; cancelling clears the
			// pending message number so a later confirm cannot delete it.
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				deleteTalkThread();
			} else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
				mDeketedMsgNo = -1;
			}
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		try {
			// getListView throws IllegalStateException when the content view is not ready; that
			// case is only logged.
			getListView().getEmptyView().setVisibility(View.GONE);
		} catch (final IllegalStateException e) {
			DebugManager.printStackTrace(e);
		}
		final Activity activity = getActivity();
		return new TalkListLoader(activity);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		mAdapter.swapCursor(cursor);
		getListView().setVisibility(View.VISIBLE);
		mTalkPlusButton.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		// With no rows, the list and plus button are hidden, the empty view is shown, and edit
		// mode is dropped.
		if (cursor == null || cursor.getCount() == 0) {
			mTalkPlusButton.setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mAdapter.changeMode(TalkListAdapter.Mode.NORMAL);
		}
		TalkListAdapter.Mode mode = mAdapter.getCurrentMode();
		// Edit mode keeps the plus button and empty view hidden even when rows exist.
		if(mode == TalkListAdapter.Mode.EDIT){
			mTalkPlusButton.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
		if(mOnLoadTalkListCompleteListener != null){
			// A null cursor is reported as 0 items.
			int count = cursor != null ? cursor.getCount() : 0;
			mOnLoadTalkListCompleteListener.onLoadTalkListComplete(count, mode);
		}
		
	}
	
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
		mTalkPlusButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View view) {
		SoundEffectManager.getInstance().playSoundEffects(0);
		switch (view.getId()) {
		case R.id.talk_plus_button:
			onStartTalkButtonClick();
			break;
		case R.id.start_talk_button:
			onStartTalkButtonClick();
			break;
		default:
			break;
		}
	}

	private void onStartTalkButtonClick() {
		if (mOnStartTalkButtonClickListener != null) {
			mOnStartTalkButtonClickListener.onStartTalkButtonClick();
		}
	}

	@Override
	public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires again on each downward scroll near the end, each time fetching from the saved
		// update time.
		boolean haveMore = firstVisibleItem + visibleItemCount > totalItemCount - RELOAD_POSITION;
		if (haveMore) {
			fetchTalkList();
		}
	}

	@Override
	public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDeleteButtonClickListener(int msgNo) {
		// Kept until the dialog answers through onActivityResult with
		// REQUEST_CODE_DELETE_TALK_LIST.
		mDeketedMsgNo = msgNo;
		ConfirmDialogFragment.showMe(getFragmentManager(), this, REQUEST_CODE_DELETE_TALK_LIST,
				R.string.onetoonetalk_confirm_remove_all, true);
	}

	private class TalkListPocketColonyListener extends PocketColonyListener {

		public TalkListPocketColonyListener(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onComplete(final JsonResultModel result, final Object obj) {
			final Activity activity = getActivity();
			// A detached fragment has no activity, so the result is dropped.
			if (activity == null) {
				return;
			}
			// Table writes, preferences and views are handled on the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// On failure an error dialog is shown; its request code has no case in
					// onActivityResult, so nothing follows it.
					if (result.isSuccess() == false) {
						final FragmentManager fm = getFragmentManager();
						ConfirmDialogFragment.showMe(fm, TalkListFragment.this, REQUEST_CODE_GET_TALK_LIST,
								R.string.onetoonetalk_fail_get_talk_list);
						return;
					}
					final OneToOneTalkM.TalkListResultData data = (OneToOneTalkM.TalkListResultData) obj;
					final TalkListTable table = new TalkListTable(activity);

					// 0 is the fallback last update time when no item is received
					List<Long> list = new ArrayList<Long>();
					list.add(0L);
					if (data.usermsglist != null) {
						for (final OneToOneTalkM.TalkListResultData.Item item : data.usermsglist) {
							if (item != null && item.friendinfo != null) {
								// For Facebook friends with a non-empty fbname, that name replaces
								// the nickname before the row is stored.
								if(item.friendinfo.isFbFriend() && !TextUtils.isEmpty(item.friendinfo.fbname)){
									item.friendinfo.nickname = item.friendinfo.fbname;
								}
								
								table.insertOrUpdate(item);
								// Items that are null or have no friendinfo are neither stored nor
								// counted for the update time.
								list.add(item.ut);
							}
						}
					}
					// The seeded 0 keeps the list non-empty, so max never throws; for items with
					// ut 5 and 9 it gives 9, and with no items it gives 0.
					final Long ut = Collections.max(list);
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putLong(PREF_KEY_LAST_UT, ut);
					editor.commit();

					// The reload goes through a broadcast, so it only happens if the fragment is
					// still resumed.
					final Intent intent = new Intent(ACTION_GET_TALK_LIST_COMPLETE);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
			});

		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(action, ACTION_GET_TALK_LIST_COMPLETE)
					|| TextUtils.equals(action, "action_delete_talk_list_complete")) {
				// Restarting reruns TalkListLoader to requery the table after a fetch or delete.
				getLoaderManager().restartLoader(LOADER_ID_LOAD_TALK_LIST, null, TalkListFragment.this);
			} else if(TextUtils.equals(action, ACTION_CANCEL_BUTTON_CLICK)){
				mAdapter.changeMode(TalkListAdapter.Mode.NORMAL);
				// The plus button comes back only when rows exist, matching onLoadFinished.
				if(!mAdapter.isEmpty()){
					mTalkPlusButton.setVisibility(View.VISIBLE);
				}
			} else if(TextUtils.equals(action, ACTION_EDIT_BUTTON_CLICK)){
				mTalkPlusButton.setVisibility(View.GONE);
				mAdapter.changeMode(TalkListAdapter.Mode.EDIT);
			}
		}
	};

	private void fetchTalkList() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Reads 0 when the key is absent, for example after onActivityCreated removed it.
		final long ut = prefs.getLong(PREF_KEY_LAST_UT, 0);
		OneToOneTalkThread.talkList(ut, mTalkListPocketColonyListener);
	}

	private void loadTalkList() {
		final LoaderManager manager = getLoaderManager();
		// Destroying first forces a new loader and query instead of reusing an existing loader's
		// cursor.
		manager.destroyLoader(LOADER_ID_LOAD_TALK_LIST);
		manager.initLoader(LOADER_ID_LOAD_TALK_LIST, null, this);
	}

	private void deleteTalkThread() {
		// The -1 sentinel stops a call when no delete is pending.
		if (mDeketedMsgNo > -1) {
			OneToOneTalkThread.deleteTalk(mDeketedMsgNo, mDeleteMessageListCompleteListener);
		}
	}

	private class DeleteTalkPocketColonyListener extends PocketColonyListener {

		public DeleteTalkPocketColonyListener(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onComplete(final JsonResultModel result, final Object obj) {
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed delete leaves the pending number set and changes nothing
						// locally.
						if (result.isSuccess() == false) {
							return;
						}
						final OneToOneTalkM.DeleteTalkResultData data = (OneToOneTalkM.DeleteTalkResultData) obj;
						// Removes the thread locally only after the server reports success, then
						// clears the pending number.
						new DeleteTalkListAsyncTask(mDeketedMsgNo).execute(activity);
						mDeketedMsgNo = -1;
					}
				});
			}
		}
	}

	/**
	 * Scales view sizes from a 640-pixel-wide design to the screen width. For example, a 1080
	 * width gives a ratio of 1.6875, so the plus button becomes 482 by 158.
	 */
	private void fitLayout(View rootView) {
		// Without display metrics, the layout sizes from the XML are kept.
		if(PC_Variables.getDisplayMetrics(null) == null){
			return;
		}
		float designW = 640.0f;
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / designW;
		
		View talPlusButton = rootView.findViewById(R.id.talk_plus_button);
		int rightMargin = (int) (15 * ratio);
		int tottomMargin = (int) (1 * ratio);
		int width = (int) (286 * ratio);
		int height = (int) (94 * ratio);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, talPlusButton, -100000, rightMargin, -100000, tottomMargin, width,
				height);

		View emptyText = rootView.findViewById(R.id.empty_text);
		width = (int) (390 * ratio);
		height = (int) (34 * ratio);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, emptyText, width, height);

		View emptyPic = rootView.findViewById(R.id.empty_pic);
		width = (int) (348 * ratio);
		height = (int) (350 * ratio);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, emptyPic, width, height);

		View startTalkButton = rootView.findViewById(R.id.start_talk_button);
		width = (int) (412 * ratio);
		height = (int) (88 * ratio);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, startTalkButton, width, height);
	}
}
