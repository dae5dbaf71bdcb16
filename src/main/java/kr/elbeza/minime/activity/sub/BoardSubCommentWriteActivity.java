/*
 * Shows a screen for writing a comment on one board thread, identified by the catid and tno
 * extras, and posts the text to the server. onCreate scales every header, frame and content view
 * against a 640-pixel-wide design. It then wires a text watcher that toggles the write button and
 * updates the counter, and a click handler that starts a BbsThread. The thread's completion
 * callback moves to the UI thread. On success it closes the screen with RESULT_OK; otherwise it
 * shows an error dialog. Either way it hides the loading overlay. The back and close paths hide
 * the soft keyboard before leaving.
 */
package kr.elbeza.minime.activity.sub;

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
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.StringUtil;

public class BoardSubCommentWriteActivity extends AbstractActivity {

	/* SCR_WIDTH - 해상도에 따른 변수 */
	private double SCR_WIDTH = 0f;

	/* Layout */
	private FrameLayout fl;
	private LinearLayout ll;
	private RelativeLayout rl;

	/* View */
	private TextView tv;
	private ImageView iv;
	private Button btn;
	private ListView lv;

	/* Layout Param */
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams fllp;

	private FrameLayout.LayoutParams listFllp;

	private int catid;
	private int tno;

