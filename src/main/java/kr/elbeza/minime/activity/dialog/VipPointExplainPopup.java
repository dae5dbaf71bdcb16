/*
 * Shows a full-screen explanation popup made of locally loaded images, with one of two title and
 * body image pairs chosen by the fromVip flag given to the constructor. prepare inflates the
 * layout, then fitLayout scales each view from a 640-pixel design width and loads its image.
 * Finally, the close image is registered as the dialog's button.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class VipPointExplainPopup extends AbstractCommonDialog {
	public static final double FONT_RATE = 0.039;
	private ImageCacheManager imageManager;
	private Context mContext;
	/**
	 * Fixed at construction; fitLayout reads it to choose the gift box images when true and the
	 * point images when false.
	 */
	private boolean fromVip = false;
	
	public VipPointExplainPopup(Context context, boolean fromVip) {
		super(context);
		mContext = context;
		
		this.fromVip = fromVip; 
		
		// Makes the dialog window fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		// The image manager and the layout must be ready before fitLayout, which finds views and
		// loads images through both.
		imageManager = ImageCacheManager.getInstance();
		setContentView(R.layout.vip_explain_pop_up);

		// fit layout
		fitLayout();
		registerButtons(R.id.i_img_close);
	}
	
	private void fitLayout(){
		// On a 720-pixel screen the factor is 1.125, so the 600 × 900 main layout becomes 675 ×
		// 1012.
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.0F ;
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.layout_main), -100000, -100000, -100000, -100000,(int)(mFactorSW*600), (int)(mFactorSW*900));
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_bg), 0, 0, -100000,-100000,(int)(mFactorSW*573), (int)(mFactorSW*884));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/popup_pointInfo@2x.png", (ImageView)findViewById(R.id.i_img_bg));
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_close), 0, 0, 0, 0,(int)(mFactorSW*92), (int)(mFactorSW*94));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_cancleBtn2@2x.png", (ImageView)findViewById(R.id.i_img_close));
	
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_contents), 0, (int)(mFactorSW*50), 0, 0,(int)(mFactorSW*506), (int)(mFactorSW*711));
		
		// The gift box variant places the title 40 design pixels from the top instead of 30, which
		// is 45 rather than 33 pixels on a 720-pixel screen.
		if(fromVip){
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_title), 0, (int)(mFactorSW*40), 0, 0,(int)(mFactorSW*332), (int)(mFactorSW*64));
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/title_giftBoxInfo@2x.png", (ImageView)findViewById(R.id.i_img_title));
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/text_giftBoxInfo@2x.png", (ImageView)findViewById(R.id.i_img_contents));
		}else{
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_title), 0, (int)(mFactorSW*30), 0, 0,(int)(mFactorSW*332), (int)(mFactorSW*64));
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/title_pointInfo@2x.png", (ImageView)findViewById(R.id.i_img_title));
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/text_pointInfo@2x.png", (ImageView)findViewById(R.id.i_img_contents));
		}
		
	}
	
	
}
