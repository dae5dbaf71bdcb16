/*
 * Shows a dialog that hosts a WebView with back, forward, refresh and close controls, and hands
 * the loaded page an object describing the app and the current user. The constructor wires the
 * view clients, fills that object through getAppInfo and sizes the layout. prepare then takes the
 * URL from the bundle, records it as requestedUri and loads it. NestedWebViewClient updates the
 * controls on each page start and finish; on finish it calls loadJS, which passes the object to
 * the page's setFormVal function only when the page's scheme and host match requestedUri. Some
 * links are diverted instead: they open in an external viewer, close the dialog, or close it and
 * go to the dialog listener as an INNER_LINK event.
 */
package kr.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.InnerLinkM;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.Util;

public class WebBrowserDialog extends AbstractCommonDialog {
	
	private static String TAG = "WebBrowserDialog";
		
	/** layout */
	public Button btnBack = null;
	public Button btnForward = null;
	public Button btnRefresh = null;
	public TextView txtTitle = null;
	/** end */

    private Context context;
    private ProgressBar loading;
    private WebView webView;

    /** WebView에서 load할 URL */
    public static final String URL = "url";
    /** end */

    private JSAppInfo jsAppInfo = null;

    /**
     * Parsed from the URL given to prepare. It stays null until then, or when the bundle has no
     * URL, and isRequestedOrigin then rejects every page, so loadJS sends nothing.
     */
    private Uri requestedUri = null;

	public WebBrowserDialog(Context context) {
		super(context);
        this.context = context;

		// The content view must be set before any findViewById call below, since every lookup
		// reads from this layout.
		setContentView(R.layout.pop_web_browser);

        loading = (ProgressBar) findViewById(R.id.i_web_progress);
        // Hidden until onPageStarted shows it; onPageFinished hides it again.
        loading.setVisibility(View.GONE);

        /** webView */
		webView = (WebView) findViewById(R.id.i_webbrowser);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		webView.setWebViewClient(new NestedWebViewClient());

		// Web contents debugging is switched on only when PHASE is not "R" and the device is on
		// KitKat or later; the helper swallows any exception.
		if (!Variables.PHASE.equals("R")&&  Util.hasKitKat()) {
			fixNewAndroidAPIforJs(webView);
		}
		if(Util.hasJellyBean()) {
			fixNewAndroidAPIforAjax(webView);
		}
		/** end */

		/** header */
		((Button) findViewById(R.id.i_btn_close)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnBack = (Button)findViewById(R.id.i_btn_back);
		// Back and forward start disabled; checkHistoryButton enables them once the WebView has
		// history in that direction.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		
		btnForward = (Button)findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		
		btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
		// Stays disabled until the first page finishes, and is disabled again at every page start.
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		txtTitle = (TextView)findViewById(R.id.i_txt_title);
		txtTitle.setText("");
		
		// The object must exist before getAppInfo, which writes its fields directly.
		jsAppInfo = new JSAppInfo();
		getAppInfo();
		
		/** end */
		
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Runs last because it sizes txtTitle, which must already be found.
        _fitLayout();
	}
	
	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);

