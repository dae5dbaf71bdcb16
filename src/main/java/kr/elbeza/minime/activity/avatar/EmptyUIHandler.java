/*
 * Supplies a blank View and registers the layer action listener on init and again on every resume.
 * It handles GO_BACK_SCREEN itself and passes all other actions to the base class.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;

public class EmptyUIHandler extends AbstractBaseUIHandler {

	@Override
	public View getView() {
		/** UI구성 View를 직접 넘겨 주는 부분 */
		return new View(getBaseContext());
	}

	@Override
	public void initScreen(Bundle options) {
		registerLayerActionListener();
	}

	@Override
	public void reloadData() {

	}

	@Override
	public void finalizeScreen() {

	}

	/**
	 * Reports back presses as handled, doing nothing but logging.
	 */
	@Override
	public boolean onBackPressed() {
		DebugManager.printLog("shopdebug", "SpecialEventUIHandler.onBackPressed");

		return true;
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... params) {

		DebugManager.printLog("shopdebug", "SpecialEventUIHandler.onRequestUiAction: " + actionID);

		switch (actionID) {


			case GO_BACK_SCREEN:
				goBackScreen();
				break;

			default:
				super.onRequestUiAction(actionID, params);

				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the listener again after the base resume, as initScreen does on first show.
		registerLayerActionListener();

	}
}
