/*
 * Binds Facebook friend rows for an invite list, scaling margins and text sizes against a
 * 640-pixel-wide design. When the first friend's nickname is the marker "null_&", getView shows a
 * single notice row; otherwise position 0 gets a header layout and every other row a plain one.
 * Each row shows the nickname, profile picture and invite amount, and checkList records ticked
 * friends by row position. A trailing friend flagged ui_loader shows a loading layout and, guarded
 * by isLoadingNextPage, asks the FriendsListHandler for the page at friendsList.rowno. The three
 * invite strings are read from the startup settings when the adapter is built.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

public class FBFriendsAdapter extends BaseFBFriendsAdapter {

    /**
     * Row view types: position 0 uses the header layout and all others the plain layout.
     * TYPE_MAX_COUNT is the number of types, 2, and is reported to the list so each type gets its
     * own pool of recycled views.
     */
    private static final int TYPE_ITEM_WITH_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;
    private FriendsListHandler handler;

    /**
     * Invite amounts shown in the rows and the header text. They stay empty strings unless
     * getDonaPrice finds a non-null value in the startup settings.
     */
    private String fbreginvite_dona = "";
    private String fblvinvite_dona = "";
    private String fbinvite_dona = "";

    /**
     * Scale factor from a 640-pixel-wide design to the real screen. A 1080-pixel screen gives
     * 1.6875, so a 70-unit margin becomes (int)118.125 = 118 px.
     */
    private double SCR_WIDTH;

    public FBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager imageCacher, AbstractBaseListUIHandler handler) {
        super(activity,friendsList,imageCacher,handler);
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
        this.handler = (FriendsListHandler)handler;
        getDonaPrice();
    }
    public FBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager imageCacher, AbstractBaseListUIHandler handler,boolean all) {
        super(activity,friendsList,imageCacher,handler,all);
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
        // this.handler is assigned only for a FriendsListHandler. For any other handler type the
        // field keeps null, while the base class still receives the handler.
        if (handler instanceof FriendsListHandler)
            this.handler = (FriendsListHandler)handler;
        getDonaPrice();
    }
    public FBFriendsAdapter(Activity activity, AllFriendListsM friendsList, ImageCacheManager imageCacher, FriendsListHandler handler, ArrayList<String> checkList,boolean all) {
        super(activity,friendsList,imageCacher,handler,checkList,all);
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
        this.handler = handler;
        getDonaPrice();
    }
    /**
     * Copies each of the three invite amounts only when the startup data exists and that value is
     * non-null, so a missing value keeps its previous content, initially "". It reads the settings
     * at call time, so later changes show only after another call.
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
        // position is 0 or -1. getItem(0) is read for every position, and this row is inflated
        // fresh each time rather than reused.
        if ((		((AllFriendListsM.FBFriend) getItem(0)).nickname != null &&
                ( position == -1 && ((AllFriendListsM.FBFriend) getItem(0)).nickname.equals("null_&")
                        || position == 0                 && ((AllFriendListsM.FBFriend) getItem(0)).nickname.equals("null_&") )
        ) ) {
            double SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
            itemView = this.inflater.inflate(R.layout.itm_empty_view, container, false);
            TextView notice = (TextView) itemView.findViewById(R.id.i_empty_notice);
            FrameLayout.LayoutParams param=(FrameLayout.LayoutParams) notice.getLayoutParams();
            // Top margin is 70 design units and bottom margin 35, e.g. 118 and 59 px at a 1.6875
            // factor.
            param.setMargins(0, (int) (70 * SCR_WIDTH), 0, (int) (35 * SCR_WIDTH));
            notice.setLayoutParams(param);

            notice.setText(activity.getResources().getString(R.string.m_empty_friend_invite_list_view));
            notice.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(23*SCR_WIDTH));
            TextView invite_text = (TextView)itemView.findViewById(R.id.i_invite_text);
            // The invite text is filled only when startup data exists. Its format takes the two
            // invite amounts and the reward level.
            if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
                invite_text.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
            invite_text.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams param2=(FrameLayout.LayoutParams) invite_text.getLayoutParams();
            param2.setMargins((int) (12 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (12 * SCR_WIDTH), (int)(0* SCR_WIDTH));
            invite_text.setLayoutParams(param2);
            invite_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(17*SCR_WIDTH));
            return itemView;
        }
        else if(position == -1 && friendsList.invite_fb_friends.size() == 1)
            position = 0;

        final int pos = position;


        int rowType = getItemViewType(position);
        switch (rowType) {
            case TYPE_ITEM_WITH_HEAD:
                // A recycled view is reused only if it contains i_txt_dona, which the code below
                // reads. Otherwise a fresh row is inflated and scaled, and the header row also
                // goes through fitHeadViewLayout.
                if (itemView == null || itemView.findViewById(R.id.i_txt_dona) == null) {
                    itemView = this.inflater.inflate(R.layout.itm_fb_friends_list_with_head, container, false);
                    super.fitViewLayout(itemView);
                    fitHeadViewLayout(itemView);
                }
                break;
            case TYPE_ITEM:
                if (itemView == null || itemView.findViewById(R.id.i_txt_dona) == null) {
                    itemView = inflater.inflate(R.layout.itm_fb_friends_list, container, false);
                    super.fitViewLayout(itemView);
                }
                break;
        }

        TextView text_dona = (TextView)itemView.findViewById(R.id.i_txt_dona);
        text_dona.setText(fbinvite_dona);
        final AllFriendListsM.FBFriend friend = (AllFriendListsM.FBFriend)getItem(position);

        // A ui_loader item is the paging placeholder, so its data layout is hidden. The
        // synchronized check lets only the bind that finds isLoadingNextPage false start
        // loadNextPage; later binds just return the loading row until the flag is cleared.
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

        // The default click asks the list handler for recommendations at this row. When
        // sendRequestFB is set, the listener below replaces it, because a view keeps only one
        // click listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listHandler != null && listHandler instanceof FriendsListHandler) {
                    listHandler.fetchInviteFBFriendsRecommendations(pos);
                }
            }
        });

        imgProfile.setFriend(false);

        // checkList is indexed by row position. An empty string means unchecked, and any other
        // value is the friend's fbid. A new position is padded with empty entries up to it.
        while(pos >= checkList.size()){
            checkList.add("");
        }

        final ImageView iv = (ImageView) itemView.findViewById(R.id.i_img_checkbox);
        // The checkbox image is reset from checkList on every bind, because a recycled view keeps
        // the previous row's image.
        if(checkList.get(pos).equals(""))
            iv.setImageResource(R.drawable.bg_empty_chbx);
        else
            iv.setImageResource(R.drawable.bg_chbx);

        if(sendRequestFB) {

            // Each tap toggles this position between unchecked ("") and the friend's fbid and
            // swaps the image at once. The state lives in checkList by position, so it survives
            // the row scrolling away.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(checkList.get(pos).equals("")){
                        checkList.set(pos, friend.friend_fbid);
                        iv.setImageResource(R.drawable.bg_chbx);
                    }
                    else{
                        checkList.set(pos, "");
                        iv.setImageResource(R.drawable.bg_empty_chbx);
                    }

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
     * Scales the header row. The invite text gets margins of 25/20 units and a size of 23 units,
     * since rate is 1.0. The divider gets side margins of 10 units and zero top and bottom,
     * because (int)SCR_WIDTH * 0 is 0. The data layout is moved 158 units down so it sits below
     * the header.
     */
    public void fitHeadViewLayout(View itemView){

        Double rate = 1.0;


        TextView invite_text = (TextView)itemView.findViewById(R.id.i_invite_text);
        LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) invite_text.getLayoutParams();
        param.setMargins((int)(25 * SCR_WIDTH ), (int)(20 * SCR_WIDTH), (int)(25 * SCR_WIDTH ), (int)(20 * SCR_WIDTH));
        invite_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(rate * 23 * SCR_WIDTH));
        if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
            invite_text.setText(activity.getResources().getString(R.string.l_text_invite,fbreginvite_dona,fblvinvite_dona,PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
        invite_text.setLayoutParams(param);


        ImageView divider = (ImageView)itemView.findViewById(R.id.divider_);
        param=(LinearLayout.LayoutParams) divider.getLayoutParams();
        param.setMargins((int) (10 * SCR_WIDTH), (int) SCR_WIDTH * 0, (int) (10 * SCR_WIDTH), (int)SCR_WIDTH *0);
        divider.setLayoutParams(param);


        LinearLayout data_layout = (LinearLayout)itemView.findViewById(R.id.i_lay_data);


        FrameLayout.LayoutParams param2=(FrameLayout.LayoutParams) data_layout.getLayoutParams();
        param2.setMargins((int) (10 * SCR_WIDTH), (int) (158 * SCR_WIDTH), (int) (10 * SCR_WIDTH), 0);
        data_layout.setLayoutParams(param2);

    }



    /**
     * Requests the page that starts at friendsList.rowno through the handler, with listPageLoader
     * as the completion callback. getView calls this only after it has set isLoadingNextPage.
     */
    @Override
    protected void loadNextPage() {
        handler.fetchAllFriendLists(
                friendsList.rowno,
                listPageLoader,
                false);
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

}
