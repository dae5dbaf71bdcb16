/*
 * Builds a two-layer progress bar inside a FrameLayout with no labels. A background track of two
 * caps around a weighted center sits under a progress layer whose center width tracks progress /
 * max. All sizes come from a screen width read once from PC_Variables. The progress caps are
 * smaller than the background caps and inset by outer margins. setMax must come before
 * setProgress, which clamps the value, hides or shows the progress pieces, and postpones the width
 * update to the next layout while the bar width is still 0.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class BubbleProgressBarCompose extends FrameLayout {

	private LinearLayout bgbar;
	private LinearLayout progressbar;
	/**
	 * Once createViews ends this holds the progress layer's center, because it is assigned twice
	 * there; that is the view setProgress resizes.
	 */
	private View center; // Center part of the progress bar
	private int max;
	private int progress;
	/**
	 * Stays 0 until setBarWidth or the first deferred layout in setProgress sets it. While it is
	 * 0, setProgress waits for a layout.
	 */
	private int barWidth;
	/**
	 * Two background cap widths plus the padding on both sides; on a 720 px screen with no padding
	 * that is 22 + 22 = 44.
	 */
	private int extraWidth;

	// Declarations from explicit Java
	public BubbleProgressBarCompose(Context context, int dimension, int topMargin, int bottomMargin,
			Drawable bgleft, Drawable bgcenter, Drawable bgright,
			Drawable left, Drawable center, Drawable right) {
		super(context);
		createViews(context, dimension, topMargin, bottomMargin, bgleft, bgcenter, bgright, left, center, right);
	}

	// Declarations from XML
	public BubbleProgressBarCompose(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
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

		a.recycle();
	}

	/**
	 * @param topMargin  : bar parts' top margin
	 * @param bottomMargin : bar parts' bottom margin
	 */
	private void createViews(Context context, int dimension, int topMargin, int bottomMargin, 
			Drawable bgleft, Drawable bgcenter, Drawable bgright,
			Drawable left, Drawable center_user, Drawable right) {	
		// Read once and reused for every size below. On 720 px the background caps are 22 x 45 and
		// the progress caps 15 x 31.
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		// Frame Layout - [START] - - - - - - - - - - - - - - - - - - - - - - - - -
		// FLAG - BackGround Bar
		bgbar = new LinearLayout(context);
		LayoutParams bglp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		bglp.gravity = Gravity.CENTER_VERTICAL;
		addView(bgbar, bglp);
		bgbar.setPadding(dimension, dimension, dimension, dimension);
		
		// BackGround For - Left
		ImageView bl = new ImageView(context);
		bl.setImageDrawable(bgleft);
		bl.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams((int)(screenWidth * 0.0313), 
					                                        (int)(screenWidth * 0.0625));
		blp.gravity = Gravity.CENTER_VERTICAL;	
		blp.topMargin = topMargin;
		blp.bottomMargin = bottomMargin;
		
		bgbar.addView(bl, blp);

		// BackGround For - center
		center = new View(context);
		center.setBackgroundDrawable(bgcenter);
				
		// Weight 1 with width 0 lets the background center fill whatever the two 22 px caps leave.
		LinearLayout.LayoutParams bcp = new LinearLayout.LayoutParams(0, 
														(int)(screenWidth * 0.0625));
		bcp.gravity = Gravity.CENTER_VERTICAL;
		bcp.weight = 1.0F;
		bcp.topMargin = topMargin;
		bcp.bottomMargin = bottomMargin; 
		
		bgbar.addView(center, bcp);

		// BackGround For - right
		ImageView br = new ImageView(context);
		br.setImageDrawable(bgright);
		br.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams brp = new LinearLayout.LayoutParams((int)(screenWidth * 0.0313), 
					                                        (int)(screenWidth * 0.0625));
		brp.gravity = Gravity.CENTER_VERTICAL;	
		brp.topMargin = topMargin;
		brp.bottomMargin = bottomMargin;
		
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
		LinearLayout.LayoutParams pllp = new LinearLayout.LayoutParams((int)(screenWidth * 0.0219), 
                                                                (int)(screenWidth * 0.0438));
		pllp.gravity = Gravity.CENTER_VERTICAL;	
		pllp.topMargin = topMargin;
		pllp.bottomMargin = bottomMargin;
		// This left margin and the matching right margin are each (int)(720 * 0.01) = 7 px on a
		// 720 px screen. The progress caps plus their margins then total 15 + 7 + 15 + 7 = 44,
		// equal to extraWidth, so a full bar spans exactly the padded interior.
		pllp.leftMargin = (int)(screenWidth * 0.01);
		progressbar.addView(pl, pllp);

		// CENTER
		center = new View(context);
		center.setBackgroundDrawable(center_user);
		// This center has no weight, so its width comes only from setProgress and stays 0 until
		// then.
		LinearLayout.LayoutParams pclp = new LinearLayout.LayoutParams(0, 
																(int)(screenWidth * 0.0438));
		pclp.gravity = Gravity.CENTER_VERTICAL;
		pclp.topMargin = topMargin;
		pclp.bottomMargin = bottomMargin;
		progressbar.addView(center, pclp);

		// RIGHT 
		ImageView pr = new ImageView(context);
		pr.setImageDrawable(right);
		pr.setScaleType((ScaleType) ScaleType.FIT_XY);
		LinearLayout.LayoutParams prlp = new LinearLayout.LayoutParams((int)(screenWidth * 0.0219), 
                                                                (int)(screenWidth * 0.0438));
		prlp.gravity = Gravity.CENTER_VERTICAL;	
		prlp.topMargin = topMargin;
		prlp.bottomMargin = bottomMargin;
		prlp.rightMargin = (int)(screenWidth * 0.01);
		progressbar.addView(pr, prlp);
		
		
		// Center extra width
		extraWidth = (int)(screenWidth * 0.0313) + (int)(screenWidth * 0.0313) + 2 * dimension;

		// ( Left + Center + Right ) - [END] 
		
		barWidth = getMeasuredWidth();
		// Frame Layout [END] - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(final int pr) {
		int clampedProgress = pr;
		// Clamped into 0..max. With max 200, 250 becomes 200 and -1 becomes 0.
		clampedProgress = clampedProgress > max ? max : clampedProgress;
		clampedProgress = clampedProgress < 0 ? 0 : clampedProgress;		
		
		// At 0 the caps are GONE as well, so nothing of the progress layer shows over the
		// background.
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
	
		// Recomputes once after the next layout using the value clamped now, then unregisters. The
		// immediate update below is skipped, so a layout is requested instead.
		if (barWidth == 0){
			final int clamped = clampedProgress;
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					barWidth = getMeasuredWidth();
					// Scales the value clamped when this listener was added. Each setProgress call
					// made while barWidth is 0 registers its own listener.
					int actualX = (int) ((float) clamped / max * (barWidth - extraWidth));
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
					lp.width = actualX;
					center.setLayoutParams(lp);
					
					// Removed after its single run, so later layouts do not reset the width, and
					// barWidth is now nonzero for later calls.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// Asks for a layout pass so the listener gets a chance to run.
			requestLayout();
			return;
		}
		
		// The float cast avoids integer division. With max 200, progress 50, barWidth 720 and
		// extraWidth 44, the center is (int)(0.25 * 676) = 169 px.
		int actualX = (int) ((float) clampedProgress / max * (barWidth - extraWidth));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) center.getLayoutParams();
		lp.width = actualX;
		center.setLayoutParams(lp);
	}
	
	
	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A nonzero width lets setProgress size the center right away, scaled against this value
	 * instead of the measured width.
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

}
