/*
 * Runs the shop screen where users buy dona, either as single products or as petit/celeb packages,
 * through Google Play in-app billing, and where they see their VIP stage progress. onCreate sizes
 * every view from a 640-pixel-wide design, sets up IabHelper and queries Play prices for a fixed
 * product list. That inventory query retries unconsumed purchases and then starts a magic-card
 * check, which leads to fetchDonaList; its result drives setUI and the tab views. A purchase goes
 * through buyDonaAction, which sets the shared BillingUtility billing flag, then getClientTxID
 * registers the charge with the server and launches the Play flow, whose outcome reaches
 * mPurchaseFinishedListener through onActivityResult. Popup buttons come back to
 * handlePopupButtons keyed by the request id each dialog was opened with, and closeActivity
 * applies the charge results held in BillingUtility.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tapjoy.Tapjoy;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.DonaListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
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
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.billing.BillingUtility;
import kr.elbeza.minime.view.NumberDrawingView;
import kr.elbeza.minime.view.ScalableImageView;

/**
 * 도너샵 액티비티
 */
public class DonaShopActivity extends AbstractActivity implements DonaListAdapter.DonaListAdapterCallback {
    /**
     * Text size as a fraction of the screen width in pixels; fitLayout multiplies by it, so a
     * 1080-pixel-wide screen gives a base of 42.12 px, which becomes 46 px after the 1.1 factor
     * and the int cast.
     */
    public static final double FONT_RATE = 0.039;
    /**
     * Intent extra read in onCreate that names the package tab to open; checkPackageInfo
     * upper-cases it, so "celeb" selects the celeb sub-tab and "donut" maps to null, which means
     * the plain dona tab.
     */
    public static final String ARG_INIT_PACKAGE = "init_package";

    private static String TAG = "GOOGLEPRICE";
    /**
     * Values stored in sw by onSelectSubTab that tell onPackageClicked what the package button
     * does next: buy the package (-1), receive today's reward (0), or only show a notice because
     * today's reward was already taken (1).
     */
    private final int TAG_PACKAGE_BUY = -1;
    private final int TAG_PACKAGE_RECEIVE = 0;
    private final int TAG_PACKAGE_DONE = 1;
    /**
     * Request id passed to the exit confirmation dialog in confirmFinish and matched again in
     * handlePopupButtons.
     */
    private final int REQ_FINISH_DONA_SHOP_ACTIVITY = 1001;
    /**
     * buyDonaAction sets these four fields, and the purchase and inventory listeners read them
     * after the Play flow returns, so they carry the last purchase's options across that async
     * gap.
     */
    private String packageContinueYN; //패키지형태로 충전 계속 지속할지
    private String donaCouponYN; //도너 쿠폰 사용함 / 아님.
    private int donaCouponSeq; //쿠폰 시리얼 번호 / 옵셔널
    private int donaCouponId; //쿠폰의 ID
    /**
     * Becomes true only in confirmFinish and is cleared when the exit dialog's negative button is
     * pressed; confirmFinish and onBuyDona return early while it is set.
     */
    private boolean isClosing = false;  // 현재 화면이 종료중인 것을 체크(Noitification 클릭과 버튼이 겹치는 경우가 발생하는 것을 방지)

    //Payment Data
    private ArrayList<BillM.couponList> listPCoupon = new ArrayList<>();
    /**
     * Chooses what GetPaymentCouponData does with the coupon list: true when the coupon box button
     * opened it (show the owned coupons), false when a buy button did (offer coupons for that
     * purchase or buy directly); listPCoupon above holds the fetched coupons for either popup.
     */
    private boolean couponBox;

    /**
     * Server model for the whole screen: dona list, package list, VIP stage, premium text and
     * coupon data. Each successful fetchDonaList replaces it, and most UI and purchase methods
     * read it without a null check, so they expect a completed first fetch.
     */
    private BillM.PublicDonaList publicDonaList;
    private ImageCacheManager imageManager;
    /**
     * Computed once in onCreate from the premium end time; when true, fetchDonaList adds category
     * 30 to its request.
     */
    private boolean isPremium = false;
    /**
     * Local copy of the director's premium data, refreshed in onCreate and setPremium; onBuyButton
     * sends its premiumrate with the coupon query, so it must be non-null by the time a row is
     * bought.
     */
    private DonaPremiumM donaPremium;

    /**
     * Play billing helper created in onCreate and set to null in onDestroy; every billing callback
     * in this class checks it for null first, so results that arrive after destruction are
     * dropped.
     */
    private IabHelper mIABHelper;
    private String purchasingSKU;
    /**
     * Server transaction number from getClientTxID, reused in failure logs when Play returns no
     * purchase or fails before returning one.
     */
    private String purchasedXcno;
    /**
     * Set from the magic-card popup and sent as usemagiccard by fetchDonaList; closeActivity
     * resets it and refetches the list after a purchase made with it on.
     */
    private boolean isUseMagicCard = false;

    private LinearLayout payRL;

    /**
     * Dona row whose buy button was last pressed, kept so that the coupon popup's answer in
     * handlePopupButtons, or the no-coupon branch of GetPaymentCouponData, can complete the same
     * purchase.
     */
    private BillM.DonaInfo mDonaInfo;

