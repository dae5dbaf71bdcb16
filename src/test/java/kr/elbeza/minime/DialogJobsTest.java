/*
 * Checks the app's dialogs under Robolectric from a signed-in host. Each test opens the screen
 * that owns a dialog (settings, sign-up, friend ranking, dona shop, profile opener, shopping list,
 * notices or timeline) and triggers it. It then waits through shown until ShadowDialog's latest
 * dialog has the expected type and is showing. Buttons are clicked, and the result is read from
 * started intents, from host.me, or from the fake server's named state collections such as
 * "social.visits" and "lists.reports". The swipe helper sends raw touch events, seen tests that a
 * view is really visible, and the two text overloads read a TextView from a dialog or an activity.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import gameserver.BillingRoutes;
import gameserver.DialogsRoutes;
import gameserver.User;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CocosNativeActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.FriendRankingActivity;
import kr.elbeza.minime.activity.SigninupActivity;
import kr.elbeza.minime.activity.dialog.BuySeedDialog;
import kr.elbeza.minime.activity.dialog.CServiceMailDialog;
import kr.elbeza.minime.activity.dialog.DonaMagicCardDialog;
import kr.elbeza.minime.activity.dialog.FriendRankingDescDialog;
import kr.elbeza.minime.activity.dialog.MailInfoDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.PaymentCouponPopup;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.activity.dialog.ReportListPopup;
import kr.elbeza.minime.activity.dialog.VipHelpPopup;
import kr.elbeza.minime.activity.dialog.VipPointExplainPopup;
import kr.elbeza.minime.activity.dialog.VipPointListPopup;
import kr.elbeza.minime.activity.dialog.VipStageUpPopup;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import kr.elbeza.minime.activity.list.SettingListHandler;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.view.NumberDrawingView;
import kr.elbeza.minime.view.RecyclableButton;

/** The dialogs: each opens from its caller, shows what it is given and hands its buttons back. */
public class DialogJobsTest extends SignedInTest {

