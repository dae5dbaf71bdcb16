/*
 * Static bitmap and view helpers: they build rounded placeholder or clipped bitmaps on an
 * ARGB_8888 canvas, swap view backgrounds and images, and load a background through Glide. They
 * also save a screenshot through ImageCacheManager and lay out a number as a row of digit images.
 * Border widths and digit sizes scale with PC_Variables.getDisplayMetrics(null).screenWidth, so
 * one call gives more pixels on wider screens. digitToImage loads every image through
 * ImageCacheManager.findFromLocal, which reads them from the APK assets.
 */
package kr.elbeza.minime.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;

public class ImageUtil {
    /**
     * With no source the size falls back to 154x136, giving a bare rounded shape.
     */
    public static Bitmap createRoundedCornerBitmap(Bitmap pOriginalBmp, int radius) {
        if (pOriginalBmp != null) {
            return createRoundedCornerBitmap(pOriginalBmp, radius, pOriginalBmp.getWidth(), pOriginalBmp.getHeight());
        } else {
            return createRoundedCornerBitmap(null, radius, 154, 136);
        }
    }

    /**
     * 기본적으로 아템 썸네일 이미지 사이즈를 기준으로 하고 있으므로, 사이즈를 직접 전달해줘야한다.
     *
     * @param bmpWidth     154
     * @param bmpHeight    136
     */
    public static Bitmap createRoundedCornerBitmap(Bitmap pOriginalBmp, int radius, int bmpWidth, int bmpHeight) {
        // The output is always bmpWidth x bmpHeight, regardless of the source's size.
        Bitmap newBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmpWidth, bmpHeight);
        RectF rectF = new RectF(rect);

        float roundPx = radius;

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so the corners outside the rounded rectangle keep alpha
        // 0.
        c.drawARGB(0, 0, 0, 0);

        // When a source is drawn this fill serves only as an alpha mask; with a null source this
        // opaque grey shape is the result.
        paint.setColor(0xFF424242);
        c.drawRoundRect(rectF, roundPx, roundPx, paint);

        if (pOriginalBmp != null) {
            // SRC_IN keeps source pixels only where the rounded fill is opaque, which cuts the
            // corners. Source and destination use the same rectangle, so the source's top-left
            // area is copied unscaled.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(pOriginalBmp, rect, rect, paint);
        }

