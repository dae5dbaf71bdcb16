/*
 * Shows a notification popup with an optional title, an optional message and one or two buttons,
 * and reports how it was closed through OnButtonListener. The constructor sets up a titleless,
 * transparent window with the layout. prepare then scales the views, stores the listener, fills
 * the texts and picks the button arrangement from buttonNames. Each way of closing dismisses first
 * and then reports an index: 0 for the negative button, back, or a touch starting outside the
 * window, and 1 for the positive button. The message height is set once, after the first layout,
 * from its line count.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.StringUtil;

/**
 * @description 에러 메세지 래이아웃과 맵핑되는 클래스
 */

public class CP1MessageBox extends Dialog {

	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_S_MESSAGE = "message";
	public static final String DATA_KEY_I_BUTTONS = "buttons";
	public static final String DATA_KEY_B_SET_MARGIN = "set_margin";
	public static final String DATA_KEY_B_LEFT_POSITIVE = "left_positive";
	public static final String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";
	public static final String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_B_BUTTON_COLORS = "buttonColors";

	public static final double FONT_RATE = 0.039;
	/**
	 * Ratio of screen width to the 640-pixel design width; sizes below are design pixels times
	 * this, truncated, e.g. a 720-pixel screen gives 1.125 and 28-pixel text becomes 31.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * CP1MessageBox 생성자
	 * @param context
	 */
	public CP1MessageBox(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the default dialog background with a transparent one, so only the layout draws
		// the popup's frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.pop_notification);
	}

	/**
	 * 백버튼 눌렸을 때 팝업창 닫음
	 */
	@Override
	public void onBackPressed() {
		// Dismisses before reporting index 0, in the same order as the negative button.
		dismiss();
		if(_onButtonListener != null)
			_onButtonListener.onClicked(0);
	}
	
	/**
	 * Set in prepare and may be null; each callback checks for null before reporting.
	 */
	OnButtonListener _onButtonListener;
	
	/**
	 * Kept as a field so the one-shot layout listener can reach the message view; assigned only
	 * when a message is given.
	 */
	private TextView txtDesc;

