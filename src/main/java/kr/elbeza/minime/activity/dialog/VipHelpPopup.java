/*
 * Shows a paged help popup that opens on the page passed in the Bundle under PAGE_TO_GO and moves
 * one page at a time on gestures. prepare inflates the layout, wires a gesture detector and sizes
 * the views before showing the first page. onTouchEvent reads the detector's static direction flag
 * and wraps the page index between 1 and 10. goToPage loads that page's numbered image from local
 * storage and updates the page label.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class VipHelpPopup extends AbstractCommonDialog {
	private static final double FONT_RATE = 0.039;
	public static final String PAGE_TO_GO = "pagetogo";
	
	private ImageCacheManager imageManager;
	private Context mContext;
	private int pageToGo;
	
	public VipHelpPopup(Context context) {
		super(context);
		mContext = context;
	}
	
	private GestureDetector mGestureDetector;
	@Override
	public void prepare(Bundle data) {
		// super.prepare is called even for a null Bundle; the popup itself is built only when data
		// is present.
		super.prepare(data);
		if(data == null) return; 
		
		// The image manager is fetched before fitLayout and goToPage, because both load images
		// through it.
		imageManager = ImageCacheManager.getInstance();
		pageToGo = ((Integer)data.get(PAGE_TO_GO)).intValue();
		// The layout is inflated here rather than in the constructor, so every view lookup below
		// depends on this call coming first.
		setContentView(R.layout.pop_vip_help);

		registerButtons(R.id.i_btn_close);
		
		
		CustomGestureDetector customGestureDetector = new CustomGestureDetector();
		mGestureDetector = new GestureDetector(getContext(), customGestureDetector);
        mGestureDetector.setOnDoubleTapListener(customGestureDetector);
		
		// fit layout
		fitLayout();
		
		goToPage(pageToGo);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events the gesture detector consumes can change the page. An isLeftToRight value of
		// 2 moves forward, wrapping from 10 to 1, and 1 moves back, wrapping from 1 to 10; any
		// other value passes the event on with no page change.
		if(mGestureDetector.onTouchEvent(event) == true){
			if(CustomGestureDetector.isLeftToRight == 2){
				pageToGo++;
				if(pageToGo > 10){
					pageToGo = 1;
				}
			}else if(CustomGestureDetector.isLeftToRight == 1){
				pageToGo--;
				if(pageToGo < 1){
					pageToGo = 10;
				}
			}else{
				return super.onTouchEvent(event);
			}
			
			goToPage(pageToGo);
		}
		return super.onTouchEvent(event);
	}
	
	
	
	private void goToPage(int p){
		// Pages above 10 are shown as page 10; the pageToGo field itself is not changed here.
		int pageToGo = p;
		if(p > 10){
			pageToGo = 10;
		}
		
		String filePath = String.format("kr/image2/shop/donashop/vip/popup/vip_help_popup%d@2x.png", pageToGo);
		imageManager.findFromLocalWithoutCache(mContext, filePath, (ImageView)findViewById(R.id.i_img_content));
		
		TextView pageNumber = (TextView)findViewById(R.id.i_txt_page);
		// The label size uses the full screen width, not the 640-based factor. On a 720-pixel
		// screen, 720 × 0.039 × 1.1 ≈ 30.9, which is truncated to 30 pixels.
		double factorSW = PC_Variables.getDisplayMetrics(null).screenWidth;
		pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(factorSW*FONT_RATE*1.1));
		pageNumber.setText(getString(R.string.vip_help_page, pageToGo));
	}
	
	private void fitLayout(){
		double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.0F ;
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(mFactorSW*30), (int)(mFactorSW*0), 0, (int)(mFactorSW*0),(int)(mFactorSW*88), (int)(mFactorSW*97));
		
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_policy_agree), (int)(mFactorSW*580), (int)(mFactorSW*894));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_title), (int)(mFactorSW*140), (int)(mFactorSW*47), 0, (int)(mFactorSW*0),(int)(mFactorSW*299), (int)(mFactorSW*50));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/vip_help_title@2x.png", (ImageView)findViewById(R.id.i_img_title));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_content_big), (int)(mFactorSW*0), (int)(mFactorSW*20), 0, (int)(mFactorSW*0),(int)(mFactorSW*560), (int)(mFactorSW*854));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/vip_help_popup_bg@2x.png", (ImageView)findViewById(R.id.i_img_content_big));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_content), (int)(mFactorSW*33), (int)(mFactorSW*120), 0, (int)(mFactorSW*0),(int)(mFactorSW*517), (int)(mFactorSW*704));
	
		TextView pageNumber = (TextView)findViewById(R.id.i_txt_page);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, pageNumber, (int)(mFactorSW*0), (int)(mFactorSW*825), 0, (int)(mFactorSW*0),(int)(mFactorSW*70), (int)(mFactorSW*40));
		// The label starts at page 1, and goToPage replaces it with the real page right after
		// fitLayout.
		pageNumber.setText(getString(R.string.vip_help_page, 1));
	}
}
