/*
 * Drives a list screen that shows either the user's friends, fetched page by page from
 * "/rpc/friend/searchfriend", or helpers, fetched from "/rpc/social/helperlist". In selection mode
 * it returns the tapped entry to the calling activity. The framework first builds the header and
 * body views. initList then reads the launch bundle, fixes the mode and origin screen, wires the
 * empty view and the search box, and starts the first request. Each request completion runs on the
 * UI thread, stores the response in friendList or helpAdaList, and passes a new
 * FriendsOnlyListAdapter to setNewListData. The sort popup is an overlay added to and removed from
 * the background frame, and its chosen index is saved in CommonServiceLocator for the next launch.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.FriendsOnlyListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.service.social.HelperListThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.CommonListBodyView;

/**
 * Views are looked up once and kept in fields for later methods. The LayoutParams fields are
 * scratch holders that are reassigned for each view being sized.
 */
public class FriendsOnlyListHandler extends AbstractBaseListUIHandler {

    /**
     * Extra key under which onItemClick puts the chosen FriendItem into the result intent.
     */
    public static final String BUNDLE_KEY_O_FRIEND_DATA = "friend";
    /**
     * Bundle key holding the ListId of the screen that opened this one; initList uses it to choose
     * between friend mode and helper mode.
     */
    public static final String BUNDLE_KEY_I_SCREEN_ID = "screenid";
    /**
     * Passed to the helper-list adapter in the argument slot where friend searches pass the search
     * word.
     */
    public static final String BUNDLE_KEY_TREEHELPER = "bundlekeytreehelper";
    /**
     * Sent as "rowcnt" on both requests, so each page asks for at most 20 rows.
     */
    public static final int ROWCNT = 20;

    /**
     * Scratch LayoutParams, overwritten for each view in the sizing code; their value is
     * meaningless between statements.
     */
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private RadioGroup.LayoutParams rglp;
    /**
     * Placement of the list column inside the body view; it is built only when getBody receives a
     * list.
     */
    private FrameLayout.LayoutParams listFllp;

    private TextView titleText;

    
    private Button btn;
    private Button btnOption;
    private FrameLayout fl;
    private ImageView iv;
    private EditText etsearch;
    private LinearLayout ll;
    private TextView tv;

    private RadioButton radioBtn;
    private RadioGroup rg;
    /**
     * Helper-list response. Its helperList is copied into friendList so onItemClick can index it
     * the same way it indexes friends.
     */
    private FriendM helpAdaList;

    /**
     * Origin screen from the launch bundle. PRESENT_MSG loads friends with search and sort,
     * HELPER_LIST loads helpers, and any other value, including null, loads nothing.
     */
    private AbstractBaseListUIHandler.ListId fromScreenId;

    /**
     * Both are filled by fitLayoutEmptyView from the inflated empty view and stay null until
     * initList has called it.
     */
    private ImageView listEmptyViewLogo;
    private TextView listEmptyViewMessage;
    private ImageCacheManager cacheManager;

    /**
     * Sort-button labels, loaded once from R.array.a_friend_order and indexed by
     * orderCriteriaIndex.
     */
    private String[] shortConditionNames;

    // -- Filters
    private boolean selectionMode;
    /**
     * One index is shared by shortConditionNames, FriendThread.ORDER_CRITERIA and the radio ids
     * counted from R.id.i_rdo_1, so it must stay in range for all three. initList replaces this
     * default 0 with the saved value.
     */
    private int orderCriteriaIndex = 0;
    /**
     * Last word submitted from the search box; a sort change reissues the search with it. Empty
     * means no filter.
     */
    private String searchWord = "";

    /**
     * Rebuilt from a freshly inflated panel each time the popup opens.
     */
    private RadioGroup orderOptionList = null;
    /**
     * Dimmed overlay, created on first use and reused. Whether the background frame has more than
     * one child is the test used everywhere for "popup open".
     */
    private FrameLayout orderOptionLayer = null;

    /**
     * Read from "ba_userid" in the bundle and only stored.
     */
    private int targetUserId;

    /**
     * Latest friend search response. Each successful request replaces it; pages are not merged.
     */
    private FriendM friendList = null;

    /**
     * Count label above the list, created in getBody. initList and the search callback write to
     * it, so getBody must have run with a list before either.
     */
    private TextView i_txt_count;


