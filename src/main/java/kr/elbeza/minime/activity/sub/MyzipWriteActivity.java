/*
 * Screen for writing one text post. It scales a fixed layout to the device width, tracks typed
 * text to enable the write button and update a character counter, and on click sends the text with
 * the omid extra through a MyBbsThread request. The three fit methods run first in onCreate and
 * share the scratch layout fields ll, fl, lllp, fllp, tv and iv, each reassigned per view. A
 * successful reply returns RESULT_OK to the caller and closes; a failed one shows a notification
 * dialog and leaves the text in place to try again.
 */
package kr.elbeza.minime.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.social.MyBbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.StringUtil;

public class MyzipWriteActivity extends AbstractActivity {

	/**
	 * Ratio of screen width to a 640-pixel design width; every layout size below is a design-pixel
	 * value times this ratio, truncated to int. Example: a 1080-pixel screen gives 1.6875, so 122
	 * design pixels become 205.
	 */
	private double SCR_WIDTH = 0;

	/**
	 * Used here only as the denominator of the counter text, e.g. 37/200.
	 */
	private static final int LIMIT_TEXT_COUNT = 200;

	private LinearLayout ll;
	private RelativeLayout rl;
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private ImageView iv;
	private Button btn;

	private ListView lv;
	private FrameLayout.LayoutParams listFllp;

	private EditText etcomment;
	private TextView tvtextcnt;
	private Button bwrite;

