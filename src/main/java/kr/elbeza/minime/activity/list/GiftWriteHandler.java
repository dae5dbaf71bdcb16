/*
 * Runs a screen for sending the selected items as a gift and returning the outcome to the screen
 * that opened it. initList reads the items and mode flags from the starting intent's extras,
 * totals the price of checked non-gumball items, splits them into face-part entries and plain item
 * numbers, and shows current, total and remaining dona. handleButtons checks the dona balance,
 * picks a receiver through a friend list activity (request code 37677, read back in
 * onActivityResult) and, once a receiver is set and at most ten plain items are chosen, opens
 * confirm dialog 37675. Confirming calls sendPresent, which lets getThread pick the PresentThread
 * request from the flags and item type; its callback shows the outcome on the UI thread. On
 * success, dialog 37676 hands the gift list back through setResult and finishes. The receiver
 * fields are shared by initList, onActivityResult and getThread, and the message box stays
 * disabled until a receiver is known.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 *
 * 아이템을 선택한 후 선물하기 대상자를 선택할 수 있는 입력화면 기능을 가진 핸들러
 *
 */
public class GiftWriteHandler extends AbstractBaseListUIHandler {
    /**
     * 최대 입력가능 글자 수
     */
    private static final int MAX_MAIN_CHARACTERS = 150;
    /**
     * 구매할 아이템 종류 변수
     */
    private PC_Variables.ITEM_TYPE buyItemType;
    /**
     * 선물할 아이템 가격 합계
     */
    private int cost;
    /**
     * 가지고 있는 도나
     */
    private int curDona;
    /**
     * 선물하기 대상자의 userId
     */
    private int receiverUserId;
    /**
     * 선물하기 대상자의 colonianId
     */
    private int receiverColonianId;
    /**
     * 선물하기 대상자의 이름
     */
    private String receiverName;
    /**
     * 현재 아이템 목록
     */
    private ArrayList<CommonItemM> mShoppingItems;
    /**
     * 일반선물 리스트
     */
    private List<Integer> giftList;
    /**
     * 표정선물 리스트
     */
    private List<PresentM.faceItem> faceList;
    /**
     * 선물 메시지 입력창
     */
    private EditText edt_message;
    /**
     * 무료 아이템인가
     */
    private boolean isFree;
    /**
     * 상점에서 선택된 선물인가
     */
    private boolean inShop;
    /**
     * 내가만든 요리에서 선택된 선물인가
     */
    private boolean isSavedCooking;
    /**
     * 모으기에서 내가가진 재료의 선물인가
     */
    private boolean isSavedIngredient;
    /**
     * 방금 요리한 아이템 선물인가
     */
    private boolean isAfterCook;
    /**
     * 요리선물 포인트
     */
    private int cookPoint = 0;
    /**
     * 도우미에서 선택된 선물인가
     */
    private boolean isHelper;
    /**
     * 나무에서 선택된 선물인가
     */
    private boolean isTreePresent;
    /**
     * Set only after a successful tree present, from the server result, and sent back to the
     * caller under "ba_tree_present" when dialog 37676 closes; it stays null otherwise.
     */
    private PresentM.DoPresentResultData treeData;

    @Override
    public Bitmap getTitleBitmap() {
        // Decodes the title image from resources on each call, so each call returns a new Bitmap.
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
    }

    /**
     * Body 영역 얻기
     *
     * @return Body영역 View
     */

