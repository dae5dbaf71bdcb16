/*
 * Shows a category's board threads in a RecyclerView, with a loading row at the end while the next
 * page is fetched. Rows come straight from the shared listbbs.threadList, where a null entry marks
 * the loading footer. A scroll listener calls OnLoadMoreListener when the end is reached and sets
 * loading; the caller clears it with setMoreLoading(false) after the page arrives. Every size is
 * taken from a 640-pixel-wide design and scaled to the screen. Tapping a row opens the comment
 * list activity, and tapping the avatar opens a profile dialog.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.utility.ViewUtil;
import kr.elbeza.minime.viewholder.ProgressViewHolder;

/**
 * The adapter is untyped, so onBindViewHolder tells rows apart with instanceof checks on the
 * holder rather than by a generic holder type.
 */
public class RecyclerBoardSubListAdapter extends RecyclerView.Adapter{

    /**
     * Held as an Activity because clicks call startActivityForResult on it, and the avatar click
     * also casts it to AbsoluteActivity.
     */
    private Activity context;
    private BbsM.CategoryList category;
    private ImageCacheManager cacheManager;
    /**
     * The list is stored by reference, not copied, so setProgressMore, addAll and setResetData
     * change the caller's ThreadList too. A null list or null threadList gives a count of zero.
     */
    private BbsM.ThreadList listbbs = null;

    private final int VIEW_ITEM = 1;
    private final int VIEW_LOAD = 0;

    /**
     * Scale from design pixels to screen pixels. A 1080-wide screen gives 1080 / 640 = 1.6875, so
     * a 188-pixel design width becomes (int)(188 * 1.6875) = 317.
     */
    private double SCR_WIDTH = 0;

    /**
     * Read once here, so relative times in every row are measured from when the adapter was built,
     * not from when the row is bound.
     */
    private long now;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Blocks repeat load requests: onScrolled sets it and only setMoreLoading clears it.
     */
    private boolean loading;
    /**
     * Adds one to the zero-based last visible position so it can be compared with the item count.
     */
    private int visibleThreadHold = 1;

    /**
     * Shared scratch variables, reassigned from each view's own params before use, so they carry
     * nothing between calls.
     */
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;

    public RecyclerBoardSubListAdapter(Activity context, BbsM.ThreadList listbbs, BbsM.CategoryList category, ImageCacheManager cacheManager) {

        this.context = context;
        this.listbbs = listbbs;
        this.category = category;
        this.cacheManager =  cacheManager;

        // Multiplied by 1000 and later passed with each thread's ct to TimeUtil.getDateStr.
        now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;

    }

    /**
     * The layout manager is cast to LinearLayoutManager, so the RecyclerView must use one. Each
     * call adds another listener.
     */
    public void setRecyclerView(RecyclerView recyclerView) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int totalItemCount = rv.getLayoutManager().getItemCount();
                int lastVisibleItems = ((LinearLayoutManager)rv.getLayoutManager()).findLastVisibleItemPosition();

