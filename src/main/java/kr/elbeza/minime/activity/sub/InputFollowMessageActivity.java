/*
 * Lets the user write a short message for a friend request to the FriendM.FriendItem passed in the
 * starting intent, then sends it after a confirmation dialog. onCreate reads the friend, scales
 * the views through fitLayout against a 640-pixel-wide design, and caps the input at 42
 * characters. The send button opens a two-button confirmation tagged REQ_SEND_REQUEST. Its
 * positive button reaches handlePopupButtons, which calls FriendThread.request and then shows a
 * success dialog tagged REQ_CONFIRMED or a failure dialog on the UI thread. A click in the
 * REQ_CONFIRMED dialog sets RESULT_OK and finishes the activity.
 */
package kr.elbeza.minime.activity.sub;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.StringUtil;

public class InputFollowMessageActivity extends AbstractSubActivity {

	private static final String TAG = "InputFollowMessageActivity";

	/**
	 * Ratio of the device screen width to the 640-pixel design width. Every size, margin and text
	 * size in fitLayout is multiplied by it and truncated to int. It stays 0 unless onCreate finds
	 * a friend.
	 */
	private double SCR_WIDTH = 0;

	/**
	 * Set in onCreate from the "ba_user_info" extra. handleButtons and the request callback read
	 * its nickname and mid, so those paths assume onCreate did not return early.
	 */
	private FriendM.FriendItem friend;

	/**
	 * Request codes passed to NotificationDialog.makeBundle and received back in
	 * handlePopupButtons, which branches on them.
	 */
	public static final int REQ_SEND_REQUEST = 1;
	public static final int REQ_CONFIRMED = 3;

