/*
 * Shows a form for writing a new board post in the category passed as the "catid" intent extra.
 * onCreate first scales the header, the background frame and the content views from a
 * 640-pixel-wide design, then wires the comment field to a character counter and to the write
 * button. A click checks for blank text and for the per-category resubmit interval, then sends a
 * BbsThread request. On success it stores the post time for the category, hides the keyboard,
 * returns RESULT_OK and finishes; on failure it shows the server's error message in a dialog.
 */
package kr.elbeza.minime.activity.sub;

import android.content.Context;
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

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.StringUtil;

public class BoardSubWriteActivity extends AbstractActivity {
	/**
	 * Used only as the denominator of the counter text, so 12 typed characters show as "12/200".
	 */
	private static final int LIMIT_TEXT_COUNT = 200;

	/**
	 * Ratio of the screen width to the 640-pixel design width; every fit method multiplies design
	 * sizes by it. For example, a 1080-pixel-wide screen gives 1.6875, so the 122-pixel header
	 * becomes (int) 205.875 = 205 pixels.
	 */
	private double SCR_WIDTH = 0;

	/**
	 * Read once in onCreate; it becomes the request parameter, the key for the resubmit check and
	 * the key under which the post time is stored.
	 */
	private int catid;

	/**
	 * Scratch references that the fit methods reassign view by view; none of them holds state
	 * between calls.
	 */
	private FrameLayout fl;
	private RelativeLayout rl;
	private LinearLayout ll;
	private ListView lv;
	private Button bwrite;
	private TextView tv;
	private TextView tvtextcnt;
	private EditText etcomment;
	private Button btn;
	private ImageView iv;

	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams listFllp;

	private InputMethodManager imm;

