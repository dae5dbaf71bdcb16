/*
 * Shows a paged list of board threads in a RecyclerView, with a trailing loading row drawn for any
 * null entry in the list. A scroll listener asks the OnLoadMoreListener for the next page once the
 * last row of a full ten-item page comes into view, then blocks further requests until the caller
 * clears the flag with setMoreLoading(false). A typical page load calls setProgressMore(true) to
 * add the loading row, setProgressMore(false) to remove it, addAll to append the new threads, and
 * finally setMoreLoading(false). Every size is given in units of a 640-wide design and scaled to
 * the real screen width. Tapping a row opens its comment list for the board owner passed in at
 * construction.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.utility.ViewUtil;
import kr.elbeza.minime.viewholder.ProgressViewHolder;

/**
 * Item rows and the loading row share one backing list, so positions here match positions in
 * myBbsThread.threadList.
 */
public class RecyclerMyZipListAdapter extends RecyclerView.Adapter {

    /**
     * View type for a non-null thread entry; a null entry maps to VIEW_LOAD and is drawn as the
     * bottom loading bar.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_LOAD = 0;
    private Context context;
    private ImageCacheManager cacheManager;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set true by the scroll listener right after it requests more data, and cleared only through
     * setMoreLoading; while it is true no further page requests are made.
     */
    private boolean loading;
    /**
     * Reference time captured once in the constructor; every row's relative time is measured
     * against it, so it does not advance while the adapter lives.
     */
    public long now;
    public String[] actionNames;
    /**
     * Ratio of screen width to the 640-unit design width; on a 1080-pixel-wide screen it is
     * 1.6875, so a 188-unit image becomes 317 px.
     */
    private double SCR_WIDTH = 0.00d;
    private MyBbsM.ThreadList myBbsThread;
    /**
     * How many positions before the end count as reaching the end; with 1 and 20 items, loading
     * starts once position 19 is visible.
     */
    private int visibleThreadHold = 1;

    /**
     * Id and nickname of the board owner, forwarded unchanged to the comment list screen when a
     * row is tapped.
     */
    private int bbsowner_userid ;
    private String bbsowner_coloniannickname;

