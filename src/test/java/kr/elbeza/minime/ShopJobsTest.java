package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import gameserver.BillingRoutes;
import gameserver.TalkRoutes;
import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CollaboTicketShopActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.FBAskForHelpActivity;
import kr.elbeza.minime.activity.GachaCollectionActivity;
import kr.elbeza.minime.activity.GachaListWithTabActivity;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.activity.avatar.CardBookUIHandler;
import kr.elbeza.minime.activity.avatar.FamGroupCreateUIHandler;
import kr.elbeza.minime.activity.avatar.FamGroupDetailEditUIHandler;
import kr.elbeza.minime.activity.avatar.FamGroupUIHandler;
import kr.elbeza.minime.activity.avatar.FashionShopHandler;
import kr.elbeza.minime.activity.avatar.FbGachaUIHandler;
import kr.elbeza.minime.activity.avatar.GachaShopUIHandler;
import kr.elbeza.minime.activity.avatar.GeneralShopUIHandler;
import kr.elbeza.minime.activity.avatar.GumballTicketShopUIHandler;
import kr.elbeza.minime.activity.avatar.LuckyBagShopUIHandler;
import kr.elbeza.minime.activity.avatar.MarketHandler;
import kr.elbeza.minime.activity.avatar.PlanetStyleBookHandler;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.avatar.RentalFinishUIHandler;
import kr.elbeza.minime.activity.avatar.RoomUIHandler;
import kr.elbeza.minime.activity.avatar.StyleBookHandler;
import kr.elbeza.minime.activity.dialog.ShopRentalNotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.BaseThread;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.view.CommonShopList;
import kr.elbeza.minime.view.PagingListView;

