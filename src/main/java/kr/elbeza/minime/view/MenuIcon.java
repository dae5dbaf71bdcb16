/*
 * Builds a menu tile: a vertical LinearLayout holding a FrameLayout, which holds a Button as the
 * icon image and a ribbon badge at its top right, with a title TextView below. All sizes scale
 * with screen width divided by 640, so a 720-pixel-wide screen gives a factor of 1.125. Each
 * constructor builds the views first. A setMenuData overload then sets the icon background (a
 * resource, an image path, or a URL), the icon's size and margins, the title and the ribbon. A URL
 * is fetched on a worker thread, which scales it, rounds its corners and posts the bitmap to
 * uiHandler, which puts it into a layered background on the icon.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;

/**
 * Clicks, touches and ids set on this view are routed to the inner Button.
 */
public class MenuIcon extends LinearLayout {

	public static final int NONE_TYPE = 0;
	public static final int MAIN_MENU = 1;
	public static final int SUB_MENU = 2;
	public static final int TREE = 3;
	public static final int NEW_RIBBON = -1;
	
	float rate = 1;
	/**
	 * Chooses the icon size and margins in _setSizeAndMargin, so it must be set before that runs.
	 */
	int menuType = 0;
	/**
	 * When true, the icon gets a left margin equal to its right margin, and the frame gets no
	 * bottom padding.
	 */
	boolean blVertical = false;

	private Button icon;
	private TextView ribbon;
	private TextView text;
	private ImageCacheManager imageManager;
	private ImageLoadingThreadForMenuIcon loadingThread;
	public String resBitmapPath;					// Off
	public String resBitmapPath_on;					// On
	
	/**
	 * The last downloaded thumbnail; uiHandler owns it and recycles it when a new one replaces it.
	 */
	private Bitmap thumbnailBitmap;
	private double SC_FACTOR;
	private final int THUMBNAIL_SIZE = 42;

	private int iconsize_w;
	private int iconsize_h;
	float iconRightMargin = 0;
	float iconTopMargin = 0;
	
	
	public boolean disabled = false;
	
	public MenuIcon(Context context) {
		super(context);
		menuType = MenuIcon.NONE_TYPE;
		blVertical = false;
		_init(context);
	}
	public MenuIcon(Context context, int menuType) {
		super(context);
		this.menuType = menuType;
		this.blVertical = false;
		_init(context);
	}
	
	public MenuIcon(Context context, int menuType, boolean blVertical) {
		super(context);
		this.menuType = menuType;
		this.blVertical = blVertical;
		_init(context);
	}

