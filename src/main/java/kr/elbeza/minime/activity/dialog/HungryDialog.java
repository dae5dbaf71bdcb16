/*
 * Shows the avatar's stomach (fullness) level, the countdown to the next regenerated point, and
 * rows for recovering it with dona, food or an ad video. The constructor inflates the layout and
 * sizes every view from the screen width. prepare reads the stomach data from the
 * PocketColonyDirector singleton, derives the current level with updateNowStomach, fills in the
 * gauge, text and buttons, and starts a one-second timer while the stomach is not full. Each tick
 * posts a refresh back through a Handler, and the timer stops once the level reaches the maximum.
 * If the stomach data is missing, either in prepare or on a tick, the timer is cancelled,
 * doRestart runs and the dialog is dismissed.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.startup.ActivityParamsM;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.view.BubbleProgressBar2;

public class HungryDialog extends AbstractCommonDialog {
	/**
	 * Kept for building the confirmation NotificationDialog and for the cast to AvatarActivity
	 * when an ad video is started.
	 */
	private Context context;

	/**
	 * Server stomach value plus the points regenerated since the base time. It is clamped to the
	 * maximum by prepare and by the timer task, not by updateNowStomach.
	 */
	private int now_stomach;

	/**
	 * Minutes and seconds left until the next point, recomputed by every updateNowStomach call.
	 */
	private int now_regenerate_rest_m;
	private int now_regenerate_rest_s;
	private int max_stomach;

	/**
	 * A daemon Timer, created in prepare only when this is null, and set back to null whenever it
	 * is cancelled.
	 */
	private Timer mTimer;
	/**
	 * saved and cost are compared both when the dona button is wired in prepare and again inside
	 * fullClicker_listener.
	 */
	private int saved; 															// 소지도나
	private boolean full; 														// 위장 포화 여부
	private int cost; 															// 위장포만도 회복 도나
	/**
	 * Pixels per design unit per pixel of screen width; it equals 1/640, so a 640 px wide screen
	 * gets 1 px per unit. At 1080 px the unit is 1.6875, and the title at 34 units becomes (int)
	 * 57.375 = 57 px.
	 */
	public static final double FONT_RATE = 0.0015625;

	/**
	 * True while the countdown timer is expected to run. The tick that first sees a full stomach
	 * clears it, so the stop branch runs only once.
	 */
	boolean timerflg=true;
	
	
	/**
	 * setContentView must come before fitLayout, because fitLayout looks up and resizes views from
	 * the inflated layout. The close and food buttons are handed to the base class through
	 * registerButtons.
	 */
	public HungryDialog(Context context) {
		super(context);
		this.context = context;
		// get layout
		setContentView(R.layout.pop_hungry);
		
		// 창의 크기 계산
		fitLayout();
		registerButtons(R.id.i_btn_close, R.id.i_btn_food);
	}

	@Override
	public void prepare(Bundle bundle) {
		// With no bundle, the dialog keeps only the sizes set in the constructor and shows no
		// stomach data.
		if(bundle == null) {
			return;
		}
		super.prepare(bundle);

		PocketColonyDirector pcd = PocketColonyDirector.getInstance();
		StomachVo stomachVo = pcd.getStomach();
		
		// With no stomach data, any running timer is stopped first so no tick fires after
		// doRestart and dismiss.
		if(stomachVo == null) {
			if(mTimer != null) {
				timerTask = null;
				mTimer.cancel();
				mTimer = null;
			}
			doRestart();
			dismiss();
		} else {
			BubbleProgressBar2 hungry_gauge = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
			TextView stomach_str = (TextView) findViewById(R.id.i_txt_stomach);
			TextView now_regenerate_rest_str = (TextView) findViewById(R.id.i_txt_rest_time);
		
			// Fills now_stomach, max_stomach and the countdown fields. If the computed elapsed
			// time is negative, the fields keep their previous values, which are zero on a fresh
			// dialog.
			updateNowStomach(stomachVo);

			// 현재 홧긴 위장에 의한 화면 처리
			if (now_stomach >= stomachVo.getStomachMax()) {
				// 이미 위장이 가득 참
				now_stomach = stomachVo.getStomachMax();
				max_stomach = stomachVo.getStomachMax();
				// Full: the countdown row is hidden but keeps its space (INVISIBLE), and no timer
				// is started.
				LinearLayout llay = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest);
				llay.setVisibility(View.INVISIBLE);
				
				timerflg = false;
			} else {
				max_stomach = stomachVo.getStomachMax();
				// Each field is padded to two digits, so 3 min 5 s is passed to the format as "03"
				// and "05".
				now_regenerate_rest_str.setText(getString(R.string.f_hungry_regenerate_rest, String.format(Locale.getDefault(), "%02d", now_regenerate_rest_m), String.format(Locale.getDefault(), "%02d", now_regenerate_rest_s)));
				LinearLayout llay = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest);
				llay.setVisibility(View.VISIBLE);
				
				timerflg = true;
				// 아직 가득 차지 않은 상태임
				if (mTimer == null) {
					mTimer = new Timer(true);
					timerTask = new MyTimerTask();
					mTimer.schedule(timerTask, 0, 1000);
				}
			}
			// 위장 텍스트
			stomach_str.setText(now_stomach + "/" + stomachVo.getStomachMax());

			// 위장 상태 바
			hungry_gauge.setMax(stomachVo.getStomachMax());
			hungry_gauge.setProgress(now_stomach);

			// Compares the raw server value, not now_stomach. A stomach shown as full only through
			// regeneration can therefore still leave full false.
			full = (stomachVo.getStomach() == stomachVo.getStomachMax());
			saved = pcd.getTotalDona();
			// 기타 데이터 설정
			ActivityParamsM ap = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams;
			// Recovery price in dona, read from the startup parameters. It is also inserted into
			// the dona row's label.
			cost = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.stomach_recovery;
			((TextView)findViewById(R.id.i_txt_with_dona)).setText(getString( R.string.f_heal_with_dona_long, cost ));

			Button fullClicker;

			// When full, or when cost > saved, the button goes to fullClicker_listener, which only
			// shows a notice. Otherwise the button is registered with the base class like the
			// close and food buttons.
			if (full == true) {
				// 이미 만땅! (도나소비X)
				fullClicker = (Button)findViewById(R.id.i_btn_heal_with_dona);
				fullClicker.setOnClickListener(fullClicker_listener);
			} else {
				// 도나부족
				if( cost > saved) {
					fullClicker = (Button)findViewById(R.id.i_btn_heal_with_dona);
					fullClicker.setOnClickListener(fullClicker_listener);
				} else {
					registerButtons(R.id.i_btn_heal_with_dona);
				}
			}
			
			((Button)findViewById(R.id.i_btn_ad)).setOnClickListener(advertiseClick);
			
			// 레이아웃 작업
			PC_Variables.DisplayMetrics m = PC_Variables.getDisplayMetrics(null);
			// Every size below is a fraction of this screen width, matching the scheme used in
			// fitLayout.
			int layWidth = m.screenWidth;
			
			// The ad row is shown only with pocket TV on, no shop rental, the stomach's show flag
			// set, and now_stomach below 10. It needs a taller popup: at a 1080 px width the popup
			// is 1036×1061 instead of 1036×867.
			if(PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv &&
				!PocketColonyDirector.getInstance().isShopRental &&
				PocketColonyDirector.getInstance().getStomach().getIsPocketTvShow()) {

				if(now_stomach < 10) {
					((RelativeLayout)findViewById(R.id.i_lay_cure_by_ad)).setVisibility(View.VISIBLE);

					// 전체 사이즈
					FrameLayout pop_hungry_lay = (FrameLayout) findViewById(R.id.i_lay_pop_hungry);
					FrameLayout.LayoutParams layP = (FrameLayout.LayoutParams)pop_hungry_lay.getLayoutParams();
					layP.width = (int) (layWidth * 0.9595);
					layP.height = (int) (layWidth * 0.9831);
					pop_hungry_lay.setLayoutParams(layP);

					FrameLayout.LayoutParams layP2 = (FrameLayout.LayoutParams)findViewById(R.id.i_lay_content).getLayoutParams();
					layP2.width = (int) (layWidth * 0.9219);
					layP2.height = (int) (layWidth * 0.955);
					((FrameLayout)findViewById(R.id.i_lay_content)).setLayoutParams(layP2);

					ImageView view = (ImageView) findViewById(R.id.i_img_bg);

					view.setBackgroundResource(R.drawable.onaka_popup_waku_ad);
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
					// The background image is kept the same size as the content frame, so the
					// ad-version frame drawable fills it.
					param.width = layP2.width;
					param.height = layP2.height;
					view.setLayoutParams(param);
				} else {
					// 전체 사이즈
					FrameLayout pop_hungry_lay = (FrameLayout) findViewById(R.id.i_lay_pop_hungry);
					FrameLayout.LayoutParams layP = (FrameLayout.LayoutParams)pop_hungry_lay.getLayoutParams();
					layP.width = (int) (layWidth * 0.9595);
					layP.height = (int) (layWidth * 0.8031);
					pop_hungry_lay.setLayoutParams(layP);

					FrameLayout.LayoutParams layP2 = (FrameLayout.LayoutParams)findViewById(R.id.i_lay_content).getLayoutParams();
					layP2.width = (int) (layWidth * 0.9219);
					layP2.height = (int) (layWidth * 0.775);
					((FrameLayout)findViewById(R.id.i_lay_content)).setLayoutParams(layP2);
					((RelativeLayout)findViewById(R.id.i_lay_cure_by_ad)).setVisibility(View.GONE);

					ImageView view = (ImageView) findViewById(R.id.i_img_bg);

					view.setBackgroundResource(R.drawable.bgi_cure_onaka);
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
					param.width = layP2.width;
					param.height = layP2.height;
					view.setLayoutParams(param);
				}
			} else {
				// 전체 사이즈
				FrameLayout pop_hungry_lay = (FrameLayout) findViewById(R.id.i_lay_pop_hungry);
				// Same compact sizing as the branch above, used whenever the pocket TV conditions
				// are not all met.
				FrameLayout.LayoutParams layP = (FrameLayout.LayoutParams)pop_hungry_lay.getLayoutParams();
				layP.width = (int) (layWidth * 0.9595);
				layP.height = (int) (layWidth * 0.8031);
				pop_hungry_lay.setLayoutParams(layP);

				FrameLayout.LayoutParams layP2 = (FrameLayout.LayoutParams)findViewById(R.id.i_lay_content).getLayoutParams();
				layP2.width = (int) (layWidth * 0.9219);
				layP2.height = (int) (layWidth * 0.775);
				((FrameLayout)findViewById(R.id.i_lay_content)).setLayoutParams(layP2);
				((RelativeLayout)findViewById(R.id.i_lay_cure_by_ad)).setVisibility(View.GONE);

				ImageView view = (ImageView) findViewById(R.id.i_img_bg);

				view.setBackgroundResource(R.drawable.bgi_cure_onaka);
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
				param.width = layP2.width;
				param.height = layP2.height;
				view.setLayoutParams(param);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through closeClicker, so it logs the same analytics event as a tap. It is
		// ignored while the close button is missing or disabled.
		View v = findViewById(R.id.i_btn_close);
		if(v != null && v.isEnabled()) {
			closeClicker.onClick(v);
		}
	}

	// 여기서 중요한 것은 어떤 해상도든 같게나오게 calculate 해줘야 함. 
	private void fitLayout() {
		// Sizes, margins and text sizes all scale with the screen width; at 720 px, for example,
		// the popup is (int) 690.84 × (int) 578.232 = 690×578.
		PC_Variables.DisplayMetrics m = PC_Variables.getDisplayMetrics(null);
		int layWidth = m.screenWidth;
		
		// 전체 사이즈
		FrameLayout.LayoutParams layParam;
		FrameLayout pop_hungry_lay = (FrameLayout) findViewById(R.id.i_lay_pop_hungry);
		layParam = (FrameLayout.LayoutParams)pop_hungry_lay.getLayoutParams();
		layParam.width = (int) (layWidth * 0.9595);
		layParam.height = (int) (layWidth * 0.8031);
		pop_hungry_lay.setLayoutParams(layParam);
		
		// This local variable shadows the closeClicker listener field. Its computed width is
		// reused below as the knife image height.
		Button closeClicker = (Button)findViewById(R.id.i_btn_close);

		FrameLayout.LayoutParams closeParam = (FrameLayout.LayoutParams) closeClicker.getLayoutParams();
		closeParam.width = (int) (layWidth * 0.1125);
		closeParam.height = (int) (layWidth * 0.1219);
		closeClicker.setLayoutParams(closeParam);

		ImageView bg = (ImageView)findViewById(R.id.i_img_bg);
		FrameLayout.LayoutParams bgParam = (FrameLayout.LayoutParams)bg.getLayoutParams();
		int param_width = (int) (layWidth * 0.9219);
		int param_height = (int) (layWidth * 0.775);
		bgParam.width = param_width;
		bgParam.height = param_height;
		bg.setLayoutParams(bgParam);
		
		
		// The content frame gets exactly the background image's size, so the two layers overlap
		// completely.
		FrameLayout.LayoutParams bgParam2;
		FrameLayout lay = (FrameLayout)findViewById(R.id.i_lay_content);
		bgParam2 = (FrameLayout.LayoutParams)lay.getLayoutParams();
		bgParam2.width = param_width;
		bgParam2.height = param_height;
		lay.setLayoutParams(bgParam2);
		
		// Title
		TextView tittle = (TextView)findViewById(R.id.i_txt_title);
		FrameLayout.LayoutParams tittleParam = (FrameLayout.LayoutParams) tittle.getLayoutParams();
		tittleParam.setMargins(0, (int) (layWidth * 0.043), 0, 0);
		tittle.setLayoutParams(tittleParam);
		// 글자 크기는 화면 폭에 비례한 픽셀 값
		double fontRate = FONT_RATE * layWidth;
		tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 34));



		// Hungry Layout 
		LinearLayout hunger_lay = (LinearLayout) findViewById(R.id.i_lay_energy_bar_area);	
		FrameLayout.LayoutParams hunger_laypa = (FrameLayout.LayoutParams) hunger_lay.getLayoutParams();
		hunger_laypa.setMargins(0, (int) (layWidth * 0.1938), 0, 0);
		hunger_lay.setLayoutParams(hunger_laypa);

		// Knifer
		ImageView knifer = (ImageView) findViewById(R.id.i_img_knife);
		LinearLayout.LayoutParams knifer_layparam = (LinearLayout.LayoutParams) knifer.getLayoutParams();
		knifer_layparam.width = (int) (layWidth * 0.1156);
		// The knife height is tied to the close button width rather than to a factor of its own.
		knifer_layparam.height = closeParam.width;
		knifer.setLayoutParams(knifer_layparam);
		
		// Food and Energybar
		LinearLayout content_layout = (LinearLayout) findViewById(R.id.i_lay_energy_bar);
		LinearLayout.LayoutParams content_layoutparam = (LinearLayout.LayoutParams) content_layout.getLayoutParams();
		content_layoutparam.setMargins((int) (layWidth * 0.01), (int) (layWidth * 0.02), 0, 0);
		content_layout.setLayoutParams(content_layoutparam);

		// Energy bar
		BubbleProgressBar2 energybar = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
		LinearLayout.LayoutParams energybar_param = (LinearLayout.LayoutParams) energybar.getLayoutParams();
		energybar_param.width = (int) (layWidth * 0.5581);
		energybar_param.height = (int) (layWidth * 0.0542);
		energybar.setLayoutParams(energybar_param);
		// The pixel width is passed to the bar itself as well as to its layout params.
		energybar.setBarWidth(energybar_param.width);

		LinearLayout regenerate_layout = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest); 
		FrameLayout.LayoutParams regenerate_layoutparam = (FrameLayout.LayoutParams) regenerate_layout.getLayoutParams();
		regenerate_layoutparam.setMargins((int) (layWidth * 0.01), 0, 0, 0);
		regenerate_layout.setLayoutParams(regenerate_layoutparam);
		
		TextView regenerate_txt = (TextView) findViewById(R.id.i_txt_rest_time_label);
		regenerate_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 22));
		
		TextView realTime_txt = (TextView) findViewById(R.id.i_txt_rest_time);					// 라스트 타임
		realTime_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 22));
		
		// 위장 텍스트
		TextView stomach_txt = (TextView) findViewById(R.id.i_txt_stomach);
		FrameLayout.LayoutParams stomach_txtparam = (FrameLayout.LayoutParams) stomach_txt.getLayoutParams();
		stomach_txtparam.setMargins(0, 0, (int) (layWidth * 0.01), 0);
		stomach_txt.setLayoutParams(stomach_txtparam);
		stomach_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 22));
		
		RelativeLayout with_dona_lay = (RelativeLayout)findViewById(R.id.i_lay_cure_by_dona);
		LinearLayout.LayoutParams with_dona_laypa = (LinearLayout.LayoutParams) with_dona_lay.getLayoutParams();
		// The dona, food and ad rows share the same height (0.18 of the width) and the same side
		// padding, so the three options line up.
		with_dona_laypa.height = (int) (layWidth * 0.18);

		with_dona_lay.setLayoutParams(with_dona_laypa);
		with_dona_lay.setPadding((int) (layWidth * 0.07), 0, (int) (layWidth * 0.07), 0);


		ImageView with_dona_imgView = (ImageView) findViewById(R.id.i_img_cure_dona);
		RelativeLayout.LayoutParams with_dona_imgViewparam = (RelativeLayout.LayoutParams) with_dona_imgView.getLayoutParams();
		with_dona_imgViewparam.width = (int) (layWidth * 0.1375);
		with_dona_imgViewparam.height = (int) (layWidth * 0.1406);
		with_dona_imgView.setLayoutParams(with_dona_imgViewparam);
				
		TextView with_dona = (TextView) findViewById(R.id.i_txt_with_dona);
		with_dona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 28));
		
		Button with_dona_btn = (Button)findViewById(R.id.i_btn_heal_with_dona);
		RelativeLayout.LayoutParams with_dona_btnparam = (RelativeLayout.LayoutParams) with_dona_btn.getLayoutParams();
		with_dona_btnparam.width = (int) (layWidth * 0.2344);
		with_dona_btnparam.height = (int) (layWidth * 0.1281);

		with_dona_btn.setLayoutParams(with_dona_btnparam);
		
		RelativeLayout by_food_lay = (RelativeLayout)findViewById(R.id.i_lay_cure_by_food);
		LinearLayout.LayoutParams by_food_laypa = (LinearLayout.LayoutParams) by_food_lay.getLayoutParams();
		by_food_laypa.height = (int) (layWidth * 0.18);
		by_food_lay.setLayoutParams(by_food_laypa);
		by_food_lay.setPadding((int) (layWidth * 0.07), 0, (int) (layWidth * 0.07), 0);
		
		ImageView by_food_imgView = (ImageView) findViewById(R.id.i_img_cure_food);
		RelativeLayout.LayoutParams by_food_imgViewparam = (RelativeLayout.LayoutParams) by_food_imgView.getLayoutParams();
		by_food_imgViewparam.width = (int) (layWidth * 0.1375);
		by_food_imgViewparam.height = (int) (layWidth * 0.1406);
		by_food_imgView.setLayoutParams(by_food_imgViewparam);
				
		TextView by_food = (TextView) findViewById(R.id.i_txt_cure_by_food);
		by_food.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 28));
		
		Button by_food_btn = (Button)findViewById(R.id.i_btn_food);
		RelativeLayout.LayoutParams by_food_btnparam = (RelativeLayout.LayoutParams) by_food_btn.getLayoutParams();
		// The food and ad buttons copy the dona button's size instead of computing their own.
		by_food_btnparam.width = with_dona_btnparam.width;
		by_food_btnparam.height = with_dona_btnparam.height;

		by_food_btn.setLayoutParams(by_food_btnparam);

		RelativeLayout by_ad_lay = (RelativeLayout)findViewById(R.id.i_lay_cure_by_ad);
		LinearLayout.LayoutParams by_ad_laypa = (LinearLayout.LayoutParams) by_ad_lay.getLayoutParams();
		by_ad_laypa.height = (int) (layWidth * 0.18);
		by_ad_lay.setLayoutParams(by_ad_laypa);
		by_ad_lay.setPadding((int) (layWidth * 0.07), 0, (int) (layWidth * 0.07), 0);
		
		ImageView by_ad_imgView = (ImageView) findViewById(R.id.i_img_cure_ad);
		RelativeLayout.LayoutParams by_ad_imgViewparam = (RelativeLayout.LayoutParams) by_ad_imgView.getLayoutParams();
		by_ad_imgViewparam.width = (int) (layWidth * 0.1375);
		by_ad_imgViewparam.height = (int) (layWidth * 0.1406);
		by_ad_imgView.setLayoutParams(by_ad_imgViewparam);
				
		TextView by_ad = (TextView) findViewById(R.id.i_txt_cure_by_ad);
		by_ad.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontRate * 28));
		
		Button by_ad_btn = (Button)findViewById(R.id.i_btn_ad);
		RelativeLayout.LayoutParams by_ad_btnparam = (RelativeLayout.LayoutParams) by_ad_btn.getLayoutParams();
		by_ad_btnparam.width = with_dona_btnparam.width;
		by_ad_btnparam.height = with_dona_btnparam.height;

		by_ad_btn.setLayoutParams(by_ad_btnparam);

		LinearLayout listLayout = (LinearLayout)findViewById(R.id.i_lay_menulist);
		final FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams)listLayout.getLayoutParams();
		listParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// The option list starts 0.35 of the screen width below the top of its frame, under the
		// gauge area.
		listParams.setMargins(0, (int) (layWidth * 0.35), 0, 0);
		listLayout.setLayoutParams(listParams);
	}


	/**
	 * Asks for confirmation before the ad. The message shows max_stomach - now_stomach as the
	 * points to recover, using the values from the latest updateNowStomach.
	 */
	private View.OnClickListener advertiseClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// 광고 시청 확인
			NotificationDialog notiDlg = new NotificationDialog(context);
			notiDlg.prepare(NotificationDialog.makeBundle(
					"포만도 회복",
					"지금 광고를 보면 "+ (max_stomach-now_stomach) +"포만도를 회복할 수 있어요!\n광고를 보시겠어요?",
					2));

			notiDlg.show();

			// The positive button's listener is replaced after show(), so the button is looked up
			// on the dialog that is already displayed.
			notiDlg.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((AvatarActivity)context).showAdVideo(1);
					dismiss();
					notiDlg.dismiss();
				}

			});
		}

	};

	/**
	 * Logs the close event to Flurry before dismissing; the timer is left untouched here.
	 */
	private View.OnClickListener closeClicker = new View.OnClickListener() {		// 팝업닫기
		@Override
		public void onClick(View v) {
			// FlurryManager - HP 팝업 close
			FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.AVATAR_HP_POPUP_TOUCH, "close", "", "", -1);
			dismiss();
		}
	};

	private View.OnClickListener fullClicker_listener = new View.OnClickListener() { //도나버튼
		@Override
		public void onClick(View v) {
			// Reached only through the wiring in prepare. full gives the "not hungry" notice, and
			// cost > saved with full false gives the "not enough dona" notice. The notice opens
			// only while the owner activity is not finishing.
			if( full || cost <= saved ) {
				final Bundle data = NotificationDialog.makeBundle( getString( R.string.l_not_hungry), getString( R.string.m_not_hungry) );
				if( !getOwnerActivity().isFinishing() ) getOwnerActivity().showDialog( DID_NOTIFICATION, data );
			} else {
				final Bundle data = NotificationDialog.makeBundle( getString( R.string.l_not_enough_dona),getString( R.string.m_not_enough_dona), 2, 37686 );
				if( !getOwnerActivity().isFinishing() ) getOwnerActivity().showDialog( DID_NOTIFICATION, data );
			}
		}
	};


	@Override
	public void finalize() {
		if(mTimer != null) {
			timerTask = null;
			mTimer.cancel();
			mTimer = null;
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Elapsed regeneration time is the client time shifted by the offset between server time and
	 * client time at binding, minus the base time, plus past_second. For example, rate 300 and
	 * pastsec 1000 give 3 points regained, 100 s into the current cycle and 200 s left, which is 3
	 * min 20 s. Rate must be non-zero, or the long division throws ArithmeticException.
	 */
	private void updateNowStomach(StomachVo stomachVo) {
		// 기준시간이 서버 기준으로 처리되기
		long pastsec = System.currentTimeMillis()/1000 - stomachVo.getRegenerateBaseTime()-PocketColonyDirector.getInstance().getBindedClientTime()+PocketColonyDirector.getInstance().getSystemTime() + stomachVo.getPast_second();

		if(pastsec < 0) return;

		int pastsec_to_minute = (int) (pastsec % stomachVo.getRate());// 포만도 회복까지 경과된 시간(초)

		//==== 회복그래프 ui 갱신==================
		now_stomach = stomachVo.getStomach() + (int)(pastsec / stomachVo.getRate());
		max_stomach = stomachVo.getStomachMax();
		now_regenerate_rest_m = ( stomachVo.getRate() - pastsec_to_minute ) / 60;
		now_regenerate_rest_s = ( stomachVo.getRate() - pastsec_to_minute ) % 60;
	}

	// 타임 테스크
	private MyTimerTask timerTask = null;

	/**
	 * run executes on the Timer's thread. The view work is posted to a Handler created when the
	 * task is built in prepare, so it runs on that thread instead.
	 */
	private class MyTimerTask extends TimerTask {
		/**
		 * new Handler() binds to the looper of the thread constructing the task.
		 */
		private Handler handler = new Handler();

		public MyTimerTask() { }

		@Override
		public void run()  {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BubbleProgressBar2 hungry_gauge = (BubbleProgressBar2) findViewById(R.id.i_oth_energy_bar);
					TextView now_regenerate_rest_str = (TextView) findViewById(R.id.i_txt_rest_time);
					TextView stomach = (TextView) findViewById(R.id.i_txt_stomach);

					// Re-read on every tick, so updated server data is reflected without reopening
					// the dialog.
					StomachVo stomachVo = PocketColonyDirector.getInstance().getStomach();
					if(stomachVo == null) {
						if(mTimer != null) {
							timerTask = null;
							mTimer.cancel();
							mTimer = null;
						}
						doRestart();
						dismiss();
					} else {
						updateNowStomach(stomachVo);

						// 현재 홧긴 위장에 의한 화면 처리
						if (now_stomach >= stomachVo.getStomachMax()) {
							// 이미 위장이 가득 참
							now_stomach = stomachVo.getStomachMax();
							LinearLayout llay = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest);
							llay.setVisibility(View.INVISIBLE);

							//==재생성 그래프 업데이트 방지==
							//===타이머 정지후 시간갱신때문에 flg해줌===
							if(timerflg){
								timerflg = false;
								if(mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}
							}
						} else {
							// Uses the _mmss format string, unlike the one set in prepare, for the
							// live countdown.
							now_regenerate_rest_str.setText(getString(R.string.f_hungry_regenerate_rest_mmss, String.format(Locale.getDefault(),"%02d", now_regenerate_rest_m), String.format(Locale.getDefault(),"%02d", now_regenerate_rest_s)));
							LinearLayout llay = (LinearLayout) findViewById(R.id.i_lay_regenerate_rest);
							llay.setVisibility(View.VISIBLE);
						}

						// 위장 상태 바
						hungry_gauge.setProgress(now_stomach);

						// 위장 텍스트
						stomach.setText(now_stomach + "/" + stomachVo.getStomachMax());
					}
				}
			});
		}
	}
}
