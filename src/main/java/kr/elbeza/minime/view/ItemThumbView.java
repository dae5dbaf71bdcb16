/*
 * Builds a thumbnail tile as a FrameLayout that stacks four children: a portrait image, a second
 * resource image, a hidden gumball label, and a frame image drawn over them. A styled attribute
 * picks one of three size presets, each scaled by screen width over 640, and the children exist
 * only when the type is item, medal or skill. Callers load the portrait from a drawable resource
 * or an asset path, and the second image from a resource; each loader clears the old drawable
 * before showing the new bitmap. Attaching to a window decodes the frame bitmap, and detaching
 * calls destroy, which clears all three images.
 */
package kr.elbeza.minime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.Util;

public class ItemThumbView extends FrameLayout {

    private Context context;
    private Portrait portrait;
    private ImageView frameImg;
    private ImageView resourceView;
    private int frameResource;
    private String type = null;
    private ImageView gumballIcon;

    /**
     * Reads the first attribute of the ItemThumbView styleable as a type string; item, medal and
     * skill give portrait sizes of 154x136, 110x110 and 130x130 reference pixels, each with a
     * frame drawable 2 pixels larger each way.
     */
    public ItemThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemThumbView);
        if (a != null) {
            type = a.getString(0);
        }

        if ("item".equals(type)) {
            init(context, 154, 136, R.drawable.bgi_thumb_frame_156x138);
        } else if ("medal".equals(type)) {
            init(context, 110, 110, R.drawable.bgi_thumb_frame_112x112);
        } else if("skill".equals(type)) {
            init(context, 130, 130, R.drawable.bgi_thumb_frame_132x132);
        }

    }

    /**
     * Children are added in z order, so the frame, added last, draws over the portrait, resource
     * view and label. Example: on a 1080-wide screen the ratio is 1.6875, so an item portrait is
     * (int)259.875 = 259 by (int)229.5 = 229, and its frame is (int)263.25 = 263 by (int)232.875 =
     * 232.
     */
    private void init (Context context, int width, int height, int frameResource){
        // sizes are given for a 640px-wide reference screen
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
        portrait = new Portrait(context);
        FrameLayout.LayoutParams portraitLayoutParams = new FrameLayout.LayoutParams((int) (width * ratio), (int) (height * ratio), Gravity.CENTER);
        addView(portrait, portraitLayoutParams);

        resourceView = new ImageView(context);
        // The resource view starts at 0x0, so it shows nothing until setResourceSize gives it a
        // size.
        FrameLayout.LayoutParams resourceViewLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        addView(resourceView, resourceViewLayoutParams);

        gumballIcon = new ImageView(context);
        gumballIcon.setImageResource(R.drawable.label_gumball);
        // The label is 36x54 reference pixels, pinned to the bottom right with a scaled 4 pixel
        // margin, and stays hidden until setGumballIcon(true).
        FrameLayout.LayoutParams gumballIconLayoutParams = new FrameLayout.LayoutParams((int) (36 * ratio), (int) (54 * ratio), Gravity.BOTTOM | Gravity.RIGHT);
        gumballIconLayoutParams.setMargins(0, 0, (int) (ratio*4), (int) (ratio*4) );
        addView(gumballIcon, gumballIconLayoutParams);
        gumballIcon.setVisibility(View.GONE);

        // Only the frame drawable id is stored here; its bitmap is decoded later, in
        // onAttachedToWindow.
        this.frameResource = frameResource;
        frameImg = new ImageView(context);
        FrameLayout.LayoutParams frameImgLayoutParams = new FrameLayout.LayoutParams((int) ((width + 2) * ratio), (int) ((height + 2) * ratio), Gravity.CENTER);
        addView(frameImg, frameImgLayoutParams);

        DebugManager.printLog("GC_ ItemThumbView_init");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the portrait child, which is null when no preset matched the type.
     */
    public ImageView getThumbImageView() {
        return portrait;
    }

    /**
     * An image view that draws in a software layer on Honeycomb and later, and that skips drawing
     * when its bitmap has been recycled.
     */
    public static class Portrait extends AppCompatImageView {
        public Portrait(Context context) {
            super(context);
            init(context);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            if (Util.hasHoneycomb()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            Drawable drawable = getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            setImageDrawable(null);
            super.setImageBitmap(bm);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The cast assumes the portrait holds either a BitmapDrawable or nothing, which is
            // what the bitmap loaders below set.
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                // skip drawing a bitmap that has already been recycled
                if (bitmap != null && bitmap.isRecycled()) {
                    return;
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * A positive id is decoded into a new bitmap and shown; zero or a negative id clears the
     * portrait. Before the bitmap is shown, the drawable is cleared and then reset to a null
     * bitmap.
     */
    public void setResourcePortrait(int resourceId) {
        if (portrait != null) {
            Drawable drawable = portrait.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if (resourceId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            portrait.setImageDrawable(null);
            portrait.setImageBitmap(null);
            portrait.setImageBitmap(bitmap);
        } else {
            portrait.setImageDrawable(null);
        }
    }

    /**
     * A null or empty path clears the portrait. Otherwise the asset is opened, decoded and closed,
     * and the bitmap is shown. If opening fails, the error is printed and decoding still runs on a
     * null stream.
     */
    public void setResourceFromAsset(String assetPath) {
        if (portrait != null) {
            Drawable drawable = portrait.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if(!TextUtils.isEmpty(assetPath)) {
            AssetManager assetManager = context.getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            // The stream is closed only after decoding has read it; errors on close are printed
            // and ignored.
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            portrait.setImageDrawable(null);
            portrait.setImageBitmap(null);
            portrait.setImageBitmap(bitmap);
        } else {
            portrait.setImageDrawable(null);
        }
    }

    /**
     * Follows the same rule as setResourcePortrait, but for the second image: a positive id shows
     * the decoded bitmap, and any other id clears it.
     */
    public void setResourceView(int resourceId) {
        if (resourceView != null) {
            Drawable drawable = resourceView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if (resourceId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.resourceView.setImageDrawable(null);
            this.resourceView.setImageBitmap(null);
            this.resourceView.setImageBitmap(bitmap);
        } else {
            resourceView.setImageDrawable(null);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and applies it to the frame only.
     */
    public void setFrameVisibility (int visibility) {
        frameImg.setVisibility(visibility);
    }

    /**
     * Keeps the 2 pixel gap between frame and portrait; setSize(100, 80) gives a 100x80 frame and
     * a 98x78 portrait. These sizes are used as given, without the screen ratio.
     */
    public void setSize(int width, int height) {
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, portrait, width-2, height-2);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, frameImg, width, height);
    }

    /**
     * The resource view is sized 2 pixels smaller each way, with no scaling; 50x50 becomes 48x48.
     */
    public void setResourceSize(int width, int height) {
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, resourceView, width-2, height-2);
    }

    /**
     * The frame bitmap is decoded again on every attach, so a view detached and then reattached
     * gets its frame back. The portrait and resource images are not reloaded.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), frameResource);
        frameImg.setImageDrawable(null);
        frameImg.setImageBitmap(null);
        frameImg.setImageBitmap(bitmap);
        DebugManager.printLog("GC_ ItemThumbView_onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        // destroy runs before the superclass detach, so the images are cleared while the view is
        // still attached.
        destroy();
        super.onDetachedFromWindow();
        DebugManager.printLog("GC_ ItemThumbView_onDetachedFromWindow");
    }

    /**
     * Clears the drawable of each child and logs when it was a bitmap drawable. The null checks
     * let it run even when no preset created the children. It can also be called directly; the
     * frame returns on the next attach.
     */
    public void destroy() {
        if (frameImg != null) {
            Drawable d = frameImg.getDrawable();
            frameImg.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable) {
                DebugManager.printLog("GC_ItemThumbView_destroy_frameImg");
            }
        }
        if (resourceView != null) {
            Drawable d = resourceView.getDrawable();
            resourceView.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable) {
                DebugManager.printLog("GC_ItemThumbView_destroy_resourceView");
            }
        }

        if (portrait != null) {
            Drawable d = portrait.getDrawable();
            portrait.setImageDrawable(null);
            if (d != null && d instanceof BitmapDrawable) {
                DebugManager.printLog("GC_ItemThumbView_destroy_portrait");
            }
        }
        DebugManager.printLog("GC_ ItemThumbView_destroy");
    }

    /**
     * GONE, rather than INVISIBLE, means the hidden label takes no layout space.
     */
    public void setGumballIcon(boolean visible) {
        gumballIcon.setVisibility(visible? View.VISIBLE : View.GONE);
    }

}
