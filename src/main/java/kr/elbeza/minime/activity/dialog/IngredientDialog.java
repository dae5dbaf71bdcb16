/*
 * Shows a popup with one recipe ingredient's picture, name, owned count and the recipe numbers it
 * belongs to, and enables a present button once at least two are owned. The ingredient comes from
 * the "userdata2" entry handed to prepare, which must therefore run before the dialog is attached
 * to its window. On attachment, onAttachedToWindow inflates the shared popup frame, scales the
 * frame and every child to fractions of the screen width, and then fills in the icon and text.
 * When the object is finalized, the owning RecipeActivity is told the dialog closed.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.food.FoodM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class IngredientDialog extends AbstractCommonDialog {

	/**
	 * Kept so finalize can cast it to RecipeActivity and so the image cache can load into views;
	 * res supplies the strings and drawables used in showFoodDetail.
	 */
	private Context context;
	private Resources res;
	private FoodM.IngredientList ingredient;
	
	/**
	 * The close button is registered and also used as the back-key target, so pressing back
	 * behaves like tapping close.
	 */
	public IngredientDialog(Context context) {
		super(context);
		
		setContentView(R.layout.pop_food_info);
		registerButtons(R.id.i_btn_close, R.id.i_btn_present);
		setBackbuttonRefButton(R.id.i_btn_close);

		res = context.getResources();
		this.context=context;		
	}	
	
	/**
	 * Only stores the ingredient; nothing is drawn here, because the views are filled later in
	 * onAttachedToWindow. A missing entry leaves ingredient null, and attaching the dialog then
	 * fails in showFoodIcon.
	 */
	@Override
	public void prepare(Bundle parameter) {
		super.prepare(parameter);
		
		ingredient = (FoodM.IngredientList) parameter.get("userdata2");
		
		if(ingredient==null) {
			return;
		}
	}
	
	/**
	 * Builds the cache key as itemno, an underscore and itemtype; for example itemno 12 and
	 * itemtype 3 give "12_3". The image is looked up only when the inherited cacheManager is set,
	 * otherwise the thumbnail stays as the layout left it.
	 */
	public void showFoodIcon() {		
		String url = ingredient.itemno+"_"+ingredient.itemtype;
		if(cacheManager!=null) {
			ItemThumbView view = (ItemThumbView)findViewById(R.id.i_img_food);
			cacheManager.findFromLocal(context, PC_ItemFolderPolicy.objectImagePathWithName(url), view.getThumbImageView());
		} 
		
		// The stomach-point number is hidden whether or not an icon was loaded.
		RelativeLayout layoutStp = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
		layoutStp.setVisibility(View.GONE);		
	}
	
	/**
	 * Writes the name, then a two-line description: the owned count on the first line and the
	 * related recipe numbers on the second.
	 */
	public void showFoodDetail() {		

		///////////////////////
		//  음식 이름
		///////////////////////
		TextView txt;
		txt = (TextView)findViewById(R.id.i_txt_food_name);
		txt.setText(ingredient.ingredientinfo.itemname);

		///////////////////////
		//  음식 설명
		///////////////////////		
		txt = (TextView)findViewById(R.id.i_txt_food_desc);
		
		
		// Negative counts show as 0, so a count of -1 reads as owning zero.
		int count = ingredient.ingredientinfo.count>0?ingredient.ingredientinfo.count:0;		
		String line1 = res.getString(R.string.f_recipe_own_num, count);
		
		// Sorts the ingredient's own list in place, so the caller's list stays in ascending order
		// after the dialog is shown.
		Collections.sort(ingredient.ingredientinfo.recipeords);
		
		String relativerecipe = "";
		// Joins the numbers with ", ", adding the separator only once the string is non-empty; [3,
		// 1, 2] becomes "1, 2, 3", and an empty list leaves only the label on line two.
		for(int ords:ingredient.ingredientinfo.recipeords) {
			if(!relativerecipe.equals("")) {
				relativerecipe += ", ";
			}
			
			relativerecipe += ords;
		}
		
		String line2 = res.getString(R.string.l_recipe_relative_recipe)  + relativerecipe;
		txt.setText(line1+"\n"+line2);
		
		// This popup layout is shared with an eat action, which is hidden here so only the present
		// button remains.
		findViewById(R.id.i_btn_eat).setVisibility(View.GONE);
		
		Button btnpresent = (Button)findViewById(R.id.i_btn_present);
		// Sizes the present button from the screen width and centres it in its row; on a 720 px
		// wide screen this is 202 by 123 px.
		RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams((int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth*0.2813), (int)(PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth*0.1719));
		layoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT);   
		btnpresent.setLayoutParams(layoutParam1);
		
		Drawable dBg = res.getDrawable(R.drawable.btn_recipe_present);
		// Presenting needs at least two owned, so counts of 0 or 1 dim the background to alpha 60
		// of 255 and disable the button.
		if(ingredient.ingredientinfo.count<2) {
			dBg.setAlpha(60);
			btnpresent.setEnabled(false);
		} else {
			dBg.setAlpha(255);
			btnpresent.setEnabled(true);
		}	
		
		btnpresent.setBackgroundDrawable(dBg);

	}
	
	/**
	 * Every size and margin is a fixed fraction of the screen width, so the popup keeps the same
	 * proportions on any device; for example the outer frame is 512 px wide at a width of 640.
	 */
	private void fitDialogSize() {
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout.LayoutParams llParam;
		FrameLayout pop = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams popParam = pop.getLayoutParams();
		popParam.width = (int)(screenWidth*0.8);
		popParam.height = (int)(screenWidth*0.8516);
		pop.setLayoutParams(popParam);
		
		pop = (FrameLayout)findViewById(R.id.i_lay_pop);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)pop.getLayoutParams();
		param.width = (int)(screenWidth*0.7625);
		param.height = (int)(screenWidth*0.8234);
		pop.setLayoutParams(param);
		
		Button btn = (Button)findViewById(R.id.i_btn_close);
		param = (FrameLayout.LayoutParams)btn.getLayoutParams();
		param.width = (int)(screenWidth*0.1125);
		param.height = (int)(screenWidth*0.1219);
		btn.setLayoutParams(param);
		
		LinearLayout lay = (LinearLayout)findViewById(R.id.i_lay_content);
		param = (FrameLayout.LayoutParams)lay.getLayoutParams();
		int margin = (int)(screenWidth*0.0781);
		param.setMargins(margin, 0, margin, 0);
		lay.setLayoutParams(param);
		
		ItemThumbView thumb = (ItemThumbView)findViewById(R.id.i_img_food);
		param = (FrameLayout.LayoutParams)thumb.getLayoutParams();
		param.width = (int)(screenWidth*0.2406);
		param.height = (int)(screenWidth*0.2125);
		thumb.setLayoutParams(param);
		
		TextView txt = (TextView)findViewById(R.id.i_txt_food_name);
		// Text is sized in raw pixels, as 24 units on a 640 px wide design scaled to the real
		// width; at 1080 px this gives 40 px.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*24));
		llParam = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llParam.setMargins(0, (int)(screenWidth*0.02), 0, 0);
		txt.setLayoutParams(llParam);
		
		txt = (TextView)findViewById(R.id.i_txt_food_desc);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*24));
		llParam = (LinearLayout.LayoutParams)txt.getLayoutParams();
		llParam.setMargins(0, (int)(screenWidth*0.0219), 0, 0);
		txt.setLayoutParams(llParam);
		
		RelativeLayout stockBtnLayout = (RelativeLayout)findViewById(R.id.i_lay_food_stock_btn);
		LinearLayout.LayoutParams linearlayout = (LinearLayout.LayoutParams)stockBtnLayout.getLayoutParams();
		linearlayout.setMargins(0, (int)(screenWidth*0.03), 0, 0);
		stockBtnLayout.setLayoutParams(linearlayout);
		
		// The eat button is still sized even though showFoodDetail hides it.
		Button eatBtn = (Button)findViewById(R.id.i_btn_eat);
		RelativeLayout.LayoutParams relativelayout = (RelativeLayout.LayoutParams)eatBtn.getLayoutParams();
		relativelayout.width = (int)(screenWidth*0.2813);
		relativelayout.height = (int)(screenWidth*0.1719);
		eatBtn.setLayoutParams(relativelayout);
		
		Button presentbtn = (Button)findViewById(R.id.i_btn_present);
		RelativeLayout.LayoutParams linearlayout2 = (RelativeLayout.LayoutParams)presentbtn.getLayoutParams();
		linearlayout2.width = (int)(screenWidth*0.2813);
		linearlayout2.height = (int)(screenWidth*0.1719);
		presentbtn.setLayoutParams(linearlayout2);
	}
	
	/**
	 * Scales the eight edge and corner images of the common popup frame and returns the same view,
	 * so it can be passed straight to addView.
	 */
	private View fitLayoutBg(View layout) {
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout.LayoutParams param;
		ImageView img;
		
		// Top corners are square at 0.0344 of the width, 22 px at 640; the middle top piece gets
		// only a height, so its width stays as the layout sets it.
		img = (ImageView)layout.findViewById(R.id.bg_popup_lt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_rt);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_ml);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mr);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		img.setLayoutParams(param);
		
		// The bottom row is about twice as tall as the top row, 0.0719 of the width or 46 px at
		// 640.
		img = (ImageView)layout.findViewById(R.id.bg_popup_lb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_mb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		img = (ImageView)layout.findViewById(R.id.bg_popup_rb);
		param = (LinearLayout.LayoutParams)img.getLayoutParams();
		param.width = (int)(screenWidth*0.0344);
		param.height = (int)(screenWidth*0.0719);
		img.setLayoutParams(param);
		
		return layout;
	}
	
	
	/**
	 * Runs the whole setup each time the dialog is attached, so all sizing and content depend on
	 * prepare having set the ingredient first.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_bg);
		// Clearing the holder first keeps a repeated attachment from stacking a second frame on
		// top of the first.
		layout.removeAllViews();
		
		View pop = inflater.inflate(R.layout.pop_common_bg, null);

		layout.addView(fitLayoutBg(pop));
		
		
		// The frame is built first, then the sizes are applied, then content is filled;
		// showFoodDetail resets the present button's size after fitDialogSize has set it.
		fitDialogSize();
		showFoodIcon();
		showFoodDetail();
	}

	/**
	 * Object.finalize is run by the garbage collector, so the activity is notified when this
	 * object is collected, not at the moment the dialog is dismissed; the context must be a
	 * RecipeActivity or the cast throws.
	 */
	@Override
	public void finalize() {
		((RecipeActivity)context).dialogClosed();
		super.finalize();
	}
	
	
	/**
	 * Multiplied by the screen width and a design size to turn sizes from a 640 px wide layout
	 * into pixels.
	 */
	private static final double FONT_RATE = 0.0015625; // 1 / 640
}
