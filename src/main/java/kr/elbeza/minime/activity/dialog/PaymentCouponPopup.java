/*
 * Shows a popup listing payment coupons, taken from a serialized list passed in the Bundle under
 * "payment_coupon_data". prepare reads that list, gets the image cache singleton, inflates the
 * layout, and then calls fitLayout and setUi. fitLayout scales every view from a 640-pixel-wide
 * design and loads each image from a local path. setUi then shows either the coupon list or the
 * empty-box image. fitLayout and setUi both depend on imageManager and the content view, so they
 * must run after those are set. Coupon taps come back through onCouponButton, which only logs the
 * coupon name.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.PaymentCouponAdapter;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.ScalableImageView;

public class PaymentCouponPopup extends AbstractCommonDialog implements PaymentCouponAdapter.PaymentCouponCallback {
	private Context mContext;
	private ImageCacheManager imageManager;
	private ArrayList<BillM.couponList> couponInfo = new ArrayList<BillM.couponList>();
	
	public PaymentCouponPopup(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		// With a null Bundle, prepare returns before setContentView, so the dialog gets no content
		// and imageManager stays null.
		if(data == null){
			return;
		}
		// The cast is unchecked, and a missing key gives null, which setUi handles the same way as
		// an empty list.
		couponInfo = (ArrayList<BillM.couponList>)data.getSerializable("payment_coupon_data");
		imageManager = ImageCacheManager.getInstance();
		setContentView(R.layout.pop_payment);
		fitLayout();
		registerButtons(R.id.i_img_close);
		setUi();
	}
	
	private void fitLayout()
	{
		// Converts design pixels on a 640-wide reference into screen pixels. For example, a
		// 1080-wide screen gives 1.6875, so the 609x882 background becomes 1027x1488 after
		// truncation to int.
		double SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		
		// layer background
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg),
				(int)(SCR_WIDTH*609),
				(int)(SCR_WIDTH*882));
		imageManager.findFromLocalWithoutCache(mContext,"kr/images/donutshop/coupon/popup_coupon@2x.png", (ImageView) findViewById(R.id.i_img_bg));

		// Title
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_title), 0, 
				(int)(SCR_WIDTH*110),0,0,
				(int)(SCR_WIDTH * 150), (int)(SCR_WIDTH * 40));
		imageManager.findFromLocalWithoutCache(mContext,"kr/images/donutshop/coupon/popup_title_coupon1@2x.png", (ImageView) findViewById(R.id.i_img_title));
		
		// close button
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_close), 0, 
				(int)(SCR_WIDTH*110),(int)(SCR_WIDTH * 30),0,
				(int)(SCR_WIDTH * 40), (int)(SCR_WIDTH * 40));
		imageManager.findFromLocalWithoutCache(mContext,"kr/images/donutshop/coupon/btn_popupCancel@2x.png", (ImageView) findViewById(R.id.i_img_close));
		
		// frame
		ScalableImageView frame = (ScalableImageView) findViewById(R.id.i_img_box);
		frame.setScaledSize((int)(SCR_WIDTH * 30), (int)(SCR_WIDTH * 30));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, frame, 0, (int)(SCR_WIDTH*180),0,0
				,(int)(SCR_WIDTH * 559), (int)(SCR_WIDTH * 579));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/popup_coupon_frame@2x.png", (ScalableImageView) findViewById(R.id.i_img_box));
		
		// emptyImage
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_emtpy), 0, 
				(int)(SCR_WIDTH*280),0,0,
				(int)(SCR_WIDTH * 400), (int)(SCR_WIDTH * 400));
		imageManager.findFromLocalWithoutCache(mContext,"kr/images/donutshop/coupon/img_noCouponBox@2x.png", (ImageView) findViewById(R.id.i_img_emtpy));
		
		// The list starts 183 design pixels down and is 550x575, which places it just inside the
		// 559x579 frame that starts at 180.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.listView), 0, 
				(int)(SCR_WIDTH*183),0,0,
				(int)(SCR_WIDTH * 550),(int)(SCR_WIDTH * 575));
		
	}
	
	private void setUi(){
		ListView list = (ListView) findViewById(R.id.listView);
		
		// A null list and an empty list are handled the same way: the list is hidden and the
		// empty-box image is shown.
		if(couponInfo==null){
			list.setVisibility(View.GONE);
			findViewById(R.id.i_img_emtpy).setVisibility(View.VISIBLE);
		}else{
			if(couponInfo.size()==0){
				list.setVisibility(View.GONE);
				findViewById(R.id.i_img_emtpy).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.i_img_emtpy).setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				// An adapter is created only when the list has none yet, so repeated calls to
				// setUi keep the first adapter.
				if (list.getAdapter() == null) {
					list.setAdapter(new PaymentCouponAdapter(mContext, imageManager, couponInfo, this));
				}
				// Removes dividers, fading edges and the visible selector so that only the rows'
				// own images show. The transparent cache hint stops a solid colour from appearing
				// behind the rows while scrolling.
				list.setDividerHeight(0);
				list.setCacheColorHint(0x00000000);
				list.setFadingEdgeLength(0);
				list.setVerticalFadingEdgeEnabled(false);
				list.setSelector(new ColorDrawable(0x00000000));
			}
		}
		
	}
	
	

	@Override
	public void onCouponButton(BillM.couponList data, int index) {
		Log.d("PayPopUp", " COUPON NAME ::::: " + data.donaCouponName);
		
		
	}
}
