/*
 * Shows the rewards from a login bonus message as swipeable pages, one inflated item view per
 * reward in a ViewFlipper. prepare must run first: it reads the serialized message, builds the
 * pages in reward order and wires the confirm button. onAttachedToWindow then loads each page's
 * icon by matching flipper children to rewards by index. Horizontal flings move a page counter
 * that bounds flipping and picks the confirm button's image, and every size is scaled from the
 * screen width. Confirming or pressing back sets the director's login-bonus-dismissed flag and
 * closes the dialog.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.RecyclableButton;

public class LoginBonusResultDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener {
	
	public static final String DATA_KEY_O_CONTENT = "content";
	/**
	 * Base text size as a fraction of screen width; each text view multiplies it by its own
	 * factor.
	 */
	public static final double FONT_RATE = 0.039;
	
	private LayoutInflater inflater;
	private GestureDetector gestureDetector;
	
	private Context context;
	
	/**
	 * Current page index, kept between 0 and pageCount - 1 by setPage; pageCount is the number of
	 * rewards.
	 */
	private int page = 0;
	private int pageCount = 0;
	
	private ViewFlipper viewFlipper;
	CommonMessageM.CommonMessageData loginBonus;
	private View.OnClickListener confirmClickListener;

	/**
	 * Holds the background and icon bitmaps while attached; it is rebuilt on each attach and
	 * cleared on detach.
	 */
	private RmpManager rmpManager = null;
	
	
	public LoginBonusResultDialog(Context context) {
		super(context);
		
		this.context = context;
		
		setContentView(R.layout.pop_loginbonus_result);
		// Scaling has to follow setContentView, because the views it resizes only exist once the
		// layout is set.
		fitLayout();
	}
	
	@Override
	public void prepare(Bundle data) {
		// A null bundle leaves the dialog unprepared, so the confirm listener and the gesture
		// detector stay null.
		if(data == null) return;
		
		super.prepare(data);
		
		page = 0;
		
		viewFlipper = (ViewFlipper)findViewById(R.id.i_vf_items);
		// Clears pages from any earlier prepare so the rewards are not appended a second time.
		viewFlipper.removeAllViews();
		
		loginBonus = (CommonMessageM.CommonMessageData)data.getSerializable(DATA_KEY_O_CONTENT);
		pageCount = loginBonus.rewards.size();
		
		// 컨펌 버튼 이미지 설정.
		RecyclableButton btnNav = (RecyclableButton)this.findViewById(R.id.i_btn_confirm);
		// On the first page the OK image is chosen only when it is also the last: pageCount 1
		// gives 0 >= 0, and no rewards gives 0 >= -1; otherwise the next image is shown.
		if(page >= pageCount -1)
			btnNav.setBackground(0, R.drawable.btn_ok_278_78_on,R.drawable.btn_ok_278_78_off, 0);
		else 
			btnNav.setBackground(0, R.drawable.btn_nextgo_278_79_on,R.drawable.btn_nextgo_278_79_off, 0);

		Button confirm = (Button)findViewById(R.id.i_btn_confirm);
		// The listener is kept in a field so onBackPressed can reuse it; every confirm dismisses,
		// whichever image the button shows.
		confirm.setOnClickListener(confirmClickListener = new View.OnClickListener() {
			public void onClick(View v)
			{
				DebugManager.printLog("---------- onClickConfirm --------");
				SoundEffectManager.getInstance().playSoundEffects(0);
				PocketColonyDirector.getInstance().setIfLoginBounsDismiss(true);
				dismiss();
			}
		});
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i = 0; i < pageCount; i++) {
			// Each page is inflated without a parent and scaled before it is added, so page i
			// always corresponds to reward i.
			View v = fitLayoutSubView(inflater.inflate(R.layout.cmp_loginbonus_result_item, null));
			String  sItemKind = loginBonus.rewards.get(i).itemkind;
			String pItemName = loginBonus.rewards.get(i).itemname;
			int pDonaValue = loginBonus.rewards.get(i).count;
			String confirmComment = getConfirmComment(sItemKind);
			((TextView)v.findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
			((TextView)v.findViewById(R.id.i_txt_comment)).setText(confirmComment);
		
			// Kind "D" rewards show the count as a number plus a singular or plural message; for
			// example, count 3 shows "3" with the plural text.
			if("D".equals(sItemKind)){
				((TextView)v.findViewById(R.id.i_txt_dona_count)).setText("" + pDonaValue);
				((TextView)v.findViewById(R.id.i_txt_dona_count)).setVisibility(View.VISIBLE);
			
				if(pDonaValue > 1)
					((TextView)v.findViewById(R.id.i_txt_message)).setText(getString(R.string.longin_tieckt_donuts));
				else			
				((TextView)v.findViewById(R.id.i_txt_message)).setText(getString(R.string.longin_tieckt_donut));
		
			}else{
				((TextView)v.findViewById(R.id.i_txt_dona_count)).setVisibility(View.GONE);
				((TextView)v.findViewById(R.id.i_txt_message)).setText(pItemName);
			}
			// 아이템이 여러개일때 아이콘 표시
			TextView itemNumView = (TextView)v.findViewById(R.id.i_txt_itemnum); 
			// Other kinds show a ×n badge only when the count exceeds one, so count 2 shows ×2;
			// kind "D" never gets the badge because its count is already shown.
			if(!"D".equals(sItemKind) && pDonaValue > 1){
				itemNumView.setText("×"+pDonaValue);
				itemNumView.setVisibility(View.VISIBLE);
			}
			else{
				itemNumView.setVisibility(View.GONE);
			}
			
			viewFlipper.addView(v);
		}
		// The detector receives touches both from the flipper's listener and from
		// dispatchTouchEvent, and onFling does the paging.
		gestureDetector = new GestureDetector(this.context, this);
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Moves the counter one step only if it stays within 0 to pageCount - 1, and reports whether
	 * it moved; at either end it returns false and changes nothing.
	 */
	private boolean setPage(boolean next) {
		if (next) {
			if (page < pageCount - 1) {
				page++;
				return true;
			}
		} else {
			if (page > 0) {
				page--;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Any manager left over from an earlier attach is cleared before a new one is created for
		// this window.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context, getWindow());

		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_loginbonus,
				R.drawable.bgi_loginbonus_get);

		// Child i is matched to reward i, which relies on prepare having added exactly one child
		// per reward in list order.
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			View v = viewFlipper.getChildAt(i);
			ImageView img = (ImageView) v.findViewById(R.id.i_img_fruit);
			String  sItemKind = loginBonus.rewards.get(i).itemkind;
			if(sItemKind != null)
			{
				// Kinds "D" and "G" use bundled icons; a null kind leaves the image untouched.
				if("D".equals(sItemKind)) {
					rmpManager.addSrcBitmap(img, R.drawable.ico_reward_dona);
				} else if( "G".equals(sItemKind)) {
					rmpManager.addSrcBitmap(img, R.drawable.ico_reward_gt_1);
				} else {
					int pItemNo = loginBonus.rewards.get(i).itemno;
					String sItemType = loginBonus.rewards.get(i).itemtype;
					// The file name joins item number and type, so itemno 12 with type "a" gives
					// "12_a".
					String sItemName = String.format(Locale.US, "%d_%s", pItemNo, sItemType);
					
					String sItemPath = getPathFromItemKind(sItemName, sItemKind);
					// getPathFromItemKind gives an empty string for unmapped kinds, so the image
					// is cleared only when the folder policy itself returns null.
					if (sItemPath != null) {
						cacheManager.findFromLocal(context, sItemPath,
								img, false);
					}
					else
						img.setImageBitmap(null);
				}
			}
		}
		
		SoundEffectManager.getInstance().playSoundEffects(28);
	}

	@Override
	public void finalize() {
		// With the detector gone, dispatchTouchEvent consumes every touch.
		gestureDetector = null;

		super.finalize();
	}
	
	/**
	 * Maps a reward kind to the place it is stored and formats that into the check-where message;
	 * a null or unrecognised kind formats an empty place. "F" and "I" share the same place string.
	 */
	private String getConfirmComment(String itemKind){
		
		String strWhere = "";
		if(itemKind != null){
			if (itemKind.equals("R")) {// room
				strWhere = getString(R.string.l_check_where_room);
			} else if (itemKind.equals("F")) {
				strWhere = getString(R.string.l_check_where_freezer);
			}else if (itemKind.equals("U")) { // items
				strWhere = getString(R.string.l_check_where_closet);
			}else if (itemKind.equals("I")) {
				strWhere = getString(R.string.l_check_where_freezer);
			}else if (itemKind.equals("P")) { //planet
				strWhere = getString(R.string.l_planet);
			}else if (itemKind.equals("S")) {
				strWhere = getString(R.string.l_planter);
			}else if (itemKind.equals("D")) {
				strWhere = getString(R.string.l_dona_bank);
			}else if (itemKind.equals("G")) {
				strWhere = getString(R.string.l_gachashop);
			}
		}
		
		return getString(R.string.f_check_gacha_where, strWhere);
	}
	
	/**
	 * Chooses the image folder by kind: "P" uses the planet path; "R", "F", "I" and "S" use the
	 * object path; "U" uses the item path. A null or any other kind returns an empty string.
	 */
	private String getPathFromItemKind(String fname, String itemKind){
		DebugManager.printLog("---- fname=" + fname + " itemkind=" + itemKind + " ----");
		String path = "";
		if(itemKind != null)
		{
			if(itemKind.equals("P"))
			{
				path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
			}
			else
			{
				if(itemKind.equals("R") || 
					itemKind.equals("F") || 
					itemKind.equals("I") || 
					itemKind.equals("S"))
				{
					path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
					
				}
				else if(itemKind.equals("U"))
				{
					path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
				}
			}
		}
		return path;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before prepare, or after finalize, there is no detector, so every touch is consumed and
		// nothing reaches the views.
		if (gestureDetector == null)
			return true;

		// The detector sees each event first, and normal dialog dispatch runs only when the
		// detector does not report it handled.
		if (gestureDetector.onTouchEvent(ev) == true
				|| super.dispatchTouchEvent(ev) == true)
			return true;

		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		DebugManager.printLog("-------- onFling " + velocityX + " " + velocityY + " --------");
		
		// x축보다 y축으로 기울어져 있다면, 또는 속도가 너무 느리다면
		float Xvelocity = Math.abs(velocityX);
		float Yvelocity = Math.abs(velocityY);
		// Ignores flings that are mostly vertical or no faster than 300 horizontally; velocityX
		// -500 with velocityY 100 passes and, moving leftwards, advances the counter.
		if (Xvelocity <= Yvelocity || Xvelocity <= 300)
			return false;

		// The flipper moves only when setPage succeeds, so a further fling past the first or last
		// page changes nothing, though it is still reported as handled.
		if (e1.getX() < e2.getX()) {
			if (setPage(false)) {
				viewFlipper.showNext();
				changePage();
			}
		} else {
			if (setPage(true)) {
				viewFlipper.showPrevious();
				changePage();
			}
		}
		
		return true;
	}

	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Repeats the check from prepare after each page change, so the last page shows the OK image
	 * and every other page shows the next image.
	 */
	private void changePage() {
		// 컨펌 버튼 이미지 설정.
		RecyclableButton btnNav = (RecyclableButton)this.findViewById(R.id.i_btn_confirm);
		if(page >= pageCount -1)
			btnNav.setBackground(0, R.drawable.btn_ok_278_78_on,R.drawable.btn_ok_278_78_off, 0);
		else 
			btnNav.setBackground(0, R.drawable.btn_nextgo_278_79_on,R.drawable.btn_nextgo_278_79_off, 0);
		
	}
	
	private void fitLayout() {
	    // Every size below is a fraction of screen width; on a 640-pixel screen the popup becomes
	    // 460 by 537, the flipper sits 124 from the top, and the button is 278 by 77.
	    int sw = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;
	    
	    FrameLayout popupLayout = (FrameLayout)findViewById(R.id.i_lay_pop_loginbonus);
		{
			ViewGroup.LayoutParams params = popupLayout.getLayoutParams();
	       	params.width = (int)(sw*0.7188);
	       	params.height = (int)(sw*0.8406);
	       	popupLayout.setLayoutParams(params);
		}
		
		ViewFlipper vfitems = (ViewFlipper)findViewById(R.id.i_vf_items);
		{
		    FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams)vfitems.getLayoutParams();
	    	flParam.setMargins(0, (int)(sw*0.1938), 0, 0);
	    	vfitems.setLayoutParams(flParam); 
		}
		
	    Button btnConfirm = (Button)findViewById(R.id.i_btn_confirm);
	    {
	    	FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams)btnConfirm.getLayoutParams();
	    	flParam.width = (int)(sw*0.4344);
	    	flParam.height = (int)(sw*0.1218);
	    	flParam.setMargins(0, 0, 0, (int)(sw*0.0620));
	    	btnConfirm.setLayoutParams(flParam); 
	    }
	}

	@Override
	public void onBackPressed() {
		// Back behaves like confirm by reusing the listener that prepare stored.
		confirmClickListener.onClick((Button)findViewById(R.id.i_btn_confirm));
	}

	/**
	 * Scales one page's views from screen width; on a 720-pixel screen the text sizes are 36 px
	 * for the count, 30 for the message and the badge, and 25 for the comment.
	 */
	private View fitLayoutSubView(View view) {	
		int nScreenWidth = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;
		
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.i_lay_content);
		int conPad = (int)(nScreenWidth*0.016);
		contentLayout.setPadding(conPad, conPad, conPad, conPad);
		
		ImageView imgFruit = (ImageView) view.findViewById(R.id.i_img_fruit);
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgFruit.getLayoutParams();
			params.width = (int)(nScreenWidth * 0.2422);
			params.height = (int)(nScreenWidth * 0.2141);
			imgFruit.setLayoutParams(params); 
		}
		
	    TextView textDona = (TextView)view.findViewById(R.id.i_txt_dona_count);
	    {
	    	textDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(nScreenWidth*FONT_RATE*1.3) );
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textDona.getLayoutParams();
	    	int nMargin = (int)(nScreenWidth*0.03);
	    	params.setMargins(0, nMargin, 0, nMargin);
	    	textDona.setLayoutParams(params); 
	    }

	    TextView textMessage = (TextView)view.findViewById(R.id.i_txt_message);
	    {
	    	textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(nScreenWidth*FONT_RATE*1.1) );
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textMessage.getLayoutParams();
	    	int nMargin = (int)(nScreenWidth*0.03);
	    	int nLeftMargin = (int)(nScreenWidth*0.02);
	    	params.setMargins(nLeftMargin, nMargin, 0, 0);
	    	textMessage.setLayoutParams(params); 
	    }
	    
	    TextView textComment = (TextView)view.findViewById(R.id.i_txt_comment);
	    {
	    	textComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(nScreenWidth*FONT_RATE*0.9) );
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textComment.getLayoutParams();
	    	params.setMargins(0, (int)(nScreenWidth*0.01), 0, 0);
	    	textComment.setLayoutParams(params); 
	    }
	    
	    TextView textItemNum = (TextView)view.findViewById(R.id.i_txt_itemnum);
	    {
	    	textItemNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(nScreenWidth*FONT_RATE*1.1) );
	    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)textItemNum.getLayoutParams();
	    	int nLeftMargin = (int)(nScreenWidth*0.13);
	    	int nBottomMargin = (int)(nScreenWidth*0.02);
	    	params.setMargins(nLeftMargin, 0, 0, nBottomMargin);
	    	textItemNum.setLayoutParams(params); 
	    }
		
		return view;
	}
}
