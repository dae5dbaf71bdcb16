/*
 * Builds a vertical popup with a BubbleProgressBar on top and, below it, a frame holding a
 * two-image background row with three MenuIcon buttons laid over it. setMenuIcons fills or hides
 * the three slots. A click on a slot not flagged disabled reports the current dialog id, the slot
 * index and the stored object to the registered listener. showProgress starts a one-second Handler
 * loop that advances the bar and the remaining-time label. When the count reaches zero, the loop
 * turns the first button into a harvest button and switches the dialog id, so later clicks report
 * the completed state.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.SoundEffectManager;

public class AvatarInterfacePopup extends LinearLayout {

	public static final int BASE_BUTTON_PADDING = 8;
	public static final int MAX_BUTTON_COUNT = 3;
	public static final float ITEM_WIDTH = 52f;
	public static final float BUBBLE_HEIGHT = 93f;
	/**
	 * Opaque ARGB color applied to every button label.
	 */
	private static final int MENU_TEXT_COLOR = 0xFF816333;

	public static final double FONT_RATE = 0.039;
	
	/**
	 * Second child of the frame; its three MenuIcon children are addressed by index 0 to 2
	 * throughout, so their order must not change.
	 */
	private LinearLayout buttons;
	private BubbleProgressBar progress;
	private OnMenuClickListener mOnMenuClickListener;

	public interface OnMenuClickListener {
		public void onMenuClick(JNIInterface.ALSL_DIALOG_ID did, int cmd, Object iosObject);
	}

	private JNIInterface.ALSL_DIALOG_ID mPopupId;
	/**
	 * Handed back unchanged with every menu click; this class never reads it.
	 */
	private Object iosObject;

	/**
	 * Posted by setMenuIcons to run later on the UI thread. It takes this view's child 1 (the
	 * frame) and sets the width of the frame's first child, the two-image row, to the frame's
	 * measured width, so it depends on the child order built in the constructor.
	 */
	private Runnable relayout = new Runnable() {

		@Override
		public void run() {
			FrameLayout fl = (FrameLayout)AvatarInterfacePopup.this.getChildAt(1);
	        LinearLayout buttons = (LinearLayout)fl.getChildAt(0);
	        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) buttons.getLayoutParams();
	        rllp.width = fl.getMeasuredWidth();
	        buttons.setLayoutParams(rllp);
		}
	};
	


	////////////////////////////////////////////
	//구입시간,생장시간 위한  시간  처리 타이머
	////////////////////////////////////////////
	private int maxSeconds;
	/**
	 * curSeconds and maxSeconds drive the bar; progressSecondsLeft counts the ticks still to run,
	 * and reaching 0 ends the loop.
	 */
	private int curSeconds;
	private int progressSecondsLeft;
	
	/**
	 * Each message with what 1 is one tick. Until progressSecondsLeft is 0, a tick shows the
	 * remaining time, counts one second down and reschedules itself 1000 ms later. Example:
	 * showProgress(90, 100) gives ten ticks showing 10s, 9s … 1s, and the eleventh tick fills the
	 * bar and marks completion. The Handler is bound to the looper of the thread that constructs
	 * the popup.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setMax(maxSeconds);
			progress.setProgress(curSeconds);
			
			if(progressSecondsLeft == 0) {
				//완성
				MenuIcon mi = (MenuIcon) buttons.getChildAt(0);
				// Only slot 0 is rewritten, and mPopupId changes, so a later click on slot 0
				// reports ROOM_PLANT_COMPLETE with cmd 0.
				mi.setMenuData(R.drawable.btn_ip_plant_comp_harvest_x, getContext().getString(R.string.l_harvest), 0);
				mPopupId = JNIInterface.ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE;
				progress.setRightText("complete!");
				progress.setRightTextGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			} else {
				progress.setRightText(setGrowTime(maxSeconds, curSeconds));
				progressSecondsLeft--;
				curSeconds++;
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
	
	public AvatarInterfacePopup(Context context, JNIInterface.ALSL_DIALOG_ID did, Object iosObject) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		mPopupId = did;
		this.iosObject = iosObject;

		Resources res = context.getResources();
		Drawable pbb = res.getDrawable(R.drawable.wbg_grow_progress_bg);
		Drawable pbl = res.getDrawable(R.drawable.wbg_grow_progress_l);
		Drawable pbc = res.getDrawable(R.drawable.wbg_grow_progress_c);
		Drawable pbr = res.getDrawable(R.drawable.wbg_grow_progress_r);		

		progress = new BubbleProgressBar(context, 4, 0, 0, pbb, pbl, pbc, pbr);
		progress.setRightTextSize(8f);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// Added first, so the progress bar is child 0 of this layout and the frame is child 1,
		// which relayout relies on.
		addView(progress, params);

		FrameLayout fl = new FrameLayout(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		addView(fl, params2);
		
		//fl의 0번째 칠드런
		//아래프레임 2개이미지.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl.addView(ll, rllp);
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.bgi_ip_left);
		// Both images share one params object with width 0 and weight 0.5, so each takes half the
		// row; the height is a fixed share of screen width, about 316 px on a 1080 px screen.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				0, (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.2938));
		llp.weight = 0.5f;
		ll.addView(iv, llp);
		ImageView iv1 = new ImageView(context);
		iv1.setBackgroundResource(R.drawable.bgi_ip_right);
		ll.addView(iv1, llp);

		//fl의 1번째 칠드런
		//위젯을 담고있는 버튼들
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		// Padding on every side scales with screen width, for example 33 px on a 1080 px screen.
		int p = (int)(PC_Variables.getDisplayMetrics( null ).screenWidth * 0.031);
		buttons.setPadding(p,p,p,p);

		fl.addView(buttons, flp);

		for (int i = 0; i < MAX_BUTTON_COUNT; i++) {
			final int index = i;
			MenuIcon button = new MenuIcon(context);
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttons.addView(button, blp);
			// Ids are offset from dialog_menu_button1 by the slot index.
			button.setId(R.id.dialog_menu_button1 + i);
			button.setTextColor(MENU_TEXT_COLOR);
			
			if(did == JNIInterface.ALSL_DIALOG_ID.ROOM_GROW_PLANT || did == JNIInterface.ALSL_DIALOG_ID.ROOM_PLANT_COMPLETE) {
				// Text size is in pixels derived from screen width: on 1080 px, the plant dialogs
				// get 1080 × 0.039 × 0.9 ≈ 37 px and all other dialogs ≈ 33 px with 0.8.
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 0.9));
				button.setTextScale(0.9f);
			} else {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 0.8));
				button.setTextScale(1.0f);
			}
			
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sound plays on every click, even with no listener or a disabled slot.
					// index is captured per slot, so cmd is 0, 1 or 2, while mPopupId is read at
					// click time and so reflects a finished timer.
					SoundEffectManager.getInstance().playSoundEffects(0);
					if (mOnMenuClickListener == null)
						return;
					MenuIcon bt = (MenuIcon) buttons.getChildAt(index);
					if(!bt.disabled) {
						mOnMenuClickListener.onMenuClick(mPopupId, index, iosObject);
					}
				}
			});
		}
	}

	/**
	 * Each argument fills the slot at the same position, and null hides that slot with GONE so the
	 * remaining buttons close up. The disabled flag copied here is what the click handler checks.
	 * relayout is posted rather than run at once, so it reads the frame width later on the UI
	 * thread.
	 */
	public void setMenuIcons(MenuIcon.MenuIconData data, MenuIcon.MenuIconData data2, MenuIcon.MenuIconData data3) {
		MenuIcon mi1 = (MenuIcon) buttons.getChildAt(0);
		if(data != null) {
			mi1.setMenuData(data,data.count);
			mi1.setVisibility(View.VISIBLE);
			mi1.disabled = data.disabled;
		} else {
			mi1.setVisibility(View.GONE);
		}
		
		MenuIcon mi2 = (MenuIcon) buttons.getChildAt(1);
		if(data2 != null) {
			DebugManager.printLog("setMenuIcons.... data2? " + data2.count);
			mi2.setMenuData(data2,data2.count);
			mi2.setVisibility(View.VISIBLE);
			mi2.disabled = data2.disabled;
		} else {
			mi2.setVisibility(View.GONE);
		}
		
		MenuIcon mi3 = (MenuIcon) buttons.getChildAt(2);
		if(data3 != null) {
			mi3.setMenuData(data3,data3.count);
			mi3.setVisibility(View.VISIBLE);
			mi3.disabled = data3.disabled;
		} else {
			mi3.setVisibility(View.GONE);
		}
		
		post(relayout );
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mOnMenuClickListener = listener;
	}
	
	////////////////////////////////////////
	////////////////////////////////////////
	//현황판 - 시간을 보여줌	
	////////////////////////////////////////
	////////////////////////////////////////
    public void showProgress(int curSeconds, int maxSeconds) {
    	// Clamping at 0 means a curSeconds at or past maxSeconds completes on the first tick.
    	// Queued ticks are removed first, so a repeated call restarts the one loop instead of
    	// adding a second; the first tick is sent without delay.
    	this.maxSeconds = maxSeconds;
    	this.curSeconds = curSeconds;
    	progressSecondsLeft = Math.max(0, this.maxSeconds-this.curSeconds);
    	
		progress.setRightText(setGrowTime(this.maxSeconds, this.curSeconds));
		timerHandler.removeMessages(1);
		timerHandler.sendEmptyMessage(1);
		
		progress.setVisibility(View.VISIBLE);		
    }
    
    public void hideProgress() {
    	// Only hides the bar; the timer keeps ticking and can still switch the first button to
    	// harvest.
    	progress.setVisibility(View.GONE);
    }
    
    /**
     * Changes the view's enabled state only; the disabled flag that the click handler checks is
     * left as setMenuIcons set it.
     */
    public void enableButton(int index, boolean enabled) {
    	MenuIcon mi = (MenuIcon) buttons.getChildAt(index);
    	mi.setEnabled(enabled);
    }
    
    @Override
    public void finalize() {
    	timerHandler.removeMessages(1);
    }
    
  	/**
  	 * Remaining time is maxSeconds minus curSeconds, with a negative curSeconds taken as 0 and the
  	 * result clamped at 0.
  	 * For example, 3725 gives "1h02m05s", 125 gives "2m 5s" (%2d pads with a space), 45 gives
  	 * "45s" and 0 gives "".
  	 */
  	public String setGrowTime(int maxSeconds, int curSeconds) {
  		int targetTime = (maxSeconds-(curSeconds<0 ? 0:curSeconds));
  		if(targetTime <= 0) {
  			targetTime = 0;
  		}
  		
  		// Example 3725: 3725 / 3600 gives 1 hour, and the remainder 125 gives 2 minutes and 5
  		// seconds.
  		int hour = (targetTime / 3600);
  		int minute = (targetTime % 3600) / 60;
  		int second = targetTime % 60;

  		if (hour > 0 ) {
  			return String.format(Locale.getDefault(), "%dh%02dm%02ds", hour, minute, second);
  		} else if (minute > 0 ) {
  			return String.format(Locale.getDefault(), "%dm%2ds",minute, second);
  		} else if(second == 0) {
  			return "";
  		} else {
  			return String.format(Locale.getDefault(), "%ds",second);
  		}
	}
}
