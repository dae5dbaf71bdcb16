/*
 * Shows an NPC notice popup with the NPC's picture, a subtitle and a description rendered either
 * as HTML or as plain text. The constructor stores the context, inflates and scales the layout,
 * and makes the confirm button both a registered button and the back-button target. Each prepare
 * call builds a fresh RmpManager for the window's bitmaps, and onDetachedFromWindow clears it, so
 * one manager serves one showing. Links tapped in HTML descriptions leave the WebView: store links
 * and flagged URLs go to an external viewer, all others to the DID_WEB_BROWSER dialog.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.view.RecyclableButton;

public class NpcNotificationDialog extends AbstractCommonDialog {
	public static final double FONT_RATE = 0.039;
	public static final String NPC_ID 	= "npcid";
	public static final String NPC_NAME = "npcname";
	public static final String TITLE 	= "title";
	public static final String TIME 	= "time";
	public static final String DESCRIPTION 		= "desciption";
	
	private RmpManager rmpManager = null;
	private Context context;
	
	/**
	 * Logs the URL and returns true for any input.
	 */
	protected boolean isURLMatching ( String url ) {
		DebugManager.printLog("## URL : " + url);
		return true;
	}

	public NpcNotificationDialog ( Context context ) {
		super (context);
		// Assigned before fitLayout, which reads this.context to load the title bitmap.
		this.context = context;
		
		setContentView (R.layout.pop_npc_notification);
		fitLayout();

		//buttons
		this.registerButtons ( R.id.i_btn_confirm );
		this.setBackbuttonRefButton ( R.id.i_btn_confirm );
	}
	
	@Override
	public void onAttachedToWindow () {
		super.onAttachedToWindow ();
	}

	@Override
	public void onDetachedFromWindow () {
		// Clears the bitmap manager made by prepare and drops the reference, so a later prepare
		// starts from null.
		if (this.rmpManager != null) {
			this.rmpManager.clear ();
			this.rmpManager = null;
		}
		super.onDetachedFromWindow ();
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}

	@Override
	public void prepare ( Bundle data ) {
		super.prepare (data);

		// Touches outside the popup do not dismiss it; the confirm button or the back key must be
		// used.
		this.setCanceledOnTouchOutside (false);
		
		// A manager left from an earlier prepare is cleared before a new one replaces it, so two
		// never serve the same window.
		if (this.rmpManager != null) {
			this.rmpManager.clear();
			this.rmpManager = null;
		}
		
		// The new manager is bound to this dialog's window; each pair passed next maps a view id
		// to the drawable used as that view's background.
		this.rmpManager = new RmpManager (this.context, super.getWindow ());
		
		//images
		this.rmpManager.addBackgroundBitmaps ( new int[][] {
				{ R.id.i_img_pop_notice_top   	, R.drawable.bgi_pop_notice_top  	},
				{ R.id.i_lay_pop_notice_mid   	, R.drawable.bgi_pop_notice_mid 	},
				
				{ R.id.i_img_title   	, R.drawable.bgi_pop_notice_title 	},
				{ R.id.i_img_line   	, R.drawable.img_notice_title_line 	},
				{ R.id.i_lay_comment_desc	, R.drawable.bgi_pop_notice_desc 	},
				
				{ R.id.i_img_pop_notice_btm  	, R.drawable.bgi_pop_notice_btm},
				{ R.id.i_txt_npc_name   	, R.drawable.bgi_pop_notice_npc 	},				
		} );

		// The NPC id is added to R.drawable.resouce_r to form a drawable id. If that resource's
		// name contains "ico_npc_rect_", the bundled drawable is used; otherwise the thumbnail is
		// looked up through the image cache. getResourceName throws Resources.NotFoundException
		// when the sum is not a resource id.
		if ( this.context.getResources().
				getResourceName ( R.drawable.resouce_r + data.getInt (NPC_ID)).contains("ico_npc_rect_")) {
			this.rmpManager.addSrcBitmap( R.id.i_img_npc, R.drawable.resouce_r + data.getInt (NPC_ID));
		} else {
			ImageView npcImage = ( ImageView ) this.findViewById (R.id.i_img_npc);
			
			// The inherited cacheManager is filled on first use with the ImageCacheManager
			// singleton.
			if ( cacheManager == null ) {
				cacheManager = ImageCacheManager.getInstance();
			} 

			// The thumbnail path is derived from the same NPC id and loaded into the NPC ImageView
			// from local storage.
			String npcImagePath = PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName ( data.getInt (NPC_ID) );
			cacheManager.findFromLocal( this.context, npcImagePath, npcImage, false );

		}
		
		((TextView) this.findViewById (R.id.i_txt_npc_name)).setText (data.getString (NPC_NAME));
		((TextView) this.findViewById (R.id.i_txt_npc_name)).setVisibility (View.GONE);
		
		((TextView) this.findViewById (R.id.i_txt_subtitle)).setText (data.getString (TITLE));
		((RecyclableButton) this.findViewById (R.id.i_btn_confirm)).setBackground(0, R.drawable.btn_confirm_286_on,R.drawable.btn_confirm_286_off,0);
		// The description picks the renderer: any text containing "<html" goes to the WebView and
		// anything else to the TextView, and the other view is hidden.
		String description = data.getString ( DESCRIPTION );
		TextView targetText = ( TextView ) this.findViewById (R.id.i_txt_comment);
		WebView targetWeb   = ( WebView  ) this.findViewById (R.id.i_web_comment);

		if ( description.contains("<html")) {
			targetWeb.loadUrl("about:blank"); // 최초 페이지 표시
			
			targetText.setVisibility (View.GONE);
			targetWeb.setVisibility (View.VISIBLE);
			// Every link tap is handled here and returns true, so the WebView itself never
			// navigates away from the notice.
			targetWeb.setWebViewClient (new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url) {

					DebugManager.printLog("----------- url = " + url + " -------------");
					
					// Store links and urls flagged openInNewBrowser=true go to an external viewer.
					// The context must be an Activity. Returning true keeps the WebView on the
					// notice content.
					if ( url.startsWith ("https://play.google.com") || url.contains ("openInNewBrowser=true")) {
						view.stopLoading();
						Intent intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) );
						((Activity) NpcNotificationDialog.this.context).startActivity (intent);
						return true;
					}

					// Other links open in the app's DID_WEB_BROWSER dialog, with the URL passed
					// under the "url" key; like the branch above, this casts the context to
					// Activity.
					Bundle extra = new Bundle ();
					extra.putString ("url", url);
					((Activity) NpcNotificationDialog.this.context).showDialog (DID_WEB_BROWSER, extra);
					return true;
				}
			});
			// The description string itself is loaded as UTF-8 HTML with no base URL.
			targetWeb.loadDataWithBaseURL(null, description, "text/html", "utf-8", null); // 최종 페이지 로드
		} else {
			targetWeb.setVisibility (View.GONE);
			targetText.setVisibility (View.VISIBLE);
			targetText.setText ( description );
		}
	}
	
	protected void openNextActivity() {
	}
	
	//-------------------------------------------
	// Fit Layout
	//-------------------------------------------
	private void fitLayout () {
		// Sizes are given for a 640-wide screen and scaled by screenWidth / 640, e.g. at 720 the
		// ratio is 1.125 and the 608-wide frame becomes 684 px.
		double screenWidthRatio = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_img_pop_notice_top), (int)(608 * screenWidthRatio), (int)(40 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_lay_pop_notice_mid), (int)(608 * screenWidthRatio), -100000);
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_img_pop_notice_btm), (int)(608 * screenWidthRatio), (int)(54 * screenWidthRatio));
		
		// The title image is sized from its own bitmap: its pixel width and height are each
		// multiplied by the ratio, so its aspect ratio is kept.
		BitmapDrawable bmpDrawableSub = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bgi_pop_notice_title);
		if (bmpDrawableSub != null) {
			//서브타이틀 리사이징
			ImageView titleBGSub = (ImageView) findViewById(R.id.i_img_title);
			titleBGSub.setImageDrawable(bmpDrawableSub);
			int bmpHeight = bmpDrawableSub.getBitmap().getHeight(); 
			int bmpWidth = bmpDrawableSub.getBitmap().getWidth();
			LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_img_title), (int)(bmpWidth  * screenWidthRatio), (int)(bmpHeight * screenWidthRatio));
		}
		
		//npc group
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_lay_npc), (int)(534 * screenWidthRatio), (int)(130 * screenWidthRatio));

		//desc group
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_lay_comment_desc), (int)(534 * screenWidthRatio), -100000);
		//line
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_img_line), (int)(534 * screenWidthRatio), (int)(4 * screenWidthRatio));
		// The confirm button is 286 by 94 units, e.g. (int)321.75 by (int)105.75 = 321 by 105 px
		// at ratio 1.125.
		LayoutUtil.setSize (LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int)(286 * screenWidthRatio), (int)(94 * screenWidthRatio));
		LayoutUtil.setSize (LayoutType.FRAME, findViewById(R.id.i_txt_npc_name), (int)(92 * screenWidthRatio), (int)(28 * screenWidthRatio));
		
		LayoutUtil.setSize (LayoutType.FRAME, findViewById(R.id.i_img_npc), (int)(120 * screenWidthRatio), (int)(120 * screenWidthRatio));

		//margins
		LayoutUtil.setMargin (LayoutType.LINEAR, findViewById(R.id.i_lay_npc), (int)(15 * screenWidthRatio), -100000, (int)(15 * screenWidthRatio), (int)(10 * screenWidthRatio));
		
		LayoutUtil.setMargin (LayoutType.LINEAR, findViewById(R.id.i_lay_comment_desc), (int)(15 * screenWidthRatio), -100000, (int)(15 * screenWidthRatio), (int)(15 * screenWidthRatio));
		LayoutUtil.setMargin (LayoutType.LINEAR, findViewById(R.id.i_img_line), -100000, (int)(12 * screenWidthRatio), -100000, (int)(12 * screenWidthRatio));

		//font size
		((TextView) this.findViewById (R.id.i_txt_subtitle)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(28 * screenWidthRatio));

		((TextView) this.findViewById (R.id.i_txt_comment)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(25 * screenWidthRatio));
		((TextView) this.findViewById (R.id.i_txt_npc_name)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (int)(16 * screenWidthRatio));
		
		//paddings
		((TextView) this.findViewById (R.id.i_txt_subtitle)).setPadding ((int)(10 * screenWidthRatio), 0, 0, 0);

		((TextView) this.findViewById (R.id.i_txt_comment)).setPadding ((int)(3 * screenWidthRatio), (int)(3 * screenWidthRatio), (int)(3 * screenWidthRatio),(int)(3 * screenWidthRatio));
		
		((WebView) this.findViewById (R.id.i_web_comment)).setPadding((int)(3 * screenWidthRatio), (int)(3 * screenWidthRatio), (int)(3 * screenWidthRatio),(int)(3 * screenWidthRatio));
		
	}
	
}
