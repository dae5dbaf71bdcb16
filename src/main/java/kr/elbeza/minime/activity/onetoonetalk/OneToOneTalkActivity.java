/*
 * Hosts the one-to-one talk screens in one activity, swapping a talk thread list, a friend picker
 * and a message room into list_container through fragment transactions. The fragments report back
 * through the listener interfaces this class implements. Each callback sets the header's back,
 * edit and cancel buttons to match the fragment now showing. Edit and cancel clicks reach the list
 * by local broadcast, and close sends ACTION_CLOSE_ACTIVITY before finishing. onCreate sends the
 * user to CoverActivity when the director has no info, and onDestroy drops the talk list's stored
 * last-UT preference.
 */
package kr.elbeza.minime.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.onetoonetalk.list.MessageListFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.PoketomoListFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.TalkListAdapter;
import kr.elbeza.minime.activity.onetoonetalk.list.TalkListFragment;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

public class OneToOneTalkActivity extends FragmentActivity
        implements View.OnClickListener, TalkListFragment.OnStartTalkButtonClickListener,
        PoketomoListFragment.OnStartOneToOneTalkButtonClickListener,
        TalkListFragment.OnTalkThreadItemClickListener,
        TalkListFragment.OnTalkListEnterListener,
        TalkListFragment.OnLoadTalkListCompleteListener,
        MessageListFragment.OnMessageListEnterListener,
        IAbsoluteActivity {

    /**
     * Built from the canonical class name, so the action string names this activity; it is sent by
     * local broadcast just before the close button finishes the activity.
     */
    public static final String ACTION_CLOSE_ACTIVITY = OneToOneTalkActivity.class.getCanonicalName() + ".ACTION_CLOSE_ACTIVITY";
    private static final String TAG = "kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity";
    private static final int viewId = R.layout.activity_onetoone_talk;
    /**
     * Extra key for a serializable FriendItem; when it is present on a first creation, onCreate
     * opens that friend's room at once.
     */
    private static final String BUNDLE_PARAM_USER = "bundle_param_user";
    private ImageButton mBackButton;
    private ImageButton mEditButton;
    private ImageButton mCancelButton;
    private ImageView iv;


    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, OneToOneTalkActivity.class);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are cleared, instead of a second talk screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same intent with a friend attached, so the screen opens straight into that friend's message
     * room.
     */
    public static Intent newIntent(Context context, FriendM.FriendItem item) {
        Intent intent = newIntent(context);
        intent.putExtra(BUNDLE_PARAM_USER, item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception from the orientation lock is swallowed so creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        // Returning right after finish() skips setContentView, so none of the view lookups below
        // run on a missing layout.
        boolean isExist = PocketColonyDirector.getInstance().checkInfoExists();

        if (!isExist) {
            startActivity(new Intent(this, CoverActivity.class));
            finish();
            return;
        }

        setContentView(viewId);

        findViewById(R.id.close_button).setOnClickListener(this);
        // fitLayout finds its own views, so it does not need the button fields that are assigned
        // below.
        fitLayout();

        mEditButton = (ImageButton) findViewById(R.id.edit_button);
        // All three header buttons start hidden; the fragment callbacks reveal the ones that fit
        // once a list or room is entered or loaded.
        mEditButton.setVisibility(View.INVISIBLE);
        mEditButton.setOnClickListener(this);
        mCancelButton = (ImageButton) findViewById(R.id.cancel_button);
        mCancelButton.setVisibility(View.INVISIBLE);
        mCancelButton.setOnClickListener(this);
        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mBackButton.setVisibility(View.INVISIBLE);
        mBackButton.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuses a list fragment the FragmentManager already holds under its tag, and creates one
        // only when none exists.
        Fragment f = fragmentManager.findFragmentByTag(TalkListFragment.FRAGMENT_TAG);

        if (f == null) {
            f = TalkListFragment.getInstance();
        }

        // After a recreation the FragmentManager has already restored the list, or the talk room
        // over it with its back stack entry, so only a first creation puts the list in.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.list_container, f, TalkListFragment.FRAGMENT_TAG);
            transaction.commit();
        }

        Intent intent = getIntent();


        // Only a first creation opens the room from the extra; a recreated activity already has
        // the room restored on its back stack. This runs after the list commit, so the list sits
        // under the room and back returns to it.
        if (savedInstanceState == null && intent.hasExtra(BUNDLE_PARAM_USER)) {
            FriendM.FriendItem fi = (FriendM.FriendItem) intent.getSerializableExtra(BUNDLE_PARAM_USER);
            if (fi != null) {
                moveToTalkRoom(fi);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME with no flags leaves the music stream level unchanged; any failure is
            // ignored.
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);

        } catch (Exception e) {
        }
        // Pairs with resumeBgm in onResume, so background music stops while the screen is not in
        // front.
        SoundEffectManager.getInstance().pauseBgm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network status check is skipped only when this instance is a ConnectCheckActivity.
        if (ConnectCheckActivity.class.isInstance(this) == false) {
            Util.checkNetworkStatus(this);
        }

        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, 0);

        } catch (Exception e) {
        }
        SoundEffectManager.getInstance().resumeBgm();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when coming back from the stopped state, so the maintenance check is
        // skipped on the first launch.
        Util.checkMaintenance(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing the list's last-UT key means the next visit does not start from this session's
        // value; apply() writes it in the background.
        editor.remove(TalkListFragment.PREF_KEY_LAST_UT);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // The same SET_SHOW_MENU call is made here and on close, so both ways out send it before
        // leaving.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {

            // Pops through the first back stack entry inclusive, so every pushed screen goes at
            // once: list, then picker, then room makes two entries, and one back press returns
            // straight to the list. Only with an empty stack does the default back finish the
            // activity.
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Sound effect 0 plays on every click, including ids the switch does not handle.
        SoundEffectManager.getInstance().playSoundEffects(0);
        switch (v.getId()) {
            case R.id.close_button:
                onCloseButtonClick();
                break;

            case R.id.back_button:
                onBackButtonClick();
                break;

            case R.id.edit_button:
                onEditButtonClick();
                break;

            case R.id.cancel_button:
                onCancelButtonClick();
                break;
        }
    }

    @Override
    public void onStartTalkButtonClick() {
        mCancelButton.setVisibility(View.INVISIBLE);
        mEditButton.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PoketomoListFragment f = PoketomoListFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The unnamed back stack entry lets a back press or the back button restore the list.
        transaction.addToBackStack(null);
        transaction.replace(R.id.list_container, f);
        transaction.commit();
    }

    @Override
    public void onStartOneToOneTalkButtonClickListener(FriendM.FriendItem item) {
        moveToTalkRoom(item);
    }

    @Override
    public void onTalkThreadItemClickListener(FriendM.FriendItem item, int unreadCount) {
        moveToTalkRoom(item, unreadCount);
    }

    @Override
    public void onTalkListEnter() {
        try {
            mCancelButton.setVisibility(View.INVISIBLE);
            mEditButton.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageListEnterListener() {
        try {
            mCancelButton.setVisibility(View.INVISIBLE);
            mEditButton.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadTalkListComplete(int dataCount, TalkListAdapter.Mode mode) {
        mBackButton.setVisibility(View.INVISIBLE);

        if (mode == TalkListAdapter.Mode.EDIT) {
            mEditButton.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);
        }

        if (dataCount == 0) {
            mEditButton.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The overrides from here through onDismissDialog have empty bodies.
     */
    @Override
    public void fetchAndOpenProfileDialog(int userId, boolean canVisitRoom) {

    }

    @Override
    public void updateUserPointUI() {

    }

    @Override
    public void loadToMoveToPlanetRandom() {

    }

    @Override
    public void loadToMoveToPlanet(int userId, String userName) {

    }

    @Override
    public void loadToMoveToPlanetGalaxy(int userId, String planetName) {

    }

    @Override
    public void loadToMoveToRoomWithPlanetData(int userId, String planetData) {

    }

    @Override
    public void loadToMoveToRoom(int toUserId, String toRoomId) {

    }

    @Override
    public void checkCommonMessage() {

    }

    @Override
    public void showLoading(boolean show, String source) {

    }

    @Override
    public void onDismissCommonDialog() {

    }

    @Override
    public void onDismissDialog() {

    }

    /**
     * Entry points with no unread count pass 0.
     */
    private void moveToTalkRoom(FriendM.FriendItem item) {
        moveToTalkRoom(item, 0);
    }

    /**
     * The header switches to the room state before the mid check, and an item whose mid is 1000
     * returns without a room fragment being pushed.
     */
    private void moveToTalkRoom(FriendM.FriendItem item, int unreadCount) {
        mCancelButton.setVisibility(View.INVISIBLE);
        mEditButton.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.VISIBLE);

        if (item.mid == 1000) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        MessageListFragment f = MessageListFragment.newInstance(item, unreadCount);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back stack entry and the fragment share MessageListFragment.FRAGMENT_TAG, so the
        // room can be found by tag after a recreation.
        transaction.addToBackStack(MessageListFragment.FRAGMENT_TAG);
        transaction.replace(R.id.list_container, f, MessageListFragment.FRAGMENT_TAG);
        transaction.commit();
    }

    private void onCloseButtonClick() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
        // The broadcast goes out before finish() so receivers hear of the close while this
        // activity still exists.
        Intent intent = new Intent(ACTION_CLOSE_ACTIVITY);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void onEditButtonClick() {
        // Only the local broadcast tells the list to enter edit mode; the header flips to cancel
        // at once without waiting for any reply.
        Intent intent = new Intent("action_edit_button_click");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mEditButton.setVisibility(View.INVISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    private void onCancelButtonClick() {
        // Mirrors onEditButtonClick: it broadcasts the cancel action and brings the edit button
        // back.
        Intent intent = new Intent("action_cancel_button_click");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mEditButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the back stack in the same way as onBackPressed but never finishes the activity; with
     * an empty stack the plain popBackStack has nothing to pop.
     */
    private void onBackButtonClick() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.popBackStack();
        }
    }

    private void fitLayout() {
        // Without display metrics, every view keeps the size given in its XML.
        if (PC_Variables.getDisplayMetrics(null) == null) {
            return;
        }

        // Sizes are given for a 640-pixel-wide design and scaled by sx; on a 1080-pixel screen sx
        // is 1.6875, so the 122 header becomes 205 after the int cast.
        double sx = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        LayoutUtil.LayoutType type = LayoutUtil.LayoutType.LINEAR;
        View v = findViewById(R.id.l_header);
        LayoutUtil.setHeight(type, v, (int) (122.0f * sx));
        type = LayoutUtil.LayoutType.FRAME;
        v = findViewById(R.id.edit_button);
        LayoutUtil.setPositionAndSize(type, v, (int) (15.0f * sx), (int) (18.0f * sx), (int) (120.0f * sx), (int) (78.0f * sx));
        v = findViewById(R.id.cancel_button);
        LayoutUtil.setPositionAndSize(type, v, (int) (15.0f * sx), (int) (18.0f * sx), (int) (120.0f * sx), (int) (78.0f * sx));

        v = findViewById(R.id.back_button);
        LayoutUtil.setPositionAndSize(type, v, (int)(15.0f * sx), (int) (20.0f * sx), (int) (70.0f * sx), (int) (74.0f * sx));
        v = findViewById(R.id.close_button);
        LayoutUtil.setPositionAndSize(type, v, (int) (552.0f * sx), (int) (10.0f * sx), (int) (72.0f * sx), (int) (78.0f * sx));


        // The title is sized from its bitmap's own pixel size times sx, so a 200-pixel-wide title
        // becomes 337 at sx 1.6875.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.onetoone_title_1to1);
        if (bd != null) {

            iv = (ImageView) findViewById(R.id.title);
            iv.setImageDrawable(bd);
            Bitmap bmp = bd.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            type = LayoutUtil.LayoutType.FRAME;
            LayoutUtil.setPositionAndSize(type, iv, -100000, (int) (10.0f * sx), (int) (width * sx), (int) (height * sx));
        }


        v = findViewById(R.id.l_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v, (int) (15.0f * sx), -100000, (int) (15.0f * sx),
                (int) (15.0f * sx));

        type = LayoutUtil.LayoutType.LINEAR;
        v = findViewById(R.id.bg_list_lt);
        // The list background is nine pieces: corners and side edges use the 22 size, and the
        // bottom row uses 46 for its height.
        int rsize = (int) (22.0f * sx);
        LayoutUtil.setSize(type, v, rsize, rsize);
        v = findViewById(R.id.bg_list_mt);
        LayoutUtil.setSize(type, v, -100000, rsize);
        v = findViewById(R.id.bg_list_rt);
        LayoutUtil.setSize(type, v, rsize, rsize);
        v = findViewById(R.id.bg_list_ml);
        LayoutUtil.setSize(type, v, rsize, -100000);
        v = findViewById(R.id.bg_list_mr);
        LayoutUtil.setSize(type, v, rsize, -100000);

        v = findViewById(R.id.bg_list_lb);
        int bsize = (int) (46.0f * sx);
        LayoutUtil.setSize(type, v, rsize, bsize);
        v = findViewById(R.id.bg_list_mb);
        LayoutUtil.setSize(type, v, -100000, bsize);
        v = findViewById(R.id.bg_list_rb);
        LayoutUtil.setSize(type, v, rsize, bsize);
    }

}
