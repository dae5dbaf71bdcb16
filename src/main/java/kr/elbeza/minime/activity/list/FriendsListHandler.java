/*
 * Runs the friends screen inside a shared list activity. It builds the header, body and footer
 * views and switches between four tabs: friend list, user search with recommendations, sent
 * requests and received requests. Each tab change clears the search state, restyles the header
 * controls and starts a FriendThread request. That request's completion posts to the UI thread,
 * normalizes the reply and hands a new adapter to setNewListData. Popup friend actions post an RPC
 * and show a notice tagged REQ_CONFIRMED, whose case reloads the current tab. initList looks up
 * views that getHeader, getBody and getFooter create, so those must have run before it.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.adapter.FBFriendInviteAdapter;
import kr.elbeza.minime.activity.adapter.FBFriendsAdapter;
import kr.elbeza.minime.activity.adapter.FriendsListAdapter;
import kr.elbeza.minime.activity.adapter.FriendsRecommendAdapter;
import kr.elbeza.minime.activity.adapter.FriendsRequestAdapter;
import kr.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import kr.elbeza.minime.activity.adapter.SeparatedListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.FBInvitableFriendM;
import kr.elbeza.minime.service.facebook.FacebookM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.facebook.InviteFriendListM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.view.CommonListBodyView;

public class FriendsListHandler extends AbstractBaseListUIHandler
{
	/**
	 * Page size sent as rowcnt by the friend list, user search and request list calls. The
	 * all-lists and recommendation calls send ROWCNT_20 instead.
	 */
	public static final int			ROWCNT			= 10;
	public static final int ROWCNT_20	= 20;
	public static final int			ROWNO			= 10;
	private static final List<String>	PERMISSIONS		= Arrays.asList("basic_info", "email", "read_friendlists", "user_friends");

	/**
	 * Values for friendOption, which records which popup content orderOptionLayer currently holds.
	 * showOrderOption re-inflates the popup only when the current tab needs the other kind.
	 */
	public static final int			NONE_OPTION		= 0;
	public static final int			FRIENDLIST_OPTION	= 1;
	public static final int			SEARCHLIST_OPTION	= 2;

	/**
	 * List ids that handlePopupButtons switches on; the result object that comes with them is cast
	 * to an Integer friend user id. REQ_SEND_REQUEST and REQ_FRIEND_REMOVE_SEARCH have no case
	 * there, so they reach the default and return false. REQ_CONFIRMED tags every success notice
	 * shown after a friend action, and its own case reloads the current tab.
	 */
	public static final int			REQ_RECEIVE_REJECT	= 2;
	public static final int			REQ_SENT_CANCEL		= 3;
	public static final int			REQ_ACCEPT_REQUEST	= 4;
	public static final int			REQ_SEND_REQUEST		= 5;
	public static final int			REQ_FRIEND_REMOVE	= 6;
	public static final int			REQ_CONFIRMED		= 7;
	public static final int			REQ_FRIEND_REMOVE_SEARCH		= 8;

	private RadioGroup					rg;
	
		
	private RadioButton radioBtn ;

	private Button				btn;

	
	private ImageView					iv;
	

	private EditText etsearch;
	private EditText mycodesearch;
	
	private TextView					tv;
	
	private TextView					titleText;
	

	private RelativeLayout				rl;

	private FrameLayout					fl;

	private LinearLayout				ll;

	/**
	 * Scratch layout-param holders. Nearly every sizing step reads a view's params into one of
	 * these, scales the values and writes them back, so after any call they simply hold whatever
	 * view was touched last.
	 */
	private FrameLayout.LayoutParams		fllp;
	private LinearLayout.LayoutParams		lllp;
	private RadioGroup.LayoutParams			rglp;
	private RelativeLayout.LayoutParams		rllp;
	
	/**
	 * The selected tab button, null until the first changeTab. changeTab compares against it to
	 * skip re-selecting the same tab, and uses it to restore the old button's colour when
	 * switching. doSearch, refreshList and showOrderOption dereference it, so they rely on a tab
	 * having been chosen.
	 */
	private View						curTabButton		= null;
	private int							friendOption		= NONE_OPTION;	// default none
	/**
	 * Sort choice, loaded from CommonServiceLocator in initList and written back when the user
	 * picks another radio button. It indexes shortConditionNames for the option button label and
	 * FriendThread.ORDER_CRITERIA for the orderby and order parameters, so it must stay within
	 * both arrays.
	 */
	private int							orderCriteriaIndex	= 0;
	/**
	 * Index 0 sends search_type "nickname" and shows etsearch; any other value sends "mycode" and
	 * shows mycodesearch. It survives tab changes, unlike searchWord.
	 */
	private int 						searchTypeIndex = 0; //default nickname search
	/**
	 * User id from the most recent accept action. It is kept in a field because the asynchronous
	 * completion compares it with the visited room's owner after handlePopupButtons has returned.
	 */
	private int							friendMid			= 0;
	/**
	 * Last text submitted from either search field. changeTab and the search-type listener reset
	 * it to "". refreshList uses it to decide whether the search tab re-runs the search or reloads
	 * the default sections.
	 */
	private String						searchWord			= "";
	/**
	 * Holders for the three sections of the search tab. fetchAllFriendLists creates each one on
	 * the first successful load and afterwards only replaces its inner list.
	 * fetchInviteFBFriendsRecommendations treats a non-null invite holder as proof that a load has
	 * finished.
	 */
	private FriendM						miniRecommendationsFriendList
			= null;
	private FriendM						fbFriendsFriendList
			= null;
	private AllFriendListsM inviteFBFriendsRecommendationsFriendList
			= null;
	/**
	 * Set in getBody. bodyLL is the vertical column inside the body holding the count bar, the
	 * list tagged "-99" and the FB connect views; hideFBPart and displayFBPart are given this
	 * column.
	 */
	public CommonListBodyView		body				= null;
	public LinearLayout bodyLL = null;
							
	private FrameLayout.LayoutParams		listFllp;

	private ImageCacheManager			cacheManager;
	/**
	 * Reply of the most recent friend-list, search, request or recommendation load. Each success
	 * replaces it, and the adapter built in the same callback receives it.
	 */
	private FriendM						friendList;	
	
	private FriendStatusModel			friendStatusList;		
	
	/**
	 * Views of the empty-list layout, found in fitLayoutEmptyView. Each tab sets their text,
	 * gravity and visibility. The fetch callbacks make the message visible only after a successful
	 * load. i_txt_count is the count bar built in getBody, shown only on the friend list tab.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	private Button btnOption;
	private TextView i_txt_count;

	/**
	 * Read by checkIDExist and sendRequestForDonut. registinfo must be set before checkIDExist
	 * runs, since that method reads registinfo.lid straight away.
	 */
	private PocketColonyDirector.Registration	registinfo			= null;
	private FacebookM.FacebookAuthModel			isIDExist			= null;
	private boolean						registerToFBWhenSessionOpened = false;
	private String						FBSvrToken			= null;

	/**
	 * Label arrays, loaded from resources the first time changeTab needs them. The radio listeners
	 * index them with orderCriteriaIndex and searchTypeIndex.
	 */
	private String[] shortConditionNames;
	private String[] searchTypeNames;
	
	/**
	 * Sectioned adapter that each successful fetchAllFriendLists builds anew. MatchInvitedList
	 * appends a section to it, so it needs this adapter to exist already.
	 */
	private SeparatedListAdapter separatedListAdapter =
			null;
	/**
	 * Radio group of the popup now inside the overlay. It is replaced whenever showOrderOption
	 * re-inflates the popup.
	 */
	private RadioGroup orderOptionList = null;
	/**
	 * Dimmed full-screen overlay holding the option popup. It is created once and then attached to
	 * or removed from the background frame. The class tells the overlay is showing by that frame
	 * having more than one child.
	 */
	private FrameLayout						orderOptionLayer = null;
	
	
	
	public FriendsListHandler()
	{
	}
		


	/**
	 * Inflates the header and sizes each piece by multiplying design values by mFactorSW. The
	 * pieces are a 120-high title strip, the title image, a back button that ends up hidden, a
	 * close button, a framed strip, the category title and the search row. The search row holds
	 * both search fields and the option button, which starts hidden until changeTab shows it.
	 * etsearch, mycodesearch and btnOption are stored in fields that initList and changeTab use
	 * later.
	 */
	@Override
	public View getHeader()
	{
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list, null);

		this.fl = (FrameLayout) view.findViewById(R.id.i_lay_title);
		mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.fl.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 120f);
		this.fl.setLayoutParams(this.lllp);
		

		BitmapDrawable bmpTitle = (BitmapDrawable) this.getResources().getDrawable(R.drawable.title_poketomo);
		if (bmpTitle != null)
		{
			iv = (ImageView) view.findViewById(R.id.title_friends);
			this.iv.setImageDrawable(bmpTitle);

			// The image keeps its own proportions. A 300×60 bitmap with mFactorSW 1.5 becomes a
			// 450×90 view, placed 15 px from the top.
			Bitmap bmp = bmpTitle.getBitmap();
			int h = bmp.getHeight();
			int w = bmp.getWidth();

			LayoutUtil.setPositionAndSize(		
					LayoutUtil.LayoutType.FRAME,
					iv, 
					-100000,
					(int) (10 * this.mFactorSW), 
					(int) (this.mFactorSW * w * 1f),     // Set to an image of the original size
					(int) (this.mFactorSW * h * 1f));
			
		}
		
		this.btn = (Button) view.findViewById(R.id.i_btn_backe);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 70f);
		this.fllp.height = (int) (this.mFactorSW * 74f);
		this.fllp.leftMargin = (int) (this.mFactorSW * 18f);
		this.fllp.topMargin = (int) (this.mFactorSW * 10f);
		this.btn.setLayoutParams(this.fllp);

		// The back button is sized like the close button but then taken out of layout with GONE,
		// so only the close button remains in the title strip.
		this.btn.setVisibility(View.GONE);

		// The close button is disabled while the option overlay is attached, and re-enabled
		// whenever the overlay is removed.
		this.btn = (Button) view.findViewById(R.id.i_btn_close);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 72f);
		this.fllp.height = (int) (this.mFactorSW * 78f);
		this.fllp.leftMargin = (int) (this.mFactorSW * 552f);
		this.fllp.topMargin = (int) (this.mFactorSW * 10f);
		this.btn.setLayoutParams(this.fllp);
		

		this.ll = (LinearLayout) view.findViewById(R.id.bg_popuplist_1);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.ll.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 22f);
		this.lllp.setMargins((int) (this.mFactorSW * 15f), 0, (int) (this.mFactorSW * 15f), 0);
		this.ll.setLayoutParams(this.lllp);

		this.iv = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(this.iv, R.drawable.bg_popuplist_lt);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 22f);
		this.lllp.height = (int) (this.mFactorSW * 22f);
		this.iv.setLayoutParams(this.lllp);

		this.iv = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(this.iv, R.drawable.bg_popuplist_mt);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 22f);
		this.iv.setLayoutParams(this.lllp);

		this.iv = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
		mRmpManager.addBackgroundBitmap(this.iv, R.drawable.bg_popuplist_rt);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 22f);
		this.lllp.height = (int) (this.mFactorSW * 22f);
		this.iv.setLayoutParams(this.lllp);

		this.ll = (LinearLayout) view.findViewById(R.id.bg_popuplist_2);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.ll.getLayoutParams();
		this.lllp.setMargins((int) (this.mFactorSW * 15f), 0, (int) (this.mFactorSW * 15f), 0);
		this.ll.setLayoutParams(this.lllp);

		this.iv = (ImageView) view.findViewById(R.id.bg_popuplist_ml);
		mRmpManager.addBackgroundBitmap(this.iv, R.drawable.bg_popuplist_ml);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 22f);
		this.iv.setLayoutParams(this.lllp);

		this.iv = (ImageView) view.findViewById(R.id.bg_popuplist_mr);
		mRmpManager.addBackgroundBitmap(this.iv, R.drawable.bg_popuplist_mr);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 22f);
		this.iv.setLayoutParams(this.lllp);


		this.tv = (TextView) view.findViewById(R.id.i_txt_title);
		mRmpManager.addBackgroundBitmap(this.tv, R.drawable.bg_popuplit_category);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.tv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 560f);
		this.lllp.height = (int) (this.mFactorSW * 68f);
		this.lllp.setMargins((int) (this.mFactorSW * 3f), 0, (int) (this.mFactorSW * 3f), 0);
		this.tv.setLayoutParams(this.lllp);
		// Sizes are given in raw pixels scaled by the same factor, so the text grows with the
		// layout and ignores the user's font-size setting.
		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 34f));

		
		fl = (FrameLayout) view.findViewById(R.id.i_lay_search_plus_count);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.fl.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 68f);
		this.lllp.setMargins((int) (this.mFactorSW * 3f), 0, (int) (this.mFactorSW * 3f), 0);
		this.fl.setLayoutParams(this.lllp);

		etsearch = (EditText) view.findViewById(R.id.i_edt_search);
		this.fllp = (android.widget.FrameLayout.LayoutParams) etsearch.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 357f);
		this.fllp.height = (int) (this.mFactorSW * 50f);
		etsearch.setLayoutParams(this.fllp);

		etsearch.setPadding((int) (this.mFactorSW * 11f), 0, (int) (this.mFactorSW * 10f),
				0);
		etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 24f));

		// Both search fields share one position and size. Only one is visible at a time, chosen by
		// searchTypeIndex in changeTab and in the search-type listener.
		mycodesearch = (EditText) view.findViewById(R.id.i_mycode_search);
		this.fllp = (android.widget.FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 357f);
		this.fllp.height = (int) (this.mFactorSW * 50f);
		mycodesearch.setLayoutParams(this.fllp);

		mycodesearch.setPadding((int) (this.mFactorSW * 11f), 0, (int) (this.mFactorSW * 10f),
				0);
		mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 24f));

		btnOption = (Button) view.findViewById(R.id.i_btn_option);
		mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
		this.fllp = (android.widget.FrameLayout.LayoutParams) btnOption.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 188f);
		this.fllp.height = (int) (this.mFactorSW * 64f);
		this.fllp.leftMargin = (int) (this.mFactorSW * 15f);
		btnOption.setLayoutParams(this.fllp);

		btnOption.setPadding((int) (this.mFactorSW * 20f), (int) (this.mFactorSW * 10f), (int) (this.mFactorSW * 18f),
				0);
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));

		btnOption.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Wraps the activity's list in a vertical column: a count bar first, then the list, then the
	 * FB connect views, which addFBPart adds and hideFBPart hides straight away. With a null list
	 * only the body frame is returned, and bodyLL and i_txt_count stay unset.
	 */
	@Override
	public View getBody(View list)
	{
		body = new CommonListBodyView(this.getActivity(), AbstractBaseListUIHandler.ListId.FRIENDS_LIST, mRmpManager);
		body.setBgTopVisibility(View.GONE);
		body.setBgBottomVisibility(View.GONE);
		
		ll = (LinearLayout) body.findViewById(R.id.bg_content);
		this.fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		this.fllp.bottomMargin = (int) (this.mFactorSW * 0f);
		ll.setLayoutParams(this.fllp);
		
		if (list != null)
		{
			ListView listView = (ListView) list;
			listView.setSelector(new ColorDrawable(0x00000000)); // No background for a list item selection

			listView.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list)); // The line between the lists
			listView.setDividerHeight((int) (this.mFactorSW * 4f)); // Separator height
			// The "-99" tag is how hideFBPart, displayFBPart and addFBPart find this ListView
			// inside the column, so no other view there may carry it.
			listView.setTag("-99");
			
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams linearParams21 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// With mFactorSW 1.5 the count bar comes out 837 px wide and 63 px high.
			linearParams21.width = (int) (mFactorSW * 558f);
			linearParams21.height = (int) (mFactorSW * 42f);
			i_txt_count = new TextView(getActivity());
			
			mRmpManager
					.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
			i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			i_txt_count.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24f));
			i_txt_count.setGravity(Gravity.CENTER);
			
			ll.addView(i_txt_count, linearParams21);
			LinearLayout.LayoutParams linearParams22 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			linearParams22.weight = 1; // the list takes the remaining height
			linearParams22.setMargins((int)(mFactorSW*2f), (int)(mFactorSW*2f), (int)(mFactorSW*2f), (int)(mFactorSW*2f));
			ll.addView(list, linearParams22);
			i_txt_count.setVisibility(View.GONE);
					
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT
					| Gravity.TOP); 
			

			listFllp.setMargins((int) (mFactorSW * 41f), (int) (mFactorSW * 10f), (int) (mFactorSW * 41f), (int) (mFactorSW * 4f));
			body.addView(ll, listFllp);
			
			bodyLL = ll;
					
			// The activity's shared header and FB part are appended after the list. hideFBPart
			// must follow so they stay hidden until fetchAllFriendLists decides whether to show
			// them.
			this.addFBPart(ll);
			this.hideFBPart(ll);		
		}
		
		return body;
	}

	/**
	 * Inflates the tab bar with four buttons of about 152 to 154 by 140, each with its text pushed
	 * down 80. Four markers of 52 by 52 and a text badge are set above them. Only the
	 * received-requests marker is tied to state here: it shows while the stored badge count is
	 * positive.
	 */
	@Override
	public View getFooter()
	{
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_friends_list, null);

		this.ll = (LinearLayout) view.findViewById(R.id.bg_footer_friends_list);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.ll.getLayoutParams();
		this.lllp.setMargins((int) (this.mFactorSW * 15f), 0, (int) (this.mFactorSW * 15f), (int) (this.mFactorSW * 10f));
		this.ll.setLayoutParams(this.lllp);
		

		// Friends list
		this.btn = (Button) view.findViewById(R.id.i_btn_friends_list);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 152f);
		this.fllp.height = (int) (this.mFactorSW * 140f);
		this.btn.setLayoutParams(this.fllp);
		// Adjust the position of the label letters in the button
		this.btn.setPadding(0, (int) (this.mFactorSW * 80f), 0, 0);

		this.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 18f));

		// Search user
		this.btn = (Button) view.findViewById(R.id.i_btn_friend_recommend);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 154f);
		this.fllp.height = (int) (this.mFactorSW * 140f);
		this.btn.setLayoutParams(this.fllp);
		// Adjust the position of the label letters in the button
		this.btn.setPadding(0, (int) (this.mFactorSW * 80f), 0, 0);
		
		this.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 18f));

		// Sent request
		this.btn = (Button) view.findViewById(R.id.i_btn_friend_req_sent);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 153f);
		this.fllp.height = (int) (this.mFactorSW * 140f);
		this.btn.setLayoutParams(this.fllp);
		// Adjust the position of the label letters in the button
		this.btn.setPadding(0, (int) (this.mFactorSW * 80f), 0, 0);
		
		this.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 18f));

		// Receive request
		this.btn = (Button) view.findViewById(R.id.i_btn_friend_req_rcvd);
		this.fllp = (FrameLayout.LayoutParams) this.btn.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 153f);
		this.fllp.height = (int) (this.mFactorSW * 140f);
		this.btn.setLayoutParams(this.fllp);
		// Adjust the position of the label letters in the button
		this.btn.setPadding(0, (int) (this.mFactorSW * 80f), 0, 0);
		
		this.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 18f));

		this.iv = (ImageView) view.findViewById(R.id.i_img_friends_list_new);
		this.fllp = (FrameLayout.LayoutParams) this.iv.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 52f);
		this.fllp.height = (int) (this.mFactorSW * 52f);
		this.fllp.topMargin = (int) (this.mFactorSW * 22f);
		this.fllp.rightMargin = (int) (this.mFactorSW * 5f);
		this.iv.setLayoutParams(this.fllp);

		this.iv = (ImageView) view.findViewById(R.id.i_img_friends_recommend_new);
		this.fllp = (FrameLayout.LayoutParams) this.iv.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 52f);
		this.fllp.height = (int) (this.mFactorSW * 52f);
		this.fllp.topMargin = (int) (this.mFactorSW * 22f);
		this.fllp.rightMargin = (int) (this.mFactorSW * 5f);
		this.iv.setLayoutParams(this.fllp);

		this.iv = (ImageView) view.findViewById(R.id.i_img_friend_req_sent_new);
		this.fllp = (FrameLayout.LayoutParams) this.iv.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 52f);
		this.fllp.height = (int) (this.mFactorSW * 52f);
		this.fllp.topMargin = (int) (this.mFactorSW * 22f);
		this.fllp.rightMargin = (int) (this.mFactorSW * 5f);
		this.iv.setLayoutParams(this.fllp);

		this.iv = (ImageView) view.findViewById(R.id.i_img_friend_req_rcvd_new);
		this.fllp = (FrameLayout.LayoutParams) this.iv.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 52f);
		this.fllp.height = (int) (this.mFactorSW * 52f);
		this.fllp.topMargin = (int) (this.mFactorSW * 22f);
		this.fllp.rightMargin = (int) (this.mFactorSW * 5f);
		this.iv.setLayoutParams(this.fllp);

		this.tv = (TextView) view.findViewById(R.id.i_img_new_request);
		this.fllp = (FrameLayout.LayoutParams) this.tv.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 52f);
		this.fllp.height = (int) (this.mFactorSW * 52f);
		this.fllp.topMargin = (int) (this.mFactorSW * 22f);
		this.fllp.rightMargin = (int) (this.mFactorSW * 5f);
		this.tv.setLayoutParams(this.fllp);

		this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));

		// frReqCnt is the stored count of unseen received requests. Any positive value shows the
		// marker, and changeTab zeroes it when the received tab opens.
		BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();

		if (badge.frReqCnt > 0)
		{
			view.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Adds the empty-list layout as a sibling of the list and registers it as the list's empty
	 * view. It then loads the saved sort index, opens the first tab and wires both search fields.
	 * fitLayoutEmptyView must run before changeTab, because changeTab writes to the icon and
	 * message that method finds.
	 */
	@Override 
	public void initList(ListView listView, Bundle savedInstanceState)
	{
		this.cacheManager = ImageCacheManager.getInstance();
		this.friendList = new FriendM();

		this.titleText = (TextView) this.findViewById(R.id.i_txt_title);

		this.setBackgroundColor(0xffa8efff);

		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.emp_icon_text, null);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout.setVisibility(View.GONE);
		this.fitLayoutEmptyView(relativeLayout);

		((ViewGroup) listView.getParent()).addView(relativeLayout);
		listView.setEmptyView(relativeLayout);

		orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();
		
		DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);
		
		// A positive "ba_current_tab" is treated as a view id and passed to changeTab. Otherwise
		// the "ba_search_friend" flag opens the search tab, and with neither the friend list
		// opens.
		if (savedInstanceState != null && savedInstanceState.getInt("ba_current_tab", 0) > 0)
		{
			changeTab(this.findViewById(savedInstanceState.getInt("ba_current_tab")));
		}
		else if (savedInstanceState != null && savedInstanceState.getBoolean("ba_search_friend", false))
		{
			changeTab(this.findViewById(R.id.i_btn_friend_recommend));
		}
		else
		{
			changeTab(this.findViewById(R.id.i_btn_friends_list));
		}
		
		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Fires on the search, done or next IME action when no key event comes with it, or
				// on a key event whose code is ENTER or 1. Matching input is consumed with true;
				// anything else returns false so the field handles it.
				if (((null == event) && ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)))
						|| ((null != event) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| (event.getKeyCode() == 1))))
				{
					searchWord = v.getText().toString();
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (((null == event) && ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)))
						|| ((null != event) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| (event.getKeyCode() == 1))))
				{
					// My-code searches need more than two characters. "ab" brings up the error
					// dialog and leaves the list unchanged, while "abc" runs doSearch. searchWord
					// is assigned before the check, so a rejected word still replaces the previous
					// one.
					searchWord = v.getText().toString();
					
					if(!searchWord.equals("") && searchWord.length() > 2)
					{
						doSearch();
					}
					else
					{
						Bundle errorBundle =
								NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02), getString(R.string.l_friend_search_err));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, errorBundle);
					}
					
					return true;
				}
				return false;
			}
		});
		
		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);

	}

	/**
	 * Runs the current tab's search with the word already in searchWord, from row 0 with the
	 * default listener and the loading message. Only the friend list and search tabs search; on
	 * the request tabs a non-empty word does nothing. An empty word only shows a toast asking for
	 * a name.
	 */
	private void doSearch()
	{
		if (searchWord.length() > 0)
		{
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_search_no_result);
			listEmptyViewMessage.setGravity(Gravity.CENTER);

			if (curTabButton.getId() == R.id.i_btn_friends_list)
			{
				// The count bar shows a zero "found" count while the request runs, until
				// fetchFriendList's success callback replaces it with the total.
				i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
				fetchFriendList(searchWord, 0, null, true);
			}
			else if (curTabButton.getId() == R.id.i_btn_friend_recommend)
			{
				searchUserList(searchWord, 0, null, true);
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true when the click was handled here. The four tab buttons switch tabs and the
	 * option button toggles the popup. The FB connect button is consumed with no action, and every
	 * other id returns false so the caller can deal with it.
	 */
	@Override
	public boolean handleButtons(View view)
	{
		if (view.getId() == R.id.i_btn_friends_list
			|| view.getId() == R.id.i_btn_friend_recommend
			|| view.getId() == R.id.i_btn_friend_req_rcvd
			|| view.getId() == R.id.i_btn_friend_req_sent)
		{
			this.changeTab(view);
		}
		else if (view.getId() == R.id.i_btn_option)
		{
			this.toggleOrderOption();
		}
		// the Facebook connect button is consumed without further action
		else if(view.getId() != R.id.i_connect_fb)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * A back press while the overlay is attached removes it and re-enables close instead of
	 * leaving the screen. Otherwise the base class decides.
	 */
	@Override
	public boolean onBackPressed()
	{
		if (this.getBackground().getChildCount() > 1)
		{
			this.getBackground().removeView(this.orderOptionLayer);
			this.findViewById(R.id.i_btn_close).setEnabled(true);
			return true;
		}
		
		return super.onBackPressed();
	}

	/**
	 * Uses the same child-count test as onBackPressed. The overlay must be detached before
	 * showOrderOption adds it again, since Android refuses to add a view that already has a
	 * parent.
	 */
	private void toggleOrderOption()
	{
		if (this.getBackground().getChildCount() > 1)
		{
			this.getBackground().removeView(this.orderOptionLayer);
			this.findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else
		{
			this.showOrderOption();
		}
	}

	/**
	 * Creates the overlay once. It fills the overlay with the sort popup on the friend list tab or
	 * the search-type popup on the search tab, rebuilding only when friendOption shows the other
	 * kind was built last. On any other tab the existing content is kept. It then attaches the
	 * overlay full-screen to the background frame and disables close.
	 */
	private void showOrderOption()
	{
		if (this.orderOptionLayer == null)
		{
			this.orderOptionLayer = new FrameLayout(getBaseContext());
			// 0x77000000 is translucent black, and a tap on the overlay itself hides it again.
			this.orderOptionLayer.setBackgroundColor(0x77000000);
			this.orderOptionLayer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideOrderOption();
				}
			});
		}
		
		if (this.curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION)
		{
			orderOptionLayer.removeAllViews();

			friendOption = FRIENDLIST_OPTION;
			FrameLayout fl =
					(FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, null);

			this.fitLayoutOptionList(fl);
			
			orderOptionList = (RadioGroup) fl.findViewById(R.id.rdo_group);
			// Radio ids are turned into indices by their offset from R.id.i_rdo_1, which works
			// only if i_rdo_1 to i_rdo_7 are consecutive ids. Index 2 checks i_rdo_1 + 2, and
			// choosing that button gives 2 back through checkedId - i_rdo_1.
			orderOptionList.check(this.orderCriteriaIndex + R.id.i_rdo_1);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// Hides the overlay, then stores the new index and relabels the option button.
					// The index is saved through CommonServiceLocator so initList restores it next
					// time, and the friend list is reloaded from row 0 with the current search
					// word.
					hideOrderOption();

					orderCriteriaIndex = checkedId - R.id.i_rdo_1;
					((Button) findViewById(R.id.i_btn_option)).setText(shortConditionNames[orderCriteriaIndex]);

					CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
					
					DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);
					
					fetchFriendList(searchWord, 0, null, true);
				}
			});

			orderOptionLayer.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// The overlay's padding places the popup 328 design units from the left on this tab,
			// against 41 on the search tab, and 291 from the top on both.
			orderOptionLayer.setPadding((int) (this.mFactorSW * 328f), (int) (this.mFactorSW * 291f), 0, 0);
		}
		else if (this.curTabButton.getId() == R.id.i_btn_friend_recommend && friendOption != SEARCHLIST_OPTION)
		{
			friendOption = SEARCHLIST_OPTION;
			orderOptionLayer.removeAllViews();
			

			FrameLayout fl =
					(FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);

			this.fitLayoutSearchOptionList(fl);
			
			orderOptionList = (RadioGroup) fl.findViewById(R.id.rdo_group);
			orderOptionList.check(this.searchTypeIndex + R.id.i_rdo_1);
			orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// Changing the search type clears both fields and searchWord, so a word typed
					// for one type is never sent as the other. Only the visible field and the
					// label change; nothing is requested until the user searches again.
					etsearch.setText("");
					mycodesearch.setText("");
					searchWord = "";
					
					
					hideOrderOption();
					
					searchTypeIndex = checkedId - R.id.i_rdo_1;

					((Button) findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
				
					if(searchTypeIndex == 0)
					{
						etsearch.setVisibility(View.VISIBLE);
						mycodesearch.setVisibility(View.GONE);
					}
					else
					{
						etsearch.setVisibility(View.GONE);
						mycodesearch.setVisibility(View.VISIBLE);
					}
			
				}
			});

			orderOptionLayer.addView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			orderOptionLayer.setPadding((int) (this.mFactorSW * 41f), (int) (this.mFactorSW * 291f), 0, 0);
		}
		
		FrameLayout parent = this.getBackground();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parent.addView(orderOptionLayer, lp);

		// Close stays disabled until hideOrderOption, onBackPressed or toggleOrderOption removes
		// the overlay.
		this.findViewById(R.id.i_btn_close).setEnabled(false);
	}
	
	/** Sizes the friend order option popup. */
	void fitLayoutOptionList(View view)
	{
		// Builds the popup frame from nine pieces inside a 272×537 box: 34-unit top corners and
		// edges, the 46×59 bg_option_sankaku piece between the two top edges, and 46-high bottom
		// pieces. The radio group is inset 19 across and 48 down, and each of its seven 230×64
		// buttons gets a 12-unit left padding.
		ll = (LinearLayout) view.findViewById(R.id.bg_option);
		this.fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 272f);
		this.fllp.height = (int) (this.mFactorSW * 537f);
		ll.setLayoutParams(this.fllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				(int) (this.mFactorSW * 25f),
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 34f));

		
		iv = (ImageView) view.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 34f);
		this.lllp.topMargin = (int) (this.mFactorSW * 25f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 46f);
		this.lllp.height = (int) (this.mFactorSW * 59f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 34f);
		this.lllp.topMargin = (int) (this.mFactorSW * 25f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);	
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				(int) (this.mFactorSW * 25f),
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 34f));

		iv = (ImageView) view.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 34f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 34f);
		this.iv.setLayoutParams(this.lllp);


		iv = (ImageView) view.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);	
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				0,
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 46f));

		iv = (ImageView) view.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 46f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				0,
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 46f));

		// Seven buttons fill the tall box: 48 + 7 × 64 = 496 of its 537 units.
		rg = (RadioGroup) view.findViewById(R.id.rdo_group);
		
		this.fllp = (android.widget.FrameLayout.LayoutParams) this.rg.getLayoutParams();
		this.fllp.leftMargin = (int) (this.mFactorSW * 19f);
		this.fllp.topMargin = (int) (this.mFactorSW * 48f);
		this.rg.setLayoutParams(this.fllp);

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_1);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_2);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_3);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_4);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_5);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_6);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_7);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));
	}
	
	
	/** Sizes the search type option popup. */
	void fitLayoutSearchOptionList(View view)
	{
		// The same frame as the sort popup but only 200 high, because it holds two buttons, one
		// per search type: 48 + 2 × 64 = 176 units.
		ll = (LinearLayout) view.findViewById(R.id.bg_option);
		this.fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		this.fllp.width = (int) (this.mFactorSW * 272f);
		this.fllp.height = (int) (this.mFactorSW * 200f);
		ll.setLayoutParams(this.fllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				(int) (this.mFactorSW * 25f),
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 34f));

		
		iv = (ImageView) view.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 34f);
		this.lllp.topMargin = (int) (this.mFactorSW * 25f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 46f);
		this.lllp.height = (int) (this.mFactorSW * 59f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 34f);
		this.lllp.topMargin = (int) (this.mFactorSW * 25f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);	
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				(int) (this.mFactorSW * 25f),
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 34f));

		iv = (ImageView) view.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 34f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 34f);
		this.iv.setLayoutParams(this.lllp);


		iv = (ImageView) view.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);	
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				0,
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 46f));

		iv = (ImageView) view.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
		this.lllp = (android.widget.LinearLayout.LayoutParams) this.iv.getLayoutParams();
		this.lllp.height = (int) (this.mFactorSW * 46f);
		this.iv.setLayoutParams(this.lllp);

		iv = (ImageView) view.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.LINEAR,
				iv,
				0,
				0,
				(int) (this.mFactorSW * 34f),
				(int) (this.mFactorSW * 46f));

		rg = (RadioGroup) view.findViewById(R.id.rdo_group);
		
		this.fllp = (android.widget.FrameLayout.LayoutParams) this.rg.getLayoutParams();
		this.fllp.leftMargin = (int) (this.mFactorSW * 19f);
		this.fllp.topMargin = (int) (this.mFactorSW * 48f);
		this.rg.setLayoutParams(this.fllp);

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_1);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

		this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_2);
		this.rglp = (android.widget.RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
		this.rglp.width = (int) (this.mFactorSW * 230f);
		this.rglp.height = (int) (this.mFactorSW * 64f);
		this.radioBtn.setLayoutParams(this.rglp);
		this.radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 26f));
		setRadioBtnPanding(this.radioBtn, (int) (this.mFactorSW * 12f));

	}
	
	/**
	 * Replaces the left padding only, keeping the view's top, right and bottom padding as they
	 * were.
	 */
	void setRadioBtnPanding(View view,int left)
	{
		@SuppressWarnings("unused")
		int defaultleft = view.getPaddingLeft();
		view.setPadding(left, view.getPaddingTop(),
				view.getPaddingRight(), view.getPaddingBottom());
	}
	
	/**
	 * Unlike toggleOrderOption, this re-enables close even when the overlay was not attached. That
	 * lets the overlay's own click and both radio listeners call it in any state.
	 */
	private void hideOrderOption()
	{
		if (this.getBackground().getChildCount() > 1)
		{
			this.getBackground().removeView(this.orderOptionLayer);
		}
		
		this.findViewById(R.id.i_btn_close).setEnabled(true);
	}

	/**
	 * Acts only when the popup's positive button was pressed; any other button in a known case
	 * just returns true. Each action starts its FriendThread and then turns on the loading
	 * message. Its completion turns the message off and shows either a success notice tagged
	 * REQ_CONFIRMED or the server's error text.
	 */
	@Override
	public boolean handlePopupButtons(View listItemView, int listId, Object result)
	{
		switch (listId)
		{
			
			case REQ_FRIEND_REMOVE:
			{
				if (listItemView.getId() == R.id.i_btn_positive)
				{
					// Removing a friend uses the same unfollow RPC as cancelling a sent request,
					// with the user id taken from the popup result.
					FriendThread ft = new FriendThread("/rpc/friend/unfollow");
					ft.addParam("frienduserid", (Integer) result);

					ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) this.getActivity(), false)
					{
						@Override
						public void onCompleteAction(JsonResultModel result)
						{
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);
									Bundle bundle = null;
									
									if (result.isSuccess())
									{
										bundle =
												NotificationDialog.makeBundle(FriendsListHandler.this.getString(R.string.l_remove_friend),
														FriendsListHandler.this.getString(R.string.m_friend_removed), 1, REQ_CONFIRMED);
									}
									else
									{
										bundle =
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result));
									}

									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}

						// The result is handled in onCompleteAction, and this two-argument form is
						// left empty.
						@Deprecated
						@Override
						public void onComplete(JsonResultModel result, Object data)
						{
						}
					});

					ft.start();

					showLoading(true, getString(R.string.m_friend_removing));
				}
			}
				break;

			case REQ_ACCEPT_REQUEST:
			{
				if (listItemView.getId() == R.id.i_btn_positive)
				{
					// Kept in the field so the completion below can compare it with
					// PocketColonyDirector's room id once this method has returned.
					this.friendMid = (Integer) result;
					FriendThread ft = new FriendThread("/rpc/friend/follow");
					ft.addParam("frienduserid", friendMid);

					DebugManager.printLog("debug03", "friendInfo mid before send: " + friendMid);
					ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) this.getActivity(), false)
					{
						@Override
						public void onCompleteAction(JsonResultModel result)
						{
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);

									Bundle bundle = null;
									
									if (result.isSuccess())
									{
										bundle = NotificationDialog.makeBundle(FriendsListHandler.this.getString(R.string.l_accept_received_request),
														FriendsListHandler.this.getString(R.string.m_became_friend), 1, REQ_CONFIRMED);
										// the visited room's owner became a friend: enable harvesting there
										if (PocketColonyDirector.getInstance().getRoomMid() == friendMid
												&& !PocketColonyDirector.getInstance().getCanHarvest()
												&& PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0)
										{
											// Harvesting is switched on only when the target
											// tree's foodcnt is above zero. The cached planet data
											// is then marked with friendyn "Y", and the native
											// side gets a relationship-changed message carrying a
											// small JSON payload.
											PocketColonyDirector.getInstance().setCanHarvest(true);
											PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
											
											JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(),
													"{\"data\":{\"isFriend\":true}}");
										}
		
									}
									else
									{
										bundle =
												NotificationDialog.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result));
									}
									
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}

						@Deprecated
						@Override
						public void onComplete(JsonResultModel result, Object data)
						{
						}
					});

					ft.start();

					showLoading(true, getString(R.string.m_friend_sending_friend));
				}
			}
			break;
			case REQ_RECEIVE_REJECT:
			{
				if (listItemView.getId() == R.id.i_btn_positive)
				{
					// Rejecting a received request calls the suspend RPC. Unlike the other cases,
					// its result is handled in the two-argument onComplete rather than in
					// onCompleteAction.
					FriendThread ft = new FriendThread("/rpc/friend/suspend");
					ft.addParam("frienduserid", (Integer) result);
					ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) this.getActivity(), false)
					{
						@Override
						protected void onComplete(JsonResultModel result, Object data)
						{
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, "");
									Bundle bundle = null;
									
									if (result.isSuccess())
									{
										bundle =
												NotificationDialog.makeBundle(FriendsListHandler.this.getString(R.string.l_reject_received_request),
														FriendsListHandler.this.getString(R.string.m_friend_request_rejected), 1, REQ_CONFIRMED);
									}
									else
									{
										bundle =
												NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}
					});
					
					ft.start();
					
					showLoading(true, getString(R.string.m_friend_rejecting_request));
				}
			}
			break;
			case REQ_SENT_CANCEL:
			{
				if (listItemView.getId() == R.id.i_btn_positive)
				{
					FriendThread ft = new FriendThread("/rpc/friend/unfollow");
					ft.addParam("frienduserid", (Integer) result);
					ft.setCompleteListener(new PocketColonyListener((AbsoluteActivity) this.getActivity(), false)
					{
						@Override
						public void onCompleteAction(JsonResultModel result)
						{
							// Cancelling a sent request also passes the reply to processCommonData
							// on the callback's own thread, before the UI work is posted.
							PocketColonyDirector.getInstance().processCommonData(result);
							
							FriendsListHandler.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									FriendsListHandler.this.showLoading(false, null);
									Bundle bundle = null;
									
									if (result.isSuccess())
									{
										bundle =
												NotificationDialog.makeBundle((FriendsListHandler.this.getString(R.string.l_cancel_sent_request)),
														FriendsListHandler.this.getString(R.string.m_friend_request_canceled), 1, REQ_CONFIRMED);
									}
									else
									{
										bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									}
									
									FriendsListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}

						@Deprecated
						@Override
						public void onComplete(JsonResultModel result, Object data)
						{
						}
					});
					ft.start();
					showLoading(true, getString(R.string.m_friend_canceling_request));
				}
			}
			break;

			case REQ_CONFIRMED:
			{
				refreshList();
			}
			break;

			default:
				return false;
		}

		return true;
	}

	/**
	 * Reloads the current tab from row 0. The friend list keeps the current search word. The
	 * search tab re-runs the user search when a word is set and otherwise reloads the default
	 * sections. The request tabs use status "follower" for received and "follow" for sent.
	 */
	private void refreshList()
	{
		if (curTabButton.getId() == R.id.i_btn_friends_list)
		{
			fetchFriendList(searchWord, 0, null, true);
		}
		else if (curTabButton.getId() == R.id.i_btn_friend_recommend)
		{
			if(searchWord != null && searchWord.length() > 0)
				searchUserList(searchWord, 0, null, true);
			else
				this.fetchAllFriendLists(0, null, true);
			
		}
		else if (curTabButton.getId() == R.id.i_btn_friend_req_rcvd)
		{
			fetchFriendRequestList("follower", 0, null, true);
		}
		else if (curTabButton.getId() == R.id.i_btn_friend_req_sent)
		{
			fetchFriendRequestList("follow", 0, null, true);
		}
	}

	/**
	 * Returns at once if the button is already selected. Otherwise it hides the FB views, clears
	 * both fields and searchWord, hides the count bar and option button, shows the nickname field,
	 * and records the tab on PocketColonyDirector. The branch for the button then restyles the
	 * header and starts that tab's load. The selection moves to the new button only after the
	 * branch, so an id matching no tab returns with the resets done and the old tab still marked.
	 */
	private void changeTab(View button)
	{
		if (curTabButton == button)
		{
			return;
		}
		this.hideFBPart(this.bodyLL);
		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
		
		((EditText) findViewById(R.id.i_edt_search)).setText("");
		
		searchWord = "";
		etsearch.setText("");
		mycodesearch.setText("");
		
		i_txt_count.setVisibility(View.GONE);
		
		etsearch.setVisibility(View.VISIBLE);
		mycodesearch.setVisibility(View.GONE);
		
		findViewById(R.id.i_btn_option).setVisibility(View.GONE);
		
		// A fixed tab code goes to setCurrentTab and the button's view id to setCurrentFriendTab;
		// finalize sets both back to 0.
		PocketColonyDirector.getInstance().setCurrentTab(37714);
		PocketColonyDirector.getInstance().setCurrentFriendTab(button.getId());
		
		if (button.getId() == R.id.i_btn_friends_list)
		{			
			this.i_txt_count.setVisibility(View.VISIBLE);
			titleText.setText(R.string.l_my_friends_list);
			((EditText) findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_friends);
			
			// On this tab the search field sits at the left and the option button at 370. The
			// search tab swaps them, with the option button at 1 and both fields at 204.
			this.fllp = (android.widget.FrameLayout.LayoutParams) etsearch.getLayoutParams();
			this.fllp.width = (int) (this.mFactorSW * 357f);
			this.fllp.height = (int) (this.mFactorSW * 50f);
			this.fllp.leftMargin = (int) (this.mFactorSW * 1f);
			etsearch.setLayoutParams(this.fllp);

			this.fllp = (android.widget.FrameLayout.LayoutParams) btnOption.getLayoutParams();
			this.fllp.width = (int) (this.mFactorSW * 188f);
			this.fllp.height = (int) (this.mFactorSW * 64f);
			this.fllp.leftMargin = (int) (this.mFactorSW * 370f);
			btnOption.setLayoutParams(this.fllp);

			btnOption.setVisibility(View.VISIBLE);

			i_txt_count.setText(getString(R.string.f_cur_friends, 0));
			
					
			if(shortConditionNames == null)
			{
				shortConditionNames = this.getResources().getStringArray(R.array.a_friend_order);
			}
			
			btnOption.setVisibility(View.VISIBLE);
			btnOption.setText(shortConditionNames[orderCriteriaIndex]);

			// The empty view starts hidden and left-aligned. fetchFriendList's success callback
			// shows the message, and shows the icon only when no search word was used.
			listEmptyViewIcon.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);
			listEmptyViewMessage.setGravity(Gravity.LEFT);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
				
			
			fetchFriendList(searchWord, 0, null, true);

		}
		else if (button.getId() == R.id.i_btn_friend_recommend)
		{
			titleText.setText(R.string.l_search_friends);
			
			((EditText) findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);
			
			i_txt_count.setText(R.string.l_friend_search_02);
		
			this.fllp = (android.widget.FrameLayout.LayoutParams) etsearch.getLayoutParams();
			this.fllp.width = (int) (this.mFactorSW * 357f);
			this.fllp.height = (int) (this.mFactorSW * 50f);
			this.fllp.leftMargin = (int) (this.mFactorSW * 204f);
			etsearch.setLayoutParams(this.fllp);

			this.fllp = (android.widget.FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
			this.fllp.width = (int) (this.mFactorSW * 357f);
			this.fllp.height = (int) (this.mFactorSW * 50f);
			this.fllp.leftMargin = (int) (this.mFactorSW * 204f);
			mycodesearch.setLayoutParams(this.fllp);
			
			
			btnOption.setVisibility(View.VISIBLE);
			
			this.fllp = (android.widget.FrameLayout.LayoutParams) btnOption.getLayoutParams();
			this.fllp.width = (int) (this.mFactorSW * 188f);
			this.fllp.height = (int) (this.mFactorSW * 64f);
			this.fllp.leftMargin = (int) (this.mFactorSW * 1f);
			btnOption.setLayoutParams(this.fllp);

			btnOption.setVisibility(View.VISIBLE);
			
			if(searchTypeNames == null)
			{
				searchTypeNames = this.getResources().getStringArray(R.array.a_search_type);
			}
			
			btnOption.setText(searchTypeNames[searchTypeIndex]);
			
			// searchTypeIndex survives tab changes, so the visible field follows the last chosen
			// type even though its text has just been cleared.
			if(searchTypeIndex == 0)
			{
				etsearch.setVisibility(View.VISIBLE);
				mycodesearch.setVisibility(View.GONE);
			}
			else
			{
				etsearch.setVisibility(View.GONE);
				mycodesearch.setVisibility(View.VISIBLE);
			}
			
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText("");

			// Opening the search tab loads the default sections rather than running a search; a
			// search runs only when doSearch is triggered.
			this.fetchAllFriendLists(0, null, true);
		}
		else if (button.getId() == R.id.i_btn_friend_req_sent)
		{
			titleText.setText(R.string.l_sent_request);
			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);

			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_send_none);
			listEmptyViewMessage.setGravity(Gravity.CENTER);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			
			// The sent-requests tab asks for status "follow" and the received tab for "follower",
			// both from row 0.
			fetchFriendRequestList("follow", 0, null, true);
		}
		else if (button.getId() == R.id.i_btn_friend_req_rcvd)
		{
			titleText.setText(R.string.l_received_request);
			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);

			// opening the received requests clears the new-request badge
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();

			if (badge.frReqCnt > 0)
			{
				findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
				// The count is zeroed and saved only when it was positive, so reopening the tab
				// with no new requests writes nothing.
				badge.frReqCnt = 0;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
			}

			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_rcvd_none);
			listEmptyViewMessage.setGravity(Gravity.CENTER);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
				
			
			fetchFriendRequestList("follower", 0, null, true);
		}
		else
		{
			return;
		}

		// The previous button is deselected and set back to #c48383, and the new one is marked
		// selected in #f16482.
		if (curTabButton != null)
		{
			curTabButton.setSelected(false);
			((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
		}

		curTabButton = button;
		((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);

	}
	
	/**
	 * Finds the list by its "-99" tag and resets its margins to 2 units on each side, then hides
	 * the activity's listViewHeader and fbPart. The activity must be a CommonListActivity.
	 * displayFBPart mirrors this and differs only in making both views visible.
	 */
	public void hideFBPart(LinearLayout ll)
	{
		ListView listView = (ListView) ll.findViewWithTag("-99");
		
		this.lllp = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
		this.lllp.setMargins((int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f));
		listView.setLayoutParams(this.lllp);
		
		((CommonListActivity)this.mActivity).listViewHeader.setVisibility(View.GONE);
		((CommonListActivity)this.mActivity).fbPart.setVisibility(View.GONE);
	}
	
	public void displayFBPart(LinearLayout ll)
	{
		ListView listView = (ListView) ll.findViewWithTag("-99");
		
		this.lllp = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
		this.lllp.setMargins((int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f));
		listView.setLayoutParams(this.lllp);
		
		((CommonListActivity)this.mActivity).listViewHeader.setVisibility(View.VISIBLE);
		((CommonListActivity)this.mActivity).fbPart.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Moves the activity's listViewHeader and fbPart into the column below the list and sizes
	 * them. m is the screen width over a 640-wide design: on a 1080-px screen m = 1.6875, so the
	 * title is 945×70 with 40-px text. The connect button is 60% of the screen wide and 16.25%
	 * high, 648×175 on that screen. Because a view that already has a parent can't be added again,
	 * this succeeds only once for those two views.
	 */
	public void addFBPart(LinearLayout ll)
	{
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		double m = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0;
		
		ListView listView = (ListView) ll.findViewWithTag("-99");
		
		this.lllp = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
		this.lllp.setMargins((int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f), (int) (this.mFactorSW * 2f),
				(int) (this.mFactorSW * 2f));
		listView.setLayoutParams(this.lllp);
		ll.addView(((CommonListActivity)this.mActivity).listViewHeader);
		TextView t = (TextView) ((CommonListActivity)this.mActivity).listViewHeader.findViewById(R.id.i_txt_title);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24f * m));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				t,
				(int) (560f * m),
				(int) (42f * m));	
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,	
				t,
				(int) (2f * m),
				(int) (2f * m),
				0,
				(int) (2f * m));
		
		ll.addView(((CommonListActivity)this.mActivity).fbPart);
		btn = (Button) (Button) ((CommonListActivity)this.mActivity).fbPart.findViewById(R.id.i_connect_fb);
		this.lllp = (android.widget.LinearLayout.LayoutParams) btn.getLayoutParams();
		this.lllp.width = (int) (width * 0.6);
		this.lllp.height = (int) (width * 0.16250);
		this.lllp.setMargins(0, (int) (2f * m), 0, 0);
		btn.setLayoutParams(this.lllp);
		
		TextView t2 = (TextView) ((CommonListActivity)this.mActivity).fbPart.findViewById(R.id.i_connect_fb_str);
		this.lllp = (android.widget.LinearLayout.LayoutParams) t2.getLayoutParams();
		this.lllp.width = (int) (538 * m);
		this.lllp.setMargins((int) (0 * m), (int) (10 * m), 0, (int) (0 * m));
		t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.026));
		t2.setLayoutParams(this.lllp);
		
	}
	
	/**
	 * Resets the tab codes on PocketColonyDirector when the garbage collector finalizes this
	 * handler. Finalizers run at an unspecified time or not at all, so the reset isn't tied to the
	 * screen closing.
	 */
	@Override
	public void finalize()
	{
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * Requests a page of friends from /rpc/friend/searchfriend: 10 rows from rowno, sorted by the
	 * current criteria and filtered by searchWord. A caller's listener replaces the default
	 * handling entirely. On success the default appends a loader row through compileFriendList,
	 * updates the empty view and count, hides the friend-list marker and installs a
	 * FriendsListAdapter. With showLoading, prepareToReceiveNewListData shows a loading message
	 * right after the thread starts.
	 */
	public void fetchFriendList(String searchWord, long rowno, PocketColonyCompleteListener listener, boolean showLoading)
	{
		FriendThread ft =
				new FriendThread("/rpc/friend/searchfriend");
		ft.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
		ft.addParam("rowcnt", ROWCNT);
		ft.addParam("rowno", rowno);
		ft.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
		ft.addParam("search_word", searchWord);

		if (listener != null)
		{
			ft.setCompleteListener(listener);
		}
		else
		{
			ft.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result.isSuccess())
							{
								friendList = (FriendM) result.getResultData();
								
								compileFriendList();

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{	
										// This searchWord is the method parameter, which shadows
										// the field, so the check uses the word the request was
										// sent with.
										if(searchWord.equals(""))
										{
											listEmptyViewIcon.setVisibility(View.VISIBLE);
										}	
										listEmptyViewMessage.setVisibility(View.VISIBLE);
										
										findViewById(R.id.i_img_friends_list_new).setVisibility(View.GONE);
										
										
										i_txt_count.setText(getString(R.string.f_cur_friends, friendList.totalcnt));
										
										setNewListData(new FriendsListAdapter(getActivity(),
												friendList, cacheManager,
												searchWord, FriendsListHandler.this));

									}
								});
							}
							else
							{
								// Failures are reported only for loads that showed a loading
								// message; a load with showLoading false fails without any dialog.
								if (showLoading)
								{
									showLoading(false, "");
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			});
		}

		ft.start();

		if (showLoading)
		{
			this.prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}
	
	/**
	 * Opens the paging invite screen only after fetchAllFriendLists has filled the invite holder
	 * at least once. Before that the call does nothing, and position is not read.
	 */
	public void fetchInviteFBFriendsRecommendations(final int position)
	{
		if(inviteFBFriendsRecommendationsFriendList != null)
		{
			Intent in = new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class);
			startActivity(in);
		}
	}
	
	/**
	 * Loads the search tab's sections in one /rpc/friend/alllists call, sending rowcnt 20 only. A
	 * successful reply fills the three holders and builds the sectioned adapter. The FB sections
	 * and the FB connect views depend on the account's idsource and the APPID resource.
	 */
	public void fetchAllFriendLists(long rowno, PocketColonyCompleteListener listener, boolean showLoading)
	{
		FriendThread ft =
				new FriendThread("/rpc/friend/alllists");
		ft.addParam("rowcnt", ROWCNT_20);

		if (listener != null)
		{
			ft.setCompleteListener(listener);
		}
		else
		{
			ft.setCompleteListener(new PocketColonyCompleteListener()
			{
				@SuppressWarnings("null")
				@Override
				public void onCompleteAction(JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result.isSuccess())
							{
								// A null reply becomes an empty AllFriendListsM and each null
								// section an empty list, so the size checks below never
								// dereference null.
								AllFriendListsM AllFriendList = (AllFriendListsM) result.getResultData();
								if(AllFriendList == null)
								{
									AllFriendList = new AllFriendListsM();
								}
								
								if(AllFriendList.mini_recommendations == null)
								{
									AllFriendList.mini_recommendations = new ArrayList<FriendM.FriendItem>();
								}
								
								if(AllFriendList.fb_friends == null)
								{
									AllFriendList.fb_friends = new ArrayList<FriendM.FriendItem>();
								}
								
								if(AllFriendList.invite_fb_friends == null)
								{
									AllFriendList.invite_fb_friends = new ArrayList<AllFriendListsM.FBFriend>();
								}
								
								// The holders are created on the first load only; later loads
								// replace their lists in place.
								if (miniRecommendationsFriendList == null)
								{
									miniRecommendationsFriendList = new FriendM();
								}
									
								// an empty section gets a single "null_&" placeholder item
								if(AllFriendList.mini_recommendations.size() == 0)
								{
									FriendM.FriendItem placeholder = new FriendM.FriendItem();
									placeholder.nickname = "null_&";
									miniRecommendationsFriendList.friendList = new ArrayList<FriendM.FriendItem>();
									miniRecommendationsFriendList.friendList.add(placeholder);
								}
								else
								{	
									miniRecommendationsFriendList.friendList = AllFriendList.mini_recommendations;
								}		
								
								if (fbFriendsFriendList == null)
								{
									fbFriendsFriendList = new FriendM();
								}
			
								if(AllFriendList.fb_friends.size() == 0)
								{
									FriendM.FriendItem placeholder = new FriendM.FriendItem();
									placeholder.nickname = "null_&";
									fbFriendsFriendList.friendList = new ArrayList<FriendM.FriendItem>();
									fbFriendsFriendList.friendList.add(placeholder);
								}
								else
								{
									fbFriendsFriendList.friendList = AllFriendList.fb_friends;
								}	
								
								if (inviteFBFriendsRecommendationsFriendList == null)
								{
									inviteFBFriendsRecommendationsFriendList = new AllFriendListsM();
								}
									
								if(AllFriendList.invite_fb_friends.size() == 0)
								{
									AllFriendListsM.FBFriend placeholder = new AllFriendListsM.FBFriend();
									placeholder.nickname = "null_&";
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = new ArrayList<AllFriendListsM.FBFriend>();
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends.add(placeholder);
								}
								else
								{	
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = AllFriendList.invite_fb_friends;
								}						
								
								// A new adapter each time, so sections from an earlier load,
								// including any that MatchInvitedList appended, are dropped.
								separatedListAdapter = new SeparatedListAdapter(getActivity());
								separatedListAdapter.addSection("Friend Recommendataion", new FriendsRecommendAdapter(getActivity(),
										miniRecommendationsFriendList, cacheManager,
										FriendsListHandler.this));
								
								// Accounts with idsource "FB" hide the connect views, and when the
								// APPID resource equals "21005" they also get the invite and
								// FB-friend sections. Any other account shows the connect views
								// and keeps only the recommendation section. The adapter is
								// installed only under that same APPID check, so for other values
								// the list keeps its previous adapter.
								if(AllFriendList.idsource != null && AllFriendList.idsource.equals("FB"))
								{
									hideFBPart(bodyLL);	
									
									if(getString(R.string.APPID).equals("21005"))
									{
										separatedListAdapter.addSection("Invite Facebook Friends"
												, new FBFriendsAdapter(getActivity(),
												inviteFBFriendsRecommendationsFriendList, cacheManager,
												FriendsListHandler.this));
										separatedListAdapter.addSection("Facebook Friends on Pokemini", new FriendsRecommendAdapter(getActivity(),
												fbFriendsFriendList, cacheManager,
												FriendsListHandler.this));
									}
								}
								else
								{
									displayFBPart(bodyLL);
								}

								if(getString(R.string.APPID).equals("21005"))
									setNewListData(separatedListAdapter);

							}
							else
							{
								if (showLoading)
								{
									showLoading(false, "");
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			});
		}

		ft.start();

		if (showLoading)
		{
			this.prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}
	
	/**
	 * Asks /rpc/friend/fbAlreadyinvitedlist who was already invited. Every invitable friend whose
	 * name equals an invited friend_fbname gets remove = true, which changes the caller's list.
	 * The others form a new list, or a single "null_&" item if none remain, added as an extra
	 * section. For example, invited {A} and invitable {A, B} leave a section of {B}.
	 * separatedListAdapter must already exist, so fetchAllFriendLists has to have succeeded first.
	 */
	public void MatchInvitedList(final FBInvitableFriendM fl)
	{
		final Activity activity = getActivity();
		FacebookThread ftt = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");
		ftt.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(JsonResultModel result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showLoading(false, "");
						// 요청내역이 있으면 삭제
						InviteFriendListM request = (InviteFriendListM) result.getResultData();
						// With a failed or empty reply nothing is marked, and the whole input list
						// goes into the section.
						if (result.isSuccess() && request != null && request.friendList != null)
						for (AllFriendListsM.FBFriend am : request.friendList)
						{
							for (int i = 0; i < fl.friendList.size(); i++)
							{
								if (am.friend_fbname.equals(fl.friendList.get(i).name))
									fl.friendList.get(i).remove = true;
							}
						}
						
						FBInvitableFriendM refinedList = new FBInvitableFriendM();
						refinedList.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
						
						for(int i = 0; i < fl.friendList.size(); i++)
						{
							if(fl.friendList.get(i).remove == false)
								refinedList.friendList.add(fl.friendList.get(i));
						}
						
						if(refinedList.friendList.size() == 0)
						{
							FBInvitableFriendM.FBInvitableFriend t = new FBInvitableFriendM.FBInvitableFriend();
							t.name = "null_&";
							refinedList.friendList.add(t);
						}
						
						separatedListAdapter.addSection("Invite Facebook Friends"
								, new FBFriendInviteAdapter(activity, refinedList,
								cacheManager, FriendsListHandler.this, new ArrayList<>(), new ArrayList<>() , false));

						setNewListData(separatedListAdapter);
					}
				});
			}
		});
		ftt.start();
		showLoading(true, "");
	}

	/**
	 * Loads up to 20 recommended users from /rpc/friend/recommenduser, turning a null reply or
	 * list into an empty one. It skips compileFriendList, so no loader row is appended.
	 */
	public void fetchRecommendedList(long rowno, PocketColonyCompleteListener listener, boolean showLoading)
	{
		FriendThread ft = new FriendThread("/rpc/friend/recommenduser");
		ft.addParam("rowcnt", ROWCNT_20);

		if (listener != null)
		{
			ft.setCompleteListener(listener);
		}
		else
		{
			ft.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result.isSuccess())
							{
								friendList = (FriendM) result.getResultData();
								
								if (friendList == null)
								{
									friendList = new FriendM();
								}
									
								if (friendList.friendList == null)
								{
									friendList.friendList = new ArrayList<FriendM.FriendItem>();
								}

								setNewListData(new FriendsRecommendAdapter(getActivity(),
										friendList, cacheManager,
										FriendsListHandler.this));

							}
							else
							{
								if (showLoading)
								{
									showLoading(false, "");
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			});
		}

		ft.start();

		if (showLoading)
		{
			this.prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	/**
	 * Searches all users through /rpc/friend/searchuser, 10 rows from rowno in ascending order. On
	 * success the default handling appends a loader row and installs a FriendsSearchAdapter given
	 * the searched word.
	 */
	public void searchUserList(String searchWord, long rowno, PocketColonyCompleteListener listener, boolean showLoading)
	{
		FriendThread ft = new FriendThread("/rpc/friend/searchuser");
		ft.addParam("rowcnt", ROWCNT);
		ft.addParam("rowno", rowno);
		ft.addParam("order", "asc");
		ft.addParam("search_word", searchWord);

		// searchTypeIndex 0 searches by nickname; any other value searches by mycode, the type
		// whose field requires more than two characters.
		if(searchTypeIndex == 0)
		{
			ft.addParam("search_type", "nickname");
		}
		else
		{
			ft.addParam("search_type", "mycode");
		}
		
		if (listener != null)
		{
			ft.setCompleteListener(listener);
		}
		else
		{
			ft.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							DebugManager.printLog("result.isSuccess()? " + result.isSuccess());
							if (result.isSuccess())
							{
								friendList = (FriendM) result.getResultData();

								compileFriendList();
						
								setNewListData(new FriendsSearchAdapter(getActivity(),
										friendList, cacheManager,
										searchWord, FriendsListHandler.this));

							}
							else
							{
								if (showLoading)
								{
									showLoading(false, null);
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			});
		}

		ft.start();

		if (showLoading)
		{
			this.prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	/**
	 * Loads a page of requests from /rpc/friend/list with the given status. refreshList and
	 * changeTab pass "follow" for sent and "follower" for received. On success the default
	 * handling appends a loader row, shows the empty message and installs a FriendsRequestAdapter
	 * that also gets the status.
	 */
	public void fetchFriendRequestList(final String status, long rowno, PocketColonyCompleteListener listener, boolean showLoading)
	{
		FriendThread ft =
				new FriendThread("/rpc/friend/list");
		ft.addParam("status", status);
		ft.addParam("rowcnt", ROWCNT);
		ft.addParam("rowno", rowno);

		if (listener != null)
		{
			ft.setCompleteListener(listener);
		}
		else
		{
			ft.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (result.isSuccess())
							{
								friendList = (FriendM) result.getResultData();

								compileFriendList();

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										listEmptyViewMessage.setVisibility(View.VISIBLE);

										setNewListData(new FriendsRequestAdapter(getActivity(),
												friendList, cacheManager,
												status, FriendsListHandler.this));

									}
								});
							}
							else
							{
								if (showLoading)
								{
									showLoading(false, null);
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							}
						}
					});
				}
			});
		}

		ft.start();

		if (showLoading)
		{
			this.prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	/**
	 * A null reply becomes an empty list. A positive rowno then appends one item flagged
	 * ui_loader. For example, a reply with rowno 10 and ten items ends with eleven rows, while
	 * rowno 0 leaves the list as received.
	 */
	private void compileFriendList()
	{
		if (friendList == null)
		{
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}

		// a trailing loader item marks that more rows can be fetched
		if (friendList.friendList != null && friendList.rowno > 0)
		{
			FriendM.FriendItem moreLoader = new FriendM.FriendItem();
			moreLoader.ui_loader = true;

			friendList.friendList.add(moreLoader);
		}
	}

	@Override
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Either of the two request codes returning RESULT_OK reloads the current tab, and the
		// base class then sees every result regardless.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK)
		{
			refreshList();
		}
		
		if(requestCode == 12 && resultCode == Activity.RESULT_OK)
		{
			refreshList();
		}
		
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A profile dialog event reloads the current tab so any changed friend status shows. Events
	 * from other dialogs are ignored, and all of them return true.
	 */
	@Override
	public boolean handleDialogEvent(kr.elbeza.minime.activity.dialog.AbstractCommonDialog.OnCommonDialogListener.DialogEvent event,
			int dialogId, Object data)
	{
		if (dialogId == AbstractCommonDialog.DID_PROFILE)
		{
			ProfileDialog.UserColonianIdSet idSet = (ProfileDialog.UserColonianIdSet) data;
			
			// 변경된 것이 상태 정보 이므로 전체 새로고침.
			refreshList();
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	@Override
	public Bitmap getTitleBitmap()
	{
		return null;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... data)
	{
	}
	
	/**
	 * Hides the keyboard from both search fields when the input method is currently accepting
	 * text, since either one may hold focus.
	 */
	public void onClose()
	{
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(imm.isAcceptingText())
		{
			imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}

	
	
	
	@Override
	public View getBottom()
	{

		return null;
	}

	
	@Override
	public View getTop()
	{

		return null;
	}
	
	/**
	 * Sizes the empty-list icon to 215×216 and gives the message 40-unit margins on the left, top
	 * and right, with 23-px text. It stores both views in the fields that changeTab and the fetch
	 * callbacks update.
	 */
	void fitLayoutEmptyView(View view)
	{

		// empty icon
		listEmptyViewIcon = (ImageView) view.findViewById(R.id.img_cryingboy);
		this.lllp = (android.widget.LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		this.lllp.width = (int) (this.mFactorSW * 215f);
		this.lllp.height = (int) (this.mFactorSW * 216f);
		listEmptyViewIcon.setLayoutParams(this.lllp);

		listEmptyViewMessage = (TextView) view.findViewById(R.id.i_txt_message);
		this.lllp = (android.widget.LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();

		this.lllp.setMargins((int) (this.mFactorSW * 40f), (int) (this.mFactorSW * 40f), (int) (this.mFactorSW * 40f), 0);
		listEmptyViewMessage.setLayoutParams(this.lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (this.mFactorSW * 23f));

	}

	/**
	 * Returns false at the first element of subset that superset lacks, and true otherwise. An
	 * empty subset gives true, and duplicates in subset are each checked.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	{
		for (String string : subset)
		{
			if (!superset.contains(string))
			{
				return false;
			}
		}
		return true;
	}
	
	@SuppressWarnings("unused")
	private class FriendStatusModel
	{
		public long[]	blockList;
		public long[]	frndList;
		public long[]	sInvtList;
		public long[]	rInvtList;
	}
	
	/**
	 * Asks /rpc/usr/checkLoginIdExistAuth whether registinfo.lid is already used. An
	 * existLoginidFlag of "Y" shows a notice naming the existing account. Any other success
	 * continues with sendRequestForDonut, and a failure shows the server's error text.
	 */
	private void checkIDExist()
	{
		FacebookThread ft =
				new FacebookThread(
						"/rpc/usr/checkLoginIdExistAuth");
		ft.addParam("loginid", registinfo.lid);
		ft.setCompleteListener(new PocketColonyCompleteListener()
		{

			@Override
			public void onCompleteAction(JsonResultModel result)
			{
				if (result.isSuccess())
				{
					isIDExist = (FacebookM.FacebookAuthModel) result.getResultData();
					if (isIDExist != null
							&& isIDExist.existLoginidFlag != null
							&& isIDExist.existLoginidFlag.length() > 0
							&& isIDExist.existLoginidFlag.equals("Y"))
					{
						final String existnickname = isIDExist.existnickname;
						// Any "[nickname]" in the message resource is replaced with the existing
						// account's nickname.
						final String noti = getString(R.string.m_login_fbid_exist).replace("[nickname]", existnickname);
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_ready_login), noti, 1);
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
						});
						
					}
					else
					{
						sendRequestForDonut(registinfo.lid);
					}
					
				}
				else
				{
					final Bundle bundle =
							NotificationDialog.makeBundle("",
									ErrorMessageUtil.makeErrorMessage(result));
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						}
					});
				}
				// The loading message is turned off for every outcome, after the branch above has
				// queued its UI work.
				showLoading(false, null);
			}
		});
		ft.start();
	}
	
	
	/**
	 * Saves the id to the "fb_id" preference before the request, so it stays stored even if the
	 * call fails. It then posts the id, with FBSvrToken as pw, to /rpc/setting/connectionFacebook.
	 * Success goes on to moveNext unless APPID equals "21005"; failure does nothing here.
	 */
	private void sendRequestForDonut(final String fbId)
	{
		
		ResourcesUtil.saveStringPreference("fb_id", fbId);
		
		FacebookThread ft =
				new FacebookThread("/rpc/setting/connectionFacebook");
		ft.addParam("fbid", fbId);
		ft.addParam("pw", FBSvrToken);
		ft.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(JsonResultModel result)
			{
				if (result.isSuccess())
				{
					if(!getString(R.string.APPID).equals("21005"))
						moveNext();
				}
			
			}
		});
		ft.start();
	}
	
	/**
	 * Turns off the loading message and opens a new CommonListActivity on the SETTING_FB_ACCOUNT
	 * list with TYPE_NONE_LIST, then finishes the current activity.
	 */
	public void moveNext()
	{
		this.showLoading(false, "");
		Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
		intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
		startActivity(intent);

		finish();
	}
	
}
