/*
 * Shows a terms-agreement popup whose agree and disagree buttons are handed to the base class
 * through registerButtons. A separate read button asks the owner activity to open a web dialog
 * with the terms link. prepare sets the inherited userData to DID_POLICY_AGREE and then sizes the
 * views from a 640-wide design.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * 약관 동의 팝업
 */
public class PolicyAgreeDialog extends AbstractCommonDialog {
	private String TAG = PolicyAgreeDialog.class.getSimpleName();
	
	public PolicyAgreeDialog(Context context) {
		super(context);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		setContentView(R.layout.pop_policy_agree);
		// Only agree and disagree go through the base class. The read button gets its own listener
		// below and does not close or answer this dialog.
		registerButtons(R.id.i_btn_policy_agree, R.id.i_btn_policy_disagree);
		
		// 자세히 보기 버튼
		findViewById(R.id.i_btn_policy_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebDialog(getString(R.string.l_link_term));	// 폴리시팝업(웹) 표시
			}
		});
		// Tags this dialog through the inherited userData field with the DID_POLICY_AGREE id.
		userData = DID_POLICY_AGREE;

		fitLayout();
	}

	/**
	 * 웹팝업
	 * @param url 웹팝업에서 보여줄 URL
	 */
	private void showWebDialog(String url) {
		// The web dialog reads its address from the "url" key. showDialog needs the owner
		// activity, so this dialog must have been created with an owner activity set.
		Bundle data = new Bundle();
		data.putString("url", url);
		getOwnerActivity().showDialog(DID_WEB_BROWSER, data);
	}
	
	/**
	 * 레이아웃 설정
	 */
	private void fitLayout()
	{
		double SCR_WIDTH = 0;
		// When the shared display metrics are unavailable, this falls back to the default display
		// width from WindowManager. Both paths divide by 640.
		if(PC_Variables.getDisplayMetrics(null) != null) {
			SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		} else {
			WindowManager mWindowManager = (WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE));
			SCR_WIDTH = mWindowManager.getDefaultDisplay().getWidth() / 640.0F;
		}
		
		// On a 720-wide screen the factor is 1.125, so the 618x742 container becomes 695x834.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_policy_agree), 
				(int)(SCR_WIDTH*618), (int)(SCR_WIDTH* 742));
		
		// 자세히 보기
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_policy_read), 
				0,(int)(SCR_WIDTH * 30), (int)(SCR_WIDTH * 222), (int)(SCR_WIDTH * 40));
		
		// 아니오 버튼
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_policy_disagree), 0, 0, 0,(int)(SCR_WIDTH * 60), 
				 (int)(SCR_WIDTH * 412), (int)(SCR_WIDTH * 104));
		
		// 예 버튼
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_policy_agree), 0, 0, 0,(int)(SCR_WIDTH * 170), 
				(int)(SCR_WIDTH * 452), (int)(SCR_WIDTH * 106));

		
	}
}
