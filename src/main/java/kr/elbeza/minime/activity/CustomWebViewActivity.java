/*
 * Hosts a web page in a portrait activity with back, forward, refresh and close controls, and lets
 * that page talk to the app through custom URL schemes. onCreate reads the URL and options from
 * the intent, sizes the layout, wires the buttons and builds the WebView, which then loads the
 * URL. Each finished page load pushes the app and user data gathered in jsAppInfo into the page by
 * calling setFormVal. Links with the pokerpc scheme are turned into either a server call on a
 * background thread or a local storage or alarm action. Every reply goes back to the page as a
 * pokerpclib_receive(id, code, text) call on the UI thread.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.CustomWebRpcThread;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.Util;

public class CustomWebViewActivity extends AbstractActivity
{
	/**
	 * Log tag, also the tag for most debug output of the URL interception path.
	 */
	private static final String tag = CustomWebViewActivity.class.getSimpleName();
	public static final String DATA_KEY_URL = "url";
	private Button btnBack = null;
	private Button btnForward = null;
	private Button btnRefresh = null;
	private TextView txtTitle = null;
	private WebView wv = null;
	private LinearLayout mll;
	private ProgressBar loading = null;
	/**
	 * True from onPageStarted until onPageFinished; while it is set, the close button does
	 * nothing.
	 */
	boolean now_loading = false;
	private JSAppInfo jsAppInfo = null;
	/**
	 * Start URL from the intent; its host is also the reference that a page's host must match
	 * before pokerpc links are honoured.
	 */
	private String url = "";
	private int browserType = 0;
	public final static String KIND_BROWER_TYPE = "browsertype";
	public final static String KIND_CLEAR_COOKIES = "clearcookie";
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the JavaScript
	 * bridge thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * A pokerpc host starting with this prefix is handled on the device by requestPokeUtil instead
	 * of being sent to a server.
	 */
	private static final String RPC_POKE_UTIL = "pokeUtil";
	/**
	 * Prefix for preference keys written by the page, keeping them apart from the app's other
	 * preferences.
	 */
	private static final String KEY_POKE_UTIL = "utilkey_";
	/**
	 * Intent action that identifies the single alarm the page may schedule, so a new one replaces
	 * the old.
	 */
	private static final String KEY_POKE_WEB_LOCAL_PUSH = "poke_local_push_key";
	private boolean ifClearWebCookies = false;
	/**
	 * Job id used when pushing the current dona total to the page, which the page must treat as an
	 * unsolicited reply.
	 */
	private static final int donaChargeDoneJID = 888;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be inflated before fitLayout and setButtons look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_customweb);
        try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch(Exception e){}

		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(DATA_KEY_URL);
			DebugManager.printLog(tag, "CustomWeb url : " + url);
		}
		// The cookie flag and browser type are read only when extras exist; the defaults are 0 and
		// false.
		if(intent.getExtras() != null) {
			browserType = intent.getIntExtra(KIND_BROWER_TYPE, 0);
			ifClearWebCookies = intent.getBooleanExtra(KIND_CLEAR_COOKIES, false);
		}
		
		// Order matters: fitLayout sets txtTitle and loading, which the WebView callbacks use, and
		// setButtons must assign the buttons before setWebView's client can enable them.
		fitLayout();
		setButtons();
		setWebView();
    }
    
    /**
     * Scales the bars to a 640-pixel-wide design: on a 1080-pixel screen per is 1.6875 and the bar
     * height h is 101, so the WebView gets screenHeight minus 202.
     */
    void fitLayout()
    {
    	int w = PC_Variables.getDisplayMetrics(null).screenWidth;
    	double per = w/640f;
    	int h = (int)(60*per);
    	
    	int webHeight = PC_Variables.getDisplayMetrics(null).screenHeight - h - h;
    	
    	//for top
    	LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), w, h);
    	
    	// main
    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_webbrowser), w, webHeight);
    	
    	// for bottom..
    	LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), w, h);
    	// Side insets are 20 design pixels, 33 on a 1080-pixel screen, and the buttons are square,
    	// h by h.
    	LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_back), (int)(20*per), 0, h, h);
    	
    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_forward), h, h);
    	LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int)(20*per), 0, h, h);
    	
    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), h, h);
    	LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), h, h);
    	
    	txtTitle = (TextView)findViewById(R.id.i_txt_title);
    	txtTitle.setText("");
    	LayoutUtil.setPositionAndSize(LayoutType.FRAME, txtTitle, (int)(20*per), 0, (int)(520*per), h);
	    // Text size is set in raw pixels so it follows the same 640-based scale, 24 becoming 40 on
	    // a 1080-pixel screen.
	    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*per));
    	
        loading = (ProgressBar) findViewById(R.id.i_web_progress);
        loading.setVisibility(View.GONE);
    }
    
    @Override
    public void onClose(View v)
    {
    	super.onClose(v);
    	
    	// Hides the soft keyboard still attached to the WebView when the screen closes; it is
    	// skipped once finish has destroyed the WebView.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(wv != null) {
			if(imm.isAcceptingText()){
				imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
			}
		}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    private void setButtons()
    {
        Button btn;
        btn = (Button)findViewById(R.id.i_btn_close);
        btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing is ignored while a page loads, so the user can't leave in the middle of
				// a load.
				if(CustomWebViewActivity.this.now_loading)
					return;
	        	CustomWebViewActivity.this.onBackPressed();
			}
		});

        btnBack = (Button)findViewById(R.id.i_btn_back);
        // Back, forward and refresh start disabled; checkHistoryButton and onPageFinished enable
        // them once there is history or a loaded page.
        btnBack.setEnabled(false);
        btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wv != null && wv.canGoBack()) {
					wv.goBack();
				}
			}
        });

        btnForward = (Button)findViewById(R.id.i_btn_forward);
        btnForward.setEnabled(false);
        btnForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wv != null && wv.canGoForward()) {
					wv.goForward();
				}
			}
		});
        
        btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
        btnRefresh.setEnabled(false);
        btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wv != null) {
					// Refresh reloads by loading the current URL again rather than calling reload.
					wv.loadUrl(wv.getUrl());
				}
			}
		});
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void setWebView()
    {
    	// jsAppInfo must be filled before the URL is loaded, because the __MYCODE__ replacement
    	// and later loadJS calls read it.
    	jsAppInfo = new JSAppInfo();
		
		getAppInfo();
		
		DebugManager.printLog(tag, jsAppInfo.toString());
    	
    	wv = new WebView(this);
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		// Cookie clearing needs two paths: from Lollipop CookieManager removes and flushes by
		// itself, while older releases must go through CookieSyncManager to write the removal to
		// storage.
		if(ifClearWebCookies) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			} else {
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
				cookieSyncMngr.startSync();

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();

				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		}
        
        wv.setVerticalScrollbarOverlay(true);
        
		// Exposes the methods of AndroidJsInterface to page scripts as window.AndroidInterface.
		wv.addJavascriptInterface(new AndroidJsInterface(), "AndroidInterface");
        mll = (LinearLayout) findViewById(R.id.i_lay_content);
		mll.addView(wv);
		
		// Outside the "R" phase, KitKat and later allow remote debugging of this WebView's
		// contents.
		if(!Variables.PHASE.equals("R")) {
	        if (Util.hasKitKat()) {
	        	fixNewAndroidAPIforJs(wv);
	        }
		}
		// On Jelly Bean and later, scripts loaded from file URLs may not reach content from other
		// origins.
		if (Util.hasJellyBean()) {
        	fixNewAndroidAPIforAjax(wv);
        }

        wv.setWebViewClient(new WebViewClient()
        {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Shows the spinner, marks the load as running and blocks refresh until
				// onPageFinished reverses all three.
				loading.setVisibility(View.VISIBLE);
				now_loading = true;
				btnRefresh.setEnabled(false);

				DebugManager.printLog("CustomWebViewActivity_TEST", "on_page_started now_loading is === " +now_loading);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				btnRefresh.setEnabled(true);
				now_loading = false;
				DebugManager.printLog("CustomWebViewActivity_TEST", "onPageFinished now_loading is === " + now_loading);

				loading.setVisibility(View.GONE);
				checkHistoryButton();
				// The page data is sent again after every load, so each newly loaded page receives
				// jsAppInfo.
				loadJS();
				super.onPageFinished(view, url);
			}
			
			// Check webview url for specific words.   
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				DebugManager.printLog(tag, "JSURL:"+url);
				// Play Store links and links that ask for openInNewBrowser are handed to an
				// outside app and the screen closes; returning true keeps them out of this
				// WebView.
				if(url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					
					onClose(null);
					return true;
				} else if(url.startsWith("pokecolotwi")) {
					
					DebugManager.printLog(tag, "88888 appInstalledOrNot pokecolotwi ");
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					finish();
				} else if(url.startsWith("pokerpc")) {
					// only a page on the host the app opened may call the server, storage or alarms
					String pageUrl = view.getUrl();
					// The host of the page now shown must match the host of the start URL exactly;
					// a page from any other host, or no page yet, gets its pokerpc link dropped.
					if(pageUrl == null || !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(CustomWebViewActivity.this.url).getHost()))
						return true;
					// call pokerpc
					DebugManager.printLog(tag, " pokerpc is started");
					String decodeUrl = "";
					Map<String, Object> pMap = null;
					url = url.replace("pokerpc", "http");
					decodeUrl = url;
					DebugManager.printLog(tag, " changed Url :: " + decodeUrl);
					String serverName = "";
					String rpcPath = "";
					Map<String, String> rpcMap = null;
					int jID;
					int rflag;
					String jsonParam = "";

					try {
						URL bUrl = new URL(decodeUrl);
						serverName = bUrl.getHost();
						rpcPath = bUrl.getPath();
						// Without a query nothing is called and no reply is sent to the page, but
						// the link is still consumed.
						rpcMap = bUrl.getQuery() != null ? getQueryMap(bUrl.getQuery()) : null;
						if( rpcMap != null ) {
							jsonParam = rpcMap.get("pr");
							if( jsonParam != null ) {
								// Only pr is URL-decoded here; id and rf are read as plain
								// integers.
								jsonParam = URLDecoder.decode(jsonParam, "UTF-8");
								try {
									pMap = JsonUtil.parseJson(jsonParam);
								} catch (Exception e) {
									DebugManager.printLog("json parse err");
								}
							}

							jID = Integer.parseInt(rpcMap.get("id"));
							rflag = Integer.parseInt(rpcMap.get("rf"));

							DebugManager.printLog(tag, "serverName:"+serverName);
							DebugManager.printLog(tag, "rpcPath:"+rpcPath);
							DebugManager.printLog(tag, "jid:"+jID);
							DebugManager.printLog(tag, "param:"+pMap);
							DebugManager.printLog(tag, "rflag:"+rflag);

							// check for path
							DebugManager.printLog(tag, " rpcPath :: " + rpcPath);
							// Hosts starting with pokeUtil get the raw decoded JSON text, while
							// server calls get it parsed into a map, which is null if parsing
							// failed.
							if(serverName.startsWith(RPC_POKE_UTIL)) {
								requestPokeUtil(serverName, rpcPath, jID, jsonParam, rflag);
							} else {
								requestRpc(serverName, rpcPath, jID, pMap, rflag);
							}
						}
					} catch (MalformedURLException e){
						DebugManager.printLog(tag, "err:"+decodeUrl);
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						DebugManager.printLog(tag, "err ue:"+decodeUrl);
						e.printStackTrace();
					}
					// Every pokerpc link is consumed, whether or not the call was made, so the
					// WebView never tries to load it.
					return true;
				}
				else if(url.startsWith("pokecolocmd:close()")) {
					onClose(null);
				}
				else if(url.startsWith("pokecolocb://"))
				{
					return true;
				}
				else if(url.startsWith("pokecolo://"))
				{
					// Both app-scheme branches end the screen and consume the link.
					if(url.contains("planet/home"))
						finish();
					else
						finish();
					return true;
				}
				else if(url.startsWith("pokedona://"))
				{
					return true;
				}
				else if(url.startsWith("intent://")) {
					return true;
				}
				return false;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
			{
				// Runs on every history change, including in-page navigation that fires no
				// page-finished event.
				checkHistoryButton();
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		});
        
        wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				if(!TextUtils.isEmpty(title))
				{
					// An empty title leaves the previous title in the bar.
					txtTitle.setText(view.getTitle());
				}
			}
		});


        // Only the first __MYCODE__ placeholder check needs mycode to be known now; if the invite
        // code is still being fetched, the placeholder stays in the URL.
        if(url.indexOf("__MYCODE__") != -1 && this.jsAppInfo.mycode != null)
        	url = url.replace("__MYCODE__", this.jsAppInfo.mycode);
        
        DebugManager.printLog(tag, "CustomWebViewActivity --- url:"+url);
        
        // false clears only the in-memory cache, keeping files on disk, before the first load.
        wv.clearCache(false);
        wv.loadUrl(url);
    }
    
	/**
	 * Runs one server call on its own thread and passes the outcome to the page's
	 * pokerpclib_receive with the same jID, so the page can match replies to calls.
	 */
	private void requestRpc(String serverName, String rpcPath, int jID, Map<String, Object> pMap, int rflag)
    {
    	final CustomWebRpcThread request = new CustomWebRpcThread(jID, serverName, rpcPath, pMap, rflag);
    	request.setCompleteListener(new PocketColonyListener(this, false){

			@Override
			protected void onComplete(JsonResultModel res, Object params)
			{
				if(res.success) {
					String jsonstr = "{}";
					Object objResult = res.getResultData();

					DebugManager.printLog(tag, "R CustomWeb res:"+objResult);

					if( objResult != null ) {
						Map<String, Object> resMap;
						try {
							// On success the result is wrapped as {"parameter": result}; a null
							// result or a failed conversion sends "{}" instead.
							resMap = new HashMap<>();
							resMap.put("parameter", objResult);
							jsonstr = JsonUtil.makeJson(resMap);
							DebugManager.printLog(tag, "R CustomWeb jsonstr:"+jsonstr);
						} catch (Exception e) {
							jsonstr = "{}";
							DebugManager.printLog(tag, "R CustomWeb1 jsonstr:"+jsonstr);
						}
					} else {
						jsonstr = "{}";
						DebugManager.printLog(tag, "R CustomWeb2 jsonstr:"+jsonstr);
					}

					// The JSON is URL-encoded before it is placed in the single-quoted JavaScript
					// literal, so the page must decode it.
					jsonstr = decodeJsonStr( jsonstr );
					DebugManager.printLog(tag, "R CustomWeb3 djsonstr:"+jsonstr);

					final String responseJS = "javascript:pokerpclib_receive("+jID+",0"+",'"+jsonstr+"');";
					DebugManager.printLog(tag, "R CustomWeb3 res _recv:"+responseJS);

					// KitKat and later run the call with evaluateJavascript; older releases load
					// it as a javascript: URL. Both paths post to the UI thread because the
					// listener may run elsewhere, and both skip the call if finish has already
					// destroyed the WebView.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						runOnUiThread(new Runnable(){
							@TargetApi(19)
							@Override
							public void run() {
								if(wv != null) {
									wv.evaluateJavascript(responseJS, new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String s) {
										}
									});
								}
							}
						});
					} else {
						if(responseJS != null && !"".equals(responseJS))
						{
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(wv != null) {
										wv.loadUrl(responseJS);
									}
								}
							});
						}
					}
				} else {

					DebugManager.printLog(tag, "R CustomWeb Errr ecode:"+res.getEcode()+" msg:"+res.getMessage());

					// Error text is escaped rather than URL-encoded, so the page receives it
					// readable after code -1.
					String message = escapeJsString("ecode:"+res.getEcode()+" msg:"+res.getMessage());
					final String resJs = "javascript:pokerpclib_receive("+jID+",-1"+",'"+message+"');";

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						runOnUiThread(new Runnable(){
							@TargetApi(19)
							@Override
							public void run() {
								if(wv != null) {
									wv.evaluateJavascript(resJs, new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String s) {
										}
									});
								}
							}
						});
					} else {
						if(resJs != null && !"".equals(resJs))
						{
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(wv != null) {
										wv.loadUrl(resJs);
									}
								}
							});
						}
					}

				}
			}
    	});
    	request.start();
    }
    
    /**
     * Matches the enabled state of the back and forward buttons to the WebView's history.
     */
    private void checkHistoryButton()
    {
    	if(wv != null) {
    		if(wv.canGoForward()) {
    			btnForward.setEnabled(true);
    			
    		} else {
    			btnForward.setEnabled(false);
    			
    		}
    		if(wv.canGoBack()) {
    			btnBack.setEnabled(true);
    			
    		} else {
    			btnBack.setEnabled(false);
    			
    		}
		}
    }
    
    /**
     * Builds jsAppInfo from the app string resource, the director's user and room profiles and the
     * installed app version; missing profiles give empty names and id 0.
     */
    private void getAppInfo()
    {
		String appid = getString(R.string.APPID);
		if(appid != null && appid.length() > 0) {
			jsAppInfo.appid = appid;
		} else {
			jsAppInfo.appid = "";
		}

		// eventhash is set to "" only when there is no planet info; otherwise it stays unset.
		if(PocketColonyDirector.getInstance().getPlanetInfo() == null) {
			jsAppInfo.eventhash = "";
		}

		ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();
		if(profile == null || profile.nickname == null || profile.nickname.length() <= 0) {
			jsAppInfo.colonian = "";
		} else {
			jsAppInfo.colonian = profile.nickname;
		}
		
		if(profile != null)
		{
			this.jsAppInfo.mycode = profile.invitecode;
			this.jsAppInfo.colonianid = profile.mid;
		} else {
			this.jsAppInfo.mycode = null;
			this.jsAppInfo.colonianid = 0;
		}
		
		// Without a stored invite code it is fetched asynchronously; the result only reaches the
		// page through later loadJS calls, after the fetch completes.
		if(this.jsAppInfo.mycode == null || this.jsAppInfo.mycode.equals(""))
		{
			EventThread.invitaionMyCode(new PocketColonyCompleteListener(){
				
				@Override
				public void onCompleteAction(JsonResultModel res)
				{
					if( res.success )
					{
						EventM.InvitaionMyCodeResultData data = (EventM.InvitaionMyCodeResultData)res.getResultData();
						CustomWebViewActivity.this.jsAppInfo.mycode = data.mycode;
						DebugManager.printLog("debug03", "info.invitecode: "+data.mycode);
					}
				}
			});
		}
		
		CommonServiceLocator c = CommonServiceLocator.getInstance();
		this.jsAppInfo.version = c.getAppInfo().versionName;
		
		// visited_colonianid
		if( PocketColonyDirector.getInstance().getRoomUserProfile() != null )
		{
			this.jsAppInfo.visited_colonianid = PocketColonyDirector.getInstance().getRoomUserProfile().mid;
			this.jsAppInfo.visited_colonian = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
		} else {
			this.jsAppInfo.visited_colonianid = 0;
			this.jsAppInfo.visited_colonian = "";
		}
    }

	/**
	 * Serializes jsAppInfo to JSON, URL-encodes it, and calls setFormVal with it on the current
	 * page; if serialization fails, an empty string is sent.
	 */
	public void loadJS() {
		if( wv != null )
		{
			String jsonStr = "";

			try {
				jsonStr = JsonUtil.makeJson(jsAppInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			jsonStr = decodeJsonStr( jsonStr );

			final String jscode = "javascript:setFormVal('" + jsonStr + "')";
			DebugManager.printLog("WebViewTest === "+jscode);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				runOnUiThread(new Runnable(){
					@TargetApi(19)
					@Override
					public void run() {
						if(wv != null) {
							wv.evaluateJavascript(jscode, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									  DebugManager.printLog("WebViewTest inseide  === "+s);
								}
							});
						}
					}
				});
			} else {
				// The pre-KitKat path loads the script directly, so it assumes the caller is on
				// the UI thread, as onPageFinished is.
				if(jsonStr != null && !"".equals(jsonStr))
				{
					if(wv != null)
						wv.loadUrl("javascript:setFormVal('" + jsonStr + "')");
				}
			}
		}
	}

	/**
	 * First turns each run of three backslashes into one, then URL-encodes as UTF-8 and writes
	 * spaces as %20 instead of +, so "a b" becomes "a%20b"; quotes are encoded too, which keeps
	 * the text safe inside a single-quoted literal.
	 */
	private String decodeJsonStr(String jjsonStr) {
		String retStr = jjsonStr.replaceAll("\\\\\\\\\\\\", "\\\\");

		try {
			retStr = URLEncoder.encode(retStr, "UTF-8");
			retStr = retStr.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			// An encoding failure yields an empty string, so the page receives ''.
			retStr = "";
			DebugManager.printLog(tag, "UnsupportedEncodingException");
		}

		return retStr;
	}


	/**
	 * Methods here are called by page scripts on a WebView background thread, so work is posted to
	 * mHandler for the UI thread.
	 */
	private class AndroidJsInterface
	{
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setOpenedHelp( boolean status) {
			mHandler.post(new Runnable() {
				public void run() {
					DebugManager.printLog("[AndroidJsInterface] enabledHelp[1] : " + status);
				}
			});
		}
	}

	/**
	 * Serialized field by field into the JSON the page receives through setFormVal, so renaming a
	 * field changes what the page sees.
	 */
	public static class JSAppInfo
	{
		public String appid;
		public String eventhash;
		public String mycode;
		public String colonian;
		public int colonianid;
		public int current_planetid;
		public long svrtimemsec = 0;
		public int this_month_stage_no = -1;
		public int last_month_stage_no = -1;
		public String version; // 현재 앱 버젼..
		public boolean openedHelp; // 도움말 체크 플래그
		public int visited_colonianid;	// 방문한 유저 아이디
		public String visited_colonian;	// 방문한 유저 닉네임

		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("JSAppInfo [");
			sb.append( "appid="+this.appid);
			// The stage numbers appear only when both are positive, and eventhash only when
			// non-empty.
			if(this_month_stage_no > 0 && last_month_stage_no > 0)
				sb.append(", this_month_stage_no="+this_month_stage_no +" last_month_stage_no="+ last_month_stage_no );
			if(!TextUtils.isEmpty(this.eventhash))
				sb.append( ", eventhash="+this.eventhash);
			sb.append( ", mycode="+this.mycode +", colonian="+this.colonian +", colonianid="+this.colonianid +", current_planetid="+this.current_planetid+", version="+this.version);
			sb.append( ", opendHelp="+this.openedHelp);
			sb.append( ", visited_colonianid="+this.visited_colonianid+", visited_colonian="+this.visited_colonian);
			sb.append( ", svrtimemsec ="+svrtimemsec );
			sb.append("]");
			DebugManager.printLog("debug03", "JSAppInfo toString :" + sb.toString());
			return sb.toString();
		}
	}
	
	 /**
	  * Splits a raw query into a map keyed by the text before the first '=', so "id=3&pr=a=b"
	  * gives id to 3 and pr to "a=b"; a part without '=' maps to "", a repeated name keeps its
	  * last value, and nothing is decoded here.
	  */
	 private Map<String, String> getQueryMap(String query)
	 {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params)
        {
            String[] items = param.split("=", 2);
            String value = items[0];
            String key = items.length > 1 ? items[1] : "";
            map.put(value, key);
        }
        return map;
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  // Request code 37747 sends the current dona total to the page whatever the result code is.
	  switch(requestCode){
		   case 37747 :
		    if(resultCode == RESULT_OK){
		     DebugManager.printLog("debug05", "showDonashop charge done");
		     notifyWebNewDona();
		    } else {
		     DebugManager.printLog("debug05", "donashop err");
		     notifyWebNewDona();
		    }
		    break;
		   default:
			    break;
		  }
	 }
	 
	 /**
	  * Handles pokeUtil calls on the device and always answers the page through resWebString;
	  * anything not recognized gets code -1 with "{}".
	  */
	 private void requestPokeUtil(String serverName, String rpcPath, int jID, String jsonParam, int rflag ){
	  int ecode = -1;
	  String resultStr = "{}";
	  String msgStr = "parameter error";
	  Map<String, Object> resMap;

	  if( rpcPath.contains("localstorage") ){
	   // The key is the last path segment, so /localstorage/set/score uses the preference key
	   // utilkey_score.
	   String[] keyStr = rpcPath.split("/", 0);
	   String uKey = KEY_POKE_UTIL + keyStr[keyStr.length-1];

	   DebugManager.printLog("debug05", "localstorage KeyStr : " + uKey);

	   if( rpcPath.contains("/set/") ){
	    // Stores the page's decoded JSON text unchanged; get returns it escaped for a
	    // single-quoted literal, or "{}" when nothing is stored.
	    ResourcesUtil.saveStringPreference(uKey, jsonParam);
	    ecode = 0;
	    resultStr = "{}";
	   } else if( rpcPath.contains("/get/") ){
	    resultStr = escapeJsString(ResourcesUtil.loadStringPreference(uKey, "{}"));
	    DebugManager.printLog("debug05", "localstorage get resultStr : " + resultStr);
	    ecode = 0;
	   } else if( rpcPath.contains("/clear/") ){
	    ResourcesUtil.removePreference(uKey);
	    ecode = 0;
	    resultStr = "{}";
	   } else {
		   ecode = -1;
		   msgStr = "parameter error";
		   resultStr = "ecode:6666 msg:"+msgStr;
	   }

	   resWebString( jID, ecode, resultStr );
	  } else if( !rpcPath.contains("donashop") && rpcPath.contains("localpush") ){
	   try {
	    resMap = JsonUtil.parseJson(jsonParam);
	    if( resMap != null && resMap.containsKey("msg") && resMap.containsKey("expire") ){
	     String msg = (String) resMap.get("msg");
	     // expire must come out of parsing as an Integer; any other type throws, is caught below,
	     // and the page gets code -1.
	     int expire = (Integer) resMap.get("expire");
	     String title = "ポケコロ";
	     DebugManager.printLog("debug05", "push msg:" + msg);
	     DebugManager.printLog("debug05", "push expire:" + expire);
	     setLocalPushAlarm(title, msg, expire);
	     resWebString( jID, 0, "{}" );
	    } else {
	     DebugManager.printLog("json parse err");
		 ecode = -1;
	     resWebString( jID, ecode, "{}" );
		}
	    } catch (Exception e) {
	     DebugManager.printLog("json parse err");
		 ecode = -1;
	     resWebString( jID, ecode, "{}" );
	    }
	  } else {
	   resWebString( jID, ecode, "{}" );
	  }
	 }

	 /**
	  * Backslashes are doubled first so that the backslashes added for quotes and line breaks
	  * aren't doubled again: it's becomes it\'s.
	  */
	 private static String escapeJsString(String s) {
	  return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	 }
	 
	 /**
	  * resultStr goes into the single-quoted literal as given, so callers must pass text already
	  * escaped, encoded or free of quotes.
	  */
	 private void resWebString( int jID, int ecode, String resultStr ){
		  final String res = "javascript:pokerpclib_receive("+jID+","+ecode+",'"+resultStr+"');";
		  DebugManager.printLog(tag, "R CustomWeb3 res _recv:"+res);

		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
		  runOnUiThread(new Runnable(){
		   @TargetApi(19)
		   @Override
		   public void run() {
		    if(wv != null) {
		     wv.evaluateJavascript(res, new ValueCallback<String>() {
		      @Override
		      public void onReceiveValue(String s) {
		      }
		     });
		    }
		   }
		  });
		  } else {
		  if(res != null && !"".equals(res))
		  {
		   runOnUiThread(new Runnable(){
		    @Override
		    public void run() {
		     if(wv != null) {
		      wv.loadUrl(res);
		     }
		    }
		   });
		  }
		  }
		 }
	 
	 // 기존 알람을 취소하고 expTime 초 뒤의 알람을 건 뒤 성공 여부를 반환한다.
	 public boolean setLocalPushAlarm(String title, String msg, int expTime){
	  boolean result = false;
	  try {
	   AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	   cancelLocalAlarm(KEY_POKE_WEB_LOCAL_PUSH);
	   // The multiplier is a long so large expire values don't overflow int milliseconds:
	   // 3,000,000 seconds is 3,000,000,000 ms, past the int range.
	   am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + expTime * 1000L, localAlarmIntent(KEY_POKE_WEB_LOCAL_PUSH, title, msg));
	   result = true;
	  } catch (Exception e) {
	  }
	  return result;
	 }
	 
	 /**
	  * Cancels by building an equal PendingIntent; matching ignores extras, so null title and
	  * message still find the alarm set with text.
	  */
	 private void cancelLocalAlarm( String key ){
	  AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	  am.cancel(localAlarmIntent(key, null, null));
	 }

	 private PendingIntent localAlarmIntent( String key, String title, String msg ){
	  Intent intent = new Intent(this, PocketColonyAlarmActivity.class).setAction(key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  intent.putExtra(PocketColonyAlarmActivity.ALARM_TITLE, title);
	  intent.putExtra(PocketColonyAlarmActivity.ALARM_MESSAGE, msg);
	  // FLAG_UPDATE_CURRENT makes a matching PendingIntent take the new title and message instead
	  // of keeping the old extras.
	  return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 }
	 
	 private void notifyWebNewDona() {
		  // The JSON is sent as is, without URL-encoding, because it holds no quotes or
		  // backslashes.
		  String donaStr = "{\"currentdona\":" + PocketColonyDirector.getInstance().getTotalDona() + "}";

		  DebugManager.printLog("debug05", "donashop charge new dona: " + donaStr);
		  resWebString(donaChargeDoneJID, 0, donaStr);
		 }
	 
    @TargetApi(16)
	private void fixNewAndroidAPIforAjax(WebView childWebView)
    {
        try
        {
            // Any exception from the setting call is ignored and the WebView keeps its defaults.
            childWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        catch (Exception e)
        {
        }
    }
    
    @TargetApi(19)
	private void fixNewAndroidAPIforJs(WebView webview)
    {
        try
        {
        	// Remote debugging is switched on for every WebView in the process, not only this one;
        	// errors are ignored.
        	WebView.setWebContentsDebuggingEnabled(true);
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void finish()
    {
    	try
    	{
    		// The WebView is detached and destroyed before the activity finishes, and wv is set to
    		// null so the reply runnables still queued find no WebView and do nothing.
    		if(mll != null) mll.removeAllViews();
    		if(wv != null) {
    			wv.clearHistory();
    			// true also removes cached files on disk, unlike the load-time clear.
    			wv.clearCache(true);
    			wv.removeAllViews();
    			wv.destroy();
    			wv = null;
    		}

    	}
    	catch(Exception e){ e.printStackTrace(); }
    	super.finish();
    }
    
    @Override
	public void onBackPressed()
    {
    	super.onBackPressed();
    }
}
