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
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * @brief      친구 검색 목록을 표시하는 Adapter
 */
public abstract class BaseFriendsSearchListAdapter extends BaseAdapter {

	private Button btn;
	private TextView tv;
	private ImageView iv;
	private LinearLayout ll;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private double SCR_WIDTH = 0;
	
	private SeparatedListAdapter separatedListAdapter = null;	
	private boolean isNewFriendList = false;
	
	/**
	 * @brief   액티비티의 뷰 객체
	 */
	protected Activity activity;

	/**
	 * @brief   화면을 구성하는 inflater 클래스의 객체 변수
	 */
	protected LayoutInflater inflater;

	/**
	 * @brief   전체 친구 목록의 변수
	 */
	protected FriendM friendsList;

	/**
	 * @brief   이미지 캐시 관리자 변수
	 */
	protected ImageCacheManager cacheManager;

	/**
	 * @brief   리스트 핸들러 - 이벤트 처리
	 */
	protected AbstractBaseListUIHandler listHandler;

	/**
	 * @brief   리스트 페이지 요청을 보내는 중인지에 대한 변수
	 */
	protected boolean isLoadingNextPage;

	/**
	 * @brief      친구 검색 목록  Adapter 생성자
	 * @param      activity 	액티비티 뷰 객체
	 * @param      friendsList  친구 목록 데이타 객체
	 * @param      cacheManager 이미지 캐시 관리자 객체
	 * @param      listHandler  리스트 핸들러 - 이벤트 처리 객체
	 */
	public BaseFriendsSearchListAdapter(Activity activity, 
											FriendM friendsList, 
											    ImageCacheManager cacheManager, 
											    	AbstractBaseListUIHandler listHandler)
	{
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth;
        // Scale factor against a 640 px wide design, e.g. 1080 / 640 = 1.6875 and 720 / 640 =
        // 1.125. All sizes below multiply design pixels by it.
        SCR_WIDTH = SCR_WIDTH/((double)640);
	}

	public BaseFriendsSearchListAdapter(Activity activity, 
			FriendM friendsList, 
			    ImageCacheManager cacheManager, 
			    	AbstractBaseListUIHandler listHandler,
			    		boolean isNewFriendList,
			    			SeparatedListAdapter separatedListAdapter)
	{
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.isNewFriendList = isNewFriendList;
		this.separatedListAdapter = separatedListAdapter;		
		
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth;
		SCR_WIDTH = SCR_WIDTH/((double)640);
	}	
	
	
	/**
	 * @brief      리스트의 항목의 개수
	 * @return     count
	 * @see        #getItem(int)
	 * @see        #getItemId(int)
	 * @see        #getView(int, View, ViewGroup)
	 */
	public int getCount()
	{
		// A missing model or list counts as an empty list.
		if (this.friendsList == null || this.friendsList.friendList == null)
		{
			return 0;
		}

		int count = this.friendsList.friendList.size();
		if (count == 0)
		{
			return 0;
		}

		return count;
	}

	/**
	 * @brief      index에 해당하는 리스트 항목의 객체
	 * @param      index 리스트 항목의 위치
	 * @return     리스트 항목의 객체, 없으면 null
	 * @see        #getCount()
	 * @see        #getItemId(int)
	 * @see        #getView(int, View, ViewGroup)
	 */
	public Object getItem(int index)
	{
		// Indexes at or beyond the size return null instead of throwing.
		if (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0
				|| index >= this.friendsList.friendList.size())
		{
			return null;
		}
		return this.friendsList.friendList.get(index);
	}

	/**
	 * @brief      index에 해당하는 리스트 항목의 객체 id
	 * @param      index 리스트 항목의 위치
	 * @return     id
	 * @see        #getCount()
	 * @see        #getItem(int)
	 * @see        #getView(int, View, ViewGroup)
	 */
	public long getItemId(int index)
	{
		if (this.friendsList == null || this.friendsList.friendList == null || this.friendsList.friendList.size() == 0
				|| index >= this.friendsList.friendList.size())
		{
			// Returns 0 when there is no item; otherwise the id is the member's mid.
			return 0;
		}
		return this.friendsList.friendList.get(index).mid;
	}

