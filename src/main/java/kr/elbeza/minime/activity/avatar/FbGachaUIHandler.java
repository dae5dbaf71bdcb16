/*
 * Runs a spin screen where free spins are paid for with friends' help, and tickets or an in-app
 * purchase can be used instead. getView inflates the layout once, and fitLayout scales it and
 * fills the view fields. initScreen then starts billing setup and fetchInitData loads the spin
 * info, after which initUI fills the tickets, countdown, price and three helper cells, and
 * downloadGachaBackImage fetches or reuses the background before showGachaImage hands the info to
 * the native layer. Taps lead to checkGachaTurn or turnGacha, which call one of two server
 * endpoints; native events in onRequestUiAction later show the result dialog, whose confirm
 * reloads the info. Cash purchases run through cashBuy, getClientTxID and the billing helper,
 * whose listeners consume, charge or log each purchase, while finalizeScreen disposes and nulls
 * mIABHelper so late callbacks return early.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.FBAskForHelpActivity;
import kr.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import kr.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import kr.elbeza.minime.activity.GachaCollectionActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.FbGachaHelpDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.bill.util.IABConsts;
import kr.elbeza.minime.service.bill.util.IabHelper;
import kr.elbeza.minime.service.bill.util.IabResult;
import kr.elbeza.minime.service.bill.util.Inventory;
import kr.elbeza.minime.service.bill.util.Purchase;
import kr.elbeza.minime.service.fbgacha.FbGachaM;
import kr.elbeza.minime.service.fbgacha.FbGachaThread;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.billing.BillingUtility;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.view.StrokeTextView;

/**
 * Screen handler whose button, popup, native-event and activity-result hooks all share the fields
 * below, so the order in which those callbacks arrive matters.
 */
public class FbGachaUIHandler extends AbstractBaseUIHandler {
    private static final String TAG = FbGachaUIHandler.class.getSimpleName();
    /**
     * Tag for the ticket-spin confirmation dialog; handlePopupButtons matches it as userData to
     * start a spin paid with a ticket.
     */
    public static final int SPIN_BY_TICKET = 278;
    /**
     * Age limit for the cached background image in milliseconds: 600000 ms is ten minutes, checked
     * in downloadGachaBackImage against the file's last-modified time.
     */
    private static final long FILE_EXPIRE = 600000;
    private boolean isDonaShop = false;
    /**
     * Set by onSuccessGacha and cleared by onFailGacha; ON_GACHA_COMPLETE shows the result dialog
     * only while it is true.
     */
    private boolean isSuccess = false;
    private boolean isDona = true;
    /**
     * Records which payment the last spin used; checkGachaTurn and the ticket popup set it before
     * calling turnGacha.
     */
    private boolean isTicket = false;
    /**
     * Row numbers of the friends whose help a free spin consumes; checkGachaTurn clears and
     * refills it before each free spin.
     */
    ArrayList<Long> pks = new ArrayList<Long>();
    /**
     * Latest spin info from the info endpoint; null until the first fetch succeeds and replaced on
     * each successful reload, so the handlers that read it depend on a load having finished.
     */
    private FbGachaM.FbGachaInfo infoData;
    private TextView tHelperCount;
    private TextView tHelperCountPlus;
    private TextView tTicket;
    private TextView tCountDown;
    private ImageView iControlTitle;
    private ImageView iSpecial;
    private Button bGachaLook; /* 뽑기 보기. */
    private Button bGachaBuy; /* 뽑기. */
    private Button bGachaCashBuy; /* 뽑기 (현금). */
    private LinearLayout lTicket;
    private LinearLayout lSelector;
    private TextView tGachaDonaBuyCost; /* 현금 뽑기 시 비용. */
    /**
     * Result-dialog arguments built by makeShowGachaItem; created once and reused, with each spin
     * overwriting the same keys.
     */
    private Bundle bundle;
    /**
     * Read from the saved state key "ba_shop_mode" in initScreen.
     */
    private boolean inShopMode = false;
    /**
     * True when initScreen's saved state names FB_GACHA as the originating screen.
     */
    public boolean isGacha = false;

    /**
     * Holds exactly three helper cells, added in fitLayout in the order helper 1, 2, 3; the list
     * index lines up with the index into infoData.fblist and with the per-spin count.
     */
    private ArrayList<SpinCellView> spinCell = new ArrayList<>();
    /**
     * Raised while spin info or the background image is loading; the ticket-list and helper-cell
     * taps do nothing while it is set.
     */
    private boolean nowLoading = false;

    /**
     * Server transaction number from the last charge registration; reused in the billing failure
     * logs.
     */
    private String purchasedXcno;
    private String purchasingSKU;
    /**
     * Billing helper for this screen; finalizeScreen disposes it and sets it to null, and the
     * billing callbacks return early once it is null.
     */
    private IabHelper mIABHelper;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

    /**
     * Inflates the layout only on the first call and runs fitLayout right after, so the view
     * fields and the three cells are filled exactly once per handler.
     */
    @Override
    public View getView() {
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_gacha_fb, null);

