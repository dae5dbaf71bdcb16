/*
 * Shows the user's invitation code and lets them copy it. getBody builds the layout, scaling its
 * text and button sizes by mFactorSW, and initList plays the slide-in animation and starts the
 * code request. The request's callback runs on the UI thread and either stores the result in model
 * and writes the code into tvcode, or shows an error. copyMyCode reads model, so it depends on
 * that request having succeeded.
 */
package kr.elbeza.minime.activity.list;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;

@SuppressLint("NewApi")
public class SettingMyCodeHandler extends AbstractBaseListUIHandler {
	public final static int FONT_SIZE=25;
	/**
	 * Result of the last successful code request; null until one arrives.
	 */
	private EventM.InvitaionMyCodeResultData model;
	private TextView tvcode;

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mycode);
	}

	@Override
	public View getBody(View v) {
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		
		FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_mycode, null);
		// Sizes are design units times mFactorSW, e.g. FONT_SIZE 25 becomes 50 px and the code box
		// 168 px tall at a factor of 2.0.
		int height = (int) (84 * mFactorSW);
		int fontsize = (int) (FONT_SIZE * mFactorSW);
		// 마이코드 란 타이틀
		TextView tv = (TextView) layout.findViewById(R.id.i_lb_txt_code);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		
		// 마이코드 텍스트 사각형
		tvcode = (TextView) layout.findViewById(R.id.i_txt_code);
		tvcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, tvcode, height);

		// 마이코드 안내문
		tv = (TextView) layout.findViewById(R.id.i_lb_mycode_notice);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

		Button btn = (Button) layout.findViewById(R.id.i_btn_copy);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btn, (int) (602 * mFactorSW), (int) (92 * mFactorSW));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyMyCode();
			}
		});
		return layout;
	}
	@Override
	public View getFooter() {
		return null;
	}
	@Override
	public View getBottom() {
		return null;
	}
	@Override
	public void initList(ListView list, Bundle savedInstanceState) {
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		
		// Looks the code view up again from the activity before the request fills it.
		tvcode = (TextView) findViewById(R.id.i_txt_code);
		
		_getCode();
	}
	
	@Override
	public boolean handleButtons(View v) {
		return false;
	}
	
	@Override
	public boolean onBackPressed() {
		this.finish();
		// The exit animation mirrors the slide-in used in initList.
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		return true;
	}
	
	private void _getCode() {
		EventThread.invitaionMyCode(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel model) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure an error dialog is shown and model keeps its previous value;
						// the loading indicator is hidden in both cases.
						if (model.success) {
							SettingMyCodeHandler.this.model = (EventM.InvitaionMyCodeResultData) model.getResultData();
							tvcode.setText(SettingMyCodeHandler.this.model.mycode);
						}
						else {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		// Loading is shown after the request is queued, and the callback hides it on the UI
		// thread.
		showLoading(true, "");
	}
	
	@SuppressLint("NewApi")
	public void copyMyCode(){
		// Any exception from the copy, including the one raised while model is still null, ends
		// the method without the confirmation dialog.
		try {
			ClipboardUtil.setText(getActivity(), model.mycode);
		} catch (Exception e) {
			return;
		}
        
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	@Override
	public void finalize(){}
	@Override
	public View getTop() {return null;}
}
