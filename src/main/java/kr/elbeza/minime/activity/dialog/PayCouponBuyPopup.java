/*
 * Shows a popup where the user picks one of the passed-in payment coupons or none, previews the
 * resulting amount, and confirms the purchase in a second dialog. prepare reads the coupon list,
 * DonaInfo and DonaPremiumM from the bundle. It then sizes every view against a 640-pixel-wide
 * design, fills the UI and wires the listeners. fitLayout must run before setListeners because it
 * creates the confirm dialog those listeners use. Row taps arrive through onCouponButton, which
 * updates the preview and keeps the chosen coupon in saveData, and confirming closes both dialogs
 * and reports the choice to the common dialog listener.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.PaymentCouponAdapter;
import kr.elbeza.minime.activity.adapter.PaymentCouponAdapter.PaymentCouponCallback;
import kr.elbeza.minime.service.bill.BillM.DonaInfo;
import kr.elbeza.minime.service.bill.BillM.couponList;
import kr.elbeza.minime.service.startup.DonaPremiumM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.view.NumberDrawingView;
import kr.elbeza.minime.view.ScalableImageView;

/**
 * Implements the adapter's coupon callback so list rows can report taps back to this popup.
 */
public class PayCouponBuyPopup extends AbstractCommonDialog implements PaymentCouponCallback {
	
	private static String TAG = PayCouponBuyPopup.class.getSimpleName();
	private Context	mContext = null;
	private ListView listView						= null;
	private Dialog confirmDialog					= null;
	private ImageCacheManager imageManager			= null;
	/**
	 * Replaced in prepare by the bundle value, which may be null, so setUi checks for both null
	 * and empty before building the list.
	 */
	private ArrayList<couponList> couponInfo		= new ArrayList<couponList>();
	private DonaInfo donaInfo						= null;
	private DonaPremiumM donaPremium				= null;
	/**
	 * Set by the confirm-button click from the adapter's checked position, then read by the
	 * positive button to choose which result goes to the listener.
	 */
	private boolean usedCoupon						= false;
	/**
	 * Coupon handed to the listener on confirmation; onCouponButton sets it to the tapped coupon,
	 * or to null when the selection is cleared.
	 */
	private couponList saveData						= new couponList();
	
