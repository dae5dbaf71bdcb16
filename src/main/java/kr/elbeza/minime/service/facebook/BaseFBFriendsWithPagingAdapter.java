/*
 * Base ListView adapter that shows Facebook friends to invite and requests more pages when a
 * loader row comes into view. It reads rows from the InviteFriendListM it is given. With no rows
 * it reports one empty item, which getView draws with both layouts hidden. A row flagged ui_loader
 * shows a spinner and calls the subclass's loadNextPage, guarded by isLoadingNextPage so one
 * request runs at a time. Each newly inflated row is scaled by fitViewLayout from a 640-pixel-wide
 * design to the real screen width.
 */
package kr.elbeza.minime.service.facebook;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

public abstract class BaseFBFriendsWithPagingAdapter extends BaseAdapter {
    
    protected Activity              activity             = null;
    protected LayoutInflater        inflater             = null;
    protected InviteFriendListM friendsList = null;
    protected ImageCacheManager     cacheManager         = null;
    /**
     * Guards against requesting the same next page twice. Only the constructor clears it here, so
     * after one page request no more are made until a subclass resets it.
     */
    protected boolean               isLoadingNextPage    = false;
    protected FriendsListHandler    listHandler          = null;
    protected boolean sendRequestFB = false;
    
    /**
     * Scratch references that fitViewLayout overwrites for each view it sizes; they hold no state
     * between rows.
     */
    private LinearLayout            ll                   = null;
    private LinearLayout.LayoutParams lllp               = null;
    private FrameLayout             fl                   = null;
    private FrameLayout.LayoutParams fllp                = null;
    private RelativeLayout          rl                   = null;
    private RelativeLayout.LayoutParams rllp             = null;
    private TextView              tv          = null;
    private Button                  btn                  = null;
    /**
     * Ratio of screen width to 640, used to scale every layout dimension; on a 1080-pixel-wide
     * screen it is 1.6875.
     */
    private double SCR_WIDTH = 0.0;
    
    /**
     * Starts empty and is never read or written in this class, so subclasses decide what it holds.
     */
    protected ArrayList<String> checkList = new ArrayList<String>();
    
    public BaseFBFriendsWithPagingAdapter(Activity activity, InviteFriendListM friendsList,
            ImageCacheManager cacheManager, AbstractBaseListUIHandler handler, boolean sendRequestFB) {
        
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.friendsList = friendsList;
        this.cacheManager = cacheManager;
        this.isLoadingNextPage = false;
        // The handler must be a FriendsListHandler, or this cast throws ClassCastException when
        // the adapter is built.
        listHandler = (FriendsListHandler) handler;
        this.sendRequestFB = sendRequestFB;
        // Dividing by 640.0 keeps the ratio fractional; integer division would round it down to a
        // whole number.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
    }
    
    @Override
    public int getCount() {
        
        // An empty or missing list still reports one row, so the list shows a blank row instead of
        // nothing.
        if (friendsList == null || friendsList.friendList == null
                || friendsList.friendList.size() == 0) {
            return 1;
        } else
            return friendsList.friendList.size();
    }
    
    @Override
    public Object getItem(int pos) {
        
        if (friendsList == null || friendsList.friendList == null
                || friendsList.friendList.size() == 0) {
            // Returning null for that single placeholder row makes getView hide both the data and
            // loading layouts.
            return null;
        } else
            return friendsList.friendList.get(pos);
    }
    
    @Override
    public long getItemId(int pos) {
        
        if (friendsList == null || friendsList.friendList == null
                || friendsList.friendList.size() == 0)
            return 0;
        else {
            // A row without a Facebook id, such as a loader row, gets id 0.
            if (friendsList.friendList.get(pos).friend_fbid == null) {
                return Long.valueOf(0);
            }
            // Parses the Facebook id string as a long, so an id that is not numeric throws
            // NumberFormatException.
            return Long.valueOf(friendsList.friendList.get(pos).friend_fbid);
        }
    }
    
    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        
        // Only newly inflated views are resized; recycled views keep the sizes set when they were
        // created.
        if (v == null) {
            v = inflater.inflate(R.layout.itm_fb_friends_list, parent, false);
            
            fitViewLayout(v);
        }
        
        // Every list entry must be an AllFriendListsM.FBFriend, or this cast fails.
        AllFriendListsM.FBFriend item = (AllFriendListsM.FBFriend) getItem(pos);
        
        if (item == null) {
            v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
            v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
            v.setOnClickListener(null);
            return v;
        }
        
