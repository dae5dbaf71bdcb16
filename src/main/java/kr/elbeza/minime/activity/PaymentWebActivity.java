/*
 * Hosts a payment page in an in-app WebView with back, forward, refresh and close controls, and
 * turns a JavaScript callback from that page into a balance refresh and a result dialog. onCreate
 * reads the pay URL from the launching intent, sizes the layout, wires the buttons and then builds
 * and loads the web view. The page calls chargeDone through the "minime" bridge. A "success"
 * result posts fetchDona to the main thread, which queries the balance on a BillThread and shows a
 * notification dialog whose button, handled in handlePopupButtons, closes the screen. now_loading
 * is shared between the page callbacks and the close button.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.bill.BillThread;
import kr.elbeza.minime.service.common.AmountVo;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;


public class PaymentWebActivity extends AbstractActivity
{

    /**
     * Intent extra key under which the caller passes the URL that the web view loads.
     */
    public static final String DATA_KEY_PAY_URL = "payurl";

    public Button btnBack = null, btnForward = null, btnRefresh = null;
    public TextView txtTitle = null;

    private WebView wv = null;

    /**
     * True from onPageStarted until onPageFinished; while it is set the close button ignores taps.
     */
    boolean now_loading = false;

    private ProgressBar loading;
    private LinearLayout mll;
    private String payURL = "";

    /**
     * Built while the activity is constructed, so Runnables posted to it from the JavaScript
     * bridge run on the main thread, where views and dialogs may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Stored as "userdata" in a notification dialog's bundle and compared against the id in
     * handlePopupButtons to decide what that dialog's button does.
     */
    public final static int NOTIFICATION_CHARGE_DONE = 5;
    public final static int NOTIFICATION_CHARGE_ERROR = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_act_inquiry);

        try
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e)
        {

        }

        if (getIntent() != null) {
            payURL = getIntent().getStringExtra(DATA_KEY_PAY_URL);
        }
        // Order matters: fitLayout assigns the progress bar and setButtons assigns btnRefresh, and
        // the page callbacks installed by setWebView use both.
        fitLayout();
        setButtons();
        setWebView();
    }

    private void setButtons()
    {
        //Close button
        ((Button)findViewById(R.id.i_btn_close)).setOnClickListener(onCloseClickListener);

        //Back history button
        btnBack = (Button)findViewById(R.id.i_btn_back);
        // The history buttons start disabled; checkHistoryButton enables them once the web view
        // has somewhere to go.
        btnBack.setEnabled(false);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (wv.canGoBack())
                    wv.goBack();
            }
        });

        //Forward history button
        btnForward = (Button)findViewById(R.id.i_btn_forward);
        btnForward.setEnabled(false);
        btnForward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (wv.canGoForward())
                    wv.goForward();
            }
        });

        //Refresh button
        btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
        // Refresh stays disabled until the first page finishes loading, and is disabled again
        // whenever a new load starts.
        btnRefresh.setEnabled(false);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wv.reload();
            }
        });
    }

    /**
     * Mirrors canGoForward and canGoBack onto the two history buttons; called after every finished
     * page and every history update so they never offer a step the web view cannot take.
     */
    public void checkHistoryButton()
    {
        if (wv.canGoForward())
            btnForward.setEnabled(true);
        else
            btnForward.setEnabled(false);

        if (wv.canGoBack())
            btnBack.setEnabled(true);
        else
            btnBack.setEnabled(false);
    }

    //OnClickListener for close button
    public View.OnClickListener onCloseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            //currently loading
            if (now_loading)
                return;

            // Reached only when no page is loading, so a close tap in the middle of a load is
            // dropped rather than interrupting it.
            onClose(null);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView()
    {
        if(payURL=="") {
            return;
        }
        // The web view is created in code and appended to the i_lay_content container, which
        // finish empties again.
        wv = new WebView(this);
        //webView Settings
        WebSettings web_set = wv.getSettings();
        web_set.setJavaScriptEnabled(true);
        // Exposes WebAppInterface to page scripts as the global object "minime", so the page can
        // call minime.chargeDone(result); only its @JavascriptInterface methods are callable from
        // the page.
        wv.addJavascriptInterface(new PaymentWebActivity.WebAppInterface(this), "minime");
        // Wide viewport with overview mode lays the page out at its own viewport width and zooms
        // it out to fit the screen.
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setVerticalScrollbarOverlay(true);
        wv.getSettings().setDomStorageEnabled(true);
        mll = (LinearLayout) findViewById(R.id.i_lay_content);
        mll.addView(wv);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                DebugManager.printLog("debug03","on page started" );
                // Shows the spinner and blocks refresh and close until onPageFinished clears the
                // flag.
                loading.setVisibility(View.VISIBLE);
                now_loading = true;
                btnRefresh.setEnabled(false);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                DebugManager.printLog("debug03","on page finished" );
                btnRefresh.setEnabled(true);

                now_loading = false;
                loading.setVisibility(View.GONE);

                checkHistoryButton();

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links carrying this marker go to the system browser through ACTION_VIEW, and
                // returning true stops the web view from loading them; for example
                // "…/pay?openInNewBrowser=true" opens externally while any other link stays in the
                // app.
                if (url.contains("openInNewBrowser=true"))
                {
                    DebugManager.printLog("debug03","Open in SYS browser: " + url );
                    wv.stopLoading();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    return true;
                }

                DebugManager.printLog("debug03","Open in APP browser: " + url );

                // The default implementation returns false, so the web view loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
            {
                // Updates the history buttons whenever the history list changes, not only when a
                // page finishes.
                checkHistoryButton();
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // Script alerts get the WebView's default handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
        wv.loadUrl(payURL);
    }

    /**
     * fit layout compare with display
     */
    void fitLayout()
    {
        // Layout sizes are given for a 640 px wide design and scaled by screenWidth / 640; with a
        // 1080 px screen the ratio is 1.6875, so each bar is (int) 101.25 = 101 px high and the
        // title text is (int) 40.5 = 40 px.
        final float BASIC_RATIO_WIDTH = 640.0F;

        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        double ratio = screenWidth / BASIC_RATIO_WIDTH;


        //top
        int titleViewHeight = (int) (60 * ratio);
        // The web area takes whatever height remains after the top and bottom bars, which share
        // the same height.
        int webHeight = PC_Variables.getDisplayMetrics(null).screenHeight - titleViewHeight - titleViewHeight;

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top),
                screenWidth, titleViewHeight);

        //web
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser),
                screenWidth, webHeight);

        //bottom
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom),
                screenWidth, titleViewHeight);

        //layout for back button
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back),
                (int) (20 * ratio), 0,
                titleViewHeight, titleViewHeight);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward),
                titleViewHeight, titleViewHeight);

        //layout for refresh button
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh),
                0, 0, (int) (20 * ratio), 0,
                titleViewHeight, titleViewHeight);

        // button frame
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close),
                titleViewHeight, titleViewHeight);

        //close button
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close),
                titleViewHeight, titleViewHeight);

        //title layout
        txtTitle = (TextView) findViewById(R.id.i_txt_title);
        // The title is emptied here and nothing in this class sets it again.
        txtTitle.setText("");

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle,
                (int) (20 * ratio), 0,
                (int) (520 * ratio), titleViewHeight);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * ratio));

        //progress bar

        loading = (ProgressBar)findViewById(R.id.i_web_progress);

        // The progress bar stays hidden until the first onPageStarted.
        loading.setVisibility(View.GONE);

    }

    @Override
    public void onClose(View w)
    {
        // After the base close runs, the soft keyboard is hidden if it was accepting text, using
        // the web view's window token.
        super.onClose(w);

        //finish soft input
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr.isAcceptingText())
        {
            mgr.hideSoftInputFromWindow(wv.getWindowToken(), 0);
        }
    }


    @Override
    public void finish()
    {
        // The web view is detached from its container before it is destroyed; clearing history and
        // cache with true also removes disk-cached files of the payment pages.
        mll.removeAllViews();
        if (wv != null)
        {
            wv.clearHistory();
            wv.clearCache(true);

            wv.removeAllViews();
            wv.destroy();
        }

        DebugManager.printLog("debug03"," finish done." );
        super.finish();
    }

    //Start flurry
    @Override
    protected void onStart()
    {
        // The analytics session opens in onStart and ends in onStop, so it spans the time the
        // activity is visible.
        super.onStart();

        //start flurry
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        //stop flurry
        FlurryAgent.onEndSession(this);
    }
    /**
     * Requests the current balance from the bill RPC endpoint on a BillThread; the listener wraps
     * its UI work in runOnUiThread, and both branches hide the loading indicator shown after
     * start.
     */
    private void fetchDona() {
        final BillThread api = new BillThread("/rpc/bill/dona/myDonaBalance");

        api.setCompleteListener(
                new PocketColonyListener(this, false)
                {
                    @Override
                    protected void onComplete(JsonResultModel model, Object userData)
                    {
                        final JsonResultModel result = model;

                        if (result.success)
                        {
                            // Stores the returned AmountVo in the shared director singleton before
                            // the success dialog is shown.
                            PocketColonyDirector.getInstance().setAmount((AmountVo)result.getResultData());
                            DebugManager.printLog("debug03", " charge dona getDonafreeamt  " + ((AmountVo) result.getResultData()).getDonafreeamt());
                            DebugManager.printLog("debug03", " charge dona getDonapayamt  " + ((AmountVo) result.getResultData()).getDonapayamt());
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showLoading(false, "");
                                    // RESULT_OK is set as soon as the balance arrives;
                                    // handlePopupButtons sets it again when the dialog's button is
                                    // pressed.
                                    setResult(Activity.RESULT_OK);

                                    Bundle data = NotificationDialog.makeBundle(getString(R.string.m_charge_dona_success), getString(R.string.m_already_dona_charged_other));
                                    // Tagging the dialog with NOTIFICATION_CHARGE_DONE makes its
                                    // button close the screen through handlePopupButtons.
                                    data.putInt("userdata", NOTIFICATION_CHARGE_DONE);
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                                }
                            });
                        }
                        else
                        {
                            DebugManager.printError("DIDN'T RECEIVE DONA");
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showLoading(false, "");
                                    // The error message is built from the failed result model
                                    // rather than from a fixed string.
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result),
                                            1, 37688));
                                }
                            });
                        }
                    }
                }
        );

        api.start();
        // The loading indicator is shown after the request starts and is hidden in either branch
        // of the callback.
        showLoading(true, "");
    }



    @Override
    protected void handlePopupButtons(View v, int id, Object userData)
    {
        // The done dialog closes with RESULT_OK, the error dialog closes without touching the
        // result, and any other id is ignored.
        if (id  == NOTIFICATION_CHARGE_DONE)
        {
            setResult(Activity.RESULT_OK);
            onClose(null);
        }
        else if (id  == NOTIFICATION_CHARGE_ERROR) {
            onClose(null);
        }

    }
    /**
     * Bridge object handed to page scripts; its methods run on a WebView thread rather than the
     * main thread, which is why chargeDone hands its work to mHandler.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         *
         * @param c
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void chargeDone(final String result) {
            // An empty result is replaced by a placeholder, so only the exact text "success" takes
            // the success path; "", "fail" or "SUCCESS" all show the error dialog.
            final String result2 = result.isEmpty() ? "charge reult none": result;
            if (result2.equals("success")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugManager.printLog("debug03", " charge dona success  ");
                        fetchDona();
                    }
                });

            } else {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugManager.printLog("debug03", " charge dona error  ");

                        // Tagged NOTIFICATION_CHARGE_ERROR so the dialog's button closes the
                        // screen without setting RESULT_OK.
                        Bundle data = NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_other));
                        data.putInt("userdata", NOTIFICATION_CHARGE_ERROR);
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                    }
                });

            }

        }
    }
}
