/*
 * Hosts many list-style screens in one Android activity: the intent extras carry a ListId and
 * ListType, AbstractBaseListUIHandler creates the matching handler, and the activity stacks the
 * handler's header, top, body, bottom and footer views in a vertical layout. Lifecycle, button,
 * back, popup, dialog, activity-result and UI-action events go to the handler first, and its
 * boolean return often decides whether the activity's own default runs. onCreate must finish
 * building before later callbacks use curHandler, list or main; its early returns leave curHandler
 * null, which many callbacks check.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListActivityInterface;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.activity.list.FriendsListRemodelHandler;
import kr.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import kr.elbeza.minime.activity.list.FriendsOnlyListHandler;
import kr.elbeza.minime.activity.list.SettingListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.ViewUnbindHelper;

/**
 * Implements ListActivityInterface so the handler can reach back for the list view, background,
 * RmpManager, refresh completion and closing.
 */
public class CommonListActivity extends AbstractActivity implements ListActivityInterface {
    /**
     * Intent extra keys; onCreate casts the list id and type values straight to ListId and
     * ListType, and the schedule value to Integer.
     */
    public static final String BUNDLE_KEY_LIST_ID                   = "comlistid";
    public static final String BUNDLE_KEY_LIST_TYPE                 = "comlisttype";
    public static final String BUNDLE_KEY_ADVERTISE_SETTING			= "advertise_setting";
    public static final String BUNDLE_KEY_IS_SPECIAL 				= "specialgumball";
    public static final String BUNDLE_KEY_COLLABO_SCHEDULE			= "scheduleId";
    /**
     * Read only when the list id is SETTING; it decides whether the QnA popup opens once the
     * layout is built.
     */
    public static final String BUNDLE_KEY_POMI_GOOD_BYE_TT           = "show_qna_popup";
    private RmpManager              rmpManager                      = null;
    private Bundle                  extra                           = null;
    /**
     * Chosen once from listid in onCreate and never replaced; it stays null if onCreate returns
     * early.
     */
    private AbstractBaseListUIHandler         curHandler                      = null;
    /**
     * Stays null for TYPE_NONE_LIST and for the scroll layout; for pull lists it is the inner
     * refreshable view of pullList, not the wrapper.
     */
    private ListView                list                            = null;
    /**
     * Created only for FRIENDS_LIST when the list type is neither pull nor expandable.
     */
    private ListView listSection = null;
    /**
     * Set only for TYPE_PULL_LIST; onRefreshComplete and setPullListLoadingTextColor dereference
     * it without a check, so they rely on that type.
     */
    private PullToRefreshListView pullList = null;
    private ListId                  listid                          = null;
    private ListType                listtype                        = null;
    private Context                 context                         = null;
    private FrameLayout             background                      = null;
    private LinearLayout            main                            = null;
    private FrameLayout fl = null;
    private ImageView iv = null;
    private LinearLayout.LayoutParams lllp = null;

    /**
     * Scale factor from the handler; layout sizes are design units multiplied by it and truncated,
     * e.g. a factor of 1.5 turns the 122-unit title height into (int)183.0 = 183 px.
     */
    private double SCR_WIDTH = 0.;
    private Button btnBack = null, btnClose = null, btnSave = null, btnNote = null;
    /**
     * Owned by the activity: onDestroy detaches it from the title ImageView and then recycles it.
     */
    private Bitmap titleBitmap = null;
    private View commonHeader = null;

    /**
     * Public so handlers can fetch them; they are inflated in _fitLayout before getBody is called,
     * and stay null on the scroll layout path.
     */
    public View fbPart;
    public View listViewHeader;

    /**
     * Set in onCreate for the SETTING list; _fitLayout reads it after initList to open the QnA
     * popup.
     */
    public boolean haveToShowQnA = false;

    /**
     * These header button getters return null unless the common header was built, which happens
     * only when the handler supplies no header of its own.
     */
    public Button getHeaderBackButton() {
        return this.btnBack;
    }

    public Button getHeaderCloseButton() {
        return this.btnClose;
    }

    public Button getHeaderSaveButton() {
        return this.btnSave;
    }

    public Button getHeaderNoteButton() {
        return this.btnNote;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from forcing portrait is swallowed so creation continues in the current
        // orientation.
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}

