/*
 * Shows a notification popup whose title, message, button set, button labels, message alignment
 * and button backgrounds are read from a Bundle in prepare, with the static makeBundle overloads
 * building that Bundle. Sizes and text sizes are scaled by mFactorSW, the screen width divided by
 * a 640-pixel design width, which is set once in the constructor and applied in fitLayout. When
 * the base class routes a block or unblock confirmation to handlePopupButtons, the dialog asks its
 * owner activity to open the profile dialog. That dialog gets a Bundle from makeParamsForProfile,
 * which also updates and clears state held by PocketColonyDirector.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

/** 알림용 팝업창 **/
public class ValidInviteNotificationDialog extends AbstractCommonDialog {

	/** 상수 : 팝업창 공통. 팝업 제목 **/
	public static final String	DATA_KEY_S_TITLE			= "title";
	public static final String	DATA_KEY_S_MESSAGE			= "message";
	/** 상수 : 버튼의 종류. default = 1.예 **/
	public static final String	DATA_KEY_I_BUTTONS			= "buttons";
	/** 상수 : 버튼들의 이름. 0번은 negative, 1번은 positive 버튼에 사용한다. **/
	public static final String	DATA_KEY_SA_BUTTON_NAMES	= "buttonNames";
	/** 상수 : 추가옵션 : 메세지 왼쪽정렬 **/
	public static final String	DATA_KEY_B_ALLIGN_LEFT		= "msg_align_left";
	/** 상수 : 추가옵션 : 메세지 오른쪽정렬 **/
	public static final String	DATA_KEY_B_ALLIGN_RIGHT		= "msg_align_right";
	/** 상수 : 추가옵션 : 버튼의 색 변경 **/
	public static final String	DATA_KEY_B_BUTTON_COLORS	= "buttonColors";
	public static final String	DATA_KEY_B_SET_MARGIN	= "set_margin";
	public static final double	FONT_RATE	= 0.039;

	/**
	 * Ratio of the real screen width to the 640-pixel design width; on a 1080-pixel screen it is
	 * 1.6875, so a 228-pixel design button becomes 384 pixels wide.
	 */
	private double mFactorSW;
	/**
	 * Sixty design pixels scaled by mFactorSW; a 1080-pixel screen gives 60 × 1.6875 = 101.25,
	 * truncated to 101.
	 */
	int item_height;

	public ValidInviteNotificationDialog(Context context) {
		super(context);
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.0F;
		item_height = (int) (60 * mFactorSW);

		setContentView(R.layout.pop_notification_valid_code);

		//최초의 나가기
		registerButtons( R.id.i_btn_negative, R.id.i_btn_positive);
		// The back key is tied to the negative button, which is the only button left visible for
		// button type 1.
		setBackbuttonRefButton(R.id.i_btn_negative);
	}

	private TextView txtDesc;