        if (item.ui_loader) {
            // The check and set happen under one lock, so if two rows reach this point together
            // only one of them starts a page load.
            synchronized (this) {
                v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
                v.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
                if (isLoadingNextPage) {
                    return v;
                }
                isLoadingNextPage = true;
            }
            // Called outside the lock so the subclass's loading work does not hold the adapter's
            // monitor.
            loadNextPage();
        } else {
            
            v.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
            v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
            TextView nicknameTV = (TextView) v.findViewById(R.id.i_txt_nickname);
            nicknameTV.setText(FbUtil.getUINickname(item));
            PortraitView profileImageV = (PortraitView) v.findViewById(R.id.i_img_profile);
            // Loads the profile picture at normal size into the portrait's image view through the
            // shared cache.
            ImageCacheManager.getInstance().getFromUrl(activity,
                    ProfileImgUtil.getProfilePicFBUrl(item.friend_fbid, "normal"),
                    profileImageV.getPortraitImageView());
            
            // show the profile picture center-cropped
            profileImageV.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            // pos is final so the click listener can use the position from when the row was bound.
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // The instanceof test also rules out a null handler.
                    if (listHandler != null && listHandler instanceof FriendsListHandler) {
                        listHandler.fetchInviteFBFriendsRecommendations(pos);
                    }
                }
                
            });
        }
        
        return v;
    }
    
    /**
     * Subclasses fetch and append the next page here; it runs on the thread that called getView.
     */
    abstract protected void loadNextPage();
    
    /**
     * Each size is a value from the 640-pixel design multiplied by SCR_WIDTH and truncated to an
     * int: with SCR_WIDTH 1.6875 the 109 row height becomes 183 and the 86 portrait becomes 145.
     * Each cast assumes the parent layout type that the row XML gives that view.
     */
    public void fitViewLayout(View v) {
        
        /*************** Friend List Item ***************/
        this.ll = (LinearLayout)v.findViewById(R.id.i_lay_data);
        this.fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int)(109*this.SCR_WIDTH);
        fllp.setMargins((int)(10*this.SCR_WIDTH), 0, (int)(10*this.SCR_WIDTH), 0);
        ll.setLayoutParams(fllp);
        
        PortraitView profileImageV = (PortraitView) v.findViewById(R.id.i_img_profile);
        this.lllp = (LinearLayout.LayoutParams) profileImageV.getLayoutParams();
        lllp.width = (int)(86*this.SCR_WIDTH);
        lllp.height = (int)(86*this.SCR_WIDTH);
        lllp.leftMargin = (int)(10*this.SCR_WIDTH);
        profileImageV.setLayoutParams(lllp);
        
        this.tv = (TextView)v.findViewById(R.id.i_txt_nickname);
        this.rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.height = (int)(109*this.SCR_WIDTH);
        rllp.width = (int)(330*this.SCR_WIDTH);
        rllp.leftMargin = (int)(5*this.SCR_WIDTH);
        tv.setLayoutParams(rllp);
        // Text size is set in raw pixels so it scales with the layout: 28 times 1.6875 gives 47
        // pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(28*this.SCR_WIDTH));
        
        this.rl = (RelativeLayout)v.findViewById(R.id.i_lay_buttons);
        this.rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        rllp.height = (int)(109*this.SCR_WIDTH);
        rllp.setMargins((int)(10*this.SCR_WIDTH), (int)(10*this.SCR_WIDTH), (int)(10*this.SCR_WIDTH), 0);
        rl.setLayoutParams(rllp);
        
        ImageView checkImageV = (ImageView) v.findViewById(R.id.i_img_checkbox);
        this.rllp = (RelativeLayout.LayoutParams) checkImageV.getLayoutParams();
        rllp.width = (int)(54*this.SCR_WIDTH);
        rllp.height = (int)(54*this.SCR_WIDTH);
        checkImageV.setLayoutParams(rllp);
        
        this.tv = (TextView)v.findViewById(R.id.i_txt_dona);
        Drawable dona = activity.getResources().getDrawable(R.drawable.img_dona);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here the icon is 26 by 22 design pixels.
        dona.setBounds(0, 0, (int)(26*this.SCR_WIDTH), (int)(22*this.SCR_WIDTH));
        tv.setCompoundDrawables(dona, null, null, null);
        this.rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        // The same params are set back unchanged; only the text size below changes for this view.
        tv.setLayoutParams(rllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(12*this.SCR_WIDTH));
    }
}
