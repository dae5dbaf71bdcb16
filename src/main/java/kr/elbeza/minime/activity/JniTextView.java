/*
 * Builds one EditText over an Activity, placed by pixel margins and set up by a type code, and
 * passes back-key, focus and text events to JNIInterface along with the value stored by
 * registCaller. createTextView must run first, because it sets mIsExist and nearly every other
 * method returns early until then. After that, the setters change the same EditText in place.
 * openKeyboard and closeKeyboard show or hide the soft keyboard through the InputMethodManager
 * they are given, and also toggle visibility and focusability. Focus and text events reach
 * JNIInterface only once caller is nonzero.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.StringUtil;

public class JniTextView implements TextWatcher {
	/**
	 * Type codes for createTextView. Any type of 0 or below takes the multi-line branch. Positive
	 * types take the single-line branch, where 2 to 6 get preset hints and filters and any other
	 * positive type, 1 included, uses the maxLength argument.
	 */
	final private static int kType_View_None = 0;
	final private static int kType_Field_None = 1;
	final private static int kType_Field_Email = 2;
	final private static int kType_Field_Password = 3;
	final private static int kType_Field_Nickname = 4;
	final private static int kType_Field_Invitecode = 5;
	final private static int kType_Field_NewEmail = 6;

	private Activity mActivity;

	private EditText mEditText;

	private int textViewType = kType_View_None;
	/**
	 * Stays 0 until registCaller is called. While it is 0, focus and text changes are not
	 * forwarded, but the back key is still sent with this value.
	 */
	private long caller = 0;
	/**
	 * Set only at the end of createTextView. It guards the setters, the TextWatcher methods and
	 * getText.
	 */
	private boolean mIsExist = false;

	/**
	 * Example: a 1080 px wide screen gives 1080 / 640.0 = 1.6875, so the nickname font becomes
	 * (int)(1.6875 * 24) = 40 px.
	 */
	private double mFactorSW; // screen width fitting factor

	public EditText getEditText(){
		return mEditText;
	}
	
	public boolean isExist() {
		return mIsExist ? true : false;
	}

	public void registCaller(long ptr) {
		caller = ptr;
	}

	public JniTextView() {
		int w = PC_Variables.getDisplayMetrics(null).screenWidth;
		mFactorSW = w / 640.0;
	}


	public void createTextView(Activity activity, int type, float x, float y, float width,
			float height, final int backgroundColor, final int textColor, int maxLength,
			int fontSize, String inputString) {

		DebugManager.printLog("JniTextView : " + this + " onCreate : " + x + " : " + y + " : " + width + " : " + height + " : " + maxLength + " : " + fontSize);

		// A second call on the same instance is ignored, so the first call's type, position and
		// filters stay in effect.
		if (mIsExist)
			return;

		textViewType = type;
		mActivity = activity;
		
		mEditText = new EditText(activity.getBaseContext());
		mEditText.addTextChangedListener(this);
		
		
		ViewGroup.LayoutParams rlpBasic = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// x and y are truncated to whole pixels and used as left and top margins inside the
		// RelativeLayout that wraps the field.
		rlp.setMargins((int) x, (int) y, 0, 0);
		mEditText.setLayoutParams(rlp);
		mEditText.setGravity(Gravity.TOP); //위쪽으로 정렬

		mEditText.setBackgroundColor(backgroundColor);
		mEditText.setTextColor(textColor);
		
		{	//데이터 입력 창 관련
			mEditText.setWidth((int) width);
			mEditText.setPadding(2, 0, 2, 0); //left, top, right, bottom
			
			// Positive types get a fixed height and a single line. Every other type gets the
			// multi-line branch below.
			if(type > 0)
			{
				// The font size is in raw pixels. The nickname branch later replaces it with a
				// size scaled to screen width.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				mEditText.setHeight((int) height);
				mEditText.setSingleLine(true);
				
				if(type == kType_Field_Email)
				{
					mEditText.setHint(R.string.l_signin_hint_mail);
					
					// 최대 100글자로 대응
					
					android.text.InputFilter[] FilterArray = null; 
					FilterArray = new android.text.InputFilter[2];
					FilterArray[0] = StringUtil.getTextViewLineFeedDisableFilter(); //줄바꿈 비허용
					// Each call to setFilters replaces the whole filter array, so both filters
					// must be set together here.
					FilterArray[1] = StringUtil.getTextViewCheckLengthFilter(mActivity, 100);
					
					mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

					mEditText.setFilters(FilterArray); 
				}
				else if(type == kType_Field_NewEmail)
				{
					mEditText.setHint(R.string.l_signin_hint_newmail);
					
					// 최대 100글자로 대응
					
					android.text.InputFilter[] FilterArray = null; 
					FilterArray = new android.text.InputFilter[2];
					FilterArray[0] = StringUtil.getTextViewLineFeedDisableFilter(); //줄바꿈 비허용
					FilterArray[1] = StringUtil.getTextViewCheckLengthFilter(mActivity, 100);
					
					mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

					mEditText.setFilters(FilterArray); 
				}
				else if(type == kType_Field_Password)
				{
					mEditText.setHint(R.string.l_signin_hint_passwd);
					// Password fields ignore maxLength and are capped at 16 characters. The
					// transformation method set below masks what is typed.
					mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);		
					
					android.text.InputFilter[] FilterArray = new android.text.InputFilter[1];
					//글자수 제한 16 글자
					FilterArray[0] = new InputFilter.LengthFilter(16);

					mEditText.setFilters(FilterArray);
					mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else if(type == kType_Field_Nickname)
				{
					mEditText.setHint(R.string.l_signup_hint_nickname_cmt_03);
					// This overrides the fontSize argument applied above with 24 px scaled by
					// screen width.
					mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*24));
					
					android.text.InputFilter[] FilterArray = new android.text.InputFilter[1];
					
					FilterArray[0] = new InputFilter.LengthFilter(16);

					mEditText.setFilters(FilterArray);
				}
				else if(type == kType_Field_Invitecode)
				{
					mEditText.setHint(R.string.l_signup_hint_invitecode);
					
					android.text.InputFilter[] FilterArray = new android.text.InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(12); //12글자
					mEditText.setFilters(FilterArray);
				}
				else
				{
					// Only this branch honours maxLength among the positive types.
					mEditText.setInputType(InputType.TYPE_CLASS_TEXT);

					android.text.InputFilter[] FilterArray = new android.text.InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(maxLength);
					mEditText.setFilters(FilterArray);
				}
			}
			else
			{
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

				mEditText.setWidth((int) width);
				mEditText.setHeight((int) height);
				
				mEditText.setSingleLine(false);
				// Capping the maximum height at the given height keeps the multi-line field from
				// growing as lines are added.
				mEditText.setMaxHeight((int)height);
				
				android.text.InputFilter[] FilterArray = new android.text.InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(maxLength);
				mEditText.setFilters(FilterArray);				
			}
		}
		
		mEditText.setCursorVisible(true);
		
		rl.addView(mEditText);
		
		// Each call adds a new RelativeLayout layer on top of the Activity's existing content.
		activity.addContentView(rl,rlpBasic);

		// Keeps the soft keyboard from appearing by itself when the window gains focus.
		// openKeyboard shows it explicitly.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// This must be set before setVisible, which returns early while mIsExist is false.
		mIsExist = true;
		setVisible(true);

		mEditText.setOnKeyListener(new View.OnKeyListener(){
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

				// Only the release of the back key is consumed, by returning true. The key press
				// and every other key fall through to normal handling.
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
				{
					DebugManager.printLog("BACKBUTTON_TEST : " + keyCode + " : " + event);
					JNIInterface.BackPressedTextView(caller);
					return true;
				}
				return false;
			}
		});
		
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// With a null view or an unregistered caller, neither the cursor changes nor
				// JNIInterface is told.
				if (view != null && caller != 0) {
					if (hasFocus) {
						DebugManager.printLog("EditText hasFocus true");
						((TextView)view).setCursorVisible(true);
						JNIInterface.FocusChangeTextView(caller, true);
					} else {
						DebugManager.printLog("EditText hasFocus false");
						((TextView)view).setCursorVisible(false);
						JNIInterface.FocusChangeTextView(caller, false);
					}
				}
			}
		});
		
	}

	public void destroyTextView() {
		// Only the EditText is detached. The RelativeLayout wrapper that createTextView added
		// stays in the content view.
		mEditText.setVisibility(View.INVISIBLE);
		// The cast holds because createTextView always places the EditText in a RelativeLayout.
		RelativeLayout parent = (RelativeLayout) mEditText.getParent();
		if (parent != null) {
			DebugManager.printLog("JniTextView " + this + " removeView editText : " + mEditText);
			parent.removeView(mEditText);
		}
	}

	
	public void setFontColor(int color) {

		if (!isExist())
			return;
		
		mEditText.setTextColor(color);		
	}

	public void setBackgroundColor(int color) {

		if (!isExist())
			return;
		
		DebugManager.printLog("JniTextView " + this + " setBackgroundColor : " + color);
	}

	public void setFont(String name, int size) {

		if (!isExist())
			return;
		
		DebugManager.printLog("JniTextView " + this + " setFont : " + name + " : " + size);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);		
	}

	/**
	 * This replaces every filter, so the line-feed and 100-character filters of the email types
	 * are lost.
	 */
	public void setTextLength(int size) {

		DebugManager.printLog("JniTextView " + this + " setTextLength : " + size);

		if (!isExist())
			return;

		InputFilter[] FilterArray = null;
		FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(size);
		mEditText.setFilters(FilterArray);
	}

	public void setSingleLine(boolean multiline) {

		DebugManager.printLog("JniTextView " + this + " setSingleLine : " + multiline);

		if (!isExist())
			return;

		mEditText.setSingleLine(multiline);
	}

	public void setMaxLines(int size) {

		DebugManager.printLog("JniTextView " + this + " setMaxLines : " + size);

		if (!isExist())
			return;
		
		mEditText.setMaxLines(size);		
	}

	// TextWatcher interfaces	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!isExist())
			return;
		return;
	}

	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		if (!isExist())
			return;
		return;
	}

	public void afterTextChanged(final Editable s) {

		DebugManager.printLog("JniTextView " + this + " afterTextChanged : ");

		if(s.toString().equals(null) || s.toString() == "")
		{
			return;
		}
		
		if (caller != 0) {
			// getBytes() uses the platform default charset, which on Android is UTF-8.
			JNIInterface.AfterTextChanged(caller, s.toString().getBytes());
		}

		return;
	}

	public void setVisible(boolean visible) {

		if (!isExist())
			return;

		DebugManager.printLog("JniTextView " + this + " setVisible : " + visible);

		// Showing the field also makes it focusable, and hiding it drops focusability so an
		// invisible field cannot take focus.
		if (visible) {
			mEditText.setVisibility(View.VISIBLE);
			mEditText.setFocusableInTouchMode(true);
			mEditText.setFocusable(true);
			mEditText.requestLayout();
		} else {
			mEditText.setVisibility(View.INVISIBLE);
			mEditText.setFocusable(false);
		}
	}

	public void setSize(float w, float h) {
		if (!isExist())
			return;
	}

	public void setPosition(float x, float y) {

		DebugManager.printLog("JniTextView " + this + " setPosition : " + x + " : " + y);	

		if (!isExist())
			return;

		// Fresh layout params replace the old ones, so only the margins are kept. The field is
		// made visible even if it was hidden.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.setMargins((int) x, (int) y, 0, 0);
		mEditText.setLayoutParams(rlp);
		mEditText.setVisibility(View.VISIBLE);
	}

	public void openKeyboard(InputMethodManager imm) {

		if (!isExist())
			return;

		DebugManager.printLog("JniTextView " + this + " openKeyboard : ");
		// Focusability and visibility are restored first, because closeKeyboard or
		// setVisible(false) may have cleared them.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.setVisibility(View.VISIBLE);		
		imm.showSoftInput(mEditText,0);
	}

	public void closeKeyboard(InputMethodManager imm) {

		if (!isExist())
			return;		
		
		DebugManager.printLog("JniTextView " + this + " closeKeyboard : ");
		
		// The window token comes from the EditText itself, so the view must still be attached.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mEditText.setFocusable(false);
		mEditText.setVisibility(View.INVISIBLE);
	}

	public void onActivate(boolean active) {

		if (!isExist())
			return;

		DebugManager.printLog("JniTextView " + this + " onActivate : ");
		mEditText.setFocusable(active);		
		mEditText.setFocusableInTouchMode(active);
	}

	/**
	 * Returns an empty string before createTextView has run.
	 */
	public String getText() {
		if (!isExist()) {
			return "";
		}

		return String.valueOf(mEditText.getText());
	}

	public void setText(CharSequence text) {

		if (!isExist())
			return;
		mEditText.setText(text);
	}

	public void setGravity(int gravity) {

		if (!isExist())
			return;
		
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
	}
}
