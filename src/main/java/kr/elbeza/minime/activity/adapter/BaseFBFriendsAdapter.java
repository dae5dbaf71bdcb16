/*
 * Backs a list of friends to invite, one row per FBFriend, where a trailing entry flagged
 * ui_loader marks that more pages exist. When getView binds that marker row it shows the loading
 * layout and calls the subclass's loadNextPage once, guarded by isLoadingNextPage under the
 * adapter's monitor. listPageLoader is the completion callback: it clears the flag, drops the
 * marker, appends the new page, re-adds a marker when rowno is positive, and refreshes the list on
 * the UI thread. Row sizes are scaled from a 640-unit-wide design through SCR_WIDTH, and tapping a
 * data row passes its position to the FriendsListHandler.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

public abstract class BaseFBFriendsAdapter extends BaseAdapter{

    private Button button;
    private TextView textView;
    private FrameLayout frameLayout;
    private LinearLayout dataLayout;
    private RelativeLayout buttonsLayout;
    private FrameLayout.LayoutParams frameLayoutParams;
    private LinearLayout.LayoutParams linearLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    /**
     * Screen width divided by 640, e.g. a 1080-pixel-wide screen gives 1.6875, so the 109-unit row
     * height in fitViewLayout becomes (int)183.9375 = 183 pixels.
     */
    private double SCR_WIDTH = 0.0;

    protected FriendsListHandler listHandler;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected AllFriendListsM friendsList;
    protected ImageCacheManager cacheManager;
    /**
     * Set in getView and cleared in listPageLoader, both inside blocks synchronized on this
     * adapter.
     */
    protected boolean isLoadingNextPage;
    protected boolean sendRequestFB;
    /**
     * Starts as an empty list; only the six-argument constructor replaces it with the caller's
     * list.
     */
    protected ArrayList<String> checkList = new ArrayList<String>();
    private Context context;

    protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

        @Override
        public void onCompleteAction(JsonResultModel jRestultModel) {
            // Same monitor as getView's synchronized(this). The flag is cleared first and
            // regardless of success, so the next time the marker row is drawn a new page request
            // can start.
            synchronized (BaseFBFriendsAdapter.this) {
                isLoadingNextPage = false;
            }

            // Drops the last entry, the marker row that triggered this load; this runs on failure
            // too, so the list must be non-empty here.
            friendsList.invite_fb_friends.remove(friendsList.invite_fb_friends.size() - 1);

            if(jRestultModel.success){
                AllFriendListsM newListM = (AllFriendListsM) jRestultModel.getResultData();
                // Early returns still notify the adapter, as the loader row has already been removed.
                if(newListM == null){
                    notifyDataSetChangedOnUiThread();
                    return;
                }

                // Paging counters are copied before the entries are checked, so they update even
                // when the page carries no friends.
                friendsList.rowno = newListM.rowno;
                friendsList.totalcnt = newListM.totalcnt;
                ArrayList<AllFriendListsM.FBFriend> newDatas = newListM.invite_fb_friends;
                if(newDatas == null){
                    notifyDataSetChangedOnUiThread();
                    return;
                }

                friendsList.invite_fb_friends.addAll(newListM.invite_fb_friends);

                // A positive rowno re-appends a fresh marker at the end; otherwise no marker is
                // added and getView never requests another page.
                if(friendsList != null && friendsList.invite_fb_friends != null && newListM.rowno > 0){
                    AllFriendListsM.FBFriend listLoader = new AllFriendListsM.FBFriend();
                    listLoader.ui_loader = true;
                    friendsList.invite_fb_friends.add(listLoader);
                }

            }

            // The callback may run off the main thread, and adapter change notifications must be
            // posted to the UI thread; on failure this shows the list without its marker.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    notifyDataSetChanged();                        
                }
            });
        }
    };

    private void notifyDataSetChangedOnUiThread() {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The handler is cast to FriendsListHandler, so passing any other AbstractBaseListUIHandler
     * subtype throws ClassCastException here.
     */
    public BaseFBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.friendsList = friendsList;
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = (FriendsListHandler) listHandler;
        this.context = activity;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;
    }

    /**
     * Also takes the selection list, replacing the default empty checkList, and the sendRequestFB
     * flag.
     */
    public BaseFBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, ArrayList<String> checkList, boolean sendRequestFB) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.friendsList = friendsList;
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = (FriendsListHandler) listHandler;
        this.sendRequestFB = sendRequestFB;
        this.checkList = checkList;
        this.context = activity;

        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;
    }

    public BaseFBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager cacheManager, AbstractBaseListUIHandler listHandler, boolean sendRequestFB) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.friendsList = friendsList;
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        this.listHandler = (FriendsListHandler) listHandler;
        this.sendRequestFB = sendRequestFB;
        this.context = activity;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth/640.0;        
    }

    /**
     * A null or empty list still reports one row; getItem returns null for it and getView hides
     * both layouts, leaving a blank placeholder row.
     */
    @Override
    public int getCount() {
        return (friendsList != null && friendsList.invite_fb_friends != null && (friendsList.invite_fb_friends.size() != 0)) ?
                friendsList.invite_fb_friends.size() : 1;
    }

    @Override
    public Object getItem(int position) {

        return (friendsList != null && friendsList.invite_fb_friends != null && (friendsList.invite_fb_friends.size() != 0)) ?
                friendsList.invite_fb_friends.get(position) : null;
    }

    /**
     * Uses the friend's friend_fbid through Long.valueOf as the id; the empty-list placeholder
     * gets 0.
     */
    @Override
    public long getItemId(int position) {

        return (friendsList != null && friendsList.invite_fb_friends != null && (friendsList.invite_fb_friends.size() != 0)) ?
                Long.valueOf(friendsList.invite_fb_friends.get(position).friend_fbid) : 0;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        // Only freshly inflated rows are scaled; recycled rows keep the sizes fitViewLayout
        // already applied.
        if (view == null) {
            view = inflater.inflate(R.layout.itm_fb_friends_list, parent, false);
            fitViewLayout(view);
        }

        AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend) getItem(pos);
        if (friend == null) {
            view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
            view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
            return view;
        }
        // Check-and-set under the lock lets only one binding of the marker start a load while a
        // page is pending; loadNextPage itself runs outside the lock.
        if (friend.ui_loader) {
            synchronized (this) {
                view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
                if(isLoadingNextPage){
                    return view;
                }
                isLoadingNextPage = true;
            }
            loadNextPage();
            return view;
        }else {
            view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

            //nickname
            TextView nickName = (TextView) view.findViewById(R.id.i_txt_nickname);
            nickName.setText(FbUtil.getUINickname(friend));

            //profile
            PortraitView f_porait = (PortraitView) view.findViewById(R.id.i_img_profile);        
            ImageView portraitImg = f_porait.getPortraitImageView();
            // Fetched through the ImageCacheManager singleton rather than the cacheManager field,
            // into the portrait's inner image view.
            ImageCacheManager.getInstance().getFromUrl(context,
                    ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid,"normal"),
                    f_porait.getPortraitImageView());
            portraitImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }    

        // Only data rows reach this point, since marker and placeholder rows return earlier. The
        // listener is replaced on every bind because a recycled view would otherwise report the
        // position it was first bound to.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The instanceof test also rejects a null handler; pos is the row's index in
                // invite_fb_friends.
                if (listHandler != null && listHandler instanceof FriendsListHandler) {
                    listHandler.fetchInviteFBFriendsRecommendations(pos);    
                }
            }
        });

        return view;
    }

    /**
     * Called by getView with isLoadingNextPage already true; only listPageLoader clears it, so a
     * load that never reaches that callback blocks all further paging.
     */
    protected abstract void loadNextPage();

    /**
     * Each size is a design-unit value times SCR_WIDTH, truncated to int. The casts require each
     * view's parent to match the layout params type used, and the results are kept in shared
     * instance fields overwritten on every call.
     */
    public void fitViewLayout(View view) {
        dataLayout = (LinearLayout) view.findViewById(R.id.i_lay_data);
        frameLayoutParams = (FrameLayout.LayoutParams)dataLayout.getLayoutParams();
        frameLayoutParams.height = (int)(SCR_WIDTH * 109);
        frameLayoutParams.setMargins((int)(SCR_WIDTH * 10), 0, (int)(SCR_WIDTH * 10), 0);
        dataLayout.setLayoutParams(frameLayoutParams);

        PortraitView f_porait = (PortraitView) view.findViewById(R.id.i_img_profile);        
        linearLayoutParams = (LinearLayout.LayoutParams)f_porait.getLayoutParams();
        linearLayoutParams.width = (int)(SCR_WIDTH * 86);
        linearLayoutParams.height = (int)(SCR_WIDTH * 86);
        linearLayoutParams.leftMargin = (int)(SCR_WIDTH * 10);
        f_porait.setLayoutParams(linearLayoutParams);

        textView = (TextView) view.findViewById(R.id.i_txt_nickname);
        relativeLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        relativeLayoutParams.height = (int)(SCR_WIDTH * 109);
        relativeLayoutParams.leftMargin = (int)(SCR_WIDTH * 5);
        textView.setLayoutParams(relativeLayoutParams);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels: at SCR_WIDTH 1.6875, 28
        // units gives 47 px.
        textView.setTextSize(0, (int)(28*SCR_WIDTH));

        buttonsLayout = (RelativeLayout) view.findViewById(R.id.i_lay_buttons);
        relativeLayoutParams = (RelativeLayout.LayoutParams)buttonsLayout.getLayoutParams();
        relativeLayoutParams.height = (int)(SCR_WIDTH * 109);
        relativeLayoutParams.setMargins((int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 10), (int)(SCR_WIDTH * 10), 0);
        buttonsLayout.setLayoutParams(relativeLayoutParams);

        ImageView checkBox = (ImageView) view.findViewById(R.id.i_img_checkbox);
        relativeLayoutParams = (RelativeLayout.LayoutParams)checkBox.getLayoutParams();
        relativeLayoutParams.width = (int)(SCR_WIDTH * 54);
        relativeLayoutParams.height = (int)(SCR_WIDTH * 54);
        checkBox.setLayoutParams(relativeLayoutParams);

        textView = (TextView) view.findViewById(R.id.i_txt_dona);

        // setCompoundDrawables draws the icon at its current bounds, so they are set first to 26
        // by 22 design units.
        Drawable icon = activity.getResources().getDrawable ( R.drawable.img_dona);
        icon.setBounds(0, 0, (int)(26 * SCR_WIDTH), (int)(22 * SCR_WIDTH));
        textView.setCompoundDrawables(icon, null, null, null);

        // These params are written back unchanged; only the text size differs from the layout
        // file.
        relativeLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();

        textView.setLayoutParams(relativeLayoutParams);
        textView.setTextSize(0, (int)(12*SCR_WIDTH));
    }


}
