/*
 * An abstract list adapter that shows a paged friend list as itm_friends_request_list rows, with
 * every size scaled to the screen width. The count, the items and the ids all come from
 * friendsList.friendList, which is shared by reference. The last element of that list may be a
 * placeholder FriendItem with ui_loader set. When getView binds that placeholder it shows the
 * loading layout and calls the subclass's loadNextPage once, guarded by isLoadingNextPage under
 * the adapter's lock. When listPageLoader gets a page result, it drops the placeholder, appends
 * the page, adds a new placeholder if rowno is positive, and refreshes on the UI thread.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public abstract class FriendsRequestBaseFriendsListAdapter extends BaseAdapter{
	/**
	 * Scratch references that fitViewLayout reassigns for each view, and getView reassigns for iv;
	 * they hold no state from one row to the next.
	 */
	private LinearLayout ll; 
	private Button btn;
	private TextView tv;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	
	/**
	 * Ratio of screen width to a 640-wide design, set once in the constructor. For example, a 1080
	 * px screen gives 1.6875, so a design size of 86 becomes (int) 145.125 = 145.
	 */
	private double SCR_WIDTH = 0.00;	
	
	protected LayoutInflater inflater;
	protected Activity activity;
	protected FriendM friendsList;
	protected ImageCacheManager cacheManager;
	/**
	 * Read and written only while holding the adapter's lock. It is true from when getView starts
	 * a page load until listPageLoader's callback clears it, so a placeholder bound again in
	 * between starts no second load.
	 */
	protected boolean isLoadingNextPage;
	protected AbstractBaseListUIHandler listHandler;
	
	/**
	 * The flag is cleared before the result is checked, so even a failed result lets a later
	 * placeholder trigger a new load.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		
		@Override
		public void onCompleteAction(JsonResultModel resultData) {
			synchronized (FriendsRequestBaseFriendsListAdapter.this) {
				isLoadingNextPage = false;
			}
			// The placeholder must be the last element, and it is removed whether or not the load
			// succeeded, so a failed result leaves no loader row behind.
			friendsList.friendList.remove(friendsList.friendList.size()-1); //remove loading indicator
			if (resultData.success) {
				FriendM currentFriendListPage = (FriendM)resultData.getResultData();
				// With no page data the list only refreshes, without its loader row.
				if (currentFriendListPage == null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					});
					return;
				}
				
				// The rowno copied here from the page also decides below whether a new loader row
				// is appended.
				friendsList.rowno = currentFriendListPage.rowno;
				friendsList.totalcnt = currentFriendListPage.totalcnt;
				
				// Only the first non-null list of the page is appended, checked in this order. A
				// page with none of them still refreshes, as the loader row is gone.
				if (currentFriendListPage.friendList != null)
				friendsList.friendList.addAll(currentFriendListPage.friendList);
				else if (currentFriendListPage.blockList != null)
				friendsList.friendList.addAll(currentFriendListPage.blockList);
				else if (currentFriendListPage.helperList != null)
					friendsList.friendList.addAll(currentFriendListPage.helperList);
				else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					});
					return;
				}
				
				if (friendsList != null && friendsList.friendList != null) {
					// A positive rowno puts a fresh placeholder at the end, so binding it in
					// getView starts the next load; zero or less ends paging.
					if (currentFriendListPage.rowno > 0) {
						FriendItem ui_loader = new FriendItem();
						ui_loader.ui_loader = true;
						friendsList.friendList.add(ui_loader);
					}
				}

			}
			// Posted with runOnUiThread so the adapter refreshes on the main thread, whatever
			// thread delivers the result.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	};
	
	/**
	 * friendsList is held as the given object, so the appends made by listPageLoader change the
	 * caller's model too.
	 */
	public FriendsRequestBaseFriendsListAdapter (Activity activity, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler handler) {
		super();
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = handler;
		SCR_WIDTH = (double) (PC_Variables.getDisplayMetrics(this.activity)).screenWidth / 640;
	}

	@Override
	public int getCount() {
		// Returns 0 when the model or its list is null or empty; otherwise the size, which
		// includes any placeholder row.
		return (friendsList != null && friendsList.friendList != null && friendsList.friendList.size() != 0) ? friendsList.friendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list; an out-of-range position still throws from
		// ArrayList.get.
		return (friendsList != null && friendsList.friendList != null && friendsList.friendList.size() != 0)? friendsList.friendList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the member's mid; for the placeholder row it is whatever mid that new
		// FriendItem holds.
		return (friendsList != null && friendsList.friendList != null && friendsList.friendList.size() != 0) ? friendsList.friendList.get(position).mid : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizes are fixed only on newly inflated rows; recycled views keep the sizes set the first
		// time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_friends_request_list, parent, false);
			fitViewLayout(convertView);
		}
		final FriendItem friend = (FriendItem)getItem(position);
		if (friend.ui_loader) {
			// The check and the set of isLoadingNextPage happen under one lock, so repeated binds
			// of the placeholder during redraws start one load; loadNextPage itself runs outside
			// the lock.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				
				if (isLoadingNextPage) {
					return convertView; //loading already in progress
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
			return convertView;
		}
		
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		TextView nickname = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		nickname.setText(FbUtil.getUINickname(friend));		
		// star sign drawables have consecutive resource ids
		Drawable dr = activity.getResources().getDrawable(friend.starsignid + R.drawable.ico_const_small_00);
		// The icon is sized like the nickname's height in fitViewLayout: 52 × 1.6875 × 0.8 = 70.2,
		// giving a 70 px square on a 1080 px screen.
		dr.setBounds(0, 0, (int)(52 * SCR_WIDTH * 0.80f), (int)(52 * SCR_WIDTH * 0.80f));
		nickname.setCompoundDrawables(dr, null, null, null);
		TextView profile = (TextView)convertView.findViewById(R.id.i_txt_comment);
		// A null or empty profile hides the comment and clears its text, so a recycled row does
		// not keep the previous member's text.
		if (friend.profile != null && !friend.profile.equals("")){
			profile.setVisibility(View.VISIBLE);
			profile.setText(friend.profile);
			profile.setMaxLines(3);
		}
		else{
			profile.setVisibility(View.GONE);
			profile.setText(null);
		}
		
		PortraitView profileImg = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(friend.mid), profileImg.getPortraitImageView());
		
		// Listeners are replaced on every bind, so each one captures the FriendItem now shown in
		// the row.
		profileImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});
		convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		iv = (ImageView)convertView.findViewById(R.id.ico_harvest);
		// The harvest icon is visible only when treefood is set, and hidden otherwise so that
		// recycled rows reset.
		iv.setVisibility(friend.treefood? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	/**
	 * Sizes a freshly inflated row from 640-based design values times SCR_WIDTH. The view must
	 * contain each of these ids, with layout params of the cast types, or this throws. Text sizes
	 * are set in raw pixels, so they follow SCR_WIDTH and not screen density.
	 */
	public void fitViewLayout(View view){
		ll = (LinearLayout)view.findViewById(R.id.i_lay_data_top);
		lllp = (android.widget.LinearLayout.LayoutParams) ll.getLayoutParams(); 
		lllp.height = (int)(109 * SCR_WIDTH);
		lllp.setMargins((int)(10 * SCR_WIDTH), 0, (int)(10 * SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);
		
		
		PortraitView profileImg = (PortraitView)view.findViewById(R.id.i_img_profile);
		lllp = (android.widget.LinearLayout.LayoutParams) profileImg.getLayoutParams();
		lllp.width = (int)(86 * SCR_WIDTH);
		lllp.height = (int)(86 * SCR_WIDTH);
		lllp.leftMargin = (int)(10 * SCR_WIDTH);
		profileImg.setLayoutParams(lllp);
		
		tv = (TextView)view.findViewById(R.id.i_txt_nickname);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int)(52 * SCR_WIDTH * 0.80f);
		lllp.leftMargin = (int)(5 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));
		
		tv = (TextView)view.findViewById(R.id.i_txt_comment);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int)(38 * SCR_WIDTH);
		lllp.setMargins((int)(7 * SCR_WIDTH), (int)(10 * SCR_WIDTH), 0,0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));
		
		iv = (ImageView)view.findViewById(R.id.ico_harvest);
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(44 * SCR_WIDTH);
		fllp.height = (int)(44 * SCR_WIDTH);
		fllp.bottomMargin = (int)(58 * SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		btn = (Button)view.findViewById(R.id.i_btn_minus_friend);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(52 * SCR_WIDTH);
		lllp.height = (int)(52 * SCR_WIDTH);
		lllp.leftMargin = (int)(8 * SCR_WIDTH);
		lllp.rightMargin = (int)(8 * SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		btn = (Button)view.findViewById(R.id.i_btn_go_friend);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int)(70 * SCR_WIDTH);
		fllp.height = (int)(78 * SCR_WIDTH);
		fllp.leftMargin = (int)(8 * SCR_WIDTH);
		fllp.rightMargin = (int)(8 * SCR_WIDTH);
		btn.setLayoutParams(fllp);
		
		btn = (Button)view.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(70 * SCR_WIDTH);
		lllp.height = (int)(76 * SCR_WIDTH);
		lllp.leftMargin = (int)(8 * SCR_WIDTH);
		lllp.rightMargin = (int)(8 * SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		tv = (TextView)view.findViewById(R.id.i_txt_comment_under);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins((int)(25 * SCR_WIDTH), (int)(1 * SCR_WIDTH), (int)(30 * SCR_WIDTH),(int)(5 * SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));
	}
	

	/**
	 * Called from getView right after isLoadingNextPage is set true, and not called again until
	 * that flag is cleared.
	 */
	protected abstract void loadNextPage();
	protected abstract ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsListObj);
}
