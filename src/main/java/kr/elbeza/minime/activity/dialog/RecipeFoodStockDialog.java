/*
 * Shows one recipe dish in a popup: its image, stomach-point badge, name, stomach-point bonus,
 * owned count, and eat, present and close buttons. The caller passes the dish through prepare(),
 * and onAttachedToWindow() then builds the screen in a set order: it inflates and sizes the
 * background pieces, sizes the dialog, and fills the icon and the text. Every size is a fraction
 * of the screen width, heights included, so the popup keeps the same shape on any screen height.
 * When the object is finalized it reports the close to the RecipeActivity it was created with.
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

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.food.FoodM;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class RecipeFoodStockDialog extends AbstractCommonDialog {
	private Resources res;
	private FoodM.DishList dish;
	private boolean diableEat;
	private Context context;

	/**
	 * The context is kept both for resources and for the RecipeActivity callback in finalize(), so
	 * it must be a RecipeActivity or that cast fails.
	 */
	public RecipeFoodStockDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_food_info);
		registerButtons(R.id.i_btn_close);
		registerButtons(R.id.i_btn_eat, R.id.i_btn_present, R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
		res = context.getResources();
		this.context = context;
	}

	@Override
	public void prepare(Bundle params) {
		super.prepare(params);
		// If the bundle has no dish, the method returns before reading the eat flag, so diableEat
		// keeps its earlier value; showFoodIcon() and showFoodDetail() read dish fields and need
		// this to be non-null.
		dish = (FoodM.DishList)params.get("userdata2");
		if (dish == null) {
			return;
		}
		diableEat = params.getBoolean("ba_disable_eat", false);
	}

	public void showFoodIcon() {
		String path = null;

		path = dish.fname;
		// The image load and the stomach-point badge are both skipped when cacheManager is null,
		// so the badge then keeps its layout default.
		if (cacheManager != null) {
			ItemThumbView thumbView = (ItemThumbView) findViewById(R.id.i_img_food);
			cacheManager.findFromLocal(context, PC_ItemFolderPolicy.objectImagePathWithNameRecipe(path), thumbView.getThumbImageView());
			// A positive value is drawn as digit images; zero or a negative value hides the badge.
			if (dish.stomachpoint > 0) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.i_lay_stomachpoint_number);
				layout.setVisibility(View.VISIBLE);
				ImageUtil.digitToImage(context, layout, dish.stomachpoint);
			}
			else ((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
		}
	}

	public void showFoodDetail() {
		StringBuilder desc = new StringBuilder();
		int count;

		((TextView)findViewById(R.id.i_txt_food_name)).setText(dish.itemname);
		desc.append(res.getString(R.string.l_recipe_stomach_point)); desc.append(" +"); desc.append(dish.stomachpoint);
		desc.append('\n');
		// A negative stock is shown as 0, so the count line never reads below zero.
		count = dish.count > 0 ? dish.count : 0;
		desc.append(res.getString(R.string.f_recipe_own_num, count));
		((TextView)findViewById(R.id.i_txt_food_desc)).setText(desc.toString());

		Button presentbtn = (Button)findViewById(R.id.i_btn_present);
		Drawable bg = res.getDrawable(R.drawable.btn_recipe_present);
		// Giving a dish away needs at least two in stock: with count 1 the button is disabled and
		// its background drawn at alpha 60 of 255.
		if (dish.count < 2) {
			bg.setAlpha(60);
			presentbtn.setEnabled(false);
		}
		else {
			bg.setAlpha(255);
			presentbtn.setEnabled(true);
		}
		presentbtn.setBackgroundDrawable(bg);
	}

	private void fitDialogSize() {
		// For a 1280 px wide screen the outer frame becomes 0.8*1280 = 1024 by (int)(0.8516*1280)
		// = 1090 px, and each later size scales the same way.
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_pop_food_info);
		ViewGroup.LayoutParams popParam = layout.getLayoutParams();
		double frameWidth = 0.8 * screenWidth;
		double frameHeight = 0.8516 * screenWidth;
		popParam.width = (int)frameWidth;
		popParam.height = (int)frameHeight;
		layout.setLayoutParams(popParam);

		frameWidth = 0.7625 * screenWidth;
		frameHeight = 0.8234 * screenWidth;
		layout = (FrameLayout)findViewById(R.id.i_lay_pop);
		// These casts need i_lay_pop, the close button, i_lay_content and the thumbnail to sit
		// directly inside FrameLayouts, or they throw ClassCastException.
		FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams)layout.getLayoutParams();
		frameParam.width = (int)frameWidth;
		frameParam.height = (int)frameHeight;
		layout.setLayoutParams(frameParam);

		frameWidth = 0.1125 * screenWidth;
		frameHeight = 0.1219 * screenWidth;
		Button button = (Button)findViewById(R.id.i_btn_close);
		frameParam = (FrameLayout.LayoutParams)button.getLayoutParams();
		frameParam.width = (int)frameWidth;
		frameParam.height = (int)frameHeight;
		button.setLayoutParams(frameParam);

		int margin = (int)(0.0781 * screenWidth);
		LinearLayout linear = (LinearLayout)findViewById(R.id.i_lay_content);
		frameParam = (FrameLayout.LayoutParams)linear.getLayoutParams();
		frameParam.setMargins(margin, 0, margin, 0);
		linear.setLayoutParams(frameParam);

		ItemThumbView thumbView = (ItemThumbView)findViewById(R.id.i_img_food);
		frameWidth = 0.2406 * screenWidth;
		frameHeight = 0.2125 * screenWidth;
		frameParam = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
		frameParam.width = (int)frameWidth;
		frameParam.height = (int)frameHeight;
		thumbView.setLayoutParams(frameParam);

		double fontWidthScreenRatio = 0.0015625;	//1280 * 0.0015625 = 2
		double fontWidthRealNumberFromTemplateUi = 24.0;
		// On a 1280 px screen this gives 0.0015625*1280*24 = 48 px for both text views.
		double fontWeight = fontWidthScreenRatio * screenWidth * fontWidthRealNumberFromTemplateUi;

		TextView text = (TextView)findViewById(R.id.i_txt_food_name);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)fontWeight);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)text.getLayoutParams();
		params.setMargins(0, (int)(0.02 * screenWidth), 0, 0);
		text.setLayoutParams(params);

		text = (TextView)findViewById(R.id.i_txt_food_desc);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)fontWeight);
		params = (LinearLayout.LayoutParams)text.getLayoutParams();
		params.setMargins(0, (int)(0.0219 * screenWidth), 0, 0);
		text.setLayoutParams(params);

		RelativeLayout stockBtnLayout = (RelativeLayout)findViewById(R.id.i_lay_food_stock_btn);
		// The stock button row must sit directly inside a LinearLayout for this cast to work.
		params = (LinearLayout.LayoutParams)stockBtnLayout.getLayoutParams();
		params.setMargins(0, (int)(0.03 * screenWidth), 0, 0);
		stockBtnLayout.setLayoutParams(params);

		Button button2 = (Button)findViewById(R.id.i_btn_eat);
		frameWidth = 0.2813 * screenWidth;
		// Eat and present share one size, e.g. (int)(0.2813*1280) = 360 by (int)(0.1719*1280) =
		// 220 px.
		frameHeight = screenWidth * 0.1719;
		RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams)button2.getLayoutParams();
		relParam.width = (int)frameWidth;
		relParam.height = (int)frameHeight;
		button2.setLayoutParams(relParam);
		// The eat button's state is set here from the flag read in prepare(), so prepare() must
		// run before the dialog is attached.
		button2.setEnabled(!diableEat);

		button2 = (Button)findViewById(R.id.i_btn_present);
		relParam = (RelativeLayout.LayoutParams)button2.getLayoutParams();
		relParam.width = (int)frameWidth;
		relParam.height = (int)frameHeight;
		button2.setLayoutParams(relParam);
	}

	/**
	 * Sizes the pieces of the inflated background: lt, rt, lb and rb get both width and height,
	 * while mt and mb get only height and ml and mr only width, leaving their other dimension to
	 * the layout file. On a 1280 px screen the top pieces are (int)(0.0344*1280) = 44 px and the
	 * bottom row is (int)(0.0719*1280) = 92 px tall.
	 */
	private View fitLayoutBg(View v) {
		final double ratio = 0.0344;

		int width = PC_Variables.getDisplayMetrics(null).screenWidth;

		//ImageView 일 경우
		ImageView view = (ImageView)v.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		double real = ratio * width;
		params.width = (int)(real);
		params.height = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_mt);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.height = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_rt);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.width = (int)(real);
		params.height = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_ml);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.width = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_mr);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.width = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_lb);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.width = (int)(real);
		real = 0.0719 * width;
		params.height = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_mb);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = 0.0719 * width;
		params.height = (int)(real);
		view.setLayoutParams(params);

		view = (ImageView)v.findViewById(R.id.bg_popup_rb);
		params = (LinearLayout.LayoutParams)view.getLayoutParams();
		real = ratio * width;
		params.width = (int)(real);
		real = 0.0719 * width;
		params.height = (int)(real);
		view.setLayoutParams(params);

		return v;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		LayoutInflater inflate = (LayoutInflater) getOwnerActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_bg);
		// Clearing first keeps a second attach from stacking another background on top of the
		// first.
		layout.removeAllViews();
		layout.addView(fitLayoutBg(inflate.inflate(R.layout.pop_common_bg, null)));
		// Sizing runs before showFoodDetail(), so the present button's enabled state set there is
		// the one left in place.
		fitDialogSize();
		showFoodIcon();
		showFoodDetail();
	}

	@Override
	public void finalize() {
		((RecipeActivity)context).dialogClosed();
		super.finalize();
	}
}