                // More is requested only when the item count is a multiple of 10 and the last
                // visible position plus one reaches it: with 20 items and position 19 visible, 20 % 10
                // == 0 and it fires. A page shorter than 10 leaves the count off a multiple of 10,
                // so loading stops there.
                if (loading == false
                        && totalItemCount % 10 == 0
                        && totalItemCount <= (lastVisibleItems + visibleThreadHold)) {
                    // The flag is set even when no listener is present, so no further request
                    // fires until setMoreLoading(false).
                    if(loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    /**
     * A null entry stands for the loading footer; getItemViewType maps null to VIEW_LOAD.
     */
    public void setProgressMore(boolean isProgress) {
        // While the footer is present the count is off a multiple of 10 (10 threads plus null =
        // 11), so onScrolled cannot fire again. The false branch removes whatever entry is last,
        // so it must follow a true call, and it must run before addAll appends a page.
        if (isProgress) {
            if((this.listbbs != null) && (this.listbbs.threadList != null))
                listbbs.threadList.add(null);
            notifyDataSetChanged();
        } else {
            if((this.listbbs != null) && (this.listbbs.threadList != null) && this.listbbs.threadList.size() > 0)
                listbbs.threadList.remove(listbbs.threadList.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_board_second, parent, false);
            vh = new BoardViewHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_loadingbar, parent, false);
            vh = new ProgressViewHolder(layout);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads threadList directly, and is only asked for positions below getItemCount.
        return listbbs.threadList.get(position) != null ? VIEW_ITEM : VIEW_LOAD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BoardViewHolder) {

            BoardViewHolder boardViewHolder = (BoardViewHolder) holder;
            // Sizes are reapplied on every bind, because recycled views may come from any holder.
            changeLayoutFit(boardViewHolder);

            final BbsM.Thread bbs = getItem(position);

            // getItem returns null when the position is beyond the list or lands on the footer.
            if (bbs == null)
                return;

            // Both visibilities are set so a recycled row never keeps the badge from an earlier
            // thread.
            if (bbs.friend)
                boardViewHolder.imgFriend.setVisibility(View.VISIBLE);
            else
                boardViewHolder.imgFriend.setVisibility(View.GONE);

            int myMid = PocketColonyDirector.getInstance().getMyMid();
            if (bbs.mid == myMid) {
                //minihome
                cacheManager.getMyProfileImage(context, "body", boardViewHolder.imgBody);
            } else {
                //others
                cacheManager.getFromUrl(context, ProfileImgUtil.getUrl(bbs.mid, "body"), boardViewHolder.imgBody);
            }

            // The listener captures this binding's thread. Rebinding replaces it, so a recycled
            // row never opens the old profile.
            boardViewHolder.imgBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AbsoluteActivity)context).fetchAndOpenProfileDialog (bbs.mid, false);
                }
            });

            // The code label is shown only for a non-empty code. Otherwise it is hidden so a
            // recycled row does not keep an old code.
            if (bbs.invitationcode != null && bbs.invitationcode.length() > 0) {
                boardViewHolder.textMyCode.setText(bbs.invitationcode);
                boardViewHolder.textMyCode.setVisibility(View.VISIBLE);
            } else {
                boardViewHolder.textMyCode.setVisibility(View.GONE);
            }

            boardViewHolder.textNick.setText(bbs.nickname);
            // star sign drawables are consecutive resource ids
            Drawable drawable = context.getResources().getDrawable(bbs.starsignid + R.drawable.ico_const_small_00);
            // 52 design pixels scaled. On a 720-wide screen that is 52 * 1.125 = 58.5, cut to 58.
            // The bounds are set because setCompoundDrawables draws the drawable at the bounds it
            // is given.
            double ratio = 52.0 * (PC_Variables.getDisplayMetrics( null ).screenWidth / 640.0f);
            int size = (int)ratio;
            drawable.setBounds(0, 0, size, size );

            boardViewHolder.textNick.setCompoundDrawables( drawable,null, null, null);
            boardViewHolder.textTime.setText(TimeUtil.getDateStr(now, bbs.ct));

            // A null body shows as empty text rather than reaching setText as null.
            String btx = (bbs.btx == null) ? "" : bbs.btx;
            boardViewHolder.textContent.setText(btx);
            ViewUtil.applyContentViewEllipsize(boardViewHolder.textContent, 5);

            boardViewHolder.textComment.setText(String.valueOf(bbs.commentCnt));
            boardViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 4 sends the comment screen's result back to the hosting
                    // activity's onActivityResult.
                    Intent in = new Intent(context, CommonListActivity.class);
                    in.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
                    in.putExtra("INTENTTYPE", true);
                    in.putExtra("BBSTITLE", category.cat_name);
                    in.putExtra("BBS", bbs);
                    context.startActivityForResult(in, 4);
                }
            });

        } else {
            // Only two view types exist, so any holder that is not a BoardViewHolder is the
            // loading footer.
            changeLayoutLoadingFit((ProgressViewHolder) holder);
        }
    }

    /**
     * Counts the null footer too, the same as getItemCount.
     */
    public int getCount() {
        return (this.listbbs != null) && (this.listbbs.threadList != null) ? this.listbbs.threadList.size() : 0;
    }

    public BbsM.Thread getItem(int location) {
        return (this.listbbs != null) && (this.listbbs.threadList != null) && (this.listbbs.threadList.size() > location) ? this.listbbs.threadList.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, or 0 when the list is empty.
        return (this.listbbs != null) && (this.listbbs.threadList != null) && (this.listbbs.threadList.size() != 0) ? position : 0;
    }

    @Override
    public int getItemCount() {
        return (this.listbbs != null) && (this.listbbs.threadList != null) ? this.listbbs.threadList.size() : 0;
    }

    /**
     * Swaps in the caller's object without copying. Later edits through this adapter change that
     * object.
     */
    public void setData(BbsM.ThreadList list){
        this.listbbs = list;
        notifyDataSetChanged();
    }

    /**
     * The clear runs before the references are dropped, so the caller's own thread list is emptied
     * as well.
     */
    public void setResetData(){
        if(this.listbbs != null && this.listbbs.threadList != null)
            this.listbbs.threadList.clear();
        if(this.listbbs != null)
            this.listbbs.threadList = null;
        if(this.listbbs != null)
            this.listbbs = null;
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list, so a non-null list must already be set. Remove the footer
     * first, or the new threads land after the null entry.
     */
    public void addAll(BbsM.ThreadList list){
        this.listbbs.threadList.addAll(list.threadList);
        notifyDataSetChanged();
    }

    /**
     * The root view must be a LinearLayout, since mainView is cast from it.
     */
    private static class BoardViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainView;

        private LinearLayout layoutData;
        private FrameLayout frImgBody;
        private ImageView imgBody;
        private ImageView imgFriend;
        private TextView textMyCode;
        private LinearLayout layoutContent;
        private TextView textNick;

        private TextView textContent;
        private LinearLayout layoutBottom;
        private ImageView imgResnumLead;
        private TextView textComment;
        private TextView textTime;

        public BoardViewHolder(View view) {
            super(view);

            mainView = (LinearLayout) view;
            layoutData = (LinearLayout) view.findViewById(R.id.i_lay_data);
            frImgBody = (FrameLayout) view.findViewById(R.id.fr_img_body);
            imgBody = (ImageView) view.findViewById(R.id.i_img_body);
            imgFriend = (ImageView) view.findViewById(R.id.i_img_friend);

            textMyCode = (TextView) view.findViewById(R.id.i_my_code);
            layoutContent = (LinearLayout) view.findViewById(R.id.i_lay_content);
            textNick = (TextView) view.findViewById(R.id.i_nickname);
            textContent = (TextView) view.findViewById(R.id.i_content);
            layoutBottom = (LinearLayout) view.findViewById(R.id.i_lay_bottom);

            imgResnumLead = (ImageView) view.findViewById(R.id.i_img_resnum_lead);
            textComment =(TextView) view.findViewById(R.id.i_comment);
            textTime = (TextView) view.findViewById(R.id.i_txt_time);

        }

    }

    //listview layout resize
    private void changeLayoutFit(BoardViewHolder boardViewHolder){

        lllp = (LinearLayout.LayoutParams)boardViewHolder.layoutData.getLayoutParams();
        lllp.topMargin = (int) (10 * SCR_WIDTH);
        boardViewHolder.layoutData.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams)boardViewHolder.frImgBody.getLayoutParams();
        // The frame is 225 tall around a 188 square avatar. The friend badge's top margin of 154
        // plus its height of 34 equals 188, so the badge sits on the avatar's bottom edge.
        lllp.width = (int) (188 * SCR_WIDTH);
        lllp.height = (int) (225 * SCR_WIDTH);
        lllp.leftMargin = (int) (4 * SCR_WIDTH);
        boardViewHolder.frImgBody.setLayoutParams(lllp);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, boardViewHolder.imgBody, (int) (188 * SCR_WIDTH), (int) (188 * SCR_WIDTH));

        fllp = (FrameLayout.LayoutParams)boardViewHolder.imgFriend.getLayoutParams();
        fllp.width = (int) (30 * SCR_WIDTH);
        fllp.height = (int) (34 * SCR_WIDTH);
        fllp.topMargin = (int) (154 * SCR_WIDTH);
        boardViewHolder.imgFriend.setLayoutParams(fllp);

        fllp = (FrameLayout.LayoutParams)boardViewHolder.textMyCode.getLayoutParams();
        fllp.width = (int) (138 * SCR_WIDTH);
        fllp.height = (int) (30 * SCR_WIDTH);
        boardViewHolder.textMyCode.setLayoutParams(fllp);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are raw pixels and scale the same
        // way as the margins.
        boardViewHolder.textMyCode.setTextSize(0, (int) (20 * SCR_WIDTH));

        // Margins on the content column, in left, top, right, bottom order: 17 design pixels on
        // the left and 4 on the right.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, boardViewHolder.layoutContent, (int) (17 * SCR_WIDTH), 0, (int) (4 * SCR_WIDTH), 0);
        boardViewHolder.textNick.setTextSize(0, (int) (30 * SCR_WIDTH));

        lllp = (LinearLayout.LayoutParams)boardViewHolder.textContent.getLayoutParams();
        lllp.setMargins(0, (int) (10 * SCR_WIDTH), (int) (5 * SCR_WIDTH) , (int) (8 * SCR_WIDTH));
        boardViewHolder.textContent.setLayoutParams(lllp);
        boardViewHolder.textContent.setTextSize(0, (int) (26 * SCR_WIDTH));

        lllp = (LinearLayout.LayoutParams)boardViewHolder.layoutBottom.getLayoutParams();
        lllp.height = (int) (50 * SCR_WIDTH);
        lllp.bottomMargin = (int) (10 * SCR_WIDTH);
        boardViewHolder.layoutBottom.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams)boardViewHolder.imgResnumLead.getLayoutParams();
        lllp.width= (int) (40 * SCR_WIDTH);
        lllp.height= (int) (44 * SCR_WIDTH);
        boardViewHolder.imgResnumLead.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams)boardViewHolder.textComment.getLayoutParams();
        lllp.leftMargin = (int) (12 * SCR_WIDTH);
        boardViewHolder.textComment.setLayoutParams(lllp);
        boardViewHolder.textComment.setTextSize(0, (int) (24 * SCR_WIDTH));

        lllp = (LinearLayout.LayoutParams)boardViewHolder.textTime.getLayoutParams();
        lllp.rightMargin = (int) (10 * SCR_WIDTH);
        boardViewHolder.textTime.setLayoutParams(lllp);
        boardViewHolder.textTime.setTextSize(0, (int) (22 * SCR_WIDTH));
    }

    /**
     * Sizes the footer row from the same 640-wide design scale as the thread rows.
     */
    private void changeLayoutLoadingFit(ProgressViewHolder holder) {

        lllp = (LinearLayout.LayoutParams)holder.layoutLoading.getLayoutParams();
        lllp.height = (int) (100 * SCR_WIDTH);
        lllp.setMargins((int) (2 * SCR_WIDTH), 0, (int) (2 * SCR_WIDTH), 0);
        holder.layoutLoading.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams)holder.progressBar.getLayoutParams();
        lllp.width = (int) (30 * SCR_WIDTH);
        lllp.height = (int) (30 * SCR_WIDTH);
        lllp.leftMargin = (int) (24 * SCR_WIDTH);
        holder.progressBar.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams)holder.textProgress.getLayoutParams();
        lllp.width = (int) (200 * SCR_WIDTH);
        lllp.height = (int) (80 * SCR_WIDTH);
        lllp.leftMargin = (int) (24 * SCR_WIDTH);
        holder.textProgress.setLayoutParams(lllp);
        holder.textProgress.setTextSize(0, (int) (28 * SCR_WIDTH));

    }

    /**
     * The caller passes false once a page has loaded (or failed), which lets onScrolled fire
     * again.
     */
    public void setMoreLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;

    }

    /**
     * Called on the scroll callback's thread, with loading not yet set true when the call is made.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}