	/**
	 * @brief      index에 해당하는 리스트 항목의 뷰 객체
	 * @param      index 리스트 항목의 위치
	 * @param      convertView index에 대한 view
	 * @param      parent index에 대한 부모뷰
	 * @return     view
	 * @see        #getCount()
	 * @see        #getItem(int)
	 * @see        #getItemId(int)
	 */
	public View getView(int index, View convertView, ViewGroup parent)
	{
		// Scaling is done only on inflate; recycled rows keep the sizes already applied.
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.itm_friends_list_with_icon, parent, false);
			
			fitViewLayout(convertView);
		}

		// 리스트의 항목에 대한 실제 친구 데이타
		final FriendM.FriendItem friend = (FriendM.FriendItem)getItem(index);
		// Indexes past the end yield no item and get the row back unbound.
		if (null == friend)
			return convertView;

		if (friend != null && friend.ui_loader == true)
		{
			// Check-and-set under the lock so that repeated binds of the loader row start only one
			// page request. loadNextPage runs outside the lock.
			synchronized (this)
			{
				// 데이터 뷰를 감춤
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				// 페이지 요청이 진행 중인 경우
				if (this.isLoadingNextPage == true)
				{
					return convertView;
				}
				this.isLoadingNextPage = true;
			}

			// 다음 페이지를 로드함
			loadNextPage();
			return convertView;
		}

		// 데이터 뷰를 표시하고 로딩 뷰를 감춤
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		// 유저 닉네임 표시
		TextView txt_nickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		txt_nickname.setText(FbUtil.getUINickname(friend));
		
		// 별자리 아이콘 리소스는 starsignid 순서대로 이어짐
		Drawable fbd2 = activity.getResources().getDrawable(friend.starsignid + R.drawable.ico_const_small_00);	
				
		// setCompoundDrawables uses the bounds already on the drawable, so they must be set first.
		// On a 1080 px screen: 52 * 1.6875 * 0.8 = 70.2, giving 70 px.
		fbd2.setBounds(0, 0, (int)(52*SCR_WIDTH*0.8f), (int)(52*SCR_WIDTH*0.8f));
		txt_nickname.setCompoundDrawables(fbd2, null, null, null);
		TextView txt_comment = (TextView) convertView.findViewById(R.id.i_txt_comment);
		if (friend.profile != null && !friend.profile.equals(""))
		{
			txt_comment.setVisibility(View.VISIBLE);
			txt_comment.setText(friend.profile);
			txt_comment.setMaxLines(3);
		}
		else
		{
			txt_comment.setVisibility(View.GONE);
			// Clears text left over from the previous item of a recycled row.
			txt_comment.setText(null);
		}

		PortraitView iv_profile = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		this.cacheManager.getFromUrl(this.activity, ProfileImgUtil.getUrl(friend.mid), iv_profile.getPortraitImageView());

		// Listeners are set on every bind because the row is recycled. Each one captures this
		// row's friend.
		iv_profile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});
		
		
		//친구만 가기 버튼
		convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
		// Set in both directions so a recycled row does not keep the icon state of the previous
		// item.
		iv.setVisibility((friend.treefood == true) ? View.VISIBLE : View.GONE);
	
		return convertView;
	}

	public void fitViewLayout(View rootview){
		// The background is applied once per inflated row. The flag is fixed for the adapter's
		// lifetime.
		if(isNewFriendList){
			ll = (LinearLayout)rootview.findViewById(R.id.i_lay_data);
			ll.setBackgroundColor(Color.rgb(255, 238, 238));
		}
		
		ll = (LinearLayout)rootview.findViewById(R.id.i_lay_data_top);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		// On a 720 px screen: 109 * 1.125 = 122.625, giving 122 px.
		lllp.height = (int)(109*SCR_WIDTH);
		lllp.setMargins((int)(10*SCR_WIDTH), 0, (int)(10*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);		
		
		tv = (TextView)rootview.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int)(52*SCR_WIDTH*0.8f);
		lllp.leftMargin = (int)(5*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// Text size is in raw pixels so it scales with the same factor as the layout.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));
		
		tv = (TextView)rootview.findViewById(R.id.i_txt_comment);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.height = (int)(38*SCR_WIDTH);
		lllp.setMargins((int)(7*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));
		
		iv = (ImageView)rootview.findViewById(R.id.ico_harvest);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(44*SCR_WIDTH);
		fllp.height = (int)(44*SCR_WIDTH);
		fllp.bottomMargin = (int)(58*SCR_WIDTH);
		iv.setLayoutParams(fllp);	
		
		btn = (Button)rootview.findViewById(R.id.i_btn_minus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(52*SCR_WIDTH);
		lllp.height = (int)(52*SCR_WIDTH);
		lllp.leftMargin = (int)(8*SCR_WIDTH);
		lllp.rightMargin = (int)(8*SCR_WIDTH );
		btn.setLayoutParams(lllp);	
		
		btn = (Button)rootview.findViewById(R.id.i_btn_go_friend);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(70*SCR_WIDTH);
		fllp.height = (int)(78*SCR_WIDTH);
		fllp.leftMargin = (int)(8*SCR_WIDTH);
		fllp.rightMargin = (int)(8*SCR_WIDTH);
		btn.setLayoutParams(fllp);	
		
		btn = (Button)rootview.findViewById(R.id.i_btn_plus_friend);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(70*SCR_WIDTH);
		lllp.height = (int)(76*SCR_WIDTH);
		lllp.leftMargin = (int)(8*SCR_WIDTH);
		lllp.rightMargin = (int)(8*SCR_WIDTH);
		btn.setLayoutParams(lllp);	
		
		tv = (TextView)rootview.findViewById(R.id.i_txt_comment_under);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins((int)(25*SCR_WIDTH), (int)(1*SCR_WIDTH), (int)(30*SCR_WIDTH), (int)(5*SCR_WIDTH));		
		tv.setLayoutParams(lllp);		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

	}
	/**
	 * @brief      리스트에 표시할 친구 item을 얻어낸다
	 * @param	   friendList
	 * @return     friendsItemList
	 */
	protected abstract ArrayList<FriendM.FriendItem> getFriendsListData( final FriendM friendList );
	
	/**
	 * @brief      더 가져와야할 다음 페이지를 검색하기 위한 호출
	 */
	protected abstract void loadNextPage();

	private void notifyListChanged()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(separatedListAdapter != null){
					separatedListAdapter.notifyDataSetChanged();
				}else{
					notifyDataSetChanged();
				}
			}
		});
	}

	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener()
	{
		public void onCompleteAction(JsonResultModel jresult)
		{
			// Cleared under the same lock getView uses, so a later bind of the new loader row can
			// request the following page.
			synchronized (BaseFriendsSearchListAdapter.this)
			{
				BaseFriendsSearchListAdapter.this.isLoadingNextPage = false;
			}

			// Assumes the list still ends with the loading placeholder that triggered this
			// request. It is dropped first, even on failure, so it never ends up between old and
			// new items; with no placeholder re-added, no further page is requested.
			friendsList.friendList.remove(friendsList.friendList.size() - 1);
			if (jresult.success == true)
			{
				FriendM newFriend =  (FriendM) jresult.getResultData();
				
				// Notifies before returning, since the placeholder has already been removed.
				if(newFriend == null){
					notifyListChanged();
					return;
				}
				
				
				friendsList.rowno = newFriend.rowno;
				friendsList.totalcnt = newFriend.totalcnt;
				// Only the first non-null list of the three is appended. If all are null, this
				// returns without a placeholder, after a refresh.
				if(newFriend.friendList != null){
					friendsList.friendList.addAll(newFriend.friendList);
				}else if(newFriend.blockList != null){
					friendsList.friendList.addAll(newFriend.blockList);
				}else if(newFriend.helperList != null){
					friendsList.friendList.addAll(newFriend.helperList);
				}else{
					notifyListChanged();
					return;
				}

				// 다음 페이지가 있으면 로딩 항목을 추가함
				if (BaseFriendsSearchListAdapter.this.friendsList != null
						&& BaseFriendsSearchListAdapter.this.friendsList.friendList != null && newFriend.rowno > 0)
				{
					FriendM.FriendItem ui_loader = new FriendM.FriendItem();
					ui_loader.ui_loader = true;
					BaseFriendsSearchListAdapter.this.friendsList.friendList.add(ui_loader);
				}
			}

			// The callback is not assumed to run on the UI thread. It notifies the wrapping
			// adapter when one was given, otherwise this one.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(separatedListAdapter != null){
						separatedListAdapter.notifyDataSetChanged();
					}else{
						notifyDataSetChanged();
					}
				}
			});
		}
	};	
}
