/*
 * Shows a two-button result popup, OK and cancel, whose layout is inflated and scaled inside
 * prepare, so its views exist only once prepare has run.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class OpeningFinishDialog extends AbstractCommonDialog {

	public OpeningFinishDialog (Context context) {
		super (context);
	}
	
	@Override
	public void prepare (Bundle data) {
		super.prepare (data);
		
		// setContentView runs on every prepare, before the buttons are registered and before
		// fitLayout looks up the views.
		this.setContentView (R.layout.pop_opening_finish_result);
		
		//buttons
		this.registerButtons ( R.id.i_btn_ok, R.id.i_btn_cancel );
		this.fitLayout();
	}
	
	private void fitLayout () {
		double screenWidthRatio = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		
		LayoutUtil.setSize (LayoutType.FRAME, findViewById(R.id.i_lay_policy_agree), (int)(504 * screenWidthRatio), (int)(462 * screenWidthRatio));
		
		// Matches any manufacturer whose lower-cased name contains "lg", e.g. "LGE". There the
		// first and third margin values are 40 and 50 instead of 80 and 90, and unlike the other
		// values they are not scaled by screenWidthRatio.
		if( Build.MANUFACTURER.toLowerCase().indexOf("lg") != -1 ) {
			LayoutUtil.setMarginAndSize (LayoutType.FRAME, findViewById(R.id.i_btn_cancel), 40, 0, 0, (int)(70 * screenWidthRatio), (int)(198 * screenWidthRatio), (int)(80 * screenWidthRatio));
			LayoutUtil.setMarginAndSize (LayoutType.FRAME, findViewById(R.id.i_btn_ok), 0, 0, 50, (int)(70 * screenWidthRatio), (int)(198 * screenWidthRatio), (int)(80 * screenWidthRatio));
		} else {
			LayoutUtil.setMarginAndSize (LayoutType.FRAME, findViewById(R.id.i_btn_cancel), 80, 0, 0, (int)(70 * screenWidthRatio), (int)(198 * screenWidthRatio), (int)(80 * screenWidthRatio));
			LayoutUtil.setMarginAndSize (LayoutType.FRAME, findViewById(R.id.i_btn_ok), 0, 0, 90, (int)(70 * screenWidthRatio), (int)(198 * screenWidthRatio), (int)(80 * screenWidthRatio));

		}
		
	}
	
}
