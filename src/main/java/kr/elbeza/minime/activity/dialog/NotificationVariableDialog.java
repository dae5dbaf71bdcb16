/*
 * Shows a popup with a title, a message, up to six caller-defined buttons and a fixed close
 * button. The constructor inflates the layout, scales every piece to the screen width and records
 * each button's starting background. prepare then reads a Bundle keyed by the DATA_KEY constants.
 * It resets all six buttons, shows one per name, and applies optional background resources and an
 * optional back-button mapping.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class NotificationVariableDialog extends AbstractCommonDialog {
	public static final double FONT_RATE = 0.039;
	
	public static final String DATA_KEY_S_TITLE 			= "title";
	public static final String DATA_KEY_S_MESSAGE 			= "message";
	public static final String DATA_KEY_I_BUTTONNUM 		= "buttonnum";
	public static final String DATA_KEY_I_BACKBUTTON_INDEX = "backbuttonIndex";
	public static final String DATA_KEY_IA_BUTTON_COLORS 	= "buttonColors";
	public static final String DATA_KEY_SA_BUTTON_NAMES 	= "buttonNames";
	public static final String DATA_KEY_SA_BUTTON_TAGS 	= "buttonTags";

	private static final int MAX_BUTTON_NUM = 6;
	private int[] btnidArray = {R.id.i_btn_notification_1, R.id.i_btn_notification_2, R.id.i_btn_notification_3, R.id.i_btn_notification_4, R.id.i_btn_notification_5, R.id.i_btn_notification_6 };
	/**
	 * Filled by fitLayout with each button's background as inflated, before any colour is applied,
	 * so prepare can put it back on every call.
	 */
	private Drawable[] defaultButtonBackgrounds = new Drawable[MAX_BUTTON_NUM];
	
	public NotificationVariableDialog (Context context) {
		super (context);
		
		setContentView (R.layout.pop_notification_variable);
		
		// Runs after setContentView because fitLayout looks up views in the inflated layout.
		fitLayout();
	}
	
	@Override
	public void prepare (Bundle data) {
		// A null bundle leaves the dialog as it was, without even calling super.prepare.
		if (data == null) {
			return;
		}
		
		super.prepare (data);
		
		((TextView) findViewById (R.id.i_txt_title)).setText (data.getString (DATA_KEY_S_TITLE));
		((TextView) findViewById (R.id.i_txt_noti_desc)).setText (data.getString (DATA_KEY_S_MESSAGE));

		View desc = findViewById (R.id.i_txt_noti_desc);
		// Width in pixels for measuring the description: 450 minus 28 scaled by scaledDensity,
		// e.g. with scaledDensity 3.0 it is 450 - 84 = 366.
		int rowWidth =450 -(int)(28.0f*PC_Variables.displayMetrics.scaledDensity);
		// Width is fixed with EXACTLY, while a height spec of 0 is UNSPECIFIED mode, so the text
		// is measured at whatever height it needs.
		desc.measure(View.MeasureSpec.makeMeasureSpec(rowWidth, View.MeasureSpec.EXACTLY), 0);

//		数で初期化
		for ( int i = 0; i < MAX_BUTTON_NUM; i ++) {
			Button button = (Button) findViewById (btnidArray[i]);
			button.setText("");
			button.setVisibility(View.GONE);
			button.setTag (null);
			button.setBackgroundDrawable (defaultButtonBackgrounds[i]);
			this.registerButtons (btnidArray[i]);
		}
			
		// The names array sets how many buttons show and may hold at most MAX_BUTTON_NUM entries;
		// the tags array must be at least as long, since both are read with the same index.
		String[] buttonNameArray = data.getStringArray (DATA_KEY_SA_BUTTON_NAMES );
		String[] buttonTagArray = data.getStringArray (DATA_KEY_SA_BUTTON_TAGS );

		for (int i = 0; i < buttonNameArray.length; i ++) {
			Button button = (Button) findViewById (btnidArray[i]);
			button.setText (buttonNameArray[i]);
			button.setTag (buttonTagArray[i]);
			button.setVisibility(View.VISIBLE);
		}
		
		if ( data.containsKey (DATA_KEY_IA_BUTTON_COLORS) ) {
			int[] colorIdList = data.getIntArray ( DATA_KEY_IA_BUTTON_COLORS );
			for (int i = 0; i < buttonNameArray.length; i ++) {
				// Only positive resource ids are applied, and 0 or less keeps the default
				// background restored above, e.g. {0, id} recolours only the second button.
				if ( colorIdList[i] > 0 ) {
					((Button) findViewById (btnidArray[i])).setBackgroundResource ( colorIdList[i] );
				}
			}
		}

		if ( data.containsKey (DATA_KEY_I_BACKBUTTON_INDEX) ) {
			int buttonIndex = data.getInt (DATA_KEY_I_BACKBUTTON_INDEX);
			try {
				// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException, which the empty
				// catch swallows, so no back-button mapping is set.
				this.setBackbuttonRefButton (btnidArray[buttonIndex]);
			} catch ( Exception e) {}
		}
		
		//close
		findViewById(R.id.i_btn_confirm).setTag("close");
		// The confirm button is tagged "close" and registered on each call, apart from the six
		// numbered buttons whose tags come from the bundle.
		this.registerButtons (R.id.i_btn_confirm);
	}
	
	//-------------------------------------------
	// Utilities
	//-------------------------------------------
	public static Bundle makeBundle (String title, String message) {
		Bundle data = new Bundle ();
		data.putString (DATA_KEY_S_TITLE, title);
		data.putString (DATA_KEY_S_MESSAGE, message);
		return data;
	}
	//-------------------------------------------
	// Fit Layout
	//-------------------------------------------
	private void fitLayout () {
		// Sizes are in units of a 640-wide screen, e.g. screenWidth 1080 gives ratio 1.6875, so
		// the popup width 500 becomes (int)843.75 = 843 px.
		double screenWidthRatio = PC_Variables.getDisplayMetrics (null).screenWidth / 640f;
		LayoutUtil.setSize (LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(500 * screenWidthRatio), -100000);
		LayoutUtil.setMargin (LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12 * screenWidthRatio), (int)(18 * screenWidthRatio), (int)(12 * screenWidthRatio), (int)(12 * screenWidthRatio));
		
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * screenWidthRatio), (int)(24 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int)(24 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * screenWidthRatio), (int)(24 * screenWidthRatio));
		
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * screenWidthRatio), -100000);
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * screenWidthRatio), -100000);
		
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * screenWidthRatio), (int)(34 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(34 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * screenWidthRatio), (int)(34 * screenWidthRatio));
		
		((TextView) findViewById (R.id.i_txt_title)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(30 * screenWidthRatio));
		((TextView) findViewById (R.id.i_txt_noti_desc)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(29 * screenWidthRatio));
		
		for ( int buttonIndex = 0; buttonIndex < MAX_BUTTON_NUM; buttonIndex ++) {
			defaultButtonBackgrounds[buttonIndex] = findViewById (btnidArray[buttonIndex]).getBackground ();
			LayoutUtil.setSize (LayoutType.LINEAR, findViewById(btnidArray[buttonIndex]), (int)(378 * screenWidthRatio), (int)(78 * screenWidthRatio));
			((Button) findViewById (btnidArray[buttonIndex])).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(28 * screenWidthRatio));
			findViewById (btnidArray[buttonIndex]).setPadding (0, 0, 0, (int)(12 * screenWidthRatio));

			// Only the sixth button gets a bottom margin, 20 units, below the button stack.
			if ( buttonIndex == MAX_BUTTON_NUM -1) {
				LayoutUtil.setMargin (LayoutType.LINEAR, findViewById(btnidArray[buttonIndex]), -100000, -100000, -100000, (int)(20 * screenWidthRatio));
			}
		}

		LayoutUtil.setSize (LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72 * screenWidthRatio), (int)(78 * screenWidthRatio));
		// Negative right and bottom margins shift the confirm button outward; with ratio 1.6875
		// the bottom margin is (int)(-33.75) = -33 px.
		LayoutUtil.setMargin (LayoutType.FRAME, findViewById(R.id.i_btn_confirm), -100000, -100000, (int)(-1 * screenWidthRatio), (int)(-20 * screenWidthRatio));
	}

}
