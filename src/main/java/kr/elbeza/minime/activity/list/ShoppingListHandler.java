/*
 * Runs a popup list screen that either confirms a purchase of shop items or prepares items to be
 * sent as gifts. The isShoppingList and isFree constructor flags choose between these modes.
 * initList copies the incoming Bundle into fields and marks every passed item checked. It then
 * either shows the items at once through a PurchaseAdapter or first asks the server, in
 * checkItemCount, for owned counts (shopping) or gift eligibility (gift). Row clicks toggle each
 * item's ui_checked, nowTotalCost recomputes the dona total from the checked items, and the buy
 * button leads either through a confirmation dialog to buyItems or buyFoods, or to a
 * CommonListActivity message screen whose result is passed back up. Server callbacks are moved
 * onto the UI thread with runOnUiThread before they touch views or the shared list.
 */
package kr.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.PC_Variables.ITEM_TYPE;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.adapter.PurchaseAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.ChkHavingResultData;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.food.FoodThread;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.service.present.PresentThread.ItemKind;
import kr.elbeza.minime.service.present.PresentThread.PresentType;
import kr.elbeza.minime.service.room.RoomThread;
import kr.elbeza.minime.service.useritem.UserItemThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class ShoppingListHandler extends AbstractBaseListUIHandler {
	/**
	 * Adapter built when the download-complete UI action arrives; the other list rebuilds in this
	 * class use local adapters instead.
	 */
	private PurchaseAdapter dAdapter;

	/**
	 * True for purchase mode, false for gift mode; selects layouts, header buttons, footer texts
	 * and the buy-button path.
	 */
	private boolean isShoppingList;
	private boolean isFood;
	/**
	 * Gift without a fee; when set, the gift info callback keeps each item's price instead of
	 * replacing it with the delivery fee.
	 */
	private boolean isFree;

	public static final double FONT_RATE = 0.039;
	/**
	 * Items shown in the list and returned to the caller; their ui_checked, count, price and
	 * presentyn fields are changed in place by this class and handed to adapters and result
	 * intents.
	 */
	private ArrayList<CommonItemM> shoppingList;
	/**
	 * Last value of nowTotalCost written to the footer total text.
	 */
	private int totalCost;
	/**
	 * Number shown in the shopping header; starts at the list size because every item starts
	 * checked, and moves by one per row toggle.
	 */
	private int totalCnt;
	/**
	 * Delivery fee from the latest gift info response.
	 */
	private int mDeliveryFee;
	/**
	 * User's dona balance, read from the director in initList and again in onResume.
	 */
	private int totalDona;
	/**
	 * From ba_shop_mode: true when the items come from the shop rather than the user's own items;
	 * picks BUY_AND_PRESENT over MY_ITEM and relaxes the row-click checks.
	 */
	private boolean inShop;
	/**
	 * Chooses the server thread class for checks and purchases, and the cost rule in nowTotalCost.
	 */
	private ITEM_TYPE buyItemType;
	/**
	 * Rental mode, read once from the director when the handler is built; changes the buy button
	 * image and the balance check in handleButtons.
	 */
	private boolean isShopRental = PocketColonyDirector.getInstance().isShopRental;

	/**
	 * Kind sent with gift info requests; initList sets USER_ITEM when the bundle has no
	 * ba_item_kind.
	 */
	private ItemKind itemkind = null;
	private boolean isSavedCooking;
	/**
	 * Kept by getFooter so initList can swap the buy button image; getFooter must therefore have
	 * run before initList reaches that step.
	 */
	private FrameLayout footer = null;
	/**
	 * Header item-count text; assigned only by getTop in shopping mode.
	 */
	private TextView txtItemCnt;
	/**
	 * Row index remembered when the seed count dialog opens, so its confirm button can update that
	 * row.
	 */
	private int position;

	/**
	 * Row view remembered together with position for the seed count dialog.
	 */
	private View view;

	private boolean isSavedIngredient;

	private boolean isAfterCook;

	private boolean isHelper;

	private int makecount;

	private int cookpoint_willget;

	private boolean isRecipeGet;

	private ImageCacheManager iconImageManager;

	/**
	 * Screen identity derived in the constructor; compared in initList and passed to the gift
	 * message screen.
	 */
	private ListId mPreviousListId;

	private int recipe_id;

	public static final String BUNDLE_KEY_PREVIOUS_LIST_ID = "bundle_key_previous_list_id";

	/**
	 * Bundle flag read in initList with a default of true; false suppresses every gift warning
	 * dialog this class would show.
	 */
	public static final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT = "bundle_key_should_pop_up_present";

	/**
	 * When set, initList marks each item presentable by setting presentyn to "Y".
	 */
	private boolean isTreePresent;

	private boolean mShouldPopUpPresent;

	/**
	 * Maps the flags to a list id: shopping and not free gives SHOPPING_LIST, gift and not free
	 * gives SEND_GIFT_LIST, and any free case gives SEND_FREE_GIFT_LIST, including isShoppingList
	 * true with isFree true.
	 */
	public ShoppingListHandler(boolean isShoppingList, boolean isFree) {
		this.isShoppingList = isShoppingList;
		this.isFree = isFree;
		if ((isShoppingList) && (!(isFree))) {
			this.mPreviousListId = ListId.SHOPPING_LIST;
		} else if ((!(isShoppingList)) && (!(isFree))) {
			this.mPreviousListId = ListId.SEND_GIFT_LIST;
		} else {
			this.mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
		}
	}

	@Override
	public Bitmap getTitleBitmap() {
		Bitmap bitmap = null;
		if (this.isShoppingList)
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_shoppinglist);
		else
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);

		return bitmap;
	}

	@Override
	public View getTop() {
		// Shopping mode inflates the header with the dona bar and item count and keeps the count
		// view; gift mode uses the plain common header.
		FrameLayout layout = null;

		if (this.isShoppingList) {
			layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_shopping_list, null);

			this.txtItemCnt = ((TextView) layout.findViewById(R.id.i_txt_item_total_count));
		} else {
			layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, null);
		}

		return fitTopLayout(layout);
	}

	@Override
	public View getBody(View list) {

		// Back and save stay hidden in both modes; the note button, shown only for gifts, opens
		// the gift warning in handleButtons.
		mBtnHeaderBack.setVisibility(View.INVISIBLE);
		mBtnHeaderSave.setVisibility(View.INVISIBLE);

		if (!(this.isShoppingList)) {
			mBtnHeaderNote.setVisibility(View.VISIBLE);
		}

		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);

		FrameLayout body = (FrameLayout) layout.findViewById(R.id.bg_popuplist_mid);

		// The supplied ListView becomes the content of the inflated body's middle frame.
		body.addView(list);

		return fitBodyLayout(layout);
	}

	@Override
	public View getFooter() {
		// Footer layout depends on mode; the shopping footer holds the total and buy button, the
		// gift footer holds balance, total and remaining dona.
		if (this.isShoppingList) {
			this.footer = ((FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_shopping_list, null));
		} else {
			this.footer = ((FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_present_list, null));
		}

		return fitFooterLayout(this.footer);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public void finalize() {
	}

	@Override
	public void onResume() {
		try {
			// Refreshes the balance each time the screen resumes, for example after the dona shop
			// opened from this screen; any exception while doing so is ignored.
			this.totalDona = PocketColonyDirector.getInstance().getTotalDona();
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(this.totalDona + "");
			updateCurrentDonaBalance();
		} catch (Exception e) {
		}
	}

	@Override
	public void initList(ListView list, Bundle params) {
		this.iconImageManager = ImageCacheManager.getInstance();

		setBackgroundColor(0xffffe383);

		list.setSelector(new ColorDrawable(0));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider is 4 base pixels scaled by mFactorSW, truncated; a factor of 1.3 gives 5.
		list.setDividerHeight((int) (4.0D * this.mFactorSW));

		this.totalDona = PocketColonyDirector.getInstance().getTotalDona();

		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(this.totalDona + "");

		// Without parameters only the balance is shown; no list data or flags are loaded.
		if (params == null) {
			return;
		}
		this.buyItemType = ((PC_Variables.ITEM_TYPE) params.get("ba_item_type"));
		this.inShop = params.getBoolean("ba_shop_mode", false);
		this.isFood = Boolean.valueOf(params.getBoolean("ba_shop_is_food", false)).booleanValue();
		this.isSavedCooking = Boolean.valueOf(params.getBoolean("ba_saved_cooking", false)).booleanValue();
		this.isSavedIngredient = Boolean.valueOf(params.getBoolean("ba_saved_ingredient", false)).booleanValue();
		this.recipe_id = Integer.valueOf(params.getInt("ba_food_recipe_id", 0)).intValue();
		this.isAfterCook = Boolean.valueOf(params.getBoolean("ba_after_cook", false)).booleanValue();
		this.isHelper = params.getBoolean("ba_helper", false);
		this.makecount = Integer.valueOf(params.getInt("ba_food_make_count", 0)).intValue();
		this.cookpoint_willget = Integer.valueOf(params.getInt("ba_food_cook_point_willget", 0)).intValue();
		this.isRecipeGet = params.getBoolean("ba_recipe_get_flg", false);
		this.isTreePresent = params.getBoolean("ba_tree_present", false);
		this.shoppingList = ((ArrayList) params.get("ba_shopping_list"));

		// Defaults to true, so the gift warning is shown unless the caller turns it off.
		this.mShouldPopUpPresent = params.getBoolean("bundle_key_should_pop_up_present", true);

		if (params.containsKey("ba_item_kind")) {
			this.itemkind = ((ItemKind) params.get("ba_item_kind"));
		} else {
			this.itemkind = ItemKind.USER_ITEM;
		}
		// Every item starts checked; plant items get a count of 1 because their cost is price
		// times count, and tree gifts are all marked presentable.
		if (this.shoppingList != null) {
			for (CommonItemM item : this.shoppingList) {
				item.ui_checked = true;
				if (this.buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) {
					item.count = 1;
				}
				if (this.isTreePresent) {
					item.presentyn = "Y";
				}
			}
			// Writes the initial total for the all-checked list before the adapter is attached.
			updateCurrentDonaBalance();

			// With ba_check_list the list is filled only after the server check in checkItemCount;
			// otherwise it is shown straight away.
			if (params.getBoolean("ba_check_list", false)) {
				checkItemCount();
			} else {
				PurchaseAdapter dAdapter = new PurchaseAdapter(this, this.shoppingList, this.isShoppingList, this.buyItemType, this.iconImageManager);

				dAdapter.setInShop(this.inShop);

				list.setAdapter(dAdapter);
			}
		}

		// Initial header count equals the list size, matching the all-checked start.
		if (this.isShoppingList) {
			this.totalCnt = this.shoppingList.size();

			this.txtItemCnt.setText(getString(R.string.m_item_total_count, new Object[] { Integer.valueOf(this.totalCnt) }));
		}

		// Rental purchases of planet or interior items show the rental variant of the buy button.
		if ((this.isShopRental) && (this.mPreviousListId == ListId.SHOPPING_LIST) && ((this.buyItemType == ITEM_TYPE.PLANET_ITEM) || (this.buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR))) {
			this.footer.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_shoplist_buy_x_rental);
		}
	}

	/**
	 * Recomputes totalCost and shows it; returns early when the footer total view is not found. In
	 * gift mode it also shows balance minus total, e.g. 500 - 120 = 380, which can go below zero.
	 */
	private void updateCurrentDonaBalance() {
		this.totalCost = nowTotalCost();

		TextView total = (TextView) findViewById(R.id.i_txt_total);

		if (total == null) {
			return;
		}
		total.setText(this.totalCost + "");

		if (!(this.isShoppingList))
			((TextView) findViewById(R.id.i_txt_remaining_dona)).setText(this.totalDona - this.totalCost + "");
	}

	/**
	 * Plant items cost price times count for each checked row, e.g. checked rows (30, 3) and (10,
	 * 1) give 100. Every other type adds the price once per checked row, ignores count, and skips
	 * gumball items.
	 */
	private int nowTotalCost() {
		int retVal = 0;
		if (this.buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) {
			for (CommonItemM item : this.shoppingList)
				if (item.ui_checked)
					retVal += item.price * item.count;
		} else {
			for (CommonItemM item : this.shoppingList)
				if ((item.ui_checked) && (!(item.isGumball))) {
					retVal += item.price;
				}
		}
		return retVal;
	}

	/**
	 * Sends the numbers of all items, checked or not, with a PresentType and ItemKind chosen from
	 * buyItemType, inShop and the cooking flags. Face parts are sent as number-and-type pairs
	 * instead.
	 */
	private void getCheckPresentableThread(PocketColonyCompleteListener listener) {
		List list = retrieveItemNumber();

		if (this.buyItemType == ITEM_TYPE.USER_ITEM) {
			if (this.inShop)
				PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.USER_ITEM, listener);
			else if (this.itemkind.equals(ItemKind.FACE_PART))
				PresentThread.infoFaceParts(retrieveFaceItem(), PresentType.MY_ITEM, this.itemkind, listener);
			else
				PresentThread.info(list, PresentType.MY_ITEM, ItemKind.USER_ITEM, listener);
		} else if (this.buyItemType == ITEM_TYPE.PLANET_TREE_HARVEST) {
			PresentThread.info(list, PresentType.TREE, ItemKind.FOOD_INGREDIENT, listener);
		} else if (this.buyItemType == ITEM_TYPE.PLANET_ITEM) {
			if (this.inShop) {
				Log.d("hung", "shop Planet ");
				PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.PLANET, listener);
			} else {
				PresentThread.info(list, PresentType.MY_ITEM, ItemKind.PLANET, listener);
			}
		} else if ((this.buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR) || (this.buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER)) {
			if (this.inShop) {
				// Cooking flags are tested in order saved cooking, saved ingredient, after cook;
				// the first true one decides the kind, and ROOM is used when none is set.
				if (this.isSavedCooking) {
					PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.DISH_FOOD, listener);
				} else {
					if (this.isSavedIngredient) {
						PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.FOOD_INGREDIENT, listener);
					} else {
						if (this.isAfterCook) {
							PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.DISH_FOOD, listener);
						} else {
							PresentThread.info(list, PresentType.BUY_AND_PRESENT, ItemKind.ROOM, listener);
						}
					}
				}
			} else if (this.isSavedCooking) {
				PresentThread.info(list, PresentType.MY_ITEM, ItemKind.DISH_FOOD, listener);
			} else {
				if (this.isSavedIngredient) {
					PresentThread.info(list, PresentType.MY_ITEM, ItemKind.FOOD_INGREDIENT, listener);
				} else {
					if (this.isAfterCook) {
						// Outside the shop, after-cook dishes use the COOK present type rather
						// than MY_ITEM.
						PresentThread.info(list, PresentType.COOK, ItemKind.DISH_FOOD, listener);
					} else {
						PresentThread.info(list, PresentType.MY_ITEM, ItemKind.ROOM, listener);
					}
				}
			}
		} else {
			// Any other item type sends no request, so the listener is never called; only the gift
			// warning is shown, if allowed.
			if (this.mShouldPopUpPresent) {
				Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, new Object[] { Integer.valueOf(PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee) }));

				showDialog(AbstractCommonDialog.DID_CAUTION, bundle);
			}
		}
	}

	/**
	 * Shopping mode asks the server how many of each item the user already owns; gift mode asks
	 * which items may be sent and how many. Both replies are applied to shoppingList and the list
	 * view is rebuilt.
	 */
	private void checkItemCount() {
		List list = retrieveItemNumber();
		PocketColonyListener listener;
		if (this.isShoppingList) {
			listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
				@Override
				protected void onComplete(JsonResultModel result, Object obj) {
					ShoppingListHandler.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShoppingListHandler.this.showLoading(false, null);

							// On failure or an empty reply a notification is shown and the list
							// stays as it was.
							if ((!(result.isSuccess())) || (obj == null)) {
								Bundle bundle = NotificationDialog.makeBundle(ShoppingListHandler.this.getString(R.string.l_loading_data_fail), ShoppingListHandler.this.getString(R.string.m_loading_data_fail));

								ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

								return;
							}

							ChkHavingResultData requestData = (ChkHavingResultData) obj;

							// For each local item the first reply entry with the same file name
							// sets its count; local hair names are rewritten to "thair" so they
							// match the reply's names.
							if (requestData.itemlist != null) {
								for (CommonItemM item : ShoppingListHandler.this.shoppingList) {
									for (ChkHavingResultData.Item arrayItem : requestData.itemlist) {
										String curFileName = item.buildFileName();

										if (TextUtils.equals(item.itemtype, "hair")) {
											curFileName = curFileName.replace("hair", "thair");
										}

										if (TextUtils.equals(curFileName, arrayItem.buildFileName())) {
											item.count = arrayItem.cnt;
											break;
										}
									}
								}

								// Rebuilds the list with inShop forced on, and only when the reply
								// carried an item list.
								PurchaseAdapter adapter = new PurchaseAdapter(ShoppingListHandler.this.getActivity(), ShoppingListHandler.this.shoppingList, ShoppingListHandler.this.isShoppingList, ShoppingListHandler.this.buyItemType, ShoppingListHandler.this.iconImageManager);

								adapter.setInShop(true);

								ShoppingListHandler.this.setNewListData(adapter);
							}
						}
					});
				}
			};
			// Only user, planet and interior items send this check; other types send nothing.
			if (this.buyItemType == ITEM_TYPE.USER_ITEM)
				UserItemThread.shopChkHaving(list, listener);
			else if (this.buyItemType == ITEM_TYPE.PLANET_ITEM)
				PlanetThread.shopChkHaving(list, listener);
			else if (this.buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR)
				RoomThread.shopChkhaving(list, listener);
		} else {
			getCheckPresentableThread(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
				@Override
				protected void onComplete(JsonResultModel result, Object obj) {
					final JsonResultModel fResult = result;
					final Object fObj = obj;

					ShoppingListHandler.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Failure text comes from the reply when available, falling back to
							// the generic loading-failure message.
							if ((!(fResult.isSuccess())) || (fObj == null)) {
								String message = ErrorMessageUtil.makeErrorMessage(fResult, ShoppingListHandler.this.getString(R.string.m_loading_data_fail));

								Bundle bundle = NotificationDialog.makeBundle(ShoppingListHandler.this.getString(R.string.l_loading_data_fail), message);

								ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

								return;
							}

							PresentM.InfoResultData requestData = (PresentM.InfoResultData) fObj;

							ShoppingListHandler.this.mDeliveryFee = requestData.deliveryfee;

							// Nothing to merge: the list is shown at once through the
							// download-complete action.
							if (requestData.datas == null) {
								ShoppingListHandler.this.onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);

								return;
							}

							boolean hasHair = false;

							// Each reply entry is matched against every local item by the name
							// "<itemno>_<type>", with "thair" mapped back to "hair".
							for (PresentM.InfoResultData.Item item : requestData.datas) {
								boolean curHasHair = TextUtils.equals(item.itemtype, "thair");

								if ((ShoppingListHandler.this.buyItemType == ITEM_TYPE.USER_ITEM) && (curHasHair)) {
									hasHair = true;
								}

								for (CommonItemM itemM : ShoppingListHandler.this.shoppingList) {
									String typeStr = curHasHair ? "hair" : item.itemtype;
									// For example itemno 120 with type thair builds "120_hair",
									// the name a local hair item produces.
									String fileName = String.format(Locale.getDefault(), "%s_%s", new Object[] { Integer.valueOf(item.itemno), typeStr });

									if (TextUtils.equals(fileName, itemM.buildFileName())) {
										itemM.presentyn = item.presentyn;

										// Items the server marks as not presentable are unchecked
										// and keep their count.
										if (!(itemM.isPresent())) {
											itemM.ui_checked = false;
										} else {
											// takes the remaining count, then lowers it for the next entry with the same item
											itemM.count = item.count--;

											// With a server count of 1 and two matching rows, the
											// first row gets 1 and is checked and the second gets
											// 0. Outside the shop that second row is unchecked;
											// inside the shop it keeps its current check state.
											if (itemM.count > 0) {
												itemM.ui_checked = true;

												// Shop and free gifts keep their prices; other gifts
												// are priced at the entry's delivery fee. The
												// continue moves on to the next local item.
												if ((ShoppingListHandler.this.inShop) || (ShoppingListHandler.this.isFree)) {
													continue;
												}
												itemM.price = item.deliveryfee;
											} else if (!(ShoppingListHandler.this.inShop)) {
												itemM.ui_checked = false;
											}
										}
									}

								}

								// Runs once per reply entry, so the footer follows the merged
								// prices and checks.
								ShoppingListHandler.this.updateCurrentDonaBalance();
							}

							// Without hair items there is nothing to download, so the warning
							// appears and the list is shown immediately.
							if (!(hasHair)) {
								if (ShoppingListHandler.this.mShouldPopUpPresent) {
									Bundle bundle = CautionDialog.makeBundle(ShoppingListHandler.this.getString(R.string.l_gift_warning), ShoppingListHandler.this.getString(R.string.m_gift_warning, new Object[] { Integer.valueOf(PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee) }));

									ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_CAUTION, bundle);
								}

								ShoppingListHandler.this.onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);

								return;
							}

							// Hair items need their images first; only "thair" entries are queued,
							// each with its key and checksum. The list is rebuilt later, when the
							// download-complete action reaches onRequestUiAction.
							DownloadM req = new DownloadM();
							ArrayList<DownloadM.Item> requestList = new ArrayList<DownloadM.Item>();

							for (PresentM.InfoResultData.Item itemM : requestData.datas) {
								if (itemM.itemtype.equals("thair")) {
									DownloadM.Item item = new DownloadM.Item();
									item.key = itemM.buildKeyWithPng("A", "T");
									item.chksum = itemM.pngchksum;

									requestList.add(item);
								}
							}
							req.items = requestList;

							JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(req), 1);

							if (ShoppingListHandler.this.mShouldPopUpPresent) {
								Bundle bundle = CautionDialog.makeBundle(ShoppingListHandler.this.getString(R.string.l_gift_warning), ShoppingListHandler.this.getString(R.string.m_gift_warning, new Object[] { Integer.valueOf(PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee) }));

								ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_CAUTION, bundle);
							}

						}
					});
				}
			});
		}
	}

	@Override
	public boolean handlePopupButtons(View v, int popId, Object value) {
		// 37675 is the request code the purchase confirmation dialogs in handleButtons use; its
		// positive button buys foods or other items depending on isFood.
		if ((popId == 37675) && (v.getId() == R.id.i_btn_positive)) {
			if (this.isFood)
				buyFoods();
			else {
				buyItems();
			}
			return true;
		}if ((popId == 37716) && (v.getId() == R.id.i_btn_positive)) {
			DebugManager.printLog("juniverse", "DonaShopActivity.CUT!!!! ShoppingListHandler... 2");
			Intent dsIntent = new Intent(getBaseContext(), DonaShopActivity.class);

			dsIntent.addFlags(603979776);

			startActivityForResult(dsIntent, 37747);

			return true;
		}if ((this.isShoppingList) && (this.buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) && (v.getId() == R.id.i_btn_confirm)) {
			TextView cost = null;

			CommonItemM item = (CommonItemM) this.shoppingList.get(this.position);

			cost = (TextView) this.view.findViewById(R.id.i_txt_item_total_count);

			cost.setText(String.valueOf(item.count));

			int retVal = nowTotalCost();

			int cnt = 0;

			for (CommonItemM temp : this.shoppingList) {
				if (temp.ui_checked)
					cnt++;

			}

			this.txtItemCnt.setText(getString(R.string.m_item_total_count, new Object[] { Integer.valueOf(cnt) }));

			((TextView) findViewById(R.id.i_txt_total)).setText(retVal + "");
		} else if ((popId == 37749) && (v.getId() == R.id.i_btn_positive)) {
			DebugManager.printLog("juniverse", "DonaShopActivity.CUT!!!! ShoppingListHandler... 3");
			Intent dsIntent = new Intent(getBaseContext(), DonaShopActivity.class);

			dsIntent.addFlags(603979776);

			startActivityForResult(dsIntent, 37747);

			return true;
		}

		return super.handlePopupButtons(v, popId, value);
	}

	/**
	 * Buys the checked items through the thread matching buyItemType. On success it returns the
	 * list with RESULT_OK and closes; on failure it shows the server's error and stays open.
	 */
	private void buyItems() {
		List list = retrieveSelectedItemNumber();

		showLoading(true, getString(R.string.m_purchasing));

		PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			@Override
			protected void onComplete(JsonResultModel result, Object response) {
				DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());

				final JsonResultModel fResult = result;

				ShoppingListHandler.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShoppingListHandler.this.showLoading(false, "");

						if (!(fResult.isSuccess())) {
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(fResult));

							ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

							return;
						}

						Intent intent = new Intent();

						// The result carries the list with its current checks and counts, so the
						// caller sees what was bought.
						intent.putExtra("ba_shopping_list", ShoppingListHandler.this.shoppingList);

						ShoppingListHandler.this.setResult(-1, intent);

						ShoppingListHandler.this.onBackPressed();
					}
				});
			}
		};
		if (this.buyItemType == ITEM_TYPE.USER_ITEM)
			UserItemThread.shopBuy(list, listener);
		else if ((this.buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR) || (this.buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER) || (this.buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT))
			RoomThread.shopBuy(list, listener);
		else if (this.buyItemType == ITEM_TYPE.PLANET_ITEM)
			PlanetThread.shopBuy(list, listener);
	}

	/**
	 * Same flow as buyItems, but always through the food purchase request.
	 */
	private void buyFoods() {
		showLoading(true, getString(R.string.m_purchasing));

		FoodThread.shopBuy(retrieveSelectedItemNumber(), new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			@Override
			protected void onComplete(JsonResultModel result, Object response) {
				DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());

				final JsonResultModel fResult = result;

				ShoppingListHandler.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShoppingListHandler.this.showLoading(false, "");

						if (!(fResult.isSuccess())) {
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(fResult));

							ShoppingListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

							return;
						}

						Intent intent = new Intent();

						intent.putExtra("ba_shopping_list", ShoppingListHandler.this.shoppingList);

						ShoppingListHandler.this.setResult(-1);
						ShoppingListHandler.this.setResult(-1, intent);

						ShoppingListHandler.this.onBackPressed();
					}
				});
			}
		});
	}

	@Override
	public boolean handleButtons(View v) {
		int id = v.getId();
		// Shopping mode picks one dialog. With nothing to buy it shows a notice. Without rental
		// and with too little dona, e.g. balance 100 and total 150, it shows the 37716 dialog. A
		// rental planet or interior purchase gets the rental confirmation whatever the balance;
		// other rentals still check the balance. Everything else gets the normal 37675
		// confirmation.
		if (id == R.id.i_btn_buy) {
			if (this.isShoppingList) {
				Bundle bundle = null;

				if (!(isOkToProceed())) {
					bundle = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
				} else if ((!(this.isShopRental)) && (this.totalDona < nowTotalCost())) {
					bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough), 2, 37716);
				} else if (this.isShopRental) {
					if ((this.buyItemType == ITEM_TYPE.PLANET_ITEM) || (this.buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR)) {
						bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase_rental), 2, 37675);
					} else if (this.totalDona < nowTotalCost()) {
						bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough), 2, 37716);
					} else {
						bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase), 2, 37675);
					}
				} else {
					bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase), 2, 37675);
				}

				showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
			} else {
				if (!(isOkToProceed())) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_present), getString(R.string.m_no_item_to_buy)));

					return true;
				}

				// Gift mode checks the balance against the total before moving on.
				if (totalDona - nowTotalCost() < 0) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37749));

					return true;
				}

				// Gift mode hands all state to the message screen, which is opened with request
				// code 37679; onActivityResult then passes its result up.
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);

				intent.putExtra("bundle_key_previous_list_id", this.mPreviousListId);

				intent.putExtra("comlistid", ListId.PRESENT_MSG);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				intent.putExtra("ba_free", this.isFree);
				intent.putExtra("ba_shopping_list", this.shoppingList);
				intent.putExtra("ba_shop_mode", this.inShop);
				intent.putExtra("ba_item_type", this.buyItemType);
				intent.putExtra("ba_saved_cooking", this.isSavedCooking);
				intent.putExtra("ba_saved_ingredient", this.isSavedIngredient);
				intent.putExtra("ba_food_recipe_id", this.recipe_id);
				intent.putExtra("ba_after_cook", this.isAfterCook);
				intent.putExtra("ba_helper", this.isHelper);
				intent.putExtra("ba_food_make_count", this.makecount);
				intent.putExtra("ba_food_cook_point_willget", this.cookpoint_willget);
				intent.putExtra("ba_recipe_get_flg", this.isRecipeGet);
				intent.putExtra("ba_tree_present", this.isTreePresent);

				startActivityForResult(intent, 37679);
			}

			return true;
		}if (id == R.id.i_btn_close_all) {
			onBackPressed();
			return true;
		} else if (id == R.id.i_btn_note_header) {
			// Note button shows the gift warning with the present fee from the startup parameters.
			int gift_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;

			Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, new Object[] { Integer.valueOf(gift_fee) }));

			showDialog(AbstractCommonDialog.DID_CAUTION, bundle);
		} else if (id == R.id.i_btn_dona_plus) {
			// Plain start without a result; the balance is refreshed in onResume on return.
			DebugManager.printLog("juniverse", "DonaShopActivity.CUT!!!! ShoppingListHandler... 1");
			Intent dsIntent = new Intent(getBaseContext(), DonaShopActivity.class);
			startActivity(dsIntent);
			return true;
		}

		return false;
	}

	@Override
	public boolean onClosePressed() {
		// In food mode closing still returns the list, with result code 0, so the caller gets the
		// updated checks; other modes return false and leave close handling to the caller.
		if (this.isFood) {
			Intent intent = new Intent();
			intent.putExtra("ba_shopping_list", this.shoppingList);
			setResult(0);
			setResult(0, intent);
			onBackPressed();
			return true;
		}

		return false;
	}

	/**
	 * At least one row must be checked, and the total must be above zero unless every listed item,
	 * checked or not, has a price of zero or less. Example: the only checked row costs 0 and an
	 * unchecked row costs 50, so the total is 0, EveryFree is false, and the result is false.
	 */
	private boolean isOkToProceed() {
		boolean hasCheckedItem = false;

		for (CommonItemM item : this.shoppingList) {
			if (item.ui_checked) {
				hasCheckedItem = true;

				break;
			}
		}

		if ((nowTotalCost() == 0) && (!(EveryFree())))

			return false;

		return hasCheckedItem;
	}

	/**
	 * Looks at every item regardless of its check state.
	 */
	public boolean EveryFree() {
		for (CommonItemM item : this.shoppingList) {
			if (item.price > 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		CommonItemM item = (CommonItemM) this.shoppingList.get(position);
		if ((!(this.inShop)) && (item.count < 1))
			return;
		if ((!(this.inShop)) && (!(item.isPresent())))
			return;
		if ((!(TextUtils.isEmpty(item.presentyn))) && (!(item.isPresent())))
			return;
		if (id == v.findViewById(R.id.i_img_plus_seed_count).getId()) {
			Bundle bundle = new Bundle();

			bundle.putSerializable("seedItem", item);

			showDialog(AbstractCommonDialog.DID_BUY_SEED, bundle);

			this.view = v;
			this.position = position;

			return;
		}

		// Flipping the check recomputes the total; gift mode then shows the remaining dona, and
		// shopping mode moves the header count by one.
		item.ui_checked = (!(item.ui_checked));

		this.totalCost = nowTotalCost();

		v.findViewById(R.id.i_btn_check).setSelected(item.ui_checked);

		((TextView) findViewById(R.id.i_txt_total)).setText(this.totalCost + "");

		if (!(this.isShoppingList))
			((TextView) findViewById(R.id.i_txt_remaining_dona)).setText(this.totalDona - this.totalCost + "");
		else if (item.ui_checked)
			this.txtItemCnt.setText(getString(R.string.m_item_total_count, new Object[] { Integer.valueOf(++this.totalCnt) }));
		else {
			this.txtItemCnt.setText(getString(R.string.m_item_total_count, new Object[] { Integer.valueOf(--this.totalCnt) }));
		}

		// Buy is enabled only while at least one row is checked.
		if (this.shoppingList != null) {
			boolean isChecked = false;
			for (CommonItemM shopping : this.shoppingList) {
				if (shopping.ui_checked) {
					isChecked = true;
					break;
				}
			}

			findViewById(R.id.i_btn_buy).setEnabled(isChecked);
		} else {
			findViewById(R.id.i_btn_buy).setEnabled(false);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the gift message screen ends with code -1 or 7, its result is passed to this
		// screen's caller and this screen closes too.
		if ((requestCode == 37679) && ((resultCode == -1) || (resultCode == 7))) {
			setResult(resultCode, data);

			onBackPressed();

			return true;
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onBackPressed() {
		// Always finishes with the exit animation and reports the back press handled.
		finish();

		overridePendingTransition(0, R.anim.ani_exit);

		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... req) {
		switch (action) {
		// Rebuilds the list from shoppingList with the current inShop flag, showing any merged
		// gift counts and prices.
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			this.dAdapter = new PurchaseAdapter(getActivity(), this.shoppingList, this.isShoppingList, this.buyItemType, this.iconImageManager);

			this.dAdapter.setInShop(this.inShop);

			setNewListData(this.dAdapter);

			break;
		default:
			break;
		}
	}

	/**
	 * Sizes and margins are base pixels times mFactorSW, truncated, e.g. 22 at a factor of 1.5
	 * gives 33. Shopping mode also lays out the dona bar, plus button, balance text and count
	 * badge.
	 */
	private View fitTopLayout(View view) {
		if (this.isShoppingList) {
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_bar_dona), (int) (196.0D * this.mFactorSW), (int) (74.0D * this.mFactorSW));

			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_bar_dona), (int) (0.0D * this.mFactorSW), (int) (0.0D * this.mFactorSW), (int) (0.0D * this.mFactorSW), 0);

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_dona_plus), (int) (66.0D * this.mFactorSW), (int) (66.0D * this.mFactorSW));

			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_dona_plus), (int) (145.0D * this.mFactorSW), (int) (0.0D * this.mFactorSW), (int) (0.0D * this.mFactorSW), 0);

			TextView currentDona = (TextView) view.findViewById(R.id.i_txt_cur_dona);

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, currentDona, -100000, (int) (-3.0D * this.mFactorSW), (int) (143.0D * this.mFactorSW), (int) (30.0D * this.mFactorSW));

			currentDona.setShadowLayer(1.0F, 1.0F, 1.0F, -16777216);

			currentDona.setTextColor(Color.parseColor("#FFFFFF"));
			// Unit 0 is pixels, so the text size scales with mFactorSW like the layout sizes.
			currentDona.setTextSize(0, (int) (22.0D * this.mFactorSW));

			TextView txtItemCount = (TextView) view.findViewById(R.id.i_txt_item_total_count);

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, txtItemCount, -100000, -100000, (int) (10.0D * this.mFactorSW), -100000, (int) (268.0D * this.mFactorSW), (int) (44.0D * this.mFactorSW));

			txtItemCount.setTextSize(0, (int) (23.0D * this.mFactorSW));
			this.mRmpManager.addBackgroundBitmap(txtItemCount, R.drawable.bgi_item_total_count);

			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), (int) (15.0D * this.mFactorSW), 0, (int) (15.0D * this.mFactorSW), 0);

			ImageView top7 = (ImageView) view.findViewById(R.id.bg_popuplist_mr_sub);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, top7, (int) (22.0D * this.mFactorSW), -100000);
			this.mRmpManager.addBackgroundBitmap(top7, R.drawable.bg_popuplist_mr);

			ImageView top8 = (ImageView) view.findViewById(R.id.bg_popuplist_ml_sub);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, top8, (int) (22.0D * this.mFactorSW), -100000);
			this.mRmpManager.addBackgroundBitmap(top8, R.drawable.bg_popuplist_ml);
		} else {
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_top), (int) (15.0D * this.mFactorSW), 0, (int) (15.0D * this.mFactorSW), 0);
		}

		// The three top border pieces are laid out in both modes.
		ImageView top1 = (ImageView) view.findViewById(R.id.bg_popuplist_lt);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, top1, (int) (22.0D * this.mFactorSW), (int) (22.0D * this.mFactorSW));

		this.mRmpManager.addBackgroundBitmap(top1, R.drawable.bg_popuplist_lt);

		ImageView top2 = (ImageView) view.findViewById(R.id.bg_popuplist_mt);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, top2, -100000, (int) (22.0D * this.mFactorSW));
		this.mRmpManager.addBackgroundBitmap(top2, R.drawable.bg_popuplist_mt);

		ImageView top3 = (ImageView) view.findViewById(R.id.bg_popuplist_rt);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, top3, (int) (22.0D * this.mFactorSW), (int) (22.0D * this.mFactorSW));

		this.mRmpManager.addBackgroundBitmap(top3, R.drawable.bg_popuplist_rt);

		return view;
	}

	/**
	 * Scales the side margins and left and right border strips of the body frame.
	 */
	private View fitBodyLayout(View view) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_middle), (int) (15.0D * this.mFactorSW), -100000, (int) (15.0D * this.mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22.0D * this.mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22.0D * this.mFactorSW), -100000);

		return view;
	}

	/**
	 * Scales the bottom border in both modes, then lays out the mode's own footer texts and buy
	 * button.
	 */
	private View fitFooterLayout(View view) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_bottom), (int) (15.0D * this.mFactorSW), -100000, (int) (15.0D * this.mFactorSW), (int) (15.0D * this.mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_btm), (int) (22.0D * this.mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_btm), (int) (22.0D * this.mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), (int) (22.0D * this.mFactorSW), (int) (46.0D * this.mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46.0D * this.mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), (int) (22.0D * this.mFactorSW), (int) (46.0D * this.mFactorSW));

		if (this.isShoppingList) {
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_txt_total), (int) (10.0D * this.mFactorSW), -100000, (int) (336.0D * this.mFactorSW), (int) (80.0D * this.mFactorSW));

			view.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55.0D * this.mFactorSW), 0);

			((TextView) view.findViewById(R.id.i_txt_total)).setTextSize(0, (int) (24.0D * this.mFactorSW));

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), (int) (10.0D * this.mFactorSW), -100000, (int) (10.0D * this.mFactorSW), -100000, (int) (208.0D * this.mFactorSW), (int) (84.0D * this.mFactorSW));
		} else {
			// Gift footer rows for balance, total and remaining dona all share one size, position,
			// padding and text size.
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), (int) (286.0D * this.mFactorSW), (int) (38.0D * this.mFactorSW));

			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), (int) (10.0D * this.mFactorSW), -100000);

			view.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50.0D * this.mFactorSW), 0);

			((TextView) view.findViewById(R.id.i_txt_cur_dona)).setTextSize(0, (int) (20.0D * this.mFactorSW));

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_total), (int) (286.0D * this.mFactorSW), (int) (38.0D * this.mFactorSW));

			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_total), (int) (10.0D * this.mFactorSW), -100000);

			view.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50.0D * this.mFactorSW), 0);

			((TextView) view.findViewById(R.id.i_txt_total)).setTextSize(0, (int) (20.0D * this.mFactorSW));

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_remaining_dona), (int) (286.0D * this.mFactorSW), (int) (38.0D * this.mFactorSW));

			LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_remaining_dona), (int) (10.0D * this.mFactorSW), -100000);

			view.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50.0D * this.mFactorSW), 0);

			((TextView) view.findViewById(R.id.i_txt_remaining_dona)).setTextSize(0, (int) (20.0D * this.mFactorSW));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), (int) (256.0D * this.mFactorSW), (int) (126.0D * this.mFactorSW));

			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), 0, 0, (int) (10.0D * this.mFactorSW), 0);
		}

		return view;
	}

	/**
	 * One number per item, checked or not, used for server checks.
	 */
	private List<Integer> retrieveItemNumber() {
		List list = new ArrayList();

		for (CommonItemM item : this.shoppingList) {
			list.add(Integer.valueOf(item.itemno));
		}
		return list;
	}

	/**
	 * Number-and-type pairs for every item, used by face-part gift requests.
	 */
	private List<PresentM.faceItem> retrieveFaceItem() {
		List list = new ArrayList();

		for (CommonItemM item : this.shoppingList) {
			list.add(new PresentM.faceItem(item.itemno, item.itemtype));
		}
		return list;
	}

	/**
	 * Numbers of checked items only; plant items repeat once per count, e.g. itemno 7 with count 3
	 * gives [7, 7, 7].
	 */
	private List<Integer> retrieveSelectedItemNumber() {
		List list = new ArrayList();

		for (CommonItemM item : this.shoppingList) {
			if (item.ui_checked) {
				if (this.buyItemType.equals(ITEM_TYPE.ROOM_ITEM_PLANT)) {
					for (int i = 0; i < item.count; ++i)
						list.add(Integer.valueOf(item.itemno));
				} else {
					list.add(Integer.valueOf(item.itemno));
				}
			}
		}
		return list;
	}
}