        // Without director info this returns before reading extras, so no content is set and
        // curHandler stays null.
        if(!PocketColonyDirector.getInstance().checkInfoExists()) {
            return;
        }

        this.extra = this.getIntent().getExtras();
        // No extras means no list id, so the activity closes at once.
        if(this.extra == null) {
            finish();
            return;
        }

        this.listid     = (ListId)   this.extra.get(BUNDLE_KEY_LIST_ID);
        this.listtype   = (ListType) this.extra.get(BUNDLE_KEY_LIST_TYPE);
        // -1 is the default when no schedule id is passed; the value is used only for
        // COLLABO_TICKET_LIST.
        int scheduleId = -1;
        if (this.extra.get(BUNDLE_KEY_COLLABO_SCHEDULE) != null) {
            scheduleId  = (Integer) this.extra.get(BUNDLE_KEY_COLLABO_SCHEDULE);
        }

        if (listid == ListId.SETTING) {
            if (getIntent() != null)
                haveToShowQnA = getIntent().getBooleanExtra(BUNDLE_KEY_POMI_GOOD_BYE_TT, false);
        }

        // Cleared and dropped in onDestroy; handlers obtain it through getRmpManager.
        this.rmpManager = new RmpManager(this, this.getWindow());

        if (listid == ListId.COLLABO_TICKET_LIST) {
            this.curHandler = AbstractBaseListUIHandler.createListUIHandler(this.listid,  this, scheduleId);
        } else {
            this.curHandler = AbstractBaseListUIHandler.createListUIHandler(this.listid,  this);
        }
        // A list id with no matching handler closes the activity before any view is built.
        if(this.curHandler == null) {
            finish();
            return;
        }

        // A true "ba_from_block" extra suppresses the enter animation by passing 0 for both
        // transitions.
        if(this.extra.getBoolean("ba_from_block", false) == true) {
            overridePendingTransition(0, 0);
        }

        this.context = this.getBaseContext();

        // background is the content root and main is the vertical column inside it; onDestroy
        // unbinds references starting from background.
        this.background = new FrameLayout(this.context);
        this.setContentView(background);

        this.main = new LinearLayout(this.context);
        this.main.setOrientation(LinearLayout.VERTICAL);
        this.background.addView(main, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Must run before the header sizing below and before _getCommonHeader, both of which
        // multiply by SCR_WIDTH.
        SCR_WIDTH = curHandler.reCalcFactorScreenWidth();

        View header = curHandler.getHeader();

        if(header != null) {
            //header를 이용하는 경우
            this.main.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            if (listid == ListId.SHOPPING_LIST || listid == ListId.SEND_GIFT_LIST || listid == ListId.SEND_FREE_GIFT_LIST)
            {
                // The cast holds because the header was just added with LinearLayout.LayoutParams;
                // these lists force its height to 90 units, e.g. (int)(1.5 * 90) = 135 px.
                lllp = (LinearLayout.LayoutParams) header.getLayoutParams();
                lllp.height = (int) (SCR_WIDTH * 90.);
                header.setLayoutParams(lllp);
            }
        }
        else {
            //common title/header를 이용하는 경우
            final View view_header = this._getCommonHeader();
            this.main.addView(view_header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Called after the common header is in place, so the handler can already use the
            // getHeader*Button getters.
            curHandler.attachedCommonHeader();
        }

        // Only TYPE_NONE_LIST_WITH_SCROLL uses the scroll layout; every other type goes through
        // _fitLayout.
        if(this.listtype == ListType.TYPE_NONE_LIST_WITH_SCROLL) {
            this._fitLayoutWithScroll();
        }
        else {
            this._fitLayout();
        }
    }

    /**
     * Builds the list widget for the current type and gives every variant the same click
     * forwarding and transparent look.
     */
    private ListView _createListView(Context context) {
        ListView ret;

        if(this.listtype == ListType.TYPE_PULL_LIST) {
            this.pullList = new PullToRefreshListView(context);

            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The last-updated label is stamped with the current date and time before the
                    // handler reloads; the handler ends the spinner through onRefreshComplete.
                    pullList.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

                    curHandler.onPullListRefresh();
                }
            });

            pullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Reaching the last row is only forwarded; the handler decides what to do.
                    curHandler.onLastItemVisibleListener();
                }
            });

            ret = this.pullList.getRefreshableView();
        }
        else if(this.listtype == ListType.TYPE_EXPANDABLE_LIST) {
            ret = new ExpandableListView(context);
        }
        else {
            ret = new ListView(context);

            // Only this plain-list branch can create listSection.
            if (this.listid == ListId.FRIENDS_LIST) {
                listSection = new ListView(context);
            }
        }

        ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every item tap plays sound effect 0 before the handler sees it.
                SoundEffectManager.getInstance().playSoundEffects(0);
                // the pull list counts its refresh header as the first item
                if (listtype == ListType.TYPE_PULL_LIST) {
                    // Example: tapping the first data row of a pull list reports position 1, and
                    // the handler receives 0.
                    curHandler.onItemClick(parent, view, position-1, id);
                }
                else {
                    curHandler.onItemClick(parent, view, position, id);
                }
            }
        });

        // Colour 0 is fully transparent, so the cache hint, selector and divider draw nothing and
        // the divider takes no height; _fitLayout may later set a visible divider.
        ret.setCacheColorHint(0);
        ret.setFadingEdgeLength(0);
        ret.setVerticalFadingEdgeEnabled(false);
        ret.setSelector(new ColorDrawable(0));
        ret.setDivider(new ColorDrawable(0));
        ret.setDividerHeight(0);

        return ret;
    }

    /**
     * Stacks top, body, bottom and footer inside a ScrollView; there is no list here, so getBody
     * gets null and initList receives the still-null list.
     */
    private void _fitLayoutWithScroll() {
        final ScrollView           scl  = new ScrollView(this.context);
        this.main.addView(scl, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout si = new LinearLayout(this.context);
        si.setOrientation(LinearLayout.VERTICAL);
        scl.addView(si, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        View top = null;

        top = this.curHandler.getTop();

        if(top != null) {
            si.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        View body = null;

        body = this.curHandler.getBody(null);

        if(body != null) {
            si.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        View bottom = null;

        bottom = this.curHandler.getBottom();

        if(bottom != null) {
            si.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        View footer = null;

        footer = this.curHandler.getFooter();

        if(footer != null) {
            si.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        this.curHandler.initList(this.list, this.extra);
    }

    /**
     * Adds top, then body, then bottom and footer to main in that order, and calls initList only
     * after all views exist.
     */
    private void _fitLayout() {
        View top = null;

        top = this.curHandler.getTop();
        if(top != null) {
            this.main.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // TYPE_NONE_LIST leaves list null, so getBody may receive null below.
        if(this.listtype != ListType.TYPE_NONE_LIST) {
            this.list = this._createListView(this.context);
        }

        /**
         * Instantiate list header and fb part views with the layout resources
         */
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        listViewHeader = inflater.inflate(R.layout.friends_listview_header, null);
        fbPart = inflater.inflate(R.layout.ftr_connect_fb_part, null);

        View body = null;

        // Pull lists hand the wrapper to the handler, since this.list is only its inner view.
        body = this.curHandler.getBody(this.listtype == ListType.TYPE_PULL_LIST ? this.pullList : this.list);
        if(body != null) {
            // Zero height with weight 1 lets the body fill whatever space top, bottom and footer
            // leave.
            this.main.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        else if(this.listtype != ListType.TYPE_NONE_LIST) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            FrameLayout lh = new FrameLayout(this);

            this.list.setSelector(new ColorDrawable(0));
            this.list.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list));
            this.list.setDividerHeight((int) (SCR_WIDTH * 0.0063));

            lp.setMargins((int) (0.0422 * SCR_WIDTH), (int) (0.0203 * SCR_WIDTH), (int) (0.0422 * SCR_WIDTH), (int) (0.0766 * SCR_WIDTH));
            lh.addView(this.list, lp);

            this.main.addView(lh, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }

        View bottom = null;

        bottom = this.curHandler.getBottom();
        if(bottom != null) {
            this.main.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        View footer = null;

        footer = this.curHandler.getFooter();
        if(footer != null) {
            this.main.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        this.curHandler.initList(this.list, this.extra);

        // The cast depends on createListUIHandler returning a SettingListHandler for SETTING; the
        // popup opens only after initList has run.
        if (listid == ListId.SETTING) {
            if (haveToShowQnA)
                ((SettingListHandler)this.curHandler).showQnAPopup();
        }
    }

    /**
     * Inflates the shared header, sizes the title frame to 122 units, picks the background by list
     * id, and places the title image and the four buttons, caching the buttons for the getters.
     */
    private View _getCommonHeader() {
        final LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout common_header = (LinearLayout)inflater.inflate(R.layout.hdr_common, null);
        this.commonHeader = common_header;
        this.fl = (FrameLayout)common_header.findViewById(R.id.i_lay_title);
        this.lllp = (LinearLayout.LayoutParams) this.fl.getLayoutParams();
        this.lllp.height = (int)(SCR_WIDTH * 122.);
        this.fl.setLayoutParams(lllp);

        if (listid == ListId.COLLABO_TICKET_LIST) {
            this.fl.setBackgroundResource(R.drawable.bg_title_kitty);
        } else {
            this.fl.setBackgroundResource(R.drawable.bgi_list_header_quest);
        }

        titleBitmap = curHandler.getTitleBitmap();

        // The title image is sized from the bitmap's own pixels, e.g. a 200x50 bitmap at factor
        // 1.5 becomes 300x75 px with a 15 px top offset.
        if(titleBitmap != null) {
            this.iv = (ImageView) common_header.findViewById(R.id.i_common_title);
            this.iv.setImageDrawable(null);
            this.iv.setImageBitmap(null);
            this.iv.setImageBitmap(titleBitmap);
            int h = titleBitmap.getHeight();
            int w = titleBitmap.getWidth();

            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.iv, -100000, (int)(SCR_WIDTH * 10.), (int)(w * SCR_WIDTH), (int)(h * SCR_WIDTH));
        }

        // Back and note receive identical bounds, so they share one spot; close and save share top
        // and height but differ in width (72 vs 122 units).
        this.btnBack = (Button) common_header.findViewById(R.id.i_btn_back_header);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btnBack, (int)(18. * SCR_WIDTH), (int)(10. * SCR_WIDTH), (int)(70. * SCR_WIDTH), (int)(74. * SCR_WIDTH));

        this.btnNote = (Button) common_header.findViewById(R.id.i_btn_note_header);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btnNote, (int)(18. * SCR_WIDTH), (int)(10. * SCR_WIDTH), (int)(70. * SCR_WIDTH), (int)(74. * SCR_WIDTH));

        this.btnClose = (Button) common_header.findViewById(R.id.i_btn_close_header);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnClose, -100000, (int)(10. * SCR_WIDTH), (int)(18. * SCR_WIDTH), -100000, (int)(72. * SCR_WIDTH), (int)(78. * SCR_WIDTH));

        this.btnSave = (Button) common_header.findViewById(R.id.i_btn_save_header);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnSave, -100000, (int)(10. * SCR_WIDTH), (int)(18. * SCR_WIDTH), -100000, (int)(122. * SCR_WIDTH), (int)(78. * SCR_WIDTH));

        return common_header;
    }

    @Override
    protected void onPause() {
        // The handler pauses before the activity's own pause.
        if(this.curHandler != null) {
            this.curHandler.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(this.curHandler != null) {
            // The adapter is refreshed before the handler's onResume, so the handler resumes
            // against current data.
            this.curHandler.notifyDataSetChanged();
            this.curHandler.onResume();
        }

        // The layer action listener is registered on every resume except when the current screen
        // is SCENE_FAM_GROUP.
        if(PocketColonyDirector.getInstance().myScreenId != PC_Variables.ScreenId.SCENE_FAM_GROUP) {
            this.registerLayerActionListener();
        }

        // A websocket connection is requested on every resume.
        ServiceLocator.getInstance().connectWebSocket();
    }

    @Override
    protected void onDestroy() {

        // The handler is torn down first, then the RmpManager is cleared.
        if(this.curHandler != null) this.curHandler.finalize();
        if(this.rmpManager != null) {
            this.rmpManager.clear();
            this.rmpManager = null;
        }

        // The bitmap is detached from the ImageView before recycle so the view is no longer
        // holding a recycled bitmap.
        if(titleBitmap != null) {
            if(this.commonHeader != null) {
                ImageView iv = (ImageView) commonHeader.findViewById(R.id.i_common_title);
                if(iv != null) {
                    iv.setImageBitmap(null);
                    iv.setImageDrawable(null);
                }
            }

            titleBitmap.recycle();
            titleBitmap = null;
        }

        ViewUnbindHelper.unbindReferences(this.background);

        // After teardown, a handler flag decides whether the native side is told through JNI to
        // show the menu.
        if(this.curHandler != null && this.curHandler.m_ShowMenuAtClose == true) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
        }

        super.onDestroy();

    }

    @Override
    public void onClose(View v) {
        // Only the four friends handler types get their own close hook, checked in this order;
        // every handler then reaches the base onClose.
        if(this.curHandler instanceof FriendsListHandler) {
            ((FriendsListHandler) this.curHandler).onClose();
        } else if (this.curHandler instanceof FriendsListRemodelHandler) {
            ((FriendsListRemodelHandler) this.curHandler).onClose();
        } else if (this.curHandler instanceof FriendsOnlyListHandler) {
            ((FriendsOnlyListHandler) this.curHandler).onClose();
        } else if (this.curHandler instanceof FriendsListwithMultipleAdaptersHandler) {
            ((FriendsListwithMultipleAdaptersHandler) this.curHandler).onClose();
        }

        super.onClose(v);
    }

    @Override
    public void handleButtons(View v) {
        if(this.curHandler != null) {
            switch(v.getId()) {
                case R.id.i_btn_back_header:
                    if(this.curHandler.onBackPressed()) {
                        return;
                    }
                    else {
                        this.onClose(null);
                        finish();
                    }
                    break;
                case R.id.i_btn_close_header:
                    if(this.curHandler.onClosePressed()) {
                        return;
                    }
                    else {
                        this.onClose(null);
                    }
                    break;
                case R.id.i_btn_save_header:
                    if(this.curHandler.onSavePressed()) {
                        return;
                    }
                    break;
            }
            this.curHandler.handleButtons(v);
        }
        super.handleButtons(v);
    }

    @Override
    public ListView getListView() {
        return this.list;
    }

    public PullToRefreshListView getPullListView() {
        return this.pullList;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.main.setBackgroundColor(color);
    }

    public void setPullListLoadingTextColor(int color) {
        this.pullList.setLoadingTextColor(color);
    }

    @Override
    public void onBackPressed() {
        // The platform back behaviour is never called; unless the handler consumes the key, the
        // screen closes through onClose.
        if(this.curHandler != null && this.curHandler.onBackPressed()) {
            return;
        }

        this.onClose(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("juniverse", "CommonListActivity.onActivityResult~~~");
        // Result code 3 starts a move to another user's planet (id defaults to 0), and the result
        // still goes on to the handler.
        if(resultCode == 3) {
            int fuid = data.getIntExtra("ba_userid", 0);
            String fname = data.getStringExtra("ba_nickname");

            this.loadToMoveToPlanet(fuid, fname);
        }

        // The base class handles the result only when there is no handler or the handler returns
        // false.
        if(this.curHandler == null || this.curHandler.onActivityResult(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handlePopupButtons(View v, int popupId, Object arg) {
        // Same pattern as activity results: a true handler return stops the base popup handling.
        if(this.curHandler != null && this.curHandler.handlePopupButtons(v, popupId, arg)) {
            return;
        }
        super.handlePopupButtons(v, popupId, arg);
    }

    @Override
    protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent e, int dialogId, Object arg) {

        // Dialog events go only to the handler and never to the base class.
        if(this.curHandler != null) {
            this.curHandler.handleDialogEvent(e, dialogId, arg);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Precondition: list type TYPE_PULL_LIST, since pullList is dereferenced without a check.
        this.pullList.onRefreshComplete();
    }

    @Override
    public void closeActivity() {
        // Routing through onClose gives the friends handlers their close hook too.
        this.onClose(null);
    }

    @Override
    public void updateUserPointUI() {
        // The handler refreshes its own point display before the base class does.
        if(this.curHandler != null) {
            this.curHandler.updateUserPointUI();
        }

        super.updateUserPointUI();
    }

    @Override
    public FrameLayout getBackground() {

        return this.background;
    }

    @Override
    public RmpManager getRmpManager() {

        return this.rmpManager;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args) {
        if(this.curHandler != null) {
            // Each UI action reaches the handler first, then the base class.
            this.curHandler.onRequestUiAction(id, args);
        }

        super.onRequestUiAction(id, args);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions are opened in onStart and closed in onStop so they pair with visibility.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
