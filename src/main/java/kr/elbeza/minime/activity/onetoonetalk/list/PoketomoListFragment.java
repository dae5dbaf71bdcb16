/*
 * Shows the user's friends as a searchable, sortable list that loads 20 rows at a time and hands a
 * tapped friend to the hosting activity. Each load goes through fetchFriend, which reads the
 * search text, the current sort index and the row cursor mLastRowNo, then calls
 * FriendThread.searchFriend with a fresh SearchFriendCompleteListener. On the UI thread, that
 * listener drops answers from an older generation, advances the cursor, appends friends not yet
 * listed and picks which empty view to show. Scrolling near the end requests the next page. A new
 * search or sort choice clears the list, resets the cursor and bumps mFetchGeneration before
 * loading again. fitLayout rescales the inflated views from a 640-pixel-wide design to the screen
 * width.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import kr.elbeza.minime.activity.onetoonetalk.dialog.NotificationDialogFragment;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class PoketomoListFragment extends ListFragment
		implements View.OnClickListener,
		TextView.OnEditorActionListener,
		OnListScrollListener.OnListScrollDerectionDetectLIstener
{

	private static final String TAG = "PoketomoListFragment";

	/**
	 * Request code passed, together with this fragment, to the error dialog shown when a friend
	 * fetch fails.
	 */
	private static final int REQUEST_CODE_FAIL_FETCH_FRIEND = 100;

	/**
	 * How close to the end of the list, in rows, a downward scroll must reach before the next page
	 * is loaded; see onScrollDown.
	 */
	private static final int RELOAD_POSITION = 5;

	private PoketomoListAdapter mAdapter;

	/**
	 * True from the moment fetchFriend sends a request until its current-generation response
	 * arrives, or until a restart clears it; fetchFriend drops calls while it is set.
	 */
	private boolean mNowFriendLoading = false;

	/**
	 * Incremented whenever a new search or sort order restarts the list, so responses to earlier
	 * requests are ignored.
	 */
	private int mFetchGeneration;

	/**
	 * Paging cursor sent as the start row of each request and replaced by the rowno of each
	 * accepted response; 0 starts again from the first page.
	 */
	private long mLastRowNo;

	private Button mSortSelectorButton;

	private ViewGroup mSortOrderContainer;

	/**
	 * Set only when the attached activity implements the interface; otherwise taps on rows do
	 * nothing.
	 */
	private OnStartOneToOneTalkButtonClickListener mOnStartOneToOneTalkButtonClickListener;

	/**
	 * Only checked for null in fetchFriend: when it is set, each request gets its own new
	 * listener, so each listener records the generation current at its request.
	 */
	private PocketColonyListener mPocketColonyCompleteListener;

	private EditText mQEditText;

	/**
	 * Shown when the list ends up empty while the search box is blank.
	 */
	private View mActualEmptyView;

	/**
	 * Shown when the list ends up empty while the search box holds text.
	 */
	private View mSearchResultEmptyView;

	private AbsListView.OnScrollListener mOnScrollListener;

	/**
	 * Scratch references reused by fitLayout while it resizes one view after another; they carry
	 * nothing between calls.
	 */
	private ImageView imageView;
	private LinearLayout.LayoutParams layoutParams;
	private TextView textView;

	public static PoketomoListFragment newInstance()
	{
		return new PoketomoListFragment();
	}

	/**
	 * Both hooks depend on the activity's type: a host that implements neither gets no tap
	 * forwarding, and requests go out with a null listener.
	 */
	@Override
	public void onAttach(Activity activty)
	{
		super.onAttach(activty);

		if (activty instanceof OnStartOneToOneTalkButtonClickListener)
		{
			mOnStartOneToOneTalkButtonClickListener = (OnStartOneToOneTalkButtonClickListener) activty;
		}

		if (activty instanceof IAbsoluteActivity) {
			mPocketColonyCompleteListener = new SearchFriendCompleteListener(activty);
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle saveedInstanceBundle)
	{
		View rootView = inflater.inflate(R.layout.fragment_poketomo_list, container, false);
		// Sizes are applied right after inflation, before onViewCreated wires up the listeners.
		fitLayout(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		FragmentActivity activity = getActivity();

		mAdapter = new PoketomoListAdapter(activity, new ArrayList<FriendItem>());
		setListAdapter(mAdapter);
		// ListFragment's own empty view is kept hidden so it does not show before the first
		// response; this fragment shows its two empty views itself.
		getListView().getEmptyView().setVisibility(View.GONE);
		mOnScrollListener = new OnListScrollListener(this);
		getListView().setOnScrollListener(mOnScrollListener);

		mQEditText = (EditText) view.findViewById(R.id.q_text_edit);
		mQEditText.setOnEditorActionListener(this);

		mSortOrderContainer = (ViewGroup) view.findViewById(R.id.sort_order_container);
		mSortOrderContainer.setVisibility(View.GONE);

		mSortSelectorButton = (Button) view.findViewById(R.id.sort_selector_button);
		mSortSelectorButton.setOnClickListener(this);


		mActualEmptyView = view.findViewById(R.id.actual_empty);
		mSearchResultEmptyView = view.findViewById(R.id.search_result_is_empty);

		mActualEmptyView.setVisibility(View.GONE);
		mSearchResultEmptyView.setVisibility(View.GONE);

		view.findViewById(R.id.sort_by_name_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_new_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_old_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_star_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_lebel_desc_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_lebel_asc_text_view).setOnClickListener(this);
		view.findViewById(R.id.sort_by_login_text_view).setOnClickListener(this);

		view.findViewById(R.id.make_friend_button).setOnClickListener(this);

		// Index 0 matches the default mSortCritariaIndex, so the button label agrees with the
		// order used by the first request.
		changeButtonLabel(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(OneToOneTalkActivity.ACTION_CLOSE_ACTIVITY);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcaseReceiver, filter);
		
		// The first page is requested here, after onViewCreated has set up the search box and list
		// that fetchFriend reads.
		fetchFriend();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		FragmentActivity activity = getActivity();
		// Without an activity neither the broadcast manager nor the input method service can be
		// reached, so both the unregister and the keyboard hide are skipped.
		if (activity == null)
		{
			return;
		}
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcaseReceiver);

		hideKeyboard();
	}

	/**
	 * Kept in a field so that the same instance is registered in onActivityCreated and
	 * unregistered in onDestroy; it reacts to OneToOneTalkActivity's close action.
	 */
	private BroadcastReceiver mBroadcaseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			mQEditText.clearFocus();
			hideKeyboard();
		}
	};

	@Override
	public void onClick(View view)
	{
		// Every click, including any on a view not handled below, plays the sound before
		// dispatching.
		SoundEffectManager.getInstance().playSoundEffects(0);
		switch (view.getId())
		{
			case R.id.sort_selector_button:
				onSortSelectorButtonClick();
				break;
			// The indexes 0 to 6 passed below must follow the order of mSortStringsResources and
			// of FriendThread.ORDER_CRITERIA_ONETOONE, since both are indexed by the same value.
			case R.id.sort_by_name_text_view:
				sorByTexttClick(0);
				break;
			case R.id.sort_by_new_text_view:
				sorByTexttClick(1);
				break;
			case R.id.sort_by_old_text_view:
				sorByTexttClick(2);
				break;
			case R.id.sort_by_star_text_view:
				sorByTexttClick(3);
				break;
			case R.id.sort_by_lebel_desc_text_view:
				sorByTexttClick(4);
				break;
			case R.id.sort_by_lebel_asc_text_view:
				sorByTexttClick(5);
				break;
			case R.id.sort_by_login_text_view:
				sorByTexttClick(6);
				break;

			case R.id.make_friend_button:
				onMakeFriendButtonClick();
				break;

		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// A search or next action from the soft keyboard arrives with a null event, while a
		// hardware Enter or soft-right key arrives with an event; anything else returns false so
		// the default handling runs.
		if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT)) ||
				(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
		{
			//新しい検索として実行
			mAdapter.clear();
			getListView().getEmptyView().setVisibility(View.GONE);
			mLastRowNo = 0;
			// Bumping the generation makes any in-flight response stale, and clearing the loading
			// flag lets the fetch below go out instead of being dropped behind that stale request.
			mFetchGeneration++;
			mNowFriendLoading = false;
			fetchFriend();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The item is looked up before the listener check, so position must be a valid adapter
		// index.
		FriendItem item = mAdapter.getItem(position);
		if (mOnStartOneToOneTalkButtonClickListener == null)
		{
			return;
		}
		hideKeyboard();
		mOnStartOneToOneTalkButtonClickListener.onStartOneToOneTalkButtonClickListener(item);
	}

	@Override
	public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 40 rows loaded, 33 as the first visible and 4 visible, 37 > 35 triggers a
		// load; with 30 as the first visible, 34 is not above 35 and nothing happens. Repeat
		// triggers while a page is loading are dropped by fetchFriend.
		if (firstVisibleItem + visibleItemCount > totalItemCount - RELOAD_POSITION) {
			fetchFriend();
		}
	}

	@Override
	public void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Implemented by the hosting activity to open a one-to-one talk with the tapped friend; picked
	 * up in onAttach.
	 */
	public interface OnStartOneToOneTalkButtonClickListener
	{
		void onStartOneToOneTalkButtonClickListener(FriendItem friend);
	}

	private void onSortSelectorButtonClick()
	{
		hideKeyboard();
		showHideSortOrderContainer();
	}

	private void showHideSortOrderContainer()
	{
		if (mSortOrderContainer.getVisibility() == View.VISIBLE)
		{
			mSortOrderContainer.setVisibility(View.GONE);
		}
		else
		{
			mSortOrderContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sort index from 0 to 6, changed only by sorByTexttClick and used to pick both the request
	 * order and the button label.
	 */
	private int mSortCritariaIndex;
	private void sorByTexttClick(int index)
	{
		// The panel is closed first because the choice was made from it; picking the current order
		// again only closes it and keeps the loaded rows.
		showHideSortOrderContainer();
		if (mSortCritariaIndex == index)
		{
			return;
		}
		mSortCritariaIndex = index;
		changeButtonLabel(index);

		// Same restart as a new search: reset the cursor, invalidate in-flight responses, allow
		// the fetch and empty the list.
		mLastRowNo = 0;
		mFetchGeneration++;
		mNowFriendLoading = false;
		mAdapter.clear();
		getListView().getEmptyView().setVisibility(View.GONE);
		fetchFriend();
	}

	/**
	 * Opens CommonListActivity on the friends list with the ba_search_friend flag set.
	 */
	private void onMakeFriendButtonClick()
	{
		Context context = getActivity();
		Intent intent = new Intent(context, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
		intent.putExtra("ba_search_friend", true);
		context.startActivity(intent);
	}

	private void changeButtonLabel(int index)
	{
		// Only the second resource of the pair is shown on the button; index must be 0 to 6.
		Pair<Integer, Integer> pair = mSortStringsResources.get(index);
		mSortSelectorButton.setText(pair.second);
	}
	
	private void hideKeyboard()
	{
		// The search box's window token identifies the window whose soft keyboard is hidden.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(mQEditText.getWindowToken(), 0);
		}
	}

	private void fetchFriend()
	{
		// The query is reread from the box on each call, so paging uses whatever text is there
		// now, even if it was edited without pressing search.
		String q = mQEditText.getText().toString();
		getListView().getEmptyView().setVisibility(View.GONE);
		mSearchResultEmptyView.setVisibility(View.GONE);
		mActualEmptyView.setVisibility(View.GONE);
		
		// The flag is cleared inside the completion callback, or when a new search or sort order
		// starts, so a paging call made while a request is in flight is dropped. Scroll callbacks can fire many times per gesture, and this
		// check keeps that to one request. The empty views above are hidden even when the call is
		// dropped.
		if (mNowFriendLoading) {
			return;
		}
		mNowFriendLoading = true;
		//検索条件文字列(q)、取得数(size)、現在の最終行番号を指定します。
		FriendThread.OrderStringPair orderStr = FriendThread.ORDER_CRITERIA_ONETOONE[mSortCritariaIndex];
		// A new listener per request records the generation current now, so its response can be
		// checked against later restarts.
		PocketColonyListener listener = mPocketColonyCompleteListener == null
				? null : new SearchFriendCompleteListener(getActivity());
		FriendThread.searchFriend(q, 20, mLastRowNo, orderStr, listener);
	}

	private class SearchFriendCompleteListener extends PocketColonyListener
	{
		/**
		 * Read from the fragment when the listener is constructed. For example, a request sent at
		 * generation 2 whose answer arrives after the user picks a new sort (generation 3) is
		 * ignored, which leaves the loading flag to the newer request.
		 */
		private final int mGeneration = mFetchGeneration;

		public SearchFriendCompleteListener(Activity activity)
		{
			super(activity, false);
		}

		@Override
		protected void onComplete(final JsonResultModel result, final Object obj)
		{
			Activity activity = PoketomoListFragment.this.getActivity();
			// A response that arrives after the fragment has left its activity is dropped without
			// touching any views.
			if (activity == null) {
				return;
			}
			
			// The adapter and views are changed only on the UI thread; runOnUiThread runs the
			// block at once if it is already on that thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mGeneration != mFetchGeneration)
					{
						return;
					}
					// The flag is cleared before the checks below, so after a failed page the next
					// scroll can try again.
					mNowFriendLoading = false;
					if (!result.isSuccess() || obj == null)
					{
						showErrorDialog();
						return;
					}
					
					FriendM model = (FriendM) obj;
					//最終行番号を更新
					mLastRowNo = model.rowno;
					
					// The cursor has already been updated when a null list shows the error, so the
					// next request starts from the returned rowno.
					if (model.friendList == null)
					{
						showErrorDialog();
						return;
					}
					
					//すでにリストに存在しない場合のみ、ユーザを追加する
					for (FriendItem user : model.friendList)
					{
						// Membership is tested by mid with a linear scan of the adapter, so
						// friends repeated across pages appear once; the count is reread on each
						// pass, so repeats within the same page are caught too.
						int itemCount = mAdapter.getCount();
						boolean found = false;
						for (int i = 0; i < itemCount; i++)
						{
							long otherMid = mAdapter.getItem(i).mid;
							if (otherMid == user.mid)
							{
								found = true;
								break;
							}
						}
						if (!found)
						{
							mAdapter.add(user);
						}
					}
					
					int listLength = model.friendList.size();
					// Aims at the first row of the new page: 20 rows shown plus 20 new gives 40 −
					// 20 = 20. If 3 of the 20 were already listed, the count is 37 and the
					// selection 17, three rows before the first new one.
					int selection = mAdapter.getCount() - listLength;
					try
					{
						// getListView throws IllegalStateException when the fragment's content
						// view is gone; the error is logged and the rest of the update still runs.
						getListView().setSelection(selection);
					}
					catch (IllegalStateException e)
					{
						DebugManager.printStackTrace(e);
					}
					
					mAdapter.notifyDataSetChanged();
					String q = mQEditText.getText().toString();
					// An empty view is needed only for an empty result; which one depends on
					// whether search text was entered.
					if (mAdapter.isEmpty())
					{
						if (TextUtils.isEmpty(q))
						{
							mSearchResultEmptyView.setVisibility(View.GONE);
							mActualEmptyView.setVisibility(View.VISIBLE);
						}
						else
						{
							mSearchResultEmptyView.setVisibility(View.VISIBLE);
							mActualEmptyView.setVisibility(View.GONE);
						}
					}
				}
			});
			

		}
		
		/**
		 * Shows the fetch-failure message, with this fragment and REQUEST_CODE_FAIL_FETCH_FRIEND
		 * passed along.
		 */
		private void showErrorDialog()
		{
			NotificationDialogFragment.showMe(PoketomoListFragment.this.getFragmentManager(),
					PoketomoListFragment.this,
					REQUEST_CODE_FAIL_FETCH_FRIEND,
					R.string.onetoonetalk_fail_fetch_friend);
		}
	}

	/**
	 * Seven pairs of string ids, one per sort index from 0 to 6; the second id of each pair is the
	 * text put on the sort button.
	 */
	private List<Pair<Integer, Integer>> mSortStringsResources = new ArrayList<Pair<Integer, Integer>>()
	{
		// Declared because the anonymous subclass inherits Serializable from ArrayList.
		private static final long serialVersionUID = -6617793478459402899L;
		{
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_name, R.string.onetoonetalk_poketomo_sort_name_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_new, R.string.onetoonetalk_poketomo_sort_new_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_old, R.string.onetoonetalk_poketomo_sort_old_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_star, R.string.onetoonetalk_poketomo_sort_star_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_level_desc, R.string.onetoonetalk_poketomo_sort_level_desc_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_level_asc, R.string.onetoonetalk_poketomo_sort_level_asc_label));
			add(new Pair<Integer, Integer>(R.string.onetoonetalk_poketomo_sort_login, R.string.onetoonetalk_poketomo_sort_login_label));
		}
	};

	/**
	 * Text size and left/right padding of the sort options, in 640-pixel design units, multiplied
	 * by the screen scale in fitLayout.
	 */
	private int radioBtnFontSize = 26;
	private int radioBtnFontPandingLeft = 12;

	private void fitLayout(View rootView){
		// Without display metrics, the sizes from the layout XML are kept.
		if (PC_Variables.getDisplayMetrics(null) == null) {
			return;
		}
		// Every size below is a design-pixel value times this ratio, truncated by the int cast: on
		// a 1080-pixel-wide screen the scale is 1.6875, so 34 becomes 57 and 560 becomes 945.
		double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		int width;
		int height;
		int margin;
		int size;

		this.textView = (TextView) rootView.findViewById(R.id.title_text_view);
		width = (int)(34 * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);

		width = (int)(560 * scale);
		height = (int)(68 * scale);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.textView, width, height);

		width = (int)(8 * scale);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, rootView.findViewById(R.id.search_form), -100000, width, -100000, width);
		height = (int)(52 * scale);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.q_text_edit), -100000, height);

		margin = (int)(10 * scale);
		height = (int)(64 * scale);
		width = (int)(188 * scale);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.sort_selector_button), margin, -100000, -100000, -100000, width, height);

		Button btn_s = (Button) rootView.findViewById(R.id.sort_selector_button);
		width = (int)(8 * scale);
		height = (int)(15 * scale);
		// The top padding reuses margin, which still holds 10 × scale from the button's margin
		// above; moving that assignment changes this padding.
		btn_s.setPadding(width, margin, width, height);

		height = (int)(23 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.bg_popup_contents_top), height);
		height = (int)(24 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.bg_popup_contents_bottom), height);

		width = (int)(284 * scale);
		height = (int)(92 * scale);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rootView.findViewById(R.id.make_friend_button), width, height);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_lt);
		width = (int)(34 * scale);
		height = (int)(34 * scale);
		margin = (int)(25 * scale);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.imageView, 0, margin, width, height);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_mt_1);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		height = (int)(34 * scale);
		this.layoutParams.height = height;
		// margin still holds 25 × scale from the left-top corner above, so both middle-top pieces
		// share that top offset.
		this.layoutParams.topMargin = margin;
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_sankaku);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.layoutParams.width = (int)(46 * scale);
		this.layoutParams.height = (int)(59 * scale);
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_mt_2);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		height = (int)(34 * scale);
		this.layoutParams.height = height;
		this.layoutParams.topMargin = margin;
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_rt);
		width = (int)(34 * scale);
		height = (int)(34 * scale);
		margin = (int)(25 * scale);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.imageView, 0, margin, width, height);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_ml);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		width = (int)(34 * scale);
		this.layoutParams.width = width;
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_mr);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		width = (int)(34 * scale);
		this.layoutParams.width = width;
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_lb);
		width = (int)(34 * scale);
		height = (int)(46 * scale);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.imageView, 0, 0, width, height);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_mb);
		this.layoutParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		height = (int)(46 * scale);
		this.layoutParams.height = height;
		this.imageView.setLayoutParams(this.layoutParams);

		this.imageView = (ImageView) rootView.findViewById(R.id.bg_option_rb);
		width = (int)(34 * scale);
		height = (int)(46 * scale);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.imageView, 0, 0, width, height);

		// All seven sort options get the same height of 64 × scale, the same text size and the
		// same side padding.
		this.textView = (TextView) rootView.findViewById(R.id.sort_by_name_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_new_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_old_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_star_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_lebel_desc_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_lebel_asc_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);

		this.textView = (TextView) rootView.findViewById(R.id.sort_by_login_text_view);
		height = (int)(64 * scale);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.textView, height);
		width = (int)(radioBtnFontSize * scale);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		width = (int)(radioBtnFontPandingLeft * scale);
		setRadioBtnPanding(this.textView, width);
	}

	/**
	 * Sets equal left and right padding and keeps the view's current top and bottom padding.
	 */
	void setRadioBtnPanding(View v, int width){
		v.setPadding(width,
				v.getPaddingTop(),
				width,
				v.getPaddingBottom());
	}
}
