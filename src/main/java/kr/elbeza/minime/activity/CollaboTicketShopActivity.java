/*
 * Runs a shop screen that sells collaboration tickets through Google Play in-app billing and shows
 * the player's VIP stage progress. onCreate starts the IabHelper setup, whose callback reads Play
 * prices and owned purchases, while fetchTicketList loads the ticket list from the game server.
 * When the list arrives, fitLayout sizes the views from the screen width, changeTicketPrice copies
 * Play prices into the list, and setUI fills the VIP panel and list. A buy tap runs
 * buyTicketAction, then getClientTxID, which registers the charge and gets an xcno, then
 * launchPurchaseFlow; mPurchaseFinishedListener consumes the purchase and reports through
 * BillingUtility. closeActivity later refreshes counts from BillingUtility's charge info and may
 * play the gauge animation, which reloads the planet and closes the screen. State is shared
 * through the PocketColonyDirector singleton and static BillingUtility fields, above all the
 * billing-in-progress flag that blocks a second purchase and blocks closing.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import kr.elbeza.minime.activity.adapter.CollaboTicketAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.JsonUtil;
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
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.billing.BillingUtility;
import kr.elbeza.minime.view.ScalableImageView;

/**
 * Implements the adapter callback so that a buy tap on a list row reaches onBuyButton in this
 * activity.
 */
public class CollaboTicketShopActivity extends AbstractActivity implements CollaboTicketAdapter.CollaboAdapterCallback {
    private static String TAG = "CollaboTicketShopActivity";
    /**
     * Text size of the gauge label as a fraction of the screen width in pixels; a 1080 px wide
     * screen gives 1080 × 0.039 = 42.12, truncated to 42 px.
     */
    public static final double FONT_RATE = 0.039;

    public static final String ARG_INIT_PACKAGE = "init_package";
    /**
     * Dialog id of the close confirmation built in confirmFinish; handlePopupButtons matches on it
     * to decide whether to close.
     */
    private final int REQ_FINISH_DONA_SHOP_ACTIVITY = 1001;

    /**
     * Set once a close has begun so that repeated back presses do not stack confirmation dialogs;
     * reset only when the user picks the negative button.
     */
    private boolean isClosing = false;

    private DonaPremiumM donaPremium;
    private TextView textViewTicketCount;
    private GachaM.TicketShopListResultData ticketModel;
    /**
     * Screen width divided by 640, set in fitLayout; every base-unit size and margin is multiplied
     * by it. It stays 0.0 until fitLayout runs, so any method that sizes views must run after it.
     */
    private double mFactorSW;

    /**
     * The six product IDs whose details are queried from Play; changeTicketPrice looks prices up
     * by the productid the server sends, so a server productid missing here gets no Play price.
     */
    private final String SKU_0_99 = "kr.playminime.collabo.a.t3";
    private final String SKU_5_99 = "kr.playminime.collabo.a.t7";
    private final String SKU_11_99 = "kr.playminime.collabo.a.t14";
    private final String SKU_22_99 = "kr.playminime.collabo.a.t24";
    private final String SKU_54_99 = "kr.playminime.collabo.a.t45";
    private final String SKU_99_99 = "kr.playminime.collabo.a.t56";

    //checkout and billing
    List additionalSkuList = null;
    /**
     * Maps product ID to Play's price string; it is created only in the billing setup callback, so
     * it is null until setup succeeds.
     */
    Map<String, String> currentPrice = null;
    /**
     * Set to null in onDestroy; every asynchronous billing callback checks it first, so a callback
     * that arrives after destruction returns without work.
     */
    private IabHelper mIABHelper;
    private ImageCacheManager imageManager;
    private String purchasingSKU;
    /**
     * Holds the xcno from the last successful charge registration; the purchase listener uses it
     * in failure logs because the failed purchase object can be null.
     */
    private String purchasedXcno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        donaPremium = PocketColonyDirector.getInstance().getDonaPremium();

