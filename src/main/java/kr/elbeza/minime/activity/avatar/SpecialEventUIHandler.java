/*
 * Passes an event link and event id to the native layer as JSON and goes back when the native side
 * sends GO_BACK_SCREEN. It shows no view of its own.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;

public class SpecialEventUIHandler extends AbstractBaseUIHandler 
{
	public static final String KEY_LINK_URL = "linkUrl";
	public static final String KEY_EVENT_ID = "eventid";
	
	private static String TAG = "SpecialEventUIHandler";
	
	private String link = null;
	private String eventid = null;
	
	@Override
	public View getView()
	{
		// Returns a new empty view on every call; what the user sees comes from the native layer.
		return new View(this.getBaseContext());
	}

	@Override
	public void initScreen(Bundle bundle)
	{
		// With a null bundle nothing is sent, and the listener is registered only later by
		// onResume.
		if(bundle != null)
		{
			String linkUrl = bundle.getString(KEY_LINK_URL);
			String jsonString;
			eventid = bundle.getString(KEY_EVENT_ID);
			
			link = linkUrl;
			
			// Both values are placed between quotes unchanged. A key missing from the bundle makes
			// getString return null, which ends up as the text null.
			jsonString = "{\"data\":{\"linkUrl\":\"" + linkUrl + "\",\"eventid\":\"" + eventid + "\"}}";
	
			DebugManager.printLog(TAG, "JNI Format == " + jsonString);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_EVENT.value(), jsonString);
			registerLayerActionListener();
		}
		
	}

	@Override
	public void finalizeScreen()
	{
		
	}

	@Override
	public void reloadData()
	{
		
	}
	
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args)
	{
		DebugManager.printLog(TAG, "SpecialEventUIHandler.onRequestUiAction: " + action);
		// Only GO_BACK_SCREEN is handled here; every other action goes to the base handler.
		if(action == ColonyInterfaceDef.ALSL_ACTION_ID.GO_BACK_SCREEN)
		{
			goBackScreen();
		}
		else
		{
			super.onRequestUiAction(action, args);
		}
	}
	
	//액티비티 백그라운드가 되었다 돌아왔을경우 레이어 리스너 등록
	@Override
	public void onResume()
	{
		super.onResume();
		DebugManager.printLog(TAG, "SpecialEventUIHandler.onResume");
		registerLayerActionListener();
	}
}
