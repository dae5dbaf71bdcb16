/*
 * Shows a portrait screen with the message from the "ba_mtnc_msg" intent extra, over an asset
 * background sized to screen width. The message is rendered as HTML in a WebView or as plain text
 * in a TextView. Closing does not finish the activity directly: it broadcasts "activity_finish",
 * and every receiver registered for that action finishes, this activity included. On restart it
 * rechecks maintenance through Util.checkMaintenance, stores the result in the
 * "pk_now_maintenance" preference, and moves to CoverActivity once maintenance is over. The Flurry
 * session runs from onStart to onStop.
 */
package kr.elbeza.minime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.startup.MaintenanceM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.Util;

@SuppressWarnings("deprecation")
public class MaintenanceActivity extends FragmentActivity {
	/**
	 * 일반 폰 적용 scale 값
	 */
	public final static double FONT_RATE = 0.0015625;	

	/**
	 * Registered in onCreate and unregistered in onDestroy. It ends this activity when
	 * "activity_finish" is broadcast.
	 */
	private BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MaintenanceActivity.this.finish();
		}
	};


	/**
	 * Decoded once and recycled in onDestroy.
	 */
	private Bitmap bg = null;

	/**
	 * 배경 asset 이미지 설정
	 * @param view view
	 * @param filename asset 파일 이름
	 */
	private void setBackgroundAssetFilename(View view, String filename) {
		try {
			// Decoding happens only while bg is null. If the asset cannot be opened, the stack
			// trace is printed and the view keeps its layout background.
			if(bg == null){
				InputStream in = getAssets().open(filename);
				try {
					bg = BitmapFactory.decodeStream(in);
					view.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
				} finally {
					in.close();
				}
			}
		}  catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//세로화면 모드 설정
		try		{	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	} 
		catch (Exception e)	{ }


		setContentView(R.layout.scr_act_maintenance);
		
		// 배경 이미지 설정
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathMaintenanceWithFileName("bg_maintenance"));
		
		//reciver 등록
		registerReceiver(closeAllReceiver, new IntentFilter("activity_finish"));

		
		// If there are no extras or the message is null, both message views keep their layout
		// visibility.
		Bundle bundle =this.getIntent().getExtras();
		if (bundle != null)
		{
			String jsonStr = bundle.getString("ba_mtnc_msg");
			TextView mtncMessage = (TextView) findViewById(R.id.i_txt_mtnc_message);

			WebView webview = (WebView) findViewById(R.id.i_web_message);

			if(jsonStr != null)
			{
				// Messages that start with "<html" go to the WebView and hide the TextView. Any
				// other message goes to the TextView and hides the WebView.
				if(jsonStr.startsWith("<html"))
				{
					// A blank page is loaded before the message HTML, which is then loaded with a
					// null base URL as UTF-8.
					webview.loadUrl("about:blank");
					webview.loadDataWithBaseURL(null, jsonStr,"text/html", "utf-8", null);
					
					mtncMessage.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
				}
				else
				{
					mtncMessage.setText(jsonStr);
					
					mtncMessage.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
				}
			}
		}		
		
		fitLayout();
	}


	@Override
	protected void onDestroy() {

		unregisterReceiver(closeAllReceiver);
		
		super.onDestroy();
		// The background drawable is cleared before recycle so the view no longer refers to the
		// recycled bitmap.
		if(bg != null){
			View backgroundView = findViewById(R.id.i_lay_background);
			if(backgroundView != null){
				backgroundView.setBackgroundDrawable(null);
			}
			bg.recycle();
			bg = null;
		}
	}

	@Override
	protected void onRestart() {
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener(){

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				//UI Thread에서 처리
				MaintenanceActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						MaintenanceM maintenanceInfo = (MaintenanceM) result.getResultData();

						boolean success = false;

						if(maintenanceInfo != null){
							success = maintenanceInfo.success;
						}

						// A null MaintenanceM leaves success false. That value is stored, and the
						// screen moves to CoverActivity.
						ResourcesUtil.saveBoolPreference("pk_now_maintenance", success);

						//점검중이 아닐경우 메인으로 이동
						if(success == false){

							Intent act_start = new Intent(MaintenanceActivity.this, CoverActivity.class);
							startActivity(act_start);
							finish();		
						}

					}
				});

			}
		};

		Util.checkMaintenance(MaintenanceActivity.this, listener);
		super.onRestart();
	}

	 @Override
	 protected void onStart() {
	 	super.onStart();
	 	FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	 	FlurryAgent.setLogEvents(true); //true == log event data publish to Flurry
	 	FlurryAgent.setLogEnabled(true);
	 	FlurryAgent.setLogLevel(Log.VERBOSE);
	 }
	
	@Override
	protected void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// The back key broadcasts the close-all action instead of finishing just this activity.
		closeMaintenance(null);
	}

	public void closeMaintenance(View view){

		//모든 액티비티 종료
		DebugManager.printLog("MyLog", "maintance view close  : app finish");
		// Every receiver registered for "activity_finish", closeAllReceiver included, finishes on
		// receiving this.
		Intent intent = new Intent("activity_finish");
		sendBroadcast(intent);		


	}


	/**
	 * 오브젝트 및 텍스트 사이즈 재설정
	 */
	private void fitLayout(){
		View currentView;

		double SCREEN_SCALE_FACTOR_SW;
		// When PC_Variables has no display metrics, the width is read from the default display
		// instead.
		if(PC_Variables.getDisplayMetrics(null) == null)
		{
			PC_Variables.MyDisplayMetrics display_metrics = new PC_Variables.MyDisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(display_metrics);

			// Every size below is a fraction of this pixel width. Example for 720 px: background
			// height 1278, close button 81 x 87, message area 582 x 541 with a top margin of 163,
			// message font 27 px.
			SCREEN_SCALE_FACTOR_SW = display_metrics.widthPixels;
		}
		else
		{
			SCREEN_SCALE_FACTOR_SW = PC_Variables.getDisplayMetrics(null).screenWidth;
		}


		{	//배경
			int img_h;
			currentView = findViewById(R.id.i_lay_background);
			android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentView.getLayoutParams();
			//배경 스케일에 따라 높이 조정
			img_h = (int)(SCREEN_SCALE_FACTOR_SW*1.775);

			lp.height = img_h;
			currentView.setLayoutParams(lp);		
		}
		
		{	//창닫기
			currentView = findViewById(R.id.i_btn_close);
			android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentView.getLayoutParams();
			lp.width = (int) (SCREEN_SCALE_FACTOR_SW*0.1125);
			lp.height = (int) (SCREEN_SCALE_FACTOR_SW*0.1219);
			currentView.setLayoutParams(lp);
		}
		
		{	//스크롤바
			int marginTop;
			int img_w;
			int img_h;
			currentView = findViewById(R.id.i_sv_message);
			android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentView.getLayoutParams();
			lp.width = (int) (SCREEN_SCALE_FACTOR_SW*0.8088);
			lp.height = (int) (SCREEN_SCALE_FACTOR_SW*0.7517);
			marginTop = (int) (SCREEN_SCALE_FACTOR_SW*0.2269);
			lp.setMargins(0, marginTop, 0, 0);
			currentView.setLayoutParams(lp);
			img_w = lp.width;
			img_h = lp.height;
			
			// 스크롤뷰의 LayoutParams를 웹뷰에도 사용
			lp = (FrameLayout.LayoutParams) currentView.getLayoutParams();
			currentView = findViewById(R.id.i_web_message);
			lp.width = img_w;
			lp.height = img_h;
			lp.setMargins(0, marginTop, 0, 0);
			currentView.setLayoutParams(lp);			
		}
		
		{	//점검안내 메시지
			TextView messageView = (TextView)findViewById(R.id.i_txt_mtnc_message);
			// FONT_RATE is 1/640, so the font is 24 px on a 640 px wide screen and scales with
			// width.
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_SCALE_FACTOR_SW * FONT_RATE * 24.0));				
		}

	}
}
