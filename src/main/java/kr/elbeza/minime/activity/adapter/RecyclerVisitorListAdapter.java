/*
 * Binds a paged list of visitor records into a RecyclerView. Each non-null entry becomes a visitor
 * row and each null entry becomes a bottom loading row. Every row element is resized on each bind
 * by scaling pixel values laid out for a 640-pixel-wide screen by the real screen width ratio. The
 * scroll listener installed by setRecyclerView calls the OnLoadMoreListener and raises the loading
 * flag. The caller then drives the page with setProgressMore, addAll and setMoreLoading(false),
 * which lets the next request fire. Row taps open a profile dialog on the hosting activity or hand
 * the visit to the VisitorListHandler.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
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

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.list.VisitorListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.social.VisitorlistM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.viewholder.ProgressViewHolder;

public class RecyclerVisitorListAdapter extends RecyclerView.Adapter {

    /**
     * May stay null; the scroll listener checks it before calling.
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set true by the scroll listener right after a load-more request and cleared only through
     * setMoreLoading; while true no further request fires.
     */
    private boolean loading;

    /**
     * View type codes from getItemViewType: a real record gets VIEW_ITEM, a null placeholder gets
     * VIEW_LOAD.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_LOAD = 0;

    /**
     * Ratio of screen width to 640 design pixels. For example, a 1080-wide screen gives 1.6875, so
     * the 111-pixel row height becomes 187 px after truncation.
     */
    private double SCR_WIDTH = 0d;
    /**
     * How many rows short of the end still count as reaching it in the load-more check; with 1,
     * the last row must be visible.
     */
    private int visibleThreadHold = 1;

    private Context context;
    private LayoutInflater inflater;
    private ImageCacheManager cacheManager;
    private VisitorlistM.VisitorList visitors;
    /**
     * Captured once at construction, so relative dates are measured against this moment and do not
     * advance while the adapter lives.
     */
    public long now;
    /**
     * Labels indexed directly by a visitor record's type value.
     */
    public String[] actionNames;

    private VisitorListHandler handler;
    /**
     * Scratch references reused by changeLayoutFit and changeLayoutLoadingFit; every call
     * overwrites them, so they carry nothing between binds.
     */
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private Button btn;
    private TextView tv;
    private ImageView iv;
    private FrameLayout fl;

    /**
     * Caches the child views of one itm_helper_list row so binding avoids repeated lookups.
     */
    private static class VisitorViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutData;
        private PortraitView imgProfile;
        private PortraitView imgProfileFb;
        private TextView textNickName;
        private TextView textAction;
        private TextView textDate;
        private FrameLayout layoutBtn;
        private Button buttonVisit;
        private ImageView imgHarvest;

        public VisitorViewHolder(View v) {
            super(v);
            this.layoutData = (LinearLayout) v.findViewById(R.id.i_lay_data);
            this.imgProfile = (PortraitView) v.findViewById(R.id.i_img_profile);
            this.imgProfileFb = (PortraitView) v.findViewById(R.id.i_img_profile_fb);
            this.textNickName = (TextView) v.findViewById(R.id.i_txt_nickname);
            this.textAction = (TextView) v.findViewById(R.id.i_txt_action);
            this.textDate = (TextView) v.findViewById(R.id.i_txt_date);
            this.layoutBtn = (FrameLayout) v.findViewById(R.id.i_lay_btn);
            this.buttonVisit = (Button) v.findViewById(R.id.i_btn_visit);
            this.imgHarvest = (ImageView) v.findViewById(R.id.ico_harvest);
        }
    }

    /**
     * The context must be an Activity, because it is cast for display metrics here and to
     * AbsoluteActivity on profile taps. A null visitors object just gives an empty list.
     */
    public RecyclerVisitorListAdapter(Context context, VisitorlistM.VisitorList visitors, ImageCacheManager cacheManager, VisitorListHandler handler) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cacheManager = cacheManager;
        this.visitors = visitors;
        this.now = System.currentTimeMillis();

        this.actionNames = context.getResources().getStringArray(R.array.a_visitor_action);
        this.handler = handler;

        // For example, a 720-wide screen gives 1.125.
        this.SCR_WIDTH = (double) PC_Variables.getDisplayMetrics((Activity) this.context).screenWidth / 640.0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM gets the loading-bar layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_helper_list, parent, false);
            vh = new VisitorViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bottom_loadingbar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Returns null when the list is missing or empty. For a placeholder position, list.get also
     * yields null.
     */
    public VisitorlistM.Thread getItem(int position) {
        if (visitors != null && visitors.visitorList != null && visitors.visitorList.size() != 0){
            return visitors.visitorList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is no guard for a missing list here, but RecyclerView only asks for positions
        // below getItemCount, which is 0 in that case.
        return visitors.visitorList.get(position) != null ? VIEW_ITEM : VIEW_LOAD;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Visitor rows get full binding; the loading row is only resized.
        if(holder instanceof VisitorViewHolder) {
            VisitorViewHolder vvh = (VisitorViewHolder) holder;
            changeLayoutFit(vvh);   // Layout Size 변경

            // Non-null here, because a VisitorViewHolder is only bound at positions whose entry is
            // a real record.
            final VisitorlistM.Thread visitorModel = getItem(position);

            // The Facebook picture is used only when fpopen is set and fbid exists; otherwise the
            // portrait comes from targetMid. Both views are toggled so a recycled row never shows
            // both.
            if(visitorModel.fpopen && visitorModel.fbid != null){
                cacheManager.getFromUrl(context, ProfileImgUtil.getProfilePicFBUrl(visitorModel.fbid, "normal"), vvh.imgProfileFb.getPortraitImageView());
                vvh.imgProfileFb.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                vvh.imgProfileFb.setFriend("friend".equals(visitorModel.status));
                vvh.imgProfileFb.setVisibility(View.VISIBLE);
                vvh.imgProfile.setVisibility(View.GONE);
            }else{
                cacheManager.getFromUrl(context, ProfileImgUtil.getUrl(visitorModel.targetMid), vvh.imgProfile.getPortraitImageView());
                vvh.imgProfile.setFriend("friend".equals(visitorModel.status));
                vvh.imgProfileFb.setVisibility(View.GONE);
                vvh.imgProfile.setVisibility(View.VISIBLE);
            }

            vvh.textNickName.setText(FbUtil.getUINickname(visitorModel));

            // star sign drawables are consecutive resource ids
            Drawable drawable = context.getResources().getDrawable(visitorModel.targetStarSignid + R.drawable.ico_const_small_00);
            // This is the same width ratio as SCR_WIDTH, read again through
            // getDisplayMetrics(null). At 1080 px wide, 1.6875 × 52 truncates to an 87-pixel icon.
            double HEIGHT = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
            int starSize = (int)(HEIGHT * 52d);
            // Bounds must be set because setCompoundDrawables draws with the drawable's bounds,
            // not its intrinsic size.
            drawable.setBounds(0, 0, starSize, starSize);
            vvh.textNickName.setCompoundDrawables(drawable, null, null, null);

            // A FAR result shows an absolute yyyy/MM/dd date; nearer times use TimeUtil's relative
            // text.
            TimeUtil.TimeAgo t = TimeUtil.getTimeAgo(now, visitorModel.actiondate);
            if (t.type == TimeUtil.TimeAgo.TimeAgoType.FAR) {
                vvh.textDate.setText(DateFormat.format("yyyy/MM/dd", visitorModel.actiondate));
            } else {
                vvh.textDate.setText(TimeUtil.getDateStr(t));
            }

            // The record type must be a valid index into actionNames, or an
            // ArrayIndexOutOfBoundsException is thrown.
            vvh.textAction.setText(actionNames[visitorModel.type]);
            // The harvest icon is shown only when treefood is true.
            vvh.imgHarvest.setVisibility(visitorModel.treefood ? View.VISIBLE : View.GONE);

            // Both portrait views do the same thing: set the current tab to 37712, then open the
            // profile dialog for targetMid.
            vvh.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PocketColonyDirector.getInstance().setCurrentTab(37712);
                    ((AbsoluteActivity) context).fetchAndOpenProfileDialog(visitorModel.targetMid, false);
                }
            });

            vvh.imgProfileFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PocketColonyDirector.getInstance().setCurrentTab(37712);
                    ((AbsoluteActivity) context).fetchAndOpenProfileDialog(visitorModel.targetMid, false);
                }
            });

            // The visit button hands the target's mid and nickname to the handler.
            vvh.buttonVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.goToOtherUserPlanet(visitorModel.targetMid, visitorModel.targetNickname);
                }
            });

        }else{
            // Any holder that is not a visitor row is assumed to be a ProgressViewHolder.
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            changeLayoutLoadingFit(loadingViewHolder);   // Layout Size 변경
        }

    }

    @Override
    public int getItemCount() {

        // The count includes any null placeholder, so the loading row occupies a position.
        if(visitors != null && visitors.visitorList != null && visitors.visitorList.size() != 0) {
            return visitors.visitorList.size();
        }else{
            return 0;
        }
    }

    /**
     * Empties and drops the list. getItemCount then returns 0, and addAll cannot be used
     * afterwards.
     */
    public void setResetData(){
        if(visitors != null) {
            if(visitors.visitorList != null) {
                visitors.visitorList.clear();
            }
            visitors.visitorList = null;
            visitors = null;
        }
        notifyDataSetChanged();
    }

    /**
     * The RecyclerView's layout manager must be a LinearLayoutManager, because it is cast for
     * findLastVisibleItemPosition.
     */
    public void setRecyclerView(RecyclerView recyclerView) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int ITEM_COUNT =  recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                DebugManager.printLog("ITEM_COUNT", " total === " + ITEM_COUNT + "  //    last === " + lastVisibleItem);

                // Load-more fires only when the total is a multiple of 20 (whole pages) and the
                // last visible position plus the threshold reaches the total. For example, with 40 rows and
                // the last visible at 39: 39 + 1 = 40. A short page leaves the count off a
                // multiple of 20, so no more loads are requested. Once the null placeholder is
                // added the count is 41, which also blocks repeats.
                if (!loading
                        && (ITEM_COUNT % 20) == 0
                        && ITEM_COUNT <= (lastVisibleItem + visibleThreadHold)){
                    // End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Raised even when no listener is set, so no further request fires until
                    // setMoreLoading(false).
                    loading = true;
                }

            }
        });
    }

    /**
     * true appends a null placeholder without notifying the view. false removes the last entry,
     * expected to be that placeholder, and refreshes the whole list.
     */
    public void setProgressMore(final boolean isMore) {
        if (isMore) {
            if(visitors != null && visitors.visitorList != null) {
                visitors.visitorList.add(null);
            }
        } else {
            if(visitors != null && visitors.visitorList != null && visitors.visitorList.size() > 0) {
                visitors.visitorList.remove(visitors.visitorList.size() - 1);
            }
            notifyDataSetChanged();
        }

    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    // size 가 변경되거나 scale값을 곱해야 하는 항목 : Image Size포함, Text Size도 포함
    private void changeLayoutFit(VisitorViewHolder vvh){  // 모니터 화면 크기에 맞춰 Resizing

        ll = vvh.layoutData;
        // The casts assume layoutData sits in a FrameLayout and the other resized views in a
        // LinearLayout; changing those parents in XML throws ClassCastException.
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Casting truncates. With SCR_WIDTH 1.5: height 166 (from 166.5), side margins 22, top and
        // bottom margins 15.
        fllp.height = (int) (111.0d * SCR_WIDTH);
        fllp.setMargins((int) (15.0d * SCR_WIDTH), (int) (10.0d * SCR_WIDTH), (int) (15.0d * SCR_WIDTH), (int) (10.0d * SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // Profile Image (일반, FB "Facebook")
        lllp = (LinearLayout.LayoutParams) vvh.imgProfile.getLayoutParams();
        lllp.width = (int) (86.0d * SCR_WIDTH);
        lllp.height = (int) (86.0d * SCR_WIDTH);
        lllp.setMargins(0, (int) (3.0d * SCR_WIDTH), 0, (int) (3.0d * SCR_WIDTH));
        vvh.imgProfile.setLayoutParams(lllp);
        lllp = (LinearLayout.LayoutParams) vvh.imgProfileFb.getLayoutParams();
        lllp.width = (int) (86.0d * SCR_WIDTH);
        lllp.height = (int) (86.0d * SCR_WIDTH);
        lllp.setMargins(0, (int) (3.0d * SCR_WIDTH), 0, (int) (3.0d * SCR_WIDTH));
        vvh.imgProfileFb.setLayoutParams(lllp);

        // Nickname
        tv = vvh.textNickName;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int) (260.0d * SCR_WIDTH);
        lllp.height = (int) (48.0d * SCR_WIDTH);
        lllp.setMargins((int) (18.0f * SCR_WIDTH), 0, 0, 0);
        tv.setLayoutParams(lllp);
        // The size is set in raw pixels so text scales with screen width rather than with density
        // or font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26.0d * SCR_WIDTH));

        // Action
        tv = vvh.textAction;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int) (138.0d * SCR_WIDTH);
        lllp.height = (int) (38.0d * SCR_WIDTH);
        lllp.setMargins((int) (18.0d * SCR_WIDTH), (int) (6.0d * SCR_WIDTH), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0d * SCR_WIDTH));

        // DATE
        tv = vvh.textDate;
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Only the right margin is scaled; the date's width and height come from the XML.
        lllp.rightMargin = (int) (11.0d * SCR_WIDTH);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0d * SCR_WIDTH));

        // Button Layout
        fl = vvh.layoutBtn;
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.width = (int) (78.0d * SCR_WIDTH);
        lllp.height = (int) (104.0d * SCR_WIDTH);
        lllp.leftMargin = (int) (7.0d * SCR_WIDTH);
        lllp.rightMargin = (int) (13.0d * SCR_WIDTH);
        fl.setLayoutParams(lllp);

        // Button Setting
        btn = vvh.buttonVisit;
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (70.0d * SCR_WIDTH);
        fllp.height = (int) (78.0d * SCR_WIDTH);
        btn.setLayoutParams(fllp);

        // Harvest Icon
        iv = vvh.imgHarvest;
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (44.0d * SCR_WIDTH);
        fllp.height = (int) (44.0d * SCR_WIDTH);
        iv.setLayoutParams(fllp);

    }

    // Loading List Layout
    private void changeLayoutLoadingFit(ProgressViewHolder pvh){  // 모니터 화면 크기에 맞춰 Resizing

        // The loading row's container must sit in a LinearLayout for this cast.
        lllp = (LinearLayout.LayoutParams) pvh.layoutLoading.getLayoutParams();
        lllp.height = (int) (100.0d * SCR_WIDTH);
        lllp.setMargins((int)(2.0d * SCR_WIDTH), 0, (int)(2.0d * SCR_WIDTH), 0);   // (좌, 상, 우, 하)
        pvh.layoutLoading.setLayoutParams(lllp);

        // ProgressBar Size Setting
        lllp = (LinearLayout.LayoutParams) pvh.progressBar.getLayoutParams();
        lllp.width = (int) (30.0d * SCR_WIDTH);
        lllp.height = (int) (30.0d * SCR_WIDTH);
        lllp.leftMargin = (int) (24.0f * SCR_WIDTH);
        pvh.progressBar.setLayoutParams(lllp);

        // Text Size Setting
        lllp = (LinearLayout.LayoutParams) pvh.textProgress.getLayoutParams();
        lllp.width = (int) (200.0d * SCR_WIDTH);
        lllp.height = (int) (80.0d * SCR_WIDTH);
        lllp.leftMargin = (int) (24.0f * SCR_WIDTH);
        pvh.textProgress.setLayoutParams(lllp);
        pvh.textProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0d * SCR_WIDTH));
    }

    /**
     * Call with false after a page has arrived so the scroll listener can request the next one.
     */
    public void setMoreLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * Appends a page's rows to the current list and refreshes. The adapter's list must exist.
     */
    public void addAll(VisitorlistM.VisitorList visitorList) {
        this.visitors.visitorList.addAll(visitorList.visitorList);
        notifyDataSetChanged();
    }

    /**
     * Called from the scroll listener when the end of a full page becomes visible.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
