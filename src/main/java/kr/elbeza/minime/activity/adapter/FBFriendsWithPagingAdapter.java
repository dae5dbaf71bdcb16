/*
 * Binds a paged Facebook friend invite list, scaling layout against a 640-pixel-wide design.
 * getView shows one notice row when the first friend's nickname is "null_&"; otherwise it shows a
 * header row at position 0 and plain rows after it. Each row has a nickname, profile picture,
 * invite amount and a checkbox whose state is kept on the friend as getSticked. Binding a trailing
 * ui_loader item calls loadNextPage, which asks the FBFriendsRequestActivityWithPaging for the
 * page at friendsList.rowno. listPageLoader then swaps the loader for the new friends, adds a
 * fresh loader while more pages remain, and refreshes the list on the UI thread.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.BaseFBFriendsWithPagingAdapter;
import kr.elbeza.minime.service.facebook.InviteFriendListM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

public class FBFriendsWithPagingAdapter extends BaseFBFriendsWithPagingAdapter {

    private static final int TYPE_ITEM_WITH_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;
    /**
     * Completion callback for page requests, built in the constructor. It drops the last list
     * entry, which is where the loader row sits after each page.
     */
    protected PocketColonyCompleteListener listPageLoader;
    /**
     * Activity that performs the page fetch in loadNextPage. It comes from the last constructor
     * argument, separately from the list handler passed to the base class.
     */
    private FBFriendsRequestActivityWithPaging handler;

    private String fbreginvite_dona = "";
    private String fblvinvite_dona = "";
    private String fbinvite_dona = "";

    /**
     * Scale factor from a 640-pixel-wide design to the real screen. A 720-pixel screen gives
     * 1.125, so 160 units become 180 px.
     */
    private double SCR_WIDTH;

    public FBFriendsWithPagingAdapter(Activity activity, InviteFriendListM inviteList, ImageCacheManager imageCacher, AbstractBaseListUIHandler handler,boolean all,FBFriendsRequestActivityWithPaging handler2) {

        super(activity,inviteList,imageCacher,handler,all);
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
        listPageLoader = new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel result) {

                // The flag is cleared first, so the next loader row can start another request
                // whether or not this one succeeded.
                synchronized (FBFriendsWithPagingAdapter.this) {
                    isLoadingNextPage = false;
                }

                // The loader row is removed on failure too. With no new loader added, the list
                // then has no ui_loader item left to trigger another page.
                friendsList.friendList.remove(friendsList.friendList.size() - 1);
                if(result.success){

                    InviteFriendListM more = (InviteFriendListM)result.getResultData();

                    // rowno and totalcnt are updated whenever a result model is returned, even
                    // when its friend list is null.
                    if(more != null) {

                    friendsList.rowno = more.rowno;
                    friendsList.totalcnt = more.totalcnt;
                    }

                    if(more != null && more.friendList != null) {

                    friendsList.friendList.addAll(more.friendList);

                    // A new loader goes at the end only when more.rowno is above 0. For example,
                    // rowno 40 adds one, while rowno 0 ends paging.
                    if (friendsList != null &&
                            friendsList.friendList != null &&
                            more.rowno > 0 ) {
                        // 마지막 부분에 로딩을 표시.
                        AllFriendListsM.FBFriend listLoader = new AllFriendListsM.FBFriend();
                        listLoader.ui_loader = true;
                        friendsList.friendList.add(listLoader);
                    }
                    }
                }

                // notifyDataSetChanged is posted to the UI thread, so the list view is refreshed
                // there whichever thread delivers the result.
                FBFriendsWithPagingAdapter.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };
        this.handler = handler2;
        getDonaPrice();
    }

    /**
     * Each invite amount is overwritten only when the startup data and that value are non-null;
     * otherwise it keeps "".
     */
    public void getDonaPrice()
    {
        PocketColonyDirector director = PocketColonyDirector.getInstance();

        {
            if(director.getStartUpNoAuth() != null && director.getStartUpNoAuth().fbdonasetting.fbreginvite_dona != null){
                fbreginvite_dona = director.getStartUpNoAuth().fbdonasetting.fbreginvite_dona;
            }
            if(director.getStartUpNoAuth() != null && director.getStartUpNoAuth().fbdonasetting.fblvinvite_dona != null){
                fblvinvite_dona = director.getStartUpNoAuth().fbdonasetting.fblvinvite_dona;
            }
            if(director.getStartUpNoAuth() != null && director.getStartUpNoAuth().fbdonasetting.fbinvite_dona != null){
                fbinvite_dona = director.getStartUpNoAuth().fbdonasetting.fbinvite_dona;
            }
        }
    }

    @Override public View getView(int position, View itemView, ViewGroup container) {
        // The row becomes the notice row when the first item's nickname is "null_&" and the
        // position is 0 or -1. It is inflated fresh on each call.
        if ((		((AllFriendListsM.FBFriend) getItem(0)).nickname != null &&
                ( position == -1 && ((AllFriendListsM.FBFriend) getItem(0)).nickname.equals("null_&")
                        || position == 0                 && ((AllFriendListsM.FBFriend) getItem(0)).nickname.equals("null_&") )
        ) ) {
            double SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
            itemView = this.inflater.inflate(R.layout.itm_empty_view, container, false);


            ViewGroup.LayoutParams param1=itemView.getLayoutParams();
            // The notice row's height is 150 design units, e.g. (int)168.75 = 168 px at a 1.125
            // factor.
            param1.height = (int)(150*SCR_WIDTH);
            itemView.setLayoutParams(param1);

            TextView notice = (TextView) itemView.findViewById(R.id.i_empty_notice);
            FrameLayout.LayoutParams param=(FrameLayout.LayoutParams) notice.getLayoutParams();
            param.setMargins((int) (12 * SCR_WIDTH), (int) (70 * SCR_WIDTH), (int) (12 * SCR_WIDTH), (int) (0 * SCR_WIDTH));
            notice.setLayoutParams(param);

            notice.setText(activity.getResources().getString(R.string.m_empty_friend_invite_list_view));
            notice.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(23*SCR_WIDTH));
            TextView invite_text = (TextView)itemView.findViewById(R.id.i_invite_text);
            // The format takes the two invite amounts and the reward level from the startup data.
            invite_text.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
            invite_text.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams param2=(FrameLayout.LayoutParams) invite_text.getLayoutParams();
            param2.setMargins((int) (12 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (12 * SCR_WIDTH), (int)(0* SCR_WIDTH));
            invite_text.setLayoutParams(param2);
            invite_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(17*SCR_WIDTH));
            return itemView;
        }
        else if(position == -1 && friendsList.friendList.size() == 1)
            position = 0;

        int rowType = getItemViewType(position);
        switch (rowType) {
            case TYPE_ITEM_WITH_HEAD:
                // Any non-null recycled view is reused. The list hands back a view of the same
                // type, as reported by getItemViewType, so the header and plain layouts are kept
                // apart.
                if (itemView == null) {
                    itemView = this.inflater.inflate(R.layout.itm_fb_friends_list_with_head, container, false);
                    super.fitViewLayout(itemView);
                    fitHeadViewLayout(itemView);
                }
                break;
            case TYPE_ITEM:
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.itm_fb_friends_list, container, false);
                    super.fitViewLayout(itemView);
                }
                break;
        }

        TextView text_dona = (TextView)itemView.findViewById(R.id.i_txt_dona);
        text_dona.setText(fbinvite_dona);
        final AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend)getItem(position);

        // Only the bind that finds isLoadingNextPage false starts a request. listPageLoader clears
        // the flag when the page arrives.
        if(friend.ui_loader){

            synchronized (this) {
                itemView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                itemView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

                if (isLoadingNextPage) {
                    return itemView;
                } else {
                    isLoadingNextPage = true;
                }
            }

            loadNextPage();
            return itemView;
        }
        else{

            itemView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
        }

        // nickname
        TextView txtNickname = (TextView) itemView.findViewById(R.id.i_txt_nickname);
        txtNickname.setText(FbUtil.getUINickname(friend));

        // profile-image
        PortraitView imgProfile = (PortraitView)itemView.findViewById(R.id.i_img_profile);
        ImageCacheManager.getInstance().getFromUrl(
                activity,
                ProfileImgUtil.getProfilePicFBUrl(friend.friend_fbid, "normal"),
                imgProfile.getPortraitImageView());
        imgProfile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        imgProfile.setFriend(false);

        final ImageView iv = (ImageView) itemView.findViewById(R.id.i_img_checkbox);
        // The checkbox image is reset from the friend's getSticked flag on every bind, since a
        // recycled row keeps its old image. Because the flag sits on the friend object, it stays
        // with that friend when pages are appended.
        if(!friend.getSticked)
            iv.setImageResource(R.drawable.bg_empty_chbx);
        else
            iv.setImageResource(R.drawable.bg_chbx);

        if(sendRequestFB) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!friend.getSticked){
                        friend.getSticked = true;
                        iv.setImageResource(R.drawable.bg_chbx);
                    }
                    else{
                        friend.getSticked = false;
                        iv.setImageResource(R.drawable.bg_empty_chbx);
                    }

                    // After the toggle, setButtonEnable receives false when at least one loaded
                    // friend is ticked and true when none is.
                    if(haveSticked())
                        ((FBFriendsRequestActivityWithPaging)activity).setButtonEnable(false);
                    else
                        ((FBFriendsRequestActivityWithPaging)activity).setButtonEnable(true);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            iv.invalidate();
                        }
                    });
                }
            });
        }

        return itemView;
    }
    /**
     * Scans friendList and stops at the first friend with getSticked set. An empty list, or one
     * with nobody ticked, gives false. It walks every loaded friend on each tap in the worst case.
     */
    public boolean haveSticked(){
        boolean have = false;
        for(AllFriendListsM.FBFriend friend : friendsList.friendList){
            if(friend.getSticked){
                have = true;
                break;
            }
        }
        return have;
    }



    /**
     * Scales the header row. The invite text gets margins of 25/20 units and a size of 23 units,
     * since rate is 1.0. The divider gets side margins of 10 units and zero top and bottom. The
     * data layout is moved 160 units down, e.g. 180 px at a 1.125 factor.
     */
    public void fitHeadViewLayout(View itemView){

        Double rate = 1.0;


        TextView invite_text = (TextView)itemView.findViewById(R.id.i_invite_text);
        LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) invite_text.getLayoutParams();
        param.setMargins((int)(25 * SCR_WIDTH ), (int)(20 * SCR_WIDTH), (int)(25 * SCR_WIDTH ), (int)(20 * SCR_WIDTH));
        invite_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(rate * 23 * SCR_WIDTH));
        invite_text.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
        invite_text.setLayoutParams(param);


        ImageView divider = (ImageView)itemView.findViewById(R.id.divider_);
        param=(LinearLayout.LayoutParams) divider.getLayoutParams();
        param.setMargins((int) (10 * SCR_WIDTH), (int) SCR_WIDTH * 0, (int) (10 * SCR_WIDTH), (int)SCR_WIDTH *0);
        divider.setLayoutParams(param);


        LinearLayout data_layout = (LinearLayout)itemView.findViewById(R.id.i_lay_data);


        FrameLayout.LayoutParams param2=(FrameLayout.LayoutParams) data_layout.getLayoutParams();
        // On HONEYCOMB or older, the data layout gets a fixed height of 262 units. On newer
        // versions the nickname's top margin is set to 37 units instead, so exactly one of the two
        // adjustments applies.
        if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.HONEYCOMB)
            param2.height = (int)( 262 * SCR_WIDTH);

        param2.setMargins((int) (10 * SCR_WIDTH), (int) (160 * SCR_WIDTH), (int) (10 * SCR_WIDTH), 0);
        data_layout.setLayoutParams(param2);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

            TextView txtNickname = (TextView) itemView.findViewById(R.id.i_txt_nickname);
            RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) txtNickname.getLayoutParams();
            param3.topMargin = (int)(37 * SCR_WIDTH);
            txtNickname.setLayoutParams(param3);
        }

    }



    /**
     * Requests the page at friendsList.rowno with listPageLoader as the callback. getView calls
     * this only after setting isLoadingNextPage, and the callback clears it.
     */
    @Override
    protected void loadNextPage() {
        handler.fetchFBFriendList(
                friendsList.rowno,
                listPageLoader,
                false);
    }


    /**
     * Position 0 uses the header layout and every other position the plain layout.
     * getViewTypeCount reports these 2 types so each keeps its own recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

}