	/**
	 * Posted when the comment is blank after trimming; the isFinishing guard keeps a dialog from
	 * opening on a closing activity.
	 */
	private Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing())
				showDialog(R.id.MODAL_DIALOG_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_error),
								getString(R.string.l_comment_err_1), 1,
								R.id.MODAL_DIALOG_DUMMY_MODAL_ID));
		}
	};

	/**
	 * Posted when checkBbsPostLimit refuses the post because the resubmit interval has not passed.
	 */
	private Runnable showBbsPostLimitAlert = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing())
				showDialog(R.id.MODAL_DIALOG_NOTIFICATION,
						NotificationDialog.makeBundle("", getString(R.string.l_board_post_limit_err)));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_comment_write);

		try {
			// Any exception from locking the orientation is swallowed so the rest of onCreate
			// still runs.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}

		// layout is designed for a 640px wide screen
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640d;

		// These must run after setContentView, because they look views up, and after SCR_WIDTH is
		// set, because they scale by it.
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView txt = (TextView) findViewById(R.id.i_txt_title);
		txt.setText(getString(R.string.l_title_write));

		Bundle b = getIntent().getExtras();
		// Bundle.getInt returns 0 when the "catid" key is absent.
		catid = b.getInt("catid");

		bwrite = (Button) findViewById(R.id.i_btn_write);
		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);

		etcomment.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do Nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled for any non-empty text, including spaces only; the click
				// handler rejects that case through the trim check.
				if (etcomment.getText().toString().length() > 0) {
					bwrite.setEnabled(true);
				} else {
					bwrite.setEnabled(false);
				}
				tvtextcnt.setText(s.length() + "/" + LIMIT_TEXT_COUNT);
			}
		});

		bwrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is empty after StringUtil.trimOnlySpace gets the error dialog, and no
				// request is sent.
				if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString()))) {
					runOnUiThread(etcommentInvalid);
				}
				else {
					// The interval check runs before any request, so a refused post never shows
					// the loading indicator.
					if(!checkBbsPostLimit(catid)){
						runOnUiThread(showBbsPostLimitAlert);
						return;
					}
					BbsThread t = new BbsThread("/rpc/social/bbs/thread/add");
					t.addParam("catid", catid);
					// The untrimmed text is sent as typed.
					t.addParam("text", etcomment.getText().toString());
					// The result is handled inside runOnUiThread, so view, dialog and finish calls
					// run on the UI thread whichever thread delivers the result.
					t.setCompleteListener(new PocketColonyListener(BoardSubWriteActivity.this, false) {
						@Override
						public void onComplete(final JsonResultModel result, final Object status) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (result.success) {
										PocketColonyDirector.getInstance().getUserInfo()
												.setEventBadge(result.getUserInfo().getEventBadge());
										DebugManager.printLog("eventBadgeTEST", " SEND MODULE_BBS_THREAD_ADD EVENT BADGE === " + (result.getUserInfo().getEventBadge() ? " true " : " false "));

										// Storing the time now means the next checkBbsPostLimit
										// for this category measures from this post.
										PocketColonyDirector.getInstance().setBbsPostTime(catid, System.currentTimeMillis());
										imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
										setResult(RESULT_OK);
										finish();
									}
									else {
										if (!isFinishing())
											showDialog(R.id.MODAL_DIALOG_NOTIFICATION,
													NotificationDialog.makeBundle("",
															ErrorMessageUtil.makeErrorMessage(result)));
									}
									// Runs in both branches, so the loading indicator is cleared
									// after success as well as after an error.
									showLoading(false, null);
								}
							});
						}
					});
					t.start();
					// The loading indicator is shown right after the request starts; the
					// completion callback above hides it again.
					showLoading(true, "");
				}
			}
		});
	}

	/**
	 * Returns true when posting is allowed. A user type of "S" always passes. Otherwise it
	 * compares the whole seconds since this category's stored post time with bbs_resubmit. For
	 * example, a post 30 s ago with bbs_resubmit 60 gives diff 30, so the result is false. A
	 * negative diff, meaning the stored time lies after the current clock, is allowed.
	 */
	private boolean checkBbsPostLimit(int catid) {
		String userType = PocketColonyDirector.getInstance().getUserType();
		if (userType != null && "S".equals(userType)) {
			return true;
		}
		else {
			long lastPostTime = PocketColonyDirector.getInstance().getBbsPostTime(catid);
			// Integer division truncates, so 59.9 s counts as 59.
			long diff = (System.currentTimeMillis() - lastPostTime) / 1000;

			DebugManager.printLog("------------------- checkBbsPostLimit catid = " + catid + " lastPostTime =" + lastPostTime + " term = " + PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit + " diff = " + diff + " ---------------------");
			if (diff >= PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit)
				return true;
			else
				return diff < 0 ? true : false;
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the default back handling closes the activity.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	public void onBtnBack(View v) {
		// Routes through onBackPressed, so the keyboard is hidden the same way as with the
		// hardware back key.
		onBackPressed();
	}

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
	 * Sets the header to 122 design pixels high and sizes the title image from the bitmap's own
	 * pixel size times SCR_WIDTH. It places the back button and the write button at fixed design
	 * coordinates; the write button starts at 502 and is 120 wide, so it ends at 622 of 640.
	 */
	private void fitLayoutHeader() {
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122 * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		BitmapDrawable bm = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		// The title image is sized only when the drawable resolves.
		if (bm != null) {
			iv = (ImageView) findViewById(R.id.i_board_title);

			Bitmap bmi = bm.getBitmap();
			int bmheight = bmi.getHeight();
			int bmwidth = bmi.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (10 * SCR_WIDTH),
					-100000, -100000, (int) (bmwidth * SCR_WIDTH),
					(int) (bmheight * SCR_WIDTH));
		}

		btn = (Button) findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (18 * SCR_WIDTH),
				(int) (10 * SCR_WIDTH), (int) (70 * SCR_WIDTH), (int) (74 * SCR_WIDTH));

		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (502 * SCR_WIDTH),
				(int) (10 * SCR_WIDTH), (int) (120 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
	}

	/**
	 * Sizes the pieces of the framed background. The corners are fixed at 22×22 on top and 22×46
	 * at the bottom, while each edge piece gets only its cross dimension, so it stretches along
	 * the other. The whole frame keeps a 15-pixel margin on the left, right and bottom.
	 */
	private void fitLayoutContentBg() {
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (15 * SCR_WIDTH), 0, (int) (15 * SCR_WIDTH), (int) (15 * SCR_WIDTH));
		ll.setLayoutParams(fllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Sizes the title text, the 250-pixel content frame with its 561-wide background pieces, the
	 * comment field and the counter. Text sizes are set in raw pixels, so they scale with screen
	 * width; 34 × 1.6875 gives (int) 57.375 = 57 pixels.
	 */
	private void fitLayoutContents() {
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (560 * SCR_WIDTH);
		lllp.height = (int) (68 * SCR_WIDTH);
		lllp.setMargins((int) (40 * SCR_WIDTH), (int) (25 * SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * SCR_WIDTH));

		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (250 * SCR_WIDTH);
		lllp.setMargins((int) (40 * SCR_WIDTH), (int) (16 * SCR_WIDTH), (int) (39 * SCR_WIDTH), 0);
		fl.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (23 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (24 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		etcomment.setPadding((int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH), (int) (20 * SCR_WIDTH));
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * SCR_WIDTH));

		tv = (TextView) findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.topMargin = (int) (10 * SCR_WIDTH);
		lllp.rightMargin = (int) (41 * SCR_WIDTH);
		lllp.bottomMargin = (int) (55 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));
	}

}
