/*
 * Shows a horizontal strip of color cells that the user drags across to pick a color, with an
 * optional preview square above the strip that follows the finger. The constructor reads styled
 * attributes for the color array and for whether to show the preview. setColorList swaps in a new
 * list, which changes the measured width and redraws the strip. The inner palette class draws the
 * cells and turns touches into an index, updating the preview and calling the
 * OnColorChangedListener whenever the index changes. The preview class fills its padded interior
 * with the last color given.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class ColorPicker extends LinearLayout {
    
    public static interface OnColorChangedListener {
        public void onColorChanged(int index, int color);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        
        // Attribute index 1 chooses the preview (default true), and index 0 names an integer array
        // resource of colors. With no array the picker stays empty until setColorList is called.
        TypedArray theme = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker);
        boolean showSampler = true;
        ArrayList<Integer> theme_colors = null;
        if (theme != null) {
            showSampler = theme.getBoolean(1, true);
            int theme_color_id = theme.getResourceId(0, 0);
            if (theme_color_id != 0) {
            	int[] nums = context.getResources().getIntArray(theme_color_id);
            	theme_colors = new ArrayList<Integer>();
            	for (int i = 0; i < nums.length; i++) theme_colors.add(nums[i]);
            }
        }

        if (showSampler) {
            sampler = new ColorSampler(context);
            
            final int padding = (int) (6 * PC_Variables.displayMetrics.scaledDensity);
            final int paddingBottom = (int) (14 * PC_Variables.displayMetrics.scaledDensity);
            sampler.setPadding(padding, padding, padding, paddingBottom);
            sampler.setBackgroundResource(R.drawable.wbg_colorpicker_preview);
            
            addView(sampler, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // INVISIBLE rather than GONE keeps the preview's space reserved, so the strip below
            // does not shift when the preview appears during a drag.
            sampler.setVisibility(View.INVISIBLE);
        }

        // The raw layout_width is compared with FILL_PARENT (-1). In that mode the cells share the
        // palette's width; otherwise each cell is a fixed 24 design units, and the palette
        // measures itself to fit.
        int width = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 0);
        isFillParent = width == LayoutParams.FILL_PARENT;
        pallete = new ColorPickerPallete(context);
        pallete.setBackgroundResource(R.drawable.wbg_colorpicker);
        
        addView(pallete, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        
        if (theme_colors != null) setColorList(theme_colors);
        theme.recycle();
    }
    
    
    public void setColorList(ArrayList<Integer> list) {
        if (list == null) return;
        
        this.colorList = list;
        // Resetting lastIndex lets the next touch report a selection even on the previously chosen
        // index. The measure and requestLayout calls follow because the palette's width depends on
        // the list size.
        pallete.lastIndex = -1;
        this.measure(0, 0);
        pallete.requestLayout();
        DebugManager.printLog("debug03", " colorList: " + " " + colorList.toString());            
        pallete.invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.mOnColorChangedListener = listener;
    }
    
    private ColorPickerPallete pallete;
    private ColorSampler sampler;
    private ArrayList<Integer> colorList;
    private OnColorChangedListener mOnColorChangedListener;
    private boolean isFillParent;
    
    /**
     * Cell width in 640-wide design units, scaled by screenWidth / 640 when measuring and drawing.
     */
    private static final int COLOR_UNIT_WIDTH = 24;
    
    private class ColorPickerPallete extends ImageView {
        public ColorPickerPallete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public ColorPickerPallete(Context context) {
            super(context);
        }
        
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // On a 720-pixel-wide screen a unit is 24 * 720 / 640 = 27 pixels, so ten colors with
            // no padding measure 270 wide. The height is 60 * 720 / 640 = 67.5, truncated to 67.
            // In fill-parent mode, or with no list, the parent's specs pass through unchanged.
            if (!isFillParent && colorList != null) {
                // determine width
                int padding = getPaddingLeft() + getPaddingRight();
                int num = colorList.size();
                double unitWidth = COLOR_UNIT_WIDTH * PC_Variables.getDisplayMetrics(null).screenWidth;
                unitWidth /= 640;
                int width = padding + num * (int) unitWidth;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // determine height
                double unitHeight = 60 * PC_Variables.getDisplayMetrics(null).screenWidth;
                unitHeight /= 640;
                int height = (int) (unitHeight); // 에디터상의 크기 60 을 적용한 것이다.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
        /**
         * Index last reported to the listener; a drag notifies only when the finger enters a
         * different cell.
         */
        private int lastIndex = -1;
        private Paint painter = new Paint();
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            
            if (colorList == null) return;
            
            float x = getPaddingLeft();
            int y = getPaddingTop();
            int width = (int)(getWidth() - x - getPaddingRight());
            int height = getHeight() - y - getPaddingBottom();
            DebugManager.printLog("getWidth()??? " + getWidth());
            int colorWidth;
            // Integer division here means a 100-pixel inner width with three colors gives 33-pixel
            // cells and leaves one pixel undrawn at the right.
            if( isFillParent ) {
                colorWidth = width / colorList.size(); 
            }
            else { 
                double unitWidth = COLOR_UNIT_WIDTH * PC_Variables.getDisplayMetrics(null).screenWidth;
                unitWidth /= 640; // 에디터 상의 640 을 적용한것이다.
                colorWidth = (int)unitWidth;
                
            }
            for (Integer color : colorList) {
                painter.setColor(color);
                float xNext = x + colorWidth;
                canvas.drawRect(x, y, xNext, y + height, painter);
                x = xNext;
            }
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (sampler != null) {
                        sampler.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sampler.getLayoutParams();
                        // Centers the preview on the finger, then clamps the left margin to at
                        // least 0 and at most the palette width minus the preview width.
                        params.leftMargin = (int)(event.getX() - sampler.getWidth() / 2);
                        if (params.leftMargin < 0) params.leftMargin = 0;
                        if (params.leftMargin > getWidth() - sampler.getWidth()) params.leftMargin = getWidth() - sampler.getWidth(); 
                        sampler.setLayoutParams(params);
                    }

                    // Hit-testing always splits the inner width evenly, in both modes. The left
                    // padding is subtracted from x before dividing.
                    if (colorList == null) break;
                    // In fixed-cell mode this matches the drawn cell width whenever the parent
                    // keeps the measured width, since onMeasure sized the inner width to exactly
                    // num cells.
                    float itemWidth = (float)(getWidth() - getPaddingLeft() - getPaddingRight()) / colorList.size();
                    // The cast truncates toward zero, so a touch up to one cell width left of the
                    // padding (for example -0.5 cells) still yields index 0. Values further left
                    // or past the end are dropped by the range check.
                    int index = (int)((event.getX() - getPaddingLeft()) / itemWidth);
                    
                    if (lastIndex != index && index >= 0 && index < colorList.size()) {
                        int color = colorList.get(index);

                        if (sampler != null) sampler.setColor(color);


                        lastIndex = index;
                        
                        if (mOnColorChangedListener != null) {
                            mOnColorChangedListener.onColorChanged(index, color);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // lastIndex is not reset on release, so touching the same cell again does not
                    // call the listener again.
                    if (sampler != null) sampler.setVisibility(View.INVISIBLE);
                    break;
            }
            
            // Returning true claims the gesture, so MOVE and UP events keep arriving here.
            return true;
        }
    }
    
    private class ColorSampler extends ImageView {
        public ColorSampler(Context context) {
            super(context);
        }
        
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // color starts as 0, which is fully transparent, so before the first setColor only the
            // background shows.
            painter.setColor(color);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), painter);
        }
        
        public void setColor(int color) {
            this.color = color;
            invalidate();
        }
        
        private Paint painter = new Paint();
        private int color;
    }
}
