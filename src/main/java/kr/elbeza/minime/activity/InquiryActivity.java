/*
 * Shows either the FAQ page or the inquiry page, picked by the "faq" boolean extra, in a WebView
 * that is built in code and placed in a layout scaled from the screen width. After each page
 * finishes loading, loadJS turns the app and user details gathered by getAppInfo into JSON. It
 * URL-encodes that JSON and passes it to the page's setFormVal function. The back, forward and
 * refresh buttons follow the WebView's history and loading state. The page's file inputs open an
 * image picker, and its result returns through onActivityResult under request code 37750. finish
 * destroys the WebView and tells native code to show its menu.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;

/**
 * Silences the lint warning for enabling JavaScript, which loadJS needs in order to call
 * setFormVal.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InquiryActivity extends AbstractActivity {
	public Button 		btnBack = null;
	public Button 		btnForward = null;
	public Button 		btnRefresh = null;
	public TextView 	txtTitle = null;
	private WebView 	wv = null;
	/**
	 * Holds the page's pending file-upload callback between openFileChooser and onActivityResult.
	 * It is cleared once delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	
	private JSAppInfo	jsAppInfo = null;
	
	/**
	 * Close is ignored while a page is loading, as tracked by now_loading.
	 */
	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(now_loading)
				return;
			onClose(null);
			
		}
	};
	
	/**
	 * Serialized by JsonUtil.makeJson for the page. getAppInfo fills only appid, colonian, mycode
	 * and version.
	 */
	public class JSAppInfo {
		public String	appid;
		public String 	email;
		public String 	mycode;			// 초대코드
		public String 	colonian;		// 닉네임
		public String 	model;
		public String 	os;
		public String 	version;
		public String 	no;
		
		@Override
		public String toString() {
			return "JSAppInfo [appid=" + appid + ", email=" + email
					+ ", mycode=" + mycode + ", colonian=" + colonian
					+ ", model=" + model + ", os=" + os + ", version="
					+ version + ", no=" + no + "]";
		}
	}

	public static final String 	DATA_KEY_S_TITLE = "title";
	/**
	 * Intent extra key. When true, the FAQ URL is loaded instead of the inquiry URL.
	 */
	public static final String	DATA_KEY_B_FAQ = "faq";
	private boolean 			isFaq = false;

	private LinearLayout mll;

	private ProgressBar loading;

	/**
	 * Set in onPageStarted and cleared in onPageFinished. It blocks the close button mid-load.
	 */
	boolean now_loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scr_act_inquiry);
		
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) { };		
		
		if(getIntent() != null)
		{
			isFaq = getIntent().getBooleanExtra(DATA_KEY_B_FAQ, false);
		}
		
		// Must run before setWebView, because it assigns loading and txtTitle, which the WebView
		// callbacks use.
		fitLayout();
		
		setButtons();
		setWebView();
	}
	
	private void setButtons()
	{
		Button close = (Button)findViewById(R.id.i_btn_close);
		
		close.setOnClickListener(onCloseClickListener);
		
		btnBack = (Button)findViewById(R.id.i_btn_back);
		
		// The history buttons start disabled until checkHistoryButton sees history to move
		// through.
		btnBack.setEnabled(false);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wv.canGoBack())
				{
					wv.goBack();
				}
			}
		});
		
		btnForward = (Button)findViewById(R.id.i_btn_forward);

		btnForward.setEnabled(false);
		
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wv.canGoForward())
				{
					wv.goForward();
				}
				
			}
		});
		
		btnRefresh = (Button)findViewById(R.id.i_btn_refresh);

		// Refresh stays off until the first page finishes.
		btnRefresh.setEnabled(false);
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wv.reload();
			}
		});
	}
	
	
	
	/**
	 * Called after each finished page and each history update, so the buttons match what the
	 * WebView can do.
	 */
	public void checkHistoryButton()
	{
		if(wv.canGoForward())
			btnForward.setEnabled(true);
		else
			btnForward.setEnabled(false);
		
		if(wv.canGoBack())
			btnBack.setEnabled(true);
		else
			btnBack.setEnabled(false);
	}
	
	private void setWebView()
	{
		String url = "";
		
		if(isFaq)
		{
			// The host and path come from string resources. Only the scheme is added here.
			url = "https://" + getString(R.string.FAQ_URL);
		}
		else 
		{
			url = "https://" + getString(R.string.INQUIRY_URL);
		}

		jsAppInfo = new JSAppInfo();
		
		// Filled before loading so the first loadJS has data. A missing invite code may arrive
		// asynchronously after that call.
		getAppInfo();
		
		wv = new WebView(this);
		
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.getSettings().setUseWideViewPort(true);
		
		wv.getSettings().setLoadWithOverviewMode(true);
		
		wv.setVerticalScrollbarOverlay(true);
		
		wv.getSettings().setDomStorageEnabled(true);
		
		mll = (LinearLayout)findViewById(R.id.i_lay_content);

		mll.addView(wv);
		
		wv.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				DebugManager.printLog("debug03", "on page started");
				
				loading.setVisibility(View.VISIBLE);
				now_loading = true;
				btnRefresh.setEnabled(false);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				DebugManager.printLog("debug03", "on page finished");
								
				btnRefresh.setEnabled(true);
				
				now_loading= false;
				loading.setVisibility(View.GONE);
				
				checkHistoryButton();
				loadJS();

				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links marked openInNewBrowser=true are handed only to the system browser through
				// ACTION_VIEW.
				if(url.contains("openInNewBrowser=true"))
				{
					// 시스템이 웹뷰 열도록
					DebugManager.printLog("debug03", "Open in SYS browser: " + url);
					// Stops the current load before handing the URL to another app. Returning true
					// keeps the WebView from loading it.
					wv.stopLoading();
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					startActivity(intent);
					
					return true;
				}
				
				DebugManager.printLog("debug03", "Open in APP browser: " + url);
				// Every other link loads inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				
				checkHistoryButton();
				
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient(){
			   @Override
			    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			    {
					return super.onJsAlert(view, url, message, result);
			    }
			   
				// These openFileChooser overloads carry no @Override because they are not part of
				// the public WebChromeClient API. Older WebView versions call them for file
				// inputs. The acceptType is ignored, and only images are offered.
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					InquiryActivity.this.startActivityForResult(Intent.createChooser(i, getString(R.string.i_inquiry_pic_select)), 37750);
				}
	 
				// Delegates to the three-argument version with empty type and capture.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					openFileChooser(uploadMsg, "","");
				}
	 
				public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					InquiryActivity.this.startActivityForResult(Intent.createChooser(i, getString(R.string.i_inquiry_pic_select)), 37750);
				}
				
			   @Override
				public void onReceivedTitle(WebView view, String title)
				{
					super.onReceivedTitle(view, title);

					// Empty titles leave the previous title showing.
					if(!TextUtils.isEmpty(title))
						txtTitle.setText(view.getTitle());
				}
		});
		
		wv.loadUrl(url);
	}
	
	/**
	 * Gathers appid, nickname, invite code and app version into jsAppInfo. Missing appid or
	 * nickname becomes "". A missing invite code triggers a request, and its result reaches the
	 * page only with a later loadJS.
	 */
	private void getAppInfo()
	{
		String appId = getString(R.string.APPID);
		
		if(appId != null && appId.length() > 0)
		{
			jsAppInfo.appid = appId;
		}
		else
		{
			jsAppInfo.appid = "";
		}
		
		ProfileM info = PocketColonyDirector.getInstance().getMyUserProfile();
		
		if(info != null && info.nickname != null && info.nickname.length() > 0)
		{
			jsAppInfo.colonian = info.nickname;
		}
		else
		{
			jsAppInfo.colonian = "";
		}
		
		if(info!=null){
			jsAppInfo.mycode = info.invitecode;
		} else {
			jsAppInfo.mycode = null;
		}
		
		if(jsAppInfo.mycode ==null || jsAppInfo.mycode.equals("")){
			EventThread.invitaionMyCode(new PocketColonyCompleteListener(){
				@Override
				public void onCompleteAction(JsonResultModel resultModel) {
					// A failed request leaves mycode as it was.
					if(resultModel.success){
						EventM.InvitaionMyCodeResultData resultData = (EventM.InvitaionMyCodeResultData) resultModel.getResultData();
						jsAppInfo.mycode = resultData.mycode;
						DebugManager.printLog("debug03","info.invitecode: " + resultData.mycode);
					}
				}
			});
		}
		
		
		
		CommonServiceLocator commonServiceLocator = CommonServiceLocator.getInstance();
		
		// versionName comes from the app's package info held by CommonServiceLocator.
		jsAppInfo.version = commonServiceLocator.getAppInfo().versionName;
		
		DebugManager.printLog("debug03", jsAppInfo.toString());
	}
	
	/**
	 * Runs after each finished page, so reloads and navigation resend the data. If serialization
	 * fails, an empty string is passed.
	 */
	public void loadJS()
	{
		if(wv != null)
		{	
			String tmpString = "";
			
			try {
				tmpString = JsonUtil.makeJson(jsAppInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				// Encoding escapes quotes and spaces. For example, a b' becomes a+b%27 and then
				// a%20b%27 after the replacement below, so the JSON cannot end the single-quoted
				// JavaScript literal early.
				tmpString = URLEncoder.encode(tmpString, "UTF-8");
				tmpString = tmpString.replaceAll("\\+", "%20");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			
			wv.loadUrl("javascript:setFormVal('" + tmpString + "')");
		}
	}
	
	/**
	 * Scales a 640-unit-wide design to the real screen width. Dividing an int by a float gives a
	 * fractional ratio. For example, 1080 gives 1.6875, so the bars are 101 px, the margin 33 px,
	 * the title text 40 px and the title width 877 px. The WebView area gets the screen height
	 * minus both bars.
	 */
	void fitLayout()
	{
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		float logicalSize = 640;
		double widthRatio = screenWidth / logicalSize;

		int topHeight = (int) (widthRatio*60);
		int bottomHeight = topHeight;

		int webViewHeight =  PC_Variables.getDisplayMetrics(null).screenHeight - topHeight - bottomHeight;
		
		// 상단바 (닫기 버튼 및 타이틀
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), screenWidth, topHeight);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), screenWidth, webViewHeight);

		// 하단바
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), screenWidth, bottomHeight);
		
		int backMargin = (int) (widthRatio*20);
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), backMargin, 0, topHeight, topHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), topHeight, topHeight);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, backMargin, 0, topHeight, topHeight);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), topHeight, topHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), topHeight, topHeight);
		
		txtTitle = (TextView)findViewById(R.id.i_txt_title);
		txtTitle.setText("");
		
		int titleHeight = topHeight;
		int titleTextSize = (int) (widthRatio*24); 
		int titleWidth = (int) (widthRatio*520);
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, 
				txtTitle, 
				backMargin, 0,
				titleWidth, 
				titleHeight);
		
		// Pixel units keep the text in step with the pixel-scaled layout.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		
		loading = (ProgressBar) findViewById(R.id.i_web_progress);
		
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * A cancelled pick or missing data still delivers null, which completes the page's pending
	 * request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==37750) {
			if(mUploadMessage == null) 
				 return;
		  
			 Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			 
			 mUploadMessage.onReceiveValue(result);
			  
		  // Clearing the callback means a repeated result is ignored by the null check above.
		  mUploadMessage = null;
		}
	  }

	@Override
	public void onClose(View v) {
		super.onClose(v);
		
		// Hides the keyboard if a page field still has it open.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		

		if(imm.isAcceptingText()) 
		    imm.hideSoftInputFromWindow(wv.getWindowToken(),0);
	}
	
	@Override
	public void finish() {
		// The WebView is detached from its layout before it is cleared and destroyed.
		mll.removeAllViews();
		
		if(wv != null) {
			wv.clearHistory();
			wv.clearCache(true);
			wv.removeAllViews();
			wv.destroy();
		}
		
		DebugManager.printLog("debug03", " finish done.");
		
		// Tells native code to show its menu again as this screen closes.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
		
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop, so an analytics session spans the time the activity
		// is visible.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey() );
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}
