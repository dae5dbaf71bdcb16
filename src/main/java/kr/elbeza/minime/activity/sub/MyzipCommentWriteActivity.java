/*
 * Builds a screen for writing a comment and posting it to "/rpc/social/mybbs/comment/add".
 * onCreate scales every view from a 640-pixel-wide design to the real screen width, reads omid and
 * tno from the intent extras, and wires the text box to the write button and a character counter.
 * A click on write either shows an error dialog for blank input or calls fetchCommentAdd.
 * fetchCommentAdd runs a MyBbsThread whose completion callback returns to the UI thread, then
 * either finishes with RESULT_OK or shows the server error. The back and close paths hide the soft
 * keyboard before handing off to the superclass.
 */
package kr.elbeza.minime.activity.sub;

import android.app.Activity;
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
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.StringUtil;

public class MyzipCommentWriteActivity extends AbstractActivity
{
	 
	private FrameLayout fl;
	private LinearLayout ll;
	private RelativeLayout rl ;
	private ListView lv;
	public static final double FONT_RATE = 0.039;
	private Button btn,bwrite;
	private TextView tv;
	TextView tvtextcnt;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp ;
	private FrameLayout.LayoutParams fllp ;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams listFllp ;
	/**
	 * Ratio of the real screen width to the 640-pixel design width; each design size is multiplied
	 * by it and truncated to int.
	 */
	private double  SCR_WIDTH = 0.0;
	EditText etcomment;
	InputMethodManager imm;
	
