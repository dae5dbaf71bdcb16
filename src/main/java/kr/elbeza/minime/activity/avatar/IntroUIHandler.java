/*
 * Handles the intro scene's callbacks from the native layer. initScreen registers for layer
 * actions and enables the UI. When the layer reports that its enter transition is finished, the
 * activity's isReadyLayer flag is set. When the intro closes, the seen flag is stored, and the
 * user goes back to IntroActivity if no login id is known, or to their own planet if one is.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IntroActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.ResourcesUtil;

public class IntroUIHandler extends AbstractBaseUIHandler {

    @Override
    public View getView() {
        if (mMyScreen == null) {

            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_intro, null);

        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle cango) {
        registerLayerActionListener();
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        DebugManager.printLog("MyLog", "onRequestUiAction action = " + action);

        switch (action) {

            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("MyLog", "ON_ENTER_TRANSITION_DID_FINISH galaxy");
                // Marks the activity's layer as ready once the native enter transition completes.
                mActivity.isReadyLayer = true;
                break;
            case ON_INTRO_SCENE_CLOSE:
                // Stores 1 under pk_intro_seen before either navigation branch runs, so the flag
                // is saved whichever way the user leaves.
                ResourcesUtil.saveIntPreference("pk_intro_seen", 1);

                // Not logged in yet: go back to the intro activity instead of the planet
                if(TextUtils.isEmpty(PocketColonyDirector.getInstance().getLoginid())) {
                    Intent intent = new Intent(mActivity, IntroActivity.class);
                    // The extra flags this launch as a return from another page; finish is called
                    // right after the activity is started.
                    intent.putExtra("bundle_param_return_from_other_page", true);
                    startActivity(intent);
                    finish();
                }else{
                    loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), "");
                }

                break;
            default:
                super.onRequestUiAction(action, params);
                break;
        }
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void finalizeScreen() {

    }
}
