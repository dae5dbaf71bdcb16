/*
 * Shows a titled message popup with one or two buttons. Callers fill it through the static
 * makeBundle helpers, and prepare reads the bundle. prepare sets the title and message, picks
 * button labels from a preset number or explicit names, then applies alignment and button
 * backgrounds. A one-shot layout listener fixes the message height once the line count is known.
 * handlePopupButtons catches two block/unblock confirmation codes and opens the profile dialog
 * with parameters from makeParamsForProfile. All other taps go to the base class.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class NotificationDialog extends AbstractCommonDialog
{
	
	/**
	 * Bundle keys read by prepare. The two alignment keys and the colors key are read as booleans.
	 */
	public static final String DATA_KEY_S_MESSAGE = "message";
	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_I_BUTTONS = "buttons";
	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";
	public static final String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
	public static final String DATA_KEY_B_BUTTON_COLORS = "buttonColors"; 
	public static final String DATA_KEY_B_SET_MARGIN = "set_margin";
	
	/**
	 * Pixel scale relative to a 640 px wide design; 720 px gives 1.125.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	
	public static final double FONT_RATE = 0.039;

	int item_height = (int)(60 * mFactorSW);

	/**
	 * Kept as a field so the layout listener created in prepare can reach the message view.
	 */
	private TextView txtDesc;
	
	/**
	 * Both buttons are registered once at construction; Back is routed to the negative button.
	 */
	public NotificationDialog(Context context)
	{
		super(context);
		setContentView(R.layout.pop_notification);
		
		registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);
		setBackbuttonRefButton(R.id.i_btn_negative);
	}

	@Override
	public void prepare(Bundle bundle)
	{
		// A null bundle returns before the base prepare runs, leaving the views exactly as
		// inflated.
		if (bundle == null)
			return;
		super.prepare(bundle);
		
		fitLayout();

		((TextView)findViewById(R.id.i_txt_title)).setText(bundle.getString(DATA_KEY_S_TITLE));
		txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
		txtDesc.setText(bundle.getString(DATA_KEY_S_MESSAGE));
		
		//디팔트 땡 값 80, displayMetrics.scaledDensity
		txtDesc.measure(View.MeasureSpec.makeMeasureSpec(550 - (int)(80*PC_Variables.displayMetrics.scaledDensity*0.5), View.MeasureSpec.EXACTLY), 0);
		// Line count is only valid after layout, so the height is set from inside a global layout
		// listener.
		txtDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout()
			{
				// Height is 40 scaled px per line plus one extra line. For example, with a 1.125
				// factor and 3 lines this gives 45 × 4 = 180 px.
				LayoutUtil.setHeight(LayoutType.LINEAR, txtDesc,(int)(40*mFactorSW) * ( txtDesc.getLineCount()+1));
				//스케일링 되어서 살짝 공백이 생기므로 패딩 추가.
				txtDesc.setPadding(0, (int)(7*mFactorSW), 0, (int)(7*mFactorSW));
				// The listener removes itself so its own height change does not trigger it again
				// on the next layout pass.
				txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		   
		Button btnPositive = (Button)findViewById(R.id.i_btn_positive);
		Button btnNegative = (Button)findViewById(R.id.i_btn_negative);
		// Missing key means 1. Presets 2 to 5 show both buttons with different label pairs. Any
		// other number leaves visibility and labels as they are in the layout.
		int buttons = bundle.getInt(DATA_KEY_I_BUTTONS, 1);
		// Single-button mode: only the negative button remains and it is restyled as a confirm
		// button.
		if ( buttons == 1)
		{
			btnPositive.setVisibility(View.GONE);
			btnNegative.setText(R.string.l_confirm);
			btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
		}
		else if ( buttons == 2)
		{
			btnPositive.setVisibility(View.VISIBLE);
			btnNegative.setText(R.string.l_no);
			btnPositive.setText(R.string.l_yes);
		}
		else if ( buttons == 3)
		{
			btnPositive.setVisibility(View.VISIBLE);
			btnNegative.setText(R.string.l_dont_save_and_close);
			btnPositive.setText(R.string.l_save_and_close);
		}
		else if ( buttons == 4)
		{
			btnPositive.setVisibility(View.VISIBLE);
			btnNegative.setText(R.string.l_goback_hira);
			btnPositive.setText(R.string.l_ok);
		}
		else if ( buttons == 5)
		{
			btnPositive.setVisibility(View.VISIBLE);
			btnNegative.setText(R.string.l_no_fb);
			btnPositive.setText(R.string.l_yes_fb);
		}
		
		// Explicit names override the preset labels: index 0 goes to the negative button, index 1
		// to the positive. Extra entries are ignored.
		if ( bundle.containsKey(DATA_KEY_SA_BUTTON_NAMES))
		{
			String[] buttonNames = bundle.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
			if ( buttonNames.length > 0) btnNegative.setText(buttonNames[0]);
			if ( buttonNames.length > 1) btnPositive.setText(buttonNames[1]);
		}
		
		// Same view as the field; this local shadows it for the rest of the method.
		TextView txtDesc = (TextView)findViewById(R.id.i_txt_noti_desc);
		
		
		
		// When the left key is present the right key is never examined, even if left is false.
		if ( bundle.containsKey(DATA_KEY_B_ALLIGN_LEFT))
		{
			if ( bundle.getBoolean(DATA_KEY_B_ALLIGN_LEFT))
				txtDesc.setGravity(Gravity.LEFT);
		}
		else if ( bundle.containsKey(DATA_KEY_B_ALLIGN_RIGHT))
		{
			if ( bundle.getBoolean(DATA_KEY_B_ALLIGN_RIGHT))
				txtDesc.setGravity(Gravity.RIGHT);
		}
		
		// A present key set to true swaps the usual backgrounds. A present key set to false leaves
		// whatever the preset applied. Without the key, two-button modes get the standard
		// negative/positive backgrounds.
		if ( bundle.containsKey(DATA_KEY_B_BUTTON_COLORS) )
		{
			if ( bundle.getBoolean(DATA_KEY_B_BUTTON_COLORS) )
			{
				btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
				btnPositive.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
			}
		}
		else if( buttons != 1 )
		{
			btnNegative.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
			btnPositive.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
		}
		
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	
	public static void setButtonColors( int buttonIdA, int buttonIdB )
	{
		
	}
	
	/**
	 * Base bundle; buttons defaults to 1 in prepare because this bundle has no button count.
	 */
	public static Bundle makeBundle(String title, String desc)
	{
		Bundle bundle = new Bundle();
		bundle.putString(DATA_KEY_S_TITLE, title);
		bundle.putString(DATA_KEY_S_MESSAGE, desc);
		return bundle;
	}
	
	public static Bundle makeBundle(String title, String desc, int buttons)
	{
		Bundle bundle = makeBundle(title,desc);
		bundle.putInt(DATA_KEY_I_BUTTONS, buttons);
		return bundle;
	}
	
	/**
	 * "userdata" is stored under a literal key, not one of the DATA_KEY constants.
	 */
	public static Bundle makeBundle(String title, String desc, int buttons, int userData)
	{
		Bundle bundle = makeBundle(title, desc, buttons);
		bundle.putInt("userdata", userData);
		return bundle;
	}

	/**
	 * A null second payload is omitted rather than stored, so readers see the key as absent.
	 */
	public static Bundle makeBundle(String title, String desc, int buttons, int userData, String userData2)
	{
		Bundle bundle = makeBundle(title, desc, buttons);
		bundle.putInt("userdata", userData);
		if ( userData2 != null)
			bundle.putString("userdata2", userData2);
		return bundle;
	}

	public static Bundle makeBundle(String title, String desc, int buttons, int userData, Integer userData2)
	{
		Bundle bundle = makeBundle(title, desc, buttons);
		bundle.putInt("userdata", userData);
		if ( userData2 != null)
			bundle.putInt("userdata2", userData2);
		return bundle;
	}
	
	/**
	 * bbstype is stored only when positive, so 0 and negative values leave the key out.
	 */
	public static Bundle makeBundle(String title, String desc, int buttons, int userData, Integer userData2, int bbstype)
	{
		Bundle bundle = makeBundle(title, desc, buttons);
		bundle.putInt("userdata", userData);
		if ( userData2 != null)
			bundle.putInt("userdata2", userData2);
		if(bbstype > 0)
			bundle.putInt("bbstype", bbstype);
		
		return bundle;
	}
	
	public static Bundle makeBundle(String title, String desc, int buttons, int userData, Long userData2)
	{
		Bundle bundle = makeBundle(title, desc, buttons);
		bundle.putInt("userdata", userData);
		if ( userData2 != null)
			bundle.putLong("userdata2", userData2);
		return bundle;
	}

	public static Bundle makeBundle(String title, String desc, int ok_btn, int userData, Serializable userData2)
	{
		Bundle bundle = makeBundle(title, desc, ok_btn);
		bundle.putInt("userdata", userData);
		if ( userData2 != null)
			bundle.putSerializable("userdata2", userData2);
		return bundle;
	}

	/**
	 * Holds only the list under the given key, with no title or message.
	 */
	public static Bundle makeBundle(String key, ArrayList<?> _arrayList)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, _arrayList);
		return bundle;
	}
	
	/**
	 * Both confirmation codes return true without calling the base handler. The profile dialog is
	 * not shown while the owner activity is finishing.
	 */
	@Override
	public boolean handlePopupButtons(View v, int userData, Object userData2)
	{
		if ( userData == POP_REQ_BLOCK_MODIFY_CONFIRMED )
		{
			if (!getOwnerActivity().isFinishing())
			getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("Y"));
			return true;
		}
		else if ( userData == POP_REQ_UNBLOCK_MODIFY_CONFIRMED )
		{
			if (!getOwnerActivity().isFinishing())
			getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("N"));
			return true;
		}
			
		return super.handlePopupButtons(v, userData, userData2);
	}
	
	/**
	 * Builds the profile dialog's arguments. It falls back to an id set built from the room mid
	 * when the director holds none. It writes block_flag onto the model returned by
	 * getProfileModel.
	 */
	public Bundle makeParamsForProfile(String block_flag)
	{
		ProfileDialog.UserColonianIdSet colonianIdSet = PocketColonyDirector.getInstance().getColonianSet();
		if (colonianIdSet == null)
		{
			colonianIdSet = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
		}
		
		ProfileM profileModel = PocketColonyDirector.getInstance().getProfileModel();
		profileModel.block = block_flag;
		
		Bundle profileDialogParams = new Bundle();
		profileDialogParams.putSerializable("profile", profileModel);
		profileDialogParams.putInt("userdata", DID_PROFILE);
		profileDialogParams.putSerializable("userdata2", colonianIdSet);
		profileDialogParams.putBoolean("toRoom", true);
		
		// The director's colonian set is cleared after use, so the next call rebuilds it from the
		// room mid unless it is set again first.
		PocketColonyDirector.getInstance().setColonianSet(null);
		
		return profileDialogParams;
		
	}
	
	
	/**
	 * Scales title, message, buttons and frame pieces to the screen width using the 640 px design
	 * factor.
	 */
	private void fitLayout() {
		LayoutUtil.LayoutType type;
		type = LayoutType.LINEAR;
		LayoutUtil.setSize(type, findViewById(R.id.i_txt_title), (int)(575 * mFactorSW), (int)(64 * mFactorSW)); 
		((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * mFactorSW)); 
		((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		((TextView) findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		((Button) findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		((Button) findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
		((Button) findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));

		//Left, Right Margin...
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mb), -100000, (int)(34 * mFactorSW)); 
		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW)); 

		//Buttons
		LayoutUtil.setSize(type, findViewById(R.id.i_lay_buttons), -100000, (int)(80 * mFactorSW));
		LayoutUtil.setSize(type, findViewById(R.id.i_btn_negative), (int)(228 * mFactorSW), (int)(80 * mFactorSW)); 
		LayoutUtil.setSize(type, findViewById(R.id.i_btn_positive), (int)(228 * mFactorSW), (int)(80 * mFactorSW)); 

		LayoutUtil.setSize(type, findViewById(R.id.bg_popup_buttom), (int)(575 * mFactorSW), (int)(34 * mFactorSW)); 
	}
}
