/*
 * Shows a one-button terms reconfirm popup. Its confirm button is registered with the base class
 * and also passed to setBackbuttonRefButton. prepare tags the dialog with DID_POLICY_RECONFIRM and
 * scales the container and button from a 640-wide design.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * 약관 재확인 팝업
 */
public class PolicyReconfirmDialog extends AbstractCommonDialog {

	public PolicyReconfirmDialog(Context context) {
		super(context);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		setContentView(R.layout.pop_policy_reconfirm);
		registerButtons(R.id.i_btn_policy_reconfirm);
		setBackbuttonRefButton(R.id.i_btn_policy_reconfirm);
		userData = DID_POLICY_RECONFIRM;
		
		fitLayout();
	}
	
	/**
	 * 레이아웃 설정
	 */
	private void fitLayout()
	{
		// This reads the shared display metrics directly, without the WindowManager fallback that
		// PolicyAgreeDialog uses.
		double SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_policy_reconfirm), 
				(int)(SCR_WIDTH*618), (int)(SCR_WIDTH* 532));
		
		// 예 버튼
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_policy_reconfirm), 0, 0, 0,(int)(SCR_WIDTH * 80), 
				(int)(SCR_WIDTH * 452), (int)(SCR_WIDTH * 106));
		
	}
}