    /**
     * Screen width divided by 640; every design-pixel size and margin in this class is multiplied
     * by it. For example, a 1080 px wide screen gives 1.6875, so a 70 px design button becomes 118
     * px.
     */
    private double mFactorSW;
    /**
     * Current package-button action, one of the TAG_PACKAGE_ values, last written by
     * onSelectSubTab's status callback.
     */
    private int sw;
    /**
     * Receives the Play purchase result. Any returned purchase is consumed first, whatever the
     * result. Failures are then logged or shown according to the response code, and a success is
     * checked for purchase state and developer payload before the server is asked to credit it.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);
            if (mIABHelper == null)
                return;

            // A non-null purchase is consumed here before the result is examined, so in Play terms
            // the item can be bought again; whether dona is credited is still decided by the
            // branches below.
            if (purchase != null) {
                BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
                mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
            }

            if (result.isFailure()) {
                BillingUtility.makeFile("billing/Error purchasing: " + result);
                // This response code ends the purchase quietly: the loading view and billing flag
                // are cleared so the user can retry, and only a log line is written, with no
                // dialog.
                if (result.getResponse() == 5) {
                    showLoading(false, "");
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
                } else if (result.getResponse() == -1003
                        || result.getResponse() == -1011) {
                    // These two codes are only reported to the server with the transaction number;
                    // no dialog is shown and the billing flag is not touched in this branch.
                    BillingUtility.sendBillFailLog(
                            DonaShopActivity.this,
                            purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                            BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse())
                            , BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
                } else {
                    // Response 1 skips the dialog and the inventory check but still reaches the
                    // server failure log after this block.
                    if (result.getResponse() != 1) {
                        // 응답 코드별 오류 메시지 (범위를 벗어나면 마지막 메시지)
                        int msgIndex = result.getResponse() - 3;
                        // Maps the response to one of four consecutive string resources starting
                        // at m_buy_dona_error_with_android_code_00. Response 4 gives index 1,
                        // while response 2 (index -1) or 8 (index 5) fall back to index 3; the
                        // four resource ids must stay consecutive for the addition below to pick
                        // the right text.
                        if (msgIndex < 0 || msgIndex >= 3) {
                            msgIndex = 3;
                        }
                        if (!isFinishing()) {
                            DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                    DonaShopActivity.this.getString(msgIndex + R.string.m_buy_dona_error_with_android_code_00,
                                            Integer.valueOf(BillingUtility.convertAndroidMarketReusltCode(result.getResponse())))));
                        }

                        // For this code a purchase is still held but unconsumed, so the inventory
                        // is queried and each owned in-app purchase is registered with
                        // BillingUtility and consumed.
                        if (result.getResponse() == 7) {
                            /**
                             * 이미 결제했지만 Consume 하지 않은 것이 있는지
                             * 확인해서 Consume처리를 함.
                             */
                            mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(
                                        final IabResult result,
                                        final Inventory inventory) {
                                    if (mIABHelper == null)
                                        return;

                                    // Without a successful inventory result no purchase can be
                                    // matched, so nothing is consumed.
                                    if (result.isFailure()) {
                                        BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                                        return; // can't verify purchases: don't even try
                                    }

                                    BillingUtility.makeFile("billing / Query inventory was successful.");
                                    final List<String> allPurchases = inventory.getAllOwnedSkus("inapp");
                                    for (String currentPurchase : allPurchases) {
                                        Purchase purchase = inventory.getPurchase(currentPurchase);
                                        if (purchase != null) {
                                            BillingUtility.makeFile(DebugManager.printObject(
                                                    purchase,
                                                    true,
                                                    "billing / We have not cosumed dona. Consuming it  : "
                                            ), false);
                                            // Marks the purchase as a Play retry and carries the
                                            // current package-continue choice, so the later charge
                                            // request sees both.
                                            purchase.setPackageContinueYN(packageContinueYN);
                                            purchase.setGoogleRetry(true);
                                            // Registration happens only if BillingUtility does not
                                            // already hold this purchase, so a repeated query does
                                            // not add it twice.
                                            if (!BillingUtility.havePurchasedDona(purchase)) {
                                                BillingUtility.addPurchasedDona(purchase);
                                            }
                                            BillingUtility.cosnumeChargedDona(purchase);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Each failure that reaches this else branch, including response 1 and the
                    // inventory-check case, is logged with the fixed value 30030 in the last
                    // argument.
                    BillingUtility.sendBillFailLog(DonaShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                            BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
                }
            } else {
                BillingUtility.makeFile("billing/Purchase from google successful.");
                if (purchase != null) {
                    BillingUtility.makeFile(DebugManager.printObject(
                            purchase,
                            "billing / Purchase is dona. Starting request to elbeza : "
                    ), false);

                    // The purchase state decides the path: only PURCHASED can be credited, and any
                    // other state is consumed and reported as a failure carrying that state's
                    // converted code.
                    IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
                    if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
                        // When the payload does not match, the purchase is consumed and handed to
                        // pendingDonaCharge instead of being credited directly.
                        if (!BillingUtility.verifyDeveloperPayload(purchase)) { //payload가 다른 경우
                            /**
                             * Consume 처리 후 보류 충전으로 넘긴다.
                             */
                            BillingUtility.cosnumeChargedDona(purchase);
                            BillingUtility.pendingDonaCharge(DonaShopActivity.this, purchase);
                        } else {
                            /**
                             * 정상 착신 처리한다. 서버에 충전을 요청한다.
                             */
                            PocketColonyDirector.getInstance().setRefreshPoint(true);
                            // Credits the dona on the server, passing the Play order id and the
                            // options saved by buyDonaAction; setRefreshPoint(true) just before it
                            // flags the director to refresh points.
                            BillingUtility.chargeDonaAction(DonaShopActivity.this, purchase, purchase.getOrderId()
                                    , packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);
                        }

                        // After a purchased state, a premium number of 10 in the director's
                        // premium data is reset to 0.
                        if (PocketColonyDirector.getInstance().getDonaPremium() != null
                                && PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10)
                            PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;

                    } else {
                        BillingUtility.cosnumeChargedDona(purchase);

                        BillingUtility.sendBillFailLog(DonaShopActivity.this, purchase.getDeveloperPayload(), BillingUtility.convertAndroidMarketPurchaseState(purchaseState),
                                BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState), BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
                    }
                } else {
                    /**
                     * 결제는 성공했지만 Purchase 데이터가 없음.
                     */
                    BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
                    // Play reported success but returned no purchase, so there is nothing to
                    // consume and the server transaction number is logged as failed.
                    BillingUtility.sendBillFailLog(DonaShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                            BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. checkPackageInfo picks the starting tab before any UI exists,
        // premium state is computed from server time, the layout is built and sized, and only then
        // is billing set up; the rest of startup continues in the setup and inventory callbacks.
        super.onCreate(savedInstanceState);
        try {
            // Forces portrait; any exception from the request is swallowed so startup continues.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        initialPackage = getIntent().getStringExtra(ARG_INIT_PACKAGE);
        // An empty extra is treated the same as no extra, so checkPackageInfo falls back to its
        // default choice.
        if (initialPackage != null && initialPackage.isEmpty()) {
            initialPackage = null;
        }

        //패키지 정보를 가져올 수 없다면...무조건 "페티트 패키지"
        checkPackageInfo();
        donaPremium = PocketColonyDirector.getInstance().getDonaPremium();
        // Time elapsed since the director recorded the server time; a negative value, for example
        // after a clock change, is clamped to 0.
        long diff = System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp();
        if (diff < 0L)
            diff = 0L;
        // Premium is active while premiumtime minus the server time minus the elapsed time stays
        // positive. For example, premiumtime 10,000, server time 6,000 and 1,000 elapsed leaves
        // 3,000, so isPremium becomes true.
        if (donaPremium != null && donaPremium.premiumtime - PocketColonyDirector.getInstance().getServerTime() - diff > 0L) {
            isPremium = true;
        } else {
            isPremium = false;
        }

        isClosing = false;
        // Clears any billing flag left over from an earlier screen so buyDonaAction is not blocked
        // from the start.
        BillingUtility.setBilling(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scr_act_donashop2);
        imageManager = ImageCacheManager.getInstance();
        // fitLayout needs the content view in place and sets mFactorSW, which later sizing calls
        // in this class depend on.
        fitLayout();
        mIABHelper = new IabHelper(this);
        mIABHelper.enableDebugLogging(true);
        mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                BillingUtility.makeFile("billing / Setup finished.");
                if (mIABHelper == null)
                    return;

                // On setup failure the error dialog is shown and the callback returns while the
                // activity is still active.
                if (!result.isSuccess()) {
                    BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
                    if (!isFinishing()) {
                        DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), result.getErrorMessageFromCode()));
                        return;
                    }
                }

                if (mIABHelper == null)
                    return;

                // Shares the helper with BillingUtility, whose static consume and retry helpers
                // use it from here on.
                BillingUtility.iabHelper = mIABHelper;
                BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
                // Price map and product list are rebuilt on each setup; the eight ids below are
                // queried with details so the inventory listener can fill currentPrice.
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

                // initialize=true makes the listener also retry charging any unconsumed purchases
                // before the magic-card check.
                mIABHelper.queryInventoryAsync(true, additionalSkuList, getInventoryFinishListener(true));
            }
        });
    }

    @Override
    public void onBuyButton(BillM.DonaInfo _donaInfo) {
        couponBox = false;
        mDonaInfo = _donaInfo;
        GetPaymentCouponData("Y", donaPremium.premiumrate, _donaInfo.itemno);
    }

    /**
     * 패키지 정보를 체크하여 구매 가능한 것으로 패키지 타입을 자동 설정한다.
     * 유료회원이면 Donut, 아니면 Petit
     */
    private void checkPackageInfo() {
        // initialPackage is filled only when no intent extra gave one: a paid package user gets
        // null (the dona tab), and a free user or missing package info gets "PETIT". An explicit
        // extra is upper-cased, and "DONUT" becomes null.
        if (initialPackage == null) {
            PlanetM.PackageInfo packInfo = PocketColonyDirector.getInstance().getPackageInfo();
            if (packInfo != null) {
                // 유료회원이면 > DONUT
                if (packInfo.isPaidPackage) {
                    initialPackage = null;
                }
                // 무료회원이면 > 페티트 권장
                else {
                    initialPackage = "PETIT";
                }
            }
            // 정보가 없으면 페티트
            else {
                initialPackage = "PETIT";
            }
        } else {
            initialPackage = initialPackage.toUpperCase();
            if (initialPackage.equals("DONUT")) {
                initialPackage = null;
            }
        }
    }

    /**
     * Buys the first package in packageList whose packageType matches. The Play price is reduced
     * to its digits, so "₩1,200" gives 1200, and it must contain at least one digit. continueYN is
     * "Y" from the purchase-again popup and "N" from the package button; if nothing matches,
     * nothing happens.
     */
    public void onBuyPackage(String packageType, String continueYN) {
        for (BillM.PackageInfo _packgeData : publicDonaList.packageList) {
            if (_packgeData.packageType.equals(packageType)) {
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "buy", "package", "", _packgeData.packageId);
                buyDonaAction(_packgeData.productId, _packgeData.packageId, _packgeData.itemType, Integer.valueOf(_packgeData.productprice.replaceAll("[^0-9]","")), continueYN, "N", 0, 0);
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        // Reports activity start and stop to the Tapjoy SDK around the framework calls.
        Tapjoy.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing and clearing the helper makes pending billing callbacks return early on their
        // null checks; an IllegalArgumentException from dispose is only printed.
        if (mIABHelper != null) {
            try {
                mIABHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mIABHelper = null;
        }
    }

    @Override
    public void handlePopupButtons(final View _button, final int iD, final Object userData) {

        // Dispatches dialog button presses by the request id each dialog was opened with: the exit
        // confirmation, the magic-card choice (37676 from showDonaMagicCardDialog), the ticket
        // reward (37782 from showTicketPopup), the purchase-again popup (37783), and the coupon
        // purchase answers 37785 and 37784.
        DebugManager.printLog(TAG, " handlerButton POPUP ::: userData === " + iD);
        if (iD == REQ_FINISH_DONA_SHOP_ACTIVITY) {

            // Cancelling the exit dialog clears isClosing so the close button works again.
            if (_button.getId() == R.id.i_btn_negative) { //팝업 닫기
                isClosing = false;
                return;
            }

            if (_button.getId() == R.id.i_btn_positive) {
                finish(); //도나샵 액티비티 닫기
            }
        } else if (iD == 37676) { //매직카드 사용 여부 판단.

            // Using the magic card forces the dona tab by setting initialPackage to null, while
            // declining recomputes the default package tab. Either way the dona list is fetched
            // next, because startup waits on this choice.
            if (_button.getId() == R.id.i_btn_ok) { //매직카드 사용
                initialPackage = null;
                isUseMagicCard = true;
            } else if (_button.getId() == R.id.i_btn_cancel) { //매직카드 미사용
                checkPackageInfo();
                isUseMagicCard = false;
            }
            fetchDonaList();

        } else if (iD == 37782) {  //이용권 획득 팝업

            // Without a stage-up, the sub-tab status is refreshed, and if the current sub-tab's
            // package can be received now (nextReceiveTime 0), the purchase-again popup follows.
            // With a stage-up, the flag is cleared and the progress animation runs, which ends by
            // leaving the shop.
            if (!BillingUtility.isStageUpYn) { //스테이지 업 되었는지
                onSelectSubTab(null);
                PlanetM.PackageInfo packInfo = PocketColonyDirector.getInstance().getPackageInfo();
                for (PlanetM.PackageInfo.Package pack : packInfo.packageList) {
                    if (pack.nextReceiveTime == 0) { //받을 수 있는 상태인지 판단
                        if ((pack.packageType.equals("PETIT") && currentSubTabId == R.id.i_img_sub_tab_petit) ||
                                pack.packageType.equals("CELEB") && currentSubTabId == R.id.i_img_sub_tab_celeb) {
                            showPurchaseAgainPopup();
                            return;
                        }
                    }
                }
            } else { //스테이지업된 상태면
                BillingUtility.isStageUpYn = false;
                animateVipProgress();
            }
        } else if (iD == 37783) { //패키지 재구매 팝업

            if (_button.getId() == R.id.i_btn_buy_package) {
                // Re-buys the package of the current sub-tab with continueYN "Y".
                onBuyPackage(publicDonaList.packageList.get(curSub).packageType, "Y");
            }
        } else if (iD == 37785) { //결제 쿠폰을 사용하면

            // userData is the chosen coupon; its seq and id go with the purchase of mDonaInfo, and
            // donaCouponYN becomes "Y".
            if (userData != null) {
                BillM.couponList pCoupon = (BillM.couponList) userData;
                if (mDonaInfo != null)
                    buyDonaAction(mDonaInfo.productid, mDonaInfo.itemno, mDonaInfo.itemtype, Integer.valueOf(mDonaInfo.googleprice.replaceAll("[^0-9]", "")), "", "Y", pCoupon.donaCouponSeq, pCoupon.donaCouponId);
                else
                    Toast.makeText(DonaShopActivity.this, "정보가 올바르지 않습니다", Toast.LENGTH_SHORT).show();
            }
        } else if (iD == 37784) {

            // Buys mDonaInfo without a coupon, or shows a short toast if no row was remembered.
            if (mDonaInfo != null) {
                buyDonaAction(mDonaInfo.productid, mDonaInfo.itemno, mDonaInfo.itemtype, Integer.valueOf(mDonaInfo.googleprice.replaceAll("[^0-9]", "")), "", "N", 0, 0);
            } else
                Toast.makeText(DonaShopActivity.this, "정보가 올바르지 않습니다", Toast.LENGTH_SHORT).show();

        } else if (_button.getId() == R.id.i_btn_negative) {
            DebugManager.printLog(TAG, "negative Button is clicked ");
        }
    }

    /**
     * 서버에 도너 리스트 요청
     */
    private void fetchDonaList() {
        // Requests the displayed dona list. Premium users add category 30, and usemagiccard is
        // sent with the current flag on both branches.
        BillThread billThread = new BillThread("/rpc/bill/dona/displaydonalist");
        if (isPremium)
            billThread.addParam("category", 30);
        if (isUseMagicCard) //매직카드 사용여부 판단 후 전송
            billThread.addParam("usemagiccard", isUseMagicCard);
        else
            billThread.addParam("usemagiccard", isUseMagicCard);
        billThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(false, "");
                        // A missing result or dona list is replaced by empty values so
                        // changeDonaPrice and the adapter can run; a returned donaPremium replaces
                        // the director's copy before prices and UI are applied.
                        if (result.success) {
                            publicDonaList = (BillM.PublicDonaList) result.getResultData();
                            if (publicDonaList == null)
                                publicDonaList = new BillM.PublicDonaList();

                            if (publicDonaList.donaList == null)
                                publicDonaList.donaList = new ArrayList<>();

                            if (publicDonaList.donaPremium != null)
                                PocketColonyDirector.getInstance().setDonaPremium(publicDonaList.donaPremium);
                            // changeDonaPrice must run before setUI so the list rows and package
                            // button show Play prices.
                            changeDonaPrice();
                            setUI();
                        } else {
                            if (!isFinishing()) {
                                //경고창 팝업
                                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }

                            // On failure an error dialog is shown and the director's premium
                            // number is reset to 0.
                            if (PocketColonyDirector.getInstance().getDonaPremium() != null) {
                                PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
                            }
                        }
                    }
                });
            }
        });
        billThread.start();
        showLoading(true, "");
    }

    private void showDonaMagicCardDialog() {
        // Last startup step after the inventory query. If the server reports a magic card, the
        // choice dialog (request id 37676) is shown with leftsec, and fetchDonaList waits for the
        // answer in handlePopupButtons; otherwise, or on error, the list is fetched directly.
        PlanetThread planetThread = new PlanetThread("/rpc/usr/freetrial/magiccard/info");
        planetThread.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, true) {
            @Override
            protected void onComplete(final JsonResultModel result, Object addtionalJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");
                        if (result.success) {
                            PlanetM.MagicCardInfo magicCardInfo = (PlanetM.MagicCardInfo) result.getResultData();
                            if (magicCardInfo.magiccard) {
                                Bundle bundle = NotificationDialog.makeBundle("", "", 1, 37676);
                                bundle.putLong("leftsec", magicCardInfo.leftsec);
                                if (!isFinishing()) {
                                    DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_MAGIC_CARD_INFO_DLG, bundle);
                                }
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
        planetThread.start();
        showLoading(true, "");
    }

    private void changeDonaPrice() {
        // Copies the Play price strings from currentPrice onto each dona and package by product
        // id, so a product whose price was not returned gets null. The premium rate is copied onto
        // every dona row, so donaPremium and packageList must be present whenever donaList is
        // non-empty.
        if (publicDonaList != null && publicDonaList.donaList.size() > 0) {
            int donaListSize = publicDonaList.donaList.size();
            for (int index = 0; index < donaListSize; index++) {
                BillM.DonaInfo donaInfo = publicDonaList.donaList.get(index);
                donaInfo.googleprice = currentPrice.get(donaInfo.productid);
                //프리미엄 도너의 할인율 정보도 넣어준다.
                donaInfo.premiumrate = publicDonaList.donaPremium.premiumrate;
            }

            int packageListSize = publicDonaList.packageList.size();
            for (int index = 0; index < packageListSize; index++) {
                BillM.PackageInfo packageInfo = publicDonaList.packageList.get(index);
                packageInfo.productprice = currentPrice.get(packageInfo.productId);
            }
        }
    }

    private void setDonaList() {
        // The adapter is created only once, bound to the publicDonaList of that moment, and later
        // calls only restyle the list; closeActivity clears the adapter before refetching so a new
        // one is built over the new data.
        ListView donaPriceListView = (ListView) findViewById(R.id.i_dona_price_list);
        if (donaPriceListView.getAdapter() == null) {
            DonaListAdapter donaListAdapter = new DonaListAdapter(this, imageManager, publicDonaList, this);
            donaPriceListView.setAdapter(donaListAdapter);
        }

        // Removes dividers, fading edges, cache tint and the selection highlight from the list.
        donaPriceListView.setDividerHeight(0);
        donaPriceListView.setCacheColorHint(0);
        donaPriceListView.setFadingEdgeLength(0);
        donaPriceListView.setVerticalFadingEdgeEnabled(false);
        donaPriceListView.setSelector(new ColorDrawable(0));
    }

    @Override
    public void closeActivity(int iD) {
        // Applies the charge results held by BillingUtility. It resets premium number 20, or 10
        // only when iD is 28777, shows the first reward ticket, and stores the new VIP stage and
        // package info in the director and on the native side. It then either animates a stage-up
        // or refreshes the current view.
        DebugManager.printLog(TAG, " closeActivity iD ==== " + iD);
        if (PocketColonyDirector.getInstance().getDonaPremium() != null) {
            if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
                PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0; //닫으면 삭제
            } else if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10) {
                if (iD == 28777)
                    PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
            }
        }

        //On Buy 하면서 업데이트 된 값 처리
        BillM.ChargeInfo chargeInfo = BillingUtility.getChargeInfo();
        // Only the first reward item is shown; its popup's button comes back through
        // handlePopupButtons with id 37782.
        if (chargeInfo.rewardItems != null && chargeInfo.rewardItems.size() > 0) {
            showTicketPopup(chargeInfo.rewardItems.get(0));
        }
        publicDonaList.vipstage = chargeInfo.vipstage;
        PocketColonyDirector.getInstance().setVipStageNo(chargeInfo.vipstage.this_month_stage_no);
        if (chargeInfo.packageInfo != null) {
            PocketColonyDirector.getInstance().setPackageInfo(chargeInfo.packageInfo);
            try {
                // Package info is also pushed to the native side as JSON; a failure in
                // serialisation or the JNI call is only printed.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PACKAGE_INFO.value(), JsonUtil.makeJson(chargeInfo.packageInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //패키지 탭이면 헬스 상태를 갱신하도록 한다.
        if (currentSubTabId == R.id.i_img_sub_tab_petit || currentSubTabId == R.id.i_img_sub_tab_celeb) {
            // On a package sub-tab, the director is asked to reload the health state.
            PocketColonyDirector.getInstance().setPleaseReloadHealthState(true);
        }

        // With a stage-up and a reward, the animation waits for the ticket popup's answer at id
        // 37782; with no reward it runs immediately.
        if (BillingUtility.isStageUpYn) { //스테이지 업 된 경우
            if (chargeInfo.rewardItems != null && chargeInfo.rewardItems.size() != 0) {
            } else {
                BillingUtility.isStageUpYn = false;
                animateVipProgress();
            }
        } else {
            if (currentSubTabId == R.id.i_img_sub_tab_petit) {
                // Setting currentSubTabId to 0 first gets past onSelectSubTab's same-tab check, so
                // the package status is requested again.
                currentSubTabId = 0;
                onSelectSubTab(findViewById(R.id.i_img_sub_tab_petit));
            } else if (currentSubTabId == R.id.i_img_sub_tab_celeb) {
                currentSubTabId = 0;
                onSelectSubTab(findViewById(R.id.i_img_sub_tab_celeb));
            } else if (isUseMagicCard) {
                // After a purchase made with the magic card, the flag and starting tab are reset.
                // currentTabId is zeroed so setUI's onTabClicked runs again, and the adapter is
                // dropped so setDonaList builds a new one over the new list.
                currentTabId = 0;
                isUseMagicCard = false;
                initialPackage = null;
                ListView donaPriceListView = (ListView) findViewById(R.id.i_dona_price_list);
                if (donaPriceListView.getAdapter() != null)
                    donaPriceListView.setAdapter(null);
                fetchDonaList();
            }
            // Redraws the VIP bar and the dona and VIP counters for the stage returned by the
            // charge.
            setVipUserLevel(publicDonaList.vipstage);
        }
    }

    /**
     * 도너 구매 버튼을 눌렀을때
     */
    public void onBuyDona(View view) {
        // Only logs an analytics event with the row's item number taken from the view tag; the
        // purchase itself starts from the adapter callback onBuyButton.
        if (isClosing)
            return;

        if (view.getId() == R.id.i_img_cost_bg) { //구매(창처리)
            BillM.DonaInfo donaInfo = (BillM.DonaInfo) view.getTag();
            if (donaInfo != null) {
                int iDonaNo = 0;
                try {
                    iDonaNo = donaInfo.itemno;
                } catch (Exception e) {
                }
                FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "buy", "dona", "", iDonaNo);
            }
        }
    }

    public void onFinish(View view) { //도너샵 닫기
        confirmFinish();
    }

    public void onBtnNoRank(View view) {
        // Opens the VIP stage dialog with this month's and last month's stage numbers.
        Bundle data = new Bundle();
        data.putInt("vipcurrentstage", publicDonaList.vipstage.this_month_stage_no);
        data.putInt("viplastmonthstage", publicDonaList.vipstage.last_month_stage_no);
        if (!isFinishing()) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "vipstage", "", "", -1);
            DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_VIP_STAGE_UP, data);
        }
    }

    public void onBtnHelp(View view) {
        // Help opens on page 1, except when opened from the VIP level icon, where the page is
        // stage/10 + 2: stage 30 gives page 5.
        int goPage = 1;
        if (view.getId() == R.id.i_img_vip_level_bg) {
            goPage = ((publicDonaList.vipstage.this_month_stage_no / 10 + 1) + 1);
        }

        Bundle data = new Bundle();
        data.putInt("pagetogo", goPage);
        if (!isFinishing()) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "viphelp", "", "", -1);
            DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_VIP_HELP, data);
        }
    }

    @Override
    public void onBackPressed() {
        confirmFinish();
    }

    public void confirmFinish() { //도너샵 닫기
        // Closing is blocked while a purchase holds the billing flag and ignored while already
        // closing. With premium number 20 the user is first asked through a two-button dialog
        // using REQ_FINISH_DONA_SHOP_ACTIVITY; otherwise the screen finishes at once.
        if (BillingUtility.isBilling())
            return;

        if (isClosing)
            return;

        isClosing = true;
        if (PocketColonyDirector.getInstance().getDonaPremium() != null &&
                PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {

            Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_buy_dona_premium_user), 2, REQ_FINISH_DONA_SHOP_ACTIVITY);
            bundle.putStringArray("buttonNames", new String[]{
                    getString(R.string.l_buy_dona_premium_user),
                    getString(R.string.l_close)
            });
            if (!isFinishing()) {
                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClose(View view) {
        super.onClose(view);
    }

    @Override
    public void finish() {
        // Exit paths in this class pass through here: the native side is told to show its menu, a
        // back event is logged, premium number 20 is reset and the banner flag cleared before the
        // framework finish.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
        FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "back", "", "", -1);
        if (PocketColonyDirector.getInstance().getDonaPremium() != null &&
                PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
            PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
        }
        PocketColonyDirector.getInstance().setIsShowBanner(false);
        super.finish();
    }

    /**
     * Google BillHelper에서 필요한 결과 데이터 처리용 리스너
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        }

        // A result for request code 37747 that comes back as RESULT_OK is passed on as this
        // activity's own result.
        if (requestCode == 37747 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * 도너 구매 액션을 처리하는 부분
     */
    public void buyDonaAction(final String productid, final int itemNo, String itemType, int price, String continueYN, String donaCouponYN, int donaCouponSeq, int donaCouponId) {
        // Options are stored in fields before the flag check, because the purchase listener reads
        // them only after the Play flow returns.
        packageContinueYN = continueYN;
        this.donaCouponYN = donaCouponYN;
        this.donaCouponSeq = donaCouponSeq;
        this.donaCouponId = donaCouponId;
        //중복 결제 방지
        synchronized (this) {
            // The check and set of the shared billing flag run under this activity's lock, so a
            // second tap returns here; the same flag also blocks confirmFinish until a path clears
            // it.
            if (BillingUtility.isBilling())
                return;
            BillingUtility.setBilling(true);
        }

        showLoading(true, "");
        // Continues asynchronously; the next step is the server registration in getClientTxID.
        getClientTxID(itemNo, productid, price, itemType, continueYN, donaCouponYN, donaCouponSeq, donaCouponId);
    }

    /**
     * 도너 구매를 시작하면, 클라이언트 고유의 Transaction ID를 얻어옴
     *
     * @param productid 구글 상품명
     * @param itemno    도너상품번호
     */
    private void getClientTxID(final int itemno, final String productid, final int pricewon, String itemType, String continueYN, String donaCouponYN, int donaCouponSeq, int donaCouponId) { // 거래아이디를 받는 함수
        // 필요 변수 초기화
        BillingUtility.pricewon = 0;
        DebugManager.printLog(TAG, "GetCliendTxID ( BillThread RPC ) is Called // MODULE = /rpc/bill/registchargeinfo");
        // Registers the charge with the server, sending the dona number, item type and
        // package-continue and coupon options; the answer carries the transaction number xcno.
        // pricewon is reset just above so a failed registration leaves no old price behind.
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        thread.addParam("donano", itemno);
        thread.addParam("itemtype", itemType);

        thread.addParam("packageContinueYN", continueYN);
        thread.addParam("donaCouponUseYN", donaCouponYN);
        thread.addParam("donaCouponSeq", donaCouponSeq);
        thread.addParam("donaCouponId", donaCouponId);

        thread.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object addtionalJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both a successful result and the extra RegistChargeInfo
                        // object that holds xcno.
                        if (result.isSuccess() && addtionalJson != null) {
                            showLoading(false, "");
                            String xcno = ((BillM.RegistChargeInfo) addtionalJson).xcno;
                            BillingUtility.makeFile("billing / xcno : " + xcno);
                            BillingUtility.pricewon = pricewon;
                            DebugManager.printLog("price====" + pricewon);
                            DonaShopActivity.this.purchasedXcno = xcno;

                            // An empty or missing xcno ends the purchase: the billing flag is
                            // cleared and a failure dialog is shown.
                            if (xcno == null || "".equals(xcno)) {
                                showLoading(false, "");
                                BillingUtility.setBilling(false);
                                if (!isFinishing())
                                    DonaShopActivity.this.showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
                                return;
                            }
                            BillingUtility.makeFile(String.format(Locale.getDefault(),
                                    "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
                            purchasingSKU = productid;
                            String payload = "";
                            // The request code is a random value from 0 to 32767 and comes back
                            // through onActivityResult, which hands it to IabHelper.
                            int requestCode = new Random().nextInt(1 << 15);
                            // The developer payload is the item number and xcno joined by an
                            // underscore, so item 12 gives "12_" followed by xcno;
                            // verifyDeveloperPayload checks it when the purchase returns.
                            payload += itemno;
                            payload += '_';
                            payload += xcno;

                            mIABHelper.launchPurchaseFlow(DonaShopActivity.this, purchasingSKU,
                                    requestCode, mPurchaseFinishedListener, payload);
                        } else {
                            // Registration failed, so the server's error message is shown.
                            DebugManager.printLog(TAG, "MODULE_REGISTCHARGEINFO done from SERVER / have to show popup");
                            showLoading(false, "");
                            if (!isFinishing()) {
                                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    }
                });
            }
        });

        thread.start();
        showLoading(true, "");
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean initialize) {
        // Builds the inventory callback used at startup. It records each queried product's
        // localised price in currentPrice, registers unconsumed in-app purchases with
        // BillingUtility, optionally retries their charges, and then starts the magic-card check.
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                BillingUtility.makeFile("billing / Query inventory finished.");
                // The callback ends quietly if the helper was disposed; a failed query also
                // returns before the magic-card check, so in that case the dona list is not
                // fetched from here.
                if (mIABHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                    return;
                }

                BillingUtility.makeFile("billing / Query inventory was successful.");

                // A product missing from the details throws inside the try and is skipped, which
                // leaves it out of currentPrice.
                for (int i = 0; i < additionalSkuList.size(); ++i) {
                    String sku = (String) additionalSkuList.get(i);
                    try {
                        String skuPrice = inventory.getSkuDetails(sku).getPrice();
                        currentPrice.put(sku, skuPrice);
                    } catch (Exception e) {
                    }
                }

                // 결제했지만 Consume하지 않은 것을 가져옴.
                final List<String> allPurchases = inventory.getAllOwnedSkus("inapp");
                for (String currentPurchase : allPurchases) {
                    Purchase purchase = inventory.getPurchase(currentPurchase);
                    if (purchase != null) {
                        BillingUtility.makeFile(DebugManager.printObject(
                                purchase,
                                true,
                                "billing / We have not cosumed dona. Consuming it  : "
                        ), false);
                        // Unlike the inventory check in mPurchaseFinishedListener, these purchases
                        // are only registered here, not consumed; retryDonaChargeAction below
                        // takes them up.
                        purchase.setPackageContinueYN(packageContinueYN);
                        purchase.setGoogleRetry(true);
                        if (!BillingUtility.havePurchasedDona(purchase)) {
                            BillingUtility.addPurchasedDona(purchase);
                        }
                    }
                }

                // The retry happens only for the startup query and only when at least one in-app
                // purchase is owned.
                if (initialize && allPurchases != null && !allPurchases.isEmpty()) {
                    // 처리되지 않은 결제가 있으면 충전을 다시 시도한다.
                    BillingUtility.retryDonaChargeAction(DonaShopActivity.this, packageContinueYN, donaCouponYN, donaCouponSeq, donaCouponId);
                }

                BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");

                // Startup continues with the magic-card check whether or not a retry ran.
                showDonaMagicCardDialog();
            }
        };
    }

    /**
     * A null value opens the dona tab, and "PETIT" or "CELEB" opens the package tab on that
     * sub-tab; setUI clears it after use.
     */
    private String initialPackage = null; //패키지 활성화 될 타입.
    /**
     * Product ids queried for details, filled in the billing setup callback of onCreate.
     */
    List additionalSkuList = null;
    /**
     * Play's formatted price for each product id, filled by the inventory listener and copied onto
     * list rows by changeDonaPrice.
     */
    Map<String, String> currentPrice = null;
    /**
     * Product ids queried in onCreate; changeDonaPrice looks prices up by the productid values the
     * server returns, so a server id outside this set gets no price.
     */
    private final String SKU_0_99 = "kr.playminime.dona.a.tier.0010";
    private final String SKU_5_99 = "kr.playminime.dona.a.tier.0060";
    private final String SKU_11_99 = "kr.playminime.dona.a.tier.0120";
    private final String SKU_22_99 = "kr.playminime.dona.a.tier.0230";
    private final String SKU_54_99 = "kr.playminime.dona.a.tier.0510";
    private final String SKU_99_99 = "kr.playminime.dona.a.tier.0600";
    private final String SKU_PETIT_PACKAGE = "kr.playminime.package.a.0010";
    private final String SKU_CELEB_PACKAGE = "kr.playminime.package.a.0020";

    private void setUI() {
        // Called after each successful list fetch. It draws the VIP and premium parts, shows the
        // coupon "new" badge unless donaCouponNewYn is empty or "N", picks the package sub-tab,
        // and opens the tab named by initialPackage.
        setVipUserLevel(publicDonaList.vipstage);
        setPremium();

        if (publicDonaList != null && !TextUtils.isEmpty(publicDonaList.donaCouponNewYn))
            if (publicDonaList.donaCouponNewYn.equals("N"))
                findViewById(R.id.i_img_new).setVisibility(View.GONE);
            else
                findViewById(R.id.i_img_new).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.i_img_new).setVisibility(View.GONE);

        // A null or "PETIT" value selects the petit sub-tab; any other value selects celeb.
        if (initialPackage == null || initialPackage.equals("PETIT")) {
            currentSubTabId = R.id.i_img_sub_tab_petit;
        } else {
            currentSubTabId = R.id.i_img_sub_tab_celeb;
        }
        // onTabClicked returns early if that tab is already current, so a later fetch leaves the
        // view as it is unless currentTabId was reset to 0.
        onTabClicked(initialPackage == null ?
                findViewById(R.id.i_btn_dona_shop_bg) :
                findViewById(R.id.i_btn_package_shop_bg));
        // Cleared so that later refreshes do not reopen the package tab.
        initialPackage = null;
    }

    public void onBackClicked(View view) {
        // Tells the native side to show its menu and closes without the checks in confirmFinish.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
        finish();
    }

    public void onPackageClicked(View view) {
        // Maps the sub-tab to a package index (petit 0, anything else 1) and acts on sw, which the
        // last receiveStatus answer set: buy, receive today's reward, or show a notice.
        int index = 0;
        if (currentSubTabId != R.id.i_img_sub_tab_petit) {
            index = 1;
        }
        if (sw == TAG_PACKAGE_BUY) { //구매
            onBuyPackage(publicDonaList.packageList.get(index).packageType, "N");
            //받기
        } else if (sw == TAG_PACKAGE_RECEIVE) {
            // Receiving updates the director's and the native package info; a returned reward
            // shows the ticket popup, otherwise the sub-tab status is reloaded.
            BillThread thread = new BillThread("/rpc/inappPackage/receiveReward");
            thread.addParam("packageType", publicDonaList.packageList.get(index).packageType);
            thread.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, true) {

                @Override
                protected void onComplete(final JsonResultModel result, Object addtionalJson) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {
                                BillM.PackageData packageData = (BillM.PackageData) result.getResultData();
                                PlanetM.PackageInfo packageInfo = packageData.packageInfo;
                                PocketColonyDirector.getInstance().setPackageInfo(packageInfo);
                                try {
                                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PACKAGE_INFO.value(), JsonUtil.makeJson(packageInfo));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<PlanetM.GiveWater.RewardItems> rewardItems = packageData.rewardItems;
                                if (rewardItems != null && rewardItems.size() > 0) {
                                    //패키지 이용권 증정 - 이용권 획득 연출
                                    showTicketPopup(rewardItems.get(0));
                                } else {
                                    onSelectSubTab(null);
                                }
                            } else {
                                if (!isFinishing()) {
                                    DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
            showLoading(true, "");
            //팝업 띄운다.
        } else if (sw == TAG_PACKAGE_DONE) {
            // Today's reward was already taken, so only a fixed notice dialog is shown.
            Bundle bundle = NotificationDialog.makeBundle("", "[\ub9e4\uc77c \ubf51\uae30\ud2f0\ucf13 \ubc1b\uae30]\ub294\n\uc790\uc815\uc5d0 \ucd08\uae30\ud654\ub429\ub2c8\ub2e4.");
            if (!isFinishing()) {
                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
            }
        }
    }

    public void onPackageHelpClicked(View view) {
        // Opens the package caution dialog and logs the touch.
        if (!isFinishing()) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "packagehelp", "", "", -1);
            DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_package_title), getString(R.string.l_package_msg)));
        }
    }

    /**
     * currentTabId and currentSubTabId hold the view ids of the selected tab and package sub-tab,
     * or 0 for none. curSub is 0 for petit and 1 for celeb and indexes publicDonaList.packageList
     * directly.
     */
    private int currentTabId = 0;
    private int currentSubTabId = 0;
    private int curSub = 0;

    public void onTabClicked(View view) {
        // The tab that is already current is ignored. The chosen tab gets the highlighted image
        // with no top margin, and the other tab gets the plain image pushed down 20 design pixels,
        // which is 33 px at factor 1.6875.
        int id = view.getId();
        if (id == currentTabId)
            return;

        currentTabId = id;
        if (id == R.id.i_btn_dona_shop_bg) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "list", "dona", "", -1);

            ImageView donaTab = (ImageView) findViewById(R.id.i_btn_dona_shop_bg);
            imageManager.findFromLocal(this, "kr/images/donutshop/tab_overBt@2x.png", donaTab, false);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, donaTab, 0, 0, 0, 0);
            ImageView donaTabLabel = (ImageView) findViewById(R.id.i_btn_dona_shop);
            imageManager.findFromLocal(this, "kr/images/donutshop/title_tab_donut_over@2x.png", donaTabLabel, false);
            ImageView packageTab = (ImageView) findViewById(R.id.i_btn_package_shop_bg);
            imageManager.findFromLocal(this, "kr/images/donutshop/tab_noneBt@2x.png", packageTab, false);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, packageTab, 0, (int) (mFactorSW * 20), 0, 0);
            ImageView packageTabLabel = (ImageView) findViewById(R.id.i_btn_package_shop);
            imageManager.findFromLocal(this, "kr/images/donutshop/title_tab_package@2x.png", packageTabLabel, false);

            displayDonutShop();
        } else if (id == R.id.i_btn_package_shop_bg) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "list", "package", "", -1);

            ImageView packageTab = (ImageView) findViewById(R.id.i_btn_package_shop_bg);
            imageManager.findFromLocal(this, "kr/images/donutshop/tab_overBt@2x.png", packageTab, false);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, packageTab, 0, 0, 0, 0);
            ImageView donaTabLabel = (ImageView) findViewById(R.id.i_btn_dona_shop);
            imageManager.findFromLocal(this, "kr/images/donutshop/title_tab_donut@2x.png", donaTabLabel, false);
            ImageView donaTab = (ImageView) findViewById(R.id.i_btn_dona_shop_bg);
            imageManager.findFromLocal(this, "kr/images/donutshop/tab_noneBt@2x.png", donaTab, false);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, donaTab, 0, (int) (mFactorSW * 20), 0, 0);
            ImageView packageTabLabel = (ImageView) findViewById(R.id.i_btn_package_shop);
            imageManager.findFromLocal(this, "kr/images/donutshop/title_tab_package_over@2x.png", packageTabLabel, false);

            displayPackageShop();
        }
    }

    private void displayDonutShop() {
        // Shows the dona list and hides the package views; setDonaList then builds the adapter the
        // first time.
        findViewById(R.id.i_lay_sub_for_donut_shop).setVisibility(View.VISIBLE);
        findViewById(R.id.i_dona_price_list).setVisibility(View.VISIBLE);
        findViewById(R.id.i_lay_sub_for_package_shop).setVisibility(View.GONE);
        findViewById(R.id.i_lay_package).setVisibility(View.GONE);

        //초기화
        setDonaList();
    }

    private void displayPackageShop() {
        // Shows the package views and reloads the current sub-tab's status through
        // onSelectSubTab(null).
        findViewById(R.id.i_lay_sub_for_donut_shop).setVisibility(View.GONE);
        findViewById(R.id.i_dona_price_list).setVisibility(View.GONE);
        findViewById(R.id.i_lay_sub_for_package_shop).setVisibility(View.VISIBLE);
        findViewById(R.id.i_lay_package).setVisibility(View.VISIBLE);

        onSelectSubTab(null);
    }

    public void onSelectSubTab(View view) {
        // A null view reuses currentSubTabId to refresh, while a view that is already selected
        // does nothing. curSub then follows the sub-tab (0 by default) and the two tab images swap
        // highlight.
        if (view != null) {
            int id = view.getId();
            if (id == currentSubTabId)
                return;

            currentSubTabId = id;
        }
        curSub = 0;
        if (currentSubTabId == R.id.i_img_sub_tab_petit) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "list", "petit", "", -1);
            curSub = 0;
            imageManager.findFromLocal(this, "kr/images/donutshop/package/title_petit_over@2x.png", (ImageView) findViewById(R.id.i_img_sub_tab_petit), false);
            imageManager.findFromLocal(this, "kr/images/donutshop/package/title_celeb@2x.png", (ImageView) findViewById(R.id.i_img_sub_tab_celeb), false);
        } else if (currentSubTabId == R.id.i_img_sub_tab_celeb) {
            FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "list", "celeb", "", -1);
            curSub = 1;
            //셀러브 이미지
            imageManager.findFromLocal(this, "kr/images/donutshop/package/title_celeb_over@2x.png", (ImageView) findViewById(R.id.i_img_sub_tab_celeb), false);
            imageManager.findFromLocal(this, "kr/images/donutshop/package/title_petit@2x.png", (ImageView) findViewById(R.id.i_img_sub_tab_petit), false);
        }

        // Without package data there is nothing to query, so only the tab images change.
        if (publicDonaList == null || publicDonaList.packageList == null || publicDonaList.packageList.size() <= 0)
            return;

        // Asks the server for this package's status and rebuilds the package box from it. In use,
        // it shows remaining days, receive count, a badge with the end date and a receive button;
        // not in use, it shows the package's dona and ticket counts and a price button.
        BillThread thread = new BillThread("/rpc/inappPackage/receiveStatus");
        thread.addParam("packageType", publicDonaList.packageList.get(curSub).packageType);
        thread.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, true) {

            @Override
            protected void onComplete(final JsonResultModel result, Object addtionalJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showLoading(false, "");
                        if (result.success) {
                            BillM.PackageData packageData = (BillM.PackageData) result.getResultData();
                            BillM.PackageStatus packageStatus = packageData.packageStatus;
                            boolean isUsing = packageStatus.isUsing;
                            if (isUsing) { //패키지가 사용중일때
                                findViewById(R.id.fl_package_box_info1).setVisibility(View.INVISIBLE);
                                findViewById(R.id.fl_package_box_info2).setVisibility(View.INVISIBLE);
                                findViewById(R.id.fl_package_box_remain_day_count).setVisibility(View.VISIBLE);
                                findViewById(R.id.fl_package_box_receive_count).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_package_badge_date).setVisibility(View.VISIBLE);

                                findViewById(R.id.text_btn_buy_package).setVisibility(View.INVISIBLE);
                                findViewById(R.id.i_btn_buy_package_title).setVisibility(View.VISIBLE);
                            } else { //패키지 사용안할 때
                                findViewById(R.id.fl_package_box_info1).setVisibility(View.VISIBLE);
                                findViewById(R.id.fl_package_box_info2).setVisibility(View.VISIBLE);
                                findViewById(R.id.fl_package_box_remain_day_count).setVisibility(View.INVISIBLE);
                                findViewById(R.id.fl_package_box_receive_count).setVisibility(View.INVISIBLE);
                                findViewById(R.id.ll_package_badge_date).setVisibility(View.INVISIBLE);

                                findViewById(R.id.text_btn_buy_package).setVisibility(View.VISIBLE);
                                findViewById(R.id.i_btn_buy_package_title).setVisibility(View.INVISIBLE);
                            }
                            //셀럽인지 펫티트인지 구분
                            if (curSub == 0) { //펫티트
                                // Petit and celeb use different frame images with different
                                // stretch sizes inside the same 590x570 box.
                                setScaledImageToImageView(R.id.i_bg_package_item, "kr/images/donutshop/frame_listBox@2x.png", LayoutUtil.LayoutType.FRAME, 132, 119, 590, 570, 1, 0, 0, 0, 0);
                            } else { //셀럽
                                setScaledImageToImageView(R.id.i_bg_package_item, "kr/images/donutshop/frame_pckgBox@2x.png", LayoutUtil.LayoutType.FRAME, 100, 576, 590, 570, 1, 0, 0, 0, 0);
                            }

                            // The title and badge images switch by curSub; an in-use package gets
                            // the plain badge plus end date and weekday text, and otherwise the
                            // benefit badge.
                            setImageToImageView(R.id.i_package_title, curSub == 0 ? "kr/images/donutshop/package/img_title_petit@2x.png" : "kr/images/donutshop/package/img_title_celeb@2x.png", LayoutUtil.LayoutType.FRAME, 450, 367, 1, 0, 6, 0, 0);
                            if (isUsing) { //사용중이면 뱃지와 만료 날짜 표시
                                setImageToImageView(R.id.i_package_badge, curSub == 0 ? "kr/images/donutshop/package/icon_petit_Badge@2x.png" : "kr/images/donutshop/package/icon_celeb_Badge@2x.png",
                                        LayoutUtil.LayoutType.FRAME, 150, 150, 1, 200, 120, 0, 0);

                                TextView textEnddate = (TextView) findViewById(R.id.text_package_enddate);
                                textEnddate.setText(packageStatus.endDate);

                                TextView textDayName = (TextView) findViewById(R.id.text_package_enddayname);
                                textDayName.setText("(" + packageStatus.endDayName + ")까지");
                            } else {
                                setImageToImageView(R.id.i_package_badge, curSub == 0 ? "kr/images/donutshop/package/icon_petit_bnfBadge@2x.png" : "kr/images/donutshop/package/icon_celeb_bnfBadge@2x.png",
                                        LayoutUtil.LayoutType.FRAME, 150, 150, 1, 200, 120, 0, 0);
                            }

                            if (isUsing) {
                                findViewById(R.id.i_package_using).setVisibility(View.INVISIBLE);
                            }

                            // The same two number views change meaning with the state: remaining
                            // days and receive count while in use, the package's dona amount and
                            // ticket count otherwise.
                            if (isUsing) { //남은 일수 카운팅(사용중일때만)
                                NumberDrawingView number = (NumberDrawingView) findViewById(R.id.n_package_box_remain_day_count);
                                number.setDrawText(packageStatus.remainDayCount + "");
                                number.requestLayout();
                            } else { //도너
                                NumberDrawingView number = (NumberDrawingView) findViewById(R.id.n_package_box_info1_donut);
                                number.setDrawText(publicDonaList.packageList.get(curSub).donaAmount + "");
                                number.requestLayout();
                            }

                            if (isUsing) {
                                NumberDrawingView number = (NumberDrawingView) findViewById(R.id.n_package_box_receive_count);
                                number.setDrawText(packageStatus.receiveCount + "");
                                number.requestLayout();

                            } else {
                                NumberDrawingView number = (NumberDrawingView) findViewById(R.id.n_package_box_info2_ticket);
                                number.setDrawText(publicDonaList.packageList.get(curSub).ticketCount + "");
                                number.requestLayout();
                            }

                            if (isUsing) {
                                // Whether today's reward was taken is read from the director's
                                // package info for the matching type. If it was, the button turns
                                // gray and sw becomes TAG_PACKAGE_DONE; if not, it stays pink with
                                // TAG_PACKAGE_RECEIVE.
                                PlanetM.PackageInfo packInfo = PocketColonyDirector.getInstance().getPackageInfo();
                                boolean isReceived = false;
                                for (PlanetM.PackageInfo.Package pack : packInfo.packageList) {
                                    if ((pack.packageType.equals("PETIT") && curSub == 0) ||
                                            pack.packageType.equals("CELEB") && curSub == 1) {
                                        isReceived = pack.isReceivedToday;
                                        break;
                                    }
                                }
                                setScaledImageToImageView(R.id.i_btn_buy_package, isReceived ? "kr/image2/common/buttons/btn_gray@2x.png" : "kr/image2/common/buttons/btn_pink@2x.png", LayoutUtil.LayoutType.FRAME, 73, 82, 430, 76, 1, 0, 440, 0, 0);
                                sw = (isReceived ? TAG_PACKAGE_DONE : TAG_PACKAGE_RECEIVE);
                                setImageToImageView(R.id.i_btn_buy_package_title, isReceived ? "kr/images/donutshop/package/text_none_getComplete@2x.png" : "kr/images/donutshop/package/text_btn_getTicket@2x.png", LayoutUtil.LayoutType.FRAME, 274, 50, 1, 0, 448, 0, 0);
                            } else {
                                setScaledImageToImageView(R.id.i_btn_buy_package, "kr/image2/common/buttons/btn_pink@2x.png", LayoutUtil.LayoutType.FRAME, 73, 82, 430, 76, 1, 0, 440, 0, 0);
                                // Not in use, the button buys the package and is labelled with the
                                // Play price copied by changeDonaPrice.
                                sw = TAG_PACKAGE_BUY;
                                TextView text = (TextView) findViewById(R.id.text_btn_buy_package);
                                text.setText(publicDonaList.packageList.get(curSub).productprice);
                            }

                            setImageToImageView(R.id.i_package_text_bottom, isUsing ? "kr/images/donutshop/package/text_bottom2@2x.png" : "kr/images/donutshop/package/text_bottom1@2x.png", LayoutUtil.LayoutType.FRAME, 441, 26, 1, 0, 520, 0, 0);

                            // 화면 비율상 세로 여유가 있을 때만 스크롤 위치 조정
                            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_package_item);
                            // Compares the 1136-pixel design height with the screen height scaled
                            // to 640 wide. A 1080x1800 screen gives 1136 - 1066.7 = 69, so the
                            // view scrolls (down when in use, up otherwise), while 1080x1920 gives
                            // -1 and no scroll.
                            int scrollViewMar =
                                    (int) (1136f - 640f / PC_Variables.getDisplayMetrics(null).screenWidth
                                            * PC_Variables.getDisplayMetrics(null).screenHeight);
                            if (scrollViewMar > 0)
                                scrollView.fullScroll(isUsing ? ScrollView.FOCUS_DOWN : ScrollView.FOCUS_UP);

                        } else {
                            if (!isFinishing()) {
                                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    }
                });
            }

        });
        thread.start();
        showLoading(true, "");

    }

    public void onPayCoupon(View view) {
        FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_DONA_TOUCH, "coupon", "", "", -1);
        // Opens the coupon box through showPayCouponPopup, which fetches the coupons first.
        showPayCouponPopup();
    }


    public void onVipBar(View view) {
        // Opens the VIP point list dialog while the activity is not finishing.
        if (!isFinishing())
            DonaShopActivity.this.showDialog(AbstractCommonDialog.VIP_POINT_LIST);
    }

    private void fitLayout() {
        // Sizes and places every view from a 640x1136 design, multiplying each design value by
        // mFactorSW and loading local images. mFactorSW is set here, so this must run before any
        // other method that scales sizes.
        int SW = PC_Variables.getDisplayMetrics(null).screenWidth;
        int SH = PC_Variables.getDisplayMetrics(null).screenHeight;
        mFactorSW = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

        ImageView mainBg = (ImageView) findViewById(R.id.i_img_background);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/bg_donutShop@2x.png"))).into(mainBg);
        // The background fills the whole 640x1136 design area scaled by mFactorSW.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, mainBg, 0, 0
                , -100000, -100000
                , (int) (640 * mFactorSW), (int) (1136 * mFactorSW));

        LinearLayout backLabel = (LinearLayout) findViewById(R.id.i_lay_back_label);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, backLabel, (int) (8 * mFactorSW), (int) (8 * mFactorSW)
                , (int) (8 * mFactorSW), (int) (8 * mFactorSW)
                , -100000, -100000);

        ImageView back = (ImageView) findViewById(R.id.i_btn_back);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/image2/common/navigation/btn_back@2x.png"))).into(back);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, back, 0, 0
                , 0, 0
                , (int) (70 * mFactorSW), (int) (74 * mFactorSW));

        ImageView tabLabel = (ImageView) findViewById(R.id.i_img_store_label);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/title_donutShop@2x.png"))).into(tabLabel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tabLabel, (int) (8 * mFactorSW), 0
                , 0, 0
                , (int) (164 * mFactorSW), (int) (60 * mFactorSW));

        FrameLayout donaInfo = (FrameLayout) findViewById(R.id.i_lay_dona_bar);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, donaInfo, 0, (int) (16 * mFactorSW), (int) (8 * mFactorSW), 0
                , -100000, -100000);

        ScalableImageView totalDonaTextBg = (ScalableImageView) findViewById(R.id.i_txt_total_dona_bg);
        totalDonaTextBg.setScaledSize((int) (74 * mFactorSW), (int) (55 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/image2/main/common/img_namewaky_me@2x.png"))).into(totalDonaTextBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, totalDonaTextBg, 0, 0
                , 0, 0
                , (int) (200 * mFactorSW), (int) (55 * mFactorSW));

        ImageView dona = (ImageView) findViewById(R.id.i_img_dona);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/img_donut@2x.png"))).into(dona);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, dona, 0, 0
                , 0, 0
                , (int) (50 * mFactorSW), (int) (46 * mFactorSW));

        TextView donaText = (TextView) findViewById(R.id.i_txt_total_dona);
        // The base text size is the width times FONT_RATE; the dona and VIP counters and the
        // package button text use 1.1 times it, cut to whole pixels.
        double baseTextSize = SW * FONT_RATE;
        float textSize = (int) (baseTextSize * 1.1);
        donaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        donaText.setTextColor(Color.WHITE);
        donaText.setShadowLayer(2, 0, 2, Color.BLACK);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, donaText, 0, 0
                , (int) (15 * mFactorSW), 0
                , (int) (124 * mFactorSW), (int) (36 * mFactorSW));

        FrameLayout vipInfo = (FrameLayout) findViewById(R.id.i_lay_vip_bar);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipInfo, 0, (int) (16 * mFactorSW), (int) (8 * mFactorSW), 0
                , -100000, -100000);

        ScalableImageView vipTextBg = (ScalableImageView) findViewById(R.id.i_txt_total_vip_bg);
        vipTextBg.setScaledSize((int) (203 * mFactorSW), (int) (68 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/img_amount_list@2x.png"))).into(vipTextBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipTextBg, 0, 0
                , 0, 0
                , (int) (203 * mFactorSW), (int) (68 * mFactorSW));

        ImageView vip = (ImageView) findViewById(R.id.i_img_vip);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/icon_point@2x.png"))).into(vip);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vip, (int) (6 * mFactorSW), 0
                , 0, 0
                , (int) (52 * mFactorSW), (int) (54 * mFactorSW));

        TextView vipText = (TextView) findViewById(R.id.i_txt_total_vip);
        vipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        vipText.setTextColor(Color.WHITE);
        vipText.setShadowLayer(2, 0, 2, Color.BLACK);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipText, 0, 0
                , (int) (55 * mFactorSW), (int) (2 * mFactorSW)
                , (int) (124 * mFactorSW), (int) (36 * mFactorSW));

        //TAB
        LinearLayout tabInfo = (LinearLayout) findViewById(R.id.i_lay_tab);
        // The tab row starts 100 design pixels from the top, below the back button and counters.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tabInfo, 0, (int) (100 * mFactorSW), 0, 0
                , -100000, -100000);

        ImageView dTab = (ImageView) findViewById(R.id.i_btn_dona_shop_bg);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/tab_noneBt@2x.png"))).into(dTab);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, dTab, 0, 0
                , 0, 0
                , (int) (191 * mFactorSW), (int) (119 * mFactorSW));

        ImageView dTabLabel = (ImageView) findViewById(R.id.i_btn_dona_shop);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/title_tab_donut@2x.png"))).into(dTabLabel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, dTabLabel, 0, (int) (20 * mFactorSW), 0, 0
                , (int) (118 * mFactorSW), (int) (60 * mFactorSW));

        ImageView pTab = (ImageView) findViewById(R.id.i_btn_package_shop_bg);
        imageManager.findFromLocalWithoutCache(DonaShopActivity.this, "kr/images/donutshop/tab_noneBt@2x.png", pTab);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, pTab, 0, 0
                , 0, 0
                , (int) (191 * mFactorSW), (int) (119 * mFactorSW));

        ImageView pTabLabel = (ImageView) findViewById(R.id.i_btn_package_shop);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/title_tab_package@2x.png"))).into(pTabLabel);
        imageManager.findFromLocalWithoutCache(DonaShopActivity.this, "kr/images/donutshop/title_tab_package@2x.png", pTabLabel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, pTabLabel, 0, (int) (20 * mFactorSW), 0, 0
                , (int) (118 * mFactorSW), (int) (60 * mFactorSW));

        //VIP영역
        ScalableImageView vipInfoBg = (ScalableImageView) findViewById(R.id.i_lay_vip_info_bg);
        vipInfoBg.setScaledSize((int) (234 * mFactorSW), (int) (261 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/frame_vipInfo@2x.png"))).into(vipInfoBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipInfoBg, (int) (18 * mFactorSW), (int) (0 * mFactorSW)
                , (int) (18 * mFactorSW), (int) (10 * mFactorSW)
                , -100000, (int) (261 * mFactorSW));

        //VIP아이콘팩
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_vip_info_icon), (int) (10 * mFactorSW), (int) (10 * mFactorSW)
                , 0, 0
                , -100000, -100000);

        ImageView vipLevelBg = (ImageView) findViewById(R.id.i_img_vip_level_bg);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/box_vip_Icon@2x.png"))).into(vipLevelBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipLevelBg, 0, 0
                , 0, 0
                , (int) (118 * mFactorSW), (int) (120 * mFactorSW));
        // Shows the level-0 VIP icon (stage 10) until setVipUserLevel has real data.
        setVipUserLevelImg(10);


        ImageView vipLevelNText = (ImageView) findViewById(R.id.i_btn_view_vip_benefit);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/text_vipBenefit@2x.png"))).into(vipLevelNText);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipLevelNText, (int) (0 * mFactorSW), (int) (45 * mFactorSW)
                , (int) (40 * mFactorSW), (int) (0 * mFactorSW)
                , (int) (122 * mFactorSW), (int) (36 * mFactorSW));

        ImageView vipLevelHBg = (ImageView) findViewById(R.id.i_btn_vip_help);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/btn_Qmark@2x.png"))).into(vipLevelHBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipLevelHBg, (int) (0 * mFactorSW), (int) (18 * mFactorSW)
                , (int) (10 * mFactorSW), (int) (0 * mFactorSW)
                , (int) (62 * mFactorSW), (int) (62 * mFactorSW));

        View yesLevelLayer = findViewById(R.id.i_lay_yes_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, yesLevelLayer, (int) (20 * mFactorSW), (int) (80 * mFactorSW)
                , 0, 0
                , -100000, -100000);

        ImageView levelTextBg = (ImageView) findViewById(R.id.i_txt_vip_level_bg);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/input_vipName_whole@2x.png"))).into(levelTextBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, levelTextBg, 0, 0
                , 0, 0
                , (int) (407 * mFactorSW), (int) (45 * mFactorSW));

        ImageView levelText = (ImageView) findViewById(R.id.i_txt_vip_level);
        // The level title and the no-level text both start hidden; setVipUserLevel decides which
        // one to show.
        levelText.setVisibility(View.GONE);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/text_Lv_title1@2x.png"))).into(levelText);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, levelText, (int) (90 * mFactorSW), 0
                , 0, 0
                , (int) (156 * mFactorSW), (int) (43 * mFactorSW));


        ImageView noLevel = (ImageView) findViewById(R.id.i_txt_no_level);
        noLevel.setVisibility(View.GONE);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/text_level3@2x.png"))).into(noLevel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, noLevel, (int) (20 * mFactorSW), (int) (80 * mFactorSW)
                , 0, 0
                , (int) (405 * mFactorSW), (int) (40 * mFactorSW));

        View progressLayer = findViewById(R.id.i_lay_level_progress);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, progressLayer, 0, 0
                , 0, (int) (40 * mFactorSW)
                , -100000, -100000);

        ImageView maxLevel = (ImageView) findViewById(R.id.i_txt_max_level);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/text_level4@2x.png"))).into(maxLevel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, maxLevel, 0, 0
                , 0, (int) (40 * mFactorSW)
                , (int) (316 * mFactorSW), (int) (74 * mFactorSW));

        ImageView prevLevel = (ImageView) findViewById(R.id.i_img_prev_level);
        // The progress end icons start at stages 10 and 20 and are replaced by setVipUserLevel.
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath(getVipUserLevelImg(10)))).into(prevLevel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, prevLevel, 0, 0
                , 0, 0
                , (int) (119 * mFactorSW), (int) (100 * mFactorSW));

        ImageView nextLevel = (ImageView) findViewById(R.id.i_img_next_level);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath(getVipUserLevelImg(20)))).into(nextLevel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, nextLevel, 0, 0
                , 0, 0
                , (int) (119 * mFactorSW), (int) (100 * mFactorSW));

        ImageView progressBg = (ImageView) findViewById(R.id.i_img_progress_bg);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/img_gagebottom@2x.png"))).into(progressBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, progressBg, 0, 0
                , 0, 0
                , (int) (278 * mFactorSW), (int) (32 * mFactorSW));

        ImageView progressFg = (ImageView) findViewById(R.id.i_img_progress_fg);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/img_gagetop@2x.png"))).into(progressFg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, progressFg, 0, 0
                , 0, 0
                , (int) (308 * mFactorSW), (int) (54 * mFactorSW));

        ScalableImageView progress = (ScalableImageView) findViewById(R.id.i_img_progress);
        progress.setScaledSize((int) (42 * mFactorSW), (int) (30 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/img_gagemannaka@2x.png"))).into(progress);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, progress, (int) (14 * mFactorSW), 0
                , 0, 0
                , (int) (42 * mFactorSW), (int) (30 * mFactorSW));

        TextView progressText = (TextView) findViewById(R.id.i_txt_progress);
        float smallTextSize = (int) baseTextSize;
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        progressText.setTextColor(Color.WHITE);

        //리스트 영역
        FrameLayout listBg = (FrameLayout) findViewById(R.id.i_lay_list);
        // The list frame leaves 180 design pixels at the top for the header and tabs and 261 at
        // the bottom, matching the VIP panel's height set above.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, listBg, (int) (4 * mFactorSW), (int) (180 * mFactorSW)
                , (int) (4 * mFactorSW), (int) (261 * mFactorSW)
                , -100000, -100000);

        ImageView dLabel = (ImageView) findViewById(R.id.i_img_text_donut);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/text_donut@2x.png"))).into(dLabel);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, dLabel, (int) (20 * mFactorSW), 0
                , 0, 0
                , (int) (312 * mFactorSW), (int) (32 * mFactorSW));


        ImageView premium = (ImageView) findViewById(R.id.i_img_premium);
        // The premium icon is drawn at 70 percent of its laid-out size.
        premium.setScaleX(0.7f);
        premium.setScaleY(0.7f);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/icon_plus_120@2x.png"))).into(premium);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, premium, 0, 0
                , 0, 0
                , (int) (98 * mFactorSW), (int) (80 * mFactorSW));

        ImageView paycoupon = (ImageView) findViewById(R.id.i_img_pay_coupon);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/btn_couponBox@2x.png"))).into(paycoupon);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, paycoupon, 0, 0
                , 30, 0
                , (int) (180 * mFactorSW), (int) (50 * mFactorSW));

        ImageView payNew = (ImageView) findViewById(R.id.i_img_new);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/image2/common/icons/icn_new@2x.png"))).into(payNew);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, payNew, 0, 0
                , (int) mFactorSW * 30, (int) mFactorSW * 30
                , (int) (35 * mFactorSW), (int) (35 * mFactorSW));

        ScalableImageView timerBg = (ScalableImageView) findViewById(R.id.i_bg_timer);
        timerBg.setScaledSize((int) (56 * mFactorSW), (int) (42 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/input_evtTime@2x.png"))).into(timerBg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, timerBg, (int) (50 * mFactorSW), 0
                , 0, 0
                , (int) (270 * mFactorSW), (int) (42 * mFactorSW));


        TextView premiumTime = (TextView) findViewById(R.id.i_txt_premium_time);
        premiumTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        premiumTime.setTextColor(Color.WHITE);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, premiumTime, 0, 0
                , (int) (10 * mFactorSW), 0
                , (int) (284 * mFactorSW), -100000);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_sub_for_donut_shop), (int) (10 * mFactorSW), 0
                , 0, 0
                , -100000, -100000);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_sub_for_package_shop), 0, 0
                , 0, 0
                , -100000, (int) (80 * mFactorSW));


        /** LIST 타겟 항목 ***/
        ImageView divisionLine = (ImageView) findViewById(R.id.i_img_divider);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/img_divisionLine@2x.png"))).into(divisionLine);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, divisionLine, (int) (10 * mFactorSW), 0, (int) (10 * mFactorSW), 0, (int) (6 * mFactorSW), (int) (44 * mFactorSW));

        ImageView subTabPetit = (ImageView) findViewById(R.id.i_img_sub_tab_petit);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/package/title_petit@2x.png"))).into(subTabPetit);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, subTabPetit, 0, 0, 0, 0, (int) (267 * mFactorSW), (int) (56 * mFactorSW));

        ImageView subTabCeleb = (ImageView) findViewById(R.id.i_img_sub_tab_celeb);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/package/title_celeb@2x.png"))).into(subTabCeleb);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, subTabCeleb, 0, 0, 0, 0, (int) (267 * mFactorSW), (int) (56 * mFactorSW));

        //List Back Setting
        ScalableImageView bg = (ScalableImageView) findViewById(R.id.i_list_background);
        bg.setScaledSize((int) (180 * mFactorSW), (int) (177 * mFactorSW));
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/frame_donutShop@2x.png"))).into(bg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bg, 0, 0, 0, 0, -100000, -100000);

        View donaPriceList = findViewById(R.id.i_dona_price_list);
        // The dona list and the package scroll view get the same insets, so switching tabs swaps
        // them in the same space.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, donaPriceList, (int) (10 * mFactorSW), (int) (80 * mFactorSW), (int) (10 * mFactorSW), (int) (40 * mFactorSW), -100000, -100000);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_package_item);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, scrollView, (int) (10 * mFactorSW), (int) (80 * mFactorSW), (int) (10 * mFactorSW), (int) (40 * mFactorSW), -100000, -100000);

        //백그라운드
        setScaledImageToImageView(R.id.i_bg_package_item, "kr/images/donutshop/frame_listBox@2x.png", LayoutUtil.LayoutType.FRAME, 132, 119, 590, 570, 1, 0, 0, 0, 0);

        //라벨
        setImageToImageView(R.id.i_package_using, "kr/images/donutshop/package/label_inUse@2x.png", LayoutUtil.LayoutType.FRAME, 213, 139, 3, 10, 0, 0, 0);
        findViewById(R.id.i_package_using).setVisibility(View.INVISIBLE);

        //아이템1
        setScaledImageToImageView(R.id.i_package_box_info1, "kr/images/donutshop/package/input_package_info@2x.png", LayoutUtil.LayoutType.FRAME, 76, 70, 535, 62, 1, 0, 280, 0, 0);
        LinearLayout item1Container = (LinearLayout) findViewById(R.id.ll_package_box_info1);
        // The gravity written below is Gravity.CENTER_HORIZONTAL (1), which centres the row inside
        // the frame.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, item1Container, 0, (int) (276 * mFactorSW)
                , 0, 0
                , (int) (535 * mFactorSW), (int) (70 * mFactorSW));
        ((FrameLayout.LayoutParams) item1Container.getLayoutParams()).gravity = 1;
        setImageToImageView(R.id.i_package_box_info1_text1, "kr/images/donutshop/package/text_pckg_1@2x.png", LayoutUtil.LayoutType.LINEAR, 197, 71, 16, 0, 0, 2, 0);
        setImageToImageView(R.id.i_package_box_info1_text2, "kr/images/donutshop/package/text_pckg_3@2x.png", LayoutUtil.LayoutType.LINEAR, 75, 30, 16, 2, 0, 0, 0);

        setImageToImageView(R.id.i_package_box_remain_day_count, "kr/images/donutshop/package/input_remaining_time@2x.png", LayoutUtil.LayoutType.FRAME, 535, 62, 1, 0, 280, 0, 0);
        NumberDrawingView remainDayCount = (NumberDrawingView) findViewById(R.id.n_package_box_remain_day_count);
        // Gravity 5 is Gravity.RIGHT, so the count sits 132.5 design pixels in from the right
        // edge; the receive count below is placed the same way.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, remainDayCount, 0, (int) (295 * mFactorSW)
                , (int) (132.5 * mFactorSW), 0
                , -100000, -100000);
        ((FrameLayout.LayoutParams) remainDayCount.getLayoutParams()).gravity = 5;

        //아이템2
        setScaledImageToImageView(R.id.i_package_box_info2, "kr/images/donutshop/package/input_package_info@2x.png", LayoutUtil.LayoutType.FRAME, 76, 70, 535, 62, 1, 0, 360, 0, 0);
        LinearLayout item2Container = (LinearLayout) findViewById(R.id.ll_package_box_info2);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, item2Container, 0, (int) (356 * mFactorSW)
                , 0, 0
                , (int) (535 * mFactorSW), (int) (70 * mFactorSW));
        ((FrameLayout.LayoutParams) item2Container.getLayoutParams()).gravity = 1;
        setImageToImageView(R.id.i_package_box_info2_text1, "kr/images/donutshop/package/text_pckg_2@2x.png", LayoutUtil.LayoutType.LINEAR, 338, 71, 16, 0, 0, 2, 0);
        setImageToImageView(R.id.i_package_box_info2_text2, "kr/images/donutshop/package/text_pckg_3@2x.png", LayoutUtil.LayoutType.LINEAR, 75, 30, 16, 2, 0, 0, 0);
        setImageToImageView(R.id.i_package_box_info2_text3, "kr/images/donutshop/package/text_pckg_4@2x.png", LayoutUtil.LayoutType.LINEAR, 75, 24, 16, 2, 0, 0, 0);
        setImageToImageView(R.id.i_package_box_receive_count, "kr/images/donutshop/package/input_receiveNum@2x.png", LayoutUtil.LayoutType.FRAME, 535, 62, 1, 0, 360, 0, 0);
        NumberDrawingView receiveCount = (NumberDrawingView) findViewById(R.id.n_package_box_receive_count);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, receiveCount, 0, (int) (375 * mFactorSW)
                , (int) (132.5 * mFactorSW), 0
                , -100000, -100000);
        ((FrameLayout.LayoutParams) receiveCount.getLayoutParams()).gravity = 5;
        //버튼 텍스트
        TextView btnText = (TextView) findViewById(R.id.text_btn_buy_package);
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        btnText.setTextColor(Color.WHITE);
        btnText.setShadowLayer(2, 0, 2, Color.BLACK);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnText, 0, (int) (450 * mFactorSW), 0, 0, (int) (124 * mFactorSW), (int) (36 * mFactorSW));
        //패키지 만료 날짜
        TextView enddate = (TextView) findViewById(R.id.text_package_enddate);
        enddate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 1.3));
        enddate.setTextColor(Color.WHITE);
        enddate.setShadowLayer(2, 0, 2, Color.BLACK);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, enddate, 0, 0, 0, 0, (int) (150 * mFactorSW), (int) (45 * mFactorSW));

        //패키지 만료 요일
        TextView enddayname = (TextView) findViewById(R.id.text_package_enddayname);
        enddayname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (baseTextSize * 1.0));
        enddayname.setTextColor(Color.parseColor("#F8E54F"));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, enddayname, 0, 0, 0, 0, (int) (150 * mFactorSW), (int) (40 * mFactorSW));

        //뱃지 날짜
        LinearLayout badgeDate = (LinearLayout) findViewById(R.id.ll_package_badge_date);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, badgeDate, (int) (200 * mFactorSW), (int) (152 * mFactorSW), 0, 0, -100000, -100000);
        ((FrameLayout.LayoutParams) badgeDate.getLayoutParams()).gravity = 1;
        // The badge date text is tilted -24 degrees around its centre to match the badge.
        badgeDate.setRotation(-24);

        ImageView packageHelpBtn = (ImageView) findViewById(R.id.i_btn_package_help);
        Glide.with(this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/package/btn_Qmark2@2x.png"))).into(packageHelpBtn);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, packageHelpBtn, (int) (590 * mFactorSW - 98), (int) (0 * mFactorSW), 0
                , 0, (int) (62 * mFactorSW), (int) (62 * mFactorSW));

        progressText.setShadowLayer(2, 0, 2, Color.BLACK);
    }

    /**
     * Shows the director's dona total and VIP point, with 0 in place of a negative point value.
     */
    private void refreshDonut() {
        ((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
        if (PocketColonyDirector.getInstance().getVipPoint() < 0) {
            ((TextView) findViewById(R.id.i_txt_total_vip)).setText("0");
        } else {
            ((TextView) findViewById(R.id.i_txt_total_vip)).setText(String.valueOf(PocketColonyDirector.getInstance().getVipPoint()));
        }
    }

    /**
     * Shows the premium timer and rate icon when premiumrate is above 0, and the plain dona label
     * otherwise. The coupon button is shown in both cases, and the "new" badge only when
     * donaCouponNewYn is "Y".
     */
    public void setPremium() {

        donaPremium = PocketColonyDirector.getInstance().getDonaPremium();
        int SW = PC_Variables.getDisplayMetrics(null).screenWidth;
        ImageView premiumIcon = (ImageView) findViewById(R.id.i_img_premium);
        TextView premiumTime = (TextView) findViewById(R.id.i_txt_premium_time);
        if ((donaPremium != null && donaPremium.premiumrate > 0)) {

            findViewById(R.id.i_lay_sub_for_premium_time).setVisibility(View.VISIBLE);
            findViewById(R.id.i_img_text_donut).setVisibility(View.INVISIBLE);
            findViewById(R.id.i_img_pay_coupon).setVisibility(View.VISIBLE);
            Glide.with(DonaShopActivity.this).load(Uri.parse(
                    imageManager.getLocalImagePath(String.format("kr/images/donutshop/icon_plus_%d@2x.png", donaPremium.premiumrate)))).into(premiumIcon);

            if (donaPremium.premiumleftsec > 0) {
                premiumTime.setVisibility(View.VISIBLE);
                // premiumleftsec is split into days, hours and minutes: 93,780 s gives 1,563 min
                // and 26 h, so 1 day, 2 h and 3 min. The day format is used only when at least one
                // full day is left.
                long leftTime = donaPremium.premiumleftsec / 60;
                int leftHour = (int) (leftTime / 60);
                int leftDay = leftHour / 24;
                leftHour = leftHour % 24;
                int leftMin = (int) (leftTime % 60);
                if (leftDay > 0)
                    premiumTime.setText(getString(R.string.dona_shop_left_day_time, leftDay, leftHour, leftMin));
                else
                    premiumTime.setText(getString(R.string.dona_shop_left_noday_time, leftHour, leftMin));
            } else if (donaPremium.premiumrate == 200) {
                // With no time left, rates 200 and 120 get fixed texts and any other rate shows
                // the server's premiumText.
                premiumTime.setText("단 한번의 찬스");
            } else if (donaPremium.premiumrate == 120) {
                premiumTime.setText("신나는 VIP익월혜택!");
            } else {
                premiumTime.setText(publicDonaList.premiumText);
            }

            if (publicDonaList != null) {
                if (TextUtils.isEmpty(publicDonaList.donaCouponNewYn))
                    findViewById(R.id.i_img_new).setVisibility(View.GONE);
                else {
                    if (publicDonaList.donaCouponNewYn.equals("Y"))
                        findViewById(R.id.i_img_new).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.i_img_new).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.i_img_new).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.i_lay_sub_for_premium_time).setVisibility(View.INVISIBLE);
            findViewById(R.id.i_img_text_donut).setVisibility(View.VISIBLE);
            findViewById(R.id.i_img_pay_coupon).setVisibility(View.VISIBLE);
            if (publicDonaList != null) {
                if (TextUtils.isEmpty(publicDonaList.donaCouponNewYn))
                    findViewById(R.id.i_img_new).setVisibility(View.GONE);
                else {
                    if (publicDonaList.donaCouponNewYn.equals("Y"))
                        findViewById(R.id.i_img_new).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.i_img_new).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.i_img_new).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Progress within the current stage: this-month charging 15,000 in a stage range of 10,000 to
     * 20,000 gives 5,000 of 10,000, a bar of 140 of 280 design pixels, and the text "5,001 원 남음".
     */
    private void setVipUserLevel(BillM.VipStage vipStage) {
        int SW = PC_Variables.getDisplayMetrics(null).screenWidth;
        int SH = PC_Variables.getDisplayMetrics(null).screenHeight;

        int curProgressCnt = vipStage.this_month_charging - vipStage.cur_min_charging;
        int maxProgressCnt = vipStage.cur_max_charging - vipStage.cur_min_charging;
        int progressWidth = (int) (curProgressCnt * (280f / maxProgressCnt));

        setVipUserLevelImg(vipStage.this_month_stage_no);
        refreshDonut();

        // Stages above 10 show the level title image numbered stage/10 - 1, so stage 40 loads
        // text_Lv_title3; stage 10 or below shows the no-level text.
        if (vipStage.this_month_stage_no > 10) {
            findViewById(R.id.i_txt_no_level).setVisibility(View.GONE);
            findViewById(R.id.i_lay_yes_level).setVisibility(View.VISIBLE);
            ImageView levelText = (ImageView) findViewById(R.id.i_txt_vip_level);
            levelText.setVisibility(View.VISIBLE);
            int levelNum = (vipStage.this_month_stage_no / 10) - 1;
            if (!isFinishing())
                Glide.with(DonaShopActivity.this).load(Uri.parse(imageManager.getLocalImagePath("kr/images/donutshop/vip/text_Lv_title" + levelNum + "@2x.png"))).into(levelText);
        } else {
            findViewById(R.id.i_txt_no_level).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_yes_level).setVisibility(View.GONE);
        }
        // Stage 70 is treated as the top: the max text replaces the progress bar.
        if (vipStage.this_month_stage_no == 70) {
            findViewById(R.id.i_txt_max_level).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_level_progress).setVisibility(View.GONE);
        } else {
            findViewById(R.id.i_txt_max_level).setVisibility(View.GONE);
            findViewById(R.id.i_lay_level_progress).setVisibility(View.VISIBLE);

            if (!DonaShopActivity.this.isFinishing()) {
                ImageView prevLevelImg = (ImageView) findViewById(R.id.i_img_prev_level);
                // The progress ends show the icons for this stage and for the next one, 10 higher.
                Glide.with(DonaShopActivity.this).load(Uri.parse(imageManager.getLocalImagePath(getVipUserLevelImg(vipStage.this_month_stage_no)))).into(prevLevelImg);

                ImageView nextLevelImg = (ImageView) findViewById(R.id.i_img_next_level);
                Glide.with(DonaShopActivity.this).load(Uri.parse(imageManager.getLocalImagePath(getVipUserLevelImg(vipStage.this_month_stage_no + 10)))).into(nextLevelImg);


                final TextView percent = (TextView) findViewById(R.id.i_txt_progress);
                final NumberFormat numberFormat = NumberFormat.getNumberInstance();
                percent.setText(numberFormat.format(maxProgressCnt - curProgressCnt + 1) + " 원 남음");

                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_progress),
                        (int) (progressWidth * mFactorSW), (int) (30 * mFactorSW));

            }
        }
    }

    /**
     * Grows the progress bar from its current width to the full 280 design pixels in steps every
     * 50 ms, carrying the width in Message.what, then leaves the shop through setDonaShopFinish.
     * At factor 1.6875 the target is 472 px, and starting from 200 px the step is 27 px, so 11
     * messages run. The Handler binds to the calling thread's Looper, so this must be called on
     * the UI thread.
     */
    public void animateVipProgress() {
        final View progress = findViewById(R.id.i_img_progress);
        int maxWidth = (int) (280 * mFactorSW);
        int minWidth = progress.getWidth();
        final int aniProgressWidth = maxWidth - minWidth;
        final int repeat = 10;
        // 한 번에 늘어나는 폭이 0이면 끝에 도달하지 못하므로 최소 1
        final int add = Math.max(1, aniProgressWidth / repeat);
        final int viewMaxWidth = maxWidth;
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                int width = message.what;
                // The last step is clamped to the full width before leaving, so overshoot from the
                // step size is never drawn.
                if (width >= viewMaxWidth) {
                    width = viewMaxWidth;
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, progress,
                            width, -100000);
                    setDonaShopFinish();
                } else {
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, progress,
                            width, -100000);
                    Message newMessage = Message.obtain();
                    newMessage.what = width + add;
                    this.sendMessageDelayed(newMessage, 50);
                }
                super.handleMessage(message);
            }
        }.sendEmptyMessage(minWidth);
    }

    private void setDonaShopFinish() {
        // Sets the director's finish-abstract-activity flag, then reloads the home planet;
        // fetchPlanet finishes this screen when that call returns.
        PocketColonyDirector.getInstance().setPleaseFinishAbstractActivity(true);
        fetchPlanet();
    }

    private void fetchPlanet() {
        // Loads the user's own planet home; on success the director's planet info is replaced, and
        // the screen finishes on the UI thread either way.
        showLoading(true, "");
        PlanetThread thread = new PlanetThread("/rpc/planet/v2/home");
        thread.addParam("ownermid", PocketColonyDirector.getInstance().getMyMid());
        thread.addParam("isDisplayEndInfo", false);
        thread.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, false) {

            @Override
            protected void onComplete(JsonResultModel result, Object arg1) {
                showLoading(false, "");
                if (result.success) {
                    PocketColonyDirector.getInstance().setPlanetInfoFromRPC(PocketColonyDirector.getInstance().getMyMid(), result, true);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });

            }
        });
        thread.start();
    }

    /***USER VIP LEVEL***/
    private String getVipUserLevelImg(int stageNo) {
        // Stage numbers run in steps of 10, and the icon index is stage/10 - 1: stage 10 gives
        // icon_0, stage 30 gives icon_2.
        return "kr/images/donutshop/vip/icon_" + ((stageNo / 10) - 1) + "@2x.png";
    }

    private void setVipUserLevelImg(int stageNo) {
        // Loads VIP_level{n}_icon for n = stage/10 - 1, 103 design pixels wide with a height
        // chosen per level. Stage 60 gives level 5 and height 101.019226, cut to 101 before
        // scaling; levels outside 0 to 5 use 77.3183.
        ImageView vipLevelImg = (ImageView) findViewById(R.id.i_img_vip_level);
        String imagePath = String.format("kr/images/donutshop/vip/VIP_level%d_icon@2x.png", (stageNo / 10) - 1);
        int width = 103;
        float height = 100;
        int level = (stageNo / 10) - 1;
        if (level == 0) {
            height = 92.58427F;
        } else if (level >= 1 && level <= 3) {
            height = 95.299065F;
        } else if (level == 4) {
            height = 108.4653F;
        } else if (level == 5) {
            height = 101.019226F;
        } else {
            height = 77.3183F;
        }

        imageManager.findFromLocal(DonaShopActivity.this, imagePath, vipLevelImg, false);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, vipLevelImg, 0, 0, 0, 0,
                (int) (width * mFactorSW), (int) (((int) height) * mFactorSW));
    }


    /**
     * Loads a local image into the view and sets its size and margins from design pixels times
     * mFactorSW, returning without work once the activity is finishing. Gravity is written to the
     * LayoutParams class that matches type, so type must match the view's real parent.
     */
    void setImageToImageView(int iResId, String imagePath, LayoutUtil.LayoutType type, int width, int height, int gravity, int left, int top, int right, int bottom) {
        if (isFinishing()) {
            DebugManager.printLog("Glide Error", "activity was destroyed");
            return;
        }
        ImageView imageView = (ImageView) findViewById(iResId);
        Glide.with(DonaShopActivity.this).load(Uri.parse(imageManager.getLocalImagePath(imagePath))).into(imageView);
        LayoutUtil.setMarginAndSize(type, imageView, (int) (left * mFactorSW), (int) (top * mFactorSW),
                (int) (right * mFactorSW), (int) (bottom * mFactorSW), (int) (width * mFactorSW), (int) (height * mFactorSW));
        if (type == LayoutUtil.LayoutType.LINEAR) {
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        } else if (type == LayoutUtil.LayoutType.FRAME) {
            ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        }
    }

    /**
     * Works like setImageToImageView, but first gives the ScalableImageView its scaled size, also
     * in design pixels, before loading the image.
     */
    void setScaledImageToImageView(int iResId, String imagePath, LayoutUtil.LayoutType type, int scaledWidth, int scaledHeight, int width, int height, int gravity, int left, int top, int right, int bottom) {
        if (isFinishing()) {
            DebugManager.printLog("Glide Error", "activity was destroyed");
            return;
        }
        ScalableImageView imageView = (ScalableImageView) findViewById(iResId);
        imageView.setScaledSize((int) (scaledWidth * mFactorSW), (int) (scaledHeight * mFactorSW));
        Glide.with(DonaShopActivity.this).load(Uri.parse(imageManager.getLocalImagePath(imagePath))).into(imageView);
        LayoutUtil.setMarginAndSize(type, imageView, (int) (left * mFactorSW), (int) (top * mFactorSW),
                (int) (right * mFactorSW), (int) (bottom * mFactorSW), (int) (width * mFactorSW), (int) (height * mFactorSW));
        if (type == LayoutUtil.LayoutType.LINEAR) {
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        } else if (type == LayoutUtil.LayoutType.FRAME) {
            ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        }
    }

    /* ===================================================================================================================================================
        구매 및 팝업관련 영역
        ===================================================================================================================================================
         */
    void showTicketPopup(PlanetM.GiveWater.RewardItems rewardInfo) {
        // Shows the ticket reward dialog with the reward's day limit and amount; request id 37782
        // routes its button to handlePopupButtons.
        Bundle bundle = NotificationDialog.makeBundle("", "", 1, 37782);
        bundle.putInt("limitDay", rewardInfo.limitDay);

        bundle.putInt("item_amt", rewardInfo.item_amt);
        if (!isFinishing()) {
            DonaShopActivity.this.showDialog(AbstractCommonDialog.GET_GACHA_TICKET, bundle);
        }
    }

    void showPurchaseAgainPopup() {
        // Offers to buy the current sub-tab's package again, passing its type and Play price; id
        // 37783 routes the buy button back to onBuyPackage with continueYN "Y".
        Bundle bundle = NotificationDialog.makeBundle("", "", 1, 37783);
        bundle.putString("packageType", publicDonaList.packageList.get(curSub).packageType);
        bundle.putString("productprice", publicDonaList.packageList.get(curSub).productprice);
        if (!isFinishing()) {
            DonaShopActivity.this.showDialog(AbstractCommonDialog.PURCHASE_PACKAGE_AGAIN, bundle);
        }
    }


    // 결제쿠폰 팝업
    void showPayCouponPopup() {
        // Opens the coupon box: the query asks for coupons with chargeDonaYN "N", a zero rate and
        // no dona number.
        couponBox = true;
        GetPaymentCouponData("N", 0, 0);
    }

    //도너 쿠폰 리스트 가져오기
    private void GetPaymentCouponData(String chargeDonaYN, int donaPremiumRate, int donaNo) {
        // Fetches the user's coupons and stores them in publicDonaList and listPCoupon, then
        // branches on couponBox. The coupon box shows the owned-coupon popup; a purchase shows the
        // coupon choice popup when coupons exist and otherwise buys mDonaInfo straight away.
        BillThread billThread = new BillThread("/rpc/bill/dona/myCouponList");
        billThread.addParam("chargeDonaYN", chargeDonaYN);
        billThread.addParam("donaPremiumRate", donaPremiumRate);
        billThread.addParam("donaNo", donaNo);
        billThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            showLoading(false, "");
                            // The stored list is replaced only when the server returns one, and a
                            // null list becomes empty so the size checks below hold.
                            if (((BillM.PublicDonaList) result.getResultData()).couponList != null) {
                                publicDonaList.couponList = ((BillM.PublicDonaList) result.getResultData()).couponList;
                                publicDonaList.couponCount = ((BillM.PublicDonaList) result.getResultData()).couponCount;
                            }

                            if (publicDonaList.couponList == null)
                                publicDonaList.couponList = new ArrayList<>();

                            if (publicDonaList.couponList != null && publicDonaList.couponList.size() > 0)
                                listPCoupon = (ArrayList<BillM.couponList>) publicDonaList.couponList;
                            else
                                listPCoupon = new ArrayList<>();
                            if (couponBox) {
                                ShowPaymentPopUp();
                            } else {
                                if (publicDonaList.couponList != null && publicDonaList.couponList.size() > 0) {
                                    ShowPayCouponBuyPopUp();
                                } else {
                                    // With no coupons the purchase proceeds directly with
                                    // donaCouponYN "N".
                                    if (mDonaInfo != null)
                                        buyDonaAction(mDonaInfo.productid, mDonaInfo.itemno, mDonaInfo.itemtype, Integer.valueOf(mDonaInfo.googleprice.replaceAll("[^0-9]", "")), "", "N", 0, 0);
                                }
                            }
                        } else {
                            showLoading(false, "");
                            //경고창 팝업
                            if (!isFinishing()) {
                                Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                DonaShopActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                            }
                        }
                    }
                });
            }
        });
        billThread.start();
        showLoading(true, "");
    }

    //보유한 결제 쿠폰 팝업
    private void ShowPaymentPopUp() {
        // Opening the coupon box hides the "new" badge.
        if (DonaShopActivity.this.findViewById(R.id.i_img_new).getVisibility() == View.VISIBLE) {
            DonaShopActivity.this.findViewById(R.id.i_img_new).setVisibility(View.GONE);
        }

        Bundle bundle = NotificationDialog.makeBundle("payment_coupon_data", listPCoupon);
        if (!isFinishing()) {
            DonaShopActivity.this.showDialog(AbstractCommonDialog.PAYMENT_COUPON, bundle);
        }
    }

    //결제 쿠폰 구매 팝업
    private void ShowPayCouponBuyPopUp() {
        // Passes the coupons, the remembered row and, when a premium rate applies, the premium
        // data to the coupon purchase dialog; the user's choice comes back to handlePopupButtons
        // and completes the purchase.
        Bundle bundle = NotificationDialog.makeBundle("payment_coupon_data", listPCoupon);
        if (mDonaInfo != null)
            bundle.putSerializable("donaInfo", mDonaInfo);

        if (donaPremium != null && donaPremium.premiumrate > 0) {
            bundle.putSerializable("donaPremium", donaPremium);
        }

        if (!isFinishing()) {
            DonaShopActivity.this.showDialog(AbstractCommonDialog.PAYMENT_COUPON_BUY, bundle);
        }
    }
}
