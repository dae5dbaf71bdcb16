/*
 * Shows a VIP survey popup with a background image, a cancel image and an action button. The
 * design sizes are drawn for a 640 px wide screen and scaled by mFactorSW. prepare loads the
 * images and attaches handlers each time the dialog is prepared. Cancel clears the director's
 * survey flag, posts a "N" survey answer with the survey and stage numbers, and dismisses the
 * dialog once the request completes.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.planet.PlanetThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class VIPSurveyDialog extends AbstractCommonDialog {
    private Context context;
    private ImageCacheManager imageManager;
    private static String TAG = VIPSurveyDialog.class.getSimpleName();

    /**
     * This is the screen width divided by the 640 px design width, computed once per instance. On
     * a 1080 px screen it is 1.6875, so the 600 px main layout becomes 1012 px.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth /640.0f;

    public VIPSurveyDialog(Context context) {
        super(context);
        setContentView(R.layout.vip_survey_pop_up_layout);
        this.context = context;
    }

    @Override
    public void prepare(Bundle extras) {
        super.prepare(extras);

        imageManager = ImageCacheManager.getInstance();

        fitLayout();
        setListeners();
        // Only the action button goes to the base click handling; the cancel image gets its own
        // listener in setListeners.
        registerButtons(R.id.image_button);

    }

    private void fitLayout() {
        // The main layout is 600 by 500 design units. The background sits 30 units from the top
        // and is 532 by 445.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.layout_main),(int)(600 * mFactorSW),(int)(500 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.image_bg),0,(int)(30 * mFactorSW),0,0,(int)(532 * mFactorSW),(int)(445 *mFactorSW));
        // The images are loaded from these asset paths without caching.
        imageManager.findFromLocalWithoutCache(context,"kr/image2/popup/vipsurvey/popup_VIPquestion@2x.png",(ImageView) findViewById(R.id.image_bg));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.image_cancel),0,(int)(10 * mFactorSW),(int)(10 * mFactorSW),0,(int)(75 * mFactorSW),(int)(75 *mFactorSW));
        imageManager.findFromLocalWithoutCache(context,"kr/image2/shop/donashop/vip/popup/VIP_bnf_cancleBtn2@2x.png",(ImageView) findViewById(R.id.image_cancel));

        // The action button sits 80 units from the bottom and is 407 by 81.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.image_button),0,0,0,(int)(80 * mFactorSW),(int)(407 * mFactorSW),(int)(81 *mFactorSW));
        imageManager.findFromLocalWithoutCache(context,"kr/image2/popup/vipsurvey/btn_VIPquestion@2x.png",(ImageView) findViewById(R.id.image_button));

    }

    private void setListeners() {
        findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the request is sent, so the request's outcome does
                // not affect it.
                PocketColonyDirector.getInstance().setSurveyPopUp(false);
                PlanetThread planetThread = new PlanetThread("/rpc/planet/v2/home/survey");
                planetThread.addParam("surveyNo",PocketColonyDirector.getInstance().getSurveyNo());
                planetThread.addParam("surveyYN","N");
                planetThread.addParam("stageNo",PocketColonyDirector.getInstance().getVipStageNo());
                planetThread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(JsonResultModel jsonResultModel) {
                        // The dialog is dismissed on both success and failure, so a failed request
                        // shows no message to the user.
                        if (jsonResultModel.success) {
                            dismiss();

                        } else {
                            dismiss();
                        }
                    }
                });
                // The request runs on the thread's own worker, and the listener above handles the
                // result.
                planetThread.start();
            }
        });
    }
}