	/**
	 * Id read from the omid intent extra and sent with the request; 0 when the extra is absent.
	 */
	private int omid;
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_comment_write);

		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		catch (Exception e) {
		}

		// Must precede the fit calls, which all read this ratio; the trailing dot forces floating
		// division so screens under 640 pixels give a fraction instead of 0.
		SCR_WIDTH = PC_Variables.getDisplayMetrics( this ).screenWidth/640.;

		// fit layout
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		Intent intent = getIntent();
		omid = intent.getIntExtra("omid", 0);

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		TextView tvTitle = (TextView)findViewById(R.id.i_txt_title);
		tvTitle.setText(this.getString(R.string.l_title_write));

		// button
		bwrite = (Button) findViewById( R.id.i_btn_write );

		// edit comment
		etcomment = (EditText) findViewById( R.id.i_edit_comment );

		// textview count
		tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);

		// textwatcher
		etcomment.addTextChangedListener(
			new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any non-empty text enables the button, even spaces only; the click handler
					// rejects that case.
					if (etcomment.getText().toString().length() > 0) {
						bwrite.setEnabled( true );
					} 
					else {
						bwrite.setEnabled( false );
					}

					// s.length() counts every character, spaces and line breaks included.
					tvtextcnt.setText(s.length() + "/" + MyzipWriteActivity.LIMIT_TEXT_COUNT);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			}
		);

		// BUTTON EVENT[write button]
		bwrite.setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// trimOnlySpace strips spaces before the emptiness check, so input of three
					// spaces shows the error dialog instead of sending.
					if( StringUtil.isEmptyString( StringUtil.trimOnlySpace( etcomment.getText().toString() ) ) ) {
						MyzipWriteActivity.this.runOnUiThread( etcommentInvalid );
					} 
					else {

						// The untrimmed text is what gets sent, so leading and trailing spaces
						// reach the server.
						final MyBbsThread thread = new MyBbsThread( "/rpc/social/mybbs/thread/add" );
						thread.addParam( "omid", omid );
						thread.addParam( "text", MyzipWriteActivity.this.etcomment.getText().toString() );
						thread.setCompleteListener(
							new PocketColonyListener(MyzipWriteActivity.this, false) {

								@Override
								public void onComplete(final JsonResultModel result, Object object) {
									// Views and dialogs must be touched on the UI thread, so all
									// reply handling is posted there.
									MyzipWriteActivity.this.runOnUiThread(
										new Runnable() {

											@Override
											public void run() {

												if (result.isSuccess()) {
													// Keyboard is hidden before finish so it does not
													// stay open over the previous screen.
													imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);

													// Reports RESULT_OK to the activity that started
													// this one for a result.
													MyzipWriteActivity.this.setResult(RESULT_OK);
													MyzipWriteActivity.this.finish();
												} 
												else {
													// Skips the dialog once the activity is closing,
													// since a dialog cannot be shown on a finishing
													// activity.
													if (!isFinishing()) {
														showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
													}
												}

												// Runs on both branches, hiding the loading overlay
												// turned on when the request started.
												showLoading(false, null);
											}
										}
									);
								}
							}
						);

						thread.start();
						// The overlay stays up until the reply callback turns it off at the end of
						// its run.
						showLoading(true, "");
					}
				}
			}
		);
	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard first when a view is taking text input, then leaves as normal.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}

		super.onBackPressed();
	}

	/**
	 * Takes a View, the signature Android needs for click handlers named in layout XML, and goes
	 * through the same back path.
	 */
	public void onBtnBack(View view) {
		onBackPressed();
	}

	/**
	 * Same keyboard handling as onBackPressed before the base close runs.
	 */
	@Override
	public void onClose(View v) {
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}

		super.onClose(v);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shown when the trimmed text is empty; posted via runOnUiThread from the click handler and
	 * skipped once the activity is finishing.
	 */
	private final Runnable etcommentInvalid = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(MyzipWriteActivity.this.getString(R.string.l_error), MyzipWriteActivity.this.getString(R.string.l_comment_err_1), 1, 37748));
			}
		}
	};

	/**
	 * Sets the title bar to 122 design pixels tall and places the title image, back button and
	 * write button inside it.
	 */
	private void fitLayoutHeader() {

		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122. * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		// Sizes the title image from its bitmap's pixel dimensions, so a 300x60 bitmap on a
		// 1080-pixel screen becomes 506x101.
		if (bd != null) {

			iv = (ImageView) findViewById(R.id.i_board_title);
			Bitmap bm = bd.getBitmap();
			int height = bm.getHeight();
			int width = bm.getWidth();

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (10. * SCR_WIDTH), -100000, -100000,
						(int) (SCR_WIDTH * width), (int) (SCR_WIDTH * height)); 
		}

		btn = (Button)findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (18. * SCR_WIDTH), (int) (10. * SCR_WIDTH), (int) (70. * SCR_WIDTH),	(int) (74. * SCR_WIDTH));
		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn,	(int) (502. * SCR_WIDTH), (int) (10. * SCR_WIDTH),	(int) (120. * SCR_WIDTH), (int) (78. * SCR_WIDTH));
	}

	/**
	 * Sizes a nine-part background frame with 15-pixel outer margins on left, right and bottom:
	 * top corners 22 square, bottom corners 22 wide by 46 tall, top and bottom edges matching
	 * those heights, side edges 22 wide.
	 */
	private void fitLayoutContentBg() {

		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int)(15.*SCR_WIDTH), 0, (int) (15. * SCR_WIDTH), (int) (15. * SCR_WIDTH));
		ll.setLayoutParams(fllp);

		// left top
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		lllp.height = (int) (22. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// center top
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// right top
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		lllp.height = (int) (22. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// left middle
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// right middle
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// left bottom
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		lllp.height = (int) (46. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// center bottom
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// right bottom
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22. * SCR_WIDTH);
		lllp.height = (int) (46. * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Sizes the title text, the 250-tall content box with its three 561-wide background strips,
	 * the edit field's padding and font, and the counter's margins and font.
	 */
	private void fitLayoutContents() {

		// title text
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (560. * SCR_WIDTH);
		lllp.height = (int) (68. * SCR_WIDTH);
		lllp.setMargins((int) (40. * SCR_WIDTH), (int)(25. * SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		// Pixel units skip the system's scaled-pixel conversion so text scales with SCR_WIDTH like
		// the views; 34 design pixels at 1080 gives 57.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34. * SCR_WIDTH));

		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (250. * SCR_WIDTH);
		lllp.setMargins((int) (40. * SCR_WIDTH), (int) (16. * SCR_WIDTH), (int) (39. * SCR_WIDTH), 0);
		fl.setLayoutParams(lllp);

		// center top
		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561. * SCR_WIDTH);
		lllp.height = (int) (23. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// center middle
		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// center bottom
		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561. * SCR_WIDTH);
		lllp.height = (int) (24. * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// edit comment
		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		int margin = (int) (20. * SCR_WIDTH);
		etcomment.setPadding(margin, margin, margin, margin);
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));

		// textview count
		tv = (TextView) findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.topMargin = (int)(10 * SCR_WIDTH);
		lllp.rightMargin = (int)(41 * SCR_WIDTH);
		lllp.bottomMargin = (int)(55 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * SCR_WIDTH));
	}
}
