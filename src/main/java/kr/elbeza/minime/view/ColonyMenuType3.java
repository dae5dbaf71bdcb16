/*
 * Builds a bottom-anchored colony menu bar: a row of five main icons, one shared row of up to five
 * sub icons that a main icon opens, a down arrow pointing at the open main icon, a collapse
 * button, and an owner name label with portrait and star-sign images. Icon data lives in two lists
 * indexed by the icon view ids, and badge, enable and icon changes write the lists first and
 * update a live icon only when it is on screen; showSubMenu reads the lists again each time it
 * opens a row. Taps go through three listeners that report choices to an OnMenuSelectedListener. A
 * linked ColonySubMenu and this bar close each other's panels through a Handler message and the
 * hideSubMenu flag, while a full-width transparent catcher closes whichever is open.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.MenuIcon.MenuIconData;

public class ColonyMenuType3
extends FrameLayout
{
	private static final String TAG = "ColonyMenuType3";
	
	/**
	 * Fraction of the screen width used as the name label's pixel text size; on a 1080 px wide
	 * screen that is 1080 * 0.039 = 42.12, truncated to 42 px.
	 */
	private static final double FONT_RATE			= 0.039;
	
	/**
	 * Both counts fix how many icon views init creates; the listeners treat each view id 0 to 4 as
	 * a list index.
	 */
	private static final int MAX_MENU_COUNT			= 5;
	private static final int MAX_SUB_MENU_COUNT		= 5;
	
	/**
	 * SC_FACTOR scales sizes laid out for a 640 px wide screen; a 1080 px screen gives 1080 / 640
	 * = 1.6875, so the 70 by 78 close button becomes 118 by 131 px.
	 */
	private double SC_FACTOR = 0;
	private double SC_WIDTH = 0;
	
	private FrameLayout planetName;
	/**
	 * Index of the main menu whose sub row is open, or -1 when no sub row is shown; every badge,
	 * icon and enable update compares against it to decide whether a live sub icon must change.
	 */
	private int mCurrentSelectedMainMenuIndex = -1;
	private LinearLayout mainMenuLayout;
	private LinearLayout subMenuLayout;
	private LinearLayout subCloser;
	
	/**
	 * isShown is true while the bar is slid up in view; the close button flips it at the start of
	 * its animation, not at the end.
	 */
	private boolean isShown;
	private boolean isNameShown;
	 
	private Button closeButton;
	
	private ColonySubMenu linkedSubMenu;
	private ImageView downArrow;
	
	/**
	 * Receives menu choices and show/hide changes; the sub icon listener checks it for null but
	 * the main icon listener and close button path do not all do so.
	 */
	private OnMenuSelectedListener mOnMenuSelectedListener = null;
	
	// 메인메뉴데이터.
	private ArrayList<MenuIconData> mMainMenulist = null;
	// 서브메뉴데이터.
	private ArrayList<ArrayList<MenuIconData>> mSubMenulist = null;
	
	private ImageCacheManager imageManager;
	
	/**
	 * Optional target that the close button notifies with the bar state read before the toggle.
	 */
	private Handler showHideHandler = null;
	public void setMainMenuShowHideHandler(Handler h)
	{
		showHideHandler = h;
	}
	/**
	 * True from the start of a slide animation until its end callback; main icon taps that open
	 * sub rows are ignored while it is set.
	 */
	private boolean now_animation = false;
	

	/**
	 * Skips drawing in the layout editor, where init has already needed a real Activity and screen
	 * metrics.
	 */
	@Override
	public void draw(Canvas canvas) {
    	if (isInEditMode()) {
    		return ;
    	}
		
		super.draw(canvas);
	}
	public ColonyMenuType3(Context context) {
		super(context);
		init(context);
	}
	
	public ColonyMenuType3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context)
				;
	}
	
	
	/**
	 * Links the sibling sub menu panel and listens for its show messages, so only one of the two
	 * panels stays open at a time.
	 */
	public void addLinkedSubMenu(ColonySubMenu targetMenu)
	{
		linkedSubMenu = targetMenu;
		
		linkedSubMenu.setActionHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				Bundle b = msg.getData();
				boolean isShown = b.getBoolean("SHOW");
				
				// When the linked panel opens, this bar's sub row is closed without telling the
				// linked panel to hide, and the full-width catcher is shown so a tap elsewhere
				// closes it; when it hides, the catcher goes away.
				if (isShown)
				{
					hideSubMenu(true);
					LayoutUtil.setWidth(LayoutType.FRAME, subCloser, (int) (640.0f * SC_FACTOR));
					subCloser.setVisibility(View.VISIBLE);
				}
				else
				{
					subCloser.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	
	/**
	 * Main icon taps: ids 2 and 4 report a choice straight away, as (2, 1) and (5, 1), and never
	 * open a sub row; these two paths run even while animating or collapsed, because the guards
	 * come after them.
	 */
	private OnClickListener mainMenuClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == 2) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				mOnMenuSelectedListener.onMenuSelected(2,1,true);
				return;
			} else if (v.getId() == 4) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				mOnMenuSelectedListener.onMenuSelected(5,1,true);
				return;
			}
				
			if (now_animation) return;
			if (!isShown) return;
			
			SoundEffectManager.getInstance().playSoundEffects(0);
				
			// The view id is the main index given in init; tapping the already open icon closes
			// its row, any other opens that icon's row in place of the current one.
			int next = v.getId();
			
			// 이전에 선택한 메뉴
			if (mCurrentSelectedMainMenuIndex == next)
			{
				hideSubMenu();
				return;
			}
			showSubMenu(next);
		}
	};
	
	/**
	 * Sub icon taps report the open main index, the tapped position and the bar-wide menuEnabled
	 * flag rather than the icon's own disabled flag.
	 */
	private OnClickListener subMenuClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			SoundEffectManager.getInstance().playSoundEffects(0);
			
			if (mOnMenuSelectedListener == null){
				return;
			}
			if (mCurrentSelectedMainMenuIndex == -1) {
				return;
			}
			int index = v.getId();
			// Ignores a position past the open row's list, e.g. index 4 on a four-item row.
			if (index >= mSubMenulist.get(mCurrentSelectedMainMenuIndex).size()) {
				return;
			};
			
			{
				mOnMenuSelectedListener.onMenuSelected(mCurrentSelectedMainMenuIndex , index, menuEnabled);
			}
 		}
	};
	
	/**
	 * Swaps a sub icon's background on press and release using a tag of the form normal path, four
	 * hash signs, pressed path; either side may be empty to keep the current image.
	 */
	private OnTouchListener subMenuTouchListener = new OnTouchListener()
	{
		
				@Override
		public boolean onTouch(View v, MotionEvent p2)
		{
			String[] split;
			if (v.getTag() != null)
			{
				// The -1 limit keeps a trailing empty part, so a tag ending in the separator still
				// yields two entries and split[1] exists.
				split = ((String) v.getTag()).split("####", -1);
				
				if (p2.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (!split[1].equals(""))
						ImageUtil.setBackgroundWithImagePath(v, split[1], getContext(), imageManager);
				}
				else if (p2.getAction() == MotionEvent.ACTION_UP)
				{
					if (!split[0].equals(""))
						ImageUtil.setBackgroundWithImagePath(v, split[0], getContext(), imageManager);
				}
			}
			
			// Redraws the row background after an icon's background swap; returning false lets the
			// click listener still receive the tap.
			subMenuLayout.getBackground().invalidateSelf();
			return false;
		}
	};
	
	/**
	 * Must run before any public call: it builds every child view in a fixed order, and later code
	 * relies on that order, on the view ids and on planetName's child positions.
	 */
	private void init(final Context context)
	{
		setClipChildren(false);
		
		// The context is cast to Activity here, so this view can only be created from an Activity
		// context.
		SC_WIDTH = PC_Variables.getDisplayMetrics((Activity)getContext()).screenWidth;
		SC_FACTOR = (double) (SC_WIDTH / 640.0f);
		
		// 배경 이미지 로더 초기화
		imageManager = ImageCacheManager.getInstance();
		
		// Transparent catcher added first so it sits beneath the menus; it spans 640 design px,
		// which scales to the full screen width, and closes the open panels when tapped outside
		// them.
		subCloser = new LinearLayout(context);
		FrameLayout.LayoutParams fll = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		fll.gravity = Gravity.LEFT;
		fll.width = (int) (640 * SC_FACTOR);
		addView(subCloser, fll);
		
		subCloser.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				hideSubMenu();
			}
		});
		
		subCloser.setVisibility(View.GONE);
		
		
		////////////////// 플래닛 이름 라벨
		_addNameLabel();
		
		////////////////// 메뉴 접기 버튼
		closeButton = new Button(context);		
		closeButton.setBackgroundResource(R.drawable.btn_menu_down_x);
		
		// The close button sits bottom right; onMeasure later raises its bottom margin by the main
		// row's height so it rests on top of the row.
		FrameLayout.LayoutParams ffl = new FrameLayout.LayoutParams((int)(70*SC_FACTOR), (int)(78*SC_FACTOR));
		ffl.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		ffl.rightMargin = (int)(10*SC_FACTOR);
		addView(closeButton, ffl);
		
		// Toggles the whole bar with a 300 ms vertical slide, updating the director's flag and the
		// listener as soon as the slide starts.
		closeButton.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0)
			{				
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				{
					// 메인 메뉴 상태를 인터페이스에 전달하기
					if (showHideHandler != null)
					{
						Bundle b = new Bundle();
						b.putBoolean("MAIN_MENU_IS_SHOWN", isShown);
						Message m = Message.obtain();
						m.setData(b);
						m.setTarget(showHideHandler);
						m.sendToTarget();
					}
				}
				
				// Opening first resets the bar's bottom margin to 0 so it is back in place, then
				// slides it up from one row height below to its resting spot.
				Animation animation = null;
				if (!isShown)
				{
					closeButton.setBackgroundResource(R.drawable.btn_menu_down_x);
					
					
					FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) getLayoutParams();
					ffl.bottomMargin = 0;
					ColonyMenuType3.this.setLayoutParams(ffl);
					planetName.setVisibility(View.VISIBLE);
					
					// With ABSOLUTE types, the two y values are pixel offsets from the view's own
					// position, so the start offset equals the main row's current height.
					animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, mainMenuLayout.getHeight(), Animation.ABSOLUTE, 0f);
					animation.setDuration(300);
					animation.setAnimationListener(new AnimationListener(){
						@Override
						public void onAnimationEnd(Animation p1)
						{
							setAnimation(null);
							now_animation = false;
						}

						@Override
						public void onAnimationRepeat(Animation p1)
						{
						}

						@Override
						public void onAnimationStart(Animation p1)
						{
						}
					});
				}
				else
				{
					// Closing slides the bar down by one row height and only at the end moves it
					// with a negative bottom margin, so the row stays off screen after the
					// animation is cleared.
					closeButton.setBackgroundResource(R.drawable.btn_menu_up_x);
					animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, mainMenuLayout.getHeight());
					animation.setDuration(300);
					animation.setAnimationListener(new AnimationListener(){
						@Override
						public void onAnimationEnd(Animation p1)
						{
							setAnimation(null);
							// A margin of minus the row height pushes the main row below the
							// parent's edge while the raised close button stays visible to reopen
							// it.
							FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) getLayoutParams();
							ffl.bottomMargin = -mainMenuLayout.getHeight();
							ColonyMenuType3.this.setLayoutParams(ffl);	
							
							planetName.setVisibility(View.GONE);
							
							now_animation = false;
						}

						@Override
						public void onAnimationRepeat(Animation p1)
						{
						}

						@Override
						public void onAnimationStart(Animation p1)
						{
						}
					});
				}
				// The flag flips before the animation finishes; now_animation then blocks sub-row
				// taps until the end callback clears it.
				isShown = !isShown;
				startAnimation(animation);
				now_animation = true;
				
				isNameShown = !isNameShown;
				// Shared state other screens can read to learn whether the main menu is open.
				PocketColonyDirector.getInstance().mainMenuOpened = isShown;
				
				if (mOnMenuSelectedListener != null)
				{
					mOnMenuSelectedListener.onMenuDisplayChanged(isShown);
				}
				
			}
		});
		
		// The bar starts open with the name label shown and no animation running.
		isShown = true;
		isNameShown = true;
		now_animation = false;
		// 메뉴 레이아웃 추가.
		mainMenuLayout = new LinearLayout(context);
		mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each main icon gets weight 0.2 in a full-width row, giving five equal columns;
		// showSubMenu's arrow math assumes this fifth-of-width spacing.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.BOTTOM;
		fl.leftMargin = (int) (12 * SC_FACTOR);
		fl.rightMargin = (int) (4 * SC_FACTOR);
		addView(mainMenuLayout, fl);
		
		// 메인 메뉴 아이콘 추가.
		for (int i=0; i<MAX_MENU_COUNT; i++)
		{
			LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lll.weight = 0.2f;
			MenuIcon mi = new MenuIcon(context, 1);
			mi.setOnClickListener(mainMenuClickListener);
		
			// The view id doubles as the main menu index read by the click listener and by every
			// index-based getChildAt call.
			mi.setId(i);
			mainMenuLayout.addView(mi, lll);
		}
		
		// 하위 메뉴 레이아웃 추가.
		subMenuLayout = new LinearLayout(context);
		
		subMenuLayout.setBackgroundResource(R.drawable.bgi_menu_sub);
		subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The sub row is fixed at 628 by 133 design px; its bottom margin is reset in showSubMenu
		// to sit just above the main row.
		fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.width = (int) (628 * SC_FACTOR);
		fl.height = (int) (133 * SC_FACTOR);
		fl.gravity = Gravity.BOTTOM;
		fl.bottomMargin = (int) (10 * SC_FACTOR);
		fl.leftMargin = (int) (6 * SC_FACTOR);
		fl.rightMargin = (int) (6 * SC_FACTOR);
		addView(subMenuLayout, fl);
		
		for (int i=0; i<MAX_SUB_MENU_COUNT; i++)
		{
			LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Only the first sub icon gets a left margin, so the row starts inset from the
			// background edge.
			if (i == 0) {
				lll.leftMargin = (int) (28 * SC_FACTOR);
			}
			
			lll.topMargin = (int) (3.6f * SC_FACTOR);
			lll.gravity = Gravity.TOP | Gravity.LEFT;
			
			// The same five sub icon views are reused for every main menu; showSubMenu refills and
			// hides them per row.
			MenuIcon mi = new MenuIcon(context, 2);
			mi.setOnClickListener(subMenuClickListener);
			mi.setOnTouchListener(subMenuTouchListener);
			mi.setId(i);
			subMenuLayout.addView(mi, lll);
		}
		// Hidden until a main icon is tapped.
		subMenuLayout.setVisibility(View.GONE);
		
		
		// 혹시 모를 때 사용할 ID 붙이기
		subMenuLayout.setId(R.id.i_sub_layout);
		
		
		// 포인트 이미지 추가.
		downArrow = new ImageView(context);
		// The arrow's left and bottom margins are set per open icon in showSubMenu.
		downArrow.setImageResource(R.drawable.bgi_menu_sub_arrow);
		FrameLayout.LayoutParams downFl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downFl.width = (int) (32f * SC_FACTOR);
		downFl.height = (int) (30f * SC_FACTOR);
		downFl.gravity = Gravity.LEFT | Gravity.BOTTOM;
		
		addView(downArrow, downFl);
		downArrow.setVisibility(View.GONE);
		
		// 메뉴 아이콘들 세팅
		_setMenuIcons(context);
	}
	
	
	
	
	//////////////////////////////////// 플래닛 이름 라벨

	private void _addNameLabel()
	{
		// Guards against building the label twice.
		if (planetName != null) return;
		
		Context context = getContext();
		
		// 플래닛 이름 라벨 추가
		planetName = new FrameLayout(context);		
		FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl2.gravity = Gravity.BOTTOM | Gravity.LEFT;
		fl2.height = (int) (150*SC_FACTOR);
		
		planetName.setPadding((int)(10* SC_FACTOR), 0, (int)(10* SC_FACTOR), 0);
		
		// Added at index 0 so the label is drawn beneath every other child; its own children are,
		// in order, the text, the portrait frame, the portrait and the star-sign image, and the
		// profile methods address them by those positions.
		addView(planetName,0,fl2);
		
		// 플래닛 이름
		TextView tv = new TextView(context);
		// Left padding of 12.5% of the screen width leaves room for the portrait drawn over the
		// text's left side.
		tv.setPadding((int) (0.125*SC_WIDTH), 0, (int) (0.03 * SC_WIDTH), 0);
		tv.setTextColor(0xFF011918);
		tv.setShadowLayer(1, 1, 1, 0xFF223D3C);
		
		// The 1 here is the full size factor; the rename paths use 0.9 to shrink long names.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_WIDTH * FONT_RATE * 1));
		tv.setMinEms(10);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(64*SC_FACTOR));
		fl.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl.leftMargin = (int)(30*SC_FACTOR);
		fl.bottomMargin = (int)(0*SC_FACTOR);
		
		planetName.addView(tv,fl);
		
		
		// 프로필 디스플레이용 듀라 프레임
		ImageView nameImage2 = new ImageView(context);	
		// Portrait frame and portrait are squares sized as fractions of screen width; on a 1080 px
		// screen they are 145 and 124 px.
		FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams((int) (0.1343*SC_WIDTH), (int) (0.1343*SC_WIDTH));
		fl4.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl4.bottomMargin = (int)(0*SC_FACTOR);
		
		planetName.addView(nameImage2,fl4);
		
		
		// 프로필 디스플레이용 프로필 그림
		PortraitView.Portrait pt = new PortraitView.Portrait(context);
		FrameLayout.LayoutParams fl7 = new FrameLayout.LayoutParams((int) (0.1156*SC_WIDTH), (int) (0.1156*SC_WIDTH));
		fl7.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl7.leftMargin = (int)(6 * SC_FACTOR);
		fl7.bottomMargin = (int)(6 * SC_FACTOR);
		planetName.addView(pt,fl7);

		
		
		// 프로필 디스플레이용 별자리
		ImageView nameImage1 = new ImageView(context);	
		// Star-sign image placed above the frame by a 56 design px bottom margin.
		FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams((int) (0.0635*SC_WIDTH), (int) (0.0625*SC_WIDTH));
		fl3.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl3.bottomMargin = (int)(56 * SC_FACTOR);
		fl3.leftMargin = (int)(50 * SC_FACTOR);
		planetName.addView(nameImage1,fl3);
		
	}	
	
	
	
	
	
	/**
	 * Fills the icon lists and paints the main icons; it must run after the main row's five views
	 * exist, since it reaches them with getChildAt.
	 */
	private void _setMenuIcons(Context context)
	{
		MenuIconData mid;
		
		// Main list order matches view ids 0 to 4.
		ArrayList<MenuIconData> mTree = new ArrayList<MenuIcon.MenuIconData>();
		mid = new MenuIconData(R.drawable.btn_menu_m1_x);
		mTree.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_m2_x);
		mTree.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_m3_x);
		mTree.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_m4_x);
		mTree.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_m5_x);
		mTree.add(mid);

		// Sub lists per main index hold 5, 4 or 5, 1, 5 and 1 entries; the second list gets its
		// fifth entry only when the startup settings enable it.
		ArrayList<ArrayList<MenuIconData>> mSubMenu = new ArrayList<ArrayList<MenuIconData>>();
		
		ArrayList<MenuIconData> mSub;
		
		mSub = new ArrayList<MenuIcon.MenuIconData>();
		mSubMenu.add(mSub);
		mid = new MenuIconData(R.drawable.btn_menu_s11_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s12_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s13_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s14_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s15_x);
		mSub.add(mid);
		

		mSub = new ArrayList<MenuIcon.MenuIconData>();
		mSubMenu.add(mSub);
		
		mid = new MenuIconData(R.drawable.btn_menu_s21_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s22_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s23_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s24_x);
		mSub.add(mid);
		
		// Reads startup data from the director, so that data must be loaded before this view is
		// created.
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.gachalist){
			mid = new MenuIconData(R.drawable.btn_menu_s25_x);
			mSub.add(mid);	
		}
		
		mSub = new ArrayList<MenuIcon.MenuIconData>();
		mSubMenu.add(mSub);
		mid = new MenuIconData(R.drawable.btn_menu_s31_x);
		mSub.add(mid);
		
		mSub = new ArrayList<MenuIcon.MenuIconData>();
		mSubMenu.add(mSub);
		mid = new MenuIconData(R.drawable.btn_menu_s41_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s42_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s43_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s44_x);
		mSub.add(mid);
		mid = new MenuIconData(R.drawable.btn_menu_s45_x);
		mSub.add(mid);

		mSub = new ArrayList<MenuIcon.MenuIconData>();
		mSubMenu.add(mSub);
		mid = new MenuIconData(R.drawable.btn_menu_s31_x);
		mSub.add(mid);
		
		// Only the icon resource, label and count are applied to main icons; disabled flags on
		// these entries are not read here.
		for (int i=0; i<mTree.size(); i++) {
			MenuIconData iconData = mTree.get(i);
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(i);
			mi.setMenuData(iconData.iconResId, iconData.label, iconData.count);
			mi.setDimmed(false);
		}

		// Any earlier list contents are replaced as a whole.
		mMainMenulist = mTree;
		mSubMenulist = mSubMenu;
	}
	
	/**
	 * Replaces one icon's data in place: a negative subIndex targets the main icon, otherwise a
	 * sub entry whose icon is repainted only if its row is open.
	 */
	public void changeMenuIcon(int mainIndex,int subIndex, MenuIconData data)
	{
		// Main indexes outside 0 to 4 are ignored; subIndex is not range checked.
		if (mainIndex < 0) return;
		if (mainIndex >= 5) return;
		
		if (subIndex < 0)
		{
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			
			// Removing then inserting at the same index keeps every other entry's position.
			mMainMenulist.remove(mainIndex);
			mMainMenulist.add(mainIndex, data);
			
			mi.setMenuData(data.iconResId, data.label, data.count);
		}
		else
		{
			// The stored entry is what showSubMenu paints the next time this row opens.
			mSubMenulist.get(mainIndex).remove(subIndex);
			mSubMenulist.get(mainIndex).add(subIndex,data);
			
			if (mCurrentSelectedMainMenuIndex == mainIndex)
			{
				MenuIcon mi = (MenuIcon) subMenuLayout.getChildAt(subIndex);
				mi.setMenuData(data.iconResId, data.label, data.count);
			}
		}
	}
	
	/**
	 * Sets a badge count for a main or sub icon; storing it in the lists lets showSubMenu repaint
	 * it when a row is reopened.
	 */
	public void setNoticeCount(int mainIndex, int subIndex, int count)
	{
		if (mainIndex < 0) return;
		if (mainIndex >= 5) return;
		
		// 0, 3, 4번 메인 메뉴는 메인 아이콘에도 뱃지 표시
		if (mainIndex == 0 || mainIndex ==  3|| mainIndex ==  4)
		{
			// For main menus 0, 3 and 4 any sub badge is also copied to the main icon, so
			// setNoticeCount(3, 1, -1) marks both sub 1 and main icon 3.
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			mi.setRibbonCount(count);
			mMainMenulist.get(mainIndex).count = count;
		}
		
		if (subIndex < 0)
		{
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			
			mi.setRibbonCount(count);
			mMainMenulist.get(mainIndex).count = count;
		}
		else
		{
			// The sub count is kept even while the row is closed; the live icon is touched only
			// when its row is open, because the five sub views are shared across rows.
			mSubMenulist.get(mainIndex).get(subIndex).count = count;
			
			if (mCurrentSelectedMainMenuIndex == mainIndex)
			{
				MenuIcon mi = (MenuIcon) subMenuLayout.getChildAt(subIndex);
				mi.setRibbonCount(count);
				
			}
		}
	}
	
	/**
	 * Replaces any earlier listener; there is only one.
	 */
	public void setOnMenuSelectedListener(OnMenuSelectedListener listener)
	{
		mOnMenuSelectedListener = listener;
	}
	
	
	/**
	 * Opens the sub row for main index next, filling the shared sub icons from that main menu's
	 * list and placing the arrow under the tapped icon.
	 */
	private void showSubMenu(int next)
	{
		mCurrentSelectedMainMenuIndex = next;
		
		// next is a view id from 0 to 4, so the matching list always exists after _setMenuIcons.
		ArrayList<MenuIconData> subMenuData = mSubMenulist.get(next);
		int subCount = subMenuData.size();
		// Icons past the list size are set GONE, so a one-item row shows a single icon.
		for (int i=0; i<MAX_SUB_MENU_COUNT; i++)
		{
			MenuIcon mIcon = (MenuIcon) subMenuLayout.getChildAt(i);
			
			if (i < subCount)
			{
				// 데이터 삽입
				MenuIconData iconData = subMenuData.get(i);
				// Bitmap paths take priority over a resource id when present; the second path is
				// the pressed image.
				if (iconData.iconResBitmapPath != null) {
					mIcon.setMenuData(iconData.iconResBitmapPath, iconData.iconResBitmapPath_on, iconData.label, iconData.count);
				} else {					
					mIcon.setMenuData(iconData.iconResId, iconData.label, iconData.count);
				}
				mIcon.setVisibility(View.VISIBLE);
				// Applies the flag stored by enableButton, so disabled entries stay disabled
				// across reopenings.
				mIcon.setEnabled( (iconData.disabled == true)?false:true );
			}
			else
			{
				// 숨기기 옵션 추가.
				mIcon.setVisibility(View.GONE);
			}
 		}
		
		// Folds the linked panel so only this sub row is open.
		if (mCurrentSelectedMainMenuIndex != -1) {
			// 하위 메뉴 접기
			linkedSubMenu.hideMenu(false);
		} else {
			linkedSubMenu.hideMenu();
		}
		
			
		subMenuLayout.setVisibility(View.VISIBLE);
		
		downArrow.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);
		
		// The main row's current height; both margins below are measured up from the bar's bottom
		// by that height.
		int height = mainMenuLayout.getHeight();
		
		FrameLayout.LayoutParams downFl = (FrameLayout.LayoutParams) downArrow.getLayoutParams();
		// Arrow x is one fifth of this view's width per column, centred for a 32 px arrow, plus 5
		// design px; on a 1080 px wide view with next = 2 that is 432 + 92 + 8 = 532 px.
		int width = (int) (getWidth()/5);
		downFl.leftMargin = (width * next) + (width-32)/2 + (int) (5 * SC_FACTOR);
		
		// Column 3 is shifted left by a further 10 design px, 16 px at factor 1.6875.
		if (next == 3) {
			downFl.leftMargin -= (int) (10 * SC_FACTOR);
		}
		
		// The arrow overlaps the main row top by 30 design px, pointing down at the open icon.
		downFl.bottomMargin = height - (int) (30 * SC_FACTOR);
		
		downArrow.setLayoutParams(downFl);
		
		
		FrameLayout.LayoutParams subFl = (FrameLayout.LayoutParams) subMenuLayout.getLayoutParams();
		// The sub row overlaps the main row by 7 design px so it sits just on top of it.
		subFl.bottomMargin = height - (int) (7 * SC_FACTOR);
		subMenuLayout.setLayoutParams(subFl);
		
		// The open icon keeps its normal image and the other four switch to their alternate image.
		for(int i=0; i< MAX_MENU_COUNT; i++) {
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(i);
			if (i == next) {
				switch (i) {
				case 0:
					mi.setBackground(R.drawable.btn_menu_m1_x);
					break;
				case 1:
					mi.setBackground(R.drawable.btn_menu_m2_x);
					break;
				case 2:
					mi.setBackground(R.drawable.btn_menu_m3_x);
					break;
				case 3:
					mi.setBackground(R.drawable.btn_menu_m4_x);
					break;
				case 4:
					mi.setBackground(R.drawable.btn_menu_m5_x);
					break;
				}
				
			} else {
				switch (i) {
				case 0:
					mi.setBackground(R.drawable.btn_menu_m1_on);
					break;
				case 1:
					mi.setBackground(R.drawable.btn_menu_m2_on);
					break;
				case 2:
					mi.setBackground(R.drawable.btn_menu_m3_on);
					break;
				case 3:
					mi.setBackground(R.drawable.btn_menu_m4_on);
					break;
				case 4:
					mi.setBackground(R.drawable.btn_menu_m5_on);
					break;
				}
				
			}
		}
		
		// Widens and shows the catcher so a tap outside closes this row.
		LayoutUtil.setWidth(LayoutType.FRAME, subCloser, (int) (640.0f * SC_FACTOR));
		subCloser.setVisibility(View.VISIBLE);
		
		// 가족아이콘만 푸쉬 아이콘 분개.
		showButton(3, 3, PocketColonyDirector.getInstance().getStartUpAuth().fam);
	}

	
	/**
	 * Collapses the bar at once with no animation; it sets isShown but, unlike the close button,
	 * sends no handler message and leaves the director flag and listener untouched.
	 */
	public boolean hideMenu()
	{			
		isShown = false;
		closeButton.setBackgroundResource(R.drawable.btn_menu_up_x);
			
		FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) getLayoutParams();
		// Negative margin of one row height moves the main row below the parent's bottom edge.
		ffl.bottomMargin = -mainMenuLayout.getHeight();
		ColonyMenuType3.this.setLayoutParams(ffl);	
		
		hideNameAndIcon();						
		return true;
	}
	
	
	
	/**
	 * Closes this sub row and also hides the linked panel.
	 */
	public boolean hideSubMenu()
	{
		return hideSubMenu(false);
	}
	
	/**
	 * Pass true when the linked panel triggered the close, so it is not told to hide while it is
	 * opening.
	 */
	public boolean hideSubMenu(boolean fromLinkedMenu)
	{		
		// The linked panel is hidden even when no sub row is open, which is how a tap on the
		// catcher closes the linked panel alone.
		if ( ! fromLinkedMenu)
		{
			linkedSubMenu.hideMenu();
		}
		
		// Returns false when no sub row was open, after the linked panel has already been handled.
		if (mCurrentSelectedMainMenuIndex == -1) return false;
		
		mCurrentSelectedMainMenuIndex = -1;
		
		downArrow.setVisibility(View.GONE);
		subMenuLayout.setVisibility(View.GONE);

		closeButton.setVisibility(View.VISIBLE);
		for(int i=0; i< MAX_MENU_COUNT; i++) {
			MenuIcon mi = (MenuIcon) mainMenuLayout.getChildAt(i);
			switch (i) {
			case 0:
				mi.setBackground(R.drawable.btn_menu_m1_x);
				break;
			case 1:
				mi.setBackground(R.drawable.btn_menu_m2_x);
				break;
			case 2:
				mi.setBackground(R.drawable.btn_menu_m3_x);
				break;
			case 3:
				mi.setBackground(R.drawable.btn_menu_m4_x);
				break;
			case 4:
				mi.setBackground(R.drawable.btn_menu_m5_x);
				break;
			}
		}
		
		subCloser.setVisibility(View.GONE);
		
		return true;
	}

	
	
	
	/**
	 * Shows the bar with a 2 design px bottom margin and the name label, without animation;
	 * isShown is left as it was.
	 */
	public boolean openMenu()
	{
		closeButton.setVisibility(View.VISIBLE);
			
		FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) getLayoutParams();
		ffl.bottomMargin = (int)(2*SC_FACTOR);
		ColonyMenuType3.this.setLayoutParams(ffl);		
		
		showNameAndIcon();						
		return true;
	}
	
	/**
	 * Moves the main row off screen and also hides the close button, so nothing remains to reopen
	 * the bar by tapping; isShown is left as it was.
	 */
	public boolean closeMenu()
	{
		closeButton.setVisibility(View.GONE);
			
		FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) getLayoutParams();
		ffl.bottomMargin = -mainMenuLayout.getHeight();
		ColonyMenuType3.this.setLayoutParams(ffl);	
		
		hideNameAndIcon();						
		return true;
	}
	
	
	
	/**
	 * Lifts the close button and name label above the main row before measuring children.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// This is the height from the previous measure pass, so it is 0 on the first pass and the
		// margins are applied from the next pass on.
		int height = mainMenuLayout.getMeasuredHeight();
		
		
		// 계산된 맨하단 메뉴의 위치를 가져옴
		
		if(height > 0)
		{
			// 메뉴버튼의 좌표를 이 만큼 위로 올려야함
			FrameLayout.LayoutParams ffl = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
			// Setting layout params during measure requests another layout, which then uses the
			// updated margins.
			ffl.bottomMargin = height;
			closeButton.setLayoutParams(ffl);
			
			FrameLayout.LayoutParams ffl2 = (FrameLayout.LayoutParams) planetName.getLayoutParams();
			ffl2.bottomMargin = height;
			planetName.setLayoutParams(ffl2);
		}
		
		// Runs after the margin changes so this pass measures with them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	//////////// 액션인터페이스
	
    public interface OnMenuSelectedListener {
    	
    	/**
    	 * 메뉴가 선택되었을 경우
    	 * 
    	 * @param mainIndex	
    	 * @param targetIndex
    	 * @param enabled
    	 */
    	void onMenuSelected(int mainIndex, int targetIndex, boolean enabled);
    	
    	/**
    	 * 메인 메뉴가 토글 되었을 경우
    	 * 
    	 * @param isShown
    	 */
    	void onMenuDisplayChanged(boolean isShown);
    	
    }
	
    
    
    //////////////////////////////////// 그 외 기능
    
    public void setFBProfilePic(final Activity activity, final String fbId) {

    	// Shows the frame and the portrait that the picture is loaded into.
    	planetName.getChildAt(1).setVisibility(View.VISIBLE);
    	// Child 1 is the portrait frame and child 2 the portrait image; both are shown for a
    	// profile picture.
    	planetName.getChildAt(2).setVisibility(View.VISIBLE);


		// Child 0 is the name text, moved right to 30 design px so it clears the portrait.
		FrameLayout.LayoutParams fl4 = (FrameLayout.LayoutParams) planetName.getChildAt(0).getLayoutParams();
		fl4.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl4.bottomMargin = (int)(2*SC_FACTOR);
		fl4.width = LayoutParams.WRAP_CONTENT;
		fl4.height = (int) (64*SC_FACTOR);
		fl4.leftMargin = (int)(30*SC_FACTOR);
		planetName.getChildAt(0).setLayoutParams(fl4);

		// Child 3 is the star-sign image, restored to its small size above the frame.
		FrameLayout.LayoutParams fl2 = (FrameLayout.LayoutParams) planetName.getChildAt(3).getLayoutParams();
		fl2.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl2.width = (int) (0.0635*SC_WIDTH);
		fl2.height = (int) (0.0625*SC_WIDTH);
		fl2.bottomMargin = (int)(56 * SC_FACTOR);
		fl2.leftMargin = (int)(50 * SC_FACTOR);
		planetName.getChildAt(3).setLayoutParams(fl2);

		// 썸네일 로드해야함
		ImageCacheManager.getInstance().getFromUrl(activity, ProfileImgUtil.getProfilePicFBUrl(fbId,"normal"), (ImageView) planetName.getChildAt(2));

		((ImageView)planetName.getChildAt(2)).setScaleType(ScaleType.CENTER_CROP);
    }
    
    /**
     * Reverses setFBProfilePic: hides the frame and portrait and moves the text and star sign back
     * to the left edge.
     */
    public void setDefaultProfilePic() {

    	// 일단 다 없앰
    	planetName.getChildAt(1).setVisibility(View.GONE);
    	planetName.getChildAt(2).setVisibility(View.GONE);


		// The text moves left to 13 design px since no portrait sits over it.
		FrameLayout.LayoutParams fl4 = (FrameLayout.LayoutParams) planetName.getChildAt(0).getLayoutParams();
		fl4.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl4.bottomMargin = (int)(2*SC_FACTOR);
		fl4.width = LayoutParams.WRAP_CONTENT;
		fl4.height = (int) (64*SC_FACTOR);
		fl4.leftMargin = (int)(13*SC_FACTOR);
		planetName.getChildAt(0).setLayoutParams(fl4);

		// The star sign grows to 11.8% of screen width and sits at the bottom left, taking the
		// portrait's place.
		FrameLayout.LayoutParams fl2 = (FrameLayout.LayoutParams) planetName.getChildAt(3).getLayoutParams();
		fl2.gravity = ( Gravity.LEFT | Gravity.BOTTOM );
		fl2.width = (int) (0.118*SC_WIDTH);
		fl2.height = (int) (0.118*SC_WIDTH);
		fl2.bottomMargin = (int)(2*SC_FACTOR);
		fl2.leftMargin = (int)(0*SC_FACTOR);
		planetName.getChildAt(3).setLayoutParams(fl2);	
    }
    
    /**
     * 네임 라벨과 아이콘 디스플레이 하기 (값 설정)
     * 
     * @param context
     */
    public void setNameAndIcon(Context context, boolean isPlanet) {
    	
    	// 디스플레이 사이즈 다시 계산
		SC_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;
		// Recomputes the scale before the padding below uses it.
		SC_FACTOR = (double) (SC_WIDTH / 640.0f);
    	
    	// 로무인지 자신의 미니미인지 고려하여 유저프로파일 결정
	  	PocketColonyDirector v = PocketColonyDirector.getInstance();
	  	// The room owner's profile supplies the star sign and decides whether any text is set at
	  	// all.
	  	ProfileM profile = v.getRoomUserProfile();
	  	TextView tv = (TextView) planetName.getChildAt(0);
	  	String nickname;
	  	  	  	
	  	// 내미니미가 로딩될 때 처리 (null체크 해야함)
	  	if(v.isMyRoom() && v.getMyUserProfile() != null) {
		  	// In the user's own room with their profile loaded, the user's own nickname is shown.
		  	nickname = v.getMyUserProfile().nickname;
		  	
	  	} else {
		  	// Otherwise the nickname may be null when no room profile is loaded, but then the text
		  	// is not set below.
		  	nickname = (profile != null) ? profile.nickname : null;
	  	}
	  	
	  	// 로드된 프로필이 있을 때만
	  	if(profile != null && tv != null)
	  	{
	  		// Text is set only when a room profile exists, even in the user's own room.
	  		tv.setText((isPlanet)?context.getString(R.string.f_menu_owner_name_planet, nickname):context.getString(R.string.f_menu_owner_name_room, nickname));
			
			// Measures with the screen width as an AT_MOST bound so the width test below sees the
			// text's natural width.
			tv.measure(MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, MeasureSpec.AT_MOST),    
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			
			// 이름이 화면 폭에 비해 너무 길면 글자 크기 축소
			if (((double)tv.getMeasuredWidth() / (double)PC_Variables.getDisplayMetrics(null).screenWidth) > 0.78)
			{
				// A name wider than 78% of the screen, over 842 px on a 1080 px screen, is set to
				// 90% of the normal size; shorter names keep whatever size was set before.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SC_WIDTH * FONT_RATE * 0.9));
			}

			((ImageView)planetName.getChildAt(1)).setImageResource(R.drawable.main_thum_frame_02);
			// 별자리 이미지 리소스는 첫 번째 별자리 리소스부터 연속으로 배치됨
			((ImageView)planetName.getChildAt(3)).setImageResource(profile.starsignid + R.drawable.ico_constellation_01 -1);
	  	}
    	
	  	// 네임 바딩 부터 색 교체작업
		if (tv != null)
		{
			// Background and padding are set whether or not a profile was found; the background
			// choice depends on whether this is the user's own room.
			tv.setBackgroundResource( (v.isMyRoom() == true) ? R.drawable.bg_namewaku_me : R.drawable.bg_namewaku_you );
			
			tv.setTextColor(0xFF011918);
			
			// Padding is set in design px, so 70 at factor 1.6875 is 118 px.
			tv.setPadding((int) (70 * SC_FACTOR), 0, (int) (20 * SC_FACTOR), 0);
		}
    }
    
    /**
     * 닉네임만 변경 시킨다.
     * 
     * @param context
     */
    public void changeNickname(Context context, boolean isPlanet, String nickname) {
	  	// Child 0 of the label is the name text; no profile lookup is done here.
	  	TextView tv = (TextView) planetName.getChildAt(0);
	  	
		// Uses the same format strings as setNameAndIcon, with the nickname passed in.
		tv.setText((isPlanet)?context.getString(R.string.f_menu_owner_name_planet, nickname):context.getString(R.string.f_menu_owner_name_room, nickname));
		
		// Same width test as setNameAndIcon; the size is only ever shrunk here, never restored.
		tv.measure(MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, MeasureSpec.AT_MOST),    
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		// 이름이 화면 폭에 비해 너무 길면 글자 크기 축소
		if (((double)tv.getMeasuredWidth() / (double)PC_Variables.getDisplayMetrics(null).screenWidth) > 0.78)
		{
			// Uses the current screen width rather than SC_WIDTH, so the shrunken size follows the
			// latest metrics.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 0.9));
		}
    }
    
    /**
     * 네임과 아이콘 숨기기
     */
    public void hideNameAndIcon() {
    	// Hides the label and its portrait and star sign as one group.
    	planetName.setVisibility(View.GONE);
    	isNameShown = false;
    }
    
    /**
     * 네임과 아이콘 보여주기
     */
    public void showNameAndIcon() {
    	// Shows the label group again; its contents are whatever was last set.
    	planetName.setVisibility(View.VISIBLE);
    	isNameShown = true;
    }
    
    /**
     * 버튼 활성화 시킨다.!
     * 
     * @param mainIndex
     * 
     * @param subIndex
     * 
     * @param enabled
     */
    public void enableButton(int mainIndex, int subIndex, boolean enabled)
    {
		// Main indexes outside 0 to 4 are ignored.
		if (mainIndex < 0) return;
		if (mainIndex >= 5) return;
		
		MenuIcon mi = null;
		// A negative subIndex targets the main icon, which is updated immediately.
		if (subIndex < 0)
		{
			mi = (MenuIcon) mainMenuLayout.getChildAt(mainIndex);
			mMainMenulist.get(mainIndex).disabled = !enabled;
		}
		else
		{
			// The stored flag is applied by showSubMenu whenever this row is opened later.
			mSubMenulist.get(mainIndex).get(subIndex).disabled = !enabled;
			
			// The shared sub icon is updated only if it currently shows this main menu's row.
			if (mCurrentSelectedMainMenuIndex == mainIndex)
			{
				mi = (MenuIcon) subMenuLayout.getChildAt(subIndex);
			}
		}
		
		// mi 값이 없을 수 있음
		if (mi != null)
		{
			// mi is null when the target sub row is closed.
			mi.setEnabled(enabled);
		}
    }

    
    /**
     * 버튼 표시 상태를 바꾼다.
     * 
     * @param mainIndex
     * 
     * @param subIndex
     * 
     * @param enabled
     */
    public void showButton(int mainIndex, int subIndex, boolean enabled)
    {
    	// Acts only on sub 3 of main menu 3 while that row is open, and only swaps in the
    	// alternate background when enabled is false; showSubMenu calls it each time with the
    	// family flag from startup data.
    	if ((mainIndex == 3 && subIndex == 3) && mCurrentSelectedMainMenuIndex == mainIndex) {
	    	if (enabled == false) {
				MenuIcon mi = (MenuIcon) subMenuLayout.getChildAt(subIndex);
				mi.setBackground(R.drawable.btn_menu_sb44_on);
			}
    	}
    }
    
    
    /**
     * Zeroes every stored badge and every sub icon, then the linked panel's badges.
     */
    public void clearBadges()
    {
    	// Loops over all five main menus and their sub lists.
    	for (int index=0; index<MAX_MENU_COUNT; index++)
    	{
    		MenuIcon item = (MenuIcon) mainMenuLayout.getChildAt(index);
    		item.setRibbonCount(0);
    		mMainMenulist.get(index).count = 0;
    		
    		// Each row's sub icons are reset by position, since the five sub views are shared
    		// across rows.
    		int subCount = mSubMenulist.get(index).size();
    		for (int subIndex=0; subIndex<subCount; subIndex++)
    		{
    			mSubMenulist.get(index).get(subIndex).count = 0;
    			
    			// 서브메뉴가 열려있는 상태일 경우 (서브 메뉴의 배치 상태를 따른다.)
    			MenuIcon subItem = (MenuIcon) subMenuLayout.getChildAt(subIndex);
    			// Sub icons are looked up by position, so the null check covers any position the
    			// row has no view for.
    			if (subItem != null) {
    				subItem.setRibbonCount(0);
    			}
    		}
        }
    	
    	linkedSubMenu.clearBadges();
    }
    
    /**
     * Rebuilds all badges from a badge snapshot; a null snapshot leaves the current badges as they
     * are.
     */
    public void setBadgeInfo(BadgeM badge)
    {
    	// Returns before clearing, so current badges stay when no snapshot is given.
    	if (badge == null) return;
    	
    	// Clearing first means a false flag leaves its icon without a badge.
    	clearBadges();
    	
    	// Each true flag sets a badge of -1 on one sub icon; any sub badge under main menu 3 or 4
    	// also marks that main icon.
    	if(badge.mybbsFlag)
    		setNoticeCount(3, 0, -1);
    	if(badge.pingNoti)
    		setNoticeCount(4, 0, -1);
    	if(badge.mynewsFlag)
    		setNoticeCount(3, 1, -1);
    	if(badge.minimailFlag)
    		setNoticeCount(3, 2, -1);	// 쪽지
    	// Two separate flags both mark sub icon 3 of main menu 3.
    	if(badge.famchatFlag)
    		setNoticeCount(3, 3, -1);	// 가족(푸쉬)
    	if(badge.famFlag)
    		setNoticeCount(3, 3, -1);	// 가족(아이콘)
    	if (badge.frReqCnt > 0)
    		setNoticeCount(3, 4, -1);	// 나의 일촌
    	
    	
    	// Marks main icon 3 directly, even though its sub badges above already copy to it.
    	if (badge.frReqCnt > 0 || badge.mybbsFlag || badge.mynewsFlag || badge.minimailFlag)
    		setNoticeCount(3, -1, -1);	// 소셜 활동
    	// Main menu 0 also copies this sub badge onto its main icon.
    	if(badge.recvDonaFlag)
    		setNoticeCount(0, 4, -1);	// 기부정보
    	
		// 프로파일 페이지 처리
    	if(badge.noticeFlag){
    		// Profile notices go to the linked panel, not this bar.
    		linkedSubMenu.setNoticeCount(1, -1);
    	}
    }
    
    /**
     * Bar-wide flag passed as the enabled argument on every sub icon choice; it does not block the
     * tap itself.
     */
    public boolean menuEnabled = true;
    /**
     * Only stores the flag; no icon changes appearance.
     */
    public void enableMenu(boolean enable)
    {
    	menuEnabled = enable;
    }
    
}
