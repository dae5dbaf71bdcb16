/*
 * Shows one skill's icon, title and description, taken from a RecipeM.SkillList passed under
 * "userdata2". prepare stores the skill. When the window attaches, onAttachedToWindow inflates the
 * shared nine-piece popup background, sizes it and the content from the screen width, and then
 * fills in the icon and text. Because the show methods dereference skill, prepare must have set a
 * non-null skill before attachment. The context must be a RecipeActivity, since finalize casts it
 * to notify that activity.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class SkillClearedDialog extends AbstractCommonDialog
{
	private RecipeM.SkillList skill;
	/**
	 * Used both for loading the icon image and for the RecipeActivity callback in finalize.
	 */
	private Context context = null;
	
	public SkillClearedDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_skill_cleared_info);
		
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
		
		this.context = context;
	}
	
	@Override
	public void prepare(Bundle inBundle)
	{
		super.prepare(inBundle);
		
		// Bundle.get is untyped, so the cast throws if "userdata2" holds another type, and skill
		// is null if the key is absent.
		skill = (RecipeM.SkillList)inBundle.get("userdata2");
		
		if(skill == null){}
	}
	
	public void showSkillIcon(){
		// The image name is the skill id followed by "_skill", which PC_ItemFolderPolicy turns
		// into a path; with no cacheManager the icon stays empty.
		String path = skill.skillid+"_skill";
		if(cacheManager != null) {
			ItemThumbView view = (ItemThumbView)findViewById(R.id.i_img_skill);
			cacheManager.findFromLocal(context, PC_ItemFolderPolicy.skillImagePathWithName(path), view.getThumbImageView(), false);
		}
	}
	
	public void showSkillDetail() {
		TextView title = (TextView)findViewById(R.id.i_txt_skill_name);
		TextView desc = (TextView)findViewById(R.id.i_txt_skill_desc);
		
		title.setText(skill.skilltitle);
		desc.setText(skill.skillinfo);
	}
	
	private void fitDialogSize()
	{
		int sw = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout lay = (FrameLayout)findViewById(R.id.i_lay_pop_skill_info);
		ViewGroup.LayoutParams laypr = lay.getLayoutParams();
		// All sizes are fractions of the screen width; at 640 px the panel is 488 by 478.
		laypr.width = (int)(0.7625 * sw);
		laypr.height = (int)(0.7469 * sw);
		lay.setLayoutParams(laypr);
		
		ItemThumbView skillIcon = (ItemThumbView)findViewById(R.id.i_img_skill);
		LinearLayout.LayoutParams icopr = (LinearLayout.LayoutParams)skillIcon.getLayoutParams();
		// Square icon; at 640 px the side is (int)129.98 = 129.
		icopr.height = icopr.width = (int)(0.2031 * sw);
		icopr.setMargins(0, 0, 0, (int)(0.032 * sw));
		skillIcon.setLayoutParams(icopr);
		
		TextView title = (TextView)findViewById(R.id.i_txt_skill_name);
		// text size in pixels, truncated to a whole pixel
		float textSize = (int)(0.0015625 * sw * 24);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams ttlpr = (LinearLayout.LayoutParams)title.getLayoutParams();
		ttlpr.setMargins(0, 0, 0, (int)(0.02 * sw));
		title.setLayoutParams(ttlpr);
		
		TextView desc = (TextView)findViewById(R.id.i_txt_skill_desc);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		Button okbtn = (Button)findViewById(R.id.i_btn_close);
		LinearLayout.LayoutParams okpr = (LinearLayout.LayoutParams)okbtn.getLayoutParams();
		okpr.width = (int)(0.381 * sw);
		// The button height follows its own width; at 640 px the width is 243 and the height
		// (int)(0.311 * 243) = 75.
		okpr.height = (int)(0.311 * okpr.width);
		okpr.setMargins(0, (int)(0.056 * sw), 0, 0);
		okbtn.setLayoutParams(okpr);
	}
	
	/**
	 * Edge and corner pieces are 0.0344 * width thick, which is 22 px at 640, and the bottom row
	 * is 0.0719 * width, which is 46 px. The middle pieces get only their fixed dimension set. The
	 * same view is returned so it can be passed straight to addView.
	 */
	private View fitLayoutBg(View view)
	{		
		int sw = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout.LayoutParams laypr=null;
		
		ImageView leftTop = (ImageView)view.findViewById(R.id.bg_popup_lt);
		laypr = (LinearLayout.LayoutParams)leftTop.getLayoutParams();
		laypr.height = laypr.width = (int)(0.0344 * sw);
		leftTop.setLayoutParams(laypr);
		
		ImageView middleTop = (ImageView)view.findViewById(R.id.bg_popup_mt);
		laypr = (LinearLayout.LayoutParams)middleTop.getLayoutParams();
		laypr.height = (int)(0.0344 * sw);
		middleTop.setLayoutParams(laypr);
		
		ImageView rightTop = (ImageView)view.findViewById(R.id.bg_popup_rt);
		laypr = (LinearLayout.LayoutParams)rightTop.getLayoutParams();
		laypr.height = laypr.width = (int)(0.0344 * sw);
		rightTop.setLayoutParams(laypr);
		
		ImageView leftMiddle = (ImageView)view.findViewById(R.id.bg_popup_ml);
		laypr = (LinearLayout.LayoutParams)leftMiddle.getLayoutParams();
		laypr.width = (int)(0.0344 * sw);
		leftMiddle.setLayoutParams(laypr);
		
		ImageView rightMiddle = (ImageView)view.findViewById(R.id.bg_popup_mr);
		laypr = (LinearLayout.LayoutParams)rightMiddle.getLayoutParams();
		laypr.width = (int)(0.0344 * sw);
		rightMiddle.setLayoutParams(laypr);
		
		ImageView leftBottom = (ImageView)view.findViewById(R.id.bg_popup_lb);
		laypr = (LinearLayout.LayoutParams)leftBottom.getLayoutParams();
		laypr.width = (int)(0.0344 * sw);
		laypr.height = (int)(0.0719 * sw);
		leftBottom.setLayoutParams(laypr);
		
		ImageView middleBottom = (ImageView)view.findViewById(R.id.bg_popup_mb);
		laypr = (LinearLayout.LayoutParams)middleBottom.getLayoutParams();
		laypr.height = (int)(0.0719 * sw);
		middleBottom.setLayoutParams(laypr);
		
		ImageView rightBottom = (ImageView)view.findViewById(R.id.bg_popup_rb);
		laypr = (LinearLayout.LayoutParams)rightBottom.getLayoutParams();
		laypr.width = (int)(0.0344 * sw);
		laypr.height = (int)(0.0719 * sw);
		rightBottom.setLayoutParams(laypr);
		
		return view;
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// getOwnerActivity must be non-null here, or this line throws.
		LayoutInflater layoutInflater = (LayoutInflater)getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupBg = layoutInflater.inflate(R.layout.pop_common_bg, null);
		
		FrameLayout bg = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing first keeps repeated attachments from stacking backgrounds.
		bg.removeAllViews();		
		bg.addView(fitLayoutBg(popupBg));
		
		
		// Views are sized first; the two show calls need the skill stored by prepare.
		fitDialogSize();
		showSkillIcon();
		showSkillDetail();
	}
	
	/**
	 * finalize runs when the garbage collector reclaims the dialog, not when it is dismissed, so
	 * the activity callback has no fixed timing.
	 */
	@Override
	public void finalize()
	{
		((RecipeActivity)context).dialogClosed();
		skill = null;
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
