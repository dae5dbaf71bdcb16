/*
 * Shows a family group chat as a scrolling message list, with a pinned notice banner above it.
 * After checking startup auth, onActivityCreated enters the group. That listener stores the leader
 * and members in the shared ServiceContainer entry and calls fetchMessage(false), whose
 * MessageListCompleteListener merges each page into the adapter, sorts it oldest-first and
 * scrolls. Scrolling near the top pulls in older pages anchored on the oldest loaded id, and the
 * mIsDataLoad flag gates every list request. New messages, notices, deletions and keyboard events
 * arrive through EventBus between onStart and onStop, and while paused through a local broadcast
 * receiver that feeds the same onEvent handlers.
 */
package kr.elbeza.minime.activity.fam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.fam.event.MessageDeleteEvent;
import kr.elbeza.minime.activity.fam.event.NotificationEvent;
import kr.elbeza.minime.activity.fam.event.SendMessageEvent;
import kr.elbeza.minime.activity.fam.event.SoftKeyboardShowEvent;
import kr.elbeza.minime.activity.onetoonetalk.dialog.CreateMessageDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.dialog.NotificationDialogFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.OnListScrollListener;
import kr.elbeza.minime.activity.sub.FamGroupChatActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.fam.FamGroupChatM;
import kr.elbeza.minime.service.fam.FamGroupChatThread;
import kr.elbeza.minime.service.fam.ServiceContainer;
import kr.elbeza.minime.service.fam.resultM.MessageGroupEnterResultM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener, dispatching by view id, and as the direction listener that
 * OnListScrollListener calls from the list's scroll callbacks.
 */
public class FamMessageListFragment extends ListFragment implements View.OnClickListener, OnListScrollListener.OnListScrollDerectionDetectLIstener {

    public static final String TAG = "FamMessageListFragment";
    public static final String FRAGMENT_TAG = "kr.elbeza.minime.activity.fam.FamMessageListFragment";
    
    private static final String ARG_PARAM_USER = "arg_param_user";
    private static final String ARG_PARAM_UNREAD_COUNT = "arg_param_unread_count";
    
    public static final int LAYOUT = R.layout.fam_fragment_message_list;
    
    /**
     * Process-wide default bus; this fragment is subscribed to it only between onStart and onStop.
     */
    public final EventBus eventBus = EventBus.getDefault();
    
    private View mMainView;

    /**
     * Row count asked for by every list request; a reply shorter than this marks the oldest page
     * as reached.
     */
    private static final int PAGE_UNIT = 30;
    private static final String ORDER = "asc";
    
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 199;
    /**
     * Request code handed to CreateMessageDialogFragment; onActivityResult matches it to send the
     * composed text.
     */
    private static final int REQUEST_CODE_CREATE_MESSAGE = 399;
    private static final int REQUEST_CODE_DELETE_MESSAGE = 599;
    private static final int REQUEST_CODE_MESSAGE_LONG_CLICK = 799;

    private static final long REFRESH_TIME = 1000 * 60 * 5;

    /**
     * onScrollUp asks for an older page once the first visible row index drops below this, that is
     * at row 0 or 1.
     */
    private static final int RELOAD_POSITION = 2;
    
    private ImageButton mCreateMessageButton;
    private OnListScrollListener mOnListScrollListener;
    private PocketColonyListener mMessageGroupEnterCompleteListener;
    private PocketColonyListener mMessageListCompleteListener;
    private PocketColonyListener mSendMessageCompleteListener;

    /**
     * True while a list request is outstanding; set in fetchMessage and cleared on every exit path
     * of MessageListCompleteListener.
     */
    private boolean mIsDataLoad;
    /**
     * Tells the list listener to redraw the notice and jump to the newest row instead of the
     * reload anchor; cleared after the first non-empty page is merged.
     */
    private boolean mIsFirstLoad;

    /**
     * Latest notice from a list reply, broadcast or event; the notice tap handlers read it to fill
     * the expanded panel.
     */
    private FamGroupChatM.MessageListResultData.Notify mNotify;
    private FriendM.FriendItem mPartner;
    private FamMessageListAdapter mAdapter;
    private int mUnreadCount;

    /**
     * msgid of the oldest row after the last merge; set to 0 when the newest page is requested on
     * a full reload.
     */
    private long mReloadMsgId;
    /**
     * Anchor of the older-page request, copied from mReloadMsgId when the request starts.
     */
    private long mReloadPrevMsgId;

