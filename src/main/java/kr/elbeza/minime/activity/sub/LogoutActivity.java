/*
 * Shows a logout screen over a scaled background asset and asks for confirmation in a
 * non-cancelable dialog. Confirming logs out through ServiceLocator and restarts at IntroActivity.
 * onCreate scales the views with _fitLayout before loading the background image, whose asset path
 * starts with the director's resource language code. The back key is ignored.
 */
package kr.elbeza.minime.activity.sub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.BigBackgroundActivity;
import kr.elbeza.minime.activity.IntroActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 *	설명	: 로그아웃 
 */
public class LogoutActivity extends BigBackgroundActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_logout);
		
		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (final Exception e) { }

		_fitLayout();

		String bgAssetFileName = String.format(Locale.getDefault(), "%s/%s%s@2x.png",
				PocketColonyDirector.getInstance().getResLangCode(),
				"image2/common/bg/", "bg_saikai");
		
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), bgAssetFileName);
		
	}

	/**
	 * Click handler for the logout button. The request code 37728 given to the dialog is the value
	 * handlePopupButtons matches.
	 */
	public void confirmLogout(View view)
	{
		if (view.getId() == R.id.i_btn_logout)
		{
			if (isFinishing() == false)
			{
				final Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_logout), 2, 37728);
				showDialog(AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE, b);
			}
		}
	}

	@Override
	protected void handlePopupButtons(View target, int requestCode, Object userData)
	{
		if (requestCode == 37728)
		{
			if (target.getId() == R.id.i_btn_positive)
			{
				// 로그아웃. 바로 인트로 화면으로 넘어간다.
				final ServiceLocator sl = ServiceLocator.getInstance();
				sl.doLogout();
				
				// IntroActivity is started with the return flag set, and finish() removes this
				// screen so it cannot be returned to.
				final Intent svc = new Intent(this, IntroActivity.class);
				svc.putExtra("bundle_param_return_from_other_page", true);
				startActivity(svc);

				finish();
			}
			
		}
		super.handlePopupButtons(target, requestCode, userData);
	}
	
	@Override
	public void onBackPressed()
	{
		// 뒤로가기 막음
	}

	private void _fitLayout()
	{
		// Same scaling as the other screens: on a 720-pixel-wide display the scale is 1.125, so
		// the 640 x 1136 background becomes 720 x 1278.
		final float scale = (float) PC_Variables.getDisplayMetrics(LogoutActivity.this).screenWidth / (float) 640;
		final LayoutUtil.LayoutType type = LayoutUtil.LayoutType.FRAME;

		LayoutUtil.setSize(type, findViewById(R.id.i_lay_background), (int) (640 * scale), (int) (1136 * scale));

		View v = findViewById(R.id.i_scr_notice);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v, (int) (564 * scale), (int) (698 * scale));

		v = findViewById(R.id.i_btn_logout);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, v, -100000, (int) (18 * scale), (int) (384 * scale), (int) (102 * scale));
	}

}