	public MenuIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SC_FACTOR must be set before _setSizeAndMargin, because every size there is multiplied
		// by it.
		SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuIcon);
		// Styleable index 0 picks SUB_MENU over MAIN_MENU; indices 2, 3 and 1 supply the image
		// resource, the title and the ribbon count.
		if(a.getBoolean(0, false))
			menuType = MenuIcon.SUB_MENU;
		else
			menuType = MenuIcon.MAIN_MENU;
		_setSizeAndMargin(); // default size
		createViews(context);
		setMenuData(a.getResourceId(2, 0), a.getString(3), a.getInt(1, 0));
		a.recycle();
	}

	/**
	 * Sizes are design pixels times SC_FACTOR, truncated. For MAIN_MENU at a factor of 1.125, 116
	 * becomes 130 and 110 becomes 123. The margins are kept unscaled here, and setMenuData scales
	 * them. TREE and any other type only set a size, so their margins stay 0.
	 */
	private void _setSizeAndMargin() {
		
		if( menuType == MAIN_MENU ) {
			iconsize_w = (int)(116*SC_FACTOR);
			iconsize_h = (int)(110*SC_FACTOR);
			iconRightMargin = 8f;
			iconTopMargin = 10f;
		} else if( menuType == SUB_MENU ){
			iconsize_w = (int)(110*SC_FACTOR);
			iconsize_h = (int)(110*SC_FACTOR);
			iconRightMargin = 6.6f;
			iconTopMargin = 6f;
		} else if( menuType == TREE ){
			iconsize_w = (int)(102*SC_FACTOR);
			iconsize_h = (int)(126*SC_FACTOR);
		} else {
			iconsize_w = (int)(102*SC_FACTOR);
			iconsize_h = (int)(126*SC_FACTOR);
		}
	}
	
	private void _init(Context context) {
		SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		_setSizeAndMargin();
		createViews(context);
		Activity activity = (Activity) this.getContext();
		this.imageManager = ImageCacheManager.getInstance();
	}

	/**
	 * The icon is added to the FrameLayout before setMenuData runs, so its layout params are
	 * FrameLayout.LayoutParams, which setMenuData casts them to.
	 */
	private void createViews(Context context) {
	
		View self = this;
		this.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout layout = new FrameLayout(context);
		layout.setClipToPadding(false);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		if( blVertical == false ) {//true == vertical grid
			// Leaves room below the icon in horizontal layouts.
			layout.setPadding(0, 0, 0, (int) (18*SC_FACTOR));
		}
		
		this.addView(layout, layoutParams);

		this.icon = new Button(context);
		// Keeps the button's id in step with this view's id; setId does the same for later
		// changes.
		this.icon.setId(self.getId());
		layout.addView(this.icon);

		this.ribbon = new TextView(context);
		this.ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
		this.ribbon.setTextColor(0xffffffff);
		this.ribbon.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(20*SC_FACTOR));
		this.ribbon.setShadowLayer(1, 1, 1, 0xAA000000);
		this.ribbon.setGravity(Gravity.CENTER);
		this.ribbon.setPadding(0,(int)(-5*SC_FACTOR), 0, 0);
		// Stays hidden until setRibbonCount gets a non-zero count.
		this.ribbon.setVisibility(View.GONE);
		Typeface tf = this.ribbon.getTypeface();
		this.ribbon.setTypeface(tf, Typeface.BOLD);
		FrameLayout.LayoutParams ribbonLayoutParams = new FrameLayout.LayoutParams((int)(52*SC_FACTOR), (int)(52*SC_FACTOR));
		ribbonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layout.addView(this.ribbon, ribbonLayoutParams);

		this.text = new TextView(context);
		this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25*SC_FACTOR));
		this.text.setTextColor(0xFFFFFFFF);
		this.text.setGravity(Gravity.CENTER_HORIZONTAL);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The negative margin pulls the title up toward the icon.
		layoutParams.topMargin = (int) (-2 * PC_Variables.displayMetrics.scaledDensity);
		this.addView(this.text, layoutParams);
		// Stays hidden until a setMenuData call supplies a title.
		this.text.setVisibility(View.GONE);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.icon.setOnClickListener(listener);
	}

	public void setOnTouchListener(OnTouchListener listener) {
		this.icon.setOnTouchListener(listener);
	}

	public void setId(int id) {
		this.icon.setId(id);
		super.setId(id);
	}

	/**
	 * Runs on the looper of the thread that built the view. A message carrying a Bitmap replaces
	 * the thumbnail. A message without one, like the one sent from setMenuData, re-applies any
	 * thumbnail already held. The bitmap goes into the i_plant_friend_image layer of the layered
	 * background.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap old = null;
			if (msg.obj instanceof Bitmap) {
				// Frees the previous thumbnail once the new one replaces it.
				old = MenuIcon.this.thumbnailBitmap;
				MenuIcon.this.thumbnailBitmap = (Bitmap) msg.obj;
			}
			if (MenuIcon.this.thumbnailBitmap != null) {
				LayerDrawable ld = (LayerDrawable) MenuIcon.this.getResources().getDrawable(R.drawable.bgi_plant_friend_image_x);
				Drawable d;
				Context context = MenuIcon.this.getContext();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
					d = new BitmapDrawable(MenuIcon.this.thumbnailBitmap);
				} else {
					d = new BitmapDrawable(context.getResources(), MenuIcon.this.thumbnailBitmap);
				}
				ld.setDrawableByLayerId(R.id.i_plant_friend_image, d);
				icon.setBackgroundDrawable(ld);
			}
			// Recycled only after the icon has switched to the new bitmap, and never when the same
			// bitmap came back.
			if (old != null && old != MenuIcon.this.thumbnailBitmap)
				old.recycle();
			super.handleMessage(msg);
		}
	};

	
	/**
	 * A zero imageRes leaves the icon's background, size and tag as they were. A null title leaves
	 * the text hidden or unchanged.
	 */
	public void setMenuData( int imageRes, String menuTitle, int notiCnt )
	{
		
		if( imageRes != 0 ) {	// Image
			icon.setBackgroundResource(imageRes);
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
			lp.width = iconsize_w;
			lp.height = iconsize_h;
			lp.topMargin = (int)(iconTopMargin*SC_FACTOR);
			lp.rightMargin = (int)(iconRightMargin*SC_FACTOR);
			if( blVertical == true ) {
				lp.leftMargin = (int)(iconRightMargin*SC_FACTOR);
			}
			icon.setLayoutParams(lp);
			icon.setTag(null);
		}
		
		if( menuTitle != null ) {
			if(menuTitle.length() > 3) {
				// Titles longer than three characters are squeezed horizontally by 0.1 per
				// character beyond four, with a floor of 0.1. Length 6 gives 1 - 0.2 = 0.8, length
				// 4 gives 1, and length 15 gives the floor of 0.1.
				rate = Math.max(0.1f, 1 - Math.abs((4 - menuTitle.length()) * 0.1f));
			} else {
				rate = 1;
			}
			
			text.setTextScaleX(rate);
			text.setText(menuTitle);
			text.setVisibility(View.VISIBLE);
		}
		
		setRibbonCount( notiCnt );
	}
	
	
	public void setMenuData(String imagePath, String imageKey, String menuTitle, int ribbonCount ) {

		ImageUtil.setBackgroundWithImagePath(this.icon, imagePath, this.getContext(), this.imageManager);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		lp.width = iconsize_w;
		lp.height = iconsize_h;
		lp.topMargin = (int)(iconTopMargin*SC_FACTOR);
		lp.rightMargin = (int)(iconRightMargin*SC_FACTOR);
		if( blVertical == true ) {
			lp.leftMargin = (int)(iconRightMargin*SC_FACTOR);
		}
		icon.setLayoutParams(lp);
		// The tag joins the path and key with "####"; the resource overload clears the tag
		// instead.
		icon.setTag(imagePath + "####" + imageKey);
		
		if( menuTitle != null ) {
			if(menuTitle.length() > 3) {
				rate = Math.max(0.1f, 1 - Math.abs((4 - menuTitle.length()) * 0.1f));
			} else {
				rate = 1;
			}
			
			text.setTextScaleX(rate);
			text.setText(menuTitle);
			text.setVisibility(View.VISIBLE);
		}
		
		setRibbonCount(ribbonCount);
	}

	/**
	 * Reads only iconResId, iconImageUrl and label from the data. A non-zero resource id wins over
	 * a URL.
	 */
	public void setMenuData(MenuIconData data, int ribbonCnt) {

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		lp.width = iconsize_w;
		lp.height = iconsize_h;
		lp.topMargin = (int)(iconTopMargin*SC_FACTOR);
		lp.rightMargin = (int)(iconRightMargin*SC_FACTOR);
		if( blVertical == true ) {
			lp.leftMargin = (int)(iconRightMargin*SC_FACTOR);
		}
		icon.setLayoutParams(lp);
		
		if (data.iconResId != 0) {
			icon.setBackgroundResource(data.iconResId);
		} else if( data.iconImageUrl != null && data.iconImageUrl.length() > 0 ){
			loadingThread = new ImageLoadingThreadForMenuIcon();
			loadingThread.setImageUrl(data.iconImageUrl);
			loadingThread.start();
			// Sent at once, before the download finishes, so it only re-applies a thumbnail from
			// an earlier load; the worker thread posts the new one later.
			uiHandler.sendEmptyMessage(1);
		} 
		
		if(data.label != null) {
			this.text.setText(data.label);
			this.text.setVisibility(View.VISIBLE);
		}
		
		setRibbonCount( ribbonCnt );
	}

	/**
	 * A positive count shows its digits on the blank mark, for example 5 shows "5". NEW_RIBBON
	 * (-1) shows the new mark with no text. Any other negative number shows the ribbon with
	 * whatever background and text it last had. Zero hides it.
	 */
	public void setRibbonCount(int ribbonCnt) {

		if (ribbonCnt > 0) {
			ribbon.setBackgroundResource(R.drawable.wbg_blank_mark);
			ribbon.setText(ribbonCnt+"");
			ribbon.setVisibility(VISIBLE);
		} else if( ribbonCnt < 0 ){
			if( ribbonCnt == NEW_RIBBON) {
				ribbon.setBackgroundResource(R.drawable.wbg_new_mark);						
				ribbon.setText("");
			}
			ribbon.setVisibility(VISIBLE);
		} else {
			ribbon.setVisibility(GONE);
		}
	}
	
	public void setDimmed( boolean blDimmed ) {
		if( blDimmed == true ) {
			// mutate() gives this icon its own drawable state, so the alpha change does not reach
			// other drawables loaded from the same resource.
			icon.getBackground().mutate().setAlpha(127);
		} else {
			icon.getBackground().mutate().setAlpha(255);
		}
		
		icon.invalidate();
	}

	public void setEnabled(boolean enabled) {
		// A disabled tile is drawn at about half alpha (127).
		setDimmed(!enabled); //false ( enable ) -> dimmed (false), true (disable) -> dimmed (true)
		super.setEnabled(enabled);
		icon.setEnabled(enabled);
	}
	
	public void setTextColor(int color) {
		if (this.text != null) {
			this.text.setTextColor(color);
		}
	}

	/**
	 * The single-argument form uses TextView's default unit, scaled pixels.
	 */
	public void setTextSize(float factor) {
		if (this.text != null) {
			this.text.setTextSize(factor);
		}
	}

	public void setTextSize(int unit, float factor) {
		if (this.text != null) {
			this.text.setTextSize(unit, factor);
		}
	}

	public void setTextScale(float factor) {
		if (this.text != null) {
			this.text.setTextScaleX(factor);
		}
	}
	
	public void setBackground(int resId){
		icon.setBackgroundResource(resId);
	}
	
	
	/**
	 * Runs once per setMenuData call that has a URL. Any failure to open or decode the stream ends
	 * the thread without posting anything.
	 */
	private class ImageLoadingThreadForMenuIcon extends Thread {
		private String url;
		public void setImageUrl(String url) {
			this.url = url;
		}
		public void run() {
			InputStream is = null;
			Bitmap bitmap = null;
			try {
				URL imgUrl = new URL(this.url);
				is = imgUrl.openConnection().getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is == null)
				return;
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// the stream may not hold a decodable image
			if (bitmap == null)
				return;
			Bitmap b = bitmap;
			// Transforms the decoded image with the matrix PC_Variables returns for
			// THUMBNAIL_SIZE, with filtering on.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), PC_Variables.getCustomProtraitMatrix(THUMBNAIL_SIZE), true);

			b.recycle();
			b = null;// prepare gc;

			Bitmap rounded = null;
			if (bitmap != null) {
				rounded = ImageUtil.createRoundedCornerBitmap(bitmap, 12);
				bitmap.recycle();
				bitmap = null;// prepare gc;
			}
			// Posts with what = 1 and the rounded bitmap as obj, which uiHandler takes as the new
			// thumbnail.
			uiHandler.obtainMessage(1, rounded).sendToTarget();
		}
	}
	
	/**
	 * A plain data holder; each constructor fills a different subset of its fields.
	 */
	public static class MenuIconData {
		public int iconResId;
		public String label = null;
		public String iconImageUrl;
		public String iconResBitmapPath;					// Off
		public String iconResBitmapPath_on;					// On
		public int count;									
		public boolean disabled;
		
		public MenuIconData( String bitmapPath, String bitmapPathOn, String label )
		{
			this.iconResBitmapPath = bitmapPath;
			this.iconResBitmapPath_on = bitmapPathOn;
			this.label = label;
		}
		
		public MenuIconData( int btnPoint ) {
			iconResId = btnPoint;
			label = null;
		}
		
		public MenuIconData( int btnPoint, String label )
		{
			iconResId = btnPoint;
			this.label = label;
		}
		
		public MenuIconData( String urlStr, String label )
		{
			iconImageUrl = urlStr;
			this.label = label;
		}
	}

	public void showIcon(boolean show)
	{
		// INVISIBLE keeps the icon's space in the layout, so the title and ribbon stay where they
		// are.
		if( show == true ) 
			this.icon.setVisibility(View.VISIBLE);
		else
			this.icon.setVisibility(View.INVISIBLE);
		
	}
}
