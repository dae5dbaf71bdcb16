/*
 * Opens the profile dialog for the user id carried in its intent and finishes itself when that
 * dialog closes. onResume reads the extras and calls fetchAndOpenProfileDialog, so every resume
 * opens it again. Camera, fashion and planet-fashion popup buttons each start AvatarActivity with
 * the stored userId and a different screen id, then finish. Dismissal sends ACTION_CLOSE_DIALOG by
 * local broadcast, so other screens can react to the dialog closing.
 */
package kr.elbeza.minime.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;

public class ProfileDialogOpenerActivity extends AbstractActivity {

    private static final String TAG = "ProfileDialogOpenerActivity";

    private static final String BUNDLE_PARAM_USER_ID = "bundle_param_user_id";
    private static final String BUNDLE_PARAM_VISIT_ROOM = "bundle_param_visit_room";
    private static final String BUNDLE_PARAM_COLONIAN_ID = "bundle_param_colonian_id";
    public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";

    private int userId = 0;

    public static Intent newIntent(Context context, int userId, int colonianId, boolean enterPlanet) {
        Intent intent = new Intent(context, ProfileDialogOpenerActivity.class);
        // CLEAR_TOP brings an existing instance forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BUNDLE_PARAM_USER_ID, userId);
        intent.putExtra(BUNDLE_PARAM_COLONIAN_ID, colonianId);
        intent.putExtra(BUNDLE_PARAM_VISIT_ROOM, enterPlanet);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        // Zero animation ids turn off the enter transition, so only the dialog appears to open.
        overridePendingTransition(0, 0);
        registerLayerActionListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerLayerActionListener();

        Intent intent = getIntent();
        if (intent == null) return;

        // A missing extra gives -1. The value is kept in the field so the popup handlers can pass
        // it to AvatarActivity as ba_camera_is_mine.
        userId = intent.getIntExtra(BUNDLE_PARAM_USER_ID, -1);
        intent.getIntExtra(BUNDLE_PARAM_COLONIAN_ID, -1);
        boolean visitPlanet = intent.getBooleanExtra(BUNDLE_PARAM_VISIT_ROOM, false);

        fetchAndOpenProfileDialog(userId, visitPlanet);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDismissDialog() {
        super.onDismissDialog();
        DebugManager.printLog("ProfileTest :: Profile Dialgo Dismiss");


        // The broadcast is sent before finish(), and the zero transition after it suppresses the
        // exit animation.
        Intent intent = new Intent(ACTION_CLOSE_DIALOG);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void handlePopupButtons(View v, int purpose, Object object) {
        super.handlePopupButtons(v, purpose, object);

        if (v.getId() == R.id.i_btn_pop_camera) {


            DebugManager.printLog("debug05", "9999 i_btn_pop_camera pop up ");
            // The camera screen opens only when the hardware check passes; otherwise a
            // notification dialog appears, unless the activity is already finishing.
            if (checkCameraHardware(getBaseContext())) {
                Intent intent = new Intent(ProfileDialogOpenerActivity.this, AvatarActivity.class);

                intent.putExtra("ba_camera_is_mine", userId);
                DebugManager.printLog("debug05", "8888 is mid  : " + userId);
                // SINGLE_TOP with CLEAR_TOP reuses an AvatarActivity already in the task instead
                // of creating another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CAMERA_OVERLAY);
                startActivity(intent);
                finish();
            } else {
                Bundle args = NotificationDialog.makeBundle("", "No camera availabe");
                if (!isFinishing()) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
                }
            }
        } else if (v.getId() == R.id.i_btn_pop_fashion) {


            DebugManager.printLog("debug05", "9999 i_btn_pop_camera pop up ");

            Intent intent = new Intent(ProfileDialogOpenerActivity.this, AvatarActivity.class);

            intent.putExtra("ba_camera_is_mine", userId);
            DebugManager.printLog("debug05", "8888 is mid  : " + userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_STYLEBOOK);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.i_btn_pop_planet_fashion) {


            DebugManager.printLog("debug05", "9999 i_btn_pop_planet_fashion pop up ");

            Intent intent = new Intent(ProfileDialogOpenerActivity.this, AvatarActivity.class);

            intent.putExtra("ba_camera_is_mine", userId);
            DebugManager.printLog("debug05", "8888 is mid  : " + userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ba_screen_id", PC_Variables.ScreenId.SCENE_PLANET_STYLEBOOK);
            startActivity(intent);
            finish();
        } else if (v.getId() != R.id.i_btn_positive) {
            finish();
        }
    }

    private boolean checkCameraHardware(Context context) {
        // The camera check needs both the camera system feature and at least one camera reported
        // by the Camera API.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0;
    }
}
