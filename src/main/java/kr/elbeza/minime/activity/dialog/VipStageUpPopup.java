/*
 * Shows a popup that tells a VIP member which stage they reached and what the next stage offers.
 * prepare reads the current and last-month stage levels (multiples of ten, with 20 to 70 named)
 * from the extras bundle and inflates the layout. It then calls fitLayout, which sizes and places
 * every view against a 640-pixel-wide design and hides the parts that do not apply. Next it calls
 * setStage, which fills in level icons, names, benefit images and the intro text. Both steps share
 * the ImageCacheManager field set in prepare, so prepare must run before either of them.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

/**
 * VIP회원 단계업 안내 팝업
 */
public class VipStageUpPopup extends AbstractCommonDialog {


    /**
     * Bundle keys read by prepare; callers must store Integer values under both keys.
     */
    public static final String VIP_CURRENT_STAGE = "vipcurrentstage";
    public static final String VIP_LAST_MONTH_STAGE = "viplastmonthstage";
    /**
     * Multiplied by the screen width in pixels to get the base font size, e.g. 1080 * 0.039 =
     * 42.12 px.
     */
    private static final double FONT_RATE = 0.039;


    /**
     * Kept to pass to ImageCacheManager, which loads each local image into its view.
     */
    Context mContext;

    public VipStageUpPopup(final Context context) {
        super(context);
        mContext = context;
    }


    private ImageCacheManager imageManager;

