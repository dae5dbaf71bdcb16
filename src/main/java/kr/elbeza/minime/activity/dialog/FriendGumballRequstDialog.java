/*
 * Shows a dialog listing friends' waiting help requests, fetched in pages of ROWCNT rows from the
 * fbgacha RPC endpoints, and lets the user confirm one request or all of them. prepare scales
 * every view to the screen, and onAttachedToWindow then starts the first fetch, whose reply builds
 * the adapter. When the adapter draws the placeholder loader row, it requests the next page and
 * appends the results. Each successful confirm adds to confirmedCount, and fbReqCount minus
 * confirmedCount is written back to the shared planet info; at zero the dialog closes. The first
 * reply uses lv and empty, which fitDialogSize assigns, so prepare must run before that reply
 * arrives.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.fbgacha.FbGachaM;
import kr.elbeza.minime.service.fbgacha.FbGachaThread;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.view.RecyclableButton;

public class FriendGumballRequstDialog extends AbstractCommonDialog {
    
    /**
     * Page size sent as "rowcnt" with every list request, first page and later pages alike.
     */
    public final static int ROWCNT = 20;
    
    private Activity activity;
    private FbGachaM.WaitingHelpList waitingList;
    private WaitingHelpAdapter mAdapter;
    
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;
    private LinearLayout.LayoutParams lllp;
    
    private FrameLayout fl;
    private RelativeLayout rl;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    private ListView lv;
    private Button btn;
    private RecyclableButton helpAllbtn;
    private RelativeLayout empty;
    
    /**
     * Set by the adapter when it starts a next-page request and cleared by listPageLoader, so only
     * one page request runs at a time. Reads and writes lock on the dialog instance.
     */
    private boolean isLoadingNextPage;
    /**
     * Scale factor against a 640px-wide design. It stays 0 until prepare runs, and any size
     * computed before then would come out as 0.
     */
    private double SCR_WIDTH = 0;
    private ImageCacheManager cacheManager;
    private Context context;
    
    private RmpManager rmpManager = null;
    
    /**
     * Requests counted as confirmed in this dialog. updatePocketColonyDirectorInfo subtracts it
     * from fbReqCount.
     */
    private int confirmedCount = 0;
    private int fbReqCount = 0;
    
    public FriendGumballRequstDialog(Context context) {
        super(context);
        this.context = context;
        
        setContentView(R.layout.pop_friend_gumball_request);
        
        registerButtons( R.id.i_btn_close );
        
        setBackbuttonRefButton( R.id.i_btn_close );
        
        // The same view is cast to RecyclableButton in onAttachedToWindow. Its click listener is
        // set only here.
        Button btn = (Button) findViewById(R.id.i_btn_confirm_all);
        btn.setOnClickListener(confirmAllListener);
        
        // Read only once, here. The remaining count written back later is this value minus
        // confirmedCount, so confirmations made outside this dialog are not reflected.
        fbReqCount = PocketColonyDirector.getInstance().getPlanetInfo().fbWaitingCnt;
    }
    
    @Override
    public void prepare(Bundle args) {
        super.prepare(args);
        
        // 640px 기준 화면 비율
        SCR_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth / 640.0;
        
        // 캐시 이미지 매니저,
        cacheManager = ImageCacheManager.getInstance();
        fitDialogSize();
    }
    
    /**
     *  다이얼로그가 그려진 후 실행된다.
     */
    public void onAttachedToWindow () {
        super.onAttachedToWindow() ;
        
        // The confirm-all button stays hidden until a list reply holds at least one row.
        helpAllbtn = (RecyclableButton) findViewById(R.id.i_btn_confirm_all);
        helpAllbtn.setBackground(0, R.drawable.btn_offer_all_help_off, R.drawable.btn_offer_all_help, R.drawable.btn_offer_all_help_off);
        helpAllbtn.setVisibility(View.GONE);
        CheckHelpAllBtn();
        
        // Any earlier manager is cleared before a new one is made, so a detach and reattach never
        // keeps two managers for the same window.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        
        // Kept so that updatePocketColonyDirectorInfo can show its completion notice on the owner
        // activity.
        activity = getOwnerActivity();
        rmpManager = new RmpManager(context, getWindow());
        rmpManager.addBackgroundBitmap(R.id.i_lay_pop_bg, R.drawable.bg_helpme);
        
        // The first page starts at row 0. It uses the default listener, which replaces the whole
        // list, and shows the loading indicator.
        fetchWaitingHelp(0, null, true);
        
    }
    
    
    /**
     * Called when the window has been detached from the current window manager which is owning the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
    }
    
    
    /**
     * With listener null, the reply replaces waitingList and installs a fresh adapter (first
     * load). With a listener, such as listPageLoader, the caller decides how the reply is merged.
     * rowno is the offset the server returned for the next page; 0 asks for the first page.
     */
    private void fetchWaitingHelp(long rowno, PocketColonyCompleteListener listener, boolean showLoading) {
        
        final IAbsoluteActivity mActivity = (IAbsoluteActivity) getOwnerActivity();
        
        FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/waitinghelplist");
        thread.addParam("rowcnt", ROWCNT);
        thread.addParam("rowno", rowno);
        
        if (listener != null) {
            thread.setCompleteListener(listener);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    
                    // Add to UI Thread for UI or Graphics Resource Access
                    FriendGumballRequstDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // refresh list
                            
                            mActivity.showLoading(false, null);
                            
                            if (result.success) {
                                waitingList = (FbGachaM.WaitingHelpList) result.getResultData();
                                // A success without result data is turned into an empty list, so
                                // the adapter, the button check and the empty view still see a
                                // list and no null.
                                if (waitingList == null) {
                                    waitingList = new FbGachaM.WaitingHelpList();
                                    waitingList.fblist = new ArrayList<FbGachaM.FbList>();
                                }
                                
                                // A positive rowno means the server has more rows. One loader row
                                // marked ui_loader is appended as the last entry, and getView
                                // turns it into the next request. For example, a first reply with
                                // 20 rows and rowno 20 gives 21 entries.
                                if (waitingList != null && waitingList.fblist != null && waitingList.rowno > 0) {
                                    FbGachaM.FbList item = new FbGachaM.FbList();
                                    item.ui_loader = true;
                                    waitingList.fblist.add(item);
                                }
                                
                                // A new adapter replaces the old one, and the list view redraws
                                // from the top.
                                mAdapter = new WaitingHelpAdapter();
                                lv.setAdapter(mAdapter);
                                CheckHelpAllBtn();
                                // Any entry counts here, including the loader row. The empty
                                // message shows only when the reply held no rows and signalled no
                                // further page.
                                empty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                
                            } else if (!getOwnerActivity().isFinishing()) {
                                getOwnerActivity().showDialog(DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            });
        }
        
        thread.start();
        
        if (showLoading) {
            mActivity.showLoading(true, "");
        }
    }
    
    // 친구 선물 수락
    public void confirmHelp( ArrayList<Integer> data, final boolean showLoading) {
        
        final IAbsoluteActivity mActivity = (IAbsoluteActivity) getOwnerActivity();
        
        FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/confirmhelp");
        // A non-empty list confirms only those mids and, once the server accepts them, adds them
        // to the running count. An empty
        // or null list sends no "mids" and counts everything as confirmed. For example, with
        // fbReqCount 5, two single confirms leave 3, and a confirm-all leaves 0.
        final int confirmCnt = (data != null) ? data.size() : 0;
        // With a list that has entries, the ids go out as "mids". Otherwise the request carries
        // only the endpoint, and confirmedCount is set to the full count at send time, before the
        // reply.
        if(data != null && data.size() > 0) {
            thread.addParam("mids", data );
        }
        else {
            confirmedCount = fbReqCount;
        }
        
        thread.setCompleteListener(
            new PocketColonyCompleteListener() {
                
                @Override
                public void onCompleteAction( final JsonResultModel result ) {
                    
                    // Add to UI Thread for UI or Graphics Resource Access
                    FriendGumballRequstDialog.this.getOwnerActivity().runOnUiThread( new Runnable() {
                        public void run() {
                            
                            mActivity.showLoading(false, null);
                            
                            // The confirmed rows were already removed from the list by the caller,
                            // so on success the redraw only shows that removal and the count is
                            // moved forward.
                            if (result.success) {
                                // refresh list
                                mAdapter.notifyDataSetChanged();
                                confirmedCount += confirmCnt;
                                updatePocketColonyDirectorInfo();
                            } else if (!getOwnerActivity().isFinishing()) {
                                getOwnerActivity().showDialog(DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                            
                        }
                    } );
                }
            });
        
        thread.start();
        
        if (showLoading) {
            mActivity.showLoading(true, "");
        }
    }
    
    private void updatePocketColonyDirectorInfo(){
        PocketColonyDirector pCDirector  = PocketColonyDirector.getInstance();
        PlanetM planetInfo = pCDirector.getPlanetInfo();
        // The remaining count is pushed into the shared planet info, so views outside this dialog
        // can read the new value.
        planetInfo.fbWaitingCnt = fbReqCount - confirmedCount;
        pCDirector.setPlanetInfo(planetInfo, true);

        // Reaching exactly zero shows the saved notice and closes the dialog. Any other remainder
        // leaves it open.
        if( (fbReqCount - confirmedCount) == 0){
            // 전체선물을 완료했을 때
            Bundle args = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_help_all), 1, 215);
            activity.showDialog( DID_NOTIFICATION, args );
            
            dismiss();
        }

    }
    
    private View.OnClickListener confirmAllListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            // 도움 요청 전체선물로 success
            confirmHelpAll();
            
        }
    };
    
    /**
     * The confirm-all request is sent first, and then every local row is dropped. The list is
     * redrawn only when a successful reply calls notifyDataSetChanged. waitingList must already
     * exist, so this relies on a list reply having arrived.
     */
    public void confirmHelpAll(){
        confirmHelp( new ArrayList<Integer>(), true);
        // UI버전기 때문에 서버연동 없이 UI만 클리어
        waitingList.fblist.clear();
    }
    
    
    /**
     * Shows and enables the button whenever the list has any entry, including a lone loader row;
     * otherwise it hides it. It runs on attach and after each full list load, not after a single
     * row is removed.
     */
    private void CheckHelpAllBtn() {
        if (waitingList != null && waitingList.fblist != null && waitingList.fblist.size() > 0) {
            helpAllbtn.setVisibility(View.VISIBLE);
            helpAllbtn.setEnabled(true);
        }
        else{
            helpAllbtn.setVisibility(View.GONE);
        }
    }
    
    public class WaitingHelpAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        public WaitingHelpAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Returns the size of the shared waitingList, loader row included, and 0 while no list
         * exists.
         */
        public int getCount() {
            if (waitingList != null && waitingList.fblist != null && waitingList.fblist.size() != 0) {
                return waitingList.fblist.size();
            }
            return 0;
        }
        
        /**
         * Returns null only when no list exists. A position outside a non-empty list is passed to
         * the list's get and is not checked here.
         */
        public FbGachaM.FbList getItem( int position ) {
            if (waitingList != null && waitingList.fblist != null && waitingList.fblist.size() != 0) {
                return waitingList.fblist.get(position);
            }
            return null;
        }
        
        public long getItemId( int position ) {
            if (waitingList != null && waitingList.fblist != null && waitingList.fblist.size() != 0) {
                return position;
            }
            return 0;
        }
        
        /**
         * Each row is either a loader placeholder or a friend request. Both layouts sit in the
         * same inflated view, and one of them is hidden.
         */
        public View getView( final int position, View convertView, ViewGroup parent ) {
            final FbGachaM.FbList item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itm_fbgacha_list, parent, false);
                
                // Scaling runs only for newly inflated views. Recycled views keep the sizes they
                // got then.
                fitGetViewLayout(convertView);
            }
            
            if (item.ui_loader) { // 아이템이 로더 아이템 일 경우 데이터가 채워짐을 체크한다.
                
                convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
                
                // getView can be called many times for the loader row while it stays on screen.
                // The check and the set happen under one lock, so only the first call starts a
                // request and later calls return the placeholder.
                synchronized (FriendGumballRequstDialog.this) {
                    if (isLoadingNextPage) {
                        return convertView;
                    }
                    
                    isLoadingNextPage = true;
                }
                
                loadNextPage();
            } else { // 실제 아이템 데이터를 채운다.
                
                convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
                
                PortraitView pv = (PortraitView) convertView.findViewById(R.id.i_img_profile);
                
                // The profile image is loaded from a URL built from the friend's fbid, through the
                // shared image cache, straight into the portrait view.
                cacheManager.getFromUrl(context, ProfileImgUtil.getProfilePicFBUrl(item.fbid, "normal"), pv.getPortraitImageView());
                pv.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                
                TextView tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
                tv.setText(item.fbname);
                
                //  수락 버튼 리스너
                View btnAccept = convertView.findViewById(R.id.i_btn_confirm_help);
                // A new listener is set on each bind, so a recycled view always acts on the item
                // it currently shows.
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 아이템을 전송한다. api 호출한다.
                        
                        ArrayList<Integer> mids = new ArrayList<Integer>();
                        
                        // mid identifies the request to confirm. The bound item itself is used to
                        // drop the row locally.
                        mids.add(item.mid);
                        confirmHelp(mids, true);
                        
                        // The row is removed before the server replies, and the list is redrawn
                        // right away.
                        waitingList.fblist.remove(item);
                        notifyDataSetChanged();
                        
                    }
                });
                
            }
            
            return convertView;
        }
        
        /**
         * Scales one row's views by SCR_WIDTH. It reuses the dialog's ll, fllp, lllp, tv and iv
         * fields as scratch, which replaces what fitDialogSize stored there. Worked example: at a
         * factor of 1.125 (720px screen), the row height 109 becomes (int) 122.625 = 122px.
         */
        public void fitGetViewLayout(View parent){
            // 외곽 라운드 사각형
            ll = (LinearLayout) parent.findViewById(R.id.i_lay_data);
            fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
            fllp.height = (int) (109 * SCR_WIDTH);
            ll.setLayoutParams(fllp);
            
            // 초상화 이미지뷰
            PortraitView pv = (PortraitView) parent.findViewById(R.id.i_img_profile);
            lllp = (LinearLayout.LayoutParams) pv.getLayoutParams();
            lllp.width = (int) (86 * SCR_WIDTH);
            lllp.height = (int) (86 * SCR_WIDTH);
            lllp.leftMargin = (int) (10 * SCR_WIDTH);
            pv.setLayoutParams(lllp);
            
            // 유저 닉네임 텍스트뷰
            tv = (TextView) parent.findViewById(R.id.i_txt_nickname);
            lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
            lllp.height = (int) (109 * SCR_WIDTH);
            lllp.leftMargin = (int) (10 * SCR_WIDTH);
            tv.setLayoutParams(lllp);
            // The text size is set in raw pixels so that it scales with the same factor as the
            // layout, and not by the system's sp setting.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(28 * SCR_WIDTH) );
            
            // 수락 버튼
            iv = (ImageView) parent.findViewById(R.id.i_btn_confirm_help);
            lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lllp.width = (int) (74 * SCR_WIDTH);
            lllp.height = (int) (76 * SCR_WIDTH);
            lllp.rightMargin = (int) (10 * SCR_WIDTH);
            iv.setLayoutParams(lllp);
            
            // 리스트 로더 아이템을 담고 있는 어댑터의 부모뷰
            ll = (LinearLayout) parent.findViewById(R.id.i_lay_loading);
            fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
            fllp.height = (int) (109 * SCR_WIDTH);
            // Only the loader layout gets side margins. The data layout keeps the width its layout
            // gives it.
            fllp.setMargins( (int)(10 * SCR_WIDTH), 0, (int)(10 * SCR_WIDTH), 0);
            ll.setLayoutParams(fllp);
        }
        
        /**
         * Asks for the page that starts at the offset the last reply returned, with listPageLoader
         * merging the rows and without the full-screen loading indicator.
         */
        void loadNextPage() {
            fetchWaitingHelp(waitingList.rowno, listPageLoader, false);
        }
        
        private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction( final JsonResultModel result ) {
                // The list is changed on the UI thread because the adapter reads it from there.
                FriendGumballRequstDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                
                        synchronized (FriendGumballRequstDialog.this) {
                            isLoadingNextPage = false;
                        }
                        // The last entry is taken to be the loader row and is removed on failure
                        // too. A failed page therefore leaves no loader row, and no further paging
                        // happens until the list is loaded again.
                        waitingList.fblist.remove(waitingList.fblist.size() - 1);
                
                        if (result.success) {
                            FbGachaM.WaitingHelpList list = (FbGachaM.WaitingHelpList) result.getResultData();
                            if (list != null) {
                                // The returned rowno becomes the next offset. For example, a reply
                                // with rowno 40 gets a new loader row, and scrolling to it
                                // requests rowno 40. A reply with rowno 0 adds no loader, and
                                // paging ends.
                                waitingList.rowno = list.rowno;
                        
                                if (list.fblist != null && list.fblist.size() > 0) {
                                    waitingList.fblist.addAll(list.fblist);
                                }
                        
                                if (waitingList != null && waitingList.fblist != null && list.rowno > 0) {
                                    FbGachaM.FbList loader_item = new FbGachaM.FbList();
                                    loader_item.ui_loader = true;
                                    waitingList.fblist.add(loader_item);
                                }
                            }
                        }
                
                        // The redraw is posted again from within this UI-thread task, so it runs
                        // after this task finishes. The null check covers a missing adapter.
                        FriendGumballRequstDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        };
    }
    
    // 레이아웃 관련 함수들
    private void fitDialogSize(){
        // Sets every size from design-pixel values times SCR_WIDTH. For example, at a factor of
        // 1.5 (960px screen) the dialog frame becomes 915 x 1269px.
        fl = (FrameLayout) findViewById(R.id.i_lay_pop_friend_request);
        ViewGroup.LayoutParams flp = fl.getLayoutParams();
        flp.width = (int) (610 * SCR_WIDTH);
        flp.height = (int) (846 * SCR_WIDTH);
        fl.setLayoutParams(flp);
        
        // 팝업 배경이미지 (이미지는 세팅된다.)
        iv = (ImageView) findViewById(R.id.i_lay_pop_bg);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (600 * SCR_WIDTH);
        fllp.height = (int) (836 * SCR_WIDTH);
        fllp.leftMargin = (int) (1 * SCR_WIDTH);
        fllp.topMargin = (int) (10 * SCR_WIDTH);
        iv.setLayoutParams(fllp);
        
        // fitting title text
        tv = (TextView) findViewById(R.id.i_txt_friend_request);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (535 * SCR_WIDTH);
        fllp.height = (int) (70 * SCR_WIDTH);
        fllp.leftMargin = (int) (32 * SCR_WIDTH);
        fllp.topMargin = (int) (60 * SCR_WIDTH);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(36 * SCR_WIDTH) );
        tv.setText(R.string.friend_gumball_title);
        
        lv = (ListView) findViewById(R.id.i_lay_friend_request);
        fllp = (FrameLayout.LayoutParams) lv.getLayoutParams();
        fllp.width = (int) (534 * SCR_WIDTH);
        fllp.height = (int) (530 * SCR_WIDTH);
        fllp.leftMargin = (int) (33 * SCR_WIDTH);
        fllp.topMargin = (int) (154 * SCR_WIDTH);
        lv.setLayoutParams(fllp);
        // A fully transparent selector means touched rows show no highlight.
        lv.setSelector(new ColorDrawable(0)); // 롱클릭시 블루 색상의 효과를 방지한다.
        lv.setDivider(context.getResources().getDrawable(R.drawable.divider_pop_list));
        lv.setDividerHeight((int) (4 * SCR_WIDTH));
        
        // Any empty view from an earlier prepare is detached first, so calling prepare again does
        // not stack duplicate empty views next to the list.
        if (empty != null && empty.getParent() != null) {
            ((ViewGroup) empty.getParent()).removeView(empty);
        }
        // The empty view is built by code and added to the list's parent. It then serves as the
        // ListView's empty view and shows the load-failure message whenever the adapter reports no
        // rows.
        empty = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.emp_text, null);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setVisibility(View.GONE);
        tv = (TextView) empty.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.setMargins(
                (int) (40 * SCR_WIDTH),
                (int) (40 * SCR_WIDTH),
                (int) (40 * SCR_WIDTH),
                0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(26 * SCR_WIDTH) );
        tv.setText(R.string.m_common_load_fail_1);
        ((ViewGroup) lv.getParent()).addView(empty);
        lv.setEmptyView(empty);
        
        // fitting pop button
        btn = (Button) findViewById(R.id.i_btn_confirm_all);
        // Places the confirm-all button below the list. Its visibility is handled separately by
        // CheckHelpAllBtn.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (416 * SCR_WIDTH);
        fllp.height = (int) (90 * SCR_WIDTH);
        fllp.leftMargin = (int) (92 * SCR_WIDTH);
        fllp.topMargin = (int) (707 * SCR_WIDTH);
        btn.setLayoutParams(fllp);
        
        // fitting close button
        btn = (Button) findViewById(R.id.i_btn_close);
        // The close button gets only a size here. Its position comes from the layout resource.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72 * SCR_WIDTH);
        fllp.height = (int) (78 * SCR_WIDTH);
        btn.setLayoutParams(fllp);
    }    
}
