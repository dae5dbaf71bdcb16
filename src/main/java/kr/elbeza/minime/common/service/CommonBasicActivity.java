/*
 * A base activity that checks for required app updates and shows error messages in dialogs. Its
 * subclasses trigger sendCheckMessage, which checks connectivity and then polls the shared
 * CommonServiceLocator for AppInfo; when a forced update is needed, it shows a dialog that cannot
 * be cancelled. For the activity's whole lifetime, a receiver turns each "CHEADER_E" broadcast
 * into a confirm dialog (id 10000) that carries the broadcast's msg text. Both dialogs are built
 * in onCreateDialog from resource ids looked up by name, scaled against a 640-pixel-wide design.
 * Button listeners dismiss the dialog and then call doUpdateAction, doConfirmAction or
 * onCancelBtn, which subclasses may override.
 */
package kr.elbeza.minime.common.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.utility.LayoutUtil;

@SuppressLint("Registered")
public class CommonBasicActivity extends Activity {
    private String progressTitle = "Wait";
    private String progressMessage = "Downloading...";

    /**
     * Used both as the managed-dialog id for showDialog and as the case label in doUpdateAction.
     */
    protected static final int DIALOG_MINVERSION_APP = 3;

    /**
     * Counts half-second retries made while AppInfo is not ready; it is reset to 0 only once
     * version data arrives.
     */
    private int dialogTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate of every subclass, before the receiver is registered.
        FirebaseApp.initializeApp(this);

