/*
 * Runs the friends screen with two tabs, one listing the player's friends page by page in a chosen
 * order and one searching all users by nickname or by code. getHeader, getBody and getFooter build
 * views scaled by mFactorSW, and they must run before initList, which reads the fields they set
 * and then opens the first tab through changeTab. changeTab starts the fetches. Paged replies
 * share the friendList model: first pages replace it, and next pages strip its trailing ui_loader
 * row, append rows and add a new loader row while more remain. Removed friends are queued and
 * unfollowed in batches, and popup results come back through handlePopupButtons to call follow,
 * unfollow or suspend.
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

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import kr.elbeza.minime.activity.adapter.FriendsMultipleAdapter;
import kr.elbeza.minime.activity.adapter.FriendsSearchAdapter;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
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
 * Members such as mFactorSW, mRmpManager, setNewListData, showLoading and getBackground are used
 * here but not declared here, so they come from AbstractBaseListUIHandler.
 */
public class FriendsListwithMultipleAdaptersHandler extends AbstractBaseListUIHandler {
    /**
     * Queue length at which refreshFriendList flushes removals through updateFriendList; for
     * example the 100th locally removed row sends all 100 mids in one unfollow request.
     */
    public static final int MULTIPLE_DELETE_FRIENDS = 100;

    /**
     * Records which choices orderOptionLayer currently holds: the friend order, the search type,
     * or nothing yet. showOrderOption rebuilds the layer only when this value differs from the
     * option for the current tab.
     */
    public static final int FRIENDLIST_OPTION = 1;
    public static final int SEARCHLIST_OPTION = 2;
    public static final int NONE_OPTION = 0;

    /**
     * Request codes carried by popup dialogs and dispatched in handlePopupButtons. REQ_CONFIRMED
     * tags the success notices, so confirming one of them reloads the current tab.
     */
    public static final int REQ_RECEIVE_REJECT = 2;
    public static final int REQ_SENT_CANCEL = 3;
    public static final int REQ_ACCEPT_REQUEST = 4;
    public static final int REQ_SEND_REQUEST = 5;
    public static final int REQ_FRIEND_REMOVE = 6;
    public static final int REQ_CONFIRMED = 7;
    public static final int REQ_FRIEND_REMOVE_SEARCH = 8;

    /**
     * Page size sent as rowcnt with every friend list and user search request.
     */
    public static final int ROWCNT = 10;
    public static final int ROWNO = 10;

    /**
     * Tab button last chosen by changeTab. It is null until initList opens a tab, and
     * showOrderOption and refreshList read its id to decide what to show or load.
     */
    private View curTabButton = null;
    private int friendOption = NONE_OPTION;

    /**
     * Index into FriendThread.ORDER_CRITERIA and shortConditionNames. initList restores it from
     * CommonServiceLocator, and each order choice saves it back there.
     */
    private int orderCriteriaIndex = 0;
    /**
     * 0 means nickname search and any other value means code search. The same value indexes
     * searchTypeNames and selects the radio button.
     */
    private int searchTypeIndex = 0;

    /**
     * Last submitted search text. refreshList reruns a search only when this is non-empty, which
     * is why tab and search-type changes reset it to "".
     */
    private String searchWord = "";
    /**
     * Labels for the two option buttons, loaded from resources the first time changeTab opens each
     * tab.
     */
    private String[] shortConditionNames;
    private String[] searchTypeNames;

    /**
     * Scratch references reused by every layout method. Each method reassigns them before use, so
     * they carry nothing from one call to the next.
     */
    private LinearLayout ll;
    private Button btn;
    private ImageView iv;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
    private RadioGroup.LayoutParams rglp;

    /**
     * Icon and message of the list's empty view, looked up in fitLayoutEmptyView. changeTab,
     * doSearch and the fetch replies change their text and visibility to suit the current tab.
     */
    private TextView listEmptyViewMessage;
    private ImageView listEmptyViewIcon;

    /**
     * Set by getBody: the body view, and the vertical layout inside it that stacks the count text
     * above the list.
     */
    public CommonListBodyView body = null;
    public LinearLayout bodyLL = null;
    /**
     * Page data for whichever tab is showing. First-page replies replace it, next-page replies
     * append to it, and refreshFriendList removes rows from it directly.
     */
    private FriendM friendList;
    /**
     * One adapter per tab, rebuilt on each first-page reply. Each next-page method notifies only
     * the adapter for its own tab.
     */
    private FriendsMultipleAdapter adapter = null;
    private FriendsSearchAdapter friendsSearchAdapter = null;

    private FrameLayout fl;
    private RadioGroup rg;
    private RadioButton radioBtn;

    private TextView i_txt_count;
    private TextView titleText;
    private EditText etsearch;
    private EditText mycodesearch;
    private Button btnViaFB;
    private Button btnOption;
    private Button btnOptionR;

    private ImageCacheManager cacheManager;
    /**
     * Mids of friends removed from the screen but not yet unfollowed on the server.
     * updateFriendList sends them, and they are cleared only after a successful reply.
     */
    private ArrayList<Integer> listRemovedFriends = null;

    /**
     * Dimmed overlay laid over getBackground() to offer the order or search-type choices, plus the
     * radio group inside it. The overlay is created on first use and kept for later use.
     */
    private RadioGroup orderOptionList = null;
    private FrameLayout orderOptionLayer = null;

    /**
     * Inflates the header and sizes each part in design pixels multiplied by mFactorSW. For
     * example, a factor of 1.5 turns the 120-pixel title bar into 180 pixels. It assigns etsearch,
     * mycodesearch, btnViaFB, btnOption and btnOptionR, which initList and changeTab use without
     * null checks. Most search controls start hidden, and changeTab reveals the ones the chosen
     * tab needs.
     */
    @Override
    public View getHeader() {

        View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list_remodel, null);

        fl = (FrameLayout) header.findViewById(R.id.i_lay_title);
        mRmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (120 * mFactorSW);
        fl.setLayoutParams(lllp);

