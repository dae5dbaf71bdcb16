/*
 * Shows a portrait popup listing the Facebook friends passed in through the intent extras, with at
 * most one of them pre-checked. onCreate reads the serialized friend list and builds checkList
 * with one entry per friend. It marks the pressed position with that friend's fbid and hands both
 * to FBFriendsAdapter. A plain ListView is wrapped by getBody in a CommonListBodyView that is
 * added to the main layout, and fitLayout then scales header and button sizes by mFactorSW, which
 * is computed before either of them reads it. The close button and the back key both finish with
 * an exit animation.
 */
package kr.elbeza.minime.activity;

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
import kr.elbeza.minime.activity.adapter.FBFriendsAdapter;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;

public class FBFriendsRequestActivity extends AbstractActivity {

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
	private AllFriendListsM inviteFBFriendsRecommendationsFriendList = null;
	private ImageCacheManager cacheManager;
	/**
	 * Parallel to invite_fb_friends: filled with one empty string per friend, and the pressed
	 * row's entry is replaced by that friend's fbid.
	 */
	private ArrayList<String> checkList = new ArrayList<String>();
	
	public CommonListBodyView body = null;
	private LinearLayout ll;

	public BaseAdapter adapter = null;
	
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
	        
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			inviteFBFriendsRecommendationsFriendList = (AllFriendListsM) extra.getSerializable("FBFriendList");
			// Sizing checkList to the friend count gives set() below an existing index to replace;
			// ArrayList.set throws on an index past the end.
			for (int i = 0; i < inviteFBFriendsRecommendationsFriendList.invite_fb_friends.size(); i++ ) {
				checkList.add("");
			}
			// Bundle.getInt returns 0 for a missing key, so without "pressedPositon" the first
			// friend is pre-checked; a negative value leaves every entry empty.
			if (extra.getInt("pressedPositon") >= 0) {
				String fbid = inviteFBFriendsRecommendationsFriendList.invite_fb_friends.get(extra.getInt("pressedPositon")).friend_fbid;
				checkList.set(extra.getInt("pressedPositon"), fbid);
			}
		}    	
		
		// The adapter receives the same checkList instance built above, not a copy.
		FBFriendsAdapter madapter = new FBFriendsAdapter(this, inviteFBFriendsRecommendationsFriendList, cacheManager, null, checkList, true);

		// layout is designed for a 640px wide screen
		mFactorSW = ((double) PC_Variables.getDisplayMetrics(this).screenWidth / 640.0);
		
        list = _createListView(getBaseContext());
        
    	main = (LinearLayout) findViewById(R.id.main);
    	// getBody restyles the list and nests it inside the body view; the list is not yet
    	// attached to an adapter here.
    	View view = getBody(list);
    	
    	if (view != null) {
    		main.addView(view, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
    	}	
		
		list.setAdapter(madapter);
        
		// Runs after setContentView because it looks views up by id; on a 1080 px wide screen
		// mFactorSW is 1.6875, so the header height 120 becomes 202 after the int cast truncates
		// 202.5.
		fitLayout();
	}
	
	/**
	 * Each cast of getLayoutParams matches the parent type of that view in the layout; a different
	 * parent would throw ClassCastException.
	 */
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
		// Left margin 552 plus width 72 puts the close button's right edge at 624 of the 640-unit
		// design width.
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);		
		
		btn = (Button) findViewById(R.id.i_btn_fb_invite);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (610 * mFactorSW);
		lllp.height = (int) (56 * mFactorSW);
		lllp.bottomMargin = (int) (15 * mFactorSW);
		lllp.topMargin = (int) (15 * mFactorSW);
		btn.setLayoutParams(lllp);			

		
	}
	
	
	/**
	 * Row clicks only play a sound; the transparent cache hint, selector and zero divider remove
	 * default list styling, and getBody later replaces the divider.
	 */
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

    /**
     * The parameter named title receives the list; when it is null only the body with its content
     * margins is returned.
     */
    public View getBody(View title) {
		body = new CommonListBodyView(this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST,  null);
		ll = (LinearLayout) body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int)(41 * mFactorSW),(int)(27 * mFactorSW), (int)(41*mFactorSW), (int)(64*mFactorSW));
		ll.setLayoutParams(fllp);
		
		if(title != null){
			
			// Casts unconditionally, so any non-ListView argument throws ClassCastException.
			ListView lv = (ListView)title;
			
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));

			lv.setDividerHeight((int)(4 * mFactorSW));
			
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                											  android.view.ViewGroup.LayoutParams.FILL_PARENT);
			
			params.setMargins((int)(30 * mFactorSW),(int)(30 * mFactorSW), (int)(30 * mFactorSW), (int)(30 * mFactorSW));
			
		    // Overrides FILL_PARENT with a fixed height: 600 units, e.g. 1012 px at mFactorSW
		    // 1.6875.
		    params.height = (int) (600 * mFactorSW);
			
			ll.addView(title, params);
				
			listFllp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					  android.view.ViewGroup.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);	
			
			body.addView(ll, listFllp);		

		}
	
		return body;
	}
    
	@Override
	public void handleButtons(View v) {
    	// The close button finishes the activity, and every button id is still forwarded to the
    	// superclass afterwards.
    	if (v.getId() == R.id.i_btn_close_all) {
    		onBackPressed();
    	}
        super.handleButtons(v);
	}	

	@Override
	public void onBackPressed() {	
		finish();
    	// overridePendingTransition takes effect because it is called right after finish; 0 means
    	// no animation for the screen being revealed.
    	overridePendingTransition(0,R.anim.ani_exit);	
	}	
	
}
