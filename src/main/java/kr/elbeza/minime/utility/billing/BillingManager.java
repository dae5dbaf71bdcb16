/*
 * Runs one in-app purchase as an Activity, driven by the JSON passed in the "JSONDATA" extra.
 * onCreate stores that JSON, then calls the BillingManager() method, which sets up IabHelper and
 * queries inventory for one SKU. The inventory listener records prices and queues owned purchases,
 * then either retries pending charges or calls buyFromStore. buyFromStore sets the shared billing
 * flag and calls getClientTxID, which obtains a transaction number from the server and launches
 * the purchase flow. mPurchaseFinishedListener consumes the purchase, reports failures or charges
 * it, and finishes the Activity; onDestroy disposes the helper.
 */
package kr.elbeza.minime.utility.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.bill.util.IABConsts;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.utility.ErrorMessageUtil;

import org.json.JSONObject;

public class BillingManager extends AbstractActivity {

	private static volatile BillingManager instance;

	private IabHelper mIABHelper;

	/**
	 * Only SKU whose details are requested at setup; its price is the fallback charge amount in
	 * buyFromStore.
	 */
	private final String SKU_0_99 = "kr.playminime.item.a.2001";

	/**
	 * Both lists stay null until setup succeeds, which is why buyFromStore checks currentPrice for
	 * null.
	 */
	private List additionalSkuList = null;
	private List currentPrice = null;
	private Activity mActivity;
	private String purchasingSKU;
	/**
	 * Transaction number from getClientTxID, sent with the failure logs of a purchase.
	 */
	private String purchasedXcno;
	private String message;

	/**
	 * A non-empty value makes the finished purchase skip the native gumball-ticket callback.
	 */
	private String itemtype = "";
	private String userdata = "";

