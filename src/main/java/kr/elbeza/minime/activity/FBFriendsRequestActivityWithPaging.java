/*
 * Shows the same Facebook friend popup, but loads the friend list from the server in pages instead
 * of from intent extras. onCreate builds the list and layout, then calls fetchFBFriendList(0,
 * null, true). That starts a FriendThread for "/rpc/friend/fbinvitelist" requesting 20 rows from
 * the given row number and shows a loading indicator. The default completion listener hops to the
 * UI thread, hides the indicator, and on success stores the InviteFriendListM. It then appends a
 * loader row when the server reports more rows, substitutes a placeholder row when the result is
 * empty, and installs a fresh FBFriendsWithPagingAdapter. A caller-supplied listener replaces all
 * of that handling, and the invite button starts disabled.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.FBFriendsWithPagingAdapter;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.InviteFriendListM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;

public class FBFriendsRequestActivityWithPaging extends AbstractActivity {

    public final static int REQ_SEND_FB_REQUEST = 12;
    
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
    
    private FrameLayout fl;
    
    private ImageView iv;
    
    private Button btn;
    
    public LinearLayout main;

    public double mFactorSW;
    
    private ListView list;
	private InviteFriendListM inviteFriendList = null;
	private ImageCacheManager cacheManager;
	private ArrayList<String> checkList = new ArrayList<String>();
	
	public CommonListBodyView body = null;
	private LinearLayout ll;

	public BaseAdapter adapter = null;
	
	/**
	 * Holds this activity so the anonymous listener and runnable can hand it to the adapter;
	 * assigned in onCreate before the first fetch.
	 */
	public Activity activity = null;
	
	private ArrayList<String> validSuggestedFriends = null;
	
   /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.scr_fb_friends_request);
		
		try {
			this.setRequestedOrientation(
					android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch(Exception e) {
		}

		// layout is designed for a 640px wide screen
		mFactorSW = ((double) PC_Variables.getDisplayMetrics(this).screenWidth / 640.0);
		
        list = _createListView(getBaseContext());
        
    	main = (LinearLayout) findViewById(R.id.main);
    	View view = getBody(list);
    	
    	if (view != null) {
    		main.addView(view, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
    	}	
		
		// Attaches the adapter field; the first successful fetch replaces it with a
		// FBFriendsWithPagingAdapter.
		list.setAdapter(adapter);
		
		// Must be set before fetchFBFriendList, because the completion callback casts this field
		// to the activity type.
		this.activity = this;
		
		fitLayout();
		
		// Starts at row 0 with the default listener and the progress indicator shown.
		fetchFBFriendList(0,null, true);
	}
	
	/**
	 * The value passed as fbid is sent as the rowno request parameter, next to rowcnt 20, so it
	 * acts as the starting row of the page.
	 */
	public void fetchFBFriendList(long fbid, PocketColonyCompleteListener listener, boolean showProgress) {
		FriendThread friendThread = new FriendThread("/rpc/friend/fbinvitelist");
		friendThread.addParam("rowcnt", 20);
		friendThread.addParam("rowno", fbid);
	
		if (listener != null) {
			// A custom listener takes over completely, including hiding the loading indicator and
			// replacing the adapter.
			friendThread.setCompleteListener(listener);
		} else {
			friendThread.setCompleteListener(new PocketColonyCompleteListener() {
					
					@Override
					public void onCompleteAction(final JsonResultModel result) {
		
							// The result is handled on the UI thread because it updates views and
							// the list adapter.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The indicator is hidden for both success and failure; on
									// failure nothing else changes and the previous adapter stays.
									showLoading(false, "");
									if (result.success) {
										
										inviteFriendList = (InviteFriendListM)result.getResultData();
										
										// A null list from the server becomes empty so the size()
										// check below cannot throw.
										if (inviteFriendList.friendList == null) {
											inviteFriendList.friendList = new ArrayList<AllFriendListsM.FBFriend>();
										} 
										
										// more rows on the server: append a loader entry
										if (inviteFriendList.friendList != null && inviteFriendList.friendList != null && inviteFriendList.rowno > 0) {
											// A trailing row flagged ui_loader marks that another
											// page exists; with 20 friends and rowno 20 the list
											// holds 21 rows, the last being this loader.
											AllFriendListsM.FBFriend loaderFriend = new AllFriendListsM.FBFriend();
											loaderFriend.ui_loader = true;
											inviteFriendList.friendList.add(loaderFriend);
										} 
										
										// Only reachable when no loader row was appended, i.e. the
										// server returned no friends and rowno was not above 0.
										if (inviteFriendList.friendList.size() == 0) {
											AllFriendListsM.FBFriend nullFriend = new AllFriendListsM.FBFriend();
											// A single placeholder row carrying this marker
											// nickname is shown instead of an empty list.
											nullFriend.nickname = "null_&";
											inviteFriendList.friendList = new ArrayList<AllFriendListsM.FBFriend>();
											inviteFriendList.friendList.add(nullFriend);
										} 		
										
										if (inviteFriendList.friendList != null) {
											// Each successful response builds a new adapter over
											// this response's list alone, passing this activity as
											// the last argument.
											FBFriendsWithPagingAdapter madapter = new FBFriendsWithPagingAdapter(activity, inviteFriendList, cacheManager, null, true, (FBFriendsRequestActivityWithPaging)activity);
											list.setAdapter(madapter);
										}
									}
								}
							});
						}
					});					
		}

		friendThread.start();
		
		// The thread is started before the indicator is shown, and the indicator is shown only
		// when showProgress is true.
		if (showProgress) {
			showLoading(true, "");
		} 
	}

	
	
	private void fitLayout() {
		
		fl = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (120 * mFactorSW);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (294 * mFactorSW);
		fllp.height = (int) (60 * mFactorSW);
		fllp.topMargin = (int) (7 * mFactorSW);
		iv.setLayoutParams(fllp);
		
		btn = (Button) findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);		
		
		btn = (Button) findViewById(R.id.i_btn_fb_invite);
		
		// Passing true disables the invite button, so it starts inactive.
		setButtonEnable(true);
		
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (610 * mFactorSW);
		lllp.height = (int) (56 * mFactorSW);
		lllp.bottomMargin = (int) (15 * mFactorSW);
		lllp.topMargin = (int) (15 * mFactorSW);
		btn.setLayoutParams(lllp);			
	}
	
	/**
	 * The argument is inverted: true disables the invite button and false enables it.
	 */
	public void setButtonEnable(boolean selection) {
		Button invite_btn = (Button) findViewById(R.id.i_btn_fb_invite);
		
		if( selection == true) {
			invite_btn.setEnabled(false);
		} else {
			invite_btn.setEnabled(true);
		}
	}
	
	
	private ListView _createListView(Context context) {
		ListView listView = new ListView(context);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				SoundEffectManager.getInstance().playSoundEffects(0);
			}			
		});
		
		listView.setCacheColorHint(0);	
		listView.setFadingEdgeLength(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setSelector(new ColorDrawable(0));
		
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(0);
		return listView;
	}	

    public View getBody(View title) {
		body = new CommonListBodyView(this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST,  null);
		ll = (LinearLayout) body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int)(41 * mFactorSW),(int)(27 * mFactorSW), (int)(41*mFactorSW), (int)(64*mFactorSW));
		ll.setLayoutParams(fllp);
		
		if(title != null){
			
			ListView lv = (ListView)title;
			
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));

			lv.setDividerHeight((int)(4 * mFactorSW));
			
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                											  android.view.ViewGroup.LayoutParams.FILL_PARENT);
			
			// Unlike the non-paged popup's fixed 600-unit height, weight 1 with a 60-unit bottom
			// margin lets the list take the remaining height of its container.
			params.weight = 1.0f;
			params.setMargins((int)(30 * mFactorSW),(int)(30 * mFactorSW), (int)(30 * mFactorSW), (int)(60 * mFactorSW));
			
			ll.addView(title, params);
				
			listFllp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					  android.view.ViewGroup.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);	
			
			body.addView(ll, listFllp);		

		}
	
		return body;
	}
    
	@Override
	public void handleButtons(View v) {
    	if (v.getId() == R.id.i_btn_close_all) {
    		// The close button finishes the activity, and every button id is still forwarded to
    		// the superclass afterwards.
    		onBackPressed();
    	}
        super.handleButtons(v); 	
	}	

	@Override
	public void onBackPressed() {	
		finish();
    	// Called right after finish so the exit animation applies to this popup, with no animation
    	// for the screen revealed beneath it.
    	overridePendingTransition(0,R.anim.ani_exit);	
	}	
	
}
