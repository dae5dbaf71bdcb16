/*
 * Runs the in-app purchase screen for dona and packages. setupInAppBilling checks premium status,
 * sets up the billing helper and queries store details for the eight SKUs. The inventory listener
 * fills currentPrice, registers unconsumed purchases and then calls showDonaMagicCardDialog, which
 * leads, directly or through handlePopupButtons, to fetchDonaList; that loads publicDonaList and
 * stamps store prices onto it. A buy goes initiateBuyAction, buyDonaAction, then getClientTxID,
 * which gets an xcno from the server and launches the purchase flow. onActivityResult passes the
 * store result back so that mPurchaseFinishedListener can charge, consume or report failure.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.bill.util.IABConsts;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.billing.BillingUtility;

/**
 * 도나 상점의 구현부 클래스 입니다.
 */
public class DonutShopUIHandler extends AbstractBaseUIHandler {

	/**
	 * The six dona SKUs, queried together with the two package SKUs in setupInAppBilling and
	 * matched against productid values from the server list.
	 */
	private final String SKU_0_99 = "kr.playminime.dona.a.tier.0010";
	private final String SKU_5_99 = "kr.playminime.dona.a.tier.0060";
	private final String SKU_11_99 = "kr.playminime.dona.a.tier.0120";
	private final String SKU_22_99 = "kr.playminime.dona.a.tier.0230";
	private final String SKU_54_99 = "kr.playminime.dona.a.tier.0510";
	private final String SKU_99_99 = "kr.playminime.dona.a.tier.0600";

	/**
	 * Package SKUs whose prices are looked up through packageInfo.productId in fetchDonaList.
	 */
	private final String SKU_PETIT_PACKAGE = "kr.playminime.package.a.0010";
	private final String SKU_CELEB_PACKAGE = "kr.playminime.package.a.0020";


	/** 발행된 XCNO - 결제시 전달됨 */
	private String purchasedXcno;
	/**
	 * SKU handed to launchPurchaseFlow for the purchase in progress.
	 */
	private String purchasingSKU;
	/**
	 * Raw list of the eight SKUs, built only when billing setup succeeds and read by the inventory
	 * listener; null before that.
	 */
	List additionalSkuList = null;
	/**
	 * Maps SKU to the store's price string; a SKU whose details lookup throws gets no entry, so
	 * its price reads back as null in fetchDonaList.
	 */
	Map<String, String> currentPrice = null;

	/**
	 * Set by the magic card dialog buttons and sent as usemagiccard by fetchDonaList.
	 */
	private boolean isUseMagicCard = false;
	/**
	 * Computed once in setupInAppBilling; when true, fetchDonaList adds category 30.
	 */
	private boolean isPremium = false;

	/** In APP BILLING 관련 */
	private IabHelper mIABHelper;