        // Locks the screen to portrait; any exception from the request is ignored so the screen
        // still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // Ignored.
        }

        final long gap = System.currentTimeMillis() - PocketColonyDirector.getInstance().getServerTimeStamp();
        if (gap < 0) {
        } else if (gap == 0) {
        } else {
        }

        isClosing = false;
        // Clears the static billing flag so that a flag left set before this screen opened does
        // not block buying or closing here.
        BillingUtility.setBilling(false);
        // Android needs requestWindowFeature before setContentView; called after the content is
        // set, it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.src_act_collaboshop);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        imageManager = ImageCacheManager.getInstance();

        mIABHelper = new IabHelper(this);
        mIABHelper.enableDebugLogging(true);

        // Setup completes asynchronously, so this callback can run after the activity is
        // destroyed, which is why it checks mIABHelper for null before and after the failure
        // branch.
        mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                BillingUtility.makeFile("billing / Setup finished.");

                if (mIABHelper == null) return;

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
                    // The error dialog is shown only while the activity is not finishing, since
                    // showing a dialog on a finishing activity can fail.
                    if (! isFinishing()) {
                        showDialog(
                                AbstractCommonDialog.DID_NOTIFICATION,
                                NotificationDialog.makeBundle(
                                        getString(R.string.l_error),
                                        "Problem setting up in-app billing:\n" + result.getMessage()
                                )
                        );
                        return;
                    }
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mIABHelper == null) return;

                // Publishes this helper in a static field so BillingUtility's consume and charge
                // helpers use the same billing connection.
                BillingUtility.iabHelper = mIABHelper;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
                // The price map and SKU list are rebuilt on each successful setup, before the
                // query that fills them.
                currentPrice = new HashMap<String, String>();
                additionalSkuList = new ArrayList();
                additionalSkuList.add(SKU_0_99);
                additionalSkuList.add(SKU_5_99);
                additionalSkuList.add(SKU_11_99);
                additionalSkuList.add(SKU_22_99);
                additionalSkuList.add(SKU_54_99);
                additionalSkuList.add(SKU_99_99);

                // Passing true asks Play for item details as well as owned purchases, which is
                // what lets the listener read prices.
                mIABHelper.queryInventoryAsync(true, additionalSkuList, getInventoryFinishListener(true));
            }
        });

        // The ticket list request starts at once, in parallel with billing setup; neither waits
        // for the other.
        fetchTicketList();
    }

    /**
     * Builds the inventory listener used after setup: it records a price per SKU, then marks every
     * owned in-app purchase for retry and adds it once to BillingUtility's list of purchases.
     */
    public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean initial) {
        return new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                BillingUtility.makeFile("billing / Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mIABHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                    return;
                }
                BillingUtility.makeFile("billing / Query inventory was successful.");

                // Any exception for one SKU, for example when Play returned no details for it, is
                // swallowed, so that SKU simply has no map entry and its row later gets a null
                // googleprice.
                for (int i=0; i < additionalSkuList.size(); i++) {
                    String sku = (String) additionalSkuList.get(i);
                    try {
                        String _price = inventory.getSkuDetails(sku).getPrice();
                        currentPrice.put(sku, _price);
                    } catch (Exception e) {
                        // price not available for this sku
                    }
                }

                // Owned in-app SKUs are purchases Play still holds as unconsumed; this listener
                // only queues them with BillingUtility, unlike the response-7 listener below,
                // which also consumes them.
                List<String> listSku = inventory.getAllOwnedSkus("inapp");

                for (String sku : listSku) {
                    final Purchase purchase = inventory.getPurchase(sku);

                    // We check everything just to be safe
                    if (purchase != null) {
                        BillingUtility.makeFile(DebugManager.printObject(
                                        purchase,
                                        true,
                                        new String[]{
                                                "billing / We have not cosumed ticket. Consuming it  : "
                                        }
                                ), false
                        );
                        purchase.setGoogleRetry(true);
                        // mark as potential consumable
                        if (!BillingUtility.havePurchasedDona(purchase)) {
                            BillingUtility.addPurchasedDona(purchase);
                        }
                    }
                }

                BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposes the billing helper and nulls the field; a thrown IllegalArgumentException is
        // printed and swallowed so destruction still completes.
        super.onDestroy();
        if (mIABHelper != null) {
            try {
                mIABHelper.dispose();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            mIABHelper = null;
        }
    }

    @Override
    public void handlePopupButtons(View view, int dialogId, Object payload) {
        // Close-confirmation dialog: the negative button keeps the shop open and allows the next
        // back press to ask again, the positive button closes.
        if (dialogId == REQ_FINISH_DONA_SHOP_ACTIVITY) {
            if (view.getId() == R.id.i_btn_negative) {
                isClosing = false;
                return;
            }

            if (view.getId() == R.id.i_btn_positive) {
                finish();
            }
        } else if (dialogId == 37786) {
            if (BillingUtility.isStageUpYn) {
                BillingUtility.isStageUpYn = false;
                animateVipProgress();
            }
        } else {
            // For any other dialog id, the negative button closes the shop.
            if (view.getId() == R.id.i_btn_negative) {
                finish();
                return;
            }
        }
    }

    private void fetchTicketList() {
        // Requests the ticket list with the kind argument "CT"; the listener may run off the UI
        // thread, so the result is handled in a Runnable posted to the UI thread.
        GachaThread.ticketShopList("CT", new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both a success result and a non-null payload; either
                        // failing goes to the error branch.
                        if (result.isSuccess() && obj != null) {
                            showLoading(false, "");
                            if (ticketModel != null) {
                                ticketModel = null;
                            }
                            ticketModel = (GachaM.TicketShopListResultData) obj;

                            GachaM.TicketShopListResultData model = (GachaM.TicketShopListResultData) obj;

                            // If the server list has no inAppList, the screen stays unsized and
                            // unfilled, though loading is already hidden.
                            if (ticketModel == null || ticketModel.inAppList == null) {
                                return;
                            }
                            // Keeps the director's ticket count in step with the server's total.
                            PocketColonyDirector.getInstance().setCollaboTicket(ticketModel.totalTicketCount);

                            // Order matters: fitLayout sets mFactorSW, which setUI's sizing uses,
                            // and changeTicketPrice fills googleprice before setUI creates the
                            // list adapter.
                            fitLayout();
                            changeTicketPrice();
                            setUI();
                        } else {
                            // Error code 1052 turns off the gticket flag on the startup auth
                            // object, when that object exists.
                            if (result.getEcode() == 1052 && PocketColonyDirector.getInstance().getStartUpAuth() != null) {
                                PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
                            }
                            showLoading(false, "");
                            if (!isFinishing()) {
                                // The error dialog gets the extra arguments 1 and 37752 besides
                                // its message.
                                Bundle b = NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result), 1, 37752);
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            }
                        }
                    }
                });
            }
        });
        // Loading is shown after the request starts; both the success and failure branches hide it
        // again.
        showLoading(true, "");
    }

    /**
     * 창닫기
     *
     * @param view
     */
    public void onFinish(final View view) {
        confirmFinish();
    }

    public void onBtnNoRank(final View view) {
        // Depends on ticketModel, which fetchTicketList fills; passes this month's and last
        // month's stage numbers to the VIP stage dialog.
        Bundle b = new Bundle();
        b.putInt("vipcurrentstage", ticketModel.vipStageInfo.this_month_stage_no);
        b.putInt("viplastmonthstage", ticketModel.vipStageInfo.last_month_stage_no);
        if (!isFinishing()) {
            showDialog(AbstractCommonDialog.DID_VIP_STAGE_UP, b);
        }
    }

    public void onBtnHelp(final View view) {
        // Opens the help dialog at page 1, or, for the level badge, at page stage / 10 + 2; stage
        // 30 gives 30 / 10 + 2 = 5 and stage 10 gives 3.
        int pageToGo = 1;

        if (view.getId() == R.id.i_img_vip_level_bg) {
            pageToGo = ticketModel.vipStageInfo.this_month_stage_no / 10 + 2;
        }
        Bundle b = new Bundle();
        b.putInt("pagetogo", pageToGo);
        if (!isFinishing()) {
            showDialog(AbstractCommonDialog.DID_VIP_HELP, b);
        }
    }

    @Override
    public void onBackPressed() {
        confirmFinish();
    }

    public void confirmFinish() {
        // Closing is refused while a purchase is in progress and while a close is already under
        // way.
        if (BillingUtility.isBilling()) return;
        if (isClosing) return;
        isClosing = true;

        // When premiumno is 20 a two-button dialog with the close-confirmation id is shown instead
        // of closing; any other value, or no premium object, closes at once.
        if (PocketColonyDirector.getInstance().getDonaPremium() != null && PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
            Bundle b;
            b = NotificationDialog.makeBundle("", getString(R.string.m_buy_dona_premium_user),
                    2, REQ_FINISH_DONA_SHOP_ACTIVITY);
            b.putStringArray(
                    "buttonNames",
                    new String[]{
                            getString(R.string.l_buy_dona_premium_user),
                            getString(R.string.l_close)
                    }
            );
            if (!isFinishing()) {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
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
        // Every close path passes through here: a premiumno of 20 is reset to 0 and the banner
        // flag is cleared before the activity ends.
        if (PocketColonyDirector.getInstance().getDonaPremium() != null && PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
            PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
        }

        PocketColonyDirector.getInstance().setIsShowBanner(false);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance to handle the result of its own purchase flow;
        // results it does not handle go to the superclass.
        if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        }

        // This check runs whether or not the helper handled the result; purchase request codes are
        // random below 32768, so they never equal 37786.
        if (requestCode == 37786 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
        }
    }

    public void onBackClicked(View v) {
        // Finishes directly, without confirmFinish's billing and closing checks.
        finish();
    }

    /**
     * Sizes and places every view from base units on a 640-wide layout; a 1080 px screen gives
     * mFactorSW = 1.6875, so the 593-unit background becomes (int) 1000.6875 = 1000 px.
     */
    private void fitLayout() {
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        int screenHeight = PC_Variables.getDisplayMetrics(null).screenHeight;

        //문서폭
        int BASE_STANDARD_WIDTH = 640;

        //장축기준(폭하기)
        mFactorSW = (double) screenWidth / BASE_STANDARD_WIDTH;

        //배경
        ScalableImageView img = (ScalableImageView) findViewById(R.id.img_background_box);

        //진열장 배경(높이+공백)
        img.setScaledSize((int) (593 * mFactorSW), (int) (360 * mFactorSW));

        // The background image name carries the schedule id from the server; without a model it
        // falls back to the _1 image.
        String collaboImgName = "kr/images/collabo/popup_ticketGet_1@2x.png";
        if (ticketModel != null) {
            collaboImgName = "kr/images/collabo/popup_ticketGet_" + ticketModel.scheduleId + "@2x.png";
        }
        imageManager.findFromLocalWithoutCache(this, collaboImgName, img);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, img, 0, (int) (29 * mFactorSW), -100000, -100000, (int) (593 * mFactorSW), -100000);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.listView), (int) (51 * mFactorSW), (int) (190 * mFactorSW), (int) (0 * mFactorSW), (int) (30 * mFactorSW), (int) (538 * mFactorSW), -100000);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (92 * mFactorSW), (int) (94 * mFactorSW));

        //꼭대기VIPlev:너비, 높이, 공백
        ScalableImageView lay_vip_info_bg = ((ScalableImageView) findViewById(R.id.i_lay_vip_info_bg));
        lay_vip_info_bg.setScaledSize((int) (234 * mFactorSW), (int) (261 * mFactorSW));
        imageManager.findFromLocalWithoutCache(this, "kr/images/collabo/frame_vipInfo@2x.png", lay_vip_info_bg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, lay_vip_info_bg, (int) (18 * mFactorSW), (int) (0 * mFactorSW), (int) (18 * mFactorSW), (int) (10 * mFactorSW), -100000, (int) (261 * mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_vip_info_icon), (int) (10 * mFactorSW), (int) (10 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), -100000, -100000);

        //VIPLevel정보
        ImageView i_img_vip_level_bg = ((ImageView) findViewById(R.id.i_img_vip_level_bg));
        imageManager.findFromLocalWithoutCache(this, "kr/images/collabo/box_vip_Icon@2x.png", i_img_vip_level_bg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_img_vip_level_bg, 0, 0, 0, 0, (int) (118 * mFactorSW), (int) (120 * mFactorSW));

        //VIP level 정보
        setVipUserLevelImg(10);

        //VIP level 설비
        ImageView i_btn_view_vip_benefit = ((ImageView) findViewById(R.id.i_btn_view_vip_benefit));
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/text_vipBenefit@2x.png", i_btn_view_vip_benefit);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_btn_view_vip_benefit, (int) (0 * mFactorSW), (int) (45 * mFactorSW), (int) (40 * mFactorSW), (int) (0 * mFactorSW), (int) (122 * mFactorSW), (int) (36 * mFactorSW));

        //vip help
        ImageView i_btn_vip_help = ((ImageView) findViewById(R.id.i_btn_vip_help));
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/btn_Qmark@2x.png", i_btn_vip_help);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_btn_vip_help, (int) (0 * mFactorSW), (int) (18 * mFactorSW), (int) (10 * mFactorSW), (int) (0 * mFactorSW), (int) (62 * mFactorSW), (int) (62 * mFactorSW));

        //등급이름 설정(.png)
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_yes_level), (int) (20 * mFactorSW), (int) (80 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), -100000, -100000);

        ImageView i_txt_vip_level_bg = ((ImageView) findViewById(R.id.i_txt_vip_level_bg));
        imageManager.findFromLocalWithoutCache(this, "kr/images/collabo/input_vipName@2x.png", i_txt_vip_level_bg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_txt_vip_level_bg, 0, 0, 0, 0, (int) (407 * mFactorSW), (int) (45 * mFactorSW));

        ImageView i_txt_vip_level = ((ImageView) findViewById(R.id.i_txt_vip_level));
        // The named-level title starts hidden; setVipUserLevel decides whether it is shown.
        i_txt_vip_level.setVisibility(View.GONE);
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/text_Lv_title1@2x.png", i_txt_vip_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_txt_vip_level, (int) (90 * mFactorSW), 0, 0, 0, (int) (156 * mFactorSW), (int) (43 * mFactorSW));

        ImageView i_txt_no_level = (ImageView) findViewById(R.id.i_txt_no_level);
        i_txt_no_level.setVisibility(View.GONE);
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/text_level3@2x.png", i_txt_no_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_txt_no_level, (int) (20 * mFactorSW), (int) (80 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (405 * mFactorSW), (int) (40 * mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_level_progress), 0, 0, 0, (int) (40 * mFactorSW), -100000, -100000);

        ImageView i_txt_max_level = (ImageView) findViewById(R.id.i_txt_max_level);
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/text_level4@2x.png", i_txt_max_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_txt_max_level, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (40 * mFactorSW), (int) (316 * mFactorSW), (int) (74 * mFactorSW));

        ImageView i_img_prev_level = (ImageView) findViewById(R.id.i_img_prev_level);
        // Previous and next level icons start as icon_0 and icon_1, for stages 10 and 20, until
        // the real stage is known.
        imageManager.findFromLocalWithoutCache(this, getVipUserLevelImg(10), i_img_prev_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, i_img_prev_level, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (119 * mFactorSW), (int) (100 * mFactorSW));

        ImageView i_img_next_level =  (ImageView) findViewById(R.id.i_img_next_level);
        imageManager.findFromLocalWithoutCache(this, getVipUserLevelImg(20), i_img_next_level);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, i_img_next_level, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (119 * mFactorSW), (int) (100 * mFactorSW));

        ImageView i_img_progress_bg = (ImageView) findViewById(R.id.i_img_progress_bg);
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/img_gagebottom@2x.png", i_img_progress_bg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_img_progress_bg, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (278 * mFactorSW), (int) (32 * mFactorSW));

        ImageView i_img_progress_fg = ((ImageView) findViewById(R.id.i_img_progress_fg));
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/img_gagetop@2x.png", i_img_progress_fg);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_img_progress_fg, (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (308 * mFactorSW), (int) (54 * mFactorSW));

        ScalableImageView i_img_progress = ((ScalableImageView) findViewById(R.id.i_img_progress));
        i_img_progress.setScaledSize((int) (42 * mFactorSW), (int) (30 * mFactorSW));
        imageManager.findFromLocalWithoutCache(this, "kr/images/donutshop/vip/img_gagemannaka@2x.png", i_img_progress);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_img_progress, (int) (14 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (42 * mFactorSW), (int) (30 * mFactorSW));

        TextView i_txt_progress = ((TextView) findViewById(R.id.i_txt_progress));
        // Text size comes from the raw screen width, not from mFactorSW, and is set in pixels so
        // the system font scale does not change it.
        int fontSize = (int) (screenWidth * FONT_RATE);
        i_txt_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        i_txt_progress.setTextColor(Color.WHITE);

        FrameLayout i_lay_list = ((FrameLayout) findViewById(R.id.i_lay_list));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, i_lay_list, (int) (4 * mFactorSW), (int) (180 * mFactorSW), (int) (4 * mFactorSW), (int) (261 * mFactorSW), -100000, -100000);
        i_txt_progress.setShadowLayer(2, 0, 2, Color.BLACK);

        //tickets
        textViewTicketCount = (TextView) findViewById(R.id.textView_tk_count);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, textViewTicketCount, 0, (int) (46 * mFactorSW), (int) (447 * mFactorSW), 0, -100000, -100000);


    }

    /**
     * Fills the VIP panel for one stage: badge, title or no-level text, and either the max-level
     * image or the gauge with its remaining-amount label.
     */
    private void setVipUserLevel(GachaM.TicketShopListResultData.vipStageInfo vipStageInfo) {
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        int screenHeight = PC_Variables.getDisplayMetrics(null).screenHeight;


        // Gauge math: with cur_min 10000, cur_max 30000 and this_month 20000, currentCharges =
        // 10000, maxCharges = 20000 and percentagePx = 10000 × 280 / 20000 = 140 base units. When
        // maxCharges is 0 the float division gives infinity, and the int cast clamps the product
        // to an int limit, or to 0 when currentCharges is also 0.
        int currentCharges = vipStageInfo.this_month_charging - vipStageInfo.cur_min_charging;
        int maxCharges = vipStageInfo.cur_max_charging - vipStageInfo.cur_min_charging;

        int percentagePx = (int) (currentCharges * (280.0f / maxCharges));
        setVipUserLevelImg(vipStageInfo.this_month_stage_no);

        //VIP등급이름 설정
        if (vipStageInfo.this_month_stage_no > 10) {
            findViewById(R.id.i_txt_no_level).setVisibility(View.GONE);
            findViewById(R.id.i_lay_yes_level).setVisibility(View.VISIBLE);
            ImageView i_txt_vip_level = (ImageView) findViewById(R.id.i_txt_vip_level);
            i_txt_vip_level.setVisibility(View.VISIBLE);
            int vipLevel = vipStageInfo.this_month_stage_no / 10 - 1;
            imageManager.findFromLocalWithoutCache(this, String.format("kr/images/donutshop/vip/text_Lv_title%d@2x.png", vipLevel), i_txt_vip_level);
        } else {
            findViewById(R.id.i_txt_no_level).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_yes_level).setVisibility(View.GONE);
        }

        // Stage 70 is treated as the top: the max-level image replaces the whole gauge.
        if (vipStageInfo.this_month_stage_no == 70) {
            findViewById(R.id.i_txt_max_level).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_level_progress).setVisibility(View.GONE);
        } else {
            findViewById(R.id.i_txt_max_level).setVisibility(View.GONE);
            findViewById(R.id.i_lay_level_progress).setVisibility(View.VISIBLE);

            //leveluse
            ImageView img = (ImageView) findViewById(R.id.i_img_prev_level);
            imageManager.findFromLocalWithoutCache(this, getVipUserLevelImg(vipStageInfo.this_month_stage_no), img);

            img = (ImageView) findViewById(R.id.i_img_next_level);
            // The next-level icon uses stage + 10, so stage 30 shows icon_2 then icon_3.
            imageManager.findFromLocalWithoutCache(this, getVipUserLevelImg(vipStageInfo.this_month_stage_no + 10), img);

            TextView textView = (TextView) findViewById(R.id.i_txt_progress);
            // Remaining amount is maxCharges - currentCharges + 1; with the numbers above that is
            // 20000 - 10000 + 1 = 10001, grouped by the default locale's number format.
            textView.setText(NumberFormat.getNumberInstance().format(maxCharges - currentCharges + 1) + " 원 남음");

            // The 280-unit gauge width is scaled like every other size; 140 base units on a factor
            // of 1.6875 give 236 px.
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_progress), (int) (percentagePx * mFactorSW), (int) (30 * mFactorSW));
        }
    }

    /**
     * Grows the gauge from its current width to the full 280 base units in steps of about a tenth,
     * 50 ms apart, then starts the closing chain through setDonaShopFinish.
     */
    public void animateVipProgress() {
        final View progress = findViewById(R.id.i_img_progress);
        final int maxGauge = (int) (280 * mFactorSW);
        final int duration = 10;
        final int offset = progress.getWidth();
        // With mFactorSW 1.125, maxGauge is 315; from width 100 the step is (315 - 100) / 10 = 21,
        // so widths 100, 121, ..., 310, then 331 ≥ 315 snaps to 315 after 12 messages. A gauge
        // already full gets step 1 and snaps on the first message.
        final int delta = Math.max(1, (maxGauge - offset) / duration);

        // The no-argument Handler binds to the calling thread's Looper, so this method has to run
        // on a thread that has one, such as the UI thread; the width travels in msg.what.
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                int gap = msg.what;
                if (gap >= maxGauge) {
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, progress, maxGauge, -100000);
                    setDonaShopFinish();
                } else {
                    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, progress, gap, -100000);
                    sendEmptyMessageDelayed(gap + delta, 50);
                }
                super.handleMessage(msg);
            }
        };

        //handler
        myHandler.sendEmptyMessage(offset);
    }

    private void setDonaShopFinish() {
        // Sets the director's finish flag before reloading the planet; fetchPlanet then closes
        // this screen.
        PocketColonyDirector.getInstance().setPleaseFinishAbstractActivity(true);
        fetchPlanet();
    }

    private void fetchPlanet() {
        showLoading(true, "");
        // Reloads the player's own home planet without end info and stores it in the director on
        // success.
        PlanetThread planetThread = new PlanetThread("/rpc/planet/v2/home");
        planetThread.addParam("ownermid", PocketColonyDirector.getInstance().getMyMid());
        planetThread.addParam("isDisplayEndInfo", false);

        planetThread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(final JsonResultModel model, Object payload) {
                showLoading(false, "");
                if (model.success) {
                    PocketColonyDirector.getInstance().setPlanetInfoFromRPC(PocketColonyDirector.getInstance().getMyMid(), model, true);
                }
                // finish is posted to the UI thread whether or not the planet load succeeded.
                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }
        });
        planetThread.start();
    }

    /**
     * Copies the Play price string into each server row by productid; rows whose productid has no
     * entry get null. It expects currentPrice to have been created by the billing setup callback.
     */
    private void changeTicketPrice() {
        GachaM.TicketShopListResultData.inAppList model;
        int inApplistSize = ticketModel.inAppList.size();
        for (int i=0; i<inApplistSize; i++) {
            model = ticketModel.inAppList.get(i);
            model.googleprice = currentPrice.get(model.productid);
        }

    }

    private String getVipUserLevelImg(int vipStageNo) {
        // Maps a stage number to an icon index by stage / 10 - 1; stage 10 gives icon_0 and stage
        // 70 gives icon_6.
        int vipLevel = vipStageNo / 10 - 1;
        return String.format("kr/images/donutshop/vip/icon_%d@2x.png", vipLevel);
    }

    private void setVipUserLevelImg(int vipStageNo) {
        ImageView img = (ImageView) findViewById(R.id.i_img_vip_level);
        int imgWidth;
        int imgHeight;

        String imgName = "";
        // Stage 40 gives index 3, so the badge is VIP_level3_icon at 103 × 95 base units.
        int vipLeverLv = vipStageNo / 10 - 1;
        imgName = String.format("kr/images/donutshop/vip/VIP_level%d_icon@2x.png", vipLeverLv);

        // These branches compare the derived level index, the same one the image name above uses.
        // Width is always 103 base units. The fractional heights are truncated by the
        // int cast before scaling, so 92.58427 becomes 92.
        if (vipLeverLv == 0) {
            imgWidth = 103;
            imgHeight = (int) 92.58427;
        } else if (vipLeverLv >= 1 && vipLeverLv <= 3) {
            imgWidth = 103;
            imgHeight = (int) 95.299065;
        } else if (vipLeverLv == 4) {
            imgWidth = 103;
            imgHeight = (int) 108.4653;
        } else if (vipLeverLv == 5) {
            imgWidth = 103;
            imgHeight = (int) 101.019226;
        } else {
            imgWidth = 103;
            imgHeight = (int) 77.3183;
        }

        imageManager.findFromLocalWithoutCache(this, imgName, img);
        // Both base sizes are multiplied by mFactorSW, so this has to run after fitLayout has set
        // it.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, img, 0, 0, 0, 0, (int) (imgWidth * mFactorSW), (int) (imgHeight * mFactorSW));
    }

    /**
     * ImageView를 설정한다.
     *
     * @param viewId       view id
     * @param imageName    image path
     * @param layType      layType
     * @param width        real size
     * @param height       real size
     * @param topAlignment gravity
     * @param marginLeft   real size
     * @param marginTop    real size
     * @param marginRight  real size
     * @param marginBottom real size
     */
    void setImageToImageView(int viewId, String imageName, LayoutUtil.LayoutType layType, int width, int height, int topAlignment, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Loads the image, then scales all four margins and both sizes by mFactorSW; layType must
        // match the parent's LayoutParams type, or the cast below throws ClassCastException.
        ImageView imgView = (ImageView) findViewById(viewId);
        imageManager.findFromLocalWithoutCache(this, imageName, imgView);

        LayoutUtil.setMarginAndSize(
                layType,
                imgView,
                (int) (marginLeft * mFactorSW),
                (int) (marginTop * mFactorSW),
                (int) (marginRight * mFactorSW),
                (int) (marginBottom * mFactorSW),
                (int) (width * mFactorSW),
                (int) (height * mFactorSW));

        // Gravity is written straight into the view's existing LayoutParams object, cast to the
        // parent layout's type.
        if (layType == LayoutUtil.LayoutType.LINEAR) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            layoutParams.gravity = topAlignment;
        } else if (layType == LayoutUtil.LayoutType.FRAME) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            layoutParams.gravity = topAlignment;
        }
    }

    /**
     * ImageView를 설정한다. Scalable 적용
     *
     * @param viewId              viewId
     * @param i_img_prev_level    image path
     * @param layType             layType
     * @param scaleMarginToWidth  scaled width
     * @param scaleMarginToHeight scaled height
     * @param width               real size
     * @param height              real size
     * @param topAlignment        gravity
     * @param marginLeft          real size
     * @param marginTop           real size
     * @param marginRight         real size
     * @param marginBottom        real size
     */
    void setScaledImageToImageView(int viewId, String i_img_prev_level, LayoutUtil.LayoutType layType, int scaleMarginToWidth, int scaleMarginToHeight, int width, int height, int topAlignment, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Same steps as setImageToImageView, but first sets the scaled size of the
        // ScalableImageView before its image is loaded.
        ScalableImageView imgView = (ScalableImageView) findViewById(viewId);
        imgView.setScaledSize((int) (scaleMarginToWidth * mFactorSW), (int) (scaleMarginToHeight * mFactorSW));
        imageManager.findFromLocalWithoutCache(this, i_img_prev_level, imgView);

        LayoutUtil.setMarginAndSize(
                layType,
                imgView,
                (int) (marginLeft * mFactorSW),
                (int) (marginTop * mFactorSW),
                (int) (marginRight * mFactorSW),
                (int) (marginBottom * mFactorSW),
                (int) (width * mFactorSW),
                (int) (height * mFactorSW));

        if (layType == LayoutUtil.LayoutType.LINEAR) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            layoutParams.gravity = topAlignment;
        } else if (layType == LayoutUtil.LayoutType.FRAME) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            layoutParams.gravity = topAlignment;
        }

    }

    @Override
    public void closeActivity(int dialogId) {
        // Premium reset rules: a premiumno of 20 always becomes 0 here, and a premiumno of 10
        // becomes 0 only when closing dialog 28777.
        if (PocketColonyDirector.getInstance().getDonaPremium() != null) {
            if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
                PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
            } else {
                if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10) {
                    if (dialogId == 28777) {
                        PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
                    }
                }
            }
        }
        // Reads the latest charge result from BillingUtility; the code below needs that result and
        // ticketModel to be non-null.
        BillM.ChargeInfo dona = BillingUtility.getChargeInfo();

        textViewTicketCount.setText(String.valueOf(dona.ticketcnt));

        // Copies the new count and stage into ticketModel so later calls such as setVipUserLevel
        // and onBtnHelp see them.
        ticketModel.totalTicketCount = dona.ticketcnt;
        ticketModel.vipStageInfo.this_month_charging = dona.vipstage.this_month_charging;
        ticketModel.vipStageInfo.cur_min_charging = dona.vipstage.cur_min_charging;
        ticketModel.vipStageInfo.cur_max_charging = dona.vipstage.cur_max_charging;
        ticketModel.vipStageInfo.cur_min_charging = dona.vipstage.cur_min_charging;
        ticketModel.vipStageInfo.this_month_stage_no = dona.vipstage.this_month_stage_no;

        PocketColonyDirector.getInstance().setCollaboTicket(dona.ticketcnt);

        PocketColonyDirector.getInstance().setVipStageNo(dona.vipstage.this_month_stage_no);

        // New package info goes to the director and, as JSON, to the native layer through
        // JNIInterface; a failure there is only printed.
        if (dona.packageInfo != null) {
            PocketColonyDirector.getInstance().setPackageInfo(dona.packageInfo);
            try {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PACKAGE_INFO.value(), JsonUtil.makeJson(dona.packageInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On a stage-up with no reward items the flag is cleared and the gauge animates; with
        // reward items the flag stays set for handlePopupButtons. Without a stage-up the panel is
        // redrawn at once.
        if (BillingUtility.isStageUpYn) {
            if (dona.rewardItems == null || dona.rewardItems.size() == 0) {
                BillingUtility.isStageUpYn = false;
                animateVipProgress();
            }
        } else {
            setVipUserLevel(ticketModel.vipStageInfo);
        }
    }

    @Override
    public void onBuyButton(GachaM.TicketShopListResultData.inAppList model) {
        // Taps are ignored for a null row or before the ticket list has loaded.
        if (model == null) return;
        if (ticketModel == null) return;
        buyTicketAction(model.productid, model.itemno, model.itemtype, model.pricewon, ticketModel.scheduleId);
    }

    public void buyTicketAction(String productid, int itemno, final String itemtype, final int pricewon, final int scheduleid) {
        // Checking and setting the static billing flag inside one synchronized block means two
        // quick taps start only one purchase.
        synchronized (this) {
            if (BillingUtility.isBilling()) return;
            BillingUtility.setBilling(true);
        }
        showLoading(true, "");
        getClientTxID(itemno, productid, pricewon, itemtype, scheduleid);
    }

    private void getClientTxID(final int itemno, final String productid, final int pricewon, String itemType, int scheduleId) {
        // pricewon is cleared first and set to the real price only once the server returns an
        // xcno.
        BillingUtility.pricewon = 0;
        DebugManager.printLog("CollaboTicketLog", "GetCliendTxID ( BillThread RPC ) is Called // MODULE = /rpc/bill/registchargeinfo");
        // Registers the charge on the server with the item number, item type and schedule id; the
        // reply's xcno ties the Play purchase to this registration.
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        thread.addParam("donano", itemno);
        thread.addParam("itemtype", itemType);
        thread.addParam("scheduleId", scheduleId);
        thread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && model != null) {
                            showLoading(false, "");
                            final String xcno = ((BillM.RegistChargeInfo) model).xcno;
                            BillingUtility.makeFile("billing / xcno : " + xcno);
                            BillingUtility.pricewon = pricewon;
                            purchasedXcno = xcno;
                            // A null or empty xcno stops the purchase: the billing flag is cleared
                            // and dialog 28770 reports the failure.
                            if (xcno == null || "".equals(xcno)) {
                                showLoading(false, "");
                                BillingUtility.setBilling(false);
                                if (!isFinishing()) {
                                    showDialog(
                                            28770,
                                            NotificationDialog.makeBundle(
                                                    getString(R.string.l_buy_dona),
                                                    getString(R.string.m_buy_dona_fail_with_google)
                                            )
                                    );
                                }
                            } else {
                                // Locale.getDefault() is passed so the %d item number is formatted
                                // for the device locale.
                                BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
                                purchasingSKU = productid;
                                Random random = new Random();
                                // The request code is random in 0 to 32767.
                                int requestCode = random.nextInt(0x8000);

                                // The developer payload joins item number and xcno, so itemno 3
                                // with xcno "A1" sends "3_A1".
                                mIABHelper.launchPurchaseFlow(
                                        CollaboTicketShopActivity.this,
                                        purchasingSKU,
                                        requestCode,
                                        mPurchaseFinishedListener,
                                        itemno + "_" + xcno
                                );
                            }
                        } else {
                            // On a server failure the loading indicator is hidden and an error
                            // dialog is shown.
                            showLoading(false, "");
                            if (!isFinishing()) {
                                showDialog(
                                        AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle(
                                                "",
                                                ErrorMessageUtil.makeErrorMessage(result)
                                        )
                                );
                            }
                        }
                    }
                });
            }
        });
        thread.start();
        // Loading is shown again after the thread starts, in addition to the call in
        // buyTicketAction.
        showLoading(true, "");
    }

    private void setUI() {
        // Redraws the VIP panel, the ticket count and the list from ticketModel, in that order.
        setVipUserLevel(ticketModel.vipStageInfo);

        //Ticket count
        if (null != textViewTicketCount && null != ticketModel) {
            textViewTicketCount.setText((String.valueOf(ticketModel.totalTicketCount)));
        }

        setTicketList();
    }

    /**
     * Handles the end of a Play purchase flow: consumes any returned purchase, then either maps a
     * failure response to dialogs and logs, or checks the purchase state and developer payload
     * before charging on the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);
            DebugManager.printLog("CollaboTicketLog"," purchaseFinishedListener is called /// purchase :: " + purchase);

            if (mIABHelper == null) return;

            // Any non-null purchase is consumed first, whatever the result says.
            if (purchase != null) {
                BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
                mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
            }

            if (result.isFailure()) {
                // Handle failure
                BillingUtility.makeFile("billing/Error purchasing: " + result);

                // Response 5 only hides loading, clears the billing flag and writes a note to the
                // billing file.
                if (result.getResponse() == 5) {
                    showLoading(false, "");
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
                }
                else if (result.getResponse() == -1003 || result.getResponse() == -1011) {
                    BillingUtility.sendBillFailLog(CollaboTicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
                }
                else {
                    // Response 1 shows no dialog; every other response in this branch shows an
                    // error dialog.
                    if (result.getResponse() != 1) {
                        // The dialog text is chosen as m_buy_dona_error_1 plus an offset clamped
                        // to 0..2 or set to 3: response 4 gives 1, response 2 gives -1 and so 3,
                        // response 7 gives 4 and so 3. Adding to the resource id means the text
                        // depends on how the ids after m_buy_dona_error_1 are numbered.
                        int resId = result.getResponse() - 3;
                        if (resId < 0 || resId >= 3) resId = 3;

                        if (!isFinishing()) {
                            showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
                                    NotificationDialog.makeBundle(
                                            getString(R.string.l_buy_dona_error),
                                            getString(R.string.m_buy_dona_error_1 + resId, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))
                                    )
                            );
                        }
                        // For response 7 the owned purchases are queried again, and each is queued
                        // once, marked for retry and consumed through BillingUtility.
                        if (result.getResponse() == 7) {
                            mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (mIABHelper == null) return;

                                    if (result.isFailure()) {
                                        BillingUtility.makeFile("billing / Failed to query inventory: " + result);
                                        return;
                                    }
                                    BillingUtility.makeFile("billing / Query inventory was successful.");
                                    List<String> listSku = inventory.getAllOwnedSkus("inapp");
                                    for (String sku : listSku) {
                                        final Purchase purchase = inventory.getPurchase(sku);
                                        if (purchase != null) {
                                            BillingUtility.makeFile(DebugManager.printObject(
                                                            purchase,
                                                            true,
                                                            new String[]{
                                                                    "billing / We have not cosumed CollaboTicket. Consuming it  : "
                                                            }
                                                    ), false
                                            );
                                            purchase.setGoogleRetry(true);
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
                    // Every response that reaches this branch, including 1 and 7, also sends a
                    // fail log with code 30030 for the stored xcno.
                    BillingUtility.sendBillFailLog(CollaboTicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
                }

                return;
            }

            BillingUtility.makeFile("billing/Purchase from google successful.");
            DebugManager.printLog("CollaboTicketLog",  " Purchase from google successful.");
            if (purchase != null) {
                // 결제 성공
                BillingUtility.makeFile(DebugManager.printObject(
                                purchase,
                                new String[]{
                                        "billing / Purchase is dona. Starting request to elbeza : "
                                }
                        ), false
                );

                // The purchase state from Play is mapped to IABConsts values before the branch
                // below.
                IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
                DebugManager.printLog("CollaboTicketLog",  " purchaseSate ::: " + purchaseState + "\nValue PURCHASED :: " + IABConsts.PurchaseState.PURCHASED + "Value CANCELED :: " + IABConsts.PurchaseState.CANCELED + "Value REFUNDED :: " + IABConsts.PurchaseState.REFUNDED);

                if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
                    // A payload that fails verification is consumed and left as a pending charge;
                    // a verified one sets the refresh-point flag and charges on the server with
                    // the order id.
                    if (!BillingUtility.verifyDeveloperPayload(purchase)) {
                        BillingUtility.cosnumeChargedDona(purchase);

                        BillingUtility.pendingDonaCharge(CollaboTicketShopActivity.this,purchase);
                    }
                    else {
                        PocketColonyDirector.getInstance().setRefreshPoint(true);
                        BillingUtility.chargeDonaAction(
                                CollaboTicketShopActivity.this,
                                purchase,
                                purchase.getOrderId(),
                                "",
                                "",
                                0,
                                0
                        );
                    }
                    // A premiumno of 10 is reset to 0 after any purchase in the purchased state.
                    if (PocketColonyDirector.getInstance().getDonaPremium() != null && PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10) {
                        PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
                    }
                }
                else {
                    // Canceled or refunded purchases are consumed and logged as failures, using
                    // the purchase's developer payload in place of the xcno.
                    BillingUtility.cosnumeChargedDona(purchase);
                    BillingUtility.sendBillFailLog(CollaboTicketShopActivity.this, purchase.getDeveloperPayload(), BillingUtility.convertAndroidMarketPurchaseState(purchaseState), BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState), BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
                }
            }
            else {
                // send bill fail log
                BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
                // A success result with no purchase object is logged as a failure with code 30030
                // for the stored xcno.
                BillingUtility.sendBillFailLog(CollaboTicketShopActivity.this, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
            }

        }
    };

    private void setTicketList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is created only on the first call; later calls keep the existing adapter and
        // only reapply the list's look.
        if (null == listView.getAdapter()) {
            listView.setAdapter(new CollaboTicketAdapter(this, imageManager, ticketModel, this));
        }

        // No dividers, fading edges or cache color, and a transparent selector, so rows draw only
        // their own images.
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

}
