/*
 * Shows a popup for one recipe skill: its icon, title, description, a table of conditions with
 * check marks, and an acquire button that is enabled only when the skill is not locked. prepare
 * stores the skill taken from the extras. When the dialog reaches a window, onAttachedToWindow
 * inflates and sizes the shared popup background, sizes every view as a fraction of the screen
 * width, then fills the button, the icon and the details in that order. The show methods read
 * skill without a null check, so skill must be set before the dialog is attached.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class SkillDialog extends AbstractCommonDialog {

	/**
	 * Set by prepare from the "userdata2" extra and cleared to null in finalize.
	 */
	private RecipeM.SkillList skill;

	private Resources res;
	private Context context;

	/**
	 * Equals 1/640, so width * FONT_RATE * 24 gives 24 px on a 640 px wide screen and scales
	 * linearly elsewhere. For example, 1080 * 0.0015625 * 24 = 40.5, which the int cast truncates
	 * to 40 px.
	 */
	private final double FONT_RATE = 0.0015625;

	/**
	 * Wires both buttons to the base click handling and maps the back key to the close button. The
	 * context is kept because later code loads images with it and casts it to RecipeActivity in
	 * finalize.
	 */
	public SkillDialog(Context context) {
		
		super(context);
		setContentView(R.layout.pop_recipe_skill_info);

		registerButtons(R.id.i_btn_close, R.id.i_btn_recipe_start);
		setBackbuttonRefButton(R.id.i_btn_close);
		res = context.getResources();
		this.context = context;
	}

	@Override
	public void prepare(Bundle extras) {
		super.prepare(extras);
		// A missing key yields null; a value of another type makes the cast throw
		// ClassCastException.
		skill = (RecipeM.SkillList) extras.get("userdata2");

		// On null nothing more is done here, and skill stays null for the show methods.
		if(skill == null) return;

	}
	
	// 획득했을때 버튼 처리
	public void showSkillGetButton(){
		
		// Starts the button disabled, with a fresh background drawable at alpha 60 of 255 (about
		// 24% opaque). showSkillDetail runs after this and reads this same background back, then
		// sets the alpha and enabled state from the lock flag.
		Button btn = (Button)findViewById(R.id.i_btn_recipe_start);
		Drawable d = res.getDrawable(R.drawable.btn_recipe_skillget);
		d.setAlpha(60);
		btn.setBackgroundDrawable(d);
		btn.setEnabled(false);
		
	}
	
	// 스킬정보 아이콘 처리
	public void showSkillIcon(){
		ItemThumbView mImgCooking = (ItemThumbView)this.findViewById(R.id.i_img_cooking);
		// For a mastered skill, the image is looked up by skillid plus "_skill" (skillid 12 gives
		// "12_skill"). Only this branch checks cacheManager for null.
		if(skill.ismaster){
			String fname = skill.skillid + "_skill";
			if(cacheManager !=null){
				cacheManager.findFromLocal(context, PC_ItemFolderPolicy.skillImagePathWithName(fname), mImgCooking.getThumbImageView());
			}
		}
		else {
				// For a skill not yet mastered, a blank thumbnail and a placeholder category image
				// are shown. The level text then says either that the skill can be acquired (when
				// unlocked) or "Lv" plus the needed level.
				cacheManager.findFromLocal(context, "blank_skill_thumb", mImgCooking.getThumbImageView());
				ImageView mImgFoodCategory = (ImageView)this.findViewById(R.id.i_img_food_category);
				mImgFoodCategory.setImageResource(R.drawable.img_hatena);
			
				TextView mTxtInfo = (TextView)this.findViewById(R.id.i_txt_recipe_skill_level);
				// Size unit 0 is pixels, so this is the 24-unit width-scaled size described at
				// FONT_RATE.
				mTxtInfo.setTextSize(0, (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 24));
				
				// 조건체크
				if(!skill.conditioninfo.islock)
					mTxtInfo.setText(res.getString(R.string.l_recipe_skill_get));
				else
					mTxtInfo.setText("Lv" + skill.needlevel);
				
		}
	}
	
	// 스킬정보 세팅
	public void showSkillDetail(){
		
		TextView mTxtOpen = (TextView)this.findViewById(R.id.i_recipe_info_title_label);
		TextView mTxtCookingTitle = (TextView)this.findViewById(R.id.i_txt_recipe_desc);
		mTxtOpen.setText(skill.skilltitle);
		mTxtCookingTitle.setText(skill.skillinfo);
		
		// The width is used only for the padding below; later sizes read the metrics through the
		// owner activity.
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		//조건 정보 세팅
		FrameLayout layCondition = (FrameLayout)this.findViewById(R.id.i_lay_recipe_necessary);
		
		// The padding is 2% of the screen width, for example 21 px on a 1080 px screen. It is
		// applied only on the left and top.
		int p = (int)(width * 0.02);
        layCondition.setPadding(p, p, 0, 0);
        
        // Clearing first keeps a repeated call from stacking a second condition table.
        layCondition.removeAllViews();

        TableLayout table = new TableLayout(context);
        table.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
        layCondition.addView(table);

        // The checkbox is a square 6% of the screen width and the text margin is 1% of it; on a
        // 1080 px screen that gives 64 px and 10 px.
        int size = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.06);
		int m = (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * 0.01);

        // Each condition adds one row. An empty list leaves an empty table, and a null list
        // throws.
        for (RecipeM.Condition condition : skill.conditioninfo.conditions) {
            TableRow row = new TableRow(context);
            table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.FILL_PARENT));

            ImageView img = new ImageView(context);
            // A cleared condition shows the checked image; any other shows the unchecked one.
            if (condition.clear) { 
            	img.setImageResource(R.drawable.img_checkboxon);
            }
            else {
            	img.setImageResource(R.drawable.img_checkboxoff);
            }
            row.addView(img, new TableRow.LayoutParams(size, size));

            TextView text = new TextView(context);
            TableRow.LayoutParams txtParam = new TableRow.LayoutParams(
		            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
		            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParam.setMargins(m,0,0,0);
            text.setLayoutParams(txtParam);
            text.setTextColor(Color.parseColor("#3d2a18"));
            text.setText(condition.desc);
    		text.setTextSize(0, (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth * FONT_RATE * 24));
            // This keeps each condition on one line instead of wrapping inside the narrow row.
            text.setHorizontallyScrolling(true);
            row.addView(text);
        }
		
        // 만들기 버튼 세팅
		Button btnRec = (Button)this.findViewById(R.id.i_btn_recipe_start);
		// This is the drawable that showSkillGetButton installed, so the alpha set below changes
		// that same object.
		Drawable d = btnRec.getBackground();
		if(!skill.conditioninfo.islock){	// 획득가능
			d.setAlpha(255);
			btnRec.setEnabled(true);
			// The base handler is installed again so a reused dialog starts from it.
			registerButtons(R.id.i_btn_close, R.id.i_btn_recipe_start);
			
			// 유료스킬
			if(skill.conditioninfo.needcookpnt > 0)
				btnRec.setOnClickListener(new View.OnClickListener() {
					// This replaces the click handler only when the skill costs cook points. It
					// opens a two-button confirmation through the owner activity, tagged
					// DID_RECIPE_SKILL_GET_CONF with the skill attached. A free skill keeps the
					// handler that registerButtons installed.
					@Override
					public void onClick(View view) {
						Bundle bundle = NotificationDialog.makeBundle(res.getString(R.string.l_recipe_skill_get_conf_title), res.getString(R.string.f_recipe_get_conf_message, skill.conditioninfo.needcookpnt), 2); 
						bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_recipe_get_conf_no), getString(R.string.l_recipe_get_conf_ok) });
						bundle.putInt("userdata", DID_RECIPE_SKILL_GET_CONF);
						bundle.putSerializable("userdata2", skill);
						// The confirmation is not shown once the activity is finishing.
						if (!getOwnerActivity().isFinishing()) getOwnerActivity().showDialog(DID_NOTIFICATION, bundle);
					}
				});
			
		}else{							// 획득불가능
			// A locked skill keeps the button dimmed and disabled, the same as the state it
			// started in.
			d.setAlpha(60);
			btnRec.setEnabled(false);
		}
		btnRec.setBackgroundDrawable(d);
		
	}
	
	/**
	 * Every size and margin is a fixed fraction of the screen width. For example, the popup is
	 * 0.9406 by 1.0125 of the width, which is 677 by 729 px on a 720 px screen.
	 */
	private void fitDialogSize(){
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout mPopRecipeInfo = (FrameLayout)this.findViewById(R.id.i_lay_pop_recipe_info);
		mPopRecipeInfo.setLayoutParams(culLayoutParamsSizeFromX(mPopRecipeInfo, 0.9406, 1.0125));
		
		Button mBtnClose = (Button)this.findViewById(R.id.i_btn_close);
		mBtnClose.setLayoutParams(culLayoutParamsSizeFromX(mBtnClose, 0.1125, 0.1219));
		
		LinearLayout mlayNecessary = (LinearLayout)this.findViewById(R.id.i_lay_necessary);
		mlayNecessary.setLayoutParams(culLayoutParamsSizeFromX(mlayNecessary, 0.7844, 0.3781));
		
		TextView mTxtNecessary = (TextView)this.findViewById(R.id.i_txt_recipe_necessary_item);
		mTxtNecessary.setTextSize(0, (int)(width * FONT_RATE * 24));
		// The cast requires this text view to sit in a LinearLayout; otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams iparam = (LinearLayout.LayoutParams)mTxtNecessary.getLayoutParams();
		iparam.setMargins((int)(width*0.03), (int)(width*0.02), 0, 0);
		mTxtNecessary.setLayoutParams(iparam);
		
		TextView mTxtOpen = (TextView)this.findViewById(R.id.i_recipe_info_title_label);
		// The title uses 26 units, one step larger than the 24 used for body text.
		mTxtOpen.setTextSize(0, (int)(width * FONT_RATE * 26));
		mTxtOpen.setLayoutParams(culLayoutParamsSizeFromX(mTxtOpen, 0.7844, 0.0688));
		mTxtOpen.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams)mTxtOpen.getLayoutParams(), 0, .0422, 0, .01));
		TextView mTxtNecessaryItem = (TextView)this.findViewById(R.id.i_txt_recipe_necessary_item);
		mTxtNecessaryItem.setTextSize(0, (int)(width * FONT_RATE * 24));
		
		LinearLayout mlayCookInfo = (LinearLayout)this.findViewById(R.id.i_lay_cook_info);
		mlayCookInfo.setLayoutParams(culLayoutParamsSizeFromX(mlayCookInfo, 0.7844, 0.2594));
		
		ItemThumbView mImgCooking = (ItemThumbView)this.findViewById(R.id.i_img_cooking);
		FrameLayout.LayoutParams logoParam = (FrameLayout.LayoutParams) mImgCooking.getLayoutParams();
	    // The thumbnail is a square 20.31% of the width, for example 130 px on 640.
	    logoParam.width = logoParam.height = (int)(width * 0.2031);
	    mImgCooking.setLayoutParams(logoParam);
	    
		ImageView mImgFoodCategory = (ImageView)this.findViewById(R.id.i_img_food_category);
		FrameLayout.LayoutParams catParam = (FrameLayout.LayoutParams)mImgFoodCategory.getLayoutParams();
	    catParam.width = (int)(width * 0.1);
	    catParam.height = (int)(width * 0.1438);
	    catParam.setMargins(0, 0, 0, (int)(width * 0.015));
	    mImgFoodCategory.setLayoutParams(catParam);
	    
		TextView mTxtRecipeInfo = (TextView)this.findViewById(R.id.i_txt_recipe_info);
		mTxtRecipeInfo.setTextSize(0, (int)(width * FONT_RATE * 24));
		mTxtRecipeInfo.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams)mTxtRecipeInfo.getLayoutParams(), 0, .02, 0, 0));
		TextView mTxtCookingTitle	= (TextView)this.findViewById(R.id.i_txt_recipe_desc);
		mTxtCookingTitle.setTextSize(0, (int)(width * FONT_RATE * 24));
		mTxtCookingTitle.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams)mTxtCookingTitle.getLayoutParams(), 0, .02, 0, 0));
		
		TextView mTxtRecipeInfoMessage = (TextView)this.findViewById(R.id.i_txt_recipe_info_message);
		mTxtRecipeInfoMessage.setTextSize(0, (int)(width * FONT_RATE * 24));

		Button mBtnStart = (Button)this.findViewById(R.id.i_btn_recipe_start);
		mBtnStart.setLayoutParams(culLayoutParamsSizeFromX(mBtnStart, 0.5281, 0.1219));
		mBtnStart.setLayoutParams(culLayoutParamsMargin_LinearLayout((LinearLayout.LayoutParams)mBtnStart.getLayoutParams(), 0, .0391, 0, 0));
	}
	
	
	/**
	 * Fit the popup background pieces to the screen width.
	 */
	private View fitLayoutBg(View layout){
		// Sizes a frame built from four corner images and four edge images. Corners are 3.44% of
		// the width (22 px on 640), and the bottom row is 7.19% tall (46 px). The top and bottom
		// edges get only a height and the side edges only a width, so their other dimension comes
		// from the layout. The same view is returned so the caller can add it directly.
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		LinearLayout bgPopup = (LinearLayout)layout.findViewById(R.id.bg_popup);
		FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams)bgPopup.getLayoutParams();
		bgParams.width = (int)(width * 0.9031);
		bgParams.height = (int)(width * 0.9844);
		bgPopup.setLayoutParams(bgParams);
		
		ImageView ltView = (ImageView)layout.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams ltParams = (LinearLayout.LayoutParams)ltView.getLayoutParams();
		ltParams.width = (int)(width * 0.0344);
		ltParams.height = (int)(width * 0.0344);
		ltView.setLayoutParams(ltParams);
		
		ImageView mtView = (ImageView)layout.findViewById(R.id.bg_popup_mt);
		LinearLayout.LayoutParams mtParams = (LinearLayout.LayoutParams)mtView.getLayoutParams();
		mtParams.height = (int)(width * 0.0344);
		mtView.setLayoutParams(mtParams);
		
		ImageView rtView = (ImageView)layout.findViewById(R.id.bg_popup_rt);
		LinearLayout.LayoutParams rtParams = (LinearLayout.LayoutParams)rtView.getLayoutParams();
		rtParams.width = (int)(width * 0.0344);
		rtParams.height = (int)(width * 0.0344);
		rtView.setLayoutParams(rtParams);
		
		ImageView mlView = (ImageView)layout.findViewById(R.id.bg_popup_ml);
		LinearLayout.LayoutParams mlParams = (LinearLayout.LayoutParams)mlView.getLayoutParams();
		mlParams.width = (int)(width * 0.0344);
		mlView.setLayoutParams(mlParams);
		
		ImageView mrView = (ImageView)layout.findViewById(R.id.bg_popup_mr);
		LinearLayout.LayoutParams mrParams = (LinearLayout.LayoutParams)mrView.getLayoutParams();
		mrParams.width = (int)(width * 0.0344);
		mrView.setLayoutParams(mrParams);
		
		ImageView lbView = (ImageView)layout.findViewById(R.id.bg_popup_lb);
		LinearLayout.LayoutParams lbParams = (LinearLayout.LayoutParams)lbView.getLayoutParams();
		lbParams.width = (int)(width * 0.0344);
		lbParams.height = (int)(width * 0.0719);
		lbView.setLayoutParams(lbParams);
		
		ImageView mbView = (ImageView)layout.findViewById(R.id.bg_popup_mb);
		LinearLayout.LayoutParams mbParams = (LinearLayout.LayoutParams)mbView.getLayoutParams();
		mbParams.height = (int)(width * 0.0719);
		mbView.setLayoutParams(mbParams);
		
		ImageView rbView = (ImageView)layout.findViewById(R.id.bg_popup_rb);
		LinearLayout.LayoutParams rbParams = (LinearLayout.LayoutParams)rbView.getLayoutParams();
		rbParams.width = (int)(width * 0.0344);
		rbParams.height = (int)(width * 0.0719);
		rbView.setLayoutParams(rbParams);
		
		return layout;
	}
	
	
	
	/**
	 * cul layout params size from screen width
	 * @param view target view
	 * @param width : screen width x width rate
	 * @param height : screen width x height rate
	 * @return layoutparams
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(ViewGroup view, double width, double height){
		// Changes the view's own params in place and returns them, so the caller still has to pass
		// them to setLayoutParams. For example, a rate of 0.1125 gives 72 px on a 640 px screen.
		// Buttons resolve to the TextView overload, which does the same arithmetic.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * width);
		params.height = (int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * height);
		return params;
	}
	
	/**
	 * cul layout params size from screen width
	 * @param view target view
	 * @param width : screen width x width rate
	 * @param height : screen width x height rate
	 * @return layoutparams
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX(TextView view, double width, double height){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * width);
		params.height = (int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * height);
		return params;
	}
	
	/**
	 * cul layout margins from screen width
	 * @param params target params
	 * @param left, top, right, bottom : screen width x margin rate
	 * @return layoutparams
	 */
	private ViewGroup.LayoutParams culLayoutParamsMargin_LinearLayout(LinearLayout.LayoutParams params, double left, double top, double right, double bottom){
		// Each margin is its rate times the screen width, truncated; a rate of .0422 gives 27 px
		// on 640.
		params.setMargins(
				(int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * left),
				(int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * top),
				(int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * right),
				(int)(PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth * bottom));
		return params;
	}
	
	@Override
	public void onAttachedToWindow() {
		// The background container is cleared before a fresh inflated background is added, so
		// attaching again does not stack copies. Layout sizing runs before the content methods.
		// showSkillGetButton must precede showSkillDetail because the latter reuses the background
		// the former set.
		super.onAttachedToWindow();
		LayoutInflater mInflater = (LayoutInflater) this.getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout bg = (FrameLayout)this.findViewById(R.id.i_lay_bg);
		bg.removeAllViews();
		View layout=this.fitLayoutBg(mInflater.inflate(R.layout.pop_common_bg, null));
		bg.addView(layout);
		
		fitDialogSize();
		showSkillGetButton();
		showSkillIcon();
		showSkillDetail();
		
	}
	
	/**
	 * Tells the activity the dialog closed, drops the skill reference, and then calls the base
	 * finalizer. That call is wrapped because Object.finalize is declared to throw Throwable.
	 */
	@Override
	public void finalize() {
		((RecipeActivity) context).dialogClosed();
		// The activity's dismiss listener calls this when the dialog is dismissed. The context
		// must be a RecipeActivity or the cast throws.
		skill = null;
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