	/** 기본적인 결제 리스너 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// Receives the store result. A non-null purchase is sent to consumeAsync first, whether or
		// not the result failed. Failures are reported and end here. On success, a PURCHASED
		// purchase is charged, and any other state is consumed and logged as a failure.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			DebugManager.printLog("shopdebug", "mPurchaseFinishedListener...???");

			BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mIABHelper == null)
				return;

			// consumeAsync is given the shared consume listener from BillingUtility, not a local
			// one.
			if (purchase != null) {
				BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
				mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
			}

			if (result.isFailure()) {

				BillingUtility.makeFile("billing/Error purchasing: " + result);

				// Response 5 only clears the loading view and the billing flag and writes a log
				// line; no fail log is sent to the server.
				if (result.getResponse()  == 5) {

					showLoading(false, "");
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");

				} else if (result.getResponse()  == -1003 || result.getResponse()  == -1011) {

					// For -1003 and -1011, only the fail log is sent, with the converted code as
					// both the code and the last argument, and no dialog is shown.
					BillingUtility.sendBillFailLog(getActivity(), purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse() ), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse() ),
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse() ));

				} else {

					// Response 1 skips the dialog but still reaches the fail log below.
					if (result.getResponse()  != 1) {

						// Maps the response to a message offset, so 3, 4 and 5 give 0, 1 and 2,
						// and anything else gives 3. For example, 4 gives 1, while 8 gives 5 and 2
						// gives -1, both clamped to 3.
						int errorIndex = result.getResponse() - 3;

						if (errorIndex < 0 || errorIndex >= 3) {
							errorIndex = 3;
						}

						// m_buy_dona_error_with_android_code_00 is the first of the purchase error message string resources
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_error_with_android_code_00 + errorIndex, BillingUtility.convertAndroidMarketReusltCode(result.getResponse() ))));

						// For response 7, re-reads the inventory and, unlike the startup listener,
						// consumes every owned purchase immediately.
						if (result.getResponse()  == 7) {

							mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

									// if we were disposed of in the meantime, quit.
									if (mIABHelper == null)
										return;

									if (result.isFailure()) {
										BillingUtility.makeFile("billing / Failed to query inventory: " + result);
										return;
									}

									BillingUtility.makeFile("billing / Query inventory was successful.");

									// 이미 소유 중인(소비되지 않은) 상품을 소비 처리한다.
									List<String> skuList = inventory
											.getAllOwnedSkus("inapp");

									for (String tempSKU : skuList) {
										Purchase tempPurchase = inventory.getPurchase(tempSKU);
										if (tempPurchase != null) {
											BillingUtility.makeFile(DebugManager.printObject(tempPurchase, true, new String[]{"billing / We have not cosumed dona. Consuming it  : "}), false);
											// Each leftover purchase is flagged for retry and
											// registered only if BillingUtility does not already
											// hold it, so repeated queries add no duplicates.
											tempPurchase.setGoogleRetry(true);
											if (!BillingUtility.havePurchasedDona(tempPurchase)) {
												BillingUtility.addPurchasedDona(tempPurchase);
											}
											BillingUtility.cosnumeChargedDona(tempPurchase);
										}
									}
								}
							});
						}
					}

					// Every failure except 5, -1003 and -1011 is logged with the fixed value 30030
					// as the last argument.
					BillingUtility.sendBillFailLog(getActivity(), purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse() ), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse() ), 30030);
				}

				return;
			}

			BillingUtility.makeFile("billing/Purchase from google successful.");

			if (purchase != null) {

				BillingUtility.makeFile(DebugManager.printObject(purchase, new String[]{"billing / Purchase is dona. Starting request to examplecorp : "}), false);

				// Maps the purchase's raw state to the IABConsts enum before branching.
				IABConsts.PurchaseState billingPurchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());

				if (billingPurchaseState == IABConsts.PurchaseState.PURCHASED) {

					// A payload that fails verification is consumed and queued as a pending
					// charge; a verified one is charged at once using its order id.
					if (BillingUtility.verifyDeveloperPayload(purchase) == false) {

						BillingUtility.cosnumeChargedDona(purchase);
						BillingUtility.pendingDonaCharge(getActivity(), purchase);

					} else {

						BillingUtility.chargeDonaAction(getActivity(), purchase, purchase.getOrderId(), "");
					}

					// After a PURCHASED result, a premiumno of 10 is reset to 0.
					if (PocketColonyDirector.getInstance().getDonaPremium() != null
							&& PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10) {
						PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
					}

				} else {
					// In a state other than PURCHASED, the purchase is consumed and the failure is
					// logged under the developer payload rather than purchasedXcno.
					BillingUtility.cosnumeChargedDona(purchase);
					BillingUtility.sendBillFailLog(getActivity(), purchase.getDeveloperPayload(),
							BillingUtility.convertAndroidMarketPurchaseState(billingPurchaseState),
							BillingUtility.convertAndroidMarketPurchaseStateToMsg(billingPurchaseState),
							BillingUtility.convertAndroidMarketPurchaseState(billingPurchaseState));
				}

			} else {

				// A successful result with no purchase is still reported as a failure, with 30030.
				BillingUtility.makeFile("billing / Purchase is null. Starting request fail to examplecorp");

				BillingUtility.sendBillFailLog(getActivity(), purchasedXcno,
						BillingUtility.convertAndroidMarketReusltCode(result.getResponse() ), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse() ), 30030);
			}
		}
	};

	private BillM.PublicDonaList publicDonaList;

	/**
	 * Logs the action, then leaves all handling to the base class.
	 */
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... params) {
		DebugManager.printLog("shopdebug", "DonutShopUIHandler.onRequestUiAction: " + actionID);

		super.onRequestUiAction(actionID, params);
	}

	/**
	 * JSON으로 전달된 구매 요청을 해석하여 도나 또는 패키지 구매를 시작한다.
	 *
	 * @param jsonElements
	 *            type, productid, itemno, googleprice 를 담은 JSON 문자열
	 */
	public void initiateBuyAction(String jsonElements) {

		// Any parse, cast or lookup error is printed and swallowed, so nothing is bought.
		try {

			Map map = JsonUtil.parseJson(jsonElements);

			String type = (String) map.get("type");
			// "DONUT" takes its SKU, item number and price from the JSON. Any other type is
			// matched against packageType in publicDonaList, and the first match is bought.
			if ("DONUT".equals(type)) {
				String productId = (String) map.get("productid");
				// The cast means itemno must arrive as a JSON integer.
				int productNum = (Integer) map.get("itemno");
				// Strips everything but digits, so "₩1,200" becomes 1200 and "$0.99" becomes 99.
				int productPrice = Integer.valueOf(map.get("googleprice").toString().replaceAll("[^0-9]", ""));

				buyDonaAction(productId, productNum, productPrice);
			} else {

				// Needs fetchDonaList to have filled publicDonaList beforehand.
				List<BillM.PackageInfo> packageInfos = publicDonaList.packageList;
				for (BillM.PackageInfo packageInfo : packageInfos) {

					if (packageInfo.packageType.equals(type)) {

						int productPrice = Integer.valueOf(packageInfo.productprice.replaceAll("[^0-9]", ""));

						buyDonaAction(packageInfo.productId, packageInfo.packageId, productPrice);

						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 결제 중이 아니면 결제 상태로 바꾸고 xcno 발행을 요청한다.
	 * 
	 * @param productNo
	 * @param itemno
	 * @param price
	 */
	public void buyDonaAction(String productNo, int itemno, int price) {

		// The check and the set of the billing flag happen under one lock, so two calls cannot
		// both see it clear and both start a purchase.
		synchronized (DonutShopUIHandler.this) {

			if (BillingUtility.isBilling())
				return;

			BillingUtility.setBilling(true);
		}

		showLoading(true, "");

		getClientTxID(itemno, productNo, price);
	}

	/**
	 * 구매 시 서버에서 xcno를 도나번호로 얻어오는 작업 - 결제요청전 xcno 발행이 필요
	 * 
	 * @param itemno
	 * @param productid
	 * @param pricewon
	 * @see BillM.RegistChargeInfo
	 */

	private void getClientTxID(final int itemno, final String productid, final int pricewon) {

		// pricewon stays 0 until the server returns a usable xcno for this purchase.
		BillingUtility.pricewon = 0;

		BillThread task = new BillThread("/rpc/bill/registchargeinfo");
		task.addParam("donano", itemno);

		task.setCompleteListener(new PocketColonyListener(getActivity(), false) {

			@Override
			protected void onComplete(JsonResultModel resultmodel, Object data) {

				// The result is handled on the UI thread because it updates the loading view and
				// dialogs.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (resultmodel.isSuccess() && data != null) {

							showLoading(false, "");

							final String xcno = ((BillM.RegistChargeInfo) data).xcno;

							BillingUtility.makeFile("billing / xcno : " + xcno);
							BillingUtility.pricewon = pricewon;
							purchasedXcno = xcno;
							// An empty or null xcno ends the attempt: the billing flag is cleared
							// and a failure dialog is shown instead of opening the store.
							if (xcno == null || "".equals(xcno)) {
								showLoading(false, "");
								BillingUtility.setBilling(false);
								showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
								return;
							} else {
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
								purchasingSKU = productid;

								// The request code is drawn from 0 to 32767, and the developer
								// payload is itemno and xcno joined by "_", for example 3 and "A1"
								// give "3_A1".
								Random r = new Random();
								int i1 = r.nextInt(32768);
								mIABHelper.launchPurchaseFlow(getActivity(), purchasingSKU, i1, mPurchaseFinishedListener, itemno + "_" + xcno);
							}

						} else {
							showLoading(false, "");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(resultmodel)));
						}
					}
				});
			}
		});

		task.start();

		showLoading(true, "");
	}

	public void setupInAppBilling() {

		/** Premium 상태를 먼저 구한다. */
		DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getDonaPremium();
		// diff_msec is the time since the server timestamp, floored at 0. Premium holds when
		// premiumtime minus server time minus diff_msec is still positive, for example 10000 -
		// 8000 - 1500 = 500.
		long diff_msec = (System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp());
		if (diff_msec < 0)
			diff_msec = 0;
		isPremium = donaPremium != null && (donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff_msec) > 0;

		/** 아이템 정보를 업데이트 한다. */
		mIABHelper = new IabHelper(getBaseContext());

		mIABHelper.enableDebugLogging(true);

		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				BillingUtility.makeFile("billing / Setup finished.");

				// The helper may have been cleared while setup was running, so the callback stops
				// if it is gone.
				if (mIABHelper == null)
					return;

				if (!result.isSuccess()) {
					BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);

					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), "Problem setting up in-app billing:\n" + result.getMessage()));
					return;
				}

				if (mIABHelper == null)
					return;
				// Shares the ready helper with BillingUtility, whose consume and retry calls use
				// it.
				BillingUtility.iabHelper = mIABHelper;

				BillingUtility.makeFile("billing / Setup successful. Querying inventory.");

				currentPrice = new HashMap<String, String>();
				additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_0_99);
				additionalSkuList.add(SKU_5_99);
				additionalSkuList.add(SKU_11_99);
				additionalSkuList.add(SKU_22_99);
				additionalSkuList.add(SKU_54_99);
				additionalSkuList.add(SKU_99_99);
				additionalSkuList.add(SKU_PETIT_PACKAGE);
				additionalSkuList.add(SKU_CELEB_PACKAGE);

				// true asks for SKU details, which the listener needs to read prices; the
				// first-time flag lets the listener retry pending charges.
				mIABHelper.queryInventoryAsync(true, additionalSkuList, getInventoryFinishListener(true));
			}
		});
	}

	/**
	 * Builds the inventory callback. It records each SKU's price, registers unconsumed purchases
	 * without consuming them and, on the first query only, asks BillingUtility to retry charges
	 * when any SKU is owned. Every successful query ends by starting the magic card check.
	 */
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean isIABFirstTime) {
		return new IabHelper.QueryInventoryFinishedListener() {

			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing / Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mIABHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					BillingUtility.makeFile("billing / Failed to query inventory: " + result);
					return;
				}

				BillingUtility.makeFile("billing / Query inventory was successful.");

				// 상품별 현재 스토어 가격을 기록한다.
				for (int i = 0; i < additionalSkuList.size(); i++) {
					String sku = (String) additionalSkuList.get(i);
					try {
						String price = inventory.getSkuDetails(sku).getPrice();

						currentPrice.put(sku, price);

					} catch (Exception ne) {
						// 가격 정보가 없는 상품은 건너뛴다.
					}
				}

				// 소비되지 않은 구매 내역을 재처리 대상으로 등록한다.
				List<String> skuList = inventory.getAllOwnedSkus("inapp");

				for (String tempSKU : skuList) {
					Purchase tempPurchase = inventory.getPurchase(tempSKU);
					if (tempPurchase != null) {
						BillingUtility.makeFile(DebugManager.printObject(tempPurchase, true, new String[]{"billing / We have not cosumed dona. Consuming it  : "}), false);
						tempPurchase.setGoogleRetry(true);
						if (!BillingUtility.havePurchasedDona(tempPurchase)) {
							BillingUtility.addPurchasedDona(tempPurchase);
						}
					}
				}

				// The null check on skuList comes after the loop above has already iterated it, so
				// a null list would fail there first.
				if (isIABFirstTime && skuList != null && !skuList.isEmpty()) {
					BillingUtility.retryDonaChargeAction(getActivity());
				}

				BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");

				showDonaMagicCardDialog();
			}
		};
	}

	/**
	 * 도나 매직 카드 표출
	 */
	private void showDonaMagicCardDialog() {
		// Asks the server whether a magic card applies. If it does, a dialog tagged 37676 with the
		// remaining seconds is shown, and its buttons continue in handlePopupButtons. If it
		// doesn't, or the call fails, fetchDonaList runs directly.
		PlanetThread task = new PlanetThread("/rpc/usr/freetrial/magiccard/info");
		task.setCompleteListener(new PocketColonyListener(getActivity(), true) {

			@Override
			protected void onComplete(final JsonResultModel result, Object data) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						showLoading(false, "");

						if (result.isSuccess()) {

							PlanetM.MagicCardInfo info = (PlanetM.MagicCardInfo) result.getResultData();

							if (info.magiccard) {

								// 37676 identifies the magic card dialog in handlePopupButtons
								final Bundle args = NotificationDialog.makeBundle("", "", 1, 37676);
								args.putLong("leftsec", info.leftsec);
								showDialog(AbstractCommonDialog.DID_MAGIC_CARD_INFO_DLG, args);
							} else {
								fetchDonaList();
							}
						} else {
							fetchDonaList();
						}
					}
				});
			}
		});
		task.start();

		showLoading(true, "");
	}

	/**
	 * For the magic card dialog, OK sets and Cancel clears isUseMagicCard; any other button leaves
	 * it unchanged. The list is fetched in all three cases. For other dialogs, the negative button
	 * closes the screen.
	 */
	@Override
	public boolean handlePopupButtons(View v, int id, Object tag) {

		if (id == 37676) {

			if (v.getId() == R.id.i_btn_ok) {
				isUseMagicCard = true;
			} else if (v.getId() == R.id.i_btn_cancel) {
				isUseMagicCard = false;
			}

			// 도나 리스트 조회 전문
			fetchDonaList();
			return true;
		}

		if (v.getId() == R.id.i_btn_negative) {
			finish();
			return true;
		}

		return false;
	}

	/**
	 * 도나 및 패키지 목록을 조회 한다.
	 */
	private void fetchDonaList() {

		// Loads the dona and package list, then replaces each product's price with the store price
		// from currentPrice. That price is null for a SKU the store returned no details for.
		BillThread task = new BillThread("/rpc/bill/dona/displaydonalist");
		if (isPremium) {
			task.addParam("category", 30);
		}

		// The magic card choice from handlePopupButtons is sent as usemagiccard, true or false.
		if (isUseMagicCard) {
			task.addParam("usemagiccard", isUseMagicCard);
		} else {
			task.addParam("usemagiccard", isUseMagicCard);
		}

		DebugManager.printLog("debug03", "mid: " + PocketColonyDirector.getInstance().getMyMid());

		DebugManager.printLog("----------- fetchDonaList -------------");

		task.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel resultmodel) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						showLoading(false, "");

						DebugManager.printLog("shopdebug", "got the dona result!!!");

						try {

							// A null or differently shaped result throws here and is only printed,
							// leaving publicDonaList as it was.
							publicDonaList = (BillM.PublicDonaList) resultmodel.getResultData();
							publicDonaList.success = resultmodel.isSuccess();

							publicDonaList.premiumleftsec = publicDonaList.donaPremium.premiumleftsec;
							publicDonaList.premiumrate = publicDonaList.donaPremium.premiumrate;

							int len = publicDonaList.donaList.size();
							for (int i = 0; i < len; i++) {
								BillM.DonaInfo dona = publicDonaList.donaList.get(i);
								dona.productprice = currentPrice.get(dona.productid);
								// googleprice is given the same store price as productprice, and
								// each dona takes the list's premium rate.
								dona.googleprice = dona.productprice;
								dona.premiumrate = publicDonaList.premiumrate;
							}

							int packagelen = publicDonaList.packageList.size();
							for (int i = 0; i < packagelen; i++) {
								BillM.PackageInfo pkg = publicDonaList.packageList.get(i);
								
								pkg.productprice = currentPrice.get(pkg.productId);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		task.start();

		showLoading(true, "");
	}

	/**
	 * 구글 결제 리턴을 받기 위해 Activity에서 여기 호출됨
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		DebugManager.printLog("shopdebug", "DonutShopUIHandler onActivityResult, " + requestCode + ", " + resultCode);

		// Returns true only when a helper exists and it recognizes the result as its purchase
		// flow; that routes the outcome to mPurchaseFinishedListener.
		if (mIABHelper != null && mIABHelper.handleActivityResult(requestCode, resultCode, intent)) {
			BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads the VIP stages from publicDonaList, so a list must have been loaded first.
	 */
	public void showVipRankPopup() {

		Bundle args = new Bundle();
		args.putInt("vipcurrentstage", publicDonaList.vipstage.this_month_stage_no);
		args.putInt("viplastmonthstage", publicDonaList.vipstage.last_month_stage_no);

		showDialog(AbstractCommonDialog.DID_VIP_STAGE_UP, args);
	}

	@Override
	public void finalizeScreen() {
	}

	/**
	 * No view of its own; null is returned.
	 */
	@Override
	public View getView() {
		return null;
	}

	@Override
	public void initScreen(Bundle bundle) {
	}

	@Override
	public void reloadData() {
	}

}
