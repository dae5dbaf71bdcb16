/*
 * Shows a freshly saved screenshot full-screen behind a polaroid frame, with a shutter sound, a
 * fading flash, the user's profile picture and a 150-character caption box. On API 11 and later
 * the user drags the screenshot under the frame. onWindowFocusChanged measures the laid-out frame
 * to derive the crop square's corners and clamping limits, which the drag listener from doDragging
 * reads; these fields stay zero until the first focus change. performCrop and makeMaskImage cut a
 * 305-pixel square from the screenshot, and setMaskImage composites it through a mask image and
 * the polaroid frame into postFBScreenshot. Sizes are 640-unit design values multiplied by
 * SC_FACTOR.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public class PostFBScreenshotOldAPIActivity extends AbstractActivity {
    public static final int POST_FB = 2;
    public static final int PIC_CROP = 3;
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    FrameLayout.LayoutParams layoutParams;

    public Button shareButton = null;
    public String imgPath = "";

    private EditText mInput = null;

    /**
     * bmScreenshot is the decoded screenshot shown behind the frame and the source of every crop;
     * postFBScreenshot receives the composited result of setMaskImage.
     */
    private Bitmap bmScreenshot;
    private Bitmap postFBScreenshot;
    private Activity mActivity = null;
    private ImageView imageView = null;
    private ImageView backgroundImageView = null;
    /**
     * Guards the one-time creation of the dark overlay strips, since onWindowFocusChanged runs on
     * every focus change.
     */
    private boolean isFirstTime = true;
    private boolean postToFBWhenSessionOpened;
    /**
     * Screen corners of the crop square: A top-left, B top-right, C bottom-left, D bottom-right,
     * recomputed in onWindowFocusChanged.
     */
    int Ax = 0, Ay = 0;
    int Bx = 0, By = 0;
    int Cx = 0, Cy = 0;
    int Dx = 0, Dy = 0;
    /**
     * Size of the draggable background view, taken after layout.
     */
    int width = 0, height = 0;
    /**
     * Each xO pair is where one corner of the background view sits when its opposite corner is
     * pinned to a crop corner; for example, AO is the view's top-left when its bottom-right lies
     * on D.
     */
    int AOx = 0, AOy = 0;
    int BOx = 0, BOy = 0;
    int COx = 0, COy = 0;
    int DOx = 0, DOy = 0;
    /**
     * Squared distances from each offset point to its crop corner; each equals width² + height²,
     * the squared diagonal of the background view.
     */
    int dis1 = 0, dis2 = 0, dis3 = 0, dis4 = 0;
    /**
     * Converts 640-unit design values to pixels; a 1080-pixel-wide screen gives 1080 / 640 =
     * 1.6875.
     */
    float SC_FACTOR = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }

        showLoading(false, null);

        setContentView(R.layout.scr_post_fb_screenshot);

        PortraitView pv = (PortraitView) findViewById(R.id.i_img_profile);
        ImageCacheManager.getInstance().getFromUrl(mActivity,
                ProfileImgUtil.getProfilePicFBUrl(ResourcesUtil.loadStringPreference("fb_id"), "normal"),
                pv.getPortraitImageView());

        pv.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        SoundEffectManager.getInstance().playSoundEffects(0);

        // Camera flash effect
        final View flashPanel = findViewById(R.id.pnlFlash);
        flashPanel.setVisibility(View.VISIBLE);
        // Fades the flash panel from 80% opacity to transparent over 500 ms, then hides it so it
        // no longer covers the screen.
        Animation anim = new AlphaAnimation(0.8f, 0);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashPanel.setVisibility(View.GONE);
            }
        });
        flashPanel.startAnimation(anim);

        mActivity = this;
        // The screenshot is read back from the profile image folder under the download resource
        // directory.
        imgPath = FileUtil.getDownloadRscDirFile() + PC_ItemFolderPolicy.getImagePathProfile() + "screenshot.png";
        bmScreenshot = BitmapFactory.decodeFile(imgPath);

        findViewById(R.id.post_fb_bg).setBackgroundResource(R.drawable.bg_main_ip5);
        backgroundImageView = new ImageView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backgroundImageView.setLayoutParams(lParams);
        backgroundImageView.setImageDrawable(new BitmapDrawable(getResources(), bmScreenshot));

        ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(backgroundImageView);

        // imageView (the polaroid frame) exists only on this branch, so every later use of it is
        // wrapped in the same SDK check to avoid touching a null view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageView = new ImageView(this);
            lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lParams);
            Bitmap bitmapPrimary;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmapPrimary = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid")), bitmapOptions);

            imageView.setImageDrawable(new BitmapDrawable(bitmapPrimary));
            ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(imageView);
        }

        mInput = (EditText) findViewById(R.id.txt_input);
        // Caps the caption at 150 characters.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        mInput.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        shareButton = (Button) findViewById(R.id.btn_shareFB);

        // Must run after mInput and imageView are created, since fitLayout sizes both.
        fitLayout();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            doDragging(backgroundImageView);
        }
    }


    public void doDragging(final View view) {//make dragable view
        View.OnTouchListener onTouch = new View.OnTouchListener() {
            // DownPT is the finger position inside the view at touch-down; StartPT is the view's
            // position before the current move.
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record Start Position of 'img'
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eid = event.getAction();
                int newx = 0;
                int newy = 0;

                switch (eid) {
                    case MotionEvent.ACTION_MOVE:
                        // event.getX/getY are relative to the view, which moves with the finger,
                        // so measuring against the original grab point gives the movement since
                        // the last move event, and adding it to StartPT accumulates the drag.
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                        newx = (int) (StartPT.x + mv.x);
                        newy = (int) (StartPT.y + mv.y);

                        //check 4 corner
                        if (distance(newx, newy, Dx, Dy) > dis1) {
                            newx = AOx;
                            newy = AOy;
                        } else if (distance(newx + width, newy, Cx, Cy) > dis2) {
                            newx = Cx;
                            newy = Cy - height;
                        } else if (distance(newx, newy + height, Bx, By) > dis3) {
                            newx = Bx - width;
                            newy = By;
                        } else if (distance(newx + width, newy + height, Ax, Ay) > dis4) {
                            newx = Ax;
                            newy = Ay;
                        }
                        // check 4 side
                        else if (newy > Ay) {
                            newy = Ay;
                        } else if (newx + width < Bx) {
                            newx = Bx - width;
                        } else if (newy + height < Cy) {
                            newy = Cy - height;
                        } else if (newx > Cx) {
                            newx = Cx;
                        }

                        view.setX(newx);
                        view.setY(newy);

                        // Recording the applied position makes the next move add its delta to
                        // where the view actually ended up, including any clamp.
                        StartPT = new PointF(view.getX(), view.getY());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        // Touch-down only records the grab point and start position; nothing moves
                        // until ACTION_MOVE.
                        StartPT = new PointF(view.getX(), view.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Do nothing
                        break;
                    default:
                        break;

                }
                return true; // indicate event was handled
            }
        };
        view.setOnTouchListener(onTouch);

    }

    private void performCrop() {
        int leakedImgBuild[] = new int[2];
        int position[] = new int[2];
        backgroundImageView.getLocationOnScreen(leakedImgBuild);
        imageView.getLocationOnScreen(position);
        // Top-left of the 300-unit square centred in the frame, in screen pixels, then made
        // relative to the background view and divided by SC_FACTOR into 640-unit values used as
        // bitmap coordinates.
        int newx = (imageView.getWidth() - (int) (300 * SC_FACTOR)) / 2 + position[0];
        int newy = (imageView.getHeight() - (int) (300 * SC_FACTOR)) / 2 + position[1];
        newx -= leakedImgBuild[0];
        newy -= leakedImgBuild[1];
        newx = (int) (newx / SC_FACTOR);
        newy = (int) (newy / SC_FACTOR);
        if (newx < 0) {
            newx = 0;
        }
        // Clamps so a 305-pixel crop stays inside the bitmap: for a 640-pixel-wide screenshot the
        // largest x is 640 - 305 = 335.
        if (newx > bmScreenshot.getWidth() - 320 + 15) {
            newx = bmScreenshot.getWidth() - 320 + 15;
        }
        if (newy < 0) {
            newy = 0;
        }
        if (newy > bmScreenshot.getHeight() - 320 + 15) {
            newy = bmScreenshot.getHeight() - 320 + 15;
        }

        setMaskImage(Bitmap.createBitmap(bmScreenshot, newx, newy, 320 - 15, 320 - 15));

    }

    public void setMaskImage(Bitmap myImg) {
        // 01. user image
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap myImage = myImg;
        // The mask is decoded as ARGB_8888 so its alpha channel is available for DST_IN.
        Bitmap MaskImage = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid_mask_android")),bitmapOptions);
        Bitmap MaskedImage = Bitmap.createBitmap(MaskImage.getWidth(), MaskImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(MaskedImage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn photo only where the mask is opaque, scaled by the mask's
        // alpha.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);
        Matrix matrix = new Matrix();
        matrix.reset();
        // Centres the photo on the mask, then shifts it 6 px left and 22 px down; with a 305-pixel
        // photo on a 400-pixel mask the photo lands at (-152 - 6 + 200, -152 + 22 + 200) = (42,
        // 70).
        matrix.postTranslate(-myImage.getWidth() / 2 - 6, -myImage.getHeight() / 2 + 22); // Centers image
        matrix.postTranslate(MaskImage.getWidth() / 2, MaskImage.getHeight() / 2);
        canvas.drawBitmap(myImage, matrix, null);
        // Drawn after the photo because DST_IN affects only pixels already on the canvas.
        canvas.drawBitmap(MaskImage, 0, 0, paint);

        paint.setXfermode(null);
        // 02. polaroid frame
        MaskImage = MaskedImage;
        // Second stage: lay the polaroid frame over the masked photo on a fresh canvas the size of
        // the masked image.
        Bitmap img_polaroid = BitmapFactory.decodeFile(buildSdCardPath(PC_ItemFolderPolicy.getFBSreenshotWithFileName("img_polaroid")));

        Bitmap maskedImage = Bitmap.createBitmap(MaskImage.getWidth(), MaskImage.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(maskedImage);
        new Paint(Paint.ANTI_ALIAS_FLAG).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(MaskImage, 0, 0, null);
        // paint has no transfer mode at this point, so the frame is drawn normally on top of the
        // masked photo.
        canvas.drawBitmap(img_polaroid, 0, 0, paint);
        paint.setXfermode(null);

        postFBScreenshot = maskedImage;
    }

    public String buildSdCardPath(String fileName) {
        String path = null;
        File sdCard = new File(FileUtil.getDownloadRscDir() + fileName);
        path = sdCard.getAbsolutePath();
        // Drops one leading slash, so an absolute path such as "/a/b.png" is returned as
        // "a/b.png".
        if (path.startsWith("/")) {
            path = TextUtils.substring(path, 1, path.length());
        }
        return path;
    }

    /**
     * Returns true when every element of subset is found in superset, including when subset is
     * empty; stops at the first missing element.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleButtons(View view) {
        if (view.getId() == R.id.btn_close) {
            onBackPressed();

        } else if (view.getId() == R.id.btn_shareFB) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_ready_share), getString(R.string.m_ready_share), 2, 2));
        }
    }


    @Override
    public void handlePopupButtons(View view, int emid, Object o) {
        if (emid == 2) {
            view.getId();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bmScreenshot = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishes with no enter animation and the ani_exit animation for the leaving screen.
        overridePendingTransition(0, R.anim.ani_exit);
    }

    public void fitLayout() {
        // The background view fills the screen; the other sizes below are design values scaled by
        // SC_FACTOR, for example a 72×78 close button becomes 121×131 pixels at 1.6875.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, backgroundImageView, PC_Variables.getDisplayMetrics(mActivity).screenWidth, PC_Variables.getDisplayMetrics(mActivity).screenHeight);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_close), (int) (72 * SC_FACTOR), (int) (78 * SC_FACTOR));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.img_comment), (int) (482 * SC_FACTOR), (int) (196 * SC_FACTOR));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.txt_input), (int) (171 * SC_FACTOR), (int) (51 * SC_FACTOR));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_shareFB), (int) (146 * SC_FACTOR), (int) (50 * SC_FACTOR));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_profile), (int) (18 * SC_FACTOR), (int) (30 * SC_FACTOR), 0, 0);

        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * SC_FACTOR));
        // mInput is the txt_input view, so this size replaces the 171×51 set above, and its text
        // size is set again at the end of this method.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, mInput, (int) (305 * SC_FACTOR), (int) (100 * SC_FACTOR));
        mInput.setPadding(0, 0, (int) (20 * SC_FACTOR), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // These frame margin and size values feed the crop square computed in
            // onWindowFocusChanged.
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, imageView, (int) (81 * SC_FACTOR), (int) (63 * SC_FACTOR), 0, 0);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (478 * SC_FACTOR), (int) (506 * SC_FACTOR));
        }

        ((TextView) findViewById(R.id.text_char_limit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SC_FACTOR));
        ((TextView) findViewById(R.id.txt_input)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * SC_FACTOR));

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int position[] = new int[2];
            imageView.getLocationOnScreen(position);
            // The crop square is 300 units, centred in the frame and shifted 6 units left and 26
            // up. At SC_FACTOR 1.5 with the frame at (121, 94) sized 717×759: x = (717 - 450) / 2
            // + 121 - 9 = 245 and y = (759 - 450) / 2 + 94 - 39 = 209.
            int newx = (imageView.getWidth() - (int) (300 * SC_FACTOR)) / 2 + position[0] + -(int) (6 * SC_FACTOR);
            int newy = (imageView.getHeight() - (int) (300 * SC_FACTOR)) / 2 + position[1] + -(int) (26 * SC_FACTOR);


            // Continuing the example, A = (245, 209), B = (695, 209), C = (245, 659), D = (695,
            // 659).
            Ax = newx;
            Ay = newy;
            Bx = newx + (int) (300 * SC_FACTOR);
            By = newy;
            Cx = newx;
            Cy = newy + (int) (300 * SC_FACTOR);
            Dx = newx + (int) (300 * SC_FACTOR);
            Dy = newy + (int) (300 * SC_FACTOR);

            // Read after layout, so sizes are real. The offsets and squared diagonals below are
            // what the drag listener compares against; a 1080×1920 view gives 1080² + 1920² =
            // 4852800 for each dis value.
            width = backgroundImageView.getWidth();
            height = backgroundImageView.getHeight();

            // offset
            AOx = Dx - width;
            AOy = Dy - height;

            BOx = Cx + width;
            BOy = Cy - height;

            COx = Bx - width;
            COy = By + height;

            DOx = Ax + width;
            DOy = Ay + height;

            // distance
            dis1 = distance(AOx, AOy, Dx, Dy);
            dis2 = distance(BOx, BOy, Cx, Cy);
            dis3 = distance(COx, COy, Bx, By);
            dis4 = distance(DOx, DOy, Ax, Ay);

            // Four 60%-opaque black views are placed around the square: one above it, one to its
            // right, one below it and one to its left. They are added only once even though the
            // corners are recomputed on each call.
            if (isFirstTime) {
                // Darken the area around the crop frame
                ImageView darkLine = new ImageView(this);
                darkLine.setBackgroundColor(0x99000000);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                darkLine.setLayoutParams(lParams);
                darkLine.getLayoutParams().height = Ay;
                darkLine.getLayoutParams().width = backgroundImageView.getWidth();
                ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(darkLine);

                ImageView darkLine2 = new ImageView(this);
                darkLine2.setBackgroundColor(0x99000000);
                darkLine2.setLayoutParams(lParams);
                darkLine2.getLayoutParams().height = (int) (300 * SC_FACTOR);
                darkLine2.getLayoutParams().width = backgroundImageView.getWidth() - Bx;

                ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(darkLine2);
                LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, darkLine2, Bx, By, 0, backgroundImageView.getHeight() - By);

                View darkLine3 = new View(this);
                darkLine3.setBackgroundColor(0x99000000);
                darkLine3.setLayoutParams(lParams);
                darkLine3.getLayoutParams().height = backgroundImageView.getHeight() - Cy;
                darkLine3.getLayoutParams().width = backgroundImageView.getWidth();
                ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(darkLine3);
                LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, darkLine3, 0, Cy, 0, 0);

                ImageView darkLine4 = new ImageView(this);
                darkLine4.setBackgroundColor(0x99000000);
                darkLine4.setLayoutParams(lParams);
                darkLine4.getLayoutParams().height = (int) (300 * SC_FACTOR);
                darkLine4.getLayoutParams().width = Ax;

                ((FrameLayout) findViewById(R.id.post_fb_bg)).addView(darkLine4);
                LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, darkLine4, 0, Ay, 0, 0);

                // Puts the frame back above the newly added strips.
                imageView.bringToFront();
                isFirstTime = false;

            }
        }
        // Runs on every focus change so the close button and caption stay above everything added
        // to the frame layout.
        findViewById(R.id.btn_close).bringToFront();
        findViewById(R.id.input).bringToFront();
    }

    public void makeMaskImage() {
        // Uses a fixed 305×305 region at (150, 450) of the screenshot instead of the dragged
        // position, so the screenshot must be at least 455 wide and 755 tall.
        setMaskImage(Bitmap.createBitmap(bmScreenshot, 150, 450, 320 - 15, 320 - 15));
    }

    public int distance(int x1, int y1, int x2, int y2) {
        // Squared Euclidean distance with no square root; it is only compared with other squared
        // values. For example, (0,0) to (3,4) gives 25.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }


}
