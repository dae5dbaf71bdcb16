/*
 * Drives a style book screen whose content is drawn by the native layer and fed JSON strings
 * through JNIInterface.set. The view is a fashion-shop layout inflated once. initScreen registers
 * the layer action listener and enables the UI. After that, the native side reports actions
 * through onRequestUiAction. The enter-transition and dona-refresh actions push the profile's
 * ownmid, and the refresh also pushes the dona total. The back and close actions leave the screen
 * through doExit.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;

public class PlanetStyleBookHandler extends AbstractBaseUIHandler
{
	private static final String TAG = "PlanetStyleBookHandler";

	private Bundle bundle;
	private boolean nowLoading = false;

	@Override
	public View getView()
	{
		// The layout is inflated only on the first call and later calls return the same view, so
		// the width factor and fitLayout also run only once.
		if(mMyScreen == null) 
		{
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fashion_shop, null);

			// Scale factor against a 640-pixel design width; for example, a 1080-pixel-wide screen
			// gives 1080 / 640 = 1.6875.
			mFactorSW = ((double)PC_Variables.getDisplayMetrics(getActivity()).screenWidth) / 640;
			fitLayout();
		}
		return mMyScreen;
	}
	public void fitLayout()
	{
	}

	
	@Override
	public void initScreen(Bundle arg)
	{
		// The listener is registered before ENABLE_UI is sent. ENABLE_UI has no case in this class
		// and reaches the base handler through the default branch.
		registerLayerActionListener();
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

		iconImageManager = ImageCacheManager.getInstance();
		initUI();
	}

	private void initUI() 
	{	
		
	}

	
	@Override
	public void reloadData()
	{
		
	}

	@Override
	public void finalizeScreen()
	{
		
	}

	@Override
	public void onResume()
	{
		// Registered again on every resume, before the base onResume runs.
		registerLayerActionListener();
		super.onResume();
		
	}
	
	@Override
	public boolean handleButtons(View v)
	{
		DebugManager.printLog("debug03", "handleButtons handler");
		// The sound plays for every button, including ids that are passed on to the base handler.
		SoundEffectManager.getInstance().playSoundEffects(0);
		switch (v.getId())
		{
		case R.id.i_btn_close:
			DebugManager.printLog("debug03", "btn : i_btn_close");
			doExit();
			break;
		default:
			return super.handleButtons(v);
		}
		// Reached only for the close button; every other id returns the base handler's result.
		return false;
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args)
	{
		switch (action)
		{
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH StyleBookHandler ---------------");
			mActivity.isReadyLayer = true;
			int ownmid = PocketColonyDirector.getInstance().getProfileMid();
			// ownmid is an int, so plain concatenation gives valid JSON; for example, 1234 becomes
			// {"data":{"ownmid":1234}}.
			String jsonString = "{\"data\":{\"ownmid\":" + ownmid + "}}";
			DebugManager.printLog("debug05", "8888 dona stylebook : " + ownmid);
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA.value(), jsonString);
			break;
		case ON_REFRESH_DONA_BALANCE:
			DebugManager.printLog("--------------- ON_REFRESH_DONA_BALANCE StyleBookHandler ---------------");
			
			// Repeats the enter-transition step and then also sends the current dona total as the
			// donut field.
			mActivity.isReadyLayer = true;
			int ownmid2 = PocketColonyDirector.getInstance().getProfileMid();
			String jsonString2 = "{\"data\":{\"ownmid\":" + ownmid2 + "}}";
			DebugManager.printLog("debug05", "8888 dona stylebook : " + ownmid2);
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STYLEBOOK_DATA.value(), jsonString2);
			String donaJsonString = "{\"data\":{\"donut\":" + PocketColonyDirector.getInstance().getTotalDona() + "}}";
			DebugManager.printLog("debug05", "8888 dona info : " + donaJsonString);
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONUT_BALANCE.value(),donaJsonString);
			
			break;
		case ON_BACK_BUTTON:
			doExit();
			break;
		case ON_CLOSE_STYLEBOOK:
			DebugManager.printLog("-------88888-------- ON_CLOSE_STYLEBOOK ---------------");
			doExit();
			break;
		default:
			super.onRequestUiAction(action, args);
			break;
		}
	}
	
	@Override
	public boolean handlePopupButtons(View v, int userData, Object extraInfo)
	{
		DebugManager.printLog("------------ handlePopupButtons\u3000userdata = " + userData + " ---------------");
		return super.handlePopupButtons(v, userData, extraInfo);

	}
	
	@Override
	public boolean onBackPressed()
	{
		DebugManager.printLog("debug02", "onBackPressed() ");
		// Always returns true without leaving. Within this class the screen is left only through
		// the close button, ON_BACK_BUTTON or ON_CLOSE_STYLEBOOK.
		return true;
	}

	private void doExit()
	{
		goBackScreen();
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
}
