/*
 * Draws a horizontal progress bar as two layers stacked in a FrameLayout, with two white shadowed
 * labels pinned to the left and right edges. The lower layer is a track made of a left cap, a
 * stretching center and a right cap. The upper layer has the same three pieces, and its center's
 * width follows progress. Every piece is sized from the screen width taken from PC_Variables, not
 * from the view's own size. Call setMax before setProgress, because setProgress clamps to max and
 * divides by it; until a real width is known, setProgress postpones the width update to the next
 * layout.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class BubbleProgressBar2 extends FrameLayout {

	private LinearLayout bgbar;
	private LinearLayout progressbar;
	/**
	 * createViews assigns this field twice. The second assignment, the progress layer's center, is
	 * the one setProgress resizes.
	 */
	private View center; // Center part of the progress bar
	private int max;
	private int progress;
	private TextView leftText;
	private TextView rightText;
	/**
	 * Width that progress is scaled against. It stays 0 until the first deferred layout in
	 * setProgress or a setBarWidth call, and while it is 0 setProgress takes its deferred path.
	 */
	private int barWidth;
	/**
	 * Pixels subtracted from the measured width before progress is scaled. It is both cap widths,
	 * the background right cap's right margin and the padding on both sides; on a 720 px screen
	 * with no padding that is 19 + 19 + 7 = 45.
	 */
	private int extraWidth;

	/**
	 * Label text size as a fraction of the screen width in pixels. On 720 px the left label is
	 * (int)(720 * 0.039) = 28 px and the right label is (int)(28.08 * 0.8) = 22 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	// Declarations from explicit Java
	public BubbleProgressBar2(Context context, int dimension, int topMargin, int bottomMargin,
			Drawable bgleft, Drawable bgcenter, Drawable bgright,
			Drawable left, Drawable center, Drawable right) {
		super(context);
		createViews(context, dimension, topMargin, bottomMargin, bgleft, bgcenter, bgright, left, center, right);
	}

	// Declarations from XML
	public BubbleProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
		// Each attribute is read by index into the styleable. Each dimension falls back to 0, and
		// a drawable that is not set comes back as null.
		int dimension = (int) a.getDimension(6, 0);		
		int topMargin = (int) a.getDimension(9, 0);
		int bottomMargin = (int) a.getDimension(4, 0);
		Drawable bgleft = a.getDrawable(2);
		Drawable bgcenter = a.getDrawable(1);
		Drawable bgright = a.getDrawable(3);
		Drawable left = a.getDrawable(7);
		Drawable center = a.getDrawable(5);
		Drawable right = a.getDrawable(8);

		createViews(context, dimension, topMargin, bottomMargin, bgleft, bgcenter, bgright, left, center, right);

		// Recycled only after createViews, which works with the drawables already pulled out of
		// the array.
		a.recycle();
	}

	/**
	 * @param topMargin  : bar parts' top margin
	 * @param bottomMargin : bar parts' bottom margin
	 */
	private void createViews(Context context, int dimension, int topMargin, int bottomMargin, 
			Drawable bgleft, Drawable bgcenter, Drawable bgright,
			Drawable left, Drawable center_user, Drawable right) {	
		
		// Frame Layout - [START] - - - - - - - - - - - - - - - - - - - - - - - - -
		// FLAG - BackGround Bar
		bgbar = new LinearLayout(context);
		// The background layer is added first, so it draws beneath the progress layer, which fills
		// the same area.
		LayoutParams bglp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		bglp.gravity = Gravity.CENTER_VERTICAL;
		addView(bgbar, bglp);
		bgbar.setPadding(dimension, dimension, dimension, dimension);
		
		// BackGround For - Left
		ImageView bl = new ImageView(context);
		bl.setImageDrawable(bgleft);
		bl.setScaleType((ScaleType) ScaleType.FIT_XY);
		// Cap size on a 720 px screen is width (int)(720 * 0.0266) = 19 and height (int)(720 *
		// 0.0531) = 38. The center pieces use the same height, so the three pieces line up.
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
															(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266), 
					                                        (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		blp.gravity = Gravity.CENTER_VERTICAL;	
		blp.topMargin = topMargin;
		blp.bottomMargin = bottomMargin;
		
		bgbar.addView(bl, blp);

		// BackGround For - center
		center = new View(context);
		center.setBackgroundDrawable(bgcenter);
		
		// Width 0 with weight 1 makes the background center take all the width left after the two
		// caps and the right cap's margin.
		LinearLayout.LayoutParams bcp = new LinearLayout.LayoutParams(
														0, 
														(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		bcp.gravity = Gravity.CENTER_VERTICAL;
		bcp.weight = 1.0F;
		bcp.topMargin = topMargin;
		bcp.bottomMargin = bottomMargin;
		
		bgbar.addView(center, bcp);

		// BackGround For - right
		ImageView br = new ImageView(context);
		br.setImageDrawable(bgright);
		br.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams brp = new LinearLayout.LayoutParams(
															(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266), 
					                                        (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		brp.gravity = Gravity.CENTER_VERTICAL;	
		brp.topMargin = topMargin;
		brp.bottomMargin = bottomMargin;
		// This right margin is one of the terms in extraWidth: (int)(720 * 0.01) = 7 on a 720 px
		// screen.
		brp.rightMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.01);
		
		bgbar.addView(br, brp);

		// FLAG - Main - Progress Bar 		
		// Progress Bar ( Left + Center + Right )
		progressbar = new LinearLayout(context);
		progressbar.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams plp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		plp.gravity = Gravity.CENTER_VERTICAL;
		addView(progressbar, plp);
		progressbar.setPadding(dimension, dimension, dimension, dimension);

		// LEFT
		ImageView pl = new ImageView(context);
		pl.setImageDrawable(left);
		pl.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams pllp = new LinearLayout.LayoutParams(
																(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266), 
                                                                (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		pllp.gravity = Gravity.CENTER_VERTICAL;	
		pllp.topMargin = topMargin;
		pllp.bottomMargin = bottomMargin;
		progressbar.addView(pl, pllp);

		// CENTER
		center = new View(context);
		center.setBackgroundDrawable(center_user);
		// This center has no weight, so its width is whatever setProgress writes. It starts at 0,
		// so only the caps show before the first update.
		LinearLayout.LayoutParams pclp = new LinearLayout.LayoutParams(
																0, 
																(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		pclp.gravity = Gravity.CENTER_VERTICAL;
		pclp.topMargin = topMargin;
		pclp.bottomMargin = bottomMargin;
		progressbar.addView(center, pclp);

		// RIGHT 
		ImageView pr = new ImageView(context);
		pr.setImageDrawable(right);
		pr.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams prlp = new LinearLayout.LayoutParams(
																(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266), 
                                                                (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0531));
		prlp.gravity = Gravity.CENTER_VERTICAL;	
		prlp.topMargin = topMargin;
		prlp.bottomMargin = bottomMargin;
		progressbar.addView(pr, prlp);
		
		
		// Center extra width
		extraWidth = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266) + (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266) + (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.01) + 2 * dimension;

		// ( Left + Center + Right ) - [END] 
		
		// FLAG - Text L
		leftText = new TextView(context);
		LayoutParams ltl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ltl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// The left label is inset (int)(720 * 0.02) = 14 px on a 720 px screen, and the right
		// label gets the same inset from the right edge.
		ltl.leftMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.02);
		leftText.setTextColor(Color.WHITE);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1));
		leftText.setShadowLayer(1, 1, 1, Color.BLACK);
		// The labels are added after both bar layers, so they draw on top of them.
		addView(leftText, ltl);
		
		// FLAG - Text R
		rightText = new TextView(context);
		LayoutParams ltr = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ltr.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		ltr.rightMargin = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.02);
		rightText.setTextColor(Color.WHITE);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.8));
		rightText.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(rightText, ltr);

		// A view that has not been measured reports 0 here, so setProgress starts on its deferred
		// path unless setBarWidth is called first.
		barWidth = getMeasuredWidth();
		// Frame Layout [END] - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(final int pr) {
		int clampedProgress = pr;
		// Clamped into 0..max. With max 100, 150 becomes 100 and -5 becomes 0.
		clampedProgress = clampedProgress > max ? max : clampedProgress;
		clampedProgress = clampedProgress < 0 ? 0 : clampedProgress;		
		
		// At 0, all three progress pieces are GONE, so no caps show around an empty center. Any
		// other value makes them visible again.
		if(clampedProgress == 0)
		{
			// Hide Progress Bar
			progressbar.getChildAt(0).setVisibility(View.GONE);
			progressbar.getChildAt(1).setVisibility(View.GONE);
			progressbar.getChildAt(2).setVisibility(View.GONE);
		}
		else
		{
			// Show it
			progressbar.getChildAt(0).setVisibility(View.VISIBLE);
			progressbar.getChildAt(1).setVisibility(View.VISIBLE);
			progressbar.getChildAt(2).setVisibility(View.VISIBLE);
		}
		
		// update progress
		this.progress = clampedProgress;
	
		// The width is not yet known, so it is recomputed once after the next layout using the
		// value clamped now, and the listener then unregisters itself. The immediate update below
		// is skipped, so a layout is requested instead.
		if (barWidth == 0){
			final int clamped = clampedProgress;
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					barWidth = getMeasuredWidth();
					// Scales the value clamped when this listener was added, not any later
					// progress. Each setProgress call made while barWidth is 0 registers its own
					// listener.
					int actualX = (int) ((float) clamped / max * (barWidth - extraWidth));
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
					lp.width = actualX;
					center.setLayoutParams(lp);
					
					// Removed after its one run, so later layouts leave this width alone. Later
					// calls take the immediate path because barWidth is now nonzero.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// Asks for a layout pass so the listener gets a chance to run.
			requestLayout();
			return;
		}
		
		// The float cast avoids integer division, which would give 0 for anything below max. With
		// max 100, progress 50, barWidth 720 and extraWidth 45, the center is (int)(0.5 * 675) =
		// 337 px.
		int actualX = (int) ((float) clampedProgress / max * (barWidth - extraWidth));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
		lp.width = actualX;
		// Setting the layout params again requests a new layout, so the changed width takes
		// effect.
		center.setLayoutParams(lp);
	}
	
	
	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	
	public void setLeftText(String s) {
		leftText.setText(s);
	}
	/**
	 * The int overload hands TextView a string resource id, not a number to display.
	 */
	public void setLeftText(int i) {
		leftText.setText(i);
	}
	/**
	 * Without a unit, TextView treats the size as scaled pixels, unlike the pixel size set in
	 * createViews.
	 */
	public void setLeftTextSize(float s) {
		leftText.setTextSize(s);
	}
	public void setLeftTextSize(int unit, float s) {
		leftText.setTextSize(unit, s);
	}
	
	public void setRightText(String s) {
		rightText.setText(s);
	}
	public void setRightText(int i) {
		rightText.setText(i);
	}
	public void setRightTextSize(float s) {
		rightText.setTextSize(s);
	}
	public void setRightTextSize(int unit, float s) {
		rightText.setTextSize(unit, s);
	}
	public void setRightTextGravity(int i) {
		// Replaces the RIGHT | CENTER_VERTICAL gravity set in createViews. The cast holds because
		// the label was added with FrameLayout params.
		LayoutParams lp = (LayoutParams) rightText.getLayoutParams();
		lp.gravity = i;
		rightText.setLayoutParams(lp);
	}
	public void setRightTextColor(int i) {
		rightText.setTextColor(i);
	}

	/**
	 * A nonzero value makes later setProgress calls size the center at once, scaled against this
	 * value instead of the measured width.
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

}