        return newBitmap;
    }

    public static Bitmap createRoundedCornerAndBorderBitmap(Bitmap pOriginalBmp, int radius, int borderRatio, int borderColor, int bmpWidth, int bmpHeight) {
        Bitmap newBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmpWidth, bmpHeight);
        RectF rectF = new RectF(rect);

        float roundPx = radius;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        c.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFFFFFFFF);
        c.drawRoundRect(rectF, roundPx, roundPx, paint);

        if (pOriginalBmp != null) {
            // SRC_ATOP paints the source only over the white fill. The mode stays on the paint, so
            // the border below is also drawn only where the fill exists.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            c.drawBitmap(pOriginalBmp, rect, rect, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        double screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        // For example, a screen width of 1080 and borderRatio 2 give 1080 * 0.0015625 * 2 = 3.375,
        // truncated to 3 px. A stroke is centred on the rectangle's edge, so part of it falls
        // outside the bitmap.
        paint.setStrokeWidth((int) (screenWidth * 0.0015625 * borderRatio));

        c.drawRoundRect(rectF, roundPx, roundPx, paint);

        return newBitmap;
    }

    public static Bitmap resizeBitmap(Bitmap pOriginalBmp, int width, int height) {
        // Filtering off means nearest-neighbour scaling.
        return Bitmap.createScaledBitmap(pOriginalBmp, width, height, false);
    }

    public static void setBackgroundWithImagePath(final View view, String imagePath, final Context context, final ImageCacheManager manager) {
        if (context instanceof Activity) {
            if(((Activity)context).isFinishing()) {
                DebugManager.printLog("Glide Error", "activity was destroyed");
                return;
            }
        }
        // submit() starts the load without a target view, so the bitmap reaches the view only
        // through the listener below.
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the view's background
                        // is not changed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);
                        // Under submit() this runs on Glide's worker thread, so the view is changed
                        // on the UI thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if(Util.hasJellyBean()) {
                                    view.setBackground(drawable);
                                } else {
                                    view.setBackgroundDrawable(drawable);
                                }
                            }
                        });
                        // Returning false lets Glide finish the request as usual after the
                        // background is set.
                        return false;
                    }
                }).submit();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundWithDrawable(View view, Drawable drawable) {

        // View.setBackground exists only from API 16; older levels take the setBackgroundDrawable
        // branch.
        if (Util.hasJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Bitmap setBackground(Resources resources, View v, int resId) {
        // The decoded bitmap is returned, so the caller holds the same instance the view shows.
        Bitmap bmp = BitmapFactory.decodeResource(resources, resId);


        if (Util.hasJellyBean()) {
            // The old background is cleared before the new drawable is set.
            v.setBackground(null);
            v.setBackground(new BitmapDrawable(resources, bmp));
        } else {
            v.setBackgroundDrawable(null);
            v.setBackgroundDrawable(new BitmapDrawable(resources, bmp));
        }
        return bmp;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(Resources resources, View v, Bitmap bmp) {


        if (Util.hasJellyBean()) {
            v.setBackground(null);
            v.setBackground(new BitmapDrawable(resources, bmp));
        } else {
            v.setBackgroundDrawable(null);
            v.setBackgroundDrawable(new BitmapDrawable(resources, bmp));
        }
    }

    public static Bitmap setImage(Resources resources, ImageView v, int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(resources, resId);
        // Both the drawable and the bitmap are cleared before the new bitmap is set.
        v.setImageDrawable(null);
        v.setImageBitmap(null);
        v.setImageBitmap(bmp);
        return bmp;
    }

    public static void setImage(ImageView v, Bitmap bmp) {
        v.setImageDrawable(null);
        v.setImageBitmap(null);
        v.setImageBitmap(bmp);
    }

    /**
     * Decodes PNG bytes and writes them as screenshot.png in the profile folder under the download
     * directory.
     */
    public static void saveScreenshotToLocal(byte[] pPngData, Activity activity) {

        ImageCacheManager imgMgr = ImageCacheManager.getInstance();
        String profileImgLoc = PC_ItemFolderPolicy.getImagePathProfile();
        File profile = new File(FileUtil.getDownloadRscDir() + profileImgLoc);
        if (profile.exists() == false) {
            // mkdirs creates the profile folder and any missing parents before the write.
            profile.mkdirs();
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(pPngData, 0, pPngData.length);
        // The folder path and file name are joined by concatenation, so the profile path must end
        // with a separator.
        String filePath = profileImgLoc + "screenshot.png";
        try {
            imgMgr.saveToExternalStorage(bmp, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void digitToImage(Context context, View view, Integer digit)
    {
        // For example, a screen width of 1080 gives a ratio of 1080 / 640 = 1.6875.
        final float ratio = 1.0f*PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        ImageCacheManager imgMgr = ImageCacheManager.getInstance();
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added, so view must be a ViewGroup or
        // the cast throws.
        View v = vi.inflate(R.layout.itm_recipe_heart, null);
        ((ViewGroup)view).addView(v);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.lay_rec_heart_content), -100000, (int) (12*ratio), (int) (6*ratio), -100000, (int) (40*ratio), (int) (40*ratio));

        ImageView imgHeartBg = (ImageView)v.findViewById(R.id.i_rec_heart);
        imgHeartBg.setBackgroundColor(0x00000000);
        imgMgr.findFromLocal(context, PC_ItemFolderPolicy.recipeIconBG(), (ImageView)v.findViewById(R.id.i_rec_heart), false);

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, v.findViewById(R.id.i_rec_heart), (int) (48*ratio), (int) (40*ratio));

        RelativeLayout lay = (RelativeLayout)v.findViewById(R.id.lay_recipe_digi);

        String digit_string = Integer.toString(digit);

        int digit_string_size = digit_string.length();

        // With a ratio of 1.6875 each digit is (int) 20.25 = 20 px wide and (int) 27.0 = 27 px
        // high.
        int iDigitWidth = (int) (15 * ratio * 0.8f);
        int iDigitHeight =(int) (20 * ratio * 0.8f);
        int margin = 0;

        // Each character gets its own image placed one digit width further right; 123 gives left
        // margins 0, 20 and 40 px. For a negative number the first character is "-".
        for (int i = 0; i < digit_string_size; i++) {


            String character = digit_string.charAt(i) + "";

            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(iDigitWidth, iDigitHeight);
            pp.setMargins(margin, 0, 0, 0);

            ImageView iv = new ImageView(context);

            imgMgr.findFromLocal(context, PC_ItemFolderPolicy.recipeIconDigital(character), iv, false);
            iv.setBackgroundColor(0x00000000);
            
            iv.setLayoutParams(pp);
            lay.addView(iv);

            margin += iDigitWidth;

        }

        // A trailing "p" image follows the last digit, e.g. at 60 px for 123.
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(iDigitWidth, iDigitHeight);
        pp.setMargins(margin, 0, 0, 0);

        ImageView iv = new ImageView(context);
        imgMgr.findFromLocal(context, PC_ItemFolderPolicy.recipeIconDigital("p"), iv, false);
        iv.setBackgroundColor(0x00000000);
        iv.setLayoutParams(pp);
        lay.addView(iv);
    }
}
