/*
 * Builds and runs a two-tab friends screen. One tab shows the user's friends, grouped into
 * incoming requests, new friends and all friends; the other searches users by nickname or by code.
 * getHeader, getFooter and getBody inflate the views and scale every size by mFactorSW. initList
 * needs the fields those methods set, so it must run after them: it attaches the empty view, picks
 * the starting tab through changeTab, and wires the two search fields. fetchFriendList and
 * searchUserList each start a FriendThread request whose completion listener replaces friendList
 * and installs a new adapter with setNewListData. Order and search-type choices come from a radio
 * overlay added to getBackground(), and popup confirmations post follow, unfollow or suspend
 * requests that end in a refresh.
 */
package kr.elbeza.minime.activity.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import kr.elbeza.minime.activity.adapter.FriendsListAdapter;
import kr.elbeza.minime.activity.adapter.FriendsRequestAdapter;
import kr.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import kr.elbeza.minime.activity.adapter.SeparatedListAdapter;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.CommonListBodyView;

/**
 * Screen handler shared by the friend-list and user-search tabs. The state fields below are read
 * and written by tab switching, the option overlay and the request callbacks, all of which touch
 * views and so are expected on the UI thread.
 */
@SuppressLint("ResourceAsColor")
public class FriendsListRemodelHandler extends AbstractBaseListUIHandler {
	/**
	 * Page size for both list requests, sent as the rowcnt parameter through ROWCNT.
	 */
	public static final int ROWNO = 10; 

	/**
	 * Records which panel orderOptionLayer currently holds, so showOrderOption rebuilds the panel
	 * only when the tab's kind differs from the last one built.
	 */
	public static final int NONE_OPTION = 0;
	public static final int FRIENDLIST_OPTION = 1;
	public static final int SEARCHLIST_OPTION = 2;
	/**
	 * Image cache handed to every list adapter this handler creates.
	 */
	private ImageCacheManager cacheManager;

	/**
	 * Popup dialog ids dispatched in handlePopupButtons; REQ_SEND_REQUEST has no case there, so it
	 * reaches the default branch and returns false.
	 */
	public static final int REQ_RECEIVE_REJECT = 2;
	public static final int REQ_SENT_CANCEL = 3;
	public static final int REQ_ACCEPT_REQUEST = 4;
	public static final int REQ_SEND_REQUEST = 5;
	public static final int REQ_FRIEND_REMOVE = 6;
	/**
	 * Given to the result notifications so that dismissing them comes back through
	 * handlePopupButtons and refreshes the list.
	 */
	public static final int REQ_CONFIRMED = 7;

	/**
	 * Scratch view references reused by every layout method; each lookup overwrites the previous
	 * value, so they hold nothing meaningful between calls.
	 */
	private Button btn;
	private TextView tv;
	private ImageView iv;

	private Button btnOption, btnOptionR;
	private Button btnViaFB;
	private RadioGroup rg;
	private RadioButton radioBtn;

	/**
	 * Scratch layout params, reused in the same way as the scratch views above.
	 */
	private RadioGroup.LayoutParams rglp;		
	private LinearLayout.LayoutParams lllp;		
	private FrameLayout.LayoutParams fllp;		
	private RelativeLayout.LayoutParams rllp;	
	private FrameLayout.LayoutParams listFllp;	

	private LinearLayout ll;					
	private RelativeLayout rl;					
	private FrameLayout fl;						

	/**
	 * Latest server result for whichever tab queried last, replaced on each successful fetch or
	 * search; compileFriendList may append a loader marker to its friendList.
	 */
	private FriendM friendList;
	/**
	 * Nickname search field; only one of the two search fields is shown on the search tab, chosen
	 * by searchTypeIndex.
	 */
	private EditText etsearch;
	/**
	 * Code search field; its listener requires at least three characters before searching.
	 */
	private EditText mycodesearch;
	/**
	 * Count banner created in getBody above the list; changeTab and getBody keep it hidden.
	 */
	private TextView i_txt_count;

	public static final int ROWCNT = ROWNO;
	public static final int ROWCNT_20 = 20;
	/**
	 * Null until the first changeTab; changeTab compares by identity to ignore a tap on the tab
	 * that is already selected.
	 */
	private View curTabButton = null;

	private int friendOption = NONE_OPTION;
	
	/**
	 * Index into FriendThread.ORDER_CRITERIA and shortConditionNames, and offset from R.id.i_rdo_1
	 * in the order panel; it is restored from and saved to CommonServiceLocator.
	 */
	private int orderCriteriaIndex = 0;
	/**
	 * 0 sends search_type nickname; any other value sends mycode.
	 */
	private int searchTypeIndex = 0;
	private int friendMid = 0; 
	/**
	 * Last submitted search text. It is cleared on tab change and on search-type change, and
	 * refreshList repeats a search only while it is non-empty.
	 */
	private String searchWord = "";

	/**
	 * Parts of the list's empty view, looked up in fitLayoutEmptyView; changeTab and doSearch
	 * switch their text and visibility to suit each tab.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;

	/**
	 * Body container built by getBody; it holds the count banner and list column when a list view
	 * was supplied.
	 */
	public CommonListBodyView body = null ;
	
	/**
	 * Vertical column that wraps the count banner and the list; set only when getBody receives a
	 * non-null view.
	 */
	public LinearLayout bodyLL = null ;

