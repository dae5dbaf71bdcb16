/*
 * Base for shop-style screens that switch between a normal editing mode and a shop mode, where
 * selected items build a shopping list whose cost is kept in shoppingTotalDona. getView binds the
 * CommonShopList buttons, and initScreen reads the mode and screen id from its Bundle before
 * calling the subclass list hooks, so getView must run first. Action, present and back presses
 * lead to purchase or gift activities, save dialogs or exit, depending on the mode and the
 * subclass's answers about changes. Dialog choices come back through handlePopupButtons, keyed by
 * the id stored in each dialog Bundle, and activity results come back through onActivityResult by
 * request code. A one-second timer gates back handling after each initScreen.
 */
package kr.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.NotificationVariableDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonShopList;

/**
 * Subclasses supply the layout, the list data and the save and exit behaviour through the abstract
 * hooks; this class only decides which hook runs for each button, dialog answer or activity
 * result.
 */
public abstract class AbstractShopUIHandler extends AbstractBaseUIHandler
{
	private static final String TAG = AbstractShopUIHandler.class.getSimpleName();
	
	protected interface ShopListEventListener
	{
		public void onChange();
	}

	/**
	 * Bound in getView from R.id.i_btn_shop_list; toggleShopMode and onResume dereference it, so
	 * they must not run before getView.
	 */
	protected CommonShopList commonShopList;
	
	/**
	 * Compared against the director's total dona before a purchase is started; reset to 0 by
	 * initScreen, by leaving shop mode, and after a successful purchase or gift result.
	 */
	protected int shoppingTotalDona;
	
	/**
	 * Set only in initScreen from the "ba_screen_id" parameter; while this or isLuckyBag is true,
	 * the shopping dona box is never shown or animated.
	 */
	public boolean isGacha=false;
	public boolean isLuckyBag=false;
	public static final double FONT_RATE = 0.039;  	//fontsize calculate for dona in gacha and lucky bag
	
	protected boolean mCanPressGotoShopButton;	// Shop버튼 누를 수 있는지 아닌지 저장


	/**
	 * Read from the "ba_shop_mode" parameter (false when parameters are null) and flipped by
	 * toggleShopMode; it selects the purchase or save path of the action button.
	 */
	protected boolean inShopMode = false;			// 샵모드인지
	/**
	 * When true, the list-change callback skips reloading groups and the mode hooks, and popup
	 * 37700 does nothing.
	 */
	protected boolean onDonaShop;					// 도나샵모드인지
	/**
	 * A value of 0 makes the delete-coordination button a no-op.
	 */
	protected int delIndex = 0;


	/**
	 * Copied once when the handler is constructed, so later changes to the director's flag are not
	 * seen here. When true, the dona check is skipped, gifting and the dona-plus button are
	 * disabled, and the back dialog uses the trial strings.
	 */
	protected boolean isShopRental = PocketColonyDirector.getInstance().isShopRental;

	/**
	 * Set on every back-press path and by the close button.
	 */
	protected boolean isClickClose=false;
	private boolean isImage = false;
	
