/*
 * Builds a popup that lets the user pick an inquiry topic and then opens a mail-composing activity
 * with that topic. prepare must run before the dialog is shown: it scales the views to the screen
 * width, shows one button set when the bundle carries the fromLogin key and another set otherwise,
 * and sizes a nine-part background frame to the number of rows. handlePopupButtons then turns the
 * tapped button's label into the mail message. It attaches a user id read from preferences or from
 * the service locator, then hands control back to the base class. isFromLogin, set in prepare,
 * selects which mail intent is built.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.security.Aes128CryptUtil;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.Util;

public class MailInfoDialog extends AbstractCommonDialog
{
	private static String TAG = MailInfoDialog.class.getSimpleName();
	public static final String DATA_KEY_B_FROM_LOGIN = "fromLogin";
	//
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	
	/**
	 * Set by prepare and read by handlePopupButtons to choose between the login and the settings
	 * mail intent.
	 */
	private boolean isFromLogin = false;
	private Context context;
	
	/**
	 * The content view is set here so that fitLayout and prepare can find all pop_mail views by
	 * id.
	 */
	public MailInfoDialog(Context context)
	{
		super(context);
		setContentView(R.layout.pop_mail);
		this.context = context;
	}

	@Override
	public void prepare(Bundle bundle)
	{
		super.prepare(bundle);
		fitLayout();
		// Row count used only for the background height formula below.
		int buttonscall = 0;
		// Only the key's presence counts: a bundle holding fromLogin=false still selects the login
		// layout.
		isFromLogin =  bundle.containsKey(DATA_KEY_B_FROM_LOGIN);
		
		// 버튼 처리
		if (bundle.containsKey(DATA_KEY_B_FROM_LOGIN)) {
			
			// Login case: buttons 01 and 06 stay visible and 02 to 05 are hidden.
			buttonscall = 3;
			
			findViewById(R.id.i_btn_submit_02).setVisibility(View.GONE);
			findViewById(R.id.i_btn_submit_03).setVisibility(View.GONE);
			findViewById(R.id.i_btn_submit_04).setVisibility(View.GONE);
			findViewById(R.id.i_btn_submit_05).setVisibility(View.GONE);			
			
			registerButtons(R.id.i_btn_submit_01);
			registerButtons(R.id.i_btn_submit_06);
		}
		else
		{
			
			// Settings case: buttons 02, 03 and 04 stay visible and 01, 05 and 06 are hidden.
			buttonscall = 5;
			
			findViewById(R.id.i_btn_submit_01).setVisibility(View.GONE);
			findViewById(R.id.i_btn_submit_06).setVisibility(View.GONE);
			findViewById(R.id.i_btn_submit_05).setVisibility(View.GONE);		
			
			registerButtons(R.id.i_btn_submit_02);
			registerButtons(R.id.i_btn_submit_03);
			registerButtons(R.id.i_btn_submit_04);			
			
		}
		registerButtons(R.id.l_cancel);
		
		// Pressing Back acts like the cancel button.
		setBackbuttonRefButton(R.id.l_cancel);

		
		int mScreenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 이미지 처리
		FrameLayout background = (FrameLayout) findViewById(R.id.i_lay_bg);
		// Clears any frame added by an earlier prepare, so preparing the dialog again does not
		// stack backgrounds.
		background.removeAllViews();
		View backgroundLayout = inflater.inflate(R.layout.pop_common_bg, null);
		// The corner and edge images are scaled before the frame is attached.
		backgroundLayout = fitLayoutBg(backgroundLayout);
		background.addView(backgroundLayout);
		FrameLayout.LayoutParams bgLayout = (FrameLayout.LayoutParams) backgroundLayout.getLayoutParams();
		bgLayout.width = (int) (0.8 * mScreenWidth);
		// Height grows with the row count. On a 720 px wide screen the login case gives (3 × 0.14
		// + 0.4) × 720 = 590 px, the other case gives 1.1 × 720 = 792 px, and the width is 576 px.
		bgLayout.height = (int) ((buttonscall * 0.14 + 0.4) * mScreenWidth);
		backgroundLayout.setLayoutParams(bgLayout);
		
	}

	@Override
	public boolean handlePopupButtons(View v, int userdata, Object userdata2)
	{
		// Cancel builds no mail and goes straight to the base handler.
		if(v.getId() == R.id.l_cancel)
		{
		}
		else
		{
			boolean fbUser = false;
			String Fb_id = "";
			// The id source chosen at sign-in decides where the id comes from. Any value other
			// than PC, TW, FB or MX leaves the id as an empty string and fbUser false.
			String pk_kind = ResourcesUtil.loadStringPreference("pk_id_source", "");
			
			if("PC".equals(pk_kind))
			{
				// The id is produced by decrypting the client id from CommonServiceLocator with
				// Aes128CryptUtil.
				Fb_id = Aes128CryptUtil.decryptAes("REPLACE_WITH_KEY", CommonServiceLocator.getInstance().getCID());
			}
			else if("TW".equals(pk_kind) || "FB".equals(pk_kind) || "MX".equals(pk_kind))
			{
				// Falls back to "-1" when no fb_id preference is stored.
				Fb_id = ResourcesUtil.loadStringPreference("fb_id", "-1");
				fbUser = true;
			}
			
			// The visible label of the tapped button becomes the mail message, so changing a
			// button's string also changes the mail text.
			String message = ((Button)v).getText().toString();
			if(isFromLogin)
				getContext().startActivity(Util.getLoginInquiryMailIntent(message));
			else
				getContext().startActivity(Util.getSettingInquiryMailIntent(Fb_id, message, fbUser));
		}	
		// Runs for every button, including those that just started a mail activity; its result is
		// returned unchanged.
		return super.handlePopupButtons(v, userdata, userdata2);
	}


	/**
	 * Sizes text, padding and buttons in pixels as design size × screen width / 640. For example,
	 * on a 720 px screen, 28 × 1.125 gives 31 px text.
	 */
	private void fitLayout()
	{	

		((TextView) findViewById(R.id.i_txt_info)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * mFactorSW));
		((TextView) findViewById(R.id.i_txt_info)).setPadding(
				(int) (5.0 * mFactorSW), (int) (5.0 * mFactorSW), (int) (5.0 * mFactorSW), (int) (5.0 * mFactorSW));
		LayoutUtil.setHeight(LayoutType.LINEAR, findViewById(R.id.i_txt_info),
				(int) (190.0 * mFactorSW));
		
		// button layout 맞춤
		for (int i = R.id.i_btn_submit_01; i <= R.id.i_btn_submit_06; i++)
		{
			// The loop visits every integer id from i_btn_submit_01 to i_btn_submit_06, so it
			// relies on those ids being consecutive Button views.
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(i), 0, (int) (10.0 * mFactorSW), 0, 0, (int) (378 * mFactorSW), (int) (78 * mFactorSW));
			((Button) findViewById(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));
			((Button) findViewById(i)).setPadding(0, 0, 0, (int) (12.0 * mFactorSW));
		}
		
		// cancel button inner layout
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.l_cancel),
				(int) (378 * mFactorSW), (int) (78 * mFactorSW));
		((Button) findViewById(R.id.l_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));
		((Button) findViewById(R.id.l_cancel)).setPadding(0, 0, 0, (int) (12.0 * mFactorSW));
	}
	
	/**
	 * Scales the nine-patch-style frame pieces from screen width: top and side pieces are 3.44% of
	 * the width, bottom pieces 7.19% tall. On a 720 px screen that is 24 px and 51 px.
	 */
	private View fitLayoutBg(View backgroundLayout) {
		int mScreenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		// 상단 		
		ImageView topLeft = (ImageView) backgroundLayout.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLeft.getLayoutParams();
		int imageSize = (int)(0.0344 * mScreenWidth);
		params.width = imageSize;
		params.height = imageSize;
		topLeft.setLayoutParams(params);
		
		ImageView topMiddle = (ImageView) backgroundLayout.findViewById(R.id.bg_popup_mt);
		LinearLayout.LayoutParams params_mt =  (LinearLayout.LayoutParams) topMiddle.getLayoutParams();
		params_mt.height = imageSize;
		topMiddle.setLayoutParams(params_mt);
		
		ImageView topRight = (ImageView) backgroundLayout.findViewById(R.id.bg_popup_rt);
		LinearLayout.LayoutParams params_rt = (LinearLayout.LayoutParams) topRight.getLayoutParams();
		params_rt.width = imageSize;
		params_rt.height = imageSize;
		topRight.setLayoutParams(params_rt);
		
		// 중단
		ImageView midleLeft = (ImageView) backgroundLayout.findViewById(R.id.bg_popup_ml);
		LinearLayout.LayoutParams params_ml = (LinearLayout.LayoutParams) midleLeft.getLayoutParams();
		params_ml.width = imageSize; 
		midleLeft.setLayoutParams(params_ml);
		
		ImageView middleRight = (ImageView)backgroundLayout.findViewById(R.id.bg_popup_mr);
		LinearLayout.LayoutParams params_mr = (LinearLayout.LayoutParams) middleRight.getLayoutParams();
		params_mr.width = imageSize; 
		middleRight.setLayoutParams(params_mr);

		
		// 하단
		ImageView bottomLeft = (ImageView)backgroundLayout.findViewById(R.id.bg_popup_lb);
		LinearLayout.LayoutParams params_bl = (LinearLayout.LayoutParams) bottomLeft.getLayoutParams();
		params_bl.width = imageSize;
		// imageSize is reassigned here, so the bottom-left width above still uses the smaller
		// size, and every later use means the bottom height.
		imageSize = (int) (0.0719 * mScreenWidth);
		params_bl.height = imageSize;
		bottomLeft.setLayoutParams(params_bl);
		
		ImageView bottomMiddle = (ImageView)backgroundLayout.findViewById(R.id.bg_popup_mb);
		LinearLayout.LayoutParams params_mb = (LinearLayout.LayoutParams) bottomMiddle.getLayoutParams();
		params_mb.height = imageSize;
		bottomMiddle.setLayoutParams(params_mb);
		
		ImageView bottomRight = (ImageView)backgroundLayout.findViewById(R.id.bg_popup_rb);
		LinearLayout.LayoutParams params_br = (LinearLayout.LayoutParams) bottomRight.getLayoutParams();
		// The width is recomputed because imageSize now holds the bottom height.
		params_br.width = (int)(0.0344 * mScreenWidth);
		params_br.height = imageSize;
		bottomRight.setLayoutParams(params_br);

		
		return backgroundLayout;
	}
}
