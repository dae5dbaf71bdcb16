/*
 * Displays a picture cropped into the download resource directory and lets the user share it
 * through a system chooser, save it to the gallery, or re-crop it from a source picture in the
 * same directory. onCreate must size and bind the views in fitLayoutUI before setBG decodes the
 * cropped file into locPicImg. That bitmap is shared by the display, the gallery save and
 * onDestroy, which recycles it. Button clicks arrive through handleButtons. onActivityResult
 * closes each loop: a successful crop reloads the picture, and a return from the share chooser
 * reports the share to the server, whose reply picks which dialog to show.
 */
package kr.elbeza.minime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.userinfo.AvatarM;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class AvatarCameraShareActivity extends AbstractActivity {

    private static final String TAG = "AvatarCameraShareActivity";

    public static final String COOP_PIC_DATA = "corp_pic_data";

    public static final String PREF_KEY_ALREADY_LOGIN = AvatarCameraShareActivity.class
            .getCanonicalName() + ".PREF_KEY_ALREADY_LOGIN";
    private String lastMyStoryId;

    /**
     * Ratio of the screen width to a 640-pixel design width, set in fitLayoutUI; on a
     * 1080-pixel-wide screen it is 1.6875, so the 128-unit capture button becomes
     * (int)(128*1.6875) = 216 pixels.
     */
    public float mFactorSW = 0f; //스크린 width factor
    private ImageButton flashBtn = null;
    private ImageButton ChCamBtn = null;
    private ImageButton closeBtn = null;
    private ImageButton savePicBtn = null;
    private ImageButton captureBtn = null;
    private ImageButton resetBtn = null;
    private android.widget.ImageView iLayBg;
    /**
     * Downsampled bitmap currently shown in iLayBg; setBG replaces it after every successful crop,
     * saveToAlbum writes it to the gallery, and onDestroy recycles it.
     */
    private Bitmap locPicImg;
    private String shareBody = "";

    /**
     * Request codes for startActivityForResult; onActivityResult handles only PHOTO_REQUEST_CUT,
     * KAKAO_SIGN and SOCIAL_SHARING.
     */
    private static final int PHOTO_REQUEST_CUT = 5601;
    private static final int KAKAO_SIGN = 5602;
    private static final int KAKAO_POPUP_LOGIN = 6601;
    private static final int KAKAO_POPUP_LOGIN_DONE = 6602;
    private static final int KAKAO_POPUP_CONFIRM_UPLOAD = 6603;
    public static final int SOCIAL_SHARING = 1255;

    private ImageCacheManager iconImageManager;
    private String picpath = FileUtil.getDownloadRscDir() + "camera_corp.png";

    private final String execParam = "place=1111";
    private final String marketParam = "referrer=kakaostory";
    private String scrapUrl = "http://developers.kakao.com";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Any exception from the orientation request is swallowed, so creation continues with
            // the default orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}

        overridePendingTransition(R.anim.slide_in_right, 0);
        setContentView(R.layout.cmp_camera_control);
        this.iconImageManager = ImageCacheManager.getInstance();

        // Must run before setBG, because fitLayoutUI is what assigns iLayBg; in the other order
        // setBG would dereference a null view whenever the picture decodes.
        this.fitLayoutUI();

        this.setBG();
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size
     * that keeps the bitmap near the 620-pixel limit.
     */
    private void setBG() {

        BitmapFactory.Options option;

        final String albumImgPath = FileUtil.getDownloadRscDir() + "camera_corp.png";
        final int maxDimension = 620;

        // 일단 이미지의 dimension 확인
        option = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for a
        // missing file they stay -1, which makes scale 1.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(albumImgPath, option);

        // 최대 이미지 사이즈보다 크면 sampleSize 적용
        int scale = Math.max((option.outWidth / maxDimension) + 1, (option.outHeight / maxDimension) + 1);

        // Bitmap의 옵션을 설정합니다.
        option.inJustDecodeBounds = false;
        // Scale is max(width/620 + 1, height/620 + 1) in integer math, so 1240x930 gives max(3, 2)
        // = 3, and even an exactly 620-pixel side gives 2; the decoder rounds the sample size down
        // to a power of two, so 3 decodes at half size.
        option.inSampleSize = scale;

        // Null when the file is missing or undecodable; the view then keeps whatever it showed
        // before.
        this.locPicImg = BitmapFactory.decodeFile(albumImgPath, option);


        if (locPicImg != null) {
            // Black background, full-screen size and FIT_CENTER keep the picture's aspect ratio,
            // letterboxed in black.
            iLayBg.setBackgroundColor(Color.argb(255, 0, 0, 0));
            LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, iLayBg,
                    PC_Variables.getDisplayMetrics(AvatarCameraShareActivity.this).screenWidth,
                    PC_Variables.getDisplayMetrics(AvatarCameraShareActivity.this).screenHeight);
            iLayBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iLayBg.setImageBitmap(locPicImg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        SoundEffectManager.getInstance().pauseBgm();
        // The inherited flag is false only while super.onResume runs and true afterwards, so the
        // base class's resume logic sees false and later code sees true.
        disableBgmForCamera=false;
        super.onResume();
        disableBgmForCamera=true;
        DebugManager.printLog("=== onActivityResult AvatarCameraShareActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugManager.printLog("AvatarCameraShareActivity onDestroy");
        super.onDestroy();
        // Recycled after super.onDestroy; nothing may touch locPicImg after this, and the null
        // check covers a picture that never decoded.
        if(locPicImg!=null) locPicImg.recycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The transition override comes right after finish so that it applies to this exit,
        // sliding the screen out to the right.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); // Animation
    }

    @Override
    public void handleButtons(View target) {
        DebugManager.printLog("debug03", "handleButtons activity");
        if(target.getId() == R.id.i_btn_capture) {
            DebugManager.printLog("debug03", "handleButtons i_btn_capture");
            // The capture button shares the cropped file itself, not the in-memory downsampled
            // bitmap.
            String corpPath = FileUtil.getDownloadRscDir() + "camera_corp.png";
            chkSharePicture(corpPath);
        } else if(target.getId() == R.id.i_btn_close) {
            DebugManager.printLog("debug03", "handleButtons i_btn_close");
            onBackPressed();
        } else if(target.getId() == R.id.i_btn_flash) {
            DebugManager.printLog("debug03", "handleButtons i_btn_flash");
            // This button shows the back icon (set in fitLayoutUI), so it leaves the screen like
            // close.
            onBackPressed();
        } else if(target.getId() == R.id.i_btn_change_camera) {
            DebugManager.printLog("debug03", "handleButtons i_btn_change_camera");

        }  else if(target.getId() == R.id.i_btn_open_file) {

            saveToAlbum();

        }
        else if(target.getId() == R.id.i_btn_reset) {

            // Re-crops from the uncropped source file; a successful crop comes back as
            // PHOTO_REQUEST_CUT and reloads the picture.
            File tempPicFile = new File(FileUtil.getDownloadRscDir() + "camera_all.png");

            startPhotoZoom(Uri.fromFile(tempPicFile));

        }
        super.handleButtons(target);
    }

    /**
     * Writes the bitmap as PNG; PNG is lossless, so the quality value 90 has no effect. Errors are
     * only printed, and the stream is closed in finally even when compress or flush fails.
     */
    public static void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fitLayoutUI() {
        DebugManager.printLog(TAG, "fitLayoutUi start");

        // Every size below is a 640-wide design size multiplied by this factor, so the layout
        // scales with screen width.
        this.mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        LayoutUtil.setHeight(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_lay_top), (int)(90*mFactorSW));

        LayoutUtil.setHeight(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_lay_bottom), (int)(160*mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_flash), (int) (86 * mFactorSW), (int) (91 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_change_camera), (int) (90 * mFactorSW), (int) (89 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_close), (int) (86 * mFactorSW), (int) (91 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_open_file), (int) (102 * mFactorSW), (int) (102 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_capture), (int) (128 * mFactorSW), (int) (128 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                findViewById(R.id.i_btn_reset), (int) (102 * mFactorSW), (int) (102 * mFactorSW));

        iLayBg = (android.widget.ImageView)(android.widget.ImageView)findViewById(R.id.i_lay_bg);
        iLayBg.setVisibility(View.VISIBLE);
        resetBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_reset);
        resetBtn.setBackgroundResource(R.drawable.btn_cam_reset);
        flashBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_flash);
        flashBtn.setBackgroundResource(R.drawable.btn_cam_back);
        ChCamBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_change_camera);
        // Change-camera and close are hidden; the other buttons get back, save, share and reset
        // icons, repurposing the camera layout for this preview screen.
        ChCamBtn.setVisibility(View.GONE);
        closeBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_close);
        closeBtn.setVisibility(View.GONE);
        savePicBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_open_file);
        savePicBtn.setBackgroundResource(R.drawable.btn_cam_save);
        captureBtn = (ImageButton)(ImageButton)findViewById(R.id.i_btn_capture);
        captureBtn.setBackgroundResource(R.drawable.btn_cam_share);

        // Returning true on ACTION_DOWN is what makes the view deliver the matching ACTION_UP
        // here; because the touch is consumed, going back happens on release through this listener
        // rather than through a normal click.
        flashBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        return true;
                    case MotionEvent.ACTION_UP:

                        onBackPressed();

                        return true;
                    default:
                        break;
                }

                // Move, cancel and other actions are not consumed.
                return false;
            }
        });
    }


    /**
     * Dialog ids passed to showDialog, such as DID_CAUTION and DID_NOTIFICATION, are built
     * entirely by the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        return super.onCreateDialog(id, args);
    }


    /**
     * The crop intent always reads camera_all.png and writes camera_corp.png at 612x612, whatever
     * uri is passed.
     */
    private void startPhotoZoom(Uri uri){
        final String sImgPath = FileUtil.getDownloadRscDir() + "camera_all.png";  // 원본 경로+파일명
        final String tImgPath = FileUtil.getDownloadRscDir() + "camera_corp.png";  // 결과 경로+파일명

        try{
            // A failure to build or start the crop intent is swallowed, leaving the current
            // picture on screen.
            startActivityForResult(FileUtil.cropImageFile(sImgPath, tImgPath, 612, 612, this), PHOTO_REQUEST_CUT);
        } catch (Exception e){
            // filepath exception
        }
    }

    /**
     * Saves locPicImg, not the full-size file, so the gallery copy has the downsampled resolution
     * chosen in setBG.
     */
    private void saveToAlbum() {

        //MediaStore.Images.Media.insertImage 로 sd카드에 저장
        //locPicImg : 저장할 이미지
        //Title : 이미지제목
        //Description : 이미지 설명
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), locPicImg, "", "");

        DebugManager.printLog("debug05", path);

        if (path != null) {
            // path에 파일명 까지 나왔으므로 해당 파일명으로 브로드 캐스트 한다.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Scans the returned URI so the gallery picks up the new image without being opened.
            intent.setData(Uri.parse(path));

            // 브로드 캐스트 해서 갤러리를 호출하지 않는다.
            getBaseContext().sendBroadcast(intent);
        }

        // The confirmation dialog appears only for a non-empty path and only while the activity is
        // not finishing, since showDialog on a closing activity is not wanted.
        if (path != null && path.length() > 0 && !isFinishing()) {
            showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(
                    getString(R.string.l_camera_notice),
                    getString(R.string.m_camera_notice)));
        }
    }

    /**
     * Runs the share report on a UserInfoThread; the completion listener switches to the UI thread
     * before showing any dialog.
     */
    private void reportShare() {

        UserInfoThread thread = new UserInfoThread("/rpc/social/share/photoshare");
        thread.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object param) {

                if (result.success) {
                    AvatarCameraShareActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // A null payload or a ticket count of zero shows the plain share
                                // message; a positive count shows the reward message.
                                AvatarM.PhotoShare data = (AvatarM.PhotoShare) result.getResultData();
                                if(data!=null && data.ticketcnt > 0) {
                                    showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(
                                            getString(R.string.l_camera_notice),
                                            getString(R.string.m_camera_share_reward))
                                    );
                                } else {
                                    showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(
                                            getString(R.string.l_camera_notice),
                                            getString(R.string.m_camera_share))
                                    );
                                }
                            }
                        }
                    });
                } else {
                    // On failure the server result is turned into a readable message by
                    // ErrorMessageUtil and shown in a notification dialog.
                    DebugManager.printError("DIDN'T RECEIVE COLONIAN INFO");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                        "",
                                        ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PHOTO_REQUEST_CUT:
                // Reloads only when the crop activity returned data with RESULT_OK; a cancelled
                // crop keeps the old picture.
                if (data != null  && resultCode == RESULT_OK) {
                    setBG();
                }
                break;
            case KAKAO_SIGN:
                if(resultCode == RESULT_OK) {
                    DebugManager.printLog("debug03", "333333333 kakao login ok");
                }
                break;
            case SOCIAL_SHARING:
                // Reports the share whatever resultCode the chooser returned, so closing the
                // chooser also triggers the report.
                reportShare();
                break;
        }

        // The base class receives every result after the cases here are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //sharing으로 전환
    private void chkSharePicture(String _picpath) {
        // Sharing needs API 13 or higher; older devices get a notice dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");


            // Share text is tags, a space, then the market URL; with tags "#pic" and no URL it is
            // "#pic ", and with no profile it is a single space.
            ProfileM profileModel = PocketColonyDirector.getInstance().getProfileModel();
            String marketUrl = "";
            String tag = "";
            if(profileModel!=null) {
                if(profileModel.marketurl != null && !profileModel.marketurl.isEmpty()) {
                    marketUrl = profileModel.marketurl;
                }
                if(profileModel.tags != null && !profileModel.tags.isEmpty()) {
                    tag = profileModel.tags;
                }
            }

            String shareText = tag + " " + marketUrl;

            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m_camera_title));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "kr.elbeza.minime.fileprovider", new File(_picpath)));
                // Starting the chooser for a result is what lets onActivityResult see
                // SOCIAL_SHARING and call reportShare.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.social_share_dialog_title)), SOCIAL_SHARING);

            } else {

                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(_picpath)));
                startActivityForResult(Intent.createChooser(intent, getString(R.string.social_share_dialog_title)), SOCIAL_SHARING);
            }


        } else {
            //Android 버전이 낮음
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    getString(R.string.social_share_dialog_notice),
                    getString(R.string.social_share_dialog_content),
                    1));
        }
    }


    /**
     * Popup buttons need no handling here; the base class handles them.
     */
    @Override
    protected void handlePopupButtons(View target, int dialogId, Object data) {

        super.handlePopupButtons(target, dialogId, data);
    }

}
