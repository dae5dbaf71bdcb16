/*
 * Shows one user's profile card (nickname, level, intro text, tree, avatar picture, fam mark,
 * badges) and turns its buttons into actions: editing one's own profile, friend requests and
 * replies, blocking, chat, the board, camera, stylebooks, card book, and moving between planet and
 * room. The constructor inflates the layout, scales its views from a 640-pixel-wide design to the
 * screen width and attaches the click listeners. prepare(Bundle) must then run with a ProfileM
 * under "profile", because the listeners read the info and idSet fields it fills. prepare picks
 * which side buttons show, loads images through ImageCacheManager, Glide and an AsyncTask, and
 * ends with setupBottomButtons and setupBlockButton, whose drawables and listeners depend on
 * ownership and friend status. Detaching from the window releases the RmpManager and the avatar
 * bitmap.
 */
package kr.elbeza.minime.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import kr.elbeza.minime.activity.sub.InputFollowMessageActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * Several members used here without a declaration, such as cacheManager, userData, userData2,
 * mOnCommonDialogListener, getString and DID_NOTIFICATION, must come from AbstractCommonDialog or
 * its supertypes. The dialog is itself a click listener, but only for the invite-code text.
 */
public class ProfileDialog extends AbstractCommonDialog implements View.OnClickListener {
    /**
     * Read by prepare: when true, an empty profile text is replaced with the "mine" variant of the
     * placeholder message instead of the general one.
     */
    public static final String DATA_KEY_B_FROM_LAYER = "fromLayer";
    public static final String DATA_KEY_O_PROFILE = "profile";
    public static final String DATA_KEY_B_MY_PLANET = "myPlanet";
    public static final String DATA_KEY_B_CENTER_TO_ROOM = "toRoom";
    /**
     * Read by prepare: hides the camera button, but only while the director's current screen is
     * SCENE_FAM_GROUP.
     */
    public static final String DATA_KEY_B_HIDE_CAMERA_FUNC = "hidecamera";	//pokecam
    /**
     * Read by prepare: hides the stylebook, planet stylebook, card book, notice, fam mark and
     * camera views.
     */
    public static final String DATA_KEY_B_HIDE_SIDE_FUNC = "hideside";
    /**
     * Read by prepare into fromHistoryAllHide. When true, it hides the fam mark, card book,
     * notice, camera and stylebook views, whatever the other flags say.
     */
    public static final String DATA_KEY_B_FROM_EVENT_HISTORY = "history";
    public static final String DATA_KEY_B_FROM_EVENT_PINGPONG = "pingpong";
    /**
     * Screen width divided by the 640-pixel design width, set in the constructor. Design sizes are
     * multiplied by it and truncated to int. On a 1080-pixel-wide screen it is 1.6875, so a
     * 129-pixel button becomes 217 pixels.
     */
    public double mFactorSW;

    private String TAG = ProfileDialog.class.getSimpleName();
    /**
     * The profile being shown. prepare sets it, and every click listener and both button-setup
     * methods read it, so no click may arrive before prepare has run.
     */
    private ProfileM info;
    /**
     * The context given to the constructor, used for image loading, the camera check and Glide.
     */
    private Context dcontext;
    /**
     * The constructor context when it is an Activity, otherwise null. Only onMyCodeClick uses it.
     */
    private Activity owner;
    private Bitmap avatarBitmap = null;
    /**
     * Filled by prepare and again by onApplyChangedProfileData when the edit screen reports a new
     * profile text.
     */
    public EditText editProfile = null;
    /**
     * Filled by prepare and again by onApplyChangedProfileData when the edit screen reports a new
     * nickname.
     */
    public TextView textNickname = null;

    /**
     * Taken from DATA_KEY_B_MY_PLANET in each prepare, defaulting to false.
     */
    private boolean isMyPlanet = false;

    /**
     * Created afresh by loadBitmap on each prepare, and cleared and dropped in
     * onDetachedFromWindow.
     */
    private RmpManager rmpManager = null;
    /**
     * Unlike fromHistoryAllHide and fromWhere, these two flags are only overwritten when their key
     * is present, so they keep values from an earlier prepare on a reused dialog.
     */
    private boolean ifHideSideFunc = false;
    private boolean ifHideCameraFunc = false;
    private boolean fromHistoryAllHide = false;
    /**
     * Origin label from the "fromWhere" key. Only the value "planet" (any case) makes a tap on the
     * avatar picture do anything.
     */
    private String fromWhere = "";
    /**
     * Text size as a fraction of screen width, applied in raw pixels. At width 1080 the level and
     * comment text get 42 px (1080 × 0.039 = 42.12), the nickname gets 1.4× that, 58 px, and the
     * code and tree name get 0.9×, 37 px.
     */
    private static final double FONT_RATE = 0.039;

    /**
     * Cast from userData2 in prepare. Its userId, not info.mid, decides the avatar picture source,
     * the chat partner and the unfollow target.
     */
    private UserColonianIdSet idSet;
    /**
     * Set by prepare. leftButtonListener relies on it, so it is null until prepare has run past
     * the profile check.
     */
    private PocketColonyDirector director;

