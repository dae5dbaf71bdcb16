/*
 * Shows the native rental-finish scene and waits for the native side to report the trial wizard as
 * finished. It then reloads the user's planet from the server, clears the free-trial and
 * shop-rental state held by PocketColonyDirector, and returns to the previous screen. Control runs
 * from initScreen into JNIInterface.go, comes back through onRequestUiAction, and then passes to a
 * PlanetThread. That thread's completion listener does the clearing on the UI thread.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.planet.PlanetThread;

public class RentalFinishUIHandler extends AbstractBaseUIHandler
{
	@Override
	public View getView()
	{
		if(mMyScreen == null) 
		{
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_fam_group, null);
		}

		return mMyScreen;
	}



	@Override
	public void initScreen(Bundle bundle)
	{
		registerLayerActionListener();
		
		// ENABLE_UI has no case in this class and reaches the base handler through the default
		// branch.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
		
		JNIInterface.go(JNIInterface.ALI_SCENE_ID.SCENE_RENTAL_FINISH.value(), "");
		
		// Marks this scene as current in the shared director after the scene switch has been
		// requested.
		PocketColonyDirector.getInstance().myScreenId = PC_Variables.ScreenId.SCENE_RENTAL_FINISH;
		

	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args)
	{
		DebugManager.printLog("RentalFinishUIHandler // action == " + action);

		switch (action)
		{
		
			case ON_FINISH_TRIAL_WIZARD:
				DebugManager.printLog("ON_FINISH_TRIAL_WIZARD called");
				fetchPlanet();
			break;
	
			case GO_BACK_SCREEN:
				goBackScreen();
				break;
			default:
				super.onRequestUiAction(action, args);
				return;
		}
	
	}
	
	private void fetchPlanet()
	{
		// Asks for the owner's home planet without end info. The request goes out only when start
		// is called below, after the listener is set.
		PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
		t.addParam("ownermid", PocketColonyDirector.getInstance().getMyMid());
		t.addParam("isDisplayEndInfo", false);
		
		t.setCompleteListener( new PocketColonyListener( mActivity, false )
		{
			@Override
			protected void onComplete(JsonResultModel result, Object extraInfo)
			{
				// On failure nothing is cleared and the screen stays open, because goBackScreen is
				// reached only on success.
				if( result.success )
				{
					PocketColonyDirector.getInstance().setPlanetInfoFromRPC(PocketColonyDirector.getInstance().getMyMid(), result, true);
				
					// The trial and rental flags are cleared on the UI thread after the RPC result
					// has been applied, and only then does the screen go back.
					RentalFinishUIHandler.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
							PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.freetrial = false;
							PocketColonyDirector.getInstance().isShopRental = false;
							PocketColonyDirector.getInstance().isOpenViewShopRental = false;
							PocketColonyDirector.getInstance().getPlanetInfo().freetrialinfo.leftsec = 0;
							PocketColonyDirector.getInstance().isOpenViewShopRentalBackBtn = false;
							
							RentalFinishUIHandler.this.goBackScreen();
						}
					});
				}
			}
		});		

		t.start();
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
	public boolean onBackPressed()
	{
		// Always returns true. Leaving happens only through GO_BACK_SCREEN or a successful planet
		// fetch.
		return true;
	}
}
