/*
 * Draws a horizontal progress bar from a background and three drawables: a fixed-size left cap, a
 * center fill whose width tracks progress, and a fixed-size right cap, with a white shadowed label
 * overlaid at each end. Both constructors feed createViews, which fixes the child order the rest
 * of the class indexes by position. setProgress sets the fill to progress/max of the bar's usable
 * width. While that width is still unknown, it waits for the first global layout to measure it.
 * max starts at 0, which clamps any progress to 0, so it should be set first.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class BubbleProgressBar extends FrameLayout {
	public static final double FONT_RATE = 0.039;
	private int max;
	private int progress;
	private View center;
	private LinearLayout progressbar;
	private TextView leftText;
	private TextView rightText;
	/**
	 * Pixels of the bar width not available to the fill, computed in createViews.
	 */
	private int extraWidth;
	/**
	 * Cached measured width. 0 means not yet known and sends setProgress down the deferred path;
	 * once set, the width is not measured again unless setBarWidth changes it.
	 */
	private int barWidth;

	public BubbleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by styleable index and passed in the same order as the second
		// constructor's parameters; the TypedArray is recycled once they are copied out.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
		createViews(context,
				(int) a.getDimension(6, 0),
				(int) a.getDimension(9, 0),
				(int) a.getDimension(4, 0),
				a.getDrawable(0),
				a.getDrawable(7),
				a.getDrawable(5),
				a.getDrawable(8));
		a.recycle();
	}

	public BubbleProgressBar(Context context, int padding, int marginTop, int marginBottom,
			Drawable background, Drawable left, Drawable center, Drawable right) {

		super(context);
		createViews(context, padding, marginTop, marginBottom, background, left, center, right);
	}

	private void createViews(Context context, int padding, int marginTop, int marginBottom,
			Drawable background, Drawable left, Drawable center, Drawable right) {
		// Added first, so the bar row is child 0 and is drawn beneath the two labels added later.
		// Its own children are left cap, center and right cap at indexes 0, 1 and 2, which
		// setProgress relies on.
		progressbar = new LinearLayout(context);
		progressbar.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER_VERTICAL;
		addView(progressbar, flp);
		progressbar.setBackgroundDrawable(background);
		progressbar.setPadding(padding, padding, padding, padding);

		ImageView iv = new ImageView(context);
		iv.setImageDrawable(left);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		// Cap size scales with screen width: on 1080 px each cap is 28 × 57 px.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531));
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = marginTop;
		llp.bottomMargin = marginBottom;
		progressbar.addView(iv, llp);

		this.center = new View(context);
		this.center.setBackgroundDrawable(center);

		// The center starts at width 0; only setProgress gives it a width.
		LinearLayout.LayoutParams llpc = new LinearLayout.LayoutParams(0, (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531));
		llpc.gravity = Gravity.CENTER_VERTICAL;
		llpc.topMargin = marginTop;
		llpc.bottomMargin = marginBottom;
		progressbar.addView(this.center, llpc);

		ImageView iv1 = new ImageView(context);
		iv1.setImageDrawable(right);
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams llpr = new LinearLayout.LayoutParams((int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531));
		llpr.gravity = Gravity.CENTER_VERTICAL;
		llpr.topMargin = marginTop;
		llpr.bottomMargin = marginBottom;
		progressbar.addView(iv1, llpr);

		// 5.32% is about twice the cap rate, for example 57 px on 1080 px. It and the padding on
		// both sides are subtracted from the bar width so the center fill leaves room for both caps.
		extraWidth = (int)((PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0532)) + 2 * padding;
		this.leftText = new TextView(context);
		FrameLayout.LayoutParams flpl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flpl.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// Label inset and text sizes scale with screen width: on 1080 px the inset is 10 px, the
		// left text 42 px and the right text 33 px.
		flpl.leftMargin = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
		this.leftText.setTextColor(0xFFFFFFFF);
		this.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 1.0));
		this.leftText.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
		addView(this.leftText, flpl);

		this.rightText = new TextView(context);
		FrameLayout.LayoutParams flpr = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flpr.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		flpr.rightMargin = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
		this.rightText.setTextColor(0xFFFFFFFF);
		this.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 0.8));
		this.rightText.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
		addView(this.rightText, flpr);
		
		// The view is not yet measured inside its constructor, so this yields 0 and the first
		// setProgress takes the deferred path.
		barWidth = getMeasuredWidth();
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		// Progress is clamped to 0..max. With max still 0, every value becomes 0, the fill hides,
		// and 0f / 0 is NaN, which the int cast turns into width 0.
		if (progress > max) {
			progress = max;
		}
		if(progress < 0) {
			progress = 0;
		}
		
		// At zero all three pieces are hidden, so an empty bar shows only the background.
		if (progress == 0) {
			progressbar.getChildAt(0).setVisibility(View.GONE);
			progressbar.getChildAt(1).setVisibility(View.GONE);
			progressbar.getChildAt(2).setVisibility(View.GONE);
		} else {
			progressbar.getChildAt(0).setVisibility(View.VISIBLE);
			progressbar.getChildAt(1).setVisibility(View.VISIBLE);
			progressbar.getChildAt(2).setVisibility(View.VISIBLE);
		}
		this.progress = progress;
		if(barWidth == 0) {
			// Width is not known yet; size the fill once the layout has been measured
			final int pp = progress;
			getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					barWidth = getMeasuredWidth();
					int w = barWidth - extraWidth;
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) center.getLayoutParams();
					llp.width = (int) (((float) pp / max * w));
					center.setLayoutParams(llp);
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// The width is set once the bar is measured; a layout is requested for it.
			requestLayout();
			return;
		}
		// Example: barWidth 300 and padding 4 on a 1080 px screen give extraWidth 57 + 8 = 65, so
		// w = 235, and progress 30 of 100 gives a 70 px fill.
		int w = barWidth - extraWidth;
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) center.getLayoutParams();
		llp.width = (int) (((float) progress / max * w));
		center.setLayoutParams(llp);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public void setLeftText(String text) {
		leftText.setText(text);
	}

	public void setLeftText(int resid) {
		leftText.setText(resid);
	}

	/**
	 * A bare size uses TextView's default unit, scaled pixels; the two-argument form takes an
	 * explicit unit.
	 */
	public void setLeftTextSize(float size) {
		leftText.setTextSize(size);
	}

	public void setLeftTextSize(int unit, float size) {
		leftText.setTextSize(unit, size);
	}
	
	public void setRightText(String text) {
		rightText.setText(text);
	}

	public void setRightText(int resid) {
		rightText.setText(resid);
	}

	public void setRightTextSize(float size) {
		rightText.setTextSize(size);
	}

	public void setRightTextSize(int unit, float size) {
		rightText.setTextSize(unit, size);
	}
	
	public void setRightTextGravity(int gravity) {
		// The params object is changed in place and set again so the frame lays the label out with
		// the new gravity.
		FrameLayout.LayoutParams flpr = (FrameLayout.LayoutParams) rightText.getLayoutParams();
		flpr.gravity = gravity;
		rightText.setLayoutParams(flpr);
	}
	
	public void setRightTextColor(int color) {
		rightText.setTextColor(color);
	}

	/**
	 * A nonzero value makes setProgress size the fill at once without measuring; 0 sends it back
	 * to the deferred path.
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}
	
	
}
