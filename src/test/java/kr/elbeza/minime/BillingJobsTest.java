/*
 * Tests each money path of the app under a signed-in SignedInHost. These are the dona shop, the
 * package tab, the ticket and collabo shops, purchases the engine starts, the price lookup, the
 * web payment page and the forced update. The store is the static InAppBillingService.service. Its
 * default refuses to sell, and PaidStore takes its place when a test needs a purchase to go
 * through. Tests check the dialogs, the member's balance and BillingRoutes' records on the server.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.BillingRoutes;
import kr.elbeza.minime.activity.CollaboTicketShopActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.GetPriceFromAppStoreActivity;
import kr.elbeza.minime.activity.PaymentWebActivity;
import kr.elbeza.minime.activity.TicketShopActivity;
import kr.elbeza.minime.activity.sub.VersionCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.utility.billing.BillingManager;
import kr.elbeza.minime.utility.billing.BillingUtility;

/** Shops that take money: the dona shop, the ticket shops and the purchases native code asks for. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
	/**
	 * Made anew for each test, signed in as the member Ann.
	 */
	private SignedInHost host;

	/**
	 * The store set to paid, for these tests only: it sells through its purchase screen (played by
	 * the test) and may hold a purchase bought earlier and not yet consumed.
	 */
	static class PaidStore extends InAppBillingService {
		/**
		 * The product and developer payload of the last buy request. pay() uses them to build the
		 * purchase the store hands back.
		 */
		String sku;
		String payload;
		/**
		 * Purchases made and not yet consumed. A copy-on-write list lets the test add to it while
		 * the app reads it and consumes from it.
		 */
		final List<String> owned = new CopyOnWriteArrayList<>();

		/**
		 * The purchase JSON. The token is "token-" plus the payload, so consumePurchase can find
		 * this entry by the token's text.
		 */
		static String purchase(String sku, String payload) {
			return "{\"orderId\":\"GPA.1\",\"packageName\":\"kr.elbeza.minime\",\"productId\":\"" + sku
					+ "\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"" + payload
					+ "\",\"purchaseToken\":\"token-" + payload + "\"}";
		}

		/**
		 * Records the request and answers with response code 0 and a PendingIntent. Starting it
		 * shows up as the intent-sender request that pay() waits for.
		 */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			this.sku = sku;
			this.payload = developerPayload;
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"),
					PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		/**
		 * Adds the owned purchases to the default answer, with one signature per purchase so the
		 * two lists stay the same length.
		 */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
			ArrayList<String> signatures = new ArrayList<>();
			for (String p : owned)
				signatures.add("signature");
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		/**
		 * Removes every owned entry whose JSON holds the token and answers 0; when none holds it,
		 * the default store's answer is given.
		 */
		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.removeIf(p -> p.contains(purchaseToken)) ? 0 : super.consumePurchase(apiVersion, packageName, purchaseToken);
		}

		/** The purchase screen: the member pays, and the store hands back the purchase. */
		void pay(AppHost host) throws InterruptedException {
			// A null product means the product that was bought.
			pay(host, null);
		}

		/** The same, but the store hands back a purchase of another product. */
		void pay(AppHost host, String product) throws InterruptedException {
			// Waits until the top screen has started the buy intent, then answers that screen with
			// the request code it used.
			assertTrue(host.runUntil(a -> shadowOf(a).getLastIntentSenderRequest() != null, 10000));
			Activity shop = host.top();
			// The purchase is also kept as owned, so it stays until the app consumes it.
			owned.add(purchase(product == null ? sku : product, payload));
			Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", owned.get(owned.size() - 1))
					.putExtra("INAPP_DATA_SIGNATURE", "signature");
			shadowOf(shop).callOnActivityResult(shadowOf(shop).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
		}
	}

	@Before
	public void signIn() throws Exception {
		host = new SignedInHost("Ann");
		// Loads the display metrics with the application before any shop opens; views such as
		// BubbleProgressBarMain later read them through a null context.
		PC_Variables.getDisplayMetrics(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		// Puts a fresh default store back, so a PaidStore set in one test is not used by the next.
		InAppBillingService.service = new InAppBillingService();
		host.stop();
	}

	/** The texts of every dialog shown so far, oldest first. */
	private static String dialogs() {
		// Dialogs that were already closed still count, so a message that flashed briefly is found
		// too.
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs())
			sb.append(AppHost.texts(d.getWindow().getDecorView()));
		return sb.toString();
	}

	private void waitDialog(String text) throws InterruptedException {
		if (!host.runUntil(a -> dialogs().contains(text), 10000))
			throw new AssertionError("no dialog with \"" + text + "\": " + dialogs());
	}

	/** Lets the app run until the activity has closed (it may be the last one). */
	private boolean closes(Activity activity) throws InterruptedException {
		// At most 500 steps with 20 ms sleeps between them. isDestroyed is checked because AppHost
		// destroys finishing activities during step, the last one included.
		for (int i = 0; i < 500 && !activity.isDestroyed(); i++) {
			host.step();
			Thread.sleep(20);
		}
		return activity.isDestroyed();
	}

	/** Opens the dona shop on its dona tab, as the room's dona button does, and waits for the tiers. */
	private ListView openDonaShop() throws InterruptedException {
		// The DONUT package argument opens the shop on its dona tab.
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		ListView list = shop.findViewById(R.id.i_dona_price_list);
		// Waits for the adapter to hold all six tiers.
		if (!host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 10000))
			throw new AssertionError("no dona tiers: " + AppHost.texts(shop) + dialogs());
		return list;
	}

	/** Buys tier pos of the list without a coupon (the member holds the welcome coupon, so the chooser asks). */
	private void buy(ListView list, int pos) throws InterruptedException {
		buy(list, pos, false);
	}

	private void buy(ListView list, int pos, boolean withCoupon) throws InterruptedException {
		// getView with no view to reuse builds a new row for that position, and its buy background
		// is clicked.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.i_img_buy_button_bg).performClick();
		if (withCoupon) {
			// The coupon chooser has been opened once a dialog with the i_img_button view is
			// newest.
			assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.i_img_button) != null, 10000));
			ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
			// Picks the first coupon in the chooser.
			coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.i_img_bg).performClick();
		}
		// The chooser's button, then the positive answer of the confirmation.
		ListScreens.press(host, R.id.i_img_button);
		ListScreens.press(host, R.id.i_btn_positive);
	}

	@Test
	public void theDonaShopShowsStorePricesAndLogsTheStoresRefusal() throws Exception {
		ListView list = openDonaShop();
		View row = list.getAdapter().getView(1, null, list);
		// The price comes from the store's answer, shown as "₩6,000" for the tier at position 1.
		assertEquals("\u20a96,000", ((TextView) row.findViewById(R.id.i_txt_price)).getText().toString());

		buy(list, 1);
		// the store takes no money: its answer is shown and the failure reaches the server
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_buy_dona_error_with_android_code_00, 20030));
		assertTrue(host.runUntil(a -> !BillingRoutes.bill(host.me).failures.isEmpty(), 10000));
		Map<String, Object> failure = BillingRoutes.bill(host.me).failures.get(0);
		// The refusal is sent to the server with the same code and no dona is added.
		assertEquals(20030, failure.get("errcode"));
		assertEquals(0, host.me.dona());
	}

	@Test
	public void aPaidPurchaseWithACouponIsChargedByTheServerAndChangesTheBalance() throws Exception {
		PaidStore store = new PaidStore();
		// The store is swapped before the shop opens, so the shop talks to PaidStore.
		InAppBillingService.service = store;
		ListView list = openDonaShop();
		buy(list, 1, true);
		store.pay(host);

		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_charge_dona_success));
		// 60 donuts, 6 of the tier's bonus and 6 of the coupon's 10 %; the price counts toward the VIP stage
		assertEquals(72, host.me.dona());
		// Only the tier's base amount of 60 counts as paid dona.
		assertEquals(60, PocketColonyDirector.getInstance().getAmount().getDonapayamt());
		// The tier's price of 6000 goes into this month's charging for the VIP stage.
		assertEquals(6000, BillingUtility.getChargeInfo().vipstage.this_month_charging);
		// The app consumes the purchase once the charge is done.
		assertTrue(host.runUntil(a -> store.owned.isEmpty(), 10000));
	}

	@Test
	public void aPurchaseLeftUnchargedIsChargedWhenTheShopOpensAgain() throws Exception {
		// Registers a charge for tier 3 directly on the server to get its charge number xcno, as
		// if the app had started the purchase.
		BillThread regist = new BillThread(BillThread.MODULE_REGISTCHARGEINFO);
		regist.addParam("donano", 3);
		String xcno = ((BillM.RegistChargeInfo) SignedInHost.call(regist).getResultData()).xcno;
		PaidStore store = new PaidStore();
		// A purchase left unconsumed in the store, with the payload written as tier number,
		// underscore, xcno, as the app would have built it.
		store.owned.add(PaidStore.purchase("kr.playminime.dona.a.tier.0120", "3_" + xcno));
		InAppBillingService.service = store;

		openDonaShop();
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_charge_dona_success));
		// Opening the shop charges the leftover purchase, which brings the balance to 138.
		assertEquals(138, host.me.dona());
	}

	@Test
	public void aRetriedPurchaseTheServerHasChargedIsDroppedWithoutChargingTwice() throws Exception {
		// Registers tier 2 and charges it on the server at once, so the server has already
		// credited it before the shop sees the leftover purchase.
		BillThread regist = new BillThread(BillThread.MODULE_REGISTCHARGEINFO);
		regist.addParam("donano", 2);
		String xcno = ((BillM.RegistChargeInfo) SignedInHost.call(regist).getResultData()).xcno;
		BillThread charge = new BillThread(BillThread.MODULE_STARTCHARGE);
		charge.addParam("xcno", xcno);
		charge.addParam("donano", 2);
		SignedInHost.call(charge);
		PaidStore store = new PaidStore();
		store.owned.add(PaidStore.purchase("kr.playminime.dona.a.tier.0060", "2_" + xcno));
		InAppBillingService.service = store;

		openDonaShop();
		// The saved retry list becomes null once the leftover purchase is dealt with.
		assertTrue(host.runUntil(a -> BillingUtility.loadRetryDonaChargeList() == null, 10000));
		// 66 is the one earlier charge; a second charge would raise the balance again.
		assertEquals(66, host.me.dona());
	}

	@Test
	public void aPurchaseTheServerCannotVerifyIsNotChargedAndShowsItsChargeNumber() throws Exception {
		PaidStore store = new PaidStore();
		InAppBillingService.service = store;
		buy(openDonaShop(), 1);
		// The store returns a product other than the one bought, so the server's check on the
		// purchase fails.
		store.pay(host, "kr.playminime.dona.a.tier.0600");

		// xcno is whatever follows the first underscore of the payload, so "2_X" gives "X".
		String xcno = store.payload.substring(store.payload.indexOf('_') + 1);
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.f_retry_dona_charge_fail_2, xcno));
		assertTrue(host.runUntil(a -> !BillingRoutes.bill(host.me).failures.isEmpty(), 10000));
		// The server's refusal code is logged as the failure, and the balance stays at 0.
		assertEquals(30040, BillingRoutes.bill(host.me).failures.get(0).get("errcode"));
		assertEquals(0, host.me.dona());
	}

	/** Buys the petit package on its tab of the dona shop, paid in the store, and waits until the shop shows it running. */
	private DonaShopActivity buyPetitPackage() throws InterruptedException {
		PaidStore store = new PaidStore();
		InAppBillingService.service = store;
		// The PETIT argument opens the shop on the package tab.
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "PETIT"));
		TextView price = shop.findViewById(R.id.text_btn_buy_package);
		// The package price comes from the store, so the wait is for "₩1,000".
		assertTrue(host.runUntil(a -> "\u20a91,000".equals(price.getText().toString()), 10000));
		shop.findViewById(R.id.i_btn_buy_package).performClick();
		store.pay(host);
		// Closes the purchase result dialog.
		ListScreens.press(host, R.id.i_btn_negative);
		// The date badge appears once the shop shows the package as running.
		assertTrue(host.runUntil(a -> shop.findViewById(R.id.ll_package_badge_date).getVisibility() == View.VISIBLE, 10000));
		return shop;
	}

	@Test
	public void aPackageBoughtRunsThirtyDaysAndGivesItsTicketsOnceADay() throws Exception {
		DonaShopActivity shop = buyPetitPackage();
		// The package purchase itself adds 30 dona.
		assertEquals(30, host.me.dona());
		// Clicking the buy button again on a running package claims that day's gift, one gacha
		// ticket.
		shop.findViewById(R.id.i_btn_buy_package).performClick();
		assertTrue(host.runUntil(a -> BillingRoutes.bill(host.me).gachaTickets == 1, 10000));
	}

	/** After a restart the start's planet answer brings the package back: the planet's dona shop shows it running. */
	@Test
	public void aPackageBoughtBeforeARestartShowsInTheDonaShopAfterIt() throws Exception {
		// Closes the shop, and below the package info in the director is cleared, as in a fresh
		// process.
		buyPetitPackage().finish();
		// the new process holds nothing of the purchase; the start fetches it
		PocketColonyDirector.getInstance().setPackageInfo(null);
		// Goes to the planet, whose start answer brings the package info back from the server.
		EngineMenus.planet(host);
		host.top().findViewById(R.id.i_btn_dona_plus).performClick();
		DonaShopActivity shop = host.waitFor(DonaShopActivity.class, 10000);
		shop.findViewById(R.id.i_btn_package_shop_bg).performClick();
		assertTrue(host.runUntil(a -> shop.findViewById(R.id.ll_package_badge_date).getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void theTicketPopupSellsTheServersTicketSetAndLogsTheStoresRefusal() throws Exception {
		TicketShopActivity popup = host.open(TicketShopActivity.class, new Intent());
		assertTrue(host.runUntil(a -> popup.findViewById(R.id.i_lay_pop_ticket_shop).getVisibility() == View.VISIBLE, 10000));
		// The second and third visible texts in the popup are the set's name and its price.
		assertEquals("[3 gacha tickets, \u00a5300]", AppHost.texts(popup.findViewById(R.id.i_lay_pop)).subList(1, 3).toString());

		popup.findViewById(R.id.i_btn_buy).performClick();
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_buy_dona_error_with_android_code_00, 20030));
		assertTrue(host.runUntil(a -> !BillingRoutes.bill(host.me).failures.isEmpty(), 10000));
	}

	@Test
	public void theCollaboShopShowsTheTicketCountAfterAPaidPurchase() throws Exception {
		PaidStore store = new PaidStore();
		InAppBillingService.service = store;
		CollaboTicketShopActivity shop = host.open(CollaboTicketShopActivity.class, new Intent());
		ListView list = shop.findViewById(R.id.listView);
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 10000));
		list.getAdapter().getView(1, null, list).findViewById(R.id.i_bg_buy_button).performClick();
		store.pay(host);
		ListScreens.press(host, R.id.i_btn_negative);

		TextView count = shop.findViewById(R.id.textView_tk_count);
		assertTrue(host.runUntil(a -> "7".equals(count.getText().toString()), 10000));
		assertEquals(7, BillingRoutes.bill(host.me).collaboTickets);
	}

	@Test
	public void aPurchaseTheEngineAsksForIsRefusedAndItsErrorClosesThePurchaseScreen() throws Exception {
		// The JSON the engine would pass: product id, item number and displayed price.
		BillingManager purchase = host.open(BillingManager.class, new Intent().putExtra("JSONDATA",
				"{\"productid\":\"kr.playminime.gachaticket.a.0005\",\"itemno\":102,\"productprice\":\"\u20a9500\"}"));
		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_buy_dona_fail_with_google));
		// The default store's refusal gives a general failure message plus one carrying code
		// 20030.
		assertTrue(dialogs(), dialogs().contains(RuntimeEnvironment.getApplication().getString(R.string.m_buy_dona_error_with_android_market_1, 20030)));
		ListScreens.press(host, R.id.i_btn_negative);
		// Closing the error dialog also finishes the purchase screen.
		assertTrue(closes(purchase));
		assertEquals(20030, BillingRoutes.bill(host.me).failures.get(0).get("errcode"));
	}

	@Test
	public void thePriceLookupHandsTheStorePricesToTheEngineInOrder() throws Exception {
		// Asks for two products. The order in this list is the order the prices must come back in.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), GetPriceFromAppStoreActivity.class).putExtra("JSONDATA",
				"{\"data\":[{\"productid\":\"kr.playminime.gachaticket.a.0010\"},{\"productid\":\"kr.playminime.gachaticket.a.0003\"}]}"));
		assertTrue(closes(host.top()));
		// The last log line under the tag hung joins the prices with "_" in request order: ₩1,000
		// for the first product, then ₩300.
		assertEquals("datax \u20a91,000_\u20a9300", ShadowLog.getLogsForTag("hung").get(ShadowLog.getLogsForTag("hung").size() - 1).msg);
	}

	@Test
	public void theWebPaymentPageReportsTheChargeAndTheBalanceIsFetched() throws Exception {
		PaymentWebActivity page = host.open(PaymentWebActivity.class, new Intent().putExtra(PaymentWebActivity.DATA_KEY_PAY_URL, host.server.base() + "/web/pay"));
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.i_lay_content)).getChildAt(0);
		assertEquals(host.server.base() + "/web/pay", shadowOf(web).getLastLoadedUrl());
		// The server's paid balance is set before the page reports, so the fetch that follows
		// reads 120.
		host.me.donaPay = 120;
		((PaymentWebActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("minime")).chargeDone("success");

		waitDialog(RuntimeEnvironment.getApplication().getString(R.string.m_already_dona_charged_other));
		assertEquals(120, PocketColonyDirector.getInstance().getAmount().getDonapayamt());
	}

	@Test
	public void theForcedUpdateDialogOpensTheAppsStorePage() throws Exception {
		// No installed version reaches Integer.MAX_VALUE, so the update is always forced.
		CommonServiceLocator.getInstance().getAppInfo().serverMinVersionCode = Integer.MAX_VALUE;
		VersionCheckActivity check = host.open(VersionCheckActivity.class, new Intent());
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_update).performClick();

		Intent store = shadowOf(check).getNextStartedActivity();
		// The update button opens the app's market page and finishes the check screen.
		assertEquals("market://details?id=kr.elbeza.minime", store.getDataString());
		assertTrue(check.isFinishing());
	}
}
