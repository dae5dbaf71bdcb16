package kr.elbeza.minime.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.elbeza.minime.R;

/**
 * Base of the screens that show one big background picture over the whole screen (intro, sign-in,
 * loading, connection check, log-out), before or outside the game screen.
 */
public class BigBackgroundActivity extends AbsoluteActivity {

	/**
	 * Builds the block notice (37704) that the sign-in and intro screens show a suspended member:
	 * the bundle's title and message, and one button that closes the app.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		if (id != 37704) {
			return super.onCreateDialog(id, bundle);
		}
		final Dialog notice = new Dialog(this);
		notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		notice.setContentView(R.layout.pop_notification);
		notice.setCancelable(false);
		((TextView) notice.findViewById(R.id.i_txt_title)).setText(bundle.getString("title"));
		((TextView) notice.findViewById(R.id.i_txt_noti_desc)).setText(bundle.getString("message"));
		notice.findViewById(R.id.i_btn_positive).setVisibility(View.GONE);
		Button ok = (Button) notice.findViewById(R.id.i_btn_negative);
		ok.setText(R.string.l_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notice.dismiss();
				exitApplication();
			}
		});
		return notice;
	}
}
