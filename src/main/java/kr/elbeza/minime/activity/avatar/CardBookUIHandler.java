/*
 * Drives the card book screen. On init it enables the UI and, given a nonzero user_mid in the
 * extras, opens the native card book scene for that user and registers for layer actions; it
 * registers again on each resume. Native actions reach onRequestUiAction, which handles going
 * back, an info popup and shop messages. A "stop_rental_dlg" shop action shows a notification
 * dialog with popup id 37676. Confirming that dialog starts the free-trial finish request on a
 * background thread and shows a loading indicator. On success, the UI thread zeroes the remaining
 * trial seconds, moves to the player's own planet and pushes the rental-finish screen.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SCENE_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.planet.PlanetThread;

public class CardBookUIHandler extends AbstractBaseUIHandler
{
	private static String TAG = CardBookUIHandler.class.getSimpleName();

	@Override
	public View getView()
	{
		// Returns an empty view with no children.
		return new View(getBaseContext());
	}

	@Override
	public void initScreen(Bundle extras)
	{
		onRequestUiAction(ALSL_ACTION_ID.ENABLE_UI);
		// With null extras, no scene is opened and no listener is registered. A missing or zero
		// user_mid only shows a toast.
		if (extras != null)
		{
			int user_mid = extras.getInt("user_mid", 0);
			if (user_mid == 0)
			{
				Toast.makeText(getBaseContext(), "MID is error ", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The mid goes to the native scene as a decimal string, so 1234 becomes "1234".
				JNIInterface.go(ALI_SCENE_ID.SCENE_CARD_BOOK_MAIN.value(), String.valueOf(user_mid));
				registerLayerActionListener();
			}
		}
	}

	@Override
	public void finalizeScreen()
	{
	}

	@Override
	protected void onRequestUiAction(ALSL_ACTION_ID uiAction, Object... params)
	{
		DebugManager.printLog(TAG, "CardBookUIHandler.onRequestUiAction" + uiAction);
		// Any action not matched here falls through to the base class.
		if (uiAction == ALSL_ACTION_ID.GO_BACK_SCREEN)
		{
			goBackScreen();
		}
		else if (uiAction == ALSL_ACTION_ID.ON_OPEN_CARDBOOK_INFO_POPUP)
		{
			showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_cardbook_title), getString(R.string.l_cardbook_contents)));
		}
		else if (uiAction == ALSL_ACTION_ID.ON_GENERAL_SHOP_MESSAGE)
		{
			// params[0] must hold the shop message's JSON string; a missing or non-string first
			// param throws.
			actionGeneralShop((String) params[0]);
		}
		else
		{
			super.onRequestUiAction(uiAction, params);
		}
	}

	@Override
	public void reloadData()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();

		DebugManager.printLog(TAG, "CardBookUIHandler.onResume");
		registerLayerActionListener();
	}

	private void actionGeneralShop(String jsonStr)
	{
		String m_Action = PocketColonyDirector.getInstance().getTargetKeyStringFromJson(jsonStr, "action");

		DebugManager.printLog("GeneralShopUIHandler", "actionGeneralShop = szAction : " + m_Action);

		// Only "stop_rental_dlg" is acted on; other actions are ignored.
		switch (m_Action)
		{
			case "stop_rental_dlg":
				showOpeningFinishDialog();
				break;
		}
	}

	private void showOpeningFinishDialog()
	{
		// The dialog has an empty title. The trailing 37676 is the popup id that
		// handlePopupButtons matches to route its buttons.
		showDialog(AbstractCommonDialog.DID_OPENING_FINISH, NotificationDialog.makeBundle("", getString(R.string.l_opening_finish_msg), 1,
				37676));
	}

	@Override
	public boolean handlePopupButtons(View v, int popupId, Object selected)
	{
		// Both buttons of this popup are consumed here, so the base class never sees them; only OK
		// sends the finish request.
		if (popupId == 37676)
		{
			if (v.getId() == R.id.i_btn_cancel)
			{

			}
			else if (v.getId() == R.id.i_btn_ok)
			{
				showRentalFinish();
			}
			return true;
		}
		return super.handlePopupButtons(v, popupId, selected);
	}

	private void showRentalFinish()
	{
		PlanetThread mThread = new PlanetThread("/rpc/usr/freetrial/finish");
		mThread.setCompleteListener(new PocketColonyListener(mActivity, true)
		{
			@Override
			protected void onComplete(final JsonResultModel result, Object param)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Hides the indicator shown in showRentalFinish, whether or not the call
						// succeeded.
						showLoading(false, "");
						if (result.isSuccess())
						{
							// Marks the cached free trial as having no time left before the screen
							// moves on.
							PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
							loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance()
									.getMyUserProfile().nickname);
							pushUserInterface(PC_Variables.ScreenId.SCENE_RENTAL_FINISH);
						}
					}
				});
			}
		});
		mThread.start();
		// The completion callback hides this indicator again on the UI thread.
		showLoading(true, "");
	}

	@Override
	public boolean onBackPressed()
	{
		return super.onBackPressed();
	}

}
