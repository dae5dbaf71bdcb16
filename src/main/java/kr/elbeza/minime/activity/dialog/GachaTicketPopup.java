/*
 * Shows a popup for a received gacha ticket: its validity in days, a fixed line of text, the
 * amount drawn by a NumberDrawingView, and one close button. prepare reads "limitDay" and
 * "item_amt", inflates the layout, and only then calls fitLayout, which looks up and resizes the
 * inflated views. It then registers the close button and ties the back key to it.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.NumberDrawingView;

public class GachaTicketPopup extends AbstractCommonDialog
{
	/**
	 * Text size is screen width * FONT_RATE * 0.9 px; on a 1080 px screen that is 1080 * 0.039 *
	 * 0.9 = 37.9, truncated to 37 px.
	 */
	private final static double FONT_RATE = 0.039; 

	Context mContext = null; 
	private ImageCacheManager imageManager = null;

	public GachaTicketPopup(Context c) 
	{
		super(c);
		mContext = c;
	}
	
	@Override
	public void prepare(Bundle params) 
	{
		super.prepare(params);
		if( params == null )
			return;
		
		imageManager = ImageCacheManager.getInstance();
		// Both keys must hold Integer values, which are unboxed here.
		int limit_day = ((Integer)params.get("limitDay")).intValue();
		int item_amount = ((Integer)params.get("item_amt")).intValue();
		
		// The content view is set here rather than in the constructor, so the views exist only
		// from this point; fitLayout and registerButtons need them and must come after.
		setContentView(R.layout.pop_gacha_ticket);
		fitLayout( limit_day, item_amount );
		registerButtons(R.id.i_btn_close );
		setBackbuttonRefButton(R.id.i_btn_close);
	}
	

	private void fitLayout( int limit_day, int item_amount )
	{
		// Offsets use the same 640-unit design scaling: 364 and 396 units down for the two text
		// lines, 472 for the amount, and 560 for the close button.
		double factorSW = PC_Variables.getDisplayMetrics( null ).screenWidth / 640.0f;		 
		int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), 	0, 0, 0, 0, (int)(572f*factorSW), (int)(692f*factorSW));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/package/popup_gachaGet@2x.png", (ImageView)findViewById(R.id.i_img_bg));
		
		TextView text_limit_day = (TextView)findViewById(R.id.text_limitday);
		text_limit_day.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(screen_width * FONT_RATE  * 0.9));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, text_limit_day, 	0, (int)(364.0*factorSW), 0, 0, (int)(572f*factorSW), (int)(40f*factorSW));
		text_limit_day.setTextColor(Color.parseColor("#0E0A82"));
		text_limit_day.setText( "유효기간 " + limit_day + "일" );
		
		TextView text_place = (TextView)findViewById(R.id.text_place);
		text_place.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(screen_width * FONT_RATE * 0.9));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, text_place, 	0, (int)(396.0*factorSW), 0, 0, (int)(572f*factorSW), (int)(40f*factorSW));
		text_place.setTextColor(Color.parseColor("#651F00"));
		text_place.setText("[뽑기상점]에서 확인하세요!");
		

		NumberDrawingView itemAmount = (NumberDrawingView)findViewById(R.id.n_item_amount);
		// The amount gets scaled margins of 472 and 200 units and right gravity; requestLayout
		// then applies the changed params and text.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, itemAmount, 	0, (int)(472.0*factorSW), (int)(200f*factorSW), 0, -100000, -100000);
		FrameLayout.LayoutParams layParam = (FrameLayout.LayoutParams)itemAmount.getLayoutParams();
		layParam.gravity = Gravity.RIGHT;
		itemAmount.setDrawText(item_amount + "");
		itemAmount.requestLayout();
		
		// The close image and the close button get identical 280 x 80 boxes at the same offset, so
		// the button sits over its image.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_img), 	0, (int)(560f*factorSW), 0, 0, (int)(280f*factorSW), (int)(80f*factorSW));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/btn_ok@2x.png", (ImageView)findViewById(R.id.i_btn_close_img));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), 	0, (int)(560f*factorSW), 0, 0, (int)(280f*factorSW), (int)(80f*factorSW));
	}

 }


/* EOF */