	EditText etcomment;
	TextView tvtextcnt;
	private Button bwrite;
	/**
	 * Used in this class only to format the counter label; the input length is not checked against
	 * it here.
	 */
	private static final int LIMIT_TEXT_COUNT = 200;
	InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_comment_write);
		try {
			// Any exception from locking portrait orientation is swallowed so the rest of setup
			// still runs.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
		// Every layout size below is a design value times this factor. For example, a
		// 1080-pixel-wide screen gives 1.6875, so the 122-unit header becomes 205 pixels after the
		// int cast.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		/* Header */
		fitLayoutHeader();

		/* Content - Background */
		fitLayoutContentBg();

		/* Content - Contents */
		fitLayoutContents();

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// getExtras() must not be null here. A missing key makes getInt return 0 rather than fail.
		catid = this.getIntent().getExtras().getInt("catid");
		tno = this.getIntent().getExtras().getInt("tno");

		TextView title = (TextView) findViewById(R.id.i_txt_title);
		title.setText(getString(R.string.l_comment_title));
		bwrite = (Button) findViewById(R.id.i_btn_write);

		etcomment = (EditText) findViewById(R.id.i_edit_comment);

		tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);

		etcomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text still enables the button; the click handler rejects that
				// case separately.
				if (etcomment.getText().toString().length() > 0) {
					bwrite.setEnabled(true);
				} else {
					bwrite.setEnabled(false);
				}
				// The counter counts raw characters, including spaces. For example, twelve
				// characters show as 12/200.
				tvtextcnt.setText(s.length() + "/" + LIMIT_TEXT_COUNT);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		bwrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Spaces are trimmed before the emptiness test, so a comment of only spaces shows
				// the invalid-comment dialog instead of being sent. onClick already runs on the UI
				// thread, so runOnUiThread executes the runnable at once.
				if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString()))) {
					runOnUiThread(etcommentInvalid);
				} else {

					// The untrimmed text is sent together with the thread ids taken from the
					// intent extras.
					BbsThread thread = new BbsThread("/rpc/social/bbs/comment/add");
					thread.addParam("catid", catid);
					thread.addParam("tno", tno);
					thread.addParam("text", etcomment.getText().toString());
					// onComplete is left empty; all result handling happens in onCompleteAction.
					thread.setCompleteListener(new PocketColonyListener(BoardSubCommentWriteActivity.this, false) {

						@Override
						protected void onComplete(JsonResultModel result, Object data) {

						}

						@Override
						public void onCompleteAction(final JsonResultModel result) {
							// View, result and dialog calls are posted to the UI thread, so they
							// work whichever thread delivers the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (result.isSuccess()) {
										imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
										setResult(RESULT_OK);
										finish();
									} else if (!isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
									// Runs after both branches, so the overlay is cleared on
									// success and on failure.
									showLoading(false, null);
								}
							});
						}

					});
					thread.start();
					// The overlay is shown after start. The completion runnable is posted to the
					// UI thread, which this click handler is still using, so it cannot run before
					// this call returns.
					showLoading(true, "");
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard only when it is currently accepting input, before normal back
		// handling finishes the screen.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	/**
	 * Sends the header back button through onBackPressed so it hides the keyboard the same way.
	 */
	public void onBtnBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClose(View view) {
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onClose(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* 배경 타이틀 및 게시판 타이틀 */
	private void fitLayoutHeader() {
		/* 배경 타이틀 */
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		// Header frame height is 122 design units.
		lllp = (LinearLayout.LayoutParams) (fl.getLayoutParams());
		lllp.height = (int) (122f * SCR_WIDTH);
		fl.setLayoutParams(lllp);
		/* 게시판 타이틀 */
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);

		if (drawable != null) {
			iv = (ImageView) findViewById(R.id.i_board_title);

			// The title image keeps its bitmap's own pixel size, scaled by the same factor, with a
			// 10-unit top margin.
			Bitmap bitmap = drawable.getBitmap();
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv, -100000, (int) (10 * SCR_WIDTH), -100000,
					-100000, (int) (width * SCR_WIDTH), (int) (height * SCR_WIDTH));
		}
		btn = (Button) findViewById(R.id.i_btn_back_header);
		// The back button sits at design position (18, 10) with size 70 by 74.
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn, (int) (18 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (70 * SCR_WIDTH),
				(int) (74 * SCR_WIDTH));

		btn = (Button) findViewById(R.id.i_btn_write);
		// The write button starts at x 502 and is 120 wide, so its right edge lands at 622 of the
		// 640-unit design.
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn, (int) (502 * SCR_WIDTH), (int) (10 * SCR_WIDTH),
				(int) (120 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
	}

	/* 레이아웃 배경 */
	private void fitLayoutContentBg() {
		/* 레이아웃 배경 - 중심 */
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) (ll.getLayoutParams());
		// The popup frame is inset 15 units on the left, right and bottom, with no top margin.
		fllp.setMargins((int) (15 * SCR_WIDTH), 0, (int) (15 * SCR_WIDTH), (int) (15 * SCR_WIDTH));
		ll.setLayoutParams(fllp);

		/* 레이아웃 배경 - 좌상단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		// The eight border pieces form a frame around the popup. Corners get both dimensions,
		// while edge pieces fix only the dimension across the border. The top row is 22 units, and
		// the side columns are 22 wide.
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 중앙상단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 우상단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 좌중앙 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 우중앙 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 좌하단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		// The bottom row is taller than the top one, at 46 units against 22.
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 중앙하단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 레이아웃 배경 - 우하단 */
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/* 컨텐츠 영역 (타이틀, 입력창 및 글자 수) */
	@SuppressWarnings("deprecation")
	private void fitLayoutContents() {
		/* 타이틀 */
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) (tv.getLayoutParams());
		lllp.width = (int) (560 * SCR_WIDTH);
		lllp.height = (int) (68 * SCR_WIDTH);
		lllp.setMargins((int) (40 * SCR_WIDTH), (int) (25 * SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		// The size is given in pixels because it is already scaled; a scaled-pixel unit would
		// scale it a second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * SCR_WIDTH));

		/* 컨텐츠 상하 배경 - 컨텐츠 */
		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) (fl.getLayoutParams());
		// The content frame is 250 units tall, with slightly unequal side margins of 40 and 39.
		lllp.height = (int) (250 * SCR_WIDTH);
		lllp.setMargins((int) (40 * SCR_WIDTH), (int) (16 * SCR_WIDTH), (int) (39 * SCR_WIDTH), 0);
		fl.setLayoutParams(lllp);

		/* 컨텐츠 - 상단바 */
		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (23 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 컨텐츠 - 중앙 */
		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (561 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		/* 컨텐츠 - 하단바 */
		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) (iv.getLayoutParams());
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (24 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		// Text size uses pixels for the same reason as the title.
		etcomment.setPadding((int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH));
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * SCR_WIDTH));

		tv = (TextView) findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams) (tv.getLayoutParams());
		// The counter's margins are set one by one, leaving its left margin unchanged.
		lllp.topMargin = (int) (10 * SCR_WIDTH);
		lllp.rightMargin = (int) (41 * SCR_WIDTH);
		lllp.bottomMargin = (int) (55 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

	}

	private Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			// Same isFinishing guard as the server error path. The dialog uses the generic error
			// title with the invalid-comment message.
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error),
						getString(R.string.l_comment_err_2), 1, 37748));
			}
		}
	};

}
