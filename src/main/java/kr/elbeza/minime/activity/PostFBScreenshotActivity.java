/*
 * Shows the saved screenshot behind a polaroid frame, lets the user drag the screenshot to choose
 * which square of it shows through the frame's window, takes a caption of up to 150 characters,
 * and opens a share dialog. onCreate loads the screenshot and frame and sizes every view through
 * fitLayout from a 640-pixel-wide design. On Honeycomb and later it also attaches the drag
 * handler. The window corners and clamp thresholds the drag handler reads are shared fields that
 * onWindowFocusChanged fills, so dragging depends on that layout pass having run. performCrop and
 * makeMaskImage cut a 305-pixel square from the screenshot, and setMaskImage shapes it with a mask
 * and the frame into postFBScreenshot.
 */
package kr.elbeza.minime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public class PostFBScreenshotActivity extends AbstractActivity {
  public Button shareButton = null;
  /**
   * Absolute path of the screenshot read in onCreate, built from the download resource directory,
   * the profile image folder and a fixed file name.
   */
  public String imgPath = "";

  private EditText mInput = null;

  /**
   * BitmapFactory.decodeFile returns null when the file cannot be decoded, and each later use of
   * this field expects a decoded bitmap.
   */
  private Bitmap bmScreenshot = null;
  /**
   * Output of setMaskImage: the masked crop with the polaroid frame on top. It stays null until
   * setMaskImage runs.
   */
  private Bitmap postFBScreenshot = null;

  private Activity mActivity = null;

  private ImageView imageView = null;
  private ImageView backgroundImageView = null;

  /**
   * Makes onWindowFocusChanged add the four dim strips only once, however often focus changes.
   */
  private boolean isFirstTime = true;

  /**
   * Screen corners of the clear square window inside the polaroid: A top-left, B top-right, C
   * bottom-left, D bottom-right. They sit 300 * SC_FACTOR apart and are set in
   * onWindowFocusChanged.
   */
  int Ax = 0;
  int Ay = 0;

  int Bx = 0;
  int By = 0;

  int Cx = 0;
  int Cy = 0;

  int Dx = 0;
  int Dy = 0;

  /**
   * Measured size of the draggable screenshot view, captured in onWindowFocusChanged.
   */
  int width = 0;
  int height = 0;

  /**
   * Top-left positions that would put a corner of the view on the window corner opposite it. For
   * example, AO places the view's bottom-right at D. Only AO is used as a snap target, and each of
   * the four feeds one dis threshold.
   */
  int AOx = 0;
  int AOy = 0;

  int BOx = 0;
  int BOy = 0;

  int COx = 0;
  int COy = 0;

  int DOx = 0;
  int DOy = 0;

  /**
   * Squared-distance thresholds. Each AO..DO point is offset from its window corner by exactly
   * width and height, so all four equal width² + height². Example: a 1080 by 1920 view gives
   * 1166400 + 3686400 = 4852800.
   */
  int dis1 = 0;
  int dis2 = 0;
  int dis3 = 0;
  int dis4 = 0;

  public static final int POST_FB = 2;
  public static final int PIC_CROP = 3;

  /**
   * Ratio of screen width to the 640-pixel design width, computed once when the instance is built.
   * Every design size is multiplied by it, so 300 design pixels on a 960-pixel-wide screen become
   * 450.
   */
  float SC_FACTOR = (float) kr.elbeza.minime.PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0f;

  private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
  private boolean postToFBWhenSessionOpened;

  FrameLayout.LayoutParams layoutParams;

  @SuppressLint("NewApi") @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // Any exception from the orientation request is swallowed, so setup continues.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    catch (Exception e) {}
    showLoading(false, null);
    this.setContentView(R.layout.scr_post_fb_screenshot);

    PortraitView i_img_profile = (PortraitView) findViewById(R.id.i_img_profile);

    ImageCacheManager.getInstance().getFromUrl(this, ProfileImgUtil.getProfilePicFBUrl(ResourcesUtil.loadStringPreference("fb_id"), "normal"), i_img_profile.getPortraitImageView());
    i_img_profile.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);


    SoundEffectManager.getInstance().playSoundEffects(0);
    // The panel fades from 0.8 alpha to fully transparent over 500 ms and is set to GONE when the
    // fade ends, so it no longer covers the screen.
    final View pnlFlash = findViewById(R.id.pnlFlash); 
    pnlFlash.setVisibility(View.VISIBLE);
    AlphaAnimation alpha = new AlphaAnimation(0.8f, 0f);
    alpha.setDuration(500);
    alpha.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        pnlFlash.setVisibility(View.GONE);
      }
    });
    // Start animation
    pnlFlash.startAnimation(alpha);

    // Must be set before fitLayout, which passes mActivity to the display-metrics lookup.
    mActivity = this;

    imgPath = FileUtil.getDownloadRscDirFile() +  PC_ItemFolderPolicy.getImagePathProfile() + "screenshot.png";
    bmScreenshot = BitmapFactory.decodeFile(imgPath);

    findViewById(R.id.post_fb_bg).setBackgroundResource(R.drawable.bg_main_ip5);

    // Added to the frame first, so the polaroid and the dim strips added later draw over it.
    backgroundImageView = new ImageView(this);

    LinearLayout.LayoutParams backgroundImageViewParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    backgroundImageView.setLayoutParams(backgroundImageViewParams);
    BitmapDrawable d = new BitmapDrawable(getResources(), bmScreenshot);
    backgroundImageView.setImageDrawable(d);
    ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(backgroundImageView);

    // The frame view and dragging rely on View.setX and getX, which need Honeycomb. On older
    // versions the screenshot is shown without frame or drag.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      imageView = new ImageView(this);

      LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);

      imageView.setLayoutParams(imageViewParams);
      BitmapDrawable polaroid = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_polaroid));
      imageView.setImageDrawable(polaroid);
      ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(imageView);
    }

    mInput = (EditText) findViewById(R.id.txt_input);
    mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
    mInput.setBackgroundColor(Color.TRANSPARENT);
    shareButton = (Button) findViewById(R.id.btn_shareFB);

    // fitLayout sizes backgroundImageView, imageView and mInput, so it must run after they exist.
    fitLayout();

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      doDragging(backgroundImageView);
    }
  }

  /**
   * Moves the view with the finger, then pulls it back whenever it would stop covering the square
   * window between corners A and D.
   */
  public void doDragging(View v) {
    v.setOnTouchListener(new View.OnTouchListener() {
      PointF DownPT = new PointF(); 

      PointF StartPT = new PointF(); 

      @Override
      @SuppressLint("NewApi") 
      public boolean onTouch(View v, MotionEvent e) {
        PointF mv;
        int newX;
        int newY;

        switch (e.getAction()) 
        {
          case MotionEvent.ACTION_DOWN:
            DownPT.x = e.getX();
            DownPT.y = e.getY();
            // The view's own position at touch-down; move offsets are added to it.
            StartPT = new PointF(v.getX(), v.getY());  
            break;
          case MotionEvent.ACTION_MOVE:
            // getX and getY are relative to the view, which moves with the finger. The offset from
            // the down point inside the view is therefore only the new movement since the last
            // event.
            mv = new PointF(e.getX() - DownPT.x, e.getY() - DownPT.y);

            newX = (int) (StartPT.x + mv.x);
            newY = (int) (StartPT.y + mv.y);

            // Corner checks run first. If a corner of the view lands farther than the view's
            // diagonal from the opposite window corner, the view snaps. The four snap targets are:
            // bottom-right on D, bottom-left on C, top-right on B, and top-left on A.
            if (distance(newX , newY , Dx , Dy) > dis1) {
              newX = AOx;
              newY = AOy;
            } else if (distance(newX + width , newY , Cx , Cy) > dis2) {
              newX = Cx;
              newY = Cy - height;
            } else if (distance(newX , newY + height , Bx , By) > dis3) {
              newX = Bx - width;
              newY = By;
            } else if (distance(newX + width , newY + height , Ax , Ay) > dis4) {
              newX = Ax;
              newY = Ay;
            }

            else if (newY > Ay)
            {
              // Otherwise edges are clamped, only the first violated rule per move: top below A,
              // right edge left of B, bottom above C, left edge right of C. A drag that breaks two
              // edges is corrected over successive moves.
              newY = Ay;
            }
            else if (newX + width < Bx)
            {
              newX = Bx - width;
            }
            else if (newY + height < Cy)
            {
              newY = Cy - height;
            }
            else if (newX > Cx)
            {
              newX = Cx;
            }

            v.setX(newX);
            v.setY(newY);

            // StartPT follows the view, so the next offset is added to where the view now is.
            StartPT = new PointF(v.getX(), v.getY());
            break;
          case MotionEvent.ACTION_UP: 
            break;
        }
        // Consumes every event, so the view keeps receiving the rest of the gesture.
        return true;
      } 
    });
  }

  private void performCrop() {
    int[] relativeToWindow = new int[2];
    backgroundImageView.getLocationOnScreen(relativeToWindow);

    int[] relativeToWindow2 = new int[2];
    imageView.getLocationOnScreen(relativeToWindow2);
    // Screen position of the 300 * SC_FACTOR square centered in the polaroid.
    int startX = relativeToWindow2[0] + ((imageView.getWidth() - (int) (300.0f * SC_FACTOR))/2);
    int startY = relativeToWindow2[1] + ((imageView.getHeight() - (int) (300.0f * SC_FACTOR))/2);

    // Made relative to the screenshot view, then divided by SC_FACTOR to reach bitmap pixels. With
    // SC_FACTOR 1.5 and the view at the origin, screen x 254 becomes bitmap x 169.
    startX = startX - relativeToWindow[0];
    startY = startY - relativeToWindow[1];

    startX = (int) ((float)startX / SC_FACTOR);
    startY = (int) ((float)startY / SC_FACTOR);

    // The crop is 305 bitmap pixels square, and the clamps keep it inside the bitmap. If the
    // bitmap is smaller than 305, the start goes negative and createBitmap throws.
    int width = 305;

    if (startX < 0)
      startX = 0;

    if (startX > bmScreenshot.getWidth() - width)
      startX = bmScreenshot.getWidth() - width;

    if (startY < 0)
      startY = 0;

    if (startY > bmScreenshot.getHeight() - width)
      startY = bmScreenshot.getHeight() - width;

    Bitmap croppedBitmap = Bitmap.createBitmap(bmScreenshot, startX, startY, width, width);
    setMaskImage(croppedBitmap);

  }

  /**
   * Cuts originBMP to the shape of the polaroid mask and lays the polaroid frame over it. The
   * result has the mask's size and is stored in postFBScreenshot.
   */
  public void setMaskImage(Bitmap originBMP) {
    Bitmap maskBMP = BitmapFactory.decodeResource(getResources(), R.drawable.img_polaroid_mask);
    Bitmap resultBitmap = Bitmap.createBitmap(maskBMP.getWidth(), maskBMP.getHeight()
                                              ,Bitmap.Config.ARGB_8888);
    Canvas mCanvas = new Canvas(resultBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    Matrix m = new Matrix();

    m.reset();
    // Centers the crop on the mask, then shifts it 6 pixels left and 22 down. For a 305-pixel
    // crop, 305/2 is 152, so the first translate is (-158, -130).
    m.postTranslate(-originBMP.getWidth()/2 - 6, -originBMP.getHeight()/2 + 22);
    m.postTranslate(maskBMP.getWidth()/2, maskBMP.getHeight()/2);

    mCanvas.drawBitmap(originBMP, m, null);

    // With DST_IN, drawing the mask keeps only the crop's pixels under opaque mask pixels, scaled
    // by the mask's alpha, and clears the rest.
    mCanvas.drawBitmap(maskBMP, 0, 0, paint);
    paint.setXfermode(null);

    Bitmap polaroidBMP = BitmapFactory.decodeResource(getResources(), R.drawable.img_polaroid);
    Bitmap resultBitmap2 = Bitmap.createBitmap(maskBMP.getWidth(), maskBMP.getHeight()
                                              ,Bitmap.Config.ARGB_8888);
    Canvas mCanvas2 = new Canvas(resultBitmap2);
    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    mCanvas2.drawBitmap(resultBitmap, 0, 0, null);

    // Drawn with paint, whose transfer mode was cleared above, so the frame is composited normally
    // over the masked image.
    mCanvas2.drawBitmap(polaroidBMP, 0, 0, paint);
    paint.setXfermode(null);

    postFBScreenshot = resultBitmap2;

  }

  /**
   * Returns false at the first element of subset missing from superset. An empty subset yields
   * true.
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
  public void handleButtons(View v) {
    if (v.getId() == R.id.btn_close)
    {
      onBackPressed();
    }
    else if (v.getId() == R.id.btn_shareFB)
    {
      // Shows the notification dialog with the ready-to-share title and message strings.
      showDialog(AbstractCommonDialog.DID_NOTIFICATION
                 ,NotificationDialog.makeBundle(
                                                PostFBScreenshotActivity.this.getString(R.string.l_ready_share)
                                                ,PostFBScreenshotActivity.this.getString(R.string.m_ready_share)
                                                ,2
                                                ,2));
    }
  }

  @Override
  public void handlePopupButtons(View v, int action, Object value) {
    if (action == 2) {
      v.getId();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Drops this activity's reference to the screenshot after the parent's teardown.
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
    // Finishes first, then sets the transition: no enter animation for the activity below, and
    // ani_exit for this one.
    finish();
    overridePendingTransition(0, R.anim.ani_exit
                              );
  }

  /**
   * Sizes and places views by scaling 640-wide design pixels with SC_FACTOR. The only exception is
   * the screenshot view, which fills the whole screen.
   */
  public void fitLayout() {
    LayoutUtil.setSize(LayoutType.FRAME, backgroundImageView, kr.elbeza.minime.PC_Variables.getDisplayMetrics(mActivity).screenWidth, kr.elbeza.minime.PC_Variables.getDisplayMetrics(mActivity).screenHeight);

    LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.btn_close), (int) (72.0f * SC_FACTOR), (int) (78.0f * SC_FACTOR));
    LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.img_comment), (int) (482.0f * SC_FACTOR), (int) (196.0f * SC_FACTOR));
    LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.txt_input), (int) (171.0f * SC_FACTOR), (int) (51.0f * SC_FACTOR));
    LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.btn_shareFB), (int) (146.0f * SC_FACTOR), (int) (50.0f * SC_FACTOR));
    LayoutUtil.setMargin(LayoutType.FRAME,findViewById(R.id.i_img_profile), (int) (18.0f * SC_FACTOR), (int) (30.0f * SC_FACTOR), 0, 0);

    mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(13.0f * SC_FACTOR));
    // mInput is the txt_input view, so this size replaces the 171 by 51 set above. The text size
    // set at the end of the method likewise replaces the one set here.
    LayoutUtil.setSize(LayoutType.FRAME, mInput, (int) (305.0f * SC_FACTOR), (int) (100.0f * SC_FACTOR));
    mInput.setPadding(0, 0, (int) (20.0f * SC_FACTOR), 0);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      // Polaroid at design size 478 by 506 with margins 81 and 63. At SC_FACTOR 1.5 that is 717 by
      // 759 at (121, 94).
      LayoutUtil.setMargin(LayoutType.FRAME, imageView, (int) (81.0f * SC_FACTOR), (int) (63.0f * SC_FACTOR), 0, 0);
      LayoutUtil.setSize(LayoutType.FRAME, imageView, (int) (478.0f * SC_FACTOR), (int) (506.0f * SC_FACTOR));
    }

    ((TextView) findViewById(R.id.text_char_limit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20.0f * SC_FACTOR));
    ((TextView) findViewById(R.id.txt_input)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23.0f * SC_FACTOR));
  }

  /**
   * Derives the window corners and drag thresholds from measured views. getWidth and getHeight
   * return 0 before layout, so these values depend on a layout pass having run first.
   */
  @Override
  @SuppressLint("NewApi") 
  public void onWindowFocusChanged(boolean hasFocus) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      int[] relativeToWindow = new int[2];
      imageView.getLocationOnScreen(relativeToWindow);

      // Window is centered in the polaroid, then moved 6 left and 26 up in design pixels. With the
      // polaroid at screen (121, 94), size 717 by 759 and SC_FACTOR 1.5: Ax = 121 + 133 - 9 = 245,
      // Ay = 94 + 154 - 39 = 209.
      Ax = relativeToWindow[0] + ((imageView.getWidth() - (int) (300.0f * SC_FACTOR))/2)-  (int)(6.0f * SC_FACTOR);
      Ay = relativeToWindow[1] + ((imageView.getHeight() - (int) (300.0f * SC_FACTOR))/2)- (int) (26.0f * SC_FACTOR);

      Bx = Ax + (int) (300.0f * SC_FACTOR);
      By = Ay;

      Cx = Ax;
      Cy = Ay + (int) (300.0f * SC_FACTOR);

      Dx = Ax + (int) (300.0f * SC_FACTOR);
      Dy = Ay + (int) (300.0f * SC_FACTOR);

      width = backgroundImageView.getWidth();
      height = backgroundImageView.getHeight();

      AOx = Dx - width;
      AOy = Dy - height;

      BOx = Cx + width;
      BOy = Cy - height;

      COx = Bx - width;
      COy = By + height;

      DOx = Ax + width;
      DOy = Ay + height;

      dis1 = distance(AOx , AOy , Dx , Dy);
      dis2 = distance(BOx , BOy , Cx , Cy);
      dis3 = distance(COx , COy , Bx , By);
      dis4 = distance(DOx , DOy , Ax , Ay);

      if (isFirstTime) {
        ImageView imageView1 = new ImageView(this);
        imageView1.setBackgroundColor(0x99000000);

        LinearLayout.LayoutParams imageViewParams1 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        imageView1.setLayoutParams(imageViewParams1);
        // Top strip: full width, from the top down to the window's top edge.
        imageView1.getLayoutParams().height = Ay;
        imageView1.getLayoutParams().width = backgroundImageView.getWidth();
        ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(imageView1);

        ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundColor(0x99000000);

        LinearLayout.LayoutParams imageViewParams2 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        imageView2.setLayoutParams(imageViewParams2);
        imageView2.getLayoutParams().height = (int)(300.0f * SC_FACTOR);
        // Right strip: from B to the right edge, as tall as the window.
        imageView2.getLayoutParams().width = backgroundImageView.getWidth() - Bx;
        ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(imageView2);
        LayoutUtil.setMargin(LayoutType.FRAME, imageView2, Bx, By, 0, backgroundImageView.getHeight() - By);

        View imageView3 = new View(this);
        imageView3.setBackgroundColor(0x99000000);

        LinearLayout.LayoutParams imageViewParams3 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        imageView3.setLayoutParams(imageViewParams3);
        // Bottom strip: full width, from C down to the bottom.
        imageView3.getLayoutParams().height = backgroundImageView.getHeight() - Cy;
        imageView3.getLayoutParams().width = backgroundImageView.getWidth();
        ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(imageView3);
        LayoutUtil.setMargin(LayoutType.FRAME, imageView3, 0, Cy, 0, 0);

        ImageView imageView4 = new ImageView(this);
        imageView4.setBackgroundColor(0x99000000);

        LinearLayout.LayoutParams imageViewParams4 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        imageView4.setLayoutParams(imageViewParams4);
        imageView4.getLayoutParams().height = (int)(300.0f * SC_FACTOR);
        // Left strip: from the left edge to A, as tall as the window. Together the four strips
        // leave only the square window undimmed.
        imageView4.getLayoutParams().width = Ax;
        ((FrameLayout)findViewById(R.id.post_fb_bg)).addView(imageView4);
        LayoutUtil.setMargin(LayoutType.FRAME, imageView4, 0, Ay, 0, 0);

        // Raises the polaroid above the dim strips just added.
        imageView.bringToFront();

        isFirstTime = false;
      }
    }

    // Runs on every focus change at any API level, keeping the close button and input area above
    // all added views.
    findViewById(R.id.btn_close).bringToFront();
    findViewById(R.id.input).bringToFront();
  }

  /**
   * Fixed crop at bitmap (150, 450), 305 pixels square, regardless of the drag position. The
   * screenshot must be at least 455 wide and 755 tall.
   */
  public void makeMaskImage() {
    setMaskImage(Bitmap.createBitmap(bmScreenshot, 150, 450, 305, 305));
  }

  // Squared distance between two points
  public int distance(int P0x, int P0y, int P1x, int P1y) {
    // No square root is taken, so callers compare against squared thresholds. The sum fits in an
    // int while each coordinate difference stays within 32767.
    return (P0x - P1x)*(P0x - P1x) + (P0y - P1y)*(P0y - P1y);
  }
}