	@Override
	public void prepare(Bundle data) {
		// A null Bundle returns before super.prepare, so neither the base class nor this dialog
		// applies any data.
		if(data == null) return; 
		super.prepare(data);
		
		// Sizing does not depend on the Bundle, so it is done before any content is set.
		fitLayout();

		TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
		txtTitle.setText(data.getString(DATA_KEY_S_TITLE));

		txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
		txtDesc.setText(data.getString(DATA_KEY_S_MESSAGE));
		// Lets the message view scroll when its text is longer than the view.
		txtDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button posButton = (Button) findViewById(R.id.i_btn_positive);
		Button negButton = (Button) findViewById(R.id.i_btn_negative);
		// The button type defaults to 1 when the key is absent. Values other than 1 to 4 leave the
		// layout's labels and visibility unchanged, though the background rules at the end still
		// apply.
		int buttonTypeKey = data.getInt(DATA_KEY_I_BUTTONS, 1);

		// Type 1 is a single confirm button: the positive button is hidden, and the negative
		// button takes the confirm label and the positive-style background.
		if(buttonTypeKey == 1){
			posButton.setVisibility(View.GONE);
			negButton.setText(R.string.l_confirm);
			negButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
		}
		else if(buttonTypeKey == 2){
			posButton.setVisibility(View.VISIBLE);
			negButton.setText(R.string.l_no);
			posButton.setText(R.string.l_ok);
		}
		else if(buttonTypeKey == 3){
			posButton.setVisibility(View.VISIBLE);
			negButton.setText(R.string.l_dont_save_and_close);
			posButton.setText(R.string.l_save_and_close);
		}
		else if(buttonTypeKey == 4){
			posButton.setVisibility(View.VISIBLE);
			negButton.setText(R.string.l_goback_hira);
			posButton.setText(R.string.l_ok);
		}

		// Custom names override the labels chosen above: index 0 goes to the negative button and
		// index 1 to the positive one. Extra entries are ignored, and a one-entry array renames
		// only the negative button.
		if(data.containsKey(DATA_KEY_SA_BUTTON_NAMES)){
			String[] buttonNames = data.getStringArray(DATA_KEY_SA_BUTTON_NAMES);

			if(buttonNames.length > 0)
				negButton.setText(buttonNames[0]);
			if(buttonNames.length > 1)
				posButton.setText(buttonNames[1]);
		}

		TextView txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
		// Left alignment wins whenever its key is present, because the right key is checked only
		// when the left key is absent. So a Bundle with left=false and right=true keeps the
		// layout's gravity.
		if(data.containsKey(DATA_KEY_B_ALLIGN_LEFT)){
			if(data.getBoolean(DATA_KEY_B_ALLIGN_LEFT)) txtDesc.setGravity(Gravity.LEFT);
		}
		else if(data.containsKey(DATA_KEY_B_ALLIGN_RIGHT)){
			if(data.getBoolean(DATA_KEY_B_ALLIGN_RIGHT)) txtDesc.setGravity(Gravity.RIGHT);
		}
	
		// With the colors key set to true, the backgrounds are swapped, so the negative button
		// gets the positive drawable and the positive button gets the negative one. With the key
		// present but false, the backgrounds are left as they are.
		if(data.containsKey(DATA_KEY_B_BUTTON_COLORS)){
			if(data.getBoolean(DATA_KEY_B_BUTTON_COLORS)){
				negButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
				posButton.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
			}
		}else if(buttonTypeKey != 1){
			negButton.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
			posButton.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
		}
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Base overload; the others build on it through the buttons overload and add entries under
	 * userdata, userdata2 and bbstype.
	 */
	public static Bundle makeBundle(String title, String message){
		Bundle bundle = new Bundle();
		bundle.putString(DATA_KEY_S_TITLE, title);
		bundle.putString(DATA_KEY_S_MESSAGE, message);
		return bundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons){
		Bundle bundle = makeBundle(title, message);
		bundle.putInt(DATA_KEY_I_BUTTONS, buttons);
		return bundle;
	}
	
	public static void setButtonColors(int range_y1, int range_y2){
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		return b;
	}

	/**
	 * userdata is always stored and userdata2 only when it is not null. For example, makeBundle(t,
	 * m, 2, 7, (String) null) yields title, message, buttons=2 and userdata=7 with no userdata2
	 * key.
	 */
	public static Bundle makeBundle(String title, String message, int buttons, int userData, String userData2){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null)
			b.putString("userdata2", userData2);
		return b;
	}
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null)
			b.putInt("userdata2", userData2);
		return b;
	}

	/**
	 * bbstype is stored only when positive, so 0 or a negative value leaves the key absent.
	 */
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2, int bbstype){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2 != null)
			b.putInt("userdata2", userData2);
		if(bbstype > 0)
			b.putInt("bbstype", bbstype);
		return b;
	}
	
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Long userData2){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2  != null)
			b.putLong("userdata2", userData2);
		return b;
	}
	
	public static Bundle makeBundle(String title, String message, int buttons, int userData, Serializable userData2){
		Bundle b = makeBundle(title, message, buttons);
		b.putInt("userdata", userData);
		if(userData2  != null)
			b.putSerializable("userdata2", userData2);
		return b;
	}
	
	
	@Override
	public boolean handlePopupButtons(View v, int clickedButton, Object userData) {
		// Both cases return true even when the owner activity is finishing and no dialog is shown,
		// so the base handler never receives these buttons.
		switch(clickedButton){
		case POP_REQ_BLOCK_MODIFY_CONFIRMED:
		{
			// The isFinishing check stops showDialog from being called on an activity that is
			// closing.
			if(!getOwnerActivity().isFinishing())
				getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("Y"));
		}
			return true;
		case POP_REQ_UNBLOCK_MODIFY_CONFIRMED:
		{
			if(!getOwnerActivity().isFinishing())
				getOwnerActivity().showDialog(DID_PROFILE, makeParamsForProfile("N"));
		}
			return true;
		}

		return super.handlePopupButtons(v, clickedButton, userData);
	}

	public Bundle makeParamsForProfile(String blockValue){
		// Uses the colonian set stored in the director when there is one; otherwise it falls back
		// to a set built from the current room mid.
		ProfileDialog.UserColonianIdSet cs = PocketColonyDirector.getInstance().getColonianSet();
		if(cs == null) {
			cs = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
		}
		ProfileM model = PocketColonyDirector.getInstance().getProfileModel();
		// The block value is written into the model object returned by the director before that
		// object is put into the Bundle.
		model.block = blockValue;
		Bundle b = new Bundle();
		b.putSerializable("profile", model);
		b.putInt("userdata", DID_PROFILE);
		// Only the user id is carried over, wrapped in a fresh UserColonianIdSet.
		b.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(cs.userId));
		b.putBoolean("toRoom", true);
		// The stored set is cleared after use, so a later call without a newly stored set falls
		// back to the room mid.
		PocketColonyDirector.getInstance().setColonianSet(null);
		return b;
	}
	private void fitLayout(){
		// 창 (타이틀 텍스트)
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title),(int)(575*mFactorSW), (int)(64*mFactorSW));
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*mFactorSW));
		
		// 창 (텍스트 뷰)
		((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*mFactorSW));
		((TextView)findViewById(R.id.i_txt_noti_desc)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.i_txt_noti_desc)).setPadding((int)(7*mFactorSW), (int)(15*mFactorSW), (int)(7*mFactorSW), (int)(20*mFactorSW));
		
		((Button)findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*mFactorSW));
		((Button)findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*mFactorSW));
		((Button)findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12*mFactorSW));
		((Button)findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12*mFactorSW));
		// The side and bottom frame pieces are 22 design pixels wide or 34 high, which is 37 and
		// 57 pixels on a 1080-pixel screen.
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml),(int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr),(int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub),(int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub),(int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb),(int)(22*mFactorSW), (int)(34*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb),-100000, (int)(34*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb),(int)(22*mFactorSW), (int)(34*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_buttons),-100000, (int)(80*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_negative),(int)(228*mFactorSW), (int)(80*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_positive),(int)(228*mFactorSW), (int)(80*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom),(int)(575*mFactorSW), (int)(34*mFactorSW));
	}
}