	@Override
	public View getView()
	{
		// The view is inflated and fitted only once, but the button listener below is attached
		// again on every call.
		if (mMyScreen == null) {
			mMyScreen = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
			fitLayout();
		}
		
		iconImageManager = ImageCacheManager.getInstance();
		
		commonShopList = (CommonShopList) findViewById(R.id.i_btn_shop_list);
		commonShopList.setButtonClickListener(new CommonShopList.OnButtonClickListener()
		{
			@Override
			public void onButtonClicked(int _id)
			{
				if (_id == R.id.i_btn_action) {
					if (inShopMode) {
						// Example: a list costing 500 with 300 dona owned shows the shortage
						// dialog; its id 37686 makes a positive answer open DonaShopActivity.
						if (!isShopRental && shoppingTotalDona > PocketColonyDirector.getInstance().getTotalDona()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37686));
							return;
						}

						// A null list aborts silently, while an empty list still opens the
						// shopping list screen, unlike the present branch.
						CommonItemM.CommonItemList purchasing = getPurchaseList();
						if(purchasing==null)return;
						Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
						intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
						intent.putExtra("ba_shopping_list", purchasing);
						intent.putExtra("ba_check_list", needToCheckShopInventory());
						DebugManager.printLog("getBuyItemType() : " + getBuyItemType());
						intent.putExtra("ba_item_type", getBuyItemType());
						intent.putExtra("ba_shop_mode", inShopMode);
						// The result comes back to onActivityResult under request code 37675.
						startActivityForResult(intent, 37675);
					}
					else {
						// 여기서 Room Interior의 경우를 처리 함.
						if( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR )
						{
							// Room interior saving is handed to the native side with the
							// director's network timeouts, so neither the change check nor
							// doAction runs for that type.
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INVENTORY.value(), "", PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), PocketColonyDirector.getInstance().getNetworkTimeoutMS() );
							return;
						}

						// Only screens that support modification report "no modification"; the
						// others go straight to doAction.
						if (supportModification() && !hasDataChanged()) {
							Bundle args = NotificationDialog.makeBundle(getTitle(), getString(R.string.m_no_modification));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
							return;
						}

						// false here, whereas the dialog paths that save before leaving call
						// doAction(true).
						doAction(false);
					}
				}
				else if (_id == R.id.i_btn_present) {
					if( isShopRental ) return;
					// 아이템 타입에 따른 예외 처리는 현재 사용하지 않음
					if(    getBuyItemType() != PC_Variables.ITEM_TYPE.USER_ITEM
							&& getBuyItemType() != PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR
							&& getBuyItemType() != PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT
							&& getBuyItemType() != PC_Variables.ITEM_TYPE.PLANET_ITEM
					  ) {
					}


					CommonItemM.CommonItemList commonItemList = getPurchaseList();
					// Nothing to gift means nothing happens, with no message.
					if( commonItemList == null || commonItemList.size() == 0 )
						return;
					
					Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
					intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
					intent.putExtra("ba_shopping_list", commonItemList);
					// In shop mode the items come from the shop list, so the presentable check is
					// never requested there.
					boolean needToCheckList = inShopMode ? false : needToCheckPresentable();
					intent.putExtra("ba_check_list", needToCheckList);
					intent.putExtra("ba_item_type", getBuyItemType());
					intent.putExtra("ba_shop_mode", inShopMode);
					// Handled in onActivityResult under request code 37679.
					startActivityForResult(intent, 37679);
				}
				else if (_id == R.id.i_btn_delete_coordination) {
					if (delIndex == 0) {
						return;
					}
					
					// Popup 37731 has no branch in this class, so its answer falls through to
					// super.handlePopupButtons.
					Bundle args = NotificationDialog.makeBundle(getString(R.string.l_item_coord_remove_title), getString(R.string.m_item_coord_remove), 2, 37731);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				}
			}
		});
		
		return mMyScreen;
	}

	protected abstract int getLayoutId();

	protected abstract void initList();

	@Override
	public void initScreen(Bundle parameters) {
		DebugManager.printLog("----------- abstractShopUIHandler initScreen -----------");

		// Every flag is reset before the parameters are read, so a reused handler never keeps the
		// previous screen's mode.
		inShopMode = false;
		isGacha = false;
		isLuckyBag=false;
		// Back presses are ignored until the timer task sets this flag about one second later.
		backButtonTimerFlg=false;

		PC_Variables.ScreenId sid = null;

		if (parameters != null) {
			inShopMode = parameters.getBoolean("ba_shop_mode");
			sid = (PC_Variables.ScreenId) parameters.get("ba_screen_id");
		}
		shoppingTotalDona = 0;
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(""
				+ PocketColonyDirector.getInstance().getTotalDona());

		// Only GACHA_SHOP and LUCKYBAG_SHOP change the flags; any other screen id leaves both
		// false.
		if (sid != null) {
			if (sid == PC_Variables.ScreenId.GACHA_SHOP)
				isGacha = true;

			else if (sid == PC_Variables.ScreenId.LUCKYBAG_SHOP)
				isLuckyBag= true;
		}

		if (inShopMode) {
			// Gacha and lucky-bag screens keep the shopping dona box hidden even in shop mode.
			if (!isGacha && !isLuckyBag) {
				findViewById(R.id.i_lay_dona).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);				
			}
			onChangingToShopMode();
		}
		else {
			onChangingToNormalMode();
		}

		// Groups are set before initList so the list is built with the current mode's groups.
		setGroupList();
		initList();

		// A new one-shot timer is started only when none is pending; the task clears the reference
		// when it fires, so each later initScreen opens a fresh one-second window.
		if (onBackbuttonTimer == null) {
			onBackbuttonTimer = new Timer(true);
			onBackbuttonTimerTask = new OnBackbuttonTimerTask();
			onBackbuttonTimer.schedule(onBackbuttonTimerTask, 1000);
		}
		
		// The UI is re-enabled only after the lists are initialised.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	}

	@Override
	public void finalizeScreen() {
	}

	protected abstract void setGroupList();

	/*******
	 * back 버튼 처리.
	 * 
	 * shopping list 에 남아 있으면 구매 취소 확인 dialog 를 보여준다.
	 * 
	 * 데이터가 변경된 경우는 saveStatusBeforeExit() 함수를 호출 하고,
	 * 
	 * 데이터가 변경되지 않았을 경우는 그대로 탈출한다.
	 * 
	 */
	
	@Override
	public boolean onBackPressed()
	{
		Log.d("devuser", "onBackPressed abtractshop uihandler "+ isLevelUpVip);
		// Returning false while the VIP level-up flag is set leaves the back press unconsumed by
		// this handler.
		if( isLevelUpVip ) return false;	// 레벨업시 백버튼 끄기
		
		return onAbstractonBackPressed();
	}

	/**
	 * Returns true whenever the press is consumed, including when it is ignored. The checks run in
	 * order: the timer gate, the UI disabler, then the shopping list state.
	 */
	protected boolean onAbstractonBackPressed()
	{
		Log.d("devuser", "onBackPressed abstractshopui");
		isClickClose=true;
		if(backButtonTimerFlg == false)
			return true;
		

		// Any state other than GONE (VISIBLE or INVISIBLE) counts as disabled and swallows the
		// press.
		if( mActivity.uiDisabler != null && mActivity.uiDisabler.getVisibility() != View.GONE )
			return true;
		
		if (isShoppingListEmpty() == false) {	// 현재 shopping list 에 남아 있으면.
			Log.d("devuser", "onBackPressed abstractshopui 1");
			String dialogSubTitle = getString(R.string.l_want_to_cancel_purchase);
			String dialogMessage = getString(R.string.m_want_to_cancel_purchase);
			
			if( isShopRental ) {
				dialogSubTitle = getString(R.string.l_want_to_cancel_purchase_trial);
				dialogMessage = getString(R.string.m_want_to_cancel_purchase_trial);				
			}
			
			// Popup 37682: a positive answer discards the changes and exits.
			Bundle args = NotificationDialog.makeBundle(dialogSubTitle,
				dialogMessage, 2, 37682);
			args.putBoolean("buttonColors", true);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
		}
		else {
			Log.d("devuser", "onBackPressed abstractshopui 2");
			// 여기서 Room Interior의 경우를 처리 함.
			if( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR )
			{
				// Room interior back handling is delegated to the native side, mirroring the
				// action button.
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_BACK_PRESS.value(), "", PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), PocketColonyDirector.getInstance().getNetworkTimeoutMS() );
				return true;
			}
			// Changed data asks the user first; unchanged data exits at once.
			if (supportModification() && hasDataChanged()) {
				Log.d("devuser", "onBackPressed abstractshopui 22");
				saveStatusBeforeExit();
			}
			else {
				doExit();
			}
		}

		return true;		
	}
	
	/**
	 * Rechecks the same condition as its caller, so it shows nothing if data is unchanged. The
	 * button tags below are matched as strings in the 37680 branch of handlePopupButtons.
	 */
	private void saveStatusBeforeExit()
	{
		if (supportModification() && hasDataChanged()) {
			Bundle args = NotificationVariableDialog.makeBundle(getString(R.string.l_want_to_keep_modification), getString(R.string.m_want_to_keep_modification));
			String[] buttonText = { getString(R.string.l_save_and_close), getString(R.string.l_dont_save_and_close), getString(R.string.l_cancel) };
			// "exit" has no branch in the 37680 handler, so choosing it only closes the dialog and
			// the screen stays open.
			String[] commitText = { "save_exit", "dont_save_exit", "exit" };
			args.putStringArray("buttonNames", buttonText);
			args.putStringArray("buttonTags", commitText);
			args.putInt("userdata", 37680);
			// length - 1 = 2, so the device back key maps to the third, cancel-style "exit" entry.
			args.putInt("backbuttonIndex", commitText.length - 1);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, args);
		}
	}
	
	protected abstract boolean hasDataChanged();
	protected abstract PC_Variables.ITEM_TYPE getBuyItemType();
	
	protected abstract boolean supportModification();
	protected abstract boolean supportShopMode();
	protected abstract void	onCancelChanges();
	protected abstract void	onCancelShopMode();

	protected abstract void doAction(boolean need_save_color);
	protected abstract void doExit(); 


	/**
	 * Returns true when the button was handled here; unknown ids go to the base class.
	 */
	@Override
	public boolean handleButtons(View _v)
	{
		if (_v.getId() == R.id.i_btn_dona_plus) {
			if( isShopRental ) return false;
			
			Intent intent = new Intent(mActivity, DonaShopActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing DonaShopActivity instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 37776);

			// The base countdown timer is stopped and dropped while the dona shop is opened.
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
		else if (_v.getId() == R.id.i_btn_shop) {
			
			// 아이템 타입에 따른 예외 처리는 현재 사용하지 않음
			if( getBuyItemType() != PC_Variables.ITEM_TYPE.PLANET_ITEM && getBuyItemType() != PC_Variables.ITEM_TYPE.USER_ITEM )
				if( getBuyItemType() != PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ) {
				}

			// When the shop menu is disabled in the startup settings, only the alert is shown and
			// the press reports as unhandled.
			if(!PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
				showMenuAlert();
				return false;
			}
			
			// Plant items switch to the seed-shop message, and the "S_PLANT" tag travels as
			// popupData to the 37751 branch.
			int messageId = R.string.m_move_general_shop; 
			String extraTag  = "" ;
			if( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT ) {
				messageId = R.string.m_move_seed_shop;
				extraTag = "S_PLANT";
			}

			Bundle args = NotificationDialog.makeBundle("", getString(messageId), 2, 37751,extraTag);
			args.putStringArray("buttonNames", new String[] { getString(R.string.l_no), getString(R.string.l_yes) });
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
		}
		else if (_v.getId() == R.id.i_btn_close) {
			// 공통적으로 back버튼 조건 수행과 같게 처리하기 위해수정.
			isClickClose=true;
			// The close button runs through onBackPressed, so the same timer, disabler and VIP
			// guards apply.
			onBackPressed();
		}
		else {
			return super.handleButtons(_v);
		}
		
		return true;
	}

	
	
	/**
	 * Branches for this class's dialog ids return true; only the 37751 branch continues on to
	 * super after handling.
	 */
	@Override
	public boolean handlePopupButtons(View v, int popupId, Object popupData)
	{
		// Popup 37674 is not raised in this class; a positive answer discards the shop state and
		// then flips the mode, which also clears the shopping list.
		if (popupId == 37674) {
			if (v.getId() == R.id.i_btn_positive) {
				onCancelShopMode();
				toggleShopMode(true);
			}
			return true;
		}
		else if( popupId == 37682 ) {
			if( v.getId() == R.id.i_btn_positive ) {
				onCancelChanges();
				doExit();				
			}
			return true;
		}
		
		else if( popupId == 37680 ) 
		{
			// The tag set on the pressed button picks the action: save_exit saves, dont_save_exit
			// discards and exits, and exit does nothing.
			String tag = (String) v.getTag();

			if( tag.equals("save_exit") )
			{
				doAction(true);
			}
			else if( tag.equals("dont_save_exit") )
			{		
				onCancelChanges();
				doExit();				
			}
			return true;
		}
		else if (popupId == 37684) {
			// Popup 37684 is not raised here; a positive answer saves through doAction(true).
			if (v.getId() == R.id.i_btn_positive) {
				doAction(true);
			}
			return true;
		}
		else if (popupId == 37686) {
			if (v.getId() == R.id.i_btn_positive) {
				startActivity(new Intent(mActivity, DonaShopActivity.class));
			}
			return true;
		}
		else if (popupId == 37700) 
		{
			// Tags select the target: shop_normal enters shop mode, and shop_gacha drops unsaved
			// changes and then opens the gacha screen.
			String t = (String)v.getTag();
			
			if( onDonaShop || inShopMode )
			{
				
			}
			else if ( t.equals("shop_normal") )
			{	
				toggleShopMode(true);
			}
			else if( t.equals("shop_gacha") ) 
			{
				if (supportModification() && hasDataChanged())
					onCancelChanges();

	    		// Planet items go through the back handling and then push the gacha screen, room
	    		// interior exits first and then pushes, and every other type replaces the current
	    		// screen.
	    		if ( getBuyItemType() == PC_Variables.ITEM_TYPE.PLANET_ITEM){

					onBackPressed();
	    			pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
	    		}
	    		else if ( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR)
				{
		    		doExit();
	    			pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);					
				}
	    		else
	    			replaceUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
			}
			else if (t.equals("shop_cancel"))
			{	
			
			}
			return true;
		}
		else if( popupId == 37751 )
		{
			if( v.getId() == R.id.i_btn_positive ) 
			{				
				// This is the extraTag given to makeBundle in handleButtons: "S_PLANT" for plants,
				// otherwise empty.
				String marketTarget = (String) popupData;
				
				onCancelChanges();
				
				// Unsaved changes are dropped and the market target is reset before the loading
				// indicator and the screen change.
				PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
				showLoading(true, "");

				
				if( marketTarget == "S_PLANT")
				{
					// Plant items ask the native side to open its plant screen, then push PLANT
					// with shop mode on; the Intent only serves to build the extras Bundle.
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_OPEN_SCREEN.value(), "{\"data\":{\"scroll\":1}}");
					Intent newActivity = new Intent();
					newActivity.putExtra("ba_shop_mode", true);
					
					newActivity.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANT );
					Bundle bundle = newActivity.getExtras();

					pushUserInterface(PC_Variables.ScreenId.PLANT, bundle );
				}
				else 
				{
					Bundle bundle = new Bundle();
					// The general shop is told whether it was opened from the room.
					bundle.putBoolean("ba_from_room", PocketColonyDirector.getInstance().getIsRoom());
					replaceUserInterface(PC_Variables.ScreenId.SCENE_GENERAL_SHOP, bundle);					
				}				
			}
		}

		return super.handlePopupButtons(v, popupId, popupData);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both request codes return true even when the result is not RESULT_OK, so cancelled
		// results never reach super.
		if (requestCode == 37675) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<CommonItemM> rawList = null;
				if (data != null) {
					// With no data, null is passed on, and applyShoppingListToAppliedList must
					// accept it.
					rawList = (ArrayList<CommonItemM>) data.getSerializableExtra("ba_shopping_list");
				}
				applyShoppingListToAppliedList(rawList);
				clearShoppingList();
				
				// After a purchase the list is cleared and both labels refresh, since the
				// director's total may have changed.
				shoppingTotalDona = 0;
				((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);
				((TextView) findViewById(R.id.i_txt_cur_dona)).setText(""
						+ PocketColonyDirector.getInstance().getTotalDona());
			}
			
			return true;
		}
		else if (requestCode == 37679) {
			if (resultCode == Activity.RESULT_OK) {
				// Mode changes are discarded before the gift list is applied, so the owned list is
				// updated from a clean state.
				if (inShopMode) {
					onCancelShopMode();
				}
				else {
					onCancelChanges();					
				}
				
				
				ArrayList<CommonItemM> gifts = null;
				
				if (data != null) {
					gifts = (ArrayList<CommonItemM>) data.getSerializableExtra("ba_gift_list");
				}
				DebugManager.printObject(gifts, new String[] { "onActivityResult's giftList : " });
				applyGiftListToOwnedList(gifts);
				((TextView) findViewById(R.id.i_txt_cur_dona)).setText(""
						+ PocketColonyDirector.getInstance().getTotalDona());
				clearShoppingList();
				shoppingTotalDona = 0;
				((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);
			}

			return true;
		}
		
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	protected abstract boolean isShoppingListEmpty();
	protected abstract boolean needToCheckShopInventory();
	protected abstract boolean needToCheckPresentable();
	protected abstract CommonItemM.CommonItemList getPurchaseList();	
	protected abstract void applyShoppingListToAppliedList(ArrayList<CommonItemM> shoppingList);
	protected abstract void applyGiftListToOwnedList(ArrayList<CommonItemM> giftList);
	protected abstract void clearShoppingList();
	protected abstract String getTitle();
	protected abstract CommonShopList.ShopListAnimateListener getShopListEventListener();
	
	/**
	 * Runs when CommonShopList finishes its down-up animation: it clears the display text, reloads
	 * the groups and runs the mode hook for the new mode, then always notifies the subclass
	 * listener last.
	 */
	private CommonShopList.ShopListAnimateListener forNormalShopChange = new CommonShopList.ShopListAnimateListener()
  {
		@Override
		public void onChange()
		{
			commonShopList.setDisplayText("");
			
			if (!onDonaShop) {
				setGroupList();
				
				if (inShopMode) {
					onChangingToShopMode();
				}
				else {
					onChangingToNormalMode();
				}
			}
			
			getShopListEventListener().onChange();
	  }
  };

	private void showDonaShopBackButton(boolean show)
	{
		final Button i_btn_dona_shop_back = (Button) findViewById(R.id.i_btn_dona_shop_back);
		final Button i_btn_gacha_collection = (Button) findViewById(R.id.i_btn_gacha_collection);

		if (i_btn_dona_shop_back == null) {
			return;
		}
		
		TranslateAnimation animation = null;
		if (show) {
			i_btn_dona_shop_back.setVisibility(View.VISIBLE);
			
			if (isGacha && i_btn_gacha_collection != null) {
				i_btn_gacha_collection.setVisibility(View.GONE);
			}
			
			animation 
				= new TranslateAnimation(Animation.ABSOLUTE, i_btn_dona_shop_back.getWidth(), Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE
				, 0.0f, Animation.ABSOLUTE, 0.0f);
		}
		else {
			animation 
				= new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, i_btn_dona_shop_back.getWidth(), Animation.ABSOLUTE
				, 0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					i_btn_dona_shop_back.setVisibility(View.GONE);

					if (isGacha && i_btn_gacha_collection != null) {
						i_btn_gacha_collection.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		animation.setDuration(300);
		i_btn_dona_shop_back.startAnimation(animation);		
	}
	
	/**
	 * With true the mode flips and the shopping list is cleared; with false the current mode and
	 * list stay and only the animations replay. Example: in shop mode with a total of 500,
	 * toggleShopMode(true) sets normal mode, resets the total to 0, slides the box out and clears
	 * the list.
	 */
	protected void toggleShopMode(boolean changeModeFirst)
	{
		if (changeModeFirst) {
			inShopMode = !inShopMode;
		}
		
		animateShoppingDonaBox(inShopMode);
		
		if (!inShopMode) {
			shoppingTotalDona = 0;
		}
		
		if (changeModeFirst) {
			clearShoppingList();
		}
		
		commonShopList.animateShopListDownUp(forNormalShopChange);
	}

	/**
	 * Does nothing on gacha and lucky-bag screens or when the layout lacks i_lay_dona. Showing
	 * slides the box in from its own width over 3300 ms; hiding slides it out over 300 ms and then
	 * sets it GONE, and hiding is skipped if it is not already visible.
	 */
	private void animateShoppingDonaBox(boolean show)
	{
		if (!isGacha && !isLuckyBag) {
			final View i_lay_dona = findViewById(R.id.i_lay_dona);
			if (i_lay_dona == null) {
				return;
			}

			if (show) {
				((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);

				i_lay_dona.setVisibility(View.VISIBLE);

				TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, i_lay_dona.getWidth(), Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE
					, 0.0f, Animation.ABSOLUTE, 0.0f);
				animation.setDuration(3300L);
				i_lay_dona.startAnimation(animation);
			}
			else {
				if (i_lay_dona.getVisibility() != View.VISIBLE) {
					return;
				}

				TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, i_lay_dona.getWidth(), Animation.ABSOLUTE
					, 0.0f, Animation.ABSOLUTE, 0.0f);
				animation.setDuration(300L);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationEnd(Animation animation) {
						i_lay_dona.setVisibility(View.GONE);
					}
				});
				i_lay_dona.startAnimation(animation);
			}
		}
	}
	
	@Override
	public void updateUserPointUI()
	{
		// Null-checked, so it is safe to call before or without the dona label in the layout.
		TextView curDona = (TextView) findViewById(R.id.i_txt_cur_dona);
		if (curDona != null) {
			curDona.setText("" + PocketColonyDirector.getInstance().getTotalDona());
		}
	}
	
  /**
   * Paired with popBgm in onChangingToNormalMode; both run on each mode change through the list
   * callback and once in initScreen.
   */
  protected void onChangingToShopMode()
	{
		SoundEffectManager.getInstance().pushBgm(3);
	}

	protected void onChangingToNormalMode()
	{
		SoundEffectManager.getInstance().popBgm();
	}

	/**
	 * Sizes chrome from the screen width. Example with a width of 720: the dona box is 218x81 with
	 * a 13 px right margin, the plus button is 74 square, and the close button is 78x83 with a 16
	 * px left margin and 7 px padding. The dona box, cur-dona text, plus, close and shop-name
	 * views are used without null checks, and each cast requires that parent layout type.
	 */
	public void fitLayout() {

		// Combined with FONT_RATE: 720 * 0.039 * 0.9 = 25.27, so the text is 25 px.
		final double FONTSIZE_RATE_FOR_GACHA_AND_LUCKYBAG_DONA = 0.9;
		
		int widthScreens = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout dona_bgi = (LinearLayout)findViewById(R.id.i_lay_bgi_dona_box);

		FrameLayout.LayoutParams destLp = (FrameLayout.LayoutParams)dona_bgi.getLayoutParams();
		destLp.setMargins(0, 0, (int) (widthScreens * 0.0188 ), 0 );
		destLp.width = (int)(widthScreens * 0.3031);
		destLp.height = (int)(widthScreens * 0.1125);
		dona_bgi.setLayoutParams(destLp);

		TextView destTemp =	(TextView)findViewById(R.id.i_txt_cur_dona);
		LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.LINEAR, destTemp, -100000, (int) (mFactorSW * -3.0) , (int) (mFactorSW * 143.0), (int)(mFactorSW * 30) );
	    destTemp.setShadowLayer(1, 1, 1, Color.BLACK);
	    destTemp.setTextColor(Color.parseColor("#FFFFFF"));
	    destTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 22));

		
		Button destImg = (Button)findViewById(R.id.i_btn_dona_plus);
		LinearLayout.LayoutParams destPlusLp = (LinearLayout.LayoutParams)destImg.getLayoutParams();
		destPlusLp.width = destPlusLp.height = (int)(widthScreens * 0.1031);
		destImg.setLayoutParams(destPlusLp);
		
		Button destImgView = (Button)findViewById(R.id.i_btn_shop);
		if(destImgView != null){
			FrameLayout.LayoutParams destFLp = (FrameLayout.LayoutParams)destImgView.getLayoutParams();
			destFLp.width = (int)(widthScreens * 0.1280);
			destFLp.height = (int)(widthScreens * 0.1340);
			destImgView.setLayoutParams(destFLp);
		}
		
		RelativeLayout destLayout = (RelativeLayout)findViewById(R.id.i_lay_dona);
		if(destLayout != null){
			FrameLayout.LayoutParams destFLp = (FrameLayout.LayoutParams)destLayout.getLayoutParams();
			destFLp.width = (int)(widthScreens *0.3156);
			destFLp.height = (int)(widthScreens *0.0625);
			destLayout.setLayoutParams(destFLp);
		}
		
		TextView destTxtView = (TextView)findViewById(R.id.i_txt_total_dona);
		if(destTxtView != null){
			destTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(widthScreens * FONT_RATE * FONTSIZE_RATE_FOR_GACHA_AND_LUCKYBAG_DONA));
		}
		
		Button destBtnView = (Button)findViewById(R.id.i_btn_dona_shop_back);
		if(destBtnView != null){
			ViewGroup.LayoutParams destFLp = destBtnView.getLayoutParams();
			destFLp.width = (int)(widthScreens * 0.2422);
			destFLp.height = (int)(widthScreens *0.1047);
			destBtnView.setLayoutParams(destFLp);
			
			destBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(widthScreens * FONT_RATE * FONTSIZE_RATE_FOR_GACHA_AND_LUCKYBAG_DONA));
		}
		
		// close 버튼 사이즈
		Button i_btn_closeJ =	(Button)findViewById(R.id.i_btn_close);
		LinearLayout.LayoutParams pp = (android.widget.LinearLayout.LayoutParams) i_btn_closeJ.getLayoutParams();
		pp.width = (int)(widthScreens * 0.1093);
		pp.height = (int)(widthScreens * 0.1156);

		pp.leftMargin = (int)(widthScreens * 0.0234);

		int imgPaddingNJ =  (int)(widthScreens *0.01);
		i_btn_closeJ.setPadding(imgPaddingNJ, 0, imgPaddingNJ, 0);
		i_btn_closeJ.setLayoutParams(pp);
		
		ImageView shopName = (ImageView)findViewById(R.id.i_img_shop_name);
		LinearLayout.LayoutParams shopNameLp = (LinearLayout.LayoutParams)shopName.getLayoutParams();
		shopNameLp.width = (int)(widthScreens * 0.3750);
		shopNameLp.height = (int)(widthScreens * 0.0810);
		shopName.setLayoutParams(shopNameLp);

		// Sized first and then hidden, so the layout params stay set if it is shown again.
		shopName.setVisibility(View.GONE);

		LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_to_costume), -100000, (int) (mFactorSW * 330), -100000, -100000, (int)(mFactorSW * 84), (int)(mFactorSW*92) );
	}


	@Override
	public void onResume()
	{
		super.onResume();
		
		// The present button is visible only when the auth startup data has gticket set; this is
		// re-evaluated on every resume.
		if (PocketColonyDirector.getInstance().getStartUpAuth().gticket){
			commonShopList.showButton(R.id.i_btn_present);
		}
		else {
			commonShopList.hideButton(R.id.i_btn_present);			
		}
		
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(""
				+ PocketColonyDirector.getInstance().getTotalDona());
	}
	
    
    private Timer onBackbuttonTimer;
    private boolean backButtonTimerFlg =false;
    
    /**
     * The Handler is created when the task is built in initScreen and is bound to that thread's
     * looper, so the flag and the timer cleanup run there rather than on the Timer's daemon
     * thread.
     */
    private class OnBackbuttonTimerTask extends TimerTask {
    	private Handler handler = new Handler();
    	
    	public OnBackbuttonTimerTask() {
    	}
    	
    	@Override
    	public void run()
    	{
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				// Opens back handling, then cancels and drops the timer and task so the next
    				// initScreen can schedule a new one.
    				backButtonTimerFlg = true;
    				if(onBackbuttonTimer != null) {
    					onBackbuttonTimerTask = null;
    					onBackbuttonTimer.cancel();
    					onBackbuttonTimer = null;
    				}    	
    			}
    		});
    	}
    }
    
    private OnBackbuttonTimerTask onBackbuttonTimerTask = null;
}
