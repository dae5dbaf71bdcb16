/*
 * Shows a gacha purchase popup with ticket-buy, dona-buy and negative buttons. The constructor
 * inflates pop_buy_gacha, scales it to the screen width and registers the three buttons; the
 * negative button is tied to the back key. A null bundle in prepare skips the base preparation.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

public class BuyGachaDialog extends AbstractCommonDialog {

	public static final double FONT_RATE = 0.039d;

	public static final String DATA_KEY_S_RESULT = "result";

	public BuyGachaDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_buy_gacha);
		// fitLayout looks up views, so it has to follow setContentView.
		fitLayout();

		registerButtons(R.id.i_btn_gacha_buy_ticket, R.id.i_btn_negative, R.id.i_btn_gacha_buy_dona);
		setBackbuttonRefButton(R.id.i_btn_negative);
	}

	@Override
	public void prepare(Bundle data) {
		if (data == null)
			return;
		
		super.prepare(data);
	}

	public void fitLayout() {
		// Scale is screen width over 640. At 720 px it is 1.125, so each 278x78 button becomes
		// 312x87 after truncation.
		double scale =  (float) PC_Variables.getDisplayMetrics(null).screenWidth /640.0f;
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_title), (int)(575f*scale), (int)(64f*scale));
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30f*scale));
		
		((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (29f*scale));

		Button iBtnGachaBuyTicket = (Button) findViewById(R.id.i_btn_gacha_buy_ticket);
		// All three buttons get the same size and a 10-design-pixel top margin.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iBtnGachaBuyTicket, (int)(278f*scale), (int)(78f*scale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, iBtnGachaBuyTicket, 0, (int)(10f*scale), 0, 0);
		Button iBtnGachaBuyDona = (Button) findViewById(R.id.i_btn_gacha_buy_dona);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_gacha_buy_dona), (int)(278f*scale), (int)(78f*scale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, iBtnGachaBuyDona, 0, (int)(10f*scale), 0, 0);
		Button iBtnNegative = (Button) findViewById(R.id.i_btn_negative);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_negative), (int)(278f*scale), (int)(78f*scale));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, iBtnNegative, 0, (int)(10f*scale), 0, 0);
	}
}
