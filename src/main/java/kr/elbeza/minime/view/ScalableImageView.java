/*
 * Draws its BitmapDrawable as a nine-slice image. The bitmap is cut into a 3×3 grid around its
 * centre, and the corners are drawn at a fixed size set by setScaledSize. The edges stretch along
 * one axis and the centre fills the rest of the canvas. onDraw never calls super, so any other
 * drawable type draws nothing and ImageView scaling is not applied.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ScalableImageView extends ImageView {

    /**
     * Destination corner size in pixels. It is zero until setScaledSize runs, and in that case the
     * corners and edges collapse and the centre covers the whole canvas.
     */
    private int cornerWidth;

    private int cornerHeight;

    /**
     * Reused by every drawBitmap call, so onDraw allocates no rectangles.
     */
    private Rect src;

    private Rect dst;

    public ScalableImageView(Context context) {
        super(context);
        init();
    }

    public ScalableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScalableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        src = new Rect();
        dst = new Rect();
    }

    /**
     * Stores (n - 1) / 2. For example, setScaledSize(21, 11) gives corners 10 by 5, and 1 or 0
     * gives 0.
     */
    public void setScaledSize(int cornerWidth, int cornerHeight) {
        this.cornerWidth = (cornerWidth - 1) / 2;
        this.cornerHeight = (cornerHeight - 1) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if(drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

            // The target area is the canvas size, not the view size.
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            int widthBitmap = bmp.getWidth();
            int heightBitmap = bmp.getHeight();

            // Split points: a 9-pixel-wide bitmap gives left 4 and right 5, leaving a 1-pixel
            // middle column. A 10-pixel one gives left 4 and right 6, a 2-pixel column.
            int left = (widthBitmap - 1) / 2;
            int top = (heightBitmap - 1) / 2;
            int right = widthBitmap - left;
            int bottom = heightBitmap - top;

            // Top row: corner, then the horizontally stretched top edge, then corner.
            src.set(0, 0, left, top);
            dst.set(0, 0, this.cornerWidth, this.cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(left, 0, right, top);
            dst.set(cornerWidth, 0, width - cornerWidth, cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(right, 0, widthBitmap, top);
            dst.set(width - cornerWidth, 0, width, cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            // Middle row: left edge, then the centre stretched both ways, then right edge.
            src.set(0, top, left, bottom);
            dst.set(0, cornerHeight, cornerWidth, height - cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(left, top, right, bottom);
            dst.set(cornerWidth, cornerHeight, width - cornerWidth, height - cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(right, top, widthBitmap, bottom);
            dst.set(width - cornerWidth, cornerHeight, width, height - cornerHeight);
            canvas.drawBitmap(bmp, src, dst, null);

            // Bottom row mirrors the top row.
            src.set(0, bottom, left, heightBitmap);
            dst.set(0, height - cornerHeight, cornerWidth, height);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(left, bottom, right, heightBitmap);
            dst.set(cornerWidth, height - cornerHeight, width - cornerWidth, height);
            canvas.drawBitmap(bmp, src, dst, null);

            src.set(right, bottom, widthBitmap, heightBitmap);
            dst.set(width - cornerWidth, height - cornerHeight, width, height);
            canvas.drawBitmap(bmp, src, dst, null);
        }
    }
}
