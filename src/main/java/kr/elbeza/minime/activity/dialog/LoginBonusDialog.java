/*
 * Shows a login-bonus dialog: it lays out a grid of reward cells sized from the screen width, then
 * plays a fixed script of effects on the cell at the model's target index. prepare reads the model
 * from the bundle, and onAttachedToWindow builds the layout and starts the script. doNextEffect
 * advances through the script, and its timed steps resume later through DelayTimerTask or
 * effectAnimListener. Dismissal by the close button or back key works only once isShowResultPopup
 * is set, and onDetachedFromWindow cancels the pending timer and releases animation resources.
 */
package kr.elbeza.minime.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Timer;
import java.util.TimerTask;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.RecyclableButton;

/* 로그인 보너스 */
public class LoginBonusDialog extends AbstractCommonDialog {
	private static final int EFFECT_ACTION_CONTINUE = 1;
	private static final int EFFECT_ACTION_WAIT   = 0;
	/**
	 * Effect ids dispatched by the switch in doNextEffect; each script entry carries one of these.
	 */
	private static final int EFFECT_TIMER         = 1;    
	private static final int EFFECT_FINISH        = 2;
	private static final int EFFECT_SCRATCH       = 3;
	private static final int EFFECT_SHOWPOPUP     = 5;
	private static final int EFFECT_SOUND         = 6;
	private static final int EFFECT_COMPLETE      = 7;
	/**
	 * Evaluates to 1 + 7 = 8, which keeps it distinct from every other effect id so its switch
	 * case does not collide.
	 */
	private static final int EFFECT_COMPLETETIMER = EFFECT_TIMER + 7;
	
	private Context context;
	private Activity owner;
	private LayoutInflater inflater;
	TableLayout table;
	/**
	 * Replaced on every timed step; a pending task is dropped by cancelling mTimer, not this
	 * field.
	 */
	private DelayTimerTask delayTimerTask = null;
    private Timer mTimer;
    
    private CommonMessageM.CommonMessageData loginBonusModel;
	ImageCacheManager iconImageManager;
	
	/**
	 * Gates dismissal: the close button and back key do nothing until this is true.
	 */
	private boolean isShowResultPopup = false;
	private boolean isShowResultPopupDone = false;
	
	private AnimationDrawable scratchAnim = null;
	private RmpManager rmpManager = null;
	
	/**
	 * Dismisses only after the result popup has been reached, then resets both flags so a reused
	 * dialog starts locked again.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowResultPopup) {
				DebugManager.printLog("------------- dismiss -----------");
				LoginBonusDialog.this.dismiss();
				isShowResultPopup = false;
				isShowResultPopupDone = false;
			}
		}
	};
	
	/**
	 * Only the id and the third parameter are kept; the other constructor arguments are ignored.
	 */
	private class EffectScriptData {
		public int  id;
		public int  param3;
		
		public EffectScriptData(int _id, int _p1,int _p2,int _param3, int _param4) {
			id  = _id;
			param3  = _param3;
		}
	}
	