/**
 * The shop and event screens over the main game screen, each from the app's start: my
 * planet, then the way the code opens the screen. The engine's scenes are not drawn here; where
 * the player acts in one, or one of its animations ends, the test sends the scene's event.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	private SignedInHost host;

	@Before
	public void signIn() throws Exception {
		host = new SignedInHost("Ann");
		host.me.tutorialFinished = true;
		host.me.donaPay = 500;
	}

	@After
	public void stop() throws InterruptedException {
		// the requests still under way answer in their own test, not in the next
		assertTrue(host.runUntil(a -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BaseThread), 10000));
		host.stop();
	}

	// ------------------------------------------------------------ playing the app

	private static Object handler(Activity a) {
		return a instanceof AvatarActivity ? ReflectionHelpers.getField(a, "curHandler") : null;
	}

	private <T> T screen(Class<T> type) throws InterruptedException {
		assertTrue("at " + handler(host.top()) + " " + AppHost.texts(host.top()), host.runUntil(a -> type.isInstance(handler(a)), 20000));
		host.step();
		return type.cast(handler(host.top()));
	}

	/** The engine's scene tells the screen what happened in it. */
	private void engine(ALSL_ACTION_ID action, String json, int tag) {
		JNIInterface.onLayerActionFromJNI(json, action.value(), tag);
		host.step();
	}

	private void engine(ALSL_ACTION_ID action, String json) {
		engine(action, json, 0);
	}

	private void tap(int id) {
		host.top().findViewById(id).performClick();
		host.step();
	}

	private boolean showing(String text) {
		return AppHost.texts(host.top()).stream().anyMatch(t -> t.contains(text));
	}

	/** The dialog up last that has the button, once there is one. */
	private Dialog dialogWith(int button) throws InterruptedException {
		assertTrue(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(ShopJobsTest::texts).collect(Collectors.toList()).toString(),
				host.runUntil(a -> upWith(button) != null, 10000));
		return upWith(button);
	}

	private static Dialog upWith(int button) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(button) != null
					&& shown.get(i).findViewById(button).getVisibility() == View.VISIBLE)
				return shown.get(i);
		return null;
	}

	private void press(int button) throws InterruptedException {
		dialogWith(button).findViewById(button).performClick();
		host.step();
	}

	private static String texts(Dialog d) {
		return AppHost.texts(d.getWindow().getDecorView()).toString();
	}

	private <T extends Activity> T started(Class<T> type) throws InterruptedException {
		return host.waitFor(type, 10000);
	}

	/** The dona or collabo ticket shop the app opened, once its list has come (no answer of it outlives the test). */
	private <T extends Activity> T shop(Class<T> type, String list) throws InterruptedException {
		T shop = started(type);
		assertTrue(host.runUntil(a -> ReflectionHelpers.getField(shop, list) != null
				&& ReflectionHelpers.getField(shop, "loadingDialog") == null, 10000));
		return shop;
	}

	private DonaShopActivity donaShop() throws InterruptedException {
		return shop(DonaShopActivity.class, "publicDonaList");
	}

	/** The launcher, the auto-login and the loading screen bring me to my planet. */
	private PlanetUIHandler planet() throws Exception {
		host.launch(CoverActivity.class);
		return screen(PlanetUIHandler.class);
	}

	/** The planet's shop button opens the general shop (the engine's scene with the shop icons). */
	private GeneralShopUIHandler generalShop() throws Exception {
		planet();
		tap(R.id.i_btn_shop);
		return screen(GeneralShopUIHandler.class);
	}

	private void shopIcon(String type) {
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"iconbtn\",\"type\":\"" + type + "\"}");
	}

	// ------------------------------------------------------------ the gumball shop

	/** Runs until the shop's list has come from the server (the engine then draws its icons). */
	private void listed(Object shop) throws InterruptedException {
		assertTrue(host.runUntil(a -> ReflectionHelpers.getField(shop, "topList") != null
				&& !((List<?>) ReflectionHelpers.getField(shop, "topList")).isEmpty(), 10000));
	}

	/** The shop's gumball icon; the engine draws the machines' icons, then the first is picked. */
	private GachaShopUIHandler gumballShop() throws Exception {
		generalShop();
		shopIcon("S_GACHA");
		GachaShopUIHandler shop = screen(GachaShopUIHandler.class);
		listed(shop);
		assertTrue(host.runUntil(a -> (Boolean) ReflectionHelpers.getField(shop, "isGachaDataOK"), 10000));
		return shop;
	}

	private Map<Integer, Integer> items(User u, String kind) {
		return u.data.containsKey("items." + kind) ? (Map<Integer, Integer>) u.data.get("items." + kind) : new HashMap<>();
	}

	@Test
	public void aGumballSpinWithDonaGivesTheCapsulesItemAndMovesTheSeriesPrice() throws Exception {
		gumballShop();
		// the new machine of the first tab is in a series: its first spin costs 50 instead of 100
		assertTrue(AppHost.texts(host.top()).toString(), showing("500") && showing("First spin"));
		tap(R.id.gumball_doaction);
		press(R.id.i_btn_positive);
		// the answer is in: the balance shown is less the first step's price
		assertTrue(host.runUntil(a -> showing("450"), 10000));
		Dialog result = dialogWith(R.id.i_btn_gacha_buy_dona);
		assertEquals(1, items(host.me, "U").size() + items(host.me, "R").size() + items(host.me, "P").size());
		assertTrue(texts(result), texts(result).contains("Play again for 70 dona?"));
		assertTrue(showing("450"));
	}

	@Test
	public void withATicketTheMachineAsksTicketOrDonaAndATicketSpinKeepsTheDona() throws Exception {
		BillingRoutes.bill(host.me).gachaTickets = 1;
		gumballShop();
		assertEquals("1", ((TextView) host.top().findViewById(R.id.i_txt_gacha_ticket_count)).getText().toString());
		tap(R.id.gumball_doaction);
		press(R.id.i_btn_gacha_buy_ticket);
		TextView count = host.top().findViewById(R.id.i_txt_gacha_ticket_count);
		assertTrue(host.runUntil(a -> count.getText().toString().equals("0"), 10000));
		dialogWith(R.id.i_btn_gacha_buy_dona);
		assertEquals(500, host.me.dona());
		assertEquals(0, BillingRoutes.bill(host.me).gachaTickets);
		assertEquals(1, ((List<?>) host.me.data.get("gacha.ticketuse")).size());
	}

	@Test
	public void theSeriesLastDiscountBringsItsBonusBeforeTheResult() throws Exception {
		// two discounted spins were made before: the third and last costs 90 and brings the bonus
		host.me.data.put("shops.series", new HashMap<>(Map.of(1, 2)));
		gumballShop();
		tap(R.id.gumball_doaction);
		press(R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> showing("410"), 10000));
		// the engine has fetched the bonus's picture
		Dialog bonus = dialogWith(R.id.i_btn_negative);
		assertEquals(1, (int) items(host.me, "R").getOrDefault(6005, 0));
		bonus.findViewById(R.id.i_btn_negative).performClick();
		host.step();
		// then the capsule's own result
		dialogWith(R.id.i_btn_gacha_buy_dona);
	}

	@Test
	public void tooLittleDonaForASpinLeadsToTheDonaShop() throws Exception {
		host.me.donaPay = 20;
		gumballShop();
		tap(R.id.gumball_doaction);
		press(R.id.i_btn_positive);
		press(R.id.i_btn_positive);
		donaShop();
		assertEquals(20, host.me.dona());
	}

	@Test
	public void theCollectionButtonShowsTheMachinesPrizesWithTheirOdds() throws Exception {
		gumballShop();
		tap(R.id.i_btn_gacha_collection);
		GachaCollectionActivity collection = started(GachaCollectionActivity.class);
		assertEquals(1007, collection.getIntent().getIntExtra("ba_gacha_no", 0));
		assertEquals(4, PocketColonyDirector.getInstance().getArrayListObject().size());
	}

	// ------------------------------------------------------------ the lucky bag shop

	@Test
	public void aLuckyBagGivesItsItemsAndOneBagFewerIsLeft() throws Exception {
		generalShop();
		shopIcon("S_LUCKY");
		listed(screen(LuckyBagShopUIHandler.class));
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> showing("30"), 10000));
		tap(R.id.i_btn_action);
		press(R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> showing("29"), 10000));
		// one page for each of the bag's three items
		Dialog result = dialogWith(R.id.i_btn_next);
		assertTrue(texts(result), texts(result).contains("Result 1 / 3"));
		assertEquals(380, host.me.dona());
		int got = 0;
		for (String kind : new String[] {"U", "R", "P"})
			for (int n : items(host.me, kind).values())
				got += n;
		assertEquals(3, got);
	}

	/** The lucky bag shop's list shows each bag with its picture (from the app's resource files). */
	@Test
	public void theLuckyBagsAreShownWithTheirPictures() throws Exception {
		PagingListView bags = luckyBags();
		View page = bags.getAdapter().getView(0, null, bags);
		assertEquals(View.VISIBLE, page.findViewById(R.id.i_img_content).getVisibility());
	}

	/** My planet's shop button, then the lucky bag shop's icon, until the shop has its list; its list of bags. */
	private PagingListView luckyBags() throws Exception {
		generalShop();
		shopIcon("S_LUCKY");
		LuckyBagShopUIHandler shop = screen(LuckyBagShopUIHandler.class);
		listed(shop);
		assertTrue(host.runUntil(a -> ReflectionHelpers.getField(shop, "topListAdapter") != null, 10000));
		return ((CommonShopList) ReflectionHelpers.getField(shop, "commonShopList")).getTopListView();
	}

	/** A finger goes down at x0, moves to x1 in steps of the given size, and lets go (y in the first row). */
	private static void drag(View list, float x0, float x1, float step) {
		float y = list.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (float x = x0; step != 0 && Math.abs(x1 - x) > Math.abs(step); )
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x += step, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** A tap on a bag picks it; a slow drag, or a tap beside the bags (on the arrow), picks none. */
	@Test
	public void onlyATapOnABagPicksIt() throws Exception {
		PagingListView bags = luckyBags();
		assertTrue(host.runUntil(a -> bags.getAdapter() != null && bags.getWidth() > 0, 10000));
		// the page of 4 x 2 bags is centred, with a margin at each side
		int margin = (bags.getWidth() - ((PagingListView.PagingListAdapter) bags.getAdapter()).getPageViewWidth()) / 2;
		int cell = (bags.getWidth() - 2 * margin) / 4;
		drag(bags, margin + cell * 1.5f, margin + cell * 1.5f, 0);
		host.step();
		assertTrue(AppHost.texts(host.top()).toString(), showing("10 left"));
		// back to the first bag, a few pixels at a time
		drag(bags, margin + cell * 1.5f, margin + cell * 0.5f, -bags.getWidth() / 100f);
		host.step();
		drag(bags, margin / 2f, margin / 2f, 0);
		host.step();
		assertTrue(showing("10 left") && !showing("30 left"));
	}

	@Test
	public void aLuckyBagSoldOutMeanwhileIsRefusedWithTheServersMessage() throws Exception {
		generalShop();
		shopIcon("S_LUCKY");
		listed(screen(LuckyBagShopUIHandler.class));
		// others bought the last bags while the shop was open
		host.server.<Map<Integer, Integer>>state("shops.luckybag.remain", HashMap::new).put(1, 0);
		tap(R.id.i_btn_action);
		press(R.id.i_btn_positive);
		Dialog refused = dialogWith(R.id.i_btn_negative);
		assertTrue(texts(refused), texts(refused).contains("sold out"));
		assertEquals(500, host.me.dona());
	}

	// ------------------------------------------------------------ the friends' gumball

	/** Bob, Cat and Dan answered my help request on their phones. */
	private void threeFriendsHelped() {
		List<Map<String, Object>> helps = host.server.state("fbgacha.helps", ArrayList::new);
		for (String name : new String[] {"Bob", "Cat", "Dan"})
			helps.add(new HashMap<>(Map.of("from", host.me.mid, "to", host.friend(name).mid, "fbname", "Ann",
					"time", System.currentTimeMillis(), "helped", true)));
	}

	private FbGachaUIHandler friendsGumball() throws Exception {
		generalShop();
		shopIcon("S_FBGACHA");
		FbGachaUIHandler fb = screen(FbGachaUIHandler.class);
		// the first visit explains how friends help; closing it fetches the machine again
		press(R.id.i_btn_confirm);
		assertTrue(host.runUntil(a -> ReflectionHelpers.getField(fb, "infoData") != null && !(Boolean) ReflectionHelpers.getField(fb, "nowLoading"), 10000));
		return fb;
	}

	@Test
	public void threeFriendsHelpTurnTheFriendsGumballOnce() throws Exception {
		threeFriendsHelped();
		// Ann linked her Facebook account before
		ResourcesUtil.saveStringPreference("fb_id", "ann.fb");
		FbGachaUIHandler fb = friendsGumball();
		tap(R.id.i_btn_gacha_purchase);
		assertTrue(host.runUntil(a -> (Boolean) ReflectionHelpers.getField(fb, "isSuccess"), 10000));
		press(R.id.i_btn_confirm);
		List<Map<String, Object>> helps = host.server.state("fbgacha.helps", ArrayList::new);
		assertTrue(helps.stream().allMatch(h -> Boolean.TRUE.equals(h.get("used"))));
		assertEquals(1, items(host.me, "U").size() + items(host.me, "P").size());
	}

	@Test
	public void friendsGumballTicketsAndHelpRequests() throws Exception {
		// a friends' gumball ticket from an event
		List<Map<String, Object>> tickets = new ArrayList<>();
		host.me.data.put("fbgacha.tickets", tickets);
		tickets.add(new HashMap<>(Map.of("ticketname", "Friends ticket", "tickettype", "F", "ticketseq", 1)));
		friendsGumball();
		assertEquals("1", ((TextView) host.top().findViewById(R.id.i_txt_gacha_ticket_count)).getText().toString());
		// with a ticket the price button spins at once
		tap(R.id.i_btn_gacha_cash_purchase);
		TextView count = host.top().findViewById(R.id.i_txt_gacha_ticket_count);
		assertTrue(host.runUntil(a -> count.getText().toString().equals("0"), 10000));
		assertTrue(tickets.isEmpty());
		press(R.id.i_btn_confirm);
		// without Facebook, asking friends for help leads to linking it
		tap(R.id.i_lay_helper_1);
		press(R.id.i_btn_positive);
		CommonListActivity account = started(CommonListActivity.class);
		assertEquals(ListId.SETTING_FB_ACCOUNT, account.getIntent().getSerializableExtra("comlistid"));
		account.finish();
		host.step();
		ResourcesUtil.saveStringPreference("fb_id", "ann.fb");
		tap(R.id.i_lay_helper_1);
		started(FBAskForHelpActivity.class);
	}

	@Test
	public void twoHelpersAreNotEnoughForASpin() throws Exception {
		threeFriendsHelped();
		host.server.<List<Map<String, Object>>>state("fbgacha.helps", ArrayList::new).remove(2);
		ResourcesUtil.saveStringPreference("fb_id", "ann.fb");
		friendsGumball();
		tap(R.id.i_btn_gacha_purchase);
		Dialog cannot = dialogWith(R.id.i_btn_negative);
		assertTrue(texts(cannot), texts(cannot).contains(host.top().getString(R.string.friend_gumball_cannot_spin_err)));
		assertFalse(host.me.data.containsKey("shops.fbgacha.spins"));
	}

	// ------------------------------------------------------------ the other shops

	@Test
	public void theGumballTicketShopOpensFromThePlanetAndGoesBack() throws Exception {
		planet();
		tap(R.id.i_btn_gachaset);
		screen(GumballTicketShopUIHandler.class);
		assertEquals(PC_Variables.ScreenId.SCENE_GUMBALL_TICKET_SHOP, PocketColonyDirector.getInstance().myScreenId);
		engine(ALSL_ACTION_ID.ON_BACK_BUTTON, "");
		screen(PlanetUIHandler.class);
	}

	@Test
	public void aPremiumMemberWhoStaysInTheDonaOrCollaboShopCanStillLeaveItLater() throws Exception {
		generalShop();
		engine(ALSL_ACTION_ID.ON_OPEN_COLLABO_TICKET_SHOP, "");
		CollaboTicketShopActivity collabo = shop(CollaboTicketShopActivity.class, "ticketModel");
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"donabuy\"}");
		for (Activity shop : new Activity[] { donaShop(), collabo }) {
			kr.elbeza.minime.service.startup.DonaPremiumM premium = new kr.elbeza.minime.service.startup.DonaPremiumM();
			premium.premiumno = 20;
			PocketColonyDirector.getInstance().setDonaPremium(premium);
			// the notice's left button keeps the shop open, and a later back asks again
			shop.onBackPressed();
			press(R.id.i_btn_negative);
			assertFalse(shop.isFinishing());
			shop.onBackPressed();
			press(R.id.i_btn_positive);
			assertTrue(shop.isFinishing());
		}
	}

	@Test
	public void theGeneralShopLinksToTheDonaAndCollaboTicketShopsAndSendsInteriorToTheRoom() throws Exception {
		generalShop();
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"donabuy\"}");
		donaShop().finish();
		host.step();
		engine(ALSL_ACTION_ID.ON_OPEN_COLLABO_TICKET_SHOP, "");
		CollaboTicketShopActivity collabo = shop(CollaboTicketShopActivity.class, "ticketModel");
		assertTrue(vipButtonsClear(collabo));
		collabo.finish();
		host.step();
		// interior items are bought in the room: the shop offers to go there
		shopIcon("S_INTERIOR");
		press(R.id.i_btn_positive);
		screen(RoomUIHandler.class);
		assertEquals(host.me.mid, PocketColonyDirector.getInstance().getRoomMid());
	}

	@Test
	public void theMarketCountsWhatWasSoldAndOpensTheRecipeAndMedalLists() throws Exception {
		planet();
		tap(R.id.i_btn_market);
		screen(MarketHandler.class);
		engine(ALSL_ACTION_ID.ON_MARKET_SOLD_CNT, "{\"data\":{\"soldcnt\":7}}");
		assertEquals(7, PocketColonyDirector.getInstance().getPlanetInfo().marketsoldcnt);
		engine(ALSL_ACTION_ID.ON_SHOW_RECIPE_LIST, "{\"data\":{\"target\":\"INGREDIENT\"}}");
		RecipeActivity recipes = started(RecipeActivity.class);
		assertEquals(2, recipes.getIntent().getIntExtra("ba_recipe_tab", 0));
		recipes.finish();
		host.step();
		engine(ALSL_ACTION_ID.ON_SHOW_MEDAL_LIST, "");
		CommonListActivity medals = started(CommonListActivity.class);
		assertEquals(ListId.MEDALGROUP_LIST, medals.getIntent().getSerializableExtra("comlistid"));
		medals.finish();
		host.step();
		engine(ALSL_ACTION_ID.ON_CLOSE_MARKET, "");
		screen(PlanetUIHandler.class);
	}

	// ------------------------------------------------------------ the shops' pictures

	private static boolean drawn(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable() != null;
	}

	@Test
	public void theDonaShopShowsItsBackButtonAndTheMembersVipLevelFromTheAppsPictures() throws Exception {
		// 35,000 won charged this month: VIP stage 30, whose level pictures the shop names at run time
		BillingRoutes.bill(host.me).monthCharging = 35000;
		generalShop();
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"donabuy\"}");
		DonaShopActivity shop = donaShop();
		assertTrue(host.runUntil(a -> drawn(shop, R.id.i_btn_back) && drawn(shop, R.id.i_img_vip_level)
				&& drawn(shop, R.id.i_img_next_level), 10000));
		assertTrue(vipButtonsClear(shop));
	}

	/** The VIP benefit and help buttons show, with the level progress below them, not over them. */
	private static boolean vipButtonsClear(Activity a) {
		Rect progress = new Rect(), benefit = new Rect(), help = new Rect();
		a.findViewById(R.id.i_lay_level_progress).getGlobalVisibleRect(progress);
		return a.findViewById(R.id.i_btn_view_vip_benefit).getGlobalVisibleRect(benefit) && a.findViewById(R.id.i_btn_vip_help).getGlobalVisibleRect(help)
				&& !Rect.intersects(progress, benefit) && !Rect.intersects(progress, help);
	}

	@Test
	public void theGumballListsShopBannerShowsThePictureTheServerAnswersForAFileItLacks() throws Exception {
		GachaListWithTabActivity list = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_ITEM_LIST, GachaListWithTabActivity.class);
		assertTrue(host.runUntil(a -> drawn(list, R.id.i_btn_gacha_shop_banner), 10000));
	}

	// ------------------------------------------------------------ event screens

	/** The planet's answer lists the running events (their buttons on the planet). */
	private void events(String... links) {
		ArrayList<PlanetM.EventInfos> infos = new ArrayList<>();
		for (String link : links) {
			PlanetM.EventInfos e = new PlanetM.EventInfos();
			e.linkurl = link;
			e.eventid = "e" + infos.size();
			infos.add(e);
		}
		PocketColonyDirector.getInstance().getPlanetInfo().eventinfos = infos;
	}

	@Test
	public void anEventButtonOpensTheEventsShop() throws Exception {
		planet();
		events("event://shop/festa");
		tap(R.id.i_btn_xmas);
		screen(GeneralShopUIHandler.class);
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"exit\"}");
		screen(PlanetUIHandler.class);
	}

	@Test
	public void anEventPagesShopLinkOpensTheFashionShopWhereTheColonianTriesClothesOn() throws Exception {
		planet();
		events("http://pocketcolony.example/event/spring");
		tap(R.id.i_btn_xmas);
		// the event's web page links to the fashion shop
		Dialog page = dialogWith(R.id.i_webbrowser);
		android.webkit.WebView web = page.findViewById(R.id.i_webbrowser);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pokecolo://shop/list?s=fashion");
		host.step();
		screen(FashionShopHandler.class);
		// the colonian wears what the player picked in the engine's fitting room
		engine(ALSL_ACTION_ID.ON_SET_AVATAR_ITEM_COMPLETE, "{\"items\":[{\"itemno\":5005,\"itemtype\":\"hair\"},{\"itemno\":5006,\"itemtype\":\"top\"}]}");
		List<?> worn = PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist;
		assertEquals(2, worn.size());
		engine(ALSL_ACTION_ID.ON_BACK_BUTTON, "");
		screen(PlanetUIHandler.class);
	}

	// ------------------------------------------------------------ the free trial (the shops' rental)

	/** The server grants Ann an hour's free trial of the shops: her planet opens in rental mode. */
	private void rental() throws Exception {
		host.server.freeTrialSeconds = 3600;
		planet();
		assertTrue(PocketColonyDirector.getInstance().isShopRental);
	}

	@Test
	public void inTheFreeTrialTheShopWelcomesTheMemberWithItsRentalNotice() throws Exception {
		rental();
		tap(R.id.i_btn_shop);
		screen(GeneralShopUIHandler.class);
		// the shop's scene, open in rental mode, asks for its welcome: two pages, a tap each
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"first_rental_dlg\"}");
		Dialog notice = dialogWith(R.id.id_pop_show_rental_lay);
		assertTrue(notice instanceof ShopRentalNotificationDialog);
		String first = texts(notice);
		notice.findViewById(R.id.id_pop_show_rental_lay).performClick();
		assertFalse(first.equals(texts(notice)));
		notice.findViewById(R.id.id_pop_show_rental_lay).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void inTheFreeTrialTheWizardsFashionShopWelcomesTheColonianToTryClothesOn() throws Exception {
		rental();
		// the planet's trial wizard leads to the fashion shop, which explains the try-on
		engine(ALSL_ACTION_ID.ON_SHOW_WIZARD_FASHION, "");
		screen(FashionShopHandler.class);
		assertTrue(dialogWith(R.id.id_pop_show_rental_lay) instanceof ShopRentalNotificationDialog);
		engine(ALSL_ACTION_ID.ON_SET_AVATAR_ITEM_COMPLETE, "{\"items\":[{\"itemno\":5005,\"itemtype\":\"hair\"}]}");
		assertEquals(1, PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.size());
	}

	@Test
	public void endingTheFreeTrialShowsTheRentalFinishAndThePlanetComesBackWithoutIt() throws Exception {
		rental();
		// the market opens after the trial: the planet offers to end it now
		tap(R.id.i_btn_market);
		press(R.id.i_btn_ok);
		screen(RentalFinishUIHandler.class);
		assertTrue(host.me.data.containsKey("shops.trialend"));
		// the finish scene's wizard ends: my planet again, out of rental mode
		engine(ALSL_ACTION_ID.ON_FINISH_TRIAL_WIZARD, "");
		screen(PlanetUIHandler.class);
		assertFalse(PocketColonyDirector.getInstance().isShopRental);
		assertFalse(PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.freetrial);
	}

	// ------------------------------------------------------------ from a member's profile

	/** A member's profile, opened as the talk and friend screens open it; the engine has drawn its tree. */
	private Dialog profile(User bob) throws Exception {
		bob.starsignid = 3;
		planet();
		host.launch(ProfileDialogOpenerActivity.newIntent(host.top(), bob.mid, 0, false));
		ProfileDialogOpenerActivity opener = host.waitFor(ProfileDialogOpenerActivity.class, 10000);
		assertTrue(host.runUntil(a -> (Integer) ReflectionHelpers.getField(opener, "dialogId") != 0, 10000));
		return dialogWith(R.id.i_btn_pop_fashion);
	}

	@Test
	public void aProfilesStyleBooksOpenOverTheGameScreenAndCloseBackToIt() throws Exception {
		User bob = host.friend("Bob");
		profile(bob).findViewById(R.id.i_btn_pop_fashion).performClick();
		host.step();
		screen(StyleBookHandler.class);
		assertEquals(bob.mid, PocketColonyDirector.getInstance().getProfileMid());
		engine(ALSL_ACTION_ID.ON_CLOSE_STYLEBOOK, "");
		screen(PlanetUIHandler.class);
		host.step();
		profile(bob).findViewById(R.id.i_btn_pop_planet_fashion).performClick();
		host.step();
		screen(PlanetStyleBookHandler.class);
		engine(ALSL_ACTION_ID.ON_BACK_BUTTON, "");
		screen(PlanetUIHandler.class);
	}

	@Test
	public void aProfilesCardBookExplainsItselfAndEndingTheTrialThereShowsTheRentalFinish() throws Exception {
		host.server.freeTrialSeconds = 3600;
		User bob = host.friend("Bob");
		profile(bob).findViewById(R.id.i_btn_popup_cardbook).performClick();
		host.step();
		screen(CardBookUIHandler.class);
		engine(ALSL_ACTION_ID.ON_OPEN_CARDBOOK_INFO_POPUP, "");
		Dialog info = dialogWith(R.id.i_txt_title);
		assertTrue(texts(info), texts(info).contains(host.top().getString(R.string.l_cardbook_title)));
		info.dismiss();
		// the card book's trial notice: ending the trial now
		engine(ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE, "{\"action\":\"stop_rental_dlg\"}");
		dialogWith(R.id.i_btn_ok).findViewById(R.id.i_btn_ok).performClick();
		// the finish scene comes up while my planet loads under it (the planet then replaces it)
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !(handler(host.top()) instanceof RentalFinishUIHandler)
				&& System.currentTimeMillis() < end;)
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		assertTrue(handler(host.top()) instanceof RentalFinishUIHandler);
		looper.runOneTask();
		assertTrue(host.me.data.containsKey("shops.trialend"));
		engine(ALSL_ACTION_ID.ON_FINISH_TRIAL_WIZARD, "");
		screen(PlanetUIHandler.class);
	}

	/** Bob's profile shows his fam's mark; it opens the fam scene, where I may create mine. */
	private void famOfBob() throws Exception {
		User bob = host.friend("Bob");
		TalkRoutes.createFam(host.server, bob, "Bob's fam");
		profile(bob).findViewById(R.id.i_btn_pop_fam_mark).performClick();
		host.step();
		screen(FamGroupUIHandler.class);
	}

	@Test
	public void myFamIsCreatedWithANameAnIntroductionAndAnUploadedMarkAndItsDetailEdited() throws Exception {
		famOfBob();
		// the fam scene offers to create one
		engine(ALSL_ACTION_ID.ON_FAM_DIALOG_MESSAGE, "{\"data\":{\"action\":\"create\"}}");
		screen(FamGroupCreateUIHandler.class);
		((EditText) host.top().findViewById(R.id.i_fam_edt_message)).setText("Sunny fam");
		((EditText) host.top().findViewById(R.id.id_fam_edit_introduce)).setText("We water trees every day.");
		// the mark: a picture from the album, cut by the device's crop screen
		tap(R.id.id_fam_group_make_mark);
		press(R.id.i_btn_positive_1);
		Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(host.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		host.step();
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*");
		File cut = new File(kr.elbeza.minime.utility.FileUtil.getDownloadRscDir() + "fam_cropped_image@2x.png");
		cut.getParentFile().mkdirs();
		Files.write(cut.toPath(), "the cut picture".getBytes());
		shadowOf(host.top()).receiveResult(crop, Activity.RESULT_OK, new Intent());
		host.step();
		assertEquals(cut.getPath(), PocketColonyDirector.getInstance().markImgPath);
		tap(R.id.id_fam_mkfam_btn);
		press(R.id.i_btn_positive);
		Dialog created = dialogWith(R.id.i_btn_negative);
		assertTrue(texts(created), texts(created).contains("Sunny fam"));
		assertTrue(texts(created), texts(created).contains(host.top().getString(R.string.fam_group_create_dialog_title)));
		TalkRoutes.Fam fam = TalkRoutes.famOf(host.server, host.me);
		assertEquals("We water trees every day.", fam.famdetail);
		assertTrue(host.server.files.containsKey("upload/FAMMARK/" + fam.markimg + ".png"));
		assertEquals(200, host.me.dona());
		created.findViewById(R.id.i_btn_negative).performClick();
		screen(FamGroupUIHandler.class);

		// the fam scene's edit button: the introduction as the server has it, changed and saved
		engine(ALSL_ACTION_ID.ON_FAM_DETAIL_EDIT, "");
		screen(FamGroupDetailEditUIHandler.class);
		EditText detail = host.top().findViewById(R.id.id_fam_edit_detail_bottom);
		assertTrue(host.runUntil(a -> detail.getText().toString().equals("We water trees every day."), 10000));
		// a word typed before the text is an unsaved change: back asks first, and "no" stays
		detail.getText().insert(0, "Hi! ");
		tap(R.id.back_button);
		assertTrue(texts(dialogWith(R.id.i_btn_positive)).contains(host.top().getString(R.string.fam_group_create_edit)));
		press(R.id.i_btn_negative);
		detail.setText("We water trees and cook together.");
		tap(R.id.fam_selector_btn_upload_button);
		dialogWith(R.id.i_btn_negative);
		assertEquals("We water trees and cook together.", fam.famdetail);
	}

	@Test
	public void aMarkPictureSwappedBackForTheDefaultMarkIsNotUsed() throws Exception {
		famOfBob();
		engine(ALSL_ACTION_ID.ON_FAM_DIALOG_MESSAGE, "{\"data\":{\"action\":\"create\"}}");
		screen(FamGroupCreateUIHandler.class);
		((EditText) host.top().findViewById(R.id.i_fam_edt_message)).setText("Sunny fam");
		((EditText) host.top().findViewById(R.id.id_fam_edit_introduce)).setText("We water trees every day.");
		// a picture from the album is cut, then the default mark is chosen instead
		tap(R.id.id_fam_group_make_mark);
		press(R.id.i_btn_positive_1);
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"),
				Activity.RESULT_OK, new Intent().setData(picked));
		host.step();
		File cut = new File(kr.elbeza.minime.utility.FileUtil.getDownloadRscDir() + "fam_cropped_image@2x.png");
		cut.getParentFile().mkdirs();
		Files.write(cut.toPath(), "the cut picture".getBytes());
		shadowOf(host.top()).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"), Activity.RESULT_OK, new Intent());
		host.step();
		tap(R.id.id_fam_group_make_mark);
		press(R.id.i_btn_negative_1);
		tap(R.id.id_fam_mkfam_btn);
		press(R.id.i_btn_positive);
		dialogWith(R.id.i_btn_negative);
		assertEquals("", TalkRoutes.famOf(host.server, host.me).markimg);
	}

	@Test
	public void aFamNeedsANameAndAnIntroductionAnd300Dona() throws Exception {
		host.me.donaPay = 299;
		famOfBob();
		engine(ALSL_ACTION_ID.ON_FAM_DIALOG_MESSAGE, "{\"data\":{\"action\":\"create\"}}");
		screen(FamGroupCreateUIHandler.class);
		((EditText) host.top().findViewById(R.id.i_fam_edt_message)).setText(" \n ");
		tap(R.id.id_fam_mkfam_btn);
		Dialog missing = dialogWith(R.id.i_btn_negative);
		assertTrue(texts(missing), texts(missing).contains(host.top().getString(R.string.fam_group_create_failed)));
		missing.dismiss();
		((EditText) host.top().findViewById(R.id.i_fam_edt_message)).setText("Sunny fam");
		tap(R.id.id_fam_mkfam_btn);
		press(R.id.i_btn_positive);
		donaShop();
		assertNull(TalkRoutes.famOf(host.server, host.me));
	}
}
