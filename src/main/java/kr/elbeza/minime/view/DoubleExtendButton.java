/*
 * Draws a button from two side-by-side background images of equal width with a centred white,
 * shadowed label on top, all set from styled attributes. Touch events press both halves together
 * and fire performClick on release. Selection is mirrored to both halves so their state drawables
 * change as one.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class DoubleExtendButton extends FrameLayout {
    
    private ImageView leftbg, rightbg;
    private TextView  text; 
    
    public DoubleExtendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleExtendButton);
        
        LinearLayout ll = new LinearLayout(context);
        
        ll.setOrientation(LinearLayout.HORIZONTAL);
        
        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        leftbg = new ImageView(context);
        
        // Attribute indices 0 and 1 are the left and right backgrounds, 2 the label text and 3 its
        // size; a missing resource id reads as 0, which leaves that half without a background.
        leftbg.setBackgroundResource(a.getResourceId(0, 0));
        
        // The same params object, weight 0.5, is used for both halves, so each takes half the row
        // width.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        p.weight = 0.5f;
        
        ll.addView(leftbg, p);
        
        rightbg = new ImageView(context);
        
        rightbg.setBackgroundResource(a.getResourceId(1, 0));
        
        ll.addView(rightbg, p);
        
        text = new TextView(context);
        FrameLayout.LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER;
        
        // Lifts the centred label slightly by a bottom margin of 3.5 scaled-density units.
        tp.bottomMargin = (int) (3.5 * PC_Variables.displayMetrics.scaledDensity);
        addView(text, tp);
        // The attribute is read as a plain number, defaulting to 16, and setTextSize treats it as
        // sp.
        text.setTextSize(a.getInt(3, 16));
        text.setTextColor(Color.WHITE);
        // One-pixel black shadow offset one pixel upward.
        text.setShadowLayer(1, 0, -1, 0xff000000);
        text.setText(a.getString(2));
        
        a.recycle();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            leftbg.setPressed(true);
            rightbg.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            leftbg.setPressed(false);
            rightbg.setPressed(false);
            performClick();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            leftbg.setPressed(false);
            rightbg.setPressed(false);
        }
        return true;
    }
    
    public void setBackgroundResource(int left, int right) {
        leftbg.setBackgroundResource(left);
        rightbg.setBackgroundResource(right);
    }
    
    @Override
    public void setSelected(boolean b) {
        leftbg.setSelected(b);
        rightbg.setSelected(b);
        super.setSelected(b);
    }
    
    public void setText(String s) {
        text.setText(s);
    }
    
    public void setText(int resId) {
        text.setText(resId);
    }
}
