/*
 * Draws one line of text as a path: filled with the text paint, ringed by a stroked outline, and
 * optionally given a wider stroke in the text color underneath. The constructors and setData set
 * up the paints from arguments or XML attributes. onMeasure sizes the view from the text bounds,
 * stroke width and background padding, and onDraw centers the path in that space. setText swaps
 * the string, asks for a redraw and re-measures the parent when it is one of three common layouts.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.elbeza.minime.R;

public class OutlineTextView extends View
{
    private Paint       strokePaint;    // outline prop
    private Paint       textPaint;      // text prop

    /**
     * Created only when a double stroke is requested, otherwise null; onDraw and onMeasure both
     * check it.
     */
    private Paint       strokePaint2;

    /**
     * Null means nothing is drawn and the text adds nothing to the measured size.
     */
    private String		mText;			// 실제 text

    public OutlineTextView(Context context)
    {
        super(context);

        this.init();
    }

    public OutlineTextView(Context context, float fSizeSP, int nTxtColor, int nOTLColor, float nLineWidth )
    {
        super(context);

        this.init();

        String    str   = "";
        this.setData(context, str, fSizeSP, nTxtColor, nOTLColor, nLineWidth, false);
    }

    public OutlineTextView(Context context, int resStrId, float fSizeSP, int nTxtColor,  int nOTLColor, float nLineWidth )
    {
        super(context);

        this.init();

        String    str   = context.getString(resStrId);
        this.setData(context, str, fSizeSP, nTxtColor, nOTLColor, nLineWidth, false);
    }

    public OutlineTextView(Context context, int resStrId, float fSizeSP, int nTxtColor,  int nOTLColor, float nLineWidth, boolean doubleStroke) {
        super(context);

        this.init();

        String    str   = context.getString(resStrId);
        this.setData(context, str, fSizeSP, nTxtColor, nOTLColor, nLineWidth, doubleStroke);
    }

    public OutlineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Paints must exist before attributes are read, because their size, colors and stroke
        // width are the fallback values.
        this.init();
        if (this.isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.OutlineTextView);
        if(a != null) {
            // Attributes are read by position in the styleable array: 0 double stroke, 1 outline
            // color, 2 outline width, 3 text, 4 text color, 5 text size.
            String str = a.getString(3);
            // getDimension yields pixels, and setTextSize applies them unchanged.
            float fTxtSize  = a.getDimension(5, textPaint.getTextSize());

            int nTxtColor    = a.getColor(4, textPaint.getColor());
            int nLineColor  = a.getColor(1, strokePaint.getColor());
            float otlWidth = a.getDimension(2, strokePaint.getStrokeWidth());
            boolean doubleStroke = a.getBoolean(0, false);

            this.setData(context, str, fTxtSize, nTxtColor, nLineColor, otlWidth, doubleStroke);
        }

        a.recycle();
    }

    private void setData(Context context, String str, float fTxtSize, int nTxtColor, int nLineColor, float otlWidth, boolean doubleStroke)
    {
        mText = str;
        setTextSize(fTxtSize);
        setTextColor(nTxtColor);
        setOutlineColor(nLineColor);
        setOutlineWidth(otlWidth);
        if (doubleStroke) {
            // Being 2 pixels wider than the outline and centered on the same path, this stroke
            // shows as a 1-pixel text-colored rim outside it.
            strokePaint2 = new Paint();
            strokePaint2.setStyle(Paint.Style.STROKE);
            strokePaint2.setAntiAlias(true);
            strokePaint2.setColor(nTxtColor);
            strokePaint2.setStrokeWidth(otlWidth+2);
            strokePaint2.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    private void init()
    {
        // In the layout editor no paints exist, so onDraw returns before touching them.
        if (this.isInEditMode()) {
            return;
        }

        // Paint for stroke around text
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(8.0f);           //텍스트 아웃라인 두께
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        // Paint for text paint
        textPaint = new Paint();
        // Center alignment makes the x given to getTextPath the horizontal middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        super.onDraw(canvas);

        // 여기서 그린다
        if (mText == null) {
            return;
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        float x = (getWidth() / 2) ;

        float fontHeight = ( metrics.bottom - metrics.top );
        // Centers the font height plus one stroke width in the padded area, then subtracts
        // metrics.top to reach the baseline. Example: height 100, no padding, top -30, bottom 10,
        // stroke 8 gives (100 - 40 - 8) / 2 + 30 = 56.
        float y = (getHeight() + getPaddingTop() - getPaddingBottom() -fontHeight - strokePaint.getStrokeWidth()) / 2.0f - metrics.top;

        Path path = new Path();
        textPaint.getTextPath(mText, 0, mText.length(), x, y, path);
        path.close();
        // Order matters: the wide stroke goes first, then the outline, then the fill, which covers
        // the inner half of each stroke.
        if( strokePaint2 != null ) {
            canvas.drawPath(path, strokePaint2);
        }
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int nWidth = 0;

        int nHeight = 0;

        if(mText != null)
        {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            Rect bounds = new Rect();
            textPaint.getTextBounds(mText, 0, mText.length(), bounds);

            // Stroke width covers half a stroke on each side; the 2 extra pixels add width margin.
            nWidth 	= (int) ((bounds.right - bounds.left + strokePaint.getStrokeWidth())+2);
            nHeight 	= (int) (metrics.bottom - metrics.top + strokePaint.getStrokeWidth());

            // The double stroke's one-pixel rim on each side needs this extra room.
            if( strokePaint2 != null ) {
                nWidth += 4;
                nHeight += 4;
            }
        }

        Drawable bkgrnd = this.getBackground();

        // Content grows to at least the background's intrinsic size minus its padding, then the
        // padding is added back. Example: text width 60, background 100 wide with padding 10 on
        // each side gives 80, then 100.
        if(bkgrnd != null) {

            Rect padding = new Rect();
            bkgrnd.getPadding(padding);

            int nTmp = bkgrnd.getIntrinsicWidth() - padding.left - padding.right;
            if( nWidth < nTmp) {
                nWidth 	= nTmp;
            }


            nTmp = bkgrnd.getIntrinsicHeight() - padding.top	- padding.bottom;
            if( nHeight < nTmp) {
                nHeight = nTmp;
            }

            nWidth += ( padding.left+ padding.right );
            nHeight += ( padding.top+padding.bottom );

        }

        // The parent's measure specs are ignored, so this size is used even when it exceeds the
        // space offered.
        this.setMeasuredDimension(nWidth, nHeight);
    }

    /**
     * Sets the text to display.
     */
    public final void setText( String text) {
        mText = text;
        this.invalidate();

        // 부모가 LinearLayout / FrameLayout / RelativeLayout 인 경우 부모를 다시 measure 한다.
        View parent = (View) this.getParent();

        // Measure specs of 0 mean UNSPECIFIED, letting the parent recompute its size around the
        // new text.
        if( parent instanceof LinearLayout )
            ((LinearLayout) this.getParent()).measure(0,0);
        else if( parent instanceof FrameLayout )
            ((FrameLayout) this.getParent()).measure(0,0);
        else if( parent instanceof RelativeLayout )
            ((RelativeLayout) this.getParent()).measure(0,0);
    }

    /**
     * Same as setText(String), but the text comes from a string resource.
     */
    public final void setText( int nStrID)
    {
        mText = this.getResources().getString(nStrID);
        this.invalidate();

        View parent = (View) this.getParent();

        if( parent instanceof LinearLayout )
            ((LinearLayout) this.getParent()).measure(0,0);
        else if( parent instanceof FrameLayout )
            ((FrameLayout) this.getParent()).measure(0,0);
        else if( parent instanceof RelativeLayout )
            ((RelativeLayout) this.getParent()).measure(0,0);
    }
    /**
     * Sets the text color.
     * @param color A color value in the form 0xAARRGGBB.
     * Do not pass a resource ID. To get a color value from a resource ID, call
     * {@link android.content.res.Resources#getColor} .
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Sets the text size.
     * @param size The raw size in pixel to be applied.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setOutlineColor(int color) {
        strokePaint.setColor(color);
    }
    /**
     * Used by the next draw and measure; the double stroke keeps the width set in setData.
     */
    public void setOutlineWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    /**
     * Only the fill and outline paints change, so the double stroke keeps its alpha; a later
     * setTextColor or setOutlineColor replaces this alpha with the color's own.
     */
    public void setAlpah( int alpha ) {
        textPaint.setAlpha( alpha );
        strokePaint.setAlpha( alpha );
    }
}
