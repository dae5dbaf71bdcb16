/*
 * Shows a confirmation popup before content is shared to Kakao. The caller builds a Bundle with
 * makeBundle and passes it to prepare, which fills the text box with the preset content. When the
 * dialog attaches to a window, it loads a downsampled preview image from the download resource
 * directory and clears the share text held by PocketColonyDirector. It also resets the privacy
 * button to the ALL share type. Each privacy-button tap moves to the next share type and records
 * it in PocketColonyDirector; confirm stores the edited text there, dismisses, then notifies the
 * common dialog listener.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.LayoutUtil;

public class KakaoConfirmUploadDialog extends AbstractCommonDialog {

    public static final int SHARE_TYPE_ALL = 100;
    public static final int SHARE_TYPE_FRIEND = 101;
    public static final int SHARE_TYPE_ONLYME = 102;

    /**
     * Holds one of the SHARE_TYPE_* values once the dialog is attached; it is 0 only before the
     * first onAttachedToWindow.
     */
    private int currentShareStatus = 0;

    public static final String DATA_KEY_S_CONTENT = "content";

    /**
     * Scale from a 640-pixel design width to the real screen width; on a 1080-wide screen this is
     * 1.6875, so the 510 preview width becomes (int)860.625 = 860 pixels.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;
    /**
     * Preset text from the bundle, kept so confirm can tell whether the user edited it.
     */
    private String contentString = "";
    private Bitmap locPicImg;
    private EditText editContent;

    public KakaoConfirmUploadDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_kakao_confirm_upload);
        fitLayout();
    }

    /**
     * A null bundle returns before anything is set; otherwise the text box shows the preset
     * content or is emptied, so no text from an earlier showing is left behind.
     */
    public void prepare(Bundle data) {
        if (data == null) {
            return;
        }
        super.prepare(data);

        editContent = (EditText)findViewById(R.id.et_kakao_text);
        if (!TextUtils.isEmpty(data.getString(DATA_KEY_S_CONTENT))) {
            contentString = data.getString(DATA_KEY_S_CONTENT);
            editContent.setText(data.getString(DATA_KEY_S_CONTENT));
        } else {
            editContent.setText("");
        }
    }

    public static Bundle makeBundle(String content) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY_S_CONTENT, content);
        return bundle;
    }

    @Override
    public void onAttachedToWindow() {
        setBG();
        // Clearing the shared text on each attach means closing without confirming leaves no text
        // from a previous use.
        PocketColonyDirector.getInstance().setKakaoShareStr("");
        currentShareStatus = SHARE_TYPE_ALL;
        setShareBtnBG(currentShareStatus);
        findViewById(R.id.btn_kakao_select).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //set bg by current status
                DebugManager.printLog("debug05", "8888 share btn clicked");
                // Cycles ALL, FRIEND, ONLYME and back to ALL; any other value, such as the initial
                // 0, restarts at ALL.
                if (currentShareStatus == SHARE_TYPE_ALL) {
                    currentShareStatus = SHARE_TYPE_FRIEND;
                } else if (currentShareStatus == SHARE_TYPE_FRIEND) {
                    currentShareStatus = SHARE_TYPE_ONLYME;
                } else if (currentShareStatus == SHARE_TYPE_ONLYME) {
                    currentShareStatus = SHARE_TYPE_ALL;
                } else {
                    currentShareStatus = SHARE_TYPE_ALL;
                }
                setShareBtnBG(currentShareStatus);

            }
        });
        findViewById(R.id.btn_kakao_confirm_upload).setOnClickListener(confirmBtnListener);
    }

    private void setBG() {
        final String caPath = FileUtil.getDownloadRscDir() +"camera_corp.png" ;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        // 원본 이미지 사이즈 얻어오기.
        BitmapFactory.decodeFile(caPath, options);

        // Integer division plus one keeps the sample size at least 1; a 1240x900 image gives 3 and
        // 2, so it is decoded at about a third per side, which the decoder may round down to a
        // power of two.
        int scaleWidth  = options.outWidth / (620) + 1;
        int scaleHeight = options.outHeight / (620) + 1;
        int scale = Math.max(scaleWidth, scaleHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        locPicImg = BitmapFactory.decodeFile(caPath, options);

        ImageView preview = (ImageView)findViewById(R.id.iv_kakao_preview);
        if (locPicImg != null) {
            // Reapplies the same frame as fitLayout, then shows the image fitted inside it on an
            // opaque black background.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_kakao_preview), (int)(20*mFactorSW), (int)(242*mFactorSW), (int)(510*mFactorSW), (int)(510*mFactorSW));
            preview.setVisibility(View.VISIBLE);
            preview.setBackgroundColor(Color.argb(255, 0, 0, 0));
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            preview.setImageBitmap(locPicImg);
        }
    }
    /**
     * Drops the preview's reference to the bitmap when the dialog object is collected.
     */
    public void finalize()
    {
        ImageView ivPreview = (ImageView)findViewById(R.id.iv_kakao_preview);
        ivPreview.setImageBitmap(null);
        super.finalize();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private View.OnClickListener confirmBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Empty text and unchanged preset text both store an empty string, so only text the
            // user actually changed is passed on.
            if (TextUtils.isEmpty(editContent.getText().toString())) {
                PocketColonyDirector.getInstance().setKakaoShareStr("");
            }
            else if (TextUtils.equals(editContent.getText().toString(), contentString)) {
                PocketColonyDirector.getInstance().setKakaoShareStr("");
            }
            else {
                PocketColonyDirector.getInstance().setKakaoShareStr(editContent.getText().toString()); 
            }

            // The dialog is dismissed before the listener runs; the listener gets the confirm
            // button view and the two userData values kept by the base dialog.
            dismiss();

            if (mOnCommonDialogListener != null) {
                mOnCommonDialogListener.onButtonClick(findViewById(R.id.btn_kakao_confirm_upload), userData, userData2);
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {

        // The bitmap is recycled here because setBG decodes a fresh one on every attach.
        if (locPicImg != null) {
            locPicImg.recycle();
        }
        currentShareStatus = SHARE_TYPE_ALL;
    }

    /**
     * All numbers are design pixels on a 640-wide layout, scaled by mFactorSW.
     */
    private void fitLayout() {
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.kakao_bg_popup_upload), (int)(550*mFactorSW), (int)(772*mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_kakao_select), (int)(208*mFactorSW), (int)(21*mFactorSW), (int)(123*mFactorSW), (int)(56*mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_kakao_confirm_upload), (int)(411*mFactorSW), (int)(10*mFactorSW), (int)(128*mFactorSW), (int)(80*mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.et_kakao_text), (int)(21*mFactorSW), (int)(93*mFactorSW), (int)(509*mFactorSW), (int)(140*mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_kakao_preview), (int)(20*mFactorSW), (int)(242*mFactorSW), (int)(510*mFactorSW), (int)(510*mFactorSW));
    }

    private void setShareBtnBG(int status) {
        // Values above 99 are treated as share types and set the matching background; any lower
        // value hides the button and records ALL as the share type.
        if (status > 99) {
            switch (status) {
                case SHARE_TYPE_ALL:
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_all);
                    break;

                case SHARE_TYPE_FRIEND:
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_friend);
                    break;

                case SHARE_TYPE_ONLYME:
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_me);
                    break;
                
                default:
                    findViewById(R.id.btn_kakao_select).setBackgroundResource(R.drawable.btn_kakao_privacy_all);
                    break;
            }
            PocketColonyDirector.getInstance().setKakaoShareType(status);
        } else {
            findViewById(R.id.btn_kakao_select).setVisibility(View.GONE);
            PocketColonyDirector.getInstance().setKakaoShareType(SHARE_TYPE_ALL);
        }
    }
}