            // Scale from the 640-unit design width to the real screen, e.g. a 1080-pixel-wide
            // screen gives 1.6875.
            mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0;
            fitLayout();
        }

        return mMyScreen;
    }

    /**
     * Restores the shop-mode flag and originating screen from the saved bundle, starts billing
     * setup asynchronously and loads the spin info at the same time, so either callback may finish
     * first.
     */
    @Override
    public void initScreen(Bundle storedInstance) {
        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        iconImageManager = ImageCacheManager.getInstance();

        SoundEffectManager.getInstance().playBgm(4);

        // Stays null when there is no saved bundle, which leaves isGacha false.
        PC_Variables.ScreenId fromScreen = null;
        if (storedInstance != null) {
            inShopMode = storedInstance.getBoolean("ba_shop_mode");
            fromScreen = (PC_Variables.ScreenId) storedInstance.get("ba_screen_id");
        }

        if (fromScreen != null && fromScreen == PC_Variables.ScreenId.FB_GACHA) {
            isGacha = true;
        }

        mIABHelper = new IabHelper(getActivity());
        mIABHelper.enableDebugLogging(true);

        // The setup result arrives later on the helper's callback; only on success is the helper
        // shared through BillingUtility and the inventory queried with the retry-enabled listener.
        mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                BillingUtility.makeFile("billing / Setup finished.");

                // The screen may have been finalized while setup was running; a null helper means
                // it was disposed, so nothing more is done.
                if (mIABHelper == null) {
                    return;
                }

                if (!result.isSuccess()) {
                    BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
                    if (!getActivity().isFinishing()) {
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), "Problem setting up in-app billing:\n" + result.getMessage()));
                    }
                    return;
                }

                if (mIABHelper == null) {
                    return;
                }

                // Published for the shared billing code only after setup has succeeded.
                BillingUtility.iabHelper = mIABHelper;

                BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
                // Listener built with true, so owned purchases left over from earlier sessions are
                // retried once when this screen opens.
                mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
            }
        });

        fetchInitData(true);
    }


    /**
     * Requests the spin info on a worker thread and, back on the UI thread, hides the overlay,
     * clears nowLoading and either rebuilds the UI or shows the server error. The overlay is shown
     * after the thread starts, and only when isProgress is true.
     */
    private void fetchInitData(boolean isProgress) {
        nowLoading = true;
        FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/info");
        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // Network completion runs off the UI thread, so all view updates are posted back
                // here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.showLoading(false, null);
                        nowLoading = false;

                        if (result.success) {
                            infoData = (FbGachaM.FbGachaInfo)result.getResultData();
                            // A successful response with no data leaves the current UI as it was.
                            if (infoData != null) {
                                initUI();
                            }
                        } else {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    }
                });
            }
        });
        thread.start();

        if (isProgress) {
            mActivity.showLoading(true, "");
        }
    }

    /**
     * Fills the top-level widgets from infoData and then chains to the helper cells and the
     * background download; each branch sets both the shown and the hidden state, so repeated calls
     * after reloads overwrite earlier values.
     */
    private void initUI() {
        if (infoData == null) {
            return;
        }

        // The ticket counter shows only for a positive count; otherwise it is hidden and reset to
        // "0".
        if (infoData.gachaInfo != null && infoData.gachaInfo.fbticketcnt > 0) {
            lTicket.setVisibility(View.VISIBLE);
            tTicket.setText(infoData.gachaInfo.fbticketcnt + "");
        } else {
            lTicket.setVisibility(View.GONE);
            tTicket.setText("0");
        }

        // The countdown appears only when the server sent both times as positive values.
        if (infoData.endTime > 0 && infoData.currentTime > 0) {
            tCountDown.setVisibility(View.VISIBLE);

            // Converts milliseconds to whole minutes, then splits them into days, hours and
            // minutes. Example: a gap of 93,780,000 ms is 1563 minutes, giving 1 day with 123
            // minutes left, which is 2 h 3 m, shown as "1d 2h 3m"; with under a day left, the day
            // part is dropped, as in "2h 3m".
            long leftMinute = (infoData.endTime - infoData.currentTime) / (60 * 1000);
            int leftDay = (int)(leftMinute / (24 * 60));
            leftMinute = leftMinute % (24 * 60);
            int leftHour = (int)(leftMinute / 60);
            int leftMin = (int)(leftMinute % 60);

            String result = "";
            if (leftDay > 0) {
                result += leftDay + "d ";
            }
            result += (leftHour + "h ") + (leftMin + "m");
            tCountDown.setText(getString(R.string.friend_gumball_left_time_1, result));
        } else {
            tCountDown.setText("");
            tCountDown.setVisibility(View.GONE);
        }

        // The cash button is enabled only when an in-app product is attached to the spin info.
        if (infoData != null && infoData.gachaInfo != null && infoData.gachaInfo.iap != null) {
            bGachaCashBuy.setEnabled(true);
            // Formats with two fixed decimals and the default locale's symbols, e.g. 1.5 becomes
            // "1.50"; DecimalFormat rounds half-even by default.
            DecimalFormat formatter = new DecimalFormat("0.00");
            double price = infoData.gachaInfo.iap.price;
            tGachaDonaBuyCost.setText(String.format("%s", formatter.format(price)));
        } else {
            bGachaCashBuy.setEnabled(false);
            tGachaDonaBuyCost.setText("");
        }

        setControlPannelPortraitView();
        downloadGachaBackImage();
    }

    /**
     * Lays out the three helper cells against the per-spin friend count fbcountperspin and the
     * helper list fblist, and sets the title image, the special badge and the extra-helper
     * counter. Requires fitLayout to have filled spinCell and infoData.gachaInfo to be non-null.
     */
    private void setControlPannelPortraitView() {
        // With three cells, the badge shows when fewer than three friends are needed per spin,
        // i.e. a count of one or two.
        if (infoData.gachaInfo.fbcountperspin < spinCell.size()) {
            iSpecial.setVisibility(View.VISIBLE);
        } else {
            iSpecial.setVisibility(View.GONE);
        }

        /* 타이틀은 활성 셀 개수 기준으로 변경. */
        switch (infoData.gachaInfo.fbcountperspin) {
            case 1:
                iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title1);
                break;

            case 2:
                iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title2);
                break;

            case 3:
            default:
                iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title3);
                break;
        }

        // Sets up three kinds of cell: a needed slot already filled by a friend (portrait,
        // disabled), a needed slot still open (placeholder, request icon, tappable), and a slot
        // beyond the per-spin count (free image, disabled). Example: a count of 2 with one helper
        // gives filled, open, free.
        for (int idx=0; idx<spinCell.size(); idx++) {
            SpinCellView cell = spinCell.get(idx);
            if (idx < infoData.gachaInfo.fbcountperspin) {
                cell.fHelperp.setVisibility(View.VISIBLE);
                if(idx < infoData.fblist.size() ){
                    cell.fHelperp.setEnabled(false);
                    cell.icoHelper.setVisibility(View.GONE);
                    FbGachaM.FbList friend = infoData.fblist.get(idx);
                    // Loads the friend's profile picture from its URL through the shared image
                    // cache into the cell's portrait.
                    iconImageManager.getFromUrl(getActivity(), ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"), cell.iHelper.getPortraitImageView());
                    cell.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    cell.fHelperp.setEnabled(true);
                    cell.icoHelper.setVisibility(View.VISIBLE);
                    cell.iHelper.getPortraitImageView().setImageResource(R.drawable.fbgacha_none_icon);
                    cell.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                cell.fHelperp.setVisibility(View.VISIBLE);
                cell.icoHelper.setVisibility(View.GONE);
                cell.iHelper.getPortraitImageView().setImageResource(R.drawable.fbgacha_none_free);
                cell.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.fHelperp.setEnabled(false);
            }
        }

        // Counts the helpers beyond those one spin consumes, e.g. five helpers with a count of
        // three shows "+2"; with two helpers and a count of three, the counter is hidden and reset
        // to "0".
        if (infoData.fblist.size() - infoData.gachaInfo.fbcountperspin > 0) {
            tHelperCountPlus.setVisibility(View.VISIBLE);
            tHelperCount.setVisibility(View.VISIBLE);
            tHelperCount.setText(infoData.fblist.size() - infoData.gachaInfo.fbcountperspin + "");
        } else {
            tHelperCount.setText("0");
            tHelperCountPlus.setVisibility(View.GONE);
            tHelperCount.setVisibility(View.GONE);
        }

        //메뉴 설정 정보로 친구도움 보이거나 비보이게
        if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking ){
            // The friend-request button follows the startup menu flag friendlyranking; the same
            // flag gates its tap in handleButtons.
            findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
        }

    }

    /**
     * Registers the native-layer listener again before the base resume logic runs.
     */
    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
    }

    /**
     * Disposes the billing helper and sets it to null; an IllegalArgumentException from dispose is
     * only printed, and the field is cleared either way.
     */
    @Override
    public void finalizeScreen() {
        if (mIABHelper != null) {
            try {
                mIABHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mIABHelper = null;
        }
    }

    /**
     * Dispatches taps by view id. Close, collection, cash purchase, ticket list and help are
     * checked before the account test, so they work without a stored account id; every later
     * branch runs only when the "fb_id" preference exists and is not "-1".
     */
    @Override
    public boolean handleButtons(View control) {
        SoundEffectManager.getInstance().playSoundEffects(0);

        if (control.getId() == R.id.i_btn_close) {   // 닫기 버튼
            doExit();
            return false;

        } else if (control.getId() == R.id.i_btn_gacha_look) {
            callGachaCollList(true);
            return false;

        } else if (control.getId() == R.id.i_btn_gacha_cash_purchase) {
            // When tickets are held, the cash button spends one at once through checkGachaTurn,
            // with no confirmation; otherwise it starts the paid purchase for the attached
            // product.
            if (infoData.gachaInfo.fbticketcnt > 0) {
                checkGachaTurn();
            } else {
                if (infoData != null && infoData.gachaInfo != null && infoData.gachaInfo.iap != null) {
                    cashBuy(infoData.gachaInfo.iap.productid, infoData.gachaInfo.iap.itemno);
                }
            }
            return false;

        } else if (control.getId() == R.id.i_btn_gacha_ticket_plus) {
            // Returns true while loading, so no ticket list opens over a pending request.
            if (nowLoading) {
                return true;
            }
            // Uses the same request code as the help-request and collection screens.
            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FB_GACHA_TICKET_LIST);
            startActivityForResult(intent, 37690);
            return false;

        } else if (control.getId() == R.id.i_img_fb_gacha_help) {
            showDialog(AbstractCommonDialog.DID_FB_GACHA_HELP, FbGachaHelpDialog.makeBundle());
            return false;

        } else if(!ResourcesUtil.isContainPreference("fb_id") || ResourcesUtil.loadStringPreference("fb_id").equals("-1")){
            // userData 789 routes this prompt's positive button to the account settings list in
            // handlePopupButtons.
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_fb_account_go_registration), 2,789));
            return false;

        } else if (control.getId() == R.id.i_btn_quest){
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking) {
                // The app id string picks which friend-request activity opens.
                if (getString(R.string.APPID).equals("21005")) {
                    startActivity(new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class));
                } else {
                    startActivity(new Intent(getActivity(), FBFriendsRequestInvitableActivity.class));
                }
            }
            return false;

        } else if (control.getId() == R.id.i_btn_gacha_purchase) {
            // Ticket spins go through a confirmation dialog tagged SPIN_BY_TICKET; free spins
            // start without one.
            if (infoData.gachaInfo.fbticketcnt > 0) {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    getString(R.string.l_modification_saved),
                    getString(R.string.m_spin_by_ticket),
                    1,
                    SPIN_BY_TICKET));
            } else {
                // The two tests together mean the helper count is at least the per-spin count,
                // e.g. three helpers with a count of three spins, while two helpers with a count
                // of three get the can't-spin message.
                if ((infoData.fblist.size() - infoData.gachaInfo.fbcountperspin) > 0
                    || ((infoData.fblist.size() - infoData.gachaInfo.fbcountperspin) == 0)) {
                    /** 친구 수 >= 1회 필요 친구 수. **/
                    checkGachaTurn();
                } else {
                    /** 친구 수 < 1회 필요 친구 수. **/
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle("", getString(R.string.friend_gumball_cannot_spin_err)));
                }
            }

            return false;

        } else if (control.getId() == R.id.i_lay_helper_1 || control.getId() == R.id.i_lay_helper_2
            || control.getId() == R.id.i_lay_helper_3 || control.getId() == R.id.i_img_control_title) {
            // Both the helper cells and the title open the help-request screen, but not while info
            // or the background is loading.
            if (nowLoading) {
                return false;
            }
            if (ResourcesUtil.isContainPreference("fb_id") && !ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
                Intent intent = new Intent(mActivity, FBAskForHelpActivity.class);
                startActivityForResult(intent, 37690);
            } else {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_fb_account_go_registration), 2, 789));
            }
            return false;

        } else {
            return super.handleButtons(control);
        }
    }

    /**
     * Handles events coming from the native layer; events not listed here fall through to the base
     * handler.
     */
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... objects) {
        switch (actionId) {
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
                mActivity.isReadyLayer = true;
                break;

            // The native side has prepared the spin, so the loading overlay is removed.
            case ON_GACHA_READY:
                showLoading(false,"");
                break;

            // The result dialog reuses the bundle from makeShowGachaItem; after a failed spin the
            // event is ignored, since onFailGacha has already re-enabled the UI.
            case ON_GACHA_COMPLETE:
                if (isSuccess) {
                    showDialog(AbstractCommonDialog.DID_GACHA_FB_RESULT, bundle);
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                }
                break;

            // Acknowledges to the native layer that the spin has completed.
            case ON_PURCHASE_COMPLETE:
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
                break;

            // Arrives after the collection download started in callGachaCollList; opens the
            // collection screen with the direct and collection flags.
            case ON_DOWNLOAD_COMPLETE:
                showLoading(false, "");
                SoundEffectManager.getInstance().playSoundEffects(0);
                Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
                intent.putExtra("ba_direct", true);
                intent.putExtra("ba_gacha_colle", true);
                mActivity.startActivityForResult(intent, 37690);
                break;

            case ON_FAILED_LOADING_GACHA_BG:
                // Deletes the cached background, so the downloadGachaBackImage call that follows
                // finds no file and always downloads again.
                File imgFile = fetchGachaBackgroundImageFile(buildFName(infoData.gachaInfo.itemno));
                if (imgFile.exists()) {
                    imgFile.delete();
                }

                downloadGachaBackImage();

                break;

            default :
                super.onRequestUiAction(actionId, objects);
        }
    }

    /**
     * Handles popup buttons by the tag each dialog was created with. A confirm press always
     * reloads the spin info; for popups tagged POP_REQ_GACHA_CONFIRMED, the tag makeShowGachaItem
     * puts in the result bundle, it first re-enables the UI.
     */
    @Override
    public boolean handlePopupButtons(View control, int userData, Object options) {
        DebugManager.printLog("------------ handlePopupButtons\u3000userdata = " + userData + " ---------------");
        if (control.getId() == R.id.i_btn_confirm) {
            if (userData == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            }
            fetchInitData(true);
            return false;

        } else if (userData == 789) {
            // Only the positive button of the account prompt opens the account settings list; any
            // other button just closes it.
            if (control.getId() == R.id.i_btn_positive) {
                Intent intent = new Intent(mActivity, CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
                startActivity(intent);
            }
            return false;

        } else if (userData == SPIN_BY_TICKET) {
            // For popups tagged SPIN_BY_TICKET, reaching this branch starts a ticket spin, and
            // control still passes on to the base button handler.
            isTicket = true;
            turnGacha(isTicket, null);
        }

        return super.handleButtons(control);
    }

    /**
     * Fetches the player's collection for the current spin item, then hands it to the native
     * downloader and keeps the items in the director; ON_DOWNLOAD_COMPLETE later opens the
     * collection screen. Needs infoData to be loaded.
     */
    public void callGachaCollList(boolean isProgress) {
        showLoading(true,getString(R.string.m_loading_article));
        int mid = PocketColonyDirector.getInstance().getMyMid();
        FbGachaThread.collection(infoData.gachaInfo.itemno, mid, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");

                        if (result.success) {
                            GachaM.CollectionResultData resultObj = (GachaM.CollectionResultData) result.getResultData();
                            // An empty or missing item list ends here, with the overlay already
                            // hidden and no screen opened.
                            if (resultObj.items == null || resultObj.items.isEmpty()) {
                                return;
                            } else {
                                // The native download is started before the items are stored in
                                // the director.
                                JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(resultObj));
                                PocketColonyDirector.getInstance().setArrayListObject(resultObj.items);
                            }
                        } else {
                            Bundle options = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, options);
                        }
                    }
                });
            }
        });

        if (isProgress) {
            showLoading(true, getString(R.string.m_loading_article));
        }
    }

    /**
     * Picks the payment for a spin: a ticket when any are held, otherwise a free spin paid with
     * friends' help, and nothing at all when there are too few helpers.
     */
    private void checkGachaTurn() {
        // Checked again here because the cash button calls this method directly, without the
        // confirmation dialog.
        if (infoData.gachaInfo.fbticketcnt > 0) {
            isTicket = true;
            turnGacha(isTicket, null);
        } else {
            if ((infoData.fblist.size() - infoData.gachaInfo.fbcountperspin) > 0
                || ((infoData.fblist.size() - infoData.gachaInfo.fbcountperspin) == 0)) {
                /** 친구 수 >= 1회 필요 친구 수. **/
                if (pks != null) {
                    pks.clear();
                }
                // Spends the first fbcountperspin helpers in list order. Example: a count of 2
                // with helper row numbers 11, 12, 13 sends [11, 12].
                for (int i = 0; i < infoData.gachaInfo.fbcountperspin; i++) {
                    pks.add(infoData.fblist.get(i).rowno);
                }
                isTicket = false;
                turnGacha(isTicket, pks);
            }
        }
    }

    /**
     * Locks the UI and tells the native layer a spin has begun. It then calls either the free-spin
     * endpoint with the helper row numbers or the ticket endpoint with no parameters; both paths
     * finish on the UI thread with onSuccessGacha or onFailGacha.
     */
    public void turnGacha(final boolean isTicket, ArrayList<Long> pks) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");

        if (!isTicket) {
            FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/freeaction");
            thread.addParam("pks", pks);
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                FbGachaM.FbGachaTurnResult resultData = (FbGachaM.FbGachaTurnResult) result.getResultData();
                                // The result is serialized to JSON and each occurrence of the text
                                // {"data": is rewritten as {"resultData":, e.g. {"data":{...}}
                                // becomes {"resultData":{...}}, before the native layer receives
                                // it.
                                String jsonResult = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData).replace("{\"data\":", "{\"resultData\":");
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), jsonResult);
                                // The static type FbGachaTurnResult selects the first
                                // onSuccessGacha overload; isTicket is false on this path.
                                onSuccessGacha(resultData, isTicket);
                            } else {
                                onFailGacha();
                            }
                        }
                    });
                }
            });
            thread.start();
        } else {
            FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/buywithticket");
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                FbGachaM.FbGachaTicTurnResult resultData = (FbGachaM.FbGachaTicTurnResult) result.getResultData();
                                String jsonResult = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData).replace("{\"data\":", "{\"resultData\":");
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), jsonResult);
                                // The ticket result type selects the second overload, the one that
                                // updates the ticket count.
                                onSuccessGacha(resultData, isTicket);
                            } else {
                                onFailGacha();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Marks the spin as a success and stores the won item in the result bundle; the dialog itself
     * appears later, on ON_GACHA_COMPLETE.
     */
    public void onSuccessGacha(FbGachaM.FbGachaTurnResult result, boolean isTicket) {
        isSuccess = true;
        isDona = true;
        SoundEffectManager.getInstance().playSoundEffects(9);
        makeShowGachaItem(result.item);
        if (isTicket) {
            if (result instanceof FbGachaM.FbGachaTurnResult) {
                infoData.gachaInfo.fbticketcnt = result.fbgachaNo;
                tTicket.setText(infoData.gachaInfo.fbticketcnt + "");
                isDona = false;
            }
        }
    }

    /**
     * Works like the overload above, but on a ticket spin the counter shows the server's
     * ticketcnt. Example: holding 3 tickets, if the server returns 2, the counter reads "2".
     */
    public void onSuccessGacha(FbGachaM.FbGachaTicTurnResult result, boolean isTicket) {
        isSuccess = true;
        isDona = true;
        SoundEffectManager.getInstance().playSoundEffects(9);
        makeShowGachaItem(result.item);
        if (isTicket) {
            if (result instanceof FbGachaM.FbGachaTicTurnResult) {
                infoData.gachaInfo.fbticketcnt = result.ticketcnt;
                tTicket.setText(infoData.gachaInfo.fbticketcnt + "");
                isDona = false;
            }
        }
    }

    /**
     * Reports both completion and failure to the native layer, shows the failure notification and
     * re-enables the UI; after a success, the result dialog's confirm re-enables it instead.
     */
    public void onFailGacha() {
        isSuccess = false;
        isDona = false;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED.value(), "");
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_gacha_buy_fail), getString(R.string.m_gacha_buy_fail));
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }

    /**
     * Fills the result-dialog bundle from the won item, taking the icon from the item's built file
     * name; the userdata tag makes the dialog's confirm re-enable the UI and reload the info.
     */
    public void makeShowGachaItem(FbGachaM.fbGachaItem item) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("kind", "gacha");
        bundle.putString("icon", item.buildFileName());
        bundle.putString("name", item.itemname);
        bundle.putBoolean("dispflag", false);
        bundle.putString("itemkind", item.itemkind);
        bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
    }

    /**
     * The back key leaves the same way as the close button and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        doExit();
        return true;
    }

    /**
     * Returns from this screen, then opens the general shop screen.
     */
    private void doExit() {
        goBackScreen();
        pushUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP);
    }

    /**
     * Scales each view from the 640-unit design by mFactorSW, then looks up the view fields and
     * builds the three helper cells. Example: at a factor of 1.6875 the close button's 70 x 74
     * becomes 118 x 124 pixels after truncation. A second call would add three more cells, which
     * getView's null check prevents.
     */
    public void fitLayout() {
        Button btn_close = (Button)findViewById(R.id.i_btn_close);
        LinearLayout.LayoutParams closeParam = (LinearLayout.LayoutParams)btn_close.getLayoutParams();
        closeParam.width = (int)(70.0 * mFactorSW);
        closeParam.height = (int)(74.0 * mFactorSW);
        closeParam.leftMargin = (int)(10.0 * mFactorSW);
        closeParam.topMargin = (int)(7.0 * mFactorSW);
        btn_close.setLayoutParams(closeParam);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_shop_name), (int)(10.0 * mFactorSW), (int)(7.0 * mFactorSW), -100000, -100000, (int)(436.0 * mFactorSW), (int)(59.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest), (int)(10.0 * mFactorSW), -100000, -100000, -100000, (int)(118.0 * mFactorSW), (int)(116.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int)(118.0 * mFactorSW), (int)(100.0 * mFactorSW));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_control), (int)(420.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_control_bg), (int)(8.0 * mFactorSW), (int)(8.0 * mFactorSW), (int)(625.0 * mFactorSW), (int)(403.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_control_title), (int)(139.0 * mFactorSW), (int)(48.0 * mFactorSW), (int)(360.0 * mFactorSW), (int)(42.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_special), (int)(32.0 * mFactorSW), (int)(36.0 * mFactorSW), (int)(107.0 * mFactorSW), (int)(109.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_fb_gacha_help), (int)(578.0 * mFactorSW), (int)(3.0 * mFactorSW), (int)(57.0 * mFactorSW), (int)(65.0 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_selector), (int)(127.0 * mFactorSW), (int)(101.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_1), -100000, -100000, -100000, -100000, (int)(109.0 * mFactorSW), (int)(109.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_1), (int)(84.0 * mFactorSW), (int)(84.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_1), (int)(88.0 * mFactorSW), (int)(88.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_1), (int)(46.0 * mFactorSW), (int)(52.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_2), (int)(15.0 * mFactorSW), -100000, -100000, -100000, (int)(109.0 * mFactorSW), (int)(109.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_2), (int)(84.0 * mFactorSW), (int)(84.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_2), (int)(88.0 * mFactorSW), (int)(88.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_2), (int)(46.0 * mFactorSW), (int)(52.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_3), (int)(15.0 * mFactorSW), -100000, (int)(5.0 * mFactorSW), -100000, (int)(109.0 * mFactorSW), (int)(109.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_3), (int)(84.0 * mFactorSW), (int)(84.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_3), (int)(88.0 * mFactorSW), (int)(88.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_3), (int)(46.0 * mFactorSW), (int)(52.0 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_count), (int)(15.0 * mFactorSW), -100000, -100000, -100000);
        ((TextView)findViewById(R.id.i_txt_plus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(50.0 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(50.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_look), (int)(64.0 * mFactorSW), (int)(277.0 * mFactorSW), (int)(124.0 * mFactorSW), (int)(90.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_purchase), (int)(198.0 * mFactorSW), (int)(277.0 * mFactorSW), (int)(252.0 * mFactorSW), (int)(90.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_cash_purchase), (int)(459.0 * mFactorSW), (int)(277.0 * mFactorSW), (int)(122.0 * mFactorSW), (int)(90.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_dona_purchase), (int)(501.0 * mFactorSW), (int)(304.0 * mFactorSW), (int)(72.0 * mFactorSW), (int)(45.0 * mFactorSW));
        StrokeTextView donaView = (StrokeTextView)findViewById(R.id.i_txt_gacha_dona_purchase);
        // Text size is taken from the raw screen width, not from mFactorSW, e.g. 1080 × 0.039 ×
        // 1.2 = 50.544, truncated to 50.
        donaView.setTextSize((int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.039 * 1.2));
        donaView.setStrokeWidth(5);
        donaView.setStrokeColor(Color.parseColor("#659330"));
        donaView.setTextColor(Color.parseColor("#FFFFFF"));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_gacha_ticket), -100000, (int)(95.0 * mFactorSW), (int)(10.0 * mFactorSW), -100000, (int)(194.0 * mFactorSW), (int)(72.0 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_gacha_ticket), (int)(12.0 * mFactorSW), (int)(5.0 * mFactorSW), -100000, -100000, (int)(47.0 * mFactorSW), (int)(57.0 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_gacha_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26.0 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_gacha_ticket_plus), (int)(58.0 * mFactorSW), (int)(66.0 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_count_count), (int)(305.0 * mFactorSW), (int)(227.0 * mFactorSW), (int)(265.0 * mFactorSW), (int)(36.0 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_gacha_count_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23.0 * mFactorSW));

        // find view
        lTicket = (LinearLayout) findViewById(R.id.i_lay_gacha_ticket);
        // These lookups run after sizing and must be done before initUI, which reads these fields.
        tTicket = (TextView) findViewById(R.id.i_txt_gacha_ticket_count);
        tCountDown = (TextView) findViewById(R.id.i_txt_gacha_count_count);
        iControlTitle = (ImageView) findViewById(R.id.i_img_control_title);
        iSpecial = (ImageView) findViewById(R.id.i_img_special);
        lSelector = (LinearLayout) findViewById(R.id.i_lay_selector);

        // Each cell groups one helper slot's frame, portrait and request icon; the order here
        // fixes the index used in setControlPannelPortraitView.
        SpinCellView cell1 = new SpinCellView();
        cell1.fHelperp = (FrameLayout)findViewById(R.id.i_lay_helper_1);
        cell1.iHelper = (PortraitView)findViewById(R.id.i_img_helper_1);
        cell1.icoHelper = (ImageView)findViewById(R.id.ico_helper_1);
        spinCell.add(cell1);

        SpinCellView cell2 = new SpinCellView();
        cell2.fHelperp = (FrameLayout)findViewById(R.id.i_lay_helper_2);
        cell2.iHelper = (PortraitView)findViewById(R.id.i_img_helper_2);
        cell2.icoHelper = (ImageView)findViewById(R.id.ico_helper_2);
        spinCell.add(cell2);

        SpinCellView cell3 = new SpinCellView();
        cell3.fHelperp = (FrameLayout)findViewById(R.id.i_lay_helper_3);
        cell3.iHelper = (PortraitView)findViewById(R.id.i_img_helper_3);
        cell3.icoHelper = (ImageView)findViewById(R.id.ico_helper_3);
        spinCell.add(cell3);

        tHelperCountPlus = (TextView) findViewById(R.id.i_txt_plus);
        tHelperCount = (TextView) findViewById(R.id.i_txt_count);

        bGachaLook = (Button) findViewById(R.id.i_btn_gacha_look);
        bGachaBuy = (Button) findViewById(R.id.i_btn_gacha_purchase);
        bGachaCashBuy = (Button) findViewById(R.id.i_btn_gacha_cash_purchase);
        tGachaDonaBuyCost = (TextView) findViewById(R.id.i_txt_gacha_dona_purchase);
    }

    /**
     * Decides whether the background image must be downloaded. A cached copy younger than
     * FILE_EXPIRE is shown at once through showGachaImage; otherwise doDlGachaBackImage fetches
     * it.
     */
    public void downloadGachaBackImage() {
        nowLoading = true;
        // The folder policy derives the folder group for the download URL from the item number.
        int gachaNo = infoData.gachaInfo.itemno;
        int gachaGroup = PC_ItemFolderPolicy.folderGroupWithNumber(gachaNo);

        String fName = buildFName(gachaNo);
        File gachaImgFile = fetchGachaBackgroundImageFile(fName);

        boolean isNeedDL = true;
        long now = System.currentTimeMillis();
        long fileLastModified = 0;
        if (gachaImgFile.exists()) {
            fileLastModified = gachaImgFile.lastModified();
        }

        showLoading(true, "");

        // The download is skipped only when the file exists and is at most ten minutes old.
        // Example: a file modified 4 minutes ago is 240000 ms old, within 600000, so it is reused;
        // at 11 minutes it is 660000 ms old and is downloaded again.
        if (gachaImgFile.exists() && (!gachaImgFile.exists() || (now - fileLastModified) <= FILE_EXPIRE)) {
            isNeedDL = false;
        }

        if (!isNeedDL) {
            showLoading(false, "");
            showGachaImage();
            nowLoading = false;
        } else {
            nowLoading = false;
            doDlGachaBackImage(gachaGroup, fName);
        }
    }

    /**
     * Builds the background file name from the item number with a fixed suffix, e.g. item 1234
     * gives "1234_fbga_bg_568".
     */
    private String buildFName(int gachaNo) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String path = String.format(Locale.US, "%d_%s", gachaNo, "fbga_bg");
        // display 의 비율 (실제 depth 아님)
        double screenW = PC_Variables.getDisplayMetrics(null).screenWidth;
        double screenH = PC_Variables.getDisplayMetrics(null).screenHeight;
        double depthH = ((screenH / screenW) - 0.75) * 640.0;
        path += "_568";

        DebugManager.printLog("--------------- w = " + screenW + " h = " + screenH + " hp = " + depthH + " --------------");
        DebugManager.printLog("--------------- path = " + path + " --------------");
        return path;
    }

    /**
     * Returns the local file for a background name under the download resource directory, creating
     * the parent folder first if it is missing; the returned file itself may not exist.
     */
    private File fetchGachaBackgroundImageFile(String fName) {
        String imgName = fName;
        String shopImgPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(imgName);
        File dir = new File(FileUtil.getDownloadRscDir() + shopImgPath );
        if(!dir.exists()) {
            dir.mkdirs();
        }
        String shopImgName = PC_ItemFolderPolicy.gachaShopImagePathWithName(fName);
        return new File(FileUtil.getDownloadRscDir() + shopImgName);
    }


    private void doDlGachaBackImage(int gachaGroup, String gachaFileName) {
        String dlGachaShopImgPath = String.format(Locale.US, "%s/PocketColony/gacha/%d/%s@2x.png",
                PocketColonyDirector.getInstance().getServerResourcePath(),
                gachaGroup,
                gachaFileName);

        // The image is saved by a relative path from the same folder policy call that
        // fetchGachaBackgroundImageFile uses for its lookup.
        iconImageManager.downloadAndSaveFromUrl(dlGachaShopImgPath, PC_ItemFolderPolicy.gachaShopImagePathWithName(gachaFileName),
            new ImageCacheManager.OnImageDownloadingListener() {
                @Override
                public void onDownLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                    showLoading(false, "");
                    DebugManager.printLog(TAG, " download done ");
                    showGachaImage();
                    nowLoading = false;
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed download only shows the common server error; nothing retries it
                    // here.
                    showLoading(false, "");
                    Bundle options = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error));
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION,  options);
                    nowLoading = false;
                }
            });
      }

    /**
     * Sends the spin info to the native layer as JSON and, the first time only, opens the help
     * dialog.
     */
    public void showGachaImage() {
        String data = PocketColonyDirector.getInstance().makeStringWithObjValue(infoData.gachaInfo);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), data);

        // 도움말은 1회만 표시
        if (!ResourcesUtil.isContainPreference("pro_code_time_limit")) {
            // Only the key's presence is checked, not its stored value; it is written right after
            // the dialog opens.
            showDialog(AbstractCommonDialog.DID_FB_GACHA_HELP, FbGachaHelpDialog.makeBundle());
            ResourcesUtil.saveBoolPreference("pro_code_time_limit", true);
        }
    }

    /**
     * Guards against overlapping purchases: the check and set of the shared billing flag run under
     * this handler's monitor, so a second tap during billing returns at once.
     */
    private void cashBuy(String productid, int itemno) {
        synchronized (this) {
            if (BillingUtility.isBilling()) {
                return;
            }
            BillingUtility.setBilling(true);
        }

        showLoading(true, "");
        getClientTxID(itemno, productid);
    }

    /**
     * Registers the charge with the server to get a transaction number, then launches the store
     * purchase flow with it. A missing number stops the purchase, hides the overlay and clears the
     * billing flag.
     */
    private void getClientTxID(final int doneNo, final String productid) {
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        thread.addParam("donano", doneNo);
        thread.addParam("itemtype", productid);
        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            BillM.RegistChargeInfo chargeInfo =
                                (BillM.RegistChargeInfo)result.getResultData();
                            String xcno = chargeInfo.xcno;

                            BillingUtility.makeFile("billing / xcno : " + xcno);

                            purchasedXcno = xcno;

                            // Both null and "" count as missing.
                            if (xcno == null || "".equals(xcno)) {
                                showLoading(false, "");
                                BillingUtility.setBilling(false);

                                if (!getActivity().isFinishing()) {
                                    showDialog(28770,
                                        NotificationDialog.makeBundle(
                                            getString(R.string.l_buy_fb_gacha),
                                            getString(R.string.m_buy_fb_gacha_fail_with_google)));
                                }
                                return;
                            }

                            BillingUtility.makeFile(String.format(Locale.getDefault(),
                                "billing / buyDonaAction [productid : %s, itemno :  %d]",
                                productid,
                                doneNo));

                            purchasingSKU = productid;
                            // The request code is random in 0 to 32767; the billing helper matches
                            // it when the result comes back through onActivityResult.
                            int requestCode = new Random().nextInt(32768);

                            // The developer payload is the item number and the transaction number
                            // joined by "_", e.g. item 501 with transaction "A9" gives "501_A9".
                            mIABHelper.launchPurchaseFlow(getActivity(), purchasingSKU, requestCode,
                                mPurchaseFinishedListener, doneNo + "_" + xcno);
                        } else {
                            showLoading(false, "");

                            if (!getActivity().isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Handles the store's purchase result. Any returned purchase is consumed first; failures are
     * then logged or shown by response code, and successes are charged or logged by purchase
     * state.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);
            // The helper is null when finalizeScreen ran while the purchase was open.
            if (mIABHelper == null) {
                return;
            }

            /**
             * 구매처리 결과와 무관하게 아이템 소비.
             */
            if (purchase != null) {
                BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
                mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
            }

            if (result.isFailure()) {
                BillingUtility.makeFile("billing/Error purchasing: " + result);

                // Response 5 only hides the overlay, clears the billing flag and writes a check
                // note; no failure log is sent.
                if (result.getResponse() == 5) {
                    /**
                     * manifest 에 등록된 bundle key 와 서명한 키스토어가 동일해야 됨.
                     */
                    showLoading(false, "");
                    BillingUtility.setBilling(false);
                    BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
                } else if (result.getResponse() == -1003 ||
                           result.getResponse() == -1011) {
                    // Responses -1003 and -1011 only send a failure log with the converted code;
                    // no dialog is shown.
                    BillingUtility.sendBillFailLog(getActivity(),
                        purchasedXcno,
                        BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
                } else {
                    // Response 1 shows no dialog but still reaches the failure log below.
                    if (result.getResponse() != 1) {
                        // Maps the response to one of four message offsets: 3, 4 and 5 give 0, 1
                        // and 2, and anything else, e.g. 2 or 6, gives 3.
                        int idx = result.getResponse() - 3;
                        if (idx < 0 || idx >= 3) {
                            idx = 3;
                        }

                        if (!getActivity().isFinishing()) {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
                                getString(R.string.l_buy_dona_error_1 + idx, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
                        }

                        // On response 7 the inventory is queried again, and each owned in-app
                        // purchase is recorded if it is new and consumed in either case.
                        if (result.getResponse() == 7) {
                            mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (mIABHelper == null) {
                                        return;
                                    }

                                    if (result.isFailure()) {
                                        BillingUtility.makeFile("billing / " + "Failed to query inventory: " + result);
                                        return;
                                    }
                                    BillingUtility.makeFile("billing / " + "Query inventory was successful.");

                                    List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
                                    for (String sku : ownedSkus) {
                                        Purchase userPurchased = inventory.getPurchase(sku);
                                        if (userPurchased != null) {
                                            BillingUtility.makeFile(DebugManager.printObject(userPurchased, true,
                                                new String[]{"billing / We have not cosumed dona. Consuming it  : "}), false);
                                            userPurchased.setGoogleRetry(true);

                                            if (!BillingUtility.havePurchasedDona(userPurchased)) {
                                                BillingUtility.addPurchasedDona(userPurchased);

                                                BillingUtility.cosnumeChargedDona(userPurchased);
                                            } else {
                                                BillingUtility.cosnumeChargedDona(userPurchased);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Every response other than 5, -1003 and -1011 ends with this log, using 30030
                    // as the last code.
                    BillingUtility.sendBillFailLog(getActivity(), purchasedXcno,
                        BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
                        30030);
                }
            } else {
                // A successful result is checked again by purchase state before anything is
                // charged.
                BillingUtility.makeFile("billing/Purchase from google successful.");

                if (purchase != null) {
                    BillingUtility.makeFile(DebugManager.printObject(purchase, new String[]{"billing / Purchase is dona. Starting request to elbeza : "}), false);
                    IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
                    if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
                        // A PURCHASED item whose payload fails verification is consumed and queued
                        // as pending; a verified one is charged, with this handler passed along.
                        if (!BillingUtility.verifyDeveloperPayload(purchase)) {
                            BillingUtility.cosnumeChargedDona(purchase);
                            BillingUtility.pendingDonaCharge(getActivity(), purchase);
                        } else {
                            BillingUtility.chargeDonaAction(getActivity(),
                                purchase, purchase.getOrderId(), FbGachaUIHandler.this, "");
                        }
                    } else {
                        // Any other purchase state is consumed and logged as a failure with the
                        // converted state.
                        BillingUtility.cosnumeChargedDona(purchase);
                        BillingUtility.sendBillFailLog(getActivity(), purchase.getDeveloperPayload(),
                            BillingUtility.convertAndroidMarketPurchaseState(purchaseState),
                            BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState),
                            BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
                    }
                } else {
                    // A success with no purchase object is logged as a failure with code 30030.
                    BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
                    BillingUtility.sendBillFailLog(getActivity(), purchasedXcno,
                        BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
                        30030);
                }

                // Every success path, including the logged ones above, ends by hiding the overlay.
                mActivity.showLoading(false, null);
            }
        }
    };

    /**
     * Builds an inventory listener that records each owned in-app purchase not yet known to
     * BillingUtility and marks it as a store retry. With isRetryNeed true, it then asks
     * BillingUtility to retry charging whenever any in-app item is owned. Unlike the response-7
     * path, nothing is consumed here.
     */
    public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean isRetryNeed) {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                BillingUtility.makeFile("billing / Query inventory finished.");
                if (mIABHelper == null) {
                    return;
                }

                if (result.isFailure()) {
                    BillingUtility.makeFile("billing / " + "Failed to query inventory: " + result);
                    return;
                }
                BillingUtility.makeFile("billing / " + "Query inventory was successful.");

                List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
                for (String sku : ownedSkus) {
                    Purchase userPurchased = inventory.getPurchase(sku);
                    if (userPurchased != null) {
                        BillingUtility.makeFile(DebugManager.printObject(userPurchased, new String[]{"billing / We have not cosumed dona. Consuming it  : "}), false);
                        userPurchased.setGoogleRetry(true);

                        if (!BillingUtility.havePurchasedDona(userPurchased)) {
                            BillingUtility.addPurchasedDona(userPurchased);
                        }
                    }
                }

                /**
                 * 저장된 유저 구매 결과가 존재시 재 처리를 위해 진행.
                 */
                if (isRetryNeed && ownedSkus != null && !ownedSkus.isEmpty()) {
                    BillingUtility.retryDonaChargeAction(getActivity());
                }

                BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
            }
        };
    }

    /**
     * Gives the billing helper the first chance at the result, and the base handler gets it
     * otherwise; the value returned always comes from the base handler.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        }

        return super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing; this screen reloads its info through fetchInitData after popup confirms.
     */
    @Override
    public void reloadData() {

    }

    /**
     * Holds one helper slot's views: the tappable frame, the portrait, and the request icon shown
     * on open slots.
     */
    private static class SpinCellView {
        private FrameLayout fHelperp;
        private PortraitView iHelper;
        private ImageView icoHelper;
    }
}
