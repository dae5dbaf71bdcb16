/*
 * Shows a caution popup with an optional title, a body text and a single confirm button, which the
 * back key also maps to. A caller builds the data with makeBundle and passes it to prepare. The
 * constructor sizes every frame piece, text and button against a 640-pixel-wide design, scaled by
 * the current screen width.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

/**********************************************************************************************************************
 * Popup	공통 문구 팝업
 *********************************************************************************************************************/
public class CautionDialog extends AbstractCommonDialog
{
	// Constant
	public static final String DATA_KEY_S_TITLE    = "title";
	public static final String DATA_KEY_S_CONTENT  = "content";

	/**
	 * Scale from the 640-pixel design width to this screen. This field initializer runs after
	 * super(context) returns but before the rest of the constructor, so fitLayout already sees it.
	 * For example, 1080 / 640 = 1.6875, and a 22-pixel corner becomes (int)37.125 = 37.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F; 

	public CautionDialog(Context context)
	{
		super(context);
		
		// The layout has to be inflated first, because the button registration and fitLayout both
		// look up views in it by id.
		setContentView(R.layout.pop_caution);
		registerButtons(R.id.i_btn_confirm);
		setBackbuttonRefButton(R.id.i_btn_confirm);
		fitLayout();
	}
	
	@Override
	public void prepare(final Bundle data)
	{
		// With null data the method returns before super.prepare, so the base class gets nothing
		// and the texts from the layout stay as they are.
		if (data==null)
			return;
		
		super.prepare(data);
		// An empty or missing title leaves the title view's current text unchanged, while the
		// content is always overwritten, even with null.
		if (!TextUtils.isEmpty(data.getString(DATA_KEY_S_TITLE)))
		{
			((TextView)findViewById(R.id.i_txt_title)).setText(data.getString(DATA_KEY_S_TITLE));
		}
		((TextView)findViewById(R.id.i_txt_content)).setText(data.getString(DATA_KEY_S_CONTENT));
	}
	
	/**
	 * Packs title and content under the two keys that prepare reads back, so callers do not have
	 * to repeat the key strings.
	 */
	static public Bundle makeBundle(final String title, final String content)
	{
		Bundle bundle = new Bundle();
		
		bundle.putString(DATA_KEY_S_TITLE, title);
		bundle.putString(DATA_KEY_S_CONTENT, content);
		
		return bundle;
	}
	
	private void fitLayout()
	{
		// Each value is a design pixel times mFactorSW, truncated to int. At factor 1.0 the popup
		// gets left 12, top 18 and right 12 margins.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12.0*mFactorSW), (int)(18.0*mFactorSW), (int)(12.0*mFactorSW), 0);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), -100000, (int)(100.0*mFactorSW));
		// At factor 1.0 the title box is 572 x 76 with 20-pixel side margins, which adds up to 612
		// of the 640 design width.
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(572.0*mFactorSW), (int)(76.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(20.0*mFactorSW), 0, (int)(20.0*mFactorSW), 0);
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(35.0*mFactorSW));
		((TextView)findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(30.0*mFactorSW));
		findViewById(R.id.i_txt_content).setPadding((int)(10.0*mFactorSW), (int)(10.0*mFactorSW), (int)(10.0*mFactorSW), (int)(10.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22.0*mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72.0*mFactorSW), (int)(78.0*mFactorSW));
		// The right and bottom margins of the confirm button are negative, scaled like the other
		// values: -1 and -20 at factor 1.0.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), -100000, -100000, (int)(-1.0*mFactorSW), (int)(-20.0*mFactorSW));
	}
}
