/*
 * Runs the gacha shop screen: a group list picks a category, and the server's gacha list for it is
 * fetched page by page into topList while the native layer downloads the thumbnails. Selecting a
 * row records the item, works out any series discount, and fetches or reuses a cached background
 * image before sending the item JSON to the native layer, which enables the gumball taps. A
 * purchase with a ticket or with Dona goes through GachaThread and hands the result JSON to the
 * native layer, which plays the spin. Two callbacks, the end of the spin animation and the end of
 * the reward-thumbnail download, each set a flag and call showDialogGachaComplete; the result
 * dialog opens only once both flags are set and every event reward dialog has been shown. The
 * fields item, currentTopListIndex, seriesIdx, seriesList and the various flags are shared by all
 * these paths.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.GachaCollectionActivity;
import kr.elbeza.minime.activity.adapter.CommonItemsAdapter;
import kr.elbeza.minime.activity.adapter.ShopGroupAdapter;
import kr.elbeza.minime.activity.adapter.ShopItemsAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ShopRentalNotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.CommonShopList;
import kr.elbeza.minime.view.PagingListView;

public class GachaShopUIHandler extends AbstractShopUIHandler {
    private static final String TAG = GachaShopUIHandler.class.getSimpleName();
    /**
     * 600 * 1000 ms is ten minutes. A cached background image older than this is downloaded again
     * by downloadGachaBackImage.
     */
    private static final long FILE_EXPIRE = 600 * 1000L;
    /**
     * The last argument given to JNIInterface.nDownloadWithKey comes back as objs[1] of
     * ON_DOWNLOAD_WITH_KEY_COMPLETE. Tag 1 marks the list thumbnails and tag 2 marks the event
     * reward thumbnails, so the two downloads are told apart there.
     */
    private static final int TAG_DOWNLOAD_GACHA_ICON = 1;
    private static final int TAG_DOWNLOAD_EVENT_THUMB = 2;
    private PagingListView groupListView;
    /**
     * Each row's userdata holds its GachaM.ListResultData.Gacha.Item. Each group change replaces
     * the list, and each fetched page appends to it in place, so the adapter built on the first
     * page keeps seeing the new rows.
     */
    private List<ShopItemsAdapter.ShopItemsListVo> topList;
    private ShopItemsAdapter topListAdapter;
    private CommonItemM.CommonItemList shoppingList;
    private int oldGroupIndex;
    /**
     * Holds the server category id, which is the group list position plus 1. A value of -1 makes
     * the next group selection reload even position 0. fetchTopList compares it with
     * data.categoryid to drop responses for a category the user has already left.
     */
    private int currentGroupIndex;
    /**
     * Index in topList of the selected row, or -1 when no row is selected. doAction checks that it
     * lies inside topList before buying.
     */
    private int currentTopListIndex;
    /**
     * Paging cursor sent as the start row of GachaThread.list. It is replaced by data.rowno after
     * each page and reset to 0 on a group change.
     */
    private long mRowNumber;
    /**
     * Stays false until a row has been selected in the current group. The collection button
     * ignores taps until then.
     */
    private boolean isSelected = false;
    private int oldPage;
    /**
     * Series discount entries gathered from every fetched page of the current category. It is
     * created lazily by fetchTopList and cleared on a group change.
     */
    private List<GachaM.ListResultData.Series.Item> seriesList;
    /**
     * Index into seriesList of the selected item's active limited discount, or -1 when there is
     * none. Only checkGachaSale sets it, and getGachaPrice, showGachaStickerInfo and the result
     * paths read whatever the last call left.
     */
    private int seriesIdx = -1;

    public GachaShopUIHandler() {
    }

    /**
     * Background alpha on the 0 to 255 scale. Full alpha marks the action and collection buttons
     * as usable once an item is selected, and 180 dims them.
     */
    private final int BTN_ALPHA_SELECTED = 255;
    private final int BTN_ALPHA_NON_SELECTED = 180;

    private CommonShopList.ShopListAnimateListener mShopListEventListener;
    /**
     * Set when the Dona top-up flow is opened or a shortage dialog is shown. While it is set the
     * gumball and sticker taps do nothing and the positive popup button does not spin. onResume
     * and initScreen set it back to false.
     */
    private boolean isDonaShop = false; // miniShop를 띄웠는지 flag
    private boolean isGachasetShop = false;

    /**
     * Item number to preselect, read from the bundle when the screen is opened from
     * "planet_show_gacha". A value of 0 means the first row is selected.
     */
    private int show_gacha_gachano;

    @Override
    protected int getLayoutId() {
        return R.layout.scr_aui_gacha;
    }

    /**
     * Fills the header (ticket count fetched asynchronously, Dona total), positions the detail
     * layer, dims the buttons and wires the collection, sticker and gumball taps. It then runs the
     * base setup and starts background music 4.
     */
    @Override
    public void initScreen(Bundle bundle) {
        updateTicket();
        ((TextView) this.findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());
        FrameLayout.LayoutParams curDonaLayerParam = (FrameLayout.LayoutParams) this.findViewById(R.id.i_lay_gacha_detail).getLayoutParams();
        // The bottom margin scales with screen width; a 1080 px wide screen gives (int)(1080 *
        // 0.3457) = 373 px.
        curDonaLayerParam.bottomMargin = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.3457);
        ((LinearLayout) this.findViewById(R.id.i_lay_gacha_detail)).setLayoutParams(curDonaLayerParam);
        ((TextView) this.findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.GONE);
        ((Button) this.findViewById(R.id.i_btn_action)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);
        ((Button) this.findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);
        ((Button) this.findViewById(R.id.i_btn_gacha_collection)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The collection is opened only after a row has been selected, and not while a
                // completion gacha is waiting for the native "result" message.
                if (!isSelected || isCompGacha) {
                    return;
                }
                callGachaCollList(true);
            }
        });
        ((LinearLayout) this.findViewById(R.id.i_lay_gacha_sale_sticker)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A spin is started only when the background image info has reached the native
                // layer (isGachaDataOK) and no Dona top-up flow is open.
                if (!isDonaShop && isGachaDataOK) {
                    doAction(false);
                }
            }
        });

        ((ImageView) this.findViewById(R.id.gumball_doaction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDonaShop && isGachaDataOK) {
                    doAction(false);
                }
            }
        });

        this.registerLayerActionListener();

        // shoppingList is created before super.initScreen runs. getPurchaseList and
        // isShoppingListEmpty read it, and clearShoppingList empties it.
        shoppingList = new CommonItemM.CommonItemList();
        super.initScreen(bundle);
        SoundEffectManager.getInstance().playBgm(4);

        commonShopList.hideButton(R.id.i_btn_present);
        loadFinished = false;

        isDonaShop = false;

        // A "from" value of planet_show_gacha carries the item number that fetchTopList should
        // select once the first page has arrived.
        if (bundle != null) {
            String queryFrom = bundle.getString("from");
            if (queryFrom != null) {
                if (queryFrom.equalsIgnoreCase("planet_show_gacha")) {
                    show_gacha_gachano = bundle.getInt("gachano");
                }
            }
        }

        // Only badge entries with version_id "S_GTICKET" matter: useyn "Y" shows the gacha set
        // button and "N" hides it. Other values and null entries leave the button as it is, and if
        // there are several matching entries the last one wins.
        for (BadgeM.VersionList tmpshopinfo : PocketColonyDirector.getInstance().getPlanetInfo().badge.shopinfo) {
            if(tmpshopinfo != null)
            {
                if(tmpshopinfo.version_id.equals("S_GTICKET") && tmpshopinfo.useyn.equals("Y"))
                {
                    commonShopList.showButton(R.id.i_btn_gachaset);
                } else if(tmpshopinfo.version_id.equals("S_GTICKET") && tmpshopinfo.useyn.equals("N"))
                {
                    commonShopList.hideButton(R.id.i_btn_gachaset);
                }
            }
        }
    }

    /**
     * Coming back to this screen ends any Dona or ticket-set flow, so both flags are cleared. The
     * startup gticket flag then decides the gacha set button, which replaces the badge-based
     * choice made in initScreen.
     */
    @Override
    public void onResume() {
        this.registerLayerActionListener();
        isDonaShop = false;
        isGachasetShop = false;
        if (PocketColonyDirector.getInstance().getStartUpAuth().gticket == true) {
            commonShopList.showButton(R.id.i_btn_gachaset);
        } else if (PocketColonyDirector.getInstance().getStartUpAuth().gticket == false) {
            commonShopList.hideButton(R.id.i_btn_gachaset);
        }
        super.onResume();
    }

    /**
     * Ignored during a VIP level-up. Otherwise shop mode is marked and a loading indicator is
     * shown for one second before the screen returns.
     */
    @Override
    protected void doExit() {
        Log.d("hung", "doExit");
        if (isLevelUpVip)
            return;

        inShopMode = true;
        showLoading(true, "");

        // After the one-second delay the previous screen receives ba_from_room, telling it whether
        // the user came from a room. The native shop is then told to close.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(false, "");
                Bundle result = new Bundle();

                if (PocketColonyDirector.getInstance().getIsRoom())
                    result.putBoolean("ba_from_room", true);
                else
                    result.putBoolean("ba_from_room", false);

                goBackScreen(result);

                // Builds the JSON {"type":"close"} that SET_GENERAL_SHOP_MESSAGE passes to the
                // native layer.
                String msg = "{\"type\":\"" + "close" + "\"}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERAL_SHOP_MESSAGE.value(), msg);
            }
        }, 1000);
    }

    @Override
    public void reloadData() {
    }

    /**
     * This screen turns off the base class's inventory check, shop mode, modification and present
     * checks, and reports no buy item type. The gacha purchase runs through its own dialogs
     * instead of the shared cart flow.
     */
    @Override
    protected boolean needToCheckShopInventory() {
        return false;
    }

    @Override
    protected boolean isShoppingListEmpty() {
        return shoppingList.size() <= 0;
    }

    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        // An empty list is reported as null rather than as an empty list.
        if (shoppingList.size() <= 0)
            return null;
        return shoppingList;
    }

    @Override
    protected boolean supportShopMode() {
        return false;
    }

    @Override
    protected void onCancelShopMode() {
    }

    @Override
    protected boolean supportModification() {
        return false;
    }

    @Override
    protected void onCancelChanges() {
    }

    @Override
    protected boolean hasDataChanged() {
        return false;
    }

    @Override
    protected boolean needToCheckPresentable() {
        return false;
    }

    @Override
    protected PC_Variables.ITEM_TYPE getBuyItemType() {
        return null;
    }

    /**
     * Marks the current screen as the gacha shop and builds the group list. It then wires both
     * list listeners and loads group 0, and the first rental visit also gets a one-time notice.
     */
    @Override
    protected void initList() {
        PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.GACHA_SHOP;
        this.setGroupList();

        groupListView = commonShopList.getGroupListView();
        groupListView.setListener(groupClicker);
        groupListView.setItemSelected(0, true);

        commonShopList.getTopListView().setListener(topListClicker);

        // Setting -1 before the call makes the check in groupClicker (currentGroupIndex != 0 + 1)
        // pass, so category 1 is always fetched here.
        currentGroupIndex = -1;
        groupClicker.onItemSelected(0, 0, true);

        // The preference is written before the delayed dialog is posted, so the rental notice
        // appears only on the first visit even if the screen is left within that second.
        if (isShopRental && ResourcesUtil.loadIntPreference("pk_first_time_gacha_shop") == 0) {
            ResourcesUtil.saveIntPreference("pk_first_time_gacha_shop", 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String nickname = PocketColonyDirector.getInstance().getMyUserProfile().nickname;
                    ArrayList<String> contents = new ArrayList<String>();
                    contents.add(String.format("%s님께서 좋아할만한 퀄리티 높은 아이템들을 준비했답니다. 마음껏 이용해보세요!", nickname));
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL, ShopRentalNotificationDialog.makeBundle("", "", contents, 2, AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL));
                }
            }, 1000);
        }

        Log.d("hung", "init list " + PocketColonyDirector.getInstance().getStartUpAuth().gticket);
        if (PocketColonyDirector.getInstance().getStartUpAuth().gticket == true) {
            commonShopList.showButton(R.id.i_btn_gachaset);
        } else if (PocketColonyDirector.getInstance().getStartUpAuth().gticket == false) {
            commonShopList.hideButton(R.id.i_btn_gachaset);
        }
    }

    /**
     * Group positions 0, 1 and 2 get off/on icon pairs and map to server categories 1, 2 and 3
     * through the +1 in groupClicker. Four null entries follow.
     */
    @Override
    protected void setGroupList() {
        ArrayList<ShopGroupAdapter.GroupIconListVo> iconList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
        iconList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_new_off, R.drawable.btn_gacha_new_on));
        iconList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_limit_off, R.drawable.btn_gacha_limit_on));
        iconList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_ordinary_off, R.drawable.btn_gacha_ordinary_on));
        iconList.add(null);
        iconList.add(null);
        iconList.add(null);
        iconList.add(null);
        commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, iconList, 1, PC_Variables.commonShopGroupItems));
    }

    /**
     * Dispatches the header buttons. The ticket plus button opens the ticket list, while the Dona
     * plus and gacha set buttons each mark their own flow unless the other flow is already open.
     * Everything else goes to the base class.
     */
    @Override
    public boolean handleButtons(View view) {
        // While a list page or background image is loading the tap is consumed and nothing opens.
        if (view.getId() == R.id.i_btn_gacha_ticket_plus) {
            if (nowLoading) return true;
            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
            startActivityForResult(intent, 37690);

            return false;
        } else if (view.getId() == R.id.i_btn_dona_plus) {
            if (isGachasetShop == true) {
                return super.handleButtons(view);
            } else {
                if (nowLoading) return true;
                isDonaShop = true;
                return super.handleButtons(view);
            }
        } else if (view.getId() == R.id.i_btn_gachaset) {
            if(isDonaShop == true)
            {
                return super.handleButtons(view);
            } else
            {
                isGachasetShop = true;
                if(isShopRental)
                {
                    showDialog(AbstractCommonDialog.DID_OPENING_FINISH, NotificationDialog.makeBundle("", getString(R.string.l_opening_finish_msg), 1, 37781));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("IS_FROM_SHOP", true);
                    // The extras bundle taken from the Intent holds the IS_FROM_SHOP flag that is
                    // handed to the pushed screen.
                    Bundle extra = intent.getExtras();
                    pushUserInterface(PC_Variables.ScreenId.SCENE_GUMBALL_TICKET_SHOP, extra);
                }
                return super.handleButtons(view);
            }

        }
        return super.handleButtons(view);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.l_gacha);
    }

    /**
     * Returning true consumes the back press during a VIP level-up and while a completion gacha is
     * waiting for its native "result" message, so the screen cannot be left mid-result.
     */
    @Override
    public boolean onBackPressed() {
        if (isLevelUpVip)
            return true;

        if (!isCompGacha) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }

    /**
     * Handles events sent from the native layer; cases that are not listed go to the base class.
     */
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID ui_act_id, Object... objs) {
        switch (ui_act_id) {
            // Once the native enter transition ends, the layer is marked ready. The first group is
            // loaded here only if no category has been fetched yet.
            case ON_ENTER_TRANSITION_DID_FINISH: {
                mActivity.isReadyLayer = true;
                if (currentGroupIndex < 0) {
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, 0, true);
                }
            }
            break;
            case ON_GACHA_READY: {
                showLoading(false, "");
            }
            break;
            // The spin animation has ended. The result dialog is tried, which still waits for the
            // reward thumbnails, and the detail and Dona total are refreshed. For a completion
            // gacha the loading indicator stays up until ON_COMPLETE_GACHA_MESSAGE; otherwise the
            // UI is re-enabled after one second.
            case ON_GACHA_COMPLETE: {
                gachaAnimationDone = true;
                showDialogGachaComplete();
                showGachaDetailInfo(true);
                isGachaWithTicket = false;
                if (isCompGacha == false) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                        }
                    }, 1000);
                } else {
                    showLoading(true, "");
                }
            }
            break;
            case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
                // objs[1] holds the tag passed to nDownloadWithKey: 1 for list thumbnails and 2
                // for event reward thumbnails.
                int type = ((Integer) objs[1]).intValue();
                if (type == TAG_DOWNLOAD_GACHA_ICON) {
                    nowLoading = false;
                    // After the first page of a group the adapter is built on topList. Later pages
                    // have grown the same list, so only the page count and views are refreshed.
                    if (topListAdapter == null) {
                        topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, 2, PC_Variables.commonShopItemsPerLine, true, iconImageManager, true);
                        commonShopList.getTopListView().setAdapter(topListAdapter);
                    } else {
                        topListAdapter.reCalculatePageNum();
                        topListAdapter.notifyDataSetChanged();
                    }
                } else if (type == TAG_DOWNLOAD_EVENT_THUMB) {
                    thumbDownloadDone = true;
                    showDialogGachaComplete();
                }
            }
            break;
            // Tells the native layer that the turn is over once the base purchase handling reports
            // completion.
            case ON_PURCHASE_COMPLETE: {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
            }
            break;
            // After the collection resources have downloaded, GachaCollectionActivity is opened
            // directly on the gacha collection.
            case ON_DOWNLOAD_COMPLETE: {
                showLoading(false, "");
                SoundEffectManager.getInstance().playSoundEffects(0);
                Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
                intent.putExtra("ba_direct", true);
                intent.putExtra("ba_gacha_colle", true);
                mActivity.startActivityForResult(intent, 37690);
            }
            break;
            // The JSON "action" value decides the step. "init" hides this screen and closes the
            // result dialog. "result" ends the completion gacha, marks the selected row complete
            // in both its item and its row, resends the item to the native layer and retries the
            // result dialog.
            case ON_COMPLETE_GACHA_MESSAGE: {
                isGachaWithTicket = false;
                String dataJson = (String) objs[0];
                String changeTypeStr = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(dataJson, "action");
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

                if (changeTypeStr.equalsIgnoreCase("init")) {
                    showLoading(false, "");
                    mMyScreen.setVisibility(View.INVISIBLE);
                    dismissDialog(AbstractCommonDialog.DID_GACHA_RESULT);
                }
                else if (changeTypeStr.equalsIgnoreCase("result")) {
                    // Clearing isCompGacha here releases the back button and popup handling that
                    // checkEventComp blocked. The row update below needs currentTopListIndex to
                    // still point at the item that was bought.
                    isCompGacha = false;
                    mMyScreen.setVisibility(View.VISIBLE);
                    ((GachaM.ListResultData.Gacha.Item) topList.get(currentTopListIndex).userdata).compmark = true;
                    topList.get(currentTopListIndex).compmark = true;
                    topListAdapter.notifyDataSetChanged();

                    showGachaImage();
                    gachaAnimationDone = true;
                    showDialogGachaComplete();
                } else if (changeTypeStr.equalsIgnoreCase("change")) {
                    // 사실 이 경우는 발생하지 않을 것 같다.
                }
            }
            break;
            // Deletes the cached background file so that downloadGachaBackImage finds no file and
            // downloads it again instead of reusing the one that failed to load.
            case ON_FAILED_LOADING_GACHA_BG: {
                File targetFile = fetchGachaBackgroundImageFile(buildFName(item.itemno));
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                downloadGachaBackImage();
            }
            break;
            // Once the ticket set has been bought, the button is hidden and gticket is cleared, so
            // onResume and initList keep it hidden afterwards.
            case ON_COMPLETE_PURCHASE_GUMBALL_TICKET_SET:{
                commonShopList.hideButton(R.id.i_btn_gachaset);
                PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
            }
            break;
            default:
                super.onRequestUiAction(ui_act_id, objs);
                break;
        }
    }

    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> missingGiftList) {
    }

    /**
     * Only the selection highlight in the top list is cleared; the list's contents are left as
     * they are.
     */
    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> missingGiftList) {
        topListAdapter.clearSelection(true);
    }

    /**
     * Created once and then reused. On a change it reselects the current group: currentGroupIndex
     * - 1 turns the category id back into a position (category 2 becomes position 1), and setting
     * -1 forces groupClicker to fetch again.
     */
    @Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        if (mShopListEventListener == null) {
            mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
                @Override
                public void onChange() {
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex - 1, true);
                    int tmpCurrentIndex = currentGroupIndex;
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, tmpCurrentIndex - 1, true);
                }
            };
        }
        return mShopListEventListener;
    }
    /**
     * Event reward items from the last purchase. showRewardItemDialog removes one per dialog, and
     * each new spin resets the list to null.
     */
    private List<GachaM.BuyWithTicketResultData.RewardItem> rewardItems = null;

    @Override
    protected void clearShoppingList() {
        shoppingList.clear();
    }

    /**
     * Answers popup buttons by dialog userdata or by button id. Nothing is handled while a
     * completion gacha is pending. Each handled tap clears isGachaWithTicket, so doActionBuyGacha
     * can open its dialog again.
     */
    @Override
    public boolean handlePopupButtons(View view, int button, Object userdata) {
        DebugManager.printLog("------------ handlePopupButtons　userdata = " + button + " ---------------");
        if (isCompGacha == true) return false;

        isGachaWithTicket = false;
        // 37676 is the userdata of the event reward dialog. Its negative button calls
        // showDialogGachaComplete again, which shows the next reward or, when none are left, the
        // result dialog.
        if (button == 37676)
        {
            if (view.getId() == R.id.i_btn_negative) {
                showDialogGachaComplete();
            }
            return true;
        }
        else if (button == 37686) {
            // 37686 is the userdata of the Dona shortage dialog, whose positive button opens the
            // Dona shop.
            if (view.getId() == R.id.i_btn_positive) {
                Intent intent = new Intent(mActivity, DonaShopActivity.class);
                startActivityForResult(intent, 9);
            }
            return true;
        } else if (view.getId() == R.id.i_btn_gacha_buy_ticket) {
            // Ticket spin: the UI is disabled and the info hidden, the native layer is told a turn
            // has started, and then the server purchase is made.
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);

            hideGachaInfo();

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
            turnGachaWithTicket();
            return false;
        } else if (view.getId() == R.id.i_btn_gacha_buy_dona) {
            // Outside a rental, a price above the Dona total shows the shortage dialog. For
            // example, a discounted price of 300 against a total of 250 leads here.
            if ( isShopRental == false && getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona())
            {
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37686));
                isDonaShop = true;
            } else {
                // In a rental the Dona spin starts at once, without the confirmation asked below.
                if(isShopRental)
                {
                    if(isShopRental == false && getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona() &&  PocketColonyDirector.getInstance().getGachaCount() <= 0)
                    {
                        if (popupTimer == null) {
                            popupTimer = new Timer(true);
                            popupTimerTask = new PopupTimerTask();
                            popupTimer.schedule(popupTimerTask, 300);
                        }
                        return false;
                    }
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                    hideGachaInfo();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
                    turnGachaWithDona();
                   return false;
                }
                // If the user still holds tickets, Dona use is confirmed first; the dialog's
                // positive button is then handled by the i_btn_positive branch. With no tickets
                // the spin starts right away.
                if (PocketColonyDirector.getInstance().getGachaCount() > 0) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase_01, getGachaPrice()), 2));
                    isDonaShop = false;
                } else {
                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                    hideGachaInfo();
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
                    turnGachaWithDona();
                }
            }
            return false;
        } else if (view.getId() == R.id.i_btn_positive) {
            // The positive button spins with Dona only when no Dona top-up flow is open. With no
            // tickets and too little Dona, the shortage dialog is instead scheduled 300 ms later
            // through popupTimer, and the null check keeps a second timer from being created.
            if (isDonaShop == false) {
                if ( isShopRental == false && getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona() &&  PocketColonyDirector.getInstance().getGachaCount() <= 0)
                {
                    if (popupTimer == null) {
                        popupTimer = new Timer(true);
                        popupTimerTask = new PopupTimerTask();
                        popupTimer.schedule(popupTimerTask, 300);
                    }
                    return false;
                }
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                hideGachaInfo();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
                turnGachaWithDona();
            }
            return false;
        } else if (view.getId() == R.id.i_btn_repeat_negative) {
            // The user declined another spin from the result dialog: the sale sticker comes back
            // if a discount step remains, the detail is shown without refreshing Dona, and the UI
            // is re-enabled.
            if (checkGachaSale(item) != -1) {
                showGachaStickerInfo();
            }
            showGachaDetailInfo(false);

            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            return false;
        } else if (view.getId() == R.id.i_btn_confirm) {
            // Confirm on the result dialog. If the last spin succeeded and used a discount series,
            // limitdiscount becomes "N" when buycnt equals the cutrate count. checkGachaSale then
            // runs again so the sticker and seriesIdx match the next step, and finally Dona is
            // refreshed.
            if(button == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED)
            {
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            }
            if (seriesIdx > -1) {
                if (isSuccess == true && isDona == true) {
                    if (seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()) {
                        GachaM.ListResultData.Series.Item item = seriesList.get(seriesIdx);

                        if (item.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
                            item.limitdiscount = "N";
                        }
                        seriesList.set(seriesIdx, item);
                    }
                }

                if (checkGachaSale(item) != -1) {
                    showGachaStickerInfo();
                }
            }
            showGachaDetailInfo(true);
            return false;
        } else if (button == 37781) {
            // Rental opening-finish dialog: OK ends the free trial and Cancel only closes it.
            if (view.getId() == R.id.i_btn_cancel) {

            } else if (view.getId() == R.id.i_btn_ok) {
                showRentalFinish();
            }
            return true;
        }

        return super.handleButtons(view);
    }

    /**
     * Asks the server to end the free trial. On success the remaining seconds are zeroed, the user
     * is moved to their own planet and the rental-finish scene is pushed. The loading indicator
     * shown after start is hidden on the UI thread whatever the result.
     */
    private void showRentalFinish() {
        PlanetThread thread = new PlanetThread("/rpc/usr/freetrial/finish");
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");
                        if (result.isSuccess()) {
                            PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0L;
                            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
                            pushUserInterface(PC_Variables.ScreenId.SCENE_RENTAL_FINISH);
                        }

                    }
                });
            }
        });
        thread.start();
        showLoading(true, "");
    }

    /**
     * Returns the current discount step's price when checkGachaSale found an active series with a
     * step left; otherwise it returns item.price. For example, with price [100, 200], buycnt 1
     * gives 200, while buycnt 2 falls back to item.price.
     */
    public int getGachaPrice() {
        if (seriesIdx > -1) {
            if (seriesList.get(seriesIdx).price.size() > seriesList.get(seriesIdx).buycnt) {
                return seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt).intValue();
            }
            return item.price;
        }
        return item.price;
    }

    /**
     * Does nothing unless a row inside topList is selected and its item is known.
     */
    @Override
    protected void doAction(boolean isClick) {
        if (currentTopListIndex < 0 || currentTopListIndex >= topList.size()) return;
        if (item == null) return;

        doActionBuyGacha();
    }

    private GachaShopUIHandler.PopupTimerTask popupTimerTask = null;
    /**
     * A one-shot daemon Timer that shows the shortage dialog after 300 ms. It is non-null only
     * while that dialog is pending, which keeps a second one from being scheduled.
     */
    private Timer popupTimer;
    /**
     * Set by showGachaImage once the item has reached the native layer, and cleared when a new
     * background download starts. While it is false, gumball and sticker taps are ignored.
     */
    private boolean isGachaDataOK = false;
    /**
     * True while the last purchase completed a gacha or event set. During that time back presses
     * and popup buttons are consumed, the collection button is ignored, and the loading indicator
     * stays up until the native "result" message arrives.
     */
    private boolean isCompGacha = false;
    /**
     * The selected row's item. It is set by topListClicker and read by the price, background,
     * detail and purchase methods.
     */
    private GachaM.ListResultData.Gacha.Item item = null;
    /**
     * Runs on the Timer thread, so the dialog is posted through a Handler created when the task is
     * constructed. The timer is then cancelled and cleared, so a later shortage can schedule a new
     * one.
     */
    private class PopupTimerTask extends TimerTask {
        private Handler handler = new Handler();

        public PopupTimerTask() {
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37686));
                    isDonaShop = true;

                    if( popupTimer != null ) {
                        popupTimerTask = null;
                        popupTimer.cancel();
                        popupTimer = null;
                    }
                }
            });
        }
    }
    /**
     * Set when the buy dialog is opened, so repeated taps cannot open it again. Popup buttons,
     * spin completion and completion messages clear it.
     */
    public boolean isGachaWithTicket = false;

    /**
     * In a rental the spin starts at once with Dona. Otherwise a holder of tickets gets the buy
     * dialog, which offers both ticket and Dona buttons (not during a completion gacha). Without
     * tickets, a Dona confirmation shows the price from getGachaPrice, and its positive button is
     * handled by view id in handlePopupButtons.
     */
    private void doActionBuyGacha(){
        if(isShopRental)
        {
            if(isShopRental == false && getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona() &&  PocketColonyDirector.getInstance().getGachaCount() <= 0)
            {
                if (popupTimer == null) {
                    popupTimer = new Timer(true);
                    popupTimerTask = new PopupTimerTask();
                    popupTimer.schedule(popupTimerTask, 300);
                }

                return;
            }
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
            hideGachaInfo();
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
            turnGachaWithDona();
            return;
        }
        if (isGachaWithTicket == true) return;

        isGachaWithTicket = true;

        if(PocketColonyDirector.getInstance().getGachaCount() > 0){
            if(isCompGacha == false)
                showDialog(AbstractCommonDialog.DID_BUY_GACHA, null);
        }
        else{
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase_01, getGachaPrice()), 2, 37753));
            isDonaShop = false;
        }
    }
    /**
     * Opens the collection for the selected item number with a loading indicator. If that fails,
     * the error message is built from the JsonResultModel returned.
     */
    public void callGachaCollList(final boolean isFromListAction)
    {
        SoundEffectManager.getInstance().playSoundEffects(0);
        showLoading(true, getString(R.string.m_loading_article));
        GachaCollectionActivity.openGachaCollectionActivity(getActivity(), item.itemno, false, new GachaCollectionActivity.OpenListener() {
            @Override
            public void onOpenComplete(boolean result, Object resultData) {
                showLoading(false, "");
                if(!result) {
                    Bundle errorBundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage((JsonResultModel) resultData));
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, errorBundle);
                }
            }
        });
    }

    /**
     * Switches the action bar to single selection with the buy gacha button image. A rental uses
     * the rental button image and hides the Dona bar.
     */
    @Override
    protected void onChangingToNormalMode() {
        super.onChangingToNormalMode();
        commonShopList.setActionMode(1);
        if (isShopRental)
        {
            commonShopList.setActionButtonBackground(R.drawable.btn_buy_x_rental);
            findViewById(R.id.i_frame_lay_bar_dona).setVisibility(View.INVISIBLE);
        }
        else
            commonShopList.setActionButtonBackground(R.drawable.btn_buy_gacha_x);
        commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
        commonShopList.hideButton(R.id.i_btn_shop);
    }

    /**
     * Page 0 is fetched by the group selection itself, so only later pages are requested here,
     * always for the current category.
     */
    private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int currentPageIndex, int listIndex, int pageNumber) {
            if ( currentPageIndex <=  0) return;
            fetchTopList(currentPageIndex, currentGroupIndex);

        }

        @Override
        public boolean onItemSelected(int listIndex, int itemIndex, boolean forcedAction) {
            if ( itemIndex >= 0 && topList != null && itemIndex < topList.size() ) {
                item = (GachaM.ListResultData.Gacha.Item) topList.get(itemIndex).userdata;
                if (item == null) {
                    item = new GachaM.ListResultData.Gacha.Item();
                    return false;
                }

                currentTopListIndex = itemIndex;

                commonShopList.setDisplayText(item.itemname);

                findViewById(R.id.i_img_shop_name).setVisibility(View.INVISIBLE);

                LinearLayout saleSticker = (LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker);
                saleSticker.setVisibility(View.INVISIBLE);
                if(checkGachaSale(item) > -1){
                    showGachaStickerInfo();
                }
                showGachaDetailInfo(false);

                Util.checkMaintenance(mActivity, null);

                downloadGachaBackImage();
                isSelected = true;
                if (TextUtils.equals(item.limitalert, "Y")) {
                    findViewById(R.id.limitedtime_icon).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.limitedtime_icon).setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Sets seriesIdx to the first series with the item's seriesid whose limited discount is on and
     * which still has a price step (price count greater than buycnt), and returns it. Every other
     * case leaves -1. For example, price [100, 200] with buycnt 2 gives -1.
     */
    public int checkGachaSale(GachaM.ListResultData.Gacha.Item item) {
        seriesIdx = -1;
        if (seriesList != null && !seriesList.isEmpty()) {
            int size = seriesList.size();
            for (int i = 0; i < size; i++) {
                GachaM.ListResultData.Series.Item seriesItem = seriesList.get(i);
                if (seriesItem.seriesid == item.seriesid) {
                    if (seriesItem.isLimitDiscount()) {
                        if (seriesItem.price.size() > seriesItem.buycnt) {
                            seriesIdx = i;
                            return seriesIdx;
                        }
                    }
                }
            }
        }
        return seriesIdx;
    }

    /**
     * Needs a valid seriesIdx and at least buycnt + 1 entries in both price and cutrate. With
     * buycnt 1 the count label shows 2, the rate shows cutrate[1], and the prices show item.price
     * and price[1].
     */
    public void showGachaStickerInfo() {
        ((LinearLayout) this.findViewById(R.id.i_lay_gacha_sale_sticker)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_count)).setText(seriesList.get(seriesIdx).buycnt == 0 ? mActivity.getString(R.string.l_gacha_info_price_1) : mActivity.getString(R.string.l_gacha_info_price_2 , seriesList.get(seriesIdx).buycnt + 1));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_rate)).setText(String.valueOf(seriesList.get(seriesIdx).cutrate.get(seriesList.get(seriesIdx).buycnt)));
        ((TextView) this.findViewById(R.id.i_txt_gacha_price)).setText(String.valueOf(item.price));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_price)).setText(String.valueOf(seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt)));
    }

    /**
     * Shows the item detail and full button alpha, plus the ticket counter outside a rental. It
     * also shows the ticket expiry notice once: guarded by a preference and, within this screen,
     * by isCautionDialog, and only when tickets are held. Rentals get their own one-time notice.
     */
    public void showGachaDetailInfo(boolean refreshDona) {
        TextView txtGachaDetail = (TextView) this.findViewById(R.id.i_txt_gacha_detail);
        txtGachaDetail.setText(item.detail);

        this.setButtonAlpha(BTN_ALPHA_SELECTED);

        if( isShopRental == false)
        {
            ViewGroup gachaTicketLayer = (ViewGroup) this.findViewById(R.id.i_lay_gacha_ticket);
            TextView gachaTicketCount = (TextView) this.findViewById(R.id.i_txt_gacha_ticket_count);
            gachaTicketCount.setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
            gachaTicketLayer.setVisibility(View.VISIBLE);
        }

        if( isShopRental == false &&  isCautionDialog == false && ResourcesUtil.loadBoolPreference("gacha_ticket_notice") == false && PocketColonyDirector.getInstance().getGachaCount() > 0 )
        {
            isCautionDialog = true;
            ResourcesUtil.saveBoolPreference("gacha_ticket_notice", true);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.harvest_dialog_notice), getString(R.string.l_gacha_ticket_expire_notice)));
        }

        if(isShopRental == true && ResourcesUtil.loadBoolPreference("gacha_ticket_notice_rental") == false )
        {
            ResourcesUtil.saveBoolPreference("gacha_ticket_notice_rental", true);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.harvest_dialog_notice), getString(R.string.l_gacha_ticket_expire_notice_rental)));
        }
        // 가챠 돌릴때만
        if(refreshDona == true) {
            // The Dona total is re-read from PocketColonyDirector, which onSuccessGacha and
            // processCommonData keep up to date after a spin.
            FrameLayout curDonaLayer = (FrameLayout) this.findViewById(R.id.i_lay_dona);
            curDonaLayer.setVisibility(View.INVISIBLE);
            int totalDona = PocketColonyDirector.getInstance().getTotalDona();

            TextView curDonaTxt = (TextView) this.findViewById(R.id.i_txt_cur_dona);
            curDonaTxt.setText(String.valueOf(totalDona));

            curDonaLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the detail text and sale sticker during a spin and on group changes. The sticker comes
     * back through showGachaStickerInfo.
     */
    public void hideGachaInfo() {
        ((TextView) this.findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.INVISIBLE);
        ((LinearLayout) this.findViewById(R.id.i_lay_gacha_sale_sticker)).setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the same alpha to the collection and action buttons; the collection button also ends
     * up visible.
     */
    public void setButtonAlpha(int alpha) {
        ((Button) this.findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.INVISIBLE);
        ((Button) this.findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(alpha);
        ((Button) this.findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.VISIBLE);
        ((Button) this.findViewById(R.id.i_btn_action)).getBackground().setAlpha(alpha);
    }

    /**
     * Fetches the ticket count from the server. The UI is updated on the UI thread only on
     * success, and a failure leaves the shown count unchanged.
     */
    public void updateTicket(){
        GachaThread.ticketCnt(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.success){
                            GachaM.TicketCntResultData data = (GachaM.TicketCntResultData) result.getResultData();
                            onSuccessUpdateTicket(data.cnt);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the count in PocketColonyDirector first, so the buy dialogs and repeat flags read the
     * same value shown here.
     */
    public void onSuccessUpdateTicket(int cnt){
        PocketColonyDirector.getInstance().setGachaCount(cnt);

        View gachaTicketLayer = this.findViewById(R.id.i_lay_gacha_ticket);
        gachaTicketLayer.setVisibility(View.VISIBLE);

        TextView gachaTicketCount = (TextView) this.findViewById(R.id.i_txt_gacha_ticket_count);
        gachaTicketCount.setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
    }

    /**
     * Set by onSuccessGacha and cleared by onFailGacha. Together with isDona it decides whether
     * confirming the result moves the series discount on.
     */
    private boolean isSuccess = false; // 가챠 성공여부. 시리즈상품 여부
    /**
     * One of the two gates of showDialogGachaComplete. Each spin resets it, and it is set when the
     * reward thumbnails have downloaded or when there are no rewards.
     */
    private boolean thumbDownloadDone = false;
    /**
     * The other gate, set when the native spin animation ends or the completion result arrives.
     */
    private boolean gachaAnimationDone = false;

    private boolean isDona = true; // 가챠 성공시 코드에서 결제 여부를 확인위해 두번 실행되는 경우(repeatitem)시 dona 사용 체크용
    /**
     * Starts a ticket spin: the gates are reset, the UI is disabled and the server purchase is
     * made. On success the completion and reward checks run before the native layer gets the
     * result, and then the local state is updated.
     */
    public void turnGachaWithTicket() {
        rewardItems = null;
        thumbDownloadDone = false;
        gachaAnimationDone = false;
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
        GachaThread.buyWithTicket(this.item.itemno, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.success){
                            GachaM.BuyResultData data = (GachaM.BuyResultData) result.getResultData();
                            checkEventComp(data);
                            checkEventRewardItems(data);
                            String dataJson = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
                            // The native layer expects the payload under "resultData", so a JSON
                            // starting {"data":{...}} becomes {"resultData":{...}}.
                            dataJson = dataJson.replace("{\"data\":", "{\"resultData\":");
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), dataJson);

                            onSuccessGacha(data, true);
                        }
                        else{
                            onFailGacha();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as the ticket spin, but the server is sent the current price from getGachaPrice, so
     * seriesIdx must match this item. The common data in the response is applied before
     * onSuccessGacha reads the Dona total.
     */
    public void turnGachaWithDona(){
        rewardItems = null;
        thumbDownloadDone = false;
        gachaAnimationDone = false;
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
        GachaThread.buy(this.item.itemno, getGachaPrice(), new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.success){
                            PocketColonyDirector.getInstance().processCommonData(result);
                            GachaM.BuyResultData data = (GachaM.BuyResultData) result.getResultData();
                            checkEventComp(data);
                            checkEventRewardItems(data);

                            onSuccessGacha(data, false);

                            String dataJson = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
                            dataJson = dataJson.replace("{\"data\":", "{\"resultData\":");
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), dataJson);

                        }
                        else{
                            onFailGacha();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the result dialog bundle and copies the server's updated series buycnt and seriesid
     * when a discount step was used. It updates the ticket count for ticket spins and redraws the
     * Dona total.
     */
    public void onSuccessGacha(GachaM.BuyResultData data, boolean isTicket){
        isSuccess = true;
        isDona = true;
        SoundEffectManager.getInstance().playSoundEffects(9);
        // BuyResultData is accepted where BuyWithTicketResultData is declared, so it is that type
        // or a subclass.
        makeShowGachaItem(data);

        if(seriesIdx > -1){
            seriesList.get(seriesIdx).buycnt = data.updateseries.buycnt;
            seriesList.get(seriesIdx).seriesid = data.updateseries.seriesid;
        }
        if(isTicket){
            int cnt = data.ticketcnt;
            PocketColonyDirector.getInstance().setGachaCount(cnt);

            ((TextView) this.findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(cnt));
            isDona = true;
        }

        int totalDona = PocketColonyDirector.getInstance().getTotalDona();
        ((TextView) this.findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
    }

    /**
     * Clears the success flags so confirming a result does not move the discount on. The native
     * layer is told the turn completed and failed, and the failure notice is shown before the UI
     * is re-enabled.
     */
    public void onFailGacha(){
        isSuccess = false;
        isDona = false;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED.value(), "");
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_gacha_buy_fail), getString(R.string.m_gacha_buy_fail));
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }

    /**
     * The result dialog bundle, created once and overwritten on each spin. makeShowGachaItem must
     * run before showDialogGachaComplete, which adds the repeat keys and shows it.
     */
    private Bundle bundle;
    public void makeShowGachaItem(GachaM.BuyWithTicketResultData data){
        if(bundle == null) bundle = new Bundle();
        bundle.putString("kind", "gacha");
        bundle.putString("icon", data.item.buildFileName());
        bundle.putString("name", data.item.itemname);
        bundle.putBoolean("dispflag", false);
        bundle.putString("itemkind", data.item.itemkind);
        // This userdata makes the confirm button re-enable the UI in handlePopupButtons.
        bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
    }

    /**
     * Blocks spinning and marks loading until the background is ready. A missing file, or one
     * modified more than ten minutes ago (for example 660000 ms > 600000 ms), is downloaded;
     * otherwise the cached file is used and the item goes straight to the native layer.
     */
    public void downloadGachaBackImage() {
        isGachaDataOK = false;
        nowLoading = true;

        int itemno = item.itemno;
        int folder = PC_ItemFolderPolicy.folderGroupWithNumber(itemno);

        String fName = buildFName(itemno);

        File targetFile = fetchGachaBackgroundImageFile(fName);

        long curTime = System.currentTimeMillis();
        long modifyTime = 0;

        if (targetFile.exists()) {
            modifyTime = targetFile.lastModified();
        }

        showLoading(true, "");
        if (!targetFile.exists() ||
                (targetFile.exists() && curTime - modifyTime > FILE_EXPIRE)) {
            doDlGachaBackImage(folder, fName);
        } else {
            showLoading(false, "");
            showGachaImage();
            nowLoading = false;
        }
    }

    /**
     * Keeps the reward items for showRewardItemDialog and asks the native layer to download their
     * thumbnails with tag 2, whose completion sets thumbDownloadDone. With no rewards the gate
     * opens at once.
     */
    private void checkEventRewardItems(GachaM.BuyResultData data) {
        rewardItems = data.rewardItems;
        if (rewardItems != null && rewardItems.size() > 0) {
            DownloadM downloadM = new DownloadM();
            ArrayList<DownloadM.Item> downloadList = new ArrayList();

            for (GachaM.BuyWithTicketResultData.RewardItem rewardItem : rewardItems) {
                DownloadM.Item item = new DownloadM.Item();
                item.key = rewardItem.buildKeyWithPng("T");
                item.chksum = rewardItem.pngchksum;
                downloadList.add(item);
            }
            downloadM.items = (downloadList);
            JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), TAG_DOWNLOAD_EVENT_THUMB);
        } else {
            thumbDownloadDone = true;
        }
    }

    /**
     * Shows and removes one reward per call. For example, two rewards give two event dialogs, each
     * closed through userdata 37676, before the result dialog appears.
     */
    private boolean showRewardItemDialog() {
        if (rewardItems != null && rewardItems.size() > 0) {
            GachaM.BuyWithTicketResultData.RewardItem rewardItem = rewardItems.get(0);
            rewardItems.remove(0);

            Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_gacha_event_msg3), 1, 37676, rewardItem);
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            showDialog(AbstractCommonDialog.DID_GACHA_EVENT_RESULT, bundle);
            return true;
        }
        return false;
    }

    String itemname = "";
    /**
     * Runs only when both the thumbnail and animation gates are open and no reward dialog remains.
     * It then moves the discount series on as the confirm path does. The repeat price is taken
     * after checkGachaSale has recomputed seriesIdx, so it reflects the next step.
     */
    private void showDialogGachaComplete() {
        if (!thumbDownloadDone)
            return;

        if (!gachaAnimationDone)
            return;

        if (showRewardItemDialog())
            return;

        if ( seriesIdx > -1 ) {
            hideGachaInfo();
            if (isDona == true) {
                if (seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()) {
                    GachaM.ListResultData.Series.Item item = seriesList.get(seriesIdx);

                    // The limited-discount flag is set to "N" when buycnt equals the number of cut
                    // rates; otherwise it is left as it is.
                    if ( item.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
                        item.limitdiscount = "N";
                    }
                    seriesList.set(seriesIdx, item);
                }
            }

            if(checkGachaSale(this.item) != -1){
                showGachaStickerInfo();
            }
        }

        // The repeat-with-ticket button is offered only while tickets remain; the repeat-with-Dona
        // button is always offered.
        bundle.putBoolean("repeat_buy_ticket", PocketColonyDirector.getInstance().getGachaCount() > 0);
        bundle.putBoolean("repeat_buy_dona", true);
        bundle.putInt("repeat_price", getGachaPrice());

        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showDialog(AbstractCommonDialog.DID_GACHA_RESULT, bundle);
    }

    /**
     * Chooses the event message by name. "addtionitems" uses message 2 and adds itemname when it
     * is not empty, the egacha and newyear events use message 3, and every other event uses the
     * default message.
     */
    @Deprecated
    private void showDialogGachaEventComplete(String event){
        if ("addtionitems".equals(event)) {
            Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_gacha_event_msg2), 1, 37676, event);
            if (itemname.length() > 0)
                bundle.putString("itemname", itemname);
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            showDialog(AbstractCommonDialog.DID_GACHA_EVENT_RESULT, bundle);
        }else if (event.equalsIgnoreCase("addtionitems_egacha") || event.equalsIgnoreCase("addtionitems_newyear")){
            Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_gacha_event_msg3), 1, 37676, event);
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            showDialog(AbstractCommonDialog.DID_GACHA_EVENT_RESULT, bundle);
        }
        else{
            Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.l_gacha_event_msg), 1, 37676, event);
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            showDialog(AbstractCommonDialog.DID_GACHA_EVENT_RESULT, bundle);
        }
    }

    /**
     * A completion counts only when a set is marked complete and its item list is not empty; for
     * example, eventcomp.iscomp true with an empty items list does not count. A completed gacha
     * set also marks the selected row complete.
     */
    private void checkEventComp(GachaM.BuyResultData data){
        boolean isComp = false;
        boolean isEventComp = false;
        int eventCnt = 0;
        int compCnt = 0;
        if (data != null && data.compinfo != null) {
            if (data.compinfo.eventcomp != null) {
                isEventComp = data.compinfo.eventcomp.iscomp;
                eventCnt = data.compinfo.eventcomp.items.size();
            }
            if (data.compinfo.gachacomp != null) {
                isComp = data.compinfo.gachacomp.iscomp;
                compCnt = data.compinfo.gachacomp.items.size();
            }
        }

        if ((isEventComp == true && eventCnt != 0) || (isComp == true && compCnt != 0)) {
            isCompGacha = true;
        }
        else {
            isCompGacha = false;
        }

        if(isComp == true)
        {
            topList.get(currentTopListIndex).compmark = true;
            ((GachaM.ListResultData.Gacha.Item) topList.get(currentTopListIndex).userdata).compmark = true;

            topListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the ticket expiry notice to one showing per screen instance, in addition to its stored
     * preference.
     */
    private boolean isCautionDialog = false;

    /**
     * Loads a category when a different group position is picked. It resets the selection UI and
     * the native background, then fetches page 0 into a fresh topList behind a loading placeholder
     * adapter.
     */
    private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int listIndex, int currentPageIndex, int pageNumber) {

        }

        @Override
        public boolean onItemSelected(int listIndex, int itemIndex, boolean forcedAction) {
            if (itemIndex >= 0 && currentGroupIndex != itemIndex + 1) {
                if (currentGroupIndex != itemIndex + 1) {
                    isSelected = false;
                    hideGachaInfo();
                    findViewById(R.id.limitedtime_icon).setVisibility(View.GONE);
                    setButtonAlpha(BTN_ALPHA_NON_SELECTED);

                    // 가챠 화면 배경 이미지 리소스
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
                }
                // The series list is not cleared on the first load (index -1), because it may
                // still be null then.
                if (currentGroupIndex != -1 && seriesList != null) seriesList.clear();
                currentGroupIndex = itemIndex + 1;
                topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();

                if (topListAdapter != null) {
                    topListAdapter.reCalculatePageNum();
                    topListAdapter.notifyDataSetChanged();
                }
                // Dropping the adapter makes the next tag-1 download completion build a new one on
                // the fresh topList.
                topListAdapter = null;
                currentTopListIndex = -1;

                commonShopList.setDisplayText("");

                commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2), 2, PC_Variables.commonShopItemsPerLine, false, iconImageManager, true));
                mRowNumber = 0;

                loadFinished = false;
                fetchTopList(0, currentGroupIndex);

                oldPage = 0;

                oldGroupIndex = currentGroupIndex;
                return true;
            }
            return false;
        }
    };

    private boolean loadFinished = false;
    private boolean nowLoading = false;

    /**
     * Requests ROW_COUNT + 1 = 17 rows from the cursor; the response is handled on the UI thread.
     * Error responses show a dialog, responses for another category are dropped, and new rows
     * whose thumbnail URL is already listed are skipped. Page 0 then selects the preselected item
     * or the first row.
     */
    private void fetchTopList(final int page, final int groupIndex) {
        final long start = mRowNumber;
        nowLoading = true;
        GachaThread.list(groupIndex, ROW_COUNT+1, start, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.success) {
                            Bundle errorBundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, errorBundle);
                            nowLoading = false;
                            return;
                        }

                        GachaM.ListResultData data = (GachaM.ListResultData) result.getResultData();
                        // If the user has switched group before the response arrives, this
                        // response is dropped so the new category's list is not mixed with it.
                        if (currentGroupIndex != data.categoryid) {
                            nowLoading = false;
                            return;
                        }
                        mRowNumber = data.rowno;

                        if ( seriesList  == null ){
                            seriesList = new ArrayList<>();
                        }
                        for ( GachaM.ListResultData.Series.Item  item : data.serieslist ) {
                            seriesList.add(item);
                        }

                        if (topList == null) topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                        for (GachaM.ListResultData.Gacha.Item item : data.gachalist) {
                            ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo();
                            String url = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(item.buildFileName());
                            vo.setData(url, null, item);

                            vo.subtitle = String.valueOf(item.price);
                            vo.is_new = (item.isNew()) ? 1 : 0;
                            vo.compmark = item.compmark;

                            // The thumbnail URL identifies a row, so overlapping pages do not add
                            // the same gacha twice. The download request below still lists every
                            // item received.
                            boolean isDuplicate = false;
                            for(ShopItemsAdapter.ShopItemsListVo originItem : topList){
                                if(TextUtils.equals(url, originItem.asset)){
                                    isDuplicate = true;
                                    break;
                                }
                            }

                            if (!isDuplicate) {
                                topList.add(vo);
                            }
                        }

                        // 가챠 thumb download
                        DownloadM downloadM = new DownloadM();
                        ArrayList<DownloadM.Item> downloadList = new ArrayList();

                        for (CommonItemM gachaItem : data.gachalist) {
                            DownloadM.Item item = new DownloadM.Item();
                            item.key = gachaItem.buildKeyWithPng("G", "T");
                            item.chksum = gachaItem.pngchksum;
                            downloadList.add(item);
                        }
                        downloadM.items = (downloadList);
                        JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), TAG_DOWNLOAD_GACHA_ICON);

                        // Only the first page picks a selection; later pages leave the user's
                        // choice alone.
                        if (page == 0) {
                            int curidx = 0;
                            // getIndexFromShowGacha returns 0 when no row matches, so the first
                            // row is selected instead.
                            if (show_gacha_gachano != 0) {
                                curidx = getIndexFromShowGacha();
                                if (topList != null && !topList.isEmpty() && topList.size() > 0) {
                                    topList.get(curidx).selected = true;
                                    topListClicker.onItemSelected(0, curidx, true);
                                    if (topListAdapter != null) {
                                        topListAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (topList != null && !topList.isEmpty() && topList.size() > 0) {
                                    topList.get(curidx).selected = true;
                                    topListClicker.onItemSelected(0, curidx, true);
                                    if (topListAdapter != null) {
                                        topListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Linear search for the first row whose item number equals show_gacha_gachano, defaulting to
     * 0.
     */
    private int getIndexFromShowGacha() {
        int curidx = 0;
        for (int i = 0; i != topList.size(); i++) {
            if (((GachaM.ListResultData.Gacha.Item) topList.get(i).userdata).itemno == show_gacha_gachano) {
                curidx = i;
                break;
            }
        }
        return curidx;
    }

    /**
     * Sends the selected item JSON, with the socket and network timeouts, to the native layer,
     * then allows spinning.
     */
    public void showGachaImage() {
        DebugManager.printLog(TAG, " ------------- " + ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.name());
        String dataJson =  PocketColonyDirector.getInstance().makeStringWithObjValue(this.item);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), dataJson, PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        isGachaDataOK = true;
    }

    public static final double FONT_RATE = 0.039;
    @Override
    public void fitLayout() {
        double baseRate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;

        TextView allPriceLabel = (TextView) this.findViewById(R.id.i_txt_buy_luckybag_label);
        allPriceLabel.setVisibility(View.GONE);

        Button gachaCollectionBtn = (Button) this.findViewById(R.id.i_btn_gacha_collection);
        gachaCollectionBtn.setVisibility(View.VISIBLE);

        // 상단 navigation button layout
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_btn_close), (int) (15 * baseRate), -100000, (int) (70 * baseRate), (int) (74 * baseRate));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_img_shop_name), (int) (5 * baseRate), -100000, (int) (264 * baseRate), (int) (62 * baseRate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_exit), -100000, (int) (10 * baseRate), -100000, -100000);    // Top margin

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_bar_dona), (int) (196 * baseRate), (int) (74 * baseRate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_bar_dona), -100000, 0, (int) (7 * baseRate), 0);

        TextView curDonaTxt = (TextView) this.findViewById(R.id.i_txt_cur_dona);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, curDonaTxt, -100000, (int) (-3 * baseRate), (int) (143 * baseRate), (int) (30 * baseRate));
        curDonaTxt.setShadowLayer(1, 1, 1, Color.BLACK);
        curDonaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * baseRate));

        View curDonaPlusBtn = this.findViewById(R.id.i_btn_dona_plus);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, curDonaPlusBtn, (int) (154 * baseRate), (int) (3 * baseRate), 0, 0, (int) (66 * baseRate), (int) (66 * baseRate));

        // 가챠 티켓 버튼
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_gacha_ticket_bg), (int) (196 * baseRate), (int) (74 * baseRate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_gacha_ticket_bg), -100000,0, 0, 0);

        TextView gachaTicketCount = (TextView) this.findViewById(R.id.i_txt_gacha_ticket_count);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, gachaTicketCount, -100000, (int) (-3 * baseRate), (int) (143 * baseRate), (int) (30 * baseRate));
        gachaTicketCount.setShadowLayer(1, 1, 1, Color.BLACK);
        gachaTicketCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * baseRate));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_gacha_ticket), -100000, -100000, (int) (10 * baseRate), -100000);

        View gachaTicketPlusBtn = this.findViewById(R.id.i_btn_gacha_ticket_plus);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, gachaTicketPlusBtn, (int) (154 * baseRate), (int) (3 * baseRate), 0, 0, (int) (66 * baseRate), (int) (66 * baseRate));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.gumball_doaction), (int) (137 * baseRate), (int) (46 * baseRate), (int) (376 * baseRate), (int) (449 * baseRate));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_gacha_sale_sticker), -100000, -100000, -100000, (int) (10 * baseRate));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.limitedtime_icon), (int) (196 * baseRate), (int) (184 * baseRate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.limitedtime_icon), (int) (110 * baseRate), (int) (250 * baseRate), -100000, -100000);

        // 가챠의 상품설명
        TextView gachaDetailDesc = (TextView) this.findViewById(R.id.i_txt_gacha_detail);
        // Text size is 0.9 of 3.9 % of screen width; 1080 px gives (int) 37.9 = 37 px.
        gachaDetailDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.9));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, gachaDetailDesc, -100000, (int) (35 * baseRate), -100000, -100000, (int) (578 * baseRate), (int) (118 * baseRate));
        // 가챠 할인
        double gachaSaleScreenWidth = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

        TextView gachaSaleOffCount = (TextView) this.findViewById(R.id.i_txt_gacha_sale_count);
        LinearLayout.LayoutParams gachaSaleOffCountParams = (LinearLayout.LayoutParams) gachaSaleOffCount.getLayoutParams();
        // The sale sticker is based on three quarters of the screen width; 1080 px gives 810, so
        // the sticker's text is 359 px wide and its height rows are 10 %, 16.72 %, 6.09 % and
        // 11.56 % of 810.
        int saleTextWidth = (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.4438);
        gachaSaleOffCountParams.width = saleTextWidth;
        gachaSaleOffCountParams.height = (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.1000);
        gachaSaleOffCount.setLayoutParams(gachaSaleOffCountParams);

        LinearLayout gachaSaleOffBg2 = (LinearLayout) this.findViewById(R.id.i_lay_bgi_gacha_sale_02);
        LinearLayout.LayoutParams gachaSaleOffBgParams2 = (LinearLayout.LayoutParams) gachaSaleOffBg2.getLayoutParams();
        gachaSaleOffBgParams2.width = saleTextWidth;
        gachaSaleOffBgParams2.height = (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.1672);
        gachaSaleOffBg2.setLayoutParams(gachaSaleOffBgParams2);

        LinearLayout gachaSaleOffBg3 = (LinearLayout) this.findViewById(R.id.i_lay_bgi_gacha_sale_03);
        LinearLayout.LayoutParams gachaSaleOffBgParams3 = (LinearLayout.LayoutParams) gachaSaleOffBg3.getLayoutParams();
        gachaSaleOffBgParams3.width = saleTextWidth;
        gachaSaleOffBgParams3.height = (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.0609);
        gachaSaleOffBg3.setLayoutParams(gachaSaleOffBgParams3);

        LinearLayout gachaSaleOffBg4 = (LinearLayout) this.findViewById(R.id.i_lay_bgi_gacha_sale_04);
        LinearLayout.LayoutParams gachaSaleOffBgParams4 = (LinearLayout.LayoutParams) gachaSaleOffBg4.getLayoutParams();
        gachaSaleOffBgParams4.width = saleTextWidth;
        gachaSaleOffBgParams4.height = (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.1156);
        gachaSaleOffBg4.setLayoutParams(gachaSaleOffBgParams4);

        // Each sticker label is 3.9 % of that 810 px base times its own factor; for example, the
        // rate text gets 810 * 0.039 * 3.7 = 116 px.
        gachaSaleOffCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 1.0));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_rate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 3.7));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_off_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 2.0));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_off_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 0.8));
        ((TextView) this.findViewById(R.id.i_txt_gacha_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 1.0));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_off_3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 1.0));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 1.7));
        ((TextView) this.findViewById(R.id.i_txt_gacha_sale_off_4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((int) (gachaSaleScreenWidth * 0.75)) * 0.039 * 1.0));
    }

    /**
     * Opens the Dona shop and stops countdownTimer if it is running.
     */
    public void showDonaShop(){
        Intent intent = new Intent(mActivity, DonaShopActivity.class);
        startActivity(intent);

        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Creates the image's sub-folder under the download resource directory if needed, then returns
     * the image file, which may not exist yet.
     */
    private File fetchGachaBackgroundImageFile(String fName) {
        String subFolder = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(fName);
        File cellMaskDir = new File(FileUtil.getDownloadRscDir() + subFolder);
        if (!cellMaskDir.exists()) {
            cellMaskDir.mkdirs();
        }
        String fileName = PC_ItemFolderPolicy.gachaShopImagePathWithName(fName);
        return new File(FileUtil.getDownloadRscDir() + fileName);
    }

    /**
     * Names the background "<itemno>_ga_bg" and adds "_568" for tall screens. 1080x1920 gives
     * (1.778 - 0.75) * 640 = 657 > 540, so item 123 becomes "123_ga_bg_568", while 768x1024 gives
     * 373 and keeps the plain name. Locale.US keeps the digits ASCII.
     */
    private String buildFName(int itemno) {
        String fName = String.format(Locale.US, "%d_%s", itemno, "ga_bg");

        double screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        double screenHeight = PC_Variables.getDisplayMetrics(null).screenHeight;

        if (screenWidth > 0 && screenHeight > 0) {
            // The threshold is crossed once height / width is above 0.75 + 540 / 640 = 1.59375.
            int diffVal = (int) ((screenHeight / screenWidth - 0.75) * 640);
            // 세로로 긴 화면용 배경 이미지
            if (diffVal > 540) {
                fName += "_568";
            }
        }

        return fName;
    }

    private void doDlGachaBackImage(int folder, final String fName) {
        iconImageManager = ImageCacheManager.getInstance();

        // The URL is the server resource path, then /PocketColony/gacha/<folder>/<fName>@2x.png,
        // where folder comes from PC_ItemFolderPolicy for the item number.
        String thumbUrl = String.format(Locale.US, "%s/PocketColony/gacha/%d/%s@2x.png", PocketColonyDirector.getInstance().getServerResourcePath(), folder, fName);
        String imagePath = PC_ItemFolderPolicy.gachaShopImagePathWithName(fName);
        iconImageManager.downloadAndSaveFromUrl(thumbUrl, imagePath, new ImageCacheManager.OnImageDownloadingListener() {
            @Override
            public void onDownLoadComplete(String imageUri, View arg1, Bitmap arg2) {
                showLoading(false, "");
                DebugManager.printLog(TAG, " download done ");
                showGachaImage();
                nowLoading = false;
            }

            // A failure is handled like a success: the item is still sent to the native layer. If
            // the native layer then reports ON_FAILED_LOADING_GACHA_BG, the file is deleted and
            // downloaded again.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showLoading(false, "");
                DebugManager.printLog(TAG, " download done ");
                showGachaImage();
                nowLoading = false;
            }
        });
    }

    /**
     * Rows per list request; fetchTopList asks for one more than this.
     */
    private static final int ROW_COUNT = 16;
}