	private int omid;
	private int tno;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scr_act_comment_write);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch (Exception e) { }
		
		// Example: a 1080-pixel-wide screen gives 1080/640 = 1.6875, so the 122-pixel header
		// becomes (int) 205.875 = 205.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth/640.0;
		
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		TextView tvtitle = (TextView) findViewById(R.id.i_txt_title);
		tvtitle.setText(getString(R.string.l_comment_title));
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key reads as 0.
		omid = getIntent().getExtras().getInt("omid");
		tno = getIntent().getExtras().getInt("tno");
		
		bwrite = (Button) findViewById(R.id.i_btn_write);
		etcomment = (EditText)findViewById(R.id.i_edit_comment);
		tvtextcnt = (TextView)findViewById(R.id.i_text_cnt);
		
		etcomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
			
			// Enables write only while the box holds at least one character, and shows the length
			// against LIMIT_TEXT_COUNT, e.g. "12/200"; the counter displays the length but does
			// not cut the text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(etcomment.getText().length() > 0)
				{
					bwrite.setEnabled(true);
				}
				else
				{
					bwrite.setEnabled(false);
				}
				tvtextcnt.setText(s.length()+"/"+LIMIT_TEXT_COUNT);
			}
		});
		
		bwrite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Text made only of spaces still enables the button through the watcher, so this
				// check is what stops it before any request is sent.
				if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString())))
				{
					// The click already runs on the UI thread, so runOnUiThread runs the dialog
					// runnable at once.
					runOnUiThread(etcommentInvalid);
				}
				else
				{
					fetchCommentAdd();
				}
			}
		});
	}
	
	private Runnable etcommentInvalid = new Runnable()
	{
		@Override
		public void run()
		{
			// Showing a dialog on a finishing activity is skipped so no dialog is attached to a
			// closing window.
			if (!isFinishing())
			{
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_2), 1, 37748));
			}
		}
	};
	
	/**
	 * Sends the untrimmed text; the trimmed copy is used only for the blank check in the click
	 * handler.
	 */
	private void fetchCommentAdd()
	{
		MyBbsThread mt = new MyBbsThread("/rpc/social/mybbs/comment/add");
		mt.addParam("omid", omid);
		mt.addParam("tno", tno);
		mt.addParam("text", etcomment.getText().toString());
		
		// Only onCompleteAction does work; the deprecated onComplete override is left empty.
		mt.setCompleteListener(new PocketColonyListener(this, false)
		{
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel result, Object model)
			{}

			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				 
				// View, dialog and finish calls are moved onto the UI thread here because the
				// completion may be delivered from the request thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						if (result.success) 
						{
							// Hides the keyboard before finish so it does not stay open over the
							// previous screen.
							if (imm != null && imm.isAcceptingText()) { // 키보드 감춤
						        imm.hideSoftInputFromWindow(etcomment.getWindowToken(),0);
			    		    }
							
				        	// RESULT_OK tells the caller that a comment was added; a failed
				        	// request leaves the screen open and sets no result.
				        	setResult(Activity.RESULT_OK);
				        	finish();
						}
						else
						{
							if (!isFinishing())
							{
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
						
						// Runs in both branches, so the loading indicator started in
						// fetchCommentAdd is always turned off, even after finish().
						showLoading(false, "");
					}
				});
			}
		});
		
		// If the completion arrives on another thread, its posted runnable waits until this method
		// returns, so showLoading(true) here takes effect before the callback's
		// showLoading(false).
		mt.start();
		showLoading(true, "");
	} 
	
	/**
	 * Used only in the counter text.
	 */
	private static final int LIMIT_TEXT_COUNT = 200;
	
	
	@Override
	public void onBackPressed()
	{
		// Hides the keyboard first; isAcceptingText avoids a call when no input is connected.
		if (imm != null && imm.isAcceptingText()) { // 키보드 감춤
	        imm.hideSoftInputFromWindow(etcomment.getWindowToken(),0);
		 }
		
		super.onBackPressed();
	}


	/**
	 * Routes the header back button through onBackPressed so it also hides the keyboard.
	 */
	public void onBtnBack(View v)
	{
		onBackPressed();
	}
	
	@Override
	public void onClose(View view)
	{
		// Same keyboard handling as onBackPressed, for the close path provided by
		// AbstractActivity.
		if (imm != null && imm.isAcceptingText()) { // 키보드 감춤
	        imm.hideSoftInputFromWindow(etcomment.getWindowToken(),0);
		 }
		
		super.onClose(view);
	}
	
	@Override
	protected void onStart() { super.onStart(); }

	@Override
	protected void onStop() { super.onStop(); }
	
	/**
	 * Sizes the header strip, title image, back button and write button from design pixels times
	 * SCR_WIDTH.
	 */
	private void fitLayoutHeader()
	{
		// 타이틀 레이아웃
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int)(122 * SCR_WIDTH);
		fl.setLayoutParams(lllp);
		
		// The title image takes its size from the bitmap's own pixel dimensions, scaled, so with a
		// ratio of 1.6875 a 200-pixel-wide bitmap is shown 337 pixels wide.
		BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		
		if(bitmap != null)
		{
			iv = (ImageView) findViewById(R.id.i_board_title);
			Bitmap bm =  bitmap.getBitmap(); 
			int height = bm.getHeight();
			int width = bm.getWidth();
			
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, iv, -100000, (int) (10.0 * SCR_WIDTH), -100000, -100000, (int) (width * SCR_WIDTH), (int) (height * SCR_WIDTH));
		}
		
		btn = (Button)findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn,(int) ( 18 * SCR_WIDTH),  (int) (10 * SCR_WIDTH), (int) (70 * SCR_WIDTH), (int) (74 * SCR_WIDTH));
		
		// The field btn is reused; this is the same view later stored in bwrite, so only its
		// position and size are set here.
		btn = (Button)findViewById(R.id.i_btn_write);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btn,(int) (502 * SCR_WIDTH),  (int) (10 * SCR_WIDTH), (int) (120 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
	}
	
	/**
	 * Scales the framed background: corner pieces are 22 by 22, the top and middle edge pieces get
	 * only the thickness matching their edge, and the bottom row is 46 high.
	 */
	private void fitLayoutContentBg()
	{
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		
		fllp =  (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int)(15.0*SCR_WIDTH), 0,
				(int)(15.0*SCR_WIDTH),
				(int)(15.0*SCR_WIDTH));
		ll.setLayoutParams(fllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(22.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height =(int)( 22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(22.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(46.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int)(46.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH); 
		lllp.height = (int)(46.0*SCR_WIDTH); 
		iv.setLayoutParams(lllp);
	}
	
	/**
	 * Text sizes use COMPLEX_UNIT_PX so they scale with SCR_WIDTH like the layout; e.g. 34 ×
	 * 1.6875 becomes 57 pixels.
	 */
	private void fitLayoutContents()
	{
		//타이틀
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (560 * SCR_WIDTH);
		lllp.height = (int) (68 * SCR_WIDTH);
		
		lllp.setMargins((int)(40.0*SCR_WIDTH), (int)(25.0*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(34.0*SCR_WIDTH));
		
		//백그라운드 
		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height =(int)(250.0* SCR_WIDTH);
		lllp.setMargins((int)(40.0*SCR_WIDTH), 
				(int)(16.0*SCR_WIDTH), 
				(int)(39.0*SCR_WIDTH), 
				0);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		lllp.height = (int)(23.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		lllp.height = (int)(24.0* SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
		//내용입력
		etcomment = (EditText) findViewById(R.id.i_edit_comment);
		etcomment.setPadding((int)(20.0*SCR_WIDTH), (int)(20.0*SCR_WIDTH), (int)(20.0*SCR_WIDTH), (int)(20.0*SCR_WIDTH));
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30.0*SCR_WIDTH));
		
		tv = (TextView) findViewById(R.id.i_text_cnt);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// Only three margins are set; the left margin keeps its value from the layout resource.
		lllp.topMargin = (int) (10.0 * SCR_WIDTH);
		lllp.rightMargin = (int) (41.0 * SCR_WIDTH);
		lllp.bottomMargin = (int) (55.0 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(26.0*SCR_WIDTH));
	}
}
