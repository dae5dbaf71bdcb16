/*
 * Drives a settings screen with two tabs: the user's blocked list, and a user search by nickname
 * or by code. getTop, getBody and getFooter build the scaled views and keep them in fields;
 * initList then wires the search fields and opens the block-list tab. Results arrive through
 * BlockThread and FriendThread callbacks, which post to the UI thread, store the data in listblock
 * and install a fresh SettingBlockListAdapter. An unblock is confirmed in a popup;
 * handlePopupButtons passes it to _setUserUnblock, which edits listblock in place. A search-type
 * overlay added to the background view switches the visible search field.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.adapter.SettingBlockListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.block.BlockThread;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.CommonListBodyView;

/**
 * Every pixel size below is a design value multiplied by mFactorSW and truncated to int. For
 * example, with a factor of 0.75, 22 becomes 16.5 and is stored as 16.
 */
public class SettingBlockListHandler extends AbstractBaseListUIHandler
{
	/**
	 * Sent as the row count of every page request, both to BlockThread.list and as the rowcnt
	 * parameter of the search request.
	 */
	public static final int     ROWCNT            = 20;  // 1화면에 20건 씩 보인다.
	/**
	 * ll, iv, lllp, fllp, rg, rglp and radioBtn are scratch references reused by the layout code;
	 * only the last assignment survives, and none carries state between methods.
	 */
	private LinearLayout        ll;
	private ImageView           iv;
	private LinearLayout.LayoutParams lllp;
	private Button              btnBlockList, btnBlockSearch, btnOption;
	private FrameLayout.LayoutParams    fllp, listFllp;
	private FrameLayout         fl;
	private RadioButton         radioBtn;
	private RadioGroup          rg;
	private RadioGroup.LayoutParams rglp;
	private LinearLayout      	ll_topper_search;
	/**
	 * Only one of these two fields is visible at a time: etsearch when searchTypeIndex is 0,
	 * mycodesearch otherwise.
	 */
	private EditText            etsearch, mycodesearch;
	/**
	 * Shows the blocked-user total above the list; it exists only when getBody received a non-null
	 * ListView.
	 */
	private TextView            i_txt_count;
	/**
	 * Current query, read by fechtSearchUserList and passed to each adapter; it is reset to empty
	 * on every tab change and every search-type change.
	 */
	private String              searchWord    = "";
	/**
	 * Message inside the list's empty view, set up by fitLayoutEmptyView; it stays INVISIBLE until
	 * a result has arrived, so no "none" text shows while loading.
	 */
	private TextView            listEmptyViewMessage;
	private ListView            listView       = null;
	private CommonListBodyView  body           = null;
	private ImageCacheManager   cacheManager;
	/**
	 * Holds whichever list the last default callback loaded, blocked users or search results; the
	 * unblock callback decrements and edits this same object.
	 */
	private FriendM             listblock      = null;
	/**
	 * Written by _setUserUnblock before the request and read by its callback to find the row to
	 * remove.
	 */
	private int                 blockUserId    = -1;
	private String[]            searchTypeNames;
	/**
	 * 0 selects nickname search; any other value selects code search. It is also the offset from
	 * R.id.i_rdo_1 of the checked radio button.
	 */
	private int                 searchTypeIndex = 0;
	/**
	 * The tab button now selected; _changeTab compares against it to ignore a repeated tap.
	 */
	private View                curTabButton = null;
	private boolean             fromProfile  = false;
	private RadioGroup orderOptionList = null;
	/**
	 * Overlay created once in showOrderOption and reused; it counts as shown while the background
	 * has more than one child.
	 */
	private FrameLayout         orderOptionLayer = null;

	/**
	 * Set in getBody; _hideInput checks it for null because it is absent before the body is built.
	 */
	InputMethodManager imm ;