	/**
	 * A void method, not a constructor, despite sharing the class name; onCreate calls it after
	 * message is set, because the setup chain ends in buyFromStore(message).
	 */
	public void BillingManager() {
		this.mActivity = this;

		// Clears the shared flag so the guard in buyFromStore lets this purchase start.
		BillingUtility.setBilling(false);

		mIABHelper = new IabHelper(mActivity);
		mIABHelper.enableDebugLogging(true);
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				BillingUtility.makeFile("billing / Setup finished.");

				// The helper becomes null once onDestroy disposes it, so a late callback stops
				// here.
				if (mIABHelper == null)
					return;


				if (!result.isSuccess()) {
					BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
					// 액티비티가 종료 중일 때만 계속 진행한다
					if (!mActivity.isFinishing()) {
						return;
					}
				}

				if (mIABHelper == null)
					return;

				// Publishes the helper to BillingUtility so its own consume calls can use it.
				BillingUtility.iabHelper = mIABHelper;

				BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
				currentPrice = new ArrayList();
				additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(SKU_0_99);
				// Passing true means any owned purchase leads to a retry of pending charges
				// instead of a new purchase.
				mIABHelper.queryInventoryAsync(true, additionalSkuList, getInventoryFinishListener(true));

			}
		});
	}

	/**
	 * With doRetry false, this listener always goes on to buyFromStore after queuing owned
	 * purchases.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		message = getIntent().getStringExtra("JSONDATA");
		BillingManager();
	}

	/**
	 * Registers the charge with the server on a BillThread; the reply is handled on the UI thread,
	 * where a transaction number (xcno) leads to the store purchase flow.
	 */
	private void getClientTxID(final int itemno, final String productid, final int googleprice) {
		BillThread thr = new BillThread("/rpc/bill/registchargeinfo");
		thr.addParam("donano", itemno);
		thr.addParam("itemtype", "ticket");
		thr.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (result.isSuccess() && obj != null) {
							showLoading(false, "");

							final BillM.RegistChargeInfo model = (BillM.RegistChargeInfo) obj;

							String xcno = model.xcno;
							BillingUtility.makeFile("billing / xcno : " + xcno);
							BillingUtility.pricewon = googleprice;

							purchasedXcno = xcno;

							// Without a transaction number the purchase is not launched; the
							// billing flag is cleared so a later request can start.
							if (xcno == null || "".equals(xcno)) {
								showLoading(false, "");
								BillingUtility.setBilling(false);
								if (!isFinishing())
									showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
								return;
							}

							BillingUtility.makeFile(String.format(Locale.getDefault(),"billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
							purchasingSKU = productid;
							// Gives a code from 0 to 32767; handleActivityResult in
							// onActivityResult matches the result back to this flow.
							int requestCode = new Random().nextInt(32768);
							// Developer payload is itemno and xcno joined by an underscore, e.g.
							// itemno 12 and xcno "A9" give "12_A9".
							mIABHelper.launchPurchaseFlow(mActivity, purchasingSKU, requestCode, mPurchaseFinishedListener, itemno + "_" + xcno);

						} else {
							showLoading(false, "");
							if (!isFinishing())
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		thr.start();
		showLoading(true, "");
	}

	/**
	 * 구매 요청 데이터를 파싱해 결제를 시작한다.
	 */
	
	public void buyFromStore(String json) {
		try {
			JSONObject j = new JSONObject(json);
			// A missing productid throws, and the empty catch then ends the request without
			// starting a purchase.
			String productid = (String) j.get("productid");

			// tickettype은 읽기만 하고 값은 사용하지 않는다
			if (j.has("tickettype"))
				j.getInt("tickettype");

			if (j.has("itemtype"))
				itemtype = j.getString("itemtype");

			if (j.has("userdata")) {
				userdata = j.getString("userdata");
				PocketColonyDirector.getInstance().setSeedEventUserData(userdata);
			} else {
				PocketColonyDirector.getInstance().setSeedEventUserData("");
			}

			int cashamount = 0;
			if (j.has("productprice"))
				cashamount = Integer.valueOf(j.getString("productprice").replaceAll("[^0-9]", ""));
			else if (currentPrice != null && currentPrice.size() > 0)
				cashamount = Integer.valueOf(((String) currentPrice.get(0)).replaceAll("[^0-9]", ""));

			int itemno = j.getInt("itemno");

			purchasingSKU = productid;

			int requestCode = new Random().nextInt(32768);

			// Check and set happen together so a second request while one is in progress returns
			// without purchasing.
			synchronized (this) {
				if (BillingUtility.isBilling())
					return;
				BillingUtility.setBilling(true);
			}
			showLoading(true, "");
			getClientTxID(itemno, purchasingSKU, cashamount);
		} catch (Exception e) {

		}
	}

	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing / Query inventory finished.");

				if (mIABHelper == null)
					return;

				if (result.isFailure()) {
					BillingUtility.makeFile("billing / Failed to query inventory: " + result);
					return;
				}

				BillingUtility.makeFile("billing / Query inventory was successful.");

				// A SKU whose details lookup throws is skipped, so currentPrice can hold fewer
				// entries than additionalSkuList.
				for (int i = 0; i < additionalSkuList.size(); i++) {
					String sku = (String) additionalSkuList.get(i);

					try {
						String price = inventory.getSkuDetails(sku).getPrice();
						currentPrice.add(price);


					} catch (Exception e) {

					}

				}

				List<String> purchasedata = inventory.getAllOwnedSkus("inapp");
				for(String sku : purchasedata)
				{
					Purchase purchase = inventory.getPurchase(sku);
					if (purchase != null)
					{
						BillingUtility.makeFile(DebugManager.printObject(purchase, true, "billing / We have not cosumed dona. Consuming it  : "), false);

						// Owned purchases still in inventory are marked as retries and queued
						// once, without duplicates.
						purchase.setGoogleRetry(true);

						if (!BillingUtility.havePurchasedDona(purchase)) {
							BillingUtility.addPurchasedDona(purchase);
						}
					}
				}

				if (doRetry && purchasedata != null && !purchasedata.isEmpty()) {
					BillingUtility.retryDonaChargeAction(mActivity);
				} else {
					buyFromStore(message);
				}


				BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
			}
		};
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// This local shadows the field; it goes to the native shop before the result is
			// checked, so on every outcome.
			String message = "{\"type\":\"viplevel_true\"}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), message);

			BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);
			if (mIABHelper == null)
			{
				return;
			}

			if(purchase != null)
			{				
				BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
				// Consumption starts for any returned purchase, before success or failure is
				// examined.
				mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);				
			}

			if (result.isFailure()) {
				BillingUtility.makeFile("billing/Error purchasing: " + result);

				// Only response 5 clears the billing flag in this failure path.
				if(result.getResponse() == 5)
				{
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
				}
				else if (result.getResponse() == -1003 || result.getResponse() == -1011) {
					BillingUtility.sendBillFailLog(mActivity,
							purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
				} else {
					// Response 1 gets no dialog, but still gets the failure log below.
					if (result.getResponse() != 1) {
						// Maps 3, 4 and 5 to offsets 0, 1 and 2, and clamps everything else to 3;
						// e.g. 7 gives 4, then 3.
						int index = result.getResponse() - 3;
						if (index < 0 || index >= 3) {
							index = 3;
						}

						if (!isFinishing())
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString((index + R.string.m_buy_dona_error_with_android_market_1), BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
						// Response 7 queries inventory again and consumes every owned purchase,
						// queuing any not yet queued.
						if (result.getResponse() == 7) {

							mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
									if (mIABHelper == null)
										return;

									if (result.isFailure()) {
										BillingUtility.makeFile("billing / Failed to query inventory: " + result);

									} else {
										BillingUtility.makeFile("billing / Query inventory was successful.");
										List<String> purchasedata = inventory.getAllOwnedSkus("inapp");
										for(String sku : purchasedata)
										{
											Purchase purchase = inventory.getPurchase(sku);
											if (purchase != null)
											{
												BillingUtility.makeFile(DebugManager.printObject(purchase, true, "billing / We have not cosumed dona. Consuming it  : "), false);
												purchase.setGoogleRetry(true);
												if (! BillingUtility.havePurchasedDona(purchase)) {
													BillingUtility.addPurchasedDona(purchase);
												}
												BillingUtility.cosnumeChargedDona(purchase);
											}
										}
									}
								}
							});
						}
					}

					// Every response in this branch is logged with code 30030 as its last
					// argument.
					BillingUtility.sendBillFailLog(mActivity,
							purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
							30030);
				}

				return;
			}

			if (purchase != null) {
				BillingUtility.makeFile(DebugManager.printObject(purchase, "billing / Purchase is dona. Starting request to examplecorp : "), false);

				IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
				// A verified payload charges the purchase; otherwise it is consumed and recorded
				// as a pending charge.
				if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
					if(BillingUtility.verifyDeveloperPayload(purchase))
					{
						BillingUtility.chargeDonaAction(mActivity, purchase, purchase.getOrderId(),"");
					}										
					else
					{
						BillingUtility.cosnumeChargedDona(purchase);
						BillingUtility.pendingDonaCharge(mActivity, purchase);
					}

					if(PocketColonyDirector.getInstance().getDonaPremium() != null){
						// A premiumno of 10 is reset to 0 after a completed purchase.
						if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10){
							PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
						}
					}


				} else {					
					// A purchase in any state other than PURCHASED is consumed and logged with the
					// converted state code.
					BillingUtility.cosnumeChargedDona(purchase);
					BillingUtility.sendBillFailLog(mActivity,
							purchase.getDeveloperPayload(),
							BillingUtility.convertAndroidMarketPurchaseState(purchaseState),
							BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState),
							BillingUtility.convertAndroidMarketPurchaseState(purchaseState));

				}

			}else{
				BillingUtility.makeFile("billing / Purchase is null. Starting request fail to examplecorp");
				BillingUtility.sendBillFailLog(mActivity,
						purchasedXcno,
						BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
						BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
						30030);

			}

			// Reached for every non-failure result, including a null purchase or a non-purchased
			// state.
			BillingUtility.makeFile("billing/Purchase from google successful.");

			// An empty itemtype also notifies native code through the gumball-ticket callback
			// before finishing.
			if (itemtype != null && itemtype.length() > 0) {

				setResult(RESULT_OK);

			} else {
				JNIInterface.purchaseGumballTicketSetReceive("{\"success\":1}".getBytes(Charset.forName("UTF-8")));
				setResult(RESULT_OK);
			}
			finish();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper handles results from its own purchase flow; anything else goes to the default
		// handler.
		if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIABHelper != null) {
			mIABHelper.dispose();
			// Nulling the field makes pending listener callbacks return early.
			mIABHelper = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handlePopupButtons(View v, int id, Object objUserData) {
		// Any popup button closes the Activity, including the failure dialogs shown during
		// billing.
		finish();
		super.handlePopupButtons(v, id, objUserData);
	}

}
