/*
 * Runs the lucky-bag shop screen: a row of seven group placeholders, a paged top list of bags
 * loaded through LuckyBagThread, and a detail area for the selected bag showing its description,
 * remaining count and a cached background image. Choosing a group clears the selection and calls
 * fetchTopList, which sends the response to the native layer through JNIInterface.set; the adapter
 * is built later, in onRequestUiAction, which also selects the first entry. A purchase runs
 * doAction, then getGachaWithDona's confirm dialog, then the positive button in
 * handlePopupButtons, then turnGachaWithDona, whose result is stored and shown when
 * ON_PURCHASE_COMPLETE is handled. The selected bag (item), topList, the two indices and the
 * isDonaShop flag are shared by all these paths, and most methods assume a bag is already
 * selected.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import jp.elbeza.pocketcolony.jni.data.GachaShopM;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.GachaCollectionActivity;
import kr.elbeza.minime.activity.adapter.CommonItemsAdapter;
import kr.elbeza.minime.activity.adapter.ShopGroupAdapter;
import kr.elbeza.minime.activity.adapter.ShopItemsAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.luckybag.LuckyBagM;
import kr.elbeza.minime.service.luckybag.LuckyBagThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.CommonShopList;
import kr.elbeza.minime.view.PagingListView;

/**
 * Specialises AbstractShopUIHandler for lucky bags; it returns false from the shop-mode,
 * modification, inventory and presentable hooks.
 */
public class LuckyBagShopUIHandler extends AbstractShopUIHandler {

	
	private static final String TAG = LuckyBagShopUIHandler.class.getSimpleName();
	
	/**
	 * The selected bag, set by topListClicker.onItemSelected and reloadRestBagNum; the purchase,
	 * collection, price and image methods dereference it without a null check.
	 */
	private LuckyBagM.ListResultData.list item;
	/**
	 * The last successful list response, serialized whole and passed to the native layer with
	 * SET_TOPLIST_ADAPT_START.
	 */
	private LuckyBagM.ListResultData luckybag;
	/**
	 * Created in initScreen before super.initScreen runs, so isShoppingListEmpty and
	 * getPurchaseList can be called from that point on.
	 */
	private CommonItemM.CommonItemList shoppingList;
	/**
	 * Buy result kept by onSuccessGacha until ON_PURCHASE_COMPLETE passes it to makeShowGachaItem.
	 */
	private LuckyBagM.BuyResultData luckyBagResultModel;
	
	/**
	 * One entry per bag. It is null while a group is loading, and fetchTopList refills the same
	 * object in place so an adapter that already holds it sees the new entries.
	 */
	private List<ShopItemsAdapter.ShopItemsListVo> topList;
	/**
	 * Null until a completion action builds it; groupClicker resets it to null so each group gets
	 * a new adapter.
	 */
	private ShopItemsAdapter topListAdapter;
	
	/**
	 * Text size as a fraction of screen width, for example a 720 px wide screen gives (int)(720 *
	 * 0.039) = 28 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	private Bundle bundle;
	
	/**
	 * -1 means no bag is selected; doAction and reloadRestBagNum return early when the index is
	 * outside topList.
	 */
	private int currentTopListIndex;
	
	/**
	 * 0xFF is 255 (opaque) and 0x64 is 100; the literal 100 passed to setButtonAlpha on page and
	 * group changes equals the non-selected value.
	 */
	private final int BTN_ALPHA_SELECTED = 0xFF;
	private final int BTN_ALPHA_NON_SELECTED = 0x64;
	
	/**
	 * True after the not-enough-dona prompt or the dona-plus button. While it is set, detail taps
	 * and reload taps are ignored and the positive popup button does not buy. getGachaWithDona
	 * clears it when the price is affordable, and onActivityResult clears it for request 37776.
	 */
	private boolean isDonaShop = false;
	/**
	 * Set by onSuccessGacha and cleared by onFailGacha; ON_GACHA_COMPLETE opens the harvest dialog
	 * only while it is true.
	 */
	private boolean isSuccess = false;

	private PagingListView groupListView;
	/**
	 * Set to -1 before a forced reselect, because groupClicker ignores an index equal to this
	 * value.
	 */
	private int currentGroupIndex;

	/**
	 * Bag id of the count request in flight, compared on response so that a reply for a bag that
	 * is no longer selected is dropped.
	 */
	private int loading_selecting_bagid = 0;

	/**
	 * Non-null while the reload button is cooling down; ReloadTimerTask sets it back to null,
	 * which allows the next cooldown.
	 */
	private Timer mTimer;
	private ReloadTimerTask timerTask = null;
	
	private boolean isGachaDataOK = false;
	/**
	 * True from the start of downloadGachaBackImage until the image is ready, the download fails,
	 * or ON_DOWNLOAD_WITH_KEY_COMPLETE is handled.
	 */
	private boolean nowLoading = false;
	
	/**
	 * Set on the first bag selection and never reset in this file; the collection button ignores
	 * taps until then.
	 */
	private boolean isSelected = false;
	
    private CommonShopList.ShopListAnimateListener mShopListEventListener;
    
