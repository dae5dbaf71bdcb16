/*
 * Renders a visitor ranking list for a ListView, one row per VisitorItem held in the shared
 * VisitorRankList, with every size scaled from a 640-pixel-wide reference layout. A list item
 * flagged ui_loader works as a paging sentinel at the end of the list. When getView draws it, the
 * row shows a loading strip and, once per sentinel, loadNextPage asks the activity for the rows
 * after the stored rowno, passing listPageLoader as the callback. On the UI thread the callback
 * drops the sentinel, appends the new rows, re-appends a sentinel while rowno is positive, clears
 * isLoadingNextPage and refreshes the list. Rank, star-sign and button bitmaps are registered with
 * an RmpManager that unloadBitmap releases and getView re-creates when needed.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.VisitorRankingActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.social.VisitorlistM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.StarsignIconUtil;
import kr.elbeza.minime.view.PortraitView;

public class VisitorRankingAdapter extends BaseAdapter {
    /**
     * The constructors store the same Activity here and, cast, in activity, so the Activity passed
     * in must be a VisitorRankingActivity or construction throws ClassCastException.
     */
    private Activity context;
    private VisitorRankingActivity activity;
    /**
     * Source of the visit click listeners and of fetchRanking for paging; it can be a different
     * object from the hosting activity.
     */
    private VisitorRankingActivity handler;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager;
    private VisitorlistM.VisitorRankList listData;
    /**
     * fllp and lllp are scratch references to whichever child's layout params getView is editing;
     * they carry no state between calls.
     */
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    /**
     * Scale factor: screen width divided by 640, so on a 1080-pixel-wide screen it is 1.6875 and a
     * 110-unit row becomes (int)185.6 = 185 pixels.
     */
    private double SCR_WIDTH=0;
    /**
     * iv and tv point at the current row's rank-change icon and text only while getView runs.
     */
    private ImageView iv;
    private TextView tv;
    /**
     * Member id of the current user, compared with each item's mid to highlight the user's own
     * row.
     */
    private int _mid = 0;
    private RmpManager rmpManager = null;
    /**
     * When true, rank-change indicators are hidden and the visit button gets
     * newVisitOnClickListener instead of visitOnClickListener.
     */
    private boolean isNewbie=false;

    public VisitorRankingAdapter(Activity context, ImageCacheManager iconImageManager, VisitorlistM.VisitorRankList listData, VisitorRankingActivity handler) {
        super();

        this.context = context;
        this.activity = (VisitorRankingActivity) context;
        this.handler = handler;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
        this.SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0f;
        this._mid = PocketColonyDirector.getInstance().getMyMid();

        this.listData = listData;

        // Starts with no page request outstanding, so the first sentinel that is drawn triggers a
        // load.
        isLoadingNextPage = false;

        if(this.rmpManager != null){
            this.rmpManager.clear();
            this.rmpManager = null;
        }

        // Owns the bitmaps this adapter assigns to row views through addSrcBitmap and
        // addBackgroundBitmap.
        this.rmpManager = new RmpManager(this.context, activity.getWindow());
    }

    /**
     * Same setup as the first constructor, plus the newbie display mode.
     */
    public VisitorRankingAdapter(Activity context, ImageCacheManager iconImageManager, VisitorlistM.VisitorRankList listData, VisitorRankingActivity handler, boolean isNewbie) {
        super();

        this.context = context;
        this.activity = (VisitorRankingActivity) context;
        this.handler = handler;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
        this.SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0f;
        this._mid = PocketColonyDirector.getInstance().getMyMid();

        this.listData = listData;

        isLoadingNextPage = false;

        if(this.rmpManager != null){
            this.rmpManager.clear();
            this.rmpManager = null;
        }

        this.rmpManager = new RmpManager(this.context, activity.getWindow());

        this.isNewbie=isNewbie;
    }

    /**
     * Releases the tracked bitmaps; the adapter stays usable because getView builds a fresh
     * RmpManager when it finds none.
     */
    public void unloadBitmap(){
        if(this.rmpManager != null){
            this.rmpManager.clear();
            this.rmpManager = null;
        }
    }


    /**
     * The count includes a trailing ui_loader sentinel when one is present; a null list or null
     * rankingList counts as empty.
     */
    public int getCount() {
        return (this.listData != null && this.listData.rankingList != null && this.listData.rankingList.size() != 0) ? this.listData.rankingList.size() : 0;
    }

    public Object getItem(int position) {
        // Returns null for a missing list or an out-of-range position, and getView then returns
        // the row without binding it.
        return (this.listData != null && this.listData.rankingList != null && this.listData.rankingList.size() != 0) ? ((position >=0 && position <this.listData.rankingList.size() ) ? this.listData.rankingList.get(position) :  null ) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public class VisitRankViewHolder {
        public LinearLayout layVisitorRanking;
        public PortraitView imgProfile;
        public PortraitView imgProfileFB;
        public LinearLayout layTxt;
        public ImageView imgStarsign;
        public TextView txtNickname;
        public TextView txtCount;
        public Button btnVisit;
        public FrameLayout layRank;
        public ImageView imgRank;
        public TextView txtRank;
        public ImageView icoRankChange;
        public TextView txtRankChange;
        public LinearLayout layRankChange;
        public FrameLayout layBtn;
        public LinearLayout layLoading;
        public ImageView imgHarvest;
    }

    /**
     * Every attribute is set on both branches of each condition, because a recycled row still
     * carries the values of whatever item it showed before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

            // Needed after unloadBitmap, which leaves rmpManager null.
            if(this.rmpManager == null){
                this.rmpManager = new RmpManager(this.context, activity.getWindow());
            }

        View view;
        VisitRankViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the code then casts the root's params to
            // FrameLayout.LayoutParams and the children's to their own types, so the XML parents
            // must match those types.
            view = inflater.inflate(R.layout.itm_visitor_ranking, null);

            holder = new VisitRankViewHolder();

            holder.layVisitorRanking = (LinearLayout)view.findViewById(R.id.i_lay_visitor_ranking);
            holder.layRank = (FrameLayout)view.findViewById(R.id.i_lay_rank);
            holder.imgRank = (ImageView)view.findViewById(R.id.i_img_rank);
            holder.txtRank = (TextView)view.findViewById(R.id.i_txt_rank);
            holder.imgStarsign = (ImageView)view.findViewById(R.id.i_img_starsign);
            holder.layRankChange = (LinearLayout)view.findViewById(R.id.i_lay_rank_change);
            holder.icoRankChange = (ImageView)view.findViewById(R.id.ico_rank_change);
            holder.txtRankChange = (TextView)view.findViewById(R.id.i_txt_rank_change);
            holder.imgProfile = (PortraitView)view.findViewById(R.id.i_img_profile);
            holder.imgProfileFB = (PortraitView)view.findViewById(R.id.i_img_profile_fb);
            holder.layTxt = (LinearLayout)view.findViewById(R.id.i_lay_txt);
            holder.txtNickname = (TextView)view.findViewById(R.id.i_txt_nickname);
            holder.txtCount = (TextView)view.findViewById(R.id.i_txt_count);
            holder.layBtn = (FrameLayout)view.findViewById(R.id.i_lay_btn);
            holder.btnVisit = (Button)view.findViewById(R.id.i_btn_visit);
            holder.imgHarvest = (ImageView)view.findViewById(R.id.ico_harvest);
            holder.layLoading = (LinearLayout)view.findViewById(R.id.i_lay_loading);

            view.setTag(holder);
        } else {
            view = convertView;

            holder = (VisitRankViewHolder)view.getTag();
        }

        final VisitorlistM.VisitorItem item = (VisitorlistM.VisitorItem)this.getItem(position);
        if(item == null){
            return view;
        }

        // Sentinel row: only the loading strip is shown and the method returns before any item
        // field is read.
        if(item.ui_loader){

            // Test and set happen under the adapter's lock so repeated draws of the sentinel start
            // only one request; the callback clears the flag under the same lock.
            synchronized (this) {

                this.fllp = (FrameLayout.LayoutParams)holder.layLoading.getLayoutParams();
                this.fllp.height = (int)(110*SCR_WIDTH);
                holder.layLoading.setLayoutParams(fllp);

                holder.layLoading.setVisibility(View.VISIBLE);
                holder.layVisitorRanking.setVisibility(View.GONE);

                if(this.isLoadingNextPage) {
                    return view;
                }else {
                    this.isLoadingNextPage = true;
                }

            }

            this.loadNextPage();

            return view;

        }else {

            holder.layLoading.setVisibility(View.GONE);
            holder.layVisitorRanking.setVisibility(View.VISIBLE);

        }

        // The user's own row gets a pink background and no visit button; other rows get a fully
        // transparent background.
        if(item.mid == this._mid){
            holder.layVisitorRanking.setBackgroundColor(Color.argb(255, 255, 175, 175));
            holder.btnVisit.setVisibility(View.GONE);
            holder.layBtn.setVisibility(View.GONE);
        }else{
            holder.layVisitorRanking.setBackgroundColor(Color.argb(0, 0, 0, 0));
            holder.btnVisit.setVisibility(View.VISIBLE);
            holder.layBtn.setVisibility(View.VISIBLE);
        }

        this.fllp = (FrameLayout.LayoutParams)holder.layVisitorRanking.getLayoutParams();
        this.fllp.height = (int)(110*SCR_WIDTH);
        holder.layVisitorRanking.setLayoutParams(fllp);


        this.lllp = (LinearLayout.LayoutParams)holder.layRank.getLayoutParams();
        lllp.width = (int)(73*SCR_WIDTH);
        lllp.height = (int)(105*SCR_WIDTH);
        lllp.rightMargin = (int)(6*SCR_WIDTH);
        lllp.leftMargin = (int)(2*SCR_WIDTH);
        holder.layRank.setLayoutParams(lllp);

        // Rank 4 and above is drawn as brown text, rank 0 as a small 32x22 image, and ranks 1 to 3
        // as images. Any rank that is not 1 on the image branch, including a negative one, gets
        // the shorter image.
        if(item.rank>=4){
            holder.txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (35 * SCR_WIDTH));
            holder.txtRank.setTextColor(Color.parseColor("#644024"));

            holder.txtRank.setVisibility(View.VISIBLE);
            holder.imgRank.setVisibility(View.GONE);
        }else if(item.rank==0){
            this.fllp = (FrameLayout.LayoutParams)holder.imgRank.getLayoutParams();
            fllp.width = (int)(32 * SCR_WIDTH);
            fllp.height = (int)(22 * SCR_WIDTH);
            holder.imgRank.setLayoutParams(fllp);

            holder.txtRank.setVisibility(View.GONE);
            holder.imgRank.setVisibility(View.VISIBLE);
        }else{
            int width = (int)(51*SCR_WIDTH);
            int height;
            int top;
            // Rank 1 is 67 units tall from top 14 and the others are 53 tall from top 28, so both
            // images end at 81 units and share one baseline.
            if(item.rank==1){
                height = (int)(67*SCR_WIDTH);
                top = (int)(14*SCR_WIDTH);
            }else{
                height = (int)(53*SCR_WIDTH);
                top = (int)(28*SCR_WIDTH);
            }

            int left = -100000;
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, holder.imgRank, left, top, width, height);

            holder.txtRank.setVisibility(View.GONE);
            holder.imgRank.setVisibility(View.VISIBLE);
        }

        // The drawable is chosen to match the branch above; for other ranks the number is written
        // to txtRank, which is visible only when rank is 4 or more.
        switch (item.rank){
            case 0:
                this.rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number0);
                break;
            case 1:
                this.rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number1);
                break;
            case 2:
                this.rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number2);
                break;
            case 3:
                this.rmpManager.addSrcBitmap(holder.imgRank, R.drawable.img_ranking_number3);
                break;
            default:
                holder.txtRank.setText(""+item.rank);
                break;
        }

        // Places the rank-change strip at 82 units down inside the 105-unit rank cell.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, holder.layRankChange, (int)(1*SCR_WIDTH),(int)(82*SCR_WIDTH), (int)(73 * SCR_WIDTH), (int)(23 * SCR_WIDTH));
        this.iv = holder.icoRankChange;
        // Reset to 22x23 on every bind because the brank == 0 case below widens the icon to 34x16,
        // and a recycled row would keep that size.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(22*SCR_WIDTH), (int)(23*SCR_WIDTH));

        this.tv = holder.txtRankChange;
        this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SCR_WIDTH));

        // brank is the previous rank, with 0 meaning newly ranked. A larger rank number means the
        // row moved down, so rank 7 after brank 4 shows arrow02 with 3, and rank 2 after brank 5
        // shows arrow01 with 3.
        if(item.brank == 0){
            this.tv.setVisibility(View.GONE);
            this.iv.setBackgroundResource(R.drawable.ranking_arrow_new_s);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.iv, (int)(34*SCR_WIDTH), (int)(16*SCR_WIDTH));
        }else{
            if(item.rank == item.brank){
                this.tv.setVisibility(View.GONE);
                this.iv.setBackgroundResource(R.drawable.ranking_arrow03_s);
            }else if(item.rank>item.brank){
                this.iv.setBackgroundResource(R.drawable.ranking_arrow02_s);
                this.tv.setVisibility(View.VISIBLE);
                this.tv.setText(""+(item.rank-item.brank));
            }else if(item.brank>item.rank){
                this.iv.setBackgroundResource(R.drawable.ranking_arrow01_s);
                this.tv.setVisibility(View.VISIBLE);
                this.tv.setText(""+(item.brank-item.rank));
            }else{
                this.tv.setVisibility(View.GONE);
                this.iv.setBackgroundResource(R.drawable.ranking_arrow03_s);
            }
        }

        // Runs after the rank-change branches, so newbie mode hides the icon and text whatever
        // they were set to. Nothing here sets iv back to visible.
        if(this.isNewbie){
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        }


        iconImageManager.getFromUrl(context, ProfileImgUtil.getUrl(item.mid), holder.imgProfile.getPortraitImageView());

        // With a Facebook id the Facebook picture is shown, center-cropped, in place of the member
        // portrait; otherwise the member portrait is shown.
        if (item.fbid != null && item.fbid.length() > 0) {


            iconImageManager.getFromUrl(context, ProfileImgUtil.getProfilePicFBUrl(item.fbid, "normal"), holder.imgProfileFB.getPortraitImageView());
            holder.imgProfileFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imgProfileFB.setFriend(item.friend);

            holder.imgProfileFB.setVisibility(View.VISIBLE);

            holder.imgProfile.setVisibility(View.GONE);

            DebugManager.printLog("debug02", "   fb visiable: friendItem.treefood :" + item.treefood);
        } else {
            iconImageManager.getFromUrl(context, ProfileImgUtil.getUrl(item.mid), holder.imgProfile.getPortraitImageView());

            holder.imgProfile.setFriend(item.friend);

            holder.imgProfileFB.setVisibility(View.GONE);

            holder.imgProfile.setVisibility(View.VISIBLE);

            DebugManager.printLog("debug02", "no fb visiable: friendItem.treefood :" + item.treefood);
        }

        // Star-sign icon drawable looked up from the item's starsignid.
        this.rmpManager.addSrcBitmap(holder.imgStarsign, StarsignIconUtil.getStarsignSIcon(item.starsignid));
        lllp = (LinearLayout.LayoutParams)holder.imgStarsign.getLayoutParams();
        lllp.width = (int)(45*SCR_WIDTH);
        lllp.height = lllp.width;
        lllp.leftMargin = (int)(15*SCR_WIDTH);
        lllp.topMargin = (int)(18*SCR_WIDTH);
        holder.imgStarsign.setLayoutParams(lllp);

        holder.txtNickname.setText(FbUtil.getUINickname(item));
        holder.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (33 * SCR_WIDTH));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, holder.layTxt, (int)(5*SCR_WIDTH), (int)(18*SCR_WIDTH), (int)(10*SCR_WIDTH), -100000);


        holder.txtCount.setVisibility(View.VISIBLE);
        // Scores 0 and 1 use the singular string and larger scores the plural. A negative score
        // hides the count, and INVISIBLE keeps its space in the layout.
        if (item.score == 1 || item.score == 0) {
            holder.txtCount.setText(this.context.getResources().getString(R.string.visitor_ranking_visitor, item.score));
        }else if(item.score > 1) {
            holder.txtCount.setText(this.context.getResources().getString(R.string.visitor_ranking_visitors, item.score));
        }else {
            holder.txtCount.setVisibility(View.INVISIBLE);
        }

        holder.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

        // Visit button column: 78x104 units with 7 left and 13 right margin.
        this.lllp = (LinearLayout.LayoutParams)holder.layBtn.getLayoutParams();
        lllp.width = (int)(78*SCR_WIDTH);
        lllp.height = (int)(104*SCR_WIDTH);
        lllp.leftMargin = (int)(7*SCR_WIDTH);
        lllp.rightMargin = (int)(13*SCR_WIDTH);
        holder.layBtn.setLayoutParams(lllp);

        this.fllp = (FrameLayout.LayoutParams)holder.btnVisit.getLayoutParams();
        fllp.width = (int)(70*SCR_WIDTH);
        fllp.height = (int)(78*SCR_WIDTH);
        holder.btnVisit.setLayoutParams(fllp);

        this.fllp = (FrameLayout.LayoutParams)holder.imgHarvest.getLayoutParams();
        fllp.width = (int)(44*SCR_WIDTH);
        fllp.height = (int)(44*SCR_WIDTH);
        holder.imgHarvest.setLayoutParams(fllp);
        // Background bitmaps go through rmpManager as well, so unloadBitmap releases them.
        this.rmpManager.addBackgroundBitmap(holder.btnVisit, R.drawable.btn_friend_sub_visit_off);
        this.rmpManager.addBackgroundBitmap(holder.imgHarvest, R.drawable.icn_harvest);

        // Harvest icon follows the item's treefood flag, except that it is always hidden on the
        // user's own row.
        holder.imgHarvest.setVisibility(item.treefood ? View.VISIBLE : View.GONE);

        if(item.mid == this._mid) {
            holder.imgHarvest.setVisibility(View.GONE);
        }

        // The position in the tag is what lets the shared listeners on the activity tell which
        // row's button was pressed.
        holder.btnVisit.setTag(Integer.valueOf(position));
        if(this.isNewbie){
            holder.btnVisit.setOnClickListener(handler.newVisitOnClickListener);
        }else{
            holder.btnVisit.setOnClickListener(handler.visitOnClickListener);
        }


        // The portrait, the Facebook portrait and the whole row each set the same current tab
        // value and open the profile dialog for the item's mid; the listeners capture the final
        // item, so they are replaced on every bind.
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PocketColonyDirector.getInstance().setCurrentTab(37712);
                ((AbsoluteActivity)context).fetchAndOpenProfileDialog(item.mid, false);
            }
        });
        holder.imgProfileFB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PocketColonyDirector.getInstance().setCurrentTab(37712);
                ((AbsoluteActivity)context).fetchAndOpenProfileDialog(item.mid, false);
            }
        });

        // The row's id is set to its list position.
        view.setId(position);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PocketColonyDirector.getInstance().setCurrentTab(37712);
                ((AbsoluteActivity)context).fetchAndOpenProfileDialog(item.mid, false);
            }
        });

        return view;
    }

    /**
     * True from the moment a sentinel triggers a request until listPageLoader finishes; reads and
     * writes are synchronized on the adapter.
     */
    protected boolean isLoadingNextPage;

    /**
     * Shared paging callback passed to fetchRanking by loadNextPage.
     */
    private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        // jResult carries a success flag and, on success, a VisitorRankList for the next page.
        public void onCompleteAction(final JsonResultModel jResult) {

            // Posted to the UI thread because the list must be changed and announced to the
            // ListView there.
            VisitorRankingAdapter.this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Removes the last element on the assumption that it is the sentinel that
                    // triggered the request. This happens even on failure or an empty page, and
                    // then no sentinel is re-added, so paging stops.
                    VisitorRankingAdapter.this.listData.rankingList.remove(VisitorRankingAdapter.this.listData.rankingList.size()-1);

                    if(jResult.success) {
                        VisitorlistM.VisitorRankList currResult = (VisitorlistM.VisitorRankList)jResult.getResultData();

                        if(currResult != null && currResult.rankingList != null && currResult.rankingList.size() > 0) {
                            // Keeps the server's rowno so the next request continues from where
                            // this page ended.
                            VisitorRankingAdapter.this.listData.rowno = currResult.rowno;
                            VisitorRankingAdapter.this.listData.rankingList.addAll(currResult.rankingList);

                            // A positive rowno is taken to mean more rows remain, so a new
                            // sentinel goes at the end to trigger the next load when it scrolls
                            // into view.
                            if(VisitorRankingAdapter.this.listData != null && VisitorRankingAdapter.this.listData.rankingList != null && currResult.rowno > 0) {
                                VisitorlistM.VisitorItem loader = new VisitorlistM.VisitorItem();
                                loader.ui_loader = true;
                                VisitorRankingAdapter.this.listData.rankingList.add(loader);
                            }
                        }
                    }

                    synchronized(VisitorRankingAdapter.this) {
                        VisitorRankingAdapter.this.isLoadingNextPage = false;
                    }

                    // Redraws the list with the appended rows; if a sentinel was re-added and is
                    // on screen, this redraw can start the next request right away.
                    VisitorRankingAdapter.this.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Requests the page that starts at the stored rowno; the result arrives in listPageLoader.
     */
    private void loadNextPage(){
        this.handler.fetchRanking(this.listData.rowno, this.listPageLoader, false);
    }
}
