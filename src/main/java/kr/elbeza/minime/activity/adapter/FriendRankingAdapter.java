/*
 * Binds a friend ranking list in which each row shows a rank badge, a profile portrait, a star
 * sign icon, a nickname and a send-dona button, sized from a 640-unit design width. A row whose
 * item has ui_loader set shows a loading strip and asks the handler activity to fetch the next
 * ranking page. Rank and button bitmaps go through an RmpManager tied to the activity window;
 * unloadBitmap releases it, and getView builds a new one when it is missing. Clicks go to
 * listeners owned by FriendRankingActivity, which read position and button state from view ids and
 * tags.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.FriendRankingActivity;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.StarsignIconUtil;
import kr.elbeza.minime.view.PortraitView;

public class FriendRankingAdapter extends BaseAdapter {
    /**
     * Scratch layout params reused across getView calls rather than per-row state.
     */
    private FrameLayout.LayoutParams fllp;
    private RelativeLayout.LayoutParams rllp;

    /**
     * Screen width divided by 640, computed once; every size below is a design value times this
     * factor.
     */
    private double SCR_WIDTH = 0.0d;

    private RmpManager rmpManager = null;

    private final Activity context;
    private FriendRankingActivity activity = null;
    private FriendRankingActivity handler = null;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager;
    private FriendRankingM.RankingList friendRanking;

    /**
     * Guards the loader branch of getView against starting a page fetch twice.
     */
    protected boolean isLoadingNextPage;

    public FriendRankingAdapter(Activity context, ImageCacheManager iconImageManager, FriendRankingM.RankingList friendRanking, FriendRankingActivity handler) {
        this.context = context;
        this.activity = (FriendRankingActivity)context;
        this.handler = handler;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
        // The activity passed in must be a FriendRankingActivity, or this cast fails.
        this.SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0f;

        this.friendRanking = friendRanking;
        this.isLoadingNextPage = false;

        if(this.rmpManager != null) {
            this.rmpManager.clear();
            this.rmpManager = null;
        }
        // Bitmaps for rank images, star signs and button backgrounds are registered here, tied to
        // the activity's window.
        this.rmpManager = new RmpManager(this.context, this.activity.getWindow());
    }

    // Releases the bitmaps held by the RmpManager
    public void unloadBitmap() {
        // Clearing leaves the field null; the next getView call creates a new manager, so the
        // adapter stays usable afterwards.
        if(this.rmpManager != null) {
            this.rmpManager.clear();
            this.rmpManager = null;
        }
    }

    @Override
    public int getCount() {
        // A null ranking, null list or empty list all count as zero rows.
        if (this.friendRanking != null && this.friendRanking.friendList != null && this.friendRanking.friendList.size() != 0) {
            return this.friendRanking.friendList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(this.friendRanking != null && this.friendRanking.friendList != null && this.friendRanking.friendList.size() != 0
                && 0 <= position && position < this.friendRanking.friendList.size()) {
            return this.friendRanking.friendList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row id is the position itself, matching the id set on each row view.
        return position;
    }

    public void setPresentDisable(int position) {
        // Position must be valid for friendList, or get throws; the new flag takes effect the next
        // time getView binds this row, which then shows the btn_givendona background.
        FriendRankingM.FriendItem item = this.friendRanking.friendList.get(position);
        if (item == null) {
            return;
        }
        item.alreadygavedonaflag = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rebuilds the bitmap manager after unloadBitmap so binding can go on.
        if(this.rmpManager == null) {
            this.rmpManager = new RmpManager(this.context, this.activity.getWindow());
        }
        FriendRankingListViewHolder fview;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.itm_friend_ranking, null);
            fview = new FriendRankingListViewHolder();
            fview.layFriendRanking = (RelativeLayout) convertView.findViewById(R.id.i_lay_friend_ranking);
            fview.layLoading = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
            fview.layRank = (FrameLayout) convertView.findViewById(R.id.i_lay_rank);
            fview.txtRank = (TextView) convertView.findViewById(R.id.i_txt_rank);
            fview.imgRank = (ImageView) convertView.findViewById(R.id.i_img_rank);
            fview.imgStarsign = (ImageView) convertView.findViewById(R.id.i_img_starsign);
            fview.txtNickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
            fview.btnSendDona = (Button) convertView.findViewById(R.id.i_btn_send_dona);
            convertView.setTag(fview);
        } else {
            fview = (FriendRankingListViewHolder) convertView.getTag();
        }

        FriendRankingM.FriendItem item = (FriendRankingM.FriendItem) getItem(position);
        if (item == null) {
            return convertView;
        } else if (item.ui_loader) {
            // Flag check and set happen together under the adapter's lock, so only one caller
            // reaches loadNextPage.
            synchronized (this) {
                this.fllp = (FrameLayout.LayoutParams) fview.layLoading.getLayoutParams();
                this.fllp.height = (int) (105.0d * this.SCR_WIDTH);
                fview.layLoading.setLayoutParams(this.fllp);
                fview.layLoading.setVisibility(View.VISIBLE);
                fview.layFriendRanking.setVisibility(View.GONE);

                if (this.isLoadingNextPage) {
                    return convertView;
                }

                this.isLoadingNextPage = true;
            }
            // Called outside the lock, so handler code runs without holding the adapter monitor.
            this.loadNextPage();
        } else {
            fview.layLoading.setVisibility(View.GONE);
            fview.layFriendRanking.setVisibility(View.VISIBLE);

            // Same element getItem returned above.
            FriendRankingM.FriendItem friend = this.friendRanking.friendList.get(position);
            this.fllp = (FrameLayout.LayoutParams) fview.layFriendRanking.getLayoutParams();
            this.fllp.height = (int) (106.0d * this.SCR_WIDTH);
            fview.layFriendRanking.setLayoutParams(this.fllp);
            this.rllp = (RelativeLayout.LayoutParams) fview.layRank.getLayoutParams();
            this.rllp.width = (int) (77.0d * this.SCR_WIDTH);
            fview.layRank.setLayoutParams(this.rllp);

            int rank = friend.rank;
            // Ranks 4 and up are shown as text at 50 units, rank 0 as a 32x22 image, and other
            // ranks as a 70-unit-wide image; with a factor of 1.5, rank 1 is 105 wide and
            // (int)(105*1.328) = 139 high, while ranks 2 and 3 are 105 square.
            if (rank >= 4) {
                fview.txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (50.0d * this.SCR_WIDTH));
                fview.txtRank.setVisibility(View.VISIBLE);
                fview.imgRank.setVisibility(View.GONE);
            } else if (rank == 0) {
                this.fllp = (FrameLayout.LayoutParams) fview.imgRank.getLayoutParams();
                this.fllp.width = (int) (32.0d * this.SCR_WIDTH);
                this.fllp.height = (int) (22.0d * this.SCR_WIDTH);
                fview.imgRank.setLayoutParams(this.fllp);
                fview.txtRank.setVisibility(View.GONE);
                fview.imgRank.setVisibility(View.VISIBLE);
            } else {
                this.fllp = (FrameLayout.LayoutParams) fview.imgRank.getLayoutParams();
                this.fllp.width = (int) (70.0d * this.SCR_WIDTH);
                if (rank == 1) {
                    this.fllp.height = (int) (((double) this.fllp.width) * 1.328d);
                } else {
                    this.fllp.height = this.fllp.width;
                }
                fview.imgRank.setLayoutParams(this.fllp);
                fview.txtRank.setVisibility(View.GONE);
                fview.imgRank.setVisibility(View.VISIBLE);
            }

            // Ranks 1, 2, 3 and 0 each get their own badge bitmap; any other rank writes its
            // number into the text view.
            switch (rank) {
                case 1:
                    this.rmpManager.addSrcBitmap(fview.imgRank, R.drawable.img_ranking_number1);
                    break;
                case 2:
                    this.rmpManager.addSrcBitmap(fview.imgRank, R.drawable.img_ranking_number2);
                    break;
                case 3:
                    this.rmpManager.addSrcBitmap(fview.imgRank, R.drawable.img_ranking_number3);
                    break;
                case 0:
                    this.rmpManager.addSrcBitmap(fview.imgRank, R.drawable.img_ranking_number0);

                    break;
                default:
                    fview.txtRank.setText("" + rank);
                    break;
            }

            // プロフ画像をセット
            PortraitView portrait = (PortraitView) convertView.findViewById(R.id.i_img_profile);
            String url = ProfileImgUtil.getUrl(friend.mid);
            this.iconImageManager.getFromUrl(this.context, url, portrait.getPortraitImageView());

            // icon 星座マーク
            this.rmpManager.addSrcBitmap(fview.imgStarsign, StarsignIconUtil.getStarsignSIcon(friend.starsignid));
            this.rllp = (RelativeLayout.LayoutParams) fview.imgStarsign.getLayoutParams();
            this.rllp.width = (int) (45.0d * this.SCR_WIDTH);
            this.rllp.height = this.rllp.width;
            this.rllp.leftMargin = (int) (7.0d * this.SCR_WIDTH);
            fview.imgStarsign.setLayoutParams(this.rllp);

            fview.txtNickname.setText(FbUtil.getUINickname(friend));
            fview.txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (33.0d * this.SCR_WIDTH));

            this.rllp = (RelativeLayout.LayoutParams) fview.btnSendDona.getLayoutParams();
            this.rllp.width = (int) (78.0d * this.SCR_WIDTH);
            this.rllp.height = (int) (82.0d * this.SCR_WIDTH);
            this.rllp.leftMargin = (int) (7.0d * this.SCR_WIDTH);
            fview.btnSendDona.setLayoutParams(this.rllp);
            // Button state code: 1 already given, 2 can give, 0 cannot give, each with its own
            // background.
            int enableFlg = 1;
            if (friend.alreadygavedonaflag) {
                enableFlg = 1;
                this.rmpManager.addBackgroundBitmap(fview.btnSendDona, R.drawable.btn_givendona);
            } else if (friend.cangivedonaflag) {
                enableFlg = 2;
                this.rmpManager.addBackgroundBitmap(fview.btnSendDona, R.drawable.btn_givedona);
            } else {
                enableFlg = 0;
                this.rmpManager.addBackgroundBitmap(fview.btnSendDona, R.drawable.btn_ngivedona);
            }
            // Example: position 5 with a giftable friend gives the tag "senddona-2-5" for the
            // activity's shared send-dona listener.
            fview.btnSendDona.setTag("senddona-" + enableFlg + "-" + position);
            fview.btnSendDona.setOnClickListener(this.activity.sendDonaOnClickListener);

            // View id carries the list position for the activity's item click listener.
            convertView.setId(position);
            convertView.setOnClickListener(this.activity.itemOnClickListener);
        }
        return convertView;
    }

    private void loadNextPage() {
        // Clears the guard set in getView, then asks the handler activity to fetch the next
        // ranking page.
        synchronized (this) {
            this.isLoadingNextPage = false;
        }
        this.handler.fetchNextRanking();
    }

    /**
     * Caches a row's views so recycled rows skip repeated findViewById; the profile portrait is
     * still looked up on each bind.
     */
    public class FriendRankingListViewHolder {
        public RelativeLayout layFriendRanking;
        public LinearLayout layLoading;
        public FrameLayout layRank;
        public TextView txtRank;
        public ImageView imgRank;
        public ImageView imgStarsign;
        public TextView txtNickname;
        public Button btnSendDona;
    }
}
