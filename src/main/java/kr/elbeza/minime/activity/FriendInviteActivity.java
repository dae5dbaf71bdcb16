/*
 * Presents an invite-a-friend screen offering LINE, SMS, mail and store-review invitations, all of
 * which depend on two server results. onCreate scales the layout to screen width and starts
 * checkFromServer, which loads the guide text and then the user's invite code. Once the code
 * arrives it enables the four buttons and saves the code as a preference. onClick ignores taps
 * until both results are present and then routes each button to its handler. Dialog answers come
 * back through handlePopupButtons and are told apart by the userdata numbers 37705, 37706 and
 * 37707 that the handlers put in their dialog bundles.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationVariableDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

public class FriendInviteActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Intent extra keys under which the guide text and invite code are passed to
	 * CommonListActivity for the SMS and mail list screens.
	 */
	public static final String INVATE_DATA = "invate_data";
	public static final String MYCODE_DATA = "mycode_data";

	private ImageCacheManager cacheManager;

	/**
	 * Both stay null until checkFromServer's callbacks set them, and every invite path reads them.
	 */
	private EventM.InvitaionGuideTextResultData mguide;
	private EventM.InvitaionMyCodeResultData mcode;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_invite);

		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
		
		fitLayout();

		cacheManager = ImageCacheManager.getInstance();
		
		checkFromServer();

		//イベント・ボタンの設定
		findViewById(R.id.i_btn_line_invite).setOnClickListener(this);
		findViewById(R.id.i_btn_sms_invite).setOnClickListener(this);
		findViewById(R.id.i_btn_mail_invite).setOnClickListener(this);
		findViewById(R.id.i_btn_review_invite).setOnClickListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so each visible period of the screen forms one
		// analytics session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(0, R.anim.ani_exit);
	}
	
	@Override
	protected void handlePopupButtons(View view, int id, Object param) {
		// 37705: review invite, 37706: market URL notice, 37707: mail type selection
		if (id == 37705){

			// Copies the invite code to the clipboard, then shows a one-button notice. Its
			// userdata 37706 brings that button's press back to this method.
			if (view.getId() == R.id.i_btn_positive){ 
				ClipboardUtil.setText(this,mcode.mycode);
				Bundle bundle = NotificationVariableDialog.makeBundle("", getString(R.string.m_goto_google_play_body));
				bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_goto_google_play_btn)});
				bundle.putStringArray("buttonTags", new String[]{"ok"});
				bundle.putInt("userdata", 37706);
				if (!isFinishing()) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, bundle);
				}
			}
			// Returning here keeps review dialog answers away from the parent handler.
			return;
		}else if(id == 37706){
			
			// Reports the review invite to the server and opens the review page at once, without
			// waiting for the reply.
			EventThread.invitaionMargetReview(new PocketColonyListener(this, false) {
				@Override
				protected void onComplete(JsonResultModel result, Object param) {
					if (result.isSuccess()) {
						if (param != null) {
							EventM.InvitationMarketReviewResultData data = (EventM.InvitationMarketReviewResultData) param;
							int dona = data.dona;
						}
					}
				}
			});
			Util.goToReviewPage( this);
			

			return ;			
		}else if (id == 37707){
			// Tags come from the buttonTags set in onInviteViaEmailButtonClick. "cancel" matches
			// neither branch and only reaches the parent handler below.
			String sTag = (String)view.getTag();
			if (sTag.equals("direct")){
				sendInviteMailWithoutAddr();
			}
			else if (sTag.equals("select")){
				Intent intent = new Intent(this, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.EMAIL_LIST);
				intent.putExtra(INVATE_DATA, mguide);
				intent.putExtra(MYCODE_DATA, mcode);
				startActivity(intent);
			}
		}
		// Reached for 37707 answers and for any id not handled above.
		super.handlePopupButtons(view, id, param);
	}


	/**
	 * Runs the two requests in sequence: the invite-code request is started inside the guide-text
	 * callback whether or not that one succeeded. The buttons are enabled only when a code
	 * arrives, and the loading indicator is hidden after the second reply in every case. A failure
	 * therefore leaves mcode null, and onClick keeps ignoring taps.
	 */
	private void checkFromServer(){


		// Declared final so the nested callbacks can reach the buttons.
		final Button lineInvate = (Button) findViewById(R.id.i_btn_line_invite);
		final Button smsInvate = (Button) findViewById(R.id.i_btn_sms_invite);
		final Button mailInvate = (Button) findViewById(R.id.i_btn_mail_invite);
		final Button reviewInvate = (Button) findViewById(R.id.i_btn_review_invite);

		showLoading(true, "");

		EventThread.invitaionGuideText(new PocketColonyListener(this, false) {
			@Override
			public void onComplete(JsonResultModel result, Object param) {
				runOnUiThread(new Runnable() {
					public void run() {

						if ( result.isSuccess() ){

							if ( param != null ){
								mguide = (EventM.InvitaionGuideTextResultData) param;
							}
						}
					}
				});
				
				EventThread.invitaionMyCode(new PocketColonyListener(FriendInviteActivity.this, false) {
					@Override
					public void onComplete(JsonResultModel result, Object param) {
						runOnUiThread( new Runnable() {
							public void run() {
								if ( result.isSuccess() ){

									if ( param != null ){
										mcode = (EventM.InvitaionMyCodeResultData) param;
										
										lineInvate.setEnabled(true);
										smsInvate.setEnabled(true);
										mailInvate.setEnabled(true);
										reviewInvate.setEnabled(true);
										
										// Saved under the key "pk_invite_code" so the code
										// outlives this screen.
										ResourcesUtil.saveStringPreference("pk_invite_code",
												mcode.mycode);
									}
								}
								showLoading(false, null);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Shows the guide text in a caution dialog. Does nothing until the guide has loaded.
	 */
	public void showNotice(View v){

		if (mguide == null){
			DebugManager.printLog("showNotice() mguide == null");
			return;
		}

		if (!isFinishing()){
			showDialog (AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_title_invitation),mguide.guide));
		}
	}

	@Override
	public void onClick(View v) {
		// Both guards run before any feedback, so taps made while loading is unfinished play no
		// sound and do nothing.
		if (mguide == null){
			DebugManager.printLog("onInvate() mguide == null");
			return;
		}

		if (mcode == null){
			DebugManager.printLog("onInvate() mcode == null");
			return;
		}

		//ボタンの各種処理
		SoundEffectManager.getInstance ().playSoundEffects(0);

		switch (v.getId()){
			case R.id.i_btn_line_invite:	onInviteViaLineButtonClick();	break;
			case R.id.i_btn_sms_invite:		onInviteViaSmsButtonClick();	break;
			case R.id.i_btn_mail_invite:	onInviteViaEmailButtonClick();	break;
			case R.id.i_btn_review_invite:	onReviewButtonClick();	break;
		}
	}

	
	private void sendInviteMailWithoutAddr(){
		String title = mguide.title;
		title = title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname );


		DebugManager.printLog("debug03","mail text: "+mguide.mailbody);

		String msg = mguide.mailbody;
		msg = msg.replace("%@さん",PocketColonyDirector.getInstance().getMyUserProfile().nickname + "さん");
		msg = msg.replaceAll("%@", mcode.mycode);

		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("plain/text");
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		mailIntent.putExtra(Intent.EXTRA_TEXT, msg);

		startActivity(mailIntent);
	}
	
	/**
	 * Every size is a fraction of screen width. On a 720-pixel screen the header is 0.1906 × 720 =
	 * 137 pixels high, and each invite button is 607 × 105 pixels with a 10-pixel gap below it.
	 */
	private void fitLayout() {
		int layoutWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout topFrame = (FrameLayout)findViewById(R.id.i_lay_common_list_header_plus);
		LinearLayout.LayoutParams topFramellp = (LinearLayout.LayoutParams) topFrame.getLayoutParams();
		topFramellp.height = (int) (layoutWidth * 0.1906);
		topFrame.setLayoutParams(topFramellp);
		
		ImageView titleImg = (ImageView)findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams titleImgllp = (FrameLayout.LayoutParams) titleImg.getLayoutParams();
		titleImgllp.width = (int) (layoutWidth * 0.5469);
		titleImgllp.height = (int) (layoutWidth * 0.1063);
		titleImgllp.setMargins(0, (int) (layoutWidth * 0.0078), 0, 0);
		titleImg.setLayoutParams(titleImgllp);
		
		Button closeBtn = (Button)findViewById(R.id.i_btn_close_all);
		FrameLayout.LayoutParams closeBtnllp = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
		closeBtnllp.width = (int)(layoutWidth * 0.1125);
		closeBtnllp.height = (int)(layoutWidth * 0.1219);
		closeBtnllp.setMargins(0, (int)(layoutWidth * 0.0156), (int)(layoutWidth * 0.0297), 0);
		closeBtn.setLayoutParams(closeBtnllp);
		
		Button imgNotice = (Button)findViewById(R.id.i_btn_notice);
		FrameLayout.LayoutParams imgNoticellp = (FrameLayout.LayoutParams) imgNotice.getLayoutParams();
		imgNoticellp.width = (int)(layoutWidth * 0.1094);
		imgNoticellp.height = (int)(layoutWidth * 0.1156);
		imgNoticellp.setMargins((int)(layoutWidth * 0.0281), (int)(layoutWidth * 0.0156), 0, 0);
		imgNotice.setLayoutParams(imgNoticellp);

		ImageView mainImg = (ImageView)findViewById(R.id.i_img_top);
		RelativeLayout.LayoutParams mainImgllp = (RelativeLayout.LayoutParams) mainImg.getLayoutParams();
		mainImgllp.width = (int)(layoutWidth * 0.9594);
		mainImgllp.height = (int)(layoutWidth * 0.5188);
		mainImg.setLayoutParams(mainImgllp);
		

		int buttonWidth = (int) (layoutWidth * 0.8438);
		int buttonHeight =(int) (layoutWidth * 0.1469);
		int buttonMargin = (int) (layoutWidth * 0.0140);
		
		Button lineBtn = (Button)findViewById(R.id.i_btn_line_invite);
		LinearLayout.LayoutParams lineBtnllp = (LinearLayout.LayoutParams) lineBtn.getLayoutParams();
		lineBtnllp.width = buttonWidth;
		lineBtnllp.height = buttonHeight;
		lineBtnllp.setMargins(0, 0, 0, buttonMargin);
		lineBtn.setLayoutParams(lineBtnllp);

		Button smsBtn = (Button)findViewById(R.id.i_btn_sms_invite);
		LinearLayout.LayoutParams smsBtnllp = (LinearLayout.LayoutParams) smsBtn.getLayoutParams();
		smsBtnllp.width = buttonWidth;
		smsBtnllp.height = buttonHeight;
		smsBtnllp.setMargins(0, 0, 0, buttonMargin);
		smsBtn.setLayoutParams(smsBtnllp);

		Button emailBtn = (Button)findViewById(R.id.i_btn_mail_invite);
		LinearLayout.LayoutParams emailBtnllp = (LinearLayout.LayoutParams) emailBtn.getLayoutParams();
		emailBtnllp.width = buttonWidth;
		emailBtnllp.height = buttonHeight;
		emailBtnllp.setMargins(0, 0, 0, buttonMargin);
		emailBtn.setLayoutParams(emailBtnllp);

		Button reviewBtn = (Button)findViewById(R.id.i_btn_review_invite);
		LinearLayout.LayoutParams reviewBtnllp = (LinearLayout.LayoutParams) reviewBtn.getLayoutParams();
		reviewBtnllp.width = buttonWidth;
		reviewBtnllp.height = buttonHeight;
		reviewBtnllp.setMargins(0, 0, 0, buttonMargin);
		reviewBtn.setLayoutParams(reviewBtnllp);
	}
	
	//イベント・ボタンの設定

	private void onInviteViaLineButtonClick() {
		// Fills the message with the invite code and the store URL. If Util.inviteViaLine returns
		// false, the LINE store page is opened instead.
		String msg = getString(R.string.m_invate_07,
				mcode.mycode, PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
		boolean result = Util.inviteViaLine(this, msg);
		if (! result) {
			Util.goToLineMarketPage(this);
		}
	}
	/**
	 * Opens the phone-number list with the guide and the code attached under INVATE_DATA and
	 * MYCODE_DATA.
	 */
	private void onInviteViaSmsButtonClick(){
		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PHONENUMBER_LIST);
		intent.putExtra(INVATE_DATA, mguide);
		intent.putExtra(MYCODE_DATA, mcode);
		startActivity(intent);
	}

	/**
	 * Offers three choices: send directly, pick from a list, or cancel. These tags are what
	 * handlePopupButtons compares for userdata 37707.
	 */
	private void onInviteViaEmailButtonClick() {		
		Bundle bundle = NotificationVariableDialog.makeBundle("",
				getString(R.string.l_invite_mail_pop_title));
		String[] buttonTags = new String[]{"direct", "select", "cancel"};
		bundle.putStringArray("buttonNames", new String[]{
					getString(R.string.l_invite_mail_pop_btn_1),
					getString(R.string.l_invite_mail_pop_btn_2),
					getString(R.string.l_cancel)});
		bundle.putStringArray("buttonTags", buttonTags);
		bundle.putInt("userdata", 37707);
		// the back button acts as the last ("cancel") button
		bundle.putInt("backbuttonIndex", buttonTags.length - 1);
		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, bundle);
		}
	}
	
	/**
	 * userdata 37705 routes the dialog's answer to the first branch of handlePopupButtons, and the
	 * invite code travels along as userdata2.
	 */
	private void onReviewButtonClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("userdata", 37705);
		bundle.putSerializable("userdata2", mcode.mycode);
		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_INVITE_REVIEW,bundle);
		}
	}
}