	/** Runs until a dialog of the type is up, and hands it back. */
	private <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
		// Only the latest dialog is tested, so a different dialog opened over the expected one
		// makes the wait fail; the failure message names the top screen and the dialog text.
		assertTrue(host.top() + " " + ListScreens.dialogText(), host.runUntil(a -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theInquiryMenuMailsTheChosenSubjectWithMyProfile() throws Exception {
		// Settings opens with no list type and no intent.
		CommonListActivity settings = ListScreens.open(host, ListId.SETTING, null, null);
		// Asks for CS_INQUIRY + 1 rows, one more than the inquiry row's index, before that index
		// is tapped.
		ListScreens.tap(ListScreens.rows(host, settings, SettingListHandler.CS_INQUIRY + 1), SettingListHandler.CS_INQUIRY);
		Dialog inquiry = shown(CServiceMailDialog.class);

		// The third submit button stands for one subject; its label must appear in the mail's
		// subject line.
		Button payments = inquiry.findViewById(R.id.i_btn_submit_03);
		payments.performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the null read at the
		// end proves that cancel started nothing new.
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(payments.getText()));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ann"));
		assertFalse(inquiry.isShowing());

		// The rows are already loaded now, so the list view is tapped without waiting for them
		// again.
		ListScreens.tap(settings.getListView(), SettingListHandler.CS_INQUIRY);
		shown(CServiceMailDialog.class).findViewById(R.id.l_cancel).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void clearingTheCacheAsksFirstAndOnlyYesClearsAndClosesTheApp() throws Exception {
		// the room, a CocosNativeActivity, has loaded the engine before settings open from it
		Class.forName(CocosNativeActivity.class.getName());
		// 7 marks the resource id: No must leave it at 7, while Yes must reset it to 0.
		CommonServiceLocator.getInstance().setRscId(7);
		CommonListActivity settings = ListScreens.open(host, ListId.SETTING, null, null);
		ListScreens.tap(ListScreens.rows(host, settings, SettingListHandler.CS_CLEAR_CACHE + 1), SettingListHandler.CS_CLEAR_CACHE);
		Dialog ask = shown(NotificationDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains(settings.getString(R.string.l_setting_confirm_clear_cache_msg)));
		ask.findViewById(R.id.i_btn_negative).performClick();
		// One step lets any posted work run, so a clear done on No would show before the checks.
		host.step();
		assertEquals(7, CommonServiceLocator.getInstance().getRscId());
		assertFalse(settings.isFinishing());

		ListScreens.tap(settings.getListView(), SettingListHandler.CS_CLEAR_CACHE);
		shown(NotificationDialog.class).findViewById(R.id.i_btn_positive).performClick();
		// Clearing ends in finish over several posted steps; the loop allows up to 50 and stops as
		// soon as the screen is finishing.
		for (int i = 0; i < 50 && !settings.isFinishing(); i++)
			host.step();
		assertTrue(settings.isFinishing());
		assertEquals(0, CommonServiceLocator.getInstance().getRscId());
	}

	@Test
	public void theSignUpHelpMailsTheLoginInquiry() throws Exception {
		// The sign-up screen is opened with a ba_loading_type extra in its intent.
		Intent register = new Intent().putExtra("ba_loading_type", 10000);
		SigninupActivity signUp = host.open(SigninupActivity.class, register);
		signUp.findViewById(R.id.i_btn_titlebar_r).performClick();
		Dialog inquiry = shown(MailInfoDialog.class);
		// In this screen the inquiry dialog hides its second subject button.
		assertEquals(View.GONE, inquiry.findViewById(R.id.i_btn_submit_02).getVisibility());

		Button cannotLogIn = inquiry.findViewById(R.id.i_btn_submit_01);
		cannotLogIn.performClick();
		Intent mail = shadowOf(signUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(cannotLogIn.getText()));
	}

	@Test
	public void aFriendsRankingRowShowsTheirWeekAndVisitsTheirPlanet() throws Exception {
		User bob = host.friend("Bob");
		// The badge storage is set up and given an empty BadgeM before the ranking screen opens.
		BadgeUtil.getInstance().initStorage(RuntimeEnvironment.getApplication());
		BadgeUtil.getInstance().saveBadgeInfo(new BadgeM());
		FriendRankingActivity ranking = host.open(FriendRankingActivity.class, new Intent());
		// the list is put in when the first page comes
		assertTrue(host.runUntil(a -> ranking.findViewById(R.id.i_lst_ranking_list) != null, 10000));
		ListView list = ranking.findViewById(R.id.i_lst_ranking_list);
		// Two rows: the signed-in user and the one friend.
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));

		// nobody has points yet: I come first, then Bob
		list.getAdapter().getView(1, null, list).performClick();
		Dialog desc = shown(FriendRankingDescDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains("Bob"));
		// The visit button must open the avatar screen and close the dialog.
		desc.findViewById(R.id.i_btn_visit_friend).performClick();
		host.waitFor(AvatarActivity.class, 10000);
		assertFalse(desc.isShowing());
		// the server counts my visit on Bob's planet
		Map<Integer, List<Map<String, Object>>> visits = host.server.state("social.visits", java.util.HashMap::new);
		// The visits state maps each visited user's mid to a list of visit records, and each
		// record holds the visitor's mid.
		assertTrue(visits.get(bob.mid).stream().anyMatch(v -> v.get("mid").equals(host.me.mid)));
	}