    /**
     * 60 * 10 * 1000 = 600000 ms, ten minutes; a cached background older than this is downloaded
     * again.
     */
    private final static long FILE_EXPIRE = 60 * 10 * 1000;

	
	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_lucky;
	}
	
	@Override
	protected void doExit() 
	{
		// inShopMode is set before goBackScreen so the base class sees it while leaving.
		inShopMode = true;
		goBackScreen();
	}

	@Override
	protected boolean isShoppingListEmpty() {
		// The list is empty when its size is zero or less.
		return shoppingList.size() <= 0 ? true : false;
	}
	
	@Override
	protected CommonItemM.CommonItemList getPurchaseList() {
		// Returns null rather than an empty list when nothing is queued.
		return shoppingList.size() <= 0 ? null:shoppingList;
	}

	/**
	 * Sends the native layer the default shop info (kyotaiNo and gachaNo 0, lucky-bag flag) and
	 * wires both list listeners, then loads group 0.
	 */
	@Override
	protected void initList() {
		GachaShopM gachaShop = new GachaShopM();

		gachaShop.kyotaiNo = 0;
		gachaShop.gachaNo = 0;
		gachaShop.isLuckyBag = true;

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(gachaShop));

		groupListView = commonShopList.getGroupListView();
		groupListView.setListener(groupClicker);
		groupListView.setItemSelected(0, true);

		commonShopList.getTopListView().setListener(topListClicker);
		
		// Resetting to -1 is required: otherwise groupClicker's equal-index guard could skip the
		// initial load of group 0.
		currentGroupIndex = -1;
		groupClicker.onItemSelected(0, 0, true);
		
		isDonaShop = false;
	}

	/**
	 * Fills the group strip with seven null entries; ShopGroupAdapter gets the mode 1 and
	 * PC_Variables.commonShopGroupItems.
	 */
	@Override
	protected void setGroupList() {
		ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
		
		for (int i = 0; i < 7; i++) {
			groupList.add(null);
		}

		commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems));
	}

	@Override
	protected void clearShoppingList() {
		shoppingList.clear();
	}
	
	
	@Override
	public void onResume() {
		registerLayerActionListener();
		
		super.onResume();
	}

	@Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        // Created lazily and reused on later calls.
        if (mShopListEventListener == null) {
            mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
                @Override
                public void onChange() {
					commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);

					// The current index is saved and set to -1 before calling groupClicker;
					// otherwise the equal-index guard returns false and the group would not reload
					// after the list animation.
					int groupId = currentGroupIndex;
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0, groupId, true);
                }
            };
        }
        return mShopListEventListener;
    }

	/**
	 * Handles top-list paging and item taps. A page change asks fetchTopList for data only if that
	 * page has unloaded entries, and it hides the detail, dims the buttons and clears the native
	 * default image.
	 */
	private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int newPage, int oldPage, int itemCnt) {
			fetchTopList(newPage, currentGroupIndex);

			hideGachaInfo();
			setButtonAlpha(100);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
		}

		@Override
		public boolean onItemSelected(int groupIndex, int itemIndex, boolean isUserAction) {
			// A tap is handled only when the index falls inside topList and the entry carries a
			// bag in userdata; the method returns false otherwise, so the selection stays
			// unchanged.
			if (itemIndex >= 0 && topList != null && itemIndex < topList.size()) {
				item = (LuckyBagM.ListResultData.list) topList.get(itemIndex).userdata;

				if (item == null) {
					return false;
				}

				currentTopListIndex = itemIndex;

				commonShopList.setDisplayText(item.title);
				
				TextView textRestNum = (TextView) findViewById(R.id.i_txt_rest_num);
				// A count of 3 shows f_luckybag_rest_num formatted with 3 in brown; a count of 0
				// or less shows the sold-out string in red.
				if (item.remainCount > 0) {
					textRestNum.setText(getString(R.string.f_luckybag_rest_num, item.remainCount));
					textRestNum.setTextColor(Color.parseColor("#6D493B"));
				} else {
					((TextView) findViewById(R.id.i_txt_rest_num)).setText(getString(R.string.l_luckybag_soldout));
					textRestNum.setTextColor(0xFFFF0000);
				}
				
				((FrameLayout) findViewById(R.id.i_lay_rest_num)).setVisibility(View.VISIBLE);

				showGachaDetailInfo(false);
				// Enables the collection button's click handler from now on.
				isSelected = true;
				Util.checkMaintenance(mActivity, null);
				
				// Runs after item is assigned because the download path and file name are built
				// from item.bagid.
				downloadGachaBackImage();
				return true;
			}

			return false;
		}
	};

	/**
	 * Handles group taps. A negative index, or the same index as the current one, returns false
	 * and does nothing.
	 */
	private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int newPage, int oldPage, int itemCnt) {
		}

		@Override
		public boolean onItemSelected(int listIndex, int newSelected, boolean isUserAction) {
			if (newSelected < 0 || currentGroupIndex == newSelected) return false;

			if (currentGroupIndex != newSelected) {
				hideGachaInfo();
				setButtonAlpha(100);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
			}

			currentGroupIndex = newSelected;

			// With topList null, fetchTopList skips its loaded-page check and always issues a
			// request.
			topList = null;
			topListAdapter = null;

			currentTopListIndex = -1;
			commonShopList.setDisplayText("");
			// Placeholder adapter built from getLoadingList(2); it stays until a completion action
			// finds topListAdapter null and installs a real adapter.
			commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2), 2, PC_Variables.commonShopItemsPerLine, false, iconImageManager));

			fetchTopList(0, currentGroupIndex);

			return true;
		}
	};

	/**
	 * isBuyAll is not used. The method requires a selected bag in range that is not sold out, then
	 * opens the confirm or not-enough-dona dialog through getGachaWithDona.
	 */
	@Override
	protected void doAction(boolean isBuyAll) {
		if (currentTopListIndex < 0 || currentTopListIndex >= topList.size()) {
			return;
		}

		if (item == null) {
			return;
		}

		// Sold-out is judged from the locally cached remainCount, which selection, refresh and
		// purchase responses keep updated.
		if (item.remainCount <= 0) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_luckybag_buy), getString(R.string.m_luckybag_buy_fail_soldout)));
			return;
		}

		FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.LUCKYBAG_MAIN_TOUCH, "buy", "", "", item.bagid);

		doActionBuyGacha();
	}
	
	private void doActionBuyGacha() {
		getGachaWithDona();
	}
	
	/**
	 * Shows the selected bag's description and title and restores full button alpha. With
	 * updateDonaFlag set, it also rewrites the balance text, hiding the dona layout during the
	 * update and showing it again.
	 */
	public void showGachaDetailInfo(boolean updateDonaFlag)
	{
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setText(item.bagdesc);
		
		setButtonAlpha(BTN_ALPHA_SELECTED);
		
		((TextView) findViewById(R.id.i_txt_gacha_name)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.i_txt_gacha_name)).setText(item.title);
		
		if(updateDonaFlag)
		{
			((FrameLayout) findViewById(R.id.i_lay_dona)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
			((FrameLayout) findViewById(R.id.i_lay_dona)).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideGachaInfo()
	{
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets the background alpha (0 to 255) of the collection and action buttons; the collection
	 * button is hidden and shown again around the change.
	 */
	public void setButtonAlpha(int val)
	{
		((Button) findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(val);
		((Button) findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.VISIBLE);
		
		((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(val);
	}
	
	/**
	 * Requires item to be non-null.
	 */
	public int getGachaPrice() {
		return item.price;
	}

	@Override
	protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> shoppingItemList) {
		// Only clears the adapter's selection, so topListAdapter must already exist when the base
		// class calls this.
		topListAdapter.clearSelection(true);
	}

	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> shoppingItemList) {
	}

	@Override
	protected String getTitle() {
		return getString(R.string.l_gacha);
	}

	@Override
	protected PC_Variables.ITEM_TYPE getBuyItemType() {
		// No item type is given for lucky-bag purchases.
		return null;
	}

	/**
	 * Handles the action ids listed below and passes every other id to the base class.
	 */
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionType, Object ... values) {
		DebugManager.printLog(TAG, "FlurryManagerLog(LuckyBagShopUIHandler) onRequestUiAction : action = " + actionType);
		
		switch(actionType)
		{
			// After a turn ends, the harvest dialog reuses the bundle filled by makeShowGachaItem,
			// and the detail is shown again with a refreshed balance.
			case ON_GACHA_COMPLETE:
				if(isSuccess)
				{
					showDialog(AbstractCommonDialog.DID_HARVEST, bundle);
				}
					
				hideGachaInfo();
				
				showGachaDetailInfo(true);
			break;
				
			case ON_TOPLIST_ADAPT_COMPLETE:
				if(topListAdapter == null)
				{
					// The adapter wraps topList directly, so later in-place refills by
					// fetchTopList appear after notifyDataSetChanged.
					topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, 2, PC_Variables.commonShopItemsPerLine, true, iconImageManager, true);
					commonShopList.getTopListView().setAdapter(topListAdapter);
				}
		        else
		        {
		        	topListAdapter.notifyDataSetChanged();
		        }
				
				// The first entry is marked selected and topListClicker is called, so the detail
				// updates as it would for a tap; an empty or null list leaves nothing selected.
				if(topList != null && topList.size() > 0)
				{
					topList.get(0).selected = true;
					topListClicker.onItemSelected(0,0, true);
				}
			break;
			
			case ON_DOWNLOAD_WITH_KEY_COMPLETE:
				
				// Clears the flag set when downloadGachaBackImage started.
				nowLoading = false;
	
				if(topListAdapter == null)
				{
					topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, 2, PC_Variables.commonShopItemsPerLine, true, iconImageManager, true);
					commonShopList.getTopListView().setAdapter(topListAdapter);
				}
		        else
		        {
		        	// The page count is recomputed because a refill can change the list size.
		        	topListAdapter.reCalculatePageNum();
		         	topListAdapter.notifyDataSetChanged();
		        }
				
				// Unlike ON_TOPLIST_ADAPT_COMPLETE, this branch selects entry 0 without checking
				// the list size first.
				topList.get(0).selected = true;
				topListClicker.onItemSelected(0,0, true);
			break;
			
			case ON_PURCHASE_COMPLETE:
				// Shows the result stored by onSuccessGacha, not data carried by the action.
				makeShowGachaItem(luckyBagResultModel);
			break;

			case ON_DOWNLOAD_COMPLETE:
				// Opens the collection screen for the selected bag with the same flags as
				// callGachaCollList but without preloaded collection data; the result returns
				// under request code 37690.
				showLoading(false, "");
				
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
				
				intent.putExtra("ba_direct", true);				
				intent.putExtra("ba_gacha_colle", true);
				intent.putExtra("ba_lucky_colle", true);
				intent.putExtra("gacha_percent_button", true);
				intent.putExtra("from_lucky_back_type", 4);
				intent.putExtra("ba_gacha_no", item.bagid);
				
				mActivity.startActivityForResult(intent, 37690);
			break;
					
			
			default:
				super.onRequestUiAction(actionType, values);
			break;
		}
		
	}
	
	/**
	 * Compares price with the total dona. For example, a price of 300 with a balance of 200 opens
	 * the not-enough dialog tagged 37686 and sets isDonaShop; with a balance of 500 it opens the
	 * purchase confirm dialog and clears the flag, so the positive button then buys.
	 */
	public void getGachaWithDona() {
		if (getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37686));
			isDonaShop = true;
		} else {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase_02), getString(R.string.m_want_to_purchase_02, getGachaPrice()), 2));
			isDonaShop = false;
		}
	}
	
	/**
	 * Decides whether a page needs data, then requests the full bag list. The page size is
	 * commonShopItemsPerLine * 2, for example 4 per line makes page 2 cover indices 16 to 23. The
	 * request does not take the page or group, and the response replaces every entry.
	 */
	private void fetchTopList(int page, int group)
	{
		// When topList is null there is nothing to check, so the request always goes out.
		if (topList != null) {
			int startIndex = page * (PC_Variables.commonShopItemsPerLine * 2);
            int endIndex = startIndex + (PC_Variables.commonShopItemsPerLine * 2);
            
            boolean needDownload = false;

            for (int i = startIndex; i < endIndex; i++) {
                if (i < topList.size()) {
                    if (topList.get(i).loaded == false) {
                        needDownload = true;
                        break;
                    }
                } else {
                    // Stopping at the first index past the list end means a short last page counts
                    // as loaded if its existing entries are.
                    break;
                }
            }
            
            if (!needDownload) {
            	return;
            }
		}

		LuckyBagThread.list(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The response is applied inside runOnUiThread, so list and view changes happen on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							
							luckybag = (LuckyBagM.ListResultData)result.getResultData();
							
							// A successful response with a null list leaves topList untouched and
							// sends nothing to the native layer.
							if(luckybag.list != null)
							{								
								if(topList == null)
									topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
								else
									topList.clear();
								 
								// Entries from each response replace the contents of topList,
								// keeping the same list object. The price is shown as the subtitle.
								for (LuckyBagM.ListResultData.list each : luckybag.list)
								{
									ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo();
									
									// The image path comes from the bag id, and the bag object is
									// kept as userdata, which topListClicker and reloadRestBagNum
									// cast back.
									vo.setData(PC_ItemFolderPolicy.luckybagShopImagePathWithId(each.bagid),null, each);
									vo.subtitle = String.valueOf(each.price);
									
									topList.add(vo);
								}
								
								// Resets the native shop info to the zero defaults before handing
								// over the new list.
								GachaShopM gachaShop = new GachaShopM();

								gachaShop.kyotaiNo = 0;
								gachaShop.gachaNo = 0;
								gachaShop.isLuckyBag = true;
								
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(gachaShop));

								DebugManager.printLog("[marlow] ==== luckybag top info ==== : " + PocketColonyDirector.getInstance().makeStringWithObjValue(luckybag));
								
								// Sends the full response to the native layer. The adapter is
								// created afterwards in onRequestUiAction on
								// ON_TOPLIST_ADAPT_COMPLETE, not here.
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOPLIST_ADAPT_START.value(),
										PocketColonyDirector.getInstance().makeStringWithObjValue(luckybag) );
								
							}
							
						} else {
							Bundle b = NotificationDialog.makeBundle(getString(R.string.l_network_error), getString(R.string.m_server_request_fail));
							// Tagging with DID_NOTIFICATION_LUCKYBAG_LIST_ERROR makes
							// handlePopupButtons leave the screen through onBackPressed when the
							// dialog is dismissed.
							b.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_LUCKYBAG_LIST_ERROR);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
						}
					}
				});
			}
		}
		);

	}
	
	/**
	 * Shows the loading message and buys item.bagid. Success needs both a successful result and
	 * non-null userData; any other outcome, including success with null userData, goes to
	 * onFailGacha.
	 */
	public void turnGachaWithDona() {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_luckybag_buy_loading));
		
		LuckyBagThread.buy(item.bagid, new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object userData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && userData != null) {
							LuckyBagM.BuyResultData resultData = (LuckyBagM.BuyResultData) userData;
							
							onSuccessGacha(resultData, false);
							
							String resultStr = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData);
							// Renames the top-level key in the serialized text: every literal
							// {"data": becomes {"resultData":, so {"data":{...}} is sent as
							// {"resultData":{...}}.
							resultStr = resultStr.replace("{\"data\":", "{\"resultData\":");
							
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), resultStr);
							
							return;
						}

						onFailGacha(result);
					}
				});
			}
		});

	}

	/**
	 * useFade is not used. The server's remainCount is written back into item so the next doAction
	 * sold-out check uses it, and the label is redrawn with the same rules as a selection.
	 */
	public void onSuccessGacha(LuckyBagM.BuyResultData res, boolean useFade) {
		isSuccess = true;
		
		//--저장
		luckyBagResultModel = res;
		item.remainCount = res.remainCount;
		
		TextView textRestNum = (TextView) findViewById(R.id.i_txt_rest_num);
		if (res.remainCount > 0) {
			textRestNum.setText(getString(R.string.f_luckybag_rest_num, res.remainCount));
			textRestNum.setTextColor(Color.parseColor("#6D493B"));
		} else {
			((TextView) findViewById(R.id.i_txt_rest_num)).setText(getString(R.string.l_luckybag_soldout));
			textRestNum.setTextColor(0xFFFF0000);
		}

		showGachaDetailInfo(true);
	}

	/**
	 * Hides loading, shows the server message or the default failure text when there is none, and
	 * re-enables the UI that the positive-button handler disabled before buying.
	 */
	public void onFailGacha(JsonResultModel jsonResult) {
		isSuccess = false;
		
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		
		// F:제목, D:메시지
		String description = null;
		if (jsonResult != null && jsonResult.getMessage() != null) {
			description = jsonResult.getMessage();
		} else {
			description = getString(R.string.m_luckybag_buy_fail);
		}

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_luckybag_buy_fail), description);

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	}
	
	/**
	 * The bundle is created once and reused, so each purchase overwrites content.
	 * POP_REQ_GACHA_CONFIRMED makes the confirm or close button re-enable the UI in
	 * handlePopupButtons.
	 */
	public void makeShowGachaItem(LuckyBagM.BuyResultData res) {
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
		
		if(bundle == null)
		{
			bundle = new Bundle();
		}
		
		bundle.putSerializable("content", res);
		bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
		showDialog(AbstractCommonDialog.DID_LUCKYBAG_RESULT, bundle);
	}
	
	@Override
	protected void onChangingToNormalMode() {
		DebugManager.printLog("-------- onChangingToNormalMode -------");
		super.onChangingToNormalMode();

		// 강제 초기화.
		commonShopList.setActionMode(1);
		commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);	
		commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);

		// 남은 개수 정보 숨김
		((FrameLayout) findViewById(R.id.i_lay_rest_num)).setVisibility(View.GONE);
	}
	
	/**
	 * This hook and those below return constants or do nothing, switching off the base class's
	 * inventory, present, shop-mode, modification and change-tracking paths for this screen.
	 */
	@Override
	protected boolean needToCheckShopInventory() {
		return false;
	}

	@Override
	protected boolean needToCheckPresentable() {
		return false;
	}

	@Override
	protected boolean supportShopMode()
	{
		return false;
	}

	@Override
	protected boolean supportModification() {
		return false;
	}

	@Override
	protected boolean hasDataChanged() {
		return false;
	}

	@Override
	protected void onCancelChanges() {
	}

	@Override
	protected void onCancelShopMode() {
	}

	@Override
	public void reloadData() {
		
	}
	
	/**
	 * Sets the balance text, positions the detail layout, dims both buttons to 100, and wires the
	 * collection, detail and reload listeners. It creates shoppingList before super.initScreen,
	 * then starts BGM 4 and hides the present button.
	 */
	@Override
	public void initScreen(Bundle savedInstanceState) {
		
		// 보유 돈 설정.
		PocketColonyDirector.getInstance();
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");

		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)findViewById(R.id.i_lay_gacha_detail).getLayoutParams();
		
		// Screens narrower than 540 px get a 36-unit top margin, wider ones 66 units, scaled by
		// scaledDensity; for example a width of 480 with scaledDensity 1.5 gives (int)(36 * 1.5) =
		// 54 px.
		if(PC_Variables.displayMetrics.screenWidth < 540)
			fl.topMargin = (int)(36.0f * PC_Variables.displayMetrics.scaledDensity);
		else
			fl.topMargin = (int)(66.0f * PC_Variables.displayMetrics.scaledDensity);
		
		((LinearLayout) findViewById(R.id.i_lay_gacha_detail)).setLayoutParams(fl);
		
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.GONE);
		
		((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);
		((Button) findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);

		((Button) findViewById(R.id.i_btn_gacha_collection)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until a bag has been selected at least once, since the handler reads
				// item.bagid.
				if (isSelected == true)
				{
					DebugManager.printLog(TAG, " item Bag Id = " + item.bagid );
					FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.LUCKYBAG_MAIN_TOUCH, "itemlist", "", "", item.bagid);
	
					callGachaCollList(true);
				}	
			}
		});

		((LinearLayout) findViewById(R.id.i_lay_gacha_detail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the detail area starts the purchase flow unless the not-enough-dona
				// state is active.
				if(isDonaShop == false)
				{
					LuckyBagShopUIHandler.this.doAction(false);
				}
			}
		});
		
		registerLayerActionListener();
		shoppingList = new CommonItemM.CommonItemList();
		
		super.initScreen(savedInstanceState);
		
		SoundEffectManager.getInstance().playBgm(4);
		
		// 럭키백에서는 선물 버튼 필요 없음
		commonShopList.hideButton(R.id.i_btn_present);

		
		Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDonaShop == false)
				{
					// The refresh is ignored while isDonaShop is set.
					reloadRestBagNum();
				}
			}
		});
	}
	
	/**
	 * Loads the collection for item.bagid and, on success with a non-empty item list, stores the
	 * items in PocketColonyDirector and starts GachaCollectionActivity with the preloaded data
	 * under request 37690. A failure shows the server's error message.
	 */
	public void callGachaCollList(boolean isShowLoading)
	{
		SoundEffectManager.getInstance().playSoundEffects(0);
		
		showLoading(true, getString(R.string.m_loading_article));
		
		LuckyBagThread.coll(item.bagid, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						showLoading(false, "");

						if (result.success) {
							GachaM.CollectionResultData colleData = (GachaM.CollectionResultData)result.getResultData();
							
							if(colleData.items == null || colleData.items.isEmpty())
							{
								// A null or empty collection returns without any dialog; loading
								// was already hidden above.
								return;
							}

							// 서버 아이템 리스트 저장.
							PocketColonyDirector.getInstance().setArrayListObject(colleData.items);

							Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
							
							intent.putExtra("ba_direct", true);
							intent.putExtra("ba_gacha_colle_load", colleData);
							
							intent.putExtra("ba_gacha_colle", true);
							intent.putExtra("ba_lucky_colle", true);
							intent.putExtra("gacha_percent_button", true);
							intent.putExtra("from_lucky_back_type", 4);
							intent.putExtra("ba_gacha_no", item.bagid);
												
							mActivity.startActivityForResult(intent, 37690);
						} else {
							Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
						}
					}
				});
			}
		});

		if(isShowLoading)
			showLoading(true, getString(R.string.m_loading_article));
	}

	@Override
	public boolean handleButtons(View view) {
		// The dona-plus button sets isDonaShop before the base class handles it; the close button
		// is only logged here.
		if (view.getId() == R.id.i_btn_dona_plus) {
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.LUCKYBAG_MAIN_TOUCH, "dona", "", "", -1);
			isDonaShop = true;
		} else if (view.getId() == R.id.i_btn_close) {
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.LUCKYBAG_MAIN_TOUCH, "close", "", "", -1);
		}

		return super.handleButtons(view);
	}

	/**
	 * Tests are checked in order. Any view in the dialog tagged 37686 goes to the base class; the
	 * buy-with-dona button re-runs the price check; the positive button buys; the confirm or close
	 * buttons redisplay the detail; and the list-error dialog leaves the screen. Anything else
	 * falls through to handleButtons.
	 */
	@Override
	public boolean handlePopupButtons(View view, int buttonsId, Object userdata) {
		DebugManager.printLog("--------- LuckyBagShopUIHandler handlePopupButtons ----------" + String.format("%X", view.getId()));
		if(buttonsId == 37686) {
			return super.handlePopupButtons(view, buttonsId, userdata);
		}
		else if(view.getId() == R.id.i_btn_gacha_buy_dona)
		{
			getGachaWithDona();
			return false;
		} 
		else if (view.getId() == R.id.i_btn_positive) {
			DebugManager.printLog(TAG, "Buy button clicked");
			
			// 구매 처리.
			if(isDonaShop == false)
			{
				// The UI is disabled, the detail hidden and SET_GACHA_TURN sent before the
				// request; onFailGacha or the result dialog's close button enables the UI again.
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);

				hideGachaInfo();

				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
				turnGachaWithDona();
			}
			return false;
		} 
		else if(view.getId() ==  R.id.i_btn_confirm || view.getId() ==  R.id.i_btn_close) {
			if(buttonsId == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED)
			{
				// Only the purchase-result dialog re-enables the UI; other notifications just
				// redisplay the detail.
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			
			showGachaDetailInfo(false);
			return false;
		} 
		else if(buttonsId == AbstractCommonDialog.DID_NOTIFICATION_LUCKYBAG_LIST_ERROR) {
			onBackPressed();
			return false;
		}

		return super.handleButtons(view);
	}

	/**
	 * Ends the reload cooldown. The Timer runs this on its own thread, so it posts to a Handler
	 * created when the task was constructed (inside runOnUiThread in reloadRestBagNum); that
	 * Handler re-enables the button and clears mTimer so a later refresh can start a new cooldown.
	 */
	private class ReloadTimerTask extends TimerTask {
		private Handler handler = new Handler();

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DebugManager.printLog("------------ ReloadTimerTask ------------");
					
					Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
					btn.setBackgroundResource(R.drawable.btn_rld_x);
					btn.setEnabled(true);
					
					mTimer = null;
				}
			});
		}
	}

	/**
	 * Re-reads the selected bag, records its id and disables the reload button, then requests the
	 * count. A failed response re-enables the button at once; a successful one keeps it disabled
	 * for a 5000 ms cooldown.
	 */
	private void reloadRestBagNum() {
		if (currentTopListIndex < 0 || currentTopListIndex >= topList.size()) {
			return;
		}
		
		item = (LuckyBagM.ListResultData.list) topList.get(currentTopListIndex).userdata;
		if (item == null) {
			return;
		}
		
		FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.LUCKYBAG_MAIN_TOUCH, "refresh", "", "", item.bagid);
		
		final Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
		btn.setBackgroundResource(R.drawable.btn_rld_on);
		btn.setEnabled(false);

		loading_selecting_bagid = item.bagid;
		
		LuckyBagThread.count(item.bagid,
				new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.success) {

									// 응답 전에 선택이 바뀌었으면 무시
									if (topList == null || currentTopListIndex < 0 || currentTopListIndex >= topList.size()
											|| loading_selecting_bagid != ((LuckyBagM.ListResultData.list) topList.get(currentTopListIndex).userdata).bagid)
									{
										return;
									}
									
									LuckyBagM.CountResultData res = (LuckyBagM.CountResultData) result.getResultData();
									
									int remainCount = res.remainCount;
									item.remainCount = remainCount;
									

									TextView textRestNum = (TextView) findViewById(R.id.i_txt_rest_num);
									if (remainCount > 0) {
										textRestNum.setText(getString(R.string.f_luckybag_rest_num, remainCount));
										textRestNum.setTextColor(Color.parseColor("#6D493B"));
									} else {
										((TextView) findViewById(R.id.i_txt_rest_num)).setText(getString(R.string.l_luckybag_soldout));
										textRestNum.setTextColor(0xFFFF0000);
									}

									// The timer is created only when none is pending, so one
									// cooldown runs at a time.
									if (mTimer == null) {
										mTimer = new Timer(true);
										timerTask = new ReloadTimerTask();
										mTimer.schedule(timerTask, 5000);
									}
								} else {
									Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
									btn.setBackgroundResource(R.drawable.btn_rld_x);
									btn.setEnabled(true);
								}
							}
						});
					}
				});
	}
	
	/**
	 * Builds "<bagId>_lb_bg", adding "_568" when hp = 640 * (height / width - 0.75) exceeds 540,
	 * which means height / width above 1.59375. For example 720x1280 gives 640 * 1.0278 = 657, so
	 * the suffix is added; 768x1024 gives 373, so it is not.
	 */
	private String buildFName(int bagId) {
		String fileNm =  String.format(Locale.US, "%d_%s", bagId, "lb_bg");
		
		double width = PC_Variables.getDisplayMetrics(null).screenWidth;
		double height = PC_Variables.getDisplayMetrics(null).screenHeight;
		double hp = 640.0 * (height / width - 0.75);
		
		if (width > 0 && height > 0) {
			if ((int) hp > 540) {
				// 568h 디바이스.
				fileNm = fileNm + "_568";
			}
		}
		
		DebugManager.printLog("--------------- w = " + width + " h = " + height + " hp = " + hp + " --------------");
		DebugManager.printLog("--------------- path = " + fileNm + " --------------");
		
		return fileNm;
	}
	
	/**
	 * Resolves the background file under the download resource directory and creates its parent
	 * directory with a single mkdir when the file is missing.
	 */
	private File fetchLuckeyBackgroundImageFile(String fileName) {
		String path = PC_ItemFolderPolicy.luckybagShopBgImagePathWithName(fileName);
		File file = new File(FileUtil.getDownloadRscDir() + path);
		if (!file.exists())
			file.getParentFile().mkdir();
		
		path = PC_ItemFolderPolicy.luckybagShopBgImagePathWithName(fileName);
		file = new File(FileUtil.getDownloadRscDir() + path);
		
		
		return file;
	}
	
	/**
	 * Uses the cached background when it exists and is no older than FILE_EXPIRE; otherwise it
	 * downloads the image. For example, a file modified 11 minutes ago is 660000 ms old, which is
	 * more than 600000, so it is downloaded again. Either path hides loading and calls
	 * showGachaImage once the file is ready.
	 */
	public void downloadGachaBackImage() {
		isGachaDataOK = false;
		nowLoading = true;
		
		int fGroup = item.bagid;
		int folderGroup = PC_ItemFolderPolicy.folderGroupWithNumber(fGroup);
		String fn = buildFName(item.bagid);
		File checkImageFile = fetchLuckeyBackgroundImageFile(fn);
		
		long currentTime = System.currentTimeMillis();
		long fileModifyTime = 0;
		
		if (checkImageFile.exists()) {
			fileModifyTime = checkImageFile.lastModified();
		}
		
		showLoading(true, "");
			
		if(checkImageFile.exists() ==  false || (checkImageFile.exists() && currentTime - fileModifyTime > FILE_EXPIRE))
		{
			DebugManager.printLog(TAG, "donwload new or download again : " + checkImageFile.getAbsolutePath()); 
			doDlGachaBackImage(folderGroup, fn);
		}
		else
		{
			DebugManager.printLog(TAG, "exists : " + checkImageFile.getAbsolutePath()); 
			showLoading(false, "");
			showGachaImage();
			nowLoading = false;
			DebugManager.printLog(TAG, " use exist file. " );
		}
	}
	
	private void doDlGachaBackImage(int bagId, String fileName)
	{
		iconImageManager = ImageCacheManager.getInstance();
		String imageUrl =  String.format(Locale.US, "%s/PocketColony/images/luckybag/%d/%s@2x.png", PocketColonyDirector.getInstance().getServerResourcePath(), bagId, fileName);
		String savePath = PC_ItemFolderPolicy.luckybagShopBgImagePathWithName(fileName);
		
		iconImageManager.downloadAndSaveFromUrl(imageUrl, savePath, new ImageCacheManager.OnImageDownloadingListener() {
			
			@Override
			public void onDownLoadComplete(String imageUri, View view, Bitmap loadedImage) {
				showLoading(false, "");
				DebugManager.printLog(TAG, " download done ");
				showGachaImage();
				nowLoading = false;
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed download hides loading and shows the common server error; the image is
				// not sent to the native layer.
				showLoading(false, "");

				Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error));
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
				nowLoading =  false;
				isGachaDataOK = false;
				
			}
		});
	}
	
	public void showGachaImage() {
		// Unlike the zero defaults sent in initList and fetchTopList, this sends gachaNo set to
		// the selected bag id.
		GachaShopM gachaShop = new GachaShopM();

		gachaShop.kyotaiNo = 0;
		gachaShop.gachaNo = item.bagid;
		gachaShop.isLuckyBag = true;

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(gachaShop));
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 37776 clears isDonaShop and is consumed here; every other code goes to the base
		// class.
		if(requestCode == 37776)
		{
			isDonaShop = false;
			return true;
		} 
		else
			return super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void fitLayout() 
	{
		// Positions and sizes the top bar, balance, detail, name, rest-count and reload views,
		// scaling design units by mFactorSW or by screen width; -100000 is passed through to
		// LayoutUtil as given.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_close),
				(int) (15.0 * mFactorSW), (int) (8.0 * mFactorSW), -100000, -100000,
				(int) (70.0 * mFactorSW), (int) (74.0 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona),
				(int) (196.0 * mFactorSW), (int) (74.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bar_dona),
				-100000, (int) (0.0 * mFactorSW), (int) (7.0 * mFactorSW), (int) (0.0 * mFactorSW));
		
		TextView text = (TextView) findViewById(R.id.i_txt_cur_dona);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, text,
				-100000, (int) (-3.0 * mFactorSW), (int) (143.0 * mFactorSW), (int) (30.0 * mFactorSW));
		
		text.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		
		// setTextSize with unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels.
		text.setTextSize(0, (int)(22.0 * mFactorSW));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_dona_plus),
				(int) (154.0 * mFactorSW), (int) (3.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (66.0 * mFactorSW), (int) (66.0 * mFactorSW));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_gacha_detail),
				-100000, (int) (33.0 * mFactorSW), -100000, -100000, (int) (500.0 * mFactorSW), (int) (300.0 * mFactorSW));
		
		TextView txt = (TextView) findViewById(R.id.i_txt_gacha_detail);
		
		txt.setTextSize(0, (int)(PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_detail), (int) (7.0 * mFactorSW), (int) (7.0 * mFactorSW), -100000, (int) (500 * mFactorSW));
	
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_name),
				(int) (15.0 * mFactorSW), -100000, -100000, (int) (432 * mFactorSW), (int) (365.0 * mFactorSW), (int) (46.0 * mFactorSW));
		
		txt = (TextView) findViewById(R.id.i_txt_gacha_name);
		txt.setTextSize(0, (int)(PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_rest_num), -100000, -100000,
				(int) (15.0 * mFactorSW), (int) (432 * mFactorSW), (int) (240.0 * mFactorSW), (int) (46.0 * mFactorSW));
		
		txt = (TextView) findViewById(R.id.i_txt_rest_num);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)txt.getLayoutParams();
		flp.setMargins(0, 0, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth  * 0.03), 0);
		txt.setLayoutParams(flp);
		
		// The rest count uses 90% of the common rate, for example 720 * 0.039 * 0.9 = 25.27, which
		// becomes 25 px.
		txt.setTextSize(0, (int)(PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.9));
		
		Button rld = (Button) findViewById(R.id.i_btn_rest_num_reload);
		flp = (FrameLayout.LayoutParams)rld.getLayoutParams();
		// The reload button is a square 5.94% of screen width, for example (int)(720 * 0.0594) =
		// 42 px, with a right margin of 0.5% of the width.
		flp.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth  * 0.0594);
		flp.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth  * 0.0594);
		flp.setMargins(0, 0,(int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth  * 0.005), 0);
		rld.setLayoutParams(flp);

	}
}
