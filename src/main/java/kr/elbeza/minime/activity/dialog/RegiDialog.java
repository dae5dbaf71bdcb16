/*
 * Shows a popup with a message text and two buttons, laid out for a 640-pixel-wide design and
 * scaled to the real screen width. The constructor inflates pop_regi, registers both buttons and
 * sizes the views. prepare then replaces the message with the text from the Bundle that makeBundle
 * builds.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

public class RegiDialog extends AbstractCommonDialog
{	
	public static final String DATA_KEY_S_CONTENT = "content";
	/**
	 * The ratio of the real screen width to 640; at 1080 px it is 1.6875, so the 572-wide panel
	 * becomes 965.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	
	public RegiDialog(Context context) 
	{
		super(context);
    	setContentView(R.layout.pop_regi);
    	registerButtons(R.id.i_review_btn_confirm);
    	registerButtons(R.id.i_review_btn_later);
    	setBackbuttonRefButton(R.id.i_review_btn_later);
    	
    	// Runs after setContentView so the views exist. mFactorSW is already set, because field
    	// initializers run before this constructor body.
    	fitLayout();
    }
	
	@Override
	public void prepare(Bundle b) 
	{
		// A null Bundle returns before super.prepare, so the base class is not prepared at all.
		if(b==null)
		  return;
		super.prepare(b);
		// Only a non-empty text replaces the content, so a null or empty value keeps the text from
		// the layout.
		if(!TextUtils.isEmpty(b.getString(DATA_KEY_S_CONTENT)) )
		{
			((TextView)findViewById(R.id.i_txt_content)).setText(b.getString(DATA_KEY_S_CONTENT));
		}

	}
	
	public static Bundle makeBundle(String content)
	{
		Bundle b = new Bundle();
		b.putString(DATA_KEY_S_CONTENT, content);
		return b;
	}
	
	/**
	 * Adds an int under "userdata" alongside the content.
	 */
	public static Bundle makeBundle(String content, int userdata)
	{
		Bundle b = makeBundle(content);
		b.putInt("userdata", userdata);
		return b;
	}
	
	private void fitLayout(){
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(572 * mFactorSW), (int)(532 * mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		findViewById(R.id.i_txt_content).setPadding((int)(30 * mFactorSW), (int)(5 * mFactorSW), (int)(15 * mFactorSW), (int)(10 * mFactorSW));
    	LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_content), -100000, (int)(217 * mFactorSW));
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_review_btn_later), (int)(40 * mFactorSW), (int)(406 * mFactorSW), (int)(226 * mFactorSW), (int)(86 * mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_review_btn_confirm), (int)(306 * mFactorSW), (int)(406 * mFactorSW), (int)(226 * mFactorSW), (int)(86 * mFactorSW));
	}
}
