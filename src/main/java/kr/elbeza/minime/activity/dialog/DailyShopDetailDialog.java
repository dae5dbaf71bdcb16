/*
 * Shows the details of one daily-shop item in a popup. The constructor inflates the shared
 * background into i_lay_bg and sizes it and the content from the screen width. It also registers
 * the close and confirm buttons and links the back key to close. prepare then takes a
 * TypedshopM.TSItem from the Bundle and fills in the image, name, price and description. Sizing
 * happens once, at construction; prepare only changes content.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.typedshop.TypedshopM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.view.ItemThumbView;

public class DailyShopDetailDialog extends AbstractCommonDialog {

	/**
	 * Key for the serialized TSItem that prepare reads.
	 */
	public static final String DATA_KEY_O_COMMONSHOP = "commonshop";
	
	/**
	 * Equal to 1/640, so text of "24" is 24 px on a 640 px wide screen; at 1080 px it becomes 24 *
	 * 1.6875 = 40.5, truncated to 40 px.
	 */
	public static final double FONT_RATE = 0.0015625;
	
	private Activity owner;
	private Context context;
	private TypedshopM.TSItem model;
	
	public DailyShopDetailDialog(Context context) {
		super(context);
		// owner is null unless the context is an Activity, and the inflater is fetched from owner,
		// so this dialog must be built with an Activity.
		owner = (context instanceof Activity) ? (Activity) context : null;
		this.context = context;
		
		setContentView(R.layout.pop_dailyshop_detail);
		LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout flBgFrame = (FrameLayout) inflater.inflate(R.layout.pop_common_bg, null);
		FrameLayout flParent = (FrameLayout) findViewById(R.id.i_lay_bg);	
		
		flParent.removeAllViews();
		// A FrameLayout parent converts these LinearLayout params into its own type when the view
		// is added. That is why fitLayoutBg can then cast them to FrameLayout.LayoutParams.
		flParent.addView(flBgFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1));
		
		// Must follow addView, since fitLayoutBg edits the layout params that addView attached.
		fitLayoutBg(flBgFrame);
		fitLayout();

		registerButtons(R.id.i_btn_close);
		registerButtons(R.id.i_btn_confirm);
		
		setBackbuttonRefButton(R.id.i_btn_close);
		
	}

	@Override
	public void prepare(Bundle b) {
		// A null Bundle returns before anything changes, so the dialog keeps whatever it showed
		// last.
		if (b == null)
			return;

		super.prepare(b);
		
		// The Bundle must contain a TSItem under this key; the following lines read its fields
		// without a null check.
		model = (TypedshopM.TSItem) b.getSerializable(DATA_KEY_O_COMMONSHOP);
		
		// Replaces the inherited cacheManager with the shared ImageCacheManager instance before
		// the image lookup.
		cacheManager = ImageCacheManager.getInstance();
		
		ItemThumbView itemthumb = (ItemThumbView)findViewById(R.id.i_img_goods);	
		cacheManager.findFromLocal(context, model.path, itemthumb.getThumbImageView(), true, true, 0, 0);
		
		
		TextView textView = (TextView)findViewById(R.id.i_txt_name);
		// String.valueOf shows a null name as the text "null" rather than failing.
		textView.setText(String.valueOf(model.itemname));
		
		textView = (TextView)findViewById(R.id.i_txt_donaprice);
		textView.setText(String.valueOf(model.price));
		
		textView = (TextView)findViewById(R.id.i_txt_desc);
		textView.setText(model.description);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Sizes the popup from the screen width. At 720 px the outer frame is 576 x 616, the inner
	 * content 549 x 592, and the close button 81 x 87.
	 */
	private void fitLayout() {

		int dialogwidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout FLyout = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams FLParams = (FrameLayout.LayoutParams)FLyout.getLayoutParams();
		FLParams.width = (int)(dialogwidth * 0.8);
		FLParams.height =(int)(dialogwidth * 0.8563);
		FLyout.setLayoutParams(FLParams);
		
		Button closeButton = (Button)findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams FLParams2 = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
		FLParams2.width = (int)(dialogwidth * 0.1125);
		FLParams2.height = (int)(dialogwidth * 0.1219);
		closeButton.setLayoutParams(FLParams2);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.i_lay_content);
		FLParams = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
		FLParams.width = (int)(dialogwidth * 0.7625);
		FLParams.height = (int)(dialogwidth * 0.8234);
		contentLayout.setLayoutParams(FLParams);
		
		ItemThumbView tvThumb = (ItemThumbView)findViewById(R.id.i_img_goods);
		LinearLayout.LayoutParams LLParams = (LinearLayout.LayoutParams)tvThumb.getLayoutParams();
		LLParams.width = (int)(dialogwidth * 0.2406);
		LLParams.height = (int)(dialogwidth * 0.2125);
		LLParams.setMargins(0, (int)(dialogwidth * 0.0723), 0, (int)(dialogwidth * 0.0395));
		tvThumb.setLayoutParams(LLParams);
		
		TextView textView = (TextView)findViewById(R.id.i_txt_name);
		textView.setTextSize(0, (int)(24 * ((dialogwidth * FONT_RATE))));
		
		textView = (TextView)findViewById(R.id.i_txt_donaprice);
		textView.setTextSize(0, (int)(24 * ((dialogwidth * FONT_RATE))));
		
		ImageView donaIcon = (ImageView)findViewById(R.id.i_img_dona_ico);
		LLParams = (LinearLayout.LayoutParams)donaIcon.getLayoutParams();
		// The chained assignment makes the coin icon square.
		LLParams.width = LLParams.height = (int)(dialogwidth * 0.0344);
		donaIcon.setLayoutParams(LLParams);
		
		textView = (TextView)findViewById(R.id.i_txt_desc);
		LLParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
		LLParams.setMargins((int)(dialogwidth * 0.0460), (int)(dialogwidth * 0.02), (int)(dialogwidth * 0.04), (int)(dialogwidth * 0.0395));
		textView.setLayoutParams(LLParams);
		// The description uses the same text size as the name and the price.
		textView.setTextSize(0, (int)(24 * (dialogwidth * FONT_RATE)));
		
		ImageButton confirmButton = (ImageButton)findViewById(R.id.i_btn_confirm);
		LLParams = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
		LLParams.width = (int)(dialogwidth * 0.4344);
		LLParams.height = (int)(dialogwidth * 0.1218);
		LLParams.setMargins(0, 0, 0, (int)(dialogwidth * 0.0855));
		confirmButton.setLayoutParams(LLParams);
		
	}
	
	/**
	 * Sizes the inflated background frame to match the content area (0.7625 x 0.8234 of the
	 * width). Its border pieces use the same ratios as in the other dialogs.
	 */
	private View fitLayoutBg(View layout){
		
		int dialogwidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
		linearParams.width = (int)(dialogwidth * 0.7625);
		linearParams.height = (int)(dialogwidth * 0.8234);
		layout.setLayoutParams(linearParams);
		
		ImageView image = (ImageView)layout.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		imageParams.height = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_mt);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.height = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_rt);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		imageParams.height = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_ml);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_mr);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_lb);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		imageParams.height = (int)(dialogwidth * 0.0719);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_mb);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.height = (int)(dialogwidth * 0.0719);
		image.setLayoutParams(imageParams);

		image = (ImageView)layout.findViewById(R.id.bg_popup_rb);
		imageParams = (LinearLayout.LayoutParams)image.getLayoutParams();
		imageParams.width = (int)(dialogwidth * 0.0344);
		imageParams.height = (int)(dialogwidth * 0.0719);
		image.setLayoutParams(imageParams);
		
		return layout;
	}
}