	/**
	 * Rebuilt on each successful friend fetch and also handed to the all-friends section adapter.
	 */
	private SeparatedListAdapter separatedListAdapter = null;
	private RadioGroup orderOptionList = null;
	/**
	 * Created once on first display and then reused. It counts as shown while getBackground() has
	 * more than one child.
	 */
	private FrameLayout orderOptionLayer = null;
	/**
	 * Display names loaded lazily from string arrays on the first switch to each tab, indexed by
	 * orderCriteriaIndex and searchTypeIndex.
	 */
	private String[] shortConditionNames;
	private String[] searchTypeNames;
	private TextView titleText;

	/**
	 * Inflates the header and scales each piece from design pixels by mFactorSW; for example, with
	 * a factor of 1.5 the 70 by 74 back button becomes 105 by 111 px. Several fields assigned here
	 * (etsearch, mycodesearch, btnViaFB, btnOption, btnOptionR) are used later by initList and
	 * changeTab, so this must run first.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getHeader() {
		final View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list_remodel, null);

		fl = (FrameLayout)view.findViewById(R.id.i_lay_title);
		mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int)(120*mFactorSW);
		fl.setLayoutParams(lllp);

		// The title image is sized from the bitmap's own pixel size times the factor, so it scales
		// like the hand-set sizes; a 200 by 60 bitmap at factor 2 gets 400 by 120.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.title_poketomo);
		if(drawable != null){
			iv = (ImageView)view.findViewById(R.id.title_friends);
			iv.setImageDrawable(drawable);
			Bitmap btmp = drawable.getBitmap();		
			int ih = btmp.getHeight();
			int iw = btmp.getWidth();
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					iv,
					-100000,
					(int)(10 * mFactorSW),
					(int)(iw * mFactorSW),
					(int)(ih * mFactorSW));
		}

		// The back button is sized but hidden; the close button below is the visible exit, and the
		// option overlay disables it.
		btn = (Button)view.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70*mFactorSW);
		fllp.height = (int) (74*mFactorSW);
		fllp.leftMargin = (int) (18*mFactorSW);
		fllp.topMargin = (int) (10*mFactorSW);
		btn.setLayoutParams(fllp); 
		btn.setVisibility(View.GONE);

		btn = (Button)view.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72*mFactorSW);
		fllp.height = (int) (78*mFactorSW);
		fllp.leftMargin = (int) (552*mFactorSW);
		fllp.topMargin = (int) (10*mFactorSW);
		btn.setLayoutParams(fllp);

		// Top strip of the framed panel: two 22-unit corners with a stretching middle piece
		// between them.
		ll = (LinearLayout)view.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (22*mFactorSW);
		lllp.setMargins((int) (15*mFactorSW), 0, (int) (15*mFactorSW), 0);
		ll.setLayoutParams(lllp);
		
		iv = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width  = (int) (22*mFactorSW);
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width  = (int) (22*mFactorSW);
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);

		// Side edges of the same frame; only their widths are fixed, so their height follows the
		// row.
		ll = (LinearLayout)view.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int) (15*mFactorSW), 0, (int) (15*mFactorSW), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width  = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width  = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);

		// Row that holds the search fields and option buttons, 68 units high.
		fl = (FrameLayout) view.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (68*mFactorSW);
		lllp.setMargins((int) (3*mFactorSW), 0, (int) (3*mFactorSW), 0);
		fl.setLayoutParams(lllp);

		etsearch = (EditText) view.findViewById(R.id.i_edt_search);
		fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
		fllp.width = (int) (357*mFactorSW);
		fllp.height = (int) (50*mFactorSW);
		fllp.leftMargin = (int) (208*mFactorSW);
		etsearch.setLayoutParams(fllp);
		etsearch.setPadding((int)(11*mFactorSW), 0, (int)(10*mFactorSW), 0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		// Hidden until changeTab selects the search tab with search type 0.
		etsearch.setVisibility(View.GONE);
		
		// Left visible here; the first changeTab hides it before any tab is shown.
		mycodesearch = (EditText) view.findViewById(R.id.i_mycode_search);
		fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
		fllp.width = (int) (357*mFactorSW);
		fllp.height = (int) (50*mFactorSW);
		fllp.leftMargin = (int) (208*mFactorSW);
		mycodesearch.setLayoutParams(fllp);
		mycodesearch.setPadding((int)(11*mFactorSW), 0, (int)(10*mFactorSW), 0);
		mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));

		// Occupies the left slot, the same as btnOption; changeTab shows this one on the friends
		// tab and btnOption on the search tab.
		btnViaFB = (Button) view.findViewById(R.id.i_btn_via_fb);
		btnViaFB.setBackgroundResource(R.drawable.btn_on_off_via_fb);
		fllp = (FrameLayout.LayoutParams) btnViaFB.getLayoutParams();
		fllp.width = (int) (366*mFactorSW);
		fllp.height = (int) (56*mFactorSW);
		fllp.leftMargin = (int) (0*mFactorSW);

		btnViaFB.setLayoutParams(fllp);
		btnViaFB.setPadding((int) (20*mFactorSW), (int)(10*mFactorSW), (int) (18*mFactorSW), 0); 

		// Search-type selector; its text comes from searchTypeNames and it is visible only on the
		// search tab.
		btnOption = (Button) view.findViewById(R.id.i_btn_option);
    	mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
    	fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
		fllp.width = (int) (188*mFactorSW);
		fllp.height = (int) (64*mFactorSW);
		fllp.leftMargin = (int) (0*mFactorSW);

		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int) (20*mFactorSW), (int)(10*mFactorSW), (int) (18*mFactorSW), 0); 
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (26*mFactorSW));
		btnOption.setVisibility(View.GONE);
		
		// Sort-order selector placed 370 units from the left; visible only on the friends tab,
		// with text from shortConditionNames.
		btnOptionR = (Button) view.findViewById(R.id.i_btn_option_r);
		mRmpManager.addBackgroundBitmap(btnOptionR, R.drawable.btn_name_zyun);
		fllp = (FrameLayout.LayoutParams) btnOptionR.getLayoutParams();
		fllp.width = (int) (188*mFactorSW);
		fllp.height = (int) (64*mFactorSW);
		fllp.leftMargin = (int) (370*mFactorSW);
		fllp.rightMargin = (int) (0*mFactorSW);

		btnOptionR.setLayoutParams(fllp);
		btnOptionR.setPadding((int) (20*mFactorSW), (int)(10*mFactorSW), (int) (18*mFactorSW), 0); 
		btnOptionR.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (26*mFactorSW));

		return view;
	}

	/**
	 * Builds the list body. When view is non-null it must be a ListView, which is wrapped in a
	 * vertical column below the count banner and added to the body with 41-unit side margins. With
	 * a null view the body is returned without a list, and bodyLL stays unset.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getBody(View view) {
		
		body = new CommonListBodyView(getActivity(),ListId.FRIENDS_LIST,mRmpManager);
		
			// The framed top and bottom backgrounds are hidden, and the content's bottom margin is
			// set to zero.
			body.setBgTopVisibility(View.GONE);
			body.setBgBottomVisibility(View.GONE);

			ll = (LinearLayout) body.findViewById(R.id.bg_content);
			fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
			fllp.bottomMargin = (int) (0*mFactorSW);
			ll.setLayoutParams(fllp);
			if (view != null){
				ListView lv = (ListView) view;
				// A fully transparent selector drawable, so tapped rows show no highlight.
				lv.setSelector(new ColorDrawable(0));

				lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
				lv.setDividerHeight(((int) (mFactorSW * 4)));
				lv.setTag("-99");
				
				ll = new LinearLayout(getActivity());
				ll.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams voparams = new LinearLayout.LayoutParams(
						 LinearLayout.LayoutParams.MATCH_PARENT,
						 LinearLayout.LayoutParams.WRAP_CONTENT);
				voparams.width = (int) ( 558*mFactorSW);
				voparams.height = (int) ( 42*mFactorSW);
				
				i_txt_count = new TextView(getActivity());
				mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
				i_txt_count.setTextColor(Color.parseColor("#ffffff"));
				i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (24*mFactorSW));
				i_txt_count.setGravity(Gravity.CENTER);
				
				ll.addView(i_txt_count, voparams);

				// Weight 1 lets the list fill whatever height the count banner leaves.
				voparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				voparams.setMargins((int)(2*mFactorSW),(int)(2*mFactorSW),(int)(2*mFactorSW),(int)(2*mFactorSW));

				ll.addView(view,voparams);
				i_txt_count.setVisibility(View.GONE);

				listFllp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.TOP | Gravity.LEFT);
				listFllp.setMargins((int) (mFactorSW * 41), (int) (mFactorSW * 10), (int)(mFactorSW * 41), (int)(mFactorSW * 4));	
				
			    body.addView(ll,listFllp);
				
				bodyLL = ll;
				
			}
		
		return body;
	}


	/**
	 * Inflates the footer holding the two tab buttons. Their ids are what changeTab and
	 * handleButtons switch on. The 80-unit top padding on each 139-unit button moves the label
	 * into the lower part of the button.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getFooter() {
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_friends_list_remodel, null);

		ll = (LinearLayout)view.findViewById(R.id.bg_footer_friends_list);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int) (15*mFactorSW), 0, (int) (15*mFactorSW), (int) (10*mFactorSW));
		ll.setLayoutParams(lllp);

		btn = (Button) view.findViewById(R.id.i_btn_friends_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (306*mFactorSW);
		fllp.height = (int) (139*mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80*mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*mFactorSW));
		
		btn = (Button) view.findViewById(R.id.i_btn_search_list);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (306*mFactorSW);
		fllp.height = (int) (139*mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80*mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*mFactorSW));

		// Marker image on the friends tab button, 52 units square and inset from the top-right
		// corner.
		iv = (ImageView) view.findViewById(R.id.i_img_friends_list_new);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (52*mFactorSW);
		fllp.height = (int) (52*mFactorSW);
		fllp.topMargin = (int) (22*mFactorSW);
		fllp.rightMargin = (int) (5*mFactorSW);

		iv.setLayoutParams(fllp);

		return view;
	}

	/**
	 * Prepares the list and opens the first tab. The empty view has to be in place before
	 * changeTab, because changeTab writes to listEmptyViewIcon and listEmptyViewMessage. The fetch
	 * itself is started by changeTab, not here.
	 */
	@Override
	public void initList(final ListView view, final Bundle extra) {
		cacheManager = ImageCacheManager.getInstance();
		friendList = new FriendM();
		titleText = (TextView) findViewById(R.id.i_txt_title);
		
		// Opaque ARGB background color for the whole screen.
		this.setBackgroundColor(0xFFA8EFFF);
		
		// The empty view is added to the list's parent, which is bodyLL from getBody, and
		// registered with setEmptyView; the ListView then shows it whenever the adapter has no
		// rows.
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);		
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		v.setVisibility(View.GONE);
		fitLayoutEmptyView(v);
		((ViewGroup)view.getParent()).addView(v);
		view.setEmptyView(v);

