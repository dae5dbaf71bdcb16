/*
 * Shows a full-screen network alert and lets the user leave it or retry. onCreate locks portrait,
 * scales the layout to the screen width, loads a background image from a folder named by the
 * current resource language code, and reads the close_yn extra into canBackBtn. When closing is
 * allowed, the reconnect button and the back key simply finish the activity, and the button first
 * notifies the native layer if the "ba_network" extra is true. When closing is not allowed, the
 * back key does nothing and the button finishes only if the network is connected, after asking the
 * native layer to retry.
 */
package kr.elbeza.minime.activity.sub;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.BigBackgroundActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.utility.LayoutUtil;

public class ConnectCheckActivity extends BigBackgroundActivity {
    /**
     * Extra key: passing false lets the user close the screen; a missing bundle, a missing key or
     * true keeps it open until the network is connected.
     */
    public static final String CLOSE_YN = "close_yn";
    private boolean canBackBtn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        setContentView(R.layout.scr_act_chk_connect);

        _fitLayout();

        String folder = PocketColonyDirector.getInstance().getResLangCode();
        String filename = "image2/common/bg/";
        String resfilename = "bg_network_alert";

        String pathFormat = "%s/%s%s@2x.png";

        // 사용자 언어로 리소스를 설정합니다.
        String bgfile = String.format(Locale.getDefault(), pathFormat, folder, filename, resfilename);
        setBackgroundAssetFilename(
                findViewById(R.id.i_lay_background),
                bgfile);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getBoolean defaults to true here, so an absent key keeps the screen locked.
            boolean closeYN = b.getBoolean(CLOSE_YN, true);
            if (!closeYN) {
                canBackBtn = true;
            } else {
                canBackBtn = false;
            }
        } else {
            canBackBtn = false;
        }

    }

    public void checkAndReconnect(View v) {
        if (canBackBtn) {
            if (getIntent().getExtras() != null) {
                boolean remoteInvalid = getIntent().getExtras().getBoolean("ba_network", false);
                if (remoteInvalid) {
                    JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
                }
            }
            finish();
        } else if (CommonServiceLocator.getInstance().isNetworkConnected()) {
            JNIInterface.networkRemoteRetry();
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        if (canBackBtn) {
            finish();
        }
    }

    private void _fitLayout() {
        // The width comes from PC_Variables when it is available, otherwise from the default
        // display, and is then divided by 640. For example, 720 pixels gives 1.125, so the 640×960
        // background becomes 720×1080.
        float factor = PC_Variables.getDisplayMetrics(null) != null ? PC_Variables.getDisplayMetrics(null).screenWidth
                : ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        factor = factor / 640.0F;

        int sz1 = (int) (640.0 * factor);
        int sz2 = (int) (960.0 * factor);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background), sz1, sz2);

        sz1 = (int) (544.0 * factor);
        sz2 = (int) (497.0 * factor);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_scr_notice), sz1, sz2);

        sz1 = (int) (384.0 * factor);
        sz2 = (int) (104.0 * factor);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_reconnect), -100000,
                (int) (18.0 * factor), sz1, sz2);

    }
}
