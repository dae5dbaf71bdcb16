/*
 * Starts a ping-pong scene in the native layer for a target user passed in the screen bundle. The
 * handler has no layout of its own. initScreen enables the UI and, given a nonzero user_mid, sends
 * the target and the fromProfile flag to the native layer before registering for its actions.
 * onResume registers again, and GO_BACK_SCREEN leaves the screen.
 */
package kr.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;

public class PingPongUIHandler extends AbstractBaseUIHandler {

    private static String TAG =PingPongUIHandler.class.getSimpleName();

    @Override
    public View getView() {

        // Builds a new empty View on each call instead of caching one.
        return new View(getBaseContext());
    }

    @Override
    public void initScreen(Bundle cango) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        if(cango != null){

            // A missing user_mid reads as 0, which shows a toast and skips both the native call
            // and listener registration. A null bundle skips them too and shows nothing.
            int user_mid = cango.getInt("user_mid",0);
            boolean fromProfile = cango.getBoolean("fromProfile",false);
            if(user_mid == 0) {
                Toast.makeText(getBaseContext(), "MID is error ", Toast.LENGTH_SHORT).show();
            }else {

                // For mid 42 opened from a profile this yields
                // {"data":{"targetMid":42,"fromProfile":true}}.
                String arguments = "{\"data\":{\"targetMid\":" + user_mid + ",\"fromProfile\":" + fromProfile + "}}";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GO_PINGPONG.value(), arguments);

                registerLayerActionListener();
            }
        }



    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        DebugManager.printLog(TAG, "PingPongUIHandler.onRequestUiAction :: " + action);
        switch (action) {
            case GO_BACK_SCREEN:
                this.goBackScreen();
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

    @Override
    public void onResume() {
        super.onResume();
        DebugManager.printLog(TAG,"PingPongUIHandler.onResume");
        registerLayerActionListener();
    }

    @Override
    public boolean handlePopupButtons(View v, int buttonId, Object tag) {
        return super.handlePopupButtons(v, buttonId, tag);
    }

    @Override
    public boolean onBackPressed() {

        return true;
    }
}
