/*
 * Checks Google Play services on the given activity and then lets the user pick a Google account.
 * checkStatus is the entry point. Missing, outdated or disabled services show a notification
 * dialog, success launches the account picker, and any other result code does nothing. The picked
 * account comes back through the activity's onActivityResult.
 */
package kr.elbeza.minime.utility;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;

public class GoogleAccountController {

    private Activity activity;
    public String accountName;

    public GoogleAccountController(Activity acityvity){

        this.activity = acityvity;
    }

    // 1. Google Play 서비스 체크..
    public void checkStatus(){
        DebugManager.printLog("------------checkStatus --------------");

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int result = availability.isGooglePlayServicesAvailable(activity);
        switch (result) {

            case ConnectionResult.SERVICE_MISSING:
                DebugManager.printLog("------------ SERVICE_MISSING --------------");
                showGoogleErrorDialog();
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                DebugManager.printLog("------------ SERVICE_VERSION_UPDATE_REQUIRED --------------");
                showGoogleErrorDialog();
                break;

            case ConnectionResult.SUCCESS:
                DebugManager.printLog("------------ SUCCESS --------------");
                getAccountNames();
                break;

            case ConnectionResult.SERVICE_DISABLED:
                DebugManager.printLog("------------ SERVICE_DISABLED --------------");
                showGoogleErrorDialog();
                break;
        }
    }

    // google play 서비스 에러가 난 경우 다이얼로그를 띄어준다.
    private void showGoogleErrorDialog(){
        // Skipped when the activity is null or finishing, so that no dialog is attached to a
        // window that is going away.
        if(activity != null && !activity.isFinishing()) {
            activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                    NotificationDialog.makeBundle("",
                            activity.getResources().getString(R.string.l_setting_account_google_error),
                            1,
                            37760));
        }
    }

    // 2. 구글 계정 이름 가져오기
    public void getAccountNames(){
        DebugManager.printLog("------------ getAccountNames --------------");

        // 구글 API 관련 코드
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        // The picker is limited to the "com.google" account type and does not force a prompt. The
        // choice returns to the activity's onActivityResult with request code 37757.
        activity.startActivityForResult(intent, 37757);
    }

}