    /**
     * Set when a page came back shorter than PAGE_UNIT; blocks further upward loads until a full
     * reload clears it.
     */
    private boolean mLastReload;
    private boolean mCanAddItemToTop = false;

    /**
     * Static, so every instance of this fragment shares one flag; it records that a pause happened
     * so the next resume reloads.
     */
    private static boolean hasbeenPause;

    private LinearLayout.LayoutParams layoutParams;
    private ImageView imageView;
    private TextView textView;
    
    /**
     * Null means not yet known; onCreateMessageButtonClick treats any null among the three as a
     * failed lookup.
     */
    private Boolean mIsBlock = null;
    private Boolean mIsRetired = null;
    private Boolean mIsFriend = null;
    private Timer mRefreshTimer;
    /**
     * Sorts rows oldest first by ctime; used after every merge so the adapter order never depends
     * on insert order.
     */
    private Comparator<FamGroupChatM.MessageListResultData.Item> mMessageComparator = new MessageListResultDataItemComparator();

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static FamMessageListFragment newInstance() {
        Bundle args = new Bundle();
        FamMessageListFragment fragment = new FamMessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IAbsoluteActivity) {
            mSendMessageCompleteListener = new SendMessageCompleteListener(activity);
            mMessageListCompleteListener = new MessageListCompleteListener(activity);
            mMessageGroupEnterCompleteListener = new MessageGroupEnterCompleteListener(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; while stopped, events reach this fragment only
        // through the local receiver registered in onPause.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver when the fragment is destroyed while still paused, since onResume
        // would otherwise be the one to remove it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        // The receiver is live from pause until the next resume or destroy. That span includes the time after
        // onStop, when this fragment no longer gets EventBus events. Both actions share the same
        // receiver.
        IntentFilter filter = new IntentFilter(FamGroupChatActivity.ACTION_FAM_GROUP_CHAT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);

        IntentFilter filter1 = new IntentFilter(FamGroupChatActivity.ACTION_FAM_GROUP_NOTI);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter1);

        // Read in onResume to decide whether a full reload is needed.
        hasbeenPause = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Once resumed, events come in through EventBus, registered since onStart, so the
        // paused-time receiver is removed here.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mBroadcastReceiver);

        // A resume that follows a pause reloads the newest page and jumps to the bottom. The first
        // resume after onActivityCreated skips this because the flag was cleared there and the
        // enter flow loads instead.
        if (hasbeenPause) {
            hasbeenPause = false;
            mIsFirstLoad = true;
            fetchMessage(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT, container, false);

        mMainView = view;

        // Scaling runs on the fresh view before it is attached, so the adjusted sizes apply from
        // the first layout pass.
        fitLayout(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener reports the scroll direction to onScrollUp and onScrollDown on this
        // fragment.
        mOnListScrollListener = new OnListScrollListener(this);
        // Transcript mode is off, so new rows never auto-scroll; each merge path calls
        // setSelection itself.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        getListView().setOnScrollListener(mOnListScrollListener);
        // The adapter starts empty; list pages and incoming messages are inserted into it later.
        mAdapter = new FamMessageListAdapter(getActivity(), new ArrayList<FamGroupChatM.MessageListResultData.Item>());
        setListAdapter(mAdapter);

        // The notice has three view states: short bar, expanded panel, or only the reopen button.
        // The expanded panel starts hidden and showNotification picks the state once data arrives.
        mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);

        ImageButton button = (ImageButton) mMainView.findViewById(R.id.id_fam_selector_btn_notice_on);
        // The reopen button brings back the short bar and hides itself.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);
            }
        });

        button = (ImageButton) mMainView.findViewById(R.id.fam_selector_btn_notice_close);
        // Both close buttons, short and expanded, collapse the notice to the reopen button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.VISIBLE);
            }
        });

        button = (ImageButton) mMainView.findViewById(R.id.fam_selector_btn_notice_close_long);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.VISIBLE);
            }
        });

        // Tapping the short text switches to the expanded panel and fills it from mNotify.
        mMainView.findViewById(R.id.id_fam_cht_notice_txtbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);

                showNotificationLong(mNotify);
            }
        });

        // Tapping the top of the expanded panel folds it back to the short bar, refilling the long
        // text from mNotify on the way.
        mMainView.findViewById(R.id.id_fam_cht_notice_long_txtbg_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);

                showNotificationLong(mNotify);
            }
        });

        // Only the group leader, matched against the leadermid stored by
        // MessageGroupEnterCompleteListener, gets the notice delete dialog.
        mMainView.findViewById(R.id.id_fam_cht_notice_txtbg).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();

                if (activity != null) {
                    MessageGroupEnterResultM r = ServiceContainer.getClsStatic(MessageGroupEnterResultM.class);
                    if (r.leadermid == PocketColonyDirector.getInstance().getMyMid()) {
                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getActivity().getString(R.string.fam_group_chat_noti_delete_dialog), 2, 37676, Integer.valueOf(0)));
                    }
                }

                // Returning false leaves the long press unconsumed, so the view's tap handler can
                // still run when the finger lifts.
                return false;
            }
        });

        // Same leader check and delete dialog for the top bar of the expanded panel.
        mMainView.findViewById(R.id.id_fam_cht_notice_long_txtbg_top).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();

                if (activity != null) {
                    MessageGroupEnterResultM r = ServiceContainer.getClsStatic(MessageGroupEnterResultM.class);
                    if (r.leadermid == PocketColonyDirector.getInstance().getMyMid()) {
                        activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getActivity().getString(R.string.fam_group_chat_noti_delete_dialog), 2, 37676, Integer.valueOf(0)));
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without startup auth, the user is sent to CoverActivity and the host finishes before any
        // group request is made.
        if (PocketColonyDirector.getInstance().getStartUpAuth() == null) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, CoverActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }

        // Cleared here so the onResume that follows does not start a second load alongside the
        // enter flow.
        hasbeenPause = false;

        // The enter listener starts the first page fetch after it stores the group data.
        FamGroupChatThread.messageGroupEnter(mMessageGroupEnterCompleteListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed create-message result sends anything.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_MESSAGE:
                if (resultCode == Activity.RESULT_OK) {
                    requestCreateMessage(data);
                }
                break;
            case REQUEST_CODE_MESSAGE_LONG_CLICK:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, before the view id picks the action.
        SoundEffectManager.getInstance().playSoundEffects(0);
        switch (v.getId()) {
            case R.id.create_message_button:
                onCreateMessageButtonClick();
                break;
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        DebugManager.printLog("Down firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount + ", totalItemCount:" + totalItemCount);

        if (firstVisibleItem > totalItemCount - 2) {
            DebugManager.printLog("fetchMessage called");
        }
    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        DebugManager.printLog("Up firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount + ", totalItemCount:" + totalItemCount);

        // Example: with 30 rows loaded and firstVisibleItem at 1, an older page is requested
        // unless the oldest page was already reached.
        if (firstVisibleItem < RELOAD_POSITION) {
            if (!mLastReload) {
                fetchMessage(true);
            }
        }
    }

    @Override
    public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Only one list request runs at a time. mIsDataLoad is cleared when MessageListCompleteListener
     * handles the response, so a call made while a load is pending is dropped, not queued.
     */
    private void fetchMessage(boolean lastOne) {
        if (mIsDataLoad) {
            return;
        }
        mIsDataLoad = true;
        // true pages older rows in above the current ones; false clears the list and reloads from
        // the newest page.
        if (lastOne) {
            // Here mReloadPrevMsgId receives the id of the oldest loaded message. It anchors the
            // older page and is later used to find the row to return to once that page is merged.
            mReloadPrevMsgId = mReloadMsgId;
            // Example: if the oldest loaded row has msgid 500, the request carries 500 as its
            // anchor and PAGE_UNIT as its size.
            FamGroupChatThread.messageList(PAGE_UNIT, "B", mReloadPrevMsgId, mMessageListCompleteListener);
        } else {
            // runOnUiThread runs the clear at once when already on the UI thread and posts it
            // otherwise; the field resets below happen on the calling thread right away.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.clear();
                }
            });
            // Id 0 requests the newest page, and mLastReload is cleared so scrolling up may page
            // again.
            mReloadMsgId = 0;
            mLastReload = false;

            FamGroupChatThread.messageList(PAGE_UNIT, "B", mReloadMsgId, mMessageListCompleteListener);
        }

    }

    @RequiresApi(api = 23)
    private void showNotification(FamGroupChatM.MessageListResultData.Notify item) {
        // mNotify is overwritten even with null, so the tap handlers and the CLOSE_KEYBOARD event
        // see the current notice.
        mNotify = item;

        if (item != null) {
            // A notice always opens in the short-bar state.
            mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
            mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);
            // The time is formatted with a pattern from resources and set on the view, but the
            // view is then left hidden.
            CharSequence createTime = android.text.format.DateFormat.format(getContext().getString(R.string.fam_group_chat_datetime_format_oneday), item.ctime);
            TextView tvTime = (TextView) mMainView.findViewById(R.id.i_txt_time);
            tvTime.setText(createTime);
            tvTime.setVisibility(View.GONE);
            TextView tvContent = (TextView) mMainView.findViewById(R.id.i_txt_content);
            tvContent.setText(item.msg);

        } else {
            // With no notice, all three notice views are hidden, the reopen button included.
            mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
            mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
            mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);
        }
    }

    /**
     * Labels a time relative to now. The same calendar day gets the first label; otherwise the
     * label is picked by whole hours elapsed: up to 24, up to 48, up to 72, or older.
     */
    private void setDatetimeText(TextView tv, long time) {
        String formattedDate = android.text.format.DateFormat.format("yyyyMMdd",System.currentTimeMillis()).toString();
        String date = String.valueOf(DateFormat.format("yyyyMMdd",  time));

        if(TextUtils.equals(formattedDate,date)) {
            date = "오늘";
        } else {
            // Hours are integer-divided, so 24h59m counts as 24. A time at 23:00 on the previous
            // day seen at 01:00 gives 2 hours and the first past-day label; 30 hours gives the
            // 48-hour label.
            long diff = System.currentTimeMillis() - time;
            long hour = diff / (60 * 60 * 1000);

            if (hour <= 24) {
                date = "어제";
            } else if (hour <= 48) {
                date = "2일전";
            } else if (hour <= 72) {
                date = "3일전";
            } else {
                date = "오래전";
            }
        }

        tv.setVisibility(View.VISIBLE);
        tv.setText(date);
    }

    /**
     * Fills the expanded panel but leaves its visibility unchanged for a non-null notice; the
     * callers set the visibility first.
     */
    private void showNotificationLong(FamGroupChatM.MessageListResultData.Notify item) {
        if (item != null) {
            CharSequence createTime = android.text.format.DateFormat.format(getContext().getString(R.string.fam_group_chat_datetime_format_oneday), item.ctime);
            TextView tvTime = (TextView) mMainView.findViewById(R.id.i_txt_time_long);
            tvTime.setText(createTime);
            TextView tvContent = (TextView) mMainView.findViewById(R.id.id_fam_cht_notice_long_txtbg_bottom);
            // The text color is reset to black on every fill.
            tvContent.setTextColor(Color.parseColor("#000000"));
            tvContent.setText(item.msg);

        } else {
            mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
            mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
            mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.GONE);
        }
    }

    private void onCreateMessageButtonClick() {
        FragmentManager fragmentManager = getFragmentManager();
        @StringRes int messageId = 0;
        // Any unknown flag gives the fetch-failure message before the specific checks; after that,
        // retired wins over blocked, and blocked over not-friend.
        if (mIsBlock == null || mIsRetired == null || mIsFriend == null) {
            messageId = R.string.onetoonetalk_fail_fetch_friend_is_block;
        } else if (mIsRetired.booleanValue()) {
            messageId = R.string.onetoonetalk_fail_message_sent_coz_receiver_withdrawn;
        } else if (mIsBlock.booleanValue()) {
            messageId = R.string.onetoonetalk_fail_message_sent_coz_blocked;
        } else if (!mIsFriend.booleanValue()) {
            messageId = R.string.onetoonetalk_fail_message_sent_coz_not_poketomo;
        }
        // Resource ids are nonzero, so 0 means nothing stopped sending and the compose dialog
        // opens with REQUEST_CODE_CREATE_MESSAGE.
        if (messageId > 0) {
            NotificationDialogFragment.showMe(fragmentManager, FamMessageListFragment.this, 0, messageId);
        } else {
            CreateMessageDialogFragment.showMe(fragmentManager, this, REQUEST_CODE_CREATE_MESSAGE);
        }
    }

    /**
     * Reads the text the compose dialog returned under bundle_message. A successful send makes
     * SendMessageCompleteListener reload the whole list.
     */
    private void requestCreateMessage(Intent data) {
        String message = data.getStringExtra("bundle_message");
        // An empty message sends nothing and shows nothing.
        if (!TextUtils.isEmpty(message)) {
            FamGroupChatThread.sendMessage(message, mSendMessageCompleteListener);
        }
    }

    /**
     * Removes the first row whose msgid matches. The loop breaks right after removal, so the
     * cached count never indexes past the shrunken list. An unknown id leaves the rows unchanged
     * but still refreshes.
     */
    public void deleteMessage(long msgId) {
        int cnt = mAdapter.getCount();

        for (int i = 0; i != cnt; i++) {
            FamGroupChatM.MessageListResultData.Item oldItem = mAdapter.getItem(i);
            if (oldItem.msgid == msgId) {
                mAdapter.remove(oldItem);
                break;
            }
        }

        // Turns auto-notify back on for the adapter and forces a redraw.
        mAdapter.setNotifyOnChange(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan by msgid. It keeps a message already in the list from being added a second time
     * when it arrives again.
     */
    private boolean isSameMessageDetail(FamGroupChatM.MessageListResultData.Item item) {
        int cnt = mAdapter.getCount();

        for (int i = 0; i < cnt; i++) {
            FamGroupChatM.MessageListResultData.Item item1 = mAdapter.getItem(i);

            if (item1.msgid == item.msgid) {
                return true;
            }
        }

        return false;
    }

    // 리시버 핸들러
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // Drops broadcasts that arrive after the host or the list adapter is gone.
            if (getActivity() == null || getListAdapter() == null) {
                return;
            }

            if (TextUtils.equals(action, FamGroupChatActivity.ACTION_FAM_GROUP_CHAT)) {
                String data = intent.getStringExtra("message");

                DebugManager.printLog("ACTION_FAM_GROUP_CHAT=>" + data);

                try {
                    // Each action parses the JSON in the message extra and hands it to the
                    // matching EventBus handler, so the paused and started paths share one code
                    // path. Parse failures are printed and dropped.
                    FamGroupChatM.SendMessageResultData item = (FamGroupChatM.SendMessageResultData) JsonUtil.parseJson(data, FamGroupChatM.SendMessageResultData.class);
                    onEvent(new SendMessageEvent(item));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (TextUtils.equals(action, FamGroupChatActivity.ACTION_FAM_GROUP_NOTI)) {
                String data = intent.getStringExtra("message");

                DebugManager.printLog("ACTION_FAM_GROUP_NOTI=>" + data);

                try {
                    FamGroupChatM.MessageListResultData.Notify item = (FamGroupChatM.MessageListResultData.Notify) JsonUtil.parseJson(data, FamGroupChatM.MessageListResultData.Notify.class);
                    onEvent(new NotificationEvent(item));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };


    /**
     * Scales fixed design sizes from a 640-wide base to the screen width. Example: a screenWidth
     * of 1080 gives fixRate 1.6875, so the 400 content width becomes 675 and the 90 bar height
     * becomes 151 after truncation.
     */
    private void fitLayout(View root) {
        // Without display metrics nothing is scaled and the layout keeps its XML sizes.
        if (PC_Variables.getDisplayMetrics(null) == null) {
            return;
        }
        /** 원형태의 해상도 크기 */
        final float ORG_WIDTH = (float) (640);
        double fixRate = PC_Variables.getDisplayMetrics(null).screenWidth / ORG_WIDTH;

        View view = null;
        view = root.findViewById(R.id.i_txt_content);
        LayoutUtil.setWidth(LayoutUtil.LayoutType.RELATIVE, view, (int) (400 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_notice_bg);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view, (int)(90 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_notice_bg_btn);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view, (int)(90 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_notice_txtbg);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view, (int)(0 * fixRate), -100000, (int)(640 * fixRate), (int)(90 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_btn_notice_icon);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, view, (int)(30 * fixRate), (int)(0 * fixRate), (int)(42 * fixRate), (int)(43 * fixRate));

        view = root.findViewById(R.id.iv_txt_line);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, view, (int)(0 * fixRate), -100000, -100000, (int)(27 * fixRate));

        view = root.findViewById(R.id.fam_selector_btn_notice_close);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, view, (int)(0 * fixRate), (int)(0 * fixRate), (int)(50 * fixRate), (int)(12 * fixRate));

        view = root.findViewById(R.id.id_fam_selector_btn_notice_on);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view, (int)(0 * fixRate), (int)(21 * fixRate), (int)(22 * fixRate), (int)(0 * fixRate), (int)(52 * fixRate), (int)(53 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_notice_long_txtbg_top);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, view, -100000, -100000, (int)(640 * fixRate), (int)(63 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_notice_long_txtbg_bottom_scroll);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, view, -100000, -100000, (int)(640 * fixRate), (int)(500 * fixRate));

        view = root.findViewById(R.id.id_fam_cht_btn_notice_icon_long);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, view, (int)(0 * fixRate), -100000, (int)(42 * fixRate), (int)(43 * fixRate));

        view = root.findViewById(R.id.fam_selector_btn_notice_close_long);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, view, (int)(0 * fixRate), (int)(0 * fixRate), (int)(50 * fixRate), (int)(12 * fixRate));
    }

    /**
     * Orders rows by ctime ascending, so index 0 holds the oldest row and the last index the
     * newest. The difference is reduced to -1, 0 or 1 rather than returned as is. Example: ctime
     * 1000 against 500 gives 1, so 500 sorts first; equal times give 0.
     */
    private static class MessageListResultDataItemComparator implements Comparator<FamGroupChatM.MessageListResultData.Item> {
        @Override
        public int compare(FamGroupChatM.MessageListResultData.Item t0, FamGroupChatM.MessageListResultData.Item t1) {

            if (t0.ctime == t1.ctime) {
                return 0;
            } else {
                long res = t0.ctime - t1.ctime;

                if (res > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Handles the group enter reply: it stores group data for the notice handlers, then starts the
     * first page load.
     */
    private class MessageGroupEnterCompleteListener extends PocketColonyListener {

        public MessageGroupEnterCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(JsonResultModel result, Object data) {
            Activity activity = getActivity();

            if (activity == null || data == null) {
                return;
            }

            MessageGroupEnterResultM r = (MessageGroupEnterResultM) data;

            // Group data is stored only when the reply lists members; the page fetch below runs
            // either way once data is non-null.
            if (r.members != null && r.members.size() > 0) {
                // The group name becomes the title of the host, which is cast to
                // FamGroupChatActivity.
                FamGroupChatActivity famGroupChatActivity = (FamGroupChatActivity)(getActivity());
                if (famGroupChatActivity != null) {
                    famGroupChatActivity.setTitle(r.famname);
                }

                // This shared ServiceContainer instance is what the notice long-click handlers
                // read for leadermid.
                ServiceContainer.getClsStatic(MessageGroupEnterResultM.class).leadermid = r.leadermid;
                ServiceContainer.getClsStatic(MessageGroupEnterResultM.class).AddAll(r.members);
            }

            // First-load mode makes the list listener show the notice and scroll to the newest
            // row.
            mIsFirstLoad = true;
            fetchMessage(false);
        }
    }

    /**
     * Merges one list page into the adapter on the UI thread and clears the busy flag when done.
     */
    private class MessageListCompleteListener extends PocketColonyListener {

        public MessageListCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object data) {
            Activity activity = getActivity();

            // Clears the busy flag on this early exit too, so later fetches are not blocked.
            if (activity == null || data == null) {
                mIsDataLoad = false;
                return;
            }

            final FamGroupChatM.MessageListResultData resultData = (FamGroupChatM.MessageListResultData) data;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!result.isSuccess()) {
                        mIsDataLoad = false;
                        return;
                    }

                    // mNotify follows every successful reply, but the banner is redrawn only on a
                    // first load, so loading an older page leaves the visible notice state alone.
                    mNotify = resultData.notify;
                    if (mIsFirstLoad) {
                        showNotification(resultData.notify);
                    }

                    int count = resultData.messages != null ? resultData.messages.size() : 0;

                    // Example: with PAGE_UNIT at 30, a reply of 12 rows means no older page
                    // remains and upward scrolling stops loading.
                    if (count < PAGE_UNIT) {
                        mLastReload = true;
                    }

                    if (resultData.messages != null && count != 0) {
                        for (FamGroupChatM.MessageListResultData.Item item : resultData.messages) {
                            // Rows are inserted at the top and then sorted by ctime, so the insert
                            // order does not matter and older pages end up above the existing
                            // rows.
                            mAdapter.insert(item, 0);
                            DebugManager.printLog("messageDetail.msgid=>" + item.msgid);
                        }
                        mAdapter.sort(mMessageComparator);

                        mAdapter.notifyDataSetChanged();

                        // After sorting, row 0 is the oldest, so its msgid anchors the next older
                        // page.
                        FamGroupChatM.MessageListResultData.Item detail = mAdapter.getItem(0);

                        mReloadMsgId = detail.msgid;

                        // On a first load, setSelection with the row count lands on the last row
                        // to show the newest messages; selection exceptions are ignored.
                        if (mIsFirstLoad) {
                            mIsFirstLoad = false;

                            int cnt = mAdapter.getCount();

                            try {
                                setSelection(cnt);
                            } catch (Exception ex) {
                            }

                        } else {
                            // For an older page, the row that was oldest before the load is found
                            // by mReloadPrevMsgId and selected. Example: 30 new rows push it from
                            // index 0 to 30, so setSelection(30). With no match, index 0 is used;
                            // with no break, the last match wins.
                            int cnt = mAdapter.getCount();

                            int findReloadIdx = 0;

                            for (int i = 0; i != cnt; i++) {
                                FamGroupChatM.MessageListResultData.Item messageDetail = mAdapter.getItem(i);
                                if (messageDetail.msgid == mReloadPrevMsgId) {
                                    findReloadIdx = i;
                                }
                            }

                            try {
                                setSelection(findReloadIdx);
                            } catch (Exception ex) {

                            }
                        }

                    }
                    // Cleared only after the merge finishes, so a scroll during the merge cannot
                    // start another page load.
                    mIsDataLoad = false;
                }
            });
        }
    }

    /**
     * Handles the send reply. A failure shows a dialog, and a success reloads the list from the
     * newest page instead of appending the sent row.
     */
    private class SendMessageCompleteListener extends PocketColonyListener {

        public SendMessageCompleteListener(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onComplete(final JsonResultModel result, final Object data) {
            Activity activity = getActivity();

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!result.isSuccess()) {
                        NotificationDialogFragment.showMe(getFragmentManager(), FamMessageListFragment.this, 0,
                                R.string.onetoonetalk_fail_message_sent);
                        return;
                    }

                    mIsFirstLoad = true;
                    fetchMessage(false);
                }
            });
        }
    }
    
    /**
     * Adds one incoming chat row, from EventBus or from the paused-time receiver.
     */
    @Subscribe
    public void onEvent(final SendMessageEvent event) {

        final FamGroupChatM.SendMessageResultData item = event.getResultData();

        // A CLOSE_KEYBOARD message is a control signal, not a chat row. It collapses the notice to
        // the reopen button when a notice exists and adds nothing to the list.
        if (item != null && item.msgtype.equals("CLOSE_KEYBOARD")) {
            if (mNotify != null) {
                mMainView.findViewById(R.id.id_fam_cht_notice_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_cht_notice_long_bg).setVisibility(View.GONE);
                mMainView.findViewById(R.id.id_fam_selector_btn_notice_on).setVisibility(View.VISIBLE);
            }

            return;
        }

        // The row is added at the end, the list is re-sorted by ctime, and it jumps to the newest
        // row. A duplicate msgid is skipped, but the sort and the scroll still run.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FamGroupChatM.MessageListResultData.Item itemDetail = new FamGroupChatM.MessageListResultData.Item();
                itemDetail.setSendMessageResultData(item);
                if (!isSameMessageDetail(itemDetail)) {
                    mAdapter.add(itemDetail);
                }
                mAdapter.sort(mMessageComparator);
                mAdapter.notifyDataSetChanged();

                int cnt = mAdapter.getCount();

                try {
                    setSelection(cnt);
                } catch (Exception ex) {
                }
            }

        });


    }

    /**
     * Every incoming notice, including null, replaces the banner through showNotification.
     */
    @Subscribe
    public void onEvent(final NotificationEvent event) {
        final FamGroupChatM.MessageListResultData.Notify item = event.getResultData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNotification(item);
            }

        });
    }

    /**
     * Removes a deleted message's row by msgid on the UI thread.
     */
    @Subscribe
    public void onEvent(final MessageDeleteEvent event) {

        final long msgid = event.getResultData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteMessage(msgid);
            }

        });
    }

    /**
     * Only a hide request acts: the keyboard is closed from the window of the currently focused
     * view, and nothing happens when no view has focus.
     */
    @Subscribe
    public void onEvent(final SoftKeyboardShowEvent event) {
        boolean shown = event.getResultData();
        if (!shown) {
            final View v = getActivity().getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }
}
