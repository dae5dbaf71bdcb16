/*
 * Shows the one-to-one message history with a single partner and lets the user send and delete
 * messages. Pages of messages are requested through OneToOneTalkThread.messageList, and
 * MessageListCompleteListener merges each response into the adapter, skipping duplicates.
 * Scrolling up near the top loads older rows that are added above the list, and scrolling down
 * near the bottom loads newer rows that are added below it. A five-minute timer repeats the
 * older-side fetch while the fragment is resumed. Sending and deleting go through dialog fragments
 * whose results come back in onActivityResult, and the matching listeners then refetch or remove
 * the row.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import kr.elbeza.minime.activity.onetoonetalk.dialog.ConfirmDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.dialog.CreateMessageDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.dialog.MessageLongClickDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.dialog.NotificationDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.asynctask.InsertTalkListIfNotExistsTask;
import kr.elbeza.minime.activity.onetoonetalk.list.asynctask.UpdateTalkListUnreadCountAsyncTask;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM.DeleteMessageResultData;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM.FriendInfo;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM.MessageListResultData;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * Registers itself as the adapter's long-click and avatar-click callback and as the
 * scroll-direction callback, so all paging and dialog decisions are made here.
 */
public class MessageListFragment extends ListFragment implements
        View.OnClickListener,
        MessageListAdapter.OnMessageLongClickListener,
        OnListScrollListener.OnListScrollDerectionDetectLIstener,
        MessageListAdapter.OnColonianImageClickListener {

    public static final String FRAGMENT_TAG = "kr.elbeza.minime.activity.onetoonetalk.list.MessageListFragment";

    private static final String TAG = "MessageListFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM_USER = "arg_param_user";
    private static final String ARG_PARAM_UNREAD_COUNT = "arg_param_unread_count";

    /**
     * Row distance from either edge of the list that triggers a fetch; for example, onScrollUp
     * fetches once firstVisibleItem is 0 or 1.
     */
    private static final int RELOAD_POSITION = 2;
    /**
     * Number of messages requested per messageList call, in either direction.
     */
    private static final int PAGE_UNIT = 30;
    private static final String ORDER = "asc";

    /**
     * Request codes route dialog results in onActivityResult; REQUEST_CODE_CONFIRM_DIALOG has no
     * case there, so it falls to default and nothing happens.
     */
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 199;
    private static final int REQUEST_CODE_CREATE_MESSAGE = 399;
    private static final int REQUEST_CODE_DELETE_MESSAGE = 599;
    private static final int REQUEST_CODE_MESSAGE_LONG_CLICK = 799;

    private FriendM.FriendItem mPartner;
    private int mUnreadCount;

    /**
     * Filled from the long-click dialog's result and read once deletion is confirmed;
     * DeleteMessageCompleteListener resets both to 0.
     */
    private long mDeleteMailid;
    private int mDeleteFuid;

    private OnListScrollListener mOnListScrollListener;
    /**
     * fetchMessage sets this before each request, and MessageListCompleteListener reads it to
     * choose between inserting at index 0 and appending.
     */
    private boolean mCanAddItemToTop = false;

    /**
     * These stay null until the first successful list response; onCreateMessageButtonClick treats
     * any null as "state unknown" and refuses to open the composer.
     */
    private Boolean mIsBlock = null;
    private Boolean mIsRetired = null;
    private Boolean mIsFriend = null;
    /**
     * Set just before the first fetch so that the first non-empty page scrolls to the last row,
     * and cleared after that.
     */
    private boolean mIsFirstLoad;

    private MessageListAdapter mAdapter;

    private ImageButton mCreateMessageButton;

    /**
     * Created in onAttach only when the host implements IAbsoluteActivity; otherwise they stay
     * null and are passed to OneToOneTalkThread as null.
     */
    private PocketColonyListener mPocketColonyCompleteListener;
    private PocketColonyListener mDeleteMessageCompleteListener;
    private PocketColonyListener mSendMessageCompleteListener;

    private OnMessageListEnterListener mOnMessageListEnterListener;

    private TextView mPartnerNameTextView;

    private Timer mRefreshTimer;
    /**
     * 1000 * 60 * 5 = 300000 ms, used both as the first delay and as the period, so the first
     * automatic refresh comes five minutes after onResume.
     */
    private static final long REFRESH_TIME = 1000 * 60 * 5;

    public MessageListFragment() {
    }


    /**
     * The partner travels as a Serializable argument; unreadCount is later handed to
     * UpdateTalkListUnreadCountAsyncTask.
     */
    public static MessageListFragment newInstance(FriendM.FriendItem partner, int unreadCount) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_USER, partner);
        args.putInt(ARG_PARAM_UNREAD_COUNT, unreadCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMessageListEnterListener) {
            mOnMessageListEnterListener = (OnMessageListEnterListener) context;
        }

        if (context instanceof IAbsoluteActivity) {
            Activity activity = (Activity) context;
            mDeleteMessageCompleteListener = new DeleteMessageCompleteListener(activity);
            mSendMessageCompleteListener = new SendMessageCompleteListener(activity);
            mPocketColonyCompleteListener = new MessageListCompleteListener(activity);
        }
    }

    /**
     * Without arguments mPartner stays null, and onViewCreated, onActivityCreated and fetchMessage
     * then return early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPartner = (FriendM.FriendItem) args.getSerializable(ARG_PARAM_USER);
            mUnreadCount = args.getInt(ARG_PARAM_UNREAD_COUNT, 0);
        }
    }

    /**
     * While paused, the receiver listens for ACTION_CLOSE_DIALOG so that a dialog closing over
     * this screen triggers a refetch; the timer is cancelled so no polling runs in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        IntentFilter filter = new IntentFilter("ACTION_CLOSE_DIALOG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);

        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is dropped while resumed; a new Timer is needed on each resume because a
        // cancelled Timer cannot be scheduled again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);

        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it checks for a detached
                // fragment and hops to the UI thread before touching the adapter.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fetchMessage(false);
                    }
                });
            }
        }, REFRESH_TIME, REFRESH_TIME);
    }

    @Override
    public void onDestroy() {
        // Covers the case where the fragment is destroyed while still paused with the receiver
        // registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        // Sizes are applied right after inflation so that onViewCreated sees the scaled views.
        fitLayout(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button and scroll listener are wired even with no partner, but the adapter is
        // created only when a partner exists, which is why fetchMessage null-checks mAdapter.
        mCreateMessageButton = (ImageButton) view.findViewById(R.id.create_message_button);
        mCreateMessageButton.setOnClickListener(this);

        mOnListScrollListener = new OnListScrollListener(this);
        // With transcript mode off, new data does not auto-scroll the list; position is set
        // explicitly by setSelection in MessageListCompleteListener.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        getListView().setOnScrollListener(mOnListScrollListener);

        if (mPartner == null) {
            return;
        }

        mPartnerNameTextView = (TextView) view.findViewById(R.id.partner_name_text_view);
        mPartnerNameTextView.setText(mPartner.nickname);

        // Gives the adapter partner details from the arguments until the server's friendinfo
        // replaces them through setPartner.
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.mid = mPartner.mid;
        friendInfo.starsignid = mPartner.starsignid;
        friendInfo.nickname = mPartner.nickname;

        mAdapter = new MessageListAdapter(getActivity(), new ArrayList<MessageListResultData.Item>(),
                friendInfo, this, this);
        setListAdapter(mAdapter);
    }

    /**
     * Runs in order: disable sending for fixed ids, update the stored unread count, notify the
     * host, check auth, check the ban flag, then make the first fetch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPartner == null) {
            return;
        }

        // These partner ids cannot receive messages
        if (mPartner.mid == 0 ||
                mPartner.mid == 9 ||
                mPartner.mid == 1000) {
            mCreateMessageButton.setClickable(false);
            mCreateMessageButton.setSelected(true);
        }

        final Activity activity = getActivity();
        new UpdateTalkListUnreadCountAsyncTask(mPartner.mid, mUnreadCount).execute(activity);

        if (mOnMessageListEnterListener != null)
            mOnMessageListEnterListener.onMessageListEnterListener();

        // Without startup auth the host is replaced by CoverActivity and no messages are fetched.
        StartUpAuthM startupAuth = PocketColonyDirector.getInstance().getStartUpAuth();
        if (startupAuth == null) {
            Activity act = getActivity();
            Intent intent = new Intent(act, CoverActivity.class);
            startActivity(intent);
            act.finish();
            return;
        }

        // When banFlag equals "L", sending is disabled and a notice is shown; returning here skips
        // the first fetch, so the list stays empty.
        if (TextUtils.equals(startupAuth.banFlag, "L")) {
            mCreateMessageButton.setClickable(false);
            mCreateMessageButton.setSelected(true);
            NotificationDialogFragment.showMe(getFragmentManager(), MessageListFragment.this, 0, R.string.onetoonetalk_fail_message_sent_coz_community_baned);
            return;
        }

        mIsFirstLoad = true;
        fetchMessage(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Deleting takes three steps: a long-click dialog result stores the ids, a confirm dialog
        // result sends the delete, and DeleteMessageCompleteListener updates the list.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    requestCreateMessage(intent);
                }
                break;

            case REQUEST_CODE_DELETE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    OneToOneTalkThread.deleteMessage(mDeleteMailid, mDeleteMessageCompleteListener);
                }
                break;

            case REQUEST_CODE_MESSAGE_LONG_CLICK:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    mDeleteFuid = intent.getIntExtra("arg_param_fuid", 0);
                    mDeleteMailid = intent.getLongExtra("arg_param_mailid", 0);
                    // Missing extras default to 0, which still passes these checks and opens the
                    // confirm dialog.
                    if (mDeleteFuid >= 0 && mDeleteMailid >= 0)
                        ConfirmDialogFragment.showMe(getFragmentManager(), MessageListFragment.this, REQUEST_CODE_DELETE_MESSAGE,
                                R.string.onetoonetalk_confirm_remove, true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every view routed here, before the id is checked.
        SoundEffectManager.getInstance().playSoundEffects(0);

        switch (v.getId()) {
            case R.id.create_message_button:
                onCreateMessageButtonClick();
                break;
            default:
        }
    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the page older than the current first row, which is added above the existing rows.
        if (firstVisibleItem < RELOAD_POSITION) {
            fetchMessage(false);
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling down loads newer messages when the last visible row is past total minus two.
        // With 30 rows, that means row 29 or later.
        if (firstVisibleItem + visibleItemCount - 1 > (totalItemCount - RELOAD_POSITION)) {
            fetchMessage(true);
        }
    }

    @Override
    public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onMesageLongClick(int position, long mailid, boolean isMine, CharSequence message) {
        // The dialog's answer comes back under REQUEST_CODE_MESSAGE_LONG_CLICK with the fuid and
        // mailid extras.
        MessageLongClickDialogFragment.showMe(getFragmentManager(), this, REQUEST_CODE_MESSAGE_LONG_CLICK,
                position, mailid, isMine, message);
    }

    @Override
    public void onColonianImageClickL(FriendInfo friendInfo) {
        // Ids 0 and 9 ignore the click entirely; a retired partner gets a notice; any other
        // partner opens the profile, with mid narrowed to int for both id parameters.
        if (friendInfo.mid != 0L
                && friendInfo.mid != 9L) {
            if (friendInfo.isRetired()) {
                NotificationDialogFragment.showMe(getFragmentManager(), MessageListFragment.this, 0, R.string.onetoonetalk_fail_open_dialog_coz_receiver_withdrawn);
            } else {
                Context context = getActivity();
                Intent intent = ProfileDialogOpenerActivity.newIntent(context, (int) friendInfo.mid, (int) friendInfo.mid, false);
                context.startActivity(intent);
            }
        }
    }

    public interface OnMessageListEnterListener {
        void onMessageListEnterListener();
    }

    /**
     * Orders items by ct ascending; it is reversed when an older page must be inserted row by row
     * at the top.
     */
    private static class MessageListResultDataItemComparator
            implements Comparator<MessageListResultData.Item> {
        @Override
        public int compare(MessageListResultData.Item lhs, MessageListResultData.Item rhs) {
            if (lhs.ct == rhs.ct) {
                return 0;
            } else if (lhs.ct - rhs.ct > 0) {
                return 1;
            }
            return -1;
        }
    }

    private Comparator<MessageListResultData.Item> mMessageComparator =
            new MessageListResultDataItemComparator();

    /**
     * onComplete may run off the UI thread: the talk list table is written on the calling thread,
     * and all adapter and view work is posted to the UI thread.
     */
    private class MessageListCompleteListener extends PocketColonyListener {

        public MessageListCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object response) {
            final Activity activity = getActivity();
            if (activity == null || response == null) {
                return;
            }

            final MessageListResultData resultData = (MessageListResultData) response;

            TalkListTable talkListTable = new TalkListTable(activity);
            // This write happens before result.isSuccess is checked, using the response's
            // friendinfo.
            talkListTable.updateIsBlockAndIsRetiredByMid(mPartner.mid,
                    resultData.friendinfo.isBlock(),
                    resultData.friendinfo.isRetired());

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (result.isSuccess()) {
                        mIsBlock = resultData.friendinfo.isBlock();
                        mIsRetired = resultData.friendinfo.isRetired();
                        mIsFriend = resultData.friendinfo.isFriend();
                        mAdapter.setPartner(resultData.friendinfo);

                        // Auto-unboxing is safe here because the line above has just assigned the
                        // field.
                        if (mIsRetired) {
                            mPartnerNameTextView.setText(activity.getString(R.string.onetoonetalk_retired_user_name));
                        }

                        // Records the conversation in the talk list when it is not already there.
                        new InsertTalkListIfNotExistsTask(mPartner, resultData).execute(activity);

                        if (resultData.usermaillist != null && !resultData.usermaillist.isEmpty()) {
                            // Sorting newest first and then inserting each row at index 0 leaves
                            // oldest on top; for example, ct 1,2,3 becomes 3,2,1, and after the
                            // inserts the rows read 1,2,3 above the old rows.
                            if (mCanAddItemToTop) {
                                Collections.sort(resultData.usermaillist,
                                        Collections.reverseOrder(mMessageComparator));
                            }

                            for (MessageListResultData.Item item : resultData.usermaillist) {
                                // Any item with eu set disables the create button for the rest of
                                // this screen's life, since nothing here re-enables it.
                                if (item.eu) {
                                    mCreateMessageButton.setClickable(false);
                                    mCreateMessageButton.setSelected(true);
                                }

                                // Skip items already in the adapter (same mno)
                                boolean isExists = false;
                                // Linear scan over the whole adapter for every incoming item, so
                                // cost grows with page size times list length.
                                for (int i = 0, size = mAdapter.getCount(); i < size; ++i) {
                                    MessageListResultData.Item inAdapterItem = mAdapter.getItem(i);
                                    if (inAdapterItem.mno == item.mno) {
                                        isExists = true;
                                        break;
                                    }
                                }
                                if (!isExists) {
                                    if (mCanAddItemToTop) {
                                        mAdapter.insert(item, 0);
                                    } else {
                                        mAdapter.add(item);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();

                            // size is the page length as received, including items skipped as
                            // duplicates.
                            int size = resultData.usermaillist.size();
                            int count = mAdapter.getCount();
                            try {
                                // The first load jumps to the end; prepending moves down by size
                                // to keep the previously visible row in place; appending selects
                                // the first new row, so 30 old rows plus 10 new gives count 40 and
                                // selection 30.
                                if (mIsFirstLoad) {
                                    setSelection(count);
                                    mIsFirstLoad = false;
                                } else {
                                    if (mCanAddItemToTop) {
                                        int position = mOnListScrollListener.getCurrentItemPosition();
                                        setSelection(position + size);
                                    } else {
                                        setSelection(count - size);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                DebugManager.printStackTrace(e);
                            }
                        }

                    } else {
                        // The failure dialog uses REQUEST_CODE_CONFIRM_DIALOG, whose result
                        // onActivityResult ignores.
                        ConfirmDialogFragment.showMe(getFragmentManager(), MessageListFragment.this,
                                REQUEST_CODE_CONFIRM_DIALOG, R.string.onetoonetalk_fail_get_talk_history);
                    }
                }
            });
        }
    }

    /**
     * After a successful send, a newer-side fetch appends the sent message below the current last
     * row.
     */
    private class SendMessageCompleteListener extends PocketColonyListener {

        public SendMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object response) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!result.isSuccess()) {
                        NotificationDialogFragment.showMe(getFragmentManager(), MessageListFragment.this, 0, R.string.onetoonetalk_fail_message_sent);
                        return;
                    }

                    fetchMessage(true);
                }
            });
        }
    }

    /**
     * When msgno is positive, the talk list row and the last-ut preference are updated on the
     * calling thread before result.isSuccess is checked.
     */
    private class DeleteMessageCompleteListener extends PocketColonyListener {

        public DeleteMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object response) {
            final Activity activity = getActivity();
            if (activity == null || response == null) {
                return;
            }

            final DeleteMessageResultData resultData = (DeleteMessageResultData) response;

            if (resultData.msgno > 0) {
                TalkListTable talkListTable = new TalkListTable(activity);
                talkListTable.updateByMid(mPartner.mid, resultData.lmd, resultData.ut);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor ed = sp.edit();
                ed.putLong(TalkListFragment.PREF_KEY_LAST_UT, resultData.ut);
                ed.apply();
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The id is copied before the fields are reset so that the removal below still
                    // knows which row to drop.
                    long mailid = mDeleteMailid;

                    mDeleteFuid = 0;
                    mDeleteMailid = 0;

                    if (!result.isSuccess()) {
                        Toast.makeText(activity, R.string.onetoonetalk_fail_remove, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The row is removed only when the server reports the deletion; a successful
                    // result without it leaves the list unchanged.
                    if (resultData.isDel()) {
                        mAdapter.removeItemByMailid(mailid);
                    }
                }
            });
        }
    }

    /**
     * slide true anchors on the last row's mno and appends newer rows; slide false anchors on the
     * first row's mno and prepends older rows. With no anchor row, mno is 0.
     */
    private void fetchMessage(boolean slide) {
        if (mPartner == null) {
            return;
        }

        MessageListResultData.Item item = null;
        try {
            if (slide) {
                // On an empty adapter getItem(-1) can throw; the catch below leaves item null, so
                // the request goes out with mno 0.
                item = mAdapter != null ? mAdapter.getItem(mAdapter.getCount() - 1) : null;
                mCanAddItemToTop = false;
            } else {
                item = mAdapter != null && mAdapter.getCount() > 0 ? mAdapter.getItem(0) : null;
                mCanAddItemToTop = true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        long mno = (item != null) ? item.mno : 0;
        OneToOneTalkThread.messageList(mno, PAGE_UNIT, ORDER, slide, mPartner.mid, mPocketColonyCompleteListener);
    }

    /**
     * Checks run in order (unknown state, retired, blocked, not a friend), and the first match
     * picks the notice; stringId 0 means every check passed and the composer opens.
     */
    private void onCreateMessageButtonClick() {
        FragmentManager fm = getFragmentManager();

        int stringId = 0;
        if (mIsBlock == null || mIsRetired == null || mIsFriend == null) {
            stringId = R.string.onetoonetalk_fail_fetch_friend_is_block;
        } else if (mIsRetired) {
            stringId = R.string.onetoonetalk_fail_message_sent_coz_receiver_withdrawn;
        } else if (mIsBlock) {
            stringId = R.string.onetoonetalk_fail_message_sent_coz_blocked;
        } else if (!mIsFriend) {
            stringId = R.string.onetoonetalk_fail_message_sent_coz_not_poketomo;
        }

        if (stringId > 0) {
            NotificationDialogFragment.showMe(fm, MessageListFragment.this, 0, stringId);
        } else {
            CreateMessageDialogFragment.showMe(fm, this, REQUEST_CODE_CREATE_MESSAGE);
        }
    }

    private void requestCreateMessage(Intent intent) {
        // The composer returns its text under the "bundle_message" extra; empty text or no partner
        // sends nothing.
        String message = intent.getStringExtra("bundle_message");
        if (TextUtils.isEmpty(message) || mPartner == null) {
            return;
        }

        OneToOneTalkThread.sendMessage(mPartner.mid, message, mSendMessageCompleteListener);
    }

    private TextView tv;
    private ImageView iv;
    private LinearLayout.LayoutParams lllp;

    /**
     * Scales fixed sizes from a 640-px-wide layout to the screen width; for a 1080-px screen the
     * scale is 1.6875, so the name text is (int) 57.375 = 57 px and the name row is 945 by 114 px.
     */
    private void fitLayout(View rootView) {
        // Without display metrics the layout keeps its inflated sizes.
        if (PC_Variables.getDisplayMetrics(null) == null) {
            return;
        }

        double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

        tv = (TextView) rootView.findViewById(R.id.partner_name_text_view);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * scale));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv, -100000, -100000, -100000, (int) (10 * scale), (int) (560 * scale), (int) (68 * scale));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.create_message_button), -100000, (int) (10 * scale), -100000, (int) (10 * scale), (int) (286 * scale), (int) (94 * scale));
    }

    /**
     * Registered only between onPause and onResume; each close-dialog broadcast fetches the page
     * older than the current first row.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "ACTION_CLOSE_DIALOG")) {
                fetchMessage(false);
            }
        }
    };
}
