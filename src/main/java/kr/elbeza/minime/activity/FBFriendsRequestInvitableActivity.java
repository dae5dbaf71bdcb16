/*
 * Shows a portrait screen listing Facebook friends who can be invited, read from the serializable
 * "FBFriendList" extra of the starting intent. onCreate scales the header and buttons by screen
 * width over 640, wraps a plain ListView in a CommonListBodyView, and then hands the friend list
 * to displayFriendList. displayFriendList sorts the list by name and binds it to an
 * FBFriendInviteAdapter along with the parallel checkList and checkName slot lists.
 * MatchInvitedList can later narrow the list: it asks the server which friends were already
 * invited, drops entries with the same name, and redisplays the rest.
 */
package kr.elbeza.minime.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.FBFriendInviteAdapter;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.FBInvitableFriendM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.facebook.InviteFriendListM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;

public class FBFriendsRequestInvitableActivity extends AbstractActivity {
    public LinearLayout main;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp, listFllp;
    private FrameLayout fl;
    private ImageView iv;
    private Button btn;
    private LinearLayout ll;
    private ListView list;
    /**
     * Scale factor from a 640-pixel-wide design to the real screen. On a 1080-pixel screen it is
     * 1.6875, so the 120-unit header height becomes 202 pixels.
     */
    public double mFactorSW;


    /**
     * One empty string per friend is added by displayFriendList before the adapter is built, and
     * both lists are handed to the adapter as per-row slots, with checkName running parallel to
     * checkList.
     */
    private ArrayList<String> checkList = new ArrayList<String>();
    private ArrayList<String> checkName = new ArrayList<String>();

    private FBInvitableFriendM invitableFriends = null;

    private ImageCacheManager cacheManager;

    public CommonListBodyView body = null;

    public BaseAdapter adapter = null;

    private ArrayList<String> validSuggestedFriends = null;
    private ArrayList<String> validSuggestedFriendsName = null;