	public LoginBonusDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_login_bonus);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The result-popup step calls owner directly, so the dialog needs an Activity context to
		// reach that step.
		owner = context instanceof Activity ? (Activity)context : null;
		this.iconImageManager = ImageCacheManager.getInstance();
		
		isShowResultPopup = false;
		isShowResultPopupDone = false;
		
		((Button)findViewById(R.id.i_btn_close)).setOnClickListener(onClickListener);
	}
	
	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);
		isShowResultPopup = false;
		isShowResultPopupDone = false;
		
		// The model must be set here before the window attaches, because layout and every effect
		// step read it.
		loginBonusModel = (CommonMessageM.CommonMessageData)bundle.get("userdata2");
		if(loginBonusModel == null) {
			
		}
	}

	/**
	 * Any focus change sets the flag, whatever hasFocus is, so dismissal can unlock before the
	 * popup step.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugManager.printLog("---------- onWindowFocusChanged -----------");
		if (!isShowResultPopup) {
			isShowResultPopup = true;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Cancelling stops a queued DelayTimerTask from advancing the script after the dialog is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		if (scratchAnim != null) {
    		scratchAnim.stop();
    		scratchAnim.setCallback(null);
	    	int numberOfFrames = scratchAnim.getNumberOfFrames();
			Drawable frameDrawable = null;
			// Each bitmap frame is detached from its callback and recycled to free its memory.
			for (int i = 0; i < numberOfFrames; i++) {
				frameDrawable = scratchAnim.getFrame(i);
				if (frameDrawable instanceof BitmapDrawable) {
					frameDrawable.setCallback(null);
					((BitmapDrawable)frameDrawable).getBitmap().recycle();
				}
			}
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		((ImageView)findViewById(R.id.i_img_complete)).setVisibility(View.GONE);
    	if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		// A fresh RmpManager is made on each attach because detach clears and drops the previous
		// one.
		rmpManager = new RmpManager(context, getWindow());
		rmpManager.addSrcBitmap(R.id.i_img_complete, R.drawable.img_loginbonus_thx);

		// Sizes are fixed before the grid is built, and the grid must exist before the script
		// looks up cells by tag.
		fitLayout();
		makeScratchTable();
		makeScratchAnimation();
    	
		// Reset to -1 so the first doNextEffect runs entry 0.
		currentEffectIndex = -1;
		doNextEffect();
	}
	
	@Override
	public void onBackPressed() {
		if (isShowResultPopup) {
			DebugManager.printLog("------------- dismiss -----------");
			LoginBonusDialog.this.dismiss();
			isShowResultPopup = false;
			isShowResultPopupDone = false;
		}
	}
	
	private void makeScratchAnimation() {
    	scratchAnim = new AnimationDrawable();
    	int sealid = loginBonusModel.datas.get(loginBonusModel.targetidx).sealid;
    	Resources res = context.getResources();
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}
	
	private int currentEffectIndex = -1;
	/**
	 * Run order: wait 2000 ms, play sound 26, scratch the target cell and wait 2 s, show the
	 * completion image, wait 2000 ms more only on the last cell, open the result popup, then
	 * finish.
	 */
	private final EffectScriptData[] effectScript = {
			new EffectScriptData(EFFECT_TIMER,0,0,2000,0),
			new EffectScriptData(EFFECT_SOUND,0,1,26,0),
			new EffectScriptData(EFFECT_SCRATCH,0,0,0,0),
			new EffectScriptData(EFFECT_COMPLETE,0,0,0,0),
			new EffectScriptData(EFFECT_COMPLETETIMER,0,0,2000,0),	// 전체 수령이면 완료 네이션을 보여주기 위해 오래 기다린다. 
			new EffectScriptData(EFFECT_SHOWPOPUP,0,1,0,0),
			new EffectScriptData(EFFECT_FINISH,0,1,0,0)
	};
	
	/**
	 * Steps with no delay recurse straight into the next one. Timer and animation steps return and
	 * are resumed by a callback. Once the index passes the end of the script, further calls return
	 * at once.
	 */
	private void doNextEffect() {
		EffectScriptData data;
		currentEffectIndex++;
		if (currentEffectIndex >= effectScript.length) return;
		data = effectScript[currentEffectIndex];
		switch (data.id) {
		case EFFECT_TIMER:
			{
				int ms = data.param3;
				// A previous timer is cancelled first so only one pending task can advance the
				// script.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer(true);
				delayTimerTask = null;
				delayTimerTask = new DelayTimerTask();
				mTimer.schedule(delayTimerTask, ms);   
			}
			break;

		// The script ends here; nothing resumes it, and a later call would index 7 and return.
		case EFFECT_FINISH:
			break;

		case EFFECT_COMPLETETIMER:
			{
				// Waits only when the target is the last cell. For example, with 7 entries and
				// targetidx 6, 6 >= 6 waits; with targetidx 3 the step is skipped.
				if (loginBonusModel.targetidx >= loginBonusModel.datas.size() - 1) {
					int ms = data.param3;
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					mTimer = new Timer(true);
					delayTimerTask = null;
					delayTimerTask = new DelayTimerTask();
					mTimer.schedule(delayTimerTask, ms);   
				} else {
					doNextEffect();
				}
			}
			break;

		case EFFECT_SCRATCH:
			{
				int target = loginBonusModel.targetidx;
				
				View cellView = table.findViewWithTag("cell_" + target);
				// A missing cell skips straight past the scratch wait.
				if (cellView == null) {
					doNextEffect();
				} else {
					setBackground(cellView.findViewById(R.id.i_view_scratch), scratchAnim);
					scratchAnim.start();
					
					// 2초 대기
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					mTimer = new Timer(true);
					delayTimerTask = null;
					delayTimerTask = new DelayTimerTask();
					mTimer.schedule(delayTimerTask, 2000);   
				}
			}
			break;
			
		case EFFECT_SOUND:
			{
				int resId = data.param3;
				SoundEffectManager.getInstance().playSoundEffects(resId);
				doNextEffect();
			}
			break;
			
		case EFFECT_SHOWPOPUP:
			{
				// The result dialog receives the whole model plus its own dialog id.
				Bundle bundle = new Bundle();
				bundle.putSerializable("content", loginBonusModel);
				bundle.putInt("userdata", DID_LOGINBONUS_RESULT);
				if (!owner.isFinishing()) {
					owner.showDialog(DID_LOGINBONUS_RESULT, bundle);
				}

				// Set even when the owner is finishing, so the dialog can still be dismissed.
				isShowResultPopup = true;
				doNextEffect();
			}
			break;

		case EFFECT_COMPLETE:
			{
				// The same last-cell test as the completion timer decides whether the image is
				// shown.
				if (loginBonusModel.targetidx >= loginBonusModel.datas.size() - 1) {
					ImageView imageView = (ImageView)findViewById(R.id.i_img_complete);
					AnimationSet set = new AnimationSet(true);
		
					AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
					double screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
					
				    // The image slides upward while fading in. On a 720 px wide screen it moves
				    // from y offset 144 to -72.
				    TranslateAnimation move = new TranslateAnimation(0.0f, 0.0f, (int)(screenWidth*0.2), (int) -(screenWidth*0.1));
				    
				    set.addAnimation(alpha);
				    set.addAnimation(move);
				    
				    set.setDuration(1000);
				    set.setFillAfter(true);
				    
					imageView.startAnimation(set);
					// When the 1000 ms animation ends, the listener advances the script.
					set.setAnimationListener(effectAnimListener);
					
					imageView.setVisibility(View.VISIBLE);
					SoundEffectManager.getInstance().playSoundEffects(27);
				} else {
					doNextEffect();
				}
			}
			break;
			
		default:
			return;
		}
		
	}
	
	/**
	 * Resumes the script after the completion animation.
	 */
	private Animation.AnimationListener effectAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			doNextEffect();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	};
	
	private void makeScratchTable() {
		int totalCount = loginBonusModel.datas.size();
		// 한 줄에 7칸
		int showRowCount = ((totalCount - 1)/7) + 1;
		ImageView ivBG = (ImageView)findViewById(R.id.i_img_bg);
		if (loginBonusModel.bonusid > 0) {
			String path = PC_ItemFolderPolicy.getImagePathLoginBonusBG(loginBonusModel.bonusid);
			iconImageManager.findFromLocal(context, path, ivBG, false);
		}
		
		table = (TableLayout)findViewById(R.id.i_lay_scratch);
		table.removeAllViews();

		for (int i=0; i<showRowCount; i++) {
			TableRow layoutScratch = new TableRow(context);
			// Every row gets all seven cells so columns stay aligned; cells past totalCount are
			// hidden but keep their space.
			for (int j=i*7; j<(i*7)+7; j++) {
				View itemView = inflater.inflate(R.layout.itm_loginbonus_item, null);
				// The cell is added before fitLayoutItem because the inflated view has no parent
				// params until TableRow.addView supplies TableRow.LayoutParams, which
				// fitLayoutItem casts.
				layoutScratch.addView(itemView);
				
				itemView = fitLayoutItem(itemView);
				// The scratch step finds cells by this tag, so j must match the model index.
				itemView.setTag("cell_" + j);
				if (j >= totalCount) {
					itemView.setVisibility(View.INVISIBLE);
				} else {
					setScratchData(itemView, j);
				}
			}
			table.addView(layoutScratch, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
	}
	
	private View fitLayoutItem(View view) {
		double baseWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		TableRow.LayoutParams itemParams = (TableRow.LayoutParams)view.getLayoutParams();
		// Cell size follows the screen width: 720 px gives an 85 x 96 cell with a 2 px margin.
		itemParams.width = (int) (baseWidth * 0.1188);
		itemParams.height = (int) (baseWidth * 0.1344);
		int itemMargin = (int)(baseWidth * 0.003);
		itemParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
		view.setLayoutParams(itemParams);
		
		ImageView itemThumb = (ImageView)view.findViewById(R.id.i_img_itemthumb);
		FrameLayout.LayoutParams itemThumbParams = (FrameLayout.LayoutParams)itemThumb.getLayoutParams();
		itemThumbParams.width = (int) (baseWidth * 0.11);
		itemThumbParams.height = (int) (baseWidth * 0.106);
		itemThumb.setLayoutParams(itemThumbParams);
		
		View scratch = view.findViewById(R.id.i_view_scratch);
		FrameLayout.LayoutParams scratchParams = (FrameLayout.LayoutParams)scratch.getLayoutParams();
		// The scratch overlay copies the cell size so the animation covers the whole cell.
		scratchParams.width = itemParams.width;
		scratchParams.height = itemParams.height;
		scratch.setLayoutParams(scratchParams);
		
		return view;
	}
	
	
	private void fitLayout() {
		// Every size is a fixed fraction of the screen width, so the dialog keeps its proportions
		// on every display.
		double baseWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		ImageView ivBG = (ImageView)findViewById(R.id.i_img_bg);
		FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams)ivBG.getLayoutParams();
		ivParams.width = (int) (baseWidth * 0.9375);
		ivParams.height = (int) (baseWidth * 1.2813);
		ivBG.setLayoutParams(ivParams);
		
		ImageView imageView = (ImageView)findViewById(R.id.i_img_complete);
		FrameLayout.LayoutParams completeParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
		completeParams.width = (int) (baseWidth * 0.9344);
		completeParams.height = (int) (baseWidth * 0.65);
		imageView.setLayoutParams(completeParams);
		
		RecyclableButton closeButton = (RecyclableButton)findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
		p.width = (int) (baseWidth * 0.1125);
		p.height = (int) (baseWidth * 0.1219);
		closeButton.setLayoutParams(p);
		closeButton.setBackground(0, R.drawable.btn_pop_close_on, R.drawable.btn_pop_close_off, 0);
	}
	
	/**
	 * Uses setBackground on Jelly Bean and later, and the older setBackgroundDrawable otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public static View setBackground(View view, Drawable drawable){
		if(Util.hasJellyBean()){
			view.setBackground(drawable);
		}else{
			view.setBackgroundDrawable(drawable);
		}

		return view;
	}
	
	private void setScratchData(View parent, int position) {
	}
	
	/**
	 * Timer runs tasks on its own thread, so run posts back through a Handler bound to the thread
	 * that created the task, which is the one running doNextEffect.
	 */
	private class DelayTimerTask extends TimerTask {
		private Handler handler = new Handler();
		public DelayTimerTask() {
		}
		
		@Override
		public void run() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Cleared before advancing so the next timed step does not cancel a timer that
					// has already fired.
					mTimer = null;
					doNextEffect();
				}
			});
		}
	}

	
}
