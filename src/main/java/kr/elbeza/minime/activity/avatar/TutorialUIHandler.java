/*
 * Runs a scripted, step-by-step tutorial screen on top of the native game layer. Each step is a
 * five-int record in tutorialScript, and doNextTutorial moves currentTutorialIndex forward and
 * acts on the step's id. A step can show an NPC or quest dialog, a caption with a "next" marker,
 * an arrow pointing at a view, an overlay layout, a HUD status change, a JNIInterface.set call, a
 * positioned invisible touch target, an avatar interface popup, a timed wait, or the finish
 * request. Some steps advance at once, by direct recursion or by a posted Runnable. The rest wait
 * until handleButtons, handlePopupButtons, onAvatarInterfacePopup, a T_CONTINUE_TUTORIAL action
 * from the layer, or the wait timer calls doNextTutorial again. Initialization waits for the layer
 * to report ready, and finishTutorial sends the finish request and then opens LoadingActivity or
 * shows a retry dialog.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.LoadingActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.view.BubbleProgressBar2;
import kr.elbeza.minime.view.BubbleProgressBarMain;
import kr.elbeza.minime.view.ItemThumbView;
import kr.elbeza.minime.view.MenuIcon;
import kr.elbeza.minime.view.NumberDrawingView;

/**
 * UI handler for the tutorial screen. Progress state is currentTutorialIndex into tutorialScript
 * plus the static skippedflg; every input path funnels into doNextTutorial, which only moves
 * forward.
 */
public class TutorialUIHandler extends AbstractBaseUIHandler {

	/**
	 * Equals 1/640, so multiplying a size by screenWidth * FONT_RATE rescales it from a
	 * 640-pixel-wide reference; for example, title size 34 on a 1080 px screen gives 34 * 1080 /
	 * 640 = 57.375, truncated to 57 px.
	 */
	public static final double FONT_RATE = 0.0015625;

	/**
	 * Arrow overlay moved by setArrow; its layout params are FrameLayout params, so the view must
	 * sit directly in a FrameLayout.
	 */
	private ImageView i_img_arrow;

	/**
	 * Re-read from i_img_arrow after every setImageResource in setArrow, because the new resource
	 * replaces the drawable; stopped whenever doNextTutorial moves to a new step and released in
	 * finalizeScreen.
	 */
	private AnimationDrawable arrowAnimation = null;
	/**
	 * "Next" marker shown for caption steps; its AnimationDrawable is taken once in getView and
	 * restarted on each such step.
	 */
	private ImageView i_img_next;
	private AnimationDrawable nextAnimation = null;
	private AnimationDrawable mizuyariAnimation = null;

