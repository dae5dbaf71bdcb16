/*
 * Settings screen for one Facebook option, the server flag fpopen, shown as a single checkbox and
 * kept in step between the local boolean preference "fb_option_thum" and the server. getBody
 * inflates the layout into body, and initList then looks up the checkbox inside it, so body must
 * exist before initList runs. initList starts a server fetch, shows the cached preference at once,
 * and lets the fetch result overwrite both the checkbox and the preference when it arrives. Each
 * click saves the new state locally and posts it to the server, with a loading indicator shown
 * until the RPC callback hides it on the UI thread.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.facebook.AllFriendListsM;
import kr.elbeza.minime.service.facebook.FBInvitableFriendM;
import kr.elbeza.minime.service.facebook.FacebookThread;
import kr.elbeza.minime.service.facebook.InviteFriendListM;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class SettingFBOption extends AbstractBaseListUIHandler {

    /**
     * Assigned in initList and also written by the fetch callback, which reaches it only after
     * initList has looked it up.
     */
    private CheckBox chkBoxFb;
    private FrameLayout body = null;
    /**
     * Last state the user clicked; it starts false and changes only in the click handler, and the
     * fetch callback reads it only to decide whether to log.
     */
    private boolean   fbChkBoxResult = false;
    private String    fbName = "";

    //------------------------------------------------
    // ＵＩの基本項目
    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_facebookop_title);
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBody(View convertView) {

        // Opaque light-grey background in ARGB form, alpha 0xFF.
        this.setBackgroundColor(0xFFF2F2F2);

        mBtnHeaderBack.setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Inflated without a parent, so the layout parameters of its children are adjusted by hand
        // below before body is returned.
        body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_fb, null);

        TextView tType = (TextView) body.findViewById(R.id.i_fb_logo_switch);
        LinearLayout.LayoutParams llFb = (LinearLayout.LayoutParams)tType.getLayoutParams();
        // Sizes scale with mFactorSW; with a factor of 1.5 the left margin is (int)(49.5) = 49 px.
        llFb.setMargins((int)(mFactorSW*33), 0, 0, 0);
        tType.setLayoutParams(llFb);
        // The size is given in raw pixels, so the same factor applies; 1.5 × 25 gives 37 px after
        // truncation.
        tType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*25));

        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_layout_1), (int)(mFactorSW*86));

        View btn_yazirushi = body.findViewById(R.id.btn_yazirushi_setting);
        // Arrow icon gets a right margin of 30 and a size of 16 × 25 units, each scaled by
        // mFactorSW.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn_yazirushi, 0, 0, (int)(mFactorSW*30), 0, (int)(mFactorSW*16), (int)(mFactorSW*25));

        return body;
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public void finalize() {
    }

    @Override
    public void initList(ListView lv, Bundle savedInstanceState) {

        // The fetch starts before the checkbox is read from preferences, so the cached value shows
        // first and the server value replaces it when the callback runs.
        _fetchFBInformation();

        chkBoxFb = (CheckBox) body.findViewById(R.id.i_chk_fb_switch);

        // Defaults to unchecked when no preference has ever been saved.
        boolean fbChkStatus = ResourcesUtil.loadBoolPreference("fb_option_thum", false);
        chkBoxFb.setChecked(fbChkStatus);

        chkBoxFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick fires, so isChecked gives the new
                // state the user chose.
                fbChkBoxResult = chkBoxFb.isChecked();

                // Saved locally before the RPC is sent, so the preference holds the user's choice
                // even if the server update fails; a failure is only logged.
                ResourcesUtil.saveBoolPreference("fb_option_thum", fbChkBoxResult);

                SettingThread updateFBOptionSetThread = new SettingThread("/rpc/setting/updatefboptions");
                updateFBOptionSetThread.addParam("fpopen",fbChkBoxResult);

                updateFBOptionSetThread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(final JsonResultModel result) {
                        DebugManager.printObject(result, new String[] { "--------- result ----------"});
                        // Hop to the UI thread because showLoading touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.success) {
                                    DebugManager.printLog("debug03", "set fb option : ok");
                                }
                                else {
                                    DebugManager.printLog("debug03", "set fb option: error");
                                }

                                showLoading(false, ("" ));
                            }
                        });

                    }
                });

                updateFBOptionSetThread.start();
                // Every click starts its own RPC and loading indicator; each callback hides the
                // indicator when it finishes.
                showLoading(true, "");
            }
        });
    }

    //------------------------------------------------
    @Override
    public boolean handleButtons(View button) {
        return false;
    }

    //------------------------------------------------
    // Activity,リスナの基本項目
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID paramId, Object... params) {
    }

    @Override
    public void onPause() {
        // Persists the sound-effect settings whenever this screen leaves the foreground.
        SoundEffectManager.getInstance().saveOption();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        finish();
        // Slide animation in the direction opposite to the one set in getBody.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }
    
    /**
     * The choice of screen depends on the Facebook login check, then on the app's APPID string
     * resource; only the logged-out branch passes extras to pick the settings list to show.
     */
    public void moveToRequestFriend(){
        // Facebookにログインしているかを見て、友達招待の画面を開きます。
        if(PlanetUIHandler.checkLoginFB()) {
            if (getString(R.string.APPID).equals("21005")) {
                // このアプリIDではページング付きの一覧を使う
                Intent fbPholdersList = new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class);
                startActivity(fbPholdersList);
            } else {
                // Facebookがログインしていれば招待UIに持って行く
                Intent requestFriend = new Intent(getActivity(), FBFriendsRequestInvitableActivity.class);
                startActivity(requestFriend);
            }
        }
        else {
            // FacebookがログインしていなければFacebookアカウントに（切り替え）画面に持って行く
            Intent i = new Intent(getActivity(), CommonListActivity.class);
            i.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
            i.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
            startActivity(i);
        }
    }

    //------------------------------------------------
    // 内部処理
    private void _fetchFBInformation() {
        // Server-side state of the option; on success the result data is cast to
        // FBOptionsInfoResultData.
        SettingThread fboptionsinfoThread = new SettingThread("/rpc/setting/fboptionsinfo");
        fboptionsinfoThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                DebugManager.printObject(result, new String[] { "--------- result ----------"});
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            SettingM.FBOptionsInfoResultData fbOptions = (SettingM.FBOptionsInfoResultData) result.getResultData();
                            // Gates only a debug log: it fires when the account source is "FB" and
                            // the server value differs from the last clicked value.
                            if(fbOptions!= null && fbOptions.idsource!= null && fbOptions.idsource.equals("FB")
                                    && fbChkBoxResult!=fbOptions.fpopen)
                            {
                                DebugManager.printLog("debug03", "fetch fb option ok: status: "+fbOptions.fpopen);
                            }
                            // Any non-null result is applied to both the checkbox and the
                            // preference, whatever idsource holds.
                            if(fbOptions != null) {
                                chkBoxFb.setChecked(fbOptions.fpopen);
                                ResourcesUtil.saveBoolPreference("fb_option_thum", fbOptions.fpopen);
                            }
                        }
                        else {
                            DebugManager.printLog("debug03", "fetch fb option status: error");
                            // On failure the box is unchecked on screen, but the saved preference
                            // keeps its earlier value.
                            chkBoxFb.setChecked(false);
                        }
                        showLoading(false, ("" ));
                    }
                });

            }
        });
        fboptionsinfoThread.start();
        showLoading(true, "");
    }

    /**
     * Removes already-invited friends from an invitable list, then opens the invite screen with
     * what is left. Matching is by exact name: each invited friend_fbname is compared with every
     * invitable name, and every match has its remove flag set on the caller's own list objects.
     * Example: invitable A, B, C and invited B gives a new list of A and C.
     */
    public void MatchInvitedList(final FBInvitableFriendM friendList)
    {
        final Activity activity = getActivity();
        FacebookThread thisInviteViewLoadThread = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");
        thisInviteViewLoadThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before the result is checked, so the early
                        // return on error leaves no spinner on screen.
                        showLoading(false, ("" ));

                        // On failure or empty data no screen is opened and the flags on the
                        // caller's list stay as they were.
                        if (!result.success || result.getResultData() == null) {
                            DebugManager.printLog("debug03", "fetch invited list: error");
                            return;
                        }
                        InviteFriendListM invitedList = (InviteFriendListM) result.getResultData();
                        for(AllFriendListsM.FBFriend friend:invitedList.friendList)
                        {
                            for(int i=0; i<friendList.friendList.size(); i++)
                            {
                                // Two invitable friends with the same name are both flagged by one
                                // invited entry, because the inner loop does not stop at the first
                                // match.
                                if(friend.friend_fbname.equals(friendList.friendList.get(i).name))
                                {
                                    friendList.friendList.get(i).remove = true;
                                }
                            }
                        }

                        // A fresh list is built rather than removing entries in place, so the
                        // indices of the loop below stay valid.
                        FBInvitableFriendM tmpInvitableFriendList = new FBInvitableFriendM();
                        tmpInvitableFriendList.friendList = new ArrayList<>();

                        for(int i=0; i<friendList.friendList.size(); i++)
                        {
                            if(friendList.friendList.get(i).remove == false) {
                                tmpInvitableFriendList.friendList.add(friendList.friendList.get(i));
                            }
                        }

                        Intent commonList = new Intent(activity, FBFriendsRequestInvitableActivity.class);
                        Bundle bundle = new Bundle();
                        // The filtered list travels to the invite activity as a Serializable extra
                        // under "FBFriendList".
                        bundle.putSerializable("FBFriendList", tmpInvitableFriendList);
                        commonList.putExtras(bundle);
                        startActivity(commonList);
                    }
                });
            }
        });
        thisInviteViewLoadThread.start();
        showLoading(true, "");
    }

}