	/**
	 * Keeps the context for image loading and for building the confirm dialog; no views exist
	 * until prepare runs.
	 */
	public PayCouponBuyPopup(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public void prepare(Bundle userData) {
		super.prepare(userData);
		
		// Without a bundle nothing is loaded, no content view is set and no listeners are
		// attached.
		if (userData == null)
			return;
		
		// Each key must match the one the caller stored; a missing key yields null, which later
		// code checks for donaInfo and donaPremium.
		couponInfo = (ArrayList<couponList>)userData.getSerializable("payment_coupon_data");
		donaInfo = (DonaInfo)userData.getSerializable("donaInfo");
		donaPremium = (DonaPremiumM)userData.getSerializable("donaPremium");
			
		// Must be assigned before fitLayout and setUi, which both load images through it.
		imageManager = ImageCacheManager.getInstance();
		
		// The content view has to exist before fitLayout and setUi look up views by id.
		setContentView(R.layout.pop_pay_account);
		
		fitLayout();
		
		registerButtons(R.id.i_img_close);
		
		// setUi reads the list view and amounts, and setListeners relies on the confirm dialog
		// fitLayout just built, so this order matters.
		setUi();
		setListeners();
	}
	
	@SuppressWarnings("deprecation")
	private void fitLayout() {
		// Every size and margin below is a design value for a 640-pixel-wide screen times this
		// ratio, truncated to int; on a 1080-pixel-wide screen the ratio is 1.6875, so the 609 by
		// 882 background becomes 1027 by 1488.
		final double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		final int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_bg), 
				(int)(609 * ratio),
				(int)(882 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/popup_coupon@2x.png", (ImageView)findViewById(R.id.i_img_bg));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_title), 
				(int) (230 * ratio), (int) (100 * ratio),
				0, 0,
				(int)(160 * ratio),(int) (50 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/popup_title_coupon2@2x.png", (ImageView)findViewById(R.id.i_img_title));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_close), 
				0, (int) (110 * ratio),
				(int)(30 * ratio), 0,
				(int) (40 * ratio), (int) (40 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/btn_popupCancel@2x.png", (ImageView)findViewById(R.id.i_img_close));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_subtitle), 
				(int) (150 * ratio), (int) (150 * ratio),
				(int)(30 * ratio), 0,
				(int) (300 * ratio), (int) (120 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_couponChoice@2x.png", (ImageView)findViewById(R.id.i_img_subtitle));
		
		final ScalableImageView boxView = ((ScalableImageView)findViewById(R.id.i_img_box));
		boxView.setScaledSize((int) (50 * ratio), (int) (50 * ratio));
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, boxView, 
				(int) (25 * ratio), (int) (250 * ratio),
				0, 0,
				(int)(559 * ratio), (int) (300 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/popup_coupon_frame@2x.png", boxView);
		
		// The list sits 2 design pixels inside the frame on the left and top and is 4 narrower and
		// 16 shorter, so it stays within the frame image.
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.listView), 
				(int) (27 * ratio), (int) (252 * ratio),
				0, 0,
				(int)(555 * ratio), (int) (284 * ratio));
		
		final ScalableImageView underBoxView = ((ScalableImageView)findViewById(R.id.i_img_under_box));
		underBoxView.setScaledSize((int) (50 * ratio), (int) (50 * ratio));
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, underBoxView, 
				(int) (27 * ratio), (int) (558 * ratio),
				0, 0,
				(int)(559 * ratio), (int) (90 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/input_couponAmount@2x.png", underBoxView);
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_under_title), 
				(int) (40 * ratio), (int) (560 * ratio),
				0, 0,
				(int)(150 * ratio), (int) (80 * ratio));

		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.layout_sum), 
				(int) (185 * ratio), (int) (565 * ratio),
				0, 0,
				(int) (395 * ratio), (int) (78 * ratio));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_arrow), 
				0, 0,
				(int) (10 * ratio), 0,
				(int) (155 * ratio), (int) (17 * ratio));
		
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_arrow@2x.png", (ImageView)findViewById(R.id.i_img_arrow));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_complex), 
				(int) (80 * ratio), 0,
				0, (int) (100 * ratio),
				(int) (60 * ratio), (int) (60 * ratio));
		
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/icon_plus_150@2x.png", (ImageView)findViewById(R.id.i_img_complex));
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.textView_origin), 
				0, 0,
				0, 0,
				(int) (140 * ratio), (int) (50 * ratio));
		
		final NumberDrawingView numberView = ((NumberDrawingView)findViewById(R.id.numberView_layout));
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, numberView, 
				0, 0,
				(int) (20 * ratio), 0,
				(int) (200 * ratio), (int) (60 * ratio));
		// Asks for a new layout pass so the number view picks up its new size.
		numberView.requestLayout();
		
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_button), 
				(int) (160 * ratio), (int) (620 * ratio),
				0, 0,
				(int) (280 * ratio), (int) (180 * ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/login/btn_ok_toroku@2x.png", (ImageView)findViewById(R.id.i_img_button));
		
		// The confirm dialog is built once and reused for every confirmation; the click handler
		// fills in its message and button labels each time.
		confirmDialog = new Dialog(mContext);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own frame images visible.
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The window size follows the same ratio, so at 1.6875 it is 1012 by 590 pixels.
		confirmDialog.getWindow().setLayout((int)(600 * ratio), (int)(350 * ratio));
 		confirmDialog.setContentView(R.layout.pop_notification);
 		
 		// The text sizes set below use unit 0, raw pixels, so they scale with the same ratio as
 		// the layout rather than with the system font scale.
 		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.i_txt_title), 
				(int)(575 * ratio), (int)(64 * ratio));
 		((TextView)confirmDialog.findViewById(R.id.i_txt_title)).setTextSize(0, (int) (30 * ratio));
		((TextView)confirmDialog.findViewById(R.id.i_txt_noti_desc)).setTextSize(0, (int) (28 * ratio));
		
		((TextView)confirmDialog.findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
		
	
		((Button)confirmDialog.findViewById(R.id.i_btn_negative)).setTextSize(0, (int) (28 * ratio));
		((Button)confirmDialog.findViewById(R.id.i_btn_positive)).setTextSize(0, (int) (28 * ratio));
		
		((Button)confirmDialog.findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int) (12 * ratio));
		((Button)confirmDialog.findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int) (12 * ratio));
		
		// The side strips of the dialog frame get a width of 22 design pixels; the height argument
		// is passed to LayoutUtil unchanged.
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_ml), (int) (22 * ratio),-100000);
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_mr), (int) (22 * ratio),-100000);
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_ml_sub), (int) (22 * ratio),-100000);
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_mr_sub), (int) (22 * ratio),-100000);

		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_lb), (int) (22 * ratio),  (int) (34 * ratio));
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_mb), -100000,  (int) (34 * ratio));
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_rb), (int) (22 * ratio),  (int) (34 * ratio));
		
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.i_lay_buttons), -100000, (int) (80 * ratio));
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.i_btn_negative), (int)(228 * ratio), (int) (80 * ratio));
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.i_btn_positive), (int)(228 * ratio), (int) (80 * ratio));
		LayoutUtil.setSize(LayoutType.LINEAR, confirmDialog.findViewById(R.id.bg_popup_buttom), (int)(575 * ratio), (int) (34 * ratio));	
}
	
	private void setUi() {
		listView = (ListView) findViewById(R.id.listView);
		// The adapter is attached only when there is at least one coupon, and only once even if
		// setUi runs again.
		if (couponInfo != null && couponInfo.size() != 0) {
			listView.setVisibility(View.VISIBLE);
			
			if (listView.getAdapter() == null)
				listView.setAdapter(new PaymentCouponAdapter(mContext, imageManager, couponInfo, this, true));
			// Dividers, fading edges, cache hint and selector are cleared so that only the row
			// images are drawn.
			listView.setDividerHeight(0);
			listView.setCacheColorHint(0);
			listView.setFadingEdgeLength(0);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
		
		if (donaPremium == null) {
			findViewById(R.id.i_img_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.i_img_complex).setVisibility(View.INVISIBLE);
			
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_couponDona_no@2x.png", (ImageView)findViewById(R.id.i_img_under_title));
		} else {
			findViewById(R.id.i_img_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.i_img_complex).setVisibility(View.VISIBLE);
		
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_couponDona_no@2x.png", (ImageView)findViewById(R.id.i_img_under_title));
			
			imageManager.findFromLocalWithoutCache(mContext, String.format("kr/images/donutshop/icon_plus_%d@2x.png", donaPremium.premiumrate), (ImageView)findViewById(R.id.i_img_complex));
		}
		
		// With premium data the base amount stays visible as text beside the arrow and the number
		// view shows donaamt; without it the text is hidden and the number view shows the base
		// amount.
		if (donaInfo != null) {
			findViewById(R.id.numberView_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textView_origin)).setText(String.valueOf(donaInfo.donaBaseAmount));
			
			if (donaPremium == null) {
				findViewById(R.id.textView_origin).setVisibility(View.INVISIBLE);
				((NumberDrawingView)findViewById(R.id.numberView_layout)).setDrawText(String.valueOf(donaInfo.donaBaseAmount));
				((NumberDrawingView)findViewById(R.id.numberView_layout)).requestLayout();
			} else {
				findViewById(R.id.textView_origin).setVisibility(View.VISIBLE);
				((NumberDrawingView)findViewById(R.id.numberView_layout)).setDrawText(String.valueOf(donaInfo.donaamt));
				((NumberDrawingView)findViewById(R.id.numberView_layout)).requestLayout();
			}
		}
	}
	
	private void setListeners() {
		// Each tap rebuilds the confirm message from the adapter's current checked position, so
		// the text matches the selection at that moment.
		findViewById(R.id.i_img_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				PaymentCouponAdapter couponAdapter = (PaymentCouponAdapter) listView.getAdapter();
				
				TextView text = (TextView)confirmDialog.findViewById(R.id.i_txt_noti_desc);
				Button btnPositive = (Button)confirmDialog.findViewById(R.id.i_btn_positive);
				Button btnNegative = (Button)confirmDialog.findViewById(R.id.i_btn_negative);
				// Labels are set on every tap because the same dialog is reused.
				btnNegative.setText(R.string.l_no);
				btnPositive.setText(R.string.l_yes);
				// without coupons no adapter is set, so nothing can be selected
				if (couponAdapter == null || couponAdapter.getCheckPosition() == -1) {
					text.setText(getString(R.string.vip_coupon_notice_asking));
					usedCoupon = false;
					confirmDialog.show(); 
				} else {
					// The message puts the coupon name in front of the resource string, which
					// receives donaAmount as the next format argument.
					couponList data = (couponList)couponAdapter.getItem(couponAdapter.getCheckPosition());
					text.setText(String.format("%s" + getString(R.string.vip_coupon_buy_asking),data.donaCouponName,data.donaAmount));
					usedCoupon = true;
					confirmDialog.show(); 
				}
				
			} 
		});
		
		// Cancelling closes only the confirm dialog, leaving the popup and its selection as they
		// were.
		confirmDialog.findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				confirmDialog.dismiss();
			}
        });
		
		confirmDialog.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both dialogs close before the listener runs; a chosen coupon is reported with
				// code 37785 and saveData, otherwise code 37784 goes out with userData2, and with
				// no listener the choice is simply dropped.
				confirmDialog.dismiss();
				dismiss();
				
				if (mOnCommonDialogListener != null) {
					if (usedCoupon) {
						mOnCommonDialogListener.onButtonClick(v, 37785, saveData);
					} else {
						mOnCommonDialogListener.onButtonClick(v, 37784, userData2);
					}
				}
			}
        });
	}

	@Override
	public void onCouponButton(couponList data,int position) {
		PaymentCouponAdapter couponAdapter = (PaymentCouponAdapter) listView.getAdapter();
		couponAdapter.setCheckItem(position);
		
		// With no selection the preview returns to the state setUi builds: the no-coupon title,
		// and either the base amount alone or donaamt with the premium icon.
		if (couponAdapter.getCheckPosition() == -1) {
			saveData = null;
			
			findViewById(R.id.textView_origin).setVisibility(View.INVISIBLE);
			findViewById(R.id.i_img_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.i_img_complex).setVisibility(View.INVISIBLE);
			findViewById(R.id.numberView_layout).setVisibility(View.VISIBLE);
			
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_couponDona_no@2x.png", (ImageView)findViewById(R.id.i_img_under_title));
			// If donaInfo is null the number view is made visible but keeps the text it last
			// showed.
			if (donaInfo!= null) {
				if (donaPremium == null) {
					findViewById(R.id.i_img_arrow).setVisibility(View.INVISIBLE);
					findViewById(R.id.i_img_complex).setVisibility(View.INVISIBLE);
					findViewById(R.id.textView_origin).setVisibility(View.INVISIBLE);
					((NumberDrawingView)findViewById(R.id.numberView_layout)).setDrawText(String.valueOf(donaInfo.donaBaseAmount));
					((NumberDrawingView)findViewById(R.id.numberView_layout)).requestLayout();
				} else {
					findViewById(R.id.i_img_arrow).setVisibility(View.VISIBLE);
					findViewById(R.id.i_img_complex).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_origin).setVisibility(View.VISIBLE);
					imageManager.findFromLocalWithoutCache(mContext, String.format("kr/images/donutshop/icon_plus_%d@2x.png", donaPremium.premiumrate), (ImageView)findViewById(R.id.i_img_complex));
					((NumberDrawingView)findViewById(R.id.numberView_layout)).setDrawText(String.valueOf(donaInfo.donaamt));
					((NumberDrawingView)findViewById(R.id.numberView_layout)).requestLayout();
				}
			}
		} else {
			// A selected coupon replaces the preview with its own values: the coupon title, the
			// plus icon for the coupon's donaPremiumRate instead of the premium data's rate, and
			// its donaAmount in the number view.
			saveData = (couponList)couponAdapter.getItem(position);
			
			findViewById(R.id.textView_origin).setVisibility(View.VISIBLE);
			findViewById(R.id.i_img_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.i_img_complex).setVisibility(View.VISIBLE);
			findViewById(R.id.numberView_layout).setVisibility(View.VISIBLE);
			imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_couponDona@2x.png", (ImageView)findViewById(R.id.i_img_under_title));
			imageManager.findFromLocalWithoutCache(mContext, String.format("kr/images/donutshop/icon_plus_%d@2x.png", data.donaPremiumRate), (ImageView)findViewById(R.id.i_img_complex));
			((NumberDrawingView)findViewById(R.id.numberView_layout)).setDrawText(String.valueOf(data.donaAmount));
			((NumberDrawingView)findViewById(R.id.numberView_layout)).requestLayout();
		}
	}
}
