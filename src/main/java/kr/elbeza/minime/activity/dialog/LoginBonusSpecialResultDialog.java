/*
 * Shows a single result image for a special login bonus, chosen from the kind of the first reward,
 * with one button that leads to the shop. prepare reads the serialized message and wires the
 * button, and a missing message closes the dialog at once. When attached, the background and
 * result image are loaded through the bitmap manager and the cache manager. Each exit shown here
 * marks the login bonus as dismissed on the director; only the button also pulls the common
 * message and opens the shop on the owning AvatarActivity.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.common.CommonMessageM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.RecyclableButton;

public class LoginBonusSpecialResultDialog extends AbstractCommonDialog {
	
	public static final String DATA_KEY_O_CONTENT = "content";
	public static final double FONT_RATE = 0.039;
	
	private LayoutInflater inflater;
	
	private Context context;
	
	private ImageView imgResult;
	private RecyclableButton btnConfirm;
	
	/**
	 * Scales a 640-pixel-wide design to this screen, so a 1080-pixel screen gives 1.6875; as a
	 * field initializer it is set before the constructor calls fitLayout.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
	
	CommonMessageM.CommonMessageData loginBonus;
	private View.OnClickListener confirmClickListener;

	private RmpManager rmpManager = null;
	
	
	public LoginBonusSpecialResultDialog(Context context) {
		super(context);
		
		this.context = context;
		
		setContentView(R.layout.pop_loginbonus_spec_result);
		fitLayout();
	}
	
	@Override
	public void prepare(Bundle data) {
		if(data == null) return;
		
		super.prepare(data);
		
		loginBonus = (CommonMessageM.CommonMessageData)data.getSerializable(DATA_KEY_O_CONTENT);
		// Without a message there is nothing to show, so the dialog closes and still marks the
		// bonus as dismissed.
		if(loginBonus == null) {
			dismissAndMark();
			return;
		}
		
		Button confirm = (Button)findViewById(R.id.i_btn_confirm);
		confirm.setOnClickListener(confirmClickListener = new View.OnClickListener() {
			public void onClick(View v)
			{
				DebugManager.printLog("---------- onClickConfirm --------");
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				// The owner activity must be an AvatarActivity, or the cast fails when the button
				// is pressed.
				PocketColonyDirector.getInstance().pullCommonMessage();
				((AvatarActivity)getOwnerActivity()).showDonaShop(null, "");
				
				dismissAndMark();
			}
		});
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

		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(context, getWindow());

		rmpManager.addBackgroundBitmap(R.id.i_lay_pop_loginbonus, R.drawable.bg_double_chance);

		// Only the first reward is used; without a message or a reward nothing loads and no sound
		// plays.
		if (loginBonus != null && loginBonus.rewards != null && loginBonus.rewards.get(0) != null)
		{
			String sItemKind = loginBonus.rewards.get(0).itemkind;
			String sItemPath = PC_ItemFolderPolicy.loginBonusStampResultImg(sItemKind);
	
			cacheManager.findFromLocal(context, sItemPath, imgResult, false);
			
			SoundEffectManager.getInstance().playSoundEffects(28);
		}
	}
	
	private void fitLayout() {
		
	    FrameLayout popupLayout = (FrameLayout)findViewById(R.id.i_lay_pop_loginbonus);
		{
			ViewGroup.LayoutParams params = popupLayout.getLayoutParams();
	       	// Design sizes are multiplied by the factor, so with 1.6875 the popup becomes 776 by
	       	// 907.
	       	params.width = (int)(460 * mFactorSW);
	       	params.height = (int)(538 * mFactorSW);
	       	popupLayout.setLayoutParams(params);
		}
		
		this.imgResult = (ImageView)findViewById(R.id.i_img_result);
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.imgResult.getLayoutParams();
			params.width = (int)(400 * mFactorSW);
			params.height = (int)(312 * mFactorSW);
	    	params.setMargins(0, (int)(83 * mFactorSW), 0, 0);
	    	this.imgResult.setLayoutParams(params);
		}
		
	    this.btnConfirm = (RecyclableButton)findViewById(R.id.i_btn_confirm);
	    {
	    	LayoutUtil.setMarginAndSize(
	    			LayoutUtil.LayoutType.FRAME, btnConfirm, 					
	    			0, 0, 									// Left-Top margin
	    			0, (int)(40 * mFactorSW), 		// Right-Bottom Margin
	    			(int)(350 * mFactorSW), (int)(91 * mFactorSW));		// Width-Height
	    	
	    	// Every button state uses the same shop image.
	    	this.btnConfirm.setBackground(0, R.drawable.btn_donut_shop, R.drawable.btn_donut_shop, R.drawable.btn_donut_shop);
	    	
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Back closes and marks the bonus dismissed but, unlike the button, neither pulls the
		// message nor opens the shop.
		dismissAndMark();
	}
	
	private void dismissAndMark() {
		PocketColonyDirector.getInstance().setIfLoginBounsDismiss(true);
		dismiss();
	}
}
