/*
 * Drives the face inventory screen and its exchange with the native colony layer. The view is
 * inflated once and cached, and initScreen hooks up the layer action listener, enables the UI and
 * pushes the current donut balance to native code. Native events then come back through
 * onRequestUiAction. They can close the screen, open the gacha ticket list activity, switch to the
 * costume screen, or rebuild the user's item list and apply new faces from a JSON payload. Popup
 * clicks and activity results are handled here first, and anything unmatched goes to the base
 * handler.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceInventoryHandler extends AbstractBaseUIHandler {
	
	private static final String TAG = FaceInventoryHandler.class.getSimpleName();

	private boolean nowLoading = false;

	private Bundle bundle;
	
	private int shouldHideFace = 0;
	
	@Override
	public View getView() {

		if(mMyScreen == null) {
			// The layout is inflated only on the first call and kept in mMyScreen, so later calls
			// return the same view.
			mMyScreen =	LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_face_inventory, null);
			
			// Scale factor against a 640-pixel design width; a 1080-pixel-wide screen gives 1080 /
			// 640 = 1.6875.
			mFactorSW = (double)PC_Variables.getDisplayMetrics(getActivity()).screenWidth / (double)640;
			
			fitLayout();            
		}

		return mMyScreen;
	}

	@Override
	public void initScreen(Bundle bundle)
	{
		shouldHideFace = JNIInterface.isChangingFreeTrialInventory();
		
		this.registerLayerActionListener();
		
		this.onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
		
		iconImageManager = ImageCacheManager.getInstance();
		
		initUI();
	}

	private void initUI() {
		
		// Builds the payload by string concatenation; a total of 150 gives {"data":{"donut":150}},
		// which is passed to native code under SET_DONUT_BALANCE.
		String JSInfo = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";

		DebugManager.printLog("debug03", " dona info : " + JSInfo);

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(), JSInfo);
	}

	public void fitLayout() {

	}

	@Override
	public void onResume() {
		// The listener is registered again on every resume, before the base class resumes.
		this.registerLayerActionListener();
		super.onResume();
	}
	
	@Override
	public boolean handleButtons(View v) {
		
		DebugManager.printLog("debug03", "handleButtons handler");
		
		// The click sound plays for every button, including those passed on to the base handler.
		SoundEffectManager.getInstance().playSoundEffects(0);
		if(v.getId() == R.id.i_btn_close) {
			DebugManager.printLog("debug03", "btn : i_btn_close");
			// Close is handled here and returns false without reaching the base handler.
			doExit();
			return false;
		}

		return super.handleButtons(v);
	}

	@Override
	public void reloadData() {
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... arrParam)
	{
		ArrayList<AvatarM.Face> faces = null;
		DebugManager.printLog("juniverse", actionID.name());
		
		switch(actionID)
		{
			case ON_ENTER_TRANSITION_DID_FINISH:
				showLoading(false, "");
				break;
    		case ON_BACK_BUTTON:
    			doExit();
    			break;
    			
    		case ON_OPEN_VIEW:
    			// The first parameter must be a JSON string; its "target" value picks the
    			// destination, compared without case.
    			String str = (String)arrParam[0];
    			DebugManager.printLog("debug03", " ON_OPEN_VIEW str : " + str);

    			String targetType = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(str, "target");
    			DebugManager.printLog("debug03", " ON_OPEN_VIEW type : " + targetType);

    			// 검볼머신 보여주는 이벤트
    			if(targetType.equalsIgnoreCase("gumballticket")) {
    				Intent intent = new Intent(mActivity, CommonListActivity.class);
    				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
    				// The result comes back through onActivityResult with request code 37690,
    				// which falls through to the base handler.
    				startActivityForResult(intent, 37690);
    			} else if(targetType.equalsIgnoreCase("fashioninventory")) {
    				// onBackPressed here only logs, so the switch to the costume screen does the
    				// actual navigation.
    				onBackPressed();
    				replaceUserInterface(PC_Variables.ScreenId.PLANET_CHANGE_COSTUME);
    			}
    			break;
    			
    		case ON_SET_AVATAR_ITEM_COMPLETE:
    			String info = null;
    			ArrayList<AvatarM.Item> avatarItemInfo;
    			
    			// With no parameters, faces stays null, so neither the item list nor the face
    			// changes.
    			if(arrParam != null && arrParam.length > 0) {
    				avatarItemInfo = new ArrayList<AvatarM.Item>();
    				JSONArray items = null;
    				JSONArray faceItems = null;

    				try {
    					// Keys are read in order, so if "faceitems" is missing, items stays parsed
    					// while faceItems stays null.
    					info = (String)arrParam[0];
    					JSONObject JSFace = new JSONObject(info);
    					items = JSFace.getJSONArray("items");
    					faceItems = JSFace.getJSONArray("faceitems");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

    				// The user item list is replaced before parsing entries, so the old items are
    				// dropped even when the payload fails to parse.
    				PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<AvatarM.Item>();

    				// arrays stay null when parsing failed
    				if(items != null) {
    					for (int i = 0; i < items.length(); i++) {
    						try {
    							// A malformed entry is logged and skipped, and the loop goes on
    							// with the next one.
    							JSONObject itemJson = items.getJSONObject(i);
    							
    							AvatarM.Item avatarItem = new AvatarM.Item();
    							avatarItem.itemno = itemJson.getInt("itemno");
    							avatarItem.itemtype = itemJson.getString("itemtype");
    							
    							PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.add(avatarItem);
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}

    				// From here faces is non-null, but it may stay empty if the face array was
    				// missing or every entry failed.
    				faces = new ArrayList<AvatarM.Face>();

    				if(faceItems != null) {
    					for (int i = 0; i < faceItems.length(); i++) {
    						try {
    							JSONObject faceJson = faceItems.getJSONObject(i);
    							
    							AvatarM.Face face = new AvatarM.Face();
    							face.itemno = faceJson.getInt("itemno");
    							face.itemtype = faceJson.getString("itemtype");
    							face.coloridx = faceJson.getInt("coloridx");
    							
    							faces.add(face);
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    			}

    			// Only a non-empty face list is handed to the director, so an empty "faceitems"
    			// array leaves the current face unchanged.
    			if(faces != null && faces.size() > 0)
    			{
    				// Face 변경 처리
    				PocketColonyDirector.getInstance().changeColonianFace(faces);
    			}
    			break;
    		default:
    			// Actions not matched above, such as ENABLE_UI, go to the base handler.
    			super.onRequestUiAction(actionID, arrParam);
    			break;
		}
	}
	
	/**
	 * 팝업창 버튼 이벤트 callback
	 * @param view 누른 버튼
	 * @param userdata 팝업, 버튼 구분아이디(request_code)
	 * @param tag Extra Data
	 * @return consumed : 해당 화면/케릭터/위젯등에서 사용여부
	 */
	@Override
	public boolean handlePopupButtons(View view, int userdata, Object tag)
	{
		DebugManager.printLog("------------ handlePopupButtons　userdata = "+userdata+" ---------------");

		// The positive button on popup 37765 opens the donut shop and marks the click as consumed.
		if(userdata == 37765 && view.getId() == R.id.i_btn_positive) {
			showDonaShop(view, "");
			DebugManager.printLog("debug03", " popup dona charege fashionshop");
			return true;
		} else if(view.getId() == R.id.i_btn_confirm) {
			// A confirm click always returns false, but it re-enables the UI only for the gacha
			// confirmation popup.
			if(userdata == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			
			return false;
		}
		
		return super.handlePopupButtons(view, userdata, tag);
	}

	@Override
	public void finalizeScreen() {

	}

	@Override
	public boolean onBackPressed()
	{
		DebugManager.printLog("debug02", "onBackPressed() ");
		
		// Only logs and returns true; no screen change happens here.
		return true;
	}

	/**
	 * ActiviyResult 콜백 리시버
	 * @param requestCode 활동 아이디
	 * @param resultCode 결과 아이디
	 * @param data Extra Data
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 37679 reloads all native textures first, then every result is still passed to
		// the base handler.
		if(requestCode == 37679)
		{
			JNIInterface.reloadAllTextures();
		}
	
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
		return super.onActivityResult(requestCode, resultCode, data);
	}

	private void doExit()
	{
		// Shared exit path for the close button and the native back action.
		goBackScreen();
	}
}
