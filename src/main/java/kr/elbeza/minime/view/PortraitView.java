/*
 * Draws a square portrait whose side is the size attribute (default 60) scaled by screen width
 * over 320. The portrait is stacked under a frame image, with a small icon in the bottom-left
 * corner that can be shown or hidden. onMeasure forces that square whatever the parent offers. The
 * inner Portrait mirrors its image through a matrix and clips its drawing to a rounded rectangle.
 */
package kr.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.Util;

public class PortraitView extends FrameLayout{

	public Portrait portrait;
	private final static int BORDER_COLOR = 0xFF8F5924;
	private final static int PADDING = 7;
	private ImageView frameImg;

	/**
	 * Computed once when the class loads; a 720 px wide screen gives 2.25.
	 */
	private static float x_rate = PC_Variables.getDisplayMetrics(null).screenWidth/320.0f;

	private ImageView friendIcon;

	private int size;

	public PortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PortraitView);

		size = 60;

		if(a!=null){
			// A missing attribute keeps the default size of 60.
			size = a.getInt(0, size);
			a.recycle();
		}

		init(context, size);

	}

	private void init(Context ctx, int size){
		portrait = new Portrait (ctx);
		portrait.setScaleType(ImageView.ScaleType.MATRIX);

		Matrix matrix = new Matrix();

		// For example, size 60 at rate 2.25 gives 59 * 2.25 = 132.75, which truncates to 132. The
		// ratio 132 / 64 then scales a 64 px image to fill that side.
		int vLen = (int)((size-1)*x_rate);

		float ratio = vLen/64.f;

		// A negative x scale mirrors the image, and translating by vLen moves it back into the 0
		// to vLen range.
		matrix.setScale(-ratio, ratio);
		matrix.postTranslate(vLen, 0);

		portrait.setImageMatrix(matrix);
		

		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vLen,vLen , Gravity.CENTER);

		addView(portrait,params);


		frameImg = new ImageView(ctx);
		frameImg.setImageResource(R.drawable.img_notice_thumb_frame);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(frameImg,params);

		friendIcon = new ImageView(ctx);
		friendIcon.setImageResource(R.drawable.icn_facebook);
		// The icon size is a share of screen width; for example, 720 gives 33 × 38 px.
		params = new FrameLayout.LayoutParams((int)(0.0469*screenWidth), (int)(0.0531*screenWidth), Gravity.BOTTOM|Gravity.LEFT);
		addView(friendIcon, params);
		friendIcon.setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view is always the same vLen square that the
		// portrait uses.
		int vLen = (int)((size-1)*x_rate);
		super.onMeasure(MeasureSpec.makeMeasureSpec(vLen, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vLen, MeasureSpec.EXACTLY));
	}

	public ImageView getPortraitImageView(){
		return portrait;
	}

	public void setFriend(boolean isFriend){
		friendIcon.setVisibility(isFriend?VISIBLE:GONE);
	}

	public void setImageBitmap(Bitmap image){
		// A null bitmap is ignored and the current image stays.
		if(image != null)
			portrait.setImageBitmap(image);
	}

	public static class Portrait extends AppCompatImageView{

		private Path path;
		private Paint paint;

		public Portrait(Context context) {
			super(context);

			init(context);
		}

		@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
		private void init(Context ctx){
			// On API levels from Honeycomb up to but not including Lollipop, drawing is forced to
			// a software layer so the clipPath in onDraw takes effect.
			if(Util.hasHoneycomb()&&!Util.hasLollipop())
				setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();

			// The cast assumes a BitmapDrawable, and a recycled bitmap is skipped because drawing
			// it would throw.
			BitmapDrawable imageDrawable = (BitmapDrawable) this.getDrawable();
			if ( imageDrawable != null )
			{
				Bitmap image = imageDrawable.getBitmap();

				if ( image != null && image.isRecycled() ) {
					canvas.restore();
					return;
				}
			}

			// The path is built once, from the size at the first draw, inset by 1 px. The corner
			// radius is 4% of screen width, for example 28.8 on a 720 screen.
			if(path == null){
				float cornerRadius = (float) (PC_Variables.getDisplayMetrics(null).screenWidth*0.04);

				path = new Path();
				path.reset();
				path.addRoundRect(new RectF(1, 1, getWidth()-1, getHeight()-1), cornerRadius, cornerRadius, Path.Direction.CW);
			}

			Rect clipBounds = canvas.getClipBounds();
			canvas.clipPath(path, Region.Op.INTERSECT);
			super.onDraw(canvas);
			// From API 26, clipOutRect is used because newer targets reject clip operations other
			// than intersect and difference.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				canvas.clipOutRect(clipBounds);
			} else {
				canvas.clipRect(clipBounds, Region.Op.REPLACE);
			}
			canvas.restore();
		}
	}
}
