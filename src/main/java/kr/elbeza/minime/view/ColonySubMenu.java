/*
 * Builds a top-right overlay from three children: a toggle button, a notice ribbon and a vertical
 * column of MenuIcon entries, all sized in 640-wide design units scaled to the screen width. init
 * creates the column's children first, and then _setMenuIcons fills them from mMenulist. The
 * number of entries must match the number of children: four when the daily stamp setting is on and
 * shop rental is off, otherwise three. A tap on an entry goes to the registered
 * OnMenuSelectedListener, with the child's id as the index. showMenu and hideMenu toggle the
 * column and post a Message carrying a SHOW flag to the action handler when one is set.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class ColonySubMenu extends FrameLayout {

	/**
	 * Data behind each child of subMenuLayout: position i here matches the child whose id is i,
	 * and showMenu, enableButton and clearBadges read it by that index.
	 */
	private ArrayList<MenuIcon.MenuIconData> mMenulist = null;

	private LinearLayout subMenuLayout;
	private Button mainMenuIcon;
	private Handler actionHandler = null;

	private TextView ribbon;
	public View.OnClickListener closerListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideMenu();
		}
	};

	private double SC_FACTOR;
	private double SC_WIDTH;
	private ImageCacheManager imageManager;

	private View.OnClickListener subMenuClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The sound plays before the listener check, so a tap is audible even when no listener
			// is registered.
			SoundEffectManager.getInstance().playSoundEffects(0);
			if(mOnMenuSelectedListener == null) return;
			// The child's id is set to its position in init and serves as the index. The first
			// argument 4 is passed unchanged, and menuEnabled is forwarded rather than checked, so
			// a click is reported even while the menu is disabled.
			int index = v.getId();
			
			if(index >= mMenulist.size()) return;
			mOnMenuSelectedListener.onMenuSelected(4,index,menuEnabled);
			
		}

	};
	
	private View.OnTouchListener subMenuTouchListener =new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			
			// tag holds "normalImagePath####pressedImagePath"
			if(arg0.getTag()!=null){
				// The pressed path is applied on ACTION_DOWN and the normal path on ACTION_UP. An
				// empty half leaves the background as it is.
				String[] myTag=((String) arg0.getTag()).split("####", -1);
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					if(!myTag[1].equals("")){
						ImageUtil.setBackgroundWithImagePath(arg0, myTag[1], getContext(),imageManager);
					}
				}else if(arg1.getAction() == MotionEvent.ACTION_UP){
					if(!myTag[0].equals("")){
						ImageUtil.setBackgroundWithImagePath(arg0, myTag[0], getContext(),imageManager);
					}
				}
			}
			subMenuLayout.getBackground().invalidateSelf();
			// Returning false leaves the event unconsumed, so the click listener still fires on
			// release.
			return false;
		}
	};
	
	@Override
	public void draw(Canvas canvas) {
		if(isInEditMode()) return;
		super.draw(canvas);
	}

	public ColonySubMenu(Context context) {
		super(context);
		init(context);
	}

	public ColonySubMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setActionHandler(Handler handler) {
		actionHandler = handler;
	}
	
	/**
	 * Only replaces the field: the button created in init stays in the layout with its own click
	 * listener, and nothing in this class reads mainMenuIcon after init.
	 */
	public void setMainButton(Button _mainButton) {
		mainMenuIcon = _mainButton;
	}

	private void init(Context context) {
		  // Lets children draw beyond their own bounds instead of being clipped by this layout.
		  setClipChildren(false);
		  // getContext() must be an Activity or this cast throws ClassCastException. On a
		  // 1080-pixel-wide screen SC_FACTOR is 1.6875, so the 77 x 78 button becomes 129 x 131
		  // after the int casts.
		  SC_WIDTH = PC_Variables.getDisplayMetrics((Activity)getContext()).screenWidth;
		  SC_FACTOR = SC_WIDTH/640.0f;
		  imageManager = ImageCacheManager.getInstance();
				
		  mainMenuIcon = new Button(context);
	      mainMenuIcon.setBackgroundResource(R.drawable.btn_scr_option_x);
	      FrameLayout.LayoutParams paramter =  new  FrameLayout.LayoutParams((int)(77.0f*SC_FACTOR), (int)(78.0f*SC_FACTOR));
	        paramter.gravity = Gravity.TOP|Gravity.RIGHT;
	        paramter.topMargin = (int)(17.0f*SC_FACTOR);
	        paramter.rightMargin = (int)(10.0f*SC_FACTOR);
	      addView (mainMenuIcon, paramter);
		
		
	      mainMenuIcon.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

	             // isShown reports the column's visibility, so this button toggles it. The sound
	             // plays only when opening.
	             if(isShown()) {
	              hideMenu();
	             }
	             else {

	            	 SoundEffectManager.getInstance().playSoundEffects(0);
	                 showMenu();
	             }
	            } 

	      });
		
	  
	    ribbon = new TextView(context);
	    ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
	    ribbon.setTextColor(Color.WHITE);
	    ribbon.setTextSize(12.0f);
	    ribbon.setGravity(Gravity.CENTER);
	    ribbon.setVisibility(View.GONE);
	    
	    // The ribbon shares the button's top-right corner with no margins, and it stays hidden
	    // until setNoticeCount shows it.
	    FrameLayout.LayoutParams p1 =  new FrameLayout.LayoutParams((int)(52.0f*SC_FACTOR), (int)(52.0f*SC_FACTOR));
	    p1.gravity = Gravity.TOP|Gravity.RIGHT;
	    addView(ribbon, p1);

	    subMenuLayout = new LinearLayout(context);
	    int subLayoutHeight;
	    // The background height and the child count below follow this same condition: 518 design
	    // units for four entries, 401 for three.
	    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.dailystamp && !PocketColonyDirector.getInstance().isShopRental ){
	    	subMenuLayout.setBackgroundResource(R.drawable.bgi_menu_sub_vert);
	    	subLayoutHeight = 518;
	    }else {
	    	subMenuLayout.setBackgroundResource(R.drawable.bgi_menu_sub_vert_s);
	    	subLayoutHeight = 401;
		}
	    
	    subMenuLayout.setOrientation(LinearLayout.VERTICAL);
	    FrameLayout.LayoutParams p2 =  new FrameLayout.LayoutParams((int)(138.0f*SC_FACTOR), (int)(subLayoutHeight*SC_FACTOR));
	    p2.gravity = Gravity.TOP|Gravity.RIGHT;
	    p2.topMargin = (int)(70.0f*SC_FACTOR);
        p2.rightMargin = (int)(10.0f*SC_FACTOR);
	    addView(subMenuLayout, p2 );
	    int iconCount; 
	    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.dailystamp && !PocketColonyDirector.getInstance().isShopRental ){
	    	 iconCount = 4; 
	    }else {
	    	 iconCount = 3; 
		}
		// Each MenuIcon gets its position as its id, which the click listener uses as the index
		// into mMenulist. Only the first child gets a top margin.
		for(int i = 0 ; i < iconCount;i++){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			if(i == 0) { 
				layoutParams.topMargin = (int)(30.0f*SC_FACTOR);
				
			}
			layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL ;
			MenuIcon menuIcon = new MenuIcon(context,2 ,true);
			menuIcon.setOnClickListener(subMenuClickListener);
			menuIcon.setOnTouchListener(subMenuTouchListener);
			
			menuIcon.setId(i);
			subMenuLayout.addView(menuIcon,layoutParams);
		}
	    
		subMenuLayout.setVisibility(View.GONE);
		subMenuLayout.setId(R.id.i_sub_layout);
		// Must run after the loop above, because _setMenuIcons fetches these children by position
		// and casts them to MenuIcon.
		_setMenuIcons(context);

	}
	
	/**
	 * Inserts the daily stamp entry at index 1 only under the same condition init used, so the
	 * list length equals the child count. Each entry is then pushed to its child undimmed. With
	 * the condition off, the three entries map one to one onto the three children.
	 */
	private void _setMenuIcons(Context context) {
		ArrayList<MenuIcon.MenuIconData> menulist = new ArrayList<MenuIcon.MenuIconData>();
		menulist.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s51_x));
		 if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.dailystamp && !PocketColonyDirector.getInstance().isShopRental ){
			 menulist.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s52_x));
		  }
		menulist.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s53_x));
		menulist.add(new MenuIcon.MenuIconData(R.drawable.btn_menu_s54_x));
		mMenulist = menulist;
		int iconCount; 
		if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.dailystamp && !PocketColonyDirector.getInstance().isShopRental ){
			iconCount = 4; 
		}else{
			iconCount = 3; 
		}
		MenuIcon menuIcon;
		for(int i = 0 ; i < iconCount;i++) {
			MenuIcon.MenuIconData theme = menulist.get(i);
			menuIcon = (MenuIcon) subMenuLayout.getChildAt(i);
			menuIcon.setMenuData(theme.iconResId, theme.label, theme.count);
			menuIcon.setDimmed(false);
			
		}
		mMenulist = menulist;
			
	}	
	
	/**
	 * Replaces both the stored data and the child's display. A negative index is ignored, but an
	 * index past the end makes ArrayList.remove throw IndexOutOfBoundsException.
	 */
	public void changeMenuIcon(int index,MenuIcon.MenuIconData menuData){
		if(index < 0)return;
		mMenulist.remove(index);
		mMenulist.add(index, menuData);
		 
		MenuIcon menuIcon = (MenuIcon) subMenuLayout.getChildAt(index);
		
		menuIcon.setMenuData(menuData.iconResId, menuData.label,menuData.count);
	}
	
	/**
	 * count > 0 shows the number on the blank mark. -1 restores the "new" mark with no text. Other
	 * negatives keep the current background. 0 hides the ribbon, and menuIndex is only checked for
	 * being negative.
	 */
	public void setNoticeCount(int menuIndex, int count) {
		if(menuIndex < 0)return;
		if(count > 0) {
			ribbon.setBackgroundResource(R.drawable.wbg_blank_mark);
			ribbon.setText(""+count);
			ribbon.setVisibility(View.VISIBLE);
			
		}else if(count <0){
			if(count == -1 ){
				ribbon.setBackgroundResource(R.drawable.wbg_new_mark);
				ribbon.setText("");
				
			}
			ribbon.setVisibility(View.VISIBLE);
			
		}else {
			ribbon.setVisibility(View.GONE);
		}
	}

	private ColonyMenuType3.OnMenuSelectedListener mOnMenuSelectedListener;

	public void setOnMenuSelectedListener(ColonyMenuType3.OnMenuSelectedListener onMenuSelectedListener) {
		mOnMenuSelectedListener = onMenuSelectedListener;
	}

	public void showMenu() {
		
		 int size = mMenulist.size();
	    
        // 공지가 새글 체크하여 최대한 올라가있는것을 새글처리한다.
        BadgeM badgeData = BadgeUtil.getInstance().getBadgeInfo();
		// The btn_menu_s53_x entry that _setMenuIcons builds sits at index 2 with four entries and
		// at index 1 with three. Either way the notice badge lands on that entry.
		int newNotiCheck = 1;
		int iconCount; 
		if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.dailystamp && !PocketColonyDirector.getInstance().isShopRental ){
			iconCount = 4; 
			newNotiCheck = 2;
		}else{
			iconCount = 3; 
		}
		
		MenuIcon menuIcon;
		for(int i = 0 ; i < iconCount;i++ ) {
			menuIcon = (MenuIcon) subMenuLayout.getChildAt(i);

			// Children at positions at or beyond the list size are hidden instead of filled.
			if(i < size){
				MenuIcon.MenuIconData theme = mMenulist.get(i);
				if(i == newNotiCheck && badgeData.noticeFlag) {
					// The -1 is written into the shared data, so it stays until clearBadges zeroes
					// it or changeMenuIcon replaces the entry.
					theme.count = -1;
				}
				// Entries with a bitmap path use the normal and on paths; otherwise the resource
				// id is used. Enabling follows the disabled flag that enableButton stores.
				if(theme.iconResBitmapPath != null){
					menuIcon.setMenuData(theme.iconResBitmapPath, theme.iconResBitmapPath_on, theme.label, theme.count);
				}else{
					menuIcon.setMenuData(theme.iconResId, theme.label, theme.count);
				}
				
				menuIcon.setVisibility(View.VISIBLE);
				menuIcon.setEnabled(!theme.disabled);

			}else{
				menuIcon.setVisibility(View.GONE);
			}
		}

		subMenuLayout.setVisibility(View.VISIBLE);
			
		// Receivers tell show from hide only by the SHOW boolean in the Bundle. Message.obtain
		// takes a pooled message, and sendToTarget posts it to actionHandler.
		if( actionHandler != null ) {
			Bundle arg = new Bundle();
			arg.putBoolean("SHOW",true);
			Message msg = Message.obtain();
			msg.setData(arg);
			msg.setTarget(actionHandler);
			msg.sendToTarget();
      }
    }
    public boolean hideMenu() {
       return  hideMenu(true);
    }
	/**
	 * Returns false and sends nothing when the column is already hidden. Passing false hides
	 * without notifying the handler, while the no-argument form notifies.
	 */
	public boolean hideMenu(boolean isAction) {
		if(isShown() == false) return false;

		subMenuLayout.setVisibility(View.GONE);
		if(isAction) {
			if( actionHandler != null ) {
				Bundle arg = new Bundle();
				arg.putBoolean("SHOW",false);
				Message msg = Message.obtain();
				msg.setData(arg);
				msg.setTarget(actionHandler);
				msg.sendToTarget();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
	}

	

	public void enableButton(int index, boolean enable) {
		if(index < 0)return;
		// The flag is stored in the data as well as on the child, so later showMenu calls keep
		// applying it. An index beyond mMenulist throws from get before the child is looked up.
		MenuIcon.MenuIconData theme= mMenulist.get(index); 
		theme.disabled = !enable;
		MenuIcon menuIcon = (MenuIcon) subMenuLayout.getChildAt(index);
		if(menuIcon != null) {
			menuIcon.setEnabled(enable);
		}
	}

	/**
	 * Zeroes every stored count, including a -1 set by showMenu, along with the ribbon of each
	 * matching child, and hides the notice ribbon.
	 */
	public void clearBadges() {
		ribbon.setVisibility(View.GONE);
		MenuIcon.MenuIconData theme;
		int size = mMenulist.size();
		MenuIcon menuIcon;
		for(int i = 0 ; i< size ; i++ ) {
			theme = mMenulist.get(i);
			theme.count = 0;
			menuIcon = (MenuIcon) subMenuLayout.getChildAt(i);
			if(menuIcon != null) {
				menuIcon.setRibbonCount(0);
			}
		}
	}

	@Override
	public boolean isShown() {
		// This override no longer checks this view's own visibility or its ancestors. It only
		// reports whether the entry column is visible.
		return subMenuLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Forwarded as the third argument of onMenuSelected; clicks are reported whether it is true or
	 * false.
	 */
	public boolean menuEnabled = true;
	
	public void enableMenu(boolean enadle){
		menuEnabled = enadle;
	}

}
