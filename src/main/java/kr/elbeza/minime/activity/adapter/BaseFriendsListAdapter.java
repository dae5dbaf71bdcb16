/*
 * Shows a paged friend list in an Android list, sizing every freshly inflated row from a 640-pixel
 * design width and filling it from the FriendM items. A trailing item flagged ui_loader stands for
 * a "load more" row. When getView reaches that row, a synchronized flag lets only one loadNextPage
 * call, which the subclass supplies, run at a time. listPageLoader handles a page result: it
 * clears the flag, drops the loader row, appends the new items and adds a loader row again when
 * rowno is positive. It then refreshes this adapter or the outer SeparatedListAdapter on the UI
 * thread.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

public abstract class BaseFriendsListAdapter extends BaseAdapter {

	/**
	 * Scale from design pixels to screen pixels, equal to the screen width divided by 640; a 1080
	 * px wide screen gives 1.6875, so an 86 px design size becomes (int)145.125 = 145 px.
	 */
	private double SCR_WIDTH = 0;
	private SeparatedListAdapter separatedListAdapter = null;
	/**
	 * Only changes the row background in fitViewLayout; separatedListAdapter, when set, receives
	 * change notifications in place of this adapter.
	 */
	private boolean isNewFriendList = false;

	protected Activity activity;
	protected FriendM friendsList;
	protected ImageCacheManager cacheManager;
	protected LayoutInflater inflater;
	/**
	 * Read and written only inside blocks synchronized on this adapter: set in getView when the
	 * loader row is bound, cleared in listPageLoader.
	 */
	protected boolean isLoadingNextPage;
	protected AbstractBaseListUIHandler listHandler;

	/**
	 * Scratch references reassigned before each use in fitViewLayout and getView.
	 */
	private Button btn;
	private ImageView iv;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;

	/**
	 * Leaves isNewFriendList false and separatedListAdapter null, so rows keep the default
	 * background and notifications go to this adapter.
	 */
	public BaseFriendsListAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;

		SCR_WIDTH = ((double)PC_Variables.getDisplayMetrics(activity).screenWidth) / 640;
	}

	/**
	 * Same setup, plus the background flag and the outer adapter to notify on list changes.
	 */
	public BaseFriendsListAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean isNewFriendList, SeparatedListAdapter separatedListAdapter) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.isNewFriendList = isNewFriendList;
		this.separatedListAdapter = separatedListAdapter;

		SCR_WIDTH = ((double)PC_Variables.getDisplayMetrics(activity).screenWidth) / 640;
	}

	@Override
	public int getCount() {
		// Returns 0 when the model or its inner list is missing; the count includes the trailing
		// loader row when one is present.
		return friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0 ? 0 : friendsList.friendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null when data is missing or the position is out of range; getView casts and
		// dereferences the result directly, so it relies on positions below getCount.
		return friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0 || position >= friendsList.friendList.size() ? null : friendsList.friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the friend's mid as the row id, or 0 under the same conditions that make getItem
		// return null.
		return friendsList == null || friendsList.friendList == null || friendsList.friendList.size() == 0 || position >= friendsList.friendList.size() ? 0 : friendsList.friendList.get(position).mid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Scaling runs only on newly inflated rows; recycled rows keep the sizes set when they
			// were first created.
			convertView = inflater.inflate(R.layout.itm_friends_list, parent, false);

			fitViewLayout(convertView);
		}

		final FriendItem f = (FriendItem) getItem(position);
		// Loader row: the data section is hidden and the loading section shown; the first caller
		// sets the flag, and later binds return early while that page is in flight.
		if (f.ui_loader) {
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}

			// Called after the lock is released, so the subclass's request does not run while
			// holding the adapter monitor.
			loadNextPage();
		} else {
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

			// 닉네임
			TextView nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
			nickname.setText(FbUtil.getUINickname(f));

			// 별자리별 아이콘 (별자리 id 순으로 연속된 drawable 리소스)
			Drawable d = activity.getResources().getDrawable(f.starsignid + R.drawable.ico_const_small_00);
			// Same size as the nickname height in fitViewLayout: 52 * 1.6875 * 0.8 = 70.2, so a 70
			// px square.
			d.setBounds(0, 0, (int)(52*SCR_WIDTH*0.8f), (int)(52*SCR_WIDTH*0.8f));	// 비율조정 : 0.8f
			nickname.setCompoundDrawables(d, null, null, null);

			// 한마디
			TextView commentLine = (TextView) convertView.findViewById(R.id.i_txt_comment);
			// A null or empty profile hides the line and clears its text, so a recycled row does
			// not show the previous friend's comment.
			if (f.profile != null && !f.profile.equals("")) {
				commentLine.setVisibility(View.VISIBLE);
				commentLine.setText(f.profile);
				commentLine.setMaxLines(3);
			} else {
				commentLine.setVisibility(View.GONE);
				commentLine.setText(null);
			}

			// 프로필 사진
			PortraitView profile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
			// The portrait image is fetched through the cache manager from a URL built from the
			// friend's mid.
			cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(f.mid), profile.getPortraitImageView());
			// Listeners are set again on every bind and capture the final item, so clicks act on
			// the friend currently shown; the host activity must be an AbsoluteActivity for the
			// cast to succeed.
			profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AbsoluteActivity) activity).fetchAndOpenProfileDialog(f.mid, false);
				}
			});

			// 친구 미니룸 가는 버튼
			final View goFriendButton = convertView.findViewById(R.id.i_btn_go_friend);
			goFriendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					listHandler.goToOtherUserPlanet(f.mid, f.nickname);
				}
			});

			// 해바라기 밥주기
			iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
			// The harvest icon is visible only when treefood is true.
			iv.setVisibility(!f.treefood ? View.GONE : View.VISIBLE);
		}

		return convertView;
	}

	protected abstract void loadNextPage();

	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(JsonResultModel resultModel) {
			// Cleared first, on success and failure alike, so the next display of a loader row can
			// start another request.
			synchronized (BaseFriendsListAdapter.this) {
				isLoadingNextPage = false;
			}

			// 리스트 마지막의 "더보기" 아이템을 제거한다.
			friendsList.friendList.remove(friendsList.friendList.size() - 1);

			if (resultModel.success) {
				FriendM list = (FriendM) resultModel.getResultData();
				if (list == null) {
					notifyListChanged();
					return;
				}

				// rowno from the new page decides below whether another loader row is added; for
				// example, 0 ends paging.
				friendsList.rowno = list.rowno;
				friendsList.totalcnt = list.totalcnt;

				// 다음 페이지의 리스트를 더 붙여넣는다.
				if (list.friendList != null) {
					friendsList.friendList.addAll(list.friendList);
				} else if (list.blockList != null) {
					friendsList.friendList.addAll(list.blockList);
				} else if (list.helperList != null) {
					friendsList.friendList.addAll(list.helperList);
				} else {
					notifyListChanged();
					return;
				}

				// 다음 페이지가 더 있다면, 다시 "더보기" 아이템을 추가한다.
				if (friendsList != null && friendsList.friendList != null && list.rowno > 0) {
					FriendItem f = new FriendItem();
					f.ui_loader = true;
					friendsList.friendList.add(f);
				}
			}

			// Also reached for failed results, which refresh the list without the removed loader
			// row.
			notifyListChanged();
		}
	};

	private void notifyListChanged() {
		// Posted to the UI thread because adapter change notifications must run there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The outer adapter is notified when set, otherwise this one.
				if(separatedListAdapter != null) {		// 새친구리스트 dieffrence
					separatedListAdapter.notifyDataSetChanged();
				} else {
					BaseFriendsListAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	protected abstract ArrayList<FriendItem> getFriendsListData(FriendM list);

	/**
	 * Each size is a design-pixel value times SCR_WIDTH, truncated to int; text sizes are in raw
	 * pixels, so they follow screen width. The casts need LinearLayout parents for most views and
	 * FrameLayout parents for the harvest icon and the go-friend button.
	 */
	public void fitViewLayout(View convertView) {
		// 새친구리스트 배경색
		if(isNewFriendList) {
			ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
			ll.setBackgroundColor(Color.rgb(255, 238, 238));
		}
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data_top);
		lllp =(LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height =(int)(109*SCR_WIDTH);
		lllp.setMargins((int)(10*SCR_WIDTH), 0, (int)(10*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);

		//프로필 이미지
		PortraitView profile= (PortraitView) convertView.findViewById(R.id.i_img_profile);
		lllp =(LinearLayout.LayoutParams)profile.getLayoutParams();
		lllp.width =(int)(86*SCR_WIDTH);
		lllp.height =(int)(86*SCR_WIDTH);
		lllp.leftMargin =(int)(10*SCR_WIDTH);
		profile.setLayoutParams(lllp);

		//FB 프로필 이미지 사이즈조정
		profile= (PortraitView) convertView.findViewById(R.id.i_img_profile_fb);
		lllp =(LinearLayout.LayoutParams)profile.getLayoutParams();
		lllp.width =(int)(86*SCR_WIDTH);
		lllp.height =(int)(86*SCR_WIDTH);
		lllp.leftMargin =(int)(10*SCR_WIDTH);
		profile.setLayoutParams(lllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		lllp =(LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height =(int)(52*SCR_WIDTH*0.8f);	// 비율조정 : 0.8f
		lllp.leftMargin =(int)(5*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// For example 28 * 1.6875 = 47.25, giving a 47 px text size.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));

		tv = (TextView) convertView.findViewById(R.id.i_txt_comment);
		lllp =(LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height =(int)(38*SCR_WIDTH);
		lllp.setMargins((int)(7*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));

		//해바라기 이미지
		iv= (ImageView) convertView.findViewById(R.id.ico_harvest);
		// Its 58 px bottom margin lifts the icon inside its FrameLayout, since FrameLayout
		// positions children by margin and gravity.
		fllp =(FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width =(int)(44*SCR_WIDTH);
		fllp.height =(int)(44*SCR_WIDTH);
		fllp.bottomMargin =(int)(58*SCR_WIDTH);
		iv.setLayoutParams(fllp);

		//삭제버튼
		btn = (Button) convertView.findViewById(R.id.i_btn_minus_friend);
		lllp =(LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width =(int)(52*SCR_WIDTH);
		lllp.height =(int)(52*SCR_WIDTH);
		lllp.leftMargin =(int)(8*SCR_WIDTH);
		lllp.rightMargin =(int)(8*SCR_WIDTH);
		btn.setLayoutParams(lllp);

		//친구미니룸, 게스트미니룸 버튼
		btn = (Button) convertView.findViewById(R.id.i_btn_go_friend);
		fllp =(FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width =(int)(70*SCR_WIDTH);
		fllp.height =(int)(78*SCR_WIDTH);
		fllp.leftMargin =(int)(8*SCR_WIDTH);
		fllp.rightMargin =(int)(8*SCR_WIDTH);
		btn.setLayoutParams(fllp);
		btn = (Button) convertView.findViewById(R.id.i_btn_plus_friend);
		lllp =(LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width =(int)(70*SCR_WIDTH);
		lllp.height =(int)(76*SCR_WIDTH);
		lllp.leftMargin =(int)(8*SCR_WIDTH);
		lllp.rightMargin =(int)(8*SCR_WIDTH);
		btn.setLayoutParams(lllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_comment_under);
		lllp =(LinearLayout.LayoutParams)tv.getLayoutParams();
		// Margins are scaled the same way: 25, 1, 30 and 5 design px on a 1.6875 scale become 42,
		// 1, 50 and 8 px.
		lllp.setMargins((int)(25*SCR_WIDTH), (int)(1*SCR_WIDTH), (int)(30*SCR_WIDTH), (int)(5*SCR_WIDTH));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));
	}
}