        // The title image gets its size from its own bitmap width and height times mFactorSW, not
        // from fixed numbers, so a different image keeps its proportions.
        BitmapDrawable bmd  = (BitmapDrawable)getResources().getDrawable(R.drawable.title_poketomo);
       if(bmd != null){
           iv = (ImageView)header.findViewById(R.id.title_friends);
           iv.setImageDrawable(bmd);

           Bitmap bmp = (bmd).getBitmap();
           int _height = bmp.getHeight();
           int _width = bmp.getWidth();

           LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000,(int)(10 * mFactorSW), (int)(_width * mFactorSW), (int)(_height * mFactorSW));
       }

        // The back button is sized but then hidden, leaving the close button at 552 scaled pixels
        // from the left as the header's exit.
        btn = (Button) header.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (70 * mFactorSW);
        fllp.height = (int) (74 * mFactorSW);
        fllp.leftMargin = (int) (18 * mFactorSW);
        fllp.topMargin = (int) (10 * mFactorSW);
        btn.setLayoutParams(fllp);
        btn.setVisibility(View.GONE);

        btn = (Button) header.findViewById(R.id.i_btn_close);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72 * mFactorSW);
        fllp.height = (int) (78 * mFactorSW);
        fllp.leftMargin = (int) (552 * mFactorSW);
        fllp.topMargin = (int) (10 * mFactorSW);
        btn.setLayoutParams(fllp);

        // The next blocks build the top of the list frame. A 22-pixel-high row holds the left
        // corner, stretching middle and right corner pieces, followed by 22-pixel-wide left and
        // right edges for the part below.
        ll = (LinearLayout) header.findViewById(R.id.bg_popuplist_1);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int) (22 * mFactorSW);
        lllp.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView) header.findViewById(R.id.bg_popuplist_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * mFactorSW);
        lllp.height = (int) (22 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) header.findViewById(R.id.bg_popuplist_mt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) header.findViewById(R.id.bg_popuplist_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * mFactorSW);
        lllp.height = (int) (22 * mFactorSW);
        iv.setLayoutParams(lllp);

        ll = (LinearLayout) header.findViewById(R.id.bg_popuplist_2);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView) header.findViewById(R.id.bg_popuplist_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) header.findViewById(R.id.bg_popuplist_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * mFactorSW);
        iv.setLayoutParams(lllp);

        // Row that holds the search boxes and the option buttons. initList sets it visible at its
        // end.
        fl = (FrameLayout) header.findViewById(R.id.i_lay_search_plus_count);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (68 * mFactorSW);
        lllp.setMargins((int) (3 * mFactorSW), 0, (int) (3 * mFactorSW), 0);
        fl.setLayoutParams(lllp);

        // Nickname search box. It starts hidden, and changeTab or the search-type choice shows it
        // when searchTypeIndex is 0.
        etsearch = (EditText) header.findViewById(R.id.i_edt_search);
        fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
        fllp.width = (int) (357 * mFactorSW);
        fllp.height = (int) (50 * mFactorSW);
        fllp.leftMargin = (int) (208 * mFactorSW);
        etsearch.setLayoutParams(fllp);
        etsearch.setPadding((int) (11 * mFactorSW),
                0,
                (int) (10 * mFactorSW),
                0);

        etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        etsearch.setVisibility(View.GONE);

        // Code search box, placed at the same spot and size as etsearch so that the two can swap
        // visibility with each other.
        mycodesearch = (EditText) header.findViewById(R.id.i_mycode_search);
        fllp = (FrameLayout.LayoutParams) mycodesearch.getLayoutParams();
        fllp.width = (int) (357 * mFactorSW);
        fllp.height = (int) (50 * mFactorSW);
        fllp.leftMargin = (int) (208 * mFactorSW);
        mycodesearch.setLayoutParams(fllp);
        mycodesearch.setPadding((int) (11 * mFactorSW),
                0,
                (int) (10 * mFactorSW),
                0);
        mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

        btnViaFB = (Button) header.findViewById(R.id.i_btn_via_fb);
        btnViaFB.setBackgroundResource(R.drawable.btn_on_off_via_fb);
        fllp = (FrameLayout.LayoutParams) btnViaFB.getLayoutParams();
        fllp.width = (int) (366 * mFactorSW);
        fllp.height = (int) (56 * mFactorSW);
        fllp.leftMargin = (int) (0 * mFactorSW);
        btnViaFB.setLayoutParams(fllp);

        btnViaFB.setPadding((int) (20 * mFactorSW),
                (int) (10 * mFactorSW),
                (int) (18 * mFactorSW),
                0);
        btnViaFB.setVisibility(View.GONE);

        // Left option button, used on the search tab for the search type. btnOptionR on the right
        // shows the friend order on the friends tab. handleButtons routes both to
        // toggleOrderOption.
        btnOption = (Button) header.findViewById(R.id.i_btn_option);
        mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
        fllp.width = (int) (188 * mFactorSW);
        fllp.height = (int) (64 * mFactorSW);
        fllp.leftMargin = (int) (0 * mFactorSW);
        btnOption.setLayoutParams(fllp);

        btnOption.setPadding((int) (20 * mFactorSW),
                (int) (10 * mFactorSW),
                (int) (18 * mFactorSW),
                0);
        btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        btnOption.setVisibility(View.GONE);

        btnOptionR = (Button) header.findViewById(R.id.i_btn_option_r);
        mRmpManager.addBackgroundBitmap(btnOptionR, R.drawable.btn_name_zyun);
        fllp = (FrameLayout.LayoutParams) btnOptionR.getLayoutParams();
        fllp.width = (int) (278 * mFactorSW);
        fllp.height = (int) (64 * mFactorSW);
        fllp.leftMargin = (int) (280 * mFactorSW);
        fllp.rightMargin = (int) (0 * mFactorSW);
        btnOptionR.setLayoutParams(fllp);

        btnOptionR.setPadding((int) (20 * mFactorSW),
                (int) (10 * mFactorSW),
                (int) (18 * mFactorSW),
                0);
        btnOptionR.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));

        return header;
    }

    /**
     * Builds the body. When a list view is passed, it wraps the count text and the list in a
     * vertical layout, and weight 1 lets the list fill the height left under the 42-pixel count
     * bar. changeTab hides i_txt_count without a null check, so getBody needs a non-null view
     * before initList runs.
     */
    @Override
    public View getBody(View view) {

        body = new CommonListBodyView(getActivity(), ListId.FRIENDS_LIST, mRmpManager);
        body.setBgTopVisibility(View.GONE);
        body.setBgBottomVisibility(View.GONE);
        ll = (LinearLayout) body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.bottomMargin = (int) (0 * mFactorSW);
        ll.setLayoutParams(fllp);

        // Rows get a transparent selector and a divider image 4 scaled pixels high.
        if (view != null) {
            ((ListView) view).setSelector(new ColorDrawable(Color.TRANSPARENT));
            ((ListView) view).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            ((ListView) view).setDividerHeight((int) (4 * mFactorSW));
            view.setTag("-99");

            LinearLayout.LayoutParams lllp;
            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lllp.width = (int) (558 * mFactorSW);
            lllp.height = (int) (42 * mFactorSW);

            i_txt_count = new TextView(getActivity());
            mRmpManager.addBackgroundBitmap(i_txt_count, R.drawable.bg_kensaku_info);
            i_txt_count.setTextColor(Color.parseColor("#ffffff"));
            i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
            i_txt_count.setGravity(Gravity.CENTER);
            ll.addView(i_txt_count, lllp);


            lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lllp.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW));
            ll.addView(view, lllp);

            i_txt_count.setVisibility(View.GONE);

            // The list block is inset 41 scaled pixels on each side, 10 at the top and 4 at the
            // bottom, within the body.
            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
            listFllp.setMargins((int) (41 * mFactorSW), (int) (10 * mFactorSW), (int) (41 * mFactorSW), (int) (4 * mFactorSW));
            body.addView(ll, listFllp);

            bodyLL = ll;
        }
        return body;
    }

    /**
     * Inflates the footer that holds the two tab buttons. Each button is 306 by 139 scaled pixels,
     * and its label sits 80 pixels from the top because of the padding. A 52-pixel image is placed
     * near the friends tab button.
     */
    @Override
    public View getFooter() {
        View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_friends_list_remodel, null);

        ll = (LinearLayout) footer.findViewById(R.id.bg_footer_friends_list);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (15 * mFactorSW), (int) (0 * mFactorSW), (int) (15 * mFactorSW), (int) (10 * mFactorSW));
        ll.setLayoutParams(lllp);

        btn = (Button) footer.findViewById(R.id.i_btn_friends_list);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (306 * mFactorSW);
        fllp.height = (int) (139 * mFactorSW);
        btn.setLayoutParams(fllp);
        btn.setPadding(0, (int) (80 * mFactorSW), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

        btn = (Button) footer.findViewById(R.id.i_btn_search_list);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (306 * mFactorSW);
        fllp.height = (int) (139 * mFactorSW);
        btn.setLayoutParams(fllp);
        btn.setPadding(0, (int) (80 * mFactorSW), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

        iv = (ImageView) footer.findViewById(R.id.i_img_friends_list_new);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (52 * mFactorSW);
        fllp.height = (int) (52 * mFactorSW);
        fllp.topMargin = (int) (22 * mFactorSW);
        fllp.rightMargin = (int) (5 * mFactorSW);
        iv.setLayoutParams(fllp);

        return footer;
    }

    @Override
    public View getBottom() {
        return null;
    }

    /**
     * Creates the data holders and the empty view, restores the order, opens a tab and then wires
     * the search boxes. fitLayoutEmptyView must come before changeTab, because changeTab writes to
     * listEmptyViewIcon and listEmptyViewMessage.
     */
    @Override
    public void initList(ListView list, Bundle extra) {
        listRemovedFriends = new ArrayList<Integer>();

        cacheManager = ImageCacheManager.getInstance();
        friendList = new FriendM();

        titleText = (TextView) findViewById(R.id.i_txt_title);

        setBackgroundColor(0xffa8efff);
        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(getBaseContext())
                .inflate(R.layout.emp_icon_text, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);

        fitLayoutEmptyView(emptyView);

        ((ViewGroup) list.getParent()).addView(emptyView);
        // The empty view is added to the list's parent before it is registered, so the list can
        // swap it in when its adapter has no rows.
        list.setEmptyView(emptyView);

        // The saved order must be restored before changeTab, because the friends tab fetch reads
        // orderCriteriaIndex right away.
        orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();
       DebugManager.printLog("debug03","orderCriteriaIndex: "+ orderCriteriaIndex);

        // A positive ba_current_tab extra is taken as the id of a view to switch to. Otherwise
        // ba_search_friend set to true opens search, and anything else opens the friends tab,
        // including a null bundle.
        if (extra != null && extra.getInt("ba_current_tab", 0) > 0) {
            changeTab(findViewById(extra.getInt("ba_current_tab")));
        } else {
            if (extra != null && extra.getBoolean("ba_search_friend", false)) {
                changeTab(findViewById(R.id.i_btn_search_list));
            } else {
                changeTab(findViewById(R.id.i_btn_friends_list));
            }
        }

        // Submits on the keyboard's search, next or done action when no key event comes with it,
        // or on a soft-left or enter key event. Only those cases return true and consume the
        // action.
        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) || event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchWord = v.getText().toString();
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });

        mycodesearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) || event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // searchWord is overwritten even when the code is then rejected, and a
                    // rejection shows a notification dialog rather than a toast. For example "ab"
                    // is refused and "abc" is searched.
                    searchWord = v.getText().toString();
                    // codes shorter than three characters are rejected
                    if (!searchWord.equals("") && searchWord.length() > 2) {
                        doSearch();
                    } else {
                        Bundle b = NotificationDialog.makeBundle(getString(R.string.l_friend_search_type_long_02), getString(R.string.l_friend_search_err));
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);

                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        View o = findViewById(R.id.i_lay_search_plus_count);
        o.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a first-page search for searchWord. Before the reply arrives, the empty view is
     * switched to the centred no-result text without the icon. An empty word only shows a toast
     * and sends no request.
     */
    private void doSearch() {
        if (searchWord.length() > 0) {
            listEmptyViewIcon.setVisibility(View.GONE);
            listEmptyViewMessage.setText(R.string.i_list_search_no_result);
            listEmptyViewMessage.setGravity(Gravity.CENTER);
            searchUserList(searchWord, 0, null, true);
        } else {
            Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests one ROWCNT page of friends from offset in the current order. With a listener the
     * caller handles the reply. Without one, the reply replaces friendList, gets a loader row from
     * compileFriendList and is shown through a new FriendsMultipleAdapter. The reply handling is
     * moved onto the UI thread with runOnUiThread.
     */
    public void fetchFriendList(long offset, PocketColonyCompleteListener listener, boolean loading) {
        DebugManager.printLog("juniverse", "fetchFriendList, " + offset);
        FriendThread request = new FriendThread("/rpc/friend/friendlist");
        request.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
        request.addParam("rowcnt", ROWCNT);
        request.addParam("rowno", offset);
        request.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
        if (listener != null) {
            request.setCompleteListener(listener);
        } else {
            request.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (result.success) {
                                friendList = (FriendM) result.getResultData();

                                // A successful load zeroes the friend request badge count, and it
                                // is saved only when the count was above zero.
                                BadgeM badgeInfo = BadgeUtil.getInstance().getBadgeInfo();
                                if (badgeInfo.frReqCnt > 0) {
                                    badgeInfo.frReqCnt = 0;
                                    BadgeUtil.getInstance().saveBadgeInfo(badgeInfo);
                                }

                                compileFriendList();
                                // Icon and message are made visible again after changeTab hid them
                                // for the first load, so the empty view can appear if the page has
                                // no rows.
                                listEmptyViewIcon.setVisibility(View.VISIBLE);
                                listEmptyViewMessage.setVisibility(View.VISIBLE);
                                adapter = new FriendsMultipleAdapter(getListView(), getActivity(), friendList, cacheManager, FriendsListwithMultipleAdaptersHandler.this);
                                setNewListData(adapter);
                            } else {
                                // Errors are reported only when loading is true; with loading
                                // false a failed reply changes nothing on screen.
                                if (loading) {
                                    showLoading(false, "");
                                    Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                                }
                            }
                        }
                    });
                }
            });
        }

        request.start();
        if (loading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Loads the next page and appends it to friendList in place, then notifies the existing
     * adapter instead of building a new one. friendList is expected to end with a loader row,
     * because its last item is removed before the request goes out.
     */
    public void fetchNewFriendList(long offset, PocketColonyCompleteListener listener, boolean loading) {
        DebugManager.printLog("juniverse", "fetchNewFriendList, " + offset);
        // drop the trailing loader item before appending the next page
        friendList.friendList.remove(friendList.friendList.size() - 1);
        FriendThread request = new FriendThread("/rpc/friend/friendlist");
        request.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
        request.addParam("rowcnt", ROWCNT);
        request.addParam("rowno", offset);
        request.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
        request.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (result.success) {
                            showLoading(false, "");
                            FriendM temp = (FriendM) result.getResultData();
                            // A null page returns here after the loader row was already removed,
                            // so the list is left ending with its last real row.
                            if (temp == null) {
                                return;
                            }
                            // rowno and totalcnt are taken from the newest page. A positive rowno
                            // in the reply appends a new loader row: a page with rowno 20 adds
                            // one, and a page with rowno 0 adds none.
                            friendList.rowno = temp.rowno;
                            friendList.totalcnt = temp.totalcnt;
                            if (temp.friendList != null) {
                                friendList.friendList.addAll(temp.friendList);
                            }

                            if (friendList != null && friendList.friendList != null && temp.rowno > 0) {
                                FriendM.FriendItem moreItem = new FriendM.FriendItem();
                                moreItem.ui_loader = true;
                                friendList.friendList.add(moreItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (loading) {
                                showLoading(false, "");
                                Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            }
                        }
                    }
                });
            }
        });

        request.start();
        if (loading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Searches users by nickname when searchTypeIndex is 0 and by code otherwise, always in
     * ascending order, one ROWCNT page starting at rowno. Without a listener, the reply replaces
     * friendList and is shown through a new FriendsSearchAdapter, which also receives the search
     * word.
     */
    public void searchUserList(String searchWord, long rowno, PocketColonyCompleteListener listener, boolean loading) {
        DebugManager.printLog("juniverse", "searchUserList, " + searchWord + ", " + rowno);
        FriendThread request = new FriendThread("/rpc/friend/searchuser");
        request.addParam("rowcnt", ROWCNT);
        request.addParam("rowno", rowno);
        request.addParam("order", "asc");
        request.addParam("search_word", searchWord);
        if (searchTypeIndex == 0) {
            request.addParam("search_type", "nickname");
        } else {
            request.addParam("search_type", "mycode");
        }
        if (listener != null) {
            request.setCompleteListener(listener);
        } else {
            request.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DebugManager.printLog("result.isSuccess()? " + result.isSuccess());
                            if (result.success) {
                                // Only the message is made visible, because doSearch already hid
                                // the icon for search results.
                                listEmptyViewMessage.setVisibility(View.VISIBLE);
                                friendList = (FriendM) result.getResultData();
                                compileFriendList();
                                friendsSearchAdapter = new FriendsSearchAdapter(getActivity(), friendList, cacheManager, searchWord, FriendsListwithMultipleAdaptersHandler.this);
                                setNewListData(friendsSearchAdapter);
                            } else {
                                if (loading) {
                                    showLoading(false, null);
                                    Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);

                                }
                            }
                        }
                    });
                }
            });
        }

        request.start();
        if (loading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Next page of a search. It strips the loader row, appends the page to friendList and notifies
     * friendsSearchAdapter, which must already exist from an earlier searchUserList reply.
     */
    public void searchNewUserList(final String searchWord, long rowno, PocketColonyCompleteListener listener, boolean loading) {
        DebugManager.printLog("juniverse", "searchNewUserList, " + searchWord + ", " + rowno);
        // drop the trailing loader item before appending the next page
        friendList.friendList.remove(friendList.friendList.size() - 1);
        FriendThread request = new FriendThread("/rpc/friend/searchuser");
        request.addParam("rowcnt", ROWCNT);
        request.addParam("rowno", rowno);
        request.addParam("order", "asc");
        request.addParam("search_word", searchWord);
        if (searchTypeIndex == 0) {
            request.addParam("search_type", "nickname");
        } else {
            request.addParam("search_type", "mycode");
        }
        request.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                // The loading indicator is cleared before the result is checked, so it is cleared
                // for both success and failure.
                showLoading(false, "");
                if (result.success) {
                    FriendM temp = (FriendM) result.getResultData();
                    if (temp == null) {
                        return;
                    }
                    friendList.rowno = temp.rowno;
                    friendList.totalcnt = temp.totalcnt;
                    // Rows are taken from the first non-null of friendList, blockList and
                    // helperList in the reply. If all three are null, the method returns before
                    // adding a loader row or notifying the adapter.
                    if (temp.friendList != null) {
                        friendList.friendList.addAll(temp.friendList);
                    } else if (temp.blockList != null) {
                        friendList.friendList.addAll(temp.blockList);
                    } else if (temp.helperList != null) {
                        friendList.friendList.addAll(temp.helperList);
                    } else {
                        return;
                    }

                    if (friendList != null && friendList.friendList != null && temp.rowno > 0) {
                        FriendM.FriendItem item = new FriendM.FriendItem();
                        item.ui_loader = true;
                        friendList.friendList.add(item);
                    }
                    friendsSearchAdapter.notifyDataSetChanged();
                } else {
                    if (loading) {
                        showLoading(false, "");
                        Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                    }
                }
                    }
                });
            }
        });

        request.start();
        if (loading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
        }
    }

    /**
     * Called on every first-page reply. A null reply becomes an empty FriendM with an empty list,
     * so neither adapter is ever built from null data.
     */
    private void compileFriendList() {
        if (friendList == null) {
            friendList = new FriendM();
            friendList.friendList = new ArrayList<FriendM.FriendItem>();
        }

        // more rows on the server: append a loader item
        if (friendList != null && friendList.friendList != null && friendList.rowno > 0) {
            FriendM.FriendItem moreItem = new FriendM.FriendItem();
            moreItem.ui_loader = true;
            friendList.friendList.add(moreItem);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adaptor, View view, int id, long viewid) {
    }

    /**
     * Reloads the current tab when request code 5 or 12 returns with RESULT_OK, and then leaves
     * the return value to the base class.
     */
    @Override
    public boolean onActivityResult(int req, int res, Intent intent) {
        if (req == 5 && res == Activity.RESULT_OK) {
            refreshList();
        }

        if (req == 12 && res == Activity.RESULT_OK) {
            refreshList();
        }

        return super.onActivityResult(req, res, intent);
    }

    /**
     * Tab buttons switch tabs but still return false, so the caller goes on to handle them as
     * well. The two option buttons and i_btn_via_fb are consumed here and return true.
     */
    @Override
    public boolean handleButtons(View view) {
        if (view.getId() == R.id.i_btn_friends_list || view.getId() == R.id.i_btn_search_list) {
            changeTab(view);
        }

        if (view.getId() == R.id.i_btn_option || view.getId() == R.id.i_btn_option_r) {
            toggleOrderOption();
            return true;
        }

        if (view.getId() == R.id.i_btn_via_fb) {
            moveToRequestFriend();
            return true;
        }

        return false;
    }

    /**
     * With an FB login, opens FBFriendsRequestActivityWithPaging when the APPID string resource
     * equals "21005", and FBFriendsRequestInvitableActivity otherwise. Without a login, it opens
     * CommonListActivity on the account setting list with no list type.
     */
    public void moveToRequestFriend() {

        if (PlanetUIHandler.checkLoginFB()) {
            if (getString(R.string.APPID).equals("21005")) {
                startActivity(new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class));
            } else {
                startActivity(new Intent(getActivity(), FBFriendsRequestInvitableActivity.class));
            }

        } else {
            Intent intent = new Intent(getActivity(), CommonListActivity.class);
            intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
            intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
            startActivity(intent);
        }
    }

    /**
     * Treats getBackground() having more than one child as the overlay being attached. In that
     * case it removes the overlay and enables the close button again; otherwise it shows the
     * overlay.
     */
    private void toggleOrderOption() {
        if (getBackground().getChildCount() > 1) {
            // option layer is already shown
            getBackground().removeView(orderOptionLayer);
            findViewById(R.id.i_btn_close).setEnabled(true);

        } else {
            showOrderOption();
        }
    }

    /**
     * Unlike toggleOrderOption, this enables the close button even when the overlay was not
     * attached. That allows both the overlay tap and the radio callbacks to call it without
     * checking first.
     */
    private void hideOrderOption() {
        if (getBackground().getChildCount() > 1) {
            getBackground().removeView(orderOptionLayer);
        }
        findViewById(R.id.i_btn_close).setEnabled(true);
    }

    /**
     * Lays the dim overlay over the whole background and disables the close button until the
     * overlay is removed. The choices are rebuilt only when friendOption differs from the current
     * tab's option, so reopening on the same tab reuses the radio group, its checked button and
     * its listener.
     */
    private void showOrderOption() {
        if (orderOptionLayer == null) {
            orderOptionLayer = new FrameLayout(getBaseContext());
            orderOptionLayer.setBackgroundColor(0x77000000);
            // Tapping the dim area outside the choices closes the overlay without changing
            // anything.
            orderOptionLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideOrderOption();

                }
            });
        }

        if (curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION) {
            // Pending removals are sent before a new order can be chosen, because a new order
            // reloads friendList from offset 0 and would discard the removed rows.
            updateFriendList();

            friendOption = FRIENDLIST_OPTION;
            orderOptionLayer.removeAllViews();

            FrameLayout optViewLayer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, null);
            fitLayoutOptionList(optViewLayer);

            // radio button ids are consecutive, starting at i_rdo_1
            orderOptionList = (RadioGroup) optViewLayer.findViewById(R.id.rdo_group);
            orderOptionList.check(orderCriteriaIndex + R.id.i_rdo_1);
            orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkId) {
                    hideOrderOption();
                    // A choice closes the overlay, sets the right button's label, saves the index
                    // and reloads from offset 0. With ids in sequence, checking i_rdo_3 gives
                    // index 2.
                    orderCriteriaIndex = checkId - R.id.i_rdo_1;
                    ((Button) findViewById(R.id.i_btn_option_r)).setText(shortConditionNames[orderCriteriaIndex]);
                    CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
                    DebugManager.printLog("debug03", "orderCriteriaIndex: "+ orderCriteriaIndex);
                    fetchFriendList(0, null, true);
                }
            });


            orderOptionLayer.addView(optViewLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));


            // The left padding places the choices under the right-hand option button; the search
            // version below uses 41 so that they sit under the left one.
            orderOptionLayer.setPadding((int) (328 * mFactorSW), (int) (238 * mFactorSW), 0, 0);

        } else if (curTabButton.getId() == R.id.i_btn_search_list && friendOption != SEARCHLIST_OPTION) {
            friendOption = SEARCHLIST_OPTION;
            orderOptionLayer.removeAllViews();
            FrameLayout optViewLayer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, null);
            fitLayoutSearchOptionList(optViewLayer);

            orderOptionList = (RadioGroup) optViewLayer.findViewById(R.id.rdo_group);
            orderOptionList.check(searchTypeIndex + R.id.i_rdo_1);
            orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkId) {
                    // Changing the search type clears both boxes and searchWord, so refreshList
                    // does not rerun a word typed for the other type.
                    etsearch.setText("");
                    mycodesearch.setText("");
                    searchWord = "";
                    hideOrderOption();
                    searchTypeIndex = checkId - R.id.i_rdo_1;
                    ((Button) findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
                    if (searchTypeIndex == 0) {
                        etsearch.setVisibility(View.VISIBLE);
                        mycodesearch.setVisibility(View.GONE);
                    } else {
                        etsearch.setVisibility(View.GONE);
                        mycodesearch.setVisibility(View.VISIBLE);
                    }
                }
            });

            orderOptionLayer.addView(optViewLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            orderOptionLayer.setPadding((int) (41 * mFactorSW), (int) (238 * mFactorSW), 0, 0);
        }

        // The overlay is added as an extra full-size child, which is the extra child the
        // child-count checks in toggleOrderOption and hideOrderOption look for.
        FrameLayout acr = getBackground();

        FrameLayout.LayoutParams _flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        acr.addView(orderOptionLayer, _flp);
        findViewById(R.id.i_btn_close).setEnabled(false);
    }

    /**
     * Sizes the order popup: a 272 by 587 frame built from corner, edge and pointer images, and
     * eight radio buttons of 230 by 64 with 12 pixels of left padding, all multiplied by
     * mFactorSW.
     */
    void fitLayoutOptionList(View optView) {
        ll = (LinearLayout) optView.findViewById(R.id.bg_option);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.width = (int) (272 * mFactorSW);
        fllp.height = (int) (587 * mFactorSW);
        ll.setLayoutParams(fllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_mt_1);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_sankaku);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (46 * mFactorSW);
        lllp.height = (int) (59 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_mt_2);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_lb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_mb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_rb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));

        rg = (RadioGroup) optView.findViewById(R.id.rdo_group);
        fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        fllp.leftMargin = (int) (19 * mFactorSW);
        fllp.topMargin = (int) (48 * mFactorSW);
        rg.setLayoutParams(fllp);

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_1);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_2);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_3);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_4);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_5);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_6);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_7);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_8);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));
    }

    /**
     * Same frame pieces as fitLayoutOptionList, but only 200 scaled pixels tall and with just two
     * radio buttons, one for searchTypeIndex 0 and one for 1.
     */
    void fitLayoutSearchOptionList(View optView) {
        ll = (LinearLayout) optView.findViewById(R.id.bg_option);

        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.width = (int) (272 * mFactorSW);
        fllp.height = (int) (200 * mFactorSW);
        ll.setLayoutParams(fllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_lt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_lu);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_mt_1);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_sankaku);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_sankaku);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (46 * mFactorSW);
        lllp.height = (int) (59 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_mt_2);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_up);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (34 * mFactorSW);
        lllp.topMargin = (int) (25 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_rt);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ru);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int) (25 * mFactorSW), (int) (34 * mFactorSW), (int) (34 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_ml);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_left);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_mr);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_right);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (34 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_lb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_ld);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));

        iv = (ImageView) optView.findViewById(R.id.bg_option_mb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_middle_down);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) optView.findViewById(R.id.bg_option_rb);
        mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_y_popup_rd);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int) (34 * mFactorSW), (int) (46 * mFactorSW));

        rg = (RadioGroup) optView.findViewById(R.id.rdo_group);
        fllp = (FrameLayout.LayoutParams) rg.getLayoutParams();
        fllp.leftMargin = (int) (19 * mFactorSW);
        fllp.topMargin = (int) (48 * mFactorSW);
        rg.setLayoutParams(fllp);

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_1);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));

        radioBtn = (RadioButton) optView.findViewById(R.id.i_rdo_2);
        rglp = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
        rglp.width = (int) (230 * mFactorSW);
        rglp.height = (int) (64 * mFactorSW);
        radioBtn.setLayoutParams(rglp);
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        setRadioBtnPanding(radioBtn, (int) (12 * mFactorSW));
    }

    /**
     * Replaces only the left padding with w and keeps the top, right and bottom padding that the
     * layout set.
     */
    void setRadioBtnPanding(View view, int w) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setPadding(w, top, right, bottom);

    }

    /**
     * Switches tabs and does nothing if v is already the current tab. For any v, it first clears
     * the search text, both boxes and the count text and records the tab in the director. The
     * friends tab fetches from offset 0. The search tab flushes pending removals, drops the list
     * data and waits for a search. Any other view returns after this reset and leaves the selected
     * tab unchanged.
     */
    private void changeTab(View v) {
        if (curTabButton == v) {
            return;
        }
        ((EditText) findViewById(R.id.i_edt_search)).setText("");
        searchWord = "";
        etsearch.setText("");
        mycodesearch.setText("");
        mycodesearch.setVisibility(View.GONE);
        etsearch.setVisibility(View.GONE);
        i_txt_count.setVisibility(View.GONE);

        // The director receives a fixed tab value and the id of the chosen friend tab; finalize
        // sets both back to 0.
        PocketColonyDirector.getInstance().setCurrentTab(37714);
        PocketColonyDirector.getInstance().setCurrentFriendTab(v.getId());

        if (v.getId() == R.id.i_btn_friends_list) {
            btnViaFB.setVisibility(View.GONE);
            btnOptionR.setVisibility(View.VISIBLE);
            if (shortConditionNames == null) {
                shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
            }
            // The label is picked by index, so orderCriteriaIndex must stay within the bounds of
            // the a_friend_order array.
            btnOptionR.setText(shortConditionNames[orderCriteriaIndex]);
            btnOption.setVisibility(View.GONE);
            if (shortConditionNames == null) {
                shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
            }
            listEmptyViewIcon.setVisibility(View.GONE);
            listEmptyViewMessage.setText(R.string.i_list_emp_no_friend);
            listEmptyViewMessage.setGravity(Gravity.LEFT);
            listEmptyViewMessage.setVisibility(View.GONE);

            fetchFriendList(0, null, true);
        } else if (v.getId() == R.id.i_btn_search_list) {
            updateFriendList();
            listEmptyViewIcon.setVisibility(View.GONE);
            listEmptyViewMessage.setVisibility(View.GONE);
            btnViaFB.setVisibility(View.GONE);
            btnOptionR.setVisibility(View.GONE);
            etsearch.setVisibility(View.GONE);
            ((EditText) findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);
            btnOption.setVisibility(View.VISIBLE);
            if (searchTypeNames == null) {
                searchTypeNames = getResources().getStringArray(R.array.a_search_type);
            }
            btnOption.setText(searchTypeNames[searchTypeIndex]);

            // The list data is cleared and nothing loads until a search is submitted.
            setNewListData(null);
            if (searchTypeIndex == 0) {
                etsearch.setVisibility(View.VISIBLE);
                mycodesearch.setVisibility(View.GONE);
            } else {
                etsearch.setVisibility(View.GONE);
                mycodesearch.setVisibility(View.VISIBLE);
            }

        } else {
            return;
        }

        // The previous tab loses its selected state and gets the dim text colour, and the new one
        // is selected with the bright colour.
        if (curTabButton != null) {
            curTabButton.setSelected(false);
            ((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
        }
        curTabButton = v;
        ((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
        curTabButton.setSelected(true);
    }

    /**
     * Stores the empty view's icon and message in fields and sizes them. It must run before
     * changeTab or doSearch use those fields.
     */
    void fitLayoutEmptyView(View view) {
        listEmptyViewIcon = (ImageView) view.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
        lllp.width = (int) (215 * mFactorSW);
        lllp.height = (int) (216 * mFactorSW);
        listEmptyViewIcon.setLayoutParams(lllp);

        listEmptyViewMessage = (TextView) view.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
        lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (0 * mFactorSW));
        listEmptyViewMessage.setLayoutParams(lllp);

        listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
    }

    /**
     * Reloads the current tab from offset 0. On the search tab it reruns only a non-empty search.
     * It reads curTabButton without a null check, so it expects initList to have opened a tab.
     */
    private void refreshList() {
        if (curTabButton.getId() == R.id.i_btn_friends_list) {
            fetchFriendList(0, null, true);
        } else {
            if (curTabButton.getId() == R.id.i_btn_search_list
                    && searchWord != null
                    && searchWord.length() > 0) {
                searchUserList(searchWord, 0, null, true);
            }
        }
    }

    /**
     * Reloads after a profile dialog event, and claims every dialog event by returning true
     * whatever its id.
     */
    @Override
    public boolean handleDialogEvent(@SuppressWarnings("deprecation") AbstractCommonDialog.OnCommonDialogListener.DialogEvent evt, int dialogId, Object extra) {
        if (dialogId == AbstractCommonDialog.DID_PROFILE) {
            refreshList();
        }

        return true;
    }

    /**
     * Sends pending removals before the screen goes away. If an input method is accepting text, it
     * hides the keyboard from both search boxes.
     */
    public void onClose() {
        DebugManager.printLog("debug02", "FriendList Remote : public void onClose()  ");
        updateFriendList();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
        }
    }

    /**
     * Unfollows one user straight away, outside the batch queue, and is reached from the
     * REQ_FRIEND_REMOVE_SEARCH popup. extra must be an Integer user id, or the cast fails.
     */
    public void unFollowFriend(Object extra) {
        FriendThread request = new FriendThread("/rpc/friend/unfollow");
        request.addParam("frienduserid", (Integer) extra);
        request.setCompleteListener(new PocketColonyListener(getActivity(), false) {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, null);
                        Bundle b;
                        if (result.isSuccess()) {
                            // Passing REQ_CONFIRMED as the request code sends the notice's button
                            // press back to the case in handlePopupButtons that reloads the list.
                            b = NotificationDialog.makeBundle(getString(R.string.l_remove_friend), getString(R.string.m_friend_removed), 1, REQ_CONFIRMED);
                        } else {
                            b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                        }
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                    }
                });
            }

            @Override
            @Deprecated
            public void onComplete(JsonResultModel result, Object extra) {
            }
        });
        request.start();
        showLoading(true, getString(R.string.m_friend_removing));
    }

    /**
     * Removes the row at index from the screen at once and queues its mid for the next batch
     * unfollow. index is a row position, not a user id. totalcnt drops by one so that the count
     * matches the shown rows.
     */
    public void refreshFriendList(int index) {
        listRemovedFriends.add(friendList.friendList.get(index).mid);
        friendList.friendList.remove(index);
        friendList.totalcnt--;
        notifyDataSetChanged();

        // removals are sent to the server in batches
        if (listRemovedFriends.size() >= MULTIPLE_DELETE_FRIENDS) {
            updateFriendList();
        }
    }

    /**
     * Sends every queued mid as frienduseridlist in one unfollow request. The queue is cleared
     * only on success. After a failure it keeps its mids, so the next flush sends them again along
     * with any new ones. An empty or uncreated queue sends nothing.
     */
    public void updateFriendList() {
        if (listRemovedFriends != null && listRemovedFriends.size() > 0) {
            FriendThread request = new FriendThread("/rpc/friend/unfollow");
            request.addParam("frienduseridlist", listRemovedFriends);
            request.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, null);
                            Bundle b;
                            if (result.isSuccess()) {
                                listRemovedFriends.clear();
                            } else {
                                b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            }
                        }
                    });
                }

                @Override
                @Deprecated
                public void onComplete(JsonResultModel result, Object extra) {
                }
            });
            request.start();
            showLoading(true, "");
        }
    }

    /**
     * Dispatches popup button presses by request code, and most cases act only on the positive
     * button. Unknown codes return false. Every known code returns true, including
     * REQ_ACCEPT_REQUEST, which takes no action here.
     */
    @Override
    public boolean handlePopupButtons(View btn, int requestCode, Object extra) {
        switch (requestCode) {
            case REQ_SENT_CANCEL: {
                if (btn.getId() == R.id.i_btn_positive) {
                    FriendThread request = new FriendThread("/rpc/friend/unfollow");
                    request.addParam("frienduserid", (Integer) extra);
                    request.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                        @Override
                        public void onCompleteAction(final JsonResultModel result) {
                            // Only this case passes the reply to processCommonData, and it does so
                            // before moving to the UI thread.
                            PocketColonyDirector.getInstance().processCommonData(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false, null);
                                    Bundle b;
                                    if (result.isSuccess()) {
                                        b = NotificationDialog.makeBundle(getString(R.string.l_cancel_sent_request), getString(R.string.m_friend_request_canceled), 1, REQ_CONFIRMED);
                                    } else {
                                        b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                    }
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                                }
                            });
                        }

                        @Override
                        @Deprecated
                        public void onComplete(JsonResultModel result, Object extra) {
                        }
                    });
                    request.start();
                    showLoading(true, getString(R.string.m_friend_canceling_request));

                }
                break;
            }
            case REQ_ACCEPT_REQUEST: {

                break;
            }
            case REQ_FRIEND_REMOVE: {
                if (btn.getId() == R.id.i_btn_positive) {
                    // For any value other than -1, this Integer is a row position in friendList
                    // and goes to refreshFriendList.
                    Integer id = (Integer) extra;
                    // -1 flushes pending removals and unfollows directly
                    if (id != -1) {
                        refreshFriendList(id);
                    } else {
                        updateFriendList();
                        FriendThread request = new FriendThread("/rpc/friend/unfollow");
                        request.addParam("frienduserid", id);
                        request.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                            @Override
                            public void onCompleteAction(final JsonResultModel result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false, null);
                                        Bundle b;
                                        if (result.isSuccess()) {
                                            b = NotificationDialog.makeBundle(getString(R.string.l_remove_friend), getString(R.string.m_friend_removed), 1, REQ_CONFIRMED);
                                        } else {
                                            b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                        }
                                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                                    }
                                });
                            }

                            @Override
                            @Deprecated
                            public void onComplete(JsonResultModel result, Object extra) {
                            }
                        });
                        request.start();
                        showLoading(true, getString(R.string.m_friend_removing));
                    }

                }
                break;
            }
            case REQ_FRIEND_REMOVE_SEARCH: {
                if (btn.getId() == R.id.i_btn_positive) {
                    DebugManager.printLog("i_btn_positive called");
                    unFollowFriend(extra);
                }
                break;
            }
            // Confirming a success notice tagged with this code reloads the current tab from
            // offset 0.
            case REQ_CONFIRMED: {
                refreshList();
                break;
            }
            // Rejecting a received request calls the suspend endpoint. Unlike the other cases, its
            // listener overrides onComplete rather than onCompleteAction.
            case REQ_RECEIVE_REJECT: {
                if (btn.getId() == R.id.i_btn_positive) {
                    FriendThread request = new FriendThread("/rpc/friend/suspend");
                    request.addParam("frienduserid", (Integer) extra);
                    request.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                        @Override
                        protected void onComplete(final JsonResultModel result, Object extra) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false, "");
                                    Bundle b;
                                    if (result.isSuccess()) {
                                        b = NotificationDialog.makeBundle(getString(R.string.l_reject_received_request), getString(R.string.m_friend_request_rejected), 1, REQ_CONFIRMED);
                                    } else {
                                        b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                    }
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                                }
                            });
                        }

                    });
                    request.start();
                    showLoading(true, getString(R.string.m_friend_rejecting_request));

                }
                break;
            }
            default: {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts a request by following userid, and on success reloads the current tab. Failures show
     * the error in a notification. The loading indicator is shown right after the request starts
     * and is cleared when the reply arrives.
     */
    public void reqAcceptRequest(final Integer userid) {
        FriendThread request = new FriendThread("/rpc/friend/follow");
        request.addParam("frienduserid", userid);
        request.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, null);
                        if (result.isSuccess()) {
                            // the visited planet's owner became a friend: allow harvesting there
                            if (PocketColonyDirector.getInstance().getRoomMid() == userid.intValue()
                                    && !PocketColonyDirector.getInstance().getCanHarvest()) {
                                // Harvesting is turned on only when the target tree's foodcnt is
                                // above zero. With no food, the room state stays as it was and
                                // only the list reloads.
                                if (PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {
                                    PocketColonyDirector.getInstance().setCanHarvest(true);
                                    PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
                                    // The native side learns of the change as a JSON payload that
                                    // sets isFriend to true.
                                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), "{\"data\":{\"isFriend\":true}}");
                                }
                            }
                            refreshList();
                        } else {
                            Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                        }
                    }
                });
            }

            @Override
            @Deprecated
            public void onComplete(JsonResultModel result, Object extra) {
            }
        });
        request.start();
        showLoading(true, getString(R.string.m_friend_sending_friend));
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... data) {

    }

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    /**
     * Sets the director's friend tab and current tab back to 0 when this handler is finalized. The
     * runtime decides when that happens, so the reset can come well after the screen closes.
     */
    @Override
    public void finalize() {
        PocketColonyDirector.getInstance().setCurrentFriendTab(0);
        PocketColonyDirector.getInstance().setCurrentTab(0);
    }

}