	/**
	 * Decodes the title image from resources on every call.
	 */
	@Override
	public Bitmap getTitleBitmap()
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_block);
	}

	/**
	 * Inflates the header with its title strip and the search row, and sizes each piece with the
	 * scale factor. The search row, both edit fields and the option button are kept in fields
	 * because _changeTab and the editor listeners use them later. The option button starts GONE
	 * and is shown only by the search tab.
	 */
	@Override
	public View getTop()
	{
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_blocklist_top, null);

		// ----------------------------------------
		//  Upper
		// ----------------------------------------
		ll = (LinearLayout) view.findViewById(R.id.bg_popuplist_1);
		// The title strip is 22 scaled units high with 15-unit side margins; the corner images are
		// 22 square.
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (mFactorSW * 22);
		lllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (mFactorSW * 22);
		lllp.height = (int) (mFactorSW * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (mFactorSW * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (mFactorSW * 22);
		lllp.height = (int) (mFactorSW * 22);
		iv.setLayoutParams(lllp);
		// ----------------------------------------
		//  Search
		// ----------------------------------------

		ll_topper_search = (LinearLayout) view.findViewById(R.id.bg_popuplist_2);
		// Side margins match the title strip so the search row lines up under it.
		lllp = (LinearLayout.LayoutParams) ll_topper_search.getLayoutParams();
		lllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);
		ll_topper_search.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (mFactorSW * 22);
		iv.setLayoutParams(lllp);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (mFactorSW * 22);
		iv.setLayoutParams(lllp);

		fl = (FrameLayout) view.findViewById(R.id.i_lay_search_plus_count);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (mFactorSW * 68);
		fl.setLayoutParams(lllp);

		etsearch = (EditText) view.findViewById(R.id.i_edt_search);
		fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
		fllp.width = (int) (mFactorSW * 357);
		fllp.height = (int) (mFactorSW * 50);
		etsearch.setLayoutParams(fllp);
		etsearch.setPadding((int) (mFactorSW * 11), 0, (int) (mFactorSW * 10), 0);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as raw pixels rather
		// than being scaled again as sp.
		etsearch.setTextSize(0, (int) (mFactorSW * 24));
		mycodesearch = (EditText) view.findViewById(R.id.i_mycode_search);
		fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
		fllp.width = (int) (mFactorSW * 357);
		fllp.height = (int) (mFactorSW * 50);
		mycodesearch.setLayoutParams(fllp);
		mycodesearch.setPadding((int) (mFactorSW * 11), 0, (int) (mFactorSW * 10), 0);
		mycodesearch.setTextSize(0, (int) (mFactorSW * 24));
		btnOption = (Button) view.findViewById(R.id.i_btn_option);
		fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
		fllp.width = (int) (mFactorSW * 188);
		fllp.height = (int) (mFactorSW * 64);
		fllp.leftMargin = (int) (mFactorSW * 15);

		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int) (mFactorSW * 20), (int) (mFactorSW * 10), (int) (mFactorSW * 18), 0);
		btnOption.setTextSize(0, (int) (mFactorSW * 26));

		// Hidden here; _changeTab makes it visible and places it when the search tab opens.
		btnOption.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Wraps the given ListView in a vertical layout with the count label above it and adds that
	 * layout to a CommonListBodyView. The label and the wrapping exist only when view is non-null,
	 * and later code uses i_txt_count without a check. It also obtains the InputMethodManager used
	 * by _hideInput.
	 */
	@Override
	public View getBody(View view)
	{
		listView = (ListView)view;
		this.setBackgroundColor(0xffE1CDFD);
        mBtnHeaderBack.setVisibility(View.VISIBLE);

		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		//////////////////////////////////////////
		// common body
		body = new CommonListBodyView( getActivity()
				                     , ListId.BLOCK_LIST
				                     , mRmpManager
									 );
		// Only the middle background of the common body is used; the top and bottom pieces are
		// hidden.
		body.setBgBottomVisibility(View.GONE);
		body.setBgTopVisibility(View.GONE);
		body.setBgContentVisibility(View.VISIBLE);

		ll  = (LinearLayout) body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.topMargin    = (int)(mFactorSW*10);
        fllp.bottomMargin = (int)(mFactorSW*5);

        ll.setLayoutParams(fllp);
		if(listView != null) {
			// selector -> 어둡게 변하는 현상 쓰고 있지 않으므로 필요없다.
	 	    listView.setSelector(new ColorDrawable(0));

	 	    // 구분선 -> 그리기
	 	    listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
	 	    // A transparent selector stops rows from darkening on press, and the custom divider is
	 	    // 4 scaled pixels thick.
	 	    listView.setDividerHeight((int)(mFactorSW*4));

	 	    ll = new LinearLayout(getActivity());
	 	    ll.setOrientation(LinearLayout.VERTICAL);

	 	    LinearLayout.LayoutParams common = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	 	                               // The count label is fixed at 558 by 42 scaled pixels; the
	 	                               // list below takes the remaining height through weight 1.
	 	                               common.width  = (int)(mFactorSW * 558);
									   common.height = (int)(mFactorSW *  42);
	 	                               i_txt_count = new TextView(getActivity());
			                           i_txt_count.setBackgroundResource(R.drawable.bg_kensaku_info);
	 	                               i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			                           i_txt_count.setTextSize(0, (int) (mFactorSW * 24));
			                           i_txt_count.setGravity(Gravity.CENTER);
			                           ll.addView(i_txt_count, common);

	 	                               common = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	 	                               common.weight     = 1.0f;
	 	                               common.setMargins( (int)(mFactorSW * 2)
	 	                            		            , (int)(mFactorSW * 2)
	 	                            		            , (int)(mFactorSW * 2)
	 	                            		            , (int)(mFactorSW * 2)
	 	                            		            );
	 	                               ll.addView(listView, common);

			 	                       // Starts hidden; the block-list tab shows it and the search
			 	                       // tab hides it again.
			 	                       i_txt_count.setVisibility(View.GONE);
	 	                               listFllp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT
	 	                            		                                  , ViewGroup.LayoutParams.MATCH_PARENT
	 	                            		                                  , Gravity.LEFT | Gravity.TOP
	 	                            		                                  );
	 	                               // Margins of 41, 10, 41 and 5 scaled pixels inset the list
	 	                               // and label inside the body frame.
	 	                               listFllp.setMargins( (int)(mFactorSW * 41)
	 	                            		              , (int)(mFactorSW * 10)
	 	                            		              , (int)(mFactorSW * 41)
	 	                            		              , (int)(mFactorSW *  5)
	 	                            		              );
				                       body.addView(ll, listFllp);
		}

		return body;
	}

	/**
	 * Inflates the footer holding the two tab buttons. Their ids are the ones handleButtons routes
	 * to _changeTab. The 80-unit top padding moves each label down within its 140-unit height.
	 */
	@Override
	public View getFooter()
	{
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_setting_block_list, null);
		view.setPadding((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), (int) (mFactorSW * 10));
		btnBlockList = (Button) view.findViewById(R.id.i_btn_block_list);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btnBlockList, (int)(305*mFactorSW), (int)(140*mFactorSW));
		btnBlockList.setPadding(0, (int) (mFactorSW * 80), 0, 0);
		btnBlockList.setTextSize(0, (int) (mFactorSW * 18));

		btnBlockSearch = (Button) view.findViewById(R.id.i_btn_block_search);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btnBlockSearch, (int)(307*mFactorSW), (int)(140*mFactorSW));
		btnBlockSearch.setPadding(0, (int) (mFactorSW * 80), 0, 0);
		btnBlockSearch.setTextSize(0, (int) (mFactorSW * 18));

		return view;
	}

	/**
	 * Must run after getTop, getBody and getFooter, because it uses etsearch, mycodesearch and
	 * btnBlockList, and _changeTab uses ll_topper_search, i_txt_count and listView. It picks the
	 * entry animation, adds the empty view, attaches one editor listener to each search field and
	 * opens the block-list tab.
	 */
	@Override
	public void initList(ListView view, Bundle bundle)
	{
		cacheManager =  ImageCacheManager.getInstance();

		// A caller sets this extra when opening from a profile; it chooses a pop-in animation here
		// and the matching exit animation in onBackPressed.
		fromProfile = bundle.getBoolean("ba_from_profile", false);
		if (fromProfile) {
			overridePendingTransition(R.anim.ani_enter, 0);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// The empty view is added to the list's parent and registered with setEmptyView, so the
		// ListView toggles its visibility by itself whenever the adapter is empty. It starts GONE
		// so nothing flashes before the first adapter is set.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text, null);

		ViewGroup.LayoutParams fparm = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT
				 											     , ViewGroup.LayoutParams.MATCH_PARENT
				 											     );
		layout.setLayoutParams(fparm);
		layout.setVisibility(View.GONE);
		// Also stores listEmptyViewMessage, which must be set before _changeTab runs below.
		fitLayoutEmptyView(layout);
		((ViewGroup) view.getParent()).addView(layout);
		view.setEmptyView(layout);

		etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts an IME search, next or done action with no key event, or a hardware
				// Enter or soft-right key. Returning false for anything else leaves other editor
				// actions to the default handling.
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) || (event != null &&(event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// A key produces a down and an up event; only the down event searches, and the
					// up event is still consumed so it triggers nothing else.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
					searchWord = v.getText().toString();
					// No length check for nicknames; an empty word is dropped inside
					// fechtSearchUserList.
					fechtSearchUserList(0, null, true);

					return true;
				}
				return false;
			}
		});
		mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) || (event != null &&(event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
					searchWord = v.getText().toString();
					// A code must be at least three characters: "ab" shows the notification dialog
					// and sends nothing, while "abc" searches from row 0.
					if (!searchWord.equals("") && searchWord.length() > 2)
						fechtSearchUserList(0, null, true);
					else {
						Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02),
																						getString(R.string.l_friend_search_err));
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
					}
					return true;
				}
				return false;
			}
		});

		// Opening the list tab here triggers the first block-list request with the loading
		// indicator.
		_changeTab(btnBlockList);
	}

	/**
	 * Hides the keyboard first so it does not stay open over the screen the user returns to.
	 */
	@Override
	public boolean onClosePressed()
	{
		_hideInput();
		this.closeActivity();
        return true;
	}

	/**
	 * Back first dismisses the search-type overlay if it is shown, and only otherwise leaves the
	 * screen. The exit animation mirrors the one chosen in initList from fromProfile. Always
	 * returns true, so the event is consumed in both cases.
	 */
	@Override
	public boolean onBackPressed()
	{
		// The background normally has a single child; a second one means orderOptionLayer is
		// attached.
		if (getBackground().getChildCount() > 1)
			getBackground().removeView(orderOptionLayer);
		else
		{
			_hideInput();
			SettingBlockListHandler.this.finish();
			if (fromProfile) {
				overridePendingTransition(0, R.anim.ani_exit);
			} else
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return true;
	}

	/**
	 * Both fields are cleared because either one may hold focus, depending on searchTypeIndex.
	 */
	private void _hideInput() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}

	/**
	 * Routes the two tab buttons to _changeTab and the option button to the overlay toggle; false
	 * leaves any other view for other handling.
	 */
	@Override
	public boolean handleButtons(View v)
	{
		if( v.getId() == R.id.i_btn_block_list || v.getId() == R.id.i_btn_block_search) {
			_changeTab(v);
			return true;
		}
		else if (v.getId() == R.id.i_btn_option) {
			toggleOrderOption();
			return true;
		}
		return false;
	}
	/**
	 * Hiding through this path also re-enables the close button.
	 */
	private void toggleOrderOption()
	{
		if (getBackground().getChildCount() > 1)
		{
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else
			showOrderOption();
	}

	/**
	 * Builds the overlay once, with a translucent black backdrop (alpha 0x77) that closes it on
	 * tap. The popup content is re-inflated on every show after removeAllViews, so it never holds
	 * two copies. The padding of 41 by 203 scaled pixels places the popup near the option button.
	 */
	private void showOrderOption()
	{
		if (orderOptionLayer == null)
		{
			orderOptionLayer = new FrameLayout(getBaseContext());
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		orderOptionLayer.removeAllViews();

		FrameLayout popupWrap = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);
		fitLayoutSearchOptionList(popupWrap);

		orderOptionList = (RadioGroup)popupWrap.findViewById(R.id.rdo_group);
        // The radio ids are treated as consecutive, so index 0 maps to i_rdo_1 and index 1 to
        // i_rdo_2. check runs before the listener is set, so restoring the selection fires no
        // change.
        orderOptionList.check(searchTypeIndex + R.id.i_rdo_1);
        orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing the type clears both fields and the query, then updates the option
				// label and shows the matching field. The list is not refreshed, so old results
				// stay until the next search.
				etsearch.setText("");
				mycodesearch.setText("");
				searchWord = "";
				hideOrderOption();
        		searchTypeIndex = checkedId - R.id.i_rdo_1;
        		((Button)findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
        		if (searchTypeIndex == 0) {
        			etsearch.setVisibility(View.VISIBLE);
					mycodesearch.setVisibility(View.GONE);
				}else {
					etsearch.setVisibility(View.GONE);
					mycodesearch.setVisibility(View.VISIBLE);
				}
			}
        });

		orderOptionLayer.addView(popupWrap, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		orderOptionLayer.setPadding((int)(mFactorSW *   41)
				                  , (int)(mFactorSW *  203)
								  , 0
								  , 0
								  );

		FrameLayout background = getBackground();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		background.addView(orderOptionLayer, layoutParams);
	}

	/**
	 * Only removes the overlay if it is attached; it leaves the close button's enabled state
	 * unchanged.
	 */
	private void hideOrderOption()
	{
		if ( getBackground().getChildCount() > 1)
			getBackground().removeView(orderOptionLayer);
	}

	/**
	 * Only a positive press on the remove-block popup is handled; userData must carry the user id
	 * as an Integer.
	 */
	@Override
	public boolean handlePopupButtons(View v, int id_dlg, Object userData)
	{
		if (id_dlg == AbstractCommonDialog.POP_REQ_REMOVE_BLOCK_SET)
			if (v.getId() == R.id.i_btn_positive){
				_setUserUnblock((Integer)userData);
				return true;
			}

		return false;
	}

	/**
	 * Delegates to the hosting activity, which must be an AbstractActivity.
	 */
	public void loadToMoveToPlanet(int planetId, String countryIso3166) {
		((AbstractActivity)getActivity()).loadToMoveToPlanet(planetId, countryIso3166);
	}
	/**
	 * 탭을 변경한다.
	 * @param v : 탭 뷰
	 */
	private synchronized void _changeTab(View v) {
		// Switches the highlighted tab and rebuilds the top and list area for it. A tap on the
		// current tab returns at once, so no duplicate request is sent. The previous button is
		// reset to the inactive colour only when the new view is one of the two tabs. searchWord
		// is cleared on every change.
		if (curTabButton == v)
			return;

		if (curTabButton != null) {
			if (v.getId() == R.id.i_btn_block_list || v.getId() == R.id.i_btn_block_search) {
				((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
				curTabButton.setSelected(false);
			}
		}
		curTabButton = v;
		((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);
		searchWord = "";

		// The list tab hides the search row, shows the count label and requests the first page of
		// blocked users from row 0.
		if (v.getId() == R.id.i_btn_block_list) {
			ll_topper_search.setVisibility(View.GONE);
			i_txt_count.setVisibility(View.VISIBLE);

			listEmptyViewMessage.setText(R.string.i_list_emp_block_user_none);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			fetchBlockUserList(0, null, true);
		} else if (v.getId() == R.id.i_btn_block_search) {
			// The search tab starts with an empty message and empty fields. It positions the
			// fields at 204 scaled pixels, right of the option button, and loads the type names
			// once from resources.
			listEmptyViewMessage.setText("");
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			ll_topper_search.setVisibility(View.VISIBLE);
			i_txt_count.setVisibility(View.GONE);
			etsearch.setText("");
			mycodesearch.setText("");

			fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
			fllp.width = (int)(mFactorSW * 357);
			fllp.height = (int)(mFactorSW * 50);
			fllp.leftMargin = (int)(mFactorSW * 204);
			etsearch.setLayoutParams(fllp);
			fllp = (FrameLayout.LayoutParams)mycodesearch.getLayoutParams();
			fllp.width = (int)(mFactorSW * 357);
			fllp.height = (int)(mFactorSW * 50);
			fllp.leftMargin = (int)(mFactorSW * 204);
			mycodesearch.setLayoutParams(fllp);

			fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
			fllp.width = (int)(mFactorSW * 188);
			fllp.height = (int)(mFactorSW * 64);
			fllp.leftMargin = (int)(mFactorSW * 1);
			btnOption.setLayoutParams(fllp);
			btnOption.setVisibility(View.VISIBLE);
			if (searchTypeNames == null) {
				searchTypeNames = getResources().getStringArray(R.array.a_search_type);
			}

			btnOption.setText(searchTypeNames[searchTypeIndex]);
			if(searchTypeIndex == 0){
				etsearch.setVisibility(View.VISIBLE);
				mycodesearch.setVisibility(View.GONE);
			}
			else{
				etsearch.setVisibility(View.GONE);
				mycodesearch.setVisibility(View.VISIBLE);
			}
			// An adapter with null data empties the list until a search returns; the final true
			// marks search mode for the adapter.
			listView.setAdapter(new SettingBlockListAdapter(getActivity(), null, cacheManager, searchWord, this, true));
		} else
			return;
	}

	/**
	 * Requests one page of blocked users, starting at rowno. A negative rowno returns at once,
	 * without a request or a loading indicator. A caller-supplied listener receives the result as
	 * is; without one, the default callback replaces listblock and the adapter, and shows the
	 * count. The loading indicator is turned on after the request starts, and the default callback
	 * turns it off.
	 */
	public void fetchBlockUserList( long rowno
			                      , PocketColonyCompleteListener listener
			                      , boolean loading
			                      )
	{
		if( rowno < 0 ) {
			return;
		}

		if( listener != null ) {
			BlockThread.list(rowno, ROWCNT, listener);
		} else {
			BlockThread.list(rowno, ROWCNT, new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							if( result.success ) {
								// The total is shown for the whole list, not for this page.
								// blockList becomes friendList, the list the adapter reads, as the
								// same list object.
								listblock = (FriendM)result.getResultData();
				    	    	final int count = listblock.totalcnt;
				    	    	i_txt_count.setText(getString(R.string.f_current_blocked_user, count));
				    	    	if(listblock != null && listblock.blockList != null) {
				    	    		listblock.friendList	= listblock.blockList;
				    	    		// A positive rowno in the reply means more rows remain, so a
				    	    		// row flagged ui_loader is appended for the adapter to show as
				    	    		// a next-page loader.
				    	    		if ( listblock.rowno > 0 ) {
				    	    			// loader row for the next page
					    	    		final FriendM.FriendItem fi = new FriendM.FriendItem();
					    	    		fi.ui_loader = true;
					    				listblock.friendList.add(fi);
				    	    		}
				    	    	}
				    	    	runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listEmptyViewMessage.setVisibility(View.VISIBLE);
										// false selects block-list mode in the adapter, unlike the
										// search results.
										listView.setAdapter(new SettingBlockListAdapter(getActivity(), listblock, cacheManager, searchWord, SettingBlockListHandler.this, false));
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// An empty title with a message built from the result is
										// shown on any failure; the list is left unchanged.
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												            NotificationDialog
												            				  .makeBundle(""
																				             ,	ErrorMessageUtil.makeErrorMessage(result)
																				             )
												            				  );
									}
								});
							}
						}
					});
				}
			});
		}

		if(loading){
			showLoading(true, "");
		}
	}

	/**
	 * Blocks the user with the given id. On success nothing in this screen changes; on failure an
	 * error dialog with the server message is shown. The indicator turned on after the call is
	 * turned off in the callback in both cases.
	 */
	public void setUserBlock(int friendId) {
		BlockThread.doBlock( friendId
				           , new PocketColonyCompleteListener() {
									@Override
									public void onCompleteAction(final JsonResultModel result) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if( ! result.success ) {
													showDialog(AbstractCommonDialog.DID_NOTIFICATION,
																			NotificationDialog
																			.makeBundle(
																					getString(
																							R.string.l_error
																							),
																					result.getMessage(),
																					1)
																			);
												}
												showLoading(false, "");
											}
										});
									}
				           });

		showLoading(true, "");
	}

	/**
	 * Unblocks one user and updates the screen from the reply. On success the total drops by one
	 * and the label is rewritten. The matching row is then removed from listblock.friendList and
	 * the current adapter is told to redraw. On failure only a dialog is shown.
	 */
	private void _setUserUnblock(final int friendId) {
		blockUserId = friendId;
		BlockThread.unBlock( friendId
				           , new PocketColonyCompleteListener() {
									@Override
									public void onCompleteAction(final JsonResultModel result) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if( result.success ) {
													listblock.totalcnt--;
												    i_txt_count.setText(getString(R.string.f_current_blocked_user, listblock.totalcnt));
													FriendM.FriendItem friend = new FriendM.FriendItem();
													// The loop does not stop at a match, so if two rows
													// share the id the last one is removed. With no
													// match, the placeholder item is removed only if its
													// mid is positive.
													for( FriendM.FriendItem f : listblock.friendList ) {
														if( f.mid == blockUserId ) {
															friend = f;
														}
													}
													if( friend != null && friend.mid > 0 ) {
														listblock.friendList.remove(friend);
														((SettingBlockListAdapter)listView.getAdapter()).notifyDataSetChanged();
													}
												} else {
													showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog
																									.makeBundle(""
																											  , ErrorMessageUtil.makeErrorMessage(result)
																											  )
																									);
												}
												showLoading(false, "");
											}
										});

									}
				           });

		showLoading(true, "");
	}

	/**
	 * Sends a user search for searchWord, by nickname or code as searchTypeIndex selects, asking
	 * for 20 rows in ascending order from rowno. A negative rowno or an empty word returns before
	 * any request. The loading flag both shows the indicator and decides whether a failure is
	 * reported. A quiet call with loading false fails silently.
	 */
	public void fechtSearchUserList( long rowno
			                       , PocketColonyCompleteListener listener
			                       , final boolean loading
			                       ) {
		if( rowno < 0 ) {
			return;
		}

		if( "".equals(searchWord) ) {
			return;
		}
		// Set before the request, so a reply with no rows shows the no-result text centred in the
		// empty view.
		listEmptyViewMessage.setText(R.string.i_list_search_no_result);
		listEmptyViewMessage.setGravity(Gravity.CENTER);

		FriendThread fT = new FriendThread( "/rpc/friend/searchuser" );
		fT.addParam("rowcnt", ROWCNT);
		fT.addParam("rowno", rowno);
		fT.addParam("order", "asc");
		fT.addParam("search_word", searchWord);
		if( searchTypeIndex == 0  ) {
			fT.addParam("search_type", "nickname");
		}else {
			fT.addParam("search_type", "mycode");
		}

		if( listener != null ) {
			// A caller-supplied listener replaces the default handling entirely; it must be set
			// before start.
			fT.setCompleteListener(listener);
		} else {
			fT.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
				@Override
				@Deprecated
				public void onComplete(JsonResultModel result, Object object) {
					// Nothing ... This method is Deprecated
				}
				// On success listblock is replaced by the reply, with a new empty FriendM when
				// none came back, so the adapter always gets an object.
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if( result.success ) {
								listblock = null;
								listblock = (FriendM)result.getResultData();
								if( listblock == null ) {
									listblock = new FriendM();
								}

			    	    	    // The loader row is added only when a list came back and the
			    	    	    // reply's rowno is positive, meaning a next page exists.
			    	    	    if( listblock.friendList != null
			    	        	 && listblock.rowno > 0
			    	        	  ) {
									final FriendM.FriendItem fi = new FriendM.FriendItem();
									fi.ui_loader = true;
									listblock.friendList.add(fi);
			    	    	    }
								listEmptyViewMessage.setVisibility(View.VISIBLE);
								listView.setAdapter(new SettingBlockListAdapter(getActivity(), listblock, cacheManager, searchWord, SettingBlockListHandler.this, true));
							} else {
								// Errors are shown only for requests that displayed the loading
								// indicator.
								if( loading ) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog
											            				  .makeBundle(""
																		             , ErrorMessageUtil.makeErrorMessage(result)
																		             )
											            				  );
								}
							}
							showLoading(false, "");
						}
					});
				}

			});
		}
		// The request runs only after all parameters and the listener are in place.
		fT.start();

		if (loading){
			showLoading(true, "");
		}
	}

	/**
	 * No UI actions are handled on this screen.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID eID, Object... data) {
	}

	/**
	 * Row taps are not handled here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		return;
	}

    /**
     * Empty override; nothing is released when the object is collected.
     */
    @Override
    public void finalize() {
    }

	/**
	 * Returns null, so no view of this kind is built here.
	 */
	@Override
	public View getBottom()
	{
		return null;
	}

	/**
	 * Returns null, so no view of this kind is built here.
	 */
	@Override
	public View getHeader()
	{
		return null;
	}

	/**
	 * Sizes the search-type popup from scaled design units. It is a frame of corner, edge and
	 * middle images around a radio group, with a pointer image between the two top-middle strips.
	 * Each image's bitmap is registered through mRmpManager rather than set directly. The body is
	 * 272 by 200 scaled pixels.
	 */
	void fitLayoutSearchOptionList(View popupWrap) {
		// UI update
		ll = (LinearLayout) popupWrap.findViewById(R.id.bg_option);
		// The radio group is offset 19 by 48 scaled pixels so it sits inside the frame's 34-unit
		// edges and 25-unit top offset.
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.width   =   (int)(mFactorSW *  272);
		fllp.height  =   (int)(mFactorSW *  200);
		ll.setLayoutParams(fllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_lu
				);

		LayoutUtil.setPositionAndSize(
				  LayoutUtil.LayoutType.LINEAR
				, iv
				, 0
				, (int)(mFactorSW *  25)
				, (int)(mFactorSW *  34)
				, (int)(mFactorSW *  34)
				);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_middle_up
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height  =   (int)(mFactorSW *  34);
		lllp.topMargin = (int)(mFactorSW *  25);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_sankaku
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width  =   (int)(mFactorSW *  46);
		lllp.height =   (int)(mFactorSW *  59);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_middle_up
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height  =   (int)(mFactorSW *  34);
		lllp.topMargin = (int)(mFactorSW *  25);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_ru
				);
		LayoutUtil.setPositionAndSize(
				  LayoutUtil.LayoutType.LINEAR
				, iv
				, 0
				, (int)(mFactorSW *  25)
				, (int)(mFactorSW *  34)
				, (int)(mFactorSW *  34)
				);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_middle_left
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_middle_right
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(mFactorSW * 34);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_ld
				);
		LayoutUtil.setPositionAndSize(
				  LayoutUtil.LayoutType.LINEAR
				, iv
				, 0, 0
				, (int)(mFactorSW *  34)
				, (int)(mFactorSW *  46)
				);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_middle_down
				);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(mFactorSW * 46);
		iv.setLayoutParams(lllp);

		iv = (ImageView) popupWrap.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(
				  iv
				, R.drawable.bg_y_popup_rd
				);
		LayoutUtil.setPositionAndSize(
				  LayoutUtil.LayoutType.LINEAR
				, iv
				, 0
				, 0
				, (int)(mFactorSW *  34)
				, (int)(mFactorSW *  46)
				);

		// RadioGroup popup
		rg = (RadioGroup) popupWrap.findViewById(R.id.rdo_group);
		fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		fllp.leftMargin = (int)(mFactorSW * 19);
		fllp.topMargin  = (int)(mFactorSW * 48);
		rg.setLayoutParams(fllp);

		// Both options get the same 230 by 64 size, a 26-pixel text size and a 12-unit left
		// padding.
		radioBtn = (RadioButton) popupWrap.findViewById(R.id.i_rdo_1);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width  = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(0, (int)(mFactorSW * 26));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * 12));

		radioBtn = (RadioButton) popupWrap.findViewById(R.id.i_rdo_2);
		rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
		rglp.width  = (int)(mFactorSW * 230);
		rglp.height = (int)(mFactorSW * 64);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(0, (int)(mFactorSW * 26));
		setRadioBtnPanding(radioBtn, (int)(mFactorSW * 12));
	}

	/**
	 * Replaces only the left padding and keeps the view's current top, right and bottom padding.
	 */
	void setRadioBtnPanding(View v, int left) {
		int padding = v.getPaddingLeft();
		int top = v.getPaddingTop();
		int right = v.getPaddingRight();
		int bottom= v.getPaddingBottom();
		v.setPadding(left, top, right, bottom);
	}

	/**
	 * Finds the message view inside the empty layout and stores it in listEmptyViewMessage, so it
	 * must run before any method that sets that message.
	 */
	void fitLayoutEmptyView(View popupWrap) {
		// UI update
		listEmptyViewMessage = (TextView) popupWrap.findViewById(R.id.i_txt_message);
		// Margins of 40 scaled pixels on the left, top and right keep the text off the frame
		// edges, and the size is set in raw pixels.
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int) (mFactorSW * 40), (int) (mFactorSW * 40), (int) (mFactorSW * 40), 0);
		listEmptyViewMessage.setLayoutParams(lllp);

		listEmptyViewMessage.setTextSize(0, (int) (mFactorSW * 26));
	}
}
