/*
 * Drives the main game screen under Robolectric against a signed-in host, checking what the app
 * does on each engine callback and button against the server's records, the director singleton and
 * the shown views. Each test gets a fresh SignedInHost for the member Mimi, with the tutorial
 * marked done, and stops it afterwards. planet() starts at CoverActivity and waits for the planet
 * handler showing the owner's comment; room(), visitOther() and the dialog helpers build on it, so
 * most tests call planet() first. engine() feeds an action id and JSON into
 * JNIInterface.onLayerActionFromJNI as the native scene would, then lets the UI loop run briefly
 * before anything is asserted.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.protobuf.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.NetRoutes;
import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.proto.CP1TextViewProto;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.MaintenanceActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.avatar.ChangeCostumeUIHandler;
import kr.elbeza.minime.activity.avatar.FaceInventoryHandler;
import kr.elbeza.minime.activity.avatar.FamGroupUIHandler;
import kr.elbeza.minime.activity.avatar.GachaShopUIHandler;
import kr.elbeza.minime.activity.avatar.GalaxyUIHandler;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.avatar.StyleBookHandler;
import kr.elbeza.minime.activity.avatar.RoomUIHandler;
import kr.elbeza.minime.activity.avatar.TutorialUIHandler;
import kr.elbeza.minime.activity.dialog.HungryDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.CP1TextView;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

/** The main game screen's jobs: the planet, the room, the galaxy map, the tutorial, the engine's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	private SignedInHost host;

	@Before
	public void signIn() throws Exception {
		host = new SignedInHost("Mimi");
		// Marking the tutorial done lets the start go straight to the planet; only
		// aNewPlayerIsTaughtByTheTutorialAndMaySkipIt sets it back to false, before it launches
		// anything.
		host.me.tutorialFinished = true;
	}

	@After
	public void stopServer() {
		// JUnit runs this after every test, whether it passed or failed, so each host started in
		// signIn is stopped.
		host.stop();
	}

	private static Object handler(Activity a) {
		// Reads AvatarActivity's private curHandler field by reflection; for any other activity it
		// gives null, so the instanceof checks in the wait predicates stay false until an
		// AvatarActivity is on top.
		return a instanceof AvatarActivity ? ReflectionHelpers.getField(a, "curHandler") : null;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if the
		// activity has no such view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The start with the log-in kept on the device, on to the player's own planet (its owner's profile shown). */
	private AvatarActivity planet() throws Exception {
		host.launch(CoverActivity.class);
		// Waiting on the handler and the owner's comment together means the returned screen
		// already has its profile filled in; the 30-second limit covers the whole start from the
		// cover onward, and on failure the message lists the texts on the top screen.
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> handler(a) instanceof PlanetUIHandler
				&& "Welcome to my planet!".equals(text(a, R.id.i_txt_profile_comment)), 30000));
		return (AvatarActivity) host.top();
	}

	/** From the planet through the door (the engine's ENTER_DOOR) into the room of the planet's owner. */
	private void room() throws Exception {
		// ENTER_DOOR carries no data, so an empty JSON string is passed.
		engine(ALSL_ACTION_ID.ENTER_DOOR, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof RoomUIHandler, 10000));
	}

	/** From my planet to another's, as the visitor list's button sends the player (globalrandom). */
	private User visitOther() throws Exception {
		// Momo has to exist on the server before the list is opened, so that the random visit has
		// another member to land on and the test can read Momo's visits afterwards.
		User other = host.friend("Momo");
		planet().findViewById(R.id.i_btn_visitlist).performClick();
		host.waitFor(CommonListActivity.class, 10000);
		// The visit button can be in the layout before it is shown, so the wait checks isShown and
		// not only that findViewById finds it.
		boolean shown = host.runUntil(a -> a.findViewById(R.id.visit_btn) != null && a.findViewById(R.id.visit_btn).isShown(), 10000);
		assertTrue(AppHost.texts(host.top()).toString(), shown);
		host.top().findViewById(R.id.visit_btn).performClick();
		// The PlanetUIHandler check alone would already hold on the starting planet, so the wait
		// also needs host.started to reach five entries before the other planet counts as reached.
		boolean there = host.runUntil(a -> handler(a) instanceof PlanetUIHandler && host.started.size() >= 5, 10000);
		assertTrue(host.started + " " + AppHost.texts(host.top()), there);
		return other;
	}

	/** What the engine's scene sends when the player does something in it. */
	private void engine(ALSL_ACTION_ID action, String json) throws Exception {
		// The last argument is 0 in every call made here.
		JNIInterface.onLayerActionFromJNI(json, action.value(), 0);
		// A predicate that never holds makes runUntil simply run the loop for 300 ms, so work the
		// callback hands to the UI thread has a chance to run before the caller checks anything.
		host.runUntil(a -> false, 300);
	}

	private Dialog dialog() throws Exception {
		// Waits up to ten seconds for the most recently created dialog to be showing; when a test
		// opens two dialogs in turn, this returns the later one, since only the latest is looked
		// at.
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** The visits the server records at a member's colony, latest first (type 0 planet, 2 touch). */
	private List<Map<String, Object>> visits(User member) {
		// The server's social.visits state maps a member id to that member's visit list and is
		// created empty on first use; get gives null for a member with no visits yet.
		return host.server.<Map<Integer, List<Map<String, Object>>>>state("social.visits", HashMap::new).get(member.mid);
	}

	private List<String> dialogTexts() throws Exception {
		// Collects every text in the latest showing dialog's whole window, so assertions can match
		// a message wherever it sits in the layout.
		return AppHost.texts(dialog().getWindow().getDecorView());
	}

	/** A call the engine makes on its own thread into the text field; the view answers on the UI thread. */
	private byte[] fromEngine(CP1TextView field, Message msg) throws Exception {
		// Wraps the message in an Envelop holding its proto type name, its serialized bytes and
		// receive object 1, the byte form recvFromNative takes.
		byte[] envelop = CP1TextViewProto.Envelop.newBuilder().setMessageName(msg.getDescriptorForType().getName())
				.setMessageBody(msg.toByteString()).setRecvObject(1).build().toByteArray();
		// A one-element array holds the answer because the lambda below may only capture
		// effectively final locals.
		byte[][] answer = new byte[1][];
		// Since the view answers on the UI thread, the call is made from a separate thread while
		// the test thread keeps driving the UI loop below; made on the test thread, the answer
		// would wait on a loop nobody runs.
		Thread engine = new Thread(() -> answer[0] = field.recvFromNative(envelop));
		engine.start();
		// Runs the loop until the engine thread ends or three seconds pass; in the second case
		// answer[0] is still null and the caller's parse fails.
		host.runUntil(a -> !engine.isAlive(), 3000);
		return answer[0];
	}

	@Test
	public void theStartBringsAReturningPlayerToTheirPlanetWithItsMusic() throws Exception {
		planet();
		// The current background music path ends with my_planet.mp3 on the player's own planet
		// and, in the visit test below, with other_planet.mp3 on another's.
		assertTrue(SoundEffectManager.getInstance().getCurrentBgm().endsWith("/my_planet.mp3"));
	}

	@Test
	public void wateringTheTreeCostsStomachAndWorksOnceADay() throws Exception {
		planet();
		// With isForce true no dialog is expected before the watering, unlike the isForce false
		// calls further down which lead to a popup first.
		engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
		// A stomach of 97 and a tree foodcnt of 1 together mark one completed watering, the
		// stomach dropping by the watering's cost.
		assertTrue(host.runUntil(a -> host.me.stomach == 97, 10000));
		assertEquals(1, NetRoutes.colony(host.me).tree.get("foodcnt"));
		// A second watering on the same day is refused with a dialog instead of being charged
		// again.
		engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":true}}");
		assertTrue(dialogTexts().contains("This tree has already been watered today."));
	}

	@Test
	public void harvestingPicksTheChosenNumberOfFruits() throws Exception {
		// Three fruits are put on the tree before the planet loads, so the harvest dialog has
		// three to offer.
		NetRoutes.colony(host.me).tree.put("foodcnt", 3);
		planet();
		engine(ALSL_ACTION_ID.ON_PLANET_HARVEST_START, "{\"data\":{\"intVal\":3}}");
		Dialog count = dialog();
		// Tapping the second apple picks two fruits: foodcnt goes from 3 to 1 and the member's
		// items.I gains item 1 with count 2.
		count.findViewById(R.id.i_img_apple_02).performClick();
		count.findViewById(R.id.i_btn_positive).performClick();
		assertTrue(host.runUntil(a -> Integer.valueOf(1).equals(NetRoutes.colony(host.me).tree.get("foodcnt")), 10000));
		assertEquals(Map.of(1, 2), host.me.data.get("items.I"));
	}

	@Test
	public void aHungryColonianGetsTheHungryPopupWhichHealsForDonaOrLeadsToTheFridge() throws Exception {
		// Stomach 2 is low enough for the hungry popup, and 50 dona is enough to pay for its heal.
		host.me.stomach = 2;
		host.me.donaPay = 50;
		planet();
		// With isForce false the low stomach stops the watering and shows HungryDialog in its
		// place.
		engine(ALSL_ACTION_ID.ON_PLANET_WATER_START, "{\"data\":{\"isForce\":false}}");
		assertTrue(dialog() instanceof HungryDialog);
		// healed for the popup's price (activityparams' dona_cost): the planet's energy bar fills up
		dialog().findViewById(R.id.i_btn_heal_with_dona).performClick();
		View energy = host.top().findViewById(R.id.i_oth_energy_bar);
		assertTrue(host.runUntil(a -> AppHost.texts(energy).contains("100"), 10000));
		// The heal costs 5 dona: 50 becomes 45 both in the director's total and on the server, and
		// the stomach is refilled to 100.
		assertEquals(45, PocketColonyDirector.getInstance().getTotalDona());
		assertEquals(100, host.me.stomach);
		assertEquals(45, host.me.dona());
		// the food cure: the member's dishes, as the fridge shows them
		engine(ALSL_ACTION_ID.GENERAL_HUNGRY, "");
		// GENERAL_HUNGRY reopens the popup directly; its food button opens RecipeActivity on tab
		// 1, while a missing extra would read as the default 0 and fail.
		dialog().findViewById(R.id.i_btn_food).performClick();
		assertEquals(1, host.waitFor(RecipeActivity.class, 10000).getIntent().getIntExtra("ba_recipe_tab", 0));
	}

	/** The shown not-enough-dona dialog's positive button opens the dona shop, whose back returns to the game. */
	private void shopFromLackOfDona() throws Exception {
		// Only the positive button is pressed; the dona shop is then closed with finish, as back
		// would close it.
		dialog().findViewById(R.id.i_btn_positive).performClick();
		host.waitFor(DonaShopActivity.class, 10000).finish();
		// Waiting for AvatarActivity again makes sure the game screen is back on top before the
		// caller sends the next engine callback.
		host.waitFor(AvatarActivity.class, 10000);
	}

	@Test
	public void theNotEnoughDonaDialogsOpenTheDonaShopFromThePlanetTheGalaxyAndTheRoom() throws Exception {
		// Stomach 2 with no dona given, so paying for the heal fails and the not-enough-dona
		// dialog comes up.
		host.me.stomach = 2;
		planet();
		engine(ALSL_ACTION_ID.GENERAL_HUNGRY, "");
		dialog().findViewById(R.id.i_btn_heal_with_dona).performClick();
		shopFromLackOfDona();
		host.top().findViewById(R.id.i_btn_src_map).performClick();
		assertTrue(host.runUntil(a -> handler(a) instanceof GalaxyUIHandler, 10000));
		// ON_LACK_OF_DONUT leads straight to the same dialog from the galaxy map, with no purchase
		// tried first.
		engine(ALSL_ACTION_ID.ON_LACK_OF_DONUT, "");
		shopFromLackOfDona();
		// changed false leaves the galaxy map with no planet change, so the planet handler comes
		// back.
		engine(ALSL_ACTION_ID.ON_EXIT_GALAXY_MAP, "{\"changed\":false}");
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler, 10000));
		room();
		engine(ALSL_ACTION_ID.ON_LACK_OF_DONUT, "");
		shopFromLackOfDona();
	}

	@Test
	public void theVisitorListSendsThePlayerToARandomPlanet() throws Exception {
		User other = visitOther();
		AvatarActivity screen = (AvatarActivity) host.top();
		// The screen shows the default comment, not Mimi's own, so it is the other member's
		// planet.
		assertEquals("Write a message for your visitors.", text(screen, R.id.i_txt_profile_comment));
		assertTrue(SoundEffectManager.getInstance().getCurrentBgm().endsWith("/other_planet.mp3"));
		// The newest visit recorded at Momo's colony is a planet visit.
		assertEquals(0, visits(other).get(0).get("type"));
	}

	@Test
	public void theEnginesTravelMenuVisitsARandomMemberOrOneWhoWateredMyTreeAndGoesHome() throws Exception {
		User momo = host.friend("Momo");
		planet();
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_RANDOM, "");
		// With Momo the only other member, a random trip has to land on Momo's planet; getRoomMid
		// gives whose planet is shown.
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler && PocketColonyDirector.getInstance().getRoomMid() == momo.mid, 10000));
		User nana = host.friend("Nana");
		// A type 1 visit at Mimi's own colony records Nana as having watered the tree, which is
		// what the helper trip picks from.
		Map<String, Object> watered = new HashMap<>();
		watered.put("mid", nana.mid);
		watered.put("type", 1);
		watered.put("actiondate", System.currentTimeMillis());
		host.server.<Map<Integer, List<Map<String, Object>>>>state("social.visits", HashMap::new)
				.computeIfAbsent(host.me.mid, k -> new java.util.ArrayList<>()).add(watered);
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_HELPER, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler && PocketColonyDirector.getInstance().getRoomMid() == nana.mid, 10000));
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_HOME, "");
		// isMyRoom turns true once the trip home has brought back Mimi's own planet.
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler && PocketColonyDirector.getInstance().isMyRoom(), 10000));
	}

	@Test
	public void theEnginesFaceMenuOpensTheFacesWhichLeadOnToTheCostumes() throws Exception {
		planet();
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_ITEM_FACE, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof FaceInventoryHandler, 10000));
		// ON_OPEN_VIEW's target names the view to switch to; fashioninventory brings up the
		// costume changer.
		engine(ALSL_ACTION_ID.ON_OPEN_VIEW, "{\"target\":\"fashioninventory\"}");
		assertTrue(host.runUntil(a -> handler(a) instanceof ChangeCostumeUIHandler, 10000));
	}

	@Test
	public void theColonianSleepsInTheRoomBehindTheDoor() throws Exception {
		planet();
		room();
		// With all three flags true the sleep starts at once; the server stamps updatesleep and
		// the stomach ends at 95.
		engine(ALSL_ACTION_ID.ON_SLEEP_START, "{\"data\":{\"isForce\":true,\"isExist\":true,\"isMove\":true}}");
		assertTrue(host.runUntil(a -> NetRoutes.colony(host.me).updatesleep > 0, 10000));
		assertEquals(95, host.me.stomach);
	}

	@Test
	public void aBathThatIsNotNeededIsConfirmedFirst() throws Exception {
		planet();
		room();
		// isForce false brings a confirmation dialog first; only its positive answer lets the
		// server stamp updatebath.
		engine(ALSL_ACTION_ID.ON_SHOWER_START, "{\"data\":{\"isForce\":false,\"isExist\":true,\"isMove\":true}}");
		dialog().findViewById(R.id.i_btn_positive).performClick();
		assertTrue(host.runUntil(a -> NetRoutes.colony(host.me).updatebath > 0, 10000));
	}

	@Test
	public void aVisitorTouchesAColonianOnceADay() throws Exception {
		User other = visitOther();
		room();
		// After visitOther the room entered is Momo's, so the touch is recorded as a type 2 visit
		// at Momo's colony.
		engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_START, "");
		assertTrue(host.runUntil(a -> visits(other).stream().anyMatch(v -> (Integer) v.get("type") == 2), 10000));
		// A second touch on the same day gets the once-a-day dialog instead of another record.
		engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_START, "");
		assertTrue(dialogTexts().contains("You can touch this colonian only once a day."));
	}

	@Test
	public void theFridgeInTheRoomOpensTheRecipes() throws Exception {
		planet();
		room();
		engine(ALSL_ACTION_ID.ON_ROOM_TOUCH_REFREGERATOR, "");
		assertEquals(1, host.waitFor(RecipeActivity.class, 10000).getIntent().getIntExtra("ba_recipe_tab", 0));
	}

	@Test
	public void aCookLeftByTheRecipesIsCookedInTheRoom() throws Exception {
		// the frying pan and what an omelette takes; the recipes screen's "go home" leaves the cook pending
		host.me.data.put("items.R", new HashMap<>(Map.of(2001, 1)));
		host.me.data.put("items.I", new HashMap<>(Map.of(3001, 2, 3003, 1)));
		// The director holds the pending cook: recipe 2 with cooker item 2001, skill 0, one
		// omelette; entering the room is what starts it.
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		director.setRecipeid(2);
		director.setCookeritemno(2001);
		director.setSkillid(0);
		director.setMakecount(1);
		director.setFoodname("Omelette");
		planet();
		// in the room the cook starts, the engine plays it, the room reports it done
		engine(ALSL_ACTION_ID.ENTER_DOOR, "");
		// One omelette uses up all ingredients, 3001 from 2 to 0 and 3003 from 1 to 0, and adds
		// dish item 4002 with count 1.
		assertTrue(host.runUntil(a -> Map.of(4002, 1).equals(host.me.data.get("items.F")), 10000));
		assertEquals(Map.of(3001, 0, 3003, 0), host.me.data.get("items.I"));
		// the dish goes to the gift list, and on to the message for its receiver
		host.waitFor(CommonListActivity.class, 10000).findViewById(R.id.i_btn_buy).performClick();
		// The gift list's button moves on to a list whose comlistid is PRESENT_MSG, the message
		// for the dish's receiver.
		assertTrue(host.runUntil(a -> a.getIntent().getSerializableExtra("comlistid") == ListId.PRESENT_MSG, 10000));
	}

	@Test
	public void theOwnersProfileOpensOnceTheEngineHasItsTree() throws Exception {
		planet();
		// ON_SHOW_MY_PROFILE opens a ProfileDialog once the planet has loaded.
		engine(ALSL_ACTION_ID.ON_SHOW_MY_PROFILE, "");
		assertTrue(dialog() instanceof ProfileDialog);
	}

	@Test
	public void theEnginesMenusOpenWhatTheyName() throws Exception {
		planet();
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_ITEM_STYLE, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof StyleBookHandler, 10000));
		// The style book opened from the planet is its owner's, so the director's profile mid is
		// Mimi's.
		assertEquals(host.me.mid, PocketColonyDirector.getInstance().getProfileMid());
		engine(ALSL_ACTION_ID.ON_CLOSE_STYLEBOOK, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler, 10000));
		engine(ALSL_ACTION_ID.ON_OPEN_SETTING, "");
		CommonListActivity settings = host.waitFor(CommonListActivity.class, 10000);
		assertEquals(ListId.SETTING, settings.getIntent().getSerializableExtra("comlistid"));
		// Settings are closed with finish before the next menu, so the following engine callback
		// reaches the game screen again.
		settings.finish();
		host.waitFor(AvatarActivity.class, 10000);
		engine(ALSL_ACTION_ID.ON_OPEN_SUB_SOCIAL_FAM, "");
		assertTrue(host.runUntil(a -> handler(a) instanceof FamGroupUIHandler, 10000));
	}

	@Test
	public void theGumballShopFromThePlanetListsEachSeriesOnce() throws Exception {
		planet();
		engine(ALSL_ACTION_ID.ON_SHOW_GACHA, "{\"gachano\":0}");
		// Waits until the handler's private seriesList is both set and non-empty.
		assertTrue(host.runUntil(a -> handler(a) instanceof GachaShopUIHandler
				&& ReflectionHelpers.getField(handler(a), "seriesList") != null
				&& !ReflectionHelpers.<List<?>>getField(handler(a), "seriesList").isEmpty(), 10000));
		// An extra 500 ms lets any later load land before duplicates are counted.
		host.runUntil(a -> false, 500);
		List<GachaM.ListResultData.Series.Item> series = ReflectionHelpers.getField(handler(host.top()), "seriesList");
		// Each seriesid appears once: the list size must equal the count of distinct ids, so items
		// with ids 1, 2, 2, 3, 4 would give 5 against 4 and fail.
		assertEquals(series.size(), series.stream().map(i -> i.seriesid).distinct().count());
	}

	@Test
	public void theMapButtonOpensTheGalaxyWhoseExitLeadsHome() throws Exception {
		planet().findViewById(R.id.i_btn_src_map).performClick();
		assertTrue(host.runUntil(a -> handler(a) instanceof GalaxyUIHandler, 10000));
		// The map button plays sound e_002, checked on SoundEffectManager's private SoundPool
		// through its Robolectric shadow.
		assertTrue(shadowOf(ReflectionHelpers.<SoundPool>getField(SoundEffectManager.getInstance(), "mSoundEffects"))
				.wasResourcePlayed(R.raw.e_002));
		engine(ALSL_ACTION_ID.ON_EXIT_GALAXY_MAP, "{\"changed\":false}");
		assertTrue(host.runUntil(a -> handler(a) instanceof PlanetUIHandler, 10000));
	}

	@Test
	public void backTwiceOnThePlanetLeavesTheGame() throws Exception {
		AvatarActivity screen = planet();
		// The first back only shows the exit toast and leaves the screen running; the second one
		// finishes it.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The loop runs 300 ms so any work queued by the second press has run before isFinishing
		// is read.
		host.runUntil(a -> false, 300);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewPlayerIsTaughtByTheTutorialAndMaySkipIt() throws Exception {
		// Overrides signIn's setting before launching, so the start leads into the tutorial.
		host.me.tutorialFinished = false;
		host.launch(CoverActivity.class);
		assertTrue(host.runUntil(a -> handler(a) instanceof TutorialUIHandler, 30000));
		// The tutorial opens with a dialog to confirm, after which its first text welcomes the
		// player to the planet.
		dialog().findViewById(R.id.i_btn_confirm).performClick();
		assertTrue(host.runUntil(a -> AppHost.texts(a).contains("Welcome to your own planet!"), 5000));
		host.top().findViewById(R.id.i_btn_tutorial_skip).performClick();
		// Skipping asks for confirmation; the positive answer makes the server mark the tutorial
		// finished.
		dialog().findViewById(R.id.i_btn_positive).performClick();
		assertTrue(host.runUntil(a -> host.me.tutorialFinished, 10000));
	}

	@Test
	public void theEnginesTextFieldIsTypedIntoAndReadBack() throws Exception {
		planet();
		// Creates native text view 77 of width 200 and height 40; the same address 77 is used to
		// look it up and to name it in the request below.
		JNIInterface.create_textView(77L, 0, 0, 0, 200, 40, 0, 0xFF000000, 12, 14, "");
		host.runUntil(a -> false, 200);
		JNIInterface.getJniTextView(77L).getEditText().setText("Lulu");
		// the engine checks the name typed in its field: the request reads the field's text
		JNIInterface.request(Variables.RPC_HOST, "/rpc/usr/validname", 5, "{\"viewaddr\":77}", true, false);
		// The validname request names the field by viewaddr 77, and RequestThread caches the
		// field's text under that address, which is what the wait checks.
		assertTrue(host.runUntil(a -> "Lulu".equals(RequestThread.mapTextCache.get(77L)), 5000));

		// the engine's other kind of field: set up, shown, typed into, read back
		CP1TextView field = new CP1TextView();
		// Init sets placeholder Name and a 10-character limit; the text Kiki is then typed
		// straight into the private EditText, and GetText's answer bytes parse back to it.
		fromEngine(field, CP1TextViewProto.Init.newBuilder().setPlaceholder("Name").setMaxLength(10).setInitVisible(true).build());
		fromEngine(field, CP1TextViewProto.Visible.newBuilder().setVisible(true).build());
		ReflectionHelpers.<EditText>getField(field, "_editText").setText("Kiki");
		byte[] answer = fromEngine(field, CP1TextViewProto.GetText.getDefaultInstance());
		assertEquals("Kiki", CP1TextViewProto.GetText.parseFrom(answer).getText());
	}

	@Test
	public void aPlayerWhoPutOffRegisteringIsRemindedTwoDaysLater() throws Exception {
		// "later" was chosen three days ago (the check time is kept in seconds, as the server's time)
		kr.elbeza.minime.utility.ResourcesUtil.saveStringPreference("pk_id_source", "NR");
		kr.elbeza.minime.utility.ResourcesUtil.saveBoolPreference("pk_regist_later", true);
		// The check time is in seconds: now/1000 minus 3 × 24 × 60 × 60 = 259200 seconds, three
		// days back and so past the two-day reminder.
		kr.elbeza.minime.utility.ResourcesUtil.saveLongPreference("pk_user_status_chktime", System.currentTimeMillis() / 1000 - 3 * 24 * 60 * 60);
		planet();
		// Once the planet has loaded, the registration dialog has to be the latest dialog and
		// showing.
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof kr.elbeza.minime.activity.dialog.RegiDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	@Test
	public void theEnginesMessageBoxShowsItsTextAndButtons() throws Exception {
		planet();
		// Title, message, null third argument, a single OK button and last argument 3, the texts
		// as UTF-8 bytes as the native side hands them over.
		JNIInterface.CP1MessageBoxFromJNI("Notice".getBytes("UTF-8"), "Your room is saved.".getBytes("UTF-8"), null,
				new byte[][] {"OK".getBytes("UTF-8")}, 3);
		List<String> shown = dialogTexts();
		assertTrue(shown.toString(), shown.containsAll(List.of("Notice", "Your room is saved.", "OK")));
	}

	@Test
	public void aMaintenanceCheckWithoutItsOwnListenerOpensTheMaintenanceScreen() throws Exception {
		AvatarActivity screen = planet();
		// With the server's maintenance message set, a check given a null listener opens
		// MaintenanceActivity, which shows that message.
		host.server.maintenance = "Back at noon";
		Util.checkMaintenance(screen, null);
		assertTrue(AppHost.texts(host.waitFor(MaintenanceActivity.class, 10000)).contains("Back at noon"));
	}

	@Test
	public void aDownloadTheEngineAsksForWhileAScreenListensIsSavedWhereItAsked() throws Exception {
		// Puts the decoded bytes into the server's files under engine/thumb.png, the path the
		// engine asks for below.
		host.server.files.put("engine/thumb.png", Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mP4sfvCf2TMQLoAAHOdOCEjlJcvAAAAAElFTkSuQmCC"));
		planet();
		File saved = new File(FileUtil.getDownloadRscDir(), "engine/thumb.png");
		// Deleting any saved copy first means a non-zero length can only come from this download.
		saved.delete();
		// the planet's handler listens to the engine now
		JNIInterface.requestDownload(host.server.base() + "/engine/thumb.png", "engine/thumb.png", 12);
		// The file lands at the relative path the engine gave, under FileUtil's download
		// directory.
		assertTrue(host.runUntil(a -> saved.length() > 0, 10000));
	}

	@Test
	public void theEngineSavesTheEditedRoomThroughItsOwnRequest() throws Exception {
		planet();
		room();
		// The engine sends the edited room as JSON: one interior item 501 at grid 3, 4, 0 facing
		// L; the server's roomItems then hold exactly that item.
		JNIInterface.request(Variables.RPC_HOST, "/rpc/room/item/updateroom", 9,
				"{\"items\":[{\"itemseq\":1,\"itemno\":501,\"gridx\":3,\"gridy\":4,\"gridz\":0,\"dir\":\"L\",\"itemtype\":\"interior\"}]}", false, false);
		assertTrue(host.runUntil(a -> NetRoutes.colony(host.me).roomItems.size() == 1, 5000));
		assertEquals(3, NetRoutes.colony(host.me).roomItems.get(0).get("gridx"));
	}
}