	/** A swipe across the dialog, from x0 to x1. */
	private static void swipe(Dialog d, float x0, float x1) {
		// All three events share a down time of t and are 10 ms apart at y 300. They go straight
		// to Dialog.onTouchEvent, so the dialog's own gesture handling gets them.
		long t = SystemClock.uptimeMillis();
		d.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		// The move passes through the midpoint, (500 + 100) / 2 = 300 for a left swipe, before
		// lifting at x1.
		d.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		d.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 300, 0));
	}

	/** The picture is shown and not cut off by its frame. */
	private static boolean seen(Dialog d, int id) {
		// isShown also checks that every ancestor is visible, and getGlobalVisibleRect returns
		// false when the view is clipped away entirely.
		return d.findViewById(id).isShown() && d.findViewById(id).getGlobalVisibleRect(new Rect());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theDonaShopsVipHelpStageAndPointPopupsShowMyVipState() throws Exception {
		// Fills the display metrics in PC_Variables before the shop and its popups are built.
		PC_Variables.getDisplayMetrics(RuntimeEnvironment.getApplication());
		// 40 days back is always before the start of the current month, since no month has more
		// than 31 days.
		long lastMonth = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
		// vipPoints hands back the user's live list on the server, so the two records added below
		// are what the shop will fetch: 30 earned (type C) and 10 used (type U).
		List<Map<String, Object>> points = DialogsRoutes.vipPoints(host.server, host.me);
		points.add(Map.of("type", "C", "count", 30, "createtime", lastMonth, "hdesc", "Bought 60 donuts"));
		points.add(Map.of("type", "U", "count", 10, "createtime", lastMonth + 1000, "hdesc", "Lounge gift"));
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		ListView tiers = shop.findViewById(R.id.i_dona_price_list);
		assertTrue(host.runUntil(a -> tiers.getAdapter() != null, 10000));

		shop.findViewById(R.id.i_btn_vip_help).performClick();
		Dialog help = shown(VipHelpPopup.class);
		// The help pager starts on page 1.
		assertEquals(shop.getString(R.string.vip_help_page, 1), text(help, R.id.i_txt_page));
		swipe(help, 500, 100);
		assertEquals(shop.getString(R.string.vip_help_page, 2), text(help, R.id.i_txt_page));
		// From page 2, two swipes back give 1 and then 10, so going back from the first page wraps
		// to the last, page 10.
		swipe(help, 100, 500);
		swipe(help, 100, 500);
		assertEquals(shop.getString(R.string.vip_help_page, 10), text(help, R.id.i_txt_page));
		help.findViewById(R.id.i_btn_close).performClick();
		assertFalse(help.isShowing());

		// this month's stage 10: the stage-up popup names the next one, and its button opens that stage's help page
		shop.findViewById(R.id.i_btn_view_vip_benefit).performClick();
		Dialog stage = shown(VipStageUpPopup.class);
		// The intro names stage 20, the one after the user's stage 10.
		assertTrue(text(stage, R.id.i_txt_intro).contains(((VipStageUpPopup) stage).getStageName(20)));
		stage.findViewById(R.id.i_btn_goto).performClick();
		// The goto button opens the help popup again, this time on page 4.
		assertEquals(shop.getString(R.string.vip_help_page, 4), text(shown(VipHelpPopup.class), R.id.i_txt_page));

		shop.findViewById(R.id.i_lay_vip_bar).performClick();
		Dialog list = shown(VipPointListPopup.class);
		ListView rows = list.findViewById(R.id.listView);
		// The wait covers both the adapter and the expiry line, which is shown only once the
		// points have been loaded.
		assertTrue(host.runUntil(a -> rows.getAdapter() != null && list.findViewById(R.id.textView_extinct_date).getVisibility() == View.VISIBLE, 10000));
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Bought 60 donuts"));
		// it opens on the points earned: that tab is on, the used one off
		assertTrue(seen(list, R.id.i_img_get_point_on) && seen(list, R.id.i_img_used_point_off)
				&& !seen(list, R.id.i_img_get_point_off) && !seen(list, R.id.i_img_used_point_on));
		// last month's 30 points less the 10 used lapse at this month's end
		assertTrue(text(list, R.id.textView_extinct_date), text(list, R.id.textView_extinct_date).endsWith(shop.getString(R.string.vip_point_extinct_2, 20)));
		// Switching to the used tab fills the same ListView with a new adapter, so the first row
		// then holds the used record.
		list.findViewById(R.id.used_point).performClick();
		assertTrue(host.runUntil(a -> rows.getAdapter() != null, 10000));
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Lounge gift"));
		assertTrue(seen(list, R.id.i_img_used_point_on) && seen(list, R.id.i_img_get_point_off)
				&& !seen(list, R.id.i_img_used_point_off) && !seen(list, R.id.i_img_get_point_on));

		list.findViewById(R.id.i_img_explain).performClick();
		shown(VipPointExplainPopup.class).findViewById(R.id.i_img_close).performClick();
		// Closing the explanation popup must leave the point list underneath it still open.
		assertTrue(list.isShowing());
	}

	@Test
	public void aMembersProfileShowsThemAndItsVisitButtonTakesMeToTheirPlanet() throws Exception {
		// A new user who is not a friend, given a nickname and a star sign before the profile is
		// fetched.
		User carol = host.server.newUser();
		carol.nickname = "Carol";
		carol.starsignid = 3;
		EngineMenus.planet(host);
		// the talk screens open a profile this way; the engine then draws its tree
		host.launch(ProfileDialogOpenerActivity.newIntent(host.top(), carol.mid, 0, false));
		host.waitFor(ProfileDialogOpenerActivity.class, 10000);
		Dialog profile = shown(ProfileDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains("Carol"));

		profile.findViewById(R.id.i_btn_right).performClick();
		assertFalse(profile.isShowing());
		Map<Integer, List<Map<String, Object>>> visits = host.server.state("social.visits", java.util.HashMap::new);
		// The visit record is written when the move to the planet reaches the server, so it is
		// polled; containsKey guards the lookup, since the map has no entry for a user until their
		// first visit.
		assertTrue(host.runUntil(a -> visits.containsKey(carol.mid) && visits.get(carol.mid).stream().anyMatch(v -> v.get("mid").equals(host.me.mid)), 10000));
		host.waitFor(AvatarActivity.class, 10000);
	}

	@Test
	public void myOwnProfileOnMyPlanetTakesMeIntoMyRoom() throws Exception {
		EngineMenus.planet(host);
		host.launch(ProfileDialogOpenerActivity.newIntent(host.top(), host.me.mid, 0, false));
		host.waitFor(ProfileDialogOpenerActivity.class, 10000);
		shown(ProfileDialog.class).findViewById(R.id.i_btn_right).performClick();
		// On my own planet the same button moves into the room: the engine handler becomes a
		// RoomUIHandler, and the director's room mid is mine.
		assertTrue(host.runUntil(a -> EngineMenus.handler(a) instanceof kr.elbeza.minime.activity.avatar.RoomUIHandler, 10000));
		assertEquals(host.me.mid, PocketColonyDirector.getInstance().getRoomMid());
	}

	@Test
	public void aSeedsCountIsSetInItsPopupAndThatManyAreBought() throws Exception {
		// With 100 dona on the server and that balance stored in the director, buying 3 seeds at
		// 20 each must leave 40.
		host.me.donaPay = 100;
		// the loading screen reads the dona balance before any shop is opened
		PocketColonyDirector.getInstance().setAmount((AmountVo) SignedInHost.call(new BillThread("/rpc/bill/dona/myDonaBalance")).getResultData());
		CommonItemM seed = new CommonItemM();
		seed.itemno = 8001;
		seed.itemname = "Tomato seed";
		seed.itemtype = "plant";
		// btype "R" is the key under which the server files the bought item, checked as "items.R"
		// at the end.
		seed.btype = "R";
		seed.price = 20;
		CommonItemM.CommonItemList basket = new CommonItemM.CommonItemList();
		basket.add(seed);
		// what a shop's buy button hands on (AbstractShopUIHandler), for the room's seeds
		CommonListActivity list = ListScreens.open(host, ListId.SHOPPING_LIST, null, new Intent().putExtra("ba_shopping_list", basket)
				.putExtra("ba_check_list", false).putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT).putExtra("ba_shop_mode", true));
		// Waits for the one seed row.
		ListView rows = ListScreens.rows(host, list, 1);
		View row = rows.getAdapter().getView(0, null, rows);

		// closing the popup keeps the count it opened with
		row.findViewById(R.id.i_img_plus_seed_count).performClick();
		Dialog count = shown(BuySeedDialog.class);
		count.findViewById(R.id.i_btn_seed_count_plus).performClick();
		// Plus and then close: the count stays at 1, so the total stays 1 × 20 = "20".
		count.findViewById(R.id.i_btn_close_pop).performClick();
		assertEquals("20", text(list, R.id.i_txt_total));

		row.findViewById(R.id.i_img_plus_seed_count).performClick();
		count = shown(BuySeedDialog.class);
		count.findViewById(R.id.i_btn_seed_count_plus).performClick();
		count.findViewById(R.id.i_btn_seed_count_plus).performClick();
		// The popup opens on the row's count of 1, and two presses make 3, so the confirm button
		// shows 3 × 20 = 60.
		assertEquals(list.getString(R.string.m_seed_item_total_count, 60), text(count, R.id.i_btn_confirm));
		count.findViewById(R.id.i_btn_confirm).performClick();
		// Confirming copies the count into the row, and the list total becomes 60.
		assertEquals("3", ((TextView) row.findViewById(R.id.i_txt_item_total_count)).getText().toString());
		assertEquals("60", text(list, R.id.i_txt_total));

		list.findViewById(R.id.i_btn_buy).performClick();
		ListScreens.press(host, R.id.i_btn_positive);
		assertTrue(ListScreens.until(host, list::isFinishing));
		// 100 − 60 = 40 dona left, and item 8001 is held three times.
		assertEquals(40, host.me.dona());
		assertEquals(Map.of(8001, 3), host.me.data.get("items.R"));
	}

	/**
	 * Overload of text for a view found in an activity instead of a dialog.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aMagicCardIsOfferedWhenTheShopOpensAndUsedOnlyWhenAccepted() throws Exception {
		BillingRoutes.Bill bill = BillingRoutes.bill(host.me);
		// Sets the bill's magic-card expiry an hour ahead, which makes the shop offer the card
		// when it opens.
		ReflectionHelpers.setField(bill, "magicCardUntil", System.currentTimeMillis() + 3600 * 1000);
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		// declined, the shop lists its donuts without the card and opens on its default package tab
		shown(DonaMagicCardDialog.class).findViewById(R.id.i_btn_cancel).performClick();
		TextView packagePrice = shop.findViewById(R.id.text_btn_buy_package);
		// A visible package price with text means the shop went on to its package tab after the
		// card was declined.
		assertTrue(host.runUntil(a -> packagePrice.isShown() && packagePrice.getText().length() > 0, 10000));
		// Declining must not turn the card on.
		assertFalse(ReflectionHelpers.<Boolean>getField(bill, "magicCardInUse"));
		shop.finish();

		shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		shown(DonaMagicCardDialog.class).findViewById(R.id.i_btn_ok).performClick();
		ListView tiers = shop.findViewById(R.id.i_dona_price_list);
		// Accepted, the shop lists 6 donut tiers, and the bill marks the card as in use.
		assertTrue(host.runUntil(a -> tiers.isShown() && tiers.getAdapter() != null && tiers.getAdapter().getCount() == 6, 10000));
		assertTrue(ReflectionHelpers.<Boolean>getField(bill, "magicCardInUse"));
	}

	@Test
	public void theCouponBoxListsMyCouponsAndClearsItsNewMark() throws Exception {
		// the dona shop as the room's dona button opens it, once its tiers are listed
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		ListView tiers = shop.findViewById(R.id.i_dona_price_list);
		assertTrue(host.runUntil(a -> tiers.getAdapter() != null && tiers.getAdapter().getCount() == 6, 10000));
		// The new mark is visible before the coupon box opens and hidden after it has been opened.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.i_img_new).getVisibility());
		shop.findViewById(R.id.i_img_pay_coupon).performClick();
		Dialog box = shown(PaymentCouponPopup.class);
		ListView coupons = box.findViewById(R.id.listView);
		// One coupon, so the empty picture is hidden.
		assertEquals(1, coupons.getAdapter().getCount());
		assertEquals(View.GONE, box.findViewById(R.id.i_img_emtpy).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.i_img_new).getVisibility());
		box.findViewById(R.id.i_img_close).performClick();
		assertFalse(box.isShowing());
	}

	@Test
	public void aPostIsReportedWithTheReasonPickedInTheReportList() throws Exception {
		User bob = host.friend("Bob");
		// A friend's post in the public board state, category 7, with an empty comment list.
		Map<String, Object> post = new java.util.LinkedHashMap<>(Map.of("tno", 1, "mid", bob.mid, "btx", "Buy cheap donuts here!",
				"ct", System.currentTimeMillis(), "comments", new java.util.ArrayList<>(), "catid", 7));
		host.server.<Map<Integer, Object>>state("social.bbs", java.util.LinkedHashMap::new).put(1, post);
		CommonListActivity timeline = ListScreens.open(host, ListId.MYNEWS_LIST, ListType.TYPE_PULL_LIST, null);
		ListScreens.rowWith(host, timeline.getListView(), "Bob").performClick();
		CommonListActivity comments = ListScreens.topList(host, timeline);
		// Waits until the post's text shows on the comment screen before reporting.
		ListScreens.waitText(host, "Buy cheap donuts here!");

		comments.findViewById(R.id.btn_coment_report).performClick();
		Dialog reasons = shown(ReportListPopup.class);
		ListView list = reasons.findViewById(R.id.listView);
		assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("Spam"));
		// Row 0, "Spam", is the reason picked; the server receives it as notifyReason 1.
		ListScreens.tap(list, 0);
		reasons.findViewById(R.id.btn_report).performClick();
		// The report is sent only after the confirmation dialog's positive button.
		ListScreens.press(host, R.id.i_btn_positive);
		List<Map<String, Object>> reports = host.server.state("lists.reports", java.util.ArrayList::new);
		// The report reaches the server asynchronously, so the test polls for it.
		assertTrue(host.runUntil(a -> !reports.isEmpty(), 10000));
		assertEquals(1, ((Number) reports.get(0).get("notifyReason")).intValue());
		assertEquals(1, ((Number) reports.get(0).get("tno")).intValue());
	}

	@Test
	public void aNoticesLinksOpenTheWebPageOrTheShopTheyName() throws Exception {
		// The notice's HTML holds a game link; it starts a second ago and ends a day later.
		Map<String, Object> notice = new java.util.HashMap<>(Map.of("infoseq", 3, "title", "Petit package week", "appid", 0,
				"detail", "<html><body>Tickets every day. <a href='pokecolo://donashop/petit'>Buy</a></body></html>",
				"starttime", System.currentTimeMillis() - 1000, "endtime", System.currentTimeMillis() + 86400000L, "popupyn", "N", "npcid", 0,
				"npcname", "", "is_new", true));
		host.server.state("lists.notices", () -> List.of(notice));
		CommonListActivity notices = ListScreens.open(host, ListId.NOTICE_LIST, null, null);
		ListScreens.tap(ListScreens.rows(host, notices, 1), 0);
		Dialog shown = shown(kr.elbeza.minime.activity.dialog.FullScreenNotificationDialog.class);
		android.webkit.WebView page = shown.findViewById(R.id.i_web_comment);
		// The WebViewClient is taken from the shadow so that URLs can be handed to it directly,
		// without a page load.
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();

		// a page elsewhere opens in the app's browser over the notice
		client.shouldOverrideUrlLoading(page, "http://pocketcolony.example/petit");
		Dialog browser = shown(kr.elbeza.minime.activity.dialog.WebBrowserDialog.class);
		// The app's browser loads exactly the URL it was handed, with universal access from file
		// URLs off.
		assertEquals("http://pocketcolony.example/petit", shadowOf((android.webkit.WebView) browser.findViewById(R.id.i_webbrowser)).getLastLoadedUrl());
		assertFalse(((android.webkit.WebView) browser.findViewById(R.id.i_webbrowser)).getSettings().getAllowUniversalAccessFromFileURLs());
		browser.findViewById(R.id.i_btn_close).performClick();
		// Closing the browser leaves the notice showing.
		assertTrue(shown.isShowing());

		// the game's own link closes the notice, and the list hands the shop it names to the game screen
		client.shouldOverrideUrlLoading(page, "pokecolo://donashop/petit");
		// The game link closes the notice and finishes the list with result code 7. Its last path
		// segment goes back in upper case, "petit" becoming "PETIT".
		assertFalse(shown.isShowing());
		assertTrue(notices.isFinishing());
		assertEquals(7, shadowOf(notices).getResultCode());
		assertEquals("PETIT", shadowOf(notices).getResultIntent().getStringExtra("ba_packageType"));
	}

	/** The dona shop, once its donut tiers are listed, and the donut count of its first tier. */
	private NumberDrawingView firstDonutCount() throws InterruptedException {
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		ListView tiers = shop.findViewById(R.id.i_dona_price_list);
		// A child count above zero means the rows are laid out, not only given an adapter, so
		// getChildAt(0) exists.
		assertTrue(host.runUntil(a -> tiers.getAdapter() != null && tiers.getChildCount() > 0, 10000));
		return tiers.getChildAt(0).findViewById(R.id.i_txt_donut_count);
	}

	@Test
	public void aDonutCountDrawnInDigitPicturesWidensForALongerNumber() throws Exception {
		NumberDrawingView count = firstDonutCount();
		// The prefix picks the set of digit pictures the view draws.
		count.setPrefix("ico_npc_rect");
		count.setDrawText("12");
		// laid out once, as the list does when it binds the row
		count.requestLayout();
		assertTrue(host.runUntil(a -> count.getWidth() > 0, 2000));
		// Width for two digits; four digits must be exactly twice this, which holds only if each
		// digit adds the same width and nothing fixed is added.
		int two = count.getWidth();
		count.setDrawText("1234");
		assertTrue(host.runUntil(a -> count.getWidth() == 2 * two, 2000));
	}

	@Test
	public void aDisabledCloseButtonShowsItsDisabledPicture() throws Exception {
		// the close button the login stamp popup makes: pressed, enabled and disabled pictures
		RecyclableButton close = new RecyclableButton(RuntimeEnvironment.getApplication());
		// Takes an id of 0, then three drawables; the first and last are the same picture.
		close.setBackground(0, R.drawable.btn_pop_close_off_login, R.drawable.btn_pop_close_on, R.drawable.btn_pop_close_off_login);
		close.setEnabled(false);
		Bitmap shown = ((BitmapDrawable) close.getBackground().getCurrent()).getBitmap();
		// getCreatedFromResId tells which resource the current state's bitmap was decoded from:
		// disabled shows btn_pop_close_off_login, and enabled shows btn_pop_close_on.
		assertEquals(R.drawable.btn_pop_close_off_login, shadowOf(shown).getCreatedFromResId());
		close.setEnabled(true);
		shown = ((BitmapDrawable) close.getBackground().getCurrent()).getBitmap();
		assertEquals(R.drawable.btn_pop_close_on, shadowOf(shown).getCreatedFromResId());
	}
}