	/**
	 * 버튼 버튼의 이름과 타이틀, 메세지, 버튼 텍스트, textListener 정보를 가지고 layout을 구성한다.
	 * @param title				
	 * @param message
	 * @param buttons
	 * @param buttonNames
	 * @param onButtonListener
	 */
	public void prepare(String title, String message, String buttons, String[] buttonNames,
			OnButtonListener onButtonListener) {

		// Runs on every prepare call and makes the message view visible even when no message text
		// is set.
		fitLayout();

		_onButtonListener = onButtonListener;

		// When isEmptyString is true the title or message view keeps whatever text the layout
		// holds.
		if(StringUtil.isEmptyString(title) == false) {
			TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
			txtTitle.setText(title);
		}
		
		if(StringUtil.isEmptyString(message) == false) {
			txtDesc = (TextView)findViewById(R.id.i_txt_noti_desc);
			txtDesc.setText(message);
			// Measures at an exact width of 550 minus 40 scaled-density units, with a height spec
			// of 0 (unspecified).
			txtDesc.measure(View.MeasureSpec.makeMeasureSpec(550 - (int)(40 * PC_Variables.displayMetrics.scaledDensity), View.MeasureSpec.EXACTLY), 0);
			txtDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					// Height is 40 design pixels per line plus one extra line, truncated before
					// multiplying, e.g. factor 1.6875 gives 67 per line and 3 lines give 67 times
					// 4 = 268 pixels.
					LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, txtDesc, (int) (40.00d * mFactorSW) * (txtDesc.getLineCount() + 1));

					txtDesc.setPadding(0, (int) (7.00d * mFactorSW), 0, (int) (7.00d * mFactorSW));
					// Removed after the first call, so the height is set once and later layouts,
					// including the one this resize triggers, do not change it again.
					txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		
		int button_num = 0;
		Button btnPositive = (Button)findViewById(R.id.i_btn_positive);
		Button btnNagative = (Button)findViewById(R.id.i_btn_negative);
		
		// With no extra names only the negative button shows, carrying the buttons text and the
		// positive button's background, and it reports 0.
		if(buttonNames == null || buttonNames.length==0){
			btnPositive.setVisibility(View.GONE);
			btnNagative.setText(buttons);
			btnNagative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
			Button btn = (Button)findViewById(R.id.i_btn_negative);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if(_onButtonListener != null)
						_onButtonListener.onClicked(0);
				}
			});
			button_num = 1;
		}else if(buttonNames != null && buttonNames.length>=1){
			// With at least one name both buttons show: the negative keeps the buttons text and
			// reports 0, and the positive takes buttonNames[0] and reports 1; names after the
			// first are ignored.
			button_num = 2;
			btnPositive.setVisibility(View.VISIBLE);
			btnNagative.setText(buttons);
			btnNagative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if(_onButtonListener != null)
						_onButtonListener.onClicked(0);
				}
			});
			
			btnPositive.setText(buttonNames[0]);
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
					if(_onButtonListener != null)
						_onButtonListener.onClicked(1);
				}
			});
		}
		
		// Two buttons sit at opposite ends of the row; a single button, and the hidden positive
		// one, are centered.
		if(button_num>1){
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btnNagative.getLayoutParams();
			btnParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			btnNagative.setLayoutParams(btnParams);
			
			LinearLayout.LayoutParams nParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
			nParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			btnPositive.setLayoutParams(nParams);
		}else{
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btnNagative.getLayoutParams();
			btnParams.gravity = Gravity.CENTER;
			btnNagative.setLayoutParams(btnParams);
			
			LinearLayout.LayoutParams nParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
			nParams.gravity = Gravity.CENTER;
			btnPositive.setLayoutParams(nParams);
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		// Bounds of the window's decor view, against which the touch position is tested.
		getWindow().getDecorView().getHitRect(dialogBounds);
		// A touch that starts outside the window bounds dismisses and reports index 0 once per
		// gesture, and the event still goes on to super.
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& !dialogBounds.contains((int) ev.getX(), (int) ev.getY())){
			dismiss();
			if(_onButtonListener != null)
				_onButtonListener.onClicked(0);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 텍스트 크기 및 레이아웃 크기 세팅
	 */
	private void fitLayout() {

		View view;

		view = findViewById(R.id.i_txt_noti_desc);
		((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.00d * mFactorSW));
		view.setVisibility(View.VISIBLE);

		view = findViewById(R.id.i_btn_negative);
		((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.00d * mFactorSW));
		view.setPadding(0, 0, 0, (int) (12.00d * mFactorSW));

		// Both buttons are 228 by 80 design pixels with 12 pixels of bottom padding, matching the
		// 80-pixel button row set below.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view, (int) (228.00 * mFactorSW), (int) (80.00 * mFactorSW));

		view = findViewById(R.id.i_btn_positive);
		((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.00d * mFactorSW));
		view.setPadding(0, 0, 0, (int) (12.00d * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view, (int) (228.00 * mFactorSW), (int) (80.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (22.00 * mFactorSW), (int) (24.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int) (24.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (22.00 * mFactorSW), (int) (24.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int) (22.00 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int) (22.00 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int) (22.00 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int) (22.00 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22.00 * mFactorSW), (int) (34.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (34.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22.00 * mFactorSW), (int) (34.00 * mFactorSW));

		// Button row gets 20-pixel side margins and an 80-pixel height.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), (int) (20.00 * mFactorSW), 0, (int) (20.00 * mFactorSW), 0, -100000, (int) (80.00 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int) (550.00 * mFactorSW), (int) (34.00 * mFactorSW));

	}

	/**
	 * 버튼 이벤트 listener
	 */
	public interface OnButtonListener {
		/**
		 * The dialog has already been dismissed when this is called.
		 */
		void onClicked(int index);
	}
}
