/*
 * Shows the daily attendance gift popup. The constructor inflates the layout, scales it to the
 * screen width and makes the confirm button also answer the back key. prepare then fills the views
 * from a gift passed in the Bundle: attendance count, image, name, where the item can be found and
 * the count needed for the next gift. Because fitLayout runs in the constructor and prepare only
 * sets content, the views are already sized when data arrives.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.typedshop.TypedshopM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.view.ItemThumbView;

public class DailyShopGiftDialog extends AbstractCommonDialog {
	/**
	 * Bundle key for the serialized TypedshopM.TSItem; prepare reads the gift's fields
	 * unconditionally, so the caller must put one under this key.
	 */
	public static final String DATA_KEY_O_COMMONSHOP_GIFT = "commonshop_gift";
	
	private TypedshopM.TSItem gift;
	
	/**
	 * Item kind codes compared against gift.itemkind in getGiftComment to choose the location
	 * text.
	 */
	private final String ITEM_KIND_ACC = "U";
	private final String ITEM_KIND_ROOM = "R";
	private final String ITEM_KIND_SEED = "S";
	private final String ITEM_KIND_FOOD = "F";
	private final String ITEM_KIND_PLANET = "P";
	private final String ITEM_KIND_INGREDIENT = "I";
	
	private Activity owner;
	private Context context;
	
	/**
	 * Equals 1/640, so screenWidth * FONT_RATE * n scales an n-pixel size from a 640-wide design:
	 * on a 1080-wide screen, 30 becomes 1080 * 0.0015625 * 30 = 50.625, truncated to 50px.
	 */
	public static final double FONT_RATE = 0.0015625;
	
	public DailyShopGiftDialog(Context context) {
		super(context);
		this.context = context;
		this.setContentView(R.layout.pop_dailyshop_gift);
		fitLayout();
		registerButtons(R.id.i_btn_confirm);
		this.setBackbuttonRefButton(R.id.i_btn_confirm);
		// Stays null when the dialog is built from a non-Activity Context.
		owner = context instanceof Activity ? (Activity)context : null;
	}
	
	@Override
	public void prepare(Bundle data) {
		// Must be assigned before the image lookup below, which uses it.
		cacheManager = ImageCacheManager.getInstance();
		
		gift = (TypedshopM.TSItem)data.getSerializable(DATA_KEY_O_COMMONSHOP_GIFT);
		
		// 출석 횟수
		TextView txtGiftTitle = (TextView)findViewById(R.id.i_txt_gift_title);
		txtGiftTitle.setText(getString(R.string.l_dailyshop_gift_title, gift.currentcnt));	
		txtGiftTitle.setTextColor(Color.RED);
		
		// 기프트 셋팅
		ItemThumbView imgGiftGoods = (ItemThumbView)findViewById(R.id.i_img_gift_goods);
		cacheManager.findFromLocal(context, gift.path, imgGiftGoods.getThumbImageView(), true, true, 0, 0);
		
		// 기프트명
		TextView txtGiftName = (TextView)findViewById(R.id.i_txt_gift_name);
		txtGiftName.setText(getString(R.string.l_dailyshop_gift_name, gift.itemname));
		
		// 기프트 설명
		String where = getGiftComment(gift.itemkind);
		TextView txtGiftDesc= (TextView)findViewById(R.id.i_txt_gift_desc);
		txtGiftDesc.setText(getString(R.string.f_check_gacha_where, where));
		
		// 다음 기프트까지 필요 한 출석횟수
		TextView txtGiftNext= (TextView)findViewById(R.id.i_txt_gift_next);
		txtGiftNext.setText(getString(R.string.l_dailyshop_gift_next_cnt, gift.nextcnt));
	}
	
	private String getGiftComment(String kind) {
		String result = "";
		if(ITEM_KIND_ACC.equals(kind)) {
			// 내 옷장
			result = this.getString(R.string.l_check_where_closet);
		} 
		else if (ITEM_KIND_ROOM.equals(kind)) {
			// 내 집
			result = this.getString(R.string.l_check_where_interior);
		} 
		else if (ITEM_KIND_PLANET.equals(kind)) {
			//지구
			result = this.getString(R.string.l_planet);
		} 
		else if (ITEM_KIND_SEED.equals(kind)) {
			//쓰담 방
			result = this.getString(R.string.l_check_where_room);
		} 
		else if (ITEM_KIND_FOOD.equals(kind) || ITEM_KIND_INGREDIENT.equals(kind)) {
			//키친 냉장고
			result = this.getString(R.string.l_check_where_freezer);
		} 
		return result;
	}
	
	/**
	 * Sizes every view as a fraction of screen width so proportions match on any device; for
	 * example, a 720-wide screen gives a popup 636 wide (720 * 0.8844) and 747 tall (720 *
	 * 1.0375). The casts require the popup to sit in a FrameLayout and the other views in
	 * LinearLayouts, or a ClassCastException is thrown.
	 */
	private void fitLayout() { 
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout layPop = (LinearLayout)this.findViewById(R.id.i_lay_pop);
		// 메인레이아웃
		FrameLayout.LayoutParams lpPop = (FrameLayout.LayoutParams)layPop.getLayoutParams();
		lpPop.width = (int)(screenWidth * 0.8844);
		lpPop.height = (int)(screenWidth * 1.0375);
		layPop.setLayoutParams(lpPop);
		
		// 아이템 타이틀
		TextView txtGiftTitle = (TextView)this.findViewById(R.id.i_txt_gift_title);
		LinearLayout.LayoutParams lpGiftTitle = (LinearLayout.LayoutParams)txtGiftTitle.getLayoutParams();
		// The large top margin, 0.355 screen widths, sets where the title starts inside the popup
		// background.
		lpGiftTitle.setMargins(0, (int)(screenWidth * 0.355), 0, 0);
		txtGiftTitle.setLayoutParams(lpGiftTitle);
		txtGiftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * FONT_RATE * 30)); //30px
		
			
		// 기프트 이미지
		ItemThumbView imgGiftGoods = (ItemThumbView)this.findViewById(R.id.i_img_gift_goods);
		LinearLayout.LayoutParams lpGiftGoods = (LinearLayout.LayoutParams)imgGiftGoods.getLayoutParams();
		lpGiftGoods.width = (int)(screenWidth * 0.2406);
		lpGiftGoods.height = (int)(screenWidth * 0.2125);
		lpGiftGoods.setMargins(0, (int)(screenWidth * 0.0263), 0, 0);
		imgGiftGoods.setLayoutParams(lpGiftGoods);
		
		// 기프트 명
		TextView txtGiftName = (TextView)this.findViewById(R.id.i_txt_gift_name);
		LinearLayout.LayoutParams lpGiftName = (LinearLayout.LayoutParams)txtGiftName.getLayoutParams();
		lpGiftName.setMargins(0, (int)(screenWidth * 0.02), 0, 0);
		txtGiftName.setLayoutParams(lpGiftName);
		txtGiftName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * FONT_RATE * 24)); //24px
		
		// 기프트 설명
		TextView txtGiftDesc = (TextView)this.findViewById(R.id.i_txt_gift_desc);
		LinearLayout.LayoutParams lpGiftDesc = (LinearLayout.LayoutParams)txtGiftDesc.getLayoutParams();
		lpGiftDesc.setMargins((int)(screenWidth * 0.01), (int)(screenWidth * 0.01), (int)(screenWidth * 0.01), (int)(screenWidth * 0.01));
		txtGiftDesc.setLayoutParams(lpGiftDesc);
		txtGiftDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * FONT_RATE * 24)); //24px
		
		// 확인버튼 이미지
		ImageButton imgConfirmBtn = (ImageButton)this.findViewById(R.id.i_btn_confirm);			
		LinearLayout.LayoutParams lpConfirmBtn = (LinearLayout.LayoutParams)imgConfirmBtn.getLayoutParams();
		lpConfirmBtn.width = (int)(screenWidth * 0.4344);
		lpConfirmBtn.height = (int)(screenWidth * 0.1218);
		lpConfirmBtn.setMargins(0, (int)(screenWidth * 0.02), 0, 0);		
		imgConfirmBtn.setLayoutParams(lpConfirmBtn);
		
		// 다음 기프트까지 필요 한 출석횟수
		TextView txtGiftNext= (TextView)this.findViewById(R.id.i_txt_gift_next);
		LinearLayout.LayoutParams lpGiftNext= (LinearLayout.LayoutParams)txtGiftNext.getLayoutParams();
		lpGiftNext.setMargins((int)(screenWidth * 0.01), (int)(screenWidth * 0.01), (int)(screenWidth * 0.01), (int)(screenWidth * 0.01));
		txtGiftNext.setLayoutParams(lpGiftNext);
		txtGiftNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * FONT_RATE * 24)); //24px
	}
	
}