    @Override
    public View getBody(View parent) {
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        // Inflated with a null parent, so the XML root's layout params are not bound to any
        // parent; fitBodyLayout then sets the sizes in pixels scaled by mFactorSW.
        FrameLayout screen = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_gift_write, null);
        // Replaces the buy button's background with the send-present image, so the shared layout
        // serves as a gift screen.
        screen.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_present_send_x);
        findViewById(R.id.i_btn_back_header).setVisibility(View.GONE);
        return fitBodyLayout(screen);
    }

    @Override
    public void initList(final ListView list, Bundle savedInstanceState) {
        // The pink background is set before the extras check, so it applies even when the screen
        // closes at once.
        setBackgroundColor(Color.parseColor("#ffceda"));
        isFree = false;
        Intent starter = getActivity().getIntent();
        Bundle extras = starter.getExtras();
        // Without extras there are no items or mode flags, so the screen closes and returns before
        // giftList, faceList, cost or the message box are set up.
        if (extras == null) {
            finish();
            return;
        }

        // Read with get and a cast, so a missing key gives null; null matches none of the
        // item-type comparisons in getThread.
        buyItemType = (PC_Variables.ITEM_TYPE) extras.get("ba_item_type"); //선택된 아이템 타입
        // Each flag defaults to false and cookPoint to 0; together with buyItemType they choose
        // the request in getThread and the extras returned from dialog 37676.
        isFree = extras.getBoolean("ba_free", false);
        inShop = extras.getBoolean("ba_shop_mode", false);
        isSavedCooking = extras.getBoolean("ba_saved_cooking", false);
        isSavedIngredient = extras.getBoolean("ba_saved_ingredient", false);
        isAfterCook = extras.getBoolean("ba_after_cook", false);
        cookPoint = extras.getInt("ba_food_cook_point_willget", 0);
        isHelper = extras.getBoolean("ba_helper", false);
        isTreePresent = extras.getBoolean("ba_tree_present", false);
        mShoppingItems = (ArrayList<CommonItemM>) extras.get("ba_shopping_list"); //선택된 아이템 리스트

        // A missing list becomes empty, so the loop below adds nothing, cost stays 0 and both item
        // lists stay empty.
        if (mShoppingItems == null) {
            mShoppingItems = new ArrayList<CommonItemM>();
        }
        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter caps the message at 150 characters; longer typed or pasted text is cut at
        // that length.
        filterArray[0] = new InputFilter.LengthFilter(MAX_MAIN_CHARACTERS);

        edt_message = (EditText) findViewById(R.id.i_edt_message);
        edt_message.setFilters(filterArray);
        // Stays disabled until a receiver is set, either from stored present info below or from
        // the friend picker in onActivityResult.
        edt_message.setEnabled(false);
        // While the finger is on the message box, the parent is told not to intercept touches, so
        // the box can scroll its own text inside the outer scroll area. The request is released on
        // ACTION_UP. Returning false lets the EditText handle the event as usual.
        edt_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.i_edt_message) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK strips the pointer index bits, so the comparison
                    // also holds for multi-touch events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        cost = 0;

        giftList = new ArrayList<Integer>();
        faceList = new ArrayList<PresentM.faceItem>();
        // Add Items
        for (CommonItemM item : mShoppingItems) {
            // Only checked, non-gumball items count. For example, a checked item at 30, a checked
            // gumball at 20 and an unchecked item at 50 give cost 30.
            if (item.ui_checked && !item.isGumball) {
                cost += item.price;

                // Items with btype "FP" go to faceList with their number and type; all others add
                // only their number to giftList. Face items therefore do not count toward the
                // ten-item limit in handleButtons.
                if (item.btype.equals("FP")) {
                    faceList.add(new PresentM.faceItem(item.itemno, item.itemtype));
                } else {
                    giftList.add(item.itemno);
                }
            }
        }

        if (isHelper) {
            final TextView recipient = (TextView) findViewById(R.id.i_txt_receivers);
            // In helper mode the receiver label shows the helper list text until a receiver is
            // picked.
            recipient.setText(R.string.m_heler_list);
        }
        // The balance is read once here and not refreshed by this handler; both dona checks in
        // handleButtons compare against this snapshot. With curDona 100 and cost 130, the
        // remaining field shows -30.
        curDona = PocketColonyDirector.getInstance().getTotalDona();
        ((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + curDona);
        ((TextView) findViewById(R.id.i_txt_total)).setText("" + cost);
        ((TextView) findViewById(R.id.i_txt_remaining_dona)).setText("" + (curDona - cost));
        // Stored present info presets the receiver, with both ids taken from mid. It is cleared
        // after a confirmed send in handlePopupButtons.
        PresentM.PresentItem item = PocketColonyDirector.getInstance().getPresentBackInfo();
        if (item != null) {
            receiverUserId = item.mid;
            receiverColonianId = item.mid;
            receiverName = item.nickname;
            ((TextView) findViewById(R.id.i_txt_receivers)).setText(receiverName);
            findViewById(R.id.i_edt_message).setEnabled(true);
        }
    }


    @Override
    public boolean handleButtons(View view) {
        if (view.getId() == R.id.i_txt_receivers) {
            // 받을 친구를 선택
            if (cost > curDona) {
                this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle(
                                getString(R.string.l_not_enough_dona),
                                getString(R.string.m_not_enough_dona),
                                2,
                                37686));
                return true;
            }
            // Both branches open the same friends-only list for a result under request code 37677;
            // they differ only in the screenid extra.
            if (isHelper) {
                Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST);
                intent.putExtra("ba_result", true);
                intent.putExtra("screenid", AbstractBaseListUIHandler.ListId.HELPER_LIST);
                startActivityForResult(intent, 37677);

            } else {
                Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST);
                intent.putExtra("ba_result", true);
                intent.putExtra("screenid", AbstractBaseListUIHandler.ListId.PRESENT_MSG);
                startActivityForResult(intent, 37677);
            }
        } else if (view.getId() == R.id.i_btn_buy) {
            if (cost > curDona) {
                this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle(
                                getString(R.string.l_not_enough_dona),
                                getString(R.string.m_not_enough_dona),
                                2,
                                37686));
                return true;
            }

            // Zero means no receiver yet, since both ids start at 0 and are only assigned from a
            // friend's or stored item's mid.
            if (receiverUserId == 0 || receiverColonianId == 0) {
                this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle(getString(R.string.l_send_gift),
                                getString(R.string.m_input_receiver)));
                return true;
            }

            // Only plain items are counted: eleven entries in giftList show the limit notice, ten
            // pass.
            if (giftList.size() > 10) {
                this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle(getString(R.string.l_do_gift),
                                getString(R.string.m_checking_gift_count_limit)));
                return true;
            }

            // Only opens the confirm dialog; the send itself starts when its positive button is
            // handled under id 37675.
            this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                    NotificationDialog.makeBundle(
                            getString(R.string.l_do_gift),
                            getString(R.string.m_want_to_send_gift),
                            2,
                            37675));
        } else if (view.getId() == R.id.i_btn_close_header) {
            // The close button only hides the soft keyboard bound to the message box's window.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
            }
        }
        return false;
    }

    @Override
    public boolean handlePopupButtons(View view, int dialogId, Object data) {
        // Every button of the confirm dialog is consumed, but only the positive one sends. The
        // stored present info is then cleared so the next gift screen does not preset this
        // receiver.
        if (dialogId == 37675) {
            if (view.getId() == R.id.i_btn_positive) {
                sendPresent();
                PocketColonyDirector.getInstance().setPresentBackInfo(null);
            }
            return true;
        } else if (dialogId == 37676) {
            Intent intent = null;
            if (data != null) {
                intent = new Intent();
                intent.putExtra("ba_gift_list", (ArrayList<CommonItemM>) data);
                // After cooking, the point comes from the director, where sendPresent stored
                // cookPoint on success; in every other mode it is the fixed value 5.
                if (isAfterCook) {
                    intent.putExtra("ba_get_recipe_point", PocketColonyDirector.getInstance().getRecipePoint());
                } else {
                    intent.putExtra("ba_get_recipe_point", 5);
                }
                if (isTreePresent) {
                    intent.putExtra("ba_tree_present", treeData);
                }
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
            // Set right after finish so the closing screen uses the slide-left/right animation.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        } else if (dialogId == 37686 && view.getId() == R.id.i_btn_positive) {
            DebugManager.printLog("juniverse", "DonaShopActivity.CUT!!!! GiftWriteHandler");
            startActivity(new Intent(getActivity(), DonaShopActivity.class));
            return true;
        }
        return super.handlePopupButtons(view, dialogId, data);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent activityData) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 37677) {
                    // The picker returns the chosen friend as a Serializable "friend" extra; both
                    // receiver ids take its mid.
                    FriendM.FriendItem friendItem = (FriendM.FriendItem) activityData.getSerializableExtra("friend");

                    receiverUserId = friendItem.mid;
                    receiverColonianId = friendItem.mid;
                    // The shown name comes from FbUtil.getUINickname, not directly from the friend
                    // item's fields.
                    receiverName = FbUtil.getUINickname(friendItem);
                    ((TextView) findViewById(R.id.i_txt_receivers)).setText(receiverName);
                    findViewById(R.id.i_edt_message).setEnabled(true);
                }
                break;
        }

        return super.onActivityResult(requestCode, resultCode, activityData);
    }

    /**
     * 아이템 선물을 위한 쓰레드 설정
     */

    private void getThread(PocketColonyCompleteListener listener) {
        PresentThread.ItemKind kind;
        String message = ((EditText) findViewById(R.id.i_edt_message)).getText().toString();
        // An empty message is replaced by the default gift message before sending.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.m_present_default_message);
        }

        Bundle extras = getActivity().getIntent().getExtras();

        if (isSavedCooking) {
            PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.DISH_FOOD, giftList, listener);
        } else if (isAfterCook) {
            // The point sent is the number of plain items, e.g. three dishes give point 3; the
            // tree branch below does the same.
            int point = giftList.size();
            PresentThread.doPresentCook(receiverUserId, message, giftList, point, listener);
        } else if (inShop) {
            // In shop mode the item type maps to PLANET, ROOM for the three room types, and
            // USER_ITEM for anything else, null included.
            if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
                kind = PresentThread.ItemKind.PLANET;
            } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ||
                    buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER ||
                    buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
                kind = PresentThread.ItemKind.ROOM;
            } else {
                kind = PresentThread.ItemKind.USER_ITEM;
            }
            PresentThread.doPresentBuyAndPresent(receiverUserId, message, kind, giftList, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
            PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.PLANET, giftList, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ||
                buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
            // Room interior and other items count as food ingredients when the saved-ingredient
            // flag is set.
            if (isSavedIngredient) {
                PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.FOOD_INGREDIENT, giftList, listener);
            } else {
                PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.ROOM, giftList, listener);
            }
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
            // Plants are sent by itemseq rather than item number, and the ids come from every
            // entry in mShoppingItems, whether checked or not.
            List<Long> ids = new ArrayList<Long>();
            for (CommonItemM item : mShoppingItems) {
                ids.add(item.itemseq);
            }
            PresentThread.doPresentPlant(receiverUserId, message, ids, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
            int point = giftList.size();
            PresentThread.doPresentTree(receiverUserId, message, point, listener);
        } else {

            // When faceList has entries, only faceList is passed, via doPresentFacePart. Otherwise
            // the plain item numbers go as USER_ITEM.
            if (faceList != null && !faceList.isEmpty()) {
                if (faceList.size() > 0) {
                    PresentThread.doPresentFacePart(receiverUserId, message, PresentThread.ItemKind.FACE_PART, faceList, listener);
                } else {
                    PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.USER_ITEM, giftList,
                            listener);
                }
            } else {
                PresentThread.doPresentMyItem(receiverUserId, message, PresentThread.ItemKind.USER_ITEM, giftList,
                        listener);
            }
        }
    }

    /**
     * 아이템을 선물하는 함수
     */
    private void sendPresent() {
        // The loading indicator stays up until the callback clears it on the UI thread.
        showLoading(true, getString(R.string.m_sending_present));

        // Do buy and send
        getThread(new PocketColonyListener(getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object reData) {
                // The completion runs through runOnUiThread, so the view and dialog work happens
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");

                        String message;
                        Bundle bundle;

                        // On success the notice uses id 37676 with one button and carries the full
                        // shopping list under "userdata2".
                        if (result.isSuccess()) {
                            message = getString(R.string.m_gift_sent);
                            bundle = NotificationDialog.makeBundle(
                                    getString(R.string.l_do_gift_finish),
                                    message,
                                    1,
                                    37676);

                            bundle.putSerializable("userdata2",
                                    (java.io.Serializable) mShoppingItems);
                            if (isAfterCook) {
                                // Stores cookPoint so the 37676 handler returns it as the recipe
                                // point for the after-cook case.
                                PocketColonyDirector.getInstance().setRecipePoint(cookPoint);
                            }
                            if (isSavedCooking) {
                                bundle.putInt("ba_get_recipe_point", 5);
                            }
                            if (isTreePresent) {
                                // The result data is cast to the present result, and its top-level
                                // canwater and canharvest values are copied into the nested data
                                // before treeData is returned.
                                treeData = (PresentM.DoPresentResultData) result.getResultData();
                                treeData.data.canwater = treeData.canwater;
                                treeData.data.canharvest = treeData.canharvest;
                            }
                            // Notifies the native side through JNIInterface that a present
                            // completed, with an empty argument.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPLETE_PRESENT.value(), "");
                        } else {
                            // On failure the error text is built from the result, and the notice
                            // has no dialog id, so the screen stays open.
                            message = ErrorMessageUtil.makeErrorMessage(result);
                            bundle = NotificationDialog.makeBundle(
                                    getString(R.string.l_send_present_fail), message);
                        }

                        // Not cancelable, so the user must press a button; on success that press
                        // reaches the 37676 handler, which finishes the screen.
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, bundle);
                    }
                });
            }
        });
    }

    @Override
    public View getHeader() {
        // No extra header, top, footer or bottom views are supplied; each of these returns null.
        return null;
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void finalize() {
    }

    /**
     * Scales margins, sizes, paddings and text sizes by mFactorSW, truncating each to int. With
     * mFactorSW 1.5, the corner pieces become 33 by 33, the bottom strip 46 scales to 69, and the
     * send button is 384 by 189.
     */
    private View fitBodyLayout(View screen) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, screen.findViewById(R.id.i_scroll_gift_write), (int) (mFactorSW * 15), (int) (mFactorSW * 0), (int) (mFactorSW * 15), (int) (mFactorSW * 15));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_lt), (int) (mFactorSW * 22), (int) (mFactorSW * 22));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_mt), -100000, (int) (mFactorSW * 22));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_rt), (int) (mFactorSW * 22), (int) (mFactorSW * 22));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_ml), (int) (mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_mr), (int) (mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_mr), (int) (mFactorSW * 22), -100000);

        ((TextView) screen.findViewById(R.id.i_txt_receiver_lbl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 28));
        ((TextView) screen.findViewById(R.id.i_txt_receivers)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25));
        ((TextView) screen.findViewById(R.id.i_txt_message_to_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 28));
        ((TextView) screen.findViewById(R.id.i_edt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_ml_btm), (int) (mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_mr_btm), (int) (mFactorSW * 22), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_lb), (int) (mFactorSW * 22), (int) (mFactorSW * 46));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_mb), -100000, (int) (mFactorSW * 46));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.bg_popuplist_rb), (int) (mFactorSW * 22), (int) (mFactorSW * 46));

        screen.findViewById(R.id.bg_popuplist_bottom).setPadding((int) (mFactorSW * 0), (int) (mFactorSW * 0), (int) (mFactorSW * 0), (int) (mFactorSW * 10));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_cur_dona), (int) (mFactorSW * 286), (int) (mFactorSW * 38));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_cur_dona), (int) (mFactorSW * 10), -100000);
        // Right padding of 50 scaled pixels keeps the amount text clear of the field's right edge.
        screen.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (mFactorSW * 50), 0);

        ((TextView) screen.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_total), (int) (mFactorSW * 286), (int) (mFactorSW * 38));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_total), (int) (mFactorSW * 10), -100000);
        screen.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (mFactorSW * 50), 0);

        ((TextView) screen.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_remaining_dona), (int) (mFactorSW * 286), (int) (mFactorSW * 38));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, screen.findViewById(R.id.i_txt_remaining_dona), (int) (mFactorSW * 10), -100000);
        screen.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (mFactorSW * 50), 0);

        ((TextView) screen.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));

        // Margin and size use FRAME because the send button sits directly in the FrameLayout.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, screen.findViewById(R.id.i_btn_buy), (int) (mFactorSW * 256), (int) (mFactorSW * 126));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, screen.findViewById(R.id.i_btn_buy), 0, 0, (int) (mFactorSW * 10), 0);

        return screen;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
        }
        // Finishes without calling setResult, unlike the success path through dialog 37676.
        finish();
        return false;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
    }

}