        // From Android 13 the three-argument form marks the receiver as not exported, so only
        // broadcasts from inside the app reach it; older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"));
        }
        // Hook called last in onCreate; it does nothing here and is left for subclasses to
        // override.
        onCreateUpdateDialog();
    }

    private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle args = new Bundle();
            args.putString("msg", intent.getStringExtra("msg"));

            // Skipped while finishing, because a dialog shown then would have no live window to
            // attach to.
            if(!CommonBasicActivity.this.isFinishing()) CommonBasicActivity.this.showDialog(10000, args);
        }
    };

    public void onCreateUpdateDialog() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; it must run before super.onDestroy and exactly
        // once.
        unregisterReceiver(cheaderErrReceiver);

        super.onDestroy();
    }

    /**
     * Returns false when offline, after showing a long toast and broadcasting "app_finish" through
     * the application context so that listeners elsewhere can close.
     */
    private boolean isActiveNetwork() {
        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        boolean isNetworkConnected = locator.isNetworkConnected();
        if ( !isNetworkConnected) {
            Toast.makeText(
                this,
                getResources()
                    .getString( (Integer)locator.getData("R.string.common_version_network_notconnected")),
                Toast.LENGTH_LONG )
                .show();
            locator
                .getApplication()
                .getApplicationContext()
                .sendBroadcast(new Intent("app_finish"));
            return false;
        }
        return true;
    }

    public void onCancelBtn() {

    }

    /**
     * Entry point for the version check; without a network it stops at once and never starts
     * polling.
     */
    public void sendCheckMessage() {
        if (!isActiveNetwork()) return;

        updateDialogHandlerAction();
    }

    /**
     * The Activity caches managed dialogs per id, so this runs only the first time an id is shown;
     * later showDialog calls reuse the same views and text. Ids other than 3 and 10000 fall
     * through to the default implementation.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = new Dialog(this);
        // Back and outside taps do not close it; only the buttons dismiss it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own frame images are
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        boolean isExistDialog = false;
        String title = null;
        String message = null;
        View.OnClickListener listener = null;

        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        // Every resource id and string comes from the locator by name, so each cast must match the
        // type stored under that key.
        dialog.setContentView( (Integer)locator.getData("R.layout.common_version_dialog") );

        Button btnOk = (Button) dialog.findViewById( (Integer)locator.getData("R.id.common_btn_update") );
        btnOk.setText( (Integer)locator.getData("R.string.common_btn_update") );

        Button btnCancel = (Button) dialog.findViewById( (Integer)locator.getData("R.id.common_btn_cancel") );
        btnCancel.setText( (Integer)locator.getData("R.string.common_btn_cancel") );
        // The cancel button starts enabled and visible, and only the min-version case hides it.
        btnCancel.setEnabled(true);
        btnCancel.setVisibility(View.VISIBLE);

        TextView txtTitle = (TextView) dialog.findViewById( (Integer)locator.getData("R.id.common_version_title") );
        TextView txtContent = (TextView) dialog.findViewById( (Integer)locator.getData("R.id.common_version_txt") );
        switch(id) {
            case DIALOG_MINVERSION_APP :
                isExistDialog = true;

                listener = new UpdateClickListener(id);

                // For a forced update the cancel button is removed, which leaves update as the
                // only way out.
                btnCancel.setEnabled(false);
                btnCancel.setVisibility(View.GONE);

                title = (String)locator.getData("R.string.common_min_version_check_title");
                message = (String)locator.getData("R.string.common_min_version_confirm_app");
                break;
            case 10000 :
                isExistDialog = true;

                // The error dialog relabels OK as confirm and leaves title null, so the title view
                // shows empty text.
                btnOk.setText((Integer)locator.getData("R.string.l_confirm"));
                listener = new ComfirmClickListener(id);
                btnCancel.setOnClickListener(new UpdateCancelClickListener(id));

                // args comes from the receiver's Bundle and always holds "msg", though that value
                // may itself be null.
                message = args.getString("msg");
                break;
        }

        if(isExistDialog)
        {
            txtTitle.setText(title);
            txtContent.setText(message);
            // Without display metrics the views keep their layout sizes. Example: width 1080 gives
            // scale 1.6875, so the title becomes 970×108 px with 47 px text and each button
            // 384×135 px.
            if(PC_Variables.getDisplayMetrics(null) != null) {
                double scale = ((double) PC_Variables.getDisplayMetrics(null).screenWidth) / 640f;
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtTitle, (int) (575 * scale), (int) (64 * scale));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scale));
                txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * scale));

                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scale));
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scale));
                btnOk.setPadding(0, 0, 0, (int) (12 * scale));
                btnCancel.setPadding(0, 0, 0, (int) (12 * scale));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnOk, (int) (228 * scale), (int) (80 * scale));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnCancel, (int) (228 * scale), (int) (80 * scale));

                // 외곽선 크기 설정
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml), (int) (22 * scale), -100000);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr), (int) (22 * scale), -100000);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml_sub), (int) (22 * scale), -100000);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr_sub), (int) (22 * scale), -100000);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_lb), (int) (22 * scale), (int) (34 * scale));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mb), -100000, (int) (34 * scale));
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_rb), (int) (22 * scale), (int) (34 * scale));
            }
            // The listener is attached only after the switch has picked it for the id.
            btnOk.setOnClickListener(listener);
        }

        if(isExistDialog) return dialog;
        return super.onCreateDialog(id, args);
    }

    /**
     * Dismisses first, then starts the store update through doUpdateAction.
     */
    protected class UpdateClickListener implements View.OnClickListener {
        int dialogId;

        UpdateClickListener(int id) {
            this.dialogId = id;
        }

        @Override
        public void onClick(View view) {
            CommonBasicActivity.this.dismissDialog(dialogId);
            CommonBasicActivity.this.doUpdateAction(dialogId);
        }
    }

    /**
     * Calls onCancelBtn before dismissing, so an override still sees the dialog open.
     */
    protected class UpdateCancelClickListener implements View.OnClickListener {
        int dialogId;

        UpdateCancelClickListener(int id) {
            this.dialogId = id;
        }

        @Override
        public void onClick(View view) {
            CommonBasicActivity.this.onCancelBtn();
            CommonBasicActivity.this.dismissDialog(dialogId);
        }
    }

    /**
     * Dismisses, then hands the id to doConfirmAction, which finishes the activity for id 10000.
     */
    protected class ComfirmClickListener implements View.OnClickListener {
        int dialogId;

        ComfirmClickListener(int id) {
            this.dialogId = id;
        }

        @Override
        public void onClick(View view) {
            CommonBasicActivity.this.dismissDialog(dialogId);
            CommonBasicActivity.this.doConfirmAction(dialogId);
        }
    }

    public void doUpdateAction(int id) {
        switch(id) {
        	case DIALOG_MINVERSION_APP : {
                MarketIService factory = MarketFactory.getMarketService(this);
                Intent intent = factory.getMarketUpdateIntent();
                // A null intent, which the market service returns for store ids it does not
                // handle, means nothing happens after the dialog is gone.
                if (intent == null) break;

                // The intent's extra decides whether it is started as a service or as an activity.
                boolean bMarketStartService = intent.getBooleanExtra("MARKET_STARTSERVICE",  false);
                if(!bMarketStartService)
                {
                    startActivity(intent);
                    finish();
                    // Sends the closing signal twice, once through LocalBroadcastManager and once
                    // as a global "activity_finish" broadcast, so that receivers of either kind
                    // hear it.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
                    sendBroadcast(new Intent("activity_finish"));
                }
                else
                {
                	// From Android O, background service starts are limited, so
                	// startForegroundService is used there.
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Polls until AppInfo holds a server minimum version, then either shows the forced-update
     * dialog or clears the director's force flag.
     */
    public void updateDialogHandlerAction() {
        try {
            CommonServiceLocator locator = CommonServiceLocator.getInstance();
            AppInfo appInfo = locator.getAppInfo();
            // A negative serverMinVersionCode is treated the same as missing AppInfo, meaning the
            // data is not loaded yet.
            if(appInfo==null || appInfo.serverMinVersionCode < 0) {
                if(dialogTime < 10) { // 0.5초마다 10번 딜레이!
                    dialogTime++;

                    // Each retry creates a new Handler on the calling thread's Looper, which calls
                    // this method again.
                    Handler handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            updateDialogHandlerAction();
                        }
                    };
                    // With at most 10 retries 500 ms apart, polling gives up after about 5
                    // seconds. dialogTime then stays at 10, so later calls make no further retries
                    // until data arrives.
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            } else {
                if (appInfo.isForceUpdate()) {
                    if (!isFinishing()) {
                       CommonBasicActivity.this.showDialog(DIALOG_MINVERSION_APP, null);
                        // The force flag is set only when the dialog is actually shown; while
                        // finishing, the flag is left unchanged.
                        PocketColonyDirector.getInstance().setForceUpdate(true);
                    }
                } else {
                    PocketColonyDirector.getInstance().setForceUpdate(false);
                }

                dialogTime = 0;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only id 10000 has an action, which finishes the activity; other ids do nothing.
     */
    public void doConfirmAction(int id) {
        switch(id) {
            case 10000 :
                finish();
                break;
        }
    }
}
