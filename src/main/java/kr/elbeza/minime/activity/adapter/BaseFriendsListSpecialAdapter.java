/*
 * Feeds a friends list into an Android list view, scaling every row size from a 640-pixel-wide
 * design to the real screen width. getCount, getItem and getItemId read friendsList.friendList.
 * getView sizes a new row once through fitViewLayout, then binds a friend or, for an item flagged
 * ui_loader, shows the loading row and calls loadNextPage. listPageLoader takes a finished page
 * result, swaps the placeholder for new items, and refreshes the list on the UI thread.
 * isLoadingNextPage, guarded by the adapter's monitor, lets only one page request start until that
 * callback runs.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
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
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public abstract class BaseFriendsListSpecialAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Activity activity;
	protected FriendM friendsList;
	/**
	 * Set true when getView starts a page load and cleared by listPageLoader; always read and
	 * written while holding the adapter's monitor.
	 */
	protected boolean isLoadingNextPage;
	protected ImageCacheManager cacheManager;
	protected AbstractBaseListUIHandler listHandler;
	/**
	 * Scale factor applied to every design pixel size; a 720-pixel-wide screen gives 1.125, so a
	 * 109-pixel row height becomes 122.
	 */
	private double SCR_WIDTH = 0;
	/**
	 * Scratch holders reused by fitViewLayout for whichever view it is sizing; they keep no
	 * meaning between calls.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private TextView tv;
	private Button btn;
	private FrameLayout.LayoutParams fllp;
	
	public BaseFriendsListSpecialAdapter(
			Activity activity,
			FriendM friendsList,
			ImageCacheManager cacheManager,
			AbstractBaseListUIHandler listHandler) {
		
		inflater = 
				(LayoutInflater)activity.getSystemService(AbsoluteActivity.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		
		double screenWidth = PC_Variables.getDisplayMetrics(this.activity).screenWidth;
		// Dividing by 640.0 keeps the fraction; integer division would round most factors to 0 or
		// 1.
		SCR_WIDTH = screenWidth / 640.0;
	}
	
	@Override
	public int getCount() {
		// With a null or empty list the count is 1, so one row still shows; getItem returns null
		// for it and getView hides both layouts, leaving it blank.
		if (friendsList != null && 
				friendsList.friendList != null &&
				friendsList.friendList.size() != 0) {

			return friendsList.friendList.size();
		}
		
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if (friendsList != null && 
				friendsList.friendList != null &&
				friendsList.friendList.size() != 0) {
			
			// A position past the end gives null instead of an exception.
			if (position < friendsList.friendList.size()) {
				return friendsList.friendList.get(position);
			}
			return null;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (friendsList != null && 
				friendsList.friendList != null &&
				friendsList.friendList.size() != 0) {
			if (position < friendsList.friendList.size()) {
				// The friend's mid serves as the row id; empty or out-of-range positions give 0.
				return friendsList.friendList.get(position).mid;
			}
			return 0;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and the sized layout params stay on a reused view, so sizing runs
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_friends_list, parent, false);
			fitViewLayout(convertView);
		}

		final FriendM.FriendItem friend = (FriendM.FriendItem)getItem(position);
		if (friend == null) {
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			return convertView;
		}
		
		// 다음 페이지 데이터를 로딩한다.
		if (friend.ui_loader == true) {
			// Check and set happen together under the monitor, so only the first draw of the
			// placeholder starts a request; redraws while it is in flight return early, and
			// loadNextPage itself runs outside the lock.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				
				if (isLoadingNextPage) {
					return convertView;
				} else {
					isLoadingNextPage = true;
				}
			}
			
			loadNextPage();
			
			return convertView;
		}
		
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		
		TextView txtNickname = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		txtNickname.setText(FbUtil.getUINickname(friend));
		
		// Adds starsignid to the img_zodiac12 resource id, so the zodiac drawables must keep
		// consecutive ids in sign order.
		Drawable signDrawable = activity.getResources().getDrawable(R.drawable.img_zodiac12+friend.starsignid);
		// Same 52 × 0.8 design size as the nickname height in fitViewLayout; at a factor of 1.125
		// the icon is 46 pixels square.
		signDrawable.setBounds(0, 0, (int)(52*SCR_WIDTH*0.8f),(int)(52*SCR_WIDTH*0.8f)); 
		txtNickname.setCompoundDrawables(signDrawable, null, null, null);

		
		TextView profile = (TextView)convertView.findViewById(R.id.i_txt_comment);
		// A null or empty profile hides the comment; setText(null) clears text left over from a
		// recycled row.
		if (friend.profile != null && !friend.profile.equals("")) {
			profile.setVisibility(View.VISIBLE);
			profile.setText(friend.profile);
			profile.setMaxLines(3);
		} else {
			profile.setVisibility(View.GONE);
			profile.setText(null);
		}
		
		PortraitView portraitImg = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		
		// Listeners are set again on every bind so they capture this row's friend, not the one the
		// recycled view last showed.
		cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(friend.mid), portraitImg.getPortraitImageView());
		portraitImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});
		
		// 친구 행성으로 이동한다.
		convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				// Plays sound effect 0, then leaves the move to listHandler with the friend's mid
				// and nickname.
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		
		return convertView;
	}

	/**
	 * Each child's existing layout params are cast to its parent's type: LinearLayout params for
	 * all but i_btn_go_friend, which uses FrameLayout params, so the casts must match the
	 * itm_friends_list layout or a ClassCastException follows.
	 */
	public void fitViewLayout(View convertView){
		ll = (LinearLayout)convertView.findViewById(R.id.i_lay_data_top);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(109*SCR_WIDTH);
		lllp.setMargins((int)(10*SCR_WIDTH), 0, (int)(10*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);
		
		PortraitView pv = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams)pv.getLayoutParams();
		lllp.width = (int)(86*SCR_WIDTH);
		lllp.height = (int)(86*SCR_WIDTH);
		lllp.leftMargin = (int)(10*SCR_WIDTH);
		pv.setLayoutParams(lllp);
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int)(52*SCR_WIDTH*0.8f);
		lllp.leftMargin = (int)(5*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// Pixel units make text scale with screen width, like the other sizes, rather than with
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int)(38*SCR_WIDTH);
		lllp.setMargins((int)(7*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));
		
		btn = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(52*SCR_WIDTH);
		lllp.height = (int)(52*SCR_WIDTH);
		lllp.leftMargin = (int)(8*SCR_WIDTH);
		lllp.rightMargin = (int)(8*SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		btn = (Button)convertView.findViewById(R.id.i_btn_go_friend);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(70*SCR_WIDTH);
		fllp.height = (int)(78*SCR_WIDTH);
		fllp.leftMargin = (int)(8*SCR_WIDTH);
		fllp.rightMargin = (int)(8*SCR_WIDTH);
		btn.setLayoutParams(fllp);
		
		btn = (Button)convertView.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(70*SCR_WIDTH);
		lllp.height = (int)(76*SCR_WIDTH);
		lllp.leftMargin = (int)(8*SCR_WIDTH);
		lllp.rightMargin = (int)(8*SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		tv = (TextView)convertView.findViewById(R.id.i_txt_comment_under);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins((int)(25*SCR_WIDTH), (int)(1*SCR_WIDTH), (int)(30*SCR_WIDTH), (int)(5*SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));
	}
	
	/**
	 * 친구 리스트에서 친구 정보를 뽑아 낸다.
	 */
	protected abstract ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friends);
	
	/**
	 * 다음 페이지 데이터를 가져온다.
	 */
	protected abstract void loadNextPage();
	
	/**
	 * Wraps notifyDataSetChanged in runOnUiThread so callers on any thread can refresh the list.
	 */
	private void postDataSetChanged() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Runs when a page request finishes. It first clears the in-flight flag, then drops the last
	 * list entry, which is always the loader placeholder. If the request failed, returned no data,
	 * or returned no list, no new placeholder is added, so paging stops. Those early returns still
	 * post notifyDataSetChanged.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(JsonResultModel result) {
			// Clearing the flag first lets the placeholder added below start the next request when
			// it is drawn.
			synchronized (BaseFriendsListSpecialAdapter.this) {
				isLoadingNextPage = false;
			}
			
			// 로딩 데이터 삭제
			friendsList.friendList.remove(friendsList.friendList.size()-1);
			
			if (result.success == true) {
				FriendM data = (FriendM)result.getResultData();
				if (data == null) {
					postDataSetChanged();
					return;
				}
				
				// rowno is what decides below whether another page follows.
				friendsList.rowno = data.rowno;
				friendsList.totalcnt = data.totalcnt;
				
				// Only the first non-null list of friendList, blockList and helperList is
				// appended; if all are null, paging stops with no placeholder.
				if (data.friendList != null) {
					friendsList.friendList.addAll(data.friendList);
				} else if (data.blockList != null) {
					friendsList.friendList.addAll(data.blockList);
				} else if (data.helperList != null) {
					friendsList.friendList.addAll(data.helperList);
				} else {
					postDataSetChanged();
					return;
				}
				
				// 마지막 데이터 이면 로딩 애니메이션 노출 안함.
				if (friendsList != null
						&& friendsList.friendList != null 
						&& data.rowno > 0) {
					FriendM.FriendItem frienditem = new FriendM.FriendItem();
					frienditem.ui_loader = true;
					friendsList.friendList.add(frienditem);
				}
				
			}
			
			// A failed result reaches this refresh too, with the placeholder already gone.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	};
	
}