    /**
     * On the user's own profile, opens the block list. For anyone else, it builds a confirmation
     * bundle to either remove the block or add one, carrying info.mid and a POP_REQ_ request code.
     * It then closes this dialog and asks the owner activity to show the notification dialog with
     * that bundle.
     */
    private View.OnClickListener blockButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "block", "", "", PocketColonyDirector.getInstance().getProfileMid());

            if (PocketColonyDirector.getInstance().isMyId(info.mid)) {
                Intent intent = new Intent(getOwnerActivity(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BLOCK_LIST);
                // With CLEAR_TOP, an existing CommonListActivity in the task is brought forward
                // and the activities above it are finished, instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getOwnerActivity().startActivity(intent);

            } else { // block or unblock
                Bundle bundle = null;
                if (info.isBlock()) {
                    bundle = NotificationDialog.makeBundle(getString(R.string.l_remove_block), getString(R.string.f_want_to_remove_block, info.nickname), 2, POP_REQ_REMOVE_BLOCK, info.mid);

                } else { // block
                    bundle = NotificationDialog.makeBundle(getString(R.string.l_want_to_block_user), getString(R.string.f_want_to_block_user, info.nickname), 2, POP_REQ_BLOCK_USER, info.mid);
                }

                // A dialog cannot be attached to an activity that is finishing, so both the
                // dismissal and the new dialog are skipped in that case, and this dialog stays up.
                if (!getOwnerActivity().isFinishing()) {
                    // dimiss profile dialog
                    ProfileDialog.this.dismiss();

                    //show block or unblock dialog
                    getOwnerActivity().showDialog(DID_NOTIFICATION, bundle);
                }
            }

        }
    };
    /**
     * Receives profile changes through the Messenger given to the edit-profile screen. It reads
     * CHANGED_NICKNAME and CHANGED_PROFILE from the message data and updates only the values that
     * are present, so a message carrying just a nickname leaves the profile text alone. The
     * no-argument Handler binds to the looper of the thread that builds the dialog, so the view
     * updates run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler onApplyChangedProfileData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            String nickname = bundle.getString("CHANGED_NICKNAME");
            String profile = bundle.getString("CHANGED_PROFILE");

            if (nickname != null) {
                textNickname.setText(nickname);
            }
            if (profile != null) {
                editProfile.setText(profile);
            }
        }
    };
    /**
     * Own profile: opens the edit-profile screen. Otherwise the action follows the friend status:
     * a friend gets a chat, a pending outgoing request is cancelled, an incoming one is accepted,
     * and none or suspended sends a new request. Any other status falls through every branch and
     * the tap does nothing. setupBottomButtons picks the matching drawable for each case.
     */
    private View.OnClickListener leftButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (director.isMyId(info.mid)) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "editprofile", "", "", PocketColonyDirector.getInstance().getProfileMid());

                // 프로파일 수정으로 간다
                Intent intent = new Intent(getOwnerActivity(), CommonListActivity.class);
                // "ba_hanlder" carries a Messenger that wraps onApplyChangedProfileData, so a
                // message sent through it lands in that handler on this dialog's thread.
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE);
                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
                intent.putExtra("ba_direct", true);
                intent.putExtra("ba_hanlder", new Messenger(onApplyChangedProfileData));
                // The owner activity gets the result in onActivityResult under request code 37740.
                // The dialog stays open, so the handler can update its fields.
                getOwnerActivity().startActivityForResult(intent, 37740);
            } else {

                if (info.isFriendStatusFriend()) {
                    sendMinimail();
                } else if (!info.isFriendStatusNone() && !info.isFriendStausSupend()) {
                    if (info.isFriendStatusFollow()) {
                        sendRequestFriendCancel();
                    } else if (info.isFriendStatusFollower()) {
                        sendRequestAllow();
                    }
                } else {
                    FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "requestfriend", "", "", PocketColonyDirector.getInstance().getProfileMid());

                    sendRequestFriend();
                }
            }

        }
    };
    /**
     * Dims its own icon to alpha 125 of 255 as pressed feedback; onAttachedToWindow restores it.
     * With a usable camera it opens AvatarActivity on the camera overlay for the shown mid.
     * Otherwise it shows a "No camera available" notice. Both paths close this dialog.
     */
    private View.OnClickListener cameraButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) findViewById(R.id.i_btn_pop_camera);
            imageView.setAlpha(125);
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "cam", "", "", PocketColonyDirector.getInstance().getProfileMid());

            if (checkCameraHardware(dcontext)) {

                Intent intent = new Intent(getOwnerActivity(), AvatarActivity.class);
                intent.putExtra("ba_camera_is_mine", info.mid);
                // CLEAR_TOP together with SINGLE_TOP reuses a running AvatarActivity and delivers
                // the intent through onNewIntent instead of creating a fresh instance. The same
                // flags are used for every AvatarActivity jump in this class.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CAMERA_OVERLAY);
                getOwnerActivity().startActivity(intent);
                ProfileDialog.this.dismiss();

            } else {
                Bundle bundle = NotificationDialog.makeBundle("", "No camera available");

                if (!getOwnerActivity().isFinishing()) {
                    getOwnerActivity().showDialog(DID_NOTIFICATION, bundle);
                }

                ProfileDialog.this.dismiss();
            }
        }
    };
    /**
     * Same jump as the camera button, but to the stylebook screen. It logs the "stylebook" event
     * before dimming the icon.
     */
    private View.OnClickListener fashionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "stylebook", "", "", PocketColonyDirector.getInstance().getProfileMid());
            ImageView imageView = (ImageView) findViewById(R.id.i_btn_pop_fashion);
            imageView.setAlpha(125);
            Intent intent = new Intent(getOwnerActivity(), AvatarActivity.class);
            intent.putExtra("ba_camera_is_mine", info.mid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_STYLEBOOK);
            getOwnerActivity().startActivity(intent);
            ProfileDialog.this.dismiss();
        }
    };
    /**
     * Opens the planet stylebook for the shown mid. Unlike the other side buttons, it logs no
     * analytics event.
     */
    private View.OnClickListener planetFashionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) findViewById(R.id.i_btn_pop_planet_fashion);
            imageView.setAlpha(125);
            Intent intent = new Intent(getOwnerActivity(), AvatarActivity.class);
            intent.putExtra("ba_camera_is_mine", info.mid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_PLANET_STYLEBOOK);
            getOwnerActivity().startActivity(intent);
            ProfileDialog.this.dismiss();
        }
    };
    /**
     * Closes first, then opens the board for the shown user. The mid is sent under both
     * "ba_userid" and "ba_colonianid". It starts from the dialog's own context, not the owner
     * activity.
     */
    private View.OnClickListener centerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileDialog.this.dismiss();
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "notice", "", "", PocketColonyDirector.getInstance().getProfileMid());

            Context context = getContext();
            Intent intent = new Intent(context, BoardActivity.class);
            intent.putExtra("ba_userid", info.mid);
            intent.putExtra("ba_colonianid", info.mid);
            intent.putExtra("ba_nickname", info.nickname);
            context.startActivity(intent);
        }
    };
    /**
     * The owner activity must implement IAbsoluteActivity, or this cast throws. It loads the shown
     * user's planet after the dialog has closed.
     */
    private View.OnClickListener rightButtonToPlanetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileDialog.this.dismiss();
            ((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(info.mid, info.nickname);
        }
    };
    /**
     * Same as the planet move, but loads the user's room and logs the "room" event.
     */
    private View.OnClickListener rightButtonToRoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileDialog.this.dismiss();
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "room", "", "", PocketColonyDirector.getInstance().getProfileMid());

            ((IAbsoluteActivity) getOwnerActivity()).loadToMoveToRoom(info.mid, info.nickname);
        }
    };
    /**
     * Set on the full-body avatar picture. Only when the dialog was opened with fromWhere "planet"
     * does it tell the native layer to open the profile frame (empty payload) and close the
     * dialog. From anywhere else the tap is ignored.
     */
    private View.OnClickListener profileButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(fromWhere) && fromWhere.equalsIgnoreCase("planet")) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SHOW_PROFILE_FRAME.value(), "");
                ProfileDialog.this.dismiss();
            }
        }
    };

    /**
     * Setup order matters: mFactorSW is computed before fitLayoutBg and fitLayout, because both
     * scale sizes by it. The views are laid out and wired before any profile data exists; prepare
     * fills them later.
     */
    public ProfileDialog(Context context) {
        super(context);

        DebugManager.printLog(TAG, " ProfileDialog ");

        this.setContentView(R.layout.pop_profile3);
        dcontext = context;
        // owner stays null when the dialog is built from a non-Activity context. The other paths
        // use getOwnerActivity() instead.
        owner = (context instanceof Activity) ? ((Activity) context) : null; // be safe
        // The null argument is passed straight to PC_Variables.getDisplayMetrics. Only its
        // screenWidth is used here, divided by the 640-pixel design width.
        mFactorSW = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
        fitLayoutBg();
        fitLayout();

        this.findViewById(R.id.i_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "close", "", "", PocketColonyDirector.getInstance().getProfileMid());
                ProfileDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.btn_block).setOnClickListener(blockButtonListener);
        this.findViewById(R.id.i_btn_left).setOnClickListener(leftButtonListener);
        this.findViewById(R.id.i_btn_center).setOnClickListener(centerButtonListener);
        this.findViewById(R.id.i_btn_pop_camera).setOnClickListener(cameraButtonListener);
        this.findViewById(R.id.i_btn_pop_fashion).setOnClickListener(fashionButtonListener);
        this.findViewById(R.id.i_btn_pop_planet_fashion).setOnClickListener(planetFashionButtonListener);
        // Does nothing, and leaves the dialog open, when the director's profile model has no fam.
        // On the galaxy map it sends a JSON command to the native layer and stays in place. On
        // other screens it sets myFamProfile and opens the fam group screen.
        this.findViewById(R.id.i_btn_pop_fam_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "fam", "", "", PocketColonyDirector.getInstance().getProfileMid());

                if (PocketColonyDirector.getInstance().getProfileModel().fam == null) return;

                if (PocketColonyDirector.getInstance().myScreenId == PC_Variables.ScreenId.GALAXY_MAP) {
                    int myMid = PocketColonyDirector.getInstance().getMyMid();
                    int profilemidFam = PocketColonyDirector.getInstance().getProfileMid();
                    int famid = PocketColonyDirector.getInstance().getProfileModel().fam.famid;

                    boolean isMidEqual = myMid == profilemidFam;
                    // Sends famid 0 when the shown profile is the user's own. For example, myMid
                    // 12, profile mid 34 and famid 7 give {"data":{"famid":7,"chatflag":"false"}},
                    // while viewing one's own profile gives famid 0.
                    final String param = "{\"data\":{\"famid\":" + (isMidEqual ? "0" : famid) + ",\"chatflag\":\"false\"}}";
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_SCENE_FROM_PROFILE.value(), param);
                } else {
                    PocketColonyDirector.getInstance().myFamProfile = true;
                    Intent intent = new Intent(getOwnerActivity(), AvatarActivity.class);
                    intent.putExtra("ba_camera_is_mine", info.mid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_FAM_GROUP);
                    getOwnerActivity().startActivity(intent);
                }
                ProfileDialog.this.dismiss();
            }
        });

        // Opens the card book for the shown user, passing the mid as "user_mid" together with a
        // "fromProfile" flag, rather than the "ba_camera_is_mine" key the other side buttons use.
        this.findViewById(R.id.i_btn_popup_cardbook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "cardbook", "", "", PocketColonyDirector.getInstance().getProfileMid());
                Intent intent = new Intent(getOwnerActivity(), AvatarActivity.class);
                intent.putExtra("user_mid", info.mid);
                intent.putExtra("fromProfile", true);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_CARD_BOOK);
                getOwnerActivity().startActivity(intent);
                ProfileDialog.this.dismiss();
            }
        });

        // These two lookups run after the listeners are attached. Both prepare and the
        // profile-change handler write through these fields.
        editProfile = (EditText) findViewById(R.id.i_txt_comment);
        textNickname = (TextView) this.findViewById(R.id.i_txt_name);
    }

    /**
     * Logs the same "close" event as the close button, so back and close are counted alike.
     */
    @Override
    public void onBackPressed() {
        FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_PROFILE_POPUP_TOUCH, "close", "", "", PocketColonyDirector.getInstance().getProfileMid());
        dismiss();
    }

    /**
     * The click listeners dim these icons to 125. When the same dialog instance is shown again, as
     * Activity.showDialog does with its cached dialogs, this restores full opacity before the
     * dialog appears.
     */
    @Override
    public void onAttachedToWindow() {
        DebugManager.printLog(TAG, " onAttachedToWindow ");

        ImageView imageView = (ImageView) findViewById(R.id.i_btn_pop_camera);
        imageView.setAlpha(255);
        ImageView imageViewFashion = (ImageView) findViewById(R.id.i_btn_pop_fashion);
        imageViewFashion.setAlpha(255);
        ImageView imageViewPlanetFashion = (ImageView) findViewById(R.id.i_btn_pop_planet_fashion);
        imageViewPlanetFashion.setAlpha(255);


        ImageView imageViewCardBook = (ImageView) findViewById(R.id.i_btn_popup_cardbook);
        imageViewCardBook.setAlpha(255);


        super.onAttachedToWindow();
    }

    /**
     * Clears the RmpManager so its bitmaps are released; the next prepare builds a new one through
     * loadBitmap. The avatar bitmap is taken out of the ImageView before recycle, so the view
     * never draws a recycled bitmap.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        if (avatarBitmap != null) {
            ImageView imageView = (ImageView) findViewById(R.id.i_img_fullbody);
            if (imageView != null) {
                imageView.setImageBitmap(null);
                imageView.setImageDrawable(null);
            }
            avatarBitmap.recycle();
        }
    }


    //Implementation of AbstractCommonDialog

    @Override
    public void prepare(Bundle bundle) {
        // Fills the card from the bundle. A null bundle changes nothing and skips super.prepare. A
        // bundle without a ProfileM returns after super.prepare and leaves the previous content in
        // place.
        DebugManager.printLog(TAG, " prepare ");

        if (bundle == null) return;

        super.prepare(bundle);

        this.info = (ProfileM) bundle.get(DATA_KEY_O_PROFILE);

        if (this.info == null) return;

        // Must run before the addSrcBitmap calls further down, because it creates the RmpManager
        // they use.
        loadBitmap();

        director = PocketColonyDirector.getInstance();
        // Records the shown mid in the director. The analytics events and the fam-mark listener
        // read it back through getProfileMid.
        director.setProfileMid(info.mid);
        cacheManager = ImageCacheManager.getInstance();


        if (bundle.containsKey(DATA_KEY_B_HIDE_CAMERA_FUNC)) {
            ifHideCameraFunc = bundle.getBoolean(DATA_KEY_B_HIDE_CAMERA_FUNC);
        }
        if (bundle.containsKey(DATA_KEY_B_HIDE_SIDE_FUNC)) {
            ifHideSideFunc = bundle.getBoolean(DATA_KEY_B_HIDE_SIDE_FUNC);
        }

        // Unlike the two hide flags above, these two values reset when their key is missing, so
        // they never carry over from an earlier prepare.
        if (bundle.containsKey(DATA_KEY_B_FROM_EVENT_HISTORY)) {
            fromHistoryAllHide = bundle.getBoolean(DATA_KEY_B_FROM_EVENT_HISTORY);
        } else {
            fromHistoryAllHide = false;
        }

        if (bundle.containsKey("fromWhere")) {
            fromWhere = bundle.getString("fromWhere", "");
        } else {
            fromWhere = "";
        }

        // The camera button shows for one's own profile (btn_pokecam image) or for a friend
        // (btn_pokecam_f image), sized to 129 by 124 design pixels. It is hidden for everyone
        // else. The checks just below, and the hide flags at the end, can still hide it.
        final ImageView pokeCamView = (ImageView) findViewById(R.id.i_btn_pop_camera);
        if (director.isMyId(info.mid)) {
            findViewById(R.id.i_btn_pop_camera).setVisibility(View.VISIBLE);
            String localpath = PC_ItemFolderPolicy.profileBtnPath("btn_pokecam");
            cacheManager.findFromLocal(dcontext, localpath, pokeCamView, false);
            LayoutUtil.setSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_camera), (int) (129.0 * mFactorSW), (int) (124.0 * mFactorSW));

        } else if (info.isFriendStatusFriend()) {
            findViewById(R.id.i_btn_pop_camera).setVisibility(View.VISIBLE);
            String localpath = PC_ItemFolderPolicy.profileBtnPath("btn_pokecam_f");
            cacheManager.findFromLocal(dcontext, localpath, pokeCamView, false);
            LayoutUtil.setSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_camera), (int) (129.0 * mFactorSW), (int) (124.0 * mFactorSW));

        } else {
            findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
        }

        // Hiding rules take effect in sequence. The fam group screen with the hide-camera flag
        // hides the camera, as does the director's pokecam setting with the hide-side flag.
        if (PocketColonyDirector.getInstance().myScreenId == PC_Variables.ScreenId.SCENE_FAM_GROUP) {
            if (ifHideCameraFunc) {
                findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
            }
        }

        if (PocketColonyDirector.getInstance().isHideProfilePokecam()) {
            if (ifHideSideFunc) {
                findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
            }
        }


        // The stylebook and card book buttons depend on the server menu setting and the hide-side
        // flag. Both are reconsidered below: the card book is made visible again right after, and
        // the stylebook by the mid check.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebook && !ifHideSideFunc) {
            final ImageView backFashion = (ImageView) findViewById(R.id.i_btn_pop_fashion);
            String localpathFashion = PC_ItemFolderPolicy.profileBtnPath("btn_stylebook_new");
            cacheManager.findFromLocal(dcontext, localpathFashion, backFashion, false);

            findViewById(R.id.i_btn_pop_fashion).setVisibility(View.VISIBLE);
            findViewById(R.id.i_btn_popup_cardbook).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.i_btn_pop_fashion).setVisibility(View.GONE);
            findViewById(R.id.i_btn_popup_cardbook).setVisibility(View.GONE);

        }

        // The card book icon is loaded and the button made visible regardless of the branch above.
        // Only the history or hide-side flags at the end of prepare hide it again.
        final ImageView backCard = (ImageView) findViewById(R.id.i_btn_popup_cardbook);
        String localpathCard = "kr/images/profile/btn_cardbook@2x.png";
        cacheManager.findFromLocal(dcontext, localpathCard, backCard, false);
        findViewById(R.id.i_btn_popup_cardbook).setVisibility(View.VISIBLE);

        // Badge on the card book: gainNowYn takes precedence over newCardYn, each with its own
        // icon. With neither flag, or with the card book hidden, the badge is gone.
        if (info != null) {
            if (findViewById(R.id.i_btn_popup_cardbook).getVisibility() == View.VISIBLE) {
                ImageView iconNotice = (ImageView) findViewById(R.id.i_notice);
                if (info.gainNowYn) {
                    iconNotice.setVisibility(View.VISIBLE);
                    localpathCard = "kr/images/common/icons/icn_ex@2x.png";
                    cacheManager.findFromLocal(dcontext, localpathCard, iconNotice, false);
                } else if (info.newCardYn) {
                    iconNotice.setVisibility(View.VISIBLE);
                    localpathCard = "kr/image2/common/icons/icn_new@2x.png";
                    cacheManager.findFromLocal(dcontext, localpathCard, iconNotice, false);
                } else {
                    findViewById(R.id.i_notice).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.i_notice).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.i_notice).setVisibility(View.GONE);
        }


        // For mid 1000 the stylebook button is hidden; for any other mid it is shown, overriding
        // the menu-setting choice made above.
        if (info.mid == 1000) {
            findViewById(R.id.i_btn_pop_fashion).setVisibility(View.GONE);
        } else {
            findViewById(R.id.i_btn_pop_fashion).setVisibility(View.VISIBLE);
        }

        // Picks the card frame. A non-empty frameImageName with useFrame set loads
        // kr/images/profile/bg_aos/<name>.png, so "frame_3" gives .../frame_3.png. A name with
        // useFrame false, or an empty name, falls back to frame_0.png.
        final ImageView lay_pop = (ImageView) findViewById(R.id.i_lay_pop);
        if (info != null) {
            if (!TextUtils.isEmpty(info.styleGradeFrameInfo.frameImageName)) {
                localpathCard = "kr/images/profile/bg_aos/" + info.styleGradeFrameInfo.frameImageName + ".png";
                if (info.styleGradeFrameInfo.useFrame) {
                    cacheManager.findFromLocal(dcontext, localpathCard, lay_pop, false);
                } else {
                    localpathCard = "kr/images/profile/bg_aos/" + "frame_0.png";
                    cacheManager.findFromLocal(dcontext, localpathCard, lay_pop, false);
                }
            } else {
                localpathCard = "kr/images/profile/bg_aos/" + "frame_0.png";
                cacheManager.findFromLocal(dcontext, localpathCard, lay_pop, false);
            }
        } else {
            localpathCard = "kr/images/profile/bg_aos/" + "frame_0.png";
            cacheManager.findFromLocal(dcontext, localpathCard, lay_pop, false);
        }


        // The planet stylebook follows only its own menu setting and the hide-side flag. It is not
        // in the hide lists at the end of prepare.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebookplanet && !ifHideSideFunc) {
            final ImageView fandBook = (ImageView) findViewById(R.id.i_btn_pop_planet_fashion);
            String localpathPlanetFashion = PC_ItemFolderPolicy.profileBtnPath("btn_stylebook_pl");
            cacheManager.findFromLocal(dcontext, localpathPlanetFashion, fandBook, false);
            findViewById(R.id.i_btn_pop_planet_fashion).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_btn_pop_planet_fashion).setVisibility(View.GONE);
        }

        // userData2 must hold a UserColonianIdSet, otherwise this cast throws.
        idSet = (UserColonianIdSet) userData2;

        textNickname.setText(info.nickname);


        // The relation icon is sized from the screen width. At width 1080 it is 53 by 57 pixels
        // (0.0496 and 0.0531 of 1080, truncated) and placed at 8, 22 design pixels.
        int stageSize = PC_Variables.getDisplayMetrics(null).screenWidth;
        ImageView icontomo = (ImageView) findViewById(R.id.i_img_ico_tomo);

        if (info.isFriendStatusFriend()) {
            icontomo.setImageResource(R.drawable.icn_poketomo);
            icontomo.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) icontomo.getLayoutParams();
            par.width = (int) ((double) stageSize * 0.0496);
            par.height = (int) ((double) stageSize * 0.0531);
            icontomo.setLayoutParams(par);

            LayoutUtil.setPosition(LayoutType.RELATIVE, this.findViewById(R.id.i_img_ico_tomo), (int) (8.0 * mFactorSW), (int) (22.0 * mFactorSW));
        } else {
            icontomo.setVisibility(View.GONE);
        }

        // Runs after the friend check and reuses the same view. A user with a Facebook id shows
        // the Facebook icon even when also a friend.
        if (info.fbid != null && !info.fbid.equals("")) {
            icontomo.setImageResource(R.drawable.icn_facebook);
            icontomo.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) icontomo.getLayoutParams();
            par.width = (int) ((double) stageSize * 0.0496);
            par.height = (int) ((double) stageSize * 0.0531);
            icontomo.setLayoutParams(par);

            LayoutUtil.setPosition(LayoutType.RELATIVE, this.findViewById(R.id.i_img_ico_tomo), (int) (8.0 * mFactorSW), (int) (22.0 * mFactorSW));
        }

        // The free-trial badge needs both the trial flag and a positive leftsec; zero or negative
        // seconds hide it.
        if (info.freetrialinfo.freetrial && (info.freetrialinfo.leftsec > 0)) {
            findViewById(R.id.i_img_free_trial_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_img_free_trial_icon).setVisibility(View.GONE);
        }

        isMyPlanet = bundle.getBoolean(DATA_KEY_B_MY_PLANET, false);

        //profile
        if (!info.profile.trim().equals("")) {
            // The profile text counts as empty when it is blank after trim, so whitespace alone
            // also gets the placeholder message.
            editProfile.setText(info.profile);
        } else {
            if (bundle.getBoolean(DATA_KEY_B_FROM_LAYER, false))
                editProfile.setText(R.string.m_nothing_profile_message_mine);
            else
                editProfile.setText(R.string.m_nothing_profile_message);
        }

        int starsignId = info.starsignid;
        // The constellation drawable is found by offset from ico_constellation_01. starsignid 1
        // selects that drawable and 3 the id two above it. This relies on the drawable ids being
        // consecutive, with starsign ids starting at 1.
        rmpManager.addSrcBitmap(R.id.i_img_constellation, R.drawable.ico_constellation_01 + starsignId - 1);


        TextView levelTextView = (TextView) findViewById(R.id.i_txt_lv);
        // usertype "G", in any case, shows "GM" in place of the level; otherwise the text reads,
        // for example, "Lv. 12".
        if (info.usertype.equalsIgnoreCase("G")) {
            levelTextView.setText("GM");
        } else {
            levelTextView.setText("Lv. " + info.lv);
        }
        TextView treeNameTextView = (TextView) findViewById(R.id.i_txt_treename);
        treeNameTextView.setText(info.treeitemname);

        // The invite code shows, and becomes clickable through this dialog's onClick, only when it
        // is non-null and non-empty; otherwise the view is hidden.
        if (info.invitecode != null && info.invitecode.length() > 0) {
            TextView myCodeTextView = (TextView) findViewById(R.id.i_txt_code);
            myCodeTextView.setText(getString(R.string.l_profile_code, info.invitecode));
            findViewById(R.id.i_txt_code).setOnClickListener(this);
        } else {
            TextView myCodeTextView = (TextView) findViewById(R.id.i_txt_code);
            myCodeTextView.setVisibility(View.GONE);
        }
        ImageView treeIV = (ImageView) findViewById(R.id.i_img_tree);
        // The tree image path is built from the tree item number and loaded without going through
        // the image cache.
        cacheManager.findFromLocalWithoutCache(
                dcontext, PC_ItemFolderPolicy.getImagePathTree(String.valueOf(info.treeitemno)), treeIV);
        ImageView iv = (ImageView) findViewById(R.id.i_img_fullbody);
        // A placeholder is set first, so the view is not blank while the real picture loads below.
        rmpManager.addSrcBitmap(iv, R.drawable.ico_na_profile);

        int myMid = PocketColonyDirector.getInstance().getMyMid();
        // One's own picture comes from ImageCacheManager. Anyone else's is fetched by Glide from
        // the ProfileImgUtil URL, with both disk and memory caching off so it is loaded fresh each
        // time, falling back to ico_na_profile on error.
        if (idSet.userId == myMid) {
            cacheManager.getMyProfileImage(dcontext, "profile", iv);
        } else {
            String url = ProfileImgUtil.getUrl(idSet.userId, "profile");
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            if (dcontext instanceof Activity) {
                // Glide refuses to start a load for a destroyed activity, so a finishing owner
                // returns early. That return also skips the fam mark, the hide flags and both
                // button-setup calls below.
                if (((Activity) dcontext).isFinishing()) {
                    DebugManager.printLog("Glide Error", "activity was destroyed");
                    return;
                }
            }

            Glide.with(dcontext).load(url).apply(options).error(R.drawable.ico_na_profile).into(iv);
        }

        //fammark

        if (PocketColonyDirector.getInstance().getProfileModel() != null) {
            if (PocketColonyDirector.getInstance().getProfileModel().fam == null) {
                findViewById(R.id.i_btn_pop_fam_mark).setVisibility(View.GONE);
            } else {
                findViewById(R.id.i_btn_pop_fam_mark).setVisibility(View.VISIBLE);

                ImageView backFamMark = (ImageView) findViewById(R.id.i_btn_pop_fam_mark_img);
                // Clears any background resource so only the downloaded mark is drawn.
                backFamMark.setBackgroundResource(0);

                String api = PocketColonyDirector.getInstance().getProfileModel().fam.markimg;
                String url = PocketColonyDirector.getInstance().getServerResourcePath() + "/upload" + api;

                new ImageGetTask((ImageView) findViewById(R.id.i_btn_pop_fam_mark_img)).execute(url);
            }
        } else {
            findViewById(R.id.i_btn_pop_fam_mark).setVisibility(View.GONE);
        }

        // The history flag and the hide-side flag hide the same five views. The history flag
        // applies even when hide-side is false.
        if (fromHistoryAllHide) {
            findViewById(R.id.i_btn_pop_fam_mark).setVisibility(View.GONE);
            findViewById(R.id.i_btn_popup_cardbook).setVisibility(View.GONE);
            findViewById(R.id.i_notice).setVisibility(View.GONE);
            findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
            findViewById(R.id.i_btn_pop_fashion).setVisibility(View.GONE);
        } else {
            if (ifHideSideFunc) {
                findViewById(R.id.i_btn_pop_fam_mark).setVisibility(View.GONE);
                findViewById(R.id.i_btn_popup_cardbook).setVisibility(View.GONE);
                findViewById(R.id.i_notice).setVisibility(View.GONE);
                findViewById(R.id.i_btn_pop_camera).setVisibility(View.GONE);
                findViewById(R.id.i_btn_pop_fashion).setVisibility(View.GONE);
            }
        }

        // Run last, so the buttons reflect the fully prepared info and the director state.
        setupBottomButtons(director);
        setupBlockButton(director);
    }

    private void setupBottomButtons(PocketColonyDirector director_) {

        // A null argument falls back to the director singleton.
        PocketColonyDirector director = null;
        if (director_ == null)
            director = PocketColonyDirector.getInstance();
        else
            director = director_;

        Button leftButton = (Button) findViewById(R.id.i_btn_left);
        Button centreButton = (Button) findViewById(R.id.i_btn_center);
        Button rightButton = (Button) findViewById(R.id.i_btn_right);

        // The left-button drawable follows the same branches as leftButtonListener. The final
        // fallback drawable is used for a status that listener ignores.
        if (director.isMyId(info.mid)) {
            leftButton.setBackgroundResource(R.drawable.btn_profile_editprofile);
        } else if (info.isFriendStatusFriend()) {
            leftButton.setBackgroundResource(R.drawable.btn_profile_chat_5btns);
        } else if (info.isFriendStatusNone() || info.isFriendStausSupend()) {    //Friend request
            leftButton.setBackgroundResource(R.drawable.btn_profile_friend_request_5btns);
        } else {
            if (info.isFriendStatusFollow()) {    //Cancel
                leftButton.setBackgroundResource(R.drawable.btn_profile_cancelrequest_5btns);
            } else if (info.isFriendStatusFollower()) {    //Accept
                leftButton.setBackgroundResource(R.drawable.btn_profile_approve_5btns);
            } else {
                leftButton.setBackgroundResource(R.drawable.btn_profile_editprofile_5btns);
            }
        }

        if (director.isMyId(info.mid)) {
            centreButton.setBackgroundResource(R.drawable.btn_profile_bulletin);
        } else {
            centreButton.setBackgroundResource(R.drawable.btn_profile_bulletin_5btns);
        }

        //myplanet, myroom
        if ((director.isMyRoom()) && (director.isMyId(info.mid))) {

            if ((director.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET)) {
                rightButton.setBackgroundResource(R.drawable.btn_profile_enterroom);
                rightButton.setOnClickListener(rightButtonToRoomListener);

            } else if ((director.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)) {
                rightButton.setBackgroundResource(R.drawable.btn_profile_myplenet);
                rightButton.setOnClickListener(rightButtonToPlanetListener);

            } else {
                rightButton.setBackgroundResource(R.drawable.btn_profile_myplenet);
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            }
        } else {    //room, planet

            if (!director.isMyRoom() && (director.isMyId(info.mid))) {
                rightButton.setBackgroundResource(R.drawable.btn_profile_myplanet_5btns);
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (director.isMyRoom() && !(director.isMyId(info.mid))) {
                rightButton.setBackgroundResource(R.drawable.btn_profile_visit_planet_5btns);
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (!director.isMyRoom() && (director.getRoomMid() != info.mid)) {
                rightButton.setBackgroundResource(R.drawable.btn_profile_visit_planet_5btns);
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (!director.isMyRoom() && (director.getRoomMid() == info.mid)) {
                if (director.getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                    rightButton.setBackgroundResource(R.drawable.btn_profile_visit_planet_5btns);
                    rightButton.setOnClickListener(rightButtonToPlanetListener);

                } else {
                    rightButton.setBackgroundResource(R.drawable.btn_profile_visit_room_5bns);
                    rightButton.setOnClickListener(rightButtonToRoomListener);

                }
            } else {
                rightButton.setBackgroundResource(R.drawable.btn_profile_visit_room_5bns);
                rightButton.setOnClickListener(rightButtonToRoomListener);
            }
        }
        // Always attached, but profileButtonListener acts only when fromWhere is "planet".
        findViewById(R.id.i_img_fullbody).setOnClickListener(profileButtonListener);

        // Mid 1000 gets the unavailable chat drawable and an unclickable left button. The else
        // branch restores clickability, since the same dialog can be prepared for another user.
        if (info.mid == 1000) {
            leftButton.setBackgroundResource(R.drawable.btn_profile_chat_tap_unav);
            leftButton.setClickable(false);
        } else {
            leftButton.setClickable(true);
        }

        // Scales the bottom row: the block button is 123 by 110 design pixels and the other three
        // are 162 by 110. At factor 1.6875 that is 207 by 185 and 273 by 185 pixels.
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.btn_block), -100000, -100000, -100000, -100000, (int) (123 * mFactorSW), (int) (110 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_btn_left), -100000, -100000, -100000, -100000, (int) (162 * mFactorSW), (int) (110 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_btn_center), -100000, -100000, -100000, -100000, (int) (162 * mFactorSW), (int) (110 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_btn_right), -100000, -100000, -100000, -100000, (int) (162 * mFactorSW), (int) (110 * mFactorSW));

        // btnDisable turns off only the block and left buttons. The else branch re-enables them
        // for a reused dialog.
        if (info.btnDisable) {
            findViewById(R.id.btn_block).setEnabled(false);
            findViewById(R.id.i_btn_left).setEnabled(false);
        } else {
            findViewById(R.id.btn_block).setEnabled(true);
            findViewById(R.id.i_btn_left).setEnabled(true);

        }
    }

    private void setupBlockButton(PocketColonyDirector director_) {

        // A null argument falls back to the director singleton, as in setupBottomButtons.
        PocketColonyDirector director = null;
        if (director_ == null)
            director = PocketColonyDirector.getInstance();
        else
            director = director_;

        Button blockButton = (Button) findViewById(R.id.btn_block);
        // Ownership here is decided by comparing getMyMid() with info.mid. The own-profile
        // drawable marks the blocked-list action that blockButtonListener opens.
        if (director.getMyMid() == info.mid) {
            blockButton.setBackgroundResource(R.drawable.btn_profile_blockedlist);
        } else {
            if (info.isBlock()) {
                blockButton.setBackgroundResource(R.drawable.btn_profile_unblock_5btns);
            } else {
                blockButton.setBackgroundResource(R.drawable.btn_profile_block_5btns);
            }
        }
        // As with the left button, mid 1000 makes the block button unclickable, and any other mid
        // restores clickability.
        if (info.mid == 1000) {
            blockButton.setClickable(false);
        } else {
            blockButton.setClickable(true);
        }
    }

    private boolean checkCameraHardware(Context context) {
        // Requires both the FEATURE_CAMERA system feature, which covers a back-facing camera, and
        // at least one camera reported by the legacy Camera API.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && Camera.getNumberOfCameras() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void sendMinimail() {
        // Closes first, then opens the one-to-one chat. The partner mid comes from idSet.userId
        // rather than info.mid, and the activity starts from the dialog's own context.
        ProfileDialog.this.dismiss();
        FriendM.FriendItem friendItem = new FriendM.FriendItem();
        friendItem.mid = idSet.userId;
        friendItem.nickname = info.nickname;
        friendItem.friendstatus = info.friendstatus;

        Context context = getContext();
        Intent intent = OneToOneTalkActivity.newIntent(context, friendItem);
        context.startActivity(intent);
    }

    private void sendRequestFriend() {
        // Copies the fields the follow-message screen needs, including the star sign, into a fresh
        // FriendItem.
        FriendM.FriendItem friendItem = new FriendM.FriendItem();
        friendItem.mid = info.mid;
        friendItem.friendstatus = info.friendstatus;
        friendItem.nickname = info.nickname;
        friendItem.starsignid = info.starsignid;
        friendItem.starsignname = info.starsignname;

        SoundEffectManager.getInstance().playSoundEffects(0);
        Intent intent = new Intent(getOwnerActivity(), InputFollowMessageActivity.class);
        intent.putExtra("ba_user_info", friendItem);
        // Started for result on the owner activity with request code 5, and the dialog is closed
        // only after the start call.
        getOwnerActivity().startActivityForResult(intent, 5);

        ProfileDialog.this.dismiss();
    }

    private void sendRequestFriendCancel() {
        // The owner activity is captured once as IAbsoluteActivity for the loading indicator. The
        // dialog stays open until the callback has shown its result.
        final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();
        FriendThread.unFollow(idSet.userId,
                new PocketColonyListener(getOwnerActivity(), false) {
                    @Override
                    protected void onComplete(final JsonResultModel result, Object obj) {
                        // runOnUiThread makes the loading, listener and dialog calls run on the
                        // main thread, whichever thread calls onComplete.
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false, null);

                                Bundle bundle;
                                if (result.isSuccess()) {
                                    // On success the dialog listener, if set, gets FRIEND_FOLLOW
                                    // with both user data objects, so the caller can refresh its
                                    // own state.
                                    if (mOnCommonDialogListener != null) {
                                        mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW, ProfileDialog.this.userData,
                                                ProfileDialog.this.userData2);
                                    }
                                    bundle = NotificationDialog.makeBundle(getString(R.string.m_friend_deleting_request),
                                            getString(R.string.m_friend_request_delete), 1);

                                } else {
                                    bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                }

                                if (!getOwnerActivity().isFinishing()) {
                                    getOwnerActivity().showDialog(DID_NOTIFICATION, bundle);
                                }


                                // Closes the profile only after the result notice has been
                                // requested, whether the call succeeded or failed.
                                ProfileDialog.this.dismiss();
                            }
                        });
                    }
                });

        // Puts up the loading message after the unfollow request has been issued; the callback
        // takes it down.
        activity.showLoading(true, getString(R.string.m_friend_request_deleting));
    }

    private void sendRequestAllow() {
        final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();
        // The follow target comes straight from userData2. Unlike the cancel path, this dialog
        // closes right after the request is issued, not in the callback.
        FriendThread.follow(((ProfileDialog.UserColonianIdSet) userData2).userId,
                new PocketColonyListener(getOwnerActivity(), false) {

                    @Override
                    protected void onComplete(final JsonResultModel result, Object obj) {
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false, null);

                                Bundle bundle;
                                if (result.isSuccess()) {
                                    if (mOnCommonDialogListener != null) {
                                        mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW, ProfileDialog.this.userData,
                                                ProfileDialog.this.userData2);
                                    }

                                    bundle = NotificationDialog.makeBundle(getString(R.string.l_accept_received_request),
                                            getString(R.string.m_became_friend), 1);

                                    // now a friend on the visited planet: allow harvesting
                                    if ((PocketColonyDirector.getInstance().getRoomMid() == userData) &&
                                            !PocketColonyDirector.getInstance().getCanHarvest()) {
                                        // Harvesting is unlocked only while the tree still has
                                        // food (foodcnt above 0). The native layer is then told
                                        // {"data":{"isFriend":true}}, and the planet info is
                                        // marked friendyn "Y".
                                        if ((PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt) > 0) {
                                            PocketColonyDirector.getInstance().setCanHarvest(true);
                                            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
                                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), "{" + "\"data\":{" + "\"isFriend\":" + true + "}}");
                                        }
                                    }
                                } else {
                                    bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                }

                                // The result notice goes to the owner activity, because this
                                // dialog has already been dismissed by then.
                                if (!getOwnerActivity().isFinishing()) {
                                    getOwnerActivity().showDialog(DID_NOTIFICATION, bundle);
                                }
                            }
                        });
                    }
                });

        activity.showLoading(true, getString(R.string.m_friend_sending_friend));
        ProfileDialog.this.dismiss();
    }

    /**
     * Sizes most views as fractions of the screen width. At width 1080 the profile frame is 1066
     * wide (0.9875), the avatar picture 717 by 621 (0.664 and 0.575), the tree 472 square (0.4375)
     * and the comment box 743 by 347. scaleX is the same ratio as mFactorSW, computed as a float.
     */
    private void fitLayout() {
        int stageWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        float scaleX = (float) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

        FrameLayout lay_profile = (FrameLayout) findViewById(R.id.i_lay_pop_profile);
        ViewGroup.LayoutParams layoutparams_prof = lay_profile.getLayoutParams();
        layoutparams_prof.width = (int) ((double) stageWidth * 0.9875);
        lay_profile.setLayoutParams(layoutparams_prof);

        ImageView popbgimg = (ImageView) this.findViewById(R.id.i_lay_pop);
        FrameLayout.LayoutParams layoutparams2 = (FrameLayout.LayoutParams) popbgimg.getLayoutParams();
        layoutparams2.setMargins(0, (int) ((double) stageWidth * 0.0281), 0, 0);
        popbgimg.setLayoutParams(layoutparams2);

        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, this.findViewById(R.id.i_lay_center_header), (int) (0 * mFactorSW), (int) (3.0 * mFactorSW),
                -100000, -100000, (int) (500.0 * mFactorSW), (int) (60.0 * mFactorSW));

        ImageView constell = (ImageView) this.findViewById(R.id.i_img_constellation);
        FrameLayout.LayoutParams layoutparams3 = (FrameLayout.LayoutParams) constell.getLayoutParams();
        layoutparams3.width = layoutparams3.height = (int) ((double) stageWidth * 0.0813);
        constell.setLayoutParams(layoutparams3);

        TextView levelText = (TextView) this.findViewById(R.id.i_txt_lv);
        // COMPLEX_UNIT_PX sets the size in raw pixels, so text follows the screen width and
        // ignores the user's font-scale setting.
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (stageWidth * FONT_RATE));

        LinearLayout.LayoutParams layoutparams5 = (LinearLayout.LayoutParams) levelText.getLayoutParams();
        layoutparams5.width = (int) ((double) stageWidth * 0.1938);
        layoutparams5.height = (int) ((double) stageWidth * 0.0625);
        layoutparams5.setMargins((int) ((double) stageWidth * 0.0238), (int) ((double) stageWidth * 0.0183), 0, 0);
        levelText.setLayoutParams(layoutparams5);

        ImageView hill = (ImageView) this.findViewById(R.id.i_img_hill);
        FrameLayout.LayoutParams layoutparams6 = (FrameLayout.LayoutParams) hill.getLayoutParams();
        layoutparams6.width = (int) ((double) stageWidth * 0.9);
        layoutparams6.height = (int) ((double) stageWidth * 0.1719);
        hill.setLayoutParams(layoutparams6);

        ImageView tree = (ImageView) this.findViewById(R.id.i_img_tree);
        FrameLayout.LayoutParams layoutparams7 = (FrameLayout.LayoutParams) tree.getLayoutParams();
        layoutparams7.width = layoutparams7.height = (int) ((double) stageWidth * 0.4375);
        tree.setLayoutParams(layoutparams7);
        LayoutUtil.setMargin(LayoutType.FRAME, this.findViewById(R.id.i_img_tree), -100000, (int) (30 * mFactorSW), -100000, -100000);

        ImageView lay = (ImageView) this.findViewById(R.id.i_img_fullbody);
        FrameLayout.LayoutParams layoutparams8 = (FrameLayout.LayoutParams) lay.getLayoutParams();
        layoutparams8.width = (int) ((double) stageWidth * 0.664);
        layoutparams8.height = (int) ((double) stageWidth * 0.575);
        lay.setLayoutParams(layoutparams8);

        EditText txtcomment = (EditText) this.findViewById(R.id.i_txt_comment);
        txtcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (stageWidth * FONT_RATE));
        LinearLayout.LayoutParams layoutparams10 = (LinearLayout.LayoutParams) txtcomment.getLayoutParams();
        layoutparams10.width = (int) ((double) stageWidth * 0.688);
        layoutparams10.height = (int) ((double) stageWidth * 0.322);
        layoutparams10.setMargins((int) ((double) stageWidth * 0.0238), (int) ((double) stageWidth * 0.0183), 0, (int) ((double) stageWidth * 0.0229));
        txtcomment.setLayoutParams(layoutparams10);
        // The comment padding is 2% of the width on every side, 21 pixels at width 1080.
        txtcomment.setPadding((int) ((double) stageWidth * 0.02), (int) ((double) stageWidth * 0.02), (int) ((double) stageWidth * 0.02), (int) ((double) stageWidth * 0.02));

        TextView txtcode = (TextView) this.findViewById(R.id.i_txt_code);
        txtcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (stageWidth * FONT_RATE * 0.9));
        LinearLayout.LayoutParams layoutparams11 = (LinearLayout.LayoutParams) txtcode.getLayoutParams();
        layoutparams11.setMargins((int) ((double) stageWidth * 0.0238), 0, 0, 0);
        txtcode.setLayoutParams(layoutparams11);

        TextView txtname = (TextView) this.findViewById(R.id.i_txt_name);
        txtname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (stageWidth * FONT_RATE * 1.4));

        TextView txttree = (TextView) this.findViewById(R.id.i_txt_treename);
        layoutparams11 = (LinearLayout.LayoutParams) txttree.getLayoutParams();
        layoutparams11.width = (int) ((double) stageWidth * 0.688);
        layoutparams11.height = (int) ((double) stageWidth * 0.0625);
        layoutparams11.setMargins((int) ((double) stageWidth * 0.0238), 0, 0, 0);
        txttree.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (stageWidth * FONT_RATE * 0.9));
        // The tree name gets a left padding of 0.0735 of the width, 79 pixels at width 1080.
        txttree.setPadding((int) ((double) stageWidth * 0.0735), 0, 0, 0);


        //fam Banner
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_fam_mark), (int) (0 * scaleX), (int) (80 * scaleX), (int) (40 * scaleX), -100000, (int) (120 * scaleX), (int) (119 * scaleX));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_fam_mark_frame), (int) (0 * scaleX), (int) (0 * scaleX), -100000, -100000, (int) (120 * scaleX), (int) (119 * scaleX));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_fam_mark_img), (int) (10 * scaleX), (int) (10 * scaleX), -100000, -100000, (int) (99 * scaleX), (int) (96 * scaleX));

        // The card book, its notice badge, the camera and both stylebook buttons share the
        // 16-pixel value and the 129 by 124 size (the badge is 52 by 52). The values 387, 508, 631
        // and 630 set each one's placement.
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_popup_cardbook), -100000, (int) (387 * scaleX), (int) (16 * scaleX), -100000, (int) (129 * scaleX), (int) (124 * scaleX));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_notice), -100000, (int) (387 * scaleX), (int) (16 * scaleX), -100000, (int) (52 * scaleX), (int) (52 * scaleX));

        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_camera), -100000, (int) (508 * scaleX), (int) (16 * scaleX), -100000, (int) (129 * scaleX), (int) (124 * scaleX));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_fashion), -100000, (int) (631 * scaleX), (int) (16 * scaleX), -100000, (int) (129 * scaleX), (int) (124 * scaleX));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_pop_planet_fashion), -100000, (int) (630 * scaleX), (int) (16 * scaleX), -100000, (int) (129 * scaleX), (int) (124 * scaleX));
    }

    private void fitLayoutBg() {
        // Background card of 606 by 858 design pixels, 1022 by 1447 at factor 1.6875. The close
        // button is 68 square, 114 pixels at that factor.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (606.0 * mFactorSW), (int) (858.0 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_constellation), (int) (70.0 * mFactorSW), (int) (56.0 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_free_trial_icon), (int) (150.0 * mFactorSW), (int) (56.0 * mFactorSW));
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_free_trial_icon), (int) (124.0 * mFactorSW), (int) (40.0 * mFactorSW));
        LayoutUtil.setPosition(LayoutType.FRAME, findViewById(R.id.i_img_free_trial_icon), (int) (0.0 * mFactorSW), (int) (13.0 * mFactorSW));
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (68.0 * mFactorSW), (int) (68.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_lay_center), (int) (4.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (4.0 * mFactorSW), -100000, (int) (602.0 * mFactorSW), (int) (694.0 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_bottom_btn), (int) (610.0 * mFactorSW), (int) (110.0 * mFactorSW));
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_lay_middle), -100000, (int) (322.0 * mFactorSW), -100000, -100000);
    }

    //RMP
    private void loadBitmap() {
        // Clears and replaces any RmpManager left from an earlier prepare, binding the new one to
        // this dialog's window.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        rmpManager = new RmpManager(getContext(), this.getWindow());

        // Each row pairs a view id with the drawable that RmpManager sets as that view's
        // background.
        int[][] backgrounds = {
                { R.id.i_img_free_trial_icon, R.drawable.img_free_trial_icon },
                { R.id.i_txt_treename, R.drawable.bg_profile_tree },
                { R.id.i_txt_comment, R.drawable.bg_profile_naiyo },
        };
        rmpManager.addBackgroundBitmaps(backgrounds);
    }

    @Override
    public void onClick(View v) {
        // Only the invite-code view uses this listener; clicks from any other id are ignored.
        if (v.getId() == R.id.i_txt_code) {
            onMyCodeClick();
        }
    }

    private void onMyCodeClick() {
        // Copies the raw invite code (without the label text shown in the view) to the clipboard,
        // then confirms through a notification dialog on the owner activity.
        String text = info.invitecode;

        ClipboardUtil.setText(getContext(), text);

        Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));

        if (!owner.isFinishing()) {
            owner.showDialog(DID_NOTIFICATION, bundle);
        }
    }

    private String buildSdCardPath(String localpath) {
        File file = new File(FileUtil.getDownloadRscDir() + localpath);

        String path = file.getAbsolutePath();

        if (path.startsWith("/")) {
            path = TextUtils.substring(path, 1, path.length());
        }
        return "file:///" + path;
    }

    /**
     * Serializable holder for the user id passed as userData2. The fixed serialVersionUID keeps
     * its serialized form readable across builds.
     */
    public static class UserColonianIdSet implements Serializable {
        private static final long serialVersionUID = 1188690781769760912L;

        public int userId;

        public UserColonianIdSet(int userId) {
            this.userId = userId;
        }
    }

    @Override
    public void finalize() {
    }

    /**
     * Downloads one bitmap on a background thread and sets it on the given ImageView on the main
     * thread. It holds the view until the task finishes.
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView image;

        public ImageGetTask(ImageView imageView) {
            image = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. try-with-resources closes the stream even when decoding
            // fails.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // An I/O failure yields null. decodeStream also returns null for data it cannot
                // decode, and setImageBitmap(null) then leaves the view empty.
                return null;
            }
        }

        /**
         * AsyncTask calls this on the main thread, so touching the view here is allowed.
         */
        protected void onPostExecute(Bitmap result) {
            image.setImageBitmap(result);
        }
    }
}
