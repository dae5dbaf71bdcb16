/*
 * Shows the strings from the bundle's list one at a time in a dialog, stepping to the next entry
 * each time the main layout is tapped. Sizes and positions are scaled from a 640-wide, 960-high
 * reference screen. prepare scales the views, reads the list and shows its first entry, then
 * installs the tap handler that advances mTxtDescListIndex. The button art reads as an arrow while
 * more entries follow and as OK on the last one. The static makeBundle overloads build the input
 * bundle, and only the list overload stores the key that prepare reads.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class ShopRentalNotificationDialog extends AbstractCommonDialog {

	public static final double FONT_RATE = 0.039;
	
	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_S_MESSAGE = "message";
	public static final String DATA_KEY_I_BUTTONS = "buttons";
	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_S_LIST = "list";
	

	/**
	 * Width scale against a 640 px reference, set once in the constructor; on a 720 px wide screen
	 * it is 1.125.
	 */
	private double mFactorSW = 1.0f;
	/**
	 * Position in txtDescList of the entry now on screen; it is reset to 0 by prepare and after
	 * the dialog dismisses itself.
	 */
	private int mTxtDescListIndex = 0; 
	
	private TextView txtDesc;
	private ArrayList<String> txtDescList;
	
	
	public ShopRentalNotificationDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_notification_shop_rental);
		
		
		mFactorSW = ((float)PC_Variables.getDisplayMetrics(null).screenWidth / (float)640);
	}
	

	@Override
	public void prepare(Bundle inBundle)
	{
		// With a null bundle nothing is scaled and no tap handler is installed, so the dialog
		// cannot step or dismiss through the layout.
		if(inBundle == null) return;
		
		super.prepare(inBundle);
		
		_fitLayout();
		
		// Height scale against a 960 px reference; on a 1280 px high screen the 740 below becomes
		// (int)(740 * 1.3333) = 986.
		double factor_sh = ((float)PC_Variables.getDisplayMetrics(null).screenHeight / (float)960);
		
		LayoutUtil.setPosition(LayoutType.FRAME, findViewById(R.id.id_pop_show_rental_lay), (int)( 0 * mFactorSW), (int)( 740 * factor_sh) );
		// Both button values scale by width, unlike the layout's second value, which scales by
		// height.
		LayoutUtil.setPosition(LayoutType.FRAME, findViewById(R.id.i_btn_positive), (int)( 300 * mFactorSW), (int)( 75 * mFactorSW) );
		
		txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
		
		// OK art is the default; it is swapped for the arrow only when the list holds more than
		// one entry.
		findViewById(R.id.i_btn_positive).setBackgroundResource(R.drawable.pop_img_shop_rental_btn_ok);
		
		// When the list is null or empty the text keeps its layout default, and the first tap
		// dismisses, because the index becomes 1, which is past size - 1.
		txtDescList = inBundle.getStringArrayList(DATA_KEY_S_LIST);
		
		mTxtDescListIndex = 0;
		if( txtDescList != null && txtDescList.size() != 0){
			if(txtDescList.size() > 1)
				findViewById(R.id.i_btn_positive).setBackgroundResource(R.drawable.pop_img_shop_rental_btn_arrow);
			String strNoti = txtDescList.get(mTxtDescListIndex);
			txtDesc.setText(strNoti);
		}
		
		findViewById(R.id.id_pop_show_rental_lay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trace with three entries: prepare shows entry 0 with the arrow. Tap 1 shows
				// entry 1, still with the arrow. Tap 2 shows entry 2 with OK, since 2 == size - 1.
				// Tap 3 makes the index 3, which exceeds 2, so the dialog dismisses.
				mTxtDescListIndex++;
				
				if(txtDescList == null || mTxtDescListIndex > txtDescList.size()-1)
				{
					dismiss();
					mTxtDescListIndex = 0;
				}
				else
				{
					if(mTxtDescListIndex == (txtDescList.size()-1))
						findViewById(R.id.i_btn_positive).setBackgroundResource(R.drawable.pop_img_shop_rental_btn_ok);
					else
						findViewById(R.id.i_btn_positive).setBackgroundResource(R.drawable.pop_img_shop_rental_btn_arrow);
				String strNoti = txtDescList.get(mTxtDescListIndex);
				txtDesc.setText(strNoti);
				}
				
			}
		});
		
		
	}	

	
	//각 레이아웃 사이즈 조절
	private void _fitLayout(){
		
		// Same ratio as mFactorSW, recomputed here as a float.
		float ratiow =  (float)PC_Variables.getDisplayMetrics(null).screenWidth / (float)640;
		
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.id_pop_img_shop_rental_mazo), (int)( 244 * ratiow), (int)( 254 * ratiow) );
		
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_txt_noti_desc), (int)( 383 * ratiow), (int)( 230 * ratiow) );
		
		
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_positive), (int)( 48 * ratiow), (int)( 30 * ratiow) );
	}
	

	
	
	/**
	 * Base overload; every other overload starts from it and adds keys.
	 */
	public static Bundle makeBundle(String title, String message)
	{
		Bundle b = new Bundle();
		b.putString(DATA_KEY_S_TITLE, title);
		b.putString(DATA_KEY_S_MESSAGE, message);
		return b;
	}
	
	public static Bundle makeBundle(String title, String message, int buttons)
	{
		Bundle b = makeBundle(title, message);
		b.putInt(DATA_KEY_I_BUTTONS, buttons);
		return b;
	} 
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData)
	{
		Bundle b = makeBundle(title, message, buttons);
		// The user-data keys are plain string literals, so readers must use the same spelling.
		b.putInt("userdata", userData);
		return b;
	}
	
	/**
	 * The only overload that stores the list under DATA_KEY_S_LIST, which prepare reads to fill
	 * the pages.
	 */
	public static Bundle makeBundle(String title, String message, ArrayList<String> list, int buttons, int userData)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		b.putStringArrayList(DATA_KEY_S_LIST, list);
		return b;
	}
	
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, String userData2)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		// A null userData2 leaves the key absent rather than storing null.
		if(userData2 != null) b.putString("userdata2", userData2); 
		return b;
	}
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null) b.putInt("userdata2", userData2); 
		return b;
	} 
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2, int bbsType)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null) b.putInt("userdata2", userData2); 
		// bbsType is stored only when positive; zero or a negative value omits the key.
		if(bbsType > 0) b.putInt("bbstype", bbsType); 
		return b;
	} 
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Long userData2)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null) b.putLong("userdata2", userData2); 
		return b;
	} 
	
	/**
	 * Java chooses an overload by the static type of userData2, so Integer and Long arguments go
	 * to their own overloads, and other Serializable values come here.
	 */
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Serializable userData2)
	{
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null) b.putSerializable("userdata2", userData2); 
		return b;
	}


	@Override
	public boolean handlePopupButtons(View v, int onId, Object obj)
	{
		return super.handlePopupButtons(v, onId, obj);		
		
	}
	
	

}