    public static final int REQ_SEND_FB_REQUEST = 12;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.scr_fb_friends_request);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        mFactorSW = (double) PC_Variables.getDisplayMetrics(this).screenWidth / (double) 640;

        // The list is created before getBody so it can be nested inside the body view. getBody
        // then replaces the transparent divider set here.
        this.list = _createListView(getBaseContext());

        main = (LinearLayout) findViewById(R.id.main);

        // This local shadows the body field of the same name. getBody assigns the field itself and
        // returns it.
        View body = null;
        body = getBody (list);

        if (body != null) {
            main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }

        fitLayout();

        // Without extras no friend list is read and no adapter is ever set on the list.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            invitableFriends = (FBInvitableFriendM) extras.getSerializable("FBFriendList");
            displayFriendList ();
        }

    }

    /**
     * Sorts in place with COMPARE_BY_NAME, so the caller's list changes order.
     */
    public void sortList (FBInvitableFriendM list) {
        Collections.sort (list.friendList, FBInvitableFriendM.COMPARE_BY_NAME);
    }

    /**
     * The slot lists are appended to rather than cleared, so they grow by the friend count on each
     * call before a new adapter replaces the old one.
     */
    public void displayFriendList () {
        for (int i = 0; i < invitableFriends.friendList.size (); i ++) {
            checkList.add("");
        }

        for (int i = 0; i < invitableFriends.friendList.size (); i ++) {
            checkName.add("");
        }

        // An empty list is replaced by a single entry named "null_&", so the adapter still gets
        // one row; that case skips sorting.
        if (invitableFriends.friendList.size () == 0) {
            FBInvitableFriendM.FBInvitableFriend u = new FBInvitableFriendM.FBInvitableFriend ();
            u.name = "null_&";
            invitableFriends.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend> ();
            invitableFriends.friendList.add (u);
        }
        else
            sortList (invitableFriends);

        // This local adapter, not the adapter field, is the one attached to the list.
        FBFriendInviteAdapter adapter = new FBFriendInviteAdapter(this, invitableFriends, cacheManager, null, checkList, checkName, true);
        this.list.setAdapter(adapter);
    }

    /**
     * Asks the server for already-invited friends, then marks each entry whose name equals an
     * invited friend's Facebook name and copies the unmarked ones into a new model. For example,
     * with friends A, B and C and invited B, the redisplayed list is A, C. Every duplicate of a
     * matched name is dropped too.
     */
    public void MatchInvitedList (final FBInvitableFriendM FBFriendList) {
        FacebookThread thread = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");

        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel result) {

                // The callback replaces invitableFriends and rebuilds the adapter on the list, so
                // the work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(false, "");

                        InviteFriendListM inviteList = (InviteFriendListM) result.getResultData();
                        for (AllFriendListsM.FBFriend _user : inviteList.friendList) {
                            for (int k = 0; k < FBFriendList.friendList.size (); k ++) {
                                if (_user.friend_fbname.equals (FBFriendList.friendList.get (k).name))
                                    FBFriendList.friendList.get(k).remove = true;
                            }
                        }

                        FBInvitableFriendM NewFBFrndList = new FBInvitableFriendM ();
                        NewFBFrndList.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend> ();
                        for (int i = 0; i < FBFriendList.friendList.size (); i ++) {
                            if (!FBFriendList.friendList.get(i).remove)
                                NewFBFrndList.friendList.add (FBFriendList.friendList.get (i));
                        }

                        invitableFriends = NewFBFrndList;

                        displayFriendList();
                    }
                });
            }
        });
        // The request runs on its own thread, and nothing after start waits for it.
        thread.start();
    }

    /**
     * Each size is a 640-unit design value times mFactorSW. For example, the close button's left
     * margin of 552 puts it 552/640 of the way across at any width.
     */
    private void fitLayout() {
        fl = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int)(mFactorSW * 120);
        fl.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.i_img_title);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (mFactorSW * 294);
        fllp.height = (int) (mFactorSW * 60);
        fllp.topMargin = (int) (mFactorSW * 7);
        iv.setLayoutParams(fllp);

        btn = (Button) findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (mFactorSW * 72);
        fllp.height = (int) (mFactorSW * 78);
        fllp.leftMargin = (int) (mFactorSW * 552);
        fllp.topMargin = (int) (mFactorSW * 10);
        btn.setLayoutParams(fllp);

        btn = (Button) findViewById(R.id.i_btn_fb_invite);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 610);
        lllp.height = (int) (mFactorSW * 56);
        lllp.bottomMargin = (int) (mFactorSW * 15);
        lllp.topMargin = (int) (mFactorSW * 15);
        btn.setLayoutParams(lllp);
    }

    /**
     * Item clicks only play sound effect 0. Selector, divider and cache color hint are all color 0
     * (transparent), and fading edges are off.
     */
    private ListView _createListView(Context context) {
        ListView lv = new ListView(context);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // サウンドを出力
                SoundEffectManager.getInstance().playSoundEffects(0);

            }

        });
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setVerticalFadingEdgeEnabled(false);
        lv.setSelector(new ColorDrawable(0));
        lv.setDivider(new ColorDrawable(0));
        lv.setDividerHeight(0);
        return lv;
    }

    /**
     * Builds the friends-list body and sets the content background margins. When a list is given,
     * it gets a drawn divider 4 design units high and is nested in a vertical LinearLayout with
     * 30-unit margins and a 68-unit bottom margin. That layout fills the body frame from the
     * top-left.
     */
    public View getBody(View listView) {
        this.body = new CommonListBodyView (this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST, null);

        ll = (LinearLayout) body.findViewById (R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.setMargins((int)(mFactorSW * 41), (int)(mFactorSW * 27), (int)(mFactorSW * 41), (int)(mFactorSW * 64));
        ll.setLayoutParams(fllp);

        if (listView != null) {
            ListView lv = (ListView) listView;

            lv.setSelector(new ColorDrawable(0));
            lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            lv.setDividerHeight((int)(mFactorSW * 4));

            ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            listParams.setMargins((int)(30 * mFactorSW), (int)(30 * mFactorSW), (int)(30 * mFactorSW), (int)(68 * mFactorSW));

            ll.addView(listView, listParams);

            listFllp  = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);

            body.addView(ll, listFllp);
        }

        return this.body;
    }

    @Override
    public void handleButtons(View view) {
        int id = view.getId();

        // The close button exits through onBackPressed. Every view, this one included, is still
        // passed to the parent handler afterwards.
        if (id == R.id.i_btn_close_all) {
            onBackPressed();
        }

        super.handleButtons(view);
    }

    @Override
    public void onBackPressed() {
        // finish comes before the transition so the exit animation applies to leaving this screen.
        // 0 means no enter animation for the screen underneath.
        finish();
        overridePendingTransition(0, R.anim.ani_exit);
    }
}
