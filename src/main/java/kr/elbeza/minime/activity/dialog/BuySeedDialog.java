/*
 * Shows a purchase popup for one seed item. prepare reads a CommonItemM from the bundle and fills
 * in its name, unit price, count and total. It also wires the minus, plus and close buttons to one
 * shared listener. The listener changes item.count in place, and calItemCount redraws the count
 * and total from it; close restores the count that prepare saved, then dismisses. Sizes are scaled
 * from a 640-pixel-wide design in the constructor, and the thumbnail loads when the window
 * attaches, so prepare must run before the dialog is shown.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

/**
 * 씨앗 구매 팝업 클래스
 */

public class BuySeedDialog extends AbstractCommonDialog {

	/**
	 * Bundle key under which prepare expects the serializable CommonItemM.
	 */
	public static final String DATA_KEY_0_SEED_ITEM = "seedItem";		// 씨앗 아이템
	private Context context;

	private CommonItemM item;				// 씨앗 아이템 정보

	private TextView txtItemCount;			// 씨앗 구매 개수
	private Button btnItemPrice;			// 씨앗 총 가격

	/**
	 * Ratio of screen width to the 640-pixel design width; sizes in fitLayout are design pixels
	 * times this, truncated, e.g. a 1080-pixel screen gives 1.6875 and a 22-pixel corner becomes
	 * 37.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

	/**
	 * Count the item had when prepare ran, so closing can undo plus and minus presses.
	 */
	private int initialCount = 0;


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Minus stops at 1 and plus at 50, so a count that starts in 1..50 stays there;
			// pressing plus at 50 leaves count and total unchanged.
			if(v.getId() == R.id.i_btn_seed_count_minus) {
				if(item.count > 1)
					calItemCount(--item.count);
			} else if(v.getId() == R.id.i_btn_seed_count_plus) {
				if(item.count < 50)
					calItemCount(++item.count);
			} else if(v.getId() == R.id.i_btn_close_pop){
				// Closing discards the edits by writing the saved count back into the item before
				// dismissing.
				item.count = initialCount;
				dismiss();
			}
		}
	};
	
	public BuySeedDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.pop_buy_seed);

		fitLayout();
		// Only the confirm button goes through registerButtons; minus, plus and close get
		// clickListener in prepare.
		registerButtons(R.id.i_btn_confirm);		// 씨앗 구매 버튼

	}
	
	@Override
	public void prepare(Bundle bundle) {
		// A null bundle returns before any view is filled or listener wired.
		if(bundle == null) return;
		super.prepare(bundle);

		item = (CommonItemM)bundle.getSerializable(DATA_KEY_0_SEED_ITEM);

		TextView textView = (TextView)findViewById(R.id.i_txt_item_name);
		textView.setText(item.itemname);

		textView = (TextView)findViewById(R.id.i_txt_purchase_price);
		textView.setText(String.valueOf(item.price));

		txtItemCount = (TextView)findViewById(R.id.i_txt_seed_count);
		txtItemCount.setText(String.valueOf(item.count));

		btnItemPrice = (Button)findViewById(R.id.i_btn_confirm);
		// Total is unit price times count, e.g. price 100 and count 3 shows 300 on the confirm
		// button.
		btnItemPrice.setText(getString(R.string.m_seed_item_total_count, item.price * item.count));

		initialCount = item.count;
		
		Button btnCount = (Button)findViewById(R.id.i_btn_seed_count_minus);
		btnCount.setOnClickListener(clickListener);

		btnCount = (Button)findViewById(R.id.i_btn_seed_count_plus);
		btnCount.setOnClickListener(clickListener);

		btnCount = (Button)findViewById(R.id.i_btn_close_pop);
		btnCount.setOnClickListener(clickListener);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Path is built from btype and the itemno_itemtype string; when it is null no image is
		// loaded.
		String url = PC_ItemFolderPolicy.getPathByBtype(item.btype, item.itemno + "_" + item.itemtype);
		ItemThumbView img = (ItemThumbView)findViewById(R.id.i_img_item);

		if(null != url) {
			cacheManager.findFromLocal(context, url,
					img.getThumbImageView(), true, true, 0, 0);
		}
	}

	// 씨앗 구매 개수 및 총금액 재계산 한다
	private void calItemCount(int count) {

		// Reads item.count rather than the parameter, which the listener has already changed, e.g.
		// plus from 3 at price 100 shows 4 and 400.
		txtItemCount.setText(String.valueOf(item.count));
		btnItemPrice.setText(getString(R.string.m_seed_item_total_count, item.price * item.count));

	}

	private void fitLayout() {

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22.00d * mFactorSW), (int)(22.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), (int)(400.00d * mFactorSW), (int)(22.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22.00d * mFactorSW), (int)(22.00d * mFactorSW));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_item), (int)(10.00d * mFactorSW), (int) (10.00d * mFactorSW), (int) (10.00d * mFactorSW), (int) (10.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), -100000, (int)(100.00 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25.00 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_purchase_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22.00 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_seed_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25.00 * mFactorSW));

		findViewById(R.id.i_txt_purchase_price).setPadding((int) (10.00d * mFactorSW), (int) (10.00d * mFactorSW), (int) (10.00d * mFactorSW), (int) (10.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22.00d * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int)(22.00d * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22.00d * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22.00d * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22.00d * mFactorSW), (int) (46.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (46.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22.00d * mFactorSW), (int) (46.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_minus), (int) (78.00d * mFactorSW), (int) (72.00d * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_plus), (int) (78.00d * mFactorSW), (int) (72.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_seed_count), (int) (278.00d * mFactorSW), (int) (70.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_pop), (int) (72.00d * mFactorSW), (int) (78.00d * mFactorSW));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_pop), -100000, -100000, (int) (-5.00d * mFactorSW), (int) (-5.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int) (278.00d * mFactorSW), (int) (78.00d * mFactorSW));
		((Button)findViewById(R.id.i_btn_confirm)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25.00 * mFactorSW));
		((Button)findViewById(R.id.i_btn_confirm)).setPadding(0, 0, 0, (int) (12.00 * mFactorSW));
	}

	@Override
	public void onBackPressed() {
		// Back acts as the close button only when that button exists and is enabled, so it also
		// restores the saved count; otherwise back does nothing.
		View v = findViewById(R.id.i_btn_close_pop);
		if(v != null && v.isEnabled()) {
			clickListener.onClick(v);
		}
	}
}