    /**
     * Only the header and body are supplied; the top, bottom, title bitmap and footer getters all
     * return null.
     */
    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    /**
     * finalize and onRequestUiAction have empty bodies and call no super method.
     */
    @Override
    public void finalize() {

    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID alslActionId, Object... objects) {

    }

    /**
     * Inflates hdr_friends_list and scales each piece from base pixel values by mFactorSW. With
     * mFactorSW 1.5, the title bar height of 120 becomes 180, and the top margin of 7 becomes 10
     * because the int cast truncates 10.5.
     */
    @Override
    public View getHeader() {
        View headerLayout = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.hdr_friends_list, null);

        this.fl = (FrameLayout) headerLayout.findViewById(R.id.i_lay_title);
        this.mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
        // Each getLayoutParams result is cast to its parent container's params type, so the XML
        // parent of each view must match the cast used here.
        this.lllp = (LinearLayout.LayoutParams) this.fl.getLayoutParams();
        this.lllp.height = (int) (120 * this.mFactorSW);
        this.fl.setLayoutParams(this.lllp);


        iv = (ImageView) headerLayout.findViewById(R.id.title_friends);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.title_poketomo);
        this.fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        this.fllp.width = (int) (380 * this.mFactorSW);
        this.fllp.height = (int) (68 * this.mFactorSW);
        this.fllp.leftMargin = (int) (130 * this.mFactorSW);
        this.fllp.topMargin = (int) (7 * this.mFactorSW);
        iv.setLayoutParams(this.fllp);


        // The same btn field is reused for the back and close buttons. Only their sizes are set
        // here; back clicks reach handleButtons.
        btn = (Button) headerLayout.findViewById(R.id.i_btn_backe);
        this.fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        this.fllp.width = (int) (70 * this.mFactorSW);
        this.fllp.height = (int) (74 * this.mFactorSW);
        this.fllp.leftMargin = (int) (18 * this.mFactorSW);
        this.fllp.topMargin = (int) (10 * this.mFactorSW);
        btn.setLayoutParams(this.fllp);

        btn = (Button) headerLayout.findViewById(R.id.i_btn_close);
        this.fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        this.fllp.width = (int) (72 * this.mFactorSW);
        this.fllp.height = (int) (78 * this.mFactorSW);
        this.fllp.leftMargin = (int) (552 * this.mFactorSW);
        this.fllp.topMargin = (int) (10 * this.mFactorSW);
        btn.setLayoutParams(this.fllp);

        // title part
        this.ll = (LinearLayout) headerLayout.findViewById(R.id.bg_popuplist_1);
        // The header frame is made of corner and edge strips 22 scaled units thick, with 15-unit
        // side margins.
        this.lllp = (LinearLayout.LayoutParams) this.ll.getLayoutParams();
        this.lllp.height = (int) (22 * this.mFactorSW);
        this.lllp.setMargins((int) (15 * this.mFactorSW), 0,
                (int) (15 * this.mFactorSW), 0);
        this.ll.setLayoutParams(this.lllp);

        iv = (ImageView) headerLayout.findViewById(R.id.bg_popuplist_lt);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (22 * this.mFactorSW);
        this.lllp.height = (int) (22 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) headerLayout.findViewById(R.id.bg_popuplist_mt);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.height = (int) (22 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) headerLayout.findViewById(R.id.bg_popuplist_rt);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (22 * this.mFactorSW);
        this.lllp.height = (int) (22 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        // middle part
        this.ll = (LinearLayout) headerLayout.findViewById(R.id.bg_popuplist_2);
        this.lllp = (LinearLayout.LayoutParams) this.ll.getLayoutParams();
        this.lllp.setMargins((int) (15 * this.mFactorSW), 0,
                (int) (15 * this.mFactorSW), 0);
        this.ll.setLayoutParams(this.lllp);

        iv = (ImageView) headerLayout.findViewById(R.id.bg_popuplist_ml);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (22 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) headerLayout.findViewById(R.id.bg_popuplist_mr);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (22 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        // Sizes given in COMPLEX_UNIT_PX follow mFactorSW only, not the system font scale.
        tv = (TextView) headerLayout.findViewById(R.id.i_txt_title);
        this.mRmpManager.addBackgroundBitmap(tv,
                R.drawable.bg_popuplit_category);
        this.lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        this.lllp.width = (int) (560 * this.mFactorSW);
        this.lllp.height = (int) (68 * this.mFactorSW);
        this.lllp.setMargins(
                (int) (3 * this.mFactorSW),
                0,
                (int) (3 * this.mFactorSW),
                0
        );

        tv.setLayoutParams(this.lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * this.mFactorSW));

        
        // Frame holding the search box and the sort button; initList shows or hides it depending
        // on the mode.
        this.fl = (FrameLayout) headerLayout.findViewById(R.id.i_lay_search_plus_count);
        this.lllp = (LinearLayout.LayoutParams) this.fl.getLayoutParams();
        this.lllp.height = (int) (68 * this.mFactorSW);
        this.lllp.setMargins((int) (3 * this.mFactorSW), 0,
                (int) (3 * this.mFactorSW), 0);
        this.fl.setLayoutParams(this.lllp);


        // onClose also reads etsearch, for its window token when hiding the keyboard.
        etsearch = (EditText) headerLayout.findViewById(R.id.i_edt_search);
        this.fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
        this.fllp.width = (int) (357 * this.mFactorSW);
        this.fllp.height = (int) (50 * this.mFactorSW);
        this.fllp.leftMargin = (int) (1 * this.mFactorSW);
        etsearch.setLayoutParams(this.fllp);
        etsearch.setPadding((int) (11 * this.mFactorSW), 0, (int) (10 * this.mFactorSW), 0);
        etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (24 * this.mFactorSW));

        // ord option button
        btnOption = (Button) headerLayout.findViewById(R.id.i_btn_option);
        // Hidden by default. Only the PRESENT_MSG path in initList makes it visible and labels it
        // with the current sort name.
        this.mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
        this.fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
        this.fllp.width = (int) (188 * this.mFactorSW);
        this.fllp.height = (int) (64 * this.mFactorSW);
        this.fllp.leftMargin = (int) (370 * this.mFactorSW);
        btnOption.setLayoutParams(this.fllp);
        btnOption.setPadding((int) (20 * this.mFactorSW), (int) (10 * this.mFactorSW), (int) (18 * this.mFactorSW), 0);

        btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW));
        btnOption.setVisibility(View.GONE);

        return headerLayout;
    }

    /**
     * Wraps the supplied ListView in a vertical column below the count label, then adds that
     * column to a CommonListBodyView. When parentLayout is null, only the bare body is returned
     * and i_txt_count stays unset.
     */
    @Override
    public View getBody(View parentLayout) {

        CommonListBodyView rel = new CommonListBodyView(getActivity(), ListId.FRIENDS_ONLY_LIST, this.mRmpManager);
        rel.setBgTopVisibility(View.GONE);

        this.ll = (LinearLayout) rel.findViewById(R.id.bg_content);
        this.fllp = (FrameLayout.LayoutParams) this.ll.getLayoutParams();
        this.fllp.bottomMargin = (int) (60 * this.mFactorSW);
        ll.setLayoutParams(this.fllp);

        if (parentLayout != null) {

            // The cast expects the framework to pass its ListView here.
            ListView list = (ListView) parentLayout;
            list.setSelector(new ColorDrawable(Color.TRANSPARENT));
            list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            // The divider is 4 base units thick, for example 6 px at mFactorSW 1.5.
            list.setDividerHeight((int) (1 * 4 * this.mFactorSW));

            this.ll = new LinearLayout(getActivity());
            this.ll.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params1.width = (int) (558 * mFactorSW);
            params1.height = (int) (42 * mFactorSW);

            i_txt_count = new TextView(getActivity());

            this.mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);

            i_txt_count.setTextColor(Color.parseColor("#ffffff"));
            i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * this.mFactorSW));
            i_txt_count.setGravity(Gravity.CENTER);

            ll.addView(i_txt_count, params1);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the list take whatever height is left under the 42-unit count label.
            params2.weight = 1.0f;
            params2.setMargins(
                    (int) (2 * mFactorSW),
                    (int) (2 * mFactorSW),
                    (int) (2 * mFactorSW),
                    (int) (2 * mFactorSW)
            );
            // Adding parentLayout moves the list into this column. Android's addView throws if the
            // list already has a parent.
            ll.addView(parentLayout, params2);

            // Starts hidden; initList shows it only outside selection mode.
            i_txt_count.setVisibility(View.GONE);

            this.listFllp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.TOP | Gravity.LEFT
            );
            // Insets the list column 41 units from each side, 10 from the top and 62 from the
            // bottom of the body view.
            this.listFllp.setMargins(
                    (int) (41 * this.mFactorSW),
                    (int) (10 * this.mFactorSW),
                    (int) (41 * this.mFactorSW),
                    (int) (62 * this.mFactorSW)
            );
            rel.addView(ll, listFllp);
        }

        return rel;
    }

    // friendlist, helper list common
    @Override
    public void initList(ListView list, Bundle bundle) {


        // 送付対象選択モード
        this.selectionMode = true;
        // Without a bundle, selection mode stays true and fromScreenId stays null. setLayout then
        // changes nothing, and neither loading branch below matches. A bundle with ba_result false
        // switches to the read-only friend list.
        if (bundle != null) {
            this.selectionMode = bundle.getBoolean("ba_result");
            this.targetUserId = bundle.getInt("ba_userid");
            // The stored value must be a ListId, because casting anything else throws
            // ClassCastException.
            this.fromScreenId = (AbstractBaseListUIHandler.ListId) bundle.get(FriendsOnlyListHandler.BUNDLE_KEY_I_SCREEN_ID);
        }


        // The same cache instance is handed to every adapter this handler creates.
        this.cacheManager = ImageCacheManager.getInstance();

        // Must come after the bundle is read, because setLayout branches on fromScreenId.
        this.setLayout();

        // Restores the sort order chosen on an earlier visit. The branches below index
        // shortConditionNames with it, and searches index ORDER_CRITERIA with it.
        this.orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndexFriendsOnly();

        // The empty view is inflated, sized by fitLayoutEmptyView (which also fills
        // listEmptyViewLogo and listEmptyViewMessage) and added next to the list in the list's
        // parent. This must happen before the branches below touch those fields.
        RelativeLayout innerLayout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.emp_icon_text, null);
        innerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        innerLayout.setVisibility(View.GONE);
        // fit layout
        this.fitLayoutEmptyView(innerLayout);
        ((ViewGroup) list.getParent()).addView(innerLayout);
        // ListView shows this view whenever its adapter has no rows. The INVISIBLE settings below
        // therefore only hide the logo and text until a response arrives and the callback makes
        // them visible.
        list.setEmptyView(innerLayout);
        // Loaded once per handler instance.
        if (this.shortConditionNames == null) {
            this.shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
        }


        // Read-only mode hides the search bar and shows the count label starting at 0. It then
        // fetches the unfiltered friend list from row 0 with loading shown.
        if (!this.selectionMode) {
            this.findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
            this.i_txt_count.setVisibility(View.VISIBLE);
            this.i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));

            this.listEmptyViewLogo.setVisibility(View.INVISIBLE);
            this.listEmptyViewMessage.setVisibility(View.INVISIBLE);

            this.listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);
            searchFriendsList(0, "", null, true);
        } else {

            // PRESENT_MSG mode offers a friend search with a text box and a sort button.
            // HELPER_LIST mode below has neither.
            if (this.fromScreenId == ListId.PRESENT_MSG) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                this.listEmptyViewLogo.setVisibility(View.INVISIBLE);
                this.listEmptyViewMessage.setVisibility(View.INVISIBLE);

                this.listEmptyViewMessage.setGravity(Gravity.LEFT);
                this.listEmptyViewMessage.setText(R.string.i_list_emp_present_friend);


                this.findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
                EditText searchTextField = (EditText) this.findViewById(R.id.i_edt_search);

                // A search runs only on a submit action. With no key event, that means IME search,
                // next or done; with a key event, soft-left or Enter. Anything else returns false
                // and is left to the default handling.
                searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (event == null) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                    actionId == EditorInfo.IME_ACTION_NEXT ||
                                    actionId == EditorInfo.IME_ACTION_DONE) {


                            } else {
                                return false;
                            }
                        } else {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                            } else {
                                return false;
                            }
                        }
                        // searchWord is overwritten even when empty, but only a non-empty word
                        // triggers a request. For example, submitting "ab" searches for "ab". Then
                        // submitting "" sends no request and keeps the list, but the next sort
                        // change reloads with "".
                        searchWord = v.getText().toString();
                        if (searchWord != null && !searchWord.isEmpty()) {
                            searchFriendsList(0, searchWord, null, true);
                        }
                        return true;
                    }
                });


                // The count label stays hidden in this mode, though its text is still set.
                this.i_txt_count.setVisibility(View.GONE);

                this.i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
                this.btnOption.setVisibility(View.VISIBLE);
                // The label index must be inside R.array.a_friend_order.
                this.btnOption.setText(this.shortConditionNames[this.orderCriteriaIndex]);

                // The first page is unfiltered and starts at row 0.
                searchFriendsList(0, "", null, true);
            } else if (this.fromScreenId == ListId.HELPER_LIST) {

                this.listEmptyViewLogo.setVisibility(View.INVISIBLE);
                this.listEmptyViewMessage.setVisibility(View.INVISIBLE);
                this.listEmptyViewMessage.setGravity(Gravity.CENTER);
                this.listEmptyViewMessage.setText(R.string.i_list_emp_helper_friend);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                this.findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);
                // Helpers load from row 0 with loading shown. This mode has no search and no sort.
                fetchHelperList(0, null, true);
            }
        }
    }

    // set resource layout
    private void setLayout() {

        // Only the two known origins change the background, title text and title image. Any other
        // origin keeps the header as getHeader built it.
        this.titleText = (TextView) this.findViewById(R.id.i_txt_title);
        if (this.fromScreenId == ListId.PRESENT_MSG) {
            // Both origins use the same background color and title image; only the title text
            // differs.
            this.setBackgroundColor(-0x3126);
            this.titleText.setText(R.string.l_friends_list);

            iv = (ImageView) this.findViewById(R.id.title_friends);
            iv.setBackgroundResource(R.drawable.title_present);
            // Moves the title image's left margin from 130 to 10 scaled units and keeps its size.
            this.fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
            this.fllp.width = (int) (380 * this.mFactorSW);
            this.fllp.height = (int) (68 * this.mFactorSW);
            this.fllp.leftMargin = (int) (10 * this.mFactorSW);
            this.fllp.topMargin = (int) (7 * this.mFactorSW);
            iv.setLayoutParams(this.fllp);
        } else if (this.fromScreenId == ListId.HELPER_LIST) {
            this.setBackgroundColor(-0x3126);
            this.titleText.setText(R.string.l_heler_list);
            iv = (ImageView) this.findViewById(R.id.title_friends);
            iv.setBackgroundResource(R.drawable.title_present);
            this.fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
            this.fllp.width = (int) (380 * this.mFactorSW);
            this.fllp.height = (int) (68 * this.mFactorSW);
            this.fllp.leftMargin = (int) (10 * this.mFactorSW);
            this.fllp.topMargin = (int) (7 * this.mFactorSW);
            iv.setLayoutParams(this.fllp);
        }
    }

    /**
     * In selection mode, back first closes the sort popup if it is open. Otherwise it finishes
     * with a slide animation. Either way it returns true. Outside selection mode it returns false
     * and does nothing.
     */
    @Override
    public boolean onBackPressed() {
        if (this.selectionMode) {
            // A second child on the background frame means the sort overlay is showing.
            if (getBackground().getChildCount() > 1) {

                getBackground().removeView(this.orderOptionLayer);
                // Re-enables the close button that showOrderOption disabled.
                this.findViewById(R.id.i_btn_close).setEnabled(true);
            } else {
                this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleButtons(View view) {
        // The header back button goes through onBackPressed and ignores its result. Outside
        // selection mode it therefore does nothing, yet still returns true.
        if (view.getId() == R.id.i_btn_backe) {
            this.onBackPressed();

            return true;
        } else if (view.getId() == R.id.i_btn_option) {

            this.toggleOrderOption();
            return true;
        }
        return false;
    }

    private void toggleOrderOption() {

        // Uses the same child-count test as onBackPressed, so one tap opens the popup and the next
        // tap closes it.
        if (getBackground().getChildCount() > 1) {

            getBackground().removeView(this.orderOptionLayer);
            this.findViewById(R.id.i_btn_close).setEnabled(true);
        } else {
            this.showOrderOption();
        }
    }

    /**
     * Creates the overlay on first use; a tap on it closes the popup. The option panel is inflated
     * fresh on every open, so its checked radio always matches the current index.
     */
    private void showOrderOption() {
        if (this.orderOptionLayer == null) {
            this.orderOptionLayer = new FrameLayout(getBaseContext());
            this.orderOptionLayer.setBackgroundColor(0x77000000);

            this.orderOptionLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOrderOption();
                }
            });
        }
        // Drops the panel from the previous open so repeated opens do not stack copies.
        this.orderOptionLayer.removeAllViews();

        FrameLayout option = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.cmp_friend_order_option_bg, null);
        // fit layout to option list
        this.fitLayoutOptionList(option);

        this.orderOptionList = (RadioGroup) option.findViewById(R.id.rdo_group);

        // The radio is checked before the listener is attached, so the initial check does not
        // trigger a reload.
        this.orderOptionList.check(R.id.i_rdo_1 + this.orderCriteriaIndex);

        this.orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                hideOrderOption();

                // The index is the id offset from i_rdo_1; for example, i_rdo_4 gives 3. This only
                // maps correctly while the radio ids are consecutive in order.
                orderCriteriaIndex = checkedId - R.id.i_rdo_1;

                final Button btnOrderOption = (Button) findViewById(R.id.i_btn_option);

                btnOrderOption.setText(shortConditionNames[orderCriteriaIndex]);


                CommonServiceLocator servicesLocator = CommonServiceLocator.getInstance();
                // Saved so the next initList restores this order.
                servicesLocator.setOrderCriteriaIndexFriendsOnly(orderCriteriaIndex);

                // Reloads from row 0 with the new order and the last submitted search word.
                searchFriendsList(0, searchWord, null, true);
            }
        });

        this.orderOptionLayer.addView(option, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The padding places the panel at 328, 291 scaled units from the overlay's top-left
        // corner.
        this.orderOptionLayer.setPadding((int) (328 * this.mFactorSW), (int) (291 * this.mFactorSW), 0, 0);


        FrameLayout background = getBackground();
        background.addView(this.orderOptionLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Close stays disabled while the popup is open. Each closing path (back, toggle, overlay
        // tap, option pick) re-enables it.
        this.findViewById(R.id.i_btn_close).setEnabled(false);
    }

    /**
     * Removes the overlay only when it is attached, but always re-enables close, so calling it
     * twice is harmless.
     */
    private void hideOrderOption() {

        if (getBackground().getChildCount() > 1) {

            getBackground().removeView(this.orderOptionLayer);
        }
        this.findViewById(R.id.i_btn_close).setEnabled(true);
    }

    /**
     * Ignored outside selection mode. The list is chosen by origin, and position indexes that
     * response's friendList directly, including any trailing ui_loader row. On success it returns
     * the item under "friend" with RESULT_OK and finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        if (!this.selectionMode) {
            return;
        }
        DebugManager.printLog("friend only list.. on item click.. " + position);
        Intent intent = new Intent();

        FriendM.FriendItem data;
        if (this.fromScreenId == ListId.PRESENT_MSG) {
            data = this.friendList.friendList.get(position);
        } else if (this.fromScreenId == ListId.HELPER_LIST) {
            data = this.helpAdaList.friendList.get(position);
        } else {
            return;
        }
        intent.putExtra(FriendsOnlyListHandler.BUNDLE_KEY_O_FRIEND_DATA, data);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Builds one page request and starts it, then shows the loading state when loading is true. A
     * non-null listener replaces the default handling entirely, so friendList, the count label and
     * the adapter are then left untouched.
     */
    public void searchFriendsList(long pageNo, final String searchWord,
                                  PocketColonyCompleteListener listener, final boolean loading) {

        FriendThread thread = new FriendThread("/rpc/friend/searchfriend");

        // orderby and order both come from ORDER_CRITERIA at the current index, so the two always
        // describe the same sort choice.
        thread.addParam(
                "orderby",
                FriendThread.ORDER_CRITERIA[this.orderCriteriaIndex].orderby);
        thread.addParam("rowcnt", FriendsOnlyListHandler.ROWCNT);
        // pageNo is sent as "rowno", with ROWCNT rows requested.
        thread.addParam("rowno", pageNo);
        thread.addParam("order",
                FriendThread.ORDER_CRITERIA[this.orderCriteriaIndex].order);
        thread.addParam("search_word",
                searchWord);

        if (listener != null) {
            thread.setCompleteListener(listener);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {

                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // The completion is moved to the UI thread before any field or view is
                    // touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugManager.printLog("result.isSuccess()? " + result.isSuccess());

                            if (result.success) {
                                showLoading(false, "");

                                // Replaces the previous results. compileFriendList then turns a
                                // null response into an empty FriendM and may append the loader
                                // row.
                                friendList = (FriendM) result.getResultData();
                                compileFriendList();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Empty-view content is decided per response. An
                                        // unfiltered empty result shows the logo with the message
                                        // set in initList. A search with no matches, such as
                                        // "xyz", hides the logo and shows the no-result text.
                                        listEmptyViewLogo.setVisibility(View.VISIBLE);
                                        if (searchWord != null && searchWord.length() > 0) {
                                            listEmptyViewLogo.setVisibility(View.GONE);
                                            listEmptyViewMessage.setText(R.string.i_list_search_no_result);
                                        }
                                        listEmptyViewMessage.setVisibility(View.VISIBLE);
                                        // The count shown is totalcnt from the response, not the
                                        // number of rows in this page.
                                        i_txt_count.setText(getString(R.string.f_found_cur_friends, friendList.totalcnt));

                                        setNewListData(new FriendsOnlyListAdapter(getActivity(),
                                                friendList,
                                                selectionMode,
                                                searchWord,
                                                cacheManager,
                                                FriendsOnlyListHandler.this));

                                    }
                                });

                            } else {
                                // Failures are reported only when loading is true. With loading
                                // false a failed request changes nothing on screen, not even the
                                // loading indicator.
                                if (loading) {
                                    showLoading(false, "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                        }
                                    });

                                }
                            }
                        }
                    });

                }

            });
        }
        thread.start();

        if (loading) prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
    }

    /**
     * Requests one page of helpers, always in descending order, and starts the request. Then it
     * shows the loading state when loading is true. As with searchFriendsList, a non-null listener
     * bypasses the default handling.
     */
    public void fetchHelperList(long pageNo, PocketColonyCompleteListener listener, boolean loading) {
        HelperListThread thread = new HelperListThread("/rpc/social/helperlist");
        thread.addParam("rowcnt", FriendsOnlyListHandler.ROWCNT);
        thread.addParam("rowno", pageNo);

        // 昇順:asc 降順:desc
        thread.addParam("order", "desc");
        if (listener != null) {
            thread.setCompleteListener(listener);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {

                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // Unlike the friend search, a failure here always shows the error dialog,
                    // whatever loading is.
                    if (result.isSuccess()) {
                        showLoading(false, "");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false, "");
                                helpAdaList = (FriendM) result.getResultData();
                                // A null response or a null helperList leaves helpAdaList set but
                                // installs no adapter, so the previous list stays on screen.
                                if (helpAdaList != null && helpAdaList.helperList != null) {

                                    // Copied into friendList so the adapter and onItemClick read
                                    // one field for both modes.
                                    helpAdaList.friendList = helpAdaList.helperList;
                                    if (helpAdaList.friendList == null) helpAdaList.friendList = new ArrayList<FriendM.FriendItem>();

                                    // Same rule as compileFriendList: when rowno > 0, an extra
                                    // FriendItem flagged ui_loader is appended.
                                    if (helpAdaList.friendList != null && helpAdaList.rowno > 0) {
                                        FriendM.FriendItem item = new FriendM.FriendItem();
                                        item.ui_loader = true;
                                        helpAdaList.friendList.add(item);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            listEmptyViewLogo.setVisibility(View.VISIBLE);
                                            listEmptyViewMessage.setVisibility(View.VISIBLE);

                                            // BUNDLE_KEY_TREEHELPER goes where the friend search
                                            // passes its search word.
                                            setNewListData(new FriendsOnlyListAdapter(getActivity(),
                                                    helpAdaList,
                                                    selectionMode,
                                                    FriendsOnlyListHandler.BUNDLE_KEY_TREEHELPER,
                                                    cacheManager,
                                                    FriendsOnlyListHandler.this));

                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showLoading(false, "");
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        });
                    }
                }
            });
        }
        thread.start();

        if (loading) prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
    }


    /**
     * Ensures friendList is non-null so the callback can read totalcnt. When the response has a
     * list and rowno > 0, it appends one FriendItem with ui_loader set. For example, 20 rows with
     * rowno 20 become 21 rows.
     */
    private void compileFriendList() {

        if (this.friendList == null) {
            this.friendList = new FriendM();
        }
        if (this.friendList.friendList != null && this.friendList.rowno > 0) {
            FriendM.FriendItem item = new FriendM.FriendItem();
            item.ui_loader = true;
            this.friendList.friendList.add(item);
        }
    }

    /**
     * Hides the soft keyboard only when the input method is taking text. It uses the search box's
     * window token, so getHeader must have run first.
     */
    public void onClose() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isAcceptingText()) {
            manager.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
        }
    }

    /**
     * Sizes the 272 by 480 popup frame, its corner and edge images, and the eight radio buttons:
     * 230 by 64 each, text 26, left padding 12. i_rdo_2 and i_rdo_3 are hidden, so six options
     * show and indexes 1 and 2 cannot be picked. The id offsets still count the hidden buttons.
     */
    void fitLayoutOptionList(View view) {
        this.ll = (LinearLayout) view.findViewById(R.id.bg_option);
        this.fllp = (FrameLayout.LayoutParams) this.ll.getLayoutParams();
        this.fllp.width = (int) (272 * this.mFactorSW);
        this.fllp.height = (int) (480 * this.mFactorSW);
        this.ll.setLayoutParams(this.fllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_lt);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        // Corner pieces are placed through LayoutUtil; edge pieces edit their LayoutParams
        // directly.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * this.mFactorSW),
                (int) (34 * this.mFactorSW),
                (int) (34 * this.mFactorSW)
        );

        iv = (ImageView) view.findViewById(R.id.bg_option_mt_1);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.height = (int) (34 * this.mFactorSW);
        this.lllp.topMargin = (int) (25 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_sankaku);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (46 * this.mFactorSW);
        this.lllp.height = (int) (59 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_mt_2);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.height = (int) (34 * this.mFactorSW);
        this.lllp.topMargin = (int) (25 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_rt);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * this.mFactorSW),
                (int) (34 * this.mFactorSW),
                (int) (34 * this.mFactorSW)
        );

        iv = (ImageView) view.findViewById(R.id.bg_option_ml);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (34 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_mr);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.width = (int) (34 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_lb);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
                (int) (34 * this.mFactorSW),
                (int) (46 * this.mFactorSW)
        );

        iv = (ImageView) view.findViewById(R.id.bg_option_mb);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        this.lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        this.lllp.height = (int) (46 * this.mFactorSW);
        iv.setLayoutParams(this.lllp);

        iv = (ImageView) view.findViewById(R.id.bg_option_rb);
        this.mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
                (int) (34 * this.mFactorSW),
                (int) (46 * this.mFactorSW)
        );

        // The radio group sits 19 units from the left and 48 from the top of the panel.
        this.rg = (RadioGroup) view.findViewById(R.id.rdo_group);
        this.fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        this.fllp.leftMargin = (int) (19 * this.mFactorSW);
        this.fllp.topMargin = (int) (48 * this.mFactorSW);
        rg.setLayoutParams(this.fllp);

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_1);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_2);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);
        this.radioBtn.setVisibility(View.GONE);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_3);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);
        this.radioBtn.setVisibility(View.GONE);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_4);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_5);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_6);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_7);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));

        this.radioBtn = (RadioButton) view.findViewById(R.id.i_rdo_8);
        this.rglp = (RadioGroup.LayoutParams) this.radioBtn.getLayoutParams();
        this.rglp.width = (int) (230 * this.mFactorSW);
        this.rglp.height = (int) (64 * this.mFactorSW);
        this.radioBtn.setLayoutParams(this.rglp);

        this.radioBtn.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

        this.setRadioBtnPanding(this.radioBtn, (int) (12 * this.mFactorSW));
    }

    /**
     * Replaces only the left padding and keeps the view's top, right and bottom padding.
     */
    void setRadioBtnPanding(View view, int paddingLeft) {


        view.getPaddingLeft();
        view.setPadding(paddingLeft, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom()
        );
    }

    /**
     * Stores the empty view's logo and message in fields for initList and the request callbacks,
     * and sizes them: logo 215 by 216, message with 40-unit margins and text size 26.
     */
    void fitLayoutEmptyView(View view) {

        this.listEmptyViewLogo = (ImageView) view.findViewById(R.id.img_cryingboy);
        this.lllp = (LinearLayout.LayoutParams) this.listEmptyViewLogo.getLayoutParams();
        this.lllp.width = (int) (215 * this.mFactorSW);
        this.lllp.height = (int) (216 * this.mFactorSW);
        this.listEmptyViewLogo.setLayoutParams(this.lllp);

        this.listEmptyViewMessage = (TextView) view.findViewById(R.id.i_txt_message);
        this.lllp = (LinearLayout.LayoutParams) this.listEmptyViewMessage.getLayoutParams();
        this.lllp.setMargins((int) (40 * this.mFactorSW),
                (int) (40 * this.mFactorSW),
                (int) (40 * this.mFactorSW), 0
        );
        this.listEmptyViewMessage.setLayoutParams(this.lllp);
        this.listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (26 * this.mFactorSW)
        );

    }

    @Override
    public View getFooter() {
        return null;
    }
}