		// A missing key gives a null url, which leaves requestedUri null, so loadJS never sends
		// data to the page.
		String url = bundle.getString(URL);
		requestedUri = (url != null) ? Uri.parse(url) : null;
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key first walks back through page history; it falls through to the
		// dialog's default handling only when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    private class NestedWebViewClient extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Called on every history change, including reloads, so the back and forward buttons
			// track the WebView's current history.
			checkHistoryButton();
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			btnRefresh.setEnabled(true);
			checkHistoryButton();
			loading.setVisibility(View.GONE);
			txtTitle.setText(view.getTitle());
            // The page has finished loading here, so setFormVal can be called on it; loadJS
            // applies its own origin check first.
            loadJS();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			btnRefresh.setEnabled(false);
            loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (url.startsWith("https://play.google.com") ||
					url.contains("openInNewBrowser=true")) {
				
				view.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				((Activity)context).startActivity(intent);
				
				return true;
			}
			else if (url.startsWith("pokecolocmd:close()")) {
				
				dismiss();
				
				return true;
			}else if(url.startsWith("pokecolo://")){
				
				DebugManager.printLog("--------- inner link ----------");
				
				// The dialog is dismissed before the link is handed on; innerLink only reads
				// fields, so it still works after dismissal.
				dismiss();
				
				innerLink(url);
				
				return true;
			} else {
				// Any other URL keeps the default WebViewClient behaviour.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}


    private void innerLink(String scheme){

        DebugManager.printLog("------- innerLink url = " + scheme + " -------");

        if(scheme == null){
            return;
        }

        InnerLinkM innerLinkParam = new InnerLinkM(scheme);
        
        DebugManager.printObject(innerLinkParam,  "------ innerLinkParam --------");


        if(mOnCommonDialogListener != null){

        	DebugManager.printLog(TAG, " OnCommonDialogListener !!!::::::::::::::");
        	// The flag is set only when a listener exists. Without one, the link is parsed and
        	// logged and nothing else happens.
        	PocketColonyDirector.getInstance().isNowInnerLink = true;
            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.INNER_LINK, userData, innerLinkParam);
        }
    }

 
    /** @JavaScript webView에 javascript를 실행히킨다. */
	public void loadJS(){
		
		// Data goes only to pages on the requested origin, so pages reached by navigating
		// elsewhere do not receive the user's details.
		if(webView != null && isRequestedOrigin(webView.getUrl())){
			
			String appInfoStr = "";
			
			try {
				// If serialization throws, appInfoStr stays empty and the page receives an empty
				// string.
				appInfoStr = JsonUtil.makeJson(jsAppInfo);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

            String str = "";
			try {

                str = URLEncoder.encode(appInfoStr, "UTF-8");
                // URLEncoder turns spaces into '+'; they are rewritten as %20 so the page can
                // decode them with standard URI decoding. For example, "a b" becomes "a+b" and
                // then "a%20b". A literal '+' is already encoded as %2B, so this replacement
                // leaves it alone.
                str = str.replaceAll("\\+", "%20");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// URLEncoder escapes quote characters, so the encoded value cannot break out of the
			// single-quoted JavaScript argument.
			webView.loadUrl("javascript:setFormVal('" + str + "')");

		}
	}

	private boolean isRequestedOrigin(String url) {
		if (requestedUri == null || url == null) {
			return false;
		}
		Uri current = Uri.parse(url);
		String baseScheme = requestedUri.getScheme();
		String scheme = current.getScheme();
		boolean schemeMatches = (baseScheme != null && baseScheme.equalsIgnoreCase(scheme))
				|| ("http".equalsIgnoreCase(baseScheme) && "https".equalsIgnoreCase(scheme));
		String baseHost = requestedUri.getHost();
		String host = current.getHost();
		// When the requested URI has no host, only pages that also have no host match.
		boolean hostMatches = (baseHost == null) ? TextUtils.isEmpty(host) : baseHost.equalsIgnoreCase(host);
		return schemeMatches && hostMatches;
	}

	/**
	 * getAppInfo fills appid, colonian, mycode and version. JsonUtil turns the object into the
	 * JSON passed to the page.
	 */
	public class JSAppInfo{

        public String appid;
        public String email;
        public String mycode;
        public String colonian;
        public String model;
        public String os;
        public String version;
        public String no;

        @Override
        public String toString() {
            return "JSAppInfo [appid=" + appid + ", email=" + email
                    + ", mycode=" + mycode + ", colonian=" + colonian
                    + ", model=" + model + ", os=" + os + ", version="
                    + version + ", no=" + no + "]";
        }
		
	}
	
	/** @ColonyApp에 대한 정보를 가져오기 위한 메소드 */
	private void getAppInfo(){

		// App Id
		String appid = getString(R.string.APPID);
		// A missing or empty APPID resource becomes "", so the JSON value is never null.
		if(appid != null && appid.length() > 0){

			jsAppInfo.appid = appid;
		}
		else{

			jsAppInfo.appid = "";
		}
		

		ProfileM myUserProfile = PocketColonyDirector.getInstance().getMyUserProfile();
		if(myUserProfile != null && myUserProfile.nickname != null && myUserProfile.nickname.length() > 0){

			jsAppInfo.colonian = myUserProfile.nickname;
		}
		else{

			jsAppInfo.colonian = "";
		}
		
		if(myUserProfile != null){

			jsAppInfo.mycode = myUserProfile.invitecode;
		}
		else{

            jsAppInfo.mycode = null;
        }
		
		// When the profile has no invite code, it is fetched asynchronously and mycode is set to
		// "" for now. The callback overwrites mycode on success, so pages that finish loading
		// before it returns receive the empty code. The callback assumes a successful result
		// carries InvitaionMyCodeResultData.
		if(jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")){
			
			EventThread.invitaionMyCode(new PocketColonyCompleteListener() {
				
				@Override
				public void onCompleteAction(JsonResultModel jsonResultModel) {
					if(jsonResultModel.success){

						EventM.InvitaionMyCodeResultData info = (EventM.InvitaionMyCodeResultData) jsonResultModel.getResultData();
						
						jsAppInfo.mycode = info.mycode;
						
						DebugManager.printLog("debug03", "info.invitecode: " + info.mycode);
					}
				}
			});
			
			jsAppInfo.mycode = "";
		}
		

		CommonServiceLocator sl = CommonServiceLocator.getInstance();

        jsAppInfo.version = sl.getAppInfo().versionName;
		
		DebugManager.printLog("debug03", jsAppInfo.toString());
	}
	
	/**
	 * Each button simply mirrors whether the WebView can currently move in that direction.
	 */
	public void checkHistoryButton() {
		
		if (webView.canGoForward()) {
			btnForward.setEnabled(true);
		}
		else {
			btnForward.setEnabled(false);
		}
		
		if (webView.canGoBack()) {
			btnBack.setEnabled(true);
		}
		else {
			btnBack.setEnabled(false);
		}
	}
	
	private void _fitLayout() {
		
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		// Sizes scale from a 640-pixel-wide design. On a 1080-pixel screen, rate is 1.6875, so
		// btnHeight is (int)101.25 = 101 and the WebView gets the screen height minus 202 for the
		// top and bottom bars.
		double rate = (float)width / 640f;
		
		int btnHeight = (int)(60*rate);
		int webViewHeight = PC_Variables.getDisplayMetrics(null).screenHeight - btnHeight - btnHeight;
		
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				findViewById(R.id.i_lay_webbrowser_top),
				width, 
				btnHeight);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_webbrowser),
				width,
				webViewHeight);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.LINEAR,
				findViewById(R.id.i_lay_webbrowser_bottom),
				width, 
				btnHeight);
		
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_back),
				(int)(20*rate), 0, 
				btnHeight, btnHeight);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_forward),
				btnHeight, btnHeight);
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.i_btn_refresh),
				0, 0, (int)(20*rate), 0, 
				btnHeight, btnHeight);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_lay_btn_close),
				btnHeight,
				btnHeight);
		LayoutUtil.setSize(
				LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_close),
				btnHeight,
				btnHeight);
		// The title starts 20 * rate in and is 520 * rate wide; on a 1080-pixel screen that is 33
		// and 877 pixels.
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME, 
				txtTitle,
				(int)(20*rate), 0, 
				(int)(520*rate), btnHeight);
		
		// The size is given in raw pixels, so it scales with rate rather than with the user's font
		// setting; on a 1080-pixel screen (int)40.5 gives 40 px.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(24*rate));
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void fixNewAndroidAPIforJs(WebView webView) {
		try {
			WebView.setWebContentsDebuggingEnabled(true);
		} 
		catch (Exception e) {
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void fixNewAndroidAPIforEvaluateJs(WebView webView, String script) {
		try {
			webView.evaluateJavascript(script, new ValueCallback<String>() {
				
				@Override
				public void onReceiveValue(String value) {
				}
			});
		} 
		catch (Exception e) {
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void fixNewAndroidAPIforAjax(WebView webView) {
		try {
			// Scripts in file URLs are blocked from reaching content on other origins; the call
			// sits in a try block that ignores failures.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		} 
		catch (Exception e) {
		}
	}
	
}