		// Restores the persisted sort choice before the first fetch uses it in
		// FriendThread.ORDER_CRITERIA.
		orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();
		
		DebugManager.printLog("debug03", "orderCriteriaIndex: "+orderCriteriaIndex);
		
		// Tab choice: a positive ba_current_tab extra is treated as a view id; otherwise
		// ba_search_friend selects the search tab; the friends tab is the default.
		if(extra != null && extra.getInt("ba_current_tab", 0) > 0){
			changeTab(findViewById(extra.getInt("ba_current_tab")));
		}
		else if(extra != null && extra.getBoolean("ba_search_friend", false)){	
			changeTab(findViewById(R.id.i_btn_search_list));
		}
		else{
			changeTab(findViewById(R.id.i_btn_friends_list));
		}

		// Submits on the IME search, next or done action when no key event is attached, or on
		// Enter or soft-left when a key event is present; returning true consumes the event so the
		// keyboard action does nothing more.
		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actor, KeyEvent shiftpressed) {
				if (((shiftpressed == null) && ((actor == EditorInfo.IME_ACTION_SEARCH) || (actor == EditorInfo.IME_ACTION_NEXT) || (actor == EditorInfo.IME_ACTION_DONE)))
						|| ((shiftpressed != null) && ((shiftpressed.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT)
								|| (shiftpressed.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
					searchWord = v.getText().toString();
					doSearch();
					return true;
				}
				return false;
			}
		});	
		
		// Same trigger rules as the nickname field, but the text must be longer than two
		// characters. "ab" shows the error notification, while "abc" runs doSearch.
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actor, KeyEvent shiftpressed) {
				if (((shiftpressed == null) && ((actor == EditorInfo.IME_ACTION_SEARCH) || (actor == EditorInfo.IME_ACTION_NEXT) || (actor == EditorInfo.IME_ACTION_DONE)))
						|| ((shiftpressed != null) && ((shiftpressed.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT)
								|| (shiftpressed.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
					searchWord = v.getText().toString();
					
					if(!searchWord.equals("") && searchWord.length() > 2){
					doSearch();
					}else{
						Bundle commonDialog = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02),getString(R.string.l_friend_search_err));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,commonDialog);
					}
					return true;
				}
				return false;
			}
		});	

		// Makes the search and count row visible once the tab state is set.
		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
	}

	/**
	 * An empty searchWord gives a toast instead of a request. Otherwise the empty view is switched
	 * to the centred no-results message, with no icon, and the search starts at row 0 using the
	 * default listener and the wait dialog.
	 */
	private void doSearch() {
		if (searchWord.length() <= 0) {
			Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
		} else {
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_search_no_result);
			 listEmptyViewMessage.setGravity(Gravity.CENTER);
			searchUserList(searchWord, 0, null, true);
		}
	}

	/**
	 * Requests one page of ROWCNT friends starting at rowno, sorted by the orderby and order pair
	 * at FriendThread.ORDER_CRITERIA[orderCriteriaIndex]. A non-null cs replaces the default
	 * listener completely, so none of the list rebuilding below happens. The thread is started
	 * before the loading state is prepared.
	 */
	public void fetchFriendList(long rowno, final PocketColonyCompleteListener cs, final boolean isShowWaitDialog) {
		FriendThread cc = new FriendThread("/rpc/friend/friendlist");		
		cc.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
		cc.addParam("rowcnt", ROWCNT);
		cc.addParam("rowno", rowno);
		cc.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);

		if (cs != null) {
			cc.setCompleteListener(cs);
		} else {
			cc.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						public void run() {
							// On success the result replaces friendList, the stored friend-request
							// badge count is cleared, and the list is rebuilt into up to three
							// sections.
							if (result.success) {
								friendList = (FriendM) result.getResultData();
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								// The badge is saved only when it actually changes, that is, when
								// the count was above zero.
								if (badge.frReqCnt > 0) {
									badge.frReqCnt = 0;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
								compileFriendList();

								runOnUiThread(new Runnable() {
									public void run() {
										// The empty-view parts become visible only here, after a
										// successful fetch; changeTab hides the message until
										// then.
										listEmptyViewIcon.setVisibility(View.VISIBLE);
										listEmptyViewMessage.setVisibility(View.VISIBLE);
										
										separatedListAdapter = new SeparatedListAdapter(getActivity());

										// Request section: a FriendM from FriendM.copy whose
										// friendList is replaced by a new list holding only
										// requestList entries, so friendList.friendList itself is
										// untouched.
										FriendM requestFriend = FriendM.copy(friendList);
										requestFriend.friendList = new ArrayList<FriendM.FriendItem>();
										if (friendList.requestList != null)
											requestFriend.friendList.addAll(friendList.requestList);

										// Each section is added only when it has rows, in this
										// order: requests, new friends, all friends. For example,
										// 2 requests, 0 new friends and 15 friends give two
										// sections.
										if (requestFriend.friendList != null && requestFriend.friendList.size() > 0) {
											String sectionTitle = getString(R.string.friend_list_title_friend_request, friendList.requestList.size());
											separatedListAdapter.addSection(sectionTitle, new FriendsRequestAdapter(getActivity(), requestFriend,
													cacheManager, "follower", FriendsListRemodelHandler.this));
										}

										// New-friends section, built in the same way from
										// newFriendList; the true flag sets it apart from the main
										// friends adapter below.
										FriendM newFriends = FriendM.copy(friendList);
										newFriends.friendList = new ArrayList<FriendM.FriendItem>();
										if (friendList.newFriendList != null) {
											newFriends.friendList.addAll(friendList.newFriendList);
										}
										if (newFriends.friendList != null && newFriends.friendList.size() > 0) {
											String sectionTitle = getString(R.string.friend_list_title_new_friends, friendList.newFriendList.size());
											separatedListAdapter.addSection(sectionTitle, new FriendsListAdapter(getActivity(), newFriends, cacheManager,
													searchWord, FriendsListRemodelHandler.this, true, null));
										}

										if (friendList.friendList != null && friendList.friendList.size() > 0) {
											// This title uses the server's totalcnt, not the list
											// size, because the list holds one page plus a
											// possible loader marker.
											String sectionTitle = getString(R.string.friend_list_title_friends, friendList.totalcnt);
											separatedListAdapter.addSection(sectionTitle, new FriendsListAdapter(getActivity(), friendList, cacheManager,
													searchWord, FriendsListRemodelHandler.this, false, separatedListAdapter));
										}

										setNewListData(separatedListAdapter);
									}
								});
							} else {
								// Without the wait dialog a failed fetch shows nothing, so callers
								// that pass false get no error feedback from the default listener.
								if (isShowWaitDialog) {
									showLoading(false, "");									
									Bundle commonDialog = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
								}
							}
						}
					});
				}
			});
		}
		cc.start();
		if (isShowWaitDialog) {
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}


	/**
	 * Searches users for searchword from offset rowno, in ascending order, with ROWCNT rows per
	 * page. The search_type is derived from searchTypeIndex at call time, not at submit time. As
	 * in fetchFriendList, a non-null cs bypasses the adapter rebuild, and errors surface only when
	 * isShowWaitDialog is true.
	 */
	public void searchUserList(final String searchword, long rowno, final PocketColonyCompleteListener cs, final boolean isShowWaitDialog) {
		FriendThread cc = new FriendThread("/rpc/friend/searchuser");
		cc.addParam("rowcnt", ROWCNT);
		cc.addParam("rowno", rowno);
		cc.addParam("order", "asc");
		
		cc.addParam("search_word", searchword);
		if(searchTypeIndex == 0){
			cc.addParam("search_type", "nickname");
		}else{
			cc.addParam("search_type", "mycode");
		}
		if (cs != null) {
			cc.setCompleteListener(cs);
		} else {
			cc.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						public void run() {
							
							DebugManager.printLog("result.isSuccess()? "+result.isSuccess());
							// Success replaces friendList with the search result and installs a
							// single FriendsSearchAdapter; no sections are used on this tab.
							if (result.success) {
								
								listEmptyViewMessage.setVisibility(View.VISIBLE);
								friendList = (FriendM) result.getResultData();
								compileFriendList();								
								setNewListData(new FriendsSearchAdapter(getActivity(), friendList, cacheManager, searchword,
										FriendsListRemodelHandler.this));
							} else {
								if (isShowWaitDialog) {
									showLoading(false, null);
									Bundle commonDialog = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
								}
							}
						}
					});
				}
			});
		}
		cc.start();
		if (isShowWaitDialog) {
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}


	/**
	 * Normalises a result before it reaches an adapter. A null result becomes an empty FriendM
	 * with an empty list. When friendList is present and rowno is positive, one extra item flagged
	 * ui_loader is appended, so ten friends with rowno 10 become eleven entries with the marker
	 * last.
	 */
	private void compileFriendList() {
		if (friendList == null) {
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}
		if (friendList.friendList != null && friendList.rowno > 0) {
			FriendM.FriendItem ff = new FriendM.FriendItem();
			ff.ui_loader = true;
			friendList.friendList.add(ff);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> place, View view, int position, long id) {
		
	}

	/**
	 * Tab buttons switch tabs and then reach the final else, so the method returns false for them.
	 * It returns true only for the two option buttons and the Facebook button.
	 */
	@Override
	public boolean handleButtons(View v) {
		  
		 if (v.getId() == R.id.i_btn_friends_list || v.getId() == R.id.i_btn_search_list){
		        changeTab(v);
			}
		 if (v.getId() == R.id.i_btn_option || v.getId() == R.id.i_btn_option_r){ 
	    	 toggleOrderOption();
	    	 
	     }
		 else if(v.getId() == R.id.i_btn_via_fb)
		 {	
			 moveToRequestFriend();	
		 }
		 else{
			 return false;
		 }
		 return true;
	}
	
	/**
	 * When PlanetUIHandler.checkLoginFB() is true, one of two Facebook request activities opens,
	 * chosen by whether the R.string.APPID resource equals that exact string. Otherwise the
	 * Facebook account settings screen opens as a non-list CommonListActivity.
	 */
	public void moveToRequestFriend()
	{
		 if (PlanetUIHandler.checkLoginFB()) {
			 if( getString(R.string.APPID).equals("21005")) {
				 startActivity(new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class));
			 } else {
				 startActivity(new Intent(getActivity(), FBFriendsRequestInvitableActivity.class));
			 }
		 }else{
			 Intent intent = new Intent(getActivity(), CommonListActivity.class);
			 intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
			 intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
			 startActivity(intent);
		 }
	}

	/**
	 * Removing the overlay also re-enables the close button that showOrderOption disabled.
	 */
	private void toggleOrderOption() {
		if(getBackground().getChildCount() > 1 /** orderOptionLayerがすでに表示されているかのチェック **/){
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else{
			showOrderOption(); 
		}
	}
	
	/**
	 * The close button is re-enabled even when the overlay was not showing, so calling this twice
	 * is harmless.
	 */
	private void hideOrderOption(){
		if(getBackground().getChildCount() > 1){
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close).setEnabled(true);
	}
	
	/**
	 * Shows the option overlay for the current tab. The semi-transparent layer and its
	 * tap-to-dismiss listener are created once. Its panel is rebuilt only when friendOption
	 * differs from the current tab's kind; otherwise the existing panel and listener are reused.
	 * curTabButton must already be set, which initList ensures through changeTab.
	 */
	private void showOrderOption(){
		if(orderOptionLayer == null){
			orderOptionLayer = new FrameLayout(getBaseContext());
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		if(curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION){
			FrameLayout fl;
			orderOptionLayer.removeAllViews();
			friendOption = FRIENDLIST_OPTION;
			fl = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, null);
			fitLayoutOptionList(fl);
			orderOptionList = (RadioGroup) fl.findViewById(R.id.rdo_group);
			// Radio ids are treated as consecutive from R.id.i_rdo_1, so index 2 checks
			// R.id.i_rdo_1 + 2, and a checked id converts back to an index by subtraction.
			orderOptionList.check(R.id.i_rdo_1+orderCriteriaIndex);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing an order closes the overlay, updates the button label, persists the
					// index and refetches from row 0 with the wait dialog.
					hideOrderOption();
					orderCriteriaIndex = checkedId - R.id.i_rdo_1;
					((Button)findViewById(R.id.i_btn_option_r)).setText(shortConditionNames[orderCriteriaIndex]);
					CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
					
					DebugManager.printLog("debug03", "orderCriteriaIndex: "+orderCriteriaIndex);
					
					fetchFriendList(0, null, true);
				}
			});					
			
			orderOptionLayer.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Left padding places the panel 328 units across and 238 down, near the order button.
			orderOptionLayer.setPadding((int)(328 * mFactorSW), (int)(238 * mFactorSW), 0, 0);
		}
		else if(curTabButton.getId() == R.id.i_btn_search_list && friendOption != SEARCHLIST_OPTION){
			friendOption = SEARCHLIST_OPTION;
			FrameLayout fl;
			orderOptionLayer.removeAllViews();
			
			fl = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);
			fitLayoutSearchOptionList(fl);
			orderOptionList = (RadioGroup) fl.findViewById(R.id.rdo_group);
			orderOptionList.check(R.id.i_rdo_1 + searchTypeIndex);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing a search type clears both fields and searchWord, then shows only
					// the matching field; no search is started until the user submits.
					etsearch.setText("");
					mycodesearch.setText("");
					searchWord = "";
					hideOrderOption();
					searchTypeIndex = checkedId - R.id.i_rdo_1;
					
					((Button)findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
					if(searchTypeIndex == 0)
					{	
							etsearch.setVisibility(View.VISIBLE);
					   		mycodesearch.setVisibility(View.GONE);
					}else
					{		etsearch.setVisibility(View.GONE);
					   		mycodesearch.setVisibility(View.VISIBLE);
					}
				}
			});					
			
			orderOptionLayer.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			orderOptionLayer.setPadding((int)(41 * mFactorSW), (int)(238 * mFactorSW), 0, 0);
		}
		
		// The layer is added again on each show; toggleOrderOption and hideOrderOption remove it
		// by instance.
		getBackground().addView(orderOptionLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.i_btn_close).setEnabled(false);
	}

	/**
	 * Sizes the 272 by 537 order panel: a frame of corner, edge and pointer images, plus seven 230
	 * by 64 radio buttons with 12-unit left padding. The button count has to match
	 * R.array.a_friend_order and ORDER_CRITERIA for the index arithmetic in showOrderOption to
	 * hold.
	 */
	void fitLayoutOptionList(View view) {
		ll = (LinearLayout) view.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width  = (int)(272 * mFactorSW);
		fllp.height = (int)(537 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				(int)(25 * mFactorSW),
				(int)(34 * mFactorSW),
				(int)(34 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
		lllp.topMargin = (int)(25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(46 * mFactorSW);
		lllp.height = (int)(59 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
		lllp.topMargin = (int)(25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				(int)(25 * mFactorSW),
				(int)(34 * mFactorSW),
				(int)(34 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				0,
				(int)(34 * mFactorSW),
				(int)(46 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(46 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				0,
				(int)(34 * mFactorSW),
				(int)(46 * mFactorSW));


		rg = (RadioGroup) view.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int)(19 * mFactorSW);
		fllp.topMargin = (int)(48 * mFactorSW);
		rg.setLayoutParams(fllp); 

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_3);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_4);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_5);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_6);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_7);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	}
	
	/**
	 * Same frame as the order panel but 200 units tall, with two radio buttons, one per search
	 * type.
	 */
	void fitLayoutSearchOptionList(View view) {
		ll = (LinearLayout) view.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width  = (int)(272 * mFactorSW);
		fllp.height = (int)(200 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				(int)(25 * mFactorSW),
				(int)(34 * mFactorSW),
				(int)(34 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
		lllp.topMargin = (int)(25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(46 * mFactorSW);
		lllp.height = (int)(59 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
		lllp.topMargin = (int)(25 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				(int)(25 * mFactorSW),
				(int)(34 * mFactorSW),
				(int)(34 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				0,
				(int)(34 * mFactorSW),
				(int)(46 * mFactorSW));

		iv = (ImageView) view.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(46 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				0,
				0,
				(int)(34 * mFactorSW),
				(int)(46 * mFactorSW));


		rg = (RadioGroup) view.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int)(19 * mFactorSW);
		fllp.topMargin = (int)(48 * mFactorSW);
		rg.setLayoutParams(fllp); 

		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
		radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp); 
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	}

	/**
	 * Replaces only the left padding with gap and keeps the top, right and bottom padding as they
	 * were.
	 */
	void setRadioBtnPanding(View v, int gap)
	{
		int pl = v.getPaddingLeft();
		int pt = v.getPaddingTop();
		int pr = v.getPaddingRight(); 
		int pb = v.getPaddingBottom(); 
		v.setPadding(gap, pt, pr, pb);
	}

	/**
	 * Switches between the two tabs. Search text and field visibility are reset first. The current
	 * tab is recorded on PocketColonyDirector before the id is checked, so an unknown view still
	 * updates the director but returns before any selection styling. The friends tab starts a
	 * fetch; the search tab clears the list with setNewListData(null) and waits for input.
	 */
	private void changeTab(View v) {
		if(curTabButton == v){
			return;
		}
		((EditText)findViewById(R.id.i_edt_search)).setText("");
		searchWord = "";
		etsearch.setText("");
		mycodesearch.setText("");
		mycodesearch.setVisibility(View.GONE);
		etsearch.setVisibility(View.GONE);
		
		i_txt_count.setVisibility(View.GONE);
		PocketColonyDirector.getInstance().setCurrentTab(37714);
		PocketColonyDirector.getInstance().setCurrentFriendTab(v.getId());
		if (v.getId() == R.id.i_btn_friends_list) {
			btnViaFB.setVisibility(View.VISIBLE);
			btnOptionR.setVisibility(View.VISIBLE);
			// Order names are loaded on the first visit and indexed by the restored
			// orderCriteriaIndex.
			if(shortConditionNames == null){
				shortConditionNames = getResources().getStringArray(R.array.a_friend_order);	
			}
			btnOptionR.setText(shortConditionNames[orderCriteriaIndex]);
			btnOption.setVisibility(View.GONE);
			if(shortConditionNames == null){
				shortConditionNames = getResources().getStringArray(R.array.a_friend_order);	
			}
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_emp_no_friend);
			 listEmptyViewMessage.setGravity(Gravity.LEFT);
			 // The message stays hidden until a successful fetch makes it visible, so it does not
			 // flash while loading.
			 listEmptyViewMessage.setVisibility(View.GONE);
			fetchFriendList(0, null, true);
		} else if (v.getId() == R.id.i_btn_search_list) {
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setVisibility(View.GONE);
			btnViaFB.setVisibility(View.GONE);
			btnOptionR.setVisibility(View.GONE);
			
			etsearch.setVisibility(View.GONE);
			((EditText)findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);
			btnOption.setVisibility(View.VISIBLE);
			
			if(searchTypeNames == null){
				searchTypeNames = getResources().getStringArray(R.array.a_search_type);
			}
			btnOption.setText(searchTypeNames[searchTypeIndex]);
			setNewListData(null);
			
			// Shows the field that matches the current search type, using the same rule as the
			// search-type listener.
			if(searchTypeIndex == 0)
			{	
					etsearch.setVisibility(View.VISIBLE);
			   		mycodesearch.setVisibility(View.GONE);
			}else
			{		etsearch.setVisibility(View.GONE);
			   		mycodesearch.setVisibility(View.VISIBLE);
			}
		}else{
			return;
		}
		// The previous tab is deselected and recoloured before the new one is highlighted, so only
		// one tab looks selected at a time.
		if(curTabButton != null) {
			curTabButton.setSelected(false);
			Button btn = (Button) curTabButton;
			btn.setTextColor(Color.parseColor("#c48383"));
		}
		curTabButton = v;
		Button btn = (Button) curTabButton;
		btn.setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);
	}

	@SuppressLint("InflateParams")
	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}


	/**
	 * Sizes the empty-view icon and message; the two views are kept in fields so that changeTab
	 * and doSearch can change their text and visibility later.
	 */
	@SuppressLint("InflateParams")
	void fitLayoutEmptyView(View view) {
		listEmptyViewIcon = (ImageView)view.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)listEmptyViewIcon.getLayoutParams();
		lllp.width = (int)(215 * mFactorSW);
		lllp.height = (int)(216 * mFactorSW);
		listEmptyViewIcon.setLayoutParams(lllp);
		
		listEmptyViewMessage= (TextView)view.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), 0); // 左、上、右、下margin  40 0 40 0
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * mFactorSW));
	}

	/**
	 * Repeats the current tab's query from row 0 with the wait dialog. On the search tab nothing
	 * happens while searchWord is empty. curTabButton must be non-null.
	 */
	private void refreshList() {
		if (curTabButton.getId() == R.id.i_btn_friends_list) {
			fetchFriendList(0, null, true);

		} else if (curTabButton.getId() == R.id.i_btn_search_list) {
			if (searchWord != null && searchWord.length() > 0)
				searchUserList(searchWord, 0, null, true);

		}
	}

	/**
	 * Request codes 5 and 12 with RESULT_OK refresh the list; every result is still passed to the
	 * superclass, whose return value is returned.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any event from the profile dialog refreshes the list; true is returned for every dialog id.
	 */
	@Override
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent type, int dialogId, Object params) {
		if (dialogId == AbstractCommonDialog.DID_PROFILE) {
			ProfileDialog.UserColonianIdSet userInfo = (ProfileDialog.UserColonianIdSet) params;
			refreshList();
		}
		return true;
	}

	/**
	 * Hides the soft keyboard from both search fields, but only while the input method reports it
	 * is accepting text.
	 */
	public void onClose() {
		DebugManager.printLog("debug02","FriendList Remote : public void onClose()  ");
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText())
		{
			inputMethodManager.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}

	/**
	 * Handles confirmations from friend-action popups; param must be the friend's user id as an
	 * Integer. Each positive branch starts its request and then shows a loading message. Its
	 * callback hides the loading message and shows either a success notification tagged
	 * REQ_CONFIRMED or an error. Non-positive buttons do nothing but still return true.
	 */
	@Override
	public boolean handlePopupButtons(final View v, int popupDialogId, Object param) {
		switch (popupDialogId) {
		case REQ_RECEIVE_REJECT:
			if (v.getId() == R.id.i_btn_positive)
			{
				// Rejecting a received request posts to /rpc/friend/suspend.
				FriendThread ft = new FriendThread("/rpc/friend/suspend");
				ft.addParam("frienduserid", (Integer) param);
				ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
					@Override
					protected void onComplete(final JsonResultModel result, Object arg1) {
						runOnUiThread(new Runnable() {
							public void run() {
								showLoading(false, "");
								Bundle commonDialog = (result.isSuccess()) 
								? NotificationDialog.makeBundle(getString(R.string.l_reject_received_request), getString(R.string.m_friend_request_rejected),
										1, FriendsListRemodelHandler.REQ_CONFIRMED)
										: NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
							}
						});
					}
				});
				ft.start();
				showLoading(true, getString(R.string.m_friend_rejecting_request));
			}
			break;
		case REQ_SENT_CANCEL:
			if (v.getId() == R.id.i_btn_positive)
			{
				FriendThread ft = new FriendThread("/rpc/friend/unfollow");
				ft.addParam("frienduserid", (Integer) param);
				ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						// Cancelling a sent request passes the result to
						// PocketColonyDirector.processCommonData before the UI update.
						PocketColonyDirector.getInstance().processCommonData(result);
						runOnUiThread(new Runnable() {
							public void run() {
								showLoading(false, null);
								Bundle commonDialog = (result.isSuccess()) 
								? NotificationDialog.makeBundle(getString(R.string.l_cancel_sent_request), getString(R.string.m_friend_request_canceled),
										1, FriendsListRemodelHandler.REQ_CONFIRMED)
										: NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
							}
						});
					}

					@Override
					@Deprecated
					public void onComplete(JsonResultModel result, Object arg1) {
					}
				});
				ft.start();
				showLoading(true, getString(R.string.m_friend_canceling_request));
			}
			break;
		case REQ_ACCEPT_REQUEST:
			// No request is sent from this case; reqAcceptRequest is the method here that posts
			// /rpc/friend/follow.
			v.getId();
			break;
		case REQ_FRIEND_REMOVE:
			if (v.getId() == R.id.i_btn_positive)
			{
				// Removing a friend posts the same unfollow endpoint as cancelling a sent request,
				// with different messages.
				FriendThread ft = new FriendThread("/rpc/friend/unfollow");
				final Integer fmid = (Integer)param;
				ft.addParam("frienduserid", fmid);
				ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(),false)
				{					
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								showLoading(false, null);
								Bundle commonDialog = (result.isSuccess()) 
								? NotificationDialog.makeBundle(getString(R.string.l_remove_friend), getString(R.string.m_friend_removed),
										1, FriendsListRemodelHandler.REQ_CONFIRMED)
										: NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
							}
						});
					}
					@Override
					@Deprecated
					public void onComplete(JsonResultModel result, Object arg1) {
					}
				});
				ft.start();
				showLoading(true, getString(R.string.m_friend_removing));
			}
			break;
		// Reached when a notification tagged REQ_CONFIRMED is dismissed, so the list reflects the
		// change just made.
		case REQ_CONFIRMED:
			refreshList();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Posts /rpc/friend/follow for friendMid and shows a loading message. If it succeeds while the
	 * current room belongs to that friend, harvesting is off and the tree has food, then
	 * harvesting is enabled, the planet is marked as a friend's and the native layer is told the
	 * relationship changed. The list is refreshed on any success.
	 */
	public void reqAcceptRequest(Integer friendMid) {
		FriendThread ft = new FriendThread("/rpc/friend/follow");
		ft.addParam("frienduserid", friendMid);
		ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				runOnUiThread(new Runnable() {
					public void run() {
						showLoading(false, null);
						if (result.isSuccess()) {
							
							if(PocketColonyDirector.getInstance().getRoomMid() == friendMid){
								if (PocketColonyDirector.getInstance().getCanHarvest() == false && PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {
									
									PocketColonyDirector.getInstance().setCanHarvest(true);
									PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
									
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), "{\"data\":{\"isFriend\":true}}");
								}
							}
							refreshList();
						} else {
							Bundle commonDialog = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, commonDialog);
						}
					}
				});
			}
			@Override
			@Deprecated
			public void onComplete(JsonResultModel result, Object arg1) {
			}
		});
		ft.start();
		showLoading(true, getString(R.string.m_friend_sending_friend));
	}

	/**
	 * Resets the director's tab values when the garbage collector finalizes this object; the
	 * timing of that is up to the runtime, not to the screen closing.
	 */
	@Override
	public void finalize() {
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * No extra bottom or top views are supplied for this screen.
	 */
	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... elements) {

	}

}
