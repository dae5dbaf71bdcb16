/*
 * Draws a number string with per-digit drawables named "<prefix>_0" to "<prefix>_9", rather than
 * with a font. BmpLoader loads those digits scaled by screen width / 640 and by mScale.
 * setDrawText renders the text once into an offscreen bitmap, sized from the loader's width for
 * mDrawText and the height of digit '0'. onDraw blits that bitmap at mLeft, which follows the
 * chosen position. A prefix must be set, through the attribute or setPrefix, before setDrawText
 * can render, and setPrefix does not re-render text that is already shown.
 */
package kr.elbeza.minime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class NumberDrawingView extends View {
	private static final String TAG = "NumberDrawingView";
	public static int POSITION_CENTER = 0;
	public static int POSITION_LEFT = 1;
	public static int POSITION_RIGHT = 2;

	private Bitmap bitmap;

	private int mLayoutWidth;
	private int mLayoutHeight;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private int mPosition = POSITION_CENTER;
	private String mDrawText;
	private String mPrifix;
	private int mLeft = 0;
	private int mTop = 0;

	
	private float mScale = 1;
	private BmpLoader loader;
	
	private Context context;

	/**
	 * Reads the outer mScale when it is built, so the scale must be known before the loader is
	 * created.
	 */
	public class BmpLoader {
		@SuppressLint("UseSparseArrays")
		private Map<Character, Bitmap> bmps = new HashMap<Character, Bitmap>(10);
		BmpLoader(String alphabet, Context context) {
			
			float scaleTransform = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
			
			for (int i = 0; i < 10; i++) {
				String rname = alphabet + "_" + i;
				int rId = context.getResources().getIdentifier(rname, "drawable", context.getPackageName());
				// A digit without a drawable is skipped, so its characters are never drawn or
				// measured.
				if (rId == 0)
					continue;
				Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(rId)).getBitmap();
				
				// For example, a 20-pixel digit on a 720-wide screen at scale 1 becomes (int)22.5
				// = 22 pixels.
				Bitmap bmpTransform = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * scaleTransform * mScale),
						(int) (bmp.getHeight() * scaleTransform * mScale), true);
				// At an unchanged size that is the shared resource bitmap itself, which clear must
				// not recycle, so a copy is kept instead.
				if (bmpTransform == bmp)
					bmpTransform = bmp.copy(bmp.getConfig(), false);
				
				// Keys are the characters '0' to '9', matched directly against the characters of
				// the text.
				bmps.put(("" + i).charAt(0), bmpTransform);
			}
		}

		public void clear() {
			int count = bmps.size();
			for (int i = 0; i < count; i++) {
				Bitmap b = bmps.get(("" + i).charAt(0));
				if (b != null)
					b.recycle();
			}
			bmps.clear();
		}

		/**
		 * Ignores x and always starts at 0. Characters without a bitmap, such as a comma, are
		 * skipped without moving the pen, so "1,234" is drawn as 1234 with no gap.
		 */
		public void drawString(Canvas canvas, String str, int x, int y) {

			if(str == null || str.equals(""))
				return;

			if(canvas == null)
			{
				DebugManager.printLog(TAG, "Canvas is null");
			}
			
			int newX = 0;
			for (int i = 0; i < str.length(); i++) {
				
				Character c = str.charAt(i);
				Bitmap bmp = bmps.get(c);
				if (bmp == null)
					continue;

				canvas.drawBitmap(bmp, newX, y, null);
				
				newX += bmp.getWidth();
			}
		}

		public int getHeight() {

			if(bmps.size() == 0)
				return 8;

			// Assumes digit '0' is loaded whenever any digit is; an empty loader reports 8.
			return bmps.get(('0')).getHeight();
		}

		/**
		 * Measures the outer mDrawText, not the text passed to drawString, and falls back to 8
		 * when nothing in it can be drawn.
		 */
		public int getWidth() {

			if(mDrawText == null || mDrawText.equals(""))
				return 8;

			int nLen = 0;
			for (int i = 0; i < mDrawText.length(); i++) {

				Character c = mDrawText.charAt(i);
				Bitmap bmp = bmps.get(c);
				if (bmp == null)
					continue;
				nLen += bmp.getWidth();
			}
			
			if(nLen == 0)
				nLen = 8;

			return nLen;
		}
	}

	public NumberDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberDrawingView, 0, 0);

		try {
			mPrifix = a.getString(R.styleable.NumberDrawingView_prifix);
			mDrawText = a.getString(R.styleable.NumberDrawingView_drawText);
			mPosition = a.getInt(R.styleable.NumberDrawingView_position, POSITION_CENTER);
			mScale = a.getFloat(R.styleable.NumberDrawingView_scale, 1);
		} finally {
			a.recycle();
		}
		
		init();
		// Renders the drawText attribute, as setDrawText does for text set later.
		setDrawText(mDrawText);
	}

	public NumberDrawingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setPrefix(String prifix) {
		this.mPrifix = prifix;

		if (loader != null) {
			loader.clear();
			loader = null;
		}

		loader = new BmpLoader(this.mPrifix, context);
		_adjustPosition();
	}

	private void _adjustPosition()
	{
		if (loader == null)
			return;

		mBitmapWidth = loader.getWidth();
		mBitmapHeight = loader.getHeight();

		// Centred example: a layout 100 wide and text 40 wide gives mLeft = 30. Text wider than
		// the layout is clamped to 0 and overflows on the right.
		if (mPosition == POSITION_CENTER)
			mLeft = (mLayoutWidth - mBitmapWidth) / 2;
		else if (mPosition == POSITION_RIGHT)
			mLeft = mLayoutWidth - mBitmapWidth;
		else
			// POSITION_LEFT
			mLeft = 0;

		if (mLeft < 0)
			mLeft = 0;
	}

	/**
	 * Without a loader it only stores the text. The new bitmap is at least 8x8 because of the
	 * loader's fallback sizes.
	 */
	public void setDrawText(String drawText) {
		this.mDrawText = drawText;

		if (loader == null)
			return;

		if (bitmap != null)
			bitmap.recycle();

		_adjustPosition();

		bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		loader.drawString(canvas, drawText, 0, 0);
		// The measured size follows the text, so a new text needs a new layout.
		requestLayout();
		invalidate();
	}

	public void setPosition(int position) {

		if (this.mPosition != position) {
			this.mPosition = position;
			_adjustPosition();
			invalidate();
		}
	}

	private void init() {
		
		mLayoutWidth = 0;
		mLayoutHeight = 0;
		mBitmapWidth = 0;
		mBitmapHeight = 0;

		if (isInEditMode())
			return;

		if (mPrifix == null || mPrifix.equals(""))
			return;

		loader = new BmpLoader(this.mPrifix, context);

	}

	/**
	 * Positions are recomputed only when the width changes; the height is stored but not used for
	 * placement.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int oldWidth = mLayoutWidth;
		mLayoutWidth = right - left;
		mLayoutHeight = bottom - top;
		if (oldWidth != mLayoutWidth) {
			_adjustPosition();
			invalidate();
		}
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		if (loader == null)
			return 0;

		return loader.getWidth();
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		if (loader == null)
			return 0;

		return loader.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;

		if (loader == null)
			width = 0;
		else
			width = loader.getWidth();

		if (loader == null)
			height = 0;
		else
			height = loader.getHeight();

		setMeasuredDimension(width, height);
	}


	@Override
	protected void onDraw(Canvas canvas) {

		// Edit mode has no loader or bitmap, since init returns early there.
		if (isInEditMode()) {
			super.onDraw(canvas);
			return;
		}

		super.onDraw(canvas);
		
		if (bitmap == null)
			return;

		canvas.drawBitmap(bitmap, mLeft, mTop, null); // X,Y
	}
}