    /**
     * The context must be an Activity, because it is cast to Activity here and in the click
     * handlers. myBbsThread may be null, in which case the adapter reports zero rows.
     */
    public RecyclerMyZipListAdapter(Context context, MyBbsM.ThreadList myBbsThread, ImageCacheManager cacheManager,
                                    int bbsowner_userid ,
                                    String bbsowner_coloniannickname
    ) {
        this.context = context;
        this.cacheManager = cacheManager;
        this.myBbsThread = myBbsThread;
        now = System.currentTimeMillis();
        actionNames = context.getResources().getStringArray(R.array.a_visitor_action);
        this.SCR_WIDTH = (PC_Variables.getDisplayMetrics((Activity)this.context).screenWidth) / 640.0d;
        this.bbsowner_userid = bbsowner_userid;
        this.bbsowner_coloniannickname = bbsowner_coloniannickname;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder;
        if (type == VIEW_ITEM) {
            View v_budy = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itm_board_second, viewGroup, false);
            viewHolder = new MyZipViewHoler(v_budy);
        } else {
            View v_progress = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_bottom_loadingbar, viewGroup, false);
            viewHolder = new ProgressViewHolder(v_progress);
        }
        return viewHolder;
    }

    /**
     * Returns null when there is no container, no list or an empty list, and also for a loading
     * placeholder entry. An out-of-range position still throws from List.get.
     */
    public MyBbsM.Thread getItem(int position) {
        if (myBbsThread == null || myBbsThread.threadList == null || myBbsThread.threadList.size() == 0 )
            return null;
        else
            return myBbsThread.threadList.get(position);
    }

    public int getCount() {
        if (myBbsThread == null || myBbsThread.threadList == null)
            return 0;
        else
            return myBbsThread.threadList.size();
    }

    @Override
    public int getItemViewType(int position) {
       // RecyclerView only asks for positions below getItemCount, which is 0 when the list is
       // missing, so the list is never null here.
       return  (myBbsThread.threadList.get(position) != null ? VIEW_ITEM : VIEW_LOAD);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyZipViewHoler) {
            final MyBbsM.Thread bbsModel;
            final MyZipViewHoler holer = (MyZipViewHoler) viewHolder;
            // Holders are recycled, so the scaled sizes are reapplied on every bind; the values
            // are the same each time.
            changeLayoutFit(holer);
            bbsModel = getItem(position);
            holer.layoutData.setVisibility(View.VISIBLE);

            // The signed-in user's own body image comes from the cache manager's own-profile path,
            // while other authors' images are loaded from the URL built from their mid.
            if(bbsModel.mid == PocketColonyDirector.getInstance().getMyMid())
                cacheManager.getMyProfileImage(this.context, "body", holer.imgBody);
            else
                cacheManager.getFromUrl(this.context, ProfileImgUtil.getUrl(bbsModel.mid, "body"), holer.imgBody);

            if (bbsModel.friend)
                holer.imgFriend.setVisibility(View.VISIBLE);
            else
                holer.imgFriend.setVisibility(View.GONE);

            // The invitation code view is hidden for a null or empty code and shown otherwise.
            if (bbsModel.invitationcode == null || bbsModel.invitationcode.length() <= 0)
                holer.textMyCode.setVisibility(View.GONE);
            else {
                holer.textMyCode.setText(bbsModel.invitationcode);
                holer.textMyCode.setVisibility(View.VISIBLE);
            }

            holer.textNickName.setText(bbsModel.nickname);



            // The icon is chosen by adding starsignid to the first constellation drawable's id, so
            // the constellation drawables must have consecutive resource ids in star-sign order.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_const_small_00 + bbsModel.starsignid);
            double scaleWidht = 0.00;
            // Recomputes the same width ratio as SCR_WIDTH. The 52-unit square icon matches the
            // 52-unit nickname height set in changeLayoutFit.
            scaleWidht = (PC_Variables.getDisplayMetrics(null).screenWidth) / 640.0f;
            int st = (int)(52 * scaleWidht);
            drawable.setBounds(0, 0, st, st);
            holer.textNickName.setCompoundDrawables(drawable, null, null, null);
            holer.textTime.setText(TimeUtil.getDateStr(now, bbsModel.ct));
            holer.textContent.setText(bbsModel.btx == null ? "" : bbsModel.btx);
            // Limits the thread text to 5 lines with an ellipsis.
            ViewUtil.applyContentViewEllipsize(holer.textContent, 5);
            holer.textComment.setText(""+bbsModel.commentCnt );

            // Each bind replaces both click listeners, so a recycled holder always acts on the
            // thread it currently shows.
            holer.imgBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AbsoluteActivity) context).fetchAndOpenProfileDialog(bbsModel.mid, false);
                }
            });

            holer.mainView .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The comment list is opened for a result, so the hosting activity gets the
                    // outcome in onActivityResult under the MYZIP_COMMERNT_CHANGED request code.
                    Intent intent = new Intent(context,
                            CommonListActivity.class);
                    intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
                    intent.putExtra("INTENTTYPE", true);
                    intent.putExtra("MYBBS", bbsModel);
                    intent.putExtra("ba_userid", bbsowner_userid); //보드의 주인의 아이디값
                    intent.putExtra("ba_nickname", bbsowner_coloniannickname); //보드의 주인의 닉네임
                    ((Activity)context).startActivityForResult(intent, BoardActivity.MYZIP_COMMERNT_CHANGED);
                }
            });

        } else {
            // Any holder that is not a thread holder is the progress row created for VIEW_LOAD.
            changeLayoutLoadingFit((ProgressViewHolder) viewHolder);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes a null loading placeholder when one is present.
        if (myBbsThread == null || myBbsThread.threadList == null || myBbsThread.threadList.size() == 0  )
            return 0;
        else
            return myBbsThread.threadList.size();
    }

    /**
     * Clears the list and drops both the list and its container, so afterwards the adapter reports
     * zero rows.
     */
    public  void setResetData(){
        if(myBbsThread.threadList != null)
            myBbsThread.threadList.clear();
        myBbsThread.threadList = null;
        if(myBbsThread != null)
            myBbsThread = null;
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The layout manager is cast to LinearLayoutManager, so the RecyclerView must use a linear
        // layout.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This total includes the loading placeholder; while one is shown the count is one
                // past a multiple of ten, which also stops repeat requests.
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // 10개 단위 페이지의 마지막 항목이 보이면 다음 페이지를 요청
                if (!loading  && totalItemCount % 10 == 0
                        && totalItemCount <= (lastVisibleItem + visibleThreadHold)) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so paging stays stopped until
                    // setMoreLoading(false) is called.
                    loading = true;
                }
            }
        });
    }

    /**
     * Passing true appends a null entry, which is rendered as the loading row. Passing false
     * removes the last entry whatever it is, so it must follow a true call and come before new
     * threads are appended.
     */
    public void setProgressMore(boolean isProgress) {
        if (isProgress) {
            if(myBbsThread != null &&  myBbsThread.threadList != null)
                myBbsThread.threadList.add(null);
            notifyDataSetChanged();
        } else {
            if(myBbsThread != null &&  myBbsThread.threadList != null && myBbsThread.threadList.size()  >  0)
                myBbsThread.threadList.remove(myBbsThread.threadList.size() - 1);
            notifyDataSetChanged();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * Scratch references reused by the two layout methods; they only hold meaning during a single
     * call.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout ll;
    private FrameLayout fl;
    private ImageView iv;
    private TextView tv;
    private Button btn;


    /*
        아이템 레이아웃 크기 변경
     */
    private void changeLayoutFit(MyZipViewHoler holder) {

        //내용 레이아웃
        ll = holder.layoutData;
        // Every dimension below is a 640-unit design value multiplied by SCR_WIDTH and truncated
        // to int pixels.
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.topMargin = (int) (10 * SCR_WIDTH);
        ll.setLayoutParams(lllp);

        //프로필 이미지뷰
        fl = holder.frImgBody;
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.width = (int) (188 * SCR_WIDTH); //h : 225 , w : 188
        lllp.height = (int) (225 * SCR_WIDTH);
        lllp.leftMargin = (int) (4 * SCR_WIDTH);
        fl.setLayoutParams(lllp);

        iv = holder.imgBody;
        // The image is a 188-unit square inside the 188 by 225 frame. The friend badge below uses
        // topMargin 154 and height 34, which ends at 188, the image's bottom edge.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (188 * SCR_WIDTH), (int) (188 * SCR_WIDTH));

        //친구 이미지
        iv = holder.imgFriend;
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (30 * SCR_WIDTH);
        fllp.height = (int) (34 * SCR_WIDTH);
        fllp.topMargin = (int) (154 * SCR_WIDTH);
        iv.setLayoutParams(fllp);

        // 초대 코드

        tv = holder.textMyCode;
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (138 * SCR_WIDTH);
        fllp.height = (int) (30 * SCR_WIDTH);
        tv.setLayoutParams(fllp);
        // Text sizes are set in raw pixels so that they scale with the same width ratio as the
        // layout, not with the font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SCR_WIDTH));


        //내용 레이아웃의
        ll = holder.layoutContent;
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int) (17 * SCR_WIDTH), 0, (int) (4 * SCR_WIDTH), 0);


        //닉네임 글씨
        tv = holder.textNickName;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.height = (int) (52 * SCR_WIDTH);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

        //내용 글씨
        tv = holder.textContent;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.setMargins(0, (int) (10 * SCR_WIDTH), (int) (5 * SCR_WIDTH), (int) (8 * SCR_WIDTH));
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));


        // 내용의 아래 부분 (답글 이미지 부분의 레이아웃)
        ll = holder.layoutBottom;
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.height = (int) (50 * SCR_WIDTH);
        lllp.bottomMargin = (int) (10 * SCR_WIDTH);
        ll.setLayoutParams(lllp);

        //답글 이미지
        iv = holder.imgResnumLead;
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (40 * SCR_WIDTH);
        lllp.height = (int) (44 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        //리플갯수
        tv = holder.textComment;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.leftMargin = (int) (12 * SCR_WIDTH);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

        //시간
        tv = holder.textTime;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.rightMargin = (int) (10 * SCR_WIDTH);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * SCR_WIDTH));

    }


    /*
        + 로딩바 레이아웃 변경
     */
    private void changeLayoutLoadingFit(ProgressViewHolder viewHolder) {

        // Sizes the bottom loading row: 100 units tall, with a 30-unit spinner and a 200 by 80
        // label.
        lllp = (LinearLayout.LayoutParams) viewHolder.layoutLoading.getLayoutParams();
        lllp.height = (int) (100 * SCR_WIDTH);
        lllp.setMargins((int) (2 * SCR_WIDTH), 0, (int) (2 * SCR_WIDTH), 0);
        viewHolder.layoutLoading.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) viewHolder.progressBar.getLayoutParams();
        lllp.width = (int) (30 * SCR_WIDTH);
        lllp.height = (int) (30 * SCR_WIDTH);
        lllp.leftMargin = (int) (24 * SCR_WIDTH);
        viewHolder.progressBar.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) viewHolder.textProgress.getLayoutParams();
        lllp.width = (int) (200 * SCR_WIDTH);
        lllp.height = (int) (80 * SCR_WIDTH);
        lllp.leftMargin = (int) (24 * SCR_WIDTH);
        viewHolder.textProgress.setLayoutParams(lllp);
        viewHolder.textProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));
    }


    /**
     * The caller must pass false once the requested page has been handled; otherwise the scroll
     * listener never requests another page.
     */
    public void setMoreLoading(boolean _loading) {
        this.loading = _loading;
    }

    /*
        추가 로딩
     */
    public void addAll( MyBbsM.ThreadList myBbsThread ){
        // Appends the incoming threads to the current list. A null argument or a null incoming
        // list is ignored.
        if( myBbsThread  != null &&  myBbsThread .threadList != null) {
           this.myBbsThread.threadList.addAll( myBbsThread .threadList);
            notifyDataSetChanged();
        }
    }


    /**
     * Registered through setOnLoadMoreListener and called from the scroll listener at most once
     * until loading is cleared.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /*
     * 보여지는 아이템 클래스
     *
     * */
    private static class MyZipViewHoler extends RecyclerView.ViewHolder {

        private LinearLayout mainView;
        private LinearLayout layoutData;
        private FrameLayout frImgBody;
        private ImageView imgBody;
        private ImageView imgFriend;
        private TextView textMyCode;
        private LinearLayout layoutContent;
        private TextView textNickName;
        private TextView textContent;
        private LinearLayout layoutBottom;
        private ImageView imgResnumLead;
        private TextView textComment;
        private TextView textTime;

        /**
         * The item layout's root view must be a LinearLayout because it is cast for mainView; the
         * child views are looked up once by id here and kept for rebinding.
         */
        public MyZipViewHoler(View view) {

            super(view) ;
            mainView = (LinearLayout) view;
            layoutData = (LinearLayout) view.findViewById(R.id.i_lay_data);
            frImgBody = (FrameLayout) view.findViewById(R.id.fr_img_body);
            imgBody = (ImageView) view.findViewById(R.id.i_img_body);
            imgFriend = (ImageView) view.findViewById(R.id.i_img_friend);
            textMyCode = (TextView) view.findViewById(R.id.i_my_code);
            layoutContent = (LinearLayout) view.findViewById(R.id.i_lay_content);
            textNickName = (TextView) view.findViewById(R.id.i_nickname);
            textContent = (TextView) view.findViewById(R.id.i_content);
            layoutBottom = (LinearLayout) view.findViewById(R.id.i_lay_bottom);
            imgResnumLead = (ImageView) view.findViewById(R.id.i_img_resnum_lead);
            textComment = (TextView) view.findViewById(R.id.i_comment);
            textTime = (TextView) view.findViewById(R.id.i_txt_time);

        }

    }

}
