/*
 * Shows a login-bonus stamp card dialog, plays a scripted stamp animation, and then opens a reward
 * dialog. prepare stores the CommonMessageData. On attach, fitLayout scales each view from a
 * 640-px-wide reference by mFactorSW, and makeStampTable builds five-cell rows from the model's
 * datas, covering the cells before the current stamp. The first focus gain then walks effectScript
 * through doNextEffect. Each step either advances at once or hands control to a daemon Timer
 * (posted back through a Handler) or an animation listener, which calls doNextEffect again.
 * Detaching cancels the timer and pushes the script index past its end.
 */
package kr.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Timer;
import java.util.TimerTask;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonMessageM.CommonMessageData;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.RecyclableButton;

public class LoginStampDialog extends AbstractCommonDialog {
    
    /**
     * Step ids that doNextEffect switches on. EFFECT_SOUND has a case there but no entry in
     * effectScript.
     */
    private static final int EFFECT_TIMER = 1;
    private static final int EFFECT_FINISH = 2;
    private static final int EFFECT_SCRATCH = 3;
    private static final int EFFECT_SCRATCH_2 = 4;
    private static final int EFFECT_SHOWPOPUP = 5;
    private static final int EFFECT_SOUND = 6;
    private static final int EFFECT_COMPLETE = 7;
    private static final int EFFECT_COMPLETETIMER = 8;
    
    /**
     * Action values passed to the EffectScriptData constructor, which does not store them.
     */
    private static final int EFFECT_ACTION_WAIT = 0;
    private static final int EFFECT_ACTION_CONTINUE = 1;
    
    /**
     * 셀 넓이
     */
    private static final int CELLWIDTH = 114;
    
    /**
     * 셀 높이
     */
    private static final int CELLHEIGHT = 114;
    
    /**
     * 스탬프 넓이
     */
    private static final int STAMPWIDTH = 570;
    
    /**
     * 스탬프 높이
     */
    private static final int STAMPHEIGHT = 456;
    
    /**
     * 스탬프 x
     */
    private static final int STAMPX = 13;
    
    /**
     * 스탬프 y
     */
    private static final int STAMPY = 344;
    
    /**
     * mini Me Factor
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
    
    /**
     * 
     * 타이머관련
     */
    private class DelayTimerTask extends TimerTask        
    {
        /**
         * Created with the task, so the Handler binds to the Looper of the thread that built it.
         * doNextEffect builds it from focus, animation or earlier posted callbacks, so the Timer
         * thread's wakeup is carried back to that thread.
         */
        private Handler handler = new Handler();
        
        public DelayTimerTask() {}
        
