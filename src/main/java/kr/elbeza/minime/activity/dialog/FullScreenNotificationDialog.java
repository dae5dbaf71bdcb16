/*
 * Shows a full-screen dialog with a title and a body that is either plain text or, when it holds
 * "<html", an HTML page in a WebView. The WebView client routes taps: store links and links
 * flagged openInNewBrowser=true go to an external viewer, a close command dismisses, app-scheme
 * links dismiss and go to the dialog listener as inner links, and anything else opens the in-app
 * browser dialog. prepare fills a JSAppInfo snapshot of app and user state before the page loads.
 * When the page finishes, loadJS serializes that snapshot to JSON, URL-encodes it and passes it to
 * the page's setFormVal function.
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
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.InnerLinkM;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class FullScreenNotificationDialog extends AbstractCommonDialog
{
	/**
	 * Bundle keys for the title and body; prepare reads the same literal strings, including the
	 * "desciption" spelling.
	 */
	public final static String TITLE = "title";
	public final static String DESCRIPTION = "desciption";
	private final static String TAG = FullScreenNotificationDialog.class.getSimpleName();
	private WebView wv;
	public final static double FONT_RATE = 0.039;
	private JSAppInfo jsAppInfo = null;
	private Context context;

	public final static String TIME = "time";
	public final static String NPC_ID = "npcid";
	public final static String NPC_NAME = "npcname";
	public final static String JSINFO = "jsinfo";

	public FullScreenNotificationDialog(Context context)
	{
		super(context);
		this.context = context;
		
		setContentView(R.layout.fullscreen_notification);

		fitLayout();
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle bundle)
	{
		super.prepare(bundle);

		// cacheManager is only filled when still null, so the image cache singleton is fetched
		// once and reused.
		if (cacheManager == null)
		{
			cacheManager = ImageCacheManager.getInstance();
		};

		TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
		String title = bundle.getString("title");
		txtTitle.setText(title);

		String desciption = bundle.getString("desciption");

		TextView tv = (TextView) findViewById(R.id.i_txt_comment);
		wv = (WebView) findViewById(R.id.i_web_comment);

		// A new JSAppInfo on every prepare drops values from an earlier showing; it must be filled
		// before the page loads because onPageFinished reads it.
		jsAppInfo = new JSAppInfo();
		getAppInfo();

		// The "<html" check is case-sensitive, so a body starting "<HTML" falls through to the
		// plain text view.
		if (desciption != null && !"".equals(desciption) && desciption.contains("<html"))
		{
			// Clears any page left in the reused WebView before the new HTML is loaded.
			wv.loadUrl("about:blank");

			tv.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);

			wv.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					DebugManager.printLog(TAG, " URL ::::::::::; " + url);
					
					if ( url.startsWith("https://play.google.com") || url.contains("openInNewBrowser=true") )
					{
						view.stopLoading();
						Intent inetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						((Activity) context).startActivity(inetIntent);
						return true;
					}
					else if (url.startsWith("pokecolocmd:close()"))
					{
						dismiss();
						return true;
					}
					else if (url.startsWith("pokecolo://"))
					{
						// The dialog closes first, then the link is handed to the listener through
						// innerLink.
						dismiss();
						innerLink(url);
						return true;
					}
					// Any other URL stays inside the app: it opens the web browser dialog with the
					// URL under the "url" key. The WebView itself never navigates.
					Bundle pactBundle = new Bundle();
					pactBundle.putString("url", url);
					((Activity) context).showDialog(DID_WEB_BROWSER, pactBundle);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// setFormVal can only be called once the page and its scripts exist, so the
					// app data is injected here.
					loadJS();
					super.onPageFinished(view, url);
				}

			});

			// With a null base URL the HTML is loaded as UTF-8 data.
			wv.loadDataWithBaseURL(null, desciption, "text/html", "utf-8", null);

		}
		else
		{
			wv.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(desciption);
		}

		// Runs in both branches of prepare; loadJS relies on JavaScript being on to call
		// setFormVal.
		wv.getSettings().setJavaScriptEnabled(true);
	}

	private void fitLayout()
	{
		// Scale factor from a 640-pixel-wide design. On a 1080-pixel screen it is 1.6875, so the
		// 68-pixel header becomes (int)114.75 = 114.
		double f_divider = (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F);

		LayoutUtil.LayoutType eType = LayoutUtil.LayoutType.VIEWGROUP;
		LayoutUtil.setSize(eType, findViewById(R.id.i_lay_pop), (int) ((double) 640 * f_divider), -100000);

		eType = LayoutUtil.LayoutType.RELATIVE;
		LayoutUtil.setSize(eType, findViewById(R.id.i_lay_header), -100000, (int) ((double) 68 * f_divider));

		((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 25 * f_divider));

		eType = LayoutUtil.LayoutType.FRAME;
		LayoutUtil.setMargin(eType, findViewById(R.id.i_txt_title), (int) ((double) 5 * f_divider), 0, (int) ((double) 72 * f_divider), 0);

		eType = LayoutUtil.LayoutType.FRAME;
		LayoutUtil.setMarginAndSize(eType, findViewById(R.id.i_btn_close), -100000, (int)((double) 0 * f_divider), (int) ((double) 18 * f_divider),
				(int)((double)  0 * f_divider), (int) ((double) 72 * f_divider), (int) ((double) 68 * f_divider));

		((TextView) findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) 25 * f_divider));
		((TextView) findViewById(R.id.i_txt_comment)).setPadding((int) ((double) 3 * f_divider), (int) ((double) 3 * f_divider), (int) ((double) 3 * f_divider), (int) ((double) 3 * f_divider));
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	public void finalize()
	{
		super.finalize();
	}

	private void innerLink(String url)
	{
		// A null URL is ignored.
		if (url == null)
			return;
		

		InnerLinkM innerLink = new InnerLinkM(url);
		DebugManager.printLog("InnerLinkgTEST", " url === "+url );
		

		// Without a listener the link is parsed but not acted on. The director's isNowInnerLink
		// flag is set before the event is sent.
		if (mOnCommonDialogListener != null)
		{
			PocketColonyDirector.getInstance().isNowInnerLink = true;
			mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.INNER_LINK, userData, innerLink);
		}

	}

	/**
	 * Holds the values loadJS serializes to JSON for the page.
	 */
	public static class JSAppInfo
	{
		public long svrtimemsec = 0;
		public String appid; // Poketcolony App Id
		public String colonian;
		public String mycode; // My contact code (My Referral code)
		public int colonianid;
		public String eventhash;
		public int current_planetid; // Current or selected planet ID
		public String version; // App version
		public boolean openedHelp; // Whether user opened help screen (true :
									// opened help, false : not)
		public int visited_colonianid;
		public String visited_colonian;

		/**
		 * Stays at -1 unless set elsewhere; toString shows the stage numbers only when both are
		 * positive.
		 */
		public int this_month_stage_no = -1;
		public int last_month_stage_no = -1;

		@Override
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("JSAppInfo [");
			buffer.append("appid=" + appid);
			if (this_month_stage_no > 0 && last_month_stage_no > 0)
				buffer.append(", this_month_stage_no=" + this_month_stage_no + " last_month_stage_no=" + last_month_stage_no);
			if (!TextUtils.isEmpty(eventhash))
				buffer.append(", eventhash=" + eventhash);
			buffer.append(", mycode=" + mycode + ", colonian=" + colonian + ", colonianid=" + colonianid + ", current_planetid=" + current_planetid + ", version=" + version);
			buffer.append(", opendHelp=" + openedHelp);
			buffer.append(", visited_colonianid=" + visited_colonianid + ", visited_colonian=" + visited_colonian);
			buffer.append(", svrtimemsec =" + svrtimemsec);
			buffer.append("]");
			// Every call writes the built string to the debug log.
			DebugManager.printLog("debug03", "JSAppInfo toString :" + buffer.toString());
			return buffer.toString();
		}
	}

	private void getAppInfo()
	{
		String appid = getString(R.string.APPID);

		// An empty or missing APPID resource is stored as "", not null.
		if (appid != null && appid.length() > 0)
		{
			jsAppInfo.appid = appid;
		}
		else
		{
			jsAppInfo.appid = "";
		}

		// eventhash becomes "" only when there is no planet info; otherwise it stays null in the
		// new JSAppInfo.
		if (PocketColonyDirector.getInstance().getPlanetInfo() == null)
		{
			jsAppInfo.eventhash = "";
		}

		ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();

		if (profile != null && profile.nickname != null && profile.nickname.length() > 0)
		{
			jsAppInfo.colonian = profile.nickname;
		}
		else
		{
			jsAppInfo.colonian = "";
		}

		if (profile != null)
		{
			jsAppInfo.mycode = profile.invitecode;
			jsAppInfo.colonianid = profile.mid;
		}
		else
		{
			jsAppInfo.mycode = null;
			jsAppInfo.colonianid = 0;
		}

		// A missing or empty invite code is fetched asynchronously. The callback writes into
		// whatever jsAppInfo holds when it completes, so the code reaches the page only if it
		// lands before loadJS runs.
		if (jsAppInfo.mycode == null
				|| jsAppInfo.mycode.equals(""))
		{
			EventThread.invitaionMyCode(new PocketColonyCompleteListener()
			{

				@Override
				public void onCompleteAction(JsonResultModel jsonResultM)
				{
					// On failure mycode keeps its null or empty value.
					if (jsonResultM.success)
					{

						EventM.InvitaionMyCodeResultData info = (EventM.InvitaionMyCodeResultData) jsonResultM.getResultData();

						jsAppInfo.mycode = info.mycode;

						DebugManager.printLog("debug03", "info.invitecode: " + info.mycode);
					}
				}
			});
		}

		CommonServiceLocator commonServiceLocator = CommonServiceLocator.getInstance();

		jsAppInfo.version = commonServiceLocator.getAppInfo().versionName;
		
		// When a room owner's profile is present, its id and nickname become the visited fields;
		// otherwise they are 0 and "".
		if ( PocketColonyDirector.getInstance().getRoomUserProfile() != null )
		{
			jsAppInfo.visited_colonianid = PocketColonyDirector.getInstance().getRoomUserProfile().mid;
			jsAppInfo.visited_colonian = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
		}
		else
		{
			jsAppInfo.visited_colonianid = 0;
			jsAppInfo.visited_colonian = "";
		}
	}

	private void loadJS()
	{
		// If makeJson throws, jsonStr stays "" and an empty string is encoded and sent.
		String jsonStr = "";
		if (wv != null)
		{
			try
			{
				jsonStr = JsonUtil.makeJson(jsAppInfo);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			final String str = decodeJsonStr(jsonStr);
			final String jscode = "javascript:setFormVal('" + str + "')";
			DebugManager.printLog("WebViewTest === " + jscode);

			// From KitKat on, evaluateJavascript is posted to the Activity's UI thread and its
			// result is only logged. Older versions load a javascript: URL, and only when the
			// encoded string is non-empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				((Activity) context).runOnUiThread(new Runnable()
				{
					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public void run()
					{
						if (wv != null)
						{

							wv.evaluateJavascript(jscode, new ValueCallback<String>()
							{

								@Override
								public void onReceiveValue(String result_a)
								{
									DebugManager.printLog("WebViewTest inseide  === " + result_a);
								}
							});
						}

					}
				});

			}
			else
			{

				if (str != null && !"".equals(str))
				{
					if (wv != null)
						wv.loadUrl("javascript:setFormVal('" + str + "')");
				}
			}
		}

	}

	/**
	 * Collapses each run of three backslashes to one, then URL-encodes the result. URLEncoder
	 * turns a quote into %27, so the value cannot end the '...' literal in the script. Spaces
	 * become %20 instead of "+"; for example `{"a":1}` becomes %7B%22a%22%3A1%7D.
	 */
	private String decodeJsonStr(String str)
	{
		String result = str.replaceAll("\\\\\\\\\\\\", "\\\\");

		try
		{
			result = java.net.URLEncoder.encode(result, "UTF-8");
			result = result.replaceAll("\\+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported in Java, so this fallback to "" is not expected to run.
			result = "";
		}

		return result;
	}

	/**
	 * Splits "a=1&b=2" into {a=1, b=2}; a repeated name keeps its last value. Each pair must
	 * contain "=", or index 1 throws. For "a=b=c" the value is only "b".
	 */
	private Map<String, String> getQueryMap(String query)
	{
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params)
		{
			String name = param.split("=")[0];
			String value = param.split("=")[1];
			map.put(name, value);
		}
		return map;
	}

}
