/*
 * Adds a third label, white with a black drop shadow and centred over the rest, to the
 * BubbleProgressBar2 layout; setCenterText changes only that label.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;

/**
 * The main screen's level and energy bars: a BubbleProgressBar2 with a third label in its middle.
 */
public class BubbleProgressBarMain extends BubbleProgressBar2 {

	private TextView centerText;

	public BubbleProgressBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);

		centerText = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		centerText.setTextColor(Color.WHITE);
		// The size is in pixels: the screen width times FONT_RATE times 0.8, cut to a whole
		// number, with the metrics fetched through a null context.
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.8));
		centerText.setShadowLayer(1, 1, 1, Color.BLACK);
		addView(centerText, lp);
	}

	public void setCenterText(String text) {
		centerText.setText(text);
	}
}
