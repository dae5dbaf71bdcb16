/*
 * Runs a popup shop that sells one gacha ticket through in-app billing. On creation it sizes the
 * layout to the screen width, starts billing setup and, at the same time, fetches the ticket event
 * list; the popup is shown only once a valid first item has been loaded. Pressing buy registers a
 * charge with the server to obtain an xcno, then launches the store purchase with the payload
 * "itemno_xcno". The purchase callback consumes the result and either charges it through
 * BillingUtility or sends a failure log. A static billing flag in BillingUtility blocks a second
 * purchase from starting while one is running.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.CautionDialog;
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
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.billing.BillingUtility;

public class TicketShopActivity extends AbstractActivity {

    // ====================================
    // Members
    // ====================================
    public static final double FONT_RATE = 1 / 640.0;

    /**
     * Holds the last successful ticket list response; it stays null until the fetch succeeds, and
     * the buy button does nothing while it is null or empty.
     */
    private GachaM.TicketShopListResultData ticketModel;

    // Billing
    private IabHelper mIABHelper;
    /**
     * Set just before the purchase flow is launched, to the productid of the first ticket item.
     */
    private String purchasingSKU;
    /**
     * Assigned from the charge-registration response before the empty check, so the failure logs
     * in the purchase callback send whatever xcno the server last returned, even an empty one.
     */
    private String purchasedXcno; // 더나 구매시 사용하는 변수

    // 인벤토리 조회 리스너 (재시도 없음)
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

    // 이미지 매니저
    ImageCacheManager iconImageManager;

    // ====================================
    // Override Methods
    // ====================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: window features and attributes are set before setContentView, the
        // layout is sized after it because fitLayout looks up views, and then billing setup and
        // the ticket fetch run in parallel.
        super.onCreate(savedInstanceState);

        try {
            // Any failure to lock the screen to portrait is ignored, so the popup still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // 예외 무시
        }

        // Android only accepts requestWindowFeature before content is added, so this must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams is applied, so the window gets default attributes plus
        // FLAG_DIM_BEHIND, which dims whatever lies behind the popup to 80 percent.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmlp.dimAmount = 0.8f;
        getWindow().setAttributes(wmlp);

        // fitLayout needs the inflated views, so it runs only after the content view is set.
        setContentView(R.layout.scr_act_ticket_shop);
        fitLayout();

        // 빌링 설정
        mIABHelper = new IabHelper(this);
        mIABHelper.enableDebugLogging(true); // (default : false)

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Called asynchronously; mIABHelper is set to null in onDestroy, so the null checks
            // stop a late callback from using a disposed helper.
            public void onIabSetupFinished(IabResult result) {
                BillingUtility.makeFile("billing / Setup finished.");
                if (mIABHelper == null) return;

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
                    // Dialogs are skipped once the activity is finishing, because showing one on a
                    // closing activity would fail.
                    if (!isFinishing())
                        showDialog(0xE58C,
                                NotificationDialog.makeBundle(
                                        getString(R.string.l_error),
                                        "Problem setting up in-app billing:\n" + result.getMessage()));
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mIABHelper == null) return;

                // 빌링 재시도를 사용하기 위해서 필수적으로 저장해야 하는 인스턴스임.
                BillingUtility.iabHelper = mIABHelper;

                // The inventory query started after setup passes doRetry true, so purchases still
                // pending at startup are charged again, unlike mGotInventoryListener, which never
                // retries.
                BillingUtility.makeFile("billing / Setup successful. Querying inventory.");

                // Runs only after a successful setup and after the helper has been published to
                // BillingUtility for retries.
                mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
            }
        });

        // 이미지 매니저 초기화
        iconImageManager = ImageCacheManager.getInstance();

        // 티켓 이벤트
        fetchTicketData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any IllegalArgumentException from dispose is only printed; the field is still cleared,
        // so every callback that arrives later sees null and returns.
        if (mIABHelper != null) {
            try {
                mIABHelper.dispose();
            } catch (IllegalArgumentException e) {
                // dispose() 예외 처리
                e.printStackTrace();
            }
            mIABHelper = null;
        }
    }

    @Override
    public void handleButtons(View v) {
        // Button ids are routed by id: close finishes, buy starts a purchase of the first ticket
        // item, and caution opens an informational dialog.
        if (v.getId() == R.id.i_btn_close) {
            finish();

        } else if (v.getId() == R.id.i_btn_buy) {
            // Guards against a tap before the ticket list has loaded or after it came back empty.
            if (ticketModel == null || ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.size() <= 0) {
                return;
            }
            // 충전 Itemno & SKU
            buyTicketAction(ticketModel.ticketEventItem.get(0).productid, ticketModel.ticketEventItem.get(0).itemno,
                    ticketModel.ticketEventItem.get(0).price);
        } else if (v.getId() == R.id.i_btn_caution) {
            if (!isFinishing()) showDialog(0xE595,
                    CautionDialog.makeBundle(getString(R.string.l_gacha_ticket_title),
                            getString(R.string.m_buy_ticket_caution)));
        }
    }

    /**
     * Called when a popup button is pressed; id 37752 is the one passed in fetchTicketData's
     * failure dialog, so dismissing that error closes the shop.
     */
    public void handlePopupButtons(View v, int popupid, Object param) {
        DebugManager.printLog("------------- handlePopupButtons userData = " + popupid + " ------------");
        if (popupid == 37742) {
            finish();
        } else if (popupid == 37752) {                       // 티켓 정보 로딩 실패
            finish();
        }
    }

    // 빌링 구글 응답
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true only for a result that belongs to the purchase flow
        // the helper launched; every other result goes to the superclass.
        if (mIABHelper != null && mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void closeActivity(int nAction) {
        // Only this action code sets result 9 before finishing; any other code finishes without
        // setting a result.
        if (nAction == 0x7069) { // 아이템 구입 성공 종료
            DebugManager.printLog("---------------- BILLING SUCCESS------------------");
            setResult(9);
        }
        finish();
    }

    // ======================================
    // 기능 메서드
    // ======================================
    private void setDonaShopFinish() {
        // 행성 동기화 다시 시작
        PocketColonyDirector.getInstance().setPleaseFinishAbstractActivity(true);
        // 행성정보 갱신
        fetchPlanet();
    }

    /**
     * Shows loading, requests the owner's planet home data, stores it in the director when the
     * call succeeds, and finishes the activity whether or not it succeeded.
     */
    private void fetchPlanet() {
        showLoading(true, "");

        PlanetThread rpc_threadPlanetBasic = new PlanetThread("/rpc/planet/v2/home");
        rpc_threadPlanetBasic.addParam("ownermid", PocketColonyDirector.getInstance().getMyMid());
        rpc_threadPlanetBasic.addParam("isDisplayEndInfo", false);
        rpc_threadPlanetBasic.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                showLoading(false, "");

                // 행성 정보 갱신
                if (result.success) PocketColonyDirector.getInstance().setPlanetInfoFromRPC(
                        PocketColonyDirector.getInstance().getMyMid(), result, true);

                // finish is posted to the UI thread because the completion listener belongs to a
                // PlanetThread request.
                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }
        });

        rpc_threadPlanetBasic.start();
    }

    // 티켓 이벤트 정보 가져오기
    private void fetchTicketData() {
        // The popup stays hidden until setData makes it visible, so a failed or incomplete
        // response never shows empty fields.
        findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.GONE);

        GachaThread.ticketShopList("GT", new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, final Object obj) {
                // The result is applied on the UI thread because it touches views and dialogs.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!result.isSuccess() || obj == null) {
                            // For error code 1052 the gticket flag of the startup auth is also
                            // cleared, if that auth object exists, before the error dialog is
                            // shown.
                            if (result.getEcode() == 1052) {
                                if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
                                    PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
                                }
                            }
                            showLoading(false, "");
                            if (!isFinishing()) {
                                // The bundle carries popup id 37752, which handlePopupButtons maps
                                // to finish, so any load error ends the activity once it is
                                // dismissed.
                                Bundle args = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1,
                                        37752);
                                showDialog(0xE58C, args);
                            }
                            return;
                        }
                        showLoading(false, "");
                        ticketModel = (GachaM.TicketShopListResultData) obj;

                        // When the first item is missing its display name or product id, the
                        // method returns with loading hidden and the popup still invisible,
                        // leaving only the dimmed window.
                        if (ticketModel.ticketEventItem == null || ticketModel.ticketEventItem.isEmpty()
                                || ticketModel.ticketEventItem.get(0).disp == null
                                || ticketModel.ticketEventItem.get(0).productid == null) {
                            return;
                        }
                        setData(ticketModel);
                    }
                });
            }
        });

        // Loading is shown while the request is pending; both outcomes of the callback hide it
        // again.
        showLoading(true, "");
    }

    // 티켓 정보 세팅
    private void setData(GachaM.TicketShopListResultData model) {
        // Only the first ticket item is displayed, which matches the single item that the buy
        // button purchases.
        ImageView i_img_bg = (ImageView) findViewById(R.id.i_img_bg);

        // 백그라운드 이미지 세팅
        if (model.ticketEventItem.get(0).tickettype > 0) {
            String path = PC_ItemFolderPolicy.getImagePathTicketSetShopBG(model.ticketEventItem.get(0).tickettype);
            iconImageManager.findFromLocal(this, path, i_img_bg, false);
        }

        // 티켓 이름
        TextView i_txt_name = (TextView) findViewById(R.id.i_txt_name);
        i_txt_name.setText(model.ticketEventItem.get(0).disp);

        // 티켓 가격정보
        TextView i_txt_price = (TextView) findViewById(R.id.i_txt_price);
        // The price integer is formatted into the l_price_yen string resource.
        i_txt_price.setText(getString(R.string.l_price_yen, model.ticketEventItem.get(0).price));

        // The popup becomes visible only after all fields are filled.
        findViewById(R.id.i_lay_pop_ticket_shop).setVisibility(View.VISIBLE);
    }

    // 티켓 구입 액션
    public void buyTicketAction(final String productid, final int itemno, final int price) {
        // The check and the set of the static billing flag happen under one lock, so two quick
        // taps cannot both start a purchase. In this file the flag is cleared only when xcno comes
        // back empty and when the store returns response 5.
        synchronized (this) {
            if (BillingUtility.isBilling()) return;
            BillingUtility.setBilling(true);
        }
        showLoading(true, "");
        // The server must issue a charge id before the store flow can start, because that id
        // becomes part of the developer payload.
        getClientTxID(itemno, productid, price);
    }

    // 충전 ID 생성
    private void getClientTxID(final int itemno, final String productid, final int price) {
        // 충전 ID 발행 요청
        BillThread rpc_threadSendChargeInfo = new BillThread("/rpc/bill/registchargeinfo");
        // The ticket's itemno is sent to the server as donano.
        rpc_threadSendChargeInfo.addParam("donano", itemno);
        rpc_threadSendChargeInfo.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // An RPC failure hides loading and shows the server's error message; no
                        // purchase flow is started.
                        if (!result.isSuccess() || obj == null) {
                            showLoading(false, "");
                            if (!isFinishing()) {
                                showDialog(0xE58C,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                            return;
                        }
                        // The response object is cast to RegistChargeInfo; only its xcno is used.
                        final String xcno = ((BillM.RegistChargeInfo) obj).xcno;
                        BillingUtility.makeFile("billing / xcno : " + xcno);

                        purchasedXcno = xcno;

                        // 서비스 충전 ID값이 없는 경우
                        if (xcno == null || "".equals(xcno)) {
                            showLoading(false, "");
                            BillingUtility.setBilling(false);
                            if (!isFinishing()) showDialog(0x7062,
                                    NotificationDialog.makeBundle(getString(R.string.l_buy_dona),
                                            getString(R.string.m_buy_dona_fail_with_google)));
                            return;
                        }

                        BillingUtility.makeFile(String.format(Locale.getDefault(),
                                "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
                        purchasingSKU = productid;

                        // SKU구매 요청
                        int requestCode = new Random().nextInt(32768); // arbitrary request code for the purchase
                        // The payload joins itemno and xcno with an underscore; for example,
                        // itemno 12 and xcno "A9" give "12_A9". The result arrives in
                        // mPurchaseFinishedListener.
                        mIABHelper.launchPurchaseFlow(TicketShopActivity.this, purchasingSKU, requestCode, mPurchaseFinishedListener,
                                itemno + "_" + xcno);
                    }
                });
            }
        });
        rpc_threadSendChargeInfo.start();
    }

    // ====================================
    // Callbacks
    // ====================================
    /**
     * Callback for when an inventory query is finished
     */
    public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
        // Builds an inventory listener that records every unconsumed in-app purchase in
        // BillingUtility's purchased list for retry; when doRetry is true it also starts the retry
        // charge afterwards.
        return new IabHelper.QueryInventoryFinishedListener() {

            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Disposal and query failure both end the callback without touching the purchased
                // list.
                BillingUtility.makeFile("billing / Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mIABHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                    return;
                }

                BillingUtility.makeFile("billing / Query inventory was successful.");

                // Only "inapp" SKUs are read; every owned purchase is marked as a store retry and
                // added only if BillingUtility does not already hold it, so repeated queries do
                // not add it twice.
                List<String> allOwnedSkus = inventory.getAllOwnedSkus("inapp");
                for (String sku : allOwnedSkus) {
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase != null) {
                        BillingUtility
                                .makeFile(DebugManager.printObject(purchase, new String[] { "billing / We have not cosumed dona. Consuming it  : " }),
                                        false);

                        // 쿼리 인벤토리에서 가져온 purchase 는 대기중인 purchase 즉, 재시도용 purchase 임
                        purchase.setGoogleRetry(true);

                        // 가방에 없으면 재시도 하기위해 가방에 넣음
                        if (!BillingUtility.havePurchasedDona(purchase)) BillingUtility.addPurchasedDona(purchase);
                    }
                }
                // Query 가 끝난 후 보유 SKU 가 있으면 재시도
                if (doRetry && allOwnedSkus != null && !allOwnedSkus.isEmpty()) BillingUtility.retryDonaChargeAction(TicketShopActivity.this);
                BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
            }
        };
    }

    /* 구매 완료 후 실행될 메소드 */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called once the store purchase flow ends. Any returned purchase is consumed first,
        // before the result is checked; failures then branch by response code, and successes are
        // charged or logged by purchase state.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit
            if (mIABHelper == null) return;

            // Consumption is requested for every non-null purchase, whether the result is success
            // or failure.
            if (purchase != null) {
                BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
                mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
            }

            if (result.isFailure()) {
                BillingUtility.makeFile("billing/Error purchasing: " + result);

                // Only response 5 hides loading and releases the billing flag here; the other
                // failure branches log through sendBillFailLog without clearing them.
                if (result.getResponse() == 5) { // 빌링 환경 오류
                    showLoading(false, "");
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");

                } else {
                    // For -1003 and -1011 the converted market code is sent as the error code and
                    // no dialog is shown.
                    if (result.getResponse() == -1003
                    || result.getResponse() == -1011) {
                        BillingUtility.sendBillFailLog(TicketShopActivity.this, // this
                                purchasedXcno, // xcno
                                BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), // android market
                                BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), // android_reason_msg
                                BillingUtility.convertAndroidMarketReusltCode(result.getResponse())); // err_code
                    } else {
                        // Response 1 skips the dialog and the inventory requery, but it still
                        // reaches the fail log below with code 30030.
                        if (result.getResponse() != 1) {
                            // dialog show - 더나 구입 실패 알림 ( 응답 코드로 메시지 인덱스 결정, 범위 밖은 3 )
                            int stringArrayIndex = result.getResponse() - 3;
                            // The message index is the response minus 3, kept in 0 to 2, with
                            // anything else mapped to 3; for example, response 4 gives 1, while 6
                            // and 2 both give 3. The resource id is
                            // m_buy_dona_error_with_android_code_00 plus this index, so the four
                            // message strings must have consecutive ids.
                            if (stringArrayIndex < 0 || stringArrayIndex >= 3) stringArrayIndex = 3;

                            if (!isFinishing()) showDialog(0xE5A3,
                                    NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_error_with_android_code_00 + stringArrayIndex, BillingUtility
                                            .convertAndroidMarketReusltCode(result.getResponse()))));

                            // For response 7 the inventory is queried again; each owned purchase
                            // is marked for retry, added to the purchased list if it is new, and
                            // then consumed.
                            if (result.getResponse() == 7) mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    // Have we been disposed of in the meantime? If so, quit.
                                    if (mIABHelper == null) return;

                                    // Is it a failure?
                                    if (result.isFailure()) {
                                        BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                                        return;
                                    }

                                    BillingUtility.makeFile("billing / Query inventory was successful.");

                                    List<String> allOwnedSkus = inventory.getAllOwnedSkus("inapp");
                                    for (String sku : allOwnedSkus) {
                                        Purchase purchase = inventory.getPurchase(sku);
                                        if (purchase != null) {
                                            BillingUtility.makeFile(
                                                    DebugManager.printObject(purchase, true, new String[] { "billing / We have not cosumed dona. Consuming it  : " }), false);

                                            // 쿼리 인벤토리에서 가져온 purchase 는 대기중인 purchase 즉, 재시도용 purchase 임
                                            purchase.setGoogleRetry(true);

                                            // 가방에 없으면 재시도 하기위해 가방에 넣음
                                            if (!BillingUtility.havePurchasedDona(purchase)) BillingUtility.addPurchasedDona(purchase);

                                            // 구글에서 오래된 구매정보는 소비시킨다.
                                            BillingUtility.cosnumeChargedDona(purchase);
                                        }
                                    }
                                }
                            });
                        }

                        // Every failure outside 5, -1003 and -1011 is logged with error code 30030
                        // and the xcno of the current attempt.
                        BillingUtility.sendBillFailLog(TicketShopActivity.this, // this
                                purchasedXcno, // xcno
                                BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), // android market
                                BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), // android_reason_msg
                                30030); // err_code
                    }
                }
                return;
            }
            BillingUtility.makeFile("billing/Purchase from google successful.");

            if (purchase != null) {
                BillingUtility.makeFile(DebugManager.printObject(purchase, new String[] { "billing / Purchase is dona. Starting request to elbeza : " }), false);

                // The raw purchase state is converted to the IABConsts enum; only PURCHASED leads
                // to a charge.
                IABConsts.PurchaseState state = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());

                if (state == IABConsts.PurchaseState.PURCHASED) {
                    // A payload that fails verification is consumed at once and handed to
                    // pendingDonaCharge for retry; a verified one is charged with its order id.
                    if (!BillingUtility.verifyDeveloperPayload(purchase)) {
                        // 개발자 페이로드가 잘못된 경우 구입 정보를 바로 소비시킨다.
                        BillingUtility.cosnumeChargedDona(purchase);

                        // 더나 구입 실패로 재시도 관리
                        BillingUtility.pendingDonaCharge(TicketShopActivity.this, purchase);
                    } else BillingUtility.chargeDonaAction(TicketShopActivity.this, purchase, purchase.getOrderId(), "");
                } else { // 구매 완료 상태가 아님
                    // A purchase in any other state is consumed and logged, using its developer
                    // payload as the xcno and the converted state as both code and error code.
                    BillingUtility.cosnumeChargedDona(purchase);
                    BillingUtility.sendBillFailLog(TicketShopActivity.this, // this
                            purchase.getDeveloperPayload(), // xcno
                            BillingUtility.convertAndroidMarketPurchaseState(state), // state code
                            BillingUtility.convertAndroidMarketPurchaseStateToMsg(state), // state msg
                            BillingUtility.convertAndroidMarketPurchaseState(state)); // err_code
                }
            } else { // purchase 가 NULL 로 리턴된 경우
                // A success result with a null purchase is logged with code 30030 and the current
                // xcno; nothing is consumed or charged.
                BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
                BillingUtility.sendBillFailLog(TicketShopActivity.this, // this
                        purchasedXcno, // xcno
                        BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), // android market
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), // android_reason_msg
                        30030); // err_code
            }
        }
    };

    // ======================================
    // 레이아웃 관련 메서드
    // ======================================
    private void fitLayout() {
        // 기준 사이즈
        final int STANDARD_WIDTH_SIZE = 640;
        // 디스플레이 사이즈
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        // 가로 비율
        double rate = screenWidth / (float) STANDARD_WIDTH_SIZE;

        // Design sizes assume a 640 px wide screen, scaled by rate; for example, a 720 px screen
        // gives a rate of 1.125, so this popup becomes 576 by 702 px.
        LayoutUtil.setSize(LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop_ticket_shop), (int) (512 * rate), (int) (624 * rate));

        // The inner frame and the background image use the same scaled 488 by 606 size, so the
        // image covers the frame exactly.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (488 * rate), (int) (606 * rate));
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_bg), (int) (488 * rate), (int) (606 * rate));

        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (72 * rate), (int) (78 * rate));
        // The caution button is placed 20 design px from the frame edges and sized 70 by 74, all
        // scaled by rate.
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_caution), (int) (20 * rate), (int) (20 * rate), -100000,
                -100000, (int) (70 * rate), (int) (74 * rate));

        TextView nameText = (TextView) findViewById(R.id.i_txt_name);
        // Text sizes are set in raw pixels, so 24 design px becomes 27 px at rate 1.125, following
        // the screen width instead of the density.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * rate));
        // The name text is given a scaled bottom margin of 190 design px, and the price below at
        // 164, so the two lines stay stacked above the buy button.
        LayoutUtil.setMargin(LayoutType.FRAME, nameText, -100000, -100000, -100000, (int) (190 * rate));

        TextView priceText = (TextView) findViewById(R.id.i_txt_price);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * rate));
        LayoutUtil.setMargin(LayoutType.FRAME, priceText, -100000, -100000, -100000, (int) (164 * rate));

        // The buy button is 278 by 80 design px with a scaled bottom margin of 50.
        LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_buy), -100000, -100000, -100000, (int) (50 * rate),
                (int) (278 * rate), (int) (80 * rate));

    }

}
