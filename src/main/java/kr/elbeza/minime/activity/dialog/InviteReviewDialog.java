/*
 * Shows a popup with the user's invite code, a description and a positive button, all sized in
 * proportion to the screen width. The code arrives as the "userdata2" string passed to prepare and
 * is written into its text view straight away. When the dialog is attached to its window, it
 * inflates the shared popup frame, scales that frame's edge images and then sizes the dialog's own
 * views.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class InviteReviewDialog extends AbstractCommonDialog {

	
	
	/**
	 * The close button is registered along with the positive one and is also the back-key target.
	 */
	public InviteReviewDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_friendinvite_review);
		registerButtons(R.id.i_btn_positive, R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
	}	
	
	/**
	 * Unlike the sizing work, the code text is set here rather than on attachment, since the view
	 * already exists once the constructor has set the content view.
	 */
	@Override
	public void prepare(Bundle parameter) {
		super.prepare(parameter);
		
		invitecode = (String) parameter.get("userdata2");
		
		TextView txtYourCode = (TextView)findViewById(R.id.i_txt_yourcode);
		txtYourCode.setText(invitecode);
		
	}
	
	/**
	 * Set in prepare and read only there.
	 */
	private String invitecode;
	
	/**
	 * Sizes are fractions of the screen width, so at 640 px the outer frame is 601 by 619 px.
	 */
	private void fitDialogSize() {
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout.LayoutParams llParam;
		// The outer frame reuses the id name of the food-info popup inside this dialog's own
		// layout.
		FrameLayout pop = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams popParam = pop.getLayoutParams();
		popParam.width = (int)(screenWidth*0.9406);
		popParam.height = (int)(screenWidth*0.9684);
		pop.setLayoutParams(popParam);
		
		pop = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)pop.getLayoutParams();
		param.width = (int)(screenWidth*0.9031);
		param.height = (int)(screenWidth*0.9200);
		pop.setLayoutParams(param);
		
		Button btn = (Button)findViewById(R.id.i_btn_close);
		param = (FrameLayout.LayoutParams)btn.getLayoutParams();
		param.width = (int)(screenWidth*0.1125);
		param.height = (int)(screenWidth*0.1219);
		btn.setLayoutParams(param);
		
		TextView txt = (TextView)findViewById(R.id.i_txt_title);
		// Font sizes are design sizes for a 640 px wide screen, here 34, scaled in raw pixels; at
		// 720 px the title is 38 px.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*34));
		llParam = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llParam.width = (int)(screenWidth*0.8594);
		llParam.height = (int)(screenWidth*0.1188);
		llParam.setMargins(0, (int)(screenWidth*0.0266), 0, 0);
		txt.setLayoutParams(llParam);
		
		txt = (TextView)findViewById(R.id.i_txt_review_desc);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*26));
		llParam = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llParam.width = (int)(screenWidth*0.7454);
		llParam.setMargins(0, (int)(screenWidth*0.0727), 0, 0);
		txt.setLayoutParams(llParam);
		
		
		// The box holding the label and the code is 0.8 of the screen width, 512 px at 640,
		// sitting below the description with the same top margin.
		FrameLayout inviteCodeLayout = (FrameLayout)findViewById(R.id.i_lay_invite_code);
		llParam = (LinearLayout.LayoutParams)inviteCodeLayout.getLayoutParams();
		llParam.width = (int)(screenWidth*0.8000);
		llParam.height = (int)(screenWidth*0.2063);
		llParam.setMargins(0, (int)(screenWidth*0.0727), 0, 0);
		inviteCodeLayout.setLayoutParams(llParam);
		
		txt = (TextView)findViewById(R.id.i_txt_lbl_yourcode);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*30));
		
		txt = (TextView)findViewById(R.id.i_txt_yourcode);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*40));
		llParam = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llParam.setMargins(0, (int)(screenWidth*0.0272), 0, 0);
		txt.setLayoutParams(llParam);
		
		Button positivbtn = (Button)findViewById(R.id.i_btn_positive);
		LinearLayout.LayoutParams linearlayout = (LinearLayout.LayoutParams)positivbtn.getLayoutParams();
		linearlayout.width = (int)(screenWidth*0.6594);
		linearlayout.height = (int)(screenWidth*0.1219);
		linearlayout.setMargins(0, (int)(screenWidth*0.0545), 0, 0);
		positivbtn.setLayoutParams(linearlayout);
		
		
	}
		
	/**
	 * Scales the popup frame's corner and edge images the same way as the ingredient popup: square
	 * top corners, a bottom row twice as tall, and middle pieces sized on one axis only.
	 */
	private View fitLayoutBg(View layout) {
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout.LayoutParams param;
		ImageView img;
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_lt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_rt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_ml);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mr);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_lb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_rb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		return layout;
	}
	
	
	/**
	 * Sizing runs here rather than in the constructor because the owner activity is needed to get
	 * the inflater.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing the holder first keeps a repeated attachment from adding a second frame.
		layout.removeAllViews();
		
		View pop = inflater.inflate(R.layout.pop_common_bg, null);
		layout.addView(fitLayoutBg(pop));
		fitDialogSize();
	}

	/**
	 * Only calls the superclass; this dialog sends no close notification to its activity.
	 */
	@Override
	public void finalize() {
		super.finalize();
	}
	
	
	/**
	 * Used with the screen width to scale text from a 640 px wide design.
	 */
	private static final double FONT_RATE = 0.0015625; // 1 / 640
}
