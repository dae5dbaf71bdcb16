/*
 * Shows the detail screen for one gift, sent or received. The gift item and the sent/received flag
 * come from the launching intent and are stored in fields, and only getTitleBitmap assigns them,
 * so it must run before initList and getThread read them. initList sets the static art and then
 * calls fetchPresentDetail, which runs an RPC thread and, on the UI thread, fills the thumbnail,
 * type icon, texts and star sign icon from the item and the returned detail. The buttons set an
 * activity result code, sometimes with extras or shared state in PocketColonyDirector, and finish
 * the screen.
 */
package kr.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.view.ItemThumbView;

/**
 * Supplies header, body and footer views to the base list handler; the list itself is unused, so
 * onItemClick is empty.
 */
public class GiftBoxViewHandler extends AbstractBaseListUIHandler {
	/**
	 * Extra key under which the caller passes the PresentM.PresentItem that is shown.
	 */
	public static final String BUNDLE_KEY_MODEL				= "post_model";
	/**
	 * Extra key for the boolean that picks received (true) or sent (false) art, request type and
	 * button actions.
	 */
	public static final String BUNDLE_KEY_RECEIVED			= "received";
	
	private ImageCacheManager cacheManager;
	private PresentM.PresentItem item;
	/**
	 * Reference time passed with item.create_time to TimeUtil.getDateStr to build the date text.
	 */
	private long now;
	private boolean received;
	@Override
	public Bitmap getTitleBitmap() {
		// The only place item and received are set; every later method reads these fields, so this
		// must be called first.
		received = getActivity().getIntent().getExtras().getBoolean(BUNDLE_KEY_RECEIVED);
		item = (PresentM.PresentItem)getActivity().getIntent().getExtras().get(BUNDLE_KEY_MODEL);
		Bitmap bitmap = null;
		
		if(received)
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_received);
		else
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_send);
		
		return bitmap;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View view) {
		// The header back button is made visible for this screen; its click reaches handleButtons.
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		
		// The inflated body is scaled by fitBodyLayout before it is handed to the base class.
		return fitBodyLayout((FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_gift_box_view, null));
	}

	@Override
	public View getFooter() {
		return fitFooterLayout((FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gift_box_view, null));
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void initList(ListView listView, Bundle savedInstanceState) {
		// For setting animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
		cacheManager = ImageCacheManager.getInstance();
		setBackgroundColor(Color.parseColor("#dabff9"));
		
		// The director's system time is multiplied by 1000 before being kept as the date
		// reference.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		
		// received picks the from/to label, the send or resend button art and the matching title
		// image.
		if(received){
			((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_from);
			((Button) findViewById(R.id.i_btn_send_gift)).setBackgroundResource(R.drawable.btn_gift_detail_send);
			BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_received);
			((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(bitmap); 
		}
		else{
			((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_to);
			((Button) findViewById(R.id.i_btn_send_gift)).setBackgroundResource(R.drawable.btn_gift_detail_resend);
			BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_send);
			((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(bitmap); 
		}
		
		((TextView) findViewById(R.id.i_txt_message)).setMovementMethod(ScrollingMovementMethod.getInstance());
		// Called last, so the label, button and title views are already set before the detail
		// loads.
		fetchPresentDetail();
	}

	/**
	 * Builds the request with getThread, attaches a listener, starts the thread and then shows the
	 * loading indicator; the listener hides the indicator on both success and failure.
	 */
	private void fetchPresentDetail(){
		PresentThread thread = getThread();
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The result is handled inside runOnUiThread because every step below touches
				// views.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(result.success){
							PresentM.PresentDetail presentDetail = (PresentM.PresentDetail)result.getResultData();
							
							// The thumbnail file name joins item number and type, e.g. itemno 123
							// and itemtype 2 give "123_2".
							String imageName = item.itemno + "_" + item.itemtype;
							String path = null;
							int typeIconRes = 0;
							
							// itemkind picks the image folder and the type icon; "F" alone uses
							// the recipe path, and "F" and "I" share the food icon. A kind outside
							// these six leaves path null and typeIconRes 0.
							if(item.itemkind.equals("F")){
								path = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(imageName);
								typeIconRes = R.drawable.ico_gift_type_food;
							}else if(item.itemkind.equals("I")){
								path = PC_ItemFolderPolicy.objectImagePathWithName(imageName);
								typeIconRes = R.drawable.ico_gift_type_food;
							}else if(item.itemkind.equals("R")){
								path = PC_ItemFolderPolicy.objectImagePathWithName(imageName);
								typeIconRes = R.drawable.ico_gift_type_interior;
							}else if(item.itemkind.equals("U")){
								path = PC_ItemFolderPolicy.itemImagePathWithName(imageName);
								typeIconRes = R.drawable.ico_gift_type_fashion;
							}else if(item.itemkind.equals("P")){
								path = PC_ItemFolderPolicy.planetImagePathWithName(imageName);
								typeIconRes = R.drawable.ico_gift_type_planet;
							}else if(item.itemkind.equals("FP")){
								path = PC_ItemFolderPolicy.itemFacePartPathWithName(imageName);
								typeIconRes = R.drawable.ico_gift_type_face;
							}
							
							ItemThumbView itemImage = (ItemThumbView)findViewById(R.id.i_img_item_pic);
							
							// With a path the cache loads the image into the thumb view; without
							// one the thumb falls back to setResourcePortrait(0).
							if(path != null)
								cacheManager.findFromLocal(getActivity(), path, itemImage.getThumbImageView(), true, true, 0, 0);
							else
								itemImage.setResourcePortrait(0);
							
							// The new badge shows only for a received gift whose checked flag is
							// still false.
							if(received && !item.checked){
								((ImageView)findViewById(R.id.i_img_item_new)).setVisibility(View.VISIBLE);
							}
							
							// With typeIconRes 0 the type icon view keeps whatever the layout gave
							// it.
							if(typeIconRes != 0)
								((ImageView)findViewById(R.id.i_img_item_type)).setImageResource(typeIconRes);
							
							((TextView)findViewById(R.id.i_txt_item_name)).setText(item.itemname);
							((TextView)findViewById(R.id.i_txt_date)).setText(TimeUtil.getDateStr(now, item.create_time));
							((TextView)findViewById(R.id.i_txt_from)).setText(item.nickname);
							// Star sign icons are consecutive drawable ids, offset by the star sign id
							Drawable drawable = getResources().getDrawable(presentDetail.data.starsignid + R.drawable.ico_const_small_00);
							// Icon size scales with screen width against a 640 px design, e.g. a
							// 1080 px screen gives factor 1.6875 and a width of (int)87.75 = 87
							// px. setBounds is needed because setCompoundDrawables draws using the
							// bounds already on the drawable.
							float factor = ((float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f);
							int width = (int)(52.0 * factor);
							drawable.setBounds(0, 0, width, width);
							((TextView)findViewById(R.id.i_txt_from)).setCompoundDrawables(drawable, null, null, null);
							
							((TextView)findViewById(R.id.i_txt_message)).setText(presentDetail.data.message);
							
							// An mid of 0 disables both visit and send, and sets each background's
							// alpha to 200 of 255 so they look dimmed.
							if(item.mid == 0){
								findViewById(R.id.i_btn_visit).setEnabled(false);
								findViewById(R.id.i_btn_visit).getBackground().setAlpha(200);
								findViewById(R.id.i_btn_send_gift).setEnabled(false);
								findViewById(R.id.i_btn_send_gift).getBackground().setAlpha(200);
							}
							
							showLoading(false, "");
						}
						else{
							showLoading(false, "");
							
							// On failure the loading indicator is hidden and a notification dialog
							// reports that the item could not be loaded.
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_load_item_fail));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						}
					}
				});
			}
		});
		thread.start();
		
		showLoading(true, getString(R.string.m_checking_present_item));
	}
	
	/**
	 * Builds but does not start the detail request: seq identifies the gift and listtype is "R"
	 * for received or "S" for sent.
	 */
	public PresentThread getThread(){
		PresentThread thread = new PresentThread("/rpc/present/detail");
		thread.addParam("seq", item.seq);
		
		if(received)
			thread.addParam("listtype", "R");
		else
			thread.addParam("listtype", "S");
		
		return thread;
	}
	
	@Override
	public boolean handleButtons(View v){
		
		// Visit, send and back each end by finishing the screen and returning false; any other
		// view returns true at once and leaves the screen open.
		if(v.getId() == R.id.i_btn_visit){

        	showLoading(true, "");

        	Intent i = new Intent();
        	// Both extras carry item.mid, sent back to the caller under result code 3.
        	i.putExtra("ba_userid", item.mid);
        	i.putExtra("ba_colonianid", item.mid);
        	setResult(3, i);
        }
		else if(v.getId() == R.id.i_btn_send_gift){
			// Result code 5. For a received gift the item is stored as present-back info in the
			// director; for a sent one that info is cleared to null.
			setResult(5);
			
			if(received)
				PocketColonyDirector.getInstance().setPresentBackInfo(item);
			else
				PocketColonyDirector.getInstance().setPresentBackInfo(null);
        } 
		else if(v.getId() == R.id.i_btn_back_header){
			
			onBackPressed();
		} else
			return true;
		
		// For setting animation
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		finish();
		return false;
	}
	
	@Override
	public boolean onBackPressed(){
		finish();
		
		// For setting animation
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
	}

	@Override
	public void finalize() {
		
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actId, Object... params) {
	}
	/**
	 * Body sizes are design pixels multiplied by mFactorSW, e.g. a 15-unit margin at factor 1.5
	 * becomes 22 px. w and h hold -100000 and are passed in the spots where this method gives no
	 * scaled size.
	 */
	private View fitBodyLayout(View view) {
		
		int margin 		= (int) (mFactorSW * 15.0);
		int cornerWidth = (int) (mFactorSW * 22.0);
		int cornerHeight = (int) (mFactorSW * 22.0);
		int w = -100000;
		int h = -100000;
		LayoutUtil.setMargin(LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), margin, 0, margin, 0);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lt), cornerWidth, cornerHeight);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mt), w, cornerHeight);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rt), cornerWidth, cornerHeight);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), cornerWidth, h);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), cornerWidth, h);
		
		LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), (int)(35.0 * mFactorSW), (int)(49.0 * mFactorSW));
		
		LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_item_new), (int)(70.0 * mFactorSW), (int)(70.0 * mFactorSW));
		
		TextView tv = (TextView)view.findViewById(R.id.i_txt_from);
		// Text sizes are set in raw pixels so they follow the same factor, e.g. 24 at factor 1.5
		// becomes 36 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		tv = (TextView)view.findViewById(R.id.i_txt_item_name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0 * mFactorSW));
		tv = (TextView)view.findViewById(R.id.i_txt_date);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		tv = (TextView)view.findViewById(R.id.i_txt_message);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
		
		
		// The label is sized to match the image chosen in initList: 96x32 units for "from" when
		// received, 56x28 for "to" when sent.
		if(received)
			LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_img_label), (int)(96.0 * mFactorSW), (int)(32.0 * mFactorSW));
		else
			LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_img_label), (int)(56.0 * mFactorSW), (int)(28.0 * mFactorSW));
			
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_img_content_top), w, (int)(40.0 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_img_content_bottom), w, (int)(24.0 * mFactorSW));
		LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), (int)(44.0 * mFactorSW), (int)(46.0 * mFactorSW));
		
		return view;
	}
	
	/**
	 * Scales the footer frame, which is 158 units tall with a 15-unit spacing, and its corner
	 * pieces. The visit and send buttons share the same 268x92 size and btn_margin, with the
	 * 10-unit margin placed in mirrored argument slots.
	 */
	private View fitFooterLayout(View view) {
		
		int space = (int) (mFactorSW * 15.0);
		int cornerWidth = (int) (mFactorSW * 22.0);
		int cornerHeight = (int) (mFactorSW * 46.0);
		int btn_margin = (int)(7.0 * mFactorSW);
		int btn_width = (int)(268.0 * mFactorSW);
		int btn_height = (int)(92.0 * mFactorSW);
		int w = -100000;
		int h = -100000;
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_bottom), space, h, space, space, w, (int)(158.0 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mid_btm), w, (int)(115.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_btn_visit), (int)(10.0 * mFactorSW), h, h, btn_margin, btn_width, btn_height);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, view.findViewById(R.id.i_btn_send_gift), h, h, (int)(10.0 * mFactorSW), btn_margin, btn_width, btn_height);
		
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_btm), cornerWidth, h);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_btm), cornerWidth, h);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), cornerWidth, cornerHeight);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb), w, cornerHeight);
		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), cornerWidth, cornerHeight);
		
		return view;
	}
}
