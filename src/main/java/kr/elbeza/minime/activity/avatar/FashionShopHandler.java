/*
 * Drives the fashion shop screen. It inflates its layout once and pushes the user's donut balance
 * to the native layer as JSON, both on setup and again when the enter transition finishes. On a
 * first rental visit it also shows a one-time notification dialog. Native UI actions arrive
 * through onRequestUiAction, which also rebuilds the colonian's item list from an items JSON
 * payload. Leaving goes through doExit, which shows a loading indicator for a second and then
 * returns to the previous screen with a flag telling whether the user came from a room.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.ShopRentalNotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionShopHandler extends AbstractBaseUIHandler {


    private static final String TAG = FashionShopHandler.class.getSimpleName();
    private Bundle bundle;
    private boolean nowLoading = false;
    /**
     * Read once when the handler is constructed, so a later change to the director's flag does not
     * affect this screen.
     */
    private boolean isShopRental = PocketColonyDirector.getInstance().isShopRental;

    @Override
    public View getView()
    {
        // Inflated only on the first call; later calls return the same view, so fitLayout runs
        // once.
        if ( mMyScreen == null )
        {
            mMyScreen = LayoutInflater.from(mActivity).inflate( R.layout.scr_aui_fashion_shop, null );

            // 스크린의 사이즈와 모바일의 사이즈 비율계산
            mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / (double) 640;

            fitLayout();
        }

        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle bundle)
    {
        // The loading indicator is hidden, the layer listener registered and the UI re-enabled
        // before content is built, so input is live once initUI runs.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);


        iconImageManager = ImageCacheManager.getInstance();
        initUI();
    }

    private void initUI() {
        //TOPBAR INFO UPDATE
        String str = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";
        DebugManager.printLog("debug03", " dona info : " + str);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), str);
        // The preference is set to 1 before the delayed dialog is posted, so the rental notice
        // appears only on the first visit, even if the screen is reopened within the one-second
        // delay.
        if(isShopRental && (ResourcesUtil.loadIntPreference("pk_first_time_fashion_shop") == 0)) {


            ResourcesUtil.saveIntPreference("pk_first_time_fashion_shop", 1);

            // Runs 1000 ms later on the current thread's looper; the nickname is read when the
            // message is built, not when it is posted.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {

                    String szNick = PocketColonyDirector.getInstance().getMyUserProfile().nickname;

                    ArrayList<String> list = new ArrayList<>();
                    list.add(String.format("%s님에게 어울리는 스타일을 고른 후 「체험하기」버튼을 클릭하세요!",szNick));
                    FashionShopHandler.this.showDialog(
                            AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL,
                            ShopRentalNotificationDialog.makeBundle(
                                    "","",list,2, AbstractCommonDialog.DID_NOTIFICATION_SHOP_RENTAL
                            )
                    );
                }
            }, 1000);



        }
    }

    @Override
    public void onResume() {

        // Re-registers the layer listener before the base resume so native actions reach this
        // handler again.
        registerLayerActionListener();
        super.onResume();
    }

    @Override
    public boolean handleButtons(final View view)
    {
        DebugManager.printLog("debug03", "handleButtons handler");
        // A click sound plays for every button; the close button triggers doExit and returns
        // false, and all other ids fall through to the base handler.
        SoundEffectManager.getInstance().playSoundEffects(0);

        if (view.getId() == R.id.i_btn_close) {
            DebugManager.printLog("debug03", "btn : i_btn_close");
            doExit();
            return false;
        }

        return super.handleButtons(view);
    }

    public void fitLayout()
    {


    }

    @Override
    public void finalizeScreen()
    {
    }

    @Override protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID eActionId, Object ... param)
    {
        switch ( eActionId )
        {
            case ON_ENTER_TRANSITION_DID_FINISH:
            {
                // Marks the layer ready and re-sends the donut balance so the top bar shows the
                // current value after the transition.
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");

                // 활성화
                mActivity.isReadyLayer = true;

                //TOPBAR Renewal
                String str = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";
                DebugManager.printLog("debug03", " dona info : " + str);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), str);

                break ;
            }
            case ON_BACK_BUTTON:
                doExit();
                break;
            case ON_SET_AVATAR_ITEM_COMPLETE:
                // Replaces the colonian's item list from param[0], a JSON string such as
                // {"items":[{"itemno":5,"itemtype":"a"}]}, which yields one item. If the object
                // fails to parse, the list is still replaced and stays empty. An entry missing
                // itemno or itemtype is skipped while the rest are kept.
                if( param != null && param.length > 0 ) {
                    ArrayList<Object> arrayUserItemImage = new ArrayList<>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONObject((String) param[0]).getJSONArray("items");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<>();
                    for ( int idx = 0 ; jsonArray != null && idx < jsonArray.length() ; idx ++ ) {
                        AvatarM.Item MyItem;
                        JSONObject curObj = null;
                        try {
                            curObj = jsonArray.getJSONObject(idx);
                            MyItem = new AvatarM.Item();
                            MyItem.itemno = curObj.getInt("itemno");
                            MyItem.itemtype = curObj.getString("itemtype");
                            PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.add(MyItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                super.onRequestUiAction(eActionId, param);
                break;
        }
    }

    @Override public boolean handlePopupButtons(View view, int dialogId, Object result)
    {

        DebugManager.printLog( "------------ handlePopupButtons　userdata = " + dialogId + " ---------------" );
        // The positive button of dialog 37765 opens the dona shop and reports the click handled.
        // Any confirm button returns false, and only the gacha-confirmed dialog also re-enables
        // the UI.
        if(dialogId == 37765 && (view.getId() == R.id.i_btn_positive) ){
            showDonaShop(view, "");
            DebugManager.printLog("debug03", " popup dona charege fashionshop");
            return true;
        }
        else if ( view.getId() == R.id.i_btn_confirm ) {
            if( dialogId == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            }
            return false;
        }
        else return super.handlePopupButtons( view, dialogId, result );
    }

    @Override public boolean onBackPressed() {

        // Returns true for every back press without acting; exit happens through the close button
        // or the ON_BACK_BUTTON action.
        DebugManager.printLog("juniverse", "onBackPressed!!!");
        return true;
    }

    private void doExit() {
        // Exit is skipped entirely while isLevelUpVip is set.
        if(isLevelUpVip){
            return;
        }
        DebugManager.printLog("juniverse", "this is the loading!!!!");

        // The indicator stays up for 1000 ms, then is hidden and the previous screen is shown with
        // ba_from_room set to whether the director reports being in a room.
        showLoading(true, "");

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
                                public void run() {
                                    showLoading(false,"");
                                    Bundle param  = new Bundle();
                                    if(PocketColonyDirector.getInstance().getIsRoom()){
                                        param.putBoolean("ba_from_room", true);
                                    }else{
                                        param.putBoolean("ba_from_room", false);
                                    }
                                    goBackScreen(param);
                                }
                            },
                1000
        );


    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For request 37679, textures are reloaded whatever the result, and the scene is updated
        // only when resultCode is not -1; the base handler always receives the result as well.
        if(requestCode == 37679) {
            JNIInterface.reloadAllTextures();
            if(resultCode != -1) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
                DebugManager.printLog("fashion onActivityResult, "+requestCode + ", " + resultCode);
            }
        }
        DebugManager.printLog("AvatarActivity onActivityResult, "+requestCode + ", " + resultCode);
        return super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void reloadData() {

    }
}
