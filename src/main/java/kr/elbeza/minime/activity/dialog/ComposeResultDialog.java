/*
 * Shows the result of a compose action in a popup, and an optional second page for tickets.
 * prepare reads the item number, type, kind, name and ticket count from a Bundle, rebuilds the
 * bordered background, and decides whether OK or Next is shown. onAttachedToWindow then sizes
 * every view from the screen width, loads the item icon through cacheManager and fills both texts.
 * These steps read the fields prepare sets, so prepare has to run before the dialog is attached.
 * With a positive ticket count, Next calls next(), which redraws the popup as a ticket page and
 * only then reveals OK.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.ItemThumbView;

public class ComposeResultDialog extends AbstractCommonDialog {

	/**
	 * Bundle keys read by prepare; callers must store the values under these exact names.
	 */
	public static final String DATA_ITEMNO = "data_itemno";
	public static final String DATA_ITEMTYPE = "data_itemtype";
	public static final String DATA_ITEMKIND = "data_itemkind";
	public static final String DATA_NAME = "data_itemname";
	public static final String DATA_TICKETNUM = "data_ticketnum";

	/**
	 * Text sizes in fitDialogSize are this fraction of the screen width in pixels: at 1080 px,
	 * 1080 * 0.039 = 42.12, truncated to 42 px for the title, and 0.9 * 42.12 = 37.9, truncated to
	 * 37 px for the message.
	 */
	public static final double FONT_RATE = 0.0390;
	int itemno = 0;
	String itemtype = "";
	int ownnum = 0;
	String itemkind = "";
	String itemname = "";
	int ticketnum = 0;
	
	private Context context;
	private LayoutInflater inflater;
    private Resources res;
    
	/**
	 * OK goes through the base class's registerButtons; Next gets its own listener in prepare
	 * instead.
	 */
	public ComposeResultDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.pop_compose_result);
		registerButtons(R.id.i_btn_ok);
		res = context.getResources();
		// Kept so that prepare can inflate a fresh copy of the shared background each time it
		// runs.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void prepare(Bundle b) {
		super.prepare(b);
		
		// A missing int key yields 0, so an absent ticket count takes the plain OK path; a missing
		// string key yields null, which later gives an empty path and an empty category text.
		itemno = b.getInt(DATA_ITEMNO);
		itemtype = b.getString(DATA_ITEMTYPE);
		itemkind = b.getString(DATA_ITEMKIND);
		itemname = b.getString(DATA_NAME);
		ticketnum = b.getInt(DATA_TICKETNUM);
		
		FrameLayout flBgFrame = (FrameLayout) findViewById(R.id.i_lay_bg);
		// Clearing first keeps repeated prepare calls from stacking several backgrounds.
		flBgFrame.removeAllViews();
		flBgFrame.addView(this.fitLayoutBg(inflater.inflate(R.layout.pop_common_bg, null)));
		
		Button btnOk = (Button)findViewById(R.id.i_btn_ok);
		Button btnNext = (Button)findViewById(R.id.i_btn_next);
		
		// With tickets, OK stays hidden and disabled until next() runs, and onBackPressed does
		// nothing, so the ticket page cannot be skipped.
		if(ticketnum > 0){
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setEnabled(true);
			btnOk.setVisibility(View.GONE);
			btnOk.setEnabled(false);
			
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next();
				}
			});
			
		} else {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setEnabled(true);
			btnNext.setVisibility(View.GONE);
			btnNext.setEnabled(false);
		}
		
		SoundEffectManager.getInstance().playSoundEffects(30);
	}

	/**
	 * Turns the dialog into the ticket page: it swaps the buttons, gives the popup a taller
	 * background, and replaces the icon and both texts.
	 */
	private void next(){
		Button btnOk = (Button)findViewById(R.id.i_btn_ok);
		Button btnNext = (Button)findViewById(R.id.i_btn_next);
		
		int dialogwidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setEnabled(true);
		btnNext.setVisibility(View.GONE);
		btnNext.setEnabled(false);
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_pop);
		layout.setBackgroundResource(R.drawable.bgi_compose_result_lucky);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
		// The width matches fitDialogSize, but the height is larger: at 720 px this gives 549 x
		// 654, against 549 x 528 on the first page.
		params.width = (int)(dialogwidth * 0.7625);
		params.height = (int)(dialogwidth * 0.9094);
		layout.setLayoutParams(params);
		
		FrameLayout flBgFrame = (FrameLayout) findViewById(R.id.i_lay_bg);
		// Removes the bordered background so that only the new drawable on i_lay_pop shows.
		flBgFrame.removeAllViews();
		
		ItemThumbView itemthumb = (ItemThumbView)findViewById(R.id.i_img_thumb);
		itemthumb.setResourcePortrait(R.drawable.ico_reward_gt_1);
		// INVISIBLE rather than GONE, so the thumbnail keeps its space and the text below does not
		// shift.
		itemthumb.setFrameVisibility(View.INVISIBLE);
		
		TextView txtGetItem = (TextView)findViewById(R.id.i_txt_getitem);
		txtGetItem.setText(res.getString(R.string.f_compose_ticket_present, ticketnum));
		TextView txtMessage = (TextView)findViewById(R.id.i_txt_message);
		txtMessage.setText(res.getString(R.string.f_check_gacha_where, res.getString(R.string.l_gachashop)));
	}
	/**
	 * Builds the cache name as number, underscore, type (for example 1203 and "A" give "1203_A").
	 * Nothing happens while cacheManager is null.
	 */
	public void showItemIcon(){
	
		String fname = itemno + "_" + itemtype;
		if (cacheManager != null) {
			ItemThumbView itemthumb = (ItemThumbView)findViewById(R.id.i_img_thumb);	
			itemthumb.setFrameVisibility(View.VISIBLE);
			String path = getPathFromItemKind(fname);
			// getPathFromItemKind returns "" for a null or unknown kind, so such items show the
			// loading icon instead of a cache lookup.
			if(path == null || "".equals(path)){
				itemthumb.setResourcePortrait(R.drawable.ico_loading);
				return;
			}
			cacheManager.findFromLocal(context, path, itemthumb.getThumbImageView(), true, true, 0, 0);
		}
	}

	public void showItemDetail(){
		
		TextView txtGetItem = (TextView)findViewById(R.id.i_txt_getitem);
		txtGetItem.setText(res.getString(R.string.f_compose_get_item, itemname));
		TextView txtMessage = (TextView)findViewById(R.id.i_txt_message);
		txtMessage.setText(getConfirmComment());
		
	}

	/**
	 * Maps the kind letter to a location label for the message. Any other letter, or null, leaves
	 * the label empty, but the message is still formatted.
	 */
	private String getConfirmComment(){
		
		String categoryText = "";
		if(itemkind != null){
			switch (itemkind) {
			case "P":
				categoryText = this.getString(R.string.l_planet);
				break;
			case "R":
				categoryText = this.getString(R.string.l_check_where_room);
				break;
			case "U":
				categoryText = this.getString(R.string.l_check_where_closet);
				break;
			}
		}
		return getString(R.string.f_check_gacha_where, categoryText);
	}
	
	/**
	 * Every size and margin is a fraction of the screen width, so the popup keeps its proportions
	 * on any display.
	 */
	private void fitDialogSize() {
		
		int dialogwidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
		params.width = (int)(dialogwidth * 0.7625);
		params.height = (int)(dialogwidth * 0.7344);
		layout.setLayoutParams(params);
		
		ItemThumbView itemthumb = (ItemThumbView)findViewById(R.id.i_img_thumb);
		LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams)itemthumb.getLayoutParams();
		tParams.width = (int)(dialogwidth * 0.2406);
		tParams.height = (int)(dialogwidth * 0.2125);
		tParams.setMargins(0, 0, 0, (int)(dialogwidth * 0.05));
		itemthumb.setLayoutParams(tParams);
		
		TextView tv = (TextView)findViewById(R.id.i_txt_getitem);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the computed value is taken as raw pixels, not
		// sp.
		tv.setTextSize(0, (int)(1 * (FONT_RATE * dialogwidth)));
		LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		tvParams.setMargins(0, 0, 0, (int)(dialogwidth * 0.04));
		tv.setLayoutParams(tvParams);
		
		tv = (TextView)findViewById(R.id.i_txt_message);
		tv.setTextSize(0, (int)(0.9 * (FONT_RATE * dialogwidth)));
		tvParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		tvParams.setMargins(0, 0, 0, (int)(dialogwidth * 0.02));
		tv.setLayoutParams(tvParams);
		
		// These casts depend on the layout file: i_lay_btn must be a FrameLayout inside a
		// LinearLayout, or a ClassCastException is thrown here.
		FrameLayout linear = (FrameLayout)findViewById(R.id.i_lay_btn);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)linear.getLayoutParams();
		linearParams.setMargins(0, 0, 0, (int)(dialogwidth * 0.0922));
		linear.setLayoutParams(linearParams);
		
		// OK and Next get the same size because only one of them is visible at a time.
		Button button = (Button)findViewById(R.id.i_btn_ok);
		FrameLayout.LayoutParams bParams = (FrameLayout.LayoutParams)button.getLayoutParams();
		bParams.width = (int)(dialogwidth * 0.3813);
		bParams.height = (int)(dialogwidth * 0.1188);
		button.setLayoutParams(bParams);
		
		button = (Button)findViewById(R.id.i_btn_next);
		bParams = (FrameLayout.LayoutParams)button.getLayoutParams();
		bParams.width = (int)(dialogwidth * 0.3813);
		bParams.height = (int)(dialogwidth * 0.1188);
		button.setLayoutParams(bParams);
		
	}
	
	/**
	 * Sizes the bordered background: corners are 0.0344 of the width square, the top and side
	 * edges get that thickness, and the bottom pieces are 0.0719 tall. It returns the same view,
	 * so prepare can pass it straight to addView.
	 */
	private View fitLayoutBg(View layout){
		
		int dialogwidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		LinearLayout linear = (LinearLayout)layout.findViewById(R.id.bg_popup);
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams)linear.getLayoutParams();
		linearParams.width = (int)(dialogwidth * 0.7625);
		linearParams.height = (int)(dialogwidth * 0.7344);
		linear.setLayoutParams(linearParams);
		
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
		imageParams.height = (int)(dialogwidth * 0.0719);
		imageParams.width = (int)(dialogwidth * 0.0344);
		image.setLayoutParams(imageParams);
		
		return layout;
	}
	
	/**
	 * Chooses the image folder by item kind and returns "" when there is no match, which
	 * showItemIcon treats as having no image.
	 */
	private String getPathFromItemKind(String fname) {
		DebugManager.printLog("---- fname="+fname+" itemkind="+itemkind+" ----");
		if (itemkind != null) {
			switch (itemkind) {
			case "P":
				return PC_ItemFolderPolicy.planetImagePathWithName(fname);
			case "R":
				return PC_ItemFolderPolicy.objectImagePathWithName(fname);
			case "U":
				return PC_ItemFolderPolicy.itemImagePathWithName(fname);
			}
		}
		return "";
	}

	/**
	 * Sizes the views first, then fills the icon and text; by now the fields from prepare are set.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		fitDialogSize();
		showItemIcon();
		showItemDetail();
	};
	
	/**
	 * Left empty so that the back key cannot close the dialog; only the visible button can.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void finalize() {
		super.finalize();
	}
	
}