	public InputFollowMessageActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_input_follow_message);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}

		Bundle bundle = getIntent().getExtras();

		// With no extras or no friend, onCreate returns before fitLayout and the view setup, so
		// the layout keeps its XML sizes and the editText field stays unset.
		if (bundle == null) 
			return ;

		friend = (FriendM.FriendItem) bundle.getSerializable("ba_user_info");

		if (friend == null) 
			return ;

		// For a 1080-pixel-wide screen this is 1080 / 640 = 1.6875, so the 120-unit title bar
		// becomes (int) 202.5 = 202 pixels.
		SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(InputFollowMessageActivity.this).screenWidth / 640;

		fitLayout();

		TextView i_txt_receiver = (TextView) findViewById(R.id.i_txt_receiver);
		// The f_receiver format string is filled with the friend's nickname.
		i_txt_receiver.setText(getString(R.string.f_receiver, friend.nickname));

		EditText i_edt_input = (EditText) findViewById(R.id.i_edt_input);
		// setFilters replaces the whole filter array, so any filters declared in the layout are
		// dropped and only the 42-character limit applies.
		i_edt_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(42) });
	}

	/**
	 * Scratch fields that fitLayout reuses for each view it resizes. Only editText is read later,
	 * by onBackPressed, for the window token used to hide the keyboard.
	 */
	private FrameLayout frameLayout;
	private FrameLayout.LayoutParams frameLayoutParams;

	private LinearLayout linearLayout;
	private LinearLayout.LayoutParams linearLayoutParams;

	private ImageView imageView;
	private TextView textView;
	private Button button;
	private EditText editText;

	/**
	 * Multiplies design-pixel values by SCR_WIDTH to size and place the title bar, its two
	 * buttons, the popup frame, the text views and the input box. Each cast of getLayoutParams has
	 * to match the parent layout type in the XML, so changing a container in the layout means
	 * changing the cast here. Must run after setContentView and after SCR_WIDTH is set.
	 */
	private void fitLayout() {

		/** 타이틀 **/
		frameLayout = (FrameLayout) findViewById(R.id.i_lay_title);
		linearLayoutParams = ((LinearLayout.LayoutParams) frameLayout.getLayoutParams());
		linearLayoutParams.height = (int)(120 * SCR_WIDTH);

		frameLayout.setLayoutParams(linearLayoutParams);
		
		// The title image is sized from its own bitmap pixel dimensions times SCR_WIDTH, so it
		// scales with the rest of the screen.
		BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.title_poketomo);
		if (bitmap != null) {
			imageView = (ImageView) findViewById(R.id.title_follow);
			int h = bitmap.getBitmap().getHeight();
			int w = bitmap.getBitmap().getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imageView, -100000, (int) (10 * SCR_WIDTH), -100000, -100000, (int) (w * SCR_WIDTH), (int) (h * SCR_WIDTH));
		}

		button = (Button) findViewById(R.id.i_btn_backe);
		frameLayoutParams = ((FrameLayout.LayoutParams) button.getLayoutParams());
		frameLayoutParams.width = (int)(70 * SCR_WIDTH);
		frameLayoutParams.height = (int)(74 * SCR_WIDTH);
		frameLayoutParams.leftMargin = (int)(18 * SCR_WIDTH);
		frameLayoutParams.topMargin = (int)(10 * SCR_WIDTH);
		button.setLayoutParams(frameLayoutParams);

		//보내기
		button = (Button) findViewById(R.id.i_btn_write);
		frameLayoutParams = ((FrameLayout.LayoutParams) button.getLayoutParams());
		frameLayoutParams.width = (int)(120 * SCR_WIDTH);
		frameLayoutParams.height = (int)(78 * SCR_WIDTH);
		frameLayoutParams.leftMargin = (int)(503 * SCR_WIDTH);
		frameLayoutParams.topMargin = (int)(10 * SCR_WIDTH);

		button.setLayoutParams(frameLayoutParams);


		// The popup background gets 15-unit side and bottom margins and no top margin.
		linearLayout = (LinearLayout) findViewById(R.id.bg_popuplist);
		frameLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
		frameLayoutParams.setMargins((int)(15 * SCR_WIDTH), 0, (int)(15 * SCR_WIDTH), (int)(15 * SCR_WIDTH));
		linearLayout.setLayoutParams(frameLayoutParams);


		// Eight border pieces of the popup frame follow. Corners get a fixed width and height, top
		// and bottom edges only a height, and left and right edges only a width, so their other
		// dimension comes from the layout.
		imageView = (ImageView) findViewById(R.id.bg_popuplist_lt);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		linearLayoutParams.height = (int)(22 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_mt);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.height = (int)(22 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_rt);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		linearLayoutParams.height = (int)(22 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_ml);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_mr);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_lb);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		linearLayoutParams.height = (int)(46 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_mb);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.height = (int)(46 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_popuplist_rb);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(22 * SCR_WIDTH);
		linearLayoutParams.height = (int)(46 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);



		textView = (TextView) findViewById(R.id.i_txt_title);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.width = (int)(560 * SCR_WIDTH);
		linearLayoutParams.height = (int)(68 * SCR_WIDTH);
		linearLayoutParams.setMargins((int)(40 * SCR_WIDTH), (int)(25 * SCR_WIDTH), (int)(40 * SCR_WIDTH), 0);
		textView.setLayoutParams(linearLayoutParams);
		// Text sizes are given in raw pixels, so they follow SCR_WIDTH like the boxes instead of
		// the system font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * SCR_WIDTH));
		textView.setText(R.string.l_input_follow_message);



		//받는사람
		textView = (TextView) findViewById(R.id.i_txt_receiver);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.width = (int)(560 * SCR_WIDTH);
		linearLayoutParams.height = (int)(50 * SCR_WIDTH);
		linearLayoutParams.setMargins((int)(40 * SCR_WIDTH), (int)(17 * SCR_WIDTH), (int)(40 * SCR_WIDTH), 0);
		textView.setLayoutParams(linearLayoutParams);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * SCR_WIDTH));
		textView.setPadding((int)(20 * SCR_WIDTH), 0, (int)(20 * SCR_WIDTH), 0);

		

		
		// The content box keeps its width from the layout and gets only margins. The three
		// background slices inside it are fixed at 561 units wide.
		frameLayout = (FrameLayout) findViewById(R.id.lay_content);
		linearLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		linearLayoutParams.setMargins((int)(40 * SCR_WIDTH), (int)(7 * SCR_WIDTH), (int)(40 * SCR_WIDTH), 0);
		frameLayout.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_content_top);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(561 * SCR_WIDTH);
		linearLayoutParams.height = (int)(23 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_content_mid);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(561 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		imageView = (ImageView) findViewById(R.id.bg_content_bottom);
		linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearLayoutParams.width = (int)(561 * SCR_WIDTH);
		linearLayoutParams.height = (int)(24 * SCR_WIDTH);
		imageView.setLayoutParams(linearLayoutParams);

		
		editText = (EditText) findViewById(R.id.i_edt_input);
		editText.setPadding((int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));

		// The intro text below the input carries a 47-unit bottom margin that ends the popup's
		// content.
		textView = (TextView) findViewById(R.id.input_intro);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.width = (int)(560 * SCR_WIDTH);
		linearLayoutParams.height = (int)(50 * SCR_WIDTH);
		linearLayoutParams.setMargins((int)(40 * SCR_WIDTH), (int)(7 * SCR_WIDTH), (int)(40 * SCR_WIDTH), (int)(47 * SCR_WIDTH));
		textView.setLayoutParams(linearLayoutParams);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(17 * SCR_WIDTH));
	}

	@Override
	public void handleButtons(View target) {
		// For the send button, input that is empty after StringUtil.trimOnlySpace gets a
		// notification and nothing is sent. Otherwise a two-button confirmation tagged
		// REQ_SEND_REQUEST is shown, with the friend stored under "userdata2".
		if (target.getId() == R.id.i_btn_write) {
			EditText i_edt_input = (EditText) findViewById(R.id.i_edt_input);
			String str = i_edt_input.getText().toString();
			if (TextUtils.isEmpty(StringUtil.trimOnlySpace(str))) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
						"", 
						getString(R.string.m_cant_empty_request_message)));
				return ;
			}

			Bundle b = new Bundle();
			b = NotificationDialog.makeBundle(
					getString(R.string.l_send_friend_request), 
					getString(R.string.f_send_friend_request, friend.nickname)
					, 2, REQ_SEND_REQUEST);
			b.putSerializable("userdata2", friend);

			// No dialog is shown once the activity is finishing.
			if (isFinishing() == false) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
			}
		}
		else if (target.getId() == R.id.i_btn_backe) {
			onBackPressed();
		}
		// The superclass receives every click, including the two handled above.
		super.handleButtons(target);
	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard before leaving. The token comes from the editText field that
		// fitLayout sets.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText()) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	@Override
	protected void handlePopupButtons(View target, int requestCode, Object userData) {
		switch (requestCode) {
		case REQ_SEND_REQUEST : {
			DebugManager.printLog("---------------- REQ_SEND_REQUEST ---------------");
			// Only the positive button starts the request. Any other button in this dialog gets
			// nothing here beyond the superclass call.
			if (target.getId() == R.id.i_btn_positive) {
				showLoading(true, getString(R.string.m_friend_sending_request));

				EditText i_edt_input = (EditText) findViewById(R.id.i_edt_input);
				// The untrimmed text is sent, not the trimmed form used for the empty check.
				String str = i_edt_input.getText().toString();

				// The listener's work is posted with runOnUiThread because it updates views and
				// shows dialogs.
				FriendThread.request(friend.mid, str, new PocketColonyListener(InputFollowMessageActivity.this, false) {

					@Override
					protected void onComplete(final JsonResultModel result, final Object userData) {
						InputFollowMessageActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bundle b = null;

								// The loading indicator is hidden first, whatever the outcome.
								showLoading(false, null);
								if (result.isSuccess()) {
									b = NotificationDialog.makeBundle(
											getString(R.string.l_send_friend_request), 
											getString(R.string.m_friend_request_sent), 
											1, REQ_CONFIRMED);
								}
								else {
									DebugManager.printLog("---------------- result  ecode = "+result.getEcode()+" message = "+result.getMessage()+"  ---------------");
									// A server message longer than one character is shown as it
									// is. Otherwise a local text is picked by error code: ecode
									// 9002 gives m_friend_request_over_fail_me, and any other code
									// gives the generic failure text.
									if (result.getMessage() != null && result.getMessage().length() > 1) {
										b = NotificationDialog.makeBundle(
												getString(R.string.l_friend_request_sent_fail), 
												result.getMessage());
									}
									else {
										String comment = null;
										if (result.getEcode() == 9002) {
											comment = getString(R.string.m_friend_request_over_fail_me);
										}
										else if (result.getEcode() == 9002) {
											comment = getString(R.string.m_friend_request_over_fail_other, friend.nickname);
										}
										else {
											comment = getString(R.string.m_friend_request_sent_fail);
										}

										b = NotificationDialog.makeBundle(
												getString(R.string.l_friend_request_sent_fail), 
												comment);
									}
								}

								// The activity may have finished while the request was in flight,
								// and then no dialog is shown.
								if (isFinishing() == false) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
								}
							}
						});
					}
				});
			}
		}
		break;
		// Any button in the success dialog ends this screen with RESULT_OK for the caller.
		case REQ_CONFIRMED : {
			setResult(RESULT_OK);
			finish();
		}
		}
		super.handlePopupButtons(target, requestCode, userData);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