        @Override
        public void run() 
        {
            // The Timer thread only posts here, so doNextEffect and its view work run on the
            // Handler's thread rather than the Timer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancel and clear mTimer first so the next timer step starts from an empty slot.
                    if (mTimer != null)
                        mTimer.cancel();
                    mTimer = null;
                    doNextEffect();
                }
            });
        }
    };
    /**
     * Holds the task scheduled by the latest timer step. It is replaced by every timer step.
     */
    private DelayTimerTask delayTimerTask = null;
    
    private Context context;
    private LayoutInflater  inflater;

    /**
     * At most one Timer is live. Each timer step cancels the old one first, the fired task clears
     * it, and onDetachedFromWindow cancels it.
     */
    private Timer mTimer;
    /**
     * Null when the context is not an Activity. EFFECT_SHOWPOPUP uses it to open the reward
     * dialog.
     */
    private Activity owner;

    /**
     * Background frame. It is both the target of the shake animation and the pivot source for its
     * rotations.
     */
    private FrameLayout flBg;
    private ImageView imgBg;
    
    /**
     * Static stamp image that stays on the new cell. It is hidden until the shake in
     * EFFECT_SCRATCH_2 starts.
     */
    private ImageView imgNewStamp;
    /**
     * Animated copy of the stamp that drops in and fades out over the new cell, then is hidden.
     */
    private ImageView imgNewStampAni;
    
    /**
     *  현재 데이터
     */
    private CommonMessageData loginBonusModel;
    
    /**
     * 
     * 이미지 캐쉬
     */
    ImageCacheManager iconImageManager;
    
    /**
     * Assigned in fitLayout from the same view id that the constructor wires to onClickListener.
     */
    private RecyclableButton btnClose;
    
    /**
     * 
     * 스탬프
     */
    private TableLayout table;
    
    
    /**
     * 
     * 팝업이 표시 중인지
     */
    private boolean isShowPopup = false;
    
    /**
     * Instance field initializers, including mFactorSW and onClickListener, run before this body,
     * so the listener attached at the end is already built.
     */
    public LoginStampDialog(Context context) 
    {
        super(context);
        setContentView(R.layout.pop_login_stamp);

        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.owner = (this.context instanceof Activity) ? (Activity)this.context : null;

        iconImageManager = ImageCacheManager.getInstance();
        
        Button closeButton = (Button) findViewById(R.id.i_btn_close);
        closeButton.setOnClickListener(onClickListener);
    }
    
    /**
     * Close and back share the same rule: dismiss only while the popup is shown and the director's
     * dismiss flag is set. Any other press is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        /**
         * 닫기
         *      권유창 닫기
         */
        @Override
        public void onClick(View v) {
            if(isShowPopup==true && PocketColonyDirector.getInstance().isIfLoginBounsDismiss())
            {
                dismiss();
                
                isShowPopup = false;
            }
        }
    };
    
    private RmpManager rmpManager;
    
    /**
     * loginBonusModel is set only here, and fitLayout and makeStampTable read it on attach, so
     * prepare must run before the dialog is attached.
     */
    @Override
    public void prepare(Bundle data) {
        super.prepare(data);
        
        isShowPopup = false;
        loginBonusModel = (CommonMessageData)data.get("userdata2");

        if(loginBonusModel!=null && loginBonusModel.datas!=null && loginBonusModel.datas.size()!=0)
        {
            // A model with at least one stamp clears the director's flag, so close and back do
            // nothing until that flag is set true again.
            PocketColonyDirector.getInstance().setIfLoginBounsDismiss(false);
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // The completion banner starts hidden on every attach and is shown only by
        // EFFECT_COMPLETE.
        ImageView img_complete = (ImageView)findViewById(R.id.i_img_complete);
        img_complete.setVisibility(View.GONE);
        
        if (rmpManager!=null) {
            rmpManager.clear();
            rmpManager = null;
        }
        
        // A fresh RmpManager is built for each attach, and any previous one is cleared first. It
        // registers the completion banner's bitmap.
        rmpManager = new RmpManager(context, this.getWindow());
        rmpManager.addSrcBitmap(R.id.i_img_complete, R.drawable.img_loginbonus_thx);
        
        fitLayout();
        makeStampTable();
        
        isShowPopup = true;
        
        // Resetting to -1 lets the next focus gain start the script again after a re-attach.
        currentEffectIndex = -1;

    }
    
    /**
     * Only the first gain of focus after attach advances the script, and that call is what
     * starts it. Steps after that advance through timers and animation listeners; later gains
     * of focus leave the script alone. btnClose is set in fitLayout, so the dialog must
     * be attached before it gets focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if(hasFocus==true && currentEffectIndex == -1)
            doNextEffect();

        // This runs on every focus change, gain or loss, so the close button is enabled even
        // before the script reaches EFFECT_COMPLETE.
        btnClose.setEnabled(true);
    }
    
    @Override
    public void onDetachedFromWindow() {
        if (mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Setting the index to the script length makes any timer post or animation end still in
        // flight increment it past the end and return without doing anything.
        currentEffectIndex = effectScript.length;
        
        if (rmpManager!=null) {
            rmpManager.clear();
            rmpManager = null;
        }
        
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // Same gate as the close button: back dismisses only while shown and when the director's
        // flag allows it.
        if(isShowPopup==true && PocketColonyDirector.getInstance().isIfLoginBounsDismiss())
        {
            dismiss();
            
            isShowPopup = false;
        }
    }

    @Override
    public void finalize() {
        
        super.finalize();
    }
    
    /**
     * One script step. Only the id and the first value (_val1, kept as param3, in ms for timer
     * steps) are stored.
     */
    private class EffectScriptData {
        public int id;
        public int param3;

        public EffectScriptData(int _id, int _action, int _param, int _val1, int _val2) {

            this.id = _id;
            this.param3 = _val1;
        }
    }

    /**
     * -1 means the script has not started. onWindowFocusChanged starts it from there.
     */
    private int currentEffectIndex = -1;
    /**
     * Trace: waits of 300, 300 and 700 ms (1.3 s in total), the 200 ms stamp drop, the fade plus
     * 240 ms shake, the banner and a 1 s wait (both only when sno is 20), the reward popup, then
     * the finish step.
     */
    private final EffectScriptData [] effectScript =
            new EffectScriptData [] {
                    new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 300, 0),  // 0.3초
                    new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 300, 0),  // 0.3초
                    new EffectScriptData(EFFECT_TIMER, EFFECT_ACTION_WAIT, 0, 700, 0),  // 0.7초
                    new EffectScriptData(EFFECT_SCRATCH, EFFECT_ACTION_WAIT, 0, 0, 0),
                    new EffectScriptData(EFFECT_SCRATCH_2, EFFECT_ACTION_WAIT, 0, 0, 0),
                    new EffectScriptData(EFFECT_COMPLETE, EFFECT_ACTION_WAIT, 0, 0, 0),
                    new EffectScriptData(EFFECT_COMPLETETIMER, EFFECT_ACTION_WAIT, 0, 1000, 0),  // 1초
                    new EffectScriptData(EFFECT_SHOWPOPUP, EFFECT_ACTION_WAIT, 1, 0, 0),
                    new EffectScriptData(EFFECT_FINISH, EFFECT_ACTION_WAIT, 1, 0, 0)
            };
    
    /**
     * Increments the index and runs that step. Skipped or instant steps recurse straight into the
     * next one. Timer and animation steps return, and their callback calls this method again.
     */
    private void doNextEffect() {

        currentEffectIndex++;

        if (currentEffectIndex >= effectScript.length)
            return;

        EffectScriptData effect = effectScript[currentEffectIndex];

        switch (effect.id) {
        
        case EFFECT_TIMER:
        {
            // param3 is the delay in milliseconds, for example 300 for the first step.
            int value = effect.param3;
            
            if(mTimer!=null)
            {
                mTimer.cancel();
                mTimer = null;
            }
            
            // A daemon Timer. The task fires once after the delay and goes through
            // DelayTimerTask's Handler.
            mTimer = new Timer(true);
            delayTimerTask = null;
            delayTimerTask = new DelayTimerTask();
            mTimer.schedule(delayTimerTask, value);
        }
            break;
            
            
        // 팝업창 닫힘
        case EFFECT_FINISH:
        {
            // 다음껏이 챈스 이벤트면 다음챈스 쿠폰 미리 넣음.
            if(loginBonusModel!=null && loginBonusModel.rewards!=null && loginBonusModel.rewards.get(0)!= null && loginBonusModel.rewards.get(0).itemkind!= null && loginBonusModel.rewards.get(0).itemkind.indexOf("C") > -1)
            {
                // Only when the first reward's kind contains "C" is its time copied into the
                // start-up auth's premiumtime.
                PocketColonyDirector.getInstance().getStartUpAuth().premiumtime = loginBonusModel.rewards.get(0).time;
            }
        }
        // This step does not call doNextEffect, so the script stops here with the index on the
        // last entry.
        break;
        
        // 스케치
        case EFFECT_SCRATCH:
        {
            // Without the animated stamp view, this step is skipped and the script moves straight
            // on.
            if(imgNewStampAni == null)
            {
                doNextEffect();
                return;
            }
            
            AnimationSet aniSet = new AnimationSet(true);
            // alpha animation
            AlphaAnimation aniAlpha = new AlphaAnimation(1.0f, 1.0f);

            // The stamp starts at 3.5 times its cell size and shrinks to 1 times around its own
            // center. Alpha stays at 1 the whole time.
            ScaleAnimation aniScaleLarge = new ScaleAnimation(3.5f, 1.0f, 3.5f, 1.0f, 
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            aniSet.addAnimation(aniAlpha);
            aniSet.addAnimation(aniScaleLarge);

            
            aniSet.setDuration(200);
            // fillAfter keeps the shrunken stamp in place after the 200 ms run instead of snapping
            // back.
            aniSet.setFillAfter(true);
            
            imgNewStampAni.startAnimation(aniSet);

            // When this animation ends, effectAnimListener advances the script to
            // EFFECT_SCRATCH_2.
            aniSet.setAnimationListener(effectAnimListener);
            
            imgNewStampAni.setVisibility(View.VISIBLE);
        }
            break;
            
        // 스탬프핀
        case EFFECT_SCRATCH_2: 
        {
            if(imgNewStampAni == null)
            {
                doNextEffect();
                return;
            }
            
            // The animated stamp fades from 1 to 0 while growing to 1.5 times its size over 200
            // ms, and fillAfter leaves it invisible.
            AnimationSet aniSet = new AnimationSet(true);
            // alpha animation
            AlphaAnimation aniAlpha = new AlphaAnimation(1.0f, 0.0f);

            ScaleAnimation aniScaleLarge = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            aniSet.addAnimation(aniAlpha);
            aniSet.addAnimation(aniScaleLarge);

            aniSet.setDuration(200);
            aniSet.setFillAfter(true);
            
            // start animation
            imgNewStampAni.startAnimation(aniSet);
            
            // 스탬프 쉐이크 효과
            AnimationSet shakeAnimation = new AnimationSet(true);
            AnimationSet subAnimation1 = new AnimationSet(true);
            // Rotations pivot on the frame's center in pixels, and each turns the frame by only a
            // fraction of a degree, so the background trembles rather than spins.
            RotateAnimation rotate1 = new RotateAnimation(0, -0.6f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            subAnimation1.addAnimation(rotate1);
            TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, 4);
            subAnimation1.addAnimation(translate1);
            subAnimation1.setDuration(40);
            shakeAnimation.addAnimation(subAnimation1);
            
            AnimationSet subAnimation2 = new AnimationSet(true);
            RotateAnimation rotate2 = new RotateAnimation(0, 0.6f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            subAnimation2.addAnimation(rotate2);
            TranslateAnimation translate2 = new TranslateAnimation(0, 0, 4, 0);
            subAnimation2.addAnimation(translate2);
            // Each shake sub-step lasts 40 ms, at offsets 0, 40, 80, 120, 160 and 200, so the
            // whole shake lasts 240 ms. That outlasts the 200 ms stamp fade.
            subAnimation2.setStartOffset(40);
            subAnimation2.setDuration(40);
            shakeAnimation.addAnimation(subAnimation2);
            
            AnimationSet subAnimation3 = new AnimationSet(true);
            RotateAnimation rotate3 = new RotateAnimation(0, 0.4f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            subAnimation3.addAnimation(rotate3);
            // The vertical moves go down 4 px and back up, then down 2 px and back up, so the
            // frame ends where it started.
            TranslateAnimation translate3 = new TranslateAnimation(0, 0, 0, 2);
            subAnimation3.addAnimation(translate3);
            subAnimation3.setStartOffset(80);
            subAnimation3.setDuration(40);
            shakeAnimation.addAnimation(subAnimation3);
            
            AnimationSet subAnimation4 = new AnimationSet(true);
            RotateAnimation rotate4 = new RotateAnimation(0, -0.4f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            subAnimation4.addAnimation(rotate4);
            TranslateAnimation translate4 = new TranslateAnimation(0, 0, 2, 0);
            subAnimation4.addAnimation(translate4);
            subAnimation4.setStartOffset(120);
            subAnimation4.setDuration(40);
            shakeAnimation.addAnimation(subAnimation4);
            
            RotateAnimation rotate5 = new RotateAnimation(0, -0.2f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            rotate5.setStartOffset(160);
            rotate5.setDuration(40);
            shakeAnimation.addAnimation(rotate5);
            
            RotateAnimation rotate6 = new RotateAnimation(0, 0.2f, (flBg.getWidth() / 2), (flBg.getHeight() / 2));
            rotate6.setStartOffset(200);
            rotate6.setDuration(40);
            shakeAnimation.addAnimation(rotate6);
                    
            shakeAnimation.setFillAfter(true);
            
            flBg.startAnimation(shakeAnimation);
            
            // Only the shake's listener advances the script, after it has also swapped the
            // animated stamp for the static one.
            shakeAnimation.setAnimationListener(stampAnimListener_2);
        }
            break;
            
        // 보상팝업
        case EFFECT_SHOWPOPUP:
            // Needs at least one reward. Its first entry decides which result dialog is shown.
            if(loginBonusModel != null  &&
                loginBonusModel.rewards != null &&
                loginBonusModel.rewards.get(0) != null)
            {
                // The dialog receives the whole model under "content" and its own dialog id under
                // "userdata".
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", loginBonusModel);
                
                // As in EFFECT_FINISH, a null itemkind counts as not containing "C". A
                // kind containing "C" opens dialog 58813 and any other kind opens 58801.
                if(loginBonusModel.rewards.get(0).itemkind != null && loginBonusModel.rewards.get(0).itemkind.indexOf("C") > -1)
                {
                    bundle.putInt("userdata", DID_LOGINBONUS_SPECIAL_RESULT);
                    // When the owner activity is finishing, no dialog is shown, but the script
                    // still advances.
                    if(!owner.isFinishing())
                        owner.showDialog(DID_LOGINBONUS_SPECIAL_RESULT, bundle);
                }
                else
                {
                    bundle.putInt("userdata", DID_LOGINBONUS_RESULT);
                    if(!owner.isFinishing())
                        owner.showDialog(DID_LOGINBONUS_RESULT, bundle);
                }
                
                
            }
            
            // The script advances at once without waiting for the reward dialog, which lands on
            // EFFECT_FINISH.
            doNextEffect();
            break;
            
        case EFFECT_SOUND:
        {
            // param3 is passed to SoundEffectManager as the sound id, and the script continues
            // immediately.
            int value = effect.param3;
            SoundEffectManager.getInstance().playSoundEffects(value);
            doNextEffect();
        }
            break;
            
        case EFFECT_COMPLETE:
        {
            // The close button is enabled at this step whatever the stamp number is.
            btnClose.setEnabled(true);

            // 자리 비었을 경우.
            if(loginBonusModel.sno!=20)
            {
                doNextEffect();
                return;
            }
            
            // With the 570 by 456 table holding four rows of five 114-px cells, stamp 20 is the
            // last cell, and only then does the completion banner play.
            ImageView img_complete = (ImageView)findViewById(R.id.i_img_complete);

            AnimationSet aniSet = new AnimationSet(true);

            // alpha animation
            AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 1.0f);

            // The banner fades in while rising from 20% to minus 10% of the screen width in y. For
            // example, on a 1080-px-wide screen it moves from 216 px to -108 px over 1 s.
            TranslateAnimation aniTranslate = new TranslateAnimation(0, 0, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.2), 
                    -(int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.1));

            aniSet.addAnimation(aniAlpha);
            aniSet.addAnimation(aniTranslate);

            aniSet.setDuration(1000);
            aniSet.setFillAfter(true);
            
            img_complete.startAnimation(aniSet);

            // When the banner animation ends, effectAnimListener moves the script on to
            // EFFECT_COMPLETETIMER.
            aniSet.setAnimationListener(effectAnimListener);
            
            img_complete.setVisibility(View.VISIBLE);

            SoundEffectManager.getInstance().playSoundEffects(27);
            
        }
            break;
            
        case EFFECT_COMPLETETIMER:
            // The one-second hold after the banner applies only to stamp 20. Other stamps go
            // straight to the popup.
            if(loginBonusModel.sno!=20)
            {
                doNextEffect();
                return;
            }
            
            int value = effect.param3;
            
            if(mTimer!=null)
            {
                mTimer.cancel();
                mTimer = null;
            }
            
            mTimer = new Timer(true);
            delayTimerTask = null;
            delayTimerTask = new DelayTimerTask();
            mTimer.schedule(delayTimerTask, value);
            break;
            
        default:
                break;
        }
    }
    
    /**
     * Shared by EFFECT_SCRATCH and EFFECT_COMPLETE. It only advances the script when an animation
     * ends.
     */
    private Animation.AnimationListener effectAnimListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            
            doNextEffect();
        }
    };
    
    /**
     * Listener for the EFFECT_SCRATCH_2 shake. At the start it reveals the static stamp under the
     * fading copy; at the end it hides the copy and advances the script.
     */
    private Animation.AnimationListener stampAnimListener_2 = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
           // 스탬프 노출
           imgNewStamp.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            
           imgNewStampAni.setVisibility(View.GONE);
            
            doNextEffect();
        }
    };
    
    /**
     * 
     * 스탬프 만들기
     */
    private void makeStampTable()
    {
        // datas must be non-null here. Cells are laid out five to a row in datas order.
        int stampCount = loginBonusModel.datas.size();
        // Ceiling of stampCount / 5. For example, 7 stamps give 1 + 6/5 = 2 rows. With 0 stamps,
        // -1/5 truncates to 0, giving a single empty row.
        int rowCount = 1 + (stampCount - 1) / 5;
        
        
        table = (TableLayout) findViewById(R.id.i_lay_stamp);
        table.removeAllViews();
        
        // 가로줄
        for(int i=0; i<rowCount; i++) {
            TableRow row = new TableRow(context);

            // 시작
            int colStart = i * 5; 

            // 넘어갈경우
            int colCount = 5;

            // colCount ends up as an exclusive end index, not a count. For 7 stamps, row 0 covers
            // indexes 0 to 4 and row 1 covers 5 to 6.
            if(colStart + colCount > stampCount) {
                colCount = stampCount;
            }
            else {
                colCount = colStart + colCount;
            }

            // 세로줄
            for (int j = colStart; j < colCount; j++) {
                View itemview = inflater.inflate(R.layout.itm_loginstamp_item, null);
                
                // Adding the view to the row before sizing gives it TableRow.LayoutParams, which
                // fitLayoutItem casts to. A view inflated with a null root has none of its own.
                row.addView( itemview );

                fitLayoutItem(itemview);
                // Tags each cell "cell_" plus its index in datas.
                itemview.setTag("cell_" + j);
                
                CommonMessageData.LoginBonusItem curData = loginBonusModel.datas.get(j);
                
                ImageView img_itemThumb = (ImageView) itemview.findViewById(R.id.i_img_itemthumb);

                // getStampPath picks the image folder by item kind, and the image is loaded into
                // the thumbnail from local storage.
                String imgPath = getStampPath(curData.itemkind, curData.itemtype, curData.itemno, curData.count);

                iconImageManager.findFromLocal(context, imgPath, img_itemThumb, false);
                
                
                ImageView img_itemCover = (ImageView) itemview.findViewById(R.id.i_img_itemcover);

                //일반 스탬프일경우 귀책 갖고옴
                if("U".equals(curData.itemkind) ||
                        "P".equals(curData.itemkind) ||
                        "R".equals(curData.itemkind) ||
                        "F".equals(curData.itemkind) ||
                        "S".equals(curData.itemkind) ||
                        "I".equals(curData.itemkind))
                {
                  // Item-type stamps (U, P, R, F, S, I) get a cover image, and their thumbnail
                  // shrinks to 88 by 88 reference px at offset (20, 24) so it sits inside the
                  // cover.
                  String itemImgPath = PC_ItemFolderPolicy.loginBonusItemCover();;
                                    
                  iconImageManager.findFromLocal(context, itemImgPath, img_itemCover, false);
                  
                  //썸네일 위치 변경
                  LayoutUtil.setPositionAndSize(LayoutType.FRAME, img_itemThumb, (int)(20*mFactorSW), (int)(24*mFactorSW), (int)(88*mFactorSW), (int)(88*mFactorSW));
                  
                  img_itemCover.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_itemCover.setVisibility(View.GONE);
                }
                
                ImageView img_Check = (ImageView)itemview.findViewById(R.id.i_img_check);
                
                // Marks the stamps already collected. For example, with sno 4, cells 0 to 2 get
                // the stamp cover and cell 3 is left for the new stamp animation. An sno of 0 or
                // less marks none.
                if(loginBonusModel.sno > 0 && j < loginBonusModel.sno-1)
                {
                    // 스탬프 포장지 그리기
                    String itemImgPath = PC_ItemFolderPolicy.loginBonusStampCover();
                    
                    iconImageManager.findFromLocal(context, itemImgPath, img_Check, false);

                    
                    img_Check.setVisibility(View.VISIBLE);
                }
                else
                {
                    img_Check.setVisibility(View.GONE);
                }
            }   
            
            // add table row
            final TableLayout.LayoutParams tableRowParams=
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT  , (int)(CELLHEIGHT * mFactorSW));
            
            // Each row is exactly one scaled cell tall, matching the cell height set in
            // fitLayoutItem.
            table.addView(row,tableRowParams);
        }
    }
    
    /**
     * Maps an item kind to its image path. U and P use itemNo_itemType names, R/F/S/I use object
     * paths, D and G are chosen by count, and any other kind containing "C" is chosen by the kind
     * itself.
     */
    private String getStampPath(String itemkind, String itemType, int itemNo, int count)
    {
      String imgPath = null;
      if("U".equals(itemkind)) {
        imgPath = PC_ItemFolderPolicy.itemImagePathWithName(itemNo + "_" + itemType);
      }
      else if("P".equals(itemkind)) {
        imgPath = PC_ItemFolderPolicy.planetImagePathWithName(itemNo + "_" + itemType);
      }
      else if("R".equals(itemkind) ||
          "F".equals(itemkind) ||
          "S".equals(itemkind) ||
          "I".equals(itemkind)) {
        imgPath = PC_ItemFolderPolicy.objectImagePathWithName(itemNo, itemType);
      }
      else if("D".equals(itemkind)) {
        imgPath = PC_ItemFolderPolicy.loginBonusDona(count);
      }
      else if("G".equals(itemkind)) {
        imgPath = PC_ItemFolderPolicy.loginBonusGachaTicket(count);
      }
      else if(itemkind.indexOf("C") > -1) {
        // This substring test comes after the exact-match kinds, so for example "D" or "G" never
        // reach it.
        imgPath = PC_ItemFolderPolicy.loginBonusChanceSticker(itemkind);
      }
      
      // Null when no branch matches. It is handed to findFromLocal as-is.
      return imgPath;
    }
    
    /**
     * 
     * 스탬프 사이즈 및 위치
     */
    private View fitLayoutItem(View view)
    {
        // The view must already be in a TableRow so that its layout params are
        // TableRow.LayoutParams.
        android.widget.TableRow.LayoutParams LayoutParams = (android.widget.TableRow.LayoutParams)view.getLayoutParams();
        // A 114-px reference cell times mFactorSW. For example, on a 1080-px-wide screen the
        // factor is 1.6875 and the cell is 192 px after the int cast.
        LayoutParams.width  = (int)(CELLWIDTH * mFactorSW);
        LayoutParams.height = (int)(CELLHEIGHT * mFactorSW);
        
        view.setLayoutParams(LayoutParams);
        
        // resize layout
        LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_itemthumb), (int)(CELLWIDTH * mFactorSW), (int)(CELLHEIGHT * mFactorSW));
        LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_itemcover), (int)(CELLWIDTH * mFactorSW), (int)(CELLHEIGHT * mFactorSW));
        LayoutUtil.setSize(LayoutType.FRAME, view.findViewById(R.id.i_img_check), (int)(CELLWIDTH * mFactorSW), (int)(CELLHEIGHT * mFactorSW));
        
        return view;
    }
    
    /**
     * 
     * 레이아웃 사이즈 및 위치
     */
    private void fitLayout()
    {
        // resize layout
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_bg), (int)(600 * mFactorSW), (int)(826 * mFactorSW));

        // Every size and position here is in 640-px-wide reference units scaled by mFactorSW.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_complete), (int)(598 * mFactorSW), (int)(416 * mFactorSW));
        
        // close
        btnClose = (RecyclableButton)findViewById(R.id.i_btn_close);
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int)(72 * mFactorSW), (int)(78 * mFactorSW));
        // Sets the close button's states from the login close drawables, with the off image reused
        // for two of them.
        btnClose.setBackground(0, R.drawable.btn_pop_close_off_login, R.drawable.btn_pop_close_on, R.drawable.btn_pop_close_off_login);
        
        // bg
        flBg = (FrameLayout) findViewById(R.id.i_bg_frame);
        
        // stamp table
        LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_lay_stamp), (int)(STAMPX*mFactorSW), (int)(STAMPY*mFactorSW), (int)(STAMPWIDTH*mFactorSW), (int)(STAMPHEIGHT*mFactorSW));
        
        // img bg
        imgBg = (ImageView) findViewById(R.id.i_img_bg);
        // bgimg must be non-null. A non-empty name selects the background by name; otherwise dsid
        // selects it, falling back to background 1 when dsid is 0 or less.
        if(!loginBonusModel.bgimg.isEmpty() && loginBonusModel.bgimg.length() > 0) //이미지명 있을 경우
        {
            String itemImgPath = PC_ItemFolderPolicy.getImagePathLoginStampBGIMG(loginBonusModel.bgimg);
            
            iconImageManager.findFromLocal(context, itemImgPath, imgBg, false);
        }
        else                                                        //번호일 경우
        {
          if(loginBonusModel.dsid > 0)
          {
              String itemImgPath = PC_ItemFolderPolicy.getImagePathLoginStampBG(loginBonusModel.dsid);
              
              iconImageManager.findFromLocal(context, itemImgPath, imgBg, false);
          }
          else
          {
              String itemImgPath = PC_ItemFolderPolicy.getImagePathLoginStampBG(1);
              
              iconImageManager.findFromLocal(context, itemImgPath, imgBg, false);
          }
        }
        
        // img new stamp
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_new_stamp), (int)(CELLWIDTH * mFactorSW), (int)(CELLHEIGHT * mFactorSW));
        imgNewStamp = (ImageView)findViewById(R.id.i_img_new_stamp);
        
        // 스탬프 포장지
        String itemImgPath = PC_ItemFolderPolicy.loginBonusStampCover();
        iconImageManager.findFromLocal(context, itemImgPath, imgNewStamp, false);
        
        // Hidden until the shake in EFFECT_SCRATCH_2 starts, so the covered cell appears only
        // after the drop.
        imgNewStamp.setVisibility(View.GONE);
        
        // img new stamp
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_img_new_stamp_ani), (int)(CELLWIDTH * mFactorSW), (int)(CELLHEIGHT * mFactorSW));
        imgNewStampAni = (ImageView)findViewById(R.id.i_img_new_stamp_ani);
        // 스탬프 포장지
        String itemImgPath2 = PC_ItemFolderPolicy.loginBonusStampCover();
        iconImageManager.findFromLocal(context, itemImgPath2, imgNewStampAni, false);
        
        // Hidden until EFFECT_SCRATCH makes it visible for the drop animation.
        imgNewStampAni.setVisibility(View.GONE);
        
        //스탬프 위치
        int row = 0;
        int col = 0;
        
        // The new stamp goes to cell sno - 1. For example, sno 7 gives row 1, column 1, and an sno
        // of 1 or less stays at cell 0.
        if(loginBonusModel.sno > 1)
        {
            row = ( loginBonusModel.sno - 1) / 5;
            col = ( loginBonusModel.sno - 1) % 5;
        }
        
        // Table origin plus whole scaled cells. With factor 1.6875 and row 1, column 1: x = 21 +
        // 192 = 213 and y = 580 + 192 = 772.
        LayoutUtil.setPosition(LayoutType.FRAME, imgNewStamp, (int)(STAMPX * mFactorSW) + (int)(CELLWIDTH * mFactorSW * col), (int)(STAMPY * mFactorSW)  + (int)(CELLHEIGHT * mFactorSW * row));
        LayoutUtil.setPosition(LayoutType.FRAME, imgNewStampAni, (int)(STAMPX * mFactorSW) + (int)(CELLWIDTH * mFactorSW * col), (int)(STAMPY * mFactorSW)  + (int)(CELLHEIGHT * mFactorSW * row));

    }
    
    
    /**
     * Uses setBackground on Jelly Bean and later and setBackgroundDrawable before that, then
     * returns the same view.
     */
    @TargetApi(16)
    public static View setBackground(View view, Drawable d)
    {
        if(Util.hasJellyBean()) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
        
        return view;
    }
    
}