	/**
	 * The script. Each entry is (id, param1..param4), and the params mean different things per id
	 * (see the cases of doNextTutorial); the trailing comments give the array index. The literals
	 * 1, 2, 3, 4, 6 and 7 in the id column are the same values as TUTORIAL_DIALOG,
	 * TUTORIAL_SCREEN_NEXT, TUTORIAL_SCREEN_ARROW, TUTORIAL_SHOW_OTHER_VIEW, TUTORIAL_LAYER_ACTION
	 * and TUTORIAL_INVISIBLE_BUTTON. For example, entry 14 (7, 165, 165, 120, 90) is an invisible
	 * button at left 165, top 165, 120 wide and 90 high in 640x960 reference units. Entry 12 is an
	 * arrow step with its caption raised by 250 reference units.
	 */
	private final TutorialScriptData[] tutorialScript = {
		new TutorialScriptData(1, TUTORIAL_NORMAL_DIALOG, 0, 0, 0), //							=0
		new TutorialScriptData(2, R.string.m_screen_pop_text_01, 0, 0, 0), 		//	=1
		new TutorialScriptData(3, R.string.m_screen_pop_text_02, TUTORIAL_ARROW_LEFT_UP, R.id.i_btn_shop, 0), 		//	=2
		new TutorialScriptData(4, R.layout.scr_act_general_shop, 0, 0, 0), 		//	=3
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.i_lay_btn_1_2, 0), 		//	=4
		new TutorialScriptData(4, 0, 0, 0, 0), 		//	=5
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_POS.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 1, 0), 	// =6

		new TutorialScriptData(4, R.layout.oth_tutorial_buy_tree, 0, 0, 0),	//	=7
		new TutorialScriptData(3, R.string.m_screen_pop_text_03, 0, R.id.i_lay_btn_cherry_tree, 0),	//	=8
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_action, 0),	//	=9
		new TutorialScriptData(4, 0, 0, 0, 0),	//	=10
		new TutorialScriptData(4, R.layout.oth_tutorial_buy_tree_2, 0, 0, 0),	//	=11
		new TutorialScriptData(3, R.string.m_screen_pop_text_04, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_buy, 250),	//	=12
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_PLANT_TREE.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 		//	=13
		new TutorialScriptData(7, 165, 165, 120, 90),    //												=14
		new TutorialScriptData(4, 0, 0, 0, 0),	//	=15

		new TutorialScriptData(2, R.string.m_screen_pop_text_05, 0, 0, 0), 		//	=16
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_QUEST_START.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), 		//	=17
		new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_QUEST_START_DIALOG, 0, 0, 0), 		//	=18

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_WATER_BALLOON.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =19
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_invisible_button, 0), 	// =20
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_WATER_BALLOON.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =21

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_GIVE_WATER.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), 		//	=22

		new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 30, 1, 1, 1),	                                                                        //	=23

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 1, 0), 	//					=24
		new TutorialScriptData(2, R.string.m_screen_pop_text_07, 0, 0, 0),		//               =25

		new TutorialScriptData(2, R.string.m_screen_pop_text_08, 0, 0, 0),		//               =26

		//////////////////////////////////////////////- NPC惑星へ
		new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 1, 0, 0), //					=27
		new TutorialScriptData(TUTORIAL_WAIT, 0, 400, 0, 0), //				=28

		new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_NORMAL_DIALOG, 2, 0, 0), //					=29
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_main_menu1, 0), 				//	=30
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_sub_menu2, 0), 				//	=31

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_PLANET.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =32

		new TutorialScriptData(2, R.string.m_screen_pop_text_09, 0, 0, 0), 		//				=33

		new TutorialScriptData(1, 0, 3, 0, 0), 	// =34
		new TutorialScriptData(7, 185, 115, 120, 160),    //											=35
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_WATER_BALLOON.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =36
		new TutorialScriptData(3, R.string.m_screen_pop_text_10, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_invisible_button, 0), 	// =37
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_WATER_BALLOON.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =38

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_GIVE_WATER.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), 		//	=39
		new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 20, 1, 2, 6),	                                                                        //	=40
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 2, 0), 	//				=41
		new TutorialScriptData(2, R.string.m_screen_pop_text_11, 0, 0, 0), 		//				=42

		//////////////////////////////////////////////- 部屋
		new TutorialScriptData(1, 0, 4, 0, 0), 	// =43
		new TutorialScriptData(7, 333, 549, 100, 153),    //											=44
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_UP, R.id.i_btn_invisible_button, 0), 	// =45
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_ROOM.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =46

		new TutorialScriptData(2, R.string.m_screen_pop_text_12, 0, 0, 0), // =47

		new TutorialScriptData(7, 240, 200, 100, 100),    //											=48
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_SHOW_ROOM_TOUCH.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0),

		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_invisible_button, 0), 	// =50
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.SET_T_HIDE_ROOM_TOUCH.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), 	// =51
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_TOUCH.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), 	// =52
		new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 10, 1, 3, 6),                                                                           // =53
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 3, 0), // =54

		new TutorialScriptData(2, R.string.m_screen_pop_text_13, 0, 0, 0), // =55

		//////////////////////////////////////////////- トイレ
		new TutorialScriptData(1, 0, 5, 0, 0), 	// =56
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_NPC_BATHROOM.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), // =57
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_WANT_TOILET.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), // =58
		new TutorialScriptData(2, R.string.m_screen_pop_text_14, 0, 0, 0), // =59
		new TutorialScriptData(7, 411, 186, 108, 130),    //  =60
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0), 	// =61
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_USE_BATHROOM.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), // =62

		new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 0, 1, 4, 6), // =63

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_MEDAL_RECEIVED.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 4, 0), // =64

		new TutorialScriptData(2, R.string.m_screen_pop_text_15, 0, 0, 0), // =65

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_SHOW_HUNGRY.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), // =66

		new TutorialScriptData(2, R.string.m_screen_pop_text_16, 0, 0, 0), // =67
		new TutorialScriptData(2, R.string.m_screen_pop_text_17, 0, 0, 0), // =68

		new TutorialScriptData(7, 411, 186, 113, 118),    //   =69
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0), 	 // =70
		new TutorialScriptData(4, R.layout.oth_tutorial_hungry, 0, 0, 0), 		//	=71
		new TutorialScriptData(3, R.string.m_screen_pop_text_18, TUTORIAL_ARROW_RIGHT_UP, R.id.i_btn_heal_with_dona, 0), // =72
		new TutorialScriptData(4, 0, 0, 0, 0), 		//	=73

		new TutorialScriptData(TUTORIAL_CHANGE_STATUS, 100, 1, 5, 0), // =74
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_HIDE_HUNGRY.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0), // =75

		new TutorialScriptData(1, 0, 6, 0, 0), 	// =76
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_main_menu1, 0), //  =77

		new TutorialScriptData(3, 0, TUTORIAL_ARROW_LEFT_DOWN, R.id.i_btn_sub_menu1, 0), //  =78

		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_CHANGE_TO_MY_PLANET.ordinal(), TUTORIAL_LAYER_ACTION_CONTINUE, 0, 0), // =79

		new TutorialScriptData(2,	R.string.m_screen_pop_text_19, 0, 0, 0), // =80

		new TutorialScriptData(7, 174, 295, 125, 178),    //              =81
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_DOWN, R.id.i_btn_invisible_button, 0), 	  // =82
		new TutorialScriptData(TUTORIAL_AVATAR_INTERFACE_POPUP, JNIInterface.ALSL_DIALOG_ID.PLANET_HARVEST_TREE.ordinal(), 206, 295, 0), // =83
		new TutorialScriptData(3, 0, TUTORIAL_ARROW_RIGHT_UP, R.id.dialog_menu_button1, 0), 		// =84
		new TutorialScriptData(6, ColonyInterfaceDef.ALI_SET_ID.T_HARVEST.ordinal(), TUTORIAL_LAYER_ACTION_WAIT, 0, 0),                                                               //		=85

		new TutorialScriptData(TUTORIAL_DIALOG, TUTORIAL_QUEST_COMP_DIALOG, 0, 0, 0),                                                               // =86

		new TutorialScriptData(TUTORIAL_COMPLETE, 0, 0, 0, 0),                                                               // =87
	};

	/**
	 * NPC id for each normal-dialog index (param2 of a dialog step), covering indexes 0 to 6 used
	 * by the script. The NPC name resource is l_npc_name_01 + id - 1, so index 3 gives NPC 10 and
	 * the tenth name resource.
	 */
	private final int[] popNpcId = { 1, 1, 1, 10, 10, 10, 1 };

	/**
	 * Dialog kinds. The first three are param1 of a TUTORIAL_DIALOG step; 3 and 4 are also the
	 * "userdata" values put into the skip and retry notification bundles, and handlePopupButtons
	 * compares nPopupType against them.
	 */
	public static final int TUTORIAL_NORMAL_DIALOG = 0;
	public static final int TUTORIAL_QUEST_START_DIALOG = 1;
	public static final int TUTORIAL_QUEST_COMP_DIALOG = 2;
	public static final int TUTORIAL_QUEST_SKIP_DIALOG = 3;
	public static final int TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG = 4;

	/**
	 * Step ids, matched against TutorialScriptData.id in the switch of doNextTutorial.
	 */
	private static final int TUTORIAL_DIALOG = 1;// ダイアログを出す
	private static final int TUTORIAL_SCREEN_NEXT = 2;
	private static final int TUTORIAL_SCREEN_ARROW = 3;
	private static final int TUTORIAL_SHOW_OTHER_VIEW = 4;// 別の画面を表示
	private static final int TUTORIAL_CHANGE_STATUS = 5;
	private static final int TUTORIAL_LAYER_ACTION = 6;// LAYERの関数を呼び出す
	private static final int TUTORIAL_INVISIBLE_BUTTON = 7;
	private static final int TUTORIAL_AVATAR_INTERFACE_POPUP = 8;
	private static final int TUTORIAL_COMPLETE = 10;// チュートリアル完了
	private static final int TUTORIAL_WAIT = 11; // 待ち

	// 矢印の処理
	private static final int TUTORIAL_ARROW_LEFT_UP = 0;
	/**
	 * Arrow directions are param2 of an arrow step; each picks an arrow drawable and the corner of
	 * the screen that setArrow measures margins from.
	 */
	private static final int TUTORIAL_ARROW_RIGHT_UP = 1;
	private static final int TUTORIAL_ARROW_LEFT_DOWN = 2;
	private static final int TUTORIAL_ARROW_RIGHT_DOWN = 3;

	// layer を処理する(action, 続けるFLAG)
	private static final int TUTORIAL_LAYER_ACTION_WAIT = 0;
	/**
	 * param2 of a layer step. CONTINUE advances right after the JNI call; WAIT leaves the index on
	 * the layer step until some later input, such as T_CONTINUE_TUTORIAL in onRequestUiAction,
	 * calls doNextTutorial.
	 */
	private static final int TUTORIAL_LAYER_ACTION_CONTINUE = 1;

	/**
	 * Ensures initScreenAfterLayerReady runs once per initScreen, even if the layer was already
	 * ready and ON_ENTER_TRANSITION_DID_FINISH also arrives.
	 */
	private boolean isInited = false;
	/**
	 * Recreated by every initScreen, with the old one cleared first; the overlay builders register
	 * their background bitmaps on it, so they must not run before initScreen has assigned it.
	 */
	private RmpManager rmpManager = null;

	/**
	 * Screen width divided by the 640 reference width, taken once when the handler is constructed;
	 * the overlay builders scale their sizes with it.
	 */
	private final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

	/**
	 * One-shot timer for TUTORIAL_WAIT steps; replaced per wait step and cancelled in
	 * finalizeScreen.
	 */
	private Timer waitTimer;
	private WaitTimerTask waitTimerTask;
	/**
	 * Timer task for TUTORIAL_WAIT. The Handler is made in the constructor, so it belongs to the
	 * thread that creates the task (the one running doNextTutorial), and run() uses it to bring
	 * doNextTutorial back to that thread from the timer thread.
	 */
	private class WaitTimerTask extends TimerTask {
		private Handler handler;

		public WaitTimerTask() {
			handler = new Handler();
		}

		@Override
		public void run() {
			// 画面更新はスレッドからできないため、
			// 生成元スレッドのLooperを使ったHandlerから制御を返す
			handler.post(new Runnable() {
				@Override
				public void run() {
					doNextTutorial();
				}
			});
		}

	}

	/**
	 * Set in getView; the overlay builders and the generic inflate branch use it, so getView must
	 * have run before any overlay step.
	 */
	private LayoutInflater inflator;
	/**
	 * Read from the room user profile in initScreenAfterLayerReady and substituted into normal
	 * dialog descriptions.
	 */
	private String nickname;
	/**
	 * Built once in getView from string resources with NPC 1; passed as "content" to both the
	 * quest start and quest complete dialogs.
	 */
	private CommonMessageM.CommonMessageData tutorialQuestData;

	/**
	 * Set in initScreenAfterLayerReady; getOthTutorialBuyTree2 uses it to load the item thumbnail.
	 */
	private ImageCacheManager cacheManager;

	/**
	 * Inflates the screen only on the first call; later calls return the cached mMyScreen. It
	 * wires the main menu and both sub-menu icons to forMenuButton, so their taps reach
	 * handleButtons and can advance arrow steps that point at them.
	 */
	@Override
	public View getView() {
		if (mMyScreen == null) {
			inflator = LayoutInflater.from(mActivity);
			mMyScreen = inflator.inflate(R.layout.scr_aui_tutorial2, null);
			i_txt_common_alert = (TextView) mMyScreen.findViewById(R.id.i_txt_message);

			i_img_next = (ImageView) mMyScreen.findViewById(R.id.i_img_next);
			// The drawable set here is cast to AnimationDrawable on the next line, so the resource
			// has to be an animation list.
			i_img_next.setImageResource(R.drawable.ani_tutorial_next);
			nextAnimation = (AnimationDrawable) i_img_next.getDrawable();

			i_img_arrow = (ImageView) mMyScreen.findViewById(R.id.i_img_arrow);
			MenuIcon menuIconMainMenu = (MenuIcon) mMyScreen.findViewById(R.id.i_btn_main_menu1);
			menuIconMainMenu.setOnClickListener(forMenuButton);

			MenuIcon menuIconSubMenu = (MenuIcon) mMyScreen.findViewById(R.id.i_btn_sub_menu1);
			menuIconSubMenu.setOnClickListener(forMenuButton);
			menuIconSubMenu = (MenuIcon) mMyScreen.findViewById(R.id.i_btn_sub_menu2);
			menuIconSubMenu.setOnClickListener(forMenuButton);

			tutorialQuestData = new CommonMessageM.CommonMessageData();
			tutorialQuestData.title = getString(R.string.m_pop_quest_title);
			tutorialQuestData.startMsg = getString(R.string.m_pop_quest_startMsg);
			tutorialQuestData.completeMsg = getString(R.string.m_pop_quest_completeMsg);
			tutorialQuestData.npcid = 1;
			tutorialQuestData.npcname = getString(R.string.l_npc_name_01);

			// Field scales from the 640x960 reference to pixels, used by invisible-button and
			// avatar-popup steps; on a 1080x1920 screen they are 1.6875 and 2.0.
			widthScale = (float) (PC_Variables.displayMetrics.screenWidth) / 640;
			heightScale = (float) (PC_Variables.displayMetrics.screenHeight) / 960;

		}

		return mMyScreen;
	}

	@Override
	public void reloadData() {
	}

	/**
	 * Registers the layer listener, fits the HUD, starts the script if the layer is ready, and
	 * rebuilds rmpManager.
	 */
	@Override
	public void initScreen(Bundle extra) {
		// Reset so a handler that is initialized again runs initScreenAfterLayerReady again.
		isInited = false;
		// Registered before the readiness check, so when the layer is not ready yet the
		// ON_ENTER_TRANSITION_DID_FINISH branch of onRequestUiAction can start the script later.
		registerLayerActionListener();

		// Sizes must be applied before the script places arrows, since setArrow reads the global
		// rectangles of these views.
		_fitLayout();

		// Layer already ready: start now instead of waiting for the transition callback.
		if (mActivity.isReadyLayer && !isInited) {
			isInited = true;
			initScreenAfterLayerReady();
		}

		// The previous manager is cleared before replacement. Step 0 is a dialog that waits for a
		// popup button, so the overlay steps that need rmpManager are reached only after this
		// assignment.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}

		rmpManager = new RmpManager(getBaseContext(), mActivity.getWindow());
	}

	private void initScreenAfterLayerReady() {
		// Puts the HUD into its fixed starting state (life 40 of 100, 0 of 26 experience, level 1,
		// 0 dona), restarts the script at step 0, then sends the player's model to the layer.
		DebugManager.printLog("------------ initScreenAfterLayerReady -------------");

		PocketColonyDirector.getInstance().setCanWatering(true);

		nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;

		cacheManager = ImageCacheManager.getInstance();

		// ライフ＆経験値
		BubbleProgressBarMain progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
		progressBar.setRightText("40/100");
		progressBar.setMax(100);
		progressBar.setProgress(40);

		progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
		progressBar.setLeftText(getString(R.string.f_exp_rest_tutorial, 26));
		progressBar.setMax(26);
		progressBar.setProgress(0);

		NumberDrawingView drawingText = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
		drawingText.setDrawText("1");

		// ドナ
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText("0");

		// -1 so the pre-increment in doNextTutorial lands on step 0.
		currentTutorialIndex = -1;

		// skippedflg is static, so a skip from an earlier instance would otherwise keep blocking
		// doNextTutorial.
		skippedflg = false;

		// Shows step 0 before the model data is sent to the layer below.
		doNextTutorial();

		AvatarM host = PocketColonyDirector.getInstance().getMyColonianInfo();
		String json = "";

		try {
			// Wraps the serialized avatar as {"data": ...}; if serialization throws, the trace is
			// printed and the set call below still runs with the initial value of json.
			json = "{\"data\":" + JsonUtil.makeJson(host) + "}";

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sends the model JSON to the layer under SC_MODEL_DATA.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SC_MODEL_DATA.value(), json);

		PocketColonyDirector.getInstance().setIsNewRegistUser(true);
	}

	/**
	 * Stops the three frame animations and drops their references, and cancels the wait timer so a
	 * pending TUTORIAL_WAIT cannot call doNextTutorial after the screen is finalized.
	 */
	@Override
	public void finalizeScreen() {
		if (nextAnimation != null) {
			nextAnimation.stop();
			nextAnimation = null;
		}

		if (arrowAnimation != null) {
			arrowAnimation.stop();
			arrowAnimation = null;
		}

		if (mizuyariAnimation != null) {
			mizuyariAnimation.stop();
			mizuyariAnimation = null;
		}

		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}
	}

	/**
	 * Back is consumed while the step right after an avatar interface popup step is current. At
	 * index 84, entry 83 has id TUTORIAL_AVATAR_INTERFACE_POPUP, so back is swallowed while the
	 * arrow at the popup's button is shown. The > 0 check keeps index -1 out of the array.
	 */
	@Override
	public boolean onBackPressed() {
		if (currentTutorialIndex > 0
				&& tutorialScript[currentTutorialIndex - 1].id == TUTORIAL_AVATAR_INTERFACE_POPUP) {
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Plain holder for one script step; field meanings depend on id and are read only by
	 * doNextTutorial, handleButtons and onBackPressed.
	 */
	private class TutorialScriptData {
		int id;
		int param1;
		int param2;
		int param3;
		int param4;

		public TutorialScriptData(int id_, int k1, int k2, int k3, int k4) {
			id = id_;
			param1 = k1;
			param2 = k2;
			param3 = k3;
			param4 = k4;
		}

	}

	/**
	 * Posted to a view's message queue by the overlay, invisible-button and avatar-popup steps, so
	 * the next step runs in a later message instead of inside the current step.
	 */
	private Runnable continueTutorial = new Runnable() {
		@Override
		public void run() {
			doNextTutorial();
		}
	};

	/**
	 * Routes the menu icons' clicks into handleButtons.
	 */
	private View.OnClickListener forMenuButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handleButtons(v);
		}
	};

	/**
	 * The skip button opens a confirmation dialog when the network is up. Any other view advances
	 * the script only when it is the next button during a caption step, or when its id equals
	 * param3 of the current step (the arrow target). For example, at step 2 the arrow points at
	 * i_btn_shop; tapping it moves on to step 3, and other taps do nothing. Returns true in every
	 * case.
	 */
	@Override
	public boolean handleButtons(View v) {
		int nViewId = v.getId();
		if (nViewId == R.id.i_btn_tutorial_skip) {
			if (checkNetworkStatus()) {
				// Confirmation with cancel and skip buttons; userdata 3 is
				// TUTORIAL_QUEST_SKIP_DIALOG, which handlePopupButtons checks before finishing the
				// tutorial.
				Bundle bundle = NotificationDialog.makeBundle(
				// タイトル
						getString(R.string.l_tutorial_skip_conf),
						// 説明文
						getString(R.string.m_tutorial_skip_conf),
						// type
						2);
				// ボタン名
				bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
						getString(R.string.l_tutorial_skip_ok) });
				// UserDataを追加
				bundle.putInt("userdata", 3);
				// ボタン色
				bundle.putBoolean("buttonColors", true);

				// ダイアログを表示
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
			}
		} else {
			// currentTutorialIndex >= 0 keeps taps made before the script starts from indexing the
			// array.
			if (currentTutorialIndex >= 0 && ((tutorialScript[currentTutorialIndex].id == TUTORIAL_SCREEN_NEXT &&
					nViewId == R.id.i_btn_next) || nViewId == tutorialScript[currentTutorialIndex].param3)) {

				// Each target gets its own side effect before the script advances: the cherry tree
				// is marked selected, the invisible button is hidden until the next
				// invisible-button step shows it again, the main menu reveals the sub-menu and its
				// arrow, and a sub-menu choice hides them.
				if (nViewId == R.id.i_lay_btn_cherry_tree) {
					v.setSelected(true);
				}else if (nViewId == R.id.i_btn_invisible_button){
					v.setVisibility(View.GONE);
				}else if (nViewId == R.id.i_btn_main_menu1){
					DebugManager.printLog("------------ i_lay_sub_menu visible --------------");
					findViewById(R.id.i_lay_sub_menu).setVisibility(View.VISIBLE);
					findViewById(R.id.i_img_menu_arrow).setVisibility(View.VISIBLE);
				}else if (nViewId == R.id.i_btn_sub_menu1 ||
						nViewId == R.id.i_btn_sub_menu2){
					DebugManager.printLog("------------ i_lay_sub_menu invisible --------------");
					findViewById(R.id.i_lay_sub_menu).setVisibility(View.INVISIBLE);
					findViewById(R.id.i_img_menu_arrow).setVisibility(View.INVISIBLE);
				}

				doNextTutorial();
			}
		}

		return true;
	}

	/**
	 * Returns false when there is no network after starting ConnectCheckActivity; callers then
	 * skip their action (the skip dialog is not shown, and the complete step is stepped back).
	 */
	public boolean checkNetworkStatus() {
		boolean isOpened = true;

		if (!CommonServiceLocator.getInstance().isNetworkConnected()) {
			// check network mode
			Intent startConnectCheckActivity = new Intent(getBaseContext(), ConnectCheckActivity.class);
			startConnectCheckActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startConnectCheckActivity);

			isOpened = false;
		}

		return isOpened;
	}

	/**
	 * A skip confirmation finishes the tutorial only on the positive button; any button of the
	 * retry dialog sends the finish request again; any other popup (NPC, quest start, quest
	 * complete) advances the script, so a dialog step waits until its popup is answered.
	 */
	@Override
	public boolean handlePopupButtons(View v, int nPopupType, Object extra) {
		if (nPopupType == TUTORIAL_QUEST_SKIP_DIALOG) {
			if (v.getId() == R.id.i_btn_positive) {
				skippedflg = true;
				finishTutorial("N");
			}
		} else if (nPopupType == TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG) {
			finishTutorial("Y");

		} else {
			doNextTutorial();
		}
		return true;
	}

	/**
	 * Only the first popup button (index 0) advances. In the script that is the harvest icon of
	 * the popup opened at step 83, taking the script from the arrow at step 84 to the harvest
	 * layer step at 85.
	 */
	@Override
	public boolean onAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID type, int nButtonIndex, Object extra) {
		if (nButtonIndex == 0) {
			doNextTutorial();
		}
		return true;
	}

	/**
	 * Starts the script when the layer's enter transition finishes, advances when the layer asks
	 * to continue (this resumes WAIT layer steps), and hands every other action to the base class.
	 */
	@Override
	protected void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... params) {

		if (action_id == ColonyInterfaceDef.ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH) {
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH Tutorial ---------------");
			// Recorded on the activity so a later initScreen can start at once.
			mActivity.isReadyLayer = true;
			if (!isInited) {
				isInited = true;
				initScreenAfterLayerReady();
			}

		} else if (action_id == ColonyInterfaceDef.ALSL_ACTION_ID.T_CONTINUE_TUTORIAL) {

			doNextTutorial();
		} else {
			super.onRequestUiAction(action_id, params);
		}
	}

	/**
	 * Index of the step being shown: -1 before the script starts, and beyond the last entry once
	 * it has run out. The complete step may lower it by one so that the next doNextTutorial call
	 * repeats that step.
	 */
	private int currentTutorialIndex = -1;

	/**
	 * Static, so it is shared by all instances of this handler; once set by a confirmed skip,
	 * doNextTutorial returns at once until initScreenAfterLayerReady clears it.
	 */
	private static boolean skippedflg = false;


	/**
	 * Set in getView; _fitLayout declares a local of the same name and does not use these fields.
	 */
	private float widthScale;
	private float heightScale;

	/**
	 * Builds the bundle for the dialog kind in type, with idx selecting the normal dialog's text
	 * and NPC. Unknown types still call showDialog, with DID_NONE and an empty bundle.
	 */
	private void showTutorialPopup(int type, int idx) {
		Bundle bundle = new Bundle();

		int dialogType;

		if (type == TUTORIAL_NORMAL_DIALOG) {
			dialogType = AbstractCommonDialog.DID_NPC_NOTIFICATION;
			// title, description, star sign and NPC name strings are consecutive resources
			bundle.putString("title", getString(R.string.l_tutorial_pop_title_0 + idx));
			// Description 5 takes the player's star sign name as its first argument, using
			// l_starsign_name_1 + starSignId - 1, so star sign 1 maps to the first name resource.
			// The other descriptions take the nickname twice.
			if (idx == 5) {
				bundle.putString("desciption", getString(R.string.m_tutorial_pop_desc_0 + idx, getString(
						PocketColonyDirector.getInstance().getUserInfo().getStarSignid() + R.string.l_starsign_name_1 - 1), nickname));
			} else {
				bundle.putString("desciption", getString(R.string.m_tutorial_pop_desc_0 + idx, nickname, nickname));
			}
			// NPC id and name both come from popNpcId, so a normal dialog index above 6 would be
			// outside the array.
			bundle.putInt("npcid", popNpcId[idx]);
			bundle.putString("npcname", getString(popNpcId[idx] + R.string.l_npc_name_01 - 1));
		} else if (type == TUTORIAL_QUEST_START_DIALOG) {
			dialogType = AbstractCommonDialog.DID_QUEST_DESCRIPTION;
			// The layer is told T_SHOW_UI before the quest description dialog opens.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.T_SHOW_UI.value(), "");

			bundle.putSerializable("content", tutorialQuestData);
		} else if (type == TUTORIAL_QUEST_COMP_DIALOG) {
			dialogType = AbstractCommonDialog.DID_QUEST_COMPLETE;

			bundle.putSerializable("content", tutorialQuestData);
		} else {
			dialogType = AbstractCommonDialog.DID_NONE;
		}

		// ダイアログを表示
		showDialog(dialogType, bundle);

	}

	/**
	 * Places the arrow beside the on-screen rectangle of the view with id idx, using margins from
	 * the corner given by dir. arrowMargin is 20 reference pixels; on a 1080 px wide screen it is
	 * 1080 / 640 * 20 = 33.75, truncated to 33, and it pulls the arrow back over the target.
	 */
	private void setArrow(int dir, int idx, int offset) {

		Rect targetRect = new Rect();
		final int arrowMargin = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640f * 20.0);

		if (idx > 0) {
			// The target is looked up in the activity's whole window, not just this screen, so it
			// can be a view of a popup such as dialog_menu_button1.
			mActivity.findViewById(idx).getGlobalVisibleRect(targetRect);
			DebugManager.printLog("rect? " + targetRect.left + ", " + targetRect.top + ", " + targetRect.right + ", "
					+ targetRect.bottom + ";");
		}

		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) i_img_arrow.getLayoutParams();
		switch (dir) {
		// The arrow's top-left starts at the target's bottom-right. The status bar height is
		// subtracted to bring the window y into the frame's space. Example: right 200, bottom 300,
		// status bar 50, margin 33 gives leftMargin 167 and topMargin 217.
		case TUTORIAL_ARROW_LEFT_UP:
			i_img_arrow.setImageResource(R.drawable.ani_arrow_left_up);
			param.gravity = Gravity.TOP | Gravity.LEFT;
			param.leftMargin = targetRect.right - arrowMargin;
			param.rightMargin = 0;
			param.topMargin = targetRect.bottom
					- PC_Variables.displayMetrics.statusBarHeight - arrowMargin;
			param.bottomMargin = 0;
			break;

		// The arrow's top-right starts at the target's bottom-left; rightMargin counts from the
		// right screen edge, so 1080 - left 400 - 33 = 647.
		case TUTORIAL_ARROW_RIGHT_UP:
			i_img_arrow.setImageResource(R.drawable.ani_arrow_right_up);
			param.gravity = Gravity.TOP | Gravity.RIGHT;
			param.leftMargin = 0;
			param.rightMargin = PC_Variables.displayMetrics.screenWidth
					- targetRect.left - arrowMargin;
			param.topMargin = targetRect.bottom
					- PC_Variables.displayMetrics.statusBarHeight - arrowMargin;
			param.bottomMargin = 0;

			// For the popup's first menu button, the arrow moves one more margin toward the right
			// edge and one further down.
			if (idx == R.id.dialog_menu_button1) {
				param.rightMargin += arrowMargin;
				param.topMargin += arrowMargin;
			}
			break;
		// Bottom-anchored: bottomMargin counts from the bottom screen edge up to the target's top,
		// adding the status bar height back because the rectangle's y includes it.
		case TUTORIAL_ARROW_LEFT_DOWN:
			i_img_arrow.setImageResource(R.drawable.ani_arrow_left_down);
			param.gravity = Gravity.BOTTOM | Gravity.LEFT;
			param.rightMargin = 0;
			param.topMargin = 0;
			// The cherry tree target gets an extra 20 (horizontal) and 30 (vertical) reference
			// pixels of overlap, scaled by mFactorSW.
			if (idx == R.id.i_lay_btn_cherry_tree) {
				param.leftMargin = targetRect.right - (int) (20 * mFactorSW) - arrowMargin;
				param.bottomMargin = PC_Variables.displayMetrics.screenHeight
						- targetRect.top
						+ PC_Variables.displayMetrics.statusBarHeight
						- (int) (30 * mFactorSW) - arrowMargin;
			} else {
				param.leftMargin = targetRect.right - arrowMargin;
				param.bottomMargin = PC_Variables.displayMetrics.screenHeight
						- targetRect.top
						+ PC_Variables.displayMetrics.statusBarHeight
						- arrowMargin;
			}

			break;

		// Mirror of the left-down case, anchored at the bottom-right corner and measured from the
		// target's left edge and top.
		case TUTORIAL_ARROW_RIGHT_DOWN:
			i_img_arrow.setImageResource(R.drawable.ani_arrow_right_down);
			param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			param.leftMargin = 0;
			param.rightMargin = PC_Variables.displayMetrics.screenWidth
					- targetRect.left - arrowMargin;
			param.topMargin = 0;
			param.bottomMargin = PC_Variables.displayMetrics.screenHeight
					- targetRect.top
					+ PC_Variables.displayMetrics.statusBarHeight
					- arrowMargin;
			break;
		}

		// Made visible here because doNextTutorial hides the arrow at the start of every step.
		i_img_arrow.setVisibility(View.VISIBLE);
		i_img_arrow.setLayoutParams(param);
		// Re-read because setImageResource above replaced the drawable; doNextTutorial starts it
		// after this returns.
		arrowAnimation = (AnimationDrawable) i_img_arrow.getDrawable();
	}

	// ステータス変化 Animation
	private AnimationSet riseAndDisappear = null;

	/**
	 * Floats a signed difference label over the life bar and, for a positive gain, the experience
	 * bar; a zero difference leaves that label untouched.
	 */
	private void animateDifference(int dLife, int dExp) {
		final TextView life = (TextView) findViewById(R.id.i_txt_energy_diff);
		final TextView level = (TextView) findViewById(R.id.i_txt_level_diff);

		if (riseAndDisappear == null) {
			riseAndDisappear = new AnimationSet(false);

			// Starts 20 px above the label's place and slides into it over 300 ms while fading in
			// over the same 300 ms.
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20,
				Animation.ABSOLUTE, 0);
			animation.setDuration(300);
			riseAndDisappear.addAnimation(animation);

			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(300);
			riseAndDisappear.addAnimation(alpha);

			// Fades out for 300 ms after a 900 ms offset, so the set lasts 1200 ms.
			AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
			alpha2.setDuration(300);
			alpha2.setStartOffset(900);
			// This listener holds the two labels found on the first call and hides both when the
			// fade-out ends, even if only one was animated.
			alpha2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					life.setVisibility(View.GONE);
					level.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// Nothing to do
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// Nothing to do
				}
			});

			riseAndDisappear.addAnimation(alpha2);
		}

		// for life
		if (dLife != 0) {
			life.setVisibility(View.VISIBLE);
			// Negative differences get the minus background with white text; zero or positive ones
			// get the plus background with black text.
			if (dLife < 0) {
				life.setBackgroundResource(R.drawable.bgi_diff_minus_x);
				life.setTextColor(0xFFFFFFFF);
			} else {
				life.setBackgroundResource(R.drawable.bgi_diff_plus_x);
				life.setTextColor(0xFF000000);
			}

			// Positive values need an explicit "+"; a negative int already prints its "-", so -10
			// shows as "-10".
			if (dLife > 0) {
				life.setText("+" + dLife);
			} else {
				life.setText(dLife + "");
			}

			life.startAnimation(riseAndDisappear);
		}

		// for level
		if (dExp != 0) {
			level.setVisibility(View.VISIBLE);
			if (dExp < 0) {
				level.setBackgroundResource(R.drawable.bgi_diff_minus_x);
				level.setTextColor(0xFFFFFFFF);
			} else {
				level.setBackgroundResource(R.drawable.bgi_diff_plus_x);
				level.setTextColor(0xFF000000);
			}

			// The animation is started only for a positive experience gain.
			if (dExp > 0) {
				level.setText("+" + dExp);
				level.startAnimation(riseAndDisappear);
			}
		}
	}

	/**
	 * Advances to the next script step and performs it. Caption, arrow, dialog, popup-wait and
	 * WAIT-layer steps stop here until an input calls back in. Status, CONTINUE-layer and
	 * clear-overlay-style steps chain onward by recursion or a posted Runnable. Returns at once
	 * after a confirmed skip or once the index passes the last entry.
	 */
	private void doNextTutorial() {

		if (skippedflg) {

			return;
		}

		// The index is incremented even when it runs past the end, so after step 87 further calls
		// only grow it.
		if (++currentTutorialIndex >= tutorialScript.length) {
			return;
		}

		// Script Data を取得する。
		TutorialScriptData itemData = tutorialScript[currentTutorialIndex];

		// Each step starts with the caption, next marker and arrow hidden and their animations
		// stopped, so nothing from the previous step stays on screen.
		i_txt_common_alert.setVisibility(View.GONE);
		i_img_next.setVisibility(View.GONE);
		i_img_arrow.setVisibility(View.GONE);

		if (nextAnimation != null) {
			nextAnimation.stop();
		}

		if (arrowAnimation != null) {
			arrowAnimation.stop();
		}

		LinearLayout.LayoutParams layoutParams;

		switch (itemData.id) {

		// Waits: handlePopupButtons advances when the dialog is answered.
		case TUTORIAL_DIALOG:
			showTutorialPopup(itemData.param1, itemData.param2);
			break;

		// param1 is the caption's string resource and param4 its bottom margin, times
		// scaledDensity (every script entry of this kind uses 0). Waits for i_btn_next through
		// handleButtons.
		case TUTORIAL_SCREEN_NEXT:
			// Textと位置
			i_txt_common_alert.setText(itemData.param1);
			i_txt_common_alert.setVisibility(View.VISIBLE);

			// Cast to LinearLayout params, so the caption must sit in a LinearLayout.
			layoutParams = (LinearLayout.LayoutParams) i_txt_common_alert.getLayoutParams();
			layoutParams.bottomMargin = (int) (itemData.param4 * PC_Variables.displayMetrics.scaledDensity);
			i_txt_common_alert.setLayoutParams(layoutParams);

			i_img_next.setVisibility(View.VISIBLE);
			if (nextAnimation != null) {
				nextAnimation.start();
			}

			break;

		// param1 is an optional caption (0 means arrow only), param2 the direction, param3 the
		// target view id and param4 the caption's bottom margin in 640-wide reference units. Step
		// 12's 250 becomes 421 px on a 1080 px screen. Waits until the target is tapped.
		case TUTORIAL_SCREEN_ARROW:
			// Textと位置
			if (itemData.param1 != 0) {
				i_txt_common_alert.setText(itemData.param1);
				i_txt_common_alert.setVisibility(View.VISIBLE);

				layoutParams = (LinearLayout.LayoutParams) i_txt_common_alert.getLayoutParams();

				layoutParams.bottomMargin = (int) (itemData.param4 * PC_Variables.getDisplayMetrics(null).screenWidth / 640f);

				i_txt_common_alert.setLayoutParams(layoutParams);
			}
			setArrow(itemData.param2, itemData.param3, itemData.param4);

			if (arrowAnimation != null) {
				arrowAnimation.start();
			}

			break;

		// param1 is a layout resource to add to the overlay frame, or 0 to remove everything from
		// it; overlays stay until a clear step, such as steps 5, 10, 15 and 73.
		case TUTORIAL_SHOW_OTHER_VIEW:
			FrameLayout frm = (FrameLayout) findViewById(R.id.i_lay_for_other_view);

			if (itemData.param1 == 0) {
				// レイアウトクリア！
				frm.removeAllViews();
			} else {
				View itemView;

				// These four layouts have builders that scale their parts; any other layout is
				// inflated without changes.
				if (itemData.param1 == R.layout.oth_tutorial_buy_tree) {
					itemView = getOthTutorialBuyTree();
				} else if (itemData.param1 == R.layout.oth_tutorial_buy_tree_2) {
					itemView = getOthTutorialBuyTree2();
				} else if (itemData.param1 == R.layout.scr_act_general_shop) {
					itemView = getActGeneralShop();
				} else if (itemData.param1 == R.layout.oth_tutorial_hungry) {
					itemView = getOthTutorialHungry();
				} else {
					itemView = inflator.inflate(itemData.param1, null);
				}

				if (itemView != null) {
					frm.addView(itemView);
				}
			}

			// TUTORIAL CONTINUE
			frm.post(continueTutorial);

			break;

		// Sets life to param1 out of 100 and adds param4 experience out of 26, then animates both
		// differences. From the start (life 40, experience 0), step 23 gives life 30 (-10) and
		// experience 1 with 25 left; step 40 gives life 20 (-10) and experience 7 with 19 left;
		// step 74 gives life 100 (+100) and no experience label.
		case TUTORIAL_CHANGE_STATUS:
			BubbleProgressBarMain progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
			// Read before the update so the life difference can be computed.
			int beforeLife = progressBar.getProgress();
			progressBar.setRightText(itemData.param1 + "/100");
			progressBar.setMax(100);
			progressBar.setProgress(itemData.param1);

			int nextLevel, levelDifference;

			progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
			nextLevel = progressBar.getProgress() + itemData.param4;
			// Remaining experience shown in the label: 26 minus the new total, assuming the bar's
			// maximum stays 26.
			levelDifference = 26 - nextLevel;
			progressBar.setLeftText(getString(R.string.f_exp_rest_tutorial, levelDifference));

			progressBar.setMax(26);
			progressBar.setProgress(nextLevel);

			// life
			int dLife = itemData.param1 - beforeLife;

			animateDifference(dLife, itemData.param4);

			// Status steps never wait; the next step runs in this same call.
			doNextTutorial();

			break;

		// param1 is an ALI_SET_ID ordinal, turned back into the enum to get its value(); param3 is
		// sent as a decimal string, such as "1" for the first medal step.
		case TUTORIAL_LAYER_ACTION:

			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.values()[itemData.param1].value(), itemData.param3 + "");
			// CONTINUE steps recurse, so a run of them (for example steps 19 and 20) executes in
			// one call until a waiting step is reached.
			if (itemData.param2 == TUTORIAL_LAYER_ACTION_CONTINUE) {
				doNextTutorial();
			}
			break;

		// Shows the invisible button at (param1, param2), size param3 by param4, in 640x960
		// reference units. Step 14 on a 1080x1920 screen gives left 278, top 330, width 202 and
		// height 180. The following arrow step points at this button.
		case TUTORIAL_INVISIBLE_BUTTON:
			Button view = (Button) findViewById(R.id.i_btn_invisible_button);

			view.setVisibility(View.VISIBLE);
			// set pos and size
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

			params.leftMargin = (int) (itemData.param1 * widthScale);
			params.topMargin = (int) (itemData.param2 * heightScale);

			params.width = (int) (itemData.param3 * widthScale);
			params.height = (int) (itemData.param4 * heightScale);

			view.setLayoutParams(params);

			// Posted so the next step runs in a later message on the view's queue, after these
			// params have been set.
			view.post(continueTutorial);
			break;

		// param1 is an ALSL_DIALOG_ID ordinal, and (param2, param3) is an anchor in reference
		// units with y counted from the bottom.
		case TUTORIAL_AVATAR_INTERFACE_POPUP:
			ArrayList<MenuIcon.MenuIconData> menuIcons;
			MenuIcon.MenuIconData menuIconData;
			JNIInterface.ALSL_DIALOG_ID ui_id = JNIInterface.ALSL_DIALOG_ID.values()[itemData.param1];

			int x = (int) (itemData.param2 * widthScale);
			// Flips reference y to a top-based pixel y: step 83 on a 1080x1920 screen gives x =
			// 206 * 1.6875 = 347 and y = (960 - 295) * 2 = 1330.
			int y = (int) ((960 - itemData.param3) * heightScale);

			menuIcons = new ArrayList<MenuIcon.MenuIconData>();

			switch (ui_id) {
			case PLANET_GROWING_TREE:
				menuIconData = new MenuIcon.MenuIconData(R.drawable.btn_ip_tree_water_x, getString(R.string.l_water_plant));
				menuIcons.add(menuIconData);
				break;
			// Harvest comes first (index 0, the button that onAvatarInterfacePopup accepts) and
			// present is added disabled.
			case PLANET_HARVEST_TREE:
				menuIconData = new MenuIcon.MenuIconData(R.drawable.btn_ip_plant_comp_harvest_x, getString(R.string.l_harvest));
				menuIcons.add(menuIconData);

				menuIconData = new MenuIcon.MenuIconData(R.drawable.btn_ip_common_present_x, getString(R.string.l_present));
				menuIconData.disabled = true;
				menuIcons.add(menuIconData);
				break;
			default:
				break;
			}

			mActivity.showAvatarInterfacePopup(ui_id, x, y, menuIcons, null, false);


			// The popup does not block the script: the next step (the arrow at the popup's first
			// button) runs in a later message.
			i_txt_common_alert.post(continueTutorial);
			break;


		// Online, the finish request is sent; offline, ConnectCheckActivity opens and the index
		// steps back, so the next doNextTutorial call runs this complete step again.
		case TUTORIAL_COMPLETE:
			if (checkNetworkStatus()) {
				finishTutorial("N");
			} else {
				--currentTutorialIndex;
			}
			break;

		// param2 is the delay in milliseconds (400 at step 28). A pending timer is cancelled first
		// so only one wait is outstanding.
		case TUTORIAL_WAIT:
			if (waitTimer != null) {
				waitTimer.cancel();
				waitTimer = null;
			}

			// A daemon timer, so it does not keep the process alive.
			waitTimer = new Timer(true);
			waitTimerTask = new WaitTimerTask();
			waitTimer.schedule(waitTimerTask, itemData.param2);

			break;
		}

	}


	/**
	 * Shows loading and sends the finish request on a UserThread. The callback passes the result
	 * to processCommonData first. On success it marks the tutorial finished in the startup data
	 * and opens LoadingActivity for the player's own planet. On failure it shows a retry dialog
	 * whose userdata 4 makes handlePopupButtons call this method again.
	 */
	private void finishTutorial(String tutorial_finish) {
		DebugManager.printLog("-------!!! finishTutorial ------------------");
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, "");

		String methodName = "/rpc/usr/tutorial/finish";

		UserThread mThread = new UserThread(methodName);

		mThread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel resultModel) {

				PocketColonyDirector.getInstance().processCommonData(resultModel);

				if (resultModel.success) {

					// UI work in the callback is wrapped in runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Extras tell LoadingActivity what to load: loading type 1, the
							// player's mid as the user key, the player's own planet as
							// destination, and COME_BACK as exit type.
							Intent startPortalActivity = new Intent(getBaseContext(), LoadingActivity.class);

							startPortalActivity.putExtra("ba_loading_type", 1);

							startPortalActivity.putExtra("ba_userkey", PocketColonyDirector.getInstance().getMyMid());
							startPortalActivity.putExtra("ba_load_destination",
									LoadingActivity.LOAD_DESTINATION.TO_PLANET_MINE);
							startPortalActivity.putExtra("ba_exit_type", LoadingActivity.EXIT_TYPE.COME_BACK);

							// Set before the activity starts.
							PocketColonyDirector.getInstance().getStartUpAuth().istutorialfinish = true;

							startActivity(startPortalActivity);
							onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING, "");
						}
					});

				} else {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Bundle bundle = NotificationDialog.makeBundle(
							// タイトル
									getString(R.string.l_network_error),
									// 説明文
									getString(R.string.m_tutorial_complete_error));
							// ボタン名
							bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_retry) });

							// 4 is TUTORIAL_QUEST_COMPLETE_RETRY_DIALOG, so any button of this
							// dialog retries the request.
							bundle.putInt("userdata", 4);
							// ダイアログを表示
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

						}
					});
				}
			}
		});

		mThread.start();

	}

	/**
	 * Caption text view, found in getView; the caption and arrow steps write its text and bottom
	 * margin.
	 */
	private TextView i_txt_common_alert;

	public void onBackClick(View v) {
	}

	/**
	 * Registers the layer listener again before the base class resumes.
	 */
	@Override
	public void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	/**
	 * Sizes the HUD, menus, skip button, next marker, arrow and caption from a 640-wide reference,
	 * scaling heights by width as well so the proportions hold. For example, on a 1080 px screen
	 * the 100x118 shop cell becomes 168x199. It relies on i_txt_common_alert being set by getView.
	 */
	private void _fitLayout() {

		float widthScale = (float) (PC_Variables.getDisplayMetrics(mActivity).screenWidth) / 640;

		// Sizes are set directly in pixels: a factor of 1.6875 turns 92x108 into 155x182.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_shop), (int) (100 * widthScale), (int) (118 * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int) (118 * widthScale),
				(int) (116 * widthScale));

		// left
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shop), (int) (92.0f * widthScale), (int) (108.0f * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (118 * widthScale), (int) (100 * widthScale));

		// top_bar
		FrameLayout top_bar = (FrameLayout) findViewById(R.id.i_lay_bar_area);
		int left_margin = (int) (10 * widthScale);

		top_bar.setPadding(left_margin, (int) (13 * widthScale), left_margin, 0);

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_level), (int) (190 * widthScale),
				(int) (72 * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_onaka), (int) (224 * widthScale),
				(int) (72 * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_bar_dona), (int) (206 * widthScale), (int) (72 * widthScale));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_energy_plus), 0, 0, (int) (12 * widthScale), 0,
				(int) (58 * widthScale), (int) (66 * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus), (int) (58 * widthScale), (int) (66 * widthScale));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_number), (int) (5 * widthScale),
				(int) (10 * widthScale), (int) (60 * widthScale), (int) (28 * widthScale));

		BubbleProgressBarMain progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
		frameParams.width = (int) (102 * widthScale);
		frameParams.height = (int) (29 * widthScale);
		frameParams.setMargins((int) (17 * widthScale), (int) (-5 * widthScale), 0, 0);
		progressBar.setLayoutParams(frameParams);
		// The bar's drawn width is kept equal to its layout width.
		progressBar.setBarWidth(frameParams.width);
		// Unit 0 of setTextSize is TypedValue.COMPLEX_UNIT_PX, so all text sizes here are raw
		// pixels.
		progressBar.setLeftTextSize(0, (int) (18 * widthScale));

		TextView levelDiff = (TextView) findViewById(R.id.i_txt_level_diff);
		levelDiff.setTextSize(0, (int) (20 * widthScale));
		levelDiff.setVisibility(View.GONE);

		progressBar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
		frameParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
		frameParams.width = (int) (100.0f * widthScale);
		frameParams.height = (int) (29.0f * widthScale);
		frameParams.setMargins((int) (-2 * widthScale), (int) (-5 * widthScale), 0, 0);
		progressBar.setLayoutParams(frameParams);
		progressBar.setBarWidth(frameParams.width);
		progressBar.setLeftTextSize(0, (int) (18 * widthScale));
		progressBar.setRightTextSize(0, (int) (18 * widthScale));

		TextView energyDiff = (TextView) findViewById(R.id.i_txt_energy_diff);
		energyDiff.setTextSize(0, (int) (20 * widthScale));
		energyDiff.setVisibility(View.GONE);

		TextView textView = (TextView) findViewById(R.id.i_txt_cur_dona);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, textView, -100000, (int) (-6 * widthScale), (int) (76 * widthScale),
				(int) (30 * widthScale));
		textView.setTextSize(0, (int) (24.0f * widthScale));

		textView = (TextView) findViewById(R.id.i_txt_dona_diff);
		textView.setTextSize(0, (int) (24.0f * widthScale));
		textView.setVisibility(View.GONE);

		((FrameLayout) findViewById(R.id.i_lay_center)).setPadding(left_margin, 0, 0, 0);

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_main_menu), (int) (12 * widthScale), 0,
				(int) (4 * widthScale), 0);

		// sub_menu
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_sub_menu), 0, 0, 0,
				(int) (144.0f * widthScale), (int) (590 * widthScale), (int) (132 * widthScale));

		// sub_menu
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_sub_menu1), (int) (6.6f * widthScale), 0);

		// up_down_arrow
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_menu_arrow), (int) (54 * widthScale), 0, 0,
				(int) (120 * widthScale), (int) (52 * widthScale), (int) (40 * widthScale));
		// Invalidation is queued on the UI thread after the menu sizes change.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.i_lay_menu).invalidate();
			}
		});

		// next
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_next), (int) (136 * widthScale), (int) (100 * widthScale));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_arrow), (int) (100 * widthScale), (int) (100 * widthScale));

		// txt_Message
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_message), (int) (640 * widthScale), (int) (162 * widthScale));
		// The caption is 25 reference pixels tall in text size, 42 px on a 1080 px screen.
		i_txt_common_alert.setTextSize(0, (int) (25 * widthScale));

		// skip_btn
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_tutorial_skip), (int) (142 * widthScale),
				(int) (62 * widthScale));

		// name_txt_title
		TextView i_txt_avatar_name = (TextView) findViewById(R.id.i_txt_avatar_name);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_txt_avatar_name, (int) (424 * widthScale), (int) (58 * widthScale));
	}

	/**
	 * Builds the tree shop overlay for step 7: the star tabs, the cherry tree thumbnail (step 8's
	 * target), and the action button (step 9's target), with background bitmaps registered on
	 * rmpManager and sizes scaled by mFactorSW.
	 */
	private View getOthTutorialBuyTree() {

		View addView = inflator.inflate(R.layout.oth_tutorial_buy_tree, null);

		// rmp
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_01), R.drawable.btn_shop_star1_off);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_02), R.drawable.btn_shop_star2_on);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_03), R.drawable.btn_shop_star3_off);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_04), R.drawable.btn_shop_star4_off);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_05), R.drawable.btn_shop_star5_off);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_off_06), R.drawable.btn_shop_star6_off);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_thumb_cherry_tree),
				R.drawable.oth_tutorial_cherry_tree);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_lay_btn_cherry_tree),
				R.drawable.bgi_thumbnail_selection);

		// size
		int i;
		// Steps through the integer ids from i_img_off_01 to i_img_off_06, so it sizes the six
		// star images only when those ids are consecutive.
		for (i = R.id.i_img_off_01; i <= R.id.i_img_off_06; i++) {
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, addView.findViewById(i), (int) (90.0 * mFactorSW), (int) (62.0 * mFactorSW));
		}

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_img_thumb_cherry_tree), (int) (144.0 * mFactorSW),
				(int) (126.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_lay_btn_cherry_tree), (int) (154.0 * mFactorSW),
				(int) (136.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_btn_action), (int) (308.0 * mFactorSW),
				(int) (90.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_btn_present), (int) (12.0 * mFactorSW),
				-100000, -100000, -100000,
				(int) (124.0 * mFactorSW), (int) (90.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_btn_rollback), -100000,
				-100000, (int) (12.0 * mFactorSW), -100000,
				(int) (124.0 * mFactorSW), (int) (90.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, addView.findViewById(R.id.i_lay_item_box), -100000,
				(int) (320.0 * mFactorSW));

		addView.findViewById(R.id.i_lay_buttons).setPadding(0, 0, 0, (int) (15.0 * mFactorSW));
		addView.findViewById(R.id.i_lay_btn_cherry_tree).setPadding((int) (5.0 * mFactorSW), (int) (5.0 * mFactorSW), 0,
				0);
		return addView;
	}

	/**
	 * Builds the shopping list overlay for step 11. It sets the header and dona box, the
	 * nine-piece frame (22-unit edges, 46-unit bottom), the cherry thumbnail loaded through
	 * cacheManager, and the buy button that step 12 points at.
	 */
	private View getOthTutorialBuyTree2() {
		View view = inflator.inflate(R.layout.oth_tutorial_buy_tree_2, null);

		rmpManager.addBackgroundBitmap(view.findViewById(R.id.i_lay_header), R.drawable.bgi_list_header_quest);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.i_img_title), R.drawable.bgi_title_shoppinglist);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.i_lay_bgi_dona_box), R.drawable.bgi_dona_box);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_header), -100000, (int) (122 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_title), -100000,
				(int) (5.0 * mFactorSW), -100000, -100000,
				(int) (380.0 * mFactorSW), (int) (68.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_tutorial_skip), (int) (142 * mFactorSW),
				(int) (62 * mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_bgi_dona_box), (int) (15.0 * mFactorSW),
				-100000, (int) (194.0 * mFactorSW), (int) (72.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), -100000,
				-100000, (int) (5.0 * mFactorSW), -100000);
		((TextView) view.findViewById(R.id.i_txt_cur_dona)).setTextSize(0, (int) (25.0 * mFactorSW));
		view.findViewById(R.id.i_txt_total).setPadding(0, 0, 0, (int) (9.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_dona_plus), (int) (58 * mFactorSW),
				(int) (66 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_txt_item_total_count_01),
				-100000, -100000, (int) (15.0 * mFactorSW),
				-100000, (int) (268.0 * mFactorSW), (int) (44.0 * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_item_total_count_01)).setTextSize(0, (int) (24.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_close), -100000,
				(int) (10.0 * mFactorSW), -100000, -100000,
				(int) (72.0 * mFactorSW), (int) (78.0 * mFactorSW));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_top), (int) (15.0 * mFactorSW), 0,
				(int) (15.0 * mFactorSW), 0);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_top_sub), (int) (15.0 * mFactorSW), 0,
				(int) (15.0 * mFactorSW), 0);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), (int) (15.0 * mFactorSW), 0,
				(int) (15.0 * mFactorSW), 0);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_bottom), (int) (15.0 * mFactorSW),
				-100000, (int) (15.0 * mFactorSW), (int) (15.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_middle), (int) (15.0 * mFactorSW),
				-100000, (int) (15.0 * mFactorSW), (int) (40.0 * mFactorSW));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_txt_total), -100000,
				-100000, (int) (336.0 * mFactorSW), (int) (80.0 * mFactorSW));
		view.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55.0 * mFactorSW), 0);
		((TextView) view.findViewById(R.id.i_txt_total)).setTextSize(0, (int) (24.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), -100000,
				-100000, -100000, -100000,
				(int) (208.0 * mFactorSW), (int) (84.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_cherry), (int) (154.0 * mFactorSW),
				(int) (136.0 * mFactorSW));
		// Loads the thumbnail from local storage into the item view's inner ImageView;
		// cacheManager is set only in initScreenAfterLayerReady, so that must run first.
		cacheManager.findFromLocal(mActivity, PC_ItemFolderPolicy.planetImagePathWithName("29_tree"),
				((ItemThumbView) view.findViewById(R.id.i_img_cherry)).getThumbImageView(), true, true, 0, 0);

		((TextView) view.findViewById(R.id.i_txt_item_name)).setTextSize(0, (int) (28.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_txt_item_total_count_02), (int) (116 * mFactorSW),
				(int) (38 * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_item_total_count_02)).setTextSize(0, (int) (25.0 * mFactorSW));
		view.findViewById(R.id.i_txt_item_total_count_02).setPadding(0, 0, (int) (20.0 * mFactorSW), 0);
		((TextView) view.findViewById(R.id.i_txt_purchase_price)).setTextSize(0, (int) (25.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_check), (int) (46.0 * mFactorSW),
				(int) (46.0 * mFactorSW));

		// rmp
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_lt), R.drawable.bg_popuplist_lt);
		// Corner and edge pieces of the list frame; the side pieces reuse the same drawables for
		// the main, sub and bottom sections.
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_mt), R.drawable.bg_popuplist_mt);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_rt), R.drawable.bg_popuplist_rt);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_ml), R.drawable.bg_popuplist_ml);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_mr), R.drawable.bg_popuplist_mr);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_ml_sub), R.drawable.bg_popuplist_ml);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_mr_sub), R.drawable.bg_popuplist_mr);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_ml_btm), R.drawable.bg_popuplist_ml);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_mr_btm), R.drawable.bg_popuplist_mr);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_lb), R.drawable.bg_popuplist_lb);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_mb), R.drawable.bg_popuplist_mb);
		rmpManager.addBackgroundBitmap(view.findViewById(R.id.bg_popuplist_rb), R.drawable.bg_popuplist_rb);

		// bgi_size_scaled
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lt), (int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mt), -100000,
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rt), (int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_sub), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_sub), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_btm), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_btm), (int) (22.0 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), (int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb), -100000,
				(int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), (int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));
		return view;
	}

	/**
	 * Builds the shop menu overlay for step 3, where step 4 points at the second button. Sizes are
	 * fractions of screen width: 0.2875 and 0.3313 of 640 are 184 and 212 reference pixels, giving
	 * 310x357 px buttons on a 1080 px screen.
	 */
	private View getActGeneralShop() {
		View addView = inflator.inflate(R.layout.scr_act_general_shop, null);

		final int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		setBackgroundAssetFilename(addView.findViewById(R.id.i_view_bg),
				PC_ItemFolderPolicy.getImagePathEarnDona("bgi_shop_back"));

		// The back button is sized but disabled, so the player cannot leave the shop while the
		// tutorial runs.
		Button btn = (Button) addView.findViewById(R.id.i_btn_goback);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) btn.getLayoutParams();
		param.width = (int) (screenWidth * 0.0938);
		param.height = (int) (screenWidth * 0.1);
		btn.setLayoutParams(param);
		btn.setEnabled(false);

		// screenWidth / 640 for the dona box, the same factor as mFactorSW.
		double curWidthScale = screenWidth / 640f;

		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_lay_bgi_dona_box), R.drawable.bgi_dona_box);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, addView.findViewById(R.id.i_lay_bgi_dona_box), (int) (15 * curWidthScale),
				-100000, (int) (194 * curWidthScale), (int) (72 * curWidthScale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, addView.findViewById(R.id.i_txt_cur_dona), -100000, -100000,
				(int) (5 * curWidthScale), -100000);
		((TextView) addView.findViewById(R.id.i_txt_cur_dona)).setTextSize(0, (int) (23 * curWidthScale));
		((TextView) addView.findViewById(R.id.i_txt_cur_dona)).setText("50");
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, addView.findViewById(R.id.i_btn_dona_plus), (int) (58 * curWidthScale),
				(int) (66 * curWidthScale));

		int btnLateral = (int) (screenWidth * 0.2875);
		int btnVertical = (int) (screenWidth * 0.3313);

		ImageView img;
		ImageView img_ributton;
		img = (ImageView) addView.findViewById(R.id.i_img_btn_1_1);
		rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_fashion);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_1_1);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);

		img = (ImageView) addView.findViewById(R.id.i_img_btn_1_2);
		rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_colony);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_1_2);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);

		img = (ImageView) addView.findViewById(R.id.i_img_btn_1_3);
		rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_puti);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_1_3);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);

		// The gacha icon and size are applied only when the startup menu setting gachalist is
		// true; its ribbon below is set up either way.
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.gachalist) {
			img = (ImageView) addView.findViewById(R.id.i_img_btn_2_1);
			rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_gacha);
			param = (FrameLayout.LayoutParams) img.getLayoutParams();
			param.width = btnLateral;
			param.height = btnVertical;
			img.setLayoutParams(param);
		}

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_2_1);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);

		img = (ImageView) addView.findViewById(R.id.i_img_btn_2_2);
		rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_kimagure);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);
		// The second and third row buttons and their ribbons are hidden, except the gacha button
		// and its ribbon.
		img.setVisibility(View.GONE);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_2_2);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);
		img_ributton.setVisibility(View.GONE);

		img = (ImageView) addView.findViewById(R.id.i_img_btn_2_3);
		rmpManager.addBackgroundBitmap(img, R.drawable.ico_shop_gousei);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);
		img.setVisibility(View.GONE);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_2_3);
		rmpManager.addBackgroundBitmap(img_ributton, R.drawable.img_shop_new);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);
		img_ributton.setVisibility(View.GONE);

		img = (ImageView) addView.findViewById(R.id.i_img_btn_3_1);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = btnLateral;
		param.height = btnVertical;
		img.setLayoutParams(param);
		img.setVisibility(View.GONE);

		img_ributton = (ImageView) addView.findViewById(R.id.i_img_ribbon_3_1);
		param = (FrameLayout.LayoutParams) img_ributton.getLayoutParams();
		param.width = (int) (screenWidth * 0.1188);
		param.height = (int) (screenWidth * 0.0813);
		param.setMargins((int) (screenWidth * 0.02), 0, 0, 0);
		img_ributton.setLayoutParams(param);
		img_ributton.setVisibility(View.GONE);

		((LinearLayout) addView.findViewById(R.id.i_lay_bottom_btn)).setVisibility(View.GONE);
		// The bottom button bar is hidden before the view is returned.
		return addView;
	}

	/**
	 * Builds the hunger dialog overlay for step 71, sized as fractions of screen width with text
	 * scaled through FONT_RATE; its dona heal button is the arrow target of step 72.
	 */
	private View getOthTutorialHungry() {
		View addView = inflator.inflate(R.layout.oth_tutorial_hungry, null);

		final int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout fra = (FrameLayout) addView.findViewById(R.id.i_lay_pop_hungry);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fra.getLayoutParams();
		param.width = (int) (screenWidth * 0.9595);
		param.height = (int) (screenWidth * 0.8031);
		fra.setLayoutParams(param);

		Button btn = (Button) addView.findViewById(R.id.i_btn_close);
		param = (FrameLayout.LayoutParams) btn.getLayoutParams();
		param.width = (int) (screenWidth * 0.1125);
		param.height = (int) (screenWidth * 0.1219);
		btn.setLayoutParams(param);

		ImageView img = (ImageView) addView.findViewById(R.id.i_img_bg);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_bg), R.drawable.bgi_cure_onaka);
		param = (FrameLayout.LayoutParams) img.getLayoutParams();
		param.width = (int) (screenWidth * 0.9219);
		param.height = (int) (screenWidth * 0.775);
		img.setLayoutParams(param);

		FrameLayout frm = (FrameLayout) addView.findViewById(R.id.i_lay_content);
		param = (FrameLayout.LayoutParams) frm.getLayoutParams();
		param.setMargins((int) (screenWidth * 0.0188), (int) (screenWidth * 0.0281), (int) (screenWidth * 0.0188), 0);
		frm.setLayoutParams(param);

		TextView txtview = (TextView) addView.findViewById(R.id.i_txt_title);
		param = (FrameLayout.LayoutParams) txtview.getLayoutParams();
		param.setMargins(0, (int) (screenWidth * 0.043), 0, 0);
		txtview.setLayoutParams(param);
		// 34 reference pixels scaled to the screen width, 57 px on 1080.
		txtview.setTextSize(0, (int) (34 * (screenWidth * FONT_RATE)));

		LinearLayout lin = (LinearLayout) addView.findViewById(R.id.i_lay_energy_bar_area);
		param = (FrameLayout.LayoutParams) lin.getLayoutParams();
		param.setMargins(0, (int) (screenWidth * 0.1938), 0, 0);
		lin.setLayoutParams(param);

		img = (ImageView) addView.findViewById(R.id.i_img_knife);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_knife), R.drawable.img_knife);
		LinearLayout.LayoutParams paramLin = (LinearLayout.LayoutParams) img.getLayoutParams();
		paramLin.width = (int) (screenWidth * 0.1156);
		paramLin.height = (int) (screenWidth * 0.1125);
		img.setLayoutParams(paramLin);

		lin = (LinearLayout) addView.findViewById(R.id.i_lay_energy_bar);
		paramLin = (LinearLayout.LayoutParams) lin.getLayoutParams();
		paramLin.setMargins((int) (screenWidth * 0.01), (int) (screenWidth * 0.02), 0, 0);
		lin.setLayoutParams(paramLin);

		BubbleProgressBar2 progressBar2 = (BubbleProgressBar2) addView.findViewById(R.id.i_oth_energy_bar);
		paramLin = (LinearLayout.LayoutParams) progressBar2.getLayoutParams();
		paramLin.width = (int) (screenWidth * 0.5581);
		paramLin.height = (int) (screenWidth * 0.0542);
		progressBar2.setLayoutParams(paramLin);
		// The bar's drawn width follows its layout width, 0.5581 of the screen (602 px on 1080).
		progressBar2.setBarWidth(paramLin.width);

		lin = (LinearLayout) addView.findViewById(R.id.i_lay_regenerate_rest);
		param = (FrameLayout.LayoutParams) lin.getLayoutParams();
		param.setMargins((int) (screenWidth * 0.01), 0, 0, 0);
		lin.setLayoutParams(param);

		txtview = (TextView) addView.findViewById(R.id.i_txt_rest_time_label);
		txtview.setTextSize(0, (int) (22 * (screenWidth * FONT_RATE)));

		txtview = (TextView) addView.findViewById(R.id.i_txt_rest_time);
		txtview.setTextSize(0, (int) (22 * (screenWidth * FONT_RATE)));

		txtview = (TextView) addView.findViewById(R.id.i_txt_stomach);
		param = (FrameLayout.LayoutParams) txtview.getLayoutParams();
		param.setMargins(0, 0, (int) (screenWidth * 0.01), 0);
		txtview.setLayoutParams(param);
		txtview.setTextSize(0, (int) (22 * (screenWidth * FONT_RATE)));

		// byDona
		RelativeLayout rel = (RelativeLayout) addView.findViewById(R.id.i_lay_cure_by_dona);
		paramLin = (LinearLayout.LayoutParams) rel.getLayoutParams();
		paramLin.height = (int) (screenWidth * 0.18);
		rel.setLayoutParams(paramLin);
		rel.setPadding((int) (screenWidth * 0.07), 0, (int) (screenWidth * 0.07), 0);

		img = (ImageView) addView.findViewById(R.id.i_img_cure_dona);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_cure_dona), R.drawable.img_cure_dona);
		RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) img.getLayoutParams();
		relParam.width = (int) (screenWidth * 0.1375);
		relParam.height = (int) (screenWidth * 0.1406);
		img.setLayoutParams(relParam);

		txtview = (TextView) addView.findViewById(R.id.i_txt_with_dona);
		txtview.setTextSize(0, (int) (24 * (screenWidth * FONT_RATE)));

		// Target of step 72's arrow; tapping it advances to step 73, which clears this overlay.
		btn = (Button) addView.findViewById(R.id.i_btn_heal_with_dona);
		relParam = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		relParam.width = (int) (screenWidth * 0.2344);
		relParam.height = (int) (screenWidth * 0.1281);
		btn.setLayoutParams(relParam);

		// byFood
		rel = (RelativeLayout) addView.findViewById(R.id.i_lay_cure_by_food);
		paramLin = (LinearLayout.LayoutParams) rel.getLayoutParams();
		paramLin.height = (int) (screenWidth * 0.18);
		rel.setLayoutParams(paramLin);
		rel.setPadding((int) (screenWidth * 0.07), 0, (int) (screenWidth * 0.07), 0);

		img = (ImageView) addView.findViewById(R.id.i_img_cure_food);
		rmpManager.addBackgroundBitmap(addView.findViewById(R.id.i_img_cure_food), R.drawable.img_cure_food);
		relParam = (RelativeLayout.LayoutParams) img.getLayoutParams();
		relParam.width = (int) (screenWidth * 0.1375);
		relParam.height = (int) (screenWidth * 0.1406);
		img.setLayoutParams(relParam);

		txtview = (TextView) addView.findViewById(R.id.i_txt_cure_by_food);
		txtview.setTextSize(0, (int) (24 * (screenWidth * FONT_RATE)));

		btn = (Button) addView.findViewById(R.id.i_btn_food);
		relParam = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		relParam.width = (int) (screenWidth * 0.2344);
		relParam.height = (int) (screenWidth * 0.1281);
		btn.setLayoutParams(relParam);

		// menu
		lin = (LinearLayout) addView.findViewById(R.id.i_lay_menulist);
		param = (FrameLayout.LayoutParams) lin.getLayoutParams();
		param.width = FrameLayout.LayoutParams.MATCH_PARENT;
		param.setMargins(0, (int) (screenWidth * 0.35), 0, 0);
		lin.setLayoutParams(param);

		return addView;
	}
}