    /**
     * Builds the whole popup from the extras bundle; with null extras it returns before inflating
     * any layout, so the dialog stays empty.
     */
    @Override
    public void prepare(Bundle extras) {
        super.prepare(extras);

        if (extras == null) {
            return;
        }
        // Assigned here, before fitLayout and setStage, because both use it for every image they
        // load.
        imageManager = ImageCacheManager.getInstance();

        // The casts unbox the bundle values, so each key must hold an Integer.
        final int currentStage = (Integer) extras.get(VIP_CURRENT_STAGE);
        final int lastMonthStage = (Integer) extras.get(VIP_LAST_MONTH_STAGE);

        // Must come before fitLayout and setStage, since every findViewById they make depends on
        // this inflated layout.
        setContentView(R.layout.pop_vip_stage_up_n);


        fitLayout(currentStage, lastMonthStage);

        // Runs after fitLayout, so the visibility set here, such as hiding the goto button at
        // level 70, has the last word.
        setStage(currentStage, lastMonthStage);

        // Handled by registerButtons in AbstractCommonDialog; the goto button gets its own
        // listener below.
        this.registerButtons(R.id.i_btn_close);
        Button btn = (Button)findViewById(R.id.i_btn_goto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Integer division maps the stage to a help page: stage 30 gives 30/10 + 3 = 6,
                // and stage 70 gives 10.
                bundle.putInt("pagetogo", (currentStage/10) + 2 + 1);
                getOwnerActivity().showDialog(DID_VIP_HELP, bundle);

            }
        });

    }

    /**
     * Scales fixed design coordinates by screenWidth / 640 and applies them as margins and sizes.
     * It then shows either the "no stage" block or the name and stage rows depending on curLvel.
     * It also picks a bubble-and-avatar body or a scrolling benefit body depending on both levels.
     */
    private void fitLayout( int curLvel, int lastLevel ){
        // Example: a 1080-pixel-wide screen gives 1080 / 640 = 1.6875, so unit_100 becomes
        // (int)168.75 = 168 px.
        double scaleRatio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
        double fontScaleRatio = PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE;
        int iconMargin = 0;
        float iconRate = 1;
        // Enlarges the level icons by 1.4 and shifts them 10 design units up and left so the
        // larger icon stays in place.
        if (curLvel == 70 ) { // 70 레벨(다이아몬드)은 아이콘 크기와 위치를 조정
            iconRate = 1.4f;
            iconMargin = -10;
        }

        // Each unit_N is design value N scaled and truncated to whole pixels, so on narrow screens
        // small values can round down, e.g. 3 * 0.5 = 1.
        int unit_0 = 0;
        int unit_3 = (int)(3.0 * scaleRatio);
        int unit_10 = (int)(10.0 * scaleRatio);
        int unit_12 = (int)(12.0 * scaleRatio);
        int unit_15 = (int)(15.0 * scaleRatio);
        int unit_18 = (int)(18.0 * scaleRatio);
        int unit_20 = (int)(20.0 * scaleRatio);
        int unit_23 = (int)(23.0 * scaleRatio);
        int unit_25 = (int)(25.0 * scaleRatio);
        int unit_27 = (int)(27.0 * scaleRatio);
        int unit_29 = (int)(29.0 * scaleRatio);
        int unit_30 = (int)(30.0 * scaleRatio);
        int unit_34 = (int)(34.0 * scaleRatio);
        int unit_36 = (int)(36.0 * scaleRatio);
        int unit_40 = (int)(40.0 * scaleRatio);
        int unit_53 = (int)(53.0 * scaleRatio);
        int unit_57 = (int)(57.0 * scaleRatio);
        int unit_61 = (int)(61.0 * scaleRatio);
        int unit_63 = (int)(63.0 * scaleRatio);
        int unit_68 = (int)(68.0 * scaleRatio);
        int unit_70 = (int)(70.0 * scaleRatio);
        int unit_75 = (int)(75.0 * scaleRatio);
        int unit_80 = (int)(80.0 * scaleRatio);
        int unit_92 = (int)(92.0 * scaleRatio);
        int unit_93 = (int)(93.0 * scaleRatio);
        int unit_94 = (int)(94.0 * scaleRatio);
        int unit_100 = (int)(100.0 * scaleRatio);
        int unit_128 = (int)(128.0 * scaleRatio);
        int unit_130 = (int)(130.0 * scaleRatio);
        int unit_139 = (int)(139.0 * scaleRatio);
        int unit_140 = (int)(140.0 * scaleRatio);
        int unit_143 = (int)(143.0 * scaleRatio);
        int unit_162 = (int)(162.0 * scaleRatio);
        int unit_190 = (int)(190.0 * scaleRatio);
        int unit_212 = (int)(212.0 * scaleRatio);
        int unit_227 = (int)(227.0 * scaleRatio);
        int unit_230 = (int)(230.0 * scaleRatio);
        int unit_236 = (int)(236.0 * scaleRatio);
        int unit_258 = (int)(258.0 * scaleRatio);
        int unit_269 = (int)(269.0 * scaleRatio);
        int unit_278 = (int)(278.0 * scaleRatio);
        int unit_290 = (int)(290.0 * scaleRatio);
        int unit_307 = (int)(307.0 * scaleRatio);
        int unit_325 = (int)(325.0 * scaleRatio);
        int unit_331 = (int)(331.0 * scaleRatio);
        int unit_336 = (int)(336.0 * scaleRatio);
        int unit_339 = (int)(339.0 * scaleRatio);
        int unit_350 = (int)(350.0 * scaleRatio);
        int unit_360 = (int)(360.0 * scaleRatio);
        int unit_380 = (int)(380.0 * scaleRatio);
        int unit_390 = (int)(390.0 * scaleRatio);
        int unit_400 = (int)(400.0 * scaleRatio);
        int unit_410 = (int)(410.0 * scaleRatio);
        int unit_430 = (int)(430.0 * scaleRatio);
        int unit_460 = (int)(460.0 * scaleRatio);
        int unit_462 = (int)(462.0 * scaleRatio);
        int unit_465 = (int)(465.0 * scaleRatio);
        int unit_480 = (int)(480.0 * scaleRatio);
        int unit_516 = (int)(516.0 * scaleRatio);
        int unit_550 = (int)(550.0 * scaleRatio);
        int unit_589 = (int)(589.0 * scaleRatio);
        int unit_609 = (int)(609.0 * scaleRatio);
        int unit_730 = (int)(730.0 * scaleRatio);
        int unit_882 = (int)(882.0 * scaleRatio);

        LayoutUtil.setSize(LayoutType.FRAME,findViewById(R.id.i_lay_policy_agree),unit_609,unit_882);
        LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_img_bg),unit_10,unit_0,0,unit_0,unit_589,unit_882);
        imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_popup2@2x.png", ((ImageView)findViewById(R.id.i_img_bg)));


        LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_btn_close),unit_30,unit_3,0,unit_0,unit_92,unit_94);
        // With level 70 this gives a left margin of 54 * scaleRatio and a width of 99 * 1.4 =
        // 138.6 * scaleRatio before truncation.
        LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_img_levelstart), (int)((64 + iconMargin) * scaleRatio), (int)((8 + iconMargin) * scaleRatio), 0, unit_0, (int)(99.0 * scaleRatio * iconRate), (int)(94.0 * scaleRatio * iconRate));
        LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_lay_text),unit_57,unit_227,0,unit_0,unit_400,unit_63);

        final TextView intro = (TextView)findViewById(R.id.i_txt_intro);
        // With a 1080-pixel screen: (int)(42.12 * 0.9) = 37 px, set in raw pixels so the system
        // font scale does not apply.
        intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fontScaleRatio * 0.9));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR,intro,unit_10,unit_20,0,unit_0,unit_350,unit_40);

        LayoutUtil.setMarginAndSize(LayoutType.LINEAR,findViewById(R.id.i_img_completestart),unit_0,unit_0,0,unit_0,unit_61,unit_63);
        imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/VIP_Comple_Star2@2x.png", ((ImageView)findViewById(R.id.i_img_completestart)));

        LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_btn_goto),unit_430,unit_230,0,unit_0,unit_128,unit_57);
        // Below stage 20 there is no stage to name, so only the "no stage" image is shown and both
        // name rows are removed.
        if(curLvel < 20) {
            LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_img_no_stage),unit_0,unit_93,0,unit_0,unit_331,unit_139);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_popup2_Text4@2x.png", ((ImageView)findViewById(R.id.i_img_no_stage)));

            findViewById(R.id.i_lay_name ).setVisibility(View.GONE);
            findViewById(R.id.i_lay_stage_name).setVisibility(View.GONE);
        }
        else {
            (findViewById(R.id.i_img_no_stage)).setVisibility(View.GONE);
            LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_lay_name),unit_190,unit_70,0,unit_0,unit_400,unit_68);
            LayoutUtil.setMarginAndSize(LayoutType.FRAME,findViewById(R.id.i_img_name_box),unit_0,unit_0,0,unit_0,unit_258,unit_68);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_Input_box@2x.png", ((ImageView)findViewById(R.id.i_img_name_box)));

            final TextView nameText = ((TextView)findViewById(R.id.i_txt_name));
            // Name and stage-name text are 1.1 times the base size, e.g. (int)46.33 = 46 px on a
            // 1080-pixel screen.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fontScaleRatio * 1.1));

            LayoutUtil.setMarginAndSize(LayoutType.FRAME,nameText,unit_25,unit_12,0,unit_0,unit_230,unit_40);

            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_name), unit_0, unit_20, 0, unit_0, unit_53, unit_36);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_popup2_Text2@2x.png", ((ImageView)findViewById(R.id.i_img_name)));


            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_lay_stage_name), unit_61, unit_140, 0, unit_0, unit_550, unit_80);
            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_left), unit_0, unit_29, 0, unit_0, unit_61, unit_36);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_popup2_Text1@2x.png", ((ImageView) findViewById(R.id.i_img_left)));

            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_stage_name_box), unit_18, unit_10, 0, unit_0, unit_269, unit_68);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_Input_box2@2x.png", ((ImageView) findViewById(R.id.i_img_stage_name_box)));

            // Uses the same iconMargin and iconRate adjustment as the large level icon, so both
            // icons grow together at level 70.
            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_stage_name_small_icon), (int) ((11 + iconMargin) * scaleRatio), (int) ((0 + iconMargin) * scaleRatio), 0, unit_0, (int) (69.0 * scaleRatio * iconRate), (int) (67.0 * scaleRatio * iconRate));
            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_right), unit_15, unit_27, 0, unit_0, unit_143, unit_36);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_popup2_Text3@2x.png", ((ImageView) findViewById(R.id.i_img_right)));

            final TextView stageNameText = ((TextView) findViewById(R.id.i_txt_stage_name));

            stageNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontScaleRatio * 1.1));
            LayoutUtil.setMarginAndSize(LayoutType.FRAME, stageNameText, unit_100, unit_23, 0, unit_0, unit_130, unit_40);

        }

        // Only when neither month reached stage 20 is the bubble and avatar body shown in place of
        // the scrolling benefit images.
        if ( curLvel < 20 && (lastLevel < 20) ) {
            findViewById(R.id.i_scroll_content).setVisibility(View.GONE);
            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_content), unit_34, unit_290, 0, unit_0, unit_516, unit_307);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnt_bubble@2x.png", ((ImageView)findViewById(R.id.i_img_content)));

            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_img_avatar), unit_380, unit_460, 0, unit_0, unit_236, unit_339);
            imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_bnf_ch@2x.png", ((ImageView)findViewById(R.id.i_img_avatar)));

            LayoutUtil.setMarginAndSize( LayoutType.FRAME, findViewById(R.id.i_img_footer), unit_75, unit_730, 0, unit_0, unit_339, unit_53 );
            imageManager.findFromLocalWithoutCache(mContext,"kr/image2/shop/donashop/vip/popup/VIP_UP_info_text5@2x.png", ((ImageView)findViewById(R.id.i_img_footer)));
        }
        else {
            // Otherwise at least one level is 20 or higher, and the scroll view stacks top, center
            // and bottom benefit images.
            findViewById(R.id.i_lay_no_stage).setVisibility(View.GONE);
            LayoutUtil.setMarginAndSize(LayoutType.FRAME, findViewById(R.id.i_scroll_content), unit_68, unit_325, 0, unit_0, unit_465, unit_480);

            int topImageHeightUnit = unit_278;
            // Higher stages get taller top images; a level outside 20 to 70 keeps the 278 default
            // set just above.
            switch ( curLvel ) {
                case 20: topImageHeightUnit = unit_278; break;
                case 30: topImageHeightUnit = unit_336; break;
                case 40: topImageHeightUnit = unit_360; break;
                case 50: topImageHeightUnit = unit_390; break;
                case 60: topImageHeightUnit = unit_410; break;
                case 70: topImageHeightUnit = unit_410; break;
            }
            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_top), unit_0, unit_0, 0, unit_0, unit_462, topImageHeightUnit);

            // The center image follows the higher of the two months, matching the image setStage
            // loads into i_img_center. Stage 20 exactly gives the shorter 162 height, and any
            // higher stage gives 212.
            int bestStageLevel = curLvel > lastLevel ? curLvel : lastLevel;
            int secondImageHeightUnit = bestStageLevel > 20 ? unit_212 : unit_162;
            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_center), unit_0, unit_0, 0, unit_0, unit_462, secondImageHeightUnit);
            LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_img_bottom), unit_0, unit_0, 0, unit_0, unit_462, unit_128);

            // Reached when last month was 20 or higher but this month is not, so only the center
            // image for last month's stage stays visible.
            if ( curLvel < 20 ) {
                findViewById(R.id.i_img_top).setVisibility(View.GONE);
                findViewById(R.id.i_img_bottom).setVisibility(View.GONE);
            }
            else {
                imageManager.findFromLocalWithoutCache(mContext, "kr/image2/shop/donashop/vip/popup/VIP_benf_info_bottom@2x.png", ((ImageView)findViewById(R.id.i_img_bottom)));
            }
        }
    }


    /**
     * Fills the views that fitLayout left visible with stage-specific content. Image indexes come
     * from level / 10 - 1, so stage 20 uses 1 and stage 70 uses 6.
     */
    private void setStage(int currLevel, int lastLevel) {
        final String currStageName = getStageName(currLevel);
        // For stage 70 this asks for level 80 and gets an empty string, but that value is used
        // only when currLevel is below 70.
        final String nextStageName = getStageName(currLevel + 10);
        String resLangCode = PocketColonyDirector.getInstance().getResLangCode();
        // Built from the resource language code; e.g. stage 30 gives index 30/10 - 1 = 2.
        String LevelURL = String.format("%s/images/donutshop/vip/VIP_level%d_icon@2x.png", PocketColonyDirector.getInstance().getResLangCode(), currLevel/10 - 1);

        ImageView iconImg = (ImageView)findViewById(R.id.i_img_levelstart);
        imageManager.findFromLocalWithoutCache(mContext,LevelURL, iconImg);
        // The small icon, nickname, stage name and top image exist only in the rows that fitLayout
        // keeps for stage 20 and above.
        if (currLevel >= 20)
        {
            iconImg = (ImageView)findViewById(R.id.i_img_stage_name_small_icon);
            imageManager.findFromLocalWithoutCache(mContext,LevelURL, iconImg);

            ((TextView)findViewById(R.id.i_txt_name)).setText(PocketColonyDirector.getInstance().getRoomUserProfile().nickname);
            ((TextView)findViewById(R.id.i_txt_stage_name)).setText(currStageName);
            int stageIndex = currLevel / 10;
            String topURL = String.format("kr/image2/shop/donashop/vip/popup/VIP_benf_info_%d_1@2x.png", (stageIndex - 1));
            imageManager.findFromLocalWithoutCache(mContext, topURL, ((ImageView)findViewById(R.id.i_img_top)));
            // At the top stage there is no next stage to view, so the goto button is replaced by
            // the completion star.
            if (currLevel >= 70)
            {
                findViewById(R.id.i_btn_goto).setVisibility(View.GONE);
                findViewById(R.id.i_img_completestart).setVisibility(View.VISIBLE);
            }
        }
        // Raising lastLevel to the higher of the two levels matches bestStageLevel in fitLayout,
        // so the center image fits the height chosen there.
        if ( currLevel > lastLevel ) {
            lastLevel = currLevel;
        }
        // Below 20 there is no benefit image; fitLayout has hidden the scroll content in that case
        // unless currLevel was 20 or higher.
        if ( lastLevel >= 20 ) {
            String centerURL = String.format("kr/image2/shop/donashop/vip/popup/VIP_benf_info_%d_2@2x.png", (lastLevel/10 - 1));
            imageManager.findFromLocalWithoutCache(mContext, centerURL, ((ImageView)findViewById(R.id.i_img_center)));
        }
        final TextView intro = (TextView)findViewById(R.id.i_txt_intro);

        if ( currLevel < 70 ) {
            // Inserts the next stage's name into the formatted resource string.
            String introMessage = getString(R.string.vip_stageup_page, nextStageName);
            Spannable spanIntroMessage = new SpannableString(introMessage);
            int spanIntroMessageLength = nextStageName.length();
            // Colors red the characters from index 10 for the length of the name. The highlight
            // lines up only if the resource text puts the name at offset 10, and the string must
            // be long enough for that range.
            spanIntroMessage.setSpan(new ForegroundColorSpan( 0xffff0000 ), 10, 10+spanIntroMessageLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            intro.setText(spanIntroMessage);
        }
        else {
            intro.setText(getString(R.string.vip_stageup_page_finish));
        }
    }

    /**
     * Returns the display name for each stage level from 20 to 70 in steps of 10. Any other value,
     * including levels below 20 and 80, gets an empty string.
     */
    public String getStageName(int level) {
        if (level == 20)
        {
            return "화이트";
        }
        if (level == 30)
        {
            return "브론즈";
        }
        if (level == 40)
        {
            return "실버";
        }
        if (level == 50)
        {
            return "골드";
        }
        if (level == 60)
        {
            return "플래티넘";
        }
        if (level == 70)
        {
            return "다이아몬드";
        }
        return "";
    }
}
